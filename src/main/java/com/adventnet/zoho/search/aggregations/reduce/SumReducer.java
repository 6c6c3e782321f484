/*
 * Adds shard sums in long and double arithmetic at the same time, and getValue returns whichever
 * matches the field type.
 */
package com.adventnet.zoho.search.aggregations.reduce;

import com.adventnet.zoho.search.aggregations.Aggregator;

/**
 * Each partial value is a shard's sum, as a number. The result is a Long for numeric fields and a
 * Double for decimal fields.
 */
public class SumReducer extends Reducer
{
	/**
	 * Each value's fraction is dropped before it is added here, so 1.5 + 1.5 gives 2.
	 */
	private long longSum = 0;
	private double doubleSum = 0;

	@Override
	protected void doWork(Aggregator aggregator, Object obj) throws Exception
	{
		Number value = (Number) obj;
		longSum += value.longValue();
		// Both sums are kept because the field type is checked only in getValue.
		doubleSum += value.doubleValue();
	}

	@Override
	protected Object getValue(Aggregator aggregator) throws Exception
	{
		return isNumericField(aggregator) ? (Object) longSum : (Object) doubleSum;
	}
}
