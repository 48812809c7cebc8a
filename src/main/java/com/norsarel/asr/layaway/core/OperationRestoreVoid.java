/*
 * Restores a cancelled layaway whose cancel reason is set and is not RETAILER, building and
 * tendering a cash transaction in a single call. action0 requires the same store and a same-day
 * void, adds a configured cancel-fee item, and refuses when that fee exceeds the items' total. It
 * then starts a misc transaction, imports the items and adds a modifier so the total equals the
 * paid amount net of fees. It tenders that amount in rounded cash and totalizes. onEvent records
 * the sreg and sends the restore on an uncancelled commit, and shows a restored message once the
 * transaction is finalized.
 */
package com.norsarel.asr.layaway.core;

import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ClaConfiguration;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.Event;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.IGdPos;
import com.norsarel.asr.Item;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.TransactionModifier;
import com.norsarel.asr.layaway.json.CancelReason;
import com.norsarel.asr.layaway.json.ItemType;
import com.norsarel.asr.layaway.json.Layaway;
import com.norsarel.asr.layaway.json.StatusEnum;
import com.norsarel.jutils.Log;

import org.apache.log4j.Level;

/**
 * Operation Restore Void
 *
 */
public class OperationRestoreVoid implements IOperation {
	private final Config config = new Config();
	private final OperationType operation = IOperation.OperationType.RESTORE_VOID;
	private final SafConnection connection = new SafConnection();

	private Layaway layaway;

	/**
	 * Source tag attached to the transaction modifier that brings the total down to the restored
	 * amount.
	 */
	private enum Source implements TransactionModifier.Source {
		LAYAWAY_RESTORE;
	}

	public OperationRestoreVoid() {
	}

	@Override
	public ErrorCode action0(final Event event, final RunTime runtime, final int sellItemCode) {

		layaway = DataEntry.doLayaway(connection, OperationType.RESTORE_VOID, sellItemCode,
				new StatusEnum[] { StatusEnum.CANCELED });
		if (layaway != null) {
			// Any runtime exception in the steps below is logged and shown as the service-offline
			// message, and action0 returns invalidData.
			try {
				LayawayHelper.log(operation, layaway);

				if (!LayawayHelper.controlSameStore(layaway.getCreationStore())) {
					return ErrorCode.invalidData();
				}

				// A missing reason or the RETAILER reason is reported as layaway not found and
				// ends in invalidData.
				if ((layaway.getCancelReason() == null)
						|| (CancelReason.valueOf(layaway.getCancelReason()) == CancelReason.RETAILER)) {
					runtime.panel.clearLink(DataEntry.configLayawayNotFoundMessage, 1);
				} else {
					if (!LayawayHelper.controlSameDayVoid(layaway)) {
						return ErrorCode.invalidData();
					}
					long totalAmount = 0;
					boolean cancelFeeisGreaterThanItems = false;

					// When a cancel-fee item is configured, it is looked up in the current
					// transaction, tagged as CANCEL_FEE and appended to the layaway's items before
					// they are imported.
					if (Config.CancelFeeItem != null) {
						Item cancelFeeItem = runtime.transaction.findItem(Config.CancelFeeItem);
						long amt = LayawayHelper.getTotalItemAmount(layaway);
						Log.group(LayawayHelper.class).info("Cancel Item Fee=" + cancelFeeItem.getPrice());
						Log.group(LayawayHelper.class).info("Total Item Amount=" + amt);
						// A fee above the items' total blocks the restore, e.g. items 300 with a
						// fee of 500.
						if (amt < cancelFeeItem.getPrice()) {
							cancelFeeisGreaterThanItems = true;
						}
						cancelFeeItem.addDataEntryValue("ITMTPE", ItemType.CANCEL_FEE.name());
						layaway.getItems().add(LayawayHelper.createCancelFeeItem(cancelFeeItem));
					}

					if (cancelFeeisGreaterThanItems) {
						runtime.panel.clearLink(Config.LayawayUnavailable, 1);
						return ErrorCode.invalidData();
					}

					{
						// Amount paid net of fees, e.g. total 1000, due 200, cancel fee 100, open
						// fee 50 gives 650.
						totalAmount = layaway.getTotalAmount() - layaway.getAmountDue() - layaway.getCancelFeeAmount()
								- layaway.getOpenFeeAmount();
					}
					Log.group(LayawayHelper.class).info("TotalAmount=" + totalAmount);

					// start misc transaction
					runtime.transaction.startMiscTransaction(config.getConfig(operation).menu,
							config.getConfig(operation).miscSubCode, false, false, false, Config.FiscalDocument);
					LayawayHelper.importItems(operation, layaway);
					if (layaway != null) {

						LayawayHelper.addDataEntry(layaway);
						LayawayHelper.addPrintData(layaway, null);
						LayawayHelper.addVoucher(operation);

						// The modifier lowers the transaction total to totalAmount, e.g. total
						// 1200 and totalAmount 700 give a discount of 500 applied as -500; the
						// difference is narrowed to int.
						int discount = (int) (ClaConfiguration.getTotalTransaction() - totalAmount);
						Log.group(LayawayHelper.class).info("A Devolver=" + totalAmount);
						Log.group(LayawayHelper.class).info("Discount=" + discount);
						runtime.transaction.addTransactionModifier(-discount, "LAYAWAY", true, Source.LAYAWAY_RESTORE);

						{
							Item tnd = Item.create();
							// The cash tender uses the absolute amount rounded by the cash tender
							// definition, so it can differ slightly from totalAmount.
							totalAmount = com.norsarel.asr.Tender.getTenderDefinition(com.norsarel.asr.Tender.CASH)
									.round(Math.abs(totalAmount));
							Log.group(LayawayHelper.class).info("Tender amount=" + totalAmount);
							tnd.setTenderAmount(totalAmount);
							runtime.transaction.addTender(com.norsarel.asr.Tender.CASH, false, tnd);
						}
						runtime.panel.dspDisplay(IGdPos.DSP_DISPLAY_2, runtime.getErrorString(53));
						runtime.panel.dspDisplay(IGdPos.DSP_DISPLAY_1, runtime.getTitleString(16));
						// Tenders are totalized at once; any error cancels the whole transaction.
						totalizeTenders();
					}
					return LayawayHelper.end();
				}
			} catch (RuntimeException e) {
				Log.stackTrace(Level.ERROR, this.getClass(), e);
				runtime.panel.clearLink(Config.LayawayServiceOfflineMessage, 1);
			}
		}
		return ErrorCode.invalidData();
	}

	private void totalizeTenders() {
		ErrorCode rta;
		// Works on the current transaction from RunTime.get(), not on the runtime passed to
		// action0.
		rta = RunTime.get().transaction.totalizeTenders();
		if (rta.isAnyError()) {
			RunTime.get().transaction.cancelTransaction();
		}
	}

	public void clear() {
		layaway = null;
	}

	public EventResponse onEvent(final RunTime r, final Object sender, final ActionEvent action, final Object data) {
		// The sreg is added before the next commit block sends the restore, both only when the
		// commit is not cancelled.
		if (action == ActionEvent.ALMOST_COMMITED_TRANSACTION) {
			boolean cancel = (Boolean) data;
			if (!cancel)
				config.addSreg(operation);
		}

		if (action == ActionEvent.ALMOST_COMMITED_TRANSACTION) {
			boolean cancel = (Boolean) data;
			if (!cancel) {
				connection.safRestoreVoid(layaway);
			}
		}

		// The restored message appears only after an uncancelled transaction is finalized.
		if (action == ActionEvent.FINALIZED_TRANSACTION) {
			boolean cancel = (Boolean) data;
			if (!cancel) {
				r.panel.clearLink(Config.LayawayRestoredMessage, 1);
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
		// Matches the current transaction's misc type against the restore operation's configured
		// sub-code.
		return RunTime.get().transaction.isMiscTransactionType(Config.getConfig(operation).miscSubCode);
	}

	@Override
	public boolean isMiscVoidTransaction() {
		return isMiscTransaction() && ClaConfiguration.isMiscVoidTransaction();
	}
}
