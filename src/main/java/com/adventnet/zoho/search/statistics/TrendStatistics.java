/*
 * Input of a trend statistic: the base class holds the name, kind and field types, and this class
 * adds the group-by aggregator that is read back through AggregatorProvider.
 */
package com.adventnet.zoho.search.statistics;

import com.adventnet.zoho.search.aggregations.GroupByAggregator;

import org.json.JSONObject;

/**
 * Trend of the measure over the date buckets of the dimension (TrendReducer).
 */
public class TrendStatistics extends StatisticsInput implements AggregatorProvider {

    /**
     * Assigned once in the constructor and never replaced.
     */
    private final GroupByAggregator aggregator;

    public TrendStatistics(String statisticsName, Type statsType, JSONObject fieldNameVsType, GroupByAggregator aggregator) {
        super(statisticsName, statsType, fieldNameVsType);
        this.aggregator = aggregator;
    }

    @Override
    public GroupByAggregator getAggregator() {
        return aggregator;
    }
}
