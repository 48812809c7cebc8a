/*
 * Runs a data-entry step, hands the captured item to an IAuthorize implementation for a query, and
 * keeps each non-null result until the transaction nears commit. On ALMOST_COMMITED_TRANSACTION
 * every kept result is passed to commit, and each success adds a temporary validation when one is
 * configured. Cancel or finalization clears the results and the implementation's own state. The
 * implementation is this object itself when it implements IAuthorize. With recovery enabled, the
 * result list is subscribed as persistent state at INIT_POS_1 and restored through recoveryEvent.
 */
package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Level;
import org.xml.sax.Attributes;

/**
 * Acción basica para realizar consultas cuyos resultados se confirman al
 * momento del commit de la transacción.
 * 
 */
public class ActionQueryCommit extends ActionStub implements IEventAction, IEventListener, IRecoveryEvent {

    public static class ErrorMessage {
        final int error;
        final String message;

        public ErrorMessage(int error, String message) {
            this.error = error;
            this.message = message;
        }
    }

    /**
     * Default text for error 1. getErrorMessage returns instead a configured override from an
     * ErrorMessageMap entry with the same code.
     */
    public final static ErrorMessage FUERA_DE_SERVICIO = new ErrorMessage(1, "FUERA DE SERVICIO");

    private int configDataEntryId;

    private int configCommitValidation;

    private Map<Integer, String> configErrorMessages = new HashMap<Integer, String>();

    private boolean configEnableRecovery;

    private IAuthorize action;

    private PS status = new PS();

    /**
     * Resultados de las consultas pendientes de commit; se persiste para
     * recovery.
     * 
     */
    private static class PS implements Serializable {

        private List<Serializable> queryResults = new ArrayList<Serializable>();

        public void clear() {
            queryResults.clear();
        }

    }

    public ActionQueryCommit() {
        // Left null otherwise, and clear, getName, action0 and onEvent all dereference it.
        if (this instanceof IAuthorize) {
            action = (IAuthorize) this;
        }
    }

    @Override
    public void recoveryEvent(Object object) {
        // si me llamo es porque estamos habilitados para recovery
        status = (PS) object;
    }

    public String getErrorMessage(ErrorMessage error) {
        String message = configErrorMessages.get(new Integer(error.error));
        if (message != null) {
            return message;
        }
        return error.message;
    }

    private void clear() {
        log("Clear Data");
        status.clear();
        action.clear();
    }

    public Object query(RunTime runtime, String component, Object[] args) {
        log("Query Trx");
        return runtime.authoService.query(runtime, component, args);
    }

    /**
     * Brackets the SAF authorization with startTransaction and closeTransaction on the same
     * component, passing the component name as each of the three names.
     */
    public boolean authorizeSaf(RunTime runtime, String component, Object[][] args) {
        log("Authorize SAF Trx");
        runtime.authoService.startTransaction(component);
        boolean rta = runtime.authoService.authorizeSaf(runtime, new String[] {
                component, component, component }, args);
        runtime.authoService.closeTransaction(component);
        return rta;
    }

    public void log(String data) {
        Log.group(getClass()).info(getName() + "::" + data);
    }

    private String getName() {
        String name = action.getClass().getName();
        // Example: com.norsarel.asr.ActionFoo gives "Foo::". A class without "Action" keeps its simple
        // name.
        if (name.indexOf("Action") >= 0) {
            name = name.substring(name.indexOf("Action") + "Action".length());
        } else {
            name = name.substring(name.lastIndexOf('.') + 1);
        }
        return name + "::";
    }

    /**
     * Removal relies on the result's equals, and only the first equal entry is removed.
     */
    protected void removeQueryResult(Serializable rta) {
        status.queryResults.remove(rta);
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norsarel.asr.IEventAction#action0(com.norsarel.asr.Event,
     * com.norsarel.asr.RunTime, int)
     */
    @Override
    public ErrorCode action0(Event event, RunTime runtime, int spec) {
        try {
            Item item = Item.create();
            // A false return from the data entry, a null query result or any exception sends the
            // event down its alternate path through setGotoAlter. An exception also clears all
            // pending results.
            if (runtime.dataEntryMgr.getDataEntry(configDataEntryId).execute(item)) {
                Serializable rta = action.query(runtime, item);
                if (rta != null) {
                    status.queryResults.add(rta);
                    return ErrorCode.ok();
                }
            }
        } catch (Exception e) {
            Log.stackTrace(Level.ERROR, getClass(), e);
            clear();
        }
        event.setGotoAlter();
        return ErrorCode.ok();
    }

    @Override
    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
        try {

            // Results are only committed or cleared while some are pending, so with an empty list
            // these events do nothing. A failed commit is ignored, and its result stays until
            // cancel or finalization clears it.
            if (status.queryResults.size() > 0) {
                if (event.equals(ActionEvent.ALMOST_COMMITED_TRANSACTION)) {
                    log("Commit Transaction");
                    for (int i = 0; i < status.queryResults.size(); i++) {
                        if (action.commit(runtime, status.queryResults.get(i))) {
                            if (configCommitValidation > 0) {
                                runtime.validationMgr.addTemporaryValidation(configCommitValidation, 0);
                            }
                        }
                    }
                } else if (event.equals(ActionEvent.CANCEL_TRANSACTION)) {
                    log("Cancel Transaction");
                    clear();
                } else if (event.equals(ActionEvent.FINALIZED_TRANSACTION)) {
                    log("End Transaction");
                    clear();
                }
            }
            // The subscription is keyed on the IAuthorize class name, so each subclass persists
            // its own result list.
            if (event.equals(ActionEvent.INIT_POS_1)) {
                if (configEnableRecovery) {
                    Transaction.subscribePersistent(action.getClass().getName(), this, status);
                }
            }

        } catch (Exception e) {
            Log.stackTrace(Level.ERROR, getClass(), e);
        }

        return null;
    }

    @Override
    public void configure(String name, Attributes attrs) {

    }

    @Override
    public void configure(String name, Attributes attrs, String elementValue) {
        if (name.equals("DataEntryId")) {
            // The value is not trimmed here, so surrounding whitespace makes parseInt throw,
            // unlike EnableRecovery, which is trimmed.
            configDataEntryId = Integer.parseInt(elementValue);
        } else if (name.equals("ErrorMessageMap")) {
            // Code defaults to 0 when the attribute is missing, and a later entry with the same
            // code replaces the earlier text.
            configErrorMessages.put(new Integer(POSConfigurations.getIntegerAttribute(attrs, "Code", 0)), elementValue);
        } else if (name.equals("CommitValidationCode")) {
            configCommitValidation = Integer.parseInt(elementValue);
        } else if (name.equals("EnableRecovery")) {
            configEnableRecovery = elementValue.trim().equalsIgnoreCase("true");
        }
    }

    /**
     * query returns the result to keep, or null to reject the input. commit returns whether the
     * result was confirmed. clear drops the implementation's state at transaction end or after an
     * error.
     */
    public static interface IAuthorize {

        public Serializable query(RunTime runtime, Item item);

        public boolean commit(RunTime runtime, Serializable rta);

        public void clear();
    }

}
