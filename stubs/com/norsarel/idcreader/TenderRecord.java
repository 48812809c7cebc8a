// Replacement for the maker's library com.norsarel.idcreader (IDC data-collect record reader).
package com.norsarel.idcreader;

import java.util.ArrayList;
import java.util.List;

/**
 * A tender of a transaction: its 'T' record, the data entries that follow it and the tender
 * additional information record ('t', amount 68-77 = amount in the foreign currency).
 */
public class TenderRecord {

	private final RecordT recordT;
	private final List<RecordC1> dataEntries = new ArrayList<RecordC1>();
	private long foreignAmount;

	TenderRecord(RecordT recordT) {
		this.recordT = recordT;
	}

	void addDataEntry(RecordC1 record) {
		dataEntries.add(record);
	}

	void setForeignAmount(long foreignAmount) {
		this.foreignAmount = foreignAmount;
	}

	public int getTenderCode() {
		return recordT.getTenderCode();
	}

	public int getSubTenderCode() {
		return recordT.getSubTenderCode();
	}

	public long getTotalAmount() {
		return recordT.getAmount();
	}

	public long getForeignAmount() {
		return foreignAmount;
	}

	/**
	 * Value of a data entry of this tender, or null.
	 */
	public String getDataEntry(String code) {
		for (RecordC1 c : dataEntries) {
			if (c.getCode().equals(code)) {
				return c.getValue();
			}
		}
		return null;
	}
}
