package com.adventnet.zoho.search.bean;

import com.adventnet.zoho.search.AnalyticsParams;
import com.adventnet.zoho.search.SearchQueryHolder;
import com.adventnet.zoho.search.SearchQueryObject;
import com.adventnet.zoho.search.SortConfig;
import com.adventnet.zoho.search.SummaryConfig;
import com.adventnet.zoho.search.ValidationObject;
import com.adventnet.zoho.search.category.FacetConfig;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.util.SearchDFSConstants;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Search contract covering servlet-driven search, parameterised search, and the vector and hybrid
 * variants.
 */
public interface SearchBean
{
    /**
     * Writes to the response directly and returns void, so its output goes only through the
     * HttpServletResponse.
     */
    public void search(HttpServletRequest request,HttpServletResponse response,boolean forIpadApp) throws Exception;
    
    /**
     * Adds debug and uppercase flags to the three-argument servlet overload.
     */
    public void search(HttpServletRequest request,HttpServletResponse response,boolean forIpadApp,boolean debug, boolean uppercase) throws Exception;
    
    /**
     * 
     * Method to return the search results from the search Server.
     * 
     * @param APP_NAME Application Name
     * @param query Query String to Search.
     * @param start Start Index.
     * @param rows Number of Rows to Return.
     * @param orderByColumnJSON List of JSONObjects to Order By the Search Results.
     * @param useTempIndex Temporary Index.
     * @param requestMap Extra Parameters to Pass.
     */
    public SearchResults search(String APP_NAME, String query, int start, int rows, SortConfig orderByColumnJSON, JSONObject requestMap,
    		JSONArray facetNames, boolean executeImmediatley, ArrayList facetList, ArrayList summaryList, boolean useTempIndex, String facetTokenList, FacetConfig facetConfig) throws Exception;
    
    /**
     * 
     * Method to return the search results from the search Server.
     * 
     * @param APP_NAME Application Name
     * @param start Start Index.
     * @param rows Number of Rows to Return.
     * @param orderByColumnJSON List of JSONObjects to Order By the Search Results.
     * @param useTempIndex Temporary Index.
     * @param requestMap Extra Parameters to Pass.
     */
    public SearchResults search(String APP_NAME, int start, int rows, boolean useTempIndex, boolean enableHighlight, boolean executeImmediatley, boolean useCache, boolean enableFacet, boolean enableExactFacet, boolean enableGrouping, boolean enableExactGrouping, SortConfig orderByColumnJSON, JSONObject requestMap,
            JSONArray facetList, ArrayList summaryList, String facetFilterValue, int userNumberPartition, ArrayList ipAdrIgnoreModules, ArrayList custFilterList, ArrayList subHeader, HashMap countryCodeAndCacheInfo,
            HashMap groupByInfo, HashMap facetSortList, boolean enableBoostedGrouping, boolean enableBoostedFaceting, boolean enableBoostedSorting, boolean enableExcludeFilter, ArrayList excludeValue, String customData, boolean runOverCached, ArrayList custContextList, String token, SearchDFSConstants.SEARCH_FEATURE_TYPE featureScope, String ipAdrToBypass, String countryCode, FacetConfig facetConfig, boolean debug, SearchQueryHolder holder, AnalyticsParams analyticsParams) throws Exception;
    
    /**
     * Matches the preceding overload except for two extra arguments, boolean internalExclude and
     * ArrayList udwInternalExcludeList, placed before token. Overload choice therefore depends on
     * argument count. Many adjacent booleans are positional, so swapping two of them still
     * compiles.
     */
    public SearchResults search(String APP_NAME, int start, int rows, boolean useTempIndex, boolean enableHighlight, boolean executeImmediatley, boolean useCache, boolean enableFacet, boolean enableExactFacet, boolean enableGrouping, boolean enableExactGrouping, SortConfig orderByColumnJSON, JSONObject requestMap,
            JSONArray facetObjList, ArrayList summaryList, String facetIncludeList, int userNumberPartition, ArrayList ipAdrIgnoreModules, ArrayList custFilterList, ArrayList subHeader, HashMap countryCodeAndCacheInfo,
            HashMap groupedObjectList, HashMap facetSortList, boolean enableBoostedGrouping, boolean enableBoostedFaceting, boolean enableBoostedSorting, boolean enableExcludeFilter, ArrayList excludeFilterList, String customData, boolean runOverCached, ArrayList custContextList, boolean internalExclude, ArrayList udwInternalExcludeList, String token, SearchDFSConstants.SEARCH_FEATURE_TYPE featureScope, String ipAdrToBypass, String countryCode, FacetConfig facetConfig, boolean debug, SearchQueryHolder holder, AnalyticsParams analyticsParams) throws Exception;
    
    /**
     * Method to return the search results from the search Server passing the <code>SummaryConfig</code> object.
     * 
     * @param APP_NAME Application Name.
     * @param start Start Index.
     * @param rows Number of Rows to Return.
     * @param useTempIndex Temporary Index.
     * @param enableHighlight Enables the Highlight of the search Results.
     * @param executeImmediatley Perform the search immediately or cache the request.
     * @param useCache Use the cache.
     * @param enableFacet Enables the facets.
     * @param enableExactFacet Enable exact Facets.
     * @param enableGrouping Enable Grouping of the data.
     * @param enableExactGrouping Enable exact Grouping of the data.
     * @param orderByColumnJSON List of JSONObjects to Order By the Search Results.
     * @param requestMap Extra Parameters to Pass.
     * @param facetObjList JSONArray Object containing the Facets.
     * @param summaryConfig SummaryConfig.
     * @param facetIncludeList Include Facet Token List.
     * @param facetExcludeList Exclude Facet Token List.
     * @param userNumberPartition User Number Partition.
     * @param ipAdrIgnoreModules IP Address Module Names.
     * @param countryCodeAndCacheInfo Country Code and Cache Info Map.
     * @param groupedObjectList Group By Info Map.
     * @param facetSortList Facet Sort Order List.
     * @param enableBoostedGrouping Enable Boosted Grouping.
     * @param enableBoostedFaceting Enable Boosted Faceting.
     * @param enableBoostedSorting Enable Boosted Sorting.
     * @param excludeFilter Exclude the Filter.
     * @param excludeFilterList Exclude Filter List.
     * @param internalExclude Internal Exclude List.
     * @param udwInternalExcludeList UDW Internal Exclude List.
     * @param token SummaryQueryToken.
     * @param userSessionID The User session ID.
     * @param subHeader Sub Header List.
     * @param businessConfig businessConfig.
     * @param authEnabled to enable authentication
     * @return SearchResults object which containing the results.
     * @throws Exception Search Exception.
     */
    public SearchResults search(String APP_NAME, int start, int rows, boolean useTempIndex, boolean isShardParallelMergedEnabled, boolean enableHighlight, boolean executeImmediatley, boolean useCache, boolean enableFacet, boolean enableExactFacet, boolean enableGrouping, boolean enableExactGrouping, SortConfig orderByColumnJSON, JSONObject requestMap,
            JSONArray facetObjList, SummaryConfig summaryConfig, ArrayList excludeScoreList, String facetIncludeList, String facetExcludeList, int userNumberPartition, ArrayList ipAdrIgnoreModules, ArrayList custFilterList, ArrayList subHeader, HashMap countryCodeAndCacheInfo,
            HashMap groupedObjectList, HashMap facetSortList, boolean enableBoostedGrouping, boolean enableBoostedFaceting, boolean enableBoostedSorting, boolean excludeFilter, ArrayList excludeFilterList, String customData, boolean runOverCached, ArrayList custContextList, boolean internalExclude, ArrayList udwInternalExcludeList, JSONObject businessConfig, String token, boolean authEnabled, int assignFactor, ValidationObject validationObject, String userSessionID, SearchDFSConstants.SEARCH_FEATURE_TYPE featureScope, String ipAdrToBypass, String countryCode, FacetConfig facetConfig, boolean debug, SearchQueryHolder searchQueryHolder, AnalyticsParams analyticsParams) throws Exception ;

    /**
     * Method to return the search results from the search Server passing the <code>SummaryConfig</code> object.
     * 
     * @param APP_NAME Application Name.
     * @param start Start Index.
     * @param rows Number of Rows to Return.
     * @param useTempIndex Temporary Index.
     * @param enableHighlight Enables the Highlight of the search Results.
     * @param executeImmediatley Perform the search immediately or cache the request.
     * @param useCache Use the cache.
     * @param enableFacet Enables the facets.
     * @param enableExactFacet Enable exact Facets.
     * @param enableGrouping Enable Grouping of the data.
     * @param enableExactGrouping Enable exact Grouping of the data.
     * @param orderByColumnJSON List of JSONObjects to Order By the Search Results.
     * @param requestMap Extra Parameters to Pass.
     * @param facetObjList JSONArray Object containing the Facets.
     * @param summaryConfig SummaryConfig.
     * @param facetIncludeList Include Facet Token List.
     * @param facetExcludeList Exclude Facet Token List.
     * @param userNumberPartition User Number Partition.
     * @param ipAdrIgnoreModules IP Address Module Names.
     * @param countryCodeAndCacheInfo Country Code and Cache Info Map.
     * @param groupedObjectList Group By Info Map.
     * @param facetSortList Facet Sort Order List.
     * @param enableBoostedGrouping Enable Boosted Grouping.
     * @param enableBoostedFaceting Enable Boosted Faceting.
     * @param enableBoostedSorting Enable Boosted Sorting.
     * @param excludeFilter Exclude the Filter.
     * @param excludeFilterList Exclude Filter List.
     * @param internalExclude Internal Exclude List.
     * @param udwInternalExcludeList UDW Internal Exclude List.
     * @param token SummaryQueryToken.
     * @param userSessionID The User session ID.
     * @param subHeader Sub Header List.
     * @param businessConfig businessConfig.
     * @param authEnabled to enable authentication
     * @return SearchResults object which containing the results.
     * @throws Exception Search Exception.
     */
    public SearchResults search(String APP_NAME, int start, int rows, boolean useTempIndex, boolean isShardParallelMergedEnabled, boolean enableHighlight, boolean executeImmediatley, boolean useCache, boolean enableFacet, boolean enableExactFacet, boolean enableGrouping, boolean enableExactGrouping, SortConfig orderByColumnJSON, JSONObject requestMap,
            JSONArray facetObjList, SummaryConfig summaryConfig, ArrayList excludeScoreList, String facetIncludeList, String facetExcludeList, int userNumberPartition, ArrayList ipAdrIgnoreModules, ArrayList custFilterList, ArrayList subHeader, HashMap countryCodeAndCacheInfo,
            HashMap groupedObjectList, HashMap facetSortList, boolean enableBoostedGrouping, boolean enableBoostedFaceting, boolean enableBoostedSorting, boolean excludeFilter, ArrayList excludeFilterList, String customData, boolean runOverCached, ArrayList custContextList, boolean internalExclude, ArrayList udwInternalExcludeList, JSONObject businessConfig, String token, boolean authEnabled, int assignFactor, ValidationObject validationObject, String userSessionID, SearchDFSConstants.SEARCH_FEATURE_TYPE featureScope, String ipAdrToBypass, String countryCode, FacetConfig facetConfig, boolean debug, SearchQueryHolder searchQueryHolder, AnalyticsParams analyticsParams, JSONObject CLUSTER_OFFLINE_DETAILS) throws Exception;

    /**
     * Mirrors the long search overload with CLUSTER_OFFLINE_DETAILS, but adds query after APP_NAME
     * and emptyEmbeddingField at the end. It also takes a String vectorExtraParameters where that
     * overload takes token.
     */
    public SearchResults vectorSearch(String APP_NAME, String query, int start, int rows, boolean useTempIndex, boolean isShardParallelMergedEnabled, boolean enableHighlight, boolean executeImmediatley, boolean useCache, boolean enableFacet, boolean enableExactFacet, boolean enableGrouping, boolean enableExactGrouping, SortConfig orderByColumnJSON, JSONObject requestMap,
            JSONArray facetObjList, SummaryConfig summaryConfig, ArrayList excludeScoreList, String facetIncludeList, String facetExcludeList, int userNumberPartition, ArrayList ipAdrIgnoreModules, ArrayList custFilterList, ArrayList subHeader, HashMap countryCodeAndCacheInfo,
            HashMap groupedObjectList, HashMap facetSortList, boolean enableBoostedGrouping, boolean enableBoostedFaceting, boolean enableBoostedSorting, boolean excludeFilter, ArrayList excludeFilterList, String customData, boolean runOverCached, ArrayList custContextList, boolean internalExclude, ArrayList udwInternalExcludeList, JSONObject businessConfig, String vectorExtraParameters, boolean authEnabled, int assignFactor, ValidationObject validationObject, String userSessionID, SearchDFSConstants.SEARCH_FEATURE_TYPE featureScope, String ipAdrToBypass, String countryCode, FacetConfig facetConfig, boolean debug, SearchQueryHolder searchQueryHolder, AnalyticsParams analyticsParams, JSONObject CLUSTER_OFFLINE_DETAILS, String emptyEmbeddingField) throws Exception ;

    /**
     * Same parameter list as vectorSearch, except that it takes hybridExtraParameters and a second
     * SearchQueryHolder right after the first. Two arguments of the same type side by side can be
     * swapped without a compile error.
     */
    public SearchResults hybridSearch(String APP_NAME, String query, int start, int rows, boolean useTempIndex, boolean isShardParallelMergedEnabled, boolean enableHighlight, boolean executeImmediatley, boolean useCache, boolean enableFacet, boolean enableExactFacet, boolean enableGrouping, boolean enableExactGrouping, SortConfig orderByColumnJSON, JSONObject requestMap,
            JSONArray facetObjList, SummaryConfig summaryConfig, ArrayList excludeScoreList, String facetIncludeList, String facetExcludeList, int userNumberPartition, ArrayList ipAdrIgnoreModules, ArrayList custFilterList, ArrayList subHeader, HashMap countryCodeAndCacheInfo,
            HashMap groupedObjectList, HashMap facetSortList, boolean enableBoostedGrouping, boolean enableBoostedFaceting, boolean enableBoostedSorting, boolean excludeFilter, ArrayList excludeFilterList, String customData, boolean runOverCached, ArrayList custContextList, boolean internalExclude, ArrayList udwInternalExcludeList, JSONObject businessConfig, String hybridExtraParameters, boolean authEnabled, int assignFactor, ValidationObject validationObject, String userSessionID, SearchDFSConstants.SEARCH_FEATURE_TYPE featureScope, String ipAdrToBypass, String countryCode, FacetConfig facetConfig, boolean debug, SearchQueryHolder searchQueryHolder, SearchQueryHolder secondarySearchQueryHolder, AnalyticsParams analyticsParams, JSONObject CLUSTER_OFFLINE_DETAILS, String emptyEmbeddingField) throws Exception;

    /**
     * Returns void; any output goes through the response.
     */
    public void processSearchResults(SearchResults searchResults, String appName, String queryId, HttpServletResponse response) throws Exception;

    /**
     * Takes a servlet request and response and returns void.
     */
    public void warmSearcher(HttpServletRequest request, HttpServletResponse response) throws Exception;

    /**
     * The shortest search form. Every option comes from the SearchQueryObject instead of
     * positional arguments.
     */
    public SearchResults search(String appName, String queryId, SearchQueryObject searchQueryObject) throws Exception;
}
