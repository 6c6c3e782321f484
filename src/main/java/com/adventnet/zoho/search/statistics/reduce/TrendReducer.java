package com.adventnet.zoho.search.statistics.reduce;

import com.adventnet.zoho.search.aggregations.GroupByAggregator;
import com.adventnet.zoho.search.searchanalytics.Type;
import com.adventnet.zoho.search.searchanalytics.resultobjects.AnalyticsResult;
import com.adventnet.zoho.search.statistics.StatisticsInput;
import com.adventnet.zoho.search.statistics.util.ZLabsStatisticsHandler;
import com.adventnet.zoho.search.statistics.util.ZLabsStatisticsUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reducer implementation for computing trends over grouped data.
 */
public class TrendReducer extends Evaluator {

    /**
     * Builds a time series from the grouped buckets, at the granularity named in the date
     * parameters, and returns the handler's trend JSON tagged with the first measure's type.
     */
    @Override
    public AnalyticsResult compute(JSONArray reducedGrpByAggValue, StatisticsInput statisticsInput, GroupByAggregator groupByAggregator, Type analyticsType) throws Exception {
        
        // Fetch type of aggregation
        JSONObject dateParams = groupByAggregator.getDateParms();
        // getString throws JSONException if the date parameters lack "dateaggregation_type", so
        // this reducer needs a date-grouped aggregation.
        String dateType = dateParams.getString("dateaggregation_type");
        com.adventnet.zoho.search.statistics.Type.TimeGranularity granularity = com.adventnet.zoho.search.statistics.Type.TimeGranularity.getIntervalType(dateType);

        // Initialize lists to store timestamps and time-series data
        ArrayList<Long> timeStamps = new ArrayList<>();
        ArrayList<Double> timeSeries = new ArrayList<>();

        // Build the time series from the reduced group by aggregation result
        ZLabsStatisticsUtil zLabsStatisticsUtil = new ZLabsStatisticsUtil();
        // The buckets are passed as a JSON string. The two empty lists are handed over to receive
        // timestamps and values before the handler reads them.
        zLabsStatisticsUtil.buildSeries(reducedGrpByAggValue.toString(), granularity, timeStamps, timeSeries);

        // Initialize the trend handler with the built time series and compute trend
        ZLabsStatisticsHandler zLabsStatisticsHandler = new ZLabsStatisticsHandler(timeStamps, timeSeries, 3, granularity);
        JSONObject trendResult = zLabsStatisticsHandler.getTrend();

        // Fetch measure type
        String measureType = groupByAggregator.getMeasureJSON().getJSONObject(0).getString("measure_type");
        
        // Return the analytics result with the computed trend
        return new AnalyticsResult(analyticsType, statisticsInput.getDimensionField(), statisticsInput.getMeasureFields(), trendResult, measureType, false);
    }

}
