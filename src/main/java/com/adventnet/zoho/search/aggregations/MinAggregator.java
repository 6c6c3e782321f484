/*
 * Adds nothing to Aggregator; its class alone marks the request as a minimum.
 */
package com.adventnet.zoho.search.aggregations;

public class MinAggregator extends Aggregator
{
	public MinAggregator(String aggregationName, String fieldName, Type aggType, int fieldType)
	{
		super(aggregationName, fieldName, aggType, fieldType);
	}
}
