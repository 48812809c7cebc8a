/*
 * Applies credit notes linked to a charged transaction to a copy of its raw record strings,
 * producing both the adjusted strings and a parsed TransactionArray. consolidateTransaction clones
 * the records and walks the related transactions. Each one of type "NotaCreditoTotal" or
 * "NotaCreditoParcial" that has no "NotaDebito" linked to it is passed to applyCreditNote. That
 * method matches each credit-note item to consolidated items and changes either the quantity
 * (refund) or the amount (price change). Each change rewrites the record string at the item's line
 * and re-parses the array. The two getters report the state left by the last
 * consolidateTransaction call, so that call must come first.
 */
package com.norsarel.asr;

import com.norsarel.asr.xml.gateway.core.TransactionDetailType;
import com.norsarel.asr.xml.gateway.core.TransactionRelatedType;
import com.norsarel.asr.xml.gateway.core.TransactionType.TxRelationshipType.QueryResponseType;
import com.norsarel.idcreader.ItemRecord;
import com.norsarel.idcreader.RecordS;
import com.norsarel.idcreader.TransactionArray;

import java.util.List;

public class CreditNoteConsolidation implements ITransactionImportConsolidation {

    /**
     * Working copy of the input records; entries are replaced one line at a time as credit notes
     * are applied.
     */
    private String[] recordsConsolidated;

    /**
     * Parsed view of recordsConsolidated, rebuilt after every change; stays null when no credit
     * note is applied.
     */
    private TransactionArray consolidated;

    @Override
    public void consolidateTransaction(RunTime runtime, String[] records,
            QueryResponseType queryResponse) {

        // Resets the result so a call that finds no applicable credit note does not return a
        // previous call's transaction.
        consolidated = null;
        // Cloning the array means replacing entries later leaves the caller's array untouched.
        recordsConsolidated = records.clone();

        final List txList = queryResponse.getTransactionDetail()
            .getTransactionRelated();

        // Recorre todos los ID de transaccion relacionados con la transaccion
        // que se esta cobrando
        for (int index = 0; index < txList.size(); index++) {
            final TransactionRelatedType tx = (TransactionRelatedType) txList
                .get(index);

            // Por cada transaccion relacionada entrega el tipo de relacion
            // Si es una nota de credito y no ha sido anulada con una nota de
            // debito general el arreglo de items con ella
            if ((tx.getRelationshipType().equals("NotaCreditoTotal") || tx
                .getRelationshipType().equals("NotaCreditoParcial")) &&
                    !isCreditNoteVoided(tx.getTransactionDetail())) {
                // Credit notes are applied in list order, and each one starts from the records as
                // left by the previous ones.
                applyCreditNote(runtime, tx.getTransactionDetail()
                    .getIdcRecord());
            }
        }

    }

    /**
     * A credit note counts as voided if any of its own related transactions has the type
     * "NotaDebito".
     */
    private boolean isCreditNoteVoided(TransactionDetailType detail) {
        final List txList = detail.getTransactionRelated();
        for (int index = 0; index < txList.size(); index++) {
            final TransactionRelatedType tx = (TransactionRelatedType) txList
                .get(index);
            if (tx.getRelationshipType().equals("NotaDebito")) {
                return true;
            }
        }
        return false;
    }

    private void applyCreditNote(RunTime runtime, List records) {

        // Re-parses the current working records so that earlier credit notes are already reflected
        // before matching.
        consolidated = runtime.dataCollect.create(recordsConsolidated);

        final TransactionArray creditNote = runtime.dataCollect
            .create(toArray(records));

        // Integer.parseInt throws NumberFormatException when the reason entry is not numeric, and
        // that exception propagates to the caller.
        final int motivo = Integer.parseInt(creditNote.getDataEntry("NCMOTI"));
        final boolean itemRefund = isItemRefund(motivo);

        for (int i = 0; i < creditNote.getItemSize(); i++) {
            final ItemRecord item = creditNote.getItem(i);
            // The absolute value is the number of credited units still to distribute; one credit
            // item can be spread over several consolidated lines.
            int quantity = Math.abs(item.getRecordS().getQuantity());
            // Recorre todos los items consolidados
            for (int index = 0; index < consolidated.getItemSize(); index++) {

                final ItemRecord itemConsolidated = consolidated.getItem(index);
                // Items first match by item number; data entries are compared only when either
                // side has a key entry, otherwise the item number alone is enough.
                boolean equalByEan = itemConsolidated.getRecordS()
                    .getItemNumber()
                    .equals(item.getRecordS().getItemNumber());
                boolean equalByDatEntry = true;
                if (equalByEan) {
                    if (hasAnyPrimaryKey(itemConsolidated.getDataEntries()) ||
                            hasAnyPrimaryKey(item.getDataEntries())){
                        equalByDatEntry = DataEntryReceptor.
                            validateDataEntryList(
                                itemConsolidated.getDataEntries(),
                                item.getDataEntries());
                    }
                }
                // Voided consolidated lines never absorb a credit. Example: for 5 credited units
                // and matching lines of quantity 3 and 4, the first line takes 3, and the
                // remaining 2 go to the second line.
                if (equalByEan && equalByDatEntry &&
                        !itemConsolidated.isVoid()) {
                    if (itemRefund) {
                        quantity = updateRefundItem(runtime, itemConsolidated,
                            item, quantity);
                    } else {
                        quantity = updateAmountAdjustmentItem(runtime,
                            itemConsolidated, item, quantity);
                    }

                    // The loop stops once every credited unit is placed; units still left after
                    // the last line are dropped.
                    if (quantity == 0)
                        break;
                }
            }
        }
    }

    private boolean hasAnyPrimaryKey(List<com.norsarel.idcreader.DataEntry> dataEntries) {
        if (dataEntries != null) {
            for (com.norsarel.idcreader.DataEntry dataEntry : dataEntries) {
                if (dataEntry.isKey())
                    return true;
            }
        }
        return false;
    }

    /**
     * Every reason code other than the price-change reason is treated as an item refund.
     */
    private boolean isItemRefund(int motivo) {
        if (motivo != TxRelationshipConstants.getPriceChangeReason()) {
            return true;
        }
        return false;
    }

    private int updateRefundItem(RunTime runtime, ItemRecord itemToUpdate,
            ItemRecord item, int quantity) {

        // Subtraction applies when exactly one of the credit item's quantity and amount is
        // negative (their product is below zero).
        final boolean resta = item.getRecordS().getQuantity() *
                item.getRecordS().getAmount() < 0;

        int newQuantity = itemToUpdate.getRecordS().getQuantity();

        if (resta) {

            // Example: a line of quantity 3 and 5 credited units gives newQuantity 0, leaving 5 -
            // 3 = 2 for the next matching line.
            if (itemToUpdate.getRecordS().getQuantity() >= quantity) {
                newQuantity = newQuantity - quantity;
                quantity = 0;
            } else {
                newQuantity = 0;
                quantity = quantity -
                        Math.abs(itemToUpdate.getRecordS().getQuantity());
            }
        } else {
            // In the non-subtracting case the units are added back to this line and all of them
            // are consumed.
            newQuantity = newQuantity + quantity;
            quantity = 0;
        }

        // The line keeps its amount; only its quantity changes.
        updateRecordsConsolidated(runtime, itemToUpdate, newQuantity,
            itemToUpdate.getRecordS().getAmount());
        return quantity;

    }

    private int updateAmountAdjustmentItem(RunTime runtime,
            ItemRecord itemToUpdate, ItemRecord item, int quantity) {

        final boolean resta = item.getRecordS().getQuantity() *
                item.getRecordS().getAmount() < 0;

        long newAmount = itemToUpdate.getRecordS().getAmount();

        // Example: a line amount of 1000 and a credit item with quantity 1 and amount -200 give
        // 1000 - 200 = 800.
        newAmount = newAmount +
                Math.abs(item.getRecordS().getAmount()) *
                (resta ? -1 : 1);

        // The quantity result only counts how many credited units this line covers; the line's own
        // quantity is written back unchanged.
        if (itemToUpdate.getRecordS().getQuantity() >= quantity) {
            quantity = 0;
        } else {
            quantity = quantity -
                    Math.abs(itemToUpdate.getRecordS().getQuantity());
        }

        updateRecordsConsolidated(runtime, itemToUpdate, itemToUpdate
            .getRecordS().getQuantity(),
            newAmount);
        return quantity;
    }

    private void updateRecordsConsolidated(RunTime runtime,
            ItemRecord itemToUpdate, int newQuantity, long newAmount) {
        // Builds a new record string from the old one with the new quantity and amount. getLine()
        // must be a valid index into recordsConsolidated.
        final RecordS newRecordS = RecordS.create(itemToUpdate.getRecordS()
            .getLine(), itemToUpdate.getRecordS().getRecord(), newQuantity,
            newAmount);
        recordsConsolidated[itemToUpdate.getRecordS().getLine()] =
                newRecordS.getRecord();

        // Re-parsing the whole array keeps later matches in applyCreditNote in step with the
        // rewritten line.
        consolidated = runtime.dataCollect.create(recordsConsolidated);
    }

    private static String[] toArray(List records) {
        final String[] xs = new String[records.size()];
        for (int i = 0; i < xs.length; i++) {
            // Every element must be a String, or the cast throws ClassCastException.
            xs[i] = (String) records.get(i);
        }
        return xs;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.norsarel.asr.ITransactionImportConsolidation#getRecordsConsolidated()
     */
    @Override
    public String[] getRecordsConsolidated() {
        // Returns the working array itself, not a copy.
        return recordsConsolidated;
    }

    /*
     * (non-Javadoc)
     * @see com.norsarel.asr.ITransactionImportConsolidation#getTransactionConsolidated()
     */
    @Override
    public TransactionArray getTransactionConsolidated() {
        // Null unless at least one credit note was applied in the last consolidateTransaction
        // call.
        return consolidated;
    }

}
