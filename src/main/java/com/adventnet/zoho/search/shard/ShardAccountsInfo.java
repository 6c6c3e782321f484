/*
 * Serializable holder for one account's shard state, keyed by store and service name. Both grid
 * flags start false and parallelIndexState starts at 0 until the setters run. isParallelIndexState
 * compares the stored int with the ENABLED value of ShardWiseIndexingUtil.SHARD_SWITCH_STATE, so
 * any other stored value reads as false.
 */
package com.adventnet.zoho.search.shard;

import java.io.Serializable;

public class ShardAccountsInfo implements Serializable {

    private String storeName;
    private String serviceName;
    private boolean isMainSharded;
    private boolean isDRSharded;
    private int parallelIndexState;
    /**
     * Fixed serialVersionUID; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = 42L;

    public ShardAccountsInfo(String storeName, String serviceName) {
        this.storeName = storeName;
        this.serviceName = serviceName;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getServiceName() {
        return serviceName;
    }

    public boolean isMainSharded() {
        return isMainSharded;
    }

    public void setIsMainSharded(boolean isMainSharded) {
        this.isMainSharded = isMainSharded;
    }
    
    public boolean isDRSharded() {
        return isDRSharded;
    }
    
    public void setIsDRSharded(boolean isDRSharded) {
        this.isDRSharded = isDRSharded;
    }

    public boolean isParallelIndexState() {
        return parallelIndexState == ShardWiseIndexingUtil.SHARD_SWITCH_STATE.ENABLED.getValue();
    }

    public void setParallelIndexState(int parallelIndexState) {
        this.parallelIndexState = parallelIndexState;
    }

    public int getParallelIndexState() {
        return parallelIndexState;
    }
}
