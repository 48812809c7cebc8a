/*
 * Offers to donate part of the change due when a tender exceeds the balance, using the parent
 * TenderFreeDonation dialog. If the donation is accepted, the tender is reduced by it.
 */
package com.norsarel.asr;

class TenderChangeDueDonation extends TenderFreeDonation
{
	private long roundChange;

	private long changeDue;

	private boolean allChangeDueDonation;

	public TenderChangeDueDonation(String message, String captionText, String promptText, String receiptMessage, long maximumDonation, long roundChange)
	{
		// Defaults are validation code 0, editable, only the remainder below roundChange proposed,
		// and no item charge.
		this(message, captionText, promptText, receiptMessage, maximumDonation, roundChange, 0, true, false, null);
	}

	public TenderChangeDueDonation(String message, String captionText, String promptText, String receiptMessage, long maximumDonation, long roundChange, int validationCode,
			boolean editable, boolean allChangeDueDonation, String itemCharge)
	{
		super(message, captionText, promptText, receiptMessage, maximumDonation, false, validationCode, itemCharge);
		this.roundChange = roundChange;
		this.editable = editable;
		this.allChangeDueDonation = allChangeDueDonation;
	}

	@Override
	public boolean askForDonation(Itemdata tender, long balance)
	{
		if (balance - tender.amt < 0)
		{
			changeDue = tender.amt - balance;

			if (allChangeDueDonation == true)
			{
				defaultDonation = changeDue;
			}
			else
			{
				// Proposes the part of the change below a multiple of roundChange, e.g. change
				// 1370 with roundChange 100 proposes 70; a roundChange of 0 throws
				// ArithmeticException.
				defaultDonation = changeDue % roundChange;
			}

			if (super.askForDonation(tender, balance))
			{
				// The tender shrinks by the donation so it is not paid out as change, and pos is
				// recomputed from the new amount with hc2fc.
				tender.amt -= tender.donation;

				tender.pos = Struc.tnd[tender.tnd].hc2fc(tender.amt);

				return true;
			}
		}

		return false;
	}

	@Override
	protected long getmaximumDonation()
	{
		// Caps the donation at the smaller of the configured maximum and the change due.
		if (maximumDonation < changeDue)
		{
			return maximumDonation;
		}
		else
		{
			return changeDue;
		}
	}

}
