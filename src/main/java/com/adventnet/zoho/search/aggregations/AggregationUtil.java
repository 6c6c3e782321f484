/*
 * Turns a JSON array of requested aggregations into `Aggregator` objects, checking each request
 * against the store's field metadata (aggregation-mapped fields, numeric field types, doc-values
 * fields) fetched through `FieldUtil`. `validateAndGetAggregator` walks the array in order and
 * builds one typed aggregator per entry, or an `InvalidAggregator` carrying an error code. For
 * group-by entries it also checks secondary group-by fields, measures, `size` and sort settings,
 * and it writes defaults and normalized measures back into the caller's JSON objects. Measures and
 * "having" clauses are keyed as "field::TYPE" through the shared `getKeyForMeasure`. Static
 * helpers gate the feature by configuration and write date bucket keys into result JSON.
 */
package com.adventnet.zoho.search.aggregations;

import com.adventnet.zoho.search.dfs.model.datetypes.DateAggregationType;
import com.adventnet.zoho.search.util.CommonUtils;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AggregationUtil
{
	private static final Logger LOGGER = Logger.getLogger(AggregationUtil.class.getName());
	/**
	 * Each element must hold `field_name`, `analytics_type` and `analytics_order_id`; a missing
	 * one throws inside `validateAndGetAggregator`, which then returns null for the whole request.
	 */
	private JSONArray aggregationArray = null;

	public AggregationUtil(JSONArray aggregationArray)
	{
		this.aggregationArray = aggregationArray;
	}
	
	/**
	 * True when config `aggregation-enabled-to-all` is exactly "true" (case-sensitive). Otherwise
	 * true only if `storeName` is one of the comma-separated entries of
	 * `aggregation-enabled-to-org`; an empty value there gives false.
	 */
	public static boolean isAggregationEnabledForAccount(String storeName)
	{
		String enabledToAll = SearchGridUtil.getConfValue("aggregation-enabled-to-all", "false");
		if(enabledToAll != null && ((enabledToAll.equals("true"))))
		{
			return true;
		}
		String orgIds = SearchGridUtil.getConfValue("aggregation-enabled-to-org","");
		if(!orgIds.isEmpty())
		{
			ArrayList configOrgIdsList = CommonUtils.getAsList(orgIds, ",");
			if(configOrgIdsList.contains(storeName))
			{
				return true ;
			}
		}
		
		return false;
	}
	
	/**
	 * Returns one aggregator per input element, in input order, with failed validations
	 * represented as `InvalidAggregator` entries rather than dropped. Any exception, such as a
	 * missing JSON key or an unparsable threshold config, is logged and turns the whole result
	 * into null instead of a partial list. Request objects are modified in place: sort defaults,
	 * `field_type`, `bucket_threshold` and deduplicated measures are written into them.
	 */
	public List<Aggregator> validateAndGetAggregator(String serviceName, String storeName, String moduleID,boolean isLucene9Account)
	{
		try
		{
			List<Aggregator> aggregatorList = new ArrayList<Aggregator>();
			List docvaluesFieldList = FieldUtil.getDocvaluesFieldList(serviceName, storeName);
			List aggregationFieldList = FieldUtil.getAggregationFieldList(serviceName, storeName);
			HashMap numericFieldMap = FieldUtil.getNumericFieldMap(serviceName, storeName,moduleID);
			JSONObject notAnalyzedStringFields = FieldUtil.getNotAnalyzedStringFields(serviceName, storeName,moduleID);
			for(int i=0;i<aggregationArray.length();i++)
			{
				JSONObject aggregationParamsObj = aggregationArray.getJSONObject(i);
				// Names come from the array position, so the third request is always named "agg_2"
				// whatever its field.
				String aggregationName = "agg_"+i;
				String fieldName = aggregationParamsObj.getString("field_name");
				String aggregationType = aggregationParamsObj.getString("analytics_type");
				Type inputAggregator = Type.getAggregatorType(aggregationType);
				int fieldType = getFieldType(numericFieldMap, fieldName);
				int orderId = aggregationParamsObj.getInt("analytics_order_id");
				
				// A null result means the field and aggregator type passed every check; otherwise
				// it is the error code stored on the invalid aggregator.
				String errorCode = isValidAggregation(fieldName, inputAggregator, numericFieldMap, notAnalyzedStringFields,docvaluesFieldList, isLucene9Account,fieldType,aggregationParamsObj,aggregationFieldList);
				Aggregator aggregator = null;
				if(errorCode == null)
				{
					switch (inputAggregator) 
					{
					case MAX :
						aggregator = new MaxAggregator(aggregationName, fieldName,Type.MAX,fieldType);
						break;
					case MIN :
						aggregator = new MinAggregator(aggregationName, fieldName,Type.MIN,fieldType);
						break;
					case SUM :
						aggregator = new SumAggregator(aggregationName, fieldName,Type.SUM,fieldType);
						break;
					case AVG :
						aggregator = new AvgAggregator(aggregationName, fieldName,Type.AVG,fieldType);
						break;
					case CARDINALITY :
						aggregator = new CardinalityAggregator(aggregationName, fieldName,Type.CARDINALITY,fieldType);
						break;
						
					case PERCENTILE :
						JSONArray percents = null;
						// `percents` is optional; without it the aggregator receives null.
						if(aggregationParamsObj.has("percents"))
						{
							percents = aggregationParamsObj.getJSONArray("percents");
						}
						aggregator  = new PercentileAggregator(aggregationName, fieldName,Type.PERCENTILE,percents,fieldType);
						break;
					
					case GROUPBY:
						boolean isDateField = checkDateField(aggregationParamsObj);
						
						GroupByAggregator groupByAggregator  = new GroupByAggregator(aggregationName, fieldName,Type.GROUPBY,fieldType,isDateField);
						
						if(isDateField)
						{
							// The second argument marks the group-by level: 1 for the main field
							// here, 2 for the secondary field below.
							groupByAggregator.setDateParams(aggregationParamsObj,1);
						}
						
						if(aggregationParamsObj.has("having")){
							JSONObject havingObject = aggregationParamsObj.getJSONObject("having");

							// The having clause is rewritten to the same "field::TYPE" keys used
							// for measures before the aggregator stores it.
							processHavingObject(havingObject);
							groupByAggregator.setHaving(havingObject);
						}
					
						// Numeric or decimal non-date fields use the numeric threshold config and
						// string fields use the string config, both defaulting to 100. Any other
						// case, such as a numeric date field, keeps `BUCKET_THRESHOLD`.
						int bucketThreshold=AggregateConstants.BUCKET_THRESHOLD;
						if((fieldType==Type.FieldDataType.NUMERIC.getValue() || fieldType==Type.FieldDataType.DECIMAL.getValue()) && !isDateField)
						{
							bucketThreshold=Integer.parseInt(SearchGridUtil.getConfValue("agg_numeric-field-bucket-threshold","100"));
						}
						
						else if(fieldType==Type.FieldDataType.STRING.getValue())
						{
							bucketThreshold=Integer.parseInt(SearchGridUtil.getConfValue("agg_string-field-bucket-threshold","100"));
						}
						groupByAggregator.setBucketThreshold(bucketThreshold);
						
						if(aggregationParamsObj.has("additionalGroupByFields"))
						{
							JSONArray otherGroupByFields = aggregationParamsObj.getJSONArray("additionalGroupByFields");
							// An empty array passes and adds nothing; two or more entries produce
							// the error in the else branch.
							if(otherGroupByFields.length() <= 1)	//only 1 secondary groupby is supported
							{	
								for(int j=0;j < otherGroupByFields.length(); j++)
								{
									JSONObject additionalObj = otherGroupByFields.getJSONObject(j);
									String secondaryField = additionalObj.getString("field_name");
									
									int additionalFieldType = getFieldType(numericFieldMap, secondaryField);
									int	additionalFieldBucketThreshold = AggregateConstants.BUCKET_THRESHOLD;
									boolean isAdditionalDateField = false;
									
									if(additionalObj.has("isdate_field") && additionalObj.getBoolean("isdate_field"))
									{
										isAdditionalDateField = true;
										groupByAggregator.setDateParams(additionalObj,2);
									}
									
									if((additionalFieldType==Type.FieldDataType.NUMERIC.getValue() || additionalFieldType==Type.FieldDataType.DECIMAL.getValue()) && !isAdditionalDateField)
									{
										additionalFieldBucketThreshold=Integer.parseInt(SearchGridUtil.getConfValue("agg_numeric-field-bucket-threshold","100"));
									}
									
									else if(additionalFieldType==Type.FieldDataType.STRING.getValue())
									{
										additionalFieldBucketThreshold=Integer.parseInt(SearchGridUtil.getConfValue("agg_string-field-bucket-threshold","100"));
									}
									
									// The same field may appear at both levels only as two date
									// groupings of different granularity, e.g. main "year" and
									// secondary "month" on one date field.
									if(secondaryField.equals(fieldName) && !isDateAggregationPossibleForBothFields(aggregationParamsObj, additionalObj))		
									{	
										errorCode = AggregationErrorCodes.BOTH_MAIN_AND_ADDITIONAL_FIELD_IS_SAME.getErrorCode();
										aggregator = constructInvalidAggregator(aggregationName,secondaryField,inputAggregator,additionalFieldType,errorCode);
										// This `break` leaves only the inner loop. Because
										// `errorCode` is now set, the measure, size and sort block
										// below is skipped and the invalid aggregator is kept.
										break;
									}
									
									// Overwrites `errorCode` with the secondary field's result; it
									// was null here because the main field already passed.
									errorCode = isValidAggregation(secondaryField, inputAggregator, numericFieldMap, notAnalyzedStringFields,docvaluesFieldList, isLucene9Account,additionalFieldType,additionalObj,aggregationFieldList);
									if(errorCode != null)
									{
										aggregator = constructInvalidAggregator(aggregationName,secondaryField,inputAggregator,additionalFieldType,errorCode);
									}
									else
									{
										// Defaults are written into the caller's JSON object, so
										// the request carries them afterwards.
										if(!additionalObj.has("sorttype"))
										{
											additionalObj.put("sorttype",AggregateConstants.SORT_BY_COUNT);//default sort type is count
										}
										if(!additionalObj.has("sortorder"))
										{
											additionalObj.put("sortorder",AggregateConstants.DESC);//default sort order desc
										}
										additionalObj.put("field_type", additionalFieldType);
										additionalObj.put("bucket_threshold", additionalFieldBucketThreshold);
										groupByAggregator.addInAdditionalField(additionalObj);
									}
								}
							}
							
							else
							{
								errorCode = AggregationErrorCodes.GROUP_BY_NOT_SUPPORTED_FOR_MORE_THAN_TWO_FIEDS.getErrorCode();
								aggregator = constructInvalidAggregator(aggregationName,fieldName,inputAggregator,fieldType,errorCode);
							}
						}
						// Reached with null only when neither the main field nor any secondary
						// field failed.
						if(errorCode == null)
						{
							int size = -1;
							JSONArray measureJSON = null;
							
							if(aggregationParamsObj.has("measure"))
							{
								measureJSON = aggregationParamsObj.getJSONArray("measure");
								// Besides validating, this call replaces the contents of
								// `measureJSON` with its deduplicated entries.
								errorCode = validateMeasureColumnIsNumeric(measureJSON, numericFieldMap, docvaluesFieldList, isLucene9Account,aggregationFieldList);
								if(errorCode != null)
								{
									aggregator = constructInvalidAggregator(aggregationName,fieldName,inputAggregator,fieldType,errorCode);
								}
								else if(measureJSON.length() > 3) 
								{
									errorCode = AggregationErrorCodes.GROUP_BY_NOT_SUPPORTED_FOR_MORE_THAN_THREE_MEASURES.getErrorCode();
									aggregator = constructInvalidAggregator(aggregationName,fieldName,inputAggregator,fieldType,errorCode);
								}
								else
								{
									groupByAggregator.setMeasureJSON(measureJSON);
									aggregator = groupByAggregator;	
								}
							}
							
							// A plain single group-by (no secondary field, no measure) whose size
							// reaches `top-bucket-max-limit-single-groupby` (default 500) is set
							// to that limit; e.g. 800 becomes 500. Every other size is capped at
							// `GROUP_BY_UPPER_LIMIT`. Without `size`, `setSize` is never called.
							if(aggregationParamsObj.has("size") && errorCode==null)
							{
								size = aggregationParamsObj.getInt("size");
								boolean isSingleGroupByCase = !aggregationParamsObj.has("additionalGroupByFields") && !aggregationParamsObj.has("measure");
								int topBucketMaxLimit = Integer.parseInt(SearchGridUtil.getConfValue("top-bucket-max-limit-single-groupby","500"));
								if(isSingleGroupByCase && size >= topBucketMaxLimit)
								{
									size = topBucketMaxLimit;
								}
								else if(size >= AggregateConstants.GROUP_BY_UPPER_LIMIT)
								{
									size = AggregateConstants.GROUP_BY_UPPER_LIMIT;
								}
								groupByAggregator.setSize(size);
							}
							
							// Without explicit values the buckets are sorted by count, descending.
							int sortType = AggregateConstants.SORT_BY_COUNT;
							int sortOrder = AggregateConstants.DESC;
							if(aggregationParamsObj.has("sorttype"))
							{
								sortType = aggregationParamsObj.getInt("sorttype");
							}
							if(aggregationParamsObj.has("sortorder"))
							{
								sortOrder = aggregationParamsObj.getInt("sortorder");
							}
							
							groupByAggregator.setSortOrder(sortOrder);
							groupByAggregator.setSortType(sortType);
							
							// Assigns the group-by aggregator also when no `measure` was given,
							// since the measure branch is the only other place that sets it.
							if(errorCode==null)
							{
								aggregator = groupByAggregator;
							}
						}
						break;
						
					default:
						break;
					}
				}
				else
				{
					aggregator = constructInvalidAggregator(aggregationName,fieldName,inputAggregator,fieldType,errorCode);
				}
				// The order id is applied to valid and invalid aggregators alike, so callers can
				// place every result.
				aggregator.setOrderID(orderId);
				aggregatorList.add(aggregator);
			}
			return aggregatorList;	
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE, "Exception while validating the aggregations", e);
			return null;
		}
	}

	/**
	 * A leaf holding `measure_field_names` has that key and `measure_type` replaced by one
	 * `field_name_measure_type` key, e.g. SUM over ["price"] becomes "price::SUM". Other objects
	 * are treated as groups and processed recursively through their "or" array, or, only if no
	 * "or" exists, their "and" array. An object with none of these keys is left unchanged.
	 */
	public static void processHavingObject(JSONObject havingObject) {
		if(havingObject.has("measure_field_names")) {
            JSONArray measureFieldNames = havingObject.getJSONArray("measure_field_names");
			String measureType = havingObject.getString("measure_type");
			havingObject.remove("measure_field_names");
			havingObject.remove("measure_type");
			String key = getKeyForMeasure(measureType, measureFieldNames);
			havingObject.put("field_name_measure_type", key);
		}else{
			JSONArray innerMeasure = new JSONArray();
			if (havingObject.has("or")) {
				innerMeasure=havingObject.getJSONArray("or");
			} else if (havingObject.has("and")) {
				innerMeasure=havingObject.getJSONArray("and");
			}
			for(int i=0; i<innerMeasure.length();i++){
				JSONObject jsonObject = innerMeasure.getJSONObject(i);
				processHavingObject(jsonObject);
			}
		}
	}

	/**
	 * True only when both sides are flagged as dates and their granularities differ. A missing
	 * `dateaggregation_type` counts as "day", so "month" against an absent value returns true, and
	 * the comparison is case-sensitive.
	 */
	private boolean isDateAggregationPossibleForBothFields(JSONObject aggregationParamsObj, JSONObject additionalObj) 
	{
		boolean mainDateField = false;
		boolean additionalDateField = false;
		
		if(aggregationParamsObj.has("isdate_field"))
		{
			mainDateField = aggregationParamsObj.getBoolean("isdate_field");
		}
		
		if(additionalObj.has("isdate_field"))
		{
			additionalDateField = additionalObj.getBoolean("isdate_field");
		}
		
		if(mainDateField && additionalDateField)
		{
			String mainDateFormat = "day";
			String additionalDateFormat = "day";
			
			if(aggregationParamsObj.has("dateaggregation_type"))
			{
				mainDateFormat = aggregationParamsObj.getString("dateaggregation_type");
			}
			
			if(additionalObj.has("dateaggregation_type"))
			{
				additionalDateFormat = additionalObj.getString("dateaggregation_type");
			}
			
			if(!mainDateFormat.equals(additionalDateFormat))
			{
				return true;
			}
		}
		return false;
	}

	private boolean checkDateField(JSONObject obj)
	{
		if(obj.has("isdate_field"))
		{
			return (obj.getBoolean("isdate_field"));
		}
		
		return false;
	}
	
	/**
	 * Returns the first measure's error code, or null after replacing `measureJSON`'s contents
	 * with the entries whose "field::TYPE" key is new, keeping first occurrences. For example, two
	 * SUM entries on "price" leave one. Kept non-COUNT entries also gain `measure_field_vs_type`
	 * (field name to `getFieldType` value) and `measure_stats_type_key`.
	 */
	private String validateMeasureColumnIsNumeric(JSONArray measureJSON,HashMap numericFieldMap,List docvaluesFieldList,boolean isLucene9Account,List aggregationFieldList) 
	{
		Set<String> uniqueMeasures = new HashSet<>();
		JSONArray uniqueArr = new JSONArray();

		for(int i=0;i<measureJSON.length();i++) 
		{
			JSONObject jsonObject = measureJSON.getJSONObject(i);
			JSONArray measureFieldNames = jsonObject.getJSONArray("measure_field_names");
			// The trimmed type string feeds both the type lookup and the dedup key, so " SUM" and
			// "SUM" collapse to one measure.
			String measureTypeStr = jsonObject.getString("measure_type").trim();
			Type.MeasureType measureType = Type.MeasureType.getMeasureType(measureTypeStr);
			
			String errMsg = validateMeasureField(measureFieldNames, numericFieldMap, docvaluesFieldList, isLucene9Account, aggregationFieldList, measureType);
			if(errMsg != null) {
                return errMsg;
            }

			String uniqueKey = getKeyForMeasure(measureTypeStr, measureFieldNames);

			// Add to uniqueArr only if the key is new
			if(uniqueMeasures.add(uniqueKey)) {
				// COUNT entries still pass through `validateMeasureField` above, but are kept
				// without the extra type and key properties.
				if(measureType == Type.MeasureType.COUNT){
					uniqueArr.put(jsonObject);
					continue;
				}
				JSONObject fieldNameVsTypeObj = new JSONObject();
				for (int j = 0; j < measureFieldNames.length(); j++) {
					fieldNameVsTypeObj.put(measureFieldNames.getString(j),getFieldType(numericFieldMap, measureFieldNames.getString(j)));
				}
				jsonObject.put("measure_field_vs_type", fieldNameVsTypeObj);
				jsonObject.put("measure_stats_type_key",uniqueKey);
				uniqueArr.put(jsonObject);
			}
		}
		// Clearing and refilling the same array, instead of returning a new one, is what makes the
		// deduplicated list reach `setMeasureJSON` in the caller.
		measureJSON.clear();
		measureJSON.putAll(uniqueArr);
		return null;
	}

	/**
	 * Checks run in a fixed order and the first failure wins: a non-empty field list; exactly two
	 * fields for CORRELATION and one for any other type; then, per field, presence in the numeric
	 * map, aggregation mapping, and doc-values mapping when the account is Lucene 9.
	 */
	private String validateMeasureField(JSONArray measureFieldNames, HashMap numericFieldMap, List docvaluesFieldList, boolean isLucene9Account, List aggregationFieldList, Type.MeasureType measureType) {
		if(measureFieldNames == null || measureFieldNames.isEmpty()){
			return AggregationErrorCodes.MISSING_REQUIRED_MEASURE_FIELD.getErrorCode();
		}
		boolean isMultiFieldMeasure = measureType == Type.MeasureType.CORRELATION;
		int expectedFields = isMultiFieldMeasure ? 2 : 1;
		if(measureFieldNames.length() != expectedFields) {
			return AggregationErrorCodes.INVALID_MEASURE_FIELD_COUNT_FOR_TYPE.getErrorCode();
		}

		for(int i=0; i<measureFieldNames.length(); i++) {
			String measureFieldName = measureFieldNames.getString(i);
			if(!numericFieldMap.containsKey(measureFieldName)) {
				return AggregationErrorCodes.GROUP_BY_MEASURE_COLUMN_MUST_BE_NUMERICFIELD.getErrorCode();
			}
			if(aggregationFieldList==null || !aggregationFieldList.contains(measureFieldName)) {
				return AggregationErrorCodes.MEASURE_FIELD_IS_NOT_MAPPED_AGGEREGATION.getErrorCode();
			}
			if(isLucene9Account && (docvaluesFieldList==null || !docvaluesFieldList.contains(measureFieldName))) {
				return AggregationErrorCodes.FIELD_NOT_MAPPED_AS_DV_IN_INDEX.getErrorCode();
			}
		}
		return null;
	}

	/**
	 * Wraps the error code in an `InvalidAggregator` so a failed request still occupies its slot
	 * in the result list.
	 */
	private Aggregator constructInvalidAggregator(String aggregationName ,String fieldName ,Type inputAggregator ,int fieldType ,String errorCode)
	{
		Aggregator aggregator = null;
		InvalidAggregator invalidAggregator = new InvalidAggregator(aggregationName,fieldName,inputAggregator,fieldType);
		invalidAggregator.setErrorCode(errorCode);
		aggregator = invalidAggregator;
		return aggregator;
	}
	
	
	/**
	 * Fields absent from the numeric map are treated as STRING. Raw values 1 or 2 map to NUMERIC
	 * and 3 or 4 to DECIMAL, and any other value stays STRING. The value is read through its
	 * string form, so a non-integer entry throws `NumberFormatException`.
	 */
	private int getFieldType(HashMap numericFieldMap,String fieldName)
	{
		int fieldType = Type.FieldDataType.STRING.getValue();
		if(numericFieldMap.containsKey(fieldName)) 
		{
			int internalFieldType = Integer.parseInt(numericFieldMap.get(fieldName)+"");
			if(internalFieldType == 2 || internalFieldType == 1) 
			{
				fieldType = Type.FieldDataType.NUMERIC.getValue();
			}
			else if(internalFieldType == 4 || internalFieldType == 3) 
			{
				fieldType = Type.FieldDataType.DECIMAL.getValue();
			}
		}
		
		return fieldType;
	}
	
	/**
	 * Returns null when valid, else an error code from the first failing check. The field must be
	 * aggregation-mapped, and doc-values-mapped on Lucene 9 accounts. Date group-by is rejected on
	 * the listed field types, and finally the aggregator must belong to the numeric or string set
	 * that matches the field's presence in the numeric map. Presence in that map, not `fieldType`,
	 * decides numeric here.
	 */
	private String isValidAggregation(String fieldName,  Type aggregatorType, HashMap numericFieldMap, JSONObject notAnalyzedFields,List docvaluesFieldList,boolean isLucene9Account,int fieldType,JSONObject obj,List aggregationFieldList) throws Exception
	{
		if(aggregationFieldList!=null && aggregationFieldList.contains(fieldName)) 
		{
			boolean isNumericField = (numericFieldMap != null && numericFieldMap.get(fieldName) != null);

			if(isLucene9Account && (docvaluesFieldList==null || !docvaluesFieldList.contains(fieldName)))
			{
				return AggregationErrorCodes.FIELD_NOT_MAPPED_AS_DV_IN_INDEX.getErrorCode();
			}
			else if(aggregatorType==Type.GROUPBY && (fieldType==Type.FieldDataType.STRING.getValue() && checkDateField(obj)))
			{
				return AggregationErrorCodes.GROUP_BY_AGGREGATION_NOT_SUPPORTED.getErrorCode();
			}
			else if(aggregatorType==Type.GROUPBY && (fieldType==2 && checkDateField(obj)))
			{
				return AggregationErrorCodes.DATE_AGGREGATION_NOT_SUPPORTED_FOR_STRING_FIELDS.getErrorCode();
			}
			else if(isNumericField && Type.getNumericAggregators().contains(aggregatorType))
			{
				return null;
			}
			else if(!isNumericField && Type.getStringAggregators().contains(aggregatorType))
			{
				return null;
			}
			return AggregationErrorCodes.DATATYPE_MISMATCH.getErrorCode();
		}
		return AggregationErrorCodes.FIELD_IS_NOT_MAPPED_AS_AGGREGATION.getErrorCode();
	}
	
	/**
	 * For QUARTER, MONTH and WEEK the key packs the year in the upper 32 bits and the period in
	 * the lower 32, e.g. (Y << 32) | 3 with QUARTER yields year Y and quarter 3. MONTH maps the
	 * low part through `AggregateConstants.MONTHS`. YEAR keys are the year itself, DAY keys are
	 * epoch milliseconds passed through the caller's formatter. Any other type is split at fixed
	 * positions, so the formatted text must put the date in its first ten characters and be longer
	 * than eleven. The caller's calendar is left set to the key.
	 */
	public static void setKeyBasedOnAggType(long key, String aggType, JSONObject jsonObject, Calendar calendar,DateFormat formatter) {
		if (aggType.equalsIgnoreCase(DateAggregationType.YEAR.name())) {
			jsonObject.put("year", key);
		} else if (aggType.equalsIgnoreCase(DateAggregationType.QUARTER.name())) {
			jsonObject.put("year", (int) (key >> 32));
			jsonObject.put("quarter", (int) (key & 0xffffffffL));
		} else if (aggType.equalsIgnoreCase(DateAggregationType.MONTH.name())) {
			jsonObject.put("year", (int) (key >> 32));
			int month = (int) (key & 0xffffffffL);
			jsonObject.put("month", AggregateConstants.MONTHS[month]);
		} else if (aggType.equalsIgnoreCase(DateAggregationType.WEEK.name())) {
			jsonObject.put("year", (int) (key >> 32));
			jsonObject.put("week", (int) (key & 0xffffffffL));
		} else if (aggType.equalsIgnoreCase(DateAggregationType.DAY.name())) {
			calendar.setTimeInMillis(key);
			String format = formatter.format(calendar.getTime());
			jsonObject.put("date", format);
		} else {
			calendar.setTimeInMillis(key);
			String format = formatter.format(calendar.getTime());
			jsonObject.put("date", format.substring(0, 10));
			jsonObject.put("hour", format.substring(11));
		}
		jsonObject.put("type", "date");
	}
	/**
	 * CORRELATION field names are trimmed and sorted so their order does not matter, e.g.
	 * ["b","a"] gives "a_b::CORRELATION". Other types use only the first name, untrimmed, e.g.
	 * "price::SUM". The type must match the enum name exactly for the CORRELATION branch.
	 */
	public static String getKeyForMeasure(String measureType, JSONArray measureFieldNames) {
        String field;
        if(measureType.equals(Type.MeasureType.CORRELATION.name())) {
            List<String> fields = new ArrayList<>(2);
            for (int j = 0; j < measureFieldNames.length(); j++) {
                fields.add(measureFieldNames.getString(j).trim());
            }
            Collections.sort(fields);
            field = String.join("_", fields);
        } else {
            field = measureFieldNames.getString(0);
        }
        return field + "::" + measureType;
    }

}
