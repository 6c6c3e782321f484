/*
 * Makes a standard deviation input that is both a StdDevStatistics and an AggregatorProvider; the
 * constructor passes the name, kind and field types up and keeps the aggregator.
 */
package com.adventnet.zoho.search.statistics;

import com.adventnet.zoho.search.aggregations.GroupByAggregator;

import org.json.JSONObject;

/**
 * The same statistic per bucket of a group-by over the dimension field.
 */
public class StdDevStatisticsWithAggregator extends StdDevStatistics implements AggregatorProvider {

    /**
     * Final, so the aggregator given to the constructor is the one getAggregator always returns.
     */
    private final GroupByAggregator aggregator;

    public StdDevStatisticsWithAggregator(String statisticsName, Type statsType, JSONObject fieldNameVsType, GroupByAggregator aggregator) {
        super(statisticsName, statsType, fieldNameVsType);
        this.aggregator = aggregator;
    }

    @Override
    public GroupByAggregator getAggregator() {
        return aggregator;
    }
}
