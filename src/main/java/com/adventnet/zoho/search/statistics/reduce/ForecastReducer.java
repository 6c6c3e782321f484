/*
 * Forecasts a measure over a date group-by. The reduced buckets are serialized to JSON text and
 * turned into parallel timestamp and value lists. A statistics handler uses these lists, with the
 * requested number of forecast points, to produce the forecast JSON, which is wrapped in an
 * analytics result.
 */
package com.adventnet.zoho.search.statistics.reduce;

import com.adventnet.zoho.search.aggregations.GroupByAggregator;
import com.adventnet.zoho.search.searchanalytics.Type;
import com.adventnet.zoho.search.searchanalytics.resultobjects.AnalyticsResult;
import com.adventnet.zoho.search.statistics.ForecastStatistics;
import com.adventnet.zoho.search.statistics.StatisticsInput;
import com.adventnet.zoho.search.statistics.util.ZLabsStatisticsHandler;
import com.adventnet.zoho.search.statistics.util.ZLabsStatisticsUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ForecastReducer extends Evaluator {
    @Override
    public AnalyticsResult compute(JSONArray reducedGrpByAggValue, StatisticsInput statisticsInput, GroupByAggregator groupByAggregator, Type analyticsType) throws Exception {

        // Unlike the contribution and simple evaluators, this one reads the date parameters
        // without checking isDateField.
        JSONObject dateParams = groupByAggregator.getDateParms();

        String dateType = dateParams.getString("dateaggregation_type");

        com.adventnet.zoho.search.statistics.Type.TimeGranularity granularity = com.adventnet.zoho.search.statistics.Type.TimeGranularity.getIntervalType(dateType);

        ArrayList<Long> timeStamps = new ArrayList<>();

        ArrayList<Double> timeSeries = new ArrayList<>();

        ZLabsStatisticsUtil zLabsStatisticsUtil = new ZLabsStatisticsUtil();

        // buildSeries fills the two empty lists in place, and the handler below is built from
        // them, so both lists must exist before this call.
        zLabsStatisticsUtil.buildSeries(reducedGrpByAggValue.toString(), granularity, timeStamps, timeSeries);

        // The cast requires a ForecastStatistics input, which supplies the forecast point count
        // passed to the handler.
        ZLabsStatisticsHandler zLabsStatisticsHandler = new ZLabsStatisticsHandler(timeStamps, timeSeries, ((ForecastStatistics)statisticsInput).getForecastPoints(), granularity);

        JSONObject forecastResult = zLabsStatisticsHandler.getForecast();

        String measureType = groupByAggregator.getMeasureJSON().getJSONObject(0).getString("measure_type");
        return new AnalyticsResult(analyticsType, statisticsInput.getDimensionField(), statisticsInput.getMeasureFields(), forecastResult, measureType, false);

    }
}
