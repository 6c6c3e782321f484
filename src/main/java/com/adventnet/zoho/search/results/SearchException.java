/*
 * A checked exception carrying a numeric code beside its message, for callers that branch on the
 * code.
 */
package com.adventnet.zoho.search.results;

/**
 * A search failure with a numeric code (0 when none is given), e.g. 180 for a query that could
 * not be parsed.
 */
public class SearchException extends Exception {

    private int errorCode;

    public SearchException(String errorMessage) {
        super(errorMessage);
    }

    public SearchException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        // Joins the full class name, the code and the message with " : ", e.g.
        // com.adventnet.zoho.search.results.SearchException : 180 : message.
        return getClass().getName() + " : " + errorCode + " : " + getMessage();
    }
}
