/*
 * Stand-in for the forecasting library: a seasonal-trend decomposition of an equally spaced series
 * and a forecast from it. The seasonal period is the autocorrelation peak of the linearly detrended
 * series (1 when no lag up to half the series stands out). The decomposition alternates seasonal
 * means of the detrended series with a loess trend of the deseasonalised series (commons-math3's
 * LoessInterpolator). The forecast continues the least-squares line of the trend and adds the
 * seasonal mean of each future position.
 */
package com.zlabs.ml.timeseries.forecast;

import com.zlabs.ml.timeseries.stl.STLForecastFitDetails;

import java.util.ArrayList;

import org.apache.commons.math3.analysis.interpolation.LoessInterpolator;
import org.apache.commons.math3.stat.regression.SimpleRegression;

public class ForecastHandler {

	/** Alternations of seasonal and trend fits; ten bring a linear trend plus a fixed pattern to within a millionth. */
	private static final int ITERATIONS = 10;

	/** Loess span when there is no seasonal period. */
	private static final double NON_SEASONAL_SPAN = 0.75;

	public Forecast forecast(ArrayList<Long> timeStamps, ArrayList<Double> timeSeries, ForecastParameters params) throws Exception {
		int n = timeSeries.size();
		if (timeStamps.size() != n || n < 3) {
			throw new IllegalArgumentException("Need at least 3 points with one timestamp each, got " + n + " values and " + timeStamps.size() + " timestamps");
		}
		double[] x = new double[n];
		double[] y = new double[n];
		for (int i = 0; i < n; i++) {
			x[i] = i;
			y[i] = timeSeries.get(i);
		}
		int frequency = findFrequency(x, y);

		// STL's trend window: the smallest odd span of at least 1.5 periods / (1 - 1.5 / 7)
		double span = NON_SEASONAL_SPAN;
		if (frequency > 1) {
			int window = (int) Math.ceil(1.5 * frequency / (1 - 1.5 / 7));
			window += (window % 2 == 0) ? 1 : 0;
			span = Math.min(1.0, (double) window / n);
		}
		LoessInterpolator loess = new LoessInterpolator(span, 0);
		double[] cycle = new double[frequency];
		double[] trend = new double[n];
		double[] adjusted = new double[n];
		for (int iteration = 0; iteration < ITERATIONS; iteration++) {
			double[] sums = new double[frequency];
			int[] counts = new int[frequency];
			for (int i = 0; i < n; i++) {
				sums[i % frequency] += y[i] - trend[i];
				counts[i % frequency]++;
			}
			double level = 0;
			for (int k = 0; k < frequency; k++) {
				cycle[k] = sums[k] / counts[k];
				level += cycle[k] / frequency;
			}
			for (int k = 0; k < frequency; k++) {
				cycle[k] -= level;
			}
			for (int i = 0; i < n; i++) {
				adjusted[i] = y[i] - cycle[i % frequency];
			}
			trend = loess.smooth(x, adjusted);
		}

		SimpleRegression line = new SimpleRegression();
		for (int i = 0; i < n; i++) {
			line.addData(x[i], trend[i]);
		}
		double[] forecast = new double[params.getForecast()];
		for (int h = 0; h < forecast.length; h++) {
			forecast[h] = line.predict(n + h) + cycle[(n + h) % frequency];
		}
		return new Forecast(forecast, frequency, new STLForecastFitDetails(trend));
	}

	/**
	 * The lag with the highest autocorrelation peak above the 95% bound of white noise (1.96 /
	 * sqrt(n)), among lags 2 to n / 2, so that two whole cycles are seen; 1 when there is none.
	 */
	private int findFrequency(double[] x, double[] y) {
		int n = y.length;
		SimpleRegression line = new SimpleRegression();
		for (int i = 0; i < n; i++) {
			line.addData(x[i], y[i]);
		}
		double[] r = new double[n];
		double variance = 0;
		for (int i = 0; i < n; i++) {
			r[i] = y[i] - line.predict(x[i]);
			variance += r[i] * r[i];
		}
		if (variance <= 1e-9 * (1 + line.getTotalSumSquares())) {
			return 1;
		}
		double[] acf = new double[n / 2 + 2];
		for (int lag = 1; lag < acf.length && lag < n; lag++) {
			double sum = 0;
			for (int i = 0; i + lag < n; i++) {
				sum += r[i] * r[i + lag];
			}
			acf[lag] = sum / variance;
		}
		int frequency = 1;
		double best = 1.96 / Math.sqrt(n);
		for (int lag = 2; lag <= n / 2; lag++) {
			if (acf[lag] > best && acf[lag] >= acf[lag - 1] && acf[lag] >= acf[lag + 1]) {
				best = acf[lag];
				frequency = lag;
			}
		}
		return frequency;
	}
}
