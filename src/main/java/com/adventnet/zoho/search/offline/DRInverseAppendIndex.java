/*
 * Append flow with client type 2 and process state 3 that also returns true from isInverseEnabled,
 * so inherited code that tests that flag takes its inverse branch.
 */
package com.adventnet.zoho.search.offline;

import org.json.JSONObject;

public class DRInverseAppendIndex extends DRAppendIndex {
	
	public DRInverseAppendIndex(String serviceName, String storeName, String indexLockName, String moduleID, JSONObject changeObject, long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing) throws Exception {
		super(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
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
	protected boolean isInverseEnabled(){
	    return true;
	}

}
