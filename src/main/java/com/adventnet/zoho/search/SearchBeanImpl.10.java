package com.adventnet.zoho.search;

import com.adventnet.iam.IAMUtil;
import com.adventnet.zoho.search.bean.SearchBean;
import com.adventnet.zoho.search.category.DFSCategoryObject;
import com.adventnet.zoho.search.category.FacetConfig;
import com.adventnet.zoho.search.results.SearchException;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.synonym.SynonymSearchRequestObject;
import com.adventnet.zoho.search.util.FacetUtil;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchDataStatistics;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.queryparser.classic.QueryParser;
import org.json.JSONArray;
import org.json.JSONObject;

public class SearchBeanImpl implements SearchBean {

    private static final Logger LOGGER = Logger.getLogger(SearchBeanImpl.class.getName());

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
        // Only services in the configured list are accepted. Any other name raises a plain
        // Exception.
        ArrayList servicesList = SearchGridUtil.getServicesList();
        if (servicesList.contains(serviceName)) {
            HashMap summartFieldMap = FieldUtil.getSummaryFieldMap(serviceName, moduleId);
            return summartFieldMap;
        } else {
            throw new Exception("Service not configured");
        }
    }

    private void addFacetDetailsForCommonIndex(SearchQueryObject sqo, HashMap facetMap) throws Exception {
        if (facetMap != null && !facetMap.isEmpty()) {
            setOtherFacetFields(sqo, facetMap, true, null);
        }
    }

    private void addFacetDetails(SearchQueryObject sqo, HashMap facetMap, ArrayList discussionsIncludeList) throws Exception {
        if (facetMap != null && !facetMap.isEmpty()) {
            setOtherFacetFields(sqo, facetMap, false, discussionsIncludeList);

        }
    }

    private void addGroupFacetDetails(SearchQueryObject sqo, HashMap facetMap, List<Long> groupList, ArrayList includeList) throws Exception {
        if (facetMap != null && !facetMap.isEmpty()) {
            Iterator iterator = facetMap.keySet().iterator();
            while (iterator.hasNext()) {
                String facetNameStr = (String) iterator.next();
                // Facet keys must contain "$$". Otherwise indexOf returns -1 and substring throws
                // StringIndexOutOfBoundsException. For "email$$email$$" the facet name is "email".
                String facetName = facetNameStr.substring(0, facetNameStr.indexOf("$$"));
                if (facetName.trim().equals("forum_id")) {
                    ArrayList list = new ArrayList();
                    List<String> inListArr = includeList;
                    if (includeList != null && !includeList.isEmpty()) {

                        Iterator iterator2 = inListArr.iterator();
                        while(iterator2.hasNext()) {


                            String inList =(String)iterator2.next();
                            String inListStr = inList.toString();
                            // Each include value becomes "id$$id$$". For example, 42 becomes
                            // "42$$42$$", the same layout as the facet keys.
                            list.add(inListStr + "$$" + inListStr + "$$");
                        }

                        LOGGER.log(Level.FINER, "final Include List is :  {0}", list);
                        sqo.addFacetFields(facetNameStr, list);
                    }
                }
                if (facetName.trim().equals("group_id")) {
                    ArrayList facetFieldList = (ArrayList) facetMap.get("group_id");
                    if (facetFieldList != null && !facetFieldList.isEmpty()) {
                        sqo.addFacetFields("group_id", facetFieldList);
                        // A non-empty explicit group_id list takes precedence, and the caller's
                        // group list is then ignored for this key.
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

    private void setOtherFacetFields(SearchQueryObject sqo, HashMap facetMap,
            boolean addServiceFacetIfAvl, ArrayList<Long> discussionsIncludeList) throws Exception {
        ArrayList facetFieldList;
        if (facetMap != null && !facetMap.isEmpty()) {
            Iterator iterator = facetMap.keySet().iterator();
            while (iterator.hasNext()) {
                String facetNameStr = (String) iterator.next();//eg: email$$email$$
                String facetName = facetNameStr.substring(0, facetNameStr.indexOf("$$"));

                // Outside the common index, the service facet is added by name only, without
                // selected values. In the common index it falls through to the last branch and
                // carries its value list.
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

    protected JSONObject getPerFieldAnalyzerData(String serviceName, String storeName) throws Exception {
        JSONObject perFieldAnalyzerData = FieldUtil.getAnalyzerPerFieldData(SearchGridUtil.getServiceCategoryName(serviceName), storeName);
        return perFieldAnalyzerData;
    }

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
        if (str == null || str.trim().equals("")) {
            return null;
        }
        // URLDecoder turns '+' into a space and throws IllegalArgumentException on a malformed '%'
        // escape. Null or blank input returns null before decoding, not an empty string.
        String decodedQuery = URLDecoder.decode(str, SearchGridUtil.ENCONDING);
        return decodedQuery;
    }

    private void setFacetDetailsOldCategoryVsNew(SearchQueryObject sqo, String storeName, HashMap facetMap, ArrayList includeList,
            boolean commonIndex, List orgGroupList, String serviceName, DFSCategoryObject newCategoryObject,
            List serviceNames, FacetConfig facetConfig) throws Exception {
        boolean fetchCategories = false;
        int categoryCount = -1;
        String categoryId = null;
        String pathTraversed = null;
        // Unless categories are requested, fetchCategories stays false and the count stays -1.
        if (facetConfig != null && facetConfig.isFetchCategories()) {
            fetchCategories = facetConfig.isFetchCategories();
            categoryId = facetConfig.getCategoryId();
            pathTraversed = facetConfig.getPathTraversed();
            categoryCount = FacetUtil.getCount(facetConfig.getCategoryCount());
        }
        sqo.setFetchCategories(fetchCategories);
        sqo.setCategCountToFetch(categoryCount);
        // Facet maps and org groups are only applied for old-style categories. New-style
        // categories use the facet object set below.
        if (!FacetUtil.isNewCategories(serviceNames, storeName)) {
            if (commonIndex) {
                addFacetDetailsForCommonIndex(sqo, facetMap);
            } else {
                addFacetDetails(sqo, facetMap, includeList);
            }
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
                    // facetConfig is non-null here, because fetchCategories is only true when
                    // facetConfig was present.
                    if (facetConfig.getDswCategoryIds() != null) {
                        sqo.setDrillSideways(true);
                    }
                }
            }

        }
    }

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
        // singleIndexServiceList must be non-empty. Its first entry decides which shared and
        // public index config is read.
        String serviceName = (String) singleIndexServiceList.get(0);
        // The shared index query is only added when shared search is requested, the shared index
        // is enabled and an external-org auth query exists. Otherwise it is left out without
        // error.
        if (sharedSearch && IndexConfigManager.isSharedIndexEnabled(serviceName)) {
            if (searchQueryHolder.getExternalOrgSharedAuthQuery() != null) {
                ArrayList sharedAuthorisationFields = IndexConfigManager.getCommonIndexFields(serviceName, "shared");
                String sharedIndexName = IndexConfigManager.getCommonIndexName(serviceName, "shared");
                int indexType = SearchDFSConstants.sharedIndex;
                String externalOrgSharedIndexQuery = null;
                // If the authorisation query fails validation, the whole search aborts instead of
                // skipping this index.
                if (validateAuthorizationQueryForCommonIndex(searchQueryHolder.getExternalOrgSharedAuthQuery(), serviceName, sharedAuthorisationFields)) {
                    externalOrgSharedIndexQuery = getCombinedQuery(searchQueryHolder, searchQueryHolder.getExternalOrgSharedAuthQuery(), searchQueryHolder.getExternalOrgSharedFilterQuery(), serviceName, sharedAuthorisationFields);
                } else {
                    throw new SearchException(" Undefined fields are found in query formed for external org shared index.");
                }

                // The or/and/not filter maps are passed as null. For this index the restrictions
                // travel in the combined query string.
                SearchQueryObject sqoShared = getSQO(apiKey, externalOrgSharedIndexQuery, start, noOfResults, truePublicSearch, sortConfig, recordBoostObj, analyticsParamsObj, summaryConfig, zidStr, sharedIndexName, moduleId, includeList, null, null, null, fetchSearchResults, fetchSpellSuggestion, fetchAllFields, scoringDataObj, facetConfig, newCategoryObject, oldCategoryFacetMap, returnOnlyCountIfMoreResults, isFindMatchingFields, serName, serviceNames, fetchFieldsList, indexType, singleIndexServiceList, isNewFieldModel, synonymSQO);
                sqoListForCommonIndexes.add(sqoShared);
            }
        }
        if (publicSearch) {
            SearchQueryObject sqoPublic = null;
            int indexType = SearchDFSConstants.publicIndex;
            // Without an enabled public index or a public auth query, this falls back to indexKey
            // with the plain query and the caller's filter maps.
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
        // The list may be empty. When both are present the shared entry comes before the public
        // one.
        return sqoListForCommonIndexes;
    }

    /**
     * Builds (query AND auth) AND filter. The filter is dropped when there is no auth query, and
     * the plain query is returned then.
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
        // A blank store name or the literal text "null" counts as missing and fails with code
        // 10107.
        if (storeName != null && !"".equals(storeName.trim()) && !"null".equals(storeName.trim())) {
            // parseBoolean yields false for null or any value other than "true", ignoring case.
            boolean isSplitDir = Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.isSplitDirDocStorage));
            boolean sharedIndexCache = false;
            ArrayList filteredService = new ArrayList();
            filteredService.add(serviceName);
            String identicalService = IndexConfigManager.getIdenticalService(serviceName);
            // When the service has a distinct identical service, both names go into the services
            // filter.
            if (!serviceName.equals(identicalService)) {
                filteredService.add(identicalService);
            }
            // The true-public term is ANDed in front of the query, so only documents marked
            // is_true_public match.
            if (truePublicSearch) {
                String truePublicQuery = formTermQuery("is_true_public", "true");
                query = combineQueries(truePublicQuery, query, QueryParser.Operator.AND);
            }
            // For OAuth apikey calls the query is limited to the allowed modules, ORed together.
            // Any failure here is rethrown as "no webhook search support", including the
            // empty-module case. The more specific message only reaches the log.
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

            // This always sets both flags to true, so every query built here requests numeric and
            // not-analysed string field maps.
            populateNotAnalyzedAndNumericFieldInSQO(serviceName, storeName, moduleId, sqo);

            // Filter maps are applied in OR, AND, NOT order, and null maps are passed through to
            // addFilterCriteria.
            addFilterCriteria(sqo, orFilterCriteriaMap, "OR");
            addFilterCriteria(sqo, andFilterCriteriaMap, "AND");
            addFilterCriteria(sqo, notFilterCriteriaMap, "NOT");
            setFacetDetailsOldCategoryVsNew(sqo, indexKey, oldCategoryFacetMap, includeList, false, null, serName, newCategoryObject, serviceNames, facetConfig);
            // Synonym failures are logged and the search goes on without synonym data.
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

    @Override
    public SearchResults search(String serviceName, String storename, SearchQueryObject sqo) throws Exception {
        String methodName = "search";
        Class[] parameterTypes = new Class[1];
        parameterTypes[0] = String.class;

        // The key is looked up for "search" with a single String parameter, not for this method's
        // own parameter list.
        int methKey = SearchGridUtil.getMethodKey(methodName, parameterTypes);
        ZSSearchUtil zsSearchUtil = new ZSSearchUtil();
        SearchDataStatistics searchDataStatistics = new SearchDataStatistics();
        return zsSearchUtil.search(storename, serviceName, "-1", methKey, 1, sqo,
                ZSSearchUtil.getClientType(storename, serviceName), searchDataStatistics, true);
    }

    private boolean isCommonIndexFlowEnabled(ArrayList filteredServicesList, Map<String, String> paramMap) throws Exception {
        // get(0) runs before the size check, so an empty list throws. The common index flow needs
        // exactly one service and an xml_query parameter.
        boolean isCommonIndexFlowEnabled = IndexConfigManager.isCommonIndexInvolvedService((String) filteredServicesList.get(0));
        if (isCommonIndexFlowEnabled && filteredServicesList.size() == 1 && paramMap.get("xml_query") != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Timezone precedence is request value, then the current user's timezone (only for non-public,
     * non-OAuth calls), then the TIMEZONE system property. A blank request value goes straight to
     * the system property and skips the user.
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

    protected long getZOID() {
        return IAMUtil.getCurrentUser().getZOID();
    }

    protected boolean isOAuthApikeyCase() {
        return SearchGridUtil.isOAuthApikeyCase();
    }

    protected boolean isOrgOAuthTokenCase() {
        return SearchGridUtil.isOrgOAuthTokenCase();
    }

    protected String getUserForZUID(long zuid) throws Exception {
        return SearchGridUtil.getUserForZUID(zuid);
    }

    protected String getLoginName() {
        return IAMUtil.getCurrentUser().getLoginName();
    }

    protected long getZUID() {
        return IAMUtil.getCurrentUser().getZUID();
    }

    protected Searcher getSearcherInstance(String serviceName, String storeName) {
        return new Searcher();
    }

}
