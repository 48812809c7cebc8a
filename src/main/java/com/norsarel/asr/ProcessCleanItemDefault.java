/*
 * Rebuilds the clean item list with the same netting and merging as the discount-engine variant,
 * with three differences. Matches are searched from the start of the list, so a void first reduces
 * the oldest match. Matching uses itemEqual alone. A void is allowed only where allowManualVoid is
 * set. Each clean entry also records in cleanItemSource which raw items, by index, added to it or
 * voided it.
 */
package com.norsarel.asr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProcessCleanItemDefault implements IProcessCleanItem {

	@Override
	public void processCleanItem(List<? extends Itemdata> items, List<Itemdata> cleanItems, String origin,
			boolean upToDate) {
			// When upToDate is true, the list is returned untouched; otherwise it is cleared and
			// rebuilt.
			if ( ! upToDate ) {
				cleanItems.clear();
			}
			else {
				return; // cleanItems doesn't change
			}
			
			for (int i = 0; i < items.size(); i++) {
				Item newItem = (Item) items.get(i);
				if (newItem.isVoid()) { // Lookup item to void

					int numberToVoid = newItem.qty;
					long qtyToVoid = newItem.pos;
					Item bufferedItem = getFirstEqual(newItem, cleanItems);

					while (numberToVoid > 0 && bufferedItem != null) {

						if (bufferedItem.qty > 0 && (bufferedItem.allowManualVoid ) ) {
							// The operation is logged before the quantity check, so an entry that
							// is only partly voided still lists this void among its sources.
							bufferedItem.cleanItemSource.add(new CleanItemOperation(i, Operation.VOID));
							if (bufferedItem.qty >= numberToVoid) { // Enough items
																	// to void
								bufferedItem.qty -= numberToVoid;
								bufferedItem.pos += qtyToVoid;
								if (newItem.amt < 0) {
									if (newItem.isWeight()) {
										// A weight item voids its per-unit amount: amt 900, qty 3
										// and numberToVoid 2 add 300 × 2 = 600. Negative void
										// amounts subtract instead.
										bufferedItem.amt -= Math.abs((newItem.amt / newItem.qty) * numberToVoid);
									} else {
										bufferedItem.amt -= (long) Math.abs(newItem.getPrice() * numberToVoid);
									}
								} else {
									if (newItem.isWeight()) {
										bufferedItem.amt += Math.abs((newItem.amt / newItem.qty) * numberToVoid);
									} else {
										bufferedItem.amt += (long) Math.abs(newItem.getPrice() * numberToVoid);
									}
								}
								numberToVoid = 0;
								qtyToVoid = 0;
							} else { // Not enough items to void
								// With qty 2 against 3 to void, the entry drops to 0, one unit is
								// left to void and its pos is carried on.
								numberToVoid -= bufferedItem.qty;
								bufferedItem.qty = 0;
								qtyToVoid += bufferedItem.pos; // Update qty to
															// void
								bufferedItem.pos = 0;
							}
						}

						bufferedItem = getNextEqual(bufferedItem, cleanItems);
					}
					if (numberToVoid > 0) {

						Itemdata temp = newItem.copy();
						
						// The source list is cleared so the copy lists only this void, not
						// whatever the copied item held.
						temp.cleanItemSource.clear();
						temp.cleanItemSource.add(new CleanItemOperation(i, Operation.VOID));
						temp.qty = numberToVoid;
						
						cleanItems.add(temp);
					}
				} else {
					Item bufferedItem = getFirstEqual(newItem, cleanItems);
					if (newItem.isAccumulable()) {
						while (bufferedItem != null && !bufferedItem.isAccumulable()) {
							bufferedItem = getNextEqual(bufferedItem, cleanItems);
						}
					}

					if (bufferedItem != null && bufferedItem.isAccumulable() && newItem.isAccumulable()) {

						bufferedItem.cleanItemSource.add(new CleanItemOperation(i, Operation.ADD));
						bufferedItem.qty += newItem.qty;
						bufferedItem.amt += newItem.amt;
						bufferedItem.pos += newItem.pos; // Quantity to void

						if (bufferedItem.additionalDPEntryIDs == null) {
							bufferedItem.additionalDPEntryIDs = new ArrayList<Integer>();
						}
						bufferedItem.additionalDPEntryIDs.add(new Integer(newItem.DPEntryID));
					} else {
						Itemdata temp = newItem.copy();
						temp.cleanItemSource.clear();
						temp.cleanItemSource.add(new CleanItemOperation(i, Operation.ADD));
						cleanItems.add(temp);
					}
				}
			}			
		
		// i stays in place after a remove, because the following entry moves into slot i.
		for (int i = 0; i < cleanItems.size(); ) {
			Itemdata bufferedItem = cleanItems.get(i);
			if(bufferedItem.qty == 0){

				if ( bufferedItem.isWeight() && bufferedItem.DPEntryID != 0 ) {
					// Hand the entry ID of the removed item on to a remaining item
					copyDPEntryIDs(cleanItems, bufferedItem, i);
				}

				cleanItems.remove(i);
				
			}else {
				i++;
			}
		}		
		

	}

	/**
	 * Passes the removed weight entry's ID to the first other entry with the same number and
	 * quantity above zero; with no such entry, the ID is dropped.
	 */
	private void copyDPEntryIDs( List<Itemdata> cleanItem, Itemdata bufferedItem, int indexOfOrigin) {
		for (int i = 0; i < cleanItem.size(); i++) {
			Itemdata item = cleanItem.get(i);
			if ( indexOfOrigin != i && item.qty > 0 && item.number.equals(bufferedItem.number) ) {
				
				if (item.additionalDPEntryIDs == null) {
					item.additionalDPEntryIDs = new ArrayList<Integer>();
				}
				item.additionalDPEntryIDs.add(new Integer(bufferedItem.DPEntryID));
				return;
			}
		}
	}

	private Item getFirstEqual(Item itemToFind, List<Itemdata> items) {
		return getEqualFrom(itemToFind, 0, items);
	}

	/**
	 * Locates the entry by identity, then looks for the next match after it. An entry not in the
	 * list gives null.
	 */
	private Item getNextEqual(Item item, List<Itemdata> items) {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i) == item) {
				return getEqualFrom(item, i + 1, items);
			}
		}
		return null;
	}

	private Item getEqualFrom(Item item, int indexFrom, List<Itemdata> items) {
		for (int i = indexFrom; i < items.size(); i++) {
			Item bufferedItem = (Item) items.get(i);
			if (item.itemEqual(bufferedItem)) {
				return bufferedItem;
			}
		}
		return null;
	}

	@Override
	public void create(Map options) { }
}
