/*
 * Decides whether a zero-filled numeric series is dense enough to model, then runs one STL
 * forecast through the ZLabs ForecastHandler and reports the seasonality frequency, the forecast
 * values or a fitted trend direction as JSON. The constructor validates the input and computes the
 * sparsity verdict once. Each public method checks that verdict first and, if the series is
 * sparse, returns an object with its availability key false plus a reason. The first successful
 * forecast is cached, so later calls on the same instance reuse it. Exceptions from the forecast
 * are returned as that same error object.
 */
package com.adventnet.zoho.search.statistics.util;

import com.adventnet.zoho.search.statistics.Type;
import com.zlabs.ml.timeseries.forecast.Forecast;
import com.zlabs.ml.timeseries.forecast.ForecastHandler;
import com.zlabs.ml.timeseries.forecast.ForecastParameters;
import com.zlabs.ml.timeseries.stl.STLForecastFitDetails;

import java.util.ArrayList;

import org.json.JSONObject;


public class ZLabsStatisticsHandler {

    /**
     * Held by reference. Index i here pairs with index i of timeSeries.
     */
    private final ArrayList<Long> timeStamps;
    private final ArrayList<Double> timeSeries;
    private final int pointsToForecast;
    private final Type.TimeGranularity granularity;

    /**
     * Null until the first successful fit; a failed fit leaves it null, so the next call tries
     * again.
     */
    private Forecast cachedForecast;

    // Sparsity info
    private final SparsityResult sparsity;

    /**
     * Sparsity is computed last because checkSparsity reads the granularity field, which must
     * already be assigned.
     */
    public ZLabsStatisticsHandler(ArrayList<Long> timeStamps,
                                  ArrayList<Double> timeSeries,
                                  int pointsToForecast, Type.TimeGranularity granularity) {
        if (timeStamps == null || timeSeries == null) {
            throw new IllegalArgumentException("Input lists cannot be null.");
        }
        if (timeStamps.size() != timeSeries.size()) {
            throw new IllegalArgumentException("Timestamps and series must have the same length.");
        }
        if (timeStamps.isEmpty()) {
            throw new IllegalArgumentException("Input series cannot be empty.");
        }
        if (pointsToForecast <= 0) {
            throw new IllegalArgumentException("Forecast points must be positive.");
        }

        this.timeStamps = timeStamps;
        this.timeSeries = timeSeries;
        this.pointsToForecast = pointsToForecast;
        this.granularity = granularity;
        this.sparsity = checkSparsity(timeSeries);
    }

    // --- Helper class for sparsity result ---
    public static class SparsityResult {
        public final boolean sparse;
        public final String reason;

        public SparsityResult(boolean sparse, String reason) {
            this.sparse = sparse;
            this.reason = reason;
        }
    }

    // --- Sparsity Checker ---
    private SparsityResult checkSparsity(ArrayList<Double> series) {
        int total = series.size();
        long nonZero = 0l;
        for (Double seriesVal: series) {
            if (seriesVal != 0) nonZero += 1;
        }

        // Check minimum non-zero points
        int minNonZeroPoints = 7;
        if (nonZero < minNonZeroPoints) {
            return new SparsityResult(true, "Too few non-zero values (<" + minNonZeroPoints + ")");
        }

        // Check density
        double densityThreshold = 0.75;
        double density = (double) nonZero / total;
        if (density < densityThreshold) {
            return new SparsityResult(true, "Too sparse (density < " + densityThreshold*100 + "%)");
        }

        // Check largest gap between non-zero values
        int maxGap = maxNonZeroGap(series);
        // QUARTER has no case, so it skips the gap check. Gaps count buckets, so for YEAR a single
        // zero year between two non-zero years gives gap 2 and marks the series sparse.
        switch (granularity) {
            case MONTH:
                if (maxGap > 6) return new SparsityResult(true, "Non zero Gap > 6 months");
                break;
            case WEEK:
                if (maxGap > 3*4) return new SparsityResult(true, "Non zero Gap > 12 weeks");
                break;
            case DAY:
                if (maxGap > 30) return new SparsityResult(true, "Non zero Gap > 30 days");
                break;
            case YEAR:
                if (maxGap > 1) return new SparsityResult(true, "Non zero Gap > 1 year");
                break;
        }

        return new SparsityResult(false, "");
    }

    /**
     * Returns the largest index distance between consecutive non-zero entries; leading and
     * trailing zeros don't count. Non-zero positions 1, 3 and 9 give gaps 2 and 6, so it returns
     * 6. Adjacent values give 1, and fewer than two non-zero values give 0.
     */
    private int maxNonZeroGap(ArrayList<Double> series) {
        int last = -1;
        int max = 0;
        for (int i = 0; i < series.size(); i++) {
            if (series.get(i) != 0) {
                if (last != -1) {
                    max = Math.max(max, i - last);
                }
                last = i;
            }
        }
        return max;
    }

    /**
     * The sparsity check is repeated here so that no caller can fit a sparse series. Only STL
     * models are requested, matching getTrend, which reads the STL fit details from the result.
     */
    private Forecast getForecastObj() throws Exception {
        if (cachedForecast != null) return cachedForecast;

        if (sparsity.sparse) {
            throw new IllegalStateException("Time series too sparse for forecasting: " + sparsity.reason);
        }

        // Parameters
        ForecastParameters params = new ForecastParameters();
        params.setForecastModels(new ForecastParameters.ForecastModel[]{
                ForecastParameters.ForecastModel.STL_MODELS
        });
        params.setForecast(pointsToForecast);

        ForecastHandler handler = new ForecastHandler();
        cachedForecast = handler.forecast(timeStamps, timeSeries, params);

        return cachedForecast;
    }

    // ------------------ Public APIs ------------------

    public JSONObject getSeasonality() {
        // On success this returns the frequency found by the forecast. Otherwise it returns the
        // sparsity reason or the exception message.
        if (sparsity.sparse) {
            return buildErrorResponse("seasonalityAvailable", sparsity.reason);
        }
        try {
            Forecast forecast = getForecastObj();
            JSONObject result = new JSONObject();
            result.put("seasonalityAvailable", true);
            result.put("frequency", forecast.getFrequency());
            return result;
        } catch (Exception e) {
            return buildErrorResponse("seasonalityAvailable", e.getMessage());
        }
    }

    /**
     * The number of forecast values follows the pointsToForecast given to the constructor.
     */
    public JSONObject getForecast() {
        if (sparsity.sparse) {
            return buildErrorResponse("forecastAvailable", sparsity.reason);
        }
        try {
            Forecast forecast = getForecastObj();
            JSONObject result = new JSONObject();
            result.put("forecastAvailable", true);
            result.put("forecasts", forecast.getForecast());
            return result;
        } catch (Exception e) {
            return buildErrorResponse("forecastAvailable", e.getMessage());
        }
    }

    /**
     * Fits a least-squares line to the STL trend against index 0..n-1 and rates its slope relative
     * to the mean trend level. For example, the trend 10, 12, 14, 16 gives slope 2, R² 1 and
     * normalized slope 2/13 ≈ 0.154, which is "Strong Upward".
     */
    public JSONObject getTrend() {
        if (sparsity.sparse) {
            return buildErrorResponse("trendAvailable", sparsity.reason);
        }

        STLForecastFitDetails details;
        try {
            Forecast forecast = getForecastObj();
            details = forecast.getSTLForecastFitDetails();
        } catch (Exception e) {
            return buildErrorResponse("trendAvailable", e.getMessage());
        }

        if (details == null || details.getTrend() == null) {
            return buildErrorResponse("trendAvailable", "STL trend component unavailable");
        }

        double[] trend = details.getTrend();
        int n = trend.length;
        double[] x = new double[n];
        for (int i = 0; i < n; i++) {
            x[i] = i;
        }

        double slope = computeSlope(x, trend);
        double intercept = computeIntercept(x, trend, slope);
        double r2 = computeR2(x, trend, slope, intercept);

        double meanTrend = mean(trend);
        // A zero mean gives 0 here rather than a division by zero. The sign of the slope is
        // dropped and passed on separately.
        double normSlope = (meanTrend == 0) ? 0.0 : Math.abs(slope) / meanTrend;

        String classification = classifyTrend(slope, normSlope, r2);

        JSONObject result = new JSONObject();
        result.put("trendAvailable", true);
        result.put("trendDirection", classification);
        result.put("slope", slope);
        result.put("normalizedSlope", normSlope);
        result.put("r2", r2);

        return result;
    }

    // ------------------ Helpers ------------------

    private JSONObject buildErrorResponse(String keyName, String reason) {
        JSONObject error = new JSONObject();
        error.put(keyName, false);
        error.put("reason", reason);
        return error;
    }

    // --- Math helpers for trend ---

    private double computeSlope(double[] x, double[] y) {
        // The slope is Σ(x−x̄)(y−ȳ) / Σ(x−x̄)². With x = 0..n-1 the denominator is zero only when
        // there are fewer than two points, and then the slope is 0.
        int n = x.length;
        double meanX = mean(x);
        double meanY = mean(y);
        double num = 0.0, den = 0.0;
        for (int i = 0; i < n; i++) {
            num += (x[i] - meanX) * (y[i] - meanY);
            den += (x[i] - meanX) * (x[i] - meanX);
        }
        return (den == 0) ? 0.0 : num / den;
    }

    /**
     * The fitted line passes through the point of means. In the example above this gives 13 −
     * 2·1.5 = 10.
     */
    private double computeIntercept(double[] x, double[] y, double slope) {
        return mean(y) - slope * mean(x);
    }

    /**
     * R² = 1 − SSres/SStot. A constant trend has SStot 0 and returns 0, which classifyTrend reads
     * as "No Clear Trend".
     */
    private double computeR2(double[] x, double[] y, double slope, double intercept) {
        double meanY = mean(y);
        double ssTot = 0.0;
        double ssRes = 0.0;
        for (int i = 0; i < y.length; i++) {
            double predicted = intercept + slope * x[i];
            ssTot += Math.pow(y[i] - meanY, 2);
            ssRes += Math.pow(y[i] - predicted, 2);
        }
        return (ssTot == 0) ? 0.0 : 1 - (ssRes / ssTot);
    }

    private double mean(double[] arr) {
        double sum = 0.0;
        for (double v : arr) sum += v;
        return sum / arr.length;
    }

    /**
     * An R² below 0.3 overrides everything else. Otherwise the sign of the slope picks the
     * direction, and normSlope picks the strength: strong above 0.10, plain above 0.03, weak above
     * 0.01, else "Flat". A zero slope takes the downward branch but ends as "Flat".
     */
    private String classifyTrend(double slope, double normSlope, double r2) {
        if (r2 < 0.3) {
            return "No Clear Trend";
        }
        if (slope > 0) {
            if (normSlope > 0.10) return "Strong Upward";
            if (normSlope > 0.03) return "Upward";
            if (normSlope > 0.01) return "Weak Upward";
        } else {
            if (normSlope > 0.10) return "Strong Downward";
            if (normSlope > 0.03) return "Downward";
            if (normSlope > 0.01) return "Weak Downward";
        }
        return "Flat";
    }
}
