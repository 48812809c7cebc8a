// Replacement for the maker's library com.norsarel.idcreader (IDC data-collect record reader).
package com.norsarel.idcreader;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a transaction with equal items summed up, voids netted against their sales.
 */
public class TransactionAccumulated {

	/** items with different unit prices stay apart */
	private static boolean groupByPrice = false;
	/** weighed items of the same number are summed too (otherwise one entry per weighing) */
	private static boolean groupWeightItems = false;
	/** entries whose net quantity / weight is not positive are left out */
	private static boolean removeVoided = true;
	/** item number comparison: 0 exact, 1 trimmed, 2 trimmed and leading zeros ignored */
	private static int numberMatch = 2;

	private final List<ItemStructure> items = new ArrayList<ItemStructure>();

	public static void config(boolean groupByPrice, boolean groupWeightItems, boolean removeVoided,
			int numberMatch) {
		TransactionAccumulated.groupByPrice = groupByPrice;
		TransactionAccumulated.groupWeightItems = groupWeightItems;
		TransactionAccumulated.removeVoided = removeVoided;
		TransactionAccumulated.numberMatch = numberMatch;
	}

	public TransactionAccumulated(TransactionArray trx) {
		List<ItemStructure> all = new ArrayList<ItemStructure>();
		for (ItemRecord item : trx.getItems()) {
			ItemStructure found = null;
			boolean isVoid = item.getRecordS().getQuantity() < 0;
			if (!item.isWeight() || groupWeightItems || isVoid) {
				for (ItemStructure s : all) {
					if (s.isWeight() == item.isWeight() && equalNumber(s.getItemNumber(), item.getItemNumber())
							&& (!groupByPrice || s.getOriginalUnitPrice() == new ItemStructure(item).getOriginalUnitPrice())
							&& (!item.isWeight() || groupWeightItems || matchesWeight(s, item))) {
						found = s;
						break;
					}
				}
			}
			if (found == null) {
				found = new ItemStructure(item);
				all.add(found);
			}
			found.add(item);
		}
		for (ItemStructure s : all) {
			if (!removeVoided || s.netAmount() > 0) {
				items.add(s);
			}
		}
	}

	/**
	 * A void of a weighing cancels the weighing of the same weight.
	 */
	private static boolean matchesWeight(ItemStructure s, ItemRecord item) {
		return s.netAmount() == item.getRecordS().getWeight();
	}

	private static boolean equalNumber(String a, String b) {
		if (numberMatch == 0) {
			return a.equals(b);
		}
		a = a.trim();
		b = b.trim();
		if (numberMatch >= 2) {
			a = a.replaceFirst("^0+(?=.)", "");
			b = b.replaceFirst("^0+(?=.)", "");
		}
		return a.equals(b);
	}

	public List<ItemStructure> get() {
		return items;
	}
}
