/*
 * Registers sale items on the register: the action entry points set quantity, prices and
 * conditions on the shared pending item `itm`, and itm_register/itm_line then validate it,
 * accumulate totals and taxes, write data collection records, print, display, and store a copy in
 * the static `items` list. Credits on the previous item (`pit`) go through crd_register/crd_line,
 * and error correct re-registers a copy of a stored item with the error correct bit set. The
 * static lists and the per-type clean views are shared by all methods; a clean view is marked
 * stale whenever an item is added or the lists are cleared, and is rebuilt by a reflectively
 * loaded processor on the next processCleanItem call. When item recovery is enabled,
 * initRecoveryItems must run first; from then on every added item rewrites a temporary file with
 * the transaction, customer, ESS data and items, and proccessRecoveryItems later replays that file
 * through itm_register in the order it was written.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * Group of actions related to sales.
 */
class GdSales extends Action {
    /**
     * Selects one of two clean item views: DEFAULT feeds the quantity lookups, and FISCAL is used
     * by printCleanItems instead of DEFAULT once a processor has been set for it.
     */
    public enum ProcessCleanItemType {
        DEFAULT, FISCAL
    }

    /**
     * Every registered item copy in registration order, linked reference items included; it is the
     * input of each clean item processor and the source of the recovery file.
     */
    static List<Itemdata> items = new ArrayList<Itemdata>();

    /**
     * Credit lines filled by addItemCredit from crd_line and searched by barcode in
     * getCreditForItem.
     */
    static List<Itemdata> itemsCredits = new ArrayList<Itemdata>();

    /**
     * Copies of transaction level credits, printed as subtotal adjustments after the clean items
     * in printCleanItems.
     */
    static List<Itemdata> transactionCredits = new ArrayList<Itemdata>();

    /**
     * One output list per type; empty until the first setProcessCleanItemClass call puts a list in
     * for every type, and refilled by that type's processor in processCleanItem.
     */
    static Map<ProcessCleanItemType, List<Itemdata>> cleanItems = new EnumMap<ProcessCleanItemType, List<Itemdata>>(
            ProcessCleanItemType.class);

    /**
     * True after processCleanItem has run for the type and false again after any addItem or
     * clearItems; the value is handed to the processor with the lists.
     */
    static Map<ProcessCleanItemType, Boolean> cleanItemsUptoDate = new EnumMap<ProcessCleanItemType, Boolean>(
            ProcessCleanItemType.class);

    /**
     * Opened fresh for each save in saveTransactionPersistent and reset to null after a successful
     * close.
     */
    static FileOutputStream fos = null;

    static ObjectOutputStream oos = null;

    /**
     * Set by initRecoveryItems for sale or void transactions and cleared by endRecoveryItems;
     * saveTransactionPersistent writes nothing while it is false.
     */
    static boolean recoveryActiveInCurrentTransaction = false;

    /**
     * Rewritten on every save; a file longer than 4 bytes, the size of a bare Java serialization
     * stream header, means a transaction with recorded objects was left unfinished.
     */
    static final String ITEMS_RECOVERY_TMP_FILE = "items.rec";

    /**
     * The temporary file is renamed to this name before it is read, so the file being replayed and
     * the file that saves write are separate.
     */
    static final String ITEMS_RECOVERY_FILE = "items.dat";

    /**
     * Parsed with new Integer, so the default "00" gives 0 and disables recovery, any positive
     * number enables it, and a non-numeric value throws NumberFormatException while the class
     * initializes.
     */
    static final boolean itemsRecoveryEnable = new Integer(System.getProperty("ITEM_RECOVERY_ENABLE", "00")).intValue() > 0;

    /**
     * Event state found after a successful replay; a positive value becomes event.nxt so the
     * register resumes in the configured after-item menu.
     */
    static int itemsRecoveryNextMenu = 0;

    /**
     * One processor instance per type, created by reflection; a type without an entry gets
     * ProcessCleanItemDefault on its first processCleanItem call.
     */
    private static Map<ProcessCleanItemType, IProcessCleanItem> processCleanItemClass = new HashMap<ProcessCleanItemType, IProcessCleanItem>();

    /**
     * Lower bound for a whole quantity entered in action9; 0 turns the check off, as it does for
     * the maximum below.
     */
    public static int configMinimumQuantityAllowed = 0;

    public static int configMaximumQuantityAllowed = 0;

    /**
     * Set class to process calculations on the clean receipt.
     * 
     * @param className
     *            Name of class
     */
    static void setProcessCleanItemClass(ProcessCleanItemType type, String className, Map options) {
        // Any failure here, such as an unknown class, a class not implementing IProcessCleanItem
        // or one without a public no-argument constructor, is logged and swallowed; if create
        // fails, the new instance stays stored for the type.
        try {
            // Done once, on the first call: every type gets an empty list and a stale flag, so
            // later cleanItems.get(type) calls find a list.
            if (cleanItems.size() == 0) {
                for (ProcessCleanItemType t : ProcessCleanItemType.values()) {
                    cleanItems.put(t, new ArrayList<Itemdata>());
                    cleanItemsUptoDate.put(t, false);
                }
            }
            // asSubclass throws ClassCastException when the loaded class does not implement
            // IProcessCleanItem.
            Class<? extends IProcessCleanItem> cleanItemClass = Class.forName(className).asSubclass(
                    IProcessCleanItem.class);
            Constructor<? extends IProcessCleanItem> ctor = cleanItemClass.getConstructor();
            // A later call for the same type replaces the earlier processor instance.
            processCleanItemClass.put(type, ctor.newInstance());
            // The options map may be null, as it is when processCleanItem installs the default
            // processor.
            processCleanItemClass.get(type).create(options);
        } catch (Exception e) {
            Log.stackTrace(Level.ERROR, GdSales.class, e);
        }
    }

    /** Verifies if recovery file is present */
    static boolean isRecoveryFilePresent() {

        // With recovery disabled no file is reported, whatever is on disk.
        if (!itemsRecoveryEnable) {
            return false;
        }

        File tmp = new File(ITEMS_RECOVERY_TMP_FILE);
        // The 4-byte limit means a file holding only the stream header does not count as
        // recoverable.
        if (tmp.exists() && (tmp.length() > 4)) {
            return true;
        }
        return false;
    }

    /**
     * Initializes items recovery processing
     */
    static void initRecoveryItems() {

        if (!itemsRecoveryEnable)
            return;
        // Only sale and void transactions start tracking, so other transactions never write the
        // recovery file.
        if (!tra.isAnySaleTransaction() && !tra.isAnyVoidTransaction())
            return;

        try {
            // From here on each addItem of a non-reference item outside an NC total rewrites the
            // temporary file.
            recoveryActiveInCurrentTransaction = true;
        } catch (Exception e) {
        }

    } /* initRecoveryItems() */

    /**
     * Ends items recovery processing. Ajusting persistent items file
     */
    static void endRecoveryItems() {

        if (!itemsRecoveryEnable)
            return;

        try {
            // The temporary file is deleted only when this transaction started tracking; with the
            // flag false a file already on disk is kept.
            if (recoveryActiveInCurrentTransaction) {
                (new File(ITEMS_RECOVERY_TMP_FILE)).delete();
                recoveryActiveInCurrentTransaction = false;
            }
        } catch (Exception e) {
        }

    } /* endRecoveryItems() */

    /**
     * Proccess items recovery processing. Opening persistent items file and adding every itemData found to sale
     * process
     */
    static void proccessRecoveryItems() {

        // Replay runs only when recovery is enabled and the temporary file holds more than its
        // 4-byte header.
        if (!itemsRecoveryEnable)
            return;

        File tmp = new File(ITEMS_RECOVERY_TMP_FILE);
        boolean itemsRecovered = false;
        TView.select();

        if (tmp.exists() && (tmp.length() > 4)) {
            // A cashier number of 800 or more returns before anything is read, leaving the
            // temporary file untouched.
            if (ctl.ckr_nbr >= 800) {
                return;
            }

            ObjectInputStream ois = null;

            (new File(ITEMS_RECOVERY_FILE)).delete();
            // Any earlier items.dat is deleted first, and the stream below reads the renamed copy.
            tmp.renameTo(new File(ITEMS_RECOVERY_FILE));
            try {
                // The read order must match the write order in saveTransactionPersistent:
                // Transact, CustomerData, the ESS boolean, the optional pending authorizations,
                // then Itemdata objects until the end of the stream.
                ois = new ObjectInputStream(new FileInputStream(ITEMS_RECOVERY_FILE));
                tra = (Transact) ois.readObject();
                tra.init();
                tra.setRecoveringTransaction(true);
                tra.setRecoveredTransaction(true);
                // A listener veto raises EOFException, which lands in the normal end-of-stream
                // handler; with no item recovered yet, that handler replaces tra and cus with
                // fresh objects, discarding the transaction.
                ErrorCode r = publishEvent(null, ActionEvent.VALIDATE_TRANSACTION_IN_RECOVERY, tra);
                if (r.isAnyError()) {
                    throw new EOFException();
                }
                /*
                 * Auto paste if recovery is to value
                 */
                if (tra.isCreditNoteReferenced()) {

                    // For a transaction that references a credit note, its number is placed in the
                    // input and GdPrice action9(999) is run as if keyed; on failure a message is
                    // shown unless the input key is 11, and the transaction is abandoned the same
                    // way as a veto.
                    input.clear();
                    input.reset(tra.getCreditNoteReferencedNumber());
                    ErrorCode sts = null;
                    if ((sts = Action.get(GdPrice.class).action9(999)).isAnyError()) {
                        if (input.getKey() != 11) {
                            gui.clearLink(Mnemo.getInfo(sts.getCode()), 1);
                        }
                        throw new EOFException();
                    }
                }
                /* Customer data recovery */

                cus = (CustomerData) ois.readObject();
                if ((cus.getNumber() != null) && cus.getNumber().length() > 0) {
                    FiscalMgr.getInstance().setInvoicePrinter(true);
                    FiscalMgr.getInstance().setTaxID();
                }
                GdRegis.set_tra_top();
                if ((cus.getNumber() != null) && cus.getNumber().length() > 0) {
                    ErrorCode sts = publishEvent(null, ActionEvent.VALIDATE_PRINT_CUSTOMER_IN_RECOVERY, cus);
                    if (!sts.isAnyError()) {
                        GdCusto.printCustomerNumber();
                        GdCusto.printCustomerData();
                    }
                    if (Engine.isVersionCompatibility2()) {
                        Itmdc.IDC_write(IdcType.CUSTOMER, 0, 0, "", 0, 0);
                    }
                }

                // When the saved flag is set but the ESS service or remote authorization is not
                // active now, the authorizations are read into a throwaway list so the stream is
                // positioned at the first item object.
                boolean essService = ois.readBoolean();
                if (essService && getEssService() != null && GdSigns.remoteEssAuthorization) {
                    getEssService().readPendingAuthorizations(ois);
                } else if (essService) {
                    PendingAuthorizations.read(ois, new ArrayList<>());
                }

                // The loop ends only through an exception; EOFException at the end of the item
                // objects is the normal exit.
                for (;;) {
                    itm = (Itemdata) ois.readObject();

                    itm.rpt = 0; // recovered items start without repetition count

                    // A recovered price override reason is put back into the first reason slot, so
                    // later reason handling sees the same code. The slot is the low two digits: a
                    // new price stores 100 plus the slot, a price given with a motive the motive.
                    if (itm.reasonCodePriceOverride != 0) {
                        rcd_tbl[0] = itm.reasonCodePriceOverride % 100;
                    }

                    // Decides in the EOFException handler between resuming at the after-item menu
                    // and discarding the transaction.
                    itemsRecovered = true;
                    /**
                     * LINKED ITEM RECOVERY
                     */
                    if (itm.isAnyLink()) {
                        // For a linked item the link string is put into the input and scan_ref is
                        // run before itm_register, which registers the reference in ref together
                        // with the main item; this is why saved files leave reference items out.
                        input.reset(itm.getStringLink());
                        GdPrice.scan_ref();
                    }
                    // the pending ESS message id was stored in the item data
                    if (itm.essPendingIdMessage > 0 && getEssService() != null) {
                        getEssService().setRecoveryItemdata(itm);
                    }
                    // Each item goes through the full registration path again (totals, data
                    // collection, printing and addItem), so totals are rebuilt from the saved
                    // items.
                    itm_register();
                }
            } catch (EOFException eof) {
                try {
                    // A fresh itm is set after the last replayed item.
                    itm = Itemdata.create();
                    if (itemsRecovered) {
                        // The property names the menu to resume in, defaulting to
                        // "afterItem.afterItem"; its state number from EventMgr.search is parsed
                        // and applied only when positive.
                        itemsRecoveryNextMenu = new Integer(EventMgr.search(System.getProperty(
                                "ITEM_RECOVERY_MENU_START_XML", "afterItem.afterItem"))).intValue();
                        if (itemsRecoveryNextMenu > 0) {
                            event.nxt = itemsRecoveryNextMenu;
                        }
                    } else {
                        tra = Transact.create();
                        cus = Customer.create();
                    }
                } catch (Exception ex) {
                }
            } catch (Exception e) {
                // Any other failure is printed and replay stops with the items registered so far
                // kept.
                e.printStackTrace();
            } finally {
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                }
            }
            // Reached whenever the file existed and the cashier number was below 800, whether
            // replay finished, was vetoed or failed.
            publishEvent(null, ActionEvent.RECOVERY_TRANSACTION, null);
            tra.recoveryEvent();
            ((Transaction) tra).publishRecoveryEvent();
            // Only the recovering flag is cleared; the recovered flag set before replay stays on
            // the transaction.
            tra.setRecoveringTransaction(false);
        }
    } /* proccessRecoveryItems() */

    /**
     * Linear search for the first stored item whose number equals Key exactly (no trimming), whose
     * spf2 is not exactly 0x80, whose flag has no bit other than 0x10, and which is neither
     * generated nor excluded from memory lookup; returns null when none matches.
     */
    static Itemdata findItem(String Key) {
        for (int i = 0; i < items.size(); i++)
            if ((items.get(i).number.compareTo(Key) == 0) && (items.get(i).getSpf2() != 0x0080)
                    && ((items.get(i).flag & ~0x10) == 0) && !items.get(i).generatedItem
                    && !items.get(i).noMemoryLookup)
                return items.get(i);
        return null;
    }

    static void addItem(Itemdata itm) {
        // The short form stores a non-reference item, so a recovery save follows when recovery is
        // active.
        addItem(itm, false);
    }

    static void addItem(Itemdata itm, boolean isReference) {

        // Deposit quantity is qty times unit divided by 10 with integer truncation: qty 3 and unit
        // 10 give 3, qty 2 and unit 15 give 3, qty 1 and unit 5 give 0; void items subtract it
        // from their deposit group.
        if (itm.isDeposit() && !itm.generatedItem) {
            int quantity = (itm.qty * itm.unit) / 10;
            if (itm.isVoid()) {
                quantity *= -1;
            }
            tra.addDepositsByGroup(itm.depositGroup, quantity);
            Log.group(GdSales.class).info("Is Deposit: " + itm.getEanupc() + ", Deposit Group" + itm.getDepositGroup());
            ItemMgr.getInstance().computeTotalDepositRefund(itm.getDepositGroup(), itm.getPrice());
        }
        // The SALE_ITEM event is published before the item is marked and appended, so listeners
        // see the list without it.
        publishEvent(null, ActionEvent.SALE_ITEM, itm);
        // Reference items are marked linked so saveTransactionPersistent leaves them out; replay
        // re-creates them from the main item's link.
        itm.setLinked(isReference);
        items.add(itm);
        // Any change to the items list makes every clean view stale.
        for (ProcessCleanItemType t : cleanItemsUptoDate.keySet()) {
            cleanItemsUptoDate.put(t, false);
        }
        /**
         * LINKED ITEM RECOVERY
         */
        if (!isReference && !RunTime.get().transaction.isNcTotal()) {
            saveTransactionPersistent();
        }
    }

    /**
     * Saves the transaction, customer and items to the recovery file.
     */
    public static void saveTransactionPersistent() {
        // The whole file is rewritten from the start on each call, so every save writes the full
        // transaction and all non-linked items again.
        if (itemsRecoveryEnable && recoveryActiveInCurrentTransaction) {
            try {
                // FileOutputStream truncates the existing temporary file before the new content is
                // written.
                fos = new FileOutputStream(ITEMS_RECOVERY_TMP_FILE);
                oos = new ObjectOutputStream(fos);
                oos.writeObject(tra);
                oos.writeObject(cus);
                // The boolean tells the reader whether pending ESS authorizations follow, and must
                // be written before them.
                oos.writeBoolean((getEssService() != null && GdSigns.remoteEssAuthorization));
                if (getEssService() != null && GdSigns.remoteEssAuthorization) {
                    getEssService().writePendingAuthorizations(oos);
                }
                for (int i = 0; i < items.size(); i++) {
                    // Linked reference items are skipped; replay rebuilds them through scan_ref.
                    if (!items.get(i).isLinked()) {
                        oos.writeObject(items.get(i));
                    }
                }
                oos.close();
                fos.close();
                oos = null;
                fos = null;
            } catch (Exception e) {
                // Save failures are printed and do not stop the sale.
                e.printStackTrace();
            }
        }
    }

    /** Resetting items list */
    static void clearItems() {
        // The clean lists keep their contents; only their flags go stale, and the next
        // processCleanItem hands them to the processor with that false flag.
        items.clear();
        itemsCredits.clear();
        transactionCredits.clear();
        for (ProcessCleanItemType t : cleanItemsUptoDate.keySet()) {
            cleanItemsUptoDate.put(t, false);
        }
    }

    /** Adding discount and/or rebate item to its transaction */
    static void addItemCredit() {
        // The current itm object itself is stored, not a copy, so later changes to that object
        // appear in this list.
        itemsCredits.add(itm);
    }

    /**
     * Adding discount and/or rebate related to transaction to its transaction list
     */
    static void addTransactionCredit() {
        // A copy is stored so later reuse of itm does not change the recorded credit.
        transactionCredits.add(itm.copy());
    }

    /** Getting all discount and/or rebate existent to an item */
    static List<Item> getCreditForItem(String barCode) {
        // Each item credit is cast to Item. A credit matching the trimmed barcode cancels one kept
        // credit of equal size and opposite sign, and then neither is kept; for -50, +50, -30 the
        // result is [-30], and zero amounts never cancel because their product is not negative.
        List<Item> credits = new ArrayList<Item>();
        for (int index = 0; index < itemsCredits.size(); index++) {
            Item credit = (Item) itemsCredits.get(index);
            if (credit.eanupc.trim().equals(barCode.trim())) {
                boolean add = true;
                for (int j = 0; (j < credits.size()) && (add); j++) {
                    Item creditResult = credits.get(j);
                    if ((Math.abs(creditResult.amt) == Math.abs(credit.amt)) && (creditResult.amt * credit.amt < 0)) {
                        credits.remove(j);
                        add = false;
                    }
                }
                if (add) {
                    credits.add(credit);
                }
            }
        }
        return credits;
    }

    /**
     * Get total items quantity inside the transaction (items list) by ean number for a specific item only.
     * 
     * @param item
     *            item whose number is searched
     * 
     * @return int quantity
     */
    public static int getItemTotalQuantityByEan(Itemdata item) {
        // Starts from the candidate's own qty times dec and adds qty times dec of every DEFAULT
        // clean line with the same trimmed number; a candidate of 2 with dec 1000 plus a clean
        // line of 3 with dec 1000 gives 5000.
        int quantity = item.qty * item.dec;
        // The DEFAULT clean view is refreshed first so it reflects every item added so far.
        processCleanItem();
        for (int i = 0; i < cleanItems.get(ProcessCleanItemType.DEFAULT).size(); i++) {
            Itemdata currentItem = cleanItems.get(ProcessCleanItemType.DEFAULT).get(i);
            if (currentItem.number.trim().compareTo(item.number.trim()) == 0) {
                quantity += currentItem.qty * currentItem.dec;
            }
        }
        return quantity;
    }

    /**
     * Get total items quantity inside the transaction (items list) by ean number, id for a credit note and item type.
     * 
     * @param item
     *            item whose number is searched
     * @param id
     *            , credit note id
     * 
     * @return int quantity
     */
    public static int getItemTotalQuantityCreditNote(Itemdata item, int id) {
        // Same sum as getItemTotalQuantityByEan, but a clean line counts only with the same dec,
        // the given partial credit note id, and entry values that validateItemDataEntryList
        // accepts for the candidate.
        int quantity = item.qty * item.dec;
        processCleanItem();
        for (int i = 0; i < cleanItems.get(ProcessCleanItemType.DEFAULT).size(); i++) {
            Itemdata currentItem = cleanItems.get(ProcessCleanItemType.DEFAULT).get(i);
            if (currentItem.number.trim().compareTo(item.number.trim()) == 0) {
                if (currentItem.dec == item.dec && currentItem.containsPartialCreditNoteId(id)) {
                    if (currentItem.validateItemDataEntryList(item)) {
                        quantity += currentItem.qty * currentItem.dec;
                    }
                }
            }
        }
        return quantity;
    }

    static void processCleanItem() {
        // Refreshes the DEFAULT view with an empty origin.
        processCleanItem(ProcessCleanItemType.DEFAULT, "");
    }

    /** Processing clean items inside the transactions's items list */
    static void processCleanItem(ProcessCleanItemType type, String origin) {
        // A type with no processor gets ProcessCleanItemDefault installed with null options before
        // its first use.
        if (processCleanItemClass.get(type) == null) {
            setProcessCleanItemClass(type, "com.norsarel.asr.ProcessCleanItemDefault", null);
        }
        // The processor receives the full item list, this type's output list, the origin and
        // whether the view is still up to date.
        processCleanItemClass.get(type).processCleanItem(items, cleanItems.get(type), origin,
                cleanItemsUptoDate.get(type));

        // Positions are 1-based in clean list order and reassigned after each run, so three clean
        // lines get 1, 2 and 3.
        for (int i = 0; i < cleanItems.get(type).size(); i++) {
            cleanItems.get(type).get(i).position = i + 1;
        }

        // The view counts as current until the next addItem or clearItems.
        cleanItemsUptoDate.put(type, true);
    }

    /** Printing all clean items for the transaction */
    static int printCleanItems() {
        // Printing happens only for sale, void, canceling, suspended or fiscal miscellaneous
        // transactions with document type 1; the result is always 0.
        if (tra.isAnySaleTransaction() || tra.isAnyVoidTransaction()
                || tra.isCancelingAnySaleTransaction() || tra.isSuspended()
                || (tra.isFiscalMiscTransaction() && tra.miscFiscalDocumentType == 1)) {
            // Fiscal printing switches to synchronous mode and begins the fiscal document before
            // any line is sent.
            FiscalMgr.getInstance().setAsyncMode(false);
            FiscalMgr.getInstance().beginFiscal(true);
            ProcessCleanItemType type = ProcessCleanItemType.DEFAULT;
            // The FISCAL view is used once a FISCAL processor has been set, otherwise the DEFAULT
            // view.
            if (processCleanItemClass.get(ProcessCleanItemType.FISCAL) != null) {
                type = ProcessCleanItemType.FISCAL;
            }
            processCleanItem(type, "");
            for (int i = 0; i < cleanItems.get(type).size(); i++) {
                // printRecItem receives no item argument, so each clean line is placed in itm
                // before the call.
                itm = cleanItems.get(type).get(i);
                FiscalMgr.getInstance().printRecItem(0L);
            }
            // The itm left by the loop, which is the last clean line or the original itm when the
            // view is empty, is put back after the credits are printed.
            Itemdata oldItem = itm;
            for (int i = 0; i < transactionCredits.size(); i++) {
                itm = transactionCredits.get(i);
                FiscalMgr.getInstance().printRecSubtotalAdjustment();
            }
            itm = oldItem;
        }
        return 0;
    } /* printCleanItems() */

    /**
     * Shows the pending item entry (quantity, marks and price) on the operator display.
     */
    static ErrorCode itm_displ() {
        // The mark characters are picked by position: 0 quantity, 1 slip, 2 void, 5 commission,
        // and elsewhere 3 changed price, 6 error correct and 7 repetition.
        String marks = Mnemo.getText(60);
        // With no quantity entered one unit is shown; qty times dec is shown with three decimals,
        // so qty 2 and dec 1000 show 2000 with three decimal places.
        int qty = (itm.qty > 0) ? itm.qty : 1;

        dspLine.init(' ').upto(9, editDec(qty * itm.dec, 3)).push(marks.charAt(0));

        // Without a decimal quantity, the line is blanked when no quantity was entered; otherwise
        // it is overwritten up to column 9.
        if (itm.prm < 1) {
            if (itm.qty < 1)
                dspLine.init(' ');
            else
                dspLine.upto(9, editTxt("", 4));
        }

        if (itm.prcom > 0)
            dspLine.onto(0, marks.charAt(5));

        if ((itm.spf1 & 2) > 0) /* slip */
            dspLine.onto(10, marks.charAt(1));

        if ((itm.spf1 & 16) > 0) /* void */
            dspLine.onto(11, marks.charAt(2));

        // A new selling price takes precedence over an override price in the amount column.
        if (itm.prpos > 0)
            dspLine.upto(20, editMoney(0, itm.prpos));
        else if (itm.prpov > 0)
            dspLine.upto(20, editMoney(0, itm.prpov));

        // With a department set, the line is replaced by '#' and the item number when the number
        // starts with a character above space, or else by the item text.
        if (itm.dpt_nbr > 0) {
            if ((itm.number.length() > 0) && (itm.number.charAt(0) > ' '))
                dspLine.init('#' + itm.number);
            else
                dspLine.init(itm.text);
        }
        dspBmap = "DPT_" + editKey(itm.dpt_nbr, 4); /* changes display bitmap as required */

        // Flags the pending item as waiting for an amount.
        itm.askingForAmount = true;
        return ErrorCode.ok();
    }

    /** Accumlates miscellaneous amounts for a charge item */
    static void itm_charge(int items, long total) {
        // Called from itm_tally when tra.xtra is positive; the extra charge is scaled from the
        // item total, booked on register 4 under the code for 16, taxed outside miscellaneous
        // transactions, and added to the transaction charge count and amount.
        int sc = sc_value(16);
        total = roundBy(total * tra.xtra, 1000);
        accumReg(4, sc, items, total);
        if (!(RunTime.get().transaction.isMiscTransaccion())) {
            accumTax(10, itm.vat, 0, total);
        }
        tra.chg_cnt += items;
        tra.chg_amt += total;
    } /* itm_charge() */

    /** Accumlates miscellaneous amounts for a discount item */
    static void itm_discount() {
        // Only an item with id 'S' counts its units; any other counts the discount amount alone.
        int items = 0;
        int sc = sc_value(tra.spf2);

        if (itm.id == 'S')
            items = itm.cnt;

        // The discount goes to the rebate slot of the item's sit, the transaction discount amount,
        // register 3 and the department and salesperson accumulators.
        rbt[itm.sit].amt += itm.dsc;
        tra.dsc_amt += itm.dsc;
        accumReg(3, sc, items, itm.dsc);
        accumDpt(1, items, itm.dsc);
        accumSlm(1, items, itm.dsc);

        // itm.idc must be set by the caller before this call, since IDC_update targets that
        // record.
        Itmdc.IDC_update(itm.idc, sc, itm.sit, itm.number, itm.dsc);
        // Tallied with zero items so the discount changes amounts but no counts.
        itm_tally(0, itm.dsc);
    } /* itm_discount() */

    /**
     * Writes the data collection records of the current item.
     */
    static void itm_collect(int code) {
        // In compatibility mode 2, flag bit 8 is copied into stat bit 8 before the sale record is
        // written.
        if (Engine.isVersionCompatibility2() && ((itm.flag & 8) > 0)) {
            itm.stat |= 8;
        }
        // amt minus pov minus pos equals qty times the price set from itm.price (see itm_line); if
        // set_price returns prices unchanged, qty 2, price 100, prpov 90 and prpos 80 give amt
        // 160, pos -20, pov -20 and a recorded 200.
        Itmdc.IDC_write(IdcType.SALE, code, itm.stat, itm.number, itm.cnt, itm.amt - itm.pov - itm.pos);

        // The write-in record carries the EAN/UPC with the internal tax; a second one carries the
        // serial only when present.
        Itmdc.IDC_write(IdcType.WRITE_IN, 0, itm.type, itm.eanupc, (long) 0, itm.internalTax);
        if (itm.serial != null && itm.serial.length() > 0) {
            Itmdc.IDC_write(IdcType.WRITE_IN, 1, itm.type, itm.serial, 0, 0);
        }

        // Codes above 3 also write the recorded reason, with the amount net of the selling price
        // change.
        if (code > 3)
            itm_reason(code, itm.amt - itm.pos);

        // In modes 0 and 1, when the age limit for the item's age group is positive, the customer
        // age is copied to the transaction and a query record holds the cashier and customer
        // limits as two-digit fields.
        if ((tra.mode <= 1) && (cus_age[itm.ages] > 0)) {
            tra.age = cus.age; /* track customer data */
            Itmdc.IDC_write(IdcType.QUERIES, trx_pres(), 2,
                    editNum(ckr_age[itm.ages], 2) + editNum(cus_age[itm.ages], 2), 0, tra.age);
        }
        // Any entry values attached to the item are written to data collection last.
        itm.writeDataEntryValuesToIDC();

    } /* itm_collect() */

    /**
     * Writes the reason code recorded for the given special code to data collection.
     */
    static void itm_reason(int code, long total) {
        // Reason slots are indexed from code 1; an entry below 1 means no reason was recorded and
        // nothing is written.
        int ind = rcd_tbl[code - 1];
        if (ind < 1)
            return;
        // The record code is code times 100 plus the reason in four digits: code 4 with reason 7
        // gives "0407".
        Itmdc.IDC_write(IdcType.QUERIES, trx_pres(), 1, editNum(code * 100 + ind, 4), itm.cnt, total);
    } /* itm_reason() */

    /**
     * Accumulates taxes, totals and discount/point sales for the current item.
     */
    static void itm_tally(int items, long total) {
        // Taxes are accumulated only outside miscellaneous transactions; the special taxes follow
        // the normal VAT.
        if (!(RunTime.get().transaction.isMiscTransaccion())) {
            accumTax(10, itm.vat, items, total);
            itm.accumSpecialTaxes();
        }

        // Internal and unit taxes are converted to totals for the item and booked on register 8
        // under 61 plus VAT and 71 plus VAT.
        long internalTaxAmount = itm.unitAmount2TotalAmount((int) itm.internalTax);
        if (internalTaxAmount != 0) {
            accumReg(8, 61 + itm.vat, items, internalTaxAmount);
        }
        long taxAmount = itm.unitAmount2TotalAmount(itm.tax1UnitaryAmount);
        taxAmount += itm.unitAmount2TotalAmount(itm.tax2UnitaryAmount);
        taxAmount += itm.unitAmount2TotalAmount(itm.tax3UnitaryAmount);

        if (taxAmount != 0) {
            accumReg(8, 71 + itm.vat, items, taxAmount);
        }
        if (!(RunTime.get().transaction.isMiscTransaccion())
                && ((itm.flag & 0x40) > 0))
        {
            // Items with flag 0x40 add their total under tax code 30 when flag 0x80 is also set,
            // otherwise under 20.
            int sc = (itm.flag & 0x80) > 0 ? 30 : 20;
            accumTax(sc, itm.vat, items, total);
        }

        if (items != 0)
        {
            if (itm.number.length() == 0)
                accumReg(8, 8, items, total);
            else
                accumReg(8, 7 - (itm.stat & 1), items, total);
            if (tra.xtra > 0)
                itm_charge(items, total);
        }
        // Items with any spf1 bit in 0xf8, the void bit 16 among them, add nothing to discount or
        // point sales.
        if ((itm.spf1 & 0x00f8) == 0) {
            rbt[itm.sit].dsc_sls.add(items, total);
            if (itm.sit > 0) {
                tra.dsc_cnt += items;
                tra.dsc_sls += total;
            }
            // Flag 0x10 keeps an item out of point sales, in the rebate slot, the transaction and
            // the departments.
            if ((itm.flag & 0x10) == 0) {
                rbt[itm.sit].pnt_sls.add(items, total);
                tra.pnt_cnt += items;
                tra.pnt_sls += total;
            }

            // rec is decremented before use and then follows dpt.grp to the parent group; itm.dpt
            // 5 updates record 4, and if dpt.grp[4] is 2 then record 1, and a dpt.grp entry of 0
            // ends the chain.
            for (int rec = itm.dpt; rec-- > 0; rec = dpt.grp[rec]) {
                if (itm.sit > 0) {
                    dpt.dsc_cnt[rec] += items;
                    dpt.dsc_sls[rec] += total;
                }
                if ((itm.flag & 0x10) == 0)
                    dpt.pnt_sls[rec] += total;
            }
        }
    } /* itm_tally() */

    /** Prints credit. */
    static void crd_print(int station) {
        // Option bits from options[12]: bit 1 hides the sit mark (forced shown while the
        // transaction has spf2 set), bit 2 hides the VAT text.
        int option = options[12];
        int sc = sc_value(itm.getSpf2() & 0x70);

        if (tra.spf2 > 0)
            option &= ~1;

        prtLine.init(itm.text);

        // Reason text is printed only for special codes 1 to 3.
        if ((sc > 0) && (sc < 4))
            prtLine.onto(13, editReason(sc));

        if (itm.rate > 0)
            prtLine.upto(25, editRate(itm.rate));

        // Outside compatibility mode 2 the amount ends at column 36 followed by VAT and sit; in
        // mode 2 it alone ends at column 40.
        if (!Engine.isVersionCompatibility2()) {
            prtLine.upto(36, editMoney(0, itm.amt));

            if ((option & 2) == 0)
                prtLine.push(vat[itm.vat].text.substring(4, 6));

            if ((option & 1) == 0)
                prtLine.onto(38, Mnemo.getText(58).substring(0, 1) + itm.sit);
        } else {
            prtLine.upto(40, editMoney(0, itm.amt));
        }

        prtLine.book(station);

    } /* crd_print() */

    /**
     * Registers the current credit line: accumulates, writes data collection, prints and updates the balance.
     */
    static void crd_line() {
        // The REGISTER_DISCOUNT event runs before anything is recorded, then the credit goes into
        // the transaction view list, data collection, accumulators, printing, the fiscal printer
        // and the balance, in that order.
        publishEvent(getByName(GdSales.class.getName()), ActionEvent.REGISTER_DISCOUNT, itm,
                RunTime.getItemRuntime());
        int sc = sc_value(itm.getSpf2());

        tra.vItems.addElement('C', itm);

        // The credit amount is kept for the fiscal and DP calls at the end.
        long discount = itm.amt;

        Itmdc.IDC_write(IdcType.ITEM_DISCOUNT, sc, 0, itm.number, itm.cnt, itm.amt);

        // The reason record is written only for special codes below 4.
        if (sc < 4) {
            itm_reason(sc, itm.amt);
        }

        // Accumulated as a reduction on register 3 and on the department and salesperson credit
        // accumulators.
        accumReg(3, sc, itm.cnt, itm.amt);
        accumDpt(2, itm.cnt, itm.amt);
        accumSlm(2, itm.cnt, itm.amt);

        itm.dsc = getDiscount();

        if (itm.dsc != 0) {
            Itmdc.IDC_write(IdcType.ITEM_DISCOUNT, 9, itm.sit, itm.number, 0, itm.dsc);
            // itm.idc is set from lTRA's size right before itm_discount, which passes it to
            // IDC_update.
            itm.idc = lTRA.getSize();
            itm_discount();
        }
        // Tallied with zero items, so only amounts change.
        itm_tally(0, itm.amt);
        tra.amt += itm.amt;

        TView.append('C', 1, itm.text, "", (itm.rate > 0) ? editRate(itm.rate) : "", editMoney(0, itm.amt), "");

        // Station 3 prints the credit line on the receipt stations.
        crd_print(3);

        addItemCredit();
        // The saved credit amount is passed to the fiscal printer and DP manager.
        FiscalMgr.getInstance().printRecItem(discount);
        DPMgr.getInstance().adjustTotal(discount);
        GdTrans.tra_balance();
    } /* crd_line() */

    /**
     * Registers a credit of the given total for the current item and shows it on the displays.
     */
    static ErrorCode crd_register(long total) {
        // sc comes from spf2 (32 for rate credits, 64 for amount credits in action4 and action5)
        // and must be at least 1 for the reason slot lookup.
        int sc = sc_value(itm.getSpf2());

        itm.rcd = rcd_tbl[sc - 1];
        // The credit line text comes from the register 3 record for this special code.
        lREG.read(reg.find(3, sc), -1);
        itm.text = lREG.text;

        itm.cnt = itm.qty;
        // The credit is stored negative so it reduces the total; sign() then applies the item's
        // conditions to count and amount.
        itm.amt = -total;

        itm.sign(); /* qty and amt have mathematical sign */
        crd_line();
        // The credit is shown on the operator line and on customer displays 10 and 11 before the
        // entry is cleared.
        dspLine.init(itm.text).upto(20, editMoney(0, itm.amt));
        cusLine.init(itm.text).show(IGdPos.DSP_DISPLAY_10);
        cusLine.init(' ').upto(20, editMoney(0, itm.amt)).show(IGdPos.DSP_DISPLAY_11);
        return GdTrans.itm_clear();

    } /* crd_register() */

    /** Builds the print line with the item text, department, tax, status and amount */
    static LinIo itm_edit() {
        // Builds the amount line into the shared prtLine and returns it for the caller to append a
        // mark and book it; option bit 4 hides the department, bit 2 the VAT and bit 1 the sit
        // mark.
        if (Engine.isVersionCompatibility2()) {
            int option = options[12];
            if (tra.spf2 > 0)
                option &= ~1;

            prtLine.init(itm.text);

            if ((option & 4) == 0)
                prtLine.onto(20, editKey(itm.dpt_nbr, 4));
            // In compatibility mode 2 a zero-amount item prints text and department only.
            if (itm.amt == 0)
                return prtLine;

            if ((option & 2) == 0)
                prtLine.onto(24, vat[itm.vat].text.substring(4, 7));

            if ((option & 1) == 0)
                prtLine.onto(27, Mnemo.getText(58).substring(0, 1) + itm.sit);

            // Source 1 prints "L" and source 2 prints "S" at column 31.
            if (itm.source == 1)
                prtLine.onto(31, "L");
            else if (itm.source == 2)
                prtLine.onto(31, "S");
            return prtLine.upto(40, editMoney(0, itm.amt));

        } else {
            int option = options[12];
            if (tra.spf2 > 0)
                option &= ~1;

            prtLine.init(itm.text);

            if ((option & 4) == 0)
                prtLine.onto(20, editKey(itm.dpt_nbr, 4));
            prtLine.upto(36, editMoney(0, itm.amt));

            if ((option & 2) == 0)
                prtLine.push(vat[itm.vat].text.substring(4, 6));

            if ((option & 1) == 0)
                prtLine.onto(38, Mnemo.getText(58).substring(0, 1) + itm.sit);
            else
                prtLine.index = 40;

            return prtLine;
        }
    } /* itm_edit() */

    /**
     * Prints the lines of the current item (special codes, prices, quantity, identifier, serial, text) to the given
     * station.
     */
    static void itm_print(int station) {

        int sc = 3;
        int option = options[12];
        String marks = Mnemo.getText(60);

        // A failed PRINT_ITEM event suppresses every line of this item.
        ErrorCode r = publishEvent(null, ActionEvent.PRINT_ITEM, itm);
        if (r.isFailed()) {
            return;
        }

        // Transaction codes above 6 clear option bits 0x30, so the identifier prints on all
        // stations.
        if (tra.code > 6)
            option &= ~0x30;
        sc = 3;
        do {
            // sc 3 to 8 test bits 256 >> sc, so 32, 16 (void), 8, 4, 2 (slip) and 1 (error
            // correct); a header prints for each condition the item has and the transaction lacks,
            // with the reason on the line for sc_value(spf1).
            if ((itm.spf1 & ~tra.spf1 & (256 >> sc)) != 0) {
                lREG.read(reg.find(2, sc), -1);
                prtLine.init(lREG.text);
                if (sc == sc_value(itm.spf1))
                    prtLine.onto(13, editReason(sc));
                prtLine.book(station);
            }
        } while (sc++ < 8);

        // Commission and original price lines are skipped for error correct items.
        if ((itm.spf1 & 1) == 0) {
            if (itm.prcom > 0) /* commission price */
            {
                prtLine.init(' ').push(marks.charAt(5)).push(editNum(itm.prcom, 8)).book(station & 3);
            }
            // The original price line uses the register 3 record 1 text, reason 1 and the override
            // price.
            if (itm.prpos != itm.prpov) /* original price */
            {
                lREG.read(reg.find(3, 1), -1);

                prtLine.init(lREG.text).onto(13, editReason(1)).onto(20, editPrice(itm.prpov)).skip()
                        .push(marks.substring(8, 10)).book(station & 3);
            }
        }
        // Weighed items print through GdScale; others print a quantity line when qty is not 1, a
        // decimal quantity was entered, unit is not 10 or option bit 128 is set.
        if ((itm.flag & 0x20) > 0)
            GdScale.book(station);
        else if ((itm.qty != 1) || (itm.prm > 0) || (itm.unit != 10) || ((option & 128) > 0)) {
            prtLine.init(' ');
            if (itm.prm == 0) {
                // A unit other than 10 prints count times unit with one decimal, so unit 15 prints
                // as 1.5; a decimal quantity prints dec with three decimals.
                if (itm.unit != 10) {
                    prtLine.push(editTxt(itm.cnt, 4) + " x").upto(12, editDec(itm.unit, 1));
                } else {
                    prtLine.push(editTxt(itm.cnt, 12));
                }
            } else
                prtLine.upto(12, editDec(itm.dec, 3));

            // An item with ext set prints '/' and no unit price.
            prtLine.upto(15, itm.ptyp).skip().push(itm.ext > 0 ? '/' : marks.charAt(0)).skip(3);

            if (itm.ext == 0) {
                prtLine.push(editPrice(itm.prpos)).skip();
            }
            prtLine.push(marks.substring(10, 12));
            prtLine.book(station + 32);
        }

        if (itm.number.length() > 0) {
            prtLine.init(editIdent(itm.number, ((itm.flag & 8) > 0)));
            // Option bit 16 limits the identifier to station bit 1, bit 32 removes bit 1, and
            // outside compatibility mode 2 bit 64 is added.
            int msk = (option & 16) > 0 ? 1 : 7;
            if ((option & 32) > 0)
                msk &= 6;
            prtLine.book(station & (msk | (Engine.isVersionCompatibility2() ? 0 : 64)));
        }
        if ((itm.serial != null) && (itm.serial.length() > 0)) {
            prtLine.init(Mnemo.getText(76)).onto(20, itm.serial).book(station);
        }
        if (itm.eXline.length() > 0) {
            prtLine.init(itm.eXline).book(station);
        }
        itm_edit();

        // An item mark wins over the changed price mark, which appears when an override differs
        // from the stored price.
        if (itm.mark != ' ')
            prtLine.push(itm.mark);
        else if ((itm.prpov > 0) && (itm.prpov != itm.price))
            prtLine.push(marks.charAt(3));

        // With option bit 32 the amount line is booked on stations 2 and 4 first, then the
        // identifier is written over its start for station 1.
        if (((option & 32) > 0) && (itm.number.length() > 0)) {
            prtLine.book(station & 6);
            prtLine.onto(0, editIdent(itm.number, ((itm.flag & 8) > 0)));
            prtLine.book(station & 1);
        } else {
            prtLine.book(station);
        }
        // A qualifier line follows when present.
        if (itm.qual.length() > 0) {
            prtLine.init(itm.qual).book(station);
        }

    } /* itm_print() */

    /**
     * Registers the current item line: computes amounts, validates and authorizes the item, accumulates totals,
     * writes data collection, prints, displays and adds the item to the transaction.
     */
    static ErrorCode itm_line(boolean reference) {

        // An item with ext set is priced as one unit whatever its quantity.
        int qty = (itm.ext > 0) ? 1 : itm.qty;
        int sc = sc_value(itm.spf1);

        // With the tax update setting, an overridden selling price is replaced by its final price
        // here, and the taxes are recomputed after the amounts are set.
        if (itm.isPriceOverride() && ItemMgr.configUpdateTaxesInNewPrice) {
            itm.prpos = itm.getFinalPrice(itm.prpos);
        }

        itm.cnt = itm.qty;

        // amt is the selling amount, pos the change from the override price and pov the change
        // from the stored price to the override, so amt minus pos minus pov is qty times the
        // stored price.
        itm.amt = qty * set_price(itm, itm.prpos);
        itm.pos = itm.amt - qty * set_price(itm, itm.prpov);
        itm.pov = itm.amt - itm.pos - qty * set_price(itm, itm.price);
        itm.com_2 = itm.prcom;
        if (itm.isPriceOverride() && ItemMgr.configUpdateTaxesInNewPrice) {
            itm.computeFinalTaxes(itm.prpos);
        }

        // Reason slots are copied for special codes above 3 only.
        if (sc > 3)
            itm.rcd = rcd_tbl[sc - 1];

        itm.sign(); // counts and amounts get their sign

        // The local name refers to the same object as GdSales.itm here; the rest of the method
        // names GdSales.itm explicitly, since the points step swaps it.
        Itemdata itm = GdSales.itm;

        GdSales.itm.pnt = 0;
        itm.crd = 0;
        // A reference item with the slip bit that is not generated is rejected when
        // Itmdc.chk_void(true, ...) returns true.
        if (reference && ((GdSales.itm.spf1 & 2) > 0) && !GdSales.itm.generatedItem && Itmdc.chk_void(true, GdSales.itm)) {
            return ErrorCode.invalidData();
        }

        // Authorizations run only for entered, non-reference items: void authorization first,
        // price override only for non-void items, then the ESS pending message, whose id is copied
        // to pit.
        if (!GdSales.itm.generatedItem && !reference) {
            ErrorCode sts = AuthorizationMgr.getInstance().voidItemAuthorization(GdSales.itm);
            if (sts.isFailed()) {
                return sts;
            }

            if (!GdSales.itm.isVoid()) {
                sts = AuthorizationMgr.getInstance().priceOverrideAuthorization(GdSales.itm);
            }
            if (sts.isFailed()) {
                return sts;
            }

            if (getEssService() != null && GdSigns.remoteEssAuthorization) {
                getEssService().sendPending(GdSales.itm);
                pit.essPendingIdMessage = GdSales.itm.essPendingIdMessage;
            }
        }

        ItemMgr.getInstance().setDefaultPropertyByGroup(GdSales.itm);

        // When checkTotal fails for a reference, the main item pit has its links cleared, is
        // marked generated and is reversed by an internal error correct (spec 100 skips the checks
        // in action_normal).
        if (!FiscalMgr.getInstance().checkTotal(GdSales.itm)) {
            if (reference && (pit != null)) {
                pit.clearLinks();
                pit.setGeneratedItem();
                get(GdSales.class).action7(100);
            }
            GdTrans.itm_clear();
            itm_displ();
            return ErrorCode.storageOverflow();
        }

        // A VALIDATE_SALE_ITEM veto clears the entry, shows its message unless the key is 11 or
        // the code is 9999, sends key 11 unless resuming or the item is generated, and returns a
        // no-message code so the caller shows nothing more.
        ErrorCode sts = publishEvent(null, ActionEvent.VALIDATE_SALE_ITEM, GdSales.itm, RunTime.getItemRuntime());

        if (sts.isFailed()) {
            boolean sendClear = !RunTime.get().transaction.isResumingTransaction();
            if (GdSales.itm.generatedItem) {
                sendClear = false;
            }
            GdTrans.itm_clear();
            if ((input.getKey() != 11) && (sts.getCode() != 9999)) {
                gui.clearLink(ErrorCode.getInfo(sts.getCode()), 1);
            }
            if (sendClear) {
                RunTime.get().sendKey(11);
            }
            Log.group(GdSales.class).info(
                    "Changing Error Code to No Message: code=" + sts.getCode() + ", text=" + sts.getErrorString());
            return ErrorCode.createNoMessage();
        }

        if (!ItemMgr.getInstance().authorizeItem(GdSales.itm, false, false)) {
            GdTrans.itm_clear();
            itm_displ();
            return ErrorCode.invalidData();
        }
        publishEvent(null, ActionEvent.SALE_ITEM_VALID, GdSales.itm, RunTime.getItemRuntime());

        // rpt sums the counts registered for this entry and is shown on the display line below.
        GdSales.itm.rpt += GdSales.itm.cnt;

        // An error correct records its index in TView.indexEC.
        if ((GdSales.itm.spf1 & 1) > 0) {
            TView.indexEC = GdSales.itm.index;
        }

        tra.vItems.addElement('S', GdSales.itm);
        // Amounts are booked net of pos, since the selling price change is booked separately on
        // register 3 below; items with conditions go to register 2 under their special code.
        if (!(RunTime.get().transaction.isMiscTransaccion())) {
            if (GdSales.itm.spf1 > 0) {
                accumReg(2, sc, GdSales.itm.cnt, GdSales.itm.amt - GdSales.itm.pos);
            } else {
                accumReg(1, 1, GdSales.itm.cnt, GdSales.itm.amt - GdSales.itm.pos);
            }
        }
        accumDpt(0, GdSales.itm.cnt, GdSales.itm.amt - GdSales.itm.pos);
        accumSlm(0, GdSales.itm.cnt, GdSales.itm.amt - GdSales.itm.pos);

        if ((GdSales.itm.prcom != 0)) /* accumulate commission data */
        {
            accumReg(8, 24, GdSales.itm.cnt, GdSales.itm.com_2);
            Itmdc.IDC_write(IdcType.SALESPERSON, trx_pres(), 0,
                    editNum(tra.getSalesmanEmployeeNumber(), Terminal.getPersonnelNumbertLenght()), GdSales.itm.cnt,
                    GdSales.itm.com_2);
        }

        itm_collect(sc);

        TView.append('S', 0, GdSales.itm.text, editInt(GdSales.itm.cnt), editMoney(0, GdSales.itm.prpos),
                editMoney(0, GdSales.itm.amt), "");

        // An override differing from the stored price books pov on register 8 under 21 plus spf3.
        if ((GdSales.itm.prpov > 0) && (GdSales.itm.prpov != GdSales.itm.price)) {
            accumReg(8, 21 + GdSales.itm.spf3, GdSales.itm.cnt, GdSales.itm.pov);
            Itmdc.IDC_write(IdcType.ITEM_DISCOUNT, 0, GdSales.itm.spf3 + 1, GdSales.itm.number, GdSales.itm.cnt,
                    GdSales.itm.pov);
        }
        // reasonCodePriceOverride stores 100 plus the reason slot: slot 7 gives 107, which
        // recovery turns back into 7.
        if (GdSales.itm.prpos != GdSales.itm.prpov) {

            accumReg(3, 1, GdSales.itm.cnt, GdSales.itm.pos);
            accumDpt(2, GdSales.itm.cnt, GdSales.itm.pos);
            accumSlm(2, GdSales.itm.cnt, GdSales.itm.pos);

            Itmdc.IDC_write(IdcType.ITEM_DISCOUNT, 1, 0, GdSales.itm.number, GdSales.itm.cnt, GdSales.itm.pos);

            itm_reason(1, GdSales.itm.pos);
            GdSales.itm.reasonCodePriceOverride = 100 + rcd_tbl[0];
        }
        GdSales.itm.dsc = getDiscount();

        if (GdSales.itm.dsc != 0) {
            Itmdc.IDC_write(IdcType.ITEM_DISCOUNT, 9, GdSales.itm.sit, GdSales.itm.number, GdSales.itm.cnt,
                    GdSales.itm.dsc);
        }
        // idc is set before itm_discount so its IDC_update targets the right record.
        GdSales.itm.idc = lTRA.getSize();
        if (GdSales.itm.dsc != 0) {
            itm_discount();
        }
        itm_tally(GdSales.itm.cnt, GdSales.itm.amt);

        // A flat tax moves its part from the item VAT to the flat code: cnt 2, unit 10 and flatax
        // 25 give 2 units and 50, added under flat and subtracted under VAT.
        if (GdSales.itm.flatax > 0) {
            Sales tax = new Sales();
            tax.items = GdSales.itm.cnt * GdSales.itm.unit / 10;
            tax.total = tax.items * GdSales.itm.flatax;

            if (!(RunTime.get().transaction.isMiscTransaccion())) {
                accumTax(10, GdSales.itm.flat, tax.items, tax.total);
                accumTax(10, GdSales.itm.vat, 0, -tax.total);
            }
        }
        // Only items without spf1 bits in 0xf0 and without flag 0x40 add to the transaction count.
        if (((GdSales.itm.spf1 & 0xf0) == 0) && ((GdSales.itm.flag & 0x40) == 0)) {
            tra.cnt += GdSales.itm.cnt;
        }
        tra.amt += GdSales.itm.amt;
        publishEvent(null, ActionEvent.SALE_ITEM_BEFORE_PRINT, GdSales.itm, RunTime.getItemRuntime());
        publishEvent(null, ActionEvent.SALE_ITEM_BEFORE_PRINT_1, GdSales.itm, RunTime.getItemRuntime());

        // With a clean ticket the item goes to the normal receipt and fiscal printing waits for
        // printCleanItems.
        if (isCleanTicket()) { // Print the item in the normal receipt
            itm_print(Engine.isVersionCompatibility2() ? 0 : 64);
        } else {
            itm_print(3);
            Item tmp = (Item) GdSales.itm;
            // With deferred deposit refunds configured, fiscal printing is skipped for deposit
            // refunds, for deposits marked as original negative sales when tra.res is positive,
            // and for negative sale deposits when tra.res is 0.
            if (!ItemMgr.configUseDifferedDepositRefundInFiscal
                    || (!tmp.isDepositRefund() && ((tra.res <= 0) || !tmp.isDeposit() || !tmp.isOriginalNegativeSales()) && ((tra.res != 0) || !tmp.isDeposit() || !tmp.isNegativeSale()))) {
                FiscalMgr.getInstance().printRecItem(0L);
            }
        }

        // Points are registered on a copy so the item keeps its own text and points: cnt 3 and
        // prpnt 5 give 15, negated when spf1 is above 31.
        if (GdSales.itm.prpnt != 0) {
            Itemdata sav = GdSales.itm;
            GdSales.itm = sav.copy();
            GdSales.itm.text = Mnemo.getText(63);

            GdSales.itm.pnt = GdSales.itm.cnt * GdSales.itm.prpnt;
            if (GdSales.itm.spf1 > 31)
                GdSales.itm.pnt = 0 - GdSales.itm.pnt;
            pnt_line(sc_points(3));
            GdSales.itm = sav;
        }

        // Discount matching runs for transaction code 0, or codes 0, 3 and 4 in compatibility mode
        // 2, and never in control mode 4.
        if ((((tra.code == 0) && !Engine.isVersionCompatibility2())
                || (((tra.code == 0) || (tra.code == 3) || (tra.code == 4)) && Engine.isVersionCompatibility2()))
                && (ctl.mode != 4)) /* handle itm discount */
        {
            Match.rbt_match(lCIN);
            Match.rbt_match(lCGR);
            Match.rbt_match(lRLU);

            if (GdSales.itm.mmt > 0)
                Match.mix_match();
            if (GdSales.itm.prm == 0)
                UpSet.mix_match();
        }

        // The displayed price is the absolute amount plus credit per unit, scaled by 10 and
        // rounded through roundBy.
        long price = roundBy((Math.abs(GdSales.itm.amt + GdSales.itm.crd) * 10) / qty, 10);

        dspLine.init(' ').upto(5, editInt(GdSales.itm.rpt)).onto(9, 'X').upto(20, editMoney(0, price));

        if ((GdSales.itm.prm == 0) && (GdSales.itm.unit == 10))
            dspLine.upto(8, GdSales.itm.ptyp); /* unit price or quantity */

        dspBmap = "DPT_" + editKey(GdSales.itm.dpt_nbr, 4);
        oplLine.init(GdSales.itm.text).show(IGdPos.DSP_DISPLAY_10);

        // Weighed items show weight and amount, with the unit price appended to the operator line.
        if ((GdSales.itm.flag & 0x20) > 0) {
            dspLine.init(GdScale.editWeight(GdSales.itm.dec)).upto(20, editMoney(0, GdSales.itm.amt))
                    .show(IGdPos.DSP_DISPLAY_11);
            oplLine.upto(20, ' ' + GdScale.unitPrice(GdSales.itm.prpos)).show(IGdPos.DSP_DISPLAY_10);
        } else
            cusLine.init(' ').upto(20, editMoney(0, GdSales.itm.amt + GdSales.itm.crd)).show(IGdPos.DSP_DISPLAY_11);
        DPMgr.getInstance().itemEntryEvent();

        // A copy is stored so later changes to GdSales.itm do not alter the stored item; addItem
        // may also write the recovery file.
        addItem(GdSales.itm.copy(), reference);

        /**
         * Updates the number of items in the transaction.
         */
        if ((!GdSales.itm.generatedItem) || GdSales.itm.affectItemQuantity) {
            // Voids other than error correct voids subtract their quantity from the item count,
            // others add it.
            if (((GdSales.itm.spf1 & 0xf0) == 0) && ((GdSales.itm.flag & 0x40) == 0)) {
                if (GdSales.itm.isVoid() && !GdSales.itm.isVoidErrorCorrect()) {
                    tra.itemsCount -= GdSales.itm.qty;
                } else {
                    tra.itemsCount += GdSales.itm.qty;
                }
            }
        }

        GdTrans.tra_balance();
        /**
         * Keeps the linked list of items in the correct order.
         */
        if (GdTrans.isManagingLinkedListOfItems() && tra.isResumingTransaction()) {
            manageLinkedListOfItemsInSaleResume();
        }

        publishEvent(null, ActionEvent.SALE_ITEM_TRX_UPDATED, GdSales.itm, RunTime.getItemRuntime());
        // if printer in transaction is capable to print a slip and
        // itm needs to be printed in slip
        if (!DevIo.station(4))
            return ErrorCode.ok();
        if ((GdSales.itm.flag & 4) == 0)
            return ErrorCode.ok();
        if ((tra.code > 0) || (tra.res > 0))
            return ErrorCode.ok();
        DevIo.slpInsert(0, true);
        itm_print(4);
        GdRegis.set_trailer();
        prtLine.type(4);
        DevIo.slpRemove();
        return ErrorCode.ok();

    } /* itm_line() */

    private static void manageLinkedListOfItemsInSaleResume() {
        // Called right after addItem, so the list is not empty and its last element is the item
        // just stored.
        Item i = (Item) items.get(items.size() - 1);
        if (i.isVoid()) {
            return;
        }
        if (!i.isLinked()) {
            return;
        }
        // For a linked reference item, the current item number and the reference's link string are
        // queued in that order.
        if (i.isAnyLink()) {
            tra.linkedItemQueue.add(itm.getNumber().trim());
            tra.linkedItemQueue.add(i.getStringLink().trim());
        }

    }

    /**
     * Registers the current item and its linked reference item, and prints slip lines if required.
     */
    static ErrorCode itm_register() {
        int station;
        // Set first so the main item can be restored after itm is switched to the reference.
        pit = itm; // just in case of linked items

        /**
         * Item lines are stored to transactions according to the linked item after flag.
         */
        if (GdTrans.isConfigLinkedItemAfter()) {
            // With the linked-item-after setting the main item is registered first and a failure
            // stops before the reference.
            ErrorCode sts = itm_line(false);
            if (sts.isFailed()) { // register discarded
                return sts;
            }
        }

        if (itm.isAnyLink()) {
            // The reference takes the main item's conditions, stat bits, quantity and mark, and is
            // priced at its stored price so it carries no override.
            ref.spf1 = itm.spf1; /* copy tag flags */
            ref.stat |= itm.stat; /* copy it flags */
            ref.qty = itm.qty;
            ref.mark = itm.mark; /* copy qty and markdown */
            ref.prpos = ref.prpov = ref.price; /* set reference price */
            itm = ref; /* switch to reference */
            itm_line(true); /* register reference */
            itm = pit;
        }

        // Without that setting the reference is registered before the main item.
        if (!GdTrans.isConfigLinkedItemAfter()) {
            ErrorCode sts = itm_line(false);
            if (sts.isFailed()) { // register discarded
                return sts;
            }

        }

        // With tra.res positive the slip step is skipped.
        if (tra.res > 0)
            return GdTrans.itm_clear();

        // The loop runs sc from 1 to 8 and tests bit 256 >> sc, so 128 down to 1; each condition
        // whose register 2 record has tflg bit 32 prints its own slip, the reference before the
        // item.
        if (DevIo.station(4) && tra.mode == 1 && tra.spf1 == 0)
            for (int sc = 0; sc++ < 8;)
            {
                if ((itm.spf1 & (256 >> sc)) == 0)
                    continue;
                int rec = reg.find(2, sc);
                if (rec == 0)
                    continue;
                lREG.read(rec, -1);
                if ((lREG.tflg & 32) == 0)
                    continue;
                cusLine.init(center(lREG.text, 20, '*')).show(IGdPos.DSP_DISPLAY_2);

                DevIo.slpInsert(0, true);
                if (itm.isAnyLink()) { // print linked item on slip just after
                                       // requested item
                    itm = ref;
                    itm_print(4);
                    itm = pit; // reset temp item pointer
                }
                station = 4;
                itm_print(station);

                GdRegis.set_trailer();
                prtLine.type(station);
                DevIo.slpRemove();
            }
        return GdTrans.itm_clear();

    } /* itm_register() */

    /**
     * Prints the current item on the slip printer if one is available.
     */
    static void val_print() {
        // Prints only with a slip station, in modes 0 and 1 and without tra.res.
        if (!DevIo.station(4))
            return;
        if ((tra.mode > 1) || (tra.res > 0))
            return;
        DevIo.slpInsert(0, true);
        itm_print(4);
        GdRegis.set_trailer();
        prtLine.type(4);
        DevIo.slpRemove();
    } /* val_print() */

    /**
     * Gets cleanticket param value
     * 
     * @return cleanticket Status
     */
    static boolean isCleanTicket() {
        // Transaction code 45 always prints the normal way even when clean tickets are configured.
        if (Terminal.cleanTicket && (tra.code != 45)) {
            return true;
        } else {
            return false;
        }
    }

    /** Accumlates miscellaneous points data for an itemData Actions: set up accumulators by itemData */
    static void pnt_line(int sc) {
        // Points are first adjusted by pts_valid; zero points record nothing.
        itm.pnt = pts_valid(itm.pnt);

        if (itm.pnt == 0)
            return;
        tra.vItems.addElement('G', itm);
        accumPts(sc, itm.pnt, itm.amt);

        Itmdc.IDC_write(IdcType.POINTS, sc, 0, itm.number, itm.pnt, itm.amt);

        // The running transaction points are updated and shown, then the line prints on station 3.
        showPoints(tra.pnt += itm.pnt);
        prtLine.init(itm.text).onto(20, editPoints(itm.pnt, false)).book(3);
    } /* pnt_line() */

    /**
     * Clears the pending item entry, or the transaction if none is active.
     */
    @Override
    ErrorCode action0(int spec) {

        // Without an active transaction and with spec 0 or below, the state moves to event.alt and
        // the whole transaction is cleared.
        if (!tra.isActive() && (spec <= 0)) /* true if the transaction is not in progress */
        {
            event.nxt = event.alt; /* no transaction, change state without preclear */
            return GdTrans.tra_clear();
        }
        // Otherwise only the pending entry and its display are cleared.
        dspLine.init(' ');
        dspBmap = "DPT_0000";
        return GdTrans.itm_clear();

    } /* action0s() */

    /**
     * Sets item entry conditions: slip, void, price override, price reduction or commission.
     */
    @Override
    ErrorCode action1(int spec) {

        ErrorCode sts;
        // Spec 6 skips the pre_valid(17) check; the other specs need it.
        if ((spec != 6) && (sts = pre_valid(17)).isFailed()) {
            return sts;
        }
        if (spec == 1) {
            // Slip (spec 1) may be set once, checks special code 7 and asks for reason 7 only when
            // neither item nor transaction has conditions; it also blocks later error correct.
            if ((itm.spf1 & 2) > 0) {
                return ErrorCode.inputError();
            }
            if ((sts = GdSigns.sc_checks(2, 7)).isFailed()) {
                return sts;
            }
            if (((itm.spf1 | tra.spf1) == 0) && (sts = Match.chk_reason(7)).isFailed()) {
                return sts;
            }
            itm.spf1 |= 2; /* set slip condition */
            itm.disableErrorCorrect = true;
            return itm_displ();
        } else if (spec == 2) {
            // Void (spec 2) is refused when the item already has void or slip, or the transaction
            // has bit 8, and asks for reason 4 only on an item without conditions.
            if ((itm.spf1 & (16 + 2)) > 0) {
                return ErrorCode.inputError();
            }
            if ((tra.spf1 & 8) > 0) {
                return ErrorCode.inputError();
            }
            if ((sts = GdSigns.sc_checks(2, 4)).isFailed()) {
                return sts;
            }
            if ((itm.spf1 == 0) && (sts = Match.chk_reason(4)).isFailed()) {
                return sts;
            }
            itm.spf1 |= 16; /* set void condition */
            return itm_displ();
        } else if (spec == 3) {
            // Override (spec 3) needs no price entered yet; price reduction (spec 4) sets spf2 128
            // so action2 stores the new selling price; commission (spec 5) needs none yet.
            if ((itm.prpov > 0) || (itm.prpos > 0)) {
                return ErrorCode.inputError();
            }
            if ((sts = GdSigns.sc_checks(8, 21)).isFailed()) {
                return sts;
            }
        }
        if (spec == 4) {
            if (itm.prpos > 0) {
                return ErrorCode.inputError();
            }
            if ((sts = GdSigns.sc_checks(3, 1)).isFailed()) {
                return sts;
            }
            if ((sts = Match.chk_reason(1)).isFailed()) {
                return sts;
            }
            itm.setSpf2(128);

        }
        if (spec == 5) {
            if (itm.prcom > 0) {
                return ErrorCode.inputError();
            }
            if ((sts = GdSigns.sc_checks(8, 24)).isFailed()) {
                return sts;
            }
        }

        // Specs above 5 are refused once any condition, price or commission is set.
        if ((spec > 5) && ((itm.spf1 | itm.prpov | itm.prpos | itm.prcom) > 0)) {
            return ErrorCode.inputError();
        }
        dspLine.init(Mnemo.getMenu(event.getDec()));
        dspBmap = "DPT_" + editKey(itm.dpt_nbr, 4);

        return ErrorCode.ok();
    } /* action1s() */

    /**
     * Sets the entered new price of the pending item.
     */
    @Override
    ErrorCode action2(int spec) {

        Log.group(getClass()).info("New Price");
        // A zero price is rejected; with spf2 set, as after action1 spec 4, the price becomes the
        // selling price, otherwise the override price.
        int price = input.scanNum(input.getNum());
        if (price == 0)
            return ErrorCode.invalidData();
        if (itm.getSpf2() > 0)
            itm.prpos = price;
        else
            itm.prpov = price;
        return itm_displ();

    } /* action2() */

    /**
     * Sets the entered commission of the pending item.
     */
    @Override
    ErrorCode action3(int spec) {

        Log.group(getClass()).info("Commission");
        // A zero commission is rejected.
        int value = input.scanNum(input.getNum());
        if (value == 0)
            return ErrorCode.invalidData();
        itm.prcom = value;
        return itm_displ();

    } /* action3() */

    /**
     * Registers a credit by rate on the previous item.
     */
    @Override
    ErrorCode action4(int spec) {

        Log.group(getClass()).info("Credit Rate");
        ErrorCode sts;
        int sc = sc_value(32);
        // The credit applies to the previous item pit; the limit comes from its rebate slot and 0
        // disables credits.
        int limit = Engine.isVersionCompatibility2() ? rbt[pit.sit].rate : rbt[pit.sit].rate_item;
        long amt, credit;
        int rate = 0;

        // Items already credited, with spf2 set, or with points prices cannot take a rate credit.
        if ((limit == 0) || (pit.getSpf2()) > 0 || (pit.prpnt) != 0) {
            return ErrorCode.unavailable();
        }
        // With a rate keyed, one more decimal place is applied before scanning; the rate must be
        // non-zero and within the limit.
        if (input.getNum() > 0) {
            input.setDec(input.getDec() + 1);
            sts = input.adjust(1);
            if (sts.isFailed())
                return sts;
            rate = input.scanNum(input.getNum());
            if (rate == 0)
                return ErrorCode.invalidData();
            if (rate > limit)
                return ErrorCode.invalidData();
        }
        if ((sts = GdSigns.sc_checks(3, sc)).isFailed()) {
            return sts;
        }
        // Without a keyed rate the register record rate is used; a keyed rate above it needs tflg
        // bit 64, and any rate is capped at the limit.
        rate = (rate == 0) ? lREG.rate : rate; /* set rate from entry or itm */
        if ((rate > lREG.rate) && ((lREG.tflg & 64) == 0)) {
            return ErrorCode.outOfRange();
        }
        if (rate > limit) {
            rate = limit;
        }
        amt = Math.abs(pit.amt + pit.crd);
        credit = roundBy(amt * rate, 1000);

        // The credit must be non-zero and below the item amount including earlier credits.
        if ((credit == 0) || (credit >= amt)) {
            return ErrorCode.invalidData();
        }
        if ((sts = Match.chk_reason(sc)).isFailed()) {
            return sts;
        }
        // spf2 32 marks pit as rate-credited, blocking a second credit and repetition; the credit
        // is registered on a copy.
        pit.setSpf2(32);
        itm = pit.copy();

        itm.rate = rate; /* set credit rate discount value */
        return crd_register(credit);

    } /* action4() */

    /** Registers a credit by amount on the previous item. */
    @Override
    ErrorCode action5(int spec) {

        Log.group(getClass()).info("Creadit Amount: " + spec);

        int sc = sc_value(64);
        // An amount credit must be non-zero, below the item amount and within the limit applied to
        // that amount through roundBy.
        int limit = Engine.isVersionCompatibility2() ? rbt[pit.sit].rate : rbt[pit.sit].rate_ival;
        long amt = Math.abs(pit.amt + pit.crd);
        long credit = input.scanNum(input.getNum());
        ErrorCode sts;

        if ((limit == 0) || (pit.getSpf2() > 0) || (pit.prpnt != 0)) {
            return ErrorCode.unavailable();
        }
        if ((credit == 0) || (credit >= amt)) {
            return ErrorCode.invalidData();
        }
        if (credit > roundBy(amt * limit, 1000)) {
            return ErrorCode.outOfRange();
        }
        if ((sts = GdSigns.sc_checks(3, sc)).isFailed()) {
            return sts;
        }
        if ((sts = Match.chk_reason(sc)).isFailed()) {
            return sts;
        }
        // spf2 64 marks pit as amount-credited; the rate is cleared so the credit line prints no
        // rate.
        pit.setSpf2(64);
        itm = pit.copy();

        itm.rate = 0; /* clear credit rate discount value */
        return crd_register(credit);

    } /* action5 */

    /**
     * Repeats the previous item with quantity one.
     */
    @Override
    ErrorCode action6(int spec) {

        Log.group(getClass()).info("Repetition");

        // Repetition is refused for items that block it, items not at the current view index,
        // slip, error correct or credited items, serials, weighed items, decimal items when
        // configured, specs 'P' and 'X', qualifiers, forbidden quantities, items already in
        // repetition, and items with a maximum restriction.
        if (pit.disableRepetition)
            return ErrorCode.unavailable();

        if (Struc.isTransViewAvailable() && (TView.syncIndex(pit.index) != pit.index))
            return ErrorCode.unavailable();
        if ((pit.spf1 & 2) > 0)
            return ErrorCode.unavailable();
        if ((pit.spf1 & 1) > 0)
            return ErrorCode.unavailable();
        if ((pit.getSpf2() & 0x60) > 0)
            return ErrorCode.unavailable();
        // no serial number allowed on repetition
        if ((pit.serial != null) && (pit.serial.length() > 0))
            return ErrorCode.inputError();
        if ((pit.flag & 0x20) > 0) /* no repetition for weighed items */
            return ErrorCode.inputError();
        if ((GdTrans.disableMultiplicationInDecimalItems) && ((pit.flag & 1) > 0)) {
            return ErrorCode.inputError();
        }

        if ((pit.spec == 'P') || (pit.spec == 'X'))
            return ErrorCode.unavailable();
        if (pit.qual.length() > 0)
            return ErrorCode.unavailable();

        if (pit.quantityForbidden())
            return ErrorCode.unavailable();
        if (RunTime.get().itemMgr.isItemInRepetition(pit)) {
            return ErrorCode.unavailable();
        }
        if (ItemMgr.getInstance().isItemMaximumRestrictionByAC(pit))
        {
            return ErrorCode.unavailable();
        }

        // The repeated amount must keep the transaction within its limit.
        if (tra.amt + pit.amt > Terminal.getTransactionLimitAmount())
            return ErrorCode.storageOverflow();

        // The repeat is one unit with stat 4 and repetition mark 7; a linked reference is copied
        // too so its own registration gets a separate object.
        itm = pit.copy();
        itm.qty = 1;
        itm.stat = 4;
        if (itm.isAnyLink()) {
            ref = ref.copy();

        }
        itm.mark = Mnemo.getText(60).charAt(7);

        // A repeat refused by credit note validation clears the entry.
        if (!ItemMgr.getInstance().validateItemCreditNote(itm)) {
            GdTrans.itm_clear();
            return ErrorCode.unavailable();
        }

        return itm_register();

    } /* action6() */

    /** Error correct void key pending: error correct request */
    @Override
    ErrorCode action7(int spec) {

        ErrorCode sts;
        // Slip items set disableErrorCorrect in action1 and cannot be corrected.
        if (pit.disableErrorCorrect) {
            return ErrorCode.unavailable();
        }

        // Copies of itm, pit and ref are taken so that any error restores the state the operator
        // had before the attempt.
        Itemdata itemOriginal = Struc.itm.copy();
        Itemdata pitOriginal = Struc.pit.copy();
        Itemdata refOriginal = null;

        if (pit.isAnyLink() && (Struc.ref != null)) {
            refOriginal = Struc.ref.copy();
        }

        sts = null;

        Log.group(getClass()).info("Error Correct");

        // With a transaction view the selected line is corrected; otherwise the previous item.
        if (Struc.isTransViewAvailable()) {
            sts = action_trans_view(spec);
        } else {
            sts = action_normal(spec);
        }

        if (sts.isAnyError()) { // restore itemdat
            Struc.itm = itemOriginal;
            Struc.pit = pitOriginal;
            if (refOriginal != null)
                Struc.ref = refOriginal;
        }
        return sts;
    }

    /**
     * Error correct of an item selected in the transaction view.
     */
    ErrorCode action_trans_view(int spec) {
        ErrorCode sts = ErrorCode.ok();
        // Spec above 0 passes -1 to syncIndex instead of pit's index; a negative result means no
        // line to correct.
        int ind = spec > 0 ? -1 : pit.index;
        if ((ind = TView.syncIndex(ind)) < 0)
            return ErrorCode.unavailable();

        Itemdata ptr = tra.vItems.getElement(ind);

        // For a linked item a listener may report the first linked item index, and the item and
        // its reference are then taken from items at that index and the next.
        if (ptr.isAnyLink()) {
            ItemMgr.instance.initFirstLinkedItemIndex();
            publishEvent(null, ActionEvent.ERROR_CORRECT_LINKED_ITEM, ptr);
            if (ItemMgr.instance.getfirstLinkedItemIndex() >= 0) {
                ptr = items.get(ItemMgr.instance.getfirstLinkedItemIndex());
                ref = items.get(ItemMgr.instance.getfirstLinkedItemIndex() + 1);
            }
        }

        if ((sts = GdSigns.sc_checks(2, sc_value(1))).isFailed()) {
            return sts;
        }
        // With options[6] bit 1, correcting a line whose count equals the transaction count needs
        // remote authorization.
        if (((options[6] & 1) > 0) && (ptr.cnt == tra.cnt)) {
            stsLine.init(lREG.text).show(IGdPos.DSP_DISPLAY_2);
            if ((sts = GdSigns.chk_autho_remote("---- unknown ----", Mnemo.getInfo(38))).isFailed()) {
                return sts;
            }
        }
        if ((ptr.spf1 == 0) && (sts = Match.chk_reason(8)).isFailed()) {
            return sts;
        }
        // A copy is corrected so the stored line keeps its data; it gets the error correct bit, no
        // qualifier, no repetition count and mark 6.
        itm = ptr.copy();
        itm.qual = "";
        itm.rpt = 0;
        itm.spf1 |= 1; /* set error correct condition */

        if ((itm.link > 0) || (ptr.isAnyLink() && (ItemMgr.instance.getfirstLinkedItemIndex() < 0))) {
            // Otherwise the reference is the next 'S' line with the linked-after setting, or the
            // previous one without it.
            ref = tra.vItems.getElement('S', ind, GdTrans.isConfigLinkedItemAfter() ? 1 : -1);
            ref = ref.copy();
            ref.rpt = 0;
        }

        itm.mark = Mnemo.getText(60).charAt(6);
        sts = itm_register();

        // correct the credit registered on the item too
        if ((ptr.getSpf2() & 0x60) > 0) {
            // Starting at index ind, following 'C' lines are taken until the current item has a
            // rate or amount credit bit; that credit is marked error correct and registered again
            // for its absolute amount.
            for (itm.index = ind; (itm.getSpf2() & 0x60) == 0;) {
                itm = tra.vItems.getElement('C', itm.index, 1).copy();
            }
            itm.spf1 |= 1;
            crd_register(Math.abs(itm.amt));
        }
        return sts;
    }

    /**
     * Error correct of the previous item. A spec of 100 or more marks an internal error correct without checks.
     */
    ErrorCode action_normal(int spec) {

        boolean internalErrorCorrect = false;
        // Spec 100 or more is the internal call from itm_line; it skips the special code and
        // reason checks and continues as spec minus 100.
        if (spec >= 100) {
            internalErrorCorrect = true;
            spec -= 100;
        }

        if (pit.isAnyLink()) {
            ItemMgr.instance.initFirstLinkedItemIndex();
            publishEvent(null, ActionEvent.ERROR_CORRECT_LINKED_ITEM, pit);
            if (ItemMgr.instance.getfirstLinkedItemIndex() >= 0) {
                pit = items.get(ItemMgr.instance.getfirstLinkedItemIndex());
                ref = items.get(ItemMgr.instance.getfirstLinkedItemIndex() + 1);
            }
        }
        if (spec > 0)
            return ErrorCode.unavailable();
        if ((pit.spf1 & 1) > 0)
            return ErrorCode.unavailable();

        ErrorCode rta;
        if (!internalErrorCorrect) {
            if ((rta = GdSigns.sc_checks(2, sc_value(1))).isFailed()) {
                return rta;
            }
        }

        // With options[6] bit 1 the count is negated once per set spf1 bit: spf1 16 negates it,
        // spf1 18 leaves it; a result equal to the transaction count needs remote authorization.
        int cnt = pit.cnt;
        if ((options[6] & 1) > 0) {
            int sts;
            for (sts = pit.spf1; sts > 0; sts >>= 1)
                if ((sts & 1) > 0)
                    cnt = -cnt; /* negation for each 1 */
            if (cnt == tra.cnt) {
                stsLine.init(lREG.text).show(IGdPos.DSP_DISPLAY_2);
                if ((sts = GdSigns.chk_autho_remote("---- unknown ----", Mnemo.getInfo(38)).getCode()) > 0) {
                    return ErrorCode.create(sts);
                }
            }
        }
        if (pit.spf1 == 0 && !internalErrorCorrect) {
            if ((rta = Match.chk_reason(8)).isFailed()) {
                return rta;
            }
        }
        // Unlike the view path, pit itself is changed, not a copy.
        itm = pit;
        itm.rpt = 0;
        itm.qual = "";
        itm.spf1 |= 1;

        if (itm.isAnyLink()) {
            ref = ref.copy();
        }
        itm.mark = Mnemo.getText(60).charAt(6);

        gui.panel.dataViewErrorCorrectItem();

        // A void with a pending ESS message has that authorization cancelled before
        // re-registration.
        if ((itm.isVoid()) && (itm.essPendingIdMessage > 0) && GdSigns.remoteEssAuthorization
                && getEssService() != null) {
            getEssService().cancelAuthorization(itm.essPendingIdMessage);
        }
        return itm_register();

    }

    /**
     * Prints a copy of the previous item on the slip printer.
     */
    @Override
    ErrorCode action8(int spec) {

        if (!DevIo.station(4))
            return ErrorCode.unavailable();

        /**
         * Copy slip
         */
        DevIo.slpInsert(0, true);

        // The reference prints first when the current itm is linked, then pit, then its credit
        // line when pit has spf2 bits 0x70.
        if (itm.isAnyLink()) { // print linked item on slip just after requested
                               // item
            itm = ref;
            itm_print(4);
        }
        itm = pit;
        itm_print(4);
        if ((itm.getSpf2() & 0x70) > 0) {
            itm = tra.vItems.getElement('C', itm.index, 1);
            crd_print(4);
        }

        GdRegis.set_trailer();
        prtLine.type(4);
        DevIo.slpRemove();
        return GdTrans.itm_clear();
    }

    /**
     * Sets the entered quantity, or the decimal quantity if a decimal point was entered, of the pending item.
     */
    @Override
    ErrorCode action9(int spec) {

        // Quantity defaults to one for the digit check of decimal entries.
        int qty = (itm.qty > 0) ? itm.qty : 1;
        long dec = input.scanNum(input.getNum());
        ErrorCode sts;
        if ((sts = pre_valid(17)).isFailed()) {
            return sts;
        }
        if (input.getDec() > 0) /* decimal quantity */
        {
            // Each decimal entry raises prm and is refused once prm reaches the event's decimal
            // count.
            if (itm.prm >= event.getDec())
                return ErrorCode.inputError();
            // i grows by a factor of 10 per step as the input's decimal count is counted down, and
            // the entered digits times the current dec are brought back through roundBy with it;
            // results below 1 or above 9999999 with the quantity are rejected.
            int i = 10;
            while (input.setDec(input.getDec() - 1) > 0)
                i *= 10;
            if ((dec = roundBy(dec * itm.dec, i)) < 1)
                return ErrorCode.invalidData();
            if ((dec * qty) > 9999999)
                return ErrorCode.tooManyDigits();
            itm.dec = (int) dec;
            ++itm.prm;
        } else {

            // apply the min and max quantity configuration if configured
            if ((configMinimumQuantityAllowed > 0) && (dec < configMinimumQuantityAllowed)) {
                return ErrorCode.outOfRange();
            }
            if ((configMaximumQuantityAllowed > 0) && (dec > configMaximumQuantityAllowed)) {
                return ErrorCode.outOfRange();
            }

            if (itm.qty > 0)
                return ErrorCode.inputError();
            if (input.getNum() > (event.getMax() - event.getDec()))
                return ErrorCode.tooManyDigits();
            if (dec < 1)
                return ErrorCode.invalidData();
            if ((dec * itm.dec) > 9999999)
                return ErrorCode.tooManyDigits();
            itm.qty = (int) dec;
        }
        // Marks that the operator keyed a quantity for this entry.
        itm.quantityEntered = true;
        return itm_displ();

    } /* action9() */

} /* GdSales */
