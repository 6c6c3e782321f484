/*
 * Runs the criteria reindex flow unchanged with client type and process state 3, which feed every
 * path, stage, lock and stats lookup made by CriteriaBasedReindex.
 */
package com.adventnet.zoho.search.offline;

import org.json.JSONObject;

public class DRCriteriaBasedReindex extends CriteriaBasedReindex{

	public DRCriteriaBasedReindex(String serviceName, String storeName, String indexLockName, String moduleID, JSONObject changeObject, long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing) throws Exception {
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
