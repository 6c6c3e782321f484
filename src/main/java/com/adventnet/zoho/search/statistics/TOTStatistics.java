/*
 * Input of the bucket-to-bucket growth statistic; like the other aggregated inputs, it stores one
 * group-by aggregator next to the fields of StatisticsInput.
 */
package com.adventnet.zoho.search.statistics;

import com.adventnet.zoho.search.aggregations.GroupByAggregator;

import org.json.JSONObject;

/**
 * Growth in percent of the measure from each date bucket to the next (TOTGReducer).
 */
public class TOTStatistics extends StatisticsInput implements AggregatorProvider {

    /**
     * Final and set only in the constructor, so every call to getAggregator gives the same
     * aggregator.
     */
    private final GroupByAggregator aggregator;

    public TOTStatistics(String statisticsName, Type statsType, JSONObject fieldNameVsType, GroupByAggregator aggregator) {
        super(statisticsName, statsType, fieldNameVsType);
        this.aggregator = aggregator;
    }

    @Override
    public GroupByAggregator getAggregator() {
        return aggregator;
    }
}
