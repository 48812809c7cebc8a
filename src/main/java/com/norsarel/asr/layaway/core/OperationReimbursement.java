/*
 * Refunds a cancelled layaway as a misc void transaction. action0 loads a layaway in CANCELED
 * status, refuses it if a reimbursement transaction already exists for it or if it was not
 * cancelled for the RETAILER reason, and totals the transaction with the negative of the paid
 * amount net of fees. The loaded layaway stays in a field for onEvent, which checks tenders, adds
 * data-entry, print and voucher data after tendering, and on an uncancelled commit records the
 * sreg and sends the reimbursement with its tenders.
 */
package com.norsarel.asr.layaway.core;

import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ClaConfiguration;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.Event;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.Item;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.layaway.json.CancelReason;
import com.norsarel.asr.layaway.json.Layaway;
import com.norsarel.asr.layaway.json.StatusEnum;
import com.norsarel.asr.layaway.json.Transaction;
import com.norsarel.asr.layaway.json.TransactionType;
import com.norsarel.jutils.Log;

import java.util.List;

/**
 * Reimbursement operation
 *
 */
public class OperationReimbursement implements IOperation {
	private final Config config = new Config();
	private final OperationType operation = IOperation.OperationType.REIMBURSEMENT;
	private final SafConnection connection = new SafConnection();
	/**
	 * Set by action0 and reset by clear; onEvent reads it for the tender checks and for
	 * safReimbursement.
	 */
	private Layaway layaway = null;

	@Override
	public ErrorCode action0(final Event event, final RunTime runtime, final int sellItemCode) {

		layaway = DataEntry.doLayaway(connection, OperationType.REIMBURSEMENT, sellItemCode,
				new StatusEnum[] { StatusEnum.CANCELED });
		if (layaway != null) {

			LayawayHelper.log(operation, layaway);

			// Any earlier REIMBURSEMENT transaction on this layaway blocks a second refund.
			List<Transaction> trx = connection.queryPayments(layaway.getLayawayId());
			for (Transaction t : trx) {
				if (t.getTrxType() == TransactionType.REIMBURSEMENT) {
					runtime.panel.clearLink(Config.ReimbursementNotAllowedMessage, 1);
					return ErrorCode.invalidData();
				}
			}

			// A missing reason or any reason other than RETAILER shows the unavailable message,
			// then falls through to invalidData.
			if ((layaway.getCancelReason() == null)
					|| (CancelReason.valueOf(layaway.getCancelReason()) != CancelReason.RETAILER)) {
				runtime.panel.clearLink(Config.LayawayUnavailable, 1);
			} else {
				// The refund is what was paid minus both fees, e.g. total 1000, due 200, open fee
				// 50, cancel fee 100 gives 650.
				long totalAmount = layaway.getTotalAmount() - layaway.getAmountDue() - layaway.getOpenFeeAmount()
						- layaway.getCancelFeeAmount();
				// Nothing is left to return when the fees use up the paid amount.
				if (totalAmount <= 0) {
					runtime.panel.clearLink(Config.NoReimbursementAvailable, 1);
					return ErrorCode.invalidData();
				}

				// start misc void
				Log.group(getClass()).info("Void Misc");
				runtime.transaction.startMiscVoidTransaction(config.getConfig(operation).menu,
						config.getConfig(operation).miscSubCode, false, false, false, Config.FiscalDocument);

				// The refund is totalled as a negative amount on the misc void transaction.
				runtime.transaction.total(-totalAmount);
				event.setGotoAlter();
				return ErrorCode.ok();
			}
		}
		return ErrorCode.invalidData();
	}

	public void clear() {
		layaway = null;
	}

	public EventResponse onEvent(final RunTime r, final Object sender, final ActionEvent action, final Object data) {
		// On an uncancelled commit the sreg is added first; the later commit block then sends the
		// reimbursement.
		if (action == ActionEvent.ALMOST_COMMITED_TRANSACTION) {
			boolean cancel = (Boolean) data;
			if (!cancel)
				config.addSreg(operation);
		}

		if (action == ActionEvent.VALIDATE_TENDER) {
			Item itm = (Item) data;
			// Configured exclusions are checked first, then the layaway's allowed tenders while
			// one is held.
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
			LayawayHelper.addDataEntry(layaway);
			LayawayHelper.addPrintData(layaway, null);
			LayawayHelper.addVoucher(operation);		
		}

		if (action == ActionEvent.ALMOST_COMMITED_TRANSACTION) {
			// Sends the layaway with the transaction's tenders only when the commit is not
			// cancelled.
			boolean cancel = (Boolean) data;
			if (!cancel) {
				List<com.norsarel.asr.Tender> ts = r.transaction.getTenders();
				connection.safReimbursement(layaway, LayawayHelper.toTenderList(ts));	
			}
		}

		return EventResponse.ok();
	}

	@Override
	public Layaway getLayaway() {
		return layaway;
	}

	@Override
	public boolean isMiscTransaction() {
		// Matches the current transaction's misc type against the reimbursement operation's
		// configured sub-code.
		return RunTime.get().transaction.isMiscTransactionType(Config.getConfig(operation).miscSubCode);
	}

	@Override
	public boolean isMiscVoidTransaction() {
		return isMiscTransaction() && ClaConfiguration.isMiscVoidTransaction();
	}
}
