package com.adventnet.zoho.search;

import com.adventnet.zoho.search.bean.SearchBean;
import com.adventnet.zoho.search.category.FacetConfig;
import com.adventnet.zoho.search.reranker.IrrelevantResultsFilter;
import com.adventnet.zoho.search.reranker.QueryContextClassifier;
import com.adventnet.zoho.search.reranker.RAGConfiguration;
import com.adventnet.zoho.search.reranker.RerankerUtil;
import com.adventnet.zoho.search.results.ResultObject;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.queryparser.classic.QueryParser;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchBeanImpl implements SearchBean {

	private static final Logger LOGGER = Logger.getLogger(SearchBeanImpl.class.getName());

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
		
		// Clamped to at least 2 even if configured lower. A non-numeric config value throws
		// NumberFormatException.
		int deduplicationHandlingFactor = Math.max(2 , Integer.parseInt(SearchGridUtil.getConfValue("hybrid-dedupe-page-count", "2")));

		// Integer division gives the zero-based page index, e.g. start=20, noOfResults=10 gives
		// page 2, which is not below a factor of 2. A noOfResults of 0 throws ArithmeticException.
		boolean isDeduplicationPageorNot = (start/noOfResults)<deduplicationHandlingFactor;
		SearchResults searchResults = new SearchResults();
		// Deeper pages start keyword search one page earlier, e.g. start=30 and noOfResults=10
		// give 20.
		int keywordSearchStart = isDeduplicationPageorNot ? 0 : start-noOfResults;
		String parentServiceName = SearchGridUtil.getNameForKey(parentServiceAPIKey);
		String childServiceName = SearchGridUtil.getNameForKey(apiKey);
		boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(parentServiceName);
		
		applyFilterQueriesAndChunkFilters(vectorSearchQueryHolder, childServiceName, indexKey, vectorSearchQueryHolder != null ? vectorSearchQueryHolder.getQuery() : null, vectorParams, isNewFieldModel);

		// Filter queries are combined here without vectorParams, so no doc type term is added to
		// the keyword query. Chunk exclusion for keyword search comes from the not filter built
		// below.
		if(searchQueryHolder != null) {
			JSONObject filterQueriesObj = searchQueryHolder.getFilterQueriesObj();
			if(filterQueriesObj != null && !filterQueriesObj.isEmpty()) {
				String combinedQuery = combineFilterQueriesAndAddChunkFilters(parentServiceName, indexKey, searchQueryHolder.getQuery(), null, filterQueriesObj, isNewFieldModel);
				searchQueryHolder.setQuery(combinedQuery);
			}
		}

		// Copying keeps the chunk-doc filter added below out of the caller's map, which the vector
		// search still receives unchanged.
		HashMap notFilterMapForKeyWordSearch = notFilterCriteriaMap != null ? new HashMap(notFilterCriteriaMap) : null ;
		notFilterMapForKeyWordSearch = checkAndAddFilterForChunkDocs(SearchGridUtil.getNameForKey(parentServiceAPIKey) , indexKey, SearchDFSConstants.SEARCH_FEATURE_TYPE.NONE, notFilterMapForKeyWordSearch, "1");

		/*
		 * On the first deduplicationHandlingFactor pages, keyword and vector searches run in parallel and
		 * their results are merged, deduplicated and reranked. Deeper pages fall back to keyword search alone,
		 * starting one page earlier.
		 */
		if (vectorSearchQueryHolder != null && isDeduplicationPageorNot) {
			VectorChunkSearcher vectorChunkSearcher = new VectorChunkSearcher();
			HashMap<Integer, List<String>> vectorFieldNames = new HashMap<>();
			// By default one result per entity is kept.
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
			// At least the configured count (default 20), or more for large pages, e.g.
			// noOfResults=25 with factor 2 fetches 50.
			int vectorSearchNoOfResults = Math.max(noOfResults*deduplicationHandlingFactor , Integer.parseInt(SearchGridUtil.getConfValue("hybrid-number-of-vector-results-to-fetch", "20")));
			CountDownLatch latch = new CountDownLatch(size);
			SearchResults[] parallelSearchResults = new SearchResults[size];
			HashSet<String> reRankerFetchFields = new HashSet<>(), rerankerMetaFields = new HashSet<>(), fieldsToRemoveFromFinalResults = new HashSet<>();
			String useCaseForReranker = SearchGridUtil.getConfValue("vector-and-hybrid-reranker", "0");
			SemanticSearchUtil.getVectorAndRerankerFields(parentServiceName, childServiceName, vectorParams, vectorFieldNames, moduleId, fetchFieldsList, fieldsToRemoveFromFinalResults, rerankerMetaFields, reRankerFetchFields, isNewFieldModel);

			RAGConfiguration ragConfig = SemanticSearchUtil.getRAGConfig(vectorParams);

			// remove() takes the flag out of vectorParams, so the vector executor never receives
			// it. With the default factor 5, 20 requested results become 100.
			if (vectorParams.has("increaseVectorResultsCount") && Boolean.parseBoolean("" + vectorParams.remove("increaseVectorResultsCount"))) {
				int increaseVectorResultsCountFactor = Integer.parseInt(SearchGridUtil.getConfValue("askzia-vector-and-hybrid-increase-vector-results-count-factor-"+parentServiceName,"5"));
				vectorSearchNoOfResults *= increaseVectorResultsCountFactor;
			}

			// index 0 runs the keyword search, index 1 the vector search
			for (int i = 0; i < size; i++) {
				// Keyword (i=0) gets the parent key, the chunk-filtered not map, the facet config
				// and the keyword holder. Vector (i=1) gets the child key, the original not map,
				// the vector holder and vectorParams.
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
			// The await result is not checked. After the timeout the merge proceeds with whatever
			// slots are filled, and a null slot is treated like an empty one.
			latch.await(SearchGridConstants.overallSearchTimeOutValue, TimeUnit.MILLISECONDS);

			long parallelSearchTime = System.currentTimeMillis()-st;
			searchResults.setTimeTakenForSearchAlone((int) parallelSearchTime);
			searchResults.setServiceName(parentServiceName);

			LOGGER.log(Level.INFO, " SearchBeanImpl handles Hybrid Search Time taken for search in dfs is : {0}", parallelSearchTime);

			Set<String> uniqueIdsForDeduplication = new HashSet<>();
			String entityId = "";
			HashMap<String, Integer> docVsUniqueKeyMap = new HashMap<>();
			// Keyword results (index 0) are added before vector results. So under UNIQUE the
			// keyword copy of an entity is kept and the vector copy is dropped. ALL keeps every
			// result; N_MAX keeps at most numOfResultsToBeReturned per entity across both lists.
			for (int i = 0; i < parallelSearchResults.length; i++) {
				if(parallelSearchResults[i] != null && !parallelSearchResults[i].getResults().isEmpty()) {
					if(i == 1) {
						vectorSearchTime = parallelSearchResults[i].getTimeTakenForSearchAlone();
						vectorSearchHits = parallelSearchResults[i].getNoOfResults();
						ArrayList<ResultObject> resultObjects= (ArrayList<ResultObject>)parallelSearchResults[i].getResults();
						for(ResultObject resultObject : resultObjects){
							// Tags each result with the search that produced it before the lists
							// are merged.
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
						if (chunkReturnType == SearchDFSConstants.CHUNK_RETURN_TYPE.ALL.ordinal()) {
							searchResults.addResult(resultObject);
						} else if (chunkReturnType == SearchDFSConstants.CHUNK_RETURN_TYPE.UNIQUE.ordinal()){
							entityId = vectorChunkSearcher.getPkId(resultObject.getValue(pkId));
							if (uniqueIdsForDeduplication.add(entityId)) {
								searchResults.addResult(resultObject);
							}
						} else {
							entityId = vectorChunkSearcher.getPkId(resultObject.getValue(pkId));
							int val = docVsUniqueKeyMap.getOrDefault(entityId, 0 );
							if(val < numOfResultsToBeReturned) {
								docVsUniqueKeyMap.put(entityId, val + 1);
								searchResults.addResult(resultObject);
							}
						}
					}
				} else {
					// Empty vector results return the keyword results paged directly, skipping
					// rerank. Empty keyword results only log, and the merge continues with vector
					// results alone.
					if (i == 1 ) {
						LOGGER.log(Level.INFO,"Vector results are empty");
						searchResults = SemanticSearchUtil.getSearchResultsWithPaginationHandling(parallelSearchResults[i-1], start, start+noOfResults);
						return SemanticSearchUtil.postProcessingOfRerankedResults(searchResults, fetchAllFields, fieldsToRemoveFromFinalResults);
					} else {
						LOGGER.log(Level.INFO,"Keyword results are empty");
					}
				}
			}


			LOGGER.log(Level.INFO,"KeyWord results count :- {0}", parallelSearchResults[0].getNoOfResults());
			LOGGER.log(Level.INFO,"Vector results count :- {0}", parallelSearchResults[1].getNoOfResults());
			LOGGER.log(Level.INFO,"Merged and deduped results count :- {0} module_id :- {1} indexKey :- {2}", new Object[]{searchResults.getResults().size(), moduleId, indexKey});

			long st2 = System.currentTimeMillis();
			SemanticSearchUtil.addFileFieldToResultObjects(searchResults, indexKey, reRankerFetchFields, vectorFieldNames, isNewFieldModel);

			long timeTakenToFetchContentFromCommonDFS = System.currentTimeMillis() - st2;
			if (parallelSearchResults[0] != null)
				searchResults.setCategory(parallelSearchResults[0].getCategory());

			// With a RAG config the reranker use case comes from the irrelevance-cutoff setting
			// instead (default "2").
			if (ragConfig != null) {
				useCaseForReranker = SearchGridUtil.getConfValue("vector-and-hybrid-reranker-for-irrelevance-cutoff","2");
			}

			long rerankerStart = System.currentTimeMillis() ;

			int rerankingResultsCount = searchResults.getResults().size();
			searchResults = SemanticSearchUtil.getParallelRerankedResults(searchResults, reRankerFetchFields, rerankerMetaFields, query, useCaseForReranker);

			long rerankerTime = System.currentTimeMillis()-rerankerStart;
			LOGGER.log(Level.INFO, "Time taken for reranker :- {0} ", rerankerTime);

			// An empty or null rerank falls back to the raw keyword results.
			if(searchResults == null || searchResults.getResults().isEmpty()){
				searchResults = parallelSearchResults[0];
			}

			/**Prioritizing keyword search results on the first deduplicationHandlingFactor pages **/
			if(start > 0 && parallelSearchResults[0]!=null && searchResults.getResults().size() > noOfResults){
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

			searchResults.setServiceName(parallelSearchResults[0].getServiceName());
			searchResults.setTimeTaken(overallTimeTakenForHybridSearch);

			LOGGER.log(Level.INFO, "Overall Time taken for Hybrid Search :- {0}",overallTimeTakenForHybridSearch);
			searchResults = SemanticSearchUtil.getSearchResultsWithPaginationHandling(searchResults, start, start+noOfResults);

			// The irrelevance filter runs after pagination, so it can only shrink the returned
			// page.
			if (ragConfig != null) {
				QueryContextClassifier.QueryContextLevel queryContextLevel = QueryContextClassifier.classify(query);
				ragConfig.setQueryContextLevel(queryContextLevel);
				searchResults = IrrelevantResultsFilter.filteringIrrelevantResults(searchResults, ragConfig);
			}

			SemanticSearchUtil.pushHybridSearchLogs(userZuid, parentServiceName, childServiceName, indexKey, feature_type,
					publicSearch, start, noOfResults, keywordSearchTime, keywordSearchHits,
					vectorSearchTime, vectorSearchHits, timeTakenToFetchContentFromCommonDFS,
					RerankerUtil.getModelForId(useCaseForReranker), rerankingResultsCount, rerankerTime,
					overallTimeTakenForHybridSearch);

			return SemanticSearchUtil.postProcessingOfRerankedResults(searchResults, fetchAllFields, fieldsToRemoveFromFinalResults);
		} else {
			// Without a vector holder the caller's start is used. A deep page with a vector holder
			// starts one page earlier, matching the hybrid branch's keywordSearchStart.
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
		if (searchQueryHolder == null || vectorParams == null) {
			return;
		}
		if (vectorParams.has("modulesWithVectorFields")) {
			JSONArray modulesWithVectorFields = vectorParams.getJSONArray("modulesWithVectorFields");
			int[] moduleIds = new int[modulesWithVectorFields.length()];
			for (int i = 0; i < modulesWithVectorFields.length(); i++) {
				// Concatenating with "" accepts module_id as a number or a string. A non-numeric
				// value throws NumberFormatException.
				moduleIds[i] = Integer.parseInt("" + modulesWithVectorFields.getJSONObject(i).get("module_id"));
			}

		searchQueryHolder.setModuleIds(moduleIds);
		}
		JSONObject filterQueriesObj = searchQueryHolder.getFilterQueriesObj();
		if (filterQueriesObj != null && filterQueriesObj.isEmpty() == false) {
			String combinedQuery = combineFilterQueriesAndAddChunkFilters(serviceName, indexKey, query, vectorParams, filterQueriesObj, isNewFieldModel);
			searchQueryHolder.setQuery(combinedQuery);
		} else if (vectorParams.has("chunkDocSearch") && vectorParams.getBoolean("chunkDocSearch")) {
			String holderQuery = searchQueryHolder.getQuery();
			// Without chunking on this index the query is left as is.
			if(VectorizerUtil.isChunkingEnabled(serviceName, indexKey)) {
				String docTypeQuery = formTermQuery(LuceneIndexConstants.get(LuceneIndexConstants.Field.DOC_TYPE, isNewFieldModel), "1");

				holderQuery = combineQueries(holderQuery, docTypeQuery, QueryParser.Operator.AND);

				searchQueryHolder.setQuery(holderQuery);
			}
		}
	}

	/**
	 * Builds an OR of per-module clauses. With vectorParams, each clause is filter AND module_id
	 * AND query AND, if chunking applies, doc type, and the query is not ANDed again at the end.
	 * Without vectorParams, every filterQueries key becomes filter AND module_id, and the query is
	 * ANDed once around the whole OR. Returns null when every clause is blank.
	 */
	public String combineFilterQueriesAndAddChunkFilters(String serviceName, String storeName, String query,
														 JSONObject vectorParams, JSONObject filterQueries, boolean isNewFieldModel) throws Exception {
		String filterQuery = null;

		if(vectorParams != null) {
			// vectorParams must contain modulesWithVectorFields, and filterQueries must hold an
			// entry for each listed module_id, or a JSONException is thrown.
			JSONArray modulesWithVectorFields = vectorParams.getJSONArray("modulesWithVectorFields");
			for (int i = 0; i < modulesWithVectorFields.length(); i++) {
				JSONObject moduleWithVectorField = modulesWithVectorFields.getJSONObject(i);
				String moduleIdStr = moduleWithVectorField.getString("module_id");
				String filterQueryForModule = filterQueries.getString(moduleIdStr);

				String moduleQuery = formTermQuery(LuceneIndexConstants.get(LuceneIndexConstants.Field.MODULE_ID, isNewFieldModel), moduleIdStr);
				filterQueryForModule = combineQueries(filterQueryForModule, moduleQuery, QueryParser.Operator.AND);

				if (query != null) {
					filterQueryForModule = combineQueries(filterQueryForModule, query, QueryParser.Operator.AND);
				}

				// chunkDocSearch true restricts to doc type "1" and false to "0". When the key is
				// absent, or the module has no chunking, no doc type term is added.
				if (vectorParams.has("chunkDocSearch") && VectorizerUtil.isChunkingEnabled(serviceName, storeName, moduleIdStr)) {
					String docTypeQuery;
					if (vectorParams.getBoolean("chunkDocSearch")) {
						docTypeQuery = formTermQuery(LuceneIndexConstants.get(LuceneIndexConstants.Field.DOC_TYPE, isNewFieldModel), "1");
					} else {
						docTypeQuery = formTermQuery(LuceneIndexConstants.get(LuceneIndexConstants.Field.DOC_TYPE, isNewFieldModel), "0");
					}

					filterQueryForModule = combineQueries(filterQueryForModule, docTypeQuery, QueryParser.Operator.AND);
				}

				if (filterQueryForModule == null || filterQueryForModule.trim().isEmpty()) {
					continue;
				}

				if (filterQuery == null) {
					filterQuery = filterQueryForModule;
				} else {
					filterQuery = combineQueries(filterQuery, filterQueryForModule, QueryParser.Operator.OR);
				}
			}

			// Returns here, because the query was already ANDed into each module clause.
			return filterQuery;
		}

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

		return query != null ? combineQueries(query, filterQuery, QueryParser.Operator.AND) : filterQuery;
	}

}
