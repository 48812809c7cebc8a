/*
 * Cancels a layaway. action0 loads an active, paid or expired layaway and can add a configured
 * cancel-fee item. It checks the REASON data entry and asks the operator to confirm the penalty.
 * It then opens a misc or misc-void transaction, chosen by the reason and by the amount left to
 * return. The layaway and cancelReason fields are shared with onEvent, which later checks tenders,
 * adds print data and sends the void through the same SafConnection. clear resets both fields.
 */
package com.norsarel.asr.layaway.core;

import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ClaConfiguration;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.Event;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.Gui;
import com.norsarel.asr.IGdPos;
import com.norsarel.asr.Item;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.TransactionModifier;
import com.norsarel.asr.layaway.json.CancelReason;
import com.norsarel.asr.layaway.json.ItemType;
import com.norsarel.asr.layaway.json.Layaway;
import com.norsarel.asr.layaway.json.StatusEnum;
import com.norsarel.jutils.Log;

import java.util.List;

public class OperationCancelLayaway implements IOperation
{
  /**
   * Tags the transaction modifiers this operation adds, so they can be told apart as
   * LAYAWAY_CANCEL.
   */
  private enum Source implements TransactionModifier.Source
  {
    LAYAWAY_CANCEL
  };

  private final Config config;
  private final IOperation.OperationType operation;
  private final SafConnection connection;
  private Layaway layaway;
  private CancelReason cancelReason;

  {
    // Each instance builds its own Config and SafConnection and always works as the VOID
    // operation.
    config = new Config();
    operation = IOperation.OperationType.VOID;
    connection = new SafConnection();
  }


  @Override
  public ErrorCode action0(Event event, RunTime runtime, int actno)
  {
    // A null result means no layaway in one of these three statuses was obtained, and action0
    // falls through to invalidData.
    layaway = DataEntry.doLayaway(connection, operation, actno,
        new StatusEnum[] {StatusEnum.ACTIVE, StatusEnum.PAID, StatusEnum.EXPIRED});
    if( layaway != null )
    {
      // When set, every later step is skipped and action0 returns invalidData.
      boolean cancelFeeisGreaterThanItems = false;
      // Stays 0 when no cancel-fee item is configured, so the amounts below subtract or add
      // nothing for it.
      long cancelFeeItemAmount = 0;
      if(Config.CancelFeeItem != null) {
          Item cancelFeeItem = runtime.transaction.findItem(Config.CancelFeeItem);
          cancelFeeItemAmount = cancelFeeItem.getPrice();
          long amt = LayawayHelper.getTotalItemAmount(layaway);
          Log.group(LayawayHelper.class).info("Cancel Item Fee="+cancelFeeItem.getPrice());
          Log.group(LayawayHelper.class).info("Total Item Amount="+amt);
          // Example: items total 3000 and fee 5000 with ImportItemsOnVoid on sets the flag and
          // blocks the cancel. With ImportItemsOnVoid off it never blocks.
          if( config.ImportItemsOnVoid && 
              amt < cancelFeeItem.getPrice() )
          {
            cancelFeeisGreaterThanItems = true;
          }
          // Marks the transaction's fee item as CANCEL_FEE and adds an item built from it to the
          // layaway's item list.
          cancelFeeItem.addDataEntryValue("ITMTPE", ItemType.CANCEL_FEE.name());
          layaway.getItems().add(LayawayHelper.createCancelFeeItem(cancelFeeItem));
          
      }
      if( cancelFeeisGreaterThanItems == false )
      {
        String c = runtime.transaction.getDataEntry("REASON");
        cancelReason = null;
        // An empty REASON leaves cancelReason null, which isValidCancelReason accepts; a non-empty
        // value that matches no CancelReason constant returns invalidData.
        if( !c.isEmpty() )
        {
          try
          {
            cancelReason = CancelReason.valueOf(c);
          }
          catch( IllegalArgumentException e )
          {
            return ErrorCode.invalidData();
          }
        }
        if( isValidCancelReason(layaway, cancelReason) )
        {
          Gui panel = runtime.panel;
          // The prompt shows the layaway's own cancel fee plus the fee item amount. The cancel
          // goes ahead only when bit 2 of the result is set.
          int rta = panel.clearLink(
              config.PenalizationAmountMessage
              +DataEntry.configMoneySymbol+" "+DataEntry.toAmount(layaway.getCancelFeeAmount()
                  +cancelFeeItemAmount), 3);
          if( (rta & 2) != 0 )
          {
            LayawayHelper.log(operation, layaway);
            //restar los otros cargos
            long totalAmount = (layaway.getTotalAmount()-layaway.getAmountDue()-layaway.getCancelFeeAmount()-layaway.getOpenFeeAmount()-cancelFeeItemAmount);
            Log.group(LayawayHelper.class).info("TotalAmount a Devolver="+totalAmount);
            // RETAILER, accepted only for expired layaways, always takes a void transaction,
            // whatever totalAmount is.
            if(cancelReason == CancelReason.RETAILER) {
                //cancelar y marcar como cancelado y cobrar el fee
                runtime.transaction.startMiscVoidTransaction(config.getConfig(operation).menu, config.getConfig(operation).miscSubCode, false,
                          false, false, config.FiscalDocument);
                LayawayHelper.importItems(operation, layaway);
                if(layaway != null){
                  LayawayHelper.addDataEntry(layaway);
                  // Example: transaction total 8000 and fee 300 give discount 8300. The modifier
                  // brings the total to -300, which the 300 cash tender flagged NEGTND below
                  // matches.
                  int discount = (int) (ClaConfiguration.getTotalTransaction()+cancelFeeItemAmount);
                  Log.group(LayawayHelper.class).info("A Pagar="+cancelFeeItemAmount);
                  Log.group(LayawayHelper.class).info("Discount="+discount);
                  runtime.transaction.addTransactionModifier(-discount, "LAYAWAY", true, Source.LAYAWAY_CANCEL);
                  Item tnd = Item.create();
                  tnd.setTenderAmount(cancelFeeItemAmount);
                  tnd.addDataEntryValue("NEGTND", "true");
                  runtime.transaction.addTender(com.norsarel.asr.Tender.CASH, false, tnd);
                  runtime.panel.dspDisplay(IGdPos.DSP_DISPLAY_2, runtime.getErrorString(53));
                  runtime.panel.dspDisplay(IGdPos.DSP_DISPLAY_1, runtime.getTitleString(16));
                  totalizeTenders();
                }
                return LayawayHelper.end();
            } else if( totalAmount <= 0 )
            {
              //es misc
              Log.group(getClass()).info("Normal Misc");
              runtime.transaction.startMiscTransaction(config.getConfig(operation).menu, config.getConfig(operation).miscSubCode, false,
                  false, false, config.FiscalDocument);
              LayawayHelper.importItems(operation, layaway);
              if(layaway != null) {
                LayawayHelper.addDataEntry(layaway);
                // Here totalAmount is 0 or less. Example: total 8000 and totalAmount -500 give
                // discount 7500, leaving 500 to be paid in cash.
                int discount = (int) (ClaConfiguration.getTotalTransaction()-Math.abs(totalAmount));
                
                Log.group(LayawayHelper.class).info("A Pagar="+totalAmount);
                Log.group(LayawayHelper.class).info("Discount="+discount);
                runtime.transaction.addTransactionModifier(-discount, "LAYAWAY", true, Source.LAYAWAY_CANCEL);
                if( totalAmount< 0) {
                  Item tnd = Item.create();
                  tnd.setTenderAmount(Math.abs(totalAmount));
                  runtime.transaction.addTender(com.norsarel.asr.Tender.CASH, false, tnd);
                  runtime.panel.dspDisplay(IGdPos.DSP_DISPLAY_2, runtime.getErrorString(53));
                  runtime.panel.dspDisplay(IGdPos.DSP_DISPLAY_1, runtime.getTitleString(16));
                  totalizeTenders();
                } else {
                  // With totalAmount exactly 0 the whole total is discounted, so the transaction
                  // is closed at once with its print data and voucher.
                  LayawayHelper.addPrintData(layaway,null);
                  LayawayHelper.addVoucher(operation);
                  runtime.transaction.closeMiscTransaction(0);
                }
              }
              return LayawayHelper.end();
            } 
            else {
              Log.group(getClass()).info("Void Misc");
              runtime.transaction.startMiscVoidTransaction(config.getConfig(operation).menu, config.getConfig(operation).miscSubCode, false,
                          false, false, config.FiscalDocument);
              if(config.ImportItemsOnVoid ) {
                  LayawayHelper.importItems(operation, layaway);
                  if(layaway == null) {
                      return LayawayHelper.end();
                  }
                  LayawayHelper.addDataEntry(layaway);
                  // Example: total 8000 and 5000 to return give discount 13000, leaving the
                  // transaction at -5000.
                  int discount = (int) (ClaConfiguration.getTotalTransaction()+totalAmount);
                  Log.group(LayawayHelper.class).info("A Devolver="+totalAmount);
                  Log.group(LayawayHelper.class).info("Discount="+discount);
                  runtime.transaction.addTransactionModifier(-discount, "LAYAWAY", true, Source.LAYAWAY_CANCEL);
                  runtime.transaction.total();
                  ClaConfiguration.showTotal(26);
              } else {
                LayawayHelper.addDataEntry(layaway);
                // Without imported items, the transaction is totalled straight at minus the amount
                // to return.
                runtime.transaction.total(-totalAmount);
              }
              // Only this branch returns ok with setGotoAlter instead of LayawayHelper.end.
              event.setGotoAlter();
              return ErrorCode.ok();
            }
          }
        } else
        {
          // Reached when RETAILER is given for a layaway that isn't expired; the message is shown
          // and invalidData is returned.
          runtime.panel.clearLink(config.LayawayNotExpiredMessage, 1);
        }
      }
    }
    return ErrorCode.invalidData();
  }

  /**
   * Cancels the whole transaction if totalizing the tenders reports any error.
   */
  private void totalizeTenders()
  {
    ErrorCode rta = RunTime.get().transaction.totalizeTenders();
    if( rta.isAnyError() )
    {
      RunTime.get().transaction.cancelTransaction();
    }
  }

  /**
   * Only RETAILER is restricted, to EXPIRED layaways. A null reason or any other reason passes.
   */
  private boolean isValidCancelReason(Layaway layaway, CancelReason cancelReason)
  {
    if( cancelReason != null )
    {
      if( cancelReason == CancelReason.RETAILER ) 
      {
        return layaway.getStatus() == StatusEnum.EXPIRED;
      }
    }
    return true;
  }



  @Override
  public void clear()
  {
    // Resets the state onEvent reads, so a later transaction doesn't see this layaway or reason.
    layaway = null;
    cancelReason = null;
  }

  @Override
  public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value)
  {
    // value is the Boolean cancel flag. On a real commit this adds the sreg here, and the block at
    // 246 then sends the void, in that order.
    if(event == ActionEvent.ALMOST_COMMITED_TRANSACTION)
    {
      boolean cancel = (Boolean)value;
      if(cancel == false)
      {
        config.addSreg(operation);
      }
    }
    if( event == ActionEvent.VALIDATE_TENDER )
    {
      Item itm = (Item)value;
      // Tenders excluded by config are checked first. The layaway's allowed tenders are checked
      // only while a layaway is loaded.
      if( config.tenderExcluded(operation, itm.getTnd(), itm.subTenderCode) )
      {
        ErrorCode code = ErrorCode.authorizationFailed();
        return EventResponse.failed(code , config.TenderNotAllowed);
      }
      if( layaway != null && !LayawayHelper.isAllowedTender(itm.getTnd(), layaway.getAllowedTenders()) )
      {
        ErrorCode code = ErrorCode.authorizationFailed();
        return EventResponse.failed(code, Config.TenderNotAllowed);
      }
    }
    // The RETAILER path skips the print data and voucher at this point.
    if( event == ActionEvent.AUTHORIZE_TRANSACTION_AFTER_TENDERS && cancelReason != CancelReason.RETAILER )
    {
      LayawayHelper.addPrintData(layaway,null);
      LayawayHelper.addVoucher(operation);
    }
    if( event == ActionEvent.FINALIZED_TRANSACTION )
    {
      boolean cancel = (Boolean)value;
      if( cancel == false )
      {
        runtime.panel.clearLink(config.LayawayVoided, 1);
      }
    }
    if(event == ActionEvent.ALMOST_COMMITED_TRANSACTION)
    {
      boolean cancel = (Boolean)value;
      if(cancel == false)
      {
        List<com.norsarel.asr.Tender> ts = runtime.transaction.getTenders();
        // Sends the void with the transaction's tenders, the reason (null when REASON was empty)
        // and the absolute total cancel fee.
        connection.safVoid(layaway, LayawayHelper.toTenderList(ts), cancelReason,Math.abs(LayawayHelper.getTotalCancelFeeAmount()));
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
    // True when the current transaction's misc type matches the subcode configured for VOID.
    return RunTime.get().transaction.isMiscTransactionType(config.getConfig(operation).miscSubCode); 
  }

  @Override
  public boolean isMiscVoidTransaction()
  {
    return isMiscTransaction() && ClaConfiguration.isMiscVoidTransaction();
  }
}
