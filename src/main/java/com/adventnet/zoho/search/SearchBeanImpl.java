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

public class SearchBeanImpl implements SearchBean{

    private static final Logger LOGGER = Logger.getLogger(SearchBeanImpl.class.getName());

    /**
     * These are public and non-final, so an assignment anywhere changes them for every instance in
     * the JVM.
     */
    public static int noOfExtraResToBeFetched = 10;
    public static int maxNoOfSearchResults = 300;
    public static int maxValueForMonthCategory = 11;
    public static int maxNoOfRetry = 10;
    
    @Override
    public void search(HttpServletRequest request, HttpServletResponse response, boolean publicSearch) throws Exception {
        boolean truePublicSearch = false;
        boolean adminSearch = false;
        
        // This overload never grants true-public or admin scope. Both are fixed to false here.
        search(request, response, truePublicSearch, publicSearch, adminSearch);
    }
    
    @Override
    public void search(HttpServletRequest request, HttpServletResponse response, boolean truePublicSearch, 
        boolean publicSearch, boolean adminSearch) throws Exception {
        
        // depending on result type supplied get the result transformer class if available or write results directly in xml or json format
        
        String resultType = request.getParameter("result_type");
        String apiKey = request.getParameter("api_key");
        // The transformer class name is looked up by the name mapped to the api_key. An empty or
        // blank name means no transformer is used.
        String resTransClassName = SearchGridUtil.getSearchResTransClassName(SearchGridUtil.getNameForKey(apiKey));
        
        if(resTransClassName != null && !resTransClassName.trim().equals("")) {
            // With a transformer configured, the output is always JSON, because the transformer
            // receives the JSON string built in processSearchResults. The xml, json and error
            // branches below are therefore never reached.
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
            // A missing result_type defaults to xml. Any other value is left unchanged and checked
            // later in processSearchResults, which accepts only exactly "xml" or "json".
            if(resultType == null || resultType.equalsIgnoreCase("xml")) {
                resultType = "xml";
            }
        }
        
        long start = System.currentTimeMillis();
        Map<String, String> requestParamMap = SearchGridUtil.getRequestParamMapForSearch(request,false);
        SearchResults searchResults = internalSearch(requestParamMap, truePublicSearch, publicSearch, adminSearch);
        // Only internalSearch is timed here; postProcessSearchResults is measured in neither
        // figure.
        long time = System.currentTimeMillis() - start; 
        LOGGER.log(Level.FINER,"Time taken for internalSearch  {0} ",new Object[]{time});
        DataCollectionUtil.miSearchStats("internal.search",time);
        // This must run before processSearchResults. It adds the searchMetaData field to each
        // result, and only fields present at serialization time reach the response. It is not
        // included in either timing.
        postProcessSearchResults(request,searchResults);
        start = System.currentTimeMillis(); 
        processSearchResults(searchResults, resultType, resTransClassName, response);
        time = System.currentTimeMillis() - start; 
        LOGGER.log(Level.FINER,"Time taken for processSearchResults  {0} ",new Object[]{time});
        DataCollectionUtil.miSearchStats("process.results",time);
    }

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
                    // An absent or empty fetch_fields adds no extra fields. Only the standard
                    // entries below are then written.
                    if (fetchFieldsStr != null && !fetchFieldsStr.isEmpty()) {
                            fetchToFields = fetchFieldsStr.split(",");
                    }

                    List<ResultObject> resultObjects =searchResults.getResults();

                    for (ResultObject resultObject : resultObjects)
                    {
                        float score = resultObject.getScore();
                        JSONObject searchMetaData = new JSONObject();
                        searchMetaData.put("score",score);

                        // Each optional entry is copied only when the result carries that key, so
                        // missing keys never appear as nulls.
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

                        if (fetchToFields != null) {
                            for (String field : fetchToFields) {
                                // Entries are trimmed, so "title, owner" yields the fields "title"
                                // and "owner". A fetched field with the same name as an entry set
                                // above, such as score, replaces that entry.
                                field = field.trim();
                                String fieldValue = resultObject.getValue(field);
                                // Fields absent from the result are left out rather than written
                                // as null.
                                if (fieldValue != null)
                                {
                                    searchMetaData.put(field, fieldValue);
                                }
                            }
                        }
                        if (searchMetaData.length() > 0)
                        {
                            // The metadata is stored as a JSON string, not a nested object, so
                            // consumers must parse it again.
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
        SearchResultProcessor searchResProcessor = new SearchResultProcessor();
        
        // incase search results is null then construct empty object so that the output is generated even if no data is found
        if(searchResults == null) {
            searchResults = new SearchResults();
        }
        
        if(resultType.equals("xml")) {
            Document resultObj = searchResProcessor.toDocument(searchResults);
            // The content type must be set before getOutputStream is written to, or the response
            // may already be committed.
            response.setContentType("text/xml");
            Source source = new DOMSource(resultObj);
            StreamResult streamResult = new StreamResult(response.getOutputStream());
            // A no-argument newTransformer gives an identity transform, which copies the DOM to
            // the stream unchanged. A new factory is created on each call.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.transform(source, streamResult);
        }
        else if(resultType.equals("json")) {
            String resultObj = searchResProcessor.toJSON(searchResults);
            response.setContentType("application/json");
            // Together with X-Download-Options, this marks the JSON as a download attachment, so
            // browsers do not render it inline.
            response.setHeader("Content-Disposition", "attachment; filename=test.txt;");
            response.setHeader("X-Download-Options", "noopen");
            if(resTransClassName != null && !resTransClassName.trim().equals("")) {
                LOGGER.log(Level.FINER, "search transformer class used is {0}", resTransClassName);
                // The class is loaded and instantiated on every call. It needs a public no-arg
                // constructor, and a class that does not implement SearchResTransformer fails with
                // a ClassCastException.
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
    
    @Override
    public SearchResults search(String apiKey, String query, int start, int noOfResults, SortConfig sortConfig, JSONObject recordBoostObj, JSONArray analyticsParamsObj, boolean fetchAllFields, ArrayList servicesList, ArrayList fetchFieldsList, boolean advanceSearch, String language, FacetConfig facetConfig) throws Exception {
        
        AnalyticsParams analyticsParams = new AnalyticsParams(null, null, null, 0, null, null, null, null, null);
        // This searches user, shared and group scopes only, with no module filter (-1), no include
        // or exclude lists, results fetched and no spell suggestion. It also passes an
        // AnalyticsParams with every field empty.
        return search(apiKey, start, noOfResults, true, true, true, 
                    false, false, false, false, false, sortConfig, recordBoostObj, analyticsParamsObj, servicesList, null, -1, null, null, null, null, null, null, true, false, advanceSearch, fetchAllFields, fetchFieldsList, null, false, null, false, null, null, SearchDFSConstants.SEARCH_FEATURE_TYPE.NONE, null, language, facetConfig, false, null, analyticsParams);
    }

    /**
     * This fixes truePublicSearch to false and the retry count to 10, and passes no summary,
     * scoring data or browser timezone. Unlike the public overloads, it forwards a caller-supplied
     * userZuid.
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
     * This overload has no shared-folder parameters. Shared-folder search is turned off, and
     * summaryConfig and userZuid are passed as null.
     */
    @Override
    public SearchResults search(String apiKey, int start, int noOfResults, boolean userSearch, boolean sharedSearch, boolean groupSearch, boolean publicSearch, boolean orgPublicSearch, boolean sharedByUser, boolean sharedToGroup, boolean sharedToMe, SortConfig sortConfig, JSONObject recordBoostObj, JSONArray analyticsParamsObj, ArrayList servicesList, String indexKey, int moduleId, ArrayList includeList, ArrayList excludeList, ArrayList categExcludeList, HashMap orFilterCriteriaMap, HashMap andFilterCriteriaMap, HashMap notFilterCriteriaMap, boolean fetchSearchResults, boolean fetchSpellSuggestion, boolean advanceSearch, boolean fetchAllFields, ArrayList fetchFieldsList, String queryId, boolean workSpaceSearch, ArrayList workSpaceIdsList, String plainQuery, SearchDFSConstants.SEARCH_FEATURE_TYPE feature_type, String remoteIp, String language, FacetConfig facetConfig, boolean isFindMatchingFields, SearchQueryHolder searchQueryHolder, AnalyticsParams analyticsParams) throws Exception {
        
        return search(apiKey, start, noOfResults, userSearch, sharedSearch, groupSearch, 
                        publicSearch, orgPublicSearch, sharedByUser, sharedToGroup, sharedToMe, sortConfig, recordBoostObj, analyticsParamsObj, null, servicesList, null, indexKey, moduleId, includeList, excludeList, categExcludeList, 
                        orFilterCriteriaMap, andFilterCriteriaMap, notFilterCriteriaMap, fetchSearchResults, 
                        fetchSpellSuggestion, advanceSearch, fetchAllFields, fetchFieldsList, queryId, workSpaceSearch,workSpaceIdsList, false, null, plainQuery, feature_type, remoteIp, language, facetConfig, isFindMatchingFields, searchQueryHolder, analyticsParams);
    }

    /**
     * This supplies the defaults the longer overloads expect: a fresh ValidationObject,
     * truePublicSearch false, no summary, scoring data or timezone, full results rather than a
     * count only, and 10 retries.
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
    
    @Override
    public void warmSearcher(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String serviceName = request.getParameter("service");
        String storeName = request.getParameter("index_key");
        Map<String, String> requestParamMap = SearchGridUtil.getRequestParamMapForSearch(request,true);
        // The warm-up query is built from the same request parameter map as a search, read with
        // the flag set to true.
        String query = extractQuery(requestParamMap, serviceName, storeName);
        // parseBoolean yields false for a missing parameter. Only "true", in any case, enables the
        // shared index.
        boolean isSharedIndex = Boolean.parseBoolean(request.getParameter("isSharedIndex"));
        ZSSearchUtil zssearchUtil = new ZSSearchUtil();
        zssearchUtil.warmSearcher(serviceName, storeName, query, null, isSharedIndex);
    }
    
    /**
     * This pass-through inserts a null userZuid, so it never narrows the search to one user.
     */
    private SearchResults search(String apiKey, int start, int noOfResults, boolean userSearch, boolean sharedSearch, boolean groupSearch, boolean publicSearch, boolean truePublicSearch, boolean orgPublicSearch, boolean sharedByUser, boolean sharedToGroup, boolean sharedToMe, SortConfig sortConfig, JSONObject recordBoostObj, JSONArray analyticsParamsObj, SummaryConfig summaryConfig, ArrayList servicesList, String indexKey, int moduleId, ArrayList includeList, ArrayList excludeList, ArrayList categExcludeList, HashMap orFilterCriteriaMap, HashMap andFilterCriteriaMap, HashMap notFilterCriteriaMap, boolean fetchSearchResults, boolean fetchSpellSuggestion, boolean advanceSearch, boolean fetchAllFields, ArrayList fetchFieldsList, String queryId, boolean workSpaceSearch, ArrayList workSpaceIdsList, boolean sharedFolderSearch, ArrayList sharedFolderIdsList, JSONObject scoringDataObj, String userBrowerTimezone, boolean returnOnlyCountIfMoreResults, int noOfSearchRetries, ValidationObject validationObject, String plainQuery, SearchDFSConstants.SEARCH_FEATURE_TYPE feature_type, String remoteIp, String language, FacetConfig facetConfig, boolean isFindMatchingFields, SearchQueryHolder searchQueryHolder, AnalyticsParams analyticsParams) throws Exception {
        
        return search(apiKey, start, noOfResults, userSearch, sharedSearch, groupSearch, 
                        publicSearch, truePublicSearch, orgPublicSearch, sharedByUser, sharedToGroup, sharedToMe, sortConfig, recordBoostObj, analyticsParamsObj, summaryConfig, servicesList, null, indexKey, moduleId, includeList, excludeList, categExcludeList, 
                        orFilterCriteriaMap, andFilterCriteriaMap, notFilterCriteriaMap, fetchSearchResults, 
                        fetchSpellSuggestion, advanceSearch, fetchAllFields, fetchFieldsList, queryId, workSpaceSearch,workSpaceIdsList, sharedFolderSearch, sharedFolderIdsList, scoringDataObj, userBrowerTimezone, returnOnlyCountIfMoreResults, noOfSearchRetries,
                        validationObject, plainQuery, feature_type, remoteIp, language, facetConfig, isFindMatchingFields, searchQueryHolder, analyticsParams, null);
    }
    
    /**
     * Same defaults as the public overload above: a fresh ValidationObject per call,
     * truePublicSearch false and 10 retries.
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
     * Every argument is forwarded unchanged to the next overload, with one trailing null added.
     */
    @Override
    public SearchResults search(String apiKey, int start, int noOfResults, boolean userSearch, boolean sharedSearch, boolean groupSearch, boolean publicSearch, boolean truePublicSearch, boolean orgPublicSearch, boolean sharedByUser, boolean sharedToGroup, boolean sharedToMe, SortConfig sortConfig, JSONObject recordBoostObj, JSONArray analyticsParamsObj, SummaryConfig summaryConfig, ArrayList servicesList, String userZuid, String indexKey, int moduleId, ArrayList includeList, ArrayList excludeList, ArrayList categExcludeList, HashMap orFilterCriteriaMap, HashMap andFilterCriteriaMap, HashMap notFilterCriteriaMap, boolean fetchSearchResults, boolean fetchSpellSuggestion, boolean advanceSearch, boolean fetchAllFields, ArrayList fetchFieldsList, String queryId, boolean workSpaceSearch, ArrayList workSpaceIdsList, boolean sharedFolderSearch, ArrayList sharedFolderIdsList, JSONObject scoringDataObj, String timeZoneFromRequest, boolean returnOnlyCountIfMoreResults, int noOfSearchRetries, ValidationObject validationObject, String plainQuery, SearchDFSConstants.SEARCH_FEATURE_TYPE feature_type, String remoteIp, String language, FacetConfig facetConfig, boolean isFindMatchingFields, SearchQueryHolder searchQueryHolder, AnalyticsParams analyticsParams) throws Exception {
        
        return search(apiKey, start, noOfResults, userSearch, sharedSearch, groupSearch, 
                        publicSearch, truePublicSearch, orgPublicSearch, sharedByUser, sharedToGroup, sharedToMe, sortConfig, recordBoostObj, analyticsParamsObj, summaryConfig, servicesList, userZuid, indexKey, moduleId, includeList, excludeList, categExcludeList, 
                        orFilterCriteriaMap, andFilterCriteriaMap, notFilterCriteriaMap, fetchSearchResults, 
                        fetchSpellSuggestion, advanceSearch, fetchAllFields, fetchFieldsList, queryId, workSpaceSearch,workSpaceIdsList, sharedFolderSearch, sharedFolderIdsList, scoringDataObj, timeZoneFromRequest, returnOnlyCountIfMoreResults, noOfSearchRetries,
                        validationObject, plainQuery, feature_type, remoteIp, language, facetConfig, isFindMatchingFields, searchQueryHolder, analyticsParams, null);
    }

}
