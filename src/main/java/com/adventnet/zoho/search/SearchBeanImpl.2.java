package com.adventnet.zoho.search;
import com.adventnet.zoho.search.bean.SearchBean;
import com.adventnet.zoho.search.category.CategoryDataServer;
import com.adventnet.zoho.search.category.CategoryProcessorObject;
import com.adventnet.zoho.search.category.DrillDownCategoryDataServer;
import com.adventnet.zoho.search.category.DrillSidewaysCategoryDataServer;
import com.adventnet.zoho.search.category.FacetConfig;
import com.adventnet.zoho.search.old.category.OldCategoryData;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.util.FacetUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Entry point that turns a raw search request into the arguments processSearchRequest expects.
 */
public class SearchBeanImpl implements SearchBean {
  private static final Logger LOGGER = Logger.getLogger(SearchBeanImpl.class.getName());

  /**
   * Resolves the searching identity, the vector execution mode and the facet category source, then
   * delegates to processSearchRequest. Arguments not listed here pass through unchanged.
   */
  @Override
  public SearchResults search(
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
    ArrayList workSpaceIdsList,
    boolean sharedFolderSearch,
    ArrayList sharedFolderIdsList,
    JSONObject scoringDataObj,
    String timeZoneFromRequest,
    boolean returnOnlyCountIfMoreResults,
    int noOfSearchRetries,
    ValidationObject validationObject,
    String plainQuery,
    SearchDFSConstants.SEARCH_FEATURE_TYPE feature_type,
    String remoteIp,
    String language,
    FacetConfig facetConfig,
    boolean isFindMatchingFields,
    SearchQueryHolder searchQueryHolder,
    AnalyticsParams analyticsParams,
    JSONObject vectorParams
  ) throws Exception {
    HashMap oldCategoryFacetMap = null;
    CategoryProcessorObject categoryProcessorObject = null;

    boolean fetchCategories = false;
    int fetchCategCount = -1;
    String categoryId = null;
    String pathTraversed = null;
    String dswCategIds = null;
    String categoriesToFetch = null;
    // searchQueryHolder and validationObject are dereferenced without checks, so both must be
    // non-null.
    String query = searchQueryHolder.getQuery();
    boolean isValidationDisabled = validationObject.isValidationDisabled();
    JSONObject searchValidationObj = validationObject.getCustomValidationCallbackObj();
    String summaryConfigToString = summaryConfig != null ? summaryConfig.toString() : null;

    // Category settings are copied only when fetching is on. Otherwise they keep the defaults
    // false, -1 and null.
    if ((facetConfig != null) && (facetConfig.isFetchCategories())) {
      fetchCategories = facetConfig.isFetchCategories();
      fetchCategCount = facetConfig.getCategoryCount();
      categoryId = facetConfig.getCategoryId();
      pathTraversed = facetConfig.getPathTraversed();
      dswCategIds = facetConfig.getDswCategoryIds();
      categoriesToFetch = facetConfig.getCategoriesToFetch();
    }

    // sortConfig.toString() is called unguarded, so sortConfig must be non-null even when FINEST
    // logging is off.
    LOGGER.log(Level.FINEST, "apiKey = " + apiKey
      + "\n query = " + query
      + "\n start = " + start
      + "\nnoOfResults = " + noOfResults
      + "\nuserSearch = " + userSearch
      + "\nsharedSearch = " + sharedSearch
      + "\ngroupSearch = " + groupSearch
      + "\npublicSearch = " + publicSearch
      + "\ntruePublicSearch = " + truePublicSearch
      + "\norgPublicSearch = " + orgPublicSearch
      + "\nsharedByUser = " + sharedByUser
      + "\nsharedToGroup = " + sharedToGroup
      + "\nsharedToMe = " + sharedToMe
      + "\nsortConfig = " + sortConfig.toString()
      + "\nrecordBoostObj = " + recordBoostObj
      + "\nanalyticsParamsObj = " + analyticsParamsObj
      + "\nfetchCategories = " + fetchCategories
      + "\nsummaryConfig = " + summaryConfigToString
      + "\nfetchCategCount = " + fetchCategCount
      + "\nservicesList = " + servicesList
      + "\nzid = " + userZuid
      + "\nindexKey = " + indexKey
      + "\nmoduleId = " + moduleId
      + "\nincludeList = " + includeList
      + "\nexcludeList = " + excludeList
      + "\ncategExcludeList = " + categExcludeList
      + "\ncategoryId = " + categoryId
      + "\npathTraversed = " + pathTraversed
      + "\nfetchSearchResults = " + fetchSearchResults
      + "\nfetchSpellSuggestion = " + fetchSpellSuggestion
      + "\nadvanceSearch = " + advanceSearch
      + "\nfetchallfields = " + fetchAllFields
      + "\nfetchFieldsList =" + fetchFieldsList
      + "\nqueryId = " + queryId
      + "\n workSpaceSearch = " + workSpaceSearch
      + "\n workSpaceIdsList = " + workSpaceIdsList
      + "\n sharedFolderSearch = " + sharedFolderSearch
      + "\n sharedFolderIdsList = " + sharedFolderIdsList
      + "\nmoduleId = " + moduleId
      + "\nscoringData = " + scoringDataObj
      + "\nuserBrowerTimezone = " + timeZoneFromRequest
      + "\nsearchValidationObj = " + searchValidationObj
      + "\returnOnlyCountIfMoreResults = " + returnOnlyCountIfMoreResults
      + "\noOfSearchRetries = " + noOfSearchRetries
      + "\nValidationDisabled = " + isValidationDisabled
      + "\nFeature_Type = " + feature_type
      + "\n dswCategIds = " + dswCategIds
      + "\n categoriesToFetch = " + categoriesToFetch
      + "\n isMatchingFields = " + isFindMatchingFields
      + "\n searchQueryHolder = " + searchQueryHolder);
    String userName = null;
    String zid = "";
    // Only non-public, non-org-token searches resolve a user. Public searches keep userName null
    // and zid "". OAuth cases take the grid ZID and lose field selection.
    if ((publicSearch || truePublicSearch) == false && !isOrgOAuthTokenCase()) {
      if (userZuid != null) {
        LOGGER.log(Level.FINEST, "user ZUID for the superAdmin Search is::::{0}", userZuid);
        // userZuid must be numeric, or parseLong throws NumberFormatException.
        userName = getUserForZUID(Long.parseLong(userZuid));
        zid = userZuid;
      }
      else {
        userName = getLoginName();
        zid = getZUID() + "";
      }
    }
    else if(isOrgOAuthTokenCase() || isOAuthApikeyCase()) {
      zid = SearchGridUtil.getZID();
      fetchAllFields = false;
      fetchFieldsList = new ArrayList();
    }

    // Sets vectorQueryExecutionMode on the caller's vectorParams: 2 for users granted
    // "exact-search-for-users", else 1 when conf "use-zs-knn-query" is true, else 0. Public and
    // OAuth-key searches leave it unset.
    if(vectorParams != null && !(publicSearch || truePublicSearch || isOrgOAuthTokenCase() || isOAuthApikeyCase())) {
      long zUserId = getZUID();
      boolean isExactSearchEnabledUser = false;
      // A ZUID of -1 skips the permission lookup and falls back to the conf-driven mode.
      if(zUserId != -1) {
        isExactSearchEnabledUser = SearchGridUtil.isUserAuthorizeToAccess(zUserId, "exact-search-for-users");
      }
      if(isExactSearchEnabledUser) {
        vectorParams.put("vectorQueryExecutionMode", 2);
      }
      else {
        vectorParams.put("vectorQueryExecutionMode", Boolean.parseBoolean(SearchGridUtil.getConfValue("use-zs-knn-query", "false")) ? 1 : 0);
      }
    }

    // With validation disabled, restrict the returned fields, summary and facets
    if (isValidationDisabled && !truePublicSearch) {
      fetchAllFields = false;
      fetchFieldsList = new ArrayList();
      summaryConfig = null;
      // Clearing facetConfig also skips the category block below, even when fetchCategories was
      // already set true from it.
      facetConfig = null;
    }

    if (fetchCategories && (facetConfig != null)) {
      String orgServiceName = SearchGridUtil.getNameForKey(apiKey);
      String serverHome = ServerUtil.getServerHomeURL();

      // Categories need a per-service definition file under the server home. Without it, fetching
      // is switched off on facetConfig itself.
      File file = new File(serverHome, "conf/zohosearch/" + orgServiceName + "_category_defn.xml");
      if (file.exists()) {
        List serviceNames = SearchGridUtil.getServicesForKey(apiKey, null);
        // New-style category services use the drill-sideways or drill-down servers. Other services
        // use the old category map passed on as oldCategoryFacetMap.
        if (FacetUtil.isNewCategories(serviceNames, indexKey)) {
          String timezone = getTimeZone(timeZoneFromRequest, publicSearch, truePublicSearch);
  
          // Drill-sideways ids take precedence over categoryId and pathTraversed.
          if (dswCategIds != null) {
            DrillSidewaysCategoryDataServer drillSidewaysCategoryDataServer = new DrillSidewaysCategoryDataServer(orgServiceName, indexKey, timezone, fetchCategCount);
            categoryProcessorObject = drillSidewaysCategoryDataServer.getCategoryObject(dswCategIds);
          }
          else {
            ArrayList<String> allowedFields = new ArrayList<String>();
            if(facetConfig != null && facetConfig.getCategoriesToFetch() != null){
              String categoriesToFetchStr = facetConfig.getCategoriesToFetch();
              if(categoriesToFetchStr != null && !categoriesToFetchStr.trim().equals("")) {
                StringTokenizer strTok = new StringTokenizer(categoriesToFetchStr,",");
                int fieldsCounter = 0;
                String tok = null;
                // Keeps at most the first 10 trimmed names. StringTokenizer skips empty tokens, so
                // "a,,b" yields two names and a trailing comma adds nothing.
                while (strTok.hasMoreTokens() && fieldsCounter < 10) {
                  tok = strTok.nextToken();
                  allowedFields.add(tok.trim());
                  fieldsCounter++;
                }
              }
            }
            DrillDownCategoryDataServer drillDownCategoryDataServer = new DrillDownCategoryDataServer(orgServiceName, indexKey, timezone, fetchCategCount,allowedFields);
            categoryProcessorObject = drillDownCategoryDataServer.getCategoryObject(categoryId, pathTraversed);
          }
        } else {
          String inCategoryId = categoryId;
          if (categoryId != null && categoryId.startsWith("DYNAMIC_")) {
            // A "DYNAMIC_" id is cut down to the text between its first '_' and the first "$$",
            // e.g. "DYNAMIC_42$$abc" becomes "42". Such ids must contain "$$", or substring
            // throws.
            inCategoryId = categoryId.substring(categoryId.indexOf('_') + 1, categoryId.indexOf("$$"));
            LOGGER.log(Level.FINEST, " category id is dd  {0}", categoryId);
          }
          OldCategoryData categData = CategoryDataServer.getCategoryData(orgServiceName, inCategoryId, pathTraversed);
          oldCategoryFacetMap = categData.getCategMap();
          LOGGER.log(Level.FINEST, "facet map is  {0}", oldCategoryFacetMap);
          // The literal string "null" counts as no path. Otherwise the original categoryId (not
          // inCategoryId) is appended, e.g. path "10,20" with id "30" becomes "10,20,30".
          if ((pathTraversed != null) && !pathTraversed.equals("null") && !pathTraversed.trim().equals("")) {
              facetConfig.setPathTraversed(pathTraversed + "," + categoryId);
          }
          else {
            facetConfig.setPathTraversed(categoryId);
          }
        }
      } else {
        facetConfig.setFetchCategories(false);
      }
    }

    // Hands on the resolved zid and userName, and the possibly cleared fetch fields, summary and
    // facet settings, in place of the caller's values.
    return processSearchRequest(
      apiKey, 
      start, 
      noOfResults, 
      userSearch, 
      sharedSearch, 
      groupSearch, 
      publicSearch, 
      truePublicSearch,
      orgPublicSearch, 
      sharedByUser, 
      sharedToGroup, 
      sharedToMe, 
      sortConfig, 
      recordBoostObj,
      analyticsParamsObj, 
      summaryConfig, 
      servicesList, 
      indexKey, 
      moduleId, 
      zid, 
      userName, 
      includeList, 
      excludeList, 
      categExcludeList, 
      orFilterCriteriaMap,
      andFilterCriteriaMap, 
      notFilterCriteriaMap, 
      facetConfig, 
      oldCategoryFacetMap,
      categoryProcessorObject, 
      fetchSearchResults, 
      fetchSpellSuggestion, 
      advanceSearch,
      fetchAllFields, 
      fetchFieldsList, 
      queryId, 
      workSpaceSearch, 
      workSpaceIdsList, 
      sharedFolderSearch,
      sharedFolderIdsList, 
      scoringDataObj, 
      returnOnlyCountIfMoreResults, 
      noOfSearchRetries, 
      validationObject, 
      plainQuery, 
      feature_type, 
      remoteIp, 
      language,
      isFindMatchingFields, 
      searchQueryHolder, 
      analyticsParams,
      vectorParams
    );
  }

}
