package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Servicios ofrecidos por el Banelco.
 */
public class EftBanelco extends EftBanelcoHelper {
    public static final String C_NAME = "EftBanelco";
    /** Maximo numero de lote que devuelve el EFT. */ 
    private static final int NRO_LOTE_MAX = 9999;
    /**
     * Datos del pago que se envian al CLA.
     */
    public static class PaymentData {
        public EftBanelcoHelper.Response response = null; // Consulta de factura.
        public EftBanelcoHelper.Response pagoResponse = null; // Respuesta del pago.
        public long importe;
        public boolean otroImporte = false;
        public boolean authorized = false;
        public String empresa;
        public boolean anulacionAuthorized = false; // Si la anulacion fue aprobada
        public int anulacionReference = -1; // Transaccion a anular
        
        /**
         * With otroImporte false and no response set, the amount is 0.
         */
        public long getImporte() {
            if (otroImporte) {
                return importe;
            } else {
                if (response != null) {
                    return response.getImporteSeleccionado();
                }
            }
            return 0;
        }
        
        /**
         * @see java.lang.Object#toString()
         */
        public String toString () {
            return "Response=" + response + 
                   "\r\npagoResponse=" + pagoResponse + 
                   "\r\nimporte=" + importe + 
                   "\r\nauthorized=" + authorized +
                   "\r\nempresa=" + empresa +
                   "\r\nanulacionAuthorized=" + anulacionAuthorized; 
            
        }
    }
    private static final String P_UTPA = "utpa";
    private static final String P_RRN = "rrn";
    
    private final PersistentMap persistentMap = new PersistentMap();
    private final EftDirect eft;
    private final Empresa[] empresas;
    private final Map rubrosMap;
    private final Rubro[] rubros;
    private final boolean debugEmpresas;
    /**
     * These are static, so configure() affects every instance; they must be set before the
     * constructor runs, since it already uses them to load the catalog.
     */
    private static int plan; // Plan utilizado para las comunicaciones con el Banelco.
    private static int marca; // Marca utilizado para las comunicaciones con el Banelco.
    private int nroLote;
    
    /** Campos que se devuelven en los mensajes. */
    private final String[] defaultOutputFields = new String[] {
            // Control de la transaccion.
            "categoriaRsp", // Categoria de la respuesta.
            "codigoError", // Codigo error.
            "mensajeError",  // Mensaje error.
            "mensajeHost", // Mensaje HOST.
            "codRespuestaISO", // Respuesta del host al terminal.
            "codTransaccionISO", // Codigo de transaccion.
            "nroTrj", "nroTicket",
            "additional_data", // Campo libre para el manejo de datos.
    };
      
    /**
     *  Constructor.
     *  
     * @param eft instancia del driver de eft.
     */
    EftBanelco(IEft eft) {
        // The UTPA and RRN counters are saved to files, so their values survive restarts; the
        // given defaults apply only when no value has been stored yet.
        persistentMap.initPersistentValue(P_UTPA, "banelco-utpa.dat", new String("0"));
        persistentMap.initPersistentValue(P_RRN, "banelco-rrn.dat", new Integer(1));
        persistentMap.init();
        debugEmpresas = System.getProperty("EFT_DEBUG_EMPRESAS", "No").equalsIgnoreCase("yes");
        // Creo la instancia del EFT con la que me voy a comunicar.
        this.eft = new EftDirect(eft);
        rubrosMap = new HashMap();
        // Debug logging of the EFT driver is turned on only while the catalog is loaded when
        // EFT_DEBUG_EMPRESAS is yes, and is forced back on afterwards.
        EftDirect.debug = debugEmpresas;
        // Empresas are loaded before rubros, but they are grouped only after both lists exist, so
        // the order of the two loads does not affect grouping.
        empresas = createEmpresas();
        rubros = createRubros();
        EftDirect.debug = true;
        for (int i = 0; i < rubros.length; i++) {
            rubrosMap.put(rubros[i].getCodigo(), new ArrayList());
            if (debugEmpresas) {
                Log.group(getClass()).debug("Rubro[" + i + "] = " + rubros[i].getCodigo());
            }
        }
        for (int i = 0; i < empresas.length; i ++) {
            // An empresa whose rubro is not in the rubro list is logged and left out of rubrosMap,
            // yet it stays in empresas and getEmpresa still finds it.
            List empresasList = (List) rubrosMap.get(empresas[i].getRubro());
            if (empresasList == null) {
                Log.group(getClass()).warn("Rubro no existe: " + empresas[i]);
            } else {
                empresasList.add(empresas[i]);
            }
        }
        // Vuelvo todas las listas a Listas de Empresa[].
        Object[] rubrosList = rubrosMap.keySet().toArray();
        for (int i = 0; i < rubrosList.length; i++) {
            List list = (List) rubrosMap.get(rubrosList[i]);
            Empresa[] empresasList = new Empresa[list.size()];
            StringBuffer tmp = new StringBuffer();
            for (int j = 0; j < list.size(); j++) {
                empresasList[j] = (Empresa) list.get(j);
                if (debugEmpresas) {
                    tmp.append(empresasList[j].getFiid() + ", ");
                }
            }
            if (debugEmpresas) {
                Log.group(getClass()).debug(rubrosList[i] + "=>" + tmp);
            }
            // Putting a value under a key that already exists does not change the key set, so the
            // keys copied above can be iterated safely.
            rubrosMap.put(rubrosList[i], empresasList);
        }
    }
    
    /** Muestra un mensaje de advertencia en el display. */
    public static void showWarningMessage(String text) {
        Action.gui.dspDisplaySetAllert(IGdPos.DSP_DISPLAY_1.display, 2);
        Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, text);
    }

    /** Borra el mensaje de advertencia del display. */
    public static void clearWarningMessage() {
        Action.gui.dspDisplaySetAllert(IGdPos.DSP_DISPLAY_1.display, 0);
        Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, " ");
    }

    /**
     * Configura el plan y la marca para los mensajes al Banelco.
     * 
     * @param plan Plan setup.
     * @param marca marca setup.
     */
    public static void configure(int plan, int marca) {
        EftBanelco.plan = plan;
        EftBanelco.marca = marca;
    }
    
    /**
     *  Obtiene el proximo numero RRN.
     *  
     * @return proximo numero RRN.
     */
    private String getAndIncRrn() {
        // The value returned is the one in use before the increment, so the first RRN after
        // initialisation is "1". Every message that is built uses up one number, whether or not it
        // is sent.
        int i = persistentMap.getAsInt(P_RRN);
        persistentMap.set(P_RRN, i + 1);
        return Integer.toString(i);        
    }
    
    
    /**
     * Crea la lista de todas las empresas existentes.
     * 
     * @return lista de todas las empresas.
     */
    private Empresa[] createEmpresas( ) {
        // nroLote is shared with createRubros, so both paging loops must run one after the other,
        // never interleaved.
        nroLote = 0; // Inicializo el nro de lote que se envia al EFT, es un numero incremental por el EFT.
        List e = new ArrayList();
        // Paging loop: each call sends the current lot number and the EFT answers with the next
        // one; NRO_LOTE_MAX (9999) is the sentinel that ends the loop, set either by the EFT or
        // locally.
        while (nroLote != NRO_LOTE_MAX) {
            int old = nroLote;
            Empresa[] tmp = createEmpresas1();
            // If the EFT returns the same lot number it was sent, the loop would never advance, so
            // it is forced to end and the entries of that last reply are still kept.
            if (nroLote == old) { // Estoy en un loop ininito.
                Log.group(getClass()).error("Nro Lote conciden");
                nroLote = NRO_LOTE_MAX; // Dejo que cierre el ciclo.
            }
            for (int i = 0; i < tmp.length; i++) {
                e.add(tmp[i]);
            }
        }
        Empresa[] eTmp = new Empresa[e.size()];
        for (int i = 0; i < e.size(); i ++) {
            eTmp[i] = (Empresa) e.get(i);
        }
        return eTmp;
    }
    
    /** Obtiene la lista de las empresas de un lote. */
    private Empresa[] createEmpresas1() {
        Empresa[] tmp = new Empresa[0];
        EftDirect.FieldMap map = eft.direct(35, 
                new String[] { "codPlan",
                               "codMarca",
                               "on",
                               // Control del nro de Lote
                               "PT.NroLote" },
                new String[] { Integer.toString(plan),
                               Integer.toString(marca),
                               Integer.toString(1),
                               Util.padLeft("" + nroLote, 4, '0') },
                defaultOutputFields);
        // With no reply (map is null) nroLote is left unchanged, so the caller sees no progress
        // and stops the loop; an empty array is returned.
        if (map != null) { // Tuve resupuesta.  
            if (map.get("PT.NroLote") != null) {  
                nroLote = map.getInteger("PT.NroLote");
                // The array is sized from RU.Empresas, and every index below it is read as one row
                // of the RU.* fields.
                tmp = new Empresa[map.getInteger("RU.Empresas")];
                for (int i = 0; i < map.getInteger("RU.Empresas"); i++) {
                    // The lot number is sent left-padded to four digits, e.g. lot 12 goes out as
                    // "0012".
                    tmp[i] = new Empresa(map.get("RU.Rubro", i),
                        	             map.get("RU.Fiid", i),
                        	             map.get("RU.NomEmp", i),
                        	             map.get("RU.Id", i),
                        	             map.getInteger("RU.TipAdh", i),
                        	             map.getInteger("RU.TipImp", i),
                        	             map.getInteger("RU.TipPag", i),
                        	             map.getChar("RU.TipEmp", i),
                        	             map.getInteger("RU.OrdEmp", i));
                }
            } else { // Si no devuelve el nro de lote terminar.
                nroLote = NRO_LOTE_MAX;
            }
        }
        return tmp;
    }
    
    /**
     * Crea la lista de todas los rubros existentes.
     * 
     * @return lista de todas las rubros.
     */
    private Rubro[] createRubros() {
        nroLote = 0; // Inicializo el nro de lote que se envia al EFT, es un numero incremental por el EFT.
        List e = new ArrayList();
        // Same paging rule as createEmpresas: stop at NRO_LOTE_MAX or as soon as the lot number
        // fails to advance.
        while (nroLote != NRO_LOTE_MAX) {
            int old = nroLote;
            Rubro[] tmp = createRubros1();
            if (nroLote == old) { // Estoy en un loop ininito.
                Log.group(getClass()).error("Nro Lote conciden");
                nroLote = NRO_LOTE_MAX; // Dejo que cierre el ciclo.
            }
            for (int i = 0; i < tmp.length; i++) {
                e.add(tmp[i]);
            }
        }
        Rubro[] eTmp = new Rubro[e.size()];
        for (int i = 0; i < e.size(); i ++) {
            eTmp[i] = (Rubro) e.get(i);
        }
        return eTmp;
    }
    
    /** Obtiene la lista de las rubros de un lote. */
    private Rubro[] createRubros1() {
        Rubro[] tmp = new Rubro[0];
        EftDirect.FieldMap map = eft.direct(34, 
                new String[] { "codPlan",
                               "codMarca",
                               "on",
                               // Control del nro de Lote
                               "PT.NroLote" },
                new String[] { Integer.toString(plan),
                               Integer.toString(marca),
                               Integer.toString(1),
                               Util.padLeft("" + nroLote, 4, '0') },
                defaultOutputFields);
        if (map != null) { // Tuve resupuesta.  
            if (map.get("PT.NroLote") != null) {  
                nroLote = map.getInteger("PT.NroLote");
                // Rows are read from the QY.* fields, one per index below QY.Rubros.
                tmp = new Rubro[map.getInteger("QY.Rubros")];
                for (int i = 0; i < map.getInteger("QY.Rubros"); i++) {
                    tmp[i] = new Rubro(map.get("QY.CodRub", i), map.get("QY.DesRub", i),
                                       map.getInteger("QY.TipRub", i),
                                       map.getInteger("QY.OrdRub", i));
                }
            } else { // Si no devuelve el nro de lote terminar.
                nroLote = NRO_LOTE_MAX;
            }
        }
        return tmp;
    }
    
    /**
     * Realiza el pago en el Banelco.
     * 
     * @param response respuesta original.
     * @param importe importe.
     * @param otroImporte si es el importe seleccionado o otro importe.
     * @param empresa empresa (fiid).
     * @return respuesta.
     */
    public Response pago(EftBanelcoHelper.Response response, long importe, boolean otroImporte, String empresa) {
        Log.group(getClass()).info("Banelco::pago(" + importe + ")");
        try {
            showWarningMessage("ENV. AUTORIZACION");
            EftDirect.FieldMap map = eft.direct(8,
                    new String[] {
                            "A_D.Fecha",
                            "A_D.Hora",
                            "QD.LonCB",
                            "QD.CB",
                            "QD.TipCB",
                            "P2.Emp",
                            "P2.Cli",
                            "P2.TipMon",
                            "PG.TipSel",
                            "PG.IdFac",
                            "PG.FecVtoPag",
                            "importe",
                            // Control del ploan y marca.
                            "codPlan",
                            "codMarca",
                            "on",
                            "PG.CodMon",
                            "A_D.UTPA", // Unique transaction pool number
                            "A_D.RRN", }, // Retrieval reference number
                    new String[] {
                            new SimpleDateFormat("yyyyMMdd").format(GregorianCalendar.getInstance().getTime()),
                            new SimpleDateFormat("HHmmss").format(GregorianCalendar.getInstance().getTime()),
                            response.getCodigoBarra() != null ? Integer.toString(response.getCodigoBarra().trim().length()) : "0",
                            response.getCodigoBarra(),
                            response.getTipoBarra(),
                            empresa,
                            response.getIdentificacionCliente(), // Identificador del cliente.
                            "0", // Tipo de moneda del importe 0 = Pesos
                            response.getTipoSeleccion() != null ? response.getTipoSeleccion() : "F", // Factura / Deuda anterios
                            response.getIdentificacionFacturaSeleccionada(), // Nro de factura / nro de cuenta del extracto.
                            response.getFechaVencimientoSeleccionada() == null ? 
                                    "000000" :
                                    new SimpleDateFormat("yyMMdd").format(response.getFechaVencimientoSeleccionada()), // Vto de la cuenta seleccionada.
                            Double.toString(importe / 100D),
                            Integer.toString(plan),
                            Integer.toString(marca),
                            Integer.toString(1),
                            Integer.toString(response.getMonedaSeleccionada()),
                            persistentMap.get(P_UTPA),
                            getAndIncRrn(), }, 
                    defaultOutputFields);
            // The UTPA is replaced only when a reply has a UTPA, response code 0 and error 0; on a
            // rejected or failed reply, the next message reuses the old UTPA.
            if (map != null) {
                // Guarda el UTPA si la respuesta fue aprobada.
                EftBanelcoHelper.Response r = EftBanelcoHelper.Response.create(map);
                if (r.getUtpa() != null && r.getResponseCode() == 0 && r.getError() == 0) {
                    persistentMap.set(P_UTPA, r.getUtpa());
                }
                return r;
            } else {
                // A missing reply is turned into a Response with code 1 (general error), so
                // callers never receive null from here.
                return new EftBanelcoHelper.Response(1); // Error General.
            }
        } finally {
            clearWarningMessage();
        }
    }
    
    /**
     *  Crear pago del Banelco
     * 
     *  Object[] para enviar al CLA de autorizacion. 
     *  
     * @param response respuesta original.
     * @param importe importe.
     * @param otroImporte si es el importe seleccionado o otro importe.
     * @param empresa empresa (fiid).
     * @return servicio, campos, valores y campos de salida del mensaje.
     */
    private Object[] createPagoMessage(EftBanelcoHelper.Response response, long importe, boolean otroImporte, String empresa) {
        // Fields and values are kept as parallel arrays in the same order as in pago(); this
        // message uses up one RRN when it is built, even if it is never sent.
        return new Object[] { 
            // Servicio
            new Integer(8),
            // Campos
            new String[] {
                    "A_D.Fecha",
                    "A_D.Hora",
                    "QD.LonCB",
                    "QD.CB",
                    "QD.TipCB",
                    "P2.Emp",
                    "P2.Cli",
                    "P2.TipMon",
                    "PG.TipSel",
                    "PG.IdFac",
                    "PG.FecVtoPag",
                    "importe",
                    // Control del ploan y marca.
                    "codPlan",
                    "codMarca",
                    "on",
                    "PG.CodMon",
                    "A_D.UTPA", // Unique transaction pool number
                    "A_D.RRN", }, // Retrieval reference number
            // Valores
            new String[] {
                    new SimpleDateFormat("yyyyMMdd").format(GregorianCalendar.getInstance().getTime()),
                    new SimpleDateFormat("HHmmss").format(GregorianCalendar.getInstance().getTime()),
                    response.getCodigoBarra() != null ? Integer.toString(response.getCodigoBarra().trim().length()) : "0",
                    response.getCodigoBarra(),
                    response.getTipoBarra(),
                    empresa,
                    response.getIdentificacionCliente(), // Identificador del cliente.
                    "0", // Tipo de moneda del importe 0 = Pesos
                    response.getTipoSeleccion() != null ? response.getTipoSeleccion() : "F", // Factura / Deuda anterios
                    response.getIdentificacionFacturaSeleccionada(), // Nro de factura / nro de cuenta del extracto.
                    response.getFechaVencimientoSeleccionada() == null ? 
                            "000000" :
                            new SimpleDateFormat("yyMMdd").format(response.getFechaVencimientoSeleccionada()), // Vto de la cuenta seleccionada.
                    Double.toString(importe / 100D),
                    Integer.toString(plan),
                    Integer.toString(marca),
                    Integer.toString(1),
                    Integer.toString(response.getMonedaSeleccionada()),
                    persistentMap.get(P_UTPA),
                    getAndIncRrn(), },
            // Campos de salida
            defaultOutputFields}; 
    }
    /**
     * Guarda los mensajes del servicio de autorizacion.
     */
    public void updateLateBindingMessages() {
        AuthorizationService.get().saveMessages(C_NAME);
    }
    
    /**
     * Realiza el pago en el Banelco.
     * 
     * @param payment datos del pago.
     * @return respuesta.
     */
    public Response pagoWithAnulacion(PaymentData payment) {
        Log.group(getClass()).info("Banelco::pago(" + payment.getImporte() + ")");
        try {
            showWarningMessage("ENV. AUTORIZACION");
            // getImporte() is passed as the amount, so when otroImporte is false the selected
            // invoice amount is sent, not the importe field.
            Object[] args = createPagoMessage(payment.response, payment.getImporte(), payment.otroImporte, payment.empresa);
            // Envio el mensaje al CLA.
            if (AuthorizationServiceCla.authorize(RunTime.get(), new String[] { C_NAME, C_NAME, C_NAME }, new Object[][] { { payment }, null, args })) {
                Log.group(getClass()).debug("EftBanelco::Enviado");
                // The UTPA is not saved here; on this path it is stored by EftBanelcoApproval when
                // the message is approved.
                return Response.create(new EftDirect.FieldMap(((EftMap) AuthorizationService.get().getResponse(C_NAME)).getResponse()));
            } else {
                Log.group(getClass()).debug("EftBanelco::No Enviado");
                return new Response(1); // Error General.
            }
        } finally {
            clearWarningMessage();
        }
    }
    

    /**
     * Verifica si el codigo de barra corresponde a la empresa.
     * 
     * @param codigoBarra
     * @param empresa
     * @return respuesta.
     */
    public Response verificarCodigoBarra(String codigoBarra, String empresa) {
        Log.group(getClass()).info("Banelco::verificarCodigoBarra(" + codigoBarra + ")");
        try {
            showWarningMessage("ENV. CONSULTA");
            EftDirect.FieldMap map = eft.direct(32,
                    new String[] {
                            "A_D.Fecha",
                            "A_D.Hora",
                            "QD.LonCB",
                            "QD.CB",
                            "QD.TipCB",
                            "P2.Emp",
                            // Control del ploan y marca.
                            "codPlan",
                            "codMarca",
                            "on",
                            "A_D.UTPA", // Unique transaction pool number
                            "A_D.RRN" }, // Retrieval reference number
                    new String[] {
                            new SimpleDateFormat("yyyyMMdd").format(GregorianCalendar.getInstance().getTime()),
                            new SimpleDateFormat("HHmmss").format(GregorianCalendar.getInstance().getTime()),
                            Integer.toString(codigoBarra != null ? codigoBarra.trim().length() : 0),
                            codigoBarra,
                            "01", // Tipo de codigo de barra
                            empresa,
                            Integer.toString(plan),
                            Integer.toString(marca),
                            Integer.toString(1),
                            persistentMap.get(P_UTPA),
                            getAndIncRrn() }, 
                    defaultOutputFields);
            if (map != null) {
                return EftBanelcoHelper.Response.create(map);
            } else {
                return new EftBanelcoHelper.Response(1); // Error General.
            }
        } finally {
            clearWarningMessage();
        }
    }
    
    /** 
     * Crea el mensaje para pedir la anulacion del pago.
     * 
     * @param terminalIso ID de la terminal que realizo la original.
     * @param empresa
     * @param importe
     * @param identificadorCliente
     * @param nroControlPago
     * @param nroSecuenciaTicket
     * @param nroTicket
     * @param fechaPago
     * @param horaPago
     * 
     * @return servicio, campos, valores y campos de salida del mensaje.
     */

    public Object[] createAnulacionMessage(String terminalIso, String empresa, long importe, String identificadorCliente,
            String nroControlPago, String nroSecuenciaTicket, String nroTicket, String fechaPago, String horaPago) {
        // Parallel arrays: each value at an index belongs to the field at the same index, so any
        // change must be made to both arrays together.
        return new Object[] {
                new Integer(9),
                new String[] {
                        "A_D.Fecha",
                        "A_D.Hora",
                        "S1.Emp", 
                        "S1.IdCli", 
                        "S1.CtrlPag", 
                        "S1.NroSec", // Secuencia de la transaccion.
                        "S1.Ter", // ID de terminal que originalmente devolvio el PAGO.
                        "S1.FecPag", // Fecha del pago original.
                        "S1.HorPag", // Hora del pago original.
                        // Control del plan y marca.
                        "codPlan",
                        "codMarca",
                        "on",
                        "A_D.UTPA", // Unique transaction pool number
                        "A_D.RRN", // Retrieval reference number
                        "importe",
                        "ticketOriginal" }, 
                new String[] {
                        new SimpleDateFormat("yyyyMMdd").format(GregorianCalendar.getInstance().getTime()),
                        new SimpleDateFormat("HHmmss").format(GregorianCalendar.getInstance().getTime()),
                        empresa,
                        identificadorCliente, // Identificador del cliente.
                        nroControlPago, // Texto
                        nroSecuenciaTicket, // Secuencia del ticket.
                        terminalIso,
                        fechaPago, // Fecha del pago original.
                        horaPago, // Hora del pago original.
                        Integer.toString(plan),
                        Integer.toString(marca),
                        Integer.toString(1),
                        persistentMap.get(P_UTPA),
                        getAndIncRrn(),
                        Double.toString(importe / 100D),
                        nroTicket}, 
                defaultOutputFields };
    }
    /**
     * Envia al SAF un mensaje de anulacion.
     * 
     * @param terminalIso
     * @param empresa
     * @param importe
     * @param identificadorCliente
     * @param nroControlPago
     * @param nroSecuenciaTicket
     * @param nroTicket
     * @param fechaPago
     * @param horaPago
     * 
     * @return respuesta a la anulacion, o NULL si el mensaje no fue enviado.
     */
    public Response anulacionSaf(String terminalIso, String empresa, long importe, String identificadorCliente,
            String nroControlPago, String nroSecuenciaTicket, String nroTicket, String fechaPago, String horaPago) {
        Log.group(getClass()).info("Banelco::anulacion()");
        try {
            showWarningMessage("ENV. AUTORIZACION");
            Object[] args = createAnulacionMessage(terminalIso, empresa, importe, identificadorCliente, nroControlPago, nroSecuenciaTicket, nroTicket, fechaPago, horaPago);
            // Envio el mensaje al SAF.
            if (AuthorizationService.get().authorizeSaf(RunTime.get(), new String[] { C_NAME, C_NAME, C_NAME }, new Object[][] { null, null, args })) {
                Log.group(getClass()).debug("EftBanelco::Enviado");
                return Response.create(new EftDirect.FieldMap(((EftMap) AuthorizationService.get().getResponse(C_NAME)).getResponse()));
            } else {
                Log.group(getClass()).debug("EftBanelco::No Enviado");
                return null;
            }
        } finally {
            clearWarningMessage();
        }
    }
    
    /** 
     * Anulacion del pago.
     * 
     * @param terminalIso
     * @param empresa
     * @param importe
     * @param identificadorCliente
     * @param nroControlPago
     * @param nroSecuenciaTicket
     * @param nroTicket
     * @param fechaPago
     * @param horaPago
     * 
     * @return respuesta a la anulacion.
     */
    public Response anulacion(String terminalIso, String empresa, long importe, String identificadorCliente,
            String nroControlPago, String nroSecuenciaTicket, String nroTicket, String fechaPago, String horaPago) {
        Log.group(getClass()).info("Banelco::anulacion()");
        try {
            showWarningMessage("ENV. AUTORIZACION");
            EftDirect.FieldMap map = eft.direct(9,
                    new String[] {
                            "A_D.Fecha",
                            "A_D.Hora",
                            "S1.Emp", 
                            "S1.IdCli", 
                            "S1.CtrlPag", 
                            "S1.NroSec", // Secuencia de la transaccion.
                            "S1.Ter", // ID de terminal que originalmente devolvio el PAGO.
                            "S1.FecPag", // Fecha del pago original.
                            "S1.HorPag", // Hora del pago original.
                            // Control del plan y marca.
                            "codPlan",
                            "codMarca",
                            "on",
                            "A_D.UTPA", // Unique transaction pool number
                            "A_D.RRN", // Retrieval reference number
                            "importe",
                            "ticketOriginal"}, 
                    new String[] {
                            new SimpleDateFormat("yyyyMMdd").format(GregorianCalendar.getInstance().getTime()),
                            new SimpleDateFormat("HHmmss").format(GregorianCalendar.getInstance().getTime()),
                            empresa,
                            identificadorCliente, // Identificador del cliente.
                            nroControlPago, // Texto
                            nroSecuenciaTicket, // Secuencia del ticket.
                            terminalIso,
                            fechaPago, // Fecha del pago original.
                            horaPago, // Hora del pago original.
                            Integer.toString(plan),
                            Integer.toString(marca),
                            Integer.toString(1),
                            persistentMap.get(P_UTPA),
                            getAndIncRrn(),
                            Double.toString(importe / 100D), 
                            nroTicket}, 
                    defaultOutputFields);
            if (map != null) {
                Response r = Response.create(map);
                // Same UTPA rule as pago: it is stored only on an approved reply with no error.
                if (r.getUtpa() != null && r.getResponseCode() == 0 && r.getError() == 0) {
                    persistentMap.set(P_UTPA, r.getUtpa());
                }
                return r;
            } else {
                return new Response(1); // Error General.
            }
        } finally {
            clearWarningMessage();
        }
    }
    
    /**
     *  Commit de la aplicacion.
     *  
     * @param importe importe total a confirmar a [centavos]. 
     * @param anulacion Si es true realiza la confirmacion de una anulacion. 
     */
    public void commit(long importe, boolean anulacion) {
        Log.group(getClass()).info("Banelco::commit()");
        // Service 37 confirms a reversal and 36 a payment; the reply is ignored and no output
        // fields are requested.
        eft.direct(anulacion ? 37 : 36, 
                new String[] { "A_D.Fecha", "A_D.Hora", "A_D.UTPA", "A_D.RRN",
                        "importe", "codPlan", "codMarca", "on", }, 
                new String[] { new SimpleDateFormat("yyyyMMdd").format(GregorianCalendar.getInstance().getTime()), 
                        new SimpleDateFormat("HHmmss").format(GregorianCalendar.getInstance().getTime()),
                        persistentMap.get(P_UTPA), getAndIncRrn(),
                        Double.toString(importe / 100D),
                        Integer.toString(plan), Integer.toString(marca), Integer.toString(1), },
                new String[0]);
    }
    
    
    /** 
     * Consulta las facturas de un cliente en una empresa.
     * 
     * @param empresa empresa (fiid).
     * @param identificadorCliente identificador del cliente.
     * @return respuesta.
     */
    public Response consultaFactura(String empresa, String identificadorCliente) {
        Log.group(getClass()).info("Banelco::consultaFactura(" + empresa + ", " + identificadorCliente + ")");
        try {
            showWarningMessage("ENV. CONSULTA");
            EftDirect.FieldMap map = eft.direct(33, 
                    new String[] { 
                            "A_D.Fecha", 
                            "A_D.Hora",
                            "P2.Emp",
                            "P2.Cli",
                            "P2.TipMon",
                            // Control del ploan y marca.
                            "codPlan",
                            "codMarca",
                            "on",
                            "A_D.UTPA", // Unique transaction pool number
                            "A_D.RRN" }, // Retrieval reference number
                    new String[] { 
                            new SimpleDateFormat("yyyyMMdd").format(GregorianCalendar.getInstance().getTime()), 
                            new SimpleDateFormat("HHmmss").format(GregorianCalendar.getInstance().getTime()),
                            empresa,
                            identificadorCliente,
                            "0", /*Tipo de moneda del importe 0 = Pesos*/
                            Integer.toString(plan),
                            Integer.toString(marca),
                            Integer.toString(1),
                            persistentMap.get(P_UTPA),
                            getAndIncRrn() },
                    defaultOutputFields);
            if (map != null) {
                return EftBanelcoHelper.Response.create(map);
            } else {
                return new EftBanelcoHelper.Response(1); // Error General.
            }
        } finally {
            clearWarningMessage();
        }
    }
    
    /**
     * Devuelve la empresa que tiene el ID solicitado.
     * 
     * @param codigo
     * @return null si no se encontro nada.
     */
    public Empresa getEmpresa(String codigo) {
        for (int i = 0; i < empresas.length; i++) {
            // getFiid() is called on each entry, so a null fiid there would throw; the first match
            // wins when fiids repeat.
            if (empresas[i].getFiid().equals(codigo)) {
                return empresas[i];
            }
        }
        return null;
    }
    
    /**
     * Devuelve todas las empresas.
     * 
     * @return array tipo Empresa[] de todas las empresas.
     */
    public Empresa[] getEmpresas() {
        // The internal array is returned as is, so callers can change its contents.
        return empresas;
    }
    
    /**
     * Devuelve todas las empresas por un rubro en especial.
     * 
     * @param rubro codigo del rubro a consultar.
     * @return  array tipo Empresa[] de todas las empresas del rubro.
     */
    public Empresa[] getEmpresas(String rubro) {
        // Returns null for a rubro code that is not known.
        return (Empresa[]) rubrosMap.get(rubro);
    }
    
    /**
     * Codigos de rubros disponibles.
     * 
     * @return Codigo de los rubros.
     */
    public String[] getRubros() {
        String[] r = new String[rubros.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = rubros[i].getCodigo();
        }
        return r;
    }
    
    /**
     * Descripciones de los rubros disponibles.
     * 
     * @return Descipciones de los rubros.
     */
    public String[] getRubrosDescription() {
        String[] r = new String[rubros.length];
        for (int i = 0; i < r.length; i++) {
            r[i] = rubros[i].getDescripcion();
        }
        return r;
    }
    
    
    /**
     * Devuelve la instancia del EftDirect si hay que hacer acceso a datos o test directo.
     * 
     * @return instancia del EFT Direct.
     */
    public EftDirect getEft() {
        return eft;
    }

    /**
     * Update the persistent UTPA.
     * 
     * @param utpa The persistent UTPA.
     */
    public void setPersistentUtpa(String utpa) {
        persistentMap.set(P_UTPA, utpa);
    }
}
