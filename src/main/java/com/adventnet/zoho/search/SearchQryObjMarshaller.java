/*
 * Turns a SearchQueryObject into one JSON string by reading its package-private fields directly,
 * which is why it must stay in that object's package. The public toJSON writes the scalar settings
 * itself and hands the filter and facet maps, the sort configuration, the aggregators and the
 * statistics to private toJSON overloads and two list writers, then returns the finished object as
 * text. Primitive fields are always written, with their defaults such as -1 or 0 included, while
 * objects and lists go through putOpt or an explicit null check. The class holds no state, so one
 * instance can serve any number of calls.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.aggregations.Aggregator;
import com.adventnet.zoho.search.aggregations.GroupByAggregator;
import com.adventnet.zoho.search.aggregations.InvalidAggregator;
import com.adventnet.zoho.search.aggregations.PercentileAggregator;
import com.adventnet.zoho.search.statistics.AggregatorProvider;
import com.adventnet.zoho.search.statistics.InvalidStatistics;
import com.adventnet.zoho.search.statistics.StatisticsInput;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Writes a SearchQueryObject as the JSON query the data node search handlers read. Keys whose
 * value is unset (null) are left out. Sorts are written under "sort_config" as
 * {"similarity_type", "sorts": [{"sort_criteria", "desc", "sort_fields": [{"field", "desc",
 * "missing_first", "field_type"}], ...}]}.
 */
public class SearchQryObjMarshaller {

    /**
     * Never returns null. The key order of the text follows JSONObject's own map, not the order of
     * the put calls below.
     */
    public String toJSON(SearchQueryObject sqo) {
        JSONObject json = new JSONObject();
        json.put("service_name", sqo.serviceName);
        json.putOpt("category_service_name", sqo.categoryServiceName);
        json.putOpt("search_query", sqo.searchQuery);
        // queryType must be non-null because name() is called on it; the enum constant name
        // travels, for example LUCENE_QUERY, which the four-argument SearchQueryObject constructor
        // sets.
        json.put("query_type", sqo.queryType.name());
        // Page values are primitives and go out unchecked, so a 0 or a negative number set on the
        // query object reaches the data node as is.
        json.put("start", sqo.startVal);
        json.put("no_of_results", sqo.noOfResults);
        json.putOpt("store_name", sqo.storeName);
        json.putOpt("index_dir", sqo.indexDir);
        // An unset index type goes out as -1 rather than being left out, and the same holds for
        // module_id, search_refresh_interval and build_version below.
        json.put("index_type", sqo.indexType);
        json.putOpt("zuid", sqo.zuid);
        json.put("module_id", sqo.moduleId);
        // module_id is always written, while module_ids appears only when an array was set.
        if (sqo.moduleIds != null) {
            json.put("module_ids", new JSONArray(sqo.moduleIds));
        }
        json.put("new_field_model", sqo.newFieldModel);
        json.put("split_directory", sqo.splitDirectory);
        json.put("shared_cache", sqo.sharedCache);
        json.put("keyword_search", sqo.keywordSearch);
        json.put("is_explain", sqo.isExplain);
        json.put("print_query", sqo.printQuery);
        json.put("refresh_searcher_cache", sqo.refreshSearcherCache);
        json.put("search_refresh_interval", sqo.searchRefreshInterval);
        json.put("build_version", sqo.buildVersion);
        json.putOpt("dfs_field_config_cache_level", sqo.dfsFieldConfigCacheLevel);

        // SearchQueryObject creates these four maps empty and gives them no setters, so every key
        // is present, written as {} when no filter was added; an AND filter status with [open,
        // closed] becomes "and_filters": {"status": ["open", "closed"]}.
        json.put("and_filters", toJSON(sqo.andFilters));
        json.put("or_filters", toJSON(sqo.orFilters));
        json.put("not_filters", toJSON(sqo.notFilters));
        json.put("and_or_filters", toJSON(sqo.andOrFilters));
        // A missing services_filter key means the search is not limited to any list of services.
        if (sqo.servicesFilter != null) {
            json.put("services_filter", new JSONArray(sqo.servicesFilter));
        }

        json.put("fetch_categories", sqo.fetchCategories);
        json.put("categ_count_to_fetch", sqo.categCountToFetch);
        json.put("facet_fields", toJSON(sqo.facetFields));
        // facetNames starts as an empty list and has no setter, so this writes at least [] and
        // needs no null check.
        json.put("facet_names", new JSONArray(sqo.facetNames));
        json.putOpt("facet_object", sqo.facetObject);
        json.put("drill_sideways", sqo.drillSideways);

        // The query object starts with an empty SortConfig, so this key is left out only after
        // setSortConfig(null).
        if (sqo.sortConfig != null) {
            json.put("sort_config", toJSON(sqo.sortConfig));
        }
        json.put("enable_optimize_sort", sqo.enableOptimizeSort);
        json.putOpt("record_boost", sqo.recordBoostObj);
        json.putOpt("scoring_data", sqo.scoringDataObj);
        json.putOpt("synonym_data", sqo.synonymData);

        json.put("fetch_search_result", sqo.fetchSearchResult);
        json.put("fetch_spell_suggestion", sqo.fetchSpellSuggestion);
        // The key fetch_all_fields carries the fieldsForServiceCall flag, and fields_list below
        // carries the explicit list of fields.
        json.put("fetch_all_fields", sqo.fieldsForServiceCall);
        if (sqo.fieldsListForService != null) {
            json.put("fields_list", new JSONArray(sqo.fieldsListForService));
        }
        json.put("find_matched_fields", sqo.findMatchedFields);
        json.put("return_only_count_if_more_results", sqo.returnOnlyCountIfMoreResultsFlag);
        json.put("batch_size", sqo.batchSize);

        json.put("fetch_summary", sqo.fetchSummary);
        if (sqo.fetchSummaryFields != null) {
            json.put("fetch_summary_fields", new JSONArray(sqo.fetchSummaryFields));
        }
        json.putOpt("fetch_summary_query", sqo.fetchSummaryQuery);
        json.put("multi_field_summary", sqo.multiFieldSummary);
        // The two highlight tags are written together or not at all, depending on whether a
        // HighlightTag was set.
        if (sqo.highlightTag != null) {
            json.put("highlight_pre_tag", sqo.highlightTag.getPreTag());
            json.put("highlight_post_tag", sqo.highlightTag.getPostTag());
        }

        // aggregatorList starts as an empty list, so "aggregators": [] is sent unless the list was
        // set to null; the same holds for statistics below.
        if (sqo.aggregatorList != null) {
            json.put("aggregators", aggregatorsToJSON(sqo.aggregatorList));
        }
        if (sqo.statisticsList != null) {
            json.put("statistics", statisticsToJSON(sqo.statisticsList));
        }

        json.putOpt("per_field_analyzer", sqo.perFieldAnalyzerData);
        json.putOpt("custom_analyzer", sqo.customAnalyzerData);
        json.putOpt("multi_valued_fields", sqo.multiValuedFieldsData);
        if (sqo.numericFieldsMap != null) {
            // The raw map is cast to Map so that the JSONObject(Map) constructor is chosen; its
            // entries are copied into a new JSON object.
            json.put("numeric_fields", new JSONObject((Map) sqo.numericFieldsMap));
        }
        json.putOpt("not_analyzed_string_fields", sqo.notAnalyzedStringFields);

        // vector_params is left out when vectorQueryObj is null, while the chunk and offset
        // settings after it are always written.
        json.putOpt("vector_params", sqo.vectorQueryObj);
        json.put("multi_chunk_search", sqo.multiChunkSearch);
        json.put("chunk_search_retry_in_dfs", sqo.chunkSearchRetryInDfs);
        json.put("max_chunk_results_from_dfs", sqo.maxNumOfChunkResultsToFetchFromDFS);
        json.put("chunk_search_retries_in_dfs", sqo.numOfChunkSearchRetriesInDFS);
        json.put("original_start", sqo.originalStart);
        json.put("original_no_of_results", sqo.originalNumOfResultsToFetch);
        json.put("offset_search", sqo.offSetSearch);
        json.put("offset_to_start_collect", sqo.offsetToStartCollect);

        json.put("parallel_search_calls_per_node", sqo.parallelSearchCallsPerNode);
        json.put("parallel_search_calls_per_block_in_node", sqo.parallelSearchCallsPerBlockInNode);
        json.put("throttle_search_calls", sqo.throttleSearchCalls);
        json.put("check_search_threshold", sqo.checkSearchThreshold);
        json.put("threshold_result_count", sqo.thresholdResultCount);
        json.put("threshold_search_time", sqo.thresholdSearchTime);
        return json.toString();
    }

    /**
     * Each entry's list becomes a JSONArray under the same key, so {"status": [open]} is written
     * as {"status": ["open"]}, and an empty map gives {}. Both the filter maps and the facet field
     * map pass through here.
     */
    private JSONObject toJSON(Map<String, ? extends List> fieldVsValues) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, ? extends List> entry : fieldVsValues.entrySet()) {
            json.put(entry.getKey(), new JSONArray(entry.getValue()));
        }
        return json;
    }

    /**
     * Sorts keep the order of getSorts(). sort_fields is left out when the list is null, but an
     * empty list is written as []; scoring_expr and radial_data are left out when null, and every
     * other key of a sort is always written.
     */
    private JSONObject toJSON(SortConfig sortConfig) {
        JSONObject json = new JSONObject();
        json.put("similarity_type", sortConfig.getSimilarityType());
        JSONArray sorts = new JSONArray();
        for (Sort sort : sortConfig.getSorts()) {
            JSONObject sortJSON = new JSONObject();
            sortJSON.put("sort_criteria", sort.getSortCriteria());
            sortJSON.put("desc", sort.isDesc());
            if (sort.getSortFields() != null) {
                JSONArray fields = new JSONArray();
                for (ZSSortField sortField : sort.getSortFields()) {
                    JSONObject fieldJSON = new JSONObject();
                    fieldJSON.put("field", sortField.getField());
                    fieldJSON.put("desc", sortField.isDesc());
                    fieldJSON.put("missing_first", sortField.isMissingFirst());
                    fieldJSON.put("field_type", sortField.getFieldType());
                    fields.put(fieldJSON);
                }
                sortJSON.put("sort_fields", fields);
            }
            sortJSON.putOpt("scoring_expr", sort.getScoringExpr());
            sortJSON.put("combine_with_score", sort.isCombineWithScore());
            sortJSON.putOpt("radial_data", sort.getRadialDataObj());
            sortJSON.put("score_merge_type", sort.getScoreMergeType());
            sortJSON.put("expr_effective_percentage", sort.getExprEffectivePercentage());
            sortJSON.put("return_expr_value", sort.isReturnExprValue());
            sorts.put(sortJSON);
        }
        json.put("sorts", sorts);
        return json;
    }

    /**
     * Invalid aggregators are left out: AnalyticsReducer answers them with their own error code.
     */
    private JSONArray aggregatorsToJSON(List<Aggregator> aggregators) {
        // Surviving aggregators keep their order: a list of a group-by, an invalid one and a
        // percentile one becomes an array of two objects.
        JSONArray array = new JSONArray();
        for (Aggregator aggregator : aggregators) {
            if (!(aggregator instanceof InvalidAggregator)) {
                array.put(toJSON(aggregator));
            }
        }
        return array;
    }

    /**
     * Every aggregator gets the same five common keys, the type turned into a string through
     * String.valueOf, and order_id left out when null.
     */
    private JSONObject toJSON(Aggregator aggregator) {
        JSONObject json = new JSONObject();
        json.put("name", aggregator.getAggregationName());
        json.put("field", aggregator.getFieldName());
        json.put("type", String.valueOf(aggregator.getAggType()));
        json.put("field_type", aggregator.fieldType);
        json.putOpt("order_id", aggregator.getOrderID());
        // Only group-by and percentile aggregators add keys; any other aggregator type is written
        // with the common keys alone.
        if (aggregator instanceof GroupByAggregator) {
            GroupByAggregator groupBy = (GroupByAggregator) aggregator;
            json.put("is_date_field", groupBy.isDateField());
            json.putOpt("date_params", groupBy.getDateParms());
            json.put("additional_fields", groupBy.getAdditionalFields());
            json.putOpt("measures", groupBy.getMeasureJSON());
            json.putOpt("having", groupBy.getProcessedHavingArray());
            json.put("size", groupBy.getSize());
            json.put("bucket_threshold", groupBy.getBucketThreshold());
            json.put("sort_order", groupBy.getSortOrder());
            json.put("sort_type", groupBy.getSortType());
        } else if (aggregator instanceof PercentileAggregator) {
            // percents is left out when it is null.
            json.putOpt("percents", ((PercentileAggregator) aggregator).getPercents());
        }
        return json;
    }

    /**
     * Invalid statistics are left out as the invalid aggregators are; a statistic over the buckets
     * of its dimension carries its group-by as "aggregator".
     */
    private JSONArray statisticsToJSON(List<StatisticsInput> statisticsInputs) {
        // Like the aggregator list, the order is kept and invalid entries are skipped, so three
        // inputs with one invalid give an array of two.
        JSONArray array = new JSONArray();
        for (StatisticsInput statisticsInput : statisticsInputs) {
            if (statisticsInput instanceof InvalidStatistics) {
                continue;
            }
            JSONObject json = new JSONObject();
            json.put("name", statisticsInput.getStatisticsName());
            json.put("type", String.valueOf(statisticsInput.getStatsType()));
            json.putOpt("dimension_field", statisticsInput.getDimensionField());
            json.putOpt("measure_fields", statisticsInput.getMeasureFields());
            json.putOpt("order_id", statisticsInput.getOrderID());
            if (statisticsInput instanceof AggregatorProvider) {
                // The nested group-by is written through toJSON(Aggregator) directly, without the
                // InvalidAggregator check that aggregatorsToJSON applies.
                json.put("aggregator", toJSON(((AggregatorProvider) statisticsInput).getAggregator()));
            }
            array.put(json);
        }
        return array;
    }
}
