package com.adventnet.zoho.search.migration.upgradeindex.multichunk;

import com.adventnet.zoho.search.dfs.upgrade.UpgradeConstants;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.migration.ValidateDocsCount;
import com.adventnet.zoho.search.migration.upgradeindex.L4L9UpgradeUtil;
import com.adventnet.zoho.search.migration.upgradeindex.UnzipOperationHandler;
import com.adventnet.zoho.search.migration.upgradeindex.UnzipRequestController;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Background poller for multi-chunk upgrade with rename-last gating.
 *
 * <h3>Per-account flow:</h3>
 * <ol>
 *   <li>Track each started chunk's state via DN job status API</li>
 *   <li>If ANY chunk fails → stop all chunks → mark account FAILED</li>
 *   <li>When ALL chunks reach L9_INDEX_GENERATED → perform renames</li>
 *   <li>After all renames succeed → enable Lucene 9, verify, finalize upgrade</li>
 * </ol>
 */
public class MultiChunkUpgradePoller implements Runnable {

  private static final Logger LOGGER = Logger.getLogger(MultiChunkUpgradePoller.class.getName());

  private final int clientType;
  private final UnzipRequestController unzipRequestController;
  /**
   * For service "svc" and store "st" this returns "upgrade_svc_st ". The trailing space separates
   * the tag from the message.
   */
  private static String logTag(String serviceName, String storeName) {
    return "upgrade_" + serviceName + "_" + storeName + " ";
  }

  public MultiChunkUpgradePoller(int clientType) {
    this.clientType = clientType;
    // Each poller instance calls initPoller on the shared controller for its client type.
    this.unzipRequestController = UnzipRequestController.getInstance(clientType);
    // Start the unzip poller
    unzipRequestController.initPoller();
  }

  @Override
  public void run() {
    // The catch keeps the thread alive after any exception other than an interrupt, which ends
    // the loop. The 5-second sleep runs after every cycle, whether or not it threw.
    while (true) {
      try {
        pollAndCheckSubmittedJobs();
      } catch (InterruptedException ie) {
        Thread.currentThread().interrupt();
        return;
      } catch (Exception e) {
        LOGGER.log(Level.SEVERE, "Exception in MultiChunkUpgradePoller: ", e);
      }
      try {
        Thread.sleep(5000);
      } catch (InterruptedException ie) {
        Thread.currentThread().interrupt();
        return;
      }
    }
  }

  /**
   * Main poll loop: for each account under processing, check chunk states.
   */
  private void pollAndCheckSubmittedJobs() throws Exception {
    MultiChunkUpgradeBean upgradeIndexBean = L4L9UpgradeUtil.getMultiChunkUpgradeBean(clientType);

    JSONArray accDetails = upgradeIndexBean.getMultiChunkStoreNamesUnderProcessing();
    if (accDetails.length() > 0) {
      LOGGER.log(Level.INFO, "MCPoller polling {0} accounts for clientType={1}",
          new Object[]{accDetails.length(), clientType});
    }
    for (int startedAccItr = 0; startedAccItr < accDetails.length(); startedAccItr++) {
      // These start as null so the catch below can still build a log tag when reading the row
      // itself throws. The tag then reads "upgrade_null_null ".
      String serviceName = null;
      String storeName = null;
      try {
        serviceName = accDetails.getJSONObject(startedAccItr).getString("service");
        storeName = accDetails.getJSONObject(startedAccItr).getString("store_name");
        LOGGER.log(Level.INFO, "{0}Processing account", new Object[]{logTag(serviceName, storeName)});
        processOneAccount(upgradeIndexBean, serviceName, storeName);
      } catch (Exception e) {
        LOGGER.log(Level.SEVERE, "{0}Exception while processing account. Killing all chunks and marking as FAILED.", new Object[]{logTag(serviceName, storeName)});
        LOGGER.log(Level.SEVERE, logTag(serviceName, storeName) + "Exception details:", e);
        // Kill all running chunks on DNs before marking FAILED
        try {
          // Chunk rows are re-read here because the in-memory copy from processOneAccount is out
          // of scope. Only started chunks receive a kill.
          JSONArray chunkDetails = upgradeIndexBean.getChunkAndChosenDNAndState(serviceName, storeName);
          notifyStopJobToAllChunks(serviceName, storeName, chunkDetails);
        } catch (Exception killEx) {
          LOGGER.log(Level.SEVERE, "{0}Failed to kill chunks on DNs: {1}", new Object[]{logTag(serviceName, storeName), killEx.getMessage()});
        }
        // Mark L4L9 account as FAILED
        try {
          upgradeIndexBean.updateJobAsFailed(serviceName, storeName, e.getMessage(), getStackTraceString(e));
        } catch (Exception dbEx) {
          LOGGER.log(Level.SEVERE, "{0}Failed to mark account as FAILED in DB: {1}", new Object[]{logTag(serviceName, storeName), dbEx.getMessage()});
        }
      }
    }
  }

  /**
   * Processes a single account: check all chunks, handle failure or rename.
   */
  private void processOneAccount(MultiChunkUpgradeBean upgradeIndexBean, String serviceName, String storeName) throws Exception {
    JSONArray chunkDetails = upgradeIndexBean.getChunkAndChosenDNAndState(serviceName, storeName);
    LOGGER.log(Level.INFO, "{0}Total chunks: {1}", new Object[]{logTag(serviceName, storeName), chunkDetails.length()});
    if (chunkDetails.length() == 0) {
      LOGGER.log(Level.WARNING, "{0}No chunks found in active table. Skipping.", new Object[]{logTag(serviceName, storeName)});
      // With no rows, the method returns without failing or finalizing the account.
      return;
    }

    int completedChunks = 0;
    boolean hasRenameFailed = false;
    boolean hasUpgradeFailed = false;
    for (int chunkItr = 0; chunkItr < chunkDetails.length(); chunkItr++) {
      String chunk = chunkDetails.getJSONObject(chunkItr).getString("blockID");
      int state = chunkDetails.getJSONObject(chunkItr).getInt("UpgradeState");

      // Skip chunks that haven't been started yet by the scheduler
      if (state == UpgradeConstants.UpgradeState.UPGRADE_NOT_STARTED.getState()) {
        LOGGER.log(Level.INFO, "{0}Chunk {1} not yet started by scheduler. Skipping.", new Object[]{logTag(serviceName, storeName), chunk});
        continue;
      }

      String dn = chunkDetails.getJSONObject(chunkItr).getString("CHOSEN_REPLICATION");
      String snapID = chunkDetails.getJSONObject(chunkItr).getString("snapshotid");
      String tempPathID = chunkDetails.getJSONObject(chunkItr).getString("tempPathID");
      String tempPath = MultiChunkUpgradeHelper.buildTempPath(serviceName, tempPathID);
      int threadCount = chunkDetails.getJSONObject(chunkItr).getInt("threadCount");
      // This is stored in the in-memory row so that the rename pass can read it. It is set only
      // for started chunks, which is enough because an unstarted chunk keeps the count below the
      // length and the rename pass never runs.
      chunkDetails.getJSONObject(chunkItr).put("tempPathToUpgrade", tempPath);

      LOGGER.log(Level.INFO, "{0}Checking chunk={1} DN={2} state={3}", new Object[]{logTag(serviceName, storeName), chunk, dn, state});

      // Skip completed chunks
      if (state == UpgradeConstants.UpgradeState.RENAME_COMPLETED.getState()) {
        LOGGER.log(Level.INFO, "{0}Chunk {1} rename already completed. Skipping.", new Object[]{logTag(serviceName, storeName), chunk});
        // Already-renamed chunks still count toward the all-ready total, so an account with a
        // partly finished rename can reach the rename pass again.
        completedChunks++;
        continue;
      }
      // Retry rename for chunks that previously failed rename.
      // If the temp path has no blocks, stop the poll cycle and preserve current state.
      if (state == UpgradeConstants.UpgradeState.RENAME_FAILED.getState()) {
        LOGGER.log(Level.INFO, "{0}Chunk {1} has rename failure. Retrying rename.", new Object[]{logTag(serviceName, storeName), chunk});
        try {
          MultiChunkUpgradeHelper.renamePaths(clientType, serviceName, storeName, chunk, dn, tempPath);
          upgradeIndexBean.updateChunkAsRenameCompleted(serviceName, storeName, chunk);
          // Keep the in-memory state in sync so the rename pass below skips this chunk
          chunkDetails.getJSONObject(chunkItr).put("UpgradeState", UpgradeConstants.UpgradeState.RENAME_COMPLETED.getState());
          LOGGER.log(Level.INFO, "{0}Rename retry succeeded for chunk {1}", new Object[]{logTag(serviceName, storeName), chunk});
          completedChunks++;
        } catch (Exception ex) {
          String msg = ex.getMessage();
          // The check matches on the message text. Only a missing-blocks failure halts this
          // account's cycle. Any other failure leaves the chunk RENAME_FAILED and uncounted, so
          // the rename pass waits and the retry repeats next cycle.
          if (msg != null && msg.contains("No blocks found at temp path")) {
            LOGGER.log(Level.SEVERE, "{0}Chunk {1} rename retry failed - temp path has no blocks. Awaiting DevOps intervention.",
                new Object[]{logTag(serviceName, storeName), chunk});
            LOGGER.log(Level.SEVERE, logTag(serviceName, storeName) + "Rename retry exception for chunk " + chunk + ":", ex);
            hasRenameFailed = true;
            break;
          }
          LOGGER.log(Level.SEVERE, "{0}Chunk {1} rename retry failed, will retry next cycle: {2}", new Object[]{logTag(serviceName, storeName), chunk, ex.getMessage()});
          LOGGER.log(Level.SEVERE, logTag(serviceName, storeName) + "Rename retry exception for chunk " + chunk + ":", ex);
        }
        continue;
      }
      if (state == UpgradeConstants.UpgradeState.L9_INDEX_GENERATED.getState()) {
        LOGGER.log(Level.INFO, "{0}Chunk {1} L9 index generated. Ready for rename.", new Object[]{logTag(serviceName, storeName), chunk});
        completedChunks++;
        continue;
      }

      // Handle UNZIP_STARTED state - check unzip status
      if (state == UpgradeConstants.UpgradeState.UNZIP_STARTED.getState()) {
        boolean unzipCompleted = handleUnzipStartedState(upgradeIndexBean, serviceName, storeName, chunk, dn, tempPath);
        // An incomplete unzip leaves the chunk UNZIP_STARTED and uncounted, and it is checked
        // again next cycle.
        if (unzipCompleted) {
          completedChunks++;
        }
        continue;
      }

      // Check job status on DN
      JSONObject dnStatusResponse = L4L9UpgradeUtil.getMigrationStatus(serviceName, storeName, chunk, dn, clientType);
      String dfsStatus = dnStatusResponse.getString("STATUS");

      // Only "failed" and "completed" change any state. "inProgress", "unknown" and any other
      // value leave the chunk uncounted until a later cycle.
      if (dfsStatus.equals("inProgress")) {
        LOGGER.log(Level.INFO, "{0}Chunk {1} DN={2}: DFS status IN_PROGRESS", new Object[]{logTag(serviceName, storeName), chunk, dn});
      } else if (dfsStatus.equals("failed")) {
        LOGGER.log(Level.SEVERE, "{0}Chunk {1} DN={2}: DFS status FAILED", new Object[]{logTag(serviceName, storeName), chunk, dn});
        // Extract error details from DN response if available
        String errorMsg = (dnStatusResponse.optJSONObject("DETAILS") != null)
            ? dnStatusResponse.getJSONObject("DETAILS").optString("MESSAGE", null) : null;
        String stackTrace = (dnStatusResponse.optJSONObject("DETAILS") != null)
            ? dnStatusResponse.getJSONObject("DETAILS").optString("STACKTRACE", null) : null;
        // Stop ALL chunks for this account
        notifyStopJobToAllChunks(serviceName, storeName, chunkDetails);
        // Mark account as FAILED
        upgradeIndexBean.updateJobAsFailed(serviceName, storeName, errorMsg, stackTrace);
        LOGGER.log(Level.INFO, "{0}Stopped all chunk jobs due to failure of chunk {1} on DN={2}",
            new Object[]{logTag(serviceName, storeName), chunk, dn});
        hasUpgradeFailed = true;
        // Later chunks are not examined, and the return after the loop skips the rename pass for
        // this account.
        break;
      } else if (dfsStatus.equals("unknown")) {
        LOGGER.log(Level.INFO, "{0}Chunk {1} DN={2}: DFS status UNKNOWN. Attempting resume.", new Object[]{logTag(serviceName, storeName), chunk, dn});
        JSONObject blockVsSnapID = new JSONObject();
        // A snapshot id that is not numeric throws NumberFormatException here, which sends the
        // account to the FAILED path in the poll loop.
        blockVsSnapID.put(chunk, Long.parseLong(snapID));
        JSONObject resumeCallResponse = L4L9UpgradeUtil.resumeMigrationJob(
            serviceName, storeName, chunk, dn, clientType, blockVsSnapID, tempPath, threadCount);
        // A resume that is not ACCEPTED is neither logged nor recorded. The state stays unchanged,
        // so the DN is queried again next cycle.
        if (resumeCallResponse.getString("STATUS").equals("ACCEPTED")) {
          LOGGER.log(Level.INFO, "{0}Resume accepted for chunk {1} on DN={2}",
              new Object[]{logTag(serviceName, storeName), chunk, dn});
        }
      } else if (dfsStatus.equals("completed")) {
        // DN job completed. Check whether the index was transferred as zip files.
        boolean isZipTransfer = dnStatusResponse.getJSONObject("DETAILS").optBoolean("isZipTransfer", false);
        if (isZipTransfer) {
          // Index files are still inside zips: insert unzip jobs and mark UNZIP_STARTED.
          // A later poll cycle detects UNZIP_STARTED and waits for unzip to complete.
          LOGGER.log(Level.INFO, "{0}Chunk {1} DN={2}: DFS status COMPLETED (zip transfer). Inserting unzip jobs.", new Object[]{logTag(serviceName, storeName), chunk, dn});
          JSONObject insertResult = getUnzipHandler().insertUnzipJobsForTempPath(serviceName, storeName, tempPath, chunk);
          // If insertion is not accepted, the state is unchanged, so the next cycle sees
          // "completed" again and retries the insertion.
          if (insertResult.getString("STATUS").equals("ACCEPTED")) {
            upgradeIndexBean.updateChunkAsUnzipStarted(serviceName, storeName, chunk);
            LOGGER.log(Level.INFO, "{0}Unzip jobs inserted for chunk {1} tempPath={2}, marked UNZIP_STARTED", new Object[]{logTag(serviceName, storeName), chunk, tempPath});
          } else {
            LOGGER.log(Level.WARNING, "{0}Unzip job insertion failed for chunk {1}: {2}", new Object[]{logTag(serviceName, storeName), chunk, insertResult.optString("MESSAGE")});
          }
        } else {
          // No unzip needed. Mark as L9_INDEX_GENERATED.
          LOGGER.log(Level.INFO, "{0}Chunk {1} DN={2}: DFS status COMPLETED. Marked L9_INDEX_GENERATED.", new Object[]{logTag(serviceName, storeName), chunk, dn});
          // The state is saved before the job removal so that a removal failure cannot lose
          // progress. Next cycle the chunk takes the L9_INDEX_GENERATED branch and the DN is not
          // asked again.
          upgradeIndexBean.updateChunkAsL9IndexGenerated(serviceName, storeName, chunk);

          // Clean up: remove completed job from DFS (non-blocking)
          try {
            L4L9UpgradeUtil.removeCompletedJob(serviceName, storeName, chunk, dn, clientType);
            LOGGER.log(Level.INFO, "{0}Removed completed job for chunk {1} from DFS (pre-rename)",
                new Object[]{logTag(serviceName, storeName), chunk});
          } catch (Exception e) {
            LOGGER.log(Level.WARNING, "{0}Failed to remove completed job for chunk {1} from DFS (non-blocking): {2}",
                new Object[]{logTag(serviceName, storeName), chunk, e.getMessage()});
          }
          completedChunks++;
        }
      }
    }

    // If any chunk failed, skip remaining processing for this account
    if (hasUpgradeFailed || hasRenameFailed) {
      if (hasRenameFailed) {
        LOGGER.log(Level.INFO, "{0}Skipping due to rename failure. Awaiting DevOps intervention.", new Object[]{logTag(serviceName, storeName)});
      }
      return;
    }

    // Check if ALL chunks are L9_INDEX_GENERATED -> perform renames
    if (completedChunks == chunkDetails.length()) {
      LOGGER.log(Level.INFO, "{0}All {1} chunks L9 index generated. Starting rename.", new Object[]{logTag(serviceName, storeName), chunkDetails.length()});
      boolean renameFailed = false;
      for (int chunkItr = 0; chunkItr < chunkDetails.length(); chunkItr++) {
        String chunk = chunkDetails.getJSONObject(chunkItr).getString("blockID");
        int chunkState = chunkDetails.getJSONObject(chunkItr).getInt("UpgradeState");
        // This skips chunks renamed in an earlier cycle and chunks renamed by this cycle's retry,
        // since the retry updated the in-memory state.
        if (chunkState == UpgradeConstants.UpgradeState.RENAME_COMPLETED.getState()) {
          continue;
        }
        String dn = chunkDetails.getJSONObject(chunkItr).getString("CHOSEN_REPLICATION");
        String tempPath = chunkDetails.getJSONObject(chunkItr).getString("tempPathToUpgrade");
        try {
          MultiChunkUpgradeHelper.renamePaths(clientType, serviceName, storeName, chunk, dn, tempPath);
          upgradeIndexBean.updateChunkAsRenameCompleted(serviceName, storeName, chunk);
          LOGGER.log(Level.INFO, "{0}Rename completed for chunk {1}", new Object[]{logTag(serviceName, storeName), chunk});
        } catch (Exception ex) {
          // Mark chunk as RENAME_FAILED, stop renaming remaining chunks, leave account locked.
          LOGGER.log(Level.SEVERE, "{0}renamePaths failed for chunk {1}. Marking as RENAME_FAILED.", new Object[]{logTag(serviceName, storeName), chunk});
          LOGGER.log(Level.SEVERE, logTag(serviceName, storeName) + "renamePaths exception for chunk " + chunk + ":", ex);
          // The break leaves the later chunks at L9_INDEX_GENERATED. Next cycle this chunk goes
          // through the RENAME_FAILED retry branch and the rest count as completed.
          upgradeIndexBean.updateChunkAsRenameFailed(serviceName, storeName, chunk);
          renameFailed = true;
          break;
        }
      }

      if (renameFailed) {
        LOGGER.log(Level.SEVERE, "{0}Rename failed. Account left locked for DevOps intervention.", new Object[]{logTag(serviceName, storeName)});
        return;
      }

      LOGGER.log(Level.INFO, "{0}All renames completed. Running post-rename verification.", new Object[]{logTag(serviceName, storeName)});

      // Enable Lucene 9 reader only after all renames succeed
      LuceneMigrationUtil.enableLucene9ForStoreName(serviceName, storeName, clientType);

      // Post-rename verification: verify that blocks exist at actual path with liveDoc > 0
      if (L4L9UpgradeUtil.isPostRenameVerificationEnabled()) {
        String postCheckError = verifyBlocksAfterRename(serviceName, storeName, chunkDetails);
        if (postCheckError != null) {
          LOGGER.log(Level.SEVERE, "{0}Post-rename verification FAILED: {1}. Account left locked for DevOps intervention.",
              new Object[]{logTag(serviceName, storeName), postCheckError});
          // No stack trace exists for a verification failure, so null is passed.
          upgradeIndexBean.updateJobAsFailed(serviceName, storeName,
              "Post-rename verification failed: " + postCheckError, null);
          return;
        }
        LOGGER.log(Level.INFO, "{0}Post-rename verification passed. Finalizing upgrade.", new Object[]{logTag(serviceName, storeName)});
      } else {
        LOGGER.log(Level.INFO, "{0}Post-rename verification skipped (disabled via config). Finalizing upgrade.", new Object[]{logTag(serviceName, storeName)});
      }

      // All renames succeeded + verification passed -> finalize upgrade
      MultiChunkUpgradeHelper.finalizeUpgradeAfterAllRenames(
          clientType, serviceName, storeName, chunkDetails);
    }
  }

  /**
   * Handles UNZIP_STARTED state: check DFS unzip status for the chunk's temp path.
   *
   * @return true if all unzips completed and the chunk is marked L9_INDEX_GENERATED
   */
  private boolean handleUnzipStartedState(
      MultiChunkUpgradeBean upgradeIndexBean,
      String serviceName, String storeName,
      String chunk, String dn, String tempPath) throws Exception {

    // Check unzip completion for the first block at the temp path
    String chunkLogicalName = "/" + storeName + "/" + tempPath + "/";
    List<BlockInfo> tempPathChunks = DFSUtil.getChunkList(clientType, serviceName, chunkLogicalName, false);

    // If the temp path lists no blocks, get(0) throws, and the account-level catch in the poll
    // loop then stops every chunk and marks the account FAILED. Only the first block's unzip
    // status is checked for the whole chunk.
    boolean allCompleted = getUnzipHandler().checkUnzipStatusForChunk(storeName, tempPathChunks.get(0).getBlockId());

    if (allCompleted) {
      LOGGER.log(Level.INFO, "{0}Unzip completed for chunk {1} tempPath={2}", new Object[]{logTag(serviceName, storeName), chunk, tempPath});
      upgradeIndexBean.updateChunkAsL9IndexGenerated(serviceName, storeName, chunk);

      // Clean up: remove completed job from DFS (non-blocking)
      try {
        L4L9UpgradeUtil.removeCompletedJob(serviceName, storeName, chunk, dn, clientType);
        LOGGER.log(Level.INFO, "{0}Removed completed job for chunk {1} from DFS (post-unzip)",
            new Object[]{logTag(serviceName, storeName), chunk});
      } catch (Exception e) {
        LOGGER.log(Level.WARNING, "{0}Failed to remove completed job for chunk {1} from DFS (non-blocking): {2}",
            new Object[]{logTag(serviceName, storeName), chunk, e.getMessage()});
      }

      // Remove unzip completed jobs from all replications
      getUnzipHandler().removeUnzipCompletedJobsFromAllReplications(serviceName, storeName, chunk, tempPath);
      return true;
    } else {
      LOGGER.log(Level.INFO, "{0}Unzip still in progress for chunk {1} tempPath={2}", new Object[]{logTag(serviceName, storeName), chunk, tempPath});
      return false;
    }
  }

  /**
   * Notifies stop to all chunks of an account on DNs.
   */
  private void notifyStopJobToAllChunks(String serviceName, String storeName, JSONArray chunkDetails) {
    LOGGER.log(Level.INFO, "{0}Killing all {1} chunk jobs on DNs", new Object[]{logTag(serviceName, storeName), chunkDetails.length()});
    for (int i = 0; i < chunkDetails.length(); i++) {
      JSONObject chunkDetail = chunkDetails.getJSONObject(i);
      String chunkID = chunkDetail.getString("blockID");
      int state = chunkDetail.getInt("UpgradeState");
      // Only stop chunks that were actually started
      if (state != UpgradeConstants.UpgradeState.UPGRADE_NOT_STARTED.getState()) {
        String chosenReplication = chunkDetail.getString("CHOSEN_REPLICATION");
        try {
          JSONObject killResponse = L4L9UpgradeUtil.killJob(serviceName, storeName, chunkID, chosenReplication, clientType);
          LOGGER.log(Level.INFO, "{0}Kill sent for chunk {1} on DN={2} response={3}", new Object[]{logTag(serviceName, storeName), chunkID, chosenReplication, killResponse.toString()});
        } catch (Exception e) {
          LOGGER.log(Level.SEVERE, "{0}Failed to kill chunk {1} on DN={2}: {3}", new Object[]{logTag(serviceName, storeName), chunkID, chosenReplication, e.getMessage()});
          LOGGER.log(Level.SEVERE, logTag(serviceName, storeName) + "Kill exception for chunk " + chunkID + ":", e);
        }
      }
    }
  }

  /**
   * Verifies all chunks are healthy by checking actual path: blocks exist and have liveDoc > 0.
   * Returns null if all chunks verified, or error message string if any chunk failed.
   *
   * Checks:
   * 1. Number of actual-path blocks matches tracking table blocks (count check)
   * 2. For each actual-path block: all locations (or just primary, based on config) return liveDoc > 0
   */
  private String verifyBlocksAfterRename(String serviceName, String storeName, JSONArray chunkDetails) {
    try {
      // Get all blocks at actual path from DFS
      List<BlockInfo> actualPathBlocks = DFSUtil.getChunkList(clientType, storeName, serviceName);
      // A null or empty listing is reported as a failure rather than as a vacuous pass.
      if (actualPathBlocks == null || actualPathBlocks.isEmpty()) {
        return "No blocks found at actual path for " + storeName;
      }

      // Check block count matches tracking table
      int expectedCount = chunkDetails.length();
      int actualCount = actualPathBlocks.size();
      // The count check includes every tracking row, so one block missing at the actual path fails
      // the whole account.
      if (actualCount != expectedCount) {
        return "Block count mismatch: expected=" + expectedCount + " actual=" + actualCount;
      }

      // For each block: verify all locations (or primary only) return liveDoc > 0
      for (BlockInfo block : actualPathBlocks) {
        String blockId = block.getBlockId();
        String[] locations = block.getLocations();
        boolean verifyAll = L4L9UpgradeUtil.isPostRenameVerifyAllLocations();
        // When only the primary is checked, locations[0] is used. An empty locations array throws,
        // and the catch below turns that into an error message.
        int locationCount = verifyAll ? locations.length : 1;

        for (int i = 0; i < locationCount; i++) {
          String dn = locations[i];
          int liveDoc = ValidateDocsCount
              .getNoOfResultsFromIndex(serviceName, storeName, clientType, "*:*",
                  null, block, dn, true, null);
          // Zero live documents fails verification, and so does any negative result. For example,
          // liveDoc=0 returns "Block b1 on DN=dn1 has liveDoc=0".
          if (liveDoc <= 0) {
            return "Block " + blockId + " on DN=" + dn + " has liveDoc=" + liveDoc;
          }
          LOGGER.log(Level.INFO, "{0}Block {1} verified on location {2}: liveDoc={3}",
              new Object[]{logTag(serviceName, storeName), blockId, dn, liveDoc});
        }
      }
      LOGGER.log(Level.INFO, "{0}All {1} blocks verified at actual path", new Object[]{logTag(serviceName, storeName), actualCount});
      return null;
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, logTag(serviceName, storeName) + "Post-rename verification exception:", e);
      return "Exception during verification: " + e.getMessage();
    }
  }

  /**
   * Gets the shared UnzipOperationHandler from the UnzipRequestController.
   */
  private UnzipOperationHandler getUnzipHandler() {
    return unzipRequestController.getUnzipHandler();
  }

  /**
   * This renders the full trace as text so it can be stored with the FAILED record.
   */
  private static String getStackTraceString(Exception e) {
    StringWriter sw = new StringWriter();
    e.printStackTrace(new PrintWriter(sw));
    return sw.toString();
  }
}
