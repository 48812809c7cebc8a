/*
 * Shows the payments of a layaway. action0 loads the layaway, fetches its payments from the SAF
 * connection and shows them. It then records a misc transaction carrying print data, data entry
 * and voucher, and closes it at once. A RuntimeException in these steps is logged and reported as
 * the service being offline. onEvent only adds the sreg when the transaction commits without being
 * cancelled.
 */
package com.norsarel.asr.layaway.core;

import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ClaConfiguration;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.Event;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.layaway.json.Layaway;
import com.norsarel.asr.layaway.json.Transaction;
import com.norsarel.jutils.Log;

import java.util.List;

import org.apache.log4j.Level;

public class OperationConsultaPago implements IOperation
{
  private final Config config;
  private final IOperation.OperationType operation;
  private final SafConnection connection;
  private Layaway layaway;

  {
    config = new Config();
    operation = IOperation.OperationType.QUERY_PAYMENTS;
    connection = new SafConnection();
    layaway = null;
  }


  @Override
  public ErrorCode action0(Event event, RunTime runtime, int actno)
  {
    // No status array is passed, unlike the cancel operation.
    layaway = DataEntry.doLayaway(connection, operation, actno, null);
    if( layaway != null )
    {
      try
      {
        LayawayHelper.log(operation, layaway);
        List<Transaction> payments = connection.queryPayments(layaway.getLayawayId());
        DataEntry.showLayaway(layaway, payments);
        // The misc transaction must be started before print data, data entry and voucher are added
        // to it, and it is closed with amount 0.
        runtime.transaction.startMiscTransaction(config.getConfig(operation).menu, config.getConfig(operation).miscSubCode);
        LayawayHelper.addPrintData(layaway,payments);
        LayawayHelper.addDataEntry(layaway);
        LayawayHelper.addVoucher(operation);
        runtime.transaction.closeMiscTransaction(0);
        return LayawayHelper.end();
      }
      catch(RuntimeException e)
      {
        // A failure in the query or transaction steps is shown as the offline message, and the
        // method then returns invalidData.
        Log.stackTrace(Level.ERROR, getClass(), e);
        runtime.panel.clearLink(config.LayawayServiceOfflineMessage, 1);
      }
    }
    return ErrorCode.invalidData();
  }



  @Override
  public void clear()
  {
    // Drops the layaway so a later getLayaway returns null.
    layaway = null;
  }

  @Override
  public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value)
  {
    if(event == ActionEvent.ALMOST_COMMITED_TRANSACTION)
    {
      boolean cancel = (Boolean)value;
      if(cancel == false)
      {
        // value is the Boolean cancel flag; the sreg is added only when it is false.
        config.addSreg(operation);
      }
    }
    return EventResponse.ok();
  }

  @Override
  public Layaway getLayaway()
  {
    return layaway;
  }

  @Override
  public boolean isMiscTransaction()
  {
    // True when the current transaction's misc type matches the subcode configured for
    // QUERY_PAYMENTS.
    return RunTime.get().transaction.isMiscTransactionType(config.getConfig(operation).miscSubCode); 
  }

  @Override
  public boolean isMiscVoidTransaction()
  {
    return isMiscTransaction() && ClaConfiguration.isMiscVoidTransaction();
  }
}
