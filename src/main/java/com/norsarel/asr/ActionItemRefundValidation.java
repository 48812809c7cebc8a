/*
 * Blocks importing a "NotaCreditoTotal" transaction when one of its items still has a positive net
 * quantity and matches a current-transaction item in the configured group; every other case
 * returns ok. The check runs on IMPORT_TRX_VALIDATE over the consolidated records. Net quantity
 * counts all records with the same item number, subtracting void records.
 */
package com.norsarel.asr;

import com.norsarel.idcreader.ItemRecord;
import com.norsarel.idcreader.TransactionArray;
import com.norsarel.jutils.Util;

import java.util.List;

import org.xml.sax.Attributes;

/**
 * Si la Tx importada fue de Tipo "Nota Credito Total" y contiene Items del grupo configurado
 * bloquea el import
 */
public class ActionItemRefundValidation extends ActionStub implements IEventListener {
	private int configItemGroup;
	private String configErrorMessage;
	
	@Override
	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
		if(event == ActionEvent.IMPORT_TRX_VALIDATE) {
			TxRelationship.ImportData status = (TxRelationship.ImportData)value;
			
			if(status.getRelationShip().equals("NotaCreditoTotal")) {
				TransactionArray tx = DataCollect.create(status.getRecordsConsolidated());
				List<ItemRecord> itemsdc =  tx.getItems();
				
				for(ItemRecord itm : itemsdc) {
					// Items whose sales were fully voided net 0 and are skipped; for example, 2
					// sold and 2 voided gives 0.
					if(!itm.isVoid() && count(itm, itemsdc) > 0) {
						Item item = runtime.transaction.findItemEx(itm.getItemNumber()) ;
						
						
						// Group membership is checked on the current transaction's matching item;
						// if no such item is found, the record is ignored.
						if(item != null && ItemMgr.getInstance().isItemInGroup(configItemGroup, item)) {
							return EventResponse.failed(ErrorCode.invalidData(), configErrorMessage);
						}
					}
				}
			}
		}
		
		return SimpleEventResponse.ok();
	}
	
	/**
	 * Cuenta la cantidad neta del item; los items void restan.
	 * @param itm
	 * @param itemsdc
	 * @return
	 */
	private int count(ItemRecord itm, List<ItemRecord> itemsdc) {
		int c = 0;
		
		for (ItemRecord i: itemsdc) {
			if(itm.getItemNumber().equals(i.getItemNumber()))
				c += i.isVoid() ? -i.getItemQuantity() : i.getItemQuantity();
		}
		
		return c;
	}

	public void configure(String name, Attributes attrs, String elementValue) {
		if(name.equals("ItemGroup")) {
			// Read with Util.parseInt from the "ItemGroup" element.
			configItemGroup = Util.parseInt(elementValue);
		}
		else if(name.equals("ErrorMessage")) {
			configErrorMessage = elementValue;
		}
	}
}
