/*
 * Coordinates index upgrade migrations for one client type. A per-client-type singleton sends
 * single-chunk requests to UpgradeIndexBean and to DataNodeWorker instances, one per DataNode. It
 * sends multi-chunk requests to MultiChunkUpgradeBean and a MultiChunkUpgrader poller. When
 * accounts are loaded into the active table, the DataNode IPs involved are fed into the
 * dataNodeWorkers map, which pause, resume, stop and status calls then act on. Status, kill, retry
 * and re-initiate calls read chunk rows (blockID, UpgradeState, CHOSEN_REPLICATION), talk to the
 * DFS through L4L9UpgradeUtil and answer with JSON carrying STATUS and MESSAGE keys. Instances are
 * only handed out when the INSTALLATION search property contains "pre".
 */
package com.adventnet.zoho.search.migration.upgradeindex;

import com.adventnet.zoho.search.dfs.upgrade.UpgradeConstants;
import com.adventnet.zoho.search.migration.IndexMigrationUtil;
import com.adventnet.zoho.search.migration.upgradeindex.multichunk.MultiChunkUpgradeBean;
import com.adventnet.zoho.search.migration.upgradeindex.multichunk.MultiChunkUpgradeHelper;
import com.adventnet.zoho.search.migration.upgradeindex.singlechunk.DataNodeWorker;
import com.adventnet.zoho.search.migration.upgradeindex.singlechunk.UpgradeIndexBean;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each client type gets its own instance in INSTANCES, so the worker map, thread count and poller
 * reference are kept separately per client type.
 */
public class Controller implements ControllerInterface, MultiChunkControllerInterface {

    private static final Logger LOGGER = Logger.getLogger(Controller.class.getName());

    /**
     * Builds the prefix put in front of log messages. For example, service "mail" and store "s1"
     * give "upgrade_mail_s1 ", and the trailing space lets the message text follow directly.
     */
    private static String logTag(String serviceName, String storeName) {
        return "upgrade_" + serviceName + "_" + storeName + " ";
    }

    /**
     * Registry of controllers keyed by client type. It is a ConcurrentHashMap so that getInstance
     * can read it without locking while createInstance adds entries under the class lock. Nothing
     * in this class removes entries.
     */
    private static final Map<Integer, Controller> INSTANCES = new ConcurrentHashMap<>();

    /**
     * Chooses which beans, workers and poller this controller drives. It is also compared with 2
     * to set the isMain flag for the shard lock helpers.
     */
    private final int clientType;

    /**
     * Workers keyed by DataNode IP. computeIfAbsent and putIfAbsent keep at most one entry per IP,
     * and stopWorker is the only place in this class that removes an entry.
     */
    private final Map<String, DataNodeWorker> dataNodeWorkers = new ConcurrentHashMap<>();

    /**
     * Reported as the maximum number of migrations allowed. It starts at 10 and is read and
     * written here only through the get/setMaxNoOfMigrationsAllowed pair.
     */
    private int threadCountPerDataNode;

    /**
     * Multi-chunk upgrader for this client type, obtained once in the constructor. It is used to
     * start jobs with their poller and to run init.
     */
    private final MultiChunkUpgrader multiChunkUpgrader;

    /**
     * If MultiChunkUpgrader cannot be obtained, the exception is logged and rethrown.
     * createInstance then stores nothing, so a later getInstance call tries construction again.
     */
    private Controller(int clientType) throws Exception {
        this.clientType = clientType;
        this.threadCountPerDataNode = 10; 
        try {
            multiChunkUpgrader = MultiChunkUpgrader.getInstance(clientType);
        } catch (Exception ex) {
            String errMsg = "Failed to initialize MultiChunkUpgrader for clientType " + clientType;
            LOGGER.log(Level.SEVERE, errMsg, ex);
            throw ex; 
        }
    }

    public static Controller getInstance(int clientType) throws Exception {
        // The property is lowercased before the "pre" test, so any value containing "pre" in any
        // letter case passes. Any other value makes every call throw, even for client types that
        // already have an instance.
        boolean isPreSearchServer = SearchGridUtil.getSearchSystemProperty("INSTALLATION").toLowerCase().contains("pre");
        if (!isPreSearchServer) {
            throw new Exception("Upgrade related jobs Should run only in PreServer");
        }
        // Lock-free fast path. Calling containsKey and then get is consistent here because this
        // class never removes entries from INSTANCES.
        if (INSTANCES.containsKey(clientType)) {
            return INSTANCES.get(clientType);
        }
        return createInstance(clientType);
    }

    /**
     * Synchronized on the class so that two threads missing the fast path cannot both build a
     * controller for the same client type. The second thread finds the stored entry and returns
     * it.
     */
    private static synchronized Controller createInstance(int clientType) throws Exception {
        if (!INSTANCES.containsKey(clientType)) {
            Controller controller = new Controller(clientType);
            INSTANCES.put(clientType, controller);
        }
        return INSTANCES.get(clientType);
    }

    @Override
    public JSONObject loadSingleChunkBatchToUpgrade(String serviceName, int count) throws Exception {
        // The empty dnIPs set is handed to the bean and afterwards read as the DataNode IPs to
        // register workers for. Only IPs the bean adds to it get workers.
        UpgradeIndexBean upgradeIndexBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
        HashSet<String> dnIPs = new HashSet<>();
        JSONObject result = upgradeIndexBean.loadAccountsToActiveMigration(serviceName, count, dnIPs, clientType);
        // Workers are registered only when L9PreServerProxyUtil.isPreServer() holds. Otherwise the
        // accounts are still loaded, but their DataNodes get no worker from this call.
        if (L9PreServerProxyUtil.isPreServer()) {
            refreshDataNodeWorkers(dnIPs);
        }
        return result;
    }

    @Override
    public boolean loadMultiChunkAccountToUpgrade(String serviceName, String storeName) throws Exception {
        MultiChunkUpgradeBean upgradeIndexBean = L4L9UpgradeUtil.getMultiChunkUpgradeBean(clientType);
        // The load status is not checked before starting. startJobAndInitiatePoller runs whatever
        // the bean returns, and the status is then passed back unchanged.
        boolean status = upgradeIndexBean.loadAccountToActiveMigration(serviceName, storeName);
        multiChunkUpgrader.startJobAndInitiatePoller(serviceName, storeName);

        return status;
    }
    
    @Override
    public void addAccountsToUpgradeEligibleAccountTable(String serviceName, String... storeNames) throws Exception {
        UpgradeIndexBean upgradeIndexBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
        // Only writes eligibility rows. No worker is registered and no job is started here.
        upgradeIndexBean.addAccountsToEligibleTable(serviceName, storeNames);
    }
    
    @Override
    public JSONObject addSingleChunkAccountsDirectlyToActive(String serviceName, String ... storeNames) throws Exception {
        UpgradeIndexBean upgradeIndexBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
        HashSet<String> dnIPs = new HashSet<>();
        // Same pattern as the batch load: the bean fills the empty dnIPs set, which is then used
        // to register workers on a pre server.
        JSONObject result = upgradeIndexBean.addAccountsDirectlyToActiveTable(serviceName, dnIPs, clientType, storeNames);
        if (L9PreServerProxyUtil.isPreServer()) {
            refreshDataNodeWorkers(dnIPs);
        }
        return result;
    }

    @Override
    public int getMaxNoOfMigrationsAllowed() {
        return this.threadCountPerDataNode;
    }

    @Override
    public void setMaxNoOfMigrationsAllowed(int threadCount) {
        this.threadCountPerDataNode = threadCount;
    }

    @Override
    public void refreshDataNodeWorkers() throws Exception {
        // Registers workers for every DataNode the bean reports as active. Existing workers are
        // kept and only missing IPs get new ones, so workers for DataNodes that are no longer
        // active are never removed by this method.
        UpgradeIndexBean upgradeBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
        HashSet<String> uniqueDNs = upgradeBean.getAllActiveDNs();
        refreshDataNodeWorkers(uniqueDNs);
    }

    private void refreshDataNodeWorkers(HashSet<String> uniqueDNs) {
        for (String ip : uniqueDNs) {
            // computeIfAbsent calls DataNodeWorker.getInstance only for IPs not yet in the map.
            // This keeps one entry per IP even when it runs at the same time as
            // initDataNodeWorker.
            dataNodeWorkers.computeIfAbsent(ip, k -> DataNodeWorker.getInstance(ip, this.clientType));
        }
    }

    /**
     * Checks if any DataNode worker is missing and initializes at most one
     * per call.
     *
     * @return JSONObject with STATUS, and IP of the initialized worker
     */
    @Override
    public JSONObject checkAndInitDataNodeWorker() {
        JSONObject response = new JSONObject();
        try {
            // Runs on every call, before the pause check. The multi-chunk upgrader's init is
            // therefore invoked even when DN workers are paused or no worker is missing.
            multiChunkUpgrader.init();

            // While DN workers are paused for this client type, no worker is created and the
            // response reports created=false with STATUS SUCCESS.
            if (LuceneUpgradeIndexUIRequestHandler.isDNWorkersPaused(clientType)) {
                response.put("STATUS", "SUCCESS");
                response.put("created", false);
                response.put("MESSAGE", "DN workers paused - skipping init");
                return response;
            }

            UpgradeIndexBean upgradeBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
            // A copy of the current keys is passed so the bean sees a fixed set while other
            // threads change the map. The result is used as the IP to initialize, and null or
            // empty means there is nothing to do.
            String dataNodeIP = upgradeBean.getOneDNWithoutWorker(new HashSet<>(dataNodeWorkers.keySet()));

            if (dataNodeIP == null || dataNodeIP.isEmpty()) {
                response.put("STATUS", "SUCCESS");
                response.put("created", false);
                response.put("MESSAGE", "No missing DataNode worker found");
                return response;
            }

            // Delegates to initDataNodeWorker, so at most one worker is added per call. Filling
            // every gap takes repeated calls until created comes back false.
            return initDataNodeWorker(dataNodeIP);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while initializing one missing DataNode worker for clientType="
                    + clientType, ex);
            // Errors from init, the pause check or the bean are logged and returned as STATUS
            // ERROR with the exception message, not thrown.
            response.put("STATUS", "ERROR");
            response.put("MESSAGE", ex.getMessage());
            return response;
        }
    }

    @Override
    public void pauseWorker(String ip) {
        // An IP with no registered worker is ignored without any response or log.
        if (dataNodeWorkers.containsKey(ip)) {
            dataNodeWorkers.get(ip).pause();
        }
    }

    @Override
    public void resumeWorker(String ip) {
        // As with pauseWorker, an IP with no registered worker is ignored.
        if (dataNodeWorkers.containsKey(ip)) {
            dataNodeWorkers.get(ip).resume();
        }
    }

    /**
     * Pauses all DataNode workers.
     */
    @Override
    public void pauseAllWorkers() {
        LOGGER.log(Level.INFO, "Pausing all DataNode workers for clientType={0}", clientType);
        // Acts only on workers in the map at the moment of iteration. reinitAfterRestart relies on
        // calling this after registering workers.
        for (DataNodeWorker worker : dataNodeWorkers.values()) {
            worker.pause();
        }
    }

    /**
     * Resumes all paused DataNode workers.
     */
    @Override
    public void resumeAllWorkers() {
        LOGGER.log(Level.INFO, "Resuming all DataNode workers for clientType={0}", clientType);
        for (DataNodeWorker worker : dataNodeWorkers.values()) {
            worker.resume();
        }
    }

    @Override
    public void shutdownAll() {
        // Shuts down every registered worker but leaves it in the map, unlike stopWorker. Those
        // IPs still count as having a worker for refresh, init and checkAndInitDataNodeWorker.
        dataNodeWorkers.values().forEach(DataNodeWorker::shutdown);
    }
    
    /**
     * Pause all schedulers in all DataNodeWorkers.
     */
    public void pauseAllSchedulers() {
        LOGGER.log(Level.INFO, "Pausing all DataNode schedulers for clientType={0}", clientType);
        for (DataNodeWorker worker : dataNodeWorkers.values()) {
            // Differs from pauseAllWorkers by calling pauseScheduler on each worker instead of
            // pause.
            worker.pauseScheduler();
        }
    }

    @Override
    public void stopWorker(String ip) {
        if (dataNodeWorkers.containsKey(ip)) {
            // The entry is removed from dataNodeWorkers, so a later refresh or init can register a new worker.
            dataNodeWorkers.remove(ip).shutdown();
            LOGGER.log(Level.INFO, "Stopped and removed DataNode worker: {0}", ip);
        }
    }

    @Override
    public JSONArray getDataNodeWorkersWithStatus() {
        JSONArray workersArray = new JSONArray();
        for (Map.Entry<String, DataNodeWorker> entry : dataNodeWorkers.entrySet()) {
            // Each worker supplies its own details object. The array follows ConcurrentHashMap
            // iteration order, which has no fixed sequence.
            JSONObject workerInfo = entry.getValue().getWorkerDetails();
            workersArray.put(workerInfo);
        }
        return workersArray;
    }
    
    /**
     * Checks the upgrade status of a multi-chunk account
     * 
     * @param serviceName Service name
     * @param storeName Store name
     * @return JSONObject with status of all chunks
     */
    @Override
    public JSONObject checkMultiChunkUpgradeStatus(String serviceName, String storeName) throws Exception {
        JSONObject response = new JSONObject();
        MultiChunkUpgradeBean upgradeIndexBean = L4L9UpgradeUtil.getMultiChunkUpgradeBean(clientType);
        // Each element carries blockID and UpgradeState, optionally CHOSEN_REPLICATION, and
        // exception fields. A null or empty result means the account has no chunk rows.
        JSONArray chunkDetails = upgradeIndexBean.getChunkAndChosenDNAndState(serviceName, storeName);
        
        if (chunkDetails == null || chunkDetails.length() == 0) {
            response.put("MESSAGE", "No details found for the given account in active Accounts Table.");
            return response;
        }
        
        JSONObject chunksStatus = new JSONObject();
        for (int i = 0; i < chunkDetails.length(); i++) {
            JSONObject chunkInfo = chunkDetails.getJSONObject(i);
            String blockId = chunkInfo.getString("blockID");
            int state = chunkInfo.getInt("UpgradeState");
            
            JSONObject chunkResponse = new JSONObject();
            // Chunks that are not started, completed or UPGRADE_FAILED are answered from the
            // stored row. Every other state, RENAME_FAILED included, is treated as in progress and
            // gets a live status from its chosen DataNode.
            if (state == UpgradeConstants.UpgradeState.UPGRADE_NOT_STARTED.getState()) {
                chunkResponse.put("MESSAGE", "Upgrade not started for this chunk.");
            } else if (state == UpgradeConstants.UpgradeState.UPGRADE_COMPLETED.getState()) {
                chunkResponse.put("MESSAGE", "Upgrade completed for this chunk.");
            } else if (state == UpgradeConstants.UpgradeState.UPGRADE_FAILED.getState()) {
                chunkResponse.put("MESSAGE", "Upgrade failed for this chunk.");
                if (chunkInfo.has("EXCEPTION_MESSAGE"))
                    chunkResponse.put("EXCEPTION_MESSAGE", chunkInfo.getString("EXCEPTION_MESSAGE"));
                if (chunkInfo.has("EXCEPTION_TRACE"))
                    chunkResponse.put("EXCEPTION_TRACE", chunkInfo.getString("EXCEPTION_TRACE"));
            } else {
                // optString with a null default means a missing CHOSEN_REPLICATION falls through
                // to the "not yet assigned" message instead of throwing.
                String dn = chunkInfo.optString("CHOSEN_REPLICATION", null);
                if (dn != null && !dn.isEmpty()) {
                    JSONObject liveStatus = L4L9UpgradeUtil.getMigrationStatus(serviceName, storeName, blockId, dn, this.clientType);
                    chunkResponse.put("STATUS", liveStatus);
                } else {
                    chunkResponse.put("MESSAGE", "Chosen replication not yet assigned for this chunk.");
                }
            }
            // Results are keyed by blockID, so if two rows shared a block ID only the last would
            // be kept.
            chunksStatus.put(blockId, chunkResponse);
        }
        response.put("chunks", chunksStatus);
        return response;
    }

    /**
     * Checks the status of an upgrade operation for the given account.
     * @param serviceName  - service name to be checked
     * @param storeName - store name to be checked
     * @return - JSONObject containing the status of the upgrade operation
     * @throws Exception - if any error occurs while checking the status
     */
    @Override
    public JSONObject checkStatusOfSingleChunkAccount(String serviceName, String storeName) throws Exception {
        UpgradeIndexBean upgradeIndexBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
        JSONObject details = upgradeIndexBean.getDetailsOfAccount(serviceName, storeName);
        if(details == null){
            JSONObject nodetailsResp = new JSONObject();
            nodetailsResp.put("MESSAGE", "No details found for the given account.");
            return nodetailsResp;
        }
        // Not started, completed and failed states return a stored message. Only the remaining
        // states go on to the live status lookup.
        int state = details.getInt("UpgradeState");
        if(state == UpgradeConstants.UpgradeState.UPGRADE_NOT_STARTED.getState()){
            JSONObject notStartedResponse = new JSONObject();
            notStartedResponse.put("MESSAGE", "Upgrade not started for the given account.");
            return notStartedResponse;
        }
        if(state == UpgradeConstants.UpgradeState.UPGRADE_COMPLETED.getState()){
            JSONObject completedResp = new JSONObject();
            completedResp.put("MESSAGE", "Upgrade already completed for the given account.");
            return completedResp;
        }
        if(state == UpgradeConstants.UpgradeState.UPGRADE_FAILED.getState()){
            JSONObject failedResponse = new JSONObject();
            failedResponse.put("MESSAGE", "Upgrade failed for the given account.");
            if(details.has("EXCEPTION_MESSAGE"))
                failedResponse.put("EXCEPTION_MESSAGE", details.getString("EXCEPTION_MESSAGE"));
            if(details.has("EXCEPTION_TRACE"))
                failedResponse.put("EXCEPTION_TRACE", details.getString("EXCEPTION_TRACE"));
            return failedResponse;
        }
        // getString throws when blockID is missing, and that exception reaches the caller. An
        // empty blockID, or a missing or empty CHOSEN_REPLICATION, returns the incomplete message
        // together with the current state.
        String blockID = details.getString("blockID");
        String upgradedIP = details.optString("CHOSEN_REPLICATION", null);
        if(blockID == null || blockID.isEmpty() || upgradedIP == null || upgradedIP.isEmpty()){
            JSONObject incompleteResp = new JSONObject();
            incompleteResp.put("MESSAGE", "Block ID or chosen replication not yet assigned for the given account.");
            incompleteResp.put("UpgradeState", state);
            return incompleteResp;
        }
        // The live status is fetched from the DataNode chosen for this account's upgrade.
        return L4L9UpgradeUtil.getMigrationStatus(serviceName, storeName, blockID, upgradedIP, this.clientType);
    }

    /**
     * Marks an account as eligible for retry.
     * @param serviceName     - service name
     * @param storeName       - store name
     * @return - JSONObject containing the result
     * @throws Exception - if any error occurs
     */
    @Override
    public JSONObject tryToResumeSingleChunkAccountUpgrade(String serviceName, String storeName) throws Exception {
        UpgradeIndexBean upgradeIndexBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
        // Delegates entirely to the bean. No worker, job or poller state is touched here.
        return upgradeIndexBean.markAccountAsEligibleToRetry(serviceName, storeName);
    }

    /**
     * Resumes a failed multi-chunk upgrade by marking it as eligible for resume.
     * @param serviceName   - service name
     * @param storeName    - store name
     * @return - JSONObject containing the result
     * @throws Exception   - if any error occurs
     */
    @Override
    public JSONObject resumeMultiChunkUpgrade(String serviceName, String storeName) throws Exception {
        MultiChunkUpgradeBean upgradeIndexBean = L4L9UpgradeUtil.getMultiChunkUpgradeBean(clientType);
        // Only marks the account through the bean. The poller is not started or reinitialized
        // here.
        return upgradeIndexBean.markAccountAsEligibleToResume(serviceName, storeName);
    }
    
    /**
     * Checks and deletes an entry from the single-chunk active account table.
     * 
     * @param serviceName - service name
     * @param storeName - store name
     * @return - JSONObject containing the result
     * @throws Exception - if any error occurs
     */
    @Override
    public JSONObject checkAndDeleteEntryFromSingleChunkActiveAccountTable(String serviceName, String storeName) throws Exception {
        UpgradeIndexBean upgradeIndexBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
        // Delegates to the bean with this controller's client type. The rules for whether an entry
        // may be deleted are not applied here.
        return upgradeIndexBean.checkAndDeleteEntryFromActiveAccountTable(serviceName, storeName);
    }
    
    /**
     * Initiates a multi-chunk upgrade as a new operation by killing DFS jobs,
     * removing completed jobs, deleting old entries from the active account
     * table, and adding fresh entries.
     * 
     * @param serviceName - service name
     * @param storeName - store name
     * @return - JSONObject containing the result
     * @throws Exception - if any error occurs
     */
    @Override
    public JSONObject initiateMultiChunkUpgradeAsNewOperation(String serviceName, String storeName) throws Exception {
        MultiChunkUpgradeBean upgradeIndexBean = L4L9UpgradeUtil.getMultiChunkUpgradeBean(clientType);

        // Validate all chunks are in a failed state before allowing new operation
        JSONArray chunkDetails = upgradeIndexBean.getChunkAndChosenDNAndState(serviceName, storeName);
        // With no chunk rows, nothing is cleaned up or reloaded, and the else branch returns
        // ERROR.
        if (chunkDetails != null && chunkDetails.length() != 0) {
            int upgradeFailed = UpgradeConstants.UpgradeState.UPGRADE_FAILED.getState();
            int renameFailed = UpgradeConstants.UpgradeState.RENAME_FAILED.getState();
            for (int i = 0; i < chunkDetails.length(); i++) {
                int state = chunkDetails.getJSONObject(i).getInt("UpgradeState");
                // Any chunk outside UPGRADE_FAILED and RENAME_FAILED rejects the whole request
                // before any DFS cleanup, so a running or completed chunk is never killed by this
                // path. For example, states [failed, failed, completed] return ERROR naming the
                // third chunk's blockID.
                if (state != upgradeFailed && state != renameFailed) {
                    String chunkId = chunkDetails.getJSONObject(i).getString("blockID");
                    LOGGER.log(Level.WARNING, "{0}initiateAsNewOp rejected: chunk {1} is in state {2}, not in failed state",
                            new Object[]{logTag(serviceName, storeName), chunkId, state});
                    JSONObject response = new JSONObject();
                    response.put("STATUS", "ERROR");
                    response.put("MESSAGE", "Chunk " + chunkId + " is in state " + state
                            + ". All chunks must be in failed state (UPGRADE_FAILED=" + upgradeFailed
                            + " or RENAME_FAILED=" + renameFailed + ") to re-initiate as new operation");
                    return response;
                }
            }

            // One temporary path and one unzip handler serve every chunk of the account.
            String tempPath = L4L9UpgradeUtil.getPathToReplicateUpgradedIndexTemporarily(serviceName);
            UnzipOperationHandler unzipHandler = new UnzipOperationHandler(this.clientType);
            for (int i = 0; i < chunkDetails.length(); i++) {
                JSONObject chunkInfo = chunkDetails.getJSONObject(i);
                String blockId = chunkInfo.getString("blockID");
                String dn = chunkInfo.optString("CHOSEN_REPLICATION", null);

                // Try to kill and remove the DFS job (best-effort)
                if (dn != null && !dn.isEmpty()) {
                    try {
                        L4L9UpgradeUtil.killJob(serviceName, storeName, blockId, dn, this.clientType);
                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, "{0}DFS killJob for chunk {1} (non-blocking): {2}",
                                new Object[]{logTag(serviceName, storeName), blockId, ex.getMessage()});
                    }
                    // Has its own try, so it still runs when killJob threw. Failures in either
                    // call are only logged and do not stop the loop.
                    try {
                        L4L9UpgradeUtil.removeCompletedJob(serviceName, storeName, blockId, dn, this.clientType);
                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, "{0}DFS removeCompletedJob for chunk {1} (non-blocking): {2}",
                                new Object[]{logTag(serviceName, storeName), blockId, ex.getMessage()});
                    }
                }

                // Try to remove any completed unzip DFS jobs across all replications (best-effort)
                try {
                    unzipHandler.removeUnzipCompletedJobsFromAllReplications(
                            serviceName, storeName, blockId, tempPath);
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "{0}DFS unzip cleanup for chunk {1} (non-blocking): {2}",
                            new Object[]{logTag(serviceName, storeName), blockId, ex.getMessage()});
                }
            }

            // Client type 2 passes true as the isMain flag to both shard lock helpers; every other
            // type passes false.
            boolean isMain = this.clientType == 2;
            // Shards are unlocked only when at least one is manually locked, and this happens
            // before the tables are reset and the job restarted.
            if (IndexMigrationUtil.isAnyShardManuallyLocked(storeName, serviceName, isMain)) {
                IndexMigrationUtil.unlockAllShardForMigration(storeName, serviceName, isMain);
            }

            // Order matters: old active rows are deleted, the account is re-added as eligible,
            // then loaded into active, and only then are the job and poller started. The boolean
            // from loadAccountToActiveMigration is not checked.
            upgradeIndexBean.deleteEntriesFromActiveAccountTable(serviceName, storeName);
            upgradeIndexBean.addAccountsToUpgradeEligibleAccountTable(serviceName, storeName);
            upgradeIndexBean.loadAccountToActiveMigration(serviceName, storeName);
            multiChunkUpgrader.startJobAndInitiatePoller(serviceName, storeName);

            // These steps sit outside any try, so exceptions from the table updates or the job
            // start propagate to the caller instead of producing an ERROR response.
            JSONObject response = new JSONObject();
            response.put("STATUS", "SUCCESS");
            return response;
        } else {
            JSONObject response = new JSONObject();
            response.put("STATUS", "ERROR");
            response.put("MESSAGE", "No chunk entries found in active account table");
            return response;
        }
    }
    
    /**
     * Kills a single-chunk migration by telling the DFS to kill the upgrade job
     * on the upgraded DataNode.
     *
     * @param serviceName - service name
     * @param storeName   - store name
     * @return - JSONObject containing the result
     * @throws Exception - if any error occurs
     */
    @Override
    public JSONObject killSingleChunkMigration(String serviceName, String storeName) throws Exception {
        JSONObject response = new JSONObject();
        try {
            UpgradeIndexBean upgradeIndexBean = L4L9UpgradeUtil.getUpgradeBean(clientType);

            // 1. Fetch details of this account from active table
            JSONObject details = upgradeIndexBean.getDetailsOfAccount(serviceName, storeName);
            // A missing account row returns ERROR without contacting the DFS.
            if (details == null) {
                response.put("STATUS", "ERROR");
                response.put("MESSAGE", "No active migration found for the given account.");
                return response;
            }

            // getString throws on a missing blockID. The outer catch turns this into an ERROR
            // response with a stack trace.
            String blockID = details.getString("blockID");
            // has() guards the getString call. A present but empty value skips the kill just as a
            // missing key does.
            boolean hasUpgradedIP = details.has("CHOSEN_REPLICATION");
            String upgradedIP = hasUpgradedIP ? details.getString("CHOSEN_REPLICATION") : null;

            // 2. Tell DFS to kill the upgrade job on the upgraded DataNode (non-blocking)
            JSONObject dfsKillDetail = new JSONObject();
            if (hasUpgradedIP && !upgradedIP.isEmpty()) {
                try {
                    JSONObject killResponse = L4L9UpgradeUtil.killJob(
                            serviceName, storeName, blockID, upgradedIP, this.clientType);
                    // The DFS STATUS is copied as-is. A kill response without STATUS makes
                    // getString throw inside the inner try, so it is reported as a kill failure.
                    dfsKillDetail.put("STATUS", killResponse.getString("STATUS"));
                    dfsKillDetail.put("MESSAGE", "DFS kill sent for block " + blockID + " on DN " + upgradedIP);
                    LOGGER.log(Level.INFO, "{0}DFS kill response for block {1} on DN {2}: {3}",
                            new Object[]{logTag(serviceName, storeName), blockID, upgradedIP, killResponse.toString()});
                } catch (Exception killEx) {
                    dfsKillDetail.put("STATUS", "ERROR");
                    dfsKillDetail.put("MESSAGE", "DFS kill failed for block " + blockID + " on DN " + upgradedIP + ": " + killEx.getMessage());
                    dfsKillDetail.put("STACKTRACE", getStackTraceString(killEx));
                    LOGGER.log(Level.WARNING, "{0}DFS kill failed for block {1} on DN {2}: {3}",
                            new Object[]{logTag(serviceName, storeName), blockID, upgradedIP, killEx.getMessage()});
                }
            } else {
                dfsKillDetail.put("STATUS", "skipped");
                dfsKillDetail.put("MESSAGE", "No UPGRADED_REPLICATION set, skipping DFS kill for block " + blockID);
                LOGGER.log(Level.INFO, "{0}No UPGRADED_REPLICATION set, skipping DFS kill for block {1}",
                        new Object[]{logTag(serviceName, storeName), blockID});
            }

            // SUCCESS means the request was handled. The DFS outcome, including a failed kill,
            // appears only in dfsKillDetail, and no table state is changed here.
            response.put("STATUS", "SUCCESS");
            response.put("dfsKillDetail", dfsKillDetail);

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "{0}Exception while killing single chunk migration: service={1} store={2}",
                    new Object[]{logTag(serviceName, storeName), serviceName, storeName});
            LOGGER.log(Level.SEVERE, logTag(serviceName, storeName) + "Kill single chunk migration exception details:", ex);
            response.put("STATUS", "ERROR");
            response.put("MESSAGE", "Exception while killing single chunk migration: " + ex.getMessage());
            response.put("STACKTRACE", getStackTraceString(ex));
        }
        return response;
    }

    /**
     * Kills a multi-chunk migration by telling the DFS to kill the upgrade jobs
     * on all the upgraded DataNodes. The poller mechanism will naturally mark
     * these as failed once DFS is killed.
     *
     * @param serviceName - service name
     * @param storeName   - store name
     * @return - JSONObject containing the result
     * @throws Exception - if any error occurs
     */
    @Override
    public JSONObject killMultiChunkMigration(String serviceName, String storeName) throws Exception {
        JSONObject response = new JSONObject();
        try {
            MultiChunkUpgradeBean upgradeIndexBean = L4L9UpgradeUtil.getMultiChunkUpgradeBean(clientType);

            // 1. Fetch all chunk details for this account from active table
            JSONArray chunkDetails = upgradeIndexBean.getChunkAndChosenDNAndState(serviceName, storeName);
            // No chunk rows returns ERROR before any DFS call is made.
            if (chunkDetails == null || chunkDetails.length() == 0) {
                response.put("STATUS", "ERROR");
                response.put("MESSAGE", "No active migration found for the given account.");
                return response;
            }

            JSONObject chunkKillResults = new JSONObject();
            // killAttempted counts chunks that have a chosen DataNode. killSucceeded is
            // incremented as soon as killJob returns, before its STATUS is read. For example,
            // three chunks where one lacks CHOSEN_REPLICATION and one killJob throws give "1/2".
            int killAttempted = 0;
            int killSucceeded = 0;

            // 2. Tell DFS to kill for each chunk (non-blocking, best-effort)
            //    No direct marking to failed — DFS kill will cause job failure on DN,
            //    and the poller will naturally mark the chunk as failed.
            for (int i = 0; i < chunkDetails.length(); i++) {
                JSONObject chunkInfo = chunkDetails.getJSONObject(i);
                String blockId = chunkInfo.getString("blockID");
                boolean hasDN = chunkInfo.has("CHOSEN_REPLICATION");
                String dn = hasDN ? chunkInfo.getString("CHOSEN_REPLICATION") : null;
                // getInt throws when UpgradeState is missing. That ends the loop in the outer
                // catch, so no per-chunk results are returned, even for kills already sent.
                int state = chunkInfo.getInt("UpgradeState");

                JSONObject chunkKillDetail = new JSONObject();
                chunkKillDetail.put("UpgradeState", state);

                if (hasDN && !dn.isEmpty()) {
                    killAttempted++;
                    // Tell DFS to kill the job (best-effort, non-blocking)
                    try {
                        JSONObject killResponse = L4L9UpgradeUtil.killJob(
                                serviceName, storeName, blockId, dn, this.clientType);
                        killSucceeded++;
                        chunkKillDetail.put("STATUS", killResponse.getString("STATUS"));
                        chunkKillDetail.put("MESSAGE", "DFS kill sent on DN " + dn);
                        LOGGER.log(Level.INFO, "{0}DFS kill response for chunk {1} on DN {2}: {3}",
                                new Object[]{logTag(serviceName, storeName), blockId, dn, killResponse.toString()});
                    } catch (Exception killEx) {
                        chunkKillDetail.put("STATUS", "ERROR");
                        chunkKillDetail.put("MESSAGE", "DFS kill failed on DN " + dn + ": " + killEx.getMessage());
                        chunkKillDetail.put("STACKTRACE", getStackTraceString(killEx));
                        LOGGER.log(Level.WARNING, "{0}DFS kill failed for chunk {1} on DN {2}: {3}",
                                new Object[]{logTag(serviceName, storeName), blockId, dn, killEx.getMessage()});
                    }
                    chunkKillResults.put(blockId, chunkKillDetail);
                } else {
                    chunkKillDetail.put("STATUS", "skipped");
                    chunkKillDetail.put("MESSAGE", "No CHOSEN_REPLICATION set");
                    chunkKillResults.put(blockId, chunkKillDetail);
                }
            }

            // STATUS is SUCCESS even if every kill failed. Callers need the counts in MESSAGE or
            // chunkKillResults to see the real outcome.
            response.put("STATUS", "SUCCESS");
            response.put("MESSAGE", "Kill signal sent for " + killSucceeded + "/" + killAttempted
                    + " chunks. Poller will mark as failed once DFS jobs stop.");
            response.put("chunkKillResults", chunkKillResults);

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "{0}Exception while killing multi chunk migration: service={1} store={2}",
                    new Object[]{logTag(serviceName, storeName), serviceName, storeName});
            LOGGER.log(Level.SEVERE, logTag(serviceName, storeName) + "Kill multi chunk migration exception details:", ex);
            response.put("STATUS", "ERROR");
            response.put("MESSAGE", "Exception while killing multi chunk migration: " + ex.getMessage());
            response.put("STACKTRACE", getStackTraceString(ex));
        }
        return response;
    }
    
    /**
     * Reinitializes all DataNodeWorkers and the MultiChunkUpgrader poller after server restart.
     * This method:
     * 1. Refreshes DataNodeWorkers for all non-completed jobs (ongoing + pending)
     * 2. Reinitializes the MultiChunkUpgrader poller by calling init()
     * 
     * @return JSONObject containing the status with counts of DataNodes refreshed
     * @throws Exception - if any error occurs
     */
    @Override
    public JSONObject reinitAfterRestart() throws Exception {
        JSONObject response = new JSONObject();
        int nonCompletedDNsRefreshed = 0;
        int allReplicationIPsRefreshed = 0;
        
        try {
            // Check if DN workers are paused - edge case
            boolean isDNWorkersPaused = LuceneUpgradeIndexUIRequestHandler.isDNWorkersPaused(clientType);
            if (isDNWorkersPaused) {
                LOGGER.log(Level.WARNING, "ReinitAfterRestart: DN workers are paused, workers will be initialized but paused");
            }
            
            UpgradeIndexBean singleChunkBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
            
            // 1. Refresh DataNodeWorkers for DNs with non-completed jobs (ongoing + pending)
            LOGGER.log(Level.INFO, "ReinitAfterRestart: Refreshing DataNodeWorkers for non-completed jobs, clientType={0}", clientType);
            // Only DataNodes with non-completed jobs get workers. refreshDataNodeWorkers keeps
            // existing entries and adds missing ones.
            HashSet<String> nonCompletedDNs = singleChunkBean.getAllDNsWithNonCompletedJobs();
            if (nonCompletedDNs != null && !nonCompletedDNs.isEmpty()) {
                refreshDataNodeWorkers(nonCompletedDNs);
                // Counts the IPs passed in, including those that already had a worker, so it can
                // be larger than the number of workers created.
                nonCompletedDNsRefreshed = nonCompletedDNs.size();
                LOGGER.log(Level.INFO, "ReinitAfterRestart: Refreshed {0} DataNodeWorkers for non-completed jobs", nonCompletedDNsRefreshed);
                
                // If workers are paused, pause the newly created workers
                if (isDNWorkersPaused) {
                    // pauseAllWorkers pauses every worker in the map, not only the ones just
                    // registered.
                    pauseAllWorkers();
                    LOGGER.log(Level.INFO, "ReinitAfterRestart: Paused newly created workers since DN workers pause is active");
                }
            }
            
            // 2. Reinitialize MultiChunkUpgrader poller by calling init()
            LOGGER.log(Level.INFO, "ReinitAfterRestart: Initializing MultiChunkUpgrader poller for clientType={0}", clientType);
            // Runs even when there were no non-completed DataNodes or workers are paused. If it
            // throws, workers registered above stay in the map.
            multiChunkUpgrader.init();
            LOGGER.log(Level.INFO, "ReinitAfterRestart: MultiChunkUpgrader poller initialized");
            
            response.put("STATUS", "SUCCESS");
            response.put("nonCompletedDNsRefreshed", nonCompletedDNsRefreshed);
            response.put("allReplicationIPsRefreshed", allReplicationIPsRefreshed);
            if (isDNWorkersPaused) {
                response.put("MESSAGE", "Reinitialization completed. Workers paused (DN workers pause is active).");
            } else {
                response.put("MESSAGE", "Reinitialization completed successfully");
            }
            
            LOGGER.log(Level.INFO, "ReinitAfterRestart: Completed - nonCompletedDNs={0}, allReplicationIPs={1}", 
                    new Object[]{nonCompletedDNsRefreshed, allReplicationIPsRefreshed});
            
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "ReinitAfterRestart: Exception during reinitialization", ex);
            response.put("STATUS", "ERROR");
            response.put("MESSAGE", "Exception during reinitialization: " + ex.getMessage());
            // On failure the counts gathered so far are still reported next to the error.
            response.put("nonCompletedDNsRefreshed", nonCompletedDNsRefreshed);
            response.put("allReplicationIPsRefreshed", allReplicationIPsRefreshed);
        }
        
        return response;
    }
    
    /**
     * Initializes a DataNodeWorker for the given DataNode IP if it doesn't already exist.
     * 
     * @param dataNodeIP - IP address of the DataNode
     * @return JSONObject containing success/failure status
     */
    @Override
    public JSONObject initDataNodeWorker(String dataNodeIP) {
        JSONObject response = new JSONObject();
        
        // Null or blank IPs are rejected. Valid IPs are trimmed, so a value with surrounding
        // spaces maps to the same key as the bare value.
        if (dataNodeIP == null || dataNodeIP.trim().isEmpty()) {
            LOGGER.log(Level.WARNING, "InitDataNodeWorker: Invalid dataNodeIP provided - null or empty");
            response.put("STATUS", "ERROR");
            response.put("MESSAGE", "Invalid dataNodeIP: cannot be null or empty");
            return response;
        }
        
        String trimmedIP = dataNodeIP.trim();
        
        try {
            // hasInstance is checked before getInstance so the response can say whether this call
            // created the worker in DataNodeWorker's own registry.
            boolean alreadyExists = DataNodeWorker.hasInstance(trimmedIP, this.clientType);
            DataNodeWorker worker = DataNodeWorker.getInstance(trimmedIP, this.clientType);
            
            // putIfAbsent keeps any existing map entry. The created flag reflects DataNodeWorker's
            // registry rather than this map, so a worker can be reported as already existing while
            // being added to the map for the first time.
            dataNodeWorkers.putIfAbsent(trimmedIP, worker);
            
            response.put("STATUS", "SUCCESS");
            response.put("dataNodeIP", trimmedIP);
            response.put("clientType", this.clientType);
            
            if (alreadyExists) {
                response.put("MESSAGE", "DataNodeWorker already exists for IP: " + trimmedIP);
                response.put("created", false);
                LOGGER.log(Level.INFO, "InitDataNodeWorker: Worker already exists - IP={0}, clientType={1}", 
                        new Object[]{trimmedIP, this.clientType});
            } else {
                response.put("MESSAGE", "DataNodeWorker initialized successfully for IP: " + trimmedIP);
                response.put("created", true);
                LOGGER.log(Level.INFO, "InitDataNodeWorker: Worker created successfully - IP={0}, clientType={1}", 
                        new Object[]{trimmedIP, this.clientType});
            }
        } catch (Exception ex) {
            String errMsg = "InitDataNodeWorker: Exception while initializing worker for IP=" + trimmedIP;
            LOGGER.log(Level.SEVERE, errMsg, ex);
            response.put("STATUS", "ERROR");
            response.put("MESSAGE", "Exception initializing DataNodeWorker: " + ex.getMessage());
            response.put("dataNodeIP", trimmedIP);
            response.put("clientType", this.clientType);
        }
        
        return response;
    }

    /**
     * Re-triggers renames for pending chunks.
     */
    @Override
    public JSONObject retryMultiChunkRenameForPendingChunks(String serviceName, String storeName) throws Exception {
        // Delegates with this controller's client type. No worker or poller state held here is
        // touched.
        return MultiChunkUpgradeHelper.retryRenameForPendingChunks(clientType, serviceName, storeName);
    }

    /**
     * Reverts renames for all chunks that have been renamed.
     */
    @Override
    public JSONObject revertMultiChunkRenameForCompletedChunks(String serviceName, String storeName) throws Exception {
        // Delegates with this controller's client type; the revert work happens in
        // MultiChunkUpgradeHelper.
        return MultiChunkUpgradeHelper.revertRenameForCompletedChunks(clientType, serviceName, storeName);
    }
    
    /**
     * Renders the full stack trace into a string for the STACKTRACE fields of kill responses.
     */
    private static String getStackTraceString(Exception e) {
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
