/*
 * Keeps the largest shard maximum seen so far across doWork calls, then getValue gives it in the
 * number type of the field.
 */
package com.adventnet.zoho.search.aggregations.reduce;

import com.adventnet.zoho.search.aggregations.Aggregator;

import org.json.JSONObject;

/**
 * Each partial value is a shard's maximum, as a number. The result is a Long for numeric fields
 * and a Double for decimal fields, JSON null when no shard sent a value.
 */
public class MaxReducer extends Reducer
{
	/**
	 * Null until the first partial arrives, which lets the first value win without any comparison.
	 */
	private Number max = null;

	@Override
	protected void doWork(Aggregator aggregator, Object obj) throws Exception
	{
		Number value = (Number) obj;
		// Numeric fields compare as longs, so 3.9 and 3 tie; decimal fields compare as doubles. A
		// tie never replaces max, so the first value seen stays.
		if(max == null || (isNumericField(aggregator) ? Long.compare(value.longValue(), max.longValue()) : Double.compare(value.doubleValue(), max.doubleValue())) > 0)
		{
			max = value;
		}
	}

	@Override
	protected Object getValue(Aggregator aggregator) throws Exception
	{
		if(max == null)
		{
			return JSONObject.NULL;
		}
		// The Object casts stop the ternary from widening the long branch to double.
		return isNumericField(aggregator) ? (Object) max.longValue() : (Object) max.doubleValue();
	}
}
