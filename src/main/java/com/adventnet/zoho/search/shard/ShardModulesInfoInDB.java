/*
 * Checks and changes per-module sharding records of a store by passing each call to the
 * IndexShardMgmtBean that BeanUtil looks up under "searchdb". getInstance creates one shared
 * instance on its first call and returns it after that. isShardEnabled holds the only logic: for
 * the module ID "-1" it fetches the store's enabled module records through getIndexShardList and
 * checks them, and for any other ID it reads that module's single record through
 * getIndexShardInfo. Several read methods log failures at SEVERE and rethrow them, but
 * isShardEnabled turns every failure into false.
 */
package com.adventnet.zoho.search.shard;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.IndexShardMgmtBean;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ShardModulesInfoInDB {

    private static final Logger LOGGER = Logger.getLogger(ShardModulesInfoInDB.class.getName());
    /**
     * This module ID stands for every module of the store; isShardEnabled compares against it
     * through getAllModules.
     */
    private static final String ALL_MODULES = "-1";

    public String getAllModules() {
        return ALL_MODULES;
    }
    private static ShardModulesInfoInDB shardDBCache = null;

    public static ShardModulesInfoInDB getInstance() {
        if(shardDBCache == null) { //NOPMD
            shardDBCache = new ShardModulesInfoInDB();
        }
        return shardDBCache;
    }

    /**
     * Every Exception raised during the check is logged and ends in false, so callers cannot tell
     * a failed lookup from sharding that is off.
     */
    protected boolean isShardEnabled(String storeName, String serviceName, String moduleID, int clientType) throws Exception {
        try {
            if(getAllModules().equals(moduleID)) {
                // The list is fetched with isEnabled true, yet each record's flag for the client
                // type is still tested below, so a record counts only if that flag is set.
                List<ShardModulesInfo> shardInfoList = getIndexShardList(storeName, serviceName, clientType, true);
                // client type 2 checks the main shard flag, any other the DR shard flag
                for(ShardModulesInfo shardModulesInfo : shardInfoList) {
                    if(clientType == 2) {
                        if (!shardModulesInfo.isMainSharded()) {
                            continue;
                        }
                    } else {
                        if (!shardModulesInfo.isDRSharded()) {
                            continue;
                        }
                    }
                    return true;
                }
                // Reached when the list is empty or no record has the flag, for example two
                // records with clientType 2 and isMainSharded false on both.
                return false;
            }
            // If the bean returns null for a module that has no record, the next line throws
            // NullPointerException, and the catch turns that into false.
            ShardModulesInfo shardModulesInfo = getIndexShardInfo(storeName, serviceName, moduleID);
            // Uses the same rule as ShardModulesInfo.getSearchDirectoryPath: client type 2 reads
            // the main flag, and any other value reads the DR flag.
            return clientType == 2 ? shardModulesInfo.isMainSharded() : shardModulesInfo.isDRSharded();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while checking isShardEnabled", e);
            return false;
        }
    }

    /**
     * The write methods do not log; bean failures reach the caller directly.
     */
    protected void addIndexShard(String storeName, String serviceName, String moduleID, String shardPath) throws Exception {
        IndexShardMgmtBean indexShardMgmtBean = (IndexShardMgmtBean) BeanUtil.lookup("IndexShardMgmtBean", "searchdb");
        indexShardMgmtBean.addIndexShard(storeName, serviceName, moduleID, shardPath);
    }

    protected void enableSharding(String storeName, String serviceName, String moduleId, int clientType) throws Exception {
        IndexShardMgmtBean indexShardMgmtBean = (IndexShardMgmtBean) BeanUtil.lookup("IndexShardMgmtBean", "searchdb");
        indexShardMgmtBean.enableModuleSharding(storeName, serviceName, moduleId, clientType);
    }

    protected void disableSharding(String storeName, String serviceName, String moduleId, int clientType) throws Exception {
        IndexShardMgmtBean indexShardMgmtBean = (IndexShardMgmtBean) BeanUtil.lookup("IndexShardMgmtBean", "searchdb");
        indexShardMgmtBean.disableModuleSharding(storeName, serviceName, moduleId, clientType);
    }

    protected List<ShardModulesInfo> getIndexShardList(String storeName, String serviceName, int clientType, boolean isEnabled) throws Exception {
        try {
            IndexShardMgmtBean indexShardMgmtBean = (IndexShardMgmtBean) BeanUtil.lookup("IndexShardMgmtBean", "searchdb");
            return indexShardMgmtBean.getIndexShardList(storeName, serviceName, clientType, isEnabled);
        } catch (Exception ex) {
            // The same exception is rethrown after logging, so callers other than isShardEnabled
            // still see the failure.
            LOGGER.log(Level.SEVERE, "Exception while accessing DB ", ex);
            throw ex;
        }
    }

    protected ShardModulesInfo getIndexShardInfo(String storeName, String serviceName, String moduleId) throws Exception {
        try {
            IndexShardMgmtBean indexShardMgmtBean = (IndexShardMgmtBean) BeanUtil.lookup("IndexShardMgmtBean", "searchdb");
            return indexShardMgmtBean.getIndexShardInfo(storeName, serviceName, moduleId);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while accessing DB ", ex);
            throw ex;
        }
    }

    protected void deleteModuleSharding(String storeName, String serviceName, String moduleId)throws Exception {
        IndexShardMgmtBean indexShardMgmtBean = (IndexShardMgmtBean) BeanUtil.lookup("IndexShardMgmtBean", "searchdb");
        indexShardMgmtBean.deleteModuleSharding(storeName, serviceName, moduleId);
    }
    
    /**
     * Returns the bean's boolean result unchanged; failures are logged and rethrown.
     */
    protected boolean removeShardConfig(String storeName, String serviceName) throws Exception {
        try {
            IndexShardMgmtBean indexShardMgmtBean = (IndexShardMgmtBean) BeanUtil.lookup("IndexShardMgmtBean", "searchdb");
            return indexShardMgmtBean.removeShardConfig(storeName, serviceName);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while removeShardConfig", ex);
            throw ex;
        }
    }
}
