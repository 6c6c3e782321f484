/*
 * Runs the inherited AppendIndex flow unchanged, except that getClientType and getProcessState
 * both return 3 and feed every inherited path, stage and lock lookup.
 */
package com.adventnet.zoho.search.offline;

import org.json.JSONObject;

public class DRAppendIndex extends AppendIndex {
	
	public DRAppendIndex(String serviceName, String storeName, String indexLockName, String moduleID, JSONObject changeObject, long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing) throws Exception {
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

}
