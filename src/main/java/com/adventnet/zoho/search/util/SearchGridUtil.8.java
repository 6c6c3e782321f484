package com.adventnet.zoho.search.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.SlaveDataSource;
import com.adventnet.zoho.search.bean.CrawlAndIndexBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.compressor.handler.CompressorClient;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.google.common.cache.Cache;
import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.sql.rowset.serial.SerialBlob;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchGridUtil {

    private static final Logger LOGGER = Logger.getLogger(SearchGridUtil.class.getName());
    private static ArrayList servicesList;
    public static String serviceIndexThreadCount;
    public static String offloadIndexThreadCount;
    public static String serviceCrawlThreadCount;
    public static String isSlaveDataSource;
    private static Cache warmCache;
    
    /**
     * Maps each chunk operation to the key of its handler method, looked up by name and parameter
     * types. Per-record operations take (JSONObject, Map), while bulk and sync operations take a
     * single String. An unknown type throws.
     */
    public static int getMethodKey(SearchDFSConstants.CHUNK_OP_TYPE chunkOpType) throws Exception {
        Class[] parameterTypes = {JSONObject.class, Map.class};
        if (chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.INSERT)) {
            return getMethodKey("index", parameterTypes);
        } else if (chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.UPDATE)) {
            return getMethodKey("updateIndex", parameterTypes);
        } else if (chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.DELETE)) {
            return getMethodKey("removeIndex", parameterTypes);
        } else if (chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.DELETE_ON_CRITERIA) || chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.PK_BASED_BULK_DELETE)) {
            return getMethodKey("removeIndexBasedOnCriteria", parameterTypes);
        } else if (chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.UPDATE_ON_CRITERIA)) {
            return getMethodKey("updateIndexBasedOnCriteria", parameterTypes);
        } else if (chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.INITIAL_SYNC_CONTENT_UPDATE)) {
            parameterTypes = new Class[]{String.class};
            return getMethodKey("initialSyncContentUpdate", parameterTypes);
        } else if (chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.INITIAL_SYNC_META) || chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.REINDEX) || chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.BULK_INSERT) || chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.INITIAL_SYNC) || chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.MODULE_REINDEX) || chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.OFFLINE_APPEND_INDEX) || chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.CRITERIA_BASED_REINDEX)) {
            parameterTypes = new Class[]{String.class};
            return getMethodKey("bulkInsert", parameterTypes);
        } else if (chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.DELETE_AND_ADD)) {
            return getMethodKey("deleteAndIndex", parameterTypes);
        } else if(chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.BULK_UPDATE)){
            parameterTypes = new Class[]{String.class};
            return getMethodKey("bulkUpdateIndex", parameterTypes);
        } else if(chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.BULK_DELETE)){
            parameterTypes = new Class[]{String.class};
            return getMethodKey("bulkDeleteIndex", parameterTypes);
        } else if(chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.REFRESH_INDEX)){
            parameterTypes = new Class[]{String.class};
            return getMethodKey("refreshIndex", parameterTypes);
        } else if(chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.UPGRADE_INDEX)){
            parameterTypes = new Class[]{String.class};
            return getMethodKey("upgradeIndexOperations", parameterTypes);
        } else if(chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.GET_AND_ADD)){
            return getMethodKey("getAndAddIndex", parameterTypes);
        } else if(chunkOpType.equals(SearchDFSConstants.CHUNK_OP_TYPE.INDEXCOPY)){
            parameterTypes = new Class[]{String.class};
            return getMethodKey("parentIndexCopy", parameterTypes);
        }
        LOGGER.log(Level.SEVERE, "Invalid CHUNK_OP_TYPE specified {0} aborting the operation", chunkOpType);
        throw new Exception("Invalid CHUNK_OP_TYPE specified" + chunkOpType + " aborting the operation");
    }

    public static void addTimeFields(JSONObject jsonObject, long createdDate, long lastEdited) throws Exception {
        // -1 means the time is absent. The edit time is written as a Date under last_edited and as
        // raw milliseconds under time and lm_time.
        if (lastEdited != -1) {
            Date lastEditedDate = new Date(lastEdited);
            jsonObject.put("last_edited", lastEditedDate);
            HashMap calendarMap = getCalendarObjects(lastEdited);
            String yearStr = (String) calendarMap.get("year");
            String monthStr = (String) calendarMap.get("month");
            String dayStr = (String) calendarMap.get("day");
            jsonObject.put("time", lastEdited);
            jsonObject.put("lm_time", lastEdited);
        }
        if(createdDate != -1){
            jsonObject.put("cr_time", createdDate);
        }
    }

    public static boolean checkWarmStatus(String storeName) {
        // Returns true only the first time a store is seen while its entry stays in the cache.
        // Later calls return false until the entry is evicted.
        Object value = warmCache.getIfPresent(storeName);
        if (value == null) {
            warmCache.put(storeName, 1);
            return true;
        }
        return false;
    }
    
    public static boolean isKeepAliveIndex(String storeName) {
        // The default "-1" matches no real store name. Matching is exact and case-sensitive with
        // no trimming, so "a, b" does not match the store "b".
        String keepAliveIndexes = getConfValue("keep-alive-index", "-1");
        String[] listOfIndexs = keepAliveIndexes.split(",");
        for(String index : listOfIndexs){
            if(index.equals(storeName)){
                return true;
            }
        }
        return false;
    }

    public static boolean isOfflineGzipFormat() {
        return Boolean.parseBoolean(getConfValue("is_enabled_offline_gzip","false"));
    }

    public static CrawlAndIndexBean getCrawlAndIndexBean(String serviceName, String scopeName) throws Exception{
        return checkAndGetCrawlAndIndexBean(serviceName, null, scopeName);
    }

    public static CrawlAndIndexBean checkAndGetCrawlAndIndexBean(String serviceName, String storeName, String scopeName) throws Exception{
        // Vectorization is only considered when a store name is given. getCrawlAndIndexBean passes
        // null, so it never returns a vector bean.
        boolean isVectorizationEnabledStoreName = (storeName != null) && isVectorizationRequiredForStoreName(serviceName, storeName);
        // Order decides the bean. Docs services win over common-index services, common-index
        // services win over vector stores, and the change collection format flag is consulted
        // last.
        if(isZFSModeEnabled(serviceName)){
            if(isDocsChangeObjectImplServices(serviceName)){
                return (CrawlAndIndexBean)BeanUtil.lookup("ZFSDocsCrawlAndIndexBean", scopeName);
            }else if(IndexConfigManager.isCommonIndexInvolvedService(serviceName)){
                return (CrawlAndIndexBean)BeanUtil.lookup("ZFSCommonIndexBean", scopeName);
            }else if(isVectorizationEnabledStoreName){
                return (CrawlAndIndexBean)BeanUtil.lookup("ZFSVectorCrawlAndIndexBean",scopeName);
            }else{
                if(Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.isNewChangeCollectionFormat))) {
                    return (CrawlAndIndexBean) BeanUtil.lookup("ZFSDFSCrawlAndIndexBean", scopeName);
                }
                return (CrawlAndIndexBean) BeanUtil.lookup("ZFSFSCrawlAndIndexBean", scopeName);
            }
        }else{
            if(isDocsChangeObjectImplServices(serviceName)){
                return (CrawlAndIndexBean)BeanUtil.lookup("DocsCrawlAndIndexBean", scopeName);
            }else if(IndexConfigManager.isConnector(serviceName)){
                return (CrawlAndIndexBean)BeanUtil.lookup("ConnectorVectorCrawlAndIndexBean",scopeName);
            }else if(serviceName.equals("workgraph")){
                return (CrawlAndIndexBean)BeanUtil.lookup("WorkGraphENUMVectorCrawlAndIndex",scopeName);
            }else if(IndexConfigManager.isCommonIndexInvolvedService(serviceName)) {
                // This repeats isVectorizationEnabledStoreName. It picks the vector variant of the
                // common index bean.
                if (storeName != null && isVectorizationRequiredForStoreName(serviceName, storeName)) {
                    return (CrawlAndIndexBean)BeanUtil.lookup("CommonVectorIndexBean",scopeName);
                }
                return (CrawlAndIndexBean) BeanUtil.lookup("CommonIndexBean", scopeName);
            }else if(isVectorizationEnabledStoreName){
                return (CrawlAndIndexBean)BeanUtil.lookup("VectorCrawlAndIndexBean",scopeName);
            }else{
                if(Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.isNewChangeCollectionFormat))){
                    return (CrawlAndIndexBean)BeanUtil.lookup("DFSCrawlAndIndexBean",scopeName);
                }
                return (CrawlAndIndexBean)BeanUtil.lookup("FSCrawlAndIndexBean",scopeName);
            }
        }        
    }

    private static ArrayList<String> getAdditionalParamToLog(String serviceName,String moduleId) throws Exception{
        ArrayList<String> paramListToLog = new ArrayList<String>(IndexConfigManager.getMultiValuedIndexConfiguration(serviceName, SearchGridConstants.additionalParamToLog));
        // A module id of "-1" skips the file field names, so only the configured parameters are
        // logged.
        if(!"-1".equalsIgnoreCase(moduleId)){
            ArrayList<String> fileFieldNameListToLog=new ArrayList<String>(FieldUtil.getFileFieldMap(serviceName, moduleId).keySet());
            paramListToLog.addAll(fileFieldNameListToLog);
        }
        return paramListToLog;
    }

    private static String getModuleId(String serviceName,Object obj) throws Exception{
        // Defaults: "1" in general and "0" for docs services. Only services using the new change
        // collection format take MODULE_ID from the request or JSON.
        String moduleId = "1";
        if(isDocsChangeObjectImplServices(serviceName)){
            moduleId = "0";
        }else{
            if(Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.isNewChangeCollectionFormat))){
                if (obj instanceof HttpServletRequest) {
                    HttpServletRequest requestObj = (HttpServletRequest) obj;
                    if(requestObj.getParameter("MODULE_ID") != null){
                        moduleId = requestObj.getParameter("MODULE_ID");
                    }
                }else if (obj instanceof JSONObject) {
                    JSONObject json = (JSONObject) obj;
                    if(json.has("MODULE_ID")){
                        // Concatenation turns a numeric JSON value into its string form, for
                        // example 7 becomes "7".
                        moduleId = ""+json.get("MODULE_ID");
                    }
                }
            }
        }
        return moduleId;
    }

    public static HashMap<String, Integer> getIndexThreadCount() {
        HashMap<String, Integer> indexThreadCountVsServiceMap = new HashMap<String, Integer>();
        // servicesList must already be populated. A failure for one service is logged and the
        // remaining services are still processed.
        if (!servicesList.isEmpty()) {
            for (Object service : servicesList) {
                try {
                    String serviceName = (String) service;                    
                    List<String> scopeList = ServiceQueueUtil.getScopeListFromDB(serviceName);
                    // The config key is the service name followed by the serviceIndexThreadCount
                    // suffix. A non-numeric value throws, which skips this service only.
                    int threadCountForService = Integer.parseInt(getConfValue(serviceName + serviceIndexThreadCount, "1"));
                    // Raising the count to the scope count guarantees every scope queue at least
                    // one thread. With an empty scope list the loop below adds no entry for the
                    // service.
                    if(threadCountForService < scopeList.size()){
                        threadCountForService = scopeList.size();
                    }
                    // Worked example: 5 configured threads over 2 scopes gives ceil(5/2) = 3 per
                    // scope, so the total can exceed the configured count. With 1 configured
                    // thread and 3 scopes, the count is first raised to 3, and each scope gets 1.
                    int threadCountPerScope = (int) Math.ceil((double)threadCountForService / scopeList.size());
                    for(int i=0;i<scopeList.size();i++){
                        String scopeName = scopeList.get(i);
                        indexThreadCountVsServiceMap.put(ServiceQueueUtil.getQueueInfoForScope(serviceName, scopeName), threadCountPerScope);
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "MultiQueue :: Exception while retriving queueList ", ex);
                }
            }
        }
        return indexThreadCountVsServiceMap;
    }

    public static HashMap<String, Integer> getOffloadIndexThreadCount() {
        HashMap<String, Integer> offloadIndexThreadCountVsServiceMap = new HashMap<String, Integer>();
        if (!servicesList.isEmpty()) {
            for (Object service : servicesList) {
                try {
                    String serviceName = (String) service;
                    if(OffloadAccountsInfo.isIndexOverloadEnabled(serviceName)){
                        // The offload count falls back to the service's normal index thread count,
                        // then to 1. There is one entry per service, keyed by its SEPARATEDB
                        // queue, and it is not split across scopes.
                        int threadCountForService = Integer.parseInt(getConfValue(serviceName + offloadIndexThreadCount, getConfValue(serviceName+serviceIndexThreadCount, "1")));
                        offloadIndexThreadCountVsServiceMap.put(ServiceQueueUtil.getQueueInfoForScope(serviceName, OffloadAccountsInfo.SEPARATEDB), threadCountForService);
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "MultiQueue :: Exception while retriving offload queueList ", ex);
                }
            }
        }
        return offloadIndexThreadCountVsServiceMap;
    }

    public static HashMap<String, Integer> getCrawlThreadCount() {
        HashMap<String, Integer> indexThreadCountVsServiceMap = new HashMap<String, Integer>();
        if (!servicesList.isEmpty()) {
            for (Object service : servicesList) {
                try {
                    String serviceName = (String) service;                    
                    List<String> scopeList = ServiceQueueUtil.getScopeListFromDB(serviceName);
                    int threadCountForService = Integer.parseInt(getConfValue(serviceName + serviceCrawlThreadCount, "1"));
                    if(threadCountForService < scopeList.size()){
                        threadCountForService = scopeList.size();
                    }
                    // Same split as the index threads: ceil(total / scopes), with every scope
                    // getting at least one thread.
                    int threadCountPerScope = (int) Math.ceil((double)threadCountForService / scopeList.size());
                    for(int i=0;i<scopeList.size();i++){
                        String scopeName = scopeList.get(i);
                        indexThreadCountVsServiceMap.put(ServiceQueueUtil.getQueueInfoForScope(serviceName, scopeName), threadCountPerScope);
                    }
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "MultiQueue :: Exception while retriving queueList ", ex);
                }
            }
        }
        return indexThreadCountVsServiceMap;
    }    

    public static int getNoOfRowsByCriteriaInSlave(String tableName, Criteria criteria) throws Exception{
        // Unless configured otherwise, counts are read through the slave data source.
        boolean isSlaveDataSource = Boolean.parseBoolean(getConfValue(SearchGridUtil.isSlaveDataSource, "true"));
        return getRowCount(tableName, criteria, isSlaveDataSource);
    }

    public static int getNoOfRowsByCriteria(String tableName, Criteria criteria) throws Exception{
        return getRowCount(tableName, criteria, false);
    }

    /**
     * Returns null if the connection cannot be obtained. The caller must check for null and close
     * the connection.
     */
    public static Connection getSlaveQueryConnection(RelationalAPI api){
        boolean isSlaveDataSource = Boolean.parseBoolean(getConfValue(SearchGridUtil.isSlaveDataSource, "true"));
        Connection con = null;
        try{
            if(isSlaveDataSource){
                con = ((SlaveDataSource)BeanUtil.lookup("SlaveDataSource")).getConnection();
            }
            else{
                con = api.getConnection();
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception occured while getting slave query connection.", e);
        }
        return con;
    }

    /**
     * A failure while running the count query is only logged, so the result 0 can mean either no
     * rows or a failed query. A failure getting the connection is rethrown. The connection is
     * always closed.
     */
    private static int  getRowCount(String tableName, Criteria criteria , boolean isSlaveDataSource) throws Exception{
        RelationalAPI api = RelationalAPI.getInstance();
        Connection con = null;
        DataSet dataSet = null;
        int count = 0;
        try {
            if(isSlaveDataSource){
                con = ((SlaveDataSource)BeanUtil.lookup("SlaveDataSource")).getConnection();
            }
            else{
                con = api.getConnection();
            }
            try {
                SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
                Column col = new Column(null, "*").count();
                col.setColumnAlias("CHANGE_COUNT");
                selectQuery.addSelectColumn(col);
                if (criteria != null) {
                    selectQuery.setCriteria(criteria);
                }
                dataSet = api.executeQuery(selectQuery, con);
                // A COUNT(*) query yields exactly one row, so the result of next() is not checked.
                dataSet.next();
                count = Integer.parseInt("" + dataSet.getValue("CHANGE_COUNT"));
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception while getting row count for the table : " + tableName, e);
            } finally {
                if (dataSet != null) {
                    try {
                        dataSet.close();
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "exception while closing dataset", e);
                    }
                }
            }
        } catch (Exception ex) {
            throw ex;
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "exception while closing connection ", e);
                }
            }
        }
        return count;
    }
    
    /**
     * Rows are written only for stores whose index exists in DFS. All rows of one store go in a
     * single add. Any failure skips the rest of that store, is logged, and the loop continues with
     * the next store.
     */
    public static void addChangeToIOTable(HashMap<String, JSONArray> storeNameVsChangeMapObj, String serviceName, int chunkOpType) throws Exception{
        String serviceCategoryName = SearchGridUtil.getServiceCategoryName(serviceName);
        for(String storeName : storeNameVsChangeMapObj.keySet()){
            JSONArray changeMapArr = storeNameVsChangeMapObj.get(storeName);
            try {
                if (DFSUtil.isIndexExistsInDFS(storeName, serviceName)) {
                    LOGGER.log(Level.INFO, "deleting invalid results in store name :::::::::: {0} service name :::::::::::: {1} docId set :::::::: {2}", new Object[]{storeName, serviceName, changeMapArr});
                    String tableName = SearchGridUtil.getIdxOprsTblName(serviceCategoryName);
                    Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", ServiceQueueUtil.getInsertScopeForStoreName(serviceName, storeName));
                    DataObject data = persistence.constructDataObject();
                    for (int i = 0; i < changeMapArr.length(); i++) {
                        JSONObject changeMapObj = changeMapArr.getJSONObject(i);
                        String moduleID = "" + changeMapObj.get("MODULE_ID");
                        // This config value is used both as the key read from the change map and
                        // as the column name in the row.
                        String uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(serviceCategoryName, SearchGridConstants.uniqueLuceneId);
                        String pkID = "" + changeMapObj.get(uniqueLuceneId);
                        Row rw = new Row(tableName);
                        rw.set(uniqueLuceneId, pkID);
                        rw.set("STORE_NAME", storeName);
                        // The shard name comes from the insert lock name for this service, store
                        // and module.
                        rw.set("SHARD_NAME",ShardWiseIndexingUtil.getIndexLockNameForInsert(serviceName,storeName,moduleID));
                        // CHANGE_TIME and RECEIVED_TIME come from separate clock reads and can
                        // differ by a millisecond.
                        rw.set("CHANGE_TIME", System.currentTimeMillis());
                        rw.set("RECEIVED_TIME", System.currentTimeMillis());
                        rw.set("CHUNK_OP_TYPE", chunkOpType);
                        rw.set("MODULE_ID", moduleID);
                        JSONObject changeObject = new JSONObject();
                        // Operation type 2 stores only the document id, built as serviceName + "_"
                        // + pk. For example, service "mail" with pk 42 gives "mail_42". Every
                        // other type stores the CHANGE_DATA object, and a change entry without it
                        // fails the whole store.
                        if (chunkOpType == 2) {
                            String docId = serviceName + "_" + pkID;
                            changeObject.put(IndexConfigManager.getIndexHelperConfig(serviceCategoryName, SearchGridConstants.uniqueKeyInIndex), docId);
                        } else {
                            changeObject = changeMapObj.getJSONObject("CHANGE_DATA");
                        }
                        CompressorClient compressorClient = ZSComponent.getCompressorClient();
                        byte[] compressedIndexObj = compressorClient.compress(changeObject.toString());
                        // The default is true, which stores the compressed bytes as a SerialBlob.
                        // Otherwise they are passed as a stream.
                        boolean isBlob = Boolean.parseBoolean(getConfValue("enable-serial-blob-for-change-data-in-db", "true"));
                        if(isBlob){
                            SerialBlob blob = new SerialBlob(compressedIndexObj);   
                            rw.set("CHANGE_DATA_BLOB", blob);    
                        } else {
                            ByteArrayInputStream inputStream = new ByteArrayInputStream(compressedIndexObj);
                            rw.set("CHANGE_DATA_BLOB", inputStream);
                        }
                        // BASE_SERVICE_NAME is set only for docs push-model services.
                        if(SearchGridUtil.isDocsPushModelBasedService(serviceName)){
                            rw.set("BASE_SERVICE_NAME", serviceName);
                        }                        
                        data.addRow(rw);
                    }
                    persistence.add(data);
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Unable to deleteIndex from DFS for storeName::" + storeName + "\n changeObject Arr::" + changeMapArr, e);
            }
        }
    }

    public static void incrementRedisFailureCount() throws Exception {
        // The default "-1" makes the first increment store 0. A non-numeric stored value throws
        // before anything is updated.
        int count = Integer.parseInt(SearchGridUtil.getRunTimeConfValue("redis-failure-count", "-1"));
        count++;
        LOGGER.log(Level.INFO, "Incrementing redis failure count ::: {0}", count);
        SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
        // The count is persisted as a string runtime conf entry before the data collection counter
        // is bumped.
        sgMgmtBean.updateRuntimeConfEntry("redis-failure-count", "" + count);
        DataCollectionUtil.miAddRedisFailureCount();
    }
}
