package com.norsarel.asr;

import com.norsarel.jutils.Log;

/**
 * Extension de Transaction con variables adicionales.
 */
public class TransactionCla extends Transaction {

    /**
     * Indica que la próxima entrega de item generó una excepcion
     */
    private boolean nextItemDeliveryException;

    /**
     * TRUE si se a deshabilitado la exclusión de voucher
     */
    private boolean eftExclusionDisabled = false;

    public TransactionCla() {
        super();
        // Building any instance turns this global RunTime flag on.
        RunTime.configBugStoreSize = true;
    }

    public void recoveryEvent() {
        Log.group(this.getClass()).info("Transaction::recoveryEvent");
        // Shows the voucher exclusion status again after recovery.
        paintDsp(true);
    }

    /**
     * Indica si la próxima entrega de item generó una exepcion
     */
    public boolean isNextItemDeliveryException() {
        return nextItemDeliveryException;
    }

    /**
     * Muestra en el display el estado de la exclusion de voucher
     */
    protected void paintDsp(boolean cleanStatus) {
        // The status line is painted only while the exclusion is disabled; cleanStatus is ignored.
        if (eftExclusionDisabled)
            Action.gui.panel.dspStatus(0, "VOUCHER EXCL.DES.", true, true);
    }

    public boolean isEftExclusionDisabled() {
        return eftExclusionDisabled;
    }

    /**
     * Modifica el estado de la exclusion de voucher.
     *
     * @param eftExclusionDisabled
     */
    public void setEftExclusionDisabled(boolean eftExclusionDisabled) {
        this.eftExclusionDisabled = eftExclusionDisabled;
        // The display is repainted from the new value before the change is logged.
        this.paintDsp(true);
        Log.group(this.getClass()).info("EXCLUSION VOUCHER DESAHBILITADA = " + this.eftExclusionDisabled);
        this.eftExclusionDisabled = eftExclusionDisabled;
    }

    public long getTaxTotal() {
        return 0;
    }

}
