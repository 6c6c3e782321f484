package com.adventnet.zoho.search;
import com.adventnet.zoho.search.bean.SearchBean;
import com.adventnet.zoho.search.category.FacetConfig;
import com.adventnet.zoho.search.reranker.IrrelevantResultsFilter;
import com.adventnet.zoho.search.reranker.RAGConfiguration;
import com.adventnet.zoho.search.reranker.RerankerUtil;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchBeanImpl implements SearchBean {

	private static final Logger LOGGER = Logger
			.getLogger(SearchBeanImpl.class.getName());
	/**
	 * Returns true only when vectorization is enabled for the store name under both 2 and 3;
	 * either one alone is not enough.
	 */
	protected boolean isVectorEnabledForStoreName(String categoryServiceName, String indexKey) throws Exception {
		return LuceneMigrationUtil.isVectorizationEnabledStoreName(categoryServiceName, indexKey, 2)
				&& LuceneMigrationUtil.isVectorizationEnabledStoreName(categoryServiceName, indexKey, 3);
	}
	/**
	 * The input map is returned unchanged when chunking is off or the feature type is vector or
	 * hybrid. Otherwise it returns the map with the doc-type filter set, which may be a newly
	 * created map.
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
	 * Any existing doc-type entry is replaced with a single-element list holding docType. The
	 * field name depends on the service's field model.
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
			// A null input gets a new map, which the caller's own reference never sees. Callers
			// must use the returned map.
			filterCriteriaMap = new HashMap<>();
			filterCriteriaMap.put(docTypeFieldName, list);
		}
		return filterCriteriaMap;
	}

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

		String parentServiceName = SearchGridUtil
				.getNameForKey(parentServiceAPIKey);
		String childServiceName = SearchGridUtil
				.getNameForKey(apiKey);
		boolean isNewFieldModel = IndexConfigManager
				.isNewFieldModel(parentServiceName);
	// Filter queries and chunk filters are applied to the holder before either search runs. A null
	// holder passes a null query.
	applyFilterQueriesAndChunkFilters(searchQueryHolder, childServiceName,
			indexKey, searchQueryHolder != null ? searchQueryHolder.getQuery() : null, vectorParams, isNewFieldModel);
		RAGConfiguration ragConfig = SemanticSearchUtil.getRAGConfig(vectorParams);

		SearchResults searchResults = null;
		// The flag is removed from vectorParams, so the search calls below never see it. The value
		// is parsed from its string form, so both a boolean true and the text "true" (any case)
		// turn reranking on, and anything else leaves it off. vectorParams must not be null here.
		boolean rerankVectorResults = vectorParams.has("rerankVectorResults") ? Boolean.parseBoolean(vectorParams.remove("rerankVectorResults") + "") : false;
		if (rerankVectorResults) {
			HashMap<Integer, List<String>> vectorFieldNames = new HashMap<>();
			HashSet<String> reRankerFetchFields = new HashSet<>();
			HashSet<String> rerankerMetaFields = new HashSet<>();
			HashSet<String> fieldsToRemoveFromFinalResults = new HashSet<>();

			String useCaseForReranker = SearchGridUtil.getConfValue("vector-and-hybrid-reranker", "0");

			SemanticSearchUtil.getVectorAndRerankerFields(parentServiceName, childServiceName, vectorParams, vectorFieldNames, moduleId, fetchFieldsList, fieldsToRemoveFromFinalResults, rerankerMetaFields, reRankerFetchFields, isNewFieldModel);

			long st = System.currentTimeMillis();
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

			// The hit count is read before file content is added and before reranking, and it is
			// logged in two places.
			int vectorSearchHits = searchResults.getNoOfResults();
			st = System.currentTimeMillis();
			SemanticSearchUtil.addFileFieldToResultObjects(searchResults, indexKey, reRankerFetchFields, vectorFieldNames, isNewFieldModel);
			long timeTakenToFetchContentFromCommonDFS = System.currentTimeMillis() - st;
			if(ragConfig!= null){
				// With a RAG configuration, the irrelevance-cutoff reranker setting (default "2")
				// replaces the general one (default "0"). The chosen value is also what gets
				// logged as the model.
				useCaseForReranker = SearchGridUtil.getConfValue("vector-and-hybrid-reranker-for-irrelevance-cutoff", "2");
			}
			st = System.currentTimeMillis();
			// A null result means reranking failed. Processing still continues with the results in
			// vector order, so post-processing and logging run either way.
			if (SemanticSearchUtil.getParallelRerankedResults(searchResults, reRankerFetchFields, rerankerMetaFields, query, useCaseForReranker) == null) {
				LOGGER.log(Level.INFO, "Due to a reranker failure, only vector results are being returned.");
			}

			long rerankerTime = System.currentTimeMillis() - st;

			// This runs even after a reranker failure, so fields collected in
			// fieldsToRemoveFromFinalResults are always handled.
			SemanticSearchUtil.postProcessingOfRerankedResults(searchResults, fetchAllFields, fieldsToRemoveFromFinalResults);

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

		LOGGER.log( Level.INFO,
				"Vector results count :- {0} and filter query :- {1} and vector Query {2}",
				new Object[] { searchResults.getResults().size(), searchQueryHolder.getQuery(), query });
		// Irrelevance filtering runs after reranking in both branches, whenever a RAG
		// configuration was found in vectorParams.
		if (ragConfig != null){
			searchResults = IrrelevantResultsFilter
                .filteringIrrelevantResults(searchResults, ragConfig);
		}
		return searchResults;

	}

}
