/*
 * Repeatedly fetches the pending unzip jobs for one clientType from an UnzipOperationHandler and
 * moves each job forward. Jobs not yet started are submitted to their replication. Started jobs
 * are polled for status and handed back to the handler on completion, failure or an unknown
 * status. run repeats pollAndProcessUnzipJobs every 3 seconds until stop sets the volatile flag or
 * the thread is interrupted. Within one pass, a set of replications that should get no more
 * submissions is shared between the loop and processNotStartedJob.
 */
package com.adventnet.zoho.search.migration.upgradeindex;

import com.adventnet.zoho.search.dfs.upgrade.UpgradeConstants;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ============================================================================
 * UNZIP POLLER
 * ============================================================================
 * Background task that polls pending unzip jobs for a single clientType.
 */
public class UnzipPoller implements Runnable 
{
    private static final Logger LOGGER = Logger.getLogger(UnzipPoller.class.getName());
    private static final String LOG_PREFIX = "UpgradeIndexLog UnzipPoller: ";

    /**
     * Builds the per-job log prefix; for example, serviceName "mail" and storeName "s1" give
     * "upgrade_mail_s1 ".
     */
    private static String logTag(String serviceName, String storeName) {
        return "upgrade_" + serviceName + "_" + storeName + " ";
    }
    
    private final int clientType;
    private final UnzipOperationHandler unzipHandler;
    /**
     * Volatile so that a stop call from another thread is seen by the loop on its next check.
     * Setting it does not interrupt a pass or a sleep already under way.
     */
    private volatile boolean stopped = false;
    
    public UnzipPoller(int clientType, UnzipOperationHandler unzipHandler) 
    {
        this.clientType = clientType;
        this.unzipHandler = unzipHandler;
        LOGGER.log(Level.INFO, "{0}Initialized for clientType={1}",
            new Object[]{LOG_PREFIX, clientType});
    }
    
    public void stop() 
    {
        stopped = true;
        LOGGER.log(Level.INFO, "{0}clientType={1} STOP requested", 
            new Object[]{LOG_PREFIX, clientType});
    }
    
    @Override
    public void run() 
    {
        LOGGER.log(Level.INFO, "{0}clientType={1} Poller thread STARTED", 
            new Object[]{LOG_PREFIX, clientType});

        // The flag is checked only between iterations, so after stop the thread may still finish
        // one pass and a 3-second sleep. An interrupt, such as the one from
        // UnzipRequestController.shutdown cancelling with true, ends it sooner.
        while (!stopped) 
        {
            try 
            {
                pollAndProcessUnzipJobs();
                Thread.sleep(3000);
            } 
            catch (InterruptedException ie) 
            {
                LOGGER.log(Level.WARNING, "{0}clientType={1} Poller interrupted",
                    new Object[]{LOG_PREFIX, clientType});
                // Restores the interrupt flag that Thread.sleep cleared, so the executor running
                // this task can still see it, and then leaves the loop.
                Thread.currentThread().interrupt();
                break;
            } 
            catch (Exception e) 
            {
                LOGGER.log(Level.SEVERE, "{0}clientType={1} Exception in poller loop: {2}", 
                    new Object[]{LOG_PREFIX, clientType, e.getMessage()});
                LOGGER.log(Level.SEVERE, LOG_PREFIX + "clientType=" + clientType + " Exception details:", e);
                try 
                {
                    // Waits 5 seconds instead of 3 after an unexpected exception, so that a
                    // failure repeating every pass, such as fetching pending jobs, does not retry
                    // in a tight cycle.
                    Thread.sleep(5000);
                } 
                catch (InterruptedException ie) 
                {
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        }
        
        LOGGER.log(Level.INFO, "{0}clientType={1} Poller thread STOPPED", 
            new Object[]{LOG_PREFIX, clientType});
    }
    
    /**
     * Exceptions from getPendingUnzipJobs and from reading job fields reach run. A job missing any
     * of the keys read with getString or getInt ends the whole pass, and the jobs after it wait
     * for the next pass.
     */
    private void pollAndProcessUnzipJobs() throws Exception
    {
        JSONArray pendingJobs = unzipHandler.getPendingUnzipJobs();
        
        // An empty list returns without logging, so idle passes leave nothing in the log.
        if (pendingJobs.length() == 0) 
        {
            return;
        }
        
        LOGGER.log(Level.INFO, "{0}clientType={1} Found {2} pending unzip jobs",
            new Object[]{LOG_PREFIX, clientType, pendingJobs.length()});
        
        // Created anew on every pass, so a replication skipped in one pass is tried again 3
        // seconds later.
        Set<String> processedReplications = new HashSet<>();
        
        for (int i = 0; i < pendingJobs.length(); i++) 
        {
            JSONObject job = pendingJobs.getJSONObject(i);
            String serviceName = job.getString("service");
            String storeName = job.getString("store_name");
            String chunkID = job.getString("blockID");
            String tempPath = job.getString("TEMP_PATH");
            String replication = job.getString("REPLICATION");
            int state = job.getInt("UpgradeState");
            
            // Default to UNZIP_THREAD when THREAD_SOURCE is absent
            int threadSourceValue = job.optInt("THREAD_SOURCE", 
                UpgradeConstants.ThreadSource.UNZIP_THREAD.getValue());
            UpgradeConstants.ThreadSource threadSource = 
                UpgradeConstants.ThreadSource.getByValue(threadSourceValue);
            
            // Used only in log lines; for example, store "s1", block "42" and replication "rep2"
            // give "s1|42|rep2".
            String jobKey = storeName + "|" + chunkID + "|" + replication;
            
            try 
            {
                // A job in any state other than these two is skipped without logging.
                if (state == UpgradeConstants.UpgradeState.UPGRADE_NOT_STARTED.getState()) 
                {
                    processNotStartedJob(serviceName, storeName, chunkID, tempPath, replication, 
                        jobKey, processedReplications);
                } 
                else if (state == UpgradeConstants.UpgradeState.UPGRADE_STARTED.getState()) 
                {
                    processStartedJob(serviceName, storeName, chunkID, tempPath, replication, 
                        jobKey, threadSource);
                }
                
            } 
            catch (Exception e) 
            {
                LOGGER.log(Level.SEVERE, "{0}{1}clientType={2} Exception processing job {3}: {4}",
                    new Object[]{logTag(serviceName, storeName), LOG_PREFIX, clientType, jobKey, e.getMessage()});
                LOGGER.log(Level.SEVERE, logTag(serviceName, storeName) + LOG_PREFIX + "clientType=" + clientType + " Job " + jobKey + " exception details:", e);
                // An error on any job blocks further submissions to its replication for the rest
                // of this pass. Started jobs on that replication are still polled, because
                // processStartedJob never reads the set.
                processedReplications.add(replication);
            }
        }
    }
    
    private void processNotStartedJob(String serviceName, String storeName, String chunkID, 
            String tempPath, String replication, String jobKey, Set<String> processedReplications)
    {
        // Once a replication is in the set, every later not-started job aimed at it waits for the
        // next pass.
        if (processedReplications.contains(replication)) 
        {
            return;
        }
        
        // Checks capacity before submitting. A replication that reports no room goes into the set,
        // so this check runs at most once per replication per pass.
        if (unzipHandler.canSubmitUnzipToReplication(replication)) 
        {
            try 
            {
                LOGGER.log(Level.INFO, "{0}{1}clientType={2} Submitting unzip job: {3} replication={4}",
                    new Object[]{logTag(serviceName, storeName), LOG_PREFIX, clientType, jobKey, replication});
                
                JSONObject response = unzipHandler.submitUnzipToReplication(
                    serviceName, storeName, tempPath, chunkID, replication);
                
                String status = response.getString("STATUS");
                String message = response.optString("MESSAGE", "");
                
                // The status is compared with exact case. Anything other than "ACCEPTED" falls
                // through to the checks on the message text.
                if (status.equals("ACCEPTED")) 
                {
                    LOGGER.log(Level.INFO, "{0}{1}clientType={2} Unzip job ACCEPTED: {3}",
                        new Object[]{logTag(serviceName, storeName), LOG_PREFIX, clientType, jobKey});
                }
                else if (message.equals("Job already claimed")) 
                {
                    // The job has already been claimed by another submission. The replication is
                    // not marked, so other jobs can still be sent to it this pass.
                    LOGGER.log(Level.INFO, "{0}{1}clientType={2} Unzip job already claimed: {3}",
                        new Object[]{logTag(serviceName, storeName), LOG_PREFIX, clientType, jobKey});
                }
                else if (message.contains("No Unzip Threads are idle") || 
                         message.contains("No threads available")) 
                {
                    LOGGER.log(Level.INFO, "{0}{1}clientType={2} No threads available on replication {3}, skipping",
                        new Object[]{logTag(serviceName, storeName), LOG_PREFIX, clientType, replication});
                    // The replication has no free threads, so the remaining not-started jobs for
                    // it are skipped until the next pass.
                    processedReplications.add(replication);
                }
                else 
                {
                    // Any other rejection is only logged. The replication stays eligible, and the
                    // job is tried again next pass if it is still pending.
                    LOGGER.log(Level.WARNING, "{0}{1}clientType={2} Unzip submit failed: {3} error={4}",
                        new Object[]{logTag(serviceName, storeName), LOG_PREFIX, clientType, jobKey, message});
                }
                
            } 
            catch (Exception e) 
            {
                LOGGER.log(Level.SEVERE, "{0}{1}clientType={2} Failed to submit unzip: replication={3} error={4}",
                    new Object[]{logTag(serviceName, storeName), LOG_PREFIX, clientType, replication, e.getMessage()});
                LOGGER.log(Level.SEVERE, logTag(serviceName, storeName) + LOG_PREFIX + "clientType=" + clientType + " Submit unzip exception details:", e);
                // A submission that throws is treated like a full replication for the rest of this
                // pass.
                processedReplications.add(replication);
            }
        }
        else 
        {
            LOGGER.log(Level.FINE, "{0}{1}clientType={2} Replication {3} has no idle threads, skipping {4}",
                new Object[]{logTag(serviceName, storeName), LOG_PREFIX, clientType, replication, jobKey});
            processedReplications.add(replication);
        }
    }
    
    private void processStartedJob(String serviceName, String storeName, String chunkID, 
            String tempPath, String replication, String jobKey, 
            UpgradeConstants.ThreadSource threadSource)
    {
        try 
        {
            JSONObject statusResponse = unzipHandler.pollUnzipStatusFromReplication(
                serviceName, storeName, tempPath, chunkID, replication);
            // The status values here are lowercase, unlike the "ACCEPTED" check on submission
            // responses. A status matching none of the four branches is ignored.
            String status = statusResponse.getString("STATUS");
            
            if (status.equals("completed")) 
            {
                LOGGER.log(Level.INFO, "{0}{1}clientType={2} Unzip COMPLETED: {3}",
                    new Object[]{logTag(serviceName, storeName), LOG_PREFIX, clientType, jobKey});
                // The handler gets the thread source so it can handle completion for the kind of
                // thread that ran the job.
                unzipHandler.handleUnzipCompletion(storeName, chunkID, replication, threadSource);
            }
            else if (status.equals("failed")) 
            {
                LOGGER.log(Level.SEVERE, "{0}{1}clientType={2} Unzip FAILED: {3}",
                    new Object[]{logTag(serviceName, storeName), LOG_PREFIX, clientType, jobKey});
                unzipHandler.handleUnzipFailure(storeName, chunkID, replication, threadSource);
            }
            else if (status.equals("inProgress")) 
            {
                // No state change, so the next pass polls this job again.
                LOGGER.log(Level.INFO, "{0}{1}clientType={2} Unzip IN_PROGRESS: {3}",
                    new Object[]{logTag(serviceName, storeName), LOG_PREFIX, clientType, jobKey});
            }
            else if (status.equals("unknown")) 
            {
                LOGGER.log(Level.WARNING, "{0}{1}clientType={2} Unzip status UNKNOWN, resetting to NOT_STARTED: {3}",
                    new Object[]{logTag(serviceName, storeName), LOG_PREFIX, clientType, jobKey});
                
                // Decrement count only for UNZIP_THREAD
                if (threadSource == UpgradeConstants.ThreadSource.UNZIP_THREAD) 
                {
                    // The job count is reduced only for jobs from UNZIP_THREAD. Other thread
                    // sources leave the count unchanged.
                    unzipHandler.decrementJobCount(replication);
                }
                
                // Sets the job back to NOT_STARTED so that a later pass submits it again. The job
                // list for this pass was fetched at its start, so that happens on the next pass at
                // the earliest.
                unzipHandler.getUnzipAccountsBean().updateUnzipJobState(
                    storeName, chunkID, replication, 
                    UpgradeConstants.UpgradeState.UPGRADE_NOT_STARTED.getState());
            }
            
        } 
        catch (Exception e) 
        {
            // Polling errors do not add the replication to the set. The job stays STARTED and is
            // polled again on the next pass.
            LOGGER.log(Level.SEVERE, "{0}{1}clientType={2} Error polling unzip status: {3} error={4}",
                new Object[]{logTag(serviceName, storeName), LOG_PREFIX, clientType, jobKey, e.getMessage()});
            LOGGER.log(Level.SEVERE, logTag(serviceName, storeName) + LOG_PREFIX + "clientType=" + clientType + " Poll unzip status exception details:", e);
        }
    }
}
