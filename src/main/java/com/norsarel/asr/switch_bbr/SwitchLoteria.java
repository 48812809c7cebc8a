/*
 * Authorizes lottery ticket sales and voids against the pincenter host, and keeps a net count of
 * lottery items in the current sale so that suspending or aborting can be controlled. authorize
 * reads the barcode and game code entries and sends a VentaPincenter or AnulaPincenter request. On
 * approval it copies host response fields and the client voucher lines onto the item and prints a
 * validation. The last built transaction is held in trx, which addLoteriaData and addVoucherToItem
 * read, so they must run after trx.execute() within the same authorize call. As an event listener
 * it resets the count when a transaction begins, refuses suspension while tickets are sold, and on
 * abort voids each unreversed ticket through authorize.
 */
package com.norsarel.asr.switch_bbr;

import cl.bbr.payment.VLinea;
import cl.bbr.swt.core.Data;
import cl.bbr.swt.core.SwitchException;
import cl.bbr.swt.core.Transaction;

import com.norsarel.asr.AccessHelper;
import com.norsarel.asr.Action;
import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ConIo;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.IItemAuthorization;
import com.norsarel.asr.IOptions;
import com.norsarel.asr.InputResult;
import com.norsarel.asr.Item;
import com.norsarel.asr.RunTime;
import com.norsarel.jutils.Log;

import java.util.Map;

import org.apache.log4j.Level;

public class SwitchLoteria implements IItemAuthorization, IOptions, IEventListener {
    /**
     * Replaced on every authorize call that reaches the host, including the automatic voids made
     * by cancelLoteriaItems.
     */
    private Transaction trx;

    /**
     * Net lottery items in the current sale: incremented for each approved or recovered sale,
     * decremented for each approved or recovered void, reset to zero on BEGIN_TRANSACTION.
     */
    private int loteriaItemsCount;

    public static final String ID_LOTERIA_BARCODE = "LOTBAR";
    public static final String ID_LOTERIA_CODE = "LOTCOD";
    /**
     * Both validation entries are parsed with Integer.parseInt; a value of zero means no
     * validation is printed.
     */
    public static final String ID_LOTERIA_VALIDATION_CODE_ON_SALE = "LOTVC1";
    public static final String ID_LOTERIA_VALIDATION_CODE_ON_VOID = "LOTVC2";

    public SwitchLoteria() {
        // Each instance registers itself, so onEvent sees the runtime's transaction events from
        // construction on.
        RunTime.get().addEventListener(this);
    }

    public void init(Item item) {}

    public boolean authorize(Item item) {
        int rc = 0;
        int responseCode;
        String barCodeLoteria;
        String code;
        try {
            // During recovery the host is not contacted; only the count is adjusted, so the
            // suspend and abort checks still see tickets sold before recovery.
            if (RunTime.get().transaction.isRecoveringTransaction()) {
                if (item.isVoid()) {
                    loteriaItemsCount--;
                    return true;
                }
                loteriaItemsCount++;
                return true;
            }
            barCodeLoteria = item.getDataEntry(ID_LOTERIA_BARCODE);
            code = item.getDataEntry(ID_LOTERIA_CODE);
            // Both entries must be non-empty, otherwise nothing is sent and the item is rejected.
            if ((barCodeLoteria== null) || (barCodeLoteria.length() == 0)
                    || (code == null) || (code.length() == 0)) {
                RunTime runtime = RunTime.get();
                runtime.panel.clearLink("ERROR EN DATOS DEL ARTICULO", 1);
                // In a void transaction key code 11 is also sent to the runtime after the error is
                // shown.
                if (runtime.transaction.isAnyVoidTransaction()){
                    ConIo input = Action.input;
                    runtime.sendKey(11);
                }
                return false;
            }
            if (item.isVoid()) {
                trx = Transaction.makeTransaction("pincenter", "AnulaPincenter");
            } else {
                trx = Transaction.makeTransaction("pincenter", "VentaPincenter");
            }
            trx.completeHeader();
            Data request = trx.getRequest();
            // The amount is sent as an absolute value, so a void item with a negative amount still
            // sends a positive monto; a non-numeric game code makes parseInt throw, which the
            // generic catch reports on the panel.
            request.setValue("monto", Math.abs(item.getAmt()));
            request.setValue("codigoJuego", Integer.parseInt(code));
            request.setValue("codigoBarraCarton", barCodeLoteria);
            SwitchPago.handler.beginBatch();
            SwitchUtil.showWarningMessage("Autorizando LOTERIA");
            // Only rc 1 counts as a completed exchange; any other value is handled as a send
            // failure.
            rc = trx.execute();
            SwitchUtil.clearWarningMessage();
            if (rc != 1) {
                // On a send failure the host fields go onto the whole transaction rather than the
                // item. If the response carries anularCarton = si, the voucher is still attached
                // and the sale validation printed, yet the item is rejected.
                addLoteriaData(RunTime.get().transaction, barCodeLoteria);
                Data response = trx.getResponse();
                String message = response.getStringValue("glosaRechazo");
                if (message != null && message.length() > 0) {
                    RunTime.get().panel.showMessage(message, 1, true);
                } else {
                    RunTime.get().panel.showMessage("ERROR AL ENVIAR AUTORIZACION", 1, true);
                }
                if("si".equals(response.getStringValue("anularCarton"))) {
                    addVoucherToItem(item);

                    // An absent or non-numeric entry throws here and ends in the generic catch, so
                    // the item is rejected with the exception message.
                    int validationCode = Integer.parseInt(item.getDataEntry(ID_LOTERIA_VALIDATION_CODE_ON_SALE));
                    if(validationCode != 0) {
                        RunTime.get().validationMgr.printValidationImmediately(validationCode, item);
                    }
                }
                return false;
            }
            Data response = trx.getResponse();
            // responseCode 0 is the only approval, and the method's final result is derived from
            // this value.
            responseCode = response.getIntValue("responseCode");
            if (responseCode == 0) {
                if (item.isVoid()) {
                    loteriaItemsCount--;
                } else {
                    loteriaItemsCount++;
                }
                addLoteriaData(item, barCodeLoteria);
                addVoucherToItem(item);
                item.setAccumulable(false);

                // Void items print the void validation code and sales the sale code; zero skips
                // printing.
                int validationCode = 0;
                if(item.isVoid()) {
                    validationCode = Integer.parseInt(item.getDataEntry(ID_LOTERIA_VALIDATION_CODE_ON_VOID));
                }
                else {
                    validationCode = Integer.parseInt(item.getDataEntry(ID_LOTERIA_VALIDATION_CODE_ON_SALE));
                }
                if(validationCode != 0) {
                    RunTime.get().validationMgr.printValidationImmediately(validationCode, item);
                }
            } else {
                // A refused request also records its data on the transaction, not the item. For
                // example, responseCode 5 with an empty glosaRechazo shows "ERROR 5 EN
                // AUTORIZACION DE LOTERIA".
                addLoteriaData(RunTime.get().transaction, barCodeLoteria);
                String message = response.getStringValue("glosaRechazo");
                if (message != null && message.length() > 0) {
                    RunTime.get().panel.showMessage(message, 1, true);
                } else {
                    RunTime.get().panel.showMessage("ERROR " + responseCode +
                            " EN AUTORIZACION DE LOTERIA", 1, true);
                }
            }
        } catch (SwitchException e) {
            // A SwitchException is only logged; any other exception also shows its message. Both
            // clear the warning shown before execute.
            SwitchUtil.clearWarningMessage();
            Log.stackTrace(Level.ERROR, SwitchLoteria.class, e);
            return false;
        } catch (Exception ex) {
            SwitchUtil.clearWarningMessage();
            Log.stackTrace(Level.ERROR, SwitchLoteria.class, ex);
            RunTime.get().panel.showMessage(ex.getMessage(), 1, true);
            return false;
        }
        return responseCode == 0;
    }

    /**
     * Copies request and response values from the current trx into item data entries. LOTCOM is
     * added only when request field "11" is non-null, unlike the transaction overload, which
     * always adds it.
     */
    private void addLoteriaData(Item receptor, String barCode) {
        Data response = trx.getResponse();
        Data request = trx.getRequest();
        // The date is a plain concatenation: iso-13 "0315" and iso-12 "142530" give
        // "200315142530".
        String fecha = "20" + response.getStringValue("iso-13")
                + response.getStringValue("iso-12");
        receptor.addDataEntryValue(new InputResult("LOTBAR", barCode.trim()));
        receptor.addDataEntryValue(new InputResult("LOTEMI",
                response.getStringValue("codigoEmisor")));
        receptor.addDataEntryValue(new InputResult("LOTFPC", fecha));
        receptor.addDataEntryValue(new InputResult("LOTFCM", fecha));
        if (request.getStringValue("11") != null) {
            receptor.addDataEntryValue(new InputResult("LOTCOM", request.getStringValue("11")));
        }
        receptor.addDataEntryValue(new InputResult("LOTMNT", request.getStringValue("monto")));
        receptor.addDataEntryValue(new InputResult("LOTCJG", request.getStringValue("codigoJuego")));
        receptor.addDataEntryValue(new InputResult("LOTJ3", response.getStringValue("J3")));
        receptor.addDataEntryValue(new InputResult("LOTCBA",
                request.getStringValue("codigoBarraCarton")));
        receptor.addDataEntryValue(new InputResult("LOTCAR", response.getStringValue("J4")));
        receptor.addDataEntryValue(new InputResult("LOTSOR", response.getStringValue("J9")));
        receptor.addDataEntryValue(new InputResult("LOTS38", response.getStringValue("iso-38")));
        receptor.addDataEntryValue(new InputResult("LOTS39", response.getStringValue("iso-39")));
        receptor.addDataEntryValue(new InputResult("LOTJK", response.getStringValue("JK")));
        // LOTANR is written only when the host marked the ticket for voiding.
        if("si".equals(response.getStringValue("anularCarton"))) {
            receptor.addDataEntryValue(new InputResult("LOTANR", "si"));
        }
    }

    /**
     * Same keys as the item overload, written to the sale transaction; used when an item is
     * refused.
     */
    private void addLoteriaData(com.norsarel.asr.Transaction receptor, String barCode) {
        Data response = trx.getResponse();
        Data request = trx.getRequest();
        String fecha = "20" + response.getStringValue("iso-13")
                + response.getStringValue("iso-12");
        receptor.addDataEntryValue(new InputResult("LOTBAR", barCode.trim()));
        receptor.addDataEntryValue(new InputResult("LOTEMI",
                response.getStringValue("codigoEmisor")));
        receptor.addDataEntryValue(new InputResult("LOTFPC", fecha));
        receptor.addDataEntryValue(new InputResult("LOTFCM", fecha));
        receptor.addDataEntryValue(new InputResult("LOTCOM", request.getStringValue("11")));
        receptor.addDataEntryValue(new InputResult("LOTMNT", request.getStringValue("monto")));
        receptor.addDataEntryValue(new InputResult("LOTCJG", request.getStringValue("codigoJuego")));
        receptor.addDataEntryValue(new InputResult("LOTJ3", response.getStringValue("J3")));
        receptor.addDataEntryValue(new InputResult("LOTCBA",
                request.getStringValue("codigoBarraCarton")));
        receptor.addDataEntryValue(new InputResult("LOTCAR", response.getStringValue("J4")));
        receptor.addDataEntryValue(new InputResult("LOTSOR", response.getStringValue("J9")));
        receptor.addDataEntryValue(new InputResult("LOTS38", response.getStringValue("iso-38")));
        receptor.addDataEntryValue(new InputResult("LOTS39", response.getStringValue("iso-39")));
        receptor.addDataEntryValue(new InputResult("LOTJK", response.getStringValue("JK")));
        if("si".equals(response.getStringValue("anularCarton"))) {
            receptor.addDataEntryValue(new InputResult("LOTANR", "si"));
        }
    }

    /**
     * Voucher lines are numbered from 1, so a three-line voucher adds LOTL1, LOTL2 and LOTL3; the
     * array's length is read directly, so getVoucherCliente must return an array.
     */
    private void addVoucherToItem(Item item) {
        VLinea voucher[]=trx.getVoucherCliente();
        for (int ix=0;ix<voucher.length;ix++){
            //Se agregan las lineas del voucher como datos del item (LOTL1, LOTL2, ...)
            item.addDataEntryValue(new InputResult("LOTL"+(ix+1),voucher[ix].getLinea(), false));
        }
    }

    @Override
    public EventResponse onEvent(RunTime rt, Object source, ActionEvent name, Object value) {
        // Non-sale transactions are ignored entirely, including BEGIN_TRANSACTION, so the count is
        // reset only when a sale begins.
        if (!RunTime.get().transaction.isAnySaleTransaction()) {
            return null;
        }
        if (name.equals(ActionEvent.BEGIN_TRANSACTION))
        {
            loteriaItemsCount = 0;
        }
        else if (name.equals(ActionEvent.VALIDATE_SUSPEND))
        {
            if (RunTime.get().transaction.isAnySaleTransaction() && loteriaItemsCount > 0) {
                return EventResponse.failed(8, "HAY CARTONES DE LOTERIA VENDIDOS");
            }
        }
        else if (name.equals(ActionEvent.VALIDATE_ABORT))
        {
            if (RunTime.get().transaction.isAnySaleTransaction() && loteriaItemsCount > 0) {
                // The result is a failed response when an automatic void is refused, and null
                // otherwise.
                return cancelLoteriaItems();
            }
        }
        return null;
    }

    /**
     * Walks the transaction's clean items and voids, through authorize, every non-void lottery
     * item that has no later matching void item.
     */
    private EventResponse cancelLoteriaItems() {
        RunTime.get().transaction.getCleanItems();
        for (int i = 0; i < RunTime.get().transaction.getCleanItemsSize(); i++) {
            Item item = RunTime.get().transaction.getCleanItems(i);
            if (!item.isVoid() && isLoteriaItem(item)) {
                boolean itemCanceled = false;
                // Only later void items are searched. One later void with the same barcode marks
                // the sale as reversed, and that same void can match more than one earlier sale of
                // the barcode.
                for (int j = i + 1; j < RunTime.get().transaction.getCleanItemsSize() && !itemCanceled; j++) {
                    Item nextItem = RunTime.get().transaction.getCleanItems(j);
                    if (nextItem.isVoid() && isLoteriaItem(nextItem)) {
                        if (isVoidItemLoteria(item, nextItem)) {
                            itemCanceled = true;
                        }
                    }
                }
                if (!itemCanceled) {
                    // The void copies the sale's attributes, amount and the four lottery entries,
                    // so authorize finds the barcode, game code and validation codes it needs.
                    Item voidItem = Item.create();
                    voidItem.copyAttributes(item);
                    AccessHelper.setItemVoid(voidItem);
                    voidItem.setAmt(item.getAmt());
                    voidItem.addDataEntryValue(new InputResult(ID_LOTERIA_BARCODE,
                        item.getDataEntry(ID_LOTERIA_BARCODE)));
                    voidItem.addDataEntryValue(new InputResult(ID_LOTERIA_CODE,
                        item.getDataEntry(ID_LOTERIA_CODE)));
                    voidItem.addDataEntryValue(new InputResult(ID_LOTERIA_VALIDATION_CODE_ON_SALE,
                        item.getDataEntry(ID_LOTERIA_VALIDATION_CODE_ON_SALE)));
                    voidItem.addDataEntryValue(new InputResult(ID_LOTERIA_VALIDATION_CODE_ON_VOID,
                        item.getDataEntry(ID_LOTERIA_VALIDATION_CODE_ON_VOID)));

                    // An approved void decrements loteriaItemsCount and replaces trx. The first
                    // refusal returns immediately, leaving later tickets untried.
                    if (!authorize(voidItem)) {
                        return EventResponse.failed(8,
                            "ERROR AL ANULAR CARTONES DE LOTERIA");
                    }
                }
            }
        }
        return null;
    }

    private boolean isLoteriaItem(Item item) {
        String loteriaBarCode = item.getDataEntry(ID_LOTERIA_BARCODE);
        return loteriaBarCode != null && loteriaBarCode.length() > 0;
    }

    private boolean isVoidItemLoteria(Item item, Item itemVoid) {
        String loteriaBarCode = item.getDataEntry(ID_LOTERIA_BARCODE);
        String voidLoteriaBarCode = itemVoid.getDataEntry(ID_LOTERIA_BARCODE);
        // The first item's barcode is non-null because the caller already passed it through
        // isLoteriaItem.
        return loteriaBarCode.equals(voidLoteriaBarCode);
    }

    @SuppressWarnings("rawtypes")
    @Override
    public void create(Map definition) {}

    public boolean validate(Item item) {
        return true;
    }
}
