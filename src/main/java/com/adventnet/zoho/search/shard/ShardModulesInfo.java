/*
 * Holds the sharding record of one module of a store within a service, giving the shard's path and
 * whether the module is sharded for main and DR use. Store, service and module are fixed at
 * construction, while the path and both flags are set later; until then the path is null and both
 * flags are false. getSearchDirectoryPath hands out the path only when the flag for the given
 * client type is set.
 */
package com.adventnet.zoho.search.shard;

import java.io.Serializable;

public class ShardModulesInfo implements Serializable {
    private String storeName;
    private String serviceName;
    private String module;
    private String shardPath;
    private boolean isMainSharded;
    private boolean isDRSharded;
    /**
     * Keeping this value fixed lets serialized records written earlier still be read back.
     */
    private static final long serialVersionUID = 43L;

    public ShardModulesInfo(String storeName, String serviceName, String moduleId) {
        this.storeName =  storeName;
        this.serviceName = serviceName;
        this.module = moduleId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getServiceName() {
        return serviceName;
    }
    public String getModule() {
        return module;
    }
    public void setShardPath(String shardPath) {
        this.shardPath = shardPath;
    }
    public String getShardPath() {
        return shardPath;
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

    /**
     * Joins the store name and path with a hyphen, so store "s1" and path "p9" give "s1-p9";
     * before setShardPath runs it gives "s1-null".
     */
    public String getShardName() {
        return getStoreName()+"-"+getShardPath();
    }

    /**
     * With clientType 3 and isDRSharded false this returns null even when a path is set.
     */
    public String getSearchDirectoryPath(int clientType) throws Exception {
        // client type 2 uses the main shard flag, any other the DR shard flag
        if(clientType == 2) {
            return isMainSharded ? getShardPath() : null;
        }
        return isDRSharded ? getShardPath() : null;
    }

}
