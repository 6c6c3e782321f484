/*
 * Tracks each account's index migration in the IndexMigrationInfo table, one row per service,
 * store and module, holding a processing state, job id, feature type and modification time.
 * Registration either inserts a new row or re-arms a completed one. Status updates and deletes
 * find their row through buildCriteria, which matches by job id when one is given and by the
 * service, store and module triple otherwise. The paged listing returns either in-progress or
 * completed rows, and in-progress rows that have reached offline reindex started get extra fields
 * from the matching OfflineProcessingState row, joined in memory by a unique account key. Other
 * methods count rows in intermediate states, fetch a batch loaded for migration, and purge
 * completed rows older than a configured number of days, with each method looking up its own
 * persistence handle per call.
 */
package com.adventnet.zoho.search.mgmt;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.IndexMigrationBean;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.migration.SelfReindexHandler.SelfReindexMigrationStatusEnum;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.json.JSONArray;
import org.json.JSONObject;

import static com.adventnet.zoho.search.migration.SelfReindexHandler.SelfReindexMigrationStatusEnum.LOADED_FOR_MIGRATION;
import static com.adventnet.zoho.search.migration.SelfReindexHandler.SelfReindexMigrationStatusEnum.OFFLINE_REINDEX_COMPLETED;
import static com.adventnet.zoho.search.migration.SelfReindexHandler.SelfReindexMigrationStatusEnum.OFFLINE_REINDEX_STARTED;

public class IndexMigrationMgmtBeanImpl implements IndexMigrationBean {
    /**
     * Most queries use this constant, but several spell the table name literally, so a rename must
     * change both.
     */
    private static final String TABLE_NAME = "IndexMigrationInfo";
    public static final int MIGRATION_ACCOUNTS_ONE_TIME_FETCH_LIMIT = 25;
    public static final int PROCESSING_STATES_FETCH_LIMIT = 10;

    public static final String IS_ONGOING_MIGRATION = "isOngoingMigration";
    public static final String PROCESSING_STATE = "processingState";
    public static final String MIGRATION_STATUS_CODES = "migration_status_codes";
    public static final String OFFLINE_STATUS_CODES = "offline_status_codes";
    public static final String OFFLINE_FAILED_STATUS_CODES = "offline_failed_status_codes";
    private static final String OFFLINE_PREFIX = "OFFLINE_";

    private static final Logger LOGGER = Logger.getLogger(IndexMigrationMgmtBeanImpl.class.getName());

    @Override
    public boolean addToIndexMigrationInfoTable(String parentService, String deltaService, String storeName, String moduleID, int featureType, String jobID,String triggeredBy) throws Exception
    {
        try {
            // The same persistence handle is passed to the existence check below, so the read and
            // the following write go through one bean.
            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite","searchdb");

            // The existence check matches only service, store and module, ignoring job id, so
            // re-registering an account under a new job id still finds the old row.
            DataObject dataObject = getIndexMigrationDataObject(deltaService, storeName, moduleID, persistence);

            if(!dataObject.isEmpty())
            {
                Iterator itr = dataObject.getRows(TABLE_NAME);
                // Only the first matching row is examined; if several rows share the triple, the
                // others play no part in the decision.
                Row row = (Row) itr.next();

                int processingState = row.getInt("PROCESSING_STATE");
                String indexMigrationJobID = row.getString("JOB_ID");

                // Three outcomes: a row already loaded returns false, a completed row is reused,
                // and any other state counts as in progress and returns false. Example: a row in
                // OFFLINE_REINDEX_COMPLETED is reset to LOADED_FOR_MIGRATION under the new job id
                // and true is returned.
                if(processingState == LOADED_FOR_MIGRATION.getValue())
                {
                    LOGGER.log(Level.INFO, "StoreName -{0} serviceName - {1} ModuleID - {2} already present in IndexMigrationInfo table - {3}", new Object[]{storeName, deltaService, moduleID, TABLE_NAME});
                    return false;
                }
                else if(processingState == OFFLINE_REINDEX_COMPLETED.getValue())
                {
                    UpdateQuery updateQuery = new UpdateQueryImpl(TABLE_NAME);
                    // PARENT_SERVICE and TRIGGERED_BY are not rewritten here, so a re-armed row
                    // keeps the values from its first insert.
                    updateQuery.setUpdateColumn("PROCESSING_STATE",LOADED_FOR_MIGRATION.getValue());
                    updateQuery.setUpdateColumn("MODIFIED_TIME",System.currentTimeMillis());
                    updateQuery.setUpdateColumn("JOB_ID", jobID);
                    updateQuery.setUpdateColumn("FEATURE_TYPE", featureType);

                    // The criteria use the job id stored on the existing row, not the new one, so
                    // the update still finds the row before JOB_ID is overwritten; a null stored
                    // job id falls back to the triple.
                    Criteria updateCriteria = buildCriteria(deltaService, storeName, moduleID, indexMigrationJobID);
                    updateQuery.setCriteria(updateCriteria);
                    persistence.update(updateQuery);
                    LOGGER.log(Level.INFO, "StoreName -{0} serviceName - {1} ModuleID - {2} added to IndexMigrationInfo table - {3}", new Object[]{storeName, deltaService, moduleID, TABLE_NAME});
                    return true;
                }
                else
                {
                    LOGGER.log(Level.INFO, "Index migration in progress for storeName - {0} serviceName - {1} ModuleID - {2}", new Object[]{storeName, deltaService, moduleID});
                    return false;
                }
            }
            // Reached only when no row exists for the triple, so a fresh row always starts in
            // LOADED_FOR_MIGRATION.
            InsertQueryImpl insertQuery = new InsertQueryImpl(TABLE_NAME,1);
            Row row = new Row(TABLE_NAME);
            row.set("SERVICE_NAME",deltaService);
            row.set("STORE_NAME",storeName);
            row.set("PARENT_SERVICE",parentService);
            row.set("MODULE_ID",moduleID);
            row.set("PROCESSING_STATE",LOADED_FOR_MIGRATION.getValue());
            row.set("MODIFIED_TIME",System.currentTimeMillis());
            row.set("JOB_ID", jobID);
            row.set("FEATURE_TYPE", featureType);
            row.set("TRIGGERED_BY",triggeredBy);

            insertQuery.addRow(row);
            persistence.add(insertQuery);

            LOGGER.log(Level.INFO, "StoreName -{0} serviceName - {1} ModuleID - {2} added to IndexMigrationInfo table - {3}", new Object[]{storeName, deltaService, moduleID, TABLE_NAME});
            return true;

        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "StoreName - {0} serviceName - {1} ModuleID - {2} not added to IndexMigrationInfo table :: Exception: {3}", new Object[]{storeName, deltaService, moduleID, e});
            // Rethrown after logging, so false means the registration was skipped, while a
            // database failure reaches the caller as an exception.
            throw e;
        }
    }

    @Override
    public JSONObject getIndexMigrationAccounts(String parentService, String storeName, int processingState , boolean isOngoingMigration, int start, int limit) {
        JSONObject result = new JSONObject();
        JSONArray migrationAccounts = new JSONArray();

        // -1 means no state filter; any other value outside the enum returns early with STATUS
        // FAILURE and never touches the database, unlike the FAILED status set on exceptions
        // below.
        if (!SelfReindexMigrationStatusEnum.isValidProcessingState(processingState) && processingState != -1) {
            result.put("STATUS", "FAILURE");
            result.put("ACCOUNTS", migrationAccounts);
            result.put("MESSAGE", "Invalid Processing State. Migration accounts not fetched");
            return result;
        }

        try {

            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT","searchdb");
            SelectQueryImpl selectQuery = getMigrationAccountSelectQuery(parentService,storeName, processingState,isOngoingMigration, start, limit);
            Iterator<Row> rows = persistence.get(selectQuery).getRows(TABLE_NAME);
            while (rows.hasNext()) {
                Row row = rows.next();
                JSONObject account = new JSONObject();
                // Columns are read through String.valueOf and then parsed, so a null numeric
                // column becomes the text "null", throws NumberFormatException and lands in the
                // FAILED branch.
                int migrationProcessingState = Integer.parseInt(String.valueOf(row.get("PROCESSING_STATE")));
                account.put("SERVICE_NAME", String.valueOf(row.get("SERVICE_NAME")));
                account.put("PARENT_SERVICE",String.valueOf(row.get("PARENT_SERVICE")));
                account.put("STORE_NAME", String.valueOf(row.get("STORE_NAME")));
                account.put("MODULE_ID", Integer.parseInt(String.valueOf(row.get("MODULE_ID"))));
                account.put("PROCESSING_STATE", migrationProcessingState);
                // MODIFIED_TIME is stored as epoch milliseconds and returned as formatted text.
                String modifiedTimeStr = SearchGridUtil.millisToDateString(Long.parseLong(String.valueOf(row.get("MODIFIED_TIME"))), "yyyy-MM-dd HH:mm:ss");
                account.put("MODIFIED_TIME", modifiedTimeStr);
                account.put("TRIGGERED_BY",String.valueOf(row.get("TRIGGERED_BY")));
                migrationAccounts.put(account);
            }

            // Offline state enrichment runs only for the ongoing listing; completed rows are
            // returned as read.
            if(isOngoingMigration) {
                addOfflineReindexStatesToDeltaMigrationAccounts(migrationAccounts);
            }

            result.put("STATUS", "SUCCESS");
            result.put("ACCOUNTS", migrationAccounts);
            result.put("MESSAGE", "Migration accounts fetched successfully");

        } catch (Exception e) {
            String errorMessage = "Exception occurred while fetching migration accounts from DB";
            LOGGER.log(Level.SEVERE, errorMessage, e);
            result.put("STATUS", "FAILED");
            // A new empty array replaces any accounts collected before the failure, so callers
            // never see a partial page.
            result.put("ACCOUNTS", new JSONArray());
            result.put("MESSAGE", errorMessage);
        }
        return result;
    }

    /**
     * First collects the accounts in OFFLINE_REINDEX_STARTED, fetches their offline rows in one
     * call, then adds fields to the matching JSONObjects of the original array in place.
     */
    private void addOfflineReindexStatesToDeltaMigrationAccounts(JSONArray migrationAccounts) {

        final JSONArray migrationStartedAccounts = new JSONArray(IntStream.range(0, migrationAccounts.length())
                .mapToObj(migrationAccounts::getJSONObject)
                .filter(account -> getCriteriaForOfflineStates(account.getInt("PROCESSING_STATE")))
                .collect(Collectors.toList()));

        if(migrationStartedAccounts.isEmpty()) {
            // Skips the database lookup when no account has reached the offline reindex stage.
            return;
        }

        JSONObject offlineStatesForAccounts = getOfflineStatesForAccounts(migrationStartedAccounts);
        for (int i = 0; i < migrationAccounts.length(); i++) {
            JSONObject account = migrationAccounts.getJSONObject(i);
            if(getCriteriaForOfflineStates(account.getInt("PROCESSING_STATE"))) {
                String key = SearchGridUtil.buildUniqueAccountKey(account.getString("SERVICE_NAME"), account.getString("STORE_NAME"), account.getInt("MODULE_ID"));
                // Accounts with no OfflineProcessingState row are left without the OFFLINE_ID,
                // OFFLINE_PROCESSING_STATE and FAILED_STATE keys.
                if(offlineStatesForAccounts.has(key)) {
                    JSONObject offlineState = offlineStatesForAccounts.getJSONObject(key);
                    // ID was stored as a string by getOfflineStatesForAccounts; getInt converts
                    // the numeric text back to an int.
                    account.put("OFFLINE_ID",offlineState.getInt("ID"));
                    account.put("OFFLINE_PROCESSING_STATE",offlineState.getInt("PROCESSING_STATE"));
                    account.put("FAILED_STATE",offlineState.getInt("FAILED_STATE"));
                }
            }
        }
    }

    /**
     * Queries OfflineProcessingState in batches of ten accounts, each batch one OR of service,
     * store and module equalities, and maps each result row by its unique account key. Example: 23
     * accounts run three queries covering indexes 0 to 9, 10 to 19 and 20 to 22. If two rows
     * produce the same key, the later one overwrites the earlier.
     */
    public static JSONObject getOfflineStatesForAccounts(JSONArray accounts) {
        JSONObject result = new JSONObject();
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            int batchSize = 10;
            for (int start = 0; start < accounts.length(); start += batchSize) {
                int end = Math.min(start + batchSize, accounts.length());

                List<Criteria> criteriaList = new ArrayList<>();
                for (int i = start; i < end; i++) {
                    JSONObject acc = accounts.getJSONObject(i);
                    Criteria c = new Criteria(new Column("OfflineProcessingState", "SERVICE_NAME"), acc.getString("SERVICE_NAME"), 0)
                            .and(new Criteria(new Column("OfflineProcessingState", "STORE_NAME"), acc.getString("STORE_NAME"), 0))
                            .and(new Criteria(new Column("OfflineProcessingState", "MODULE_ID"), acc.getInt("MODULE_ID"), 0));
                    criteriaList.add(c);
                }

                // Each batch holds at least one criterion, because the loop only runs while start
                // is below the array length.
                Criteria finalCriteria = criteriaList.get(0);
                for (int i = 1; i < criteriaList.size(); i++) {
                    finalCriteria = finalCriteria.or(criteriaList.get(i));
                }

                SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("OfflineProcessingState"));
                selectQuery.addSelectColumn(new Column("OfflineProcessingState","ID"));
                selectQuery.addSelectColumn(new Column("OfflineProcessingState","SERVICE_NAME"));
                selectQuery.addSelectColumn(new Column("OfflineProcessingState","STORE_NAME"));
                selectQuery.addSelectColumn(new Column("OfflineProcessingState","MODULE_ID"));
                selectQuery.addSelectColumn(new Column("OfflineProcessingState","PROCESSING_STATE"));
                selectQuery.addSelectColumn(new Column("OfflineProcessingState","FAILED_STATE"));
                selectQuery.setCriteria(finalCriteria);

                Iterator<Row> rows = persistence.get(selectQuery).getRows("OfflineProcessingState");
                while (rows.hasNext()) {
                    Row row = rows.next();
                    String serviceName = String.valueOf(row.get("SERVICE_NAME"));
                    String storeName = String.valueOf(row.get("STORE_NAME"));
                    int moduleId = Integer.parseInt(String.valueOf(row.get("MODULE_ID")));

                    JSONObject state = new JSONObject();
                    // ID is kept as a string, unlike the two integer states beside it.
                    state.put("ID", String.valueOf(row.get("ID")));
                    state.put("PROCESSING_STATE", Integer.parseInt(String.valueOf(row.get("PROCESSING_STATE"))));
                    state.put("FAILED_STATE", Integer.parseInt(String.valueOf(row.get("FAILED_STATE"))));

                    String key = SearchGridUtil.buildUniqueAccountKey(serviceName, storeName, moduleId);
                    result.put(key, state);
                }
            }
        } catch (Exception e) {
            // Errors are logged but not rethrown, so callers receive whatever batches finished
            // before the failure, possibly an empty object.
            LOGGER.log(Level.SEVERE, "Error while fetching offline reindex states", e);
        }
        return result;
    }

    private boolean getCriteriaForOfflineStates(int migrationStatus) {
        // True only for OFFLINE_REINDEX_STARTED, the single state that gets offline enrichment.
        return migrationStatus == OFFLINE_REINDEX_STARTED.getValue();
    }



    /**
     * Builds the paged listing query: a base filter on completion, optional parent service, store
     * and state filters, a range, and a sort that depends on the listing kind.
     */
    private static SelectQueryImpl getMigrationAccountSelectQuery(String parentService, String storeName,int processingState ,boolean isOngoingMigration, int start, int limit){

        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("IndexMigrationInfo"));
        selectQuery.addSelectColumn(new Column("IndexMigrationInfo","*"));

        // ongoing migrations: not equal to completed; otherwise: equal to completed
        int comparisonOperator = isOngoingMigration ? 1 : 0;

        Criteria criteria = new Criteria(Column.getColumn("IndexMigrationInfo","PROCESSING_STATE"),OFFLINE_REINDEX_COMPLETED.getValue(), comparisonOperator);

        // Null or empty filter strings are treated as absent rather than matched literally.
        if(parentService != null && !parentService.isEmpty())
            criteria = criteria.and(new Criteria(Column.getColumn("IndexMigrationInfo","PARENT_SERVICE"),parentService,0));

        if(storeName != null && !storeName.isEmpty())
            criteria = criteria.and(new Criteria(Column.getColumn("IndexMigrationInfo", "STORE_NAME"), storeName, 0));

        // The exact state filter applies only to the ongoing listing; asking for
        // OFFLINE_REINDEX_COMPLETED here combines with the not-equal base filter and matches
        // nothing.
        if(isOngoingMigration && processingState >=0)
            criteria = criteria.and(new Criteria(Column.getColumn("IndexMigrationInfo", "PROCESSING_STATE"),processingState,0));

        // The offset is shifted by one before it reaches Range, so start 0 with limit 25 becomes
        // Range(1, 25); a negative start or a non-positive limit returns every matching row.
        if (start >= 0 && limit > 0)
            selectQuery.setRange(new Range(start + 1, limit));

        SortColumn sortColumn;
        // Ongoing rows are ordered by ID ascending, giving a stable order across pages, while
        // completed rows are ordered by MODIFIED_TIME descending, newest first.
        if(isOngoingMigration){
            sortColumn = new SortColumn(Column.getColumn("IndexMigrationInfo", "ID"), true);
        }else{
            sortColumn = new SortColumn(Column.getColumn("IndexMigrationInfo", "MODIFIED_TIME"), false);
        }

        selectQuery.addSortColumn(sortColumn);
        selectQuery.setCriteria(criteria);

        return selectQuery;
    }


    @Override
    public void deleteFromIndexMigrationInfoTable(String deltaService, String storeName, String moduleID, String jobID) throws Exception {
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT","searchdb");

            DeleteQueryImpl deleteQuery = new DeleteQueryImpl(TABLE_NAME);
            // With a job id only JOB_ID is matched and the other arguments are ignored; without
            // one, the service, store and module triple is matched.
            Criteria criteria = buildCriteria(deltaService, storeName, moduleID, jobID);
            deleteQuery.setCriteria(criteria);
            persistence.delete(deleteQuery);
            LOGGER.log(Level.INFO, "StoreName -{0} serviceName - {1} ModuleID - {2} deleted from IndexMigrationInfo table - {3}", new Object[]{storeName, deltaService, moduleID, TABLE_NAME});
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while deleting from IndexMigrationInfo Table for StoreName - {0} serviceName - {1} ModuleID - {2} :: Exception : {3}", new Object[]{storeName, deltaService, moduleID, e});
            throw e;
        }
    }

    @Override
    public void deleteReindexCompletedAccountsFromTable() throws Exception {
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT","searchdb");
            DeleteQueryImpl deleteQuery = new DeleteQueryImpl(TABLE_NAME);
            // The configured day count defaults to "1" and becomes milliseconds in long
            // arithmetic; "2" gives 172,800,000, and rows are deleted once MODIFIED_TIME is older
            // than now minus that.
            long timeToDelete = Long.parseLong(SearchMigrationUtil.getConfValue("delta-index-reindex-completed-accounts-delete-time-in-days","1")) * 24 * 60 * 60 * 1000;

            // completed accounts whose last modification is older than the configured number of days
            Criteria criteria = new Criteria(Column.getColumn(TABLE_NAME,"PROCESSING_STATE"),OFFLINE_REINDEX_COMPLETED.getValue(),0);
            criteria = criteria.and(Column.getColumn(TABLE_NAME,"MODIFIED_TIME"),System.currentTimeMillis()-timeToDelete,7);
            deleteQuery.setCriteria(criteria);
            persistence.delete(deleteQuery);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while deleting Reindex completed accounts from IndexMigrationInfo table", e);
            throw e;
        }
    }

    @Override
    public void updateIndexMigrationInfoStatusTable(String serviceName, String storeName, String moduleID, String jobID, int status) throws Exception {
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT","searchdb");

            UpdateQuery updateQuery = new UpdateQueryImpl(TABLE_NAME);
            // Only state and modification time change; JOB_ID and FEATURE_TYPE are left as they
            // were.
            updateQuery.setUpdateColumn("PROCESSING_STATE", status);
            updateQuery.setUpdateColumn("MODIFIED_TIME",System.currentTimeMillis());

            // Uses the same matching rule as the delete: job id when it is non-null, the triple
            // otherwise.
            Criteria criteria = buildCriteria(serviceName, storeName, moduleID, jobID);
            updateQuery.setCriteria(criteria);
            persistence.update(updateQuery);

            LOGGER.log(Level.INFO, "updating in IndexMigrationInfo StoreName -{0} serviceName - {1} ModuleID - {2} jobID - {3} status - {4} - criteria {5}", new Object[]{storeName, serviceName, moduleID, jobID, status, criteria});

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while updating migration status in IndexMigrationInfo Table for StoreName - {0} serviceName - {1} ModuleID - {2}  jobId - {3} :: Exception : {4}", new Object[]{storeName, serviceName, moduleID,jobID, e});
            throw e;
        }
    }

    @Override
    public int getIndexMigrationStartedAccountsCount() throws Exception
    {
        RelationalAPI        relationalAPI = null;
        Connection           connection    = null;
        DataSet              dataSet       = null;
        int count =0;
        try
        {
            // Uses a raw RelationalAPI connection rather than a persistence bean, so the
            // connection is closed in the finally block below.
            relationalAPI = RelationalAPI.getInstance();
            connection    = relationalAPI.getConnection();

            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(TABLE_NAME));
            Column col = new Column(TABLE_NAME,"ID").count();
            col.setColumnAlias("COUNT");
            selectQuery.addSelectColumn(col);
            // Grouping by SERVICE_NAME yields one count row per service, and the rows read below
            // are summed into the result.
            selectQuery.addGroupByColumn(new Column(TABLE_NAME,"SERVICE_NAME"));

            // Both conditions are not-equal, so the count covers every row that is neither loaded
            // for migration nor completed, that is, migrations in progress.
            Criteria criteria = new Criteria(Column.getColumn(TABLE_NAME,"PROCESSING_STATE"), LOADED_FOR_MIGRATION.getValue(),1);
            criteria = criteria.and(Column.getColumn(TABLE_NAME,"PROCESSING_STATE"),OFFLINE_REINDEX_COMPLETED.getValue(),1);
            selectQuery.setCriteria(criteria);
            dataSet = relationalAPI.executeQuery(selectQuery, connection);


            while (dataSet.next())
            {
                // Example: service A with 3 matching rows and service B with 2 return two rows,
                // summed to 5; with no matching rows the loop never runs and 0 is returned.
                count += Integer.parseInt(""+dataSet.getValue("COUNT")) ;
            }
        }
        catch( Exception ex )
        {
            LOGGER.log(Level.SEVERE,"Exception while getting rows count for index migration info table ",ex);
            throw ex;
        }
        finally
        {
            if(connection != null)
            {
                connection.close();
            }
        }

        return count;

    }

    /**
     * Returns up to migrationAccountsLimit rows still in LOADED_FOR_MIGRATION; with no sort column
     * the database chooses which rows fill the batch.
     */
    @Override
    public ArrayList<HashMap<String, Object>> getMigrationStoreNameList(int migrationAccountsLimit) throws Exception
    {
        try
        {
            ArrayList<HashMap<String,Object>> migrationInfoList = new ArrayList<HashMap<String,Object>>();
            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");

            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("IndexMigrationInfo"));
            selectQuery.addSelectColumn(new Column("IndexMigrationInfo","*"));
            Criteria criteria = new Criteria(Column.getColumn("IndexMigrationInfo","PROCESSING_STATE"),LOADED_FOR_MIGRATION.getValue(), 0);
            selectQuery.setRange(new Range(0, migrationAccountsLimit));
            selectQuery.setCriteria(criteria);
            DataObject dataObject = persistence.get(selectQuery);

            if(!dataObject.isEmpty())
            {
                Iterator itr = dataObject.getRows(TABLE_NAME);
                while (itr.hasNext())
                {
                    Row row = (Row) itr.next();
                    // Text fields are built with string concatenation, so a null column becomes
                    // "null", while FEATURE_TYPE keeps the column's raw value.
                    migrationInfoList.add(new HashMap<String,Object>(){{
                        put("STORE_NAME" , "" + row.get("STORE_NAME"));
                        put("MODULE_ID" , "" + row.get("MODULE_ID"));
                        put("SERVICE_NAME" , "" + row.get("SERVICE_NAME"));
                        put("PARENT_SERVICE",""+row.get("PARENT_SERVICE"));
                        put("JOB_ID", "" + row.get("JOB_ID"));
                        put("FEATURE_TYPE",row.get("FEATURE_TYPE"));
                    }});

                }
            }

            return migrationInfoList;

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting Migration StoreName List from IndexMigrationInfo Table", e);
            throw e;
        }
    }

    /**
     * A non-null job id alone decides the match, which lets callers target one migration run; a
     * null job id falls back to the service, store and module equality.
     */
    private Criteria buildCriteria(String deltaService, String storeName, String moduleID, String jobID){
        Criteria criteria;
        if(jobID != null)
        {
            criteria = new Criteria(new Column(TABLE_NAME,"JOB_ID"), jobID, 0);
        }else {
            criteria = new Criteria(new Column(TABLE_NAME,"SERVICE_NAME"), deltaService, 0);
            criteria = criteria.and(Column.getColumn(TABLE_NAME,"STORE_NAME"), storeName, 0);
            criteria = criteria.and(Column.getColumn(TABLE_NAME,"MODULE_ID"), moduleID, 0);
        }

        return criteria;
    }

    /**
     * Runs on the caller's persistence handle and returns every row matching the triple, or an
     * empty DataObject when there is none, which the registration path checks before inserting.
     */
    @Override
    public DataObject getIndexMigrationDataObject(String deltaService, String storeName, String moduleID, Persistence persistence) throws Exception
    {
        try
        {
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("IndexMigrationInfo"));
            selectQuery.addSelectColumn(new Column("IndexMigrationInfo","*"));
            Criteria criteria = new Criteria(Column.getColumn("IndexMigrationInfo","SERVICE_NAME"), deltaService, 0);
            criteria = criteria.and(Column.getColumn("IndexMigrationInfo","STORE_NAME"), storeName, 0);
            criteria = criteria.and(Column.getColumn("IndexMigrationInfo","MODULE_ID"), moduleID, 0);

            selectQuery.setCriteria(criteria);
            return persistence.get(selectQuery);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting IndexMigration DataObject for StoreName - {0} deltaService - {1} ModuleID - {2} :: Exception : {3}", new Object[]{storeName, deltaService, moduleID, e});
            throw e;
        }
    }
}
