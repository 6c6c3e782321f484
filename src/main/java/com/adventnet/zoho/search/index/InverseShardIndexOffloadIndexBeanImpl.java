package com.adventnet.zoho.search.index;

import com.adventnet.zoho.search.bean.InverseShardIndexOffloadIndexBean;

/**
 * Processes shard wise offloaded changes through the DR pipeline.
 */
public class InverseShardIndexOffloadIndexBeanImpl extends InverseOffloadIndexBeanImpl implements InverseShardIndexOffloadIndexBean {
    @Override
    protected int getClientID() {
    	//Shard wise offload processing uses the DR pipeline.
        return 3;
    }
    
    /**
     * Shard-keyed like InverseShardIndexBeanImpl, because the offload parent does not override
     * this key.
     */
    @Override
    protected String getStoreNameKey() {
        return "SHARD_NAME";
    }
}
