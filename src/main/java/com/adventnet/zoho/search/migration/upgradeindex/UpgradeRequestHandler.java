/*
 * Routes index-upgrade requests to one controller per client type, kept in a static map that is
 * created on first use and reused after that. Most methods simply forward to that controller. Many
 * of them catch exceptions and return a JSON object with STATUS set to ERROR and a MESSAGE, while
 * others let exceptions reach the caller. Multi-chunk operations reuse the same cached controller,
 * cast to the multi-chunk interface. Re-initiating a failed single-chunk account first removes
 * leftover job, unzip, shard-lock and active-table state, then goes through the normal
 * single-chunk start path.
 */
package com.adventnet.zoho.search.migration.upgradeindex;

import com.adventnet.zoho.search.dfs.upgrade.UpgradeConstants;
import com.adventnet.zoho.search.migration.IndexMigrationUtil;
import com.adventnet.zoho.search.migration.upgradeindex.multichunk.MultiChunkUpgradeBean;
import com.adventnet.zoho.search.migration.upgradeindex.singlechunk.UpgradeIndexBean;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpgradeRequestHandler{

    private static final Logger LOGGER = Logger.getLogger(UpgradeRequestHandler.class.getName());

    /**
     * Builds the log prefix by joining the values with underscores and ending with a space, so
     * that log text can be appended directly; for example service "mail" and account "a1" give
     * "upgrade_mail_a1 ".
     */
    private static String logTag(String service, String account) {
        return "upgrade_" + service + "_" + account + " ";
    }
  
    /**
     * Maps a client type to its controller, with at most one controller per type. Entries are only
     * added inside the synchronized createControllerForClientType, but getController also reads
     * the map without holding that lock.
     */
    private static HashMap<Integer, ControllerInterface> clientVsController = new HashMap<>();

    public static JSONObject loadBatchToUpgrade(int clientType, String serviceName, int batchSize) throws Exception{
      // No try/catch here, so a failure to create the controller or to load the batch is thrown to
      // the caller instead of being returned as JSON.
      return getController(clientType).loadSingleChunkBatchToUpgrade(serviceName, batchSize);
    }

    public static JSONObject refreshDataNodeWorkers(int clientType){
      // Failures come back as STATUS "ERROR" with the exception message instead of being thrown;
      // the declared signature throws nothing.
      JSONObject result = new JSONObject();
      try{
        getController(clientType).refreshDataNodeWorkers();
        result.put("STATUS","SUCCESS");
        result.put("message","DataNode workers refreshed");
      } catch (Exception e) {
        LOGGER.log(Level.SEVERE, "Exception while refreshing data node workers", e);
        result.put("STATUS","ERROR");
        result.put("MESSAGE",e.getMessage());
      }
      return result;
    }

    public static void pauseWorker(int clientType, String dnIP) throws Exception{
      // These per-worker and all-worker control methods only forward the call, and any exception
      // thrown while getting the controller or running the call reaches the caller.
      getController(clientType).pauseWorker(dnIP);
    }

    public static void resumeWorker(int clientType, String dnIP) throws Exception{
      getController(clientType).resumeWorker(dnIP);
    }

    public static void stopWorker(int clientType, String dnIP) throws Exception{
      getController(clientType).stopWorker(dnIP);
    }

    public static void pauseAllWorkers(int clientType) throws Exception{
      getController(clientType).pauseAllWorkers();
    }

    public static void resumeAllWorkers(int clientType) throws Exception{
      getController(clientType).resumeAllWorkers();
    }

    public static void shutdownAll(int clientType) throws Exception{
      getController(clientType).shutdownAll();
    }

    public static JSONArray getDataNodeWorkersWithStatus(int clientType) throws Exception{
      // Returns whatever array the controller builds, with no wrapping or changes.
      return getController(clientType).getDataNodeWorkersWithStatus();
    }
    
    
    /**
     * Adds the given single chunk accounts directly to the active table and returns the per-category counts.
     */
    public static synchronized JSONObject startUpgradeForSingleChunkAccounts(int clientType, String serviceName, String... accounts) throws Exception{
      JSONObject result = new JSONObject();
      try{
        // The controller must return all five count keys. getInt throws when a key is missing, and
        // the catch block then sets STATUS to ERROR; put replaces the earlier SUCCESS, but any
        // counts already copied stay in the result.
        JSONObject counts = getController(clientType).addSingleChunkAccountsDirectlyToActive(serviceName, accounts);
        result.put("STATUS", "SUCCESS");
        result.put("totalProcessed", counts.getInt("totalProcessed"));
        result.put("singleChunkCount", counts.getInt("singleChunkCount"));
        result.put("multiChunkCount", counts.getInt("multiChunkCount"));
        result.put("alreadyL9EnabledCount", counts.getInt("alreadyL9EnabledCount"));
        result.put("noChunksCount", counts.getInt("noChunksCount"));
      } catch (Exception e) {
        LOGGER.log(Level.SEVERE, "Exception while submitting single chunk accounts for upgrade", e);
        result.put("STATUS", "ERROR");
        result.put("MESSAGE", e.getMessage());
      }
      return result;
    }
    
    
    /**
     * Synchronized on the class, the same lock as startUpgradeForSingleChunkAccounts, so the two
     * start paths never run at the same time. Exceptions are caught inside, so in practice it
     * reports failures through the returned JSON.
     */
    public static synchronized JSONObject startUpgradeForMultiChunkAccount(int clientType, String serviceName, String mountPoint) throws Exception{
      JSONObject result = new JSONObject();
      try{
    	// reinit guard: block if this account already has chunk details in a non-fresh state
    	MultiChunkUpgradeBean mcBean = L4L9UpgradeUtil.getMultiChunkUpgradeBean(clientType);
    	// A null or empty array means the account has no chunk records yet, and the account
    	// continues straight to registration.
    	JSONArray existingChunks  = mcBean.getAllChunkDetails(serviceName, mountPoint);
    	if(existingChunks != null && existingChunks.length() > 0) {
    	  for(int i = 0; i < existingChunks.length(); i++) {
    	    JSONObject c = existingChunks.getJSONObject(i);
    	    // Every chunk must still be UPGRADE_NOT_STARTED. For example, if there are three
    	    // chunks and the second has another state, the method returns ERROR naming that
    	    // chunk's blockID, nothing is registered, and the third chunk is never checked.
    	    int state = c.getInt("UpgradeState");
    	    if(state != UpgradeConstants.UpgradeState.UPGRADE_NOT_STARTED.getState()) {
    	      result.put("STATUS", "ERROR");
    	      result.put("MESSAGE", "Account already exists in active table. Chunk " + c.getString("blockID") + " has state: " + state + ". Use initiateMultiChunkUpgradeAsNewOperation to re-trigger.");
    	      return result;
    	    }
    	  }
    	}
        // The account is recorded as eligible first. Then a single-chunk batch of size one is
        // loaded, and then the multi-chunk controller loads the account, in that order. If the
        // cached controller does not implement the multi-chunk interface, the cast throws and the
        // catch block returns ERROR after the first two steps have already run.
        getController(clientType).addAccountsToUpgradeEligibleAccountTable(serviceName, mountPoint);
        getController(clientType).loadSingleChunkBatchToUpgrade(serviceName, 1);
        getMultiChunkController(clientType).loadMultiChunkAccountToUpgrade(serviceName, mountPoint);
        result.put("STATUS", "SUCCESS");
      } catch (Exception e) {
        LOGGER.log(Level.SEVERE, logTag(serviceName, mountPoint) + "Exception while submitting multi chunk account for upgrade", e);
        result.put("STATUS", "ERROR");
        result.put("MESSAGE", e.getMessage());
      }
      return result;
    }
    
    
    /**
     * Unlike the static entry points, these status and resume methods are instance methods, so
     * callers need an instance. The controllers they use still come from the shared static map.
     */
    public JSONObject checkSingleChunkUpgradeStatus(int clientType, String serviceName, String mountPoint) throws Exception{
      return getController(clientType).checkStatusOfSingleChunkAccount(serviceName, mountPoint);
    }
    
    public JSONObject checkMultiChunkUpgradeStatus(int clientType, String serviceName, String mountPoint) throws Exception{
      return getMultiChunkController(clientType).checkMultiChunkUpgradeStatus(serviceName, mountPoint);
    }
    
    public JSONObject resumeSingleChunkUpgrade(int clientType, String serviceName, String mountPoint) throws Exception{
      return getController(clientType).tryToResumeSingleChunkAccountUpgrade(serviceName, mountPoint);
    }
    
    public JSONObject resumeMultiChunkUpgrade(int clientType, String serviceName, String mountPoint) throws Exception{
      return getMultiChunkController(clientType).resumeMultiChunkUpgrade(serviceName, mountPoint);
    }

    /**
     * Re-initiates upgrade for an account that is in a failed state by cleaning up
     * stale DFS/bean/lock artifacts, then delegating to startUpgradeForSingleChunkAccounts.
     */
    public JSONObject initiateSingleChunkUpgradeAsNewOperation(int clientType, String serviceName, String mountPoint) throws Exception{
      UpgradeIndexBean upgradeIndexBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
      // A null entry means the account is not in the active table, and the method returns ERROR
      // before any cleanup is attempted.
      JSONObject existingEntry = upgradeIndexBean.getDetailsOfAccount(serviceName, mountPoint);

      if(existingEntry == null) {
        JSONObject result = new JSONObject();
        result.put("STATUS", "ERROR");
        result.put("MESSAGE", "No entry found in active account table");
        return result;
      }

      // state guard: only allow re-initiation if the account is in a failed state
      int currentState    = existingEntry.getInt("UpgradeState");
      // Only UPGRADE_FAILED and RENAME_FAILED pass this check; any other state returns ERROR that
      // lists both allowed numeric values, and nothing is cleaned up.
      int failedState     = UpgradeConstants.UpgradeState.UPGRADE_FAILED.getState();
      int renameFailState = UpgradeConstants.UpgradeState.RENAME_FAILED.getState();
      if(currentState != failedState && currentState != renameFailState) {
        LOGGER.log(Level.WARNING, "initiateSingleChunkAsNewOp rejected for {0}/{1}: account is in state {2}, not in failed state", new Object[]{serviceName, mountPoint, currentState});
        JSONObject result = new JSONObject();
        result.put("STATUS", "ERROR");
        result.put("MESSAGE", "Account is in state " + currentState + ". Must be in failed state (UPGRADE_FAILED=" + failedState + " or RENAME_FAILED=" + renameFailState + ") to re-initiate as new operation");
        return result;
      }

      // optString with a null default gives null when the key is absent, which skips the cleanup
      // steps that depend on these values.
      String blockId = existingEntry.optString("blockID", null);
      String replicationIP = existingEntry.optString("CHOSEN_REPLICATION", null);

      // 1. clean up DFS job-tracker references
      if(blockId != null && replicationIP != null && !replicationIP.isEmpty()) {
        // Each DFS call has its own try block, so a failed killJob is only logged and
        // removeCompletedJob is still tried.
        try {
          L4L9UpgradeUtil.killJob(serviceName, mountPoint, blockId, replicationIP, clientType);
        } catch(Exception dfsEx) {
          LOGGER.log(Level.WARNING, "DFS killJob for {0}/{1} (non-blocking): {2}", new Object[]{serviceName, mountPoint, dfsEx.getMessage()});
        }
        try {
          L4L9UpgradeUtil.removeCompletedJob(serviceName, mountPoint, blockId, replicationIP, clientType);
        } catch(Exception dfsEx) {
          LOGGER.log(Level.WARNING, "DFS removeCompletedJob for {0}/{1} (non-blocking): {2}", new Object[]{serviceName, mountPoint, dfsEx.getMessage()});
        }
      }

      // 1b. clean up unzip completed jobs from all replications
      if(blockId != null) {
        // This step needs only the blockID, not the replication IP, so it can run even when step 1
        // was skipped; its failures are also only logged.
        try {
          String pathToReplicateUpgradedIndexTemp = L4L9UpgradeUtil.getPathToReplicateUpgradedIndexTemporarily(serviceName);
          UnzipOperationHandler unzipHandler = new UnzipOperationHandler(clientType);
          unzipHandler.removeUnzipCompletedJobsFromAllReplications(serviceName, mountPoint, blockId, pathToReplicateUpgradedIndexTemp);
        } catch(Exception unzipEx) {
          LOGGER.log(Level.WARNING, "DFS unzip cleanup for {0}/{1} (non-blocking): {2}", new Object[]{serviceName, mountPoint, unzipEx.getMessage()});
        }
      }

      // 2. unlock any manually-locked shards
      boolean isMainServer = (clientType == 2);
      // isMainServer is true only for client type 2. Unlike the DFS steps, failures in this check
      // or in the unlock are not caught, so they propagate before the active-table entry is
      // deleted and before the restart. The cleanup runs outside the class lock; only the final
      // start call takes it.
      if(IndexMigrationUtil.isAnyShardManuallyLocked(mountPoint, serviceName, isMainServer)) {
        IndexMigrationUtil.unlockAllShardForMigration(mountPoint, serviceName, isMainServer);
      }

      // 3. delete entry from active account table
      upgradeIndexBean.deleteEntryFromActiveAccountTable(serviceName, mountPoint);

      // 4. delegate to existing entry point
      return startUpgradeForSingleChunkAccounts(clientType, serviceName, mountPoint);
    }

    /**
     * Re-initiates upgrade for a multi-chunk account through the multi-chunk controller.
     */
    public JSONObject initiateMultiChunkUpgradeAsNewOperation(int clientType, String serviceName, String mountPoint) throws Exception{
      // Passes straight through to the controller without any state check or cleanup here.
      return getMultiChunkController(clientType).initiateMultiChunkUpgradeAsNewOperation(serviceName, mountPoint);
    }

    public static JSONObject killSingleChunkMigration(int clientType, String service, String account) throws Exception{
      JSONObject obj = new JSONObject();
      try{
        // On success the result is the controller's own object. If getting the controller or the
        // kill fails, the fresh empty object gets STATUS and MESSAGE instead.
        obj = getController(clientType).killSingleChunkMigration(service, account);
      }catch(Exception e) {
        LOGGER.log(Level.SEVERE, logTag(service, account) + "Exception while killing single chunk migration for account: " + account, e);
        obj.put("STATUS", "ERROR");
        obj.put("MESSAGE", e.getMessage());
      }
      return obj;
    }
    
    public static JSONObject killMultiChunkMigration(int clientType, String service, String account) throws Exception{
      JSONObject obj = new JSONObject();
      try{
        // Same pattern as the single-chunk kill, but it goes through the cast controller, so a
        // controller without multi-chunk support also ends in ERROR.
        obj = getMultiChunkController(clientType).killMultiChunkMigration(service, account);
      }catch(Exception e) {
        LOGGER.log(Level.SEVERE, logTag(service, account) + "Exception while killing multi chunk migration for account: " + account, e);
        obj.put("STATUS", "ERROR");
        obj.put("MESSAGE", e.getMessage());
      }
      return obj;
    }
    
    public static JSONObject retryMultiChunkRenameForPendingChunks(int clientType, String service, String account) throws Exception{
      JSONObject obj = new JSONObject();
      try{
        // The controller's result is returned unchanged; this method only adds error reporting.
        obj = getMultiChunkController(clientType).retryMultiChunkRenameForPendingChunks(service, account);
      }catch(Exception e) {
        LOGGER.log(Level.SEVERE, logTag(service, account) + "Exception while retrying rename for account: " + account, e);
        obj.put("STATUS", "ERROR");
        obj.put("MESSAGE", e.getMessage());
      }
      return obj;
    }
    
    public static JSONObject revertMultiChunkRenameForCompletedChunks(int clientType, String service, String account) throws Exception{
      JSONObject obj = new JSONObject();
      try{
        // Errors are logged with the service/account prefix and returned as ERROR, like the other
        // multi-chunk methods.
        obj = getMultiChunkController(clientType).revertMultiChunkRenameForCompletedChunks(service, account);
      }catch(Exception e) {
        LOGGER.log(Level.SEVERE, logTag(service, account) + "Exception while reverting rename for account: " + account, e);
        obj.put("STATUS", "ERROR");
        obj.put("MESSAGE", e.getMessage());
      }
      return obj;
    }

    /**
     * Recovers upgrade state after a restart through the controller of the given client type.
     */
    public static JSONObject reinitAfterRestart(int clientType) {
      JSONObject result = new JSONObject();
      try {
        LOGGER.log(Level.INFO, "ReinitAfterRestart called for clientType={0}", clientType);
        // The controller's result replaces the empty object; the ERROR fields are added only when
        // an exception occurs.
        result = getController(clientType).reinitAfterRestart();
      } catch(Exception e) {
        LOGGER.log(Level.SEVERE, "Exception during reinitAfterRestart for clientType: " + clientType, e);
        result.put("STATUS", "ERROR");
        result.put("MESSAGE", e.getMessage());
      }
      return result;
    }

    public static JSONObject initDataNodeWorker(int clientType, String dnIP) {
      JSONObject result = new JSONObject();
      try {
        LOGGER.log(Level.INFO, "InitDataNodeWorker called for clientType={0}, dataNodeIP={1}", new Object[]{clientType, dnIP});
        // The data-node IP is passed through unchecked; a failure is logged with that IP and
        // returned as ERROR.
        result = getController(clientType).initDataNodeWorker(dnIP);
      } catch(Exception e) {
        LOGGER.log(Level.SEVERE, "Exception during initDataNodeWorker for dataNodeIP: " + dnIP, e);
        result.put("STATUS", "ERROR");
        result.put("MESSAGE", e.getMessage());
      }
      return result;
    }

    public static JSONObject checkAndInitDataNodeWorker(int clientType) {
      JSONObject result = new JSONObject();
      try {
        // Unlike initDataNodeWorker, this takes no IP; which worker to start is left to the
        // controller.
        result = getController(clientType).checkAndInitDataNodeWorker();
      } catch(Exception e) {
        LOGGER.log(Level.SEVERE, "Exception during initOneDataNodeWorkerIfMissing for clientType: " + clientType, e);
        result.put("STATUS", "ERROR");
        result.put("MESSAGE", e.getMessage());
      }
      return result;
    }
    
    private static ControllerInterface getController(int clientType) throws Exception {
      // Fast path without a lock. When the type is missing, the synchronized creator checks again,
      // so concurrent first calls for one type still end up with a single stored controller.
      if(clientVsController.containsKey(clientType)) {
        return clientVsController.get(clientType);
      }
      return createControllerForClientType(clientType);
    }
    
    private static MultiChunkControllerInterface getMultiChunkController(int clientType) throws Exception {
      // There is no separate multi-chunk cache; this is the same controller, cast, and the cast
      // throws if it does not implement the interface.
      return (MultiChunkControllerInterface) getController(clientType);
    }
    
    private static synchronized ControllerInterface createControllerForClientType(int clientType) throws Exception {
      // The check inside the lock stops a second Controller.getInstance call for a type that
      // another thread added between the unlocked check and getting this lock.
      if(!clientVsController.containsKey(clientType)) {
        ControllerInterface controller = Controller.getInstance(clientType);
        clientVsController.put(clientType, controller);
      }
      return clientVsController.get(clientType);
    }
    
}
