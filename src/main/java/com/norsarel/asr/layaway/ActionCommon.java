/*
 * Runs layaway operations at the point of sale and tracks which one is active. action0 to action8
 * each pass a fixed operation type to exec, which runs that operation's action0 and either keeps
 * it active or clears it. onEvent first forwards every event to the active operation, then handles
 * transaction clearing, builds the operation map on INIT_POS_0, makes cancel-fee items negative,
 * and on import validation looks up the referenced layaway to arm the void-sale operation.
 * Configuration goes to data entry and config and also chooses the SafConnection client. The map
 * is filled only on INIT_POS_0, so before that event getOperation finds no entry for any type.
 */
package com.norsarel.asr.layaway;

import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ActionStub;
import com.norsarel.asr.ClaConfiguration;
import com.norsarel.asr.DataCollect;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.Event;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.IPOSConfigure;
import com.norsarel.asr.Item;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.TxRelationship;
import com.norsarel.asr.layaway.client.ClientWSDL;
import com.norsarel.asr.layaway.client.ILayaway;
import com.norsarel.asr.layaway.client.Simulator;
import com.norsarel.asr.layaway.core.Config;
import com.norsarel.asr.layaway.core.IOperation;
import com.norsarel.asr.layaway.core.IOperation.OperationType;
import com.norsarel.asr.layaway.core.OperationCancelLayaway;
import com.norsarel.asr.layaway.core.OperationConsultaPago;
import com.norsarel.asr.layaway.core.OperationCreate;
import com.norsarel.asr.layaway.core.OperationDelivery;
import com.norsarel.asr.layaway.core.OperationGenericMisc;
import com.norsarel.asr.layaway.core.OperationPayment;
import com.norsarel.asr.layaway.core.OperationReimbursement;
import com.norsarel.asr.layaway.core.OperationRestoreVoid;
import com.norsarel.asr.layaway.core.OperationSale;
import com.norsarel.asr.layaway.core.OperationVoidPago;
import com.norsarel.asr.layaway.core.OperationVoidSale;
import com.norsarel.asr.layaway.core.SafConnection;
import com.norsarel.asr.layaway.json.Layaway;
import com.norsarel.idcreader.TenderRecord;
import com.norsarel.idcreader.TransactionArray;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

public class ActionCommon extends ActionStub implements IPOSConfigure, IEventListener {
  private final Config config = new Config();
  private final com.norsarel.asr.layaway.core.DataEntry dataEntry = new com.norsarel.asr.layaway.core.DataEntry();
  /**
   * Only gates info logging of operation changes; nothing in this class changes it.
   */
  private boolean debug = true;

  /**
   * Used only to look up the original layaway during import validation; client setup goes through
   * SafConnection's static methods.
   */
  private SafConnection saf = new SafConnection();
  /**
   * Type of the active operation, or null when none; onEvent forwarding, getLayaway and
   * isMiscVoidTransaction all depend on it.
   */
  private OperationType operation;

  /**
   * Insertion order is kept, so clear() visits operations in the order they are registered on
   * INIT_POS_0.
   */
  private final Map<OperationType, IOperation> operationMap = new LinkedHashMap<>();

  @SuppressWarnings({"unused"})
  public ErrorCode action0(Event event, RunTime runtime, int specName) {
    return exec(OperationType.CREATE, event, runtime, specName);
  }

  @SuppressWarnings("unused")
  public ErrorCode action1(Event event, RunTime runtime, int specName) {
    return exec(OperationType.PAYMENT, event, runtime, specName);
  }

  @SuppressWarnings("unused")
  public ErrorCode action2(Event event, RunTime runtime, int specName) {
    return exec(OperationType.VOID_PAYMENT, event, runtime, specName);
  }

  /**
   * VOID is backed by OperationCancelLayaway in the map, not by OperationVoidSale.
   */
  @SuppressWarnings("unused")
  public ErrorCode action3(Event event, RunTime runtime, int specName) {
    return exec(OperationType.VOID, event, runtime, specName);
  }

  @SuppressWarnings("unused")
  public ErrorCode action4(Event event, RunTime runtime, int specName) {
    return exec(OperationType.QUERY_PAYMENTS, event, runtime, specName);
  }

  @SuppressWarnings("unused")
  public ErrorCode action5(Event event, RunTime runtime, int specName) {
    return exec(OperationType.SALE, event, runtime, specName);
  }

  @SuppressWarnings("unused")
  public ErrorCode action6(Event event, RunTime runtime, int specName) {
    return exec(OperationType.RESTORE_VOID, event, runtime, specName);
  }

  @SuppressWarnings("unused")
  public ErrorCode action7(Event event, RunTime runtime, int specName) {
    return exec(OperationType.REIMBURSEMENT, event, runtime, specName);
  }

  @SuppressWarnings("unused")
  public ErrorCode action8(Event event, RunTime runtime, int specName) {
    return exec(OperationType.DELIVERY, event, runtime, specName);
  }

  /**
   * The type is made active before the operation runs, so getOperation() and onEvent treat it as
   * active during the call.
   */
  public ErrorCode exec(OperationType op, Event event, RunTime runtime, int spec) {
    operation = op;
    ErrorCode result = getOperation(op).action0(event, runtime, spec);

    // On success the operation stays active with its state; on failure its state is cleared and no
    // operation is active.
    if (result.isOk()) {
      //operation is set with vsl ok
      operation = op;
    } else {
      getOperation(op).clear();
      operation = null;
    }
    // Returns ok whatever the operation returned, so a failure shows only as the cleared, inactive
    // operation.
    return ErrorCode.ok();
  }

  @SuppressWarnings("unused")
  public ErrorCode action9(Event event, RunTime runtime, int specName) {
    // With no transactions totalled, nothing is done and ok is returned.
    if (ClaConfiguration.getTotalTransaction() > 0) {
      return ClaConfiguration.doTotal(event, specName);
    }
    return ErrorCode.ok();
  }

  /**
   * True only for a void that is not a resumed transaction and references an earlier one; import
   * validation rejects such imports.
   */
  public boolean isNCParcial() {
    return RunTime.get().transaction.isAnyVoidTransaction()
      && !RunTime.get().transaction.isResumingTransaction()
      && RunTime.get().transaction.isReferencedVoidTransaction();
  }


  @Override
  public EventResponse onEvent(RunTime runtime, Object prm, ActionEvent event, Object data) {
    // The active operation sees each event first; a non-ok response is returned at once, skipping
    // every handler below, including the TRX_CLEAR reset.
    if (operation != null) {
		  if(debug) {
        Log.group(this.getClass()).info("Operation is active: " + operation);
		  }
      EventResponse r = getOperation(operation).onEvent(runtime, prm, event, data);
      if (!EventResponse.isOk(r)) {
        return r;
      }
    }

    // Ends the transaction by dropping the active operation and clearing every registered
    // operation.
    if (event == ActionEvent.TRX_CLEAR) {
      clear();
    }

    // Uses put, so a repeated INIT_POS_0 replaces every instance, including any installed earlier
    // through replaceOperation.
    if (event == ActionEvent.INIT_POS_0) {
      config.log();

      operationMap.put(OperationType.CREATE, new OperationCreate());
      operationMap.put(OperationType.PAYMENT, new OperationPayment());
      operationMap.put(OperationType.VOID_PAYMENT, new OperationVoidPago());
      operationMap.put(OperationType.VOID, new OperationCancelLayaway());
      operationMap.put(OperationType.QUERY_PAYMENTS, new OperationConsultaPago());
      operationMap.put(OperationType.SALE, new OperationSale());
      operationMap.put(OperationType.VOID_SALE, new OperationVoidSale());
      operationMap.put(OperationType.REIMBURSEMENT, new OperationReimbursement());
      operationMap.put(OperationType.RESTORE_VOID, new OperationRestoreVoid());
      operationMap.put(OperationType.DELIVERY, new OperationDelivery());
      operationMap.put(OperationType.GENERIC_MISC, new OperationGenericMisc(null));
    }

    if (event == ActionEvent.SALE_ITEM_BEFORE_CHECK) {
      Item item = (Item) data;

      // Cancel-fee items are turned negative before the item check runs.
      if (com.norsarel.asr.layaway.core.LayawayHelper.isCancelFeeItem(item)) {
        ClaConfiguration.updateToNegativeItem(item);
      }
    }

    if (event == ActionEvent.IMPORT_TRX_VALIDATE) {
      TxRelationship.ImportData x = (TxRelationship.ImportData) data;
      if(x.getRecords()!=null) {
        try {
          TransactionArray trx = DataCollect.create(x.getRecords());

          // Only imported transactions paid with the configured layaway tender go further.
          TenderRecord tdr = com.norsarel.asr.layaway.core.LayawayHelper.findTender(trx, Config.LayawayTenderCode);
          if(tdr != null){
            // A partial referenced void of a layaway-tendered sale is refused as unavailable.
            if(isNCParcial()){
              return EventResponse.failed(ErrorCode.unavailable());
            }else{
              // Only a positive LAYID triggers a lookup; zero or a negative id lets the import
              // pass without arming any operation.
              long originalLayawayId = trx.getDataEntryAsLong("LAYID");
              if(originalLayawayId > 0){
                Log.group(getClass()).info("Layaway id=" + originalLayawayId);
                Layaway ly = saf.queryLayaway(originalLayawayId);

                if (ly != null) {
                  Log.group(getClass()).info("Found Layaway: " + ly.getLayawayId());
                } else {
                  Log.group(getClass()).info("Error finding layaway");
                  // A missing layaway fails the import as invalid data.
                  return EventResponse.failed(ErrorCode.invalidData());
                }

                // Makes the void-sale operation active with the found layaway, so later events in
                // this transaction reach it first.
                operation = OperationType.VOID_SALE;
                OperationVoidSale op =  (OperationVoidSale) getOperation(operation);
                op.setLayaway(ly);
              }
            }
          }
        } catch (Exception e) {
          // Any exception from parsing the records or querying is only logged, and the event still
          // returns ok.
          Log.stackTrace(Level.ERROR, getClass(), e);
        }
      }
    }

    return EventResponse.ok();
  }

  @Override
  public void configure(final String name, final Attributes atts) {
    dataEntry.configure(name, atts);

    config.configure(name, atts);
    // SafConnection receives configuration only once a client exists, so elements read before
    // Client or Url never reach it.
    if(SafConnection.isClientCreated()){
      SafConnection.configure(name, atts);
    }
  }

  @Override
  public void configure(final String name, final Attributes atts, final String value) {
    dataEntry.configure(name, atts, value);
    config.configure(name, atts, value);
    if(name.equals("Client")){
      // ConnectionClassName is instantiated twice, giving init two separate instances of the same
      // class.
      ILayaway client = (ILayaway) Util.createInstance(atts.getValue("ConnectionClassName"));
      SafConnection.init((ILayaway) Util.createInstance(atts.getValue("ConnectionClassName")),client);
    }

    // Url chooses a client only if none exists yet, so an earlier Client element wins; a non-blank
    // Url selects ClientWSDL, and a blank or missing one selects Simulator.
    if(!SafConnection.isClientCreated()){
      if(name.equals("Url")){
        if(value != null && !value.trim().isEmpty()){
          ILayaway client = new ClientWSDL();
          SafConnection.init(new ClientWSDL(),client);
        }else{
          ILayaway client = new Simulator();
          SafConnection.init(new Simulator(),client);
        }
      }
    }


    // Runs after creation, so the Client or Url element that just created the client is passed on
    // as well.
    if(SafConnection.isClientCreated()){
      SafConnection.configure(name, atts,value);
    }
  }

  public OperationType getOperation() {
    return operation;
  }

  /**
   * Returns null for an unregistered type or for any type before INIT_POS_0.
   */
  public IOperation getOperation(OperationType operation) {
    return operationMap.get(operation);
  }

  public Layaway getLayaway() {
    if (operation != null) {
      return operationMap.get(operation).getLayaway();
    }
    return null;
  }

  /**
   * Requires the CREATE entry to be an OperationCreate; a replacement of another class fails the
   * cast.
   */
  public void putAllAdditionalData(Map<String, String> data) {
    ((OperationCreate) getOperation(OperationType.CREATE)).putAllAdditionalData(data);
  }

  /**
   * Clears every registered operation, not only the active one.
   */
  public void clear() {
	  if(debug) {
		  Log.group(getClass()).info("Clear operation: "+operation);
	  }
    operation = null;
    for (IOperation o : operationMap.values()) {
      o.clear();
    }
  }

  /**
   * Does not clear the previously active operation's state.
   */
  public void setOperation(OperationType operation) {
	  if(debug) {
		  Log.group(getClass()).info("Set operation: "+operation);
	  }
    this.operation = operation;
  }

  /**
   * Registering before INIT_POS_0 is undone when that event rebuilds the map.
   */
  public void replaceOperation(OperationType operation, IOperation operationImp) {
	  operationMap.put(operation, operationImp);
  }
  public boolean isMiscVoidTransaction() {

	  // False when no operation is active or the active type has no entry.
	  if(operation != null && getOperation(operation) != null) {
		  return getOperation(operation).isMiscVoidTransaction();
	  }
	  return false;
  }
}
