package com.adventnet.zoho.search;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.analytics.AnalyticsUtil;
import com.adventnet.zoho.search.analytics.KafkaProducerThread;
import com.adventnet.zoho.search.bean.AnalyticsBean;
import com.adventnet.zoho.search.bean.SearchBean;
import com.adventnet.zoho.search.category.CategoryProcessorObject;
import com.adventnet.zoho.search.category.DFSCategoryObject;
import com.adventnet.zoho.search.category.FacetConfig;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.results.SearchException;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchDataStatistics;
import com.adventnet.zoho.search.util.SearchGridUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchBeanImpl implements SearchBean {

    private static final Logger LOGGER = Logger.getLogger(SearchBeanImpl.class.getName());
    
    public static int maxNoOfRetry = 10;

    protected SearchResults processSearchRequest(String apiKey, int start, int noOfResults,
            boolean userSearch, boolean sharedSearch, boolean groupSearch, boolean publicSearch, boolean truePublicSearch, boolean orgPublicSearch,
            boolean sharedByUser, boolean sharedToGroup, boolean sharedToMe, SortConfig sortConfig,
            JSONObject recordBoostObj, JSONArray analyticsParamsObj, SummaryConfig summaryConfig, ArrayList servicesList,
            String indexKey, int moduleId, String zid, String userName, ArrayList includeList,
            ArrayList excludeList, ArrayList categExcludeList,
            HashMap orFilterCriteriaMap, HashMap andFilterCriteriaMap, HashMap notFilterCriteriaMap,
            FacetConfig facetConfig, HashMap oldCategoryFacetMap, CategoryProcessorObject categoryProcessorObject, boolean fetchSearchResults,
            boolean fetchSpellSuggestion, boolean advanceSearch, boolean fetchAllFields, ArrayList fetchFieldsList,
            String queryId, boolean workSpaceSearch, ArrayList workSpaceIdsList, boolean sharedFolderSearch, ArrayList sharedFolderIdsList,
            JSONObject scoringDataObj, boolean returnOnlyCountIfMoreResults,
            int noOfSearchRetries, ValidationObject validationObject,
            String plainQuery, SearchDFSConstants.SEARCH_FEATURE_TYPE feature_type, String remoteIp, String language,
            boolean isFindMatchingFields, SearchQueryHolder searchQueryHolder, AnalyticsParams analyticsParams, JSONObject vectorParams
    ) throws Exception
    {
        long searchStartTime = System.currentTimeMillis();
        String query = searchQueryHolder.getQuery();
        String pathTraversed = null;
        String categoryId = null;
        DFSCategoryObject newCategoryObject = null;
        if (facetConfig != null && facetConfig.isFetchCategories()) {
            pathTraversed = facetConfig.getPathTraversed();
            categoryId = facetConfig.getCategoryId();
            if (categoryProcessorObject != null) {
                newCategoryObject = categoryProcessorObject.getDfsCategoryObject();
            }
        }

        SearchQueryObject[] sObjArr = processRequest(apiKey, start, noOfResults, userSearch, sharedSearch,
                groupSearch, publicSearch, truePublicSearch, orgPublicSearch, sharedByUser, sharedToGroup, sharedToMe, sortConfig,
                recordBoostObj, analyticsParamsObj, zid, summaryConfig, servicesList, indexKey, moduleId,
                includeList, excludeList, categExcludeList,
                orFilterCriteriaMap, andFilterCriteriaMap, notFilterCriteriaMap, fetchSearchResults, fetchSpellSuggestion,
                advanceSearch, fetchAllFields, fetchFieldsList, queryId, workSpaceSearch, workSpaceIdsList,
                sharedFolderSearch, sharedFolderIdsList, scoringDataObj, facetConfig, newCategoryObject,
                oldCategoryFacetMap, returnOnlyCountIfMoreResults, isFindMatchingFields, searchQueryHolder,
                vectorParams, feature_type);
        long time = System.currentTimeMillis() - searchStartTime;
        LOGGER.log(Level.FINER, "Time taken for processRequest  {0} ", new Object[]
        {
            time
        });
        DataCollectionUtil.miSearchStats("process.request", time);

        // No search runs and no stats are logged when no query objects are produced.
        if (sObjArr == null || sObjArr.length == 0) {
            LOGGER.log(Level.INFO, "no search query object is obtained. One case is , group search alone is true (user_search and shared_search is false) and the given group id is invalid. Second Case is , file store not exists ");
            return null;
        }
        
        // The original window and start are captured here because retries overwrite both on every
        // query object.
        int orgNoOfResToFetch = sObjArr[0].getNoOfResults();
        int orgStart = sObjArr[0].getStartVal();
        int counter = 1;
        int duplicateResultsCounter = 0;
        Searcher searcher = null;

        // True public searches always use TruePublicSearcher, whatever the service.
        if (truePublicSearch) {
            searcher = new TruePublicSearcher();
        }
        else {
            searcher = getSearcherInstance(SearchGridUtil.getNameForKey(apiKey), indexKey);
        }
        int validateResultsTime = 0;
        int timeTakenForSearchAlone = 0;
        int timeTakenForSearch = 0;
        int fetchSummaryTime = 0;
        int totalHits = 0;
        long chunkListFetchTime = -1;
        
        String slowestDatanode = "";
        long slowestDatanodeTime = -1;
        int searchFailedNodesCount = -1;
        int searchThrottledNodesCount = -1;
        int unConnectableNodesCount = -1;
        int circuitOpeNodesCount = -1;
        int maxResultstoFetch = 7000;
        boolean isHigherOrgNoOfResToFetchLimitTo300 = Boolean.parseBoolean(SearchGridUtil.getConfValue("enableRetryLogic2","false"));

        // Retries are clamped to maxNoOfRetry, which is 10 by default.
        if ( noOfSearchRetries > maxNoOfRetry ) {
            noOfSearchRetries = maxNoOfRetry ;
        }

        SearchResults searchResults = null;
        boolean isQueryParsingException = false;
        try {
            // The loop stops when the attempts run out or the window grows beyond
            // maxResultstoFetch.
            while (counter <= noOfSearchRetries && ( sObjArr[ 0 ].getNoOfResults() <= maxResultstoFetch ) ) {
                SearchDataStatistics searchDataStatistics = new SearchDataStatistics();
                try {
                    searchResults = searcher.search(sObjArr, userName, zid, apiKey, orgNoOfResToFetch, sharedByUser, sharedToGroup,
                            oldCategoryFacetMap, pathTraversed, categoryProcessorObject, summaryConfig, searchDataStatistics, returnOnlyCountIfMoreResults, noOfSearchRetries, counter, validationObject);
                    // Total hits are stored before returning so that the finally block below reads
                    // them for the stats.
                    searchDataStatistics.setTotalHits( searchResults.getNoOfResults() );
                    return searchResults;
                }
                catch (RetrySearcherException ex) {
                    LOGGER.log(Level.INFO, " No. of results fetched in the earlier cycle does not contain "
                            + "enough valid results. So going to fetch more results for serviceName {0} "
                            + "and storeName {1}. Exception is {2}", new Object[]
                            {
                                SearchGridUtil.getNameForKey(apiKey), indexKey, ex.getMessage()
                            });
                    int noOfRes = 0;
                    // Requests for fewer than 5 results grow with the attempt number, not the
                    // previous window: counter 1 gives 10 and counter 2 gives 15. A request for
                    // exactly 5, or for 100 or more, uses the percentage branch below.
                    if( orgNoOfResToFetch < 5 ) {
                        noOfRes = 5*(counter+1) ;
                    }
                    else if( orgNoOfResToFetch > 5 && orgNoOfResToFetch< 100 ) {
                        // The window is a multiple of the original size. An original size of 20
                        // gives 40 on counter 1 and 60 on counter 2.
                        noOfRes = orgNoOfResToFetch*(counter+1);
                    }
                    else {
                        
                        int noOfValidRes = ex.getNoOfValidRes();
                        double failPercentage = ((double) ( sObjArr[ 0 ].getNoOfResults() - noOfValidRes) / sObjArr[ 0 ].getNoOfResults())*100;

                        // This early exit applies only when enableRetryLogic2 is on, more than
                        // half the window was invalid, the window exceeds 500 and more than three
                        // attempts have been made. It rethrows the RetrySearcherException out of
                        // the method instead of retrying.
                        if ( isHigherOrgNoOfResToFetchLimitTo300 && ( failPercentage > 50 ) && ( sObjArr[ 0 ].getNoOfResults() > 500 ) && ( counter > 3 )) {
                            LOGGER.log(Level.INFO, "invalid results percentage is greater than 50");
                            throw ex;
			}
                        
                        // The window grows by (invalid share + 20%) of the original request size,
                        // added to the current window. For example, a window of 200 with 120 valid
                        // gives 40% invalid, then 60%; with an original size of 200 that adds 120,
                        // so the next window is 320.
                        failPercentage += 20;
                        int resIncreased = (int) (failPercentage * orgNoOfResToFetch / 100);
                        noOfRes = sObjArr[ 0 ].getNoOfResults() + resIncreased;
                        // The cap applies only when the window crosses 7000 from below. A window
                        // already at 7000 grows past it, the while condition then fails, and the
                        // search ends with error 10115.
                        if( (sObjArr[ 0 ].getNoOfResults() < maxResultstoFetch ) && ( noOfRes > maxResultstoFetch ) ) {
                            noOfRes = maxResultstoFetch ;
                        }
                    }
                    LOGGER.log(Level.FINER, " No of results to be fetched is {0}", noOfRes);
                    // Every query object gets the same new window and the original start, so each
                    // retry fetches again from the beginning.
                    for (int i = 0; i < sObjArr.length; i++) {
                        sObjArr[i].setNoOfResults(noOfRes);
                        sObjArr[i].setStartVal(orgStart);
                    }
                    // Duplicate-result retries are grown the same way as other retries and are
                    // counted separately for the search log.
                    if( ex instanceof MoreDuplicateResultsException )
                    {
                        duplicateResultsCounter++;
                    }
                    counter++;
                }
                catch (SearchException ex) {
                    // Error code 180 marks a query parsing failure. The finally block then skips
                    // deriving a plain query from the query text.
                    isQueryParsingException = (ex.getErrorCode() == 180);
                    throw ex;
                }
                catch (Exception e) {
                    throw e;
                }
                finally {
                    
                    // This finally block runs after every attempt, including the successful one.
                    // The validate and search-alone times are summed over all attempts, while
                    // fetch summary time, hits and node counts keep only the last attempt's
                    // values.
                    fetchSummaryTime = (int) searchDataStatistics.getFetchSummaryTime();
                    validateResultsTime += (int) searchDataStatistics.getValidateResultsTime();
                    timeTakenForSearchAlone += (int) searchDataStatistics.getTimeTakenForSearchAlone();
                    totalHits = searchDataStatistics.getTotalHits();
                    slowestDatanode = searchDataStatistics.getSlowestDatanode();
                    slowestDatanodeTime = searchDataStatistics.getSlowestDatanodeTime();
                    searchFailedNodesCount = searchDataStatistics.getSearchFailedNodesCount();
                    searchThrottledNodesCount = searchDataStatistics.getSearchThrottledNodesCount();
                    unConnectableNodesCount = searchDataStatistics.getUnConnectableNodesCount();
                    circuitOpeNodesCount = searchDataStatistics.getCircuitOpenNodesCount();
                    // chunkListFetchTime keeps its -1 starting value and adds each attempt's time
                    // to it.
                    chunkListFetchTime += searchDataStatistics.getChunkListFetchTime();
                    
                    if( searchResults != null )
                    {
                        searchResults.setTimeTakenForSearchAlone( timeTakenForSearchAlone );
                        searchResults.setValidateResultsTime( validateResultsTime );
                    }
                }
            }
            // This is reached only when retries are exhausted or the window grew past 7000 without
            // a successful search.
            throw new SearchException(10115, "Number of search retries exceeded the configured number :  " + noOfSearchRetries);
        }
        finally {
            
            // counter holds the attempt number at exit, so a first-time success records 1.
            if (searchResults != null) {
                searchResults.setRetryCounter(counter);
            }
            
            timeTakenForSearch = (int) (System.currentTimeMillis() - searchStartTime);
            long dataCollectionStartTime = System.currentTimeMillis();
            // An org-public search without an index key is recorded under the org id with the
            // ORGINDEX_SEARCH feature type. This affects only the stats, since the search has
            // already finished.
            if (orgPublicSearch && (indexKey == null || "".equals(indexKey))) {
                long orgId = getZOID();
                feature_type = SearchDFSConstants.SEARCH_FEATURE_TYPE.ORGINDEX_SEARCH;
                indexKey = String.valueOf(orgId);
            }
            String serviceName = SearchGridUtil.getNameForKey(apiKey);
            boolean isFetchSummary = summaryConfig != null && summaryConfig.isSummaryEnabled();
            // sortConfig must be non-null and hold at least one sort. Any exception thrown in this
            // finally block replaces the one from the search.
            DataCollectionUtil.updateSearchDataForAPI(serviceName, timeTakenForSearch, timeTakenForSearchAlone, fetchSummaryTime, validateResultsTime, isFetchSummary, sortConfig.getSorts()[0].getSortCriteria());
            
            if (SearchGridUtil.dataCollectionSearchService) {
                if( plainQuery == null && query != null && !isQueryParsingException ) {
                    plainQuery = getPlainQueryFromQuery(query);
                }
                KafkaProducerThread.produceSearchStatMessage(serviceName, zid, timeTakenForSearch, timeTakenForSearchAlone, fetchSummaryTime, validateResultsTime, start, noOfResults, isFetchSummary, sortConfig.getSorts()[0].getSortCriteria(), indexKey, plainQuery, counter, feature_type, totalHits, remoteIp, categoryId, analyticsParams.getSearchSubType(), truePublicSearch | publicSearch, analyticsParams.getBrowserName(), analyticsParams.getOS(), analyticsParams.getDeviceType(), analyticsParams.getDeviceName());
                if( ( truePublicSearch || publicSearch ) && AnalyticsUtil.isIndexEnabledForDataCollection( indexKey ) )
                {
                    // The search id comes from the per-index AnalyticsBean and is stamped on the
                    // results when they exist.
                    AnalyticsBean analyticsBean = (AnalyticsBean ) BeanUtil.lookup("AnalyticsBean", indexKey);
                    long searchId = analyticsBean.getSearchId();
                    if( searchResults != null )
                    {
                        searchResults.setSearchId( searchId );
                    }
                    KafkaProducerThread.produceZSearchStatMessage(analyticsParams.getsessionId(), remoteIp, indexKey, plainQuery, categoryId, totalHits, analyticsParams.getOS(), analyticsParams.getBrowserName(), analyticsParams.getDeviceType(), analyticsParams.getSearchSubType(), analyticsParams.getDeviceName(),language, timeTakenForSearch,searchId,analyticsParams.getReferer());
                }
            }
            
            int totalFilterCriteria = getFilterCriteriaCount(orFilterCriteriaMap);
            totalFilterCriteria += getFilterCriteriaCount(andFilterCriteriaMap);
            totalFilterCriteria += getFilterCriteriaCount(notFilterCriteriaMap);
            
            HashMap searchLog = new HashMap();
            searchLog.put("type", "searchLogs");
            searchLog.put("zid", zid);
            searchLog.put("indexKey", indexKey);
            searchLog.put("moduleId", moduleId);
            searchLog.put("serviceName", serviceName);
            searchLog.put("searchTimeAlone", timeTakenForSearchAlone);
            searchLog.put("fetchSummaryTime", fetchSummaryTime);
            searchLog.put("validateResultsTime", validateResultsTime);
            searchLog.put("totalHits", totalHits);
            searchLog.put("start", start);
            // This logs the final window size after any retries, not the requested count.
            searchLog.put("retryHitCount", sObjArr[0].getNoOfResults());
            searchLog.put("noOfResults", noOfResults);
            if( searchResults != null )
            {
                searchLog.put("returnedResultsCount", searchResults.getResults().size());
            }
            searchLog.put( "retryCounter", counter );
            searchLog.put( "duplicateResultsRetryCount", duplicateResultsCounter );
            searchLog.put("featureType", String.valueOf( feature_type ) );
            searchLog.put("searchSubType", analyticsParams.getSearchSubType() );
            
            searchLog.put( "slowestDatanode", slowestDatanode );
            searchLog.put( "slowestDatanodeTime", slowestDatanodeTime );
            searchLog.put( "searchFailedNodesCount", searchFailedNodesCount );
            searchLog.put( "searchThrottledNodesCount", searchThrottledNodesCount );
            searchLog.put( "unConnectableNodesCount", unConnectableNodesCount );
            searchLog.put( "circuitOpeNodesCount", circuitOpeNodesCount );
            
            searchLog.put("isPublicSearch", truePublicSearch | publicSearch);

            int length = ( plainQuery != null ) ? plainQuery.length() : 0;
            searchLog.put("queryLength", length);
            searchLog.put("noOfFilters", totalFilterCriteria);
            searchLog.put("searcherTime", (System.currentTimeMillis() - searchStartTime));
            searchLog.put( "chunkListFetchTime", chunkListFetchTime );

            if (facetConfig != null && facetConfig.isFetchCategories()) {
                searchLog.put("isFacetSearch", true);
                searchLog.put("categoryCount", facetConfig.getCategoryCount());
            }
            Sort sort = sortConfig.getSorts()[0];
            // Criteria 2 requires at least one sort field to be set, since the first one is
            // logged.
            if (sort.getSortCriteria() == 2) {
                searchLog.put("sortField", sort.getSortFields()[0].getField());
                searchLog.put("sortFieldType", sort.getSortFields()[0].getFieldType());
            }
            ZSComponent.getStatsClient().log("search", searchLog);
            
            long dataCollectionTime = System.currentTimeMillis() - dataCollectionStartTime;
            LOGGER.log(Level.FINER, "Time taken for all data collection {0} ", new Object[]
            {
                dataCollectionTime
            });
            DataCollectionUtil.miSearchStats("process.request", dataCollectionTime);

            LOGGER.log(Level.FINER, "Time taken for overall search for service {0} is {1} timeTakenForSearchAlone {2} validateResultsTime {3} retryCounter {4}", new Object[]
            {
                serviceName, (System.currentTimeMillis() - searchStartTime), timeTakenForSearchAlone, validateResultsTime, counter
            });
        }
    }
    
    /**
     * This sums the list sizes over all keys and returns 0 for a null map. Every value must be a
     * non-null List.
     */
    private int getFilterCriteriaCount(HashMap filterCriteriaMap)
    {
        int totalFilterCriteria = 0;

        if (filterCriteriaMap != null) {
            Iterator iterator = filterCriteriaMap.keySet().iterator();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                List valueList = (List) filterCriteriaMap.get(key);
                totalFilterCriteria += valueList.size();
            }
        }

        return totalFilterCriteria;
    }

    protected String getPlainQueryFromQuery(String query) {
        return AnalyticsUtil.getPlainQueryFromQuery(query, false);
    }

    /**
     * This builds a single Sort from request parameters. A missing sort_desc parses as false, and
     * a non-numeric sort_criteria throws NumberFormatException.
     */
    protected SortConfig getSortConfig(Map<String, String> paramMap, boolean newFieldModel) throws Exception {

        SortConfig sortConfig = new SortConfig();
        boolean sortDesc = Boolean.parseBoolean(paramMap.get("sort_desc"));

        Sort sort = new Sort();

        int sortCriteria = 0;
        String sortCriteriaStr = paramMap.get("sort_criteria");
        if (sortCriteriaStr != null) {
            sortCriteria = Integer.parseInt(sortCriteriaStr);
            sort.setSortCriteria(sortCriteria);
        }

        String scoringExpr = paramMap.get("scoring_algo");
        if (scoringExpr != null) {
            sort.setScoringExpr(scoringExpr);
            sort.setCombineWithScore(true);
        }

        // Criteria 0 and 4 ignore sort_desc on the Sort itself.
        if (sortCriteria != 0 && sortCriteria != 4) {
            sort.setDesc(sortDesc);
        }

        // sort_field takes precedence over sort_fields. The comma-separated names all get the same
        // direction.
        if ((sortCriteria == 4) || (sortCriteria == 2)) {
            String sortFieldListStr = paramMap.get("sort_field");
            
            if ( sortFieldListStr == null ) {
                sortFieldListStr = paramMap.get("sort_fields");
            }
            
            if (sortFieldListStr != null) {
                String[] sortFields = sortFieldListStr.split(",");
                ZSSortField[] sortFieldObjs = new ZSSortField[sortFields.length];
                for (int itr = 0; itr < sortFields.length; itr++) {
                    sortFieldObjs[itr] = new ZSSortField(sortFields[itr], sortDesc);
                }
                sort.setSortFields(sortFieldObjs);
            }
        }

        //Check whether the request is for a radial search
        String radialDataStr = paramMap.get("radial_data");
        if (radialDataStr != null && !radialDataStr.trim().equals("")) {
            JSONObject radialDataObj = new JSONObject(radialDataStr);
            String sortFieldListStr = radialDataObj.has( "field" ) ? radialDataObj.getString( "field" ) : null;
            // In the new field model, a radial search without a field returns the config before
            // any sort is set on it.
            if( newFieldModel && ( sortFieldListStr == null || sortFieldListStr.trim().isEmpty() ) )
            {
                LOGGER.log( Level.INFO , "Sort field not set for radial search in new field flow" );
                return sortConfig;
            }

            // The legacy field model falls back to the GEO field when no field is given.
            if ( !newFieldModel && ( sortFieldListStr == null || sortFieldListStr.trim().isEmpty() ) )
            {
                sortFieldListStr = LuceneIndexConstants.get( LuceneIndexConstants.Field.GEO, false );
            }

            // The resolved field is written back so the radial data always carries one.
            radialDataObj.put( "field", sortFieldListStr );
            sort.setRadialDataObj(radialDataObj);
        }
        sortConfig.setSorts(sort);

        return sortConfig;
    }

    /**
     * This default returns null; subclasses can override it.
     */
    protected JSONObject getRecordBoostObj(Map<String, String> paramMap, String serviceName, String indexKey, String moduleIdStr) throws SearchException {
        return null;
    }

    /**
     * This default returns null; subclasses can override it.
     */
    protected JSONObject getExprProximity(String zuid, String serviceName, String moduleIdStr) throws Exception {
        return null;
    }

    protected String getAPIKey(Map<String, String> paramMap) throws Exception {
        return paramMap.get("api_key");
    }

    protected String getServiceName(Map<String, String> paramMap) throws Exception {
        return SearchGridUtil.getNameForKey(getAPIKey(paramMap));
    }
}
