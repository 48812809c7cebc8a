/*
 * Handles the commit side of voiding a layaway sale: action0 starts nothing and returns
 * unavailable, so the layaway must be supplied through setLayaway. On a non-cancelled commit,
 * onEvent records the operation and then sends the void sale with the transaction's tenders; clear
 * drops the layaway.
 */
package com.norsarel.asr.layaway.core;

import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ClaConfiguration;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.Event;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.Transaction;
import com.norsarel.asr.layaway.json.Layaway;

import java.util.List;

public class OperationVoidSale implements IOperation {

    private final Config config = new Config();
    private final OperationType operation = OperationType.VOID_SALE;
    private Layaway layaway;
    private final SafConnection connection = new SafConnection();

    @Override
    public ErrorCode action0(Event event, RunTime runtime, int spec) {
        return ErrorCode.unavailable();
    }

    @Override
    public void clear() {
        layaway = null;
    }

    @Override
    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
        // value is the cancel flag and must be a non-null Boolean; recording runs before the void
        // is sent because both commit blocks are checked in order.
        if (event == ActionEvent.ALMOST_COMMITED_TRANSACTION) {
            boolean cancel = (Boolean) value;
            if (!cancel) {
                config.addSreg(operation);
            }
        }        
        if (event == ActionEvent.ALMOST_COMMITED_TRANSACTION) {
            boolean cancel = (Boolean) value;
            if (!cancel) {
                List<com.norsarel.asr.Tender> ts = runtime.transaction.getTenders();
                // Sends whatever layaway is held, which is null unless setLayaway was called after
                // the last clear.
                connection.safVoidSale(layaway, LayawayHelper.toTenderList(ts));
            }
        }
        return EventResponse.ok();
    }

    @Override
    public Layaway getLayaway() {
        return layaway;
    }

    /**
     * The only place this operation gets its layaway.
     */
    public void setLayaway(Layaway layaway) {
        this.layaway = layaway;
    }

    @Override
    public boolean isMiscTransaction() {
        // No configured misc sub-code means the transaction is never treated as misc.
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
