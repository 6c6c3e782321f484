/*
 * Turns a JSON array of statistics requests into a list of StatisticsInput objects, adding one
 * entry per array element in array order. validateAndGetStatsInput loads the store's field lists
 * once and checks each request with isValidStatistics, which first calls populateFieldMapping to
 * fill a per-request field-name-to-type object. A request that names a dimension field also gets a
 * GroupByAggregator from generateGroupByAggregator, and that method runs
 * validateMeasureColumnIsNumeric on the measure. The switch then picks the concrete statistics
 * class. A failed check yields an InvalidStatistics entry carrying an error code instead of an
 * exception, so callers see per-request failures in the list itself.
 */
package com.adventnet.zoho.search.statistics.util;

import com.adventnet.zoho.search.aggregations.AggregationUtil;
import com.adventnet.zoho.search.aggregations.GroupByAggregator;
import com.adventnet.zoho.search.statistics.CoVStatistics;
import com.adventnet.zoho.search.statistics.CoVStatisticsWithAggregator;
import com.adventnet.zoho.search.statistics.ContributionStatistics;
import com.adventnet.zoho.search.statistics.CorrelationStatistics;
import com.adventnet.zoho.search.statistics.CorrelationStatisticsWithAggregator;
import com.adventnet.zoho.search.statistics.ForecastStatistics;
import com.adventnet.zoho.search.statistics.InvalidStatistics;
import com.adventnet.zoho.search.statistics.OutlierStatistics;
import com.adventnet.zoho.search.statistics.SeasonalityStatistics;
import com.adventnet.zoho.search.statistics.SkewnessStatistics;
import com.adventnet.zoho.search.statistics.StatisticsErrorCodes;
import com.adventnet.zoho.search.statistics.StatisticsInput;
import com.adventnet.zoho.search.statistics.StdDevStatistics;
import com.adventnet.zoho.search.statistics.StdDevStatisticsWithAggregator;
import com.adventnet.zoho.search.statistics.TOTStatistics;
import com.adventnet.zoho.search.statistics.TrendStatistics;
import com.adventnet.zoho.search.statistics.Type;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The only instance state is the request array given to the constructor, and only
 * validateAndGetStatsInput reads it.
 */
public class StatisticsUtil {
    private static final Logger LOGGER = Logger.getLogger(StatisticsUtil.class.getName());
    /**
     * Each element is one request object read by key, such as analytics_type, analytics_order_id,
     * statistics_measure_fields, dimensionField, isdate_field and granularity.
     */
    private final JSONArray statisticsArray;

    public StatisticsUtil(JSONArray statisticsArray){
        this.statisticsArray = statisticsArray;
    }

    /**
     * The result holds exactly one entry per request: a typed statistics object when validation
     * passes, otherwise an InvalidStatistics with its error code. Any exception, for example a
     * missing analytics_type or analytics_order_id, or a JSON getter used on an absent key, is
     * logged and makes the whole call return null. Callers must therefore tell a null result apart
     * from a list that contains invalid entries.
     */
    public List<StatisticsInput> validateAndGetStatsInput(String serviceName, String storeName, String moduleID, boolean isLucene9Account){
        try {
            List<StatisticsInput> statisticsInputList = new ArrayList();
            // The field lists and numeric map are fetched once per call and shared by every
            // request in the loop.
            List docvaluesFieldList = FieldUtil.getDocvaluesFieldList(serviceName, storeName);
            List aggregationFieldList = FieldUtil.getAggregationFieldList(serviceName, storeName);
            HashMap numericFieldMap = FieldUtil.getNumericFieldMap(serviceName, storeName, moduleID);
            for(int i=0; i < statisticsArray.length(); i++) {
                JSONObject statisticsParamsObj = statisticsArray.getJSONObject(i);
                // The name comes from the array index, so the third request is named "stats_2";
                // the same name is also given to its aggregator.
                String StatisticName = "stats_"+i;
                // A null type is not rejected here; isValidStatistics reports it as
                // INVALID_STATISTICS_TYPE.
                Type statisticsType = Type.getStatisticType(statisticsParamsObj.getString("analytics_type"));
                int orderId = statisticsParamsObj.getInt("analytics_order_id");
                StatisticsInput statisticsInput;
                // A fresh object is used for each request. isValidStatistics fills it, and the
                // same instance is then handed to the statistics object and read by
                // generateGroupByAggregator for the dimension's type.
                JSONObject fieldNameVsTypeObj = new JSONObject();
                // A null code means every check passed.
                String errorCode = isValidStatistics(statisticsType, numericFieldMap, docvaluesFieldList, isLucene9Account, statisticsParamsObj, aggregationFieldList, fieldNameVsTypeObj);
                // These two values are read before the validity branch so that invalid entries
                // also carry them; optString with a null default gives null when dimensionField is
                // absent.
                JSONArray measureFields = statisticsParamsObj.optJSONArray("statistics_measure_fields");
                String dimensionalField = statisticsParamsObj.optString("dimensionField", null);
                if(errorCode == null){
                    GroupByAggregator aggregator = null;
                    // This tests only whether the key is present. Populated-but-blank dimension
                    // names were already rejected by populateFieldMapping.
                    boolean requiresAggregator = statisticsParamsObj.has("dimensionField");
                    if(requiresAggregator){
                        // The return value is either a GroupByAggregator or a String error code
                        // from measure validation.
                        Object agg = generateGroupByAggregator(statisticsType,statisticsParamsObj,StatisticName,fieldNameVsTypeObj,numericFieldMap,docvaluesFieldList,isLucene9Account,aggregationFieldList);
                        if(agg instanceof GroupByAggregator){
                            aggregator = (GroupByAggregator) agg;
                        } else {
                            // The three setters are repeated here because continue skips the
                            // shared tail at the end of the loop.
                            errorCode = (String) agg;
                            StatisticsInput statisticsInput1 = constructInvalidStatistics(StatisticName, statisticsType, fieldNameVsTypeObj, errorCode);
                            statisticsInput1.setOrderID(orderId);
                            statisticsInput1.setDimensionField(dimensionalField);
                            statisticsInput1.setMeasureFields(measureFields);
                            statisticsInputList.add(statisticsInput1);
                            continue;
                        }
                    }
                    // The first three types have a plain form and an aggregator form, chosen by
                    // whether a dimension was given. For the remaining types validation already
                    // requires dimensionField, so their aggregator is never null here.
                    switch (statisticsType) {
                        case CORRELATION:
                            statisticsInput = aggregator != null ? new CorrelationStatisticsWithAggregator(StatisticName, statisticsType, fieldNameVsTypeObj, aggregator) : new CorrelationStatistics(StatisticName, statisticsType, fieldNameVsTypeObj);
                            break;
                        case COEFFICIENT_OF_VARIATION:
                            statisticsInput = aggregator != null ? new CoVStatisticsWithAggregator(StatisticName, statisticsType, fieldNameVsTypeObj, aggregator) : new CoVStatistics(StatisticName, statisticsType, fieldNameVsTypeObj);
                            break;
                        case STD_DEVIATION:
                            statisticsInput = aggregator != null ? new StdDevStatisticsWithAggregator(StatisticName, statisticsType, fieldNameVsTypeObj, aggregator) : new StdDevStatistics(StatisticName, statisticsType, fieldNameVsTypeObj);
                            break;
                        case CONTRIBUTION:
                            JSONArray contributionRequiredValues = statisticsParamsObj.optJSONArray("contribution_values");
                            statisticsInput = new ContributionStatistics(StatisticName, statisticsType, fieldNameVsTypeObj, contributionRequiredValues, aggregator);
                            break;
                        case TIME_OVER_TIME_GROWTH:
                            statisticsInput = new TOTStatistics(StatisticName, statisticsType, fieldNameVsTypeObj, aggregator);
                            break;
                        case OUTLIERS_DETECTION:
                            Type.OutlierMethods outlierMethod = null;
                            // When outlier_method is absent, outlierMethod stays null and is
                            // passed through as null.
                            if (statisticsParamsObj.has("outlier_method")) {
                                String method = statisticsParamsObj.getString("outlier_method");
                                outlierMethod = Type.OutlierMethods.getOutlierMethod(method);
                            }
                            statisticsInput = new OutlierStatistics(StatisticName, statisticsType, fieldNameVsTypeObj, aggregator, outlierMethod);
                            break;
                        case SKEWNESS:
                            statisticsInput = new SkewnessStatistics(StatisticName, statisticsType, fieldNameVsTypeObj, aggregator);
                            break;
                        case TREND_ANALYSIS:
                            statisticsInput = new TrendStatistics(StatisticName, statisticsType, fieldNameVsTypeObj, aggregator);
                            break;
                        case FORECASTING:
                            // When forecast_points is absent, 3 points are requested.
                            int forecastPoints = statisticsParamsObj.optInt("forecast_points", 3);
                            statisticsInput = new ForecastStatistics(StatisticName, statisticsType, fieldNameVsTypeObj, aggregator, forecastPoints);
                            break;
                        case SEASONALITY_DETECTION:
                            statisticsInput = new SeasonalityStatistics(StatisticName, statisticsType, fieldNameVsTypeObj, aggregator);
                            break;
                        // A type that passes validation but has no case here becomes an
                        // InvalidStatistics with INVALID_STATISTICS_TYPE.
                        default:
                            statisticsInput = constructInvalidStatistics(StatisticName, statisticsType, fieldNameVsTypeObj, StatisticsErrorCodes.INVALID_STATISTICS_TYPE.getErrorCode());
                            break;
                    }
                } else {
                    statisticsInput = constructInvalidStatistics(StatisticName, statisticsType, fieldNameVsTypeObj, errorCode);
                }
                // This is the shared tail for both valid and invalid entries; the early-failure
                // path above sets the same values itself.
                statisticsInput.setOrderID(orderId);
                statisticsInput.setDimensionField(dimensionalField);
                statisticsInput.setMeasureFields(measureFields);
                statisticsInputList.add(statisticsInput);
            }
            return statisticsInputList;
        } catch (Exception e){
            // Because of this catch, a failure in any one request discards the results for all the
            // others.
            LOGGER.log(Level.SEVERE, "Exception while validating the statistics", e);
        }
        return null;
    }

    /**
     * Returns a configured GroupByAggregator, or a String error code when the measure fails
     * validation. It needs dimensionField and isdate_field to be present, and it needs the
     * dimension's type already in fieldNameVsTypeObj; both hold once isValidStatistics has passed.
     * An absent key still throws from getString, getBoolean or getInt.
     */
    private Object generateGroupByAggregator(Type statisticsType, JSONObject statisticsParamsObj, String StatisticName, JSONObject fieldNameVsTypeObj, HashMap numericFieldMap, List docvaluesFieldList, boolean isLucene9Account, List aggregationFieldList){
        String dimensionFieldName = statisticsParamsObj.getString("dimensionField");
        boolean isDateField = statisticsParamsObj.getBoolean("isdate_field");
        int fieldType = fieldNameVsTypeObj.getInt(dimensionFieldName);
        GroupByAggregator groupByAggregator = new GroupByAggregator(StatisticName, dimensionFieldName, com.adventnet.zoho.search.aggregations.Type.GROUPBY, fieldType, isDateField);
        // The bucket threshold comes from configuration with a default of "100". A non-numeric
        // value throws here, and the caller's catch turns that into a null result.
        int statisticsBucketSize = Integer.parseInt(SearchGridUtil.getConfValue("stats_groupby-bucket-threshold", "100"));
        // The same number serves as both the result size and the bucket threshold.
        groupByAggregator.setSize(statisticsBucketSize);
        groupByAggregator.setBucketThreshold(statisticsBucketSize);
        if (isDateField) {
            // The granularity is lowercased, so "Month" becomes "month". Validation already
            // requires granularity for date dimensions, so the "day" default applies only if this
            // method is reached some other way.
            String dateType = statisticsParamsObj.optString("granularity", "day").toLowerCase();
            JSONObject dateParams = new JSONObject();
            dateParams.put("dateaggregation_type", dateType);
            groupByAggregator.setDateParams(dateParams, 1);
        }
        JSONObject measureObj = new JSONObject();
        String measureType;
        // For these three types the statistic's own name is the measure type, for example
        // "STD_DEVIATION". For the other types it comes from statistics_measure_type and falls
        // back to "SUM" when that key is absent or does not resolve to a Type.MeasureType.
        if(statisticsType == Type.CORRELATION || statisticsType == Type.COEFFICIENT_OF_VARIATION || statisticsType == Type.STD_DEVIATION){
            measureType = statisticsType.name();
        } else {
            String inputMeasureTypeStr = statisticsParamsObj.optString("statistics_measure_type", null);
            Type.MeasureType inputMeasureType = inputMeasureTypeStr != null? Type.MeasureType.getMeasureType(inputMeasureTypeStr): null;
            measureType = inputMeasureType != null? inputMeasureType.name(): "SUM";
        }
        measureObj.put("measure_type", measureType);
        JSONArray measureFieldNames = statisticsParamsObj.getJSONArray("statistics_measure_fields");
        measureObj.put("measure_field_names", measureFieldNames);
        // This validation also writes measure_stats_type_key and measure_field_vs_type into
        // measureObj, so measureObj must not be attached to the aggregator until the call returns
        // null.
        String errorCode = validateMeasureColumnIsNumeric(measureObj, numericFieldMap, docvaluesFieldList, isLucene9Account, aggregationFieldList);
        if (errorCode != null) {
            return errorCode;
        }
        JSONArray measureJSON = new JSONArray();
        measureJSON.put(measureObj);
        groupByAggregator.setMeasureJSON(measureJSON);
        if (statisticsParamsObj.has("having")) {
            JSONObject havingObject = statisticsParamsObj.getJSONObject("having");
            // The having object is passed through AggregationUtil.processHavingObject before it is
            // attached, and the processed instance is the one that is stored.
            AggregationUtil.processHavingObject(havingObject);
            groupByAggregator.setHaving(havingObject);
        }
        return groupByAggregator;
    }

    /**
     * The measure type name must resolve in the aggregations package's MeasureType, which is a
     * different enum from the statistics Type.MeasureType, so "CORRELATION" must exist there as
     * well. Each measure field must be in the numeric map, must be in the aggregation list, and
     * for Lucene 9 accounts must also be in the docvalues list. The first failing field decides
     * the error code. On success, measureJSON is enriched in place and null is returned.
     */
    private String validateMeasureColumnIsNumeric(JSONObject measureJSON, HashMap numericFieldMap, List docvaluesFieldList, boolean isLucene9Account, List aggregationFieldList) {
        String measureTypeStr = measureJSON.getString("measure_type");
        com.adventnet.zoho.search.aggregations.Type.MeasureType measureType = com.adventnet.zoho.search.aggregations.Type.MeasureType.getMeasureType(measureTypeStr);
        if(measureType == null) {
            return StatisticsErrorCodes.INVALID_MEASURE_TYPE.getErrorCode();
        }
        JSONObject fieldVsTypeObj = new JSONObject();
        JSONArray measureFieldNames = measureJSON.getJSONArray("measure_field_names");
        for (int i = 0; i < measureFieldNames.length(); i++) {
            String measureFieldName = measureFieldNames.getString(i);
            if (!numericFieldMap.containsKey(measureFieldName)) {
                return StatisticsErrorCodes.GROUP_BY_MEASURE_COLUMN_MUST_BE_NUMERICFIELD.getErrorCode();
            }
            // A null aggregation list rejects every field.
            if (aggregationFieldList == null || !aggregationFieldList.contains(measureFieldName)) {
                return StatisticsErrorCodes.MEASURE_FIELD_IS_NOT_MAPPED_AGGEREGATION.getErrorCode();
            }
            if (isLucene9Account && (docvaluesFieldList == null || !docvaluesFieldList.contains(measureFieldName))) {
                return StatisticsErrorCodes.FIELD_NOT_MAPPED_AS_DV_IN_INDEX.getErrorCode();
            }
            // The recorded type is the mapped FieldDataType value, not the raw number stored in
            // numericFieldMap.
            int fieldType = getFieldType(numericFieldMap, measureFieldName);
            fieldVsTypeObj.put(measureFieldName, fieldType);
        }
        // The key is derived from the measure type string and the field names together and is
        // stored on the measure for later lookup.
        String uniqueKey = AggregationUtil.getKeyForMeasure(measureTypeStr, measureFieldNames);
        measureJSON.put("measure_stats_type_key",uniqueKey);
        measureJSON.put("measure_field_vs_type",fieldVsTypeObj);
        return null;
    }

    /**
     * Checks how many measure fields each type allows and records the type of every field
     * involved. CORRELATION needs exactly two fields and standard deviation or CoV exactly one,
     * each with an optional dimension. The remaining types need exactly one field plus a mandatory
     * dimension. A field missing from numericFieldMap is recorded as STRING instead of being
     * rejected here. Entries written before an error return stay in fieldNameVsTypeObj and end up
     * in the InvalidStatistics.
     */
    private String populateFieldMapping( JSONObject statisticsParamsObj, Type statisticsType, HashMap numericFieldMap, JSONObject fieldNameVsTypeObj) {
        if(!statisticsParamsObj.has("statistics_measure_fields")) {
            return StatisticsErrorCodes.REQUIRED_FIELD_MISSING.getErrorCode();
        }
        JSONArray measureFieldNames = statisticsParamsObj.getJSONArray("statistics_measure_fields");
        switch (statisticsType) {
            case CORRELATION:
                if (measureFieldNames.length() != 2) {
                    return StatisticsErrorCodes.MEASURE_FIELDS_SIZE_MISMATCH.getErrorCode();
                }
                String field1 = measureFieldNames.getString(0);
                String field2 = measureFieldNames.getString(1);
                // If both correlation fields have the same name, the second put overwrites the
                // first and the map holds a single key.
                fieldNameVsTypeObj.put(field1, getFieldType(numericFieldMap, field1));
                fieldNameVsTypeObj.put(field2, getFieldType(numericFieldMap, field2));

                if(statisticsParamsObj.has("dimensionField")) {
                    String dimensionField = statisticsParamsObj.getString("dimensionField");
                    if (dimensionField.trim().isEmpty()) {
                        return StatisticsErrorCodes.INVALID_DIMENSION_FIELD.getErrorCode();
                    }
                    // The dimension gets an entry too, so the later aggregation and docvalues
                    // checks also cover it.
                    fieldNameVsTypeObj.put(dimensionField, getFieldType(numericFieldMap, dimensionField));
                }
                break;

            case COEFFICIENT_OF_VARIATION:
            case STD_DEVIATION:
                if (measureFieldNames.length() != 1) {
                    return StatisticsErrorCodes.MEASURE_FIELDS_SIZE_MISMATCH.getErrorCode();
                }
                String field = measureFieldNames.getString(0);
                fieldNameVsTypeObj.put(field, getFieldType(numericFieldMap, field));

                if(statisticsParamsObj.has("dimensionField")) {
                    String dimensionField = statisticsParamsObj.getString("dimensionField");
                    if(dimensionField.trim().isEmpty()){
                        return StatisticsErrorCodes.INVALID_DIMENSION_FIELD.getErrorCode();
                    }
                    fieldNameVsTypeObj.put(dimensionField, getFieldType(numericFieldMap, dimensionField));
                }
                break;

            case CONTRIBUTION:
            case TIME_OVER_TIME_GROWTH:
            case OUTLIERS_DETECTION:
            case SKEWNESS:
            case TREND_ANALYSIS:
            case FORECASTING:
            case SEASONALITY_DETECTION:
                if (measureFieldNames.length() != 1) {
                    return StatisticsErrorCodes.MEASURE_FIELDS_SIZE_MISMATCH.getErrorCode();
                }
                // For these types a missing dimension reports REQUIRED_FIELD_MISSING rather than a
                // size error.
                if(!statisticsParamsObj.has("dimensionField")){
                    return StatisticsErrorCodes.REQUIRED_FIELD_MISSING.getErrorCode();
                }
                String dimensionFieldName = statisticsParamsObj.getString("dimensionField");
                if(dimensionFieldName.trim().isEmpty()){
                    return StatisticsErrorCodes.INVALID_DIMENSION_FIELD.getErrorCode();
                }
                String measureFieldName = measureFieldNames.getString(0);
                fieldNameVsTypeObj.put(dimensionFieldName, getFieldType(numericFieldMap, dimensionFieldName));
                fieldNameVsTypeObj.put(measureFieldName, getFieldType(numericFieldMap, measureFieldName));
                break;

            // Types without a case here add no fields and return null, so only the later checks in
            // isValidStatistics apply to them.
            default:
        }
        return null;
    }

    /**
     * Runs its checks in a fixed order and returns the first failing error code, or null when all
     * pass. Because the checks use every key of fieldNameVsTypeObj, the dimension field must also
     * be aggregation-mapped and, on Lucene 9 accounts, mapped as docvalues.
     */
    private String isValidStatistics(Type statisticsType, HashMap numericFieldMap, List docvaluesFieldList, boolean isLucene9Account, JSONObject statisticsParamsObj, List aggregationFieldList, JSONObject fieldNameVsTypeObj) {
        if(statisticsType == null) {
            return StatisticsErrorCodes.INVALID_STATISTICS_TYPE.getErrorCode();
        }
        String errorCode = populateFieldMapping(statisticsParamsObj, statisticsType, numericFieldMap, fieldNameVsTypeObj);
        if (errorCode != null) {
            return errorCode;
        }
        Set<String> fieldNames = fieldNameVsTypeObj.keySet();
        // A null aggregation list fails every request that reaches this point.
        if (aggregationFieldList == null || !aggregationFieldList.containsAll(fieldNames)) {
            return StatisticsErrorCodes.FIELD_IS_NOT_MAPPED_AS_AGGREGATION.getErrorCode();
        }
        if (isLucene9Account && (docvaluesFieldList == null || !docvaluesFieldList.containsAll(fieldNames))) {
            return StatisticsErrorCodes.FIELD_NOT_MAPPED_AS_DV_IN_INDEX.getErrorCode();
        }
        JSONArray measureFieldNames = statisticsParamsObj.getJSONArray("statistics_measure_fields");
        // This branch covers the dimension-based types, whose dimensionField presence
        // populateFieldMapping has already ensured.
        if (statisticsType != Type.CORRELATION && statisticsType != Type.COEFFICIENT_OF_VARIATION && statisticsType != Type.STD_DEVIATION) {
            String measureFieldName = statisticsParamsObj.getJSONArray("statistics_measure_fields").getString(0);
            String dimensionalFieldName = statisticsParamsObj.getString("dimensionField");
            // A measure field that is not numeric fails here with INVALID_MEASURE_FIELD_TYPE, even
            // though populateFieldMapping recorded it as STRING.
            if (measureFieldName == null || numericFieldMap == null || numericFieldMap.get(measureFieldName) == null) {
                return StatisticsErrorCodes.INVALID_MEASURE_FIELD_TYPE.getErrorCode();
            }
            if (!statisticsParamsObj.has("isdate_field")) {
                return StatisticsErrorCodes.IS_DATE_FIELD_MISSING.getErrorCode();
            }
            boolean isDateField = statisticsParamsObj.getBoolean("isdate_field");
            // A date dimension has to appear in the numeric map; a non-date dimension does not.
            if (isDateField && numericFieldMap.get(dimensionalFieldName) == null) {
                return StatisticsErrorCodes.DATE_FIELD_MUST_BE_NUMERIC.getErrorCode();
            }
            // Worked cases: CONTRIBUTION with isdate_field false needs no granularity and passes;
            // TREND_ANALYSIS with isdate_field false returns ONLY_DATE_FIELDS_SUPPORTED; and any
            // of these types with isdate_field true must also supply granularity.
            boolean isOptionalDateField = statisticsType == Type.CONTRIBUTION || statisticsType == Type.OUTLIERS_DETECTION;
            if (!isOptionalDateField && !isDateField) {
                return StatisticsErrorCodes.ONLY_DATE_FIELDS_SUPPORTED.getErrorCode();
            }
            boolean granularityRequired = (!isOptionalDateField) || isDateField;
            if (granularityRequired && !statisticsParamsObj.has("granularity")) {
                return StatisticsErrorCodes.GRANULARITY_MISSING_FOR_DATE_FIELD.getErrorCode();
            }
        } else {
            // For correlation, CoV and standard deviation the dimension is optional, and the date
            // and granularity rules apply only when one is given.
            if (statisticsParamsObj.has("dimensionField")) {
                String dimensionalFieldName = statisticsParamsObj.getString("dimensionField");
                if (!statisticsParamsObj.has("isdate_field")) {
                    return StatisticsErrorCodes.IS_DATE_FIELD_MISSING.getErrorCode();
                }
                boolean isDateField = statisticsParamsObj.getBoolean("isdate_field");
                if (isDateField && numericFieldMap.get(dimensionalFieldName) == null) {
                    return StatisticsErrorCodes.DATE_FIELD_MUST_BE_NUMERIC.getErrorCode();
                }
                if (isDateField && !statisticsParamsObj.has("granularity")) {
                    return StatisticsErrorCodes.GRANULARITY_MISSING_FOR_DATE_FIELD.getErrorCode();
                }
            }

            boolean isValidNumericFields;
            // Both correlation inputs must be numeric; a single non-numeric field fails the whole
            // request.
            if (statisticsType == Type.CORRELATION) {
                String variableXFieldName = measureFieldNames.getString(0);
                String variableYFieldName = measureFieldNames.getString(1);
                isValidNumericFields = numericFieldMap != null && numericFieldMap.get(variableXFieldName) != null && numericFieldMap.get(variableYFieldName) != null;
            } else {
                isValidNumericFields = numericFieldMap != null && numericFieldMap.get(measureFieldNames.getString(0)) != null;
            }
            if (!isValidNumericFields) {
                return StatisticsErrorCodes.INVALID_NUMERIC_FIELD_TYPE.getErrorCode();
            }
        }
        return null;
    }

    /**
     * Wraps the error code in an InvalidStatistics so the failed request still produces an entry
     * in the output list.
     */
    private StatisticsInput constructInvalidStatistics(String StatisticName, Type statisticsType, JSONObject fieldNameVsTypeObj, String errorCode){
        InvalidStatistics invalidStatistics = new InvalidStatistics(StatisticName, statisticsType, fieldNameVsTypeObj);
        invalidStatistics.setErrorCode(errorCode);
        return invalidStatistics;
    }

    /**
     * Maps the stored raw code to a FieldDataType value: 1 or 2 give NUMERIC, 3 or 4 give DECIMAL,
     * and any other code or an absent field gives STRING. The value is turned into a String before
     * parsing, so numeric and text entries are both accepted, but non-integer text throws
     * NumberFormatException.
     */
    private int getFieldType(HashMap numericFieldMap, String fieldName) {
        int fieldType = Type.FieldDataType.STRING.getValue();
        if (numericFieldMap.containsKey(fieldName)) {
            int internalFieldType = Integer.parseInt(numericFieldMap.get(fieldName)+"");
            if (internalFieldType == 2 || internalFieldType == 1) {
                fieldType = Type.FieldDataType.NUMERIC.getValue();
            } else if (internalFieldType == 4 || internalFieldType == 3) {
                fieldType = Type.FieldDataType.DECIMAL.getValue();
            }
        }
        return fieldType;
    }
}
