/*
 * Adds the requested percent list to Aggregator, kept as the JSONArray given, neither checked nor
 * copied.
 */
package com.adventnet.zoho.search.aggregations;

import org.json.JSONArray;

public class PercentileAggregator extends Aggregator
{
	private JSONArray percents;

	/**
	 * percents is null when the request names none.
	 */
	public PercentileAggregator(String aggregationName, String fieldName, Type aggType, JSONArray percents, int fieldType)
	{
		super(aggregationName, fieldName, aggType, fieldType);
		this.percents = percents;
	}

	public JSONArray getPercents()
	{
		return percents;
	}
}
