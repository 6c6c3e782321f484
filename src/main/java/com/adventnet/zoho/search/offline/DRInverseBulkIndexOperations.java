/*
 * Runs the inherited bulk-operation flow with client type 2 and process state 3, so every
 * inherited call that takes these values uses them instead of the parent's 3 and 3.
 */
package com.adventnet.zoho.search.offline;

import org.json.JSONObject;

public class DRInverseBulkIndexOperations extends DRBulkIndexOperations {

	public DRInverseBulkIndexOperations(String serviceName, String storeName, String indexLockName, String moduleID, JSONObject changeObject, int chunkOpTypeInt, long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing) throws Exception {
		super(serviceName, storeName, indexLockName, moduleID, changeObject, chunkOpTypeInt, changeID, isDrEnabled, isDeltaChangesProcessing);
	}

	@Override
	public int getClientType() {
		return 2;
	}

	@Override
	public int getProcessState() {
		return 3;
	}
}
