/*
 * Extends the plain correlation input with a group-by, exposed through AggregatorProvider so that
 * a correlation can be computed per bucket.
 */
package com.adventnet.zoho.search.statistics;

import com.adventnet.zoho.search.aggregations.GroupByAggregator;

import org.json.JSONObject;

/**
 * The same statistic per bucket of a group-by over the dimension field.
 */
public class CorrelationStatisticsWithAggregator extends CorrelationStatistics implements AggregatorProvider {

    /**
     * Set once at construction and never checked for null.
     */
    private final GroupByAggregator aggregator;

    public CorrelationStatisticsWithAggregator(String statisticsName, Type statsType, JSONObject fieldNameVsType, GroupByAggregator aggregator) {
        super(statisticsName, statsType, fieldNameVsType);
        this.aggregator = aggregator;
    }

    @Override
    public GroupByAggregator getAggregator() {
        return aggregator;
    }
}
