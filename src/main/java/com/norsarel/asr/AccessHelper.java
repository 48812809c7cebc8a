/*
 * Static helpers that act on the POS runtime's shared globals (Struc, Basis, Action, RunTime) for
 * outside callers. Voucher printing turns an array of VLinea lines into one Validation of barcode,
 * text and printer-command elements, then queues it as a temporary validation. Item voiding and
 * adding build generated items that skip the supervisor prompt and data-entry processing. Voiding
 * works on the shared Struc.itm and runs the GdPrice action on it, so callers must not rely on
 * Struc.itm keeping its value.
 */
package com.norsarel.asr;

import cl.bbr.payment.VLinea;
import cl.bbr.payment.VLineaCodigoBarra;

import com.norsarel.asr.switch_bbr.SwitchUtil;
import com.norsarel.jutils.Log;

public class AccessHelper {

    public static void setTraCancelling(boolean canceling) {
        Struc.tra.canceling = canceling;
    }

    public static void printVoucher(VLinea[] voucher, int station, int printingPlace) {
        // Uses dnfType 0, and through the next overload allows reprint.
        AccessHelper.printVoucher(voucher, station, printingPlace, 0);
    }

    public static void printVoucher(VLinea[] voucher, int station, int printingPlace, int dnfType) {
        printVoucher(voucher, station, printingPlace, dnfType, true);
    }

    public static void printVoucher(VLinea[] voucher, int station, int printingPlace, int dnfType, boolean reprintAvailable) {
        // A null or empty voucher does nothing: no validation is built or queued.
        if (voucher != null && voucher.length > 0) {
            // Takes the code after the highest one ValidationMgr reports. The printed validation
            // and its prompt validation share this code.
            int code = ValidationMgr.getInstance().getMaximumValidationCode() + 1;
            Validation validation = new Validation(code, 10, station, printingPlace);
            validation.setDNFType(dnfType);
            validation.setReprintAvailable(reprintAvailable);
            // A second Validation, built without the 10 argument, only carries the "INSERTE
            // DOCUMENTO" prompt that is set as the message.
            Validation val = new Validation(code, station, printingPlace);
            ValidationLine lineMessage = new ValidationLine(val);
            lineMessage.addValidationPrintElement(new ValidationPrintTextElement("INSERTE DOCUMENTO"));
            validation.setMessage(lineMessage);

            Log.group(SwitchUtil.class).info("+ PrintVoucher station: " + station + " DNFType:" + dnfType);
            // Null entries are skipped. Barcode lines become one barcode element, and every other
            // line becomes a text line.
            for (int i = 0; i < voucher.length; i++) {
                VLinea vL = voucher[i];
                if (vL != null) {
                    if (vL instanceof VLineaCodigoBarra) {
                        VLineaCodigoBarra vLCB = (VLineaCodigoBarra) vL;
                        String nroUnico = vLCB.getLinea();
                        Log.group(SwitchUtil.class).info("printVoucher nroUnico:  " + nroUnico);
                        ValidationPrinterBarCode validationBarCode = new ValidationPrinterBarCode(nroUnico, vLCB.getSymbology(), vLCB.getHeight(), vLCB.getWidth(), vLCB.getAlignment(), vLCB.getTextPosition());
                        validation.addValidationElement(validationBarCode);
                        Log.group(SwitchUtil.class).info("Print BarCode:" + nroUnico);
                    } else {
                        Log.group(SwitchUtil.class).info("Voucher Text Line:" + vL.getLinea());
                        if (vL.isBold()) {
                            // Bold text lines are bracketed by printer command 9 before the line
                            // and command 10 after it.
                            validation.addValidationElement(new ValidationPrinterCommand(9));
                        }
                        String linea = vL.getLinea();
                        if (vL.isCentered()) {
                            // Ancho de linea fijo para centrar el texto
                            int maxColumns = 40;
                            // Integer halving drops the odd space: a 30-char line gets (40-30)/2 =
                            // 5 leading spaces, and a 31-char line gets 4. Lines of 40 or more
                            // chars are left as they are.
                            if (linea.length() < maxColumns) {
                                int spaces = (maxColumns - linea.length()) / 2;
                                for (int j = 0; j < spaces; j++) {
                                    linea = " " + linea;
                                }
                            }
                        }
                        ValidationLine line = new ValidationLine(validation);
                        line.addValidationPrintElement(new ValidationPrintTextElement(linea));
                        validation.addValidationElement(line);
                        if (vL.isBold()) {
                            validation.addValidationElement(new ValidationPrinterCommand(10));
                        }

                    }
                }
            }
            // Queued with a new empty Item and 0 as the remaining arguments.
            RunTime.get().validationMgr.addTemporaryValidation(validation, Item.create(), 0);
            Log.group(SwitchUtil.class).info("- PrintVoucher station: " + station);
        }
    }

    /**
     * Anula el item indicado; si el total de la transaccion queda en cero y
     * se indica item1Peso, se registra ademas ese item con cantidad 1.
     *
     * @param item
     * @param item1Peso
     */
    public static void voidItem(Item item, String item1Peso) {
        // The event's nxt and alt are saved here and written back at the end, so the caller sees
        // the same values after the pricing actions run.
        int next = Basis.event.nxt;
        int alt = Basis.event.alt;
        // Input is reset to the voided item's number so the pricing action works on that code.
        Basis.input.reset(item.number);
        Struc.itm = Item.create();
        Struc.itm.spf1 = 2;//Anulación
        Struc.itm.qty = item.qty;
        Struc.itm.prpov = item.price;
        Struc.itm.setEnableAskForSupervisor(false);
        Struc.itm.setProccessDataEntry(false);
        Struc.itm.generatedItem = true;
        // Only data-entry values flagged as primary key are copied to the void item.
        for (InputResult d : item.getDataEntryValues()) {
            if (d.isPrimaryKey()){
                Struc.itm.addDataEntryValue(d);
            }
        }

        Action.get(GdPrice.class).action2(0);
        if (Struc.tra.amt == 0 && item1Peso != null) {
            Struc.itm = Item.create();
            Action.input.reset(item1Peso);
            Struc.itm.qty = 1;
            Struc.itm.setEnableAskForSupervisor(false);
            Struc.itm.setProccessDataEntry(false);
            Struc.itm.generatedItem = true;
            Action.get(GdPrice.class).action2(0);
        }
        Basis.event.nxt = next;
        Basis.event.alt = alt;
    }

    public static int getOptionSalesMan() {
        // Reads slot 5 of the options array.
        return Struc.options[5];//SALESMAN_OPTION = 5;
    }

    public static ErrorCode authorizeSupervisor() {
        // Clears only bit 0x10 of the input lock before the remote supervisor check; for example,
        // lock 0x13 becomes 0x03.
        Action.input.setLck(Action.input.getLck() & ~0x10);//Limpia el bit 0x10
        return GdSigns.chk_autho_remote(null, "Supervisor:");
    }

    public static void setItemVoid(Item voidItem) {
        // Sets bit 2 with OR and keeps the other spf1 flags, whereas voidItem assigns spf1 = 2
        // outright.
        voidItem.spf1 |= 2;
    }

    public static String editMoney(int i, long total) {
        return Basis.editMoney(i, total);
    }

    public static void addItem(String barCode, int price) {
        Item itm = Item.create();
        itm.setNumber(barCode);
        itm.setQuantity(1);
        itm.setPrice(price);
        // The price is set both as the item price and as unitPriceToSet. The item is added with
        // the barcode and 0L.
        itm.unitPriceToSet = price;
        itm.setEnableAskForSupervisor(false);
        itm.setProccessDataEntry(false);
        itm.generatedItem = true;
        RunTime.get().transaction.addItem(barCode, 0L, itm);
    }
}
