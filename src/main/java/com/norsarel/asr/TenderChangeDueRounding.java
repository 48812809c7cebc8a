/*
 * Rounds the change due on a tender up to a multiple of one of the configured steps and stores the
 * difference in tender.tenderRounding. The step chosen is the one that gives the smallest rounded
 * change. isTrxAllowed decides whether the current transaction qualifies. It does when any
 * configured transaction type is active, or, if none is configured, when the transaction is not a
 * void.
 */
package com.norsarel.asr;

import java.util.ArrayList;
import java.util.List;

public class TenderChangeDueRounding
{
	private final String receiptMessage;

	private final List<Long> roundTo;

	private final int itemCode;

	private final int subCode;

	protected final int fastlaneMaxChange;

	private final List<TransactionType> allowedTransactions;

	public TenderChangeDueRounding(String receiptMessage, List<Long> roundTo, int itemCode, int subCode, int fastlaneMaxChange)
	{
		allowedTransactions = new ArrayList<>();
		this.receiptMessage = receiptMessage;
		this.roundTo = roundTo;
		this.itemCode = itemCode;
		this.subCode = subCode;
		this.fastlaneMaxChange = fastlaneMaxChange;
	}

	public void addAllowedTransaction(int actionCode, String subCode, int mode)
	{
		TransactionType allowedTransaction = new TransactionType(actionCode, subCode, mode);
		allowedTransactions.add(allowedTransaction);
	}

	public boolean isTrxAllowed()
	{
		boolean retVal = false;

		if ((allowedTransactions != null) && (allowedTransactions.size() > 0))
		{
			for (int i = 0; i < allowedTransactions.size(); i++)
			{
				TransactionType allowedTransaction = allowedTransactions.get(i);

				if (allowedTransaction.isActive())
				{
					retVal = true;
					break;
				}
			}
		}
		else
		{
			// By default, if not in a void transaction, roundings are allowed
			if (RunTime.get().transaction.isAnyVoidTransaction() == false)
			{
				retVal = true;
			}
		}

		return retVal;
	}

	public void roundChange(Itemdata tender, long balance)
	{
		List<Long> actual = roundTo;
		// A non-zero fastlaneMaxChange replaces the configured steps with the ones FastLane
		// returns, unless that list is empty.
		if (fastlaneMaxChange != 0)
		{
			List<Long> fastlaneRoundTo = FastLane.getRoundTo(fastlaneMaxChange);
			if (fastlaneRoundTo.isEmpty() == false) actual = fastlaneRoundTo;
		}

		// Reset first so a tender that no longer gives change keeps no earlier rounding.
		tender.tenderRounding = 0;

		// If not change due, there's nothing to round
		if (isTrxAllowed() && actual.size() > 0 && balance - Math.abs(tender.amt) < 0)
		{
			// Change due
			long changeDue = Math.abs(tender.amt) - balance;

			// Getting best RoundTo available
			long bestRoundTo = getBestRoundTo(actual, changeDue);

			// There's change due to round
			if ((changeDue % bestRoundTo) != 0)
			{
				// Rounding change due
				long newChange = getRoundedChange(changeDue, bestRoundTo);

				// Calculate error, diff between round and actual change
				long tenderRounding = newChange - changeDue;
				if (RunTime.get().transaction.isAnyVoidTransaction())
				{
					// in void change the tenderRounding
					tenderRounding = -tenderRounding;
				}

				// save error
				tender.tenderRounding = tenderRounding;
			}
		}
	}

	/**
	 * Picks the step whose upward rounding yields the smallest change, keeping the earliest on
	 * ties. E.g. change 130 with steps 50 and 100 gives 150 and 200, so 50 wins and tenderRounding
	 * becomes 20.
	 */
	private long getBestRoundTo(List<Long> roundTo, long changeDue)
	{
		long bestRoundTo = roundTo.get(0);

		for (int i = 1; i < roundTo.size(); i++)
		{
			if (getRoundedChange(changeDue, roundTo.get(i)) < getRoundedChange(changeDue, bestRoundTo))
			{
				bestRoundTo = roundTo.get(i);
			}
		}

		return bestRoundTo;
	}

	/**
	 * Rounds up to the next multiple, e.g. 130 with step 50 gives 130 + 50 - 30 = 150; a step of 0
	 * throws ArithmeticException.
	 */
	private long getRoundedChange(long changeDue, long roundValue)
	{
		if (changeDue % roundValue == 0)
		{
			return changeDue;
		}
		else
		{
			return changeDue + roundValue - changeDue % roundValue;
		}
	}

	/**
	 * @return the receiptMessage
	 */
	public String getReceiptMessage()
	{
		return receiptMessage;
	}

	/**
	 * @return the itemCode
	 */
	public int getItemCode()
	{
		return itemCode;
	}

	/**
	 * @return the subCode
	 */
	public int getSubCode()
	{
		return subCode;
	}
}
