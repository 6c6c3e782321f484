/*
 * Pairs each aggregation failure with a short code string and a readable message. A caller such as
 * InvalidAggregator keeps only the code, and getErrMessageUsingErrCode turns it back into text.
 * The nested Tolerance enum tells a reducer how many shards must report a code before it counts.
 */
package com.adventnet.zoho.search.aggregations;

/**
 * Error codes of the aggregations. An unknown code gives the default message.
 */
public enum AggregationErrorCodes
{
	/**
	 * Codes run from AGGERR_1 to AGGERR_14 in declaration order; a new constant needs an unused
	 * code, since lookup returns the first match.
	 */
	FIELD_IS_NOT_MAPPED_AS_AGGREGATION("AGGERR_1", "Field is not mapped as aggregation field"),
	FIELD_NOT_MAPPED_AS_DV_IN_INDEX("AGGERR_2", "Field is not mapped as doc values field in the index"),
	DATATYPE_MISMATCH("AGGERR_3", "Aggregation type is not supported for the data type of the field"),
	FIELD_DOES_NOT_EXISTS_IN_INDEX("AGGERR_4", "Field does not exist in the index"),
	GROUP_BY_AGGREGATION_NOT_SUPPORTED("AGGERR_5", "Group by aggregation is not supported for the field"),
	DATE_AGGREGATION_NOT_SUPPORTED_FOR_STRING_FIELDS("AGGERR_6", "Date aggregation is not supported for string fields"),
	BOTH_MAIN_AND_ADDITIONAL_FIELD_IS_SAME("AGGERR_7", "Main and additional group by fields are the same"),
	GROUP_BY_NOT_SUPPORTED_FOR_MORE_THAN_TWO_FIEDS("AGGERR_8", "Group by is not supported for more than two fields"),
	GROUP_BY_NOT_SUPPORTED_FOR_MORE_THAN_THREE_MEASURES("AGGERR_9", "Group by is not supported for more than three measures"),
	MISSING_REQUIRED_MEASURE_FIELD("AGGERR_10", "Required measure field is missing"),
	INVALID_MEASURE_FIELD_COUNT_FOR_TYPE("AGGERR_11", "Invalid number of measure fields for the measure type"),
	GROUP_BY_MEASURE_COLUMN_MUST_BE_NUMERICFIELD("AGGERR_12", "Group by measure field must be a numeric field"),
	MEASURE_FIELD_IS_NOT_MAPPED_AGGEREGATION("AGGERR_13", "Measure field is not mapped as aggregation field"),
	GROUP_BY_BUCKET_UNIQUE_COUNT_EXCEEDED("AGGERR_14", "Group by unique bucket count exceeded the threshold");

	/**
	 * How a reducer treats a shard's error code: ALL reports it only when every shard returned
	 * it, ANY reports it as soon as one shard returned it.
	 */
	public enum Tolerance
	{
		ALL, ANY
	}

	/**
	 * Both are set once by the constructor and never changed afterwards.
	 */
	private String errorCode,errorMessage;
	/**
	 * Returned for any code that is not in the table, including null, because equals(null) is
	 * false.
	 */
	private static final String DEFAULT_ERROR_MESSAGE = "Aggregation Failed!!!";

	AggregationErrorCodes(String errorCode, String errorMessage)
	{
		this.errorCode = errorCode;
		this.errorMessage = errorMessage;
	}

	public String getErrorCode()
	{
		return errorCode;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public static String getErrMessageUsingErrCode(String errorCode)
	{
		// Linear scan over all constants; the first matching code wins, so codes must stay unique.
		for(AggregationErrorCodes aggregationErrorCode : AggregationErrorCodes.values())
		{
			// The comparison is case-sensitive: "aggerr_1" does not match and yields the default
			// message.
			if(aggregationErrorCode.getErrorCode().equals(errorCode))
			{
				return aggregationErrorCode.getErrorMessage();
			}
		}
		return DEFAULT_ERROR_MESSAGE;
	}
}
