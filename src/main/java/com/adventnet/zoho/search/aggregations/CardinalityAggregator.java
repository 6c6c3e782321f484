/*
 * Adds only a getter for the inherited fieldType, the code by which distinct values are compared
 * when reduced.
 */
package com.adventnet.zoho.search.aggregations;

public class CardinalityAggregator extends Aggregator
{
	public CardinalityAggregator(String aggregationName, String fieldName, Type aggType, int fieldType)
	{
		super(aggregationName, fieldName, aggType, fieldType);
	}

	public int getFieldType()
	{
		return fieldType;
	}
}
