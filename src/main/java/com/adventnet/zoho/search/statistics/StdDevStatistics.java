/*
 * Input for a standard deviation over the whole measure field; it adds nothing to StatisticsInput,
 * its constructor only passes the name, kind and field types up, and it holds no aggregator.
 */
package com.adventnet.zoho.search.statistics;

import org.json.JSONObject;

/**
 * Population standard deviation of the measure field, reduced from the shards' partial sums (StdDevReducer).
 */
public class StdDevStatistics extends StatisticsInput {

    public StdDevStatistics(String statisticsName, Type statsType, JSONObject fieldNameVsType) {
        super(statisticsName, statsType, fieldNameVsType);
    }
}
