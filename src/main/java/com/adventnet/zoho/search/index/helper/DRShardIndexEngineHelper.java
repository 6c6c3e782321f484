/*
 * Shard form of the base DR helper, differing only in bean type.
 */
package com.adventnet.zoho.search.index.helper;

public class DRShardIndexEngineHelper extends DrIndexEngineHelper {
    @Override
    public String getIndexBeanType() {
        return "DRShardIndexBean";
    }
}
