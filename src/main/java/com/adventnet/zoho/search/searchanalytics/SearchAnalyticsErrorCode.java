/*
 * Pairs each analytics failure with a code string and a message, and maps a code back to its
 * message. The lookup scans every constant and returns the generic failure message when no code
 * matches.
 */
package com.adventnet.zoho.search.searchanalytics;

public enum SearchAnalyticsErrorCode {
    INTERNAL_SERVER_ERROR("ANALYTICERR_1","Internal server error"),
    NO_RESULTS_FOUND("ANALYTICERR_2","No results matches the search query");

    private String errorCode,errorMessage;
    private static final String DEFAULT_ERROR_MESSAGE = "Analytics Failed!!!";

    SearchAnalyticsErrorCode(String errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * The code must be non-null, since equals is called on it; matching is exact and
     * case-sensitive.
     */
    public static String getErrMessageUsingErrCode(String errorCode){
        for(SearchAnalyticsErrorCode analyticsErrorCode: SearchAnalyticsErrorCode.values()){
            if(errorCode.equals(analyticsErrorCode.getErrorCode())){
                return analyticsErrorCode.getErrorMessage();
            }
        }
        return DEFAULT_ERROR_MESSAGE;
    }
}
