// Replacement for the maker's library com.norsarel.idcreader (IDC data-collect record reader).
package com.norsarel.idcreader;

/**
 * An item of a TransactionAccumulated: equal items of a transaction summed up.
 */
public class ItemStructure {

	private final String itemNumber;
	private final boolean weight;
	private final long unitPrice;
	private long weightThousandths;
	private int quantity;

	ItemStructure(ItemRecord item) {
		this.itemNumber = item.getItemNumber();
		this.weight = item.isWeight();
		this.unitPrice = item.getRecordS().isUnitPrice() ? item.getRecordS().getAmount()
				: Math.abs(item.getRecordS().getAmount() / Math.max(1, Math.abs(item.getRecordS().getQuantity())));
	}

	void add(ItemRecord item) {
		quantity += item.getRecordS().getQuantity();
		if (weight) {
			weightThousandths += item.getRecordS().getQuantity() < 0 ? -item.getRecordS().getWeight()
					: item.getRecordS().getWeight();
		}
	}

	public String getItemNumber() {
		return itemNumber;
	}

	public boolean isWeight() {
		return weight;
	}

	/**
	 * Net count (weighed items: net number of weighings).
	 */
	public int getQuantity() {
		return quantity;
	}

	/**
	 * Unit price as sold (price per kilogram for weighed items).
	 */
	public long getOriginalUnitPrice() {
		return unitPrice;
	}

	/**
	 * Net weight in kilograms.
	 */
	public double getOriginalWeight() {
		return weightThousandths / 1000.0;
	}

	long netAmount() {
		return weight ? weightThousandths : quantity;
	}
}
