/*
 * Reuses the IndexCopyToDR flow with client type 3 locally and 2 remotely, and handles queued
 * delta changes by having the store's IndexBean process DR table changes with flag false.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;

public class IndexCopyToMain extends IndexCopyToDR{
	
	@Override
	protected int getClientType(){
		return 3;
	}
	
	@Override
	protected int getRemoteClient() {
		return 2;
	}
	
	@Override
	protected void handleDeltaChangesInQueue(String storeName,String serviceName) throws Exception {
		IndexBean indexBean = IndexEngineProcessUtil.getIndexBean(storeName, serviceName);
		indexBean.handleChangesInDRTable(serviceName, storeName, false, null);
	}
}
