/*
 * Decides when a supervisor authorization must be requested for item voids, price overrides,
 * transaction cancellation and configured transaction rules, and also keeps supervisor option
 * flags. Setup methods store thresholds and switch each check on. The per-item checks compare an
 * item's amount against a limit; that amount may first be added to a running total for the
 * transaction. If the limit is not passed, a random draw by percentage can still demand
 * authorization. Requests go through GdSigns.chk_autho_remote, and running totals, remembered
 * items and pending lists persist across calls until endTransaction resets them.
 */
package com.norsarel.asr;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the authorizations for the different functionality inside
 * application.
 * 
 */
public class AuthorizationMgr {

	/**
	 * One rule for proccessTransaction: the action code, mode and subtype a transaction must
	 * match, the component name to request, and the minimum absolute transaction total that
	 * triggers the request.
	 */
	private static class TransactionAuthorization {

		private final int actionCode;

		private final int transactionMode;

		private final String transactionSubtype;

		private final String essMessageType;

		private final long amount;

		public TransactionAuthorization(int actionCode, int transactionMode,
				String transactionSubtype, String authorization, long amount) {
			this.actionCode = actionCode;
			this.transactionMode = transactionMode;
			this.transactionSubtype = transactionSubtype;
			// The authorization argument becomes the component name passed to the remote check;
			// when it is null, proccessTransaction falls back to "TrxSupervisor".
			this.essMessageType = authorization;
			this.amount = amount;
		}

	}

	/**
	 * Filled on the first getInstance call; the public constructor still allows separate
	 * instances.
	 */
	static AuthorizationMgr instance = null;

	// Variables for authorization in Void Item
	private boolean voidItemAuthorizationRequired = false;

	/**
	 * When false, voids of refund items skip authorization entirely.
	 */
	private boolean voidItemAutInRefundRequired = true;

	/**
	 * When true, the void limit is compared against this item's amount plus voidTotalItemAmount
	 * rather than the item amount alone.
	 */
	private boolean voidItemAccumulative;

	/**
	 * When true, voids accepted without authorization are queued in voidItemList and sent as
	 * pending items once a later void needs authorization.
	 */
	private boolean allItemInRemoteAuth = false;

	private boolean allPriceOverrideItemInRemoteAuth = false;

	private long voidItemAmount;

	/**
	 * Sum of absolute amounts of voids accepted in the current transaction; endTransaction sets it
	 * back to zero.
	 */
	private long voidTotalItemAmount;

	private int voidItemRandomAuthorization; // Percentage of randomization

	/**
	 * Whether the last random draw for lastVoidItem demanded authorization, so voiding the same
	 * barcode and quantity again repeats that demand instead of drawing anew.
	 */
	private boolean lastVoidItemRandomAuthorization;

	private Itemdata lastVoidItem;

	// Variables for authorization in Price Override
	private boolean priceOverrideAuthorizationRequired = false;

	private long priceOverrideAmount;

	private boolean priceOverrideAutInRefundRequired = true;

	private int priceOverrideRandomAuthorization; // Percentage of randomization

	private boolean lastPriceOverrideRandomAuthorization;

	private Itemdata lastPriceOverrideItem;

	private boolean priceOverrideAccumulative;

	private long priceOverrideTotalAmount;

	// Supervisor Menu
	private boolean useSupervisorMenu = true;

	/**
	 * These supervisor flags are only stored and read through accessors; no logic in this class
	 * consults them.
	 */
	private boolean useSupervisorScanner = false;

	private boolean useSupervisorScannerCheckDigit = false;

	private boolean enableChangeSupervisorPassword = false;

	private boolean validateEmployeeNumber = false;

	private boolean allowOpenCashierSettled = false;

	/**
	 * Group numbers whose items need authorization whenever they are voided, whatever the amount,
	 * since no later step resets the flag to false.
	 */
	private List<Integer> voidItemGroup = new ArrayList<Integer>();

	private List<TransactionAuthorization> transactionList = new ArrayList<TransactionAuthorization>();

	private List<Item> voidItemList = new ArrayList<Item>();

	private List<Item> priceOverrideItemList = new ArrayList<Item>();

	/**
	 * Cancel limit; zero or a negative value disables the cancel check.
	 */
	private long cancelTransactionAmount;

	public AuthorizationMgr() {
		lastVoidItemRandomAuthorization = false;
		voidTotalItemAmount = 0;
		priceOverrideTotalAmount = 0;
	}

	static AuthorizationMgr getInstance() {
		if (instance == null) {
			instance = new AuthorizationMgr();
		}
		return instance;
	}

	/**
	 * Resets per-transaction state only: running totals, remembered items and pending lists.
	 * Configuration and the random-draw flags keep their values.
	 */
	public void endTransaction() {
		voidTotalItemAmount = 0;
		lastVoidItem = null;
		lastPriceOverrideItem = null;
		priceOverrideTotalAmount = 0;
		voidItemList.clear();
		priceOverrideItemList.clear();
	}

	/**
	 * Add a transaction to control by authorization
	 */
	public void addTransactionAuthorization(int actionCode,
			int transactionMode, String transactionSubtype,
			String essMessageType, int amount) {
		// The int amount widens to long; a rule with amount zero never matches in
		// proccessTransaction.
		transactionList.add(new TransactionAuthorization(actionCode,
				transactionMode, transactionSubtype, essMessageType, amount));
	}

	/**
	 * Enable the authorization of void items
	 */
	public void setVoidItemAuthorization(long maxVoidItemAmount,
			boolean voidItemAutInRefundRequired, int randomAuthorization,
			boolean voidItemAccumulative, boolean allItemInRemoteAuth) {
		voidItemAuthorizationRequired = true;
		voidItemAmount = maxVoidItemAmount;
		voidItemRandomAuthorization = randomAuthorization;
		this.voidItemAutInRefundRequired = voidItemAutInRefundRequired;
		this.voidItemAccumulative = voidItemAccumulative;
		this.allItemInRemoteAuth = allItemInRemoteAuth;
	}

	public void setCancelTransactionAuthorization(long maxTransactionAmount) {
		cancelTransactionAmount = maxTransactionAmount;
	}

	public void addVoidItemGroup(int group) {
		voidItemGroup.add(new Integer(group));
	}

	private boolean isItemRefund(Itemdata item) {
		// An item counts as a refund when any of bits 0x04, 0x08 or 0x10 of spf1 is set.
		return (item.spf1 & 0x1c) > 0;
	}

	/**
	 * Same barcode and quantity as the last item
	 */
	private boolean isEqualItem(Itemdata currentItem, Itemdata lastItem) {
		// Barcodes are trimmed and compared ignoring case, quantities must be exactly equal, and a
		// null lastItem never matches.
		if (lastItem != null
				&& lastItem.eanupc.trim().equalsIgnoreCase(
						currentItem.eanupc.trim()) && lastItem.qty == currentItem.qty) {
			return true;
		}
		return false;
	}

	public boolean proccessTransaction() {

		// Rules are checked in insertion order, and the first match decides: true only if remote
		// authorization returns no error. If none matches, true. Example: rule amount 5000, total
		// -6000 gives abs 6000 >= 5000, so authorization is requested.
		for (int i = 0; i < transactionList.size(); i++) {
			TransactionAuthorization trx = transactionList
					.get(i);
			if (trx.actionCode == Struc.tra.code
					&& Struc.tra.isTransactionMode(trx.transactionMode)

					&& Struc.tra.isTransactionNumber(trx.transactionSubtype)

					&& trx.amount != 0
					&& Math.abs(RunTime.get().transaction.getTotalTransaction()) >= trx.amount) {

				ErrorCode sts = GdSigns.chk_autho_remote(
						trx.essMessageType != null ? trx.essMessageType
								: "TrxSupervisor",
						Mnemo.getInfo(38));

				if (sts.isAnyError()) {
					return false;
				} else {
					return true;
				}
			}

		}

		return true;
	}

	public ErrorCode voidItemAuthorization(Itemdata item) {

		// Ok is returned without asking when void checks are off, during recovery, during a resume
		// that is not of a suspended transaction, or for exempt refund items.
		if (!voidItemAuthorizationRequired) {
			return ErrorCode.ok();
		}

		if (Struc.tra.isRecoveringTransaction()
				|| (Struc.tra.isResumingTransaction() && !Struc.dct.resumingSuspended)) {
			return ErrorCode.ok();
		}

		if (isItemRefund(item) && !voidItemAutInRefundRequired) {
			return ErrorCode.ok();
		}

		String authorizationComponent;

		// Bit 0x02 of spf1 selects which component name goes to the remote check.
		if ((item.spf1 & 2) > 0) {
			authorizationComponent = "ItemManagerVoid";
		} else {
			authorizationComponent = "ItemManagerErrorCorrect";
		}
		
		
		// Items not flagged as void return ok with no change to totals or lists.
		if (item.isVoid()) {
			boolean requireAuth = false;

			for (int index = 0; index < voidItemGroup.size() && !requireAuth; index++) {

				if (ItemMgr.getInstance().isItemInGroup(
						voidItemGroup.get(index).intValue(), item)) {

					requireAuth = true;

				}
			}

			long itemAmount = Math.abs(item.amt);

			// Check total amount for void item
			long amt = voidItemAccumulative ? itemAmount + voidTotalItemAmount
					: itemAmount;
			// Example: limit 1000, accumulative, 700 already voided, item 400 gives 1100 > 1000,
			// so authorization is required; non-accumulative tests only 400.
			if (amt > voidItemAmount) {
				requireAuth = true;
			}
			// Verify the random security
			else if (voidItemRandomAuthorization > 0) {

				// A repeat of the last drawn item reuses its demand for authorization; otherwise
				// the item is remembered before a fresh draw.
				if (isEqualItem(item, lastVoidItem)
						&& lastVoidItemRandomAuthorization) {

					requireAuth = true;

				} else {

					lastVoidItem = item;
					// The truncated value is 0 to 99, so a percentage of 30 triggers on 30 of the
					// 100 values and 100 or more always triggers.
					int random = (int) (Math.random() * 100);

					if (random < voidItemRandomAuthorization) {
						requireAuth = true;
					}

					lastVoidItemRandomAuthorization = requireAuth;
				}
			}

			if (requireAuth) {

				// Send pending items to the ESS service
				if (allItemInRemoteAuth && voidItemList.size() > 0) {

					// Each queued item gets its own remote authorization call, then is sent as
					// pending when an ESS service exists and remote ESS authorization is on; the
					// queue is emptied afterwards.
					for (Item prevItems : voidItemList) {
						GdSigns.chk_autho_remote(
								authorizationComponent,
								Mnemo.getInfo(85));

						if (Action.getEssService() != null
								&& GdSigns.remoteEssAuthorization) {

							Action.getEssService().sendPending(prevItems);

						}
					}

					voidItemList.clear();
				}

				ErrorCode sts = GdSigns.chk_autho_remote(
						authorizationComponent,
						Mnemo.getInfo(85));

				// Only approved voids add to the running total, so a refused void does not bring
				// later voids nearer the limit.
				if (sts.isOk()) {
					voidTotalItemAmount += itemAmount;
				}

				return sts;
			} else {
				voidTotalItemAmount += itemAmount;
				if (allItemInRemoteAuth) {
					// The cast throws ClassCastException if the item is not an Item.
					voidItemList.add((Item) item);
				}
			}
		}
		return ErrorCode.ok();
	}

	/**
	 * Same setup as setVoidItemAuthorization, for price overrides; t_amt is the limit.
	 */
	public void setPriceOverrideAuthorization(long t_amt,
			boolean priceOverrideAutInRefundRequired, int randomAuthorization,
			boolean priceOverrideAccumulative, boolean allItemInRemoteAuth) {
		priceOverrideAuthorizationRequired = true;
		priceOverrideAmount = t_amt;
		priceOverrideRandomAuthorization = randomAuthorization;
		this.priceOverrideAutInRefundRequired = priceOverrideAutInRefundRequired;
		this.priceOverrideAccumulative = priceOverrideAccumulative;
		this.allPriceOverrideItemInRemoteAuth = allItemInRemoteAuth;
	}

	public ErrorCode priceOverrideAuthorization(Itemdata item) {
		if (!priceOverrideAuthorizationRequired) {
			return ErrorCode.ok();
		}

		if (Struc.tra.isRecoveringTransaction()
				|| (Struc.tra.isResumingTransaction() && !Struc.dct.resumingSuspended)) {
			return ErrorCode.ok();
		}

		if (isItemRefund(item) && !priceOverrideAutInRefundRequired) {
			return ErrorCode.ok();
		}

		// Only items with bit 0x80 of spf2 set are checked, using the absolute value of pos as the
		// override amount.
		if ((item.getSpf2() & 0x80) > 0) {
			boolean item_authorized = false;
			long priceOverride = Math.abs(item.pos);
			long amt = priceOverrideAccumulative ? priceOverride
					+ priceOverrideTotalAmount : priceOverride;

			if (amt > priceOverrideAmount) {
				item_authorized = true;
			}
			// Verify the random security
			else if (priceOverrideRandomAuthorization > 0) {

				// Same repeat rule and percentage draw as for voids, with separate memory.
				if (isEqualItem(item, lastPriceOverrideItem)
						&& lastPriceOverrideRandomAuthorization) {
					item_authorized = true;

				} else {
					lastPriceOverrideItem = item;
					int random = (int) (Math.random() * 100);

					if (random < priceOverrideRandomAuthorization) {
						item_authorized = true;
					}

					lastPriceOverrideRandomAuthorization = item_authorized;
				}
			}

			if (item_authorized) {
				// Send pending items to the ESS service
				if (allPriceOverrideItemInRemoteAuth
						&& priceOverrideItemList.size() > 0) {

					for (Item prevItems : priceOverrideItemList) {
						GdSigns.chk_autho_remote("ItemManagerOverride",
								Mnemo.getInfo(84));

						if (Action.getEssService() != null
								&& GdSigns.remoteEssAuthorization) {

							Action.getEssService().sendPending(prevItems);

						}
					}

					priceOverrideItemList.clear();
				}

				ErrorCode sts = GdSigns.chk_autho_remote("ItemManagerOverride",
						Mnemo.getInfo(84));

				// On refusal, a fresh Struc.itm marked with the override bit and carrying the
				// item's quantity and original price is displayed, and the running total stays
				// unchanged.
				if (sts.isAnyError()) {

					Struc.itm = Itemdata.create();
					Struc.itm.setSpf2(0x80);
					Struc.itm.qty = item.qty;
					Struc.itm.prpos = item.price;
					GdSales.itm_displ();

				} else {
					priceOverrideTotalAmount += priceOverride;
				}

				return sts;
			} else {
				priceOverrideTotalAmount += priceOverride;
				if (allPriceOverrideItemInRemoteAuth) {
					priceOverrideItemList.add((Item) item);
				}

			}
		}

		return ErrorCode.ok();
	}

	public ErrorCode cancelTransactionAuthorization() {

		// The comparison is strict: with limit 10000, a total of 10000 asks nothing, 10001 asks
		// authorization, and only for sale or void transactions.
		if (cancelTransactionAmount > 0
				&& Math.abs(Struc.tra.getTotalTransaction()) > cancelTransactionAmount) {
			if (Struc.tra.isAnySaleTransaction()
					|| Struc.tra.isAnyVoidTransaction()) {
				return GdSigns.chk_autho_remote("CancelTransaction",
						Mnemo.getInfo(84));
			}
		}

		return ErrorCode.ok();

	}

	public boolean useSupervisorMenu() {
		return useSupervisorMenu;
	}

	public boolean useSupervisorScanner() {
		return useSupervisorScanner;
	}

	public void setUseSupervisorScanner(boolean useSupervisorScanner) {
		this.useSupervisorScanner = useSupervisorScanner;
	}

	public boolean useSupervisorScannerCheckDigit() {
		return useSupervisorScannerCheckDigit;
	}

	public void setUseSupervisorScannerCheckDigit(
			boolean useSupervisorScannerCheckDigit) {
		this.useSupervisorScannerCheckDigit = useSupervisorScannerCheckDigit;
	}

	public void setUseSupervisorMenu(boolean useSupervisorMenu) {
		this.useSupervisorMenu = useSupervisorMenu;
	}

	public void setEnableChangeSupervisorPassword(
			boolean enableChangeSupervisorPassword) {
		this.enableChangeSupervisorPassword = enableChangeSupervisorPassword;
	}

	public boolean isEnableChangeSupervisorPassword() {
		return enableChangeSupervisorPassword;
	}

	public void setValidateEmployeeNumber(boolean validateEmployeeNumber) {
		this.validateEmployeeNumber = validateEmployeeNumber;
	}

	public boolean isValidateEmployeeNumber() {
		return validateEmployeeNumber;
	}

	public boolean isAllowOpenCashierSettled() {
		return allowOpenCashierSettled;
	}

	public void setAllowOpenCashierSettled(boolean allowOpenCashierSettled) {
		this.allowOpenCashierSettled = allowOpenCashierSettled;
	}

}
