/*
 * Connects the point of sale to a remote coupon service. It accepts scanned or typed coupon ids,
 * queries the service, and adds the returned promoVar values to the DP member. At the end of the
 * sale it queues store-and-forward updates, activations and usage registrations. CouponConnection
 * wraps the service client: it connects lazily and, when forkQuery is set on a non-native theme,
 * runs each call through XInvokeAndWait while a counter message is shown. Per-transaction state
 * lives in PS (queried coupons with their accumulated promoVar deltas, pending activations, and
 * whether the authorization transaction is open); it is subscribed for persistence and restored by
 * recoveryEvent. Events drive the order: VALIDATE_SALE_ITEM and action0 query coupons,
 * END_TRANSACTION activates, then commits, then clears, and IMPORT_TRX_START on qualifying voids
 * reads back the data entries written earlier to queue reversals.
 */
package com.norsarel.asr;

import com.norsarel.asr.annotation.POSConfig;
import com.norsarel.asr.xui.XEventDispatcher;
import com.norsarel.asr.xui.XInvokeAndWait;
import com.norsarel.cem.coupon.Coupon;
import com.norsarel.cem.coupon.CouponCreationResponse;
import com.norsarel.cem.coupon.CouponDescription;
import com.norsarel.cem.coupon.CouponListQueryResponse;
import com.norsarel.cem.coupon.CouponQueryResponse;
import com.norsarel.cem.coupon.CouponQueryWithAttributes;
import com.norsarel.cem.coupon.CouponStatusQueryResponse;
import com.norsarel.cem.coupon.CouponTrxResponse;
import com.norsarel.cem.coupon.OperationResponse;
import com.norsarel.cem.coupon.PromoVarData;
import com.norsarel.idcreader.RecordC1;
import com.norsarel.idcreader.RecordE1;
import com.norsarel.idcreader.RecordIdc;
import com.norsarel.idcreader.TransactionArray;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

/**
 * The Relation between the Coupon Module and Autorizacion + ASR_EXT must follow the next rules:
 *
 * For the query action
 * 1.- we check if the coupon is present in a temporal map
 * 2.- if coupon is present it will not execute the query method
 * 3.- if coupon is not present query method will be executed and coupon value added to temporal map (if query success)
 *
 * For the transaction commit:
 * 1.- call to Coupon/update (only for coupon present in temporal map)
 */
public class ActionCoupon extends ActionStub implements IEventAction, ITokenListener, IPropertyListener, IPOSConfigure,
    IEventListener, IRecoveryEvent {

    /**
     * Name under which the authorization service tracks the coupon transaction in
     * startTransaction, approve, closeTransaction and anularApproved. C_NAME_SAF is the separate
     * name used for every store-and-forward request.
     */
    private static final String C_NAME = "Coupon";
    private static final String C_NAME_SAF = "CouponSaf";
    /**
     * Fallback cashier message used when the service gives no response, when an activation is not
     * accepted by authorization, and as the last resort of getErrorMessage.
     */
    private static final String FUERA_SERVICIO = "CUPON FUERA DE SERVICIO";

    /**
     * Key of the persisted coupon sequence in map. INIT_POS seeds it with 1, and getAndIncSequence
     * reads and advances it.
     */
    private static final String P_SECUENCE = "secuence";
    private static final String DT_COUPON = "COUPON";

    /**
     * Data entry codes written by commitUpdate. CPNPV holds the first promoVar received for a
     * coupon. CPNPVA holds one entry per accumulated promoVar, as couponId:promoVar, or
     * couponId:promoVar:value when SaveNewCouponInfo is on. CPNPVR holds each non-zero received
     * value. revertCouponPromoVarUpdates reads CPNPVA back using only the first two fields.
     */
    private static final String COUPON_PROMO_VAR_DATA_ENTRY_ID_ONE = "CPNPV";
    private static final String COUPON_PROMO_VAR_DATA_ENTRY_ID_ALL = "CPNPVA";
    private static final String COUPON_PROMO_VAR_DATA_ENTRY_ID_RESPONSES = "CPNPVR";

    /**
     * E1 records with this code are read by revertCouponPromoVarUpdates as a promoVar id (number)
     * paired with its update amount.
     */
    private static final int RECORD_E1_PROMOVAR_UPDATE_CODE = 103;

    /**
     * Data entries written after a remote generation succeeds (promoVar, then coupon id).
     * revertCouponActivationsAndGenerations reads them back in the same order to rebuild an
     * Activate entry.
     */
    private static final String GENERATE_COUPON_PROMOVAR_ENTRY_ID = "GCPCPV";
    private static final String GENERATE_COUPON_IDCOUPON_ENTRY_ID = "GCPCIC";

    /**
     * Data entries written by generateLocalCoupon. On a void import the id and amount entries are
     * copied into the new transaction, while the promoVar entry opens a new Activate.
     */
    private static final String GENERATE_LOCAL_COUPON_PROMOVAR_ENTRY_ID = "GCPLPV";
    private static final String GENERATE_LOCAL_COUPON_IDCOUPON_ENTRY_ID = "GCPLIC";
    private static final String GENERATE_LOCAL_COUPON_MONTO_ENTRY_ID = "GCPLMT";

    /**
     * Width of the persisted sequence. getAndIncSequence wraps it modulo 10^5, so the stored value
     * runs from 0 to 99999.
     */
    private static final int SEQUENCE_DIGITS = 5;

    /**
     * Coupon id layout chosen by the CouponIdType setting in createCouponId. NONE, the default,
     * builds the same interleaved layout as INTERLEAVE.
     */
    enum CouponIdType {
        NONE,
        EAN13,
        INTERLEAVE,
        CODE128;
    }

    /**
     * Digits of the sequence kept in an EAN13 id: the sequence is reduced modulo 10^4, so 12345
     * contributes 2345.
     */
    private static final int SEQUENCE_DIGITS_EAN13 = 4;


    // URL al Servicio de cupones, por defecto se apunta a local
    private String configUrl = "http://localhost:8080/CouponAuth/services/Coupon";
    /**
     * Created only when the Url setting is configured, from the fork, display message and
     * error-list settings known at that moment. Every service call in this class goes through it.
     */
    private CouponConnection conn;
    /**
     * Persistent store for the coupon id sequence, initialised on INIT_POS.
     */
    private final PersistentMap map = new PersistentMap();
    private CouponIdType configCouponIDType = CouponIdType.NONE;
    /**
     * Item group whose sale items are treated as coupons: on VALIDATE_SALE_ITEM their EAN/UPC is
     * queried as the coupon id.
     */
    private int configItemGroup;
    // data entry utilizado para consultar datos del cupon
    private int configDataEntryAskForCoupon;
    // si es true manda a activar todos los cupones de golpe, sino 1 a 1
    private boolean configActivateBulk;
    // prefijo para los cupones generados
    private String configCouponPrefijo = "";
    // map de mensajes de error por codigo de error
    private Map configErrorCodes = new HashMap();
    /**
     * With per-coupon activation, a rejected activation makes activateCoupons prompt again for the
     * same slot instead of moving on.
     */
    private boolean configRetryOnFailedActivate;
    /**
     * Validation number added as a temporary validation after the first accepted coupon of a sale,
     * and re-added on RESUME_AFTER_TOTAL. Zero or less disables it.
     */
    private int configCommitValidation;
    // Data Entry para listar cupones asociados a un cliente
    private int configDataEntryQueryCoupons;
    /**
     * When true, forces the EAN13 layout in createCouponId regardless of CouponIdType.
     */
    private boolean configEan13 = false;
    // data entry utilizado para consultar estado del cupon
    private int configDataEntryQueryCouponStatus;
    //para determinar si se registran todos los cupones usados o solo los autorizados
    private boolean configRegisterAll = false;
    // lista que contiene lo tipos de transacciones aplicables para revertir cupones
    private String[] configRevertCouponOnVoidTx = null;
    /**
     * Runs the activation authorization through XInvokeAndWait on non-native themes. It is also
     * copied into CouponConnection when Url is configured, so only its value at that moment
     * affects the service calls.
     */
    private boolean configForkQuery = false;
    /**
     * Format string given the ticker counter while a forked call waits. With the default, counter
     * 3 shows ENV. AUTORIZACION[03]. A blank value disables the display update.
     */
    private String configQueryDisplayMessage = "ENV. AUTORIZACION[%02d]";
    /**
     * When set, promoVar data entries include the value (couponId:promoVar:value). Local
     * generations with promoVars also record promotionCode:firstValue under GCPLMT.
     */
    private boolean configSaveNewCoupon = false;
    /**
     * One of two settings that make locally generated coupons wait in delayCoupons until
     * saveCoupon; see isDelayCoupons.
     */
    private boolean configDelayCoupons = false;

    /**
     * Enables the CPNPVR entries, which record every non-zero promoVar value received for each
     * committed coupon.
     */
    private boolean configSavePromoVarResponses = false;

    /**
     * contiene, por cada cupon consultado, la lista de promoVar y sus valores recibidos
     */
    Map<String, List<PromoVarData>> couponToPromoVarsData = new HashMap<String, List<PromoVarData>>();
    /**
     * Substrings that mark a create failure as a connection error; create and createWithPromoVars
     * rethrow such errors. The same list object is handed to CouponConnection, so entries
     * configured after Url are still seen there.
     */
    private List<String> configConnectionErrorMessage = new ArrayList();

    /**
     * Snapshot of a local coupon generation held back in delayCoupons. saveCoupon replays its
     * fields into generateLocalCoupon and marks it printed, so printCoupon then reports true.
     */
    public class CouponData {
        private final int customerType;
        private final String customerNumber;
        private final String cId;
        private final int pv;
        private final int diasVigencia;
        private final PromoVarData[] pvData;
        private final long promotionCode;

        /**
         * Starts false and is set by saveCoupon just before the coupon is generated.
         */
        private boolean isPrinted;

        public CouponData(int customerType, String customerNumber, String cId, int pv,
            int diasVigencia, PromoVarData[] pvData, long promotionCode) {
            this.customerType = customerType;
            this.customerNumber = customerNumber;
            this.cId = cId;
            this.pv = pv;
            this.diasVigencia = diasVigencia;
            this.pvData = pvData;
            this.promotionCode = promotionCode;

            this.isPrinted = false;
        }

        public int getCustomerType() {
            return customerType;
        }

        public String getCustomerNumber() {
            return customerNumber;
        }

        public String getcId() {
            return cId;
        }

        public int getPv() {
            return pv;
        }

        public int getDiasVigencia() {
            return diasVigencia;
        }

        public PromoVarData[] getPvData() {
            return pvData;
        }

        public long getPromotionCode() {
            return promotionCode;
        }

        public void setIsPrinted(boolean isPrinted) {
            this.isPrinted = isPrinted;
        }

        public boolean isPrinted() {
            return this.isPrinted;
        }

    }

    /**
     * Serializable wrapper around the coupon service client. Each call connects lazily, logs its
     * arguments, and turns exceptions into a null result. The exception is create and
     * createWithPromoVars, which rethrow configured connection errors. ActionCoupon maps a null
     * query result to FUERA_SERVICIO.
     */
    public static class CouponConnection implements Serializable {
        /**
         * Connect timeout used when no positive QueryTimeout is configured.
         */
        private static final int DEFAULT_TIMEOUT = 5000;
        private String url;
        /**
         * Transient, so after deserialization it is null and the next call reconnects through
         * connect.
         */
        private transient Coupon connection;
        public static final long serialVersionUID = 1L;
        /**
         * Null until QueryTimeout is configured. Once set, query passes it with each call, and
         * connect uses it as the connect timeout if it is positive.
         */
        private Integer queryTimeout;
        private boolean forkQuery;
        private String queryDisplayMessage;
        private List<String> configConnectionErrorMessage;

        public CouponConnection(String url, boolean forkQuery, String queryDisplayMessage,
            List<String> configConnectionErrorMessage) {
            this.url = url;
            this.forkQuery = forkQuery;
            this.queryDisplayMessage = queryDisplayMessage;
            this.configConnectionErrorMessage = configConnectionErrorMessage;
        }

        /**
         * Joins with a comma and space and adds no trailing separator: [A, B, C] gives A, B, C and
         * an empty array gives an empty string.
         */
        public static String toString(String[] ss) {
            String sep = ", ";
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < ss.length; i++) {
                if (i >= ss.length - 1) {
                    sep = "";
                }
                buffer.append(ss[i] + sep);
            }
            return buffer.toString();
        }

        /**
         * Runs query directly unless the theme is non-native and forkQuery is set. In that case it
         * runs through XInvokeAndWait on the panel's idle object, while a Ticker refreshes display
         * 1 with queryDisplayMessage and the elapsed counter and blanks it at the end. The other
         * do methods follow the same pattern for their own calls.
         */
        public CouponQueryResponse doQuery(final String idCoupon, final int idType, final String idNumber) {
            if (!ThemeMgr.getInstance().getCurrentTheme().isNative() && forkQuery) {
                // The Runnable writes its result into this holder, which is read once invoke
                // returns.
                XInvokeAndWait.Result result = new XInvokeAndWait.Result();
                final XInvokeAndWait.Result resultFinal = result;
                XInvokeAndWait task = new XInvokeAndWait(RunTime.get().panel.panel.getIdleObject(),
                    new Runnable() {
                        @Override
                        public void run() {
                            resultFinal.value = query(idCoupon, idType, idNumber);
                        }
                    });
                // result.value is cast after invoke returns; a failed query leaves null, which
                // casts to null.
                task.invoke((new XEventDispatcher.Ticker() {
                    public void timer(int counter) {
                        if (queryDisplayMessage != null && queryDisplayMessage.trim().length() > 0) {
                            StringBuilder sb = new StringBuilder();
                            Formatter fIp = new Formatter(sb, Locale.US);
                            fIp.format(queryDisplayMessage, counter);
                            Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1,
                                sb.toString());
                            fIp.close();
                        }
                    }

                    public void end() {
                        Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, "");
                    }
                }));
                return (CouponQueryResponse) result.value;
            } else {
                return query(idCoupon, idType, idNumber);
            }
        }

        /**
         * Connects on first use. Any exception, including one thrown by connect, is logged and
         * yields null.
         */
        public CouponQueryResponse query(String idCoupon, int idType, String idNumber) {
            try {
                if (connection == null) {
                    connect();
                }
                // Without a configured timeout the client's default query overload is used;
                // otherwise the timeout is passed with each call.
                if (queryTimeout == null) {
                    Log.group(getClass()).info(
                        "Query: idCoupon=" + idCoupon + ", idType=" + idType + ", idNumber=" + idNumber);
                    return connection.query(idCoupon, idType, idNumber);
                } else {
                    Log.group(getClass()).info(
                        "Query: idCoupon=" + idCoupon + ", idType=" + idType + ", idNumber=" + idNumber +
                            ", timeout=" + queryTimeout);
                    return connection.query(idCoupon, idType, idNumber, queryTimeout);
                }
            } catch (Exception e) {
                Log.group(getClass()).error(e);
            }
            return null;
        }

        // ///////////////////////////////////////////////////////////////
        // queryCoupons
        // //////////////////////////////////////////////////////////////
        public CouponListQueryResponse doQueryCoupons(final int idType, final String idNumber) {
            // Same forked or direct dispatch as doQuery, for the list of coupons linked to a
            // customer id.
            if (!ThemeMgr.getInstance().getCurrentTheme().isNative() && forkQuery) {
                XInvokeAndWait.Result result = new XInvokeAndWait.Result();
                final XInvokeAndWait.Result resultFinal = result;
                XInvokeAndWait task = new XInvokeAndWait(RunTime.get().panel.panel.getIdleObject(),
                    new Runnable() {
                        @Override
                        public void run() {
                            resultFinal.value = queryCoupons(idType, idNumber);
                        }
                    });
                task.invoke((new XEventDispatcher.Ticker() {
                    public void timer(int counter) {
                        if (queryDisplayMessage != null && queryDisplayMessage.trim().length() > 0) {
                            StringBuilder sb = new StringBuilder();
                            Formatter fIp = new Formatter(sb, Locale.US);
                            fIp.format(queryDisplayMessage, counter);
                            Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1,
                                sb.toString());
                            fIp.close();
                        }
                    }

                    public void end() {
                        Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, "");
                    }
                }));
                return (CouponListQueryResponse) result.value;
            } else {
                return queryCoupons(idType, idNumber);
            }
        }

        /**
         * Returns null on any exception, which queryCoupons and queryCouponsAndReprint report as
         * FUERA_SERVICIO.
         */
        public CouponListQueryResponse queryCoupons(int idType, String idNumber) {
            try {
                if (connection == null) {
                    connect();
                }
                Log.group(getClass()).info("queryCoupons: idType=" + idType + ", idNumber=" + idNumber);
                return connection.queryCoupons(idType, idNumber);
            } catch (Exception e) {
                Log.group(getClass()).error(e);
            }
            return null;
        }

        /**
         * Forked or direct dispatch for the attribute query used when reprinting a coupon.
         */
        public CouponQueryWithAttributes doQueryCouponWithAttributes(
            final String coupon,
            final int idType,
            final String idNumber) {

            if (!ThemeMgr.getInstance().getCurrentTheme().isNative() && forkQuery) {
                XInvokeAndWait.Result result = new XInvokeAndWait.Result();
                final XInvokeAndWait.Result resultFinal = result;
                XInvokeAndWait task = new XInvokeAndWait(RunTime.get().panel.panel.getIdleObject(),
                    new Runnable() {
                        @Override
                        public void run() {
                            resultFinal.value = queryCouponWithAttributes(coupon, idType, idNumber);
                        }
                    });
                task.invoke((new XEventDispatcher.Ticker() {
                    public void timer(int counter) {
                        if (queryDisplayMessage != null && queryDisplayMessage.trim().length() > 0) {
                            StringBuilder sb = new StringBuilder();
                            Formatter fIp = new Formatter(sb, Locale.US);
                            fIp.format(queryDisplayMessage, counter);
                            Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1,
                                sb.toString());
                            fIp.close();
                        }
                    }

                    public void end() {
                        Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, "");
                    }
                }));
                return (CouponQueryWithAttributes) result.value;
            } else {
                return queryCouponWithAttributes(coupon, idType, idNumber);
            }
        }

        /**
         * Exceptions yield null, which makes queryCouponsAndReprint fall through to
         * FUERA_SERVICIO.
         */
        public CouponQueryWithAttributes queryCouponWithAttributes(String coupon, int idType, String idNumber) {
            try {
                if (connection == null) {
                    connect();
                }
                Log.group(getClass()).info("queryCouponWithAttributes: coupon=" + coupon);
                return connection.queryCouponsWithAttributes(coupon, idType, idNumber);
            } catch (Exception e) {
                Log.group(getClass()).error(e);
            }
            return null;
        }


        /**
         * Converts the id list to an array for the client. It is invoked reflectively through the
         * Method built by createActivation, so its parameter types (Integer, Integer, String,
         * List) must stay in step with that builder.
         */
        public OperationResponse activate(Integer promoVarActivation, Integer idType, String idNumber,
            List idCoupons) {
            try {
                if (connection == null) {
                    connect();
                }
                String[] tmp = new String[idCoupons.size()];
                tmp = (String[]) idCoupons.toArray(tmp);
                Log.group(getClass()).info(
                    "Activate: promoVar=" + promoVarActivation + ", idType=" + idType + "idNumber" + idNumber + ", idCoupons=" + toString(tmp));
                return connection.activate(promoVarActivation, idType, idNumber, tmp);
            } catch (Exception e) {
                Log.group(getClass()).error(e);
            }
            return null;
        }

        /**
         * Counterpart of activate for reversals. Its (Integer, List) signature is matched by
         * createDeActivation.
         */
        public OperationResponse deactivate(Integer promoVarActivation, List idCoupons) {
            try {
                if (connection == null) {
                    connect();
                }
                String[] tmp = new String[idCoupons.size()];
                tmp = (String[]) idCoupons.toArray(tmp);
                Log.group(getClass()).info(
                    "Activate: promoVar=" + promoVarActivation + ", idCoupons=" + toString(tmp));
                return connection.deactivate(promoVarActivation, tmp);
            } catch (Exception e) {
                Log.group(getClass()).error(e);
            }
            return null;
        }

        /**
         * Returns the response only when its error code is 0. A non-zero code, a null response or
         * an ordinary exception give null. An exception whose text matches a configured connection
         * error is rethrown, so the caller sees the failure.
         */
        public OperationResponse create(String idCoupon, int promoVarActivation, int idType,
            String idNumber, int diasVigencias) throws Exception {
            try {
                if (connection == null) {
                    connect();
                }
                Log.group(getClass()).info(
                    "Create: idCoupon=" + idCoupon + ", promoVarActivation=" + promoVarActivation +
                        ", idType=" + idType + ", idNumber=" + idNumber + ", diasVigencias=" +
                        diasVigencias);
                OperationResponse rta =
                    connection.create(idCoupon, promoVarActivation, idType, idNumber, diasVigencias);
                if (rta != null) {
                    Log.group(getClass()).info("Response: " + rta.getErrorCode());
                    return rta.getErrorCode() == 0 ? rta : null;
                }
                Log.group(getClass()).info("Response is null");

            } catch (Exception e) {
                Log.group(getClass()).error(e);
                if (isConnectionError(e)) {
                    throw e;
                }
            }
            return null;
        }

        /**
         * Same result rules as create, but the promoVar values are sent along with the coupon.
         */
        public OperationResponse createWithPromoVars(String idCoupon, int promoVarActivation,
            int idType,
            String idNumber, int validDays, PromoVarData[] promoVarData) throws Exception {
            try {
                if (connection == null) {
                    connect();
                }
                Log.group(getClass()).info(
                    "CreateWithPromoVars: idCoupon=" + idCoupon + ", promoVarActivation=" +
                        promoVarActivation +
                        ", idType=" + idType + ", idNumber=" + idNumber + ", diasVigencias=" +
                        validDays);
                OperationResponse rta =
                    connection.createWithPromoVars(idCoupon, promoVarActivation, idType, idNumber,
                        validDays, promoVarData);
                if (rta != null) {
                    Log.group(getClass()).info("Response: " + rta.getErrorCode());
                    return rta.getErrorCode() == 0 ? rta : null;
                }
                Log.group(getClass()).info("Response is null");

            } catch (Exception e) {
                Log.group(getClass()).error(e);
                if (isConnectionError(e)) {
                    throw e;
                }
            }
            return null;
        }

        /**
         * Indica si la excepcion corresponde a alguno de los mensajes de error de conexion configurados.
         */
        private boolean isConnectionError(Exception e) {
            // Matches against the cause's toString when there is a cause, otherwise against the
            // message. Any configured entry found as a substring counts: an entry of timed out
            // matches java.net.SocketTimeoutException: Read timed out.
            String error = e.getCause() != null ? e.getCause().toString() : e.getMessage();
            Log.group(getClass()).error(error);
            for (Iterator iterator = configConnectionErrorMessage.iterator(); iterator.hasNext(); ) {
                String errorList = (String) iterator.next();
                if (error.indexOf(errorList) >= 0) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Forked or direct dispatch for asking the service to create and return a new coupon id.
         */
        public CouponCreationResponse doCreateId(final int promoVarActivation, final int idType,
            final String idNumber,
            final int diasVigencia) {
            if (!ThemeMgr.getInstance().getCurrentTheme().isNative() && forkQuery) {
                XInvokeAndWait.Result result = new XInvokeAndWait.Result();
                final XInvokeAndWait.Result resultFinal = result;
                XInvokeAndWait task = new XInvokeAndWait(RunTime.get().panel.panel.getIdleObject(),
                    new Runnable() {
                        @Override
                        public void run() {
                            resultFinal.value = createId(promoVarActivation, idType, idNumber, diasVigencia);
                        }
                    });
                task.invoke((new XEventDispatcher.Ticker() {
                    public void timer(int counter) {
                        if (queryDisplayMessage != null && queryDisplayMessage.trim().length() > 0) {
                            StringBuilder sb = new StringBuilder();
                            Formatter fIp = new Formatter(sb, Locale.US);
                            fIp.format(queryDisplayMessage, counter);
                            Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1,
                                sb.toString());
                            fIp.close();
                        }
                    }

                    public void end() {
                        Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, "");
                    }
                }));
                return (CouponCreationResponse) result.value;
            } else {
                return createId(promoVarActivation, idType, idNumber, diasVigencia);
            }
        }

        public CouponCreationResponse createId(int promoVarActivation, int idType, String idNumber,
            int diasVigencia) {
            try {
                if (connection == null) {
                    connect();
                }
                Log.group(getClass()).info(
                    "CreateId: promoVarActivation=" + promoVarActivation + ", idType=" + idType +
                        ", idNumber=" + idNumber + ", diasVigencia=" + diasVigencia);
                return connection.createId(promoVarActivation, idType, idNumber, diasVigencia);
            } catch (Exception e) {
                Log.group(getClass()).error(e);
            }
            return null;
        }

        /**
         * Forked or direct dispatch for registerTx. The int parameters box into the Integer
         * overload below.
         */
        public CouponTrxResponse doRegisterTx(final String idCoupon, final int trxType, final int opType,
            final String branch,
            final String date, final String pos, final String sequence, final int uses) {
            if (!ThemeMgr.getInstance().getCurrentTheme().isNative() && forkQuery) {
                XInvokeAndWait.Result result = new XInvokeAndWait.Result();
                final XInvokeAndWait.Result resultFinal = result;
                XInvokeAndWait task = new XInvokeAndWait(RunTime.get().panel.panel.getIdleObject(),
                    new Runnable() {
                        @Override
                        public void run() {
                            resultFinal.value = registerTx(idCoupon, trxType, opType, branch, date, pos, sequence, uses);
                        }
                    });
                task.invoke((new XEventDispatcher.Ticker() {
                    public void timer(int counter) {
                        if (queryDisplayMessage != null && queryDisplayMessage.trim().length() > 0) {
                            StringBuilder sb = new StringBuilder();
                            Formatter fIp = new Formatter(sb, Locale.US);
                            fIp.format(queryDisplayMessage, counter);
                            Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1,
                                sb.toString());
                            fIp.close();
                        }
                    }

                    public void end() {
                        Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, "");
                    }
                }));
                return (CouponTrxResponse) result.value;
            } else {
                return registerTx(idCoupon, trxType, opType, branch, date, pos, sequence, uses);
            }
        }

        /**
         * Its parameter types are the ones createRegisterTrx lists, because that Method is
         * executed reflectively.
         */
        public CouponTrxResponse registerTx(String idCoupon, Integer trxType, Integer opType,
            String branch,
            String date, String pos, String sequence, Integer uses) {
            try {
                if (connection == null) {
                    connect();
                }
                Log.group(getClass()).info("registerTx:trxType=" + trxType + ", idCoupon=" + idCoupon);
                return connection.registerTx(idCoupon, trxType, opType, branch, date, pos, sequence, uses);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * Target of the Method built by createUpdate and queued through authorizeSaf. It logs each
         * promoVar as id=>value before sending.
         */
        public OperationResponse update(String idCoupon, PromoVarData[] promoVars) {
            try {
                if (connection == null) {
                    connect();
                }
                StringBuffer tmp = new StringBuffer();
                for (int i = 0; i < promoVars.length; i++) {
                    tmp.append(promoVars[i].getPromoVar() + "=>" + promoVars[i].getValue());
                }
                Log.group(getClass()).info(
                    "Update: idCoupon=" + idCoupon + ", promoVars=(" + tmp.toString() + ")");
                return connection.update(idCoupon, promoVars);
            } catch (Exception e) {
                Log.group(getClass()).error(e);
            }
            return null;
        }

        public void connect() {
            // With QueryTimeout 3000 it connects with 3000; an unset or zero timeout uses 5000.
            // The client is created only while connection is null, so a timeout configured after
            // the first call does not change the connect timeout.
            int connectionTimeout = queryTimeout != null && queryTimeout > 0 ? queryTimeout : DEFAULT_TIMEOUT;
            connection = CouponConnectionFactory.getCouponConnection(url, connectionTimeout);
        }


        /**
         * Forked or direct dispatch for the status query behind action3.
         */
        public CouponStatusQueryResponse doQueryCouponStatus(final String idCoupon) {
            if (!ThemeMgr.getInstance().getCurrentTheme().isNative() && forkQuery) {
                XInvokeAndWait.Result result = new XInvokeAndWait.Result();
                final XInvokeAndWait.Result resultFinal = result;
                XInvokeAndWait task = new XInvokeAndWait(RunTime.get().panel.panel.getIdleObject(),
                    new Runnable() {
                        @Override
                        public void run() {
                            resultFinal.value = queryCouponStatus(idCoupon);
                        }
                    });
                task.invoke((new XEventDispatcher.Ticker() {
                    public void timer(int counter) {
                        if (queryDisplayMessage != null && queryDisplayMessage.trim().length() > 0) {
                            StringBuilder sb = new StringBuilder();
                            Formatter fIp = new Formatter(sb, Locale.US);
                            fIp.format(queryDisplayMessage, counter);
                            Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1,
                                sb.toString());
                            fIp.close();
                        }
                    }

                    public void end() {
                        Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, "");
                    }
                }));
                return (CouponStatusQueryResponse) result.value;
            } else {
                return queryCouponStatus(idCoupon);
            }
        }

        public CouponStatusQueryResponse queryCouponStatus(String idCoupon) {
            try {
                if (connection == null) {
                    connect();
                }
                Log.group(getClass()).info("queryCouponStatus: idCoupon=" + idCoupon);
                return connection.queryCouponStatus(idCoupon);
            } catch (Exception e) {
                Log.group(getClass()).error(e);
            }
            return null;
        }

        /**
         * Needs the connection object to exist, so QueryTimeout must be configured after Url.
         */
        public void setQueryTimeout(int queryTimeout) {
            this.queryTimeout = queryTimeout;
        }

    }

    /**
     * Per-transaction coupon state, registered with Transaction.subscribePersistent and restored
     * by recoveryEvent. clear empties it when a sale ends or is cancelled.
     */
    protected static class PS implements Serializable {
        public static final long serialVersionUID = 1L;

        /**
         * One queried coupon: the service response plus the promoVar deltas accumulated for it
         * during the sale, keyed by promoVar id.
         */
        private static class Update implements Serializable {
            public static final long serialVersionUID = 1L;
            private final Map<Integer, Integer> promoVars;
            private final CouponQueryResponse response;

            private Update(CouponQueryResponse response) {
                this.promoVars = new HashMap<Integer, Integer>();
                this.response = response;
            }
        }

        /**
         * One pending activation: the promoVar, how many coupon ids to prompt for, the promotion
         * caption, and the ids gathered or read back from a voided transaction.
         */
        private static class Activate implements Serializable {
            public final int pv;
            public final int cantidad;
            public final String promotionDescription;
            public final List idCoupons = new ArrayList();

            public Activate(int pv, int cantidadCupones, String promotionDescription) {
                this.pv = pv;
                this.cantidad = cantidadCupones;
                this.promotionDescription = promotionDescription;
            }
        }

        // contiene la lista de cupones y sus valores que fueron usados en la transaccion
        private Map<String, Update> couponMap;
        // contiene la lista de cupones a activar para lo cual se muestra una pantalla de data entry
        private List activateList;
        // contiene true si la transaccion actual fue registrada como una transaccion en el servicio de autenticacion
        private boolean trxStarted;

        /**
         * LinkedHashMap keeps coupons in query order, which is the order in which commitUpdate
         * sends their updates.
         */
        public PS() {
            couponMap = new LinkedHashMap<String, Update>();
            activateList = new ArrayList();
        }

        public CouponQueryResponse getCouponQueryResponse(String idCoupon) {
            return couponMap.get(idCoupon).response;
        }

        public void addCoupon(String idCoupon, CouponQueryResponse response) {
            couponMap.put(idCoupon, new Update(response));
        }

        /**
         * Busca los cupones cuya respuesta de consulta contiene la promoVar recibida; si add es true
         * acumula el valor de la promoVar en cada uno de esos cupones.
         *
         * @param pv
         * @return lista de cupones que poseen esta promoVar
         */
        private String[] addAndSearchPromoVarByResponse(PromoVarData pv, boolean add) {
            // A coupon matches when its query response lists the promoVar id. Example: A received
            // promoVars 10 and 20, and B received 20. An update of 20 by 5 then adds 5 under key
            // 20 for both and returns [A, B]. The break stops at the first match, so a response
            // listing the same id twice counts once.
            List idCoupons = new ArrayList();
            Object[] entrySet = couponMap.entrySet().toArray();
            for (int i = 0; i < entrySet.length; i++) {
                Map.Entry e = (Map.Entry) entrySet[i];
                String idCoupon = (String) e.getKey();
                Update entry = (Update) e.getValue();

                for (int j = 0; j < entry.response.getPromoVarData().length; j++) {
                    if (entry.response.getPromoVarData()[j].getPromoVar() == pv.getPromoVar()) {
                        // acumula el valor de la promoVar para el cupon
                        if (add) {
                            // Keeps a running total per promoVar: a further update of 20 by -2
                            // leaves 3 for each coupon, and commitUpdate later sends these totals.
                            Integer key = new Integer(pv.getPromoVar());
                            int previousValue;
                            if (entry.promoVars.containsKey(key)) {
                                previousValue = entry.promoVars.get(key).intValue();
                            } else {
                                previousValue = 0;
                            }
                            Integer newValue = new Integer(previousValue + pv.getValue());
                            entry.promoVars.put(key, newValue);
                        }
                        idCoupons.add(idCoupon);
                        break;
                    }
                }
            }
            String[] tmp = new String[idCoupons.size()];
            tmp = (String[]) idCoupons.toArray(tmp);
            return tmp;
        }

        /**
         * Called from onPropertyEvent for each DP promoVar update, so every coupon exposing that
         * promoVar carries the delta.
         */
        public String[] addPromoVarByResponse(PromoVarData pv) {
            return addAndSearchPromoVarByResponse(pv, true);
        }

        public Activate getActivate(int index) {
            return (Activate) activateList.get(index);
        }

        /**
         * Read-only view; code inside this class still changes status.couponMap directly.
         */
        public Map getCouponMap() {
            return Collections.unmodifiableMap(couponMap);
        }

        public boolean isCouponPresent(String idCoupon) {
            return couponMap.containsKey(idCoupon);
        }
    }

    //flag para manejar el caso de multiples cupones, de esta manera solo es seteado 1 vez el
    //temporary validation, esta inicializado en false y despues de asignarse el valor configCommitValidation
    //en cada nuevo cupon se setea a este flag un true para saber que ya se asigno la temporary validation
    private boolean temporaryValidationAdded = false;


    // operacion del menu usada para la transaccion miscelanea de reimpresion
    private int configCouponReprintOperationMenu;
    // si se especifica es el tipo de operacion, para hacer un misc transaction es necesario indicarlo
    private String configCouponReprintMiscTransactionType;
    private boolean configCouponReprintPingFiscal;
    private int configCouponReprintValidation;
    private int configUsesPromoVar;


    // si es true se revierten los cupones al importar una transaccion de anulacion
    @POSConfig
    public static boolean configRevertCouponInNC = true;

    /**
     * contine la lista de cupones que se generaron en la transaccion que todavia no fueron impresos
     */
    private Map<Long, CouponData> delayCoupons = new HashMap<Long, CouponData>();

    /**
     * Replaced by recoveryEvent with the restored PS after a restart.
     */
    protected PS status;

    /**
     * Creates the per-transaction state and registers it for persistence. It then subscribes to DP
     * property events (promoVar updates and coupon activation rewards) and to promotion tokens.
     */
    public ActionCoupon() {
        status = new PS();
        Transaction.subscribePersistent(this, status);
        RunTime.get().dp.addPropertyListener(this);
        RunTime.get().dp.addTokenListener(this);
    }

    /**
     * Returns a flat array of id and description pairs for coupons where some received promoVar
     * value differs from the DP's current value for it. Example: coupon A received promoVar 20
     * with 5 and the DP now holds 3, so the result gains A and its description. A coupon whose
     * values all match is left out.
     */
    public String[] getCouponPrintInfo() {
        Object[] keySet = status.getCouponMap().keySet().toArray();
        List<String> result = new ArrayList<String>();
        for (int i = 0; i < keySet.length; i++) {
            String couponId = (String) keySet[i];
            String couponDescription =
                status.getCouponQueryResponse(couponId).getDescription();
            PromoVarData[] pv = status.getCouponQueryResponse(couponId).getPromoVarData();
            for (PromoVarData data : pv) {
                if (RunTime.get().dp.getPromoVarValue(data.getPromoVar()) != data.getValue()) {
                    result.add(couponId);
                    result.add(couponDescription);
                    break;
                }
            }
        }
        return result.toArray(new String[result.size()]);
    }

    /**
     * Trims the id and strips leading zeros but keeps at least one character: ' 000123 ' gives
     * 123, and 000 gives 0. Null gives an empty string.
     */
    private String cleanidCoupon (String idCoupon)
    {
        String retVal = "";

        if (idCoupon != null)
        {
            // se borran los espacios y los ceros a la izquierda
            retVal = idCoupon.trim();
            while (retVal.length()>1 && retVal.charAt(0) == '0')
            {
                retVal = retVal.substring(1);
            }
        }

        return retVal;

    }

    /**
     * Manual coupon entry. The cashier is prompted only if the VALIDATE_COUPON_ENABLED event
     * returns ok. The typed id is cleaned and queried for the current loyalty customer. On
     * acceptance COUPON_ACCEPTED is published with the id; otherwise the reason is shown and the
     * event takes its alternate path.
     */
    public ErrorCode action0(Event event, RunTime runtime, int spec) {
        ErrorCode st = publishEvent(this, ActionEventCla.VALIDATE_COUPON_ENABLED, null, runtime);
        if (st.isOk()) {
            Item item = Item.create();
            if (runtime.dataEntryMgr.getDataEntry(configDataEntryAskForCoupon).execute(item)) {
                String idCouponDE = item.getDataEntry(DT_COUPON);
                String idCoupon = cleanidCoupon(idCouponDE);
                EventResponse response =
                    query(idCoupon, getCustomerIdType(), getCustomerIdNumber(), runtime);
                if (EventResponse.isOk(response)) {
                    publishEvent(this, ActionEventCla.COUPON_ACCEPTED, idCoupon, runtime);
                } else {
                    runtime.panel.clearLink(response.getMessage(), 1);
                    event.setGotoAlter();
                }
            }
        }
        return ErrorCode.ok();
    }

    /**
     * Lists a customer's coupons using the TYPE field (default 0) and the CODE field. Any non-null
     * response has its message shown, and the event takes its alternate path.
     */
    public ErrorCode action1(Event event, RunTime runtime, int spec) {
        Item item = Item.create();
        if (runtime.dataEntryMgr.getDataEntry(configDataEntryQueryCoupons).execute(item)) {
            int idType = item.getDataEntryAsInt("TYPE", 0);
            String idNumber = item.getDataEntry("CODE");
            EventResponse response =
                queryCoupons(idType, idNumber, runtime);
            if (response != null) {
                runtime.panel.clearLink(response.getMessage(), 1);
                event.setGotoAlter();
            }
        }
        return ErrorCode.ok();
    }

    /**
     * Reimpresion de cupones: consulta los cupones del cliente dentro de una transaccion miscelanea
     * y prepara los datos de impresion del cupon seleccionado.
     */
    public ErrorCode action2(Event event, RunTime runtime, int spec) {
        try {
            boolean miscTransactionStarted;

            // The misc transaction wraps the reprint so it can carry the reprint validation. Once
            // started, it is totalled and closed with 0 whether or not a coupon was chosen.
            miscTransactionStarted =
                runtime.transaction.startMiscTransaction(
                    configCouponReprintOperationMenu,
                    configCouponReprintMiscTransactionType,
                    false,
                    configCouponReprintPingFiscal,
                    false,
                    0);

            if (miscTransactionStarted) {
                Item item = Item.create();
                if (runtime.dataEntryMgr.getDataEntry(configDataEntryQueryCoupons).execute(item)) {
                    int idType = item.getDataEntryAsInt("TYPE", 0);
                    String idNumber = item.getDataEntry("CODE");
                    EventResponse response =
                        queryCouponsAndReprint(idType, idNumber, runtime);
                    if (response != null) {
                        runtime.panel.clearLink(response.getMessage(), 1);
                        event.setGotoAlter();
                    } else {
                        // A null response means a coupon was reprinted or the menu was cancelled.
                        // In both cases the same customer id is queried through ActionLoyalty, and
                        // a failure there is only logged.
                        try {
                            ActionLoyalty loyalty =
                                (ActionLoyalty) Action.get(ActionLoyalty.class);
                            loyalty.queryLoyaltyAndSetResponse(new Integer(
                                    idType),
                                idNumber,
                                null,
                                null);
                        } catch (Exception e) {
                            Log.stackTrace(Level.ERROR, getClass(), e);
                        }
                    }
                }

                runtime.transaction.total(0L);
                runtime.transaction.closeMiscTransaction(0L, false);

                event.setGotoNext();
            } else
                cancelMiscTransaction(runtime);
        } catch (RuntimeException e) {
            // Any runtime failure shows a generic message and cancels the misc transaction if one
            // is open.
            runtime.panel.clearLink("Error inesperado, consulte log", 1);
            Log.stackTrace(Level.ERROR, getClass(), e);
            cancelMiscTransaction(runtime);
        }

        return ErrorCode.ok();
    }

    //Consultar estado de cupón
    public ErrorCode action3(Event event, RunTime runtime, int spec) {
        // Status lookup by coupon id. Any non-null response, including the ok one, has its message
        // shown, and the event takes its alternate path.
        Item item = Item.create();
        if (runtime.dataEntryMgr.getDataEntry(configDataEntryQueryCouponStatus).execute(item)) {
            String idCoupon = item.getDataEntry(DT_COUPON);
            EventResponse response =
                queryCouponStatus(idCoupon, runtime);
            if (response != null) {
                runtime.panel.clearLink(response.getMessage(), 1);
                event.setGotoAlter();
            }
        }
        return ErrorCode.ok();
    }

    public EventResponse queryCouponStatus(String idNumber, RunTime runtime) {
        try {
            // Dates arrive as text and are parsed and reformatted with the same pattern, so a
            // single-digit month or day comes out zero-padded. A missing date prints as null, and
            // an unparsable one fails the whole lookup with the parse error's message.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

            CouponStatusQueryResponse response =
                conn.doQueryCouponStatus(idNumber);
            if (response != null) {
                Log.group(getClass()).info("queryCouponStatus response: " + response.getErrorCode());
                if (response.getErrorCode() == 0) {
                    String cpDescription = response.getCpDescription();
                    String startDate = null != response.getStartDate() ? sdf.format(sdf.parse(response.getStartDate())) : null;
                    String endDate = null != response.getEndDate() ? sdf.format(sdf.parse(response.getEndDate())) : null;
                    String status = response.getStatus();
                    runtime.panel.clearLink("CUPON: " + cpDescription + ", VIGENCIA: " + startDate + " HASTA " + endDate + ", ESTADO: " + status, 1);
                    return EventResponse.ok();

                } else {
                    return EventResponse.failed(ErrorCode.authorizationFailed(),getErrorMessage(response));
                }
            }
            // Reached when the service gave no response.
            return EventResponse.failed(ErrorCode.authorizationFailed(), FUERA_SERVICIO);
        } catch (Exception e) {
            return EventResponse.failed(ErrorCode.authorizationFailed(), e.getMessage());
        }
    }

    /**
     * Cancels only when the current transaction is the misc one, so a failure before it started
     * leaves the sale untouched.
     */
    private void cancelMiscTransaction(RunTime runtime) {
        if (runtime.transaction.isMiscTransaccion())
            runtime.transaction.cancelTransaction();
    }

    /**
     * Restores the persisted PS after a restart; any other object is logged and ignored.
     */
    public void recoveryEvent(Object object) {
        if (object instanceof PS)
            status = (PS) object;
        else
            Log.group(getClass()).error(
                "Cannot recover from transaction event");
    }

    /**
     * Resets every per-transaction structure and closes the authorization transaction if activate
     * or a revert opened it. END_TRANSACTION calls it after activation and commit, because it
     * clears what they read.
     */
    private void clear() {
        temporaryValidationAdded = false;
        status.couponMap.clear();
        status.activateList.clear();
        couponToPromoVarsData.clear();

        if (status.trxStarted) {
            RunTime.get().authoService.closeTransaction(C_NAME);
            status.trxStarted = false;
        }
    }

    /**
     * Metodo que efectua la consulta del cupon solo si la idCoupon no esta ya ubicada en la lista de
     * cupones utilizados en la transaccion actual
     *
     * @param runtime
     * @param idCoupon
     * @param idType
     * @param idNumber
     * @return
     */
    private EventResponse query(String idCoupon, int idType, String idNumber, RunTime runtime) {
        // A coupon already used in this sale is rejected before any service call, so it cannot be
        // counted twice.
        if (status.isCouponPresent(idCoupon))
            return EventResponse.failed(ErrorCode.invalidData(), "CUPON YA UTILIZADO");

        // A null result from doQuery, whether from an exception or no answer, ends in
        // FUERA_SERVICIO below.
        CouponQueryResponse response =
            conn.doQuery(idCoupon.trim(), idType, idNumber);

        if (response != null) {
            Log.group(getClass()).info(
                "Query Response: " + response.getErrorCode() + ", '" + response.getDescription() + "'");
            if (response.getErrorCode() == 0) {
                // Stored before the promoVar loop, so later DP promoVar updates can find this
                // coupon through addPromoVarByResponse.
                status.addCoupon(idCoupon, response);
                // Null entries are logged and skipped. Each valid entry is copied into
                // couponToPromoVarsData, whose first element commitUpdate records as CPNPV.
                for (int i = 0; i < response.getPromoVarData().length; i++) {
                    PromoVarData data = response.getPromoVarData()[i];
                    if (data == null) {
                        Log.group(getClass()).error("null promoVarData");
                    } else {
                        if (!couponToPromoVarsData.containsKey(idCoupon))
                            couponToPromoVarsData.put(idCoupon, new ArrayList<PromoVarData>());

                        couponToPromoVarsData.get(idCoupon).add(
                            new PromoVarData(data.getPromoVar(), data.getValue()));

                    }

                }
                // A response with no non-null promoVars puts nothing under this coupon, so the
                // member gets an empty list.
                updateDpMember(runtime, couponToPromoVarsData.getOrDefault(idCoupon, new ArrayList<PromoVarData>()));

                // The total is recomputed after the DP member has gained this coupon's promoVar
                // values.
                runtime.transaction.updateTotal();
                // Added once per sale however many coupons are accepted. clear resets the flag,
                // and RESUME_AFTER_TOTAL uses it to add the validation again.
                if (!temporaryValidationAdded && configCommitValidation > 0) {
                    runtime.validationMgr.addTemporaryValidation(configCommitValidation, 0);
                    temporaryValidationAdded = true;
                }
                return null;
            } else
                return EventResponse.failed(ErrorCode.authorizationFailed(), getErrorMessage(response));
        }
        return EventResponse.failed(ErrorCode.authorizationFailed(), FUERA_SERVICIO);
    }

    /**
     * Metodo que retorna todos los cupones asociados a un tipo de identificacion y numero
     * de identificacion
     *
     * @param idType
     * @param idNumber
     * @param runtime
     * @return
     */
    public EventResponse queryCoupons(int idType, String idNumber, RunTime runtime) {
        // Shows the coupons as a view-only menu. The selection is not used, and the call returns
        // ok once the menu closes.
        CouponListQueryResponse response = conn.doQueryCoupons(idType, idNumber);
        if (response != null) {
            Log.group(getClass()).info("queryCoupons response: " + response.getErrorCode());
            if (response.getErrorCode() == 0) {
                DataEntryMenuInput menu =
                    new DataEntryMenuInput("COUPONS", new Integer(0), "CUPONES DISPONIBLES", "CUPONES",
                        "ENTER PARA FINALIZAR", 2);
                CouponDescription[] coupons = response.getCoupons();
                for (int i = 0; i < coupons.length; i++) {
                    String coupon = coupons[i].getCoupon();
                    String description = coupons[i].getDescription();
                    menu.addMenuElement(i, coupon + " " + description, coupon);
                }
                menu.execute();
                return EventResponse.ok();
            } else
                return EventResponse.failed(ErrorCode.authorizationFailed(), getErrorMessage(response));
        }
        return EventResponse.failed(ErrorCode.authorizationFailed(), FUERA_SERVICIO);
    }


    public EventResponse queryCouponsAndReprint(int idType, String idNumber, RunTime runtime) {
        CouponListQueryResponse response =
            conn.doQueryCoupons(idType, idNumber);
        if (response != null) {
            Log.group(getClass()).info("queryCoupons response: " + response.getErrorCode());
            if (response.getErrorCode() == 0) {
                DataEntryMenuInput menu =
                    new DataEntryMenuInput("COUPONS", new Integer(0), "CUPONES DISPONIBLES", "CUPONES",
                        "SELECCIONE CUPON A REIMPRIMIR", 2);
                CouponDescription[] coupons = response.getCoupons();
                for (int i = 0; i < coupons.length; i++) {
                    String coupon = coupons[i].getCoupon();
                    String description = coupons[i].getDescription();
                    menu.addMenuElement(i, coupon + " " + description, coupon);
                }
                // The chosen coupon id is read from the menu. Cancelling logs and returns null
                // without setting any print data.
                boolean ok = menu.execute();
                if (ok) {
                    String coupon = menu.getResult();
                    // The attributes come from a second service call. If it yields null, the
                    // method falls through to FUERA_SERVICIO.
                    CouponQueryWithAttributes rta = conn.doQueryCouponWithAttributes(coupon, idType, idNumber);
                    if (rta != null) {
                        // Print data for the reprint. All seven keys are set together before the
                        // optional reprint validation is queued.
                        RunTime.printData.put("COUPON_CUSTOMER_ID_TYPE", new Integer(idType));
                        RunTime.printData.put("COUPON_CUSTOMER_ID_NUMBER", idNumber);
                        RunTime.printData.put("COUPON_ID", coupon);
                        RunTime.printData.put("COUPON_CP_DESCRIPTION", rta.getCpDescription());
                        RunTime.printData.put("COUPON_START_DATE", rta.getStartDate());
                        RunTime.printData.put("COUPON_END_DATE", rta.getEndDate());
                        RunTime.printData.put("COUPON_ATTR_ARRAY", rta.getAttrList());

                        if (configCouponReprintValidation > 0)
                            runtime.validationMgr.addTemporaryValidation(configCouponReprintValidation, 0);
                        return null;
                    }
                } else {
                    Log.group(getClass()).info("Reprint canceled.");
                    return null;
                }
            } else
                return EventResponse.failed(ErrorCode.authorizationFailed(), getErrorMessage(response));
        }
        return EventResponse.failed(ErrorCode.authorizationFailed(), FUERA_SERVICIO);
    }


    /**
     * Rebuilds the promoVar list of each coupon in the current state and adds it to the DP member.
     * Because updateDpMember accumulates, every call adds the values once more.
     */
    public void updateDpMember() {
        if (status != null && status.couponMap != null)
            for (Map.Entry<String, PS.Update> e : status.couponMap.entrySet()) {
                List<PromoVarData> promoVarsData = new ArrayList<PromoVarData>();
                for (int i = 0; i < e.getValue().response.getPromoVarData().length; i++) {
                    PromoVarData data = e.getValue().response.getPromoVarData()[i];
                    if (data == null)
                        Log.group(getClass()).error("null promoVarData");
                    else
                        promoVarsData.add(new PromoVarData(data.getPromoVar(), data.getValue()));
                }

                updateDpMember(RunTime.get(), promoVarsData);
            }
    }

    /**
     * Adds each value to the member's current value for that promoVar, creating a member when the
     * DP has none. Example: the member holds 100 for promoVar 20 and the coupon brings -30, so 70
     * is set with source Coupons.
     */
    private void updateDpMember(RunTime runtime, List<PromoVarData> promoVarData) {
        DPMember member = runtime.dp.getDPMember();
        if (member == null)
            member = new DPMember();
        for (int i = 0; i < promoVarData.size(); i++) {
            PromoVarData pv = promoVarData.get(i);
            int promoVarId = pv.getPromoVar();
            long previousValue = member.getPromoVar(promoVarId);
            long newValue = previousValue + pv.getValue();
            member.setPromoVar(promoVarId, newValue, "Coupons");
        }
        runtime.dp.setDPMember(member);
    }

    /*
     * Transaction Commit section
     */

    /**
     * Este metodo manda todos los comandos update para marcar todos los cupones como usados
     *
     * @param runtime
     */
    public void commitUpdate(RunTime runtime) {
        // Called on END_TRANSACTION when coupons were used. A coupon whose promoVars were never
        // updated sends nothing, but it can still record CPNPVR entries.
        Log.group(getClass()).info("Coupon Commit SAF");
        Object[] entrySet = status.couponMap.entrySet().toArray();
        for (int i = 0; i < entrySet.length; i++) {
            Map.Entry e = (Map.Entry) entrySet[i];
            String idCoupon = (String) e.getKey();
            PS.Update entry = (PS.Update) e.getValue();
            if (entry.promoVars.size() > 0) {
                List<PromoVarData> promoVarDataList = new ArrayList<PromoVarData>();

                // The accumulated total of the configured uses promoVar becomes the uses count; it
                // is null if that promoVar was not updated. registerTx does nothing unless
                // RegisterAll is set.
                Object uses = entry.promoVars.get(configUsesPromoVar);
                // registra el uso del cupon (solo si RegisterAll esta activo)
                registerTx(idCoupon, 82, uses,
                    runtime.transaction.isAnySaleTransaction());

                // Each accumulated total becomes one PromoVarData in the update and one CPNPVA
                // entry. Example: coupon 123 with 20=>5 writes 123:20, or 123:20:5 with
                // SaveNewCouponInfo.
                Object[] entryPromoVarArray = entry.promoVars.entrySet().toArray();
                for (int j = 0; j < entryPromoVarArray.length; j++) {
                    Map.Entry idValuePair = (Map.Entry) entryPromoVarArray[j];
                    int promoVar = ((Integer) idValuePair.getKey()).intValue();
                    int value = ((Integer) idValuePair.getValue()).intValue();

                    PromoVarData promoVarData = new PromoVarData(promoVar, value);
                    promoVarDataList.add(promoVarData);
                    if (configSaveNewCoupon)
                        runtime.transaction.addDataEntryValue(new InputResult(
                            COUPON_PROMO_VAR_DATA_ENTRY_ID_ALL, idCoupon + ":" +
                            promoVarData.getPromoVar() + ":" + promoVarData.getValue()));
                    else
                        runtime.transaction.addDataEntryValue(new InputResult(
                            COUPON_PROMO_VAR_DATA_ENTRY_ID_ALL, idCoupon + ":" +
                            promoVarData.getPromoVar()));
                }

                // add data entry value de promo var entry ID
                if (couponToPromoVarsData.get(idCoupon) != null &&
                    couponToPromoVarsData.get(idCoupon).size() > 0) {
                    // Only the first promoVar received from the query is recorded under CPNPV.
                    PromoVarData promoVarData = couponToPromoVarsData.get(idCoupon).get(0);
                    if (configSaveNewCoupon)
                        runtime.transaction.addDataEntryValue(new InputResult(
                            COUPON_PROMO_VAR_DATA_ENTRY_ID_ONE, idCoupon + ":" +
                            promoVarData.getPromoVar() + ":" + promoVarData.getValue()));
                    else
                        runtime.transaction.addDataEntryValue(new InputResult(
                            COUPON_PROMO_VAR_DATA_ENTRY_ID_ONE, idCoupon + ":" +
                            promoVarData.getPromoVar()));
                }

                // Queued through authorizeSaf as a reflective call to CouponConnection.update with
                // the accumulated totals.
                AuthorizationServiceTrx.get().authorizeSaf(
                    runtime,
                    C_NAME_SAF,
                    null,
                    null,
                    null,
                    createUpdate(idCoupon, promoVarDataList));
            }

            // guarda los valores de promoVar recibidos en la consulta del cupon
            if (configSavePromoVarResponses) {
                // Runs for every coupon in the map, whether or not its promoVars changed; zero
                // values are skipped.
                if (entry.response != null && entry.response.getPromoVarData() != null) {
                    // me fijo todos los promovars recibidos
                    for (PromoVarData pv : entry.response.getPromoVarData()) {
                        if (pv.getValue() != 0) {
                            runtime.transaction.addDataEntryValue(new InputResult(
                                COUPON_PROMO_VAR_DATA_ENTRY_ID_RESPONSES, idCoupon + ":" +
                                pv.getPromoVar() + ":" + pv.getValue()));
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds a deferred call to CouponConnection.update(String, PromoVarData[]) on conn. The Class
     * array must match that signature for the reflective call to resolve.
     */
    private MethodConnection.Method createUpdate(String idCoupon, List promoVarData) {
        PromoVarData[] promoVarDataArray = new PromoVarData[promoVarData.size()];
        promoVarDataArray = (PromoVarData[]) promoVarData.toArray(promoVarDataArray);
        return new MethodConnection.Method(
            CouponConnection.class,
            "update",
            conn,
            new Class[]{
                String.class, PromoVarData[].class},
            new Object[]{
                idCoupon, promoVarDataArray});
    }

    //uses solo se usa cuando RegisterAll esta activo
    private MethodConnection.Method createRegisterTrx(String idCoupon, int opType, Object uses,
        boolean isSale) {
        // uses is parsed from its text form: 12 or "12" give 12, while null or non-numeric text
        // give -1.
        int i_uses = -1;
        try {
            if (uses != null)
                i_uses = Integer.parseInt(uses.toString());
        } catch (Exception e) {
            i_uses = -1;
        }
        // isSale picks trxType 83, otherwise 82. opType is passed through unchanged.
        int trxType = 32;
        if (isSale)
            trxType = 83;
        else
            trxType = 82;
        RunTime runtime = RunTime.get();
        String branch = String.valueOf(runtime.terminal.getStoreNumber());
        String pos = String.valueOf(runtime.terminal.getTerminalNumber());
        // Branch, terminal, the terminal date as yyyyMMdd, and the last transaction number as
        // sequence identify the sale to the service.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMdd");
        String date = formatter.format(runtime.terminal.getDateAsDate());


        // Eight types matching CouponConnection.registerTx(String, Integer, Integer, String,
        // String, String, String, Integer). The ints autobox, so the positions line up with the
        // getAsInt and getAsString reads in registerTx.
        Class[] argClass = new Class[] {String.class, Integer.class, Integer.class, String.class, String.class, String.class, String.class, Integer.class};
        Object[] args = new Object[] {idCoupon, trxType, opType, branch, date, pos, String.valueOf(runtime.terminal.getLastTransactionNumber()), i_uses};
        return new MethodConnection.Method(CouponConnection.class, "registerTx", conn, argClass, args);
    }

    /**
     * Wrapped in a one-element array because the authorize call takes one Object[] of messages per
     * slot. activate later reads the Method back from element 0 to get the service response.
     */
    private Object[] createActivation(int pv, int idType, String idNumber, List idCoupons) {
        return new Object[]{new MethodConnection.Method(CouponConnection.class, "activate",
            conn, new Class[]{Integer.class, Integer.class, String.class, List.class}, new Object [] {
            new Integer(pv), new Integer(idType), idNumber, idCoupons
        })};
    }

    /**
     * Also one element. It fills a slot of the activation authorize call, and is queued alone
     * through SAF when a void reverts activations.
     */
    private Object[] createDeActivation(int pv, List idCoupons) {
        return new Object[]{new MethodConnection.Method(CouponConnection.class, "deactivate",
            conn, new Class[]{Integer.class, List.class}, new Object [] {
             new Integer(pv), idCoupons
        })};
    }


    public void onPropertyEvent(Object source, String name, Object value) {
        try {
            // The value is a Map.Entry from promoVar id (Integer) to delta (Long). The Long is
            // narrowed to int before being spread over the matching coupons.
            if (name.indexOf("DP.promoVarUpdate") >= 0) {
                Map.Entry entry = (Map.Entry) value;
                PromoVarData pv =
                    new PromoVarData(((Integer) entry.getKey()).intValue(),
                        ((Long) entry.getValue()).intValue());
                Log.group(getClass()).info("DP::PromoVar Update " + pv.getPromoVar() + " = " + pv.getValue());
                status.addPromoVarByResponse(pv);
            }
            // tag en promocion <ACTIVATE_COUPON:24053:2>
            else if (name.indexOf("DP.couponActivation") >= 0) {
                Reward reward = (Reward) value;
                String buffer = reward.arrRewardBuffer;
                Log.group(getClass()).info("DP::Activate Msg: " + buffer);
                // Example: a buffer containing <ACTIVATE_COUPON:24053:2> yields the text up to but
                // excluding the >. Splitting it gives [<ACTIVATE_COUPON, 24053, 2], so promoVar
                // 24053 with 2 coupons to prompt for is queued.
                int index = buffer.indexOf("<ACTIVATE_COUPON:");
                if (index >= 0) {
                    int endIndex = buffer.indexOf('>', index + 1);
                    String activateCouponTag = buffer.substring(index, endIndex);
                    String[] tmp = activateCouponTag.split(":");
                    if (tmp.length > 2) {
                        int pv = Integer.parseInt(tmp[1]);
                        int cantidadCupones = Integer.parseInt(tmp[2]);
                        // Non-positive promoVars are ignored. A parse failure is caught below and
                        // only logged.
                        if (pv > 0)
                            status.activateList.add(new PS.Activate(pv, cantidadCupones,
                                reward.promotionDescription));
                    }
                }
            }
        } catch (RuntimeException e) {
            Log.stackTrace(Level.ERROR, getClass(), e);
        }
    }

    /**
     * Returns the current value and stores the next one modulo 10^SEQUENCE_DIGITS. Example: 41
     * returns 41 and stores 42, while 99999 returns 99999 and stores 0.
     */
    private int getAndIncSequence() {
        int sec = map.getAsInt(P_SECUENCE);
        if (sec >= Integer.MAX_VALUE)
            sec = 1;
        int sequenceMask =
            (int) Math.pow(10.0, SEQUENCE_DIGITS);
        map.set(P_SECUENCE, (sec + 1) % sequenceMask);
        return sec;
    }

    /**
     * Envia el comando activate al servicio de cupones. Devuelve true si la activacion fue aceptada;
     * en caso contrario muestra el mensaje de error correspondiente.
     *
     * @param runtime
     * @param promoVarActivation
     * @param idType
     * @param idNumber
     * @param idCoupons
     * @return
     */

    private boolean activate(final RunTime runtime, final int promoVarActivation, int idType, String idNumber,
        final List idCoupons) {
        // Opens the authorization transaction only once per sale; clear closes it.
        if (!status.trxStarted) { // inicia la transaccion en el servicio de autorizacion una sola vez
            status.trxStarted = true;
            runtime.authoService.startTransaction(C_NAME);
        }

        // The reverse call goes in the second slot and the activation in the third. After
        // authorize, message[0] holds the service response.
        Object[] message = createActivation(promoVarActivation, idType, idNumber, idCoupons);
        boolean rta;
        // Same forking rule as CouponConnection, but it reads configForkQuery and
        // configQueryDisplayMessage as they are now.
        if (!ThemeMgr.getInstance().getCurrentTheme().isNative() && configForkQuery) {
            XInvokeAndWait.Result result = new XInvokeAndWait.Result();
            final XInvokeAndWait.Result resultFinal = result;
            XInvokeAndWait task = new XInvokeAndWait(RunTime.get().panel.panel.getIdleObject(),
                new Runnable() {
                    @Override
                    public void run() {
                        resultFinal.value = AuthorizationServiceCla.authorize(
                            runtime,
                            new String[]{
                                C_NAME,
                                C_NAME,
                                C_NAME},
                            new Object[][]{
                                null,
                                createDeActivation(promoVarActivation, idCoupons),
                                message});
                    }
                });
            task.invoke((new XEventDispatcher.Ticker() {
                public void timer(int counter) {
                    if (configQueryDisplayMessage != null && configQueryDisplayMessage.trim().length() > 0) {
                        StringBuilder sb = new StringBuilder();
                        Formatter fIp = new Formatter(sb, Locale.US);
                        fIp.format(configQueryDisplayMessage, counter);
                        Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1,
                            sb.toString());
                        fIp.close();
                    }
                }

                public void end() {
                    Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, "");
                }
            }));

            rta = ((Boolean) result.value).booleanValue();
        } else {
            rta = AuthorizationServiceCla.authorize(
                runtime,
                new String[]{
                    C_NAME,
                    C_NAME,
                    C_NAME},
                new Object[][]{
                    null,
                    createDeActivation(promoVarActivation, idCoupons),
                    message});
        }
        // Three outcomes. A refused authorization or a missing response shows FUERA_SERVICIO. A
        // non-zero code shows getErrorMessage's text. Code 0 approves and records the coupons.
        if (rta) {
            OperationResponse response =
                (OperationResponse) ((MethodConnection.Method) message[0]).getReturnObject();
            if (response != null) {
                Log.group(getClass()).info("Activation: Code=" + response.getErrorCode() + ", Msg=" + response.getErrorMessage());
                if (response.getErrorCode() == 0) {
                    // These entries are what revertCouponActivationsAndGenerations reads on a
                    // void. Example: ids [A, B] for promoVar 7 write CPNACT 2, PROVAR 7, ID.0 A
                    // and ID.1 B.
                    runtime.authoService.approve(C_NAME);
                    runtime.transaction.addDataEntryValue(new InputResult(
                        "CPNACT",
                        "" + idCoupons.size()));
                    runtime.transaction.addDataEntryValue(new InputResult(
                        "PROVAR",
                        "" + promoVarActivation));
                    for (int i = 0; i < idCoupons.size(); i++) {
                        runtime.transaction.addDataEntryValue(new InputResult(
                            "ID." + i,
                            "" + idCoupons.get(i)));
                    }
                    return true;
                } else {
                    RunTime.get().panel.clearLink(getErrorMessage(response), 1);
                    return false;
                }
            }
        }
        RunTime.get().panel.clearLink(FUERA_SERVICIO, 1);
        return false;
    }

    /**
     * Devuelve el mensaje que se debe mostrar al cajero en caso de error en la respuesta. Esta
     * configurado un map con el error code y el mensaje. Si no tiene mensaje, se prueba con el
     * mensaje que viene en la response. Si viene vacio sale un mensaje generico.
     *
     * @param response
     * @return
     */
    private String getErrorMessage(OperationResponse response) {
        // If code 12 is mapped by ErrorMessageMap, that text wins even when the response carries
        // its own message.
        String message = (String) configErrorCodes.get(new Integer(response.getErrorCode()));
        if (message != null)
            return message;
        else if (response.getErrorMessage() != null && response.getErrorMessage().trim().length() > 0)
            return response.getErrorMessage();
        else
            return FUERA_SERVICIO;
    }

    private int getCustomerIdType() {
        ActionLoyalty loyalty = (ActionLoyalty) Action.get(ActionLoyalty.class);
        return loyalty.getLoyaltyIdType();
    }

    /**
     * Uses the loyalty id when there is one. Otherwise it returns the transaction's customer
     * number only when the action code is 4, and null in all other cases.
     */
    private String getCustomerIdNumber() {
        ActionLoyalty loyalty = (ActionLoyalty) Action.get(ActionLoyalty.class);
        String id = loyalty.getLoyaltyIdNumber();
        if (id != null)
            return id;
        else {
            RunTime runtime = RunTime.get();
            if (runtime.transaction.getActionCode() == 4)
                return runtime.transaction.getCustomerNumber();
            else
                return null;
        }
    }

    /**
     * ExecuteQuery on Ean13.
     * ActivateList on EndTransac
     *
     * @param runtime
     * @param source
     * @param event
     * @param value
     * @return
     */
    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
        // Sale items in the configured group are queried as coupons, and the query result is
        // returned as the event response.
        if (event.equals(ActionEvent.VALIDATE_SALE_ITEM)) {
            Item item = (Item) value;
            if (runtime.itemMgr.isItemInGroup(configItemGroup, item))
                return query(item.getEanupc(), getCustomerIdType(), getCustomerIdNumber(), runtime);
        } else if (event.equals(ActionEvent.END_TRANSACTION)) {
            // Activation runs before commitUpdate, and both run before clear, which closes the
            // authorization transaction they may use.
            if (status.activateList.size() > 0) {
                Log.group(getClass()).info("Coupon::End");
                activateCoupons(runtime);
            }

            if (!status.couponMap.isEmpty()) {
                commitUpdate(runtime);
            }

            clear();
        } else if (event.equals(ActionEvent.CANCEL_TRANSACTION)) {
            clear();
        } else if (event.equals(ActionEvent.REVERT_TENDER_TOTAL)) {
            // When this sale opened the authorization transaction, approved operations are
            // annulled and the transaction is cleared.
            if (status.trxStarted) {
                Log.group(getClass()).info("Coupon::Reverse");
                runtime.authoService.anularApproved(C_NAME, false);
                runtime.authoService.clearTransaction(C_NAME);
            }
        }
        else if (event.equals(ActionEvent.BEGIN_TRANSACTION)) {
            // empezo una nueva transaccion - limpiamos la lista de cupones a imprimir
            delayCoupons.clear();
        } else if (event.equals(ActionEvent.INIT_POS)) {
            // Registers the sequence with file coupon-secuence.dat and default 1 before init;
            // createCouponId reads it for each local coupon.
            map.initPersistentValue(P_SECUENCE, "coupon-secuence.dat", new Integer(1));
            map.init();
        } else if (event.equals(ActionEvent.IMPORT_TRX_START)) {
            // Only referenced voids whose subcode is 2 or listed in RevertCouponOnVoidTx are
            // reverted. activateCoupons applies the same test to send deactivations instead of
            // prompting. The revert queues promoVar reversals now and refills activateList for
            // END_TRANSACTION.
            if (runtime.transaction.isAnyVoidTransaction() && runtime.transaction.isReferencedVoidTransaction()){
                if ( runtime.transaction.getSubCode() == 2 ||
                    isTxNeedToRevertCoupon(runtime.transaction.getSubCode())){
                    TxRelationship.ImportData data = (TxRelationship.ImportData) value;
                    TransactionArray trx = DataCollect.create(data.getRecords());
                    Log.group(getClass()).info("Import TRX START");
                    if (configRevertCouponInNC) {
                        revertCouponPromoVarUpdates(runtime, trx);
                        revertCouponActivationsAndGenerations(runtime, trx);
                    }
                }
            }
        } else if (event.equals(ActionEvent.AUTHORIZE_TRANSACTION_AFTER_TENDERS)) {

        } else if (event.equals(ActionEvent.RESUME_AFTER_TOTAL))
            if (temporaryValidationAdded) {
                // Adds the commit validation again if a coupon already added it earlier in this
                // sale.
                runtime.validationMgr.addTemporaryValidation(configCommitValidation, 0);
            }
        return null;
    }

    /**
     * Revierte las actualizaciones de promoVar y las activaciones/generaciones de cupones de la transaccion
     *
     * @param runtime
     * @param trx
     */
    public void revertCoupon(RunTime runtime, TransactionArray trx) {
        // Performs the same two reversals as IMPORT_TRX_START, without its void and configuration
        // checks.
        revertCouponPromoVarUpdates(runtime, trx);
        revertCouponActivationsAndGenerations(runtime, trx);
    }


    private void revertCouponActivationsAndGenerations(RunTime runtime, TransactionArray trx) {
        // Y CODE CPNACT significa ACTIVACIONES
        RecordC1[] dataEntryRecords = trx.createDataEntryRecords();
        // Tracks the next expected ID.n code of the current activation; CPNACT resets it.
        int index = 0;
        for (int i = 0; i < dataEntryRecords.length; i++) {
            RecordC1 c = dataEntryRecords[i];
            if (c.getCode().equals("CPNACT"))
                index = 0;
            else if (c.getCode().equals("PROVAR")) {
                int pv = Integer.parseInt(c.getValue());
                status.activateList.add(new PS.Activate(pv, 0, null));
            } else if (c.getCode().equals("ID." + index)) {
                // Ids are appended to the most recent Activate. Example: CPNACT 2, PROVAR 7, ID.0
                // A, ID.1 B rebuild Activate(7) with [A, B] and a count of 0, so no prompt is
                // shown for it.
                index++;
                // se ubica en la ultima activacion insertada nuevamente
                status.getActivate(status.activateList.size() - 1).idCoupons.add(c
                    .getValue());
            }

            // Remote generations pair GCPCPV with the GCPCIC ids that follow it in the same way.
            if (c.getCode().equals(GENERATE_COUPON_PROMOVAR_ENTRY_ID)) {
                int pv = Integer.parseInt(c.getValue());
                status.activateList.add(new PS.Activate(pv, 0, null));
            } else if (c.getCode().equals(GENERATE_COUPON_IDCOUPON_ENTRY_ID)) {
                status.getActivate(status.activateList.size() - 1).idCoupons.add(c
                    .getValue());
            }

            // Local generations also open an Activate, and their id and amount entries are copied
            // into the new transaction.
            if (c.getCode().equals(GENERATE_LOCAL_COUPON_PROMOVAR_ENTRY_ID)) {
                int pv = Integer.parseInt(c.getValue());
                status.activateList.add(new PS.Activate(pv, 0, null));
            } else if (c.getCode().equals(GENERATE_LOCAL_COUPON_IDCOUPON_ENTRY_ID)) {
                status.getActivate(status.activateList.size() - 1).idCoupons.add(c
                    .getValue());
                runtime.transaction.addDataEntryValue(new InputResult(c.getCode(), c
                    .getValue()));
            } else if (c.getCode().equals(GENERATE_LOCAL_COUPON_MONTO_ENTRY_ID)) {
                runtime.transaction.addDataEntryValue(new InputResult(c.getCode(), c
                    .getValue()));
            }
        }
    }

    /**
     * Este metodo se encarga de enviar hacia el servicio de autenticacion todos los cambios de valores
     * de PromoVar producto de las diferentes cupones involucrados en la transaccion. Este metodo es
     * llamado desde la transaccion NC de retorno en el metodo IMPORT_TRX_START
     */
    private void revertCouponPromoVarUpdates(RunTime runtime, TransactionArray trx) {
        try {
            Map promoVarUpdatesMap = new HashMap(); // <Integer, Long>
            Map promoVarsCouponMap = new HashMap(); // <String, List> <idCoupon, List<Integer> <promoVar>>

            // The first pass gathers E1 promoVar updates and CPNPVA couponId:promoVar pairs. A
            // later E1 for the same promoVar replaces the earlier amount.
            RecordIdc[] records = trx.getRecords();
            Log.group(getClass()).info("revertCouponPromoVarUpdates");

            // va anotando todos los cambios de valores de promoVar de todos los cupones involucrados
            for (int i = 0; i < records.length; i++) {
                RecordIdc recordIdc = records[i];
                if (recordIdc instanceof RecordE1) {
                    RecordE1 e = (RecordE1) recordIdc;
                    if (e.getCode() == RECORD_E1_PROMOVAR_UPDATE_CODE) {
                        Integer promoVarId = new Integer(e.getNumber());
                        Long promoVarUpdateValue = new Long(e.getAmount());
                        promoVarUpdatesMap.put(promoVarId, promoVarUpdateValue);
                    }
                } else if (recordIdc instanceof RecordC1) {
                    RecordC1 c = (RecordC1) recordIdc;

                    // seteo el data entry id para saber a partir de que promoVar se toma el valor,
                    // con el cupon involucrado en el update
                    if (c.getCode().trim().equals(COUPON_PROMO_VAR_DATA_ENTRY_ID_ALL)) {
                        String value = c.getValue().trim();
                        String[] split = value.split(":");
                        String couponId = split[0];
                        Integer promoVarId = new Integer(split[1]);
                        if (!promoVarsCouponMap.containsKey(couponId))
                            promoVarsCouponMap.put(couponId, new ArrayList());
                        List promoVarList = (List) promoVarsCouponMap.get(couponId);
                        promoVarList.add(promoVarId);
                    } else if (c.getCode().trim().equals(COUPON_PROMO_VAR_DATA_ENTRY_ID_ONE)) {
                        // CPNPV entries are carried over unchanged into the new transaction.
                        runtime.transaction.addDataEntryValue(new InputResult(COUPON_PROMO_VAR_DATA_ENTRY_ID_ONE, c
                            .getValue()));
                    }
                }
            }

            // vemos por cada cupon cuales son los promoVar 
            Set entrySet = promoVarsCouponMap.entrySet();
            // The second pass handles each coupon: every recorded promoVar with an E1 amount is
            // reversed by negating it. Example: E1 promoVar 20 with amount 5 plus CPNPVA 123:20
            // queues an update of coupon 123 with 20=>-5.
            Iterator it = entrySet.iterator();
            while (it.hasNext()) {
                Map.Entry entry = (Map.Entry) it.next();
                String couponId = (String) entry.getKey();
                Log.group(getClass()).info("revertCouponPromoVarUpdates for");
                // registra la reversa del cupon (solo si RegisterAll esta activo)
                registerTx(couponId, 82, promoVarUpdatesMap.get(configUsesPromoVar),
                    false);
                List promoVarList = (List) entry.getValue();
                List promoVarDataList = new ArrayList();
                for (Iterator it2 = promoVarList.iterator(); it2.hasNext(); ) {
                    Integer promoVarId = (Integer) it2.next();
                    if (promoVarUpdatesMap.containsKey(promoVarId)) {
                        int promoVarUpdateValue =
                            -1 * ((Long) promoVarUpdatesMap.get(promoVarId)).intValue();
                        promoVarDataList.add(new PromoVarData(promoVarId.intValue(),
                            promoVarUpdateValue));
                    }
                }

                // Opens the authorization transaction once, as activate does, so clear later
                // closes it.
                if (!status.trxStarted) {
                    // inicia la transaccion en el servicio de autorizacion una sola vez
                    status.trxStarted = true;
                    runtime.authoService.startTransaction(C_NAME);
                }

                // A coupon with no matching E1 amounts queues no update, although registerTx above
                // has already run for it.
                if (promoVarDataList.size() > 0) {
                    AuthorizationServiceTrx.get().authorizeSaf(
                        runtime,
                        C_NAME_SAF,
                        null,
                        null,
                        null,
                        createUpdate(couponId, promoVarDataList));
                }

            }
        } catch (RuntimeException e) {
            // A runtime error, such as a CPNPVA value without a colon, stops the remaining
            // reversals and is only logged.
            Log.stackTrace(Level.ERROR, getClass(), e);
        }
    }

    /**
     * Runs at END_TRANSACTION on the activations queued from promotion rewards or rebuilt from a
     * voided sale.
     */
    private void activateCoupons(RunTime runtime) {
        // For a referenced void with subcode 2 or one listed in RevertCouponOnVoidTx, the queued
        // activations are reversed through SAF deactivations and the cashier is not prompted.
        if (runtime.transaction.isAnyVoidTransaction() && runtime.transaction.isReferencedVoidTransaction() && (runtime.transaction.getSubCode() == 2 || isTxNeedToRevertCoupon(runtime.transaction.getSubCode()))) {
            for (int j = 0; j < status.activateList.size(); j++) {
                Object[] message = createDeActivation(status.getActivate(j).pv, status.getActivate(j).idCoupons);
                AuthorizationServiceTrx.get().authorizeSaf(runtime,C_NAME_SAF,null,null,null,(MethodConnection.Method) message[0]);
            }
        } else {
            // Example: two activations of 2 and 3 coupons show TIENE 5 CUPONES PARA ACTIVAR.
            if (getCantidadCupones() > 0)
                runtime.panel.clearLink("TIENE " + getCantidadCupones() + " CUPONES PARA ACTIVAR", 1);


            for (int j = 0; j < status.activateList.size(); j++) {
                List tmp = new ArrayList();
                // Prompts cantidad times per activation, and a cancelled prompt skips that slot.
                // In per-coupon mode with RetryOnFailedActivate, a rejected activation decrements
                // i, so the same slot is asked again.
                for (int i = 0; i < status.getActivate(j).cantidad; i++) {
                    Item item = Item.create();
                    DataEntry de = runtime.dataEntryMgr.getDataEntry(configDataEntryAskForCoupon);
                    // The prompt captions are switched to the promotion description and restored
                    // after each prompt.
                    List captions = de.changeAllInputDataEntryCaption(status.getActivate(j).promotionDescription);
                    if (de.execute(item, "DESEA CANCELAR LA ACTIVACION?")) {
                        String idCoupon = item.getDataEntry("COUPON");
                        tmp.add(idCoupon);
                        if (!configActivateBulk) {
                            // Per-coupon mode activates each id as soon as it is typed. The id is
                            // then registered with opType 65 whether or not the activation
                            // succeeded.
                            if (!activate(runtime, status.getActivate(j).pv, getCustomerIdType(), getCustomerIdNumber(), tmp))
                                if (configRetryOnFailedActivate)
                                    i--;
                            tmp.clear();
                            registerTx(idCoupon.toString(), 65, "-1", true);
                        }
                    }

                    de.resetAllInputDataEntryCaption(captions);
                }
                // Bulk mode sends all ids typed for this activation in one call, then registers
                // each of them.
                if (configActivateBulk) {
                    activate(runtime, status.getActivate(j).pv, getCustomerIdType(), getCustomerIdNumber(), tmp);
                    for (Iterator iterator = tmp.iterator(); iterator.hasNext(); ) {
                        Object idCoupon = iterator.next();
                        registerTx(idCoupon.toString(), 65, "-1", true);
                    }
                }
            }
        }
    }

    private int getCantidadCupones() {
        int total = 0;
        for (int j = 0; j < status.activateList.size(); j++) {
            total += ((PS.Activate) status.activateList.get(j)).cantidad;
        }
        return total;
    }

    /**
     * Settings are applied one element at a time, in document order. Url builds the connection
     * from the ForkQuery, QueryDisplayMessage and ConnectionErrorMessage values set so far.
     * QueryTimeout needs that connection, so it must come after Url.
     */
    public void configure(String name, Attributes attrs, String elementValue) {
        if (name.equals("Url")) {
            configUrl = elementValue;
            conn = new CouponConnection(configUrl, configForkQuery, configQueryDisplayMessage, configConnectionErrorMessage);
        } else if (name.equals("ActivateBulk"))
            configActivateBulk = elementValue.trim().equalsIgnoreCase("true");
        else if (name.equals("CouponPrefijo"))
            configCouponPrefijo = elementValue.trim();
        else if (name.equals("DataEntryId"))
            configDataEntryAskForCoupon = Integer.parseInt(elementValue);
        else if (name.equals("ItemGroup"))
            configItemGroup = Integer.parseInt(elementValue);
        else if (name.equals("ErrorMessageMap"))
            configErrorCodes.put(new Integer(POSConfigurations.getIntegerAttribute(attrs, "Code",
                0)), elementValue);
        else if (name.equals("Code128Type"))
            ; // se ignora
        else if (name.equals("RetryOnFailedActivate"))
            configRetryOnFailedActivate = elementValue.trim().equalsIgnoreCase("true");
        else if (name.equals("CommitValidation"))
            configCommitValidation = Integer.parseInt(elementValue);
        else if (name.equals("DataEntryQueryCoupons"))
            configDataEntryQueryCoupons = Integer.parseInt(elementValue);
        else if (name.equals("CouponReprint")) {
            // CouponReprint reads its settings from attributes; operationMenu and validation must
            // be numeric.
            configCouponReprintMiscTransactionType = attrs.getValue("miscTrxType");
            configCouponReprintOperationMenu = Integer.parseInt(attrs.getValue("operationMenu"));
            configCouponReprintPingFiscal = Boolean.valueOf(attrs.getValue("pingFiscal"));
            configCouponReprintValidation = Integer.parseInt(attrs.getValue("validation"));
        } else if (name.equals("ean13"))
            configEan13 = Boolean.valueOf(elementValue).booleanValue();
        else if (name.equals("DataEntryQueryCouponStatus"))
            configDataEntryQueryCouponStatus = Integer.parseInt(elementValue);
        else if (name.equalsIgnoreCase("RegisterAll"))
            configRegisterAll = Boolean.parseBoolean(elementValue);
        else if (name.equalsIgnoreCase("UsesPromoVar"))
            configUsesPromoVar = Integer.parseInt(elementValue);
        else if (name.equals("RevertCouponOnVoidTx"))
            configRevertCouponOnVoidTx = elementValue.split(",");
        else if (name.equals("QueryDisplayMessage"))
            configQueryDisplayMessage = elementValue;
        else if (name.equals("ForkQuery"))
            configForkQuery = Boolean.parseBoolean(elementValue);
        else if (name.equals("QueryTimeout"))
            conn.setQueryTimeout(Integer.parseInt(elementValue));
        else if (name.equalsIgnoreCase("SaveNewCouponInfo"))
            configSaveNewCoupon = Boolean.parseBoolean(elementValue);
        else if(name.equalsIgnoreCase("DelayCoupons"))
            configDelayCoupons = Boolean.parseBoolean(elementValue);
        else if (name.equalsIgnoreCase("CouponIdType")) {
            // Matching is case-insensitive; any other value leaves the previous type in place.
            if (elementValue.equalsIgnoreCase("EAN13")) {
                configCouponIDType = CouponIdType.EAN13;
            }
            if (elementValue.equalsIgnoreCase("INTERLEAVE")) {
                configCouponIDType = CouponIdType.INTERLEAVE;
            }
            if (elementValue.equalsIgnoreCase("CODE128")) {
                configCouponIDType = CouponIdType.CODE128;
            }

        }
        else if (name.equalsIgnoreCase("SavePromoVarResponse"))
            configSavePromoVarResponses = Boolean.parseBoolean(elementValue);
        else if (name.equalsIgnoreCase("ConnectionErrorMessage"))
            configConnectionErrorMessage.add(elementValue);
    }

    /**
     * Handles two token forms. Any other token, or one with fewer than three colon-separated
     * fields, returns TOKEN_NOT_INTERESTED.
     */
    public Token onTokenEvent(String token, long promotionCode) {
        RunTime runtime = RunTime.get();
        Log.group(getClass()).info("TokenEvent: " + token);


        if (token.startsWith("<GENERATE_COUPON:")) {
            // Example: <GENERATE_COUPON:7:30> is cut at the > and split into [<GENERATE_COUPON, 7,
            // 30], giving promoVar 7 and 30 days of validity.
            token = token.substring(0, token.indexOf('>'));
            String[] tmp = token.split(":");
            if (tmp.length > 2) {
                int pv = Integer.parseInt(tmp[1]);
                int diasVigencia = Integer.parseInt(tmp[2]);
                CouponCreationResponse response =
                    conn.doCreateId(pv, getCustomerIdType(), getCustomerIdNumber(), diasVigencia);
                if (response != null) {
                    // registra la generacion del cupon (solo si RegisterAll esta activo)
                    registerTx(response.getIdCoupon(), 67, "0",
                        true);
                    Log.group(getClass()).info("Generate: Code=" + response.getErrorCode() + ", Msg=" + response.getErrorMessage());
                    if (response.getErrorCode() == 0) {
                        // On success the promoVar and the new id are recorded for void reversal,
                        // and the id becomes the token's value. A rejected or missing response
                        // cancels the token.
                        runtime.transaction.addDataEntryValue(new InputResult(
                            GENERATE_COUPON_PROMOVAR_ENTRY_ID,
                            String.valueOf(pv)));
                        runtime.transaction.addDataEntryValue(new InputResult(
                            GENERATE_COUPON_IDCOUPON_ENTRY_ID,
                            response.getIdCoupon()));
                        return new Token(ActionCoupon.class, response.getIdCoupon());
                    } else
                        return TOKEN_CANCEL;
                } else
                    return TOKEN_CANCEL;

            }
        } else if (token.startsWith("<GENERATE_LOCAL_COUPON:")) {
            // The local form takes an optional fourth field of promoVars:
            // <GENERATE_LOCAL_COUPON:7:30:5=100;6=200> gives promoVar 7, 30 days and the values
            // (5,100) and (6,200).
            token = token.substring(0, token.indexOf('>'));
            String[] tmp = token.split(":");
            if (tmp.length > 2) {
                int pv = Integer.parseInt(tmp[1]);
                int diasVigencia = Integer.parseInt(tmp[2]);
                PromoVarData[] promoVarsData = null;
                if (tmp.length > 3)
                    promoVarsData = stringToPromoVarDataArray(tmp[3]);

                // The id is built locally from store, terminal, day of year and sequence, so no
                // service call is made here.
                String couponId = createCouponId(runtime);

                Log.group(getClass()).info("CouponId: " + couponId);

                String cId = couponId;
                int customerType = getCustomerIdType();
                String customerNumber = getCustomerIdNumber();

                PromoVarData[] pvData = promoVarsData;
                // genera el cupon local o lo difiere hasta que se imprima
                if(isDelayCoupons()) {
                    // Delayed coupons are keyed by promotionCode, so a second token for the same
                    // promotion replaces the first until saveCoupon runs.
                    CouponData coupons = new CouponData(customerType, customerNumber, cId, pv, diasVigencia, pvData,promotionCode);
                    delayCoupons.put(promotionCode, coupons);
                } else {
                    generateLocalCoupon(customerType, customerNumber, cId, pv, diasVigencia, pvData, promotionCode);
                }

                // The token carries the id whether the coupon was generated now or delayed.
                return new Token(ActionCoupon.class, couponId);
            }
        }
        return TOKEN_NOT_INTERESTED;
    }

    public String createCouponId(RunTime runtime) {
        Calendar current = GregorianCalendar.getInstance();
        String couponId = "";
        // EAN13 example: store 7, terminal 3, day 45 and sequence 12345 give 007, 03, 045 and
        // 2345, forming the 12-digit body 007030452345.
        if (configEan13 || configCouponIDType == CouponIdType.EAN13) {
            couponId = Util.padLeft(runtime.terminal.getStoreNumber() + "", 3, '0') +
                Util.padLeft((runtime.terminal.getTerminalNumber() + ""), 2, '0') +
                Util.padLeft((current.get(Calendar.DAY_OF_YEAR) + ""), 3, '0') +
                Util.padLeft(getAndIncSequence() % (int) Math.pow(10.0, SEQUENCE_DIGITS_EAN13) + "", SEQUENCE_DIGITS_EAN13, '0');

            // The EAN13 body is 3 store digits + 2 terminal digits + 3 day-of-year digits + 4
            // sequence digits (the last four of the 5-digit sequence) = 12 digits, and the
            // trailing "0" is the check digit position that cdgSetup fills in.
            couponId = FmtIo.cdgSetup(couponId + "0", ean_weights, 10);
        } else if (configCouponIDType == CouponIdType.INTERLEAVE ||
            configCouponIDType == CouponIdType.NONE) {
            // Interleaved layout: 2 prefix digits, 4 store, 3 terminal, 3 day-of-year and 5
            // sequence digits, 17 in all, before Barcodes.Interleaved2of5Mod10 is applied.
            // Example: prefix 9, store 7, terminal 3, day 45 and sequence 12 give 09 0007 003 045
            // 00012.
            couponId =
                Util.padLeft((configCouponPrefijo), 2, '0') + Util.padLeft((runtime.terminal.getStoreNumber() + ""), 4, '0') +
                Util.padLeft((runtime.terminal.getTerminalNumber() + ""), 3, '0') +
                Util.padLeft((current.get(Calendar.DAY_OF_YEAR) + ""), 3, '0') +
                Util.padLeft((getAndIncSequence() + ""), SEQUENCE_DIGITS, '0');
            couponId = Barcodes.Interleaved2of5Mod10(couponId);
        } else if (configCouponIDType == CouponIdType.CODE128) {
            // Code128 layout: 4 store digits, 2 terminal, 3 day-of-year and the sequence padded to
            // 4, followed by Math.round(Math.random() * 10).
            couponId =
                Util.padLeft((runtime.terminal.getStoreNumber() + ""), 4, '0') +
                Util.padLeft((runtime.terminal.getTerminalNumber() + ""), 2, '0') +
                Util.padLeft((current.get(Calendar.DAY_OF_YEAR) + ""), 3, '0') +
                Util.padLeft((getAndIncSequence() + ""), 4, '0');
            couponId += (String.valueOf(Math.round(Math.random() * 10)));
        }
        return couponId;
    }

    /**
     * Queues the local coupon's creation through SAF, using createWithPromoVars when promoVar
     * values exist and create otherwise, then queues its registration. Each anonymous Direct
     * subclass names its method after the CouponConnection call with a saf_ prefix and passes the
     * option list, conn and the arguments to exec.
     */
    public void sendSaf(final int customerType, final String customerNumber, final String couponId, final int pv, final int diasVigencia, final PromoVarData[] promoVarsData) {
        List<String>p = new ArrayList<String>();
        // Option list passed to both exec calls below.
        p.add("dontSendSafInMain");
        if (promoVarsData != null && promoVarsData.length > 0) {
            new MethodConnection.Direct() {
                public void saf_createWithPromoVars(String couponId, int pv, int i, String s, int diasVigencia, PromoVarData[] promoVarsData) {
                    exec(p, ActionCoupon.this.conn, new Object[] {couponId, pv, i, s, diasVigencia, promoVarsData}, RunTime.get(), C_NAME_SAF, null);
                }
            }.saf_createWithPromoVars(couponId, pv, customerType, customerNumber, diasVigencia, promoVarsData);
        } else {
            new MethodConnection.Direct() {
                public void saf_create(String idCoupon, int promoVarActivation, int idType, String idNumber, int diasVigencias) {
                    exec(p, ActionCoupon.this.conn, new Object[] {idCoupon, promoVarActivation, idType, idNumber, diasVigencias}, RunTime.get(), C_NAME_SAF, null);
                }
            }.saf_create(couponId, pv, customerType, customerNumber, diasVigencia);
        }
        // The registration is queued through SAF too, and only when RegisterAll is set.
        registerTxSaf(couponId, 67, "0", true);
    }

    /**
     * SAF counterpart of registerTx: the same Method is queued instead of called now.
     */
    private void registerTxSaf(String idCoupon, int opType, Object uses, boolean isSale) {
        Log.group(getClass()).info("registerTx:" + idCoupon + " " + opType + " " + isSale);
        if (configRegisterAll) {
            MethodConnection.Method m = createRegisterTrx(idCoupon, opType, uses, isSale);
            AuthorizationServiceTrx.get().authorizeSaf(RunTime.get(), C_NAME_SAF, null, null, null,
                m);
        }
    }

    /**
     * Calls the service now, unpacking the Method's arguments by position in the order
     * createRegisterTrx built them. Any failure is logged and swallowed, so the sale continues.
     */
    public void registerTx(String idCoupon, int opType, Object uses, boolean isSale) {
        try {
            Log.group(getClass()).info("registerTx:" + idCoupon + " " + opType + " " + isSale);
            if (configRegisterAll) {
                MethodConnection.Method m = createRegisterTrx(idCoupon, opType, uses, isSale);
                conn.doRegisterTx(m.getAsString(0), m.getAsInt(1), m.getAsInt(2), m.getAsString(3),
                    m.getAsString(4), m.getAsString(5), m.getAsString(6), m.getAsInt(7));
            }
        } catch (Exception e) {
            Log.stackTrace(Level.ERROR, getClass(), "RegisterTX not found in coupon-client", e);
        }
    }

    /**
     * Parses id=value pairs separated by semicolons: 5=100;6=200 gives (5,100) and (6,200). Null
     * input gives null, and a pair without = or with a non-numeric part throws.
     */
    private PromoVarData[] stringToPromoVarDataArray(String promoVarsData) {
        if (promoVarsData == null)
            return null;
        String[] promoVarsIdValue = promoVarsData.split(";");
        PromoVarData[] promoVarDataArray = new PromoVarData[promoVarsIdValue.length];
        for (int i = 0; i < promoVarsIdValue.length; i++) {
            String idValue = promoVarsIdValue[i];
            String[] split = idValue.split("=");
            int pvId = Integer.parseInt(split[0]);
            int pvValue = Integer.parseInt(split[1]);
            PromoVarData pvData = new PromoVarData(pvId, pvValue);
            Log.group(getClass()).info("CouponSaveNewInfo stringToPromoVarDataArray: " + pvId + " " + pvValue);
            promoVarDataArray[i] = pvData;

        }
        return promoVarDataArray;
    }


    public boolean isAnyCouponEntered() {
        return !status.couponMap.isEmpty();
    }

    /**
     * RevertCouponOnVoidTx entries are trimmed before comparing: with 3, 5 configured, subcode 5
     * matches.
     */
    private boolean isTxNeedToRevertCoupon(int code) {
        if (configRevertCouponOnVoidTx == null) return false;
        for (String c : configRevertCouponOnVoidTx) {
            if (c.trim().equals(String.valueOf(code)))
                return true;
        }
        return false;
    }

    public CouponQueryResponse getCouponQueryResponse(String idCoupon){
        return status.getCouponQueryResponse(idCoupon);
    }

    /**
     * Generates a delayed coupon once it has been printed; unknown promotion codes are ignored.
     * The entry stays in delayCoupons, now marked printed.
     */
    public void saveCoupon(long promotionCode) {
        CouponData c = delayCoupons.get(promotionCode);
        if(c != null) {
            c.setIsPrinted(true);
            String cId = c.getcId();
            int pv = c.getPv();
            int diasVigencia = c.getDiasVigencia();
            PromoVarData[] pvData = c.getPvData();
            generateLocalCoupon(c.getCustomerType(), c.getCustomerNumber(), cId, pv, diasVigencia, pvData, c.getPromotionCode());
        }
    }

    /**
     * True when the promotion has no delayed coupon or its coupon was already saved; false while a
     * delayed coupon is waiting.
     */
    public boolean printCoupon(long promotionCode) {
        CouponData c = delayCoupons.get(promotionCode);
        if(c != null) {
            return c.isPrinted();
        } else {
            return true;
        }
    }

    /**
     * Coupons are delayed when DelayCoupons is set, or when the printer coupon limit is bounded
     * and its mandatory priority is non-zero.
     */
    public boolean isDelayCoupons() {
        return this.configDelayCoupons ||
               (ActionPrinterCoupon.configMaxCupones < Integer.MAX_VALUE &&
               ActionPrinterCoupon.configPrioridadMandatoria != 0);
    }

    /**
     * Queues creation and registration first, then records GCPLPV and GCPLIC for void reversal. A
     * failure while adding either entry is only logged.
     */
    private void generateLocalCoupon(final int customerType, final String customerNumber, final String cId, final int pv, final int diasVigencia, final PromoVarData[] pvData, final long promotionCode) {
        RunTime runtime = RunTime.get();

        //Envio Coupon y RegisterTx
        sendSaf(customerType, customerNumber, cId, pv, diasVigencia, pvData);

        Log.group(getClass()).info("GenerateLocalCoupon:" + customerType + " " + customerNumber + " " + cId + " " + pv + " " + diasVigencia + " " + Arrays.toString(pvData) + " " + promotionCode);
        try {
            runtime.transaction.addDataEntryValue(new InputResult(
                GENERATE_LOCAL_COUPON_PROMOVAR_ENTRY_ID,
                (String.valueOf(pv))));
        } catch (Exception e) {
            Log.group(getClass()).info(e.getMessage());
        }
        try {
            runtime.transaction.addDataEntryValue(new InputResult(
                GENERATE_LOCAL_COUPON_IDCOUPON_ENTRY_ID,
                cId));
        } catch (Exception e) {
            Log.group(getClass()).info(e.getMessage());
        }
        Log.group(getClass()).info("CouponSaveNewInfo: " + configSaveNewCoupon);
        Log.group(getClass()).info("CouponSaveNewInfo: " + (pvData != null ? Integer.valueOf(pvData.length) : "null"));
        // GCPLMT is written only with SaveNewCouponInfo and at least one promoVar, as
        // promotionCode:firstValue. revertCouponActivationsAndGenerations copies it into a void.
        if (pvData != null && pvData.length > 0 && configSaveNewCoupon)
            runtime.transaction.addDataEntryValue(new InputResult(
                GENERATE_LOCAL_COUPON_MONTO_ENTRY_ID,
                promotionCode + ":" + pvData[0].getValue()));
    }
}
