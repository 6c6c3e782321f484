/*
 * Copies index data to DR for a chosen set of shard paths and modules by overriding hooks of
 * IndexCopyToDR. It keeps only the fetched blocks whose search DFS path is in the selected list.
 * Old data is deleted by per-module criteria, queued delta changes are replayed for those modules
 * through the DR index bean, and the shard settings on the remote side are aligned with the main
 * side. Both lists are stored as given and are never copied.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

public class ShardsCopyToDR extends IndexCopyToDR {

    private List<String> selectedShardPaths;
    private String[] moduleArray;

    ShardsCopyToDR(List<String> selectedShardPaths, String[] moduleArray) {
        this.selectedShardPaths = selectedShardPaths;
        this.moduleArray = moduleArray;
    }

    public List<String> getSelectedShardPaths() {
        return selectedShardPaths;
    }

    public String[] getModuleArray() {
        return moduleArray;
    }

    @Override
    protected List<BlockInfo> getBlockList(String storeName, String serviceName, boolean isShardEnabledInDR, FSClient fsClient, boolean isRecursive) throws Exception {
        // The fetched list is filtered in place with retainAll, so the caller receives that same
        // list object, now narrowed.
        List<BlockInfo> blockList = fsClient.getBlockList(isRecursive);
        List<String> selectedShardPaths = getSelectedShardPaths();
        List<BlockInfo> eligibleBlockList = new ArrayList<>();
        for (BlockInfo blockInfo : blockList) {
            // Each block's absolute path is mapped back to its search DFS path and must equal one
            // of the selected paths exactly for the block to be kept.
            if (selectedShardPaths.contains(DFSPathUtil.getSearchDfsPathFromBlockPath(blockInfo.getAbsolutePath()))) {
                eligibleBlockList.add(blockInfo);
            }
        }
        // When no block matches, the list is left empty and nothing is copied.
        blockList.retainAll(eligibleBlockList);
        // When DR is not sharded yet, sharding is enabled on the remote client before any blocks
        // are copied.
        if (!isShardEnabledInDR) {
            IndexShardUtil.enableShardForAccount(storeName, serviceName, getRemoteClient(), true, false);
        }
        return blockList;
    }

    @Override
    protected void deleteOldData(String storeName, String serviceName, String remoteDfsPath, boolean isShardEnabledInDR) throws Exception {
        // Deletion is limited to the selected modules' criteria; the log entry records step 3 with
        // the selected shard paths.
        checkAndDeleteFromIndexBasedOnCriteria(storeName, serviceName);
        IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 3, getClientType(), "Deleted Old Data for modules" + this.getSelectedShardPaths().toString(), LOGGER_CLASS_NAME, null);
    }

    private void checkAndDeleteFromIndexBasedOnCriteria(String storeName, String serviceName) throws Exception {
        String[] moduleArray = getModuleArray();

        // With an empty module array nothing is deleted and only an info line is logged.
        if (moduleArray.length > 0) {
            LOGGER.log(Level.INFO, "Doing delete criteria for selected shards serviceName- {0}, storeName- {1}, clientType- {2}", new Object[]{serviceName, storeName, getClientType()});
            deleteFromIndexBasedOnCriteria(serviceName, storeName, moduleArray);
            IndexMigrationUtil.logAndAddtoMigrationLogsTable(Level.INFO, serviceName, storeName, 3, getClientType(), "Deleted old Data ", LOGGER_CLASS_NAME, null);
        } else {
            LOGGER.log(Level.INFO, "No modules enabled for deleting serviceName- {0}, storeName- {1}, clientType- {2}", new Object[]{serviceName, storeName, getClientType()});
        }
    }

    @Override
    protected void handleDeltaChangesInQueue(String storeName, String serviceName) throws Exception {
        IndexBean drIndexBean = IndexEngineProcessUtil.getDRIndexBean(storeName, serviceName);
        // The selected modules are passed so that only their changes are handled on the DR side.
        drIndexBean.handleChangesInDRTable(serviceName, storeName, true, getModuleArray());
    }

    @Override
    protected void maintainShardState(String storeName, String serviceName, boolean isShardEnabledInMain, boolean isShardEnabledInDR) throws Exception {
        // If main is sharded, sharding is enabled on the remote; otherwise a sharded DR is
        // disabled; if neither side is sharded, nothing changes.
        if (isShardEnabledInMain) {
            IndexShardUtil.enableShardForAccount(storeName, serviceName, getRemoteClient(), true, false);
        } else if (isShardEnabledInDR) {
            IndexShardUtil.disableShardForAccount(storeName, serviceName, getRemoteClient(), true);
        }
        String[] moduleArray = getModuleArray();
        // Every selected module is then enabled as a module shard on the remote client, whatever
        // the account-level state is.
        for (int  i=0;i < moduleArray.length; i++) {
            IndexShardUtil.enableModuleShard(storeName, serviceName, moduleArray[i], getRemoteClient());
        }

    }

    @Override
    protected void handlePostCopy(String storeName, String serviceName) throws Exception {
        // No post-copy work is done for shard copies.
        LOGGER.log(Level.FINEST, "Method not implemented");
    }
    
}
