package com.norsarel.asr;

import com.norsarel.jutils.Log;

import java.io.Serializable;

import org.apache.log4j.Level;

/**
 * the actual <CLEANSREGBUF> element.  This is contained in the Validation 
 * container.
 */

class ValidationPrintCleanSREGBufferElement implements ValidationElement, Serializable {

    private final Boolean initializeSpot;

    public ValidationPrintCleanSREGBufferElement(Boolean initializeSpot) {
        this.initializeSpot = initializeSpot;
    }

    /**
     * Clears the SREG buffer and sets whether the SPOT data must be requested again
     */
    @Override
    public void printText(Itemdata item, int station, boolean throwException) {
        try {
            ValidationMgr.getInstance().SREGBuffer.clear();
        } catch (Exception ex) {
            Log.stackTrace(Level.ERROR, getClass(), ex);
        }
        if (initializeSpot) {
            ValidationMgr.SPOTinitialized = false;
        } else {
            ValidationMgr.SPOTinitialized = true;
        }
    }

    @Override
    public String getText(Itemdata item) {
        // Contributes no printable text.
        return null;
    }
}
