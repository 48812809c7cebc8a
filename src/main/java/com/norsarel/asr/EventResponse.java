/*
 * Carries a failed event outcome as an ErrorCode plus an optional message, while success is
 * represented by null. ok() returns the null constant and isOk() compares by reference, so callers
 * must test through isOk() before calling getters.
 */
package com.norsarel.asr;

public class EventResponse {

    public static final String NO_MESSAGE = "";
    private static final EventResponse OK = null;
    private final ErrorCode status;
    private final String message;

    /**
     * A code of 0 is rejected only when assertions are enabled, and only if
     * Engine.isVersionCompatibility2() is off.
     */
    EventResponse(final int errorCode, final String message) {
        assert errorCode != 0 || Engine.isVersionCompatibility2() : "This should be a failed response, the errorCode cannot be 0.";
        this.status = ErrorCode.create(errorCode);
        this.message = message;
    }

    private EventResponse(final ErrorCode errorCode, final String message) {
        assert !errorCode.isOk() : "This should be a failed response";
        this.status = errorCode;
        this.message = message;
    }

    public static EventResponse ok() {
        return OK;
    }

    public static EventResponse failed(final ErrorCode status, final String message) {
        return new EventResponse(status, message);
    }

    public static EventResponse failed(final int status, final String message) {
        return new EventResponse(status, message);
    }

    public static EventResponse failed(final ErrorCode errorCode) {
        return new EventResponse(errorCode, null);
    }

    public static EventResponse failed(final int errorCode) {
        return new EventResponse(errorCode, null);
    }

    public static boolean isOk(final EventResponse eventResponse) {
        // must be == because for an OK result return null.
        return eventResponse == OK;
    }

    public String getMessage() {
        return this.message;
    }

    public int getStatus() {
        return this.status.getCode();
    }

    public ErrorCode getErrorCode() {
        return this.status;
    }
}
