/*
 * Runs inverse index migration catch-up jobs for one account at a time on a shared, bounded thread
 * pool. addAccountForLagCatch wraps each request in an EventQueueProcessing task. The task takes a
 * Redis lock keyed by service and store name, so one account is not processed twice at once. It
 * then loops: it locks the sharded path (passing 3), checks that the account is eligible, and
 * drains pending changes through either the DR or the DR-inverse index bean. When a fetch finds no
 * changes left, it switches the account over inside its own transaction and ends the loop. A
 * failure or an ineligible account leaves the migration marked SWITCH_FAILED, unless a retry is
 * still allowed after an exception.
 */
package com.adventnet.zoho.search.inverseindex;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.bean.SGStatsBean;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.index.helper.DBQueryMetricsObj;
import com.adventnet.zoho.search.index.helper.DRInverseIndexEngineHelper;
import com.adventnet.zoho.search.index.helper.DrIndexEngineHelper;
import com.adventnet.zoho.search.migration.IndexMigrationUtil;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.shard.ConditionalException;
import com.adventnet.zoho.search.util.RedisLock;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

/**
 * To add the scheduler to process inverse index migration through thread
 */
public class EventQueue {

    private static final Logger LOGGER = Logger.getLogger(EventQueue.class.getName());

    /**
     * With an ArrayBlockingQueue, the executor runs at most 10 threads until the 20-slot queue is
     * full, and only then grows toward 20 threads.
     */
    private static final int CORE_POOL_SIZE = 10;
    private static final int MAX_POOL_SIZE = 20;

    /**
     * Redis table shared by every task; the per-account key inside it is built in run().
     */
    private static final String LOCK_TABLE_NAME = "inverse_index_migrate_lock_table";

    //holds the overflown account details
    private static final BlockingQueue<Runnable> BLOCKING_QUEUE = new ArrayBlockingQueue<Runnable>(MAX_POOL_SIZE);

    /**
     * Idle threads above the core size are kept for 5 hours before they exit; the pool and queue
     * are static, so every EventQueue instance feeds the same executor.
     */
    private static final ThreadPoolExecutor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAX_POOL_SIZE, 5, TimeUnit.HOURS, BLOCKING_QUEUE);

    public void addAccountForLagCatch(InverseIndexMigrationObject eventType){
        // getActiveCount counts running tasks, not queued ones. For example, with 10 tasks
        // running, 10 < 20 holds and the new task goes into the queue rather than being dropped.
        if (THREAD_POOL_EXECUTOR.getActiveCount() < MAX_POOL_SIZE) {
            LOGGER.log(Level.INFO, "Inverse index :: Scheduled job for storeName {0}, serviceName {1} ", new Object[]{eventType.getStoreName(), eventType.getServiceName()});
            THREAD_POOL_EXECUTOR.submit(new EventQueueProcessing(eventType));
        } else{
            // The request is only logged here; nothing is queued or retried for it later.
            LOGGER.log(Level.INFO, "Inverse index :: EventQueue is filled, so jobs are discarded for now");
        }
    }

    /**
     * Copies the request fields at construction, so later changes to the
     * InverseIndexMigrationObject do not affect a task that is already queued.
     */
    class EventQueueProcessing implements Runnable {
        String serviceName;
        String storeName;
        String reason;
        String triggeredBy;
        /**
         * Compared against the BEING_ENABLED and BEING_DISABLED status values to pick which
         * direction the migration runs.
         */
        int apiType;

        EventQueueProcessing(InverseIndexMigrationObject inverseIndexMigrationType) {
            this.serviceName = inverseIndexMigrationType.getServiceName();
            this.storeName = inverseIndexMigrationType.getStoreName();
            this.reason = inverseIndexMigrationType.getReason();
            this.triggeredBy = inverseIndexMigrationType.getTriggeredBy();
            this.apiType = inverseIndexMigrationType.getApiType();
        }

        @Override
        public void run() {
            boolean lock = false;
            // Key is service and store joined by an underscore, e.g. "mail_store1", so each
            // service/store pair gets its own lock.
            String redisKeyForLock = this.serviceName + "_" + this.storeName;
            try {
                // The value stored is the current time in milliseconds; if insertLock returns
                // false, another worker holds the account and this task ends silently.
                lock = RedisLock.insertLock(LOCK_TABLE_NAME, redisKeyForLock, System.currentTimeMillis() + "");
                if (lock) {
                    LOGGER.log(Level.INFO, "Inverse Index :: Going to catch up for {0} under {1} service ", new Object[]{this.storeName, this.serviceName});
                    this.processLagForAccount();
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Inverse Index :: Exception while processing indexing for Account", e);
            } finally {
                try {
                    // The lock is released only if this task obtained it, so a task that lost the
                    // race never removes another worker's lock.
                    if (lock) {
                        RedisLock.removeLock(LOCK_TABLE_NAME, redisKeyForLock);
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while cleaning up the lock ", e);
                }
            }
        }

        /**
         * Each pass of the loop processes one batch of changes. The loop ends when a handler
         * reports no remaining changes, when the path lock or the eligibility check fails, or when
         * an exception is caught.
         */
        private void processLagForAccount() throws Exception {
            // Guards against stale or duplicate jobs: an account without a migration record is
            // skipped without touching any status.
            if(!InverseIndexMigrationUtil.isAccountScheduledForInverseIndexing(this.storeName, this.serviceName)){
                LOGGER.log(Level.INFO, "Inverse Index :: Warning !!!, Account was not scheduled for inverse enable / disable, Kindly validate {0} / {1}",new Object[]{this.storeName, this.serviceName});
                return;
            }
            boolean changedDocExists = true;
            while (changedDocExists) {
                // Taken again on every pass and released at the end of that pass, so other
                // processing can get the sharded path between batches.
                if(!IndexMigrationUtil.lockShardedPathForQueueProcessing(this.storeName, this.serviceName, 3)) {
                    LOGGER.log(Level.INFO, "Inverse Index :: Lock not obtained, hence quitting for {0} under {1} service ", new Object[]{ this.storeName, this.serviceName});
                    return;
                }
                try {
                    // Rechecked on every pass, because conditions such as queue lag or a reindex
                    // can change while batches are being drained.
                    if (isEligibleForLagCatchUP(this.storeName, this.serviceName)) {
                        LOGGER.log(Level.INFO, "Inverse index :: Clearing lag cycle started for storename {0} serviceName {1} ", new Object[]{this.storeName, this.serviceName});
                        // Enabling drains changes from the DR index side; disabling drains them
                        // from the DR inverse index side.
                        if (this.apiType == InverseIndexMigrationUtil.INVERSE_INDEX_MIGRATION_STATUS.BEING_ENABLED.value) {
                            changedDocExists = handleDRIndexChanges();
                        } else if(this.apiType == InverseIndexMigrationUtil.INVERSE_INDEX_MIGRATION_STATUS.BEING_DISABLED.value) {
                            changedDocExists = handleDRInverseIndexChanges();
                        }
                        LOGGER.log(Level.INFO, "Inverse index :: Clearing lag cycle completed for storename {0} serviceName {1} ", new Object[]{this.storeName, this.serviceName});
                        IndexMigrationUtil.unlockShardedPathForQueueProcessing(this.storeName, this.serviceName, 3);
                    } else {
                        LOGGER.log(Level.INFO, "Inverse index :: Warning !!!, Marked as failed due to queue eligiblity failed :: StoreName - {0}; ServiceName - {1}", new Object[]{this.storeName, this.serviceName});
                        InverseIndexMigrationUtil.updateInverseIndexMigrationStats(this.storeName, this.serviceName, InverseIndexMigrationUtil.INVERSE_INDEX_MIGRATION_STATUS.SWITCH_FAILED);
                        IndexMigrationUtil.unlockShardedPathForQueueProcessing(this.storeName, this.serviceName, 3);
                        return;
                    }
                } catch (Exception ex) {
                    // Any exception ends the loop for this run. checkAndUpdateRetryCount decides
                    // whether the account is marked failed or left for another attempt.
                    LOGGER.log(Level.SEVERE, "Exception while processing overloaded account {0} for the serviceName {1}, trying next storeName :: {2}", new Object[]{this.storeName, this.serviceName, ex});
                    try {
                        checkAndUpdateRetryCount(this.storeName, this.serviceName);
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception while checkAndUpdateRetryCount", e);
                    }
                    IndexMigrationUtil.unlockShardedPathForQueueProcessing(this.storeName, this.serviceName, 3);
                    changedDocExists = false;
                }
            }
        }

        /**
         * If the util call itself throws, canRetry stays false, so the account is marked
         * SWITCH_FAILED rather than left in an unknown state.
         */
        private void checkAndUpdateRetryCount(String storeName, String serviceName) throws Exception{
            boolean canRetry = false;
            try {
                canRetry = InverseIndexMigrationUtil.checkAndUpdateRetryCount(storeName, serviceName);
            }catch(Exception ex){
                LOGGER.log(Level.SEVERE, "Exception while processing checkAndUpdateRetryCount", ex);
            }
            if(!canRetry){
                InverseIndexMigrationUtil.updateInverseIndexMigrationStats(storeName, serviceName, InverseIndexMigrationUtil.INVERSE_INDEX_MIGRATION_STATUS.SWITCH_FAILED);
            }
        }

        /**
         * Returns true while a batch was found (or could not be confirmed empty), so the caller
         * loops again. It returns false only after the switch to the inverse index has been
         * committed. Any caller transaction is suspended first and resumed in finally, so the
         * switch commits or rolls back on its own.
         */
        private boolean handleDRIndexChanges() throws Exception {
            boolean isChangeDocsExists = true;
            IndexBean indexBean = (IndexBean) BeanUtil.lookup("DRIndexBean", ServiceQueueUtil.getScope(this.serviceName, this.storeName));
            // Offset 0L reads from the start of the pending changes in the service's index
            // operations table.
            DataObject dataObject = indexBean.getChangesForDeltaHandling(this.serviceName, this.storeName, SearchGridUtil.getIdxOprsTblName(this.serviceName),0L);
            TransactionManager transactionManager = DataAccess.getTransactionManager();
            Transaction existingTxn = transactionManager.suspend();
            boolean isPathLocked = false;
            try {
                if (dataObject == null || dataObject.isEmpty()) {
                    // When the first read is empty, the path lock (passing 2) is taken and the
                    // read is repeated. This way, changes that arrived between the two reads are
                    // not lost by switching too early.
                    isPathLocked = IndexMigrationUtil.lockShardedPathForQueueProcessing(this.storeName, this.serviceName, 2);
                    if (isPathLocked) {
                        dataObject = indexBean.getChangesForDeltaHandling(this.serviceName, this.storeName, SearchGridUtil.getIdxOprsTblName(this.serviceName), 0L);
                        if (dataObject == null || dataObject.isEmpty()) {
                            // The switch runs in its own transaction with a 300-second timeout.
                            // Removing the migration data and adding the inverse store details
                            // either both commit or both roll back.
                            transactionManager.setTransactionTimeout(300);
                            transactionManager.begin();
                            LOGGER.log(Level.INFO, "Inverse index :: DR as master for {0} of service {1} is marked ", new Object[]{this.storeName, this.serviceName});
                            InverseIndexMigrationUtil.removeInverseIndexMigrationData(this.storeName, this.serviceName);
                            InverseIndexMigrationUtil.addFromInverseStoreNameDetails(this.storeName, this.serviceName, this.reason, this.triggeredBy);
                            transactionManager.commit();
                            return isChangeDocsExists = false;
                        }
                    }
                }
            } catch (Exception e) {
                transactionManager.rollback();
                throw e;
            } finally {
                // Released whether the switch committed or threw, but only if this call took it.
                if (isPathLocked) {
                    IndexMigrationUtil.unlockShardedPathForQueueProcessing(this.storeName, this.serviceName, 2);
                }
                if (existingTxn != null) {
                    transactionManager.resume(existingTxn);
                }
            }
            try{
                // Reached either when changes exist or when the path lock was not obtained. In the
                // second case dataObject is still empty, nothing is processed and true is
                // returned, so the outer loop tries again.
                InverseIndexMigrationUtil.updateInverseIndexMigrationStats(storeName, serviceName, InverseIndexMigrationUtil.INVERSE_INDEX_MIGRATION_STATUS.BEING_ENABLED);
                // A true result from process is treated as a processing failure and rethrown,
                // which sends the caller into its retry-count handling.
                if(dataObject != null && !dataObject.isEmpty() && new DrIndexEngineHelper().process(this.serviceName, ServiceQueueUtil.getScope(this.serviceName, this.storeName), dataObject, false, new DBQueryMetricsObj(this.serviceName))){
                    throw new Exception("Issue while processing account, check DrIndexEngineHelper logs");
                }
            } catch(Exception ex){
                LOGGER.log(Level.SEVERE, "InverseIndex :: Exception while handling changes in DR - ", ex);
                throw ex;
            }
            return isChangeDocsExists;
        }

        /**
         * Mirrors handleDRIndexChanges for the disable direction. It drains changes through the
         * DR-inverse index bean, and on an empty batch it removes the account from the inverse
         * store details instead of adding it.
         */
        private boolean handleDRInverseIndexChanges() throws Exception {
            boolean isChangeDocsExists = true;
            boolean isPathLocked = false;
            IndexBean indexBean = (IndexBean) BeanUtil.lookup("DRInverseIndexBean", ServiceQueueUtil.getScope(this.serviceName, this.storeName));
            DataObject dataObject = indexBean.getChangesForDeltaHandling(this.serviceName, this.storeName, SearchGridUtil.getIdxOprsTblName(this.serviceName),0L);
            TransactionManager transactionManager = DataAccess.getTransactionManager();
            Transaction existingTxn = transactionManager.suspend();
            try {
                if (dataObject == null || dataObject.isEmpty()) {
                    isPathLocked = IndexMigrationUtil.lockShardedPathForQueueProcessing(this.storeName, this.serviceName, 2);
                    if (isPathLocked) {
                        dataObject = indexBean.getChangesForDeltaHandling(this.serviceName, this.storeName, SearchGridUtil.getIdxOprsTblName(this.serviceName), 0L);
                        if (dataObject == null || dataObject.isEmpty()) {
                            transactionManager.setTransactionTimeout(300);
                            transactionManager.begin();
                            LOGGER.log(Level.INFO, "Inverse index :: Main as master for {0} of service {1} is marked ", new Object[]{this.storeName, this.serviceName});
                            InverseIndexMigrationUtil.removeInverseIndexMigrationData(this.storeName, this.serviceName);
                            InverseIndexMigrationUtil.removeFromInverseStoreNameDetails(this.storeName, this.serviceName);
                            transactionManager.commit();
                            return isChangeDocsExists = false;
                        }
                    }
                }
            } catch (Exception e) {
                transactionManager.rollback();
                throw e;
            } finally {
                if (isPathLocked) {
                    IndexMigrationUtil.unlockShardedPathForQueueProcessing(this.storeName, this.serviceName, 2);
                }
                if (existingTxn != null) {
                    transactionManager.resume(existingTxn);
                }
            }
            try{
                InverseIndexMigrationUtil.updateInverseIndexMigrationStats(storeName, serviceName, InverseIndexMigrationUtil.INVERSE_INDEX_MIGRATION_STATUS.BEING_DISABLED);
                if(dataObject != null && !dataObject.isEmpty() && new DRInverseIndexEngineHelper().process(this.serviceName, ServiceQueueUtil.getScope(this.serviceName, this.storeName), dataObject, false, new DBQueryMetricsObj(this.serviceName))){
                    throw new Exception("Issue while processing account, check DRInverseIndexEngineHelper logs");
                }
            } catch(Exception ex){
                LOGGER.log(Level.SEVERE, "InverseIndex :: Exception while handling changes in DRInverse - ", ex);
                throw ex;
            }
            return isChangeDocsExists;
        }

        /**
         * Each chained entry pairs a blocking condition with its message: offline changes
         * processing, an overloaded account, DR disabled, a non-empty old queue, or too much queue
         * lag. throwIfAnyInvalid throws when a condition trips, and any exception here, including
         * a failed bean lookup, yields false.
         */
        private boolean isEligibleForLagCatchUP(String storeName, String serviceName) {
            try {
                ConditionalException.getInstance()
                        .checkAndThrowIfConditionFailed(((OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb"))
                                        .anyOfflineChangesProcessing(serviceName, storeName),
                                "Warning !!! Reindex being happening")
                        .checkAndThrowIfConditionFailed(OffloadAccountsInfo.isAccountGotOverloaded(serviceName, storeName),
                                "Warning !!! Index got already overloaded")
                        .checkAndThrowIfConditionFailed(!SearchGridUtil.isDREnabled(),
                                "Warning !!! DR is in disabled state")
                        .checkAndThrowIfConditionFailed(!ServiceQueueUtil.isOldQueueEmpty(serviceName),
                                "Warning !!! MultiQueue switch is going on")
                        .checkAndThrowIfConditionFailed(((SGStatsBean) BeanUtil.lookup("SGStatsBean", "searchdb")).getServiceDocuments(storeName, serviceName, 6) >
                                        Long.parseLong(SearchGridUtil.getConfValue("inverse-index-queue-threshold", "100000")),
                                "Warning !!! DR queue has more lag, so inverse indexing is failed")
                        .throwIfAnyInvalid();
                // Lag example: with the default threshold of 100000, a count of 150000 fails the
                // check, while 90000 passes.
                return true;
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "InverseIndex :: Exception at isQueueHaveLessLag ", ex);
            }
            return false;
        }
    }
}
