/*
 * Runs searches for HTTP requests and for direct Java callers. It turns request parameters or long
 * argument lists into SearchQueryObject entries, runs them through a Searcher with a retry loop,
 * and writes the results as XML or JSON. internalSearch reads the request map and chooses one of
 * four paths: super-admin search, vector search, hybrid search or plain keyword search. Each path
 * ends in the widest search overload, which resolves the searching user and the facet state, then
 * calls processSearchRequest. processRequest decides which indexes to query and
 * populateSearchQueryObject configures each query object. Hybrid search runs a keyword search and
 * a vector search in parallel through ParallelSearchExecutor, then merges, deduplicates and
 * reranks their results.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.search.bean.SearchBean;
import com.adventnet.zoho.search.category.FacetConfig;
import com.adventnet.zoho.search.results.ResultObject;
import com.adventnet.zoho.search.results.SearchException;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import com.adventnet.zoho.search.category.CategoryDataServer;
import com.adventnet.zoho.search.category.CategoryProcessorObject;
import com.adventnet.zoho.search.category.DrillDownCategoryDataServer;
import com.adventnet.zoho.search.category.DrillSidewaysCategoryDataServer;
import com.adventnet.zoho.search.old.category.OldCategoryData;
import com.adventnet.zoho.search.util.FacetUtil;
import com.adventnet.zoho.search.util.ServerUtil;
import java.io.File;
import java.util.StringTokenizer;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.analytics.AnalyticsUtil;
import com.adventnet.zoho.search.analytics.KafkaProducerThread;
import com.adventnet.zoho.search.bean.AnalyticsBean;
import com.adventnet.zoho.search.category.DFSCategoryObject;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.SearchDataStatistics;
import java.util.Iterator;
import com.adventnet.zoho.search.index.deltaindex.DeltaServiceUtil;
import com.adventnet.zoho.search.util.CommonUtils;
import com.adventnet.zoho.search.util.IndexConfigManager;
import java.util.Arrays;
import com.adventnet.zoho.search.reranker.IrrelevantResultsFilter;
import com.adventnet.zoho.search.reranker.RAGConfiguration;
import com.adventnet.zoho.search.reranker.RerankerUtil;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;
import java.util.HashSet;
import com.adventnet.zoho.search.reranker.QueryContextClassifier;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.apache.lucene.queryparser.classic.QueryParser;
import com.adventnet.zoho.search.querybuilder.QueryHelper;
import com.adventnet.zoho.search.synonym.SynonymSearchRequestObject;
import com.adventnet.zoho.search.thread.ZSRunnable;
import com.adventnet.zoho.search.util.MoreLikeThisUtil;
import com.adventnet.zoho.search.util.ScopeInfo;
import org.apache.lucene.search.Query;
import com.adventnet.zoho.search.aggregations.AggregationUtil;
import com.adventnet.zoho.search.aggregations.Aggregator;
import com.adventnet.zoho.search.category.CategoryDefn;
import com.adventnet.zoho.search.category.FacetFieldDefn;
import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationUtil;
import com.adventnet.zoho.search.migration.IndexDataMigrationUtil;
import com.adventnet.zoho.search.old.category.SpecialCategoriesUtil;
import com.adventnet.zoho.search.searchanalytics.SearchAnalyticsUtil;
import com.adventnet.zoho.search.searchanalytics.Type;
import com.adventnet.zoho.search.statistics.StatisticsInput;
import com.adventnet.zoho.search.statistics.util.StatisticsUtil;
import com.adventnet.zoho.search.util.FieldUtil;
import java.util.Calendar;
import com.adventnet.iam.IAMUtil;
import java.net.URLDecoder;

public class SearchBeanImpl implements SearchBean{

    private static final Logger LOGGER = Logger.getLogger(SearchBeanImpl.class.getName());

    public static int noOfExtraResToBeFetched = 10;
    public static int maxNoOfSearchResults = 300;
    /**
     * Upper bound for the month count in MONTH__n category criteria. addCategCriteria clamps
     * larger counts to this value, so month__15 is treated as month__11 and logged at SEVERE.
     */
    public static int maxValueForMonthCategory = 11;
    /**
     * Cap on the retry count in processSearchRequest. A caller asking for 25 retries gets 10.
     * Because the field is public and static, changing it affects every search in the JVM.
     */
    public static int maxNoOfRetry = 10;
    
    /**
     * Delegates with truePublicSearch and adminSearch both false. Requests through this entry
     * point can never take the super-admin branch of internalSearch or the TruePublicSearcher
     * branch of processSearchRequest.
     */
    @Override
    public void search(HttpServletRequest request, HttpServletResponse response, boolean publicSearch) throws Exception {
        boolean truePublicSearch = false;
        boolean adminSearch = false;
        
        search(request, response, truePublicSearch, publicSearch, adminSearch);
    }
    
    /**
     * Order matters here. The output format is fixed first, then internalSearch runs on the
     * request map, then searchMetaData is added for bot and tab sources, and only then are the
     * results serialised. The search phase and the write phase are timed separately and reported
     * to DataCollectionUtil as internal.search and process.results.
     */
    @Override
    public void search(HttpServletRequest request, HttpServletResponse response, boolean truePublicSearch, 
        boolean publicSearch, boolean adminSearch) throws Exception {
        
        // depending on result type supplied get the result transformer class if available or write results directly in xml or json format
        
        String resultType = request.getParameter("result_type");
        // The transformer class is looked up by the service name behind api_key. A missing or
        // unknown key passes whatever getNameForKey returns straight into the transformer lookup.
        String apiKey = request.getParameter("api_key");
        String resTransClassName = SearchGridUtil.getSearchResTransClassName(SearchGridUtil.getNameForKey(apiKey));
        
        // A configured transformer forces json output whatever result_type says, because
        // processSearchResults applies transformers only on its JSON branch.
        if(resTransClassName != null && !resTransClassName.trim().equals("")) {
            if(resTransClassName != null && !resTransClassName.trim().equals("")) {
                resultType = "json";
            }
            else if (resultType.equalsIgnoreCase("xml")) {
                resultType = "xml";
            }
            else if (resultType.equalsIgnoreCase("json")) {
                resultType = "json";
            }
            else {
                throw new SearchException(10120, "Unsupported result type : "+resultType);
            }
        }
        else {
            // Without a transformer, a missing result_type or xml becomes xml. Any other value is
            // passed through unchanged, and processSearchResults accepts only the exact text json
            // and rejects everything else with error 10120.
            if(resultType == null || resultType.equalsIgnoreCase("xml")) {
                resultType = "xml";
            }
        }
        
        long start = System.currentTimeMillis();
        Map<String, String> requestParamMap = SearchGridUtil.getRequestParamMapForSearch(request,false);
        SearchResults searchResults = internalSearch(requestParamMap, truePublicSearch, publicSearch, adminSearch);
        long time = System.currentTimeMillis() - start; 
        LOGGER.log(Level.FINER,"Time taken for internalSearch  {0} ",new Object[]{time});
        DataCollectionUtil.miSearchStats("internal.search",time);
        // Runs before serialisation, so fields added to the result objects here appear in the
        // written XML or JSON. It cannot fail the request, because every exception inside it is
        // caught and logged.
        postProcessSearchResults(request,searchResults);
        start = System.currentTimeMillis(); 
        processSearchResults(searchResults, resultType, resTransClassName, response);
        time = System.currentTimeMillis() - start; 
        LOGGER.log(Level.FINER,"Time taken for processSearchResults  {0} ",new Object[]{time});
        DataCollectionUtil.miSearchStats("process.results",time);
    }

    /**
     * Only for search_source isBotSearch or isZiaSearchTab, and only when there are results, each
     * result gets a searchMetaData field. That field is a JSON string holding the score, the
     * ranking markers present on the result and the requested fetch_fields values. Any exception
     * is logged at INFO and leaves the results as they were.
     */
    private void postProcessSearchResults(HttpServletRequest request, SearchResults searchResults){
        try
        {
            String searchSourceType = request.getParameter("search_source");
            if(searchSourceType != null && !searchSourceType.isEmpty())
            {
                // Supports both bot search and tab search
                if((searchSourceType.equals("isBotSearch") || searchSourceType.equals("isZiaSearchTab")) && searchResults != null && !searchResults.getResults().isEmpty()) {
                    String fetchFieldsStr = request.getParameter("fetch_fields");
                    String[] fetchToFields = null;
                    // fetch_fields is split on commas and each name is trimmed below. A missing or
                    // empty parameter leaves fetchToFields null, so no extra fields are copied,
                    // e.g. "title, owner" copies title and owner.
                    if (fetchFieldsStr != null && !fetchFieldsStr.isEmpty()) {
                            fetchToFields = fetchFieldsStr.split(",");
                    }

                    List<ResultObject> resultObjects =searchResults.getResults();

                    for (ResultObject resultObject : resultObjects)
                    {
                        // The score goes in first, so searchMetaData is non-empty whenever this
                        // put succeeds. The later length check then lets the field be written.
                        float score = resultObject.getScore();
                        JSONObject searchMetaData = new JSONObject();
                        searchMetaData.put("score",score);

                        // Markers are copied only when the result carries them. zs_result_type
                        // holds the [K] or [V] tag that hybridSearch puts on keyword and vector
                        // hits.
                        if(resultObject.containsKey("zs_result_type")) {
                            searchMetaData.put("zs_result_type",resultObject.getValue("zs_result_type"));
                        }
                        if(resultObject.containsKey("normalized_score")) {
                            searchMetaData.put("normalized_score", resultObject.getValue("normalized_score"));
                        }
                        if(resultObject.containsKey("bucket_id")) {
                            searchMetaData.put("bucket_id", resultObject.getValue("bucket_id"));
                        }
                        if(resultObject.containsKey("_zs_boosted_expr")) {
                            searchMetaData.put("_zs_boosted_expr", resultObject.getValue("_zs_boosted_expr"));
                        }

                        // Values are looked up by the trimmed field name. A field the result does
                        // not contain is skipped rather than written as null, so searchMetaData
                        // only lists fields that exist.
                        if (fetchToFields != null) {
                            for (String field : fetchToFields) {
                                field = field.trim();
                                String fieldValue = resultObject.getValue(field);
                                if (fieldValue != null)
                                {
                                    searchMetaData.put(field, fieldValue);
                                }
                            }
                        }
                        if (searchMetaData.length() > 0)
                        {
                            resultObject.addField("searchMetaData", searchMetaData.toString());
                        }
                    }
                }
            }
        }catch (Exception ex){
            LOGGER.log(Level.INFO,"Exception while post processing the search results", ex);
        }

    }
    
    // Writes the search results to the response in xml or json format
    @Override
    public void processSearchResults(SearchResults searchResults, String resultType, String resTransClassName, HttpServletResponse response) throws Exception {
        // A fresh processor is created per call, so no state is shared between responses.
        SearchResultProcessor searchResProcessor = new SearchResultProcessor();
        
        // incase search results is null then construct empty object so that the output is generated even if no data is found
        if(searchResults == null) {
            searchResults = new SearchResults();
        }
        
        // XML goes through an identity Transformer from the DOM built by SearchResultProcessor
        // straight onto the response output stream. The content type is set before the stream is
        // opened.
        if(resultType.equals("xml")) {
            Document resultObj = searchResProcessor.toDocument(searchResults);
            response.setContentType("text/xml");
            Source source = new DOMSource(resultObj);
            StreamResult streamResult = new StreamResult(response.getOutputStream());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(source, streamResult);
        }
        else if(resultType.equals("json")) {
            // JSON is built as a single string. The content type, Content-Disposition and
            // X-Download-Options headers are set before any body is written, since servlet headers
            // set after the response is committed are ignored.
            String resultObj = searchResProcessor.toJSON(searchResults);
            response.setContentType("application/json");
            response.setHeader("Content-Disposition", "attachment; filename=test.txt;");
            response.setHeader("X-Download-Options", "noopen");
            if(resTransClassName != null && !resTransClassName.trim().equals("")) {
                LOGGER.log(Level.FINER, "search transformer class used is {0}", resTransClassName);
                // The transformer class is loaded by name and instantiated with its no-argument
                // constructor on every call. It receives the JSON string and the response and
                // writes the body itself. It must implement SearchResTransformer, or the cast
                // throws ClassCastException.
                Class transClass = Class.forName(resTransClassName);
                SearchResTransformer searchResTransformer = (SearchResTransformer) transClass.newInstance();
                searchResTransformer.transformResults(resultObj, response);
            }
            else {
                SearchGridUtil.writeToStream(response, resultObj);
            }
        }
        else {
            throw new SearchException(10120, "unsupported result type : "+resultType);
        }
    }
    
    /**
     * Convenience overload that searches the user, shared and group scopes with result fetching on
     * and spell suggestion off. It passes no filters, no index key, module -1, no workspace or
     * shared-folder scope, and feature type NONE. AnalyticsParams is an all-empty placeholder.
     */
    @Override
    public SearchResults search(String apiKey, String query, int start, int noOfResults, SortConfig sortConfig, JSONObject recordBoostObj, JSONArray analyticsParamsObj, boolean fetchAllFields, ArrayList servicesList, ArrayList fetchFieldsList, boolean advanceSearch, String language, FacetConfig facetConfig) throws Exception {
        
        AnalyticsParams analyticsParams = new AnalyticsParams(null, null, null, 0, null, null, null, null, null);
        return search(apiKey, start, noOfResults, true, true, true, 
                    false, false, false, false, false, sortConfig, recordBoostObj, analyticsParamsObj, servicesList, null, -1, null, null, null, null, null, null, true, false, advanceSearch, fetchAllFields, fetchFieldsList, null, false, null, false, null, null, SearchDFSConstants.SEARCH_FEATURE_TYPE.NONE, null, language, facetConfig, false, null, analyticsParams);
    }

    /**
     * Searches on behalf of the user in userZuid instead of the caller. The widest overload
     * resolves the login name from that zuid. No summary, scoring data or browser timezone is
     * passed, count-only mode is off, ten retries are allowed, and a fresh ValidationObject is
     * used. internalSearch calls this with only user search on.
     */
    public SearchResults superAdminSearch(String apiKey, int start, int noOfResults, boolean userSearch, boolean sharedSearch, boolean groupSearch, boolean publicSearch, boolean orgPublicSearch, boolean sharedByUser, boolean sharedToGroup, boolean sharedToMe, SortConfig sortConfig, JSONObject recordBoostObj, JSONArray analyticsParamsObj, ArrayList servicesList, String userZuid, HashMap orFilterCriteriaMap, HashMap andFilterCriteriaMap, HashMap notFilterCriteriaMap, boolean fetchSearchResults, boolean fetchSpellSuggestion, boolean advanceSearch, boolean fetchAllFields, ArrayList fetchFieldsList, String queryId, boolean workSpaceSearch, ArrayList workSpaceIdsList, boolean sharedFolderSearch, ArrayList sharedFolderIdsList, String plainQuery, SearchDFSConstants.SEARCH_FEATURE_TYPE feature_type, String remoteIp, String language, FacetConfig facetConfig, boolean isFindMatchingFields, SearchQueryHolder searchQueryHolder, AnalyticsParams analyticsParams) throws Exception {
        
        ValidationObject validationObject = new ValidationObject();
        boolean truePublicSearch = false;
        return search(apiKey, start, noOfResults, userSearch, sharedSearch, groupSearch, 
                        publicSearch, truePublicSearch, orgPublicSearch, sharedByUser, sharedToGroup, sharedToMe, sortConfig, recordBoostObj, analyticsParamsObj, null, servicesList, userZuid, null, -1, null, null, null, 
                        orFilterCriteriaMap, andFilterCriteriaMap, notFilterCriteriaMap, fetchSearchResults, fetchSpellSuggestion, 
                        advanceSearch, fetchAllFields, fetchFieldsList, queryId, workSpaceSearch, workSpaceIdsList, sharedFolderSearch, sharedFolderIdsList,  null, null, false, 10, 
                        validationObject, plainQuery, feature_type, remoteIp, language, facetConfig, isFindMatchingFields, searchQueryHolder, analyticsParams, null);
    }
    
    /**
     * Overload without shared-folder arguments. It forwards with sharedFolderSearch false and a
     * null folder list, and adds no summary and no user zuid.
     */
    @Override
    public SearchResults search(String apiKey, int start, int noOfResults, boolean userSearch, boolean sharedSearch, boolean groupSearch, boolean publicSearch, boolean orgPublicSearch, boolean sharedByUser, boolean sharedToGroup, boolean sharedToMe, SortConfig sortConfig, JSONObject recordBoostObj, JSONArray analyticsParamsObj, ArrayList servicesList, String indexKey, int moduleId, ArrayList includeList, ArrayList excludeList, ArrayList categExcludeList, HashMap orFilterCriteriaMap, HashMap andFilterCriteriaMap, HashMap notFilterCriteriaMap, boolean fetchSearchResults, boolean fetchSpellSuggestion, boolean advanceSearch, boolean fetchAllFields, ArrayList fetchFieldsList, String queryId, boolean workSpaceSearch, ArrayList workSpaceIdsList, String plainQuery, SearchDFSConstants.SEARCH_FEATURE_TYPE feature_type, String remoteIp, String language, FacetConfig facetConfig, boolean isFindMatchingFields, SearchQueryHolder searchQueryHolder, AnalyticsParams analyticsParams) throws Exception {
        
        return search(apiKey, start, noOfResults, userSearch, sharedSearch, groupSearch, 
                        publicSearch, orgPublicSearch, sharedByUser, sharedToGroup, sharedToMe, sortConfig, recordBoostObj, analyticsParamsObj, null, servicesList, null, indexKey, moduleId, includeList, excludeList, categExcludeList, 
                        orFilterCriteriaMap, andFilterCriteriaMap, notFilterCriteriaMap, fetchSearchResults, 
                        fetchSpellSuggestion, advanceSearch, fetchAllFields, fetchFieldsList, queryId, workSpaceSearch,workSpaceIdsList, false, null, plainQuery, feature_type, remoteIp, language, facetConfig, isFindMatchingFields, searchQueryHolder, analyticsParams);
    }

    /**
     * Fills in the defaults that the wider overloads need: no summary, no user zuid, no scoring
     * data or browser timezone, count-only mode off, ten retries and a new ValidationObject.
     * truePublicSearch is always false here.
     */
    @Override
    public SearchResults search(String apiKey, int start, int noOfResults, boolean userSearch, boolean sharedSearch, boolean groupSearch, boolean publicSearch, boolean orgPublicSearch, boolean sharedByUser, boolean sharedToGroup, boolean sharedToMe, SortConfig sortConfig, JSONObject recordBoostObj, JSONArray analyticsParamsObj, ArrayList servicesList, String indexKey, int moduleId, ArrayList includeList, ArrayList excludeList, ArrayList categExcludeList, HashMap orFilterCriteriaMap, HashMap andFilterCriteriaMap, HashMap notFilterCriteriaMap, boolean fetchSearchResults, boolean fetchSpellSuggestion, boolean advanceSearch, boolean fetchAllFields, ArrayList fetchFieldsList, String queryId, boolean workSpaceSearch, ArrayList workSpaceIdsList, boolean sharedFolderSearch, ArrayList sharedFolderIdsList, String plainQuery, SearchDFSConstants.SEARCH_FEATURE_TYPE feature_type, String remoteIp, String language, FacetConfig facetConfig, boolean isFindMatchingFields, SearchQueryHolder searchQueryHolder, AnalyticsParams analyticsParams) throws Exception {
        
        ValidationObject validationObject = new ValidationObject();
        boolean truePublicSearch = false;
        return search(apiKey, start, noOfResults, userSearch, sharedSearch, groupSearch, 
                        publicSearch, truePublicSearch, orgPublicSearch, sharedByUser, sharedToGroup, sharedToMe, sortConfig, recordBoostObj, analyticsParamsObj, null, servicesList, null, indexKey, moduleId, includeList, excludeList, categExcludeList, 
                        orFilterCriteriaMap, andFilterCriteriaMap, notFilterCriteriaMap, fetchSearchResults, 
                        fetchSpellSuggestion, advanceSearch, fetchAllFields, fetchFieldsList, queryId, workSpaceSearch,workSpaceIdsList, sharedFolderSearch, sharedFolderIdsList, null, null, false, 10,
                        validationObject, plainQuery, feature_type, remoteIp, language, facetConfig, isFindMatchingFields, searchQueryHolder, analyticsParams, null);
    }
    
    /**
     * Warms the searcher for a service and index_key. The query is built through extractQuery, so
     * subclass query extraction applies just as in a real search. isSharedIndex comes from the
     * request and is false when the parameter is missing or is anything but true.
     */
    @Override
    public void warmSearcher(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String serviceName = request.getParameter("service");
        String storeName = request.getParameter("index_key");
        Map<String, String> requestParamMap = SearchGridUtil.getRequestParamMapForSearch(request,true);
        String query = extractQuery(requestParamMap, serviceName, storeName);
        boolean isSharedIndex = Boolean.parseBoolean(request.getParameter("isSharedIndex"));
        ZSSearchUtil zssearchUtil = new ZSSearchUtil();
        zssearchUtil.warmSearcher(serviceName, storeName, query, null, isSharedIndex);
    }
    
    /**
     * Private overload carrying summary and truePublicSearch without a user zuid. It forwards with
     * userZuid null and vectorParams null.
     */
    private SearchResults search(String apiKey, int start, int noOfResults, boolean userSearch, boolean sharedSearch, boolean groupSearch, boolean publicSearch, boolean truePublicSearch, boolean orgPublicSearch, boolean sharedByUser, boolean sharedToGroup, boolean sharedToMe, SortConfig sortConfig, JSONObject recordBoostObj, JSONArray analyticsParamsObj, SummaryConfig summaryConfig, ArrayList servicesList, String indexKey, int moduleId, ArrayList includeList, ArrayList excludeList, ArrayList categExcludeList, HashMap orFilterCriteriaMap, HashMap andFilterCriteriaMap, HashMap notFilterCriteriaMap, boolean fetchSearchResults, boolean fetchSpellSuggestion, boolean advanceSearch, boolean fetchAllFields, ArrayList fetchFieldsList, String queryId, boolean workSpaceSearch, ArrayList workSpaceIdsList, boolean sharedFolderSearch, ArrayList sharedFolderIdsList, JSONObject scoringDataObj, String userBrowerTimezone, boolean returnOnlyCountIfMoreResults, int noOfSearchRetries, ValidationObject validationObject, String plainQuery, SearchDFSConstants.SEARCH_FEATURE_TYPE feature_type, String remoteIp, String language, FacetConfig facetConfig, boolean isFindMatchingFields, SearchQueryHolder searchQueryHolder, AnalyticsParams analyticsParams) throws Exception {
        
        return search(apiKey, start, noOfResults, userSearch, sharedSearch, groupSearch, 
                        publicSearch, truePublicSearch, orgPublicSearch, sharedByUser, sharedToGroup, sharedToMe, sortConfig, recordBoostObj, analyticsParamsObj, summaryConfig, servicesList, null, indexKey, moduleId, includeList, excludeList, categExcludeList, 
                        orFilterCriteriaMap, andFilterCriteriaMap, notFilterCriteriaMap, fetchSearchResults, 
                        fetchSpellSuggestion, advanceSearch, fetchAllFields, fetchFieldsList, queryId, workSpaceSearch,workSpaceIdsList, sharedFolderSearch, sharedFolderIdsList, scoringDataObj, userBrowerTimezone, returnOnlyCountIfMoreResults, noOfSearchRetries,
                        validationObject, plainQuery, feature_type, remoteIp, language, facetConfig, isFindMatchingFields, searchQueryHolder, analyticsParams, null);
    }
    
    /**
     * Private overload with a user zuid. It fixes truePublicSearch to false, creates a fresh
     * ValidationObject and uses ten retries with no scoring data or timezone.
     */
    private SearchResults search(String apiKey, int start, int noOfResults, boolean userSearch, boolean sharedSearch, boolean groupSearch, boolean publicSearch, boolean orgPublicSearch, boolean sharedByUser, boolean sharedToGroup, boolean sharedToMe, SortConfig sortConfig, JSONObject recordBoostObj, JSONArray analyticsParamsObj, SummaryConfig summaryConfig, ArrayList servicesList, String userZuid, String indexKey, int moduleId, ArrayList includeList, ArrayList excludeList, ArrayList categExcludeList, HashMap orFilterCriteriaMap, HashMap andFilterCriteriaMap, HashMap notFilterCriteriaMap, boolean fetchSearchResults, boolean fetchSpellSuggestion, boolean advanceSearch, boolean fetchAllFields, ArrayList fetchFieldsList, String queryId, boolean workSpaceSearch, ArrayList workSpaceIdsList, boolean sharedFolderSearch, ArrayList sharedFolderIdsList, String plainQuery, SearchDFSConstants.SEARCH_FEATURE_TYPE feature_type, String remoteIp, String language, FacetConfig facetConfig, boolean isFindMatchingFields, SearchQueryHolder searchQueryHolder, AnalyticsParams analyticsParams) throws Exception {
        
        ValidationObject validationObject = new ValidationObject();
        boolean truePublicSearch = false;
        return search(apiKey, start, noOfResults, userSearch, sharedSearch, groupSearch, 
                        publicSearch, truePublicSearch, orgPublicSearch, sharedByUser, sharedToGroup, sharedToMe, sortConfig, recordBoostObj, analyticsParamsObj, summaryConfig, servicesList, userZuid, indexKey, moduleId, includeList, excludeList, categExcludeList, 
                        orFilterCriteriaMap, andFilterCriteriaMap, notFilterCriteriaMap, fetchSearchResults, 
                        fetchSpellSuggestion, advanceSearch, fetchAllFields, fetchFieldsList, queryId, workSpaceSearch,workSpaceIdsList, sharedFolderSearch, sharedFolderIdsList, null, null, false, 10,
                        validationObject, plainQuery, feature_type, remoteIp, language, facetConfig, isFindMatchingFields, searchQueryHolder, analyticsParams, null);
    }

    /**
     * Forwards with vectorParams null. Vector execution therefore only happens through callers
     * that pass vectorParams to the widest overload themselves: vectorSearch, hybridSearch and
     * ParallelSearchExecutor.
     */
    @Override
    public SearchResults search(String apiKey, int start, int noOfResults, boolean userSearch, boolean sharedSearch, boolean groupSearch, boolean publicSearch, boolean truePublicSearch, boolean orgPublicSearch, boolean sharedByUser, boolean sharedToGroup, boolean sharedToMe, SortConfig sortConfig, JSONObject recordBoostObj, JSONArray analyticsParamsObj, SummaryConfig summaryConfig, ArrayList servicesList, String userZuid, String indexKey, int moduleId, ArrayList includeList, ArrayList excludeList, ArrayList categExcludeList, HashMap orFilterCriteriaMap, HashMap andFilterCriteriaMap, HashMap notFilterCriteriaMap, boolean fetchSearchResults, boolean fetchSpellSuggestion, boolean advanceSearch, boolean fetchAllFields, ArrayList fetchFieldsList, String queryId, boolean workSpaceSearch, ArrayList workSpaceIdsList, boolean sharedFolderSearch, ArrayList sharedFolderIdsList, JSONObject scoringDataObj, String timeZoneFromRequest, boolean returnOnlyCountIfMoreResults, int noOfSearchRetries, ValidationObject validationObject, String plainQuery, SearchDFSConstants.SEARCH_FEATURE_TYPE feature_type, String remoteIp, String language, FacetConfig facetConfig, boolean isFindMatchingFields, SearchQueryHolder searchQueryHolder, AnalyticsParams analyticsParams) throws Exception {
        
        return search(apiKey, start, noOfResults, userSearch, sharedSearch, groupSearch, 
                        publicSearch, truePublicSearch, orgPublicSearch, sharedByUser, sharedToGroup, sharedToMe, sortConfig, recordBoostObj, analyticsParamsObj, summaryConfig, servicesList, userZuid, indexKey, moduleId, includeList, excludeList, categExcludeList, 
                        orFilterCriteriaMap, andFilterCriteriaMap, notFilterCriteriaMap, fetchSearchResults, 
                        fetchSpellSuggestion, advanceSearch, fetchAllFields, fetchFieldsList, queryId, workSpaceSearch,workSpaceIdsList, sharedFolderSearch, sharedFolderIdsList, scoringDataObj, timeZoneFromRequest, returnOnlyCountIfMoreResults, noOfSearchRetries,
                        validationObject, plainQuery, feature_type, remoteIp, language, facetConfig, isFindMatchingFields, searchQueryHolder, analyticsParams, null);
    }


  /**
   * Widest search entry. It resolves the searching user, sets the vector execution mode, strips
   * output for validation-disabled requests, prepares category state and calls
   * processSearchRequest. searchQueryHolder, validationObject and sortConfig must be non-null: the
   * query and validation settings are read from them and sortConfig.toString() is logged on every
   * call.
   */
  @Override
  public SearchResults search(
    String apiKey,
    int start,
    int noOfResults,
    boolean userSearch,
    boolean sharedSearch,
    boolean groupSearch,
    boolean publicSearch,
    boolean truePublicSearch,
    boolean orgPublicSearch,
    boolean sharedByUser,
    boolean sharedToGroup,
    boolean sharedToMe,
    SortConfig sortConfig,
    JSONObject recordBoostObj,
    JSONArray analyticsParamsObj,
    SummaryConfig summaryConfig,
    ArrayList servicesList,
    String userZuid,
    String indexKey,
    int moduleId,
    ArrayList includeList,
    ArrayList excludeList,
    ArrayList categExcludeList,
    HashMap orFilterCriteriaMap,
    HashMap andFilterCriteriaMap,
    HashMap notFilterCriteriaMap,
    boolean fetchSearchResults,
    boolean fetchSpellSuggestion,
    boolean advanceSearch,
    boolean fetchAllFields,
    ArrayList fetchFieldsList,
    String queryId,
    boolean workSpaceSearch,
    ArrayList workSpaceIdsList,
    boolean sharedFolderSearch,
    ArrayList sharedFolderIdsList,
    JSONObject scoringDataObj,
    String timeZoneFromRequest,
    boolean returnOnlyCountIfMoreResults,
    int noOfSearchRetries,
    ValidationObject validationObject,
    String plainQuery,
    SearchDFSConstants.SEARCH_FEATURE_TYPE feature_type,
    String remoteIp,
    String language,
    FacetConfig facetConfig,
    boolean isFindMatchingFields,
    SearchQueryHolder searchQueryHolder,
    AnalyticsParams analyticsParams,
    JSONObject vectorParams
  ) throws Exception {
    HashMap oldCategoryFacetMap = null;
    CategoryProcessorObject categoryProcessorObject = null;

    boolean fetchCategories = false;
    int fetchCategCount = -1;
    String categoryId = null;
    String pathTraversed = null;
    String dswCategIds = null;
    String categoriesToFetch = null;
    // The query always comes from the holder, never from a loose string argument, so callers must
    // put the query on searchQueryHolder first.
    String query = searchQueryHolder.getQuery();
    boolean isValidationDisabled = validationObject.isValidationDisabled();
    JSONObject searchValidationObj = validationObject.getCustomValidationCallbackObj();
    String summaryConfigToString = summaryConfig != null ? summaryConfig.toString() : null;

    // Category settings are read only when categories are requested. Otherwise fetchCategCount
    // stays -1, the ids and paths stay null, and the category block below is skipped.
    if ((facetConfig != null) && (facetConfig.isFetchCategories())) {
      fetchCategories = facetConfig.isFetchCategories();
      fetchCategCount = facetConfig.getCategoryCount();
      categoryId = facetConfig.getCategoryId();
      pathTraversed = facetConfig.getPathTraversed();
      dswCategIds = facetConfig.getDswCategoryIds();
      categoriesToFetch = facetConfig.getCategoriesToFetch();
    }

    LOGGER.log(Level.FINEST, "apiKey = " + apiKey
      + "\n query = " + query
      + "\n start = " + start
      + "\nnoOfResults = " + noOfResults
      + "\nuserSearch = " + userSearch
      + "\nsharedSearch = " + sharedSearch
      + "\ngroupSearch = " + groupSearch
      + "\npublicSearch = " + publicSearch
      + "\ntruePublicSearch = " + truePublicSearch
      + "\norgPublicSearch = " + orgPublicSearch
      + "\nsharedByUser = " + sharedByUser
      + "\nsharedToGroup = " + sharedToGroup
      + "\nsharedToMe = " + sharedToMe
      + "\nsortConfig = " + sortConfig.toString()
      + "\nrecordBoostObj = " + recordBoostObj
      + "\nanalyticsParamsObj = " + analyticsParamsObj
      + "\nfetchCategories = " + fetchCategories
      + "\nsummaryConfig = " + summaryConfigToString
      + "\nfetchCategCount = " + fetchCategCount
      + "\nservicesList = " + servicesList
      + "\nzid = " + userZuid
      + "\nindexKey = " + indexKey
      + "\nmoduleId = " + moduleId
      + "\nincludeList = " + includeList
      + "\nexcludeList = " + excludeList
      + "\ncategExcludeList = " + categExcludeList
      + "\ncategoryId = " + categoryId
      + "\npathTraversed = " + pathTraversed
      + "\nfetchSearchResults = " + fetchSearchResults
      + "\nfetchSpellSuggestion = " + fetchSpellSuggestion
      + "\nadvanceSearch = " + advanceSearch
      + "\nfetchallfields = " + fetchAllFields
      + "\nfetchFieldsList =" + fetchFieldsList
      + "\nqueryId = " + queryId
      + "\n workSpaceSearch = " + workSpaceSearch
      + "\n workSpaceIdsList = " + workSpaceIdsList
      + "\n sharedFolderSearch = " + sharedFolderSearch
      + "\n sharedFolderIdsList = " + sharedFolderIdsList
      + "\nmoduleId = " + moduleId
      + "\nscoringData = " + scoringDataObj
      + "\nuserBrowerTimezone = " + timeZoneFromRequest
      + "\nsearchValidationObj = " + searchValidationObj
      + "\returnOnlyCountIfMoreResults = " + returnOnlyCountIfMoreResults
      + "\noOfSearchRetries = " + noOfSearchRetries
      + "\nValidationDisabled = " + isValidationDisabled
      + "\nFeature_Type = " + feature_type
      + "\n dswCategIds = " + dswCategIds
      + "\n categoriesToFetch = " + categoriesToFetch
      + "\n isMatchingFields = " + isFindMatchingFields
      + "\n searchQueryHolder = " + searchQueryHolder);
    String userName = null;
    String zid = "";
    // Private searches resolve who is searching. An explicit userZuid, as in super-admin search,
    // takes precedence over the current user. Long.parseLong throws for a non-numeric zuid. For
    // public, true-public and org OAuth token searches, userName stays null and zid stays empty.
    if ((publicSearch || truePublicSearch) == false && !isOrgOAuthTokenCase()) {
      if (userZuid != null) {
        LOGGER.log(Level.FINEST, "user ZUID for the superAdmin Search is::::{0}", userZuid);
        userName = getUserForZUID(Long.parseLong(userZuid));
        zid = userZuid;
      }
      else {
        userName = getLoginName();
        zid = getZUID() + "";
      }
    }
    else if(isOrgOAuthTokenCase() || isOAuthApikeyCase()) {
      zid = SearchGridUtil.getZID();
      fetchAllFields = false;
      fetchFieldsList = new ArrayList();
    }

    // Only private, non-OAuth searches that carry vectorParams get a vectorQueryExecutionMode.
    // Users authorised for exact-search-for-users get 2. Everyone else gets 1 when
    // use-zs-knn-query is true, and 0 by default. A current zuid of -1 skips the authorisation
    // check.
    if(vectorParams != null && !(publicSearch || truePublicSearch || isOrgOAuthTokenCase() || isOAuthApikeyCase())) {
      long zUserId = getZUID();
      boolean isExactSearchEnabledUser = false;
      if(zUserId != -1) {
        isExactSearchEnabledUser = SearchGridUtil.isUserAuthorizeToAccess(zUserId, "exact-search-for-users");
      }
      if(isExactSearchEnabledUser) {
        vectorParams.put("vectorQueryExecutionMode", 2);
      }
      else {
        vectorParams.put("vectorQueryExecutionMode", Boolean.parseBoolean(SearchGridUtil.getConfValue("use-zs-knn-query", "false")) ? 1 : 0);
      }
    }

    // With validation disabled, restrict the returned fields, summary and facets
    if (isValidationDisabled && !truePublicSearch) {
      // Clearing facetConfig here also skips the category setup below, because that setup requires
      // facetConfig to be non-null.
      fetchAllFields = false;
      fetchFieldsList = new ArrayList();
      summaryConfig = null;
      facetConfig = null;
    }

    // Category setup needs the service's category definition XML under the server home conf
    // directory, named after the service. Without that file, fetchCategories is switched off on
    // facetConfig and no category state is built.
    if (fetchCategories && (facetConfig != null)) {
      String orgServiceName = SearchGridUtil.getNameForKey(apiKey);
      String serverHome = ServerUtil.getServerHomeURL();

      File file = new File(serverHome, "conf/zohosearch/" + orgServiceName + "_category_defn.xml");
      if (file.exists()) {
        List serviceNames = SearchGridUtil.getServicesForKey(apiKey, null);
        // New-style categories build a CategoryProcessorObject for the chosen store, using the
        // resolved timezone for date categories. Old-style categories instead load a facet map and
        // extend the traversed path on facetConfig.
        if (FacetUtil.isNewCategories(serviceNames, indexKey)) {
          String timezone = getTimeZone(timeZoneFromRequest, publicSearch, truePublicSearch);
  
          // Drill-sideways is used when dsw category ids are supplied. Otherwise drill-down starts
          // from the chosen category and path and is limited to the allowed field names.
          if (dswCategIds != null) {
            DrillSidewaysCategoryDataServer drillSidewaysCategoryDataServer = new DrillSidewaysCategoryDataServer(orgServiceName, indexKey, timezone, fetchCategCount);
            categoryProcessorObject = drillSidewaysCategoryDataServer.getCategoryObject(dswCategIds);
          }
          else {
            ArrayList<String> allowedFields = new ArrayList<String>();
            if(facetConfig != null && facetConfig.getCategoriesToFetch() != null){
              String categoriesToFetchStr = facetConfig.getCategoriesToFetch();
              if(categoriesToFetchStr != null && !categoriesToFetchStr.trim().equals("")) {
                StringTokenizer strTok = new StringTokenizer(categoriesToFetchStr,",");
                int fieldsCounter = 0;
                String tok = null;
                // Only the first ten comma-separated names from categoriesToFetch are kept,
                // trimmed. With twelve names, the last two are ignored.
                while (strTok.hasMoreTokens() && fieldsCounter < 10) {
                  tok = strTok.nextToken();
                  allowedFields.add(tok.trim());
                  fieldsCounter++;
                }
              }
            }
            DrillDownCategoryDataServer drillDownCategoryDataServer = new DrillDownCategoryDataServer(orgServiceName, indexKey, timezone, fetchCategCount,allowedFields);
            categoryProcessorObject = drillDownCategoryDataServer.getCategoryObject(categoryId, pathTraversed);
          }
        } else {
          // A DYNAMIC_ id carries its category between the first underscore and $$. For example,
          // DYNAMIC_7$$pdf gives 7. Such an id must contain $$, or substring throws
          // StringIndexOutOfBoundsException.
          String inCategoryId = categoryId;
          if (categoryId != null && categoryId.startsWith("DYNAMIC_")) {
            inCategoryId = categoryId.substring(categoryId.indexOf('_') + 1, categoryId.indexOf("$$"));
            LOGGER.log(Level.FINEST, " category id is dd  {0}", categoryId);
          }
          OldCategoryData categData = CategoryDataServer.getCategoryData(orgServiceName, inCategoryId, pathTraversed);
          oldCategoryFacetMap = categData.getCategMap();
          LOGGER.log(Level.FINEST, "facet map is  {0}", oldCategoryFacetMap);
          // The current category is appended to the path so the next request drills one level
          // deeper: path a,b with category c becomes a,b,c. A null path, a blank path or the
          // literal text null becomes just c.
          if ((pathTraversed != null) && !pathTraversed.equals("null") && !pathTraversed.trim().equals("")) {
              facetConfig.setPathTraversed(pathTraversed + "," + categoryId);
          }
          else {
            facetConfig.setPathTraversed(categoryId);
          }
        }
      } else {
        // Without a definition file the search still runs, but processRequest and
        // setFacetDetailsOldCategoryVsNew see fetchCategories as false.
        facetConfig.setFetchCategories(false);
      }
    }

    // zid and userName replace userZuid from here on. processRequest uses zid both for the
    // per-user index name and for the shared_by and shared_to filters.
    return processSearchRequest(
      apiKey, 
      start, 
      noOfResults, 
      userSearch, 
      sharedSearch, 
      groupSearch, 
      publicSearch, 
      truePublicSearch,
      orgPublicSearch, 
      sharedByUser, 
      sharedToGroup, 
      sharedToMe, 
      sortConfig, 
      recordBoostObj,
      analyticsParamsObj, 
      summaryConfig, 
      servicesList, 
      indexKey, 
      moduleId, 
      zid, 
      userName, 
      includeList, 
      excludeList, 
      categExcludeList, 
      orFilterCriteriaMap,
      andFilterCriteriaMap, 
      notFilterCriteriaMap, 
      facetConfig, 
      oldCategoryFacetMap,
      categoryProcessorObject, 
      fetchSearchResults, 
      fetchSpellSuggestion, 
      advanceSearch,
      fetchAllFields, 
      fetchFieldsList, 
      queryId, 
      workSpaceSearch, 
      workSpaceIdsList, 
      sharedFolderSearch,
      sharedFolderIdsList, 
      scoringDataObj, 
      returnOnlyCountIfMoreResults, 
      noOfSearchRetries, 
      validationObject, 
      plainQuery, 
      feature_type, 
      remoteIp, 
      language,
      isFindMatchingFields, 
      searchQueryHolder, 
      analyticsParams,
      vectorParams
    );
  }


    /**
     * Builds the query objects, runs them through a Searcher, and retries with a larger window
     * whenever too few fetched results survive validation. The outer finally block records
     * timings, node counters and log data whether the search succeeds or throws. Returns null when
     * no query object could be built.
     */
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
        // The timer starts before the query objects are built, so searcherTime and
        // timeTakenForSearch include processRequest.
        long searchStartTime = System.currentTimeMillis();
        String query = searchQueryHolder.getQuery();
        String pathTraversed = null;
        String categoryId = null;
        DFSCategoryObject newCategoryObject = null;
        // The DFS category object is used only when categories are requested and the caller
        // prepared a processor object. Old-style categories leave it null and rely on
        // oldCategoryFacetMap.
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

        // An empty array is not treated as an error. The method returns null before the try block,
        // so none of the statistics or logging in the finally block runs for such a request.
        if (sObjArr == null || sObjArr.length == 0) {
            LOGGER.log(Level.INFO, "no search query object is obtained. One case is , group search alone is true (user_search and shared_search is false) and the given group id is invalid. Second Case is , file store not exists ");
            return null;
        }
        
        // The first query object sets the baseline. orgNoOfResToFetch is the size originally asked
        // for and is passed to the searcher on every attempt, while the query objects grow with
        // each retry. orgStart is restored on every retry.
        int orgNoOfResToFetch = sObjArr[0].getNoOfResults();
        int orgStart = sObjArr[0].getStartVal();
        int counter = 1;
        int duplicateResultsCounter = 0;
        Searcher searcher = null;

        // True-public searches use TruePublicSearcher. All others get a Searcher from
        // getSearcherInstance, which returns a plain Searcher here.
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
        // Retries stop once the first query object asks for more than 7000 results. The growth
        // step clamps to exactly 7000, so one attempt at that size is still allowed before the
        // loop ends.
        int maxResultstoFetch = 7000;
        // enableRetryLogic2, false by default, turns on the early abort for large fetches in which
        // most results were invalid.
        boolean isHigherOrgNoOfResToFetchLimitTo300 = Boolean.parseBoolean(SearchGridUtil.getConfValue("enableRetryLogic2","false"));

        // The retry budget is capped at maxNoOfRetry. A zero or negative count means the loop
        // never runs and error 10115 is raised straight away.
        if ( noOfSearchRetries > maxNoOfRetry ) {
            noOfSearchRetries = maxNoOfRetry ;
        }

        // Held outside the loop so the finally blocks can stamp timing and retry counts on a
        // result set from any attempt.
        SearchResults searchResults = null;
        boolean isQueryParsingException = false;
        try {
            // Each pass searches once, and success returns at once. The loop ends when the retry
            // budget runs out or the window grows past 7000; both end in error 10115 below.
            while (counter <= noOfSearchRetries && ( sObjArr[ 0 ].getNoOfResults() <= maxResultstoFetch ) ) {
                // A fresh statistics object per attempt. The inner finally block copies some of
                // its values and adds up others into the method-level counters.
                SearchDataStatistics searchDataStatistics = new SearchDataStatistics();
                try {
                    searchResults = searcher.search(sObjArr, userName, zid, apiKey, orgNoOfResToFetch, sharedByUser, sharedToGroup,
                            oldCategoryFacetMap, pathTraversed, categoryProcessorObject, summaryConfig, searchDataStatistics, returnOnlyCountIfMoreResults, noOfSearchRetries, counter, validationObject);
                    // Set here so that the inner finally block reads this attempt's hit count on
                    // the success path.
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
                    // A request for 3 grows to 5*(counter+1), which is 10 after the first failed
                    // attempt and 15 after the second. A request for 20 grows to 20*(counter+1),
                    // which is 40 and then 60. A request of exactly 5, or of 100 or more, takes
                    // the proportional branch.
                    if( orgNoOfResToFetch < 5 ) {
                        noOfRes = 5*(counter+1) ;
                    }
                    else if( orgNoOfResToFetch > 5 && orgNoOfResToFetch< 100 ) {
                        noOfRes = orgNoOfResToFetch*(counter+1);
                    }
                    else {
                        
                        // Proportional growth uses the failure rate of the last attempt. With 200
                        // fetched and 120 valid, failPercentage is 40. Adding 20 gives 60, so 60%
                        // of the original 200 adds 120 and the next window is 320.
                        int noOfValidRes = ex.getNoOfValidRes();
                        double failPercentage = ((double) ( sObjArr[ 0 ].getNoOfResults() - noOfValidRes) / sObjArr[ 0 ].getNoOfResults())*100;

                        // With enableRetryLogic2 on, a window over 500 where more than half the
                        // results were invalid aborts from the fourth failed attempt on, by
                        // rethrowing the RetrySearcherException instead of growing further.
                        if ( isHigherOrgNoOfResToFetchLimitTo300 && ( failPercentage > 50 ) && ( sObjArr[ 0 ].getNoOfResults() > 500 ) && ( counter > 3 )) {
                            LOGGER.log(Level.INFO, "invalid results percentage is greater than 50");
                            throw ex;
			}
                        
                        // The extra 20 points make each retry slightly larger than the observed
                        // loss, so a single retry more often covers the shortfall.
                        failPercentage += 20;
                        int resIncreased = (int) (failPercentage * orgNoOfResToFetch / 100);
                        noOfRes = sObjArr[ 0 ].getNoOfResults() + resIncreased;
                        if( (sObjArr[ 0 ].getNoOfResults() < maxResultstoFetch ) && ( noOfRes > maxResultstoFetch ) ) {
                            noOfRes = maxResultstoFetch ;
                        }
                    }
                    LOGGER.log(Level.FINER, " No of results to be fetched is {0}", noOfRes);
                    // Every query object gets the same new size and goes back to the original
                    // start, so each retry re-fetches from the same offset instead of paging
                    // onward.
                    for (int i = 0; i < sObjArr.length; i++) {
                        sObjArr[i].setNoOfResults(noOfRes);
                        sObjArr[i].setStartVal(orgStart);
                    }
                    // Duplicate-driven retries are counted separately and appear in the search log
                    // as duplicateResultsRetryCount.
                    if( ex instanceof MoreDuplicateResultsException )
                    {
                        duplicateResultsCounter++;
                    }
                    counter++;
                }
                catch (SearchException ex) {
                    // An error code of 180 sets isQueryParsingException, which stops the outer
                    // finally block from deriving a plain query from the query text. The exception
                    // still propagates.
                    isQueryParsingException = (ex.getErrorCode() == 180);
                    throw ex;
                }
                catch (Exception e) {
                    throw e;
                }
                finally {
                    
                    // Fetch-summary time, total hits and the node counters keep only the last
                    // attempt's values. Validate time, search-alone time and chunk-list fetch time
                    // add up across attempts.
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
                    chunkListFetchTime += searchDataStatistics.getChunkListFetchTime();
                    
                    // The running totals are put on the result set after each attempt, so a
                    // returned result carries the sums over every attempt made.
                    if( searchResults != null )
                    {
                        searchResults.setTimeTakenForSearchAlone( timeTakenForSearchAlone );
                        searchResults.setValidateResultsTime( validateResultsTime );
                    }
                }
            }
            // Reached only when the loop condition fails without a successful return, either
            // because the retry budget ran out or because the window passed 7000.
            throw new SearchException(10115, "Number of search retries exceeded the configured number :  " + noOfSearchRetries);
        }
        finally {
            
            // The retry counter is the number of the attempt that ended the search: 1 when the
            // first search succeeded.
            if (searchResults != null) {
                searchResults.setRetryCounter(counter);
            }
            
            timeTakenForSearch = (int) (System.currentTimeMillis() - searchStartTime);
            long dataCollectionStartTime = System.currentTimeMillis();
            // Org-public searches without an index key are logged against the org index: the org
            // id becomes indexKey and the feature type becomes ORGINDEX_SEARCH. These
            // reassignments affect only the reporting below.
            if (orgPublicSearch && (indexKey == null || "".equals(indexKey))) {
                long orgId = getZOID();
                feature_type = SearchDFSConstants.SEARCH_FEATURE_TYPE.ORGINDEX_SEARCH;
                indexKey = String.valueOf(orgId);
            }
            String serviceName = SearchGridUtil.getNameForKey(apiKey);
            boolean isFetchSummary = summaryConfig != null && summaryConfig.isSummaryEnabled();
            // sortConfig must hold at least one Sort, because the first Sort's criterion is
            // reported here and again below.
            DataCollectionUtil.updateSearchDataForAPI(serviceName, timeTakenForSearch, timeTakenForSearchAlone, fetchSummaryTime, validateResultsTime, isFetchSummary, sortConfig.getSorts()[0].getSortCriteria());
            
            // With data collection on, a plain query is derived from the full query when the
            // caller supplied none, unless the query failed to parse.
            if (SearchGridUtil.dataCollectionSearchService) {
                if( plainQuery == null && query != null && !isQueryParsingException ) {
                    plainQuery = getPlainQueryFromQuery(query);
                }
                KafkaProducerThread.produceSearchStatMessage(serviceName, zid, timeTakenForSearch, timeTakenForSearchAlone, fetchSummaryTime, validateResultsTime, start, noOfResults, isFetchSummary, sortConfig.getSorts()[0].getSortCriteria(), indexKey, plainQuery, counter, feature_type, totalHits, remoteIp, categoryId, analyticsParams.getSearchSubType(), truePublicSearch | publicSearch, analyticsParams.getBrowserName(), analyticsParams.getOS(), analyticsParams.getDeviceType(), analyticsParams.getDeviceName());
                // Public searches on indexes enabled for data collection get a search id from the
                // AnalyticsBean registered for that index. The id is stamped on the results and
                // sent with the public-search statistics.
                if( ( truePublicSearch || publicSearch ) && AnalyticsUtil.isIndexEnabledForDataCollection( indexKey ) )
                {
                    AnalyticsBean analyticsBean = (AnalyticsBean ) BeanUtil.lookup("AnalyticsBean", indexKey);
                    long searchId = analyticsBean.getSearchId();
                    if( searchResults != null )
                    {
                        searchResults.setSearchId( searchId );
                    }
                    KafkaProducerThread.produceZSearchStatMessage(analyticsParams.getsessionId(), remoteIp, indexKey, plainQuery, categoryId, totalHits, analyticsParams.getOS(), analyticsParams.getBrowserName(), analyticsParams.getDeviceType(), analyticsParams.getSearchSubType(), analyticsParams.getDeviceName(),language, timeTakenForSearch,searchId,analyticsParams.getReferer());
                }
            }
            
            // The filter count is the total number of values across the OR, AND and NOT maps. For
            // example, OR {a:[1,2]} with NOT {b:[3]} counts 3.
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
            // retryHitCount is the window size of the last attempt, not the size the caller asked
            // for. Together with retryCounter it shows how far the window grew.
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
            // searcherTime runs from the start of the method to this point, so it also includes
            // most of the reporting work.
            searchLog.put("searcherTime", (System.currentTimeMillis() - searchStartTime));
            searchLog.put( "chunkListFetchTime", chunkListFetchTime );

            if (facetConfig != null && facetConfig.isFetchCategories()) {
                searchLog.put("isFacetSearch", true);
                searchLog.put("categoryCount", facetConfig.getCategoryCount());
            }
            Sort sort = sortConfig.getSorts()[0];
            // Sort criterion 2 is a field sort. Only then are the first sort field and its type
            // added to the log.
            if (sort.getSortCriteria() == 2) {
                searchLog.put("sortField", sort.getSortFields()[0].getField());
                searchLog.put("sortFieldType", sort.getSortFields()[0].getFieldType());
            }
            // The whole log map is sent in one call to the stats client under the name search.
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
     * Adds up the sizes of the value lists. A null map counts 0, and every value must be a List or
     * the cast throws ClassCastException.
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

    /**
     * Passes false as the second argument to AnalyticsUtil.getPlainQueryFromQuery. The method is
     * protected and may be overridden.
     */
    protected String getPlainQueryFromQuery(String query) {
        return AnalyticsUtil.getPlainQueryFromQuery(query, false);
    }

    /**
     * Builds a single Sort from sort_criteria, sort_desc, scoring_algo, sort_field or sort_fields,
     * and radial_data. When sort_criteria is missing, the Sort keeps its own default criterion. A
     * non-numeric sort_criteria throws NumberFormatException.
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
        // A scoring expression is always combined with the relevance score rather than replacing
        // it.
        if (scoringExpr != null) {
            sort.setScoringExpr(scoringExpr);
            sort.setCombineWithScore(true);
        }

        // Criteria 0 and 4 ignore sort_desc. Every other criterion takes it, and a missing
        // sort_desc parses as false, so such sorts are ascending unless asked otherwise.
        if (sortCriteria != 0 && sortCriteria != 4) {
            sort.setDesc(sortDesc);
        }

        // Field lists are read for criteria 2 and 4, from sort_field or, if that is missing, from
        // sort_fields. Each comma-separated name becomes a ZSSortField with the same direction, so
        // a,b with sort_desc true gives two descending fields.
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
        // A radial search stores its JSON on the Sort with a field filled in: the given field, or
        // the GEO field name in the old field model. In the new field model a missing field
        // returns a SortConfig with no Sort set on it at all.
        if (radialDataStr != null && !radialDataStr.trim().equals("")) {
            JSONObject radialDataObj = new JSONObject(radialDataStr);
            String sortFieldListStr = radialDataObj.has( "field" ) ? radialDataObj.getString( "field" ) : null;
            if( newFieldModel && ( sortFieldListStr == null || sortFieldListStr.trim().isEmpty() ) )
            {
                LOGGER.log( Level.INFO , "Sort field not set for radial search in new field flow" );
                return sortConfig;
            }

            if ( !newFieldModel && ( sortFieldListStr == null || sortFieldListStr.trim().isEmpty() ) )
            {
                sortFieldListStr = LuceneIndexConstants.get( LuceneIndexConstants.Field.GEO, false );
            }

            radialDataObj.put( "field", sortFieldListStr );
            sort.setRadialDataObj(radialDataObj);
        }
        sortConfig.setSorts(sort);

        return sortConfig;
    }

    /**
     * Returns no record boost here. internalSearch replaces sortConfig with a default one when an
     * override throws SearchException.
     */
    protected JSONObject getRecordBoostObj(Map<String, String> paramMap, String serviceName, String indexKey, String moduleIdStr) throws SearchException {
        return null;
    }

    /**
     * Returns no proximity data here. internalSearch calls it for bot-sourced vector and hybrid
     * searches and logs any failure instead of propagating it.
     */
    protected JSONObject getExprProximity(String zuid, String serviceName, String moduleIdStr) throws Exception {
        return null;
    }

    /**
     * Reads api_key straight from the map. getServiceName is built on this method, so overriding
     * it changes both values together.
     */
    protected String getAPIKey(Map<String, String> paramMap) throws Exception {
        return paramMap.get("api_key");
    }

    protected String getServiceName(Map<String, String> paramMap) throws Exception {
        return SearchGridUtil.getNameForKey(getAPIKey(paramMap));
    }

    /**
     * Turns the request parameter map into search flags and settings for summaries, filters,
     * facets and vectors. It then routes to super-admin, vector, hybrid or keyword search. Numeric
     * parameters go through Integer.parseInt, so malformed values throw NumberFormatException.
     */
    public SearchResults internalSearch(Map<String, String> paramMap, boolean truePublicSearch, boolean publicSearch, boolean adminSearch) throws Exception {
        long start1 = System.currentTimeMillis();
        JSONArray analyticsParamsObj = new JSONArray();
        // analytics must be a JSON array when present. When it is missing, an empty array is used.
        if(paramMap.get("analytics")!=null){
            analyticsParamsObj = new JSONArray(paramMap.get("analytics"));
        }
        int noOfResults = 10;
        String apiKey = this.getAPIKey(paramMap);
        String serviceName = this.getServiceName(paramMap);
        String indexKey = paramMap.get("index_key");
        // The category service name comes from the first service mapped to the API key. It decides
        // the field model that getSortConfig uses.
        List serviceList = SearchGridUtil.getServicesForKey(apiKey, null);
        String categoryServiceName = serviceName;
        if(serviceList.size() > 0){
            categoryServiceName = SearchGridUtil.getServiceCategoryName(""+serviceList.get(0));
        }
        // The field model affects radial sorting: the new model requires an explicit field, the
        // old one falls back to the GEO field.
        boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(categoryServiceName);
        SortConfig sortConfig = getSortConfig(paramMap, isNewFieldModel);
        JSONObject recordBoostObj = null;
        String remoteIp = paramMap.get("remoteIp");
        String searchSubType = paramMap.get("search_sub_type");
        String moduleIdStr = paramMap.get("module_id");
        searchSubType = (searchSubType==null)?"NOT SET":searchSubType;
        // Record boosts apply only to private searches with a specific module id. A
        // SearchException from the boost hook resets sorting to a default SortConfig instead of
        // failing.
        if(!publicSearch && !truePublicSearch){
            if(moduleIdStr!=null && !moduleIdStr.equals("-1")){
                try{
                    recordBoostObj = getRecordBoostObj(paramMap, serviceName, indexKey, moduleIdStr);
                } catch (SearchException e) {
                    sortConfig = new SortConfig();
                }
            }
            else{
                LOGGER.log(Level.INFO, "Only Specific module search is supported for Proximity Search. Hence disabling proximity search");
            }
        }
        String jsessionId = paramMap.get("jsessionId");
        String sharedIndexSearch = paramMap.get("shared_search");
        String userIndexSearch = paramMap.get("user_search");
        String groupIndexSearch = paramMap.get("group_search");
        String workSpaceIndexSearch = paramMap.get("workspace_search");
        String sharedFolderIndexSearch = paramMap.get("shared_folder_search");
        String sharedByUserIn = paramMap.get("shared_by_user");
        String sharedToGroupIn = paramMap.get("shared_to_group");
        String sharedToMeIn = paramMap.get("shared_to_me");
        String orgPublicIndexSearch = paramMap.get("org_public_search");
        String fetchRes = paramMap.get("fetch_search_results");
        String fetchSpellSugg = paramMap.get("fetch_spell_sugg");
        String strt = paramMap.get("start");
        String noOfResultsStr = paramMap.get("no_of_results");
        String userBrowerTimezone = paramMap.get("user_browser_timezone");
        String plainQuery = paramMap.get("plain_query");
        String feature_type = paramMap.get("feature_type");
        String os = paramMap.get("os");
        String browser_name = paramMap.get("browser_name");
        String deviceType = paramMap.get("deviceType");
        String deviceName = paramMap.get("deviceName");
        boolean findMatchedFields = Boolean.parseBoolean(paramMap.get("find_matching_fields"));
        boolean fetchCategories = Boolean.parseBoolean(paramMap.get("fetch_categories"));
        FacetConfig facetConfig = null;
        // Facets are configured only when fetch_categories is true. fetch_categ_count must be
        // numeric when present; when it is missing, FacetConfig keeps its own count.
        if(fetchCategories) {
            facetConfig = new FacetConfig(true);
            facetConfig.setCategoryId(paramMap.get("category_id"));
            facetConfig.setPathTraversed(paramMap.get("category_path"));
            facetConfig.setDswCategoryIds(paramMap.get("dsw_categ_ids"));
            String categCountToFetch = paramMap.get("fetch_categ_count");
            if(categCountToFetch != null){
                facetConfig.setCategoryCount(Integer.parseInt(categCountToFetch));
            }
        }
        // feature_type is the ordinal of the enum. A missing value means ordinal 0, and an
        // out-of-range number throws ArrayIndexOutOfBoundsException.
        int ordinal = 0;
        if(feature_type != null) {
            ordinal = Integer.parseInt(feature_type);
        }

        SearchDFSConstants.SEARCH_FEATURE_TYPE featureTypeEnum = SearchDFSConstants.SEARCH_FEATURE_TYPE.values()[ordinal];
        // This check runs only when no_of_results is given. Start 480 with 30 results totals 510,
        // above the default maximum of 500, so error 10116 is raised; a count of zero is rejected
        // too. Without no_of_results the default of 10 is used and processRequest checks the limit
        // later.
        int maxStart = 0;
        if(noOfResultsStr!=null){
            if(strt!=null){
                maxStart = Integer.parseInt(strt);
            }
            noOfResults = Integer.parseInt(noOfResultsStr);
            int totalCount = maxStart + noOfResults;
            int maxNofRes = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.maxNoOfResults,"500"));
            if(noOfResults == 0){
                throw new SearchException(10116,"Number of Search Results requested should be proper. Current input :  "+noOfResults);
            }
            if(totalCount > maxNofRes){
                throw new SearchException(10116," Number of Search Results requested is greater than the maximum number of search results configured : "+maxNofRes);
            }
        }
        String advanceSearchStr = paramMap.get("advanced_search");
        String fetchAllFieldsStr = paramMap.get("fetch_all_fields");
        boolean fetchAllFields = Boolean.parseBoolean(fetchAllFieldsStr);
        boolean advanceSearch = Boolean.parseBoolean(advanceSearchStr);
        String queryId = paramMap.get("query_id");
        ArrayList fetchFieldsList = new ArrayList();
        String fetchFieldsListStr = paramMap.get("fetch_fields");

        if(fetchFieldsListStr!=null){
            String[] fetchFieldsListArr = fetchFieldsListStr.split(",");
            fetchFieldsList.addAll(Arrays.asList(fetchFieldsListArr));
        }
        
        // Both flags default to true. A missing parameter or the text true gives true; any other
        // text, such as false or yes, gives false.
        if(advanceSearchStr!=null && !advanceSearch){
            advanceSearch = false; 
        }
        else{
            advanceSearch = true;
        }
        
        if(fetchAllFieldsStr!=null && !fetchAllFields){
            fetchAllFields = false;
        }
        else{
            fetchAllFields = true;
        }
        
        // With enable-fetch-fields-new-model on, fetchAllFields is forced off for every service
        // not listed in fetch-fields-old-model-services. With the default empty list, that covers
        // every service.
        boolean fetchFieldsNewModel = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-fetch-fields-new-model", "false"));
        List<String> fetchFieldsOldModelServices = new ArrayList<>(Arrays.asList(SearchGridUtil.getConfValue("fetch-fields-old-model-services", "").split(",")));
        if(fetchFieldsNewModel && !fetchFieldsOldModelServices.contains(serviceName)){
            LOGGER.log(Level.INFO, "fetchFieldsOldModelServices disabled for service {0}", new Object[]{serviceName});
            fetchAllFields = false;
        }
        
        // Defaults before the parameters are read: user, shared and group scopes on, every
        // narrower scope off, results fetched, no spell suggestion, ten retries, start 0 and
        // module -1.
        boolean fetchSearchResults = true;
        boolean fetchSpellSuggestion = false;
        boolean sharedSearch = true;
        boolean userSearch = true;
        boolean groupSearch = true;
        boolean workSpaceSearch = false;
        boolean sharedFolderSearch = false;
        boolean sharedByUser = false;
        boolean sharedToGroup = false;
        boolean orgPublicSearch = false;
        boolean sharedToMe = false;
        boolean returnOnlyCountIfMoreResults = false;
        int noOfSearchRetries = 10;
        int start = 0;
        int categCount = -1;
        int moduleId = -1;
        if (userIndexSearch != null) {
            userSearch = Boolean.parseBoolean(userIndexSearch);
        }
        if (sharedIndexSearch != null) {
            sharedSearch = Boolean.parseBoolean(sharedIndexSearch);
        }
        if(sharedByUserIn != null){
            sharedByUser = Boolean.parseBoolean(sharedByUserIn);
        }
        if(sharedToMeIn != null){
            sharedToMe = Boolean.parseBoolean(sharedToMeIn);
        }
        if(groupIndexSearch != null){
            groupSearch = Boolean.parseBoolean(groupIndexSearch);
        }
        if(orgPublicIndexSearch != null){
            orgPublicSearch = Boolean.parseBoolean(orgPublicIndexSearch);
        }
        if(sharedToGroupIn != null){
            sharedToGroup = Boolean.parseBoolean(sharedToGroupIn);
        }
        if(workSpaceIndexSearch != null) {
        	workSpaceSearch = Boolean.parseBoolean(workSpaceIndexSearch);
        }
        if(sharedFolderIndexSearch != null) {
        	sharedFolderSearch = Boolean.parseBoolean(sharedFolderIndexSearch);
        }
        if((fetchRes != null)) {
            fetchSearchResults = Boolean.parseBoolean(fetchRes);
        }
        if((fetchSpellSugg != null)) {
            fetchSpellSuggestion = Boolean.parseBoolean(fetchSpellSugg);
        }
        // Summaries are configured when fetch_summ or multi_field_summ is true.
        // fetch_summ_file_fields is split on commas, and fetch_summ_query can set a separate query
        // for the summary.
        boolean isFetchSummary = Boolean.valueOf(paramMap.get("fetch_summ"));
        boolean isMultiFieldSummary = Boolean.valueOf(paramMap.get("multi_field_summ"));
        SummaryConfig summaryConfig = null;
        if(isFetchSummary || isMultiFieldSummary) {
            String fetchSummFields = paramMap.get("fetch_summ_file_fields");
            String fetchSummFieldsArr[] = null;
            if (fetchSummFields != null) {
                fetchSummFieldsArr = fetchSummFields.split(",");
            }
            String fetchSummQuery = paramMap.get("fetch_summ_query");
            String highlightTag = paramMap.get("snippet_tag");
            String highlightClass = paramMap.get("snippet_class");
            summaryConfig = new SummaryConfig(isFetchSummary, isMultiFieldSummary, fetchSummFieldsArr);
            SearchDFSConstants.HighlightTag highlightTagInstance;
            // Without snippet_tag, highlights use a span whose class is snippet_class or, when
            // that is blank, searchres_highlight.
            if (highlightTag == null || highlightTag.trim().length() == 0) { 
                highlightClass = (highlightClass == null || highlightClass.trim().length()<=0)?"searchres_highlight":highlightClass;
                highlightTagInstance = SearchDFSConstants.HighlightTag.getInstance("span",highlightClass,summaryConfig.isBuildUpdated());
            } else { /* Custom Snippet tag like <b> */
                highlightTagInstance = SearchDFSConstants.HighlightTag.getInstance(highlightTag,highlightClass,summaryConfig.isBuildUpdated());
            }
            summaryConfig.setHighlightTag(highlightTagInstance);
            summaryConfig.setQuery(fetchSummQuery);
        }      
        if(strt!=null){
            start = Integer.parseInt(strt); 
        }
        if(moduleIdStr!=null){
            moduleId = Integer.parseInt(moduleIdStr);
        }
        String includeListStr = paramMap.get("include_list");
        String workSpacesListStr = paramMap.get("workspaces_list");
        String sharedFolderListStr = paramMap.get("shared_folder_list");
        String excludeListStr = paramMap.get("exclude_list");
        String categExcludeListStr = paramMap.get("categ_exclude_list");
        String filterCriteria = paramMap.get("filter_criteria");
        String scoringDataStr = paramMap.get("scoring_data");
        String searchValidationDataStr = paramMap.get("search_validation_obj");
        String validationDisabledStr = paramMap.get("validation_disabled");
        String callbackDomainUrl = paramMap.get("callback_domain");
        JSONObject filterCriteriaObj = null;
        HashMap orFilterCriteriaMap = null;
        HashMap andFilterCriteriaMap = null;
        HashMap notFilterCriteriaMap = null;
        JSONObject scoringDataObj = null;
        JSONObject searchValidationObj = null;
        boolean isValidationDisabled = false;
       // Blank scoring_data is treated as missing. Any other text must be valid JSON or the
       // JSONObject constructor throws.
       if (scoringDataStr != null && !(scoringDataStr.trim().equals("")))	{
        	scoringDataObj = new JSONObject(scoringDataStr);
    	}
       
       String returnOnlyCountIfMoreResultsStr = paramMap.get("return_only_count_if_more_results");
        if(returnOnlyCountIfMoreResultsStr != null) {
        	returnOnlyCountIfMoreResults = Boolean.parseBoolean(returnOnlyCountIfMoreResultsStr);
        }
        // Only the retry budget is taken from the request here. processSearchRequest later caps it
        // at maxNoOfRetry.
        String noOfSearchRetriesStr = paramMap.get("no_of_search_retries");
        if(noOfSearchRetriesStr != null) {
        	noOfSearchRetries = Integer.parseInt(noOfSearchRetriesStr);
        }
        // filter_criteria JSON is split into OR, AND and NOT maps. A type that is missing from the
        // JSON gives an empty map, not null.
        if (filterCriteria != null && !(filterCriteria.trim().equals(""))) {
            filterCriteriaObj = new JSONObject(filterCriteria);
            orFilterCriteriaMap = getFilterCriteriaMap(filterCriteriaObj, "OR");
            andFilterCriteriaMap = getFilterCriteriaMap(filterCriteriaObj, "AND");
            notFilterCriteriaMap = getFilterCriteriaMap(filterCriteriaObj, "NOT");
        }
        
         if (searchValidationDataStr != null && !(searchValidationDataStr.trim().equals(""))) {
            searchValidationObj = new JSONObject(searchValidationDataStr);
        }
        
        if(validationDisabledStr != null) {
        	isValidationDisabled = Boolean.parseBoolean(validationDisabledStr);
        }
        
        // The validation settings travel together to the Searcher in one object: callback domain,
        // custom callback object and the disabled flag.
        ValidationObject validationObject = new ValidationObject();
        validationObject.setCallbackDomainUrl(callbackDomainUrl);
        validationObject.setCustomValidationCallbackObj(searchValidationObj);
        validationObject.setValidationDisabled(isValidationDisabled);
        
        ArrayList includeList = CommonUtils.getAsList(includeListStr, ",");

        ArrayList excludeList = CommonUtils.getAsList(excludeListStr, ",");

        ArrayList categExcludeList = CommonUtils.getAsList(categExcludeListStr, ",");

        ArrayList workSpacesList = CommonUtils.getAsList(workSpacesListStr, ",");

        ArrayList sharedFolderIdsList = CommonUtils.getAsList(sharedFolderListStr, ",");

        // services is URL-decoded first. A blank value decodes to null and leaves servicesList
        // null; otherwise the names are split on commas without trimming.
        String serviceNames = this.getDecodedString(paramMap.get("services"));
        ArrayList servicesList = null;
        if( serviceNames != null && !(serviceNames.trim().equals("")) ){
            servicesList = new ArrayList();
            StringTokenizer strTok = new StringTokenizer(serviceNames,",");
            while(strTok.hasMoreTokens()) {
                servicesList.add(strTok.nextToken());
            }
        }
        // vector_params, when present, drives the vector and hybrid decisions below. When it is
        // missing, the plain keyword path is taken.
        JSONObject vectorParams = paramMap.get("vector_params")!=null ? new JSONObject(paramMap.get("vector_params")) : null;
        boolean isVectorEnabledForStoreName = false;
        boolean isDeltaIndexEnabledForStoreName = false;
        boolean isHybridSearch = false;
        boolean isVectorSearch = false;
        String parentService = null;
        String parentServiceAPIKey = null;
        String vectorStringQuery = null;
        SearchQueryHolder searchQueryHolder = null, vectorSearchQueryHolder = null;
        if(vectorParams!=null){
            // Both flags are evaluated for the original service, before any switch to the parent
            // service.
            isVectorEnabledForStoreName = isVectorEnabledForStoreName(serviceName, indexKey);
            isDeltaIndexEnabledForStoreName = DeltaServiceUtil.isDeltaIndexEnabledStoreName(serviceName, indexKey);
            // Vector handling needs a vectorised store or a vectorStrValue in the request.
            // Otherwise both vector flags stay false and keyword search runs.
            if(isVectorEnabledForStoreName || vectorParams.has("vectorStrValue")){
                isHybridSearch = featureTypeEnum.ordinal()==SearchDFSConstants.SEARCH_FEATURE_TYPE.HYBRID_SEARCH.ordinal();
                isVectorSearch = featureTypeEnum.ordinal()==SearchDFSConstants.SEARCH_FEATURE_TYPE.VECTOR_SEARCH.ordinal();
                // vectorStrQuery holds the text used for reranking. Without it, hybrid search and
                // reranking are dropped and only plain vector search on the supplied vectors can
                // go on.
                if(vectorParams.has("vectorStrQuery")) {
                    vectorStringQuery = vectorParams.getString("vectorStrQuery");
                }else if (isHybridSearch || vectorParams.has("rerankVectorResults")){
                    LOGGER.log(Level.INFO, "HybridSearch and vectorSearch with reranker are not supported if direct vectors are provided as a query falling back to keyword search");
                    isHybridSearch = false;
                    vectorParams.remove("rerankVectorResults");
                }

                // Delta-index stores search a child service, while the keyword parts and the
                // parent API key come from the parent service. For other stores the parent is the
                // service itself.
                parentService = isDeltaIndexEnabledForStoreName ? SearchGridUtil.getParentServiceName(serviceName) : serviceName;
                parentServiceAPIKey = SearchGridUtil.getKeyForName(parentService);
                
                // A traversed category path turns a hybrid search back into a keyword search on the parent service
                if(facetConfig != null && facetConfig.getPathTraversed() != null && isHybridSearch){
                    // Both flags are cleared, so the keyword path below builds its holder with the
                    // parent API key.
                    isVectorSearch = false;
                    isHybridSearch = false;
                    apiKey = parentServiceAPIKey;
                }

                // For the bot and tab sources, a per-parent-service setting switches on
                // expression-proximity sorting, optional larger vector fetches, record boosts for
                // the user and an irrelevance cut-off type (6 by default). A failed boost lookup
                // is logged and ignored.
                boolean isBotSearch = paramMap.get("search_source")!=null && (paramMap.get("search_source").equals("isBotSearch") || paramMap.get("search_source").equals("isZiaSearchTab"));
                boolean isExprProximitySearch = isBotSearch && Boolean.parseBoolean(SearchGridUtil.getConfValue("askzia-vector-and-hybrid-expr-proximity-sort-"+parentService, "false"));
                if(isExprProximitySearch) {
                    sortConfig = SemanticSearchUtil.getExprProximitySortConfig(serviceName, moduleIdStr);
                    boolean isVectorResultsCountIncreaseEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("askzia-vector-and-hybrid-results-count-increase-enabled-"+parentService, "false"));
                    vectorParams.put("increaseVectorResultsCount",isVectorResultsCountIncreaseEnabled);
                    try {
                        String userzuid = paramMap.get("userzuid");
                        userzuid = userzuid != null ? userzuid : ""+this.getZUID();
                        recordBoostObj = this.getExprProximity(userzuid, serviceName, moduleIdStr);
                    }catch (Exception e){
                        LOGGER.log(Level.INFO, "Error while fetching expr proximity data for vector/hybrid search", e);
                    }
                    int irrelevantFilterType = Integer.parseInt(SearchGridUtil.getConfValue("askzia-vector-and-hybrid-irrelevant-filter-type", "6"));
                    // Read as (vector search with reranking on) or hybrid search, because && binds
                    // tighter than ||. Only those searches get irrelevantCutOffType.
                    if( isVectorSearch && vectorParams.has("rerankVectorResults") && Boolean.parseBoolean(""+vectorParams.get("rerankVectorResults")) ||
                    isHybridSearch) {
                        vectorParams.put("irrelevantCutOffType", irrelevantFilterType);
                    }
                }
                
                // A failed vector query build is fatal for vector search. For hybrid search it is
                // logged, hybrid is switched off and the API key goes back to the parent service,
                // so keyword search runs.
                if(isVectorSearch || isHybridSearch) {
                    try{
                        vectorSearchQueryHolder = this.getSearchQueryHolder(paramMap, apiKey, serviceName, indexKey, moduleIdStr, vectorParams);
                    } catch (Exception e){
                        if(isVectorSearch)
                            throw new Exception("Vector Query Formation is FAILED",e);
                        else
                            LOGGER.log(Level.SEVERE, "Vector Query Formation is FAILED",e);
                        isHybridSearch = false;
                        apiKey = parentServiceAPIKey;
                    }
                }
                // Hybrid search also builds a keyword holder against the parent service without
                // vector parameters.
                if(isHybridSearch) {
                    searchQueryHolder = this.getSearchQueryHolder(paramMap, parentServiceAPIKey, parentService, indexKey, moduleIdStr, null);
                }
            }           
        }
        // Keyword-only searches get a NOT filter on doc type 1 when chunking is enabled for the
        // store, which keeps chunk documents out of normal results. The map may be created here,
        // so the returned value replaces the old reference.
        if(!isVectorSearch && !isHybridSearch) {
            notFilterCriteriaMap = checkAndAddFilterForChunkDocs(serviceName, indexKey, SearchDFSConstants.SEARCH_FEATURE_TYPE.NONE, notFilterCriteriaMap, "1");
            searchQueryHolder = this.getSearchQueryHolder(paramMap, apiKey, serviceName, indexKey, moduleIdStr, null);
        }
        long time =  System.currentTimeMillis() - start1;
        LOGGER.log(Level.FINER, "Time taken for search request processing  {0} ", time);
        DataCollectionUtil.miSearchStats("process.request", time);
        // Only browser, OS, device, session and sub-type are filled. The other constructor slots
        // stay empty or zero.
        AnalyticsParams analyticsParams = new AnalyticsParams(browser_name, os, deviceType, 0, deviceName, jsessionId, null, null, searchSubType);
        // Admin search runs only for the servlet path /superadminsearch with the super-admin
        // setting on, and then as a user-index search for userzuid. Any other path returns an
        // empty SearchResults without searching.
        if (adminSearch) {
            String userzuid = paramMap.get("userzuid");
            String reqServPath = paramMap.get("reqServPath");
            if ("/superadminsearch".equals(reqServPath) && Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridUtil.superAdminSearch, "false"))) {
                LOGGER.log(Level.FINER,"In SuperAdmin Search : userzuid::{0}", userzuid);
                return superAdminSearch(apiKey, start, noOfResults, true, false, false, false, false, false, false, false, sortConfig, null, analyticsParamsObj, servicesList, userzuid, orFilterCriteriaMap, andFilterCriteriaMap, notFilterCriteriaMap, fetchSearchResults, false, advanceSearch, fetchAllFields, fetchFieldsList, null, workSpaceSearch, workSpacesList, sharedFolderSearch, sharedFolderIdsList, plainQuery, featureTypeEnum, remoteIp, null, null, false, searchQueryHolder, analyticsParams);
            }
            else {
                LOGGER.log(Level.SEVERE,"Either servlet path ::{0} is not defined or configuration is not set for admin Search in DB.", reqServPath);
                return new SearchResults();
            }
        }
        // Vector-only search goes to vectorSearch with the vector holder. Hybrid search goes to
        // hybridSearch with both holders. Everything else uses the keyword holder in the widest
        // overload with vectorParams set to null.
        if(isVectorSearch && !isHybridSearch) {
            return vectorSearch(parentServiceAPIKey, apiKey, start, noOfResults, userSearch, sharedSearch, groupSearch, publicSearch, truePublicSearch, orgPublicSearch, sharedByUser, sharedToGroup, sharedToMe, sortConfig, recordBoostObj, analyticsParamsObj, summaryConfig, servicesList, null, indexKey, moduleId, includeList, excludeList, categExcludeList, orFilterCriteriaMap, andFilterCriteriaMap, notFilterCriteriaMap, fetchSearchResults, fetchSpellSuggestion, advanceSearch, fetchAllFields, fetchFieldsList, queryId, workSpaceSearch, workSpacesList, sharedFolderSearch, sharedFolderIdsList, scoringDataObj, userBrowerTimezone, returnOnlyCountIfMoreResults, noOfSearchRetries, validationObject, plainQuery, featureTypeEnum, remoteIp, null, facetConfig, findMatchedFields, vectorSearchQueryHolder, analyticsParams, vectorParams, vectorStringQuery);
        }
        else if(isHybridSearch) {
            return hybridSearch(parentServiceAPIKey, apiKey, start, noOfResults, userSearch, sharedSearch, groupSearch, publicSearch, truePublicSearch, orgPublicSearch, sharedByUser, sharedToGroup, sharedToMe, sortConfig, recordBoostObj, analyticsParamsObj, summaryConfig, servicesList, null, indexKey, moduleId, includeList, excludeList, categExcludeList, orFilterCriteriaMap, andFilterCriteriaMap, notFilterCriteriaMap, fetchSearchResults, fetchSpellSuggestion, advanceSearch, fetchAllFields, fetchFieldsList, queryId, workSpaceSearch, workSpacesList, sharedFolderSearch, sharedFolderIdsList, scoringDataObj, userBrowerTimezone, returnOnlyCountIfMoreResults, noOfSearchRetries, validationObject, plainQuery, featureTypeEnum, remoteIp, null, facetConfig, findMatchedFields, searchQueryHolder, vectorSearchQueryHolder, analyticsParams, vectorParams, vectorStringQuery);
        }
        else {
            return search(apiKey, start, noOfResults, userSearch, sharedSearch, groupSearch, publicSearch, truePublicSearch, orgPublicSearch, sharedByUser, sharedToGroup, sharedToMe, sortConfig, recordBoostObj, analyticsParamsObj, summaryConfig, servicesList, null, indexKey, moduleId, includeList, excludeList, categExcludeList, orFilterCriteriaMap, andFilterCriteriaMap, notFilterCriteriaMap, fetchSearchResults, fetchSpellSuggestion, advanceSearch, fetchAllFields, fetchFieldsList, queryId, workSpaceSearch, workSpacesList, sharedFolderSearch, sharedFolderIdsList, scoringDataObj, userBrowerTimezone, returnOnlyCountIfMoreResults, noOfSearchRetries, validationObject, plainQuery, featureTypeEnum, remoteIp, null, facetConfig, findMatchedFields, searchQueryHolder, analyticsParams, null);
        }
    }
	/**
	 * A store counts as vector-enabled only when both calls, with 2 and with 3, return true.
	 */
	protected boolean isVectorEnabledForStoreName(String categoryServiceName, String indexKey) throws Exception {
		return LuceneMigrationUtil.isVectorizationEnabledStoreName(categoryServiceName, indexKey, 2)
				&& LuceneMigrationUtil.isVectorizationEnabledStoreName(categoryServiceName, indexKey, 3);
	}
	/**
	 * Returns the given map, possibly created or changed. Callers must keep the return value,
	 * because a null map is replaced by a new one.
	 */
	public HashMap checkAndAddFilterForChunkDocs(
			String serviceName,
			String indexKey,
			SearchDFSConstants.SEARCH_FEATURE_TYPE featureTypeEnum,
			HashMap filterCriteriaMap, String docType) {
		// Vector and hybrid searches work on chunks themselves, so the doc-type filter is only added for other searches
		if (VectorizerUtil.isChunkingEnabled(serviceName, indexKey) && featureTypeEnum
				.ordinal() != SearchDFSConstants.SEARCH_FEATURE_TYPE.VECTOR_SEARCH
				.ordinal() && featureTypeEnum.ordinal() != SearchDFSConstants.SEARCH_FEATURE_TYPE.HYBRID_SEARCH
				.ordinal()) {
			filterCriteriaMap = addFilterForChunkDocs(serviceName, filterCriteriaMap, docType);
		}
		return filterCriteriaMap;
	}

	/**
	 * Puts a one-value list for the doc-type field into the map, replacing any earlier doc-type
	 * filter. The field name depends on the service's field model.
	 */
	private HashMap addFilterForChunkDocs(String serviceName, HashMap filterCriteriaMap, String docType) {
		String docTypeFieldName = LuceneIndexConstants.get(
				LuceneIndexConstants.Field.DOC_TYPE,
				IndexConfigManager.isNewFieldModel(serviceName));
		ArrayList list = new ArrayList();
		list.add(docType);
		if (filterCriteriaMap != null) {
			filterCriteriaMap.put(docTypeFieldName, list);
		} else {
			filterCriteriaMap = new HashMap<>();
			filterCriteriaMap.put(docTypeFieldName, list);
		}
		return filterCriteriaMap;
	}

	/**
	 * Runs a vector search through the widest overload and can rerank the results with extra
	 * content fields. A RAG configuration in vectorParams filters irrelevant results at the end.
	 * Returns null when the underlying search returns null.
	 */
	@Override
	public SearchResults vectorSearch(
			String parentServiceAPIKey,
			String apiKey,
			int start,
			int noOfResults,
			boolean userSearch,
			boolean sharedSearch,
			boolean groupSearch,
			boolean publicSearch,
			boolean truePublicSearch,
			boolean orgPublicSearch,
			boolean sharedByUser,
			boolean sharedToGroup,
			boolean sharedToMe,
			SortConfig sortConfig,
			JSONObject recordBoostObj,
			JSONArray analyticsParamsObj,
			SummaryConfig summaryConfig,
			ArrayList servicesList,
			String userZuid,
			String indexKey,
			int moduleId,
			ArrayList includeList,
			ArrayList excludeList,
			ArrayList categExcludeList,
			HashMap orFilterCriteriaMap,
			HashMap andFilterCriteriaMap,
			HashMap notFilterCriteriaMap,
			boolean fetchSearchResults,
			boolean fetchSpellSuggestion,
			boolean advanceSearch,
			boolean fetchAllFields,
			ArrayList fetchFieldsList,
			String queryId,
			boolean workSpaceSearch,
			ArrayList workSpacesList,
			boolean sharedFolderSearch,
			ArrayList sharedFolderIdsList,
			JSONObject scoringDataObj,
			String userBrowerTimezone,
			boolean returnOnlyCountIfMoreResults,
			int noOfSearchRetries,
			ValidationObject validationObject,
			String plainQuery,
			SearchDFSConstants.SEARCH_FEATURE_TYPE featureTypeEnum,
			String remoteIp,
			String language,
			FacetConfig facetConfig,
			boolean findMatchedFields,
			SearchQueryHolder searchQueryHolder,
			AnalyticsParams analyticsParams,
			JSONObject vectorParams,
			String query
	) throws java.lang.Exception {

		// The parent service decides the field model, while the child service decides chunking and
		// the vector filters.
		String parentServiceName = SearchGridUtil
				.getNameForKey(parentServiceAPIKey);
		String childServiceName = SearchGridUtil
				.getNameForKey(apiKey);
		boolean isNewFieldModel = IndexConfigManager
				.isNewFieldModel(parentServiceName);
	// Module ids and per-module filter queries are put on the holder before the search, so every
	// query object built from it gets them.
	applyFilterQueriesAndChunkFilters(searchQueryHolder, childServiceName,
			indexKey, searchQueryHolder != null ? searchQueryHolder.getQuery() : null, vectorParams, isNewFieldModel);
		// The RAG configuration is read before rerankVectorResults is removed from vectorParams.
		RAGConfiguration ragConfig = SemanticSearchUtil.getRAGConfig(vectorParams);

		SearchResults searchResults = null;
		// rerankVectorResults is removed from vectorParams as it is read, so later code that
		// shares the object does not see it.
		boolean rerankVectorResults = vectorParams.has("rerankVectorResults") ? Boolean.parseBoolean(vectorParams.remove("rerankVectorResults") + "") : false;
		if (rerankVectorResults) {
			HashMap<Integer, List<String>> vectorFieldNames = new HashMap<>();
			HashSet<String> reRankerFetchFields = new HashSet<>();
			HashSet<String> rerankerMetaFields = new HashSet<>();
			HashSet<String> fieldsToRemoveFromFinalResults = new HashSet<>();

			// The reranker use case comes from vector-and-hybrid-reranker, 0 by default. With a
			// RAG configuration it switches to vector-and-hybrid-reranker-for-irrelevance-cutoff,
			// 2 by default.
			String useCaseForReranker = SearchGridUtil.getConfValue("vector-and-hybrid-reranker", "0");

			// Fills the four collections passed in: vector field names per module, fields the
			// reranker needs fetched, reranker metadata fields and fields to strip from the final
			// results.
			SemanticSearchUtil.getVectorAndRerankerFields(parentServiceName, childServiceName, vectorParams, vectorFieldNames, moduleId, fetchFieldsList, fieldsToRemoveFromFinalResults, rerankerMetaFields, reRankerFetchFields, isNewFieldModel);

			long st = System.currentTimeMillis();
			// The vectorParams passed here no longer contain rerankVectorResults.
			searchResults =
					search(apiKey, start, noOfResults, userSearch, sharedSearch,
							groupSearch, publicSearch, truePublicSearch, orgPublicSearch,
							sharedByUser, sharedToGroup, sharedToMe, sortConfig,
							recordBoostObj, analyticsParamsObj, summaryConfig, servicesList,
							null, indexKey, moduleId, includeList, excludeList, categExcludeList,
							orFilterCriteriaMap, andFilterCriteriaMap, notFilterCriteriaMap,
							fetchSearchResults, fetchSpellSuggestion, advanceSearch, fetchAllFields, fetchFieldsList,
							queryId, workSpaceSearch, workSpacesList, sharedFolderSearch, sharedFolderIdsList,
							scoringDataObj, userBrowerTimezone, returnOnlyCountIfMoreResults, noOfSearchRetries,
							validationObject, plainQuery, featureTypeEnum, remoteIp, null, facetConfig, findMatchedFields,
							searchQueryHolder, analyticsParams, vectorParams);
			long vectorSearchTime = System.currentTimeMillis() - st;

			if (searchResults == null) {
				return null;
			}
			int vectorSearchHits = searchResults.getNoOfResults();
			st = System.currentTimeMillis();
			// The fields the reranker needs are added to each result, and the time this takes is
			// logged separately.
			SemanticSearchUtil.addFileFieldToResultObjects(searchResults, indexKey, reRankerFetchFields, vectorFieldNames, isNewFieldModel);
			long timeTakenToFetchContentFromCommonDFS = System.currentTimeMillis() - st;
			if(ragConfig!= null){
				useCaseForReranker = SearchGridUtil.getConfValue("vector-and-hybrid-reranker-for-irrelevance-cutoff", "2");
			}
			st = System.currentTimeMillis();
			// A null from the reranker leaves the vector order in place. The failure is logged and
			// the search still returns results.
			if (SemanticSearchUtil.getParallelRerankedResults(searchResults, reRankerFetchFields, rerankerMetaFields, query, useCaseForReranker) == null) {
				LOGGER.log(Level.INFO, "Due to a reranker failure, only vector results are being returned.");
			}

			long rerankerTime = System.currentTimeMillis() - st;

			// Removes the helper fields added for reranking, unless all fields were requested.
			SemanticSearchUtil.postProcessingOfRerankedResults(searchResults, fetchAllFields, fieldsToRemoveFromFinalResults);

			// Logged with -1 for keyword time, keyword hits and overall time because no keyword
			// search ran. The vector hit count is also the reranked count.
			SemanticSearchUtil.pushHybridSearchLogs(userZuid, parentServiceName, childServiceName, indexKey,
					featureTypeEnum, publicSearch, start, noOfResults, -1L, -1L, vectorSearchTime, vectorSearchHits,
					timeTakenToFetchContentFromCommonDFS, RerankerUtil.getModelForId(useCaseForReranker),
					vectorSearchHits, rerankerTime, -1L);
		}
		else {
			searchResults = search(apiKey, start, noOfResults, userSearch, sharedSearch,
					groupSearch, publicSearch, truePublicSearch, orgPublicSearch,
					sharedByUser, sharedToGroup, sharedToMe, sortConfig,
					recordBoostObj, analyticsParamsObj, summaryConfig, servicesList,
					null, indexKey, moduleId, includeList, excludeList, categExcludeList,
					orFilterCriteriaMap, andFilterCriteriaMap, notFilterCriteriaMap,
					fetchSearchResults, fetchSpellSuggestion, advanceSearch, fetchAllFields, fetchFieldsList,
					queryId, workSpaceSearch, workSpacesList, sharedFolderSearch, sharedFolderIdsList,
					scoringDataObj, userBrowerTimezone, returnOnlyCountIfMoreResults, noOfSearchRetries,
					validationObject, plainQuery, featureTypeEnum, remoteIp, null, facetConfig, findMatchedFields,
					searchQueryHolder, analyticsParams, vectorParams);
		}

		if (searchResults == null) {
			return null;
		}
		// searchQueryHolder must be non-null here, because its query is logged.
		LOGGER.log( Level.INFO,
				"Vector results count :- {0} and filter query :- {1} and vector Query {2}",
				new Object[] { searchResults.getResults().size(), searchQueryHolder.getQuery(), query });
		// Irrelevance filtering applies whether or not reranking ran, whenever a RAG configuration
		// exists.
		if (ragConfig != null){
			searchResults = IrrelevantResultsFilter
                .filteringIrrelevantResults(searchResults, ragConfig);
		}
		return searchResults;

	}


	/**
	 * On the first deduplication pages, keyword and vector searches run in parallel, and their
	 * results are tagged, merged, enriched, reranked and paginated. Deeper pages run only the
	 * keyword search. The keyword side always uses the parent service's API key and a NOT filter
	 * on chunk documents.
	 */
	@Override
	public SearchResults hybridSearch(String parentServiceAPIKey, String apiKey, int start, int noOfResults,
			boolean userSearch, boolean sharedSearch, boolean groupSearch, boolean publicSearch,
			boolean truePublicSearch, boolean orgPublicSearch, boolean sharedByUser, boolean sharedToGroup,
			boolean sharedToMe, SortConfig sortConfig, JSONObject recordBoostObj, JSONArray analyticsParamsObj,
			SummaryConfig summaryConfig, ArrayList servicesList, String userZuid, String indexKey, int moduleId,
			ArrayList includeList, ArrayList excludeList, ArrayList categExcludeList, HashMap orFilterCriteriaMap,
			HashMap andFilterCriteriaMap, HashMap notFilterCriteriaMap, boolean fetchSearchResults,
			boolean fetchSpellSuggestion, boolean advanceSearch, boolean fetchAllFields, ArrayList fetchFieldsList,
			String queryId, boolean workSpaceSearch, ArrayList workSpaceIdsList, boolean sharedFolderSearch,
			ArrayList sharedFolderIdsList, JSONObject scoringDataObj, String timeZoneFromRequest,
			boolean returnOnlyCountIfMoreResults, int noOfSearchRetries, ValidationObject validationObject ,
			String plainQuery, SearchDFSConstants.SEARCH_FEATURE_TYPE feature_type, String remoteIp, String language, FacetConfig facetConfig,
			boolean isFindMatchingFields, SearchQueryHolder searchQueryHolder, SearchQueryHolder vectorSearchQueryHolder,AnalyticsParams analyticsParams, JSONObject vectorParams , String query) throws Exception {

		long st = System.currentTimeMillis();
		
		// At least two pages are deduplicated. hybrid-dedupe-page-count can raise this but not
		// lower it.
		int deduplicationHandlingFactor = Math.max(2 , Integer.parseInt(SearchGridUtil.getConfValue("hybrid-dedupe-page-count", "2")));

		// With 10 per page and a factor of 2, starts 0 and 10 are deduplication pages and start 20
		// is not. noOfResults must not be zero, or the division throws ArithmeticException.
		boolean isDeduplicationPageorNot = (start/noOfResults)<deduplicationHandlingFactor;
		SearchResults searchResults = new SearchResults();
		// For example, start 30 with 10 per page makes the keyword search start at 20.
		int keywordSearchStart = isDeduplicationPageorNot ? 0 : start-noOfResults;
		String parentServiceName = SearchGridUtil.getNameForKey(parentServiceAPIKey);
		String childServiceName = SearchGridUtil.getNameForKey(apiKey);
		boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(parentServiceName);
		
		// The vector holder gets its module ids and filter queries before the parallel run starts.
		applyFilterQueriesAndChunkFilters(vectorSearchQueryHolder, childServiceName, indexKey, vectorSearchQueryHolder != null ? vectorSearchQueryHolder.getQuery() : null, vectorParams, isNewFieldModel);

		// Without vectorParams, every module's filter in the keyword holder is ORed together and
		// the keyword query is ANDed on top.
		if(searchQueryHolder != null) {
			JSONObject filterQueriesObj = searchQueryHolder.getFilterQueriesObj();
			if(filterQueriesObj != null && !filterQueriesObj.isEmpty()) {
				String combinedQuery = combineFilterQueriesAndAddChunkFilters(parentServiceName, indexKey, searchQueryHolder.getQuery(), null, filterQueriesObj, isNewFieldModel);
				searchQueryHolder.setQuery(combinedQuery);
			}
		}

		// The NOT map is copied so the chunk filter added for keyword search does not leak into
		// the vector search, which shares the original map.
		HashMap notFilterMapForKeyWordSearch = notFilterCriteriaMap != null ? new HashMap(notFilterCriteriaMap) : null ;
		notFilterMapForKeyWordSearch = checkAndAddFilterForChunkDocs(SearchGridUtil.getNameForKey(parentServiceAPIKey) , indexKey, SearchDFSConstants.SEARCH_FEATURE_TYPE.NONE, notFilterMapForKeyWordSearch, "1");

		/*
		 * On the first deduplicationHandlingFactor pages, keyword and vector searches run in parallel and
		 * their results are merged, deduplicated and reranked. Deeper pages fall back to keyword search alone,
		 * starting one page earlier.
		 */
		if (vectorSearchQueryHolder != null && isDeduplicationPageorNot) {
			// Used only to normalise primary-key values into entity ids for deduplication.
			VectorChunkSearcher vectorChunkSearcher = new VectorChunkSearcher();
			HashMap<Integer, List<String>> vectorFieldNames = new HashMap<>();
			// By default one hit per entity id is kept. vectorParams can select ALL, or N_MAX
			// together with numOfChunksToReturn per entity.
			int chunkReturnType = SearchDFSConstants.CHUNK_RETURN_TYPE.UNIQUE.ordinal();
			int numOfResultsToBeReturned = 1;
			String pkId = LuceneIndexConstants.get(LuceneIndexConstants.Field.LD_ID, isNewFieldModel);
			int keywordSearchTime = 0, vectorSearchTime = 0, keywordSearchHits = 0, vectorSearchHits = 0;
			if (vectorParams != null && vectorParams.has("chunkReturnType")){
				chunkReturnType = vectorParams.getInt("chunkReturnType");
				if(chunkReturnType == SearchDFSConstants.CHUNK_RETURN_TYPE.N_MAX.ordinal() && vectorParams.has("numOfChunksToReturn")) {
					numOfResultsToBeReturned = vectorParams.getInt("numOfChunksToReturn");
				}
			}
			int size = 2;

			//Overall number of keyword search results required for the deduplication factor
			int keywordSearchNoofResults = isDeduplicationPageorNot ? noOfResults * (deduplicationHandlingFactor - 1) : start+noOfResults;
			int vectorSearchStart = 0;
			// The vector search fetches the larger of factor times a page and
			// hybrid-number-of-vector-results-to-fetch (20 by default). With 10 per page that is
			// 20; with 25 per page it is 50.
			int vectorSearchNoOfResults = Math.max(noOfResults*deduplicationHandlingFactor , Integer.parseInt(SearchGridUtil.getConfValue("hybrid-number-of-vector-results-to-fetch", "20")));
			CountDownLatch latch = new CountDownLatch(size);
			SearchResults[] parallelSearchResults = new SearchResults[size];
			HashSet<String> reRankerFetchFields = new HashSet<>(), rerankerMetaFields = new HashSet<>(), fieldsToRemoveFromFinalResults = new HashSet<>();
			String useCaseForReranker = SearchGridUtil.getConfValue("vector-and-hybrid-reranker", "0");
			SemanticSearchUtil.getVectorAndRerankerFields(parentServiceName, childServiceName, vectorParams, vectorFieldNames, moduleId, fetchFieldsList, fieldsToRemoveFromFinalResults, rerankerMetaFields, reRankerFetchFields, isNewFieldModel);

			RAGConfiguration ragConfig = SemanticSearchUtil.getRAGConfig(vectorParams);

			// increaseVectorResultsCount is removed from vectorParams as it is read. It multiplies
			// the vector fetch by a per-service factor, 5 by default, so 20 becomes 100.
			if (vectorParams.has("increaseVectorResultsCount") && Boolean.parseBoolean("" + vectorParams.remove("increaseVectorResultsCount"))) {
				int increaseVectorResultsCountFactor = Integer.parseInt(SearchGridUtil.getConfValue("askzia-vector-and-hybrid-increase-vector-results-count-factor-"+parentServiceName,"5"));
				vectorSearchNoOfResults *= increaseVectorResultsCountFactor;
			}

			// index 0 runs the keyword search, index 1 the vector search
			for (int i = 0; i < size; i++) {
				// Facets go only to the keyword search, and only the vector search gets
				// vectorParams. Each search writes into its own slot of parallelSearchResults and
				// counts down the shared latch.
				ParallelSearchExecutor pe = new ParallelSearchExecutor(latch, parallelSearchResults,
						i, i < 1 ? parentServiceAPIKey : apiKey, i < 1 ? keywordSearchStart : vectorSearchStart, i < 1 ? keywordSearchNoofResults : vectorSearchNoOfResults, userSearch, sharedSearch, groupSearch, publicSearch,
						truePublicSearch, orgPublicSearch, sharedByUser, sharedToGroup, sharedToMe, sortConfig,
						recordBoostObj, analyticsParamsObj, summaryConfig, servicesList,null,
						indexKey, moduleId, includeList, excludeList, categExcludeList, orFilterCriteriaMap,
						andFilterCriteriaMap ,  i < 1 ? notFilterMapForKeyWordSearch : notFilterCriteriaMap, fetchSearchResults,
						fetchSpellSuggestion, advanceSearch, fetchAllFields, fetchFieldsList, queryId,
						workSpaceSearch, workSpaceIdsList, sharedFolderSearch, sharedFolderIdsList,
						scoringDataObj, timeZoneFromRequest, returnOnlyCountIfMoreResults, noOfSearchRetries,
						validationObject, plainQuery, feature_type, remoteIp, null, i<1? facetConfig : null, isFindMatchingFields, i<1 ? searchQueryHolder : vectorSearchQueryHolder,analyticsParams, i<1 ? null :vectorParams);

				DFSUtil.threadPool.submit(pe);
			}
			// Waits at most the overall search timeout. A search still running then leaves its
			// slot null, and the merge below treats a null slot the same as an empty one.
			latch.await(SearchGridConstants.overallSearchTimeOutValue, TimeUnit.MILLISECONDS);

			long parallelSearchTime = System.currentTimeMillis()-st;
			// Search-alone time here is the wall time of the parallel phase, not the sum of both
			// searches.
			searchResults.setTimeTakenForSearchAlone((int) parallelSearchTime);
			searchResults.setServiceName(parentServiceName);

			LOGGER.log(Level.INFO, " SearchBeanImpl handles Hybrid Search Time taken for search in dfs is : {0}", parallelSearchTime);

			// Keyword results are merged first, so when an entity id repeats, the keyword copy
			// wins.
			Set<String> uniqueIdsForDeduplication = new HashSet<>();
			String entityId = "";
			HashMap<String, Integer> docVsUniqueKeyMap = new HashMap<>();
			for (int i = 0; i < parallelSearchResults.length; i++) {
				if(parallelSearchResults[i] != null && !parallelSearchResults[i].getResults().isEmpty()) {
					// The [V] and [K] tags are written onto the result objects themselves and are
					// later copied into searchMetaData for bot and tab sources.
					if(i == 1) {
						vectorSearchTime = parallelSearchResults[i].getTimeTakenForSearchAlone();
						vectorSearchHits = parallelSearchResults[i].getNoOfResults();
						ArrayList<ResultObject> resultObjects= (ArrayList<ResultObject>)parallelSearchResults[i].getResults();
						for(ResultObject resultObject : resultObjects){
							resultObject.addField("zs_result_type","[V]");
						}
					} else {
						keywordSearchTime = parallelSearchResults[i].getTimeTakenForSearchAlone();
						keywordSearchHits = parallelSearchResults[i].getNoOfResults();
						ArrayList<ResultObject> resultObjects= (ArrayList<ResultObject>)parallelSearchResults[i].getResults();
						for(ResultObject resultObject : resultObjects){
							resultObject.addField("zs_result_type","[K]");
						}
					}
					List<ResultObject> resultObjects = parallelSearchResults[i].getResults();
					for (ResultObject resultObject : resultObjects) {
						// ALL keeps every hit from both lists, including repeats of the same
						// entity.
						if (chunkReturnType == SearchDFSConstants.CHUNK_RETURN_TYPE.ALL.ordinal()) {
							searchResults.addResult(resultObject);
						} else if (chunkReturnType == SearchDFSConstants.CHUNK_RETURN_TYPE.UNIQUE.ordinal()){
							// Entity ids come from the primary-key field after
							// VectorChunkSearcher.getPkId. The first hit seen for an id is kept.
							entityId = vectorChunkSearcher.getPkId(resultObject.getValue(pkId));
							if (uniqueIdsForDeduplication.add(entityId)) {
								searchResults.addResult(resultObject);
							}
						} else {
							entityId = vectorChunkSearcher.getPkId(resultObject.getValue(pkId));
							// N_MAX counts kept hits per entity. With numOfChunksToReturn set to
							// 2, a third hit for the same entity is dropped.
							int val = docVsUniqueKeyMap.getOrDefault(entityId, 0 );
							if(val < numOfResultsToBeReturned) {
								docVsUniqueKeyMap.put(entityId, val + 1);
								searchResults.addResult(resultObject);
							}
						}
					}
				} else {
					// Empty vector results return the keyword results paginated to start through
					// start plus noOfResults, without reranking. Empty keyword results are only
					// logged, and the loop continues with the vector results.
					if (i == 1 ) {
						LOGGER.log(Level.INFO,"Vector results are empty");
						searchResults = SemanticSearchUtil.getSearchResultsWithPaginationHandling(parallelSearchResults[i-1], start, start+noOfResults);
						return SemanticSearchUtil.postProcessingOfRerankedResults(searchResults, fetchAllFields, fieldsToRemoveFromFinalResults);
					} else {
						LOGGER.log(Level.INFO,"Keyword results are empty");
					}
				}
			}


			LOGGER.log(Level.INFO,"KeyWord results count :- {0}", parallelSearchResults[0] != null ? parallelSearchResults[0].getNoOfResults() : 0);
			// The vector slot is non-null here, because a null vector slot returned early in the
			// loop.
			LOGGER.log(Level.INFO,"Vector results count :- {0}", parallelSearchResults[1].getNoOfResults());
			LOGGER.log(Level.INFO,"Merged and deduped results count :- {0} module_id :- {1} indexKey :- {2}", new Object[]{searchResults.getResults().size(), moduleId, indexKey});

			long st2 = System.currentTimeMillis();
			// Reranker content fields are fetched for the merged list, and that time is logged
			// separately.
			SemanticSearchUtil.addFileFieldToResultObjects(searchResults, indexKey, reRankerFetchFields, vectorFieldNames, isNewFieldModel);

			long timeTakenToFetchContentFromCommonDFS = System.currentTimeMillis() - st2;
			// Facets come from the keyword search only, since only it received the facet
			// configuration.
			if (parallelSearchResults[0] != null)
				searchResults.setCategory(parallelSearchResults[0].getCategory());

			// With a RAG configuration the reranker use case switches to the irrelevance cut-off
			// setting, 2 by default.
			if (ragConfig != null) {
				useCaseForReranker = SearchGridUtil.getConfValue("vector-and-hybrid-reranker-for-irrelevance-cutoff","2");
			}

			long rerankerStart = System.currentTimeMillis() ;

			// The merged list is kept so it can be returned when reranking gives nothing and there
			// are no keyword results.
			int rerankingResultsCount = searchResults.getResults().size();
			SearchResults mergedResults = searchResults;
			// The reranker receives the whole merged list, so start is applied later, over the
			// reranked order.
			searchResults = SemanticSearchUtil.getParallelRerankedResults(searchResults, reRankerFetchFields, rerankerMetaFields, query, useCaseForReranker);

			long rerankerTime = System.currentTimeMillis()-rerankerStart;
			LOGGER.log(Level.INFO, "Time taken for reranker :- {0} ", rerankerTime);

			// An empty or null rerank falls back to the raw keyword results, or to the merged
			// results when there are no keyword results.
			if(searchResults == null || searchResults.getResults().isEmpty()){
				// A null or empty rerank falls back to the raw keyword results, or to the merged
				// results when keyword results are missing.
				searchResults = parallelSearchResults[0] != null ? parallelSearchResults[0] : mergedResults;
			}

			/**Prioritizing keyword search results on the first deduplicationHandlingFactor pages **/
			if(start > 0 && parallelSearchResults[0]!=null && searchResults.getResults().size() > noOfResults){
				// After the first page, when the reranked list is longer than a page, the new list
				// holds the first noOfResults reranked hits, then hits chosen by keyword ids, then
				// hits chosen by vector ids, in the order prioritizeSearchResullts returns them.
				HashSet uniqueIds = new HashSet<>();
				uniqueIds.addAll(SemanticSearchUtil.getUniqueIds(parallelSearchResults[0], pkId));
				SearchResults finalSearchResults = new SearchResults();
				finalSearchResults.addResults(searchResults.getResults().subList(0,noOfResults));
				finalSearchResults.addResults(SemanticSearchUtil.prioritizeSearchResullts(searchResults, uniqueIds, noOfResults, pkId));
				uniqueIds = new HashSet<>();
				uniqueIds.addAll(SemanticSearchUtil.getUniqueIds(parallelSearchResults[1], pkId));
				finalSearchResults.addResults(SemanticSearchUtil.prioritizeSearchResullts(searchResults, uniqueIds, noOfResults, pkId));
				searchResults = finalSearchResults;
			}

			long overallTimeTakenForHybridSearch = System.currentTimeMillis()-st;

			// The keyword search's service name is kept when available. Otherwise the parent
			// service name is used.
			searchResults.setServiceName(parallelSearchResults[0] != null ? parallelSearchResults[0].getServiceName() : parentServiceName);
			searchResults.setTimeTaken(overallTimeTakenForHybridSearch);

			LOGGER.log(Level.INFO, "Overall Time taken for Hybrid Search :- {0}",overallTimeTakenForHybridSearch);
			// Pagination runs over the whole reranked list with the range start to start plus
			// noOfResults. For start 10 and 10 per page that is 10 to 20.
			searchResults = SemanticSearchUtil.getSearchResultsWithPaginationHandling(searchResults, start, start+noOfResults);

			if (ragConfig != null) {
				// The RAG filter also gets the query's context level from QueryContextClassifier
				// before filtering.
				QueryContextClassifier.QueryContextLevel queryContextLevel = QueryContextClassifier.classify(query);
				ragConfig.setQueryContextLevel(queryContextLevel);
				searchResults = IrrelevantResultsFilter.filteringIrrelevantResults(searchResults, ragConfig);
			}

			// Logs both sides' times and hits, the reranker model, the count sent to reranking and
			// the overall time.
			SemanticSearchUtil.pushHybridSearchLogs(userZuid, parentServiceName, childServiceName, indexKey, feature_type,
					publicSearch, start, noOfResults, keywordSearchTime, keywordSearchHits,
					vectorSearchTime, vectorSearchHits, timeTakenToFetchContentFromCommonDFS,
					RerankerUtil.getModelForId(useCaseForReranker), rerankingResultsCount, rerankerTime,
					overallTimeTakenForHybridSearch);

			// Helper fields added for reranking are stripped unless all fields were requested.
			return SemanticSearchUtil.postProcessingOfRerankedResults(searchResults, fetchAllFields, fieldsToRemoveFromFinalResults);
		} else {
			// Keyword-only path. The earlier start applies only beyond the deduplication pages
			// when a vector holder exists; otherwise the caller's start is kept. The
			// chunk-filtered NOT map is used either way.
			searchResults = search(parentServiceAPIKey, ((!isDeduplicationPageorNot) && (vectorSearchQueryHolder!=null) ? keywordSearchStart : start), noOfResults, userSearch,
					sharedSearch, groupSearch, publicSearch, truePublicSearch, orgPublicSearch, sharedByUser,
					sharedToGroup, sharedToMe, sortConfig, recordBoostObj, analyticsParamsObj, summaryConfig,
					servicesList, null, indexKey, moduleId, includeList, excludeList, categExcludeList,
					orFilterCriteriaMap, andFilterCriteriaMap, notFilterMapForKeyWordSearch, fetchSearchResults, fetchSpellSuggestion,
					advanceSearch, fetchAllFields, fetchFieldsList, queryId, workSpaceSearch,
					workSpaceIdsList, sharedFolderSearch, sharedFolderIdsList, scoringDataObj,
					timeZoneFromRequest, returnOnlyCountIfMoreResults, noOfSearchRetries, validationObject,
					plainQuery, feature_type, remoteIp, null, facetConfig,
					isFindMatchingFields, searchQueryHolder, analyticsParams, null);
			return searchResults;
		}
	}


	/**
	 * Sets the vector module ids on the holder and combines its query with the per-module filter queries,
	 * or with a chunk document filter when chunk document search is requested.
	 */
	private void applyFilterQueriesAndChunkFilters(SearchQueryHolder searchQueryHolder, String serviceName, String indexKey,
	 String query,
							   JSONObject vectorParams, boolean isNewFieldModel) throws Exception {
		// Does nothing without both a holder and vectorParams. Keyword-only calls therefore pass
		// through unchanged.
		if (searchQueryHolder == null || vectorParams == null) {
			return;
		}
		if (vectorParams.has("modulesWithVectorFields")) {
			JSONArray modulesWithVectorFields = vectorParams.getJSONArray("modulesWithVectorFields");
			int[] moduleIds = new int[modulesWithVectorFields.length()];
			for (int i = 0; i < modulesWithVectorFields.length(); i++) {
				// module_id values are read as text and parsed, so both numeric and string JSON
				// values work. A non-numeric value throws.
				moduleIds[i] = Integer.parseInt("" + modulesWithVectorFields.getJSONObject(i).get("module_id"));
			}

		searchQueryHolder.setModuleIds(moduleIds);
		}
		JSONObject filterQueriesObj = searchQueryHolder.getFilterQueriesObj();
		// Filter queries take precedence. The bare chunk filter is added only when there are none,
		// chunkDocSearch is true and chunking is enabled for the store.
		if (filterQueriesObj != null && filterQueriesObj.isEmpty() == false) {
			String combinedQuery = combineFilterQueriesAndAddChunkFilters(serviceName, indexKey, query, vectorParams, filterQueriesObj, isNewFieldModel);
			searchQueryHolder.setQuery(combinedQuery);
		} else if (vectorParams.has("chunkDocSearch") && vectorParams.getBoolean("chunkDocSearch")) {
			String holderQuery = searchQueryHolder.getQuery();
			if(VectorizerUtil.isChunkingEnabled(serviceName, indexKey)) {
				String docTypeQuery = formTermQuery(LuceneIndexConstants.get(LuceneIndexConstants.Field.DOC_TYPE, isNewFieldModel), "1");

				holderQuery = combineQueries(holderQuery, docTypeQuery, QueryParser.Operator.AND);

				searchQueryHolder.setQuery(holderQuery);
			}
		}
	}

	/**
	 * With vectorParams, builds one clause per module in modulesWithVectorFields: that module's
	 * filter AND its module id AND the query AND, when chunking applies, a doc-type term. The
	 * clauses are ORed. Without vectorParams, each filter key gets filter AND module id, the
	 * clauses are ORed, and the query is ANDed outside.
	 */
	public String combineFilterQueriesAndAddChunkFilters(String serviceName, String storeName, String query,
														 JSONObject vectorParams, JSONObject filterQueries, boolean isNewFieldModel) throws Exception {
		String filterQuery = null;

		// This branch requires modulesWithVectorFields in vectorParams, or getJSONArray throws.
		if(vectorParams != null) {
			JSONArray modulesWithVectorFields = vectorParams.getJSONArray("modulesWithVectorFields");
			for (int i = 0; i < modulesWithVectorFields.length(); i++) {
				JSONObject moduleWithVectorField = modulesWithVectorFields.getJSONObject(i);
				String moduleIdStr = moduleWithVectorField.getString("module_id");
				// getString throws when a listed module has no filter query, so every vector
				// module must have an entry in filterQueries.
				String filterQueryForModule = filterQueries.getString(moduleIdStr);

				String moduleQuery = formTermQuery(LuceneIndexConstants.get(LuceneIndexConstants.Field.MODULE_ID, isNewFieldModel), moduleIdStr);
				filterQueryForModule = combineQueries(filterQueryForModule, moduleQuery, QueryParser.Operator.AND);

				if (query != null) {
					filterQueryForModule = combineQueries(filterQueryForModule, query, QueryParser.Operator.AND);
				}

				// The doc-type term is 1 when chunkDocSearch is true and 0 when it is false. It is
				// added only when chunking is enabled for that module.
				if (vectorParams.has("chunkDocSearch") && VectorizerUtil.isChunkingEnabled(serviceName, storeName, moduleIdStr)) {
					String docTypeQuery;
					if (vectorParams.getBoolean("chunkDocSearch")) {
						docTypeQuery = formTermQuery(LuceneIndexConstants.get(LuceneIndexConstants.Field.DOC_TYPE, isNewFieldModel), "1");
					} else {
						docTypeQuery = formTermQuery(LuceneIndexConstants.get(LuceneIndexConstants.Field.DOC_TYPE, isNewFieldModel), "0");
					}

					filterQueryForModule = combineQueries(filterQueryForModule, docTypeQuery, QueryParser.Operator.AND);
				}

				// Empty module clauses are skipped, and the first non-empty one starts the OR
				// chain. Modules 5 and 7 give (f5 AND m5) OR (f7 AND m7).
				if (filterQueryForModule == null || filterQueryForModule.trim().isEmpty()) {
					continue;
				}

				if (filterQuery == null) {
					filterQuery = filterQueryForModule;
				} else {
					filterQuery = combineQueries(filterQuery, filterQueryForModule, QueryParser.Operator.OR);
				}
			}

			return filterQuery;
		}

		// Iteration follows the key order of the JSONObject, which sets the order of the ORed
		// clauses.
		for (String key : filterQueries.keySet()) {
			String moduleQuery = formTermQuery(LuceneIndexConstants.get(LuceneIndexConstants.Field.MODULE_ID, isNewFieldModel), key);
			String filterQueryForModule = filterQueries.getString(key);
			filterQueryForModule = combineQueries(filterQueryForModule, moduleQuery, QueryParser.Operator.AND);

			if (filterQueryForModule == null || filterQueryForModule.trim().isEmpty()) {
				continue;
			}
			if (filterQuery == null) {
				filterQuery = filterQueryForModule;
			} else {
				filterQuery = combineQueries(filterQuery, filterQueryForModule, QueryParser.Operator.OR);
			}
		}

		// Without any non-empty clause filterQuery stays null, and the result is then whatever
		// combineQueries makes of the query and null.
		return query != null ? combineQueries(query, filterQuery, QueryParser.Operator.AND) : filterQuery;
	}

	
	/**
	 * Carries one search's arguments to a pool thread. The instance writes its result into its own
	 * slot of the shared array and counts down the shared latch, which is how hybridSearch waits
	 * for both searches.
	 */
	public class ParallelSearchExecutor extends ZSRunnable {
		/**
		 * One latch shared by all executors of one hybrid search, created with a count equal to
		 * the number of executors.
		 */
		private CountDownLatch latch;
		private SearchResults[] searchResults;
		private int index;
		String apiKey;
		int start;
		int noOfResults;
		boolean userSearch;
	    boolean sharedSearch;
	    boolean groupSearch;
	    boolean publicSearch;
		boolean truePublicSearch;
		boolean orgPublicSearch;
	    boolean sharedByUser;
	    boolean sharedToGroup;
	    boolean sharedToMe;
	    SortConfig sortConfig;
	    JSONObject recordBoostObj;
	    JSONArray analyticsParamsObj;
	    SummaryConfig summaryConfig;
	    ArrayList servicesList;
	    String userZuid;
	    String indexKey;
	    int moduleId;
	    ArrayList includeList;
	    ArrayList excludeList;
	    ArrayList categExcludeList;
	    HashMap orFilterCriteriaMap;
	    HashMap andFilterCriteriaMap;
	    HashMap notFilterCriteriaMap;
	    boolean fetchSearchResults;
	    boolean fetchSpellSuggestion;
	    boolean advanceSearch;
	    boolean fetchAllFields;
	    ArrayList fetchFieldsList;
	    String queryId;
	    boolean workSpaceSearch;
	    ArrayList workSpaceIdsList;
	    boolean sharedFolderSearch;
	    ArrayList sharedFolderIdsList;
	    JSONObject scoringDataObj;
	    String timeZoneFromRequest;
	    boolean returnOnlyCountIfMoreResults;
	    int noOfSearchRetries;
	    ValidationObject validationObject;
	    String plainQuery;
	    SearchDFSConstants.SEARCH_FEATURE_TYPE feature_type;
	    String remoteIp;
	    String language;
	    FacetConfig facetConfig;
	    boolean isFindMatchingFields;
		SearchQueryHolder searchQueryHolder;
	    AnalyticsParams analyticsParams;
	    JSONObject vectorParams;

		/**
		 * Runs the widest search overload with the stored arguments. Exceptions are logged and
		 * leave the slot null, and the waiting caller treats that as an empty result.
		 */
		public void execute() {
			Thread thread = Thread.currentThread();
			String oldThreadName = thread.getName();
			// The thread is renamed while the search runs and restored in finally, so pooled
			// threads keep their own names afterwards.
			thread.setName(ParallelSearchExecutor.class.getName());
			try {
				searchResults[index] = search(apiKey, start, noOfResults,
	                userSearch, sharedSearch, groupSearch, publicSearch, truePublicSearch,
	                orgPublicSearch, sharedByUser, sharedToGroup, sharedToMe, sortConfig,
	                recordBoostObj, analyticsParamsObj, summaryConfig, servicesList, null,
	                indexKey, moduleId, includeList, excludeList, categExcludeList,
	                orFilterCriteriaMap, andFilterCriteriaMap, notFilterCriteriaMap,
	                fetchSearchResults, fetchSpellSuggestion, advanceSearch, fetchAllFields,
	                fetchFieldsList, queryId, workSpaceSearch, workSpaceIdsList,
	                sharedFolderSearch, sharedFolderIdsList, scoringDataObj,
	                timeZoneFromRequest, returnOnlyCountIfMoreResults,
	                noOfSearchRetries, validationObject, plainQuery, feature_type, remoteIp,
	                null, facetConfig, isFindMatchingFields, searchQueryHolder, analyticsParams,
					vectorParams);
			}
			catch (Exception e) {
				// Index 0 is reported as the keyword search and any other index as the vector
				// search, matching how hybridSearch assigns slots.
				LOGGER.log(Level.SEVERE, "Exception while executing "
						+ (index < 1 ? "Normal Keyword Search" : "Vector Search"), e);
			}
			finally {
				thread.setName(oldThreadName);
			}
			// Counts down after the name is restored, so the waiting thread is released whether
			// the search returned or failed with an Exception.
			latch.countDown();
		}

		/**
		 * To Handle parallel search queries of Vector search and keyword search
		 * 
		 * @param latch
		 * @param searchResults
		 * @param index
		 * @param apiKey
		 * @param start
		 * @param noOfResults
		 * @param userSearch
		 * @param sharedSearch
		 * @param groupSearch
		 * @param publicSearch
		 * @param truePublicSearch
		 * @param orgPublicSearch
		 * @param sharedByUser
		 * @param sharedToGroup
		 * @param sharedToMe
		 * @param sortConfig
		 * @param recordBoostObj
		 * @param analyticsParamsObj
		 * @param summaryConfig
		 * @param servicesList
		 * @param userZuid
		 * @param indexKey
		 * @param moduleId
		 * @param includeList
		 * @param excludeList
		 * @param categExcludeList
		 * @param orFilterCriteriaMap
		 * @param andFilterCriteriaMap
		 * @param notFilterCriteriaMap
		 * @param fetchSearchResults
		 * @param fetchSpellSuggestion
		 * @param advanceSearch
		 * @param fetchAllFields
		 * @param fetchFieldsList
		 * @param queryId
		 * @param workSpaceSearch
		 * @param workSpaceIdsList
		 * @param sharedFolderSearch
		 * @param sharedFolderIdsList
		 * @param scoringDataObj
		 * @param timeZoneFromRequest
		 * @param returnOnlyCountIfMoreResults
		 * @param noOfSearchRetries
		 * @param validationObject
		 * @param plainQuery
		 * @param feature_type
		 * @param remoteIp
		 * @param language
		 * @param facetConfig
		 * @param isFindMatchingFields
		 * @param searchQueryHolder
		 * @param analyticsParams
		 * @param vectorParams
		 */
		ParallelSearchExecutor(CountDownLatch latch, SearchResults[] searchResults, int index,
				String apiKey, int start, int noOfResults, boolean userSearch, boolean sharedSearch,
				boolean groupSearch, boolean publicSearch, boolean truePublicSearch, boolean orgPublicSearch,
				boolean sharedByUser, boolean sharedToGroup, boolean sharedToMe, SortConfig sortConfig,
				JSONObject recordBoostObj, JSONArray analyticsParamsObj, SummaryConfig summaryConfig,
				ArrayList servicesList, String userZuid, String indexKey, int moduleId, ArrayList includeList,
				ArrayList excludeList, ArrayList categExcludeList, HashMap orFilterCriteriaMap,
				HashMap andFilterCriteriaMap, HashMap notFilterCriteriaMap, boolean fetchSearchResults,
				boolean fetchSpellSuggestion, boolean advanceSearch, boolean fetchAllFields, ArrayList fetchFieldsList,
				String queryId, boolean workSpaceSearch, ArrayList workSpaceIdsList, boolean sharedFolderSearch,
				ArrayList sharedFolderIdsList, JSONObject scoringDataObj, String timeZoneFromRequest,
				boolean returnOnlyCountIfMoreResults, int noOfSearchRetries, ValidationObject validationObject,
				String plainQuery, SearchDFSConstants.SEARCH_FEATURE_TYPE feature_type, String remoteIp, String language,
				FacetConfig facetConfig, boolean isFindMatchingFields, SearchQueryHolder searchQueryHolder,
				AnalyticsParams analyticsParams, JSONObject vectorParams) {
			// Only references are stored. The maps, lists and holders are the caller's objects and
			// are shared with the other executor.
			this.latch = latch;
			this.searchResults = searchResults;
			this.index = index;
			
			this.apiKey = apiKey;
			this.start = start;
			this.noOfResults = noOfResults;
			this.userSearch = userSearch;
		    this.sharedSearch = sharedSearch;
		    this.groupSearch = groupSearch;
		    this.publicSearch = publicSearch;
			this.truePublicSearch = truePublicSearch;
			this.orgPublicSearch = orgPublicSearch;
		    this.sharedByUser = sharedByUser;
		    this.sharedToGroup = sharedToGroup;
		    this.sharedToMe = sharedToMe;
		    this.sortConfig = sortConfig;
		    this.recordBoostObj = recordBoostObj;
		    this.analyticsParamsObj = analyticsParamsObj;
		    this.summaryConfig = summaryConfig;
		    this.servicesList = servicesList;
		    this.userZuid = userZuid;
		    this.indexKey = indexKey;
		    this.moduleId = moduleId;
		    this.includeList = includeList;
		    this.excludeList = excludeList;
		    this.categExcludeList = categExcludeList;
		    this.orFilterCriteriaMap = orFilterCriteriaMap;
		    this.andFilterCriteriaMap = andFilterCriteriaMap;
		    this.notFilterCriteriaMap = notFilterCriteriaMap;
		    this.fetchSearchResults = fetchSearchResults;
		    this.fetchSpellSuggestion = fetchSpellSuggestion;
		    this.advanceSearch = advanceSearch;
		    this.fetchAllFields = fetchAllFields;
		    this.fetchFieldsList = fetchFieldsList;
		    this.queryId = queryId;
		    this.workSpaceSearch = workSpaceSearch;
		    this.workSpaceIdsList = workSpaceIdsList;
		    this.sharedFolderSearch = sharedFolderSearch;
		    this.sharedFolderIdsList = sharedFolderIdsList;
		    this.scoringDataObj = scoringDataObj;
		    this.timeZoneFromRequest = timeZoneFromRequest;
		    this.returnOnlyCountIfMoreResults = returnOnlyCountIfMoreResults;
		    this.noOfSearchRetries = noOfSearchRetries;
		    this.validationObject = validationObject;
		    this.plainQuery = plainQuery;
		    this.feature_type = feature_type;
		    this.remoteIp = remoteIp;
		    this.language = language;
		    this.facetConfig = facetConfig;
		    this.isFindMatchingFields = isFindMatchingFields;
			this.searchQueryHolder = searchQueryHolder;
			this.analyticsParams = analyticsParams;
			this.vectorParams = vectorParams;
		}
	}

	/**
	 * Forms all the queries based on the request
	 * 
	 * @param paramMap
	 * @param apiKey
	 * @return SearchQueryHolder
	 * @throws Exception
	 */
	private SearchQueryHolder getSearchQueryHolder(Map<String, String> paramMap, String apiKey, String service, String storeName, String moduleId, JSONObject vectorParams) throws Exception {
		// Collects the query, the per-module filter queries, a related-query merge, synonym
		// settings and, for common-index services, the authorisation queries.
		SearchQueryHolder searchQueryHolder = new SearchQueryHolder();
		// query
		String query = extractQuery(paramMap, service, storeName);
		// filter_queries, when present, is a JSON array turned into a module-to-filter map below.
		String filterQueries = extractFilterQueries(paramMap, service, storeName);

		// Ordinal of the search feature type
		String feature_type = paramMap.get("feature_type");

		// The same ordinal rules as internalSearch apply: a missing value is 0, and an
		// out-of-range value throws.
		int ordinal = 0;
		if(feature_type != null) {
			ordinal = Integer.parseInt(feature_type);
		}

		SearchDFSConstants.SEARCH_FEATURE_TYPE featureTypeEnum = SearchDFSConstants.SEARCH_FEATURE_TYPE.values()[ordinal];

		// With vectorParams, SemanticSearchUtil.getVectorValue runs for the service, store and
		// module before any filter map is built.
		if(vectorParams != null) {
			SemanticSearchUtil.getVectorValue(vectorParams, service, storeName, moduleId);
		}

		JSONObject filterQueriesObj = null;
		// Without filter_queries the map has one entry keyed by the module id. It holds
		// filter_query for hybrid search, the main query for vector search, and nothing at all for
		// other feature types.
		if(filterQueries == null){
			filterQueriesObj = new JSONObject();
			if(featureTypeEnum.ordinal() == SearchDFSConstants.SEARCH_FEATURE_TYPE.HYBRID_SEARCH.ordinal()) {
				filterQueriesObj.put(moduleId, paramMap.get("filter_query"));
			} else if(featureTypeEnum.ordinal() == SearchDFSConstants.SEARCH_FEATURE_TYPE.VECTOR_SEARCH.ordinal()) {
				filterQueriesObj.put(moduleId, query);
			}
				
		}else{
			JSONArray filterQueriesArray = new JSONArray(filterQueries);
			filterQueriesObj = SemanticSearchUtil.getFilterQueriesObject(filterQueriesArray);
		}
		// Vector-bearing holders drop the text query. For vector search the text lives only in the
		// filter map, so query x with module 5 gives the map {5: x} and a null holder query.
		if(vectorParams != null) {
			query = null;
		}

		// The filter map is set even when it is empty. applyFilterQueriesAndChunkFilters treats
		// empty as absent.
		searchQueryHolder.setFilterQueriesObj(filterQueriesObj);

		// related_query
		if (paramMap.get("related_query") != null) {
			// related_query becomes a more-like-this query ANDed with the main query, or used
			// alone when there is no main query.
			String related_query = paramMap.get("related_query");
			Query moreLikeThisQuery = MoreLikeThisUtil.getMoreLikeThisQuery(related_query);
			String moreLikeThisQueryStr = moreLikeThisQuery.toString();
			query = (query != null ? combineQueries(moreLikeThisQueryStr, query, QueryParser.Operator.AND) : moreLikeThisQueryStr);
		}

		searchQueryHolder.setQuery(query);

		// synonym search
		SynonymSearchRequestObject synonymSearchRequestObject = getSynonymSQO(storeName, paramMap);
		// Null unless synonym terms or synonym data were sent. getSQO only consults synonyms when
		// this is non-null.
		searchQueryHolder.setSynonymSearchRequestObject(synonymSearchRequestObject);
		// The services are looked up by the API key given here, which may be the parent key in
		// hybrid search.
		ArrayList filteredServicesList = (ArrayList) SearchGridUtil.getServicesForKey(apiKey, null);
		// Common-index authorisation and filter queries are extracted only for a single
		// common-index service with xml_query present. In this class every extractor throws
		// UnsupportedOperationException.
		if (isCommonIndexFlowEnabled(filteredServicesList, paramMap)) {
			// Org shared
			searchQueryHolder.setOrgSharedAuthQuery(extractOrgSharedAuthQuery(paramMap));
			searchQueryHolder.setOrgSharedFilterQuery(extractOrgSharedFilterQuery(paramMap));

			// External org shared
			searchQueryHolder.setExternalOrgSharedAuthQuery(extractExternalOrgSharedAuthQuery(paramMap));
			searchQueryHolder.setExternalOrgSharedFilterQuery(extractExternalOrgSharedFilterQuery(paramMap));

			// Public
			searchQueryHolder.setPublicAuthQuery(extractPublicAuthQuery(paramMap));
			searchQueryHolder.setPublicFilterQuery(extractPublicFilterQuery(paramMap));
		}

		return searchQueryHolder;
	}

	/**
	 * Returns null unless synonym_terms or synonym_data is non-empty. Each of the three scope
	 * flags is switched on only when its parameter is the text true.
	 */
	private SynonymSearchRequestObject getSynonymSQO(String storeName, Map<String, String> paramMap) {
		SynonymSearchRequestObject synonymSearchRequestObject = null;
		String synonymTerms = paramMap.get("synonym_terms");
		String synonymDataInStr = paramMap.get("synonym_data");		
		// Either input alone is enough. synonym_data must be valid JSON when present.
		if((synonymTerms != null && (synonymTerms.length() > 0)) || (synonymDataInStr != null && (synonymDataInStr.length() > 0))) {
			synonymSearchRequestObject = new SynonymSearchRequestObject(new ScopeInfo(storeName));
			if(synonymTerms != null && (synonymTerms.length() > 0)) {
				synonymSearchRequestObject.setSynonymTokens(synonymTerms);
			}
			if(synonymDataInStr != null && (synonymDataInStr.length() > 0)) {
				JSONObject synonymData = new JSONObject(synonymDataInStr);
				synonymSearchRequestObject.setSynonymData(synonymData);
			}
			
			boolean  isGlobalSynonym = Boolean.valueOf(paramMap.get("global_synonym"));
			boolean  isServiceSynonym = Boolean.valueOf(paramMap.get("service_synonym"));
			boolean  isAccountSynonym = Boolean.valueOf(paramMap.get("acc_synonym"));
			
			if(isAccountSynonym) {
				synonymSearchRequestObject.setAccountSynonym(true);
			}
			if(isGlobalSynonym) {
				synonymSearchRequestObject.setGlobalSynonym(true);
			}
			
			if(isServiceSynonym) {
				synonymSearchRequestObject.setServiceSynonym(true);
			}
		}
		return synonymSearchRequestObject;
	}
    
	/**
	 * Method to extract query from paramMap
	 * 
	 * @param paramMap
	 * @param storeName
	 * @return
	 * @throws Exception
	 */
	protected String extractQuery(Map<String, String> paramMap, String service, String storeName) throws Exception {
		// Reads query unchanged. warmSearcher and getSearchQueryHolder both go through this
		// method.
		return paramMap.get("query");
	}
	
	/**
	 * Method to get filter_queries from paramMap
	 * 
	 * @param paramMap
	 * @param service
	 * @param storeName
	 * @return
	 * @throws Exception
	 */
	protected String extractFilterQueries(Map<String, String> paramMap, String service, String storeName) throws Exception {
		// Reads filter_queries unchanged. getSearchQueryHolder parses it as a JSON array.
		return paramMap.get("filter_queries");
	}

	/**
	 * Expects and extracts orgSharedAuthQuery from paramMap
	 * 
	 * @param paramMap
	 * @return String
	 */
	protected String extractOrgSharedAuthQuery(Map<String, String> paramMap) {
		// Throws on every call here. It is called only from the common-index branch of
		// getSearchQueryHolder.
		throw new UnsupportedOperationException("Not supported in String Query Format.");
	}

	/**
	 * Expects and extracts externalOrgSharedAuthQuery from paramMap
	 * 
	 * @param paramMap
	 * @return String
	 */
	protected String extractExternalOrgSharedAuthQuery(Map<String, String> paramMap) {
		throw new UnsupportedOperationException("Not supported in String Query Format.");
	}

	/**
	 * Expects and extracts publicAuthQuery from paramMap
	 * 
	 * @param paramMap
	 * @return String
	 */
	protected String extractPublicAuthQuery(Map<String, String> paramMap) {
		throw new UnsupportedOperationException("Not supported in String Query Format.");
	}
	
	/**
	 * Expects and extracts orgSharedFilterQuery from paramMap
	 * 
	 * @param paramMap
	 * @return String
	 */
	protected String extractOrgSharedFilterQuery(Map<String, String> paramMap) {
		throw new UnsupportedOperationException("Not supported in String Query Format.");
	}

	/**
	 * Expects and extracts externalOrgSharedFilterQuery from paramMap
	 * 
	 * @param paramMap
	 * @return String
	 */
	protected String extractExternalOrgSharedFilterQuery(Map<String, String> paramMap) {
		throw new UnsupportedOperationException("Not supported in String Query Format.");
	}
	
	/**
	 * Expects and extracts publicFilterQuery from paramMap
	 * 
	 * @param paramMap
	 * @return String
	 */
	protected String extractPublicFilterQuery(Map<String, String> paramMap) {
		throw new UnsupportedOperationException("Not supported in String Query Format.");
	}

	/**
	 * Expects and validates authorization query
	 * 
	 * @param xmlQuery
	 * @param serviceName
	 * @param definedFields
	 * @return boolean
	 * @throws Exception
	 */
    protected boolean validateAuthorizationQueryForCommonIndex(String xmlQuery, String serviceName, ArrayList definedFields) throws Exception {
		// Throws on every call here. getSQOListForCommonIndexes calls it whenever a common-index
		// authorisation query is present.
		throw new UnsupportedOperationException("Not supported in String Query Format.");    	
    }

    /**
     *  Method to extract filterCriteria of given "type" from filterCriteriaObj as HashMap.
     *  
     * @param filterCriteriaObj
     * @param type
     * @return filterCriteriaMap
     * @throws Exception
     */
    public HashMap getFilterCriteriaMap(JSONObject filterCriteriaObj, String type) throws Exception{
        // Flattens {type:[{field:[values]}, ...]} into a map from field to value list. A field
        // repeated in a later object replaces the earlier list. A missing type gives an empty map,
        // so {"OR":[{"a":[1,2]},{"b":["x"]}]} with type OR gives {a:[1,2], b:[x]}.
        HashMap filterCriteriaMap = new HashMap();
		if(filterCriteriaObj.has(type)){
            JSONArray jsonArr = filterCriteriaObj.getJSONArray(type);
            for(int i=0; i<jsonArr.length(); i++){
                JSONObject obj = jsonArr.getJSONObject(i);
                Iterator iter = obj.keys();
                while(iter.hasNext()){
                    String fieldName = (String)iter.next();
                    JSONArray valueArr = obj.getJSONArray(fieldName);
                    ArrayList valueList = new ArrayList();
                    for(int j=0; j<valueArr.length(); j++){
                        valueList.add(valueArr.get(j));
                    }
                    filterCriteriaMap.put(fieldName, valueList);
                }
            }
        }		
		return filterCriteriaMap;
    }
    
    /**
     * Method to form term query
     * @param field
     * @param value
     * @return query
     * @throws Exception
     */
    protected String formTermQuery(String field, String value) throws Exception {
    	// Builds a Query with QueryHelper and returns its string form, which later combineQueries
    	// calls join.
    	return QueryHelper.formTermQuery(field, value).toString();
    }

    /**
     * Method to form term queries
     * @param field
     * @param values
     * @param operator
     * @return query
     * @throws Exception
     */
    protected String formTermQueries(String field, List<String> values, QueryParser.Operator operator) throws Exception {
    	// Builds one query over several values of a field, joined with the given operator, and
    	// returns it as a string.
    	return QueryHelper.formTermQuery(field, values, operator).toString();
    }

    public String combineQueries(String truePublicQuery, String query, QueryParser.Operator operator) throws Exception {
        // Delegates with the operator first. The first argument is the left operand and the second
        // the right.
        return QueryHelper.combineQueries(operator, truePublicQuery, query);
    }
    
    /**
     * Method to set values to SearchQueryObject.
     * 
     * @param serviceName
     * @param query
     * @param start
     * @param noOfResults
     * @return SearchQueryObject
     */
    protected SearchQueryObject getSQO(String serviceName, String query, int start, int noOfResults){		
		// Each per-store query object starts as a LUCENE_QUERY for the given service, query and
		// window. populateSearchQueryObject configures the rest.
		return new SearchQueryObject(serviceName, query, start, noOfResults, SearchQueryType.LUCENE_QUERY);
	}
	
    /**
     * Method to get the synonyms; returns null here
     * 
     * @param serviceName
     * @param indexStoreName
     * @param synonmSearchRequestObject
     * @return JSONObject
     */
    protected JSONObject getSynonyms(String serviceName, String indexStoreName, SynonymSearchRequestObject synonmSearchRequestObject) {
		// Returns no synonyms here, so getSQO never sets synonym data on a query object from this
		// class.
		return null;
    }
    /**
     * Builds one query object for each target index that exists. It first fixes the fetch field
     * list, converts non-advanced queries and checks the window limit. It then takes exactly one
     * branch: single-index services, discussions, blogs, private scopes for a zid, or public
     * indexes. Targets whose index does not exist are skipped without error.
     */
    private SearchQueryObject[] processRequest(final String apiKey,int start, int noOfResults, boolean userSearch, boolean sharedSearch, boolean groupSearch, boolean publicSearch, boolean truePublicSearch, boolean orgPublicSearch, boolean sharedByUser, boolean sharedToGroup, boolean sharedToMe, SortConfig sortConfig, JSONObject recordBoostObj, JSONArray analyticsParamsObj, String zidStr, SummaryConfig summaryConfig, ArrayList servicesList, String indexKey, int moduleId, ArrayList includeList, ArrayList excludeList, ArrayList categExcludeList, HashMap orFilterCriteriaMap, HashMap andFilterCriteriaMap, HashMap notFilterCriteriaMap, boolean fetchSearchResults, boolean fetchSpellSuggestion, boolean advanceSearch, boolean fetchAllFields, ArrayList fetchFieldsListIn, String queryId, boolean workSpaceSearch, ArrayList workSpaceIdsList, boolean sharedFolderSearch, ArrayList sharedFolderIdsList, JSONObject scoringDataObj, FacetConfig facetConfig, DFSCategoryObject newCategoryObject, HashMap oldCategoryFacetMap, boolean returnOnlyCountIfMoreResults, boolean isFindMatchingFields, SearchQueryHolder searchQueryHolder, JSONObject vectorParams, SearchDFSConstants.SEARCH_FEATURE_TYPE feature_type) throws Exception{
        // These org switches are never reassigned, so only the request flags and the org id decide
        // the org scopes.
        boolean orgSharedSearch = true;
        boolean orgGroupSearch = true;
        boolean orgSharedByUser = true ;
        boolean orgSharedToGroup = true;

        // The query may be converted below, but the holder keeps the original; the single-index
        // branch reads the holder again.
        String query = searchQueryHolder.getQuery();
        SynonymSearchRequestObject synonymSQO = searchQueryHolder.getSynonymSearchRequestObject();

        boolean fetchCategories = false;
        String categoryId = null;
        String pathTraversed = null;
        if(facetConfig != null && facetConfig.isFetchCategories()) {
            fetchCategories = facetConfig.isFetchCategories();
            categoryId = facetConfig.getCategoryId();
            pathTraversed = facetConfig.getPathTraversed();
        }

        // The caller's services list narrows the services of the API key. The narrowed list
        // decides which branch runs.
        ArrayList filteredServicesList = (ArrayList)SearchGridUtil.getServicesForKey(apiKey, servicesList);
        String serName = SearchGridUtil.getNameForKey(apiKey);
        List serviceNames = SearchGridUtil.getServicesForKey(apiKey, null);
        String categoryServiceName = serName;
        // Module ids put on the holder for vector search are copied onto several of the query
        // objects below.
        int[] moduleIds = searchQueryHolder.getModuleIds();
        if(serviceNames.size() > 0) {
            categoryServiceName = SearchGridUtil.getServiceCategoryName(serviceNames.get(0)+"");
        }
        boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(categoryServiceName);

        ArrayList fetchFieldsList = new ArrayList();
        // With explicit fields the list starts as a copy of the caller's. Sort fields are added
        // except for criterion 4, then the service and time fields, summary support fields when
        // summaries are on, and parent-id and doc-type fields for vector and hybrid search.
        if(!fetchAllFields){
            if(fetchFieldsListIn != null ){
                fetchFieldsList = new ArrayList(fetchFieldsListIn);
            }
            Sort[] sorts = sortConfig.getSorts();
            for(Sort sort : sorts){
                ZSSortField[] sortFields = sort.getSortFields();
                if(sortFields != null && sort.getSortCriteria() != 4){  //No I18N
                    for(int i=0;i<sortFields.length;i++){
                        SearchGridUtil.addFieldToList(fetchFieldsList, sortFields[i].getField());
                    }

                }
            }
            SearchGridUtil.addFieldToList(fetchFieldsList,LuceneIndexConstants.get(LuceneIndexConstants.Field.SERVICE,isNewFieldModel));
            SearchGridUtil.addFieldToList(fetchFieldsList,"time"); //No  I18N
            if(summaryConfig != null && summaryConfig.isSummaryEnabled()) {
                SearchGridUtil.addFieldToList(fetchFieldsList,LuceneIndexConstants.get(LuceneIndexConstants.Field.DFS_BLOCK_ID,isNewFieldModel));
                SearchGridUtil.addFieldToList(fetchFieldsList,LuceneIndexConstants.get(LuceneIndexConstants.Field.IS_ENCRYPTED,isNewFieldModel));
                SearchGridUtil.addFieldToList(fetchFieldsList,"_zs_dfs_sub_dir");
            }
            //for vector and hybrid search, parent_ld_id and doc_type are fetched too
            if(feature_type != null && (feature_type.equals(SearchDFSConstants.SEARCH_FEATURE_TYPE.VECTOR_SEARCH) || feature_type.equals(SearchDFSConstants.SEARCH_FEATURE_TYPE.HYBRID_SEARCH))){
                // These two fields are fetched so vector and hybrid results can be grouped by
                // parent record and doc type.
                SearchGridUtil.addFieldToList(fetchFieldsList,LuceneIndexConstants.get(LuceneIndexConstants.Field.PARENT_LD_ID,isNewFieldModel));
                SearchGridUtil.addFieldToList(fetchFieldsList,LuceneIndexConstants.get(LuceneIndexConstants.Field.DOC_TYPE,isNewFieldModel));
            }
        }

        //if the query is not advance search query, then build a lucene query, else use as such
        if(!advanceSearch) {
            // Non-advanced queries are converted by SearchGridUtil.getLuceneQuery. Null or blank
            // queries are left unchanged.
            if(query != null && !query.trim().equals("")) {
                query = SearchGridUtil.getLuceneQuery(query,queryId,serName);
            }
        }

        // A second window check for callers that skipped internalSearch. Start 495 with 10 results
        // totals 505, which fails against the default 500 with error 10116.
        int totalCount = start+noOfResults;
        int maxNofRes = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.maxNoOfResults,"500"));
        if(totalCount > maxNofRes){
            SearchException se = new SearchException(10116," Number of Search Results requested is greater than the maximum number of search results configured : "+maxNofRes);
            throw se;
        }

        ArrayList sqoList = new ArrayList();
        LOGGER.log(Level.FINER," filtered service list is {0}",filteredServicesList);
        ArrayList accountBasedServiceList = new ArrayList();
        // Services configured as single-index are collected. Each service's unique key and
        // required result fields join the fetch list unless all fields are fetched.
        for(int i=0;i<filteredServicesList.size();i++) {
            String serviceName = (String)filteredServicesList.get(i);
            boolean singleIndexService = Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceName,SearchGridConstants.isSingleindexService));
            if(singleIndexService) {
                accountBasedServiceList.add(serviceName);
            }
            if(!fetchAllFields){
                SearchGridUtil.addFieldToList(fetchFieldsList,IndexConfigManager.getIndexHelperConfig(serviceName,SearchGridConstants.uniqueKeyInIndex));
                ArrayList fields = IndexConfigManager.getMultiValuedIndexConfiguration(serviceName,SearchGridConstants.fieldsRequiredForResultObject);
                if(fields != null){
                    Iterator ite = fields.iterator();
                    while(ite.hasNext()) {
                        String field = (String)ite.next();
                        SearchGridUtil.addFieldToList(fetchFieldsList, field);
                    }
                }
            }
        }
        // At most one single-index service may be searched per request. Two or more raise error
        // 10108.
        if(accountBasedServiceList.size()>1){
            SearchException se = new SearchException(10108,"Only one single index service can be searched at a time. but it has the following services "+accountBasedServiceList.toString());
            throw se;
        }else if(accountBasedServiceList.size()>0){
            // For single-index services, no scope at all means user search, and public search
            // turns user and shared search off.
            if(userSearch == false && sharedSearch == false && publicSearch == false && truePublicSearch == false) {
                userSearch = true;
            } else if(publicSearch) { // if user requested for public search, user and shared search are turned off
                userSearch = false;
                sharedSearch = false;
            }

            // User or true-public search queries the store named by indexKey. The org-shared
            // authorisation and filter queries are ANDed in only when the holder has an
            // authorisation query.
            if(userSearch || truePublicSearch) {
                int indexType = SearchDFSConstants.userIndex;
                String orgIndexQuery = getCombinedQuery(searchQueryHolder,searchQueryHolder.getOrgSharedAuthQuery(),searchQueryHolder.getOrgSharedFilterQuery(),(String)accountBasedServiceList.get(0),null);
                SearchQueryObject sqo = getSQO(apiKey,orgIndexQuery,start, noOfResults, truePublicSearch, sortConfig, recordBoostObj, analyticsParamsObj,  summaryConfig,zidStr, indexKey,moduleId, includeList, orFilterCriteriaMap,
                        andFilterCriteriaMap, notFilterCriteriaMap, fetchSearchResults, fetchSpellSuggestion,   fetchAllFields,
                        scoringDataObj, facetConfig, newCategoryObject, oldCategoryFacetMap, returnOnlyCountIfMoreResults, isFindMatchingFields, serName, serviceNames, fetchFieldsList,indexType,accountBasedServiceList,isNewFieldModel,synonymSQO);
                // Vector module ids and parameters go onto this query object as well.
                sqo.setModuleIds(moduleIds);
                sqo.setVectorQueryObj(vectorParams);
                sqoList.add(sqo);
            }
            if(sharedSearch || publicSearch) {
                // For public search on the store named by
                // override-fetchFieldsList-for-publicstoreName, dfs_block_id joins the fetch list.
                // indexKey must be non-null here, or equalsIgnoreCase throws.
                if(publicSearch && indexKey.equalsIgnoreCase(SearchGridUtil.getConfValue("override-fetchFieldsList-for-publicstoreName", "-1"))){
                    fetchFieldsList.add("dfs_block_id");
                }
                // Shared and public common-index query objects are built separately and appended
                // after the user one.
                ArrayList sqoListForCommonIndexes = getSQOListForCommonIndexes(apiKey,start,noOfResults,sharedSearch,publicSearch,truePublicSearch,sortConfig,recordBoostObj,analyticsParamsObj,summaryConfig,zidStr,indexKey,moduleId,includeList,orFilterCriteriaMap,andFilterCriteriaMap,notFilterCriteriaMap,fetchSearchResults,fetchSpellSuggestion,fetchAllFields,scoringDataObj,facetConfig,newCategoryObject,oldCategoryFacetMap,returnOnlyCountIfMoreResults, isFindMatchingFields, serName,serviceNames,fetchFieldsList, accountBasedServiceList, searchQueryHolder,isNewFieldModel,synonymSQO,vectorParams );
                if(sqoListForCommonIndexes.size() > 0){
                    sqoList.addAll(sqoListForCommonIndexes);
                }
            }
        } else if(filteredServicesList.contains("discussions")){
            filteredServicesList.remove("discussions");
            // Discussions need a store name. A null value, a blank value or the text null raises
            // error 10107.
            String storeName = indexKey;
            if(storeName == null || "".equals(storeName.trim()) || "null".equals(storeName.trim())){
                SearchException se = new SearchException(10107,"store name is not given for forum search ");
                throw se;
            }
            // Public search uses the public index type. Every other discussions search uses the
            // user index type.
            int indexType = -1;
            if(publicSearch){
                indexType = SearchDFSConstants.publicIndex;
            } else {
                indexType = SearchDFSConstants.userIndex;
            }
            boolean sharedIndexCache = false;
            ArrayList filteredService = new ArrayList();
            filteredService.add("discussions");
            // A missing forum store adds no query object, so the caller gets an empty array and a
            // null result.
            boolean isIndexExistsInDFS = SearchGridUtil.checkIndexExistsInDFS(storeName);
            if(isIndexExistsInDFS) {
                SearchQueryObject sqo = populateSearchQueryObject(query, start, noOfResults, fetchSearchResults, fetchSpellSuggestion, summaryConfig, sortConfig,
                        recordBoostObj, analyticsParamsObj, "/index", storeName, indexType, apiKey,
                        false, fetchAllFields, fetchFieldsList, sharedIndexCache, filteredService, serName,
                        moduleId+"",returnOnlyCountIfMoreResults, isFindMatchingFields,isNewFieldModel);//No I18N
                sqo.setModuleIds(moduleIds);
                sqo.setVectorQueryObj(vectorParams);
                // include_list restricts forum_id directly. When it is empty, the OR criteria
                // apply instead, and their forum_id list becomes the include list used for facets.
                if (includeList != null && includeList.size() > 0) {
                    sqo.addORFilter("forum_id", includeList);
                }
                if ((includeList == null || includeList.isEmpty()) && orFilterCriteriaMap != null && !orFilterCriteriaMap.isEmpty()) {
                    includeList = (ArrayList)orFilterCriteriaMap.get("forum_id");
                    addFilterCriteria(sqo,orFilterCriteriaMap,"OR");
                }
                // Explicit forum and category exclusions take precedence. The NOT criteria are
                // used only when neither list is given.
                if(excludeList != null && excludeList.size() > 0){
                    sqo.addNOTFilter("forum_id", excludeList);
                }
                if(categExcludeList != null && categExcludeList.size() > 0){
                    sqo.addNOTFilter("category_id", categExcludeList);
                }
                if((excludeList == null || excludeList.isEmpty()) && (categExcludeList == null || categExcludeList.isEmpty()) && notFilterCriteriaMap != null && !notFilterCriteriaMap.isEmpty()) {
                    addFilterCriteria(sqo,notFilterCriteriaMap,"NOT");
                }
                // the first forum_id facet key gets the included forums as its facet values
                if ( oldCategoryFacetMap != null && !oldCategoryFacetMap.isEmpty()) {
                    // The map is changed in place, so the caller's facet map keeps these values.
                    // The loop stops after the first forum_id key whether or not it was filled.
                    Iterator iterator = oldCategoryFacetMap.keySet().iterator();
                    while(iterator.hasNext()) {
                        String key = (String)iterator.next();
                        if(key.startsWith("forum_id$$")) {
                            ArrayList facetFieldList = new ArrayList();
                            String value = null;
                            int size = includeList == null ? 0 : includeList.size();
                            if(size > 0) {
                                for(int i = 0; i < size; i++) {
                                    value = (String)includeList.get(i);
                                    facetFieldList.add(value+"$$"+value+"$$");
                                }
                                oldCategoryFacetMap.put(key,facetFieldList);
                            }
                            break;
                        }
                    }
                }

                // Discussions are not a common index, so the plain facet variant applies with the
                // forum include list.
                setFacetDetailsOldCategoryVsNew(sqo,indexKey,oldCategoryFacetMap,includeList,false,null,serName,newCategoryObject,serviceNames,facetConfig);
                sqoList.add(sqo);
                LOGGER.log(Level.FINER,"discussions index search query object is {0}",sqo);
            }
        }
        else if(filteredServicesList.contains("blogs")) {
            // Blog services add no query object, which leads to a null result from
            // processSearchRequest.
            LOGGER.log(Level.SEVERE,"blog search not implemented");
            // not implementing blogs search
        } else if(zidStr != null && !zidStr.trim().equals("") && !zidStr.trim().equals("-1")){
            // At least one private scope must be requested, otherwise error 10105 is raised.
            if(!userSearch && !sharedSearch && !groupSearch && !orgPublicSearch && !sharedByUser && !sharedToGroup && !filteredServicesList.contains("discussions") && !sharedToMe && !workSpaceSearch && !sharedFolderSearch) {
                SearchException se = new SearchException(10105," During private search, all of User Index Search, Shared index , Group Index search, shared_by_user search and shared_to_group search is set to false, atleast one should be true");
                throw se;
            }
            ArrayList userList = new ArrayList();
            userList.add(zidStr);
            // The zid must be numeric here, or parseLong throws. The org id comes from the current
            // user and is -1 when org scopes cannot apply.
            long zuid = Long.parseLong(zidStr);
            long orgId = getZOID();
            List<Long> orgGroupList = null;
            List<Long> personalGroupList = null;
            // Old-style category browsing narrows the scopes to the top-level category chosen or
            // traversed. SHARED_DOCS, for example, leaves only the shared, shared-by-user and
            // shared-to-me searches.
            if(fetchCategories && !FacetUtil.isNewCategories(serviceNames, indexKey)) {
                ArrayList pathTraversedList = new ArrayList();
                LOGGER.log(Level.FINER, "category ID in fetchCategories check:::{0}", categoryId);
                String criteriaValue = getCategIdCriteriaValue(serName, categoryId);
                if(pathTraversed != null) {
                    StringTokenizer strTok = new StringTokenizer(pathTraversed,",");
                    while(strTok.hasMoreTokens()) {
                        String tok = strTok.nextToken();
                        pathTraversedList.add(tok);
                    }
                }

                // Each id in the traversed path is resolved too, so a category chosen at any level
                // of the path narrows the scopes.
                ArrayList criteriaValueList = getPathTraversedCriteriaValueList(pathTraversedList, serName);

                // restrict the search to the indexes of the selected top level category
                if( criteriaValue != null) {
                    // The chain is checked in order, so when the path holds several top-level
                    // values, the first matching one decides.
                    if ( criteriaValue.equals("USER_DOCS") || criteriaValueList.contains("USER_DOCS")) {
                        sharedSearch = false;
                        sharedByUser = false;
                        groupSearch = false;
                        sharedToGroup = false;
                        orgPublicSearch = false;
                        workSpaceSearch = false;
                        sharedFolderSearch = false;
                    } else if ( criteriaValue.equals("SHARED_DOCS") || criteriaValueList.contains("SHARED_DOCS")) {
                        userSearch = false;
                        groupSearch = false;
                        orgPublicSearch = false;
                        sharedToGroup = false;
                        workSpaceSearch = false;
                        sharedFolderSearch = false;
                    } else if ( criteriaValue.equals("GROUP_DOCS") || criteriaValueList.contains("GROUP_DOCS")) {
                        userSearch = false;
                        sharedSearch = false;
                        sharedByUser = false;
                        orgPublicSearch = false;
                        workSpaceSearch = false;
                        sharedFolderSearch = false;
                    } else if (criteriaValue.equals("WORKSPACE_DOCS") || criteriaValueList.contains("WORKSPACE_DOCS")){
                        userSearch = false;
                        sharedSearch = false;
                        sharedByUser = false;
                        groupSearch = false;
                        sharedToGroup = false;
                        orgPublicSearch = false;
                        sharedFolderSearch = false;
                    } else if ( criteriaValue.equals("ORG_PUBLIC_DOCS") || criteriaValueList.contains("ORG_PUBLIC_DOCS")) {
                        userSearch = false;
                        sharedSearch = false;
                        sharedByUser = false;
                        sharedToGroup = false;
                        groupSearch = false;
                        workSpaceSearch = false;
                        sharedFolderSearch = false;
                    }else if (criteriaValue.equals("SHARED_FOLDER_DOCS") || criteriaValueList.contains("SHARED_FOLDER_DOCS")){
                        userSearch = false;
                        sharedByUser = false;
                        sharedSearch = false;
                        sharedToGroup = false;
                        groupSearch = false;
                        orgPublicSearch = false;
                        workSpaceSearch = false;
                    }
                }
            }

            // Shared-by-user and shared-to-group searches replace the scope branch below entirely.
            // With no query they match documents whose shared_by is this user.
            if(sharedByUser || sharedToGroup) {
                String localQuery = query;
                if(query == null) {
                    localQuery = formTermQuery("shared_by", zidStr);
                }
                // Searches each service's shared store and then the org shared store, when they
                // exist.
                if(sharedByUser) {
                    LOGGER.log(Level.FINER,"shared to user search");
                    for(int i=0;i<filteredServicesList.size();i++) {
                        String serviceName = (String)filteredServicesList.get(i);
                        String storeName = SearchGridUtil.getSharedIndexStore(serviceName);
                        boolean isIndexExistsInDFS = SearchGridUtil.checkIndexExistsInDFS(storeName);
                        if(isIndexExistsInDFS) {
                            boolean sharedIndexCache = true;
                            ArrayList filteredService = new ArrayList();
                            filteredService.add(serviceName);
                            SearchQueryObject sqoShared = populateSearchQueryObject(localQuery, start, noOfResults, fetchSearchResults, fetchSpellSuggestion, summaryConfig, sortConfig,
                                    recordBoostObj, analyticsParamsObj, "/index", storeName, SearchDFSConstants.sharedIndex, apiKey,
                                    true, fetchAllFields, fetchFieldsList, sharedIndexCache, filteredService, serName,
                                    moduleId+"",returnOnlyCountIfMoreResults, isFindMatchingFields,isNewFieldModel);//No I18N
                            // Keeps documents this user shared and drops those also shared to this
                            // user.
                            sqoShared.addANDFilter("shared_by", userList); //No I18N
                            sqoShared.addNOTFilter("shared_to", userList); //No I18N
                            setFacetDetailsOldCategoryVsNew(sqoShared,indexKey,oldCategoryFacetMap,null,false,null,serName,newCategoryObject,serviceNames,facetConfig);
                            sqoList.add(sqoShared);
                            LOGGER.log(Level.FINER,"shared by me index search query object is {0}",sqoShared);
                        }
                    }
                    // The org shared store covers all filtered services at once, so a services
                    // filter is set on it.
                    if(orgSharedByUser && orgId != -1) {
                        LOGGER.log(Level.FINER,"shared to user search");
                        SearchQueryObject sqoShared = null;
                        String storeName = SearchGridUtil.getOrgSharedIndexStore(orgId);
                        boolean isIndexExistsInDFS = SearchGridUtil.checkIndexExistsInDFS(storeName);
                        if(isIndexExistsInDFS) {
                            boolean sharedIndexCache = false;
                            sqoShared = populateSearchQueryObject(localQuery, start, noOfResults, fetchSearchResults, fetchSpellSuggestion, summaryConfig, sortConfig,
                                    recordBoostObj, analyticsParamsObj, "/index", storeName, SearchDFSConstants.sharedIndex, apiKey,
                                    true, fetchAllFields, fetchFieldsList, sharedIndexCache, filteredServicesList, serName,
                                    moduleId+"",returnOnlyCountIfMoreResults, isFindMatchingFields,isNewFieldModel);//No I18N
                            sqoShared.addANDFilter("shared_by", userList); //No I18N
                            sqoShared.addNOTFilter("shared_to",userList);//No I18N
                            sqoShared.setServicesFilter(filteredServicesList);//No I18N
                            setFacetDetailsOldCategoryVsNew(sqoShared,indexKey,oldCategoryFacetMap,null,true,null,serName,newCategoryObject,serviceNames,facetConfig);
                            sqoList.add(sqoShared);
                            LOGGER.log(Level.FINER,"org shared by me index search query object is {0}",sqoShared);
                        }
                        else {
                            LOGGER.log(Level.SEVERE,"org shared by me index is not created.So not able to search for the query:  {0}",sqoShared);
                        }
                    }
                }
                // The org group store is filtered to documents this user shared. The org groups
                // feed only the facets.
                if(sharedToGroup && orgSharedToGroup && orgId != -1){
                    SearchQueryObject sqoGroupShared = null;
                    String storeName = SearchGridUtil.getOrgGroupIndexStore(orgId);
                    boolean isIndexExistsInDFS = SearchGridUtil.checkIndexExistsInDFS(storeName);
                    if(isIndexExistsInDFS) {
                        boolean sharedIndexCache = false;
                        sqoGroupShared = populateSearchQueryObject(localQuery, start, noOfResults, fetchSearchResults, fetchSpellSuggestion, summaryConfig, sortConfig,
                                recordBoostObj, analyticsParamsObj, "/index", storeName, SearchDFSConstants.groupIndex, apiKey,
                                true, fetchAllFields, fetchFieldsList, sharedIndexCache, filteredServicesList, serName,
                                moduleId+"",returnOnlyCountIfMoreResults, isFindMatchingFields,isNewFieldModel);//No I18N
                        sqoGroupShared.addANDFilter("shared_by", userList); //No I18N
                        sqoGroupShared.setServicesFilter(filteredServicesList);//No I18N
                        // Org groups are fetched once and reused by later group lookups in the
                        // same request.
                        if(orgGroupList == null || orgGroupList.isEmpty()) {
                            orgGroupList = SearchGridUtil.getOrgGroups(zuid);
                        }
                        setFacetDetailsOldCategoryVsNew(sqoGroupShared,indexKey,oldCategoryFacetMap,null,true,orgGroupList,serName,newCategoryObject,serviceNames,facetConfig);
                        sqoList.add(sqoGroupShared);
                        LOGGER.log(Level.FINER,"org shared by me to group - groupshared  index search query object is {0}",sqoGroupShared);
                    }
                    else {
                        LOGGER.log(Level.SEVERE,"org shared by me to group - groupshared  index is not Created So not able search for the query:{0}",sqoGroupShared);
                    }
                }
            }
            else {
                // A query is required unless shared-to-me is set, because shared-to-me builds its
                // own term query.
                if(query == null && !sharedToMe) {
                    SearchException se = new SearchException(10104,"Search query cannot empty or null");
                    throw se;
                }
                // Shared-to-me replaces the user index with the shared and group scopes.
                if(sharedToMe) {
                    userSearch = false;
                    sharedSearch = true;
                    groupSearch = true;
                }
                if(userSearch) {
                    boolean sharedIndexCache = false;
                    // The user's own index is named by the zid itself.
                    boolean isIndexExistsInDFS = SearchGridUtil.checkIndexExistsInDFS(zidStr);
                    if(isIndexExistsInDFS){
                        SearchQueryObject sqoUser = populateSearchQueryObject(query, start, noOfResults, fetchSearchResults, fetchSpellSuggestion, summaryConfig, sortConfig,
                                recordBoostObj, analyticsParamsObj, "/index", zidStr, SearchDFSConstants.userIndex, apiKey,
                                false, fetchAllFields, fetchFieldsList, sharedIndexCache, filteredServicesList, serName,
                                moduleId+"",returnOnlyCountIfMoreResults, isFindMatchingFields,isNewFieldModel);//No I18N
                        // Vector settings go on the user and org shared query objects. The
                        // per-service shared and group objects do not get them.
                        sqoUser.setModuleIds(moduleIds);
                        sqoUser.setVectorQueryObj(vectorParams);
                        sqoUser.setServicesFilter(filteredServicesList);
                        setFacetDetailsOldCategoryVsNew(sqoUser,indexKey,oldCategoryFacetMap,null,true, null, serName,newCategoryObject,serviceNames,facetConfig);
                        sqoList.add(sqoUser);
                        LOGGER.log(Level.FINER,"user index search query object is {0}",sqoUser);
                    }
                }
                if(sharedSearch) {
                    String localQuery = query;
                    // With shared-to-me and no query, the query becomes shared_to equal to the
                    // user's zid.
                    if(sharedToMe && query == null) {
                        localQuery = formTermQuery("shared_to", zidStr);
                    }
                    for(int i=0;i<filteredServicesList.size();i++) {
                        String serviceName = (String)filteredServicesList.get(i);
                        String storeName = SearchGridUtil.getSharedIndexStore(serviceName);
                        boolean isIndexExistsInDFS = SearchGridUtil.checkIndexExistsInDFS(storeName);
                        if(isIndexExistsInDFS) {
                            boolean sharedIndexCache = true;
                            ArrayList filteredService = new ArrayList();
                            filteredService.add(serviceName);
                            SearchQueryObject sqoShared = populateSearchQueryObject(localQuery, start, noOfResults, fetchSearchResults, fetchSpellSuggestion, summaryConfig, sortConfig,
                                    recordBoostObj, analyticsParamsObj, "/index", storeName, SearchDFSConstants.sharedIndex, apiKey,
                                    true, fetchAllFields, fetchFieldsList, sharedIndexCache, filteredService, serName,
                                    moduleId+"",returnOnlyCountIfMoreResults, isFindMatchingFields,isNewFieldModel);//No I18N
                            sqoShared.addANDFilter("shared_to", userList); //No I18N
                            sqoShared.addNOTFilter("shared_by", userList); //No I18N
                            setFacetDetailsOldCategoryVsNew(sqoShared, indexKey, oldCategoryFacetMap, null, false, null, serName, newCategoryObject, serviceNames, facetConfig);
                            sqoList.add(sqoShared);
                            LOGGER.log(Level.FINER, "shared  index search query object is {0}", sqoShared);
                        }
                    }
                    // The org shared store is added when the org id is known and the store exists.
                    // A missing store is only logged.
                    if (orgSharedSearch && orgId != -1) {
                        SearchQueryObject sqoShared = null;
                        String storeName = SearchGridUtil.getOrgSharedIndexStore(orgId);
                        boolean isIndexExistsInDFS = SearchGridUtil.checkIndexExistsInDFS(storeName);
                        if (isIndexExistsInDFS) {
                            boolean sharedIndexCache = false;
                            sqoShared = populateSearchQueryObject(localQuery, start, noOfResults, fetchSearchResults, fetchSpellSuggestion, summaryConfig, sortConfig,
                                    recordBoostObj, analyticsParamsObj, "/index", storeName, SearchDFSConstants.sharedIndex, apiKey,
                                    true, fetchAllFields, fetchFieldsList, sharedIndexCache, filteredServicesList, serName,
                                    moduleId+"",returnOnlyCountIfMoreResults, isFindMatchingFields,isNewFieldModel);//No I18N
                            sqoShared.addANDFilter("shared_to", userList); //No I18N
                            sqoShared.addNOTFilter("shared_by", userList); //No I18N
                            sqoShared.setServicesFilter(filteredServicesList);//No I18N
                            sqoShared.setModuleIds(moduleIds);
                            sqoShared.setVectorQueryObj(vectorParams);
                            setFacetDetailsOldCategoryVsNew(sqoShared, indexKey, oldCategoryFacetMap, null, true, null, serName, newCategoryObject, serviceNames, facetConfig);
                            sqoList.add(sqoShared);
                            LOGGER.log(Level.FINER, "org shared  index search query object is {0}", sqoShared);
                        } else {
                            LOGGER.log(Level.SEVERE, "org shared  index search is not created, So not able to search for query ");
                        }
                    }
                }
                LOGGER.log(Level.FINER," ----------- org id is :  {0}org group search is {1} org shared search {2}", new Object[]{orgId, orgGroupSearch, orgSharedSearch});
                // Group search needs the user's org groups. An empty group list skips group search
                // and logs at FINER.
                if(groupSearch && orgGroupSearch && orgId != -1) {
                    if (orgGroupList == null || orgGroupList.isEmpty()) {
                        long gtime = System.currentTimeMillis();
                        orgGroupList = SearchGridUtil.getOrgGroups(zuid);
                        LOGGER.log(Level.FINE," time taken to get org groups {0}",(System.currentTimeMillis()-gtime));
                    }
                    SearchQueryObject sqoGroupShared = null;
                    LOGGER.log(Level.FINER,"in org group search");
                    if(orgGroupList != null && !orgGroupList.isEmpty()) {
                        String localQuery = query;
                        // With shared-to-me and no query, the group search matches any of the
                        // user's group ids through ORed terms.
                        if(sharedToMe && query == null) {
                            if(orgGroupList != null && orgGroupList.size()>0) {
                                List<String> tempOrgGrpList = new ArrayList<String>();
                                for (Long orgGrp : orgGroupList) {
                                    tempOrgGrpList.add(orgGrp.toString());
                                }
                                localQuery = formTermQueries("group_id",tempOrgGrpList,QueryParser.Operator.OR);
                            }
                        }
                        String storeName = SearchGridUtil.getOrgGroupIndexStore(orgId);
                        boolean isIndexExistsInDFS = SearchGridUtil.checkIndexExistsInDFS(storeName);
                        if(isIndexExistsInDFS) {
                            boolean sharedIndexCache = false;
                            sqoGroupShared = populateSearchQueryObject(localQuery, start, noOfResults, fetchSearchResults, fetchSpellSuggestion, summaryConfig, sortConfig,
                                    recordBoostObj, analyticsParamsObj, "/index", storeName, SearchDFSConstants.groupIndex, apiKey,
                                    true, fetchAllFields, fetchFieldsList, sharedIndexCache, filteredServicesList, serName,
                                    moduleId+"",returnOnlyCountIfMoreResults, isFindMatchingFields,isNewFieldModel);//No I18N
                            // Excludes documents this user shared and keeps those in any of the
                            // user's groups.
                            sqoGroupShared.addNOTFilter("shared_by", userList); //No I18N
                            sqoGroupShared.addORFilter("group_id", orgGroupList); //No I18N
                            // Every known service outside the requested list is excluded through a
                            // NOT filter on service.
                            List list = SearchGridUtil.getServices();
                            ArrayList notServicesList = new ArrayList();
                            for(int i=0;i<list.size();i++) {
                                String serviceName = (String)list.get(i);
                                if(!filteredServicesList.contains(serviceName)) {
                                    notServicesList.add(serviceName);
                                }
                            }
                            if(notServicesList.size()>0) {
                                sqoGroupShared.addNOTFilter("service",notServicesList);
                            }
                            setFacetDetailsOldCategoryVsNew(sqoGroupShared,indexKey,oldCategoryFacetMap,null,true,orgGroupList,serName,newCategoryObject,serviceNames,facetConfig);
                            sqoList.add(sqoGroupShared);
                            LOGGER.log(Level.FINER,"org groupshared  index search query object is {0}",sqoGroupShared);
                        }
                        else {
                            LOGGER.log(Level.SEVERE,"org groupshared  index search is not created so not adding to able to Search");
                        }
                    }
                    else {
                        LOGGER.log(Level.FINER," could not get list of groups for the zuid {0} So not searching in group index",zidStr);
                    }
                }

                // Workspace search needs at least one workspace id. The ids are ORed on
                // workspace_id in the workspace store.
                if(workSpaceSearch){
                    boolean sharedIndexCache = true;
                    if(workSpaceIdsList != null && !workSpaceIdsList.isEmpty()){
                        String localQuery = query;
                        String storeName = SearchGridUtil.getWorkSpaceIndexStore("explorer".toLowerCase());
                        boolean isIndexExistsInDFS = SearchGridUtil.checkIndexExistsInDFS(storeName);
                        if(isIndexExistsInDFS){
                            SearchQueryObject sqoWorkSpaceShared = populateSearchQueryObject(localQuery, start, noOfResults, fetchSearchResults, fetchSpellSuggestion, summaryConfig, sortConfig,
                                    recordBoostObj, analyticsParamsObj, "/index", storeName, SearchDFSConstants.workSpaceIndex, apiKey,
                                    true, fetchAllFields, fetchFieldsList, sharedIndexCache, filteredServicesList, serName,
                                    moduleId+"",returnOnlyCountIfMoreResults, isFindMatchingFields,isNewFieldModel);//No I18N
                            sqoWorkSpaceShared.addORFilter("workspace_id",workSpaceIdsList);
                            setFacetDetailsOldCategoryVsNew(sqoWorkSpaceShared,indexKey,oldCategoryFacetMap,null,true,null,serName,newCategoryObject,serviceNames,facetConfig);
                            sqoList.add(sqoWorkSpaceShared);
                            LOGGER.log(Level.FINER,"workspace index search query object is {0}",sqoWorkSpaceShared);
                        }
                    }else{
                        LOGGER.log(Level.FINER," could not get list of workspace for user {0} ,So not searching in workspace index",zidStr);
                    }
                }

                // Shared-folder search needs at least one folder id. The ids are ORed on
                // parent_folder_ids in the folder shared store.
                if(sharedFolderSearch){
                    boolean sharedIndexCache = true;
                    if(sharedFolderIdsList != null && !sharedFolderIdsList.isEmpty()){
                        String localQuery = query;
                        String storeName = SearchGridUtil.getFolderSharedIndexStore();
                        boolean isIndexExistsInDFS = SearchGridUtil.checkIndexExistsInDFS(storeName);
                        if(isIndexExistsInDFS){
                            SearchQueryObject sqoFolderShared = populateSearchQueryObject(localQuery, start, noOfResults, fetchSearchResults, fetchSpellSuggestion, summaryConfig, sortConfig,
                                    recordBoostObj, analyticsParamsObj, "/index", storeName, SearchDFSConstants.folderSharedIndex, apiKey,
                                    true, fetchAllFields, fetchFieldsList, sharedIndexCache, filteredServicesList, serName,
                                    moduleId+"",returnOnlyCountIfMoreResults, isFindMatchingFields,isNewFieldModel);//No I18N
                            sqoFolderShared.addORFilter("parent_folder_ids",sharedFolderIdsList);
                            setFacetDetailsOldCategoryVsNew(sqoFolderShared,indexKey,oldCategoryFacetMap,null,true,null,serName,newCategoryObject,serviceNames,facetConfig);
                            sqoList.add(sqoFolderShared);
                            LOGGER.log(Level.FINER,"folder shared index search query object is {0}",sqoFolderShared);
                        }
                    }else{
                        LOGGER.log(Level.FINER," could not get list of shared folder ids for user {0} ,So not searching in folder shared index",zidStr);
                    }
                }

                // Org public search targets the store named by the org id and excludes documents
                // this user shared.
                if(orgPublicSearch && orgId != -1) {
                    boolean isIndexExistsInDFS = SearchGridUtil.checkIndexExistsInDFS(orgId+"");
                    if(isIndexExistsInDFS) {
                       boolean sharedIndexCache = false;
                       SearchQueryObject sqo = populateSearchQueryObject(query, start, noOfResults, fetchSearchResults, fetchSpellSuggestion, summaryConfig, sortConfig,
                                    recordBoostObj, analyticsParamsObj, "/index", orgId+"", SearchDFSConstants.orgIndex, apiKey,
                                    true, fetchAllFields, fetchFieldsList, sharedIndexCache, filteredServicesList, serName,
                                    moduleId+"",returnOnlyCountIfMoreResults, isFindMatchingFields,isNewFieldModel);//No I18N
                        sqo.addNOTFilter("shared_by", userList); //No I18N
                        sqo.setServicesFilter(filteredServicesList);//No I18N
                        setFacetDetailsOldCategoryVsNew(sqo,indexKey,oldCategoryFacetMap,null,true,null,serName,newCategoryObject,serviceNames,facetConfig);
                        sqoList.add(sqo);
                        LOGGER.log(Level.FINER,"org public  index search query object is {0}",sqo);
                    }
                    else {
                        LOGGER.log(Level.SEVERE,"org  public index  is not created,  so not adding to the Search");
                    }
                }
            }
        } else if(publicSearch){
            // Public search needs a query. Each service is searched in its own public store when
            // that store exists.
            if(query == null) {
                SearchException se = new SearchException(10104,"Search query cannot empty or null");
                throw se;
            }
            for(int i=0;i<filteredServicesList.size();i++) {
                String serviceName = (String)filteredServicesList.get(i);
                String storeName = SearchGridUtil.getPublicIndexStore(serviceName);
                boolean isIndexExistsInDFS = SearchGridUtil.checkIndexExistsInDFS(storeName);
                if(isIndexExistsInDFS) {
                   boolean sharedIndexCache = false;
                   ArrayList filteredService = new ArrayList();
                   filteredService.add(serviceName);
                   SearchQueryObject sqo = populateSearchQueryObject(query, start, noOfResults, fetchSearchResults, fetchSpellSuggestion, summaryConfig, sortConfig,
                                recordBoostObj, analyticsParamsObj, "/index", storeName, SearchDFSConstants.publicIndex, apiKey,
                                true, fetchAllFields, fetchFieldsList, sharedIndexCache, filteredService, serName,moduleId+"",returnOnlyCountIfMoreResults, isFindMatchingFields,isNewFieldModel);//No I18N
                   setFacetDetailsOldCategoryVsNew(sqo,indexKey,oldCategoryFacetMap,null,false,null,serName,newCategoryObject,serviceNames,facetConfig);
                   sqoList.add(sqo);
                   LOGGER.log(Level.FINER,"public  index search query object is {0}",sqo);
                }
            }
        }
        else {
            // Reached when there is no single-index service, no discussions or blogs, no usable
            // zid and no public search.
            SearchException se = new SearchException(10106," Either private document search should be true or public search should be true ");
            throw se;
        }
        // Query objects keep the order in which the branches added them.
        SearchQueryObject sqos[] = (SearchQueryObject[])sqoList.toArray(new SearchQueryObject[0]);
        return sqos;
    }


	/**
	 * Adds one filter per field in the given mode. An empty value list is logged at SEVERE but
	 * still added, and an unknown mode adds nothing.
	 */
	private void addFilterCriteria(SearchQueryObject sqo,HashMap criteriaMap,String type) {

		if(criteriaMap != null && !criteriaMap.isEmpty()) {

			Iterator iter = criteriaMap.keySet().iterator();

			while(iter.hasNext()) {
				String fieldName = (String)iter.next();
				ArrayList fieldList = (ArrayList) criteriaMap.get(fieldName);
				if(fieldList.isEmpty())
					LOGGER.log(Level.SEVERE,"Filter Criteria is Empty for fieldName: {0} servicename: {1}",new Object[]{fieldName,sqo.getServiceName()});
				if(type.equals("OR")) {

					sqo.addORFilter(fieldName,fieldList);
				} 
				else if(type.equals("AND")) {

					sqo.addANDFilter(fieldName, fieldList);
				} 
				else if(type.equals("NOT")) {

					sqo.addNOTFilter(fieldName, fieldList);
				}
			}
		}

	}

	/**
	 * Turns the chosen old-style category and every category in the traversed path into filters. A
	 * DYNAMIC_ id filters its definition's criteria field by the value after $$. A plain id goes
	 * through addCategCriteria.
	 */
	private void addAllCategCriteria(SearchQueryObject sqo, String serviceName, String categoryIdIn, String pathTraversed) throws Exception {
		LOGGER.log(Level.FINEST," path traversed in addallcategcriteria   {0}",pathTraversed);
		boolean dynamicCateg=true;
		String categoryId = null;
		String categCriteria = null;

		// DYNAMIC_3$$pdf gives category 3 and criteria pdf. The id must contain both an underscore
		// and $$.
		if(categoryIdIn != null && categoryIdIn.startsWith("DYNAMIC_")){
			dynamicCateg=true;
			categoryId = categoryIdIn.substring(categoryIdIn.indexOf('_')+1,categoryIdIn.indexOf("$$"));
			categCriteria = categoryIdIn.substring(categoryIdIn.indexOf("$$")+2,categoryIdIn.length());
		}else{
			categoryId = categoryIdIn;
		}
		LOGGER.log(Level.FINEST," category id is cc {0}",categoryId);

		// Looked up once with the id taken from the dynamic form, or with the plain id itself.
		Object obj = CategoryDataServer.getCategDefn(serviceName, categoryId);

		// A dynamic value that is blank or the text null falls back to addCategCriteria with the
		// definition, as for a plain id.
		if(dynamicCateg && (categCriteria != null) && !categCriteria.trim().equals("null") & !categCriteria.trim().equals(""))
		{	LOGGER.log(Level.FINEST,"inside dynamiccateg check");
			if(obj instanceof CategoryDefn){
				LOGGER.log(Level.FINEST,"inside dynamiccateg check if");
				String criteriaField = ((CategoryDefn)obj).getCriteriaField();
				ArrayList list = new ArrayList();
				list.add(categCriteria);
				sqo.addANDFilter(criteriaField,list);
			}else{
				LOGGER.log(Level.FINEST," obj is {0}",obj);
			}
		}else {
			addCategCriteria(sqo,obj);
		}
		// Each id in the traversed path adds its own filter, so deeper paths narrow the results
		// further.
		if(pathTraversed != null)
		{
			StringTokenizer strTok = new StringTokenizer(pathTraversed,",");
			while(strTok.hasMoreTokens())
			{
				String tok = strTok.nextToken();
				LOGGER.log(Level.FINEST," in while loop :{0}",tok);
				if(tok.startsWith("DYNAMIC_")){
					categoryId = tok.substring(tok.indexOf('_')+1,tok.indexOf("$$"));
					categCriteria = tok.substring(tok.indexOf("$$")+2,tok.length());
					obj = CategoryDataServer.getCategDefn(serviceName, categoryId);

					if(obj instanceof CategoryDefn){
						LOGGER.log(Level.FINEST,"inside dynamiccateg check if");
						String criteriaField = ((CategoryDefn)obj).getCriteriaField();
						ArrayList list = new ArrayList();
						list.add(categCriteria);
						sqo.addANDFilter(criteriaField,list);
					}
				}else{
					obj = CategoryDataServer.getCategDefn(serviceName, tok);
					addCategCriteria(sqo,obj);
				}
			}
		}

	}

	/**
	 * A CategoryDefn adds nothing. A FacetFieldDefn adds an AND filter on its field or, for
	 * special criteria, an AND-OR filter on year, month or day lists from SpecialCategoriesUtil.
	 */
	private  void addCategCriteria(SearchQueryObject sqo, Object obj) throws Exception
	{
		if(obj instanceof CategoryDefn)
		{
			LOGGER.log(Level.FINER," categ defn object is {0}",obj);
		} else 
		{
			if(obj instanceof FacetFieldDefn)
			{
				FacetFieldDefn facetFieldDefn = (FacetFieldDefn)obj;
				String criteriaValue = facetFieldDefn.getCriteriaValue();
				boolean isSpecialCriteria = SearchGridUtil.isSpecialCriteria(criteriaValue);
				if(!isSpecialCriteria)
				{
					String criteriaField = facetFieldDefn.getCriteriaField();
					ArrayList criteriaList = new ArrayList();
					criteriaList.add(criteriaValue);
					sqo.addANDFilter(criteriaField,criteriaList);
				} else
				{
					// THIS_YEAR maps to year__0 and LAST_YEAR to year__1. YEAR__n passes n, so
					// YEAR__3 gives 3.
					if(criteriaValue.startsWith("YEAR__") || criteriaValue.startsWith("THIS_YEAR") || criteriaValue.startsWith("LAST_YEAR"))
					{
						if(criteriaValue.startsWith("THIS_YEAR")){
							criteriaValue="year__0";
						}else if(criteriaValue.startsWith("LAST_YEAR")){
							criteriaValue="year__1";
						}
						ArrayList criteriaList = new ArrayList();
						String yearsSubString = criteriaValue.substring(criteriaValue.indexOf("__")+2);
						int lastNoOfyears = Integer.parseInt(yearsSubString);
						criteriaList = SpecialCategoriesUtil.getYearsList(lastNoOfyears);
						sqo.addANDORFilter("year",criteriaList);
					}
					// THIS_MONTH maps to month__0. Counts above maxValueForMonthCategory are
					// clamped before the list is built.
					if(criteriaValue.startsWith("MONTH__") || criteriaValue.startsWith("THIS_MONTH"))
					{
						ArrayList criteriaList = new ArrayList();
						if(criteriaValue.startsWith("THIS_MONTH")){
							criteriaValue="month__0";
						}
						String monthsSubString = criteriaValue.substring(criteriaValue.indexOf("__")+2);
						int lastNoOfMonths = Integer.parseInt(monthsSubString);
						if(lastNoOfMonths > maxValueForMonthCategory){
							LOGGER.log(Level.SEVERE,"Max No of Months for OldCategory exceeded by 11.Given Value is:{0}Changing to max Value:{1}",new Object[]{lastNoOfMonths,maxValueForMonthCategory});
							lastNoOfMonths = maxValueForMonthCategory;
						}
						criteriaList = SpecialCategoriesUtil.getMonthsList(lastNoOfMonths);
						sqo.addANDORFilter("month",criteriaList);
					}
					// THIS_WEEK uses the Calendar day of week in the default time zone, 1 for
					// Sunday through 7 for Saturday, so a Wednesday gives day__4. THIS_DAY maps to
					// day__0.
					if(criteriaValue.startsWith("THIS_WEEK") || criteriaValue.startsWith("DAY__") || criteriaValue.startsWith("THIS_DAY"))
					{
						ArrayList criteriaList = new ArrayList();
						Calendar calendar = Calendar.getInstance();
						String dayOfWeekStr = "";
						if(criteriaValue.startsWith("THIS_WEEK")){
							int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
							dayOfWeekStr = dayOfWeek+"";
							LOGGER.log(Level.FINER,"facetField Value is>>>>>>>WEEK>>>{0}",dayOfWeekStr);
							criteriaValue="day__"+dayOfWeekStr;
						}else if(criteriaValue.startsWith("THIS_DAY")){
							criteriaValue="day__0";
						}   
						String daysSubString = criteriaValue.substring(criteriaValue.indexOf("__")+2);
						int lastNoOfDays = Integer.parseInt(daysSubString);
						criteriaList = SpecialCategoriesUtil.getDaysList(lastNoOfDays);
						sqo.addANDORFilter("day",criteriaList);
					} 
				}
			}
		}
	}

	/**
	 * A DYNAMIC_ id returns the text after $$ directly. Any other id returns its FacetFieldDefn
	 * criteria value, or null for any other kind of definition.
	 */
	private String getCategIdCriteriaValue(String serviceName,String categoryId) throws Exception
	{
		String criteriaValue=null;
		if(categoryId != null && categoryId.startsWith("DYNAMIC_")){
			criteriaValue = categoryId.substring(categoryId.indexOf("$$")+2,categoryId.length());
			return criteriaValue;
		}

		Object obj = CategoryDataServer.getCategDefn(serviceName, categoryId);
		if(obj instanceof FacetFieldDefn)
		{
			FacetFieldDefn facetFieldDefn = (FacetFieldDefn)obj;	
			criteriaValue = facetFieldDefn.getCriteriaValue();
		}  
		return criteriaValue;
	}

	/**
	 * Maps each traversed id to its criteria value in order. Entries may be null.
	 */
	private ArrayList getPathTraversedCriteriaValueList(ArrayList categoryIdsList, String serviceName) throws Exception
	{
		String criteriaValue = null;
		ArrayList criteriaValueList = new ArrayList();	

		for(int i=0;i<categoryIdsList.size();i++)
		{
			String categId = (String)categoryIdsList.get(i);
			criteriaValue = getCategIdCriteriaValue(serviceName,categId);
			criteriaValueList.add(criteriaValue);
		}
		return criteriaValueList;
	}

	/**
	 * Creates one query object for a single store. It picks the client type and Lucene 9 status
	 * from the store's search policy, then attaches analytics, summary, cache, field and sort
	 * settings before setting the store and thresholds.
	 */
	private SearchQueryObject populateSearchQueryObject(String query,int start,int noOfResults,boolean fetchSearchResults,
			boolean fetchSpellSuggestion,SummaryConfig summaryConfig, SortConfig sortConfig, JSONObject recordBoostObj, JSONArray analyticsParamsArrObj, String indexDir,String storeName,int indexType,String apiKey,boolean splitDirectory,boolean fetchAllFieldsForService,ArrayList serviceVsFieldsList,boolean isSharedIndexCache,ArrayList servicesList,String serviceName,String moduleId, boolean returnOnlyCountIfMoreResults, boolean isFindMatchingFields, boolean isNewFieldModel) throws Exception
	{

		// Inverse-index status and search policy together choose the client type, which in turn
		// decides Lucene 9 status for sort types and analytics.
		boolean isInverseIndexEnabledAccount = InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(storeName, serviceName);
		SearchDFSConstants.SEARCH_POLICY searchpolicy = SearchPolicyUtil.getAccountSearchPolicy(storeName, serviceName);
		int clientType = ZSSearchUtil.getDFSClientBasedOnSearchPolicy(isInverseIndexEnabledAccount, searchpolicy);
		boolean isLucene9Account = LuceneMigrationUtil.isLucene9EnabledStoreName(clientType, serviceName, storeName);

		SearchQueryObject sqo = getSQO(serviceName,query,start, noOfResults);
		// batch-search-size defaults to 5000.
		sqo.setBatchSize(Integer.parseInt(SearchGridUtil.getConfValue("batch-search-size", "5000")));
		sqo.setNewFieldModel(isNewFieldModel);
		sqo.setFetchSearchResult(fetchSearchResults);
		sqo.setFetchSpellSuggestion(fetchSpellSuggestion);
		sqo.setRecordBoostObj(recordBoostObj);
		sqo.setSplitDirectory(splitDirectory);
		sqo.setFieldsForServiceCall(fetchAllFieldsForService);
		sqo.setAPIKey(apiKey);
		sqo.setFindMatchedFields(isFindMatchingFields);
		// The threshold check is enabled per service through a setting named after the service,
		// off by default.
		sqo.setCheckSearchThreshold(Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-search-threshold-validation-enabled", "false")));
		
		sqo.addMultiValFieldsNeedForSearch(true);
		sqo.setPerFieldAnalNeedForSearch(true);

		String categoryServiceName = serviceName;

		// Aggregations and statistics are parsed only for stores enabled for aggregation. Any
		// failure is logged and the search continues without them.
		if(analyticsParamsArrObj!=null && !analyticsParamsArrObj.isEmpty() && AggregationUtil.isAggregationEnabledForAccount(storeName)) {

		try
		{
			SearchAnalyticsUtil analyticsUtil = new SearchAnalyticsUtil();
			Map<Type.Category, JSONArray> segregatedAnalyticsInputParams = analyticsUtil.segregateAnalyticsInputParams(analyticsParamsArrObj);


			// Aggregation segment
			if(segregatedAnalyticsInputParams.get(Type.Category.AGGREGATION) != null) {
				JSONArray aggregationParamsArr = segregatedAnalyticsInputParams.get(Type.Category.AGGREGATION);
				AggregationUtil utilObj = new AggregationUtil(aggregationParamsArr);
				List<Aggregator> aggregators = utilObj.validateAndGetAggregator(serviceName,storeName,moduleId, isLucene9Account);
				sqo.setAggregatorList(aggregators);
			}

			//Statistics segment
			if(segregatedAnalyticsInputParams.get(Type.Category.STATISTICS) != null) {
				JSONArray statisticsParamsArr = segregatedAnalyticsInputParams.get(Type.Category.STATISTICS);
				StatisticsUtil utilObj = new StatisticsUtil(statisticsParamsArr);
				List<StatisticsInput> StatisticsInputs = utilObj.validateAndGetStatsInput(serviceName,storeName,moduleId, isLucene9Account);
				sqo.setStatisticsList(StatisticsInputs);
			}
		} catch (Exception e) {
			LOGGER.info("Exception during analytics Validation");
		}
}


		// servicesList must be non-null. Its first entry sets the category service name.
		if(servicesList.size()>0){
			categoryServiceName = SearchGridUtil.getServiceCategoryName(""+servicesList.get(0));
		}
		sqo.setCategoryServiceName(categoryServiceName);
			
		if(summaryConfig != null && summaryConfig.isSummaryEnabled())
		{
			populateSummaryConfigInSQO(serviceName, moduleId, summaryConfig, sqo);
		}
		
		// A caller passing false still gets a shared cache for keep-alive stores.
		if(!isSharedIndexCache)
		{
			isSharedIndexCache= SearchGridUtil.isKeepAliveIndex(storeName);
		}
		sqo.setSharedCache(isSharedIndexCache);
		
		// For explicit field lists, each service's validation fields are added, plus is_migrated
		// for migration-enabled services or accounts. The caller's list is changed in place, so
		// later query objects built from the same list see these additions.
		if(!serviceVsFieldsList.isEmpty() && !fetchAllFieldsForService){
			for(int i=0;i<servicesList.size();i++){
				if(servicesList.get(i) != null){
					HashMap fieldsNeededForValidationMap = IndexConfigManager.getPairValuedIndexConfiguration(servicesList.get(i).toString(), SearchGridConstants.fieldsNeededForValidation);
					if(fieldsNeededForValidationMap != null){
						Iterator itr = fieldsNeededForValidationMap.keySet().iterator();
						while (itr.hasNext()) {
							String fieldName = (String)itr.next();
							if( !serviceVsFieldsList.contains(fieldName)){
								serviceVsFieldsList.add(fieldName);
							}
						}
					}
				}
			}
			if(IndexDataMigrationUtil.isMigrationEnabledService(serviceName) || IndexDataMigrationUtil.isMigrationEnabledAccount(serviceName, storeName)) {
				serviceVsFieldsList.add("is_migrated");
			}
			sqo.setFieldsListForService(serviceVsFieldsList);
		}
		// Sorts are changed in place on the caller's SortConfig, so every query object built from
		// it rewrites the same Sort objects.
		Sort[] sorts = sortConfig.getSorts();
		for(Sort sort : sorts)
		{
			int sortCriteria = sort.getSortCriteria();
			// Criterion 1 sorts on the time field as a long, in the Sort's direction.
			if(sortCriteria == 1) // sort by time
			{
				ZSSortField sortField = new ZSSortField("time",sort.isDesc());
				sortField.setFieldType(SearchDFSConstants.sortFieldLong);
				sort.setSortFields(new ZSSortField[]{sortField});
			}
			else if(sortCriteria == 2) {
				ZSSortField[] sortFields = sort.getSortFields();
				if(sortFields!=null) {
					for(int i=0;i<sortFields.length;i++) {
						int fieldType;
						// A failed type lookup counts as type 0, so the field sorts as a string.
						try {
							fieldType = getSortFieldType(serviceName,storeName,moduleId,sortFields[i].getField());
						} catch(Exception e) {
							fieldType = 0;
						}
						if(sortFields[i].getField().equals("lucene_score")) {
							sortFields[i].setFieldType(SearchDFSConstants.sortFieldScore);
						}
						else if(fieldType == 1) {
							sortFields[i].setFieldType(SearchDFSConstants.sortFieldLong);
						}
						else if(fieldType == 2) {
							sortFields[i].setFieldType(SearchDFSConstants.sortFieldInt);
						}
						else if(fieldType == 3) {
							sortFields[i].setFieldType(isLucene9Account ? SearchDFSConstants.sortFieldFloat : SearchDFSConstants.sortFieldDouble);
						}
						else if(fieldType == 4) {
							sortFields[i].setFieldType(SearchDFSConstants.sortFieldDouble);
						}
						else {
							sortFields[i].setFieldType(SearchDFSConstants.sortFieldString);
						}
					}
					sort.setSortFields(sortFields);
				}
			}
			else if(sortCriteria == 4) {
				try {
					ZSSortField[] sortFields = sort.getSortFields();

					if(sortFields!=null && sortFields.length>0) {
						for(int i=0;i<sortFields.length;i++) {
							// servicesList must be non-empty here. The type is looked up under the
							// first service's category name.
							int fieldType = getSortFieldType(SearchGridUtil.getServiceCategoryName((String)servicesList.get(0)),storeName,moduleId,sortFields[i].getField());
							// matches("time") requires the whole name to be time.
							if(sortFields[i].getField().matches("time")) {
								sortFields[i].setFieldType(SearchDFSConstants.sortFieldLong);
							}
							else if(fieldType == 1) {
								sortFields[i].setFieldType(SearchDFSConstants.sortFieldLong);
							}
							else if(fieldType == 2) {
								sortFields[i].setFieldType(SearchDFSConstants.sortFieldInt);
							}
							else if(fieldType == 3) {
								sortFields[i].setFieldType(isLucene9Account ? SearchDFSConstants.sortFieldFloat : SearchDFSConstants.sortFieldDouble);
							}
							else if(fieldType == 4) {
								sortFields[i].setFieldType(SearchDFSConstants.sortFieldDouble);
							}
							else {
								throw new Exception("Only numeric_fields allowed in Expression "+sortFields[i].toString());
							}
						}
						sort.setSortFields(sortFields);
						String scoringExpr = sort.getScoringExpr();
						// Without an expression, the recency algorithm for the first field is
						// used. An empty algorithm throws and is handled by the catch below.
						if(scoringExpr==null || scoringExpr.trim().length()==0) {
							scoringExpr = SearchGridUtil.getRecencyAlgo(sortFields[0].getField());
							if(scoringExpr.equals("")) {
								throw new Exception("Recency disabled in nSGConf. So proceeding with default sort_by_relevance");
							}
							sort.setCombineWithScore(true);
						}
						sort.setScoringExpr(scoringExpr);
					}
						
					else{
						throw new Exception("SortCriteria "+sortCriteria+" did not have sortFields");
					}
				}
				catch(Exception e) {
					LOGGER.log(Level.FINE,"Handling sortFields empty case");
					// With record boosts present, criterion 4 is kept even though its fields and
					// expression are cleared.
					if(recordBoostObj==null || recordBoostObj.length()==0) {
						LOGGER.log(Level.SEVERE,"SortCriteria "+sortCriteria+" did not have sortFields and recordBoostObj also empty. So proceeding with default sort_by_relevance", e);
						sort.setSortCriteria(0);
					}
					sort.setSortFields(null);
					sort.setScoringExpr(null);
				}
			}
		}
		sqo.setIndexDir(indexDir);
		sqo.setStoreName(storeName);
		sqo.setIndexType(indexType);
		sqo.setReturnOnlyCountIfMoreResultsFlag(returnOnlyCountIfMoreResults);

		sqo.setSortConfig(sortConfig);
		// Logging thresholds default to 1000000 results and 1000 milliseconds.
		sqo.setThresholdResultCount(Integer.parseInt(SearchGridUtil.getConfValue("print-query-results-count","1000000")));
		sqo.setThresholdSearchTime(Integer.parseInt(SearchGridUtil.getConfValue("print-query-search-time-ms" ,"1000")));
		return sqo;
	}

	/**
	 * Delegates to FieldUtil. Callers in this class treat any exception as type 0 or as a failed
	 * expression sort.
	 */
	public int getSortFieldType(String serviceName,String storeName,String moduleId,String field) throws Exception
	{
		return FieldUtil.getSortFieldType(serviceName,storeName,moduleId,field);
	}

	
	
	/**
	 * Assigns requested summary fields by the service's summary type: type 1 makes them all meta
	 * fields, type 2 all file fields, type 3 decides per field by its stored type (0 meta, 5 or 11
	 * file). Errors are logged and may leave the config partly set.
	 */
	private void populateSummaryConfigInSQO(String serviceName, String moduleId,SummaryConfig summaryConfig, SearchQueryObject sqo) 
	{
		try
		{
			// A missing or non-numeric summary type throws, which lands in the catch and is
			// logged.
			int summaryType = Integer.parseInt(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.searchSummaryType));
			// Fetching all summaries without named fields stops here, before any fields are
			// assigned.
			if(summaryConfig.isFetchAllSummary() && (summaryConfig.getFields()==null)) {
				// fetching all summaries is kept only for file (2) and file-and-meta (3) summary types
				if(summaryType != 2 && summaryType != 3) {
					summaryConfig.setFetchAllSummary(false);
				}
				return;
			}

			switch(summaryType) {
			case 1:
				for(String field : summaryConfig.getFields()) {
					summaryConfig.addMetaField(field);
				}
				SummaryUtil.addMetaSummaryInSQO(summaryConfig, sqo);
				break;
			case 2:
				for(String field : summaryConfig.getFields()) {
					summaryConfig.addFileField(field);
				}
				break;
			case 3:
				// The type-3 map comes from getSummaryFieldMap, which throws for services that are
				// not configured.
				HashMap summaryFieldVsTypeMap = getSummaryFieldMap(serviceName, moduleId);
				for(String field : summaryConfig.getFields())
				{
					if(summaryFieldVsTypeMap.containsKey(field))
					{
						int fieldType = (Integer)summaryFieldVsTypeMap.get(field);
						switch(fieldType) {
							case 0 :
								summaryConfig.addMetaField(field);
								break;
							case 5:
							case 11:
								summaryConfig.addFileField(field);
								break;
							default:
								LOGGER.log(Level.SEVERE, "Invalid Field type == Field : {0} , FieldType: {1} , summaryType : {2}", new Object[]{field,fieldType,summaryType});
						}
					} else
					{
						LOGGER.log(Level.SEVERE, "Invalid Field type == Field : {0} , FieldType: -1 , summaryType : {1}", new Object[]{field,summaryType});
					}
				}
				SummaryUtil.addMetaSummaryInSQO(summaryConfig, sqo);
				break;
			default:
				LOGGER.log(Level.SEVERE, "Invalid summary type == serviceName: {0} , summaryType : {1}", new Object[]{serviceName,summaryType});
				break;
			}
		}
		catch(Exception ex) {
			LOGGER.log(Level.SEVERE,"Exception while getting summary : {0}", ex);
		}
	}


    /**
     * This method is used to get summary field map populated in DB based on
     * service name and module id
     *
     * @param serviceName
     * @param moduleId
     * @return Summary Field map
     * @throws Exception
     */
    public HashMap getSummaryFieldMap(String serviceName, String moduleId) throws Exception {
        // Throws when the service is not in SearchGridUtil's services list.
        ArrayList servicesList = SearchGridUtil.getServicesList();
        if (servicesList.contains(serviceName)) {
            HashMap summartFieldMap = FieldUtil.getSummaryFieldMap(serviceName, moduleId);
            return summartFieldMap;
        } else {
            throw new Exception("Service not configured");
        }
    }

    /**
     * Common-index facets keep the service facet as a field with values instead of a bare name.
     */
    private void addFacetDetailsForCommonIndex(SearchQueryObject sqo, HashMap facetMap) throws Exception {
        if (facetMap != null && !facetMap.isEmpty()) {
            setOtherFacetFields(sqo, facetMap, true, null);
        }
    }

    /**
     * Non-common facets add the service facet by name only and pass the forum include list along.
     */
    private void addFacetDetails(SearchQueryObject sqo, HashMap facetMap, ArrayList discussionsIncludeList) throws Exception {
        if (facetMap != null && !facetMap.isEmpty()) {
            setOtherFacetFields(sqo, facetMap, false, discussionsIncludeList);

        }
    }

    /**
     * Facet keys have the form name$$...$$. forum_id facets get the include list as value$$value$$
     * entries. group_id uses the stored group_id list, or else the group ids, so group 42 becomes
     * 42$$42$$.
     */
    private void addGroupFacetDetails(SearchQueryObject sqo, HashMap facetMap, List<Long> groupList, ArrayList includeList) throws Exception {
        if (facetMap != null && !facetMap.isEmpty()) {
            Iterator iterator = facetMap.keySet().iterator();
            while (iterator.hasNext()) {
                String facetNameStr = (String) iterator.next();
                // Keys must contain $$, or substring throws.
                String facetName = facetNameStr.substring(0, facetNameStr.indexOf("$$"));
                if (facetName.trim().equals("forum_id")) {
                    ArrayList list = new ArrayList();
                    List<String> inListArr = includeList;
                    if (includeList != null && !includeList.isEmpty()) {

                        Iterator iterator2 = inListArr.iterator();
                        while(iterator2.hasNext()) {


                            String inList =(String)iterator2.next();
                            String inListStr = inList.toString();
                            list.add(inListStr + "$$" + inListStr + "$$");
                        }

                        LOGGER.log(Level.FINER, "final Include List is :  {0}", list);
                        sqo.addFacetFields(facetNameStr, list);
                    }
                }
                if (facetName.trim().equals("group_id")) {
                    // Looked up by the literal key group_id rather than by the full facet key.
                    ArrayList facetFieldList = (ArrayList) facetMap.get("group_id");
                    if (facetFieldList != null && !facetFieldList.isEmpty()) {
                        sqo.addFacetFields("group_id", facetFieldList);
                        continue;
                    }
                    ArrayList groupIdsList = new ArrayList();
                    if (groupList != null && !groupList.isEmpty()) {
                        Iterator iterator1 = groupList.iterator();
                        while (iterator1.hasNext()) {
                            Long zgid = (Long) iterator1.next();
                            String zgidStr = zgid.toString();
                            groupIdsList.add(zgidStr + "$$" + zgidStr + "$$");

                        }
                        LOGGER.log(Level.FINER, "group Name List is :  {0}", groupIdsList);
                        sqo.addFacetFields(facetNameStr, groupIdsList);
                    }
                }
            }
        }
    }

    /**
     * Each key is cut at its first $$ to get the facet name, so doc_owner$$x$$ gives doc_owner.
     * service and doc_owner are added by name, group_id and forum_id go to addGroupFacetDetails,
     * and all others carry their value list.
     */
    private void setOtherFacetFields(SearchQueryObject sqo, HashMap facetMap,
            boolean addServiceFacetIfAvl, ArrayList<Long> discussionsIncludeList) throws Exception {
        ArrayList facetFieldList;
        if (facetMap != null && !facetMap.isEmpty()) {
            Iterator iterator = facetMap.keySet().iterator();
            while (iterator.hasNext()) {
                String facetNameStr = (String) iterator.next();//eg: email$$email$$
                String facetName = facetNameStr.substring(0, facetNameStr.indexOf("$$"));

                // With service facets allowed, service falls through to the final branch and keeps
                // its value list.
                if (!addServiceFacetIfAvl && facetName.equals("service")) {
                    sqo.addFacetName(facetNameStr);
                } else if (facetName.equals("doc_owner")) {
                    sqo.addFacetName(facetNameStr);
                } else if (facetName.trim().equals("group_id")) {
                    addGroupFacetDetails(sqo, facetMap, null, null);
                } else if (facetName.trim().equals("forum_id")) {
                    addGroupFacetDetails(sqo, facetMap, null, discussionsIncludeList);
                } else {
                    facetFieldList = (ArrayList) facetMap.get(facetNameStr);
                    sqo.addFacetFields(facetNameStr, facetFieldList);
                }
            }
        }
    }

    /**
     * Analyser data is looked up under the service's category name.
     */
    protected JSONObject getPerFieldAnalyzerData(String serviceName, String storeName) throws Exception {
        JSONObject perFieldAnalyzerData = FieldUtil.getAnalyzerPerFieldData(SearchGridUtil.getServiceCategoryName(serviceName), storeName);
        return perFieldAnalyzerData;
    }

    /**
     * Sets only the two flags on the query object.
     */
    protected void populateNotAnalyzedAndNumericFieldInSQO(String serviceName, String storeName, int moduleId, SearchQueryObject sqo) throws Exception {
        sqo.isNumFieldMapNeedForSearch(true);

        sqo.isNotAnalStrFieldsNeedForSearch(true);

    }

    private boolean isSearchInNewImplementationIndex(String serviceName, String storeName) throws Exception {
        return true;
    }

    /**
     * This method is used to get decoded query based on the given string.
     *
     * @param str
     * @return String
     * @throws Exception
     */
    public String getDecodedString(String str) throws Exception {
        // Blank input returns null, which callers treat as a missing parameter.
        if (str == null || str.trim().equals("")) {
            return null;
        }
        // Decodes with the encoding constant from SearchGridUtil. Invalid percent escapes throw.
        String decodedQuery = URLDecoder.decode(str, SearchGridUtil.ENCONDING);
        return decodedQuery;
    }

    /**
     * Sets category fetch state on the query object. It then adds old-style facets and category
     * criteria, or sets the new category JSON and marks drill-sideways when dsw ids were
     * requested.
     */
    private void setFacetDetailsOldCategoryVsNew(SearchQueryObject sqo, String storeName, HashMap facetMap, ArrayList includeList,
            boolean commonIndex, List orgGroupList, String serviceName, DFSCategoryObject newCategoryObject,
            List serviceNames, FacetConfig facetConfig) throws Exception {
        boolean fetchCategories = false;
        int categoryCount = -1;
        String categoryId = null;
        String pathTraversed = null;
        if (facetConfig != null && facetConfig.isFetchCategories()) {
            fetchCategories = facetConfig.isFetchCategories();
            categoryId = facetConfig.getCategoryId();
            pathTraversed = facetConfig.getPathTraversed();
            // The count is normalised by FacetUtil before it is set.
            categoryCount = FacetUtil.getCount(facetConfig.getCategoryCount());
        }
        sqo.setFetchCategories(fetchCategories);
        sqo.setCategCountToFetch(categoryCount);
        if (!FacetUtil.isNewCategories(serviceNames, storeName)) {
            if (commonIndex) {
                addFacetDetailsForCommonIndex(sqo, facetMap);
            } else {
                addFacetDetails(sqo, facetMap, includeList);
            }
            // Old-style group facets are added only when an org group list is given.
            if (orgGroupList != null && !orgGroupList.isEmpty() && orgGroupList.size() > 0) {
                addGroupFacetDetails(sqo, facetMap, orgGroupList, null);
            }
        }
        if (fetchCategories) {
            if (!FacetUtil.isNewCategories(serviceNames, storeName)) {
                addAllCategCriteria(sqo, serviceName, categoryId, pathTraversed);
            } else if (newCategoryObject != null) {
                JSONObject jsonObject = newCategoryObject.toJSON();
                if (jsonObject != null && jsonObject.length() > 0) {
                    sqo.setFacetObject(jsonObject);
                    // Drill-sideways is set only when the JSON is non-empty and dsw ids were
                    // requested.
                    if (facetConfig.getDswCategoryIds() != null) {
                        sqo.setDrillSideways(true);
                    }
                }
            }

        }
    }

    /**
     * Uses the one single-index service. It adds an external-org shared query object when shared
     * search is on, a shared index exists and an authorisation query is set. It adds a public
     * query object when public search is on. Authorisation queries that fail validation raise
     * SearchException.
     */
    private ArrayList getSQOListForCommonIndexes(String apiKey, int start,
            int noOfResults, boolean sharedSearch,
            boolean publicSearch, boolean truePublicSearch, SortConfig sortConfig, JSONObject recordBoostObj, JSONArray analyticsParamsObj,
            SummaryConfig summaryConfig, String zidStr, String indexKey, int moduleId, ArrayList includeList, HashMap orFilterCriteriaMap, HashMap andFilterCriteriaMap,
            HashMap notFilterCriteriaMap, boolean fetchSearchResults,
            boolean fetchSpellSuggestion, boolean fetchAllFields, JSONObject scoringDataObj, FacetConfig facetConfig,
            DFSCategoryObject newCategoryObject, HashMap oldCategoryFacetMap, boolean returnOnlyCountIfMoreResults,
            boolean isFindMatchingFields, String serName, List serviceNames, ArrayList fetchFieldsList, ArrayList singleIndexServiceList,
            SearchQueryHolder searchQueryHolder, boolean isNewFieldModel, SynonymSearchRequestObject synonymSQO, JSONObject vectorParams) throws Exception {
        ArrayList sqoListForCommonIndexes = new ArrayList();
        String serviceName = (String) singleIndexServiceList.get(0);
        if (sharedSearch && IndexConfigManager.isSharedIndexEnabled(serviceName)) {
            if (searchQueryHolder.getExternalOrgSharedAuthQuery() != null) {
                ArrayList sharedAuthorisationFields = IndexConfigManager.getCommonIndexFields(serviceName, "shared");
                String sharedIndexName = IndexConfigManager.getCommonIndexName(serviceName, "shared");
                int indexType = SearchDFSConstants.sharedIndex;
                String externalOrgSharedIndexQuery = null;
                if (validateAuthorizationQueryForCommonIndex(searchQueryHolder.getExternalOrgSharedAuthQuery(), serviceName, sharedAuthorisationFields)) {
                    externalOrgSharedIndexQuery = getCombinedQuery(searchQueryHolder, searchQueryHolder.getExternalOrgSharedAuthQuery(), searchQueryHolder.getExternalOrgSharedFilterQuery(), serviceName, sharedAuthorisationFields);
                } else {
                    throw new SearchException(" Undefined fields are found in query formed for external org shared index.");
                }

                SearchQueryObject sqoShared = getSQO(apiKey, externalOrgSharedIndexQuery, start, noOfResults, truePublicSearch, sortConfig, recordBoostObj, analyticsParamsObj, summaryConfig, zidStr, sharedIndexName, moduleId, includeList, null, null, null, fetchSearchResults, fetchSpellSuggestion, fetchAllFields, scoringDataObj, facetConfig, newCategoryObject, oldCategoryFacetMap, returnOnlyCountIfMoreResults, isFindMatchingFields, serName, serviceNames, fetchFieldsList, indexType, singleIndexServiceList, isNewFieldModel, synonymSQO);
                sqoListForCommonIndexes.add(sqoShared);
            }
        }
        if (publicSearch) {
            SearchQueryObject sqoPublic = null;
            int indexType = SearchDFSConstants.publicIndex;
            // The configured public index with a validated authorisation query is used when
            // available. Otherwise the store named by indexKey is searched with the request's
            // filter maps.
            if (IndexConfigManager.isPublicIndexEnabled(serviceName) && searchQueryHolder.getPublicAuthQuery() != null) {
                ArrayList publicAuthorisationFields = IndexConfigManager.getCommonIndexFields(serviceName, "public");
                String publicIndexName = IndexConfigManager.getCommonIndexName(serviceName, "public");
                String publicIndexQuery = null;
                if (validateAuthorizationQueryForCommonIndex(searchQueryHolder.getPublicAuthQuery(), serviceName, publicAuthorisationFields)) {
                    publicIndexQuery = getCombinedQuery(searchQueryHolder, searchQueryHolder.getPublicAuthQuery(), searchQueryHolder.getPublicFilterQuery(), serviceName, publicAuthorisationFields);
                } else {
                    throw new SearchException(" Undefined fields are found in query formed for public index.");
                }
                sqoPublic = getSQO(apiKey, publicIndexQuery, start, noOfResults, truePublicSearch, sortConfig, recordBoostObj, analyticsParamsObj, summaryConfig, zidStr, publicIndexName, moduleId, includeList, null, null, null, fetchSearchResults, fetchSpellSuggestion, fetchAllFields, scoringDataObj, facetConfig, newCategoryObject, oldCategoryFacetMap, returnOnlyCountIfMoreResults, isFindMatchingFields, serName, serviceNames, fetchFieldsList, indexType, singleIndexServiceList, isNewFieldModel, synonymSQO);
            } else {
                String publicIndexName = indexKey;
                sqoPublic = getSQO(apiKey, searchQueryHolder.getQuery(), start, noOfResults, truePublicSearch, sortConfig, recordBoostObj, analyticsParamsObj, summaryConfig, zidStr, publicIndexName, moduleId, includeList, orFilterCriteriaMap, andFilterCriteriaMap, notFilterCriteriaMap, fetchSearchResults, fetchSpellSuggestion, fetchAllFields, scoringDataObj, facetConfig, newCategoryObject, oldCategoryFacetMap, returnOnlyCountIfMoreResults, isFindMatchingFields, serName, serviceNames, fetchFieldsList, indexType, singleIndexServiceList, isNewFieldModel, synonymSQO);
            }
            // setting the Vector parameter if any in Public Index Search
            sqoPublic.setVectorQueryObj(vectorParams);
            sqoListForCommonIndexes.add(sqoPublic);
        }
        return sqoListForCommonIndexes;
    }

    /**
     * Returns query AND auth AND filter, so q, a and f give (q AND a) AND f. A null authorisation
     * query returns the plain query and ignores the filter.
     */
    private String getCombinedQuery(SearchQueryHolder searchQueryHolder, String authorizationQuery, String filterQuery, String serviceName, ArrayList definedAuthorisationFields) throws Exception {
        String combinedQuery = null;
        if (authorizationQuery != null) {
            combinedQuery = combineQueries(searchQueryHolder.getQuery(), authorizationQuery, QueryParser.Operator.AND);
            if (filterQuery != null) {
                combinedQuery = combineQueries(combinedQuery, filterQuery, QueryParser.Operator.AND);
                return combinedQuery;
            }
            return combinedQuery;
        } else {
            return searchQueryHolder.getQuery();
        }
    }

    /**
     * Builds the query object for one single-index store. It adds the identical service, ANDs
     * is_true_public:true for true-public search, limits OAuth API-key calls to the allowed
     * modules, then applies filters, facets and synonyms. A store name that is missing, blank or
     * the text null raises error 10107.
     */
    private SearchQueryObject getSQO(String apiKey, String query, int start,
            int noOfResults, boolean truePublicSearch, SortConfig sortConfig, JSONObject recordBoostObj, JSONArray analyticsParamsObj,
            SummaryConfig summaryConfig, String zidStr, String indexKey, int moduleId, ArrayList includeList, HashMap orFilterCriteriaMap, HashMap andFilterCriteriaMap,
            HashMap notFilterCriteriaMap, boolean fetchSearchResults,
            boolean fetchSpellSuggestion, boolean fetchAllFields, JSONObject scoringDataObj, FacetConfig facetConfig,
            DFSCategoryObject newCategoryObject, HashMap oldCategoryFacetMap, boolean returnOnlyCountIfMoreResults,
            boolean isFindMatchingFields, String serName, List serviceNames, ArrayList fetchFieldsList, int indexType,
            ArrayList singleIndexServiceList, boolean isNewFieldModel, SynonymSearchRequestObject synonymSQO) throws Exception {
        String serviceName = (String) singleIndexServiceList.get(0);
        String storeName = indexKey;
        SearchQueryObject sqo = null;
        JSONObject termVsSynonymObj = null;
        if (storeName != null && !"".equals(storeName.trim()) && !"null".equals(storeName.trim())) {
            // Split-directory storage comes from the service's index helper configuration.
            boolean isSplitDir = Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.isSplitDirDocStorage));
            boolean sharedIndexCache = false;
            ArrayList filteredService = new ArrayList();
            filteredService.add(serviceName);
            // When the service has a distinct identical service, both names go into the services
            // filter.
            String identicalService = IndexConfigManager.getIdenticalService(serviceName);
            if (!serviceName.equals(identicalService)) {
                filteredService.add(identicalService);
            }
            // True-public search always requires is_true_public:true in addition to the query.
            if (truePublicSearch) {
                String truePublicQuery = formTermQuery("is_true_public", "true");
                query = combineQueries(truePublicQuery, query, QueryParser.Operator.AND);
            }
            // OAuth API-key searches are limited to the allowed module ids, ORed and ANDed with
            // the query. A missing configuration, or any other error in this block, becomes a
            // SearchException.
            if (isOAuthApikeyCase()) {
                try {
                    ArrayList<String> moduleIdList = IndexConfigManager.getAllowedModules(serviceName);
                    if (moduleIdList == null || moduleIdList.size() == 0) {
                        LOGGER.log(Level.SEVERE, "No module configured under webhooksearch-modules " + " for service ::{0}", new Object[]{serviceName});
                        throw new SearchException("No module configured under webhooksearch-modules this service");
                    }

                    String moduleQuery = "" + formTermQueries("module_id", moduleIdList, QueryParser.OR_OPERATOR);
                    query = combineQueries(moduleQuery, query, QueryParser.Operator.AND);
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "This service has no webhook search support ::{0}", new Object[]{serviceName});
                    throw new SearchException("This service has no webhook search support");
                }
            }
            sqo = populateSearchQueryObject(query, start, noOfResults, fetchSearchResults, fetchSpellSuggestion, summaryConfig, sortConfig, recordBoostObj, analyticsParamsObj, "/index", storeName, indexType, apiKey, isSplitDir, fetchAllFields, fetchFieldsList, sharedIndexCache, filteredService, serviceName, moduleId + "", returnOnlyCountIfMoreResults, isFindMatchingFields, isNewFieldModel);
            sqo.setServicesFilter(filteredService);
            sqo.setZuid(zidStr);
            if (scoringDataObj != null && scoringDataObj.length() > 0) {
                sqo.setScoringDataObj(scoringDataObj);
            }
            sqo.setModuleId(moduleId);

            populateNotAnalyzedAndNumericFieldInSQO(serviceName, storeName, moduleId, sqo);

            // All three filter maps are applied. Null or empty maps add nothing.
            addFilterCriteria(sqo, orFilterCriteriaMap, "OR");
            addFilterCriteria(sqo, andFilterCriteriaMap, "AND");
            addFilterCriteria(sqo, notFilterCriteriaMap, "NOT");
            setFacetDetailsOldCategoryVsNew(sqo, indexKey, oldCategoryFacetMap, includeList, false, null, serName, newCategoryObject, serviceNames, facetConfig);
            // Synonym failures are logged, and the search continues without synonyms.
            try {
                if (synonymSQO != null) {
                    if (SearchGridUtil.isSynonymEnabled(serviceName)) {
                        termVsSynonymObj = getSynonyms(serviceName, storeName, synonymSQO);
                        if (termVsSynonymObj != null && termVsSynonymObj.length() > 0) {
                            sqo.setSynonymData(termVsSynonymObj);
                        }
                    } else {
                        LOGGER.log(Level.FINER, "Synonym is not enabled. ServiceName: {0}", serviceName);
                    }
                }

            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while processing synonym data {0}", ex);
            }

            LOGGER.log(Level.FINER, "accountBasedServiceList, search query object is \n {0}", sqo);
            return sqo;
        } else {
            throw new SearchException(10107, "index key (for storename) is not given for " + serviceName + " search");
        }
    }

    /**
     * Runs one prepared query object directly through ZSSearchUtil, with no request parsing and no
     * retries. The method key is computed for search with a single String parameter.
     */
    @Override
    public SearchResults search(String serviceName, String storename, SearchQueryObject sqo) throws Exception {
        String methodName = "search";
        Class[] parameterTypes = new Class[1];
        parameterTypes[0] = String.class;

        int methKey = SearchGridUtil.getMethodKey(methodName, parameterTypes);
        ZSSearchUtil zsSearchUtil = new ZSSearchUtil();
        SearchDataStatistics searchDataStatistics = new SearchDataStatistics();
        return zsSearchUtil.search(storename, serviceName, "-1", methKey, 1, sqo,
                ZSSearchUtil.getClientType(storename, serviceName), searchDataStatistics, true);
    }

    /**
     * True only for a single common-index service with xml_query present. filteredServicesList
     * must be non-empty, or get(0) throws.
     */
    private boolean isCommonIndexFlowEnabled(ArrayList filteredServicesList, Map<String, String> paramMap) throws Exception {
        boolean isCommonIndexFlowEnabled = IndexConfigManager.isCommonIndexInvolvedService((String) filteredServicesList.get(0));
        if (isCommonIndexFlowEnabled && filteredServicesList.size() == 1 && paramMap.get("xml_query") != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The request timezone is used first. Private, non-OAuth searches then fall back to the
     * current user's timezone, and any search still without one uses the TIMEZONE system property.
     */
    protected String getTimeZone(String timeZoneFromRequest, boolean publicSearch, boolean truePublicSearch) throws Exception {
        String timezone = null;
        if (timeZoneFromRequest != null) { // No I18N
            timezone = timeZoneFromRequest;
        } else if (!publicSearch && !truePublicSearch && !SearchGridUtil.isOrgOAuthTokenCase() && !SearchGridUtil.isOAuthApikeyCase()) {
            timezone = IAMUtil.getCurrentUser().getTimezone();
        }
        if (timezone == null || timezone.trim().isEmpty()) {
            timezone = SearchGridUtil.getSearchSystemProperty("TIMEZONE");
        }
        return timezone;
    }

    /**
     * These protected methods read the current user from IAMUtil. The search flow calls them
     * instead of IAMUtil directly, so an override changes what all those call sites see.
     */
    protected long getZOID() {
        return IAMUtil.getCurrentUser().getZOID();
    }

    /**
     * Decides the OAuth API-key case in the user resolution step and in getSQO.
     */
    protected boolean isOAuthApikeyCase() {
        return SearchGridUtil.isOAuthApikeyCase();
    }

    protected boolean isOrgOAuthTokenCase() {
        return SearchGridUtil.isOrgOAuthTokenCase();
    }

    /**
     * Used only for super-admin searches, to turn a zuid into a login name.
     */
    protected String getUserForZUID(long zuid) throws Exception {
        return SearchGridUtil.getUserForZUID(zuid);
    }

    protected String getLoginName() {
        return IAMUtil.getCurrentUser().getLoginName();
    }

    protected long getZUID() {
        return IAMUtil.getCurrentUser().getZUID();
    }

    /**
     * Returns a new plain Searcher for each search.
     */
    protected Searcher getSearcherInstance(String serviceName, String storeName) {
        return new Searcher();
    }

}
