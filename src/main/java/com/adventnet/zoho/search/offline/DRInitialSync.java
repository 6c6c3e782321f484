/*
 * Runs the copy-based full reindex with an operation type supplied by the caller and its own path
 * setup. The initial changes path comes from the change object, and the processed-changes and temp
 * paths come from the initial-sync helpers, replacing the parent's preProcess.
 */
package com.adventnet.zoho.search.offline;

import com.adventnet.zoho.search.util.DFSPathUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DRInitialSync extends DRFullReindex {
	
	private static final Logger LOGGER = Logger.getLogger(DRInitialSync.class.getName());
    /**
     * Set by the constructor and returned by getChunkOpTypeInt, so it replaces the fixed value the
     * parent returns.
     */
    public int chunkOpTypeInt;

	public DRInitialSync(String serviceName, String storeName, String indexLockName, String moduleID, JSONObject changeObject, int chunkOpTypeInt, long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing) throws Exception {
		super(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
		this.chunkOpTypeInt = chunkOpTypeInt;
	}

	@Override
	public int getClientType() {
		return 3;
	}

	@Override
	public int getProcessState() {
		return 3;
	}

	@Override
	public int getChunkOpTypeInt() {
		return chunkOpTypeInt;
	}
	
	/**
	 * The parent's preProcess is not called, so only these three paths are set. A missing
	 * dfs_service_name key throws; the error is logged and rethrown.
	 */
	@Override
	public void preProcess() throws Exception {
		try {
			initialOfflineChangesPath = changeObject.getString("dfs_service_name");
			processedOfflineChangesPath = DFSPathUtil.getProcessedChangesPath(this.serviceName, this.storeName, this.getClientType(), this.changeID);
			reindexTempPath = DFSPathUtil.getInitialSyncTempOfflineIndexPath(this.serviceName, this.storeName, this.getClientType());
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Offline - DRInitialSync :: Exception while getting temporary paths for initial sync ", ex);
			throw ex;
		}
	}
}
