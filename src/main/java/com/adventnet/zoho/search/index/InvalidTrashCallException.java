/*
 * A checked exception carrying an int code next to its message; no cause is kept.
 */
package com.adventnet.zoho.search.index;

/**
 * A trash or restore call that cannot be carried out, with its error code.
 */
public class InvalidTrashCallException extends Exception {

    /**
     * Set only by the constructor; no setter exists.
     */
    private int errorCode;

    public InvalidTrashCallException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
