package com.adventnet.zoho.search.aggregations.reduce;

import com.adventnet.zoho.search.aggregations.AggregationErrorCodes;
import com.adventnet.zoho.search.aggregations.AggregationUtil;
import com.adventnet.zoho.search.aggregations.Aggregator;
import com.adventnet.zoho.search.aggregations.AvgAggregator;
import com.adventnet.zoho.search.aggregations.GroupByAggregator;
import com.adventnet.zoho.search.aggregations.MaxAggregator;
import com.adventnet.zoho.search.aggregations.MinAggregator;
import com.adventnet.zoho.search.aggregations.SumAggregator;
import com.adventnet.zoho.search.aggregations.Type;
import com.adventnet.zoho.search.dfs.buckets.Bucket;
import com.adventnet.zoho.search.dfs.buckets.DateBucket;
import com.adventnet.zoho.search.dfs.buckets.DoubleBucket;
import com.adventnet.zoho.search.dfs.buckets.LongBucket;
import com.adventnet.zoho.search.dfs.buckets.MeasureInfo;
import com.adventnet.zoho.search.dfs.buckets.StringBucket;
import com.adventnet.zoho.search.dfs.model.arrays.BigArrays;
import com.adventnet.zoho.search.dfs.model.common.BytesRef;
import com.adventnet.zoho.search.dfs.model.datetypes.DateAggregationType;
import com.adventnet.zoho.search.searchanalytics.resultobjects.AnalyticsResult;
import com.adventnet.zoho.search.statistics.CoVStatistics;
import com.adventnet.zoho.search.statistics.CorrelationStatistics;
import com.adventnet.zoho.search.statistics.StatisticsErrorCodes;
import com.adventnet.zoho.search.statistics.StatisticsInput;
import com.adventnet.zoho.search.statistics.StdDevStatistics;
import com.adventnet.zoho.search.statistics.reduce.CoVReducer;
import com.adventnet.zoho.search.statistics.reduce.CorrelationReducer;
import com.adventnet.zoho.search.statistics.reduce.StdDevReducer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Merges per-shard group-by responses into one bucket per field level, then rebuilds the nested
 * result tree, applying the having condition and the size limits.
 */
public class GroupByReducer extends Reducer {

	JSONArray measureJSON = null;
	JSONArray additionalFields = null;
	private int size = 0;
	private String fieldName = null;
	private List<Bucket> buckets = null;
	private int cardinality ;
	private boolean isCountMeasurePresent = false;
	private boolean isMainFieldDateField = false;
	private JSONObject mainDateParams = null;
	ArrayList<Boolean> isAdditionalFieldDateField = new ArrayList<>();
	List<JSONObject> additionalDateParams = new ArrayList<>();
	protected int sortOrder;
	protected int sortType;
	private boolean isHaving = false;
	private boolean resetTypeCast = true;
	private JSONObject havingObject;
	
	/* 
	 * This map is used for having purpose.
	 * This map contains key as fieldName_measureType,
	 * and output result for each field name as value. 
	 * */
	private HashMap<String, Object> fieldAndTypeVSMeasureMap = new HashMap<>();

	public GroupByReducer(String fieldName, int size, JSONArray measureJSON, JSONArray additionalFields,int sortOrder,int sortType) 
	{
		this.fieldName = fieldName;
		this.size = size;
		this.sortOrder=sortOrder;
		this.sortType=sortType;
		
		if(measureJSON != null && measureJSON.length() > 0)
		{
			// COUNT measures are dropped here because the count comes from the bucket counts. If
			// COUNT was the only measure, measureJSON becomes an empty array rather than null, so
			// every leaf still gets a measure_info entry holding just the count.
			JSONArray finalMeasureArr = preProcessAndIgnoreCountMeasure(measureJSON);
			
			if(finalMeasureArr.length()!=measureJSON.length())
			{
				isCountMeasurePresent = true;
			}
						
			this.measureJSON = finalMeasureArr;
		}
		
		this.additionalFields = additionalFields;
		buckets = new ArrayList<Bucket>();
	}
	
	/**
	 * This method will loop through measure JSON and will preprocess it.
	 * Right now what it does is filter out COUNT measure, and will create a list of remaining measures and returns them.
	 * 
	 * The count measure is formed internally from the count of the subgroup.
	 * If only count measure is present, this method will return empty array.
	 * */
	private JSONArray preProcessAndIgnoreCountMeasure(JSONArray measureJSON) 
	{
		JSONArray finalArr = new JSONArray();
		
		for (int i = 0; i < measureJSON.length(); i++) 
		{
			JSONObject jsonObject = measureJSON.getJSONObject(i);
			String aggregationType = jsonObject.getString("measure_type");
			Type aggregatorType = Type.getAggregatorType(aggregationType);

			if(aggregatorType != Type.COUNT)
			{
				finalArr.put(jsonObject);
			}
		}
		
		return finalArr;
	}

	
	/**
	 * Groupby report does not contain cardinality value with it. So we will have to calculate the cardinality.
	 * The sum of the result array lengths is the total cardinality.
	 * Stops at the first result carrying an error code.
	 * */
	public void setCardinality(List<AnalyticsResult> analyticsResults)
	{
		// This must run before loadFieldVsBucket, because every bucket is sized from cardinality
		// when it is created.
		Iterator<AnalyticsResult> iterator = analyticsResults.iterator();
		while (iterator.hasNext()) 
		{
			AnalyticsResult analyticsResult = iterator.next();
			Object obj = analyticsResult.getValue();

			if (obj instanceof JSONObject && ((JSONObject) obj).has("error_code"))
				return;

			// The sum over shards is an upper bound on distinct keys, since the same key from two
			// shards is counted twice. For example, results of length 4 and 6 give 10.
			cardinality = cardinality + ((JSONArray) obj).length();
		}
		
	}
	
	/**
	 * It will form a bucket and returns back to the caller.
	 * */
	private Bucket checkFieldTypeAndFormBucket(String fieldName,int fieldType,boolean isMeasure,boolean isDateField,boolean isAdditional)
	{
		Bucket bucket = null;
		//TODO: We can create a singleton BigArrays.
		BigArrays bigArrays = new BigArrays();
		// Only numeric, string and decimal field types produce a bucket.
		if(fieldType == Type.FieldDataType.NUMERIC.getValue())
		{
			if(isDateField)
			{
				bucket = new DateBucket(fieldName,cardinality,bigArrays,isMeasure);
			}
			else
			{
				bucket = new LongBucket(fieldName,cardinality,bigArrays,isMeasure);
			}
		}
		else if(fieldType == Type.FieldDataType.STRING.getValue())
		{
			bucket = new StringBucket(fieldName,cardinality,bigArrays,isMeasure);
		}
		else if(fieldType == Type.FieldDataType.DECIMAL.getValue())
		{
			bucket = new DoubleBucket(fieldName,cardinality,bigArrays,isMeasure);
		}
		
		if(isAdditional || isMeasure)
		{
			/*
			 * Stats needs to get loaded in bucket. Generally for additional fields ,we will have the below
			 * 2 purposes :-
			 * 1. For measure info loading.
			 * 2. For temporary storage. Ex, for Count measure ,when we try to get the count()
			 * of sub buckets. So we need a space to store the count of sub buckets, which we can later convert
			 * to count measure as output.
			 * */
			bucket.initHash(cardinality);
		}
		
		return bucket;
	}
	
	/**
	 * If the field is date field, it will set the timezone and formatter for DateBucket.
	 * With this information, the bucket will be able to convert the long value of date field to date format.
	 * */
	private void setDateParamsInBucket(Bucket bucket, JSONObject dateParams)
	{
		// Set formatter and timezone to bucket.
		if (dateParams.getString("dateaggregation_type").equals("hour")) 
		{
			((DateBucket) bucket).setFormatter(dateParams.getString("date_format") + " HH");
		} 
		else 
		{
			((DateBucket) bucket).setFormatter(dateParams.getString("date_format"));
		}

		((DateBucket) bucket).setTimeZone(dateParams.getString("timezone"));
		((DateBucket) bucket).setDateAggregationQuery(dateParams.getString("dateaggregation_type"));

	}
	
	/**
	 * Creates bucket for given aggregator.
	 * */
	public void loadFieldVsBucket(GroupByAggregator groupByAggregator) 
	{
		boolean isAdditionalFieldPresent = false;
		String fieldName = groupByAggregator.fieldName;
		int fieldType = groupByAggregator.fieldType;
		boolean isMeasure = false;
		JSONArray additionalGroupByFields = groupByAggregator.getAdditionalFields();
		JSONArray measureJSON = groupByAggregator.getMeasureJSON();
		if(groupByAggregator.isDateField())
		{
			isMainFieldDateField = true;
			mainDateParams = groupByAggregator.getDateParms();
		}
		
		if(groupByAggregator.ishaving())
		{
			this.isHaving = true;
			havingObject = groupByAggregator.getProcessedHavingArray();
		}
		
		if(measureJSON != null && measureJSON.length() > 0)
		{
			isMeasure = true;
		}
		
		if(additionalGroupByFields != null && additionalGroupByFields.length() > 0)
		{
			isAdditionalFieldPresent = true;
			
			// These two lists get exactly one entry per additional field, in the same order, so
			// getDateObjectFromString can index them by level-2. Non-date fields get an empty
			// placeholder.
			for (int i = 0; i < additionalGroupByFields.length(); i++)
			{
				JSONObject jsonObject = additionalGroupByFields.getJSONObject(i);
				if(jsonObject.has("isdate_field"))
				{
					if(jsonObject.getBoolean("isdate_field"))
					{
						isAdditionalFieldDateField.add(true);
						JSONObject json = new JSONObject();
						json.put("timezone",jsonObject.get("timezone"));
						json.put("date_format",jsonObject.get("date_format"));
						json.put("dateaggregation_type",jsonObject.get("dateaggregation_type"));
						additionalDateParams.add(json);
					}
					else
					{
						isAdditionalFieldDateField.add(false);
						additionalDateParams.add(new JSONObject());
					}
				}
				else
				{
					isAdditionalFieldDateField.add(false);
					additionalDateParams.add(new JSONObject());
				}
			}
		}
		
		/*
		 * If there are no additional fields.
		 * Create bucket for main group by field.
		 * */
		if(!isAdditionalFieldPresent)
		{
			Bucket bucket = checkFieldTypeAndFormBucket(fieldName, fieldType,isMeasure,groupByAggregator.isDateField(),false);
			if(groupByAggregator.isDateField())
			{
				setDateParamsInBucket(bucket, mainDateParams);
			}
			
			buckets.add(bucket);
		}
		else
		{
			int counter = 0;
			/*
			 * Create bucket for main field. Measure info will not be present in this bucket.
			 * */
			Bucket bucket = checkFieldTypeAndFormBucket(fieldName, fieldType,false,groupByAggregator.isDateField(),false);
			
			if(groupByAggregator.isDateField())
			{
				setDateParamsInBucket(bucket, mainDateParams);
			}
			
			buckets.add(bucket);
			
			/*
			 * Now create for additional fields.
			 * Note:  Only the last one contains measure info..
			 * */
			for (int i = 0; i < additionalGroupByFields.length(); i++)
			{
				counter++;
				JSONObject jsonObject = additionalGroupByFields.getJSONObject(i);
				String fName = jsonObject.getString("field_name"); 
				int fType = jsonObject.getInt("field_type");
				boolean isDateField = jsonObject.has("isdate_field") && jsonObject.getBoolean("isdate_field");
				
				if(counter == additionalGroupByFields.length())
				{
					/*
					 * This is the last sub level. This is the point where measure stats information will also be present.
					 * We will cross check if Date_Field is also present, since in that case we might have to provide a 
					 * formatter and timezone.
					 * */
					bucket = checkFieldTypeAndFormBucket(fName, fType, isMeasure,isDateField,true);
					
					if(isDateField)
					{
						setDateParamsInBucket(bucket, additionalDateParams.get(i));
					}
					
					buckets.add(bucket);
				}
				else
				{
					/*
					 * Measure Info will not be present in this bucket.
					 * */
					bucket = checkFieldTypeAndFormBucket(fName, fType, false,isDateField,true);
					if(isDateField)
					{
						setDateParamsInBucket(bucket, additionalDateParams.get(i));
					}
					
					buckets.add(bucket);
				}
			}
		}
	}


	/**
	 * It will get the value from buckets, and will construct a JSONArray and will return it back.
	 * */
	@Override
	protected Object getValue(Aggregator aggregator) throws Exception 
	{
		JSONArray resultArray = new JSONArray();
		//TODO: List should be an integer array.
		List<String> fieldNames = getFieldNames();
		Bucket bucket = buckets.get(0);

		// With a having condition, some parents may produce no output, so every parent is ranked
		// instead of only the first size. The loop below stops once size parents have actually
		// been emitted.
		int bucketCount = this.size;
		
		if(this.isHaving)
		{
			bucketCount = cardinality;
		}
		
		LinkedHashMap<Integer, Integer> topParentBucket = bucket.getTopParentBucket(bucketCount,this.sortOrder,this.sortType);

		/*
		 * Size must be considered as final count for storing it in array.
		 * */
		int topCount = this.size;
		/* Loop through each parent bucket, and check its children*/
		for (Integer integer : topParentBucket.keySet()) 
		{
			int parentID = integer;
			JSONArray jsonArray = new JSONArray();
			Integer count = bucket.getCountByID(parentID);

			/*
			 * Get its subbuckets and store it in JSON.
			 * */
			iterateSubBuckets(bucket, fieldNames, parentID, parentID, 1, new ArrayList<JSONObject>(),count,jsonArray,this.size);

			// A length of 1 means at least one leaf under this parent passed the having condition
			// and its subtree was built. Rejected parents do not use up the size quota.
			if(jsonArray.length() == 1)
			{
				resultArray.put(jsonArray.get(0));
				topCount--;
			}

			if(topCount == 0)
			{
				break;
			}
		}

		return resultArray;
	}

	private List<String> getFieldNames() 
	{
		List<String> fieldNames = new ArrayList<String>();
		for (Bucket bucket : buckets) 
		{
			fieldNames.add(bucket.getFieldName());
		}

		return fieldNames;
	}

	/**
	 * Get key of bucket in string format.
	 * */
	private String getValueOfKey(Bucket bucket, int id) 
	{
		return bucket.getKeyByID(id)+"";
	}
	
	/**
	 * For date field, get JSONObject consisting of date with its format converted.
	 * For other fields, put the key as a simple key and return that JSONObject.
	 * */
	private JSONObject getDateObjectFromString(String key,int level, Bucket bucket)
	{
		JSONObject dateParams = null;
		JSONObject jsonObject = new JSONObject();
		boolean isDateField = isMainFieldDateField;
		
		if(isMainFieldDateField)
		{
			dateParams = mainDateParams;
		}
		
		// Level 1 is the main field. Level n≥2 maps to additional field n-2 in the parallel date
		// lists.
		if(level>=2)
		{
			isDateField = isAdditionalFieldDateField.get(level-2);
			dateParams = additionalDateParams.get(level-2);	
		}
		
		if(isDateField)
		{
			DateBucket dateBucket = (DateBucket) bucket;
			String aggType = dateParams.getString("dateaggregation_type");
			
			// The key was converted to a String by getValueOfKey and is parsed back here, so date
			// keys must be numeric text.
			AggregationUtil.setKeyBasedOnAggType(Long.valueOf(key), aggType, jsonObject,dateBucket.calendar,dateBucket.formatter);
		}
		else
		{
			jsonObject.put("value", key);
			jsonObject.put("type", "simple");
		}
		
		return jsonObject;
	}
	
	
	private void setFieldAndTypeVsMeasure(JSONArray measureArr, int count)
	{
		for (int i = 0 ; i < measureArr.length() ; i++) 
		{
			JSONArray measureFieldNames = ((JSONObject)measureArr.get(i)).getJSONArray("measure_field_names");
			String measureType = ((JSONObject)measureArr.get(i)).getString("measure_type");
			Object measureValue = ((JSONObject)measureArr.get(i)).get("value");
			String key = AggregationUtil.getKeyForMeasure(measureType, measureFieldNames);
			// Entries are overwritten per leaf and never cleared. A having condition on a measure
			// that was not requested reads a value left from an earlier leaf, or null.
			fieldAndTypeVSMeasureMap.put(key, measureValue);
		}
		
		
		if(isCountMeasurePresent)
		{
			// The key "*_COUNT" is the name a having condition uses to test the group count.
			fieldAndTypeVSMeasureMap.put("*_COUNT", count);
		}
	}
	/**
	 * 
	 * having = {"field_name_measure_type" : "company_Avg","operator" : "<=","value" : 50}
     * Example for compound having
     * having_array = [{"field_name_measure_type" : "company_Avg","operator" : "<=","value" : 50},
     * 				  {"or" : [{"field_name_measure_type" : "updation time_MAX","operator" : ">","value" : 1645536666},
     * 						   {"and" : [{"field_name_measure_type" : "*_COUNT","operator" : ">","value" : 4},
     * 				{"field_name_measure_type" : "amount_COUNT_DISTINCT","operator" : ">","value" : 8 }]}]}]
     * 
	 * 
	 * */
	private void resetTypeOfHavingObject(JSONObject havingObject)
	{
		// This converts the having value, which arrives as a String, into the runtime type of the
		// measure so the comparison is like for like. It edits havingObject in place.
		Object measure_value = this.fieldAndTypeVSMeasureMap.get(havingObject.getString("field_name_measure_type"));
		Object having_condition_value = havingObject.get("value");
		
		havingObject.remove("value");
				
		if(measure_value instanceof Long)
		{
			havingObject.put("value", Long.parseLong((String)having_condition_value));
		}
		else if(measure_value instanceof Float)
		{
			havingObject.put("value", Float.parseFloat((String)having_condition_value));
		}
		else if(measure_value instanceof Double)
		{
			havingObject.put("value", Double.parseDouble((String)having_condition_value));
		}
		else if(measure_value instanceof Integer)
		{
			havingObject.put("value", Integer.parseInt((String)having_condition_value));
		}
		else
		{
			havingObject.put("value", having_condition_value);
		}
	}
	
	private boolean isConditionValid(JSONObject havingObject)
	{
		// Conversion happens only on the first evaluation. evaluateHaving then clears
		// resetTypeCast, and later leaves reuse the already converted values. This relies on each
		// measure keeping the same Java type across leaves.
		if(resetTypeCast)
		{
			this.resetTypeOfHavingObject(havingObject);
		}
		
		Object having_condition_value = havingObject.get("value");
		
		Object measure_value = this.fieldAndTypeVSMeasureMap.get(havingObject.getString("field_name_measure_type"));
		HavingType havingType = HavingType.getHavingConditionEnumfromString(havingObject.getString("operator"));
				
		return havingType.evaluateHaving(having_condition_value, measure_value);
	}
	
	
	private boolean processHaving(JSONObject havingObject) throws JSONException
	{
		// A leaf condition. Anything else is treated as a group.
		if(havingObject.has("field_name_measure_type"))
		{
			return isConditionValid(havingObject);
		}
		
		boolean isValid = true;
		String operator = "";
		JSONArray arr = new JSONArray();
		
		
		/**
		 * It must be {\"or\":[{...},{...}]}
		 * or
		 * {\"and\":[{...},{...}]}
		 * */
		if(havingObject.has("or"))
		{
			arr = havingObject.getJSONArray("or");
			operator = "or";
			//We will use isValid as false in OR only.
			isValid = false;
		}
		else if(havingObject.has("and"))
		{
			arr = havingObject.getJSONArray("and");
			operator = "and";
		}

		
		for (int i = 0; i < arr.length(); i++)
		{
			JSONObject jsonObject = arr.getJSONObject(i);
			boolean ans = processHaving(jsonObject);
			
			if(operator.equals("or"))
			{
				isValid = ans || isValid;
			}
			else if(operator.equals("and"))
			{
				isValid = ans && isValid; 
			}
			else
			{
				// Neither "or" nor "and" applies here, because arr is empty and this branch is
				// never reached.
				isValid = ans;
			}
		}
		return isValid;
	}
	
	private boolean evaluateHaving(JSONArray measureArr,int count) throws Exception
	{
		setFieldAndTypeVsMeasure(measureArr, count);
		boolean havingProcessResult = processHaving(this.havingObject);
		resetTypeCast = false;
		return havingProcessResult;
	}
	
	/**
	 * Level starts from 1, according to levels of fields.
	 * It will iterate sub buckets and will form the JSON response output.
	 * */
	private boolean iterateSubBuckets(Bucket bucket,List<String> fieldNames,Integer prevParentID,Integer parentID,Integer level,List<JSONObject> keys,Integer count,JSONArray jsonArray,int subBucketSize) throws Exception
	{
		String key = getValueOfKey(bucket, parentID);
		keys.add(getDateObjectFromString(key,level,bucket));
		
		// Expects additionalFields to be a non-null array. An empty array makes level 1 the last
		// level.
		if(level <= this.additionalFields.length())
		{
			bucket = buckets.get(level);
			
			JSONObject additionalJSON = this.additionalFields.getJSONObject(level-1);
			int sortOrder = additionalJSON.getInt("sortorder");
			int sortType = additionalJSON.getInt("sorttype");
	
			// Children are ranked within the parent, and at most subBucketSize children that
			// produced output are kept at each level.
			LinkedHashMap<Integer, Integer> subBucket = bucket.getSubBucket(parentID,cardinality,sortOrder,sortType);
			
			int topCount = subBucketSize;
			for (Integer id : subBucket.keySet()) 
			{
				count = subBucket.get(id);
				boolean isAdded = iterateSubBuckets(bucket, fieldNames, parentID, id,level+1,keys,count,jsonArray,subBucketSize);
				if(isAdded)
				{
					topCount--;
				}
				if(topCount == 0)
				{
					keys.remove(keys.size()-1);
					return true;
				}
				// keys works as the path stack from the root to the current node. Each child's key
				// is popped after it is visited, so the next sibling gets the right path.
				keys.remove(keys.size()-1);
			}
			return true;
		}
		else
		{
			/*
			 * This is the last level. MeasureInfo can be present here. So check and form JSON.
			 * */
			MeasureInfo measureObj = null;
			JSONArray measureArr = null;
			
			if(measureJSON != null)
			{
				// With no additional fields, the measure info was stored under (parentID,
				// parentID). At level 1, prevParentID equals parentID, so the same slot is read.
				measureObj = bucket.getMeasureInfo(prevParentID,parentID);
				measureArr = processMeasureOpr(measureJSON,measureObj);
			}
			
			/**
			 * Once the measure stats information is processed we are ready to evaluate the having condition.
			 * */
			if(this.isHaving)
			{
				boolean evaluateHaving = evaluateHaving(measureArr,count);
				
				/*
				 * If having condition is not satisfied, then return immediately.
				 * */
				if(!evaluateHaving)
				{
					return false;
				}
				
			}
			
			
			
			// The path is merged into the tree. An existing node is reused when its bucket_value
			// is the same key object, so siblings that share a prefix hang under one node.
			Iterator<JSONObject >iterator = keys.iterator();
			JSONObject jsonObject = null;
			int counter = 0;
			
			while(iterator.hasNext()) 
			{
				Object keyVal = iterator.next();
				counter++;
				boolean matchFound = false;
				if(jsonArray.length()>0)
				{
					for (int i = 0; i < jsonArray.length(); i++) 
					{
						jsonObject = jsonArray.getJSONObject(i);
						// org.json JSONObject does not override equals, so this is a reference
						// comparison. It works because sibling leaves share the same key objects
						// from the keys list.
						if(jsonObject.has("bucket_value") && jsonObject.getJSONObject("bucket_value").equals(keyVal))
						{
							jsonArray = (JSONArray) jsonObject.get("child");
							matchFound = true;
							break;
						}
					}
					
					if(!matchFound)
					{
						jsonObject = new JSONObject();
						JSONArray newJSONArray = new JSONArray();
						jsonObject.put("field_name", fieldNames.get(counter-1));
						String groupbyType = ((JSONObject)keyVal).getString("type");
						((JSONObject) keyVal).remove("type");
						
						jsonObject.put("bucket_value", keyVal);
						jsonObject.put("bucket_type", groupbyType);
						jsonObject.put("child", newJSONArray);
						jsonArray.put(jsonObject);
						
						jsonArray = newJSONArray;
					}
				}
				else
				{
					jsonObject = new JSONObject();
					JSONArray newJSONArray = new JSONArray();
					jsonObject.put("field_name", fieldNames.get(counter-1));
					String groupbyType = ((JSONObject)keyVal).getString("type");
					((JSONObject) keyVal).remove("type");
					
					jsonObject.put("bucket_value", keyVal);
					jsonObject.put("bucket_type", groupbyType);
					jsonObject.put("child", newJSONArray);
					jsonArray.put(jsonObject);
					jsonArray = newJSONArray;
				}
			}
			
			/*
			 * MeasureInfo should be not be null. Since it must be formed.
			 * */
			if(measureJSON != null)
			{
				JSONObject measureJSON = new JSONObject();
				
				if(isCountMeasurePresent)
				{
					/**
					 * Construct JSON for Count measure from the count of the subbucket.
					 * */
					JSONObject countObj = new JSONObject();
					countObj.put("measure_field_name", "*");
					countObj.put("value", count);
					countObj.put("measure_type", Type.COUNT.name());
					// The count appended here is the leaf's own count from the sub-bucket, not a
					// reduced measure.
					measureArr.put(countObj);
				}
				
				measureJSON.put("measure_info", measureArr);
				jsonArray.put(measureJSON);
			}
			else
			{
				JSONObject countObj = new JSONObject();
				countObj.put("count", count);
				jsonArray.put(countObj);
			}

		}


		return true;
	}
	

	private JSONArray processMeasureOpr(JSONArray measureJSON,MeasureInfo measureInfoObj) throws Exception 
	{
		JSONArray tempResArr = new JSONArray();
		JSONObject existingMeasureJSON = measureInfoObj.getExistingMeasureJSON();

		for (int i = 0; i < measureJSON.length(); i++) 
		{
			JSONObject resultObj = new JSONObject();
			JSONObject jsonObject = measureJSON.getJSONObject(i);
			String measure_type = jsonObject.getString("measure_type");
			Type.MeasureType measureType = Type.MeasureType.getMeasureType(measure_type);	

			JSONArray measureFieldNames = jsonObject.getJSONArray("measure_field_names");
			JSONObject measureFieldVsType = jsonObject.getJSONObject("measure_field_vs_type");
			String key = jsonObject.getString("measure_stats_type_key");
			// Only the part before "::" names the entry in the stored measure info. For example,
			// "abc::2" looks up "abc".
			key=key.split("::")[0];
			JSONObject measureObj = (JSONObject) existingMeasureJSON.get(key);
			JSONArray arrayList = (JSONArray) measureObj.get(measure_type);
			Object value;
			
			/* 
			 * Create a MeasureObj for Stats.
			 * */
			if(measureType.isStatistics())
			{
				com.adventnet.zoho.search.statistics.reduce.Reducer reducer = null;
				StatisticsInput statisticsInput = null;

				switch (measureType)
				{
				case CORRELATION: 
				{
					reducer = new CorrelationReducer();
					statisticsInput = new CorrelationStatistics("stats_"+i, com.adventnet.zoho.search.statistics.Type.CORRELATION,measureFieldVsType);
				}
				break;

				case COEFFICIENT_OF_VARIATION: 
				{
					reducer = new CoVReducer();
					statisticsInput = new CoVStatistics("stats_"+i, com.adventnet.zoho.search.statistics.Type.COEFFICIENT_OF_VARIATION,measureFieldVsType);
				}
				break;
				case STD_DEVIATION:
				{
					reducer = new StdDevReducer();
					statisticsInput = new StdDevStatistics("stats_"+i, com.adventnet.zoho.search.statistics.Type.STD_DEVIATION,measureFieldVsType);
				}
				break;
				default:
					break;
				
				}

				// Each element is one shard's partial result for this leaf. A partial that fails
				// is logged and left out, and the remaining ones are still reduced.
				for (int j = 0; j < arrayList.length(); j++) 
				{
					Object valueObj = arrayList.get(j);

					try 
					{
						reducer.doWork(statisticsInput, valueObj);
					} 
					catch (Exception e) 
					{
						LOGGER.log(Level.SEVERE,"Exception during measure process", e);
					}
				}
				
				value = reducer.getValue(statisticsInput);
			}
			else
			{
				String measure_field_name = measureFieldNames.getString(0);
				int measure_field_type = measureFieldVsType.getInt(measure_field_name);
				
				Reducer reducer = null;
				Aggregator newAggregator = null;
				
				switch (measureType) 
				{
				case MAX:
				{
					reducer = new MaxReducer();
					newAggregator = new MaxAggregator("agg_"+i, measure_field_name, Type.MAX, measure_field_type);
				}
				break;
				case MIN:
				{
					reducer = new MinReducer();
					newAggregator = new MinAggregator("agg_"+i, measure_field_name, Type.MIN, measure_field_type);
				}
				break;
				case SUM:
				{
					reducer = new SumReducer();
					newAggregator = new SumAggregator("agg_"+i, measure_field_name, Type.SUM, measure_field_type);
				}
				break;
				case AVG:
				{
					reducer = new AvgReducer();
					newAggregator = new AvgAggregator("agg_"+i, measure_field_name, Type.AVG, measure_field_type);
				}
				break;
				default:
					break;
				}

				for (int j = 0; j < arrayList.length(); j++) 
				{
					Object valueObj = arrayList.get(j);
					try 
					{
						reducer.doWork(newAggregator, valueObj);
					} 
					catch (Exception e) 
					{
						LOGGER.log(Level.SEVERE,"Exception during measure process", e);
					}
				}

				value = reducer.getValue(newAggregator);
			}

			resultObj.put("measure_field_names", measureFieldNames);
			resultObj.put("measure_type", measure_type);

			// A String result is a statistics error code. The value becomes JSON null and a
			// readable reason is added.
			if(value instanceof String)
			{
				resultObj.put("value", JSONObject.NULL);
				resultObj.put("reason",StatisticsErrorCodes.getErrMessageUsingErrCode((String)value));
			}
			else
			{
				resultObj.put("value", value);
			}

			tempResArr.put(resultObj);

		}

		return tempResArr;
	}

	/**
	 * Loads values and count in the bucket.
	 * It will return the parentID of the loaded data.
	 * Field type 1 is numeric, 2 is string and 3 is decimal.
	 * */
	private int loadValueInBucket(Bucket bucket, Object val,int fieldType,int count)
	{
		int parentID = 0;
		
		if(fieldType == 1)
		{
			if(bucket instanceof DateBucket)
			{
				long value = 0;
				DateBucket dateBucket = (DateBucket) bucket;
				DateAggregationType dateAggregationTypeEnum =dateBucket.dateAggregationTypeEnum;
				
				// YEAR keys arrive as Integer and other date keys arrive as Long. Any other boxed
				// type throws ClassCastException.
				if(dateAggregationTypeEnum.equals(DateAggregationType.YEAR))
				{
					value =((Integer)val).intValue();
				}
				else
				{
					value =((Long)val).longValue();
				}
				
				parentID = dateBucket.addInBucketWithCountAndGetID(value,count);
			}
			else
			{
				LongBucket longBucket = (LongBucket) bucket;
				long value;
				
				if(val instanceof Long)
				{
					value = ((Long)val).longValue();
				}
				else
				{
					value = Long.valueOf(((Integer)val).intValue());
				}
				
				parentID = longBucket.addInBucketWithCountAndGetID(value,count);
			}
		}
		else if(fieldType == 2)
		{
			String byteValue = (String) val;
			BytesRef bytesRef = new BytesRef(byteValue);
			StringBucket stringBucket = (StringBucket) bucket;
			// The string is hashed through its BytesRef, so equal strings from different shards
			// map to the same ID.
			parentID = stringBucket.addInBucketWithCountAndGetID(bytesRef.bytes, bytesRef.hashCode(), bytesRef.offset, bytesRef.length, count);
		}
		else if(fieldType == 3)
		{
			double value;
			if(val instanceof Integer)
			{
				value = ((Integer)val).doubleValue();
			}
			else
			{
				value = ((BigDecimal)val).doubleValue();
			}
			
			DoubleBucket doubleBucket = (DoubleBucket) bucket;
			parentID = doubleBucket.addInBucketWithCountAndGetID(value,count);
		}
		return parentID;
	}
	
	/**
	 * This merges MeasureInfo on two roots in LevelWise Manner.
	 * 
	 * Note:- Level does not mean field level here. Here it is related to measureInfo level.
	 * It should not be confused with group level.
	 * */
	private void mergeMeasureInfo(JSONObject currentMeasureInfo, MeasureInfo existingMeasureObj)
	{
		JSONObject existingMeasureInfo = existingMeasureObj.getExistingMeasureJSON();

		// The first response for a leaf is stored by reference. Later responses append their
		// arrays per aggregation type, so processMeasureOpr sees one entry per shard.
		if(existingMeasureInfo.length() == 0)
		{
			Iterator<String> keys = currentMeasureInfo.keys();

			while(keys.hasNext())
			{
				String key = keys.next();
				JSONObject curInnerMeasureObj = (JSONObject) currentMeasureInfo.get(key);
				existingMeasureInfo.put(key, curInnerMeasureObj);
			}
		}
		else
		{
			Iterator<String> keys = currentMeasureInfo.keys();

			while(keys.hasNext())
			{
				String key = keys.next();
				JSONObject curInnerMeasureObj = (JSONObject) currentMeasureInfo.get(key);
				// Assumes every response for a leaf carries the same measure keys and aggregation
				// types as the first one.
				JSONObject existingInnerMeasureObj = (JSONObject) existingMeasureInfo.get(key);

				Iterator<String> keyIter = curInnerMeasureObj.keys();

				while(keyIter.hasNext())
				{
					String aggType = keyIter.next();
					JSONArray response = (JSONArray)curInnerMeasureObj.get(aggType);
					JSONArray existingResponse = (JSONArray)existingInnerMeasureObj.get(aggType);
					existingResponse.putAll(response);
				}
			}
		}
	}
	/**
	 * Based on given JSON, it will form the bucket data.
	 * The count value also needs to be loaded in the bucket.
	 * */
	private void formBucketFromJSON(JSONArray key, int count,JSONObject originalJSON,int fieldType)
	{
		Bucket bucket = buckets.get(0);

		int parentID = loadValueInBucket(bucket, key.get(0),fieldType,count);
		// After the main key is removed, key.get(i) is the value for additional field i. For
		// example, ["IN", 2021, "x"] leaves [2021, "x"], with 2021 for field 0 and "x" for field
		// 1.
		key.remove(0);
		
		/*
		 * For the group by fields, the count is loaded at each level.
		 * Measure information is merged only at the last level.
		 * */

		if(additionalFields != null && additionalFields.length() > 0)
		{
			int counter = 0;
			for (int i = 0; i < additionalFields.length(); i++) 
			{
				counter++;
				JSONObject jsonObject = additionalFields.getJSONObject(i);
				jsonObject.getString("field_name");
				int fType = jsonObject.getInt("field_type");

				bucket = buckets.get(i+1);
				int childID = loadValueInBucket(bucket, key.get(i),fType,count);
				//set the count..
				bucket.setParentIDVsCurrentWithCount(parentID, childID, count);
				// Measure info lives only on the deepest link, keyed by (parent ID, child ID).
				if(counter == additionalFields.length() && measureJSON != null && measureJSON.length() > 0)
				{
					JSONObject currentMeasureInfo = originalJSON.getJSONObject("measureInfo");
					MeasureInfo measureObj = bucket.getMeasureInfo(parentID,childID);
					mergeMeasureInfo(currentMeasureInfo,measureObj);
				}

				// The child becomes the parent for the next level, which chains the path main →
				// field 0 → field 1 and so on.
				parentID = childID;
			}
			

		}
		else if(measureJSON != null && measureJSON.length() > 0) 
		{
			JSONObject currentMeasureInfo = originalJSON.getJSONObject("measureInfo");
			MeasureInfo existingMeasureObj = bucket.getMeasureInfo(parentID,parentID);
			mergeMeasureInfo(currentMeasureInfo,existingMeasureObj);
		}
	}

	@Override
	protected void doWork(Aggregator aggregator, Object obj) throws Exception 
	{
		// Each element is one group from a shard, with "key" (one value per level, main field
		// first), "count" and, when measures were requested, "measureInfo".
		JSONArray jsonArray = (JSONArray) obj;
		JSONArray keyArray;
		int count;
		int fieldType = aggregator.fieldType;
		
		for (int i = 0; i < jsonArray.length(); i++)
		{
			JSONObject jsonObject = jsonArray.getJSONObject(i);
			keyArray = jsonObject.getJSONArray("key");
			count = jsonObject.getInt("count");
			formBucketFromJSON(keyArray, count, jsonObject,fieldType);
		}
	}

	@Override
	protected Map<String, AggregationErrorCodes.Tolerance> getErrorCodeTolerance() 
	{
		Map<String, AggregationErrorCodes.Tolerance> errorCodesToleranceMap = new HashMap<String, AggregationErrorCodes.Tolerance>();
		errorCodesToleranceMap.put(AggregationErrorCodes.FIELD_DOES_NOT_EXISTS_IN_INDEX.getErrorCode(), AggregationErrorCodes.Tolerance.ALL);
		errorCodesToleranceMap.put(AggregationErrorCodes.GROUP_BY_BUCKET_UNIQUE_COUNT_EXCEEDED.getErrorCode(), AggregationErrorCodes.Tolerance.ANY);
		return errorCodesToleranceMap;
	}
}
