/*
 * Runs the criteria-based reindex inherited from DRCriteriaBasedReindex, changing only three
 * hooks: client type 2, process state 3 and the inverse flag set to true. Criteria handling and
 * the processing flow all come from the parent.
 */
package com.adventnet.zoho.search.offline;

import org.json.JSONObject;

public class DRInverseCriteriaBasedReindex extends DRCriteriaBasedReindex{

	public DRInverseCriteriaBasedReindex(String serviceName, String storeName, String indexLockName, String moduleID, JSONObject changeObject, long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing) throws Exception {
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
	protected boolean isInverseEnabled() {
		return true;
	}
}
