package com.adventnet.zoho.search.statistics.reduce;

import com.adventnet.zoho.search.statistics.CommonStatisticsComponents;
import com.adventnet.zoho.search.statistics.StatisticsErrorCodes;
import com.adventnet.zoho.search.statistics.StatisticsInput;

import org.json.JSONObject;

/**
 * Reducer implementation for calculating the standard deviation.
 */
public class StdDevReducer extends Reducer {

    // Variables to store cumulative sums and count
    private double sumX = 0.0;  // Sum of values
    private double sumXX = 0.0; // Sum of squares of values
    int count = 0;              // Count of data points

    /**
     * Each call adds one partial result's sums and count, so partial results can be merged in any
     * order before getValue is called.
     */
    @Override
    public void doWork(StatisticsInput statisticsInput, Object obj) {
        // Cast the input object to a JSONObject
        JSONObject computedValues = (JSONObject) obj;
        // Accumulate values by extracting them from the JSON object
        sumX += computedValues.getDouble(CommonStatisticsComponents.SUM_X.name());
        sumXX += computedValues.getDouble(CommonStatisticsComponents.SUM_XX.name());
        count += computedValues.getInt(CommonStatisticsComponents.COUNT.name());
    }

    /**
     * This is the population form, dividing by count. Example: 2, 4, 6 give mean 4, variance 56/3
     * - 16 (about 2.667) and a result of about 1.633. Clamping at zero stops rounding error in
     * sumXX/count - mean² from producing a NaN square root.
     */
    @Override
    public Object getValue(StatisticsInput statisticsInput) {
        // Check if there are enough data points to calculate standard deviation
        if (count < 3) {
            // Fewer than three points in total returns this error code instead of a number, so
            // callers must handle a non-Double result.
            return StatisticsErrorCodes.INSUFFICIENT_DATA_POINTS.getErrorCode(); // Return error code for insufficient data
        }

        // Calculate the mean of the values
        double mean = sumX / count;
        // Calculate the variance using the formula: variance = (Σ(x^2) / n) - (mean^2)
        double variance = (sumXX / count) - (mean * mean);
        
        // Ensure the variance is not negative
        variance = Math.max(variance, 0);
        
        // Calculate the standard deviation as the square root of variance
        return Math.sqrt(variance);
    }
}
