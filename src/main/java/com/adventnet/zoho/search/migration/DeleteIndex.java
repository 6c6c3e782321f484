/*
 * Deletes a store's search index directory from DFS as a migration step, and refuses to run unless
 * the deletion amount passed in matches the configured constant. For clientType 2 it also cleans
 * up storename details and, when asked, the store's common DFS data.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.zoho.search.admin.insights.MigrationInsightsHandler;
import com.adventnet.zoho.search.mgmt.TrashIndexHandler;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.IndexUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DeleteIndex extends Migration implements MigrationInterface 
{
    private static final Logger LOGGER = Logger.getLogger(DeleteIndex.class.getName());
    /**
     * Set at construction and used for every DFS, shard and config lookup below.
     */
    int clientType;

    public DeleteIndex(int clientType)
    {
        this.clientType = clientType;
    }

    @Override
    public int run(String storeName, String serviceName, MigrationDetails migrationDetails, String migrationTableName, MigrationInsightsHandler migrationInsightsHandler) throws Exception 
    {
        // Takes the deletion amount and both flags from migrationDetails, and returns 1 whenever
        // the deletion completes without an exception.
        deleteIndex(serviceName, storeName, migrationDetails.overAllDataToBeDeletedInThisMigration,migrationDetails.deleteInstantly, migrationDetails.deleteCommonDFSFiles);
        return 1;
    }

    public void deleteIndex(String serviceName, String storeName, int overAllDataToBeDeletedInThisMigration, boolean deleteInstantly, boolean deleteCommonDFSFiles) throws Exception 
    {
        // Confirmation gate: any mismatch throws before anything is deleted.
        if (IndexMigrationConstants.overAllDataToBeDeletedInThisMigration != overAllDataToBeDeletedInThisMigration) {
            throw new Exception("Index Deletion Not Enabled, Data to be deleted needs to be verified in migration table and Enable index deletion");
        }
        // The shard-enabled result is passed to the delete as its separate-path flag.
        boolean isSeparatePathAccount = IndexShardUtil.isShardEnabled(storeName, serviceName, clientType);
        String dfsPathSuffix = IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName,clientType);
        LOGGER.log(Level.INFO, "Delete index started for storeName {0} and dfsServiceName {1} clientType {2}", new Object[]{storeName, dfsPathSuffix, clientType});

        DFSUtil.deleteDFSDirectory(clientType, serviceName, storeName, dfsPathSuffix, deleteInstantly,isSeparatePathAccount);
        // Storename cleanup and common DFS handling run only for clientType 2, the same value
        // DataNodeParallelWriteThrottler treats as main.
        if (clientType == 2) {
            IndexUtil.cleanupStorenameDetails(serviceName, storeName,0);
        }
        if (clientType == 2 && deleteCommonDFSFiles) {
            TrashIndexHandler.handleCommonDFSData(serviceName, storeName);
        }
        LOGGER.log(Level.INFO, "Delete Index completed for storeName - {0} serviceName - {1}", new Object[]{storeName, serviceName});
    }
}
