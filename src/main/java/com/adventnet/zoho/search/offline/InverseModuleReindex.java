/*
 * Runs ModuleReindex's steps unchanged, except that it reports client type 3 and process state 2
 * and turns isInverseEnabled on.
 */
package com.adventnet.zoho.search.offline;

import org.json.JSONObject;

public class InverseModuleReindex extends ModuleReindex {
	public InverseModuleReindex(String serviceName, String storeName, String indexLockName, String moduleID, JSONObject changeObject, long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing) throws Exception {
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
