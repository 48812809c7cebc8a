/*
 * Drives the cashier's layaway screens: option menus, amount and number key inputs, read-only
 * tables, and the lookup of a layaway by customer document or by id through a SafConnection. Each
 * menu builds parallel option and key arrays where the key is the option's index as text, runs a
 * DataEntryMenuInput and maps the first pipe-separated field of the result back into the source
 * list. The table views fill data view 8 with one text row per record, wait on an XWaitKey until
 * clear, enter or escape, then select view 1 and clear view 8 again. doLayaway chains the
 * operation's before data entry, the query and selection, and the after data entry. All texts,
 * widths and the date format live in static fields that configure overwrites from XML, so every
 * caller shares them.
 */
package com.norsarel.asr.layaway.core;

import com.norsarel.asr.Action;
import com.norsarel.asr.ActionLoyalty;
import com.norsarel.asr.DataEntryKeyInput;
import com.norsarel.asr.DataEntryMenuInput;
import com.norsarel.asr.DataEntryUtils;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.FmtIo;
import com.norsarel.asr.IDataEntryReceptor;
import com.norsarel.asr.IGdPos;
import com.norsarel.asr.IKeyHandler;
import com.norsarel.asr.IPOSConfigure;
import com.norsarel.asr.InputResult;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.layaway.json.CancelReason;
import com.norsarel.asr.layaway.json.Item;
import com.norsarel.asr.layaway.json.Layaway;
import com.norsarel.asr.layaway.json.LayawayType;
import com.norsarel.asr.layaway.json.Plan;
import com.norsarel.asr.layaway.json.StatusEnum;
import com.norsarel.asr.layaway.json.Transaction;
import com.norsarel.asr.layaway.json.TransactionType;
import com.norsarel.asr.layaway.json.TypeEnum;
import com.norsarel.asr.xui.XWaitKey;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

/**
 * This class groups all entry data interaction with the cashier.
 * 
 *
 */
public class DataEntry implements IPOSConfigure {

	/**
	 * ANY is never offered by selectPaymentType, whose menu lists only FREE, SUGGESTED and DUE.
	 */
	public enum PaymentType {
		FREE, SUGGESTED, DUE, ANY
	};

	static String configOptionMessage = "OPTION";
	static String configSelectTypeMessage = "SELECT LAYAWAY TYPE";
	static String configSelectLayawayMessage = "SELECT LAYAWAY";
	static String configAmountMessage = "AMOUNT";
	static String configInputAdvanceAmountMessage = "INPUT ADVANCE AMOUNT";
	static String configDueDateMessage = "DUE DATE";
	static String configPaymentPlanMessage = "PAYMENT PLAN";
	static String configNroPaymentsMessage = "NUMBER OF PAYMENTS";
	static String configNroMessage = "NRO";
	static String configLayawayNotFoundMessage = "LAYAWAY NOT FOUND";
	static String configInputPaymentMessage = "INPUT PAYMENT AMOUNT";
	static String configByCustomerMessage = "BY CUSTOMER";
	static String configByLayawayIDMessage = "BY LAYAWAY ID";
	/**
	 * Column header for showItems; its length plus one also sets the width of the dash line under
	 * it.
	 */
	static String configItemsTitle = "       CODEBAR          DESCRIPTION QTY     PRICE  DISCOUNT";
	static String configItemsMessages = "ITEMS";
	static String configPaymentTypeMenuFreeAmount = "FREE AMOUNT";
	static String configPaymentTypeMenuDueAmount = "DUE AMOUNT";
	static String configPaymentTypeMenuSuggestedAmount = "SUGGESTED AMOUNT";

	static String configSelectPaymentTypeMessage = "SELECT PAYMENT TYPE";

	static String configCancelFeeMessage = "CANCEL FEE";
	static String configPaymentHistorialMessage = "PAYMENTS MADE";
	static String configStatusMessage = "STATUS";

	static String configLayawaysNotAvailableMessage = "NO LAYAWAY IS AVAILABLE";
	static String configLayawayNotSelectedMessage = "LAYAWAY NOT SELECTED";
	static String configLayawaysNotFoundSoldMessage = "LAYAWAY NOT FOUND OR SOLD";

	static String configSold = "Sold";
	static String configTotalLayaway = "TOTAL LAYAWAY: ";
	static String configPayed = "PAYED: ";
	static String configLayawayDue = "LAYAWAY DUE: ";

	static String configCustomerNotValidMessages = "CUSTOMER NOT VALID";

	static String configLocationVouchersMessage = "LOCATION VOUCHERS?";

	/**
	 * Filled only by configure's StatusMessageMap entries; a status with no entry translates to
	 * null.
	 */
	static Map<StatusEnum, String> configStatusMessageMap = new HashMap<StatusEnum, String>();
	/**
	 * Passed as the digit count of the location vouchers numeric input.
	 */
	static int configLocationDigits = 1;
	/**
	 * Amount input width, and with the money symbol's length the fixed width of every toMoney
	 * result.
	 */
	static int configAmountDigits = 8;
	static int configAmountDecimals = 2;
	/**
	 * No configure context sets this symbol, so it stays as initialised.
	 */
	static String configMoneySymbol = "$";
	/**
	 * Used both as the SimpleDateFormat pattern and, through its length, as the date column width;
	 * a pattern of fixed-width fields such as this ten-character one yields ten-character dates,
	 * so the columns line up.
	 */
	static String configDateFormat = "yyyy/MM/dd";
	static int configPaymentsDigits = 2;

	/**
	 * Index into dataEntryMgr for the customer document entry, which must yield TYPE and NRO
	 * fields.
	 */
	static int configCustomerDataEntry = 0;
	/**
	 * Index into dataEntryMgr for the layaway id entry, which must yield an NRO field.
	 */
	static int configLayawayDataEntry = 0;
	
	/**
	 * Zero makes doQueryAndSelectLoyalty fall back to loyalty.enterLoyalty(runtime) instead of a
	 * configured data entry.
	 */
	static int configLoyaltyDataEntry = 0;
	/**
	 * When true, a customer query that leaves exactly one layaway returns it without showing the
	 * menu.
	 */
	static boolean configAutoSelectSingleLayaway = false;

	/**
	 * Formats date.
	 */
	private static String toDate(Date date) {
		// A new formatter per call picks up the current configDateFormat and avoids sharing a
		// SimpleDateFormat, which is not thread-safe.
		return new SimpleDateFormat(configDateFormat).format(date);
	}

	/**
	 * Returns an amount editing the decimals if existing.
	 */
	public static String toAmount(long amount) {
	  // Trimmed so callers can prefix the money symbol directly with no leading padding.
	  return FmtIo.editDec(amount, configAmountDecimals).trim();
	}

	/**
	 * Return money.
	 */
	public static String toMoney(long amount) {
		// Width is configAmountDigits plus the symbol length, 8 + 1 = 9 with the defaults, giving
		// a fixed-width money column; showLayaway and showPlan measure it with
		// toMoney(0).length().
		return com.norsarel.jutils.Util.padLeft(configMoneySymbol + toAmount(amount), configAmountDigits + configMoneySymbol.length(), ' ');
	}

	public static ActionLoyalty getActionLoyalty() {
		// Looks the loyalty action up by class in Action's registry; doQueryAndSelectLoyalty
		// treats a null result as no loyalty support.
		return (ActionLoyalty) Action.get(ActionLoyalty.class);
  }

	/**
	 * Requests the payment type performing the payment.
	 */
	public static PaymentType selectPaymentType(Layaway selected) {
		int index = 0;
		// The list order defines the menu index: 0 is FREE, 1 is SUGGESTED, 2 is DUE.
		List<PaymentType> paymentTypes = new ArrayList<PaymentType>();
		paymentTypes.add(PaymentType.FREE);
		paymentTypes.add(PaymentType.SUGGESTED);
		paymentTypes.add(PaymentType.DUE);

		String[] options = new String[paymentTypes.size()];
		String[] keys = new String[paymentTypes.size()];
		for (PaymentType t : paymentTypes) {
			String description = "";
			if (t == PaymentType.FREE) {
				description = configPaymentTypeMenuFreeAmount;
			} else if (t == PaymentType.DUE) {
				// The DUE and SUGGESTED labels show the layaway's current figures, so the cashier
				// sees the amount before choosing.
				description = configPaymentTypeMenuDueAmount + " " + configMoneySymbol + toAmount(selected.getAmountDue());
			} else if (t == PaymentType.SUGGESTED) {
				description = configPaymentTypeMenuSuggestedAmount + " " + configMoneySymbol + toAmount(selected.getSuggestedPayment());
			}
			options[index] = description;
			// The key is the index as text, which lets the menu result be parsed straight back
			// into a list position.
			keys[index] = "" + index;
			index++;
		}
		DataEntryMenuInput menu = DataEntryUtils.createMenuInput(configSelectPaymentTypeMessage, configSelectPaymentTypeMessage, configOptionMessage, options, keys);
		if (menu.execute()) {
			// The first pipe-separated field of the result is the chosen key; a result starting
			// with "2" selects DUE. A menu whose execute returns false yields null.
			return paymentTypes.get(Util.parseInt(menu.getResult().split("\\|")[0]));
		}
		return null;
	}

	/**
	 * Obtains the query criteria of the layaway.
	 */
	private static Boolean selectByCustomerOrId() {
		// Index 0 means by customer and index 1 by layaway id, matching the askSpec codes
		// doQueryAndSelectLayaway recurses with.
		Boolean[] values = { true, false };
		String[] options = new String[values.length];
		String[] keys = new String[values.length];
		int index = 0;
		for (Boolean t : values) {
			String description = "";
			if (t) {
				description = configByCustomerMessage;
			} else {
				description = configByLayawayIDMessage;
			}
			options[index] = description;
			keys[index] = "" + index;
			index++;
		}
		DataEntryMenuInput menu = DataEntryUtils.createMenuInput(configSelectLayawayMessage, configSelectLayawayMessage, configOptionMessage, options, keys);
		if (menu.execute()) {
			return values[Util.parseInt(menu.getResult().split("\\|")[0])];
		}
		return null;
	}

	/**
	 * Requests the layaway to be used from a list of selectable layaways.
	 */
	public static Layaway selectLayaway(List<Layaway> layaways) {
		String[] options = new String[layaways.size()];
		String[] keys = new String[layaways.size()];
		int index = 0;
		for (Layaway t : layaways) {
			// Each row shows the layaway id padded to 20 characters, its creation date and its
			// total amount.
			String description = " " + Util.pad("" + t.getLayawayId(), 20, ' ', false) + toDate(t.getCreationDate()) + " " + configMoneySymbol + " " + toAmount(t.getTotalAmount());
			options[index] = description;
			keys[index] = "" + index;
			index++;
		}
		DataEntryMenuInput menu = DataEntryUtils.createMenuInput(configSelectLayawayMessage, configSelectLayawayMessage, configOptionMessage, options, keys);
		if (menu.execute()) {
			return layaways.get(Util.parseInt(menu.getResult().split("\\|")[0]));
		}
		return null;
	}

	/**
	 * Prompts the layaway type from a list of selectable layaways.
	 */
	public static LayawayType selectLayawayType(List<LayawayType> layaways) {
		String[] options = new String[layaways.size()];
		String[] keys = new String[layaways.size()];
		int index = 0;
		for (LayawayType t : layaways) {
			// The leading space keeps type descriptions aligned with the other menus' rows.
			String description = " " + t.getDescription();
			options[index] = description;
			keys[index] = "" + index;
			index++;
		}
		DataEntryMenuInput menu = DataEntryUtils.createMenuInput(configSelectTypeMessage, configSelectTypeMessage, configOptionMessage, options, keys);
		if (menu.execute()) {
			return layaways.get(Util.parseInt(menu.getResult().split("\\|")[0]));
		}
		return null;
	}

	/**
	 * Requests the amount of the payment of the installment.
	 */
	public static long selectPaymentAmount(Layaway layaway, long _default) {
		DataEntryKeyInput de = DataEntryUtils.createAmountInput(configInputPaymentMessage, configInputPaymentMessage, configAmountMessage, configAmountDigits, configAmountDecimals);
		// The default is the raw long as text; the result is parsed back with Util.parseLong.
		de.setDefaultEntry(Long.toString(_default));
		if (de.execute()) {
			return Util.parseLong(de.getResult());
		}
		// Zero is returned when the input is not completed, so callers cannot tell that from an
		// entered zero.
		return 0;
	}

	/**
	 * Prompts the advance, if so, from the type of layaway.
	 */
	public static long selectAdvance(LayawayType layawayType, long totalAmount, long defaultValue) {
		DataEntryKeyInput de = DataEntryUtils.createAmountInput(configInputAdvanceAmountMessage, configInputAdvanceAmountMessage, configAmountMessage, configAmountDigits, configAmountDecimals);
		// Prefills the prompt with the caller's default; as in selectPaymentAmount, an input not
		// completed yields 0.
		de.setDefaultEntry(Long.toString(defaultValue));
		if (de.execute()) {
			return Util.parseLong(de.getResult());
		}
		return 0;
	}

	/**
	 * Asks to number of payments of the installments.
	 */
	public static int selectPayments(LayawayType layawayType) {
		// Entry is limited to configPaymentsDigits digits; 0 is returned when the input is not
		// completed.
		DataEntryKeyInput de = DataEntryUtils.createNumericKeyInput(configNroPaymentsMessage, configNroPaymentsMessage, configNroMessage, configPaymentsDigits);
		if (de.execute()) {
			return Util.parseInt(de.getResult());
		}
		return 0;
	}

	/**
	 * Asks for the number of location vouchers.
	 */
	public static int selectLocationVouchers() {
		// Returns 0 when the cashier does not complete the entry.
		DataEntryKeyInput de = DataEntryUtils.createNumericKeyInput(configLocationVouchersMessage, configLocationVouchersMessage, configNroMessage, configLocationDigits);
		if (de.execute()) {
			return Util.parseInt(de.getResult());
		}
		return 0;
	}

	/**
	 * Mutable holder that lets the anonymous key handler, which can only capture final locals,
	 * report which key ended the wait; showPlan reads it after waitUntil returns.
	 */
	private static class KeyPressed {
		boolean abort;
		boolean enter;
		boolean clear;
	}

	/**
	 * Displays the detail of a layaway together with its payment history in an xui table model object.
	 */
	public static void showLayaway(Layaway layaway, List<Transaction> payments) {
		RunTime runtime = RunTime.get();

		// Rows are built in memory first and then pushed to the data view one by one.
		List<String> rows = new ArrayList<String>();
		rows.add("ID: " + layaway.getLayawayId());
		// Widths of the index, date and money columns; the dash line is their sum plus one, 3 + 10
		// + 9 + 1 = 23 with the defaults.
		int size1 = configPaymentsDigits + 1;
		int size2 = (configDateFormat).length();
		int size3 = toMoney(0).length();

		rows.add(configPaymentHistorialMessage);
		rows.add(com.norsarel.jutils.Util.padLeft("", size1 + size2 + size3+ 1, '-'));
		int j = 1;
		long payedAmount = 0;
		if (payments != null) {
			for (Transaction trx : payments) {
	  			// Skips transactions whose type is set and is not CREATE, PAYMENT or VOID_PAYMENT;
	  			// transactions with a null type are kept. Every kept row's amount is summed as
	  			// stored, whatever sign it carries.
	  			if (trx.getTrxType() != null
	  							&& (trx.getTrxType() != TransactionType.CREATE && trx.getTrxType() != TransactionType.PAYMENT
	  										&& trx.getTrxType() != TransactionType.VOID_PAYMENT)) continue;
	  			// The row number is padded to three characters with '0', so "1)" becomes "01)"; j
	  			// counts only the kept rows.
	  			rows.add(com.norsarel.jutils.Util.padLeft(j + ")", 3, '0') + " " + toDate(trx.getDate()) + " " + toMoney(trx.getAmount()));
	  			j++;
	  			payedAmount += trx.getAmount();
	  		}
		}
		// An unmapped status prints as "null", because string concatenation renders a null
		// translation that way.
		rows.add(configStatusMessage + ": " + toString(layaway.getStatus()));
		// The due date row appears only when a due date exists, and the amount due under it only
		// while the layaway is not canceled.
		if (layaway.getDueDate() != null) {
			rows.add(configDueDateMessage + ": " + new SimpleDateFormat(configDateFormat).format(layaway.getDueDate()));
			if (layaway.getStatus() != StatusEnum.CANCELED) {
				rows.add(configAmountMessage + ": " + toMoney(layaway.getAmountDue()));
			}
		}
		rows.add(configCancelFeeMessage + ": " + toMoney(layaway.getCancelFeeAmount()));
		if (layaway.getSoldDate() != null) {
			// The sold row takes the next number after the listed payments, continuing the same
			// numbering.
			rows.add(com.norsarel.jutils.Util.padLeft(j + ")", 3, '0') + " " + toDate(layaway.getSoldDate()) + " " + configSold);
		}
		rows.add(configTotalLayaway + toMoney(layaway.getTotalAmount()));
		// Remaining balance is total minus the summed rows: a total of 10000 with kept amounts
		// 3000 and 2000 shows 5000 due.
		if (layaway.getStatus() != StatusEnum.CANCELED) {
			rows.add(configPayed + toMoney(payedAmount));
			rows.add(configLayawayDue + toMoney(layaway.getTotalAmount() - payedAmount));
		}
		// Clearing and selecting view 8 before adding rows keeps earlier content from mixing with
		// this table.
		runtime.panel.dataViewClear(8, new IGdPos.TableDataView("table.message", new String[0], null));
		runtime.panel.dataViewSelect(8, new IGdPos.TableDataView("table.message", new String[0], null));

		for (int i = 0; i < rows.size(); i++) {
			runtime.panel.dataViewAddData(8, new IGdPos.TableDataView("table.message", new Object[] { rows.get(i) }, null), true);
		}
		// One refresh after all rows are added instead of one per row.
		runtime.panel.panel.dataViewRefresh();
		runtime.displayOperationLineTitle(configItemsMessages);
		runtime.displayOperationLinePrompt("");

		final XWaitKey waitKey = new XWaitKey(runtime.panel.panel.getFrame());
		// The cleanup below runs only after waitUntil returns, which happens once the handler
		// interrupts the wait; the roll keys keep the wait going.
		waitKey.waitUntil(new IKeyHandler() {

			/* Overriden */
			public void key(int key, int sts, String pb) {
				// 11 clear, 13 enter, 30/31 roll the view, 27 escape
				if (11 == key) {
					waitKey.interrupt();
				} else if (13 == key) {
					waitKey.interrupt();
				} else if(30 == key){
					runtime.panel.panel.dataViewRoll(false);
	  		} else if(31 == key){
	  			runtime.panel.panel.dataViewRoll(true);
				} else if (key == 27) {
					waitKey.interrupt();
				}
			}
		});
		// Restores the default view and empties view 8 and the title so the next screen starts
		// clean.
		runtime.panel.dataViewSelect(1, null);
		runtime.panel.dataViewClear(8, new IGdPos.TableDataView("table.message", new String[0], null));
		runtime.displayOperationLineTitle("");
	}

	/**
	 * Translate StatusEnum.
	 */
	public static String toString(StatusEnum status) {
		// Returns null for any status that configure never mapped.
		return configStatusMessageMap.get(status);
	}

	/**
	 * Show items.
	 */
	public static void showItems(Layaway layaway) {
		RunTime runtime = RunTime.get();
		// Two extra slots hold the header and the dash line before one row per item.
		String[] sb = new String[layaway.getItems().size()+2];
		int i = 0;
		sb[i++] = configItemsTitle;
		sb[i++] = com.norsarel.jutils.Util.padLeft("", configItemsTitle.length() + 1, '-');

		for (Item itm : layaway.getItems()) {
			// A non-zero override replaces the net price; zero means no override, so an override
			// can never force a price of exactly zero.
			long price = itm.getTotalNetPrice();
			if (itm.getTotalNetPriceOverride() != 0) {
				price = itm.getTotalNetPriceOverride();
			}

			// The item code is zero-padded to 14, the description padded to 20 and the quantity to
			// 3, so the columns sit under configItemsTitle.
			sb[i++] = com.norsarel.jutils.Util.padLeft(itm.getItemCode(), 14, '0') + " " + com.norsarel.jutils.Util.padLeft("" + itm.getItemDescription(), 20, ' ') + " "
			            + com.norsarel.jutils.Util.padLeft("" + itm.getQuantity(), 3, ' ') + " " + toMoney(price) + " " + toMoney(itm.getTotalDiscount());
		}

		runtime.panel.dataViewClear(8, new IGdPos.TableDataView("table.message", new String[0], null));
		runtime.panel.dataViewSelect(8, new IGdPos.TableDataView("table.message", new String[0], null));

		// Reuses i, which by now equals sb.length, to walk the rows from the start.
		for (i = 0; i < sb.length; i++) {
			runtime.panel.dataViewAddData(8, new IGdPos.TableDataView("table.message", new Object[] { sb[i] }, null), true);
		}
		runtime.panel.panel.dataViewRefresh();
		runtime.displayOperationLineTitle(configItemsMessages);
		runtime.displayOperationLinePrompt("");

		final XWaitKey waitKey = new XWaitKey(runtime.panel.panel.getFrame());
		waitKey.waitUntil(new IKeyHandler() {

			/* Overriden */
			public void key(int key, int sts, String pb) {
				// 11 clear, 13 enter, 30/31 roll the view, 27 escape
				if (11 == key) {
					waitKey.interrupt();
				} else if (13 == key) {
					waitKey.interrupt();
				} else if(30 == key){
					runtime.panel.panel.dataViewRoll(false);
	  		} else if(31 == key){
	  			runtime.panel.panel.dataViewRoll(true);
				} else if (key == 27) {
					waitKey.interrupt();
				}
			}
		});
		runtime.panel.dataViewSelect(1, null);
		runtime.panel.dataViewClear(8, new IGdPos.TableDataView("table.message", new String[0], null));
		runtime.displayOperationLineTitle("");
	}

	/**
	 * Prompts if the planned pacts are consulted or not by means of a prompt xui.
	 */
	public static boolean showPlan(LayawayType layawayType, List<Plan> plan) {
		RunTime runtime = RunTime.get();

		// PRESALE types show no table: only the last plan entry's due date is flashed and true is
		// returned without a key press. This branch needs a non-empty plan, since plan.get(-1)
		// throws on an empty list.
		if (layawayType.getType() == TypeEnum.PRESALE) {
			runtime.panel.clearLink(configDueDateMessage.trim() + " " + toDate(plan.get(plan.size() - 1).getDueDate()), 1);
			return true;
		}

		final KeyPressed keyPressed = new KeyPressed();
		int size1 = configPaymentsDigits + 1;
		int size2 = configDateFormat.length();
		int size3 = toMoney(0).length();

		String[] sb = new String[plan.size()+2];
		int i = 0;
		// Header labels are padded to the index-plus-date width and the money width so each sits
		// over its column.
		sb[i++] = " " + com.norsarel.jutils.Util.padLeft(configDueDateMessage, size1 + size2, ' ') + " " + com.norsarel.jutils.Util.padLeft(configAmountMessage, size3, ' ');
		// The dash line is one character longer than the header just built.
		sb[i++] = com.norsarel.jutils.Util.padLeft("", sb[0].length() + 1, '-');
		int j = 1;

		for (Plan p : plan) {
			// Each plan row reads like "01) <date> <amount>", numbered from 1 in plan order.
			sb[i++] = com.norsarel.jutils.Util.padLeft(j + ")", 3, '0') + " " + toDate(p.getDueDate()) + " " + toMoney(p.getAmount());
			j++;
		}
		runtime.panel.dataViewClear(8, new IGdPos.TableDataView("table.message", new String[0], null));
		runtime.panel.dataViewSelect(8, new IGdPos.TableDataView("table.message", new String[0], null));

		for (i = 0; i < sb.length; i++) {
			runtime.panel.dataViewAddData(8, new IGdPos.TableDataView("table.message", new Object[] { sb[i] }, null), true);
		}
		runtime.panel.panel.dataViewRefresh();
		runtime.displayOperationLineTitle(configPaymentPlanMessage);
		runtime.displayOperationLinePrompt("");

		final XWaitKey waitKey = new XWaitKey(runtime.panel.panel.getFrame());
		waitKey.waitUntil(new IKeyHandler() {

			/* Overriden */
			public void key(int key, int sts, String pb) {
				// 11 clear, 13 enter, 30/31 roll the view, 27 escape
				if (11 == key) {
					keyPressed.clear = true;
					waitKey.interrupt();
				} else if (13 == key) {
					keyPressed.enter = true;
					waitKey.interrupt();
				} else if(30 == key){
					runtime.panel.panel.dataViewRoll(false);
	  		} else if(31 == key){
	  			runtime.panel.panel.dataViewRoll(true);
				} else if (key == 27) {
					keyPressed.abort = true;
					waitKey.interrupt();
				}
			}
		});
		runtime.panel.dataViewSelect(1, null);
		runtime.panel.dataViewClear(8, new IGdPos.TableDataView("table.message", new String[0], null));
		runtime.displayOperationLineTitle("");

		// Only enter accepts the plan; clear and escape both lead to false.
		if (keyPressed.enter) {
			return true;
		}
		if (keyPressed.clear) {
		} else if (keyPressed.abort) {
		}
		return false;
	}

	/**
	 * It performs the global operation starting from the DataEntry and then querying and returning the desired Layaway.
	 */
	public static Layaway doLayaway(SafConnection connection, IOperation.OperationType operation, int askSpec, StatusEnum[] filter) {
		// Three steps in order: the operation's before data entry, the query and selection, then
		// the after data entry with the chosen layaway. Any step failing returns null.
		if (doOperationDataEntry(operation, false, null)) {
			Layaway l = doQueryAndSelectLayaway(connection, operation, askSpec, filter);
			if (l != null) {
				if (doOperationDataEntry(operation, true, l)) {
					return l;
				}
			}
		}
		return null;
	}

	/**
	 * Obtains a layaway.
	 */
	static Layaway doQueryAndSelectLayaway(SafConnection connection, IOperation.OperationType operation, int askSpec, StatusEnum[] filter) {
		// 0 queries by customer, 1 by layaway id, anything else asks the cashier
		if (askSpec == 0) {
			// askSpec 0 and 1 query directly; any other value asks the cashier and recurses once
			// with 0 or 1.
			return doQueryAndSelectLayawayByCustomer(connection, operation, filter);
		} else if (askSpec == 1) {
			return doQueryAndSelectLayawayByID(connection, filter);
		}
		// A null answer means the menu was not completed, so no query runs.
		Boolean customer = selectByCustomerOrId();
		if (customer != null) {
			return doQueryAndSelectLayaway(connection, operation, customer ? 0 : 1, filter);
		}
		return null;
	}

	/**
	 * Captures bycustomerid the layaway to perform the operation and queries the device by means of a document and type customer.
	 */
	static Layaway doQueryAndSelectLayawayByCustomer(SafConnection connection, IOperation.OperationType operation, StatusEnum[] filter) {
		try {
	  	// Logs the comma-joined filter names, which are empty when there is no filter.
	  	Log.group(DataEntry.class).info("Select by customer: " + toString(filter));
	  	// The configured customer entry returns the document type and number; a null result
	  	// returns null without any message.
	  	com.norsarel.asr.DataEntry de = RunTime.get().dataEntryMgr.getDataEntry(configCustomerDataEntry);
	    IDataEntryReceptor result = de.execute();
	    if (result == null) {
        return null;
      }
      // The document type defaults to 0 when the TYPE field is absent.
      int docType = result.getDataEntryAsInt("TYPE", 0);
      String doc = result.getDataEntry("NRO");

      // An empty document or a null connection skips the query and falls through to the offline
      // message below.
      if (doc != null && doc.length() > 0 && connection != null) {
        List<Layaway> layaways = new ArrayList<Layaway>();
        // Without a filter, null is passed as the status list; otherwise the array is copied into
        // a list for the query.
        if (filter == null) {
          List<Layaway> ls = connection.queryCustomerLayaway(docType, doc, null);
          layaways.addAll(ls);
        } else {
          List<StatusEnum> ss = new ArrayList<StatusEnum>();
          for (StatusEnum s : filter) {
            ss.add(s);
          }
          List<Layaway> ls = connection.queryCustomerLayaway(docType, doc, ss);
          layaways.addAll(ls);
        }
        // The empty-result message differs depending on whether a status filter was applied.
        if (layaways != null && layaways.size() == 0) {
        	if (filter != null) {
        		RunTime.get().panel.clearLink(configLayawaysNotFoundSoldMessage, 1);
                return null;
        	} else {
        		RunTime.get().panel.clearLink(configLayawaysNotAvailableMessage, 1);
                return null;
        	}
        }
        
        // REIMBURSEMENT keeps only layaways not yet delivered and canceled with reason RETAILER.
        // CancelReason.valueOf throws on an unknown name, which the catch below turns into the
        // offline message.
        if (operation == IOperation.OperationType.REIMBURSEMENT) {
        	List<Layaway> filtered = new ArrayList<Layaway>();
        	for (Layaway layaway : layaways) {
        		if ( layaway.getActualDeliveryDate() == null && layaway.getCancelReason() != null 
        				&& CancelReason.valueOf(layaway.getCancelReason()) == CancelReason.RETAILER)
        			filtered.add(layaway);
        	}
        	layaways = filtered;
        }
        // RESTORE_VOID keeps only canceled layaways whose reason is anything but RETAILER.
        if (operation == IOperation.OperationType.RESTORE_VOID) {
        	List<Layaway> filtered = new ArrayList<Layaway>();
        	for (Layaway layaway : layaways) {
        		if ( layaway.getCancelReason() != null
        				&& CancelReason.valueOf(layaway.getCancelReason()) != CancelReason.RETAILER)
        			filtered.add(layaway);
        	}
        	layaways = filtered;
        }
        
        // These filters run after the empty check, so an emptied list still reaches selectLayaway.
        Layaway layaway;
        // Auto-selection needs the option on and exactly one remaining layaway; otherwise the
        // cashier picks from the menu.
        if (configAutoSelectSingleLayaway && layaways.size() == 1) {
        	layaway = layaways.get(0);
        } else {
        	layaway = selectLayaway(layaways);
        }
        if (layaway != null) {
        	return layaway;
        }
        // Reached when the menu was not completed.
        RunTime.get().panel.clearLink(configLayawayNotSelectedMessage, 1);
        return null;
			}
    } catch (Exception e) {
    	// Any exception is logged and then shares the offline message with the skipped-query path.
    	Log.stackTrace(Level.ERROR, DataEntry.class, e);
    }
  	RunTime.get().panel.clearLink(Config.LayawayServiceOfflineMessage, 1);
  	return null;
	}

	/**
	 * Queries a layaway through its id.
	 */
	static Layaway doQueryAndSelectLayawayByID(SafConnection connection, StatusEnum[] filter) {
		try {
	  	Log.group(DataEntry.class).info("Select by ID: " + toString(filter));
	  	com.norsarel.asr.DataEntry de = RunTime.get().dataEntryMgr.getDataEntry(configLayawayDataEntry);
        IDataEntryReceptor result = de.execute();
        if (result == null) {
        	return null;
        }
        // The id defaults to 0; a value that is not positive, or a null connection, skips the
        // query and shows the offline message.
        long lawaway_id = result.getDataEntryAsLong("NRO", 0);

        if (lawaway_id > 0 && connection != null) {
          Layaway layaway = connection.queryLayaway(lawaway_id);
          if (layaway != null) {
            // A null filter accepts any status; otherwise the layaway's status must appear in the
            // filter array.
            if (filter != null && !find(filter, layaway.getStatus())) {
            	RunTime.get().panel.clearLink(configLayawaysNotFoundSoldMessage, 1);
            	return null;
            } else {
            	return layaway;
            }
          }
          // The query returned null, so the id is reported as not found.
          RunTime.get().panel.clearLink(configLayawayNotFoundMessage, 1);
          return null;
        }
      } catch (RuntimeException e) {
      	// Only runtime exceptions are caught here; they are logged and end in the offline message.
      	Log.stackTrace(Level.ERROR, DataEntry.class, e);
  		}
		RunTime.get().panel.clearLink(Config.LayawayServiceOfflineMessage, 1);
		return null;
	}

	/**
   * Performs the specific data entry of an operation. It is a global method and also allows data entry specific to an operation.
   */
	public static boolean doOperationDataEntry(IOperation.OperationType operation, boolean after, Layaway layaway) {
		com.norsarel.asr.DataEntry de = null;
		if (after) {
			// after selects dataEntryAfter, otherwise dataEntry, from the operation's config; a
			// missing config or an index of 0 or less means no entry runs and true is returned.
			if (Config.getConfig(operation)!=null && Config.getConfig(operation).dataEntryAfter > 0) {
				de = RunTime.get().dataEntryMgr.getDataEntry(Config.getConfig(operation).dataEntryAfter);
	    	}
    	} else {
	    	if (Config.getConfig(operation)!=null && Config.getConfig(operation).dataEntry > 0) {
	    		de = RunTime.get().dataEntryMgr.getDataEntry(Config.getConfig(operation).dataEntry);
	    	}
    	}
    	if (de != null) {
	    	// The layaway travels on the Item as its authorization element; doLayaway passes null
	    	// in the before step.
	    	com.norsarel.asr.Item itm = com.norsarel.asr.Item.create();
	    	itm.setAuthorizationElement(layaway);
	    	boolean r = de.execute(itm);
	    	// The entry's execute returning false aborts the operation.
	    	if (!r) {
	    		return false;
	    	}
	    	if (itm.getDataEntryValues() != null) {
		    	// Only values flagged for IDC writing are copied into the current transaction,
		    	// replacing any earlier value.
		    	for (InputResult ir : itm.getDataEntryValues()) {
		    		if (ir.isWriteIDC()) {
		    			RunTime.get().transaction.replaceDataEntryValue(ir);
		    		}
		    	}
			}
    	}
	  	return true;
	}

	/**
	 * Return StatusEnums.
	 */
	private static String toString(StatusEnum[] status) {
		// Joins the status names with commas, so {A, B} gives "A,B"; a null array gives an empty
		// string.
		StringBuilder s = new StringBuilder();
		String sep = "";
		if (status != null) {
			for (StatusEnum statusEnum : status) {
				s.append(sep + statusEnum.name());
				sep = ",";
			}
		}
		return s.toString();
	}

	/**
	 * Return if status is inside status[].
	 */
	private static boolean find(StatusEnum[] status, StatusEnum sts) {
		// Linear scan; the array must be non-null, which doQueryAndSelectLayawayByID checks before
		// calling.
		for (StatusEnum s : status) {
			if (s == sts) {
				return true;
			}
		}
		return false;
	}

	/**
   * Captures a customer loyalty.
   */
	private static ErrorCode createAndEnterLoyalty(RunTime runtime) {
	  // Passes null code and type, used when no configured loyalty data entry supplied them.
	  return createAndEnterLoyalty(runtime, null, null);
	}

	/**
	 * Captures a customer loyalty with a loyalty code and type code.
	 */
	private static ErrorCode createAndEnterLoyalty(RunTime runtime, String code, Integer type) {
		// Stays a no-message error unless addLoyaltyCustomer reports success, in which case
		// ErrorCode.ok() is returned.
		ErrorCode result = ErrorCode.createNoMessage();

		boolean ok = getActionLoyalty().addLoyaltyCustomer(code, type);
		if (ok) {
			return ErrorCode.ok();
		}
		return result;
	}

	/**
	 * Captures a customer loyalty on the screen and sets as a client data cart.
	 */
	public static boolean doQueryAndSelectLoyalty() {
		RunTime runtime = RunTime.get();
		ActionLoyalty loyalty = getActionLoyalty();
		// Without a loyalty action, or with loyalty already entered in the transaction, there is
		// nothing to capture and true is returned.
		if (loyalty != null) {
			if (!loyalty.isLoyaltyAlreadyEnteredInTran()) {
				// An online DP member already present is accepted without prompting.
				if (runtime.dp.getDPMember() != null && !runtime.dp.getDPMember().isOffline()) {
					return true;
				}
				ErrorCode result = ErrorCode.createNoMessage();
				// A configured entry supplies CODE and TYPE; if it returns null, result stays a
				// no-message error and the method returns false.
				if (configLoyaltyDataEntry > 0) {
					IDataEntryReceptor rec = runtime.dataEntryMgr.getDataEntry(configLoyaltyDataEntry).execute();
					if (rec != null) {
						String code = rec.getDataEntry("CODE");
						int type = rec.getDataEntryAsInt("TYPE", 0);
						result = loyalty.enterLoyalty(runtime, code, type, null, true);
						// Creation is tried only when loyalty is online, creation is enabled and
						// entering the code failed.
						if (!loyalty.isOffline() && loyalty.getCreateLoyaltyWhenNotExist() && !result.isOk()) {
							result = createAndEnterLoyalty(runtime, code, type);
						}
					}
				} else {
					result = loyalty.enterLoyalty(runtime);
					// The default prompt path tries creation without checking isOffline.
					if (loyalty.getCreateLoyaltyWhenNotExist() && !result.isOk()) {
						result = createAndEnterLoyalty(runtime);
					}
				}
				// The customer prompt flag is cleared whatever the outcome.
				getActionLoyalty().setAskCustomer(false);
				if (result.isOk()) {
					// Even a successful entry is rejected when the DP member is missing or
					// offline, or the loyalty client name is blank.
					if (runtime.dp.getDPMember() == null || runtime.dp.getDPMember().isOffline()
					      || getActionLoyalty().getLoyaltyClientName() == null
					      || getActionLoyalty().getLoyaltyClientName().trim().isEmpty()) {
						runtime.panel.clearLink(configCustomerNotValidMessages, 1);
						return false;
					}
				} else {
				  return false;
				}
			}
		}
		return true;
	}

	/**
	 * Attribute-only configuration elements are ignored.
	 */
	public void configure(String context, Attributes attrib) {
	}

	/**
	 * Captures the parameters through an XML.
	 */
	public void configure(String context, Attributes attrib, String value) {
		// Each context name sets one field; unknown contexts are ignored, and numeric values go
		// through Util.parseInt.
		if (context.equals("OptionMessage")) {
			configOptionMessage = value;
		} else if (context.equals("SelectTypeMessage")) {
			configSelectTypeMessage = value;
		} else if (context.equals("AmountMessage")) {
			configAmountMessage = value;
		} else if (context.equals("InputAdvanceAmountMessage")) {
			configInputAdvanceAmountMessage = value;
		} else if (context.equals("DueDateMessage")) {
			configDueDateMessage = value;
		} else if (context.equals("PaymentPlanMessage")) {
			configPaymentPlanMessage = value;
		} else if (context.equals("LocationVouchersMessage")) {
			configLocationVouchersMessage = value;
		} else if (context.equals("NroPaymentsMessage")) {
			configNroPaymentsMessage = value;
		} else if (context.equals("NroMessage")) {
			configNroMessage = value;
		} else if (context.equals("SelectLayawayMessage")) {
			configSelectLayawayMessage = value;
		} else if (context.equals("AmountDigits")) {
	  	configAmountDigits = Util.parseInt(value);
	  } else if (context.equals("AmountDecimals")) {
	  	configAmountDecimals = Util.parseInt(value);
	  } else if (context.equals("DateFormat")) {
		configDateFormat = value;
	  } else if (context.equals("PaymentsDigits")) {
	  	configPaymentsDigits = Util.parseInt(value);
	  } else if (context.equals("LocationDigits")) {
		configLocationDigits = Util.parseInt(value);
	  } else if (context.equals("CustomerDataEntry")) {
	  	configCustomerDataEntry = Util.parseInt(value);
	  } else if (context.equals("LoyaltyDataEntry")) {
		configLoyaltyDataEntry = Util.parseInt(value);
	  } else if (context.equals("PaymentTypeMenuFreeAmount")) {
	  	configPaymentTypeMenuFreeAmount = value;
	  } else if (context.equals("PaymentTypeMenuDueAmount")) {
	  	configPaymentTypeMenuDueAmount = value;
	  } else if (context.equals("PaymentTypeMenuSuggestedAmount")) {
	  	configPaymentTypeMenuSuggestedAmount = value;
	  } else if (context.equals("SelectPaymentTypeMessage")) {
	  	configSelectPaymentTypeMessage = value;
	  } else if (context.equals("LayawayNotFoundMessage")) {
	  	configLayawayNotFoundMessage = value;
	  } else if (context.equals("ByCustomerMessage")) {
	  	configByCustomerMessage = value;
	  }  else if (context.equals("ByLayawayIDMessage")) {
	  	configByLayawayIDMessage = value;
	  }  else if (context.equals("InputPaymentMessage")) {
		configInputPaymentMessage = value;
	  }  else if (context.equals("ItemsTitle")) {
		configItemsTitle = value;
	  }  else if (context.equals("CancelFeeMessage")) {
		configCancelFeeMessage = value;
	  } else if (context.equals("LayawaysNotAvailableMessage")) {
	  	configLayawaysNotAvailableMessage = value;
	  } else if (context.equals("LayawayNotSelectedMessage")) {
	  	configLayawayNotSelectedMessage = value;
	  } else if (context.equals("LayawaysNotFoundSoldMessage")) {
	  	configLayawaysNotFoundSoldMessage = value;
	  } else if (context.equals("PaymentHistorialMessage")) {
		configPaymentHistorialMessage = value;
	  } else if (context.equals("Sold")) {
		configSold = value;
	  } else if (context.equals("TotalLayaway")) {
		configTotalLayaway = value;
	  } else if (context.equals("Payed")) {
		configPayed = value;
	  } else if (context.equals("LayawayDue")) {
		configLayawayDue = value;
	  } else if (context.equals("StatusMessage")) {
		configStatusMessage = value;
	  } else if (context.equals("CustomerNotValidMessages")) {
		configCustomerNotValidMessages = value;
	  } else if (context.equals("StatusMessageMap")) {
		// The Status attribute must be present; "UNDIFINED" is matched as spelled and stored under
		// StatusEnum.UNDEFINED, while any other name goes through valueOf, which throws for names
		// the enum lacks.
		if (attrib.getValue("Status").equals("UNDIFINED")) {
			configStatusMessageMap.put(StatusEnum.UNDEFINED, value);
		} else {
			configStatusMessageMap.put(StatusEnum.valueOf(attrib.getValue("Status")), value);
		}
	  } else if (context.equals("AutoSelectSingleLayaway")) {
		// Parsed with Util.parseBoolean and read only by doQueryAndSelectLayawayByCustomer.
		configAutoSelectSingleLayaway = Util.parseBoolean(value);
	  } else if (context.equals("LayawayDataEntry")) {
		configLayawayDataEntry = Util.parseInt(value);
	  }
	}

}
