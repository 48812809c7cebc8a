/*
 * Holds the fields of a layaway request and turns them into two outputs: toXML fills a
 * com.norsarel.asr.layaway.ws.LayawayRequest, and the static add writes values as flat
 * "request."-prefixed Attributes followed by numbered location entries. Both paths share
 * toAdditionalData, which joins the key/value list into one string. The two outputs carry
 * different fields: toXML sets customer name and surname but not openFeeAmount or locations, while
 * add writes openFeeAmount and locations but not the customer names. Callers fill the object
 * through setters, addAdditionalData and getLocations before building either output.
 */
package com.norsarel.asr.layaway.json;

import com.norsarel.asr.simulator.Attribute;
import com.norsarel.asr.simulator.Attributes;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LayawayRequest implements IWSDL, Serializable {
	/**
	 * Starts as an empty list so addAdditionalData works on a new object; setAdditionalData can
	 * replace it with any list, including null, and both addAdditionalData and add need it
	 * non-null.
	 */
	protected List<Data> additionalData = new ArrayList<Data>();
	protected long cancelFeeAmount;
	protected String cashier;
	protected String customerIdentificationNumber;
	protected int customerIdentificationType;
	protected String customerName;
	protected String customerSurname;
	protected Date date;
	protected Date estimateDeliveryDate;
	protected long layawayId;
	protected long layawayTypeId;
	protected long minAdvanceAmount;
	protected int payments;
	protected String pos;
	protected String salesmanId;
	protected String salesmanName;
	protected long sellerCommissionAmount;
	protected String sequence;
	protected String store;
	protected long totalAmount;
	private long openFeeAmount;
	/**
	 * Final list handed out by getLocations; callers add entries to it directly, and add writes
	 * them in list order as location.1, location.2 and so on.
	 */
	private final List<Location> locations = new ArrayList<Location>();

	@Override
	public com.norsarel.asr.layaway.ws.LayawayRequest toXML() {
		com.norsarel.asr.layaway.ws.LayawayRequest r = new com.norsarel.asr.layaway.ws.LayawayRequest();
		// Stays null when the list is null or empty, so the ws request then gets null rather than
		// an empty string; add, by contrast, always calls toAdditionalData.
		String additionalData = null;
		if (this.additionalData != null && this.additionalData.size() > 0) {
			additionalData = toAdditionalData(this.additionalData);
		}
		r.setAdditionalData(additionalData);
		r.setCancelFeeAmount(cancelFeeAmount);
		r.setCashier(cashier);
		r.setCustomerIdentificationNumber(customerIdentificationNumber);
		r.setCustomerIdentificationType(customerIdentificationType);
		r.setCustomerName(customerName);
		r.setCustomerSurname(customerSurname);
		// Dates go through DateHelper.toXMLDate here, while add formats the same dates as
		// six-digit yyMMdd text.
		r.setDate(DateHelper.toXMLDate(date));
		r.setEstimateDeliveryDate(DateHelper.toXMLDate(estimateDeliveryDate));
		r.setLayawayId(layawayId);
		r.setLayawayTypeId(layawayTypeId);
		r.setMinAdvanceAmount(minAdvanceAmount);
		r.setPayments(payments);
		r.setPos(pos);
		r.setSalesmanId(salesmanId);
		r.setSalesmanName(salesmanName);
		r.setSellerCommissionAmount(sellerCommissionAmount);
		r.setSequence(sequence);
		r.setStore(store);
		r.setTotalAmount(totalAmount);
		return r;
	}

	/**
	 * Joins entries as key=value with a semicolon before each entry except the first, for example
	 * entries (a,1) and (b,2) give "a=1;b=2", and an empty list gives an empty string. String
	 * concatenation renders a null key or value as the text "null", and a null list fails at the
	 * loop.
	 */
	private static String toAdditionalData(List<Data> ls) {
		StringBuilder b = new StringBuilder();
		String sep = "";
		for (Data d : ls) {
			b.append(sep + d.key + "=" + d.value);
			sep = ";";
		}
		return b.toString();
	}

	/**
	 * Copies the request into Attributes under fixed "request." keys, then appends the locations.
	 * Both dates are formatted as yyMMdd, so each must be non-null, and additionalData must be
	 * non-null because it is joined unconditionally. A new SimpleDateFormat is built for each
	 * date, so no formatter instance is shared between calls.
	 */
	public static void add(Attributes as, LayawayRequest t) {
		as.put(new Attribute("request.date", new SimpleDateFormat("yyMMdd")
				.format(t.getDate())));
		as.put(new Attribute("request.estimateDeliveryDate",
				new SimpleDateFormat("yyMMdd").format(t
						.getEstimateDeliveryDate())));
		as.put(new Attribute("request.cancelFeeAmount", t.getCancelFeeAmount()));
		as.put(new Attribute("request.cashier", t.getCashier()));
		as.put(new Attribute("request.customerIdentificationNumber", t
				.getCustomerIdentificationNumber()));
		as.put(new Attribute("request.customerIdentificationType", t
				.getCustomerIdentificationType()));
		as.put(new Attribute("request.layawayId", t.getLayawayId()));
		as.put(new Attribute("request.layawayTypeId", t.getLayawayTypeId()));
		as.put(new Attribute("request.minAdvanceAmount", t.getMinAdvanceAmount()));
		as.put(new Attribute("request.payments", t.getPayments()));
		as.put(new Attribute("request.pos", t.getPos()));
		as.put(new Attribute("request.salesmanId", t.getSalesmanId()));
		as.put(new Attribute("request.salesmanName", t.getSalesmanName()));
		as.put(new Attribute("request.sellerCommissionAmount", t
				.getSellerCommissionAmount()));
		as.put(new Attribute("request.sequence", t.getSequence()));
		as.put(new Attribute("request.store", t.getStore()));
		as.put(new Attribute("request.totalAmount", t.getTotalAmount()));
		as.put(new Attribute("request.additionalData", toAdditionalData(t.getAdditionalData())));
		as.put(new Attribute("request.openFeeAmount", t
				.getOpenFeeAmount()));
		// Location keys are written after every request.* key and are numbered from 1.
		Location.add(as, t.locations);
	}

	public List<Data> getAdditionalData() {
		return additionalData;
	}

	public long getCancelFeeAmount() {
		return cancelFeeAmount;
	}

	public String getCashier() {
		return cashier;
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

	public Date getDate() {
		return date;
	}

	public Date getEstimateDeliveryDate() {
		return estimateDeliveryDate;
	}

	public long getLayawayId() {
		return layawayId;
	}

	public long getLayawayTypeId() {
		return layawayTypeId;
	}

	public long getMinAdvanceAmount() {
		return minAdvanceAmount;
	}

	public int getPayments() {
		return payments;
	}

	public String getPos() {
		return pos;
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

	public String getSequence() {
		return sequence;
	}

	public String getStore() {
		return store;
	}

	public long getTotalAmount() {
		return totalAmount;
	}

	public void setAdditionalData(List<Data> additionalData) {
		this.additionalData = additionalData;
	}

	public void setCancelFeeAmount(long cancelFeeAmount) {
		this.cancelFeeAmount = cancelFeeAmount;
	}

	public void setCashier(String cashier) {
		this.cashier = cashier;
	}

	public void setCustomerIdentificationNumber(
			String customerIdentificationNumber) {
		this.customerIdentificationNumber = customerIdentificationNumber;
	}

	public void setCustomerIdentificationType(int customerIdentificationType) {
		this.customerIdentificationType = customerIdentificationType;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	/**
	 * Returns the field itself, not a copy, so adding to it changes what add later writes.
	 */
	public List<Location> getLocations() {
		return locations;
	}

	public long getOpenFeeAmount() {
		return openFeeAmount;
	}

	public void setOpenFeeAmount(long openFeeAmount) {
		this.openFeeAmount = openFeeAmount;
	}

	public void setCustomerSurname(String customerSurname) {
		this.customerSurname = customerSurname;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public void setEstimateDeliveryDate(Date estimateDeliveryDate) {
		this.estimateDeliveryDate = estimateDeliveryDate;
	}

	public void setLayawayId(long layawayId) {
		this.layawayId = layawayId;
	}

	public void setLayawayTypeId(long layawayTypeId) {
		this.layawayTypeId = layawayTypeId;
	}

	public void setMinAdvanceAmount(long minAdvanceAmount) {
		this.minAdvanceAmount = minAdvanceAmount;
	}

	public void setPayments(int payments) {
		this.payments = payments;
	}

	public void setPos(String pos) {
		this.pos = pos;
	}

	public void setSalesmanId(String salesmanId) {
		this.salesmanId = salesmanId;
	}

	public void setSalesmanName(String salesmanName) {
		this.salesmanName = salesmanName;
	}

	public void setSellerCommissionAmount(long sellerCommissionAmount) {
		this.sellerCommissionAmount = sellerCommissionAmount;
	}

	public void setSequence(String sequence) {
		this.sequence = sequence;
	}

	public void setStore(String store) {
		this.store = store;
	}

	public void setTotalAmount(long totalAmount) {
		this.totalAmount = totalAmount;
	}

	/**
	 * Appends one key/value pair; the joined string keeps insertion order, and a repeated key is
	 * kept as a separate key=value entry.
	 */
	public void addAdditionalData(String de, String value) {
		additionalData.add(new Data(de, value));
	}
}
