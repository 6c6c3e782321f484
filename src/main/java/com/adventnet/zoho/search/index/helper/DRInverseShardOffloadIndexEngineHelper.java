/*
 * Extends DRInverseIndexEngineHelper directly rather than the offload variant. It therefore
 * declares the lock-scope override itself and inherits client ID 2 and all other DR behaviour.
 */
package com.adventnet.zoho.search.index.helper;

import com.adventnet.zoho.search.offload.OffloadAccountsInfo;

/**
 * Shard variant of DRInverseOffloadIndexEngineHelper; its lock scope is always SEPARATEDB.
 */
public class DRInverseShardOffloadIndexEngineHelper extends DRInverseIndexEngineHelper {
    @Override
    public String getIndexBeanType() {
        return "DRInverseShardIndexOffloadIndexBean";
    }
    @Override
    public String getScopeForLock(String serviceName, String storeName) {
        return OffloadAccountsInfo.SEPARATEDB;
    }
}
