package com.norsarel.asr;

/**
 * Offer a rounding donation based on the tender amount.
 */

public class TenderRoundingAmountDonation extends TenderFreeDonation {
	/**
	 * Rounding step for the tender amount.
	 */
	private long roundChange = 0;

	/**
	 * Constructor for TenderRoundingAmountDonation class.
	 * 
	 * @param message to display on the screen.
	 * @param captionText message to display thru GUI.
	 * @param promptText message to display thru csd.
	 * @param receiptMessage to print in the receipt.
	 * @param maximumDonation maximum allowed.
	 * @param lastTender flag passed to the parent donation.
	 * @param roundChange to provide for the complete transaction amount.
	 */
	public TenderRoundingAmountDonation(final String message, final String captionText, final String promptText, final String receiptMessage,
			final long maximumDonation, final boolean lastTender, final long roundChange) {
		// Without a validation code or a charge item, this passes 0 and null to the full
		// constructor.
		this(message, captionText, promptText, receiptMessage, maximumDonation, lastTender, 0, null, roundChange);
	}

	/**
	 * Constructor for TenderRoundingAmountDonation class.
	 * 
	 * @param message to display on the screen.
	 * @param captionText message to display thru GUI.
	 * @param promptText message to display thru csd.
	 * @param receiptMessage to print in the receipt.
	 * @param maximumDonation maximum allowed.
	 * @param lastTender flag passed to the parent donation.
	 * @param validationCode to prevent election for example if no transaction is in the list of items.
	 * @param itemCharge to enter as an item of this amount (including taxes) to the transaction.
	 * @param roundChange to provide for the complete transaction amount.
	 */
	public TenderRoundingAmountDonation(final String message, final String captionText, final String promptText, final String receiptMessage,
			final long maximumDonation, final boolean lastTender, final int validationCode, final String itemCharge, final long roundChange) {
		super(message, captionText, promptText, receiptMessage, maximumDonation, lastTender, validationCode, itemCharge);
		this.roundChange = roundChange;
	}

	/**
	 * Request the donation value to the cashier.
	 * 
	 * @param tender the itemdata of the just applied transaction.
	 * @param balance the current balance.
	 * @return the result of the donation request, or false if no rounding donation applies.
	 */
	@Override
	public boolean askForDonation(final Itemdata tender, final long balance) {
		// A step of 0 or less, or a tender amount of 0 or less, offers no donation.
		if ((roundChange>0) && (tender.amt>0)){
			// The default donation lifts the tender to the next multiple of the step, for example
			// an amount of 1234 with a step of 100 gives 34 and a donation of 66.
			long rest = (tender.amt % roundChange);
			// If the amount is already an exact multiple, nothing is asked.
			if (rest>0){ 
				defaultDonation = roundChange-rest;
				return super.askForDonation(tender, balance);
			}
		}
		return false;
	}
}
