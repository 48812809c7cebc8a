/*
 * Runs a cash deposit for a sale through a bill acceptor and, when one is wired, a bill dispenser
 * that gives change or refunds. onEvent wires the devices at INIT_POS_1 and tracks jam and full
 * status from acceptor events. At END_TRANSACTION it stacks any bills still in escrow and
 * dispenses change. The numbered actions run from the event flow: action0 checks the devices and
 * opens a deposit through open(), action3 decides for each inserted bill whether to stack it, keep
 * it in escrow or reject it, and action2 aborts with a refund. The fields openTrx, totalAmount and
 * totalAmountAccepted hold the shared deposit state, and open() resets all three.
 */
package com.norsarel.asr;

import com.norsarel.asr.BillDispenserIo.CashCount;
import com.norsarel.asr.kiosk.ActionKiosk;
import com.norsarel.jutils.Log;

import java.util.Arrays;
import java.util.List;

import org.xml.sax.Attributes;

public class ActionBillAcceptor extends ActionStub implements IEventAction, IEventListener, IEventLine, IPOSConfigure {

	/**
	 * Key code sent to the runtime when the acceptor reports FULL or JAM while no modal panel is
	 * showing.
	 */
	private static final int CHECK_KEY = 112;

	// configuration keys
	private int configValidationCodeErrorChange;
	private String configMessageRecomendChange1;
	private String configMessageRecomendChange2;
	private String configMessageErrorChange;
	private String configMessageErrorAcceptBill;
	/**
	 * Static so that the static open() can show it without an instance.
	 */
	public static String configMessageErrorAcceptBillGeneric;
	private String configMessageJamAcceptor;
	private String configMessageFullAcceptor;
	private String configMessageJamDispenser;
	private String configmessageEmptyDispenser;

	private boolean configUseAcceptorAsDispenser;

	private boolean configUseOnlyOneTender;

	private int configIdleCancelTimeout;

	private int configMiscTrxReportMenuId;
	private String configMiscTrxReportSubCode;
	private int configMiscTrxReportValidationCode;

	private BillAcceptorIo billAcceptor;
	private ActionBillDispenser billDispenser;
	private ActionKiosk kiosk = null;

	/**
	 * Set and cleared only by BILL_ACCEPTOR_STATUS_EVENT in onEvent; while either is set, open()
	 * refuses and action3 shows a fault message instead of taking bills.
	 */
	private boolean jam;
	private boolean full;
	/**
	 * True from open() until abort, close() or a FULL/JAM event; the bill actions and the
	 * END_TRANSACTION handling act only while it is set.
	 */
	private boolean openTrx = false;
	/**
	 * Sum of every bill counted in this deposit, including bills still held in escrow.
	 */
	private long totalAmount;
	/**
	 * Part of totalAmount already stacked by acceptBill; the difference from totalAmount is what
	 * sits in escrow and must be rejected on abort or accepted at END_TRANSACTION.
	 */
	private long totalAmountAccepted;
	
	

	public ActionBillAcceptor() {
		// Registers for line changes so that onChange is called.
		RunTime.addEventLineListener(this);
	}

	public static boolean open() {

		// Works on the registered instance, so the static helpers share its state.
		ActionBillAcceptor action = (ActionBillAcceptor) Action.get(ActionBillAcceptor.class);

		if (action.jam || action.full) {
			RunTime.get().panel.clearLink(configMessageErrorAcceptBillGeneric, 1);
			return false;
		} else {
			Log.group(ActionBillAcceptor.class).info("BillAcceptor Open");
			action.openTrx = true;
			action.totalAmount = 0;
			action.totalAmountAccepted = 0;
			// The totals are zeroed before beginDeposit so that bill events from the new deposit
			// start from zero.
			action.billAcceptor.beginDeposit();
			fullLog();
			return true;
		}

	}

	public static void fullLog() {

		ActionBillAcceptor action = (ActionBillAcceptor) Action.get(ActionBillAcceptor.class);
		BillDispenserIo.CashCount.log("Acceptor CashCount: ", action.billAcceptor.readCashCounts());
		if (action.billDispenser != null) {
			CashCount[] cc = action.billDispenser.getCashCountWithoutAdjustment();
			BillDispenserIo.CashCount.log("Dispenser CashCount: ", cc);
			BillDispenserIo.CashCount.log("Dispenser TotalDispensed: ", action.billDispenser.getTotalDispensed());
			BillDispenserIo.CashCount.log("Dispenser LastAdjust: ", action.billDispenser.getLastAdjust());
		}
	}

	/**
	 * 
	 * Action_0
	 * 
	 */
	public ErrorCode action0(Event event, RunTime runtime, int spec) {
		// Returns to the alternate step when any device fault is seen. With spec 1 it also shows a
		// status panel. When no dispenser is wired, only open() checks the acceptor faults.
		Log.group(getClass()).info("BillAcceptor: Jam = " + jam);
		Log.group(getClass()).info("BillAcceptor: Full = " + full);
		if (billDispenser != null) {
			Log.group(getClass()).info("BillDispenser: Jam = " + billDispenser.isJam());
			Log.group(getClass()).info("BillDispenser: Empty = " + billDispenser.isEmpty());

			if (full || jam || billDispenser.isJam() || billDispenser.isEmpty()) {
				if (spec == 1) {
					BillGuiHelper.showStatus(runtime, this, billDispenser);
				}
				event.setGotoAlter();
				return ErrorCode.ok();
			}
		}

		// The devices are ready: the cash deposit of the tender begins.
		if (!openTrx && !open()) {
			event.setGotoAlter();
			return ErrorCode.ok();
		}
		event.setGotoNext();
		return ErrorCode.ok();
	}

	/**
	 * 
	 * Action_1
	 * 
	 */
	public ErrorCode action1(Event event, RunTime runtime, int spec) {

		Log.group(getClass()).info("Action Tender Clear");
		BillGuiHelper.clearAllBills(runtime);

		// Tenders are cleared only when the transaction has a positive amount.
		if (runtime.transaction.getAmt() > 0) {
			GdTndrs._tnd_clear(false);
		}
		return ErrorCode.ok();
	}

	/**
	 * 
	 * Action_2
	 * 
	 */
	public ErrorCode action2(Event event, RunTime runtime, int spec) {

		Log.group(getClass()).info("Action Tender Abort");

		// spec picks the confirmation: 0 always asks, 1 asks with the idle timeout, 2 and 3 do the
		// same but only once a bill has been stacked. In any other case rta stays 0, so the
		// operation is cancelled without asking.
		int rta = 0;
		if (spec == 0) {
			rta = runtime.panel.clearLink("DESEA CANCELAR LA OPERACION", 3);
		} else if (spec == 1) {
			rta = runtime.panel.clearLink("DESEA CANCELAR LA OPERACION", 3, configIdleCancelTimeout);
		} else if (spec == 2 && totalAmountAccepted > 0) {
			rta = runtime.panel.clearLink("DESEA CANCELAR LA OPERACION", 3);
		} else if (spec == 3 && totalAmountAccepted > 0) {
			rta = runtime.panel.clearLink("DESEA CANCELAR LA OPERACION", 3, configIdleCancelTimeout);
		}
		// An answer of 1 keeps the operation; any other value cancels it.
		if (rta == 1) {
			Log.group(getClass()).info("No cancelamos");
			event.setGotoAlter();
		} else {

			Log.group(getClass()).info("Se cancela la transaccion: " + totalAmount + ", " + openTrx);

			if (openTrx && totalAmount > 0) {
				Log.group(getClass()).info("TotalAmount: " + totalAmount);
				Log.group(getClass()).info("TotalAmountAccepted: " + totalAmountAccepted);
				// A positive gap means a bill is still in escrow; it is handed back rather than
				// refunded by the dispenser.
				if (totalAmount - totalAmountAccepted > 0) {
					Log.group(getClass()).info("Rejecting Bill in billAcceptor");
					billAcceptor.rejectBill();
				}
				if (totalAmountAccepted > 0) {
					Log.group(getClass()).info("GiveBill: " + totalAmountAccepted);
					// Only stacked money is refunded through the dispenser; a shortfall is
					// recorded by validationErrorChange.
					int total = (int) totalAmountAccepted;
					int dispensed = billDispenser.dispenseCash(total);
					Log.group(getClass()).info("Dispensed: " + dispensed);
					if (total != dispensed) {
						validationErrorChange(total, dispensed);
					}
				}
			}

			// The deposit is ended even when nothing was inserted, so the acceptor does not stay
			// in deposit mode.
			if (openTrx) {
				billAcceptor.endDeposit();
				openTrx = false;
			}

			if (runtime.transaction.isMiscTransaccion()) {
				runtime.transaction.setInternalAbort(true);
				((GdTrans) Action.get(GdTrans.class)).action5(2);
			} else {
				Log.group(getClass()).info("No se cancela la transaccion ya que no esta abierta");
			}
			event.setGotoNext();
		}
		return ErrorCode.ok();
	}

	/**
	 * 
	 * Action_3
	 * 
	 */
	public ErrorCode action3(Event event, RunTime runtime, int spec) {

		// kiosk is looked up lazily because it is needed only for its canceling check below.
		Log.group(getClass()).info("Action Tender Input");

		if (kiosk == null) {
			kiosk = (ActionKiosk) Action.get(ActionKiosk.class);
		}

		if (!jam && !full) {
			if (openTrx && billDispenser != null) {

				// The bill is added to totalAmount before the checks and taken back on rejection.
				// Example: a sale of 100 with 60 already counted and a bill of 50 makes
				// totalAmount 110, so 10 of change is needed.
				int monto = Integer.parseInt(Action.input.getBillAmount());
				Log.group(getClass()).info("TotalAmount: " + totalAmount);
				Log.group(getClass()).info("TotalAmountAccepted: " + totalAmountAccepted);
				Log.group(getClass()).info("Amount: " + monto);
				Log.group(getClass()).info("Total Transaction: " + runtime.transaction.getAmt());
				Log.group(getClass()).info("Change Due: " + runtime.transaction.getChangeDue());

				if (totalAmount + monto > runtime.transaction.getAmt()) {
					Log.group(getClass()).info("Change: " + (totalAmount + monto - runtime.transaction.getAmt()));

				}

				boolean accepted = false;
				boolean acceptInAcceptor = false;
				boolean cancel = false;
				totalAmount += monto;

				// Caso 1. Verificamos si el dispenser es acceptor
				if (!configUseAcceptorAsDispenser) {
					// Caso 2. Verificamos si el acceptor tiene disponibilidad de dar vuelto
					if (billDispenser.canGiveBills((int) totalAmountAccepted + monto)) {
						// In this mode the bill is stacked only if the dispenser could refund
						// everything stacked so far plus this bill.
						accepted = true;
						acceptInAcceptor = true;
					}
				} else {
					accepted = true;
				}

				if (accepted) {
					accepted = false;
					if (totalAmount > runtime.transaction.getAmt()) {

						// Change owed once this bill is counted; in the example above, 110 - 100 =
						// 10.
						int resto = (int) (totalAmount - runtime.transaction.getAmt());
						// Caso 3. Quitamos el total al billdispenser
						if (billDispenser.canGiveBills(resto)) {
							accepted = true;
						} else {
							// Caso 4. Incrementamos reduciendo al billdispenser al mas cercano posible
							int delta = billDispenser.ceilClosestBill(resto);
							// Example: change 50 and delta 20 offers to raise the sale by 30,
							// after which 150 paid against 130 leaves change of 20.
							Log.group(getClass()).info("Ceil Delta: " + delta);
							if (resto >= delta) {
								// The first message fills #1 with the raise amount (resto -
								// delta); the second part is added only when some change (delta)
								// remains.
								String message = createMessage(configMessageRecomendChange1,
										FmtIo.editDec(resto - delta, 2));
								message += delta > 0
										? createMessage(configMessageRecomendChange2, FmtIo.editDec(delta, 2))
										: "";

								int rta = runtime.panel.showMessage(message, 3, true);
								// Answer 2 accepts the raise; any other answer rejects the bill
								// without the error message.
								if (rta == 2) {
									Log.group(getClass()).info("Need to increment transaction: " + (resto - delta));
									runtime.transaction.total(runtime.transaction.getAmt() + (resto - delta));
									accepted = true;
								} else {
									Log.group(getClass()).info("Increment not accepted: ");
									cancel = true;
								}
							} else {
								// ERROR -> No auto check en el bill dispenser
								Log.group(getClass()).error("ceilClosestBill, delta mayor a resto");
							}
						}

					} else if (totalAmount == runtime.transaction.getAmt()) {
						accepted = true;
					} else if (totalAmount < runtime.transaction.getAmt()) {
						// An underpaying bill is taken outright when the acceptor is not the
						// dispenser. Otherwise it is stacked only if the dispenser could still
						// refund all stacked bills.
						if (!configUseAcceptorAsDispenser) {
							accepted = true;
						} else if (billDispenser.canGiveBills((int) totalAmountAccepted + monto)) {
							accepted = true;
							acceptInAcceptor = true;
						}
					}

				}

				if (accepted) {
					Log.group(getClass()).info("Accepting Bill");

					// Without acceptInAcceptor the bill stays in escrow; it is later rejected on
					// abort or stacked at END_TRANSACTION.
					if (acceptInAcceptor) {
						Log.group(getClass()).info("Accepting Bill in billAcceptor: " + monto);
						totalAmountAccepted += monto;
						billAcceptor.acceptBill();
					}
					BillGuiHelper.showAllBills(runtime, totalAmount);

					// With a single tender, the tender is added once at BEFORE_TOTAL from
					// totalAmount instead of once per bill.
					if (!configUseOnlyOneTender) {
						runtime.transaction.addTender(Tender.CASH, monto, true, true);
					}
					Log.group(getClass()).info("Adding Tender, Change = " + (totalAmount - runtime.transaction.amt));

					if (kiosk.isCanceling()) {
						Log.group(getClass()).info("Kiosk is Canceling, dont send total key");
					} else {
						// A fully paid sale ends the deposit and sends key 13. openTrx stays true
						// so that END_TRANSACTION can still dispense change.
						if (totalAmount >= runtime.transaction.getAmt()) {
							closeAcceptor();
							runtime.sendKey(13);
						}
					}

				} else {
					// Undoes the early addition so that totalAmount counts only bills that were
					// taken.
					totalAmount -= monto;
					if (!cancel) {
						BillGuiHelper.rejectBill(runtime, createMessage(configMessageErrorAcceptBill, new String[0]));
					}
					billAcceptor.rejectBill();
				}

			} else {
				Log.group(getClass()).error("BillAcceptor Not Open");
			}

		} else if (jam) {
			runtime.panel.clearLink(createMessage(configMessageJamAcceptor, new String[0]), 1);
		} else if (full) {
			runtime.panel.clearLink(createMessage(configMessageFullAcceptor, new String[0]), 1);
		}
		// Every path ends on the alternate step, including the not-open and fault paths.
		event.setGotoAlter();
		return ErrorCode.ok();

	}

	/**
	 * Action_4
	 * 
	 */
	public ErrorCode action4(Event event, RunTime runtime, int spec) {

		Log.group(getClass()).info("Action Tender Input");
		if (openTrx) {
			// Unlike action3, this replaces totalAmount and sets the sale total to the bill
			// amount, so the single bill pays the sale exactly. When no deposit is open, no goto
			// is set.
			int monto = Integer.parseInt(Action.input.getBillAmount());
			totalAmount = monto;
			BillGuiHelper.showAllBills(runtime, totalAmount);
			runtime.transaction.total((long) monto);
			runtime.transaction.addTender(Tender.CASH, monto, true, true);
			event.setGotoAlter();
		} else {
			Log.group(getClass()).error("BillAcceptor Not Open");
		}

		return ErrorCode.ok();
	}

	
	/**
	 * Shows only the acceptor fault message; the jam case wins when both flags are set.
	 */
	@Override
	public ErrorCode action5(Event event, RunTime runtime, int spec) {
		if (jam) {
			runtime.panel.clearLink(createMessage(configMessageJamAcceptor, new String[0]), 1);
		} else if (full) {
			runtime.panel.clearLink(createMessage(configMessageFullAcceptor, new String[0]), 1);
		}

		return ErrorCode.ok();
	}

	@Override
	public ErrorCode action6(Event event, RunTime runtime, int spec) {
		return fullPickup();

	}

	@Override
	public ErrorCode action7(Event event, RunTime runtime, int spec) {
		runtime.transaction.startMiscTransaction(configMiscTrxReportMenuId, configMiscTrxReportSubCode, false, false);
		reportAcceptorDispenser();
		runtime.transaction.closeMiscTransaction(0);
		return ErrorCode.ok();

	}

	/**
	 * Passes control to the kiosk action only while no money has been counted in this deposit.
	 */
	@Override
	public ErrorCode action8(Event event, RunTime runtime, int spec) {
		if (totalAmount == 0) {
			((ActionKiosk) Action.get(ActionKiosk.class)).action2(event, runtime, spec);
		}
		return ErrorCode.ok();
	}

	public void reportAcceptorDispenser() {

		RunTime runtime = RunTime.get();
		Transaction tran = runtime.transaction;
		Log.group(getClass()).info("reportAcceptorDispenser");
		billDispenser.addDataEntryAll(tran);
		// Stores the acceptor counts under BACSCT next to the dispenser data before the report
		// validation is queued.
		addCashCountsToDataEntry(tran, billAcceptor.readCashCounts(), "BACSCT");
		ValidationMgr.getInstance().addTemporaryValidation(configMiscTrxReportValidationCode, 0);

	}

	private ErrorCode fullPickup() {
		RunTime runtime = RunTime.getTenderRuntime();
		CashCount[] cashCount = billAcceptor.readCashCounts();
		long total = CashCount.getTotalAmount(cashCount);

		if (total > 0) {
			// Stops at the first step that returns an error and passes that error on.
			ErrorCode rta = Actions.startCheckerCashCount(5, 31103);
			if (rta.isAnyError()) {
				Log.group(getClass()).error("startCheckerCashCount returned " + rta);
				return rta;
			}

			// For each denomination offered while the tender code is 1, the acceptor's count is
			// typed in when it is non-zero, then the next denomination is taken.
			while (runtime.tender.getTenderCode() == 1) {
				int quantity = CashCount.getQuantity(cashCount, runtime.tender.getDenomination());
				if (quantity != 0) {
					runtime.enterKeyboardData(Integer.toString(quantity));
					rta = Actions.countEntry(0);
					if (rta.isAnyError()) {
						Log.group(getClass()).error("countEntry returned " + rta);
						return rta;
					}
				}
				rta = Actions.nextDenom(0);
				if (rta.isAnyError()) {
					Log.group(getClass()).error("nextDenom returned " + rta);
					return rta;
				}
			}
			return Actions.endCheckerCashCount();

		} else {
			runtime.panel.clearLink("NO HAY NADA PARA RETIRAR", 1);
		}
		return ErrorCode.ok();
	}

	/**
	 * Ends the device deposit only; openTrx and the totals are kept for END_TRANSACTION.
	 */
	private void closeAcceptor() {

		Log.group(getClass()).info("Accetor End Deposit");
		billAcceptor.endDeposit();
	}

	private void close() {
		
		// totalAmountAccepted is not reset here; open() zeroes it for the next deposit.
		if (openTrx) {
			totalAmount = 0;
			openTrx = false;
		}
	}

	public void onChange(RunTime runtime, String oldLine, String newLine) {

		// On entering afterSales with a positive amount, the bill display is shown with zero.
		if (newLine.equals("afterSales") && runtime.transaction.amt > 0) {
			BillGuiHelper.showAllBills(runtime, 0);
		}

	}

	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {

		if (event == ActionEvent.BILL_ACCEPTOR_STATUS_EVENT) {
			String status = (String) value;
			Log.group(getClass()).info("Event BillAcceptor: " + status);

			// A fault closes the deposit at once; CHECK_KEY is sent only when no modal would hide
			// the result.
			if (status.equals("FULL")) {
				full = true;
				openTrx = false;
				if (runtime.panel.panel.getModal() == null) {
					runtime.sendKey(CHECK_KEY);
				}
			} else if (status.equals("JAM")) {
				jam = true;
				openTrx = false;
				if (runtime.panel.panel.getModal() == null) {
					runtime.sendKey(CHECK_KEY);
				}
			} else if (status.equals("FULLOK") || status.equals("NEARFULL")) {
				// NEARFULL counts as recovered. Key 11 is sent only while a modal is open, for
				// example the fault message.
				full = false;
				if (runtime.panel.panel.getModal() != null) {
					runtime.sendKey(11);
				}
			} else if (status.equals("JAMOK")) {
				jam = false;
				if (runtime.panel.panel.getModal() != null) {
					runtime.sendKey(11);
				}
			}
		} else if (event == ActionEvent.INIT_POS_1) {
			this.billAcceptor = DevIo.billAcceptor;
			this.billAcceptor.addEventListener(this);
			this.billDispenser = (ActionBillDispenser) Action.get(ActionBillDispenser.class);
		} else if (event == ActionEvent.BEFORE_TOTAL) {
			// Adds one cash tender for the whole deposit, matching the per-bill tenders skipped in
			// action3.
			if (configUseOnlyOneTender) {
				runtime.transaction.addTender(Tender.CASH, totalAmount, true, true);
			}
		} else if (event == ActionEvent.FINALIZED_TRANSACTION) {
			if (openTrx) {
				close();
			}
		} else if (event == ActionEvent.END_TRANSACTION) {
			if (openTrx) {

				//Se aceptan los billetes en caso que esten en el acceptor
				if (totalAmount - totalAmountAccepted > 0) {
					billAcceptor.acceptBill();
				}

				if (this.billDispenser != null) {
					// A negative change due means money is owed to the customer; for example -30
					// dispenses 30.
					if (-runtime.transaction.getChangeDue() > 0) {
						int amountToDispense = Math.abs((int) runtime.transaction.getChangeDue());
						int dispensed = this.billDispenser.dispenseCash(amountToDispense);
						if (amountToDispense != dispensed) {
							validationErrorChange(amountToDispense, dispensed);
						}
					}
				}
			}

			Transaction tran = runtime.transaction;
			if (tran.isTransactionPickupAcceptor()) {
				addCashCountsToDataEntry(tran, billAcceptor.readCashCounts(), "BACSCT");
				// Stacked bills paid out in a pickup are subtracted from the acceptor counts (sign
				// -1).
				addAndAdjustCashCountFromTenders(runtime.transaction.getTenders(), -1);
			} else if (tran.isTransactionEoD()) {
				addCashCountsToDataEntry(tran, billAcceptor.readCashCounts(), "BACSCT");
			}
		}
		// Always returns null, whatever the event.
		return null;
	}

	private void validationErrorChange(int amountToDispense, int dispensed) {

		RunTime runtime = RunTime.get();
		Log.group(getClass())
				.info("Cannot give change, amountToDispense=" + amountToDispense + " dispensed=" + dispensed);
		// Example: 50 requested and 30 dispensed records 20 under ERRCHG and shows it in the
		// message.
		int notDispensed = amountToDispense - dispensed;
		runtime.panel.showMessage(
				createMessage(configMessageErrorChange, new String[] { FmtIo.editDec(notDispensed, 2) }), 1, true);

		runtime.transaction.addDataEntryValue(new InputResult("ERRCHG", "" + notDispensed));

		// A validation is queued only when a code above zero is configured.
		if (configValidationCodeErrorChange > 0) {
			runtime.validationMgr.addTemporaryValidation(configValidationCodeErrorChange, 10);
		}

	}

	private void addCashCountsToDataEntry(Transaction tran, CashCount[] cashCounts, String ID) {

		if (cashCounts != null) {
			// Sorts the given array in place. Old entries under the same ID are removed first, so
			// repeated calls replace the data rather than add to it. Each count becomes a
			// "bill,quantity" value.
			Arrays.sort(cashCounts);
			Log.group(getClass()).info("addCashCountsToDataEntry");
			tran.removeDataEntryValue(ID);
			for (int i = 0; i < cashCounts.length; i++) {
				CashCount cc = cashCounts[i];
				tran.addDataEntryValue(new InputResult(ID, "" + cc.bill + "," + cc.quantity));
			}
		}
	}

	private void addAndAdjustCashCountFromTenders(List<Tender> tenders, int sign) {

		CashCount[] cashCounts = new CashCount[tenders.size()];
		for (int i = 0; i < tenders.size(); i++) {
			Tender tender = tenders.get(i);
			// The denomination is the tender amount divided by its quantity, for example 300 over
			// 3 gives bills of 100 with quantity -3 for sign -1. A tender with quantity zero
			// throws ArithmeticException. consolidate merges the entries before the adjustment.
			cashCounts[i] = new CashCount((int) (tender.getAmt() / tender.getQuantity()), sign * tender.getQuantity());
		}
		billAcceptor.addAndAdjustCashCount(CashCount.consolidate(cashCounts));
	}

	public static void clearTenders() {

		Action.get(ActionBillAcceptor.class).exec(0, 1);

	}

	public static boolean checkCashAcceptor() {
		return ((ActionBillAcceptor) Action.get(ActionBillAcceptor.class)).checkCashAcceptor1();
	}

	private boolean checkCashAcceptor1() {
		boolean rta = true;
		// Blocks, showing the fault message each round, until onEvent clears both flags. The
		// result is true only if neither flag was set on entry.
		while (jam || full) {
			rta = false;
			if (jam) {
				RunTime.get().panel.clearLink(createMessage(configMessageJamAcceptor, new String[0]), 1);
			} else if (full) {
				RunTime.get().panel.clearLink(createMessage(configMessageFullAcceptor, new String[0]), 1);
			} else if (billDispenser != null) {
				if (billDispenser.isJam()) {
					RunTime.get().panel.clearLink(createMessage(configMessageJamDispenser, new String[0]), 1);
				} else if (billDispenser.isEmpty()) {
					RunTime.get().panel.clearLink(createMessage(configmessageEmptyDispenser, new String[0]), 1);
				}
			}
		}

		return rta;

	}

	private String createMessage(String message, String[] args) {
		for (int i = 0; i < args.length; i++) {
			// Replaces #1, #2 and so on with the arguments in order, then turns ## into #.
			// replaceAll reads $ and \ in an argument as regex replacement syntax.
			message = message.replaceAll("#" + (i + 1), args[i]);
		}
		message = message.replaceAll("##", "#");
		return message;
	}

	private String createMessage(String message, String args) {
		return createMessage(message, new String[] { args });
	}

	public void configure(String name, Attributes attrs, String elementValue) {

		// Unknown names are ignored. parseInt throws on non-numeric values, and Boolean.valueOf
		// gives false for anything other than a case-insensitive "true".
		if (name.equals("validationCodeErrorChange")) {
			configValidationCodeErrorChange = Integer.parseInt(elementValue);
		} else if (name.equals("useAcceptorAsDispenser")) {
			configUseAcceptorAsDispenser = Boolean.valueOf(elementValue);
		} else if (name.equals("useOnlyOneTender")) {
			configUseOnlyOneTender = Boolean.valueOf(elementValue);
		} else if (name.equals("messageRecomendChange1")) {
			configMessageRecomendChange1 = elementValue;
		} else if (name.equals("messageRecomendChange2")) {
			configMessageRecomendChange2 = elementValue;
		} else if (name.equals("messageErrorChange")) {
			configMessageErrorChange = elementValue;
		} else if (name.equals("messageErrorAcceptBill")) {
			configMessageErrorAcceptBill = elementValue;
		} else if (name.equals("messageErrorAcceptBillGeneric")) {
			configMessageErrorAcceptBillGeneric = elementValue;
		} else if (name.equals("messageJamAcceptor")) {
			configMessageJamAcceptor = elementValue;
		} else if (name.equals("messageFullAcceptor")) {
			configMessageFullAcceptor = elementValue;
		} else if (name.equals("messageJamDispenser")) {
			configMessageJamDispenser = elementValue;
		} else if (name.equals("messageEmptyDispenser")) {
			configmessageEmptyDispenser = elementValue;
		} else if (name.equals("messageStatusJamDispenser")) {
			// These status texts are stored in BillGuiHelper's static fields, not on this
			// instance.
			BillGuiHelper.configMessageStatusDispenserJam = elementValue;
		} else if (name.equals("messageStatusEmptyDispenser")) {
			BillGuiHelper.configMessageStatusDispenserEmpty = elementValue;
		} else if (name.equals("messageStatusJamAcceptor")) {
			BillGuiHelper.configMessageStatusAcceptorJam = elementValue;
		} else if (name.equals("messageStatusFullAcceptor")) {
			BillGuiHelper.configMessageStatusAcceptorFull = elementValue;
		} else if (name.equals("idleCancelTimeout")) {
			configIdleCancelTimeout = Integer.parseInt(elementValue);
		} else if (name.equals("miscTrxReportMenuId")) {
			configMiscTrxReportMenuId = Integer.parseInt(elementValue);
		} else if (name.equals("miscTrxReportSubCode")) {
			configMiscTrxReportSubCode = elementValue;
		} else if (name.equals("miscTrxReportValidationCode")) {
			configMiscTrxReportValidationCode = Integer.parseInt(elementValue);
		}
	}
	
	public boolean isJam() {
		return jam;
	}

	public boolean isFull() {
		return full;
	}
	
	public long getChange() {
		// Negative while the sale is still underpaid; positive is the change owed.
		return totalAmount - RunTime.get().transaction.amt;
	}
	
	
}
