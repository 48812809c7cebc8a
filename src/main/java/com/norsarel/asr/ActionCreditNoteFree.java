/*
 * Credit note action that passes its work to a TxRelationship named "NotaCreditoLibre" and
 * provides the callbacks used during import: starting a customer-return transaction and checking
 * the original transaction's date and age. configure creates the relationship and reads the
 * message overrides only on its first call; later calls add TenderRefund entries and update the
 * ConfirmItemPrice flag. The protected hooks only return empty defaults here.
 */
package com.norsarel.asr;

import org.xml.sax.Attributes;

/**
 * <b>Título:</b> Ticket base para funcionamiento de TxRelationship
 * <b>Descripción:</b> A un ticket debe ser invocada la configuracion de la transaccion relacionada.
 * @see TxRelationship
 */
public class ActionCreditNoteFree extends ActionStub implements IEventAction, ITransactionImportCallback {
    protected TxRelationship trx;
    protected boolean confirmItemPrice = true;
    private String authorizeNcMessage = "AUTORIZAR NC";
    private String invalidDateMessage = "FECHA INVALIDA";

    public void configure(String name, Attributes attrs) {
        // Configure Transaction
        if (trx == null) {
            // Only the attributes of the first configured element create the relationship and set
            // the two messages.
            trx = new TxRelationship("NotaCreditoLibre", attrs, this);

            if (attrs.getValue("AuthorizeNcMessage") != null)
                authorizeNcMessage = attrs.getValue("AuthorizeNcMessage");

            if (attrs.getValue("InvalidDateMessage") != null)
                invalidDateMessage = attrs.getValue("InvalidDateMessage");
        }

        if (name.equals("TenderRefund"))
            trx.addTenderRefund(attrs);

        String attribute = attrs.getValue("ConfirmItemPrice");
        if (attribute != null) {
            // Also copied to the static Term.confirmItemPriceInNC, so the setting is shared beyond
            // this action.
            confirmItemPrice = Boolean.parseBoolean(attribute);
            RunTime runtime = RunTime.get();
            Term terminal = runtime.terminal;
            Term.confirmItemPriceInNC = confirmItemPrice;
        }
    }

    /* (non-Javadoc)
     * @see com.norsarel.asr.ActionStub#action0(com.norsarel.asr.Event, com.norsarel.asr.RunTime, int)
     */
    public ErrorCode action0(Event event, RunTime runtime, int spec) {
        // Before configure has run, action0 does nothing and returns ok; any error from the
        // relationship also makes the event take its alternate path.
        if (trx != null) {
            ErrorCode sts = trx.doAction(event, runtime, spec);
            if (sts.isAnyError())
                event.setGotoAlter();
            return sts;
        } else {
            return ErrorCode.ok();
        }
    }

    public boolean validateDateOriginalTransaction(RunTime runtime, TxRelationship.ImportData data) {
        // Rejects an original transaction dated after the terminal's current date and shows
        // invalidDateMessage.
        if (data.getOriginalDate() > runtime.terminal.getDate()) {
            runtime.panel.clearLink(invalidDateMessage, 1);
            return false;
        }

        return true;
    }

    protected boolean validateOriginalTransaction(RunTime runtime) {
        return true;
    }

    public void startTransaction(RunTime runtime, int spec) {
        // spec 1 passes true to startCustomerReturnTransaction, and any other spec passes false.
        runtime.transaction.startCustomerReturnTransaction(spec == 1 ? true : false);
    }

    protected void retrieveOriginalTransaction(RunTime runtime) { }

    protected void retrieveItems(RunTime runtime) { }

    protected Object validateAndAssignQuantity(RunTime runtime, Item item) { return null; }

    protected Object validateTender(RunTime runtime) { return null; }

    public void afterProcessItems(RunTime runtime, TxRelationship.ImportData data) { }

    public boolean validateOriginalTransaction(RunTime runtime, TxRelationship.ImportData data) {
        // A zero allowed-days value turns the check off. Example: with 30 allowed days and an
        // original date more than 30 days before today, the note is refused unless supervisor
        // approval is allowed and the "DiasNotaCredito" authorization succeeds.
        if (trx.getDiasPermitidos() > 0 && FmtIo.incDates(data.getOriginalDate(), trx.getDiasPermitidos()) < runtime.terminal.getDate()) {
            if (!trx.isAllowWithSupervisor())
                return false;

            if (Signs.supervisorAuthorization("DiasNotaCredito", authorizeNcMessage, 0).isAnyError())
                return false;
        }

        return true;
    }
}
