package com.adventnet.zoho.search.util;

import com.adventnet.collaboration.Collaboration;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.security.UserAgent;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.analytics.AnalyticsUtil;
import com.adventnet.zoho.search.analytics.KafkaProducerThread;
import com.adventnet.zoho.search.analytics.StatsCollectionHandler;
import com.adventnet.zoho.search.bean.FailedRowsMgmtBean;
import com.adventnet.zoho.search.bean.ParserBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.bean.SearchBean;
import com.adventnet.zoho.search.index.deltaindex.DeltaServiceUtil;
import com.adventnet.zoho.search.plugin.IndexHelperPlugin;
import com.adventnet.zoho.search.plugin.IndexStatsCollectionPlugin;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.vector.VectorizerUtil;
import com.google.common.cache.Cache;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import org.json.JSONObject;

public class SearchGridUtil
{
    private static final Logger LOGGER = Logger.getLogger(SearchGridUtil.class.getName());
    public static String isDocValueMigrationEnabled;
    private static Cache<String, String> sgCache = null;
    private static String lastSGVersion;

    /**
     * Tracks Redis availability through a runtime counter and turns the Redis lock off once the
     * counter passes the configured limit. Any check that finds Redis available resets the counter
     * to zero.
     */
    public static void checkAndUpdateRedisLockStatus() throws Exception
    {
        if (RedisAPI.isRedisAvailable()==false)
        {
            // A missing counter reads as -1, so it never exceeds a non-negative limit. This method
            // reads and resets the counter but never increments it.
            int count = Integer.parseInt(SearchGridUtil.getRunTimeConfValue("redis-failure-count", "-1"));
            int maxFailureCountPerMinute =Integer.parseInt(SearchGridUtil.getConfValue("redis-max-failure-count", "500"));
            // With the default limit of 500, the lock is disabled once the stored count is 501 or
            // more. The counter is reset in the same step, so later checks count from zero again.
            if(count>maxFailureCountPerMinute)
            {
                LOGGER.log(Level.SEVERE,"Redis not available  ::: disabling redis lock");
                AuditMailUtil auditMailUtil = new AuditMailUtil();
                auditMailUtil.sendAuditMailForRedisLockDisabled();
                SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
                sgMgmtBean.updateRuntimeConfEntry("redis-failure-count", "0");
                sgMgmtBean.updateSGConfEntry("enable-redis-lock", "false");

                
            }
            // This is logged on every unavailable check, including the one that just disabled the
            // lock. The count shown is the value read before the reset.
            LOGGER.log(Level.INFO,"Redis not available  ::: current  redis failure count ::: {0}", count);
            
        }
        else
        {
            LOGGER.log(Level.INFO,"Redis  available  ::: resetting  redis failure count ::: ");
            SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
            sgMgmtBean.updateRuntimeConfEntry("redis-failure-count", "0");
        }
    }

    /**
     * Method to check if the ear is enable or not
     * @param serviceName
     * @param storeName
     * @return 
     */
    public static boolean isEAREnabled(String serviceName, String storeName)
    {
        // Only the exact value "false" limits the service to its listed stores. Any other value,
        // including a missing entry, enables every store. The default list "-1" matches only a
        // store named "-1". Entries are compared exactly, so a space after a comma stops a match.
        String enableService = SearchGridUtil.getConfValue("enable-ear-"+serviceName, "true");
        if(enableService.equals("false"))
        {
            String enabledStoreNames = SearchGridUtil.getConfValue(serviceName+"-ear-enabled-storenames", "-1");
            String storeNames[] = enabledStoreNames.split(",");
            for(String enabledStoreName : storeNames)
            {
                if(enabledStoreName.equals(storeName))
                {
                    return true;
                }
            }
            return false;
        }
        return true;
    }
    /**
     * does the store has the zoho app drclient logs
     * @param storeName
     * @return 
     */
    public static boolean isDRClientLoggerEnabled(String storeName)
    {
        // The store name must equal one comma-separated entry exactly, with no surrounding spaces.
        String enabledStoreNames = SearchGridUtil.getConfValue("dr-client-log-enabled-storenames", "716602535");
        String storeNames[] = enabledStoreNames.split(",");

        for (String enabledStoreName : storeNames) {
            if (enabledStoreName.equals(storeName)) {
                return true;
            }
        }
        return false;
    }
   /**
    * whether the doc value fields should be removed from the index of the store
    * @param serviceName
    * @param storeName
    * @return
    */

    public static boolean shouldRemoveDocValueFields(String serviceName, String storeName) throws Exception 
    {
        // The key is the service name followed by the static field. If that field is null, the
        // concatenation ends in the text "null". Fields are removed only while migration is on and
        // the store is not yet in the refreshed set in Redis.
        boolean isDocvalueMigrationEnabled = Boolean.parseBoolean(getConfValue(serviceName+SearchGridUtil.isDocValueMigrationEnabled, "false"));
        if(isDocvalueMigrationEnabled)
        {
            boolean isMigrationDoneForStoreName = FrameworkRedisUtil.isElementExistsInSet(FrameworkRedisUtil.FrameWorkGroups.DOCVALUE_REFRESHED_ACCOUNTS, serviceName, storeName);
            if(!isMigrationDoneForStoreName)
            {
                return true;
            }
        }
        return false;
    }
    /**
     * Should i remove the extra facets in existing accounts or not 
     * Return true:  for new category faceting 
     * Return false: for normal faceting
     * @param serviceName
     * @param storeName
     * @return
     * @throws Exception 
     */
    public static boolean shouldRemoveFacetFields(String serviceName, String storeName) throws Exception 
    {
        // Facet fields are kept when the per-service flag parses as true, which the default does,
        // or when the store is migrated. Only an explicit non-true flag on an unmigrated store
        // removes them.
        if(Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName+"-new-category-facet-fields-allowed-in-index", "true")) ||FacetUtil.isMigratedStoreName("new-category-index-enabled-storenames", serviceName, storeName))
        {
            return false;
        }
        return true;
    }
  /**
   * Method to create the dataspace for the user id. Stroing the dataspace to redis 
   * for fast access
   * @return 
   */
    public static boolean createDataSpaceForUser(String dataSpace)
    {
        try
        {
           // The cache entry is written only after the data space exists, so a failed reservation
           // leaves no "true" entry. Writing "true" also overwrites a "false" cached by
           // isDataSpaceExists.
           Collaboration c = (Collaboration)BeanUtil.lookup("CollaborationBean");
           if(!c.dataSpaceExists(dataSpace))
           {
               c.reserveDataSpace(dataSpace);
           }
        RedisAPI.putData("framework_pool", dataSpace+"_user_data_space", "true", SearchGridConstants.cacheValidityTime_7Days);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Unable to create dataSpace for the id ::: "+dataSpace, e);
            return false;
        }
        return true;
    }
    /**
     * Method to check if the dataspace is created for the particular userId or not.
     * @param zuid
     * @return 
     */
    public static boolean checkDataSpaceExistsForUser(long zuid)
    {
        return isDataSpaceExists(zuid+"");
    }
     /**
     * Method to check if the dataspace is created for the particular userId/storeName or not. 
     * @param dataSpace
     * @return 
     */
    public static boolean isDataSpaceExists(String dataSpace)
    {
        try
        {
           // Both true and false results are cached for seven days. A data space created outside
           // createDataSpaceForUser therefore stays reported missing until the entry expires.
           // Lookup failures return false and cache nothing.
           String dataSpaceExistsFromCache = RedisAPI.getData("framework_pool", dataSpace+"_user_data_space");
           if(dataSpaceExistsFromCache!=null)
           {
               return Boolean.parseBoolean(dataSpaceExistsFromCache);
           }
           Collaboration c = (Collaboration)BeanUtil.lookup("CollaborationBean");
           boolean dataSpaceExists = c.dataSpaceExists(dataSpace);
           RedisAPI.putData("framework_pool", dataSpace+"_user_data_space", Boolean.toString(dataSpaceExists), SearchGridConstants.cacheValidityTime_7Days);
           return dataSpaceExists;  
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Unable to check dataSpace exists for the id ::: "+dataSpace, e);
            return false; 
        }
    }
    /**
     * Method to check if the common DFS search needs to query the sub directories
     * @param serviceName
     * @return 
     */
    public static boolean isRecursiveEnabledForCommonDFSFiles(String serviceName ) throws Exception 
    {
        boolean isSubDirectoryEnabled = IndexConfigManager.isSubDirForCommonDFSFiles(serviceName);
        if(isSubDirectoryEnabled)
        {
            return true;
        }
        return false;
    }
     /**
     * Whether the request asks for a work graph (proximity) search
     */
    private static boolean isWorkGraphSearch(HttpServletRequest request) throws Exception
    {
        // Any one non-empty proximity parameter is enough. An empty string counts as absent.
        boolean isWorkGraphSearch = (request.getParameter("proximity_search")!=null && !request.getParameter("proximity_search").isEmpty()) || 
                (request.getParameter("proximity_params")!=null && !request.getParameter("proximity_params").isEmpty()) || 
                (request.getParameter("global_proximity_search")!=null && !request.getParameter("global_proximity_search").isEmpty()) || 
                (request.getParameter("user_app_proximity_params")!=null && !request.getParameter("user_app_proximity_params").isEmpty()) || 
                (request.getParameter("entity_app_proximity_params")!=null && !request.getParameter("entity_app_proximity_params").isEmpty());
        if(!isWorkGraphSearch)
        {
            // Without proximity parameters, only bot or Zia tab searches qualify, and only when
            // the per-service flag is set.
            String apiKey = request.getParameter("api_key");
            String serviceName = SearchGridUtil.getNameForKey(apiKey);
            boolean isBotSearch = (request.getParameter("searchsourcetype")!=null && (request.getParameter("searchsourcetype").equals("isBotSearch") || request.getParameter("searchsourcetype").equals("isZiaSearchTab")));
            isWorkGraphSearch = isBotSearch && Boolean.parseBoolean(SearchGridUtil.getConfValue("askzia-vector-and-hybrid-expr-proximity-sort-"+serviceName, "false"));
        }
        return isWorkGraphSearch;
    }

    public static SearchBean getSearchBean(HttpServletRequest request) throws Exception
    {
        // xml_query wins over xml_filter_queries when both are present.
        String xmlQuery = (request.getParameter("xml_query")!=null) ? request.getParameter("xml_query"):request.getParameter("xml_filter_queries");
        String json_query = request.getParameter("json_query");
        String feature_type = request.getParameter("feature_type");
        String indexKey = request.getParameter("index_key");
        String apiKey = request.getParameter("api_key");
        boolean isWorkGraphSearch = isWorkGraphSearch(request);
        String serviceName = SearchGridUtil.getNameForKey(apiKey);
        serviceName = getServiceCategoryName(serviceName);
        return getSearchBean(xmlQuery, json_query, feature_type, indexKey, apiKey, isWorkGraphSearch);
    }
    
        public static Map<String, String> getRequestParamMapForSearch(HttpServletRequest request, boolean isWarmSearcher)
    {
          Map<String, String> paramMap = new HashMap<>();
          // Only the first value of a multi-valued parameter is kept.
          request.getParameterMap().forEach((key , values) -> {
             if(values != null && values.length > 0)
             {
                 paramMap.put(key, values[0]);
             } 
          });
          // Warm searcher calls skip the session and client details. getSession() here creates a
          // session when the request has none.
          if(!isWarmSearcher)
          {
              paramMap.put("jsessionId", request.getSession().getId());
              paramMap.put("remoteIp", getRemoteIP(request));
              UserAgent userAgent = getUserAgent(request);
            paramMap.put("os", AnalyticsUtil.getOS(userAgent));
            paramMap.put("browser_name", AnalyticsUtil.getBrowserName(userAgent));
            paramMap.put("deviceType", userAgent.getDeviceType());
            paramMap.put("deviceName", userAgent.getDeviceName());
              JSONObject jsonInput = getValidatedJSONObject(request, "json_query");
              // The validated JSON replaces json_query only when it is non-empty. Otherwise the
              // raw first value copied above stays in the map.
              if (jsonInput != null && jsonInput.length() != 0)
              {
                  paramMap.put("json_query", jsonInput.toString());
              }
              paramMap.put("reqServPath", request.getServletPath());
          }
          return paramMap;
    }

        /**
     * @param request request from which UserAgent must be returned
     * @return the user agent
     */
    protected static UserAgent getUserAgent(HttpServletRequest request)
    {
            String userAgentStr = IAMUtil.getUserAgent(request);
            UserAgent userAgent = new UserAgent(userAgentStr);
            return userAgent;
    }
    
        /**
     * @param request request from which remote ip address must be retrieved
     * @return remote ip address
     */
  protected static String getRemoteIP(HttpServletRequest request)
  {
      return IAMUtil.getRemoteUserIPAddress(request);
  }


/**
 * Picks the search bean for the query type, work graph search and delta index search
 */
public static SearchBean getSearchBean(String xmlQuery, String json_query, String featureType, String indexKey, String apiKey, boolean isWorkGraphSearch) throws Exception
    {
        // The order is XML query first, then JSON query, then plain search. The JSON path has no
        // delta-index variant, so isDeltaIndexSearch has no effect there.
        String serviceName = SearchGridUtil.getNameForKey(apiKey);
        serviceName = getServiceCategoryName(serviceName);
        boolean isDeltaIndexSearch = DeltaServiceUtil.isDeltaIndexSearch(serviceName, indexKey, featureType);
        
        if(isWorkGraphSearch)
        {
            if (xmlQuery != null) {

                return (isDeltaIndexSearch) ? (SearchBean) BeanUtil.lookup("WorkgraphDeltaXMLSearchBean", "searchdb") :
                        (SearchBean) BeanUtil.lookup("WorkgraphXMLSearchBean", "searchdb");

            } else if (json_query != null) {

                return (SearchBean) BeanUtil.lookup("WorkgraphJSONSearchBean", "searchdb");
            }

            return (isDeltaIndexSearch) ? (SearchBean) BeanUtil.lookup("WorkgraphDeltaSearchBean", "searchdb") :
                    (SearchBean) BeanUtil.lookup("WorkgraphSearchBean", "searchdb");
        }
        else
        {
            if (xmlQuery != null)
            {
                return (isDeltaIndexSearch) ? (SearchBean) BeanUtil.lookup("DeltaServiceXMLSearchBean", "searchdb") :
                        (SearchBean) BeanUtil.lookup("XMLSearchBean", "searchdb");

        }
        else if(json_query != null)
        {
           return (SearchBean)BeanUtil.lookup("JSONSearchBean", "searchdb");    
        }
        return (isDeltaIndexSearch) ? (SearchBean) BeanUtil.lookup("DeltaServiceSearchBean", "searchdb") :
                (SearchBean) BeanUtil.lookup("SearchBean", "searchdb");
        }
    }
    
    public static StatsCollectionHandler getStatsHandler(String serviceName) throws Exception {
        IndexStatsCollectionPlugin indexStatsCollectionPlugin = PluginProvider.getIndexStatsCollectionPlugin(serviceName);
        return indexStatsCollectionPlugin.getStatsCollectionImpl();
    }

    /**
     * This method will return true if the current token is OAuth with apikey as a scope.
     *
     * @return
     */
    public static boolean isOAuthApikeyCase() 
    {
        if (IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.ZAPIKEY) 
        {
            return true;
        }
        return false;
    }
    
      /**
     * This method will return true if the current token is OAuth with orgapikey as a scope.
     *
     * @return
     */
    public static boolean isOrgOAuthApikeyCase() 
    {
        // An API key token with no current user is treated as an org-level key.
        if (IAMUtil.getCurrentTokenType() == IAMUtil.TokenType.ZAPIKEY && IAMUtil.getCurrentUser() == null) 
        {   
            return true;
        }
        return false;
    }

    public static void loadSGConfData() throws Exception 
    {
        // Reloads when the local version is "-1" or when Redis holds a version that differs from
        // the local one. If Redis holds no version and the local one is not "-1", nothing is
        // loaded.
        String sgConfVersion = FrameworkRedisUtil.getValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "sgConfVersion");
        if ("-1".equals(lastSGVersion) ||(sgConfVersion != null && !sgConfVersion.equals(lastSGVersion))) 
        {
            LOGGER.log(Level.INFO, "Version mismatch in the redis local version {0} ", new Object[]{lastSGVersion});
            
            loadSGConfDataFromDB(); 
            
            if (sgConfVersion != null) {
                lastSGVersion = sgConfVersion;
            } else {
                // With no version in Redis, a fresh one is written. Every other instance holding
                // an older version then sees a mismatch and reloads on its next check.
                lastSGVersion = SearchGridUtil.updateSGConfRedisVersion();
            }
            LOGGER.log(Level.INFO, "Cache refreshed successfully {0} ", new Object[]{lastSGVersion});
        }
    }

    private static void loadSGConfDataFromDB() throws Exception 
    {  
        try 
        {
          
            // The count is taken once, before the pages are read, so rows added during the load
            // may be missed.
            int sgConfCount = AdminPageUtil.getSGMgmtBean().getConfigurationsCount("SGConfiguration", null, false);
            int lotSize = 500;
            for (int i = 0; i < sgConfCount; i += lotSize) 
            {
                Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
                SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SGConfiguration"));
                selectQuery.addSelectColumn(new Column("SGConfiguration", "*"));
                Range range = new Range(i, lotSize);
                selectQuery.setRange(range);
                // Sorting by PROP_NAME keeps page boundaries stable across the separate queries.
                // For example, 1203 rows are read as three pages of up to 500.
                selectQuery.addSortColumn(new SortColumn("SGConfiguration", "PROP_NAME", true));
                DataObject dataObject = persistence.get(selectQuery);
                Iterator iter = dataObject.getRows("SGConfiguration");
                while (iter.hasNext()) 
                {
                    Row row = (Row) iter.next();
                    String propName = (String) row.get("PROP_NAME");
                    String propVal = (String) row.get("PROP_VAL");
                    // Null values are skipped and no cache entry is removed here. A property whose
                    // value became null, or that was deleted, keeps its earlier cached value.
                    if(propVal != null)
                    {
                               sgCache.put(propName, propVal);
                    }
                }
            }
        }
        catch (Exception e) 
        {
            LOGGER.log(Level.SEVERE, "Exception while loading the cache", e);
            throw e;
        }
    }

    public static String updateSGConfRedisVersion() 
    {
        // nanoTime has an arbitrary origin per JVM. The value is only a token compared for
        // equality, not an ordering or a time of day.
        String value = System.nanoTime() + "";
        FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "sgConfVersion", value);
        LOGGER.log(Level.INFO, "Updating the SGConf value for the service");
        return value;
    }
    
      /**
     * method to update the last updated time for the given store name in redis, if it is cached there,
     * and to publish it through kafka.
     * @param serviceName
     * @param storeName
     * @param moduleIds
     * @throws Exception 
     */
     public static void updateLastModifiedTime(String serviceName, String storeName, Set<String> moduleIds) throws Exception
    {
        long currentTimeMillis = System.currentTimeMillis();
        // The hash is updated only when it already exists. It is created by getIndexLMTime, which
        // also sets its expiry. The "all" entry always gets the same timestamp as the modules, and
        // the Kafka message is sent in either case.
        boolean exists = FrameworkRedisUtil.isExists(FrameworkRedisUtil.FrameWorkGroups.MODULELASTUPDATEDTIME, storeName);
        if(exists)
        {
            for(String moduleId : moduleIds)
            {
                FrameworkRedisUtil.setValueInHash(FrameworkRedisUtil.FrameWorkGroups.MODULELASTUPDATEDTIME, storeName, moduleId,  currentTimeMillis+"");
            }
            FrameworkRedisUtil.setValueInHash(FrameworkRedisUtil.FrameWorkGroups.MODULELASTUPDATEDTIME, storeName, "all",  currentTimeMillis+"");
        }
        KafkaProducerThread.produceLMTimeInfo(serviceName, storeName, moduleIds, currentTimeMillis);    
    }
     
       /**
     * method to return if the given store name is enabled or not
     * @param storeName
     * @param key
     * @return 
     */
    public static boolean checkStoreNameEnabled(String storeName, String key)
    {
        // A non-numeric store name becomes -1 and is enabled only when the modulus is 1.
        long storeNameKey = -1;
        try
        {
            storeNameKey = Long.parseLong(storeName);
        }
        catch(Exception e)
        {
            storeNameKey = -1;
        }
        // -1 disables every store and 1 enables every store. Any other value N enables numeric
        // stores divisible by N: with N of 10, store 1230 is enabled and 1231 is not. A value of 0
        // makes the remainder throw ArithmeticException, and a non-numeric value throws
        // NumberFormatException.
        long modValue = Long.parseLong(SearchGridUtil.getConfValue(key, "-1"));
        if(modValue ==-1 )
        {
            return false;
        }
        else if(modValue ==1)
        {
           return true; 
        }
        else if(storeNameKey !=-1 && (storeNameKey%modValue)==0)
        {
            return true;
        }
        return false;
    }

    public static long getIndexLMTime(String serviceName, String storeName, String moduleId) throws Exception
    {
        // Only null maps to the "all" entry. An empty or blank module id is looked up under its
        // own text, but the database query then ignores it and returns the newest time across all
        // modules.
        String moduleIdRedis = (moduleId==null) ? "all": moduleId;
        String lastUpdatedTime = FrameworkRedisUtil.getValueFromHash(FrameworkRedisUtil.FrameWorkGroups.MODULELASTUPDATEDTIME, storeName, moduleIdRedis);
        if(lastUpdatedTime!=null)
        {
            long lastUpdatedTimeIndex = Long.parseLong(lastUpdatedTime);
            return lastUpdatedTimeIndex;
        }
        else
        {
            //get it from dfs index time
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DFSIndexModifiedTimeDetails"));
            Criteria criteria = new Criteria(new Column("DFSIndexModifiedTimeDetails", "SERVICE_NAME"), serviceName,0);
            criteria = criteria.and(new Criteria(new Column("DFSIndexModifiedTimeDetails", "STORE_NAME"), storeName,0));
            if(moduleId!=null && moduleId.trim().length()!=0)
            {
               criteria = criteria.and(new Criteria(new Column("DFSIndexModifiedTimeDetails", "MODULE_ID"), moduleId,0)); 
            }
            // A descending sort on MODIFIED_TIME with a one-row range returns the latest entry.
            selectQuery.addSortColumn(new SortColumn(new Column("DFSIndexModifiedTimeDetails", "MODIFIED_TIME"), false));
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("DFSIndexModifiedTimeDetails", "*"));
            Range range = new Range(0,1);
            selectQuery.setRange(range);
            DataObject dataObject = persistence.get(selectQuery);
            if(!dataObject.isEmpty())
            {
                Row row = dataObject.getRow("DFSIndexModifiedTimeDetails");
                long modifiedTime =(long) row.get("MODIFIED_TIME");
                moduleId = (moduleId==null) ? "all" : moduleId;
                FrameworkRedisUtil.setValueInHash(FrameworkRedisUtil.FrameWorkGroups.MODULELASTUPDATEDTIME, storeName, moduleId, modifiedTime+"");
                // The expiry, 900 seconds (15 minutes) by default, is set on the whole store hash,
                // so every cached module time for the store expires together.
                int expireInSeconds = Integer.parseInt(SearchGridUtil.getConfValue("dashboard-index-modified-cachevalidty-time", "900"));
                FrameworkRedisUtil.setWithExpire(FrameworkRedisUtil.FrameWorkGroups.MODULELASTUPDATEDTIME, storeName, expireInSeconds);
                return modifiedTime;
            }
            else
            {
                // -1 means no modification time is recorded in either Redis or the database.
                return -1;
            }
        }
    }
  
    public static ParserBean getParserBean(String serviceName, String scopeName) throws Exception 
    {
        IndexHelperPlugin indexHelperPlugin = PluginProvider.getIndexHelperPlugin(serviceName);
        return indexHelperPlugin.getOfflineParser(serviceName, scopeName);
    }

    public static FailedRowsMgmtBean getFailedRowsMgmtBean(String serviceName) throws Exception
    {
        return getFailedRowsMgmtBean(serviceName, null);
    }

    public static FailedRowsMgmtBean getFailedRowsMgmtBean(String serviceName, String scopeId) throws Exception
    {
        IndexHelperPlugin indexHelperPlugin = PluginProvider.getIndexHelperPlugin(serviceName);
        return indexHelperPlugin.getFailedRowsMgmtBean(serviceName, scopeId);
    } 

    public static Persistence getServicePersistence(String serviceName, String indexStoreID, String persistenceType) throws Exception
    {
        String dataSpaceName; 
         // Connector services read from the data space named by the index store ID. Every other
         // service uses searchdb.
         if(IndexConfigManager.isConnector(serviceName))
           {
             dataSpaceName = indexStoreID;
           }
         else
           {
             dataSpaceName = "searchdb";
           }
        return (Persistence) BeanUtil.lookup(persistenceType, dataSpaceName);
        
    }

    public static String getIndexStatsHandlerClassName(int clientType, String serviceName, String storeName) throws Exception
    {
        if(LuceneMigrationUtil.isLucene9EnabledStoreName(clientType, serviceName, storeName))
        {
            return "com.adventnet.zoho.search.dfs.Lucene9IndexStatsHandler";
        }
        else
        {
            return "com.adventnet.zoho.search.dfs.Lucene4IndexStatsHandler";
        }
    }

    /**
     * Method to return the index handle class name, which can be Lucene4IndexHandler or com.adventnet.zoho.search.dfs.Lucene9IndexHandler
     */
    public static String getIndexHandlerClassName(int clientType, String serviceName, String storeName) throws Exception
    {
        // The vector handler takes precedence. The Lucene9 check is reached only when the service
        // or the store is not vector-enabled.
        if(VectorizerUtil.isVectorInvolvedService(serviceName) && LuceneMigrationUtil.isVectorizationEnabledStoreName(serviceName, storeName, clientType))
        {
            return VectorizerUtil.getVectorIndexHandlerClassName(serviceName, storeName);
        }
        else if(LuceneMigrationUtil.isLucene9EnabledStoreName(clientType, serviceName, storeName))
        {
            return "com.adventnet.zoho.search.dfs.Lucene9IndexHandler";
        }
        else
        {
            return "com.adventnet.zoho.search.dfs.Lucene4IndexHandler";
        }
    }
    
    /**
     * Method to return the search handler class name, which can be Lucene4NewSearchHandler or Lucene9SearchHandler
     */
    public static String getSearchHandlerClassName(int clientType, String serviceName, String storeName) throws Exception
    {
        if(LuceneMigrationUtil.isLucene9EnabledStoreName(clientType, serviceName, storeName))
        {
            return "com.adventnet.zoho.search.dfs.Lucene9SearchHandler";
        }
        else
        {
            return "com.adventnet.zoho.search.dfs.Lucene4NewSearchHandler";
        }
    }

}
