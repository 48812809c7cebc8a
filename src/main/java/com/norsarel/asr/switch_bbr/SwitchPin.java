/*
 * Sells and reverses prepaid PINs through the pines host and blocks suspending or aborting a sale
 * while PINs remain sold. pinesList records, in order, every item passed to authorize and whether
 * it was approved. An entry's 1-based position is sent as the pago header, and a void looks up the
 * matching earlier sale in this list to reuse its position and saved context. transactionPin
 * builds CompraPin or ReversaPin, decrypts the PIN returned on a sale with the CDES instance
 * created on the first authorize, and stores the PIN, serial, authorization and sale context on
 * the item. The list is reset on construction and when each sale transaction begins.
 */
package com.norsarel.asr.switch_bbr;

import cl.bbr.payment.DatosServer;
import cl.bbr.swt.core.Data;
import cl.bbr.swt.core.SwitchException;
import cl.bbr.swt.core.Transaction;

import com.norsarel.asr.Action;
import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.IItemAuthorization;
import com.norsarel.asr.IOptions;
import com.norsarel.asr.InputResult;
import com.norsarel.asr.Item;
import com.norsarel.asr.ItemMgr;
import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

public class SwitchPin implements IItemAuthorization, IOptions, IEventListener {

    private Transaction trx;
    /**
     * One entry per authorize call, including refused ones; only approved entries are considered
     * when matching voids.
     */
    private List<ItemPin> pinesList;
    
    /**
     * Set by getItemVoided to the 1-based list position of the matched sale, and read right after
     * it returns.
     */
    private int indexVoid;
    private CDES desPIN = null;
    
    
    public SwitchPin() {
        initVariables();
        RunTime.get().addEventListener(this);
    }

    @Override
    public void init(Item item) {

    
    }

   
    @SuppressWarnings("rawtypes")
    @Override
    public void create(Map definition) {
       
    }

    @Override
    public boolean authorize(Item item) {
        // Created lazily on the first authorize; if creation throws, the item is rejected and the
        // next call tries again.
        if(desPIN == null) {
            try {
                desPIN = new CDES("PIN_KEY_PLACEHOLDER");
            } catch (Exception e) {
                Log.stackTrace(Level.ERROR, SwitchPin.class, e);
                RunTime.get().panel.showMessage("ERROR EN COMPONENTE DE PIN",
                    1, true);
                return false;
            }
        }
        // Recovered items are recorded as approved without contacting the host, so a later void
        // can still find them.
        if (RunTime.get().transaction.isRecoveringTransaction()) {
            ItemPin itemPin = new ItemPin(item);
            itemPin.setApproved(true);
            pinesList.add(itemPin);
            return true;
        }
        Item pinItem = item;
        // Taken before the add below, so it equals the new entry's 1-based position; a void uses
        // the matched sale's position instead.
        int index = pinesList.size() + 1;
        if (item.isVoid()) {
            pinItem = getItemVoided(item);
            if (pinItem == null) {
                RunTime.get().panel.showMessage("NO SE ENCUENTRA LA VENTA DEL PIN",
                    1, true);
                return false;
            }
            index = indexVoid;
        }
        // The void or sale item itself is recorded and stays unapproved until the host result is
        // set.
        ItemPin itemPin = new ItemPin(item);
        pinesList.add(itemPin);
        // For a void, pinItem is the original sale, so the amount, EPS code and PINAUT sent come
        // from the sale, and the response entries are written back onto the sale item.
        boolean approved = transactionPin(pinItem, item.isVoid(), index);
        itemPin.setApproved(approved);
        return approved;
    }

    @Override
    public boolean validate(Item item) {
        return true;
    }
    
    private boolean transactionPin(Item item, boolean voidPin, int index) {
        int rc;
        SwitchUtil.setContextData();
        // For a reversal, the shared ctx data is overwritten with the date, time, ticket,
        // transaction and operator saved on the sale, then saved, after setContextData and before
        // the transaction is built.
        if (voidPin) {
            Data ctx = DatosServer.getInstance("ctx").getData();
            ctx.setValue("fecha", item.getDataEntry("PIDATE"));
            ctx.setValue("hora", item.getDataEntry("PITIME"));
            ctx.setValue("boleta", item.getDataEntry("PIBOLE"));
            ctx.setValue("trxPos", item.getDataEntry("PITRAN"));
            ctx.setValue("operador", item.getDataEntry("PIOPER"));
            DatosServer.getInstance("ctx").save();
        }
        int error;
        try {
            if (voidPin) {
                trx = Transaction.makeTransaction("pines", "ReversaPin");
            } else {
                trx = Transaction.makeTransaction("pines", "CompraPin");
            }
            trx.completeHeader();
            Data request = trx.getRequest();
            int epsCode = getEpsCode(item);
            request.setValue("monto", Math.abs(item.getAmt()));
            // pago carries the list position and eps the item's configured code, which is -1 when
            // no group matches.
            trx.getHeader().setValue("pago", index);
            trx.getHeader().setValue("eps", epsCode);
            if (voidPin) {
                request.setValue("autorizacion", item.getDataEntry("PINAUT"));
            }
            SwitchPago.handler.beginBatch();
            SwitchUtil.showWarningMessage("Autorizando PIN");
            rc = trx.execute();
            SwitchUtil.clearWarningMessage();
            // Only rc 1 counts as a completed exchange.
            if (rc != 1) {
                RunTime.get().panel.showMessage("ERROR AL ENVIAR AUTORIZACION",
                        1, true);
                return false;
            }
            Data response = trx.getResponse();
            // retorno 0 is the only approval, and the method's result is derived from it.
            error = response.getIntValue("retorno");
            if (error == 0) {
                if (!voidPin) {

                    String pinCrypted = response.getStringValue("pin");

                    // El PIN cifrado llega en dos bloques; el segundo comienza en la posicion 16
                    byte[] data2 = desPIN.Comprimir(pinCrypted);
                    byte[] data3 = desPIN.Descifrar(data2);
                    String pin1 = new String(data3);
                    data2 = desPIN.Comprimir(pinCrypted.substring(16));
                    data3 = desPIN.Descifrar(data2);
                    String pin2 = new String(data3);
                    // PINCLA holds the two decrypted halves joined, and is written only for sales.
                    item.addDataEntryValue(new InputResult("PINCLA", pin1 + pin2, false));
                }
                item.addDataEntryValue(new InputResult("PINSER",
                        response.getStringValue("serie"), false));
                item.addDataEntryValue(new InputResult("PINAUT",
                        response.getStringValue("autorizacion"), false));
                // The ctx values read back here are the ones a later reversal reloads from PIDATE
                // through PIOPER.
                Data ctx = DatosServer.getInstance("ctx").getData();
                item.addDataEntryValue(new InputResult("PIDATE",
                        ctx.getStringValue("fecha"), false));
                item.addDataEntryValue(new InputResult("PITIME",
                        ctx.getStringValue("hora"), false));
                item.addDataEntryValue(new InputResult("PIBOLE",
                        ctx.getStringValue("boleta"), false));
                item.addDataEntryValue(new InputResult("PITRAN",
                        ctx.getStringValue("trxPos"), false));
                item.addDataEntryValue(new InputResult("PIOPER",
                        ctx.getStringValue("operador"), false));
                item.setAccumulable(false);

            } else {
                RunTime.get().panel.showMessage("ERROR " + error +
                        " EN AUTORIZACION DEL PIN", 1, true);
            }
        } catch (SwitchException e) {
            SwitchUtil.clearWarningMessage();
            Log.stackTrace(Level.ERROR, SwitchPin.class, e);
            return false;
        } catch (Exception ex) {
            SwitchUtil.clearWarningMessage();
            Log.stackTrace(Level.ERROR, SwitchPin.class, ex);
            RunTime.get().panel.showMessage(ex.getMessage(), 1, true);
            return false;
        }
        return error == 0;
    }

    /**
     * Finds the oldest approved sale of the same item number not yet matched by an approved void.
     * With sales at positions 1 and 3 and one void: countVoid is 1, position 1 gives count 1 (not
     * above 1), position 3 gives count 2, so the position 3 sale is returned and indexVoid is 3.
     */
    private Item getItemVoided(Item item) {
        int countVoid = 0;
        for (int i = 0; i < pinesList.size(); i++) {
            if (pinesList.get(i).isApproved()) {
                Item itemInList = pinesList.get(i).getItem();
                if (item.getNumber().equals(itemInList.getNumber())) {
                    if (itemInList.isVoid()) {
                        countVoid++;
                    }
                }
            }
        }
        int count = 0;
        for (int i = 0; i < pinesList.size(); i++) {
            if (pinesList.get(i).isApproved()) {
                Item itemInList = pinesList.get(i).getItem();
                if (item.getNumber().equals(itemInList.getNumber())) {
                    if (!itemInList.isVoid()) {
                        count++;
                    }
                    if (count > countVoid) {
                        indexVoid = i + 1;
                        return itemInList;
                    }
                }
            }
        }
        return null;
    }    
       
    @Override
    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent name, Object value) {
        // Non-sale transactions are ignored entirely, so the list is reset only when a sale
        // begins.
        if (!RunTime.get().transaction.isAnySaleTransaction()) {
            return null;
        }
        if (name.equals(ActionEvent.BEGIN_TRANSACTION))
        {
            initVariables();
        }
        else if (name.equals(ActionEvent.VALIDATE_SUSPEND) || 
                        name.equals(ActionEvent.VALIDATE_ABORT)) 
        {
            if (RunTime.get().transaction.isAnySaleTransaction() && isPinesPresent()) 
            {
                // Suspend and abort are both refused with code 8 while the net PIN quantity is
                // positive.
                return EventResponse.failed(8, "HAY PINES VENDIDOS");
            }
        }
        return null;
    }

    /**
     * Sums quantities of clean items that have an EPS code, adding sales and subtracting voids; a
     * sale of quantity 2 and a void of quantity 1 leave 1, which blocks.
     */
    private boolean isPinesPresent() {
        int pinesCount = 0;
        RunTime.get().transaction.getCleanItems();
        for (int i = 0; i < RunTime.get().transaction.getCleanItemsSize(); i++) {
            Item item = RunTime.get().transaction.getCleanItems(i);
            if (getEpsCode(item) >= 0) {
                if (item.isVoid()) {
                    pinesCount -= item.getQty();
                } else {
                    pinesCount += item.getQty();
                }
            }
        }
        return pinesCount > 0;
    }
    
    /**
     * The first configured entry whose item group contains the item wins; -1 marks an item that is
     * not a PIN.
     */
    private int getEpsCode(Item item) {
        List epsPinList = ((EpsPinesConfiguration) Action.getByConfiguration(
                EpsPinesConfiguration.class)).getEpsPinList();
        for (int i = 0; i < epsPinList.size(); i++) {
            EPSPin eps = (EPSPin) epsPinList.get(i);
            if (ItemMgr.getInstance().isItemInGroup(eps.getItemGroup(), item)) {
                return eps.getEpsCode();
            }
        }
        return -1;
    }
    
    private void initVariables() {
        pinesList = new ArrayList<ItemPin>();
    }
}
