/*
 * Stand-in for the forecasting library's parameters: how many points to forecast, which
 * ForecastHandler reads, and which models to fit; seasonal-trend decomposition (STL_MODELS) is the
 * only model there is, so the choice is kept but changes nothing.
 */
package com.zlabs.ml.timeseries.forecast;

public class ForecastParameters {

	public enum ForecastModel {
		STL_MODELS
	}

	private int forecast = 1;

	private ForecastModel[] forecastModels = {ForecastModel.STL_MODELS};

	public int getForecast() {
		return forecast;
	}

	public void setForecast(int forecast) {
		this.forecast = forecast;
	}

	public void setForecastModels(ForecastModel[] forecastModels) {
		this.forecastModels = forecastModels;
	}
}
