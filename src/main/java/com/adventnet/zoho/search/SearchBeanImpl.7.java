package com.adventnet.zoho.search;

import com.adventnet.zoho.search.bean.SearchBean;
import com.adventnet.zoho.search.category.FacetConfig;
import com.adventnet.zoho.search.querybuilder.QueryHelper;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.synonym.SynonymSearchRequestObject;
import com.adventnet.zoho.search.thread.ZSRunnable;
import com.adventnet.zoho.search.util.MoreLikeThisUtil;
import com.adventnet.zoho.search.util.ScopeInfo;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.Query;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements SearchBean for plain string queries. The protected extract and validate methods are
 * the points a subclass overrides; most of the auth-query hooks throw here.
 */
public class SearchBeanImpl implements SearchBean {
	private static final Logger LOGGER= Logger.getLogger(SearchBeanImpl.class.getName());
	
	/**
	 * Runs one search on a pooled thread and stores the result in its own slot of an array shared
	 * with other executors. The waiting caller learns that all slots are filled through the shared
	 * latch.
	 */
	public class ParallelSearchExecutor extends ZSRunnable {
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
		 * The thread name is changed only for the length of the search and is restored in finally,
		 * so a pooled thread does not keep this name after the task ends.
		 */
		public void execute() {
			Thread thread = Thread.currentThread();
			String oldThreadName = thread.getName();
			thread.setName(ParallelSearchExecutor.class.getName());
			try {
				// Each executor writes only searchResults[index], so executors sharing one array
				// never write the same element. If search throws, the slot keeps whatever it held
				// before, which is null in a new array.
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
				// Index 0 is logged as the keyword search and any higher index as the vector
				// search, so callers must give the keyword run index 0.
				LOGGER.log(Level.SEVERE, "Exception while executing "
						+ (index < 1 ? "Normal Keyword Search" : "Vector Search"), e);
			}
			finally {
				thread.setName(oldThreadName);
			}
			// This runs after the catch, so a search that throws an Exception still counts down.
			// The caller's await is released and it finds a null slot for the failed search.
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
			// The latch and the results array are kept by reference, not copied, because the
			// caller reads the results from that same array after the latch reaches zero.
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
		// Builds every query piece for one request. The order of the steps matters: the filter
		// queries for vector search are built from the raw query text before the query is cleared.
		SearchQueryHolder searchQueryHolder = new SearchQueryHolder();
		// query
		String query = extractQuery(paramMap, service, storeName);
		String filterQueries = extractFilterQueries(paramMap, service, storeName);

		// Ordinal of the search feature type
		String feature_type = paramMap.get("feature_type");

		// With no feature_type parameter, ordinal 0 is used. A value that is not a number throws
		// NumberFormatException, and a number outside the enum's range throws
		// ArrayIndexOutOfBoundsException.
		int ordinal = 0;
		if(feature_type != null) {
			ordinal = Integer.parseInt(feature_type);
		}

		SearchDFSConstants.SEARCH_FEATURE_TYPE featureTypeEnum = SearchDFSConstants.SEARCH_FEATURE_TYPE.values()[ordinal];

		if(vectorParams != null) {
			SemanticSearchUtil.getVectorValue(vectorParams, service, storeName, moduleId);
		}

		// When no filter_queries parameter is given, the object is keyed by moduleId.
		// HYBRID_SEARCH stores the filter_query parameter under that key and VECTOR_SEARCH stores
		// the query text. Any other feature type gets an empty object.
		JSONObject filterQueriesObj = null;
		if(filterQueries == null){
			filterQueriesObj = new JSONObject();
			if(featureTypeEnum.ordinal() == SearchDFSConstants.SEARCH_FEATURE_TYPE.HYBRID_SEARCH.ordinal()) {
				filterQueriesObj.put(moduleId, paramMap.get("filter_query"));
			} else if(featureTypeEnum.ordinal() == SearchDFSConstants.SEARCH_FEATURE_TYPE.VECTOR_SEARCH.ordinal()) {
				filterQueriesObj.put(moduleId, query);
			}
				
		}else{
			// A filter_queries value must parse as a JSON array, or JSONArray throws.
			JSONArray filterQueriesArray = new JSONArray(filterQueries);
			filterQueriesObj = SemanticSearchUtil.getFilterQueriesObject(filterQueriesArray);
		}
		// When vectorParams is present, the text query is cleared here, after its use as a vector
		// filter above. Without a related_query, the holder then carries a null query.
		if(vectorParams != null) {
			query = null;
		}

		searchQueryHolder.setFilterQueriesObj(filterQueriesObj);

		// related_query
		if (paramMap.get("related_query") != null) {
			String related_query = paramMap.get("related_query");
			Query moreLikeThisQuery = MoreLikeThisUtil.getMoreLikeThisQuery(related_query);
			String moreLikeThisQueryStr = moreLikeThisQuery.toString();
			// The more-like-this query is joined to the text query with AND. If the query is null,
			// including the vector case above, the more-like-this query is used alone.
			query = (query != null ? combineQueries(moreLikeThisQueryStr, query, QueryParser.Operator.AND) : moreLikeThisQueryStr);
		}

		searchQueryHolder.setQuery(query);

		// synonym search
		SynonymSearchRequestObject synonymSearchRequestObject = getSynonymSQO(storeName, paramMap);
		searchQueryHolder.setSynonymSearchRequestObject(synonymSearchRequestObject);
		ArrayList filteredServicesList = (ArrayList) SearchGridUtil.getServicesForKey(apiKey, null);
		// The base extract methods called below all throw UnsupportedOperationException. A
		// subclass must override them before this common-index flow can be enabled for its
		// requests.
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
	 * Returns null unless synonym_terms or synonym_data is non-empty. A non-empty synonym_data
	 * must be a JSON object, or the JSONObject constructor throws.
	 */
	private SynonymSearchRequestObject getSynonymSQO(String storeName, Map<String, String> paramMap) {
		SynonymSearchRequestObject synonymSearchRequestObject = null;
		String synonymTerms = paramMap.get("synonym_terms");
		String synonymDataInStr = paramMap.get("synonym_data");		
		if((synonymTerms != null && (synonymTerms.length() > 0)) || (synonymDataInStr != null && (synonymDataInStr.length() > 0))) {
			synonymSearchRequestObject = new SynonymSearchRequestObject(new ScopeInfo(storeName));
			if(synonymTerms != null && (synonymTerms.length() > 0)) {
				synonymSearchRequestObject.setSynonymTokens(synonymTerms);
			}
			if(synonymDataInStr != null && (synonymDataInStr.length() > 0)) {
				JSONObject synonymData = new JSONObject(synonymDataInStr);
				synonymSearchRequestObject.setSynonymData(synonymData);
			}
			
			// Boolean.valueOf is true only for "true" in any letter case. A missing parameter or
			// any other text gives false.
			boolean  isGlobalSynonym = Boolean.valueOf(paramMap.get("global_synonym"));
			boolean  isServiceSynonym = Boolean.valueOf(paramMap.get("service_synonym"));
			boolean  isAccountSynonym = Boolean.valueOf(paramMap.get("acc_synonym"));
			
			// The flags are only ever set to true here and are never set to false explicitly.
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
		// Hook for subclasses. The base version returns the raw query parameter, or null when it
		// is absent.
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
		// Hook for subclasses. The base version returns the raw filter_queries text, or null when
		// it is absent.
		return paramMap.get("filter_queries");
	}

	/**
	 * Expects and extracts orgSharedAuthQuery from paramMap
	 * 
	 * @param paramMap
	 * @return String
	 */
	protected String extractOrgSharedAuthQuery(Map<String, String> paramMap) {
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
        // filterCriteriaObj must not be null. If it has no entry for type, the result is an empty
        // map.
        HashMap filterCriteriaMap = new HashMap();
		// The entry under type is expected to be an array of objects, each mapping a field name to
		// an array of values. Values are kept as their JSON types, not converted to strings.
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
                    // A field name that appears in more than one object keeps only its last list.
                    // For example, [{"a":[1]},{"a":[2]}] gives a=[2], not a=[1,2].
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
    	return QueryHelper.formTermQuery(field, values, operator).toString();
    }

    public String combineQueries(String truePublicQuery, String query, QueryParser.Operator operator) throws Exception {
        // QueryHelper takes the operator first. The first string argument here is passed ahead of
        // the second.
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
		// Every query object built here uses the LUCENE_QUERY type, whatever the service.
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
		// This base version never returns synonyms. Callers must handle null unless a subclass
		// overrides this method.
		return null;
    }
}
