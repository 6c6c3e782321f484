/*
 * Holds shared analytics constants; the nested ResultStatus maps each outcome to the lowercase
 * text written for it.
 */
package com.adventnet.zoho.search.searchanalytics;

/**
 * Constants of the search analytics results.
 */
public class SearchAnalyticsConstants {

    /**
     * Outcome of one analytics result, written as its "status" text.
     */
    public enum ResultStatus {
        SUCCESS("success"),
        ERROR("error");

        /**
         * Lowercase text, unlike name(), which gives SUCCESS or ERROR.
         */
        private final String status;

        ResultStatus(String status) {
            this.status = status;
        }

        public String getStatus() {
            return status;
        }
    }
}
