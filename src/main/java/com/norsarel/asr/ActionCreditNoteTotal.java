/*
 * Runs a total credit note that reimports an earlier sale. It listens for events so that items
 * cannot be added to that note by hand. action0 delegates to TxRelationship and cancels the
 * transaction when a successful import leaves no clean items. Validation is stricter than for
 * partial notes: an existing credit note of any kind blocks the original, and other listeners can
 * veto it. afterProcessItems turns off resuming, clears customer-favor rounding and sends key 25.
 */
package com.norsarel.asr;

import com.norsarel.idcreader.TransactionArray;
import com.norsarel.jutils.Log;

import org.xml.sax.Attributes;

public class ActionCreditNoteTotal extends ActionStub
    implements IEventAction, ITransactionImportCallback, IEventListener
{
    protected TxRelationship trx;

    private int supervisorLimitAmount;
    
    private String authorizeNcMessage =  "AUTORIZAR NC";

	/**
	 * Registering in the constructor means onEvent receives events for as long as this instance
	 * exists.
	 */
	public ActionCreditNoteTotal() {
        Action.addEventListener(this);
	}

	/**
	 * Shows info 80, drops the partly built transaction and returns invalid data as the action
	 * status.
	 */
	protected ErrorCode endingByFailureInNc(RunTime runtime) {
		runtime.panel.clearLink(Mnemo.getInfo(80), 1);
	  	//cancelamos los datos parciales de la transaccion
		runtime.transaction.cancelTransaction();
		return ErrorCode.invalidData();
	}

	public ErrorCode action0(Event event, RunTime runtime, int spec) {
		if (trx != null) {
			ErrorCode sts = trx.doAction(event, runtime, spec);
			if (sts.isAnyError())
				event.setGotoAlter();
			else if (   runtime.transaction.getCleanItems().size() == 0
					 && runtime.transaction.isAnyVoidTransaction()) {
				return endingByFailureInNc(runtime);
			}
			return sts;
		}
		return ErrorCode.ok();
	}

	public void startTransaction(RunTime runtime, int spec) {
		// Subcode 2 is what onEvent checks to recognise a total credit note.
		runtime.transaction.startVoidTransaction(spec == 1, 2);
	}

	public void configure(String name, Attributes attrs) {
		// Only a "Total" element creates trx; TenderRefund elements configured before it are
		// skipped because trx is still null.
		if (trx == null && name.equals("Total")) {
			trx = new TxRelationship("NotaCreditoTotal", attrs, this);
	  	    supervisorLimitAmount =
	  	      POSConfigurations.getIntegerAttribute(attrs, "SupervisorAmountLimit", 0);
	  	    if (attrs.getValue("AuthorizeNcMessage")!=null)
	  	    	authorizeNcMessage = attrs.getValue("AuthorizeNcMessage");
		}

		if (trx != null && name.equals("TenderRefund")) {
			trx.addTenderRefund(attrs);
	   }
	}

	public void afterProcessItems(RunTime runtime, TxRelationship.ImportData status) {
		runtime.transaction.setResumeEnabled(false);
		// Resets a shared static flag on Struc.tra, so it affects whatever later reads that
		// structure.
		Struc.tra.roundingInCustomerFavorCreditNote = false;
		runtime.sendKey(25);
	}

	public boolean validateOriginalTransaction(RunTime runtime, TxRelationship.ImportData data) {
		if (!trx.isSaleTransaction() || trx.isItemOrderTransaction()) {
			runtime.panel.clearLink(Mnemo.getInfo(78), 1);
			return false;
		}
		// Any earlier total, free or partial credit note on the original blocks a total one.
		if (data.getCreditNoteTotalCount() > 0) {
			runtime.panel.clearLink(Mnemo.getInfo(77), 1);
			return false;
		}
		if (data.getCreditNoteFreeCount() > 0 || data.getCreditNotePartialCount() > 0) {
			runtime.panel.clearLink(Mnemo.getInfo(79), 1);
			return false;
		}
  	    // This local trx shadows the TxRelationship field for the rest of the method.
  	    TransactionArray trx = DataCollect.create(data.getRecords());
	    if (trx!=null) {
 	        long trxAmount = (java.lang.Math.abs(trx.getTotal()));
	        if ((supervisorLimitAmount != 0) && trxAmount >= supervisorLimitAmount
	            && Signs.supervisorAuthorization("NotaCredito", authorizeNcMessage,0).isAnyError()) {                    
      	            return false;
            
	        }
	    }
    	// Other listeners receive the consolidated records and can reject the original by
    	// returning a failed response.
    	ActionEvent event = ActionEvent.NC_VALIDATE_ORIGINAL_TRX;
        ErrorCode rta = publishEvent(this, event, DataCollect.create(data.getRecordsConsolidated()));
        if (rta.isFailed()) {
            Log.group(getClass()).info("Transaction rejected by event");
            return false;
        }
        return true;
	}
	
	public boolean validateDateOriginalTransaction(RunTime runtime, TxRelationship.ImportData data){
		// Same rule as the partial note: past the allowed days, the note goes ahead only with a
		// permitted and granted supervisor override.
		if ((trx.getDiasPermitidos() > 0) &&
		   FmtIo.incDates(data.getOriginalDate(), trx.getDiasPermitidos()) < runtime.terminal.getDate() ){
		     if(!trx.isAllowWithSupervisor())
		         return false;
		     if (Signs.supervisorAuthorization("DiasNotaCredito", authorizeNcMessage, 0).isAnyError()){
		     	return false;
		     }
		}
		return true;
	}

    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object arg)
    {
        if (event == ActionEvent.VALIDATE_SALE_ITEM) {
            Transaction trx = runtime.transaction;
            Item item = (Item)arg;
            // Refuses only manually entered items in a non-referenced subcode-2 void transaction
            // that is not being resumed; generated items and deposit refunds always pass.
            if (!item.isGeneratedItem() && !item.depositRefund
                    && trx.isAnyVoidTransaction()
                    && !trx.isCreditNoteReferenced()
                    && !trx.isResumingTransaction()
                    && trx.getSubCode() == 2)
            {
                //NO SE PERMITEN MODIFICAR LA NOTA DE CREDITO
                return EventResponse.failed(ErrorCode.invalidData().getCode(), "ITEM NO PERMITIDO");
            }
        }
        return EventResponse.ok();
    }

	protected String getAuthorizeNcMessage() {
		return authorizeNcMessage;
	}

}
