/*
 * Connects a bill dispenser device to the terminal's action and event handling. Numbered actions
 * show or manually set cassette counts, and action3 runs a full pickup and then a full loan by
 * typing each denomination's quantity into the checker cash-count flow. onEvent creates the
 * BillDispenser wrapper on INIT_POS_1 and tracks the empty and jam flags from device status
 * strings. At the end of loan, dispenser-pickup and end-of-day transactions it stores dispensed
 * totals, the last adjustment and the current counts as data-entry values, and loan and pickup
 * transactions also add or subtract their tender quantities. configure fills cassettesSize, which
 * the loan quantity calculation indexes, so it must be set before action3 runs.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.util.Arrays;
import java.util.List;

import org.xml.sax.Attributes;

public class ActionBillDispenser extends ActionStub implements IEventListener, IEventAction {
    /**
     * Created only on INIT_POS_1; every method here except getCashCountWithoutAdjustment
     * dereferences it without a null check, so that event must arrive first.
     */
    private BillDispenser billDispenser;
    /**
     * Set from isAllEmpty on an EMPTY status, so it stays false while at least one cassette still
     * has bills; EMPTYOK or NEAREMPTY clears it.
     */
    private boolean empty;
    private boolean jam;
    /**
     * Capacity of each cassette, indexed the same way as the array returned by getExactCashCount,
     * as fullLoan looks up the index there and reads this array with it.
     */
    private int[] cassettesSize;
    private boolean configSetFullOnLoan; 
    /**
     * True only while fullLoan runs, and the finally block resets it even on an error return;
     * END_TRANSACTION for a loan reads it together with configSetFullOnLoan.
     */
    private boolean isFullLoan = false;

    /**
     * showCashCount
     */
    public ErrorCode action1(Event event, RunTime runtime, int spec) {
        Log.group(getClass()).info("Show Cash Count");
        // Rows 0 to 9 of the shopper display hold the denomination and rows 10 to 19 the quantity;
        // the first loop blanks both columns before one row per cassette count is written.
        BillDispenserIo.CashCount[] cc = billDispenser.getCashCountWithoutAdjustment();
        for (int i = 0; i < 10; i++) {
            runtime.panel.panel.dspShopper(i, "");
            runtime.panel.panel.dspShopper(i + 10, "");
        }
        for (int i = 0; i < cc.length; i++) {
            runtime.panel.panel.dspShopper(i, "$ " + FmtIo.editDec(cc[i].bill, 2));
            runtime.panel.panel.dspShopper(i + 10, "" + cc[i].quantity);
        }
        return ErrorCode.ok();
    }

    /**
     * adjustCashCount
     */
    public ErrorCode action2(Event event, RunTime runtime, int spec) {
        Log.group(getClass()).info("Adjust Cash Count");
        BillDispenserIo.CashCount[] cc = billDispenser.getCashCountWithoutAdjustment();
        BillDispenserIo.CashCount[] newQuantity = new BillDispenserIo.CashCount[cc.length];
        // Sorting sets the order of the prompts, and newQuantity is filled in that same sorted
        // order.
        Arrays.sort(cc);
        for (int i = 0; i < cc.length; i++) {
            DataEntryKeyInput d = DataEntryUtils.createKeyInput("INGRESE LA CANTIAD DE BILLETES DE $ " + FmtIo.editDec(cc[i].bill, 2),
                "INGRESE CANTIDAD DE BILLETES", "BILLETES DE $ " + FmtIo.editDec(cc[i].bill, 2), 1, 5);
            // Cancelling a prompt stores zero bills for that denomination instead of keeping the
            // old count.
            if (d.execute()) {
                newQuantity[i] = new BillDispenserIo.CashCount(cc[i].bill, Integer.parseInt(d.getResult()));
            } else {
                newQuantity[i] = new BillDispenserIo.CashCount(cc[i].bill, 0);
            }
        }
        // The array passed here has one entry for every denomination, so each count is replaced by
        // the entered value or by zero.
        billDispenser.adjustCashCount(newQuantity);
        return ErrorCode.ok();
    }

    /**
     * Full pickup of the dispenser followed by a full loan
     */
    public ErrorCode action3(Event event, RunTime runtime, int spec) {
        // The loan runs only if the pickup finished without error, and the first error found is
        // returned unchanged.
        ErrorCode rta = fullPickup();
        if (rta.isAnyError()) {
            Log.group(getClass()).error("fullPickup returned " + rta);
            return rta;
        }

        return fullLoan();
    }

    private ErrorCode fullPickup() {
        Log.group(getClass()).info("FullPick");
        ActionBillAcceptor.fullLog();
        RunTime runtime = RunTime.getTenderRuntime();
        ErrorCode rta = Actions.startCheckerCashCount(5, 21103);
        if (rta.isAnyError()) {
            Log.group(getClass()).error("startCheckerCashCount returned " + rta);
            return rta;
        }

        // The counts are read once before the loop, so every denomination is declared against this
        // single snapshot.
        BillDispenserIo.CashCount[] exactCashCount = billDispenser.getExactCashCount();
        // Walks the checker's denominations while the tender code is 1. For each one the
        // dispenser's count is typed as keyboard data and confirmed with countEntry, then
        // nextDenom moves on. A denomination with zero bills gets no entry.
        while (runtime.tender.getTenderCode() == 1) {
            int quantity = BillDispenserIo.CashCount.getQuantity(exactCashCount, runtime.tender.getDenomination());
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

        // The result of closing the count is what the caller receives, and the bill acceptor log
        // is written before and after the whole pickup.
        rta = Actions.endCheckerCashCount();
        Log.group(getClass()).info("End FullPick");
        ActionBillAcceptor.fullLog();
        return rta;
    }

    private ErrorCode fullLoan() {
        Log.group(getClass()).info("FullLoan");

        // The try/finally makes sure isFullLoan is cleared on every return path, including each
        // early error return.
        try {
            isFullLoan = true;
            ActionBillAcceptor.fullLog();

            RunTime runtime = RunTime.getTenderRuntime();
            ErrorCode rta = Actions.startCheckerCashCount(4, 1002);

            if (rta.isAnyError()) {
                Log.group(getClass()).error("startCheckerCashCount returned " + rta);
                return rta;
            }

            BillDispenserIo.CashCount[] exactCashCount = billDispenser.getExactCashCount();
            if(configSetFullOnLoan){
            	Log.group(getClass()).info("SetFullOnLoan is On");
            }
            // Unlike the pickup loop, this one also stops at the first denomination the tender
            // reports as invalid.
            while (runtime.tender.getTenderCode() == 1 && runtime.tender.isValidDenomination()) {
                int quantity = BillDispenserIo.CashCount.getQuantity(exactCashCount, runtime.tender.getDenomination());
                int index = BillDispenserIo.CashCount.getIndex(exactCashCount, runtime.tender.getDenomination());
                // For a denomination found in the dispenser, the declared amount is either the
                // whole cassette capacity or only what is missing. Example: capacity 500 and 320
                // bills loaded gives 180 with setFullOnLoan off and 500 with it on. Other
                // denominations keep the quantity that getQuantity returned.
                if (BillDispenserIo.CashCount.exists(exactCashCount, runtime.tender.getDenomination())) {
                	if(configSetFullOnLoan){
                		quantity = cassettesSize[index];
                	} else {
                		quantity = cassettesSize[index] - quantity;
                	}
                }
                // A zero quantity, such as a full cassette with setFullOnLoan off, is skipped
                // without a countEntry.
                if (quantity != 0) {
                    Log.group(getClass()).info("Declared Quantity: " + quantity);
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
            rta = Actions.endCheckerCashCount();
            ActionBillAcceptor.fullLog();
            Log.group(getClass()).info("End FullLoan");
            return rta;
        } finally {
            isFullLoan = false;
        }
    }

    /**
     * onEvent
     * <p>When an empty or jam situation is restored and a modal is open, it sends a key to the runtime</p>
     */
    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
        if (event == ActionEvent.BILL_DISPENSER_STATUS_EVENT) {
            String status = (String) value;
            Log.group(getClass()).info("Event BillDispenser: " + status);
            // Status arrives as a plain string; any value not tested here is only logged.
            if (status.equals("EMPTY")) {
                empty = billDispenser.isAllEmpty();
                Log.group(getClass()).info("IsAllEmpty: " + empty);
            } else if (status.equals("JAM")) {
                jam = true;
            } else if (status.equals("EMPTYOK") || status.equals("NEAREMPTY")) {
                empty = false;
                // When a modal is waiting on the panel, key code 11 is sent to the runtime so that
                // it reacts to the recovered dispenser.
                if (runtime.panel.panel.getModal() != null)
                    runtime.sendKey(11);
            } else if (status.equals("JAMOK")) {
                jam = false;
                if (runtime.panel.panel.getModal() != null)
                    runtime.sendKey(11);
            } else if (status.equals("BILLSTAKEN")) {
                // Called when the device reports that the customer took the bills.
                billDispenser.setRetirarBillete();
            }

            return null;

        } else if (event == ActionEvent.INIT_POS_1) {
            // The wrapper is built and this listener registered on the device here, so status
            // events can arrive only after this branch has run.
            billDispenser = new BillDispenser(DevIo.billDispenser);
            DevIo.billDispenser.addEventListener(this);
            return null;
        } else if (event == ActionEvent.END_TRANSACTION) {
            // Order matters in each branch: TOTDIS and LSTADJ are recorded before the counts are
            // adjusted, and BDCSCT after, so BDCSCT holds the counts left after this transaction.
            Transaction tran = runtime.transaction;
            if (tran.isTransactionLoan()) {
                billDispenser.resetLowIndicatorList(tran.getTenders());
                addCashCountsToDataEntry(tran, billDispenser.getTotalDispensed(), "TOTDIS");
                addCashCountsToDataEntry(tran, billDispenser.getLastAdjust(), "LSTADJ");
                // A loan adds its tender quantities; dontAddSet is true only for a loan made by
                // fullLoan while setFullOnLoan is configured.
                addAndAdjustCashCountFromTenders(tran.getTenders(), 1, isFullLoan && configSetFullOnLoan);
                addCashCountsToDataEntry(tran, billDispenser.getCashCountWithoutAdjustment(), "BDCSCT");
            } else if (tran.isTransactionPickupDispenser()) {
                addCashCountsToDataEntry(tran, billDispenser.getTotalDispensed(), "TOTDIS");
                addCashCountsToDataEntry(tran, billDispenser.getLastAdjust(), "LSTADJ");
                // A dispenser pickup subtracts its tender quantities.
                addAndAdjustCashCountFromTenders(tran.getTenders(), -1, false);
                addCashCountsToDataEntry(tran, billDispenser.getCashCountWithoutAdjustment(), "BDCSCT");
            } else if (tran.isTransactionEoD()) {
                // End of day resets the low indicators with null and records the counts without
                // changing them.
                billDispenser.resetLowIndicatorList(null);
                addCashCountsToDataEntry(tran, billDispenser.getTotalDispensed(), "TOTDIS");
                addCashCountsToDataEntry(tran, billDispenser.getLastAdjust(), "LSTADJ");
                addCashCountsToDataEntry(tran, billDispenser.getCashCountWithoutAdjustment(), "BDCSCT");
            }

            return null;
        } else { return null; }
    }

    /**
     * Null counts are skipped, which leaves any earlier entries under that ID in place. Otherwise
     * the old entries are removed first so repeated calls do not pile up, then one "bill,quantity"
     * value is added per count, for example "1000,25". Sorting reorders the array the caller
     * passed in.
     */
    private void addCashCountsToDataEntry(Transaction tran, BillDispenserIo.CashCount[] cashCounts, String ID) {
        if (cashCounts != null) {
            Log.group(getClass()).info("addCashCountsToDataEntry");
            Arrays.sort(cashCounts);
            tran.removeDataEntryValue(ID);
            for (int i = 0; i < cashCounts.length; i++) {
                BillDispenserIo.CashCount cc = cashCounts[i];
                tran.addDataEntryValue(new InputResult(ID, cc.bill + "," + cc.quantity));
            }
        }
    }

    /**
     * @param tenders Lista de tenders
     * @param sign Numeros positivos se suman, negativos se restan
     * @param dontAddSet Se pasa al billDispenser al ajustar
     */
    private void addAndAdjustCashCountFromTenders(List<Tender> tenders, int sign, boolean dontAddSet) {
        // The bill value of each tender is its amount divided by its quantity, cut to an int, and
        // the quantity is multiplied by sign. Example: amount 50000 with quantity 25 gives bill
        // 2000 and quantity 25 for a loan, or -25 for a pickup. The array goes through
        // CashCount.consolidate before the adjustment.
        BillDispenserIo.CashCount[] cashCounts = new BillDispenserIo.CashCount[tenders.size()];
        for (int i = 0; i < tenders.size(); i++) {
            Tender tender = tenders.get(i);
            cashCounts[i] = new BillDispenserIo.CashCount((int) (tender.getAmt() / tender.getQuantity()), (sign  * tender.getQuantity()));
        }
        billDispenser.addAndAdjustCashCount(BillDispenserIo.CashCount.consolidate(cashCounts), dontAddSet);
    }

    /** 
     * dispenseCash
     * <p>Wrapper method that invokes the billDispenser's dispense</p>
     * 
     * @param amount 
     * @return Total dispensed
     */
    public int dispenseCash(int amount) {
        Log.group(getClass()).info("DispenseCash: " + amount);
        return billDispenser.dispenseCash(amount);
    }

    /** 
     * canGiveBills
     * @param amount
     * @return True if can dispense the amount
     */
    public boolean canGiveBills(int amount) {
        Log.group(getClass()).info("CanGiveBills: " + amount);
        return billDispenser.canGiveBills(amount);
    }

    /**
     * ceilClosestBill
     * <p>Wrapper method that invokes the billDispenser's ceilClosestBill</p>
     * @param amount 
     */
    public int ceilClosestBill(int amount) {
        Log.group(getClass()).info("CeilClosestBill: " + amount);
        return billDispenser.ceilClosestBill(amount);
    }

    /**
     * isJam
     * @return
     * True: if a jam was reported and not yet restored
     * False: Any other case
     */
    public boolean isJam() {
        return jam;
    }

    /**
     * isEmpty
     */
    public boolean isEmpty() {
        return empty;
    }

    /**
     * Returns null when INIT_POS_1 has not run yet instead of failing.
     */
    public BillDispenserIo.CashCount[] getCashCountWithoutAdjustment() {
        if (billDispenser != null) {
            return billDispenser.getCashCountWithoutAdjustment();
        } else {
            return null;
        }
    }

    /** 
     * toIntArray
     * @param elementValue comma separated integers
     */
    private int[] toIntArray(String elementValue) {
        // Splits on commas and trims each part, so "500, 500,1000" becomes {500, 500, 1000}. A
        // part that is not a number, including an empty string, makes parseInt throw
        // NumberFormatException.
        String[] tmp = elementValue.split("\\,");
        int[] is = new int[tmp.length];
        for (int i = 0; i < tmp.length; i++) {
            is[i] = Integer.parseInt(tmp[i].trim());
        }
        return is;
    }

    /**
     * configure
     */
    public void configure(String name, Attributes attrs, String elementValue) {
        // Element names not listed here are ignored.
        if (name.equals("cassettesSize")) {
            cassettesSize = toIntArray(elementValue);
        } else if(name.equals("setFullOnLoan")){
        	// new Boolean(String) yields true only for "true" in any letter case; any other text
        	// gives false.
        	configSetFullOnLoan = new Boolean(elementValue).booleanValue();
        } else if (name.equals("confirmTakenBills")) {
            BillDispenser.setConfigConfirmTakenBills(new Boolean(elementValue).booleanValue());
        } else if (name.equals("algoritm")) {
            // These values are static fields of BillDispenser, so they apply to every instance,
            // not only to this action's.
            BillDispenser.configAlgoritm = Integer.parseInt(elementValue);
        } else if (name.equals("maxNumberOfBills")) {
            BillDispenser.configMaxNumberOfBills = Integer.parseInt(elementValue);
        } else if (name.equals("minimumPriority")) {
            BillDispenser.configMinimumPriority = Integer.parseInt(elementValue);
        } else if (name.equals("manualLowIndicatorList")) {
            BillDispenser.configManualLowIndicatorListMin = toIntArray(elementValue);
        }
    }

    /**
     * Writes the same three records as the end-of-day branch of onEvent, without resetting the low
     * indicators.
     */
    public void addDataEntryAll(Transaction tran) {
        addCashCountsToDataEntry(tran, billDispenser.getTotalDispensed(), "TOTDIS");
        addCashCountsToDataEntry(tran, billDispenser.getLastAdjust(), "LSTADJ");
        addCashCountsToDataEntry(tran, billDispenser.getCashCountWithoutAdjustment(), "BDCSCT");
    }

    public BillDispenserIo.CashCount[] getTotalDispensed(){
        return billDispenser.getTotalDispensed();
    }
    
    public BillDispenserIo.CashCount[] getLastAdjust(){
        return billDispenser.getLastAdjust();
    }
}
