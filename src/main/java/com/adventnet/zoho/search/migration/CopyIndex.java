/*
 * Copies a store's index for a service from one side to the other, under locks on both sides, then
 * checks that both sides hold the same number of documents. run hands off to copyIndex, which
 * reads the selected shard paths into selectShardPath, locks, and snapshots index stats. It then
 * runs a copier chosen by getMigrateIndexInstance, optionally drains queued changes, verifies
 * counts and unlocks. The lock and unlock helpers read selectShardPath, so it must be filled
 * before either is called. Index stats are written to the migration table both before and after
 * the copy.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.admin.insights.MigrationInsightsHandler;
import com.adventnet.zoho.search.bean.DFSMgmtBean;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.shard.ShardModulesInfo;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class CopyIndex extends Migration implements MigrationInterface {

    private static final Logger LOGGER = Logger.getLogger(CopyIndex.class.getName());

    public static final String LOGGER_CLASS_NAME = CopyIndex.class.getSimpleName();

    /**
     * Picks the copy direction in getMigrateIndexInstance: 2 gives the ToDR copiers and any other
     * value gives the ToMain copiers.
     */
    int clientType;
    /**
     * Shard paths used by the sharded lock and unlock calls; copyIndex replaces this list on every
     * run.
     */
    List<String> selectShardPath = new ArrayList<>();

    public CopyIndex(int clientType) {
        this.clientType = clientType;
    }

    @Override
    public int run(String storeName, String serviceName, MigrationDetails migrationDetails, String migrationTableName, MigrationInsightsHandler migrationInsightsHandler) throws Exception {
        // The deletion and zip flags come from the migration details; note that copyIndex takes
        // serviceName before storeName, the reverse of run.
        return copyIndex(serviceName, storeName, migrationDetails.isDeleteOldData, migrationDetails.isZipTransfer, migrationTableName, migrationInsightsHandler);
    }

    private int copyIndex(String serviceName, String storeName, boolean isDeleteOldData, boolean isZipTransfer, String migrationTableName, MigrationInsightsHandler migrationInsightsHandler) throws Exception {
        // Has to come before locking, since lockAccountsForCopyIndex and
        // unLockAccountsForCopyIndex read this field when shard-wise indexing is on.
        selectShardPath = IndexMigrationUtil.getPathsToBeMigrated(getClientType(), storeName, serviceName, 3);
        boolean isLocked = lockAccountsForCopyIndex(storeName, serviceName);
        // Runs whether or not the locks were obtained.
        migrationInsightsHandler.addBlockDetailsForMigration(serviceName, storeName, null);
        if (isLocked) {
            IndexStats indexStatsObj = new IndexStats(this.clientType);
            // This snapshot is written with flag false; the snapshot taken in finally is written
            // with flag true, so the table holds both the before and after stats.
            JSONObject indexStatsJSON = indexStatsObj.indexStats(serviceName, storeName, true);
            DFSMgmtBean beanForSearchDB = IndexMigrationUtil.getDFSMgmtBean();
            beanForSearchDB.updateIndexStatsInMigrationTable(migrationTableName, storeName, 3, serviceName, false, indexStatsJSON);
            // The map of each block to the node with the most docs is passed straight to the block
            // transfer.
            HashMap<String, String> blockVsMaxDocsNodeMap = IndexMigrationUtil.getBlockVsMaxDocsNodeMap(indexStatsJSON);
            // Stays true on success, where the unlock already happened inside try; only the catch
            // clears it, which lets finally decide whether to unlock.
            boolean isRemoveLock = true;
            // optLong yields 0 when the key is missing, so a missing count compares as 0 in
            // finally.
            long totalDocsCountBeforeMigration = indexStatsJSON.optLong("No of Docs");
            try {
                LOGGER.log(Level.INFO, "Migrate Index started for serviceName - {0} storeName - {1} ", new Object[]{serviceName, storeName});
                IndexCopyToDR indexMigration = getMigrateIndexInstance(storeName, serviceName, this.getClientType());
                indexMigration.indexBlockTransfer(storeName, serviceName, isDeleteOldData, isZipTransfer, migrationInsightsHandler, blockVsMaxDocsNodeMap);
                // Queued changes are replayed only when old data is deleted and indexing is
                // enabled for the service.
                if (isDeleteOldData && SearchGridUtil.isIndexingEnabled(serviceName)) {
                    indexMigration.handleDeltaChangesInQueue(storeName, serviceName);
                }
                Thread.sleep(IndexMigrationConstants.sleepAfterLock);
                // Counts are taken while both sides are still locked; verifyData returns 1 on a
                // match, returns 7 on a mismatch, or throws.
                int returnVal = verifyData(serviceName, storeName, migrationTableName);
                // If verifyData or this unlock throws, control goes to the catch, and finally
                // retries the unlock only if the doc count is unchanged.
                unLockAccountsForCopyIndex(storeName, serviceName);
                if (returnVal == 1) {
                    // Store details are added only when the counts matched; a 7 is returned
                    // without them.
                    SearchGridUtil.addDRStoreNameDetails(storeName, serviceName);
                }
                LOGGER.log(Level.INFO, "Migrate Index completed for serviceName - {0} storeName - {1} with " + "status-{2}", new Object[]{serviceName, storeName, Integer.valueOf(1)});
                return returnVal;
            } catch (Exception e) {
                // After a failure the locks stay in place unless finally sees the same doc count
                // as before, e.g. 1000 before and 1000 after unlocks, while 1000 before and 1200
                // after keeps the locks.
                isRemoveLock = false;
                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.SEVERE, serviceName, storeName, 3, this.getClientType(), "Migrate Index: Exception during migration", LOGGER_CLASS_NAME, e);
                LOGGER.log(Level.INFO, "Migrate Index failed for serviceName - {0} storeName - {1} with status - {2}", new Object[]{serviceName, storeName, Integer.valueOf(2)});
                return 2;
            } finally {
                // finally runs after either return, so the after-stats are recorded for success
                // and failure alike.
                indexStatsJSON = indexStatsObj.indexStats(serviceName, storeName, true);
                beanForSearchDB.updateIndexStatsInMigrationTable(migrationTableName, storeName, 3, serviceName, true, indexStatsJSON);
                // Unlock after a failure only if the doc count is unchanged
                if (isRemoveLock == false) {
                    long totalDocsCountAfterMigration = indexStatsJSON.optLong("No of Docs");
                    if (totalDocsCountAfterMigration == totalDocsCountBeforeMigration) {
                        unLockAccountsForCopyIndex(storeName, serviceName);
                    }
                }
            }
        }
        // Reached only when lockAccountsForCopyIndex returned false; nothing was copied and no
        // stats were written.
        return 6;
    }

    /**
     * Releases both sides, the false side first and then the true side, by account when shard-wise
     * indexing is off, else by the paths in selectShardPath. Errors are logged and rethrown so the
     * caller sees them.
     */
    private void unLockAccountsForCopyIndex(String storeName, String serviceName) throws Exception {
        try {
            if (!ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, serviceName)) {
                IndexMigrationUtil.unlockAccount(serviceName, storeName, false);
                IndexMigrationUtil.unlockAccount(serviceName, storeName, true);
            } else {
                IndexMigrationUtil.unlockShardedPathForMigration(storeName, serviceName, selectShardPath, false);
                IndexMigrationUtil.unlockShardedPathForMigration(storeName, serviceName, selectShardPath, true);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while unlocking index", ex);
            throw ex;
        }
    }

    /**
     * Locks the true side first, then the false side. If only one succeeds, that one is released
     * again, so no half-held lock remains. Returns true only when both were obtained, otherwise
     * logs which side failed.
     */
    private boolean lockAccountsForCopyIndex(String storeName, String serviceName) throws Exception {
        boolean isMainLocked, isDRLocked;
        if (!ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, serviceName)) {
            isMainLocked = IndexMigrationUtil.lockAccount(serviceName, storeName, true);
            isDRLocked = IndexMigrationUtil.lockAccount(serviceName, storeName, false);
            if (isMainLocked && !isDRLocked) {
                IndexMigrationUtil.unlockAccount(serviceName, storeName, true);
            }
            if (!isMainLocked && isDRLocked) {
                IndexMigrationUtil.unlockAccount(serviceName, storeName, false);
            }
        } else {
            isMainLocked = IndexMigrationUtil.lockShardedPathForMigration(storeName, serviceName, selectShardPath, true);
            isDRLocked = IndexMigrationUtil.lockShardedPathForMigration(storeName, serviceName, selectShardPath, false);
            if (isMainLocked && !isDRLocked) {
                IndexMigrationUtil.unlockShardedPathForMigration(storeName, serviceName, selectShardPath, true);
            }
            if (!isMainLocked && isDRLocked) {
                IndexMigrationUtil.unlockShardedPathForMigration(storeName, serviceName, selectShardPath, false);
            }
        }
        if (isMainLocked && isDRLocked) {
            return true;
        } else {
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.SEVERE, serviceName, storeName, 0, this.getClientType(), "Lock not obtained while Migrate :: Main - " + isMainLocked + " DR - " + isDRLocked, LOGGER_CLASS_NAME, null);
            return false;
        }
    }

    /**
     * Counts documents with client types 2 and 3 and writes both counts to the migration table in
     * finally, even when counting throws. Then the first count stays 0 if the first call failed,
     * and the second stays 0 if only the second failed. Example: 500 and 498 give 7, and 500 and
     * 500 give 1.
     */
    private int verifyData(String serviceName, String storeName, String migrationTableName) throws Exception {
        //Verify  count
        int mainCount = 0, drCount = 0;
        try {
            mainCount = ValidateDocsCount.getTotalNoOfResultsFromIndex(serviceName, storeName, 2, null);
            drCount = ValidateDocsCount.getTotalNoOfResultsFromIndex(serviceName, storeName, 3, null);
        } catch (Exception ex) {
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.SEVERE, serviceName, storeName, 0, this.getClientType(), "Search Exception after copying block from main to DR :: ", LOGGER_CLASS_NAME, ex);
            throw ex;
        } finally {
            DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");
            beanForSearchDB.updateMigrationCountInfo(migrationTableName, storeName, 3, serviceName, mainCount, drCount);

        }
        if (mainCount != drCount) {
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 0, this.getClientType(), "Main and DR count mismatch, check with priority, mainCount " + mainCount + " DRCount : " + drCount, LOGGER_CLASS_NAME, null);
            return 7;
        } else {
            return 1;
        }

    }


    @Override
    protected int getClientType() {
        return this.clientType;
    }


    /**
     * Builds the copier from a fresh lookup of the selected paths. With no selected paths, the
     * whole index is copied. If the common shard path is selected, it must be the only path, and
     * its modules are the defaults without the sharded ones. Otherwise the modules come from the
     * selected shards.
     */
    private IndexCopyToDR getMigrateIndexInstance(String storeName, String serviceName, int clientType) throws Exception {
        boolean isMigrateSelectedShards = false;
        List<String> selectedShardPaths = IndexMigrationUtil.getPathsToBeMigrated(getClientType(), storeName, serviceName, 3);

        if (selectedShardPaths != null && selectedShardPaths.size() > 0) {
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 3, this.getClientType(), "Selected Shards : " + selectedShardPaths.toString(), LOGGER_CLASS_NAME, null);
            isMigrateSelectedShards = true;
        }


        if (clientType == 2) {
            String commonShardPath = IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, getClientType());
            // Example: only the common path selected passes; the common path plus one other shard
            // throws.
            if (isMigrateSelectedShards && selectedShardPaths.contains(commonShardPath)) {
                if(selectedShardPaths.size() > 1){
                    throw new Exception("Select only common shard. Selected shards: "+String.join(",", selectedShardPaths));
                }
                String[] moduleArrayForCommonShard = getModuleArrayForCommonShard(storeName, serviceName);
                return new ShardsCopyToDR(selectedShardPaths, moduleArrayForCommonShard);
            } else if (isMigrateSelectedShards) {
                String[] moduleArray = IndexMigrationUtil.getSelectedShardModules(storeName, serviceName, selectedShardPaths, getClientType());
                return new ShardsCopyToDR(selectedShardPaths, moduleArray);
            } else {
                return new IndexCopyToDR();
            }
        } else {
            // Same three cases as above, building the ToMain copiers for any client type other
            // than 2.
            String commonShardPath = IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, getClientType());
            if (isMigrateSelectedShards && selectedShardPaths.contains(commonShardPath)) {
                if(selectedShardPaths.size() > 1){
                    throw new Exception("Select only common shard. Selected shards: "+String.join(",", selectedShardPaths));
                }
                String[] moduleArrayForCommonShard = getModuleArrayForCommonShard(storeName, serviceName);
                return new ShardsCopyToMain(selectedShardPaths, moduleArrayForCommonShard);
            } else if (isMigrateSelectedShards) {
                String[] moduleArray = IndexMigrationUtil.getSelectedShardModules(storeName, serviceName, selectedShardPaths, getClientType());
                return new ShardsCopyToMain(selectedShardPaths, moduleArray);
            } else {
                return new IndexCopyToMain();
            }
        }

    }

    /**
     * Starts from the service's default module ids and removes each module that has its own index
     * shard. The modules left are the ones that live in the common shard. Example: defaults a, b,
     * c with a shard for b give a and c.
     */
    private String[] getModuleArrayForCommonShard(String storeName, String serviceName) throws Exception{
        ArrayList<String> allModulesList = FieldUtil.getDefaultModuleIds(serviceName);
        List<ShardModulesInfo> shardModulesInfoList = IndexShardUtil.getIndexShardList(storeName, serviceName, getClientType(), true);
        for (ShardModulesInfo shardModulesInfo : shardModulesInfoList) {
            allModulesList.remove(shardModulesInfo.getModule());
        }
        return allModulesList.toArray(new String[allModulesList.size()]);
    }

}
