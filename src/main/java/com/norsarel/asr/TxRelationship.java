/*
 * Imports an earlier transaction as the base for a related document, keyed by relationship name,
 * such as the credit and debit note types counted here. doAction runs the configured data entry to
 * get the original store, POS, transaction and date. When a consolidation class is configured, it
 * fetches the original's IDC records from the gateway, checks and consolidates them, counts the
 * related notes, works out refundable tenders, starts the new transaction and imports the items.
 * The shared progress lives in ImportData, which is subscribed for persistence and swapped in by
 * recoveryEvent. onEvent does nothing until doAction has marked the transaction started, and then
 * validates items and tenders and sends a store-and-forward authorization near commit.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.gateway.core.TransactionDetailType;
import com.norsarel.asr.xml.gateway.core.TransactionRelatedType;
import com.norsarel.asr.xml.gateway.core.TransactionType.TxRelationshipType.QueryResponseType;
import com.norsarel.idcreader.RecordD;
import com.norsarel.idcreader.RecordIdc;
import com.norsarel.idcreader.TransactionArray;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Mask;
import com.norsarel.jutils.Util;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

/**
 * The constructor registers each instance as an action event listener and as a recovery target, so
 * the same object handles both the import and the later sale events.
 */
public class TxRelationship implements IEventListener, IRecoveryEvent {
    private static final String C_NAME = "Gateway-RelateTransaction";
    public static final int TOTAL_KEY = 25;
    
    /**
     * Default panel messages; the constructor replaces each one with the matching XML attribute
     * when that attribute is present.
     */
    private String expiredMessage = "SUPERO LIMITE DE DIAS PERMITIDO";
    private String errorRecoveringTrxMessage = "ERROR OBTENIENDO TRANSACCION ORIGINAL";
    private String transactionNotFoundMessage = "TRANSACCION NO ENCONTRADA";
    private String invalidTransactionMessage = "TRANSACCION INVALIDA";
    
    /**
     * Can be replaced wholesale by recoveryEvent, so code reads this field each time instead of
     * keeping its own reference.
     */
    protected ImportData status;
    /**
     * Latest gateway response from retrieveOriginalTransaction, also copied into status.query.
     */
    public QueryResponseType query;
    
    /**
     * Parsed from the fetched records in processImportedTransaction and null until that step
     * succeeds; the is*Transaction methods and the extra data entries depend on it.
     */
    private TransactionArray originalTransaction;
    
    /**
     * May be null when no ValidationClass is configured, in which case onEvent's validate events
     * fall through to ok.
     */
    private final ITransactionImportValidation validator;
    private final ITransactionImportCallback process;
    /**
     * Null when no ConsolidationClass is configured; then no original is fetched and no items are
     * imported.
     */
    private final ITransactionImportConsolidation consolidation;
    private final boolean authorize;
    private final String relationShip;
    private final int dataEntryId;
    private final int diasPermitidos;
    
	/**
	 * Serializable import state, handed to the persistence subscription, to the callback and to
	 * published events; one instance is reused across imports.
	 */
	public static class ImportData implements Serializable {
        private final String relationShip;
		private String tcId;
        private String customer;
        private int reasonCode;
        private int originalStore;
        private int originalPOS;
        private int originalTx;
        private int originalQC;
        private int originalDate;
        /**
         * Related-document counters filled by computeTransactionRelated; a debit note lowers the
         * count of the credit note type it hangs under.
         */
        private int creditNoteTotalCount;
        private int creditNotePartialCount;
        private int creditNoteFreeCount;
        private int debitNoteCount;
        
        public String getRelationShip() {
			return relationShip;
		}

		/**
		 * Gates onEvent; set only after IMPORT_TRX_START is published and cleared at commit or
		 * clear.
		 */
		private boolean transactionStarted = false;
        private boolean showErrorMessage = true;

        /**
         * Raw IDC record strings of the original; recordsConsolidated starts as a clone and may be
         * replaced by the consolidation output.
         */
        private String[] records;
        private String[] recordsConsolidated;
        private List<TenderRefundAvailable> tenderAvailables;
        public List dataEntryList;
        public boolean currentIsSimpleDocument;
        
        /**
         * Transient, so it is not saved with the rest of the state and is null in a recovered
         * instance.
         */
        private transient QueryResponseType query;
        
        public ImportData(String relationShip) {
        	this.relationShip = relationShip;
        	
        }
       
        /**
         * Used by createSimpleImportDataObject to build state without running data entry;
         * counters, flags and customer stay at their defaults.
         */
        private ImportData(String relationShip, int originalTx, int originalPOS, int originalStore, int originalDate, String[] records) {
            this.relationShip = relationShip;
            this.originalTx = originalTx;
            this.originalPOS = originalPOS;
            this.originalStore = originalStore;
            this.originalDate = originalDate;
            this.records = records;
        }
        
        public int getCreditNoteTotalCount() {
            return this.creditNoteTotalCount;
        }
        
        public int getCreditNotePartialCount() {
            return this.creditNotePartialCount;
        }
        
        public int getDebitNoteCount() {
            return this.debitNoteCount;
        }
        
        public int getCreditNoteFreeCount() {
            return this.creditNoteFreeCount;
        }
        
        public String[] getRecordsConsolidated() {
            return this.recordsConsolidated;
        }
        
        public int getOriginalDate() {
            return this.originalDate;
        }
        
        public int getOriginalStore() {
            return originalStore;
        }
        
        public int getOriginalPos(){
            return originalPOS;
        }
        
        public int getOriginalTrx(){
            return originalTx;
        }
        
        public int getReasonCode() {
            return reasonCode;
        }
        
        public String[] getRecords() {
            return records;
        }

        public int getOriginalQC() {
            return originalQC;
        }

		public String getTcId() {
			return tcId;
		}

		public void setTcId(String tcId) {
			this.tcId = tcId;
		}
		
		public void setOriginalStore(int store){
		    this.originalStore = store;
		}
		
		public void setOriginalPOS(int pos){
		    this.originalPOS = pos;
		}
		
		public void setOriginalTx(int tx){
		    this.originalTx = tx;
		}
		
		public void setOriginalDate(int date){
		    this.originalDate = date;
		}

		public String getCustomer() {
			return customer;
		}

		public void setCustomer(String customer) {
			this.customer = customer;
		}
		
		public void setShowErrorMessage(boolean showErrorMessage) {
			this.showErrorMessage = showErrorMessage;
		}
		
		public boolean showErrorMessage() {
			return showErrorMessage;
		}
		
		/**
		 * Parses the records and returns the H record's additional info trimmed; for example "
		 * 123 " gives "123", while no records, a null value or an all-blank value give null.
		 */
		public String getCustomerFromRecords() {
		    if (records != null) {
	            TransactionArray dataCollect = DataCollect.create(records);
	            
	            String customer = dataCollect.getRecordH().getAdditionalInfo();
                if (customer != null) {
                    customer = customer.trim();
                    if (customer.length() > 0) {
                        return customer;
                    }
                }
		    }
		    
		    return null;
		}

		public QueryResponseType getQuery() {
			return query;
		}
		
		
    }
    
    /**
     * Refund rules in the order addTenderRefund received them; one original tender code may match
     * several rules.
     */
    private final List<TenderRefund> tenderRefundList = new ArrayList<TenderRefund>();
    private boolean allowWithSupervisor = true;
    
    /**
     * When false, doAction starts the transaction without importing the original's items.
     */
    private boolean importItems = true;
    
	private boolean addAllDataEntriesToTrx;
	
	private boolean configRetryToImportTrx = false;
	private boolean configAdditionalDataEntryOperator = false;
	private boolean configAdditionalDataEntryHour = false;
	private boolean configSaveNCTOTDataentry = false;

    /**
     * Integer attributes use parseInt, so a non-numeric DataEntryId or DaysPermited throws;
     * Boolean.valueOf gives true only for "true" in any case, anything else false.
     */
    public TxRelationship(String relationShip, Attributes attrs, ITransactionImportCallback process) {
    	this.status = new ImportData(relationShip);
        // Subscribes the status object under the callback's class name, so persisted state comes
        // back through recoveryEvent.
        Transaction.subscribePersistent(process.getClass().getName(), this, this.status);
        
        Action.addEventListener(this);
        
        ITransactionImportConsolidation c = null;
        if (attrs.getValue("ConsolidationClass") != null) {
            c = (ITransactionImportConsolidation) Util.createInstance(attrs.getValue("ConsolidationClass"));
        }
        
        ITransactionImportValidation v = null;
        if (attrs.getValue("ValidationClass") != null) {
            v = (ITransactionImportValidation) Util.createInstance(attrs.getValue("ValidationClass"));
            // The custom error message applies only when a ValidationClass is set; a
            // RuntimeException from the setter is logged and construction goes on.
            String errorMessage = attrs.getValue("ValidationErrorMessage");
            if (errorMessage != null) {
                try {
                    v.setErrorMessage(errorMessage);
                } catch (RuntimeException e) {
                    Log.stackTrace(Level.ERROR, getClass(), e);
                }
            }
        }
        
        int dataEntryId = 0;
        int diasPermitidos = 0;
        boolean authorize = false;
        
        if (attrs.getValue("DataEntryId") != null) {
            dataEntryId = Integer.parseInt(attrs.getValue("DataEntryId"));
        }
        
        if (attrs.getValue("AllowWithSupervisor") != null) {
            allowWithSupervisor = Boolean.valueOf(attrs.getValue("AllowWithSupervisor")).booleanValue();
        }
        
        if (attrs.getValue("DaysPermited") != null) {
            diasPermitidos = Integer.parseInt(attrs.getValue("DaysPermited"));
        }
        
        if (attrs.getValue("Authorize") != null) {
            authorize = Boolean.valueOf(attrs.getValue("Authorize")).booleanValue();
        }
        
        if (attrs.getValue("ExpiredMessage") != null) {
            expiredMessage = attrs.getValue("ExpiredMessage");
        }
        
        if (attrs.getValue("ErrorRecoveringTrxMessage") != null) {
            errorRecoveringTrxMessage = attrs.getValue("ErrorRecoveringTrxMessage");
        }
        
        if (attrs.getValue("TransactionNotFoundMessage") != null) {
            transactionNotFoundMessage = attrs.getValue("TransactionNotFoundMessage");
        }
        
        if (attrs.getValue("InvalidTransactionMessage") != null) {
            invalidTransactionMessage = attrs.getValue("InvalidTransactionMessage");
        }
        
        addAllDataEntriesToTrx = POSConfigurations.getBooleanAttribute(attrs, "AddAllDataEntriesToTrx", false);
        configRetryToImportTrx = POSConfigurations.getBooleanAttribute(attrs, "RetryToImportTrx", false);
        configAdditionalDataEntryOperator = POSConfigurations.getBooleanAttribute(attrs, "AdditionalDataEntryOperator", false);
        configAdditionalDataEntryHour = POSConfigurations.getBooleanAttribute(attrs, "AddionalDataEntryHour", false);
        configSaveNCTOTDataentry = POSConfigurations.getBooleanAttribute(attrs, "SaveNCTOTDataentry", false);

        this.validator = v;
        this.process = process;
        this.consolidation = c;
        this.authorize = authorize;
        this.relationShip = relationShip;
        this.dataEntryId = dataEntryId;
        this.diasPermitidos = diasPermitidos;
    }
    
    /**
     * Builds import state directly from known keys and records, for callers that skip data entry.
     */
    public static ImportData createSimpleImportDataObject(String relationShip, int originalTx, int originalPOS, int originalStore, int originalDate, String[] records){
        return new ImportData(relationShip, originalTx, originalPOS, originalStore, originalDate, records);
    }
    
    public boolean isAllowWithSupervisor() {
        return allowWithSupervisor;
    }
    
    /**
     * Both code attributes are required, as parseInt throws on a missing or non-numeric value.
     * equalSubTender is true only for exactly "true", case-sensitive. ifDataEntry is split on ';':
     * "CODE;A,B" gives entry "CODE" and value "A,B", extra parts are ignored, and fewer than two
     * parts leaves both null.
     */
    public void addTenderRefund(Attributes attrs) {
        int originalTenderCode = Integer.parseInt(attrs.getValue("originalTenderCode"));
        int tenderReturnCode = Integer.parseInt(attrs.getValue("tenderRefundCode"));
        boolean equalSubTender = false;
        String ifDataEntry = null, ifDataEntryValue = null;
        
        if (attrs.getValue("equalSubTender") != null) {
            equalSubTender = attrs.getValue("equalSubTender").equals("true");
        }
        if (attrs.getValue("ifDataEntry") != null) {
        	String de = attrs.getValue("ifDataEntry");
        	String[] aux = de.split(";");
        	if(aux.length>=2){
        		ifDataEntry = aux[0];
        		ifDataEntryValue = aux[1];
        	}
        }
        
        tenderRefundList.add(new TenderRefund(originalTenderCode, tenderReturnCode, equalSubTender, ifDataEntry, ifDataEntryValue));
    }
    
    /**
     * Anything other than an ImportData is logged and ignored, so the current status stays in
     * place.
     */
    public void recoveryEvent(Object object) {
        if (object instanceof ImportData) {
            this.status = (ImportData) object;
        } else {
            Log.group(getClass()).error("Cannot recover from transaction event");
        }
    }
    
    /**
     * Fills a fresh Item through the configured data entry, adding "_SIMPLE"="true" for simple
     * documents. On success it copies the key fields into status, with defaults of the
     * total-return reason, this terminal's store and 0 for POS and transaction. It returns null
     * when the data entry does not complete.
     */
    private IDataEntryReceptor executeDataEntry(RunTime runtime, boolean isSimpleDocument) {
        Item itemDataEntry = Item.create();
        if (isSimpleDocument) {
            itemDataEntry.addDataEntryValue(new InputResult("_SIMPLE", isSimpleDocument + ""));
        }
        if (runtime.dataEntryMgr.getDataEntry(dataEntryId).execute(itemDataEntry)) {
            status.tcId = itemDataEntry.getDataEntry("NCID");
            status.customer = itemDataEntry.getDataEntry("NCNRO");
            status.reasonCode = itemDataEntry.getDataEntryAsInt("NCMOTI", TxRelationshipConstants.getTotalReturnReason());
        	status.originalStore = itemDataEntry.getDataEntryAsInt("NCSTOR", runtime.terminal.getStoreNumber());
        	status.originalPOS =  itemDataEntry.getDataEntryAsInt("NCPOS", 0);
        	status.originalTx =  itemDataEntry.getDataEntryAsInt("NCTX", 0);
        	status.originalDate =  FmtIo.getIntegerDate(itemDataEntry.getDataEntryAsDate("NCDATE"));
        	
        	status.dataEntryList = itemDataEntry.getDataEntryValues();
    		return itemDataEntry;
        }
        return null;
    }
    
    /**
     * Writes the reason and original key back into the transaction. In add-all mode replace is
     * used, because doAction has just copied every captured entry with the same names. NCOPER,
     * NCTOT and NCHOUR are added only when an original transaction was parsed and their flags are
     * set.
     */
    private void addDataEntryToTransaction(RunTime runtime) {
    	InputResult inputResult;
    	if (addAllDataEntriesToTrx) {
            inputResult = new InputResult("NCMOTI", status.getReasonCode() + "");
        	runtime.transaction.replaceDataEntryValue(inputResult);
        	
            inputResult = new InputResult("NCSTOR", status.originalStore + "");
        	runtime.transaction.replaceDataEntryValue(inputResult);
        	
            inputResult = new InputResult("NCDATE", status.originalDate + "");
        	runtime.transaction.replaceDataEntryValue(inputResult);
        	
            inputResult = new InputResult("NCPOS", status.originalPOS + "");
        	runtime.transaction.replaceDataEntryValue(inputResult);
        	
            inputResult = new InputResult("NCTX", status.originalTx + "");
        	runtime.transaction.replaceDataEntryValue(inputResult);
        	
    	} else {
            inputResult = new InputResult("NCMOTI", status.getReasonCode() + "");
            runtime.transaction.addDataEntryValue(inputResult);
            
            inputResult = new InputResult("NCSTOR", status.originalStore + "");
            runtime.transaction.addDataEntryValue(inputResult);
            
            inputResult = new InputResult("NCDATE", status.originalDate + "");
            runtime.transaction.addDataEntryValue(inputResult);
            
            inputResult = new InputResult("NCPOS", status.originalPOS + "");
            runtime.transaction.addDataEntryValue(inputResult);
            
            inputResult = new InputResult("NCTX", status.originalTx + "");
            runtime.transaction.addDataEntryValue(inputResult);
    	}
    	
    	if(originalTransaction==null) return;

        if (configAdditionalDataEntryOperator) { 
	    	inputResult = new InputResult("NCOPER", originalTransaction.getRecordF().getCheckerNumber());
	    	runtime.transaction.replaceDataEntryValue(inputResult);
        }
    	
    	if (configSaveNCTOTDataentry) {
        	inputResult = new InputResult("NCTOT", originalTransaction.getTotal());
        	runtime.transaction.replaceDataEntryValue(inputResult);
    	}
    	
    	SimpleDateFormat sdf;
    	
    	try {
	    	if (configAdditionalDataEntryHour) {
	    	    // Time of the original as six digits, for example 14:05:09 becomes "140509"; a
	    	    // failure here is logged and the other data entries stay.
	    	    sdf = new SimpleDateFormat("HHmmss");
	        	inputResult = new InputResult("NCHOUR", sdf.format(originalTransaction.getRecordF().getDateTime()));
	        	runtime.transaction.replaceDataEntryValue(inputResult);
	    	}
    	} catch (Exception e) {
    	    Log.stackTrace(Level.ERROR, getClass(), e);
		}
    }
    
    /**
     * With consolidation, the result is true only if the gateway response passes
     * processImportedTransaction and the callback accepts the original after consolidation.
     * Without consolidation it is always true. Exceptions from the query propagate to doAction's
     * catch.
     */
    private boolean importTransaction(RunTime runtime) {
    	boolean startTrx = false;
    	
        if (consolidation != null) {
            retrieveOriginalTransaction(runtime);
            
            if (processImportedTransaction(runtime)) {
                consolidation.consolidateTransaction(runtime, status.records, query);
                // Keeps the clone made in processImportedTransaction when the consolidation
                // produced nothing.
                if (consolidation.getRecordsConsolidated() != null) {
                    status.recordsConsolidated = consolidation.getRecordsConsolidated();
                }
                if(process.validateOriginalTransaction(runtime, status)) {
                	startTrx = true;
                }
            }
        } else {
        	startTrx = true;
        }
        
        return startTrx;
    }
    
    /**
     * When RetryToImportTrx is set and the first import fails, it tries once more, but only if the
     * date check passes again, so there are at most two attempts.
     */
    private boolean doImportTransaction(RunTime runtime) {
    	boolean impTrx = importTransaction(runtime);
    	if (configRetryToImportTrx && !impTrx) {
    		if (process.validateDateOriginalTransaction(runtime, status)) {
    			impTrx = importTransaction(runtime);
    		}
    		return impTrx;
    	}
    	return impTrx;
    }
    
    /**
     * spec 1 marks a simple document. ok is returned only after the transaction has started and,
     * where applicable, its items are imported. A date failure or an item failure returns early
     * without clearing the journal. A rejected validation event or an exception falls through to
     * clearJournal. A cancelled data entry returns invalidData directly.
     */
    public ErrorCode doAction(Event event, RunTime runtime, int spec) {
        boolean simpleDocument = spec == 1;
        IDataEntryReceptor dataEntryReceptor = null;
        dataEntryReceptor = executeDataEntry(runtime, simpleDocument);
        if (dataEntryReceptor != null) {
            try {
                status.currentIsSimpleDocument = simpleDocument;
                // The date is checked before any gateway query, and a failure routes the event to
                // its alternate path.
                if(! process.validateDateOriginalTransaction(runtime, status)){
                    Log.group(getClass()).info("TxRel::Date Validation Failed");
                    
                    runtime.panel.clearLink(expiredMessage, 1);
                    event.setGotoAlter();
                    return ErrorCode.invalidData();
                }
                
                // Short-circuit: without consolidation no import is tried and the validation
                // events run at once.
                if (consolidation == null || doImportTransaction(runtime)) {
                    ErrorCode rta;
                    /* se publican las validaciones de TxRelationship antes de iniciar la tx */
                    rta = Action.publishEvent(this, ActionEvent.IMPORT_TRX_VALIDATE_0, status);
                    if (rta.isOk()) {
                        rta = Action.publishEvent(this, ActionEvent.IMPORT_TRX_VALIDATE, status);
                        if (rta.isOk()) {
                            process.startTransaction(runtime, spec);
                            // Copies every captured entry first, so addDataEntryToTransaction then
                            // overwrites the key values rather than adding copies.
                            if (addAllDataEntriesToTrx) {
                                runtime.transaction.replaceDataEntryValues(dataEntryReceptor.getDataEntryValues());
                            }
                            
                            addDataEntryToTransaction(runtime);
                            
                            Action.publishEvent(this, ActionEvent.IMPORT_TRX_START, status);
                            // From here on onEvent reacts to sale events for this import.
                            status.transactionStarted = true;
                            
                            // Items need the consolidated records, so they are only imported when
                            // an original was fetched and importItems is still set.
                            if (consolidation != null && importItems) {
                                boolean itemsProcessed = processItems(runtime);
                                if (!itemsProcessed) {
                                    return ErrorCode.invalidData();
                                }
                            }
                            
                            return ErrorCode.ok();
                        }
                    }
                }
            } catch (Exception e) {
                Log.stackTrace(Level.ERROR, getClass(), e);
                if (status.showErrorMessage()) {
                    // Shows the exception text, or the generic recovery message when the exception
                    // carries none.
                    runtime.panel.clearLink(e.getMessage() != null ? e.getMessage() : errorRecoveringTrxMessage, 1);
                }
            }
             
            runtime.clearJournal();
        }
        
        return ErrorCode.invalidData();
    }
    
    /**
     * Query arguments are store, date as a yyyymmdd mask of the stored int, POS and transaction,
     * in the same order create uses. The result is cast to the gateway Transaction and its query
     * response is stored in both fields.
     */
    private void retrieveOriginalTransaction(RunTime runtime) {
        Object[] args = new Object[4];
        args[0] = new Integer(status.originalStore);
        args[1] = Mask.applyYYMMDDDateMask(status.originalDate, "yyyymmdd");
        args[2] = new Integer(status.originalPOS);
        args[3] = new Integer(status.originalTx);
        
        Object queryResult = runtime.authoService.query(runtime, "Gateway-TxRelationshipQuery", args);
        com.norsarel.asr.xml.gateway.core.Transaction transaction = (com.norsarel.asr.xml.gateway.core.Transaction) queryResult;
        query = transaction.getTxRelationship().getQueryResponse();
        status.query = query;
    }
    
    /**
     * Builds the short number from the four-digit transaction mask and the long number from the
     * date, POS and transaction masks, then adds items from the consolidated records rather than
     * the raw ones. ITEMS_ADDED is published whatever the outcome. On failure the new transaction
     * is cancelled and false goes back to doAction.
     */
    private boolean processItems(RunTime runtime) {
        String number = Mask.applyNumericMask(status.originalTx, "0000");
        String numberComplete = Mask.applyNumericMask(status.originalDate, "000000") + Mask.applyNumericMask(status.originalPOS, "000") + number;
        
        Log.group(getClass()).info("TxRel::Proccess Items");
        
        boolean itemsAdded = runtime.transaction.addItemsFromIDC(status.recordsConsolidated, 2, number, numberComplete, false);
        
        // Saves the sale to persistence only when the transaction reports isNcTotal.
        if (runtime.transaction.isNcTotal()) {
            GdSales.saveTransactionPersistent();
        }
        
        Action.publishEvent(this, ActionEvent.IMPORT_TRX_ITEMS_ADDED, originalTransaction);
        if (itemsAdded) {
            Log.group(getClass()).info("TxRel::After Proccess Items");
            if (process != null) {
                process.afterProcessItems(runtime, status);
            }
        } else {
            runtime.transaction.cancelTransaction();
        }
        
        return itemsAdded;
    }
    
    /**
     * Reacts only while an import is started and Authorize is set. Item checks pass the reason
     * code and tender checks pass the refundable tenders. Every other case returns ok.
     */
    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
        if (status.transactionStarted && authorize) {
            if (event == ActionEvent.VALIDATE_SALE_ITEM) {
                if (validator != null) {
                    Log.group(getClass()).info("TxRel::Validate Item");
                    return validator.validateSaleItem(runtime, (Item) value, status.getReasonCode());
                }
            } else if (event == ActionEvent.VALIDATE_TENDER) {
                if (validator != null) {
                    Log.group(getClass()).info("TxRel::Validate Tender");
                    return validator.validateTender(runtime, status.tenderAvailables);
                }
            } else if (event == ActionEvent.ALMOST_COMMITED_TRANSACTION) {
                // The value is the cancel flag; the authorization is sent only for a transaction
                // that is really committing.
                Boolean cancel = (Boolean) value;
                
                if (!cancel.booleanValue()) {
                    try {
                        runtime.authoService.startTransaction(C_NAME);
                        Object[] carga = create(runtime, relationShip);
                        // Sent as store-and-forward with the original key plus relationship; any
                        // failure is logged at INFO and does not stop the commit.
                        runtime.authoService.authorizeSaf(runtime, new String[] {C_NAME, C_NAME}, new Object[][] {null, carga});
                        runtime.authoService.closeTransaction(C_NAME);
                    } catch (Exception e) {
                        Log.stackTrace(Level.INFO, getClass(), C_NAME + "::Exception", e);
                    }
                }
                
                // Cleared whether committed or cancelled, so later sales are not treated as
                // imports.
                status.transactionStarted = false;
            } else if (event == ActionEvent.TRX_CLEAR) {
                status.transactionStarted = false;
            }
        }
        
        return EventResponse.ok();
    }

    /**
     * A response code of 0 is handled as success; otherwise the gateway's message is shown if
     * allowed. Empty records mean not found. The transaction code1 must be 1 in normal mode and 3
     * in training mode.
     */
    private boolean processImportedTransaction(RunTime runtime) {
        if (query.getResponseCode() == 0) {
            status.records = toArray(query.getTransactionDetail().getIdcRecord());
            if (status.records.length == 0) {
                runtime.panel.clearLink(transactionNotFoundMessage, 1);
                return false;
            }
            
            if (!runtime.terminal.isTrainingMode()) {
            	DataCollect dataCollect;
            	dataCollect = runtime.dataCollect;
                if (dataCollect.getCode1Transaction(status.records) != 1) {
                    runtime.panel.clearLink(invalidTransactionMessage, 1);
                    return false;
                }
            }
            
            if (runtime.terminal.isTrainingMode()) {
            	DataCollect dataCollect;
            	dataCollect = runtime.dataCollect;
                if (dataCollect.getCode1Transaction(status.records) != 3) {
                    runtime.panel.clearLink(invalidTransactionMessage, 1);
                    return false;
                }
            }
            
            // Consolidation may replace this copy, while records keeps the original untouched.
            status.recordsConsolidated = status.records.clone();
            
            // Reset before counting because the same status object is reused across imports.
            status.creditNoteTotalCount = 0;
            status.creditNotePartialCount = 0;
            status.creditNoteFreeCount = 0;
            status.debitNoteCount = 0;
            
            computeTransactionRelated(query.getTransactionDetail(), "");
            
            DataCollect dataCollect;
            
			status.originalQC = (dataCollect = runtime.dataCollect).getTransactionCode(status.records);
            originalTransaction = (dataCollect = runtime.dataCollect).create(status.records);
            
            status.tenderAvailables = new ArrayList<TenderRefundAvailable>();
            
            // Takes the absolute amount of the first D record with code2 2 as rounding and stops
            // looking there.
            RecordIdc[] records = originalTransaction.getRecordsByType('D');
            int rounding = 0;
            
            for (int index = 0; index < records.length && rounding == 0; index++) {
                if (records[index] instanceof RecordD) {
                    RecordD recordD = (RecordD) records[index];
                    if (recordD.getCode2() == 2) {  // 2 - Rounding
                        rounding = (int) Math.abs(recordD.getAmount());
                    }
                }
            }
            
            // Rounding is added once, to the first tender whose table entry has coin above 1 or
            // unit above 0. For example, with rounding 3 and tenders A 1000 (no match), B 500 and
            // C 200 (both match), the results are A 1000, B 503 and C 200.
            for (int index = 0; index < originalTransaction.getTenderSize(); index++) {
                long amount = originalTransaction.getTender(index).getTotalAmount();
                int tenderCode = originalTransaction.getTender(index).getTenderCode();
                
                if (rounding != 0 && (Struc.tnd[tenderCode].coin > 1 || Struc.tnd[tenderCode].unit > 0)) {
                    amount += rounding;
                    rounding = 0;
                }
                
                addTenderAvailable(tenderCode, originalTransaction.getTender(index).getSubTenderCode(), amount, originalTransaction.getTender(index).getForeignAmount());
            }
            
            return true;
        } else {
            if (status.showErrorMessage()) {
                runtime.panel.clearLink(query.getResponseMessage(), 1);
            }
        }
        return false;
    }
    
    /**
     * Walks the related-transaction tree depth first, passing each node's type to its children. A
     * credit-note-total child that has a debit-note child ends with total 0 and debit 1. The top
     * call passes "", so top-level debit notes lower nothing. Unknown types count nothing but are
     * still walked.
     */
    private void computeTransactionRelated(TransactionDetailType detail, String relationship) {
        List txList = detail.getTransactionRelated();
        for (int index = 0; index < txList.size(); index++) {
            TransactionRelatedType tx = (TransactionRelatedType) txList.get(index);
            if (tx.getRelationshipType().equals("NotaCreditoTotal")) {
                status.creditNoteTotalCount++;
            } else if (tx.getRelationshipType().equals("NotaCreditoParcial")) {
                status.creditNotePartialCount++;
            } else if (tx.getRelationshipType().equals("NotaCreditoLibre")) {
                status.creditNoteFreeCount++;
            } else if (tx.getRelationshipType().equals("NotaDebito")) {
                status.debitNoteCount++;
                if (relationship.equals("NotaCreditoTotal")) {
                    status.creditNoteTotalCount--;
                } else if (relationship.equals("NotaCreditoParcial")) {
                    status.creditNotePartialCount--;
                } else if (relationship.equals("NotaCreditoLibre")) {
                    status.creditNoteFreeCount--;
                }
            }
            computeTransactionRelated(tx.getTransactionDetail(), tx.getRelationshipType());
        }
    }
    
    /**
     * Adds one availability per rule matching the original tender code, each with the full amount.
     * A tender with no rule adds nothing and so cannot be refunded. The sub-tender is kept only
     * for equalSubTender rules and is otherwise 0.
     */
    private void addTenderAvailable(int tenderCode, int subTenderCode, long amt, long foreignAmt) {
        for (int index = 0; index < tenderRefundList.size(); index++) {
            TenderRefund tenderRefund = tenderRefundList.get(index);
            String ifDataEntry = tenderRefund.getIfDataEntry();
            String ifDataEntryValue = tenderRefund.getIfDataEntryValue();
            if (tenderRefund.getOriginalTenderCode() == tenderCode) {
                int subTender = subTenderCode;
                if (!tenderRefund.isEqualSubTender()) {
                    subTender = 0;
                }
                status.tenderAvailables.add(new TenderRefundAvailable(tenderRefund.getTenderReturnCode(), subTender, amt, foreignAmt, ifDataEntry, ifDataEntryValue));
            }
        }
    }
    
    /**
     * Casts each element to String, so a non-string element throws ClassCastException.
     */
    private static String[] toArray(final List records) {
        String[] xs = new String[records.size()];
        for (int i = 0; i < xs.length; i++) {
            xs[i] = (String) records.get(i);
        }
        return xs;
    }
    
    /**
     * Store-and-forward payload: the same four key values as the query, plus the relationship
     * passed in, which here is the configured one.
     */
    private Object[] create(RunTime runtime, String relationShip) {
        Object[] args = new Object[5];
        
        args[0] = new Integer(status.originalStore);
        args[1] = Mask.applyYYMMDDDateMask(status.originalDate, "yyyymmdd");
        args[2] = new Integer(status.originalPOS);
        args[3] = new Integer(status.originalTx);
        args[4] = relationShip;
        return args;
    }

    /**
     * These three need originalTransaction, which is set only after a successful
     * processImportedTransaction.
     */
    public boolean isSaleTransaction() {
        return originalTransaction.isSaleTransaction();
    }

    public boolean isItemOrderTransaction() {
        return originalTransaction.isItemOrderTransaction();
    }

    public boolean isVoidTransaction() {
        return originalTransaction.isAnyNegativeSale();
    }
    
    /**
     * One refund rule from addTenderRefund; the value condition is also kept split on ',', so
     * "A,B" gives ["A","B"], and it is null when no condition is configured.
     */
    class TenderRefund {
        private int originalTenderCode;
        private int tenderReturnCode;
        private boolean equalSubTender;
        private String ifDataEntry;
        private String ifDataEntryValue;
        private Object[] ifDataEntryValueArray;
        
        public TenderRefund(int originalTenderCode, int tenderReturnCode, boolean equalSubTender, String ifDataEntry, String ifDataEntryValue) {
            this.originalTenderCode = originalTenderCode;
            this.tenderReturnCode = tenderReturnCode;
            this.equalSubTender = equalSubTender;
            this.ifDataEntry = ifDataEntry;
            this.ifDataEntryValue = ifDataEntryValue;
            if (ifDataEntryValue != null) {
                this.ifDataEntryValueArray = ifDataEntryValue.split(",");
            }
        }
        
        public int getOriginalTenderCode() {
            return originalTenderCode;
        }
        
        public int getTenderReturnCode() {
            return tenderReturnCode;
        }
        
        public boolean isEqualSubTender() {
            return equalSubTender;
        }
        
        public String getIfDataEntry() {
            return ifDataEntry;
        }
        
        public String getIfDataEntryValue() {
            return ifDataEntryValue;
        }
        
        public Object[] getIfDataEntryValueArray() {
            return ifDataEntryValueArray;
        }
    }

	/**
	 * Day limit from the DaysPermited attribute, 0 when absent.
	 */
	public int getDiasPermitidos() {
		return diasPermitidos;
	}

	public boolean isImportItems() {
		return importItems;
	}

	/**
	 * Turning this off makes doAction start the transaction without importing the original's
	 * items.
	 */
	public void setImportItems(boolean importItems) {
		this.importItems = importItems;
	}
	
	
}
