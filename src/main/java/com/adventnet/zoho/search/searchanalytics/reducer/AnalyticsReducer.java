/*
 * Merges partial analytics results into final results that follow request order.
 * groupAnalyticsResults buckets partial results by analytics name into a caller-held map.
 * reduceAnalytics then runs aggregations and statistics over those buckets, storing each reduced
 * result under its input's order id in a shared TreeMap, and finally appends them to the result
 * object in ascending order id. Invalid inputs become error results at their order id instead of
 * being reduced. Most failures are logged and leave no entry for that input.
 */
package com.adventnet.zoho.search.searchanalytics.reducer;

import com.adventnet.zoho.search.aggregations.AggregationErrorCodes;
import com.adventnet.zoho.search.aggregations.Aggregator;
import com.adventnet.zoho.search.aggregations.CardinalityAggregator;
import com.adventnet.zoho.search.aggregations.GroupByAggregator;
import com.adventnet.zoho.search.aggregations.InvalidAggregator;
import com.adventnet.zoho.search.aggregations.PercentileAggregator;
import com.adventnet.zoho.search.aggregations.reduce.AvgReducer;
import com.adventnet.zoho.search.aggregations.reduce.CardinalityReducer;
import com.adventnet.zoho.search.aggregations.reduce.GroupByReducer;
import com.adventnet.zoho.search.aggregations.reduce.MaxReducer;
import com.adventnet.zoho.search.aggregations.reduce.MinReducer;
import com.adventnet.zoho.search.aggregations.reduce.PercentileReducer;
import com.adventnet.zoho.search.aggregations.reduce.Reducer;
import com.adventnet.zoho.search.aggregations.reduce.SumReducer;
import com.adventnet.zoho.search.searchanalytics.Type;
import com.adventnet.zoho.search.searchanalytics.resultobjects.AnalyticsResult;
import com.adventnet.zoho.search.searchanalytics.resultobjects.AnalyticsResultObject;
import com.adventnet.zoho.search.searchanalytics.resultobjects.InternalAnalyticsResult;
import com.adventnet.zoho.search.statistics.AggregatorProvider;
import com.adventnet.zoho.search.statistics.InvalidStatistics;
import com.adventnet.zoho.search.statistics.StatisticsErrorCodes;
import com.adventnet.zoho.search.statistics.StatisticsInput;
import com.adventnet.zoho.search.statistics.reduce.CoVReducer;
import com.adventnet.zoho.search.statistics.reduce.ContributionReducer;
import com.adventnet.zoho.search.statistics.reduce.CorrelationReducer;
import com.adventnet.zoho.search.statistics.reduce.Evaluator;
import com.adventnet.zoho.search.statistics.reduce.ForecastReducer;
import com.adventnet.zoho.search.statistics.reduce.OutlierReducer;
import com.adventnet.zoho.search.statistics.reduce.SeasonalityReducer;
import com.adventnet.zoho.search.statistics.reduce.SimpleReducer;
import com.adventnet.zoho.search.statistics.reduce.SkewnessReducer;
import com.adventnet.zoho.search.statistics.reduce.StdDevReducer;
import com.adventnet.zoho.search.statistics.reduce.TOTGReducer;
import com.adventnet.zoho.search.statistics.reduce.TrendReducer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AnalyticsReducer {
    private static final Logger LOGGER = Logger.getLogger(AnalyticsReducer.class.getName());

    /**
     * Appends each result to the list under its analytics name, creating the list the first time a
     * name is seen. The map belongs to the caller, so calling this once per result object gathers
     * all partials for a name into one list.
     */
    public void groupAnalyticsResults(AnalyticsResultObject analyticsResultObject, Map<String, List<AnalyticsResult>> analyticsMap) {
        List<AnalyticsResult> analyticsResultList = analyticsResultObject.getAnalyticsResultList();
        for(AnalyticsResult result: analyticsResultList){
            // Any AnalyticsResult that is not an InternalAnalyticsResult fails this cast, and the
            // exception is not caught here.
            InternalAnalyticsResult analyticsResult = (InternalAnalyticsResult) result;
            String analyticsName = analyticsResult.getAnalyticsName();
            if(analyticsMap.get(analyticsName)!=null){
                List<AnalyticsResult> analyticsResults = analyticsMap.get(analyticsName);
                analyticsResults.add(analyticsResult);
            }else{
                List<AnalyticsResult> analyticsResults = new ArrayList<>();
                analyticsResults.add(analyticsResult);
                analyticsMap.put(analyticsName, analyticsResults);
            }
        }
    }

    /**
     * Both lists must be non-null, since isEmpty is called on them. Aggregations are reduced
     * before statistics, but output order comes from the order ids, not from this sequence.
     */
    public void reduceAnalytics(AnalyticsResultObject analyticsResultObject ,Map<String, List<AnalyticsResult>> analyticsMap,
                                List<Aggregator> aggregatorList , List<StatisticsInput> statisticsList){
        // TreeMap sorts by order id. For example, a statistic with id 0, an aggregation with id 1
        // and a statistic with id 2 are stored as 1, then 0 and 2, and read back as 0, 1, 2. When
        // two inputs share an id, only the one stored last is kept.
        Map<Integer, AnalyticsResult> reorderMap = new TreeMap<Integer, AnalyticsResult>();
        if(!aggregatorList.isEmpty()){
            reduceAggregations(analyticsMap, aggregatorList, reorderMap);
        }
        if(!statisticsList.isEmpty()){
            reduceStatistics(analyticsMap, statisticsList, reorderMap);
        }
        // An input whose reduction failed and was only logged has no entry, so the appended list
        // can be shorter than the inputs.
        reorderMap.values().forEach(analyticsResultObject::addAnalyticsResult);
    }

    /**
     * Reduces each aggregator's grouped results with a reducer chosen from the type of the first
     * result, and stores the outcome under the aggregator's order id.
     */
    private void reduceAggregations(Map<String, List<AnalyticsResult>> resultMap, List<Aggregator> aggregatorList, Map<Integer, AnalyticsResult> reorderMap){
        try{
            // When names repeat, the last aggregator wins; this map is read only in the percentile
            // case.
            Map<String, Aggregator> nameVsAggregatorMap = new HashMap<>();
            for(Aggregator aggregator : aggregatorList) {
                nameVsAggregatorMap.put(aggregator.getAggregationName(), aggregator);
            }

            // This loop shares one try with the whole method. An exception outside the inner try,
            // such as a failing group-by setup, abandons all remaining aggregators.
            for(Aggregator aggregator : aggregatorList) {
                // An invalid aggregator gets an error result at its order id without any of its
                // results being read.
                if(aggregator instanceof  InvalidAggregator){
                    constructInvalidAggregationResponse(aggregator,reorderMap);
                    continue;
                }
                String aggregationName = aggregator.getAggregationName();
                Reducer reducer = null;
                // Null or empty when no results were grouped under this name; such an aggregator
                // is logged and skipped, and later aggregators still run.
                List<AnalyticsResult> analyticsResults = resultMap.get(aggregationName);
                if(analyticsResults == null || analyticsResults.isEmpty()){
                    LOGGER.log(Level.SEVERE, "No results to reduce for aggregation " + aggregationName);
                    continue;
                }


                // The first result's type picks the reducer, so all results under one name are
                // handled as sharing that type.
                Type analyticsType = analyticsResults.get(0).getAnalyticsType();
                switch (analyticsType) {
                    case MAX:
                        reducer = new MaxReducer();
                        break;
                    case MIN:
                        reducer = new MinReducer();
                        break;
                    case SUM:
                        reducer = new SumReducer();
                        break;
                    case AVG:
                        reducer = new AvgReducer();
                        break;
                    case CARDINALITY:
                        // The cardinality reducer takes its field type from this aggregator
                        // itself.
                        CardinalityAggregator cardinalityAggregator = (CardinalityAggregator) aggregator;
                        int fieldType = cardinalityAggregator.getFieldType();
                        reducer = new CardinalityReducer(fieldType);
                        break;
                    case PERCENTILE:
                        // Percents come from the aggregator found by name, which is the last one
                        // registered under that name.
                        PercentileAggregator percentileAggregator = (PercentileAggregator) nameVsAggregatorMap.get(aggregationName);
                        JSONArray percents = percentileAggregator.getPercents();
                        reducer = new PercentileReducer(percents);
                        break;
                    case GROUPBY:
                        GroupByAggregator groupByAggregator = (GroupByAggregator) aggregator;
                        // Group-by needs the field, size, measure, extra fields and sort settings.
                        // The reducer then takes cardinality from the partial results and loads
                        // field buckets from the aggregator, and both steps happen before reduce
                        // is called.
                        reducer = new GroupByReducer(groupByAggregator.fieldName, groupByAggregator.getSize(), groupByAggregator.getMeasureJSON(),groupByAggregator.getAdditionalFields(),groupByAggregator.getSortOrder(),groupByAggregator.getSortType());
                        GroupByReducer groupByReducer = (GroupByReducer) reducer;
                        groupByReducer.setCardinality(analyticsResults);
                        groupByReducer.loadFieldVsBucket(groupByAggregator);
                        break;
                }
                // A failure inside reduce is logged and leaves no entry for this aggregator; the
                // loop moves on to the next one.
                try{
                    long startTime = System.currentTimeMillis();
                    AnalyticsResult analyticsResult = reducer.reduce(aggregator, analyticsResults, analyticsType);
                    // Keyed by order id so that reduceAnalytics can restore request order.
                    reorderMap.put(aggregator.getOrderID(), analyticsResult);
                    LOGGER.info("Reducer Time Taken:"+(System.currentTimeMillis()-startTime));
                }catch(Exception e){
                    LOGGER.log(Level.SEVERE, "Exception during reducer the aggregation", e);
                }
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception while merging aggregations", e);
        }

    }

    /**
     * Reduces each statistics input. Provider inputs go through a group-by and then an evaluator,
     * while the rest go straight to a statistics reducer. Each result is stored under the input's
     * order id.
     */
    private void reduceStatistics(Map<String, List<AnalyticsResult>> resultMap, List<StatisticsInput> statisticsList, Map<Integer, AnalyticsResult> reorderMap){
        try{
            for (StatisticsInput statisticsInput : statisticsList) {
                if (statisticsInput instanceof InvalidStatistics) {
                    constructInvalidStatisticsResponse(statisticsInput, reorderMap);
                    continue;
                }
                String statisticsName = statisticsInput.getStatisticsName();
                com.adventnet.zoho.search.statistics.Type statsType = statisticsInput.getStatsType();
                List<AnalyticsResult> analyticsResults = resultMap.get(statisticsName);
                // The statistics type is mapped to the analytics Type of the same name, and that
                // value tags the results built below.
                Type analyticsType = Type.getAnalyticsType(statsType.name());
                // Provider inputs first reduce a group-by across results, then an evaluator works
                // on the merged bucket array. A failure in the group-by setup is logged and only
                // this input is skipped.
                if (statisticsInput instanceof AggregatorProvider) {
                    AggregatorProvider aggregatorProvider = (AggregatorProvider) statisticsInput;
                    GroupByAggregator groupByAggregator = aggregatorProvider.getAggregator();
                    try {
                    GroupByReducer groupByReducer = new GroupByReducer(groupByAggregator.fieldName, groupByAggregator.getSize(), groupByAggregator.getMeasureJSON(), groupByAggregator.getAdditionalFields(), groupByAggregator.getSortOrder(), groupByAggregator.getSortType());
                    groupByReducer.setCardinality(analyticsResults);
                    groupByReducer.loadFieldVsBucket(groupByAggregator);
                    // No results under the name makes this throw, and only this input is skipped.
                    Type aggregationType = analyticsResults.get(0).getAnalyticsType();
                        long aggStartTime = System.currentTimeMillis();
                        AnalyticsResult aggregationResult = groupByReducer.reduce(groupByAggregator, analyticsResults, aggregationType);
                        LOGGER.info("Reducer Time Taken for statistics:" + (System.currentTimeMillis() - aggStartTime));

                        Object grpByValueObj = aggregationResult.getValue();
                        AnalyticsResult analyticsResult;
                        // A group-by that reports an error is turned into an error result for this
                        // statistic instead of being evaluated.
                        if (!aggregationResult.isError()) {
                            try {
                                JSONArray grpByValueArr = (JSONArray) grpByValueObj;
                                // An empty bucket array means nothing matched, so
                                // NO_FILTER_RESULT_FOUND is reported instead of running an
                                // evaluator.
                                if (grpByValueArr.isEmpty()) {
                                    JSONObject errorMsgObj = getStatisticsErrMsg(StatisticsErrorCodes.NO_FILTER_RESULT_FOUND.getErrorCode());
                                    analyticsResult = new AnalyticsResult(Type.getAnalyticsType(statisticsInput.getStatsType().name()), statisticsInput.getDimensionField(), statisticsInput.getMeasureFields(), errorMsgObj, null, true);

                                } else {
                                    Evaluator evaluator = null;
                                    // In this branch, correlation, coefficient of variation and
                                    // standard deviation share SimpleReducer; every other listed
                                    // type has its own evaluator.
                                    switch (statsType) {
                                        case CONTRIBUTION:
                                            evaluator = new ContributionReducer();
                                            break;
                                        case TIME_OVER_TIME_GROWTH:
                                            evaluator = new TOTGReducer();
                                            break;
                                        case OUTLIERS_DETECTION:
                                            evaluator = new OutlierReducer();
                                            break;
                                        case SKEWNESS:
                                            evaluator = new SkewnessReducer();
                                            break;
                                        case TREND_ANALYSIS:
                                            evaluator = new TrendReducer();
                                            break;
                                        case FORECASTING:
                                            evaluator = new ForecastReducer();
                                            break;
                                        case SEASONALITY_DETECTION:
                                            evaluator = new SeasonalityReducer();
                                            break;
                                        case CORRELATION:
                                        case COEFFICIENT_OF_VARIATION:
                                        case STD_DEVIATION:
                                            evaluator = new SimpleReducer();
                                            break;
                                    }
                                    long startTime = System.currentTimeMillis();
                                    // The evaluator receives the merged buckets together with the
                                    // input and its group-by aggregator.
                                    analyticsResult = evaluator.compute(grpByValueArr, statisticsInput, groupByAggregator, analyticsType);
                                    LOGGER.info("Evaluator Time Taken:" + (System.currentTimeMillis() - startTime));
                                }
                            } catch (Exception e) {
                                LOGGER.log(Level.SEVERE, "Exception during computing the statistics", e);
                                JSONObject errorMsgObj = getStatisticsErrMsg(StatisticsErrorCodes.COMPUTATION_FAILURE.getErrorCode());
                                analyticsResult = new AnalyticsResult(Type.getAnalyticsType(statisticsInput.getStatsType().name()), statisticsInput.getDimensionField(), statisticsInput.getMeasureFields(), errorMsgObj, null, true);
                            }
                            reorderMap.put(statisticsInput.getOrderID(), analyticsResult);
                        } else {
                            // getAggregationErrMsg reuses the group-by's own error object when it
                            // is a JSONObject.
                            JSONObject errorMsgObj = getAggregationErrMsg(grpByValueObj);
                            analyticsResult = new AnalyticsResult(Type.getAnalyticsType(statisticsInput.getStatsType().name()), statisticsInput.getDimensionField(), statisticsInput.getMeasureFields(), errorMsgObj, null, true);
                            reorderMap.put(statisticsInput.getOrderID(), analyticsResult);
                        }

                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception during reducer the aggregation", e);
                    }
                } else {
                    // Non-provider inputs are reduced directly from the grouped results, with one
                    // reducer class per statistics type.
                    com.adventnet.zoho.search.statistics.reduce.Reducer reducer = null;

                    switch(statsType){
                        case CORRELATION:
                            reducer = new CorrelationReducer();
                            break;
                        case COEFFICIENT_OF_VARIATION:
                            reducer = new CoVReducer();
                            break;
                        case STD_DEVIATION:
                            reducer = new StdDevReducer();
                            break;
                    }

                    // A failing reduce is logged and this input gets no entry; later inputs still
                    // run.
                    try{
                        long startTime = System.currentTimeMillis();
                        AnalyticsResult analyticsResult = reducer.reduce(statisticsInput, analyticsResults, analyticsType);
                        reorderMap.put(statisticsInput.getOrderID(), analyticsResult);
                        LOGGER.info("Statistics reducer Time Taken:"+(System.currentTimeMillis()-startTime));
                    }catch(Exception e){
                        LOGGER.log(Level.SEVERE, "Exception in statistics reducer", e);
                    }
                }
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception while merging statistics", e);
        }
    }

    /**
     * Uses the group-by value as the error payload when it is already a JSONObject. Any other
     * value yields the generic AGGREGATED_VALUE_NOT_FETCHED code and message.
     */
    private static JSONObject getAggregationErrMsg(Object grpByValueObj) {
        JSONObject errorMsgObj;
        if(grpByValueObj instanceof JSONObject) {
            errorMsgObj= (JSONObject) grpByValueObj;
        }else{
            errorMsgObj = new JSONObject();
            errorMsgObj.put("error_code",StatisticsErrorCodes.AGGREGATED_VALUE_NOT_FETCHED.getErrorCode());
            errorMsgObj.put("error_message",StatisticsErrorCodes.AGGREGATED_VALUE_NOT_FETCHED.getErrorMessage());
        }
        return errorMsgObj;
    }

    /**
     * Builds an error_code and error_message pair, looking up the message among the statistics
     * error codes.
     */
    public static JSONObject getStatisticsErrMsg(String errorCode){
        JSONObject errorMsgObj = new JSONObject();
        errorMsgObj.put("error_code",errorCode);
        errorMsgObj.put("error_message",StatisticsErrorCodes.getErrMessageUsingErrCode(errorCode));
        return errorMsgObj;
    }

    /**
     * The aggregator must be an InvalidAggregator. Its error code and the matching aggregation
     * message are stored at its order id, so the error keeps its place in the output.
     */
    public static void constructInvalidAggregationResponse(Aggregator aggregator,Map<Integer, AnalyticsResult> reorderMap){
        InvalidAggregator invalidAggregator = (InvalidAggregator) aggregator;
        String errorCode = invalidAggregator.getErrorCode();
        String errMessage = AggregationErrorCodes.getErrMessageUsingErrCode(errorCode);
        JSONObject resultObj = new JSONObject();
        resultObj.put("error_code",errorCode);
        resultObj.put("error_message",errMessage);
        // The error result carries the aggregator's type and field name, with the error flag set.
        AnalyticsResult analyticsResult = new AnalyticsResult(Type.getAnalyticsType(aggregator.getAggType().name()),aggregator.fieldName,resultObj,true);
        reorderMap.put(aggregator.getOrderID(),analyticsResult);
    }

    /**
     * Works like the aggregation case but for InvalidStatistics, with messages taken from the
     * statistics error codes. The result carries the input's dimension and measure fields.
     */
    public static void constructInvalidStatisticsResponse(StatisticsInput statisticsInput,Map<Integer, AnalyticsResult> reorderMap){
        InvalidStatistics invalidStatistics = (InvalidStatistics) statisticsInput;
        String errorCode = invalidStatistics.getErrorCode();
        String errMessage = StatisticsErrorCodes.getErrMessageUsingErrCode(errorCode);
        JSONObject resultObj = new JSONObject();
        resultObj.put("error_code",errorCode);
        resultObj.put("error_message",errMessage);
        AnalyticsResult analyticsResult = new AnalyticsResult(Type.getAnalyticsType(statisticsInput.getStatsType().name()),statisticsInput.getDimensionField(),statisticsInput.getMeasureFields(),resultObj,null,true);
        reorderMap.put(statisticsInput.getOrderID(),analyticsResult);
    }
}
