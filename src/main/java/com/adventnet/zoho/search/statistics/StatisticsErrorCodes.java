/*
 * Pairs each statistics failure with a fixed code and message; getErrMessageUsingErrCode maps a
 * code back to its message by scanning every constant in declaration order.
 */
package com.adventnet.zoho.search.statistics;

/**
 * Error codes of the statistics. An unknown code gives the default message.
 */
public enum StatisticsErrorCodes {
    /**
     * Codes run from STATSERR_1 to STATSERR_21 without gaps, each used once; a new constant needs
     * an unused code, because the lookup returns the first constant with a matching code.
     */
    INVALID_STATISTICS_TYPE("STATSERR_1", "Invalid statistics type"),
    INVALID_MEASURE_TYPE("STATSERR_2", "Invalid measure type"),
    REQUIRED_FIELD_MISSING("STATSERR_3", "Required field is missing"),
    MEASURE_FIELDS_SIZE_MISMATCH("STATSERR_4", "Invalid number of measure fields for the statistics type"),
    INVALID_DIMENSION_FIELD("STATSERR_5", "Invalid dimension field"),
    FIELD_IS_NOT_MAPPED_AS_AGGREGATION("STATSERR_6", "Field is not mapped as aggregation field"),
    FIELD_NOT_MAPPED_AS_DV_IN_INDEX("STATSERR_7", "Field is not mapped as doc values field in the index"),
    INVALID_MEASURE_FIELD_TYPE("STATSERR_8", "Measure field must be a numeric field"),
    IS_DATE_FIELD_MISSING("STATSERR_9", "isdate_field is missing"),
    DATE_FIELD_MUST_BE_NUMERIC("STATSERR_10", "Date field must be a numeric field"),
    ONLY_DATE_FIELDS_SUPPORTED("STATSERR_11", "Only date fields are supported as dimension field"),
    GRANULARITY_MISSING_FOR_DATE_FIELD("STATSERR_12", "Granularity is missing for the date field"),
    INVALID_NUMERIC_FIELD_TYPE("STATSERR_13", "Measure fields must be numeric fields"),
    GROUP_BY_MEASURE_COLUMN_MUST_BE_NUMERICFIELD("STATSERR_14", "Group by measure field must be a numeric field"),
    MEASURE_FIELD_IS_NOT_MAPPED_AGGEREGATION("STATSERR_15", "Measure field is not mapped as aggregation field"),
    NO_FILTER_RESULT_FOUND("STATSERR_16", "No results found for the filter"),
    AGGREGATED_VALUE_NOT_FETCHED("STATSERR_17", "Aggregated value could not be fetched"),
    COMPUTATION_FAILURE("STATSERR_18", "Computation of the statistics failed"),
    INSUFFICIENT_DATA_POINTS("STATSERR_19", "Insufficient data points"),
    MEAN_IS_ZERO("STATSERR_20", "Mean is zero"),
    RESULT_UNDEFINED("STATSERR_21", "Result is undefined");

    /**
     * Set only by the constructor, and there are no setters, so each constant's code and message
     * never change.
     */
    private String errorCode,errorMessage;
    private static final String DEFAULT_ERROR_MESSAGE = "Statistics Failed!!!";

    StatisticsErrorCodes(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public static String getErrMessageUsingErrCode(String errorCode) {
        for (StatisticsErrorCodes statisticsErrorCode : StatisticsErrorCodes.values()) {
            // The match is exact and case-sensitive: "STATSERR_3" gives "Required field is
            // missing", but "statserr_3" or " STATSERR_3" matches nothing. A null code matches
            // nothing either, since equals(null) is false.
            if (statisticsErrorCode.getErrorCode().equals(errorCode)) {
                return statisticsErrorCode.getErrorMessage();
            }
        }
        // Reached for every code that has no constant, e.g. "STATSERR_22".
        return DEFAULT_ERROR_MESSAGE;
    }
}
