/*
 * Keeps a failed request's name, field and kind next to an error code string, such as an
 * AggregationErrorCodes code. The code is null until setErrorCode runs.
 */
package com.adventnet.zoho.search.aggregations;

/**
 * A requested aggregation that failed validation. It is not run; its error code is reported in
 * its place.
 */
public class InvalidAggregator extends Aggregator
{
	private String errorCode;

	public InvalidAggregator(String aggregationName, String fieldName, Type aggType, int fieldType)
	{
		super(aggregationName, fieldName, aggType, fieldType);
	}

	public String getErrorCode()
	{
		return errorCode;
	}

	public void setErrorCode(String errorCode)
	{
		this.errorCode = errorCode;
	}
}
