/*
 * Turns a reduced group-by result into a flat list of key and value pairs, one per bucket in input
 * order, and keeps null measures together with their reason. Bucket keys come from getBucketValue,
 * which formats date buckets by granularity and uses the raw value otherwise.
 */
package com.adventnet.zoho.search.statistics.reduce;

import com.adventnet.zoho.search.aggregations.GroupByAggregator;
import com.adventnet.zoho.search.searchanalytics.Type;
import com.adventnet.zoho.search.searchanalytics.resultobjects.AnalyticsResult;
import com.adventnet.zoho.search.statistics.StatisticsInput;

import org.json.JSONArray;
import org.json.JSONObject;

public class SimpleReducer extends Evaluator {
    @Override
    public AnalyticsResult compute(JSONArray reducedGrpByAggValue, StatisticsInput statisticsInput, GroupByAggregator groupByAggregator, Type analyticsType) throws Exception {
        // Granularity is looked up only for date group-bys; for other group-bys, type stays null
        // and getBucketValue ignores it.
        boolean isDateField = groupByAggregator.isDateField();
        com.adventnet.zoho.search.statistics.Type.TimeGranularity type = null;
        if (isDateField) {
            JSONObject dateParams = groupByAggregator.getDateParms();
            String dateType = dateParams.getString("dateaggregation_type");
            type = com.adventnet.zoho.search.statistics.Type.TimeGranularity.getIntervalType(dateType);
        }
        JSONArray resultBuckets = new JSONArray();
        // Unlike ContributionReducer, this loop emits buckets in array order and keeps every
        // duplicate key.
        for (int i = 0; i < reducedGrpByAggValue.length(); i++) {

            JSONObject groupObj = reducedGrpByAggValue.getJSONObject(i);

            String bucketValue = getBucketValue(groupObj.getJSONObject("bucket_value"), isDateField, type);
            // Only the first measure of the first child is read.
            JSONArray measureBucket = groupObj.getJSONArray("child").getJSONObject(0).getJSONArray("measure_info");
            JSONObject measureObj = measureBucket.getJSONObject(0);
            Object measureValue = measureObj.get("value");

            JSONObject innerBucket = new JSONObject();

            innerBucket.put("key", bucketValue);

            // A JSON null measure stays null in the output, and the measure entry's reason is
            // copied alongside it; any other value must be a Number.
            if (measureValue == JSONObject.NULL) {
                innerBucket.put("value", JSONObject.NULL);
                innerBucket.put("reason", measureObj.get("reason"));
            } else {
                Double value = ((Number) measureValue).doubleValue();
                innerBucket.put("value", value);
            }

            resultBuckets.put(innerBucket);
        }
        // The measure type comes from the first entry of the aggregator's measure JSON.
        String measureType = groupByAggregator.getMeasureJSON().getJSONObject(0).getString("measure_type");
        return new AnalyticsResult(analyticsType, statisticsInput.getDimensionField(), statisticsInput.getMeasureFields(), resultBuckets, measureType, false);

    }

    /**
     * Key formats are as follows. DAY gives the date string unchanged, WEEK gives <year>-W<week>,
     * MONTH gives <year>-<month> with the month string as given, QUARTER gives <year>-Q<quarter>,
     * and YEAR gives the year alone. Numbers come from getInt and are not padded, and any other
     * granularity throws.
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
