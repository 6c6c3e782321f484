/*
 * Adds no state of its own; the name, type and field-to-type map are all kept by StatisticsInput.
 */
package com.adventnet.zoho.search.statistics;

import org.json.JSONObject;

/**
 * Coefficient of variation of the measure field, in percent, reduced from the shards' partial sums (CoVReducer).
 */
public class CoVStatistics extends StatisticsInput {

    public CoVStatistics(String statisticsName, Type statsType, JSONObject fieldNameVsType) {
        super(statisticsName, statsType, fieldNameVsType);
    }
}
