/*
 * Common contract for evaluators that take an already reduced group-by bucket array, together with
 * the statistics input and the aggregator that produced it, and build one analytics result.
 */
package com.adventnet.zoho.search.statistics.reduce;

import com.adventnet.zoho.search.aggregations.GroupByAggregator;
import com.adventnet.zoho.search.searchanalytics.Type;
import com.adventnet.zoho.search.searchanalytics.resultobjects.AnalyticsResult;
import com.adventnet.zoho.search.statistics.StatisticsInput;

import org.json.JSONArray;

public abstract class Evaluator {

    public abstract AnalyticsResult compute(JSONArray reducedGrpByAggValue, StatisticsInput statisticsInput, GroupByAggregator groupByAggregator, Type analyticsType ) throws Exception;
}
