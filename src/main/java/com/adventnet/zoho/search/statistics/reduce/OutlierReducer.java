/*
 * Finds outlying buckets in a group-by result. Each bucket's first measure value is keyed by a
 * label built from its bucket value. The resulting map goes to an outlier analyzer, with a fixed
 * threshold and the method chosen on the input, and the analyzer's JSON is returned as an
 * analytics result. Date group-bys label buckets by granularity; other group-bys use the raw
 * value.
 */
package com.adventnet.zoho.search.statistics.reduce;

import com.adventnet.zoho.search.aggregations.GroupByAggregator;
import com.adventnet.zoho.search.searchanalytics.Type;
import com.adventnet.zoho.search.searchanalytics.resultobjects.AnalyticsResult;
import com.adventnet.zoho.search.statistics.OutlierStatistics;
import com.adventnet.zoho.search.statistics.StatisticsInput;
import com.adventnet.zoho.search.statistics.util.OutlierAnalyzer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class OutlierReducer extends Evaluator {
    @Override
    public AnalyticsResult compute(JSONArray reducedGrpByAggValue, StatisticsInput statisticsInput, GroupByAggregator groupByAggregator, Type analyticsType) throws Exception {

        // Granularity is resolved only for date group-bys; otherwise type stays null and
        // getBucketValue never reads it.
        boolean isDateField = groupByAggregator.isDateField();
        com.adventnet.zoho.search.statistics.Type.TimeGranularity type = null;
        if (isDateField) {
            JSONObject dateParams = groupByAggregator.getDateParms();
            String dateType = dateParams.getString("dateaggregation_type");
            type = com.adventnet.zoho.search.statistics.Type.TimeGranularity.getIntervalType(dateType);
        }

        Map<String, Double> bucketValueMap = new HashMap<>();

        int count = reducedGrpByAggValue.length();

        for (int i = 0; i < count; i++) {

            JSONObject groupObj = reducedGrpByAggValue.getJSONObject(i);

            String bucketValue = getBucketValue(groupObj.getJSONObject("bucket_value"), isDateField, type);
            // Only the first child and its first measure entry are read, so a bucket's other
            // measures play no part.
            JSONArray measureBucket = groupObj.getJSONArray("child").getJSONObject(0).getJSONArray("measure_info");
            JSONObject measureObj = measureBucket.getJSONObject(0);
            Object measureValue = measureObj.get("value");
            // Every value is cast straight to Number, unlike ContributionReducer, which skips
            // entries that are not numbers.
            double value = ((Number) measureValue).doubleValue();

            // A label seen twice keeps the value from the later bucket.
            bucketValueMap.put(bucketValue, value);
        }

        // The threshold is fixed here rather than taken from the statistics input.
        double threshold = 2;
        OutlierAnalyzer outlierAnalyzer = new OutlierAnalyzer(bucketValueMap, threshold);

        com.adventnet.zoho.search.statistics.Type.OutlierMethods method = ((OutlierStatistics)statisticsInput).getMethod();
        JSONObject outlierResultObj = outlierAnalyzer.analyze(method);

        String measureType = groupByAggregator.getMeasureJSON().getJSONObject(0).getString("measure_type");
        return new AnalyticsResult(analyticsType, statisticsInput.getDimensionField(), statisticsInput.getMeasureFields(), outlierResultObj, measureType, false);

    }

    /**
     * Builds the map key. DAY uses the date string as given, WEEK and QUARTER give <year>-W<week>
     * and <year>-Q<quarter> without zero padding, MONTH joins the year with the month string, and
     * YEAR uses the year alone. Any other granularity, including null on a date field, throws.
     */
    private String getBucketValue(JSONObject bucketValueObj, boolean isDateField, com.adventnet.zoho.search.statistics.Type.TimeGranularity type) throws Exception {

        String bucketValue;

        if (isDateField) {

            if (type == com.adventnet.zoho.search.statistics.Type.TimeGranularity.DAY) {
                bucketValue = bucketValueObj.getString("date");
            }
            else if (type == com.adventnet.zoho.search.statistics.Type.TimeGranularity.WEEK) {
                bucketValue = bucketValueObj.getInt("year") + "-W" + bucketValueObj.getInt("week");
            }
            else if (type == com.adventnet.zoho.search.statistics.Type.TimeGranularity.MONTH) {
                bucketValue = bucketValueObj.getInt("year") + "-" + bucketValueObj.getString("month");
            }
            else if (type == com.adventnet.zoho.search.statistics.Type.TimeGranularity.QUARTER) {
                bucketValue = bucketValueObj.getInt("year") + "-Q" + bucketValueObj.getInt("quarter");
            }
            else if (type == com.adventnet.zoho.search.statistics.Type.TimeGranularity.YEAR) {
                bucketValue = bucketValueObj.getInt("year") + "";
            }
            else {
                throw new Exception("unsupported type found in date aggregation");
            }

        } else {
            bucketValue = bucketValueObj.getString("value");
        }

        return bucketValue;
    }

}
