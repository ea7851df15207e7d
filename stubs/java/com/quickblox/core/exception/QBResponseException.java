// Small stand-in for the QuickBlox Android SDK (not the real library): only what this app calls.
package com.quickblox.core.exception;

/** An error answer of the chat service, or a failed connection. */
public class QBResponseException extends Exception {

    private final int httpStatusCode;

    public QBResponseException(String message) {
        this(message, 0);
    }

    public QBResponseException(String message, int httpStatusCode) {
        super(message);
        this.httpStatusCode = httpStatusCode;
    }

    /** HTTP status of the answer, 0 when the service was not reached. */
    public int getHttpStatusCode() {
        return httpStatusCode;
    }
}
