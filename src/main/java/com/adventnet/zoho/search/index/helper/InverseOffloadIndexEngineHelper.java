/*
 * Inverse helper for offload-migrated accounts: it reports InverseOffloadIndexBean and locks under
 * SEPARATEDB, ignoring both arguments.
 */
package com.adventnet.zoho.search.index.helper;

import com.adventnet.zoho.search.offload.OffloadAccountsInfo;

public class InverseOffloadIndexEngineHelper  extends InverseIndexEngineHelper{

  @Override
  public String getIndexBeanType() {
    return "InverseOffloadIndexBean";
  }

  @Override
  public String getScopeForLock(String zuid, String storeName) {
    return OffloadAccountsInfo.SEPARATEDB;
  }
}
