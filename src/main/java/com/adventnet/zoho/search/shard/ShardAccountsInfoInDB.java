/*
 * Reads and changes per-store sharding records of a service by passing each call to the
 * IndexShardMgmtBean that BeanUtil looks up under "searchdb". getInstance creates one shared
 * instance on its first call and returns it after that. Both query methods build on
 * getIndexShardInfoList: getIndexShardInfo picks one record by store name, and
 * getIndexShardLockInfoList keeps the records in parallel-index state. The write methods keep no
 * state of their own and pass their arguments through unchanged.
 */
package com.adventnet.zoho.search.shard;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.IndexShardMgmtBean;

import java.util.List;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class ShardAccountsInfoInDB {
    
    private static final Logger LOGGER = Logger.getLogger(ShardAccountsInfoInDB.class.getName());
    
    private static ShardAccountsInfoInDB shardedDBCache = null;
    
    public static ShardAccountsInfoInDB getInstance() {
        if(shardedDBCache == null) { //NOPMD
            shardedDBCache = new ShardAccountsInfoInDB();
        }
        return shardedDBCache;
    }
    
    protected ShardAccountsInfo getIndexShardInfo(String storeName, String serviceName) throws Exception {
       // Returns null when no record matches, and a null storeName matches nothing because
       // equalsIgnoreCase(null) is false; when names differ only in case, the first record in list
       // order wins.
       return getIndexShardInfoList(serviceName).stream().filter(shardAccountsInfo -> shardAccountsInfo.getStoreName().equalsIgnoreCase(storeName)).findFirst().orElse(null);
    }
    
    public List<ShardAccountsInfo> getIndexShardLockInfoList(String serviceName) throws Exception {
        // Keeps only records whose isParallelIndexState is true and collects them into a new list,
        // which is empty when none qualify.
        return getIndexShardInfoList(serviceName).stream().filter(shardAccountsInfo -> shardAccountsInfo.isParallelIndexState()).collect(Collectors.toList());
    }
    
    protected List<ShardAccountsInfo> getIndexShardInfoList(String serviceName) throws Exception {
        // The bean is looked up again on every call rather than held in a field, and any lookup
        // failure propagates to the caller unlogged.
        IndexShardMgmtBean indexShardMgmtBean = (IndexShardMgmtBean) BeanUtil.lookup("IndexShardMgmtBean", "searchdb");
        return indexShardMgmtBean.getIndexShardInfoList(serviceName);

    }
    
    protected void addShardAccount(String storeName, String serviceName) throws Exception {
        IndexShardMgmtBean indexShardMgmtBean = (IndexShardMgmtBean) BeanUtil.lookup("IndexShardMgmtBean", "searchdb");
        indexShardMgmtBean.addShardAccount(storeName, serviceName);
    }
    
    protected void enableSharding(String storeName, String serviceName, int clientType) throws Exception {
        IndexShardMgmtBean indexShardMgmtBean = (IndexShardMgmtBean) BeanUtil.lookup("IndexShardMgmtBean", "searchdb");
        indexShardMgmtBean.enableSharding(storeName, serviceName, clientType);
    }
    
    /**
     * transitionState is passed through as-is, so which values are valid is decided by the bean.
     */
    protected void updateParallelIndexState(String storeName, String serviceName, int transitionState) throws Exception {
        IndexShardMgmtBean indexShardMgmtBean = (IndexShardMgmtBean) BeanUtil.lookup("IndexShardMgmtBean", "searchdb");
        indexShardMgmtBean.updateParallelIndexState(storeName, serviceName, transitionState);
    }
    
    protected void disableSharding(String storeName, String serviceName, int clientType) throws Exception {
        IndexShardMgmtBean indexShardMgmtBean = (IndexShardMgmtBean) BeanUtil.lookup("IndexShardMgmtBean", "searchdb");
        indexShardMgmtBean.disableSharding(storeName, serviceName, clientType);
    }
    
    protected void deleteSharding(String storeName, String serviceName)throws Exception {
        IndexShardMgmtBean indexShardMgmtBean = (IndexShardMgmtBean) BeanUtil.lookup("IndexShardMgmtBean", "searchdb");
        indexShardMgmtBean.deleteSharding(storeName, serviceName);
    }
    
}
