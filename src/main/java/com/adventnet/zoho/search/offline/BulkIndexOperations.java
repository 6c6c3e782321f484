/*
 * Runs a bulk index operation in one pass, with the chunk operation type given to the constructor
 * and a fixed client type and process state. preProcess takes the raw change path from
 * changeObject, points the write target at the live DFS directory, and deletes earlier
 * processed-changes output. doOffline prepares the input, either by processing index files or, for
 * meta-only stores, by using the raw change path as it stands, and then bulk-writes it straight
 * into the live directory. There are no stage checks, lock or rename step. postProcess hands the
 * result to the shared completion handling.
 */
package com.adventnet.zoho.search.offline;

import com.adventnet.zoho.search.index.BulkIndexImpl;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class BulkIndexOperations extends OfflineIndexImpl {

    private static final Logger LOGGER = Logger.getLogger(BulkIndexOperations.class.getName());
    /**
     * Set once in the constructor and returned by getChunkOpTypeInt, so this single class serves
     * whichever operation type the caller passes in.
     */
    private int chunkOpTypeInt;

    public BulkIndexOperations(String serviceName, String storeName, String indexLockName, String moduleID, JSONObject changeObject, int chunkOpTypeInt,long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing) throws Exception {
        super(serviceName, storeName, indexLockName, moduleID, changeObject, changeID,isDrEnabled,isDeltaChangesProcessing);
        this.chunkOpTypeInt = chunkOpTypeInt;
    }
    @Override
    public int getClientType() {
        // Every path lookup, deletion and write in this class uses this client type.
        return 2;
    }

    @Override
    public int getProcessState() {
        return 2;
    }

    @Override
    public int getChunkOpTypeInt() {
        return chunkOpTypeInt;
    }

    @Override
    public boolean isMainReindexSkipAccount() {
        // Always false, so completion handling never treats these jobs as skipped main-reindex
        // accounts.
        return false;
    }

    @Override
    public void preProcess() throws Exception {
        initTempPaths();
        cleanUpTempPaths();
    }

    private void initTempPaths() throws Exception {
        try {
            // getString throws if "change_dfs_path" is missing; the catch logs the exception and
            // rethrows it.
            initialOfflineChangesPath = changeObject.getString("change_dfs_path");
            processedOfflineChangesPath = DFSPathUtil.getProcessedChangesPath(serviceName, storeName, getClientType(), changeID);
            // The write target is the live directory itself, which is why no rename step follows
            // the write.
            reindexTempPath = IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName, storeName, getClientType());
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Offline - BulkIndexOperations ::  Exception while initialising temporary indexing paths ", ex);
            throw ex;
        }
    }

    private void cleanUpTempPaths() throws Exception {
        try {
            // Only processed output from an earlier run is cleared; the live directory and the
            // initial changes path are kept.
            DFSUtil.deleteDFSDirectory(getClientType(), serviceName, storeName, processedOfflineChangesPath, true);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Offline - BulkIndexOperations :: Exception while deleting temporary index paths for storeName - {0} serviceName - {1} ", new Object[]{storeName, serviceName});
            throw ex;
        }
    }

    @Override
    public void doOffline() throws Exception {
        long start = System.currentTimeMillis();
        BulkIndexImpl bulkIndex = new BulkIndexImpl(getClientType());
        // Passed to writeIndexInOffline as false, whereas the append job passes true.
        boolean isSeparatePath = false;
        if (!isMetaOnlyStoreName()) {
            checkAndProcessIndexFiles();
        } else {
            // Meta-only stores skip file processing and index the raw change file directly.
            processedOfflineChangesPath = initialOfflineChangesPath;
        }
        LOGGER.log(Level.INFO, "Offline - BulkIndexOperations :: Prop File Write Processing completed ... serviceName - {0}; storeName - {1}; moduleId - {2}; changesCount - {3}; chunkOpTypeInt - {4}; Time - {5} ", new Object[]{serviceName, storeName, moduleID, processedOfflineChangesCount, getChunkOpTypeInt(), System.currentTimeMillis() - start});
        long indexStartTime = System.currentTimeMillis();
        // isAllReplicaWrite, offlineFileID and processingStage are inherited fields that this
        // class never assigns.
        indexResponse = bulkIndex.writeIndexInOffline(storeName, serviceName, getChunkOpTypeInt(), OfflineIndexUtil.getModuleIDList(storeName, serviceName), reindexTempPath, processedOfflineChangesPath, moduleID, changeObject, isAllReplicaWrite, isSeparatePath, offlineFileID, processingStage);
        LOGGER.log(Level.INFO, "Offline - BulkIndexOperations :: Index Processing completed ... serviceName - {0}; storeName - {1}; moduleId - {2}; chunkOpTypeInt - {3}; Time - {4} ", new Object[]{serviceName, storeName, moduleID, getChunkOpTypeInt(), System.currentTimeMillis() - indexStartTime});
    }

    @Override
    public void postProcess(long offlineStartTime) throws Exception {
        OfflineIndexUtil.handleOfflineCompletedAccounts(serviceName, storeName, moduleID, getChunkOpTypeInt(), getClientType(), initialOfflineChangesPath, processedOfflineChangesPath, isDrEnabled, System.currentTimeMillis() - offlineStartTime, isMainReindexSkipAccount());
    }
}
