/*
 * Adds no state; everything it carries is held by StatisticsInput.
 */
package com.adventnet.zoho.search.statistics;

import org.json.JSONObject;

/**
 * Pearson correlation of the two measure fields, reduced from the shards' partial sums (CorrelationReducer).
 */
public class CorrelationStatistics extends StatisticsInput {

    public CorrelationStatistics(String statisticsName, Type statsType, JSONObject fieldNameVsType) {
        super(statisticsName, statsType, fieldNameVsType);
    }
}
