/*
 * A checked exception with an int error code and an optional module id. toString prints the class
 * name, the code and the message.
 */
package com.adventnet.zoho.search.index;

/**
 * An indexing failure with a numeric code (0 when none is given), e.g. 26 while live indexing
 * holds the account, 58 for an update criteria field that cannot be used, 65 for a module without
 * field details. The module id is set when the failure is about one module.
 */
public class IndexException extends Exception {

    /**
     * Set by every constructor except the message-only one.
     */
    private int errorCode;
    /**
     * Null unless one of the two constructors that take a module id sets it.
     */
    private String moduleId;

    public IndexException(String errorMessage) {
        super(errorMessage);
    }

    public IndexException(int errorCode, String errorMessage) {
        super(errorMessage);
        this.errorCode = errorCode;
    }

    public IndexException(int errorCode, String errorMessage, String moduleId) {
        super(errorMessage);
        this.errorCode = errorCode;
        this.moduleId = moduleId;
    }

    /**
     * The field, value and document the failure is about are added to the message when given.
     */
    public IndexException(String errorMessage, int errorCode, String moduleId, String fieldName, String fieldValue, String documentId, Throwable cause) {
        // With message "failed", field "name", value null and document "7", the text becomes
        // "failed field: name document: 7". The cause is kept for getCause.
        super(errorMessage + (fieldName != null ? " field: " + fieldName : "") + (fieldValue != null ? " value: " + fieldValue : "")
                + (documentId != null ? " document: " + documentId : ""), cause);
        this.errorCode = errorCode;
        this.moduleId = moduleId;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Same text as getMessage, including any field, value and document parts added by the
     * constructor.
     */
    public String getErrorMessage() {
        return getMessage();
    }

    public String getModuleId() {
        return moduleId;
    }

    @Override
    public String toString() {
        // Gives, for example, "<class name> : 58 : <message>", with the code always present, as 0
        // when none was given.
        return getClass().getName() + " : " + errorCode + " : " + getMessage();
    }
}
