/*
 * Coordinates shard settings for an account, identified by store and service name, and for its
 * modules. It keeps the account and module tables, reached through the ShardAccountsInfoInDB and
 * ShardModulesInfoInDB singletons, in step with the DFS block layout. Enabling an account moves
 * its blocks into an index subdirectory before setting the flag; disabling moves them back, then
 * returns every enabled module's suffix path to the account root, then clears the flag.
 * Block-moving methods take the account lock unless the caller says it already holds it, and
 * release it in a finally block. Deletion is allowed only when neither grid is sharded.
 */
package com.adventnet.zoho.search.shard;

import com.adventnet.zoho.search.ZSSearchUtil;
import com.adventnet.zoho.search.migration.IndexMigrationUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

/**
 * Util class to access operations on shard.
 * Client type 2 is the main grid, 3 the DR grid.
 */
public class IndexShardUtil {
    private static final Logger LOGGER = Logger.getLogger(IndexShardUtil.class.getName());

    /**
     * Failures are logged and rethrown unchanged, so callers still see the original exception;
     * several methods below follow the same pattern.
     */
    public static void addShardAccount(String storeName, String serviceName) throws Exception {
        ShardAccountsInfoInDB shardDBCache = ShardAccountsInfoInDB.getInstance();
        try {
            shardDBCache.addShardAccount(storeName, serviceName);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while addShard", ex);
            throw ex;
        }
    }

    /**
     * A missing account row gives false rather than an error. Any client type other than 2 is
     * answered from the DR flag, so an unexpected value such as 5 reads the DR grid.
     */
    public static boolean isShardEnabled(String storeName, String serviceName,int clientType) throws Exception {
        ShardAccountsInfoInDB shardDBCache = ShardAccountsInfoInDB.getInstance();
        try {
            ShardAccountsInfo shardAccountsInfo = shardDBCache.getIndexShardInfo(storeName, serviceName);
            if (null == shardAccountsInfo) {
                return false;
            }

            return clientType == 2 ? shardAccountsInfo.isMainSharded() : shardAccountsInfo.isDRSharded();

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while isShardEnabled", ex);
            throw ex;
        }
    }
    
    /**
     * True when either grid is sharded: main off and DR on gives true, and no row gives false.
     */
    public static boolean isShardEnabled(String storeName, String serviceName) throws Exception {
       ShardAccountsInfoInDB shardAccountsInfoCache = ShardAccountsInfoInDB.getInstance();
       try {
           ShardAccountsInfo shardAccountsInfo = shardAccountsInfoCache.getIndexShardInfo(storeName, serviceName);
           if (null == shardAccountsInfo) {
               return false;
           }
           return shardAccountsInfo.isMainSharded() || shardAccountsInfo.isDRSharded();
       } 
       catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while isShardEnabled", ex);
            throw ex;
        }
    }

    /**
     * isLocked says whether the caller already holds the account lock. When it is false, the lock
     * for the grid picked by clientType == 2 is taken here and released in the finally block, even
     * if a step throws.
     */
    public static void enableShardForAccount(String storeName, String serviceName, int clientType, boolean isLocked, boolean doSyncFromRemote) throws Exception {
        if (!isLocked) {
            boolean lockObtained = IndexMigrationUtil.lockAccount(serviceName, storeName, clientType == 2);
            if (!lockObtained) {
                throw new Exception("Lock not obtained.");
            }
        }

        try {
        String path = IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName, storeName, clientType);
        // Blocks move from the account directory into its index subdirectory, so directory D
        // becomes D/index. This happens before the flag is set, so a failed rename leaves the flag
        // untouched.
        DFSUtil.renameBlocks(clientType, serviceName, storeName, path, path+"/index");

        ShardAccountsInfoInDB shardDBCache = ShardAccountsInfoInDB.getInstance();
        shardDBCache.enableSharding(storeName, serviceName, clientType);

        // When requested, module flags are then aligned between grids through syncEnabledStatus,
        // with this client type as the target.
        if(doSyncFromRemote) {
            syncEnabledStatus(storeName, serviceName, clientType);
        }
        } finally {
        if (!isLocked) {
            IndexMigrationUtil.unlockAccount(serviceName, storeName, (clientType == 2));
        }
        }
        
        // Reached only when no step threw, after the lock has been released.
        LOGGER.log(Level.INFO, "Sharding enabled for the account {0}, service {1}, clientType {2}", new Object[]{storeName, serviceName, clientType});
 
    }
    
    public static void disableShardForAccount(String storeName, String serviceName, int clientType, boolean isLocked) throws Exception {
        // The call is refused while shard-wise indexing is enabled for the account. As in
        // enableShardForAccount, the lock is taken here only when the caller does not hold it.
        ConditionalException.getInstance()
                .checkAndThrowIfConditionFailed(ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, serviceName), "ShardLock is enabled, kindly disable shardLock first")
                .throwIfAnyInvalid();
        if (!isLocked && !IndexMigrationUtil.lockAccount(serviceName, storeName, clientType == 2)) {
            throw new Exception("Lock not obtained.");
        }
        
        try {
        String path = IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName, storeName, clientType);
        // Reverses the enable move, taking blocks from D/index back to D before any module suffix
        // paths are handled.
        DFSUtil.renameBlocks(clientType, serviceName, storeName, path+"/index", path, true);

        // Module suffix paths are moved with isLocked true because this method already holds the
        // lock or was told it is held; false would make disablePathShard try to lock the account
        // again.
        disableSuffixPathForAllModules(storeName, serviceName, clientType);

        ShardAccountsInfoInDB shardDBCache = ShardAccountsInfoInDB.getInstance();
        // The account flag is cleared last, so a failure in any earlier move leaves the account
        // still marked as sharded.
        shardDBCache.disableSharding(storeName, serviceName, clientType);
        } finally {
        if (!isLocked) {
            IndexMigrationUtil.unlockAccount(serviceName, storeName, (clientType == 2));
        }
        }
        
        LOGGER.log(Level.INFO, "Sharding disabled for the account {0}, service {1}, clientType {2}", new Object[]{storeName, serviceName, clientType});
    }
    
    /**
     * Checks both grids and returns false with no changes if either is sharded. An account with no
     * row reads as unsharded on both grids, so it still reaches the delete calls. Module config is
     * removed before the account row.
     */
    public static boolean deleteShardAccount(String storeName, String serviceName) throws Exception {
        boolean isMainShardEnabled = isShardEnabled(storeName, serviceName, 2);
        boolean isDRShardEnabled = isShardEnabled(storeName, serviceName, 3);
        
        if(!isMainShardEnabled && !isDRShardEnabled) {
            removeShardConfigForAllModules(storeName, serviceName);
            ShardAccountsInfoInDB shardDBCache = ShardAccountsInfoInDB.getInstance();
            shardDBCache.deleteSharding(storeName, serviceName);
        
            LOGGER.log(Level.INFO, "Sharding deleted for the account {0}, service {1}", new Object[]{storeName, serviceName});
            return true;
        }
        
        return false;
        
    }

    public static void addModuleShard(String storeName, String serviceName, String moduleId, String shardId) throws Exception {
        ShardModulesInfoInDB shardDBCache = ShardModulesInfoInDB.getInstance();
        try {
            shardDBCache.addIndexShard(storeName, serviceName, moduleId, shardId);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while addShard", ex);
            throw ex;
        }
    }
    
    /**
     * Duplicates in modules collapse through the set, and only ids in the service's default module
     * list are stored; others are skipped without error. Each element must be a String or the cast
     * throws ClassCastException.
     */
    public static void addModulesShard(String storeName, String serviceName, JSONArray modules, String shardId) throws Exception {
        ShardModulesInfoInDB shardDBCache = ShardModulesInfoInDB.getInstance();
        ArrayList ALLOWED_MODULES = FieldUtil.getDefaultModuleIds(serviceName);
        Set<String> modulesSet = new HashSet<>();
        for (Object module : modules) {
            modulesSet.add((String) module);
        }
        for (String moduleId : modulesSet) {
            if (ALLOWED_MODULES.contains(moduleId)) {
                try {
                    moduleId = moduleId.trim();
                    // The first failing insert ends the loop and is rethrown, leaving modules
                    // already inserted in place; set iteration order decides which ones those are.
                    shardDBCache.addIndexShard(storeName, serviceName, moduleId, shardId);
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "Exception while addShard", ex);
                    throw ex;
                }
            }
        }
    }


    /**
     * Client type 2 reads the main flag and any other value reads the DR flag, as in the
     * account-level check.
     */
    public static boolean isShardEnabledForModule(String storeName, String serviceName, String moduleId, int clientType) throws Exception {
        try {
            ShardModulesInfo shardModulesInfo =  getSearchShardInfo(storeName, serviceName, moduleId);
            return clientType == 2 ? shardModulesInfo.isMainSharded() : shardModulesInfo.isDRSharded();

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while isShardEnabledForModule", ex);
            throw ex;
        }
    }

    /**
     * Sets only the module flag: no blocks move and no lock is taken, unlike the account-level
     * enable.
     */
    public static void enableModuleShard(String storeName, String serviceName, String moduleId, int clientType) throws Exception {
        ShardModulesInfoInDB shardDBCache = ShardModulesInfoInDB.getInstance();
        try {

            shardDBCache.enableSharding(storeName, serviceName, moduleId, clientType);
            LOGGER.log(Level.INFO, "Sharding enabled for the account {0}, service {1}, moduleId {2}, clientType {3}", new Object[]{storeName, serviceName, moduleId, clientType});
        }
        catch(Exception ex){
            LOGGER.log(Level.SEVERE, "Exception while enableModuleShard", ex);
            throw ex;
        }

    }

    /**
     * Moves the blocks under one shard suffix back to the account directory, then clears the given
     * grid's flag for every module whose enabled shard path equals that suffix. Lock handling
     * follows enableShardForAccount.
     */
    public static void disablePathShard(String storeName, String serviceName, String dfsPathSuffix, int clientType ,boolean isLocked) throws Exception {
        if(!isLocked) {
            boolean lockObtained = IndexMigrationUtil.lockAccount(serviceName, storeName, clientType == 2);
            if (!lockObtained) {
                throw new Exception("Lock not obtained.");
            }
        }

        try {
        String path = IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, clientType);
        // For directory P and suffix s1, blocks move from P/s1 to P; the directory name here comes
        // from getActualSearchDFSDirectoryName rather than the operation variant used at account
        // level.
        DFSUtil.renameBlocks(clientType, serviceName, storeName, path+"/"+dfsPathSuffix, path, false);
        ShardModulesInfoInDB shardDBCache = ShardModulesInfoInDB.getInstance();
        
        try {
        
            // Modules are matched by exact suffix among enabled entries; with module a on s1 and
            // module b on s2, suffix s1 disables only a.
            for (String moduleId : getIndexShardListForPath(storeName, serviceName, clientType, dfsPathSuffix).keySet()) {
                shardDBCache.disableSharding(storeName, serviceName, moduleId, clientType);
                LOGGER.log(Level.INFO, "Sharding disabled for the account {0}, service {1}, moduleId {2}, clientType {3}", new Object[]{storeName, serviceName, moduleId, clientType});
            
            }
        
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while disableModuleShard", ex);
            throw ex;
        }
        
        } finally {
        if(!isLocked) {
            IndexMigrationUtil.unlockAccount(serviceName, storeName, clientType == 2);
        }
        }

           
    }
    
    /**
     * Same both-grid rule as deleteShardAccount, applied to one module: it deletes and returns
     * true only when main and DR are both off.
     */
    public static boolean deleteModuleShard(String storeName, String serviceName, String moduleId) throws Exception {
        boolean isMainShardEnabled = isShardEnabledForModule(storeName, serviceName, moduleId, 2);
        boolean isDRShardEnabled = isShardEnabledForModule(storeName, serviceName, moduleId, 3);
        
        if(!isMainShardEnabled && !isDRShardEnabled) {
            ShardModulesInfoInDB shardDBCache = ShardModulesInfoInDB.getInstance();
            shardDBCache.deleteModuleSharding(storeName, serviceName, moduleId);
            
            LOGGER.log(Level.INFO, "Sharding delete for the account {0}, service {1}, moduleId {2}",
                    new Object[]{storeName, serviceName, moduleId});
            return true;
        }
        
        return false;
    }

    /**
     * Every value equals pathSuffix, so callers use only the module keys. A null pathSuffix throws
     * NullPointerException from equals.
     */
    private static HashMap<String, String> getIndexShardListForPath(String storeName, String serviceName, int clientType, String pathSuffix) throws Exception {
        HashMap<String, String> dfsPathSuffixMap = new HashMap<>();

        for(ShardModulesInfo data: getIndexShardList(storeName, serviceName, clientType, true)){
            if(pathSuffix.equals(data.getShardPath())){
                dfsPathSuffixMap.put(data.getModule(), data.getShardPath());
            }
        }

        return dfsPathSuffixMap;
    }

    /**
     * If two enabled entries share a module id, the later one in list order wins.
     */
    public static HashMap<String, String> getModuleVsPathSuffix(String storeName, String serviceName,int clientType) throws Exception{
        HashMap<String,String> dfsPathSuffixMap = new HashMap<>();
        for(ShardModulesInfo data: getIndexShardList(storeName, serviceName, clientType, true)) {
            dfsPathSuffixMap.put(data.getModule(), data.getShardPath());
        }
        return dfsPathSuffixMap;
    }

    public static List<ShardModulesInfo> getIndexShardList(String storeName, String serviceName, int clientType, boolean isEnabled) throws Exception {
        ShardModulesInfoInDB shardDBCache = ShardModulesInfoInDB.getInstance();
        try {
            return shardDBCache.getIndexShardList(storeName, serviceName, clientType, isEnabled);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while getIndexShardList", ex);
            throw ex;
        }
    }

    public static ShardModulesInfo getSearchShardInfo(String storeName, String serviceName, String moduleID) throws Exception {
        ShardModulesInfoInDB shardDBCache = ShardModulesInfoInDB.getInstance();
        try {
            return shardDBCache.getIndexShardInfo(storeName, serviceName, moduleID);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while getSearchShardInfo", ex);
            throw ex;
        }

    }
    
    private static boolean removeShardConfigForAllModules(String storeName, String serviceName) throws Exception {
        ShardModulesInfoInDB shardDBCache = ShardModulesInfoInDB.getInstance();
        try {
            return shardDBCache.removeShardConfig(storeName, serviceName);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while removeShardConfig", ex);
            throw ex;
        }
    }
    
    /**
     * Runs two passes, using the grid from getInverseClientType as the other side. First, each
     * module enabled there is enabled on toClient. Then each module listed with isEnabled false
     * for toClient is disabled on the other grid. For example, with toClient as DR, main enabling
     * a and b, and c listed as not enabled on DR, a and b get enabled on DR and c gets disabled on
     * main.
     */
    public static void syncEnabledStatus(String storeName, String serviceName, int toClient) throws Exception{

        for(ShardModulesInfo data : getIndexShardList(storeName, serviceName, ZSSearchUtil.getInverseClientType(toClient), true)){
            enableModuleShard(storeName, serviceName, data.getModule(), toClient);
            LOGGER.log(Level.INFO, "Sharding enabled for the account {0}, service {1}, moduleId {2}, toClient {3}", new Object[] {storeName, serviceName, data.getModule(), toClient });
        }

        for(ShardModulesInfo data : getIndexShardList(storeName, serviceName, toClient, false)){
            ShardModulesInfoInDB shardDBCache = ShardModulesInfoInDB.getInstance();
            shardDBCache.disableSharding(storeName, serviceName, data.getModule(), ZSSearchUtil.getInverseClientType(toClient));
            LOGGER.log(Level.INFO, "Sharding disabled for the account {0}, service {1}, moduleId {2}, toClient {3}", new Object[] {storeName, serviceName, data.getModule(), toClient });
        }
    }

    /**
     * The enabled list is read once before the loop, and each entry is passed with isLocked true
     * since the caller manages the lock.
     */
    private static void disableSuffixPathForAllModules(String storeName, String serviceName,int clientType) throws Exception {
        for (ShardModulesInfo data : getIndexShardList(storeName, serviceName,clientType, true)) {
            disablePathShard(storeName, serviceName, data.getShardPath(), clientType, true);
        }
    }

    /**
     * Parameters arrive in service, store order but are passed to getChunkLogicalName as store
     * then service.
     */
    public static String getShardForDFSPath(String serviceName, String storeName, String moduleID, int clientType) throws Exception {
        String shardKey = DFSPathUtil.getChunkLogicalName(storeName, serviceName, moduleID, clientType);
        return shardKey;
    }

    /**
     * Reads only enabled entries of grid 2 and groups module ids by shard name in list order;
     * entries (s1,a), (s2,b), (s1,c) give s1 -> [a, c] and s2 -> [b].
     */
    public static HashMap<String, ArrayList<String>> getShardNameVsModuleListMap(String storeName, String serviceName) throws Exception{
        HashMap<String, ArrayList<String>> shardVsModuleListMap = new HashMap<>();
        List<ShardModulesInfo> shardModulesInfoList = getIndexShardList(storeName, serviceName, 2, true);
        for(ShardModulesInfo shardModulesInfo: shardModulesInfoList){
            if(!shardVsModuleListMap.containsKey(shardModulesInfo.getShardName())){
                shardVsModuleListMap.put(shardModulesInfo.getShardName(), new ArrayList<>());
            }
            shardVsModuleListMap.get(shardModulesInfo.getShardName()).add(shardModulesInfo.getModule());
        }
        return shardVsModuleListMap;
    }

    /**
     * One path per enabled entry, so a path shared by several modules appears several times.
     */
    public static ArrayList<String> getShardPaths(String storeName, String serviceName,int clientType) throws Exception{
        ArrayList<String> shardPathList = new ArrayList<>();
        List<ShardModulesInfo> shardModulesInfoList = getIndexShardList(storeName, serviceName, clientType, true);
        for(ShardModulesInfo shardModulesInfo: shardModulesInfoList){
            shardPathList.add(shardModulesInfo.getShardPath());
        }
        return shardPathList;
    }

    /**
     * Reports a conflict when grid 2 has any entry listed with isEnabled false, or when DR is
     * enabled and grid 3 has any. && binds tighter than ||, so the DR list is read only when DR is
     * enabled.
     */
    public static boolean isShardMismatchInDR(String storeName, String serviceName){

        try {
            if (getIndexShardList(storeName, serviceName, 2, false)
                    .size() > 0 || SearchGridUtil.isDREnabled() && getIndexShardList(storeName, serviceName, 3, false).size() > 0) {
                String message = "Index Shard :: Shard path conflict, main and DR have different paths for " + storeName + " under " + serviceName;
                LOGGER.log(Level.SEVERE, message);
                return true;
            }
        }catch(Exception ex){
                // Never throws: any lookup failure is logged and counted as a mismatch, returning
                // true.
                LOGGER.log(Level.SEVERE, "Exception while generating shard path diff", ex);
                return true;
            }
        return false;
    }

}
