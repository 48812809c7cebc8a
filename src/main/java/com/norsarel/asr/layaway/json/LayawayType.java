/*
 * Describes a layaway type's rules (advance, payment counts and spacing, item limit, allowed
 * tenders, presale dates, fees) and builds them either from simulator Attributes or from a ws
 * LayawayType. The list factories create, create1 and toJson map each source element to one
 * instance, keeping order. Values are copied once at construction, and the public methods are only
 * getters.
 */
package com.norsarel.asr.layaway.json;

import com.norsarel.asr.simulator.Attributes;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LayawayType implements Serializable {
	protected String advance;
	protected boolean allowBiggerPayment;
	protected boolean allowSmallerPayment;
	protected List<Long> allowedTenders;
	protected String cancelFeeAmount;
	protected int daysBetweenPayments;
	protected String description;
	protected long layawayTypeId;
	protected int maxItems;
	protected int maxPayments;
	protected Date presaleDeliveryDate;
	protected int presaleToleranceDays;
	protected String sellerCommissionAmount;
	protected TypeEnum type;
	private final int minAmount;

	/**
	 * Reads each field by a fixed key; presaleDeliveryDate is parsed from yyMMdd text and type is
	 * resolved with TypeEnum.valueOf, so the stored text must match a constant name. minAmount is
	 * the only key read with a second argument, "0", to get.
	 */
	LayawayType(Attributes as) {
		this.advance = as.get("advance").get();
		this.allowBiggerPayment = as.get("allowBiggerPayment").getAsBool();
		this.allowSmallerPayment = as.get("allowSmallerPayment").getAsBool();
		// allowedTenders arrives as int values and is widened to the same List<Long> type that the
		// ws constructor assigns.
		this.allowedTenders = toList(as.get("allowedTenders").getAsIntArray());
		this.cancelFeeAmount = as.get("cancelFeeAmount").get();
		this.daysBetweenPayments = as.get("daysBetweenPayments").getAsInt();
		this.description = as.get("description").get();
		this.layawayTypeId = as.get("layawayTypeId").getAsLong();
		this.maxItems = as.get("maxItems").getAsInt();
		this.maxPayments = as.get("maxPayments").getAsInt();
		this.presaleDeliveryDate = as.get("presaleDeliveryDate")
				.getAsDate("yyMMdd");
		this.presaleToleranceDays = as.get("presaleToleranceDays").getAsInt();
		this.sellerCommissionAmount = as.get("sellerCommissionAmount").get();
		this.type = TypeEnum.valueOf(as.get("type").get());
		this.minAmount = as.get("minAmount", "0").getAsInt();
	}

	public LayawayType(com.norsarel.asr.layaway.ws.LayawayType r) {
		this.advance = r.getAdvance();
		this.allowBiggerPayment = r.isAllowBiggerPayment();
		this.allowSmallerPayment = r.isAllowSmallerPayment();
		this.allowedTenders = r.getAllowedTenders();
		this.cancelFeeAmount = r.getCancelFeeAmount();
		this.daysBetweenPayments = r.getDaysBetweenPayments();
		this.description = r.getDescription();
		this.layawayTypeId = r.getLayawayTypeId();
		this.maxItems = r.getMaxItems();
		this.maxPayments = r.getMaxPayments();
		this.presaleDeliveryDate = DateHelper.toDate(r.getPresaleDeliveryDate());
		this.presaleToleranceDays = r.getPresaleToleranceDays();
		this.sellerCommissionAmount = r.getSellerCommissionAmount();
		// The ws type is mapped by its value() text through TypeEnum.fromValue.
		this.type = TypeEnum.fromValue(r.getType().value());
		// This path never reads a minimum amount and always stores 0.
		this.minAmount=0;
	}

	/**
	 * Returns null for a null input list, whereas create1 iterates its argument directly and needs
	 * it non-null; otherwise both give one instance per element in the same order.
	 */
	public static List<LayawayType> toJson(List<com.norsarel.asr.layaway.ws.LayawayType> ts) {
		if(ts==null)
			return null;
		List<LayawayType> ls = new ArrayList<LayawayType>();
		for (com.norsarel.asr.layaway.ws.LayawayType r : ts) {
			ls.add(new LayawayType(r));
		}
		return ls;
	}

	public static List<LayawayType> create1(List<com.norsarel.asr.layaway.ws.LayawayType> xs) {
		List<LayawayType> ls = new ArrayList<LayawayType>();
		for (com.norsarel.asr.layaway.ws.LayawayType s : xs) {
			ls.add(new LayawayType(s));
		}
		return ls;
	}

	/**
	 * Widens each int to long in order, for example {3, 7} becomes [3, 7] as Long values; an empty
	 * array gives an empty list.
	 */
	static List<Long> toList(int[] as) {
		List<Long> ls = new ArrayList<Long>();
		for (int i : as) {
			ls.add((long) i);
		}
		return ls;
	}

	/**
	 * Needs a non-null list; each element goes through the Attributes constructor above, in list
	 * order.
	 */
	public static List<LayawayType> create(List<Attributes> as) {
		List<LayawayType> ls = new ArrayList<LayawayType>();
		for (Attributes attributes : as) {
			ls.add(new LayawayType(attributes));
		}
		return ls;
	}

	public String getAdvance() {
		return advance;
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

	public String getCancelFeeAmount() {
		return cancelFeeAmount;
	}

	public int getDaysBetweenPayments() {
		return daysBetweenPayments;
	}

	public String getDescription() {
		return description;
	}

	public long getLayawayTypeId() {
		return layawayTypeId;
	}

	public int getMaxItems() {
		return maxItems;
	}

	public int getMaxPayments() {
		return maxPayments;
	}

	public Date getPresaleDeliveryDate() {
		return presaleDeliveryDate;
	}

	public int getPresaleToleranceDays() {
		return presaleToleranceDays;
	}

	public String getSellerCommissionAmount() {
		return sellerCommissionAmount;
	}

	public TypeEnum getType() {
		return type;
	}

	public int getMinAmount() {
		return minAmount;
	}
}
