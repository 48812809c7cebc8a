/*
 * Runs a Presto or Master Presto cash advance against the switch server and, only on approval,
 * books the paid-out amount and a cash tender in the register and stores response fields as data
 * entries. authorize passes the tenders to compraOnlineRequest. That method builds a request from
 * the SwitchDataEntry, or for the mobile type 3 shows a QR code instead, and then executes it in a
 * loop inside a SwitchPago.handler batch. The batch is left open when the method returns:
 * cancelTransaction cancels it, and onEvent confirms it when the transaction is about to commit.
 */
package com.norsarel.asr.switch_bbr;

import cl.bbr.swt.core.Data;
import cl.bbr.swt.custom.TrxPagoMovilComun;

import com.norsarel.asr.Action;
import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ActionEventCla;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.InputResult;
import com.norsarel.asr.Item;
import com.norsarel.asr.QrCodeUtil;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.Tender;
import com.norsarel.jutils.Log;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Level;

/**
 * <p>
 * Title: SwitchAvancePresto
 * </p>
 * <p>
 * Description: Implementa los Avances o SuperAvances para una Tarjeta Presto o Master Presto.
 * </p>
 * <p>
 * Metodo:<br>
 * Llama al servidor para efectuar el Avance o SuperAvance, y solamente si lo autoriza, se crean
 * las respectivas lineas de Pago activando la suma en el registro y ademas todas las entradas de
 * datos.
 * </p>
 */
public class SwitchAvancePresto extends TransactionImp {

    /** Codigo de registro */
    static final int S_REG_SC_PAIDOUT_1 = 1;

    /** Codigo de registro */
    static final int S_REG_C_PAIDOUT = 6;

    /**
     * Holds the card, installment, insurance and advance-type data that the request is built from;
     * it is read on every call and never replaced.
     */
    private final SwitchDataEntry sw;

    public SwitchAvancePresto(SwitchDataEntry sw) {
        this.sw = sw;
        // Registration happens in the constructor, so onEvent receives
        // ALMOST_COMMITED_TRANSACTION_1 for this instance and can confirm the batch.
        Action.addEventListener(this);
    }

    /**
     * Autoriza la transaccion. Si la transaccion no esta abierta no hace nada; en caso contrario
     * llama al servicio y en caso de ser aprobada se registra el pago.
     * @param tenders
     *            List<Tender>
     * @return boolean true: si efectivamente fue autorizada. false: en caso contrario
     */
    public boolean authorize(List<Tender> tenders) {

        // A transaction that is not open counts as authorized without any call to the server.
        if (!isOpen()) {
            return true;
        }

        // The result is that of compraOnlineRequest: true only when the server approved and the
        // register entries were made.
        if (compraOnlineRequest(tenders)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Cancela la transaccion, solo hace dos cosas, primero llama a la version padre de cancel y
     * luego marca como cancelados los resultados del lote.
     * @return true siempre.
     */
    public boolean cancelTransaction() {
        super.cancelTransaction();
        // Cancels the SwitchPago.handler batch that compraOnlineRequest begins.
        SwitchPago.handler.cancelBatch();
        return true;
    }

    public boolean compraOnlineRequest(List<Tender> tenders) {
        Log.group(getClass()).info("compraOnlineRequest");
        boolean rta = false;
        boolean canceled = false;

        SwitchUtil.setContextData();

        long total = 0;
        Item itm;
        // Each tender's position is negated, booked under S_REG_SC_PAIDOUT_1 and summed, then
        // negated back, so the tender items keep their sign and total is the negated sum; e.g.
        // tenders of 3000 and 2000 give total -5000.
        for (Iterator iter = tenders.iterator(); iter.hasNext();) {
            itm = ( (Tender)iter.next()).getTenderAsItem();
            itm.setPos(-itm.getPos());
            RunTime.get().registry.addTender(S_REG_SC_PAIDOUT_1, itm.getPos());
            total += itm.getPos();
            itm.setPos(-itm.getPos());
        }
        try {
            // tipo selects the service: 3 builds a prestoMovil advance paid by QR, 4 and 5 a
            // masterPresto P1, and any other value a presto P1.
            int tipo = sw.getTipoAvance();
            cl.bbr.swt.core.Transaction trx;

            if (tipo == 3) {
                trx = cl.bbr.swt.core.Transaction.makeTransaction("prestoMovil", "avance");
            } else {
                if (tipo == 4 || tipo == 5) {
                    trx = cl.bbr.swt.core.Transaction.makeTransaction("masterPresto", "P1");
                } else {
                    trx = cl.bbr.swt.core.Transaction.makeTransaction("presto", "P1");
                }
                // The PIN prompt appears only on the card paths, and only when the transaction
                // asks for a PIN or the data entry is SPDH4.
                if (trx.pedirPin() || sw.isSPDH4()){
                    RunTime.get().panel.showMessage("Confirme el monto, las cuotas#e ingrese el pin", 1, true);
                }
            }

            Data request = trx.getRequest();
            // Credit type starts at 17, becomes 18 for advance types 1 and 4, and is forced to 14
            // for a single installment whatever the type; e.g. type 2 with 6 installments sends
            // 17, and type 4 with 1 installment sends 14. A non-numeric installment count throws
            // here and is handled by the outer catch, before any batch is begun.
            int tipoCredito = 17;
            if (sw.getTipoAvance() == 1 || sw.getTipoAvance() == 4) {
                tipoCredito = 18;
            }
            if (Integer.parseInt(sw.getNroCuotas()) == 1) {
                tipoCredito = 14;
            }

            request.setValue("nroBoleta", RunTime.get().terminal.getTransactionNumber());

            if (tipo != 3) {
                String nroTarjeta = SwitchUtil.getNroTarjeta(sw.getNroTarjeta());
                request.setValue("numTarj", nroTarjeta);
                // monto is sent positive: a total of -5000 goes out as 5000.
                request.setValue("monto", -total);
                request.setValue("numCuotas", sw.getNroCuotas());
                request.setValue("tipoCredito", tipoCredito);
                if (sw.getCodigoAutorizacion() != null) {
                    request.setValue("codServicio", sw.getCodigoAutorizacion());
                }
                if (sw.getCvv() != null) {
                    request.setValue("cvv12", sw.getCvv());
                }
                if (sw.getFechaVencimientoMM() != null) {
                    request.setValue("fechaVencimiento", sw.getFechaVencimientoMM());
                }
                // modoLectura is 2 for manually keyed cards and 1 otherwise.
                request.setValue("modoLectura", (sw.isManual()) ? 2 : 1);
                if (sw.getRutWithDv() != null) {
                    request.setValue("rut", sw.getRutWithDv());
                }
                if (sw.getTrack1() != null) {
                    request.setValue("nombre", SwitchUtil.getNameFromTrack1(sw.getTrack1()));
                }
                // Seguros opcionales
                request.setValue("seguroOpcional1", sw.getSeguroOpcional1());
                request.setValue("seguroOpcional2", sw.getSeguroOpcional2());
                request.setValue("seguroOpcional3", sw.getSeguroOpcional3());
                
                // The quote fields (quote id, mandatory insurances, tax, commission, rates,
                // installment value and total) are sent only when a total credit amount above zero
                // was quoted.
                if (sw.getMontoTotalCredito() > 0) {
                    request.setValue("idCotizacion", sw.getIdCotizacion());
                    request.setValue("seguroObligatorio1", sw.getSeguroObligatorio1());
                    request.setValue("seguroObligatorio2", sw.getSeguroObligatorio2());
                    request.setValue("impuesto", sw.getImpuesto());
                    request.setValue("comision", sw.getComision());
                    request.setValue("tasaMensual", sw.getTasaMensual());
                    request.setValue("tasaAnual", sw.getTasaAnual());
                    request.setValue("valorCuota", sw.getValorCuota());
                    request.setValue("montoTotalCredito", sw.getMontoTotalCredito());
                }

            } else {
                String qrCode = "";
                try {
                    // For type 3 the mobile-payment transaction generates the QR code from the
                    // positive amount, the credit type and the installment count; trx must be a
                    // TrxPagoMovilComun for this cast. If generation fails, the error is logged
                    // and an empty code is still published and shown.
                    qrCode = ( (TrxPagoMovilComun)trx).getQR( -total, tipoCredito,
                            Integer.parseInt(sw.getNroCuotas()));
                } catch (Exception ex) {
                    Log.stackTrace(Level.ERROR, getClass(), ex);
                    qrCode = "";
                }

                Action.publishEvent(this, ActionEventCla.DATA_ENTERED, qrCode);

                // The result of showQRCode seeds canceled: when it is true, the server loop below
                // is skipped and the method returns false.
                canceled = QrCodeUtil.showQRCode(qrCode);
            }

            // The batch is begun before the first execute and stays open after this method
            // returns.
            SwitchPago.handler.beginBatch();

            // Repite la consulta mientras no se cancele
            while (!canceled) {
                SwitchUtil.showWarningMessage("Esperando Respuesta");
                // An rc of 1 or 2 means a response arrived; any other code shows ERROR CONSULTA
                // and ends the loop with rta false.
                int rc = trx.execute();
                SwitchUtil.clearWarningMessage();
                Log.group(getClass()).info("Transaction Ok, " + (rc == 1));

                if (rc != 1 && rc != 2) {
                    RunTime.get().panel.clearLink("ERROR CONSULTA", 1);
                    Log.group(getClass()).info("ERROR CONSULTA");
                    canceled = true;
                } else {
                    Data response = trx.getResponse();

                    // Approval needs both rc 1 and codResp 0; anything else is shown as a
                    // rejection using glosaRechazo, or RECHAZADA when the server sent no text.
                    if (rc != 1
                            || 0 != response.getIntValue("codResp")) {
                        String message = response.getStringValue("glosaRechazo");
                        if (message == null) {
                            message = "RECHAZADA";
                        }
                        RunTime.get().panel.clearLink(message, 1);
                        // Only a mobile advance rejected with codResp 300 offers a retry. An
                        // answer of 1 stops; any other answer leaves canceled false, so the loop
                        // executes the same transaction again. Every other rejection ends the loop
                        // with rta false.
                        if (tipo == 3 && 300 == response.getIntValue("codResp")) {
                            int resp = RunTime.get().panel.showMessage("Desea reintentar?",
                                    3, true);
                            if (resp == 1) {
                                canceled = true;
                            }
                        } else {
                            rta = false;
                            canceled = true;
                        }
                    } else {

                        // Optional response amounts are recorded only when present and non-empty,
                        // each under its own data-entry code.
                        if (response.getStringValue("montoDesempleo") != null
                                && response.getStringValue("montoDesempleo").length() > 0) {
                            RunTime.get()
                                    .transaction
                                    .addDataEntryValue(new InputResult("SWSGCE", response.getStringValue("montoDesempleo")));
                        }
                        if (response.getStringValue("montoDesgravamen") != null
                                && response.getStringValue("montoDesgravamen").length() > 0) {
                            RunTime.get()
                                    .transaction
                                    .addDataEntryValue(new InputResult("SWDSGR", response.getStringValue("montoDesgravamen")));
                        }

                        RunTime.get().transaction.addDataEntryValue(new InputResult("SWTPCR", "" + tipoCredito));
                        RunTime.get().transaction.addDataEntryValue(new InputResult("SWSANC", sw.getNroCuotas()));
                        if (response.getStringValue("codAut") != null
                                && response.getStringValue("codAut").length() > 0) {
                            RunTime.get().transaction.addDataEntryValue(new InputResult("SWSACA", response.getStringValue("codAut")));
                        }
                        // index runs from 1 to 3, matching the three optional insurances sent in
                        // the request, and builds the keys montoSeguroOpcional1 to 3 and the codes
                        // SWDSO1 to 3.
                        for (int index = 1; index < 4; index++) {
                            if (response.getStringValue("montoSeguroOpcional"+index) != null
                                    && response.getStringValue("montoSeguroOpcional"+index).length() > 0) {
                                RunTime.get().transaction
                                        .addDataEntryValue(new InputResult("SWDSO"+index, response.getStringValue("montoSeguroOpcional"+index)));
                            }    
                        }

                        if (tipo == 3) {
                            String numTarj = response.getStringValue("numTarj");
                            // For the mobile advance the card number comes from the server
                            // response and replaces any SWMSNT value already entered.
                            RunTime.get().transaction.replaceDataEntryValue(new InputResult("SWMSNT", numTarj));
                            Log.group(SwitchUtil.class).info("SwitchAvancePresto numTarj:  " + numTarj);
                        }
                        SwitchUtil.printVouchers(trx, getPrinterDefinition());
                        // The advance is paid out as a cash tender (code 1) of total, which is
                        // negative: a 5000 advance books -5000 as tender 1 and also adds total
                        // under S_REG_C_PAIDOUT.
                        Item itmEffective = Item.create();
                        itmEffective.setPos(total);
                        itmEffective.tnd = 1;
                        RunTime.get().registry.addTender(1, itmEffective.getPos());
                        RunTime.get().registry.add(S_REG_C_PAIDOUT, 1, 1, total);
                        rta = true;
                        canceled = true;
                    }
                }
            }

        } catch (Exception e) {
            // Any exception, whether from parsing, execute or the register, clears the waiting
            // message and shows ERROR CONSULTA. The method then returns false, because rta becomes
            // true only after every step of the approved path.
            SwitchUtil.clearWarningMessage();
            Log.group(getClass()).info("ERROR CONSULTA");
            Log.stackTrace(Level.ERROR, getClass(), e);
            RunTime.get().panel.clearLink("ERROR CONSULTA", 1);
        }

        return rta;
    }

    /**
     * Copies selected response fields into data entries created with the flag false, skipping null
     * values. The two arrays are parallel: the i-th response key is stored under the i-th code, so
     * both must keep the same length and order.
     */
    public void addDataEntryValues(SwitchDataEntry sw, Data response) {
        String[] values = { "codAut", "disponible", "tipoCredito", "valorCuota",
                "montoFinalCredito", "tasaInteres", "puntosOtorgados", "cargoFijo", "impuesto",
                "disponibleSA", "fechaDesde" };

        String[] dataEntryCode = { "AUTORI", "DISP", "CREDITO", "VLCTA", "MNTFIN", "TASA",
                "PUNTOS", "CARGO", "IMP", "DISPSA", "FECHA" };

        for (int i = 0; i < values.length; i++) {
            String value = response.getStringValue(values[i]);
            if (value != null) {
                RunTime.get().transaction.addDataEntryValue(new InputResult(dataEntryCode[i],
                        value, false));
            }
        }
        
        // Ultimos 4 digitos de la tarjeta
        String dato = sw.getNroTarjeta();
        // Keeps only the last four digits, e.g. 1234567890 gives 7890; a missing number or one
        // shorter than four digits adds nothing.
        if (dato != null && dato.length() >= 4) {
            dato = dato.substring(dato.length() - 4);

            RunTime.get().transaction.addDataEntryValue(new InputResult("SWKEUT", dato, false));
        }
        // Tipo de avance
        dato = "";
        // Types 1, 3 and 4 are labelled AVANCE, and types 2 and 5 SUPER AVANCE; any other type
        // adds no SWSTTA entry.
        if (sw.getTipoAvance() == 1
                || sw.getTipoAvance() == 3
                || sw.getTipoAvance() == 4) {
            dato = "AVANCE";
        }
        if (sw.getTipoAvance() == 2
                || sw.getTipoAvance() == 5) {
            dato = "SUPER AVANCE";
        }
        if (dato.length() > 0) {
            RunTime.get().transaction.addDataEntryValue(new InputResult("SWSTTA", dato, false));
        }
        // Tasa anual a partir de la tasa mensual
        String tasaInteres = response.getStringValue("tasaInteres");
        // The annual rate is the monthly rate times twelve, e.g. "2" gives "24"; the text must be
        // a whole number or new Integer throws NumberFormatException.
        if (tasaInteres != null && tasaInteres.length() > 0) {
            RunTime.get().transaction.addDataEntryValue(
                    new InputResult("TASAAN", ""+(new Integer(tasaInteres).intValue()*12), false));
        }

    }

    /**
     * Reacciona ante eventos del runtime, principalmente se suscribe para confirmar el lote
     * cuando la transaccion esta por comprometerse.
     * @param runtime RunTime
     * @param source Object
     * @param name ActionEvent
     * @param value Object Boolean
     * @return EventResponse Retorna la respuesta de la version padre si no es OK, de lo
     *         contrario null.
     */
    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent name, Object value) {
        // Quiere decir que no resolvio el evento, por lo tanto se debe
        // ignorar.
        EventResponse rta = super.onEvent(runtime, source, name, value);
        // An event the parent does not report as OK is returned unchanged, with no further
        // handling.
        if (!EventResponse.isOk(rta)) {
            return rta;
        }

        if (ActionEvent.ALMOST_COMMITED_TRANSACTION_1.equals(name)) {
            if (isOpen()) {
                // The batch is confirmed only for an open transaction and a false event value;
                // value must be a Boolean or the cast fails.
                if ( ( (Boolean)value).booleanValue() == false) {
                    SwitchPago.handler.confirmBatch();
                }
            }
        }

        return null;
    }

}
