/*
 * Identifies the customer of a point-of-sale invoice transaction and builds a customer record
 * carrying tax rates, perceptions and exemptions. The customer is typed in through a data entry,
 * looked up on a remote SOAP invoice service (CEM) and, if allowed, on a local database. action0
 * does this when an invoice starts. onEvent repeats it when an imported transaction is validated,
 * and can reuse a response stored earlier by next(). getCustomerCla stores the service's
 * invoice-customer id in a field; at END_TRANSACTION onEvent reads that id, queues the finished
 * transaction for the service through store-and-forward authorization, and clears it.
 * evaluateExpirations runs before the record is built, shows expiry messages, and may rewrite
 * jurisdiction rates and ratios in the response.
 */
package com.norsarel.asr;

import com.norsarel.asr.annotation.POSConfig;
import com.norsarel.asr.xml.XMLFactory;
import com.norsarel.asr.xui.XEventDispatcher;
import com.norsarel.asr.xui.XInvokeAndWait;
import com.norsarel.cem.invoice.ArgInvoice;
import com.norsarel.cem.invoice.ArgInvoicePortType;
import com.norsarel.cem.invoice.xsd.ArgInvoiceCustomerQueryResponse;
import com.norsarel.cem.invoice.xsd.CustomerJurisdictions;
import com.norsarel.cem.invoice.xsd.NationalPerceptions;
import com.norsarel.cem.invoice.xsd.OperationResponse;
import com.norsarel.idcreader.RecordA1;
import com.norsarel.idcreader.TransactionArray;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Mask;
import com.norsarel.jutils.Util;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

/**
 * Holds state across calls, so each instance must be used in sequence. idInvoiceCustomer links the
 * customer lookup to the end-of-transaction send. nextCustCode, nextCustType and nextResponse
 * carry a stored lookup into the next import validation. Every other field is set once by
 * configure.
 */
public class ActionCustomerArg extends ActionStub implements IEventAction, IEventListener {
    /**
     * Used three times as the component name list for the store-and-forward call at
     * END_TRANSACTION.
     */
    private static final String C_NAME = "ArgInvoice";
    /**
     * action0 compares its spec argument with this and passes the result to
     * startInvoiceTransaction.
     */
    private static final int SIMPLE_INVOICE = 1;
    /**
     * An IIBB category id equal to this marks a customer as multilateral, both in getCustomerCla
     * and in the expiry checks.
     */
    private static final int IIBB_CONVENIO_MULTILATERAL = 1;
    /**
     * Scale for two-decimal rates, truncated to int: a national rate of 3.5 becomes 350, an
     * exemption ratio of 0.25 becomes 25.
     */
    private static final int RATE_DECIMALS = 100;
    /**
     * Scale for jurisdiction rates and activity ratios, truncated to int: a rate of 1.5 becomes
     * 15000 and a ratio of 0.5 becomes 5000.
     */
    private static final int RATE_4_DECIMALS = 10000;
    /**
     * Jurisdiction type checked when looking for an expired state exemption in
     * evaluateExpirations.
     */
    private static final int STATE_PERCEPTION_TYPE = 2;
    /**
     * Jurisdiction type checked when looking for an expired city exemption in evaluateExpirations.
     */
    private static final int CITY_PERCEPTION_TYPE = 3;
    /**
     * Tax payer condition given to name-only customers, and required of the new customer when an
     * imported transaction had no customer of its own.
     */
    private static final short CI_CONSUMIDOR_FINAL = 5;

    /**
     * Document types 2 to 6 are the ones isRegularConsumer accepts, which allows the name-only
     * fallback customer.
     */
    private static final short TDOC_DNI = 2;
    private static final short TDOC_CI = 3;
    private static final short TDOC_PASAPORTE = 4;
    private static final short TDOC_LC = 5;
    private static final short TDOC_LE = 6;
    
    /**
     * Jurisdiction type whose municipality category, rather than the IIBB category, decides
     * multilateral when configUsePerceptionMunicipalType is on.
     */
    private static final int JURISDICCION_TYPE_MUNICIPAL = 3;

    // action config
    private int		configDataEntryIdCem;
    /**
     * Used for the per-query connection in invoiceCustomerQueryResponse and for
     * argInvoiceConnection, which configure builds from the same value.
     */
    private String	configUrl;
    /**
     * When true, the local database is queried after the service fails with a remote, offline (-1)
     * or unexpected error.
     */
    private boolean	configTryLocalIfCemFailed;
    /**
     * Defaults to true; when false, END_TRANSACTION sends nothing to the service even if a
     * customer id is stored.
     */
    private boolean configSendTrxToCustomerInvoice = true;

    /**
     * Each writeCustomer… field is a data entry ID to receive one customer value; null means that
     * value is not copied.
     */
    private String writeCustomerNameOnIDCWithID = null;
    public String writeCustomerNumberOnIDCWithID = null;
    public String writeCustomerTypeOnIDCWithID = null;
    public String writeCustomerIvaIdOnIDCWithID = null;
    public String writeCustomerIIBBOnIDCWithID = null;
    public String writeCustomerProvinceIDCWithID;
    public String writeCustomerCiudadIDCWithID;
    public String writeCustomerStreetNameIDCWithID;
    public String writeCustomerStreetNumberIDCWithID;
    public String writeCustomerDepartmentNumberIDCWithID;
    public String writeCustomerDistrictIDCWithID;
    public String writeCustomerMunTaxNumber;
    private String writeCustomerPhoneIDCWithID;

    /**
     * Messages shown through panel.clearLink when evaluateExpirations finds the matching date in
     * the past.
     */
    private String configInscripcionIvaVencida;
    private String configInscripcionIIBBVencida;
    private String configInscripcionMunicipalVencida;
    private String configExclusionIvaVencida;
    private String configExclusionIIBBVencida;
    private String configExclusionMunicipalVencida;
    private String configNotCategorizedMessage;

    /**
     * When true, the service query runs through XInvokeAndWait while a ticker updates the display.
     */
    private boolean		configForkQuery;
    /**
     * Applied only when greater than zero, unchanged, to the JAX-WS request and connect timeouts
     * and to the JVM-wide network defaults.
     */
    private int			configQueryTimeout;
    /**
     * A Formatter pattern that receives the ticker counter; blank or null shows nothing.
     */
    private String		configQueryDisplayMessage;

    /**
     * Enables the name-only customer in getRegularCustomer when no lookup succeeded.
     */
    private boolean configAskForNameInRegularConsumerIfCemFails;
    private int configDataEntryIdName;
    /**
     * Defaults to true; when false, an expired VAT inscription no longer blocks the customer.
     */
    private boolean configValidateVatInscriptionExpiration = true;

    /**
     * Expected as "type;code"; for example, "2;123" gives type "2" and code "123" in onEvent.
     */
    private String configDefaultCustomerInNC = null;
    /**
     * ID of a data entry that is run only when the default customer is entered for a
     * "NotaCreditoLibre" import; its values are written after the customer's.
     */
    private int configDataEntryAdditional;

    // Opcion que agrega los datos de la transaccion original en las notas de credito.
    private boolean addOriginalTransaction = false;

    /**
     * The municipal-type switch and code decide multilateral for municipal jurisdictions in
     * getCustomerCla.
     */
    private boolean configUsePerceptionMunicipalType = false;
    private int configCodeMunicipalMultilateral = 0;
    private boolean configIncludeIIBBNumberInReceipt = false;
    /**
     * IIBB categories for which an expired IIBB end date shows a message even when the customer is
     * not multilateral.
     */
    private Set configEvaluateInscripcionIIBBVencidaForCategories = null;
    /**
     * Selects the wholesaler query operation instead of the regular one, in both the forked and
     * the direct path.
     */
    private boolean configWholeSaler;

    // storage
    @POSConfig
	private String		configCustomerErrorSoundFile;

    /**
     * Created by configure from the URL; serves only as the target object of the queued
     * addToCustomerTransactions call.
     */
    private ArgInvoiceConnection argInvoiceConnection;
    /**
     * Set by getCustomerCla from the service response. END_TRANSACTION reads it to decide whether
     * to send and then clears it. Also cleared when an import rejects the customer.
     */
    private String idInvoiceCustomer;

    /**
     * Lookup stored by next() for the next IMPORT_TRX_VALIDATE; it stays until clearNext runs.
     */
    private String nextCustCode;
    private Integer nextCustType;
    private ArgInvoiceCustomerQueryResponse nextResponse;

    /**
     * Codes raised in this class: -1 when the service cannot be reached, -2 when an IIBB number is
     * required, -4 when the expiry checks fail. Other codes come from the service response.
     */
    public static class CemException extends Exception {
        private final int errorCode;
        /**
         * The code is appended to the message; for example, (-1, "CEM OFFLINE") gives "CEM OFFLINE
         * (-1)", and a null message gives "null (5)" for code 5.
         */
        public CemException(Integer errorCode, String errorMessage) {
            super(errorMessage +" ("+errorCode +")");
            this.errorCode = errorCode;
        }
        public CemException(Integer errorCode, String errorMessage, Throwable cause) {
            super(errorMessage +" ("+ errorCode +")", cause);
            this.errorCode = errorCode;
        }
        public int getErrorCode() {
            return errorCode;
        }
    }

    /**
     * Serializable so that it can travel inside the queued MethodConnection.Method. Only the URL
     * and QName are kept; the SOAP port is rebuilt by connect() when it is next needed.
     */
    public static class ArgInvoiceConnection implements Serializable {
        QName qName;
        URL url;

        /**
         * A malformed URL is only logged; url stays null.
         */
        public ArgInvoiceConnection(String url) {
            try{
                this.url = new URL(url);
            } catch (Exception e) {
                Log.group(getClass()).error("URL mal formada");
            }
        }

        /**
         * Opens the port lazily, then forwards the seven arguments unchanged; the queued call at
         * END_TRANSACTION invokes this by name.
         */
        public OperationResponse addToCustomerTransactions(Long idInvoiceCustomer, String date, String branch,
                String pos, String sequence, String xmlTransaction, String xmlPerceptions) throws RemoteException, CemException{
            this.connect();
            return connection.addToCustomerTransactions(idInvoiceCustomer, date, branch,
                    pos, sequence, xmlTransaction, xmlPerceptions);
        }

        /**
         * Builds the port once and reuses it while the object lives; any failure becomes
         * CemException -1 "CEM OFFLINE".
         */
        public void connect() throws CemException {
            try{
                if(connection == null){
                    qName = new QName("http://invoice.cem.norsarel.com", "ArgInvoice");
                    connection = new ArgInvoice(url, qName).getArgInvoiceHttpSoap11Endpoint();
                }
            } catch (Exception e) {
                throw new CemException(-1, "CEM OFFLINE");
            }
        }

        /**
         * Transient, so it is null after deserialization and connect() creates it again.
         */
        private transient ArgInvoicePortType connection;
        public static final long serialVersionUID = 1L;
    }
    // =========================================================================
    // IEventAction
    // =========================================================================
    public ErrorCode action0(Event event, RunTime running, int spec) {
        // data entry
        DataEntry de = running.dataEntryMgr.getDataEntry(configDataEntryIdCem);
        // Runs the CEM data entry. A cancelled entry sends the event to its alter branch without a
        // lookup.
        Item item = Item.create();
        CustomerData customer = null;
        if(de.execute(item)){
            String code = item.getDataEntry("CODE");
            // TYPE must be numeric: it is parsed here, outside the try below.
            Integer type = Integer.valueOf(item.getDataEntry("TYPE"));
            code = code.trim();
            // The terminal's state and city jurisdiction codes are sent with every query so the
            // service can return matching perceptions.
            Integer idJurisdiction = PerceptionMgr.getInstance().getJurisdictionCode();
            Integer idCityJurisdiction = PerceptionMgr.getInstance().getJurisdictionCityCode();
            // tryLocal stays true after a remote error, an offline (-1) error or an unexpected
            // exception. It turns false once the service answers, or refuses with any other code.
            // success marks that a customer was built.
            boolean tryLocal = true;
            boolean success = false;

            try{
                ArgInvoiceCustomerQueryResponse response =
					invoiceCustomerQueryResponse(type, code, idJurisdiction, idCityJurisdiction);
                if(response != null){
                    // An expired VAT inscription blocks the customer: no customer is set and the
                    // alter branch is taken.
                    if(evaluateExpirations(response, running)) {
                        event.setGotoAlter();
                        return ErrorCode.ok();
                    }
                    // Besides building the customer, this stores the service's invoice-customer id
                    // for END_TRANSACTION.
                    customer = getCustomerCla(response, type, code);
                    tryLocal = false;
                    success = true;
                }
            } catch (RemoteException e) {
                FastLane.setNextSoundFile(this.configCustomerErrorSoundFile);
                running.panel.clearLink("FUERA DE SERVICIO", -1);
            } catch (CemException e) {
                // Code -2, from getCustomerCla, stops the action without trying the local database
                // or the name-only customer, and publishes the code.
                if(e.getErrorCode() == -2){
                    FastLane.setNextSoundFile(this.configCustomerErrorSoundFile);
                    running.panel.clearLink(e.getMessage(), 1);
                    event.setGotoAlter();
                    Action.publishEvent(this, ActionEventCla.CUSTOMER_ARG_ERROR, Integer.valueOf(e.getErrorCode()));
                    return ErrorCode.ok();
                }
                // A refusal with a code other than -1 means the service answered, so its verdict
                // stands and the local database is skipped.
                if(e.getErrorCode() != -1){
                    tryLocal = false;
                }
                Log.stackTrace(Level.ERROR, this.getClass(), e);
                if (FastLaneConfig.isEnabled() && configCustomerErrorSoundFile != null) {
                    FastLane.setNextSoundFile(this.configCustomerErrorSoundFile);
                }
                running.panel.clearLink(e.getMessage(), 1);
            } catch (Exception e) {
                FastLane.setNextSoundFile(this.configCustomerErrorSoundFile);
                running.panel.clearLink(e.getMessage(), 1);
            }
            // The local database uses the same expiry checks and builder as the service path, with
            // the type passed as text.
            if(tryLocal && this.configTryLocalIfCemFailed){
                try{
                    ArgInvoiceCustomerQueryResponse response = ArgLocalDb.get().getCustomerInvoice(running,
						type.toString(), code);
                    if(response != null){
                        // The error sound is armed before the checks so that any message they show
                        // plays it, then reset to null when the customer is not blocked. Event
                        // code 99 marks a block found locally.
                        fastLaneNextSoundFile(configCustomerErrorSoundFile);
                        if(evaluateExpirations(response, running)) {
                            event.setGotoAlter();
                            Action.publishEvent(this, ActionEventCla.CUSTOMER_ARG_ERROR, Integer.valueOf(99));
                            return ErrorCode.ok();
                        }
                        fastLaneNextSoundFile(null);
                        customer = getCustomerCla(response, type, code);
                        success = true;
                    }
                } catch (CemException e) {
                    // With code -2 the message is shown, but "CLIENTE INEXISTENTE" then replaces
                    // it on the same panel link.
                    if(e.getErrorCode() == -2){
                        fastLaneNextSoundFile(configCustomerErrorSoundFile);
                        running.panel.clearLink(e.getMessage(), 1);
                    }
                    FastLane.setNextSoundFile(this.configCustomerErrorSoundFile);
                    running.panel.clearLink("CLIENTE INEXISTENTE", 1);
                } catch (Exception e) {
                    Log.stackTrace(Level.ERROR, this.getClass(), e);
                    fastLaneNextSoundFile(configCustomerErrorSoundFile);
                    running.panel.clearLink(e.getMessage(), 1);
                }
            }
            // The last resort is the name-only customer, which returns null unless its option,
            // document type and data entry all allow it.
            if(!success){
                customer = this.getRegularCustomer(running, type, code);
                success = customer != null;
            }
            // A successful lookup sets the customer, starts the invoice (simple when spec is 1),
            // copies the values to the configured data entries and continues to the next step.
            if(success){
                running.transaction.setCustomer(customer);
                running.transaction.startInvoiceTransaction(spec == SIMPLE_INVOICE);
                // copy values to another data entries if configured
                writeCustomerName(running, customer);
                writeCustomerNumber(running, code);
                writeCustomerType(running, type);
                // The cast holds for both builders, since getCustomerCla and getRegularCustomer
                // each create a CustomerCla.
                final CustomerCla cla = (CustomerCla) customer;
                writeCustomerDataEntry(running, cla, null);
                event.setGotoNext();
            } else {
                // Code 0 signals that no source produced a customer.
                Action.publishEvent(this, ActionEventCla.CUSTOMER_ARG_ERROR, Integer.valueOf(0));
                event.setGotoAlter();
            }
        }else{
            event.setGotoAlter();
        }
        return ErrorCode.ok();
    }

    /**
     * Sets the sound only when FastLane is enabled; null clears the pending sound.
     */
    public void fastLaneNextSoundFile(String soundFile) {
        if(FastLaneConfig.isEnabled()) {
            FastLane.setNextSoundFile(soundFile);
        }
    }

    /**
     * Runs the same lookup as action0 on the current RunTime but returns the raw response. It does
     * not build a customer, so idInvoiceCustomer is untouched. It returns null on expiry, code -2
     * or any failure, leaving the error on the panel.
     */
    public ArgInvoiceCustomerQueryResponse doCustomer(String code, int type) {
        RunTime running = RunTime.get();
        ArgInvoiceCustomerQueryResponse response = null;

        Integer idJurisdiction = PerceptionMgr.getInstance().getJurisdictionCode();
        Integer idCityJurisdiction = PerceptionMgr.getInstance().getJurisdictionCityCode();
        boolean tryLocal = true;
        boolean success = false;

        try{
            response = invoiceCustomerQueryResponse(type, code, idJurisdiction, idCityJurisdiction);
            if(response != null){
                if (evaluateExpirations(response, running)){
                    return null;
                }
                tryLocal = false;
                success = true;
            }
        } catch (RemoteException e) {
            // A remote failure keeps tryLocal true, so the local database may still answer.
            running.panel.clearLink("FUERA DE SERVICIO", -1);
        } catch (CemException e) {
            if(e.getErrorCode() == -2){
                running.panel.clearLink(e.getMessage(), 1);
                return null;
            }
            // A refusal with a code other than -1 ends the search; the local database is not
            // queried.
            if(e.getErrorCode() != -1){
                tryLocal = false;
            }
            Log.stackTrace(Level.ERROR, this.getClass(), e);
            running.panel.clearLink(e.getMessage(), 1);
        } catch (Exception e) {
            running.panel.clearLink(e.getMessage(), 1);
        }
        if(tryLocal && this.configTryLocalIfCemFailed){
            try{
                // The local result goes through the same expiry checks before it is returned.
                response = ArgLocalDb.get().getCustomerInvoice(running, Integer.toString(type), code);
                if(response != null){
                    if (evaluateExpirations(response, running)){
                        return null;
                    }
                    success = true;
                }
            } catch (CemException e) {
                if(e.getErrorCode() == -2){
                    running.panel.clearLink(e.getMessage(), 1);
                }
                running.panel.clearLink("CLIENTE INEXISTENTE", 1);
            } catch (Exception e) {
                Log.stackTrace(Level.ERROR, this.getClass(), e);
                running.panel.clearLink(e.getMessage(), 1);
            }
        }
        // response may be set while success is false only if nothing succeeded, so the flag
        // decides the return value.
        if (success){
            return response;
        }else{
            return null;
        }
    }

    /**
     * Builds a customer from a typed name alone. The option must be on, the type must be a
     * document type (2 to 6), and a name data entry must be configured. The document number
     * becomes the customer number, and the tax payer condition is CI_CONSUMIDOR_FINAL.
     */
    private CustomerData getRegularCustomer(RunTime running, Integer type, String code) {
        if(this.configAskForNameInRegularConsumerIfCemFails && isRegularConsumer(type) &&
        configDataEntryIdName > 0) {
            final DataEntry datanEntryName = running.dataEntryMgr.getDataEntry(configDataEntryIdName);
            Item itemName = Item.create();
            if(datanEntryName.execute(itemName)){
                String name = itemName.getDataEntry("NAME");
                // A blank or missing name is replaced before cleaning.
                if(name == null || name.trim().length() == 0)
                    name = "CONSUMIDOR FINAL";
                // For example, "José O'Neil 2" becomes "Jos ONeil 2".
                name = ActionCustomerArg.clean(name);
                final CustomerCla customer = (CustomerCla)CustomerData.create();
                customer.setNumber(code);
                customer.setDocumentType(type);
                customer.setDocumentNumber(code);
                customer.setName(name);
                customer.setTaxPayerType(CI_CONSUMIDOR_FINAL);
                return customer;
            } else
                return null;
        } else
            return null;
    }

    /**
     * Keeps ASCII letters, digits and spaces in their original case and drops every other
     * character; null stays null.
     */
    private static String clean(String name) {
        if(name == null)
            return null;
        StringBuffer b = new StringBuffer();
        for(int i=0; i < name.length(); i++) {
            char ch = Character.toLowerCase(name.charAt(i));
            if((ch >= 'a' && ch <= 'z') || (ch >= '0' && ch <= '9') || (ch == ' '))
                b.append(name.charAt(i));
        }
        return b.toString();
    }

    /**
     * The Integer is unboxed and compared numerically with the short constants.
     */
    private boolean isRegularConsumer(Integer type) {
        if(type == TDOC_DNI || type == TDOC_CI || type == TDOC_PASAPORTE || type == TDOC_LC ||
        type == TDOC_LE)
            return true;
        else
            return false;
    }

    // =========================================================================
    // IEventListener
    // =========================================================================
    @Override
    public EventResponse onEvent(RunTime running, Object source, ActionEvent name, Object value) {
        // TRX_CLEAR discards any stored lookup. The next test is a separate if, not an else.
        if (name.equals(ActionEvent.TRX_CLEAR)) {
            clearNext();
        }
        // Re-identifies the customer of an imported transaction. Sources are tried in order: the
        // stored lookup, the original transaction's customer, the configured default, the CEM data
        // entry. The result goes through the service or local database, and the customer is
        // written like in action0. A failure returns EventResponse.failed with a code and message.
        if(name.equals(ActionEvent.IMPORT_TRX_VALIDATE)){
            Integer idJurisdiction = PerceptionMgr.getInstance().getJurisdictionCode();
            Integer idCityJurisdiction = PerceptionMgr.getInstance().getJurisdictionCityCode();
            String custType = null;
            String custCode = null;
            final TxRelationship.ImportData data = (TxRelationship.ImportData)value;
            // Set when the original transaction carries no customer; the resolved customer must
            // then have condition CI_CONSUMIDOR_FINAL.
            boolean debeSerConsumidorFinal = false;
            String originalTransactionText = "";
            // A "NotaCreditoLibre" import has no original transaction to read, so the customer
            // always comes from configuration or data entry.
            if(!data.getRelationShip().equals("NotaCreditoLibre")) {
                // The original's customer code and type are read from the data entries named by
                // the number and type writer IDs.
                final TransactionArray tx = DataCollect.create(data.getRecordsConsolidated());
                if(tx != null) {
                    custCode = tx.getDataEntry(this.writeCustomerNumberOnIDCWithID);
                    custType = tx.getDataEntry(this.writeCustomerTypeOnIDCWithID);
                }
                if(custCode == null || custType == null){
                    debeSerConsumidorFinal = true;
                }
                // For a null tx this returns "", so the customer's original-transaction text stays
                // empty.
                originalTransactionText = getOriginalDataText(tx);
                if(addOriginalTransaction && tx != null) {
                    // tx can be null here if DataCollect.create returned null, so it is
                    // checked as well.
                    final RecordA1 a1 = tx.getRecordA1();
                    if(a1 != null){
                        // Copies the original's fiscal code, fiscal POS number and fiscal
                        // transaction number into NCCODF, NCPOSF and NCTRXF.
                        running.transaction.replaceDataEntryValue(new InputResult("NCCODF", Integer.valueOf(a1.getCodeFiscal())));
                        running.transaction.replaceDataEntryValue(new InputResult("NCPOSF", a1.getFiscalPosNumber()));
                        running.transaction.replaceDataEntryValue(new InputResult("NCTRXF", Integer.valueOf(a1.getTransactionFiscal())));
                    }
                }
            }
			// Values from the additional data entry, written after the customer's own fields.
			final List<InputResult> additionalDataEntries = new ArrayList<InputResult>();
            // Without a customer from the original, a non-free import uses the configured default,
            // and any other import asks through the CEM data entry.
            if(custCode == null || custType == null){
                if(configDefaultCustomerInNC != null && !data.getRelationShip().equals("NotaCreditoLibre")){
                    custType = this.configDefaultCustomerInNC.split(";")[0].trim();
                    custCode = this.configDefaultCustomerInNC.split(";")[1].trim();
                } else if(configDataEntryIdCem > 0){
                    final DataEntry de = running.dataEntryMgr.getDataEntry(configDataEntryIdCem);
                    final Item item = Item.create();
                    if(de.execute(item)){
                        custType = item.getDataEntry("TYPE");
                        custCode = item.getDataEntry("CODE");
                        // In a free credit note, entering the default customer requires the
                        // additional data entry. Cancelling it clears type and code, so the
                        // request fails with "CLIENTE INEXISTENTE".
                        if(this.configDefaultCustomerInNC != null && configDataEntryAdditional > 0
							&& data.getRelationShip().equals("NotaCreditoLibre")){
                            final String type = this.configDefaultCustomerInNC.split(";")[0].trim();
                            final String code = this.configDefaultCustomerInNC.split(";")[1].trim();
                            if(custType.equals(type) && custCode.equals(code)){
                                final DataEntry addDe = running.dataEntryMgr.getDataEntry(configDataEntryAdditional);
                                final Item itm = Item.create();
                                if(addDe.execute(itm)){
                                    additionalDataEntries.addAll(itm.getDataEntryValues());
                                } else {
                                    custCode = null;
                                    custType = null;
                                }
                            }
                        }
                    }
                }
            }
            ArgInvoiceCustomerQueryResponse response = null;
            boolean tryLocal = true;
            boolean success = false;
            CustomerCla customerData = null;
            // A stored lookup overrides whatever type and code were found above. If it cannot be
            // built, it is cleared and the code nulled so the request fails below. Its expiry
            // checks are not repeated here.
            if(nextResponse != null) {
                custCode = nextCustCode;
                custType = nextCustType != null?nextCustType.toString():null;
                response = nextResponse;
                tryLocal = false;
                success = true;
                try {
                    customerData = getCustomerCla(response, Integer.valueOf(custType), custCode);
                } catch (NumberFormatException e) {
                    Log.group(this.getClass()).error(e);
                    clearNext();
                    custCode = null;
                } catch (CemException e) {
                    Log.group(this.getClass()).error(e);
                    clearNext();
                    custCode = null;
                }
            }
            // Reached with no usable customer from any source.
            if(custCode == null || custType == null){
                return EventResponse.failed(1,
					"CLIENTE INEXISTENTE");
            }
            // The service is queried only when no stored response was taken.
            if (response == null) {
                try{
                    response = invoiceCustomerQueryResponse(Integer.valueOf(custType), custCode,
						idJurisdiction, idCityJurisdiction);
                    if(response != null){
                        // evaluateExpirations returns true only for an expired VAT inscription,
                        // which is why the VAT message is returned with code 2.
                        if (evaluateExpirations(response, running)){
                            return EventResponse.failed(2,
								this.configInscripcionIvaVencida);
                        }
                        customerData = this.getCustomerCla(response, Integer.valueOf(custType), custCode);
                        tryLocal = false;
                        success = true;
                    }
                } catch (RemoteException e) {
                    // A remote failure ends validation at once, without the local database.
                    return EventResponse.failed(-1, "FUERA DE SERVICIO");
                } catch (CemException e) {
                    // Only code -1 keeps the local database open; otherwise, or when the local
                    // fallback is off, the service's code and message are returned.
                    if(e.getErrorCode() != -1){
                        tryLocal = false;
                    }
                    if(!tryLocal || !this.configTryLocalIfCemFailed)
                        return EventResponse.failed(e.getErrorCode(), e.getMessage());
                    running.panel.clearLink(e.getMessage(), 1);
                }
            }
            // Here only a CemException is caught, and it becomes "CLIENTE INEXISTENTE" with code
            // 1.
            if(tryLocal && this.configTryLocalIfCemFailed){
                try{
                    response = ArgLocalDb.get().getCustomerInvoice(running, custType, custCode);
                    if(response != null){
                        if (evaluateExpirations(response, running)){
                            return EventResponse.failed(2,
									this.configInscripcionIvaVencida);
                        }
                        customerData = this.getCustomerCla(response, Integer.valueOf(custType), custCode);
                        success = true;
                    }
                } catch (CemException e) {
                    return EventResponse.failed(1, "CLIENTE INEXISTENTE");
                }
            }
            if(success){
                // Clearing idInvoiceCustomer keeps END_TRANSACTION from sending a transaction for
                // a customer that was rejected.
                if(debeSerConsumidorFinal && customerData.getTaxPayerCondition() != CI_CONSUMIDOR_FINAL){
					this.idInvoiceCustomer = null;
					return EventResponse.failed(ErrorCode.invalidData(), "DEBE SER CONSUMIDOR FINAL");
                }
                // Attaches the text built by getOriginalDataText, such as the "TKA "/"TKB "
                // reference, to the customer.
                customerData.setOriginalTransaction(originalTransactionText);
                running.transaction.setCustomer(customerData);
                writeCustomerName(running, customerData);
                writeCustomerNumber(running, custCode);
                // The type is parsed again for the type data entry; a non-numeric type is logged
                // and written as 0.
                int typeValue = 0;
                try {
                    typeValue = Integer.parseInt(custType);
                } catch (NumberFormatException e) {
                    Log.group(this.getClass()).error("customer type incorrecto "+ e.getMessage());
                }
                writeCustomerType(running, typeValue);
                final CustomerCla cla = customerData;
                writeCustomerDataEntry(running, cla, additionalDataEntries);
            }
        } else if(name.equals(ActionEvent.END_TRANSACTION)) {
            try{
                // Sends only when a lookup stored an invoice-customer id and sending is enabled;
                // no id means no lookup, or a cleared one.
                if(this.idInvoiceCustomer != null && this.idInvoiceCustomer.length() > 0
					&& this.configSendTrxToCustomerInvoice){
                    final Long idInvoiceCustomer = Long.valueOf(this.idInvoiceCustomer);
                    // Terminal date and time, each formatted by Mask, joined by a single space.
                    final String date = Mask.applyYYMMDDDateMask(running.terminal.getDate(), "yyyy-mm-dd") +" "+
					Mask.applyTimeMask(running.terminal.getTime(), "hh:mm:ss");
                    final String branch = String.valueOf(running.terminal.getStoreNumber());
                    final String pos = String.valueOf(running.terminal.getTerminalNumber());
                    final String sequence = String.valueOf(running.terminal.getTransactionNumber());
                    final String xmlTransaction = PerceptionMgr.getInstance().getXmlTrx();
                    final String xmlPerceptions = PerceptionMgr.getInstance().getXmlPercept();
                    // Three components with values only in the third slot. That value is a
                    // MethodConnection.Method naming addToCustomerTransactions on
                    // argInvoiceConnection, and authorizeSaf queues it for delivery.
                    final String[] componentsNames = { C_NAME, C_NAME, C_NAME };
                    // Lists a Long and six String classes, in the order addToCustomerTransactions
                    // declares its parameters.
                    final Class[] argsType = new Class[] { idInvoiceCustomer.getClass(), date.getClass(), branch.getClass(),
							pos.getClass(), sequence.getClass(), xmlTransaction.getClass(), xmlPerceptions.getClass() };
                    final Object[] args =  new Object[] { idInvoiceCustomer, date, branch, pos, sequence, xmlTransaction, xmlPerceptions };
                    final Object[] message =
					{ new MethodConnection.Method(ArgInvoiceConnection.class, "addToCustomerTransactions", argInvoiceConnection, argsType, args) };
                    final Object[][] componentsValues = { null, null, message };
                    running.authoService.authorizeSaf(running, componentsNames, componentsValues);
                    Log.group(this.getClass()).info("***Updating customer during transaction end***");
                    Log.group(this.getClass()).info("Invoice Customer Id: "+ this.idInvoiceCustomer);
                    Log.group(this.getClass()).info("Date: "+ date +" Branch: "+
						branch +" Pos: "+ pos +" Sequence: "+ sequence);
                    Log.group(this.getClass()).info("Transaction xml: "+ xmlTransaction);
                    Log.group(this.getClass()).info("Perception xml: "+ xmlPerceptions);
                    // Cleared after queuing so the next transaction does not resend for this
                    // customer.
                    this.idInvoiceCustomer = null;
                }
            } catch(Exception e) {
                // On failure the id is still cleared so it cannot leak into the next transaction,
                // and null is returned instead of an ok response.
                Log.stackTrace(Level.ERROR, this.getClass(), e);
                this.idInvoiceCustomer = null;
				return null;
            }
        }
		return EventResponse.ok();
    }

	/**
	 * Builds a reference to the original transaction: the prefix, the fiscal POS number, "-" and
	 * the fiscal transaction number formatted with mask "00000000". The prefix is "T " when the H
	 * record's action code is 0. Otherwise it is "TKA " for fiscal codes 4, 2 and 11, and "TKB "
	 * for all others. Any runtime failure, such as a missing record, yields "".
	 */
	private String getOriginalDataText(TransactionArray tx) {
		try {
			if(tx == null){
				return "";
			}
			String text = "T ";
			final RecordA1 a1 = tx.getRecordA1();
			final int codeFiscal = a1.getCodeFiscal();
			if(tx.getRecordH().getActionCode() != 0){
				if(codeFiscal == 4 || codeFiscal == 2 || codeFiscal == 11){
					text = "TKA ";
				} else {
					text = "TKB ";
				}
			}
			text = text + a1.getFiscalPosNumber() +"-"+
				Mask.applyNumericMask(a1.getTransactionFiscal(), "00000000");
			return text;
		} catch (RuntimeException e) {
			Log.stackTrace(Level.ERROR, this.getClass(), e);
			return "";
		}
	}
    // =========================================================================

    // =========================================================================
    // CEM
    // =========================================================================
    private void setTimeout(final Integer timeout, final ArgInvoicePortType connection){
        // Sets both the com.sun.xml.ws and com.sun.xml.internal.ws property names so either JAX-WS
        // runtime sees the timeout. The two System properties change the defaults for every later
        // HTTP connection in the JVM.
        final BindingProvider bp = (BindingProvider)connection;
        final Map<String, Object> context = bp.getRequestContext();
        context.put("com.sun.xml.ws.request.timeout", timeout);
        context.put("com.sun.xml.ws.connect.timeout", timeout);
        context.put("com.sun.xml.internal.ws.request.timeout", timeout);
        context.put("com.sun.xml.internal.ws.connect.timeout", timeout);
        System.setProperty("sun.net.client.defaultConnectTimeout", timeout.toString());
        System.setProperty("sun.net.client.defaultReadTimeout", timeout.toString());
    }
    /**
     * Creates a new SOAP port for each query and applies the timeout only when it is above zero.
     * It then runs the wholesaler or regular query, either on a worker with a display ticker or
     * directly. Any creation failure becomes CemException -1.
     */
    public ArgInvoiceCustomerQueryResponse invoiceCustomerQueryResponse(
				Integer type, String code, Integer idState, Integer idCity)
				throws RemoteException, CemException{
        final QName qName = new QName("http://invoice.cem.norsarel.com", "ArgInvoice");
        URL url = null;
        try{
            url = new URL(this.configUrl);
        } catch (Exception e) {
            // A malformed URL is only logged and url stays null.
            Log.group(this.getClass()).error("URL mal formada");
        }
        ArgInvoicePortType connection = null;
        try{
            connection = new ArgInvoice(url, qName).getArgInvoiceHttpSoap11Endpoint();
            if (configQueryTimeout > 0){
                setTimeout(configQueryTimeout, connection);
            }
        } catch (Exception e) {
            throw new CemException(-1, "CEM OFFLINE", e);
        };
        ArgInvoiceCustomerQueryResponse response = null;
        // The query runs inside XInvokeAndWait on the panel's idle object, and the result comes
        // back through r.value. A null result is treated as the service being offline (-1).
        if(this.configForkQuery){
            final ArgInvoicePortType c = connection;
            final XInvokeAndWait.Result r = new XInvokeAndWait.Result();
            final XInvokeAndWait task = new XInvokeAndWait(
							RunTime.get().panel.panel.getIdleObject(), new Runnable(){
                public void run() {
                    // The wholesaler operation is used when configured, here and in the direct
                    // call below.
                    if(configWholeSaler) {
                        r.value = c.invoiceCustomerQueryWholesaler(type,
							code, Long.valueOf(idState), Long.valueOf(idCity));
                    } else {
                        r.value = c.invoiceCustomerQuery(type, code,
							Long.valueOf(idState), Long.valueOf(idCity));
                    }
                    if(r.value != null){
                    	Log.group(this.getClass()).info("invoiceCustomerQuery repsonse="+ r.value);
                    }else{
                    	Log.group(this.getClass()).info("invoiceCustomerQuery repsonse is null");
                    }
                }
            });
            task.invoke(new XEventDispatcher.Ticker(){
                public void timer(int counter) {
                    // For example, the pattern "CONSULTANDO %d" with counter 3 shows "CONSULTANDO
                    // 3"; Locale.US fixes the number format.
                    if(configQueryDisplayMessage != null && configQueryDisplayMessage.trim().length() > 0){
						final StringBuilder sb = new StringBuilder();
						final Formatter fIp = new Formatter(sb, Locale.US);
                        fIp.format(configQueryDisplayMessage, counter);
                        fIp.close();
                        Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, sb.toString());
                    }
                }
                // Blanks the display line once the task ends.
                public void end() {
                    Action.gui.dspDisplay(IGdPos.DSP_DISPLAY_1, "");
                }
            });
            response = (ArgInvoiceCustomerQueryResponse)r.value;
            if(response == null){
                throw new CemException(-1, "CEM OFFLINE");
            }
        } else {
			// Without forking, the query runs on the calling thread, and its exceptions, including
			// RemoteException, reach the caller.
			if(configWholeSaler) {
				response = connection.invoiceCustomerQueryWholesaler(type,
					code, Long.valueOf(idState), Long.valueOf(idCity));
			} else {
				response = connection.invoiceCustomerQuery(type, code,
					Long.valueOf(idState), Long.valueOf(idCity));
			}
        }
        // A non-zero error code from CEM is turned into a CemException that carries that code. A
        // null response from the forked query is reported above as "CEM OFFLINE".
        if(response.getErrorCode().intValue() != 0){
            throw new CemException(response.getErrorCode(),
				(response.getErrorMessage() != null)?(String)response.getErrorMessage().getValue():null);
        }
        return response;
    }

    /**
     * Queries the service and builds the customer record in one call, so the invoice-customer id
     * is stored as a side effect.
     */
    public CustomerCla invoiceCustomerQuery(Integer type, String code, Integer idState, Integer idCity)
					throws RemoteException, CemException {
        CustomerCla customer = null;
        final ArgInvoiceCustomerQueryResponse response =
				invoiceCustomerQueryResponse(type, code, idState, idCity);
        if(response != null) {
            if(response.getErrorCode().intValue() != 0){
                throw new CemException(response.getErrorCode(),
					(response.getErrorMessage() != null)?response.getErrorMessage().getValue():null);
            }
        }
        customer = getCustomerCla(response, type, code);
        return customer;
    }
    /**
     * Converts a service or local response into a CustomerCla and stores its invoice-customer id
     * in idInvoiceCustomer. A non-zero error code becomes a CemException. IVA id "1" together with
     * IIBB category "-1" raises -2 "Requiere numero de IIBB".
     */
    public CustomerCla getCustomerCla(ArgInvoiceCustomerQueryResponse response, Integer type, String code)
												throws CemException {
        if(response.getErrorCode().intValue() != 0){
            throw new CemException(response.getErrorCode(),
				(response.getErrorMessage() != null)?response.getErrorMessage().getValue():null);
        }
        // Both values are trimmed before the -2 check, so " 1 " with "-1" also triggers it.
        final String vatId = response.getIvaId().getValue().trim();
        final String iIIBBCategory = response.getIdIIBBCategory().getValue().trim();
        if(vatId.equals("1") && iIIBBCategory.equals("-1")){
            throw new CemException(Integer.valueOf(-2), "Requiere numero de IIBB");
        }
        final CustomerCla customer = (CustomerCla)CustomerData.create();

        customer.setDocumentType(type);
        customer.setDocumentNumber(code);

        // Stored before any field below is read, so it is set even if a later step throws.
        idInvoiceCustomer = response.getIdInvoiceCustomer().getValue();
        customer.setNumber(response.getId().getValue());
        customer.setName(response.getName().getValue());
        customer.setPhone(response.getPhone().getValue());
        // Street, number, department and district joined with single spaces; a null part shows as
        // "null".
        customer.setAddress(
        response.getStreetName().getValue() +" "+
        response.getStreetNumber().getValue() +" "+
        response.getDepartmentNumber().getValue() +" "+
        response.getDistrict().getValue());
        customer.setStreetName(response.getStreetName().getValue());
        customer.setStreetNumber(response.getStreetNumber().getValue());
        customer.setDepartmentNumber(response.getDepartmentNumber().getValue());
        customer.setDistrict(response.getDistrict().getValue());

        customer.setProvince(response.getState().getValue());
        customer.setCity(response.getCity().getValue());
        customer.setTaxPayerCondition(Integer.parseInt(response.getIvaId().getValue()));
        customer.setMunTaxNumber(response.getMunTaxNumber().getValue());
        // DGI perception is 0 when the list is null. Any non-null list sets it to 1 and adds each
        // IVA type's rate times 100, so 3.5 becomes 350.
        customer.setDGIPerception(0);
        if(response.getNationalPerceptions() != null){
            customer.setDGIPerception(1);
            final List<NationalPerceptions> rates = response.getNationalPerceptions();
            for (final NationalPerceptions rate : rates) {
                customer.addTaxRate(rate.getIvaType(),
                Float.valueOf(rate.getRate().floatValue() * RATE_DECIMALS).intValue());
            }
            // The ratio is read from text. The DGI exception is set only when it is above zero and
            // both dates exist; 0.5 becomes 50.
            final float nationalExemptionRatio = Float.valueOf(response.getNationalExemptionRatio().getValue());


            if (nationalExemptionRatio > 0 && (response.getNationalExemptionBegin().getValue() != null) && (response
																		.getNationalExemptionEnd().getValue() != null))
				customer.setDGIException(
				Float.valueOf(nationalExemptionRatio * RATE_DECIMALS).intValue(),
				response.getNationalExemptionBegin().getValue().toGregorianCalendar().getTime(),
				response.getNationalExemptionEnd().getValue().toGregorianCalendar().getTime());
            else
				Log.group(this.getClass()).warn("National Exemption Ratio, National Exemption Begin or National Exemption "+
				"End fields have null values");
        }

        final int idIIBBCategory = Integer.parseInt(response.getIdIIBBCategory().getValue());
        // Multilateral is decided once from the customer's IIBB category and applies to every
        // non-municipal jurisdiction.
        final boolean multilateral = idIIBBCategory == IIBB_CONVENIO_MULTILATERAL;
        customer.setStateCondition(idIIBBCategory);
        customer.setiIBBCategoryDescription(response.getIIBBCategoryDescription().getValue());
        customer.setiIBBNumber(response.getIIBBNumber().getValue());
        // A blank or missing IIBB number leaves the free line unset.
        if(configIncludeIIBBNumberInReceipt && (response.getIIBBNumber().getValue() != null) &&
			response.getIIBBNumber().getValue().trim().length() > 0) {
            customer.setFiscalFreeLine1("IIBB: "+ response.getIIBBNumber().getValue().trim());
        }
        final List<CustomerJurisdictions> jurisdictions = response.getJurisdictions();
        for (final CustomerJurisdictions jurisdiction : jurisdictions) {
            // Rate and activity ratio are scaled by 10000 and truncated: rate 1.5 becomes 15000
            // and ratio 0.5 becomes 5000. These may already have been rewritten by
            // evaluateExpirations.
            final CustomerPerceptionData perception = new CustomerPerceptionData(jurisdiction.getIdJurisdiction().intValue(),
				Float.valueOf(jurisdiction.getRate().floatValue() * RATE_4_DECIMALS).intValue(),
				Float.valueOf(jurisdiction.getActivityRatio().floatValue() * RATE_4_DECIMALS).intValue());
            // For a municipal jurisdiction with the option on, multilateral means the municipality
            // category equals configCodeMunicipalMultilateral. Otherwise the customer-wide IIBB
            // result applies.
            if(configUsePerceptionMunicipalType && jurisdiction.getJurisdictionType().intValue() == JURISDICCION_TYPE_MUNICIPAL) {
                perception.setMultilateral(jurisdiction.getIdMunicipalityCategory().longValue() ==
				configCodeMunicipalMultilateral);
            } else
                perception.setMultilateral(multilateral);

            if (jurisdiction.getSpecialRate() != null){
                perception.setSpecialRate(Float.valueOf(
					jurisdiction.getSpecialRate().floatValue() *
					RATE_4_DECIMALS).intValue());
            }
            // Marks the perception as holding the 10000-scaled values set above.
            perception.setFourDecimalsRate(true);
            if(jurisdiction.isImplicitPerception() != null) {
                perception.setImplicitPerception(jurisdiction.isImplicitPerception());
            }
            // The exempt ratio is scaled by 100, not 10000, so 0.25 becomes 25; either date may be
            // null.
            if(jurisdiction.getExemptRatio().floatValue() != 0) {
                final Date beginDate = (jurisdiction.getBeginDate().getValue() != null)?
					jurisdiction.getBeginDate().getValue().toGregorianCalendar().getTime():null;
                final Date endDate = (jurisdiction.getEndDate().getValue() != null)?
					jurisdiction.getEndDate().getValue().toGregorianCalendar().getTime():null;
                perception.setException(
				Float.valueOf(jurisdiction.getExemptRatio().floatValue() * RATE_DECIMALS).intValue(), beginDate, endDate);
            }
            perception.setStateCategory(jurisdiction.getIdIIBBCategory().intValue());
            customer.addPerception(perception);
        }
		// Each pair adds one XML transaction and one XML perception to the customer.
		final List<com.norsarel.cem.invoice.xsd.CustomerTrxsAndPerceptions> trxPerceptionsList = response.getTrxPerceptions();
		for (com.norsarel.cem.invoice.xsd.CustomerTrxsAndPerceptions ctp : trxPerceptionsList) {
			customer.addXmlTransaction(ctp.getTrxDetail().getValue());
			customer.addXmlPerception(ctp.getPerceptionDetail().getValue());
		}
        // The whole response, including its XML form, is logged after a successful build.
        logCustomer(response);
        return customer;
    }
    // =========================================================================

    // =========================================================================
    // Param writting methods
    // =========================================================================
    public void writeCustomerName(RunTime running, Customer customer){
        // Each writer replaces the data entry's value only when its ID is configured.
        if (writeCustomerNameOnIDCWithID != null){
            running.transaction.replaceDataEntryValue(
			new InputResult(this.writeCustomerNameOnIDCWithID, customer.getName()));
        }
    }
    public void writeCustomerNumber(RunTime running, String code){
        if (writeCustomerNumberOnIDCWithID != null){
            running.transaction.replaceDataEntryValue(
			new InputResult(this.writeCustomerNumberOnIDCWithID, code));
        }
    }
    public void writeCustomerType(RunTime running, int type){
        if (writeCustomerTypeOnIDCWithID != null){
            running.transaction.replaceDataEntryValue(
			new InputResult(this.writeCustomerTypeOnIDCWithID, Integer.valueOf(type)));
        }
    }
    /**
     * Skips the write when either the ID or the value is null.
     */
    public void writeCustomerDataEntry(String dataEntry, RunTime running, String data){
        if (dataEntry != null && data != null){
            running.transaction.replaceDataEntryValue(
			new InputResult(dataEntry, data));
        }
    }
    /**
     * Writes every configured customer field, then the additional values, so an additional value
     * with the same ID overrides the customer's.
     */
    public void writeCustomerDataEntry(RunTime running, CustomerCla cla,
    										List<InputResult> additional){
        writeCustomerDataEntry(this.writeCustomerIvaIdOnIDCWithID, running,
        String.valueOf(cla.getTaxPayerCondition()));
        writeCustomerDataEntry(this.writeCustomerIIBBOnIDCWithID, running,
        String.valueOf(cla.getiIBBNumber()));
        writeCustomerDataEntry(this.writeCustomerProvinceIDCWithID, running, cla.getProvince());
        writeCustomerDataEntry(this.writeCustomerCiudadIDCWithID, running, cla.getCity());
        writeCustomerDataEntry(this.writeCustomerStreetNameIDCWithID, running, cla.getStreetName());
        writeCustomerDataEntry(this.writeCustomerStreetNumberIDCWithID, running, cla.getStreetNumber());
        writeCustomerDataEntry(this.writeCustomerDepartmentNumberIDCWithID, running, cla.getDepartmentNumber());
        writeCustomerDataEntry(this.writeCustomerDistrictIDCWithID, running, cla.getDistrict());
        writeCustomerDataEntry(this.writeCustomerPhoneIDCWithID, running, cla.getPhone());
        writeCustomerDataEntry(this.writeCustomerMunTaxNumber, running, cla.getMunTaxNumber());
        if(additional != null) {
            for (final InputResult inputResult : additional) {
                writeCustomerDataEntry(inputResult.getID(), running, inputResult.getResult());
            }
        }
    }
    // =========================================================================

    private boolean evaluateExpirations(ArgInvoiceCustomerQueryResponse response, RunTime running)
    																throws CemException{
        // Returns true only when VAT inscription checking is on and that date is past; the caller
        // then blocks the customer. Every other expiry only shows a message, and some rewrite the
        // response's jurisdictions before getCustomerCla reads them. Several messages can be shown
        // in one call. Any exception becomes CemException -4.
        try{
            final List<CustomerJurisdictions> jurisdictions = response.getJurisdictions();
			XMLGregorianCalendar date = (response.getInscriptionExpirationDate() != null)?
				response.getInscriptionExpirationDate().getValue():null;
            final Date inscriptionExpiration = (date != null)?
				date.toGregorianCalendar().getTime():null;
            // The inscription date is compared with the current time; a date in the past blocks
            // the customer.
            if(configValidateVatInscriptionExpiration && inscriptionExpiration != null &&
						inscriptionExpiration.compareTo(new Date()) < 0){
				running.panel.clearLink(this.configInscripcionIvaVencida, 1);
				return true;
            }
            date = null;
            // A non-numeric IIBB category raises an exception, reported as -4.
            final int idIIBBCategory = Integer.parseInt(response.getIdIIBBCategory().getValue());
            date = (response.getIIBBEndDate() != null)? 
				response.getIIBBEndDate().getValue():null;
            final Date iibbEndDate = (date != null)?
				date.toGregorianCalendar().getTime():null;
			// For a multilateral customer with a past IIBB end date, each flagged jurisdiction's
			// activity ratio becomes 1.0, which getCustomerCla later scales to 10000.
			if((iibbEndDate != null) && (iibbEndDate.compareTo(new Date()) < 0) &&
			idIIBBCategory == IIBB_CONVENIO_MULTILATERAL){
			    for (final CustomerJurisdictions jurisdiction : jurisdictions) {
			        if(jurisdiction.isChangeCoeficientWhenExpired()) {
			            jurisdiction.setActivityRatio(1.0F);
			        }
			    }
			    running.panel.clearLink(this.configInscripcionIIBBVencida, 1);
			} else if( configEvaluateInscripcionIIBBVencidaForCategories != null &&
				iibbEndDate != null && (iibbEndDate.compareTo(new Date()) < 0) &&
				configEvaluateInscripcionIIBBVencidaForCategories.contains(idIIBBCategory)) {
				// The same message for configured categories, but without changing any ratio.
				running.panel.clearLink(this.configInscripcionIIBBVencida, 1);
			}
            date = null;
            date = (response.getMunTaxEndDate() != null)?
				response.getMunTaxEndDate().getValue():null;
            final Date munTaxEndDate = (date != null)?
				date.toGregorianCalendar().getTime():null;
            // With a past municipal tax end date, flagged jurisdictions take their global default
            // rate. The message appears only if at least one was changed.
            if((munTaxEndDate != null) && (munTaxEndDate.compareTo(new Date()) < 0)) {
                boolean changeToGlobalDefaultRateFound = false;
                for (final CustomerJurisdictions jurisdiction : jurisdictions) {
                    if(jurisdiction.isChangeToGlobalDefaultRate()) {
                        jurisdiction.setRate(jurisdiction.getGlobalDefaultPerceptionRate());
                        changeToGlobalDefaultRateFound = true;
                    }
                }
                if(changeToGlobalDefaultRateFound){
                    running.panel.clearLink(this.configInscripcionMunicipalVencida, 1);
                }
            }
            date = null;
            date = (response.getNationalExemptionEnd() != null)?
				response.getNationalExemptionEnd().getValue():null;
            final Date nationalExemptionEndDate = (date != null)?
				date.toGregorianCalendar().getTime():null;
            // A past national exemption end date only shows its message; the exemption is still
            // applied by getCustomerCla.
            if(nationalExemptionEndDate != null && nationalExemptionEndDate.compareTo(new Date()) < 0){
                running.panel.clearLink(this.configExclusionIvaVencida, 1);
            }
            date = null;
            // Shows the state exemption message once, for the first state-type jurisdiction whose
            // end date is past.
            for (final CustomerJurisdictions jurisdiction : jurisdictions) {
                date = (jurisdiction.getEndDate() != null)?
				jurisdiction.getEndDate().getValue():null;
                final Date iibbExemptionEndDate = (date != null)?
				date.toGregorianCalendar().getTime():null;
                if(iibbExemptionEndDate != null && iibbExemptionEndDate.compareTo(new Date()) < 0 &&
					jurisdiction.getJurisdictionType().intValue() == STATE_PERCEPTION_TYPE){
                    running.panel.clearLink(this.configExclusionIIBBVencida, 1);
                    break;
                }
                date = null;
            }
            // The same check for city-type jurisdictions, again showing the message at most once.
            for (final CustomerJurisdictions jurisdiction : jurisdictions) {
                date = (jurisdiction.getEndDate() != null)?
				jurisdiction.getEndDate().getValue():null;
                final Date munExemptionEndDate = (date != null)?
				date.toGregorianCalendar().getTime():null;
                if(munExemptionEndDate != null && munExemptionEndDate.compareTo(new Date()) < 0 &&
					jurisdiction.getJurisdictionType().intValue() == CITY_PERCEPTION_TYPE){
                    running.panel.clearLink(this.configExclusionMunicipalVencida, 1);
                    break;
                }
            }
            // IVA id 7 shows the configured message; the customer is not blocked.
            if(configNotCategorizedMessage != null &&
				Util.parseInt(response.getIvaId().getValue()) == 7) {
                running.panel.clearLink(this.configNotCategorizedMessage, 1);
            }
            return false;
        }catch(Exception e){
            throw new CemException(-4, e.getMessage());
        }
    }

    /**
     * Logs the marshaled XML first, then each customer field, national perception, jurisdiction
     * and transaction pair. Missing optional dates are logged as "null".
     */
    private void logCustomer(ArgInvoiceCustomerQueryResponse response){
        logXml(response);
        Log.group(this.getClass()).info("***Customer Data Received***");
        Log.group(this.getClass()).info("Customer Number: "+ response.getId().getValue());
        Log.group(this.getClass()).info("Customer Name: "+ response.getName().getValue());
        Log.group(this.getClass()).info("Customer Phone: "+ response.getPhone().getValue());
        Log.group(this.getClass()).info("Customer Address: "+
        response.getStreetName().getValue() +" "+
        response.getStreetNumber().getValue() +" "+
        response.getDepartmentNumber().getValue() +" "+
        response.getDistrict().getValue());
        Log.group(this.getClass()).info("Customer State: "+ response.getState().getValue());
        Log.group(this.getClass()).info("Customer City: "+ response.getCity().getValue());
        Log.group(this.getClass()).info("Customer Tax Payer Condition: "+
														response.getIvaId().getValue());
        if(response.getNationalPerceptions() != null) {
            final List<NationalPerceptions> rates = response.getNationalPerceptions();
            for (final NationalPerceptions rate : rates) {
                Log.group(this.getClass()).info("***National Perception***");
                Log.group(this.getClass()).info("Iva Type: "+ rate.getIvaType() +
					" Iva Rate: "+ rate.getRate());
            }
        }
        Log.group(this.getClass()).info("Exemption Ratio: "+
					response.getNationalExemptionRatio().getValue());
        Log.group(this.getClass()).info("Exemption Begin: "+
					response.getNationalExemptionBegin().getValue());
        Log.group(this.getClass()).info("Exemption End: "+
					response.getNationalExemptionEnd().getValue());
        Log.group(this.getClass()).info("idIIBBCategory: "+
					response.getIdIIBBCategory().getValue());
        Log.group(this.getClass()).info("Customer IIBBCategory Description: "+
					response.getIIBBCategoryDescription().getValue());
        Log.group(this.getClass()).info("IIBB Number: "+
					response.getIIBBNumber().getValue());
        final List<CustomerJurisdictions> jurisdictions = response.getJurisdictions();
        for (final CustomerJurisdictions jurisdiction : jurisdictions) {
            Log.group(this.getClass()).info("***Customer Jurisdiction***");
            Log.group(this.getClass()).info("Jurisdiction Id: "+
					jurisdiction.getIdJurisdiction());
            Log.group(this.getClass()).info("Jurisdiction Rate: "+
					jurisdiction.getRate());
            Log.group(this.getClass()).info("Jurisdiction Activity Ratio: "+
					jurisdiction.getActivityRatio());
            Log.group(this.getClass()).info("Jurisdiction Begin Date: "+
					jurisdiction.getBeginDate().getValue());
            Log.group(this.getClass()).info("Jurisdiction End Date: "+
					jurisdiction.getEndDate().getValue());
            Log.group(this.getClass()).info("Jurisdiction Exempt Ratio: "+
					jurisdiction.getExemptRatio());
            Log.group(this.getClass()).info("Jurisdiction Change Coeficient When Expired: "+
					jurisdiction.isChangeCoeficientWhenExpired());
            Log.group(this.getClass()).info("Jurisdiction Change to Global Default Rate: "+
					jurisdiction.isChangeToGlobalDefaultRate());
            Log.group(this.getClass()).info("Jurisdiction Type: "+
					jurisdiction.getJurisdictionType());
            Log.group(this.getClass()).info("Jurisdiction Global Default Perception Rate: "+
					jurisdiction.getGlobalDefaultPerceptionRate());
            Log.group(this.getClass()).info("Jurisdiction idIIBBCategory: "+
					jurisdiction.getIdIIBBCategory());
        }
		final List<com.norsarel.cem.invoice.xsd.CustomerTrxsAndPerceptions> trxPerceptionsList = response.getTrxPerceptions();
		for (com.norsarel.cem.invoice.xsd.CustomerTrxsAndPerceptions ctp : trxPerceptionsList) {
			Log.group(this.getClass()).info("***Customer Transaction and Perception***");
			Log.group(this.getClass()).info("Customer Transaction Detail: "+
					ctp.getTrxDetail().getValue());
			Log.group(this.getClass()).info("Customer Perception Detail: "+
					ctp.getPerceptionDetail().getValue());
		}
		Log.group(this.getClass()).info("Municipality Tax Number: "+
        			response.getMunTaxNumber().getValue());
		Log.group(this.getClass()).info("Inscription Expiration Date: "+
			((response.getInscriptionExpirationDate() != null)?
				response.getInscriptionExpirationDate().getValue():"null"));
		Log.group(this.getClass()).info("IIBB Begin Date: "+
			((response.getIIBBBeginDate() != null)?
				response.getIIBBBeginDate().getValue():"null"));
		Log.group(this.getClass()).info("IIBB End Date: "+
			((response.getIIBBEndDate() != null)?
				response.getIIBBEndDate().getValue():"null"));
		Log.group(this.getClass()).info("Municipality Begin Date: "+
			((response.getMunTaxBeginDate() != null)?
				response.getMunTaxBeginDate().getValue():"null"));
		Log.group(this.getClass()).info("Municipality End Date: "+
			((response.getMunTaxEndDate() != null)?
				response.getMunTaxEndDate().getValue():"null"));
    }
    @SuppressWarnings("unchecked")
    private void logXml(ArgInvoiceCustomerQueryResponse response){
        Log.group(this.getClass()).info("***XML Received***");
        String xml = null;
        try {
            final JAXBContext context = JAXBContext.newInstance(
							ArgInvoiceCustomerQueryResponse.class.getPackage().getName());
            final Marshaller marshaller = context.createMarshaller();
            final ByteArrayOutputStream output = new ByteArrayOutputStream();
            marshaller.marshal(new JAXBElement(
				new QName("http://invoice.cem.norsarel.com/xsd",
				"ArgInvoiceCustomerQueryResponse"), ArgInvoiceCustomerQueryResponse.class, response),
				output);
            xml = output.toString();
        } catch (JAXBException e) {
            Log.group(XMLFactory.class).error(e);
        }
        Log.group(this.getClass()).info(xml);
    }
	// =========================================================================

    // =========================================================================
    // IConfigParser
    // =========================================================================
    public void configure(String name, Attributes attrs, String elementValue) {
        // Matches each configuration element by exact name; unknown names are ignored. A
        // non-numeric value for an integer setting throws from the parse.
        if(name.equals("DataEntryIdCem")){
			this.configDataEntryIdCem = Integer.parseInt(elementValue);
        } else if(name.equals("Url")){
            // The URL is kept for per-query ports and also builds the serializable connection used
            // by END_TRANSACTION.
            this.configUrl = elementValue;
            this.argInvoiceConnection = new ArgInvoiceConnection(this.configUrl);
        } else if(name.equals("TryLocalIfCemFailed")){
            this.configTryLocalIfCemFailed = Boolean.valueOf(elementValue);
        } else if(name.equals("WriteCustomerNameOnIDCWithID")){
            this.writeCustomerNameOnIDCWithID = elementValue;
        } else if(name.equals("WriteCustomerNumberOnIDCWithID")){
            this.writeCustomerNumberOnIDCWithID = elementValue;
        } else if(name.equals("WriteCustomerTypeOnIDCWithID")){
            this.writeCustomerTypeOnIDCWithID = elementValue;
        } else if(name.equals("WriteCustomerIvaIdOnIDCWithID")){
            this.writeCustomerIvaIdOnIDCWithID = elementValue;
        } else if(name.equals("WriteCustomerIIBBOnIDCWithID")){
            this.writeCustomerIIBBOnIDCWithID = elementValue;
        } else if(name.equals("WriteCustomerProvinceIDCWithID")){
            this.writeCustomerProvinceIDCWithID = elementValue;
        } else if(name.equals("WriteCustomerCiudadIDCWithID")){
            this.writeCustomerCiudadIDCWithID = elementValue;
        } else if(name.equals("WriteCustomerStreetNameIDCWithID")){
            this.writeCustomerStreetNameIDCWithID = elementValue;
        } else if(name.equals("WriteCustomerStreetNumberIDCWithID")){
            this.writeCustomerStreetNumberIDCWithID = elementValue;
        } else if(name.equals("WriteCustomerDepartmentNumberIDCWithID")){
            this.writeCustomerDepartmentNumberIDCWithID = elementValue;
        } else if(name.equals("WriteCustomerDistrictIDCWithID")){
            this.writeCustomerDistrictIDCWithID = elementValue;
        } else if(name.equals("WriteCustomerPhoneIDCWithID")){
            this.writeCustomerPhoneIDCWithID = elementValue;
        } else if(name.equals("WriteCustomerMunTaxNumber")){
            this.writeCustomerMunTaxNumber = elementValue;
        } else if(name.equals("InscripcionIvaVencida")){
            this.configInscripcionIvaVencida = elementValue;
        } else if(name.equals("InscripcionIIBBVencida")){
            this.configInscripcionIIBBVencida = elementValue;
        } else if(name.equals("InscripcionMunicipalVencida")){
            this.configInscripcionMunicipalVencida = elementValue;
        } else if(name.equals("ExclusionIvaVencida")){
            this.configExclusionIvaVencida = elementValue;
        } else if(name.equals("ExclusionIIBBVencida")){
            this.configExclusionIIBBVencida = elementValue;
        } else if(name.equals("ExclusionMunicipalVencida")){
            this.configExclusionMunicipalVencida = elementValue;
        } else if(name.equals("DefaultCustomerInNC")){
            this.configDefaultCustomerInNC = elementValue;
        } else if(name.equals("ForkQuery")){
            this.configForkQuery = Boolean.valueOf(elementValue);
        } else if(name.equals("QueryTimeout")){
            this.configQueryTimeout = Integer.valueOf(elementValue);
        } else if(name.equals("DataEntryAdditional")){
            this.configDataEntryAdditional = Integer.valueOf(elementValue);
        } else if(name.equals("QueryDisplayMessage")){
            this.configQueryDisplayMessage = elementValue;
        } else if(name.equals("AskForNameInRegularConsumerIfCemFails")){
            this.configAskForNameInRegularConsumerIfCemFails = Boolean.valueOf(elementValue);
        } else if(name.equals("ConfigDataEntryIdName")){
            this.configDataEntryIdName = Integer.valueOf(elementValue);
        } else if(name.equals("ValidateVatInscriptionExpiration")){
            this.configValidateVatInscriptionExpiration = Boolean.valueOf(elementValue);
        } else if(name.equals("SendTrxToCustomerInvoice")){
            this.configSendTrxToCustomerInvoice = Boolean.valueOf(elementValue);
        } else if(name.equals("AddOriginalTransactionInNC")){
            this.addOriginalTransaction = Boolean.valueOf(elementValue);
        } else if(name.equals("UsePerceptionMunicipalType")){
            this.configUsePerceptionMunicipalType = Boolean.valueOf(elementValue);
        } else if(name.equals("CodeMunicipalMultilateral")){
            this.configCodeMunicipalMultilateral = Integer.valueOf(elementValue);
        } else if(name.equals("IncludeIIBBNumberInReceipt")){
            this.configIncludeIIBBNumberInReceipt = Boolean.valueOf(elementValue);
        } else if(name.equals("EvaluateInscripcionIIBBVencidaForCategories")){
            // Parsed into a set that evaluateExpirations searches with the response's IIBB
            // category.
            this.configEvaluateInscripcionIIBBVencidaForCategories = POSConfigurations.toIntSet(elementValue);
        } else if(name.equals("WholeSaler")){
            this.configWholeSaler = Boolean.valueOf(elementValue);
        } else if(name.equals("NotCategorizedMessage")){
            this.configNotCategorizedMessage = elementValue;
        }
    }
    // =========================================================================

    // =========================================================================
    // publics
    // =========================================================================
    public void next(final Integer type, final String code, final ArgInvoiceCustomerQueryResponse response) {
        // The stored response is used by the next IMPORT_TRX_VALIDATE instead of a new query. It
        // is not cleared there after success, only by clearNext, which TRX_CLEAR or a failed build
        // calls.
        this.nextCustCode = code;
        this.nextCustType = type;
        this.nextResponse = response;
	}
	/**
	 * Resets all three fields together so that onEvent queries afresh.
	 */
	public void clearNext() {
        this.nextCustCode = null;
        this.nextCustType = null;
        this.nextResponse = null;
	}
    // =========================================================================
}
