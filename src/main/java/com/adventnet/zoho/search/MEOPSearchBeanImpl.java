/*
 * Runs keyword, vector and hybrid searches for a setup with no per-request user identity: the
 * identity hooks return fixed values (-1 ids, empty login name, no OAuth case), and every request
 * uses the API key looked up from the configured service name. Each public entry point unpacks an
 * input query object, fills in defaults such as sort, filters and empty analytics arrays, then
 * forwards to an inherited long-form search method. Vector and hybrid requests first turn their
 * text query into an embedding through addVectorParams. Hits are checked by the MEOPSearcher that
 * getSearcherInstance returns.
 */
package com.adventnet.zoho.search;

import com.adventnet.zoho.agent.OPHybridSearchInputQueryObject;
import com.adventnet.zoho.agent.OPSearchInputQueryObject;
import com.adventnet.zoho.agent.OPVectorSearchInputQueryObject;
import com.adventnet.zoho.search.category.CategoryProcessorObject;
import com.adventnet.zoho.search.category.DrillDownCategoryDataServer;
import com.adventnet.zoho.search.category.DrillSidewaysCategoryDataServer;
import com.adventnet.zoho.search.category.FacetConfig;
import com.adventnet.zoho.search.plugin.EmbeddingModelPlugin;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.util.AppResourcesProperties;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServerUtil;
import com.adventnet.zoho.search.vector.VectorizerConfig;

import java.io.File;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.lucene.queryparser.classic.QueryParser;
import org.json.JSONArray;
import org.json.JSONObject;

public class MEOPSearchBeanImpl extends SearchBeanImpl implements MEOPSearchBean
{
    /**
     * Read once when the class loads, with a built-in default when the property is absent; it
     * picks the API key for every search and forms the default "service:" filter for vector and
     * hybrid queries.
     */
    private static final String SERVICENAME = AppResourcesProperties.getProperty("SERVICENAME", "ziasearch");
    /**
     * Static, so shared by all instances: filled by the first request that lacks a time zone and
     * reused after that.
     */
    private static String timeZone;

    /**
     * A request zone with non-blank text is returned as given; trimming is only used for the blank
     * test, so " Asia/Kolkata" keeps its leading space. Both public-search flags are ignored here.
     */
    @Override
    protected String getTimeZone(String timeZoneFromRequest, boolean publicSearch, boolean truePublicSearch) throws Exception {

        // Falls back to the system default zone when the request carries none
        if (timeZoneFromRequest != null && !timeZoneFromRequest.trim().isEmpty()){
            return timeZoneFromRequest;
        }
        else {
            // Only the first fallback reads the JVM default; the cached string is returned
            // afterwards even if the JVM default zone later changes.
            if (timeZone == null) {
                ZoneId zoneId = ZoneId.systemDefault();
                timeZone = zoneId.toString();
            }
            return timeZone;
        }
    }

    
    @Override
    protected long getZOID() {
        return -1;
    }
    
    @Override
    protected boolean isOAuthApikeyCase(){
        return false;
    }
    
    @Override
    protected boolean isOrgOAuthTokenCase(){
        return false;
    }
    
    /**
     * Converts the numeric id to its decimal text with no lookup, e.g. 42 becomes "42".
     */
    @Override
    protected String getUserForZUID(long zuid) throws Exception {
        return ""+zuid;
    }
    
    @Override
    protected String getLoginName() {
        return "";
    }

    @Override
    protected long getZUID() {
        return -1;
    }
    
    /**
     * Both names are ignored, so every caller gets a fresh MEOPSearcher whatever the service or
     * store.
     */
    @Override
    protected Searcher getSearcherInstance(String serviceName, String storeName)
    {
        return new MEOPSearcher();
    }

    /**
     * Changes the caller's input object in place: its sort array, its facet fetch flag and its
     * not-filter map may all be modified before the private processSearchRequest is called.
     */
    @Override
    public SearchResults search(String ZSOID, OPSearchInputQueryObject opSearchInputQueryObject) throws Exception 
    {
        // The key is derived from the configured service name, not from ZSOID, so every
        // organisation's request resolves the same key here.
        String apiKey = SearchGridUtil.getKeyForName(SERVICENAME);
        
        // A missing sort becomes a one-element array holding a default Sort, so SortConfig always
        // receives a non-null array and the caller's object now holds it too.
        if(opSearchInputQueryObject.getSort() == null) 
        {
            opSearchInputQueryObject.setSort(new Sort[]{new Sort()});
        }
        
        SortConfig sortConfig = new SortConfig(opSearchInputQueryObject.getSort());

        JSONArray analyticsParamsObj = opSearchInputQueryObject.getAnalyticsParamsObj();

        if(analyticsParamsObj == null)
        {
            analyticsParamsObj = new JSONArray();
        }
        
        FacetConfig facetConfig = opSearchInputQueryObject.getFacetConfig();
        SummaryConfig summaryConfig = opSearchInputQueryObject.getSummaryConfig();
        String moduleIdStr = opSearchInputQueryObject.getModuleId();
        // Integer.parseInt throws NumberFormatException for a null or non-numeric module id,
        // before any search work is done.
        int moduleId = Integer.parseInt(moduleIdStr);
        CategoryProcessorObject categoryProcessorObject = null;
        
        if(facetConfig != null) 
        {
            String categoryId = facetConfig.getCategoryId();
            String pathTraversed = facetConfig.getPathTraversed();
            boolean fetchCategories = facetConfig.isFetchCategories();

            // Categories are built only when requested and only when a category definition file
            // exists under the server home's conf directory, named from the service name resolved
            // back from the API key plus "_category_defn.xml".
            if(fetchCategories) 
            {
                String orgServiceName = SearchGridUtil.getNameForKey(apiKey);
                String serverHome = ServerUtil.getServerHomeURL();
                File file = new File(serverHome, "conf" + File.separator + "zohosearch" + File.separator + orgServiceName + "_category_defn.xml");
                if(file.exists())
                {
                    String dswCategIds = facetConfig.getDswCategoryIds();
                    String timezone = getTimeZone(opSearchInputQueryObject.getTimezone(), false, false);
                    // Drill-sideways ids take priority: when they are present, the category id and
                    // traversed path are not read. Both branches use the request zone resolved
                    // with both public-search flags false, plus the facet config's category count.
                    if(dswCategIds != null)
                    {
                        DrillSidewaysCategoryDataServer drillSidewaysCategoryDataServer = new DrillSidewaysCategoryDataServer(orgServiceName, ZSOID, timezone, facetConfig.getCategoryCount());
                        categoryProcessorObject = drillSidewaysCategoryDataServer.getCategoryObject(dswCategIds);
                    }
                    else
                    {
                        DrillDownCategoryDataServer drillDownCategoryDataServer = new DrillDownCategoryDataServer(orgServiceName, ZSOID, timezone, facetConfig.getCategoryCount());
                        categoryProcessorObject = drillDownCategoryDataServer.getCategoryObject(categoryId, pathTraversed);
                    }
                }
                else 
                {
                    // With no definition file, fetching is switched off on the caller's facet
                    // config, so the config forwarded below reads false and
                    // categoryProcessorObject stays null.
                    facetConfig.setFetchCategories(false);
                }
            }
        }

        // Exclude documents whose doc type is "1"
        HashMap notFilterMap = opSearchInputQueryObject.getNotFilterMap();
        // HashMap.put replaces any not-filter already stored under the doc-type key in the
        // caller's map with this one-value list.
        ArrayList notFilterCriteriaList = new ArrayList();
        notFilterCriteriaList.add("1");
        notFilterMap.put(LuceneIndexConstants.get(LuceneIndexConstants.Field.DOC_TYPE,false), notFilterCriteriaList);

        // The null vector argument makes this path a plain keyword search.
        SearchResults searchResults = processSearchRequest(
                                        ZSOID,
                                        opSearchInputQueryObject.getZuid(), 
                                        opSearchInputQueryObject.getSearchQueryHolder(),
                                        apiKey,
                                        null,
                                        opSearchInputQueryObject.getStart(),
                                        opSearchInputQueryObject.getNoOfResults(),
                                        sortConfig,
                                        facetConfig,
                                        categoryProcessorObject,
                                        summaryConfig,
                                        analyticsParamsObj,
                                        opSearchInputQueryObject.getValidationObject(),
                                        moduleId,
                                        opSearchInputQueryObject.isFetchAllFields(),
                                        opSearchInputQueryObject.getFieldToFetch(),
                                        opSearchInputQueryObject.getNoOfSearchRetries(),
                                        opSearchInputQueryObject.getOrFilterMap(),
                                        opSearchInputQueryObject.getAndFilterMap(),
                                        notFilterMap,
                                        opSearchInputQueryObject.isReturnOnlyCountIfMoreResults());
        return searchResults;
    }

    /**
     * Forwards with a default sort and without facets, categories or summary, passing an empty
     * analytics array.
     */
    @Override
    public SearchResults vectorSearch(String ZSOID, OPVectorSearchInputQueryObject opVectorSearchInputQueryObject) throws Exception
    {
        SearchResults searchResults;
        String apiKey = SearchGridUtil.getKeyForName(SERVICENAME);
        SortConfig sortConfig = new SortConfig(new Sort());
        JSONObject vectorParams = null;
        String moduleIdStr = opVectorSearchInputQueryObject.getModuleId();
        int moduleId = Integer.parseInt(moduleIdStr);

        // If either the vector field or the text query is null, vectorParams stays null and the
        // request goes on without an embedding.
        if(opVectorSearchInputQueryObject.getVectorField() != null && opVectorSearchInputQueryObject.getVectorStringQuery() != null)
        {
            vectorParams = addVectorParams(opVectorSearchInputQueryObject.getVectorField(), opVectorSearchInputQueryObject.getVectorStringQuery());
        }
        // An empty or missing filter becomes "service:" plus SERVICENAME, written into the input
        // object before its query holder is read below.
        if(opVectorSearchInputQueryObject.getFilterQuery() == null || opVectorSearchInputQueryObject.getFilterQuery().isEmpty())
        {
            opVectorSearchInputQueryObject.setFilterQuery("service:" + MEOPSearchBeanImpl.SERVICENAME);
        }
                
        searchResults = processSearchRequest(
                ZSOID,
                opVectorSearchInputQueryObject.getZuid(),
                opVectorSearchInputQueryObject.getSearchQueryHolder(),
                apiKey,
                vectorParams,
                opVectorSearchInputQueryObject.getStart(),
                opVectorSearchInputQueryObject.getNoOfResults(),
                sortConfig,
                null,
                null,
                null,
                new JSONArray(),
                opVectorSearchInputQueryObject.getValidationObject(),
                moduleId,
                opVectorSearchInputQueryObject.isFetchAllFields(),
                opVectorSearchInputQueryObject.getFieldToFetch(),
                opVectorSearchInputQueryObject.getNoOfSearchRetries(),
                opVectorSearchInputQueryObject.getOrFilterMap(),
                opVectorSearchInputQueryObject.getAndFilterMap(),
                opVectorSearchInputQueryObject.getNotFilterMap(),
                opVectorSearchInputQueryObject.isReturnOnlyCountIfMoreResults());

        return searchResults;
    }

    /**
     * Builds two query holders from the same keyword and filter text and passes both, together
     * with the embedding and the raw vector text, to the inherited hybridSearch overload. The API
     * key fills both of the first two arguments.
     */
    @Override
    public SearchResults hybridSearch(String ZSOID, OPHybridSearchInputQueryObject opHybridSearchInputQueryObject) throws Exception
    {
        String apiKey = SearchGridUtil.getKeyForName(SERVICENAME);
        SortConfig sortConfig = new SortConfig(new Sort());

        JSONObject vectorParams = null;
        String moduleIdStr = opHybridSearchInputQueryObject.getModuleId();
        int moduleId = Integer.parseInt(moduleIdStr);

        if(opHybridSearchInputQueryObject.getVectorField() != null && opHybridSearchInputQueryObject.getVectorStringQuery() != null)
        {
            vectorParams = addVectorParams(opHybridSearchInputQueryObject.getVectorField(), opHybridSearchInputQueryObject.getVectorStringQuery());
        }
        if(opHybridSearchInputQueryObject.getFilterQuery() == null || opHybridSearchInputQueryObject.getFilterQuery().isEmpty())
        {
            opHybridSearchInputQueryObject.setFilterQuery("service:" + MEOPSearchBeanImpl.SERVICENAME);
        }

        String keyWordQuery = opHybridSearchInputQueryObject.getKeyWordQuery();
        String filterQuery = opHybridSearchInputQueryObject.getFilterQuery();
        // The first call always ANDs the keyword query with the filter; the second keeps only the
        // filter when vectorParams is non-null. When no embedding was made, both holders carry the
        // same combined query.
        SearchQueryHolder searchQueryHolder = getSearchQueryHolder(keyWordQuery, filterQuery, null);
        SearchQueryHolder vectorSearchQueryHolder = getSearchQueryHolder(keyWordQuery, filterQuery, vectorParams);
        ArrayList fieldToFetch = opHybridSearchInputQueryObject.getFieldToFetch();

        // A null field list becomes an empty list, so the callee never receives null here.
        if(fieldToFetch == null)
        {
            fieldToFetch = new ArrayList();
        }

        // Analytics carry nothing but a zero count and the "NOT SET" label, the same values
        // processSearchRequest uses.
        AnalyticsParams analyticsParams = new AnalyticsParams(null, null, null, 0, null, null, null, null, "NOT SET");
        return hybridSearch(
                apiKey,
                apiKey,
                opHybridSearchInputQueryObject.getStart(),
                opHybridSearchInputQueryObject.getNoOfResults(),
                true,
                true,
                true,
                false,
                false,
                false,
                false,
                false,
                false,
                sortConfig,
                null,
                new JSONArray(),
                null,
                null,
                opHybridSearchInputQueryObject.getZuid(),
                ZSOID,
                moduleId,
                new ArrayList(),
                new ArrayList(),
                new ArrayList(),
                opHybridSearchInputQueryObject.getOrFilterMap(),
                opHybridSearchInputQueryObject.getAndFilterMap(),
                opHybridSearchInputQueryObject.getNotFilterMap(),
                true,
                false,
                true,
                opHybridSearchInputQueryObject.isFetchAllFields(),
                fieldToFetch,
                null,
                false,
                new ArrayList(),
                false,
                new ArrayList(),
                null,
                null,
                opHybridSearchInputQueryObject.isReturnOnlyCountIfMoreResults(),
                opHybridSearchInputQueryObject.getNoOfSearchRetries(),
                opHybridSearchInputQueryObject.getValidationObject(),
                null,
                SearchDFSConstants.SEARCH_FEATURE_TYPE.NONE,
                null,
                null,
                null,
                false,
                searchQueryHolder,
                vectorSearchQueryHolder,
                analyticsParams,
                vectorParams,
                opHybridSearchInputQueryObject.getVectorStringQuery());
    }

    /**
     * Shared step for keyword and vector search: maps the request values onto the inherited
     * long-form processSearchRequest, giving an empty string, fixed flags and empty lists for
     * options this setup never sets. validationObject must be non-null because it is read first,
     * and the positional order must match the inherited signature.
     */
    private SearchResults processSearchRequest(String ZSOID, String zuid, SearchQueryHolder searchQueryHolder, String apiKey, JSONObject vectorParams, int start, int noOfResults, SortConfig sortConfig, FacetConfig facetConfig, CategoryProcessorObject categoryProcessorObject, SummaryConfig summaryConfig, JSONArray analyticsParamsObj, ValidationObject validationObject, int moduleId, boolean isFetchAllFields, ArrayList fieldsToFetch, int noOfSearchRetries, HashMap orFilterCriteriaMap, HashMap andFilterCriteriaMap, HashMap notFilterCriteriaMap, boolean returnOnlyCountIfMoreResults) throws Exception
    {
        // With validation disabled, no fields are fetched and summary and facet configs become
        // null, but a category processor built earlier is still passed on.
        if(validationObject.isValidationDisabled()) {
            isFetchAllFields = false;
            fieldsToFetch = new ArrayList();
            summaryConfig = null;
            facetConfig = null;
        }
        AnalyticsParams analyticsParams = new AnalyticsParams(null, null, null, 0, null, null, null, null, "NOT SET");
        SearchResults searchResults = processSearchRequest(
                apiKey,
                start, 
                noOfResults,
                true,
                true,
                true,
                false,
                false,
                false,
                false,
                false,
                false,
                sortConfig,
                null,
                analyticsParamsObj,
                summaryConfig,
                null,
                ZSOID,
                moduleId,
                zuid,
                "",
                new ArrayList(),
                new ArrayList(),
                new ArrayList(),
                orFilterCriteriaMap,
                andFilterCriteriaMap,
                notFilterCriteriaMap,
                facetConfig,
                null,
                categoryProcessorObject,
                true,
                false,
                true,
                isFetchAllFields,
                fieldsToFetch,
                null,
                false,
                new ArrayList(),
                false,
                new ArrayList(),
                null,
                returnOnlyCountIfMoreResults,
                noOfSearchRetries,
                validationObject,
                null,
                SearchDFSConstants.SEARCH_FEATURE_TYPE.NONE,
                null,
                null,
                false,
                searchQueryHolder,
                analyticsParams,
                vectorParams);
        return searchResults;
    }

    /**
     * Returns a holder with one query string set through setQuery; the vector data itself is not
     * stored in the holder.
     */
    protected SearchQueryHolder getSearchQueryHolder(String mainQuery, String filterQuery, JSONObject vectorParams) throws Exception
    {
        SearchQueryHolder searchQueryHolder = new SearchQueryHolder();

        // A vector query only keeps the filter; a keyword query is ANDed with it
        if(vectorParams != null)
        {
            mainQuery = filterQuery;
        }
        else
        {
            // e.g. filter "service:x" and main query "title:report" are combined by combineQueries
            // with the AND operator into one query string.
            mainQuery = combineQueries(filterQuery, mainQuery, QueryParser.Operator.AND);
        }
        searchQueryHolder.setQuery(mainQuery);

        return searchQueryHolder;
    }
    /**
     * Wraps the text as a single document with id 1, asks the embedding plugin for its vector
     * under a fixed config, and reads the vector back from data.embeddings under the key "1".
     * Returns an object holding the field name under vectorField and the vector text under
     * vectorStrValue. A response missing any of these keys makes org.json throw, and that
     * exception reaches the caller.
     */
    private static JSONObject addVectorParams(String vectorFieldName, String vectorStringQuery) throws Exception
    {
        EmbeddingModelPlugin embeddingModulePlugin = PluginProvider.getEmbeddedModelPlugin();
        JSONObject documentsObject = new JSONObject();
        JSONArray contentArray = new JSONArray();
        JSONObject contentObject = new JSONObject();
        contentObject.put("id", 1);
        contentObject.put("document", vectorStringQuery);
        contentArray.put(contentObject);
        documentsObject.put("documents", contentArray);
        VectorizerConfig vectorizerConfig = new VectorizerConfig("float32", null, "384", new HashMap());
        String embeddedValue = embeddingModulePlugin.getEmbedding(documentsObject, vectorizerConfig);
        JSONObject vectorResponseObj = new JSONObject(embeddedValue).getJSONObject("data").getJSONObject("embeddings");
        // SearchGridUtil converts the embedding array into the string stored as vectorStrValue.
        String vectorDataValueStr = SearchGridUtil.getVectorDataStr(vectorResponseObj.getJSONArray("1"));
        JSONObject vectorParams = new JSONObject();
        vectorParams.put("vectorField", vectorFieldName);
        vectorParams.put("vectorStrValue", vectorDataValueStr);
        return vectorParams;
    }
}
