/*
 * Stands in for the layaway server during tests. Each operation packs some of its arguments into
 * an Attributes map and hands it to the private simulator method. That method logs the map, lets
 * the Dispatcher choose a response file and loads it; the operation then builds its result from
 * those keys, or returns null. Only the layaway id, amount, tenders and operation-specific data
 * are put in the map. Date, store, pos, sequence and cashier are never sent, so they cannot affect
 * which response is chosen. The sent and sentNoResponse flags are set by calls and never cleared,
 * so they describe the whole life of the instance.
 */
package com.norsarel.asr.layaway.client;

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
import com.norsarel.asr.simulator.Dispatcher;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Simulator for tests.
 *
 */
public class Simulator implements ILayaway {
	/**
	 * Built once per Simulator from the "servers/layaway" folder and "dispatcher.ini"; its match
	 * call picks the response file for each request.
	 */
	private final Dispatcher dispatcher = new Dispatcher("servers/layaway", "dispatcher.ini");
    /**
     * All request logging goes to the shared "layaway" log4j logger.
     */
    private final Logger log = Logger.getLogger("layaway");
	/**
	 * Becomes true the first time a response file sets sent-not-response, and stays true
	 * afterwards.
	 */
	private boolean sentNoResponse;
	/**
	 * Set at the start of every simulator call, before matching, so it is true even if loading a
	 * response then fails.
	 */
	private boolean sent;

	/**
	 * Logs the request, then loads the matching response file and keeps only keys under
	 * "response.". Returns null for a simulated lost reply or lost connection, and every operation
	 * then returns null, as a client does when the server gives no answer.
	 */
	private Attributes simulator(String op, Attributes as) {
		this.log.info(op + ":");
		sent = true;
		// The operation name is added to the caller's map, so it appears in the log and in the
		// attributes handed to the dispatcher for matching.
		as.put(new Attribute("_operation", op));
		for (Attribute attribute : as.toCollection()) {
			this.log.info("\t" + attribute.key + "=" + attribute.value);
		}
		File file = dispatcher.match(op, as.toCollection());
		Attributes rs = Attributes.load(file).createSubMap("response.");
		// The flag is optional in response files, so the missing case is checked before reading it
		// as a boolean.
		if (rs.get("sent-not-response") != null && rs.get("sent-not-response").getAsBool()) {
			sentNoResponse = true;
			return null;
		}
		// A lost connection also yields null but leaves sentNoResponse false, so a test can tell
		// it apart from a request sent without a reply.
		if (rs.get("no-connection") != null && rs.get("no-connection").getAsBool()) {
			return null;
		}
		return rs;
	}

	public List<LayawayType> queryLayawayType(List<TypeEnum> layaways, String store) {
		Attributes as = new Attributes();
		// One type goes under the plain key "layaway", several go under numbered keys. For
		// example, two types give layaway.1 and layaway.2. An empty list takes the else branch and
		// adds no type keys.
		if (layaways.size() == 1) {
			as.put(new Attribute("layaway", layaways.get(0).name()));
		}
		else {
			int index = 1;
			for (TypeEnum t : layaways) {
				as.put(new Attribute("layaway." + index, t.name()));
				index++;
			}
		}
		as.put(new Attribute("store", store));
		as = simulator("queryLayawayType", as);
		// Each "type." group in the response becomes one LayawayType.
		return as == null ? null : LayawayType.create(as.createSubMapList("type."));
	}

	public List<Transaction> queryPayments(Long layawayId) {
		Attributes as = new Attributes();
		as.put(new Attribute("layawayId", layawayId));
		as = simulator("queryPayments", as);
		return as == null ? null : Transaction.create(as.createSubMapList("transaction."));
	}

	public Transaction queryLastPayment(Long layawayId) {
		Attributes as = new Attributes();
		as.put(new Attribute("layawayId", layawayId));
		as = simulator("queryLastPayment", as);
		// Builds the same transaction list as queryPayments but returns only its first element.
		return as == null ? null : Transaction.create(as.createSubMapList("transaction.")).get(0);
	}

	public Layaway queryLayaway(Long layawayId) {
		Attributes as = new Attributes();
		as.put(new Attribute("layawayId", layawayId));
		as = simulator("queryLayaway", as);
		// The whole response map is read as a single Layaway.
		return as == null ? null : new Layaway(as);
	}

	public List<Layaway> queryCustomerLayaway(Integer docType, String doc, List<StatusEnum> status) {
		Attributes as = new Attributes();
		as.put(new Attribute("docType", docType));
		as.put(new Attribute("doc", doc));
		// Statuses are numbered from 1 as status.1, status.2 and so on. A null list sends no
		// status keys.
		if (status != null) {
			int i = 1;
			for (StatusEnum s : status) {
				as.put(new Attribute("status." + i, s.name()));
				i++;
			}
		}
		as = simulator("queryCustomerLayaway", as);
		if (as == null) {
			return null;
		}
		// A response with no "layaway." groups is read as a single layaway and wrapped in a
		// one-element list; otherwise each group becomes one Layaway.
		if (as.createSubMapList("layaway.").size() == 0) {
			List<Layaway> ls = new ArrayList<Layaway>();
			ls.add(new Layaway(as));
			return ls;
		}
		return Layaway.create(as.createSubMapList("layaway."));
	}

	public LayawayResponse payment(Long layawayId, Date date, String store, String pos, String sequence, String cashier, Long amount, List<Tender> tenders) {
		Attributes as = new Attributes();
		as.put(new Attribute("layawayId", layawayId));
		as.put(new Attribute("amount", amount));
        // Adds the tender list to the same map, so response files can also match on tenders.
        Tender.add(as, tenders);
		as = simulator("payment", as);
		return as == null ? null : new LayawayResponse(as);
	}

	public LayawayResponse voidPayment(Long layawayId, Date date, String store, String pos, String sequence, String cashier, Long amount, List<Tender> tenders, Transaction trx) {
		Attributes as = new Attributes();
		as.put(new Attribute("layawayId", layawayId));
		as.put(new Attribute("amount", amount));
        Tender.add(as, tenders);
        // Copies the voided transaction's data into the request, so a response can be chosen per
        // transaction.
        Transaction.add(as, trx);
		as = simulator("voidPayment", as);
		return as == null ? null : new LayawayResponse(as);
	}
    
	public LayawayResponse voidLayaway(Long layawayId, Date date, String store, String pos, String sequence, String cashier, Long amount, List<Tender> tenders, CancelReason cancelReason,
	                                   long cancelFeeItem) {
		Attributes as = new Attributes();
		as.put(new Attribute("layawayId", layawayId));
		as.put(new Attribute("amount", amount));
        // Concatenating onto "" turns a null reason into the text "null" instead of failing, and
        // turns the primitive fee item into text as well.
        as.put(new Attribute("cancelReason", "" + cancelReason));
        as.put(new Attribute("cancelFeeItem", "" + cancelFeeItem));
        Tender.add(as, tenders);
		as = simulator("voidLayaway", as);
		return as == null ? null : new LayawayResponse(as);
	}

	public LayawayResponse createLayaway(LayawayRequest request, List<Tender> tenders, List<Item> items, List<Plan> plan, List<Location> locations) {
		Attributes as = new Attributes();
        // The header, items, tenders, plan and locations are all written into one flat map before
        // matching.
        LayawayRequest.add(as, request);
        Item.add(as, items);
        Tender.add(as, tenders);
        Plan.add(as, plan);
        Location.add(as, locations);
		as = simulator("createLayaway", as);
		return as == null ? null : new LayawayResponse(as);
	}

	public LayawayResponse confirmLayawaySale(Long layawayId, Date date, String store, String pos, String sequence, String cashier, Long amount, List<Tender> tenders) {
		Attributes as = new Attributes();
		as.put(new Attribute("layawayId", layawayId));
		as.put(new Attribute("amount", amount));
		Tender.add(as, tenders);
		as = simulator("confirmLayawaySale", as);
		return as == null ? null : new LayawayResponse(as);
	}

	public LayawayResponse restoreVoidLayaway(Long layawayId, Date date, String store, String pos, String sequence, String cashier) {
		Attributes as = new Attributes();
		as.put(new Attribute("layawayId", layawayId));
		as = simulator("restoreVoidLayaway", as);
		return as == null ? null : new LayawayResponse(as);
	}

	public LayawayResponse delivery(Long layawayId, Date date, String store, String pos, String sequence, String cashier) {
		Attributes as = new Attributes();
		as.put(new Attribute("layawayId", layawayId));
		as = simulator("delivery", as);
		return as == null ? null : new LayawayResponse(as);
	}

	public LayawayResponse reimbursement(Long layawayId, Date date, String store, String pos, String sequence, String cashier, Long amount, List<Tender> tenders) {
		Attributes as = new Attributes();
		as.put(new Attribute("layawayId", layawayId));
		as.put(new Attribute("amount", amount));
		Tender.add(as, tenders);
		as = simulator("reimbursement", as);
		return as == null ? null : new LayawayResponse(as);
	}

	public LayawayResponse updateLocations(Long layawayId, List<Location> locations) {
		Attributes as = new Attributes();
		as.put(new Attribute("layawayId", layawayId));
		Location.add(as, locations);
		as = simulator("updateLocations", as);
		return as == null ? null : new LayawayResponse(as);
	}
	
    //
    // Getters
    //

    public Dispatcher getDispatcher() {
		return dispatcher;
	}

    public Logger getLog() {
		return log;
	}

    /**
     * Lets a test check, after a call returns null, whether any operation was simulated as sent
     * without a reply.
     */
    public boolean isSentNoResponse() {
		return sentNoResponse;
	}

	/**
	 * Lets a test confirm that at least one operation reached the simulator.
	 */
	public boolean isSent() {
		return sent;
	}

	/**
	 * Configuration is ignored; the simulator is driven only by its dispatcher files.
	 */
	public void configure(String name, org.xml.sax.Attributes attrs) {}

	public void configure(String name, org.xml.sax.Attributes attrs, String elementValue) {}

    public String getVersion() {
        // The simulator has no server to ask for a version, so it reports a fixed label.
        return "unknown";
    }
}
