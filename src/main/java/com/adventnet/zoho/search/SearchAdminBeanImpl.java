/*
 * Runs searches for an admin search page and shapes the hits into tables per service.
 * getSearchResultAsMap is the main entry point. It first calls validFieldCheck, which must return
 * "dfs" before any search runs, then builds sort settings and hands everything to dfsSearch, which
 * fills a SearchQueryObject and runs it through ZSSearchUtil. When validation is requested, a
 * Searcher splits the hits into validated and invalidated groups. constructSearchResults and the
 * setResponse helpers then write header and value rows into the HashMap that is returned. Every
 * failure is reported as an "errorMessage" entry instead of an exception, except for invalid query
 * syntax and invalid XML queries.
 */
package com.adventnet.zoho.search;

import com.adventnet.iam.IAMException;
import com.adventnet.iam.Org;
import com.adventnet.iam.User;
import com.adventnet.zoho.search.aggregations.AggregationUtil;
import com.adventnet.zoho.search.aggregations.Aggregator;
import com.adventnet.zoho.search.bean.SearchAdminBean;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.lucene.ZSQueryUtil;
import com.adventnet.zoho.search.migration.IndexDataMigrationUtil;
import com.adventnet.zoho.search.plugin.FieldConfigPlugin;
import com.adventnet.zoho.search.results.AdminPageException;
import com.adventnet.zoho.search.results.ResultObject;
import com.adventnet.zoho.search.results.SearchException;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.searchanalytics.SearchAnalyticsUtil;
import com.adventnet.zoho.search.searchanalytics.Type;
import com.adventnet.zoho.search.searchanalytics.resultobjects.AnalyticsResultObject;
import com.adventnet.zoho.search.statistics.StatisticsInput;
import com.adventnet.zoho.search.statistics.util.StatisticsUtil;
import com.adventnet.zoho.search.util.CommonUtils;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchDataStatistics;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements SearchAdminBean with no instance fields, so each call builds its own query object,
 * lists and maps and shares nothing with other calls except the static fields below.
 */
public class SearchAdminBeanImpl implements SearchAdminBean {

    /**
     * The logger takes the interface's name, so messages from this class are logged under the
     * SearchAdminBean logger name.
     */
    private static final Logger LOGGER = Logger.getLogger(SearchAdminBean.class.getName());
    public static boolean onlyDFS = false;

    /**
     * Method used for fetching search results from corresponding service.
     *
     * @param serviceName
     * @param indexName
     * @param query
     * @param start
     * @param noOfRes
     * @return SearchResults object(Which contains a List of ResultObject
     * objects).
     */
    
    @Override
    public SearchResults search(String serviceName, String indexName, String query, int start, int noOfRes, JSONArray analyticsParamsObj, int clientType, HashMap numericFieldMap, SortConfig sortConfig) throws Exception {
		// Delegates with fixed defaults: not an XML query, module id "-1" (parsed into the query
		// object later), no block or IP so the plain search path is used, no syntax check, no
		// explain, and empty vector strings so the vector step is skipped.
		boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(serviceName);
        return dfsSearch(serviceName, indexName, query, start, noOfRes, analyticsParamsObj, clientType, numericFieldMap, sortConfig,false,"-1",isNewFieldModel,null, null, false, false, "", "");
    }

    /**
     * Builds one row of cell values in the same order as fieldList, so that each row lines up with
     * the header that constructSearchResults stores first for each service.
     */
    private ArrayList setValueForResult(ResultObject resObj, String storeMode, List fieldList, String serviceName, boolean explainRequired) throws Exception {

        ArrayList valueList = new ArrayList();
        for (int indexVal = 0; indexVal < fieldList.size(); indexVal++) {
            String key = (String) fieldList.get(indexVal);
            // A key is read from the result when the result holds it; "explain" is also read when
            // explain output was requested, even though it is not a stored field.
            if ((resObj.containsKey(key)) || (("explain".equals(key) && explainRequired)))
            {
                String value = resObj.getValue(key);
                // These two date fields are URL-decoded before display.
                if (key.equals("created_date") || key.equals("last_edited")) {
                    valueList.add(URLDecoder.decode(value));
                } else if (storeMode.equalsIgnoreCase("dfs") && !serviceName.equalsIgnoreCase("crm") && isTimeKey(serviceName, key)) {
                    // A null time value adds no cell at all, unlike a missing key, which adds an
                    // empty string.
                    if (value != null) {
                        SimpleDateFormat sdf = new SimpleDateFormat("EEE MMM dd HH:mm:ss.SSS zzz yyyy",Locale.ENGLISH);
                        Date time = new Date(Long.parseLong(value));
                        valueList.add(sdf.format(time));
                    }
                } else {
                    valueList.add(value);
                }
            } else if (key.matches("lucene_score")) {
                valueList.add("" + resObj.getScore());
            } else {
                // Any other missing field gets an empty cell, so the row keeps one cell per header
                // column.
                valueList.add("");
            }
        }

        return valueList;
    }

    /**
     * Reads the service's configured time field name and compares it to the key. This lookup runs
     * once for every cell checked, not once per request.
     */
    private boolean isTimeKey(String serviceName, String key) throws Exception {
        String timeKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.timeFieldName);
        return timeKey.equals(key);
    }

    /**
     * Builds the SearchQueryObject from all inputs and runs it. When both blockID and ipToSearch
     * are null, the whole store is searched; otherwise one DFS block is searched. The service name
     * on the returned results is replaced by its category name.
     */
    public SearchResults dfsSearch(String serviceName, String indexName, String query, int start, int noOfRes, JSONArray analyticsParamsObj,
    		int clientType, HashMap numericFieldMap, SortConfig sortConfig, boolean isXmlQuery, String moduleId, boolean isNewFieldModel, String blockID,
    		String ipToSearch, boolean checkQuerySyntax, boolean isExplainRequiredForQuery, String vectorField, String vectorQuery) throws Exception 
    {

        SearchResults searchResults = null;
        // methodName and parameterTypes exist only to derive methodKey through
        // SearchGridUtil.getMethodKey further down. That key is passed to both search paths.
        ZSSearchUtil search = new ZSSearchUtil();
        String methodName = "search";
        Class[] parameterTypes = new Class[1];
        parameterTypes[0] = String.class;

        SearchQueryObject sqo = new SearchQueryObject(serviceName, query, start, noOfRes);
        // Vector search is set up only when the module id, vector field and vector query are all
        // non-blank. Otherwise the query object carries no vector part.
        if(moduleId != null && !moduleId.trim().isEmpty() && vectorField != null && vectorQuery != null && !vectorField.trim().isEmpty() && !vectorQuery.trim().isEmpty()) {
        	JSONObject vectorParams = new JSONObject();
    		JSONArray modulesWithVectorFields = new JSONArray();
    		JSONObject moduleWithVectorFields = new JSONObject();
    		moduleWithVectorFields.put("module_id", moduleId);
    		moduleWithVectorFields.put("vectorField", new String[] {vectorField});
    		// If the vector field is built from source fields, the query text is turned into a
    		// vector string by VectorizerUtil. Otherwise vectorQuery is passed through as if it
    		// were already a vector string.
    		List<String> sourceFields = VectorizerUtil.getSourceFieldsForVectorField(serviceName, moduleId, vectorField);
    		if(sourceFields != null && !sourceFields.isEmpty()) {
    			String vectorFloatStr = VectorizerUtil.getVectorFloatStr(serviceName, indexName, moduleId, new String[] {vectorField}, vectorQuery);
    			moduleWithVectorFields.put("vectorStrValue", vectorFloatStr);
    		}
    		else {
    			moduleWithVectorFields.put("vectorStrValue", vectorQuery);
    		}
    		modulesWithVectorFields.put(moduleWithVectorFields);
    		vectorParams.put("modulesWithVectorFields", modulesWithVectorFields);
    		sqo.setVectorQueryObj(vectorParams);
        }
        int methodKey = SearchGridUtil.getMethodKey(methodName, parameterTypes);
        // The search type is fixed at 1 and public-index search is off for every admin search.
        int searchType = 1;
        boolean isSearchInPublic = false;
        boolean isLucene9Account = LuceneMigrationUtil.isLucene9EnabledStoreName(clientType, serviceName, indexName);
        boolean isConnector = IndexConfigManager.isConnector(serviceName);
        
        sqo.setNewFieldModel(isNewFieldModel);
        // Store name, numeric field map, sort config and the field-map flags are set only for
        // non-crm services. A crm search therefore carries none of them, including the sort built
        // by the caller.
        if(!serviceName.equalsIgnoreCase("crm")) //For Connector too
        {     	

        	// The config value is read as text with a default of "false". When it is true, the
        	// query is limited to the services from getServiceList, which expands "docs" and
        	// "wsdocs" into their category service lists.
        	boolean disableServiceFilterInAdminSearch = Boolean.parseBoolean(SearchGridUtil.getConfValue("disable-service-filter-in-admin-page-search", "false"));
        	if(disableServiceFilterInAdminSearch) {
        		// Setting the service filter. services will return based on the service param
        		sqo.setServicesFilter(new ArrayList(getServiceList(serviceName)));
        	}
        	        	

            // Setting the storeName
            sqo.setStoreName(indexName);       
            
		    // A null map leaves the query object's own numeric field setting unchanged.
		    if(numericFieldMap != null) {
		    	sqo.setNumericFieldsMap(numericFieldMap);
		    }
		    sqo.setSortConfig(sortConfig);
		    
	        // Allows to get numericFieldMap for Search
	        sqo.isNumFieldMapNeedForSearch(true);
	        
	        // Allows to get not analyzed string fields for Search
        	sqo.isNotAnalStrFieldsNeedForSearch(true);
        }
		  
        // Aggregation
        if(analyticsParamsObj != null && !analyticsParamsObj.isEmpty() && AggregationUtil.isAggregationEnabledForAccount(indexName)) 
        {
            // Any failure while checking analytics input is logged and swallowed, so the search
            // still runs. Aggregators already set before the failure stay on the query object.
            try {
        		SearchAnalyticsUtil analyticsUtil = new SearchAnalyticsUtil();
            	// Input is split by category. Aggregations and statistics are each validated for
            	// the module and the Lucene 9 status and attached separately, so either one can be
            	// absent.
            	Map<Type.Category, JSONArray> segregatedAnalyticsInputParams = analyticsUtil.segregateAnalyticsInputParams(analyticsParamsObj);                    	                    	
                if( segregatedAnalyticsInputParams.get(Type.Category.AGGREGATION) != null ) 
                {
                	JSONArray aggregationParamsArr = segregatedAnalyticsInputParams.get(Type.Category.AGGREGATION);
                	AggregationUtil utilObj = new AggregationUtil( aggregationParamsArr );
                	List<Aggregator> aggregators = utilObj.validateAndGetAggregator(serviceName, indexName, moduleId, isLucene9Account);
                	sqo.setAggregatorList( aggregators );
                }
                if( segregatedAnalyticsInputParams.get(Type.Category.STATISTICS) != null )
                {
                	JSONArray statisticsParamsArr = segregatedAnalyticsInputParams.get(Type.Category.STATISTICS);
                	StatisticsUtil utilObj = new StatisticsUtil( statisticsParamsArr );
                	List<StatisticsInput> StatisticsInputs = utilObj.validateAndGetStatsInput(serviceName, indexName, moduleId, isLucene9Account);
                	sqo.setStatisticsList( StatisticsInputs );
                }               	            
	        } 
            catch(Exception e) 
                {
                    LOGGER.info("Exception during analytics Validation");
		    	}                          	  	
                		
            }
		if ( isXmlQuery ) 
		{
			sqo.setXMLQuery(true);
		}
		
		// Set IsExplain
		sqo.setIsExplain(isExplainRequiredForQuery);
		
		// An empty or null module id, or the text "null", leaves the module unset. Any other value
		// must parse as an int, or a NumberFormatException leaves this method. Query printing is
		// switched on in every branch.
		if ( !"".equals(moduleId) && moduleId != null  ) {
        	if ( "null".equals(moduleId) ) {
        		sqo.setPrintQuery(true);
        	} else {
        		sqo.setModuleId(Integer.parseInt(moduleId));
        		sqo.setPrintQuery(true);
        	}
        } else {
        	sqo.setPrintQuery(true);
        }        
        // Setting "isPerFieldAnalNeedForSearch" to get perFieldAnal for the fields even in admin search
        sqo.setPerFieldAnalNeedForSearch(true);
        
        // config based fields for connector
		if(isConnector) {
    		// For connectors, the columns come from config, and the service field is appended when
    		// missing so that results can later be grouped by service.
    		ArrayList<String> returnableFieldList = IndexConfigManager.getMultiValuedIndexConfiguration(serviceName, SearchGridConstants.fieldsListForSearchAdminSearch);
			if(!returnableFieldList.contains(LuceneIndexConstants.Field.SERVICE.newKey)){
				returnableFieldList.add(LuceneIndexConstants.Field.SERVICE.newKey);
			}

			// set fieldsListForService
			sqo.setFieldsListForService(returnableFieldList);
			
			// The plugin's numeric field map replaces any map set earlier from numericFieldMap, so
			// a connector always uses its plugin's map.
			FieldConfigPlugin fieldConfigPlugin = FieldUtil.getFieldConfigPlugin(serviceName);

			// set numericFieldsMap
			sqo.setNumericFieldsMap(fieldConfigPlugin.getNumericFieldMap(serviceName, indexName, moduleId));

			// set notAnalyzedStringFields
			sqo.setNotAnalyzedStringFields(fieldConfigPlugin.getNotAnalyzedStringFields(serviceName, indexName, moduleId));
			JSONObject perFieldAnalyzerData = fieldConfigPlugin.getAnalyzerPerFieldData(serviceName, indexName);
			// When migration is on for the service or for this account, custom analyzers are
			// merged into the per-field analyzer data before it is attached.
			if(IndexDataMigrationUtil.isMigrationEnabledService(serviceName) || IndexDataMigrationUtil.isMigrationEnabledAccount(serviceName, indexName)){
				ZSSearchUtil zsSearchUtil = new ZSSearchUtil();
				zsSearchUtil.mergeCustomAnalyzerWithFieldAnalyzers(serviceName, perFieldAnalyzerData);
			}
			sqo.setPerFieldAnalyzerData(perFieldAnalyzerData);
			
			// Builds "perfieldca" (field id to custom analyzer id) and "ca" (only the analyzer
			// definitions that are referenced). For example, fields {f1:"a1", f2:"a9"} with
			// definitions {a1, a2} give a "ca" holding only a1; a9 has no definition and a2 is
			// unused.
			JSONObject perFieldCustomAnalyzerData = fieldConfigPlugin.getCustomAnalyzerPerFieldData(serviceName, indexName);
			if(perFieldCustomAnalyzerData != null){
				JSONObject customAnalyzerData = fieldConfigPlugin.getCustomAnalyzerData(serviceName,indexName);
				JSONObject finalCustomAnalyzerData = new JSONObject();
				for(String fieldId : perFieldCustomAnalyzerData.keySet()){
					String caId = perFieldCustomAnalyzerData.getString(fieldId);
					if(customAnalyzerData.has(caId)){
						finalCustomAnalyzerData.put(caId, customAnalyzerData.get(caId));
					}
				}
				JSONObject customAnalyzerConfig = new JSONObject();
				customAnalyzerConfig.put("perfieldca", perFieldCustomAnalyzerData);
				customAnalyzerConfig.put("ca", finalCustomAnalyzerData);
				sqo.setCustomAnalyzerData(customAnalyzerConfig);
			}
		}
		
        LOGGER.log(Level.FINEST, "Search Query object is formed " + sqo);
        SearchDataStatistics searchDataStatistics = new SearchDataStatistics();


        // The syntax check applies only to plain string queries. A parse failure is raised as
        // AdminPageException 1001 before any search is sent.
        if (checkQuerySyntax && !isXmlQuery) {
            try {
                ZSQueryUtil.parseQueryWithZSAnalyzer(query);
            } catch (Exception ex) {
                String message = "Exception occurred while checking of given String query :: " + query + "\n " + " Exception trace :: " + ex;
                LOGGER.log(Level.SEVERE, message);
                throw new AdminPageException(1001, "Invalid String Query", ex);
            }
        }
        
        // With neither a block nor an IP given, the full store is searched; otherwise the store's
        // block list is fetched and one block is picked by name for the given IP.
        if (blockID==null&&ipToSearch==null) {
			searchResults=search.search( indexName,serviceName, moduleId,methodKey, searchType, sqo, clientType, searchDataStatistics, isSearchInPublic);
        } else {
			List<BlockInfo> fInfoList = DFSUtil.getChunkListForSearch(serviceName, indexName, clientType, moduleId);
			searchResults = search.search(  methodKey, sqo,  checkForblockID(fInfoList, blockID),ipToSearch,clientType, searchDataStatistics);
		}

        // The service category name is set on the results.
        searchResults.setServiceName(SearchGridUtil.getServiceCategoryName(serviceName));
        return searchResults;

    }

    /**
     * A ZUID of -1 means the user name is unknown. That exception is caught by the same catch
     * block, so every failure reaches the caller as the generic "Error. Invalid user name"
     * exception.
     */
    private static long getZUIDForUser(String userName, String fieldName) throws Exception {
        try {
            long userNameZuid = SearchGridUtil.getZUID(userName);
            if (userNameZuid == -1) {
                throw new Exception(" Invalid user name given in " + fieldName + " field");
            }
            return userNameZuid;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting user data  {0}", userName);
            throw new Exception("Error. Invalid user name given for " + fieldName + " field");
        }
    }

    /**
     * Returns the string "dfs" when the store is usable; any other return value is an error
     * message for the page. Checks run in order: the form of the store name, the user or org
     * behind a numeric name, at least one DFS block, then, if validation is set, that the zuid
     * owns the store. The method is synchronized on the class, so only one check runs at a time.
     */
    public synchronized static String validFieldCheck(String serviceName, String indexName, boolean validation, String zuidStr, String indexType, int clientType, String moduleId) throws IAMException {

        boolean isDFS = false;

        // A non-numeric store name must end with one of the known index suffixes or be a public
        // store registered for the service. A failed lookup also counts as invalid.
        if (!SearchGridUtil.isNumeric(indexName)) {
            try {
                if (!(indexName.endsWith("_SHARED_INDEX") || indexName.endsWith("_PUBLIC_INDEX") || indexName.endsWith("_GROUP_INDEX") || indexName.endsWith("COMMON_WORKSPACE_INDEX")
                        || indexName.endsWith("_workgraph_index") || indexName.endsWith("_enum_index") || SearchGridUtil.isPublicStoreNameExistsForService(indexName, serviceName))) {
                    return "Invalid Store name entered.";
                }
            } catch (Exception e) {

                LOGGER.log(Level.FINER, "Exception occured while searching in public index for storename " + indexName + " exception " + e);
                return "Invalid Store name entered.";

            }
        } else if (indexType.equals("User")) {

            try {
                User userObj = SearchGridUtil.getUser(Long.parseLong(indexName));
                if (userObj == null) {
                    return "The user id given in store name field does not exist.";
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "The user id given in store name field does not exist {0}", indexName);
                return "The user id given in store name field does not exist." + e;
            }
        } else if (indexType.equals("Org")) {
            try {
                Org org = SearchGridUtil.getOrgForZOID(Long.parseLong(indexName));
                if (org == null) {
                    return "The org id given in store name field does not exist.";
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "The org id given in store name field does not exist {0}", indexName);
                return "The org id given in store name field does not exist." + e;
            }
        }

        try {
            List<BlockInfo> fInfoList = null;
            
            // The store counts as existing only if DFS returns at least one block for it under
            // this client type and module.
            fInfoList = DFSUtil.getChunkListForSearch(serviceName, indexName, clientType, moduleId);

            if (fInfoList == null || fInfoList.size() == 0) {

                LOGGER.finest("storename is valid but there is no block in dfs for this");

                return "No index store found for this index name. Invalid Index name entered.";

            }

            isDFS = true;
            LOGGER.finest("Index is available for this store name, size of chuncklist is :" + fInfoList.size());

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "No such index exists {0}", indexName);
            return " Store name is invalid";
        }
        //Validation for storename and Zuid
        if (validation) {
            // For a numeric User store, the zuid must equal the store name itself. For an Org
            // store, the zuid must belong to that org.
            if (SearchGridUtil.isNumeric(indexName))  // condition for indexName = zuid
            {
                if (indexType.equals("User")) {
                    try {
                        if (Long.parseLong(zuidStr) == Long.parseLong(indexName)) {
                            return "dfs";
                        } else {
                            return "Zuid mismatched. Invalid Zuid entered.";
                        }
                    } catch (Exception e) {
                        // A zuid that fails to parse, for example null, returns the exception's
                        // message as the error text.
                        return e.getMessage();
                    }

                } else if (indexType.equals("Org")) {
                    return validateOrgUser(indexName, Long.parseLong(indexName), zuidStr);
                }

            } else {
                // For names such as "12345_SHARED_INDEX", the part before the first underscore is
                // taken. When that part is numeric it is treated as an org id (12345 here) and
                // ownership is checked. A non-numeric prefix skips the check.
                String storeNamePrefix = indexName.substring(0, indexName.indexOf('_'));
                if (SearchGridUtil.isNumeric(storeNamePrefix)) {
                    return validateOrgUser(indexName, Long.parseLong(storeNamePrefix), zuidStr);
                }
            }
        }

        // Reached when validation is off, or when no ownership rule applied to the name.
        return "dfs"; // zuid not validated

    }

    /**
     * Returns "dfs" only if the zuid parses, the org exists, and the user's own org id equals
     * orgId. Each failed step returns its own message.
     */
    private static String validateOrgUser(String indexName, long orgId, String zuidStr) {
        long userZuid = -1;
        try {
            userZuid = Long.parseLong(zuidStr);
        } catch (Exception e) {
            return e.getMessage();
        }
        try {
            Org org = SearchGridUtil.getOrgForZOID(orgId);
            if (org == null) {
                return "The org id given in store name field does not exist.";
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "The org id given in store name field does not exist.", indexName);
            return "The org id given in store name field does not exist." + e;
        }
        long zoid = -1;
        try {
            zoid = SearchGridUtil.getZOIDForUser(userZuid);
            // A zoid of -1 means the user belongs to no org.
            if (zoid == -1) {
                return "The given zuid " + zuidStr + " in zuid field is not a org user.";
            } else if (orgId == zoid) {
                return "dfs";
            } else {
                return "Zuid " + zuidStr + " does not belong to the org " + orgId;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while getting zoid for the given zuid " + userZuid, ex);
            return ("Exception while checking zoid for org user. possibly the zuid " + zuidStr + " does not belong to the org " + orgId + ". " + ex);
        }



    }

    
    /**
     * Method used for getting Result from corresponding service in Map format.
     *
     * @param serviceName
     * @param indexName
     * @param query
     * @param start
     * @param noOfRes
     * @param validation
     * @param validateZuid
     * @return HashMap
     */
    @Override
    public HashMap getSearchResultAsMap(String serviceName, String indexName, String query, int start, int noOfRes, JSONArray analyticsParamsObj, boolean validation, String validateZuid,
                                        String indexType, String moduleId, String sortField, String scoreAlgorithm, boolean isDesc, int sortCriteria, int clientType) throws Exception {
        // Delegates to the full overload with defaults: not an XML query, no block or IP, no
        // syntax check, no explain, and empty vector strings.
        return getSearchResultAsMap(serviceName, indexName, query, start, noOfRes, analyticsParamsObj, validation, validateZuid,
        		indexType, moduleId, sortField, scoreAlgorithm, isDesc, sortCriteria, clientType, false, null, null, false, false, "", "");
    }
  
    @Override
    public HashMap getSearchResultAsMap(String serviceName, String indexName, String query, int start, int noOfRes, JSONArray analyticsParamsObj, boolean validation, String zuidStr,
                                        String indexType, String moduleId, String sortField, String scoreAlgorithm, boolean isDesc, int sortCriteria, int clientType, boolean isXmlQuery, String blockID, String ipToSearch, boolean checkQuerySyntax, boolean isExplainRequiredForQuery, String vectorField, String vectorQuery) throws Exception {
        // errorMap carries every failure. invalidatedResultsMap is returned whenever validation is
        // on. resultMap is returned when validation is off and there are hits.
        HashMap errorMap = new HashMap();
        HashMap numericFieldMap = null;
        
        HashMap invalidatedResultsMap = new HashMap();
        
        HashMap invalidatedSearchResultMap = new HashMap();
        List invalidatedSearchResultsList = new ArrayList();
        
        int totalResults = 0;

        // One Sort holds the criteria and direction. A non-blank scoring expression is combined
        // with the relevance score, and sort fields are added to this same Sort further below.
        SortConfig sortConfig = new SortConfig();
        Sort sort = new Sort();

        sort.setSortCriteria(sortCriteria);
        sort.setDesc(isDesc);  
        
        if (scoreAlgorithm != null && scoreAlgorithm.trim().length() > 0) {
                sort.setScoringExpr(scoreAlgorithm);
                sort.setCombineWithScore(true);
        }
        
        sortConfig.setSorts(sort);

        // A zuid given as an email address is resolved to its numeric zuid first. "-1" or a lookup
        // failure ends the request with an error message.
        if (zuidStr != null) {
            if (SearchGridUtil.isEmailPattern(zuidStr)) {
                try {
                    zuidStr = "" + SearchGridUtil.getZUID(zuidStr);
                    if (zuidStr.equalsIgnoreCase("-1")) {
                        errorMap.put("errorMessage", "This email id has no proper zuid");
                        return errorMap;
                    }
                } catch (Exception e) {
                    errorMap.put("errorMessage", "Cant able to fetch proper zuid for this email");
                    return errorMap;
                }

            }
        }

        String validField = SearchAdminBeanImpl.validFieldCheck(serviceName, indexName, validation, zuidStr, indexType, clientType, moduleId);
        String result = null;
        
        // The caller's module id goes to dfsSearch. A default module picked below is used only for
        // the numeric field map and the sort field types.
        String selectedModuleId = moduleId; // module id as given, before a default module id is picked
        
        if (validField.equalsIgnoreCase("dfs")) {

            // crm gets no sort fields or numeric map. Connectors get fixed sort fields; other
            // services derive them from module field types.
            if(!"crm".equalsIgnoreCase(serviceName)) {
                
            	if(!(IndexConfigManager.isConnector(serviceName))) {
					if (moduleId != null && !"".equalsIgnoreCase(moduleId)) {
						numericFieldMap = FieldUtil.getNumericFieldMap(serviceName, indexName, moduleId);
						ZSSortField[] sortFields = getSortFieldMap(serviceName, indexName, clientType, moduleId,
								sortField, sortCriteria, isDesc);
						sort.setSortFields(sortFields);
					} else {
						// Taking First Default ModuleId
						ArrayList defaultModuleIds = FieldUtil.getDefaultModuleIds(serviceName);
						// With no default modules configured, no sort fields are set and
						// numericFieldMap stays null.
						if (defaultModuleIds != null && !defaultModuleIds.isEmpty()) {
							moduleId = (String) defaultModuleIds.get(0);
							numericFieldMap = FieldUtil.getNumericFieldMap(serviceName, indexName, moduleId);
							ZSSortField[] sortFields = getSortFieldMap(serviceName, indexName, clientType, moduleId,
									sortField, sortCriteria, isDesc);
							sort.setSortFields(sortFields);
						}
					}
				}
				else {	
					ZSSortField[] sortFields = getConnectorSortFields(sortCriteria, isDesc);
					sort.setSortFields(sortFields);
				}
            }
            
            SearchResults searchResults = new SearchResults();
            boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(serviceName);
            try {
                
				searchResults = dfsSearch(serviceName, indexName, query, start, noOfRes, analyticsParamsObj, clientType,
						numericFieldMap, sortConfig, isXmlQuery, selectedModuleId, isNewFieldModel, blockID, ipToSearch,
						checkQuerySyntax, isExplainRequiredForQuery, vectorField, vectorQuery);
            } catch (SearchException ex) {
                // Error code 180 on an XML query becomes AdminPageException 1002. Other
                // SearchExceptions become an error message, and exceptions of other types are
                // thrown on to the caller.
                int errorCode = ex.getErrorCode();
                if (isXmlQuery && 180 == errorCode) {
                    throw new AdminPageException(1002, "Invalid XML Query", ex);
                } else {
                    errorMap.put("errorMessage", "Exception occurred while searching for the service : " + serviceName + " indexName : " + indexName);
                    return errorMap;
                }
            }

            if (searchResults != null) {
         
                // Exact names are tested before suffixes, because "FOLDER_SHARED_INDEX" would
                // otherwise be taken by the "_SHARED_INDEX" test. A name or type that matches
                // nothing leaves the value at 0.
                int indexTypeVal = 0;
                if (indexName.equals("FOLDER_SHARED_INDEX")) {
                    indexTypeVal = SearchDFSConstants.folderSharedIndex;
                } else if (indexName.equals("COMMON_WORKSPACE_INDEX")) {
                    indexTypeVal = SearchDFSConstants.workSpaceIndex;
                } else if (indexName.endsWith("_SHARED_INDEX")) {
                    indexTypeVal = SearchDFSConstants.sharedIndex;
                } else if (indexName.endsWith("_PUBLIC_INDEX")) {
                    indexTypeVal = SearchDFSConstants.publicIndex;
                } else if (indexType.equals("User") || indexType.equals("AccountKey")) {
                    indexTypeVal = SearchDFSConstants.userIndex;
                } else if (indexType.equals("Shared")) {
                    indexTypeVal = SearchDFSConstants.sharedIndex;
                } else if (indexType.equals("Group")) {
                    indexTypeVal = SearchDFSConstants.groupIndex;
                } else if (indexType.equals("Public")) {
                    indexTypeVal = SearchDFSConstants.publicIndex;
                } else if (indexType.equals("Org")) {
                    indexTypeVal = SearchDFSConstants.orgIndex;
                } else if (indexType.equals("Workspace")) {
                    indexTypeVal = SearchDFSConstants.workSpaceIndex;
                }
                List resultList = searchResults.getResults();
                List totalSearchResultsList = searchResults.getResults();
                // totalResults counts only the hits on this page, not the overall hit count from
                // getNoOfResults.
                totalResults = resultList.size();
                
                JSONArray analyticsResult = null;
                AnalyticsResultObject analyticsResultObject = searchResults.getAnalyticsResultObject();
                if( analyticsResultObject != null ) {
                    analyticsResult = analyticsResultObject.toJSON();
                }    
          		// setting indexType in resultObject, so that it is available during validation
				for (int i = 0; i < resultList.size(); i++) {
          			ResultObject resObj = (ResultObject) resultList.get(i);
          			resObj.setIndexType(indexTypeVal);
          			// This is for setting the index type in the results which are validated on top from total search results
          			ResultObject totalSearchResultsObj = (ResultObject) totalSearchResultsList.get(i);
          			totalSearchResultsObj.setIndexType(indexTypeVal);
          			}

                // Validation
                if (validation) {
                    ArrayList resultArr = new ArrayList(resultList);
                    // A validated search with no hits returns the zero-results response at once
                    // and never calls the service validator.
                    if(resultList.isEmpty()){
                        setResponseForZeroSearchResults(invalidatedResultsMap, "" + searchResults.getNoOfResults());
                        return invalidatedResultsMap;
                    }
                    // The searcher depends on whether vector chunking is enabled for the store.
                    // Connector results skip service validation, so every hit counts as validated.
                    Searcher searcher = this.getSearcherInstance(serviceName, indexName);
					if (!IndexConfigManager.isConnector(serviceName)) {
						resultList = searcher.getValidatedResultsFromService(resultArr, zuidStr, new ArrayList(), "",
								false, false, false, new ValidationObject(),10,isNewFieldModel);
					}
				}
                
                
		// The service field's key depends on the field model and is used to group rows by service.
		String serviceFld = LuceneIndexConstants.get(LuceneIndexConstants.Field.SERVICE, isNewFieldModel);
				
                if (!resultList.isEmpty()) {     
                	HashMap resultMap = new HashMap();
					// The overall hit count and the analytics JSON (possibly null) sit next to the
					// per-service entries that constructSearchResults adds.
					resultMap.put("totalResultCount", searchResults.getNoOfResults());
					resultMap.put("analytics_results",analyticsResult);
                	constructSearchResults(serviceName, serviceFld, resultList, resultMap, validField, isExplainRequiredForQuery);
                	
		                              	
		           if (validation) {
		               	// Different sizes mean validation removed hits, so the removed ones are
		               	// collected as invalidated rows.
		               	if( totalSearchResultsList.size() != resultList.size() ) {
		               	
		               		// For example, 10 hits on the page with 7 validated gives 3
		               		// invalidated.
		               		int totalResultsFromValidation = totalResults - resultList.size();
		               		// The configured unique key is how validated hits are matched back to
		               		// the full hit list.
		               		String uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex);
		               		
		               		if( totalResultsFromValidation >= 0) {      		                      		
		               			if(resultList.isEmpty()) {  			               					
		               				markTotalSearchResultsAsInvalidForUser(totalSearchResultsList,invalidatedSearchResultsList,invalidatedResultsMap,serviceName,validField, isExplainRequiredForQuery);                       		
		               			} else {
		               				getInvalidatedFromTotalSearchResults(totalSearchResultsList, resultList, invalidatedSearchResultMap,serviceName,validField,uniqueLuceneId,invalidatedSearchResultsList, isExplainRequiredForQuery);   			               				
		               			}
		               		}
		               	
		               		// The response holds both row maps, the validated and invalidated
		               		// counts, and the overall hit count as a string.
		               		setResponseForValidationEnabledSearch(invalidatedResultsMap, resultMap,invalidatedSearchResultMap,totalSearchResultsList.size(),resultList.size(),totalResultsFromValidation,""+searchResults.getNoOfResults());         	 
		               		return invalidatedResultsMap;
		               	}else {		       
		               		if(resultList.isEmpty()) {		
		               			if(totalSearchResultsList.isEmpty()){		               			
		               				setResponseForZeroSearchResults(invalidatedResultsMap, ""+searchResults.getNoOfResults());
		               			}else{
		               				markTotalSearchResultsAsInvalidForUser(totalSearchResultsList,invalidatedSearchResultsList,invalidatedResultsMap,serviceName,validField, isExplainRequiredForQuery);
		               				setResponseForValidationEnabledSearch(invalidatedResultsMap,null,invalidatedSearchResultMap,totalSearchResultsList.size(),0,totalSearchResultsList.size(),""+searchResults.getNoOfResults());	
		               			}
		               		}else {   		
		               			// Every hit passed validation, so the invalidated rows are null
		               			// and their count is 0.
		               			setResponseForValidationEnabledSearch(invalidatedResultsMap,resultMap,null,totalSearchResultsList.size(),resultList.size(),0,""+searchResults.getNoOfResults());
		               		} 	
		               		return invalidatedResultsMap;  	
		               	}
		        	}else {
		        		// Without validation, the plain result map is returned directly.
		        		return resultMap;	
		        	}
		        } else {
		        	// With validation and no validated hits, every page hit is reported as
		        	// invalidated, or the zero-results response is used when there are none.
		        	if(validation) {
		        		invalidatedResultsMap = new HashMap();
		        		checkForInvalidResultsInTotalSearchResults(invalidatedResultsMap,serviceName,validField,totalSearchResultsList,invalidatedSearchResultsList,""+searchResults.getNoOfResults(), isExplainRequiredForQuery);
		        		return invalidatedResultsMap;      		
		        	}else {
		        		errorMap.put("errorMessage", "No results found for this Index name.");
		        		errorMap.put("totalResultCount", 0);
		        	}
		        	
		        }
            } else {
                // Reached when dfsSearch produced a null result.
                errorMap.put("errorMessage", "No results found.");
                errorMap.put("totalResultCount", 0);
            }
        } else {
        	// validField holds the message from validFieldCheck.
        	errorMap.put("errorMessage", validField);
        }
        return errorMap;
    }

    /**
     * "docs" and "wsdocs" expand to the service lists in their system properties. Any other name
     * gives a one-item list of itself.
     */
    private static List getServiceList(String serviceName) {
       List serviceList = new ArrayList();
       if(serviceName.equalsIgnoreCase("docs")) {
    	   String docsServicesStr = SearchGridUtil.getSearchSystemProperty("DOCS_CATEGORY_SERVICES");
    	   serviceList = CommonUtils.getAsList(docsServicesStr);
       } else if(serviceName.equalsIgnoreCase("wsdocs")) {
    	   String docsServicesStr = SearchGridUtil.getSearchSystemProperty("WSDOCS_CATEGORY_SERVICES");
    	   serviceList = CommonUtils.getAsList(docsServicesStr);
       } else {
    	   serviceList.add(serviceName);
       }
       return serviceList;
	}

	/**
	 * Turns a comma-separated list of sort fields into typed ZSSortFields, all with the same
	 * direction. Returns null when there is no field, so no explicit sort field is set.
	 */
	private static ZSSortField[] getSortFieldMap(String serviceName, String storeName, int clientType, String moduleId, String sortField, int sortCriteria, boolean isSortDesc) throws Exception 
    {
        ZSSortField[] zsSortFields = null;
        // All whitespace is removed first, so "lucene_score, title" splits into "lucene_score" and
        // "title".
        sortField = sortField.replaceAll("\\s+", "");
        
        // Sort criteria 2 ignores the given fields and sorts on the service's configured time
        // field.
        if (sortCriteria == 2) {
        	sortField = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.timeFieldName);
        }

        if (sortField != null && !"".equals(sortField)) {
            String[] sortFields = sortField.split(",");
            zsSortFields = new ZSSortField[sortFields.length];

            for (int i = 0; i < sortFields.length; i++) {
                if (sortFields[i].equals("lucene_score")) {
                    ZSSortField zsSortField = new ZSSortField(sortFields[i], isSortDesc);
                    zsSortField.setFieldType(SearchDFSConstants.sortFieldScore);
                    zsSortFields[i] = zsSortField;
                    continue;
                }

                // The field type code from FieldUtil sets the sort type: 1 long, 2 int, 3 float on
                // Lucene 9 stores and double otherwise, 4 double, and anything else string.
                int fieldType = FieldUtil.getSortFieldType(serviceName, storeName, moduleId, sortFields[i]);

                ZSSortField zsSortField;
                if (fieldType == 1) {
                    zsSortField = new ZSSortField(sortFields[i], isSortDesc);
                    zsSortField.setFieldType(SearchDFSConstants.sortFieldLong);
                } else if (fieldType == 2) {
                    zsSortField = new ZSSortField(sortFields[i], isSortDesc);
                    zsSortField.setFieldType(SearchDFSConstants.sortFieldInt);
                } else if (fieldType == 3) {
                    zsSortField = new ZSSortField(sortFields[i], isSortDesc);
                	boolean isLucene9Account = LuceneMigrationUtil.isLucene9EnabledStoreName(clientType, serviceName, storeName);

                	zsSortField.setFieldType(isLucene9Account? SearchDFSConstants.sortFieldFloat : SearchDFSConstants.sortFieldDouble);               	   
                } else if (fieldType == 4) {
                    zsSortField = new ZSSortField(sortFields[i], isSortDesc);
                    zsSortField.setFieldType(SearchDFSConstants.sortFieldDouble);
                } else {
                    zsSortField = new ZSSortField(sortFields[i], isSortDesc);
                    zsSortField.setFieldType(SearchDFSConstants.sortFieldString);
                }
                zsSortFields[i] = zsSortField;
            }
        }
        return zsSortFields;
    }

    /**
     * Connectors always get exactly one sort field. Criteria 1 or 2 sort on "_zs_time" with type
     * code 1, criteria 4 on "_zs_ds_key" with type code 2, and any other value on the relevance
     * score.
     */
    private ZSSortField[] getConnectorSortFields(int sortCriteria, boolean isSortDesc) {
		ZSSortField[] zsSortFields;
		zsSortFields = new ZSSortField[1];

		ZSSortField zsSortField;

		if (sortCriteria == 1 || sortCriteria == 2) {
			zsSortField = new ZSSortField("_zs_time", isSortDesc);
			zsSortField.setFieldType(1);
		} else if (sortCriteria == 4) {
			zsSortField = new ZSSortField("_zs_ds_key", isSortDesc);
			zsSortField.setFieldType(2);
		} else {
			zsSortField = new ZSSortField("lucene_score", isSortDesc);
			zsSortField.setFieldType(SearchDFSConstants.sortFieldScore);
		}

		zsSortFields[0] = zsSortField;
		return zsSortFields;
	}

	/**
	 * Returns the block whose file name equals blockID exactly. The loop does not stop early, so
	 * the last match wins, and null is returned when none matches.
	 */
	private BlockInfo checkForblockID(List<BlockInfo> fileInfoList,
			String blockID) {
		int fileLength = fileInfoList.size();
		BlockInfo matchedBlock = null;
		for (int i = 0; i < fileLength; i++) {
			BlockInfo fileObj = fileInfoList.get(i);
			String blockName = fileObj.getFileName();
			if (blockName.equals(blockID)) {
				matchedBlock = fileObj;
			}
		}
		return matchedBlock;
    }

	/**
	 * Adds every page hit to the caller's invalidated list and renders that list into
	 * invalidatedResultMap as per-service rows.
	 */
	private void markTotalSearchResultsAsInvalidForUser(List totalSearchResultsList,List invalidatedResultsList,HashMap invalidatedResultMap, String serviceName, String validField,  boolean isExplainRequiredForQuery) throws Exception {
		
		boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(serviceName);
		String serviceFld = LuceneIndexConstants.get(LuceneIndexConstants.Field.SERVICE, isNewFieldModel);

	    for (int k = 0; k < totalSearchResultsList.size(); k++) {
	    	ResultObject resObj = (ResultObject) totalSearchResultsList.get(k);
			invalidatedResultsList.add(resObj);
		}
		constructSearchResults(serviceName, serviceFld, invalidatedResultsList, invalidatedResultMap, validField, isExplainRequiredForQuery);
	}
	
	/**
	 * Takes a set difference by unique id. For example, page ids [a,b,c] with validated ids [a,c]
	 * mark only b as invalidated. Hits without the key have a null id, which matches any validated
	 * hit whose id is also null.
	 */
	private void getInvalidatedFromTotalSearchResults(List totalSearchResultsList,List resultList,HashMap invalidatedResultMap, String serviceName, String validField,String uniqueLuceneId,List invalidatedResultsList, boolean isExplainRequiredForQuery) throws Exception{
		
		boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(serviceName);
		String serviceFld = LuceneIndexConstants.get(LuceneIndexConstants.Field.SERVICE, isNewFieldModel);
        ArrayList vaildatedUniqueIds = new ArrayList();
	
        //Add validated results Ids into vaildatedUniqueIds
        for(int i=0; i<resultList.size();i++) {
        	
        	String validatedUniqueLuceneId = ((ResultObject) resultList.get(i)).getValue(uniqueLuceneId);
        	vaildatedUniqueIds.add(validatedUniqueLuceneId);
        }
        		
        for(int j=0; j<totalSearchResultsList.size();j++) {
        	   
        	String allResultsUniqueLuceneId = ((ResultObject) totalSearchResultsList.get(j)).getValue(uniqueLuceneId);
        	
        	if(!vaildatedUniqueIds.contains(allResultsUniqueLuceneId)) {
        		  
        		ResultObject resObj = (ResultObject) totalSearchResultsList.get(j);		

				invalidatedResultsList.add(resObj);
        	  }
          }
          constructSearchResults(serviceName, serviceFld, invalidatedResultsList, invalidatedResultMap, validField, isExplainRequiredForQuery);
     }
     
	/**
	 * invalidatedResultsMap is the response being filled; invalidatedResultMap and
	 * validatedResultMap are the per-service row maps placed inside it.
	 */
	private void setResponseForValidationEnabledSearch(HashMap invalidatedResultsMap, HashMap validatedResultMap ,HashMap invalidatedResultMap,int totalSearchResultsCount,int validatedResultsCount, int invalidatedResultsCount,String resultsCount)throws Exception{
		invalidatedResultsMap.put("invalidatedResults",invalidatedResultMap);
    	invalidatedResultsMap.put("validatedResults",validatedResultMap);
    	invalidatedResultsMap.put("totalResultInvalidatedCount", invalidatedResultsCount);
    	invalidatedResultsMap.put("totalResultValidatedCount", validatedResultsCount);
    	invalidatedResultsMap.put("totalResultsCount",resultsCount);
	}
     
	/**
	 * Same response keys as a validated search, with null row maps and zero counts, so the page
	 * can read both shapes alike.
	 */
	private void setResponseForZeroSearchResults(HashMap invalidatedResultsMap,String resultsCount){
		invalidatedResultsMap.put("invalidatedResults",null);
    	invalidatedResultsMap.put("validatedResults",null);
    	invalidatedResultsMap.put("totalResultInvalidatedCount", 0);
    	invalidatedResultsMap.put("totalResultValidatedCount", 0);
    	invalidatedResultsMap.put("totalResultsCount",resultsCount);
	}
    
	/**
	 * Groups rows by service. Each service's list starts with its header (the field names)
	 * followed by one value row per hit. For example, two docs hits and one mail hit give
	 * docs=[header,row,row] and mail=[header,row].
	 */
	private void constructSearchResults(String serviceName, String serviceFld, List resultList,HashMap resultMap, String validField, boolean explainRequired)throws Exception{
		for (int i = 0; i < resultList.size(); i++) {

		    ResultObject resObj = (ResultObject) resultList.get(i);
		    String service = resObj.getValue(serviceFld);
		    List fieldList = new ArrayList();

					// crm uses a fixed four-column header under the key "crm". Other services take
					// their columns from the config of the hit's own service, not the requested
					// one.
					if (serviceName.equalsIgnoreCase("crm")) {
				    	service = "crm";
				    	fieldList = new ArrayList(Arrays.asList(new String[] { "SEID", "SETYPE", "CREATEDTIME", "MODIFIEDTIME"}));
				    } else {
				    	fieldList = IndexConfigManager.getMultiValuedIndexConfiguration(service, SearchGridConstants.fieldsListForSearchAdminSearch);
		    }
		    
		    // The explain column is added when explain output is requested and removed otherwise,
		    // so the header matches what setValueForResult fills.
		    if(explainRequired)
		    {
		    	if(!fieldList.contains("explain"))
		    	    fieldList.add("explain");
		    }
		    else
		    {
		    	fieldList.remove("explain"); 
		    }
		    

			// The header is stored only with a service's first hit. Later hits of that service add
			// value rows built from their own field lists.
			ArrayList list = (ArrayList) resultMap.get(service);
	
			if (list == null) {
			    list = new ArrayList();
			    list.add(fieldList);
			    list.add(setValueForResult(resObj, validField, fieldList, serviceName, explainRequired));
			    resultMap.put(service, list);
			} else {
			    list.add(setValueForResult(resObj, validField, fieldList, serviceName, explainRequired));		
			}
		}
	}

	/**
	 * Used when validation left no hits: either the zero-results response, or every page hit
	 * reported as invalidated with a validated count of 0.
	 */
	private void checkForInvalidResultsInTotalSearchResults(HashMap invalidatedResultsMap,String serviceName, String validField,List totalSearchResultsList, List invalidatedSearchResultsList,String resultsCount, boolean isExplainRequiredForQuery)throws Exception{
		
		if(totalSearchResultsList.isEmpty()){
    		setResponseForZeroSearchResults(invalidatedResultsMap,resultsCount);
    	}else {
        	HashMap invalidatedResult = new HashMap();
        	markTotalSearchResultsAsInvalidForUser(totalSearchResultsList,invalidatedSearchResultsList,invalidatedResult,serviceName,validField, isExplainRequiredForQuery);
        	setResponseForValidationEnabledSearch(invalidatedResultsMap,null,invalidatedResult,totalSearchResultsList.size(),0,totalSearchResultsList.size(),resultsCount);	
        } 	
		
	}
	
	/**
	 * Stores with vector chunking enabled use VectorChunkSearcher for validation. All other stores
	 * use the plain Searcher.
	 */
	private Searcher getSearcherInstance(String serviceName, String storeName) {
		if (VectorizerUtil.isChunkingEnabled(serviceName, storeName)) {
			return new VectorChunkSearcher();
		}
		return new Searcher();
	}
}
