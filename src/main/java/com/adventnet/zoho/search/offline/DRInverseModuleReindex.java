/*
 * Runs the module reindex of DRModuleReindex unchanged, including its plugin post-processing,
 * while changing only three hooks: client type 2 instead of 3, process state 3, and the inverse
 * flag set to true.
 */
package com.adventnet.zoho.search.offline;

import org.json.JSONObject;

public class DRInverseModuleReindex extends DRModuleReindex{

	public DRInverseModuleReindex(String serviceName, String storeName, String indexLockName, String moduleID, JSONObject changeObject, long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing) throws Exception {
		super(serviceName, storeName,  indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
	}

	@Override
	public int getClientType() {
		return 2;
	}

	@Override
	public int getProcessState() {
		return 3;
	}

	@Override
	protected boolean isInverseEnabled() {
		return true;
	}

}
