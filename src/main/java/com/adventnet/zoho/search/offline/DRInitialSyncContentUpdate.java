/*
 * Runs the copy-based full reindex, with a preProcess that only reads the initial changes path
 * from the change object's dfs_service_name key. The parent's path setup is skipped.
 */
package com.adventnet.zoho.search.offline;

import org.json.JSONObject;

public class DRInitialSyncContentUpdate extends DRFullReindex {

	public DRInitialSyncContentUpdate(String serviceName, String storeName, String indexLockName, String moduleID, JSONObject changeObject, long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing) throws Exception {
		super(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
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
	public void preProcess() {
		// getString throws an unchecked JSONException when the key is absent, which is why no
		// throws clause is needed.
		this.initialOfflineChangesPath = changeObject.getString("dfs_service_name");
	}
}
