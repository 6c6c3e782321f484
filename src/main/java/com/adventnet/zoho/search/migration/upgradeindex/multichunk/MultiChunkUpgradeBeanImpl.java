/*
 * Keeps the per-chunk upgrade bookkeeping for accounts whose data spans more than one DFS chunk,
 * using three tables whose names each subclass supplies: eligible, active and completed. An
 * account is queued in the eligible table, then expanded into one active row per chunk by
 * loadAccountToActiveMigration, which asks DFSUtil for the chunk list using the subclass's client
 * type. The worker methods then move each chunk's STATE through the UpgradeState codes, or move
 * the whole account to failed, resumable or completed. Finally
 * moveToCompletedAndDeleteFromActiveTable copies the rows to the completed table, and the delete
 * methods remove them. Every database call looks up the "searchdb" Persistence bean, or uses
 * RelationalAPI or DataAccess, per call; the class holds no state of its own.
 */
package com.adventnet.zoho.search.migration.upgradeindex.multichunk;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.dfs.upgrade.UpgradeConstants;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.util.DFSUtil;

import java.sql.Connection;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Base implementation of the multi chunk upgrade bean.
 *
 * Client-specific behavior is provided by abstract methods implemented in subclasses.
 *
 */
public abstract class MultiChunkUpgradeBeanImpl implements MultiChunkUpgradeBean {
    /**
     * Shared by every subclass; each message passes through logTag so that entries for one account
     * can be grouped by the "upgrade_<service>_<store> " prefix.
     */
    private static final Logger LOGGER = Logger.getLogger(MultiChunkUpgradeBeanImpl.class.getName());

    /** Abstract method to get the client type for DFS operations */
    protected abstract int getClientType();

    // Common column definitions
    public static final String SERVICE_NAME = "SERVICE_NAME";
    /**
     * These names are used unchanged against the eligible, active and completed tables, so each
     * subclass's tables must expose columns with these exact names.
     */
    public static final String STORE_NAME = "STORE_NAME";
    public static final String CHUNK_ID = "CHUNK_ID";
    public static final String REPLICATION_1 = "REPLICATION_1";
    public static final String REPLICATION_2 = "REPLICATION_2";
    public static final String REPLICATION_3 = "REPLICATION_3";
    public static final String UPGRADED_REPLICATION = "UPGRADED_REPLICATION";
    public static final String STATE = "STATE";

    /**
     * Columns below this point are read or written only on the active and completed tables, apart
     * from SERVICE_NAME and STORE_NAME, which the eligible table also carries.
     */
    public static final String SNAPSHOT_ID = "SNAPSHOT_ID";
    public static final String RETRY_COUNT = "RETRY_COUNT";
    public static final String TEMP_PATH_ID = "TEMP_PATH_ID";
    public static final String THREAD_COUNT = "THREAD_COUNT";
    public static final String APPROX_DOC_COUNT = "APPROX_DOC_COUNT";
    public static final String EXCEPTION_MESSAGE = "EXCEPTION_MESSAGE";
    public static final String EXCEPTION_TRACE = "EXCEPTION_TRACE";
    public static final String COMPLETED_TIME = "COMPLETED_TIME";

    /**
     * Builds the log prefix for one account, for example service "mail" and store "s1" give
     * "upgrade_mail_s1 ", with the trailing space so that the message text can follow directly.
     */
    private static String logTag(String serviceName, String storeName) {
        return "upgrade_" + serviceName + "_" + storeName + " ";
    }

    /**
     * Table that holds one row per chunk of each account currently being upgraded; nearly every
     * method here reads or writes it.
     */
    protected abstract String getMultiChunkActiveAccountsTableName();

    // ----------Multi Chunk Completed Accounts Table----------
    protected abstract String getMultiChunkCompletedAccountsTableName();

    // ----------Multi Chunk Eligible Accounts Table----------
    protected abstract String getMultiChunkEligibleAccountsTableName();

    // ==================== COMMON METHODS ====================

    @Override
    public void updateChosenDNAndMarkJobAsStarted(String service, String storeName, String chunkID,
                                                  String chosenIP, String snapID, int threadCount, int approxDocCount) throws Exception {
        // Marks a single chunk as started by recording the chosen replication node and snapshot
        // id. Once UPGRADED_REPLICATION is no longer null, getMultiChunkAccountToProcess stops
        // selecting the account because of this row.
        String multiChunkTable = getMultiChunkActiveAccountsTableName();
        UpdateQuery updateQuery = new UpdateQueryImpl(multiChunkTable);
        updateQuery.setUpdateColumn(UPGRADED_REPLICATION, chosenIP);
        updateQuery.setUpdateColumn(SNAPSHOT_ID, snapID);
        updateQuery.setUpdateColumn(STATE, UpgradeConstants.UpgradeState.UPGRADE_STARTED.getState());
        updateQuery.setUpdateColumn(THREAD_COUNT, threadCount);
        updateQuery.setUpdateColumn(APPROX_DOC_COUNT, approxDocCount);

        Criteria serviceCriteria = new Criteria(new Column(multiChunkTable, SERVICE_NAME), service, 0);
        Criteria storeNameCriteria = new Criteria(new Column(multiChunkTable, STORE_NAME), storeName, 0);
        Criteria chunkCriteria = new Criteria(new Column(multiChunkTable, CHUNK_ID), chunkID, 0);

        // All three keys are ANDed, so only the row for this one chunk changes; a chunk id that
        // matches no row updates nothing and raises no error.
        updateQuery.setCriteria(serviceCriteria.and(storeNameCriteria).and(chunkCriteria));

        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
        persistence.update(updateQuery);
    }

    /**
     * Account-wide variant: without a chunk filter, every chunk row of the service and store is
     * set to UPGRADE_COMPLETED in one update.
     */
    @Override
    public void updateJobAsCompleted(String service, String storeName) throws Exception {
        String multiChunkTable = getMultiChunkActiveAccountsTableName();

        try{
            UpdateQuery updateQuery = new UpdateQueryImpl(multiChunkTable);
            // Only STATE changes; snapshot, chosen node and exception columns keep their values
            // for the later copy into the completed table.
            updateQuery.setUpdateColumn(STATE, UpgradeConstants.UpgradeState.UPGRADE_COMPLETED.getState());

            Criteria serviceCriteria = new Criteria(new Column(multiChunkTable, SERVICE_NAME), service, 0);
            Criteria storeNameCriteria = new Criteria(new Column(multiChunkTable, STORE_NAME), storeName, 0);

            updateQuery.setCriteria(serviceCriteria.and(storeNameCriteria));

            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.update(updateQuery);
        } catch (Exception ex) {
            String errMsg = logTag(service, storeName) + "Exception while updating job as completed";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            // The error is logged with the account prefix and rethrown, so the caller still sees
            // the failure.
            throw ex;
        }
    }

    /**
     * Per-chunk variant, which adds CHUNK_ID to the criteria so that only that chunk's row is
     * marked completed.
     */
    @Override
    public void updateJobAsCompleted(String serviceName, String storeName, String chunk) throws Exception {
        String multiChunkTable = getMultiChunkActiveAccountsTableName();

        try {
            UpdateQuery updateQuery = new UpdateQueryImpl(multiChunkTable);
            updateQuery.setUpdateColumn(STATE, UpgradeConstants.UpgradeState.UPGRADE_COMPLETED.getState());

            Criteria serviceCriteria = new Criteria(new Column(multiChunkTable, SERVICE_NAME), serviceName, 0);
            Criteria storeNameCriteria = new Criteria(new Column(multiChunkTable, STORE_NAME), storeName, 0);
            Criteria chunkCriteria = new Criteria(new Column(multiChunkTable, CHUNK_ID), chunk, 0);

            updateQuery.setCriteria(serviceCriteria.and(storeNameCriteria).and(chunkCriteria));

            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.update(updateQuery);
        } catch (Exception ex) {
            String errMsg = logTag(serviceName, storeName) + "Exception while updating chunk " + chunk + " as completed";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            throw ex;
        }
    }

    /**
     * Passes null for both exception fields, so the account's rows are marked failed and any
     * earlier message and trace are overwritten with null.
     */
    @Override
    public void updateJobAsFailed(String service, String storeName) throws Exception {
        updateJobAsFailed(service, storeName, null, null);
    }

    /**
     * Updates the job as failed with exception details
     *
     * @param service Service name
     * @param storeName Store name
     * @param exceptionMessage Exception message
     * @param exceptionTrace Exception stack trace
     * @throws Exception if update fails
     */
    @Override
    public void updateJobAsFailed(String service, String storeName, String exceptionMessage, String exceptionTrace) throws Exception {
        // Marks every chunk row of the account as UPGRADE_FAILED, not just the chunk that failed,
        // and stores the message and trace on each row. This failed state is exactly what
        // markAccountAsEligibleToResume and checkAndDeleteEntriesFromActiveAccountTable require
        // before they act.
        String multiChunkTable = getMultiChunkActiveAccountsTableName();
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl(multiChunkTable);
            updateQuery.setUpdateColumn(STATE, UpgradeConstants.UpgradeState.UPGRADE_FAILED.getState());
            updateQuery.setUpdateColumn(EXCEPTION_MESSAGE, exceptionMessage);
            updateQuery.setUpdateColumn(EXCEPTION_TRACE, exceptionTrace);

            Criteria serviceCriteria = new Criteria(new Column(multiChunkTable, SERVICE_NAME), service, 0);
            Criteria storeNameCriteria = new Criteria(new Column(multiChunkTable, STORE_NAME), storeName, 0);

            updateQuery.setCriteria(serviceCriteria.and(storeNameCriteria));

            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.update(updateQuery);
        } catch (Exception ex) {
            String errMsg = logTag(service, storeName) + "Exception while updating job as failed in table";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            throw ex;
        }
    }

    /**
     * Returns a STATUS/MESSAGE object instead of throwing. Validation, update and lookup errors
     * are all turned into STATUS "ERROR".
     */
    @Override
    public JSONObject markAccountAsEligibleToResume(String service, String storeName) {
        String multiChunkTable = getMultiChunkActiveAccountsTableName();
        JSONObject response = new JSONObject();

        try{
            // Reads through getAllChunkDetails, which adds "snapshotid" only when SNAPSHOT_ID is
            // non-null, so the has() check below detects chunks that never reached
            // updateChosenDNAndMarkJobAsStarted.
            JSONArray chunkDetails = getAllChunkDetails(service, storeName);
            if(chunkDetails.isEmpty()) {
                response.put("STATUS", "ERROR");
                response.put("MESSAGE", "No chunk details found for the given account in active accounts table.");
                return response;
            }

            // Every chunk must pass both checks; the first chunk that fails one stops the method
            // with an error, and no row is changed. For example, with three chunks where the
            // second lacks a snapshot, nothing is updated.
            for (int i = 0; i < chunkDetails.length(); i++) {
                JSONObject chunkDetail = chunkDetails.getJSONObject(i);
                if (!chunkDetail.has("snapshotid")) {
                    response.put("STATUS", "ERROR");
                    response.put("MESSAGE", "Snapshot not available for chunk " + chunkDetail.getString("blockID") + ". Unable to resume");
                    return response;
                }
                if (chunkDetail.getInt("UpgradeState") != UpgradeConstants.UpgradeState.UPGRADE_FAILED.getState()) {
                    response.put("STATUS", "ERROR");
                    response.put("MESSAGE", "Chunk " + chunkDetail.getString("blockID") + " is not in FAILED state. Unable to resume");
                    return response;
                }
            }

            // One update returns all chunk rows of the account to UPGRADE_STARTED and clears the
            // stored exception. UPGRADED_REPLICATION and SNAPSHOT_ID are kept, so the resumed run
            // reuses the same node and snapshot.
            UpdateQuery updateQuery = new UpdateQueryImpl(multiChunkTable);
            updateQuery.setUpdateColumn(STATE, UpgradeConstants.UpgradeState.UPGRADE_STARTED.getState());
            updateQuery.setUpdateColumn(EXCEPTION_MESSAGE, null);
            updateQuery.setUpdateColumn(EXCEPTION_TRACE, null);

            Criteria serviceCriteria = new Criteria(new Column(multiChunkTable, SERVICE_NAME), service, 0);
            Criteria storeNameCriteria = new Criteria(new Column(multiChunkTable, STORE_NAME), storeName, 0);

            updateQuery.setCriteria(serviceCriteria.and(storeNameCriteria));

            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.update(updateQuery);
            response.put("STATUS", "SUCCESS");
            response.put("MESSAGE", "Account marked as eligible for retry.");
        } catch (Exception ex) {
            String errMsg = logTag(service, storeName) + "Exception while updating chosen ip in table";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            response.put("STATUS", "ERROR");
            response.put("MESSAGE", "Exception while marking account as eligible for retry: " + ex.getMessage());
        }
        return response;
    }

    /**
     * Picks accounts that have not been started: a row qualifies when no node is chosen yet and
     * STATE is 0. DISTINCT yields one entry per account even though each account has several chunk
     * rows.
     */
    @Override
    public JSONArray getMultiChunkAccountToProcess(int noOfAccounts) throws Exception {
        String multiChunkTable = getMultiChunkActiveAccountsTableName();
        Connection connection = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            // The STATE value is a literal in raw SQL, compared directly with the codes stored by
            // the update methods, and the table name is concatenated in from the subclass.
            String selectquery = "SELECT DISTINCT SERVICE_NAME, STORE_NAME FROM " + multiChunkTable + " WHERE UPGRADED_REPLICATION IS NULL  AND STATE = 0;";
            // noOfAccounts is handed to executeQuery together with the SQL and the connection.
            DataSet dataSet = RelationalAPI.getInstance().executeQuery(selectquery, connection, noOfAccounts);
            JSONArray multiChunkDetails = new JSONArray();
            while (dataSet.next()) {
                JSONObject accDetails = new JSONObject();
                accDetails.put("service", (String) dataSet.getValue(SERVICE_NAME));
                accDetails.put("store_name", (String) dataSet.getValue(STORE_NAME));
                multiChunkDetails.put(accDetails);
            }
            // Each entry has the keys "service" and "store_name". An empty array means that no row
            // matched.
            return multiChunkDetails;
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception while fetching multi chunk accounts to process:", exception);
            throw exception;
        } finally {
            // Closing in finally returns the connection whether the query succeeds or throws; a
            // failure in getConnection leaves it null, and the close is skipped.
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Lists distinct accounts with any chunk row whose STATE is 1 or 4, comparing raw stored codes
     * as the query above does. The fixed 50 is passed to executeQuery in the same position as
     * noOfAccounts.
     */
    @Override
    public JSONArray getMultiChunkStoreNamesUnderProcessing() throws Exception {
        String multiChunkTable = getMultiChunkActiveAccountsTableName();
        Connection connection = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            String selectquery = "SELECT DISTINCT SERVICE_NAME, STORE_NAME FROM " + multiChunkTable + " WHERE (STATE = 1 OR STATE = 4);";
            DataSet dataSet = RelationalAPI.getInstance().executeQuery(selectquery, connection, 50);
            JSONArray multiChunkDetails = new JSONArray();
            while (dataSet.next()) {
                JSONObject accDetails = new JSONObject();
                accDetails.put("service", (String) dataSet.getValue(SERVICE_NAME));
                accDetails.put("store_name", (String) dataSet.getValue(STORE_NAME));
                multiChunkDetails.put(accDetails);
            }
            return multiChunkDetails;
        } catch (Exception exception) {
            LOGGER.log(Level.SEVERE, "Exception while fetching multi chunk store names under processing:", exception);
            throw exception;
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Builds one JSON object per chunk row of the account, holding the chosen node, state,
     * snapshot, temp path id and thread count, plus the exception fields when present.
     */
    @Override
    public JSONArray getChunkAndChosenDNAndState(String serviceName, String storeName) throws Exception {
        String multiChunkTable = getMultiChunkActiveAccountsTableName();
        SelectQuery selectQuery = new SelectQueryImpl(new Table(multiChunkTable));
        Criteria serviceCriteria = new Criteria(new Column(multiChunkTable, SERVICE_NAME), serviceName, 0);
        Criteria storeNameCriteria = new Criteria(new Column(multiChunkTable, STORE_NAME), storeName, 0);
        selectQuery.setCriteria(serviceCriteria.and(storeNameCriteria));
        // Range(0,100) starts the read at the first row with a window of 100 rows, matching the
        // 100-chunk bound that getAllChunkDetails checks.
        selectQuery.setRange(new Range(0,100));
        Column allColumns = Column.getColumn(multiChunkTable, "*");
        selectQuery.addSelectColumn(allColumns);

        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
        DataObject dataObject = persistence.get(selectQuery);
        Iterator iterator = dataObject.getRows(multiChunkTable);
        JSONArray chunkDetailsArray = new JSONArray();
        while(iterator.hasNext()) {
            Row row = (Row)iterator.next();
            String chunkID = (String) row.get(CHUNK_ID);
            String chosenDN = (String) row.get(UPGRADED_REPLICATION);
            // STATE, TEMP_PATH_ID and THREAD_COUNT are unboxed, so a null in any of them throws
            // NullPointerException; THREAD_COUNT is only set by updateChosenDNAndMarkJobAsStarted.
            int state = (Integer) row.get(STATE);
            String snapID = (String) row.get(SNAPSHOT_ID);
            // The integer id is returned as a string, so a stored 2 becomes "2".
            String tempPathID = "" + ((Integer) row.get(TEMP_PATH_ID)).intValue();
            int threadCount = (Integer) row.get(THREAD_COUNT);
            JSONObject chunkDetails = new JSONObject();
            chunkDetails.put("blockID", chunkID);
            chunkDetails.put("CHOSEN_REPLICATION", chosenDN);
            // org.json's put with a null value removes the key instead of storing null, so
            // "snapshotid" and "CHOSEN_REPLICATION" are missing for chunks not yet started.
            chunkDetails.put("snapshotid", snapID);
            chunkDetails.put("UpgradeState", state);
            chunkDetails.put("tempPathID", tempPathID);
            chunkDetails.put("threadCount", threadCount);
            Object exMsg = row.get(EXCEPTION_MESSAGE);
            Object exTrace = row.get(EXCEPTION_TRACE);
            // Exception fields are added under their column names only when set, which
            // updateJobAsFailed does and markAccountAsEligibleToResume clears.
            if (exMsg != null) {
                chunkDetails.put(EXCEPTION_MESSAGE, exMsg);
            }
            if (exTrace != null) {
                chunkDetails.put(EXCEPTION_TRACE, exTrace);
            }
            chunkDetailsArray.put(chunkDetails);
        }
        return chunkDetailsArray;
    }

    /**
     * Returns one object per chunk row with its three replica nodes, temp path id, state, and
     * snapshot id when present. Any failure is logged with the account prefix and rethrown.
     */
    @Override
    public JSONArray getAllChunkDetails(String serviceName, String storeName) throws Exception {
        try {
            String multiChunkTable = getMultiChunkActiveAccountsTableName();
            SelectQuery selectQuery = new SelectQueryImpl(new Table(multiChunkTable));
            Criteria serviceCriteria = new Criteria(new Column(multiChunkTable, SERVICE_NAME), serviceName, 0);
            Criteria storeNameCriteria = new Criteria(new Column(multiChunkTable, STORE_NAME), storeName, 0);
            selectQuery.setCriteria(serviceCriteria.and(storeNameCriteria));
            selectQuery.setRange(new Range(0,100));
            Column allColumns = Column.getColumn(multiChunkTable, "*");
            selectQuery.addSelectColumn(allColumns);

            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            DataObject dataObject = persistence.get(selectQuery);
            Iterator iterator = dataObject.getRows(multiChunkTable);
            JSONArray chunkDetailsArray = new JSONArray();
            while(iterator.hasNext()) {
                Row row = (Row)iterator.next();
                String chunkID = (String) row.get(CHUNK_ID);
                String replication1 = (String) row.get(REPLICATION_1);
                String replication2 = (String) row.get(REPLICATION_2);
                String replication3 = (String) row.get(REPLICATION_3);
                // As in getChunkAndChosenDNAndState, a null TEMP_PATH_ID or STATE fails on
                // unboxing and is reported through the catch below.
                String tempPathID = "" + ((Integer) row.get(TEMP_PATH_ID)).intValue();
                String snapID = (String) row.get(SNAPSHOT_ID);
                int state = (Integer) row.get(STATE);

                JSONObject chunkDetails = new JSONObject();
                chunkDetails.put("blockID", chunkID);
                chunkDetails.put(REPLICATION_1, replication1);
                chunkDetails.put(REPLICATION_2, replication2);
                chunkDetails.put(REPLICATION_3, replication3);
                chunkDetails.put("tempPathID", tempPathID);
                chunkDetails.put("UpgradeState", state);
                if(snapID != null) {
                    chunkDetails.put("snapshotid", snapID);
                }

                chunkDetailsArray.put(chunkDetails);
            }

            // An account over 100 chunks is treated as an error and rethrown, rather than
            // returning a partial list.
            if (chunkDetailsArray.length() > 100) {
                throw new Exception("More than 100 chunks found for service: " + serviceName + " store: " + storeName);
            }

            return chunkDetailsArray;
        } catch (Exception ex) {
            String errMsg = logTag(serviceName, storeName) + "Exception while fetching chunk details from table";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            throw ex;
        }
    }

    /**
     * Returns true only when the account was in the eligible table and DFS reports more than one
     * chunk. In that case the chunk rows are inserted into the active table and the eligible row
     * is removed.
     */
    @Override
    public boolean loadAccountToActiveMigration(String serviceName, String storeName) throws Exception {
        String multiChunkEligibleAccountsTable = getMultiChunkEligibleAccountsTableName();
        String multiChunkAccountsTable = getMultiChunkActiveAccountsTableName();
        SelectQuery selectQuery = new SelectQueryImpl(new Table(multiChunkEligibleAccountsTable));
        Criteria serviceCriteria = new Criteria(new Column(multiChunkEligibleAccountsTable, SERVICE_NAME), serviceName, 0);
        Criteria storeNameCriteria = new Criteria(new Column(multiChunkEligibleAccountsTable, STORE_NAME), storeName, 0);
        selectQuery.setCriteria(serviceCriteria.and(storeNameCriteria));
        // Only whether a matching eligible row exists matters, so at most one row is read.
        selectQuery.setRange(new Range(0,1));
        Column allColumns = Column.getColumn(multiChunkEligibleAccountsTable, "*");
        selectQuery.addSelectColumn(allColumns);

        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
        DataObject dataObject = persistence.get(selectQuery);
        Iterator iterator = dataObject.getRows(multiChunkEligibleAccountsTable);
        if (iterator.hasNext()) {
            Row row = (Row) iterator.next();

            // The chunk list comes from DFS at this moment, not from any table, so the active rows
            // reflect the chunk layout at load time.
            List<BlockInfo> chunkListToUpgrade = DFSUtil.getChunkList(getClientType(), storeName, serviceName);
            // With zero or one chunk nothing is written, and the account stays in the eligible
            // table while the method returns false.
            if (chunkListToUpgrade.size() > 1) {
                // Temp path ids follow the order of DFSUtil's list, so three chunks receive 0, 1
                // and 2.
                int chunkTempPathID = 0;
                int rowIndex = 0;
                Row[] multiChunkRows = new Row[chunkListToUpgrade.size()];
                for (BlockInfo blockInfo : chunkListToUpgrade) {
                    String[] dnInfo = blockInfo.getLocations();
                    Row multiChunkRow = new Row(multiChunkAccountsTable);
                    multiChunkRow.set(SERVICE_NAME, serviceName);
                    multiChunkRow.set(STORE_NAME, storeName);
                    multiChunkRow.set(CHUNK_ID, blockInfo.getBlockId());
                    multiChunkRow.set(TEMP_PATH_ID, chunkTempPathID);
                    chunkTempPathID++;
                    // A chunk whose location array is empty throws ArrayIndexOutOfBoundsException
                    // here, before any row is inserted.
                    multiChunkRow.set(REPLICATION_1, dnInfo[0]);
                    // With a single location, that location fills all three replica columns. With
                    // more than one, the first three are used, and with exactly two the second
                    // location also fills the third replica column.
                    if(dnInfo.length > 1) {
                        multiChunkRow.set(REPLICATION_2, dnInfo[1]);
                        multiChunkRow.set(REPLICATION_3, dnInfo.length > 2 ? dnInfo[2] : dnInfo[1]);
                    } else {
                        multiChunkRow.set(REPLICATION_2, dnInfo[0]);
                        multiChunkRow.set(REPLICATION_3, dnInfo[0]);
                    }
                    multiChunkRows[rowIndex] = multiChunkRow;
                    rowIndex++;
                }
                // Duplicate primary keys are ignored, so calling again for an account whose chunks
                // are already active inserts only the rows that are new.
                InsertQueryImpl insertQuery = new InsertQueryImpl(multiChunkAccountsTable, multiChunkRows.length,
                        InsertQueryImpl.Condition.ON_DUPLICATE_PK_IGNORE);
                insertQuery.addRows(multiChunkRows);
                persistence.add(insertQuery);
                // The eligible row is deleted only after the insert succeeds; if the insert
                // throws, the account remains eligible for another attempt.
                DeleteQuery deleteQuery = new DeleteQueryImpl(multiChunkEligibleAccountsTable);
                Criteria serviceCriteria1 = new Criteria(new Column(multiChunkEligibleAccountsTable, SERVICE_NAME), serviceName, 0);
                Criteria storeNameCriteria1 = new Criteria(new Column(multiChunkEligibleAccountsTable, STORE_NAME), storeName, 0);
                Criteria deleteCriteria = serviceCriteria1.and(storeNameCriteria1);
                deleteQuery.setCriteria(deleteCriteria);
                persistence.delete(deleteQuery);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Deletes the account's active rows only when every chunk is in UPGRADE_FAILED. A chunk in any
     * other state returns STATUS "failed" in lowercase, which differs from the "ERROR" used for
     * lookup and delete errors.
     */
    @Override
    public JSONObject checkAndDeleteEntriesFromActiveAccountTable(String serviceName, String storeName) throws Exception {
        String multiChunkTable = getMultiChunkActiveAccountsTableName();
        JSONObject response = new JSONObject();
        // getAllChunkDetails throws instead of returning null on error, so lookup failures leave
        // this method as exceptions. An account with no rows passes the loop and proceeds to a
        // delete that removes nothing, then reports SUCCESS.
        JSONArray chunkDetails = getAllChunkDetails(serviceName, storeName);
        if(chunkDetails == null) {
            response.put("STATUS", "ERROR");
            response.put("MESSAGE", "Failed to fetch chunk details from active accounts table");
            return response;
        }
        for (int i = 0; i < chunkDetails.length(); i++) {
            JSONObject chunk = chunkDetails.getJSONObject(i);
            if (chunk.getInt("UpgradeState") != UpgradeConstants.UpgradeState.UPGRADE_FAILED.getState()) {
                String error = "Chunk " + chunk.getString("blockID") + " is not in FAILED state.";
                response.put("STATUS", "failed");
                response.put("MESSAGE", error);
                return response;
            }
        }
        try {
            DeleteQuery deleteQuery = new DeleteQueryImpl(multiChunkTable);
            Criteria serviceCriteria = new Criteria(new Column(multiChunkTable, SERVICE_NAME), serviceName, 0);
            Criteria storeNameCriteria = new Criteria(new Column(multiChunkTable, STORE_NAME), storeName, 0);
            deleteQuery.setCriteria(serviceCriteria.and(storeNameCriteria));

            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.delete(deleteQuery);
            response.put("STATUS", "SUCCESS");
        } catch (Exception ex) {
            String errMsg = logTag(serviceName, storeName) + "Exception while deleting entries from active account table";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            response.put("STATUS", "ERROR");
            response.put("MESSAGE", ex.getMessage());
        }
        return response;
    }

    /**
     * Unconditional form of the delete above: all chunk rows of the account are removed whatever
     * their state, and errors are rethrown.
     */
    @Override
    public void deleteEntriesFromActiveAccountTable(String serviceName, String storeName) throws Exception {
        String multiChunkTable = getMultiChunkActiveAccountsTableName();
        try {
            DeleteQuery deleteQuery = new DeleteQueryImpl(multiChunkTable);
            Criteria serviceCriteria = new Criteria(new Column(multiChunkTable, SERVICE_NAME), serviceName, 0);
            Criteria storeNameCriteria = new Criteria(new Column(multiChunkTable, STORE_NAME), storeName, 0);
            deleteQuery.setCriteria(serviceCriteria.and(storeNameCriteria));

            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.delete(deleteQuery);
        } catch (Exception ex) {
            String errMsg = logTag(serviceName, storeName) + "Exception while deleting entries from active account table";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            throw ex;
        }
    }

    /**
     * Removes the active rows of every store under one service.
     */
    @Override
    public void deleteAllEntriesFromActiveAccountTable(String serviceName) throws Exception {
        String multiChunkTable = getMultiChunkActiveAccountsTableName();
        try {
            DeleteQuery deleteQuery = new DeleteQueryImpl(multiChunkTable);
            // A null service name is rejected before the query is run, so this delete always
            // carries a service filter.
            if (serviceName != null) {
                Criteria serviceCriteria = new Criteria(new Column(multiChunkTable, SERVICE_NAME), serviceName, 0);
                deleteQuery.setCriteria(serviceCriteria);
            } else {
                throw new Exception("Service name cannot be null for deleting entries from active account table");
            }

            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.delete(deleteQuery);
        } catch (Exception ex) {
            // There is no store here, so the prefix is built with an empty store name, for example
            // "upgrade_mail_ ".
            String errMsg = logTag(serviceName, "") + "Exception while deleting entries from active account table";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            throw ex;
        }
    }

    /**
     * Archives an account: its active rows are copied to the completed table with a shared
     * COMPLETED_TIME, then removed from the active table. Nothing happens when the account has no
     * active rows.
     */
    @Override
    public void moveToCompletedAndDeleteFromActiveTable(String serviceName, String storeName) throws Exception {
        String activeTable = getMultiChunkActiveAccountsTableName();
        String completedTable = getMultiChunkCompletedAccountsTableName();
        try {
            Criteria serviceCriteria = new Criteria(new Column(activeTable, SERVICE_NAME), serviceName, 0);
            Criteria storeNameCriteria = new Criteria(new Column(activeTable, STORE_NAME), storeName, 0);
            Criteria combinedCriteria = serviceCriteria.and(storeNameCriteria);

            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(activeTable));
            selectQuery.addSelectColumn(new Column(activeTable, "*"));
            selectQuery.setCriteria(combinedCriteria);

            // This read goes through DataAccess rather than the "searchdb" Persistence bean used
            // by the other queries.
            DataObject dataObject = DataAccess.get(selectQuery);
            // containsTable is used as the "any rows found" test; when it is false, neither table
            // is touched.
            if (dataObject.containsTable(activeTable)) {
                // One timestamp is taken before the loop, so every chunk of the account gets the
                // same completion time.
                long completedTime = System.currentTimeMillis();

                // Earlier completed rows for the same account are removed first, so archiving an
                // account again replaces its completed rows instead of adding to them.
                com.adventnet.ds.query.DeleteQuery deleteCompleted = new DeleteQueryImpl(completedTable);
                Criteria completedServiceCriteria = new Criteria(new Column(completedTable, SERVICE_NAME), serviceName, 0);
                Criteria completedStoreCriteria = new Criteria(new Column(completedTable, STORE_NAME), storeName, 0);
                deleteCompleted.setCriteria(completedServiceCriteria.and(completedStoreCriteria));
                Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
                persistence.delete(deleteCompleted);

                // Create DataObject for completed table
                DataObject completedDataObject = DataAccess.constructDataObject();

                // Each active row is copied column by column, so a new column in the active and
                // completed tables must be added to this list as well.
                Iterator<Row> rows = dataObject.getRows(activeTable);
                while (rows.hasNext()) {
                    Row activeRow = rows.next();
                    Row completedRow = new Row(completedTable);

                    // Copy common fields
                    completedRow.set(SERVICE_NAME, activeRow.get(SERVICE_NAME));
                    completedRow.set(STORE_NAME, activeRow.get(STORE_NAME));
                    completedRow.set(CHUNK_ID, activeRow.get(CHUNK_ID));
                    completedRow.set(REPLICATION_1, activeRow.get(REPLICATION_1));
                    completedRow.set(REPLICATION_2, activeRow.get(REPLICATION_2));
                    completedRow.set(REPLICATION_3, activeRow.get(REPLICATION_3));
                    completedRow.set(UPGRADED_REPLICATION, activeRow.get(UPGRADED_REPLICATION));
                    completedRow.set(STATE, activeRow.get(STATE));
                    completedRow.set(TEMP_PATH_ID, activeRow.get(TEMP_PATH_ID));
                    completedRow.set(SNAPSHOT_ID, activeRow.get(SNAPSHOT_ID));
                    completedRow.set(RETRY_COUNT, activeRow.get(RETRY_COUNT));
                    completedRow.set(THREAD_COUNT, activeRow.get(THREAD_COUNT));
                    completedRow.set(APPROX_DOC_COUNT, activeRow.get(APPROX_DOC_COUNT));
                    completedRow.set(EXCEPTION_MESSAGE, activeRow.get(EXCEPTION_MESSAGE));
                    completedRow.set(EXCEPTION_TRACE, activeRow.get(EXCEPTION_TRACE));

                    // Record when the entries were moved
                    completedRow.set(COMPLETED_TIME, completedTime);

                    completedDataObject.addRow(completedRow);
                }

                // All completed rows are added in one call, and only after that are the active
                // rows deleted. If the add throws, the active rows remain and the exception is
                // rethrown after logging.
                DataAccess.add(completedDataObject);

                com.adventnet.ds.query.DeleteQuery deleteActive = new DeleteQueryImpl(activeTable);
                // This reuses the same service and store criteria built on the active table for
                // the select, so exactly the rows that were copied are removed.
                deleteActive.setCriteria(combinedCriteria);

                persistence.delete(deleteActive);
            }
        } catch (Exception ex) {
            String errMsg = logTag(serviceName, storeName) + "Exception while moving entries to completed table";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            throw ex;
        }
    }

    /**
     * Queues one account for loadAccountToActiveMigration. A duplicate primary key is ignored, so
     * queuing an account that is already present does nothing.
     */
    @Override
    public void addAccountsToUpgradeEligibleAccountTable(String serviceName, String storeName) throws Exception {
        String multiChunkEligibleAccountsTable = getMultiChunkEligibleAccountsTableName();
        Row row = new Row(multiChunkEligibleAccountsTable);
        row.set(SERVICE_NAME, serviceName);
        row.set(STORE_NAME, storeName);

        InsertQueryImpl insertQuery = new InsertQueryImpl(multiChunkEligibleAccountsTable, 1, InsertQueryImpl.Condition.ON_DUPLICATE_PK_IGNORE);
        insertQuery.addRow(row);
        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
        persistence.add(insertQuery);
    }

    /**
     * Sets one chunk's STATE to UNZIP_STARTED; other chunks of the account and all other columns
     * keep their values.
     */
    @Override
    public void updateChunkAsUnzipStarted(String serviceName, String storeName, String chunk) throws Exception {
        String multiChunkTable = getMultiChunkActiveAccountsTableName();
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl(multiChunkTable);
            updateQuery.setUpdateColumn(STATE, UpgradeConstants.UpgradeState.UNZIP_STARTED.getState());

            Criteria serviceCriteria = new Criteria(new Column(multiChunkTable, SERVICE_NAME), serviceName, 0);
            Criteria storeNameCriteria = new Criteria(new Column(multiChunkTable, STORE_NAME), storeName, 0);
            Criteria chunkCriteria = new Criteria(new Column(multiChunkTable, CHUNK_ID), chunk, 0);

            updateQuery.setCriteria(serviceCriteria.and(storeNameCriteria).and(chunkCriteria));

            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.update(updateQuery);
        } catch (Exception ex) {
            String errMsg = logTag(serviceName, storeName) + "Exception while updating chunk " + chunk + " as unzip started";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            throw ex;
        }
    }

    /**
     * Sets one chunk's STATE to L9_INDEX_GENERATED, using the same service, store and chunk filter
     * as the other per-chunk updates.
     */
    @Override
    public void updateChunkAsL9IndexGenerated(String serviceName, String storeName, String chunk) throws Exception {
        String multiChunkTable = getMultiChunkActiveAccountsTableName();
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl(multiChunkTable);
            updateQuery.setUpdateColumn(STATE, UpgradeConstants.UpgradeState.L9_INDEX_GENERATED.getState());

            Criteria serviceCriteria = new Criteria(new Column(multiChunkTable, SERVICE_NAME), serviceName, 0);
            Criteria storeNameCriteria = new Criteria(new Column(multiChunkTable, STORE_NAME), storeName, 0);
            Criteria chunkCriteria = new Criteria(new Column(multiChunkTable, CHUNK_ID), chunk, 0);

            updateQuery.setCriteria(serviceCriteria.and(storeNameCriteria).and(chunkCriteria));

            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.update(updateQuery);
        } catch (Exception ex) {
            String errMsg = logTag(serviceName, storeName) + "Exception while updating chunk " + chunk + " as L9 index generated";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            throw ex;
        }
    }

    /**
     * Sets one chunk's STATE to RENAME_COMPLETED. Errors are logged with the chunk id and
     * rethrown.
     */
    @Override
    public void updateChunkAsRenameCompleted(String serviceName, String storeName, String chunk) throws Exception {
        String multiChunkTable = getMultiChunkActiveAccountsTableName();
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl(multiChunkTable);
            updateQuery.setUpdateColumn(STATE, UpgradeConstants.UpgradeState.RENAME_COMPLETED.getState());

            Criteria serviceCriteria = new Criteria(new Column(multiChunkTable, SERVICE_NAME), serviceName, 0);
            Criteria storeNameCriteria = new Criteria(new Column(multiChunkTable, STORE_NAME), storeName, 0);
            Criteria chunkCriteria = new Criteria(new Column(multiChunkTable, CHUNK_ID), chunk, 0);

            updateQuery.setCriteria(serviceCriteria.and(storeNameCriteria).and(chunkCriteria));

            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.update(updateQuery);
        } catch (Exception ex) {
            String errMsg = logTag(serviceName, storeName) + "Exception while updating chunk " + chunk + " as rename completed";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            throw ex;
        }
    }

    /**
     * Sets only this chunk's STATE to RENAME_FAILED. Unlike updateJobAsFailed, it leaves other
     * chunks and the exception columns as they are.
     */
    @Override
    public void updateChunkAsRenameFailed(String serviceName, String storeName, String chunk) throws Exception {
        String multiChunkTable = getMultiChunkActiveAccountsTableName();
        try {
            UpdateQuery updateQuery = new UpdateQueryImpl(multiChunkTable);
            updateQuery.setUpdateColumn(STATE, UpgradeConstants.UpgradeState.RENAME_FAILED.getState());

            Criteria serviceCriteria = new Criteria(new Column(multiChunkTable, SERVICE_NAME), serviceName, 0);
            Criteria storeNameCriteria = new Criteria(new Column(multiChunkTable, STORE_NAME), storeName, 0);
            Criteria chunkCriteria = new Criteria(new Column(multiChunkTable, CHUNK_ID), chunk, 0);

            updateQuery.setCriteria(serviceCriteria.and(storeNameCriteria).and(chunkCriteria));

            Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
            persistence.update(updateQuery);
        } catch (Exception ex) {
            String errMsg = logTag(serviceName, storeName) + "Exception while updating chunk " + chunk + " as rename failed";
            LOGGER.log(Level.SEVERE, errMsg, ex);
            throw ex;
        }
    }

}
