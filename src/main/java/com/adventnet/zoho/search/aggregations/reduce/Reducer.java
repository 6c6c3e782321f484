/*
 * Merges the partial aggregation results of all shards into one AnalyticsResult. reduce walks the
 * partials in list order: it skips JSON null ones, checks error objects against the tolerance map
 * of getErrorCodeTolerance, and hands every other partial to the subclass's doWork. getValue is
 * called once at the end, unless an error result is returned instead.
 */
package com.adventnet.zoho.search.aggregations.reduce;

import com.adventnet.zoho.search.aggregations.AggregationErrorCodes;
import com.adventnet.zoho.search.aggregations.Aggregator;
import com.adventnet.zoho.search.searchanalytics.Type;
import com.adventnet.zoho.search.searchanalytics.resultobjects.AnalyticsResult;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Feeds each shard's partial value to doWork, then turns the combined state into one result with
 * getValue. Subclasses keep their state in fields, so one instance must serve one reduce call
 * only.
 */
public abstract class Reducer
{
	protected static Logger LOGGER = Logger.getLogger(Reducer.class.getName());

	/**
	 * A partial value that is a JSONObject with "error_code" is not reduced. An error code whose
	 * tolerance is ALL is reported only when every partial carries it; any other error code is
	 * reported at once, and later partials are not read. A JSON null partial (a shard with no
	 * value, such as the maximum of no documents) is skipped.
	 */
	public AnalyticsResult reduce(Aggregator aggregator, List<AnalyticsResult> analyticsResults, Type analyticsType) throws Exception
	{
		// A code absent from the map gets null here and so is never tolerated.
		Map<String, AggregationErrorCodes.Tolerance> errorCodeTolerance = getErrorCodeTolerance();
		String errorCode = null;
		// Only the last tolerated code is kept, while the count covers every tolerated partial,
		// whichever code it had.
		String toleratedErrorCode = null;
		int toleratedErrorCount = 0;

		for(AnalyticsResult analyticsResult : analyticsResults)
		{
			Object obj = analyticsResult.getValue();
			// Identity comparison works because JSONObject.NULL is a single shared instance.
			if(obj == JSONObject.NULL)
			{
				continue;
			}
			if(obj instanceof JSONObject && ((JSONObject) obj).has("error_code"))
			{
				String code = ((JSONObject) obj).getString("error_code");
				if(errorCodeTolerance.get(code) == AggregationErrorCodes.Tolerance.ALL)
				{
					toleratedErrorCode = code;
					toleratedErrorCount++;
					continue;
				}
				errorCode = code;
				// Later partials stay unread, and whatever state doWork built from earlier
				// partials is dropped, because the error result is returned instead.
				break;
			}
			doWork(aggregator, obj);
		}

		// Null partials count in size() but not in the tolerated count. With 3 shards, 2 of them
		// missing the field and 1 null, no error is returned, and getValue runs with no data.
		if(errorCode == null && toleratedErrorCount > 0 && toleratedErrorCount == analyticsResults.size())
		{
			errorCode = toleratedErrorCode;
		}

		if(errorCode != null)
		{
			JSONObject errorResponse = new JSONObject();
			errorResponse.put("error_code", errorCode);
			errorResponse.put("error_message", AggregationErrorCodes.getErrMessageUsingErrCode(errorCode));
			// The last argument is true only on this error path.
			return new AnalyticsResult(analyticsType, aggregator.fieldName, errorResponse, true);
		}

		// Reached after every non-null, non-error partial has gone through doWork, possibly none
		// of them.
		return new AnalyticsResult(analyticsType, aggregator.fieldName, getValue(aggregator), false);
	}

	/**
	 * Called at most once per reduce, after all doWork calls, and possibly without any doWork call
	 * before it.
	 */
	protected abstract Object getValue(Aggregator aggregator) throws Exception;

	/**
	 * Called once for each non-null, non-error partial, in list order. obj is a Number or a
	 * JSONArray, depending on the subclass.
	 */
	protected abstract void doWork(Aggregator aggregator, Object obj) throws Exception;

	/**
	 * A field missing from one shard's index is no error as long as another shard has it.
	 */
	protected Map<String, AggregationErrorCodes.Tolerance> getErrorCodeTolerance()
	{
		Map<String, AggregationErrorCodes.Tolerance> errorCodesToleranceMap = new HashMap<String, AggregationErrorCodes.Tolerance>();
		errorCodesToleranceMap.put(AggregationErrorCodes.FIELD_DOES_NOT_EXISTS_IN_INDEX.getErrorCode(), AggregationErrorCodes.Tolerance.ALL);
		return errorCodesToleranceMap;
	}

	/**
	 * Whole numbers for numeric fields, doubles for the others.
	 */
	protected static boolean isNumericField(Aggregator aggregator)
	{
		// Any other field type counts as non-numeric and is read as a double.
		return aggregator.fieldType == com.adventnet.zoho.search.aggregations.Type.FieldDataType.NUMERIC.getValue();
	}
}
