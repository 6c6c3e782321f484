/*
 * Declares admin search entry points: one search that returns SearchResults, and two
 * getSearchResultAsMap overloads that return a raw HashMap.
 */
package com.adventnet.zoho.search.bean;

import com.adventnet.zoho.search.SortConfig;
import com.adventnet.zoho.search.results.SearchResults;

import java.util.HashMap;

import org.json.JSONArray;

public interface SearchAdminBean
{

	/**
	 * flags is a plain int and requestMap a raw HashMap. Ordering arrives both as an
	 * orderByColumnJSON array and as a SortConfig.
	 */
	public SearchResults search(String service,String queryString,String type,int startIndex,int count,JSONArray orderByColumnJSON, int flags, HashMap requestMap, SortConfig sortConfig) throws Exception;
	
	public HashMap getSearchResultAsMap(String service,String type,String query, int start, int rows, JSONArray fields,
            boolean enableHighlight, String sortField, String sortOrder, String groupField, String facets, String nextToken,
            boolean exactGroup, int userNumberPartition, int appNumberPartition) throws Exception;
	
	/**
	 * Keeps the first fifteen parameters of the shorter overload in the same order. It appends
	 * shard parallel merge, user agent, session, cache, debug, token and origin.
	 */
	public HashMap getSearchResultAsMap(String service,String type,String query, int start, int rows, JSONArray fields,
            boolean enableHighlight, String sortField, String sortOrder, String groupField, String facets, String nextToken,
            boolean exactGroup, int userNumberPartition, int appNumberPartition, boolean isShardParallelMergedEnabled, String userAgent,
            String sessionId, boolean useCache, boolean isDebug, String token, String origin) throws Exception;
}
