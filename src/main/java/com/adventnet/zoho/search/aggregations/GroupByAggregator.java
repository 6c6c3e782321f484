/*
 * Collects the options of a group-by request: date bucketing parameters, additional group-by
 * fields as JSON objects, measures, a having condition, and size, threshold and sort settings.
 * setDateParams fills the main field's settings at level 1 and an additional field's own JSON at
 * level 2, so either way all three date keys are present. The defaults come from
 * AggregateConstants.
 */
package com.adventnet.zoho.search.aggregations;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A group-by on a main field, with at most one additional group-by field, up to three measures
 * per bucket and an optional having condition.
 */
public class GroupByAggregator extends Aggregator
{
	private static final String DEFAULT_DATE_AGGREGATION_TYPE = "day";
	// DAY bucket dates are read back with the pattern yyyy/M/d by the statistics.
	private static final String DEFAULT_DATE_FORMAT = "yyyy/MM/dd";
	/**
	 * Used when the request names no timezone.
	 */
	private static final String DEFAULT_TIMEZONE = "UTC";

	private boolean isDateField;
	/**
	 * Null until setDateParams is called with level 1, even for date fields.
	 */
	private JSONObject dateParams = null;
	/**
	 * Starts empty and is never null; the add method appends without checking the count or
	 * duplicates.
	 */
	private JSONArray additionalFields = new JSONArray();
	private JSONArray measureJSON = null;
	private JSONObject havingObject = null;
	/**
	 * Defaults: size 100, threshold 1000, ordered by count, descending.
	 */
	private int size = AggregateConstants.GROUP_BY_UPPER_LIMIT;
	private int bucketThreshold = AggregateConstants.BUCKET_THRESHOLD;
	private int sortOrder = AggregateConstants.DESC;
	private int sortType = AggregateConstants.SORT_BY_COUNT;

	public GroupByAggregator(String aggregationName, String fieldName, Type aggType, int fieldType, boolean isDateField)
	{
		super(aggregationName, fieldName, aggType, fieldType);
		this.isDateField = isDateField;
	}

	public boolean isDateField()
	{
		return isDateField;
	}

	/**
	 * Reads dateaggregation_type, date_format and timezone from paramsObj, with the defaults
	 * "day", yyyy/MM/dd and UTC for the missing ones. Level 1 keeps them as the main field's date
	 * params; level 2 writes them back into paramsObj, the additional field's own object.
	 */
	public void setDateParams(JSONObject paramsObj, int level)
	{
		JSONObject params = new JSONObject();
		// optString falls back to the default for a missing key; for example, {"timezone":"IST"}
		// gives day, yyyy/MM/dd and IST.
		params.put("dateaggregation_type", paramsObj.optString("dateaggregation_type", DEFAULT_DATE_AGGREGATION_TYPE));
		params.put("date_format", paramsObj.optString("date_format", DEFAULT_DATE_FORMAT));
		params.put("timezone", paramsObj.optString("timezone", DEFAULT_TIMEZONE));
		// Any level other than 1 takes the write-back branch, so 0 or 3 behave like 2.
		if(level == 1)
		{
			this.dateParams = params;
		}
		else
		{
			for(String key : params.keySet())
			{
				// Changes the caller's object in place, rewriting its keys with the same values
				// plus the filled defaults; dateParams is left untouched.
				paramsObj.put(key, params.get(key));
			}
		}
	}

	/**
	 * Null unless level 1 was set.
	 */
	public JSONObject getDateParms()
	{
		return dateParams;
	}

	public void addInAdditionalField(JSONObject additionalField)
	{
		additionalFields.put(additionalField);
	}

	/**
	 * Never null: empty when there is no additional field.
	 */
	public JSONArray getAdditionalFields()
	{
		return additionalFields;
	}

	public JSONArray getMeasureJSON()
	{
		return measureJSON;
	}

	public void setMeasureJSON(JSONArray measureJSON)
	{
		this.measureJSON = measureJSON;
	}

	public void setHaving(JSONObject havingObject)
	{
		this.havingObject = havingObject;
	}

	public boolean ishaving()
	{
		// True once setHaving has received a non-null object; setHaving(null) clears it again.
		return havingObject != null;
	}

	/**
	 * The having condition after AggregationUtil.processHavingObject.
	 */
	public JSONObject getProcessedHavingArray()
	{
		return havingObject;
	}

	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		// No bound is checked here; GROUP_BY_UPPER_LIMIT is only the starting value.
		this.size = size;
	}

	/**
	 * Most distinct values of the field a data node groups; more give GROUP_BY_BUCKET_UNIQUE_COUNT_EXCEEDED.
	 */
	public int getBucketThreshold()
	{
		return bucketThreshold;
	}

	public void setBucketThreshold(int bucketThreshold)
	{
		this.bucketThreshold = bucketThreshold;
	}

	public int getSortOrder()
	{
		return sortOrder;
	}

	public void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	public int getSortType()
	{
		return sortType;
	}

	public void setSortType(int sortType)
	{
		this.sortType = sortType;
	}
}
