/*
 * Offload form of the DR inverse helper. It uses its own bean type and puts every store's lock
 * under the SEPARATEDB scope, whatever the service or store.
 */
package com.adventnet.zoho.search.index.helper;

import com.adventnet.zoho.search.offload.OffloadAccountsInfo;

public class DRInverseOffloadIndexEngineHelper extends  DRInverseIndexEngineHelper {
    @Override
    public String getIndexBeanType() {
        return "DRInverseOffloadIndexBean";
    }

    public String getScopeForLock(String serviceName, String storeName) {
        return OffloadAccountsInfo.SEPARATEDB;
    }
}
