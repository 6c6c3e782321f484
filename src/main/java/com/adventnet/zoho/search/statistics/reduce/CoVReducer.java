/*
 * Folds partial sums from several computed results into running totals, then turns those totals
 * into the coefficient of variation in percent. Reducer.reduce calls doWork once per partial
 * result and getValue once at the end.
 */
package com.adventnet.zoho.search.statistics.reduce;

import com.adventnet.zoho.search.statistics.CommonStatisticsComponents;
import com.adventnet.zoho.search.statistics.StatisticsErrorCodes;
import com.adventnet.zoho.search.statistics.StatisticsInput;

import org.json.JSONObject;

public class CoVReducer extends Reducer {

    private double sumX = 0;
    private double sumXX = 0;
    int count=0;

    public void doWork(StatisticsInput statisticsInput, Object obj)
    {
        JSONObject computedValues = (JSONObject) obj;

        sumX += computedValues.getDouble(CommonStatisticsComponents.SUM_X.name());
        sumXX += computedValues.getDouble(CommonStatisticsComponents.SUM_XX.name());
        count += computedValues.getInt(CommonStatisticsComponents.COUNT.name());
    }

    public Object getValue(StatisticsInput statisticsInput)
    {

        // With fewer than three points overall, getValue returns an error-code string, which
        // Reducer.reduce turns into an error response.
        if(count < 3)
            return StatisticsErrorCodes.INSUFFICIENT_DATA_POINTS.getErrorCode();

        double mean = sumX / count;
        double epsilon = 1e-12;

        if(Math.abs(mean) < epsilon)
            return StatisticsErrorCodes.MEAN_IS_ZERO.getErrorCode();

        // Population variance is E[x²] − mean². For example, 2, 4 and 6 give sumX 12, sumXX 56 and
        // mean 4, so variance is 2.667, deviation is 1.633 and the result is 40.8.
        double variance = (sumXX / count) - (mean * mean);

        // Ensure variance is not negative due to numerical precision
        variance = Math.max(variance, 0);

        double standardDeviation = Math.sqrt(variance);

        return standardDeviation / mean * 100; // CV in percentage
    }
}
