/*
 * Holds the inputs of a contribution statistic: the shared name, type and field map in
 * StatisticsInput, plus the bucket names to report and the group-by that forms the buckets.
 */
package com.adventnet.zoho.search.statistics;

import com.adventnet.zoho.search.aggregations.GroupByAggregator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Share in percent of each bucket of the dimension in the measure's total (ContributionReducer).
 * values, when given, names the buckets to report.
 */
public class ContributionStatistics extends StatisticsInput implements AggregatorProvider {

    /**
     * Kept as passed, not copied; no null check is made.
     */
    private final JSONArray values;
    private final GroupByAggregator aggregator;

    public ContributionStatistics(String statisticsName, Type statsType, JSONObject fieldNameVsType, JSONArray values, GroupByAggregator aggregator) {
        super(statisticsName, statsType, fieldNameVsType);
        this.values = values;
        this.aggregator = aggregator;
    }

    public JSONArray getValues() {
        return values;
    }

    @Override
    public GroupByAggregator getAggregator() {
        return aggregator;
    }
}
