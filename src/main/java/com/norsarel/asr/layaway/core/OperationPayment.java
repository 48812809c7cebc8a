/*
 * Takes a payment on an active layaway and starts a misc transaction for the chosen amount.
 * action0 loads the layaway and decides how the amount is picked; presale layaways always take a
 * free amount up to the amount due. It then checks the amount against the amount due and the
 * layaway's min, max and installment rules, and totals the transaction. The accepted layaway stays
 * in a field so that onEvent can check tenders against it, add print, data-entry and voucher data
 * after tendering, and send the payment with its tenders when the transaction commits uncancelled.
 */
package com.norsarel.asr.layaway.core;

import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ClaConfiguration;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.Event;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.Item;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.layaway.json.Layaway;
import com.norsarel.asr.layaway.json.StatusEnum;
import com.norsarel.asr.layaway.json.TypeEnum;

import java.util.List;

/**
 * 
 * Operation payment
 *
 */
public class OperationPayment implements IOperation {
	private final Config config = new Config();
	private final SafConnection connection = new SafConnection();
	private final IOperation.OperationType operation = IOperation.OperationType.PAYMENT;

	/**
	 * Set by action0 and reset to null whenever a check rejects the amount; onEvent and
	 * isLastPayment read it, so a rejected layaway no longer restricts tenders or reaches
	 * safPayment.
	 */
	private Layaway layaway;

	public OperationPayment() {
	}

	public ErrorCode action0(final Event event, final RunTime r, final int sellItemCode) {

		// Only layaways in ACTIVE status can be selected for a payment.
		layaway = DataEntry.doLayaway(connection, operation, sellItemCode, new StatusEnum[] { StatusEnum.ACTIVE });
		if (layaway != null) {
			// Presale layaways skip selectPaymentType, so their min/max rules below are never
			// applied; only the amount-due cap holds.
			final DataEntry.PaymentType paymentType = layaway.getType() == TypeEnum.PRESALE ? DataEntry.PaymentType.ANY
					: DataEntry.selectPaymentType(layaway);

			LayawayHelper.log(operation, layaway);

			long selectedPayment = 0;
			if (paymentType == DataEntry.PaymentType.FREE) {
				selectedPayment = DataEntry.selectPaymentAmount(layaway, layaway.getSuggestedPayment());
			} else if (paymentType == DataEntry.PaymentType.ANY) {
				selectedPayment = DataEntry.selectPaymentAmount(layaway, layaway.getAmountDue());
				// ANY is rejected at once when above the amount due, e.g. 600 entered against 500
				// due shows the message and returns invalidData.
				if (selectedPayment > layaway.getAmountDue()) {
					r.panel.clearLink(Config.PaymentNotAllowedMessage + "\n" + DataEntry.toMoney(selectedPayment) + " > "
							+ Config.AmountDue, 1);
					layaway = null;
					return ErrorCode.invalidData();
				}
			} else if (paymentType == DataEntry.PaymentType.SUGGESTED) {
				selectedPayment = layaway.getSuggestedPayment();
			} else if (paymentType == DataEntry.PaymentType.DUE) {
				selectedPayment = layaway.getAmountDue();
			}

			// An amount of zero or less skips every check and falls to the message below, ending
			// in invalidData.
			if (selectedPayment > 0) {
				if (paymentType == DataEntry.PaymentType.FREE) {
					// FREE amounts are checked first against the amount due, then by the
					// combination of the bigger/smaller flags.
					if (selectedPayment > layaway.getAmountDue()) {
						r.panel.clearLink(Config.PaymentNotAllowedMessage + "\n" + DataEntry.toMoney(selectedPayment)
								+ " > " + Config.AmountDue, 1);
						layaway = null;
					} else if (layaway.isAllowBiggerPayment() && !layaway.isAllowSmallerPayment()) {
						if (selectedPayment < layaway.getMinPayment()) {
							r.panel.clearLink(Config.PaymentNotAllowedMessage + "\n" + DataEntry.toMoney(selectedPayment)
									+ " < MIN=" + DataEntry.toMoney(layaway.getMinPayment()), 1);
							layaway = null;
						} else if (selectedPayment > layaway.getMaxPayment()) {
							r.panel.clearLink(Config.PaymentNotAllowedMessage + "\n" + DataEntry.toMoney(selectedPayment)
									+ " < MAX=" + DataEntry.toMoney(layaway.getMaxPayment()), 1);
							layaway = null;
						}
					} else if (layaway.isAllowBiggerPayment() || !layaway.isAllowSmallerPayment()) {
						if (layaway.isAllowBiggerPayment() && layaway.isAllowSmallerPayment()) {
							// A maximum of zero means no upper cap when both bigger and smaller
							// payments are allowed.
							if ((layaway.getMaxPayment() > 0) && (selectedPayment > layaway.getMaxPayment())) {
								r.panel.clearLink(Config.PaymentNotAllowedMessage + "\n"
										+ DataEntry.toMoney(selectedPayment) + " < MAX="
										+ DataEntry.toMoney(layaway.getMaxPayment()), 1);
								layaway = null;
							}
						} else if (!layaway.isAllowBiggerPayment() && !layaway.isAllowSmallerPayment()) {
							// Neither flag set: the amount must equal the min, equal the max, or
							// divide evenly by the installment due count, e.g. count 4 accepts
							// 1200. A count of zero is excluded before the remainder is taken.
							boolean multiplo = layaway.getInstallmentDueCount() != 0
									&& (selectedPayment % layaway.getInstallmentDueCount()) == 0;
							if (selectedPayment != layaway.getMinPayment() && selectedPayment != layaway.getMaxPayment()
									&& !multiplo) {
								r.panel.clearLink(Config.PaymentNotAllowedMessage + "\n" + "MIN="
										+ DataEntry.toMoney(layaway.getMinPayment()) + ", MAX="
										+ DataEntry.toMoney(layaway.getMaxPayment()), 1);
								layaway = null;
							}
						}
					}
				}
				// A null layaway here means a check above rejected the amount, so control falls
				// through to invalidData.
				if (layaway != null) {
					r.transaction.startMiscTransaction(Config.getConfig(operation).menu,
							Config.getConfig(operation).miscSubCode);

					// Marks the final payment when nothing stays due, e.g. 300 due and 300 paid;
					// items are imported and LSTPAY is recorded only if configured.
					if (isLastPayment(selectedPayment) && Config.ImportItemsOnPayment) {
						LayawayHelper.importItems(operation, layaway);
						r.transaction.addDataEntryValue("LSTPAY", "true");
					}

					r.transaction.total(selectedPayment);
					event.setGotoAlter();
					return ErrorCode.ok();
				}
			} else {
				r.panel.clearLink(Config.PaymentNotAllowedMessage + " " + DataEntry.toMoney(selectedPayment), 1);
			}
		}
		return ErrorCode.invalidData();
	}

	public void clear() {
		layaway = null;
	}

	/**
	 * operation is a final non-null field, so this block always runs; on an uncancelled commit the
	 * sreg is added before the second commit block below sends the payment.
	 */
	public EventResponse onEvent(final RunTime r, final Object sender, final ActionEvent action, final Object data) {
		if (operation != null) {
			if (action == ActionEvent.ALMOST_COMMITED_TRANSACTION) {
				boolean cancel = (Boolean) data;
				if (!cancel)
					config.addSreg(operation);
			}
		}

		if (action == ActionEvent.VALIDATE_TENDER) {
			Item itm = (Item) data;
			// Configured tender exclusions are checked first; the layaway's own allowed tenders
			// apply only while a layaway is held.
			if (config.tenderExcluded(operation, itm.getTnd(), itm.subTenderCode)) {
				ErrorCode code = ErrorCode.authorizationFailed();
				return EventResponse.failed(code, Config.TenderNotAllowed);
			} else if ((layaway != null)
					&& (!LayawayHelper.isAllowedTender(itm.getTnd(), layaway.getAllowedTenders()))) {
				ErrorCode code = ErrorCode.authorizationFailed();
				return EventResponse.failed(code, Config.TenderNotAllowed);
			}
		}

		if (action == ActionEvent.AUTHORIZE_TRANSACTION_AFTER_TENDERS) {
			LayawayHelper.addPrintData(layaway, null);
			LayawayHelper.addDataEntry(layaway);
			LayawayHelper.addVoucher(operation);			
		}

		// Sends the layaway and the transaction's tenders through the connection only when the
		// commit is not cancelled.
		if (action == ActionEvent.ALMOST_COMMITED_TRANSACTION) {
			boolean cancel = (Boolean) data;
			if (!cancel) {
				List<com.norsarel.asr.Tender> ts = r.transaction.getTenders();
				connection.safPayment(layaway, LayawayHelper.toTenderList(ts));			
			}
		}

		return EventResponse.ok();
	}

	private boolean isLastPayment(final long selectedPayment) {
		// True when the payment covers the rest of the amount due or more; false with no layaway
		// held.
		return ((layaway != null) && ((layaway.getAmountDue() - selectedPayment) <= 0));
	}

	@Override
	public Layaway getLayaway() {
		return layaway;
	}

	@Override
	public boolean isMiscTransaction() {
		// Matches the current transaction's misc type against the sub-code configured for the
		// payment operation.
		return RunTime.get().transaction.isMiscTransactionType(Config.getConfig(operation).miscSubCode);
	}

	@Override
	public boolean isMiscVoidTransaction() {
		return isMiscTransaction() && ClaConfiguration.isMiscVoidTransaction();
	}
}
