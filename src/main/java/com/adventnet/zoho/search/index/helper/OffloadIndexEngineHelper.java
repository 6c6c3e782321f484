/*
 * Index helper for offload that names the SeparateIndexBean type and always locks on the
 * separate-DB scope, whatever the service or store.
 */
package com.adventnet.zoho.search.index.helper;

import com.adventnet.zoho.search.offload.OffloadAccountsInfo;

public class OffloadIndexEngineHelper extends IndexEngineHelper{
	
	@Override
	public String getIndexBeanType(){
		return "SeparateIndexBean";
	}

	@Override
	public String getScopeForLock(String serviceName, String storeName) {
		return OffloadAccountsInfo.SEPARATEDB;
	}
}
