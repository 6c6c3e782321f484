/*
 * Adds nothing to Aggregator; its class alone marks the request as a sum.
 */
package com.adventnet.zoho.search.aggregations;

public class SumAggregator extends Aggregator
{
	public SumAggregator(String aggregationName, String fieldName, Type aggType, int fieldType)
	{
		super(aggregationName, fieldName, aggType, fieldType);
	}
}
