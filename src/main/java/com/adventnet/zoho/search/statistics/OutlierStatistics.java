/*
 * Holds an outlier request: the shared inputs in StatisticsInput, the group-by over the dimension
 * and the detection method.
 */
package com.adventnet.zoho.search.statistics;

import com.adventnet.zoho.search.aggregations.GroupByAggregator;

import org.json.JSONObject;

/**
 * Buckets of the dimension whose measure is an outlier (OutlierReducer). A request that names no
 * method, or an unknown one, gets AUTO, which lets OutlierAnalyzer choose from the data.
 */
public class OutlierStatistics extends StatisticsInput implements AggregatorProvider {

    private final GroupByAggregator aggregator;
    private final Type.OutlierMethods method;

    public OutlierStatistics(String statisticsName, Type statsType, JSONObject fieldNameVsType, GroupByAggregator aggregator, Type.OutlierMethods method) {
        super(statisticsName, statsType, fieldNameVsType);
        this.aggregator = aggregator;
        // Only a null method is replaced here, so the field is never null. Example: passing null
        // stores AUTO, and passing a named method stores it unchanged.
        this.method = method != null ? method : Type.OutlierMethods.AUTO;
    }

    public Type.OutlierMethods getMethod() {
        return method;
    }

    @Override
    public GroupByAggregator getAggregator() {
        return aggregator;
    }
}
