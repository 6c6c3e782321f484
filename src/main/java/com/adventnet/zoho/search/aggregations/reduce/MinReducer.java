/*
 * Keeps the smallest shard minimum seen so far across doWork calls, then getValue gives it in the
 * number type of the field.
 */
package com.adventnet.zoho.search.aggregations.reduce;

import com.adventnet.zoho.search.aggregations.Aggregator;

import org.json.JSONObject;

/**
 * Each partial value is a shard's minimum, as a number. The result is a Long for numeric fields
 * and a Double for decimal fields, JSON null when no shard sent a value.
 */
public class MinReducer extends Reducer
{
	/**
	 * Null until the first partial arrives, which lets the first value win without any comparison.
	 */
	private Number min = null;

	@Override
	protected void doWork(Aggregator aggregator, Object obj) throws Exception
	{
		Number value = (Number) obj;
		// Numeric fields compare as longs, so 2.1 and 2 tie; decimal fields compare as doubles. A
		// tie never replaces min, so the first value seen stays.
		if(min == null || (isNumericField(aggregator) ? Long.compare(value.longValue(), min.longValue()) : Double.compare(value.doubleValue(), min.doubleValue())) < 0)
		{
			min = value;
		}
	}

	@Override
	protected Object getValue(Aggregator aggregator) throws Exception
	{
		if(min == null)
		{
			return JSONObject.NULL;
		}
		// The Object casts stop the ternary from widening the long branch to double.
		return isNumericField(aggregator) ? (Object) min.longValue() : (Object) min.doubleValue();
	}
}
