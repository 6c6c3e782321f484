/*
 * Stores and tracks unzip jobs for index chunks in a database table named by the subclass, one row
 * per service, store, chunk and replication. A job is inserted as UPGRADE_NOT_STARTED with a retry
 * count of 0, claimed into UPGRADE_STARTED by a thread source, and then marked completed or
 * failed, or reset for another try until MAX_RETRY_COUNT is reached. Query methods turn rows into
 * JSON objects with fixed keys, and getUnzipStatusForChunk folds all of a chunk's rows into a
 * single state. Every method looks up the "searchdb" Persistence bean on each call and turns
 * exceptions into false, 0 or an empty array, except getUnzipStatusForChunk, which throws.
 */
package com.adventnet.zoho.search.migration.upgradeindex;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.dfs.upgrade.UpgradeConstants;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Abstract only in the table name: subclasses supply getUnzipAccountsTableName and inherit all the
 * job bookkeeping, so every table used must have the column names declared below.
 */
public abstract class UnzipAccountsBeanImpl implements UnzipAccountsBean{

    private static final Logger LOGGER = Logger.getLogger(UnzipAccountsBeanImpl.class.getName());

    /**
     * Column names of the unzip-jobs table, shared by every query and row built here; renaming one
     * changes the column each method reads or writes.
     */
    public static final String SERVICE_NAME = "SERVICE_NAME";

    public static final String STORE_NAME = "STORE_NAME";

    public static final String CHUNK_ID = "CHUNK_ID";

    public static final String REPLICATION = "REPLICATION";

    public static final String STATE = "STATE";

    public static final String TEMP_PATH = "TEMP_PATH";

    public static final String INSERTED_TIME = "INSERTED_TIME";

    public static final String THREAD_SOURCE = "THREAD_SOURCE";

    public static final String RETRY_COUNT = "RETRY_COUNT";

    /**
     * Number of resets incrementRetryCountAndResetState allows before it marks a job
     * UPGRADE_FAILED instead of resetting it again.
     */
    private static final int MAX_RETRY_COUNT = 3;

    /**
     * Called fresh inside every method rather than cached, so a subclass decides which table each
     * query touches.
     */
    protected abstract String getUnzipAccountsTableName();

    /**
     * Builds one new row in the starting state and inserts it; the THREAD_SOURCE is set to the
     * unzip thread until a claim overwrites it.
     */
    @Override
    public boolean insertUnzipJob(String serviceName, String storeName, String chunkID, String replication, String tempPath){
        try {
            String tableName = getUnzipAccountsTableName();

            Row row = new Row(tableName);
            row.set(SERVICE_NAME, serviceName);
            row.set(STORE_NAME, storeName);
            row.set(CHUNK_ID, chunkID);
            row.set(REPLICATION, replication);
            // New jobs begin as UPGRADE_NOT_STARTED so that claimUnzipJob, which only moves rows
            // in that state, can pick them up.
            row.set(STATE, UpgradeConstants.UpgradeState.UPGRADE_NOT_STARTED.getState());
            row.set(TEMP_PATH, tempPath);
            row.set(INSERTED_TIME, System.currentTimeMillis());
            row.set(THREAD_SOURCE, UpgradeConstants.ThreadSource.UNZIP_THREAD.getValue());
            // Starts at 0; incrementRetryCountAndResetState reads and raises this value.
            row.set(RETRY_COUNT, 0);

            // ON_DUPLICATE_PK_IGNORE makes inserting a row whose primary key already exists a
            // no-op instead of an error, so this method still returns true in that case.
            InsertQueryImpl insertQuery = new InsertQueryImpl(tableName, 1, InsertQueryImpl.Condition.ON_DUPLICATE_PK_IGNORE);
            insertQuery.addRow(row);

            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.add(insertQuery);

            LOGGER.log(Level.INFO, "Inserted unzip job for {0}/{1} chunk {2} replication {3}",
                    new Object[]{storeName, serviceName, chunkID, replication});

            return true;
        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while inserting unzip job", ex);
            return false;
        }
    }

    /**
     * Sets STATE on every row that matches store, chunk and replication; the service name is not
     * part of the match.
     */
    @Override
    public boolean updateUnzipJobState(String storeName, String chunkID, String replication, int state){
        try {
            String tableName = getUnzipAccountsTableName();

            UpdateQuery updateQuery = new UpdateQueryImpl(tableName);
            updateQuery.setUpdateColumn(STATE, state);

            Criteria c1 = new Criteria(new Column(tableName, STORE_NAME), storeName, 0);
            Criteria c2 = new Criteria(new Column(tableName, CHUNK_ID), chunkID, 0);
            Criteria c3 = new Criteria(new Column(tableName, REPLICATION), replication, 0);

            updateQuery.setCriteria(c1.and(c2).and(c3));

            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            // The updated-row count is ignored, so true means only that no exception was thrown,
            // even when no row matched.
            persistence.update(updateQuery);

            return true;
        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while updating unzip job state", ex);
            return false;
        }
    }

    /**
     * Moves a job from UPGRADE_NOT_STARTED to UPGRADE_STARTED and records which thread source took
     * it; the return value tells the caller whether it now owns the job.
     */
    @Override
    public boolean claimUnzipJob(String storeName, String chunkID, String replication, int threadSource){
        try {
            String tableName = getUnzipAccountsTableName();

            UpdateQuery updateQuery = new UpdateQueryImpl(tableName);
            updateQuery.setUpdateColumn(STATE, UpgradeConstants.UpgradeState.UPGRADE_STARTED.getState());
            updateQuery.setUpdateColumn(THREAD_SOURCE, threadSource);

            Criteria c1 = new Criteria(new Column(tableName, STORE_NAME), storeName, 0);
            Criteria c2 = new Criteria(new Column(tableName, CHUNK_ID), chunkID, 0);
            Criteria c3 = new Criteria(new Column(tableName, REPLICATION), replication, 0);
            // The extra STATE condition turns the update into a conditional claim: a row that some
            // other caller already claimed, or that is completed or failed, no longer satisfies
            // it.
            Criteria c4 = new Criteria(new Column(tableName, STATE), UpgradeConstants.UpgradeState.UPGRADE_NOT_STARTED.getState(), 0);

            updateQuery.setCriteria(c1.and(c2).and(c3).and(c4));

            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            int updatedRows = persistence.update(updateQuery);

            // A count of zero means the row was missing or no longer UPGRADE_NOT_STARTED; that is
            // an expected outcome here, so it is logged at FINE and reported as false.
            if (updatedRows > 0) {
                LOGGER.log(Level.INFO, "Claimed unzip job for {0} chunk {1} replication {2}",
                        new Object[]{storeName, chunkID, replication});
                return true;
            } else {
                LOGGER.log(Level.FINE, "Could not claim unzip job for {0} chunk {1} replication {2} - already claimed or not found",
                        new Object[]{storeName, chunkID, replication});
                return false;
            }
        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while claiming unzip job", ex);
            return false;
        }
    }

    /**
     * Uses updateUnzipJobState, so it shares its matching rules and returns true even when no row
     * matched.
     */
    @Override
    public boolean updateUnzipJobAsFailed(String storeName, String chunkID, String replication){
        return updateUnzipJobState(storeName, chunkID, replication, UpgradeConstants.UpgradeState.UPGRADE_FAILED.getState());
    }

    /**
     * Reads the job's RETRY_COUNT, then either gives up by marking the job UPGRADE_FAILED or
     * resets it to UPGRADE_NOT_STARTED with the count raised by one, so a later claimUnzipJob can
     * take it again.
     */
    @Override
    public boolean incrementRetryCountAndResetState(String storeName, String chunkID, String replication){
        try {
            String tableName = getUnzipAccountsTableName();

            SelectQuery selectQuery = new SelectQueryImpl(new Table(tableName));
            Criteria c1 = new Criteria(new Column(tableName, STORE_NAME), storeName, 0);
            Criteria c2 = new Criteria(new Column(tableName, CHUNK_ID), chunkID, 0);
            Criteria c3 = new Criteria(new Column(tableName, REPLICATION), replication, 0);
            selectQuery.setCriteria(c1.and(c2).and(c3));
            selectQuery.addSelectColumn(new Column(tableName, RETRY_COUNT));
            selectQuery.addSelectColumn(new Column(tableName, STORE_NAME));

            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            DataObject dataObject = persistence.get(selectQuery);

            // With no matching row there is nothing to retry, so this returns false without
            // writing anything.
            if(dataObject.isEmpty()) {
                LOGGER.log(Level.WARNING, "Unzip job not found for retry: {0} chunk {1} replication {2}",
                        new Object[]{storeName, chunkID, replication});
                return false;
            }

            // Only the first matching row is read; its retry count decides the update, which then
            // applies to every matching row.
            Row row = dataObject.getFirstRow(tableName);
            // Unboxes the stored count; a null value would throw here and end in the catch block,
            // which returns false.
            int currentRetryCount = (Integer) row.get(RETRY_COUNT);

            // Example with MAX_RETRY_COUNT 3: a stored count of 2 is reset and becomes 3 and the
            // method returns true, and the next call sees 3, which is at least 3, so the job is
            // marked UPGRADE_FAILED instead.
            if(currentRetryCount >= MAX_RETRY_COUNT) {
                LOGGER.log(Level.SEVERE, "Unzip job exceeded max retries ({0}): {1} chunk {2} replication {3}",
                        new Object[]{MAX_RETRY_COUNT, storeName, chunkID, replication});
                // The result of marking the job failed is returned, so a job that has reached the
                // limit can still yield true.
                return updateUnzipJobAsFailed(storeName, chunkID, replication);
            }

            UpdateQuery updateQuery = new UpdateQueryImpl(tableName);
            updateQuery.setUpdateColumn(STATE, UpgradeConstants.UpgradeState.UPGRADE_NOT_STARTED.getState());
            updateQuery.setUpdateColumn(RETRY_COUNT, currentRetryCount + 1);
            // Reuses the same store, chunk and replication criteria as the select, so the reset
            // hits the rows that were just read.
            updateQuery.setCriteria(c1.and(c2).and(c3));

            persistence.update(updateQuery);

            LOGGER.log(Level.INFO, "Incremented retry count to {0} for {1} chunk {2} replication {3}",
                    new Object[]{currentRetryCount + 1, storeName, chunkID, replication});
            return true;
        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while incrementing retry count", ex);
            return false;
        }
    }

    /**
     * Records UNZIP_COMPLETED, which getUnzipStatusForChunk counts toward a fully unzipped chunk.
     */
    @Override
    public boolean updateUnzipJobAsCompleted(String storeName, String chunkID, String replication){
        return updateUnzipJobState(storeName, chunkID, replication, UpgradeConstants.UpgradeState.UNZIP_COMPLETED.getState());
    }

    /**
     * Returns one JSON object per replication row of the chunk; getUnzipStatusForChunk reads the
     * "UpgradeState" key written here, so that key must not change.
     */
    @Override
    public JSONArray getUnzipJobsForChunk(String storeName, String chunkID){
        JSONArray result = new JSONArray();
        try {
            String tableName = getUnzipAccountsTableName();

            SelectQuery selectQuery = new SelectQueryImpl(new Table(tableName));
            Criteria c1 = new Criteria(new Column(tableName, STORE_NAME), storeName, 0);
            Criteria c2 = new Criteria(new Column(tableName, CHUNK_ID), chunkID, 0);
            selectQuery.setCriteria(c1.and(c2));
            selectQuery.addSelectColumn(new Column(tableName, SERVICE_NAME));
            selectQuery.addSelectColumn(new Column(tableName, STORE_NAME));
            selectQuery.addSelectColumn(new Column(tableName, CHUNK_ID));
            selectQuery.addSelectColumn(new Column(tableName, REPLICATION));
            selectQuery.addSelectColumn(new Column(tableName, STATE));
            selectQuery.addSelectColumn(new Column(tableName, TEMP_PATH));

            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            DataObject dataObject = persistence.get(selectQuery);

            // On any exception the loop is skipped and the empty array from above is returned, so
            // callers cannot tell a failed query from a chunk with no jobs.
            Iterator<Row> iterator = dataObject.getRows(tableName);
            while(iterator.hasNext()) {
                Row row = iterator.next();
                JSONObject job = new JSONObject();
                job.put("service", row.get(SERVICE_NAME));
                job.put("store_name", row.get(STORE_NAME));
                job.put("blockID", row.get(CHUNK_ID));
                job.put("REPLICATION", row.get(REPLICATION));
                job.put("UpgradeState", row.get(STATE));
                // The temp path is keyed by the column-name constant, unlike the other fields,
                // which use fixed keys such as "blockID" for CHUNK_ID.
                job.put(TEMP_PATH, row.get(TEMP_PATH));
                result.put(job);
            }
        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while fetching unzip jobs for chunk", ex);
        }
        return result;
    }

    /**
     * Lists jobs across all stores whose STATE passes two conditions joined with AND, each
     * comparing STATE with comparator 1 against UNZIP_COMPLETED and UPGRADE_FAILED, whereas the
     * other lookups in this class use comparator 0.
     */
    @Override
    public JSONArray getAllPendingUnzipJobs(){
        JSONArray result = new JSONArray();
        try {
            String tableName = getUnzipAccountsTableName();

            SelectQuery selectQuery = new SelectQueryImpl(new Table(tableName));
            Criteria c1 = new Criteria(new Column(tableName, STATE),
                    UpgradeConstants.UpgradeState.UNZIP_COMPLETED.getState(), 1);
            Criteria c2 = new Criteria(new Column(tableName, STATE),
                    UpgradeConstants.UpgradeState.UPGRADE_FAILED.getState(), 1);
            selectQuery.setCriteria(c1.and(c2));
            selectQuery.addSelectColumn(new Column(tableName, SERVICE_NAME));
            selectQuery.addSelectColumn(new Column(tableName, STORE_NAME));
            selectQuery.addSelectColumn(new Column(tableName, CHUNK_ID));
            selectQuery.addSelectColumn(new Column(tableName, REPLICATION));
            selectQuery.addSelectColumn(new Column(tableName, STATE));
            selectQuery.addSelectColumn(new Column(tableName, TEMP_PATH));
            selectQuery.addSelectColumn(new Column(tableName, INSERTED_TIME));
            selectQuery.addSelectColumn(new Column(tableName, THREAD_SOURCE));
            // Rows come back ordered by INSERTED_TIME, so callers process jobs in the order they
            // were inserted.
            selectQuery.addSortColumn(new SortColumn(new Column(tableName, INSERTED_TIME), true));

            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            DataObject dataObject = persistence.get(selectQuery);

            Iterator<Row> iterator = dataObject.getRows(tableName);
            while(iterator.hasNext()) {
                Row row = iterator.next();
                JSONObject job = new JSONObject();
                job.put("service", row.get(SERVICE_NAME));
                job.put("store_name", row.get(STORE_NAME));
                job.put("blockID", row.get(CHUNK_ID));
                job.put("REPLICATION", row.get(REPLICATION));
                job.put("UpgradeState", row.get(STATE));
                job.put(TEMP_PATH, row.get(TEMP_PATH));
                // Unlike getUnzipJobsForChunk, the pending listings also return INSERTED_TIME and
                // THREAD_SOURCE.
                job.put(INSERTED_TIME, row.get(INSERTED_TIME));
                job.put(THREAD_SOURCE, row.get(THREAD_SOURCE));
                result.put(job);
            }
        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while fetching all pending unzip jobs", ex);
        }
        return result;
    }

    /**
     * Narrows the pending listing to one replication and to rows still in UPGRADE_NOT_STARTED,
     * which are the rows claimUnzipJob can take, ordered by INSERTED_TIME.
     */
    @Override
    public JSONArray getPendingUnzipJobsForReplication(String replication){
        JSONArray result = new JSONArray();
        try {
            String tableName = getUnzipAccountsTableName();

            SelectQuery selectQuery = new SelectQueryImpl(new Table(tableName));
            Criteria c1 = new Criteria(new Column(tableName, REPLICATION), replication, 0);
            Criteria c2 = new Criteria(new Column(tableName, STATE),
                    UpgradeConstants.UpgradeState.UPGRADE_NOT_STARTED.getState(), 0);
            selectQuery.setCriteria(c1.and(c2));
            selectQuery.addSelectColumn(new Column(tableName, SERVICE_NAME));
            selectQuery.addSelectColumn(new Column(tableName, STORE_NAME));
            selectQuery.addSelectColumn(new Column(tableName, CHUNK_ID));
            selectQuery.addSelectColumn(new Column(tableName, REPLICATION));
            selectQuery.addSelectColumn(new Column(tableName, STATE));
            selectQuery.addSelectColumn(new Column(tableName, TEMP_PATH));
            selectQuery.addSelectColumn(new Column(tableName, INSERTED_TIME));
            selectQuery.addSelectColumn(new Column(tableName, THREAD_SOURCE));
            selectQuery.addSortColumn(new SortColumn(new Column(tableName, INSERTED_TIME), true));

            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            DataObject dataObject = persistence.get(selectQuery);

            Iterator<Row> iterator = dataObject.getRows(tableName);
            while(iterator.hasNext()) {
                Row row = iterator.next();
                JSONObject job = new JSONObject();
                job.put("service", row.get(SERVICE_NAME));
                job.put("store_name", row.get(STORE_NAME));
                job.put("blockID", row.get(CHUNK_ID));
                job.put("REPLICATION", row.get(REPLICATION));
                job.put("UpgradeState", row.get(STATE));
                job.put(TEMP_PATH, row.get(TEMP_PATH));
                job.put(INSERTED_TIME, row.get(INSERTED_TIME));
                job.put(THREAD_SOURCE, row.get(THREAD_SOURCE));
                result.put(job);
            }
        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while fetching pending unzip jobs for replication: " + replication, ex);
        }
        return result;
    }

    /**
     * Counts jobs of one replication that are in UPGRADE_STARTED, meaning claimed but not yet
     * marked completed, failed or reset; it returns 0 both when none match and when the query
     * fails.
     */
    @Override
    public int getStartedUnzipJobCountForReplication(String replication){
        try {
            String tableName = getUnzipAccountsTableName();

            SelectQuery selectQuery = new SelectQueryImpl(new Table(tableName));
            Criteria c1 = new Criteria(new Column(tableName, REPLICATION), replication, 0);
            Criteria c2 = new Criteria(new Column(tableName, STATE),
                    UpgradeConstants.UpgradeState.UPGRADE_STARTED.getState(), 0);
            selectQuery.setCriteria(c1.and(c2));
            // Only CHUNK_ID is selected because the rows are only counted, never read.
            selectQuery.addSelectColumn(new Column(tableName, CHUNK_ID));

            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            DataObject dataObject = persistence.get(selectQuery);

            // The count is found by walking the returned rows one by one.
            int count = 0;
            Iterator<Row> iterator = dataObject.getRows(tableName);
            while(iterator.hasNext()) {
                iterator.next();
                count++;
            }
            return count;
        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while counting started unzip jobs for replication: " + replication, ex);
            return 0;
        }
    }

    /**
     * Same count as getStartedUnzipJobCountForReplication, further limited to rows whose
     * THREAD_SOURCE equals the given value, which is the value claimUnzipJob recorded.
     */
    @Override
    public int getStartedUnzipJobCountForReplicationByThreadSource(String replication, int threadSource){
        try {
            String tableName = getUnzipAccountsTableName();

            SelectQuery selectQuery = new SelectQueryImpl(new Table(tableName));
            Criteria c1 = new Criteria(new Column(tableName, REPLICATION), replication, 0);
            Criteria c2 = new Criteria(new Column(tableName, STATE),
                    UpgradeConstants.UpgradeState.UPGRADE_STARTED.getState(), 0);
            Criteria c3 = new Criteria(new Column(tableName, THREAD_SOURCE), threadSource, 0);
            selectQuery.setCriteria(c1.and(c2).and(c3));
            selectQuery.addSelectColumn(new Column(tableName, CHUNK_ID));

            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            DataObject dataObject = persistence.get(selectQuery);

            int count = 0;
            Iterator<Row> iterator = dataObject.getRows(tableName);
            while(iterator.hasNext()) {
                iterator.next();
                count++;
            }
            return count;
        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while counting started unzip jobs for replication: " + replication + " threadSource: " + threadSource, ex);
            return 0;
        }
    }

    /**
     * Removes the rows for every replication and service of the chunk in one delete.
     */
    @Override
    public boolean deleteUnzipJobsForChunk(String storeName, String chunkID){
        try {
            String tableName = getUnzipAccountsTableName();

            DeleteQuery deleteQuery = new DeleteQueryImpl(tableName);
            Criteria c1 = new Criteria(new Column(tableName, STORE_NAME), storeName, 0);
            Criteria c2 = new Criteria(new Column(tableName, CHUNK_ID), chunkID, 0);
            // No replication condition, unlike the update methods, so the whole chunk's set of
            // jobs goes at once.
            deleteQuery.setCriteria(c1.and(c2));

            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.delete(deleteQuery);

            LOGGER.log(Level.INFO, "Deleted unzip jobs for {0} chunk {1}", new Object[]{storeName, chunkID});
            return true;
        } catch(Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while deleting unzip jobs for chunk", ex);
            return false;
        }
    }

    /**
     * Folds every replication row of a chunk into one state; it throws when the chunk has no rows,
     * and it also throws when the lookup failed, because getUnzipJobsForChunk returns an empty
     * array in that case.
     */
    @Override
    public int getUnzipStatusForChunk(String storeName, String chunkID) throws Exception{
        JSONArray jobs = getUnzipJobsForChunk(storeName, chunkID);

        if(jobs.length() == 0) {
            throw new Exception("Unzip State is not available for store: " + storeName + " chunkID: " + chunkID);
        }

        int completedCount = 0;
        int failedCount = 0;
        int startedCount = 0;

        // Tallies completed, failed and started rows; rows in any other state, such as
        // UPGRADE_NOT_STARTED, are counted in no tally but still count in jobs.length().
        for(int i = 0; i < jobs.length(); i++) {
            int state = jobs.getJSONObject(i).getInt("UpgradeState");
            if(state == UpgradeConstants.UpgradeState.UNZIP_COMPLETED.getState()) {
                completedCount++;
            } else if(state == UpgradeConstants.UpgradeState.UPGRADE_FAILED.getState()) {
                failedCount++;
            } else if(state == UpgradeConstants.UpgradeState.UPGRADE_STARTED.getState()) {
                startedCount++;
            }
        }

        // A single failed replication makes the whole chunk UPGRADE_FAILED, whatever the other
        // rows hold.
        if(failedCount > 0) {
            return UpgradeConstants.UpgradeState.UPGRADE_FAILED.getState();
        }

        // The chunk counts as UNZIP_COMPLETED only when every row is completed; one row in any
        // other state blocks this.
        if(completedCount == jobs.length()) {
            return UpgradeConstants.UpgradeState.UNZIP_COMPLETED.getState();
        }

        // Partial progress reads as started. For example, three rows in the states completed, not
        // started and not started give completedCount 1, which is not equal to 3, so the result is
        // UPGRADE_STARTED.
        if(startedCount > 0 || completedCount > 0) {
            return UpgradeConstants.UpgradeState.UPGRADE_STARTED.getState();
        }

        // Reached only when no row is failed, started or completed, for example when every row is
        // still UPGRADE_NOT_STARTED.
        return UpgradeConstants.UpgradeState.UPGRADE_NOT_STARTED.getState();
    }
}
