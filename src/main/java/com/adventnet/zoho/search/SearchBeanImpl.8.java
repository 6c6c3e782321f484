package com.adventnet.zoho.search;
import com.adventnet.zoho.search.bean.SearchBean;
import com.adventnet.zoho.search.category.DFSCategoryObject;
import com.adventnet.zoho.search.category.FacetConfig;
import com.adventnet.zoho.search.results.SearchException;
import com.adventnet.zoho.search.synonym.SynonymSearchRequestObject;
import com.adventnet.zoho.search.util.FacetUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.queryparser.classic.QueryParser;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Turns one search request into a query object for each index it should hit, such as account,
 * user, shared, group, org, workspace, folder or public.
 */
public class SearchBeanImpl implements SearchBean{

    private static final Logger LOGGER = Logger.getLogger(SearchBeanImpl.class.getName());
    /**
     * The services of the key pick exactly one branch, checked in this order: a single-index
     * service, discussions, blogs, private search by zidStr, then public search. Request errors
     * are thrown as SearchException with codes 10104 to 10108 and 10116.
     */
    private SearchQueryObject[] processRequest(final String apiKey,int start, int noOfResults, boolean userSearch, boolean sharedSearch, boolean groupSearch, boolean publicSearch, boolean truePublicSearch, boolean orgPublicSearch, boolean sharedByUser, boolean sharedToGroup, boolean sharedToMe, SortConfig sortConfig, JSONObject recordBoostObj, JSONArray analyticsParamsObj, String zidStr, SummaryConfig summaryConfig, ArrayList servicesList, String indexKey, int moduleId, ArrayList includeList, ArrayList excludeList, ArrayList categExcludeList, HashMap orFilterCriteriaMap, HashMap andFilterCriteriaMap, HashMap notFilterCriteriaMap, boolean fetchSearchResults, boolean fetchSpellSuggestion, boolean advanceSearch, boolean fetchAllFields, ArrayList fetchFieldsListIn, String queryId, boolean workSpaceSearch, ArrayList workSpaceIdsList, boolean sharedFolderSearch, ArrayList sharedFolderIdsList, JSONObject scoringDataObj, FacetConfig facetConfig, DFSCategoryObject newCategoryObject, HashMap oldCategoryFacetMap, boolean returnOnlyCountIfMoreResults, boolean isFindMatchingFields, SearchQueryHolder searchQueryHolder, JSONObject vectorParams, SearchDFSConstants.SEARCH_FEATURE_TYPE feature_type) throws Exception{
        // These org flags are never reassigned in this method. Whether an org index is searched
        // therefore depends only on the caller's flags and on orgId.
        boolean orgSharedSearch = true;
        boolean orgGroupSearch = true;
        boolean orgSharedByUser = true ;
        boolean orgSharedToGroup = true;

        String query = searchQueryHolder.getQuery();
        SynonymSearchRequestObject synonymSQO = searchQueryHolder.getSynonymSearchRequestObject();

        boolean fetchCategories = false;
        String categoryId = null;
        String pathTraversed = null;
        // categoryId and pathTraversed stay null unless category fetching is enabled.
        if(facetConfig != null && facetConfig.isFetchCategories()) {
            fetchCategories = facetConfig.isFetchCategories();
            categoryId = facetConfig.getCategoryId();
            pathTraversed = facetConfig.getPathTraversed();
        }

        // filteredServicesList decides which indexes are searched. serviceNames is looked up with
        // null instead of servicesList and is used only for the category name and the facet setup.
        ArrayList filteredServicesList = (ArrayList)SearchGridUtil.getServicesForKey(apiKey, servicesList);
        String serName = SearchGridUtil.getNameForKey(apiKey);
        List serviceNames = SearchGridUtil.getServicesForKey(apiKey, null);
        String categoryServiceName = serName;
        int[] moduleIds = searchQueryHolder.getModuleIds();
        // The category name of the first service picks the field model. With no services, the
        // key's own name is used. Every field name looked up below depends on this choice.
        if(serviceNames.size() > 0) {
            categoryServiceName = SearchGridUtil.getServiceCategoryName(serviceNames.get(0)+"");
        }
        boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(categoryServiceName);

        ArrayList fetchFieldsList = new ArrayList();
        // The caller's list is copied, so the additions below do not change fetchFieldsListIn.
        if(!fetchAllFields){
            if(fetchFieldsListIn != null ){
                fetchFieldsList = new ArrayList(fetchFieldsListIn);
            }
            // sortConfig must be non-null whenever fetchAllFields is false. Sorts with criteria 4
            // add no fields.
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
                SearchGridUtil.addFieldToList(fetchFieldsList,LuceneIndexConstants.get(LuceneIndexConstants.Field.PARENT_LD_ID,isNewFieldModel));
                SearchGridUtil.addFieldToList(fetchFieldsList,LuceneIndexConstants.get(LuceneIndexConstants.Field.DOC_TYPE,isNewFieldModel));
            }
        }

        //if the query is not advance search query, then build a lucene query, else use as such
        if(!advanceSearch) {
            if(query != null && !query.trim().equals("")) {
                query = SearchGridUtil.getLuceneQuery(query,queryId,serName);
            }
        }

        // The requested window end is checked against the configured cap before any query object
        // is built. For example, start 480 plus 30 results is 510, which exceeds the default of
        // 500 and throws 10116. A non-numeric configured value makes parseInt throw.
        int totalCount = start+noOfResults;
        int maxNofRes = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.maxNoOfResults,"500"));
        if(totalCount > maxNofRes){
            SearchException se = new SearchException(10116," Number of Search Results requested is greater than the maximum number of search results configured : "+maxNofRes);
            throw se;
        }

        ArrayList sqoList = new ArrayList();
        LOGGER.log(Level.FINER," filtered service list is {0}",filteredServicesList);
        ArrayList accountBasedServiceList = new ArrayList();
        // fetchFieldsList is shared by every query object built later. Fields added in this loop
        // for any one service are therefore requested from all indexes.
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
        // Only one single-index service is allowed per request (10108). With exactly one, the
        // account-based path runs and none of the later branches do.
        if(accountBasedServiceList.size()>1){
            SearchException se = new SearchException(10108,"Only one single index service can be searched at a time. but it has the following services "+accountBasedServiceList.toString());
            throw se;
        }else if(accountBasedServiceList.size()>0){
            // If none of the four flags is set, user search is used by default. Public search
            // clears user and shared search. truePublicSearch alone leaves userSearch false but
            // still builds the account index query below.
            if(userSearch == false && sharedSearch == false && publicSearch == false && truePublicSearch == false) {
                userSearch = true;
            } else if(publicSearch) { // if user requested for public search, user and shared search are turned off
                userSearch = false;
                sharedSearch = false;
            }

            // The account index query combines the holder's org shared auth and filter queries for
            // the single service.
            if(userSearch || truePublicSearch) {
                int indexType = SearchDFSConstants.userIndex;
                String orgIndexQuery = getCombinedQuery(searchQueryHolder,searchQueryHolder.getOrgSharedAuthQuery(),searchQueryHolder.getOrgSharedFilterQuery(),(String)accountBasedServiceList.get(0),null);
                SearchQueryObject sqo = getSQO(apiKey,orgIndexQuery,start, noOfResults, truePublicSearch, sortConfig, recordBoostObj, analyticsParamsObj,  summaryConfig,zidStr, indexKey,moduleId, includeList, orFilterCriteriaMap,
                        andFilterCriteriaMap, notFilterCriteriaMap, fetchSearchResults, fetchSpellSuggestion,   fetchAllFields,
                        scoringDataObj, facetConfig, newCategoryObject, oldCategoryFacetMap, returnOnlyCountIfMoreResults, isFindMatchingFields, serName, serviceNames, fetchFieldsList,indexType,accountBasedServiceList,isNewFieldModel,synonymSQO);
                sqo.setModuleIds(moduleIds);
                sqo.setVectorQueryObj(vectorParams);
                sqoList.add(sqo);
            }
            if(sharedSearch || publicSearch) {
                // For the store named by this config key (default "-1"), public search also
                // fetches "dfs_block_id". This is appended directly, after the account index query
                // above has already been built.
                if(publicSearch && indexKey.equalsIgnoreCase(SearchGridUtil.getConfValue("override-fetchFieldsList-for-publicstoreName", "-1"))){
                    fetchFieldsList.add("dfs_block_id");
                }
                ArrayList sqoListForCommonIndexes = getSQOListForCommonIndexes(apiKey,start,noOfResults,sharedSearch,publicSearch,truePublicSearch,sortConfig,recordBoostObj,analyticsParamsObj,summaryConfig,zidStr,indexKey,moduleId,includeList,orFilterCriteriaMap,andFilterCriteriaMap,notFilterCriteriaMap,fetchSearchResults,fetchSpellSuggestion,fetchAllFields,scoringDataObj,facetConfig,newCategoryObject,oldCategoryFacetMap,returnOnlyCountIfMoreResults, isFindMatchingFields, serName,serviceNames,fetchFieldsList, accountBasedServiceList, searchQueryHolder,isNewFieldModel,synonymSQO,vectorParams );
                if(sqoListForCommonIndexes.size() > 0){
                    sqoList.addAll(sqoListForCommonIndexes);
                }
            }
        } else if(filteredServicesList.contains("discussions")){
            filteredServicesList.remove("discussions");
            String storeName = indexKey;
            // A null, blank or literal "null" store name is rejected with 10107.
            if(storeName == null || "".equals(storeName.trim()) || "null".equals(storeName.trim())){
                SearchException se = new SearchException(10107,"store name is not given for forum search ");
                throw se;
            }
            int indexType = -1;
            if(publicSearch){
                indexType = SearchDFSConstants.publicIndex;
            } else {
                indexType = SearchDFSConstants.userIndex;
            }
            boolean sharedIndexCache = false;
            ArrayList filteredService = new ArrayList();
            filteredService.add("discussions");
            boolean isIndexExistsInDFS = SearchGridUtil.checkIndexExistsInDFS(storeName);
            // If the store index does not exist, no query object is added and the request returns
            // an empty array instead of failing.
            if(isIndexExistsInDFS) {
                SearchQueryObject sqo = populateSearchQueryObject(query, start, noOfResults, fetchSearchResults, fetchSpellSuggestion, summaryConfig, sortConfig,
                        recordBoostObj, analyticsParamsObj, "/index", storeName, indexType, apiKey,
                        false, fetchAllFields, fetchFieldsList, sharedIndexCache, filteredService, serName,
                        moduleId+"",returnOnlyCountIfMoreResults, isFindMatchingFields,isNewFieldModel);//No I18N
                sqo.setModuleIds(moduleIds);
                sqo.setVectorQueryObj(vectorParams);
                if (includeList != null && includeList.size() > 0) {
                    sqo.addORFilter("forum_id", includeList);
                }
                // An explicit includeList takes priority over orFilterCriteriaMap. Only when
                // includeList is empty is it replaced by the map's "forum_id" entry, which may be
                // null, and the whole OR map is applied. The replaced includeList also feeds the
                // facet rewrite below.
                if ((includeList == null || includeList.isEmpty()) && orFilterCriteriaMap != null && !orFilterCriteriaMap.isEmpty()) {
                    includeList = (ArrayList)orFilterCriteriaMap.get("forum_id");
                    addFilterCriteria(sqo,orFilterCriteriaMap,"OR");
                }
                if(excludeList != null && excludeList.size() > 0){
                    sqo.addNOTFilter("forum_id", excludeList);
                }
                if(categExcludeList != null && categExcludeList.size() > 0){
                    sqo.addNOTFilter("category_id", categExcludeList);
                }
                // NOT criteria from the map apply only when both excludeList and categExcludeList
                // are empty. Either explicit list suppresses all of them.
                if((excludeList == null || excludeList.isEmpty()) && (categExcludeList == null || categExcludeList.isEmpty()) && notFilterCriteriaMap != null && !notFilterCriteriaMap.isEmpty()) {
                    addFilterCriteria(sqo,notFilterCriteriaMap,"NOT");
                }
                // the first forum_id facet key gets the included forums as its facet values
                if ( oldCategoryFacetMap != null && !oldCategoryFacetMap.isEmpty()) {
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

                setFacetDetailsOldCategoryVsNew(sqo,indexKey,oldCategoryFacetMap,includeList,false,null,serName,newCategoryObject,serviceNames,facetConfig);
                sqoList.add(sqo);
                LOGGER.log(Level.FINER,"discussions index search query object is {0}",sqo);
            }
        }
        else if(filteredServicesList.contains("blogs")) {
            LOGGER.log(Level.SEVERE,"blog search not implemented");
            // not implementing blogs search
        } else if(zidStr != null && !zidStr.trim().equals("") && !zidStr.trim().equals("-1")){
            // At least one private scope must be requested, otherwise 10105 is thrown.
            if(!userSearch && !sharedSearch && !groupSearch && !orgPublicSearch && !sharedByUser && !sharedToGroup && !filteredServicesList.contains("discussions") && !sharedToMe && !workSpaceSearch && !sharedFolderSearch) {
                SearchException se = new SearchException(10105," During private search, all of User Index Search, Shared index , Group Index search, shared_by_user search and shared_to_group search is set to false, atleast one should be true");
                throw se;
            }
            ArrayList userList = new ArrayList();
            userList.add(zidStr);
            long zuid = Long.parseLong(zidStr);
            // An orgId of -1 disables every org-level index below.
            long orgId = getZOID();
            List<Long> orgGroupList = null;
            List<Long> personalGroupList = null;
            // Category narrowing applies only on the old category model. criteriaValue comes from
            // categoryId, and pathTraversed is a comma list, so "a,b" gives ["a","b"]. Only the
            // first matching top-level category in this chain takes effect. It turns off the other
            // scopes and leaves sharedToMe untouched.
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

                ArrayList criteriaValueList = getPathTraversedCriteriaValueList(pathTraversedList, serName);

                // restrict the search to the indexes of the selected top level category
                if( criteriaValue != null) {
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

            // This branch and the else branch below never both run. When sharedByUser or
            // sharedToGroup is set, the user, shared, group, workspace, shared folder and org
            // public indexes are skipped for this request. With a null query, it becomes a term
            // query matching documents shared_by this user.
            if(sharedByUser || sharedToGroup) {
                String localQuery = query;
                if(query == null) {
                    localQuery = formTermQuery("shared_by", zidStr);
                }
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
                            // These filters keep documents the user shared with others, minus any
                            // also shared back to the user. The plain shared branch below uses the
                            // reverse pair.
                            sqoShared.addANDFilter("shared_by", userList); //No I18N
                            sqoShared.addNOTFilter("shared_to", userList); //No I18N
                            setFacetDetailsOldCategoryVsNew(sqoShared,indexKey,oldCategoryFacetMap,null,false,null,serName,newCategoryObject,serviceNames,facetConfig);
                            sqoList.add(sqoShared);
                            LOGGER.log(Level.FINER,"shared by me index search query object is {0}",sqoShared);
                        }
                    }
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
                // A null query is accepted here only for sharedToMe, which builds term queries
                // instead.
                if(query == null && !sharedToMe) {
                    SearchException se = new SearchException(10104,"Search query cannot empty or null");
                    throw se;
                }
                // sharedToMe replaces the caller's scope with shared and group search, and the
                // user's own index is dropped.
                if(sharedToMe) {
                    userSearch = false;
                    sharedSearch = true;
                    groupSearch = true;
                }
                // The user's own index store is named by zidStr itself.
                if(userSearch) {
                    boolean sharedIndexCache = false;
                    boolean isIndexExistsInDFS = SearchGridUtil.checkIndexExistsInDFS(zidStr);
                    if(isIndexExistsInDFS){
                        SearchQueryObject sqoUser = populateSearchQueryObject(query, start, noOfResults, fetchSearchResults, fetchSpellSuggestion, summaryConfig, sortConfig,
                                recordBoostObj, analyticsParamsObj, "/index", zidStr, SearchDFSConstants.userIndex, apiKey,
                                false, fetchAllFields, fetchFieldsList, sharedIndexCache, filteredServicesList, serName,
                                moduleId+"",returnOnlyCountIfMoreResults, isFindMatchingFields,isNewFieldModel);//No I18N
                        // Module ids and vector params are set only on the account, discussions,
                        // user and org shared query objects.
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
                    // For sharedToMe with no query, every document shared_to this user matches.
                    // The filters then drop documents the user shared themselves.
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
                // The org groups are fetched at most once and reused for the facets. With no
                // groups, the group index is skipped rather than searched unfiltered.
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
                        // For sharedToMe with no query, the query becomes an OR of group_id terms
                        // over the user's groups, so groups 11 and 12 match either id.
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
                            sqoGroupShared.addNOTFilter("shared_by", userList); //No I18N
                            sqoGroupShared.addORFilter("group_id", orgGroupList); //No I18N
                            // This index gets no services filter. Instead, every known service not
                            // requested is excluded through a NOT filter on "service". When all
                            // services are requested, no filter is added.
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

                if(workSpaceSearch){
                    boolean sharedIndexCache = true;
                    if(workSpaceIdsList != null && !workSpaceIdsList.isEmpty()){
                        String localQuery = query;
                        // The workspace store is looked up under "explorer". With no workspace
                        // ids, nothing is searched, because the ids are the only filter on this
                        // index.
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

                if(sharedFolderSearch){
                    boolean sharedIndexCache = true;
                    // With no shared folder ids, nothing is searched, because the ids are the only
                    // filter on this index.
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

                // The org public index store is named by orgId as a string. Documents shared by
                // this user are excluded here.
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
            SearchException se = new SearchException(10106," Either private document search should be true or public search should be true ");
            throw se;
        }
        // Query objects are returned in the order the branches added them. The array may be empty
        // when no target index exists.
        SearchQueryObject sqos[] = (SearchQueryObject[])sqoList.toArray(new SearchQueryObject[0]);
        return sqos;
    }

}
