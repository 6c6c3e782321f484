/*
 * Checked exception carrying a SynonymException.ErrorType, whose constants each pair a numeric
 * code with a message, and optionally a SynonymError listing failures per input. The code and
 * message getters read through the type, so an instance built with a null type throws
 * NullPointerException from them.
 */
package com.adventnet.zoho.search.synonym;

public class SynonymException extends Exception {
    private ErrorType errorType;
    private SynonymError error;
    public SynonymException(ErrorType errorType) {
        this.errorType = errorType;
    }

    /**
     * Used when several inputs failed; getError() returns null when the single-argument
     * constructor was used.
     */
    public SynonymException(ErrorType errorType, SynonymError error) {
        this.errorType = errorType;
        this.error = error;
    }


    /**
     * Each constant's code and message are fixed at declaration and reach callers through
     * getErrorCode and getErrorMsg, both here and in SynonymError.add.
     */
    public static enum ErrorType {

        DUPLICATE_KEY(6500, "Duplicate key: Key already exists for the synonym type"),
        DUPLICATE_VALUE(6501, "Duplicate value: Value already exists for the synonym"),
        INVALID_ENTRY(6502, "Invalid entry: No such value/entry exists"),
        INVALID_SYNONYM_ID(6503, "Invalid synonym id: No such synonym exists"),
        INVALID_SYNONYM_TYPE(6504, "Invalid synonym type"),
        INVALID_SYNONYM_TYPE_FOR_UPDATE_SYNONYM_KEY(6505, "Cannot update synonym key for synonym type 3 ie Synonym Set"),
        SYNONYM_EXPANSION_LIMIT_REACHED(6506, "Entry limit reached. Only 10 expansions are allowed"),
        KEY_NULL_EMPTY(6507, "Key is null/empty"),
        SYNONYM_SHOULD_HAVE_MIN_ONE_ENTRY(6508,"Synonym should contain atleast one value"),
        SYNONYM_SET_SHOULD_HAVE_MIN_TWO_ENTRIES(6508,"Synonym-set should have atleast two entries"),
        SYNONYM_INVALID_LIMIT_EXCEPTION(6509, "Invalid value for limit. limit should be within threshold."),
        OPERATION_FAILED(9999, "Operation failed");
        private int code;
        private String msg;

        ErrorType(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public String getErrorMsg() {
            return msg;
        }

        public int getErrorCode() {
            return code;
        }

    }

    public int getErrorCode() {
        return errorType.getErrorCode();
    }

    public String getErrorMsg() {
        return errorType.getErrorMsg();
    }
    
    public SynonymError getError() {
    	return error;
    }
}
