/*
 * Runs InitialSyncContentUpdate with client type 3 instead of 2, which reaches BulkIndexImpl, the
 * shard check and the completion report. Chunk op type stays 5 and process state 2, and
 * isInverseEnabled is on.
 */
package com.adventnet.zoho.search.offline;

import org.json.JSONObject;

public class InverseInitialSyncContentUpdate extends InitialSyncContentUpdate {
	public InverseInitialSyncContentUpdate(String serviceName, String storeName, String indexLockName, String moduleID, JSONObject changeObject, long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing) throws Exception {
		super(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
	}

	@Override
	public int getClientType() {
		return 3;
	}

	@Override
	public int getProcessState() {
		return 2;
	}

	@Override
	protected boolean isInverseEnabled() {
		return true;
	}
}
