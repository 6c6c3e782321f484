/*
 * Stand-in for the forecasting library's fitted seasonal-trend decomposition; the trend component,
 * one value per point of the series, is what the code reads. ForecastHandler computes it.
 */
package com.zlabs.ml.timeseries.stl;

public class STLForecastFitDetails {

	private final double[] trend;

	public STLForecastFitDetails(double[] trend) {
		this.trend = trend;
	}

	public double[] getTrend() {
		return trend;
	}
}
