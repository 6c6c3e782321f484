/*
 * Merges each shard's array of distinct values into one HashSet held by the instance, then reports
 * the set's size. Before adding, each value is converted by the field type code given at
 * construction. The order of doWork calls does not matter, and a value seen on several shards is
 * counted once.
 */
package com.adventnet.zoho.search.aggregations.reduce;

import com.adventnet.zoho.search.aggregations.Aggregator;
import com.adventnet.zoho.search.aggregations.Type;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;

/**
 * Shard counts of distinct values cannot be added, since a value may occur on several shards, so
 * each partial value is a JSONArray of the shard's distinct values. The result is the Integer
 * count of distinct values over all shards. Values are compared as longs for numeric fields,
 * doubles for decimal fields and strings otherwise, so 5 and 5.0 are one value of a decimal field.
 */
public class CardinalityReducer extends Reducer
{
	private final int fieldType;
	private final Set<Object> distinctValues = new HashSet<>();

	public CardinalityReducer(int fieldType)
	{
		this.fieldType = fieldType;
	}

	@Override
	protected void doWork(Aggregator aggregator, Object obj) throws Exception
	{
		JSONArray values = (JSONArray) obj;
		for(int i = 0; i < values.length(); i++)
		{
			// A non-Number value in a numeric or decimal field makes the cast throw, and the
			// exception leaves doWork.
			Object value = values.get(i);
			if(fieldType == Type.FieldDataType.NUMERIC.getValue())
			{
				// longValue truncates, so 5.7 and 5 in a numeric field count as one value.
				distinctValues.add(((Number) value).longValue());
			}
			else if(fieldType == Type.FieldDataType.DECIMAL.getValue())
			{
				// Boxing every value to Double keeps Integer and Long inputs from forming separate
				// set keys.
				distinctValues.add(((Number) value).doubleValue());
			}
			else
			{
				// String.valueOf turns JSON null into "null", so all missing values count together
				// as one distinct value.
				distinctValues.add(String.valueOf(value));
			}
		}
	}

	@Override
	protected Object getValue(Aggregator aggregator) throws Exception
	{
		// Example: shards [1, 2] and [2, 3] give 3, where adding the shard counts would give 4.
		return distinctValues.size();
	}
}
