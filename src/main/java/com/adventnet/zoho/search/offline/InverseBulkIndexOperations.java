/*
 * Runs BulkIndexOperations' steps unchanged, passing the caller's chunk op type through, except
 * that it reports client type 3 and process state 2 and turns isInverseEnabled on.
 */
package com.adventnet.zoho.search.offline;

import org.json.JSONObject;

public class InverseBulkIndexOperations extends BulkIndexOperations {
	public InverseBulkIndexOperations(String serviceName, String storeName, String indexLockName, String moduleID, JSONObject changeObject, int chunkOpTypeInt, long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing) throws Exception {
		super(serviceName, storeName, indexLockName, moduleID, changeObject, chunkOpTypeInt, changeID, isDrEnabled, isDeltaChangesProcessing);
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
