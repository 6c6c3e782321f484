/*
 * Runs the inherited BulkIndexOperations flow unchanged, with getClientType and getProcessState
 * both returning 3, so every inherited call that takes these values gets 3.
 */
package com.adventnet.zoho.search.offline;

import org.json.JSONObject;

public class DRBulkIndexOperations extends BulkIndexOperations {

	public DRBulkIndexOperations(String serviceName, String storeName, String indexLockName, String moduleID, JSONObject changeObject, int chunkOpTypeInt, long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing) throws Exception {
		super(serviceName, storeName, indexLockName, moduleID, changeObject, chunkOpTypeInt, changeID, isDrEnabled, isDeltaChangesProcessing);
	}

	@Override
	public int getClientType() {
		return 3;
	}

	@Override
	public int getProcessState() {
		return 3;
	}
}
