/*
 * Holds the item rules used at the point of sale, together with the per-transaction state for
 * deposit-refund tickets and credit-note reference items. The rules cover groups, data entry,
 * restrictions, authorizers, exclusive sales and special bar codes. Configuration code fills the
 * rule lists through the add and set methods. Sale code then calls the is... checks and
 * authorizeItem, which tie an item to a rule through isItemInGroup and, in several cases, show the
 * rule's message through clearLink. Deposit tickets enter through action1 and addDepositRefund,
 * are mirrored to a recovery file, and become clamped per-group counts in
 * computeTotalDepositRefund. Credit-note items collected by addItemCreditNote are later matched by
 * validateItemCreditNote and assignPriceItemCreditNote, and transaction events reset or replay
 * this state.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Prorate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

public class ItemMgr extends Action implements IEventListener {

    /**
     * Stays null until the first getInstance call, which creates the object. Callers that use
     * getInstance share that one object and its per-transaction state.
     */
    static ItemMgr instance = null;
    /**
     * Item groups keyed by group code. A later addItemGroup with the same code replaces the
     * earlier group, so isItemInGroup always sees the last group added for a code.
     */
    private final Map<Integer, ItemGroup> itemGroupList;
    private final List<DataEntryByGroup> dataEntryByGroupList;
    private final List<ItemRestriction> itemRestrictionList;
    private final List<ItemRepetition> itemRepetitionList;
    private String depositRefundPrefix;
    private final List<DepositRefund> depositRefundList;
    private long totalDepositRefund;
    /**
     * Per-deposit-group count of refund tickets that can be applied. It is null until
     * computeTotalDepositRefund fills it and is set back to null by endTransaction, so readers
     * must check for null or be called only after a deposit was computed.
     */
    private int[] quantityDepositByGroup;
    /**
     * Per-group count already sent to printing by printDepositRefund. It is sized for ten groups
     * and recreated at ten in endTransaction, so printDepositRefund reads exactly ten entries.
     */
    private int[] quantityDepositByGroupPrinted;
    private String messageDepositRefundNotUsed;
    private boolean fillBarCodeWith0;
    private boolean discardLeft0BarCode;
    private boolean askAmountInRandomWeightItem;
    private final List<ItemCreditNote> itemCreditNoteList;
    private final List<SingleItemGroupValidation> itemGroupValidationList;
    /**
     * Authorizer objects keyed by authorizer id. AuthorizationByGroup entries refer to these ids,
     * and addItemAthorizer keeps the first object registered for an id.
     */
    private final Map<String, IItemAuthorization> itemAuthorizerList;
    private final List<AuthorizationByGroup> itemGroupAuthorizationList;
    private final List<ItemGroupByAC> itemExclusionByACList;
    private final List<ItemQuantityGroupByAC> itemQuantityRestrictionByACList;
    private final List<ItemGroupByAC> itemInclusionByACList;
    private List<ItemMaximumRestrictionByAC> itemMaximumRestrictionByACList;
    private List<ItemGenericRestrictionRestriction> itemPriceOverrideRestrictionList;
    private List<ItemGenericRestrictionRestriction> itemSuspendRestrictionList;
    private List<ItemGenericRestrictionRestriction> itemVoidRestrictionList;
    private List<ItemSetProperty> itemSetPropertyList;
    private List<SpecialBarCode> specialBarCodeList;
    private List<ItemExclusiveSale> itemExclusiveSaleList;
    /**
     * Text of the last deposit line built by addDepositRefund. It is kept until
     * clearDepositRefundLabel resets it to empty.
     */
    private String depositRefundLabel = "";
    /**
     * -1 means no linked item index has been set. initFirstLinkedItemIndex restores this value.
     */
    private int firstLinkedItemIndex = -1;
    private boolean allowSalesmanRequirement;
    /**
     * Receives every deposit barcode of the current transaction. addDepositToRecoveryFile rewrites
     * it on each accepted ticket, and recoveryTransaction replays it.
     */
    static final String DEPOSIT_RECOVERY_FILE = "deposits.rec";
    /**
     * recoveryTransaction renames the recovery file to this name before replaying it, so the
     * replay can write a fresh recovery file without reading and writing the same file.
     */
    static final String DEPOSIT_RECOVERY_TMP_FILE = "deposits.tmp";
    private boolean ignoreDuplicateControlDepositRefund;

    private boolean allowAutomaticDepositRefund = false;

    private boolean printDepositRefundNotUsed = true;
    private int configDepositNotUsedValidationCode = 0;
    private int configSregIcDepositEntered;
    private int configSregScDepositEntered;
    private boolean allowDepositRefundAsFirstItem = true;
    /**
     * When set, weight items on a referenced credit note keep separate entries instead of being
     * merged. It also relaxes the barcode match and the weight check used when matching a returned
     * item.
     */
    public static boolean configListWeightItemsWithEanPriceInNc = false;
    public static boolean configShowQtyInNcListOfItems = false;
    public static String configDescriptionOfQtyInNcListOfItems = "qty ";
    public static boolean configAgroupWeightCreditNoteItems = true;
    public static boolean configUpdateTaxesInNewPrice = false;
    public static boolean configDUN14UseEANFromChild = false;
    /**
     * Enables processDifferedDepositRefund, which sends deposit-refund lines to the fiscal printer
     * at a later point.
     */
    public static boolean configUseDifferedDepositRefundInFiscal = false;

    public ItemMgr() {
        itemGroupList = new HashMap<Integer, ItemGroup>();
        dataEntryByGroupList = new ArrayList<DataEntryByGroup>();
        itemRestrictionList = new ArrayList<ItemRestriction>();
        itemRepetitionList = new ArrayList<ItemRepetition>();
        depositRefundList = new ArrayList<DepositRefund>();
        totalDepositRefund = 0;
        fillBarCodeWith0 = false;
        discardLeft0BarCode = false;
        itemCreditNoteList = new ArrayList<ItemCreditNote>();
        askAmountInRandomWeightItem = false;
        itemGroupValidationList = new ArrayList<SingleItemGroupValidation>();
        itemAuthorizerList = new HashMap<String, IItemAuthorization>();
        itemGroupAuthorizationList = new ArrayList<AuthorizationByGroup>();
        itemExclusionByACList = new ArrayList<ItemGroupByAC>();
        itemQuantityRestrictionByACList = new ArrayList<ItemQuantityGroupByAC>();
        itemInclusionByACList = new ArrayList<ItemGroupByAC>();
        itemSetPropertyList = new ArrayList<ItemSetProperty>();
        itemMaximumRestrictionByACList = new ArrayList<ItemMaximumRestrictionByAC>();
        specialBarCodeList = new ArrayList<SpecialBarCode>();
        quantityDepositByGroupPrinted = new int[10];

        itemExclusiveSaleList = new ArrayList<ItemExclusiveSale>();
        itemPriceOverrideRestrictionList = new ArrayList<ItemGenericRestrictionRestriction>();
        itemSuspendRestrictionList = new ArrayList<ItemGenericRestrictionRestriction>();
        itemVoidRestrictionList = new ArrayList<ItemGenericRestrictionRestriction>();
        // Registers for transaction events so that onEvent can reset exclusive-sale flags, delete
        // the recovery file and replay deposits. Every constructed object registers itself, not
        // only the one held by getInstance.
        Action.addEventListener(this);
    }

    /**
     * Lazy creation with a plain null check and no synchronization.
     */
    public static ItemMgr getInstance() {
        if (instance == null) {
            instance = new ItemMgr();
        }
        return instance;
    }

    public boolean isIgnoreDuplicateControlDepositRefund() {
        return ignoreDuplicateControlDepositRefund;
    }

    public void setIgnoreDuplicateControlDepositRefund(boolean ignoreDuplicateControlDepositRefund) {
        this.ignoreDuplicateControlDepositRefund = ignoreDuplicateControlDepositRefund;
    }

    public boolean isAllowAutomaticDepositRefund() {
        return allowAutomaticDepositRefund;
    }

    public void setAllowAutomaticDepositRefund(boolean allowAutomaticDepositRefund) {
        this.allowAutomaticDepositRefund = allowAutomaticDepositRefund;
    }

    public void addItemGroup(ItemGroup itemGroup) {
        // The group's code is the map key, so a second group with the same code replaces the first
        // one.
        itemGroupList.put(new Integer(itemGroup.getCode()), itemGroup);
    }

    public void addDataEntryByGroup(DataEntryByGroup dataEntryByGroup) {
        dataEntryByGroupList.add(dataEntryByGroup);
    }

    public void addItemRestrictionByGroup(ItemRestriction itemRestriction) {
        itemRestrictionList.add(itemRestriction);
    }

    public void addItemRepetitionByGroup(ItemRepetition itemRestriction) {
        itemRepetitionList.add(itemRestriction);
    }

    public void addItemGroupValidation(SingleItemGroupValidation validation) {
        itemGroupValidationList.add(validation);
    }

    public void addItemExclusionByAC(ItemGroupByAC itemExclusion) {
        itemExclusionByACList.add(itemExclusion);
    }

    public void addItemQuantityRestrictionByAC(ItemQuantityGroupByAC item) {
        itemQuantityRestrictionByACList.add(item);
    }

    public void addItemInclusionByAC(ItemGroupByAC item) {
        itemInclusionByACList.add(item);
    }

    public void addItemMaximumRestrictionByACList(ItemMaximumRestrictionByAC itemExclusion) {
        itemMaximumRestrictionByACList.add(itemExclusion);
    }

    public void addItemPriceOverrideRestrictionList(ItemGenericRestrictionRestriction restriction) {
        itemPriceOverrideRestrictionList.add(restriction);
    }

    public void addItemSuspendRestrictionList(ItemGenericRestrictionRestriction restriction) {
        itemSuspendRestrictionList.add(restriction);
    }

    public void addItemVoidRestriction(ItemGenericRestrictionRestriction restriction) {
        itemVoidRestrictionList.add(restriction);
    }

    /**
     * Builds the authorizer through reflection only when the id is not registered yet. A repeated
     * id is ignored, and if construction fails nothing is stored, so authorizeItem later skips
     * rules that point at that id.
     */
    public void addItemAthorizer(Map definition, String id, String className) {
        if (itemAuthorizerList.get(id) != null) {
            return; // already exists
        }
        IItemAuthorization instance = createInstance(definition, className);
        if (instance != null) {
            itemAuthorizerList.put(id, instance);
        }
    }

    public void addItemSetPropertyList(ItemSetProperty item) {
        itemSetPropertyList.add(item);
    }

    public void addItemExclusiveSaleByGroup(ItemExclusiveSale item) {
        itemExclusiveSaleList.add(item);
    }

    /**
     * Applies every configured property setter to the item, in the order they were added. A later
     * setter can overwrite a value set by an earlier one.
     */
    public void setDefaultPropertyByGroup(Itemdata item) {
        for (int i = 0; i < itemSetPropertyList.size(); i++) {
            itemSetPropertyList.get(i).set(item);
        }
    }

    /**
     * Loads className, checks that it implements IItemAuthorization and calls its public
     * no-argument constructor. If the instance also implements IOptions, it receives the
     * configuration map. Any failure, such as a missing class, a wrong type or no such
     * constructor, is logged and returns null.
     */
    private IItemAuthorization createInstance(Map definition, String className) {
        try {
            Class<? extends IItemAuthorization> classInputClass
                    = Class.forName(className).asSubclass(IItemAuthorization.class);
            Class[] params = new Class[0];
            Object[] args = new Object[0];
            Constructor<? extends IItemAuthorization> ctor = classInputClass.getConstructor(params);
            IItemAuthorization instance = (IItemAuthorization) ctor.newInstance(args);
            if (instance instanceof IOptions) {
                ((IOptions) instance).create(definition);
            }
            return instance;
        } catch (Exception e) {
            Log.stackTrace(Level.ERROR, getClass(), "While creating instance of class " + className, e);
        }
        return null;
    }

    public void addItemGroupAuthorization(AuthorizationByGroup authorizationByGroup) {
        itemGroupAuthorizationList.add(authorizationByGroup);
    }

    public String getMessageDepositRefundNotUsed() {
        return messageDepositRefundNotUsed;
    }

    public void setMessageDepositRefundNotUsed(String messageDepositRefundNotUsed) {
        this.messageDepositRefundNotUsed = messageDepositRefundNotUsed;
    }

    public ItemGroup getItemGroup(int code) {
        return itemGroupList.get(new Integer(code));
    }

    /**
     * Proccess items data entry assigne price flag is disabled
     *
     * @param item
     * @return
     */
    public boolean proccessDataEntry(Itemdata item) {
        return proccessDataEntry(item, false);
    }

    /**
     * Proccess items data entry assigne price flag is enabled
     *
     * @param item
     * @return
     */
    public boolean assignPriceFromDataEntry(Itemdata item) {
        return proccessDataEntry(item, true);
    }

    /**
     * Reports whether any configured data-entry group refers to a data entry with the primary-key
     * flag set. The DataEntry result is used without a null check, so every configured code must
     * resolve.
     */
    public boolean isAnyDataEntryPrimaryKey() {
        for (int i = 0; i < dataEntryByGroupList.size(); i++) {
            DataEntryByGroup dataEntryByGroup = dataEntryByGroupList.get(i);
            DataEntry dataEntry = DataEntryMgr.getInstance().getDataEntry(dataEntryByGroup.getDataEntryCode());
            if (dataEntry.isEnableDataEntryPrimaryKey()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the data-entry group rules in order. It skips rules whose assignPrice flag differs
     * from the requested mode and rules whose group does not contain the item. The first rule that
     * passes these checks and has a known DataEntry decides the result, so later rules are never
     * run. Items without the process flag pass unchanged.
     */
    private boolean proccessDataEntry(Itemdata item, boolean assignPrice) {
        try {
            if (!item.isProccessDataEntry()) {
                return true;
            }
            for (int i = 0; i < dataEntryByGroupList.size(); i++) {
                DataEntryByGroup dataEntryByGroup = dataEntryByGroupList.get(i);
                if (dataEntryByGroup.assignPrice() == assignPrice) {
                    if (isItemInGroup(dataEntryByGroup.getGroupNumber(), item)) {
                        DataEntry dataEntry = DataEntryMgr.getInstance().getDataEntry(dataEntryByGroup.getDataEntryCode());
                        if (dataEntry != null) {
                            boolean ok = true;
                            // When the item takes its price from an earlier data entry, the entry
                            // is not executed again and ok stays true.
                            if (!item.isAssignPriceFromPreviousDataEntry()) {
                                ok = dataEntry.execute(item);
                            }
                            if (ok && assignPrice == true) {
                                String value = item.getDataEntry(dataEntryByGroup.getIdDataEntryPrice());
                                if (value != null && value.length() > 0) {
                                    // The captured text must be a plain integer. A value such as
                                    // "12.50" makes parseInt throw, and the catch below then logs
                                    // it and returns false.
                                    item.price = Integer.parseInt(value);
                                    if (configUpdateTaxesInNewPrice) {
                                        // Recomputes the final price from the new price only when
                                        // configured. Otherwise the derived amounts keep their old
                                        // values.
                                        item.computeFinalPrice();
                                    }
                                    return ok;
                                }
                            }
                            return ok;
                        }
                    }
                }
            }
            return true;
        } catch (Exception e) {
            Log.stackTrace(Level.ERROR, getClass(), e);
            return false;
        }
    }

    /**
     * Restrictions apply only during a sale transaction or when no transaction is active. In void
     * transactions this always returns false.
     */
    public boolean isItemInRestriction(Itemdata item) {
        if ((Struc.tra.isAnySaleTransaction() || !Struc.tra.isActive())) {
            for (int i = 0; i < itemRestrictionList.size(); i++) {
                ItemRestriction itemRestriction = itemRestrictionList.get(i);
                if (itemRestriction.isItemInRestriction(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Unlike isItemInRestriction, this asks each rule whether it is active and tests group
     * membership here, so the item is reported only through rules that are currently active.
     */
    public boolean isItemInRestrictionActive(Itemdata item) {
        if ((Struc.tra.isAnySaleTransaction() || !Struc.tra.isActive())) {
            for (int i = 0; i < itemRestrictionList.size(); i++) {
                ItemRestriction itemRestriction = itemRestrictionList.get(i);
                if (itemRestriction.isRestrictionActive() &&
                        getInstance().isItemInGroup(itemRestriction.getGroupCode(), item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Repetition rules are checked in both sale and void transactions.
     */
    public boolean isItemInRepetition(Itemdata item) {
        if (Struc.tra.isAnySaleTransaction() || Struc.tra.isAnyVoidTransaction()) {
            for (int i = 0; i < itemRepetitionList.size(); i++) {
                ItemRepetition itemRestriction = itemRepetitionList.get(i);
                if (itemRestriction.isItemInRepetition(item)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For each quantity rule whose group contains the item, it reads the accumulated value. The
     * first rule that qualifies shows its message, if it has one, and ends the search with true.
     * Rules with no accumulated value are skipped.
     */
    public boolean isItemInQuantityRestriction(Itemdata item) {
        for (int i = 0; i < itemQuantityRestrictionByACList.size(); i++) {
            ItemQuantityGroupByAC itemGroup = itemQuantityRestrictionByACList.get(i);
            if (itemGroup.isInGroup(item)) {
                Integer acc = itemGroup.getAccumulated(itm);
                if (acc != null) {
                    if (itemGroup.isQualified(acc.intValue())) {
                        if (itemGroup.getErrorMessage() != null) {
                            RunTime.get().panel.clearLink(itemGroup.getErrorMessage(), 1);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Any active exclusion rule excludes the item at once. Otherwise the inclusion rules are
     * scanned until one whose transaction is active has been found. If the item belongs to the
     * group of any rule scanned up to and including that one, it is allowed. If an active
     * inclusion rule was found and the item matched none, it is excluded and that rule's message
     * is shown.
     */
    public boolean isItemExcludedByAC(Itemdata item) {
        for (int i = 0; i < itemExclusionByACList.size(); i++) {
            if (itemExclusionByACList.get(i).isActive(item)) {
                return true;
            }
        }
        boolean activateInclusion = false;
        String message = null;
        // The !activateInclusion test is checked before each iteration, so the scan stops after
        // the first active rule. Its own isInGroup check still runs in that same iteration.
        for (int i = 0; i < itemInclusionByACList.size() && !activateInclusion; i++) {
            if (itemInclusionByACList.get(i).isTransactionActive()) {
                activateInclusion = true;
                message = itemInclusionByACList.get(i).getErrorMessage();
            }
            if (itemInclusionByACList.get(i).isInGroup(item)) {
                return false;
            }

        }
        if (activateInclusion) {
            gui.clearLink(message, 1);
            return true;
        }
        return false;
    }

    /**
     * Voided items are never limited. Each maximum rule is asked whether the item may still be
     * added to GdSales.items, and the first refusal returns true.
     */
    public boolean isItemMaximumRestrictionByAC(Itemdata item) {
        if (item.isVoid()) {
            return false;
        }
        for (int i = 0; i < itemMaximumRestrictionByACList.size(); i++) {
            if (!itemMaximumRestrictionByACList.get(i).isItemPermited(GdSales.items, item)) {
                return true;
            }
        }
        return false;
    }

    public boolean isPriceOverrideRestriction(Itemdata item) {
        // The price-override rules are only consulted when bit 0x80 of getSpf2() is set. The first
        // matching rule shows its message and blocks the item.
        if ((item.getSpf2() & 0x80) > 0) {
            Iterator<ItemGenericRestrictionRestriction> it = itemPriceOverrideRestrictionList.iterator();
            while (it.hasNext()) {
                ItemGenericRestrictionRestriction restriction = it.next();
                if (restriction.isRestrictedItem(item)) {
                    RunTime.get().panel.clearLink(restriction.getErrorMessage(), 1);
                    return true;
                };
            }
        }
        return false;
    }

    /**
     * Checks every cleaned sale item against every suspend rule and stops at the first restricted
     * pair, showing that rule's message. With no rules configured, the item list is not rebuilt at
     * all.
     */
    public boolean isItemSuspendRestriction() {
        if (itemSuspendRestrictionList.isEmpty() == false) {
            GdSales.processCleanItem();
            for (int i = 0; i < GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).size(); i++) {
                Itemdata item = GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).get(i);
                Iterator<ItemGenericRestrictionRestriction> it = itemSuspendRestrictionList.iterator();
                while (it.hasNext()) {
                    ItemGenericRestrictionRestriction restriction = it.next();
                    if (restriction.isRestrictedItem(item)) {
                        RunTime.get().panel.clearLink(restriction.getErrorMessage(), 1);
                        return true;
                    };
                }
            }
        }
        return false;
    }

    /**
     * Returns true at the first void rule that restricts the item, after showing its message. An
     * empty rule list allows every void.
     */
    public boolean isItemVoidRestriction(Itemdata item) {
        Iterator<ItemGenericRestrictionRestriction> it = itemVoidRestrictionList.iterator();
        while (it.hasNext()) {
            ItemGenericRestrictionRestriction restriction = it.next();
            if (restriction.isRestrictedItem(item)) {
                RunTime.get().panel.clearLink(restriction.getErrorMessage(), 1);
                return true;
            }
            ;
        }
        return false;
    }

    /**
     * Runs only in sale transactions. It rebuilds the cleaned item list and queues one validation
     * for each item and rule whose group contains the item, so an item in two validated groups
     * gets two validations.
     */
    public void addItemValidations() {
        if (!Struc.tra.isAnySaleTransaction()) {
            return;
        }
        GdSales.processCleanItem();
        for (int i = 0; i < GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).size(); i++) {
            Itemdata item = GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).get(i);
            for (int j = 0; j < itemGroupValidationList.size(); j++) {
                SingleItemGroupValidation groupValidation = itemGroupValidationList.get(j);
                if (isItemInGroup(groupValidation.getGroupNumber(), item)) {
                    ValidationMgr.getInstance().addItemValidation(groupValidation.getValidationCode(), item);
                }
            }
        }
    }

    /**
     * An unknown group code counts as not in the group, not as an error.
     */
    public boolean isItemInGroup(int groupNumber, Itemdata item) {
        ItemGroup group = getItemGroup(groupNumber);
        if (group != null && group.isItemInGroup(item)) {
            return true;
        }
        return false;
    }

    /**
     * Returns true when the cleaned sale is empty or no rules exist. Otherwise each rule is
     * checked in turn. If items of the rule's group are already sold (saleItem set by onEvent),
     * the new item must belong to that group. If not, the item must stay outside it. For example,
     * with group 7 already sold, an item outside 7 is refused and the rule's message is shown.
     */
    public boolean isItemExclusiveSale(Itemdata item) {
        GdSales.processCleanItem();
        int saleItemCount = GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).size();
        if (saleItemCount <= 0) {
            return true;
        }
        if (itemExclusiveSaleList.size() <= 0) {
            return true;
        }
        for (ItemExclusiveSale i : itemExclusiveSaleList) {
            if (i.isSaleItem()) {
                if (!isItemInGroup(i.getGroupNumber(), item)) {
                    gui.clearLink(i.getMessage(), 1);
                    return false;
                }
            } else {
                if (isItemInGroup(i.getGroupNumber(), item)) {
                    gui.clearLink(i.getMessage(), 1);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Clears every sold flag so the next transaction starts with no exclusive group in force.
     */
    private void initExclusiveSale() {
        for (ItemExclusiveSale i : itemExclusiveSaleList) {
            i.setSaleItem(false);
        }
    }

    /**
     * Runs post-authorization for each cleaned item and stops at the first refusal, so later items
     * are not authorized.
     */
    public boolean authorizeAllItem(boolean afterTender) {
        GdSales.processCleanItem();
        for (int i = 0; i < GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).size(); i++) {
            Itemdata item = GdSales.cleanItems.get(GdSales.ProcessCleanItemType.DEFAULT).get(i);
            if (!authorizeItem(item, true, afterTender)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only rules whose group contains the item and whose authorizer id is registered are used. In
     * the pre-check (postAuthorization false), validate runs first and a failure refuses the item.
     * A rule with a matching post flag, and for post rules a matching afterTender, then returns
     * the authorizer's answer directly, so later rules are not asked. When no rule applies, the
     * result is true.
     */
    public boolean authorizeItem(Itemdata item, boolean postAuthorization, boolean afterTender) {
        for (int i = 0; i < itemGroupAuthorizationList.size(); i++) {
            AuthorizationByGroup authorization = itemGroupAuthorizationList.get(i);
            if (isItemInGroup(authorization.getGroupNumber(), item)) {
                IItemAuthorization authorizer = itemAuthorizerList.get(authorization.getIdAuthorizer());
                if (authorizer != null) {
                    if (!postAuthorization) {
                        boolean rta = authorizer.validate((Item) item);
                        if (!rta) {
                            return rta;
                        }
                    }
                    if (authorization.isPostAuthorization() == postAuthorization) {
                        if (!postAuthorization || (postAuthorization == true && authorization.isAfterTender() == afterTender)) {
                            return authorizer.authorize((Item) item);
                        }
                    }

                }
            }
        }
        return true;
    }

    public void setDepositRefundPrefix(String depositRefundPrefix) {
        this.depositRefundPrefix = depositRefundPrefix;
    }

    public String getDepositRefundPrefix() {
        return depositRefundPrefix;
    }

    /**
     * Resets the deposit tickets, counts and total, and the credit-note list. The printed counts
     * are recreated at ten groups, and quantityDepositByGroup goes back to null so the printing
     * and not-used reports do nothing until the next computation.
     */
    public void endTransaction() {
        depositRefundList.clear();
        totalDepositRefund = 0;
        quantityDepositByGroup = null;
        quantityDepositByGroupPrinted = new int[10];
        itemCreditNoteList.clear();
    }

    /**
     * Prints only the part of each group's count that was not printed yet. For example, with 5
     * counted and 3 printed in group 2, it asks for 2. It then adds what the printing manager
     * reports as printed. The total is reset to 0 here and is not recomputed in this method.
     */
    public void printDepositRefund() {
        if (quantityDepositByGroup == null) {
            return;
        }
        totalDepositRefund = 0;
        int[] toPrint = new int[10];
        for (int index = 0; index < toPrint.length; index++) {
            toPrint[index] = quantityDepositByGroup[index] - quantityDepositByGroupPrinted[index];
        }
        int[] printed = DepositRefundGroupMgr.getInstance().printDepositRefund(toPrint);
        for (int index = 0; index < printed.length; index++) {
            quantityDepositByGroupPrinted[index] += printed[index];
        }
    }

    /**
     * Rebuilds the per-group counts from the transaction's deposits, clamped between 0 and the
     * number of refund units read from the tickets. For example, 4 deposits against 3 ticket units
     * gives 3, while -2 deposits gives 0. A positive depositGroup first updates that group's
     * price, and the refund total is then taken from the clamped counts.
     */
    public void computeTotalDepositRefund(int depositGroup, int price) {
        int[] quantityByGroupRefund = DepositRefundGroupMgr.getInstance().computeQuantityDepositRefund(depositRefundList);
        quantityDepositByGroup = tra.getDepositsByGroup();
        for (int i = 0; i < quantityDepositByGroup.length; i++) {
            // The upper bound is checked first, so a negative count only reaches the else branch
            // when it does not exceed the ticket units.
            if (quantityDepositByGroup[i] > quantityByGroupRefund[i]) {
                quantityDepositByGroup[i] = quantityByGroupRefund[i];
            } else if (quantityDepositByGroup[i] < 0) {
                quantityDepositByGroup[i] = 0;
            }
        }
        if (depositGroup > 0) {
            DepositRefundGroupMgr.getInstance().updatePrice(depositGroup, price);
        }
        totalDepositRefund = DepositRefundGroupMgr.getInstance().getTotalRefund(quantityDepositByGroup);
    }

    /**
     * For each group, it reports the ticket units beyond those applied, and only when the applied
     * count is not negative. For example, 5 ticket units with 3 applied leaves 2 unused. Groups
     * that do not qualify are set to 0, and null is returned when no group has unused units or
     * nothing has been computed yet.
     */
    public int[] getDepositRefundNotUsed() {
        if (quantityDepositByGroup == null) {
            return null;
        }
        int[] quantityByGroupRefund = DepositRefundGroupMgr.getInstance().computeQuantityDepositRefund(depositRefundList);
        boolean depositRefundNotUsed = false;
        for (int i = 0; i < quantityDepositByGroup.length; i++) {
            if (quantityByGroupRefund[i] > 0 && quantityDepositByGroup[i] >= 0 && quantityByGroupRefund[i] > quantityDepositByGroup[i]) {
                quantityByGroupRefund[i] = quantityByGroupRefund[i] - quantityDepositByGroup[i];
                depositRefundNotUsed = true;
            } else {
                quantityByGroupRefund[i] = 0;
            }
        }
        return (depositRefundNotUsed ? quantityByGroupRefund : null);
    }

    /**
     * Prints the heading and one line for each group with unused units on the chosen station. When
     * any units are unused and a validation code is configured, a temporary validation is added
     * with the value 10.
     */
    public void printDepositRefundNotUsed() {
        int[] depositRefundNotUsed = getDepositRefundNotUsed();
        if (depositRefundNotUsed == null) {
            return;
        }
        int station = (printDepositRefundNotUsed ? 3 : 0);
        int depositNotUsed = 0;
        prtLine.init(getMessageDepositRefundNotUsed()).book(station);
        for (int i = 0; i < depositRefundNotUsed.length; i++) {
            if (depositRefundNotUsed[i] > 0) {
                depositNotUsed += depositRefundNotUsed[i];
                prtLine.init(" ").push(FmtIo.editDec(depositRefundNotUsed[i], 0)).push(" ").push(DepositRefundGroupMgr.getInstance().getGroupName(i)).book(station);
            }
        }
        if (depositNotUsed > 0) {
            if (configDepositNotUsedValidationCode != 0) {
                ValidationMgr.getInstance().addTemporaryValidation(configDepositNotUsedValidationCode, 10);
            }
        }
    }

    public long getTotalDepositRefund() {
        return totalDepositRefund;
    }

    /**
     * Treats the current input text as a deposit-refund barcode.
     */
    @Override
    public ErrorCode action1(int spec) {
        return addDepositRefund(input.pb);
    }

    /**
     * The checks run in this order: prefix and length, check digit, first-item rule, duplicate
     * ticket, then availability. Each failure returns its own error code, and nothing is stored
     * before all checks pass. After acceptance, the ticket is logged to the registry if
     * configured, printed with one line per deposit group it covers, saved to the recovery file,
     * and the totals and balance are recomputed.
     */
    public ErrorCode addDepositRefund(String barcode) {
        // The prefix must sit at position 0, and the barcode must be exactly 13 characters.
        if (barcode.indexOf(depositRefundPrefix) != 0 || (barcode.length() != 13)) {
            return ErrorCode.invalidData();
        }

        if (cdgCheck(barcode, ean_weights, 10) > 0) {
            return ErrorCode.readError();
        }

        if (!allowDepositRefundAsFirstItem && tra.getItemsCount() == 0) {
            return ErrorCode.unavailable();
        }
        // A voided transaction that is being resumed replaces the scanned barcode with the one
        // returned for it by the deposit manager, so the duplicate test and storage use that
        // barcode.
        if (tra.isAnyVoidTransaction() && tra.isResumingTransaction()) {
            barcode = DepositRefundGroupMgr.getInstance().getOriginalBarCode(barcode, itm.qty);
        }
        DepositRefund depositRefund = new DepositRefund(barcode);

        if (!ignoreDuplicateControlDepositRefund) {
            // The duplicate test relies on DepositRefund.equals, so a ticket read twice in one
            // transaction is refused unless the duplicate control is switched off.
            if (depositRefundList.contains(depositRefund)) {
                gui.clearLink("Ticket Envase ya ingresado", 1);
                return ErrorCode.invalidData();
            }
        }
        if (!DepositRefundGroupMgr.getInstance().isDepositsAvailable()) {
            gui.clearLink("Devolucion de envase no disponible", 1);
            return ErrorCode.invalidData();
        }

        if (configSregIcDepositEntered > 0) {
            Registry registry = new Registry();
            registry.add(configSregIcDepositEntered, configSregScDepositEntered, 1, 0L);
        }

        depositRefundList.add(depositRefund);
        prtLine.init(Mnemo.getMenu(202)).upto(35, barcode).book(3);
        Iterator itg = DepositRefundGroupMgr.getInstance().getDepositRefundGroupIterator();
        while (itg.hasNext()) {
            DepositRefundGroup group = (DepositRefundGroup) itg.next();
            int quantity = group.getQuantityDeposits(depositRefund.getBarCode());
            if (quantity > 0) {
                // The refund price is taken as an absolute value, so the printed amount is
                // positive whatever sign the group price has. For example, a price of -50 for 4
                // units prints 200.
                long depositAmount = (Math.abs(group.getPriceRefund()) * quantity);
                prtLine.init(" ").push(group.getName()).onto(17, "$" + leftFill(editMoney(0, depositAmount), 7, ' ')).push(" POR " + editNum(quantity, 2) + " UNIDADES").book(3);
                // Only the last group with a positive quantity stays in the label when a ticket
                // covers several groups.
                depositRefundLabel = group.getName() + " $" + leftFill(editMoney(0, depositAmount), 7, ' ') + " POR " + editNum(quantity, 2) + " UNIDADES";
            }
        }
        // The file is rewritten after the ticket was added to the list, so it holds every ticket
        // of the transaction, including this one.
        addDepositToRecoveryFile();
        computeTotalDepositRefund(0, 0);
        GdTrans.tra_balance();
        return ErrorCode.ok();
    }

    public String getDepositRefundLabel() {
        return depositRefundLabel;
    }

    public void clearDepositRefundLabel() {
        depositRefundLabel = "";
    }

    public boolean isFillBarCodeWith0() {
        return fillBarCodeWith0;
    }

    public void setFillBarCodeWith0(boolean fillBarCodeWith0) {
        this.fillBarCodeWith0 = fillBarCodeWith0;
    }

    public boolean askAmountInRandomWeightItem() {
        return askAmountInRandomWeightItem;
    }

    public void setAskAmountInRandomWeightItem(boolean askAmountInRandomWeightItem) {
        this.askAmountInRandomWeightItem = askAmountInRandomWeightItem;
    }

    /**
     * Weight items with a zero dec value are ignored. Otherwise the note item is merged into an
     * equal entry by adding its quantity and total, or it is appended. With the EAN-price option
     * on, each weight item gets its own entry instead.
     */
    public void addItemCreditNote(Itemdata item) {
        if (item.isWeight()) {
            if (item.dec == 0) {
                return; // item peso invalido
            }
        }
        ItemCreditNote itemCN = new ItemCreditNote(item, configAgroupWeightCreditNoteItems);

        ItemCreditNote oldItem = getItemCreditNoteFromList(itemCN);
        if (oldItem != null) {
            Log.group(getClass()).info("ItemMgr::addItemCreditNote::Found Item=" + itemCN);
        } else {
            Log.group(getClass()).info("ItemMgr::addItemCreditNote::New Item=" + itemCN);
        }
        if (oldItem != null) {
            if (configListWeightItemsWithEanPriceInNc && itemCN.isItemWeight() == true) {
                Log.group(getClass()).info("ItemMgr::addItemCreditNote::other weight item=" + itemCN + " internalID[" + itemCN.getInternalId() + "]");
                itemCreditNoteList.add(itemCN);
            } else {
                oldItem.setQuantity(oldItem.getQuantity() + itemCN.getQuantity());
                oldItem.setTotalItem(oldItem.getTotalItem() + itemCN.getTotalItem());
            }
        } else {
            itemCreditNoteList.add(itemCN);
        }

        // An overridden price marks every positive-quantity entry with the same barcode. A plain
        // unit-priced item instead takes the marker from any overridden entry with that barcode.
        if ((itemCN.isPriceOverride() == true) && (itemCN.isUnitPriceAvaliable() == true)) {
            for (Iterator<ItemCreditNote> it = itemCreditNoteList.iterator(); it.hasNext();) {
                ItemCreditNote intInList = it.next();
                if (intInList.getBarCode().equals(itemCN.getBarCode()) && intInList.getQuantity() > 0) {
                    intInList.setHasPriceOverride(true);
                }
            }
        } else if (itemCN.isUnitPriceAvaliable() == true) {
            for (Iterator<ItemCreditNote> it = itemCreditNoteList.iterator(); it.hasNext();) {
                ItemCreditNote intInList = it.next();
                if (intInList.getBarCode().equals(itemCN.getBarCode()) && intInList.getQuantity() > 0 && intInList.isPriceOverride() == true) {
                    itemCN.setHasPriceOverride(true);
                    return;
                }
            }
        }

    }

    /**
     * Sets the group on every entry whose barcode matches, not only on the first one.
     */
    public void setDPGroupItemCreditNote(String barCode, int dpGroup) {
        for (Iterator<ItemCreditNote> it = itemCreditNoteList.iterator(); it.hasNext();) {
            ItemCreditNote item = it.next();
            if (item.isCodeBarEqual(barCode)) {
                item.setDPGroup(dpGroup);
            }
        }
    }

    public Iterator<ItemCreditNote> getItemCreditNoteListIterator() {
        return itemCreditNoteList.iterator();
    }

    private ItemCreditNote getItemCreditNoteFromList(ItemCreditNote newItem) {
        for (Iterator<ItemCreditNote> it = itemCreditNoteList.iterator(); it.hasNext();) {
            ItemCreditNote item = it.next();
            if (item.equals(newItem)) {
                return item;
            }
        }
        return null;
    }

    /**
     * A match must be among the item's partial note ids and have equal data entries. When both
     * sides have a unit price, the weights must also be equal. Otherwise the first id and
     * data-entry match is returned.
     */
    private ItemCreditNote getItemCreditNoteFromListByID(Itemdata newItem) {
        ItemCreditNote newItemCN = new ItemCreditNote(newItem, configAgroupWeightCreditNoteItems);

        for (Iterator<ItemCreditNote> it = itemCreditNoteList.iterator(); it.hasNext();) {
            ItemCreditNote item = it.next();
            if (newItem.containsPartialCreditNoteId(item.getInternalId()) && item.equalsByDataEntry(newItemCN)) {
                if (item.isUnitPriceAvaliable() && newItemCN.isUnitPriceAvaliable()) {
                    if (item.getWeight() == newItemCN.getWeight()) {
                        return item;
                    }
                } else {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Runs only while prpos equals prpov. It then copies the reference price into the item along
     * one of four paths: an override, a unit price with zero weight, a unit price with a weight,
     * or the by-weight case. When the price differs from prpos, a reason code is stored. Voided
     * items keep their prpov.
     */
    private void updatePriceOverride(ItemCreditNote itemInList, Itemdata item) {
        if (item.prpos == item.prpov) {
            if (itemInList.isPriceOverride() == true) {
                item.prpos = itemInList.getPrice();
                if (!item.isVoid()) {
                    item.prpov = item.price;
                }
                if (itemInList.getReasonCodePriceOverride() != 0) {
                    ItemMgr.rcd_tbl[0] = itemInList.getReasonCodePriceOverride();
                }
            } else if (itemInList.getWeight() == 0 && itemInList.isUnitPriceAvaliable() == true) {
                item.prpos = itemInList.getPrice();
                if (!item.isVoid()) {
                    item.prpov = item.price;
                }
                if (item.price != item.prpos) {
                    GdRegis.rcd_tbl[0] = Terminal.getMotivePriceChangeUpdateInReference();
                }
            } else if (itemInList.isUnitPriceAvaliable() == true) {
                item.dec = itemInList.getWeight();
                item.prpos = itemInList.getPrice();
                if (!item.isVoid()) {
                    item.prpov = item.price;
                }
                if (item.price != item.prpos) {
                    GdRegis.rcd_tbl[0] = Terminal.getMotivePriceChangeUpdateInReference();
                }
            } else {
                // The current weight is derived from the ratio of price to original price per 1000
                // units. For example, an original price of 2000 and a price of 1500 give 750. If
                // the reference weight is 800, dec becomes 800, and the price is recomputed as
                // 2000*800/1000 = 1600.
                int decCurrent = (int) Math.round(1000 * (double) item.price / (double) item.originalPrice);
                item.price = itemInList.getPrice();
                item.prpos = itemInList.getPrice();
                // Label price is the reference price scaled to 1000 weight units. For example,
                // 1600 for a weight of 800 gives 2000.
                item.prlbl = (int) Math.round(1000 * (double) itemInList.getPrice() / itemInList.getWeight());

                if (decCurrent != itemInList.getWeight()) {
                    item.dec = itemInList.getWeight();
                    item.price = (int) Math.round((double) item.originalPrice * itemInList.getWeight() / 1000);
                }
                if (!item.isVoid()) {
                    item.prpov = item.price;
                }
                if (item.price != item.prpos) {
                    GdRegis.rcd_tbl[0] = Terminal.getMotivePriceChangeUpdateInReference();
                }
            }

        }
    }

    /**
     * Applies only to referenced credit notes, and voided items always pass. The item is matched
     * by id, or else by price. Id matches must also agree on weight and data entries. After a
     * match, the quantity already returned under that id must not go beyond the reference
     * quantity. If it does not, the item takes the reference group, id, weight and price.
     */
    public boolean validateItemCreditNote(Itemdata item) {
        if (!tra.isCreditNoteReferenced()) {
            return true;
        }
        if (item.isVoid()) {
            return true;
        }
        Log.group(getClass()).info("ItemMgr::validateItemCreditNote: " + item.getNumber());
        ItemCreditNote itemInList = getItemCreditNoteByID(item);
        boolean eq = true;

        if (itemInList == null) {
            itemInList = getItemCreditNoteByPrice(item);
        } else {
            if (itemInList.isItemWeight() && item.isWeight()) {
                if (item.prlbl <= 0 || !configListWeightItemsWithEanPriceInNc) {
                    // Weight must match exactly unless the EAN-price option is on and the item has
                    // a positive label price.
                    eq = (itemInList.getWeight() == item.getDec() ? true : false);
                }

            }

            eq = eq && DataEntryReceptor.validateItemDataEntryList(itemInList.getDataEntryValues(), item.getDataEntryValues());
        }

        if (itemInList != null && eq) {
            Log.group(getClass()).info("ItemMgr::Item Found: " + itemInList);
        } else {
            gui.clearLink(Mnemo.getInfo(87), 1);
            return false;
        }
        boolean result = false;

        item.dec = itemInList.getWeight();
        // The quantity already returned for this note id, minus the reference quantity. For
        // example, a total of 3 against a reference of 2 gives dif 1, which refuses the item.
        int dif = GdSales.getItemTotalQuantityCreditNote(item, itemInList.getInternalId()) - itemInList.getQuantity();

        if (dif > 0) {
            ErrorCode rta = publishEvent(this, ActionEvent.NC_VALIDATE_ITEM_INVALID_QUANTITY, item, RunTime.getItemRuntime());
            // The quantity message is shown only when the event handlers answer OK.
            if (rta.isOk()) {
                gui.clearLink(Mnemo.getInfo(86), 1);
            }
        } else {
            result = true;
            item.DPGroup = itemInList.getDPGroup();
            item.partialCreditNoteId.clear();
            item.partialCreditNoteId.add(itemInList.getInternalId());

            // Zero-price items keep their own price. Otherwise the price comes from
            // updatePriceOverride, from an allowed override that sets prpov, or from a net price
            // with the reference weight.
            if (!item.zeroPrice) {
                if (Terminal.isUsePriceChangeUpdateInReference()) {
                    updatePriceOverride(itemInList, item);
                } else if (item.prpos != item.prpov && Terminal.isEnablePriceOverrideInCreditNoteReferenced()) {
                    item.prpov = itemInList.getPrice();
                } else {
                    item.setNetPrice(itemInList.getPrice());
                    item.dec = itemInList.getWeight();
                    if (item.isWeight() && item.ext == 1) {
                        if (itemInList.isUnitPriceAvaliable()) {
                            item.ext = 0;
                        }
                    }

                    Log.group(getClass()).debug("price=" + item.getPrice() + " dec=" + item.dec + " prlbl=" + item.prlbl + " qty=" + item.qty);
                    if (item.prlbl != 0 && item.dec != 0 && item.prlbl != item.price) {
                        // recompute the label price per 1000 weight units
                        item.prlbl = Math.round((float) item.price / (float) item.dec * 1000);
                    }
                }
            }
        }
        if (result) {
            // Items whose data entries form a primary key must also carry the same data-entry
            // values as the reference item, or they are refused with the same message used for a
            // missing match.
            if (item.enableDataEntryPrimaryKey && !item.validateItemDataEntryList(itemInList.getDataEntryValues())) {
                result = false;
                gui.clearLink(Mnemo.getInfo(87), 1);

            }
        }
        return result;
    }

    public ItemCreditNote getItemCreditNoteByID(Itemdata item) {
        return getItemCreditNoteFromListByID(item);
    }

    public ItemCreditNote getItemCreditNoteByPrice(Itemdata item) {
        return getItemCreditNoteFromList(new ItemCreditNote(item, configAgroupWeightCreditNoteItems));

    }

    /**
     * The barcode is compared with the trimmed item number, and the first entry with that barcode
     * is returned.
     */
    public ItemCreditNote getItemCreditNoteByBarcode(Itemdata itm) {
        for (Iterator<ItemCreditNote> it = itemCreditNoteList.iterator(); it.hasNext();) {
            ItemCreditNote item = it.next();
            if (item.getBarCode().equals(itm.getNumber().trim())) {
                return item;
            }
        }
        return null;
    }

    /**
     * Gathers the note entries with the same barcode that are unit priced, or, with the EAN-price
     * option, weight items that are not voided. Entries with positive quantity are candidates, and
     * the last one with no quantity is kept as a fallback. The first candidate is used when only
     * one exists, or when the candidates differ in data entry, share one price, or the item is
     * generated. Otherwise an index already stored on plu is used, or the user picks one.
     */
    public ErrorCode assignPriceItemCreditNote(Itemdata item) {
        if (!tra.isCreditNoteReferenced()) {
            return ErrorCode.ok();
        }

        ItemCreditNote newItem = new ItemCreditNote(item, configAgroupWeightCreditNoteItems);
        Iterator<ItemCreditNote> it = itemCreditNoteList.iterator();
        ArrayList<ItemCreditNote> listEquals = new ArrayList<ItemCreditNote>();
        ItemCreditNote equalsNoQuantity = null;

        while (it.hasNext()) {
            ItemCreditNote itemCN = it.next();
            if (itemCN.getBarCode().equals(newItem.getBarCode())
                    && (itemCN.isUnitPriceAvaliable() == true || (configListWeightItemsWithEanPriceInNc && item.isWeight() && !item.isVoid()))) {
                if (itemCN.getQuantity() > 0) {
                    listEquals.add(itemCN);
                } else {
                    equalsNoQuantity = itemCN;
                }
            }
        }

        if (listEquals.size() > 0) {
            ItemCreditNote itemCN = null;
            boolean getFirstPosition = !equalsByDataEntry(newItem, listEquals) || hasSamePrice(listEquals) || item.isGeneratedItem();
            if (configListWeightItemsWithEanPriceInNc) {
                // With the EAN-price option, weight items always go through the choice list,
                // unless there is only one candidate.
                getFirstPosition = getFirstPosition && !item.isWeight();
            }
            if (listEquals.size() == 1 || getFirstPosition) {
                itemCN = listEquals.get(0);
                item.partialCreditNoteId.clear();
                // When the first entry is taken, the ids of all the candidates are attached to the
                // item, so later matching by id can use any of them.
                for (ItemCreditNote itemCreditNote : listEquals) {
                    item.partialCreditNoteId.add(itemCreditNote.getInternalId());
                }
                plu.noMemoryLookup = true;
            } else {
                int index = plu.indexOriginalItemReference;
                if (index == 0) {
                    index = chooseOption(listEquals);
                    // A cancelled menu returns 0 and stops the item with a cancelled result.
                    if (index == 0) {
                        return ErrorCode.cancelled();
                    }
                }

                if (index > 0) {
                    itemCN = listEquals.get(index - 1);
                    plu.noMemoryLookup = true;
                    plu.indexOriginalItemReference = index;
                }
                if (itemCN != null) {
                    item.partialCreditNoteId.clear();
                    item.partialCreditNoteId.add(itemCN.getInternalId());
                }
            }
            if (itemCN != null) {
                if (Terminal.isUsePriceChangeUpdateInReference()) {
                    // With the update-in-reference mode, the price is copied here only for voided
                    // items. Other items get it in validateItemCreditNote.
                    if (item.isVoid()) {
                        updatePriceOverride(itemCN, item);
                    }
                } else {
                    item.price = itemCN.getPrice();
                    if (configUpdateTaxesInNewPrice) {
                        item.computeFinalTaxes(item.price);
                    }
                }

                if (configListWeightItemsWithEanPriceInNc && item.isWeight() && !item.isDisableSetNcWeightItemPrcWhenChoosedByList()) {
                    item.setNcWeightItemPrcWhenChoosedByList(itemCN.getPrice());
                    item.setNcWeightItemQtdWhenChoosedByList(itemCN.getQuantity());
                }
            }
        } else if (equalsNoQuantity != null) {
            // With no candidate left with quantity, the price of the last zero-quantity entry is
            // still applied.
            item.price = equalsNoQuantity.getPrice();
        }
        return ErrorCode.ok();
    }

    /**
     * Applies only to void transactions with sub code 1 or 2. The item must have bit 0x20 in its
     * flag and no label price, must not be generated, and must carry a quantity chosen from the
     * list. It must also not be asked for an amount as a random-weight item.
     */
    public boolean isNcWeightItemWhenChosenByList(Itemdata itm) {
        if (!tra.isAnyVoidTransaction()) {
            return false;
        }
        if (tra.getSubCode() == 2 || tra.getSubCode() == 1) {
            if ((itm.flag & 0x20) > 0 && itm.prlbl == 0 && !ItemMgr.getInstance().askAmountInRandomWeightItem()
                    && !itm.isGeneratedItem() && itm.getNcWeightItemQtdWhenChoosedByList() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The price comes from prpos, or else from prpov or price. The weight is the quantity chosen
     * from the list, less the tare. For example, a quantity of 1200 with a tare of 50 gives dec
     * 1150. When the pound option and the system property are both on, it gives 12000 - 500 =
     * 11500.
     */
    public ErrorCode assignQtyToNcWeightItemWhenChosenByList(Itemdata ptr) {
        int price = ptr.prpos;
        int tare = tare_tbl[ptr.tare];
        if (price < 1) {
            price = ptr.prpov > 0 ? ptr.prpov : ptr.price;
        }
        ptr.dec = ptr.getNcWeightItemQtdWhenChoosedByList();
        if (((options[15] & 1) >= 1)
                && System.getProperty("asr.MultiplyBy10LbrWeight", "true").compareToIgnoreCase("true") == 0) {
            // scale pound weights by 10
            ptr.dec *= 10;
            tare *= 10;
        }
        ptr.dec -= tare;
        // A weight that is zero or negative after the tare, or a failed set_price, rejects the
        // item as invalid data.
        if (ptr.dec < 1) {
            return ErrorCode.invalidData();
        }

        if (set_price(ptr, price) < 1) {
            return ErrorCode.invalidData();
        }
        return ErrorCode.ok();
    }

    /**
     * True only when every candidate has the same data entries as the new item. An empty list
     * gives true.
     */
    private boolean equalsByDataEntry(ItemCreditNote newItem, ArrayList<ItemCreditNote> listEquals) {
        boolean result = true;
        for (ItemCreditNote item : listEquals) {
            if (!item.equalsByDataEntry(newItem)) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Needs at least one entry, because it reads the first price. It returns true when all the
     * prices equal that first price.
     */
    private boolean hasSamePrice(ArrayList<ItemCreditNote> listEquals) {
        boolean result = true;
        int price = listEquals.get(0).getPrice();
        for (ItemCreditNote item : listEquals) {
            if (item.getPrice() != price) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Shows one menu line per candidate, with results "1" to "n". The part of the menu result
     * before any "|" is parsed as the chosen 1-based position. A cancelled menu returns 0.
     */
    private int chooseOption(ArrayList<ItemCreditNote> listEquals) {
        ArrayList<String> options = new ArrayList<String>();
        ArrayList<String> results = new ArrayList<String>();

        int index = 1;

        for (ItemCreditNote item : listEquals) {
            String description;
            if (configShowQtyInNcListOfItems) {
                description = item.getBarCode() + "  $ " + editMoney(0, item.getPrice()) + " " + configDescriptionOfQtyInNcListOfItems + FmtIo.editDec(item.getQuantity(), 3);
            } else {
                description = item.getBarCode() + "  $ " + editMoney(0, item.getPrice());
            }
            options.add(description);
            results.add("" + index++);
        }

        String[] tmp = new String[options.size()];
        String[] tmpResult = new String[results.size()];
        DataEntryMenuInput menu = DataEntryUtils.createMenuInput(Mnemo.getText(22), Mnemo.getText(22), Mnemo.getText(22),
                options.toArray(tmp), results.toArray(tmpResult), 2);

        if (menu.execute()) {
            return Integer.parseInt(menu.getResult().split("\\|")[0]);
        }
        return 0;
    }

    /**
     * Applies the discount only to the first entry with that barcode, even when several entries
     * share it.
     */
    public void addDiscountToItemCreditNote(String barCode, int discount, int quantity) {
        for (Iterator<ItemCreditNote> it = itemCreditNoteList.iterator(); it.hasNext();) {
            ItemCreditNote item = it.next();
            if (item.getBarCode().equals(barCode)) {
                item.addDiscount(discount, quantity);
                return;
            }
        }
    }

    /**
     * The discount is split through Prorate over the note totals, taken in list order. Each entry
     * then receives the value at its own position, so the list must not change between the two
     * passes.
     */
    public void addGlobalDiscountToItemCreditNotes(long discount) {
        Iterator<ItemCreditNote> it = itemCreditNoteList.iterator();

        List<Long> items = new ArrayList<Long>();

        while (it.hasNext()) {
            ItemCreditNote item = it.next();
            items.add(new Long(item.getTotalItem()));
        }

        List values = Prorate.create(items, discount).get();
        int index = 0;
        it = itemCreditNoteList.iterator();

        while (it.hasNext()) {
            ItemCreditNote item = it.next();
            item.addDiscount(((Long) values.get(index)).longValue());
            index++;
        }
    }

    /**
     * Writes one deposit-refund record per ticket, with zero amounts and only the barcode.
     */
    public void writeIdc() {
        for (Iterator<DepositRefund> it = depositRefundList.iterator(); it.hasNext();) {
            DepositRefund refund = it.next();
            Itmdc.IDC_write(IdcType.DEPOSIT_REFUND, 0, 0, refund.getBarCode(), 0L, 0L);
        }
    }

    /**
     * Rewrites the whole file from the current list each time, with one serialized barcode string
     * per ticket. Errors are logged, and the ticket stays in the list.
     */
    private void addDepositToRecoveryFile() {
        try {
            FileOutputStream fos = new FileOutputStream(DEPOSIT_RECOVERY_FILE);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            for (Iterator<DepositRefund> it = depositRefundList.iterator(); it.hasNext();) {
                DepositRefund refund = it.next();
                oos.writeObject(refund.getBarCode());
            }

            oos.close();
        } catch (Exception e) {
            Log.stackTrace(Level.ERROR, getClass(), e);
        }
    }

    /**
     * The recovery file is deleted only for sale or void transactions, or when such a transaction
     * is cancelled. The credit-note id counter is reset in every case.
     */
    private void initVariablesEndTransaction() {
        if ((tra.isAnySaleTransaction() || tra.isAnyVoidTransaction() || tra.isCancelingAnySaleTransaction() || tra.isCancelingAnyVoidTransaction())) {
            new File(DEPOSIT_RECOVERY_FILE).delete();
        }
        ItemCreditNote.resetId();
    }

    private void recoveryTransaction() {
        File recovery = new File(DEPOSIT_RECOVERY_FILE);
        // A file no longer than the 4-byte stream header holds no barcodes, so nothing is
        // replayed.
        if (recovery.exists() && (recovery.length() > 4)) { //4 bytes is the header of serialized file
            new File(DEPOSIT_RECOVERY_TMP_FILE).delete();
            recovery.renameTo(new File(DEPOSIT_RECOVERY_TMP_FILE));
            ObjectInputStream ois = null;
            try {
                FileInputStream fis = new FileInputStream(DEPOSIT_RECOVERY_TMP_FILE);
                ois = new ObjectInputStream(fis);
                // Each barcode passes through addDepositRefund again, with all of its checks,
                // printing and file rewrite. The loop ends when reading fails, typically at the
                // end of the stream, and that exception is ignored.
                while (true) {
                    String depositBarCode = (String) ois.readObject();
                    addDepositRefund(depositBarCode);
                }
            } catch (Exception e) {
            } finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException io) {
                    }
                }
            }

        }
    }

    @Override
    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent name, Object value) {
        // Ending and cancelling a transaction both clear the recovery file and the exclusive-sale
        // flags. Recovery replays the deposit tickets, and each sale item update marks the
        // exclusive groups it belongs to as sold. Null is returned for every event.
        if (name.equals(ActionEvent.END_TRANSACTION)) {
            initVariablesEndTransaction();
            initExclusiveSale();
        } else if (name.equals(ActionEvent.CANCEL_TRANSACTION)) {
            initVariablesEndTransaction();
            initExclusiveSale();
        } else if (name.equals(ActionEvent.RECOVERY_TRANSACTION)) {
            recoveryTransaction();
        } else if (name.equals(ActionEvent.SALE_ITEM_TRX_UPDATED)) {
            Item item = (Item) value;
            for (ItemExclusiveSale itm : itemExclusiveSaleList) {
                if (isItemInGroup(itm.getGroupNumber(), item)) {
                    itm.setSaleItem(true);
                }
            }
        }
        return null;
    }

    public void setAllowSalesmanRequirement(boolean allowSalesmanRequirement) {
        this.allowSalesmanRequirement = allowSalesmanRequirement;
    }

    public boolean allowSalesmanRequirement() {
        return allowSalesmanRequirement;
    }

    public boolean isDiscardLeft0BarCode() {
        return discardLeft0BarCode;
    }

    public void setDiscardLeft0BarCode(boolean discardLeft0BarCode) {
        this.discardLeft0BarCode = discardLeft0BarCode;
    }

    public String getDepositGroupName(int i) {
        return DepositRefundGroupMgr.getInstance().getGroupName(i);
    }

    /**
     * Combines the cleaned deposit and original refund items into one entry per deposit group,
     * then takes off the refund counts for each group. Entries that end up with amount 0 and
     * quantity 0 are removed. Entries with an amount but quantity 0 get quantity 1.
     */
    public List<Itemdata> getDeposits() {
        List<Itemdata> list = new ArrayList<Itemdata>();
        List cleanItems = RunTime.get().transaction.getCleanItems();
        for (int i = 0; i < cleanItems.size(); i++) {
            Item item = (Item) cleanItems.get(i);
            if (item.isDeposit() || item.isOriginalDepositRefund()) {
                addDepositToList(item, list);
            }
        }

        for (int i = 0; (this.quantityDepositByGroup != null) && (i < this.quantityDepositByGroup.length); i++) {
            for (int index = 0; (this.quantityDepositByGroup[i] != 0) && (index < list.size()); index++) {
                Item currentDeposit = (Item) list.get(index);
                if (currentDeposit.depositGroup == i) {
                    // For example, 5 deposits at a price of 100 with 2 refunded leave a quantity
                    // of 3. The amount becomes 300, with the sign of the previous amount kept.
                    currentDeposit.qty -= this.quantityDepositByGroup[i];
                    if (currentDeposit.qty <= 0) {
                        currentDeposit.qty = 0;
                        currentDeposit.amt = 0L;
                    } else {
                        currentDeposit.amt = (Math.abs(currentDeposit.getPrice() * currentDeposit.qty)
                                * (currentDeposit.amt > 0 ? 1 : -1));
                    }
                }
            }
        }
        for (int index = 0; index < list.size(); index++) {
            Item currentDeposit = (Item) list.get(index);
            if ((currentDeposit.amt != 0) && (currentDeposit.qty == 0)) {
                currentDeposit.qty = 1;
            } else if ((currentDeposit.amt == 0) && (currentDeposit.qty == 0)) {
                // Stepping the index back after the removal keeps the next entry from being
                // skipped.
                list.remove(index);
                index--;
            }
        }
        return list;
    }

    public long getTotalItemDepositRefund() {
        long total = 0;
        List cleanItems = RunTime.get().transaction.getCleanItems();
        for (int i = 0; i < cleanItems.size(); i++) {
            Item item = (Item) cleanItems.get(i);
            if (item.isOriginalDepositRefund()) {
                total += item.amt;
            }
        }
        return total;
    }

    /**
     * Merges into the entry already in the list for the same deposit group. Negative sales and
     * original refunds take away quantity, other items add it, and amounts are always added with
     * their own sign. The first item of a group is stored as item.copy().
     */
    private void addDepositToList(Item item, List<Itemdata> list) {
        for (int index = 0; index < list.size(); index++) {
            Item currentDeposit = (Item) list.get(index);
            if (currentDeposit.depositGroup == item.depositGroup) {
                if (item.isNegativeSale() || item.isOriginalDepositRefund()) {
                    currentDeposit.qty -= item.qty;
                } else {
                    currentDeposit.qty += item.qty;
                }
                currentDeposit.amt += item.amt;
                return;
            }
        }
        list.add(item.copy());
    }

    /**
     * Reads quantityDepositByGroup without a null check, so it must be called only after
     * computeTotalDepositRefund and before endTransaction.
     */
    public int getTotalQuantityDepositRefund() {
        int total = 0;
        for (int i = 0; i < this.quantityDepositByGroup.length; i++) {
            total += this.quantityDepositByGroup[i];
        }
        return total;
    }

    public boolean isPrintDepositRefundNotUsed() {
        return printDepositRefundNotUsed;
    }

    public void setPrintDepositRefundNotUsed(boolean printDepositRefundNotUsed) {
        this.printDepositRefundNotUsed = printDepositRefundNotUsed;
    }

    public void setDepositNotUsedValidationCode(int vcode) {
        configDepositNotUsedValidationCode = vcode;
    }

    public void setSregScDepositEntered(int configSregScDepositEntered) {
        this.configSregScDepositEntered = configSregScDepositEntered;
    }

    public void setSregIcDepositEntered(int configSregIcDepositEntered) {
        this.configSregIcDepositEntered = configSregIcDepositEntered;
    }

    public void setAllowDepositRefundAsFirstItem(boolean allowDepositRefundAsFirstItem) {
        this.allowDepositRefundAsFirstItem = allowDepositRefundAsFirstItem;
    }

    public void addSpecialBarCode(SpecialBarCode specialBarCode) {
        specialBarCodeList.add(specialBarCode);
    }

    /**
     * The first special barcode whose prefix matches wins. The scanned code is saved as the SPCCOD
     * data entry, the item number is replaced by the code on file, and the rule's index is stored
     * for proccessSpecialBarCode.
     */
    public boolean analizeSpecialBarCode(String barCode, Itemdata plu) {
        for (int index = 0; index < specialBarCodeList.size(); index++) {
            SpecialBarCode special = specialBarCodeList.get(index);
            if (special.isPrefix(barCode)) {
                plu.addDataEntryValue(new InputResult("SPCCOD", barCode));
                plu.number = special.getBarCodeOnFile(barCode);
                plu.specialBarCode = barCode;
                plu.indexSpecialBarCode = index;
                return true;
            }
        }
        return false;
    }

    public boolean isSpecialBarCode(Itemdata plu) {
        if (plu.specialBarCode != null){
            return true;
        }else{
            return false;
        }
    }

    /**
     * When configured, each deposit refund, and each deposit from an original negative sale, is
     * sent to the fiscal printer with Struc.itm pointing at it. Resume is also switched off for
     * the transaction. For original negative sales, bit 0x80 is set in the flag during the print
     * and then restored, and the previous Struc.itm is put back afterwards.
     */
    public void processDifferedDepositRefund(){
        
        if (configUseDifferedDepositRefundInFiscal){
            
                for (Object o : RunTime.get().transaction.getItems()) {
                    Item item = (Item) o;
                    if (item.isDepositRefund() || (item.isDeposit() && item.isOriginalNegativeSales())) {
                        RunTime.get().transaction.setResumeEnabled(false);
                        Itemdata old = Struc.itm;
                        Struc.itm = item;
                        int flag = itm.flag;
                        if (item.isOriginalNegativeSales()){
                            itm.flag |= 0x80;
                        }
                        FiscalMgr.getInstance().printRecItem(0L);
                        itm.flag = flag;
                        Struc.itm = old;
                    }
                }          
        }
        
    }
    
    /**
     * Uses the index stored by analizeSpecialBarCode, so that method must have run on the same
     * item first. Errors are logged, and the method then returns OK, as it also does for ordinary
     * items.
     */
    public ErrorCode proccessSpecialBarCode(Itemdata plu) {
        try {
            if (isSpecialBarCode(plu)){
                SpecialBarCode special = specialBarCodeList.get(plu.indexSpecialBarCode);       
                return special.proccessBarCode(plu.specialBarCode, plu);
            }
        }catch (Exception e){
            Log.stackTrace(Level.ERROR, getClass(), e);
        }
        return ErrorCode.ok();
    }

    public void initFirstLinkedItemIndex() {
        firstLinkedItemIndex = -1;
    }
    
    public void setFirstLinkedItemIndex(int i) {
        firstLinkedItemIndex = i;
    }
    
    public int getfirstLinkedItemIndex() {
        return firstLinkedItemIndex;
    }
}
