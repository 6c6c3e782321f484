/*
 * Pools the raw values of every shard into one list, sorts it once in getValue and reads each
 * requested percentile by nearest rank from the sorted list.
 */
package com.adventnet.zoho.search.aggregations.reduce;

import com.adventnet.zoho.search.aggregations.Aggregator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Shard percentiles cannot be merged, so each partial value is a JSONArray of the shard's field
 * values. The result is a JSONObject from each requested percent to the nearest-rank percentile of
 * all values: with 10 values, percent 25 gives the ceil(2.5) = 3rd smallest. Without requested
 * percents, 1, 5, 25, 50, 75, 95 and 99 are given.
 */
public class PercentileReducer extends Reducer
{
	/**
	 * Shared by every instance and never modified here.
	 */
	private static final JSONArray DEFAULT_PERCENTS = new JSONArray(new int[]{1, 5, 25, 50, 75, 95, 99});

	private final JSONArray percents;
	/**
	 * Grows with every value sent by every shard, since nothing is merged early.
	 */
	private final List<Double> values = new ArrayList<>();

	public PercentileReducer(JSONArray percents)
	{
		this.percents = (percents == null || percents.isEmpty()) ? DEFAULT_PERCENTS : percents;
	}

	@Override
	protected void doWork(Aggregator aggregator, Object obj) throws Exception
	{
		JSONArray shardValues = (JSONArray) obj;
		for(int i = 0; i < shardValues.length(); i++)
		{
			// getDouble throws a JSONException for an element that cannot be read as a number,
			// which ends the whole reduce.
			values.add(shardValues.getDouble(i));
		}
	}

	@Override
	protected Object getValue(Aggregator aggregator) throws Exception
	{
		Collections.sort(values);
		JSONObject result = new JSONObject();
		for(int i = 0; i < percents.length(); i++)
		{
			// The key is the percent as it was given, so 50 gives the key "50" and 50.0 gives
			// "50.0".
			String percent = String.valueOf(percents.get(i));
			if(values.isEmpty())
			{
				// With no values, every requested percent maps to JSON null.
				result.put(percent, JSONObject.NULL);
				continue;
			}
			// Percent 0 gives index 0 and percents above 100 give indexes past the end; the next
			// line clamps both into range. With 4 values and percent 99, ceil(3.96) = 4 gives the
			// largest value.
			int index = (int) Math.ceil(percents.getDouble(i) / 100.0 * values.size());
			result.put(percent, values.get(Math.max(0, Math.min(index - 1, values.size() - 1))));
		}
		return result;
	}
}
