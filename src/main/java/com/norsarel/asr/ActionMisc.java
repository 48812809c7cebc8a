/*
 * Runs a miscellaneous point-of-sale transaction driven by a configured data entry, optionally
 * through a pluggable authorization hook and a pluggable printer hook. The action1 to action4
 * entry points collect item data, start an authorization-service transaction and a runtime misc
 * transaction, and post the amount. onEvent then reacts to the later lifecycle events of that
 * transaction to authorize, register, commit, cancel or end it. All per-transaction state sits in
 * one serializable PS object, which can be subscribed for recovery and restored through
 * recoveryEvent. configure fills the settings from named values before use, and commitTrx is the
 * common exit that closes the service transaction, cancels an uncommitted print job and resets the
 * state.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

/**
 * Ejecuta una transaccion misc con soporte para Menu, Td y como componente
 * <p>
 * Opcionalmente puede invocar a una clase de autorizacion y a una clase de impresion para la trx misc.
 */
public class ActionMisc extends ActionStub implements IEventAction, IEventListener, IRecoveryEvent {
    /**
     * Pairs a numeric code with a default text; getErrorMessage uses the code to look up an
     * override configured under ErrorMessageMap.
     */
    public static class ErrorMessage {
        final int error;
        final String message;
        public ErrorMessage(int error,String message) {
            this.error=error;
            this.message=message;
        }
    }
    /**
     * These defaults are static and not final, so the CancelMessage, OfflinePrinterMessage and
     * OfflineServiceMessage settings in configure replace them for every instance of the class,
     * keeping codes 1, 2 and 3.
     */
    public static ErrorMessage SERVICIO_FUERA_LINEA = new ErrorMessage(1, "SERVICIO FUERA DE LINEA");
    public static ErrorMessage IMPRESORA_FUERA_DE_SERVICIO = new ErrorMessage(2, "IMPRESORA FUERA DE LINEA");
    public static ErrorMessage DESEA_CANCELAR_EL_INGRESO = new ErrorMessage(3, "DESEA CANCELAR EL INGRESO");
    /**
     * No-op authorizer: query and authorize return null, which the actions read as no refusal, and
     * commit reports success. Its amount is zero, so callers fall back to the MONTO entry of the
     * item.
     */
    public static class ActionMiscAuthorizeStub implements IActionMiscAuthorize {
        @Override
        public EventResponse query(RunTime rt, Item item) {
            return null;
        }

        @Override
        public EventResponse authorize(RunTime rt, Item i) {
            return null;
        }

        @Override
        public boolean commit(RunTime rt, Item i) {
            return true;
        }

        @Override
        public void init() {
        }

        @Override
        public long getTotalTransactionAmount() {
            return 0;
        }

        @Override
        public void cancel() {
        }
    }
    /**
     * A non-null EventResponse from query or authorize means refusal and carries the message to
     * show. A getTotalTransactionAmount of zero makes callers use the item data instead. init runs
     * at every transaction start through initTrx.
     */
    public static interface IActionMiscAuthorize {
        EventResponse query(RunTime rt,Item i);
        EventResponse authorize(RunTime rt,Item i);
        boolean commit(RunTime rt,Item i);
        void init();
        long getTotalTransactionAmount();
        void cancel();
    }
    /**
     * open runs when the misc transaction starts, and its result decides whether the transaction
     * proceeds. item runs per entered item, total runs when authorization succeeds and marks the
     * print committed, end runs at END_TRANSACTION, and cancel runs from commitTrx when total was
     * never reached.
     */
    public static interface IActionMiscPrinter {
        boolean open(RunTime rt);
        boolean item(RunTime rt,Item i);
        boolean total(RunTime rt);
        void cancel(RunTime rt);
        boolean end(RunTime rt);
    }
    private String configName;
    private int configDataEntryId;
    private int configCommitValidation;
    /**
     * Validation codes queued as temporary validations after every item has been authorized;
     * filled from the comma-separated TransactionValidation value, keeping only positive codes.
     */
    private List<Integer> configTransactionValidation = new ArrayList<Integer>();
    /**
     * Name of the authorization-service component. When it is null, startTrx succeeds without
     * contacting the service, and close, clear, void and approve send nothing.
     */
    private String configAsComponent;
    private String configAsVoidComponent;
    private String configAsReverseComponent;
    private int configOperationMenu;
    /**
     * Kept as a string and parsed with Integer.parseInt in isMiscTransaction, so it must hold an
     * integer whenever that method is called.
     */
    private String configMiscTransactionType;
    private boolean configPingFiscal;
    private boolean configResumeEnabled;
    /**
     * Register index and subindex passed to rt.registry.add when ALMOST_COMMITED_TRANSACTION
     * arrives.
     */
    private int configSRegIC,configSRegSC;
    private boolean configOpenCashDrawer;
    private Map<Integer, String> configErrorMessages = new HashMap<Integer, String>();
    private boolean configEnableRecovery;
    protected boolean configDebug=true;
    /**
     * Printer definitions grouped by their Type attribute; configPrintingList only points at the
     * list most recently read or extended.
     */
    protected Map<String,List<PrinterDefinition>> configPrintingDefinition = new HashMap<String, List<PrinterDefinition>>();
    protected List<PrinterDefinition> configPrintingList = new ArrayList<PrinterDefinition>();
    private boolean configAuthorizeBeforeTender;
    private boolean configEnableDp = false;
    /**
     * Stays -1 until FiscalDocumentType is configured. It is passed to startMiscTransaction and,
     * when a default customer is set, also to the transaction's fiscal document type.
     */
    private int configFiscalDocumentType=-1;
    private String configDefaultCustomer;
    private String configAuthorizationDisplayMessage = "ENV. AUTORIZACION";
    /**
     * Null means no authorizer; action1, action3 and onEvent check for that case before calling
     * it.
     */
    private IActionMiscAuthorize action;
    private IActionMiscPrinter printer;
    /**
     * Set by CANCEL_TRANSACTION and reset by initTrx; while it is set, ALMOST_COMMITED_TRANSACTION
     * neither registers the amount nor commits items.
     */
    private boolean canceled = false;

    public ActionMisc() {
    }

    /**
     * Lets the hooks be supplied in code instead of through AuthorizationClass and PrinterClass.
     */
    public ActionMisc(IActionMiscAuthorize action, IActionMiscPrinter printer) {
        this.action = action;
        this.printer = printer;
    }

    /**
     * Replaces the whole state with the object persisted through Transaction.subscribePersistent
     * at INIT_POS_1, so the cast expects a PS.
     */
    @Override
    public void recoveryEvent(Object object) {
        status = (PS) object;
    }

    /**
     * State that must survive recovery: the entered items, whether the service and printer
     * transactions started, whether this is a void, and whether the printer total was committed.
     */
    private static class PS implements Serializable {
        private boolean trxStarted;
        private List<Item> items = new ArrayList<Item>();
        private boolean trxVoid;
        public boolean commitPrinter;
        public boolean trxStartedPrinter;
        private Date beginDate;
        /**
         * Resets to a fresh transaction and stamps beginDate with the current time. commitTrx
         * nulls beginDate afterwards, so getBeginInputDate reports null between transactions.
         */
        public void clear() {
            trxStarted = false;
            items.clear();
            trxVoid = false;
            commitPrinter = false;
            trxStartedPrinter = false;
            beginDate = GregorianCalendar.getInstance().getTime();

        }

        /**
         * Requires at least one item; with an empty list, get(-1) throws
         * IndexOutOfBoundsException. Every caller adds an item before using it.
         */
        Item getLastItem() {
            return items.get(items.size()-1);
        }
    }

    /**
     * Replaced as a whole by recoveryEvent, so code must not keep references to the old PS or its
     * item list.
     */
    private PS status = new PS();

    /**
     * Returns the live list, so callers see, and can change, the current items.
     */
    public List<Item> getItems() {
        return status.items;
    }


    /**
     * Example: with an ErrorMessageMap entry of Code 2 configured, IMPRESORA_FUERA_DE_SERVICIO
     * yields that text; without one, it yields "IMPRESORA FUERA DE LINEA".
     */
    public String getErrorMessage(ErrorMessage error) {
        String message=configErrorMessages.get(error.error);
        if (message!=null) return message;
        return error.message;
    }


    /**
     * Returns the index-th definition for the type, or null for an unknown type; an index past the
     * end throws. A successful lookup also repoints configPrintingList at the found list.
     */
    public PrinterDefinition getPrintingDefinition(String Type,int index) {
        if (configPrintingDefinition.containsKey(Type)) {
            configPrintingList= (ArrayList)configPrintingDefinition.get(Type);
            return configPrintingList.get(index);
        } else {
            return null;
        }
    }
    /**
     * True only when the runtime transaction is a misc one whose sub-code equals the configured
     * type parsed as an integer.
     */
    public boolean isMiscTransaction() {
        return RunTime.get().transaction.isMiscTransaccion() && RunTime.get().transaction.miscTransactionSubCode == Integer.parseInt(configMiscTransactionType);
    }
    protected boolean startMiscTransaction(RunTime rt) {
        // With a default customer, code 33 and the customer text are fed to doCustomerEnter first.
        // Any error from it aborts before a misc transaction is opened.
        if (configDefaultCustomer!=null && configDefaultCustomer.length()>0) {
            rt.transaction.miscFiscalDocumentType=  configFiscalDocumentType;
            rt.transaction.code = 33;
            rt.enterKeyboardData(configDefaultCustomer);
            ErrorCode rta = Actions.doCustomerEnter(0);
            Log.group(getClass()).info("Customer Added: "+rta);
            if(rta.isAnyError())return false;
        }
        if (rt.transaction.startMiscTransaction(configOperationMenu, configMiscTransactionType, configResumeEnabled, configPingFiscal,configEnableDp,configFiscalDocumentType)) {
            if (status.trxVoid) {
                // Bit 4 of spf1 marks the misc transaction as a void when the calling action
                // received arg > 0.
                rt.transaction.spf1 |= 4;
            }
            // A printer that fails to open makes the whole start fail and rolls everything back,
            // so callers see true only once both the transaction and the printer are ready.
            if (printer != null) {
                status.trxStartedPrinter = printer.open(rt);
                if (!status.trxStartedPrinter) {
                    cancelMiscTransaction(rt);
                }
                return status.trxStartedPrinter;
            }
            return true;
        } else {
            return false;
        }

    }
    /**
     * Cancels the runtime misc transaction if one is open. commitTrx then closes the service
     * transaction, cancels an unprinted job and resets the state.
     */
    protected void cancelMiscTransaction(RunTime rt) {
        log("Cancel MiscTransaction");
        if (rt.transaction.isMiscTransaccion()) {
            rt.transaction.cancelTransaction();
        }
        commitTrx(rt);
    }
    /**
     * The total is posted before the close. The cash drawer opens on close only when
     * OpenCashDrawerOnClose was true.
     */
    protected void closeMiscTransaction(RunTime rt,long totalTransaction) {
        log("Close MiscTransaction");
        rt.transaction.total(totalTransaction);
        rt.transaction.closeMiscTransaction(totalTransaction, configOpenCashDrawer);
        commitTrx(rt);
    }


    /**
     * Called at the start of each action and at the end of commitTrx, so every transaction begins
     * with no items, no void flag and a freshly initialised authorizer.
     */
    private void initTrx() {
        status.clear();
        canceled = false;
        if (action != null) {
            action.init();
        }
    }

    /**
     * Without an AsComponent the transaction counts as started locally; otherwise the service's
     * answer decides, and that answer is stored so later steps know whether to talk to the
     * service.
     */
    private boolean startTrx(RunTime rt) {
        log("Start Transaction: " + configMiscTransactionType);
        status.trxStarted = true;
        if (configAsComponent != null) {
            status.trxStarted = rt.authoService.startTransaction(configAsComponent);
        }
        return status.trxStarted;
    }

    /**
     * Components are passed in the order void, reverse, main; with only AsComponent configured,
     * all three are the same name.
     */
    public boolean authorize(RunTime rt, Object[][] input) {
        log ("Authorize Trx");
        return rt.authoService.authorize(rt, new String[]{configAsVoidComponent,configAsReverseComponent,configAsComponent}, input, configAuthorizationDisplayMessage);
    }
    public Object getAuthorizationResponse(RunTime rt) {
        return rt.authoService.getResponse(configAsComponent);
    }

    public Object query(RunTime rt,Object[][] input) {
        log ("Query Trx: "+configAsComponent);
        return rt.authoService.query(rt,configAsComponent,input);
    }
    /**
     * Store-and-forward authorization passes the main component in all three slots.
     */
    public boolean authorizeSaf(RunTime rt,Object[][] input) {
        log ("Authorize SAF Trx: "+configAsComponent);
        return rt.authoService.authorizeSaf(rt,new String[]{configAsComponent,configAsComponent,configAsComponent},input);
    }



    /**
     * Ends the print job only if open succeeded; the service transaction is left as it is.
     */
    private void endTrx(RunTime rt) {
        if (printer != null) {
            if (status.trxStartedPrinter) {
                printer.end(rt);
            }
        }
    }

    /**
     * Cierra la trx de autorizacion y cancela la trx de printer si no fue confirmada
     */
    private void commitTrx(RunTime rt) {
        if (status.trxStarted) {
            log("Commit Transaction");
            closeTrx(rt);
        }
        if (printer != null) {
            if (status.trxStartedPrinter) {
                log("End Printer Transaction");
                // A job whose total never printed is cancelled rather than left open; onEvent sets
                // commitPrinter only after printer.total.
                if (!status.commitPrinter) {
                    printer.cancel(rt);
                }
            }
        }
        // The clear inside initTrx stamps a new beginDate, so it is nulled right after to show
        // that no input is in progress.
        initTrx();
        status.beginDate = null;
    }

    private void closeTrx(RunTime rt) {
        if (status.trxStarted) {
            if (configAsComponent != null) {
                rt.authoService.closeTransaction(configAsComponent);
            }
        }
    }

    /**
     * Discards the service transaction's pending data; used for CANCEL_TRANSACTION and, after
     * voidTrx, for REVERT_TENDER_TOTAL.
     */
    private void clearTrx(RunTime rt) {
        if (status.trxStarted) {
            log("Clear Transaction");
            if (status.trxStarted) {
                if (configAsComponent != null) {
                    rt.authoService.clearTransaction(configAsComponent);
                }
            }
        }
    }

    /**
     * Asks the service to annul the messages it already approved, so a reverted tender total also
     * undoes approvals before clearTrx runs.
     */
    private void voidTrx(RunTime rt) {
        if (status.trxStarted) {
            log("Void approved messages");
            if (status.trxStarted) {
                if (configAsComponent != null) {
                    rt.authoService.anularApproved(configAsComponent, true);
                }
            }
        }
    }

    /**
     * Aprueba la trx en el servicio de autorizacion.
     */
    private void approveTrx(RunTime rt) {
        log("Approve Transaction");

        // Approval is sent only when the service transaction started and a component is
        // configured.
        if (status.trxStarted) {
            if (configAsComponent != null) {
                rt.authoService.approve(configAsComponent);
            }
        }
    }

    public void log(String data) {
        Log.group(getClass()).info(getName()+"::"+data);
    }
    /**
     * Without a configured Name, an authorizer must be set. The name is the text after the first
     * "Action" in its class name, or else the simple name. Example:
     * "com.norsarel.asr.ActionMisc$ActionMiscAuthorizeStub" gives "Misc$ActionMiscAuthorizeStub".
     */
    private String getName() {
        if (configName!=null)return configName;
        else {
            String name = action.getClass().getName();
            if (name.indexOf("Action") >= 0) {
                name = name.substring(name.indexOf("Action") + "Action".length());
            } else {
                name = name.substring(name.lastIndexOf('.') + 1);
            }
            return name;
        }
    }


    public Date getBeginInputDate() {
        return status.beginDate;
    }

    /**
     * No authoriza solo pide un dataEntry
     */
    @Override
    public ErrorCode action1(Event ev,RunTime rt,int arg) {
        try {
            initTrx();
            // A positive arg makes this a void: it is flagged in the state, marked in spf1 and
            // posted as a negative amount.
            if (arg > 0) {
                status.trxVoid = true;
            }
            status.items.add(Item.create());
            // The data entry fills the new item; a false result means the operator abandoned it,
            // and the items are dropped.
            if (rt.dataEntryMgr.getDataEntry(configDataEntryId).execute(status.getLastItem())) {
                EventResponse queryRta = null;
                // Query runs only when an authorizer exists. A null answer lets the transaction
                // proceed; a non-null one is shown in the else branch.
                if (action == null || ((queryRta = action.query(rt, status.getLastItem())) == null)) {
                    if (!startTrx(rt)) {
                        rt.panel.clearLink(getErrorMessage(SERVICIO_FUERA_LINEA), 1);
                        status.items.clear();
                    } else {
                        if (startMiscTransaction(rt)) {
                            if (printer != null) {
                                printer.item(rt, status.getLastItem());
                            }
                            long amount = 0;
                            if (action != null) {
                                amount = action.getTotalTransactionAmount();
                            }
                            // The authorizer's amount wins; zero falls back to MONTO, which
                            // defaults to 0. Example: authorizer 0, MONTO 1500, void gives a total
                            // of -1500.
                            if (amount == 0) amount = status.getLastItem().getDataEntryAsInt("MONTO", 0);
                            // With a zero amount no total is posted, and control falls through to
                            // the alternate route with the misc transaction still open; action4
                            // then closes it with zero.
                            if (amount != 0) {
                                if (status.trxVoid) {
                                    amount = -amount;
                                }
                                rt.transaction.total(amount);
                                ev.setGotoNext();
                                return ErrorCode.ok();
                            }

                        } else {
                            rt.panel.clearLink(getErrorMessage(IMPRESORA_FUERA_DE_SERVICIO), 1);
                            cancelMiscTransaction(rt);
                        }
                    }
                } else {
                    if (queryRta != null) {
                        // Prefers the authorizer's own message; otherwise the runtime turns the
                        // response status into an error string.
                        if (queryRta.getMessage() != null && queryRta.getMessage().length() > 0) {
                            rt.panel.clearLink(queryRta.getMessage(), 1);
                        } else {
                            rt.panel.clearLink(rt.getErrorString(queryRta.getStatus()), 1);
                        }
                    }
                    status.items.clear();
                }
            } else {
                status.items.clear();
            }
        } catch (Exception ex) {
            // Any exception rolls back both transactions and leads to the alternate route.
            Log.stackTrace(Level.ERROR, getClass(), ex);
            cancelMiscTransaction(rt);
        }
        // Every failure path ends here with ok but the alternate route, so callers must judge
        // success by the route, not by the ErrorCode.
        ev.setGotoAlter();
        return ErrorCode.ok();
    }

    /**
     * Solicita autorizacion, luego imprime.
     */
    @Override
    public ErrorCode action2(Event ev,RunTime rt,int arg) {
        try {
            initTrx();
            if (arg > 0) {
                status.trxVoid = true;
            }
            status.items.add(Item.create());
            if (rt.dataEntryMgr.getDataEntry(configDataEntryId).execute(status.getLastItem())) {

                // Unlike action1, authorization happens at entry, and the misc transaction is
                // closed at once with the amount instead of waiting for tender events.
                if (startTrx(rt)) {
                    EventResponse response = action.authorize(rt,status.getLastItem());
                    // A null response means approved; the approval is sent only once the misc
                    // transaction has started.
                    if (response == null) {
                        if (startMiscTransaction(rt)) {
                            approveTrx(rt);
                            if (printer != null) {
                                printer.item(rt, status.getLastItem());
                            }
                            long amount = 0;
                            if (action != null) {
                                amount = action.getTotalTransactionAmount();
                            }
                            if (amount == 0) amount = status.getLastItem().getDataEntryAsInt("MONTO", 0);
                            closeMiscTransaction(rt,amount);
                            ev.setGotoNext();
                            return ErrorCode.ok();
                        } else {
                            rt.panel.clearLink(getErrorMessage(IMPRESORA_FUERA_DE_SERVICIO), 1);
                            cancelMiscTransaction(rt);
                        }
                    } else {
                        // On refusal the service transaction is closed and the state reset before
                        // the refusal message is shown.
                        commitTrx(rt);
                        rt.panel.clearLink(response.getMessage(), 1);
                    }
                } else {
                    rt.panel.clearLink(getErrorMessage(SERVICIO_FUERA_LINEA), 1);
                    status.items.clear();
                }
            } else {
                status.items.clear();
            }
        } catch (Exception ex) {
            Log.stackTrace(Level.ERROR, getClass(), ex);
            cancelMiscTransaction(rt);
        }
        ev.setGotoAlter();
        return ErrorCode.ok();
    }

    /**
     * No autoriza. Itera dataEntry hasta que el usuario confirme
     */
    @Override
    public ErrorCode action3(Event ev,RunTime rt,int arg) {
        try {
            initTrx();
            if (arg > 0) {
                status.trxVoid = true;
            }
            // Items are collected until a TOTAL or _TOTAL item arrives with a nonzero running
            // total. The loop also ends on an operator cancel, a query refusal or a failed start;
            // each of those resets the total to zero.
            boolean total = false;
            long totalAmount = 0;
            boolean firstItem = true;
            while (!total) {
                status.items.add(Item.create());
                // Only the first item is tagged FIRST=true, so the data entry can tell the opening
                // entry apart.
                if (firstItem) {//first item
                    InputResult ir = new InputResult("FIRST", "true", false);
                    status.getLastItem().addDataEntryValue(ir);
                    firstItem=false;
                }
                if (rt.dataEntryMgr.getDataEntry(configDataEntryId).execute(status.getLastItem())) {
                    total = isTotal(status.getLastItem());
                    log("DataEntry executed ok, total=" + total);
                    // A total request before any amount is ignored, and the loop continues with a
                    // new item; the empty total item stays in the list.
                    if (total && totalAmount == 0) {
                        total = false;
                        continue;
                    } else {
                        EventResponse queryRta = null;
                        // Only non-total items are queried; a refusal shows its message and
                        // cancels everything with a zero total.
                        if (!total && action != null && ((queryRta = action.query(rt, status.getLastItem())) != null)) {
                            if (queryRta != null) {
                                if (queryRta.getMessage() != null && queryRta.getMessage().length() > 0) {
                                    rt.panel.clearLink(queryRta.getMessage(), 1);
                                } else {
                                    rt.panel.clearLink(rt.getErrorString(queryRta.getStatus()), 1);
                                }
                            }
                            totalAmount=0;
                            total=true;
                        	cancelMiscTransaction(rt);
                            continue;
                        } else {
                            // The service and misc transactions start on the first accepted item;
                            // the started flags make later items reuse them.
                            if (status.trxStarted || startTrx(rt)) {
                            	if (rt.transaction.isMiscTransaccion() || startMiscTransaction(rt)) {
	                                if (!total) {
	                                    if (printer != null) {
	                                        printer.item(rt, status.getLastItem());
	                                    }
	                                    long amount = 0;
	                                    if (amount == 0) amount = status.getLastItem().getDataEntryAsInt("MONTO", 0);
	                                    // The running total sums MONTO over the items. Example:
	                                    // items of 500 and 250 followed by a TOTAL entry give 750.
	                                    totalAmount = totalAmount + amount;
	                                } else {
	                                    // On the total item, an authorizer amount above zero
	                                    // replaces the summed amount, and the item is tagged
	                                    // LAST=true.
	                                    if (action != null && action.getTotalTransactionAmount() > 0) {
	                                        totalAmount = action.getTotalTransactionAmount();
	                                    }
	                                    InputResult ir = new InputResult("LAST", "true", false);
	                                    status.getLastItem().addDataEntryValue(ir);
	                                }
	                            } else {
	                            	rt.panel.clearLink(getErrorMessage(IMPRESORA_FUERA_DE_SERVICIO), 1);
                                    totalAmount=0;
                                    total=true;
                                    cancelMiscTransaction(rt);
                                }
	                        } else {
	                        	rt.panel.clearLink(getErrorMessage(SERVICIO_FUERA_LINEA), 1);
                                totalAmount=0;
                                total=true;
                                cancelMiscTransaction(rt);
                            }
                        }
                    }
                } else {
                	// The data entry was declined, so the operator is asked whether to cancel. An
                	// answer with the 2 bit set cancels; otherwise the loop appends a new item and
                	// retries.
                	int rta=rt.panel.clearLink(getErrorMessage(DESEA_CANCELAR_EL_INGRESO), 3);
                    if ((rta & 2) != 0) {
                    	log("Cancelar ingreso");
                        totalAmount=0;
                        total=true;
                        cancelMiscTransaction(rt);
                    }
                }
            }
            // Only a nonzero total is posted and takes the next route; cancelled runs reach here
            // with zero and take the alternate route.
            if (totalAmount != 0) {
                rt.transaction.total(totalAmount);
                ev.setGotoNext();
                return ErrorCode.ok();
            }
        } catch (Exception ex) {
            Log.stackTrace(Level.ERROR, getClass(), ex);
            cancelMiscTransaction(rt);
        }
        ev.setGotoAlter();
        return ErrorCode.ok();
    }


    /**
     * True when either the TOTAL or the _TOTAL entry of the last item has non-blank content.
     */
    private boolean isTotal(Item item) {
        return (status.getLastItem().getDataEntry("TOTAL").trim().length() > 0 || status.getLastItem().getDataEntry("_TOTAL").trim().length() > 0);
    }

    /**
     * No autoriza, pide un dataEntry y cierra la trx misc
     */
    @Override
    public ErrorCode action4(Event ev,RunTime rt,int arg) {
        // The misc transaction is closed with amount zero only when action1 returned ok and left
        // a misc transaction open; action1 returns ok on both branches.
        ErrorCode rta=action1(ev,rt,arg);
        if (rta.isOk() && rt.transaction.isMiscTransaccion())closeMiscTransaction(rt,0);
        return rta;
    }

    @Override
    public EventResponse onEvent(RunTime rt,Object source,ActionEvent name,Object object) {
        try {
            // Lifecycle events are ignored unless the open transaction is a misc one of the
            // configured type; INIT_POS_1 is handled in every case.
            if (rt.transaction.isMiscTransaccion() && rt.transaction.isMiscTransactionType(configMiscTransactionType)) {
                log("Event Misc Trx is Active: " + name);
                // AuthorizeBeforeTender selects which of the two authorize events triggers
                // authorization; the other one is ignored.
                if ((configAuthorizeBeforeTender && name.equals(ActionEvent.AUTHORIZE_TRANSACTION_BEFORE_TENDERS)) || (!configAuthorizeBeforeTender && name.equals(ActionEvent.AUTHORIZE_TRANSACTION_AFTER_TENDERS))) {
                    try {
                        log("Authorize Transaction");
                        if (action != null && status.trxStarted) {
                            // Items are authorized in order. The first non-null response is
                            // returned at once, so later items are skipped and approveTrx is not
                            // called.
                            for (int i = 0; i < status.items.size(); i++) {
	                            Item item = status.items.get(i);
	                            EventResponse rta=action.authorize(rt,item);
	                            if (rta!=null)return rta;
                            }
                            // Transaction validations are queued only after every item has passed
                            // authorization.
                            if (configTransactionValidation.size() > 0) {
                            	for (int i=0;i<configTransactionValidation.size();i++){
                            		rt.validationMgr.addTemporaryValidation(configTransactionValidation.get(i), 0);
                            	}
                            }
                            approveTrx(rt);
                        }
                        // The printer total runs even without an authorizer. It marks the job
                        // committed, so commitTrx will not cancel it.
                        if (printer != null && status.trxStartedPrinter) {
                            printer.total(rt);
                            status.commitPrinter=true;
                        }
                        return null;
                    } catch (Exception ex) {
                        Log.stackTrace(Level.ERROR, getClass(),ex);
                        // An exception during authorization becomes a failed response with the
                        // authorization-failed code and the offline-service message.
                        return EventResponse.failed(ErrorCode.authorizationFailed().getCode(), getErrorMessage(SERVICIO_FUERA_LINEA));
                    }
                } else if (!canceled && name.equals(ActionEvent.ALMOST_COMMITED_TRANSACTION)) {
                    log("Commit Transaction");
                    long amount = rt.transaction.getAmt();
                    // The register gets a count of +1, or -1 for a void, together with the
                    // transaction amount.
                    int quantity = 1;
                    if (status.trxVoid) {
                        quantity = -1;
                    }
                    rt.registry.add(configSRegIC, configSRegSC, quantity, amount);
                    if (action != null && status.trxStarted) {
                        for (int i = 0; i < status.items.size(); i++) {
	
	                        Item item = status.items.get(i);
	                        // The commit validation is queued once for each item whose commit
	                        // succeeds, when its code is above zero.
	                        if (action.commit(rt,item)) {
		                        if (configCommitValidation>0){
		                        	rt.validationMgr.addTemporaryValidation(configCommitValidation, 0);
		                        }
	                        }
                        }
                    }
                } else if (name.equals(ActionEvent.ALMOST_COMMITED_TRANSACTION_1)) {
                	// This later commit event finishes the work: it closes the service
                	// transaction, cancels an unprinted job and resets the state.
                	commitTrx(rt);
                } else if (name.equals(ActionEvent.CANCEL_TRANSACTION)) {
                    log("Cancel Transaction");
                    // Setting canceled keeps a following ALMOST_COMMITED_TRANSACTION from
                    // registering or committing anything.
                    canceled=true;
                    if (action != null && status.trxStarted) {
                        action.cancel();
                    }
                    clearTrx(rt);
                } else if (name.equals(ActionEvent.END_TRANSACTION)) {
                    endTrx(rt);
                } else if (name.equals(ActionEvent.REVERT_TENDER_TOTAL)) {
                    voidTrx(rt);
                    clearTrx(rt);
                } 
            }
            if (name.equals(ActionEvent.INIT_POS_1)) {
                if (configEnableRecovery) {
                    // Subscribes the live status object, keyed by the authorizer's class name, so
                    // that recoveryEvent can restore it; this needs an authorizer to be set.
                    Transaction.subscribePersistent(action.getClass().getName(), this, status);
                }
            }
        } catch (Exception e) {
            // Exceptions outside the authorize branch are logged and swallowed, and null is
            // returned.
            Log.stackTrace(Level.ERROR, getClass(), e);
        }
        return null;
    }

    @Override
    public void configure(String name,Attributes a) {
    }

    @Override
    public void configure(String name,Attributes a, String value) {
        // Null or empty values are ignored, so a setting cannot be reset to empty through this
        // method.
        if (value == null || value.length() == 0) return;
        if (name.equals("DataEntryId")) {
            configDataEntryId = Integer.parseInt(value);
        } else if (name.equals("Name")) {
            configName = value.trim();
        } else if (name.equals("AsComponent")) {
            // AsComponent sets all three components; a later AsVoidComponent or AsReverseComponent
            // overrides only its own, so the order of settings matters.
            String s = value.trim();
            configAsComponent = s;
            configAsVoidComponent = s;
            configAsReverseComponent = s;
	} else if (name.equals("AsVoidComponent")) {
	    configAsVoidComponent = value.trim();
	} else if (name.equals("AsReverseComponent")) {
	    configAsReverseComponent = value.trim();
	} else if (name.equals("AuthorizationClass")) {
            // The class is instantiated by name and must implement the interface, or the cast
            // throws ClassCastException.
            action = (IActionMiscAuthorize) Util.createInstance(value.trim());
        } else if (name.equals("PrinterClass")) {
            printer = (IActionMiscPrinter) Util.createInstance(value.trim());
        } else if (name.equals("ErrorMessageMap")) {
            // The Code attribute defaults to 0 when it is absent.
            configErrorMessages.put(POSConfigurations.getIntegerAttribute(a, "Code", 0), value);
        } else if (name.equals("OperationMenu")) {
            configOperationMenu = Integer.parseInt(value);
        } else if (name.equals("MiscTransactionType")) {
            configMiscTransactionType = value.trim();
        } else if (name.equals("ResumeEnabled")) {
            configResumeEnabled = value.trim().equalsIgnoreCase("true");
        } else if (name.equals("OpenCashDrawerOnClose")) {
            configOpenCashDrawer = value.trim().equalsIgnoreCase("true");
        } else if (name.equals("PingFiscalOnStart")) {
            configPingFiscal = value.trim().equalsIgnoreCase("true");
        } else if (name.equals("SRegIC")) {
            configSRegIC = Integer.parseInt(value);
        } else if (name.equals("SRegSC")) {
            configSRegSC = Integer.parseInt(value);
        } else if (name.equals("CommitValidationCode")) {
            configCommitValidation = Integer.parseInt(value);
        } else if (name.equals("TransactionValidation")) {
        	// Example: "3, 0,7" adds 3 and 7 and skips 0; a non-numeric part throws
        	// NumberFormatException.
        	String tmp[] = value.split("\\,");
		for (int i=0;i<tmp.length;i++) {
			if (Integer.parseInt(tmp[i].trim())>0) {
				configTransactionValidation.add(new Integer(tmp[i].trim()));
			}	
		}
        } else if (name.equals("EnableRecovery")) {
            configEnableRecovery = value.trim().equalsIgnoreCase("true");
        } else if (name.equals("AddicionalPrintingDefinition")) {
            PrinterDefinition pd = new PrinterDefinition(a.getValue("Station"),a.getValue("PrintinPlace"),
                    POSConfigurations.getIntegerAttribute(a, "Priority", 0),
                    POSConfigurations.getIntegerAttribute(a, "DNFType", 0),
                    POSConfigurations.getIntegerAttribute(a, "DNFTypeOnRePrint", 0),
                    POSConfigurations.getBooleanAttribute(a, "RePrintOnException", false));
            // Each definition is appended to the list for its Type, and the list is created on
            // first use.
            if (configPrintingDefinition.containsKey(a.getValue("Type"))) {
                configPrintingList = (ArrayList)configPrintingDefinition.get(a.getValue("Type"));
                configPrintingList.add(pd);
                configPrintingDefinition.put(a.getValue("Type"),configPrintingList);
            } else {
                configPrintingList = new ArrayList<PrinterDefinition>();
                configPrintingList.add(pd);
                configPrintingDefinition.put(a.getValue("Type"),configPrintingList);
            }

        } else if (name.equals("AuthorizeBeforeTender")) {
                configAuthorizeBeforeTender = value.trim().equalsIgnoreCase("true");
        } else if (name.equals("EnableDp")) {
            configEnableDp = value.trim().equalsIgnoreCase("true");
        } else if (name.equals("FiscalDocumentType")) {
            configFiscalDocumentType = Integer.parseInt(value.trim());
        } else if (name.equals("DefaultCustomer")) {
            configDefaultCustomer = value.trim();
        } else if (name.equals("CancelMessage")) {
            // These assignments change static fields, so every ActionMisc instance sees the new
            // text.
            DESEA_CANCELAR_EL_INGRESO = new ErrorMessage(3,value.trim());
        } else if (name.equals("OfflinePrinterMessage")) {
            IMPRESORA_FUERA_DE_SERVICIO = new ErrorMessage(2,value.trim());
        } else if (name.equals("OfflineServiceMessage")) {
            SERVICIO_FUERA_LINEA = new ErrorMessage(1,value.trim());
        } else if (name.equals("AuthorizationDisplayMessage")) {
            // Unlike the other settings, this value is stored without trimming.
            configAuthorizationDisplayMessage = value;
        }
    }

    public IActionMiscAuthorize getAction() {
        return action;
    }
    
    public IActionMiscPrinter getPrinter() {
        return printer;
    }
}
