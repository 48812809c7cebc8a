package com.norsarel.asr;

import java.util.List;

/**
 * Call this class to validate the right tender for the right subtender otherwise you'll get a question why this subtender is disable.
 * 
 * 
 */
public class TenderValidation implements ITransactionImportValidation {

    /**
     * Default messages.
     */
    private static final String DEFAULT_INVALID_SUBTENDER_ERROR = "SUBMEDIO INCORRECTO";
    private static final String DEFAULT_DISABLED_TENDER_ERROR = "MEDIO DE PAGO NO HABILITADO";

    private String invalidSubtenderError = DEFAULT_INVALID_SUBTENDER_ERROR;
    private String disabledTenderError = DEFAULT_DISABLED_TENDER_ERROR;

    /**
     * Method that excuted for a imported item.
     * 
     * @param runtime instance of runtime class.
     * @param item Item with the info.
     * @param reasonCode reason imputed into the source system.
     * @return null always.
     */
    @Override
    public EventResponse validateSaleItem(final RunTime runtime, final Item item, final int reasonCode) {
        return null;
    }

    /**
     * Method that validate a tender code and sutender.
     * 
     * @param runtime instance of runtime class.
     * @param tenderAvailables list of tender available.
     * @return null if the tender is available, otherwise a failed EventResponse.
     */
    @Override
    public EventResponse validateTender(final RunTime runtime, final List tenderAvailables) {
        final int tenderCode = runtime.getTender().getTenderCode();
        final int subTenderCode = runtime.getTender().getSubTenderCode();

        boolean subTenderRestriction = false;

        for (int index = 0; index < tenderAvailables.size(); index++) {
            final TenderRefundAvailable tender = (TenderRefundAvailable) tenderAvailables.get(index);

            // A subtender of 0 on either side matches any subtender of the same tender code.
            if (tender.getTenderCode() == tenderCode && (tender.getSubTenderCode() == subTenderCode || tender.getSubTenderCode() == 0 || subTenderCode == 0)) {

                return null;
            }
            // If the tender code is listed but no subtender matched, the more specific invalid
            // subtender message is used.
            if (tender.getTenderCode() == tenderCode) {
                subTenderRestriction = true;
            }
        }

        if (subTenderRestriction) {
            return EventResponse.failed(ErrorCode.invalidData().getCode(), invalidSubtenderError);
        }
        return EventResponse.failed(ErrorCode.invalidData().getCode(), disabledTenderError);
    }

    /**
     * Sets the error messages, separated by ';' (invalid subtender;disabled tender).
     *
     * @param errorMessage the messages to use.
     */
    @Override
    public void setErrorMessage(final String errorMessage) {
        // Only the first two fields are used. Without a ';' only the subtender message changes.
        final String[] split = errorMessage.split(";");
        invalidSubtenderError = split[0];
        if (split.length > 1) {
            disabledTenderError = split[1];
        }
    }

}
