/*
 * Declares operations over queued index change records, grouped by a group or scope name and a
 * table name. Records are fetched as IndexDataObject or DataObject, turned into IndexResponse
 * results by the process methods, and removed by an id map, an id set or a Criteria. A long lock
 * id links the fetch side to removeOperationLockFromDB. Nearly every method is declared to throw
 * Exception. handleDuplicateInsert is the one exception.
 */
package com.adventnet.zoho.search.bean;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.zoho.search.index.IndexDataObject;
import com.adventnet.zoho.search.index.IndexResponse;
import com.adventnet.zoho.search.util.SearchDFSConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public interface IndexBean {

    /**
     * Single-argument form of removeChanges. The overload below narrows the removal with an
     * account Criteria and an operation table name.
     */
    void removeChanges(String storeServiceName) throws Exception;

    void removeChanges(String storeServiceName, Criteria accountCriteria, String opTblName) throws Exception;

    /**
     * Returns changes for a whole scope and service. The variant below also takes a storeName, so
     * it works on one account.
     */
    IndexDataObject lockAndGetBulkChanges(String scopeName, String storeServiceName) throws Exception;

    IndexDataObject lockAndGetSpecialAccntChanges(String scopeName, String storeServiceName,
								 String storeName) throws Exception;

    /**
     * The overload below takes an explicit table name. This form takes only the group name.
     */
    boolean doesIdxOperationChangesExistsInDB(String groupName) throws Exception;

    boolean doesIdxOperationChangesExistsInDB(String groupName, String tableName) throws Exception;

    /**
     * opType here is a plain int, while most other methods in this interface take
     * SearchDFSConstants.CHUNK_OP_TYPE. sTime and eTime are long values passed by the caller.
     */
    IndexResponse processOfflineIndex(String storeServiceName, String storeName, String moduleName, JSONObject data, int opType, long sTime, long eTime, boolean isParentIndexCopy)
        throws Exception;

    /**
     * idMap is a LinkedHashMap, so its ids are iterated in the order the caller inserted them.
     * changeTimeArr is a Map from Long to Long, not an array.
     */
    IndexResponse processBulkChanges(String storeServiceName, String storeName, String moduleName,
            JSONArray deleteKeys, LinkedHashMap<Long, SearchDFSConstants.CHUNK_OP_TYPE> idMap,
            boolean isDelete, ArrayList<String> elementCountList, boolean isReindexFailed, Map<Long, Long> changeTimeArr) throws Exception;

    /**
     * Takes the long indexLockId that ties this call to locks taken when changes were fetched.
     */
    void removeOperationLockFromDB(String storeServiceName, String groupName, long indexLockId) throws Exception;

    /**
     * This method has no throws clause, so implementations cannot throw checked exceptions and
     * callers need no try block.
     */
    public void handleDuplicateInsert(String groupName, String tableName, String selectedAccount, int opType);

    boolean processTrashIndexChange(String groupName, String storeServiceName, LinkedHashMap<Long, SearchDFSConstants.CHUNK_OP_TYPE> opType) throws Exception;

    /**
     * Removes entries by an ordered id-to-op-type map. The overload further down takes a plain Set
     * of Long ids instead.
     */
    void removeFromIndexOperations(String groupName, String tableName, LinkedHashMap<Long, SearchDFSConstants.CHUNK_OP_TYPE> idMap) throws Exception;

    void deleteReindexChange(String groupName, String tableName, String moduleName, int opType) throws Exception;

    /**
     * Same as the overload above, plus two String arguments that describe failed reindex entries.
     */
    void deleteReindexChange(String groupName, String tableName, String moduleName, int opType, String failedReindexArrayAsString, String getFailedReindexType) throws Exception;

    int getIndexOperationCount(String groupName) throws Exception;

    /**
     * The limit and type arguments are plain ints. Results come back as one JSONObject per account
     * in an ArrayList.
     */
    ArrayList<JSONObject> getTopLoadedAccounts(String groupName, int topLoadedAccountLimit, int type) throws Exception;

    ArrayList<JSONObject> getIndexDelayTopLoadedAccounts(String groupName, int limit, long indexDelay) throws Exception;

    DataObject getChangesListToProcess(String groupName, String tableName) throws Exception ;

    void handleChangesInDRTable(String groupName, String tableName, boolean isDelete, String[] moduleNames) throws Exception;

    DataObject getChangesForDeltaHandling(String groupName, String tableName, String moduleName, long opType) throws Exception ;

    DataObject getChangesBasedOnChangeId(String groupName, long changeId) throws Exception;

    /**
     * Returns a boolean, unlike most mutating methods here, so the caller can branch on the
     * outcome of the refresh.
     */
    boolean handleRefreshForStoreName(String groupName, String tableName, String moduleName, String criteriaKey, long indexId, long dbId, SearchDFSConstants.CHUNK_OP_TYPE opType, JSONObject dataObject) throws Exception;

    void updateShardNameForStoreName(String groupName, String tableName, String shardName, Criteria criteria) throws Exception;

    void revertShardNameForStoreName(String groupName, String tableName) throws Exception;

    JSONObject formChangeObjForDeleteCriteria(String groupName, String format, String uuid, String moduleName, String appendString, JSONObject recordObject) throws Exception;

    void doParentIndexCopy(String groupName, String qJSON, String module, JSONObject keyJSON, SearchDFSConstants.CHUNK_OP_TYPE opType, long pID) throws Exception;

    void deleteIndexCopyChange(String groupName, String tableName, String idsArrayStr) throws Exception;

    /**
     * Returns a map from long id to String for ids bounded by startId and endId, for one service
     * and table.
     */
    public Map<Long, String> getIDvsAppendData(String serviceName, String tableName, String criteriaType, long startId, long endId) throws Exception;

    void removeFromIndexOperations(String groupName, String tableName, Set<Long> idSet) throws Exception;

    String getScopeForLock(String indexLockTblName, String accountId) throws Exception;

    String getLockDetailsTableName() throws Exception;
}
