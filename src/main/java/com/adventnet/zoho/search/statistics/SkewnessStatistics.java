/*
 * Input of a skewness statistic that adds to StatisticsInput only the group-by aggregator, which
 * it hands back through AggregatorProvider.
 */
package com.adventnet.zoho.search.statistics;

import com.adventnet.zoho.search.aggregations.GroupByAggregator;

import org.json.JSONObject;

/**
 * Skewness of the measure over the buckets of the dimension (SkewnessReducer).
 */
public class SkewnessStatistics extends StatisticsInput implements AggregatorProvider {

    /**
     * Fixed at construction and stored exactly as given, since the constructor does not check it.
     */
    private final GroupByAggregator aggregator;

    public SkewnessStatistics(String statisticsName, Type statsType, JSONObject fieldNameVsType, GroupByAggregator aggregator) {
        super(statisticsName, statsType, fieldNameVsType);
        this.aggregator = aggregator;
    }

    @Override
    public GroupByAggregator getAggregator() {
        return aggregator;
    }
}
