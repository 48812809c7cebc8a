// Replacement for the maker's library com.norsarel.idcreader (IDC data-collect record reader).
package com.norsarel.idcreader;

import java.util.ArrayList;
import java.util.List;

/**
 * One transaction of IDC data-collect lines (header 'H' ... finalization 'F'), parsed into typed
 * records. Record i is line i of the array given, so a record's line is its index.
 */
public class TransactionArray {

	private final RecordIdc[] records;
	private final List<ItemRecord> items = new ArrayList<ItemRecord>();
	private final List<TenderRecord> tenders = new ArrayList<TenderRecord>();
	/** data entries not attached to an item or a tender, or marked as transaction entries */
	private final List<RecordC1> transactionDataEntries = new ArrayList<RecordC1>();

	public TransactionArray(String[] idcLines) {
		records = new RecordIdc[idcLines == null ? 0 : idcLines.length];
		ItemRecord item = null;
		TenderRecord tender = null;
		for (int i = 0; i < records.length; i++) {
			RecordIdc r = RecordIdc.create(i, idcLines[i]);
			records[i] = r;
			char type = r.getType();
			if (r instanceof RecordS) {
				item = new ItemRecord((RecordS) r);
				items.add(item);
				tender = null;
			} else if (r instanceof RecordT) {
				tender = new TenderRecord((RecordT) r);
				tenders.add(tender);
				item = null;
			} else if (r instanceof RecordC1) {
				RecordC1 c = (RecordC1) r;
				if (item != null && !c.isTransaction()) {
					item.addDataEntry(c);
				} else if (tender != null && !c.isTransaction()) {
					tender.addDataEntry(c);
				} else {
					transactionDataEntries.add(c);
				}
			} else if (type == 'C' && item != null) {
				item.addDiscount(r);
			} else if (type == 't' && tender != null) {
				tender.setForeignAmount(r.number(68, 78));
			} else if (type == 'H' || type == 'F') {
				item = null;
				tender = null;
			}
		}
	}

	public RecordIdc[] getRecords() {
		return records.clone();
	}

	public RecordIdc[] getRecordsByType(char type) {
		List<RecordIdc> list = new ArrayList<RecordIdc>();
		for (RecordIdc r : records) {
			if (r.getType() == type) {
				list.add(r);
			}
		}
		return list.toArray(new RecordIdc[list.size()]);
	}

	public RecordC1[] createDataEntryRecords() {
		List<RecordC1> list = new ArrayList<RecordC1>();
		for (RecordIdc r : records) {
			if (r instanceof RecordC1) {
				list.add((RecordC1) r);
			}
		}
		return list.toArray(new RecordC1[list.size()]);
	}

	public RecordH getRecordH() {
		for (RecordIdc r : records) {
			if (r instanceof RecordH) {
				return (RecordH) r;
			}
		}
		return null;
	}

	public RecordF getRecordF() {
		for (int i = records.length - 1; i >= 0; i--) {
			if (records[i] instanceof RecordF) {
				return (RecordF) records[i];
			}
		}
		return null;
	}

	public RecordA1 getRecordA1() {
		for (RecordIdc r : records) {
			if (r instanceof RecordA1) {
				return (RecordA1) r;
			}
		}
		return null;
	}

	public List<ItemRecord> getItems() {
		return items;
	}

	public ItemRecord getItem(int index) {
		return items.get(index);
	}

	public int getItemSize() {
		return items.size();
	}

	public TenderRecord getTender(int index) {
		return tenders.get(index);
	}

	public int getTenderSize() {
		return tenders.size();
	}

	/**
	 * Value of the first data entry with this code anywhere in the transaction, or null.
	 */
	public String getDataEntry(String code) {
		for (RecordIdc r : records) {
			if (r instanceof RecordC1 && ((RecordC1) r).getCode().equals(code)) {
				return ((RecordC1) r).getValue();
			}
		}
		return null;
	}

	public long getDataEntryAsLong(String code) {
		return Long.parseLong(getDataEntry(code).trim());
	}

	/**
	 * Value of a transaction level data entry (not one of an item or tender), or null.
	 */
	public String getTransactionDataEntry(String code) {
		for (RecordC1 c : transactionDataEntries) {
			if (c.getCode().equals(code)) {
				return c.getValue();
			}
		}
		return null;
	}

	/**
	 * Transaction amount of the finalization record; without one, the sum of the item lines.
	 */
	public long getTotal() {
		RecordF f = getRecordF();
		if (f != null) {
			return f.getAmount();
		}
		long total = 0;
		for (ItemRecord item : items) {
			total += item.getTotalWithPriceOverride();
		}
		return total;
	}

	public boolean isAnyNegativeSale() {
		for (ItemRecord item : items) {
			if (item.isVoid()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A sale: items were sold, the total is not negative and the action code is not one of the
	 * non-sale transactions (10 loan, 11 pickup, 33 miscellaneous, 99 end of day).
	 */
	public boolean isSaleTransaction() {
		RecordH h = getRecordH();
		int code = h != null ? h.getActionCode() : 0;
		if (code == 10 || code == 11 || code == 33 || code == 99) {
			return false;
		}
		boolean anySold = false;
		for (ItemRecord item : items) {
			if (!item.isVoid()) {
				anySold = true;
			}
		}
		return anySold && getTotal() >= 0;
	}

	/**
	 * An item order: an invoice (action code 4) to a customer whose customer record has bit 0 of
	 * code1 set.
	 */
	public boolean isItemOrderTransaction() {
		RecordH h = getRecordH();
		if (h == null || h.getActionCode() != 4) {
			return false;
		}
		for (RecordIdc r : records) {
			if (r instanceof RecordF1) {
				return (((RecordF1) r).getCustomerCode1() & 1) > 0;
			}
		}
		return false;
	}
}
