/*
 * Runs the standard ModuleReindex with client type 3 and process state 3, and then notifies the
 * index change processor plugin once post-processing is done.
 */
package com.adventnet.zoho.search.offline;

import com.adventnet.zoho.search.plugin.IndexChangeProcessorPlugin;
import com.adventnet.zoho.search.plugin.PluginProvider;

import org.json.JSONObject;

public class DRModuleReindex extends ModuleReindex
{

	public DRModuleReindex(String serviceName, String storeName, String indexLockName, String moduleID, JSONObject changeObject, long changeID, boolean isDrEnabled, boolean isDeltaChangesProcessing) throws Exception {
		super(serviceName, storeName, indexLockName, moduleID, changeObject, changeID, isDrEnabled, isDeltaChangesProcessing);
	}

	@Override
	public void postProcess(long offlineStartTime) throws Exception {
		super.postProcess(offlineStartTime);
		IndexChangeProcessorPlugin indexChangeProcessorPlugin = PluginProvider.getIndexChangeProcessorPlugin();
		indexChangeProcessorPlugin.postOfflineIndexProcess(serviceName, storeName, getChunkOpTypeInt(), moduleID);
	}
	
	@Override
	public int getClientType() {
		return 3;
	}

	@Override
	public int getProcessState() 
	{
		return 3;
	}
}
