/*
 * Runs a partial credit note against an earlier sale; it passes itself to TxRelationship as the
 * import callback. configure builds that TxRelationship from the first element's attributes and
 * adds tender-refund entries. action0 hands each event to it and switches the event to its
 * alternate path on error. The validate methods reject unsuitable originals and may require
 * supervisor authorization. startTransaction opens a void transaction flagged as
 * credit-note-referenced, and afterProcessItems moves the original's discounts onto the
 * credit-note items.
 */
package com.norsarel.asr;

import com.norsarel.idcreader.RecordE1;
import com.norsarel.idcreader.TransactionArray;
import com.norsarel.jutils.Log;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

public class ActionCreditNotePartial extends ActionStub
	implements IEventAction, ITransactionImportCallback
{
	protected TxRelationship trx;

    /**
     * Bit in a RecordE1's flags that marks a discount to be carried into the credit note.
     */
    static final int RECORDE1_FLAG_DISCOUNT_IN_NC = 1;
    /**
     * Bit that marks a discount as global, so it is spread over all items even if the record has a
     * barcode.
     */
    static final int RECORDE1_FLAG_GLOBAL_DISCOUNT = 2;
    
	 private String authorizeNcMessage =  "AUTORIZAR NC";
	  
	 /**
	  * Absolute original total at or above which a supervisor must authorize; 0, the default,
	  * turns the check off.
	  */
	 private int supervisorLimitAmount;

	public void configure(String name, Attributes attrs) {
		// Only the first configured element creates trx and reads the message and limit; those
		// attributes on later elements are ignored.
		if (trx == null) {
			trx = new TxRelationship("NotaCreditoParcial", attrs, this);
			if (attrs.getValue("AuthorizeNcMessage")!=null)
				authorizeNcMessage = attrs.getValue("AuthorizeNcMessage");
	 	  supervisorLimitAmount =
	 	  	POSConfigurations.getIntegerAttribute(attrs, "SupervisorAmountLimit", 0);
		}
		// trx is always non-null here because the block above creates it on the first call.
		if (name.equals("TenderRefund"))
			trx.addTenderRefund(attrs);
	}

	public ErrorCode action0(Event event, RunTime runtime, int spec) {

		if (trx != null) {
			ErrorCode sts = trx.doAction(event, runtime, spec);
			// The event is redirected on error, but the status is still returned to the caller.
			if (sts.isAnyError())
				event.setGotoAlter();
			return sts;
		}
		return ErrorCode.ok();
	}

	public void startTransaction(RunTime runtime, int spec) {
		// The second argument is 1 here and 2 for the total credit note, which
		// ActionCreditNoteTotal.onEvent reads back as the subcode.
		runtime.transaction.startVoidTransaction(spec == 1, 1);
		runtime.transaction.setCreditNoteReferenced(true);
	}

	public void afterProcessItems(RunTime runtime, TxRelationship.ImportData status) {
	
		long totalDiscount = 0;
		DataCollect dataCollect = runtime.dataCollect;
		// Only code-100 records with reward type below 6 and the in-NC bit qualify. A nonblank
		// number without the global bit makes it an item discount; any other qualifying record is
		// added to the global amount.
		RecordE1 [] discounts = DataCollect.getDiscounts(status.getRecords());
		for (int index = 0; index < discounts.length; index++) {
            if (discounts[index].getCode() == 100 &&
            		discounts[index].getRewardType() < 6 && (discounts[index].getFlags() & RECORDE1_FLAG_DISCOUNT_IN_NC) > 0) {
				if (discounts [index] .getNumber ( ). trim () .length() != 0 &&
                        (discounts [index] .getFlags() & RECORDE1_FLAG_GLOBAL_DISCOUNT) <= 0) {
            		int quantity = 0;
                    // Toma la cantidad comprada
                	try {
						// Quantity comes from the first code-102 record after this discount; if
						// there is none, or it fails to parse, it stays 0 and the failure is
						// logged.
						for (int j = index + 1; j < discounts.length; j++) {
							if (discounts[j].getCode() == 102) {
								quantity = Integer.parseInt(discounts [j].getCuenta());
								break;
							}
						}
					} catch (Exception e) {
						Log.stackTrace(Level.ERROR, getClass(), e);
					}
					String barCode = discounts [index].getNumber().trim();
					runtime.itemMgr.addDiscountToItemCreditNote(barCode, (int) Math.abs(discounts[index].getAmount()),
							quantity);
				} else {
					// Global amounts are summed as absolute values, so sign differences between
					// records don't cancel out.
					totalDiscount += Math.abs(discounts[index].getAmount());
				}
			}
		}
		if (totalDiscount > 0) {        
            TransactionArray trxOrg = DataCollect.create(status.getRecords());
            TransactionArray trxCons = DataCollect.create(status.getRecordsConsolidated());
            
            // Scales the global discount by consolidated item total over original item total, e.g.
            // 1000 × 3000 / 6000 = 500 when half the goods are being credited.
            totalDiscount = Math.round((double) totalDiscount * getItemTotal(trxCons) / getItemTotal(trxOrg));
			runtime.itemMgr.addGlobalDiscountToItemCreditNotes(totalDiscount);
		}       
	}
    
    /**
     * Net item total: voided items subtract their price and others add it, e.g. 500 + 300 − 200
     * (voided) = 600.
     */
    private long getItemTotal(TransactionArray trxCons)
    {
        long total = 0;
        for (int i = 0; i < trxCons.getItemSize(); i++)    {
            if (trxCons.getItem(i).isVoid()) {
                total -= trxCons.getItem(i).getTotalPrice();
            } else {
                total += trxCons.getItem(i).getTotalPrice();
            }   
        }
        return total;
    }
    
	public boolean validateOriginalTransaction(RunTime runtime, TxRelationship.ImportData data) {

		// Only a sale that is not an item order can receive a partial credit note.
		if (!trx.isSaleTransaction() || trx.isItemOrderTransaction()) {
			runtime.panel.clearLink(Mnemo.getInfo(78), 1);
			return false;
		}
		// An existing total credit note blocks this one; existing partial or free credit notes are
		// not checked here.
		if (data.getCreditNoteTotalCount() > 0) {
			runtime.panel.clearLink(Mnemo.getInfo(77), 1);
			return false;
		}	
		if (data!=null) {
	  	    TransactionArray trx = DataCollect.create(data.getRecords());
		    if (trx!=null) {
	 	        // The absolute total is compared, e.g. limit 50000 and total −60000 gives 60000,
	 	        // which asks for a supervisor; a refusal rejects the original.
	 	        long trxAmount = (java.lang.Math.abs(trx.getTotal()));
		        if ((supervisorLimitAmount != 0) && trxAmount >= supervisorLimitAmount
		            && Signs.supervisorAuthorization("NotaCredito", authorizeNcMessage,0).isAnyError()) {                    
      	            return false;
		        }	
		    }
		}
		return true;
	}

	public boolean validateDateOriginalTransaction(RunTime runtime, TxRelationship.ImportData data){
		// With a positive day allowance, an original dated more than that many days before the
		// terminal date is rejected unless supervisor override is allowed and granted.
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
	public String getAuthorizeNcMessage() {
		return authorizeNcMessage;
	}
}
