/*
 * Holds every setting of one data-node search in package-private fields that
 * SearchQryObjMarshaller reads directly, with getters and setters for the code that builds the
 * search. The constructors fix the service, query text, page and query type; everything else
 * starts at the default given on its field, and the filter and facet maps start empty, so the
 * marshaller can walk them without null checks. Filters accumulate value by value through
 * addFilter, while the sort configuration, aggregator list and statistics list are replaced whole
 * by their setters. toString returns the marshalled JSON, so printing an instance shows the
 * current state of every field.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.aggregations.Aggregator;
import com.adventnet.zoho.search.statistics.StatisticsInput;
import com.adventnet.zoho.search.util.SearchDFSConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * One search as sent to the data nodes: the query and page, the store and services searched,
 * filters, facets, sorts, summary, analytics and vector settings, and the field configuration the
 * data node needs to read the query. SearchQryObjMarshaller writes it as JSON for the data node.
 *
 * The field configuration (per-field analyzers, multi-valued fields, numeric field map,
 * not-analyzed string fields) is looked up only when its "need for search" flag is set, and the
 * flag is cleared once it is filled in.
 */
public class SearchQueryObject {

    /**
     * Sort criteria of a relevance sort (Sort.getSortCriteria()).
     */
    public static final int SORT_RELEVANCE = 0;

    /**
     * Fixed by the constructor; there is no setter, unlike categoryServiceName.
     */
    String serviceName;
    String categoryServiceName;
    String searchQuery;
    /**
     * Must stay non-null because the marshaller calls name() on it.
     */
    SearchQueryType queryType;
    int startVal;
    int noOfResults;
    String storeName;
    String indexDir;
    int indexType = -1;
    /**
     * Read only through getAPIKey; the marshaller does not write it into the JSON.
     */
    String apiKey;
    String zuid;
    int moduleId = -1;
    /**
     * Null unless setModuleIds is called; the array is kept as given, not copied.
     */
    int[] moduleIds;
    boolean newFieldModel;
    boolean splitDirectory;
    boolean sharedCache;
    boolean keywordSearch;
    boolean isExplain;
    boolean printQuery;
    boolean refreshSearcherCache;
    /**
     * A -1 default is sent as is, the same as buildVersion and categCountToFetch.
     */
    int searchRefreshInterval = -1;
    long buildVersion = -1;
    String dfsFieldConfigCacheLevel;

    /**
     * None of these four maps has a setter, so they are never null. Each maps a field name to the
     * values collected for it by addFilter.
     */
    HashMap<String, ArrayList> andFilters = new HashMap<String, ArrayList>();
    HashMap<String, ArrayList> orFilters = new HashMap<String, ArrayList>();
    HashMap<String, ArrayList> notFilters = new HashMap<String, ArrayList>();
    HashMap<String, ArrayList> andOrFilters = new HashMap<String, ArrayList>();
    ArrayList servicesFilter;

    boolean fetchCategories;
    int categCountToFetch = -1;
    /**
     * addFacetFields puts a list under a name and replaces any earlier list for that name, unlike
     * the filter maps, which append.
     */
    HashMap<String, ArrayList> facetFields = new HashMap<String, ArrayList>();
    ArrayList facetNames = new ArrayList();
    JSONObject facetObject;
    boolean drillSideways;

    /**
     * Starts as an empty SortConfig rather than null, so a sort configuration is always sent
     * unless null is set.
     */
    SortConfig sortConfig = new SortConfig();
    boolean enableOptimizeSort;
    JSONObject recordBoostObj;
    JSONObject scoringDataObj;
    JSONObject synonymData;

    /**
     * The only flag that starts true; every other boolean starts false and every other int without
     * an initializer starts at 0.
     */
    boolean fetchSearchResult = true;
    boolean fetchSpellSuggestion;
    boolean fieldsForServiceCall;
    ArrayList fieldsListForService;
    boolean findMatchedFields;
    boolean returnOnlyCountIfMoreResultsFlag;
    int batchSize;

    boolean fetchSummary;
    ArrayList fetchSummaryFields;
    String fetchSummaryQuery;
    boolean multiFieldSummary;
    SearchDFSConstants.HighlightTag highlightTag;

    /**
     * Both lists start empty and are replaced whole by their setters; invalid entries stay here
     * and are dropped only when marshalled.
     */
    List<Aggregator> aggregatorList = new ArrayList<>();
    List<StatisticsInput> statisticsList = new ArrayList<>();

    /**
     * Each of the four "need for search" flags pairs with the data after it. The matching is...Set
     * getters return the flag, not whether that data has been filled in.
     */
    boolean perFieldAnalNeedForSearch;
    JSONObject perFieldAnalyzerData;
    JSONObject customAnalyzerData;
    boolean multiValFieldsNeedForSearch;
    JSONObject multiValuedFieldsData;
    boolean numFieldMapNeedForSearch;
    /**
     * A raw HashMap, written by the marshaller as a JSON object under numeric_fields when it is
     * not null.
     */
    HashMap numericFieldsMap;
    boolean notAnalStrFieldsNeedForSearch;
    JSONObject notAnalyzedStringFields;

    /**
     * getChunkReturnType and getNumOfChunksToReturn read their values out of this object.
     */
    JSONObject vectorQueryObj;
    boolean multiChunkSearch;
    boolean chunkSearchRetryInDfs;
    int maxNumOfChunkResultsToFetchFromDFS;
    int numOfChunkSearchRetriesInDFS;
    int originalStart;
    int originalNumOfResultsToFetch;
    boolean offSetSearch;
    int offsetToStartCollect;

    int parallelSearchCallsPerNode;
    int parallelSearchCallsPerBlockInNode;
    boolean throttleSearchCalls;
    boolean checkSearchThreshold;
    int thresholdResultCount;
    int thresholdSearchTime;

    public SearchQueryObject(String serviceName, String searchQuery, int startVal, int noOfResults) {
        // Delegates to the full constructor with LUCENE_QUERY, so only setXMLQuery can change the
        // query type afterwards.
        this(serviceName, searchQuery, startVal, noOfResults, SearchQueryType.LUCENE_QUERY);
    }

    /**
     * The category service name (whose field configuration is used) starts as the service name.
     */
    public SearchQueryObject(String serviceName, String searchQuery, int startVal, int noOfResults, SearchQueryType queryType) {
        this.serviceName = serviceName;
        this.categoryServiceName = serviceName;
        this.searchQuery = searchQuery;
        this.startVal = startVal;
        this.noOfResults = noOfResults;
        // Stored as given with no check, and a null type makes toString and the marshaller throw.
        this.queryType = queryType;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getCategoryServiceName() {
        return categoryServiceName;
    }

    public void setCategoryServiceName(String categoryServiceName) {
        this.categoryServiceName = categoryServiceName;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    /**
     * Marks the query text as an XML query.
     */
    public void setXMLQuery(boolean isXMLQuery) {
        // Passing false leaves the current type, so this can switch a query to XML_QUERY but never
        // back.
        if (isXMLQuery) {
            this.queryType = SearchQueryType.XML_QUERY;
        }
    }

    public int getStartVal() {
        return startVal;
    }

    /**
     * Not checked here; a negative start or result count is marshalled as it is.
     */
    public void setStartVal(int startVal) {
        this.startVal = startVal;
    }

    public int getNoOfResults() {
        return noOfResults;
    }

    public void setNoOfResults(int noOfResults) {
        this.noOfResults = noOfResults;
    }

    public String getStoreName() {
        return storeName;
    }

    public void setStoreName(String storeName) {
        this.storeName = storeName;
    }

    public void setIndexDir(String indexDir) {
        this.indexDir = indexDir;
    }

    /**
     * SearchDFSConstants.userIndex etc.; -1 lets each result's own index type decide.
     */
    public int getIndexType() {
        return indexType;
    }

    public void setIndexType(int indexType) {
        this.indexType = indexType;
    }

    public String getAPIKey() {
        return apiKey;
    }

    public void setAPIKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public void setZuid(String zuid) {
        this.zuid = zuid;
    }

    /**
     * -1 when the search is not limited to one module.
     */
    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int[] getModuleIds() {
        return moduleIds;
    }

    /**
     * The array reference is kept, so later changes made to the caller's array show up in the
     * JSON.
     */
    public void setModuleIds(int[] moduleIds) {
        this.moduleIds = moduleIds;
    }

    public boolean isNewFieldModel() {
        return newFieldModel;
    }

    public void setNewFieldModel(boolean newFieldModel) {
        this.newFieldModel = newFieldModel;
    }

    public boolean isSplitDirectory() {
        return splitDirectory;
    }

    public void setSplitDirectory(boolean splitDirectory) {
        this.splitDirectory = splitDirectory;
    }

    public void setSharedCache(boolean sharedCache) {
        this.sharedCache = sharedCache;
    }

    public void setKeywordSearch(boolean keywordSearch) {
        this.keywordSearch = keywordSearch;
    }

    public void setIsExplain(boolean isExplain) {
        this.isExplain = isExplain;
    }

    public void setPrintQuery(boolean printQuery) {
        this.printQuery = printQuery;
    }

    public void setRefreshSearcherCache(boolean refreshSearcherCache) {
        this.refreshSearcherCache = refreshSearcherCache;
    }

    public void setSearchRefreshInterval(int searchRefreshInterval) {
        this.searchRefreshInterval = searchRefreshInterval;
    }

    /**
     * -1 when the field configuration is sent in the query itself.
     */
    public void setBuildVerison(long buildVersion) {
        this.buildVersion = buildVersion;
    }

    public void setDfsFieldConfigCacheLevel(String dfsFieldConfigCacheLevel) {
        this.dfsFieldConfigCacheLevel = dfsFieldConfigCacheLevel;
    }

    /**
     * A field given again gets the new values added to its list; likewise for the OR, NOT and
     * AND-OR filters.
     */
    public void addANDFilter(String field, List values) {
        addFilter(andFilters, field, values);
    }

    public void addORFilter(String field, List values) {
        addFilter(orFilters, field, values);
    }

    public void addNOTFilter(String field, List values) {
        addFilter(notFilters, field, values);
    }

    /**
     * The document must match at least one value of every AND-OR field.
     */
    public void addANDORFilter(String field, List values) {
        addFilter(andOrFilters, field, values);
    }

    /**
     * The map entry is created on first use and the values are copied into it with addAll, so
     * later changes to the caller's list do not show. For example, adding status [open] and then
     * status [closed, open] leaves status as [open, closed, open], because duplicates are kept.
     * values must be non-null, since addAll of null throws NullPointerException.
     */
    private static void addFilter(HashMap<String, ArrayList> filters, String field, List values) {
        ArrayList fieldValues = filters.get(field);
        if (fieldValues == null) {
            fieldValues = new ArrayList();
            filters.put(field, fieldValues);
        }
        fieldValues.addAll(values);
    }

    /**
     * These getters return the live maps, so entries changed through them are what gets
     * marshalled; the AND-OR map has no getter.
     */
    public HashMap<String, ArrayList> getANDFilters() {
        return andFilters;
    }

    public HashMap<String, ArrayList> getORFilters() {
        return orFilters;
    }

    public HashMap<String, ArrayList> getNOTFilters() {
        return notFilters;
    }

    /**
     * The services whose documents may match; null for no such limit.
     */
    public void setServicesFilter(ArrayList servicesFilter) {
        this.servicesFilter = servicesFilter;
    }

    public boolean getFetchCategories() {
        return fetchCategories;
    }

    public void setFetchCategories(boolean fetchCategories) {
        this.fetchCategories = fetchCategories;
    }

    public int getCategCountToFetch() {
        return categCountToFetch;
    }

    public void setCategCountToFetch(int categCountToFetch) {
        this.categCountToFetch = categCountToFetch;
    }

    /**
     * The list is stored, not copied, and it replaces any list stored earlier under the same facet
     * name.
     */
    public void addFacetFields(String facetName, ArrayList fields) {
        facetFields.put(facetName, fields);
    }

    public HashMap<String, ArrayList> getFacetFields() {
        return facetFields;
    }

    public void addFacetName(String facetName) {
        // Names are appended in call order and duplicates are kept.
        facetNames.add(facetName);
    }

    public ArrayList getFacetNames() {
        return facetNames;
    }

    public void setFacetObject(JSONObject facetObject) {
        this.facetObject = facetObject;
    }

    public void setDrillSideways(boolean drillSideways) {
        this.drillSideways = drillSideways;
    }

    public SortConfig getSortConfig() {
        return sortConfig;
    }

    /**
     * Setting null leaves sort_config out of the JSON altogether.
     */
    public void setSortConfig(SortConfig sortConfig) {
        this.sortConfig = sortConfig;
    }

    public void setEnableOptimizeSort(boolean enableOptimizeSort) {
        this.enableOptimizeSort = enableOptimizeSort;
    }

    public void setRecordBoostObj(JSONObject recordBoostObj) {
        this.recordBoostObj = recordBoostObj;
    }

    public void setScoringDataObj(JSONObject scoringDataObj) {
        this.scoringDataObj = scoringDataObj;
    }

    public void setSynonymData(JSONObject synonymData) {
        this.synonymData = synonymData;
    }

    public void setFetchSearchResult(boolean fetchSearchResult) {
        this.fetchSearchResult = fetchSearchResult;
    }

    public void setFetchSpellSuggestion(boolean fetchSpellSuggestion) {
        this.fetchSpellSuggestion = fetchSpellSuggestion;
    }

    /**
     * Whether every field of the service is returned rather than only the listed ones.
     */
    public void setFieldsForServiceCall(boolean fieldsForServiceCall) {
        this.fieldsForServiceCall = fieldsForServiceCall;
    }

    /**
     * Null leaves fields_list out of the JSON; the same holds for the summary fields and the
     * summary query.
     */
    public void setFieldsListForService(ArrayList fieldsListForService) {
        this.fieldsListForService = fieldsListForService;
    }

    public void setFindMatchedFields(boolean findMatchedFields) {
        this.findMatchedFields = findMatchedFields;
    }

    public void setReturnOnlyCountIfMoreResultsFlag(boolean returnOnlyCountIfMoreResultsFlag) {
        this.returnOnlyCountIfMoreResultsFlag = returnOnlyCountIfMoreResultsFlag;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public void setFetchSummary(boolean fetchSummary) {
        this.fetchSummary = fetchSummary;
    }

    public void setFetchSummaryFields(ArrayList fetchSummaryFields) {
        this.fetchSummaryFields = fetchSummaryFields;
    }

    public void setFetchSummaryQuery(String fetchSummaryQuery) {
        this.fetchSummaryQuery = fetchSummaryQuery;
    }

    public void setMultiFieldSummary(boolean multiFieldSummary) {
        this.multiFieldSummary = multiFieldSummary;
    }

    public void setHighlightTag(SearchDFSConstants.HighlightTag highlightTag) {
        this.highlightTag = highlightTag;
    }

    public List<Aggregator> getAggregatorList() {
        return aggregatorList;
    }

    /**
     * Null leaves the aggregators key out, while an empty list sends [].
     */
    public void setAggregatorList(List<Aggregator> aggregatorList) {
        this.aggregatorList = aggregatorList;
    }

    public List<StatisticsInput> getStatisticsList() {
        return statisticsList;
    }

    public void setStatisticsList(List<StatisticsInput> statisticsList) {
        this.statisticsList = statisticsList;
    }

    /**
     * Returns the need-for-search flag, not whether perFieldAnalyzerData has been filled in.
     */
    public boolean isPerFieldAnalSet() {
        return perFieldAnalNeedForSearch;
    }

    public void setPerFieldAnalNeedForSearch(boolean perFieldAnalNeedForSearch) {
        this.perFieldAnalNeedForSearch = perFieldAnalNeedForSearch;
    }

    public void setPerFieldAnalyzerData(JSONObject perFieldAnalyzerData) {
        this.perFieldAnalyzerData = perFieldAnalyzerData;
    }

    public void setCustomAnalyzerData(JSONObject customAnalyzerData) {
        this.customAnalyzerData = customAnalyzerData;
    }

    public boolean isMultiValFieldsSet() {
        return multiValFieldsNeedForSearch;
    }

    public void addMultiValFieldsNeedForSearch(boolean multiValFieldsNeedForSearch) {
        // Overwrites the flag rather than adding to anything.
        this.multiValFieldsNeedForSearch = multiValFieldsNeedForSearch;
    }

    public void setMultiValuedFieldsData(JSONObject multiValuedFieldsData) {
        this.multiValuedFieldsData = multiValuedFieldsData;
    }

    /**
     * Returns the flag, not whether numericFieldsMap is null.
     */
    public boolean isNumericFieldMapSet() {
        return numFieldMapNeedForSearch;
    }

    /**
     * Sets the flag, despite its name.
     */
    public void isNumFieldMapNeedForSearch(boolean numFieldMapNeedForSearch) {
        this.numFieldMapNeedForSearch = numFieldMapNeedForSearch;
    }

    public void setNumericFieldsMap(HashMap numericFieldsMap) {
        this.numericFieldsMap = numericFieldsMap;
    }

    /**
     * Returns the flag, not whether notAnalyzedStringFields is null.
     */
    public boolean isNotAnalyzedStringFieldsSet() {
        return notAnalStrFieldsNeedForSearch;
    }

    /**
     * Sets the flag, despite its name.
     */
    public void isNotAnalStrFieldsNeedForSearch(boolean notAnalStrFieldsNeedForSearch) {
        this.notAnalStrFieldsNeedForSearch = notAnalStrFieldsNeedForSearch;
    }

    public void setNotAnalyzedStringFields(JSONObject notAnalyzedStringFields) {
        this.notAnalyzedStringFields = notAnalyzedStringFields;
    }

    /**
     * The vector_params of the request (vector fields, chunk return type...), null for a keyword
     * search.
     */
    public void setVectorQueryObj(JSONObject vectorQueryObj) {
        this.vectorQueryObj = vectorQueryObj;
    }

    /**
     * The vector params' chunkReturnType (an ordinal of SearchDFSConstants.CHUNK_RETURN_TYPE),
     * UNIQUE when not given.
     */
    public int getChunkReturnType() {
        // Vector params {"chunkReturnType": 2} give 2; with no vector params or no such key, the
        // ordinal of UNIQUE is returned. getInt throws JSONException when the value is not a
        // number.
        if (vectorQueryObj != null && vectorQueryObj.has("chunkReturnType")) {
            return vectorQueryObj.getInt("chunkReturnType");
        }
        return SearchDFSConstants.CHUNK_RETURN_TYPE.UNIQUE.ordinal();
    }

    /**
     * The vector params' numOfChunksToReturn, 1 when not given.
     */
    public int getNumOfChunksToReturn() {
        // Vector params {"numOfChunksToReturn": 3} give 3; a missing key or null vector params
        // give 1, and a non-numeric value makes getInt throw.
        if (vectorQueryObj != null && vectorQueryObj.has("numOfChunksToReturn")) {
            return vectorQueryObj.getInt("numOfChunksToReturn");
        }
        return 1;
    }

    public void setMultiChunkSearch(boolean multiChunkSearch) {
        this.multiChunkSearch = multiChunkSearch;
    }

    public boolean getChunkSearchRetryInDfs() {
        return chunkSearchRetryInDfs;
    }

    public void setChunkSearchRetryInDfs(boolean chunkSearchRetryInDfs) {
        this.chunkSearchRetryInDfs = chunkSearchRetryInDfs;
    }

    public void setMaxNumOfChunkResultsToFetchFromDFS(int maxNumOfChunkResultsToFetchFromDFS) {
        this.maxNumOfChunkResultsToFetchFromDFS = maxNumOfChunkResultsToFetchFromDFS;
    }

    public void setNumOfChunkSearchRetriesInDFS(int numOfChunkSearchRetriesInDFS) {
        this.numOfChunkSearchRetriesInDFS = numOfChunkSearchRetriesInDFS;
    }

    /**
     * Written as original_start, and the next setter's value as original_no_of_results; neither
     * changes startVal or noOfResults.
     */
    public void setOriginalStart(int originalStart) {
        this.originalStart = originalStart;
    }

    public void setOriginalNumOfResultsToFetch(int originalNumOfResultsToFetch) {
        this.originalNumOfResultsToFetch = originalNumOfResultsToFetch;
    }

    public void setOffSetSearch(boolean offSetSearch) {
        this.offSetSearch = offSetSearch;
    }

    public void setOffsetToStartCollect(int offsetToStartCollect) {
        this.offsetToStartCollect = offsetToStartCollect;
    }

    public void setParallelSearchCallsPerNode(int parallelSearchCallsPerNode) {
        this.parallelSearchCallsPerNode = parallelSearchCallsPerNode;
    }

    public void setParallelSearchCallsPerBlockInNode(int parallelSearchCallsPerBlockInNode) {
        this.parallelSearchCallsPerBlockInNode = parallelSearchCallsPerBlockInNode;
    }

    public void setThrottleSearchCalls(boolean throttleSearchCalls) {
        this.throttleSearchCalls = throttleSearchCalls;
    }

    public void setCheckSearchThreshold(boolean checkSearchThreshold) {
        this.checkSearchThreshold = checkSearchThreshold;
    }

    /**
     * Both thresholds start at 0 and are sent with check_search_threshold whatever its value.
     */
    public int getThresholdResultCount() {
        return thresholdResultCount;
    }

    public void setThresholdResultCount(int thresholdResultCount) {
        this.thresholdResultCount = thresholdResultCount;
    }

    public int getThresholdSearchTime() {
        return thresholdSearchTime;
    }

    public void setThresholdSearchTime(int thresholdSearchTime) {
        this.thresholdSearchTime = thresholdSearchTime;
    }

    @Override
    public String toString() {
        // A new marshaller is built on each call, so the text reflects the fields at that moment;
        // a null queryType makes this throw.
        return new SearchQryObjMarshaller().toJSON(this);
    }
}
