/*
 * Forces one chosen event to fail with a chosen error code, driven by a JSON file holding an event
 * name and code. While Eris is enabled and connected, each event first reloads the file, which is
 * deleted once read. The loaded error then stays in force for every later matching event until
 * TRX_CLEAR or INIT_POS_0 clears it.
 */
package com.norsarel.asr;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.norsarel.jutils.Log;
import com.norsarel.jutils.Util;

import java.io.File;
import java.io.IOException;

public class ActionErrorSimulator extends ActionStub implements IEventListener {
    /**
     * The relative path resolves against the process working directory.
     */
    private static final File FILE = new File("event-error-simulator.json");

    public static class Error {
        final String event;
        final int errorCode;

        public Error(String event, int errorCode) {
            this.event = event;
            this.errorCode = errorCode;
        }

        /**
         * Returns null when the file is absent or cannot be read or parsed. The finally block
         * deletes the file in every case, so each file is used only once.
         */
        public static Error load() {
            if (FILE.exists()) {
                try {
                    return new Gson().fromJson(Util.readAsciiFile(FILE).toString(), Error.class);
                } catch (JsonSyntaxException e) {
                    Log.group(ActionErrorSimulator.class).error(e);
                } catch (IOException e) {
                    Log.group(ActionErrorSimulator.class).error(e);
                } finally {
                    FILE.delete();
                }
            }
            return null;
        }
    }

    private Error currentError;

    @Override
    public EventResponse onEvent(RunTime runtime, Object source, ActionEvent event, Object value) {
        // Only simulate when Eris is active
        Engine.getInstance();
        if (Engine.isErisEnabled() && Engine.isErisConnected()) {
            Error error = Error.load();
            if (error != null) {
                currentError = error;
            }
            // The failure check runs before the reset below, so an error aimed at TRX_CLEAR or
            // INIT_POS_0 fails that event and is not cleared by it.
            if (currentError != null && ActionEvent.valueOf(currentError.event) == event) {
                return EventResponse.failed(currentError.errorCode);
            }
        }
        if (event == ActionEvent.TRX_CLEAR || event == ActionEvent.INIT_POS_0) {
            currentError = null;
            if (FILE.exists()) {
                FILE.delete();
            }
        }
        return EventResponse.ok();
    }
}
