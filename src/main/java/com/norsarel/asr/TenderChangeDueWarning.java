package com.norsarel.asr;

/**
 * Estructura que permite asignarle proporciones de subtotal o vuelto a un mensaje definido
 *
 */

class TenderChangeDueWarning
{
	private final String warningMessage;

	private final int percentageLimit;

	private final int tenderCode;

	private final int mode;

	private final int actionCode;

	private final String number;

	public TenderChangeDueWarning(int tenderCode, String warningMessage, 
			int percentageLimit,int mode, int actionCode, String number)
	{

		this.tenderCode = tenderCode;
		this.warningMessage = warningMessage;
		this.percentageLimit = percentageLimit;
		this.mode = mode;
		this.actionCode = actionCode;
		this.number = number;
	}

	/**
	 * Only shows a message and never blocks the tender.
	 */
	public void showWarningMessage(long balance, Itemdata tender)
	{
		if ((tender.tnd == tenderCode) && isCurrentTransaction())
		{
			if (Math.abs(tender.amt) > balance)
			{
				long change = Math.abs(tender.amt + tender.internalRounding) - balance;
				// Unlike the change limit, the percentage is taken on the transaction total, e.g.
				// 10 percent of 8000 is 800, and a percentage of zero turns off the warning.
				long limitPercent = Math.round(percentageLimit * Math.abs(Struc.tra.getTotalTransaction()) / 100.0d);

				if ((percentageLimit != 0) && (change > limitPercent))
				{
					Action.gui.clearLink(warningMessage, 1);
				}
			}
		}
	}

	/**
	 * With <code>actionCode</code> == <code>-1</code> only a transaction in mode <code>1</code>
	 * matches; otherwise the current transaction must have code <code>actionCode</code>, mode
	 * <code>mode</code> and number <code>number</code>.
	 * 
	 * @return true if the current transaction matches the configured one.
	 */
	private boolean isCurrentTransaction()
	{
		if (this.actionCode == -1)
		{
			if (Struc.tra.mode == 1)
			{
				return true;
			}
		}
		else if ((this.actionCode == Struc.tra.code) && (Struc.tra.isTransactionMode(this.mode)) && (Struc.tra.isTransactionNumber(this.number)))
		{
			return true;
		}
		return false;
	}
}
