/*
 * A checked exception whose message is an ErrorType's fixed text, optionally followed by " : " and
 * a detail or the cause's message. The ErrorType itself is not stored.
 */
package com.adventnet.zoho.search.jsonquery;

/**
 * A JSON query that cannot be parsed. The message starts with the error type's text; the detail,
 * when given, names the query type at fault, e.g. "QUERY_TYPE:range".
 */
public class JSONQueryParserException extends Exception {

    /**
     * Each constant carries only its message text, and callers learn the error type from the
     * message alone.
     */
    public enum ErrorType {
        UNKNOWN_PARSER_ERROR("Unknown error while parsing the JSON query"),
        UNKNOWN_QUERY_TYPE("Unknown query type"),
        QUERY_NOT_SET("Query not set"),
        BOOST_NOT_FOUND("Boost not found"),
        TIE_BREAKER_NOT_SET("Tie breaker not set"),
        FIELD_NOT_FOUND("Field not found"),
        TERM_NOT_FOUND("Term not found"),
        RANGE_NOT_PROVIDED("Range not provided");

        private final String message;

        ErrorType(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * The text is used as it is, with no ErrorType prefix.
     */
    public JSONQueryParserException(String message) {
        super(message);
    }

    public JSONQueryParserException(ErrorType errorType) {
        super(errorType.getMessage());
    }

    public JSONQueryParserException(ErrorType errorType, String detail) {
        // UNKNOWN_QUERY_TYPE with detail "QUERY_TYPE:range" gives "Unknown query type :
        // QUERY_TYPE:range".
        super(errorType.getMessage() + " : " + detail);
    }

    public JSONQueryParserException(Exception cause, ErrorType errorType) {
        // The cause is kept for getCause and its message is appended; a cause without a message
        // leaves "null" after the separator.
        super(errorType.getMessage() + " : " + cause.getMessage(), cause);
    }
}
