/*
 * Switches an account (a store under a service) between plain and shard-wise indexing, and tells
 * callers which index lock name and index bean to use for it. Enabling and disabling both run a
 * precondition check and take locks in main and DR. They then move the account's state through a
 * transitional value and pause so in-flight inserts can finish. After that they rewrite the shard
 * names on queued index operations in every scope and set the final state. A failure rolls the
 * state back the other way, and any lock that was obtained is released in a finally block. Lock
 * names take the form store-shard, with store-commonshard for modules that have no shard of their
 * own.
 */
package com.adventnet.zoho.search.shard;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.migration.IndexMigrationUtil;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ShardWiseIndexingUtil
{
    private static final Logger LOGGER = Logger.getLogger(ShardWiseIndexingUtil.class.getName());
    /**
     * Filled once by the static block below; it stays null if the lookup fails, and
     * SHARD_SWITCH_STATE.getValue then falls back to its built-in numbers.
     */
    private static SGMgmtBean sgMgmtBean;

    static {
        try {
            // A lookup failure is only logged, so class initialisation still succeeds and the
            // shard utilities remain usable with the default state values.
            sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE, "ShardWise Indexing :: Exception while initializing SGMgmtBean", e);
        }
    }
    /**
     * Parallel-index states of an account, with built-in numbers -1 being disabled, 0 disabled, 1
     * being enabled and 2 enabled; every read and write in this class compares or stores
     * getValue() rather than these numbers directly.
     */
    public static enum SHARD_SWITCH_STATE {
        DISABLED (0),
        ENABLED (2),
        BEING_ENABLED (1),
        BEING_DISABLED (-1);

        private int value;

        SHARD_SWITCH_STATE(int value) {
            this.value = value;
        }

        /**
         * Maps the built-in number through SGMgmtBean, e.g. ENABLED passes 2. Without the bean,
         * the built-in number itself is returned, so writers and readers stay consistent only
         * while both go through this method.
         */
        public int getValue() {
            if(ShardWiseIndexingUtil.sgMgmtBean == null) {
                LOGGER.log(Level.SEVERE, "ShardWise Indexing :: sgMgmtBean is not initialized, returning default value");
                return this.value;
            }

            return sgMgmtBean.getShardSwitchStateValue(this. value);
        }
    }

    /**
     * Checks whether the account qualifies for shard lock (sharding enabled in main and DR,
     * not overloaded, no reindex running, multi queue switch completed),
     * then locks the account in main and DR and enables the shard lock env for the user.
     */
    public static boolean enableShardWiseIndexForAccount(String serviceName, String storeName)
            throws Exception
    {
        // checkEnableQualification either returns true or throws, so a failed precondition leaves
        // this method as that exception.
        if (!(checkEnableQualification(serviceName, storeName))) {
            LOGGER.log(Level.WARNING, "ShardWise Indexing :: Not able to enable shard lock for service {0} , org {1} ," +
                    " check whether shard is enabled for the user both main and DR (or) elastic queue is being switched", new Object[]{serviceName, storeName});
            return false;
        }

        LOGGER.log(Level.INFO, "ShardWise Indexing :: Proceeding shard lock for service {0}, org {1} ", new Object[]{serviceName, storeName});

        // Tracked separately so that the finally block releases only the locks actually obtained,
        // e.g. only main when the DR lock was refused.
        boolean isMainLocked = false;
        boolean isDRLocked = false;

        try {
            // Account-level locks are taken in main, then DR, before any state is changed; both
            // must succeed or nothing is switched.
            isMainLocked = IndexMigrationUtil.lockAccount(serviceName, storeName, true);
            isDRLocked = IndexMigrationUtil.lockAccount(serviceName, storeName, false);

            if(!isMainLocked || !isDRLocked) {
                LOGGER.log(Level.SEVERE, "ShardWise Indexing :: Lock not obtained for enabling shardLock - storeName {0} ; serviceName {1} ; main - {2} ; dr - {3}",
                        new Object[]{storeName, serviceName, isMainLocked, isDRLocked});
                return false;
            }

            enableParallelIndex(serviceName, storeName);

            LOGGER.log(Level.INFO, "ShardWise Indexing :: Shard lock has been enabled for the org {0} under the serviceName {1}",
                    new Object[]{storeName, serviceName});

        } catch (Exception ex) {
            // Rolls the account back toward the disabled state. If this rollback itself throws,
            // that exception propagates instead of false being returned, though the finally block
            // still unlocks.
            disableParallelIndex(serviceName, storeName);

            LOGGER.log(Level.SEVERE, "ShardWise Indexing :: Exception while processing shardLock for the serviceName {0} org {1} {2}"
                    ,ex);
            return false;
        } finally {
            // Runs on success, on a refused lock and on failure alike, so the account locks never
            // outlive this call.
            if(isMainLocked) {
                IndexMigrationUtil.unlockAccount(serviceName, storeName, true);
            }

            if(isDRLocked) {
                IndexMigrationUtil.unlockAccount(serviceName, storeName, false);
            }
        }
        return true;
    }

    /**
     * 1. Verify the storeName and serviceName ,whether it is enabled the sharding both in main and DR
     * 2. acquire all the shard locks in main and DR
     * 3. Disable shardlock env for the user
     */
    public static boolean disableShardWiseIndexForAccount(String serviceName, String storeName)
            throws Exception
    {
        if (!(checkDisableQualification(serviceName, storeName))) {
            LOGGER.log(Level.WARNING, "ShardWise Indexing :: Not able to disable shard lock for service {0} , org {1} ," +
                    " check whether shard is enabled for the user both main and DR (or) elastic queue is being switched", new Object[]{serviceName, storeName});
            return false;
        }

        boolean isMainLocked = false;
        boolean isDRLocked = false;

        try {
            // Unlike enabling, every shard lock of the account is taken here, in main then DR.
            // Once enabled, lock names handed out by getIndexLockName are per shard, not per
            // account.
            isMainLocked = IndexMigrationUtil.lockAllShardForMigration(storeName, serviceName, true);
            isDRLocked = IndexMigrationUtil.lockAllShardForMigration(storeName, serviceName, false);

            if(!isMainLocked || !isDRLocked) {
                LOGGER.log(Level.SEVERE, "ShardWise Indexing :: Lock not obtained for disabling shardLock - storeName {0} ; serviceName {1} ; main - {2} ; dr - {3}",
                        new Object[]{storeName, serviceName, isMainLocked, isDRLocked});
                return false;
            }

            disableParallelIndex(serviceName, storeName);

            LOGGER.log(Level.INFO, "ShardWise Indexing :: Shard lock has been disabled for the org {0} under the serviceName {1}",
                    new Object[]{storeName, serviceName});
        } catch (Exception ex) {
            // Rolls forward to the enabled state again, so a failed disable returns the account to
            // shard-wise indexing; a throw from this call propagates out of the method.
            enableParallelIndex(serviceName, storeName);

            LOGGER.log(Level.SEVERE, "ShardWise Indexing :: Exception while processing shardLock for the serviceName {0} org {1} {2}"
                    ,ex);
            return false;

        } finally {
            // Releases only the shard locks that were obtained, with the same store-then-service
            // argument order used when locking.
            if(isMainLocked) {
                IndexMigrationUtil.unlockAllShardForMigration(storeName, serviceName, true);
            }

            if(isDRLocked) {
                IndexMigrationUtil.unlockAllShardForMigration(storeName, serviceName, false);
            }
        }

        return true;
    }

    /**
     * Moves the account to the being-enabled state, waits for in-flight inserts,
     * assigns shard names to the queued operations and marks the state as enabled.
     */
    private static void enableParallelIndex(String serviceName, String storeName)
            throws Exception
    {
        // Pause length in milliseconds from the config key insert-sleep-time-for-shard, default
        // 1000. A non-numeric value makes parseLong throw before any state changes.
        long sleepForInsertQuery = Long.parseLong(SearchMigrationUtil.getConfValue("insert-sleep-time-for-shard", "1000"));

        // BEING_ENABLED already counts as enabled for inserts (see
        // isShardWiseIndexEnabledForInsert), so new inserts receive shard names from here on. The
        // sleep gives inserts that read the old state time to land before the queued rows are
        // rewritten.
        updateParallelIndexState(storeName, serviceName, SHARD_SWITCH_STATE.BEING_ENABLED.getValue());
        Thread.sleep(sleepForInsertQuery);

        updateShardNameInQueue(serviceName, storeName);

        // ENABLED is written only after the queue rewrite, so a failure in between leaves the
        // account in the transitional state for the caller's rollback.
        updateParallelIndexState(storeName, serviceName, SHARD_SWITCH_STATE.ENABLED.getValue());
    }

    private static void disableParallelIndex(String serviceName, String storeName)
            throws Exception
    {
        long sleepForInsertQuery = Long.parseLong(SearchMigrationUtil.getConfValue("insert-sleep-time-for-shard", "1000"));

        // BEING_DISABLED is not counted as enabled for inserts, so new inserts stop receiving
        // shard names before the queued rows are reverted.
        updateParallelIndexState(storeName, serviceName, SHARD_SWITCH_STATE.BEING_DISABLED.getValue());
        Thread.sleep(sleepForInsertQuery);

        revertShardNameInQueue(serviceName, storeName);

        updateParallelIndexState(storeName, serviceName, SHARD_SWITCH_STATE.DISABLED.getValue());
    }

    /**
     * For every scope, rewrites shard names on this account's rows in that scope's
     * index-operations table. Each module ID listed under a shard gets that shard's name, e.g. a
     * map entry acme-s1 to [10, 11] sets modules 10 and 11 to acme-s1. The common shard update
     * then uses the IDs collected along the way.
     */
    private static void updateShardNameInQueue(String serviceName, String storeName)
            throws Exception
    {
        HashMap<String, ArrayList<String>> shardNameVsModuleIDListMap = IndexShardUtil.getShardNameVsModuleListMap(storeName, serviceName);
        String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);

        ArrayList<String> scopeList = ServiceQueueUtil.getAllPossibleScopeList(serviceName);
        for (String scopeName : scopeList) {
            // Recreated for each scope so that each scope's common-shard criterion is built only
            // from the IDs gathered in that scope's own pass.
            ArrayList<String> uniqueModuleIDList = new ArrayList<>();
            IndexBean indexBean = (IndexBean) BeanUtil.lookup("IndexBean", scopeName);

            replaceShardNameInIdxTable(serviceName, storeName, shardNameVsModuleIDListMap, uniqueModuleIDList, indexBean);

            //Once all the main shard have been updated, should update the remaining ones with the common-shard
            Criteria moduleIDCriteria = new Criteria(new Column(tableName, "MODULE_ID"), uniqueModuleIDList.toArray(), 9);
            indexBean.updateShardNameForStoreName(serviceName, storeName, getCommonShardName(storeName), moduleIDCriteria);
        }
    }

    /**
     * Issues one update per map entry, matching that shard's module IDs, and appends those IDs to
     * uniqueModuleList, which the caller turns into its final criterion. An empty map issues no
     * update and leaves the list empty.
     */
    private static void replaceShardNameInIdxTable(String serviceName, String storeName, HashMap<String, ArrayList<String>> shardNameVsModuleIDListMap, List<String> uniqueModuleList, IndexBean indexBean) throws Exception {

        String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
        for (String shardName : shardNameVsModuleIDListMap.keySet()) {
            ArrayList<String> moduleIDList = shardNameVsModuleIDListMap.get(shardName);
            Criteria moduleIDCriteria = new Criteria(new Column(tableName, "MODULE_ID"), moduleIDList.toArray(), 8);
            indexBean.updateShardNameForStoreName(serviceName, storeName, shardName, moduleIDCriteria);
            uniqueModuleList.addAll(moduleIDList);
        }
    }

    /**
     * Delegates the reversal to each scope's IndexBean.revertShardNameForStoreName. Unlike the
     * enable path, no shard-to-module map is read.
     */
    private static void revertShardNameInQueue(String serviceName, String storeName)
            throws Exception
    {
        ArrayList<String> scopeList = ServiceQueueUtil.getAllPossibleScopeList(serviceName);

        for (String scopeName : scopeList) {
            IndexBean indexBean = (IndexBean) BeanUtil.lookup("IndexBean", scopeName);
            indexBean.revertShardNameForStoreName(serviceName, storeName);
        }
    }

    /**
     * Throws if any precondition for enabling the shard lock fails
     */
    private static boolean checkEnableQualification(String serviceName, String storeName)
            throws Exception
    {
        // Each condition passed in is true when its precondition fails, as its message says. The
        // method never returns false: it returns true after the chain or exits by exception.
        ConditionalException.getInstance()
            .checkAndThrowIfConditionFailed(!(IndexShardUtil.isShardEnabled(storeName, serviceName, 2)), "Warning !!! Sharding not enabled in main DFS")
            .checkAndThrowIfConditionFailed(!(IndexShardUtil.isShardEnabled(storeName, serviceName, 3)), "Warning !!! Sharding not enabled in DR DFS")
            .checkAndThrowIfConditionFailed(IndexShardUtil.isShardMismatchInDR(storeName, serviceName), "ShardPath mismatch between Main and DR")
            .checkAndThrowIfConditionFailed(OffloadAccountsInfo.isAccountGotOverloaded(serviceName, storeName), "Warning !!! Index got already overloaded")
            .checkAndThrowIfConditionFailed(isShardWiseIndexEnabled(storeName, serviceName), "Warning !!! Shard Lock has been already enabled")
            .checkAndThrowIfConditionFailed(((OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb")).anyOfflineChangesProcessing(serviceName, storeName), "Warning !!! Reindex being happening")
            .checkAndThrowIfConditionFailed(!ServiceQueueUtil.isOldQueueEmpty(serviceName), "Warning !!! MultiQueue switch is going on")
            .throwIfAnyInvalid();

        return true;
    }

    private static boolean checkDisableQualification(String serviceName, String storeName)
            throws Exception
    {
        // Same checks as enabling, minus the main/DR shard path comparison, and it requires
        // shard-wise indexing to be already on rather than off.
        ConditionalException.getInstance()
            .checkAndThrowIfConditionFailed(!(IndexShardUtil.isShardEnabled(storeName, serviceName, 2)), "Warning !!! Sharding not enabled in main DFS")
            .checkAndThrowIfConditionFailed(!(IndexShardUtil.isShardEnabled(storeName, serviceName, 3)), "Warning !!! Sharding not enabled in DR DFS")
            .checkAndThrowIfConditionFailed(OffloadAccountsInfo.isAccountGotOverloaded(serviceName, storeName), "Warning !!! Index got already overloaded")
            .checkAndThrowIfConditionFailed(!isShardWiseIndexEnabled(storeName, serviceName), "Warning !!! Shard Lock not enabled")
            .checkAndThrowIfConditionFailed(((OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb")).anyOfflineChangesProcessing(serviceName, storeName), "Warning !!! Reindex being happening")
            .checkAndThrowIfConditionFailed(!ServiceQueueUtil.isOldQueueEmpty(serviceName), "Warning !!! MultiQueue switch is going on")
            .throwIfAnyInvalid();

        return true;
    }

    public static List<String> getShardWiseIndexEnabledStoreNameList(String serviceName)
            throws Exception
    {
        List<String> shardList = new ArrayList<>();

        // Store names come back in the order the lock-enabled list is returned.
        List<ShardAccountsInfo> shardAccountsInfoList = getShardLockEnabledList(serviceName);
        for(ShardAccountsInfo shardAccountsInfo : shardAccountsInfoList) {
            shardList.add(shardAccountsInfo.getStoreName());
        }

        return shardList;
    }

    public static String getStoreName(String indexLockName)
    {
        // Inverse of the store-shard naming, keeping only the text before the first hyphen. For
        // example, acme-commonshard gives acme, and acme-x-shard1 also gives acme.
        return indexLockName.split("-")[0];
    }
    /**
     * Returns the shard index bean when shard-wise indexing is enabled for the account,
     * otherwise the regular index bean, for main or DR
     */
    public static IndexBean getIndexBeanBasedOnAccountType(String storeName, String serviceName, String scopeName, boolean isMain)
            throws Exception
    {
        // Chooses among four bean names, ShardIndexBean, DRShardIndexBean, IndexBean and
        // DRIndexBean, looked up for the given scope.
        if(isShardWiseIndexEnabled(storeName, serviceName)) {
            return isMain ? (IndexBean) BeanUtil.lookup("ShardIndexBean", scopeName) : (IndexBean) BeanUtil.lookup("DRShardIndexBean", scopeName);
        } else {
            return isMain ? (IndexBean) BeanUtil.lookup("IndexBean", scopeName) : (IndexBean) BeanUtil.lookup("DRIndexBean", scopeName);
        }
    }
    public static boolean isShardWiseIndexEnabled(String storeName, String serviceName)
            throws Exception
    {
        // Reads through the ShardAccountsInfoInDB singleton, and an account with no record counts
        // as not shard-wise. Errors are logged and rethrown, so callers choosing lock names or
        // beans fail rather than fall back.
        ShardAccountsInfoInDB shardDBCache = ShardAccountsInfoInDB.getInstance();

        try {
            ShardAccountsInfo shardAccountsInfo = shardDBCache.getIndexShardInfo(storeName, serviceName);
            if(shardAccountsInfo == null) {
                return false;
            }

            return shardAccountsInfo.isParallelIndexState();

        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, "ShardWise Indexing :: Exception while isShardEnabled", ex);
            throw ex;
        }
    }

    public static boolean isShardWiseIndexEnabledForInsert(String storeName, String serviceName)
            throws Exception
    {
        ShardAccountsInfoInDB shardDBCache = ShardAccountsInfoInDB.getInstance();

        try {
            ShardAccountsInfo shardAccountsInfo = shardDBCache.getIndexShardInfo(storeName, serviceName);
            if(shardAccountsInfo == null) {
                return false;
            }

            // True in ENABLED and BEING_ENABLED and false in BEING_DISABLED, so inserts start
            // using shard names as soon as enabling begins and stop as soon as disabling begins.
            return (shardAccountsInfo.getParallelIndexState() == SHARD_SWITCH_STATE.ENABLED.getValue() || shardAccountsInfo.getParallelIndexState() == SHARD_SWITCH_STATE.BEING_ENABLED.getValue());

        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, "ShardWise Indexing :: Exception while isShardEnabled", ex);
            throw ex;
        }
    }

    private static void updateParallelIndexState(String storeName, String serviceName, int parallelIndexTransitionState)
            throws Exception
    {
        ShardAccountsInfoInDB shardDBCache = ShardAccountsInfoInDB.getInstance();
        // The only writer of the parallel-index state in this class; values passed in always come
        // from SHARD_SWITCH_STATE.getValue().
        shardDBCache.updateParallelIndexState(storeName, serviceName, parallelIndexTransitionState);
    }
    /**
     * Lists the accounts of the service that have shard lock enabled
     */
    private static List<ShardAccountsInfo> getShardLockEnabledList(String serviceName)
            throws Exception
    {
        ShardAccountsInfoInDB shardAccountsInfoInDB = ShardAccountsInfoInDB.getInstance();
        return shardAccountsInfoInDB.getIndexShardLockInfoList(serviceName);
    }
    //derives the index lock name from the last segment of the shard path
    public static String getIndexLockName(String storeName, String shardPath)
    {
        // Takes the last segment after splitting on slash; String.split drops trailing empty
        // strings, so /dfs/acme/shard3/ still gives shard3. For example, store acme with
        // /dfs/acme/shard3 gives acme-shard3, while a path ending in index, in any case, gives
        // acme-commonshard.
        String shardName = shardPath.split("/")[shardPath.split("/").length - 1];
        if(shardName.equalsIgnoreCase("index")) {
            return getCommonShardName(storeName);
        }
        return storeName + '-' +shardName;
    }
    /**
     * Returns the shard lock name of the module, or null when shard-wise indexing is disabled
     */
    public static String getIndexLockName(String serviceName, String storeName, String moduleID)
            throws Exception
    {
        // Uses isShardWiseIndexEnabled, whereas getIndexLockNameForInsert also accepts the
        // transitional BEING_ENABLED state.
        if(isShardWiseIndexEnabled(storeName, serviceName)) {
            return getShardName(serviceName, storeName, moduleID);
        }

        return null;
    }

    public static String getIndexLockNameForInsert(String serviceName, String storeName, String moduleID)
            throws Exception
    {
        if(isShardWiseIndexEnabledForInsert(storeName, serviceName)) {
            return getShardName(serviceName, storeName, moduleID);
        }

        return null;
    }

    private static String getShardName(String serviceName, String storeName, String moduleID) throws Exception {
        // Module IDs "" and "-1" are rejected with an exception, since no module shard can be
        // looked up for them; a null moduleID throws NullPointerException here.
        if(moduleID.equalsIgnoreCase("") || moduleID.equalsIgnoreCase("-1")) {
            throw new Exception("ShardWise Indexing :: Shard Lock enabled, but module is -1");
        }

        String shardWithAccountName;
        ShardModulesInfoInDB shardDBCache = ShardModulesInfoInDB.getInstance();
        ShardModulesInfo moduleInfo = shardDBCache.getIndexShardInfo(storeName, serviceName, moduleID);
        // A module with no shard record falls back to the account's common shard, the same name
        // updateShardNameInQueue gives to rows outside the shard map.
        if(moduleInfo == null) {
            shardWithAccountName = getCommonShardName(storeName);
        }
        else {
            shardWithAccountName = moduleInfo.getShardName();
        }

        return shardWithAccountName;
    }
    /**
     * Returns the shard lock name of the module, or defaultValue when shard-wise indexing is disabled
     */
    public static String getIndexLockNameOrDefault(String serviceName, String storeName, String moduleID, String defaultValue)
            throws Exception {
        String indexLockName = getIndexLockName(serviceName, storeName, moduleID);
        // Only a null lock name, meaning shard-wise indexing is off, is replaced by defaultValue;
        // errors from the lookup still propagate.
        return (indexLockName == null) ? defaultValue : indexLockName;
    }

    public static String getCommonShardName(String storeName)
    {
        // For example, acme gives acme-commonshard, the same lock name getIndexLockName yields for
        // a shard path ending in index.
        return storeName + "-commonshard";
    }
}
