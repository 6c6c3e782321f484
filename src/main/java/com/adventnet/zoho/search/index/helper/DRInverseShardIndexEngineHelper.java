/*
 * Shard form of the DR inverse helper; only the bean type differs.
 */
package com.adventnet.zoho.search.index.helper;

public class DRInverseShardIndexEngineHelper extends DRInverseIndexEngineHelper {

    @Override
    public String getIndexBeanType() {
        return "DRInverseShardIndexBean";
    }
}
