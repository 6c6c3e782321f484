package com.adventnet.zoho.search.migration.upgradeindex.multichunk;

import com.adventnet.zoho.search.dfs.upgrade.UpgradeConstants;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.migration.IndexMigrationUtil;
import com.adventnet.zoho.search.migration.upgradeindex.L4L9UpgradeUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class MultiChunkUpgradeHelper {

    private static final Logger LOGGER = Logger.getLogger(MultiChunkUpgradeHelper.class.getName());

    /**
     * Prefix for every log line, e.g. service "mail" and store "s1" give "upgrade_mail_s1 ".
     */
    private static String logTag(String serviceName, String storeName) {
        return "upgrade_" + serviceName + "_" + storeName + " ";
    }

    /**
     * Rename index and temp paths for a single chunk on its chosen data node.
     *
     * @param clientType  2=Main, 3=DR
     * @param serviceName service name
     * @param storeName   store name
     * @param blockID     the chunk to rename
     * @param dataNodeIP  the chosen data node IP
     * @param tempPath    the relative temp path for the upgraded index
     */
    public static void renamePaths(int clientType, String serviceName, String storeName,
                                   String blockID, String dataNodeIP, String tempPath) throws Exception {
        String dfsPathSuffix = IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, clientType);
        // Rename, revert and backup deletion all derive the backup location from tempPath in this
        // same way. They must stay identical or revert and cleanup will miss the backup.
        String backUpPath = DFSPathUtil.getTemporaryPath("backup/" + tempPath, "-1");

        List<BlockInfo> singleReplicationBlockList = new ArrayList<>();
        // If blockID is not in the chunk list, the destination stays the store root and no replica
        // is moved to backup.
        String dfsDestPath = dfsPathSuffix;
        List<BlockInfo> chunkListToUpgrade = DFSUtil.getChunkList(clientType, storeName, serviceName);
        for(BlockInfo blockInfo: chunkListToUpgrade){
            if(!blockInfo.getBlockId().equals(blockID)) {
                continue;
            }
            dfsDestPath = DFSPathUtil.getBlockPathExclusiveId(blockInfo, dfsPathSuffix);
            // Filter replica to rename
            for(String location: blockInfo.getLocations()){
                // Only the replica on the chosen data node is collected, so the other replicas of
                // the block are left untouched.
                if(location.equals(dataNodeIP)){
                    singleReplicationBlockList.add(blockInfo);
                    break;
                }
            }
        }

        String tempChunkLogicalName = "/" + storeName + "/" + tempPath + "/";
        List<BlockInfo> tempPathBlocks = DFSUtil.getChunkList(clientType, serviceName, tempChunkLogicalName, false);
        // This check runs before anything is moved. A repeat run after a successful rename finds
        // the temp path empty and stops here, instead of moving the live upgraded index into
        // backup with nothing to replace it.
        if (tempPathBlocks == null || tempPathBlocks.isEmpty()) {
            throw new Exception("Rename aborted: No blocks found at temp path " + tempPath + " for block " + blockID + ". Rename may have already been executed.");
        }
        // The current index on the chosen replica is moved to backup first, which frees the block
        // path before the upgraded index is renamed into it.
        DFSUtil.renameSpecificBlocks(clientType, serviceName, storeName, singleReplicationBlockList, dfsPathSuffix, backUpPath);
        DFSUtil.renameBlocks(clientType, serviceName, storeName, tempPath, dfsDestPath);
    }

    /**
     * Revert rename: move upgraded index back to temp path, restore the backed-up index to dfsPath.
     *
     * @param clientType  2=Main, 3=DR
     * @param serviceName service name
     * @param storeName   store name
     * @param blockID     the chunk to revert
     * @param dataNodeIP  the chosen data node IP (unused)
     * @param tempPath    the relative temp path for the upgraded index
     */
    public static void revertRenamePaths(int clientType, String serviceName, String storeName,
                                         String blockID, String dataNodeIP, String tempPath) throws Exception {
        String dfsPathSuffix = IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, clientType);
        String backUpPath = DFSPathUtil.getTemporaryPath("backup/" + tempPath, "-1");
        String dfsDestPath = resolveBlockDfsPath(clientType, serviceName, storeName, blockID, dfsPathSuffix);

        // The upgraded index goes back to the temp path first, so the block path is vacated before
        // the backup is restored.
        DFSUtil.renameBlocks(clientType, serviceName, storeName, dfsDestPath, tempPath);
        DFSUtil.renameBlocks(clientType, serviceName, storeName, backUpPath, dfsPathSuffix);
    }

    /**
     * Resolve the final DFS path for a chunk block from the chunk list.
     * Falls back to the root dfsPathSuffix if the chunk is not found.
     */
    private static String resolveBlockDfsPath(int clientType, String serviceName, String storeName,
                                              String blockID, String dfsPathSuffix) throws Exception {
        List<BlockInfo> chunkList = DFSUtil.getChunkList(clientType, storeName, serviceName);
        for (BlockInfo blockInfo : chunkList) {
            if (blockInfo.getBlockId().equals(blockID)) {
                return DFSPathUtil.getBlockPathExclusiveId(blockInfo, dfsPathSuffix);
            }
        }
        LOGGER.log(Level.WARNING, "{0}Block {1} not found in chunk list during path resolution, using root dfsPath: {2}",
                new Object[]{logTag(serviceName, storeName), blockID, dfsPathSuffix});
        // If the block is missing, the root path is returned instead of throwing. Revert then
        // works on the store root.
        return dfsPathSuffix;
    }

    /**
     * Delete the backup path after all renames are completed for an account.
     */
    public static void deleteBackupPath(int clientType, String serviceName, String storeName, String tempPath) {
        // Failures are only logged, so finalization continues past a backup that cannot be
        // deleted.
        try {
            String backUpPath = DFSPathUtil.getTemporaryPath("backup/" + tempPath, "-1");
            DFSUtil.deleteDFSDirectory(clientType, serviceName, storeName, backUpPath, true);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "{0}Failed to delete backup path for tempPath {1}: {2}",
                    new Object[]{logTag(serviceName, storeName), tempPath, ex.getMessage()});
            LOGGER.log(Level.SEVERE, logTag(serviceName, storeName)
                    + "Delete backup path exception details for tempPath " + tempPath + ":", ex);
        }
    }

    /**
     * Build the full temp path from serviceName and tempPathID.
     */
    public static String buildTempPath(String serviceName, String tempPathID) {
        return L4L9UpgradeUtil.getPathToReplicateUpgradedIndexTemporarily(serviceName) + "/" + tempPathID;
    }

    /**
     * After all chunks' renames are completed, finalize the account upgrade:
     * enable L9 for store, mark job as completed, delete backup paths,
     * unlock shards, and move account from the active to the completed table.
     */
    public static void finalizeUpgradeAfterAllRenames(int clientType, String serviceName,
                                                      String storeName, org.json.JSONArray chunkDetails) throws Exception {
        MultiChunkUpgradeBean upgradeIndexBean = L4L9UpgradeUtil.getMultiChunkUpgradeBean(clientType);
        // If any step before the last one throws, the method stops and the account stays in the
        // active table.
        LuceneMigrationUtil.enableLucene9ForStoreName(serviceName, storeName, clientType);
        upgradeIndexBean.updateJobAsCompleted(serviceName, storeName);
        for (int i = 0; i < chunkDetails.length(); i++) {
            String tempPathID = chunkDetails.getJSONObject(i).getString("tempPathID");
            String tempPath = buildTempPath(serviceName, tempPathID);
            deleteBackupPath(clientType, serviceName, storeName, tempPath);
        }
        // The third argument is true only for client type 2 (Main).
        IndexMigrationUtil.unlockAllShardForMigration(storeName, serviceName, clientType == 2);
        // Leaving the active table is the final step, so a partly finalized account is still
        // listed as active.
        upgradeIndexBean.moveToCompletedAndDeleteFromActiveTable(serviceName, storeName);
    }

    /**
     * Retry rename for chunks of an account that are in L9_INDEX_GENERATED or RENAME_FAILED state.
     * Chunks already in RENAME_COMPLETED state are skipped.
     * If no retried rename fails and no chunk is in any other state, the account is finalized
     * (L9 enabled, job marked completed, backup paths deleted, shards unlocked, moved to completed table).
     *
     * @param clientType  2=Main, 3=DR
     * @param serviceName service name
     * @param storeName   store name
     * @return JSONObject with retry results
     */
    public static JSONObject retryRenameForPendingChunks(int clientType, String serviceName, String storeName) throws Exception {
        JSONObject response = new JSONObject();
        try {
            MultiChunkUpgradeBean upgradeIndexBean = L4L9UpgradeUtil.getMultiChunkUpgradeBean(clientType);
            org.json.JSONArray chunkDetails = upgradeIndexBean.getChunkAndChosenDNAndState(serviceName, storeName);

            // An empty or missing chunk list returns an error without finalizing, so an account
            // with no chunks is never marked completed.
            if (chunkDetails == null || chunkDetails.length() == 0) {
                response.put("STATUS", "ERROR");
                response.put("MESSAGE", "No chunks found for the given account.");
                return response;
            }

            int renamedCount = 0;
            int alreadyRenamedCount = 0;

            // Only retry for L9_INDEX_GENERATED or RENAME_FAILED. A chunk in any other state is not
            // ready for rename, so nothing is renamed and the account is not finalized.
            for (int i = 0; i < chunkDetails.length(); i++) {
                int state = chunkDetails.getJSONObject(i).getInt("UpgradeState");
                if (state != UpgradeConstants.UpgradeState.RENAME_COMPLETED.getState()
                        && state != UpgradeConstants.UpgradeState.L9_INDEX_GENERATED.getState()
                        && state != UpgradeConstants.UpgradeState.RENAME_FAILED.getState()) {
                    response.put("STATUS", "ERROR");
                    response.put("MESSAGE", "Chunk " + chunkDetails.getJSONObject(i).getString("blockID") + " is not ready for rename. State: " + state);
                    return response;
                }
            }

            for (int i = 0; i < chunkDetails.length(); i++) {
                JSONObject chunkInfo = chunkDetails.getJSONObject(i);
                String blockId = chunkInfo.getString("blockID");
                String dn = chunkInfo.getString("CHOSEN_REPLICATION");
                int state = chunkInfo.getInt("UpgradeState");
                String tempPathID = chunkInfo.getString("tempPathID");
                String tempPath = buildTempPath(serviceName, tempPathID);

                // Skip if already rename completed
                if (state == UpgradeConstants.UpgradeState.RENAME_COMPLETED.getState()) {
                    alreadyRenamedCount++;
                    continue;
                }

                try {
                    renamePaths(clientType, serviceName, storeName, blockId, dn, tempPath);
                    upgradeIndexBean.updateChunkAsRenameCompleted(serviceName, storeName, blockId);
                    renamedCount++;

                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "{0}Retry rename failed for chunk {1}: {2}",
                            new Object[]{logTag(serviceName, storeName), blockId, ex.getMessage()});
                    LOGGER.log(Level.SEVERE, logTag(serviceName, storeName)
                            + "Retry rename exception details for chunk " + blockId + ":", ex);
                    upgradeIndexBean.updateChunkAsRenameFailed(serviceName, storeName, blockId);

                    response.put("STATUS", "ERROR");
                    response.put("MESSAGE", "Rename failed again for chunk: " + blockId
                            + ". Error: " + ex.getMessage());
                    response.put("renamedInThisAttempt", renamedCount);
                    response.put("previouslyRenamed", alreadyRenamedCount);
                    return response;
                }
            }

            // Finalize: mark job completed, enable L9, delete backup paths, unlock shards
            finalizeUpgradeAfterAllRenames(clientType, serviceName, storeName, chunkDetails);
            response.put("STATUS", "SUCCESS");
            response.put("MESSAGE", "All chunks renamed successfully. Job completed.");
            response.put("renamedInThisAttempt", renamedCount);
            response.put("previouslyRenamed", alreadyRenamedCount);

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, logTag(serviceName, storeName) + "Exception in retryRenameForPendingChunks", ex);
            response.put("STATUS", "ERROR");
            response.put("MESSAGE", "Exception: " + ex.getMessage());
        }
        return response;
    }

    /**
     * Revert rename for all completed chunks of an account.
     * Only chunks in RENAME_COMPLETED state get reverted.
     * After revert, all successfully reverted chunks are marked as L9_INDEX_GENERATED.
     * Account is marked as failed and unlocked.
     *
     * @param clientType  2=Main, 3=DR
     * @param serviceName service name
     * @param storeName   store name
     * @return JSONObject with revert results per chunk
     */
    public static JSONObject revertRenameForCompletedChunks(int clientType, String serviceName, String storeName) throws Exception {
        JSONObject response = new JSONObject();
        try {
            MultiChunkUpgradeBean upgradeIndexBean = L4L9UpgradeUtil.getMultiChunkUpgradeBean(clientType);
            org.json.JSONArray chunkDetails = upgradeIndexBean.getChunkAndChosenDNAndState(serviceName, storeName);

            if (chunkDetails == null || chunkDetails.length() == 0) {
                response.put("STATUS", "ERROR");
                response.put("MESSAGE", "No chunks found for the given account.");
                return response;
            }

            int revertedCount = 0;
            JSONObject revertResults = new JSONObject();

            for (int i = 0; i < chunkDetails.length(); i++) {
                JSONObject chunkInfo = chunkDetails.getJSONObject(i);
                String blockId = chunkInfo.getString("blockID");
                String dn = chunkInfo.getString("CHOSEN_REPLICATION");
                int state = chunkInfo.getInt("UpgradeState");
                String tempPathID = chunkInfo.getString("tempPathID");
                String tempPath = buildTempPath(serviceName, tempPathID);

                // Only revert chunks that are RENAME_COMPLETED
                if (state != UpgradeConstants.UpgradeState.RENAME_COMPLETED.getState()) {
                    continue;
                }

                try {
                    revertRenamePaths(clientType, serviceName, storeName, blockId, dn, tempPath);
                    upgradeIndexBean.updateChunkAsL9IndexGenerated(serviceName, storeName, blockId);
                    revertedCount++;
                    revertResults.put(blockId, "Reverted successfully");

                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "{0}Revert rename failed for chunk {1}: {2}",
                            new Object[]{logTag(serviceName, storeName), blockId, ex.getMessage()});
                    LOGGER.log(Level.SEVERE, logTag(serviceName, storeName)
                            + "Revert rename exception details for chunk " + blockId + ":", ex);
                    revertResults.put(blockId, "Revert failed: " + ex.getMessage());
                }
            }

            // Mark account as failed
            String revertMsg = revertedCount + " chunks reverted. Account marked as failed and unlocked.";
            upgradeIndexBean.updateJobAsFailed(serviceName, storeName, revertMsg, revertResults.toString());

            // Unlock shards
            IndexMigrationUtil.unlockAllShardForMigration(storeName, serviceName, clientType == 2);

            // SUCCESS needs at least one reverted chunk, so an account with no RENAME_COMPLETED
            // chunks reports ERROR even though it was still marked failed and unlocked.
            response.put("STATUS", revertedCount > 0 ? "SUCCESS" : "ERROR");
            response.put("MESSAGE", revertMsg);
            response.put("revertResults", revertResults);

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, logTag(serviceName, storeName) + "Exception in revertRenameForCompletedChunks", ex);
            response.put("STATUS", "ERROR");
            response.put("MESSAGE", "Exception: " + ex.getMessage());
        }
        return response;
    }

}
