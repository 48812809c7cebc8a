/*
 * Holds one layaway record, built either from a flat Attributes map or from the web-service
 * Layaway type, with nested items, plans and locations. The map constructor reads dates with the
 * pattern yyMMdd, additional data as a semicolon-separated key=value string, and child lists from
 * the item., plan. and location. sub-maps. The web-service constructor converts dates through
 * DateHelper and enums through their value strings, and sets eight fields to null, zero, false or
 * an empty list. Getters return the stored objects themselves, so a caller that changes a returned
 * list changes this record.
 */
package com.norsarel.asr.layaway.json;

import com.norsarel.asr.simulator.Attributes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class Layaway implements Serializable {

    protected Date actualDeliveryDate;
    protected boolean allowBiggerPayment;
    protected boolean allowSmallerPayment;
    /**
     * Tender identifiers: from the map via LayawayType.toList on an int array, from the web
     * service as its list.
     */
    protected List<Long> allowedTenders;
    protected long amountDue;
    protected long cancelFeeAmount;
    protected Date creationDate;
    protected String creationStore;
    protected String customerIdentificationNumber;
    protected int customerIdentificationType;
    protected String customerName;
    protected String customerSurname;
    protected int daysBetweenPayments;
    protected String description;
    protected Date dueDate;
    protected Date estimateDeliveryDate;
    protected int installmentDueCount;
    protected long layawayId;
    protected long layawayTypeId;
    protected String location;
    protected int maxItems;
    protected long maxPayment;
    protected long minAdvanceAmount;
    protected long minPayment;
    protected int payments;
    protected Date presaleDeliveryDate;
    protected int presaleToleranceDays;
    protected String salesmanId;
    protected String salesmanName;
    protected long sellerCommissionAmount;
    protected Date soldDate;
    protected StatusEnum status;
    protected long suggestedPayment;
    protected long totalAmount;
    protected TypeEnum type;
    /**
     * Key/value pairs parsed by toData; an empty list when there is no source string.
     */
    protected List<Data> additionalData;
    protected List<Plan> plans;
    protected List<Item> items;
    /**
     * These eight final fields are read only by the map constructor; the web-service constructor
     * gives them fixed defaults.
     */
    private final int openFeeAmount;
    private final String cancelReason;
    private final int minAmount;
    private final boolean freePayments;
    private final List<Location> locations;
    private final Date expirationDate;
    private final Date voidDate;
    private final String creationStoreName;

    /**
     * Every date uses yyMMdd, and status and type must name constants exactly, since valueOf
     * throws IllegalArgumentException otherwise.
     */
    public Layaway(Attributes as) {
        this.actualDeliveryDate = as.get("actualDeliveryDate").getAsDate("yyMMdd");
        this.allowBiggerPayment = as.get("allowBiggerPayment").getAsBool();
        this.allowSmallerPayment = as.get("allowSmallerPayment").getAsBool();
        this.allowedTenders = LayawayType.toList(as.get("allowedTenders").getAsIntArray());
        this.amountDue = as.get("amountDue").getAsLong();
        this.cancelFeeAmount = as.get("cancelFeeAmount").getAsLong();
        this.creationDate = as.get("creationDate").getAsDate("yyMMdd");
        this.creationStore = as.get("creationStore").get();
        this.customerIdentificationNumber = as.get("customerIdentificationNumber").get();
        this.customerName = as.get("customerName").get();
        this.customerSurname = as.get("customerSurname").get();
        this.customerIdentificationType = as.get("customerIdentificationType").getAsInt();
        this.daysBetweenPayments = as.get("daysBetweenPayments").getAsInt();
        this.description = as.get("description").get();
        this.dueDate = as.get("dueDate").getAsDate("yyMMdd");
        this.estimateDeliveryDate = as.get("estimateDeliveryDate").getAsDate("yyMMdd");
        this.installmentDueCount = as.get("installmentDueCount").getAsInt();
        this.layawayId = as.get("layawayId").getAsLong();
        this.layawayTypeId = as.get("layawayTypeId").getAsLong();
        this.location = as.get("location").get();
        this.maxItems = as.get("maxItems").getAsInt();
        this.maxPayment = as.get("maxPayment").getAsLong();
        this.minAdvanceAmount = as.get("minAdvanceAmount").getAsLong();
        this.minPayment = as.get("minPayment").getAsLong();
        this.payments = as.get("payments").getAsInt();
        this.presaleDeliveryDate = as.get("presaleDeliveryDate").getAsDate("yyMMdd");
        this.presaleToleranceDays = as.get("presaleToleranceDays").getAsInt();
        this.salesmanId = as.get("salesmanId").get();
        this.salesmanName = as.get("salesmanName").get();
        this.sellerCommissionAmount = as.get("sellerCommissionAmount").getAsLong();
        this.soldDate = as.get("soldDate").getAsDate("yyMMdd");
        this.status = StatusEnum.valueOf(as.get("status").get());
        this.suggestedPayment = as.get("suggestedPayment").getAsLong();
        this.totalAmount = as.get("totalAmount").getAsLong();
        // A null attribute value yields an empty additionalData list through toData.
        this.additionalData = toData(as.get("additionalData").get());
        this.type = TypeEnum.valueOf(as.get("type").get());
        // rs is reused for the three child lists; each prefix selects that child's sub-maps, which
        // the matching create method turns into objects in order.
        List<Attributes> rs = as.createSubMapList("item.");
        this.items = Item.create(rs);
        rs = as.createSubMapList("plan.");
        this.plans = Plan.create(rs);
        rs = as.createSubMapList("location.");
        this.locations = Location.create(rs);
        // Optional keys use defaults: cancelReason null, minAmount and openFeeAmount 0,
        // freePayments false.
        this.cancelReason = as.get("cancelReason", null).get();
        this.minAmount = as.get("minAmount", "0").getAsInt();
        this.freePayments = as.get("freePayments", "false").getAsBool();
        this.openFeeAmount = as.get("openFeeAmount", "0").getAsInt();
        // These three use a contains check instead of a default, so an absent key leaves the field
        // null.
        this.expirationDate = as.contains("expirationDate") ? as.get("expirationDate").getAsDate("yyMMdd") : null;
        this.voidDate = as.contains("voidDate") ? as.get("voidDate").getAsDate("yyMMdd") : null;
        this.creationStoreName = as.contains("creationStoreName") ? as.get("creationStoreName").get() : null;
    }

    /**
     * Splits on ; and then =, keeping only entries with a key and a value: "a=1;b=2;c;d=" gives
     * a→1 and b→2, since "c" has no = and "d=" loses its empty trailing part; "k=v=w" keeps only
     * v.
     */
    private List<Data> toData(String s) {
        if (s == null) {
            return new ArrayList<>();
        }
        List<Data> ls = new ArrayList<>();
        String[] tmp = s.split(";");
        for (String string : tmp) {
            String[] entry = string.split("\\=");
            if (entry.length > 1) {
                ls.add(new Data(entry[0], entry[1]));
            }
        }
        return ls;
    }

    public Layaway(com.norsarel.asr.layaway.ws.Layaway r) {
        // DateHelper.toDate turns a null calendar into a null date, so absent web-service dates
        // stay null.
        this.actualDeliveryDate = DateHelper.toDate(r.getActualDeliveryDate());
        this.allowBiggerPayment = r.isAllowBiggerPayment();
        this.allowSmallerPayment = r.isAllowSmallerPayment();
        this.allowedTenders = r.getAllowedTenders();
        this.amountDue = r.getAmountDue();
        this.cancelFeeAmount = r.getCancelFeeAmount();
        this.creationDate = DateHelper.toDate(r.getCreationDate());
        this.creationStore = r.getCreationStore();
        this.customerIdentificationNumber = r.getCustomerIdentificationNumber();
        this.customerIdentificationType = r.getCustomerIdentificationType();
        this.customerName = r.getCustomerName();
        this.customerSurname = r.getCustomerSurname();
        this.daysBetweenPayments = r.getDaysBetweenPayments();
        this.description = r.getDescription();
        this.dueDate = DateHelper.toDate(r.getDueDate());
        this.estimateDeliveryDate = DateHelper.toDate(r.getEstimateDeliveryDate());
        this.installmentDueCount = r.getInstallmentDueCount();
        // Item.create1 and Plan.create1 treat a null list as empty.
        this.items = Item.create1(r.getItems());
        this.layawayId = r.getLayawayId();
        this.layawayTypeId = r.getLayawayTypeId();
        this.location = r.getLocation();
        this.maxItems = r.getMaxItems();
        this.maxPayment = r.getMaxPayment();
        this.minAdvanceAmount = r.getMinAdvanceAmount();
        this.minPayment = r.getMinPayment();
        this.payments = r.getPayments();
        this.plans = Plan.create1(r.getPlans());
        this.presaleDeliveryDate = DateHelper.toDate(r.getPresaleDeliveryDate());
        this.presaleToleranceDays = r.getPresaleToleranceDays();
        this.salesmanId = r.getSalesmanId();
        this.salesmanName = r.getSalesmanName();
        this.sellerCommissionAmount = r.getSellerCommissionAmount();
        this.soldDate = DateHelper.toDate(r.getSoldDate());
        // Enums map through their value strings, so each web-service value must be one that
        // StatusEnum.fromValue and TypeEnum.fromValue accept, and a null status or type throws
        // NullPointerException.
        this.status = StatusEnum.fromValue(r.getStatus().value());
        this.suggestedPayment = r.getSuggestedPayment();
        this.totalAmount = r.getTotalAmount();
        this.type = TypeEnum.fromValue(r.getType().value());

        // The web-service path reads none of these eight fields and fixes them to defaults.
        this.cancelReason = null;
        this.minAmount = 0;
        this.openFeeAmount = 0;
        this.freePayments = false;
        this.locations = new ArrayList<>();
        this.expirationDate = null;
        this.voidDate = null;
        // Parsed with the same semicolon and equals format as the map path.
        this.additionalData = toData(r.getAdditionalData());
        this.creationStoreName = null;
    }

    /**
     * Builds one Layaway per sub-map in list order; a null list throws NullPointerException.
     */
    public static List<Layaway> create(List<Attributes> as) {
        List<Layaway> ls = new ArrayList<>();
        for (Iterator<Attributes> iterator = as.iterator(); iterator.hasNext();) {
            Attributes attributes = iterator.next();
            ls.add(new Layaway(attributes));
        }
        return ls;
    }

    /**
     * A null web-service list gives an empty result.
     */
    public static List<Layaway> create1(List<com.norsarel.asr.layaway.ws.Layaway> xs) {
        List<Layaway> ls = new ArrayList<>();
        if (xs != null) {
            for (com.norsarel.asr.layaway.ws.Layaway attributes : xs) {
                ls.add(new Layaway(attributes));
            }
        }
        return ls;
    }

    public Date getActualDeliveryDate() {
        return actualDeliveryDate;
    }

    public List<Data> getAdditionalData() {
        return additionalData;
    }

    /**
     * Linear search with case-sensitive equals; returns the first match, so with duplicate keys
     * the earliest entry wins, and returns null when no key matches.
     */
    public String getAdditionalDataByID(final String key) {
        for (Data data : additionalData) {
            if (data.key.equals(key)) {
                return data.value;
            }
        }
        return null;
    }

    public boolean isAllowBiggerPayment() {
        return allowBiggerPayment;
    }

    public boolean isAllowSmallerPayment() {
        return allowSmallerPayment;
    }

    public List<Long> getAllowedTenders() {
        return allowedTenders;
    }

    public long getAmountDue() {
        return amountDue;
    }

    public long getCancelFeeAmount() {
        return cancelFeeAmount;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public String getCreationStore() {
        return creationStore;
    }

    public String getCustomerIdentificationNumber() {
        return customerIdentificationNumber;
    }

    public int getCustomerIdentificationType() {
        return customerIdentificationType;
    }

    public String getCustomerName() {
        return customerName;
    }

    public String getCustomerSurname() {
        return customerSurname;
    }

    public int getDaysBetweenPayments() {
        return daysBetweenPayments;
    }

    public String getDescription() {
        return description;
    }

    public Date getDueDate() {
        return dueDate;
    }

    public Date getEstimateDeliveryDate() {
        return estimateDeliveryDate;
    }

    public int getInstallmentDueCount() {
        return installmentDueCount;
    }

    /**
     * Returns the stored list itself, not a copy.
     */
    public List<Item> getItems() {
        return items;
    }

    public long getLayawayId() {
        return layawayId;
    }

    public long getLayawayTypeId() {
        return layawayTypeId;
    }

    /**
     * An int here, unlike the long cancelFeeAmount; 0 when absent or built from the web service.
     */
    public int getOpenFeeAmount() {
        return openFeeAmount;
    }

    public String getLocation() {
        return location;
    }

    public int getMaxItems() {
        return maxItems;
    }

    public String getCreationStoreName() {
        return creationStoreName;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public long getMaxPayment() {
        return maxPayment;
    }

    public long getMinAdvanceAmount() {
        return minAdvanceAmount;
    }

    /**
     * An empty list when built from the web-service type.
     */
    public List<Location> getLocations() {
        return locations;
    }

    public long getMinPayment() {
        return minPayment;
    }

    public int getPayments() {
        return payments;
    }

    public List<Plan> getPlans() {
        return plans;
    }

    public Date getPresaleDeliveryDate() {
        return presaleDeliveryDate;
    }

    public int getPresaleToleranceDays() {
        return presaleToleranceDays;
    }

    public String getSalesmanId() {
        return salesmanId;
    }

    public String getSalesmanName() {
        return salesmanName;
    }

    public long getSellerCommissionAmount() {
        return sellerCommissionAmount;
    }

    public Date getSoldDate() {
        return soldDate;
    }

    public StatusEnum getStatus() {
        return status;
    }

    public long getSuggestedPayment() {
        return suggestedPayment;
    }

    public long getTotalAmount() {
        return totalAmount;

    }

    public TypeEnum getType() {
        return type;
    }

    /**
     * A plain string rather than a CancelReason; null when the key is absent or the record came
     * from the web service.
     */
    public String getCancelReason() {
        return cancelReason;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public boolean isFreePayments() {
        return freePayments;
    }

    /**
     * Null unless the voidDate key was present in the source map.
     */
    public Date getVoidDate() {
        return voidDate;
    }
}
