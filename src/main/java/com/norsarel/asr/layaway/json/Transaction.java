/*
 * Holds one layaway transaction and converts it between the simulator's attribute maps and the
 * web-service Transaction type. Data enters through the attribute constructor or the web-service
 * constructor, or through create and create1, which apply those constructors to each element of a
 * list. It leaves through toXML or through add, and the setters can change fields in between. The
 * trxType field is final and fixed at construction, while cancelReason can only be filled through
 * its setter.
 */
package com.norsarel.asr.layaway.json;

import com.norsarel.asr.simulator.Attribute;
import com.norsarel.asr.simulator.Attributes;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Layaway transaction model that converts between the simulator's attribute map and the
 * web-service type com.norsarel.asr.layaway.ws.Transaction. Only the eight shared fields cross to XML.
 * trxType and cancelReason stay on this side.
 */
public class Transaction implements IWSDL, Serializable {

    protected long amount;
    protected String cashier;
    protected Date date;
    protected long layawayId;
    protected int paymentEntry;
    protected String pos;
    protected String sequence;
    protected String store;
    /**
     * Null when built from the web-service type, or when the attributes hold no trxType entry.
     */
    private final TransactionType trxType;
    /**
     * No constructor sets this field, so it starts null until setCancelReason is called.
     */
    private String cancelReason;

    /**
     * Every other field keeps its default (zero numbers, null strings, null date), so add throws
     * on the null date unless setDate runs first.
     */
    public Transaction(TransactionType trxType){
        this.trxType = trxType;
    }

    public Transaction(Attributes attributes) {
        // Unlike the trxType lookup below, these eight lookups have no null check, so they rely on
        // each key being present.
        amount = attributes.get("amount").getAsLong();
        cashier = attributes.get("cashier").get();
        // Uses the same yyMMdd pattern that add writes. This constructor reads bare keys, while
        // add writes keys with a "transaction." prefix.
        date = attributes.get("date").getAsDate("yyMMdd");
        layawayId = attributes.get("layawayId").getAsLong();
        paymentEntry = attributes.get("paymentEntry").getAsInt();
        pos = attributes.get("pos").get();
        sequence = attributes.get("sequence").get();
        store = attributes.get("store").get();
        // valueOf needs the exact constant name, such as PAYMENT; any other text throws
        // IllegalArgumentException.
        trxType = attributes.get("trxType") != null ? TransactionType.valueOf(attributes.get("trxType").get()) : null;
    }

    /**
     * The web-service type carries no transaction type, so trxType is null and cancelReason stays
     * unset.
     */
    public Transaction(com.norsarel.asr.layaway.ws.Transaction source) {
        amount = source.getAmount();
        cashier = source.getCashier();
        date = DateHelper.toDate(source.getDate());
        layawayId = source.getLayawayId();
        paymentEntry = source.getPaymentEntry();
        pos = source.getPos();
        sequence = source.getSequence();
        store = source.getStore();
        trxType = null;
    }

    @Override
    public com.norsarel.asr.layaway.ws.Transaction toXML() {
        // Builds a new web-service object on each call and copies the eight shared fields through
        // the getters, converting the date with DateHelper.toXMLDate.
        Transaction self = this;
        com.norsarel.asr.layaway.ws.Transaction result;
        result = new com.norsarel.asr.layaway.ws.Transaction();
        result.setAmount(self.getAmount());
        result.setCashier(self.getCashier());
        result.setDate(DateHelper.toXMLDate(self.getDate()));
        result.setLayawayId(self.getLayawayId());
        result.setPaymentEntry(self.getPaymentEntry());
        result.setPos(self.getPos());
        result.setSequence(self.getSequence());
        result.setStore(self.getStore());
        return result;
    }

    /**
     * Writes ten entries with the "transaction." prefix. The date is formatted as yyMMdd, trxType
     * is written as its constant name, and a null trxType or cancelReason is passed as a null
     * value.
     */
    public static void add(Attributes as, Transaction t) {
        as.put(new Attribute("transaction.date", new SimpleDateFormat("yyMMdd").format(t.getDate())));
        as.put(new Attribute("transaction.amount", t.getAmount()));
        as.put(new Attribute("transaction.cashier", t.getCashier()));
        as.put(new Attribute("transaction.layawayId", t.getLayawayId()));
        as.put(new Attribute("transaction.paymentEntry", t.getPaymentEntry()));
        as.put(new Attribute("transaction.pos", t.getPos()));
        as.put(new Attribute("transaction.store", t.getStore()));
        as.put(new Attribute("transaction.sequence", t.getSequence()));
        as.put(new Attribute("transaction.trxType", t.getTrxType() != null ? t.getTrxType().name() : null));
        as.put(new Attribute("transaction.cancelReason", t.getCancelReason()));
    }

    /**
     * Keeps the input order; a null list throws NullPointerException in the loop, unlike create1.
     */
    public static List<Transaction> create(List<Attributes> list) {
        List<Transaction> ls = new ArrayList<Transaction>();
        for (Attributes attributes : list) {
            ls.add(new Transaction(attributes));
        }
        return ls;
    }

    /**
     * A null list gives an empty result instead of an exception.
     */
    public static List<Transaction> create1(List<com.norsarel.asr.layaway.ws.Transaction> xs) {
        List<Transaction> ls = new ArrayList<Transaction>();
        if (xs != null) {
            for (com.norsarel.asr.layaway.ws.Transaction item : xs) {
                ls.add(new Transaction(item));
            }
        }
        return ls;
    }

    public long getAmount() {
        return amount;
    }

    public String getCashier() {
        return cashier;
    }

    public Date getDate() {
        return date;
    }

    public long getLayawayId() {
        return layawayId;
    }

    public int getPaymentEntry() {
        return paymentEntry;
    }

    public String getPos() {
        return pos;
    }

    public String getSequence() {
        return sequence;
    }

    public String getStore() {
        return store;
    }

    public void setAmount(long amount) {
        this.amount = amount;
    }

    public void setCashier(String cashier) {
        this.cashier = cashier;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public void setLayawayId(long layawayId) {
        this.layawayId = layawayId;
    }

    public void setPaymentEntry(int paymentEntry) {
        this.paymentEntry = paymentEntry;
    }

    public void setPos(String pos) {
        this.pos = pos;
    }

    public void setSequence(String sequence) {
        this.sequence = sequence;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

    public TransactionType getTrxType() {
        return trxType;
    }
}
