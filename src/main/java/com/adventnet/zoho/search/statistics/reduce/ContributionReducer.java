/*
 * Reports each bucket's share of the total measure as a percentage rounded to two places. compute
 * collects the first measure value per bucket label and sums them into a total. It then filters by
 * the values requested on the ContributionStatistics input and divides each kept value by the full
 * total, so buckets that are filtered out still count toward the denominator. Bucket labels follow
 * the same date-granularity formats as the other evaluators.
 */
package com.adventnet.zoho.search.statistics.reduce;

import com.adventnet.zoho.search.aggregations.GroupByAggregator;
import com.adventnet.zoho.search.searchanalytics.Type;
import com.adventnet.zoho.search.searchanalytics.resultobjects.AnalyticsResult;
import com.adventnet.zoho.search.statistics.ContributionStatistics;
import com.adventnet.zoho.search.statistics.StatisticsInput;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContributionReducer extends Evaluator {
    @Override
    public AnalyticsResult compute(JSONArray reducedGrpByAggValue, StatisticsInput statisticsInput, GroupByAggregator groupByAggregator, Type analyticsType) throws Exception {

        boolean isDateField = groupByAggregator.isDateField();
        com.adventnet.zoho.search.statistics.Type.TimeGranularity type = null;
        if (isDateField) {
            JSONObject dateParams = groupByAggregator.getDateParms();
            String dateType = dateParams.getString("dateaggregation_type");
            type = com.adventnet.zoho.search.statistics.Type.TimeGranularity.getIntervalType(dateType);
        }
        Map<String, Double> bucketValueMap = new HashMap<>();
        double total = 0;

        for (int i = 0; i < reducedGrpByAggValue.length(); i++) {

            JSONObject groupObj = reducedGrpByAggValue.getJSONObject(i);

            String bucketValue = getBucketValue(groupObj.getJSONObject("bucket_value"), isDateField, type);
            JSONArray measureBucket = groupObj.getJSONArray("child").getJSONObject(0).getJSONArray("measure_info");
            JSONObject measureObj = measureBucket.getJSONObject(0);
            Object measureValue = measureObj.get("value");

            // Measures that are not numbers, such as JSON null, are left out of both the map and
            // the total.
            if (measureValue instanceof Number) {

                double value = ((Number) measureValue).doubleValue();

                bucketValueMap.put(bucketValue, value);

                // The total covers every numeric bucket and is built before any filtering by
                // requested values.
                total += value;
            }
        }

        // The cast requires a ContributionStatistics input; a null values array becomes an empty
        // set, which means no filter.
        Set<String> requiredValueSet = extractRequiredValues(((ContributionStatistics) statisticsInput).getValues());

        JSONArray resultBuckets = new JSONArray();

        // Output order follows HashMap iteration, not the order of the input buckets.
        for (Map.Entry<String, Double> entry : bucketValueMap.entrySet()) {

            String key = entry.getKey();

            // An empty requested set keeps every bucket; otherwise only labels found in the set
            // are emitted.
            if (!requiredValueSet.isEmpty() && !requiredValueSet.contains(key)) {
                continue;
            }

            double val = entry.getValue();

            // For example, values 1 and 2 give a total of 3, so the first bucket's share is
            // 33.333… and is output as 33.33.
            double contribution = (val / total) * 100;

            JSONObject innerBucket = new JSONObject();

            innerBucket.put("key", key);

            innerBucket.put("value", round(contribution, 2));

            resultBuckets.put(innerBucket);
        }

        String measureType = groupByAggregator.getMeasureJSON().getJSONObject(0).getString("measure_type");

        return new AnalyticsResult(analyticsType, statisticsInput.getDimensionField(), statisticsInput.getMeasureFields(), resultBuckets, measureType, false);
    }

    /**
     * Copies the requested values into a set, reading each element with getString.
     */
    private Set<String> extractRequiredValues(JSONArray arr) {

        if (arr == null) {
            return Collections.emptySet();
        }

        Set<String> set = new HashSet<>();

        for (int i = 0; i < arr.length(); i++) {
            set.add(arr.getString(i));
        }

        return set;
    }

    /**
     * Scales by 10^precision, rounds to the nearest long with Math.round (halves go toward
     * positive infinity), then scales back: 33.3333 becomes 3333.33, then 3333, then 33.33.
     */
    private double round(double value, int precision)
    {
        double factor = Math.pow(10, precision);

        return Math.round(value * factor) / factor;
    }

    /**
     * Builds the bucket label. DAY uses the date string, WEEK gives <year>-W<week>, MONTH gives
     * <year>-<month string>, QUARTER gives <year>-Q<quarter> and YEAR gives the year alone, with
     * no padding. Requested values must use these formats to match, and any other granularity
     * throws.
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
