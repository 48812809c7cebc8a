package com.norsarel.asr;

import com.norsarel.jutils.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The Term class provides methods to get attributes from the Terminal type.
 */
public class Term extends Terminal {

    /**
     * Enumeration of the possible states of the LAN connection.
     */
    public enum LanState {

        /**
         * Constant to indicate the LAN connection is working.
         */
        ONLINE(0),

        /**
         * Constant to indicate the LAN connection is not working.
         */
        OFFLINE(1),

        /**
         * Constant to indicate a LAN mismatch.
         */
        MISMATCH(2),

        /**
         * Constant to indicate standalone operation.
         */
        STANDALONE(3);

        /**
         * Constant to associate the value with the lan state.
         */
        private int value;

        /**
         * Private constructor.
         *
         * @param value
         * int to associate with the lan state.
         */
        private LanState(final int value) {
            this.value = value;
        }

        /**
         * Transform to LanState from the int value received.
         *
         * @param value
         * code of the LAN state.
         *
         * @return the LanState of this object for the int value or null otherwise.
         */
        public static LanState fromValue(final int value) {
            // Unknown codes give null, so callers of getLanState must allow for null.
            for (final LanState my : LanState.values()) {
                if (my.value == value) {
                    return my;
                }
            }

            return null;
        }
    }

    /**
     * Creates the terminal.
     */
    public Term() {
        super("Terminal");
    }

    /**
     * Money in the workstation.
     * @see Struc#tnd
     * @return money on this workstation.
     */
    public long getMoney() {
        return Struc.tnd[0].alert;
    }

    /**
     * Value of the indicated tender.
     * @see Struc#tnd
     * @param tenderCode (0-39).
     * @return value of the indicated tender.
     */
    public long getAmountOfTender(final int tenderCode) {
        // Codes outside 0 to 39 give 0 instead of an array index error.
        if (tenderCode < 0 || tenderCode > 39) {
            return 0;
        }
        return Struc.tnd[tenderCode].alert;
    }

    /**
     * Returns the current working date of the workstation.
     *
     * @return the current working date of the workstation.
     */
    public Date getDateAsDate() {
        try {
            // The date is zero-padded to six digits, for example 50102 becomes "050102", so the
            // yyMMdd pattern lines up.
            return new SimpleDateFormat("yyMMdd").parse(Util.padLeft("" + date, 6, '0'));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Converts the time to a Date type.
     *
     * @return the current time as a Date.
     */
    public Date getTimeAsDate() {
        try {
            // The time is padded the same way, for example 93000 becomes "093000" for HHmmss.
            return new SimpleDateFormat("HHmmss").parse(Util.padLeft("" + time, 6, '0'));
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Retrieve the week day of the workstation.
     * @return the workday
     */
    public int getWeekDay() {
        return wday;
    }

    /**
     * Returns the state of the lan.
     * @see Terminal
     *
     * @return the lan state of this workstation.
     */
    public LanState getLanState() {
        return LanState.fromValue(lan);
    }

    /**
     * Returns training mode specialization method.
     *
     * @return true if is in training mode of a training transaction.
     */
    public boolean isTrainingMode() {
        // Mode 3 is the only mode treated as training here.
        return getMode() == 3;
    }
}
