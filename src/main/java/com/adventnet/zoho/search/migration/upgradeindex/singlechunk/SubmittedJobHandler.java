package com.adventnet.zoho.search.migration.upgradeindex.singlechunk;

import com.adventnet.zoho.search.dfs.upgrade.UpgradeConstants;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.migration.IndexMigrationUtil;
import com.adventnet.zoho.search.migration.ValidateDocsCount;
import com.adventnet.zoho.search.migration.upgradeindex.DontRetryException;
import com.adventnet.zoho.search.migration.upgradeindex.L4L9UpgradeUtil;
import com.adventnet.zoho.search.migration.upgradeindex.UnzipOperationHandler;
import com.adventnet.zoho.search.migration.upgradeindex.UnzipRequestController;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Periodically polls the submitted upgrade jobs of a data node and processes their status.
 */
public class SubmittedJobHandler implements Runnable {
    private static final Logger LOGGER = Logger.getLogger(SubmittedJobHandler.class.getName());
    private static final String LOG_PREFIX = "UpgradeIndexLog SubmittedJobHandler: ";


    private final int clientType;
    /**
     * These flags are atomic because pause, resume and stop run on other threads than run.
     */
    private final AtomicBoolean isPaused = new AtomicBoolean(false);
    private final AtomicBoolean isStopped = new AtomicBoolean(false);
    private final String dataNodeIP;
    private final UnzipRequestController unzipRequestController;

    // Worker thread pool for parallel processing of jobs
    private final ThreadPoolExecutor workerPool;

    public SubmittedJobHandler(String dataNodeIP, int clientType) {
        this.dataNodeIP = dataNodeIP;
        this.clientType = clientType;

        // Initialize the UnzipRequestController for this clientType and start its poller
        unzipRequestController = UnzipRequestController.getInstance(clientType);
        unzipRequestController.initPoller();

        // Worker pool with configured threads
        int workerThreads = L4L9UpgradeUtil.getScPollerWorkerThreads();
        // Core and maximum sizes are equal, so the pool has a fixed thread count. The queue is
        // unbounded, so every submit is accepted while the pool is running. The zero keep-alive
        // has no effect because core threads do not time out.
        workerPool = new ThreadPoolExecutor(
            workerThreads,
            workerThreads,
            0L,
            TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>()
        );

        LOGGER.log(Level.INFO, "{0}Initialized for DN={1} clientType={2} workerThreads={3}",
            new Object[] {LOG_PREFIX, dataNodeIP, clientType, workerThreads});
    }

    /**
     * Gets the UnzipOperationHandler from this instance's UnzipRequestController.
     */
    private UnzipOperationHandler getUnzipHandler() {
        return unzipRequestController.getUnzipHandler();
    }

    /**
     * Pauses the polling thread.
     */
    public void pause() {
        isPaused.set(true);
        LOGGER.log(Level.INFO, "{0}DN={1} Handler PAUSED", new Object[] {LOG_PREFIX, dataNodeIP});
    }

    /**
     * Resumes the polling thread.
     */
    public void resume() {
        // Dynamically check and resize worker pool if config value changed
        int newThreadCount = L4L9UpgradeUtil.getScPollerWorkerThreads();
        // The pool is resized only here, while polling is paused, and core and maximum are set to
        // the same value.
        int currentThreadCount = workerPool.getCorePoolSize();

        if (newThreadCount != currentThreadCount) {
            if (newThreadCount > workerPool.getMaximumPoolSize()) {
                workerPool.setMaximumPoolSize(newThreadCount);
            }
            workerPool.setCorePoolSize(newThreadCount);
            workerPool.setMaximumPoolSize(newThreadCount);
            LOGGER.log(Level.INFO, "{0}DN={1} Worker pool resized from {2} to {3}",
                new Object[] {LOG_PREFIX, dataNodeIP, currentThreadCount, newThreadCount});
        }

        isPaused.set(false);
        LOGGER.log(Level.INFO, "{0}DN={1} Handler RESUMED (workerThreads={2})",
            new Object[] {LOG_PREFIX, dataNodeIP, newThreadCount});
    }

    /**
     * Stops the polling thread permanently.
     */
    public void stop() {
        isStopped.set(true);
        // shutdown lets queued jobs finish but rejects new ones. A cycle that submits after this
        // gets a RejectedExecutionException. The loop's outer catch logs it, and then the
        // isStopped check ends the loop.
        workerPool.shutdown();
        LOGGER.log(Level.INFO, "{0}DN={1} Handler STOP requested, worker pool shutdown initiated",
            new Object[] {LOG_PREFIX, dataNodeIP});

    }

    @Override
    public void run() {
        LOGGER.log(Level.INFO, "{0}DN={1} Handler thread STARTED", new Object[] {LOG_PREFIX, dataNodeIP});

        try {
        while (!isStopped.get()) {
            if (isPaused.get()) {
                try {
                    // Use reduced break time when paused
                    Thread.sleep(5000); // 5 seconds when paused
                } catch (InterruptedException e) {
                    // The interrupt flag is restored before leaving the loop, so the finally logs
                    // the stop.
                    Thread.currentThread().interrupt();
                    break;
                }
                continue;
            }
            try {
                UpgradeIndexBean upgradeBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
                // Fetch SUBMITTED/IN_PROGRESS jobs
                JSONArray jobsListFromDB = upgradeBean.checkAndFetchSubmittedJobs(dataNodeIP);
                long currentTime = System.currentTimeMillis();
                if (jobsListFromDB.length() > 0) {
                    LOGGER.log(Level.INFO, "{0}DN={1} Polling {2} submitted jobs",
                        new Object[] {LOG_PREFIX, dataNodeIP, jobsListFromDB.length()});
                }
                // Submit each job for parallel processing
                List<Future<?>> futures = new ArrayList<>();
                for (int i = 0; i < jobsListFromDB.length(); i++) {
                    JSONObject job = jobsListFromDB.getJSONObject(i);
                    // job is a fresh local on each pass, so each task captures its own row.
                    futures.add(workerPool.submit(() -> {
                        processJob(job);
                    }));
                }
                // Wait for all jobs to complete before next poll
                for (Future<?> future : futures) {
                    try {
                        future.get();
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "{0}DN={1} Worker thread exception: {2}",
                            new Object[] {LOG_PREFIX, dataNodeIP, e.getMessage()});
                    }
                }
                // Break time between polling cycles
                long breakTimeMs = L4L9UpgradeUtil.getScPollerBreakTimeMs();
                takeBreak(breakTimeMs);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "{0}DN={1} Exception in handler loop: {2}",
                    new Object[] {LOG_PREFIX, dataNodeIP, e.getMessage()});
                LOGGER.log(Level.SEVERE, LOG_PREFIX + "DN=" + dataNodeIP + " Exception details:", e);
                // Break on exception with longer pause
                takeBreak(L4L9UpgradeUtil.getScPollerBreakTimeMs() + 2000);
            }
        }
        } finally {
            LOGGER.log(Level.INFO, "{0}DN={1} clientType={2} Handler thread STOPPED",
                new Object[] {LOG_PREFIX, dataNodeIP, clientType});
        }
    }

    /**
     * Process a single submitted job.
     * Runs on worker thread.
     */
    private void processJob(JSONObject job) {
        String serviceName = null;
        String storeName = null;
        String blockID = null;
        String logTag = LOG_PREFIX;
        // -1 stands for "UpgradeState not read yet". If the job row fails before that field is
        // read, the names may still be null, and the failure path below then skips every DB and
        // DFS write.
        int state = -1;

        try {
            UpgradeIndexBean upgradeBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
            blockID = job.getString("blockID");
            serviceName = job.getString("service");
            storeName = job.getString("store_name");
            logTag = "upgrade_" + serviceName + "_" + storeName + " " + LOG_PREFIX;
            state = job.getInt("UpgradeState");

            // NOT_STARTED rows returned for this data node are handled as orphans, then the method
            // returns.
            if (state == UpgradeConstants.UpgradeState.UPGRADE_NOT_STARTED.getState()) {
                LOGGER.log(Level.INFO, "{0}DN={1} Found orphan job (NOT_STARTED with UPGRADED_REPLICATION): service={2} store={3}",
                    new Object[] {logTag, dataNodeIP, serviceName, storeName});
                handleOrphanJob(upgradeBean, serviceName, storeName, blockID, job);
                return;
            }

            if (state == UpgradeConstants.UpgradeState.UNZIP_STARTED.getState()) {
                LOGGER.log(Level.FINE, "{0}DN={1} Handling UNZIP_STARTED: service={2} store={3}",
                    new Object[] {logTag, dataNodeIP, serviceName, storeName});
                handleUnzipStartedState(upgradeBean, serviceName, storeName, blockID);
                return;
            }

            if (state == UpgradeConstants.UpgradeState.L9_INDEX_GENERATED.getState()) {
                LOGGER.log(Level.INFO, "{0}DN={1} Handling L9_INDEX_GENERATED (resume): service={2} store={3}",
                    new Object[] {logTag, dataNodeIP, serviceName, storeName});
                handleL9IndexGeneratedState(upgradeBean, serviceName, storeName, blockID);
                return;
            }

            // Normal flow - poll DFS for job status
            LOGGER.log(Level.FINE, "{0}DN={1} Polling status: service={2} store={3} block={4}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName, blockID});

            JSONObject jobStatus = L4L9UpgradeUtil.getMigrationStatus(serviceName, storeName, blockID, dataNodeIP, clientType);
            String status = jobStatus.getString("STATUS");

            if (status.equals("completed")) {
                LOGGER.log(Level.INFO, "{0}DN={1} Job COMPLETED: service={2} store={3}",
                    new Object[] {logTag, dataNodeIP, serviceName, storeName});
                int newState = handleDfsCompleted(upgradeBean, serviceName, storeName, blockID, jobStatus);
                if (newState != -1) {
                    // -1 means handleDfsCompleted made no DB change, so the state read from the
                    // row is kept.
                    state = newState; // Update local state for the retry check on exception
                }
            } else if (status.equals("failed")) {
                handleFailedJob(upgradeBean, serviceName, storeName, jobStatus);
            } else if (status.equals("unknown")) {
                // Job not found on DFS
                // Check if snapshotId is available for resume
                if (job.has("snapshotid") && !job.isNull("snapshotid")) {
                    LOGGER.log(Level.INFO, "{0}DN={1} Job status UNKNOWN, resuming: service={2} store={3}",
                        new Object[] {logTag, dataNodeIP, serviceName, storeName});
                    // threadCount is read with getInt, so a row without it throws. The state-based
                    // rule in the general catch then decides.
                    resumeJob(job.getString("service"), job.getString("store_name"), job.getString("blockID"),
                             job.getString("snapshotid"), job.getInt("threadCount"));
                } else {
                    // snapshotId is null - cannot resume, must fail this job
                    String failMsg = "Job status UNKNOWN and SNAPSHOT_ID missing in DB - cannot resume";
                    LOGGER.log(Level.SEVERE, "{0}DN={1} {2}: service={3} store={4}",
                        new Object[] {logTag, dataNodeIP, failMsg, serviceName, storeName});
                    // No stack trace exists here, so null is stored.
                    upgradeBean.updateJobAsFailed(serviceName, storeName, failMsg, null);
                }
            } else {
                LOGGER.log(Level.FINE, "{0}DN={1} Job IN_PROGRESS: service={2} store={3}",
                    new Object[] {logTag, dataNodeIP, serviceName, storeName});
            }

        } catch (DontRetryException dre) {
            // DontRetryException: Manual intervention required
            LOGGER.log(Level.SEVERE, "{0}DN={1} DontRetryException (will not retry): service={2} store={3} error={4}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName, dre.getMessage()});
            try {
                UpgradeIndexBean bean = L4L9UpgradeUtil.getUpgradeBean(clientType);
                bean.updateJobAsFailed(serviceName, storeName, dre.getMessage(), getStackTraceString(dre));
            } catch (Exception failEx) {
                LOGGER.log(Level.SEVERE, "{0}DN={1} Failed to mark DontRetry as failed: service={2} store={3}",
                    new Object[] {logTag, dataNodeIP, serviceName, storeName});
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "{0}DN={1} Exception processing job: service={2} store={3} error={4}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName, e.getMessage()});
            LOGGER.log(Level.SEVERE, logTag + "DN=" + dataNodeIP + " Exception details:", e);

            // RULE 1: these states are kept unchanged and retried next cycle
            if (state == UpgradeConstants.UpgradeState.L9_INDEX_GENERATED.getState() ||
                state == UpgradeConstants.UpgradeState.UNZIP_STARTED.getState() ||
                state == UpgradeConstants.UpgradeState.UPGRADE_STARTED.getState() ||
                state == UpgradeConstants.UpgradeState.UPGRADE_NOT_STARTED.getState()) {
                LOGGER.log(Level.WARNING, "{0}DN={1} Keeping state {2} for retry: service={3} store={4}",
                    new Object[] {logTag, dataNodeIP, state, serviceName, storeName});
                // Do NOT change state - will retry next cycle
                return;
            }

            // RULE 2: Other states → mark job as FAILED, account stays locked

            // Update DB first, then remove from DFS (if both operations succeed)
            boolean dbUpdated = false;

            // Without both names there is no row to update, so nothing is written and nothing is
            // removed.
            if (serviceName != null && storeName != null) {
                try {
                    UpgradeIndexBean bean = L4L9UpgradeUtil.getUpgradeBean(clientType);
                    // Mark job as FAILED (keeps account LOCKED)
                    bean.updateJobAsFailed(serviceName, storeName, e.getMessage(), getStackTraceString(e));
                    dbUpdated = true;
                    LOGGER.log(Level.INFO, "{0}DN={1} Marked job as FAILED (account locked for retry): service={2} store={3}",
                        new Object[] {logTag, dataNodeIP, serviceName, storeName});
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "{0}DN={1} Failed to mark job as failed: service={2} store={3}",
                        new Object[] {logTag, dataNodeIP, serviceName, storeName});
                    LOGGER.log(Level.SEVERE, logTag + "DN=" + dataNodeIP + " Mark failed exception details:", ex);
                    // Do NOT delete job from DFS if we failed to update DB
                    // State in DB is still current state, will retry next cycle
                } finally {
                    // Only delete from DFS if DB was successfully updated
                    if (dbUpdated && blockID != null) {
                        try {
                            L4L9UpgradeUtil.removeCompletedJob(serviceName, storeName, blockID, dataNodeIP, clientType);
                            LOGGER.log(Level.INFO, "{0}DN={1} Removed failed job from DFS: service={2} store={3}",
                                new Object[] {logTag, dataNodeIP, serviceName, storeName});
                        } catch (Exception deleteEx) {
                            LOGGER.log(Level.SEVERE, "{0}DN={1} Failed to remove job from DFS: service={2} store={3} error={4}",
                                new Object[] {logTag, dataNodeIP, serviceName, storeName, deleteEx.getMessage()});
                            LOGGER.log(Level.SEVERE, logTag + "DN=" + dataNodeIP + " Remove job exception details:", deleteEx);
                        }
                    }
                }
            }
        }
    }

    /**
     * Handle orphan job recovery.
     * Orphan = NOT_STARTED state with UPGRADED_REPLICATION (dataNode chosen but restart before STARTED).
     */
    private void handleOrphanJob(UpgradeIndexBean upgradeBean, String serviceName,
                                  String storeName, String blockID, JSONObject job) throws Exception {
        String logTag = "upgrade_" + serviceName + "_" + storeName + " " + LOG_PREFIX;

        boolean markedStarted = false;
        try {
            JSONObject jobStatus = L4L9UpgradeUtil.getMigrationStatus(serviceName, storeName, blockID, dataNodeIP, clientType);
            String status = jobStatus.getString("STATUS");

            // Any status other than inProgress or completed is handled as failed or as not on DFS.
            if (!status.equals("inProgress") && !status.equals("completed")) {
                // Job not found on DFS or failed - reset for re-schedule
                if (status.equals("failed")) {
                    LOGGER.log(Level.WARNING, "{0}DN={1} Orphan job FAILED on DFS: service={2} store={3}",
                        new Object[] {logTag, dataNodeIP, serviceName, storeName});
                    handleFailedJob(upgradeBean, serviceName, storeName, jobStatus);
                } else {
                    // Status is "unknown" - job doesn't exist on DFS
                    LOGGER.log(Level.INFO, "{0}DN={1} Orphan job not found on DFS (UNKNOWN): service={2} store={3}. Resetting for reschedule.",
                        new Object[] {logTag, dataNodeIP, serviceName, storeName});
                    // The state is reset before the unlock, so the account is rescheduled from
                    // NOT_STARTED.
                    upgradeBean.clearChosenDNAndResetState(serviceName, storeName);

                    // Unlock account after clearing state - job not found on DFS
                    IndexMigrationUtil.unlockAllShardForMigration(storeName, serviceName, clientType == 2);
                }
            } else {
                // Job is running (inProgress) or completed on DFS, but DB is in NOT_STARTED state (stale)
                // Recover to UPGRADE_STARTED so normal polling resumes
                long snapshotId = jobStatus.getLong("snapshotid");
                int threadCount = jobStatus.getInt("threadCount");
                String snapID = String.valueOf(snapshotId);

                // The job is moved to STARTED only when the snapshot and the current index agree
                // on both live and deleted counts. Any mismatch or lookup error leads to a kill
                // and reset instead.
                if(verifySnapShotAndActualLiveDocs(serviceName, storeName, blockID, snapshotId)){
                    // Verification PASSED - update DB to STARTED
                    upgradeBean.updateChosenDNAndMarkJobAsStarted(serviceName, storeName, blockID, dataNodeIP, snapID, threadCount);
                    markedStarted = true;
                    LOGGER.log(Level.INFO, "{0}DN={1} Orphan job recovered to STARTED (DFS status={2}, verified): service={3} store={4}",
                        new Object[] {logTag, dataNodeIP, status, serviceName, storeName});
                    // If DFS already says completed, transition immediately to avoid a full poll-interval delay
                    if (status.equals("completed")) {
                        LOGGER.log(Level.INFO, "{0}DN={1} Orphan job COMPLETED on DFS, transitioning: service={2} store={3}",
                            new Object[] {logTag, dataNodeIP, serviceName, storeName});
                        // The return value is ignored because the DB was already moved to STARTED
                        // above. If this call throws, the catch below rethrows without killing
                        // the job or resetting the DB, because STARTED was written.
                        handleDfsCompleted(upgradeBean, serviceName, storeName, blockID, jobStatus);
                    }
                }
                else {
                    // Verification FAILED - DocCount mismatch (status is inProgress or completed)
                    // Job might be still in progress while we are polling
                    // Kill the job on DFS and reset DB so it gets rescheduled cleanly
                    LOGGER.log(Level.WARNING, "{0}DN={1} Orphan job verification FAILED (doc count mismatch, status={2}): service={3} store={4}. Killing job and resetting state.",
                        new Object[] {logTag, dataNodeIP, status, serviceName, storeName});

                    // Kill job on DFS and reset DB state for reschedule
                    killJobAndResetState(upgradeBean, serviceName, storeName, blockID);
                    // No retry - next polling cycle will reschedule
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "{0}DN={1} Exception handling orphan job: service={2} store={3} error={4}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName, e.getMessage()});
            LOGGER.log(Level.SEVERE, logTag + "DN=" + dataNodeIP + " Orphan job exception details:", e);

            if (markedStarted) {
                throw e;
            }

            // Before STARTED is written, an exception still kills the job and resets state for reschedule
            try {
                killJobAndResetState(upgradeBean, serviceName, storeName, blockID);
            } catch (Exception resetEx) {
                LOGGER.log(Level.SEVERE, "{0}DN={1} Failed to kill and reset orphan job state: service={2} store={3}",
                    new Object[] {logTag, dataNodeIP, serviceName, storeName});
                LOGGER.log(Level.SEVERE, logTag + "DN=" + dataNodeIP + " Kill and reset exception details:", resetEx);
            }
        }
    }


    /**
     * Kill job on DFS if present and reset DB state to defaults.
     * Used when orphan job verification fails (doc count mismatch) or any exception occurs.
     * This ensures account will be rescheduled in the next polling cycle.
     * - Kill job on DFS
     * - Delete job entry from DFS (ignore failure)
     * - Clear chosenDN and reset DB state
     * - Unlock the account
     */
    private void killJobAndResetState(UpgradeIndexBean upgradeBean, String serviceName,
                                       String storeName, String blockID) {
        String logTag = "upgrade_" + serviceName + "_" + storeName + " " + LOG_PREFIX;

        try {
            // Step 1: Kill job on DFS if present
            LOGGER.log(Level.INFO, "{0}DN={1} Killing orphan job on DFS: service={2} store={3} block={4}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName, blockID});

            // The kill result is only logged. If killJob throws, the DFS entry is not removed, and
            // the catch below still clears the DB and unlocks the account.
            JSONObject killResult = L4L9UpgradeUtil.killJob(serviceName, storeName, blockID, dataNodeIP, clientType);

            LOGGER.log(Level.INFO, "{0}DN={1} Kill job result: service={2} store={3} status={4}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName, killResult.optString("STATUS")});

            // Step 2: Delete job entry from DFS (ignore failure)
            try {
                L4L9UpgradeUtil.removeCompletedJob(serviceName, storeName, blockID, dataNodeIP, clientType);
                LOGGER.log(Level.INFO, "{0}DN={1} Removed job entry from DFS: service={2} store={3}",
                    new Object[] {logTag, dataNodeIP, serviceName, storeName});
            } catch (Exception removeEx) {
                LOGGER.log(Level.SEVERE, "{0}DN={1} Failed to remove job entry from DFS (may not exist): service={2} store={3}",
                    new Object[] {logTag, dataNodeIP, serviceName, storeName});
                LOGGER.log(Level.SEVERE, logTag + "DN=" + dataNodeIP + " Remove job entry exception details:", removeEx);
            }

            // Step 3: Clear chosenDN and reset DB state to defaults
            upgradeBean.clearChosenDNAndResetState(serviceName, storeName);

            LOGGER.log(Level.INFO, "{0}DN={1} Reset DB state to defaults: service={2} store={3}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName});

            // Step 4: Unlock account after clearing state
            IndexMigrationUtil.unlockAllShardForMigration(storeName, serviceName, clientType == 2);

            LOGGER.log(Level.INFO, "{0}DN={1} Unlocked account after kill and reset: service={2} store={3}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName});

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "{0}DN={1} Exception during killJobAndResetState: service={2} store={3} error={4}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName, e.getMessage()});
            LOGGER.log(Level.SEVERE, logTag + "DN=" + dataNodeIP + " killJobAndResetState exception details:", e);

            // Even if kill/remove fails, try to reset state so account can be rescheduled
            try {
                upgradeBean.clearChosenDNAndResetState(serviceName, storeName);
                IndexMigrationUtil.unlockAllShardForMigration(storeName, serviceName, clientType == 2);
            } catch (Exception resetEx) {
                LOGGER.log(Level.SEVERE, "{0}DN={1} Failed to reset state after kill failure: service={2} store={3}",
                    new Object[] {logTag, dataNodeIP, serviceName, storeName});
                LOGGER.log(Level.SEVERE, logTag + "DN=" + dataNodeIP + " Reset state exception details:", resetEx);
            }
        }
    }

    private boolean verifySnapShotAndActualLiveDocs(String serviceName, String storeName, String blockID, long snapshotId){
        String logTag = "upgrade_" + serviceName + "_" + storeName + " " + LOG_PREFIX;
        try {
            JSONObject docCountWithSnapshot = L4L9UpgradeUtil.fetchDocCountWithSnapshot(serviceName, storeName, blockID, dataNodeIP, snapshotId, clientType);
            JSONObject docCountWithoutSnapshot = L4L9UpgradeUtil.fetchDocCount(serviceName, storeName, blockID, dataNodeIP, clientType);

            // getInt values are widened to long. A missing key throws, and the catch returns
            // false.
            long liveWithSnapshot = docCountWithSnapshot.getInt("liveDocInIndex");
            long liveWithoutSnapshot = docCountWithoutSnapshot.getInt("liveDocInIndex");
            long totalWithSnapshot = docCountWithSnapshot.getInt("totalDocInIndex");
            long totalWithoutSnapshot = docCountWithoutSnapshot.getInt("totalDocInIndex");

            LOGGER.log(Level.INFO, "{0}DN={1} Snapshot verification: service={2} store={3} block={4} snapshotId={5} " +
                    "liveWithSnap={6} liveWithoutSnap={7} totalWithSnap={8} totalWithoutSnap={9}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName, blockID, snapshotId,
                    liveWithSnapshot, liveWithoutSnapshot, totalWithSnapshot, totalWithoutSnapshot});

            // Compare live and deleted doc counts
            long deletedWithSnapshot = totalWithSnapshot - liveWithSnapshot;
            long deletedWithoutSnapshot = totalWithoutSnapshot - liveWithoutSnapshot;

            if (liveWithSnapshot != liveWithoutSnapshot || deletedWithSnapshot != deletedWithoutSnapshot) {
                LOGGER.log(Level.WARNING, "{0}DN={1} Snapshot verification MISMATCH: service={2} store={3} " +
                        "liveDiff={4} deletedDiff={5}",
                    new Object[] {logTag, dataNodeIP, serviceName, storeName,
                        (liveWithoutSnapshot - liveWithSnapshot),
                        (deletedWithoutSnapshot - deletedWithSnapshot)});
                return false;
            }
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "{0}DN={1} Exception during snapshot verification: service={2} store={3} error={4}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName, e.getMessage()});
            LOGGER.log(Level.SEVERE, logTag + "DN=" + dataNodeIP + " Snapshot verification exception details:", e);
        }
        // Any exception counts as a failed verification. The caller then kills the job rather than
        // trusting it.
        return false;
    }

    /**
     * Handle DFS completed state - transition to next phase.
     * Returns the new UpgradeState constant if a transition occurred, or -1 if no DB change was made.
     */
    private int handleDfsCompleted(UpgradeIndexBean upgradeBean, String serviceName,
                                           String storeName, String blockID, JSONObject jobStatus) throws Exception {
        String logTag = "upgrade_" + serviceName + "_" + storeName + " " + LOG_PREFIX;

        // Check if isZipTransfer is true in DETAILS
        boolean isZipTransfer = jobStatus.getJSONObject("DETAILS").optBoolean("isZipTransfer", false);

        LOGGER.log(Level.INFO, "{0}DN={1} Handling DFS completed: service={2} store={3} isZipTransfer={4}",
            new Object[] {logTag, dataNodeIP, serviceName, storeName, isZipTransfer});

        if (isZipTransfer) {
            // Unzip flow - insert unzip jobs
            String tempPath = L4L9UpgradeUtil.getPathToReplicateUpgradedIndexTemporarily(serviceName);
            JSONObject insertResult = getUnzipHandler()
                .insertUnzipJobsForTempPath(serviceName, storeName, tempPath, blockID);

            if (insertResult.getString("STATUS").equals("ACCEPTED")) {
                // Update DB to UNZIP_STARTED state
                upgradeBean.updateJobAsUnzipStarted(serviceName, storeName);

                LOGGER.log(Level.INFO, "{0}DN={1} Unzip jobs inserted, marked UNZIP_STARTED: service={2} store={3}",
                    new Object[] {logTag, dataNodeIP, serviceName, storeName});
                return UpgradeConstants.UpgradeState.UNZIP_STARTED.getState();
            } else {
                // Unzip insertion failed - increment retry counter
                int maxUnzipInsertRetries = Integer.parseInt(SearchGridUtil.getConfValue(
                    "upgrade-max-unzip-insert-retries", "20"));

                upgradeBean.incrementScheduleRetryCount(
                    serviceName, storeName,
                    maxUnzipInsertRetries,
                    "Unzip job insertion failed: " + insertResult.optString("MESSAGE"),
                    insertResult.optString("STACKTRACE", null)
                );

                LOGGER.log(Level.WARNING, "{0}DN={1} Unzip job insertion failed (retry counter incremented, max={2}): service={3} store={4} error={5}",
                    new Object[] {logTag, dataNodeIP, maxUnzipInsertRetries, serviceName, storeName, insertResult.optString("MESSAGE")});
                // Do NOT change state - will retry
                return -1;
            }
        } else {
            // Non-zip flow - mark as L9_INDEX_GENERATED and continue to rename
            upgradeBean.updateJobAsL9IndexGenerated(serviceName, storeName);

            LOGGER.log(Level.INFO, "{0}DN={1} Marked L9_INDEX_GENERATED: service={2} store={3}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName});

            // Continue to rename operation
            handleL9IndexGeneratedState(upgradeBean, serviceName, storeName, blockID);
            // This is reached only if the rename returned normally. A rename exception propagates
            // to processJob with the local state still at its DB value.
            return UpgradeConstants.UpgradeState.L9_INDEX_GENERATED.getState();
        }
    }

    /**
     * Handle failed job - update DB state.
     * Account stays LOCKED, job marked as FAILED for manual retry (consistent with normal failure handling).
     */
    private void handleFailedJob(UpgradeIndexBean upgradeBean, String serviceName,
                                  String storeName, JSONObject jobStatus) throws Exception {
        String logTag = "upgrade_" + serviceName + "_" + storeName + " " + LOG_PREFIX;
        String blockID = null;
        boolean dbUpdated = false;

        try {
            JSONObject details = jobStatus.optJSONObject("DETAILS");
            if (details != null) {
                // The blockID here comes from the DFS DETAILS, not from the job row. Without it
                // the DFS entry is kept.
                blockID = details.optString("blockID", null);
            }
            String errorMsg = details != null ? details.optString("MESSAGE", null) : null;
            String stackTrace = details != null ? details.optString("STACKTRACE", null) : null;

            LOGGER.log(Level.SEVERE, "{0}DN={1} Job FAILED: service={2} store={3} error={4}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName, errorMsg});
            LOGGER.log(Level.SEVERE, "{0}DN={1} Failure stacktrace for {2}/{3}: {4}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName, stackTrace});

            // Mark job as FAILED (keeps account LOCKED, instead of unlocking)
            upgradeBean.updateJobAsFailed(serviceName, storeName, errorMsg, stackTrace);
            dbUpdated = true;

            LOGGER.log(Level.INFO, "{0}DN={1} Job marked FAILED (account locked for retry): service={2} store={3}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName});
        } finally {
            // Only delete from DFS if DB was successfully updated
            if (dbUpdated && blockID != null) {
                try {
                    L4L9UpgradeUtil.removeCompletedJob(serviceName, storeName, blockID, dataNodeIP, clientType);
                    LOGGER.log(Level.INFO, "{0}DN={1} Removed failed job from DFS: service={2} store={3}",
                        new Object[] {logTag, dataNodeIP, serviceName, storeName});
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "{0}DN={1} Failed to remove job from DFS: service={2} store={3} error={4}",
                        new Object[] {logTag, dataNodeIP, serviceName, storeName, e.getMessage()});
                    LOGGER.log(Level.SEVERE, logTag + "DN=" + dataNodeIP + " Remove job exception details:", e);
                }
            }
        }
    }

    /**
     * Handle UNZIP_STARTED state - check unzip status and cleanup if complete.
     * This state is reached when conversion completed on DFS and unzip jobs were inserted.
     */
    private void handleUnzipStartedState(UpgradeIndexBean upgradeBean, String serviceName,
                                         String storeName, String blockID) throws Exception {
        String logTag = "upgrade_" + serviceName + "_" + storeName + " " + LOG_PREFIX;

        String tempPath = L4L9UpgradeUtil.getPathToReplicateUpgradedIndexTemporarily(serviceName);

        // Get ALL replications for check (not just this DN)
        String chunkLogicalName = "/" + storeName + "/" + tempPath + "/";
        List<BlockInfo> tempPathChunks = DFSUtil.getChunkList(clientType, serviceName, chunkLogicalName, false);

        // A null chunk list and an empty one both mark the job failed. Both then return without
        // throwing, so processJob's retry rule does not apply.
        if (tempPathChunks == null) {
            String errMsg = "ChunkList is null for account " + storeName + ", service " + serviceName +
                " at tempPath " + tempPath + ". DFS returned null response.";
            LOGGER.log(Level.SEVERE, "{0}DN={1} {2}", new Object[] {logTag, dataNodeIP, errMsg});
            upgradeBean.updateJobAsFailed(serviceName, storeName, errMsg, null);
            return;
        }

        if (tempPathChunks.isEmpty()) {
            String errMsg = "ChunkList is empty for account " + storeName + ", service " + serviceName +
                " at tempPath " + tempPath + ". Upgraded index blocks may not have been replicated.";
            LOGGER.log(Level.SEVERE, "{0}DN={1} {2}", new Object[] {logTag, dataNodeIP, errMsg});
            upgradeBean.updateJobAsFailed(serviceName, storeName, errMsg, null);
            return;
        }

        // Check if unzip is complete
        boolean allCompleted = getUnzipHandler()
            .checkUnzipStatusForChunk(storeName, tempPathChunks.get(0).getBlockId());

        if (allCompleted) {
            LOGGER.log(Level.INFO, "{0}DN={1} Unzip completed for all replications: service={2} store={3}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName});

            // Mark as L9_INDEX_GENERATED
            upgradeBean.updateJobAsL9IndexGenerated(serviceName, storeName);

            LOGGER.log(Level.INFO, "{0}DN={1} Marked L9_INDEX_GENERATED (post-unzip): service={2} store={3}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName});

            // CLEANUP: Remove unzip completed jobs from all replications (so next run doesn't see orphan)
            getUnzipHandler().removeUnzipCompletedJobsFromAllReplications(serviceName, storeName, blockID, tempPath);

            // Continue to rename - handleL9IndexGeneratedState will clean up this DN's job, then do rename
            handleL9IndexGeneratedState(upgradeBean, serviceName, storeName, blockID);

            LOGGER.log(Level.INFO, "{0}DN={1} Unzip cleanup completed: service={2} store={3}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName});
        } else {
            LOGGER.log(Level.FINE, "{0}DN={1} Unzip still in progress: service={2} store={3}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName});
            // Unzip still in progress - do nothing, check again next cycle
        }
    }

    /**
     * Handle L9_INDEX_GENERATED state (resume after restart).
     * Remove completed job and do rename operation.
     */
    private void handleL9IndexGeneratedState(UpgradeIndexBean upgradeBean, String serviceName,
                                              String storeName, String blockID) throws Exception {
        String logTag = "upgrade_" + serviceName + "_" + storeName + " " + LOG_PREFIX;

        LOGGER.log(Level.INFO, "{0}DN={1} Resuming from L9_INDEX_GENERATED: service={2} store={3}",
            new Object[] {logTag, dataNodeIP, serviceName, storeName});

        // Remove completed job from DFS (IF/IFF it exists, else ignore)
        try {
            L4L9UpgradeUtil.removeCompletedJob(serviceName, storeName, blockID, dataNodeIP, clientType);
            LOGGER.log(Level.INFO, "{0}DN={1} Removed completed job from DFS: service={2} store={3}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName});
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "{0}DN={1} Failed to remove completed job from DFS (non-blocking): service={2} store={3} error={4}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName, e.getMessage()});
            // Non-blocking - continue with rename
        }

        // Do rename operation
        String tempPath = L4L9UpgradeUtil.getPathToReplicateUpgradedIndexTemporarily(serviceName);
        completeJobWithRename(upgradeBean, serviceName, storeName, blockID, tempPath);
    }

    //Completing Upgrade part//
    /**
     * Complete job with rename operation.
     * This renames the temporary upgraded index to actual directory.
     * Handles crash resume cases where rename may have already been completed.
     */
    private void completeJobWithRename(UpgradeIndexBean upgradeBean, String serviceName,
                                      String storeName, String blockID, String tempPath) throws Exception {
        String logTag = "upgrade_" + serviceName + "_" + storeName + " " + LOG_PREFIX;

        LOGGER.log(Level.INFO, "{0}DN={1} Starting rename operation: service={2} store={3} tempPath={4}",
            new Object[] {logTag, dataNodeIP, serviceName, storeName, tempPath});

        String dfsPathSuffix = IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, clientType);

        String backUpPath = DFSPathUtil.getTemporaryPath("backup", "-1");

        List<BlockInfo> singleReplicationBlockList = new ArrayList<>();
        List<BlockInfo> chunkListToUpgrade = DFSUtil.getChunkList(clientType, storeName, serviceName);

        // A single-chunk store must have at most one chunk. The job is marked failed here before
        // throwing, because processJob leaves L9_INDEX_GENERATED and UNZIP_STARTED unchanged on
        // exceptions.
        if(chunkListToUpgrade.size() > 1) {
            LOGGER.log(Level.SEVERE, "{0}DN={1} Multiple chunks found for single-chunk store: service={2} store={3} count={4}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName, chunkListToUpgrade.size()});
            String errMsg = "More than one chunk found for single replication store " + storeName +
                " count=" + chunkListToUpgrade.size();
            upgradeBean.updateJobAsFailed(serviceName, storeName, errMsg, null);
            throw new Exception(errMsg);
        }

        // Only chunks with a replica on this data node are backed up before the rename.
        for (BlockInfo blockInfo: chunkListToUpgrade){
            for(String location: blockInfo.getLocations()){
                if(location.equals(dataNodeIP)){
                    singleReplicationBlockList.add(blockInfo);
                    break;
                }
            }
        }

        // Check if temp blocks still exist (normal rename case)
        // If temp is empty, rename was already done (crash resume case)
        String tempChunkLogicalName = "/" + storeName + "/" + tempPath + "/";
        List<BlockInfo> tempPathBlocks = DFSUtil.getChunkList(clientType, serviceName, tempChunkLogicalName, false);

        // A null or empty temp listing is treated as a rename that already happened. This lets a
        // restart after step 2 go on to finalization without renaming again.
        if (tempPathBlocks != null && !tempPathBlocks.isEmpty()) {
            // Normal case - temp has blocks, do rename (not done yet)
            LOGGER.log(Level.INFO, "{0}DN={1} Renaming blocks: service={2} store={3} backupPath={4}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName, backUpPath});

            // STEP 1: Backup actual blocks from THIS DN only
            DFSUtil.renameSpecificBlocks(clientType, serviceName, storeName, singleReplicationBlockList, dfsPathSuffix, backUpPath);

            // STEP 2: Rename ENTIRE temp directory (ALL blocks on THIS DN) to actual
            DFSUtil.renameBlocks(clientType, serviceName, storeName, tempPath, dfsPathSuffix);
        } else {
            // Crash resume case - rename already done, temp empty, actual has blocks
            LOGGER.log(Level.INFO, "{0}DN={1} Rename already completed (temp empty, actual has blocks). " +
                "Proceeding with finalization: service={2} store={3}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName});
        }

        // Enable Lucene 9 before post-rename verification
        LuceneMigrationUtil.enableLucene9ForStoreName(serviceName, storeName, clientType);

        // Post-rename verification (enabled via config)
        if(L4L9UpgradeUtil.isPostRenameVerificationEnabled()) {
            List<BlockInfo> postRenameBlocks = DFSUtil.getChunkList(clientType, storeName, serviceName);
            if (postRenameBlocks == null || postRenameBlocks.isEmpty()) {
                String errMsg = "Post-rename verification failed: No blocks found at actual path for " + storeName;
                LOGGER.log(Level.SEVERE, "{0}DN={1} {2}", new Object[] {logTag, dataNodeIP, errMsg});
                upgradeBean.updateJobAsFailed(serviceName, storeName, errMsg, null);
                throw new Exception(errMsg);
            }
            for (BlockInfo block : postRenameBlocks) {
                // Verify either all locations or only the first replication
                String blockId = block.getBlockId();
                String[] locations = block.getLocations();
                boolean verifyAll = L4L9UpgradeUtil.isPostRenameVerifyAllLocations();
                // When verifyAll is off, only locations[0] is checked. For example, a block on 3
                // nodes gets 1 check instead of 3. Either way each block needs at least one
                // location.
                int locationCount = verifyAll ? locations.length : 1;
                for (int i = 0; i < locationCount; i++) {
                    String dn = locations[i];
                    int liveDoc = ValidateDocsCount.getNoOfResultsFromIndex(
                        serviceName, storeName, clientType, "*:*", null, block, dn, true, null);
                    // An index with zero live documents fails verification, like a missing one.
                    if (liveDoc <= 0) {
                        String errMsg = "Post-rename verification failed: Block " + blockId + " on DN=" + dn + " has liveDoc=" + liveDoc;
                        LOGGER.log(Level.SEVERE, "{0}DN={1} {2}", new Object[] {logTag, dataNodeIP, errMsg});
                        upgradeBean.updateJobAsFailed(serviceName, storeName, errMsg, null);
                        throw new Exception(errMsg);
                    }
                    LOGGER.log(Level.INFO, "{0}DN={1} Block {2} verified on location {3}: liveDoc={4}",
                        new Object[] {logTag, dataNodeIP, blockId, dn, liveDoc});
                }
            }
            LOGGER.log(Level.INFO, "{0}DN={1} Post-rename verification passed: service={2} store={3}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName});
        } else {
            LOGGER.log(Level.INFO, "{0}DN={1} Post-rename verification skipped (disabled via config): service={2} store={3}",
                new Object[] {logTag, dataNodeIP, serviceName, storeName});
        }

        // Mark job as completed
        upgradeBean.updateJobAsCompleted(serviceName, storeName);
        // Cleanup: Delete backup directory
        DFSUtil.deleteDFSDirectory(clientType, serviceName, storeName,  backUpPath, true);

        // UNLOCK the account before moving to completed table
        IndexMigrationUtil.unlockAllShardForMigration(storeName,serviceName, clientType == 2);

        // Move from active to completed table, delete from active table
        upgradeBean.moveToCompletedAndDeleteFromActiveTable(serviceName, storeName);

        LOGGER.log(Level.INFO, "{0}DN={1} Upgrade COMPLETED successfully: service={2} store={3}",
            new Object[] {logTag, dataNodeIP, serviceName, storeName});
    }


    private void resumeJob(String service, String store, String blockID, String snapID, int threadCount) throws Exception {
        String logTag = "upgrade_" + service + "_" + store + " " + LOG_PREFIX;

        LOGGER.log(Level.INFO, "{0}DN={1} Attempting resume: service={2} store={3} blockID={4}",
            new Object[] {logTag, dataNodeIP, service, store, blockID});

        int maxAutoRetries = 5;
        UpgradeIndexBean upgradeBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
        JSONObject details = upgradeBean.checkRetryEligiblityAndFetchDetails(service, store, maxAutoRetries);

        // Resume goes ahead only when details were returned and carry no retryEligible key. A null
        // result or that key sends the job to FAILED.
        if (details != null && !details.has("retryEligible")) {
            JSONObject blockVsSnapID = new JSONObject();
            // The snapshot ID must parse as a long. Otherwise NumberFormatException reaches
            // processJob's general catch.
            blockVsSnapID.put(blockID, Long.parseLong(snapID));

            JSONObject resumeCallResponse = L4L9UpgradeUtil.resumeMigrationJob(
                service, store, blockID, dataNodeIP, clientType, blockVsSnapID,
                L4L9UpgradeUtil.getPathToReplicateUpgradedIndexTemporarily(service), threadCount);

            String status = resumeCallResponse.getString("STATUS");

            if (status.equals("ACCEPTED")) {
                LOGGER.log(Level.INFO, "{0}DN={1} Resume ACCEPTED: service={2} store={3}",
                    new Object[] {logTag, dataNodeIP, service, store});
            } else if (status.equals("ERROR")) {
                // Resume failed - mark as FAILED with exception details
                String resumeErrMsg = resumeCallResponse.optString("MESSAGE");
                String resumeErrTrace = resumeCallResponse.optString("STACKTRACE");

                LOGGER.log(Level.SEVERE, "{0}DN={1} Resume FAILED: service={2} store={3} error={4}",
                    new Object[] {logTag, dataNodeIP, service, store, resumeErrMsg});

                upgradeBean.updateJobAsFailed(service, store,
                    "Resume failed for block " + blockID + " on DN=" + dataNodeIP + ": " + resumeErrMsg,
                    resumeErrTrace);
            } else {
                LOGGER.log(Level.WARNING, "{0}DN={1} Resume rejected: service={2} store={3} status={4}",
                    new Object[] {logTag, dataNodeIP, service, store, status});
            }
        } else {
            // Max auto-retries exceeded
            LOGGER.log(Level.WARNING, "{0}DN={1} Resume not eligible (max retries exceeded): service={2} store={3}",
                new Object[] {logTag, dataNodeIP, service, store});

            // Max auto-retries exceeded, mark as FAILED with existing exception details
            String existingMsg = details != null ? details.optString("EXCEPTION_MESSAGE", "Resume retries exhausted") : "Resume retries exhausted";
            // With no details, the message text is also stored as the trace.
            String existingTrace = details != null ? details.optString("EXCEPTION_TRACE", null) : "Resume retries exhausted";

            String failureMsg = "Max auto-retries (" + maxAutoRetries + ") exceeded. Last failure: " + existingMsg;

            upgradeBean.updateJobAsFailed(service, store, failureMsg, existingTrace);
        }
    }

    void takeBreak(long breakTimeMs){
        try{
            Thread.sleep(breakTimeMs);
        }
        catch(InterruptedException ex){
            // An interrupt during a break is logged and swallowed. The loop then ends only once
            // isStopped is set.
            LOGGER.log(Level.SEVERE,"Exception occurred at SubmittedJobHandler ",ex);
        }
    }

    /**
     * Extract stack trace from exception as string.
     */
    private static String getStackTraceString(Exception e) {
        // The full trace is stored as text with the FAILED state.
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    /**
     * Checks if handler is paused.
     */
    public boolean isPaused() {
        return isPaused.get();
    }

    /**
     * Checks if handler is stopped.
     */
    public boolean isStopped() {
        return isStopped.get();
    }
}
