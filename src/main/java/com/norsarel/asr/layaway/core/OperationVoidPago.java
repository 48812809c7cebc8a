/*
 * Voids the most recent payment on a layaway: action0 selects an ACTIVE or PAID layaway, fetches
 * its last payment, applies the optional same-store and same-day rules, and starts a misc void
 * transaction whose total is the negative payment amount. The layaway and that payment stay in
 * fields until clear resets them. onEvent then filters tenders against configured exclusions and
 * the layaway's allowed tenders, adds data entry, print data and a voucher before authorization,
 * and on a non-cancelled commit records the operation and sends the void with the tenders used.
 */
package com.norsarel.asr.layaway.core;

import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ClaConfiguration;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.Event;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.Item;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.layaway.json.Layaway;
import com.norsarel.asr.layaway.json.StatusEnum;
import com.norsarel.asr.layaway.json.Transaction;
import com.norsarel.jutils.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

public class OperationVoidPago implements IOperation {

    private final Config config = new Config();
    private final SafConnection connection = new SafConnection();
    private final OperationType operation = OperationType.VOID_PAYMENT;
    private Layaway layaway;
    /**
     * Last payment found by action0; it is the payment that the commit step voids.
     */
    private com.norsarel.asr.layaway.json.Transaction queryLastPaymentTrx;
    private Map<String, String> additionalData = new HashMap<>();
    
    @Override
    public ErrorCode action0(Event event, RunTime runtime, int spec) {
        // Reset first so a failed lookup leaves no payment from an earlier run for the commit
        // step.
        queryLastPaymentTrx = null;
        //retrieve the layaway        
        layaway = DataEntry.doLayaway(connection, operation, spec, new StatusEnum[]{StatusEnum.ACTIVE, StatusEnum.PAID});
        if (layaway != null) {
            try {
                LayawayHelper.log(operation, layaway);
                //retrieve last transaction
                queryLastPaymentTrx = connection.queryLastPayment(layaway.getLayawayId());
                // Only a payment with a positive amount can be voided; a missing or zero-amount
                // payment shows the not-found message and ends in invalidData.
                if (queryLastPaymentTrx != null && queryLastPaymentTrx.getAmount() > 0) {
                    // Each control applies only when enabled in configuration, and failing one
                    // returns invalidData before any transaction is started.
                    if (Config.ControlVoidPaymentSameStore) {
                        if (!LayawayHelper.controlSameStore(queryLastPaymentTrx.getStore())) {
                            return ErrorCode.invalidData();
                        }
                    }
                    if (Config.ControlVoidPaymentSameDay) {
                        if (!LayawayHelper.controlSameDay(queryLastPaymentTrx)) {
                            return ErrorCode.invalidData();
                        }
                    }
                    runtime.transaction.startMiscVoidTransaction(Config.getConfig(operation).menu, Config.getConfig(operation).miscSubCode);
                    // The total is the negated payment, e.g. a last payment of 2500 gives a total
                    // of -2500.
                    runtime.transaction.total(-queryLastPaymentTrx.getAmount());
                    event.setGotoAlter();
                    return ErrorCode.ok();
                } else {
                    runtime.panel.clearLink(DataEntry.configLayawayNotFoundMessage, 1);
                }
            } catch (RuntimeException e) {
                Log.stackTrace(Level.ERROR, getClass(), e);
                runtime.panel.clearLink(Config.LayawayServiceOfflineMessage, 1);
            }
        }
        return ErrorCode.invalidData();
    }

    @Override
    public void clear() {
        layaway = null;
        queryLastPaymentTrx = null;
        additionalData.clear();
    }

    @Override
    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
        if (event == ActionEvent.ALMOST_COMMITED_TRANSACTION) {
            // value is the cancel flag and must be a non-null Boolean; recording runs before the
            // void is sent because both commit blocks are checked in order.
            boolean cancel = (Boolean) value;
            if (!cancel) {
                config.addSreg(operation);
            }
        }
        if (event == ActionEvent.VALIDATE_TENDER) {
            Item itm = (Item) value;
            if (config.tenderExcluded(operation, itm.getTnd(), itm.subTenderCode)) {
                return EventResponse.failed(ErrorCode.authorizationFailed(), Config.TenderNotAllowed);
            }
            // The allowed-tender check runs only when a layaway is held, after the configured
            // exclusion check.
            if (layaway != null) {
                if (!LayawayHelper.isAllowedTender(itm.getTnd(), layaway.getAllowedTenders())) {
                    return EventResponse.failed(ErrorCode.authorizationFailed(), Config.TenderNotAllowed);
                }
            }
        }
        
        if (event == ActionEvent.AUTHORIZE_TRANSACTION_AFTER_TENDERS) {
            LayawayHelper.addDataEntry(layaway);
            LayawayHelper.addPrintData(layaway, null);
            LayawayHelper.addVoucher(operation);
        }

        if (event == ActionEvent.ALMOST_COMMITED_TRANSACTION) {
            boolean cancel = (Boolean) value;
            if (!cancel) {
                List<com.norsarel.asr.Tender> ts = runtime.transaction.getTenders();
                // Sends the void with the voided payment and the tenders used, both fields coming
                // from action0.
                connection.safVoidPayment(layaway, queryLastPaymentTrx, LayawayHelper.toTenderList(ts));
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
        com.norsarel.asr.Transaction transaction = RunTime.get().transaction;
        // True when the current transaction has the misc type of this operation's configured
        // sub-code.
        return transaction.isMiscTransactionType(Config.getConfig(operation).miscSubCode);
    }
    
    @Override
    public boolean isMiscVoidTransaction() {
        return isMiscTransaction() && ClaConfiguration.isMiscVoidTransaction();
    }}
