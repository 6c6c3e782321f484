/*
 * Merges partial sums of x, y, their squares and their product from several computed results. It
 * then returns the Pearson correlation coefficient from the merged totals, or an error-code string
 * when the coefficient can't be formed.
 */
package com.adventnet.zoho.search.statistics.reduce;

import com.adventnet.zoho.search.statistics.CommonStatisticsComponents;
import com.adventnet.zoho.search.statistics.StatisticsErrorCodes;
import com.adventnet.zoho.search.statistics.StatisticsInput;

import org.json.JSONObject;

public class CorrelationReducer extends Reducer {

    private double sumX = 0;
    private double sumXX = 0;
    private double sumY = 0;
    private double sumYY = 0;
    private double sumXY = 0;
    int count=0;
    public void doWork(StatisticsInput statisticsInput, Object obj)
    {
        JSONObject computedValues = (JSONObject) obj;

        sumX += computedValues.getDouble(CommonStatisticsComponents.SUM_X.name());
        sumXX += computedValues.getDouble(CommonStatisticsComponents.SUM_XX.name());
        sumY += computedValues.getDouble(CommonStatisticsComponents.SUM_Y.name());
        sumYY += computedValues.getDouble(CommonStatisticsComponents.SUM_YY.name());
        sumXY += computedValues.getDouble(CommonStatisticsComponents.SUM_XY.name());
        count += computedValues.getInt(CommonStatisticsComponents.COUNT.name());
    }

    public Object getValue(StatisticsInput statisticsInput)
    {

        // Three merged points are the minimum; below that, an error-code string is returned.
        if(count < 3)
            return StatisticsErrorCodes.INSUFFICIENT_DATA_POINTS.getErrorCode();

        // Pearson r = (n·Σxy − Σx·Σy) / sqrt((n·Σx² − (Σx)²)(n·Σy² − (Σy)²)). For example, x 1, 2,
        // 3 with y 2, 4, 6 give numerator 12, varX 6, varY 24, denominator 12 and r 1.0.
        double numerator = (count * sumXY) - (sumX * sumY);
        double varX = count * sumXX - sumX * sumX;
        double varY = count * sumYY - sumY * sumY;
        double denominator = Math.sqrt(varX * varY);

        double epsilon = 1e-12;
        // A near-zero denominator, or a variance term that is small relative to its sum of
        // squares, means x or y barely varies, so there is no correlation to report.
        if(Math.abs(denominator) < epsilon || !(varX > epsilon * count * sumXX) || !(varY > epsilon * count * sumYY))
            return StatisticsErrorCodes.RESULT_UNDEFINED.getErrorCode();

        return numerator / denominator;
    }
}
