package com.adventnet.zoho.search.migration.upgradeindex.singlechunk;

import com.adventnet.zoho.search.dfs.upgrade.UpgradeConstants;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.migration.IndexMigrationUtil;
import com.adventnet.zoho.search.migration.upgradeindex.DontRetryException;
import com.adventnet.zoho.search.migration.upgradeindex.L4L9UpgradeUtil;
import com.adventnet.zoho.search.migration.upgradeindex.UnzipOperationHandler;
import com.adventnet.zoho.search.migration.upgradeindex.UnzipRequestController;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * JobScheduler - Periodically checks for idle threads on its assigned DN and schedules new jobs
 * 
 * This class runs in a loop after initialization, currently set to 3 seconds intervals.
 * It checks for idle threads on its assigned DN and schedules new jobs if threads are available.
 * Jobs are prioritized by replication status (REPLICATION_1 -> REPLICATION_2 -> REPLICATION_3).
 * 
 */
public class JobScheduler implements Runnable {

    private static final Logger LOGGER = Logger.getLogger(JobScheduler.class.getName());
    private static final String LOG_PREFIX = "UpgradeIndexLog JobScheduler: ";
    
    // Default max threads per DN
    private static final int DEFAULT_MAX_THREADS_PER_DN = 10;
    
    private final int clientType;
    /**
     * pause() and stop() are called from other threads. The atomic flags make those changes
     * visible to the run loop without locking.
     */
    private final AtomicBoolean isPaused = new AtomicBoolean(false);
    private final AtomicBoolean isStopped = new AtomicBoolean(false);
    private final String dataNodeIP;
    private final UnzipRequestController unzipRequestController;
    private int maxThreadsPerDN = DEFAULT_MAX_THREADS_PER_DN;
    private long lastConfigRefreshTime = 0;
    

    private static final long CONFIG_REFRESH_INTERVAL_MS = 60000; // 1 minute
    
    // Column names
    public static final String SERVICE_NAME = "SERVICE_NAME";
    public static final String STORE_NAME = "STORE_NAME";
    public static final String CHUNK_ID = "CHUNK_ID";
    public static final String STATE = "STATE";
    public static final String RETRY_COUNT = "RETRY_COUNT";
    public static final String REPLICATION_1 = "REPLICATION_1";
    public static final String REPLICATION_2 = "REPLICATION_2";
    public static final String REPLICATION_3 = "REPLICATION_3";
    public static final String APPROX_DOC_COUNT = "APPROX_DOC_COUNT";
   
    
    public JobScheduler(String dataNodeIP, int clientType) {
        this.dataNodeIP = dataNodeIP;
        this.clientType = clientType;
        this.unzipRequestController = UnzipRequestController.getInstance(clientType);
        
        // Refresh max threads config
        refreshMaxThreadsConfig();
        
        LOGGER.log(Level.INFO, "{0}Initialized for DN={1} clientType={2} maxThreads={3}", 
            new Object[]{LOG_PREFIX, dataNodeIP, clientType, maxThreadsPerDN});
    }
    
    /**
     * Refresh max threads per DN from config
     */
    private void refreshMaxThreadsConfig() {
        long now = System.currentTimeMillis();
        // The comparison is strict, so a refresh happens only once more than 60000 ms have passed.
        // Because lastConfigRefreshTime starts at 0, the constructor's call always refreshes.
        if (now - lastConfigRefreshTime > CONFIG_REFRESH_INTERVAL_MS) {
            try {
                int oldValue = maxThreadsPerDN;
                // If parsing fails, the old value is kept and lastConfigRefreshTime is not
                // advanced. The refresh is then retried on every loop pass instead of once a
                // minute.
                maxThreadsPerDN = Integer.parseInt(SearchGridUtil.getConfValue("upgrade-max-thread-per-dn", "10"));
                // The timestamp is advanced only after a successful parse.
                lastConfigRefreshTime = now;
                
                if (oldValue != maxThreadsPerDN) {
                    LOGGER.log(Level.INFO, "{0}DN={1} maxThreadsPerDN config changed from {2} to {3}",
                        new Object[]{LOG_PREFIX, dataNodeIP, oldValue, maxThreadsPerDN});
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "{0}DN={1} Failed to refresh maxThreadsPerDN config: {2}",
                    new Object[]{LOG_PREFIX, dataNodeIP, e.getMessage()});
                LOGGER.log(Level.SEVERE, LOG_PREFIX + "DN=" + dataNodeIP + " Config refresh exception details:", e);
            }
        }
    }
    
    /**
     * Get the UnzipOperationHandler instance
     * Gets it from UnzipRequestController which is shared across schedulers for the same clientType
     */
    UnzipOperationHandler getUnzipHandler() {
        // The handler is fetched from the shared controller on every call instead of being cached
        // in this scheduler.
        return unzipRequestController.getUnzipHandler();
    }
    
    /**
     * Pause the scheduler
     */
    public void pause() {
        isPaused.set(true);
        LOGGER.log(Level.INFO, "{0}DN={1} Scheduler PAUSED", new Object[]{LOG_PREFIX, dataNodeIP});
    }
    
    /**
     * Resume the scheduler
     */
    public void resume() {
        isPaused.set(false);
        LOGGER.log(Level.INFO, "{0}DN={1} Scheduler RESUMED", new Object[]{LOG_PREFIX, dataNodeIP});
    }
    
    /**
     * Stop the scheduler
     */
    public void stop() {
        isStopped.set(true);
        LOGGER.log(Level.INFO, "{0}DN={1} Scheduler STOP requested", new Object[]{LOG_PREFIX, dataNodeIP});
    }
    
    @Override
    public void run() {
        LOGGER.log(Level.INFO, "{0}DN={1} Scheduler thread STARTED", new Object[]{LOG_PREFIX, dataNodeIP});
        
        try {
            while (!isStopped.get()) {
                
                if (isPaused.get()) {
                    // While paused, config is not refreshed and nothing is scheduled. A stop()
                    // call is noticed only after the current 5 s sleep ends.
                    Thread.sleep(5000); // Check periodically if paused
                    continue;
                }
                
                // An InterruptedException thrown inside this try, including from the sleeps, is
                // caught below as an ordinary Exception and the loop continues. Only an interrupt
                // during the paused sleep or the retry sleep reaches the outer handler and ends
                // the thread.
                try {
                    
                    refreshMaxThreadsConfig();
                    
                    // Check idle threads on this DN
                    // Get thread counts
                    int activeUpgradeThreadCount = L4L9UpgradeUtil.getUpgradeBean(clientType).getActiveThreadCount(dataNodeIP);
                    int activeUnzipThreadCount = getUnzipHandler().getStartedUnzipJobCountForReplicationByThreadSource(dataNodeIP, UpgradeConstants.ThreadSource.UPGRADE_THREAD);
                    
                    // Calculate total active threads = upgrade + unzip
                    int activeThreadCount = activeUpgradeThreadCount + activeUnzipThreadCount;
                    // This can go negative if the configured maximum is lowered below the current
                    // active count. For example, max 8 with 6 upgrade and 4 unzip threads gives
                    // -2, which takes the 1 s wait path.
                    int idleThreads = maxThreadsPerDN - activeThreadCount;
                    
                    if (idleThreads <= 0) {
                        // No idle threads, wait before checking again
                        LOGGER.log(Level.FINE,
                            "{0}DN={1} No idle threads: active={2} (upgrade={3}, unzip={4}), max={5}",
                            new Object[]{LOG_PREFIX, dataNodeIP, activeThreadCount, 
                                        activeUpgradeThreadCount, activeUnzipThreadCount, maxThreadsPerDN});
                        Thread.sleep(1000);
                        continue;
                    }
                    
                   
                    LOGGER.log(Level.FINE, "{0}DN={1} Available threads: idle={2} (upgrade={3}, unzip={4}, max={5})",
                        new Object[]{LOG_PREFIX, dataNodeIP, idleThreads, activeUpgradeThreadCount, activeUnzipThreadCount, maxThreadsPerDN});
                    
                    // Process unzip jobs FIRST (higher priority)
                    int usedForUnzip = processUnzipJobsFirst(idleThreads);
                    
                    // If threads left after unzip, schedule upgrade jobs
                    int remainingThreads = idleThreads - usedForUnzip;
                    if (remainingThreads > 0) {
                       // The number of threads left over is not used. The next iteration
                       // recomputes the idle count from the live counts.
                       scheduleJobs(remainingThreads);
                    }
                    
                    // Wait before next iteration
                    Thread.sleep(3000);
                    
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "{0}DN={1} Exception in scheduler loop: {2}",
                        new Object[]{LOG_PREFIX, dataNodeIP, e.getMessage()});
                    LOGGER.log(Level.SEVERE, LOG_PREFIX + "DN=" + dataNodeIP + " Exception details:", e);
                    // This sleep sits outside the inner try, so an interrupt here ends the loop.
                    Thread.sleep(3000); // Wait before retrying on error
                }
            }
        } catch (InterruptedException ie) {
            LOGGER.log(Level.WARNING, "{0}DN={1} Scheduler interrupted", new Object[]{LOG_PREFIX, dataNodeIP});
            // Restores the interrupt flag cleared by the InterruptedException so the owner of this
            // thread can still see it.
            Thread.currentThread().interrupt();
        } finally {
            LOGGER.log(Level.INFO, "{0}DN={1} clientType={2} Scheduler thread STOPPED", new Object[]{LOG_PREFIX, dataNodeIP, clientType});
        }
    }
    
    /**
     * Process unzip jobs with available threads - HIGHEST PRIORITY
     * Delegates to UnzipOperationHandler for actual unzip scheduling
     * @return Number of threads used for unzip jobs
     */
    private int processUnzipJobsFirst(int availableThreads) throws Exception {
        UnzipOperationHandler unzipHandler = getUnzipHandler();
        int usedThreads = unzipHandler.signalAvailableThreads(dataNodeIP, availableThreads);
        
        if (usedThreads > 0) {
            LOGGER.log(Level.INFO, "{0}DN={1} Used {2} threads for unzip jobs (available was {3})",
                new Object[]{LOG_PREFIX, dataNodeIP, usedThreads, availableThreads});
        }
        
        return usedThreads;
    }
    
    /**
     * Schedule jobs from the queue if threads are available
     * @return Number of threads remaining after scheduling
     */
    private int scheduleJobs(int idleThreads) throws Exception {
        // Priority 1: REPLICATION_1
        // Priority 2: REPLICATION_2
        // Priority 3: REPLICATION_3
        
        for (int priority = 1; priority <= 3 && idleThreads > 0; priority++) {
            // This stops as soon as the idle threads are used up, so lower priorities get nothing
            // in that pass.
            idleThreads = scheduleForReplication(priority, idleThreads);
        }
        
        return idleThreads;
    }
    
    /**
     * Schedule jobs for a specific replication priority
     * This method fetches one account, tries to schedule it, and if successful,
     * fetches the next account. This continues until no more accounts match.
     * @return Number of threads remaining after scheduling
     */
    private int scheduleForReplication(int replication, int idleThreads) throws Exception {
        UpgradeIndexBean upgradeBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
        String replicationColumn = getReplicationColumn(replication);
        // These limits are re-read from config on every call. A non-numeric value throws out to
        // the run loop, which logs it and waits 3 s.
        int maxScheduleRetries = Integer.parseInt(SearchGridUtil.getConfValue("upgrade-scheduler-max-schedule-retries", "5"));
        long scheduleCooldownMs = Long.parseLong(SearchGridUtil.getConfValue("upgrade-scheduler-retry-cooldown-ms", "10000"));
        
        // Continue fetching and scheduling accounts until no more match or no threads available
        while (idleThreads > 0) {
            // Known accounts are tried before unknown ones on every pass. After a known account
            // fails, the loop goes straight back to known accounts without trying an unknown one.
            ScheduleResult knownResult = processKnownAccount(upgradeBean, replicationColumn, idleThreads, maxScheduleRetries, scheduleCooldownMs);
            if (knownResult.processed) {
                if (knownResult.success) {
                    idleThreads -= knownResult.threadsUsed;
                    continue; // Continue to next account
                } else {
                    // The loop ends only when idleThreads reaches zero or the unknown pick returns
                    // no candidate. A candidate that keeps failing is retried every 300 ms for as
                    // long as the bean keeps returning it.
                    Thread.sleep(300); // Small sleep before trying next account
                    continue;
                }
            }
            
            // No known accounts, try to pick and fetch one unknown
            if (idleThreads <= 0) {
                break;
            }
            ScheduleResult unknownResult = processUnknownAccount(upgradeBean, replicationColumn, idleThreads, maxScheduleRetries, scheduleCooldownMs);
            // "No candidate" also covers an exception raised before service and store were read,
            // so such an error moves on to the next replication.
            if (!unknownResult.processed) {
                break; // No accounts available, move to next replication
            }
            // Either scheduled or failed - continue loop to try next account
            if (unknownResult.success) {
                idleThreads -= unknownResult.threadsUsed;
            } else {
                Thread.sleep(300); // Small sleep before trying next account
            }

        }
        
        return idleThreads;
    }
    
    /**
     * Result of scheduling attempt
     */
    private static class ScheduleResult {
        final boolean processed;
        final boolean success;
        final int threadsUsed;
        
        private ScheduleResult(boolean processed, boolean success, int threadsUsed) {
            this.processed = processed;
            this.success = success;
            this.threadsUsed = threadsUsed;
        }
        
        static ScheduleResult noCandidate() {
            return new ScheduleResult(false, false, 0);
        }
        
        static ScheduleResult success(int threads) {
            return new ScheduleResult(true, true, threads);
        }
        
        static ScheduleResult failed() {
            return new ScheduleResult(true, false, 0);
        }
    }
    
    /**
     * Process a known account (has doc count) - try to schedule it
     * @return ScheduleResult indicating if processed, success, and threads used
     */
    private ScheduleResult processKnownAccount(UpgradeIndexBean upgradeBean, String replicationColumn, 
                                                int idleThreads, int maxScheduleRetries, long scheduleCooldownMs) {
        String service = null;
        String storeName = null;
        
        try {
            // idleThreads is passed to the bean, and this path does not check requiredThreads
            // against it here, unlike the unknown-account path.
            JSONObject candidate = upgradeBean.checkForKnownAccount(dataNodeIP, replicationColumn, idleThreads, maxScheduleRetries, scheduleCooldownMs);
            
            if (candidate == null) {
                return ScheduleResult.noCandidate();
            }
            
            service = candidate.getString(SERVICE_NAME);
            storeName = candidate.getString(STORE_NAME);
            String logPrefix = "upgrade_" + service + "_" + storeName + " " + LOG_PREFIX;
            String replicationIP = candidate.getString(replicationColumn);
            String chunkID = candidate.getString(CHUNK_ID);
            int docCount = candidate.getInt(APPROX_DOC_COUNT);
            
            int requiredThreads = L4L9UpgradeUtil.computeRequiredThreads(docCount);
            
            LOGGER.log(Level.INFO, "{0}DN={1} Scheduling known account: service={2} store={3} chunk={4} docCount={5} threads={6}",
                new Object[]{logPrefix, dataNodeIP, service, storeName, chunkID, docCount, requiredThreads});
            
            // Slot 0 receives the failure message and slot 1 the stack trace. Slot 1 stays null
            // for lock timeouts, chunk-count mismatches and manual locks.
            String[] submissionFailureInfo = new String[2];
            boolean success = submitJobToDFSAndupdateChosenDN(service, storeName, chunkID, replicationIP, L4L9UpgradeUtil.getPathToReplicateUpgradedIndexTemporarily(service), requiredThreads, submissionFailureInfo);
            
            if (success) {
                LOGGER.log(Level.INFO, "{0}DN={1} Job submitted successfully: service={2} store={3}",
                    new Object[]{logPrefix, dataNodeIP, service, storeName});
                return ScheduleResult.success(requiredThreads);
            } else {
                LOGGER.log(Level.WARNING, "{0}DN={1} Job submission failed: service={2} store={3} reason={4}",
                    new Object[]{logPrefix, dataNodeIP, service, storeName, submissionFailureInfo[0]});
                upgradeBean.incrementScheduleRetryCount(service, storeName, maxScheduleRetries, 
                    "Job submission failed for known account on DN " + dataNodeIP + ": " + submissionFailureInfo[0], 
                    submissionFailureInfo[1]);
                return ScheduleResult.failed();
            }
            
        } catch (Exception e) {
            String logPrefix = "upgrade_" + service + "_" + storeName + " " + LOG_PREFIX;
            LOGGER.log(Level.SEVERE, "{0}DN={1} Exception processing known account: service={2} store={3} error={4}",
                new Object[]{logPrefix, dataNodeIP, service, storeName, e.getMessage()});
            LOGGER.log(Level.SEVERE, logPrefix + "DN=" + dataNodeIP + " Exception details:", e);
            
            // Without a service and store there is no row to mark. The error is then reported as
            // "no candidate", and the caller falls through to the unknown-account path.
            if (service != null && storeName != null) {
                markJobAsFailedSafely(upgradeBean, service, storeName, e.getMessage(), getStackTraceString(e));
                return ScheduleResult.failed();
            }
            return ScheduleResult.noCandidate();
        }
    }
    
    /**
     * Process an unknown account (no doc count) - pick one, fetch doc count, try to schedule
     * @return ScheduleResult indicating if processed, success, and threads used
     */
    private ScheduleResult processUnknownAccount(UpgradeIndexBean upgradeBean, String replicationColumn, 
                                                  int idleThreads, int maxScheduleRetries, long scheduleCooldownMs) {
        String service = null;
        String storeName = null;
        
        try {
            // Unlike the known-account call, this pick is not given idleThreads. The thread check
            // happens after the doc count is fetched.
            JSONObject unknownCandidate = upgradeBean.pickOneUnknownAccount(dataNodeIP, replicationColumn, maxScheduleRetries, scheduleCooldownMs);
            if (unknownCandidate == null) {
                return ScheduleResult.noCandidate();
            }
            
            service = unknownCandidate.getString(SERVICE_NAME);
            storeName = unknownCandidate.getString(STORE_NAME);
            String logPrefix = "upgrade_" + service + "_" + storeName + " " + LOG_PREFIX;
            String replicationIP = unknownCandidate.getString(replicationColumn);
            String chunkID = unknownCandidate.getString(CHUNK_ID);
            
            LOGGER.log(Level.INFO, "{0}DN={1} Fetching doc count for unknown account: service={2} store={3}",
                new Object[]{logPrefix, dataNodeIP, service, storeName});
            JSONObject docCountResp = L4L9UpgradeUtil.fetchDocCount(service, storeName, chunkID, replicationIP,clientType);
            
            // A response without "STATUS" throws. It then goes to the catch below and the account
            // is marked failed instead of having its retry count incremented.
            if (!docCountResp.getString("STATUS").equals("SUCCESS")) {
                LOGGER.log(Level.WARNING, "{0}DN={1} Failed to fetch doc count: service={2} store={3} response={4}",
                    new Object[]{logPrefix, dataNodeIP, service, storeName, docCountResp.optString("MESSAGE")});
                upgradeBean.incrementScheduleRetryCount(service, storeName, maxScheduleRetries, 
                    "Failed to fetch doc count: " + docCountResp.optString("MESSAGE"), 
                    docCountResp.optString("STACKTRACE", null));
                return ScheduleResult.failed();
            }
            
            // Only the live document count decides the thread count. The total count is only
            // logged.
            int liveDocCount = docCountResp.getInt("liveDocInIndex");
            int totalDocCount = docCountResp.getInt("totalDocInIndex");
            
            
            // The doc count is stored before the thread check. An account turned away at 404 for
            // lack of threads therefore keeps its count.
            L4L9UpgradeUtil.getUpgradeBean(clientType).updateApproxDocCount(service, storeName, chunkID, liveDocCount);
            
            // Same logic as known account workflow - now with doc count
            int requiredThreads = L4L9UpgradeUtil.computeRequiredThreads(liveDocCount);
            
            LOGGER.log(Level.INFO, "{0}DN={1} DocCount fetched: service={2} store={3} liveDoc={4} totalDoc={5} requiredThreads={6}",
                new Object[]{logPrefix, dataNodeIP, service, storeName, liveDocCount, totalDocCount, requiredThreads});
            
            // Too few threads returns failed without incrementing the retry count.
            if (requiredThreads > idleThreads) {
                LOGGER.log(Level.INFO, "{0}DN={1} Not enough threads for service={2} store={3}: required={4} available={5}",
                    new Object[]{logPrefix, dataNodeIP, service, storeName, requiredThreads, idleThreads});
                return ScheduleResult.failed();
            }
            
            String[] submissionFailureInfo = new String[2];
            boolean submitJobStatus = submitJobToDFSAndupdateChosenDN(service, storeName, chunkID, replicationIP, L4L9UpgradeUtil.getPathToReplicateUpgradedIndexTemporarily(service), requiredThreads, submissionFailureInfo);
            
            if (submitJobStatus) {
                LOGGER.log(Level.INFO, "{0}DN={1} Job submitted successfully: service={2} store={3}",
                    new Object[]{logPrefix, dataNodeIP, service, storeName});
                return ScheduleResult.success(requiredThreads);
            } else {
                LOGGER.log(Level.WARNING, "{0}DN={1} Job submission failed: service={2} store={3} reason={4}",
                    new Object[]{logPrefix, dataNodeIP, service, storeName, submissionFailureInfo[0]});
                upgradeBean.incrementScheduleRetryCount(service, storeName, maxScheduleRetries, 
                    "Job submission failed for unknown account on DN " + dataNodeIP + ": " + submissionFailureInfo[0], 
                    submissionFailureInfo[1]);
                return ScheduleResult.failed();
            }
        } catch (Exception e) {
            // If the exception came before service and store were read, this prefix and the log
            // lines show null.
            String logPrefix = "upgrade_" + service + "_" + storeName + " " + LOG_PREFIX;
            LOGGER.log(Level.SEVERE, "{0}DN={1} Exception processing unknown account: service={2} store={3} error={4}",
                new Object[]{logPrefix, dataNodeIP, service, storeName, e.getMessage()});
            LOGGER.log(Level.SEVERE, logPrefix + "DN=" + dataNodeIP + " Exception details:", e);
            
            if (service != null && storeName != null) {
                markJobAsFailedSafely(upgradeBean, service, storeName, e.getMessage(), getStackTraceString(e));
                return ScheduleResult.failed();
            }
            return ScheduleResult.noCandidate();
        }
    }
    
    /**
     * Helper method to safely mark a job as failed without throwing exceptions
     * Shared by both processKnownAccount and processUnknownAccount exception handlers
     */
    private void markJobAsFailedSafely(UpgradeIndexBean upgradeBean, String service, String storeName, 
                                        String exceptionMessage, String exceptionTrace) {
        // Exceptions from the update are logged and swallowed, so the caller still returns its
        // result.
        String logPrefix = "upgrade_" + service + "_" + storeName + " " + LOG_PREFIX;
        try {
            upgradeBean.updateJobAsFailed(service, storeName, exceptionMessage, exceptionTrace);
            LOGGER.log(Level.INFO, "{0}DN={1} Marked job as FAILED (account locked for retry): service={2} store={3}",
                new Object[]{logPrefix, dataNodeIP, service, storeName});
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "{0}DN={1} Failed to mark job as failed: service={2} store={3} error={4}", 
                new Object[]{logPrefix, dataNodeIP, service, storeName, ex.getMessage()});
            LOGGER.log(Level.SEVERE, logPrefix + "DN=" + dataNodeIP + " Mark failed exception details:", ex);
        }
    }
    
    /**
     * Unified method to submit a migration job, handle all responses, and update chunk/account state.
     * This method consolidates the job submission logic used by both known and unknown account workflows.
     * 
     * @param service Service name
     * @param storeName Store name (account name)
     * @param chunkID Chunk ID to submit
     * @param chosenIP IP address of chosen DataNode
     * @param tempPath Path to replicate the upgraded index temporarily
     * @param requiredThreads Number of threads required for this migration (based on doc count)
     * @param outFailureInfo Receives the failure message [0] and stack trace [1] on failure
     * @return true if job was submitted successfully and account/chunk marked as STARTED, false otherwise
     */
    private boolean submitJobToDFSAndupdateChosenDN(String service, String storeName, String chunkID, 
                                                 String chosenIP, String tempPath, int requiredThreads, String[] outFailureInfo) {
        String logPrefix = "upgrade_" + service + "_" + storeName + " " + LOG_PREFIX;
        // Only clientType 2 is passed to the lock helpers as main; every other client type takes
        // the non-main path.
        boolean isMain = (clientType == 2);
        // Track if DFS submission was attempted - determines cleanup strategy on exception
        boolean dfsSubmissionAttempted = false;
        
        try {
            // Check if account has a manual lock (LOCK ON)
            // If so, abort scheduling this account
            if (IndexMigrationUtil.isAnyShardManuallyLocked(storeName, service, isMain)) {
                LOGGER.log(Level.WARNING, "{0} DN= {1} Account already has manual lock on: service={2} store={3}",
                    new Object[]{logPrefix,dataNodeIP, service, storeName});
                UpgradeIndexBean upgradeBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
                try {
                    upgradeBean.updateJobAsFailed(service, storeName, "Account already has manual lock on", null);
                } catch (Exception failEx) {
                    LOGGER.log(Level.SEVERE, "{0}DN={1} Failed to mark manual-locked account as failed: {2}",
                        new Object[]{logPrefix, dataNodeIP, failEx.getMessage()});
                }
                outFailureInfo[0] = "Account already has manual lock on";
                return false;
            }
            
            // Lock all shards of the account for migration
            long lockTimeOut= Long.parseLong(SearchGridUtil.getConfValue("upgrade-scheduler-lock-timeout","3000"));
            // The timeout is read from config on every submission, with a default of 3000. If the
            // lock is not acquired, nothing was taken and no state was changed, so the method
            // simply returns false.
            if (IndexMigrationUtil.lockAllShardForMigration(storeName, service, isMain, lockTimeOut)) {
                LOGGER.log(Level.INFO, "{0}DN={1} Account locked: service={2} store={3}",
                    new Object[]{logPrefix, dataNodeIP, service, storeName});
                //do a sanity check for #chunk once again for single chunk
                List<BlockInfo> chunkListToUpgrade = DFSUtil.getChunkList(clientType, storeName, service);
                // Any count other than exactly one aborts, zero included. The chosen DN has not
                // been marked yet, so unlocking is the only cleanup needed. The chunkID submitted
                // later comes from the candidate, not from this list.
                if (chunkListToUpgrade.size() != 1) {
                    LOGGER.log(Level.SEVERE, "{0}DN={1} Multiple chunks found for single-chunk store: service={2} store={3} chunkCount={4}",
                        new Object[]{logPrefix, dataNodeIP, service, storeName, chunkListToUpgrade.size()});
                    // Unlock all shards since this is an unrecoverable error
                    IndexMigrationUtil.unlockAllShardForMigration(storeName, service, isMain);
                    outFailureInfo[0] = "Expected 1 chunk but found " + chunkListToUpgrade.size() + " chunks";
                    return false;
                }
                    // Update account with chosenDN before DFS submission
                    UpgradeIndexBean upgradeBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
                    // The chosen DN is recorded before dfsSubmissionAttempted is set, so if this
                    // call throws, the general handler still clears the chosen DN and unlocks the
                    // shards.
                    upgradeBean.markChosenDNBeforeSubmission(service, storeName, chunkID, chosenIP, requiredThreads);
                    
                    // Mark that DFS submission is about to be attempted
                    dfsSubmissionAttempted = true;
                    
                    // From here on, any exception, including a missing "STATUS" or "snapshotid"
                    // key in the response, reaches the general handler with dfsSubmissionAttempted
                    // true. The shards then stay locked and the state is left for orphan recovery.
                    JSONObject response = L4L9UpgradeUtil.submitMigrationJob(service, storeName, chunkID, chosenIP, clientType, tempPath, requiredThreads);
                    String status = response.getString("STATUS");
                    if (status.equals("ACCEPTED")) {
                        // Success - unified update to STARTED state
                        String snapID = ("" + response.getLong("snapshotid"));
                        try {
                            upgradeBean.updateChosenDNAndMarkJobAsStarted(service, storeName, chunkID, chosenIP, snapID, requiredThreads);
                            LOGGER.log(Level.INFO, "{0}DN={1} Job ACCEPTED: service={2} store={3} snapID={4}",
                                new Object[]{logPrefix, dataNodeIP, service, storeName, snapID});
                            return true;
                        } catch (Exception dbEx) {
                            // This still returns true, so the caller deducts requiredThreads even
                            // though the DB never reached STARTED. The shards stay locked.
                            LOGGER.log(Level.SEVERE, "{0}DN={1} DFS ACCEPTED but DB update to STARTED failed. Orphan handler will recover: service={2} store={3}",
                                new Object[]{logPrefix, dataNodeIP, service, storeName});
                            // Do NOT unlock shards — DFS job is running, chunk is UPGRADED_REPLICATION
                            // Orphan handler will eventually detect and recover via poller path
                            return true;
                        }
                    } else if (status.equals("ERROR")) {
                        // Error - mark job as failed
                        LOGGER.log(Level.WARNING, "{0}DN={1} Job submission ERROR: service={2} store={3} message={4}",
                            new Object[]{logPrefix, dataNodeIP, service, storeName, response.optString("MESSAGE")});
                        // On ERROR this method never unlocks the shards, whether or not
                        // updateJobAsFailed succeeds. The caller then also increments the retry
                        // count.
                        try {
                            upgradeBean.updateJobAsFailed(service, storeName, response.optString("MESSAGE"), response.optString("STACKTRACE"));
                        } catch (Exception failEx) {
                            LOGGER.log(Level.SEVERE, "{0}DN={1} Failed to mark ERROR job as failed (orphan handler will recover): {2}",
                                new Object[]{logPrefix, dataNodeIP, failEx.getMessage()});
                            // Do NOT unlock shards — DFS job is not running since ERROR
                            // Orphan handler will eventually detect and recover
                        }
                        outFailureInfo[0] = "DFS ERROR: " + response.optString("MESSAGE");
                        outFailureInfo[1] = response.optString("STACKTRACE", null);
                        return false;
                    } else if (status.equals("rejected")) {
                        // Rejected by DataNode
                        String rejectionReason = response.getString("rejectionReason");
                        // JOB_ALREADY_RUNNING and JOB_ALREADY_COMPLETED keep both the lock and the
                        // chosen DN. Every other rejection reason clears them below. The rejection
                        // value here is lowercase "rejected", unlike "ACCEPTED" and "ERROR".
                        LOGGER.log(Level.WARNING, "{0}DN={1} Job submission REJECTED: service={2} store={3} reason={4} message={5}",
                            new Object[]{logPrefix, dataNodeIP, service, storeName, rejectionReason, response.optString("MESSAGE")});
                        
                        //if already running or completed, leave it for the poller to handle
                        if (rejectionReason.equals("JOB_ALREADY_RUNNING") || rejectionReason.equals("JOB_ALREADY_COMPLETED")) {
                            // Job exists, keep lock and chosen DN
                            LOGGER.log(Level.INFO, "{0}DN={1} Job already exists on DFS, leaving for poller to handle: service={2} store={3}",
                                new Object[]{logPrefix, dataNodeIP, service, storeName});
                           
                        } else {
                             // Other rejections - reset and unlock
                            upgradeBean.clearChosenDNAndResetState(service, storeName);
                            IndexMigrationUtil.unlockAllShardForMigration(storeName, service, isMain);
                        }
                        outFailureInfo[0] = "DFS REJECTED: " + rejectionReason + " " + response.optString("MESSAGE");
                        return false;
                    } else {
                        // Unknown status - reset and unlock
                        LOGGER.log(Level.WARNING, "{0}DN={1} Job submission unknown status: service={2} store={3} status={4} message={5}",
                            new Object[]{logPrefix, dataNodeIP, service, storeName, status, response.optString("MESSAGE")});
                        // Any status other than ACCEPTED, ERROR or rejected is treated as a clean
                        // failure. The chosen DN is cleared and the shards are unlocked.
                        upgradeBean.clearChosenDNAndResetState(service, storeName);
                        IndexMigrationUtil.unlockAllShardForMigration(storeName, service, isMain);
                        outFailureInfo[0] = "DFS returned unknown status: " + status + " " + response.optString("MESSAGE");
                        return false;
                    }   
            } else {
                LOGGER.log(Level.INFO, "{0}DN={1} Failed to acquire lock within timeout: service={2} store={3}",
                    new Object[]{logPrefix, dataNodeIP, service, storeName});
                outFailureInfo[0] = "Failed to acquire lock within timeout for service=" + service + " store=" + storeName;
                return false; // Return false to continue loop and try next account
            }
     
            
        } catch (DontRetryException dre) {
            // Permanent failure - no retry allowed
            LOGGER.log(Level.SEVERE, "{0}DN={1} DontRetryException during job submission (will not retry): service={2} store={3} error={4}",
                new Object[]{logPrefix, dataNodeIP, service, storeName, dre.getMessage()});
            
            // Mark account as FAILED (permanent - no retry)
            try {
                // A DontRetryException marks the account failed without unlocking the shards and
                // without looking at dfsSubmissionAttempted.
                UpgradeIndexBean upgradeBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
                upgradeBean.updateJobAsFailed(service, storeName, dre.getMessage(), getStackTraceString(dre));
            } catch (Exception clearEx) {
                LOGGER.log(Level.SEVERE, "{0}DN={1} Failed to mark DontRetry as failed: service={2} store={3}",
                    new Object[]{logPrefix, dataNodeIP, service, storeName});
            }
            outFailureInfo[0] = dre.getMessage();
            outFailureInfo[1] = getStackTraceString(dre);
            return false;
            
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "{0}DN={1} Exception during job submission: service={2} store={3} error={4}",
                new Object[]{logPrefix, dataNodeIP, service, storeName, e.getMessage()});
            LOGGER.log(Level.SEVERE, logPrefix + "DN=" + dataNodeIP + " Job submission exception details:", e);
            
            try {
                // The cleanup choice depends only on whether submitMigrationJob was reached.
                // Before that, state is reset and shards unlocked. After it, both are kept for
                // recovery.
                if (dfsSubmissionAttempted) {
                    // Keep lock and UPGRADED_REPLICATION for recovery
                    // Orphan handler will eventually pick it up and recover
                    LOGGER.log(Level.WARNING, "{0}DN={1} DFS submission was attempted, keeping lock and UPGRADED_REPLICATION for orphan recovery: service={2} store={3}",
                        new Object[]{logPrefix, dataNodeIP, service, storeName});
                } else {
                    // Clear state and unlock - job was never submitted to DFS
                    UpgradeIndexBean upgradeBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
                    upgradeBean.clearChosenDNAndResetState(service, storeName);
                    IndexMigrationUtil.unlockAllShardForMigration(storeName, service, isMain);
                }
            } catch (Exception clearEx) {
                LOGGER.log(Level.SEVERE, "{0}DN={1} Failed to cleanup state after exception: service={2} store={3}",
                    new Object[]{logPrefix, dataNodeIP, service, storeName});
                LOGGER.log(Level.SEVERE, logPrefix + "DN=" + dataNodeIP + " Cleanup exception details:", clearEx);
            }
            outFailureInfo[0] = e.getMessage();
            outFailureInfo[1] = getStackTraceString(e);
            return false;
            
        }
    }
    
    /**
     * Get replication column name for priority
     */
    private String getReplicationColumn(int replication) {
        // Any value other than 1 or 2 maps to REPLICATION_3.
        return replication == 1 ? REPLICATION_1 : (replication == 2 ? REPLICATION_2 : REPLICATION_3);
    }
    
    /**
     * Convert exception to stack trace string.
     */
    private static String getStackTraceString(Exception e) {
        StringWriter sw = new StringWriter();
        // printStackTrace writes the full trace, including any causes, into the buffer.
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
    
    /**
     * Get max threads per DN from config
     */
    public int getMaxThreadsPerDN() {
        return maxThreadsPerDN;
    }
    
    /**
     * Check if scheduler is paused
     */
    public boolean isPaused() {
        return isPaused.get();
    }
    
    /**
     * Check if scheduler is stopped
     */
    public boolean isStopped() {
        return isStopped.get();
    }
}
