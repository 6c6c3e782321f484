/*
 * Offload form of the base DR helper. Its bean type matches the base helper's separate-index bean
 * type, and every store's lock goes under the SEPARATEDB scope.
 */
package com.adventnet.zoho.search.index.helper;

import com.adventnet.zoho.search.offload.OffloadAccountsInfo;

public class DROffloadIndexEngineHelper extends DrIndexEngineHelper {

    public String getIndexBeanType() {
        return "DRSeparateIndexBean";
    }

    @Override
    public String getScopeForLock(String serviceName, String storeName) {
        return OffloadAccountsInfo.SEPARATEDB;
    }
}
