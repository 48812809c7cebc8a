// Replacement for the maker's library com.norsarel.idcreader (IDC data-collect record reader).
package com.norsarel.idcreader;

import java.util.ArrayList;
import java.util.List;

/**
 * An item of a transaction: its sale record, the item discount ('C') records and the data entry
 * records that follow it up to the next item or tender.
 */
public class ItemRecord {

	private final RecordS recordS;
	private final List<RecordIdc> discounts = new ArrayList<RecordIdc>();
	private final List<DataEntry> dataEntries = new ArrayList<DataEntry>();

	ItemRecord(RecordS recordS) {
		this.recordS = recordS;
	}

	void addDiscount(RecordIdc record) {
		discounts.add(record);
	}

	void addDataEntry(RecordC1 record) {
		dataEntries.add(new DataEntry(record));
	}

	public RecordS getRecordS() {
		return recordS;
	}

	public List<DataEntry> getDataEntries() {
		return dataEntries;
	}

	public String getItemNumber() {
		return recordS.getItemNumber();
	}

	public boolean isWeight() {
		return recordS.isWeight();
	}

	/**
	 * A negative quantity (void or return line).
	 */
	public boolean isVoid() {
		return signedTotal(recordS.getAmount()) < 0 || recordS.getQuantity() < 0;
	}

	/**
	 * Quantity in thousandths (weight in grams for weighed items), without sign.
	 */
	public int getItemQuantity() {
		if (recordS.isWeight()) {
			return (int) recordS.getWeight();
		}
		return Math.abs(recordS.getQuantity()) * 1000;
	}

	/**
	 * Line total without sign, before item discounts / price overrides.
	 */
	public long getTotalPrice() {
		return Math.abs(signedTotal(recordS.getAmount()));
	}

	/**
	 * Signed line total after the price changes of the following item discount records: '<'
	 * lowers and '>' raises the unit price; a signed amount lowers ('-') or raises ('+') it when
	 * its code is 1.
	 */
	public long getTotalWithPriceOverride() {
		if (!recordS.isUnitPrice()) {
			return signedTotal(recordS.getAmount());
		}
		long price = recordS.getAmount();
		for (RecordIdc c : discounts) {
			char mark = c.text(68, 69).charAt(0);
			long value = c.number(69, 78);
			if (mark == '<' || (mark == '-' && c.code1() == 1)) {
				price -= value;
			} else if (mark == '>' || (mark == '+' && c.code1() == 1)) {
				price += value;
			}
		}
		return signedTotal(price);
	}

	private long signedTotal(long amount) {
		if (!recordS.isUnitPrice()) {
			return amount;
		}
		int sign = recordS.getQuantity() < 0 ? -1 : 1;
		if (recordS.isWeight()) {
			return sign * Math.round(recordS.getWeight() * (double) amount / 1000.0);
		}
		return recordS.getQuantity() * amount;
	}
}
