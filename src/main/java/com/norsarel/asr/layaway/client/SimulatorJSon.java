/*
 * Simulates a layaway client without a server. Each operation packs its arguments into an
 * Attributes map under flat keys. The private simulator method logs that map, adds the operation
 * name and asks a JsonDispatcher for a matching response file. The file decides the outcome: two
 * sentinel names give no answer, an .ini file is read into attributes, and any other file is
 * parsed as JSON into the requested type. Each public method then builds its return value from
 * whichever part is present, so null stands for no answer. The sent and sentNoResponse flags are
 * only ever set to true, so they report on any call made on this instance.
 */
package com.norsarel.asr.layaway.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.norsarel.asr.layaway.json.CancelReason;
import com.norsarel.asr.layaway.json.Item;
import com.norsarel.asr.layaway.json.Layaway;
import com.norsarel.asr.layaway.json.LayawayRequest;
import com.norsarel.asr.layaway.json.LayawayResponse;
import com.norsarel.asr.layaway.json.LayawayType;
import com.norsarel.asr.layaway.json.Location;
import com.norsarel.asr.layaway.json.Plan;
import com.norsarel.asr.layaway.json.StatusEnum;
import com.norsarel.asr.layaway.json.Tender;
import com.norsarel.asr.layaway.json.Transaction;
import com.norsarel.asr.layaway.json.TypeEnum;
import com.norsarel.asr.simulator.Attribute;
import com.norsarel.asr.simulator.Attributes;
import com.norsarel.asr.simulator.JsonDispatcher;
import com.norsarel.jutils.Log;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class SimulatorJSon implements ILayaway {
    /**
     * One dispatcher is created per instance and chooses a response file for each call from the
     * operation name and its argument attributes.
     */
    private final JsonDispatcher dispatcher = new JsonDispatcher("servers/layaway", "dispatcher.json");
    private final Logger          log       = Logger.getLogger("layaway");
    /**
     * Set when a matched file is the sent-not-response sentinel; nothing in this class resets it.
     */
    private boolean               sentNoResponse;
    /**
     * Set at the start of every simulated call, before matching, so it stays true even when the
     * call ends with no answer or a read error.
     */
    private boolean               sent;

    /**
     * Pairs the two possible outcomes of a call: at most one field is set by simulator, and both
     * are null when there is no answer.
     */
    private static class Result<T> {
        final T value;
        final Attributes attributes;

        public Result(T value, Attributes attributes) {
            super();
            this.value = value;
            this.attributes = attributes;
        }

    }

    /**
     * For the "sent-not-response" and "no-connection" sentinels and on IOException the result holds
     * neither value nor attributes, so the operation returns null, as a client does when the server
     * gives no answer.
     */
    private <T> Result<T> simulator(TypeToken<T> clazz, String op, Attributes attributes) {
        log.info(op + ":");
        sent = true;
        // The operation name goes into the caller's own map, so the dispatcher can match on it
        // together with the arguments.
        attributes.put(new Attribute("_operation", op));
        for (Attribute s : attributes.toCollection()) {
            log.info("\t" + s.key + "=" + s.value);
        }

        // The matched file is either a sentinel name, an .ini response or a JSON response
        File file = dispatcher.match(op, attributes.toCollection());

        // Sentinel names are compared exactly and before any reading, so these files are never
        // opened or parsed.
        if (file.getName().equals("sent-not-response")) {
            this.sentNoResponse = true;
            return new Result<T>(null, null);
        }

        if (file.getName().equals("no-connection")) {
            return new Result<T>(null, null);
        }

        try {

            // An .ini response yields only attributes (value is null). A JSON response yields only
            // a value (attributes is null). Callers take the value whenever attributes is null.
            if (file.getName().endsWith(".ini")) {
                // Only keys beginning with response. are kept for the caller to build its result
                // from.
                Attributes responseAttrs = Attributes.load(file).createSubMap("response.");
                return new Result<T>(null, responseAttrs);
            } else {
                FileReader reader = new FileReader(file);
                try {
                    Log.group(getClass()).info("Type: " + clazz.getType());
                    // Dates in JSON response files must follow this two-digit-year pattern; any
                    // other date layout makes parsing fail.
                    Gson gson = new GsonBuilder().setDateFormat("yy-MM-dd HH:mm:ss").create();
                    // The TypeToken carries the full generic type, so a List<Transaction> is
                    // filled with Transaction objects rather than generic maps.
                    T value = gson.fromJson(reader, clazz.getType());
                    return new Result<T>(value, null);
                } finally {
                    // Closed in finally so the file handle is released even when Gson fails part
                    // way through.
                    reader.close();
                }
            }
        } catch (IOException e) {
            // A failure to load the .ini file or open the JSON file is logged and reported as no
            // answer, the same as the no-connection sentinel.
            Log.group(getClass()).error(e);
            return new Result<T>(null, null);
        }
    }

    @Override
    public List<LayawayType> queryLayawayType(List<TypeEnum> layaways, String store) {

        Attributes attrs = new Attributes();
        // Numbering starts at 1: a list of two types becomes layaway.1 and layaway.2, each holding
        // the enum name; an empty list adds only store.
        int i = 1;
        for (TypeEnum t : layaways) {
            attrs.put(new Attribute("layaway." + (i++), t.name()));
        }
        attrs.put(new Attribute("store", store));

        Result<List<LayawayType>> res = simulator(new TypeToken<List<LayawayType>>() {
        }, "queryLayawayType", attrs);

        if (res.attributes != null) {
            // In the .ini form each type.-prefixed group of keys becomes one LayawayType.
            return LayawayType.create(res.attributes.createSubMapList("type."));
        } else {
            return res.value;
        }

    }

    @Override
    public List<Transaction> queryPayments(Long layawayId) {
        Attributes attrs = new Attributes();
        // A null layawayId throws NullPointerException here on unboxing, before anything is logged
        // or matched.
        attrs.put(new Attribute("layawayId", layawayId.longValue()));

        Result<List<Transaction>> res = simulator(new TypeToken<List<Transaction>>() {
        }, "queryPayments", attrs);
        if (res.attributes != null) {
            return Transaction.create(res.attributes.createSubMapList("transaction."));
        } else {
            return res.value;
        }

    }

    @Override
    public Transaction queryLastPayment(Long layawayId) {
        Attributes attrs = new Attributes();
        attrs.put(new Attribute("layawayId", layawayId.longValue()));

        Result<Transaction> res = simulator(new TypeToken<Transaction>() {
        }, "queryLastPayment", attrs);
        if (res.attributes != null) {
            // Only the first transaction. entry of the .ini response is returned.
            return Transaction.create(res.attributes.createSubMapList("transaction.")).get(0);
        } else {
            return res.value;
        }
    }

    @Override
    public Layaway queryLayaway(Long layawayId) {
        Attributes attrs = new Attributes();
        attrs.put(new Attribute("layawayId", layawayId.longValue()));

        Result<Layaway> res = simulator(new TypeToken<Layaway>() {
        }, "queryLayaway", attrs);
        if (res.attributes != null) {
            // The whole response map describes a single layaway.
            return new Layaway(res.attributes);
        } else {
            return res.value;
        }
    }

    @Override
    public List<Layaway> queryCustomerLayaway(Integer docType, String doc, List<StatusEnum> status) {
        Attributes attrs = new Attributes();
        attrs.put(new Attribute("docType", docType.intValue()));
        attrs.put(new Attribute("doc", doc));
        // With a null status list no status keys are added, so matching sees only docType and doc.
        if (status != null) {
            int i = 1;
            for (StatusEnum v : status) {
                attrs.put(new Attribute("status." + (i++), v.name()));
            }
        }

        Result<List<Layaway>> res = simulator(new TypeToken<List<Layaway>>() {
        }, "queryCustomerLayaway", attrs);

        if (res.attributes != null) {
            // An .ini response without layaway. entries is read as one flat layaway and wrapped in
            // a one-element list; otherwise each layaway.-prefixed group becomes one Layaway.
            if (res.attributes.createSubMapList("layaway.").size() == 0) {
                List<Layaway> ls = new ArrayList<Layaway>();
                ls.add(new Layaway(res.attributes));
                return ls;
            } else {
                return Layaway.create(res.attributes.createSubMapList("layaway."));
            }
        } else {
            return res.value;
        }
    }

    @Override
    public LayawayResponse payment(Long layawayId, Date date, String store, String pos, String sequence, String cashier,
            Long amount, List<Tender> tenders) {
        Attributes attrs = new Attributes();
        attrs.put(new Attribute("layawayId", layawayId.longValue()));
        attrs.put(new Attribute("amount", amount.longValue()));
        // Tender entries are appended to the same map, so the dispatcher can match on them as
        // well.
        Tender.add(attrs, tenders);

        return toResponse(simulator(new TypeToken<LayawayResponse>() {
        }, "payment", attrs));
    }

    /**
     * Picks the .ini-built response when attributes are present, otherwise the JSON value, which is
     * null when the simulator got no answer.
     */
    private LayawayResponse toResponse(Result<LayawayResponse> res) {
        // This is the shared tail of every operation that returns a LayawayResponse.
        if (res.attributes != null) {
            return new LayawayResponse(res.attributes);
        } else {
            return res.value;
        }
    }

    @Override
    public LayawayResponse voidPayment(Long layawayId, Date date, String store, String pos, String sequence,
            String cashier, Long amount, List<Tender> tenders, Transaction trx) {
        Attributes attrs = new Attributes();
        attrs.put(new Attribute("layawayId", layawayId.longValue()));
        attrs.put(new Attribute("amount", amount.longValue()));
        Tender.add(attrs, tenders);
        // The voided transaction is added after the tenders, into the same map.
        Transaction.add(attrs, trx);

        return toResponse(simulator(new TypeToken<LayawayResponse>() {
        }, "voidPayment", attrs));
    }

    @Override
    public LayawayResponse voidLayaway(Long layawayId, Date date, String store, String pos, String sequence,
            String cashier, Long amount, List<Tender> tenders, CancelReason cancelReason, long cancelFeeItem) {
        Attributes attrs = new Attributes();
        attrs.put(new Attribute("layawayId", layawayId.longValue()));
        attrs.put(new Attribute("amount", amount.longValue()));
        // String concatenation turns a null cancelReason into the text "null" instead of throwing;
        // cancelFeeItem is stored as text, unlike the long amount.
        attrs.put(new Attribute("cancelReason", "" + cancelReason));
        attrs.put(new Attribute("cancelFeeItem", "" + cancelFeeItem));
        Tender.add(attrs, tenders);

        return toResponse(simulator(new TypeToken<LayawayResponse>() {
        }, "voidLayaway", attrs));
    }

    @Override
    public LayawayResponse createLayaway(LayawayRequest request, List<Tender> tenders, List<Item> items, List<Plan> plan, List<Location> locations) {
        Attributes attrs = new Attributes();
        // No keys are set directly; the request, items, tenders, plan and locations each add their
        // own entries.
        LayawayRequest.add(attrs, request);
        Item.add(attrs, items);
        Tender.add(attrs, tenders);
        Plan.add(attrs, plan);
        Location.add(attrs, locations);

        return toResponse(simulator(new TypeToken<LayawayResponse>() {
        }, "createLayaway", attrs));
    }

    @Override
    public LayawayResponse confirmLayawaySale(Long layawayId, Date date, String store, String pos, String sequence,
            String cashier, Long amount, List<Tender> tenders) {
        Attributes attrs = new Attributes();
        attrs.put(new Attribute("layawayId", layawayId.longValue()));
        attrs.put(new Attribute("amount", amount.longValue()));
        // Same keys as payment, so only the operation name set in simulator tells the two apart
        // when matching.
        Tender.add(attrs, tenders);

        return toResponse(simulator(new TypeToken<LayawayResponse>() {
        }, "confirmLayawaySale", attrs));
    }

    @Override
    public LayawayResponse restoreVoidLayaway(Long layawayId, Date date, String store, String pos, String sequence,
            String cashier) {
        Attributes attrs = new Attributes();
        // Only the id is sent; matching for this operation depends on layawayId and the operation
        // name.
        attrs.put(new Attribute("layawayId", layawayId.longValue()));

        return toResponse(simulator(new TypeToken<LayawayResponse>() {
        }, "restoreVoidLayaway", attrs));
    }

    @Override
    public LayawayResponse delivery(Long layawayId, Date date, String store, String pos, String sequence,
            String cashier) {
        Attributes attrs = new Attributes();
        attrs.put(new Attribute("layawayId", layawayId.longValue()));

        return toResponse(simulator(new TypeToken<LayawayResponse>() {
        }, "delivery", attrs));
    }
    
    /**
     * Configuration callbacks do nothing here; behaviour comes only from the dispatcher's files.
     */
    @Override
    public void configure(String qName, org.xml.sax.Attributes attributes) {
    }

    @Override
    public void configure(String qName, org.xml.sax.Attributes attributes, String value) {
    } 

    @Override
    public LayawayResponse reimbursement(Long layawayId, Date date, String store, String pos, String sequence,
            String cashier, Long amount, List<Tender> tenders) {
        Attributes attrs = new Attributes();
        attrs.put(new Attribute("layawayId", layawayId.longValue()));
        attrs.put(new Attribute("amount", amount.longValue()));
        // Same keys as payment and confirmLayawaySale; the operation name separates them.
        Tender.add(attrs, tenders);

        return toResponse(simulator(new TypeToken<LayawayResponse>() {
        }, "reimbursement", attrs));
    }

    public Logger getLog() {
        return log;
    }

    /**
     * True once any call on this instance has matched the sent-not-response sentinel.
     */
    public boolean isSentNoResponse() {
        return sentNoResponse;
    }

    /**
     * True once any operation on this instance has gone through simulator, whatever its outcome.
     */
    public boolean isSent() {
        return sent;
    }

    @Override
    public LayawayResponse updateLocations(Long layawayId, List<Location> locations) {
        Attributes attrs = new Attributes();
        attrs.put(new Attribute("layawayId", layawayId.longValue()));
        // Location entries are appended after layawayId, as in createLayaway.
        Location.add(attrs, locations);

        return toResponse(simulator(new TypeToken<LayawayResponse>() {
        }, "updateLocations", attrs));
    }

	@Override
	public String getVersion() {
		// A fixed string; no dispatcher file is consulted.
		return "unknown";
	}

}
