/*
 * Runs one of two DFS maintenance operations for a store and service, chosen by the operation code
 * given at construction, and reports the outcome as an integer status. Empty-block deletion asks
 * DFSUtil for empty block ids and deletes them one at a time. Orphan-path deletion takes the paths
 * listed by IndexMigrationUtil, drops the live search directories and deletes the rest. Both write
 * their progress to the migration logs table through IndexMigrationUtil.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.zoho.search.admin.insights.MigrationInsightsHandler;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.shard.ShardModulesInfo;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GenericOperations extends Migration implements MigrationInterface{ 
    private static final String LOGGER_CLASS_NAME = GenericOperations.class.getSimpleName();
    private static final Logger LOGGER = Logger.getLogger(GenericOperations.class.getName());
    
    int clientType;
    int operationType;
    
    public GenericOperations(int clientType,int operationType) {
        this.clientType = clientType;
        this.operationType = operationType;
    }

    /**
     * Any operation code other than 102 or 103 returns 0 without doing anything.
     */
    @Override
    public int run(String storeName, String serviceName, MigrationDetails migrationDetails, String migrationTableName, MigrationInsightsHandler migrationInsightsHandler) throws Exception {
        int result = 0;
        // 102: delete empty blocks, 103: delete orphan paths
        if(operationType == 102)
        {
            result = deleteEmptyBlocks(storeName,serviceName);
        }
        if(operationType == 103)
        {
            result = deleteOrphanPaths(storeName,serviceName);
        }
        return result;
    }

    /**
     * Returns 1 when every remaining candidate was deleted or none remained, and 16 once any
     * deletion fails, even if later ones succeed.
     */
    private int deleteOrphanPaths(String storeName,String serviceName) throws Exception {
        int status = 1;
        List<String> pathsList = IndexMigrationUtil.getPathsToBeMigrated(clientType, storeName, serviceName,operationType);
        boolean isShardEnabled = IndexShardUtil.isShardEnabled(storeName, serviceName, clientType);
        List<String> searchPaths = new ArrayList<>();
        // Live paths are the service's DFS directory plus, for sharded stores, one entry per shard
        // built as dfsServicePath + "/" + shardPath.
        String dfsServicePath = IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, clientType);
        searchPaths.add(dfsServicePath);
        if(isShardEnabled) {
            for(ShardModulesInfo data : IndexShardUtil.getIndexShardList(storeName, serviceName, clientType, true)) {
                searchPaths.add(dfsServicePath + "/" + data.getShardPath());
            }
        }
        // removeAll matches by exact string equality, so only candidates spelled exactly like
        // these live paths are kept out of deletion.
        pathsList.removeAll(searchPaths);
        for(String path : pathsList) {
            boolean isDeleted = DFSUtil.deleteDFSDirectory(clientType, serviceName, storeName, path, true);
            String logMessage;
            if(isDeleted) {
                logMessage = ("Path " + path + " deleted for storename " + storeName + "service " + serviceName);
            }
            else {
                logMessage = ("Path " + path + " not deleted for storename " + storeName + "service " + serviceName);
                // Once set, 16 is never reset within the loop.
                status = 16;
            }
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, operationType, clientType, logMessage,LOGGER_CLASS_NAME, null);
            LOGGER.log(Level.INFO, logMessage);
        }
        return status;
    }
    /**
     * Returns 1 when any empty blocks were found, whatever each deletion's outcome; returns 15
     * when there were none, and 2 on any exception, which is logged as SEVERE rather than thrown.
     */
    public int deleteEmptyBlocks(String storeName, String serviceName) throws Exception {
        try
        {
            int sleepTime;
            List<String> blockIDs = DFSUtil.getEmptyBlocks(serviceName, storeName, clientType);
            if((blockIDs.isEmpty()) == false)
            {
                for(int i=0;i<blockIDs.size();i++)
                {
                    // Only successful deletions are logged; a block whose deletion returns false
                    // is passed over without a log entry.
                    if(DFSUtil.emptyBlockDeletion(serviceName, storeName, clientType, blockIDs.get(i)))
                    {
                        String logMessage = "Empty block has been deleted for serviceName - "+serviceName+" storeName - "+storeName+" clientType -"+clientType+" BlockID - "+blockIDs.get(i);
                        IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO,serviceName,storeName,operationType,clientType,logMessage,LOGGER_CLASS_NAME,null);
                    }
                }
                // Pauses after the deletions for a configured time, 2000 ms by default; an
                // unparsable value throws and the method returns 2.
                sleepTime = Integer.parseInt(SearchMigrationUtil.getConfValue("sleep-time-for-delete-in-searchmigrations-db","2000"));
                Thread.sleep(sleepTime);
                return 1;
            }
            else
            {
                String logMessage = "No empty block is available for serviceName - "+serviceName+" storeName - "+storeName+" clientType -"+clientType+" to delete :";
                IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO,serviceName,storeName,operationType,clientType,logMessage,LOGGER_CLASS_NAME,null); 
                return 15;
            }         
        }
        catch(Exception ex)
        {
            String logMessage; 
            logMessage = "Exception while deleting empty blocks for serviceName -"+serviceName+" storeName - "+storeName;
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.SEVERE,serviceName,storeName,operationType,clientType,logMessage,LOGGER_CLASS_NAME,ex);
            return 2;
        }
    }
}
