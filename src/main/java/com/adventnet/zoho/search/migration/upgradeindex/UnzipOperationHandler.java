package com.adventnet.zoho.search.migration.upgradeindex;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.dfs.upgrade.UpgradeConstants;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.util.DFSUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles unzip operation lifecycle for upgrade index migration.
 * <p>
 *     Manages the unzip workflow:
 * <ul>
 *   <li>Insert unzip jobs for the chunk found on tempPath, one per replication</li>
 *   <li>Check unzip completion via UnzipAccountsBean</li>
 *   <li>Poll L4L9 endpoints for unzip status</li>
 *   <li>Submit unzip requests to L4L9 per replication</li>
 *   <li>Enforce a limit of unzip-thread jobs per replication</li>
 *   <li>Support threadSource tracking (UPGRADE_THREAD vs UNZIP_THREAD)</li>
 * </ul>
 * <p>
 *     Flow for unzip submission:
 * <ul>
 *   <li>Claim first: Attempt to claim job using claimUnzipJob(replication, threadSource)</li>
 *   <li>Submit to L4L9 with threadSource</li>
 *   <li>On failure: Revert claim to UPGRADE_NOT_STARTED; if no threads are idle, mark replication as busy</li>
 * </ul>
 * @see UpgradeConstants.ThreadSource
 */
public class UnzipOperationHandler {

    private static final Logger LOGGER = Logger.getLogger(UnzipOperationHandler.class.getName());

    /**
     * This limit counts UNZIP_THREAD jobs only. markReplicationAsBusy also writes this value to
     * block a replication.
     */
    private static final int MAX_UNZIP_JOBS_PER_REPLICATION = 2;

    private final int clientType;

    /**
     * Service "svc" and store "st" give the prefix "upgrade_svc_st ".
     */
    private static String logTag(String serviceName, String storeName) {
        return "upgrade_" + serviceName + "_" + storeName + " ";
    }
    // Count of UNZIP_THREAD jobs per replication; a replication at MAX_UNZIP_JOBS_PER_REPLICATION is saturated.
    private final Map<String, Integer> replicationJobCount;

    /**
     * Constructor for UnzipOperationHandler.
     *
     * @param clientType client type; 2 selects the main bean variant, anything else the DR variant
     */
    public UnzipOperationHandler(int clientType) {
        this.clientType = clientType;
        this.replicationJobCount = new ConcurrentHashMap<>();
    }

    public UnzipAccountsBean getUnzipAccountsBean() throws Exception {
        // Client type 2 selects the main bean; any other value selects the DR bean.
        return clientType == 2 ?
                (UnzipAccountsBean) BeanUtil.lookup("UnzipAccountsBeanMain", "searchdb") :
                (UnzipAccountsBean) BeanUtil.lookup("UnzipAccountsBeanDR", "searchdb");
    }

    /**
     * Inserts unzip jobs for the chunk on tempPath.
     * <p>
     *     Exactly one chunk is expected on tempPath; one row is inserted per replication
     *     location of that chunk.
     * <p>
     *     </p>
     * @param serviceName the service name
     * @param storeName the store name
     * @param tempPath the temporary path containing the chunk
     * @param chunkID the chunk ID
     * @return "STATUS" = (ACCEPTED or ERROR)
     * @throws Exception if insertion fails
     */
    public JSONObject insertUnzipJobsForTempPath(String serviceName, String storeName, String tempPath,
                                                  String chunkID) throws Exception
    {
        JSONObject response = new JSONObject();
        // The chunk is looked up by its logical path. Store "s1" and tempPath "t" give "/s1/t/".
        String chunkLogicalName = "/" + storeName + "/" + tempPath + "/";
        List<BlockInfo> tempPathChunks = DFSUtil.getChunkList(clientType, serviceName, chunkLogicalName, false);
        if (tempPathChunks == null || tempPathChunks.isEmpty()) {
            LOGGER.log(Level.WARNING, "{0}No chunks found for tempPath: {1}", new Object[]{logTag(serviceName, storeName), tempPath});
            response.put("STATUS", "ERROR");
            response.put("MESSAGE", "No chunks found for tempPath: " + tempPath);
            return response;
        }
        // With more than one chunk, nothing is inserted.
        if (tempPathChunks.size() > 1) {
            response.put("STATUS", "ERROR");
            response.put("MESSAGE", "Multiple chunks found in upgraded temp path: " + tempPath + ", expected only 1");
            return response;
        }

        BlockInfo blockInfo = tempPathChunks.get(0);
        UnzipAccountsBean unzipBean = getUnzipAccountsBean();
        boolean allInserted = true;
        // The row key uses the block id from BlockInfo, not the chunkID argument.
        String[] locations = blockInfo.getLocations();

        // One row is inserted per replication location, and a failed insert doesn't stop the rest.
        // Rows already inserted stay in place when the overall status is ERROR.
        for (String replication : locations) {
            boolean inserted = unzipBean.insertUnzipJob(
                    serviceName,
                    storeName,
                    blockInfo.getBlockId(),
                    replication,
                    tempPath
            );
            if (!inserted) {
                allInserted = false;
                LOGGER.log(Level.WARNING, "{0}Failed to insert unzip job for replication {1}", new Object[]{logTag(serviceName, storeName), replication});
            }
        }
        // When the chunk has no locations, the loop never runs and the result is ACCEPTED with no
        // rows inserted.
        if(allInserted){
            response.put("STATUS","ACCEPTED");
        }
        else{
            response.put("STATUS","ERROR");
            response.put("MESSAGE","Failed to insert unzip jobs for some replications");
        }
        return response;
    }

    /**
     * Checks if a chunk's unzip is complete.
     *
     * @param storeName the store name
     * @param chunkID the chunk ID
     * @return true if the unzip status for the chunk is UNZIP_COMPLETED
     * @throws Exception if check fails
     */
    public boolean checkUnzipStatusForChunk(String storeName, String chunkID) throws Exception {

        UnzipAccountsBean unzipBean = getUnzipAccountsBean();

        int status =unzipBean.getUnzipStatusForChunk(storeName, chunkID);
        // Any state other than UNZIP_COMPLETED returns false.
        return status == UpgradeConstants.UpgradeState.UNZIP_COMPLETED.getState()  ;
    }


    /**
     * @param replication the replication to check
     * @return true if there are pending jobs on the given replication
     * @throws Exception if check fails
     */
    public boolean hasPendingUnzipJobsForReplication(String replication) throws Exception {
        UnzipAccountsBean unzipBean = getUnzipAccountsBean();
        JSONArray pendingJobs = unzipBean.getPendingUnzipJobsForReplication(replication);
        // Returns true when at least one pending job exists for the replication.
        return pendingJobs.length() > 0;
    }

    /**
     * Signals that available threads exist on the given replication.
     *
     * @param replication the replication with available threads
     * @param availableCount number of idle threads on the replication
     * @return number of threads successfully used
     * @throws Exception if check fails
     */
    public int signalAvailableThreads(String replication, int availableCount) throws Exception {
        // A non-positive count returns 0 without touching the DB.
        if (availableCount <= 0) {
            return 0;
        }
        UnzipAccountsBean unzipBean = getUnzipAccountsBean();
        JSONArray pendingJobs = unzipBean.getPendingUnzipJobsForReplication(replication);
        // With no pending jobs, nothing is submitted and 0 is returned.
        if (pendingJobs.length() == 0) {
            LOGGER.log(Level.FINE, "No pending unzip jobs for replication {0}", replication);
            return 0;
        }
        int usedThreads = 0;
        // The loop stops when the accepted count reaches availableCount or the jobs run out. With
        // availableCount 3 and 5 pending jobs, at most 3 are accepted. Claimed or rejected jobs
        // don't use up a thread.
        for (int i = 0; i < pendingJobs.length() && usedThreads < availableCount; i++) {
            JSONObject job = pendingJobs.getJSONObject(i);
            // These reads sit outside the try, so a job row missing any of these keys throws out
            // of the whole method.
            String serviceName = job.getString("service");
            String storeName = job.getString("store_name");
            String chunkID = job.getString("blockID");
            String tempPath = job.getString("TEMP_PATH");

            // An exception on one job is logged, and the loop moves on to the next pending job.
            try {
                JSONObject response = submitUnzipToReplicationWithThreadSource(serviceName, storeName, tempPath, chunkID, replication, UpgradeConstants.ThreadSource.UPGRADE_THREAD);
                String status = response.getString("STATUS");
                String message = response.optString("MESSAGE", "");
                // Only ACCEPTED responses count as a used thread.
                if (status.equals("ACCEPTED")) {
                    usedThreads++;
                    LOGGER.log(Level.INFO, "{0}Submitted unzip job for {1}/{2} chunk {3} using UPGRADE_THREAD",
                            new Object[]{logTag(serviceName, storeName), storeName, serviceName, chunkID});
                } else if (message.equals("Job already claimed")) {
                    LOGGER.log(Level.FINE, "{0}Unzip job for chunk {1} already claimed, trying next", new Object[]{logTag(serviceName, storeName), chunkID});
                } else if (message.contains("No Unzip Threads are idle") || message.contains("No threads available")) {
                    LOGGER.log(Level.INFO, "{0}Replication {1} has no threads available, stopping", new Object[]{logTag(serviceName, storeName), replication});
                    // The rest of the pending jobs target the same replication, so they would be
                    // refused the same way.
                    break;
                } else {
                    LOGGER.log(Level.WARNING, "{0}Failed to submit unzip job for chunk {1} to replication {2}: {3}",
                            new Object[]{logTag(serviceName, storeName), chunkID, replication, message});
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "{0}Exception submitting unzip job to replication {1}: {2}",
                        new Object[]{logTag(serviceName, storeName), replication, e.getMessage()});
                String errMsg = logTag(serviceName, storeName) + "Submit unzip job exception details for replication " + replication + ":";
                LOGGER.log(Level.SEVERE, errMsg, e);
            }
        }
        LOGGER.log(Level.INFO, "signalAvailableThreads for replication {0}: available={1}, used={2}",
                new Object[]{replication, availableCount, usedThreads});
        return usedThreads;
    }

    /**
     * Checks if a replication can receive a new unzip submission.
     * Returns true if the replication has fewer than {@link #MAX_UNZIP_JOBS_PER_REPLICATION}
     * unzip-thread jobs, or if the count cannot be read from the DB.
     *
     * @param replication the replication to check
     * @return true when a new unzip job can be submitted to this replication
     */
    public boolean canSubmitUnzipToReplication(String replication) {
        // The map is read from the DB only the first time a replication is seen. After that, the
        // in-memory count is the only source, kept by increment, decrement and
        // markReplicationAsBusy. A failed DB read caches nothing, so the next call tries the DB
        // again.
        Integer count = replicationJobCount.get(replication);
        if (count == null) {
            // Only UNZIP_THREAD jobs are counted, upgrade threads are not counted
            try {
                int dbCount = getStartedUnzipJobCountForReplicationByThreadSource(replication,UpgradeConstants.ThreadSource.UNZIP_THREAD);
                replicationJobCount.put(replication, dbCount);
                return dbCount < MAX_UNZIP_JOBS_PER_REPLICATION;
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Failed to fetch unzip job count from DB for replication {0}: {1}", new Object[]{replication, e.getMessage()});
                String errMsg = "Fetch unzip job count exception details for replication " + replication + ":";
                LOGGER.log(Level.SEVERE, errMsg, e);
                // If the count can't be read, the submission is allowed. The claim in
                // submitUnzipToReplicationWithThreadSource still keeps the same job from being
                // submitted twice.
                return true;
            }
        }
        return count < MAX_UNZIP_JOBS_PER_REPLICATION;
    }

    /**
     * Increments the unzip job count for a replication.
     *
     * @param replication the replication to increment
     */
    public void incrementJobCount(String replication) {
        // compute on the ConcurrentHashMap updates one key atomically, so concurrent completions
        // and submissions don't lose counts.
        replicationJobCount.compute(replication, (k, v) -> (v == null) ? 1 : v + 1);
    }

    /**
     * Decrements the unzip job count for a replication, never below zero.
     *
     * @param replication the replication to decrement
     */
    public void decrementJobCount(String replication) {
        // A missing entry, 0 or 1 all become 0, so an unmatched decrement leaves an explicit zero
        // entry rather than a negative count. For example, 2 becomes 1 and 1 becomes 0.
        replicationJobCount.compute(replication, (k, v) -> (v != null && v > 1) ? v - 1 : 0);
    }

    /**
     * Marks a replication as busy, blocking new unzip submissions until the next completion.
     *
     * @param replication the replication to mark busy
     */
    public void markReplicationAsBusy(String replication) {
        // Setting the count to the limit makes canSubmitUnzipToReplication return false. One
        // UNZIP_THREAD completion or failure lowers it to 1, which reopens the replication.
        replicationJobCount.put(replication, MAX_UNZIP_JOBS_PER_REPLICATION);
    }

    // Submits with the default UNZIP_THREAD source
    public JSONObject submitUnzipToReplication(String serviceName, String storeName, String tempPath,
                                                String chunkID, String replication) throws Exception {
        // Jobs submitted through this path count toward MAX_UNZIP_JOBS_PER_REPLICATION.
        return submitUnzipToReplicationWithThreadSource(serviceName, storeName, tempPath, chunkID, replication, UpgradeConstants.ThreadSource.UNZIP_THREAD);
    }

    /**
     * Submits unzip job to L4L9 with threadSource tracking.
     * <p>
     *     Tries to claim the job first, then submits it to L4L9. If the submission is not
     *     accepted, the claim is reverted to UPGRADE_NOT_STARTED.
     * <p>
     *     </p>
     * @param serviceName the service name
     * @param storeName the store name
     * @param tempPath the temp path
     * @param chunkID the chunk ID
     * @param replication the replication to unzip on
     * @param threadSource the thread source (UPGRADE_THREAD or UNZIP_THREAD)
     * @return L4L9 REST response
     * @throws Exception if submission fails
     */
    public JSONObject submitUnzipToReplicationWithThreadSource(String serviceName, String storeName, String tempPath,
                                                String chunkID, String replication, UpgradeConstants.ThreadSource threadSource) throws Exception {
        JSONObject response = new JSONObject();
        UnzipAccountsBean unzipBean = getUnzipAccountsBean();
        // The claim must come before the L4L9 call, so two callers can't submit the same chunk and
        // replication. The "Job already claimed" message below is matched exactly in
        // signalAvailableThreads, so the two strings must stay identical.
        boolean claimed = unzipBean.claimUnzipJob(
                storeName,
                chunkID,
                replication,
                threadSource.getValue()
        );
        if(!claimed){
            LOGGER.log(Level.FINE, "{0}Unzip job for {1}/{2} chunk {3} replication {4} already claimed", new Object[]{logTag(serviceName, storeName), storeName, serviceName, chunkID, replication});
            response.put("STATUS", "ERROR");
            response.put("MESSAGE", "Job already claimed");
            return response;
        }
        // Call L4L9 to submit unzip with threadSource
        response = L4L9UpgradeUtil.submitUnzipJob(serviceName, storeName, tempPath, chunkID, replication,clientType, threadSource);
        // getString throws if the L4L9 response has no STATUS. In that case the claim is not
        // reverted here.
        if(response.getString("STATUS").equals("ACCEPTED")){
            // UPGRADE_THREAD submissions are not counted against MAX_UNZIP_JOBS_PER_REPLICATION.
            if (threadSource == UpgradeConstants.ThreadSource.UNZIP_THREAD) {
                incrementJobCount(replication);
            }
            LOGGER.log(Level.INFO, "{0}Submitted unzip job for {1}/{2} chunk {3} replication {4} with threadSource {5}", new Object[]{logTag(serviceName, storeName), storeName, serviceName, chunkID, replication, threadSource});
        } else{
            // Submission rejected: revert the claim to UPGRADE_NOT_STARTED so it can be retried later
            unzipBean.updateUnzipJobState(storeName, chunkID, replication, UpgradeConstants.UpgradeState.UPGRADE_NOT_STARTED.getState());
            LOGGER.log(Level.WARNING, "{0}Unzip submission failed for {1}/{2} chunk {3} replication {4}, reverting state", new Object[]{logTag(serviceName, storeName), storeName, serviceName, chunkID, replication});
            // Only UNZIP_THREAD submissions mark the replication busy. An UPGRADE_THREAD caller
            // handles the same messages by breaking out of its loop in signalAvailableThreads.
            // Both places match the same message substrings.
            if (threadSource == UpgradeConstants.ThreadSource.UNZIP_THREAD &&
                (response.optString("MESSAGE", "").contains("No Unzip Threads are idle") ||
                response.optString("MESSAGE", "").contains("No threads available"))) {
              markReplicationAsBusy(replication);
            }
        }
        return response;
    }

    /**
     * Polls L4L9 for unzip status of a specific replication.
     *
     * @param serviceName the service name
     * @param storeName the store name
     * @param tempPath the temp path
     * @param chunkID the chunk ID
     * @param replication the replication to poll
     * @return L4L9 status response
     * @throws Exception if poll fails
     */
    public JSONObject pollUnzipStatusFromReplication(String serviceName, String storeName, String tempPath,
                                                       String chunkID, String replication) throws Exception {
        // This only reads status from L4L9 and changes neither the job counts nor the DB rows.
        return L4L9UpgradeUtil.getUnzipStatus(serviceName, storeName, tempPath, chunkID, replication, clientType);
    }

    /**
     * Handles unzip completion.
     * <p>
     *     Marks the unzip job as completed. Decrements the replication job count for UNZIP_THREAD jobs.
     * <p>
     *     </p>
     * @param storeName the store name
     * @param chunkID the chunk ID
     * @param replication the replication that completed
     * @param threadSource the thread source (UPGRADE_THREAD or UNZIP_THREAD)
     * @throws Exception if update fails
     */
    public void handleUnzipCompletion(String storeName, String chunkID, String replication, UpgradeConstants.ThreadSource threadSource) throws Exception {
        // The count is released before the DB update, so it drops even if
        // updateUnzipJobAsCompleted throws.
        if (threadSource == UpgradeConstants.ThreadSource.UNZIP_THREAD) {
            decrementJobCount(replication);
        }
        UnzipAccountsBean unzipBean = getUnzipAccountsBean();
        unzipBean.updateUnzipJobAsCompleted(storeName, chunkID, replication);
    }

    /**
     * Handles unzip failure.
     * <p>
     *     Increments retry count and resets the job state for retry.
     *     Decrements the replication job count for UNZIP_THREAD jobs.
     * <p>
     *     </p>
     * @param storeName the store name
     * @param chunkID the chunk ID
     * @param replication the replication that failed
     * @param threadSource the thread source (UPGRADE_THREAD or UNZIP_THREAD)
     * @throws Exception if update fails
     */
    public void handleUnzipFailure(String storeName, String chunkID, String replication, UpgradeConstants.ThreadSource threadSource) throws Exception {
        // The count is released before the DB reset, so it drops even if the retry update throws.
        if (threadSource == UpgradeConstants.ThreadSource.UNZIP_THREAD) {
            decrementJobCount(replication);
        }
        UnzipAccountsBean unzipBean = getUnzipAccountsBean();
        unzipBean.incrementRetryCountAndResetState(storeName, chunkID, replication);
    }

    /**
     * Gets all pending unzip jobs.
     *
     * @return JSONArray of pending jobs
     * @throws Exception if query fails
     */
    public JSONArray getPendingUnzipJobs() throws Exception {
        UnzipAccountsBean unzipBean = getUnzipAccountsBean();
        return unzipBean.getAllPendingUnzipJobs();
    }

    /**
     * Deletes all unzip jobs for a chunk.
     *
     * @param storeName the store name
     * @param chunkID the chunk ID
     * @throws Exception if delete fails
     */
    public void deleteUnzipJobsForChunk(String storeName, String chunkID) throws Exception {
        UnzipAccountsBean unzipBean = getUnzipAccountsBean();
        unzipBean.deleteUnzipJobsForChunk(storeName, chunkID);
    }

    /**
     * Removes the unzip jobs for a chunk and the UnzipCompleted entry for it from all replications.
     * <p>
     *     Deletes the chunk's unzip jobs, then calls removeUnzipCompletedJob on L4L9 for every
     *     replication location of the chunk found on tempPath.
     * <p>
     *     </p>
     * @param serviceName the service name
     * @param storeName the store name
     * @param chunkID the chunk ID
     * @param tempPath the temp path (used to derive replications)
     * @throws Exception if removal fails
     */
    public void removeUnzipCompletedJobsFromAllReplications(String serviceName, String storeName,
                                                            String chunkID, String tempPath) throws Exception {
        // DB rows are deleted first, so they are gone even when no chunk is found below or the
        // L4L9 calls fail.
        deleteUnzipJobsForChunk(storeName, chunkID);
        List<BlockInfo> tempPathChunks = DFSUtil.getChunkList(clientType, storeName, tempPath);
        if (tempPathChunks == null || tempPathChunks.isEmpty()) {
            LOGGER.log(Level.WARNING, "{0}No chunks found for tempPath during removeUnzipCompletedJobs: {1}",
                    new Object[]{logTag(serviceName, storeName), tempPath});
            return;
        }
        // Replication locations are taken from the first chunk only.
        BlockInfo blockInfo = tempPathChunks.get(0);
        String[] locations = blockInfo.getLocations();
        for (String replication : locations) {
            try {
                JSONObject response = L4L9UpgradeUtil.removeUnzipCompletedJob(
                        serviceName, storeName, tempPath, chunkID, replication, clientType);
                LOGGER.log(Level.INFO, "{0}removeUnzipCompletedJob response for {1}/{2} chunk {3} replication {4}: {5}",
                        new Object[]{logTag(serviceName, storeName), storeName, serviceName, chunkID,
                                replication, response.getString("STATUS")});
            } catch (Exception e) {
                // Non-fatal: log and continue with the next replication
                LOGGER.log(Level.SEVERE, "{0}Failed to remove unzip completed job from replication {1}: {2}",
                        new Object[]{logTag(serviceName, storeName), replication, e.getMessage()});
                String errMsg = logTag(serviceName, storeName)
                        + "Remove unzip completed job exception details for replication " + replication + ":";
                LOGGER.log(Level.SEVERE, errMsg, e);
            }
        }
    }

    /**
     * Gets count of started unzip jobs for a replication.
     *
     * @param replication the replication
     * @return count of started jobs
     * @throws Exception if query fails
     */
    public int getStartedUnzipJobCountForReplication(String replication) throws Exception {
        UnzipAccountsBean unzipBean = getUnzipAccountsBean();
        return unzipBean.getStartedUnzipJobCountForReplication(replication);
    }

    /**
     * Gets count of started unzip jobs for a replication for a specific thread source.
     * @param replication the replication
     * @param threadSource the thread source to filter by
     * @return count of started jobs for the thread source
     * @throws Exception if query fails
     */
    public int getStartedUnzipJobCountForReplicationByThreadSource(String replication, UpgradeConstants.ThreadSource threadSource) throws Exception {
        UnzipAccountsBean unzipBean = getUnzipAccountsBean();
        return unzipBean.getStartedUnzipJobCountForReplicationByThreadSource(replication, threadSource.getValue());
    }
}
