package com.adventnet.zoho.search.mgmt;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.SlaveDataSource;
import com.adventnet.persistence.xml.Xml2DoConverter;
import com.adventnet.zoho.search.admin.DiagnosticsUtil;
import com.adventnet.zoho.search.admin.UserObject;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.index.IndexOperationLock;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.offline.OfflineIndexTokenMgmtBean;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;
import com.adventnet.zoho.search.util.OfflineDebugUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class SGMgmtBeanImpl  implements SGMgmtBean{
    
    private static final Logger LOGGER=Logger.getLogger(SGMgmtBeanImpl.class.getName());

    /**
     * Reads dataObj from xml file and dump data to search db.
     * @param filePath - absolute file path
     * @return - result is returned in string.
     * success - if everything works fine
     * error message - if any exception occurs
     * invalid - if file not found in that path
     */
    @Override
    public String loadDataFromXMLToDB(String filePath) 
    {
        StringBuilder statusMsg = new StringBuilder("");
        File file = new File(filePath);
        // A missing path and a directory both give "invalid".
        if(file.exists() && file.isFile()) 
        {
            try { 
                Persistence persistence = (Persistence)BeanUtil.lookup("Persistence", "searchdb");
                DataObject dataObj = Xml2DoConverter.transform(filePath);
                persistence.add(dataObj);
                statusMsg.append("success");
            }catch(Exception e) {
                StringWriter stringWriter = new StringWriter();
                e.printStackTrace(new PrintWriter(stringWriter));
                statusMsg.append(stringWriter);
                LOGGER.log(Level.SEVERE, "exception while loadDataFromXMLToDB  ", e);
            }
        }
        else {
            statusMsg.append("invalid");
            LOGGER.log(Level.SEVERE, "Invalid File Path {0}", filePath);
        }
        return statusMsg.toString();
    }
    
    @Override
    public boolean retryOfflineFailedAccount(String recId){
        try
        {
            Persistence pp = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("OfflineProcessingState");
            
            Criteria cri = new Criteria(new Column("OfflineProcessingState", "ID"), recId, 0, false);
            updateQuery.setCriteria(cri);
            // reset the failed state so the row is picked up again
            updateQuery.setUpdateColumn("FAILED_STATE", 0);
            pp.update(updateQuery);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while updating state for offline retry", e);
            return false;
        }
        return true;
    }
    
    @Override
    public boolean removeOfflineAccount(String recId) 
            {
        
        try {
            Persistence pp = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
            SelectQueryImpl sQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
            sQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", ("*")));
            Criteria cri = new Criteria(Column.getColumn("OfflineProcessingState", "ID"), recId, 0);
            sQuery.setCriteria(cri);
            DataObject dObj = pp.get(sQuery);
            if (!dObj.isEmpty()) {
                Row row = dObj.getFirstRow("OfflineProcessingState");
                // String concatenation turns a missing column value into the text "null", not a
                // Java null.
                String serviceName = ("" + row.get("SERVICE_NAME"));
                String storeName = "" + row.get("STORE_NAME");
                String moduleId = "" + row.get("MODULE_ID");
                // A null or non-numeric CHANGE_TYPE makes parseInt throw, and this surfaces as a
                // false return.
                int changeType = Integer.parseInt("" + row.get("CHANGE_TYPE"));
                String changeID = "" + row.get("CHANGE_ID");
                String fileID = "" + row.get("FILE_ID");
                long offlineRowId = ((Long) row.get("ID")).longValue();
                int processingState = row.getInt("PROCESSING_STATE");
                // Change type 31 is refused before any cleanup. The exception is caught below, so
                // the caller gets false and the row stays untouched.
                if (changeType == 31) {
                    LOGGER.log(Level.WARNING, "Delete Operation is not allowed for storeName {0} serviceName {1} changeType {2}", new Object[] { storeName, serviceName, changeType });
                    throw new Exception("Delete Operation not allowed for storeName " + storeName + " serviceName " + serviceName + " changeType " + changeType);
                }
                OfflineDebugUtil.removeFromOfflineStatsInfo(serviceName, storeName, moduleId, changeType, null);
                IndexBean indexBean = (IndexBean) BeanUtil.lookup("IndexBean", ServiceQueueUtil.getScope(serviceName, storeName));
                // rows in a DR stage hold their locks in the DR lock tables
                boolean isDrLock = (processingState == SearchGridConstants.OFFLINE_INDEX_DR_STAGE) || (processingState == SearchGridConstants.OFFLINE_INDEX_DR_RENAME_STAGE);
                String lockTableName = isDrLock ? SearchGridUtil.getDRIndexLockTableName(serviceName) : SearchGridUtil.getIndexOperationsLockTableName(serviceName);
                OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
                boolean isOfflineIdLockRemoved = offlineChangeBean.removeOfflineIdLockChangesAndLocks(serviceName, offlineRowId, lockTableName, isDrLock);
                // Types 41 and 45 carry a file-specific reindex change and token, so they are
                // removed by FILE_ID and CHANGE_ID. All other types are removed by module and type
                // only.
                if((changeType == 41) || (changeType == 45)){
                    indexBean.deleteReindexChange(serviceName, storeName, moduleId, changeType, fileID, changeID);
                    OfflineIndexTokenMgmtBean offlineIndexTokenMgmtBean = (OfflineIndexTokenMgmtBean) BeanUtil.lookup("OfflineIndexTokenMgmtBean", "searchdb");
                    offlineIndexTokenMgmtBean.deleteReIndexToken(storeName, serviceName, fileID, pp);
                }
                else {
                    indexBean.deleteReindexChange(serviceName, storeName, moduleId, changeType);
                }
                // The lock scope is resolved through the searchdb-scoped IndexBean. The reindex
                // change above goes through the bean for the service and store scope.
                IndexBean indexBeanForGetLock = (IndexBean) BeanUtil.lookup("IndexBean", "searchdb");
                String scopeName = indexBeanForGetLock.getScopeForLock(serviceName, storeName);
                String redisLockTableName = isDrLock ? SearchGridUtil.getDRIndexRedisLockTableName(serviceName, scopeName) : SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName);
                // The per-store lock is cleared only when the offline-id lock removal reports that
                // it did not remove it. This keeps the lock from being released twice.
                if (!isOfflineIdLockRemoved) {
                    IndexOperationLock.removeLock(serviceName, lockTableName, redisLockTableName, storeName);
                }
                // The state row is deleted only after the stats, lock and reindex cleanup succeed.
                // If any earlier step throws, the row stays, false is returned, and the removal
                // can be attempted again.
                pp.delete(cri);
                // Type 7 also resets the store's reindex-started flag, and only after its row is
                // gone.
                if (changeType == 7) {
                    LuceneMigrationUtil.checkAndUpdateReindexStartedState(serviceName, storeName, false);
                }
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while removing offline account", e);
            return false;
        }
        return true;
    }
    
    @Override
    public boolean removeOfflineAccount(String recId, String fileId) throws Exception {
        try {
            Persistence pp = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
            SelectQueryImpl sQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
            sQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", ("*")));
            Criteria cri = new Criteria(Column.getColumn("OfflineProcessingState", "ID"), recId, 0);
            sQuery.setCriteria(cri);
            DataObject dObj = pp.get(sQuery);
            if (!dObj.isEmpty()) {
                Row row = dObj.getFirstRow("OfflineProcessingState");
                String serviceName = ("" + row.get("SERVICE_NAME"));
                String storeName = "" + row.get("STORE_NAME");
                String moduleId = "" + row.get("MODULE_ID");
                int changeType = Integer.parseInt("" + row.get("CHANGE_TYPE"));
                String changeID = "" + row.get("CHANGE_ID");
                long offlineRowId = ((Long) row.get("ID")).longValue();
                int processingState = row.getInt("PROCESSING_STATE");
                IndexBean indexBean = (IndexBean) BeanUtil.lookup("IndexBean", ServiceQueueUtil.getScope(serviceName, storeName));
                // rows in a DR stage hold their locks in the DR lock tables
                boolean isDrLock = (processingState == SearchGridConstants.OFFLINE_INDEX_DR_STAGE) || (processingState == SearchGridConstants.OFFLINE_INDEX_DR_RENAME_STAGE);
                String lockTableName = isDrLock ? SearchGridUtil.getDRIndexLockTableName(serviceName) : SearchGridUtil.getIndexOperationsLockTableName(serviceName);
                OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
                boolean isOfflineIdLockRemoved = offlineChangeBean.removeOfflineIdLockChangesAndLocks(serviceName, offlineRowId, lockTableName, isDrLock);
                if((changeType == 41) || (changeType == 45)){
                    indexBean.deleteReindexChange(serviceName, storeName, moduleId, changeType, fileId, changeID);
                    OfflineIndexTokenMgmtBean offlineIndexTokenMgmtBean = (OfflineIndexTokenMgmtBean) BeanUtil.lookup("OfflineIndexTokenMgmtBean", "searchdb");
                    offlineIndexTokenMgmtBean.deleteReIndexToken(storeName, serviceName, fileId, pp);
                }
                else {
                    indexBean.deleteReindexChange(serviceName, storeName, moduleId, changeType);
                }
                IndexBean indexBeanForGetLock = (IndexBean) BeanUtil.lookup("IndexBean", "searchdb");
                String scopeName = indexBeanForGetLock.getScopeForLock(serviceName, storeName);
                String redisLockTableName = isDrLock ? SearchGridUtil.getDRIndexRedisLockTableName(serviceName, scopeName): SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName);
                if (!isOfflineIdLockRemoved) {
                    IndexOperationLock.removeLock(serviceName, lockTableName, redisLockTableName, storeName);
                }
                pp.delete(cri);
                if (changeType == 7) {
                    LuceneMigrationUtil.checkAndUpdateReindexStartedState(serviceName, storeName, false);
                }
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while removing offline account for offline fileId : {0} :: {1}", new Object[] { fileId, e });
            throw e;
        }
        return true;
    }

    /**
     * Any value type is stringified. An absent key gives null, which is passed on as-is.
     */
    private String getModuleId(JSONObject pkColJSONObj){
        String moduledId = null;
        if(pkColJSONObj.has("MODULE_ID")){
            moduledId = ""+ pkColJSONObj.get("MODULE_ID");
        }
        return moduledId;
    } 

    @Override
    public void getLatencyInfo(String serviceName, Map<String, Object> resultsMap) throws Exception {
	    RelationalAPI relApi = null;
	    Connection connection = null;
	    try {
		    relApi = RelationalAPI.getInstance();
		    // A config flag chooses the master connection or the slave data source.
		    // ExecutionSource records which one answered, so the report shows how fresh the data
		    // is.
		    boolean callMasterForLatencyEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.callMasterForLatencyEnabled,"false").trim());
		    if(callMasterForLatencyEnabled){
			    connection = RelationalAPI.getInstance().getConnection();
			    resultsMap.put("ExecutionSource", "Queried from Master DB");
		    } else {
			    connection = ((SlaveDataSource)BeanUtil.lookup("SlaveDataSource")).getConnection();
			    resultsMap.put("ExecutionSource", "Queried from Slave DB");
		    }
		    
		    // non-positive thresholds fall back to the default
		    int latencyThreshold = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.crawlLatencyThresholdTime, "5"));
		    latencyThreshold = latencyThreshold <= 0?5:latencyThreshold;
		    fetchStageWiseLatency(serviceName, SearchGridConstants.QUEUETYPE.CRAWLINGQUEUE.name(), resultsMap, latencyThreshold, relApi, connection);
		    latencyThreshold = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.mainIndexLatencyThresholdTime, "5"));
		    latencyThreshold = latencyThreshold <= 0?5:latencyThreshold;
		    fetchStageWiseLatency(serviceName, SearchGridConstants.QUEUETYPE.MAIN_INDEXING_QUEUE.name(), resultsMap, latencyThreshold, relApi, connection);
		    // The DR stage is measured only when DR is enabled.
		    if(SearchGridUtil.isDREnabled){
			    latencyThreshold = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.drIndexLatencyThresholdTime, "30"));
			    latencyThreshold = latencyThreshold <= 0?30:latencyThreshold;
			    fetchStageWiseLatency(serviceName, SearchGridConstants.QUEUETYPE.DR_INDEXING_QUEUE.name(), resultsMap, latencyThreshold, relApi, connection);
		    }
	    } catch (Exception e) {
		    LOGGER.log(Level.SEVERE,"Exception occurred while getting latency info for service : {0} , {1} ",new Object[]{serviceName,e});
		    throw e;
	    }
	    finally{
		    // The connection is closed even when a stage throws. A failure while closing is only
		    // logged, so it never hides the original exception.
		    try {
			    if(connection!=null){connection.close();}
		    }
		    catch(Exception e) {
                LOGGER.log(Level.SEVERE,"Exception while closing connection [in latency report generation] ",e);
            }
	    }
    }

    private void fetchStageWiseLatency(String serviceName, String stage, Map<String, Object> resultsMap, int latencyThresholdInMin, RelationalAPI relApi, Connection connection) throws Exception {
	    int limitRows;
	    DataSet dataSet = null;
	    try {
		    String tableName;
		    String storeNameKey = "";
		    limitRows = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.rowsToFetchPerStageForLatency, "10"));
		    // The cutoff is a timestamp, not a duration: now minus the threshold in milliseconds.
		    // With 5 minutes, 5 * 60 * 1000 = 300000 ms is subtracted. The product is computed in
		    // int before being widened, so it stays exact only up to 35791 minutes.
		    long latencyThresholdInMs =  System.currentTimeMillis() - latencyThresholdInMin * 60 * 1000;
		    if (stage.equals(SearchGridConstants.QUEUETYPE.CRAWLINGQUEUE.name())) {
			    tableName = SearchGridUtil.getChgCollTblName(serviceName);
			    storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName,SearchGridConstants.storeNameKey);
			    // Stores are grouped by the service's configured store key and sorted oldest
			    // first. LIMIT keeps only the limitRows most delayed stores, 10 by default.
			    dataSet = relApi.executeQuery("SELECT "+storeNameKey+",min(RECEIVED_TIME) as RECEIVED_TIME,count(*) as count FROM " + tableName + " WHERE RECEIVED_TIME<"+latencyThresholdInMs+" GROUP BY "+storeNameKey+" order by RECEIVED_TIME LIMIT " + limitRows, connection);
		    } else if(stage.equals(SearchGridConstants.QUEUETYPE.MAIN_INDEXING_QUEUE.name())){
			    tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
			    storeNameKey = "STORE_NAME";
			    // The main stage counts only changes not yet processed in main,
			    // IS_PROCESSED_IN_MAIN=0.
			    dataSet = relApi.executeQuery("SELECT "+storeNameKey+",IS_PROCESSED_IN_MAIN,min(RECEIVED_TIME) as RECEIVED_TIME,count(*) as count FROM " + tableName + " WHERE RECEIVED_TIME<"+latencyThresholdInMs+" AND IS_PROCESSED_IN_MAIN=0 GROUP BY "+storeNameKey+" ORDER BY RECEIVED_TIME LIMIT " + limitRows, connection);
		    } else if(stage.equals(SearchGridConstants.QUEUETYPE.DR_INDEXING_QUEUE.name())) {
			    tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
			    storeNameKey = "STORE_NAME";
			    // The DR stage counts the changes main has already processed,
			    // IS_PROCESSED_IN_MAIN=1.
			    dataSet = relApi.executeQuery("SELECT "+storeNameKey+",IS_PROCESSED_IN_MAIN,min(RECEIVED_TIME) as RECEIVED_TIME,count(*) as count FROM " + tableName + " WHERE RECEIVED_TIME<"+latencyThresholdInMs+" AND IS_PROCESSED_IN_MAIN=1 GROUP BY "+storeNameKey+" ORDER BY RECEIVED_TIME LIMIT " + limitRows, connection);
		    }
		    while(dataSet.next()){
			    String storeName = dataSet.getString(storeNameKey);
			    long queueCount = dataSet.getLong("count");
			    long changeTime = dataSet.getLong("RECEIVED_TIME");
			    @SuppressWarnings("unchecked")
				    ConcurrentHashMap<String, Object> storeNameMap = (ConcurrentHashMap<String, Object>)resultsMap.computeIfAbsent(storeName+"//"+serviceName, k->new ConcurrentHashMap<String, Object>());
			    @SuppressWarnings("unchecked")
				    ConcurrentHashMap<String, Long> overallLatencyMap = (ConcurrentHashMap<String, Long>)resultsMap.computeIfAbsent("overallLatencyMap",k->new ConcurrentHashMap<String, Long>());
			    // keep the oldest pending change time per store across all stages
			    long prevChangeTime = overallLatencyMap.getOrDefault(storeName+"//"+serviceName, 0L);
			    if(prevChangeTime == 0l || prevChangeTime>changeTime){
				    overallLatencyMap.put(storeName+"//"+serviceName, changeTime);
			    }
			    if(changeTime<=latencyThresholdInMs){
				    storeNameMap.put(stage, changeTime);
				    storeNameMap.put(stage + "_count",queueCount);
			    }
		    }
	    } catch (Exception e) {
		    LOGGER.log(Level.WARNING,"Exception occurred while calculating latency ",e);
		    @SuppressWarnings("unchecked")
			    Set<String> exception = (Set<String>)resultsMap.computeIfAbsent("exception",k->ConcurrentHashMap.newKeySet());
		    exception.add(serviceName+"_"+stage);
		    return;
	    } finally {
		    if(dataSet != null) {
			    dataSet.close();
		    }
	    }
    }

    private String getValue(JSONObject pkColJSONObj, String key) {
        String value = null;
        if(pkColJSONObj.has(key)){
            value = pkColJSONObj.getString(key);
        }
        return value;
    }

    @Override
    public JSONObject getDebugObj(String serviceName, JSONObject pkColJSONObj) throws Exception{
        DiagnosticsUtil diagnosticsUtil = new DiagnosticsUtil();
        String moduleId = getModuleId(pkColJSONObj);
        String storeName = getValue(pkColJSONObj,  "STORE_NAME");
        String documentId = getValue(pkColJSONObj, "DOCUMENT_ID");
        String indexKeyVal = getValue(pkColJSONObj,"INDEX_TYPE"); 
        return diagnosticsUtil.getDebugObj(serviceName, storeName, documentId, moduleId, indexKeyVal);
    }

    @Override
    public boolean sendDebugInfoViaMail(String serviceName, JSONObject pkColJSONObj, String debugParam, UserObject userObj){
        DiagnosticsUtil diagnosticsUtil = new DiagnosticsUtil();
        String  moduleId = getModuleId(pkColJSONObj);
        String storeName = getValue(pkColJSONObj, "STORE_NAME");
        String documentId = getValue(pkColJSONObj, "DOCUMENT_ID");
        return diagnosticsUtil.sendMail(serviceName,storeName, documentId, moduleId, debugParam, userObj);
    }

    @Override
    public boolean resendValidationCall(String serviceName, JSONObject pkColJSONObj, JSONObject retryObj) throws Exception {
        DiagnosticsUtil diagnosticsUtil = new DiagnosticsUtil();
        String storeName = getValue(pkColJSONObj, "STORE_NAME");
        String docId = getValue(pkColJSONObj, "DOCUMENT_ID");
        JSONObject validationObj =  getResultObjectFromSearchValidationTable(serviceName, storeName, docId);
        String valResult = null;
        if(validationObj.has("SEARCH_RESULT")){
            valResult = ""+validationObj.get("SEARCH_RESULT");
        }
        // org.json get throws when ZUID is absent, so a retry object without it fails the call.
        String ZUID =""+retryObj.get("ZUID");
        boolean response = true;
        // With no stored SEARCH_RESULT, no retry is sent and true is returned.
        if(valResult!=null){
            response = diagnosticsUtil.retryValidation(serviceName, storeName, valResult, ZUID);
        }
        return response;
    }


}
