package com.norsarel.asr.layaway.core;

import com.norsarel.asr.Action;
import com.norsarel.asr.ActionLoyalty;
import com.norsarel.asr.Barcodes;
import com.norsarel.asr.ClaConfiguration;
import com.norsarel.asr.DPManual;
import com.norsarel.asr.Engine;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.InputResult;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.layaway.json.Data;
import com.norsarel.asr.layaway.json.DateHelper;
import com.norsarel.asr.layaway.json.Item;
import com.norsarel.asr.layaway.json.ItemType;
import com.norsarel.asr.layaway.json.Layaway;
import com.norsarel.asr.layaway.json.LayawayRequest;
import com.norsarel.asr.layaway.json.LayawayType;
import com.norsarel.asr.layaway.json.Location;
import com.norsarel.asr.layaway.json.Plan;
import com.norsarel.asr.layaway.json.Reward;
import com.norsarel.asr.layaway.json.Tender;
import com.norsarel.asr.layaway.json.Transaction;
import com.norsarel.idcreader.TenderRecord;
import com.norsarel.idcreader.TransactionArray;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;

import org.apache.log4j.Level;

public final class LayawayHelper {

	// Secuence digits
	public static final int SEQUENCE_DIGITS = 4;

	private static ActionLoyalty getActionLoyalty() {
		return (ActionLoyalty)Action.get(ActionLoyalty.class);
	}

	/**
	 * Creates the layaway request to send the service.
	 *
	 * @param type
	 *            Layaway Type.
	 * @param id
	 *            Layaway id.
	 * @param totalAmount
	 *            Total amount of the layaway.
	 * @param minAdvance
	 *            Minimum advance.
	 * @param openFeeAmount
	 *            Open fee amount.
	 * @param payments
	 *            Payment count.
	 * @param plan
	 *            Plan list.
	 * @param deliveryOffset
	 *            Expected delivery days.
	 * @param additionalData
	 *            additionaldata.
	 * @param locations
	 *            Location count.
	 * @return The request.
	 */
	public static LayawayRequest createRequest(LayawayType type, long id, long totalAmount, long minAdvance,
			long openFeeAmount, int payments, List<Plan> plan, int deliveryOffset, List<Data> additionalData,
			int locations) {
		try {
			RunTime runtime = RunTime.get();
			LayawayRequest request = new LayawayRequest();
			request.setLayawayId(id);
			request.setLayawayTypeId(type.getLayawayTypeId());
			request.setCancelFeeAmount(LayawayHelper.toNumeric(type.getCancelFeeAmount(), totalAmount));
			request.setCashier(Integer.toString(runtime.terminal.getCheckerNumber()));
			request.setCustomerIdentificationNumber(getActionLoyalty().getLoyaltyIdNumber());
			request.setCustomerIdentificationType(getActionLoyalty().getLoyaltyIdType());
			request.setCustomerName(getActionLoyalty().getLoyaltyClientName());
			request.setCustomerSurname(getActionLoyalty().getLoyaltyClientSurName());
			request.setDate(new Date());
			request.setEstimateDeliveryDate(createEstimatedDelivery(plan, deliveryOffset));
			request.setLayawayTypeId(type.getLayawayTypeId());
			request.setMinAdvanceAmount(minAdvance);
			request.setPayments(payments);
			request.setPos(Integer.toString(runtime.terminal.getTerminalNumber()));
			request.setSalesmanId(Integer.toString(runtime.terminal.getCheckerNumber()));
			request.setSalesmanName(runtime.terminal.getEmployeeName());
			request.setSellerCommissionAmount(LayawayHelper.toNumeric(type.getSellerCommissionAmount(), totalAmount));
			request.setSequence(Integer.toString(runtime.terminal.getTransactionNumber()));
			request.setStore(Integer.toString(runtime.terminal.getSto_nbr()));
			request.setTotalAmount(totalAmount);
			request.setOpenFeeAmount(openFeeAmount);
			List<Data> list = new ArrayList<Data>();
			// The request gets its own list, so the caller's additionalData is not shared, and a
			// null argument becomes an empty list.
			if (additionalData != null) {
				list.addAll(additionalData);
			}
			request.setAdditionalData(list);
			// Locations are numbered from 1 upwards. Zero or a negative count adds none.
			for (int i = 0; i < locations; i++) {
				request.getLocations().add(new Location(i + 1, null));
			}
			return request;
		} catch (RuntimeException e) {
			Log.stackTrace(Level.ERROR, LayawayHelper.class, e);
			return null;
		}
	}

	/**
	 * Crear fecha estimada de de entrega
	 *
	 * @param plan
	 *            Plan
	 * @param offset
	 *            offset
	 * @return Date offset for last installment date.
	 */
	static Date createEstimatedDelivery(List<Plan> plan, int offset) {
		// Delivery is offset from the due date of the last plan entry, so the plan must not be
		// empty and must be ordered by date.
		Plan p = plan.get(plan.size()-1);
		Date dt = p.getDueDate();
		Calendar c = Calendar.getInstance();
		c.setTime(dt);
		c.add(Calendar.DATE, offset);
		return c.getTime();
	}

	/**
	 * Creates the Item List from the ASR transaction.
	 *
	 * @return The item list.
	 */
	static List<Item> createItems(String dataEntryOrderId) {
		List<Item> ls = new ArrayList<Item>();
		TransactionAmountsDefault trx = new TransactionAmountsDefault();
		for (TransactionAmountsDefault.HelperItem helperItem : trx.getItemList()) {
			Item item = createItem(helperItem.getItem(), dataEntryOrderId, helperItem.getTotalDiscount(), helperItem.getTotalAmount());
			for (TransactionAmountsDefault.HelperItem.RewardHelper r : helperItem.getRewards()) {
				Reward rew = new Reward();
				rew.setPromotionCode(r.getPromotionCode());
				rew.setDepartment(r.getDepartment());
				rew.setExtendedDepartment(r.getExtendedDepartment());
				rew.setDiscount(r.getDiscount());
				rew.setText(r.getText());
				item.getRewards().add(rew);
			}
			ls.add(item);
		}
		return ls;
	}

	private static Item createItem(com.norsarel.asr.Item item, String dataEntryOrderId, long discount, long totalNetAmount) {
		// Set item type.
		String type = item.getDataEntry("ITMTPE");
		// A missing or empty item type counts as NORMAL. Any other value must match an ItemType
		// constant exactly or valueOf throws.
		ItemType t = type==null || type.isEmpty() ? ItemType.NORMAL : ItemType.valueOf(type);

		// Set UTcControl order ID
		String orderId = null;
		if (dataEntryOrderId!=null) {
			String de = item.getDataEntry(dataEntryOrderId);
			if (de!=null && !de.isEmpty()) {
				orderId = de;
			}
		}

		// Set code
		String ean = item.getEanupc();
		// When there is no EAN/UPC, the trimmed chaino is sent as the item code instead.
		if (ean.trim().isEmpty()) {
			ean = item.getChaino().trim();
		}

		// Set qty
		int qty = item.getQty();
		// A zero quantity is sent as 1, so the service never receives a zero-quantity item.
		if (qty == 0) {
			qty = 1;
		}

		// The value passed as 0L is always zero for items built here.
		return new Item(t, ean, item.getText(), orderId, qty, discount, totalNetAmount, 0L, item.getUnitPrice(), item.getDepartNumberHexaDecimal());
	}

	/**
	 * Creates the plan list.
	 *
	 * @param payments
	 *            Payment amount.
	 * @param advance
	 *            Advance paid.
	 * @param daysBeetween
	 *            Days between.
	 * @return The plan.
	 * @throws DatatypeConfigurationException
	 */
	static List<Plan> createPlan(int payments, long advance, int daysBeetween) throws DatatypeConfigurationException {
		List<Plan> plan = new ArrayList<Plan>();
		// The remaining amount to schedule comes from the live transaction total, not from any
		// layaway total passed in. It must be called while the sale items are still in the
		// transaction.
		long totalAmount = ClaConfiguration.getTotalTransaction() - advance;
		long total = 0;
		Date current = new Date();
		Calendar c = Calendar.getInstance();
		c.setTime(current);
		Plan p = new Plan();
		p.setAmount(advance);
		p.setDueDate(c.getTime());
		plan.add(p);
		c.add(Calendar.DATE, daysBeetween);
		// The advance is already the first plan entry, so payments counts it too. Only payments -
		// 1 installments are spread over the remaining amount. With payments of 1 or less, the
		// plan holds only the advance.
		payments--;
		for (int i = 0; i < payments; i++) {
			p = new Plan();
			if (i < payments - 1) {
				// Every installment except the last gets the rounded even share. The last one
				// takes whatever is left, so the installments always add up to the transaction
				// total minus the advance. With 1000 remaining over 3 installments that gives 333,
				// 333, 334.
				p.setAmount(Math.round((double)totalAmount / payments));
				total += p.getAmount();
			} else {
				p.setAmount(totalAmount - total);
			}
			p.setDueDate(c.getTime());
			plan.add(p);
			c.add(Calendar.DATE, daysBeetween);
		}
		return plan;
	}

	/**
	 * Creates the tender list.
	 *
	 * @param tenders
	 *            tender list as items.
	 * @return the tender list.
	 */
	public static List<Tender> createTenders(List<com.norsarel.asr.Item> tenders, boolean voidTrx) {
		List<Tender> ls = new ArrayList<Tender>();
		long cashback = 0;
		for (com.norsarel.asr.Item t : tenders) {
			com.norsarel.asr.Tender tnd = new com.norsarel.asr.Tender(t);
			long rounding = tnd.getTenderRounding() + tnd.getTenderInternalRounding();
			Tender tender = new Tender();
			// Tender amounts are signed by direction, negated on void. Rounding and cash back are
			// added and the surcharge is removed, so each line reflects the amount the tender
			// covered.
			tender.setAmount((voidTrx ? -1 : 1) * (t.getAmt() + rounding - ClaConfiguration.getTenderSurcharge(t) + t.getCashBack()));
			tender.setTenderID(t.getTnd());
			cashback += t.getCashBack();
			ls.add(tender);
		}
		// All cash back is reported as one line on tender ID 1, with the sign opposite to the
		// tender lines, so the tenders net to the sale amount.
		if (cashback > 0) {
			Tender tender = new Tender();
			tender.setAmount(voidTrx ? cashback : -cashback);
			tender.setTenderID(1);
			ls.add(tender);
		}
		// A negative change due on a sale, or a positive one on a void, is added as another tender
		// ID 1 line with the matching sign.
		if (!voidTrx && RunTime.get().transaction.getChangeDue() < 0) {
			Tender tender = new Tender();
			tender.setAmount(RunTime.get().transaction.getChangeDue());
			tender.setTenderID(1);
			ls.add(tender);
		} else if (voidTrx && RunTime.get().transaction.getChangeDue() > 0) {
			Tender tender = new Tender();
			tender.setAmount(-RunTime.get().transaction.getChangeDue());
			tender.setTenderID(1);
			ls.add(tender);
		}
		return ls;
	}

	/**
	 * Converts a string percent to numeric percent.
	 *
	 * @param advance
	 *            the string percent.
	 * @param amt
	 *            the totalAmount.
	 * @return the numeric percent.
	 */
	public static long toNumeric(String advance, long amt) {
		// The value needs more than three characters and is read by its first character. A leading
		// '%' means a percentage of amt: "%10.5" on 20000 gives 2100. Any other first character is
		// skipped and the rest is scaled by 10^configAmountDecimals: "$1.50" with 2 decimals gives
		// 150. Null, empty or short values return 0. A non-numeric remainder throws
		// NumberFormatException.
		if (advance != null && !advance.isEmpty() && advance.length() > 3) {
			if (advance.charAt(0) == '%') {
				double porc = Double.parseDouble(advance.substring(1)) / 100.0d;
				return Math.round(porc * amt);
			} else {
				return Math.round(Double.parseDouble(advance.substring(1)) * Math.pow(10, DataEntry.configAmountDecimals));
			}
		} else {
			return 0;
		}
	}

	/**
	 * Searches a tender by layaway id, code.
	 *
	 * @param trx
	 *            the transaction to search.
	 * @param layawayTenderCode
	 *            the code to search.
	 * @return the layaway tender.
	 */
	public static TenderRecord findTender(TransactionArray trx, int layawayTenderCode) {
		for (int i = 0; i < trx.getTenderSize(); i++) {
			if (trx.getTender(i).getTenderCode() == layawayTenderCode) {
				return trx.getTender(i);
			}
		}
		return null;
	}

	/**
	 * Creates the layaway id.
	 *
	 * @param secuence
	 *            The secuence value.
	 * @return the layaway id.
	 */
	public static long createLayawayId(long secuence) {
		RunTime rt = RunTime.get();
		int s = rt.terminal.getSto_nbr();
		if (s > 9999) {
			s = 0;
		}
		// Builds a digit string from the store padded to 4, the terminal padded to 3, the date as
		// ddMMyy and the sequence padded to 4. Then a check digit is added and leading zeros are
		// removed so the result parses as a long. Store numbers above 9999 are replaced with 0 so
		// the store part stays four digits. A sequence longer than four digits makes the id
		// longer.
		String l = Util.padLeft("" + s, 4, '0') + Util.padLeft("" + rt.terminal.getTerminalNumber(), 3, '0') + new SimpleDateFormat("ddMMyy").format(new Date())
				+ Util.padLeft("" + secuence, 4, '0');
		l = Barcodes.Interleaved2of5Mod10(l);
		while (!l.isEmpty() && l.charAt(0) == '0') {
			l = l.substring(1);
		}
		return Util.parseLong(l);
	}

	/**
	 * Checks if the tender code is allowed for tender by layaway.
	 *
	 * @param tnd
	 *            the tender code.
	 * @param allowedTenders
	 *            the allowed tenders.
	 * @return true if tnd belong to allowedTenders.
	 */
	public static boolean isAllowedTender(int tnd, List<Long> allowedTenders) {
		// An empty allowed list means no restriction, so every tender is accepted.
		if (allowedTenders.size() == 0) {
			return true;
		}
		for (Long l : allowedTenders) {
			// The Long is unboxed here, so this compares numeric values rather than references.
			if (l == tnd) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes the installments that the date is bigger than the layaway due date.
	 *
	 * @param layaway
	 *            le layaway.
	 * @return the new list.
	 */
	public static List<Plan> createLayawayActualPlanList(Layaway layaway) {
		List<Plan> ls = new ArrayList<Plan>();
		if (layaway.getDueDate() == null) {
			return ls;
		}
		for(Plan plan : layaway.getPlans()) {
			// Keeps the plans whose due date is on or after the layaway due date, keeping equal
			// timestamps. A layaway without a due date yields an empty list.
			if (layaway.getDueDate().getTime() <= plan.getDueDate().getTime()) {
				ls.add(plan);
			}
		}
		return ls;
	}

	/**
	 * Checks if the layaway has automatic advance.
	 *
	 * @param layawayType
	 *            the layawayType.
	 * @return true if layaways is automatic.
	 */
	public static boolean isAutomaticAdvance(LayawayType layawayType) {
		String advance = layawayType.getAdvance();
		// A '#' prefix marks automatic advance. An empty advance string throws here instead of
		// returning false.
		return advance != null && advance.charAt(0) == '#';
	}

	/**
	 * @return the toal open fee amount.
	 */
	public static long getTotalOpenFeeAmount() {
		List<com.norsarel.asr.Item> is = RunTime.get().transaction.getCleanItems();
		long t = 0l;
		for (com.norsarel.asr.Item item : is) {
			if (isOpenFeeItem(item)) {
				t += item.getAmt();
			}
		}
		return t;
	}

	/**
	 * @return the totalCancel fee amount.
	 */
	public static long getTotalCancelFeeAmount() {
		List<com.norsarel.asr.Item> is = RunTime.get().transaction.getCleanItems();
		long t = 0l;
		for (com.norsarel.asr.Item item : is) {
			if (LayawayHelper.isCancelFeeItem(item)) {
				t += item.getAmt();
			}
		}
		return t;
	}

	/**
	 * Converts the tender list to an item list.
	 *
	 * @param ts
	 *            tender list to convert.
	 * @return the item list.
	 */
	public static List<com.norsarel.asr.Item> toTenderList(List<com.norsarel.asr.Tender> ts) {
		List<com.norsarel.asr.Item> ls = new ArrayList<com.norsarel.asr.Item>();
		for (com.norsarel.asr.Tender t : ts) {
			ls.add(t.getTenderAsItem());
		}
		return ls;
	}

	/**
	 * Add the layaway details to the DataEntry.
	 *
	 * @param layaway
	 *            the layaway to add
	 */
	public static void addDataEntry(Layaway layaway) {
		RunTime runtime = RunTime.get();
		if (runtime.transaction.isAnySaleTransaction()) {
			runtime.transaction.addDataEntryValue(new InputResult("LAYPRN", layaway.getLayawayId(), false));
		}
		if (Config.DueDateExtension >= 0) {
			runtime.transaction.addDataEntryValue(new InputResult("DUEEXT", Config.DueDateExtension));
		}
		runtime.transaction.addDataEntryValue(new InputResult("LAYID", layaway.getLayawayId()));
		runtime.transaction.addDataEntryValue(new InputResult("CANFEE", layaway.getCancelFeeAmount()));
		runtime.transaction.addDataEntryValue(new InputResult("OPNFEE", layaway.getOpenFeeAmount()));
		runtime.transaction.addDataEntryValue(new InputResult("CREDTE", toStringDate(layaway.getCreationDate())));
		if (layaway.getDueDate() != null) {
			runtime.transaction.addDataEntryValue(new InputResult("DUEDTE", toStringDate(layaway.getDueDate())));
		}
		if (layaway.getCreationStoreName() != null) {
			runtime.transaction.addDataEntryValue(new InputResult("CRESTN", layaway.getCreationStoreName()));
		}
		runtime.transaction.addDataEntryValue(new InputResult("TOTAMT", layaway.getTotalAmount()));
		runtime.transaction.addDataEntryValue(new InputResult("AMTDUE", layaway.getAmountDue()));
		// The first plan entry's amount is recorded as LAYAVA, so plans must not be empty.
		runtime.transaction.addDataEntryValue(new InputResult("LAYAVA", "" + layaway.getPlans().get(0).getAmount()));
		if (layaway.getAdditionalData() != null && layaway.getAdditionalData().size() > 0) {
			for (int i = 0; i < layaway.getAdditionalData().size(); i++) {
				// Additional data is either stored under its own keys or under positional keys
				// LAYD.0, LAYD.1 and so on, depending on configuration.
				if (Config.ExtractAdditionalData) {
					runtime.transaction.addDataEntryValue(new InputResult(layaway.getAdditionalData().get(i).key, layaway.getAdditionalData().get(i).value));
				} else {
					runtime.transaction.addDataEntryValue(new InputResult("LAYD." + i, layaway.getAdditionalData().get(i)));
				}
			}
		}
	}

	/**
	 * Add the layaway details to the DataEntry.
	 *
	 * @param request
	 *            the layaway to add
	 * @param plan
	 *            the plans to use.
	 * @param avance
	 *            the advance paid.
	 */
	public static void addDataEntry(LayawayRequest request, List<Plan> plan, long avance) {
		RunTime runtime = RunTime.get();
		if (Config.DueDateExtension >= 0) {
			runtime.transaction.addDataEntryValue(new InputResult("DUEEXT", Integer.toString(Config.DueDateExtension)));
		}
		runtime.transaction.addDataEntryValue(new InputResult("OPNFEE", request.getOpenFeeAmount()));
		runtime.transaction.addDataEntryValue(new InputResult("CREDTE", toStringDate(request.getDate())));
		// DUEDTE is the last plan entry's due date and LAYAVA the first entry's amount, so the
		// plan list must not be empty.
		runtime.transaction.addDataEntryValue(new InputResult("DUEDTE", toStringDate(plan.get(plan.size()-1).getDueDate())));
		runtime.transaction.addDataEntryValue(new InputResult("TOTAMT", "" + request.getTotalAmount()));
		runtime.transaction.addDataEntryValue(new InputResult("ADVNCE", "" + avance));
		runtime.transaction.addDataEntryValue(new InputResult("AMTDUE", "" + (request.getTotalAmount() - avance)));
		runtime.transaction.addDataEntryValue(new InputResult("LAYID", request.getLayawayId()));
		runtime.transaction.addDataEntryValue(new InputResult("LAYAVA", "" + plan.get(0).getAmount()));
	}

	/**
	 * Converts a date to UtcControl format.
	 *
	 * @param date
	 *            the date.
	 * @return the date in UtcControl format.
	 */
	private static String toStringDate(Date date) {
		// Dates are written as yyMMdd in the default time zone.
		return new SimpleDateFormat("yyMMdd").format(date);
	}

	/**
	 * Adds the layaway details to print.
	 *
	 * @param layaway
	 *            the layaway to add.
	 * @param payments
	 *            the payments.
	 */
	public static void addPrintData(Layaway layaway, List<Transaction> payments) {
		// Add the details to print.
		RunTime runtime = RunTime.get();
		runtime.printData.put("LAYAWAY", layaway);
		runtime.printData.put("LAYAWAY_ID", Long.toString(layaway.getLayawayId()));
		if (payments != null) {
			runtime.printData.put("LAYAWAY_PLAN_LIST", createLayawayActualPlanList(layaway));
			runtime.printData.put("PAYMENTS", payments);
		}
	}

	/**
	 * Shows the layaway details in the log.
	 *
	 * @param layaway
	 *            the layaway to log.
	 */
	public static void log(IOperation.OperationType op, Layaway layaway) {
		Log.group(LayawayHelper.class).info("Operation=" + op);
		Log.group(LayawayHelper.class).info("Type=" + layaway.getType());
		Log.group(LayawayHelper.class).info("Status=" + layaway.getStatus());
		Log.group(LayawayHelper.class).info("Suggested=" + layaway.getSuggestedPayment());
		Log.group(LayawayHelper.class).info("Due=" + layaway.getAmountDue());
		Log.group(LayawayHelper.class).info("TotalAmount=" + layaway.getTotalAmount());
		Log.group(LayawayHelper.class).info("OpenFeeAmount=" + layaway.getOpenFeeAmount());
		Log.group(LayawayHelper.class).info("CancelFeeAmount=" + layaway.getCancelFeeAmount());
		Log.group(LayawayHelper.class).info("Max=" + layaway.getMaxPayment());
		Log.group(LayawayHelper.class).info("Min=" + layaway.getMinPayment());
		Log.group(LayawayHelper.class).info("AllowBigger=" + layaway.isAllowBiggerPayment());
		Log.group(LayawayHelper.class).info("AllowSmaller=" + layaway.isAllowSmallerPayment());
		Log.group(LayawayHelper.class).info("InstallmentDueCount=" + layaway.getInstallmentDueCount());
		Log.group(LayawayHelper.class).info("CreationStore=" + layaway.getCreationStore());
		Log.group(LayawayHelper.class).info("CreationDate=" + layaway.getCreationDate());
		Log.group(LayawayHelper.class).info("CancelReason=" + layaway.getCancelReason());
	}

	/**
	 * Imports items from layaway response
	 *
	 * @param layaway
	 */
	public static void importItems(IOperation.OperationType op, Layaway layaway) {
		if (Config.ImportItemsOnVoid) {
			RunTime runtime = RunTime.get();
			// Get the layaway and import items
			for (Item item : layaway.getItems()) {

				// Ignore open fee items
				if (item.getType() != null && item.getType() == ItemType.OPEN_FEE) {
					continue;
				}

				//Audita rewards
				List<DPManual.ManualReward> ls = new ArrayList<DPManual.ManualReward>();
				for (Reward r : item.getRewards()) {
					ls.add(new DPManual.ManualReward("" + r.getPromotionCode(), r.getText(), r.getDiscount(), r.getDepartment(), r.getExtendedDepartment(), 0, 1, true));
				}
				if (ls.size() > 0) {
					runtime.dp.dpManual.manualItemEntry(ls);
				}

				com.norsarel.asr.Item itm = com.norsarel.asr.Item.create();
				itm.setQuantity(item.getQuantity());
				// Set the item flags.
				int flags = 0;

				// Add the item type to the data entry.
				if (item.getType() == ItemType.CANCEL_FEE) {
					// Cancel fee items get flag 128 and are tagged through ITMTPE, so
					// isCancelFeeItem recognizes them later.
					flags = 128;
					itm.addDataEntryValue("ITMTPE", ItemType.CANCEL_FEE.name());
				}

				// Get the item code.
				String itemCode = item.getItemCode();
				if (Config.RemoveDVOnImport) {
					// Drop the trailing check digit.
					itemCode = itemCode.substring(0, itemCode.length()-1);
				}


				// Add to the transaction.
				Log.group(LayawayHelper.class).info("Adding item: " + itemCode);
				boolean po = Config.PriceOverrideInImport;
				// For payments, a non-null payment-specific setting replaces the general
				// price-override setting.
				if (op == IOperation.OperationType.PAYMENT && Config.PaymentPriceOverrideInImport != null) {
					po = Config.PaymentPriceOverrideInImport;
				}
				if (po) {
					long price = item.getTotalNetPrice();
					// A non-zero override price wins over the net price. The long is narrowed to
					// int when it is passed on.
					if (item.getTotalNetPriceOverride() !=0) {
						price = item.getTotalNetPriceOverride();
					}
					itm.noMemoryLookup = true;
					addItem(itemCode, item.getQuantity(), (int)price, itm, flags, false);
				} else {
					itm.noMemoryLookup = true;
					runtime.transaction.addItemNoPriceOverride(itemCode, item.getQuantity(), (int)item.getUnitPrice(), flags, false, itm);
				}
			}
			Log.group(LayawayHelper.class).info("TotalAmount After Import=" + ClaConfiguration.getTotalTransaction());
		}
	}

	public static boolean addItem(String itemCode, int quantity, int price, com.norsarel.asr.Item itm, int flags, boolean allowVoid) {
			Log.group(LayawayHelper.class).info("Adding item: " + itemCode + ", qty=" + quantity + ", price=" + price);
			int totalAmount = 0;
			if (isErrorRounding(quantity, price)) {
				// Splitting a price into per-unit lines: all but the last unit get the rounded
				// share, and the last gets the remainder so the lines sum exactly to price. With
				// price 100 and quantity 3 that gives 33 and 33, then 34.
				for (int i = 0; i < quantity - 1; i++) {
					int amt = Math.round((float)price/quantity);
					totalAmount += amt;
					if (!RunTime.get().transaction.addItemWithPrice(itemCode, 1, amt, flags, allowVoid, itm)) {
						Log.group(LayawayHelper.class).info("Error Adding item");
						return false;
					}
				}
				if (!RunTime.get().transaction.addItemWithPrice(itemCode, 1, price-totalAmount, flags, allowVoid, itm)) {
					Log.group(LayawayHelper.class).info("Error Adding item");
					return false;
				}
				return true;
			} else {
				// Reached only when the unit price times quantity rebuilds price exactly, so a
				// single line carries the whole quantity.
				int amt = Math.round((float)price/quantity);
				return RunTime.get().transaction.addItemWithPrice(itemCode, quantity, amt, flags, allowVoid, itm);
			}
	}

	/**
	 * True when quantity copies of the rounded unit price do not add back up to price. With price
	 * 100 and quantity 3, three lines of 33 make 99, so this returns true. With price 90 and
	 * quantity 3 it returns false. A quantity of zero makes the loop empty, so this returns true
	 * for any non-zero price.
	 */
	private static boolean isErrorRounding(int quantity, int price) {
		int totalAmount = 0;
		for (int i = 0; i < quantity; i++) {
			int amt = Math.round((float)price/quantity);
			totalAmount += amt;
		}
		return totalAmount != price;
	}

	/**
	 * Add vouchers for printing (operation).
	 *
	 * @param operation
	 *            the operation to use (some cases have different vouchers).
	 */
	public static void addVoucher(IOperation.OperationType operation) {
		RunTime runtime = RunTime.get();
		if (Config.getConfig(operation).validations.size() > 0) {
			int order = 1;
			for (Integer s : Config.getConfig(operation).validations) {
				// ORDER_VALIDATION is replaced before each validation is queued, giving
				// validations a 1-based order.
				runtime.transaction.replaceDataEntryValue(new InputResult("ORDER_VALIDATION", "" + order, false));
				order++;
				runtime.validationMgr.addTemporaryValidation(s, 10);
			}
		}
	}

	/**
	 * Checks if a store is the same store.
	 *
	 * @param store
	 *            same store.
	 * @return true if the store is the runtime store.
	 */
	public static boolean controlSameStore(String store) {
		RunTime runtime = RunTime.get();
		String s = store;
		if (s!=null) {
			s=s.trim();
		}
		// Leading zeros and blanks are stripped, and an empty or null store counts as "0", before
		// comparing with the terminal's store number. On a mismatch the not-found message is
		// shown.
		while (s!=null && s.length() > 0 && s.charAt(0) == '0') {
			s = s.substring(1);
		}
		if (s ==null || s.length() == 0) {
			s = "0";
		}
		if (Util.parseInt(s)!=runtime.terminal.getSto_nbr()) {
			runtime.panel.clearLink(DataEntry.configLayawayNotFoundMessage, 1);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Checks if the transaction is from today.
	 *
	 * @param trx
	 *            transaction to control.
	 * @return true if the transaction day is today.
	 */
	public static boolean controlSameDay(Transaction trx) {
		// With the ERIS service enabled and connected, the same-day restriction is skipped.
		if (Engine.getInstance().isErisEnabled() && Engine.getInstance().isErisConnected()) {
			return true;
		}
		RunTime runtime = RunTime.get();
		Date s = trx.getDate();
		Date today = new Date();
		if (!DateHelper.equalDay(today, s)) {
			runtime.panel.clearLink(DataEntry.configLayawayNotFoundMessage, 1);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Checks if the layaway was voided today.
	 *
	 * @param layaway
	 *            layaway to control.
	 * @return true if the void day is today.
	 */
	public static boolean controlSameDayVoid(Layaway layaway) {
		// With the ERIS service enabled and connected, the same-day-void restriction is skipped.
		if (Engine.getInstance().isErisEnabled() && Engine.getInstance().isErisConnected()) {
			return true;
		}
		RunTime runtime = RunTime.get();
		Date s = layaway.getVoidDate();
		Date today = new Date();
		if (!DateHelper.equalDay(today, s)) {
			runtime.panel.clearLink(DataEntry.configLayawayNotFoundMessage, 1);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Finishes the operation.
	 *
	 * @return the finish state.
	 */
	public static ErrorCode end() {
		return ErrorCode.createNoMessage();
	}

	/**
	 * Creates the cancel fee item.
	 *
	 * @param cancelFeeItem
	 *            the cancel fee item.
	 * @return the item.
	 */
	public static Item createCancelFeeItem(com.norsarel.asr.Item cancelFeeItem) {
		return createItem(cancelFeeItem, null, 0, cancelFeeItem.getPrice());
	}

	/**
	 * Checks if the item is a cancel fee item.
	 *
	 * @param itm
	 *            the item.
	 * @return true if type is cancel fee.
	 */
	public static boolean isCancelFeeItem(com.norsarel.asr.Item itm) {
		String de = itm.getDataEntry("ITMTPE");
		if (de!=null && !de.isEmpty()) {
			// Any non-empty ITMTPE value that is not an ItemType constant throws instead of
			// returning false.
			return ItemType.valueOf(de) == ItemType.CANCEL_FEE;
		}
		return false;
	}

	/**
	 * Checks if the item is an open fee item.
	 *
	 * @param itm
	 *            the item.
	 * @return true if type is open fee.
	 */
	public static boolean isOpenFeeItem(com.norsarel.asr.Item itm) {
		String de = itm.getDataEntry("ITMTPE");
		if (de!=null && !de.isEmpty()) {
			return ItemType.valueOf(de) == ItemType.OPEN_FEE;
		}
		return false;
	}

	/**
	 * @param layaway
	 *            the layaway.
	 * @return the tootal items amount.
	 */
	public static long getTotalItemAmount(Layaway layaway) {
		long t = 0l;
		for (Item item : layaway.getItems()) {
			t += item.getTotalNetPrice();
		}
		return t;
	}

	/**
	 * @param layaway
	 *            the layaway.
	 * @return the additional data in a map.
	 */
	public static Map<String, String> getAdditionalDataAsMap(Layaway layaway) {
		List<Data> ls = layaway.getAdditionalData();
		Map<String, String> map = new HashMap<String, String>();
		// When keys repeat, the last value for a key wins.
		for (Data data : ls) {
			map.put(data.key, data.value);
		}
		return map;
	}
}
