/*
 * Runs InitialSync's rebuild with client type 3 instead of 2. InitialSync always asks
 * getClientType(), so the temporary paths, the deletes, the block rename and the bulk write all
 * take 3. Process state stays 2, and isInverseEnabled is on.
 */
package com.adventnet.zoho.search.offline;

import java.util.logging.Logger;

import org.json.JSONObject;

public class InverseInitialSync extends InitialSync {
	private static final Logger LOGGER = Logger.getLogger( InverseInitialSync.class.getName() );

	public InverseInitialSync(String serviceName, String storeName, String indexLockName, String moduleID, JSONObject changeObject, int chunkOpTypeInt, long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing) throws Exception {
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
