/*
 * Stand-in for the forecasting library's parameters: how many points to forecast and which models
 * to fit. ForecastHandler reads them; seasonal-trend decomposition (STL_MODELS) is the model there
 * is.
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

	public ForecastModel[] getForecastModels() {
		return forecastModels;
	}

	public void setForecastModels(ForecastModel[] forecastModels) {
		this.forecastModels = forecastModels;
	}
}
