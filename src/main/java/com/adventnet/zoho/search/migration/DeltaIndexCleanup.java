/*
 * Drives cleanup of delta-index data for each store and delta service, tracking progress in an
 * operation table through DeltaIndexCleanupBean. The static loadEligibleAccountsForCleanup queues
 * eligible stores per service, and resetOrphanAccounts puts the rows it is given back to
 * TO_BE_CLEANEDUP. An instance then works on one store. It either uses the store passed to its
 * constructor or claims one under a service lock, marking it STARTED_CLEANUP. It runs a deletion
 * for each module whose retention policy calls for one, then removes the queue row and records the
 * cleanup time. Any failure marks the row FAILED instead.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.zoho.search.bean.DeltaIndexCleanupBean;
import com.adventnet.zoho.search.index.ServiceLock;
import com.adventnet.zoho.search.index.deltaindex.DeltaIndexCleanupUtil;
import com.adventnet.zoho.search.index.deltaindex.DeltaIndexDeletion;
import com.adventnet.zoho.search.index.deltaindex.DeltaServiceConstants;
import com.adventnet.zoho.search.util.Pair;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

public class DeltaIndexCleanup {
    private static final Logger LOGGER = Logger.getLogger(DeltaIndexCleanup.class.getName());
    /**
     * Store being cleaned, null until doCleanup claims one; once set, later doCleanup calls on the
     * same instance reuse it instead of claiming again.
     */
    String storeName = null;
    String deltaServiceName;
    /**
     * Looked up from "searchdb" in both constructors; every status-table read and write of the
     * instance methods goes through it.
     */
    DeltaIndexCleanupBean deltaIndexCleanupBean;
    
    /**
     * Leaves storeName null, so doCleanup claims the next queued store for this service through
     * the service lock.
     */
    public DeltaIndexCleanup(String deltaServiceName) throws Exception {
        this.deltaServiceName = deltaServiceName;
        deltaIndexCleanupBean = (DeltaIndexCleanupBean) BeanUtil.lookup("DeltaIndexCleanupBean", "searchdb");
    }
    
    /**
     * Cleans the named store directly: doCleanup skips the lock and claim step, so this class
     * never marks that row STARTED_CLEANUP.
     */
    public DeltaIndexCleanup(String storeName, String deltaServiceName) throws Exception {
        this.storeName = storeName;
        this.deltaServiceName = deltaServiceName;
        deltaIndexCleanupBean = (DeltaIndexCleanupBean) BeanUtil.lookup("DeltaIndexCleanupBean", "searchdb");
    }
    
    /**
     * Also returns COMPLETED_CLEANUP when cleanup is switched off for the service or no store
     * could be claimed; the status of each module's deletion is only logged and never changes the
     * result.
     */
    public DeltaServiceConstants.DELTA_INDEX_CLEANUP_STATUS doCleanup() throws Exception {
        try {
            // The flag defaults to "true", so cleanup runs unless this service's key is set to
            // another value.
            if(SearchMigrationUtil.getConfValue("is-delta-index-cleanup-enabled-for-"+deltaServiceName,"true").equalsIgnoreCase("true")) {
                storeName = storeName != null ? storeName : lockAndGetCleanupAccountForCleanup();
                if(storeName != null) {
                    HashMap<String, Integer> moduleVsRetentionPolicyIdMap = DeltaIndexCleanupUtil.getModuleVsRetentionPolicyIdMap(storeName, deltaServiceName);
                    for(String moduleId : moduleVsRetentionPolicyIdMap.keySet()) {
                        // The deletion type is chosen per module from its retention policy id, and
                        // modules judged NO_DELETION are skipped.
                        DeltaServiceConstants.DELTA_INDEX_DELETION_TYPE deletionType = DeltaIndexCleanupUtil.findDeletionTypeForCleanup(storeName, deltaServiceName, moduleId, moduleVsRetentionPolicyIdMap.get(moduleId));    
                        if(deletionType != DeltaServiceConstants.DELTA_INDEX_DELETION_TYPE.NO_DELETION) {
                            DeltaIndexDeletion deltaIndexDeletion = DeltaIndexCleanupUtil.getDeltaIndexDeletionInstance(storeName, deltaServiceName, moduleId, deletionType);
                            LOGGER.log(Level.FINE, "DeltaIndexCleanup.doCleanup() --> Starting cleanup for store : {0} deltaService : {1} moduleId : {2}", new Object[]{storeName,deltaServiceName,moduleId});
                            DeltaServiceConstants.DELTA_INDEX_CLEANUP_STATUS cleanupStatus = deltaIndexDeletion.doCleanup();
                            // The row's last activity time is refreshed after every module, not
                            // once per store.
                            deltaIndexCleanupBean.updateLastActivityTimeInDeltaCleanupOperation(storeName, deltaServiceName);
                            LOGGER.log(Level.FINE, "DeltaIndexCleanup.doCleanup() --> Completed cleanup for store : {0} deltaService : {1} moduleId : {2} cleanupStatus : {3}", new Object[]{storeName,deltaServiceName,moduleId,cleanupStatus});
                        }
                    }
                    // Reached only if every module finished without throwing; it removes the
                    // operation row and stores the last cleanup time.
                    handlePostProcessing();
                }
            }
        } catch (Exception ex) {
            // An exception from claiming, module lookup, deletion or post-processing ends up here:
            // the row is set to FAILED rather than removed, and the exception is not rethrown.
            String expMsg = "Exception occurred while cleaning up delta index for storeName : "+storeName+" deltaService : "+deltaServiceName+" exMsg: "+ ex.getMessage();
            LOGGER.log(Level.SEVERE, expMsg, ex);
            deltaIndexCleanupBean.updateStatusInDeltaIndexCleanupOperationTable(storeName, deltaServiceName, DeltaServiceConstants.DELTA_INDEX_CLEANUP_STATUS.FAILED);
            return DeltaServiceConstants.DELTA_INDEX_CLEANUP_STATUS.FAILED;
        }
        return DeltaServiceConstants.DELTA_INDEX_CLEANUP_STATUS.COMPLETED_CLEANUP;
    }
    
    /**
     * Suspends the caller's transaction and runs the row delete and the last-cleanup-time update
     * in a new one, so both commit or roll back together whatever the outer transaction does; the
     * suspended transaction, if any, is resumed in finally.
     */
    public void handlePostProcessing() throws Exception {
        Transaction t = null;
        TransactionManager tm = DataAccess.getTransactionManager();
        try {
            t = tm.suspend();
            tm.begin();
            deltaIndexCleanupBean.deleteFromDeltaIndexCleanupOperationTable(storeName, deltaServiceName);
            deltaIndexCleanupBean.updateLastCleanupTimeInDeltaIndexCleanupInfo(storeName, deltaServiceName);
            tm.commit();
        } catch (Exception ex) { 
            // Rolling back undoes the delete if the timestamp update fails; the new exception
            // carries only the original message.
            tm.rollback();
            throw new Exception("Exception occurred while handling post processing for delta service : "+deltaServiceName+" storeName: "+storeName + " exMsg: "+ex.getMessage());
        }
        finally {
            if(t!=null) {
                tm.resume(t);
            }
        }
    }
    /**
     * With N = serviceLockRetryCounter, the lock is tried up to N+1 times with N sleeps between
     * tries; for N = 3 the attempts run at counter 1 to 4 and the fourth failure returns null.
     * Once locked, the next store for the service is fetched and returned, or null if there is
     * none.
     */
    public String lockAndGetCleanupAccountForCleanup() throws Exception {
        boolean isLocked = false;
        String storeNameToCleanup = null;
        DeltaIndexCleanupBean deltaIndexCleanupBean =  (DeltaIndexCleanupBean) BeanUtil.lookup("DeltaIndexCleanupBean", "searchdb");
        try {
            int retryCounter = 1;
            while(!isLocked) {
                isLocked = ServiceLock.updateServiceLock(deltaServiceName, "ServiceLockTable", "service_lock_table", "cleanup");
                if(!isLocked) {
                    if(retryCounter > SearchGridConstants.serviceLockRetryCounter) {
                        LOGGER.log(Level.INFO, "lockAndGetCleanupAccountForCleanup --> Unable to get service lock : {0} for cleanup after {1} retries", new Object[]{deltaServiceName, retryCounter});
                        return storeNameToCleanup;
                    }
                    retryCounter++;
                    // The sleep time comes from config, falling back to the constant; a
                    // non-numeric value throws, the catch logs it, and the method returns null.
                    Thread.sleep(Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.serviceLockSleepTime,""+SearchGridConstants.serviceLockSleepTime)));
                }  else {
                    // Getting the store ends the loop; the finally block marks it STARTED_CLEANUP
                    // before releasing the lock.
                    storeNameToCleanup =  deltaIndexCleanupBean.getAccountToCleanupForDeltaService(deltaServiceName);
                }
            }
        } catch (Exception ex) {
            // Exceptions are logged and not rethrown, so the caller only sees the returned store
            // name or null.
            String expMsg = "Exception occurred while locking and getting account to cleanup for service : "+deltaServiceName+" exMsg: "+ ex.getMessage();
            LOGGER.log(Level.SEVERE, expMsg, ex);
        } finally {
            // The lock is released only if this call obtained it.
            if (isLocked) {
                if(storeNameToCleanup != null) {
                    deltaIndexCleanupBean.updateStatusInDeltaIndexCleanupOperationTable(storeNameToCleanup, deltaServiceName, DeltaServiceConstants.DELTA_INDEX_CLEANUP_STATUS.STARTED_CLEANUP);
                }
                ServiceLock.removeServiceLock(deltaServiceName, "ServiceLockTable", "service_lock_table", "cleanup");
            }
        }
        return storeNameToCleanup;
    }
    
    /**
     * Each pair is used as (storeName, deltaServiceName) and its row is set to TO_BE_CLEANEDUP; an
     * empty list returns at once without logging.
     */
    public static void resetOrphanAccounts() throws Exception {
        DeltaIndexCleanupBean deltaIndexCleanupBean =  (DeltaIndexCleanupBean) BeanUtil.lookup("DeltaIndexCleanupBean", "searchdb");
        List<Pair<String, String>>orphanAccounts =  deltaIndexCleanupBean.getOrphanAccountsFromDeltaIndexCleanupOperation();
        if(orphanAccounts.isEmpty()) {
            return;
        }
        LOGGER.log(Level.INFO, "DeltaIndexCleanup --> No. of orphan accounts found : {0}",orphanAccounts.size());
        for(Pair<String, String> orphanAccount : orphanAccounts) {
            deltaIndexCleanupBean.updateStatusInDeltaIndexCleanupOperationTable(orphanAccount.getFirst(), orphanAccount.getSecond(), DeltaServiceConstants.DELTA_INDEX_CLEANUP_STATUS.TO_BE_CLEANEDUP);
            LOGGER.log(Level.INFO, "DeltaIndexCleanup --> Resetted orphan account for cleanup. storeName {0} deltaServiceName {1}",new Object[]{orphanAccount.getFirst(),orphanAccount.getSecond()});        
        }
    }
    
    public static void loadEligibleAccountsForCleanup() throws Exception {
        // Throws before reading or writing any table when the retention policies are not loaded.
        if(!DeltaIndexCleanupUtil.isRetentionPoliciesLoadedProperly()) {
            String expMsg = "Delta index retention policies are not loaded properly. Skipping cleanup";
            LOGGER.log(Level.SEVERE, expMsg);
            throw new Exception(expMsg);
        }
        HashSet<String>deltaServices = SearchGridUtil.getIndexingEnabledDeltaServices();
        DeltaIndexCleanupBean deltaIndexCleanupBean =  (DeltaIndexCleanupBean) BeanUtil.lookup("DeltaIndexCleanupBean", "searchdb");
        int noOfAccountsToFetchPerService = Integer.parseInt(SearchMigrationUtil.getConfValue("no-of-delta-index-accounts-to-fetch-per-service-for-cleanup","1000"));
        int maxNoOfAccountsToFetchPerService = 100;
        // The configured batch size defaults to 1000 but is capped at 100, so the default yields
        // 100 while a configured 50 stays 50.
        noOfAccountsToFetchPerService = Math.min(maxNoOfAccountsToFetchPerService, noOfAccountsToFetchPerService);
        for(String deltaService : deltaServices) {
            if(SearchMigrationUtil.getConfValue("is-delta-index-cleanup-enabled-for-"+deltaService,"true").equalsIgnoreCase("true")) {
                List<String>storeNamesToCleanupList = deltaIndexCleanupBean.fetchEligibleAccountsForDeltaIndexCleanup(deltaService,noOfAccountsToFetchPerService);
                if(!storeNamesToCleanupList.isEmpty()) {
                    Transaction t= null;
                    TransactionManager tm = DataAccess.getTransactionManager();
                    try {
                        // Each service's batch is inserted and flagged as loaded in its own
                        // transaction, with the caller's suspended. A failure rolls back only that
                        // batch and rethrows, so services not yet reached are skipped and those
                        // already done stay committed.
                        t = tm.suspend();
                        tm.begin();
                        deltaIndexCleanupBean.loadAccountsInDeltaIndexCleanupOperationTable(deltaService, storeNamesToCleanupList);
                        deltaIndexCleanupBean.updateLoadedStateInDeltaIndexCleanupInfo(deltaService, storeNamesToCleanupList,true);
                        LOGGER.log(Level.INFO, "DeltaIndexCleanup --> Loaded {0} accounts to cleanup for deltaService : {1}",new Object[] {storeNamesToCleanupList.size(),deltaService});  
                        tm.commit();
                    } catch(Exception e) {
                        String expMsg = "DeltaIndexCleanup --> Exception occurred while loading accounts for cleanup for deltaService: "+deltaService+" expMsg:"+e.getMessage();
                        LOGGER.log(Level.SEVERE, expMsg);
                        tm.rollback();
                        throw new Exception(expMsg, e);
                    } finally {
                         if(t!=null) {
                             tm.resume(t);
                         }
                    }
                }
            }
        }
    }
}
