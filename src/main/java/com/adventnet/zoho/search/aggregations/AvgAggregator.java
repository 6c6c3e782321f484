/*
 * Adds nothing to Aggregator; its class alone marks the request as an average.
 */
package com.adventnet.zoho.search.aggregations;

public class AvgAggregator extends Aggregator
{
	public AvgAggregator(String aggregationName, String fieldName, Type aggType, int fieldType)
	{
		super(aggregationName, fieldName, aggType, fieldType);
	}
}
