/*
 * Adds nothing to Aggregator; its class alone marks the request as a maximum.
 */
package com.adventnet.zoho.search.aggregations;

public class MaxAggregator extends Aggregator
{
	public MaxAggregator(String aggregationName, String fieldName, Type aggType, int fieldType)
	{
		super(aggregationName, fieldName, aggType, fieldType);
	}
}
