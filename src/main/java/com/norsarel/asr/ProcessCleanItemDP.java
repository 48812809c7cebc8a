/*
 * Rebuilds the clean item list from the raw transaction items. Voids are netted against earlier
 * matching entries, and accumulable sales are merged into one entry. Entries left at zero quantity
 * are dropped. Matches are searched from the end of the clean list backwards, so a void first
 * reduces the most recent match. Merging and removal pass entry IDs into additionalDPEntryIDs, so
 * surviving entries still list their source entries.
 */
package com.norsarel.asr;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProcessCleanItemDP implements  IProcessCleanItem {

    @Override
    public void processCleanItem(List<? extends Itemdata> items, List<Itemdata> cleanItems, String origin,
            boolean upToDate) {

        // When the caller reports the list as up to date, it is left exactly as it is; otherwise
        // it is rebuilt from scratch.
        if (upToDate) {
            return;
        }

        cleanItems.clear();

        for (int i = 0; i < items.size(); i++) {
            Item newItem = (Item) items.get(i);
            if (newItem.isVoid()) { // Lookup item to void

                // numberToVoid counts units still to remove, and qtyToVoid carries the pos value
                // for the entry that finally absorbs the void; both are used up while walking
                // older matches.
                int numberToVoid = newItem.qty;
                long qtyToVoid = newItem.pos;
                Item bufferedItem = getFirstEqual(newItem, cleanItems);
                while (numberToVoid > 0 && bufferedItem != null) {

                    // Entries already at zero are skipped, as are entries that forbid a manual
                    // void when this void is not generated, but the search still moves on to the
                    // next older match.
                    if (bufferedItem.qty > 0 && (bufferedItem.allowManualVoid || newItem.generatedItem)) {
                        if (bufferedItem.qty >= numberToVoid) { // Enough items
                                                                // to void
                            bufferedItem.qty -= numberToVoid;
                            bufferedItem.pos += qtyToVoid;
                            if (newItem.amt < 0) {
                                if (newItem.isWeight()) {
                                    // A weight item voids a per-unit share of its amount: amt
                                    // -900, qty 3 and numberToVoid 2 give -300 × 2, so 600 is
                                    // taken off. Other items use getPrice times the count.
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
                            // Example: voiding 3 against a match of qty 2 zeroes that entry,
                            // leaves 1 to void and carries its pos on; the zeroed entry's amount
                            // is left for the removal pass.
                            numberToVoid -= bufferedItem.qty;
                            bufferedItem.qty = 0;
                            qtyToVoid += bufferedItem.pos; // Update qty to
                                                           // void
                            bufferedItem.pos = 0;
                        }
                    }

                    bufferedItem = getNextEqual(bufferedItem, cleanItems);
                }
                // Units that no match could absorb stay as a void entry of their own, with the
                // leftover quantity.
                if (numberToVoid > 0) {

                    Itemdata temp = newItem.copy();
                    temp.qty = numberToVoid;
                    cleanItems.add(temp);
                }
            } else {
                Item bufferedItem = getFirstEqual(newItem, cleanItems);
                // An accumulable sale merges only into an accumulable match, so other matches are
                // stepped over.
                if (newItem.isAccumulable()) {
                    while (bufferedItem != null && !bufferedItem.isAccumulable()) {
                        bufferedItem = getNextEqual(bufferedItem, cleanItems);
                    }
                }

                if (bufferedItem != null && bufferedItem.isAccumulable() && newItem.isAccumulable()) {

                    bufferedItem.qty += newItem.qty;
                    bufferedItem.amt += newItem.amt;
                    bufferedItem.pos += newItem.pos; // Quantity to void

                    if (bufferedItem.additionalDPEntryIDs == null) {
                        bufferedItem.additionalDPEntryIDs = new ArrayList<Integer>();
                    }
                    bufferedItem.additionalDPEntryIDs.add(new Integer(newItem.DPEntryID));
                } else {
                    cleanItems.add(newItem.copy());
                }
            }
        }
        
        // i advances only when nothing is removed, because remove shifts the next entry into slot
        // i.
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
     * Gives the removed entry's DPEntryID to the first other entry with the same number and
     * quantity above zero; when there is none, the ID is not kept.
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
        return getEqualFrom(itemToFind, items.size() - 1, items);
    }

    /**
     * Finds the entry by identity from the end. Index 0 is not tested because nothing lies before
     * it, so null results there as well.
     */
    private Item getNextEqual(Item item, List<Itemdata> items) {
        for (int i = items.size() - 1; i > 0; i--) {
            if (items.get(i) == item) {
                return getEqualFrom(item, i - 1, items);
            }
        }
        return null;
    }

    private Item getEqualFrom(Item item, int indexFrom, List<Itemdata> items) {
        // searches backwards from indexFrom
        for (int i = indexFrom; i >= 0; i--) {
            Item bufferedItem = (Item) items.get(i);
            // A match needs itemEqual, plus either equal price-override flags or differing weight
            // flags.
            if (item.itemEqual(bufferedItem) && (item.isWeight() != bufferedItem.isWeight() || item.isPriceOverride() == bufferedItem.isPriceOverride())) {
                return bufferedItem;
            }
        }
        return null;
    }

	@Override
	public void create(Map options) { }
}
