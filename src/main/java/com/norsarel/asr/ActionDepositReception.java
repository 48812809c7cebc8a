/*
 * Runs deposit reception as miscellaneous transaction 214 and checks each entered container
 * against per-group limits. action0 starts the transaction and sets transactionStarted, and
 * onEvent acts only while that flag is set. onEvent resolves entered PLUs, rejects non-deposit
 * items and groups that are invalid or over their limit, and on the almost-committed event records
 * a registry entry and clears the flag. action1 closes the transaction with its current amount.
 * configure reads the registry codes, group-control switch and error texts from element values.
 */
package com.norsarel.asr;

import java.util.HashMap;
import java.util.Map;

import org.xml.sax.Attributes;

public class ActionDepositReception extends ActionStub
    implements IEventListener, IEventAction
{
    /**
     * Default registry codes; if both codes are configured as 0, no registry entry is written.
     */
    private static final int DEFAULT_S_REG_IC_DEPOSIT_RECEPTION = 8;
    private static final int DEFAULT_S_REG_SC_DEPOSIT_RECEPTION = 81;
    /**
     * Running quantity per deposit group for the current transaction; action0 replaces it each
     * time a transaction starts.
     */
    private Map<Integer, Integer> quantityByGroup;
    /**
     * Gates all of onEvent; action0 sets it and the almost-committed event clears it.
     */
    private boolean transactionStarted;
    private int sregIc = DEFAULT_S_REG_IC_DEPOSIT_RECEPTION;
    private int sregSc = DEFAULT_S_REG_SC_DEPOSIT_RECEPTION;
    private boolean configDisableDepositGroupControl = false;
    private String configErrorMsgItemEnvase = "EL ITEM NO ES UN ENVASE";
    private String configErrorMsgEnvaseInvalido = "ENVASE INVALIDO";
	private String configErrorMsgMaximoEnvases = "SE SUPERO EL MAXIMO DE ENVASES";

	public ErrorCode action0(Event event, RunTime runtime, int spec) {
        // If the start fails, the event goes to its alternate path and the flag and map keep their
        // old values; ok is returned either way.
        if (runtime.transaction.startMiscTransaction(214, "12", true, true)) {
            quantityByGroup = new HashMap<Integer, Integer>();
            transactionStarted = true;
        } else {
            event.setGotoAlter();
        }
		return ErrorCode.ok();
	}

	public ErrorCode action1(Event event, RunTime runtime, int spec) {
		runtime.transaction.closeMiscTransaction(runtime.transaction.getAmt());
		return ErrorCode.ok();
	}

	public EventResponse onEvent(RunTime runtime, Object source, ActionEvent name, Object value)
    {
        if (transactionStarted) {
            if (name.equals(ActionEvent.ENTERED_ITEM)) {
                ErrorCode sts;
    	        
                if ((sts = GdPrice.src_plu(Struc.plu.number)).isFailed())
                    return EventResponse.failed(sts.getCode());
                // For a linked PLU, the scanned number is kept as a BARCOD data entry, and the
                // number becomes the link left-filled to 16 characters.
                if (Struc.plu.isAnyLink()) {
                    Struc.plu.addDataEntryValue(new InputResult("BARCOD",Struc.plu.number));
                    Struc.plu.number = FmtIo.leftFill(Struc.plu.getStringLink(),16,' ');
                }
                } else if (name.equals(ActionEvent.VALIDATE_SALE_ITEM)) {
                Itemdata item = (Itemdata) value;
                if (!item.isDeposit()) {
                    return EventResponse.failed(8, configErrorMsgItemEnvase);
                }

                // Control de Grupos de Depositos
                if (!configDisableDepositGroupControl) {
                    // Valid groups run from 1 to the manager's group count; 0 means the item has
                    // no group.
                    if (item.getDepositGroup() == 0 ||
                        item.getDepositGroup() > DepositRefundGroupMgr.getInstance().getGroupCount()) {
                        return EventResponse.failed(8, configErrorMsgEnvaseInvalido);
                    }
                    // Example: max 24 with 20 already taken; entering 6 gives 26 and is rejected
                    // with the count unchanged, while entering 4 stores 24.
                    int qty = item.getQty();
                    int max = DepositRefundGroupMgr.getInstance().getMaxDepositsInGroup(item.getDepositGroup()); 
                    Integer current = quantityByGroup.get(new Integer(item.getDepositGroup()));
                    if (current != null) {
                        qty += current.intValue();
                    }

                    if (qty > max) {
                        return EventResponse.failed(8, configErrorMsgMaximoEnvases);
                    }
                    quantityByGroup.put(new Integer(item.getDepositGroup()), new Integer(qty)); 
                }
            } else if (name.equals(ActionEvent.ALMOST_COMMITED_TRANSACTION)) {
                Registry registry = new Registry();
                registry.reset();
                // Adds one registry entry, with count 1 and the transaction amount, under the
                // configured codes.
                if (!(sregIc == 0 && sregSc == 0))
                    registry.add(sregIc, sregSc, 1, runtime.transaction.getAmt());

                transactionStarted = false;               
            }
        }
		return EventResponse.ok();
	}

     /**
      * Unknown element names are ignored. A non-numeric SRegIC or SRegSC makes Integer.parseInt
      * throw, and Boolean.valueOf is true only for "true" in any case.
      */
     public void configure(String name, Attributes attrs, String elementValue) {
		if (name.equals("SRegIC")) {
		    sregIc = Integer.parseInt(elementValue);
		} else if (name.equals("SRegSC")) {
		    sregSc = Integer.parseInt(elementValue);
		} else if (name.equals("DisableDepositGroupControl")) {
		    configDisableDepositGroupControl = Boolean.valueOf(elementValue);
		} else if (name.equals("ErrorMsgItemEnvase")) {
		    configErrorMsgItemEnvase = elementValue;
		} else if (name.equals("ErrorMsgEnvaseInvalido")) {
		    configErrorMsgEnvaseInvalido = elementValue;
		} else if (name.equals("ErrorMsgMaximoEnvases")) {
		    configErrorMsgMaximoEnvases = elementValue;
		}
	}
}
