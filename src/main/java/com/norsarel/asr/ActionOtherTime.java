/*
 * Measures the seconds between the end of the previous transaction and the start of the current
 * one. At transaction end it records that gap as a data entry value for each configured
 * transaction type that is active. Configuration maps transaction types to data entry ids.
 */
package com.norsarel.asr;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * This action adds a data entry with the time in seconds the cashier waits 
 * for the next transaction start
 */
public class ActionOtherTime extends ActionStub implements IEventListener
{

  private Map<TransactionType, String> dataEntryIdByActionCode = new HashMap<TransactionType, String>();
  private int beginTranTime;
  /**
   * Stays -1 until the first transaction ends, so the first transaction records nothing.
   */
  private int endTranTime = -1;
  
  public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object eventParam)
  {
    if (event == ActionEvent.BEGIN_TRANSACTION)
    {
      beginTranTime = Action.sec_time();
    }
    else if (event == ActionEvent.END_TRANSACTION)
    {
      // add the other time data entry for all transaction types supporting it
      for (TransactionType actionCode : dataEntryIdByActionCode.keySet())
      {
        if (actionCode.isActive() && endTranTime >= 0)
        {
          String dataEntryId = dataEntryIdByActionCode.get(actionCode);
          int otherTime = beginTranTime - endTranTime;
          if (otherTime < 0)
          {
            // A negative difference is wrapped by one day of seconds: previous end 86000 and begin
            // 100 give -85900, plus 86400 is 500.
            otherTime += 24 * 60 * 60; 
          }
          runtime.transaction.addDataEntryValue(new InputResult(dataEntryId, otherTime));
        }
      }
      
      endTranTime = Action.sec_time();
    }
    return EventResponse.ok();
  }

  public void configure(String name, Attributes attrs, String elementValue)
  {
    if (name.equals("DataEntryId"))
    {
      // ActionCode defaults to -1 and Mode to 1 when the attribute is absent.
      int actionMainCode = POSConfigurations.getIntegerAttribute(attrs, "ActionCode", -1);
      String subCode = attrs.getValue("SubCode");
      int mode = POSConfigurations.getIntegerAttribute(attrs, "Mode", 1);
      TransactionType actionCode = new TransactionType(actionMainCode, subCode, mode);
      dataEntryIdByActionCode.put(actionCode, elementValue);
    }
  }
}
