/*
 * Input of a seasonality statistic: StatisticsInput keeps its name, kind and field types, and
 * through AggregatorProvider this class exposes the group-by whose date buckets it is computed on.
 */
package com.adventnet.zoho.search.statistics;

import com.adventnet.zoho.search.aggregations.GroupByAggregator;

import org.json.JSONObject;

/**
 * Seasonality of the measure over the date buckets of the dimension (SeasonalityReducer).
 */
public class SeasonalityStatistics extends StatisticsInput implements AggregatorProvider {

    /**
     * Set once by the constructor and returned as the same reference by every call to
     * getAggregator.
     */
    private final GroupByAggregator aggregator;

    public SeasonalityStatistics(String statisticsName, Type statsType, JSONObject fieldNameVsType, GroupByAggregator aggregator) {
        super(statisticsName, statsType, fieldNameVsType);
        this.aggregator = aggregator;
    }

    @Override
    public GroupByAggregator getAggregator() {
        return aggregator;
    }
}
