/*
 * Shard form of the DR offload helper. It replaces the bean type and repeats the SEPARATEDB lock
 * scope that its parent already returns.
 */
package com.adventnet.zoho.search.index.helper;

import com.adventnet.zoho.search.offload.OffloadAccountsInfo;

public class DRShardIndexOffloadIndexEngineHelper extends DROffloadIndexEngineHelper {
    @Override
    public String getIndexBeanType() {
        return "DRShardIndexOffloadIndexBean";
    }

    @Override
    public String getScopeForLock(String serviceName, String storeName) {
        return OffloadAccountsInfo.SEPARATEDB;
    }

}
