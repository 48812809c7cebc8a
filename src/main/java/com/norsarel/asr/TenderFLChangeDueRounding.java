/*
 * Works out how much to round up the change due on a tender so the change fits the denominations
 * that FastLane.getRoundTo returns for maximumNote. roundChange first clears
 * tender.tenderRounding. It then rounds in one of two ways. The first way splits the change at a
 * multiple of a qualifying note and rounds the remainder. The second way picks the round-to value
 * that gives the smallest rounded change. The result is dropped if it exceeds roundingLimit or
 * reaches the transaction total. A void transaction gets the negated rounding.
 */
package com.norsarel.asr;

import java.util.Iterator;
import java.util.List;

public class TenderFLChangeDueRounding extends TenderChangeDueRounding {

	private final int minimumNote;
	private final int maximumNote;
	private final int roundingLimit;
	
	public TenderFLChangeDueRounding(String receiptMessage, List<Long> roundTo, int itemCode, int subCode, int fastlaneMaxChange, int minimumNote, int maximumNote, int roundingLimit) {
		super(receiptMessage, roundTo, itemCode, subCode, fastlaneMaxChange);
		this.minimumNote = minimumNote;
		this.maximumNote = maximumNote;
		this.roundingLimit = roundingLimit;
	}

	@Override
	public void roundChange(Itemdata tender, long balance) {
		List<Long> fastlaneRoundTo = FastLane.getRoundTo(maximumNote);
		
		tender.tenderRounding = 0;
		if ((isTrxAllowed()) && (fastlaneRoundTo.size() > 0)) {
			// Change exists only when the absolute tendered amount is above the balance; for
			// example, balance 730 with amt 1000 gives changeDue 270.
			if (balance - Math.abs(tender.amt) < 0) {						
				long changeDue = Math.abs(tender.amt) - balance;
				int minimumNoteAvailable = getMinimumNoteAvailable(fastlaneRoundTo);
				
				long tenderRounding = 0;				
				// Example: the note found is 500, minimumNote is 200 and changeDue is 1270, so the
				// remainder is 270; since 270 >= 200, rounding is (2+1)*500 - 1270 = 230. With a
				// remainder of 150, only the remainder is rounded by the best round-to value, and
				// the 1000 in whole notes is kept.
				if (minimumNoteAvailable > 0 && changeDue >= minimumNote) {
					//Round largeDenomination, then round smallDenomination
					long chageRest = changeDue % minimumNoteAvailable;
					if (chageRest >= minimumNote) {
						tenderRounding = (((changeDue / minimumNoteAvailable) + 1) * minimumNoteAvailable) - changeDue;
					} else {
						long bestRoundTo = getBestRoundTo(fastlaneRoundTo, chageRest);
						long newChange = getRoundedChange(chageRest, bestRoundTo); 
						tenderRounding = newChange + ((changeDue / minimumNoteAvailable) * minimumNoteAvailable) - changeDue;
					}					
				} else {
					// Get best round
					long bestRoundTo = getBestRoundTo(fastlaneRoundTo, changeDue);
					if (changeDue % bestRoundTo != 0) {
						long newChange = getRoundedChange(changeDue, bestRoundTo);
						tenderRounding = newChange - changeDue;
					}
				}
								
				// Round of change validation
				long totalTrx = RunTime.get().transaction.getTotal();
				// A roundingLimit of zero or less turns the cap off; the rounding must also stay
				// below the transaction total.
				if (roundingLimit > 0 && tenderRounding > roundingLimit) {
					tenderRounding = 0;
				} else if (tenderRounding >= totalTrx) {
					tenderRounding = 0;
				}
				
				if (tenderRounding > 0) {
					setTenderRounding(tender, tenderRounding);
				}	
			}
		}		
	}
	
	/**
	 * The amount is stored negated while any void transaction is running.
	 */
	private void setTenderRounding(Itemdata tender, long tenderRounding) {
		if (RunTime.get().transaction.isAnyVoidTransaction()) {
			tenderRounding = -tenderRounding;
		}
		tender.tenderRounding = tenderRounding;
	}

	/**
	 * Returns the first entry, in list order, that is not below minimumNote, or 0 if none is. A 0
	 * sends roundChange to the whole-change branch.
	 */
	private int getMinimumNoteAvailable(List<Long> fastlaneRoundTo) {
		for (Iterator<Long> iterator = fastlaneRoundTo.iterator(); iterator.hasNext();) {
			Long note = iterator.next();
			if (note.intValue() >= minimumNote) {
				return note.intValue();
			}
		}
		return 0;
	}

	private long getBestRoundTo(List<Long> roundTo, long changeDue) {
		long bestRoundTo = roundTo.get(0);
		// Entry 0 is always the starting candidate, and the scan stops at the first entry above
		// fastlaneMaxChange. On a tie the earlier value is kept.
		for (int i = 1; i < roundTo.size() && roundTo.get(i) <= fastlaneMaxChange; i++) {
			if (getRoundedChange(changeDue, roundTo.get(i)) < getRoundedChange(changeDue, bestRoundTo)) {
				bestRoundTo = roundTo.get(i);
			}
		}
		return bestRoundTo;
	}

	/**
	 * Rounds up to the next multiple; for example, 270 with 100 gives 300, and 300 is returned
	 * unchanged.
	 */
	private long getRoundedChange(long changeDue, long roundValue) {
		if (changeDue % roundValue == 0) {
			return changeDue;
		}
		return changeDue + roundValue - (changeDue % roundValue);
	}
}
