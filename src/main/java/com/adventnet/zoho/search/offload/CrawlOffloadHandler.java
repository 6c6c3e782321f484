/*
 * Moves a store's pending crawl changes out of the change collector into DFS change files, then
 * queues index operations that point at those files. getDataObjectAndWriteInDFS takes a per-store
 * crawl lock. iterateAndWriteInDFS pages through the collected changes, splits each one per store
 * through CommonIndexBeanImpl and hands it to a WriteChangeDataInDFS writer.
 * notifyEndChangeAndClearCrawlChanges then records every written file inside one transaction.
 * Changes that CommonIndexBeanImpl marks as common-index changes skip the files; they gather in a
 * shared CrawlStatus and are queued directly, and the writer is closed before its file information
 * is read back.
 */
package com.adventnet.zoho.search.offload;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.bean.CrawlAndIndexBean;
import com.adventnet.zoho.search.bean.ServicesQueueInfoBean;
import com.adventnet.zoho.search.index.CommonIndexBeanImpl;
import com.adventnet.zoho.search.index.CrawlStatus;
import com.adventnet.zoho.search.index.Lock;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrawlOffloadHandler {

    /**
     * Identity of the store whose changes are offloaded; scopeName selects the scope used for bean
     * lookups and queue information.
     */
    private String serviceName;
    private String storeName;
    private String scopeName;
    private static final Logger LOGGER = Logger.getLogger(CrawlOffloadHandler.class.getName());
    /**
     * Passed to addToProcessStateTable when the offline row is first created; the real change ID
     * is filled in afterwards through updateParserProcessingTable.
     */
    private static final long OFFLINE_ID_NOT_SET = -1;
    /**
     * Sentinel returned when no lock change was pushed, and the offline ID given to the bulk
     * change, which never stores it.
     */
    private static final long NO_CHANGE_ID = -1;
    /**
     * Upper bound on changes fetched per page, applied even when the configured fetch limit is
     * larger.
     */
    private final int crawlOffloadFetchLimit = 1000;

    /**
     * Keeps only the identifiers; no lock or database work happens until
     * getDataObjectAndWriteInDFS is called.
     */
    public CrawlOffloadHandler(String serviceName, String storeName, String scopeName) {
        this.serviceName = serviceName;
        this.storeName = storeName;
        this.scopeName = scopeName;
    }

    /**
     * Returns false only when the crawl lock could not be taken; every other completed path
     * returns true, including the early exit for pending offline changes.
     */
    public boolean getDataObjectAndWriteInDFS() throws Exception {
        long start = System.currentTimeMillis();
        boolean lockAccount = false;
        boolean isLocked = getCrawlLock(serviceName, storeName);
        WriteChangeDataInDFS changeObjectProcessing;
        if (isLocked) {
            OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
            long currCount;
            try {
                // The current change count becomes the batch limit for the iteration, so only
                // changes already counted here are meant to be processed in this run.
                currCount = getCurrentChangesCount();
                // Offline changes already in progress for this store take precedence, so the lock
                // is released and nothing is offloaded.
                if (offlineChangeBean.anyOfflineChangesProcessing(serviceName, storeName)) {
                    LOGGER.log(Level.INFO, "Offload :: User {0} for the service {1} has offline changes to be processed, hence qutting overload flow", new Object[]{storeName, serviceName});
                    removeCrawlLock(serviceName, storeName);
                    return true;
                }
            } catch (Exception ex) {
                removeCrawlLock(serviceName, storeName);
                throw ex;
            }
            changeObjectProcessing = new WriteChangeDataInDFS(serviceName, storeName);
            // From here on iterateAndWriteInDFS owns the lock and removes it on success, on the
            // early exit for an unlisted change type, and on failure.
            lockAccount = iterateAndWriteInDFS(changeObjectProcessing, currCount);
            LOGGER.log(Level.INFO, "Offload :: Time Taken to push {0} for the service {1} in Offloading flow is {2} ms", new Object[]{storeName, serviceName, (System.currentTimeMillis() - start)});
            return true;
        }
        return false;
    }

    /**
     * Fetches changes in pages and writes each one through the writer until the batch limit is
     * reached or no page is returned, then commits the file records and removes the processed IDs.
     * Example with batchLimit 120 and fetchLimit 50: currBatch takes the values 1, 51 and 101, so
     * three pages are fetched, up to 150 changes; at 151 the loop stops.
     */
    private boolean iterateAndWriteInDFS(WriteChangeDataInDFS changeObjectProcessing, long batchLimit) throws Exception {
        boolean lockAccount = false;
        try {
            long start = System.currentTimeMillis();
            // Offset is 1-based and grows by one per change read, so each fetch starts right after
            // the last change taken.
            int offset = 1;
            int currBatch = 1;
            ArrayList<Long> crawlChangesIDList = new ArrayList<Long>();
            CrawlAndIndexBean crawlBean = SearchGridUtil.getCrawlAndIndexBean(serviceName, scopeName);
            // The configured fetch size defaults to 50 and is capped at crawlOffloadFetchLimit; a
            // configured 2000 becomes 1000.
            int fetchLimit = Integer.parseInt(SearchGridUtil.getConfValue(serviceName + SearchGridUtil.autoIndexChangesFetchLimit, "50"));
            fetchLimit = fetchLimit < crawlOffloadFetchLimit ? fetchLimit : crawlOffloadFetchLimit;
            // The batch limit is the smaller of the change count and the configured maximum, which
            // defaults to 500.
            int maxBatchLimit = Integer.parseInt(SearchGridUtil.getConfValue(serviceName + SearchGridUtil.maxBatchLimitPerCycle, "500"));
            batchLimit = batchLimit < maxBatchLimit ? batchLimit : maxBatchLimit;
            // Pause in milliseconds between pages, default 5, handed to Thread.sleep.
            long sleepTime = Long.parseLong(SearchGridUtil.getConfValue(SearchGridUtil.sleepTimeForFetchAccounts, "5"));
            // Shared across all pages; it collects common-index changes that are queued as index
            // operations in notifyEndChangeAndClearCrawlChanges rather than written to files.
            CrawlStatus commonIndexCrawlStatus = new CrawlStatus();
            while (currBatch <= batchLimit) {
                JSONArray changesArray = crawlBean.getChanges(serviceName, storeName, offset, fetchLimit);
                if (changesArray == null) {
                    break;
                }
                // Reset per page, so each write gets the smallest RECEIVED_TIME seen so far on
                // this page, including the current change; 0 means none has been seen yet.
                long initialReceivedTime = 0;
                for (int i = 0; i < changesArray.length(); i++) {
                    JSONObject changeObj = (JSONObject) changesArray.get(i);
                    JSONArray changeDataArray = new JSONArray();
                    if(changeObj.has("RECEIVED_TIME")) {
                        long receivedTime = changeObj.getLong("RECEIVED_TIME");
                        if(initialReceivedTime == 0 || receivedTime < initialReceivedTime) {
                            initialReceivedTime = receivedTime;
                        }
                    }
                    // CHANGE_TYPE is turned into a string first, so a numeric 11 and the string
                    // "11" are treated alike. A type outside the allowed set ends the run: files
                    // written so far are committed and only the IDs collected before this change
                    // are cleared, so this change and any after it stay in the collector.
                    if (changeObj.has("CHANGE_TYPE") && !isWhiteListedChanges("" + changeObj.get("CHANGE_TYPE"))) {
                        LOGGER.log(Level.INFO, "Offload :: Blacklist changeData occurred");
                        changeObjectProcessing.closeResources();
                        notifyEndChangeAndClearCrawlChanges(changeObjectProcessing, crawlChangesIDList, commonIndexCrawlStatus);
                        removeCrawlLock(serviceName, storeName);
                        return true;
                    }
                    // Type 11 carries a bulk of changes as a JSON array string in CHANGE_DATA, and
                    // each element is written separately; any other change is wrapped in a
                    // one-element array.
                    if (changeObj.has("CHANGE_TYPE") && ("" + changeObj.get("CHANGE_TYPE")).equals("11")) {
                        changeDataArray = new JSONArray((String) changeObj.get("CHANGE_DATA"));
                    } else {
                        changeDataArray.put(changeObj);
                    }
                    // The collector ID is recorded before writing, since formChangeObjToWrite
                    // assigns a new ID to the objects that go to DFS.
                    crawlChangesIDList.add((Long) changeObj.get("ID"));
                    writeChangeObjInDFS(changeDataArray, changeObjectProcessing, initialReceivedTime, commonIndexCrawlStatus);
                    offset++;
                }
                // Advances by page size, not by the number of changes received, so a short page
                // still uses up a full page of the batch limit.
                currBatch += fetchLimit;
                Thread.sleep(sleepTime);
            }
            // Closing before notify lets the writer's file information, read by
            // notifyEndChangeAndClearCrawlChanges, cover every change written in this run.
            changeObjectProcessing.closeResources();
            notifyEndChangeAndClearCrawlChanges(changeObjectProcessing, crawlChangesIDList, commonIndexCrawlStatus);
            removeCrawlLock(serviceName, storeName);
            LOGGER.log(Level.INFO, "Offload :: Time taken to iterate and process changes for the service {0} with the storeName {1} is {2} ms", new Object[]{serviceName, storeName, (System.currentTimeMillis() - start)});
            return lockAccount;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Offload :: Exception while processing automatic index flow - ", ex);
            removeCrawlLock(serviceName, storeName);
            throw ex;
        } finally {
            // Runs on every path, so closeResources is also called after the explicit closes
            // above.
            changeObjectProcessing.closeResources();
        }
    }

    /**
     * Writes each element of a bulk array in order, all with the same received time.
     */
    private void writeChangeObjInDFS(JSONArray bulkChangeDataArray, WriteChangeDataInDFS changeObjectProcessing, long receivedTime, CrawlStatus commonIndexCrawlStatus) throws Exception {
        for (int i = 0; i < bulkChangeDataArray.length(); i++) {
            JSONObject changeObj = bulkChangeDataArray.getJSONObject(i);
            writeChangeObjInDFS(changeObj, changeObjectProcessing, receivedTime, commonIndexCrawlStatus);
        }
    }

    /**
     * Splits one change into per-store changes. Common-index ones are queued in the shared
     * CrawlStatus with their STORE_NAME; the rest are written to DFS under the store name that
     * CommonIndexBeanImpl gives them.
     */
    private void writeChangeObjInDFS(JSONObject changeObj, WriteChangeDataInDFS changeObjectProcessing, long receivedTime, CrawlStatus commonIndexCrawlStatus) throws Exception {
        boolean hasChunkOpType = changeObj.has("CHUNK_OP_TYPE");
        HashMap<String, Object> changeMap = CommonIndexBeanImpl.getChangeMap(changeObj);
        // A CHUNK_OP_TYPE derived from CHANGE_TYPE is added only so CommonIndexBeanImpl can use it
        // when splitting the change.
        if(!hasChunkOpType) {
            int chunkOpTypeInt = getChunkOpType(changeObj);
            changeMap.put("CHUNK_OP_TYPE", chunkOpTypeInt);
        }
        CommonIndexBeanImpl commonIndexBean = new CommonIndexBeanImpl();
        ArrayList<CommonIndexBeanImpl.CommonIndexChangeInfo> commonIndexChangeInfoList = commonIndexBean.getCommonIndexChangeInfoList(changeMap, serviceName, storeName);
        for(CommonIndexBeanImpl.CommonIndexChangeInfo commonIndexChangeInfo : commonIndexChangeInfoList) {
            HashMap<String, Object> commonIndexChangeMap = commonIndexChangeInfo.getChangeMap();
            if(commonIndexChangeInfo.isCommonIndexChange()) {
                commonIndexChangeMap.put("STORE_NAME", commonIndexChangeInfo.getStoreName());
                commonIndexCrawlStatus.addProcessedChange(commonIndexChangeMap);
            } else {
                // A derived CHUNK_OP_TYPE is dropped again before writing, so a change written to
                // DFS carries CHUNK_OP_TYPE only if the source change had one.
                if(!hasChunkOpType){
                    commonIndexChangeMap.remove("CHUNK_OP_TYPE");
                }
                writeChangeObjInDFS(new JSONObject(commonIndexChangeMap), changeObjectProcessing, receivedTime, commonIndexChangeInfo.getStoreName());
            }
        }
    }

    /**
     * Any failure, whether CHANGE_TYPE is missing, not an integer, or cannot be mapped, is
     * rethrown as IllegalArgumentException naming the service, store, module and change type, with
     * MISSING shown when the key is absent.
     */
    private int getChunkOpType(JSONObject changeObj) throws Exception{
        try {
            int changeType = changeObj.getInt("CHANGE_TYPE");
            return SearchDFSConstants.getChunkOpTypeInt(changeType);
        } catch(Exception ex) {
            Object changeType = changeObj.has("CHANGE_TYPE") ? changeObj.get("CHANGE_TYPE") : "MISSING";
            throw new IllegalArgumentException(
                    "Unable to resolve CHUNK_OP_TYPE from CHANGE_TYPE"
                            + " for service " + serviceName + ", storeName " + storeName + ", moduleID "
                            + changeObj.opt("MODULE_ID") + ", CHANGE_TYPE"
                            + " " + changeType,
                    ex);
        }

    }

    /**
     * Writes one change under the given store name, keyed by the change's MODULE_ID taken as a
     * string.
     */
    private void writeChangeObjInDFS(JSONObject changeObj, WriteChangeDataInDFS changeObjectProcessing, long receivedTime, String storeName) throws Exception{
        String moduleID = String.valueOf(changeObj.get("MODULE_ID"));
        formChangeObjToWrite(moduleID, changeObj, changeObjectProcessing, storeName);
        changeObjectProcessing.writeChangesInDFS(changeObj, moduleID, receivedTime, storeName);
    }

    /**
     * Changes the object in place before it is written: it adds the resolved sub directory and
     * replaces ID with a per-module, per-store sequence number.
     */
    private void formChangeObjToWrite(String moduleID, JSONObject changeObj, WriteChangeDataInDFS changeObjectProcessing, String storeName) throws Exception {
        // sub directory path is added to the change object when one is resolved
        String subDir = SearchGridUtil.getSubDirFromChangeObj(serviceName, changeObj);
        // A null or empty sub directory leaves the object without DFS_SUB_DIR_PATH.
        if (subDir != null && !subDir.equalsIgnoreCase("")) {
            changeObj.put("DFS_SUB_DIR_PATH", subDir);
        }
        // IDs count up from the writer's current count for this module and store; with 4 changes
        // already written, this change gets ID 5.
        long changeId = changeObjectProcessing.currentWriteCount(moduleID, storeName) + 1;
        changeObj.put("ID", changeId);
    }

    /**
     * Reads the store's change count through the AdminMgmtBean of this scope, logs any failure and
     * rethrows it so the caller can release the lock.
     */
    private long getCurrentChangesCount() throws Exception {
        try {
            AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", scopeName);
            long currCount = adminMgmtBean.getChangesCount(serviceName, storeName);
            return currCount;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Offload :: Exception while getting Current count from DB:: ", ex);
            throw ex;
        }
    }

    /**
     * Refuses the store if the index lock list already holds it or if the old-queue scheduler is
     * handling it; otherwise inserts the store into both lock tables and returns true.
     */
    private static boolean getCrawlLock(String serviceName, String storeName) throws Exception {
        String lockTableName = SearchGridUtil.getIndexLockTableName(serviceName);
        String redisLockTableName = SearchGridUtil.getIndexLockRedisTableName(serviceName);
        Collection indexLockList = Lock.getLockList(lockTableName,redisLockTableName);
        if (indexLockList.contains(storeName)) {
            LOGGER.log(Level.INFO, "Offload :: StoreName {0} is already locked by Normal thread hence quitting ", new Object[]{storeName});
            return false;
        }
        ServicesQueueInfoBean servicesQueueInfoBean = (ServicesQueueInfoBean) BeanUtil.lookup("ServicesQueueInfoBean", "searchdb");
        ArrayList oldQueueStoreNames = servicesQueueInfoBean.getOldQueueAccounts(serviceName, 1, null);
        if (oldQueueStoreNames.contains(storeName) ) {
            LOGGER.log(Level.INFO, "Offload :: StoreName {0} is already locked by old queue processing scheduler ", new Object[]{storeName});
            return false;
        }
        HashSet<String> storeNameLock = new HashSet<>();
        storeNameLock.add(storeName);
        Lock.insertLock(lockTableName, redisLockTableName, storeNameLock);
        return true;
    }

    /**
     * Removes the store from both the lock table and the Redis lock table used by getCrawlLock.
     */
    private static void removeCrawlLock(String serviceName, String storeName) throws Exception {
        String lockTableName = SearchGridUtil.getIndexLockTableName(serviceName);
        String redisLockTableName = SearchGridUtil.getIndexLockRedisTableName(serviceName);
        HashSet<String> storeNameLock = new HashSet<>();
        storeNameLock.add(storeName);
        Lock.removeLock(lockTableName, redisLockTableName, storeNameLock);
    }

    /**
     * Allows only change types 1 to 5, 11 and 12 as exact strings; for example "11" passes and "6"
     * does not.
     */
    private boolean isWhiteListedChanges(String changeType) {
        if (changeType.equals("1") || changeType.equals("2") || changeType.equals("3") || changeType.equals("4") || changeType.equals("5") || changeType.equals("11") || changeType.equals("12")) {
            return true;
        }
        return false;
    }

    /**
     * Runs in a new transaction with any current one suspended, so the offline state rows, the
     * index operations, the common-index changes and the removal of collector IDs are committed or
     * rolled back together. The writer cache is cleared only after a successful commit.
     */
    private void notifyEndChangeAndClearCrawlChanges(WriteChangeDataInDFS changeObjectProcessing, ArrayList<Long> crawlChangesIDList, CrawlStatus commonIndexCrawlStatus) throws Exception {
        Transaction t = null;
        TransactionManager tm = DataAccess.getTransactionManager();
        CrawlAndIndexBean crawlBean = SearchGridUtil.getCrawlAndIndexBean(serviceName, scopeName);
        try {
            t = tm.suspend();
            tm.begin();
            for (String moduleID : changeObjectProcessing.getUniqueModuleIDs()) {
                // Each file info describes one DFS file written for the module, with its path,
                // block, change count and earliest received time.
                for (JSONObject fileInfo : changeObjectProcessing.getModuleWiseFileInfoList(moduleID)) {
                    String initialFileChangePath = fileInfo.getString("initialChangesPath");
                    String fileName = fileInfo.getString("fileName");
                    String blockID = fileInfo.getString("blockId");
                    long changesCount = fileInfo.getLong("changesCount");
                    long receivedTime = fileInfo.getLong("min_received_time");
                    // File infos without a storeName fall back to the handler's store.
                    String offloadStoreName = fileInfo.optString("storeName", storeName);
                    if (fileName != null && blockID != null) {
                        OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
                        // Creates the offline processing row for the file first, because its ID
                        // must travel in the lock change pushed next.
                        long offlineID = offlineChangeBean.addToProcessStateTable(serviceName, offloadStoreName, moduleID, SearchGridConstants.END_CHANGE_RECEIVED, 0, 31, initialFileChangePath, blockID, fileName, OFFLINE_ID_NOT_SET, changesCount);
                        long offloadLockID = pushOffloadChangesToIdxOprTable(serviceName, offloadStoreName, moduleID, initialFileChangePath, fileName, blockID, receivedTime, offlineID);
                        // A non-positive lock ID aborts the whole transaction, so no file or
                        // collector change is kept.
                        if(offloadLockID <= 0) {
                            throw new IllegalStateException("Offload lock change ID not retrieved from IndexOperations table for service " + serviceName
                                        + ", store name " + offloadStoreName + ", moduleId " + moduleID);
                        }
                        // Off by default; when the service enables it, lock changes for the
                        // common-index stores are added ahead of the queued common-index changes.
                        if(Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-enable-offline-id-lock-removal", "false"))) {
                            addOffloadLockForCommonIndexChanges(commonIndexCrawlStatus, moduleID, offloadLockID, receivedTime, offlineID);
                        }
                        // Criteria on the OfflineProcessingState ID column with offlineID, so only
                        // the row just created gets the lock change ID.
                        Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "ID"), Long.valueOf(offlineID), 0);
                        offlineChangeBean.updateParserProcessingTable(criteria, "CHANGE_ID", offloadLockID);
                    }
                }
            }
            // Common-index changes go to the store's insert queue only when at least one was
            // collected during iteration.
            if(commonIndexCrawlStatus.getProcessedChangeList().size() > 0) {
                crawlBean.addIndexOperations(ServiceQueueUtil.getInsertQueueForStoreName(serviceName, storeName), commonIndexCrawlStatus);
            }
            crawlBean.removeFromChangeCollector(serviceName, crawlChangesIDList); /*No I18N*/
            tm.commit();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Offload :: performing rollback now"); /*No I18N*/
            tm.rollback();
            LOGGER.log(Level.SEVERE, "Offload :: Exception while doing transaction :: ", e); /*No I18N*/
            throw e;
        } finally {
            // Resumes the caller's transaction if one was suspended; the rollback or commit above
            // has already ended the new one.
            if (t != null) {
                tm.resume(t);
            } else {
                tm = null;
            }
        }
        changeObjectProcessing.clearCache();
    }

    /**
     * For each distinct common-index store, adds a lock change, change type 31 and chunk op type
     * 30, whose CHANGE_DATA holds the offload lock change ID and whose OFFLINE_ID is the file's
     * offline row.
     */
    private void addOffloadLockForCommonIndexChanges(CrawlStatus commonIndexCrawlStatus, String moduleID, long offloadLockID, long receivedTime, long offlineID) throws Exception {
        if(commonIndexCrawlStatus.getProcessedChangeList().isEmpty()) {
            return;
        }
        String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);

        JSONObject changeData = new JSONObject();
        changeData.put("CHANGE_ID", offloadLockID);

        ArrayList<HashMap<String, String>> commonIndexLockList = new ArrayList<HashMap<String, String>>();
        HashSet<String> commonIndexStoreNames = new HashSet<String>();

        // Gathers store names into a set, so two changes for the same common store produce a
        // single lock change.
        for(Object commonIndexChangeMapObj : commonIndexCrawlStatus.getProcessedChangeList()) {
            HashMap commonIndexChangeMap = (HashMap)commonIndexChangeMapObj;
            commonIndexStoreNames.add(String.valueOf(commonIndexChangeMap.get("STORE_NAME")));
        }

        for(String commonIndexStoreName : commonIndexStoreNames) {
            HashMap<String, String> crawldata = new HashMap<String, String>();
            crawldata.put("CHANGE_TYPE", Integer.toString(31));
            crawldata.put(storeNameKey, storeName);
            crawldata.put("CHUNK_OP_TYPE", Integer.toString(30));
            crawldata.put("STORE_NAME", commonIndexStoreName);
            crawldata.put("MODULE_ID", moduleID);
            crawldata.put("ENTITY_ID", "-1");
            crawldata.put("CHANGE_DATA", changeData.toString());
            crawldata.put("OFFLINE_ID", Long.toString(offlineID));
            // A missing or non-positive received time becomes the current time, which then stays
            // the same for the remaining stores.
            receivedTime = receivedTime <= 0 ? System.currentTimeMillis() : receivedTime;
            crawldata.put("RECEIVED_TIME", ""+ receivedTime);
            commonIndexLockList.add(crawldata);
        }

        // Inserting at index 0 puts the lock changes before the common-index changes they guard in
        // the queued list.
        commonIndexCrawlStatus.getProcessedChangeList().addAll(0, commonIndexLockList);
    }

    /**
     * Pushes a lock change and a bulk offload change for the given file to the
     * IndexOperations table.
     *
     * @return the change ID of the lock change, or -1 if fileName or blockID is null
     * @throws Exception
     */
    private long pushOffloadChangesToIdxOprTable(String serviceName, String storeName, String moduleID, String initialFileChangePath, String fileName, String blockID, long receivedTime, long offlineID) throws Exception {
        // Pushes two changes in one call and returns the ID of the first, the lock change, because
        // it is added before the bulk change.
        long offloadChangeID = NO_CHANGE_ID;
        try {
            if (fileName == null || blockID == null) {
                return offloadChangeID;
            }
            CrawlStatus crawlStatus = new CrawlStatus();
            // The lock change carries the offline ID; the bulk change below carries the file path,
            // file ID and block ID instead.
            getCrawlStatus(crawlStatus, serviceName, storeName, moduleID, initialFileChangePath, blockID, fileName, true, receivedTime, offlineID);
            getCrawlStatus(crawlStatus, serviceName, storeName, moduleID, initialFileChangePath, blockID, fileName, false, receivedTime, NO_CHANGE_ID);
            CrawlAndIndexBean crawlBean = SearchGridUtil.getCrawlAndIndexBean(serviceName, scopeName);
            ArrayList<Long> lockChangeIDList = crawlBean.notifyOffloadToIndxOperTable(ServiceQueueUtil.getQueueInfoForScope(serviceName, scopeName), crawlStatus);
            // A null ID list from the index operations table is treated as a failure, which rolls
            // back the caller's transaction.
            if (lockChangeIDList == null)
                throw new Exception("Offload :: ChangeID not retrieved properly from IdxOprTable");
            offloadChangeID = lockChangeIDList.get(0);
            LOGGER.log(Level.INFO, "Offload :: " + "Update in IO table storeName {0} , serviceName {1}, fileName {2} , blockID {3}", new Object[]{storeName, serviceName, fileName, blockID});
            return offloadChangeID;
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * Builds one index operation row and adds it to crawlStatus. A lock change has change type 31,
     * chunk op type 30, an empty CHANGE_DATA object and OFFLINE_ID. A bulk change has type 32 and
     * chunk op type 31, with CHANGE_DATA holding file_path, file_id and block_id, and no
     * OFFLINE_ID.
     */
    private void getCrawlStatus(CrawlStatus crawlStatus, String serviceName, String storeName, String moduleID, String initialFileChangePath, String blockID, String fileID, boolean isLockChange, long receivedTime, long offlineID) throws Exception {
        int changeType = -1;
        int chunkOpType = -1;
        HashMap<String, String> crawldata = new HashMap<String, String>();
        JSONObject changeData = new JSONObject();
        String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
        if (isLockChange) {
            changeType = 31;
            chunkOpType = 30;
            crawldata.put("CHANGE_TYPE", Integer.toString(changeType));
            crawldata.put("OFFLINE_ID", Long.toString(offlineID));
        } else {
            changeData.put("file_path", initialFileChangePath);
            changeData.put("file_id", fileID);
            changeData.put("block_id", blockID);
            changeType = 32;
            chunkOpType = 31;
        }
        crawldata.put("CHANGE_TYPE", Integer.toString(changeType));
        // The store name goes under both the service's configured store-name key and STORE_NAME.
        crawldata.put(storeNameKey, storeName);
        crawldata.put("CHUNK_OP_TYPE", Integer.toString(chunkOpType));
        crawldata.put("STORE_NAME", storeName);
        crawldata.put("MODULE_ID", moduleID);
        crawldata.put("ENTITY_ID", "-1");
        crawldata.put("CHANGE_DATA", changeData.toString());
        // A received time of zero or less is replaced by the current time, so every row has a
        // positive RECEIVED_TIME.
        receivedTime = receivedTime <= 0 ? System.currentTimeMillis() : receivedTime;
        crawldata.put("RECEIVED_TIME", ""+ receivedTime);
        crawlStatus.addProcessedChange(crawldata);
    }
}
