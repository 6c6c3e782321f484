/*
 * Declares, without any implementation here, the operations for tracking offline changes per
 * store: reading and moving their processing stage, recording and removing processing state,
 * counting changes and reporting status. Most methods identify an entry by storeName together with
 * some of moduleName, entityId, changeType and operationType. Many take or return Persistence
 * DataObject and Criteria values, JSON objects or string maps. The order and types of these
 * identifiers differ between methods, so implementations and callers must match each signature on
 * its own.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public interface OfflineChangeBean
{

    public void handleParsingCompletedAccounts() throws Exception;

    public void handleBulkUpdateChanges() throws Exception;

    /**
     * columns is typed as Object, so the compiler does not check what an implementation expects
     * there.
     */
    public void updateParserProcessingTable( Criteria criteria, String tableName, Object columns) throws Exception;

    public void addLongTimeParsingFilesInFailedRows() throws Exception;

    /**
     * The shorter overload omits removeTempfailureState and status. changeType comes before
     * entityId here, the reverse of addToProcessStateTable.
     */
    public void removeOfflineProcessingState(String storeName, String moduleName, int changeType, String entityId, String operationType, long changeCreationTime) throws Exception;

    public void removeOfflineProcessingState(String storeName, String moduleName, int changeType, String entityId, String operationType, long changeCreationTime, boolean removeTempfailureState, int status) throws Exception;

    public void handleDuplicateReindexChange(String storeName, String moduleName, String entityId, int changeType, String operationType) throws Exception;

    /**
     * Takes entityId before changeType, with stage and status both as ints, and returns a long.
     */
    public long addToProcessStateTable(String storeName, String moduleName, String entityId, int changeType, int stage, int status, String operation, String details, String operationType, long startTime, long endTime) throws Exception;

    public boolean isStartChangeReceived(String storeName, String moduleName, String entityId, String operationType) throws Exception;

    /**
     * insertionId is a long, the same type addToProcessStateTable returns.
     */
    public void moveToNextStage(String storeName, String moduleName, String entityId, long insertionId, int changeType, String operationType) throws Exception;

    public void clearOfflineProcessingState(String storeName, String moduleName, String operationType, String entityId) throws Exception;

    public int getSumOfParsingStageRecordCount() throws Exception;

    /**
     * Takes the change types as a list of strings, while most other methods take changeType as an
     * int.
     */
    public DataObject getChangesForParsing(final ArrayList<String> changeTypeList) throws Exception;

    public void updateParsingStageStatus(String storeName, long maxIdVal) throws Exception;

    public boolean anyOfflineChangesProcessing(String storeName, final String moduleName, String operationType,final int changeType) throws Exception;

    /**
     * Drops operationType and changeType from the four-argument overload.
     */
    public boolean anyOfflineChangesProcessing(String storeName, final String moduleName) throws Exception;

    public long getIndexedChangesCount(final String storeName) throws Exception;

    public DataObject getOfflineAccounts(final String storeName, final String moduleName) throws Exception;

    public boolean isOfflineParsingCompleted(String storeName, String moduleName, long accountId) throws Exception;

    public boolean handleOldQueueParsingCompletedAccnt(final long accountId, String storeName, String moduleName, String operationType) throws Exception;

    public long getReindexChangesCountForAnAccount(String storeName, String moduleName, String operationType, String entityId) throws Exception;

    public boolean isFullReindexChangePresent(String storeName, String moduleName, String operationType) throws Exception;

    public HashMap<String,String> getStoreNameRowForLiveIndexing(final String storeName) throws Exception;

    /**
     * This method, getOfflineProcessingState and the getOfflineStatusForAccount overloads declare
     * no checked exceptions, so implementations must handle such exceptions inside.
     */
    public List<JSONObject> getOfflineIndexStats();

    public DataObject getOfflineProcessingState(final String storeName, final String modName, final String changeOp, final String entityId);

    public boolean isOfflineFailedDueToTempException(final String storeName, final String module, final String entityId) throws Exception;

    public void resetFailedStateForTempException(final String storeName, final String module, final String entityId) throws Exception;

    public DataObject fetchCrawlOffloadMeta(String storeName, String moduleName, String entityId) throws Exception;

    public void handleLongTimeStartChangeReindexChanges() throws Exception;

    public void updateOfflineProcessingStage(String storeName, String moduleName, String entityId, long changeCreationTime, String operationType, int startStage, int startStatus) throws Exception;

    public void updateOfflineCompletionStatus(String storeName, String moduleName, String entityId, int rowStatus, String entityId1) throws Exception;

    public void updateLastNotifyTimeForReindex(String storeName, String accountId, String changeType, String operationType, String notificationId) throws Exception;

    /**
     * accountId is an int here, while isOfflineParsingCompleted and removeOfflineChangeEntry take
     * a long and updateLastNotifyTimeForReindex takes a String. changeType is a String here as
     * well.
     */
    public int getOfflineProcessingStage(String storeName, String changeOp, String changeType, final int accountId, String entityId) throws Exception;

    public void removeOfflineChangeEntry(final String storeName, final String changeOperation, final long accountId) throws Exception;

    /**
     * Identifies the entry by a String indexId and an array of operation types, unlike the long
     * accountId of the first overload.
     */
    public void removeOfflineChangeEntry(final String storeName, final String changeOperation, final String indexId, final String[] operationTypes) throws Exception;

    /**
     * indexId is a long here but a String in the second removeOfflineChangeEntry.
     */
    public boolean removeOfflineIdLockChangesAndLocks(final String storeName, final long indexId, final String operationType, final boolean checkLock) throws Exception;

    /**
     * The three overloads differ in which filters they take: this one adds operationType to
     * storeName, the next adds changeOp and moduleName, and the last takes storeName alone.
     */
    public HashMap<String, String> getOfflineStatusForAccount(final String storeName, final String operationType);

    public HashMap<String, String> getOfflineStatusForAccount(final String storeName, final String operationType, final String changeOp, final String moduleName);

    public HashMap<String, String> getOfflineStatusForAccount(final String storeName);

    /**
     * Returns nothing, so any result reaches the caller only through the JSONObject it passes in
     * or through other shared state.
     */
    public void getOfflineStatusForAccountModuleId(String storeName, String changeOperation, final JSONObject statusValues);

}
