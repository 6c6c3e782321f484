/*
 * Variant of IndexEngineHelper that reports InverseIndexBean as its bean type and 3 as its client
 * ID.
 */
package com.adventnet.zoho.search.index.helper;

public class InverseIndexEngineHelper extends IndexEngineHelper {

  @Override
  public String getIndexBeanType() {
    return "InverseIndexBean";
  }

  @Override
  protected int getClientID() {
    return 3;
  }
}
