/*
 * Inverse helper for offloaded shard-wise accounts: it reports InverseShardIndexOffloadIndexBean
 * and locks under SEPARATEDB whatever zuid or storeName is given.
 */
package com.adventnet.zoho.search.index.helper;

import com.adventnet.zoho.search.offload.OffloadAccountsInfo;

public class InverseShardIndexOffloadEngineHelper extends InverseIndexEngineHelper {

  @Override
  public String getIndexBeanType() {
    return "InverseShardIndexOffloadIndexBean";
  }

  @Override
  public String getScopeForLock(String zuid, String storeName) {
    return OffloadAccountsInfo.SEPARATEDB;
  }
}
