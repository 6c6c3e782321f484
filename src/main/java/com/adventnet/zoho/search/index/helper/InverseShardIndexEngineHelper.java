/*
 * Inverse helper for shard-wise accounts that differs from its parent only in bean type.
 */
package com.adventnet.zoho.search.index.helper;

public class InverseShardIndexEngineHelper extends InverseIndexEngineHelper{

  @Override
  public String getIndexBeanType() {
    return "InverseShardIndexBean";
  }
}
