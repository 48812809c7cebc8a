/*
 * Asks the cashier for a donation while a tender is entered, if the tender, the transaction and an
 * optional campaign promo var allow it. The tender list, transaction rules and promo vars are
 * filled in through the add and set methods before askForDonation runs. askForDonation can resolve
 * a charge item. It then repeats a modal data entry until the cashier gives a valid amount or
 * cancels. On success the donation and receipt text go on the tender, the item EAN and SKU are
 * recorded as data entry values, and the confirmation promo var is set.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

class TenderFreeDonation {

	private final String message;
	private final String captionText;
	private final String promptText;
	private final String receiptMessage;
	protected final long maximumDonation;
	private final String itemCharge;
	/**
	 * When this list is empty, every transaction qualifies for a donation.
	 */
	private final List<TransactionWithDonation> transactionList = new ArrayList<TransactionWithDonation>();
	/**
	 * An entry with subCode 0 matches any subcode of its tender code.
	 */
	private final List<InnerTender> tenderList;
	protected long defaultDonation;
	private boolean lastTender;
	private int validationCode;
	
	private static class InnerTender {
		public int code = 0;
		public int subCode = 0;
	}
	
	/**
	 * When false, cancelling the prompt does not end the loop in askForDonation; the prompt is
	 * shown again.
	 */
	protected boolean editable = true;

	private PromoVar campaignPromoVar = null;
	private PromoVar confirmationPromoVar = null;

	public TenderFreeDonation(String message, String captionText, String promptText, String receiptMessage, long maximumDonation, boolean lastTender) {
		this(message, captionText, promptText, receiptMessage, maximumDonation, lastTender, 0, null);
	}
	
	public TenderFreeDonation(String message, String captionText, String promptText, String receiptMessage, long maximumDonation, boolean lastTender, int validationCode, String donationItem) {
		super();
		this.tenderList = new ArrayList<InnerTender>();
		this.message = message;
		this.captionText = captionText;
		this.promptText = promptText;
		this.receiptMessage = receiptMessage;
		this.maximumDonation = maximumDonation;
		this.lastTender = lastTender;
		this.validationCode = validationCode;
		this.itemCharge = donationItem;
	}

	public void addTenderCode(int tenderCode, int tenderSubCode) {
		InnerTender innerTender = new InnerTender();
		innerTender.code = tenderCode;
		innerTender.subCode = tenderSubCode;
		tenderList.add(innerTender);
	}

	public void addTransactionWithDonation(TransactionWithDonation transaction) {
		transactionList.add(transaction);
	}

	public void setDefaultDonation(long donation) {
		defaultDonation = donation;
	}

	/**
	 * Returns true if any rule accepts the transaction, or if no rules are set.
	 */
	protected boolean isTransactionWithDonation() {
		for (int i = 0; i < transactionList.size(); i++) {
			if (transactionList.get(i).isTransactionWithDonation()) {
				return true;
			}
		}
		if (transactionList.size() == 0) {
			return true;
		}
		return false;
	}

	public boolean askForDonation(Itemdata tender, long balance) {
		String itemSku = null;
		// All three gates must pass before any item lookup or prompt happens.
		if (isTenderInList(tender.tnd, tender.subTenderCode) && isTransactionWithDonation() && validateCampaignPromoVar()) {
			if (itemCharge != null && itemCharge.length() > 0) {
				// If the configured item is not found, donation is turned off for this call and
				// the problem is logged.
				Item item = RunTime.get().transaction.findItem(itemCharge, true);
				if (item == null) {
					Log.group(getClass()).info("Donation is disabled, config error: " + itemCharge);
					return false;
				} else {
					itemSku = item.getSKU();
				}
			} 
			
			// With lastTender set, the prompt appears only when this tender covers the balance;
			// for example, balance 500 with amt 300 leaves 200, so there is no prompt.
			if (lastTender && balance - tender.amt > 0) {
				return false;
			}

			boolean askDonation = true;
			while (askDonation) {
				askDonation = false;
				String mask = "";
				// The mask gets one '#' per decimal of the tender, after a '.', and is then padded
				// with '#' to 8 characters.
				if (Struc.tnd[tender.tnd].dec > 0) {
					mask = mask + Util.padLeft("", Struc.tnd[tender.tnd].dec, '#');
					mask = "." + mask;
				}
				mask = Util.pad(mask, 8, '#', true);
				DataEntryKeyInput askDonationDataEntry = new DataEntryKeyInput("", new Integer(1), getMessage(message, tender.amt), getMessage(captionText, tender.amt),
						getMessage(promptText, tender.amt), mask, 1);
				askDonationDataEntry.setGuiModalId(GuiModalId.DONATION);
				// The maximum comes from getmaximumDonation, which subclasses can override; the
				// same value limits the accepted amount below.
				askDonationDataEntry.setGuiArguments(Arrays.asList(new Object[] { getmaximumDonation() }));

				if (defaultDonation > 0) {
					askDonationDataEntry.setDefaultEntry(new Long(defaultDonation).toString());
				}
				askDonationDataEntry.setEditable(editable);
				if (askDonationDataEntry.execute(null, tender)) {
					long donation = new Long(askDonationDataEntry.getResult());
					// Accepts amounts from 1 up to the maximum. Anything else shows menu string 84
					// and asks again.
					if (donation > 0 && donation <= getmaximumDonation()) {
						tender.donation = donation;
						tender.donationMessage = receiptMessage;
						if (itemCharge != null) {
							RunTime.get().transaction.addDataEntryValue(new InputResult("DONEAN", itemCharge));
							RunTime.get().transaction.addDataEntryValue(new InputResult("DONSKU", itemSku));
						}
						applyConfirmationPromoVar();
						return true;
					} else {
						Action.gui.clearLink(RunTime.get().getMenuString(84), 1);
						askDonation = true;
					}
				} else if (!editable) {
					askDonation = true;
				}
			}
		}
		return false;
	}

	protected long getmaximumDonation() {
		return maximumDonation;
	}

	/**
	 * Only the configured subcode 0 is a wildcard; a tender subcode of 0 matches only an entry
	 * whose subcode is 0.
	 */
	private boolean isTenderInList(int tenderCode, int tenderSubCode) {
		for (int i = 0; i < tenderList.size(); i++) {
			InnerTender innerTender = tenderList.get(i);
			if (innerTender.code == tenderCode && (innerTender.subCode == 0 || innerTender.subCode == tenderSubCode)) {
				return true;
			}
		}
		return false;
	}
	
	public int getValidationCode() {
		return validationCode;
	}
	
	protected boolean isDonationEnabledForTender(Itemdata tender) {
		return isTenderInList(tender.tnd, tender.subTenderCode);
	}

	/**
	 * Replaces <CHANGE> with the tender amount minus the transaction change due. The text is then
	 * parsed by runtime.dp, and a parse error gives an empty string.
	 */
	protected String getMessage(String message, long tender) {
		RunTime runtime = RunTime.get();
		message = message.replaceAll("<CHANGE>", String.valueOf((tender - runtime.transaction.getChangeDue())));
		try {
			return runtime.dp.parseMessage(message);
		} catch (Exception e) {
			Log.group(getClass()).error("Error while parsing message");
			return "";
		}
	}

	protected String getMsg() {
		return message;
	}

	protected String getCaptionText() {
		return captionText;
	}

	protected String getPromptText() {
		return promptText;
	}

	protected String getReceiptMessage() {
		return receiptMessage;
	}

	protected long getMaximumDonation() {
		return maximumDonation;
	}

	protected String getItemCharge() {
		return itemCharge;
	}

	public void setCampaignPromoVar(int promoVarID, long promoVarValue) {
		campaignPromoVar = new PromoVar(promoVarID, promoVarValue);
	}

	public void setConfirmationPromoVar(int promoVarID, long promoVarValue) {
		confirmationPromoVar = new PromoVar(promoVarID, promoVarValue);
	}

	/**
	 * Validates that the campaign promo var, if defined, exists and has the
	 * right value
	 * 
	 * @return true if validated
	 */
	private boolean validateCampaignPromoVar() {

		boolean retVal = true;

		// if there is not campaign promo var defined, just return true
		if (campaignPromoVar != null) {
			DPMgr dpMgr = DPMgr.getInstance();
			// A promo var that is missing fails the check just as a mismatched value does.
			if (dpMgr.existsPromoVar(campaignPromoVar.getId())) {
				long value = dpMgr.getPromoVarValue(campaignPromoVar.getId());
				if (value != campaignPromoVar.getValue()) {
					retVal = false;
				}
			} else {
				retVal = false;
			}
		}

		return retVal;
	}

	/**
	 * Applies confirmation promo var value, if exists.
	 */
	private void applyConfirmationPromoVar() {

		if (confirmationPromoVar != null) {

			DPMgr dp = DPMgr.getInstance();

			// Reuses the current member if there is one, otherwise creates one; the member is
			// stored back either way.
			DPMember member = dp.getDPMember();
			if (member == null) {
				member = new DPMember();
			}

			member.setPromoVar(confirmationPromoVar.getId(), confirmationPromoVar.getValue(), "Donation");

			dp.setDPMember(member);
		}
	}
}
