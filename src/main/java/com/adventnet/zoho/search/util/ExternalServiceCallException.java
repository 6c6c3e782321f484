/*
 * Checked exception carrying an optional message and cause, with no state of its own beyond those.
 */
package com.adventnet.zoho.search.util;

public class ExternalServiceCallException extends Exception {
    public ExternalServiceCallException() {
        super();
    }

    public ExternalServiceCallException(String message) {
        super(message);
    }

    public ExternalServiceCallException(String message, Throwable throwable) {
        super(message, throwable);
    }
}
