/*
 * Keeps the request's name, type and fields so that the failure can be reported under the same
 * name.
 */
package com.adventnet.zoho.search.statistics;

import org.json.JSONObject;

/**
 * A requested statistic that failed validation. It is not run; its error code is reported in its
 * place.
 */
public class InvalidStatistics extends StatisticsInput {

    /**
     * Null until setErrorCode is called; there is no constructor argument for it.
     */
    private String errorCode;

    public InvalidStatistics(String statisticsName, Type statsType, JSONObject fieldNameVsType) {
        super(statisticsName, statsType, fieldNameVsType);
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }
}
