package com.adventnet.zoho.search.results;

/**
 * Exception that carries an integer error code alongside its message; toString renders it as
 * "<class name> : <code> : <message>".
 */
public class AdminPageException extends Exception {
    private int errorCode;

    public AdminPageException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public AdminPageException(int errorCode, String errorMessage, Throwable t) {
        super(errorMessage, t);
        this.errorCode = errorCode;
    }

    /**
     * Leaves errorCode at 0.
     */
    public AdminPageException(String msg) {
        super(msg);
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    @Override
    public String toString() {
        String className = getClass().getName();
        return (((className + " : ") + errorCode) + " : ") + getMessage();
    }
}
