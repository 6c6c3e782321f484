/*
 * Adds up each shard's partial sum and count in doWork, then divides once in getValue. The running
 * totals live in the instance, so each aggregation needs a fresh reducer.
 */
package com.adventnet.zoho.search.aggregations.reduce;

import com.adventnet.zoho.search.aggregations.Aggregator;

import org.json.JSONObject;

/**
 * Shard averages cannot be averaged, so each partial value is a JSONObject with the shard's "sum"
 * and "count". The result is the Double sum / count over all shards, JSON null when the count is
 * 0.
 */
public class AvgReducer extends Reducer
{
	private double sum = 0;
	private long count = 0;

	@Override
	protected void doWork(Aggregator aggregator, Object obj) throws Exception
	{
		JSONObject partial = (JSONObject) obj;
		sum += partial.getDouble("sum");
		count += partial.getLong("count");
	}

	@Override
	protected Object getValue(Aggregator aggregator) throws Exception
	{
		if(count == 0)
		{
			return JSONObject.NULL;
		}
		// Example: shards {sum 10, count 2} and {sum 5, count 3} give 15 / 5 = 3.0, not 3.33, the
		// mean of the shard averages 5 and 1.67.
		return sum / count;
	}
}
