/*
 * Authorizes switch payment tenders for a transaction, acting both as an authorization plug-in and
 * as a listener of runtime transaction events. Each switch tender is first checked against
 * repetition rules and amount limits, then authorize(position, ...) adds its payment medium to one
 * shared Pago and stores the tender at the same index in the tenders list. When the runtime fires
 * AUTHORIZE_TRANSACTION_AFTER_TENDERS, authorize() runs the whole Pago against the switch, with
 * retry, supervisor override or QR display, copies the results into the tenders and prints
 * vouchers. Other events confirm, cancel or reset the batch through the static handler, and init()
 * clears all per-transaction state between transactions.
 */
package com.norsarel.asr.switch_bbr;

import cl.bbr.payment.Cheque;
import cl.bbr.payment.MedioPago;
import cl.bbr.payment.MedioPagoException;
import cl.bbr.payment.Pago;
import cl.bbr.payment.PagoMovilPresto;
import cl.bbr.payment.TarjetaBancaria;
import cl.bbr.payment.TarjetaCMR;
import cl.bbr.payment.TarjetaCredito;
import cl.bbr.payment.TarjetaDebito;
import cl.bbr.payment.TarjetaMasterPresto;
import cl.bbr.payment.TarjetaPresto;
import cl.bbr.payment.TarjetaRegalo;
import cl.bbr.payment.TarjetaRipley;
import cl.bbr.payment.TarjetaTransbank;
import cl.bbr.payment.ValeCheque;
import cl.bbr.swt.core.SwitchClient;
import cl.bbr.swt.core.SwitchException;

import com.norsarel.asr.AccessHelper;
import com.norsarel.asr.Action;
import com.norsarel.asr.ActionEvent;
import com.norsarel.asr.ActionEventCla;
import com.norsarel.asr.ErrorCode;
import com.norsarel.asr.EventResponse;
import com.norsarel.asr.IAuthorization;
import com.norsarel.asr.IEventListener;
import com.norsarel.asr.IGdPos;
import com.norsarel.asr.InputResult;
import com.norsarel.asr.Item;
import com.norsarel.asr.QrCodeUtil;
import com.norsarel.asr.RunTime;
import com.norsarel.asr.Tender;
import com.norsarel.asr.TxRelationship;
import com.norsarel.idcreader.TenderRecord;
import com.norsarel.idcreader.TransactionArray;
import com.norsarel.jutils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;

/**
 * Keeps one Pago per transaction. The createPago flag decides whether the next added tender starts
 * a fresh Pago, and it is raised again by init() and at the start of authorize().
 */
public class SwitchPago implements IEventListener, IAuthorization {

    /**
     * Payment built for the current transaction; null after init() until the first switch tender
     * is added.
     */
    private Pago pago;
    /**
     * Printer definitions keyed by tender code, filled by init(runtime, map, code) and looked up
     * with each authorized tender's tnd when vouchers are printed; a code with no entry puts null
     * in the list passed to printVouchers.
     */
    private Map<Integer, Map> printerDefinition;
    /**
     * Gate checked by both authorize methods. The constructor leaves it false, so nothing is
     * authorized until init() runs again, for example on BEGIN_TRANSACTION.
     */
    private boolean initialized;
    /**
     * Kept index-aligned with the media in pago: entry i is the tender whose medium is
     * pago.getMedioPago(i), because both are appended together in authorize(position, ...). Later
     * loops rely on this pairing.
     */
    private List<Item> tenders; // Lista de tender
    /**
     * Medium of the tender most recently read by validateDataEntry. It is reset on every call, but
     * the two limits below keep their previous values when the tender carries no
     * SwitchAuthorizationObject.
     */
    private MedioPago swMedioPago;
    /**
     * A limit of 0 means no limit, since validateWithFinalAmount skips the check when it is 0.
     */
    private Long swMontoMinimo;
    private Long swMontoMaximo;
    /**
     * Data entry code run by pedirCodigoTelefonico to read the phone authorization code; static,
     * so shared by all instances.
     */
    public static int dataEntryCodeTarjetaCmr = 0;

    /**
     * When true, the next authorize(position, ...) builds a new Pago and clears tenders; it is
     * then set false, and set true again by init() and authorize().
     */
    public boolean createPago = true;
    /**
     * Limits the PIN or ESC prompt to once per Pago.
     */
    public boolean pinMessageShowed = false;

    /**
     * Static batch handler shared by all instances. It must be assigned before authorize() and the
     * transaction events use it; only the handler.authorized call is guarded against null.
     */
    public static ISwitchHandler handler = null;
    /**
     * Set on IMPORT_TRX_VALIDATE to the last non-empty trimmed TBKUNI value among the imported
     * tenders, or left null.
     */
    public static String numeroUnicoOriginal = null;   // almacena el numero unico original de la transaccion
    
    /**
     * Static mode flag that changes how credit amounts are sent and which authorization key is
     * read. init() resets it and assignAuthorizationData turns it on when it finds a
     * TarjetaTransbank, so it stays on until the next init().
     */
    public static boolean isSPDH4 = false;

    /**
     * Creates the collections before init(), which clears tenders and needs the list to exist. It
     * then registers for runtime events and loads the switch client data; a failed loadAll is
     * logged and construction continues.
     */
    public SwitchPago() {
        Log.group(this.getClass()).info("Create Switch Pago");
        try {
            tenders = new ArrayList<Item>();
            printerDefinition = new HashMap<Integer, Map>();

            init();
            // Overrides the true set by init(), so a new instance refuses authorization until
            // init() is called again.
            initialized = false;
            RunTime.get().addEventListener(this);

            try {
                cl.bbr.swt.core.SwitchClient.loadAll();
            } catch (SwitchException e) {
                Log.group(getClass()).info("Error LoadAll");
                Log.stackTrace(Level.ERROR, this.getClass(), e);
            }
        } catch (Exception e) {
            Log.stackTrace(Level.ERROR, this.getClass(), e);
        }
    }

    /**
     * Shows an error or status text on the panel through clearLink with argument 1, the form used
     * for every such message here.
     */
    private void showMessage(String message) {
        RunTime.get().panel.clearLink(message,1);
    }

    /**
     * Resets every per-transaction field, including the shared static isSPDH4, and marks the
     * instance initialized. It runs on transaction begin, commit, revert and cancel, and after a
     * failed authorize().
     */
    public final void init() {
        pago = null;
        //limpiamos los tenders
        tenders.clear();
        
        swMedioPago = null;
        swMontoMinimo = null;
        swMontoMaximo = null;
        initialized = true;
        createPago = true;
        isSPDH4 = false;
        pinMessageShowed = false;
    }

    /**
     * Registers a printer definition for a tender code; a second call for the same code replaces
     * the first. The runtime argument is not used.
     */
    public void init(RunTime runtime, Map printerDefinition, int tenderCode) {
        this.printerDefinition.put(new Integer(tenderCode), printerDefinition);
    }

    /**
     * Obtiene el medio de pago y los montos limite desde el tender.
     * Retorna true si el tender trae un medio de pago del switch.
     */
    private boolean validateDataEntry(Item tender) {
        // Cleared first so a tender without a SwitchAuthorizationObject makes the method return
        // false instead of reusing the previous medium.
        swMedioPago = null;
        Object obj = tender.getAutorizationObject();
        if (obj instanceof SwitchAuthorizationObject) {
            swMedioPago = ((SwitchAuthorizationObject) obj).swMedioPago;
            swMontoMaximo = ((SwitchAuthorizationObject) obj).swMontoMaximo;
            swMontoMinimo = ((SwitchAuthorizationObject) obj).swMontoMinimo;
            // Null limits become 0, which the amount checks treat as unlimited.
            if (swMontoMinimo == null) {
                swMontoMinimo = new Long(0);
            }

            if (swMontoMaximo == null) {
                swMontoMaximo = new Long(0);
            }
        }
        return swMedioPago != null;
    }

    /**
     * Prepares a failed medium for another attempt by setting the supervisor key and, for
     * TarjetaCMR only, the phone authorization code. The retry itself happens when the authorize()
     * loop calls pago.autorizar() again; nothing changes when pago is null.
     */
    private void reauthorizePago(MedioPago author, String llaveSupervisor, String codigoTelefonico) throws MedioPagoException {
        if(pago != null) {
            author.setLlaveSupervisor(llaveSupervisor);
            if(codigoTelefonico != null&& author instanceof TarjetaCMR) {
                ((TarjetaCMR) author).setAutorizacionTelefonica(codigoTelefonico);
            }
        } else {
            Log.group(this.getClass()).error("Pago object is null, cannot reauthorize");
        }
    }
    
    /**
     * Sets the switch context data and returns a new Pago, put in mode 2 when the transaction
     * contains any void. The result is not stored here; the caller assigns it to pago.
     */
    public Pago createPago() {
        // pone los datos de contexto
        SwitchUtil.setContextData();

        Pago _pago = new Pago();

        //si hay alguna cancelacion procede a cancelar
        if (RunTime.get().transaction.isAnyVoidTransaction()) {
            _pago.setModo(2);
        }
        return _pago;
    }

    /**
     * Agregar un tender de tipo Switch
     */
    public boolean authorize(int position, RunTime runtime, Item tender, String moneyStr) {
        // Adds one switch tender: it reads the medium, starts a new Pago if createPago is set,
        // loads the amounts into the medium, then appends the medium to pago and the tender to
        // tenders. It returns false when not initialized, when the tender carries no switch
        // medium, or when pago.agregar fails; in that case the tender is not added, so the two
        // lists stay aligned. position, runtime and moneyStr are not used.
        Log.group(this.getClass()).info("Adding Tender");
        if (!initialized) {
            Log.group(this.getClass()).error("Error class not initialized");
            return false;
        }

        // Obtenemos los 3 valiabelese
        if (!validateDataEntry(tender)) {
            Log.group(this.getClass()).error("Could not validate data entry");
            return false;
        }

        // First tender after init() or after an authorize() run: a fresh Pago replaces the old
        // one, and the tender list and the PIN prompt flag restart.
        if (createPago) {
            pago = createPago();
            createPago = false;
            pinMessageShowed = false;
            tenders.clear();
            
            Log.group(this.getClass()).info("Creating Pago");
            Log.group(this.getClass()).info("Tender size = " + tenders.size());
            Log.group(this.getClass()).info("Pago object = " + pago.toString());
        }

        if (pago != null) {
            // La agregamos
            try {
                setMonto(swMedioPago, tender);

                // The prompt appears when the medium asks for a PIN, or in isSPDH4 mode for any
                // medium except PagoMovilPresto. Voids get the ESC text instead, and
                // pinMessageShowed keeps it to one display per Pago.
                if (swMedioPago.pedirPin() || (isSPDH4 && !(swMedioPago instanceof PagoMovilPresto))) {
                    if (RunTime.get().transaction.isAnyVoidTransaction()) {
                        if( !pinMessageShowed ) {
                            RunTime.get().panel.showMessage("Presione ESC", 1,true);
                            pinMessageShowed = true;
                        }
                    } else {
                        if (!pinMessageShowed) {
                            RunTime.get().panel.showMessage("Confirme el monto, las cuotas#e ingrese el pin", 1,true);
                            pinMessageShowed = true;
                        }
                    }
                }

                pago.agregar(swMedioPago);
                // Asociamos el tender a la lista
                tenders.add(tender);
                
                return true;

            } catch (MedioPagoException onError) {
                Log.group(this.getClass()).info("Error creating pago: " + onError);
                return false;
            }
        }
        return false;
    }

    /*
     * Seteo de monto en el pago
     */
    private void setMonto(MedioPago medioPago, Item tender) {
        // Writes the tender amounts into the medium under keys that depend on its type. ValeCheque
        // is tested before Cheque, so a medium matching both gets only monto. For example, a
        // TarjetaDebito tender with amt 10000 and cashBack 2000 gets montoCompra 8000 and
        // montoVuelto 2000.
        if (medioPago instanceof ValeCheque) {
            medioPago.setValue("monto", tender.getAmt());
        } else if (medioPago instanceof Cheque) {
            // Cheque also receives the whole transaction amount alongside its own.
            medioPago.setValue("monto_cheque", tender.getAmt());
            medioPago.setValue("monto_total", RunTime.get().transaction.getAmt());
        } else if (medioPago instanceof TarjetaCredito) {
            // In isSPDH4 mode the donation is sent on its own and the purchase is negated on
            // voids. Otherwise the donation is folded in, so amt 10000 with donation 500 gives
            // montoCompra 10500, and the sign is kept.
            if( isSPDH4 ) {
                if( RunTime.get().transaction.isAnyVoidTransaction()) {
                    medioPago.setValue("montoCompra", -tender.getAmt());
                } else {
                    medioPago.setValue("montoCompra", tender.getAmt());
                }
                medioPago.setValue("montoDonacion", tender.getDonation());
            } else {
                medioPago.setValue("montoCompra", tender.getAmt() + tender.getDonation());
            }

            medioPago.setValue("montoPropina", 0);
        } else if (medioPago instanceof TarjetaDebito) {
            // Debit amounts are not negated, even when the transaction has a void.
            medioPago.setValue("montoCompra", tender.getAmt() - tender.getCashBack());
            medioPago.setValue("montoDonacion", tender.getDonation());
            medioPago.setValue("montoVuelto", tender.getCashBack());
            
        } else if (medioPago instanceof TarjetaPresto || medioPago instanceof TarjetaMasterPresto || medioPago instanceof PagoMovilPresto) {
            // On a void only the negated amount is set; neither donation nor cashback is sent.
            if( RunTime.get().transaction.isAnyVoidTransaction()) {
                medioPago.setValue("monto", -tender.getAmt());
            } else {
                medioPago.setValue("monto", tender.getAmt() + tender.getDonation());
                medioPago.setValue("montoVuelto", tender.getCashBack());
            }
        } else {
            // Any other medium type gets its amount under monto, negated when the transaction has
            // a void.
            if( RunTime.get().transaction.isAnyVoidTransaction()) {
                medioPago.setValue("monto", -tender.getAmt());
            } else {
                medioPago.setValue("monto", tender.getAmt());
            }
        }
    }

    /**
     * Authorizes every medium of the current Pago in one batch and fills the tenders with the
     * results. createPago is raised first, so whatever the outcome the next added tender starts a
     * new Pago. On success it stores the data and prints vouchers; on failure it calls init() and
     * returns false.
     */
    public boolean authorize() {
        Log.group(this.getClass()).info("Entering authorize");

        boolean authorized = false;
        boolean canceled = false;
        createPago = true;

        // An empty tender list counts as success, so transactions without switch tenders pass the
        // authorization event.
        if (tenders.size() == 0) {
            Log.group(this.getClass()).info("No tenders to authorize");
            return true;
        }

        if (!initialized) {
            Log.group(this.getClass()).error("Error class not initialized");
            return false;
        }

        if (pago == null) {
            Log.group(this.getClass()).info("Pago object is null");
            return false;
        }

        // Opens the handler batch before any switch call; onEvent later confirms it on commit or
        // cancels it on revert or cancel.
        handler.beginBatch();
        
        // Si es venta mostramos QR
        if (!RunTime.get().transaction.isAnyVoidTransaction()) {
            // For sales only, each PagoMovilPresto gets a QR code built from its monto,
            // tipoCredito and numCuotas. numCuotas falls back to 1 when it cannot be parsed, and a
            // QR failure sends an empty code. showQRCode sets canceled, so with several such media
            // the last one decides whether the authorization loop runs at all.
            for (int i = 0; i < pago.size(); i++) {
                if (pago.getMedioPago(i) instanceof PagoMovilPresto) {

                    PagoMovilPresto tarjeta = (PagoMovilPresto) pago.getMedioPago(i);
                    int monto = Integer.parseInt(tarjeta.stringValue("monto"));
                    int tipo_credito = Integer.parseInt(tarjeta.stringValue("tipoCredito"));
                    int cuotas = 1;
                    try {
                        cuotas = Integer.parseInt(tarjeta.stringValue("numCuotas"));
                    } catch (Exception e) {
                    }

                    String qrCode = "";
                    try {
                        qrCode = ((PagoMovilPresto) pago.getMedioPago(i)).getQR(monto, tipo_credito, cuotas);
                    } catch (Exception onError) {
                        Log.stackTrace(Level.ERROR, this.getClass(), onError);
                        qrCode = "";
                    }
                    Action.publishEvent(this, ActionEventCla.DATA_ENTERED,qrCode);
                    canceled = QrCodeUtil.showQRCode(qrCode);

                }
            }
        }
        
        // loop autorizar
        while (!canceled && !authorized) {
            // Each pass calls pago.autorizar() for the whole Pago. SwitchException and unexpected
            // exceptions end the loop as canceled; a MedioPagoException may lead to another pass
            // after a retry answer or a supervisor override, and otherwise ends the loop as
            // canceled too.
            try {

                SwitchUtil.showWarningMessage("Autorizando Pagos");

                // Autorizamos el pago
                pago.autorizar();

                SwitchUtil.clearWarningMessage();
                authorized = true;

                // Si son TarjetaPresto...
                for (int i = 0; i < pago.size(); i++) {
                    // For the three types TarjetaPresto, TarjetaMasterPresto and PagoMovilPresto,
                    // the handler is told of each authorized medium. The first two are offered
                    // change before that.
                    MedioPago medioPago = pago.getMedioPago(i);
                    if (medioPago instanceof TarjetaPresto || medioPago instanceof PagoMovilPresto ||
                            medioPago instanceof TarjetaMasterPresto) {
                        
                        if (medioPago instanceof TarjetaPresto || medioPago instanceof TarjetaMasterPresto) {
                            //...chequeamos que pida vuelto...
                            autorizarPrestoVuelto(pago, medioPago);
                        }

                        if (handler != null) {
                            // Reports the medium at index i, pago.getMedioPago(i).
                            handler.authorized(medioPago);
                        }
                    }

                    // Vuelto por PinPad
                    if (pago.getMedioPago(i) instanceof TarjetaDebito && SwitchMedioPagoInput.configHandleChangeDueInPinpad) {
                        // When change is handled on the pinpad, the cashback returned by the
                        // switch is added to the paired tender. For example, a tender of amt 8000
                        // with montoVuelto 2000 ends with amt 10000, cashBack 2000, and pos raised
                        // by the same 2000.
                        long cashback = pago.getMedioPago(i).longValue("montoVuelto");
                        // seteo el campo cashback
                        Item t = tenders.get(i); 
                        t.setCashBack(cashback);
                        // Incremento el monto del tender con el cashback
                        t.setAmt(t.getAmt()+ cashback);
                        t.setPos(t.getPos()+ cashback);
                        
                    }
                }
            } catch (SwitchException e) {
                Log.group(getClass()).info("Cancelando autorizazion: " + e);
                SwitchUtil.clearWarningMessage();
                // A SwitchException ends the loop without retry.
                canceled = true;
                authorized = false;
            } catch (MedioPagoException onError) {
                Log.group(getClass()).info("Pago no autorizado: " + onError);
                SwitchUtil.clearWarningMessage();

                // The switch message is shown on two display lines and on the panel before the
                // retry decision.
                RunTime.get().panel.dspDisplay(IGdPos.DSP_DISPLAY_1, onError.getMsg());
                RunTime.get().panel.dspDisplay(IGdPos.DSP_DISPLAY_10, onError.getMsg());
                showMessage(onError.getMsg());

                // El mensaje de error del Switch puede reperesentar:
                // - Error de configuracion en wynsys o BCOM (codigo 7):
                // - Error en SPDH-4 (codigo 100)
                // - Error en Switch Client
                // - un error en comunicacion
                // Se permite retry o cancelar.

                // El caso de ERror de configuracion en Windsys o BCOM con SPDH-4
                // el mensaje pide reintento
                MedioPago medioPago = onError.getMPago();
                // A PagoMovilPresto with estado 7 may be retried: any answer other than 1 runs
                // pago.autorizar() again, while answer 1 falls through to cancel.
                if (medioPago instanceof PagoMovilPresto && medioPago.getEstado() == 7) {
                    int answer = RunTime.get().panel.showMessage("Desea reintentar?", 3,true);
                    if (answer != 1) {
                        //-- Reintentar la autorizacion
                        authorized = false;
                        canceled = false;
                        continue;
                    }
                } else if (!(medioPago instanceof TarjetaPresto || medioPago instanceof TarjetaMasterPresto)
                        || !RunTime.get().transaction.isAnyVoidTransaction()) {
                    // Outside a void of TarjetaPresto or TarjetaMasterPresto, codes 7 and 100 on a
                    // medium that allows a key can be overridden by a supervisor, and code 100
                    // also asks for a phone authorization code. After the key is set, the
                    // supervisor and codigo_respuesta are recorded on the paired tender and the
                    // loop tries again.
                    if (medioPago.permiteLlave() && (onError.getCodigo() == 7||onError.getCodigo() == 100)) {
                        if (AccessHelper.authorizeSupervisor().isOk()) {
                            String codTelefonico = null;
                            if( onError.getCodigo() == 100) {
                                codTelefonico = pedirCodigoTelefonico();
                            }
                            try {
                                reauthorizePago(medioPago, new Long(RunTime.get().terminal.getSup_pers()).toString(), codTelefonico);
                                authorized = false;
                                canceled = false;

                                // registrar supervisor y codigo de respuesta en el tender
                                for (int i = 0; i < pago.size(); i++) {
                                    // Identity comparison finds the index of the failed medium,
                                    // whose paired tender sits at the same index.
                                    if (pago.getMedioPago(i) == medioPago) {
                                        Item tender = tenders.get(i);
                                        tender.addDataEntryValue(new InputResult("CHKSUP", "" + RunTime.get().terminal.getSup_pers()));
                                        tender.addDataEntryValue(new InputResult("CHKRTA", medioPago.stringValue("codigo_respuesta")));
                                    }
                                }
                                continue;
                            } catch (MedioPagoException mpOnError) {
                                Log.group(this.getClass()).error("Aborting authorization:" + mpOnError.toString());
                            }
                        } else {
                            // A refused supervisor check shows this message, and the loop then
                            // ends as canceled.
                            showMessage("DATO INVALIDO");
                        }
                    }
                } else {
                    //-termina el proceso de cancelacion al fallar el proceso de anulacion de uno de los medios de pago.
                    RunTime.get().transaction.cancelTransactionByEvent();
                }
                
                // Reached by every MedioPagoException path that did not continue. In a void, a
                // failure of TarjetaPresto or TarjetaMasterPresto has also just cancelled the
                // transaction through cancelTransactionByEvent.
                canceled = true;
                authorized = false;
            } catch (Exception onError) {
                Log.group(getClass()).info("Cancelando autorizazion por exception: " + onError);
                Log.stackTrace(Level.ERROR, this.getClass(), onError);
                SwitchUtil.clearWarningMessage();
                canceled = true;
                authorized = false;
                showMessage("ERROR EN SWITCH CLIENT");
            }
        }
        SwitchUtil.clearWarningMessage();
        // Ya autorizados, su esta OK, debemos de colocar
        // los datos necesarios de la autorizacion en el tender, ademas
        // debemos de enviar por impresora ese mensaje.
        boolean returnValue = true;
        // On success each tender receives its medium's data. Then one printer definition per
        // medium, found by the paired tender's tnd, is passed with the Pago to print the vouchers.
        if (authorized) {
            returnValue = true;

            // El pago se autorizo, guardar los datos de este
            assignAuthorizationData();

            List<Map> pds = new ArrayList<Map>();
            for (int i = 0; i < pago.size(); i++) {
                Map pd = printerDefinition.get(new Integer(tenders.get(i).tnd));
                pds.add(pd);
            }
            SwitchUtil.printVouchers(pago, pds);
        } else {
            returnValue = false;
            // A failed or canceled run clears pago and tenders, so the tenders must be added again
            // before another authorization.
            init();
        }
        return returnValue;
    }
    
    /**
     * Runs the data entry set by dataEntryCodeTarjetaCmr on a blank Item and returns its SWKEAU
     * value, or null when the entry is not completed.
     */
    private String pedirCodigoTelefonico() {
        Item item = Item.create();
        if(RunTime.get().dataEntryMgr.getDataEntry(dataEntryCodeTarjetaCmr).execute(item)) {
            return item.getDataEntry("SWKEAU");
        }
        return null;
    }

    /**
     * Ingreso de monto de vuelto en Presto
     */
    private void autorizarPrestoVuelto(Pago pago, MedioPago tarjeta) {
        // SOLAMENTE DEL CODIGO DE AUTORIZACION ES DISTINTO DE CERO
        // Y EL MONTO DISPONIBE NO ES CERO RE ALIZAR LOS SIGUIENTES PASOS
        if (tarjeta.longValue("codAut") != 0 && tarjeta.longValue("disponible") > 0) {
            // Offers change only when the medium has a non-zero codAut, a positive disponible and
            // a non-empty list from getVueltos. If the panel returns 2 and an index i >= 0 is
            // chosen, vueltos[i] is authorized and a cash tender with code 1 and negative pos is
            // added; a chosen 5000 adds a tender of -5000. A MedioPagoException here is only
            // shown, and the main authorization stays successful.
            long[] vueltos = null;
            if (tarjeta instanceof TarjetaPresto) {
                vueltos = ((TarjetaPresto) tarjeta).getVueltos();
            } else {
                vueltos = ((TarjetaMasterPresto) tarjeta).getVueltos();
            }
            if (vueltos != null && vueltos.length > 0) {
                RunTime.get().displayCustomerLine("DESEA VUELTO?");
                if (RunTime.get().panel.showMessage("Desea vuelto?", 3,true) == 2) {
                    try {
                        int i = SwitchUtil.chooseVueltos(vueltos);
                        if (i >= 0) {
                            if (tarjeta instanceof TarjetaPresto) {
                                ((TarjetaPresto) tarjeta).autorizaVuelto(vueltos[i]);
                            } else {
                                ((TarjetaMasterPresto) tarjeta).autorizaVuelto(vueltos[i]);
                            }

                            // agrego el efectivo
                            Item itmEffective = Item.create();
                            itmEffective.setPos(-vueltos[i]);
                            itmEffective.tnd = 1;
                            RunTime.get().registry.addTender(itmEffective.tnd, itmEffective.getPos());
                            // Mostramos el vuelto autorizado
                            showMessage("VUELTO AUTORIZADO $" + vueltos[i]);
                        }
                    } catch (MedioPagoException onError) {
                        showMessage(onError.getMsg());
                    }
                }
            }
        }
    }

    /**
     * Una vez autorizado el pago, se almacenan en cada tender los datos
     * de retorno de su medio de pago.
     */
    private void assignAuthorizationData() {
        // Walks pago and tenders together by index and copies each medium's result values into
        // data entries of its tender, with keys chosen by medium type; types not matched by any
        // branch get nothing.
        for (int i = 0; i < pago.size(); i++) {
            MedioPago medioPago = pago.getMedioPago(i);
            Item tender = tenders.get(i);

            if (medioPago instanceof TarjetaCredito || medioPago instanceof TarjetaDebito) {
                tender.addDataEntryValue(new InputResult("MARCA", medioPago.stringValue("marca")));
                String cuatroDigitos = "";
                // A TarjetaTransbank turns the shared isSPDH4 on for the rest of this loop and
                // until init(), which also changes the key read for AUTORI below.
                if( !isSPDH4 && medioPago instanceof TarjetaTransbank ) {
                    isSPDH4 = true;
                }
                if( isSPDH4 && medioPago instanceof TarjetaTransbank) {
                    cuatroDigitos = ((TarjetaTransbank)medioPago).getCuatroDigitos();
                }
                else {
                    // Any other credit or debit medium is read as TarjetaBancaria for its last
                    // four digits.
                    cuatroDigitos = ((TarjetaBancaria)medioPago).getCuatroDigitos();
                }
                tender.addDataEntryValue(new InputResult("NUMTAR", "" + cuatroDigitos));
                tender.addDataEntryValue(new InputResult("TBKUNI", medioPago.stringValue("numeroUnico")));
                tender.addDataEntryValue(new InputResult("TBKCOM", medioPago.stringValue("retailerId")));
                // Installments come from the tender, not the medium, for these types.
                tender.addDataEntryValue(new InputResult("NUMCUO", "" + tender.getInstallments()));
                tender.addDataEntryValue(new InputResult("TIPCUO", "" + medioPago.stringValue("tipoCuotas")));
                
                if (isSPDH4) {
                    tender.addDataEntryValue(new InputResult("AUTORI", medioPago.stringValue("codAutorizacion")));
                } else {
                    tender.addDataEntryValue(new InputResult("AUTORI", medioPago.stringValue("codigoAutorizacion")));
                }
                
                long cashBack = tender.getCashBack();
                if(cashBack > 0L) {
                    tender.addDataEntryValue(new InputResult("CASHBK",""+cashBack));
                }
            } else if (medioPago instanceof TarjetaPresto || medioPago instanceof TarjetaMasterPresto || medioPago instanceof PagoMovilPresto) {
                // For PagoMovilPresto the card number from the switch replaces the SWMSNT entry
                // rather than being added beside it.
                if(medioPago instanceof PagoMovilPresto) {
                    String numTarj = medioPago.stringValue("numTarj");
                    tender.replaceDataEntryValue(new InputResult("SWMSNT", numTarj));
                    Log.group(SwitchUtil.class).info("SwitchPago numTarj:  " + numTarj);
                }
                tender.addDataEntryValue(new InputResult("NUMCUO", "" + tender.getInstallments()));
                tender.addDataEntryValue(new InputResult("AUTORI", medioPago.stringValue("codAut")));
                tender.addDataEntryValue(new InputResult("NUMTC", medioPago.stringValue("numTarj")));
                tender.addDataEntryValue(new InputResult("SWTSIN", medioPago.stringValue("tasaInteres")));
                tender.addDataEntryValue(new InputResult("SWTPCR", medioPago.stringValue("tipoCredito")));
                tender.addDataEntryValue(new InputResult("NUMUNI", medioPago.stringValue("numeroUnico")));
                // VUELTO takes the tender's cashback when positive, otherwise the medium's vuelto
                // when non-empty.
                if (tender.getCashBack() > 0) {
                    tender.addDataEntryValue(new InputResult("VUELTO", "" + tender.getCashBack()));
                } else {
                    String vuelto = medioPago.stringValue("vuelto");
                    if (vuelto != null && vuelto.length() > 0) {
                        tender.addDataEntryValue(new InputResult("VUELTO", vuelto));
                    }
                }
                
            } else if (medioPago instanceof TarjetaRipley) {
                tender.addDataEntryValue(new InputResult("AUTORI", medioPago.stringValue("codAuth")));
            } else if (medioPago instanceof Cheque) {
                String codAut = medioPago.stringValue("codigo_autorizacion");
                // A null authorization code is stored as an empty AUTORI.
                if (codAut == null) {
                    tender.addDataEntryValue(new InputResult("AUTORI", ""));
                } else {
                    tender.addDataEntryValue(new InputResult("AUTORI", codAut));
                }
            } else if (medioPago instanceof TarjetaCMR) {
                    // Reached only for a TarjetaCMR not matched by an earlier branch; NUMCUO comes
                    // from the medium's numCuotas, unlike the card types above that use the
                    // tender's installments.
                    tender.addDataEntryValue(new InputResult("NUMCUO", "" + medioPago.stringValue("numCuotas")));
                    tender.addDataEntryValue(new InputResult("AUTORI", medioPago.stringValue("codigoAutorizacion")));
                    tender.addDataEntryValue(new InputResult("NUMTC", medioPago.stringValue("tarjeta")));
            } else if (medioPago instanceof TarjetaRegalo) {
                String nroUnico = medioPago.stringValue("numeroUnico");
                Log.group(SwitchUtil.class).info("TarjetaRegalo numeroUnico:  " + nroUnico);
                // Blank values are skipped, and stored values are trimmed.
                if (nroUnico != null && nroUnico.trim().length() > 0) {
                    tender.addDataEntryValue(new InputResult("NUMUNI", nroUnico.trim()));
                }

                String codAutori = medioPago.stringValue("codAut");
                Log.group(SwitchUtil.class).info("TarjetaRegalo codAut:  " + codAutori);
                if (codAutori != null && codAutori.trim().length() > 0) {
                    tender.addDataEntryValue(new InputResult("AUTORI", codAutori.trim()));
                }
            }
        }
    }

    /**
     * Accepts every data entry.
     */
    public boolean validate(int position, RunTime runtime, Item item, String dataEntry) {
        return true;
    }

    /**
     * Applies repetition rules before the amount is asked. An item with tender code 10 is refused
     * if any existing tender is in the control repetition list; in a void, if an existing code-10
     * tender or the item has SWMTOP other than 2, with missing read as 0; in a sale, if an
     * existing code-10 tender has no special plan. Each refusal shows the configured repetition
     * message.
     */
    public boolean validateBeforeAmount(int position, RunTime runtime, Item item, String dataEntry) {
        if( item.getTnd() == 10 ) {
            for (Tender tender : runtime.getTenderList()) {
                if( SwitchConfig.getInstance().isTenderInControlRepetitionPresto(tender.getTenderAsItem()) ) {
                    runtime.panel.clearLink(SwitchConfig.getInstance().getErrorMessageControlRepetition(), 1);
                    return false;
                }
                else {
                    if( runtime.transaction.isAnyVoidTransaction()) {
                        if (tender.getTenderCode() == 10) {
                            if( tender.getTenderAsItem().getDataEntryAsInt("SWMTOP", 0) != 2 ||
                                item.getDataEntryAsInt("SWMTOP", 0) != 2 ) {
                                runtime.panel.clearLink(SwitchConfig.getInstance().getErrorMessageControlRepetition(), 1);
                                return false;
                            }
                        }
                    }
                    else {
                        if (tender.getTenderCode() == 10) {
                            if( tender.getTenderAsItem().getSpecialPlan() == null ) {
                                runtime.panel.clearLink(SwitchConfig.getInstance().getErrorMessageControlRepetition(), 1);
                                return false;
                            }
                        }
                    }
                }
            }
        }
        // Independently of the code-10 rules, an item in the control repetition list is refused
        // when any code-10 tender already exists.
        if( SwitchConfig.getInstance().isTenderInControlRepetitionPresto(item) ) {
            for (Tender tender : runtime.getTenderList()) {
                if (tender.getTenderCode() == 10) {
                    runtime.panel.clearLink(SwitchConfig.getInstance().getErrorMessageControlRepetition(), 1);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Validacion del monto ingresado
     */
    public boolean validateWithFinalAmount(int position, RunTime runtime, Item tender, String dataEntry) {
        // Validates the entered amount against the tender's switch medium. A null tender, or one
        // without a switch medium, passes with true. Limits of 0 are skipped; with swMontoMaximo
        // 50000, for example, an amount of 60000 is refused.
        Log.group(this.getClass()).info("Entering validate");

        if (tender == null || !validateDataEntry(tender)) {
            Log.group(this.getClass()).info("Could not validate data entry");
            return true;
        } else {
            // Validamos segun monto maximo y minimo.
            if (swMontoMaximo.longValue() != 0) {
                if (tender.getAmt() > swMontoMaximo) {
                    showMessage("Monto ingresado superior al lo permitido");
                    return false;
                }
            }

            if (swMontoMinimo.longValue() != 0) {
                if (tender.getAmt() < swMontoMinimo) {
                    showMessage("Monto ingresado inferior al lo permitido");
                    return false;
                }
            }
            if (swMedioPago instanceof TarjetaPresto || swMedioPago instanceof TarjetaMasterPresto || swMedioPago instanceof PagoMovilPresto) {
                // For TarjetaPresto, TarjetaMasterPresto and PagoMovilPresto, the amount net of
                // cashback may not exceed the transaction total, both taken as absolute values:
                // total 10000 with amt 12000 and cashback 3000 gives 9000 and passes.
                if (Math.abs(tender.getAmt() - tender.getCashBack()) > Math.abs(RunTime.get().transaction.getAmt())) {
                    showMessage("Monto ingresado superior al total");
                    return false;
                }

                // PagoMovilPresto must cover at least the whole balance.
                if (swMedioPago instanceof PagoMovilPresto && 
                        (Math.abs(tender.getAmt() - tender.getCashBack()) < Math.abs(RunTime.get().transaction.getBal()))) {
                    showMessage("Pago Movil no admite pagos parciales");
                    return false;
                }

                // Seteamos el valor de venta del tender
                setMonto(swMedioPago, tender);

                // Si permite diferidos
                boolean diferido = false;
                // The medium from the tender's authorization object receives its amounts and the
                // deferred choice here, before authorize(position, ...) adds it. aceptaDiferido
                // becomes si only when the medium accepts deferral and the panel returns 2.
                if (swMedioPago.aceptaDiferido()) {
                    if ((RunTime.get().panel.showMessage("Acepta Pago Diferido?", 3,true)) == 2) {
                        diferido = true;
                    }
                }
                swMedioPago.setValue("aceptaDiferido", diferido ? "si" : "no");
            }

            if (swMedioPago instanceof TarjetaRegalo) {
                // Validamos saldo tarjeta regalo con monto ingresado
                long disponible = swMedioPago.longValue("monto");
                if (disponible > 0 && tender.getAmt()  > disponible) {
                    showMessage("Monto excede saldo de Tarjeta Regalo");
                    return false;
                }

                // Tarjeta regalo no permite vuelto.
                if (tender.getAmt()  > RunTime.get().transaction.getAmt()) {
                    showMessage("Tarjeta Regalo no admite vuelto");
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * Dispatches runtime events. Each event is tested independently, and only a failed
     * authorization returns a failure; every other path returns ok. Commit confirms and revert or
     * cancel cancel the handler batch for the current pago, each followed by init().
     */
    @Override
    public EventResponse onEvent(RunTime runtime, Object oActor, ActionEvent event, Object oEventinfo) {
        /*
         * En caso de nueva transaccion vacia.
         */
        if (ActionEvent.BEGIN_TRANSACTION.equals(event)) {
            // A new transaction starts from cleared state.
            init();
        }

        /*
         * En caso de confirmar la transaccion.
         */
        if (ActionEvent.ALMOST_COMMITED_TRANSACTION.equals(event)) {
            // The batch is confirmed with pago before init() drops it.
            handler.confirmBatch(pago);
            init();
        }
        
        /*
         * En caso de querer autorizar.
         */
        if (ActionEvent.AUTHORIZE_TRANSACTION_AFTER_TENDERS.equals(event)) {
            // Autorizamos los pagos
            if (!authorize()) {
                Log.group(this.getClass()).info("SwitchPago Not Authorized");
                // retornamos invalido generico
                return EventResponse.failed(ErrorCode.invalidData(), "");
            } else {
                // With no switch tenders authorize() returns true and nothing is logged.
                if (tenders.size() > 0) {
                    Log.group(this.getClass()).info("SwitchPago Authorized");
                }
            }
        }

        /*
         * En caso de revertir al subtotal.
         */
        if (ActionEvent.REVERT_TENDER_TOTAL.equals(event)) {
            handler.cancelBatch(pago);
            init();
            // After a revert in a void, or when handler.isCancelEnvioDineroRIA() is set, that flag
            // is cleared and the runtime is marked as cancelling.
            if (RunTime.get().transaction.isAnyVoidTransaction() || handler.isCancelEnvioDineroRIA()) {
                handler.setCancelEnvioDineroRIA(false);
                AccessHelper.setTraCancelling(true);
            }
        }

        /*
         * En caso de cancelar transaccion.
         */
        if (ActionEvent.CANCEL_TRANSACTION.equals(event)) {
            // Cancelling the transaction cancels both the batch for pago and the handler's general
            // batch.
            handler.cancelBatch(pago);
            handler.cancelBatch();
            init();
        }

        /*
         * En caso de cierre diario.
         */
        if (ActionEvent.END_OF_DAY.equals(event)) {
            try {
                // End of day runs the switch client day close; a failure is only logged.
                SwitchClient.cierreDia();
            } catch (SwitchException e) {
                Log.group(getClass()).info("Error Cierre");
                Log.stackTrace(Level.ERROR, this.getClass(), e);
            }
        }



        /*
         * En caso de realizar una importacion de transacciones. Intenta capturar el numero unico original
         */
        if (event == ActionEvent.IMPORT_TRX_VALIDATE) {
            // Cleared first; the loop overwrites it, so the last tender with a non-empty TBKUNI
            // wins, trimmed. TBKUNI values "123 " then "" leave "123".
            numeroUnicoOriginal = null;
            TxRelationship.ImportData importData = (TxRelationship.ImportData)oEventinfo;
            TransactionArray trx = new TransactionArray(importData.getRecordsConsolidated());
            for (int i = 0; i < trx.getTenderSize(); i++) {
                TenderRecord tnd = trx.getTender(i);
                if (tnd != null) {
                    String nut = tnd.getDataEntry("TBKUNI");
                    if (nut != null && nut.length() > 0) {
                        numeroUnicoOriginal = nut.trim();
                    }
                }
            }
        }

        if( event == ActionEventCla.PPL_AUTHORIZATION_FAILED ) {
            // A failed PPL authorization cancels the handler's general batch but keeps the local
            // pago and tenders.
            handler.cancelBatch();
        }
        
        return EventResponse.ok();
    }

    /**
     * The remaining interface callbacks do nothing.
     */
    public void beginTotal(RunTime arg0) {
        // no implementado
    }

    public void total(RunTime arg0) {
        // no implementado
    }

    public void voidAll(RunTime arg0, String arg1) {
        // no implementado
    }

    public void voidTender(int arg0, RunTime arg1, Item arg2, String arg3) {
        // no implementado
    }

    public void cancel(RunTime arg0) {
        // no implementado
    }

   
}
