/*
 * DPMgr couples the point-of-sale transaction flow to an external discount and promotion engine,
 * reached through a DPClient, and keeps the rewards that engine returns. Item, tender, total and
 * member events are forwarded together with three running itemizers. After each event,
 * updateRewards drains the engine's pending rewards into the rewards list through proccessReward,
 * recomputes discount and point totals, and publishes them as named property events to registered
 * listeners. At close, processDiscount consolidates discount rewards by tax and books or prints
 * them as discount lines, and writeICDInformation records rewards in the data collection; reward
 * texts pass through a tag parser whose unknown tags are offered to token listeners. create() must
 * run before init(), and startTransaction() resets the per-transaction state (rewards, items,
 * itemizers, entry counter) that the other methods share until endTransaction() or
 * cancelTransaction().
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Mask;
import com.norsarel.jutils.Prorate;
import com.norsarel.jutils.Util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;

import org.apache.log4j.Level;

/**
 * Besides its own fields, most methods read or write shared POS state held in Struc, RunTime,
 * GdSales and Table, such as the current item Struc.itm, so the order in which the POS calls these
 * methods matters; only getInstance is synchronized.
 */
public class DPMgr extends DPConst {
    /**
     * Filled lazily by getInstance; the constructor is public, so other instances can exist, and
     * some methods such as clearSpecialPlanInformation and getAmountDiscountSpecialPlan read
     * through getInstance() rather than this.
     */
    static DPMgr instance;
    /**
     * Manual-rewards handler, built with a reference back to this manager; when its
     * isManualRewards() is true, item events go to it instead of the engine, engine transaction
     * calls are skipped and inTransaction stays false.
     */
    public final DPManual dpManual;
    /**
     * Read by writeIDC: when set, each written reward gets an extra record holding a description
     * cut to 16 characters, the extended department and a packed trigger/apply-to value.
     */
    public boolean configWriteMoreDetailInIdc;
    /**
     * When set, writeICDInformation also writes point rewards (groups 5 and 6), both per item and
     * for the whole transaction.
     */
    public boolean configWritePointsInIdc;
    /**
     * When set, writeICDInformation also writes every stored reward of raw type 22 or 23 as a
     * transaction-level record.
     */
    public boolean configWriteVouchersInIdc;

    /**
     * Payload of the SAVE_DP_REWARD event raised at the end of writeIDC; the item is null for
     * transaction-level rewards, since writeIDC casts whatever item it was given.
     */
    public static class SaveDpRewardValue {
        private final Reward reward;
        private final Item item;

        public SaveDpRewardValue (Reward reward, Item item) {
            this.reward = reward;
            this.item = item;
        }

        public Reward getReward() {
            return reward;
        }
        
        public Item getItem() {
            return item;
        }
    }

    /**
     * Amount adjustment kept beside the engine's rewards and matched by promotion code and,
     * optionally, entry ID. The published discount total, the reward message and arrays built by
     * addRewardToArray add these amounts, while computeTotalDiscounts does not. The list is
     * emptied by initVariables and clearRewardModifierList.
     */
    public static class RewardModifier {
        final long promotionCode;
        final long entryId;
        final long amount;
        
        public RewardModifier(long promotionCode, long entryId, long amount) {
            this.promotionCode = promotionCode;
            this.entryId = entryId;
            this.amount = amount;
        }        
    }

    //Datos de configuracion de planes especiales
    public static String configDPRestoreStateMessage = "DP ESTA EN MODO DE RESPALDO";
    /**
     * Captions used by the special-plan and installment menus in chooseSpecialPlanPromotion and
     * chooseSpecialPlanInstallment, and for the default installment label.
     */
    public static String configSpecialsPlansMessage = "Planes Especiales";
    public static String configPlanMessage = "Plan";
    public static String configPlansMessage = "Planes";
    public static String configPlansCaption = "Planes";
    /**
     * When true, a plan amount larger than the tender amount is shown in the plan menu as the
     * tender amount.
     */
    public static Boolean configShowTenderAmtInSpecialPlan = false;
    public static String configInstallmentsMessage = "Cuotas";
    public static String configInstallmentMessage = "Cuota";
    public static String configPlanOfMessage = "Plan de";
    /**
     * Shown at startTransaction when the transaction should use the engine but the engine file is
     * not open; null shows nothing.
     */
    private String configShowInactiveDPMessage = null;
    /**
     * Passed to every Reward built by createReward, so each reward is created knowing the
     * configured not-affected cost centers.
     */
    private List<Integer> configNotAffectedCostCenterList = new ArrayList<Integer>();
    /**
     * Chooses how consolidateRewards merges discount rewards of one promotion: by item, or by VAT
     * and internal tax type, when true; by entry ID when false.
     */
    public boolean groupRewardsByTaxType = true;
    /**
     * Enables prorateRewards and makes writeIDC and getExtendedProratedRewardAmount use the
     * prorated amount instead of the engine's amount.
     */
    boolean configCalculateProrateExtendedAmount = false;
    /**
     * When false, prorateRewards spreads a promotion's discount over its items only if a reward of
     * that promotion asks for redistribution.
     */
    boolean configProrrateAllRewards = true;

    /**
     * Engine client, created only by create() when isDPActive is set; it stays null otherwise, and
     * init() and the event methods call it.
     */
    private DPClient dp;
    /**
     * Next entry ID for item and tender events; reset to 1 by startTransaction and endTransaction,
     * so IDs restart each sale and match the DPEntryID stored on the copied items.
     */
    protected int entryID;
    /**
     * Live engine rewards of the current transaction; entries are added, replaced or removed by
     * proccessReward as the engine reports them.
     */
    protected List<Reward> rewards;
    /**
     * Copies of every item sent to the engine, voids included, in entry order; rewards are linked
     * to them through DPEntryID.
     */
    protected List<Itemdata> items;
    /**
     * Copies of items carrying flag 0x80, which are not sent to the engine but still count in
     * getTotalInternalTax.
     */
    protected List<Itemdata> negativeItems;
    /**
     * Per-transaction promotion variable totals keyed by ID; getPromoVarValue adds the member's
     * own values on top of these.
     */
    public HashMap<Long, Long> promoVars;
    /**
     * Sum of stored detailed discount rewards, rebuilt from scratch by computeTotalDiscounts;
     * getTotalDiscount hides it once the discount has been processed.
     */
    protected long totalDiscount;
    protected long totalNotAffected;
    private long totalPromoPoints;
    private long totalPoints;
    private long accumPoints;
    /**
     * Set by a non-virtual processDiscount so the discount is booked once; getTotalDiscount
     * returns 0 from then until initVariables clears the flag.
     */
    private boolean discountProcessed;
    /**
     * True while an engine transaction is open; startTransaction sets it only outside
     * manual-rewards mode, and endTransaction and cancelTransaction clear it.
     */
    private boolean inTransaction;
    private boolean memberEntered;
    private String memberNumber;
    private String memberName;
    /**
     * Running totals sent with every engine event: main gets every amount, discountable and
     * minimum order only the amounts incItemizers is told to add to them.
     */
    private long mainItemizer;
    private long minimumOrderItemizer;
    private long discountableItemizer;

    /**
     * Iterates the live items list, not a copy; removing through it changes the manager's own
     * state.
     */
    public Iterator<Itemdata> getItemIterator() {
        return items.iterator();
    }

    private boolean isDPOpen = false;
    private boolean isDPActive = false;
    private boolean isDPServer = false;
    /**
     * When true and items are sent by barcode, the last character of a barcode of eight or more
     * characters is dropped before sending.
     */
    private boolean discardItemDV = true;
    /**
     * When true, printItemDiscount sends each discount line to the fiscal printer, in virtual runs
     * too.
     */
    private boolean sendDiscountToFiscal = true;
    private boolean memberDPUpdate = false;
    /**
     * Together with SKU item codes, makes a void reuse the entry IDs of the sales it cancels
     * instead of taking a new entry ID.
     */
    private boolean useEntryIDInVoidItem = false;
    /**
     * Chooses the printing place of raw type 23 messages: 3 when set, 2 otherwise.
     */
    private boolean printVoucherFinishedTicket = false;
    private final List<IPropertyListener> propertyListeners;
    /**
     * When set, tenderEvent shrinks a tender only by the part of the new discount that would have
     * become change.
     */
    private boolean applyTenderDiscountOnlyChangeDue = false;
    private final List<ITokenListener> tokenListeners;
    /**
     * Tender codes whose amount tenderEvent never adjusts after a discount; tender items flagged
     * isNominative are treated the same.
     */
    private Set<Integer> nominativeTenderList;
    /**
     * Line and unit limits above which item entries stop asking the engine for promotions; 0
     * disables a limit.
     */
    private int limitComputeRewardsQuantityLines = 0;
    private int limitComputeRewardsQuantityUnits = 0;
    /**
     * Text published as DP.alertMessage when a limit is hit; null publishes nothing.
     */
    private String computeRewardsInTotalMessage = null;
    /**
     * Clones of the discount lines built by printItemDiscount, kept only while Struc.options[0] is
     * positive; read through getDiscounts and emptied by cleanDiscounts, not by initVariables.
     */
    private List<Itemdata> discount = new ArrayList<>();

    public void setDPActive(boolean dpActive) {
        this.isDPActive = dpActive;
    }

    public void setDPServer(boolean dpServer) {
        this.isDPServer = dpServer;
    }

    public void setUseEntryIDInVoidItem(boolean entryID) {
        this.useEntryIDInVoidItem = entryID;
    }

    public void setDiscardItemDV(boolean discardItemDV) {
        this.discardItemDV = discardItemDV;
    }

    public void setSendDiscountToFiscal(boolean sendDiscountToFiscal) {
        this.sendDiscountToFiscal = sendDiscountToFiscal;
    }

    public void setApplyTenderDiscountOnlyChangeDue(boolean applyTenderDiscountOnlyChangeDue) {
        this.applyTenderDiscountOnlyChangeDue = applyTenderDiscountOnlyChangeDue;
    }    

    public boolean isSendDiscountToFiscal() {
        return sendDiscountToFiscal;
    }
    /**
     * 0 sends items by barcode, any other value by SKU; see getDPItemCodeFromString.
     */
    private int dpItemCode = 0;

    public void setDPItemCode(int dpItemCode) {
        this.dpItemCode = dpItemCode;
    }
    /**
     * 0 lists every promotion in the reward message, 1 only the last discount promotion, 2
     * nothing; see getShowDiscountMessageFromString.
     */
    private int showDiscountMessage = 0;

    public void setShowDiscountMessage(int showDiscountMessage) {
        this.showDiscountMessage = showDiscountMessage;
    }
    private boolean invoiceMode = false;
    private boolean invoiceModeAsEmployee = false;
    /**
     * Set when a member is attached outside a transaction; startTransaction then keeps the member
     * through its reset and sends it to the engine.
     */
    private boolean sendMemberToEngine = false;
    /**
     * Counts of tags the parser could not resolve, so getInnerToken and getOuterToken step past
     * them instead of finding them again forever.
     */
    private int ingnoreInnerToken;
    private int ingnoreOuterToken;
    /**
     * When false, new engine discount rewards (group 1) are dropped unless manual, and reversals
     * or replacements of stored discounts are ignored; initVariables and clearDPGroups set it back
     * to true.
     */
    private boolean processDPRewardDiscount;
    private boolean concatenateBarCodeToStructure;
    private boolean isDPinitialized = false;
    private boolean computeInternalTaxInDiscounts = false;
    /**
     * Rewards of the referenced sale, filled through addPromotionCreditNote and read instead of
     * rewards in void, debit-note and discount-retrieving miscellaneous transactions.
     */
    private List<Reward> rewardsCreditNote;
    /**
     * Promotion code of the latest discount reward, used by getMessageRewards when only the last
     * promotion is shown.
     */
    private long lastDiscountPromotionCode;
    /**
     * Special-plan promotions keyed by promotion code, built from promo var rewards and read when
     * a tender is offered plans.
     */
    private HashMap<Long, SpecialPlanPomotion> specialPlanPromotions;
    private DPMember member;
    private DPMemberUpdateParser memberUpdateParser;
    /**
     * Set by an ACTIVATE_COUPON tag during parsing; the caller then publishes the reward with the
     * stored upper-cased tag as its buffer.
     */
    private boolean couponActivationDetected = false;
    private String couponActivationParsedTag;
    /**
     * Set by disableThisTransaction; makes isTransactionWithDP false until endTransaction or
     * cancelTransaction clears it.
     */
    private boolean tempDisable = false;
    /**
     * Per VAT code (0 to 9), the discounted internal tax and amount of item-level discounts,
     * filled in processDiscount and used when splitting transaction-level discounts by VAT.
     */
    private long[] totalDiscountedIntTaxByVat;
    private long[] totalDiscountedAmountByVat;
    /**
     * When false, cashier message rewards are not parsed and MODAL tags are left unresolved in the
     * text.
     */
    private boolean proccessDPRewardMessage = true;
    /**
     * Set when a MODAL tag showed a dialog, which stops the parsed text from also being published
     * as a cashier message.
     */
    private boolean messageDisplayed = false;
    /**
     * Running figures of one processDiscount pass that keep the internal tax given to discount
     * lines within the transaction's total internal tax.
     */
    private long totalInternalTax;
    private long totalDiscountInternalTax;
    private long totalItemsAmount;
    private long totalDiscounted;
    /**
     * 0 selects TenderEvent, any other value TenderEventExt1, which also sends the tender's bank
     * code.
     */
    private int versionTenderEvent = 0;
    /**
     * Transaction types in which cashier message rewards are disabled whenever any of them is
     * active at startTransaction.
     */
    private List<TransactionType> disableDpRewardMessageList = new ArrayList<TransactionType>();
    private List<RewardModifier> rewardModifierList = new ArrayList<RewardModifier>();

    /**
     * Thrown when a token listener cancels a tag; it stops parseMessage, proccessReward then drops
     * the message, and addValidation drops the whole validation.
     */
    @SuppressWarnings("serial")
    public static class CancelValidationException extends Exception {}    

    /**
     * The engine client is not built here; create() builds it, so init() and every engine call
     * need create() to have run first.
     */
    public DPMgr() {
        this.totalDiscount = 0;
        this.totalNotAffected = 0;
        this.totalPromoPoints = 0;
        this.totalPoints = 0;
        this.accumPoints = 0;
        this.memberEntered = false;
        this.inTransaction = false;
        this.isDPActive = false;
        this.isDPOpen = false;
        this.rewards = new ArrayList<>();
        this.items = new ArrayList<>();
        this.negativeItems = new ArrayList<>();
        this.propertyListeners = new ArrayList<>();
        this.tokenListeners = new ArrayList<>();
        this.promoVars = new HashMap<>();
        this.discardItemDV = true;
        this.nominativeTenderList = new HashSet<>();
        this.specialPlanPromotions = new HashMap<>();
        this.memberUpdateParser = new DPMemberUpdateParser();
        setConcatenateBarCodeToStructure(false);
        this.rewardsCreditNote = new ArrayList<Reward>();
        this.groupRewardsByTaxType = true;
        this.dpManual = new DPManual(this);        
    }
    
    /**
     * Both factories hand the configured not-affected cost centers to the new reward; the string
     * form parses a reward record as returned by the engine's GetReward.
     */
    public Reward createReward(int rewardDepartment) {
        return new Reward(configNotAffectedCostCenterList, rewardDepartment);
    }
    
    public Reward createReward(String fields) {
        return new Reward(configNotAffectedCostCenterList, fields);
    }    

    /**
     * Initializes the engine only when active; a failed Init leaves isDPinitialized false, so the
     * open() call at the end does nothing and later transactions run without the engine.
     */
    public void init() {
        if (isDPActive) {
            if (dp.Init()) {
                isDPinitialized = true;
            } else {
                Log.group(getClass()).info("*************************************************************");
                Log.group(getClass()).error("ERROR IN DPENGINE, DP DISABLED");
                Log.group(getClass()).info("*************************************************************");
            }
        } else {
            Log.group(getClass()).info("*************************************************************");
            Log.group(getClass()).info("DP DISABLED BY CONFIG");
            Log.group(getClass()).info("*************************************************************");
        }
        open();
    }

    /**
     * Opens the engine file once; a nonzero result leaves isDPOpen false, and because
     * startTransaction and both file reload methods call this again, the open is retried later.
     */
    private void open() {
        if (isDPActive && isDPinitialized && !isDPOpen) {
            // The engine file is opened for this terminal's number, read from the shared control
            // structure.
            long hr = dp.Open(Struc.ctl.getTerminalNumber(), 0L);
            if (hr != 0L) {
                Log.group(getClass()).info("*************************************************************");
                Log.group(getClass()).error("ERROR IN DPFILE, DP DISABLED");
                Log.group(getClass()).info("*************************************************************");
                this.isDPOpen = false;
            } else {
                this.isDPOpen = true;
            }
        }
    }

    /**
     * Path constants may be overridden by system properties of the same names before the client is
     * built. The client is created only when the engine is active, and it is rebooted only when
     * REBOOT_DP_SERVER_ON_INIT is YES and the client reports itself active.
     */
    public void create() {
        DP_PATH = System.getProperty("DP_PATH", DP_PATH);
        DPFILE_PATH = System.getProperty("DPFILE_PATH", DPFILE_PATH);
        NEW_DPFILE_PATH = System.getProperty("NEW_DPFILE_PATH", NEW_DPFILE_PATH);
        if (isDPActive) {
            dp = new DPClient(isDPServer);
            if (dp.isActive()) {
                if (System.getProperty("REBOOT_DP_SERVER_ON_INIT", "NO").equalsIgnoreCase("YES")) {
                    dp.Reboot();
                }
            }
            else {
                Log.group(getClass()).info("DP Server disabled...");
            }
        }
    }

    /**
     * In server mode the file is not closed here, only uninitialized; both flags are cleared, so
     * open() does nothing until init() succeeds again.
     */
    public void unInit() {
        if (isDPActive && isDPinitialized) {
            if (!isDPServer) {
                dp.Close();
            }
            dp.UnInit();
            isDPinitialized = false;
            isDPOpen = false;
        }
    }
    
    /**
     * Case-insensitive; "sku" gives 1, while "BarCode" or any unknown text gives 0.
     */
    public static int getDPItemCodeFromString(String value) {
        if(value.equalsIgnoreCase("BarCode")) {
            return 0;
        } else if(value.equalsIgnoreCase("SKU")) {
            return 1;
        }
        return 0;
    }
    
    /**
     * Case-insensitive; "last promotion" gives 1, "false" gives 2, and any other text gives 0,
     * which lists all promotions.
     */
    public static int getShowDiscountMessageFromString(String value) {
        if(value.equalsIgnoreCase("All promotions")) {
            return 0;
        } else if(value.equalsIgnoreCase("Last Promotion")) {
            return 1;
        } else if(value.equalsIgnoreCase("False")) {
            return 2;
        }        
        return 0;
    }
    
    public void addNominativeTenderList(int tenderCode) {
        this.nominativeTenderList.add(tenderCode);
    }

    public void addPropertyListener(IPropertyListener listener) {
        this.propertyListeners.add(listener);
    }

    public void addTokenListener(ITokenListener listener) {
        this.tokenListeners.add(listener);
    }

    /**
     * Listeners are called synchronously in registration order with this manager as source, so a
     * slow listener delays the event that published.
     */
    public void publishPropertyEvent(String name, Object value) {
        for (int i = 0; i < this.propertyListeners.size(); i++) {
            this.propertyListeners.get(i).onPropertyEvent(this, name, value);
        }
    }

    /**
     * The first listener that does not answer TOKEN_NOT_INTERESTED decides: TOKEN_CANCEL, compared
     * by identity, throws; any other answer's value replaces the tag. When no listener answers,
     * the tag itself comes back, which replaceInnerToken then treats as unresolved.
     */
    private String publishTokenEvent(String token, long promotionCode) throws CancelValidationException {
        for (int i = 0; i < this.tokenListeners.size(); i++) {
            final ITokenListener.Token tokenRta = this.tokenListeners.get(i).onTokenEvent(token, promotionCode);

            if (tokenRta == ITokenListener.TOKEN_NOT_INTERESTED) {
                continue;
            }

            if (tokenRta == ITokenListener.TOKEN_CANCEL) {
                Log.group(getClass()).info("DPMgr::Token Canceled by: " + tokenRta.owner);
                throw new CancelValidationException();
            }

            Log.group(getClass()).info("DPMgr::Token Grabbed by: " + tokenRta.owner);
            return tokenRta.value;
        }

        return token;
    }

    /**
     * Returns 0 once a non-virtual processDiscount has run, so callers do not count the discount
     * that was already booked as lines.
     */
    public long getTotalDiscount() {
        if (discountProcessed==false) {
            return totalDiscount;
        }
        else {
            return 0;
        }
    }

    private void initVariables() {
        initVariables(true);
    }    
    
    /**
     * Resets all per-transaction state; initMember false keeps a member attached before the
     * transaction so startTransaction can resend it. The per-VAT arrays are reallocated with ten
     * slots, one per VAT code.
     */
    private void initVariables(boolean initMember) {
        this.rewards.clear();
        this.items.clear();
        this.negativeItems.clear();
        this.promoVars.clear();
        this.totalDiscount = 0;
        this.totalNotAffected = 0;
        this.totalPromoPoints = 0;
        this.totalPoints = 0;
        this.accumPoints = 0;
        this.discountProcessed = false;
        this.memberEntered = false;
        this.processDPRewardDiscount = true;
        this.mainItemizer = 0L;
        this.minimumOrderItemizer = 0L;
        this.discountableItemizer = 0L;
        this.lastDiscountPromotionCode = 0L;
        this.specialPlanPromotions.clear();
        if (initMember) {
            this.member = null;
        }
        this.rewardsCreditNote.clear();
        this.proccessDPRewardMessage = true;
        this.totalDiscountedIntTaxByVat = new long[10];
        this.totalDiscountedAmountByVat = new long[10];
        this.totalInternalTax = 0;
        this.totalDiscountInternalTax = 0;
        this.totalItemsAmount = 0;
        this.totalDiscounted = 0;        
        rewardModifierList.clear();
    }
    
    public void clearRewardModifierList() {
        rewardModifierList.clear();
    }
    
    public void addRewardModifier(long promotionCode, long entryId, long amount) {
        rewardModifierList.add(new RewardModifier(promotionCode, entryId, amount));
    }

    /**
     * Publishes the absolute sum of discounts, not-affected discounts and modifiers: totals of
     * -500, -100 and -50 publish "650".
     */
    public void publishTotalDiscount() {
        publishPropertyEvent("DP.totalDiscount", Long.valueOf(Math.abs(totalDiscount + totalNotAffected + getTotalRewardModfier())).toString());
        publishPropertyEvent("DP.messageRewards", getMessageRewards(true));
    }
    
    private long getTotalRewardModifier(Reward reward) {
        return getTotalRewardModifier(reward.promotionCode, Long.valueOf(reward.entryID));        
    }
    
    /**
     * Sums modifiers of one promotion; a null entryId sums all its entries, otherwise only
     * modifiers with that entry ID count.
     */
    private long getTotalRewardModifier(long promotionCode, Long entryId) {
        long total = 0;
        for (RewardModifier r : rewardModifierList) {
            if (r.promotionCode == promotionCode && (entryId == null || r.entryId == entryId)) {
                total += r.amount;
            }
        }
        return total;
    }
    
    /**
     * Sum of every modifier regardless of promotion, as added into the published discount total.
     */
    long getTotalRewardModfier() {
        long total = 0;
        for (RewardModifier r : rewardModifierList) {
            total += r.amount;
        }
        return total;        
    }

    /**
     * Called at the start of each sale; every branch resets the per-transaction state, so rewards
     * and itemizers never carry over from the previous sale.
     */
    public void startTransaction() {
        Log.group(getClass()).info("DP Trying to start transaction(" + this.isDPActive + ", " + this.isTransactionWithDP() + ", " + this.isManualRewards() + ")");
        // Retries the engine file open in case init or an earlier reload left it closed.
        open();
        // Entry IDs restart so the first item of the sale gets 1.
        this.entryID = 1;
        // Warns the cashier only when the sale should use the engine and a warning text is
        // configured.
        if (this.isTransactionWithDP() && !this.isDPOpen && configShowInactiveDPMessage != null) {
            Action.gui.showMessage(configShowInactiveDPMessage, 1, true);
        }
        this.rewardsCreditNote.clear();
        // An engine transaction starts only when none is open; in manual-rewards mode
        // StartTransaction is skipped but the rest of the setup still runs.
        if (this.isTransactionWithDP() && !inTransaction && isDPOpen) {
            if (!isManualRewards()) {
                dp.StartTransaction(Struc.ctl.tran, false);
            }
            // When the engine could not open the transaction, state is reset and inTransaction
            // stays false, so later events skip the engine through isErrorInOpenTrx.
            if (dp.isErrorInOpenTrx()) {
                initVariables(!sendMemberToEngine);
                Log.group(getClass()).info("Error in Transaction");
                return;
            }

            // Si el DP está en modo _Restore_, limpiamos el Link
            // con el mensaje "DP ESTA EN MODO DE RESPALDO".
            if (dp.IsRestored()) {
                Action.gui.clearLink(configDPRestoreStateMessage, 1);
                Log.group(getClass()).info("DP In Restore State");
            }

            Log.group(getClass()).info("DP In Trx");
            // Reset before inTransaction is set, so a member attached before the sale survives
            // when sendMemberToEngine is true.
            initVariables(!sendMemberToEngine);
            inTransaction = true;
            // Manual-rewards transactions are tracked by dpManual, so inTransaction stays false
            // and endTransaction takes its path through isManualRewards.
            if (isManualRewards()) {
                inTransaction = false;
            }
            // Invoice mode follows transaction code 4; it runs after inTransaction is set, so a
            // member attached for invoice-as-employee mode reaches the engine at once.
            setInvoiceMode(Struc.tra.code == 4);
            // Resends the member attached before the sale now that the engine transaction exists.
            if (sendMemberToEngine) {
                setDPMember(getDPMember());
                sendMemberToEngine = false;
            }
            // Any active listed transaction type turns cashier messages off; with an empty list
            // the flag keeps the true value set by initVariables.
            if (!disableDpRewardMessageList.isEmpty()) {
                boolean processDpRewardMessage = true;
                for(TransactionType trx: disableDpRewardMessageList) {
                    if (trx.isActive()) {
                        processDpRewardMessage = false;
                        break;
                    }
                }
                this.setProccessDPRewardMessage(processDpRewardMessage);
            }
        } else {
            initVariables(!sendMemberToEngine);
            Log.group(getClass()).info("DPEngine Not active in this transaction");
        }
    }
    
    /**
     * Both loops walk from the end so removing an element never shifts one not yet visited; items
     * linked by rewardId are removed too, then totals are rebuilt and republished except in
     * returns.
     */
    public void deleteRewardByRewardID(long rewardID) {
        int size = rewards.size();
        for (int i = 0; i < size; i++) {
            int j = size - 1 - i;
            Reward reward = rewards.get(j);
            if (reward.rewardID == rewardID) {
                rewards.remove(j);
            }
        }
        size = items.size();
        for (int i = 0; i < size; i++) {
            int j = size - 1 - i;
            if (items.get(j).rewardId == rewardID) {
                items.remove(j);
            }
        }
        computeTotalDiscounts();
        if (!isReturn()) {
            // Returns skip publishing so listeners keep the figures of the referenced sale.
            publishPropertyEvent("DP.totalDiscount", Long.valueOf(Math.abs(totalDiscount + totalNotAffected + getTotalRewardModfier())).toString());
            publishPropertyEvent("DP.messageRewards", getMessageRewards(true));
        }
    }
    
    /**
     * Returns the summed engine amount of the removed rewards: two rewards of -300 and -200 give
     * -500. Itemizers are not touched.
     */
    public long deleteRewardByPromotionCode(int promotionCode) {
        long amount = 0;
        int size = rewards.size();
        for (int i = 0; i < size; i++) {
            int j = size - 1 - i;
            Reward reward = rewards.get(j);
            if (reward.promotionCode == promotionCode) {
                amount += rewards.get(j).extendedRewardAmount;
                rewards.remove(j);
            }
        }
        computeTotalDiscounts();
        if (!isReturn()) {
            publishPropertyEvent("DP.totalDiscount", Long.valueOf(Math.abs(totalDiscount + totalNotAffected + getTotalRewardModfier())).toString());
            publishPropertyEvent("DP.messageRewards", getMessageRewards(true));
        }
        return amount;
    }

    /**
     * Returns false, after publishing the alert text, when the sale's line count or unit count
     * reaches a configured limit; a line limit of 50 stops promotion computing once GdSales holds
     * 50 lines.
     */
    private boolean computePromotions() {
        // Si se excedió la cantidad máxima de líneas o unidades Computa promociones en total, se sale.
        if(limitComputeRewardsQuantityLines > 0 && GdSales.items.size() >= limitComputeRewardsQuantityLines) {
            showMessageComputeRewardsInTotal();
            return false;
        }
        
        // The unit limit compares against the transaction's unit counter, so weighed and counted
        // items add to it as the transaction counts them.
        if(limitComputeRewardsQuantityUnits > 0 && Struc.tra.cnt >= limitComputeRewardsQuantityUnits) {
            showMessageComputeRewardsInTotal();
            return false;
        }
        
        return true;
    }
    
    private void showMessageComputeRewardsInTotal() {
        if(computeRewardsInTotalMessage != null) {
            publishPropertyEvent("DP.alertMessage", computeRewardsInTotalMessage);
        }
    }
    
    /**
     * When promotions were skipped during item entry, adjustTotal(0) sends the unchanged itemizers
     * so the engine computes them now, then the balance is recomputed. adjustTotal acts only
     * inside an engine transaction outside manual mode.
     */
    public void computeRewardsAtTotal() {
        if ((isTransactionWithDP() || isManualRewards()) && dp.isActive() && !dp.isErrorInOpenTrx()) {
            if (!computePromotions()) {
                adjustTotal(0);
                GdTrans.tra_balance();
            }
        }
    }

    // Evento asociado a las entradas de items
    public void itemEntryEvent() {
        if ((isTransactionWithDP() || isManualRewards()) && dp.isActive() && !dp.isErrorInOpenTrx()) {
            // In manual mode only dpManual sees the item, with true marking that it came through
            // this path.
            if (isManualRewards()) {
                dpManual.itemEntryEvent((Item) Struc.itm, true);
            } else {
                // Items with neither bit of 0x90 set go to the engine; items with bit 0x80 are
                // only kept for internal tax totals, and the rest are ignored.
                if ((Struc.itm.flag & 0x90) == 0) {
                    boolean itemVoid = false;
                    long amount = Struc.itm.amt;
                    long price = Struc.itm.getPrice();
                    long weight = (long) Struc.itm.qty;
                    String structure = Struc.itm.structure;
                    // A negative amount marks a void, which subtracts the amount from the
                    // itemizers and is reported to the engine as a void.
                    if (amount < 0) {
                        itemVoid = true;
                    }
                    boolean computePromotions = computePromotions();
                    // Reads the department's two hex digits as decimal digits: 0x25 (37) becomes
                    // 2*10+5 = 25.
                    int dpt = (Struc.itm.dpt_nbr / 16) * 10 + (Struc.itm.dpt_nbr % 16);
                    String number;
                    if (dpItemCode == 0) {
                        number = Struc.itm.number.trim();
                        // A 13-character barcode is sent as its first 12 characters; codes shorter
                        // than eight go whole.
                        if (number.length() >= 8 && this.discardItemDV) {
                            //Quita el Digito Verificador
                            number = number.substring(0, number.length() - 1);
                        }
                    } else {
                        number = Struc.itm.SKU;
                    }
                    
                    if(isConcatenateBarCodeToStructure()) {
                        // Barcode 12345 appends 0000000012345 to the structure sent with the item.
                        structure = structure + FmtIo.leftFill(Struc.itm.number.trim(), 13, '0');
                    }
                    
                    // Updated before the event so the engine sees totals that already include this
                    // item.
                    this.incItemizers(Math.abs(amount), true, true, itemVoid);

                    // Weighed items send the unit price per weight and the weight in dec instead
                    // of the line price and quantity.
                    if (Struc.itm.isWeight()) {
                        price = Struc.itm.getUnitPriceWeight();
                        weight = (long) Struc.itm.dec;
                    }

                    // The void reuses the entry IDs of matching earlier sales, one engine event
                    // per matched sale with that sale's quantity and amount, and the item keeps
                    // the first matched ID; if none match, no event is sent.
                    if (dpItemCode != 0 && itemVoid && useEntryIDInVoidItem==true) {
                        List<Itemdata> items2 = findDpEntryIdForItem(this.items, Struc.itm);
                        for (Itemdata i : items2) {
                            dp.ItemEntryEvent(i.DPEntryID, number, dpt, price, i.dec, i.qty, i.amt, itemVoid, true, true,
                                computePromotions, this.minimumOrderItemizer, this.discountableItemizer, this.mainItemizer, structure);
                        }
                        if (items2.size()>0) {
                            Struc.itm.DPEntryID = items2.get(0).DPEntryID;
                        }
                    } else {
                        // Each ordinary entry gets the next entry ID, which later links rewards
                        // back to this item.
                        Struc.itm.DPEntryID = this.entryID++;
                        dp.ItemEntryEvent(Struc.itm.DPEntryID, number, dpt, price, weight, (long) Struc.itm.qty, amount, itemVoid, Struc.itm.discountable, true,
                                computePromotions, this.minimumOrderItemizer, this.discountableItemizer, this.mainItemizer, structure);
                    }

                    // dpManual is told of engine items too, with false marking that the engine
                    // already received it.
                    dpManual.itemEntryEvent((Item) Struc.itm, false);

                    // A copy is stored so later changes to Struc.itm do not alter what rewards
                    // refer to.
                    Itemdata item = Struc.itm.copy();
                    this.items.add(item);
                    // Rewards are drained and totals resent only when promotion limits were not
                    // hit; computeRewardsAtTotal covers the skipped case.
                    if (computePromotions) {
                        this.updateRewards();
                        this.sendTotals();
                    }
                } else if ((Struc.itm.flag & 0x80) != 0) {
                    Itemdata item = Struc.itm.copy();
                    this.negativeItems.add(item);
                }
            }
        }
    }

    /**
     * Scans sold lines newest first for lines with the void's number, manual void allowed and
     * equal unit price, and returns negative copies covering the void quantity. Voids met before
     * their sales are subtracted from older sales: sales of 3 then 2 units, a prior void of 1 and
     * a new void of 3 give copies of 1 unit from the 2-unit line and 2 units from the 3-unit line.
     */
    private List<Itemdata> findDpEntryIdForItem(List<Itemdata> items2, Itemdata item) {
        // Weighed items compare by weight in dec, others by unit count.
        int qty = item.isWeight() ? item.dec : item.qty;
        int voidQty = 0;
        int available = 0;
        int qtyToVoid = 0;

        List<Itemdata> aux = new ArrayList<Itemdata>();
        List<Integer> weightVoidList = new ArrayList<Integer>();

        for (int i = items2.size() - 1; i >= 0; i--) {
            Itemdata itm = items2.get(i);

            //if found with same number and allow manual void
            if (itm.number.equals(item.number) && itm.allowManualVoid) {

                //verify equality in unit price
                boolean equal = true;

                if (itm.isWeight()) {
                    equal = (itm.getUnitPriceWeight() == item.getUnitPriceWeight());
                } else {
                    equal = (itm.getUnitPrice() == item.getUnitPrice());
                }

                if (equal) {
                    if (itm.amt > 0 && qty > 0) {
                        // A weighed sale is available only when its weight equals the void's
                        // weight and no earlier void of that same weight was already matched
                        // against it.
                        if (itm.isWeight()) {
                            available = itm.dec;
                            if (itm.dec != item.dec)
                                available = 0;
                            //verify if already voided and available is > 0
                            for (Integer weight : weightVoidList) {
                                if (weight == itm.dec) {
                                    weightVoidList.remove(weight);
                                    available = 0;
                                    break;
                                }
                            }
                        } else {
                            // Count items subtract the pending void quantity; what exceeds this
                            // line carries to the next older line, so a pending 5 against a line
                            // of 3 leaves nothing available and 2 pending.
                            available = itm.qty - voidQty;
                            voidQty = (voidQty >= itm.qty) ? voidQty - itm.qty : 0;
                        }
                        //void Item will be added
                        if (available > 0) {
                            // Takes as much as the line offers, up to what is left to void; once
                            // qty reaches 0 no further lines are taken.
                            qtyToVoid = (available >= qty) ? qty : available;
                            qty -= qtyToVoid;
                            Itemdata itm2 = itm.copy();
                            if (itm.isWeight()) {
                                itm2.dec = qtyToVoid;
                                // Unit price 2500 and weight 400 give -(2500*400)/1000 = -1000.
                                itm2.amt = (-(itm2.getUnitPriceWeight() * itm2.dec) / 1000);
                            } else {
                                itm2.qty = qtyToVoid;
                                // Uses the override price prpov, else prpos, when positive and
                                // different from price; price 100, prpov 80 and 2 units give -160.
                                int price = itm.price;
                                if (itm.prpov > 0 && itm.prpov != itm.price) {
                                    price = itm.prpov;
                                } else if (itm.prpos > 0 && itm.prpos != itm.price) {
                                    price = itm.prpos;
                                }
                                itm2.amt = -price * qtyToVoid;
                                itm2.dec = itm2.qty;
                            }
                            aux.add(itm2);
                        }
                    } else if (itm.amt < 0) {
                        // Voids found before their sales are remembered: one weight per void for
                        // weighed items, a summed quantity for others.
                        if (itm.isWeight()) {
                            weightVoidList.add(itm.dec);
                        } else {
                            voidQty += itm.qty;
                        }
                    }
                }
            }
        }

        return aux;
    }

    /**
     * Reports a tender to the engine and, if that changes the discount, folds the change into the
     * tender itself; balance is the amount due before this tender.
     */
    public void tenderEvent(boolean tnd_void, long balance) {
        if (isTransactionWithDP() && dp.isActive() && !dp.isErrorInOpenTrx() && !isManualRewards()) {
            long totalDiscountOld = totalDiscount;
            // On a tender void, the discount that was added to this tender is taken back out
            // before reporting.
            if (tnd_void) {
                Struc.itm.amt -= Struc.itm.dscDP;
            }
            // The engine gets the tender without its surcharge and additional tax.
            long amount = Struc.itm.amt - Struc.itm.tenderSurcharge - Struc.itm.additionalTaxTender;
            if (versionTenderEvent == 0) {
                // Each tender uses up an entry ID just like an item.
                dp.TenderEvent(this.entryID++, Struc.itm.tnd, Struc.itm.subTenderCode, amount, tnd_void,
                        this.minimumOrderItemizer, this.discountableItemizer, this.mainItemizer, Struc.itm.getInstallments());
            } else {
                dp.TenderEventExt1(this.entryID++, Struc.itm.tnd, Struc.itm.subTenderCode, amount, tnd_void,
                        this.minimumOrderItemizer, this.discountableItemizer, this.mainItemizer, Struc.itm.getInstallments(), Struc.itm.bankCode);
            }
            this.updateRewards();
            this.sendTotals();
            // Change in the engine discount total caused by this tender alone; it is added to the
            // tender amount below, so a change of -100 lowers the tender by 100.
            long deltaDiscount = totalDiscount - totalDiscountOld;
            // With a surcharge on a non-nominative tender, the change goes straight into the
            // tender and the surcharge is recomputed.
            if (!tnd_void && deltaDiscount != 0 && !isNominativeTender(Struc.itm.tnd, Struc.itm) && Struc.itm.tenderSurcharge != 0) {
                Struc.itm.dscDP = deltaDiscount;
                Struc.itm.amt += deltaDiscount;
                GdTndrs.computeSurcharge(true);
            } else {
                // Recomputes additional taxes and removes their drop from the change, so the
                // tender is not reduced twice for the same amount.
                if (deltaDiscount != 0 && AdditionalTransactionTaxes.getInstance().isAvailable() && !tnd_void) {
                    long deltaAdditionalTax = AdditionalTransactionTaxes.getInstance().getTotal();
                    AdditionalTransactionTaxes.getInstance().compute(false);
                    deltaAdditionalTax -= AdditionalTransactionTaxes.getInstance().getTotal();
                    deltaDiscount -= deltaAdditionalTax;
                }
                // Applied only when the tender, after the discount, exceeds what is due: balance
                // 1000, change -100 and tender 1200 give 1000-100-1200 = -300 < 0, while a tender
                // of 500 gives 400 and stays as is.
                if (!tnd_void && deltaDiscount != 0 && !isNominativeTender(Struc.itm.tnd, Struc.itm) && balance + deltaDiscount - Struc.itm.amt < 0) {
                    // With that tender of 1200, the change becomes -300 and the tender 900,
                    // exactly the discounted balance; without the flag it is -100 and 1100.
                    if(applyTenderDiscountOnlyChangeDue) {
                        deltaDiscount = balance + deltaDiscount - Struc.itm.amt;
                    }
                    Struc.itm.dscDP = deltaDiscount;
                    Struc.itm.amt += deltaDiscount;
                    // A tender pushed below zero is kept at 1.
                    if (Struc.itm.amt < 0) {
                        Struc.itm.amt = 1;
                    }
                    // Refreshes the tender's converted amount from the new amount and copies it on
                    // with copyAmountToEcn.
                    Struc.itm.pos = Struc.tnd[Struc.itm.tnd].hc2fc(Struc.itm.amt);
                    Struc.itm.copyAmountToEcn();
                }
            }
        }
    }

    public boolean isNominativeTender(int tenderCode) {
        return isNominativeTender(tenderCode, null);
    }

    /**
     * With a tender item, its own isNominative flag also counts.
     */
    public boolean isNominativeTender(int tenderCode, Itemdata tender) {
        if (tender == null) {
            return this.nominativeTenderList.contains(tenderCode);
        } else {
            return this.nominativeTenderList.contains(tenderCode) || tender.isNominative;
        }
    }

    /**
     * Rewards and items are not cleared here, so readers such as getDiscountRewardsLastTransaction
     * still see the sale until the next startTransaction.
     */
    public void endTransaction() {
        this.entryID = 1;
        // A sale disabled midway only ends the engine transaction if one was opened, with no
        // member update and no published reset.
        if (tempDisable) {
            if (inTransaction) {
                dp.EndTransaction();
            }
            inTransaction = false;
            dpManual.endTransaction();
            tempDisable = false;
            return;
        }

        if (inTransaction || isManualRewards()) {
            // The engine's member update is parsed, published as DP.memberUpdate, and its promo
            // var changes are written and published.
            if (isMemberEntered() && !isManualRewards()) {
                String memberUpdate = dp.UpdateMember(isMemberDPUpdate());
                memberUpdateParser.parse(memberUpdate);
                publishPropertyEvent("DP.memberUpdate", memberUpdateParser.getMember());
                publishPromoVarsUpdate();
            }
            // Manual mode never opened an engine transaction, so only dpManual is ended.
            if (!isManualRewards()) {
                dp.EndTransaction();
            }
            inTransaction = false;
            dpManual.endTransaction();
            tempDisable = false;
            publishPropertyEvent("DP.totalDiscount", "0");
            publishPropertyEvent("DP.messageRewards", "");
            // Clears the restore-state link shown by startTransaction.
            if (dp.IsRestored()) {
                Action.gui.clearLink(configDPRestoreStateMessage, 1);
            }
        }
    }

    /**
     * Writes one data-collection record per promo var change, keyed by its ID, then publishes the
     * entry itself.
     */
    private void publishPromoVarsUpdate() {
        Iterator it = memberUpdateParser.getPromoVarsToUpdateEntrySet().iterator();
        while (it.hasNext()) {
            java.util.Map.Entry pv = (java.util.Map.Entry) it.next();
            Itmdc.IDC_write(IdcType.PROMO, 0, 3, pv.getKey().toString(), 0L, (Long) pv.getValue());
            publishPropertyEvent("DP.promoVarUpdate", pv);
        }
    }

    /**
     * Acts only while inTransaction is set, then resets all state including the member;
     * credit-note rewards are cleared in any case.
     */
    public void cancelTransaction() {
        if (inTransaction) {
            if (!isManualRewards()) {
                dp.CancelTransaction();
            }
            inTransaction = false;
            tempDisable = false;
            dpManual.cancelTransaction();
            publishPropertyEvent("DP.totalDiscount", "0");
            publishPropertyEvent("DP.messageRewards", "");
            initVariables();
        }
        this.rewardsCreditNote.clear();
    }

    /**
     * Resets the special-plan amount already used on each stored item, read through the singleton.
     */
    public void clearSpecialPlanInformation() {
        Iterator<Itemdata> it = DPMgr.getInstance().getItemIterator();
        while (it.hasNext()) {
            Itemdata item = it.next();
            item.setSpecialPlanAmountUsed(0L);
        }
    }

    /**
     * Returns, per item entry ID, the absolute item discount plus that item's share of the global
     * discount, shared out by Prorate over the item amounts. With addRewardModifiers, each
     * reward's modifiers count too.
     */
    public Map<Long, Long> getAmountDiscountSpecialPlan(boolean addRewardModifiers) {
        Iterator it = DPMgr.getInstance().getItemIterator();
        List<Long> itemDiscountTotals = new ArrayList<Long>();
        List<Long> itemTotals = new ArrayList<Long>();
        List<Long> itemId = new ArrayList<Long>();
        Map<Long, Long> mapDiscount = new HashMap<Long, Long>();
        while (it.hasNext()) {
            Item itm = (Item) it.next();
            Reward[] rewards = DPMgr.getInstance().getItemDiscountRewards(itm, false);
            long totalRewards = 0;
            for (int index = 0; index < rewards.length; index++) {
                totalRewards += Math.abs(rewards[index].getExtendedRewardAmount());
                if (addRewardModifiers) {
                    totalRewards += Math.abs(getTotalRewardModifier(rewards[index]));
                }
            }
            itemTotals.add(new Long(itm.getAmt()));
            itemId.add(new Long(itm.DPEntryID));
            itemDiscountTotals.add(new Long(Math.abs(totalRewards)));
        }
        Reward[] rewards = RunTime.get().dp.getGlobalDiscountRewards(false, true, false);
        long globalDiscount = 0;
        for (int i = 0; i < rewards.length; i++) {
            globalDiscount += Math.abs(rewards[i].getExtendedRewardAmount());
            if (addRewardModifiers) {
                globalDiscount += Math.abs(getTotalRewardModifier(rewards[i]));
            }
        }
        // Prorate returns one share per item total, in the same order as itemId, so index i pairs
        // each share with its entry ID.
        Prorate prorate = Prorate.create(itemTotals, globalDiscount);
        List<Long> discounts = prorate.get();
        for (int i = 0; i < items.size(); i++) {
            mapDiscount.put(itemId.get(i), itemDiscountTotals.get(i) + discounts.get(i));
        }
        return mapDiscount;
    }

    public void processSpecialPlan(Itemdata tender, SpecialPlanDescription specialPlanDescription, int type) {
        processSpecialPlan(tender, specialPlanDescription, null, type);
    }

    public void processSpecialPlan(Itemdata tender, SpecialPlanDescription specialPlanDescription) {
        processSpecialPlan(tender, specialPlanDescription, null, 0);
    }

    public void processSpecialPlan(Itemdata tender, ISpecialPlanCallback callback) {
        processSpecialPlan(tender, null, callback, 0);
    }

    /**
     * Collects the plans, ordered by promotion code, that accept this tender and type, pass the
     * callback and offer installments; the cashier then picks a plan and an installment, and the
     * tender gets both only when the installment is positive.
     */
    private void processSpecialPlan(Itemdata tender, SpecialPlanDescription specialPlanDescription, ISpecialPlanCallback callback, int type) {
        if (isTransactionWithDP() && dp.isActive() && !dp.isErrorInOpenTrx()) {
            SortedMap<Long, SpecialPlanPomotion> promotions = new TreeMap<Long, SpecialPlanPomotion>();
            Iterator<SpecialPlanPomotion> it = specialPlanPromotions.values().iterator();
            // Reward modifiers are counted unless a callback asks otherwise.
            Map<Long, Long> discountsMap = getAmountDiscountSpecialPlan(callback != null ? callback.isAddRewardModifier() : true);
            while (it.hasNext()) {
                SpecialPlanPomotion plan = it.next();
                // Without a callback every plan matching tender and type is offered; with one, its
                // accept() filters too.
                if (plan.isTenderInPromotion(tender) && plan.getType() == type && (callback == null || callback.accept(plan))) {
                    SortedSet<Integer> installments = plan.getInstallments(tender, callback);
                    if (installments.isEmpty()) {
                        continue;
                    } else {
                        promotions.put(plan.getPromotionCode(), plan);
                    }
                }
            }
            if (!promotions.isEmpty()) {
                // A null plan means the menu was cancelled, and the tender keeps no plan.
                SpecialPlanPomotion plan = chooseSpecialPlanPromotion(tender, promotions, discountsMap, callback);
                if (plan != null) {
                    int installment = chooseSpecialPlanInstallment(plan, tender, specialPlanDescription, callback);
                    if (installment > 0) {
                        tender.setSpecialPlanInstallment(installment);
                        tender.setSpecialPlan(plan);
                    }
                }
            }
        }
    }

    /**
     * Lists each plan with a positive amount as its name padded to 25 characters, " $" and the
     * amount left-padded to 10; menu codes run from 1 and the chosen value is the promotion code.
     * Returns null when the menu is cancelled.
     */
    private SpecialPlanPomotion chooseSpecialPlanPromotion(Itemdata tender, SortedMap<Long, SpecialPlanPomotion> promotions, Map<Long, Long> discountsMap, ISpecialPlanCallback callback) {
        DataEntryMenuInput menu = new DataEntryMenuInput("", 1, configSpecialsPlansMessage, configSpecialsPlansMessage, configPlanMessage, 3);
        menu.setGuiModalId(GuiModalId.SPECIAL_PLANS);
        Iterator<SpecialPlanPomotion> it = promotions.values().iterator();
        int code = 1;
        // With one plan and a callback that allows it, that plan is taken without showing the
        // menu.
        if (promotions.values().size() == 1 && callback != null && callback.isSelectSingletonPlan()) {
            return (SpecialPlanPomotion) promotions.values().toArray()[0];
        }
        while (it.hasNext()) {
            SpecialPlanPomotion plan = it.next();
            plan.setMapDiscount(discountsMap);
            long amountPlan = plan.getAmountPlan(callback);
            if (amountPlan > 0) {
                // Plan amounts come from the discount map set just before, so each plan sees the
                // same per-item discounts.
                if (amountPlan > tender.amt && configShowTenderAmtInSpecialPlan) {
                    amountPlan = tender.amt;
                }
                String name = FmtIo.rightFill(plan.getPromotionName(), 25, ' ') + " $" + FmtIo.leftFill(Basis.editMoney(0, amountPlan), 10, ' ');
                menu.addMenuElement(code, name, "" + plan.getPromotionCode());
                code++;
            }
        }

        boolean result = menu.execute(null, tender);
        if (result) {
            long promotionCode = Long.parseLong(menu.getResult());
            return promotions.get(promotionCode);
        }
        return null;
    }

    /**
     * One installment menu row; rows are sorted by code before being added, and the installment
     * text is the value the menu returns.
     */
    private static class DataSort {

        private final int code;
        private final String name;
        private final String installment;

        public DataSort(int code, String name, String installment) {
            this.code = code;
            this.name = name;
            this.installment = installment;
        }

        @Override
        public String toString() {
            return "" + code;
        }
    }

    /**
     * Returns the chosen installment count, or 0 when there are none or the menu is cancelled.
     * Without a callback, default labels use the installment as menu code (3 installments give
     * code 3); with a callback, getInstallment maps position and installment to a code; a given
     * description keeps codes counting from 1.
     */
    private int chooseSpecialPlanInstallment(SpecialPlanPomotion plan, Itemdata tender, SpecialPlanDescription specialPlanDescription, ISpecialPlanCallback callback) {
        SortedSet<Integer> installments = plan.getInstallments(tender, callback);
        if (!installments.isEmpty()) {

            //Autoselect if only one installment
            if (installments.size() == 1 && callback != null && callback.isSelectSingletonCuota()) {
                return installments.first();
            }

            DataEntryMenuInput menu = new DataEntryMenuInput("", 1, configPlansMessage, configPlansCaption,
                    configPlanMessage, 2);
            menu.setGuiModalId(GuiModalId.INSTALLMENT_PLANS);
            Iterator it = installments.iterator();
            List<DataSort> menuList = new ArrayList<DataSort>();
            int code = 1;
            while (it.hasNext()) {
                int installment = (Integer) it.next();
                String name;
                if (specialPlanDescription == null) {
                    // Callback text wins; otherwise a default label such as "Plan de 3 Cuotas" is
                    // built from the configured captions.
                    if (callback != null && callback.getSpecialPlanDescription(plan, installment) != null) {
                        name = callback.getSpecialPlanDescription(plan, installment);
                    } else {
                        name = configPlanOfMessage + " " + installment + " " + (installment > 1 ? configInstallmentsMessage : configInstallmentMessage);
                        if (callback == null) {
                            code = installment;
                        }
                    }

                } else {
                    name = specialPlanDescription.getSpecialPlanDescriptionWithSurcharge(installment);
                }
                // Rows the callback rejects are skipped before a code is taken, so positions
                // passed to getInstallment stay contiguous.
                if (callback != null && !callback.accept(plan, installment)) {
                    continue;
                }
                if (callback != null) {
                    code = callback.getInstallment(menuList.size() + 1, installment);
                }
                menuList.add(new DataSort(code, name, "" + installment));
                code++;
            }
            // Orders rows by menu code, whatever order the installments or callback produced.
            Comparator<DataSort> byCode = new Comparator<DataSort>() {
                public int compare(DataSort arg0, DataSort arg1) {
                    return arg0.code - arg1.code;
                }
            };
            Collections.sort(menuList, byCode);
            for (DataSort d : menuList) {
                menu.addMenuElement(d.code, d.name, d.installment);
            }
            // The row's value is the installment as text, so the result parses straight to it.
            boolean result = menu.execute(null, tender);
            if (result) {
                return Integer.parseInt(menu.getResult());
            }
        }
        return 0;
    }

    // Maps the engine's raw reward type to the reward group handled here
    private int getRewardType(Reward reward) {
        // Group 1 rewards are discounts, 5 promo points and 6 points in computeTotalDiscounts; 4
        // feed promo vars, 2 cashier messages, 3 video clips and 7 new-format special plans in
        // proccessReward. Unlisted raw types, such as 22 and 23 used by printMessagesTrailer, give
        // 0 and get no group handling.
        switch (reward.rewardType) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                return 1;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
                return 6;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                return 5;
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 32:
                return 4;
            case 21:
                return 2;
            case 24:
                return 7;
            case 26:
                return 3;
            default:
                return 0;
        }
    }

    /**
     * Drains the engine's pending rewards: GetReward is called until a parsed reward reports a
     * nonzero result, and only results of 0 are processed, with repeated IDs turned into
     * replacements. Totals and prorated amounts are then rebuilt and published.
     */
    void updateRewards() {
        if (!dp.isErrorInOpenTrx()) {
            long rta = 0L;
            // The reward that ends the loop is discarded; it only signals that nothing is pending.
            while (rta == 0L) {
                String sReward = dp.GetReward();
                Reward reward = createReward(sReward);

                rta = reward.getResult();
                if (rta == 0L) {
                    proccessReward(reward, true);
                }
            }
            this.computeTotalDiscounts();
            // Runs after the totals so prorated amounts reflect the rewards just stored.
            this.prorateRewards();
            publishPropertyEvent("DP.totalDiscount", Long.valueOf(Math.abs(totalDiscount + totalNotAffected + getTotalRewardModfier())).toString());
            this.publishPropertyEvent("DP.messageRewards", this.getMessageRewards(true));
        }
    }

    /**
     * For each discount promotion, all its discount rewards are prorated together over their
     * items' amounts; the processed map, keyed by reward ID, makes each promotion's group handled
     * once.
     */
    private void prorateRewards() {
        if (configCalculateProrateExtendedAmount) {
            Map<Long, Boolean> processed = new HashMap<Long, Boolean>();
            for (int i = 0; i < rewards.size(); i++) {
                Reward reward = rewards.get(i);
                if (!processed.containsKey(reward.rewardID)) {
                    processed.put(reward.rewardID, Boolean.TRUE);
                    if (getRewardType(reward) == 1) {
                        List<Reward> rewardPromotionCode = getDiscountRewardsByPromotionCode(reward.promotionCode);
                        List<Long> itemAmounts = new ArrayList<Long>();
                        long totalReward = 0l;
                        for (int j = 0; j < rewardPromotionCode.size(); j++) {
                            processed.put(rewardPromotionCode.get(j).rewardID, Boolean.TRUE);
                            totalReward += rewardPromotionCode.get(j).extendedRewardAmount;
                            // Weighed items weigh in with their line amount, others with unit
                            // price times units discounted.
                            Item item = this.getItemReward(rewardPromotionCode.get(j).entryID);
                            if (item != null) {
                                if (item.isWeight()) {
                                    itemAmounts.add(Long.valueOf(item.getAmt()));
                                } else {
                                    itemAmounts.add(Long.valueOf(item.getPrice() * rewardPromotionCode.get(j).getQuantityDiscounted()));
                                }
                            }
                        }
                        // Proration happens only when every reward of the promotion found its
                        // item; otherwise each reward keeps its engine amount.
                        if ((itemAmounts.size() == rewardPromotionCode.size()) && (configProrrateAllRewards || reward.isRedistributeDiscount())) {
                            Prorate pr = Prorate.create(itemAmounts, totalReward);
                            List<Long> amounts = pr.get();
                            for (int j = 0; j < rewardPromotionCode.size(); j++) {
                                rewardPromotionCode.get(j).extendedProratedRewardAmount = amounts.get(j);
                            }
                        } else {
                            for (int j = 0; j < rewardPromotionCode.size(); j++) {
                                rewardPromotionCode.get(j).extendedProratedRewardAmount = rewardPromotionCode.get(j).extendedRewardAmount;
                            }
                        }
                    } else {
                        reward.extendedProratedRewardAmount = reward.extendedRewardAmount;
                    }
                }
            }
        }
    }

    /**
     * Group 1 rewards only; getRewardsByPromotionCode returns every group.
     */
    public List<Reward> getDiscountRewardsByPromotionCode(long promotionCode) {
        List<Reward> ls = new ArrayList<Reward>();
        for (int i = 0; i < rewards.size(); i++) {
            Reward reward = rewards.get(i);
            if (reward.promotionCode == promotionCode && getRewardType(reward) == 1) {
                ls.add(reward);
            }
        }
        return ls;
    }
    
    public List<Reward> getRewardsByPromotionCode(long promotionCode) {
        List<Reward> ls = new ArrayList<Reward>();
        for (int i = 0; i < rewards.size(); i++) {
            Reward reward = rewards.get(i);
            if (reward.promotionCode == promotionCode) {
                ls.add(reward);
            }
        }
        return ls;
    }

    /**
     * Stores a reward reported by the engine and applies its side effects with adjustmentAmt, the
     * net change the reward brings.
     */
    protected void proccessReward(Reward reward, boolean validateDuplicated) {
        long adjustmentAmt = 0l;

        // Si el rewardID ya existe, se marca la Reward como reemplazo.
        if (validateDuplicated) {
            validateDuplicatedRewardID(reward);
        }

        // A reversal removes the stored reward with the same ID and continues with a copy of it
        // marked reversed; the change is the negated incoming amount, or the negated stored amount
        // when the incoming one is 0: stored -200 with incoming 0 gives +200.
        if (reward.reversal != 0) {
            for (int i = 0; i < rewards.size(); i++) {
                Reward rewardModified = rewards.get(i);

                if (rewardModified.rewardID == reward.rewardID) {
                    if (!processDPRewardDiscount && getRewardType(rewardModified) == 1) {
                        return;
                    }

                    adjustmentAmt = -(reward.extendedRewardAmount);
                    reward = rewardModified.copy();

                    // Reversals may arrive without an amount, so the stored amount is undone
                    // instead.
                    if (adjustmentAmt == 0l) {
                        adjustmentAmt = -(reward.extendedRewardAmount);
                    }

                    reward.reversal = 1;
                    rewards.remove(i);
                }
            }
        } else if (reward.replacement != 0) {
            // A replacement swaps in the new reward; the change is new minus old: -300 replacing
            // -200 gives -100.
            int size = rewards.size();
            for (int i = 0; i < size; i++) {
                Reward rewardModified = rewards.get(i);

                if (rewardModified.rewardID == reward.rewardID) {
                    if (!processDPRewardDiscount && getRewardType(rewardModified) == 1) {
                        return;
                    }

                    adjustmentAmt = reward.extendedRewardAmount - rewardModified.extendedRewardAmount;
                    rewards.set(i, reward);
                }
            }
        } else {
            // No agregar la recompensa si no debe ser procesada.
            if (!reward.manualReward && !processDPRewardDiscount && getRewardType(reward) == 1) {
                return;
            }

            // A new reward adds its whole amount.
            adjustmentAmt = reward.extendedRewardAmount;
            rewards.add(reward);
        }

        switch (getRewardType(reward)) {
            case 1:
                // Discount changes move the main and discountable itemizers, and the minimum order
                // one only when the reward affects it.
                if (reward.detailedDataReward == 1 && !reward.skipDpItemizer) {
                    incItemizers(adjustmentAmt, true, reward.affectMinimumOrder != 0, false);
                }
                // Set for every discount change, reversals included, so the message shows the
                // promotion touched last.
                lastDiscountPromotionCode = reward.promotionCode;
                break;
            case 2:
                // Messages are parsed only for fresh, item-linked rewards; transaction-level ones
                // wait for displayPromoMessages. A cancelled tag drops the message without error.
                if (reward.reversal == 0 && reward.replacement == 0 && reward.entryID != 0l && proccessDPRewardMessage) {
                    try {
                        this.couponActivationDetected = false;
                        String parsedRewardBuffer = this.parseMessage(reward.arrRewardBuffer, reward.promotionCode);
                        if (parsedRewardBuffer.length() > 0 && messageDisplayed == false) {
                            this.publishPropertyEvent("DP.cashierMessage", parsedRewardBuffer);
                        }
                        // The coupon tag replaces the reward's buffer, so the published reward
                        // carries the tag rather than the message.
                        if (this.couponActivationDetected) {
                            reward.arrRewardBuffer = this.couponActivationParsedTag;
                            this.publishPropertyEvent("DP.couponActivation", reward);
                            this.couponActivationDetected = false;
                        }
                    } catch (CancelValidationException e) {
                    }
                }
                break;
            case 3:
                if (reward.reversal == 0 && reward.replacement == 0 && reward.entryID != 0l) {
                    this.publishPropertyEvent("DP.videoClip", reward.arrRewardBuffer);
                }
                break;
            case 4:
                // Promo var 1010 is not accumulated; its base amount becomes the DPGroup of the
                // current item Struc.itm. Other promo vars accumulate the change, so a reversal
                // subtracts what was added.
                if (isSpecialPlanPromoVar(reward.promoVarID)) {
                    processSpecialPlanPromotion(reward);
                } else {
                    if(reward.promoVarID == 1010L) {
                        Struc.itm.DPGroup = (int)reward.baseRewardAmount;
                    } else {
                        this.addPromoVar((int) reward.promoVarID, adjustmentAmt);
                    }
                }

                break;
            case 7:
                processSpecialPlanPromotionNewFormat(reward);
                break;
        }
    }

    /**
     * A new reward whose ID is already stored becomes a replacement, so a reward sent twice is not
     * counted twice.
     */
    private void validateDuplicatedRewardID(Reward reward) {
        if (reward.reversal == 0 && reward.replacement == 0) {
            int size = rewards.size();
            for (int i = 0; i < size; i++) {
                Reward rewardModified = rewards.get(i);
                if (rewardModified.rewardID == reward.rewardID) {
                    reward.replacement = 1;
                }
            }
        }
    }

    /**
     * Adds to the stored total but publishes only the delta: stored 10 plus 5 stores 15 and
     * publishes 5.
     */
    public void addPromoVar(int promoVarID, long promoVarValue) {
        Long key = (long) promoVarID;

        Long value = promoVars.get(key);

        if (value != null) {
            promoVars.put(key, promoVarValue + value);

        } else {
            promoVars.put(key, promoVarValue);
        }

        publishPropertyEvent("DP.addPromoVar", new PromoVar(promoVarID, promoVarValue));
    }

    /**
     * Checks this transaction's values first, then the member's.
     */
    public boolean existsPromoVar(int promoVarID) {
        boolean retVal = false;

        if (promoVars != null) {
            Long key = (long) promoVarID;

            Long value = promoVars.get(key);

            if (value != null) {
                retVal = true;
            } else if (member != null) {
                retVal = member.existsPromoVar(promoVarID);
            }
        }

        return retVal;
    }

    /**
     * 15 from this transaction and 100 from the member return 115.
     */
    public long getPromoVarValue(int promoVarID) {
        long promoVarTotalValue = 0;

        Long key = (long) promoVarID;

        Long value = promoVars.get(key);

        if (value != null) {
            promoVarTotalValue += value;
        }

        if (member != null) {
            promoVarTotalValue += member.getPromoVar(promoVarID);
        }

        return promoVarTotalValue;
    }

    /**
     * Promo var IDs handled by processSpecialPlanPromotion instead of the promoVars map.
     */
    private boolean isSpecialPlanPromoVar(long promoVarID) {
        return (promoVarID == 1001L
                || promoVarID == 1002L
                || promoVarID == 1003L
                || promoVarID == 1004L
                || promoVarID == 1006L
                || promoVarID == 1005L
                || promoVarID == 1007L);
    }

    /**
     * Only detailed rewards count; point rewards of +50 and -20 give totalPoints 30 and
     * accumPoints 50.
     */
    protected void computeTotalDiscounts() {
        totalDiscount = 0L;
        totalNotAffected = 0L;
        totalPromoPoints = 0L;
        totalPoints = 0L;
        accumPoints = 0L;

        for (int i = 0; i < rewards.size(); i++) {
            Reward reward = rewards.get(i);

            if (reward.detailedDataReward == 1) {
                switch (getRewardType(reward)) {
                    case 1:
                        // Not-affected discounts are kept apart so they can be shown in the
                        // published total without being booked as discount lines.
                        if (reward.notAffected) {
                            totalNotAffected += reward.extendedRewardAmount;
                        } else {
                            totalDiscount += reward.extendedRewardAmount;
                        }
                        break;

                    case 6:
                        totalPoints += reward.extendedRewardAmount;

                        //acumulamos toda la cantidad positiva de puntos
                        if (reward.extendedRewardAmount > 0) {
                            accumPoints += reward.extendedRewardAmount;
                        }
                        break;
                    case 5:
                        totalPromoPoints += reward.extendedRewardAmount;
                        break;

                    default:
                        break;
                }
            }
        }
    }

    protected boolean isReturn() {
        return Struc.tra.isAnyVoidTransaction();
    }

    /**
     * The engine is used only when active and not disabled for this sale, in transaction codes 0
     * or 4 or those allowing it, and never in returns, debit notes or item orders.
     */
    protected boolean isTransactionWithDP() {
        boolean result = false;
        if(isDPActive && !tempDisable && (Struc.tra.code == 0 || Struc.tra.code == 4 || Struc.tra.allowDp) && !isReturn() && !Struc.tra.isDebitNote()
            && !RunTime.get().transaction.isItemOrder()) {
            result = true;
        }
        return result;
    }

    /**
     * processDiscount builds discount lines in Struc.itm, so the current item is saved and put
     * back afterwards.
     */
    public void sendVirtualDiscountToFiscal() {
        Itemdata item = Struc.itm;
        this.processDiscount(true);
        Struc.itm = item;
    }

    public void processDiscount() {
        processDiscount(false);
    }

    /**
     * The first pass fills the per-VAT totals of item-level discounts, which acumDescItemsByTax
     * needs to split transaction-level discounts; the second prints. A virtual run leaves
     * discountProcessed false and books nothing, so it can repeat; a real run happens once per
     * transaction.
     */
    public void processDiscount(boolean virtual) {
        if (isDPActive) {
            List<Reward> rewardsConsolidated = consolidateRewards();
            // Fresh arrays each run, because printItemDiscount subtracts from them as it prints.
            this.totalDiscountedIntTaxByVat = new long[10];
            this.totalDiscountedAmountByVat = new long[10];
            this.totalInternalTax = this.getTotalInternalTax();
            this.totalItemsAmount = this.getTotalItemsAmount();
            this.totalDiscountInternalTax = 0;
            this.totalDiscounted = 0;
            for (int i = 0; i < rewardsConsolidated.size(); i++) {
                Reward reward = rewardsConsolidated.get(i);

                if (reward.detailedDataReward == 1) {
                    switch (getRewardType(reward)) {
                        case 1:
                            this.getTotalVatItemInternalTax(reward, this.totalDiscountedIntTaxByVat, this.totalDiscountedAmountByVat);
                            break;
                        default:
                            break;
                    }
                }
            }
            if (discountProcessed == false) {
                if (!virtual) {
                    discountProcessed = true;
                }
                // Reset before printing, in virtual runs too.
                Struc.tra.dsc_dp = 0;

                for (int i = 0; i < rewardsConsolidated.size(); i++) {
                    Reward reward = rewardsConsolidated.get(i);
                    if (reward.detailedDataReward == 1) {
                        switch (getRewardType(reward)) {
                            case 1:
                                printDiscount(reward, virtual);
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Merges discount rewards on copies, so stored rewards stay unchanged; the first reward of a
     * group is kept and later ones add their amounts and item totals. Not-affected rewards are
     * left out.
     */
    private List<Reward> consolidateRewards() {
        List<Reward> rewardsConsolidated = new ArrayList<Reward>();
        for (int i = 0; i < rewards.size(); i++) {
            Reward reward = rewards.get(i).copy();
            if (reward.detailedDataReward == 1
                    && reward.notAffected == false) {
                switch (getRewardType(reward)) {
                    case 1:
                        //Consolidando los descuentos de items de acuerdo con los impuestos de cada uno de ellos. Se deja el primero.
                        boolean add = true;
                        for (int j = 0; j < rewardsConsolidated.size() && add; j++) {
                            Reward rewardConsolidated = rewardsConsolidated.get(j);
                            if (isAccumulableReward(rewardConsolidated, reward)) {
                                add = false;
                                this.addItemTotals(reward, rewardConsolidated);
                                rewardConsolidated.extendedRewardAmount += reward.extendedRewardAmount;
                            }
                        }
                        if (add) {
                            // A reward that starts a group adds its own item totals, so every
                            // group holds the totals of all its items.
                            this.addItemTotals(reward, reward);
                            rewardsConsolidated.add(reward);
                        }
                        break;
                    default:
                        break;
                }
            }
        }

        return rewardsConsolidated;
    }

    /**
     * Rewards of one promotion merge by item number when grouped by item, by VAT and internal tax
     * type otherwise (rewards without an item give -1 for both and so merge), or by entry ID when
     * tax grouping is off.
     */
    private boolean isAccumulableReward(Reward reward, Reward otheReward) {
        if (reward.promotionCode == otheReward.promotionCode) {
            if (this.groupRewardsByTaxType) {
                if (reward.isGroupRewardByItem()) {
                    if (isEqualItemRewarded(reward, otheReward)) {
                        return true;
                    } else {
                        return false;
                    }
                }
                if (getVatItemReward(reward) == getVatItemReward(otheReward) && getInternalTaxTypeItemReward(reward) == getInternalTaxTypeItemReward(otheReward)) {
                    return true;
                }
            } else {
                if (reward.entryID == otheReward.entryID) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isEqualItemRewarded(Reward reward, Reward rewardToAdd) {
        Itemdata item = this.getItemReward(reward);
        Itemdata item2 = this.getItemReward(rewardToAdd);
        if (item != null && item2 != null) {
            return item.getNumber().equals(item2.getNumber());
        }
        return false;
    }

    /**
     * Internal tax share is the item's line internal tax over its amount times the reward: tax
     * 100, amount 1000 and reward -200 give |100/1000 * -200| = 20.
     */
    private void addItemTotals(Reward reward, Reward rewardToAdd) {
        Itemdata item = this.getItemReward(reward);
        if (item != null) {
            rewardToAdd.totalItemAmount += item.amt;
            rewardToAdd.internalTaxItemAmount += Math.abs(Math.round((double) item.unitAmount2TotalAmount((int) item.internalTax) / item.amt * reward.extendedRewardAmount));
        }
    }

    /**
     * Includes the negative items that are never sent to the engine.
     */
    private long getTotalInternalTax() {
        long total = 0;
        long internalTax = 0;
        Iterator<Itemdata> it = items.iterator();
        while (it.hasNext()) {
            Itemdata item = it.next();
            internalTax = item.unitAmount2TotalAmount((int) item.internalTax);
            total += (internalTax);
        }
        it = negativeItems.iterator();
        while (it.hasNext()) {
            Itemdata item = it.next();
            internalTax = item.unitAmount2TotalAmount((int) item.internalTax);
            total += internalTax;
        }
        return total;
    }

    private long getTotalItemsAmount() {
        long total = 0;
        Iterator<Itemdata> it = items.iterator();
        while (it.hasNext()) {
            Itemdata item = it.next();
            total += item.amt;
        }
        return total;
    }

    /**
     * Entry IDs of 0 or less are never linked to an item.
     */
    private Itemdata getItemReward(Reward reward) {
        if (reward.entryID > 0) {
            Iterator<Itemdata> it = items.iterator();
            while (it.hasNext()) {
                Itemdata item = it.next();
                if (item.DPEntryID == reward.entryID) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * -1 means the reward has no stored item, which sends printDiscount to the VAT split.
     */
    private int getVatItemReward(Reward reward) {
        int vat = -1;
        Itemdata item = getItemReward(reward);
        if (item != null) {
            vat = item.vat;
        }
        return vat;
    }

    private int getInternalTaxTypeItemReward(Reward reward) {
        int type = -1;
        Itemdata item = getItemReward(reward);
        if (item != null) {
            type = item.internalTaxType;
        }
        return type;
    }

    private void getTotalVatItemInternalTax(Reward reward, long totalDiscountedIntTaxByVat[], long totalDiscountedAmountByVat[]) {
        int vatCode = getVatItemReward(reward);
        if (vatCode >= 0) {
            totalDiscountedIntTaxByVat[vatCode] += reward.internalTaxItemAmount;
            totalDiscountedAmountByVat[vatCode] += Math.abs(reward.extendedRewardAmount);
        }
    }

    /**
     * Item-level rewards print one line under their item's VAT; others are split over VAT codes.
     * In both, the internal tax given to lines stays within the transaction's total: with 100
     * total, 90 given and 20 asked, only 10 is given.
     */
    private void printDiscount(Reward reward, boolean virtual) {
        //Para el caso en que el descuento se asigne a un item
        if (getVatItemReward(reward) >= 0) {
            long internalTax = reward.internalTaxItemAmount;
            //validaciones para evitar un error en los topes al ajustar los centavos
            if (totalDiscountInternalTax + internalTax > totalInternalTax) {
                internalTax = totalInternalTax - totalDiscountInternalTax;
            } else {
                // Remaining tax 50 over remaining amount 500 with a reward of -100 gives 0.1 * 100
                // = 10.
                if ((totalItemsAmount - totalDiscounted + reward.extendedRewardAmount) < (totalInternalTax - totalDiscountInternalTax - internalTax)) {
                    //Obteniendo el impuesto interno proporcional de acuerdo con el descuento asignado con respecto al el total de items y el total de impuestos              
                    //para no superar el tope del impuesto de acuerdo al valor que se asigne al impuesto promocional
                    //sbsolutizo el desdscuento para evitar problemas con los desccuentos promociones negativos.
                    internalTax = Math.round(((totalInternalTax - totalDiscountInternalTax) / ((float) totalItemsAmount - totalDiscounted)) * Math.abs(reward.extendedRewardAmount));
                }
            }
            totalDiscountInternalTax += internalTax;
            totalDiscounted += Math.abs(reward.extendedRewardAmount);
            this.printItemDiscount(getVatItemReward(reward), reward.extendedRewardAmount, internalTax, reward, virtual, getInternalTaxTypeItemReward(reward));
        } //Para el caso en que la promocion no haya sido asiganda a un item
        else {
            // One discount line per VAT code that still has sales.
            List<Itemdata> itemsAcumByTax = this.acumDescItemsByTax(reward.extendedRewardAmount);
            for (int i = 0; i < itemsAcumByTax.size(); i++) {
                Itemdata itemDiscount = itemsAcumByTax.get(i);
                long internalTax = itemDiscount.internalTax;
                //validaciones para evitar un error en los topes al ajustar los centavos
                if (totalDiscountInternalTax + internalTax > totalInternalTax) {
                    internalTax = totalInternalTax - totalDiscountInternalTax;
                }
                totalDiscountInternalTax += internalTax;
                this.printItemDiscount(itemDiscount.vat, itemDiscount.amt, internalTax, reward, virtual, 0);
            }
        }
    }

    /**
     * Splits a transaction-level discount over VAT codes 0 to 9 by register totals minus
     * item-level discounts, skipping empty codes. The rounding leftover goes to the most negative
     * share: 100 on each of three codes with -100 gives -33 each, and the first becomes -34.
     */
    private List<Itemdata> acumDescItemsByTax(long discount) {
        List<Itemdata> acumDescItems = new ArrayList<Itemdata>();
        long total = 0;
        for (int index = 0; index < 10; index++) {
            Itemdata itemAcum = Itemdata.create();
            itemAcum.amt = this.getRegAmount(7, 11 + index) - this.totalDiscountedAmountByVat[index];
            itemAcum.internalTax = this.getRegAmount(8, 61 + index) - this.totalDiscountedIntTaxByVat[index];
            itemAcum.vat = index;
            total += itemAcum.amt;
            if (itemAcum.amt != 0) {
                acumDescItems.add(itemAcum);
            }
        }
        // Every share is scaled by the same rate, discount over the remaining sales total.
        double rate = ((double) discount) / total;
        long totalDesc = 0;
        long bigger = 0;
        int indBigger = 0;
        for (int j = 0; j < acumDescItems.size(); j++) {
            Itemdata itemAcum = acumDescItems.get(j);
            itemAcum.amt = Math.round(itemAcum.amt * rate);
            itemAcum.internalTax = Math.round(itemAcum.internalTax * rate);
            // Keeps the first of the most negative shares; ties do not move the index.
            if (itemAcum.amt < bigger) {
                bigger = itemAcum.amt;
                indBigger = j;
            }
            totalDesc += (itemAcum.amt);
        }
        if (totalDesc != discount) {
            Itemdata itemAcum = acumDescItems.get(indBigger);
            itemAcum.amt += discount - totalDesc;
        }
        return acumDescItems;
    }

    /**
     * find returns a 1-based record number; 0 or below yields 0.
     */
    private long getRegAmount(int ic, int sc) {
        long total = 0;
        int rec = Table.reg.find(ic, sc);

        if (rec > 0) {
            total = Table.reg.sales[rec - 1][0].total;
        }
        return total;
    }

    /**
     * Replaces Struc.itm with a new one-unit discount line carrying the reward's text, VAT and
     * IDs.
     */
    private void printItemDiscount(int vat, long discount, long internalTax, Reward reward, boolean virtual, int internalTaxType) {
        int sc = 4;
        Struc.itm = Itemdata.create();
        Struc.itm.crd = discount;
        Struc.itm.cnt = Struc.itm.qty = 1;
        Struc.itm.setSpf2(8);
        Struc.itm.text = reward.promotionDescription;
        // Item-grouped rewards append the item text so each line names its item.
        if(reward.isGroupRewardByItem()) {
            Itemdata item = getItemReward(reward);
            if (item != null) {
                Struc.itm.text += " " + item.getText();
            }
        }
        Struc.itm.vat = vat;
        Struc.itm.rewardEntryId = reward.entryID;
        Struc.itm.rewardId = reward.rewardID;
        // Internal tax goes on the line only when configured, otherwise it stays 0 and the tracker
        // below loses nothing for it.
        if (computeInternalTaxInDiscounts) {
            Struc.itm.internalTax = Math.abs(internalTax);
            Struc.itm.internalTaxType = internalTaxType;
        }

        // Printed amounts come back off the per-VAT trackers filled in processDiscount, which
        // changes what acumDescItemsByTax subtracts for later transaction-level rewards in the
        // same run.
        totalDiscountedAmountByVat[vat] -= Math.abs(discount);
        totalDiscountedIntTaxByVat[vat] -= Math.abs(Struc.itm.internalTax);

        // Registers, totals, data collection, the transaction amount and the printed line change
        // only in a real run.
        if (!virtual) {
            Table.accumReg(3, sc, Struc.itm.cnt, Struc.itm.crd);
            Table.accumDpt(2, Struc.itm.cnt, Struc.itm.crd);
            Table.accumSlm(2, Struc.itm.cnt, Struc.itm.crd);
            GdSales.itm_tally(0, Struc.itm.crd);
            Itmdc.IDC_write(IdcType.ITEM_DISCOUNT, sc, 9, Struc.itm.text, 100L, Struc.itm.crd);
            Itmdc.IDC_write(IdcType.WRITE_IN, 0, 0, "", 0L, Struc.itm.internalTax);
            Action.publishEvent(Action.getByName(GdSales.class.getName()), ActionEvent.DISCOUNT_ITEM_BEFORE_PRINT, Struc.itm, RunTime.getItemRuntime());
            Struc.tra.amt += Struc.itm.crd;
            GdTrans.tra_balance();
            Struc.prtLine.init(Struc.itm.text);
            Struc.prtLine.upto(40, Action.editMoney(0, Struc.itm.crd)).book(3);
        }
        // Kept in virtual runs too, for readers of getDiscounts.
        if (Struc.options[0] > 0) {
            try {
                this.discount.add(Struc.itm.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
            }
        }
        // Sent in virtual runs too, which is what sendVirtualDiscountToFiscal relies on.
        if (sendDiscountToFiscal) {
            boolean sendToFiscal = true;
            int tries = 3;
            // Tries up to three times, until the fiscal printer returns 0.
            while (sendToFiscal && tries-- > 0) {
                int rta=FiscalMgr.getInstance().printRecItem(Struc.itm.crd);
                if (rta==0) sendToFiscal=false;
            }
        }
    }

    /**
     * Starts the engine transaction if needed; an answer starting with ERROR leaves no member,
     * otherwise the name is stored as "LastName, FirstName" and rewards are pulled.
     */
    public void memberIDEvent(String memberID) {
        if (isManualRewards()) {
            return;
        }
        if (isDPActive && isDPOpen) {
            if (inTransaction == false) {
                startTransaction();
            }
            String member = dp.MemberIDEvent(memberID);
            if (member.indexOf("ERROR") == 0) {
                this.memberEntered = false;
            } else {
                this.memberEntered = true;
                this.memberNumber = memberID;
                this.memberName = getValueAttribute(member, "LastName").concat(", ").concat(getValueAttribute(member, "FirstName"));
                updateRewards();
            }
        }
    }

    /**
     * Skips the attribute name plus two characters, the equals sign and opening quote, and reads
     * up to the next double quote: LastName="ABC" gives ABC; a missing attribute gives "".
     */
    private String getValueAttribute(String xml, String attribute) {
        String value = "";
        int pos = xml.indexOf(attribute);
        if (pos > 0) {
            pos += attribute.length() + 2;

            int i = pos;
            int len = 0;
            while (xml.charAt(i) != '\"') {
                i++;
                len++;
            }
            value = xml.substring(pos, pos + len);
        }
        return value;
    }

    public boolean isMemberEntered() {
        return this.memberEntered;
    }

    public String getMemberNumber() {
        return this.memberNumber;
    }

    public String getMemberName() {
        return this.memberName;
    }

    public static synchronized DPMgr getInstance() {
        if (instance == null) {
            instance = new DPMgr();
        }
        return instance;
    }

    /**
     * Void amounts are subtracted: a void of 500 takes 500 from the main itemizer and, per flags,
     * from the others.
     */
    protected void incItemizers(long extendedAmt, boolean discountable, boolean affectMinimum, boolean voidItem) {
        long tmpExtendedAmt = 0l;
        if (voidItem) {
            tmpExtendedAmt -= extendedAmt;
        } else {
            tmpExtendedAmt += extendedAmt;
        }
        this.mainItemizer += tmpExtendedAmt;
        if (discountable) {
            this.discountableItemizer += tmpExtendedAmt;
        }
        if (affectMinimum) {
            this.minimumOrderItemizer += tmpExtendedAmt;
        }
    }

    public void adjustTotal(long amount) {
        if (isDPActive && inTransaction && isDPOpen && !isManualRewards()) {
            incItemizers(amount, true, true, false);
            this.sendTotals();
        }
    }

    /**
     * Each totals event is followed by draining new rewards, since the engine can answer it with
     * rewards.
     */
    void sendTotals() {
        dp.TotalEvent(this.minimumOrderItemizer, this.discountableItemizer, this.mainItemizer);
        this.updateRewards();
    }

    /**
     * Merges summarized discount rewards by promotion code alone, on copies, for the reward
     * message.
     */
    private List<Reward> consolidateSummarizedRewards() {
        List<Reward> rewardsConsolidated = new ArrayList<Reward>();
        for (int i = 0; i < rewards.size(); i++) {
            Reward reward = rewards.get(i).copy();
            if (reward.summarizedActivityReward == 1
                    && reward.notAffected == false) {
                switch (getRewardType(reward)) {
                    case 1:
                        boolean add = true;
                        for (int j = 0; j < rewardsConsolidated.size() && add; j++) {
                            Reward rewardConsolidated = rewardsConsolidated.get(j);
                            if (rewardConsolidated.promotionCode == reward.promotionCode) {
                                add = false;
                                rewardConsolidated.extendedRewardAmount += reward.extendedRewardAmount;
                                rewardsConsolidated.set(j, rewardConsolidated);
                            }
                        }
                        if (add) {
                            rewardsConsolidated.add(reward);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        return rewardsConsolidated;
    }

    protected String getMessageRewards() {
        return getMessageRewards(false);
    }
    
    /**
     * Mode 0 joins "description symbol amount" entries with " - "; mode 1 keeps only the last
     * discount promotion's entry; mode 2 returns "". Amounts are absolute after adding the
     * promotion's modifiers.
     */
    protected String getMessageRewards(boolean includeRewardModifiers) {
        String messageReward = "";
        boolean firstReward = true;
        if (showDiscountMessage == 2) {
            return messageReward;
        }

        List<Reward> rewardsConsolidated = consolidateSummarizedRewards();

        for (int i = 0; i < rewardsConsolidated.size(); i++) {
            Reward reward = rewardsConsolidated.get(i);
            long modifiers = includeRewardModifiers ? getTotalRewardModifier(reward.promotionCode, null) : 0;
            if (showDiscountMessage == 0) {
                if (!firstReward) {
                    messageReward = messageReward.concat(" - ");
                }
                messageReward = messageReward.concat(reward.promotionDescription);
                firstReward = false;
                messageReward = messageReward.concat(" " + Struc.tnd[0].symbol + Action.editMoney(0, Math.abs(reward.extendedRewardAmount + modifiers)));
            } else {
                // In mode 1 a matching promotion overwrites the message, so at most one entry
                // remains.
                if (reward.promotionCode == this.lastDiscountPromotionCode) {
                    messageReward = reward.promotionDescription;
                    messageReward = messageReward.concat(" " + Struc.tnd[0].symbol + Action.editMoney(0, Math.abs(reward.extendedRewardAmount + modifiers)));
                }
            }
        }

        return messageReward;
    }

    /**
     * Handles transaction-level (entry ID 0) message and video rewards by raw type, which
     * proccessReward skips for having no entry.
     */
    void displayPromoMessages() {
        for (int i = 0; i < rewards.size(); i++) {
            Reward reward = rewards.get(i);
            try {
                if (reward.rewardType == 21 && reward.entryID == 0l) {
                    this.couponActivationDetected = false;
                    String parsedRewardBuffer = this.parseMessage(reward.arrRewardBuffer);
                    if (parsedRewardBuffer.length() > 0) {
                        this.publishPropertyEvent("DP.cashierMessage", parsedRewardBuffer);
                    }
                    if (this.couponActivationDetected) {
                        reward.arrRewardBuffer = this.couponActivationParsedTag;
                        this.publishPropertyEvent("DP.couponActivation", reward);
                        this.couponActivationDetected = false;
                    }
                } else if (reward.rewardType == 26 && reward.entryID == 0l) {
                    this.publishPropertyEvent("DP.videoClip", reward.arrRewardBuffer);
                }
            } catch (CancelValidationException e) {
            }
        }
    }

    public String parseMessage(String message) throws CancelValidationException {
        return parseMessage(message, 0L);
    }
    
    /**
     * Resolves tags until none is left that can change; tags that stay as they are raise
     * ingnoreOuterToken so the loop moves past them and ends.
     */
    public String parseMessage(String message, long promotionCode) throws CancelValidationException {
        String token = null;
        messageDisplayed = false;
        ingnoreOuterToken = 0;
        while ((token = getOuterToken(message)) != null) {
            message = replaceToken(message, token, promotionCode);
        }
        return message;
    }

    /**
     * Skips the ignored tags, then follows nesting to the matching '>': in a<X<Y>>b it returns
     * <X<Y>>. An unclosed tag runs to the end of the message.
     */
    private String getOuterToken(String message) {
        int beginIndex = message.indexOf("<");
        int i = 0;
        while (i < ingnoreOuterToken && beginIndex >= 0) {
            beginIndex = message.indexOf("<", beginIndex + 1);
            i++;
        }
        if (beginIndex >= 0) {
            int deep = 1;
            int endIndex = beginIndex + 1;
            while (deep > 0 && endIndex < message.length()) {
                if (message.charAt(endIndex) == '>') {
                    deep--;
                } else if (message.charAt(endIndex) == '<') {
                    deep++;
                }
                endIndex++;
            }
            return message.substring(beginIndex, endIndex);
        }
        return null;
    }

    /**
     * Takes the rightmost '<' of the whole message, past the unresolved ones, up to its first '>':
     * <A:<B>> splits into "", "A:", "B>>" and gives <B>.
     */
    private String getInnerToken(String message) {
        String tokens[] = message.split("<");
        int length = tokens.length;
        length -= ingnoreInnerToken;
        if (length <= 1) {
            return null;
        }
        String lastToken = "<" + tokens[length - 1];
        int endIndex = lastToken.indexOf(">");
        if (endIndex > 0) {
            return lastToken.substring(0, endIndex + 1);
        } else {
            return lastToken;
        }
    }

    /**
     * Inner tags are resolved right to left, so nested values come first: in
     * <NUMERICFORMAT:mask:<POINTS>> the points are substituted before the format runs. If nothing
     * changed, the outer tag is skipped from now on.
     */
    private String replaceToken(String message, String token, long promotionCode) throws CancelValidationException {
        String innerToken;
        String originalMessage = message;
        ingnoreInnerToken = 0;
        while ((innerToken = getInnerToken(message)) != null) {
            message = replaceInnerToken(message, innerToken, promotionCode);
        }
        if (originalMessage.equals(message)) {
            ingnoreOuterToken++;
        }
        return message;
    }

    /**
     * Replaces the first occurrence of the tag; a tag whose value equals itself is counted as
     * unresolved.
     */
    private String replaceInnerToken(String message, String innerToken, long promotionCode) throws CancelValidationException {
        String value = getTokenValue(innerToken, promotionCode);
        if (value.equals(innerToken)) {
            ingnoreInnerToken++;
        } else {
            int beginIndex = message.indexOf(innerToken);
            int endIndex = beginIndex + innerToken.length();
            message = (message.substring(0, beginIndex))
                    + value
                    + (message.substring(endIndex));
        }
        return message;
    }

    /**
     * Returns the tag's text value, or runs its side effect and returns "". Parameters in the
     * upper-cased branches come from the upper-cased tag, so their masks and strings are upper
     * case too; FIELD and the branches from MESSAGE on read the tag as written and match
     * case-sensitively. Unknown tags go to token listeners; other failures are logged and leave
     * the tag unchanged.
     */
    private String getTokenValue(String token, long promotionCode) throws CancelValidationException {
        try {
            String tokenValue = token;

            String tokenUpperCase = token.toUpperCase();

            if (tokenUpperCase.compareTo("<POINTS>") == 0) {
                tokenValue = Long.valueOf(totalPoints).toString();
            } else if (tokenUpperCase.compareTo("<TOTALPOINTS>") == 0) {
                long points = totalPoints;
                // Adds the member's net points to this transaction's points when a member is
                // attached.
                if (getDPMember() != null) {
                    points += getDPMember().getNetPoints();
                }
                tokenValue = Long.valueOf(points).toString();
            } else if (tokenUpperCase.compareTo("<PROMOPOINTS>") == 0) {
                tokenValue = Long.valueOf(totalPromoPoints).toString();
            } else if (tokenUpperCase.compareTo("<ACCUMPOINTS>") == 0) {
                tokenValue = Long.valueOf(accumPoints).toString();
            } else if (tokenUpperCase.startsWith("<PROMOVAR:")) {
                int promoVarID = this.getIntTokenParam(tokenUpperCase, 1);
                tokenValue = "" + getPromoVarValue(promoVarID);
            } else if (tokenUpperCase.startsWith("<NUMERICFORMAT:")) {
                String mask = this.getStringTokenParam(tokenUpperCase, 1);
                long value = this.getLongTokenParam(tokenUpperCase, 2);
                tokenValue = Mask.applyNumericMask(value, mask);
            } else if (tokenUpperCase.startsWith("<STRINGFORMAT:")) {
                String mask = this.getStringTokenParam(tokenUpperCase, 1);
                String value = this.getStringTokenParam(tokenUpperCase, 2);
                tokenValue = Mask.applyStringMask(value, mask);
            } else if (tokenUpperCase.startsWith("<DATEFORMAT:")) {
                String mask = this.getStringTokenParam(tokenUpperCase, 1);
                int value = this.getIntTokenParam(tokenUpperCase, 2);
                tokenValue = Mask.applyYYMMDDDateMask(value, mask);
            } else if (tokenUpperCase.compareTo("<FIRSTNAME>") == 0) {
                if (this.member != null) {
                    tokenValue = this.member.getFirstName();
                }
            } else if (tokenUpperCase.compareTo("<LASTNAME>") == 0) {
                if (this.member != null) {
                    tokenValue = this.member.getLastName();
                }
            } else if (tokenUpperCase.compareTo("<RAW_FIRSTNAME>") == 0) {
                if (member != null) {
                    tokenValue = member.getRawFirstName();
                }
            } else if (tokenUpperCase.compareTo("<RAW_LASTNAME>") == 0) {
                if (member != null) {
                    tokenValue = member.getRawLastName();
                }
            } else if (tokenUpperCase.compareTo("<TODAY>") == 0) {
                tokenValue = "" + Struc.ctl.date;
            } else if (tokenUpperCase.startsWith("<OFFSETTODAY:")) {
                int offset = this.getIntTokenParam(tokenUpperCase, 1);
                tokenValue = "" + FmtIo.incDates(Struc.ctl.date, offset);
            } else if (tokenUpperCase.startsWith("<MENOR:")) {
                long value1 = this.getLongTokenParam(tokenUpperCase, 1);
                long value2 = this.getLongTokenParam(tokenUpperCase, 2);

                // Returns the smaller of the two numbers: <MENOR:5:3> gives 3; MAYOR gives the
                // larger.
                tokenValue = "" + ((value1 < value2) ? value1 : value2);
            } else if (tokenUpperCase.startsWith("<MAYOR:")) {
                long value1 = this.getLongTokenParam(tokenUpperCase, 1);
                long value2 = this.getLongTokenParam(tokenUpperCase, 2);

                tokenValue = "" + ((value1 > value2) ? value1 : value2);
            } // Fields
            else if (tokenUpperCase.startsWith("<FIELD:")) {
                // The field name comes from the tag as written, keeping its case for the
                // dictionary lookup.
                String fieldName = this.getStringTokenParam(token, 1);
                Keyword keyword = Dictionary.getInstance().getKeyword(fieldName);
                if(keyword != null) {
                    tokenValue = keyword.getStringValue(RunTime.currentItem());
                }
            } else if (tokenUpperCase.startsWith("<ACTIVATE_COUPON:")) {
                this.couponActivationDetected = true;
                this.couponActivationParsedTag = tokenUpperCase;
                tokenValue = "";
            } else if (tokenUpperCase.startsWith("<COND_PROMOVAR:")) {
                String message = this.getStringTokenParam(tokenUpperCase, 1);
                String promoVarListIfOk = this.getStringTokenParam(tokenUpperCase, 2);
                String promoVarListIfCancel = this.getStringTokenParam(tokenUpperCase, 3);
                processCondPromoVar(message, promoVarListIfOk, promoVarListIfCancel);
                tokenValue = "";
            } else if (token.startsWith("<MESSAGE:")) {
                int id = this.getIntTokenParam(token, 1);
                // Without a member this throws, and the catch below leaves the tag as it is.
                String message = this.member.getMessage(id);

                tokenValue = "" + ((message != null) ? message : "");
            } else if (token.startsWith("<ASCII:")) {
                int ascii = this.getIntTokenParam(token, 1);

                tokenValue = "" + ((char) ascii);
            } else if (token.startsWith("<DISPLAY:")) {
                int line = this.getIntTokenParam(token, 1);
                String text = this.getStringTokenParam(token, 2);
                // Empty text is shown only when the third parameter is TRUE, which lets a tag
                // clear a display line.
                if (text.length() > 0 || this.getStringTokenParam(token, 3).equalsIgnoreCase("TRUE")) {
                    RunTime.get().panel.dspDisplay(new IGdPos.Display(line), text);
                }

                tokenValue = "";
            } else if (token.startsWith("<OP_DISPLAY:")) {
                int line = this.getIntTokenParam(token, 1);
                String text = this.getStringTokenParam(token, 2);
                if (text.length() > 0 || this.getStringTokenParam(token, 3).equalsIgnoreCase("TRUE")) {
                    DevIo.oplDisplay(line - 1, text);
                }

                tokenValue = "";
            } else if (token.startsWith("<PICTURE:")) {
                String fileName = this.getStringTokenParam(token, 1);

                RunTime.get().panel.dspPicture(fileName);

                tokenValue = "";
            } else if (token.compareTo("<STORE_NUMBER>") == 0) {
                tokenValue = "" + Struc.ctl.sto_nbr;
            } else if (token.compareTo("<POS_NUMBER>") == 0) {
                tokenValue = "" + Struc.ctl.getTerminalNumber();
            } else if (token.compareTo("<TX_NUMBER>") == 0) {
                tokenValue = "" + Struc.ctl.current_tran;
            } else if (token.compareTo("<CASHIER_CODE>") == 0) {
                tokenValue = "" + Struc.ctl.ckr_nbr;
            } else if (token.compareTo("<CASHIER_NUMBER>") == 0) {
                tokenValue = "" + Struc.ctl.employeeNumber;
            } else if (token.compareTo("<CASHIER_NAME>") == 0) {
                tokenValue = "" + Struc.ctl.employeeName;
            } else if (token.compareTo("<TIME>") == 0) {
                tokenValue = "" + Struc.ctl.time;
            } else if (token.startsWith("<TIMEFORMAT:")) {
                String mask = this.getStringTokenParam(token, 1);
                int value = this.getIntTokenParam(token, 2);
                tokenValue = Mask.applyTimeMask(value, mask);
            } else if (token.startsWith("<ITEM_NET_PRICE:")) {
                // Returns at once with the current item's unit price plus the per-unit discount of
                // rewards in that department: price 1000 and a reward of -200 over 2 units give
                // 900.
                int cc = this.getIntTokenParam(token, 1);
                int price = RunTime.currentItem().getPrice();
                Reward[] rewards = this.getItemDiscountRewards(RunTime.currentItem(), false);

                for (Reward reward : rewards) {
                    if (reward.getShortRewardDepartment() == cc) {
                        price += reward.extendedRewardAmount / reward.quantityDiscounted;
                    }
                }

                return "" + price;
            } else if (token.startsWith("<MODAL:")) {
                // With messages disabled the tag keeps its text and stays in the message.
                if (proccessDPRewardMessage) {
                    String text = this.getStringTokenParam(token, 1);
                    Modal dlg = RunTime.get().panel.modalFactory.createGenericModal(text, GuiModalId.DP_MODAL);
                    // Extra colon-separated parts become the dialog's title0, title1 and further
                    // texts.
                    if (token.split(":").length > 2) {
                        String[] params = token.substring(0, token.length() - 1).split(":");
                        for (int i = 2; i < params.length; i++) {
                            dlg.setAttribute("title" + (i - 2) + ".text", params[i]);
                        }
                    }
                    Action.input.init(128, 0, 0, 0);
                    dlg.show("");
                    tokenValue = "";
                    messageDisplayed = true;
                }
            } else if (token.startsWith("<BITMAP:")) {
                String bitmap = this.getStringTokenParam(token, 1);
                tokenValue = "@" + bitmap;
            } else {
                tokenValue = this.publishTokenEvent(token, promotionCode);
            }

            return tokenValue;
        } catch (CancelValidationException e) {
            throw e;
        } catch (Exception e) {
            Log.stackTrace(Level.ERROR, getClass(), e);
            // Returning the tag makes the parser treat it as unresolved and move past it.
            return token;
        }
    }

    /**
     * A clearLink result of 2 applies the first promo var list, any other result the second.
     */
    private void processCondPromoVar(String message, String promoVarListIfOk, String promoVarListIfCancel) {
        final RunTime runtime = RunTime.get();
        if (runtime.panel.clearLink(message, 3, false, GuiModalId.CLEAR_LINK_COND_PROMOVAR_DP) == 2) {
            Map<Integer, Long> promoVarMap = promoVarListToMap(promoVarListIfOk);
            publishPromoVarUpdates(promoVarMap);
            updateDpMember(runtime, promoVarMap);
        } else {
            Map<Integer, Long> promoVarMap = promoVarListToMap(promoVarListIfCancel);
            publishPromoVarUpdates(promoVarMap);
            updateDpMember(runtime, promoVarMap);
        }

    }

    /**
     * Publishes, per promo var, the difference between the target and the current value: target 50
     * against 30 publishes 20. This runs before the member is updated, so the current value is
     * still the old one.
     */
    private void publishPromoVarUpdates(Map<Integer, Long> promoVarMap) {
        Map<Integer, Long> promoVarUpdatesMap = new HashMap<Integer, Long>();
        for (Map.Entry<Integer, Long> entry : promoVarMap.entrySet()) {
            int promoVarId = entry.getKey();
            long promoVarValue = entry.getValue();
            long previousPromoVarValue = getPromoVarValue(promoVarId);
            promoVarUpdatesMap.put(promoVarId, promoVarValue - previousPromoVarValue);
        }
        for (Map.Entry<Integer, Long> updateEntry : promoVarUpdatesMap.entrySet()) {
            publishPropertyEvent("DP.promoVarUpdate", updateEntry);
        }       
    }

    /**
     * Parses "id=value;id=value": "7=3;8=0" gives {7=3, 8=0}. Malformed entries throw, and
     * getTokenValue's catch leaves the tag unresolved.
     */
    private Map<Integer, Long> promoVarListToMap(String promoVarList) {
        Map<Integer, Long> promoVarMap = new HashMap<Integer, Long>();
        String promoVarIdValueArray [] = promoVarList.split(";");
        for (int i = 0; i < promoVarIdValueArray.length; i++) {
            String promoVarIdValue = promoVarIdValueArray[i];
            String splittedPromoVarIdValue [] = promoVarIdValue.split("=");
            Integer promoVarId = Integer.valueOf(splittedPromoVarIdValue[0]);
            Long promoVarValue = Long.valueOf(splittedPromoVarIdValue[1]);
            promoVarMap.put(promoVarId, promoVarValue);
        }  
        return promoVarMap;
    }    

    /**
     * Writes the values into the member, creating one if none exists, then setDPMember sends it to
     * the engine during a transaction or keeps it for the next one.
     */
    private void updateDpMember(final RunTime runtime, Map<Integer, Long> promoVarMap) {
        if (promoVarMap == null || promoVarMap.size() == 0) {
            return;
        }
        DPMember member = runtime.dp.getDPMember();
        if (member == null) {
            member = new DPMember();
        }
        
        Object[] entrySetArray = promoVarMap.entrySet().toArray();
        for (int i = 0; i < entrySetArray.length; i++) {
            Map.Entry entry = (Map.Entry) entrySetArray[i];
            int promoVarId = (Integer) entry.getKey();
            long promoVarValue = (Long) entry.getValue();
            member.setPromoVar(promoVarId, promoVarValue, "CondPromoVar");
        }
        runtime.dp.setDPMember(member);
    }

    /**
     * Drops the trailing '>' and splits on ':', so index 0 is the tag name: <DISPLAY:2:HI> gives
     * "2" for 1 and "HI" for 2; a missing index is logged and gives "".
     */
    private String getStringTokenParam(String token, int paramNumber) {
        token = token.substring(0, token.length() - 1);
        String list[] = token.split(":");
        String value = "";
        try {
            value = list[paramNumber];
        } catch (Exception e) {
            Log.stackTrace(Level.ERROR, getClass(), e);
        }
        return value;
    }

    /**
     * A non-numeric parameter throws NumberFormatException, which getTokenValue catches.
     */
    private long getLongTokenParam(String token, int paramNumber) {
        return Long.parseLong(this.getStringTokenParam(token, paramNumber));
    }

    private int getIntTokenParam(String token, int paramNumber) {
        return Integer.parseInt(this.getStringTokenParam(token, paramNumber));
    }

    /**
     * Raw type 22 texts go to printing place 1; type 23 texts to place 3 or 2.
     */
    public void addPrintMessages() {
        this.printMessagesTrailer(22, 1);
        this.printMessagesTrailer(23, printVoucherFinishedTicket ? 3 : 2);
    }

    /**
     * Each reward adds one validation per unit discounted.
     */
    private void printMessagesTrailer(int rewardType, int printingPlace) {
        if (isDPActive) {
            for (int i = 0; i < rewards.size(); i++) {
                Reward reward = rewards.get(i);

                if (reward.rewardType == rewardType) {
                    for (int j = 0; j < reward.quantityDiscounted; j++) {
                        this.addValidation(reward.arrRewardBuffer, printingPlace, reward.promotionCode);
                    }
                }
            }
        }
    }

    public void addValidation(String text, int printingPlace) {
        this.addValidation(text, printingPlace, 0);
    }
    
    /**
     * The parsed text is split on '#' into the lines of a new validation numbered one above the
     * highest existing code; a cancelled tag drops it.
     */
    public void addValidation(String text, int printingPlace, long promotionCode) {
        try {
            String lines[] = this.parseMessage(text, promotionCode).split("#");
            int code = ValidationMgr.getInstance().getMaximumValidationCode() + 1;
            Validation validation = new Validation(code, 1, 2, printingPlace);
            for (int j = 0; j < lines.length; j++) {
                if (lines[j] == null) {
                    lines[j] = " ";
                }
                this.parseTextToValidation(lines[j], validation);
            }
            // The validation is attached to a fresh item carrying the transaction's data entry
            // values.
            Item item = Item.create();
            item.setDataEntryValues(RunTime.get().transaction.getDataEntryValues());
            ValidationMgr.getInstance().addTemporaryValidation(validation, item, 0);
        } catch (CancelValidationException e) {
            Log.group(getClass()).info("Validation Canceled");
        }
    }

    private void parseTextToValidation(String text, Validation validation) {
        ValidationElementIterator it = new ValidationElementIterator(text, validation);
        while (it.hasNext()) {
            validation.addValidationElement(it.nextObject());
        }
    }

    public Reward[] getItemDiscountRewards(Itemdata item, boolean sponsor) {
        return getItemDiscountRewards(item, sponsor, false);
    }

    public Reward[] getItemDiscountRewards(Itemdata item, boolean sponsor, boolean includeCreditNote) {
        return getItemDiscountRewards(item, sponsor, includeCreditNote, false);
    }
    
    public Reward[] getItemDiscountRewards(Itemdata item, boolean sponsor, boolean includeCreditNote, boolean virtualRewards) {
        return getItemDiscountRewards(item, sponsor, includeCreditNote, virtualRewards, false);
    }

    public Reward[] getItemDiscountRewards(Itemdata item, boolean sponsor, boolean includeCreditNote, boolean virtualRewards, boolean includeNotAffected) {
        return getItemDiscountRewards(item, sponsor, includeCreditNote, virtualRewards, includeNotAffected, false);
    }
    
    /**
     * The credit-note list is read only when includeCreditNote is set and the transaction is a
     * void, a debit note or a discount-retrieving miscellaneous one; otherwise the live rewards.
     */
    public Reward[] getItemDiscountRewards(Itemdata item, boolean sponsor, boolean includeCreditNote, boolean virtualRewards, boolean includeNotAffected, boolean includeRewardModifiers) {
        RunTime runtime = RunTime.get();
        if (!runtime.transaction.isAnyVoidTransaction() && !runtime.transaction.isDebitNote() && !(runtime.transaction.isMiscTransaccion() && runtime.transaction.isRetrieveDiscounts()) || !includeCreditNote) {
            return this.getItemRewards(1, item, sponsor, virtualRewards, includeNotAffected, includeRewardModifiers);
        } else {
            return this.getItemDiscountRewardsCreditNote(item, sponsor, virtualRewards, includeNotAffected, includeRewardModifiers);
        }
    }
    
    /**
     * Matches on the reward's entry ID, not its reward ID, and returns the first hit.
     */
    public Reward getRewardByID(long dpEntryID) {
        for (int i = 0; i < rewards.size(); i++) {
            Reward reward = rewards.get(i);
            if (reward.entryID == dpEntryID) {
               return reward;
            }
        }
        return null;
    }

    public boolean isRewardInEntryId(long promotionCode, long dpEntryID) {
        for (int i = 0; i < rewards.size(); i++) {
            Reward reward = rewards.get(i);
            if (reward.entryID == dpEntryID
                && reward.promotionCode == promotionCode) {
               return true;
            }
        }
        return false;
    }

    /**
     * Returns consolidated copies. With virtualRewards, a reward that has a virtual list
     * contributes only its matching virtual copies; other rewards are checked themselves.
     */
    private Reward[] getItemRewards(int rewardType, Itemdata item, boolean sponsor, boolean virtualRewards, boolean includeNotAffected, boolean includeRewardModifiers) {
        Reward[] itemRewards = new Reward[0];
        if (isDPActive) {
            for (int k = 0; k < rewards.size(); k++) {
                Reward reward = rewards.get(k);
                final List list = reward.getVirtualRewardsList();
                if (virtualRewards && list != null) {
                    for (int j = 0; list != null && j < list.size(); j++) {
                        Reward virtualReward = (Reward) list.get(j);
                        if((!virtualReward.notAffected || includeNotAffected)
                            && this.getRewardType(virtualReward) == rewardType
                            && this.isItemReward(item, virtualReward, sponsor)) {
                            itemRewards = addRewardToArray(itemRewards, virtualReward, includeRewardModifiers, true);
                        }
                    }
                }
                else if((!reward.notAffected || includeNotAffected)
                    && getRewardType(reward) == rewardType
                    && isItemReward(item, reward, sponsor)) {
                    itemRewards = addRewardToArray(itemRewards, reward, includeRewardModifiers, true);
                }
            }
        }

        return itemRewards;
    }
    
    public Reward[] getItemDiscountRewardsCreditNote(Itemdata item, boolean sponsor, boolean virtualRewards, boolean includeNotAffected) {
        return getItemDiscountRewardsCreditNote(item, sponsor, virtualRewards, includeNotAffected, false);
    }

    /**
     * Credit-note rewards match by item number and, for the stored ones, by entry ID when the item
     * has one; sponsor excludes vendor-sponsored rewards. Nothing is returned when the credit note
     * is referenced.
     */
    public Reward[] getItemDiscountRewardsCreditNote(Itemdata item, boolean sponsor, boolean virtualRewards, boolean includeNotAffected, boolean includeRewardModifiers) {
        Reward[] itemRewards = new Reward[0];
        if (Struc.tra.isAnyVoidTransaction() || Struc.tra.isDebitNote() || RunTime.get().transaction.isMiscTransaccion() && RunTime.get().transaction.isRetrieveDiscounts()) {
            if (!Struc.tra.isCreditNoteReferenced()) {
                for (int k = 0; k < rewardsCreditNote.size(); k++) {
                    Reward reward = rewardsCreditNote.get(k);
                    final List list = reward.getVirtualRewardsList();
                    if (virtualRewards && list != null) {
                        for (int j = 0; list != null && j < list.size(); j++) {
                            Reward virtualReward = (Reward) list.get(j);
                            if((!virtualReward.notAffected || includeNotAffected)
                                && getRewardType(virtualReward) == 1
                                && virtualReward.itemNumberCreditNote.equals(item.number.trim())
                                && item.DPEntryID == virtualReward.entryID
                                && (virtualReward.vendorSponsoredReward == 0 || sponsor != true)) {
                                itemRewards = addRewardToArray(itemRewards, virtualReward, includeRewardModifiers, true);
                            }
                        }
                    }
                    else if((!reward.notAffected || includeNotAffected) 
                        && getRewardType(reward) == 1 
                        && reward.itemNumberCreditNote.equals(item.number.trim()) 
                        && (item.DPEntryID == 0 || isRewardInAdditionalEntry(item, reward.entryID))
                        && (reward.vendorSponsoredReward == 0 || sponsor != true)) {
                        itemRewards = addRewardToArray(itemRewards, reward, includeRewardModifiers, true);
                    }
                }
            }
        }
        return itemRewards;
    }

    /**
     * Global ones are those without an item number, plus vendor-sponsored ones when sponsor is
     * set.
     */
    public Reward[] getGlobalDiscountRewardsCreditNote(boolean sponsor, boolean includeNotAffected, boolean includeRewardModifers) {
        Reward[] itemRewards = new Reward[0];
        if (Struc.tra.isAnyVoidTransaction() || Struc.tra.isDebitNote() || RunTime.get().transaction.isMiscTransaccion() && RunTime.get().transaction.isRetrieveDiscounts()) {
            if (!Struc.tra.isCreditNoteReferenced()) {
                for (int k = 0; k < rewardsCreditNote.size(); k++) {
                    Reward reward = rewardsCreditNote.get(k);
                    if((!reward.notAffected || includeNotAffected)
                        && getRewardType(reward) == 1
                        && (reward.itemNumberCreditNote.length() == 0 || (sponsor == true && reward.vendorSponsoredReward != 0))){
                        itemRewards = addRewardToArray(itemRewards, reward, includeRewardModifers, false);
                    }
                }

            }
        }
        return itemRewards;
    }

    public void addPromotionCreditNote(Reward reward) {
        this.rewardsCreditNote.add(reward);
    }

    public void addPromotion(Reward reward) {
        this.rewards.add(reward);
    }

    /**
     * Throws when no credit-note reward has been added.
     */
    public Reward getLastPromotionCreditNote() {
        return this.rewardsCreditNote.get(this.rewardsCreditNote.size() - 1);
    }

    public Reward[] getSponsorRewardCreditNote() {
        return getSponsorRewardCreditNote(false);
    }
    
    public Reward[] getSponsorRewardCreditNote(boolean includeRewardModifiers) {
        Reward[] itemRewards = new Reward[0];
        if (Struc.tra.isAnyVoidTransaction() || Struc.tra.isDebitNote() || RunTime.get().transaction.isMiscTransaccion() && RunTime.get().transaction.isRetrieveDiscounts()) {
            if (!Struc.tra.isCreditNoteReferenced()) {
                for (int k = 0; k < rewardsCreditNote.size(); k++) {
                    Reward reward = rewardsCreditNote.get(k);
                    if (!reward.notAffected && getRewardType(reward) == 1 && reward.itemNumberCreditNote != null 
                        && reward.itemNumberCreditNote.trim().length() > 0 
                        && reward.vendorSponsoredReward != 0) {
                        itemRewards = addRewardToArray(itemRewards, reward, includeRewardModifiers, false);
                    }
                }

            }
        }
        return itemRewards;
    }
    
    public Reward[] getDiscountRewards() {
        return getDiscountRewards(false, false, false);
    }
    
    public Reward[] getDiscountRewards(boolean includeCreditNote, boolean includeNotAffected, boolean includeManual) {
        return getDiscountRewards(includeCreditNote, includeNotAffected, includeManual, false);
    }
    
    /**
     * From the live list only detailed rewards count; credit-note rewards count regardless of that
     * flag.
     */
    public Reward[] getDiscountRewards(boolean includeCreditNote, boolean includeNotAffected, boolean includeManual, boolean includeRewardModifiers) {
        Reward[] discountRewards = new Reward[0];
        boolean creditNote = false;
        RunTime runtime = RunTime.get();
        if ((runtime.transaction.isAnyVoidTransaction() || runtime.transaction.isDebitNote() || (runtime.transaction.isMiscTransaccion() && runtime.transaction.isRetrieveDiscounts())) && includeCreditNote) {
            creditNote = true;
        }
        if (isDPActive) {
            List<Reward> rewardList;
            if (creditNote) {
                rewardList = rewardsCreditNote;
            } else {
                rewardList = rewards;
            }
            for (int i = 0; i < rewardList.size(); i++) {
                Reward reward = rewardList.get(i);
                if((!reward.notAffected || includeNotAffected)
                    && getRewardType(reward) == 1
                    && (reward.detailedDataReward == 1 || creditNote)) {
                    discountRewards = addRewardToArray(discountRewards, reward, includeRewardModifiers, false);
                }
            }
        }
        return discountRewards;
    }
    
    public Reward[] getDiscountRewardsLastTransaction(boolean includeCreditNote, boolean includeNotAffected, boolean includeManual) {
        return getDiscountRewardsLastTransaction(includeCreditNote, includeNotAffected, includeManual, false);
    }
    
    /**
     * Same selection as getDiscountRewards but without the isDPActive check, for reading after the
     * engine transaction ended.
     */
    public Reward[] getDiscountRewardsLastTransaction(boolean includeCreditNote, boolean includeNotAffected, boolean includeManual, boolean includeRewardModifiers) {
        Reward[] discountRewards = new Reward[0];
        boolean creditNote = false;
        RunTime runtime = RunTime.get();
        if ((runtime.transaction.isAnyVoidTransaction() || runtime.transaction.isDebitNote() || (runtime.transaction.isMiscTransaccion() && runtime.transaction.isRetrieveDiscounts())) && includeCreditNote) {
            creditNote = true;
        }
        List<Reward> rewardList;
        if (creditNote) {
            rewardList = rewardsCreditNote;
        } else {
            rewardList = rewards;
        }
        for (int i = 0; i < rewardList.size(); i++) {
            Reward reward = rewardList.get(i);
            if((!reward.notAffected || includeNotAffected)
                && getRewardType(reward) == 1
                && (reward.detailedDataReward == 1 || creditNote)) {
                discountRewards = addRewardToArray(discountRewards, reward, includeRewardModifiers, false);
            }
        }
        return discountRewards;
    }    

    public Reward[] getRewards() {
        Reward[] rewardsList = new Reward[rewards.size()];
        if (isDPActive) {
            for (int i = 0; i < rewards.size(); i++) {
                rewardsList[i] = rewards.get(i).copy();
            }
        }
        return rewardsList;
    }

    public Reward[] getGlobalDiscountRewards(boolean sponsor) {
        return getGlobalDiscountRewards(sponsor, false, false);
    }

    public Reward[] getGlobalDiscountRewards(boolean sponsor, boolean includeCreditNote) {
        return getGlobalDiscountRewards(sponsor, includeCreditNote, false);
    }

    public Reward[] getGlobalDiscountRewards(boolean sponsor, boolean includeCreditNote, boolean includeNotAffected) {
        return getGlobalDiscountRewards(sponsor, includeCreditNote, includeNotAffected, false);
    }
    
    /**
     * For credit notes, returns the credit-note global rewards followed only by the manual rewards
     * of the live list.
     */
    public Reward[] getGlobalDiscountRewards(boolean sponsor, boolean includeCreditNote, boolean includeNotAffected, boolean includeRewardModifiers) {
        final RunTime runtime = RunTime.get();
        Reward[] normalAndManual = getGlobalRewardList(1, sponsor, includeNotAffected, includeRewardModifiers);
        if (!runtime.transaction.isAnyVoidTransaction() && !runtime.transaction.isDebitNote() && !(runtime.transaction.isMiscTransaccion() && runtime.transaction.isRetrieveDiscounts()) || !includeCreditNote) {
            return isDPActive ? normalAndManual : new Reward[0];
        }

        Reward[] ncReward = getGlobalDiscountRewardsCreditNote(sponsor, includeNotAffected, includeRewardModifiers);

        return addManualRewards(ncReward, normalAndManual);
    }

    /**
     * Null arrays count as empty; order is every reward of the first array, then the manual ones
     * of the second.
     */
    private Reward[] addManualRewards(Reward[] first, Reward[] second) {
        if (first == null) first = new Reward[0];
        if (second == null) second = new Reward[0];

        List<Reward> combined = new ArrayList<Reward>();

        for (int i = 0; i < first.length; i++) {
            combined.add(first[i]);
        }

        for (int i = 0; i < second.length; i++) {
            if (second[i].manualReward) {
                combined.add(second[i]);
            }
        }

        Reward[] rta = new Reward[combined.size()];
        for (int i = 0; i < combined.size(); i++) {
            rta[i] = combined.get(i);
        }

        return rta;
    }
    
    private Reward[] getGlobalRewards(int rewardType, boolean sponsor, boolean includeNotAffected) {
        Reward[] itemRewards = new Reward[0];
        if (isDPActive) {
            return getGlobalRewardList(rewardType, sponsor, includeNotAffected, false);
        }

        return itemRewards;
    }
    
    private Reward[] getGlobalRewardList(int rewardType, boolean sponsor, boolean includeNotAffected, boolean includeRewardModifiers) {
        Reward[] itemRewards = new Reward[0];
        for (int i = 0; i < rewards.size(); i++) {
            Reward reward = rewards.get(i);
            if((!reward.notAffected || includeNotAffected)
                && getRewardType(reward) == rewardType
                && isTransactionLevelReward(reward, sponsor)) {
                itemRewards = addRewardToArray(itemRewards, reward, includeRewardModifiers, false);
            }
        }
        return itemRewards;
    }

    public Reward[] getSponsorReward() {
        return getSponsorReward(false);
    }

    public Reward[] getSponsorReward(boolean includeCreditNote) {
        return getSponsorReward(includeCreditNote, false);
    }
    
    public Reward[] getSponsorReward(boolean includeCreditNote, boolean includeRewardModifiers) {
        if (!Struc.tra.isAnyVoidTransaction() && !Struc.tra.isDebitNote() && !(RunTime.get().transaction.isMiscTransaccion() && RunTime.get().transaction.isRetrieveDiscounts()) || !includeCreditNote) {
            Reward[] itemRewards = new Reward[0];
            if (isDPActive) {
                for (int i = 0; i < rewards.size(); i++) {
                    Reward reward = rewards.get(i);
                    if (!reward.notAffected && getRewardType(reward) == 1 && isTransactionSponsorReward(reward)) {
                        itemRewards = addRewardToArray(itemRewards, reward, includeRewardModifiers, false);
                    }
                }
            }
            return itemRewards;
        } else {
            return getSponsorRewardCreditNote();
        }
    }

    private boolean isTransactionSponsorReward(Reward reward) {
        if (reward.summarizedActivityReward == 1
                && reward.detailedDataReward == 1
                && reward.vendorSponsoredReward != 0
                && isItemEntryID(reward)) {
            return true;
        }
        return false;
    }

    /**
     * Returns a new array unless the reward merges into an element flagged consolidate with the
     * same promotion and promo var. Appended rewards are copies and get their modifier total once;
     * later merges add raw fields only. With filterModifiersByEntryId, only the reward's own entry
     * modifiers count: -100 with a -20 modifier, then -50 merged, gives -170.
     */
    private Reward[] addRewardToArray(Reward[] rewards, Reward reward, boolean includeRewardModifiers, boolean filterModifiersByEntryId) {
        long modifierAmount = includeRewardModifiers ? (filterModifiersByEntryId ? getTotalRewardModifier(reward) : getTotalRewardModifier(reward.promotionCode, null)) : 0;
        for (int j = 0; j < rewards.length; j++) {
            if (rewards[j].consolidate
                && rewards[j].promotionCode == reward.promotionCode
                && rewards[j].promoVarID == reward.promoVarID) {
                rewards[j].extendedRewardAmount += reward.extendedRewardAmount;
                rewards[j].quantityDiscounted += reward.quantityDiscounted;
                rewards[j].quantitySold += reward.quantitySold;
                rewards[j].baseRewardAmount += reward.baseRewardAmount;
                rewards[j].weightSold += reward.weightSold;
                rewards[j].weightDiscounted += reward.weightDiscounted;
                rewards[j].dollarsSold += reward.dollarsSold;
                rewards[j].dollarsDiscounted += reward.dollarsDiscounted;

                rewards[j].extendedProratedRewardAmount += reward.extendedProratedRewardAmount;
                return rewards;
            }
        }

        Reward[] newRewards = new Reward[rewards.length + 1];
        for (int j = 0; j < rewards.length; j++) {
            newRewards[j] = rewards[j];
        }
        // The copy keeps stored rewards unchanged when later merges add into this element.
        newRewards[newRewards.length - 1] = reward.copy();
        newRewards[newRewards.length - 1].extendedRewardAmount += modifierAmount;
        newRewards[newRewards.length - 1].extendedProratedRewardAmount += modifierAmount;
        return newRewards;
    }

    private boolean isItemReward(Itemdata item, Reward reward, boolean sponsor) {
        boolean result = false;
        if (isItemLevelReward(reward, sponsor)) {
            result = isRewardInAdditionalEntry(item, reward.entryID);
        }
        return result;
    }

    /**
     * Matches the item's own entry ID or any of its additional entry IDs.
     */
    private boolean isRewardInAdditionalEntry(Itemdata item, long entryID) {
        boolean result = false;
        if (item.DPEntryID == entryID) {
            result = true;
        }
        for (int i = 0; item.additionalDPEntryIDs != null && result == false && i < item.additionalDPEntryIDs.size(); i++) {
            if (item.additionalDPEntryIDs.get(i) == entryID) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Summarized, detailed rewards tied to an entry ID of 1000 or above, or to a stored item, are
     * item level; sponsor leaves out vendor-sponsored ones.
     */
    private boolean isItemLevelReward(Reward reward, boolean sponsor) {
        if (reward.summarizedActivityReward == 1
                && reward.detailedDataReward == 1
                && (reward.vendorSponsoredReward == 0 || sponsor != true)
                && (reward.entryID >= 1000L || isItemEntryID(reward))) {
            return true;
        }
        return false;
    }

    private boolean isItemEntryID(Reward reward) {
        Iterator<Itemdata> it = items.iterator();
        while (it.hasNext()) {
            Itemdata item = it.next();
            if (item.DPEntryID == reward.entryID) {
                return true;
            }
        }
        return false;
    }

    /**
     * Item-level rewards are excluded; summarized rewards without detail, vendor-sponsored or
     * non-sponsor detailed ones on stored items, and detailed ones on no stored item are
     * transaction level.
     */
    private boolean isTransactionLevelReward(Reward reward, boolean sponsor) {
        if (isItemLevelReward(reward, sponsor)) {
            return false;
        }
        if (reward.summarizedActivityReward == 1 && reward.detailedDataReward == 0) {
            return true;
        }

        if (reward.summarizedActivityReward == 1
                && reward.detailedDataReward == 1
                && (reward.vendorSponsoredReward != 0 || sponsor != true)
                && isItemEntryID(reward)) {
            return true;
        }
        if (reward.summarizedActivityReward == 1
                && reward.detailedDataReward == 1
                && !isItemEntryID(reward)) {
            return true;
        }
        return false;
    }

    public String getDPFileName() {
        return DPConst.DP_PATH + DPFILE_PATH + "DPFILE";
    }

    /**
     * Replaces the engine file from file outside a transaction, keeping the previous one as
     * DPFILE.bak and restoring it if the copy fails, then reopens. Returns true when the file is
     * missing or the update failed, false on success or when skipped.
     */
    public boolean copyFromPath(File file) {
        if (isDPActive && !inTransaction) {
            boolean error = true;
            File fNewDP = file;
            if (fNewDP.exists()) {
                Log.group(getClass()).info("Trying to reload DPFILE from " + file.getAbsolutePath());
                if (isDPOpen) {
                    isDPOpen = false;
                    dp.Close();
                }
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                }
                // Any older backup is deleted so the rename below can succeed.
                File fBakDP = new File(DP_PATH + DPConst.DPFILE_PATH + "DPFILE.bak");
                fBakDP.delete();
                File fOldDP = new File(this.getDPFileName());
                if (fOldDP.renameTo(fBakDP)) {
                    try {
                        Util.copyFile(fNewDP.getAbsolutePath(), fOldDP.getAbsolutePath());
                        error = false;
                    } catch (Exception e) {
                        Log.group(getClass()).error(e);
                        error = true;
                    }
                    if (!error) {
                        Log.group(getClass()).debug("DPFILE Updated.");
                    } else {
                        fBakDP.renameTo(fOldDP);
                    }
                } else {
                    Log.group(getClass()).error("Error creating DPFILE backup");
                }
                // Reopened whether or not the copy worked, so the engine keeps running on the new
                // or the restored file.
                open();
                if (error) {
                    Log.group(getClass()).error("Error al actualizar DPFILE");
                }
            }
            return error;
        }
        return false;
    }

    /**
     * Same swap for a file waiting in NEW_DPFILE_PATH, moved by rename instead of copied. The
     * engine is closed when open or whenever the path separator is a backslash, and reopened after
     * each attempted swap.
     */
    public void verifyReload() {
        boolean error = true;
        if (isDPActive && !inTransaction) {
            try {
                File fNewDP = new File(DP_PATH + NEW_DPFILE_PATH + "DPFILE");
                if (!fNewDP.exists()) {
                    return;
                }
                Log.group(getClass()).info("Trying to reload DPFILE");
                if (fNewDP.canWrite()) {
                    if (isDPOpen || File.separatorChar == '\\') {
                        isDPOpen = false;
                        dp.Close();
                    }

                    Thread.sleep(1000L);

                    File fBakDP = new File(DP_PATH + DPConst.DPFILE_PATH + "DPFILE.bak");
                    fBakDP.delete();
                    File fOldDP = new File(this.getDPFileName());
                    if (fOldDP.renameTo(fBakDP)) {
                        // If the new file cannot be moved in, the backup is renamed back so an
                        // engine file remains.
                        if (fNewDP.renameTo(fOldDP)) {
                            error = false;
                            Log.group(getClass()).debug("DPFILE Updated.");
                        } else {
                            fBakDP.renameTo(fOldDP);
                            Log.group(getClass()).error("Error moving new DPFILE");
                        }
                    } else {
                        Log.group(getClass()).error("Error creating DPFILE backup");
                    }
                    this.open();
                    if (error) {
                        Log.group(getClass()).error("Error updating DPFILE");
                    }
                } else {
                    Log.group(getClass()).error("No write permissions in DPFILE");
                }
            } catch (Exception e) {
                Log.stackTrace(Level.ERROR, getClass(), e);
            }
        }
    }

    /**
     * Writes, per cleaned item, its discount rewards (credit-note aware, with virtual and
     * not-affected ones), member-updating promo var rewards and optionally points; then the same
     * for transaction-level rewards, item DP groups, and optionally voucher texts.
     * processCleanItem runs first to build the item list.
     */
    public void writeICDInformation() {
        GdSales.processCleanItem();
        for (int i = 0; i < GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).size(); i++) {

            Reward[] rewards = this.getItemDiscountRewards(GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).get(i), false, Struc.tra.includeDpRewardsInCreditNote(), true, true);
            for (int j = 0; j < rewards.length; j++) {
                writeIDC(rewards[j], GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).get(i));
            }
            rewards = getItemRewards(4, GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).get(i), false, false, true, false);
            for (int j = 0; j < rewards.length; j++) {
                if (!rewards[j].isSkipDataCollect()) {
                    if (rewards[j].updateMemberRecordWithPromotionVariable != 0) {
                        writeIDC(rewards[j], GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).get(i));
                    }
                }
            }
            if (configWritePointsInIdc) {
                rewards = getItemRewards(5, GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).get(i), false, false, true, false);
                for (int j = 0; j < rewards.length; j++) {
                    if (!rewards[j].isSkipDataCollect()) {
                        writeIDC(rewards[j], GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).get(i));
                    }
                }
                rewards = getItemRewards(6, GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).get(i), false, false, true, false);
                for (int j = 0; j < rewards.length; j++) {
                    if (!rewards[j].isSkipDataCollect()) {
                        writeIDC(rewards[j], GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).get(i));
                    }
                }
            }
        }
        // Transaction-level discounts are written with no item, so their record carries a blank
        // item number.
        Reward[] rewards = getGlobalDiscountRewards(false, Struc.tra.includeDpRewardsInCreditNote(), true);
        for (int j = 0; j < rewards.length; j++) {
            writeIDC(rewards[j], null);
        }
        rewards = getGlobalRewards(4, false, true);
        for (int j = 0; j < rewards.length; j++) {
            if (!rewards[j].isSkipDataCollect()) {
                if (rewards[j].updateMemberRecordWithPromotionVariable != 0) {
                    writeIDC(rewards[j], null);
                }
            }
        }
        if (configWritePointsInIdc) {
            rewards = getGlobalRewards(5, false, true);
            for (int j = 0; j < rewards.length; j++) {
                if (!rewards[j].isSkipDataCollect()) {
                    writeIDC(rewards[j], null);
                }
            }
            rewards = getGlobalRewards(6, false, true);
            for (int j = 0; j < rewards.length; j++) {
                if (!rewards[j].isSkipDataCollect()) {
                    writeIDC(rewards[j], null);
                }
            }
        }
        // One record per item that got a DP group from promo var 1010.
        for (int i = 0; i < GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).size(); i++) {
            Itemdata item = GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).get(i);
            if(item.DPGroup > 0) {
                Itmdc.IDC_write(IdcType.PROMO, 0, 1, item.number, item.DPGroup, 0L);
            }
        }
        if(configWriteVouchersInIdc) {
            for(int i = 0; i < this.rewards.size(); i++) {
                Reward reward = this.rewards.get(i);
                if(reward.rewardType == 22 || reward.rewardType == 23) {
                    writeIDC(reward, null);
                }
            }
        }
    }

    /**
     * Rewards excluded from data collection write nothing. PROMO records 0, 2 and 4 carry the
     * amount, promo var with units and promotion code with entry ID; the detail record packs
     * trigger*1000 + applyTo, so 3 and 12 give 3012.
     */
    private void writeIDC(Reward reward, Itemdata item) {
        if (reward.shouldExcludeFromIDC()) {
            return;
        }
        String number = item != null ? item.number : " ";
        long amt = configCalculateProrateExtendedAmount ? reward.extendedProratedRewardAmount : reward.extendedRewardAmount;
        String param = number + ";" + reward.rewardType + ";" + reward.rewardDepartment;
        Itmdc.IDC_write(IdcType.PROMO, 0, 0, param, 0L, amt);
        Itmdc.IDC_write(IdcType.PROMO, 0, 2, "" + reward.promoVarID, (int) reward.quantityDiscounted, 0L);
        Itmdc.IDC_write(IdcType.PROMO, 0, 4, "" + reward.promotionCode, (int) reward.entryID, 0L);
        if (configWriteMoreDetailInIdc) {
            long amtExt = reward.rewardItemTrigger * 1000 + reward.rewardItemApplyTo;
            String description = reward.promotionDescription != null ? reward.promotionDescription.trim() : "";
            if (description.length() > 16) {
                description = description.substring(0, 16);
            }
            String fields = description + ";0;" + reward.getExtendedRewardDepartment();
            Itmdc.IDC_write(IdcType.PROMO, 0, 5, fields, reward.vendorSponsoredReward, amtExt);
        }
        Action.publishEvent(this, ActionEvent.SAVE_DP_REWARD, new SaveDpRewardValue(reward,  (Item)item));
    }

    /**
     * Builds a special plan from promo var rewards sent one value at a time, each divided by 100
     * (1200 gives 12). 1004 and 1005 set the last plan added by 1002, so they need one earlier.
     * Reversals and replacements only change the item amount list kept under 1001.
     */
    private void processSpecialPlanPromotion(Reward reward) {
        SpecialPlanPomotion promo = specialPlanPromotions.get(reward.promotionCode);

        if (reward.reversal != 0) {
            if (promo != null && reward.promoVarID == 1001L) {
                promo.deleteItemList((int) reward.entryID);
            }
        } else {
            if (reward.replacement != 0) {
                if (promo != null && reward.promoVarID == 1001L) {
                    promo.deleteItemList((int) reward.entryID);
                    promo.addItemList((int) reward.entryID, (int) reward.extendedRewardAmount);
                }
            } else {
                // The promotion is created by its first new reward, taking that reward's name and
                // department.
                if (promo == null) {
                    promo = new SpecialPlanPomotion(reward.promotionCode);
                    promo.setPromotionName(reward.promotionDescription);
                    promo.setPromotionCostCenter(reward.rewardDepartment);
                    specialPlanPromotions.put(reward.promotionCode, promo);
                }
                if (reward.promoVarID == 1001L) {
                    promo.addItemList((int) reward.entryID, (int) reward.extendedRewardAmount);
                } else {
                    if (reward.promoVarID == 1002L) {
                        promo.addPlan(new SpecialPlan(reward.baseRewardAmount / 100L,
                                reward.getExtendedRewardDepartment()));
                    } else {
                        if (reward.promoVarID == 1004L) {
                            promo.getLastPlan().setInstallments(reward.baseRewardAmount / 100L);
                        } else {
                            if (reward.promoVarID == 1003L) {
                                promo.setEFTTransactionCode((int) reward.baseRewardAmount / 100);
                            } else {
                                if (reward.promoVarID == 1006L) {
                                    promo.setDays((int) reward.baseRewardAmount / 100);
                                } else {
                                    if (reward.promoVarID == 1007L) {
                                        promo.setType((int) reward.baseRewardAmount / 100);
                                    } else {
                                        if (reward.promoVarID == 1005L) {
                                            promo.getLastPlan().setBankCode(reward.baseRewardAmount / 100L);
                                        }
                                    }
                                }

                            }
                        }
                        
                    }
                }
            }
        }
    }

    /**
     * Adds plans to a promotion already created from promo var rewards. The buffer is
     * tenders|range: "TENDERS:1:0:5#2:0:0|NEGOTIATIONS:3#6" gives one plan per tender and
     * negotiation, four in all, each with equal first and last installment.
     */
    private void processSpecialPlanPromotionNewFormat(Reward reward) {
        if (reward.reversal == 0 && reward.replacement == 0) {
            SpecialPlanPomotion promo = specialPlanPromotions.get(reward.promotionCode);
            if (promo != null) {
                String tokens[] = reward.getArrRewardBuffer().split("\\|");
                // Buffers without exactly one '|' add nothing.
                if (tokens.length == 2) {
                    List<SpecialPlan.Tender> tenders = getTenders(tokens[0]);
                    if (tokens[1].startsWith("NEGOTIATIONS")) {
                        List<Integer> negotiations = getNegotiationsList(tokens[1]);
                        for (SpecialPlan.Tender tender : tenders) {
                            for (Integer neg : negotiations) {
                                SpecialPlan plan = new SpecialPlan(tender, neg.intValue(), neg.intValue());
                                promo.addPlan(plan);
                            }
                        }
                    } else {
                        int beginInstallment = getBeginInstallment(tokens[1]);
                        int endInstallment = getEndInstallment(tokens[1]);
                        for (SpecialPlan.Tender tender : tenders) {
                            SpecialPlan plan = new SpecialPlan(tender, beginInstallment, endInstallment);
                            promo.addPlan(plan);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each '#' part is tender:subtender:bank; parts with fewer than three fields are skipped.
     */
    private List<SpecialPlan.Tender> getTenders(String text) {
        List<SpecialPlan.Tender> list = new ArrayList<SpecialPlan.Tender>();
        if (text.startsWith("TENDERS:")) {
            text = text.substring("TENDERS:".length());
        }
        String[] plans = text.split("#");
        for (String plan : plans) {
            String tokens[] = plan.split(":");
            if (tokens.length > 2) {
                int tender = Util.parseInt(tokens[0]);
                int subTender = Util.parseInt(tokens[1]);
                int bank = Util.parseInt(tokens[2]);
                list.add(new SpecialPlan.Tender(tender, subTender, bank));
            }
        }
        return list;
    }

    /**
     * Reads the second field of "name:begin:end"; fewer than three fields give 0. "X:1:12" gives 1
     * here and 12 from getEndInstallment.
     */
    private int getBeginInstallment(String text) {
        String[] tokens = text.split(":");
        if (tokens.length>2) {
            return Util.parseInt(tokens[1]);
        }
        return 0;
    }

    private int getEndInstallment(String text) {
        String[] tokens = text.split(":");
        if (tokens.length>2) {
            return Util.parseInt(tokens[2]);
        }
        return 0;
    }

    /**
     * "NEGOTIATIONS:3#6" gives [3, 6].
     */
    private List<Integer> getNegotiationsList(String text) {
        List<Integer> list = new ArrayList<Integer>();
        String tokens[] = text.split(":");
        if (tokens.length > 1) {
            String negotiations[] = tokens[1].split("#");
            for (String neg : negotiations) {
                list.add(Util.parseInt(neg));
            }
        }
        return list;
    }

    public void clearDPMember() {
        this.sendMemberToEngine = false;
        this.memberEntered = false;
        this.member = null;
    }

    /**
     * During a transaction the member is sent to the engine and rewards pulled; otherwise it is
     * kept for startTransaction and the totals are zeroed. In invoice-as-employee mode the
     * employee flag follows invoice mode.
     */
    public void setDPMember(DPMember member) {
        this.memberEntered = true;
        this.member = member;
        if (isInvoiceModeAsEmployee()) {
            this.member.setEmployee(isInvoiceMode());
        }
        if (inTransaction) {
            dp.MemberDataEvent(this.member.getXML());
            updateRewards();
        } else {
            this.sendMemberToEngine = true;
            this.totalDiscount = 0;
            this.totalPromoPoints = 0;
            this.totalPoints = 0;
            this.accumPoints = 0;
        }
    }

    public DPMember getDPMember() {
        return this.member;
    }

    public void setMemberDPUpdate(boolean memberDPUpdate) {
        this.memberDPUpdate = memberDPUpdate;
    }

    public boolean isMemberDPUpdate() {
        return this.memberDPUpdate;
    }

    /**
     * In invoice-as-employee mode a member is created if needed and reattached so its employee
     * flag follows the new mode.
     */
    private void setInvoiceMode(boolean invoiceMode) {
        this.invoiceMode = invoiceMode;
        if (isInvoiceModeAsEmployee()) {
            if (member == null) {
                member = new DPMember();
            }
            this.setDPMember(member);
        }
    }

   private boolean isInvoiceMode() {
        return this.invoiceMode;
    }

    public void setInvoiceModeAsEmployee(boolean invoiceModeAsEmployee) {
        this.invoiceModeAsEmployee = invoiceModeAsEmployee;
    }

    public boolean isInvoiceModeAsEmployee() {
        return invoiceModeAsEmployee;
    }

    /**
     * Sends per-group spending to the member as promo vars: groups 1 to 99 total their items plus
     * item discounts, the global discount is shared over them by Prorate and subtracted, and
     * positive groups go to 1020+group with their sum at 1020. Without any grouped item, only
     * tender totals are sent.
     */
    public void sendDPGroups() {
        if (!this.isManualRewards()) {
            boolean hasDPGroup = false;
            DPMember member = this.getDPMember();
            if (member == null) {
                return;
            }
            long[] DPTotals = new long[100];
            long itemsTotal = 0L;
            long itemsDPGroupTotal = 0L;
            GdSales.processCleanItem();
            for (int i = 0; i < GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).size(); i++) {
                Itemdata item =GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).get(i); 
                itemsTotal += item.amt;
                if(item.DPGroup > 0 && item.DPGroup < 100) {
                    DPTotals[item.DPGroup] += item.amt;
                    itemsDPGroupTotal += item.amt;
                    hasDPGroup = true;
                }

                //check item rewards
                Reward[] rewards = getItemDiscountRewards(item, false);
                for (int j = 0; j < rewards.length; j++) {
                    itemsTotal += rewards[j].extendedRewardAmount;
                    if(item.DPGroup > 0 && item.DPGroup < 100) {
                        DPTotals[item.DPGroup] += rewards[j].extendedRewardAmount;
                        itemsDPGroupTotal += rewards[j].extendedRewardAmount;
                    }
                }
            }

            if(!hasDPGroup) {
                // Tender totals go out in both cases; only here does that call also resend the
                // member.
                this.sendTotalByTender(true);
                return;
            } else {
                this.sendTotalByTender(false);
            }

            Reward[] rewards = getGlobalDiscountRewards(false);
            long globalDiscount = 0L;
            for (int j = 0; j < rewards.length; j++) {
                globalDiscount += Math.abs(rewards[j].extendedRewardAmount);
            }

            // Register discounts 4/8 and 2/4 count as global discount as well.
            globalDiscount += Math.abs(getTotalDiscount(8));
            globalDiscount += Math.abs(getDiscount(2, 4));

            // When only part of the items are grouped, the discount is scaled to their share: 100
            // with 600 of 1000 grouped gives 60.
            if(itemsDPGroupTotal != itemsTotal && itemsDPGroupTotal > 0 && itemsTotal > 0 && globalDiscount > 0) {
                globalDiscount = (long)(globalDiscount * (double)itemsDPGroupTotal / itemsTotal + 0.5);
            }

            List<Long> totals = new ArrayList<Long>();
            for (int i = 0; i < 100; i++) {
                totals.add(DPTotals[i]);
            }
        
            Prorate prorate = Prorate.create(totals, globalDiscount);
            List<Long> result = prorate.get();
            long total = 0;
            // Slot 0 never collects an item, so groups start at 1.
            for (int i = 1; i < 100; i++) {
                DPTotals[i] -= result.get(i);
                if(DPTotals[i] > 0) {
                    total += DPTotals[i];
                    member.setPromoVar(1020 + i, DPTotals[i], "Total grupo " + i);
                }
            }

            if(total > 0) {
                member.setPromoVar(1020, total, "Total general de grupos");
            }
            this.setDPMember(member);
        }
    }

    /**
     * Sums absolute tender amounts per tender code into promo vars 1300+code; resends the member
     * only when asked.
     */
    private void sendTotalByTender(boolean sendMember) {
        DPMember member = this.getDPMember();
        if (member == null) {
            return;
        }
        long[] totals = new long[Struc.tnd.length];
        for(int i = 0; i < GdTndrs.getTenderSize(); i++) {
            Itemdata tender = GdTndrs.getTenderElement(i);
            totals[tender.tnd]+=Math.abs(tender.amt);
        }
        for(int i = 0; i < totals.length; i++) {
            if(totals[i]>0) {
                member.setPromoVar(1300 + i, totals[i], "Total tender " + i);
            }
        }
        if(sendMember) {
            this.setDPMember(member);
        }
    }

    /**
     * Reads the register total for code and subCode; a missing or zero record gives 0.
     */
    private long getDiscount(int code, int subCode) {
        int rec = Table.reg.find(code, subCode);
        if (rec < 1) {
            return 0;
        }
        Sales sls = Table.reg.sales[rec - 1][0];
        if (sls.isZero()) {
            return 0;
        }
        return sls.total;
    }

    public long getTotalDiscount(int subCode) {
        int rec = Table.reg.find(4, subCode);
        if (rec < 1) {
            return 0;
        }
        Sales sls = Table.reg.sales[rec - 1][0];
        if (sls.isZero()) {
            return 0;
        }
        return sls.total;
    }

    public void setConcatenateBarCodeToStructure(boolean concatenateBarCodeToStructure) {
        this.concatenateBarCodeToStructure = concatenateBarCodeToStructure;
    }

    public boolean isConcatenateBarCodeToStructure() {
        return concatenateBarCodeToStructure;
    }    

    public void setComputeInternalTaxInDiscounts(boolean computeInternalTaxInDiscounts) {
        this.computeInternalTaxInDiscounts = computeInternalTaxInDiscounts;
    }

    public String getDiscountText(int code, int subCode) {
        return "";
    }
    
    public void clearVirtualRewards() {
        if (isDPActive && inTransaction && isDPOpen) {
            for (int i = 0; i < rewards.size(); i++) {
                rewards.get(i).clearVirtualRewardList();
            }
        }
    }

    /**
     * Spreads units over matching rewards, each giving at most its not yet virtualized quantity. A
     * copy covering the rest takes the remaining amount, so rounding leftovers land there: -300
     * over 3 units gives -100 for 1 unit, and with that 1 unit and -100 already virtualized, the
     * next 2 units get -200.
     */
    public void createVirtualRewards(long promotionCode, int units, Item item, int entryID, boolean printable) {
        RunTime runtime = RunTime.get();
        boolean referenced = runtime.transaction.isAnyVoidTransaction() || runtime.transaction.isDebitNote() || (runtime.transaction.isMiscTransaccion() && runtime.transaction.isRetrieveDiscounts());
        List<Reward> rewardsList = referenced ? this.rewardsCreditNote : this.rewards;
        for (int i = 0; rewardsList != null && i < rewardsList.size() && units > 0; i++) {
            Reward reward = rewardsList.get(i);
            if (reward.promotionCode == promotionCode 
                && (referenced && reward.itemNumberCreditNote.equals(item.number.trim())
                    || !referenced && isRewardInAdditionalEntry(item, reward.entryID))) {
                int rest = (int) reward.quantityDiscounted - reward.getQuantityVirtualized();
                if (rest > 0) {
                    Reward virtualReward = reward.copy();
                    virtualReward.entryID = entryID;
                    virtualReward.setPrintable(printable);
                    if (units >= rest) {
                        virtualReward.extendedRewardAmount = reward.extendedRewardAmount - reward.getAmountVirtualized();
                        virtualReward.quantityDiscounted = rest;
                        units -= rest;
                    } else {
                        virtualReward.extendedRewardAmount = Math.round((double)virtualReward.extendedRewardAmount * units / reward.quantityDiscounted);
                        virtualReward.quantityDiscounted = units;
                        units = 0;
                    }
                    reward.addVirtualReward(virtualReward);
                }
            }
        }
    }
    
    public Item getItemReward(long entryId) {
        Iterator<Itemdata> it = items.iterator();
        while (it.hasNext()) {
            Itemdata item = it.next();
            if (item.DPEntryID == entryId) {
                return (Item) item;
            }
        }
        return null;
    }

    public Reward getRewardById(long rewardId) {
        for (int i = 0; i < rewards.size(); i++) {
            Reward reward = rewards.get(i);
            if (reward.rewardID == rewardId) {
                return reward;
            }
        }
        return null;
    }

    /**
     * Lasts until endTransaction or cancelTransaction clears it.
     */
    public void disableThisTransaction() {
        tempDisable = true;
    }
    
    public boolean isManualRewards() {
        return dpManual.isManualRewards();
    }

    /**
     * Turns discount processing back on; a full clear also removes promo vars 1020 to 1119 from
     * the member and resends it.
     */
    public void clearDPGroups(boolean fullClear) {
        processDPRewardDiscount = true;
        if(member != null && fullClear) {
            member.deletePromoVar(1020);
            for (int i = 1; i < 100; i++) {
                member.deletePromoVar(1020 + i);
            }
            this.setDPMember(member);
        }
    }

    public void setProcessDPRewardDiscount(boolean proccessDPRewardDiscount) {
        processDPRewardDiscount = proccessDPRewardDiscount;
    }

    public boolean isProcessDPRewardDiscount() {
        return processDPRewardDiscount;
    }

    public void setProccessDPRewardMessage(boolean proccessDPRewardMessage) {
        this.proccessDPRewardMessage = proccessDPRewardMessage;
    }

    public HashMap<Long, SpecialPlanPomotion> getSpecialPlanPromotions() {
        return specialPlanPromotions;
    }

    public boolean isConfigCalculateProrateExtendedAmount() {
        return configCalculateProrateExtendedAmount;
    }
    
    /**
     * Prorated amount when proration is on, the engine amount otherwise.
     */
    public long getExtendedProratedRewardAmount(Reward reward){
        if(configCalculateProrateExtendedAmount){
            return reward.extendedProratedRewardAmount;
        }else{
            return reward.extendedRewardAmount;
        }
    }

    public void setVersionTenderEvent(int versionTenderEvent) {
        this.versionTenderEvent = versionTenderEvent;
    }    
    
    public void addToDisableDpRewardMessage(TransactionType transactionType) {
        this.disableDpRewardMessageList.add(transactionType);
    }
    
    public void addNotAffectedCostCenter(int costCenter) {
        this.configNotAffectedCostCenterList.add(costCenter);
    }

    public void setPrintVoucherFinishedTicket(boolean printVoucherFinishedTicket) {
        this.printVoucherFinishedTicket = printVoucherFinishedTicket;
    }

    public String getConfigShowInactiveDPMessage() {
        return configShowInactiveDPMessage;
    }

    public void setConfigShowInactiveDPMessage(String configShowInactiveDPMessage) {
        this.configShowInactiveDPMessage = configShowInactiveDPMessage;
    }
    
    public long getTotalNotAffected() {
        return totalNotAffected;
    }
    
    public List<Itemdata> getDiscounts() {
        return this.discount;
    }
    
    public void cleanDiscounts() {
        this.discount.clear();
    }

    public void setLimitComputeRewardsQuantityLines(int limitComputeRewardsQuantityLines) {
        this.limitComputeRewardsQuantityLines = limitComputeRewardsQuantityLines;
    }

    public void setLimitComputeRewardsQuantityUnits(int limitComputeRewardsQuantityUnits) {
        this.limitComputeRewardsQuantityUnits = limitComputeRewardsQuantityUnits;
    }

    public void setComputeRewardsInTotalMessage(String computeRewardsInTotalMessage) {
        this.computeRewardsInTotalMessage = computeRewardsInTotalMessage;
    }
}
