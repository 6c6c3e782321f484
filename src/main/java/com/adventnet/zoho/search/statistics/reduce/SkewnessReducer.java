package com.adventnet.zoho.search.statistics.reduce;

import com.adventnet.zoho.search.aggregations.GroupByAggregator;
import com.adventnet.zoho.search.searchanalytics.Type;
import com.adventnet.zoho.search.searchanalytics.resultobjects.AnalyticsResult;
import com.adventnet.zoho.search.statistics.StatisticsInput;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * SkewnessReducer extends the Evaluator class to compute skewness over grouped data.
 * 
 * Skewness is a measure of the asymmetry of the probability distribution of a real-valued random variable.
 * This reducer calculates the skewness based on the provided grouped data and returns an AnalyticsResult.
 */
public class SkewnessReducer extends Evaluator {

	/**
	 * Reads one value per group, taken only from the first child's first measure, and returns the
	 * population skewness of those values. A missing key or a non-numeric value throws
	 * JSONException.
	 */
	@Override
	public AnalyticsResult compute(JSONArray reducedGrpByAggValue, StatisticsInput statisticsInput,
			GroupByAggregator groupByAggregator, Type analyticsType) throws Exception {

		// Create a deep copy of the input JSON array
		JSONArray root = new JSONArray(reducedGrpByAggValue.toString());

		// ArrayList to hold the values extracted from the JSON array
		ArrayList<Double> skewData = new ArrayList<Double>();

		// Loop through the JSON array to extract values
		for (int i = 0; i < root.length(); i++) {
			JSONObject node = root.getJSONObject(i);

			// Extract the measure value from the nested JSON structure
			JSONObject measure = node.getJSONArray("child").getJSONObject(0).getJSONArray("measure_info")
					.getJSONObject(0);

			double value = measure.getDouble("value");
			skewData.add(value); // Add the value to the skewData list
		}

		// Calculate skewness using the extracted data
		double skewness = calculateMomentBasedSkewness(skewData);
		
		// Get the measure type from the GroupByAggregator
		String measureType = groupByAggregator.getMeasureJSON().getJSONObject(0).getString("measure_type");

	    // Create and return the AnalyticsResult object containing the skewness value
	    return new AnalyticsResult(
	        analyticsType, 
	        statisticsInput.getDimensionField(), 
	        statisticsInput.getMeasureFields(), 
	        Double.valueOf(skewness), // Calculated skewness as the result
	        measureType, 
	        false
	    );
	}

	/**
	 * Calculates the moment-based skewness of the given data.
	 * 
	 * Skewness is a measure of the asymmetry of a distribution. A skewness value of 0 indicates a symmetrical distribution.
	 * The skewness is calculated using the formula: skewness = Σ((x_i - mean) / stdDev)^3 / N,
	 * where N is the number of data points, mean is the average of the data points and stdDev
	 * is the population standard deviation.
	 *
	 * @param data An ArrayList of Double values representing the dataset.
	 * @return The calculated skewness as a double value.
	 */
	private static double calculateMomentBasedSkewness(ArrayList<Double> data) {
		// The variance divides by n, not n - 1, so this is the population moment form. Example:
		// values 0, 0, 3 give mean 1, variance 9/3 - 1 = 2, standard deviation about 1.414, and
		// skewness (-0.354 - 0.354 + 2.828) / 3, about 0.707.
		int n = data.size(); // Number of data points
		double sumX = 0, sumXX = 0; // Variables to hold sum calculations

		// Calculate the sum of values and the sum of their squares
		for (Double d : data) {
			double x = d.doubleValue();
			sumX += x; // Sum of values
			sumXX += x * x; // Sum of squared values
		}

		double mean = sumX / n; // Mean of the dataset
		double variance = sumXX / n - mean * mean; // Variance calculation
		double standardDeviation = Math.sqrt(variance); // Standard deviation calculation

		double skewness = 0; // Initialize skewness

		// Calculate skewness using the skewness formula
		for (Double d : data) {
			double xi = d.doubleValue();
			// Each term is a cubed standardized distance, so points above the mean push the result
			// positive and points below push it negative. A symmetric set such as 1, 2, 3 sums to
			// 0.
			skewness += Math.pow((xi - mean) / standardDeviation, 3); // Skewness formula
		}

		skewness *= (1.0 / n); // Normalize skewness by the number of data points

		return skewness; // Return the calculated skewness
	}

}
