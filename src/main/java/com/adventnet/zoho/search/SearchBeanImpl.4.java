package com.adventnet.zoho.search;
import com.adventnet.zoho.search.bean.SearchBean;
import com.adventnet.zoho.search.category.FacetConfig;
import com.adventnet.zoho.search.index.deltaindex.DeltaServiceUtil;
import com.adventnet.zoho.search.results.SearchException;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.util.CommonUtils;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchBeanImpl implements SearchBean {

    private static final Logger LOGGER = Logger.getLogger(SearchBeanImpl.class.getName());

    public SearchResults internalSearch(Map<String, String> paramMap, boolean truePublicSearch, boolean publicSearch, boolean adminSearch) throws Exception {
        long start1 = System.currentTimeMillis();
        JSONArray analyticsParamsObj = new JSONArray();
        if(paramMap.get("analytics")!=null){
            analyticsParamsObj = new JSONArray(paramMap.get("analytics"));
        }
        int noOfResults = 10;
        String apiKey = this.getAPIKey(paramMap);
        String serviceName = this.getServiceName(paramMap);
        String indexKey = paramMap.get("index_key");
        List serviceList = SearchGridUtil.getServicesForKey(apiKey, null);
        String categoryServiceName = serviceName;
        if(serviceList.size() > 0){
            categoryServiceName = SearchGridUtil.getServiceCategoryName(""+serviceList.get(0));
        }
        boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(categoryServiceName);
        SortConfig sortConfig = getSortConfig(paramMap, isNewFieldModel);
        JSONObject recordBoostObj = null;
        String remoteIp = paramMap.get("remoteIp");
        String searchSubType = paramMap.get("search_sub_type");
        String moduleIdStr = paramMap.get("module_id");
        searchSubType = (searchSubType==null)?"NOT SET":searchSubType;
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
        int ordinal = 0;
        if(feature_type != null) {
            ordinal = Integer.parseInt(feature_type);
        }

        SearchDFSConstants.SEARCH_FEATURE_TYPE featureTypeEnum = SearchDFSConstants.SEARCH_FEATURE_TYPE.values()[ordinal];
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
        
        boolean fetchFieldsNewModel = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-fetch-fields-new-model", "false"));
        List<String> fetchFieldsOldModelServices = new ArrayList<>(Arrays.asList(SearchGridUtil.getConfValue("fetch-fields-old-model-services", "").split(",")));
        if(fetchFieldsNewModel && !fetchFieldsOldModelServices.contains(serviceName)){
            LOGGER.log(Level.INFO, "fetchFieldsOldModelServices disabled for service {0}", new Object[]{serviceName});
            fetchAllFields = false;
        }
        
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
       if (scoringDataStr != null && !(scoringDataStr.trim().equals("")))	{
        	scoringDataObj = new JSONObject(scoringDataStr);
    	}
       
       String returnOnlyCountIfMoreResultsStr = paramMap.get("return_only_count_if_more_results");
        if(returnOnlyCountIfMoreResultsStr != null) {
        	returnOnlyCountIfMoreResults = Boolean.parseBoolean(returnOnlyCountIfMoreResultsStr);
        }
        String noOfSearchRetriesStr = paramMap.get("no_of_search_retries");
        if(noOfSearchRetriesStr != null) {
        	noOfSearchRetries = Integer.parseInt(noOfSearchRetriesStr);
        }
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
        
        ValidationObject validationObject = new ValidationObject();
        validationObject.setCallbackDomainUrl(callbackDomainUrl);
        validationObject.setCustomValidationCallbackObj(searchValidationObj);
        validationObject.setValidationDisabled(isValidationDisabled);
        
        ArrayList includeList = CommonUtils.getAsList(includeListStr, ",");

        ArrayList excludeList = CommonUtils.getAsList(excludeListStr, ",");

        ArrayList categExcludeList = CommonUtils.getAsList(categExcludeListStr, ",");

        ArrayList workSpacesList = CommonUtils.getAsList(workSpacesListStr, ",");

        ArrayList sharedFolderIdsList = CommonUtils.getAsList(sharedFolderListStr, ",");

        String serviceNames = this.getDecodedString(paramMap.get("services"));
        ArrayList servicesList = null;
        if( serviceNames != null && !(serviceNames.trim().equals("")) ){
            servicesList = new ArrayList();
            StringTokenizer strTok = new StringTokenizer(serviceNames,",");
            while(strTok.hasMoreTokens()) {
                servicesList.add((String) strTok.nextToken());
            }
        }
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
            isVectorEnabledForStoreName = isVectorEnabledForStoreName(serviceName, indexKey);
            isDeltaIndexEnabledForStoreName = DeltaServiceUtil.isDeltaIndexEnabledStoreName(serviceName, indexKey);
            if(isVectorEnabledForStoreName || vectorParams.has("vectorStrValue")){
                isHybridSearch = featureTypeEnum.ordinal()==SearchDFSConstants.SEARCH_FEATURE_TYPE.HYBRID_SEARCH.ordinal();
                isVectorSearch = featureTypeEnum.ordinal()==SearchDFSConstants.SEARCH_FEATURE_TYPE.VECTOR_SEARCH.ordinal();
                if(vectorParams.has("vectorStrQuery")) {
                    vectorStringQuery = vectorParams.getString("vectorStrQuery");
                }else if (isHybridSearch || vectorParams.has("rerankVectorResults")){
                    LOGGER.log(Level.INFO, "HybridSearch and vectorSearch with reranker are not supported if direct vectors are provided as a query falling back to keyword search");
                    isHybridSearch = false;
                    vectorParams.remove("rerankVectorResults");
                }

                parentService = isDeltaIndexEnabledForStoreName ? SearchGridUtil.getParentServiceName(serviceName) : serviceName;
                parentServiceAPIKey = SearchGridUtil.getKeyForName(parentService);
                
                // A traversed category path turns a hybrid search back into a keyword search on the parent service
                if(facetConfig != null && facetConfig.getPathTraversed() != null && isHybridSearch){
                    isVectorSearch = false;
                    isHybridSearch = false;
                    apiKey = parentServiceAPIKey;
                }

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
                    if( isVectorSearch && vectorParams.has("rerankVectorResults") && Boolean.parseBoolean(""+vectorParams.get("rerankVectorResults")) ||
                    isHybridSearch) {
                        vectorParams.put("irrelevantCutOffType", irrelevantFilterType);
                    }
                }
                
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
                if(isHybridSearch) {
                    searchQueryHolder = this.getSearchQueryHolder(paramMap, parentServiceAPIKey, parentService, indexKey, moduleIdStr, null);
                }
            }           
        }
        if(!isVectorSearch && !isHybridSearch) {
            notFilterCriteriaMap = checkAndAddFilterForChunkDocs(serviceName, indexKey, SearchDFSConstants.SEARCH_FEATURE_TYPE.NONE, notFilterCriteriaMap, "1");
            searchQueryHolder = this.getSearchQueryHolder(paramMap, apiKey, serviceName, indexKey, moduleIdStr, null);
        }
        long time =  System.currentTimeMillis() - start1;
        LOGGER.log(Level.FINER, "Time taken for search request processing  {0} ", time);
        DataCollectionUtil.miSearchStats("process.request", time);
        AnalyticsParams analyticsParams = new AnalyticsParams(browser_name, os, deviceType, 0, deviceName, jsessionId, null, null, searchSubType);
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
}
