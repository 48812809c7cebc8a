/*
 * Runs the layaway sale operation: action0 looks up a layaway in PAID status, shows its items and,
 * in the normal flow, adds them to the current transaction, keeping the layaway in a field that
 * later calls read. action1 then tenders the layaway's total amount. onEvent follows the
 * transaction phases: it presses a tender key when tenders begin, rejects excluded tenders,
 * attaches data entry before authorization, and on a non-cancelled commit records the operation
 * and sends a confirmation with the tenders used. action0 must run before action1 and the commit
 * events for them to have a layaway to act on, and clear drops it.
 */
package com.norsarel.asr.layaway.core;

import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ClaConfiguration;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.Event;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.Transaction;
import com.norsarel.asr.layaway.json.Item;
import com.norsarel.asr.layaway.json.Layaway;
import com.norsarel.asr.layaway.json.StatusEnum;
import com.norsarel.jutils.Log;

import java.util.List;

public class OperationSale implements IOperation {

    private final Config config = new Config();
    private final OperationType operation = OperationType.SALE;
    private final SafConnection connection = new SafConnection();
    /**
     * Layaway chosen by the last action0; null before that, after clear, or when no layaway was
     * selected, in which case action1 returns unavailable.
     */
    private Layaway layaway;

    @Override
    public ErrorCode action0(Event event, RunTime runtime, int spec) {
        //retrieve the layaway
        layaway = DataEntry.doQueryAndSelectLayaway(connection, OperationType.SALE, spec, new StatusEnum[]{StatusEnum.PAID});
        // A null result means no PAID layaway was selected; the method then returns invalidData
        // and the field stays null.
        if (layaway != null) {
            DataEntry.showItems(layaway);
            
            // The loyalty action can be absent, hence the null check before turning off its
            // customer prompt.
            if (DataEntry.getActionLoyalty() != null) {
                DataEntry.getActionLoyalty().setAskCustomer(false);
            }
            
            if (!Config.UseManualRewards) {
                runtime.dp.disableThisTransaction();
            }
            
            // Only spec 0 adds the items; any other spec leaves the transaction unchanged and
            // still returns ok. The event moves to its alternate step only when at least one item
            // was added, and a null event is accepted.
            if (spec == 0) {//normal flow
                boolean added = processDefault();
                if (added && event != null) {
                    event.setGotoAlter();
                }
            }

            return ErrorCode.ok();
        }
        return ErrorCode.invalidData();
    }

    public ErrorCode action1(Event event, RunTime runtime, int spec) {
        if (layaway != null) {
            // Tenders the full layaway total under the configured layaway tender code, so it
            // relies on action0 having stored a layaway.
            runtime.transaction.addTender(Config.LayawayTenderCode, layaway.getTotalAmount(), true, true);
            return ErrorCode.ok();
        }
        return ErrorCode.unavailable();
    }

    /**
     * Adds each layaway item that has an item code and reports whether at least one was added;
     * items without a code are skipped, and a failed add shows an error with the item code but
     * does not stop the loop.
     */
    private boolean processDefault() {
        boolean added = false;
        for (Item itm : layaway.getItems()) {
            if (itm.getItemCode() != null) {
                long price = itm.getTotalNetPrice();
                // A non-zero override replaces the net price, e.g. net 5000 with override 4500
                // adds 4500, while override 0 keeps 5000.
                if (itm.getTotalNetPriceOverride() != 0) {
                    price = itm.getTotalNetPriceOverride();
                }
                Log.group(getClass()).info("Adding Layaway Item: " + itm.getItemCode() + ", qty=" + itm.getQuantity() + " price=" + price);

                boolean rta = LayawayHelper.addItem(itm.getItemCode(), itm.getQuantity(), (int) price, com.norsarel.asr.Item.create(), 0, true);
                if (!rta) {
                    RunTime.get().panel.clearLink(Config.ErrorAddingItem + ":" + itm.getItemCode(), 1);
                }
                else {
                    added = true;
                }
            }
        }
        return added;
    }

    @Override
    public void clear() {
        layaway = null;
    }

    @Override
    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
        //Allow Layaway tender at the beginning of the tender phase
        if (event == ActionEvent.BEGIN_TENDERS) {
            // A key code of 0 or less turns off the automatic key press.
            if (Config.TenderLayawayKey > 0) {
                runtime.sendKey(Config.TenderLayawayKey);
            }
        }
        
        // This and the later commit block run for the same event in order, so the operation is
        // recorded before the confirmation is sent; value is the cancel flag and must be a
        // non-null Boolean.
        if (event == ActionEvent.ALMOST_COMMITED_TRANSACTION) {
            boolean cancel = (Boolean) value;
            if (!cancel) {
                config.addSreg(operation);
            }
        }
        
        if (event == ActionEvent.VALIDATE_TENDER) {
            com.norsarel.asr.Item itm = (com.norsarel.asr.Item) value;
            // Rejects a tender the configuration excludes for a sale, matching on both tender and
            // sub-tender code.
            if (config.tenderExcluded(operation, itm.getTnd(), itm.subTenderCode)) {
                return EventResponse.failed(ErrorCode.authorizationFailed(), Config.TenderNotAllowed);
            }
        }
        
        if (event == ActionEvent.AUTHORIZE_TRANSACTION_AFTER_TENDERS) {
            LayawayHelper.addDataEntry(layaway);
        }
        
        if (event == ActionEvent.ALMOST_COMMITED_TRANSACTION) {
            boolean cancel = (Boolean) value;
            if (!cancel) {
                List<com.norsarel.asr.Tender> ts = runtime.transaction.getTenders();
                // Confirms the layaway with the tenders the transaction actually used.
                connection.safConfirm(layaway, LayawayHelper.toTenderList(ts));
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
        // With no misc sub-code configured for the sale, the transaction never counts as misc.
        if (Config.getConfig(operation).miscSubCode != null) {
            Transaction transaction = RunTime.get().transaction;
            return transaction.isMiscTransactionType(Config.getConfig(operation).miscSubCode);            
        }
        return false;
    }
    
    @Override
    public boolean isMiscVoidTransaction() {
        return isMiscTransaction() && ClaConfiguration.isMiscVoidTransaction();
    }
    
}
