/*
 * At total validation on a sale, compares the balance due with the balance the configured tender
 * would give, and shows both when the difference reaches the minimum. It simulates the tender by
 * making a temporary item the current item and running DPMgr tender events, then restores the
 * previous item and total. The last difference shown is kept for getTenderSavings until the
 * transaction is cleared.
 */
package com.norsarel.asr;

import com.norsarel.asr.annotation.POSConfig;

import org.xml.sax.Attributes;

public class ActionShowTenderTotal extends ActionStub implements IPOSConfigure, IEventListener {
	private int configTenderCode = 0;
	private int configSubTenderCode = 0;
	private int configMinimumDiscount = 0;
	private String messageTenderNormalTotal = "TOTAL A PAGAR";
	private String messageTenderConfigTotal = "TOTAL A PAGAR OTRO MEDIO";
	private String messageTenderSavings = null;
	@POSConfig
	private int configShowTenderSavingsInCID = 0;
	private long tenderSavings=0;

	
	@Override
	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
		if (event == ActionEvent.VALIDATE_TOTAL) {
			if (configTenderCode > 0 && 
		    	runtime.transaction.isAnySaleTransaction())
			{
					runtime.transaction.updateTotal(false);
					long totalNormal = runtime.transaction.getBal();
					Item oldItem = RunTime.currentItem();
					Item newItem = Item.create();
					newItem.tnd = configTenderCode;
					newItem.subTenderCode = configSubTenderCode;
					newItem.setAmt(totalNormal);
					// The temporary tender item carries the full normal balance, so the balance
					// read after the tender event is the configured-tender total.
					RunTime.setCurrentItem(newItem);
					DPMgr.getInstance().tenderEvent(false, 0);
					runtime.transaction.updateTotal(false);
					long totalConfig = runtime.transaction.getBal();
					// Undoes the simulation on the item: the amount goes back to normal and its
					// discount is cleared before the second tender event.
					newItem.setAmt(totalNormal);
					newItem.setDscDP(0);
					DPMgr.getInstance().tenderEvent(true, 0);
					// E.g. normal 10000, configured 9500, minimum 300: the difference of 500 shows
					// the message and stores 500 as savings. Below the minimum nothing is shown,
					// and the savings keep their earlier value.
					if(totalNormal - totalConfig >= configMinimumDiscount) {
						String text = messageTenderNormalTotal + " " + FmtIo.leftFill(FmtIo.editLocalMoney(totalNormal), 13, ' ') + "#" +
									  messageTenderConfigTotal + " " + FmtIo.leftFill(FmtIo.editLocalMoney(totalConfig), 13, ' ');
						if (messageTenderSavings != null) {
							String msgTenderSavings = messageTenderSavings + " " + FmtIo.leftFill(FmtIo.editLocalMoney(totalNormal - totalConfig), 13, ' ');
							text += "#" + msgTenderSavings;
							// The savings note goes to the CID label before showMessage and is
							// blanked again after it returns.
							if (configShowTenderSavingsInCID > 0)
								RunTime.get().panel.dspNotes(configShowTenderSavingsInCID, msgTenderSavings);
						}
						RunTime.get().panel.showMessage(text, 1, true);
						if (messageTenderSavings != null && configShowTenderSavingsInCID > 0)
							RunTime.get().panel.dspNotes(configShowTenderSavingsInCID, "");
						
						tenderSavings=totalNormal - totalConfig;
					}
					// Restoring the original current item and recomputing leaves the transaction
					// total as it was before the simulation.
					RunTime.setCurrentItem(oldItem);
					runtime.transaction.updateTotal(false);
			}
		}else if (event == ActionEvent.TRX_CLEAR) {
			tenderSavings=0;
		}
		return EventResponse.ok();
	}

	@Override
	public void configure(String name, Attributes attrs, String elementValue) {
		if (name.equals("TenderCode")) {
			configTenderCode = Integer.parseInt(elementValue);
		}else if (name.equals("SubTenderCode")) {
			configSubTenderCode = Integer.parseInt(elementValue);		
		}else if (name.equals("MinimumDiscount")) {
			configMinimumDiscount = Integer.parseInt(elementValue);
		}else if (name.equals("MessageTenderNormalTotal")) {
			messageTenderNormalTotal = elementValue;
		}else if (name.equals("MessageTenderConfigTotal")) {
			messageTenderConfigTotal = elementValue;
		}else if (name.equals("messageTenderSavings")) {
			messageTenderSavings = elementValue;
		}
	}

	public long getTenderSavings() {
		return tenderSavings;
	}

	public int getConfigTenderCode() {
		return configTenderCode;
	}

	public int getConfigSubTenderCode() {
		return configSubTenderCode;
	}
	
}
