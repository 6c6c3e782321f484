/*
 * Drives a per-account upgrade through database tables. Store names are copied from
 * DFSIndexStoreNameDetails into an eligible table, then classified by their DFS chunk list into
 * single-chunk rows of the active table or multi-chunk eligible rows. Those rows are assigned to
 * data nodes and moved through STATE values until they are copied into a completed table. All
 * shared state lives in those rows, so methods coordinate only through columns such as STATE,
 * UPGRADED_REPLICATION, the two retry counters and LAST_SCHEDULE_ATTEMPT_TIME. Row reads and
 * writes go through Persistence or DataAccess, while counts, sums and distinct lists use
 * RelationalAPI with a connection opened and closed per query.
 */
package com.adventnet.zoho.search.migration.upgradeindex.singlechunk;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.dfs.upgrade.UpgradeConstants;
import com.adventnet.zoho.search.dfs.upgrade.UpgradeConstants.UpgradeState;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.migration.upgradeindex.L4L9UpgradeUtil;
import com.adventnet.zoho.search.migration.upgradeindex.ThreadRange;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no instance fields; the only static state is the logger and the column-name constants.
 * Behaviour therefore depends entirely on the table names a subclass returns from the abstract
 * getters and on what the database holds.
 */
public abstract class UpgradeIndexBeanImpl implements UpgradeIndexBean {

    private static final Logger LOGGER = Logger.getLogger(UpgradeIndexBeanImpl.class.getName());

    /**
     * Column names, used as Row keys, update columns and some JSON keys. The active and completed
     * tables are read and written with all of them, and this code writes COMPLETED_TIME only to
     * the completed table. The eligible tables are written with just SERVICE_NAME and STORE_NAME.
     */
    public static final String SERVICE_NAME = "SERVICE_NAME";
    public static final String STORE_NAME = "STORE_NAME";
    public static final String CHUNK_ID = "CHUNK_ID";
    public static final String REPLICATION_1 = "REPLICATION_1";
    public static final String REPLICATION_2 = "REPLICATION_2";
    public static final String REPLICATION_3 = "REPLICATION_3";
    public static final String UPGRADED_REPLICATION = "UPGRADED_REPLICATION";
    public static final String APPROX_DOC_COUNT = "APPROX_DOC_COUNT";
    public static final String STATE = "STATE";
    public static final String SNAPSHOT_ID = "SNAPSHOT_ID";
    public static final String RETRY_COUNT = "RETRY_COUNT";
    public static final String THREAD_COUNT = "THREAD_COUNT";
    public static final String EXCEPTION_MESSAGE = "EXCEPTION_MESSAGE";
    public static final String EXCEPTION_TRACE = "EXCEPTION_TRACE";
    public static final String SCHEDULE_RETRY_COUNT = "SCHEDULE_RETRY_COUNT";
    public static final String LAST_SCHEDULE_ATTEMPT_TIME = "LAST_SCHEDULE_ATTEMPT_TIME";
    public static final String COMPLETED_TIME = "COMPLETED_TIME";
    
    /**
     * Prefix for log messages. For example, service "svc" and store "acct" give "upgrade_svc_acct
     * " with a trailing space, so the message text can be appended directly.
     * deleteAllEntriesFromActiveAccountTable passes an empty store, giving "upgrade_svc_ ".
     */
    private static String logTag(String serviceName, String storeName) {
        return "upgrade_" + serviceName + "_" + storeName + " ";
    }

    /**
     * Table of accounts waiting to be classified. The load methods insert into it,
     * processMigrationBatch reads it, and processAndPersistAccounts deletes classified names from
     * it.
     */
    protected abstract String getEligibleAccountsTableName();

    /**
     * Main table for single-chunk accounts: one row per service, store and chunk, carrying the
     * three replicas, the chosen DN, STATE, both retry counters and failure details. Nearly every
     * method in this class targets it.
     */
    protected abstract String getSingleChunkActiveAccountsTableName();

    /**
     * Destination of moveToCompletedAndDeleteFromActiveTable. Rows are copied there field by
     * field, with COMPLETED_TIME added.
     */
    protected abstract String getSingleChunkCompletedAccountsTableName();

    /**
     * Receives only SERVICE_NAME and STORE_NAME, for accounts whose chunk list has more than one
     * entry.
     */
    protected abstract String getMultiChunkEligibleAccountsTableName();
    
    /**
     * getOneDNWithoutWorker and the multi-chunk retry reset query this table. They use the
     * REPLICATION_1..3, UPGRADED_REPLICATION, STATE, RETRY_COUNT, SERVICE_NAME, STORE_NAME and
     * exception columns, so the table must have all of them.
     */
    protected abstract String getMultiChunkActiveAccountsTableName();
    
    protected abstract int getClientType();

    /**
     * Records that a chunk has been handed to a data node. It stores the chosen DN, the snapshot
     * id, the thread count and UPGRADE_STARTED on the one row matching service, store and chunk.
     * Once the row is STARTED with a thread count, it is included in getActiveThreadCount's sum
     * for that DN and in checkAndFetchSubmittedJobs. Failures are logged with the account tag and
     * rethrown unchanged.
     */
    @Override
    public void updateChosenDNAndMarkJobAsStarted(String service, String storeName, String chunkID, String chosenIP, String snapID, int requiredThreads) throws Exception {
        try {
            String activeAccountsTableName = getSingleChunkActiveAccountsTableName();
            UpdateQuery updateQuery = new UpdateQueryImpl(activeAccountsTableName);
            updateQuery.setUpdateColumn(UPGRADED_REPLICATION, chosenIP);
            updateQuery.setUpdateColumn(SNAPSHOT_ID, snapID);
            updateQuery.setUpdateColumn(STATE, UpgradeState.UPGRADE_STARTED.getState());
            updateQuery.setUpdateColumn(THREAD_COUNT, requiredThreads);
            // Here and in most methods below, an account is identified by its SERVICE_NAME and
            // STORE_NAME criteria. CHUNK_ID is added only where a single chunk is targeted.
            Criteria serviceCriteria = new Criteria(new Column(activeAccountsTableName, SERVICE_NAME), service, 0);
            Criteria storeNameCriteria = new Criteria(new Column(activeAccountsTableName, STORE_NAME), storeName, 0);
            Criteria chunkCriteria = new Criteria(new Column(activeAccountsTableName, CHUNK_ID), chunkID, 0);
            // All three criteria are ANDed, so only the named chunk changes; other chunks of the
            // same account keep their values.
            updateQuery.setCriteria(serviceCriteria.and(storeNameCriteria).and(chunkCriteria));
            // The bean is looked up on every call rather than cached. The "Persistence" bean name
            // here differs from the "ZSPurePersistenceLite-NT" bean that the bulk load paths use.
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.update(updateQuery);
        } catch (Exception ex) {
            String errMsg = logTag(service, storeName) + "Exception while updating chosen ip in table";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            throw ex;
        }
    }

    /**
     * Stores the chosen DN (UPGRADED_REPLICATION) and thread count without changing STATE.
     */
    @Override
    public void markChosenDNBeforeSubmission(String service, String storeName, String chunkID, String chosenIP, int requiredThreads) throws Exception {
        // Setting UPGRADED_REPLICATION is enough to take the row out of checkForKnownAccount and
        // pickOneUnknownAccount, because both require that column to be null. The DN also starts
        // to appear in getAllActiveDNs. STATE is left alone, so a row still in UPGRADE_NOT_STARTED
        // is already returned by checkAndFetchSubmittedJobs for this DN.
        try {
            String activeAccountsTableName = getSingleChunkActiveAccountsTableName();
            UpdateQuery updateQuery = new UpdateQueryImpl(activeAccountsTableName);
            updateQuery.setUpdateColumn(UPGRADED_REPLICATION, chosenIP);
            updateQuery.setUpdateColumn(THREAD_COUNT, requiredThreads);
            Criteria serviceCriteria = new Criteria(new Column(activeAccountsTableName, SERVICE_NAME), service, 0);
            Criteria storeNameCriteria = new Criteria(new Column(activeAccountsTableName, STORE_NAME), storeName, 0);
            Criteria chunkCriteria = new Criteria(new Column(activeAccountsTableName, CHUNK_ID), chunkID, 0);
            updateQuery.setCriteria(serviceCriteria.and(storeNameCriteria).and(chunkCriteria));
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.update(updateQuery);
            LOGGER.log(Level.INFO, "{0}Marked UPGRADED_REPLICATION before DFS submission: service={1} store={2} chunk={3} dn={4}", 
                    new Object[]{logTag(service, storeName), service, storeName, chunkID, chosenIP});
        } catch (Exception ex) {
            String errMsg = logTag(service, storeName) + "Exception while marking chosen DN before submission";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            throw ex;
        }
    }

    /**
     * Clears the chosen DN (UPGRADED_REPLICATION) and resets state to NOT_STARTED.
     */
    @Override
    public void clearChosenDNAndResetState(String service, String storeName) throws Exception {
        // Undoes markChosenDNBeforeSubmission for the whole account. There is no chunk criterion,
        // so every row of the service and store gets a null DN, UPGRADE_NOT_STARTED and
        // THREAD_COUNT 0. That combination is what the two picker methods look for, so the account
        // can be scheduled again, subject to their retry-count and cooldown criteria.
        try {
            String activeAccountsTableName = getSingleChunkActiveAccountsTableName();
            UpdateQuery updateQuery = new UpdateQueryImpl(activeAccountsTableName);
            // A null DN, rather than an empty string, is required: the pickers filter on
            // UPGRADED_REPLICATION IS_NULL, which an empty string would not pass.
            updateQuery.setUpdateColumn(UPGRADED_REPLICATION, null);
            updateQuery.setUpdateColumn(STATE, UpgradeState.UPGRADE_NOT_STARTED.getState());
            updateQuery.setUpdateColumn(THREAD_COUNT, 0);
            Criteria serviceCriteria = new Criteria(new Column(activeAccountsTableName, SERVICE_NAME), service, 0);
            Criteria storeNameCriteria = new Criteria(new Column(activeAccountsTableName, STORE_NAME), storeName, 0);
            updateQuery.setCriteria(serviceCriteria.and(storeNameCriteria));
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.update(updateQuery);
            LOGGER.log(Level.INFO, "{0}Cleared UPGRADED_REPLICATION and reset state: service={1} store={2}", 
                    new Object[]{logTag(service, storeName), service, storeName});
        } catch (Exception ex) {
            String errMsg = logTag(service, storeName) + "Exception while clearing chosen DN";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            throw ex;
        }
    }

    /**
     * Records a failed scheduling attempt. It reads SCHEDULE_RETRY_COUNT from one row, then writes
     * count+1, the current time and the failure details to every row of the account. Once the new
     * count reaches maxScheduleRetries, the account moves to UPGRADE_FAILED. Example: stored 2
     * with max 3 gives new 3, and 3 >= 3, so STATE becomes failed; stored 1 gives new 2 and the
     * state is untouched.
     */
    @Override
    public void incrementScheduleRetryCount(String service, String storeName, int maxScheduleRetries,
            String failureReason, String failureTrace) throws Exception {
        try {
            String activeAccountsTableName = getSingleChunkActiveAccountsTableName();
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");

            // Get current retry count
            SelectQuery selectQuery = new SelectQueryImpl(new Table(activeAccountsTableName));
            Criteria serviceCriteria = new Criteria(new Column(activeAccountsTableName, SERVICE_NAME), service, 0);
            Criteria storeNameCriteria = new Criteria(new Column(activeAccountsTableName, STORE_NAME), storeName, 0);
            selectQuery.setCriteria(serviceCriteria.and(storeNameCriteria));
            selectQuery.addSelectColumn(Column.getColumn(activeAccountsTableName, SERVICE_NAME));
            selectQuery.addSelectColumn(Column.getColumn(activeAccountsTableName, STORE_NAME));
            selectQuery.addSelectColumn(Column.getColumn(activeAccountsTableName, CHUNK_ID));
            selectQuery.addSelectColumn(Column.getColumn(activeAccountsTableName, SCHEDULE_RETRY_COUNT));
            // Only one row is read. If no row matches, reading the first row throws, and the error
            // is logged and rethrown by the catch below.
            selectQuery.setRange(new Range(0, 1));
            DataObject dataObject = persistence.get(selectQuery);
            Row row = (Row) dataObject.getRows(activeAccountsTableName).next();
            // The cast unboxes the stored value, so SCHEDULE_RETRY_COUNT must hold a non-null
            // integer.
            int currentCount = (int) row.get(SCHEDULE_RETRY_COUNT);
            int newCount = currentCount + 1;

            UpdateQuery updateQuery = new UpdateQueryImpl(activeAccountsTableName);
            updateQuery.setUpdateColumn(SCHEDULE_RETRY_COUNT, newCount);
            // This timestamp drives the cooldown criterion in checkForKnownAccount and
            // pickOneUnknownAccount. A row is offered again only when the time is null or passes
            // the comparison against now minus scheduleCooldownMs.
            updateQuery.setUpdateColumn(LAST_SCHEDULE_ATTEMPT_TIME, System.currentTimeMillis());
            updateQuery.setUpdateColumn(EXCEPTION_MESSAGE, failureReason);
            updateQuery.setUpdateColumn(EXCEPTION_TRACE, failureTrace);

            // If max retries reached, mark as failed
            if (newCount >= maxScheduleRetries) {
                updateQuery.setUpdateColumn(STATE, UpgradeState.UPGRADE_FAILED.getState());
                // When the limit is reached, EXCEPTION_MESSAGE is set a second time, to text that
                // embeds the counts, for example "Schedule retry limit exceeded (3/3). Last
                // failure: " followed by failureReason.
                updateQuery.setUpdateColumn(EXCEPTION_MESSAGE, "Schedule retry limit exceeded (" + newCount + "/" + maxScheduleRetries + "). Last failure: " + failureReason);
                LOGGER.log(Level.WARNING, "{0}Schedule retry limit reached ({1}/{2}), marking as FAILED: service={3} store={4}", 
                        new Object[]{logTag(service, storeName), newCount, maxScheduleRetries, service, storeName});
            }

            // The criteria reuse the service and store criteria from the select. Every row of the
            // account is updated, not just the one that was read.
            updateQuery.setCriteria(serviceCriteria.and(storeNameCriteria));
            persistence.update(updateQuery);
        } catch (Exception ex) {
            String msg = logTag(service, storeName) + "Exception while incrementing schedule retry count";
            LOGGER.log(Level.SEVERE, msg, ex);
            throw ex;
        }
    }

    /**
     * Consumes one automatic retry. It reads the account's first row, writes RETRY_COUNT+1 on
     * every call, and then decides from the value read before the increment. Example with
     * maxAutoRetries 2: stored counts 0, 1 and 2 return the snapshot and block id, while the
     * fourth call (stored 3) returns retryEligible false. The counter keeps growing on ineligible
     * calls too.
     */
    @Override
    public JSONObject checkRetryEligiblityAndFetchDetails(String serviceName, String storeName, int maxAutoRetries) throws Exception{
        String activeAccountsTableName = getSingleChunkActiveAccountsTableName();
        SelectQuery selectQuery = new SelectQueryImpl(new Table(activeAccountsTableName));
        Criteria serviceCriteria = new Criteria(new Column(activeAccountsTableName, SERVICE_NAME), serviceName, 0);
        Criteria storeNameCriteria = new Criteria(new Column(activeAccountsTableName, STORE_NAME), storeName, 0);
        selectQuery.setCriteria(serviceCriteria.and(storeNameCriteria));
        selectQuery.setRange(new Range(0, 1));
        selectQuery.addSelectColumn(Column.getColumn(activeAccountsTableName, "*"));

        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
        DataObject dataObject = persistence.get(selectQuery);
        // Assumes a row exists: there is no empty check before reading the first row, unlike
        // markAccountAsEligibleToRetry.
        Row row = (Row)  dataObject.getRows(activeAccountsTableName).next();
        String snapID = (String) row.get(SNAPSHOT_ID);
        // RETRY_COUNT is unboxed here, so it must be non-null.
        int retryCounter = (int) row.get(RETRY_COUNT);
        String blockID = (String)row.get(CHUNK_ID); 
        UpdateQuery updateQuery = new UpdateQueryImpl(activeAccountsTableName);
        updateQuery.setUpdateColumn(RETRY_COUNT, retryCounter +1);
        updateQuery.setCriteria(serviceCriteria.and(storeNameCriteria));
        persistence.update(updateQuery);

        // The eligible result carries only snapshotid and blockID and has no retryEligible key.
        // Callers can tell the two outcomes apart by whether that key is present.
        if (retryCounter <= maxAutoRetries) {
            JSONObject rowDetails = new JSONObject();
            rowDetails.put("snapshotid", snapID);
            rowDetails.put("blockID", blockID);           
            return rowDetails;
        } else {
            // Account has exceeded auto-retry limit — return exception details if available
            JSONObject failDetails = new JSONObject();
            failDetails.put("retryEligible", false);
            Object existingMsg = row.get(EXCEPTION_MESSAGE);
            Object existingTrace = row.get(EXCEPTION_TRACE);
            // The exception keys are added only for non-null stored values, so a failure object
            // may hold nothing but retryEligible.
            if (existingMsg != null) {
                failDetails.put("EXCEPTION_MESSAGE", existingMsg);
            }
            if (existingTrace != null) {
                failDetails.put("EXCEPTION_TRACE", existingTrace);
            }
            return failDetails;
        }

    }
    /**
     * Manually resets a single account. Only an account whose first row is in UPGRADE_FAILED is
     * reset; any other state, RENAME_FAILED included, gets a failed response naming the current
     * state. A missing account also gets a failed response instead of an exception, while database
     * errors propagate to the caller.
     */
    @Override
    public JSONObject markAccountAsEligibleToRetry(String serviceName, String storeName) throws Exception{
        JSONObject response = new JSONObject();
        String activeAccountsTableName = getSingleChunkActiveAccountsTableName();
        SelectQuery selectQuery = new SelectQueryImpl(new Table(activeAccountsTableName));
        Criteria serviceCriteria = new Criteria(new Column(activeAccountsTableName, SERVICE_NAME), serviceName, 0);
        Criteria storeNameCriteria = new Criteria(new Column(activeAccountsTableName, STORE_NAME), storeName, 0);
        selectQuery.setCriteria(serviceCriteria.and(storeNameCriteria));
        selectQuery.setRange(new Range(0, 1));
        selectQuery.addSelectColumn(Column.getColumn(activeAccountsTableName, "*"));

        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
        DataObject dataObject = persistence.get(selectQuery);
        // An empty read produces a failed response rather than an exception.
        if (dataObject.isEmpty()) {
            response.put("STATUS", "failed");
            response.put("MESSAGE", "No such account found in Active Accounts Table.");
            return response;
        }
        Row row = (Row)  dataObject.getRows(activeAccountsTableName).next();
        int state = (int) row.get(STATE);
        if (state == UpgradeState.UPGRADE_FAILED.getState()) {
            // Reset RETRY_COUNT, schedule retry fields, and STATE so the account
            // goes through the normal auto-retry / scheduling path again.
            String upgradedReplication = (String) row.get(UPGRADED_REPLICATION);
            // The target state depends on whether a DN was chosen. A non-empty
            // UPGRADED_REPLICATION sends the account back to UPGRADE_STARTED and keeps the DN. A
            // null or empty value sends it to UPGRADE_NOT_STARTED, but only a null DN then matches
            // the pickers' IS_NULL criterion.
            boolean hasChosenDN = upgradedReplication != null && !upgradedReplication.isEmpty();

            UpdateQuery updateQuery = new UpdateQueryImpl(activeAccountsTableName);
            // Both retry counters, the attempt time and the failure text are cleared. This keeps
            // the auto-retry limit, the schedule-retry limit and the cooldown from blocking the
            // account straight away.
            updateQuery.setUpdateColumn(RETRY_COUNT, 0);
            updateQuery.setUpdateColumn(SCHEDULE_RETRY_COUNT, 0);
            updateQuery.setUpdateColumn(LAST_SCHEDULE_ATTEMPT_TIME, null);
            updateQuery.setUpdateColumn(EXCEPTION_MESSAGE, null);
            updateQuery.setUpdateColumn(EXCEPTION_TRACE, null);

            if (hasChosenDN) {
                // DN was previously chosen — set to STARTED so it goes through retry flow
                updateQuery.setUpdateColumn(STATE, UpgradeState.UPGRADE_STARTED.getState());
            } else {
                // DN was NULL — set to NOT_STARTED so it goes through scheduling flow
                updateQuery.setUpdateColumn(STATE, UpgradeState.UPGRADE_NOT_STARTED.getState());
            }

            // The update matches service and store only, so all rows of the account take the state
            // chosen from the first row's DN.
            updateQuery.setCriteria(serviceCriteria.and(storeNameCriteria));
            persistence.update(updateQuery);
            response.put("STATUS", "SUCCESS");
            if (hasChosenDN) {
                response.put("MESSAGE", "Account status changed from failure to started, Account will be retried for upgrade.");
            } else {
                response.put("MESSAGE", "Account status changed from failure to not_started, Account will be rescheduled for upgrade.");
            }
        } else {
            response.put("STATUS", "failed");
            // UpgradeState.getByValue turns the stored integer back into the enum for the message.
            response.put("MESSAGE", "Current state is not eligible for retry. Current State =  " + UpgradeState.getByValue(state));
        }
        return response;
    }

    /**
     * Marks every row of the account UPGRADE_COMPLETED, since there is no chunk criterion; the
     * three-argument overload below targets a single chunk. The rows stay in the active table
     * until moveToCompletedAndDeleteFromActiveTable copies them out.
     */
    @Override
    public void updateJobAsCompleted(String service, String storeName) throws Exception {
        String activeAccountsTableName = getSingleChunkActiveAccountsTableName();
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl(activeAccountsTableName);
            updateQuery.setUpdateColumn(STATE, UpgradeState.UPGRADE_COMPLETED.getState());
            Criteria serviceCriteria = new Criteria(new Column(activeAccountsTableName, SERVICE_NAME), service, 0);
            Criteria storeNameCriteria = new Criteria(new Column(activeAccountsTableName, STORE_NAME), storeName, 0);
            updateQuery.setCriteria(serviceCriteria.and(storeNameCriteria));
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.update(updateQuery);
        } catch (Exception ex) {
            String errMsg = logTag(service, storeName) + "Exception while updating job as completed";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            throw ex;
        }
    }
    
    /**
     * A guarded delete that reports through the returned JSON. Lookup errors and delete errors are
     * caught and become STATUS failed with a message. An absent account counts as SUCCESS, and an
     * account whose UpgradeState is anything but UPGRADE_FAILED is refused.
     */
    @Override
    public JSONObject checkAndDeleteEntryFromActiveAccountTable(String serviceName, String storeName) {
        String activeAccountsTableName = getSingleChunkActiveAccountsTableName();
        JSONObject response = new JSONObject();
        JSONObject accDetails;
        try {
            accDetails = getDetailsOfAccount(serviceName, storeName);
        } catch (Exception ex) {
            String errMsg = logTag(serviceName, storeName) + "Exception while fetching account details for delete check";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            response.put("STATUS", "failed");
            response.put("MESSAGE", "Failed to fetch account details: " + ex.getMessage());
            return response;
        }
        // Null from getDetailsOfAccount means no row exists, which is treated as nothing to
        // delete.
        if (accDetails == null) {
            response.put("STATUS", "SUCCESS");
            return response;
        }
        // UpgradeState holds the STATE of the first matching row, as copied by
        // getDetailsOfAccount.
        int currentState = accDetails.getInt("UpgradeState");
        if (currentState != UpgradeConstants.UpgradeState.UPGRADE_FAILED.getState()) {
            String error = "Attempt to delete active account table entry for an account which is in progress. Service: {0}, StoreName: {1}";
            response.put("STATUS", "failed");
            response.put("MESSAGE", error);
            return response;
        }
        try {
            DeleteQuery deleteQuery = new DeleteQueryImpl(activeAccountsTableName);
            Criteria serviceCriteria = new Criteria(new Column(activeAccountsTableName, SERVICE_NAME), serviceName, 0);
            Criteria storeNameCriteria = new Criteria(new Column(activeAccountsTableName, STORE_NAME), storeName, 0);
            deleteQuery.setCriteria(serviceCriteria.and(storeNameCriteria));
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.delete(deleteQuery);
            response.put("STATUS", "SUCCESS");
        } catch(Exception ex){
            String errMsg = logTag(serviceName, storeName) + "Exception while deleting entry from active account table";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            
            response.put("STATUS", "failed");
            response.put("MESSAGE", ex.getMessage());
      }
        return response;
    }

    /**
     * Deletes every row of the account regardless of state; the guarded variant above checks for
     * UPGRADE_FAILED first.
     */
    @Override
    public void deleteEntryFromActiveAccountTable(String serviceName, String storeName) throws Exception {
        String activeAccountsTableName = getSingleChunkActiveAccountsTableName();
        try {
            DeleteQuery deleteQuery = new DeleteQueryImpl(activeAccountsTableName);
            Criteria serviceCriteria = new Criteria(new Column(activeAccountsTableName, SERVICE_NAME), serviceName, 0);
            Criteria storeNameCriteria = new Criteria(new Column(activeAccountsTableName, STORE_NAME), storeName, 0);
            deleteQuery.setCriteria(serviceCriteria.and(storeNameCriteria));
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.delete(deleteQuery);
        } catch (Exception ex) {
            String errMsg = logTag(serviceName, storeName) + "Exception while deleting entry from active account table";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            throw ex;
        }
    }
    /**
     * Removes every row of one service from the single-chunk active table.
     */
    @Override
    public void deleteAllEntriesFromActiveAccountTable(String serviceName) throws Exception {
        String activeAccountsTableName = getSingleChunkActiveAccountsTableName();
        try {
            DeleteQuery deleteQuery = new DeleteQueryImpl(activeAccountsTableName);
            // The null check sits inside the try. The IllegalArgumentException therefore passes
            // through the catch below and is logged with the service tag and rethrown, like a
            // database error.
            if (serviceName == null) {
                throw new IllegalArgumentException("Service name must be provided to delete entries from active account table");
            }
            Criteria serviceCriteria = new Criteria(new Column(activeAccountsTableName, SERVICE_NAME), serviceName, 0);
            deleteQuery.setCriteria(serviceCriteria);
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.delete(deleteQuery);
        } catch (Exception ex) {
            String errMsg = logTag(serviceName, "") + "Exception while deleting entries from active account table";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            throw ex;
        }
    }

    /**
     * Archives an account. It reads all the account's active rows, deletes any earlier completed
     * rows for it, inserts copies stamped with one shared COMPLETED_TIME, and only then deletes
     * the active rows. Because the insert comes before the active delete, a failure part-way
     * leaves the active rows in place. Repeating the call then starts by clearing the earlier
     * copy.
     */
    @Override
    public void moveToCompletedAndDeleteFromActiveTable(String serviceName, String storeName) throws Exception {
        String activeTable = getSingleChunkActiveAccountsTableName();
        String completedTable = getSingleChunkCompletedAccountsTableName();
        try {
            // Criteria to select all chunks of this account from active table
            Criteria serviceCriteria = new Criteria(new Column(activeTable, SERVICE_NAME), serviceName, 0);
            Criteria storeNameCriteria = new Criteria(new Column(activeTable, STORE_NAME), storeName, 0);
            Criteria combinedCriteria = serviceCriteria.and(storeNameCriteria);

            // Fetch rows from active table using DOB
            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(activeTable));
            selectQuery.addSelectColumn(new Column(activeTable, "*"));
            selectQuery.setCriteria(combinedCriteria);
            // Read through DataAccess, while the deletes below go through the Persistence bean.
            DataObject dataObject = DataAccess.get(selectQuery);

            // containsTable is false when no active row matches, and then nothing is deleted or
            // written.
            if (dataObject.containsTable(activeTable)) {
                long completedTime = System.currentTimeMillis();

                // Delete any existing completed records for this account
                DeleteQuery deleteCompleted = new DeleteQueryImpl(completedTable);
                Criteria completedServiceCriteria = new Criteria(new Column(completedTable, SERVICE_NAME), serviceName, 0);
                Criteria completedStoreCriteria = new Criteria(new Column(completedTable, STORE_NAME), storeName, 0);
                deleteCompleted.setCriteria(completedServiceCriteria.and(completedStoreCriteria));
                Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
                // Clearing first means a re-run leaves one completed copy per active row instead
                // of keeping old completed rows alongside new ones.
                persistence.delete(deleteCompleted);

                // Copy rows to completed table using DOB
                DataObject completedDataObject = DataAccess.constructDataObject();
                // Each field is copied by name, so a column added to the active table is carried
                // over only if a matching set call is added in this loop.
                java.util.Iterator<Row> rows = dataObject.getRows(activeTable);
                while (rows.hasNext()) {
                    Row activeRow = rows.next();
                    Row completedRow = new Row(completedTable);
                    completedRow.set(SERVICE_NAME, activeRow.get(SERVICE_NAME));
                    completedRow.set(STORE_NAME, activeRow.get(STORE_NAME));
                    completedRow.set(CHUNK_ID, activeRow.get(CHUNK_ID));
                    completedRow.set(REPLICATION_1, activeRow.get(REPLICATION_1));
                    completedRow.set(REPLICATION_2, activeRow.get(REPLICATION_2));
                    completedRow.set(REPLICATION_3, activeRow.get(REPLICATION_3));
                    completedRow.set(UPGRADED_REPLICATION, activeRow.get(UPGRADED_REPLICATION));
                    completedRow.set(STATE, activeRow.get(STATE));
                    completedRow.set(SNAPSHOT_ID, activeRow.get(SNAPSHOT_ID));
                    completedRow.set(RETRY_COUNT, activeRow.get(RETRY_COUNT));
                    completedRow.set(THREAD_COUNT, activeRow.get(THREAD_COUNT));
                    completedRow.set(APPROX_DOC_COUNT, activeRow.get(APPROX_DOC_COUNT));
                    completedRow.set(EXCEPTION_MESSAGE, activeRow.get(EXCEPTION_MESSAGE));
                    completedRow.set(EXCEPTION_TRACE, activeRow.get(EXCEPTION_TRACE));
                    completedRow.set(SCHEDULE_RETRY_COUNT, activeRow.get(SCHEDULE_RETRY_COUNT));
                    completedRow.set(LAST_SCHEDULE_ATTEMPT_TIME, activeRow.get(LAST_SCHEDULE_ATTEMPT_TIME));
                    // All rows of one move share the COMPLETED_TIME taken before the loop.
                    completedRow.set(COMPLETED_TIME, completedTime);
                    completedDataObject.addRow(completedRow);
                }
                // All copies are added in one DataAccess.add call before any active row is
                // touched.
                DataAccess.add(completedDataObject);

                // Delete from active table
                DeleteQuery deleteActive = new DeleteQueryImpl(activeTable);
                deleteActive.setCriteria(combinedCriteria);
                // Reuses combinedCriteria, so the rows read above, together with any matching rows
                // added since, are deleted.
                persistence.delete(deleteActive);
            }
        } catch (Exception ex) {
            String errMsg = logTag(serviceName, storeName) + "Exception while moving entry to completed table";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            throw ex;
        }
    }
    /**
     * Chunk-level completion. The extra CHUNK_ID criterion limits the update to one chunk's row,
     * unlike the two-argument overload.
     */
    @Override
    public void updateJobAsCompleted(String serviceName, String storeName, String chunk) throws Exception {
        String activeAccountsTableName = getSingleChunkActiveAccountsTableName();
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl(activeAccountsTableName);
            updateQuery.setUpdateColumn(STATE, UpgradeState.UPGRADE_COMPLETED.getState());
            Criteria serviceCriteria = new Criteria(new Column(activeAccountsTableName, SERVICE_NAME), serviceName, 0);
            Criteria storeNameCriteria = new Criteria(new Column(activeAccountsTableName, STORE_NAME), storeName, 0);
            Criteria chunkCriteria = new Criteria(new Column(activeAccountsTableName, CHUNK_ID), chunk, 0);
            updateQuery.setCriteria(serviceCriteria.and(storeNameCriteria).and(chunkCriteria));
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.update(updateQuery);
        } catch (Exception ex) {
            String errMsg = logTag(serviceName, storeName) + "Exception while updating chunk as completed";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            throw ex;
        }
    }

    /**
     * Delegates with a null message and trace. A failure recorded this way also clears any
     * previously stored EXCEPTION_MESSAGE and EXCEPTION_TRACE.
     */
    @Override
    public void updateJobAsFailed(String service, String storeName) throws Exception {
        updateJobAsFailed(service, storeName, null, null);
    }

    /**
     * Sets UPGRADE_FAILED and the given failure text on all rows of the account. Such rows are
     * then counted by getFailedAccountCount, accepted by markAccountAsEligibleToRetry and by the
     * delete path of checkAndDeleteEntryFromActiveAccountTable, and reset by
     * markAllFailedAccountsForRetry.
     */
    @Override
    public void updateJobAsFailed(String service, String storeName, String exceptionMessage, String exceptionTrace) throws Exception {
        String activeAccountsTableName = getSingleChunkActiveAccountsTableName();
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl(activeAccountsTableName);
            updateQuery.setUpdateColumn(STATE, UpgradeState.UPGRADE_FAILED.getState());
            updateQuery.setUpdateColumn(EXCEPTION_MESSAGE, exceptionMessage);
            updateQuery.setUpdateColumn(EXCEPTION_TRACE, exceptionTrace);
            Criteria serviceCriteria = new Criteria(new Column(activeAccountsTableName, SERVICE_NAME), service, 0);
            Criteria storeNameCriteria = new Criteria(new Column(activeAccountsTableName, STORE_NAME), storeName, 0);
            updateQuery.setCriteria(serviceCriteria.and(storeNameCriteria));
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.update(updateQuery);
        }
        catch(Exception ex) {

            String errMsg = logTag(service, storeName) + "Exception while updating job as failed in table";
            LOGGER.log(Level.SEVERE, errMsg, ex);

            throw ex;
        }
    }

    /**
     * Drains up to count names from the eligible table in slices of at most
     * L4L9UpgradeUtil.getBatchLoadFetchSize(), pausing one second between slices. Example: count
     * 2500 with fetch size 1000 gives slices of 1000, 1000 and 500; if the second slice returns
     * only 600 names, the loop stops at 1600. The totals count every fetched name, including names
     * whose classification failed and which stay in the eligible table.
     */
    @Override
    public JSONObject loadAccountsToActiveMigration(String serviceName, int count, HashSet<String> outDNIPs, int clientType) throws Exception {
        int totalProcessed = 0;
        int scCount = 0;
        int mcCount = 0;
        int l9Count = 0;
        int noChunksCount = 0;
        int fetchBatchSize = L4L9UpgradeUtil.getBatchLoadFetchSize();
        while (totalProcessed < count) {
            int remaining = count - totalProcessed;
            // Limit each query to the configured fetch size
            int currentBatch = Math.min(remaining, fetchBatchSize);
            // batchResult follows the layout of processAndPersistAccounts: names received,
            // single-chunk, multi-chunk, already enabled, and no chunks.
            int[] batchResult = processMigrationBatch(serviceName, currentBatch, outDNIPs, clientType);
            int processedCount = batchResult[0];
            scCount += batchResult[1];
            mcCount += batchResult[2];
            l9Count += batchResult[3];
            noChunksCount += batchResult[4];
            totalProcessed += processedCount;

            // If we processed fewer records than requested, we've exhausted the eligible table
            if (processedCount < currentBatch) {
                break;
            }

            // The pause never follows the last slice, because both exits happen before it.
            Thread.sleep(1000);
        }

        JSONObject result = new JSONObject();
        result.put("totalProcessed", totalProcessed);
        result.put("singleChunkCount", scCount);
        result.put("multiChunkCount", mcCount);
        result.put("alreadyL9EnabledCount", l9Count);
        result.put("noChunksCount", noChunksCount);
        return result;
    }

    /**
     * Classifies the named stores without reading the eligible table. processAndPersistAccounts
     * still deletes each classified name from the eligible table, which removes nothing for names
     * never listed there.
     */
    @Override
    public JSONObject addAccountsDirectlyToActiveTable(String serviceName, HashSet<String> outDNIPs, int clientType, String... storeNames) throws Exception {
        int[] result = processAndPersistAccounts(serviceName, java.util.Arrays.asList(storeNames), outDNIPs, clientType);

        JSONObject jsonResult = new JSONObject();
        jsonResult.put("totalProcessed", result[0]);
        jsonResult.put("singleChunkCount", result[1]);
        jsonResult.put("multiChunkCount", result[2]);
        jsonResult.put("alreadyL9EnabledCount", result[3]);
        jsonResult.put("noChunksCount", result[4]);
        return jsonResult;
    }

    /**
     * Reads up to count rows of the service from the eligible table and passes their store names
     * on. An empty read returns five zeros, so the caller's short-slice check ends its loop.
     */
    private int[] processMigrationBatch(String serviceName, int count, HashSet<String> outDNIPs, int clientType) throws Exception {
        String singleChunkEligibleAccountsTableName = getEligibleAccountsTableName();

        // Uses the same "ZSPurePersistenceLite-NT" bean as the bulk inserts and deletes in
        // processAndPersistAccounts.
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");

        Criteria serviceCriteria = new Criteria(new Column(singleChunkEligibleAccountsTableName, SERVICE_NAME), serviceName, 0);

        SelectQuery selectQuery = new SelectQueryImpl(new Table(singleChunkEligibleAccountsTableName));
        selectQuery.setCriteria(serviceCriteria);
        selectQuery.setRange(new Range(0, count));
        selectQuery.addSelectColumn(Column.getColumn(singleChunkEligibleAccountsTableName, "*"));
        DataObject dataObject = persistence.get(selectQuery);

        if (!dataObject.containsTable(singleChunkEligibleAccountsTableName)) {
            return new int[]{0, 0, 0, 0, 0};
        }

        // Collect store names from the eligible table
        ArrayList<String> storeNames = new ArrayList<>();
        java.util.Iterator iterator = dataObject.getRows(singleChunkEligibleAccountsTableName);
        while (iterator.hasNext()) {
            Row row = (Row) iterator.next();
            // Only STORE_NAME is kept; the service comes from the argument.
            storeNames.add((String) row.get(STORE_NAME));
        }

        // Process the collected store names
        return processAndPersistAccounts(serviceName, storeNames, outDNIPs, clientType);
    }

    /**
     * Common method to process and persist accounts for L9 upgrade.
     * Uses DFS methods to fetch chunk list and classifies accounts as single-chunk or multi-chunk.
     *
     * Optimizations:
     * 1. Multi-threaded classification - accounts are classified in parallel using a thread pool
     * 2. Thread count based on account count - more accounts get more worker threads
     * 3. Batch inserts - all rows are inserted in bulk after classification
     * 4. Batch deletes - all successfully processed accounts are deleted in few DELETE queries
     *
     * @param serviceName The service name
     * @param storeNames List of store names to process
     * @param outDNIPs Set to collect unique DN IPs
     * @param clientType The client type
     * @return int array: [totalProcessed, singleChunkCount, multiChunkCount, alreadyL9EnabledCount, noChunksCount]
     */
    private int[] processAndPersistAccounts(String serviceName, List<String> storeNames, HashSet<String> outDNIPs, int clientType) throws Exception {
        // Classification runs in parallel, and persistence runs afterwards on the calling thread.
        // Inserts start only after every worker has finished, and a name is deleted from the
        // eligible table only after its row, if any, has been inserted.
        String activeAccountsTableName = getSingleChunkActiveAccountsTableName();
        String singleChunkEligibleAccountsTableName = getEligibleAccountsTableName();
        String multiChunkEligibleAccountsTableName = getMultiChunkEligibleAccountsTableName();

        int maxThreads = L4L9UpgradeUtil.getBatchLoadMaxThreads();
        // Splits the list into near-equal contiguous slices. Example: 25 names with 4 max threads
        // give a slice size of (25+3)/4 = 7 and (25+6)/7 = 4 workers over [0,7), [7,14), [14,21)
        // and [21,25). Five names give a size of 2 and 3 workers. An empty list gives a size of 1
        // and one worker with an empty slice, so no task is submitted.
        int perThreadChunkSize = Math.max(1, (storeNames.size() + maxThreads - 1) / maxThreads);
        int workerCount = Math.min(maxThreads, Math.max(1, (storeNames.size() + perThreadChunkSize - 1) / perThreadChunkSize));

        // Thread-safe collections for parallel classification
        ConcurrentLinkedQueue<Row> singleChunkRows = new ConcurrentLinkedQueue<>();
        ConcurrentLinkedQueue<Row> multiChunkRows = new ConcurrentLinkedQueue<>();
        AtomicInteger alreadyL9EnabledAccounts = new AtomicInteger(0);
        AtomicInteger noChunksCount = new AtomicInteger(0);
        ConcurrentLinkedQueue<String> collectedDNIPs = new ConcurrentLinkedQueue<>();
        ConcurrentLinkedQueue<String> successfullyProcessed = new ConcurrentLinkedQueue<>();

        // Phase 1: Classify accounts in parallel using thread pool
        ExecutorService classifyPool = Executors.newFixedThreadPool(workerCount);
        try {
            List<Future<?>> futures = new ArrayList<>();
            for (int w = 0; w < workerCount; w++) {
                final int start = w * perThreadChunkSize;
                final int end = Math.min(start + perThreadChunkSize, storeNames.size());
                // Guards against a slice that starts at or past the end of the list. Any later
                // slice would be empty too, hence break rather than continue.
                if (start >= end) break;

                // subList is a view of the caller's list, so that list must not be structurally
                // modified while the workers run.
                final List<String> subList = storeNames.subList(start, end);
                futures.add(classifyPool.submit(() -> {
                    classifyAccounts(serviceName, subList, clientType, activeAccountsTableName,
                            multiChunkEligibleAccountsTableName, singleChunkRows, multiChunkRows,
                            collectedDNIPs, alreadyL9EnabledAccounts, noChunksCount, successfullyProcessed);
                }));
            }
            for (Future<?> future : futures) {
                // get() blocks until each task ends and rethrows anything the task threw, wrapped
                // in ExecutionException. classifyAccounts catches Exception per store, so only
                // throwables outside that catch reach here.
                future.get();
            }
        } finally {
            // shutdown in finally lets the pool threads exit even when a future threw.
            classifyPool.shutdown();
        }

        // Merge collected DN IPs to the output set
        outDNIPs.addAll(collectedDNIPs);

        int singleChunkCount = singleChunkRows.size();
        int multiChunkCount = multiChunkRows.size();

        // Phase 2: Batch insert all rows
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");

        // Bulk insert single-chunk rows
        if (!singleChunkRows.isEmpty()) {
            // Single-chunk rows are inserted in slices of 500. Multi-chunk rows below go in a
            // single insert however many there are.
            ArrayList<Row> scBatch = new ArrayList<>(singleChunkRows);
            // Insert in batches of 500 rows
            for (int i = 0; i < scBatch.size(); i += 500) {
                List<Row> batch = scBatch.subList(i, Math.min(i + 500, scBatch.size()));
                // ON_DUPLICATE_PK_IGNORE lets a row whose key already exists be skipped instead of
                // failing the batch, for example when a store is classified again after a partial
                // earlier run.
                InsertQueryImpl insertQuery = new InsertQueryImpl(activeAccountsTableName, batch.size(), InsertQueryImpl.Condition.ON_DUPLICATE_PK_IGNORE);
                insertQuery.addRows(batch.toArray(new Row[0]));
                persistence.add(insertQuery);
            }
        }

        // Bulk insert multi-chunk rows
        if (!multiChunkRows.isEmpty()) {
            ArrayList<Row> mcBatch = new ArrayList<>(multiChunkRows);
            InsertQueryImpl insertQuery = new InsertQueryImpl(multiChunkEligibleAccountsTableName, mcBatch.size(), InsertQueryImpl.Condition.ON_DUPLICATE_PK_IGNORE);
            insertQuery.addRows(mcBatch.toArray(new Row[0]));
            persistence.add(insertQuery);
        }

        // Phase 3: Batch delete all successfully processed accounts from eligible table
        ArrayList<String> processedStoreNames = new ArrayList<>(successfullyProcessed);
        Criteria serviceCriteria = new Criteria(new Column(singleChunkEligibleAccountsTableName, SERVICE_NAME), serviceName, 0);

        int deleteBatchSize = 500;
        for (int i = 0; i < processedStoreNames.size(); i += deleteBatchSize) {
            List<String> batch = processedStoreNames.subList(i, Math.min(i + deleteBatchSize, processedStoreNames.size()));

            DeleteQuery deleteQuery = new DeleteQueryImpl(singleChunkEligibleAccountsTableName);
            // Each delete covers up to 500 store names through an array criterion, ANDed with the
            // service criterion.
            Criteria storeNameCriteria = new Criteria(new Column(singleChunkEligibleAccountsTableName, STORE_NAME), batch.toArray(new String[0]), 8);
            deleteQuery.setCriteria(serviceCriteria.and(storeNameCriteria));
            persistence.delete(deleteQuery);
        }

        // Log failed accounts that will be retried
        int failedCount = storeNames.size() - processedStoreNames.size();
        if (failedCount > 0) {
            LOGGER.log(Level.WARNING, "L9 Upgrade: {0} accounts failed classification and remain in eligible table for retry. service={1}",
                    new Object[]{failedCount, serviceName});
        }

        LOGGER.log(Level.INFO, "L9 Upgrade: processAndPersistAccounts completed. total={0} processed={1} sc={2} mc={3} l9={4} noChunks={5} failed={6} workers={7}",
                new Object[]{storeNames.size(), processedStoreNames.size(), singleChunkCount, multiChunkCount,
                        alreadyL9EnabledAccounts.get(), noChunksCount.get(), failedCount, workerCount});

        // The first element is the number of names received, not the number processed. That is the
        // value loadAccountsToActiveMigration compares with its requested slice size.
        return new int[]{storeNames.size(), singleChunkCount, multiChunkCount, alreadyL9EnabledAccounts.get(), noChunksCount.get()};
    }

    /**
     * Classifies a list of accounts and adds them to the appropriate queues.
     * This method is called from worker threads.
     */
    private void classifyAccounts(String serviceName, List<String> storeNames, int clientType,
                                  String activeAccountsTableName, String multiChunkEligibleAccountsTableName,
                                  ConcurrentLinkedQueue<Row> singleChunkRows, ConcurrentLinkedQueue<Row> multiChunkRows,
                                  ConcurrentLinkedQueue<String> collectedDNIPs, AtomicInteger alreadyL9EnabledAccounts,
                                  AtomicInteger noChunksCount, ConcurrentLinkedQueue<String> successfullyProcessed) {
        // Runs on a pool thread over its own slice. A store is counted as already enabled, counted
        // as having no chunks, queued as multi-chunk or queued as single-chunk, and only then
        // added to successfullyProcessed. A store whose handling throws is logged by the catch and
        // not added, so it is never deleted from the eligible table.
        for (String storeName : storeNames) {
            try {
                // Check if already L9 enabled
                boolean isLucene9EnabledAccount = LuceneMigrationUtil.isLucene9EnabledStoreName(clientType, serviceName, storeName);
                if (isLucene9EnabledAccount) {
                    alreadyL9EnabledAccounts.incrementAndGet();
                    successfullyProcessed.add(storeName);
                    continue;
                }

                // Use DFSUtil to fetch chunk list
                List<BlockInfo> chunkListToUpgrade = DFSUtil.getChunkList(clientType, storeName, serviceName);

                // An empty chunk list also counts as processed: the name leaves the eligible
                // table, and no active or multi-chunk row is created.
                if (chunkListToUpgrade.isEmpty()) {
                    noChunksCount.incrementAndGet();
                } else if (chunkListToUpgrade.size() > 1) {
                    // Multi-chunk account
                    Row multiChunkRow = new Row(multiChunkEligibleAccountsTableName);
                    multiChunkRow.set(SERVICE_NAME, serviceName);
                    multiChunkRow.set(STORE_NAME, storeName);
                    multiChunkRows.add(multiChunkRow);
                } else {
                    // Single-chunk account
                    BlockInfo blockInfo = chunkListToUpgrade.get(0);
                    // The location list fills all three replication columns. One location [a]
                    // gives a, a, a; two [a,b] give a, b, b; three or more give a, b, c and ignore
                    // the rest. An empty array throws at index 0, and the catch leaves the store
                    // in the eligible table.
                    String[] dnInfo = blockInfo.getLocations();

                    Row singleChunkRow = new Row(activeAccountsTableName);
                    singleChunkRow.set(SERVICE_NAME, serviceName);
                    singleChunkRow.set(STORE_NAME, storeName);
                    singleChunkRow.set(CHUNK_ID, blockInfo.getBlockId());
                    singleChunkRow.set(REPLICATION_1, dnInfo[0]);

                    if (dnInfo.length > 1) {
                        singleChunkRow.set(REPLICATION_2, dnInfo[1]);
                        singleChunkRow.set(REPLICATION_3, dnInfo.length > 2 ? dnInfo[2] : dnInfo[1]);
                        collectedDNIPs.add(dnInfo[0]);
                        collectedDNIPs.add(dnInfo[1]);
                        collectedDNIPs.add(dnInfo.length > 2 ? dnInfo[2] : dnInfo[1]);
                    } else {
                        singleChunkRow.set(REPLICATION_2, dnInfo[0]);
                        singleChunkRow.set(REPLICATION_3, dnInfo[0]);
                        collectedDNIPs.add(dnInfo[0]);
                    }
                    singleChunkRows.add(singleChunkRow);
                }

                // Mark as successfully processed for later deletion
                successfullyProcessed.add(storeName);

            } catch (Exception e) {
                // Log error but continue processing other accounts
                // Account remains in eligible table for retry on next load cycle
                LOGGER.log(Level.SEVERE, "L9 Upgrade: Error classifying account {0}/{1}: {2}",
                        new Object[]{serviceName, storeName, e.getMessage()});
            }
        }
    }

    /**
     * Lists the DNs currently chosen in the single-chunk active table by selecting distinct
     * non-null UPGRADED_REPLICATION values. No STATE criterion is used, so completed or failed
     * rows still in the table contribute until they are deleted or moved.
     */
    @Override
    public HashSet<String> getAllActiveDNs() throws Exception {
        String activeAccountsTableName = getSingleChunkActiveAccountsTableName();
        String alias = "UPGRADED_REPLICATION_DISTINCT";
        SelectQuery selectQuery = new SelectQueryImpl(new Table(activeAccountsTableName));
        // distinct() with an alias lets the value be read back by name through DataSet.getValue.
        Column dnColumn = new Column(activeAccountsTableName, UPGRADED_REPLICATION).distinct();
        dnColumn.setColumnAlias(alias);
        selectQuery.addSelectColumn(dnColumn);
        
        // Only get assigned DNs (non-null)
        Criteria assignedCriteria = new Criteria(new Column(activeAccountsTableName, UPGRADED_REPLICATION), QueryConstants.NullComparators.IS_NOT_NULL);
        selectQuery.setCriteria(assignedCriteria);

        HashSet<String> dns = new HashSet<>();
        RelationalAPI api = RelationalAPI.getInstance();
        java.sql.Connection con = null;
        DataSet dataSet = null;
        try {
            con = api.getConnection();
            dataSet = api.executeQuery(selectQuery, con);
            while (dataSet.next()) {
                String dn = (String) dataSet.getValue(alias);
                // Empty strings pass the IS_NOT_NULL criterion, so they are dropped here.
                if (dn != null && !dn.isEmpty()) {
                    dns.add(dn);
                }
            }
        } finally {
            // The data set is closed before its connection, and both are closed even if iteration
            // throws.
            if (dataSet != null) dataSet.close();
            if (con != null) con.close();
        }
        return dns;
    }

    /**
     * Gets all distinct DNs from the REPLICATION_1, REPLICATION_2 and REPLICATION_3 columns
     * of the single chunk active accounts table.
     * 
     * Note: We fetch all three replication columns because the chosen DN (UPGRADED_REPLICATION)
     * could be any of the three replicas.
     */
    @Override
    public HashSet<String> getAllDNsWithNonCompletedJobs() throws Exception {
        // Runs a separate distinct query for each replication column, each on its own connection.
        // No STATE criterion is applied, so rows of every state in the table contribute; null and
        // empty values are skipped.
        String activeAccountsTableName = getSingleChunkActiveAccountsTableName();
        HashSet<String> allDNs = new HashSet<>();
        RelationalAPI api = RelationalAPI.getInstance();
        
        String[] replicationColumns = {REPLICATION_1, REPLICATION_2, REPLICATION_3};
        
        for (String repColumn : replicationColumns) {
            // A per-column alias lets the value be read back by name from each data set.
            String alias = repColumn + "_DISTINCT";
            SelectQuery selectQuery = new SelectQueryImpl(new Table(activeAccountsTableName));
            Column col = Column.getColumn(activeAccountsTableName, repColumn).distinct();
            col.setColumnAlias(alias);
            selectQuery.addSelectColumn(col);
            
            java.sql.Connection con = null;
            DataSet dataSet = null;
            try {
                con = api.getConnection();
                dataSet = api.executeQuery(selectQuery, con);
                while (dataSet.next()) {
                    String dn = (String) dataSet.getValue(alias);
                    if (dn != null && !dn.isEmpty()) {
                        allDNs.add(dn);
                    }
                }
            } finally {
                if (dataSet != null) dataSet.close();
                if (con != null) con.close();
            }
        }
        
        return allDNs;
    }

    /**
     * Returns the first replica DN that has no running worker. It scans the single-chunk table
     * before the multi-chunk table, and REPLICATION_1 before REPLICATION_2 and REPLICATION_3. Each
     * of the six probes reads at most one distinct value, and STATE plays no part. Returns null
     * when every probe comes back empty.
     */
    @Override
    public String getOneDNWithoutWorker(HashSet<String> runningWorkerIPs) throws Exception {
        String[] tablesToCheck = {getSingleChunkActiveAccountsTableName(), getMultiChunkActiveAccountsTableName()};
        RelationalAPI api = RelationalAPI.getInstance();
        String[] replicationColumns = {REPLICATION_1, REPLICATION_2, REPLICATION_3};
        // A null set is treated as empty, which skips the exclusion criterion.
        HashSet<String> excludedIPs = (runningWorkerIPs != null) ? runningWorkerIPs : new HashSet<String>();

        for (String activeAccountsTableName : tablesToCheck) {
            for (String repColumn : replicationColumns) {
                // Each probe opens its own connection. The first hit returns at once, and the
                // finally block still closes its data set and connection.
                SelectQuery selectQuery = new SelectQueryImpl(new Table(activeAccountsTableName));
                String alias = repColumn + "_DISTINCT_MISSING";
                Column replicationColumn = Column.getColumn(activeAccountsTableName, repColumn).distinct();
                replicationColumn.setColumnAlias(alias);
                selectQuery.addSelectColumn(replicationColumn);

                Criteria criteria = new Criteria(Column.getColumn(activeAccountsTableName, repColumn), QueryConstants.NullComparators.IS_NOT_NULL);
                // The exclusion criterion is added only for a non-empty set.
                if (!excludedIPs.isEmpty()) {
                    // Exclude DNs that already have a running worker
                    criteria = criteria.and(new Criteria(Column.getColumn(activeAccountsTableName, repColumn), excludedIPs.toArray(new String[0]), 9));
                }
                selectQuery.setCriteria(criteria);
                selectQuery.setRange(new Range(0, 1));

                java.sql.Connection con = null;
                DataSet dataSet = null;
                try {
                    con = api.getConnection();
                    dataSet = api.executeQuery(selectQuery, con);
                    if (dataSet.next()) {
                        String dn = (String) dataSet.getValue(alias);
                        // If the single value read is empty, the method moves on to the next
                        // column instead of looking further in this one.
                        if (dn != null && !dn.isEmpty()) {
                            return dn;
                        }
                    }
                } finally {
                    if (dataSet != null) dataSet.close();
                    if (con != null) con.close();
                }
            }
        }
        return null;
    }

    /**
     * Lists up to 100 rows assigned to the DN whose STATE is UPGRADE_STARTED, UNZIP_STARTED,
     * UPGRADE_NOT_STARTED or L9_INDEX_GENERATED. Completed and failed rows are left out.
     * NOT_STARTED rows match only if UPGRADED_REPLICATION has been set, for example by
     * markChosenDNBeforeSubmission.
     */
    @Override
    public JSONArray checkAndFetchSubmittedJobs(String dataNodeIP) throws Exception {
        String activeAccountsTableName = getSingleChunkActiveAccountsTableName();
        SelectQuery selectQuery = new SelectQueryImpl(new Table(activeAccountsTableName));

        Criteria dnCriteria = new Criteria(new Column(activeAccountsTableName, UPGRADED_REPLICATION), dataNodeIP, 0);
        Criteria activeJobCritiria = new Criteria(new Column(activeAccountsTableName, STATE), UpgradeState.UPGRADE_STARTED.getState(), 0);
        Criteria unzipStartedCritiria = new Criteria(new Column(activeAccountsTableName, STATE), UpgradeState.UNZIP_STARTED.getState(), 0);
        Criteria notStartedCriteria = new Criteria(new Column(activeAccountsTableName, STATE), UpgradeState.UPGRADE_NOT_STARTED.getState(), 0);
        // Also include jobs in L9_INDEX_GENERATED state
        Criteria l9IndexGeneratedCriteria = new Criteria(new Column(activeAccountsTableName, STATE), UpgradeState.L9_INDEX_GENERATED.getState(), 0);

        // The four state criteria are ORed together, and the result is ANDed with the DN
        // criterion.
        selectQuery.setCriteria(dnCriteria.and(activeJobCritiria.or(unzipStartedCritiria).or(notStartedCriteria).or(l9IndexGeneratedCriteria)));
        selectQuery.setRange(new Range(0,100));
        selectQuery.addSelectColumn(Column.getColumn(activeAccountsTableName, SERVICE_NAME));
        selectQuery.addSelectColumn(Column.getColumn(activeAccountsTableName, STORE_NAME));
        selectQuery.addSelectColumn(Column.getColumn(activeAccountsTableName, CHUNK_ID));
        selectQuery.addSelectColumn(Column.getColumn(activeAccountsTableName, SNAPSHOT_ID));
        selectQuery.addSelectColumn(Column.getColumn(activeAccountsTableName, UPGRADED_REPLICATION));
        selectQuery.addSelectColumn(Column.getColumn(activeAccountsTableName, THREAD_COUNT));
        selectQuery.addSelectColumn(Column.getColumn(activeAccountsTableName, STATE));

        Persistence persistence = (Persistence)BeanUtil.lookup("Persistence", "searchdb");
        DataObject dataObject = persistence.get(selectQuery);
        JSONArray submittedJobs = new JSONArray();
        java.util.Iterator iterator = dataObject.getRows(activeAccountsTableName);
        while (iterator.hasNext()) {
            Row row = (Row) iterator.next();
            String service = (String) row.get(SERVICE_NAME);
            String storeName = (String) row.get(STORE_NAME);
            String chunkID = (String) row.get(CHUNK_ID);
            String snapID = (String) row.get(SNAPSHOT_ID);
            String upgradedReplication = (String) row.get(UPGRADED_REPLICATION);
            // THREAD_COUNT and STATE are unboxed, so both must be non-null in every returned row.
            int threadCount = (int) row.get(THREAD_COUNT);
            int state = (int) row.get(STATE);

            // The JSON keys match those of getDetailsOfAccount (service, store_name, blockID,
            // snapshotid, threadCount, UpgradeState), with dataNode for the chosen DN.
            JSONObject job = new JSONObject();
            job.put("service", service);
            job.put("store_name", storeName);
            job.put("blockID", chunkID);
            job.put("snapshotid", snapID);
            job.put("dataNode", upgradedReplication);
            job.put("threadCount", threadCount);
            job.put("UpgradeState", state);
            submittedJobs.put(job);
        }
        return submittedJobs;
    }

    /**
     * Picks one unassigned account on a DN, preferring the largest APPROX_DOC_COUNT within the
     * doc-count band derived from idleThreads. A row qualifies when the given replication column
     * holds the DN, no DN is chosen yet, STATE is UPGRADE_NOT_STARTED, SCHEDULE_RETRY_COUNT passes
     * its comparison with maxScheduleRetries, and the cooldown criterion holds. Returns null when
     * no row qualifies.
     */
    @Override
    public JSONObject checkForKnownAccount(String dataNodeIP, String replicationColumn, int idleThreads, int maxScheduleRetries, long scheduleCooldownMs) throws Exception {
        // ThreadRange.forIdleThreads gives the min and max values that APPROX_DOC_COUNT is
        // compared against below.
        ThreadRange range = ThreadRange.forIdleThreads(idleThreads);
        String activeAccountsTableName = getSingleChunkActiveAccountsTableName();
        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");

        SelectQuery query = new SelectQueryImpl(new Table(activeAccountsTableName));
        query.addSelectColumn(new Column(activeAccountsTableName, SERVICE_NAME));
        query.addSelectColumn(new Column(activeAccountsTableName, STORE_NAME));
        query.addSelectColumn(new Column(activeAccountsTableName, CHUNK_ID));
        // replicationColumn is used as a column name, both in the query and as the key of the
        // returned JSON, so it must name one of the replication columns.
        query.addSelectColumn(new Column(activeAccountsTableName, replicationColumn));
        query.addSelectColumn(new Column(activeAccountsTableName, APPROX_DOC_COUNT));

        // Example: now = 1,000,000 ms with a 300,000 ms cooldown gives a cutoff of 700,000. A row
        // with a null attempt time qualifies regardless of the cutoff.
        long cooldownCutoff = System.currentTimeMillis() - scheduleCooldownMs;
        Criteria cooldownCriteria = new Criteria(new Column(activeAccountsTableName, LAST_SCHEDULE_ATTEMPT_TIME), QueryConstants.NullComparators.IS_NULL)
                .or(new Criteria(new Column(activeAccountsTableName, LAST_SCHEDULE_ATTEMPT_TIME), cooldownCutoff, 7));

        Criteria criteria = new Criteria(new Column(activeAccountsTableName, replicationColumn), dataNodeIP, 0)
                .and(new Criteria(new Column(activeAccountsTableName, UPGRADED_REPLICATION), QueryConstants.NullComparators.IS_NULL))
                .and(new Criteria(new Column(activeAccountsTableName, STATE), UpgradeState.UPGRADE_NOT_STARTED.getState(), 0))
                .and(new Criteria(new Column(activeAccountsTableName, APPROX_DOC_COUNT), range.min, 4))
                .and(new Criteria(new Column(activeAccountsTableName, SCHEDULE_RETRY_COUNT), maxScheduleRetries, 7))
                .and(cooldownCriteria);

        // A band whose max is Long.MAX_VALUE gets no upper criterion.
        if (range.max != Long.MAX_VALUE) {
            criteria = criteria.and(new Criteria(new Column(activeAccountsTableName, APPROX_DOC_COUNT), range.max, 6));
        }
        query.setCriteria(criteria);
        // Add sort column to favor highest known size first
        query.addSortColumn(new SortColumn(activeAccountsTableName, APPROX_DOC_COUNT, false));
        query.setRange(new Range(0, 1));
        DataObject dataObject = persistence.get(query);
        java.util.Iterator<Row> iterator = dataObject.getRows(activeAccountsTableName);
        if (iterator.hasNext()) {
            Row row = iterator.next();
            JSONObject rowObj = new JSONObject();
            String service = (String) row.get(SERVICE_NAME);
            rowObj.put(SERVICE_NAME, service);
            String storeName = (String) row.get(STORE_NAME);
            rowObj.put(STORE_NAME, storeName);
            String replicationIP = (String) row.get(replicationColumn);
            rowObj.put(replicationColumn, replicationIP);
            String chunkID = (String) row.get(CHUNK_ID);
            rowObj.put(CHUNK_ID, chunkID);
            // APPROX_DOC_COUNT is unboxed to int, so the returned row must hold a non-null value.
            int docCount = (int) row.get(APPROX_DOC_COUNT);
            rowObj.put(APPROX_DOC_COUNT, docCount);
            return rowObj;
        }
        return null;
    }

    /**
     * Uses the same eligibility criteria as checkForKnownAccount, except that APPROX_DOC_COUNT is
     * compared with the literal -1 instead of a thread-based band. No sort is applied, so which
     * matching row comes back is left to the database.
     */
    @Override
    public JSONObject pickOneUnknownAccount(String dataNodeIP, String replicationColumn, int maxScheduleRetries, long scheduleCooldownMs) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence" ,"searchdb");

        String activeAccountsTableName = getSingleChunkActiveAccountsTableName();
        SelectQuery query = new SelectQueryImpl(new Table(activeAccountsTableName));
        query.addSelectColumn(new Column(activeAccountsTableName, SERVICE_NAME));
        query.addSelectColumn(new Column(activeAccountsTableName, STORE_NAME));
        query.addSelectColumn(new Column(activeAccountsTableName, CHUNK_ID));
        query.addSelectColumn(new Column(activeAccountsTableName, replicationColumn));
        query.addSelectColumn(new Column(activeAccountsTableName, APPROX_DOC_COUNT));

        long cooldownCutoff = System.currentTimeMillis() - scheduleCooldownMs;
        Criteria cooldownCriteria = new Criteria(new Column(activeAccountsTableName, LAST_SCHEDULE_ATTEMPT_TIME), QueryConstants.NullComparators.IS_NULL)
                .or(new Criteria(new Column(activeAccountsTableName, LAST_SCHEDULE_ATTEMPT_TIME), cooldownCutoff, 7));

        Criteria criteria = new Criteria(new Column(activeAccountsTableName, replicationColumn), dataNodeIP, 0)
                .and(new Criteria(new Column(activeAccountsTableName, UPGRADED_REPLICATION), QueryConstants.NullComparators.IS_NULL))
                .and(new Criteria(new Column(activeAccountsTableName, STATE), UpgradeState.UPGRADE_NOT_STARTED.getState(), 0))
                .and(new Criteria(new Column(activeAccountsTableName, APPROX_DOC_COUNT), -1, 0))
                .and(new Criteria(new Column(activeAccountsTableName, SCHEDULE_RETRY_COUNT), maxScheduleRetries, 7))
                .and(cooldownCriteria);

        query.setCriteria(criteria);
        query.setRange(new Range(0, 1));

        DataObject dataObject = persistence.get(query);
        java.util.Iterator<Row> iterator = dataObject.getRows(activeAccountsTableName);
        if (iterator.hasNext()) {
            Row row = iterator.next();
            JSONObject rowObj = new JSONObject();
            String service = (String) row.get(SERVICE_NAME);
            rowObj.put(SERVICE_NAME, service);
            String storeName = (String) row.get(STORE_NAME);
            rowObj.put(STORE_NAME, storeName);
            String replicationIP = (String) row.get(replicationColumn);
            rowObj.put(replicationColumn, replicationIP);
            String chunkID = (String) row.get(CHUNK_ID);
            rowObj.put(CHUNK_ID, chunkID);
            int docCount = (int) row.get(APPROX_DOC_COUNT);
            rowObj.put(APPROX_DOC_COUNT, docCount);
            return rowObj;
        }
        return null;
    }

    /**
     * Stores the doc count for one chunk, matched by service, store and chunk. This is the value
     * checkForKnownAccount bands on and sorts by.
     */
    @Override
    public void updateApproxDocCount(String service, String storeName, String chunkID, long docCount) throws Exception {
        try {
            String activeAccountsTableName = getSingleChunkActiveAccountsTableName();
            UpdateQuery updateQuery = new UpdateQueryImpl(activeAccountsTableName);
            updateQuery.setUpdateColumn(APPROX_DOC_COUNT, docCount);
            Criteria serviceCriteria = new Criteria(new Column(activeAccountsTableName, SERVICE_NAME), service, 0);
            Criteria storeNameCriteria = new Criteria(new Column(activeAccountsTableName, STORE_NAME), storeName, 0);
            Criteria chunkCriteria = new Criteria(new Column(activeAccountsTableName, CHUNK_ID), chunkID, 0);
            updateQuery.setCriteria(serviceCriteria.and(storeNameCriteria).and(chunkCriteria));
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.update(updateQuery);
        } catch (Exception ex) {
            String errMsg = logTag(service, storeName) + "Exception while updating approx doc count";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            throw ex;
        }
    }

    /**
     * Queues store names into the eligible table in inserts of up to 500 rows. Example: 1200 names
     * give inserts of 500, 500 and 200, and an empty argument list inserts nothing. Rows are added
     * with ON_DUPLICATE_PK_IGNORE, so a name already present is skipped.
     */
    @Override
    public void addAccountsToEligibleTable(String serviceName, String... storeNames) throws Exception {
        String eligibleAccountsTableName = getEligibleAccountsTableName();
        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
        int batchSize = 500;
        ArrayList<Row> batchRows = new ArrayList<>();
        for (String storeName : storeNames) {
            Row row = new Row(eligibleAccountsTableName);
            row.set(SERVICE_NAME, serviceName);
            row.set(STORE_NAME, storeName);
            batchRows.add(row);
            if (batchRows.size() >= batchSize) {
                InsertQueryImpl insertQuery = new InsertQueryImpl(eligibleAccountsTableName, batchRows.size(), InsertQueryImpl.Condition.ON_DUPLICATE_PK_IGNORE);
                insertQuery.addRows(batchRows.toArray(new Row[0]));
                persistence.add(insertQuery);
                // A fresh list after each flush keeps the next batch separate from the rows just
                // inserted.
                batchRows = new ArrayList<>();
            }
        }
        if (batchRows.size() > 0) {
            InsertQueryImpl insertQuery = new InsertQueryImpl(eligibleAccountsTableName, batchRows.size(), InsertQueryImpl.Condition.ON_DUPLICATE_PK_IGNORE);
            insertQuery.addRows(batchRows.toArray(new Row[0]));
            persistence.add(insertQuery);
        }
    }

    /**
     * Sums THREAD_COUNT over rows assigned to the DN that are in UPGRADE_STARTED only. Rows in
     * UNZIP_STARTED or L9_INDEX_GENERATED don't count. Example: two started rows with 4 and 2
     * threads give 6.
     */
    @Override
    public int getActiveThreadCount(String dataNodeIP) throws Exception {
        try {
            int activeThreadCount = 0;
            String activeAccountsTableName = getSingleChunkActiveAccountsTableName();
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(activeAccountsTableName));
            
            // Sum the thread counts of started jobs on this DN
            String alias = "THREAD_SUM";
            Column sumColumn = new Column(activeAccountsTableName, THREAD_COUNT).summation();
            sumColumn.setColumnAlias(alias);
            selectQuery.addSelectColumn(sumColumn);
            
            Criteria dnCriteria = new Criteria(new Column(activeAccountsTableName, UPGRADED_REPLICATION), dataNodeIP, 0);
            Criteria activeJobCriteria = new Criteria(new Column(activeAccountsTableName, STATE), UpgradeState.UPGRADE_STARTED.getState(), 0);
            selectQuery.setCriteria(dnCriteria.and(activeJobCriteria));
            
            RelationalAPI api = RelationalAPI.getInstance();
            java.sql.Connection con = null;
            DataSet dataSet = null;
            try {
                con = api.getConnection();
                dataSet = api.executeQuery(selectQuery, con);
                if (dataSet.next()) {
                    Object val = dataSet.getValue(alias);
                    // With no matching row, the sum comes back null and the result stays at 0.
                    if (val != null) {
                        activeThreadCount = ((Number) val).intValue();
                    }
                }
            } finally {
                if (dataSet != null) dataSet.close();
                if (con != null) con.close();
            }
            return activeThreadCount;
        } catch (Exception e) {
            String errMsg = "Failed to get active thread count for DN " + dataNodeIP;
            LOGGER.log(Level.SEVERE, errMsg, e);
            throw e;
        }
    }
    
    /**
     * Returns the first row of the account as JSON, or null when there is none. Several keys are
     * renamed for callers: blockID, CHOSEN_REPLICATION, UpgradeState, snapshotid and threadCount.
     * The exception fields and LAST_SCHEDULE_ATTEMPT_TIME are put only when non-null.
     */
    @Override
    public JSONObject getDetailsOfAccount(String serviceName, String storeName) throws Exception {
        try {
            String activeAccountsTableName = getSingleChunkActiveAccountsTableName();
            SelectQuery selectQuery = new SelectQueryImpl(new Table(activeAccountsTableName));
            
            Criteria serviceCriteria = new Criteria(new Column(activeAccountsTableName, SERVICE_NAME), serviceName, 0);
            Criteria storeNameCriteria = new Criteria(new Column(activeAccountsTableName, STORE_NAME), storeName, 0);
            selectQuery.setCriteria(serviceCriteria.and(storeNameCriteria));
            selectQuery.setRange(new Range(0, 1));
            selectQuery.addSelectColumn(Column.getColumn(activeAccountsTableName, "*"));
            
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            DataObject dataObject = persistence.get(selectQuery);
            
            // The null return lets callers such as checkAndDeleteEntryFromActiveAccountTable treat
            // a missing account separately from a database error, which is rethrown.
            if (dataObject.isEmpty()) {
                return null;
            }
            
            Row row = (Row) dataObject.getRows(activeAccountsTableName).next();
            JSONObject rowDetails = new JSONObject();
            rowDetails.put("service", row.get(SERVICE_NAME));
            rowDetails.put("store_name", row.get(STORE_NAME));
            rowDetails.put("blockID", row.get(CHUNK_ID));
            rowDetails.put("REPLICATION_1", row.get(REPLICATION_1));
            rowDetails.put("REPLICATION_2", row.get(REPLICATION_2));
            rowDetails.put("REPLICATION_3", row.get(REPLICATION_3));
            rowDetails.put("CHOSEN_REPLICATION", row.get(UPGRADED_REPLICATION));
            rowDetails.put("UpgradeState", row.get(STATE));
            rowDetails.put("snapshotid", row.get(SNAPSHOT_ID));
            rowDetails.put("threadCount", row.get(THREAD_COUNT));
            
            // Include exception info if present
            Object exMsg = row.get(EXCEPTION_MESSAGE);
            Object exTrace = row.get(EXCEPTION_TRACE);
            if (exMsg != null) {
                rowDetails.put("EXCEPTION_MESSAGE", exMsg);
            }
            if (exTrace != null) {
                rowDetails.put("EXCEPTION_TRACE", exTrace);
            }
            rowDetails.put("SCHEDULE_RETRY_COUNT", row.get(SCHEDULE_RETRY_COUNT));
            Object lastAttempt = row.get(LAST_SCHEDULE_ATTEMPT_TIME);
            if (lastAttempt != null) {
                rowDetails.put("LAST_SCHEDULE_ATTEMPT_TIME", lastAttempt);
            }
            
            return rowDetails;
        }
        catch(Exception ex){
            String errMsg = logTag(serviceName, storeName) + "Exception while fetching account details";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            throw ex;
        }
    }
    /**
     * Moves every row of the account to UNZIP_STARTED. checkAndFetchSubmittedJobs keeps returning
     * it, but getActiveThreadCount no longer counts its threads.
     */
    @Override
    public void updateJobAsUnzipStarted(String serviceName, String storeName) throws Exception {
        String activeAccountsTableName = getSingleChunkActiveAccountsTableName();
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl(activeAccountsTableName);
            updateQuery.setUpdateColumn(STATE, UpgradeState.UNZIP_STARTED.getState());
            Criteria serviceCriteria = new Criteria(new Column(activeAccountsTableName, SERVICE_NAME), serviceName, 0);
            Criteria storeNameCriteria = new Criteria(new Column(activeAccountsTableName, STORE_NAME), storeName, 0);
            updateQuery.setCriteria(serviceCriteria.and(storeNameCriteria));
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.update(updateQuery);
        } catch (Exception ex) {
            String errMsg = logTag(serviceName, storeName) + "Exception while updating job as unzip started";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            throw ex;
        }
    }

    /**
     * Moves every row of the account to L9_INDEX_GENERATED, a state that
     * checkAndFetchSubmittedJobs still returns for the DN.
     */
    @Override
    public void updateJobAsL9IndexGenerated(String serviceName, String storeName) throws Exception {
        String activeAccountsTableName = getSingleChunkActiveAccountsTableName();
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl(activeAccountsTableName);
            updateQuery.setUpdateColumn(STATE, UpgradeState.L9_INDEX_GENERATED.getState());
            Criteria serviceCriteria = new Criteria(new Column(activeAccountsTableName, SERVICE_NAME), serviceName, 0);
            Criteria storeNameCriteria = new Criteria(new Column(activeAccountsTableName, STORE_NAME), storeName, 0);
            updateQuery.setCriteria(serviceCriteria.and(storeNameCriteria));
            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.update(updateQuery);
        } catch (Exception ex) {
            String errMsg = logTag(serviceName, storeName) + "Exception while updating job as L9 index generated";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            throw ex;
        }
    }


    // ========== Retry Methods ==========

    @Override
    public int getFailedAccountCount() throws Exception {
        // Counts rows of the single-chunk active table selected by the criterion over
        // UPGRADE_FAILED and RENAME_FAILED. The multi-chunk table is not included, and a multi-row
        // account counts once per row.
        String activeTable = getSingleChunkActiveAccountsTableName();
        int upgradeFailed = UpgradeConstants.UpgradeState.UPGRADE_FAILED.getState();
        int renameFailed = UpgradeConstants.UpgradeState.RENAME_FAILED.getState();

        Criteria failedCriteria = new Criteria(new Column(activeTable, STATE), new Integer[]{upgradeFailed, renameFailed}, 8);

        return getRowCount(activeTable, failedCriteria);
    }

    /**
     * Resets both tables, covering all services when serviceName is null or empty. The total mixes
     * units: the single-chunk part counts rows, while the multi-chunk part counts distinct service
     * and store pairs.
     */
    @Override
    public int markAllFailedAccountsForRetry(String serviceName) throws Exception {
        int totalRetryCount = 0;
        
        // Process single chunk table
        totalRetryCount += markSingleChunkFailedAccountsForRetry(getSingleChunkActiveAccountsTableName(), serviceName);
        
        // Process multi-chunk table
        totalRetryCount += markMultiChunkFailedAccountsForRetry(getMultiChunkActiveAccountsTableName(), serviceName);
        
        // A null serviceName is logged as ALL.
        LOGGER.log(Level.INFO, "L9 Upgrade: Marked {0} total failed accounts for retry (service={1})",
                new Object[]{totalRetryCount, serviceName == null ? "ALL" : serviceName});
        
        return totalRetryCount;
    }

    /**
     * Marks failed accounts in single chunk table for retry.
     * Reads the failed rows through RelationalAPI and updates each one with an UpdateQuery.
     */

    private int markSingleChunkFailedAccountsForRetry(String activeTable, String serviceName) throws Exception {
        // Reads all selected rows into memory and closes the connection before issuing one update
        // per row, so no result set stays open while the updates run.
        int upgradeFailed = UpgradeConstants.UpgradeState.UPGRADE_FAILED.getState();
        int renameFailed = UpgradeConstants.UpgradeState.RENAME_FAILED.getState();
        getClientType();

        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
        RelationalAPI api = RelationalAPI.getInstance();

        Criteria failedCriteria = new Criteria(new Column(activeTable, STATE), new Integer[]{upgradeFailed, renameFailed}, 8);
        // A null or empty serviceName leaves the criterion unscoped, covering every service.
        if (serviceName != null && !serviceName.isEmpty()) {
            failedCriteria = failedCriteria.and(new Criteria(new Column(activeTable, SERVICE_NAME), serviceName, 0));
        }

        SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(activeTable));
        selectQuery.addSelectColumn(Column.getColumn(activeTable, SERVICE_NAME));
        selectQuery.addSelectColumn(Column.getColumn(activeTable, STORE_NAME));
        selectQuery.addSelectColumn(Column.getColumn(activeTable, UPGRADED_REPLICATION));
        selectQuery.setCriteria(failedCriteria);
        // Each entry is {service, store, chosen DN}.
        List<String[]> failedRows = new ArrayList<>();
        java.sql.Connection con = null;
        DataSet ds = null;
        try {
            con = api.getConnection();
            ds = api.executeQuery(selectQuery, con);
            while (ds.next()) {
                failedRows.add(new String[]{(String) ds.getValue(SERVICE_NAME), (String) ds.getValue(STORE_NAME), (String) ds.getValue(UPGRADED_REPLICATION)});
            }
        } finally {
            if (ds != null) ds.close();
            if (con != null) con.close();
        }

        if (failedRows.isEmpty()) return 0;

        for (String[] row : failedRows) {
            String svc = row[0];
            String store = row[1];
            // As in markAccountAsEligibleToRetry, a non-empty chosen DN sends the row to
            // UPGRADE_STARTED with the DN kept; otherwise the row goes to UPGRADE_NOT_STARTED.
            boolean hasDN = (row[2] != null && !row[2].isEmpty());

            // The state criterion is repeated in the update, so a row that left those states
            // between the read and this update is not reset.
            Criteria rowCriteria = new Criteria(new Column(activeTable, SERVICE_NAME), svc, 0)
                    .and(new Criteria(new Column(activeTable, STORE_NAME), store, 0))
                    .and(new Criteria(new Column(activeTable, STATE), 
                        new Integer[]{upgradeFailed, renameFailed}, 8));
            
            // Prepare UPDATE QUERY using UpdateQueryImpl
            UpdateQuery updateQuery = new UpdateQueryImpl(activeTable);            
            updateQuery.setUpdateColumn(RETRY_COUNT, 0);
            updateQuery.setUpdateColumn(SCHEDULE_RETRY_COUNT, 0);
            updateQuery.setUpdateColumn(LAST_SCHEDULE_ATTEMPT_TIME, null);
            updateQuery.setUpdateColumn(EXCEPTION_MESSAGE, null);
            updateQuery.setUpdateColumn(EXCEPTION_TRACE, null);
            
            if (hasDN) {
                updateQuery.setUpdateColumn(STATE, UpgradeConstants.UpgradeState.UPGRADE_STARTED.getState());
                // STATE should be STARTED
            } else {
                updateQuery.setUpdateColumn(STATE, UpgradeConstants.UpgradeState.UPGRADE_NOT_STARTED.getState());
                // UPGRADED replication remains NULL
            }
            updateQuery.setCriteria(rowCriteria);
            persistence.update(updateQuery);
        }
        
        LOGGER.log(Level.INFO, "L9 Upgrade: Marked {0} single-chunk failed accounts for retry in table {1}",
                new Object[]{failedRows.size(), activeTable});
        
        // The count reflects rows read, not rows the updates actually changed.
        return failedRows.size();
    }


    /**
     * Marks failed accounts in multi-chunk table for retry.
     * For multi-chunk, we group by account and check for any chunk with DN.
     * Reads through RelationalAPI and updates each account with an UpdateQuery.
     */
    private int markMultiChunkFailedAccountsForRetry(String activeTable, String serviceName) throws Exception {
        // Resets multi-chunk accounts as a unit: every selected row of a service and store pair
        // gets the same state.
        int upgradeFailed = UpgradeConstants.UpgradeState.UPGRADE_FAILED.getState();
        int renameFailed = UpgradeConstants.UpgradeState.RENAME_FAILED.getState();

        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
        RelationalAPI api = RelationalAPI.getInstance();

        // Build criteria for failed states
        Criteria failedCriteria = new Criteria(new Column(activeTable, STATE), new Integer[]{upgradeFailed, renameFailed}, 8);
        if (serviceName != null && !serviceName.isEmpty()) {
            failedCriteria = failedCriteria.and(new Criteria(new Column(activeTable, SERVICE_NAME), serviceName, 0));
        }

        // Build select query for the failed rows
        SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(activeTable));
        selectQuery.addSelectColumn(Column.getColumn(activeTable, SERVICE_NAME));
        selectQuery.addSelectColumn(Column.getColumn(activeTable, STORE_NAME));
        selectQuery.addSelectColumn(Column.getColumn(activeTable, UPGRADED_REPLICATION));
        selectQuery.setCriteria(failedCriteria);

        // Execute select and group the rows by account
        List<String> storeKeys = new ArrayList<>();
        // Maps each group key to {service, store, flag}. The flag stays "0" until a row with a
        // non-empty DN is seen.
        Map<String, String[]> storeNames = new HashMap<>();
        java.sql.Connection con = null;
        DataSet ds = null;
        try {
            con = api.getConnection();
            ds = api.executeQuery(selectQuery, con);

            while (ds.next()) {
                String svc = (String) ds.getValue(SERVICE_NAME);
                String store = (String) ds.getValue(STORE_NAME);
                String upgradedRep = (String) ds.getValue(UPGRADED_REPLICATION);
                
                // Rows are grouped by svc + "_" + store, and storeKeys keeps the groups in
                // first-seen order. Example: rows (s, a, null) and (s, a, dnA) form one group
                // flagged "1", so both rows go to UPGRADE_STARTED.
                String storeKey = svc + "_" + store;
                if (!storeNames.containsKey(storeKey)) {
                    storeKeys.add(storeKey);
                    storeNames.put(storeKey, new String[]{svc, store, "0"});
                }
                if (upgradedRep != null && !upgradedRep.isEmpty()) {
                    storeNames.get(storeKey)[2] = "1";
                }
            }
        } finally {
            if (ds != null) ds.close();
            if (con != null) con.close();
        }

        if (storeKeys.isEmpty()) {
            return 0;
        }

        // Update each store to retry using UpdateQueryImpl
        for (String storeKey : storeKeys) {
            String[] data = storeNames.get(storeKey);
            String svc = data[0];
            String store = data[1];
            boolean hasDN = "1".equals(data[2]);

            Criteria storeCriteria = new Criteria(new Column(activeTable, SERVICE_NAME), svc, 0)
                    .and(new Criteria(new Column(activeTable, STORE_NAME), store, 0))
                    .and(new Criteria(new Column(activeTable, STATE), 
                        new Integer[]{upgradeFailed, renameFailed}, 8));

            // Prepare UPDATE QUERY using UpdateQueryImpl
            UpdateQuery updateQuery = new UpdateQueryImpl(activeTable);            
            // Only RETRY_COUNT and the exception text are cleared. Unlike the single-chunk reset,
            // SCHEDULE_RETRY_COUNT and LAST_SCHEDULE_ATTEMPT_TIME keep their values.
            updateQuery.setUpdateColumn(RETRY_COUNT, 0);
            updateQuery.setUpdateColumn(EXCEPTION_MESSAGE, null);
            updateQuery.setUpdateColumn(EXCEPTION_TRACE, null);
            
            if (hasDN) {
                updateQuery.setUpdateColumn(STATE, UpgradeConstants.UpgradeState.UPGRADE_STARTED.getState());
                // STATE should be STARTED
            } else {
                updateQuery.setUpdateColumn(STATE, UpgradeConstants.UpgradeState.UPGRADE_NOT_STARTED.getState());
                // UPGRADED_REPLICATION remains NULL
            }
            updateQuery.setCriteria(storeCriteria);
            persistence.update(updateQuery);
        }
        
        LOGGER.log(Level.INFO, "L9 Upgrade: Marked {0} multi-chunk stores for retry in table {1}",
                new Object[]{storeKeys.size(), activeTable});
        
        return storeKeys.size();
    }


    /**
     * Gets the row count from a table with the given criteria.
     */
    @Override
    public int getRowCount(String tableName, Criteria criteria) throws Exception {
        // Counts STORE_NAME values under the given criteria, aliased CNT, so rows with a null
        // STORE_NAME are not counted. Returns 0 if the query yields no row.
        java.sql.Connection connection = null;
        DataSet ds = null;
        try {
            RelationalAPI api = RelationalAPI.getInstance();
            connection = api.getConnection();

            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(tableName));
            Column countColumn = new Column(tableName, STORE_NAME).count();
            countColumn.setColumnAlias("CNT");
            selectQuery.addSelectColumn(countColumn);
            selectQuery.setCriteria(criteria);
            ds = api.executeQuery(selectQuery, connection);

            if (ds.next()) {
                return ((Number) ds.getValue("CNT")).intValue();
            }
            return 0;
        } finally {
            if (ds != null) ds.close();
            if (connection != null) connection.close();
        }
    }

    /**
     * Callback interface for tracking load progress.
     */
    public interface LoadProgressCallback {
        /**
         * Called after each inserted page with three values: the running total, which starts at
         * the resume offset; the row count taken once at the start; and the offset of the next
         * page, which a caller can pass back as startOffset to resume.
         */
        void onProgress(int loadedCount, int totalCount, int currentOffset);
    }

    /**
     * Copies service and store pairs from DFSIndexStoreNameDetails into the eligible table in
     * sorted pages, sleeping between pages. Example with the default page size of 10000: 25000
     * rows from offset 0 give pages at 0, 10000 and 20000. The last page holds 5000 rows, ends the
     * loop, and 25000 is returned. A resumed call includes the skipped rows in its total.
     */
    @Override
    public int loadAccountsFromStoreNameDetails(String serviceName, int startOffset, LoadProgressCallback progressCallback) throws Exception {
        String eligibleTableName = getEligibleAccountsTableName();
        String sourceTableName = "DFSIndexStoreNameDetails";

        LOGGER.log(Level.INFO, "L9 Upgrade: Starting batch load from {0} to {1} for service: {2}, startOffset: {3}",
                new Object[]{sourceTableName, eligibleTableName, serviceName == null ? "ALL" : serviceName, startOffset});

        // Get total count for progress tracking
        int totalRows = countStoreNameDetailsRows(serviceName);
        // The total is computed once, so rows added or removed during the load are not reflected
        // in progress figures.
        if (totalRows == 0) {
            LOGGER.log(Level.INFO, "L9 Upgrade: No accounts found for service: {0}", serviceName);
            return 0;
        }

        // Both settings are parsed with Integer.parseInt, so a non-numeric configured value throws
        // before any row is loaded.
        int batchSize = Integer.parseInt(SearchMigrationUtil.getConfValue("l9-eligible-db-load-batch-size", "10000"));
        int sleepMs = Integer.parseInt(SearchMigrationUtil.getConfValue("l9-eligible-db-load-sleep-ms", "10000"));
        // A startOffset of zero or less starts from the first row.
        int offset = (startOffset > 0) ? startOffset : 0;
        // Because totalLoaded starts at the resume offset, progress reports a position in the
        // whole table rather than rows loaded by this call.
        int totalLoaded = startOffset; // Start from resume offset for accurate progress

        while (true) {
            // The interrupt check runs only between pages, so a page already being inserted is
            // finished first.
            if (isLoadInterrupted()) {
                LOGGER.log(Level.INFO, "L9 Upgrade: Load interrupted at offset {0} after {1} rows", new Object[]{offset, totalLoaded});
                break;
            }

            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            List<String[]> batch = fetchStoreNameDetailsBatch(serviceName, offset, batchSize);
            if (batch.isEmpty()) break;

            insertBatchToEligible(persistence, eligibleTableName, batch);
            totalLoaded += batch.size();
            // offset advances by the page size rather than by the rows returned. The two are equal
            // for every full page, and a partial page ends the loop right after.
            offset += batchSize;

            // Report progress via callback
            if (progressCallback != null) {
                progressCallback.onProgress(totalLoaded, totalRows, offset);
            }

            LOGGER.log(Level.FINE, "L9 Upgrade: Loaded {0}/{1} accounts, offset: {2}",
                    new Object[]{totalLoaded, totalRows, offset});

            // A page shorter than batchSize is the last one, so the method returns without
            // sleeping.
            if (batch.size() < batchSize) break;
            Thread.sleep(sleepMs);
        }

        LOGGER.log(Level.INFO, "L9 Upgrade: Completed batch load. Total loaded: {0}", totalLoaded);
        return totalLoaded;
    }


    /**
     * Gets the total row count from DFSIndexStoreNameDetails table, optionally filtered by service.
     * Used for progress tracking during batch load.
     * Thread-safe: Creates its own connection.
     */
    private int countStoreNameDetailsRows(String serviceName) throws Exception {
        // Counts STORE_NAME values of the source table, scoped to the service when one is given. A
        // null or empty service counts every service.
        String tableName = "DFSIndexStoreNameDetails";
        
        SelectQueryImpl countQuery = new SelectQueryImpl(new Table(tableName));
        Column countCol = new Column(tableName, STORE_NAME).count();
        countCol.setColumnAlias("CNT");
        countQuery.addSelectColumn(countCol);
        
        if (serviceName != null && !serviceName.isEmpty()) {
            Criteria criteria = new Criteria(new Column(tableName, SERVICE_NAME), serviceName, 0);
            countQuery.setCriteria(criteria);
        }
        
        RelationalAPI api = RelationalAPI.getInstance();
        java.sql.Connection con = null;
        DataSet ds = null;
        try {
            con = api.getConnection();
            ds = api.executeQuery(countQuery, con);
            if (ds.next()) {
                return (int) ds.getValue("CNT");
            }
        } finally {
            if (ds != null) ds.close();
            if (con != null) con.close();
        }
        return 0;
    }

    /**
     * Fetches a batch of accounts from DFSIndexStoreNameDetails table.
     * Thread-safe: Creates its own connection for each batch operation.
     */
    private List<String[]> fetchStoreNameDetailsBatch(String serviceName, int offset, int limit) throws Exception {
        // Reads one page of service and store pairs, scoped to the service when one is given, on
        // its own connection.
        String tableName = "DFSIndexStoreNameDetails";
        
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
        selectQuery.addSelectColumn(new Column(tableName, SERVICE_NAME));
        selectQuery.addSelectColumn(new Column(tableName, STORE_NAME));

        if (serviceName != null && !serviceName.isEmpty()) {
            Criteria criteria = new Criteria(new Column(tableName, SERVICE_NAME), serviceName, 0);
            selectQuery.setCriteria(criteria);
        }

        // Sorting by service and then store gives successive offset pages a fixed order, so each
        // row is read once across calls as long as the table doesn't change in between.
        selectQuery.addSortColumn(new SortColumn(new Column(tableName, SERVICE_NAME), true));
        selectQuery.addSortColumn(new SortColumn(new Column(tableName, STORE_NAME), true));
        selectQuery.setRange(new Range(offset, limit));

        RelationalAPI api = RelationalAPI.getInstance();
        java.sql.Connection con = null;
        DataSet ds = null;
        List<String[]> result = new ArrayList<>();
        try {
            con = api.getConnection();
            ds = api.executeQuery(selectQuery, con);
            while (ds.next()) {
                String svc = (String) ds.getValue(SERVICE_NAME);
                String store = (String) ds.getValue(STORE_NAME);
                result.add(new String[]{svc, store});
            }
        } finally {
            if (ds != null) ds.close();
            if (con != null) con.close();
        }
        return result;
    }


    /**
     * Inserts a batch of accounts into the eligible table using bulk insert.
     */
    private void insertBatchToEligible(Persistence persistence, String eligibleTableName, List<String[]> batch) throws Exception {
        // An empty page returns early, so no empty insert is built.
        if (batch.isEmpty()) return;
        
        ArrayList<Row> rows = new ArrayList<>();
        for (String[] pair : batch) {
            Row row = new Row(eligibleTableName);
            row.set(SERVICE_NAME, pair[0]);
            row.set(STORE_NAME, pair[1]);
            rows.add(row);
        }
        
        // All rows of the page go in one insert. ON_DUPLICATE_PK_IGNORE lets names already in the
        // eligible table, for example from an earlier interrupted load, be skipped instead of
        // failing the page.
        InsertQueryImpl insertQuery = new InsertQueryImpl(eligibleTableName, rows.size(), InsertQueryImpl.Condition.ON_DUPLICATE_PK_IGNORE);
        insertQuery.addRows(rows.toArray(new Row[0]));
        persistence.add(insertQuery);
    }

    /**
     * Checks if the load operation has been interrupted.
     * Default implementation returns false. Subclasses can override to check for shutdown signals.
     *
     * @return true if the load should be interrupted, false otherwise
     */
    protected boolean isLoadInterrupted() {
        // Default implementation - subclasses can override to check for shutdown
        return false;
    }

}
