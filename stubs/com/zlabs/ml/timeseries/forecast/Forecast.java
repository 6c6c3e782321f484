/*
 * Stand-in for the forecasting library's result: the forecast values, the seasonal period found
 * (1 for none) and the fitted decomposition. ForecastHandler computes them.
 */
package com.zlabs.ml.timeseries.forecast;

import com.zlabs.ml.timeseries.stl.STLForecastFitDetails;

public class Forecast {

	private final double[] forecast;

	private final int frequency;

	private final STLForecastFitDetails stlForecastFitDetails;

	Forecast(double[] forecast, int frequency, STLForecastFitDetails stlForecastFitDetails) {
		this.forecast = forecast;
		this.frequency = frequency;
		this.stlForecastFitDetails = stlForecastFitDetails;
	}

	/** The forecast values, one per step after the last point of the series. */
	public Object getForecast() {
		return forecast;
	}

	/** Points per seasonal cycle; 1 when the series shows no seasonality. */
	public Object getFrequency() {
		return frequency;
	}

	public STLForecastFitDetails getSTLForecastFitDetails() {
		return stlForecastFitDetails;
	}
}
