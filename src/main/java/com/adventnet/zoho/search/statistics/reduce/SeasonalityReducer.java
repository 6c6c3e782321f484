/*
 * Detects seasonality in a measure over a date group-by. The buckets are serialized and converted
 * into timestamp and value lists. A statistics handler analyzes these lists and produces the
 * seasonality JSON, which is wrapped in an analytics result.
 */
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

public class SeasonalityReducer extends Evaluator {
    @Override
    public AnalyticsResult compute(JSONArray reducedGrpByAggValue, StatisticsInput statisticsInput, GroupByAggregator groupByAggregator, Type analyticsType) throws Exception {

        // The date parameters are read without an isDateField check.
        JSONObject dateParams = groupByAggregator.getDateParms();

        String dateType = dateParams.getString("dateaggregation_type");

        com.adventnet.zoho.search.statistics.Type.TimeGranularity granularity = com.adventnet.zoho.search.statistics.Type.TimeGranularity.getIntervalType(dateType);

        ArrayList<Long> timeStamps = new ArrayList<>();

        ArrayList<Double> timeSeries = new ArrayList<>();

        ZLabsStatisticsUtil zLabsStatisticsUtil = new ZLabsStatisticsUtil();

        // buildSeries fills both empty lists in place before the handler is built from them.
        zLabsStatisticsUtil.buildSeries(reducedGrpByAggValue.toString(), granularity, timeStamps, timeSeries);

        // The third argument is a fixed 3 here; ForecastReducer fills this position from the
        // input's forecast points.
        ZLabsStatisticsHandler zLabsStatisticsHandler = new ZLabsStatisticsHandler(timeStamps, timeSeries, 3, granularity);

        JSONObject seasonality = zLabsStatisticsHandler.getSeasonality();

        String measureType = groupByAggregator.getMeasureJSON().getJSONObject(0).getString("measure_type");
        return new AnalyticsResult(analyticsType, statisticsInput.getDimensionField(), statisticsInput.getMeasureFields(), seasonality, measureType, false);

    }
}
