/*
 * Reads and writes three tables that drive delta-index cleanup. DeltaIndexRetentionPolicy maps a
 * store, delta service and module to a retention policy id. DeltaIndexCleanupInfo records, for
 * each store and service, when cleanup last ran and whether the pair is loaded.
 * DeltaIndexCleanupOperations is a queue of pairs, each with a status and a LAST_ACTIVITY_TIME.
 * The methods support this cycle: fetch eligible stores from the info table, insert them into the
 * operations table as TO_BE_CLEANEDUP and flag them loaded, pick one pending store per service,
 * and move its status along while refreshing its activity time. On completion the cycle stamps the
 * info table's cleanup time and clears the loaded flag, while STARTED_CLEANUP rows past an age
 * cutoff and FAILED rows can be listed, and FAILED ones reset to TO_BE_CLEANEDUP. No state is kept
 * between calls, and each method that runs a query logs at SEVERE on failure and throws a new
 * Exception wrapping the cause.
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
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.DeltaIndexCleanupBean;
import com.adventnet.zoho.search.index.deltaindex.DeltaIndexCleanupUtil;
import com.adventnet.zoho.search.index.deltaindex.DeltaServiceConstants;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.util.Pair;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements DeltaIndexCleanupBean with no instance fields, so an instance carries nothing from
 * one call to the next; every query is built afresh on each call.
 */
public class DeltaIndexCleanupBeanImpl implements DeltaIndexCleanupBean
{

        /**
         * Shared by all methods; several SEVERE logs pass only the message and not the exception,
         * so in those paths the stack trace survives only as the cause of the thrown wrapper.
         */
        private static final Logger LOGGER = Logger.getLogger(DeltaIndexCleanupBeanImpl.class.getName());

        /**
         * Resolves a module's retention policy in three tiers: an exact MODULE_ID row for the
         * store and service, else the row with MODULE_ID -1, else the default from
         * DeltaIndexCleanupUtil. Example: rows (-1 → 3) and (42 → 5) give 5 for "42" and 3 for
         * "7"; with no rows for the pair, the utility's default is returned.
         */
        @Override
        public int getRetentionPolicyIdForModuleId(String storeName, String deltaServiceName, String moduleId) throws Exception
        {
                try
                {
                        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");

                        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DeltaIndexRetentionPolicy"));
                        selectQuery.addSelectColumn(new Column("DeltaIndexRetentionPolicy", "*"));
                        Criteria criteria = new Criteria(new Column("DeltaIndexRetentionPolicy", "STORE_NAME"), storeName, 0);
                        criteria = criteria.and(new Criteria(new Column("DeltaIndexRetentionPolicy", "DELTA_SERVICE_NAME"), deltaServiceName, 0));
                        selectQuery.setCriteria(criteria);

                        DataObject dataObject = persistence.get(selectQuery);
                        Iterator iterator = dataObject.getRows("DeltaIndexRetentionPolicy");

                        // Stays null unless a -1 row is seen; Integer rather than int lets null
                        // mean that no all-modules row exists.
                        Integer allModulesRetentionCondition = null;

                        while (iterator.hasNext())
                        {
                                Row row = (Row) iterator.next();
                                // The stored long becomes its decimal string so it can be compared
                                // with the caller's string; a caller passing "042" or " 42" will
                                // not match a row stored as 42.
                                String moduleIdFromTable = String.valueOf(row.getLong("MODULE_ID"));
                                int retentionConditionId = row.getInt("POLICY_ID");

                                // Module id -1 holds the policy that applies to all modules
                                if (moduleIdFromTable.equals("-1")) // No I18N
                                {
                                        // Remembered rather than returned, because an exact module
                                        // row met later in the iteration must still win over the
                                        // all-modules row.
                                        allModulesRetentionCondition = retentionConditionId;
                                }

                                // An exact match returns at once, whatever rows remain; a null
                                // moduleId never matches here, leaving the decision to the
                                // fallbacks.
                                if (moduleIdFromTable.equals(moduleId))
                                {
                                        return retentionConditionId;
                                }
                        }

                        // Reached only when no exact row exists for the module.
                        if (allModulesRetentionCondition != null)
                        {
                                return allModulesRetentionCondition;
                        }

                        // With no row at all for this store and service, the policy comes from the
                        // per-service default.
                        return DeltaIndexCleanupUtil.getDefaultRetentionPolicyId(deltaServiceName, moduleId);
                }
                catch (Exception ex)
                {
                        // The message names module, store and service so a failed lookup can be
                        // traced; the original exception is kept as the cause but is not passed to
                        // the logger.
                        String expMsg = "Exception occurred while getting RetentionPolicyID for module " + moduleId + " storeName " + storeName + " service " + deltaServiceName + " exMsg: " + ex.getMessage(); // No I18N
                        LOGGER.log(Level.SEVERE, expMsg);
                        throw new Exception(expMsg, ex);
                }
        }

        /**
         * Returns every policy row for the store and service, keyed by the decimal string of
         * MODULE_ID and including a "-1" key when an all-modules row exists. Unlike
         * getRetentionPolicyIdForModuleId no default is filled in, so an empty map means the pair
         * has no rows.
         */
        @Override
        public HashMap<String, Integer> getModuleVsRetentionPolicyIdMap(String storeName, String deltaServiceName) throws Exception
        {
                try
                {
                        HashMap<String, Integer> moduleVsRetentionConditionIdMap = new HashMap<String, Integer>();

                        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");

                        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DeltaIndexRetentionPolicy"));
                        selectQuery.addSelectColumn(new Column("DeltaIndexRetentionPolicy", "*"));
                        Criteria criteria = new Criteria(new Column("DeltaIndexRetentionPolicy", "STORE_NAME"), storeName, 0);
                        criteria = criteria.and(new Criteria(new Column("DeltaIndexRetentionPolicy", "DELTA_SERVICE_NAME"), deltaServiceName, 0));
                        selectQuery.setCriteria(criteria);

                        DataObject dataObject = persistence.get(selectQuery);
                        Iterator rowsIter = dataObject.getRows("DeltaIndexRetentionPolicy");

                        while (rowsIter.hasNext())
                        {
                                Row row = (Row) rowsIter.next();
                                String moduleId = String.valueOf(row.getLong("MODULE_ID"));
                                int retentionConditionId = row.getInt("POLICY_ID");

                                // If two rows produce the same key, the row iterated later
                                // overwrites the earlier one in the map.
                                moduleVsRetentionConditionIdMap.put(moduleId, retentionConditionId);
                        }

                        return moduleVsRetentionConditionIdMap;
                }
                catch (Exception ex)
                {
                        String expMsg = "Exception occurred while getting module vs retention condition id map for storeName " + storeName + " service " + deltaServiceName + " exMsg: " + ex.getMessage(); // No I18N
                        LOGGER.log(Level.SEVERE, expMsg);
                        throw new Exception(expMsg, ex);
                }
        }

        /**
         * Writes one policy row for store, service and module; passing "-1" as moduleId stores the
         * all-modules policy that getRetentionPolicyIdForModuleId falls back to.
         */
        @Override
        public void addToDeltaIndexRetentionPolicyTable(String storeName, String deltaServiceName, String moduleId, int newRetentionConditionId) throws Exception
        {
                try
                {
                        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");

                        // Sized for one row; ON_DUPLICATE_PK_UPDATE is the condition that governs
                        // a row whose primary key already exists.
                        InsertQueryImpl insertQuery = new InsertQueryImpl("DeltaIndexRetentionPolicy", 1, InsertQueryImpl.Condition.ON_DUPLICATE_PK_UPDATE); // No I18N
                        Row newRow = new Row("DeltaIndexRetentionPolicy");
                        newRow.set("STORE_NAME", storeName);
                        newRow.set("DELTA_SERVICE_NAME", deltaServiceName); // No I18N
                        // A non-numeric moduleId throws NumberFormatException here, before
                        // anything is written, and surfaces as the wrapped Exception below.
                        newRow.set("MODULE_ID", Long.parseLong(moduleId)); // No I18N
                        newRow.set("POLICY_ID", newRetentionConditionId); // No I18N
                        insertQuery.addRow(newRow);
                        persistence.add(insertQuery);
                }
                catch (Exception ex)
                {
                        String expMsg = "Exception occurred while adding to DeltaIndexRetentionPolicy table for deltaService : " + deltaServiceName + " storeName: " + storeName + " exMsg: " + ex.getMessage();
                        LOGGER.log(Level.SEVERE, expMsg);
                        throw new Exception(expMsg, ex);
                }
        }

        /**
         * Removes the policy row for exactly this store, service and module; deleting the "-1" row
         * removes the all-modules fallback, after which modules without their own row get the
         * utility's default.
         */
        @Override
        public void deleteFromDeltaIndexRetentionPolicyTableForModule(String storeName, String deltaServiceName, String moduleId) throws Exception
        {
                try
                {
                        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");

                        DeleteQueryImpl deleteQuery = new DeleteQueryImpl("DeltaIndexRetentionPolicy");
                        Criteria criteria = new Criteria(new Column("DeltaIndexRetentionPolicy", "STORE_NAME"), storeName, 0);
                        criteria = criteria.and(new Criteria(new Column("DeltaIndexRetentionPolicy", "DELTA_SERVICE_NAME"), deltaServiceName, 0));
                        // MODULE_ID is compared as a long, so moduleId must parse; a non-numeric
                        // value fails before the delete runs.
                        criteria = criteria.and(new Criteria(new Column("DeltaIndexRetentionPolicy", "MODULE_ID"), Long.parseLong(moduleId), 0));
                        deleteQuery.setCriteria(criteria);
                        // The delete's return value is discarded, so matching no row is not
                        // reported to the caller.
                        persistence.delete(deleteQuery);
                }
                catch (Exception ex)
                {
                        String expMsg = "Exception occurred while deleting from DeltaIndexRetentionPolicy table for deltaService : " + deltaServiceName + " storeName: " + storeName + " exMsg: " + ex.getMessage();
                        LOGGER.log(Level.SEVERE, expMsg);
                        throw new Exception(expMsg, ex);
                }
        }

        /**
         * Picks one store of the service whose operations row is still TO_BE_CLEANEDUP, or null
         * when none is pending. It only reads: the status is not changed here, so until
         * updateStatusInDeltaIndexCleanupOperationTable moves the row on, a later call can return
         * the same store.
         */
        @Override
        public String getAccountToCleanupForDeltaService(String deltaServiceName) throws Exception
        {
                try
                {
                        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");

                        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DeltaIndexCleanupOperations"));
                        selectQuery.addSelectColumn(new Column("DeltaIndexCleanupOperations", "*"));
                        // Together with the sort on LAST_ACTIVITY_TIME, this single-row range
                        // makes the row read the first one in that order.
                        selectQuery.setRange(new Range(0, 1));
                        Criteria criteria = new Criteria(new Column("DeltaIndexCleanupOperations", "DELTA_SERVICE_NAME"), deltaServiceName, 0);
                        criteria = criteria.and(new Criteria(new Column("DeltaIndexCleanupOperations", "CLEANUP_STATUS"), DeltaServiceConstants.DELTA_INDEX_CLEANUP_STATUS.TO_BE_CLEANEDUP.getStatusCode(), 0));
                        selectQuery.setCriteria(criteria);
                        selectQuery.addSortColumn(new SortColumn(new Column("DeltaIndexCleanupOperations", "LAST_ACTIVITY_TIME"), true)); // No I18N

                        DataObject dataObject = persistence.get(selectQuery);
                        Iterator iterator = dataObject.getRows("DeltaIndexCleanupOperations");

                        if(!iterator.hasNext())
                        {
                                // Null, not an exception, signals an empty queue for this service.
                                return null;
                        }

                        Row row = (Row)iterator.next();
                        return row.getString("STORE_NAME"); // No I18N
                }
                catch (Exception ex)
                {
                        String expMsg = "Exception occurred while getting account to cleanup for deltaService : " + deltaServiceName + " exMsg: " + ex.getMessage();
                        LOGGER.log(Level.SEVERE, expMsg);
                        throw new Exception(expMsg, ex);
                }
        }

        /**
         * Sets the status of the pair's operations row and stamps LAST_ACTIVITY_TIME with now in
         * the same update; that time is the column getOrphanAccountsFromDeltaIndexCleanupOperation
         * compares against its cutoff.
         */
        @Override
        public void updateStatusInDeltaIndexCleanupOperationTable(String storeName, String deltaServiceName, DeltaServiceConstants.DELTA_INDEX_CLEANUP_STATUS cleanupStatus) throws Exception
        {
                try
                {
                        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");

                        UpdateQueryImpl updateQuery = new UpdateQueryImpl("DeltaIndexCleanupOperations");
                        updateQuery.setUpdateColumn("LAST_ACTIVITY_TIME", System.currentTimeMillis());
                        updateQuery.setUpdateColumn("CLEANUP_STATUS", cleanupStatus.getStatusCode());
                        Criteria criteria = new Criteria(new Column("DeltaIndexCleanupOperations", "STORE_NAME"), storeName, 0);
                        criteria = criteria.and(new Criteria(new Column("DeltaIndexCleanupOperations", "DELTA_SERVICE_NAME"), deltaServiceName, 0));
                        updateQuery.setCriteria(criteria);
                        // The returned count is not checked, so an update that matches no row goes
                        // unnoticed here.
                        persistence.update(updateQuery);
                }
                catch (Exception ex)
                {
                        String expMsg = "Exception occurred while updating status for service : " + deltaServiceName + " storeName: " + storeName + " exMsg: " + ex.getMessage();
                        LOGGER.log(Level.SEVERE, expMsg);
                        throw new Exception(expMsg, ex);
                }
        }

        /**
         * Records a finished cleanup in the info table: LAST_CLEANUP_TIME becomes now and
         * IS_LOADED_FOR_CLEANUP is cleared. These are the two columns
         * fetchEligibleAccountsForDeltaIndexCleanup filters on, so the pair's next selection is
         * measured from this moment.
         */
        @Override
        public void updateLastCleanupTimeInDeltaIndexCleanupInfo(String storeName, String deltaServiceName) throws Exception
        {
                try
                {
                        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");

                        UpdateQueryImpl updateQuery = new UpdateQueryImpl("DeltaIndexCleanupInfo");
                        updateQuery.setUpdateColumn("LAST_CLEANUP_TIME", System.currentTimeMillis());
                        updateQuery.setUpdateColumn("IS_LOADED_FOR_CLEANUP", false);
                        Criteria criteria = new Criteria(new Column("DeltaIndexCleanupInfo", "STORE_NAME"), storeName, 0);
                        criteria = criteria.and(new Criteria(new Column("DeltaIndexCleanupInfo", "DELTA_SERVICE_NAME"), deltaServiceName, 0));
                        updateQuery.setCriteria(criteria);
                        persistence.update(updateQuery);
                }
                catch (Exception ex)
                {
                        String expMsg = "Exception occurred while updating last cleanup time for service : " + deltaServiceName + " storeName: " + storeName + " exMsg: " + ex.getMessage();
                        LOGGER.log(Level.SEVERE, expMsg);
                        throw new Exception(expMsg, ex);
                }
        }

        /**
         * Removes the pair's operations row and returns the count reported by persistence.delete,
         * which lets a caller tell whether a row was there.
         */
        @Override
        public int deleteFromDeltaIndexCleanupOperationTable(String storeName, String deltaServiceName) throws Exception
        {
                try
                {
                        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");

                        DeleteQueryImpl deleteQuery = new DeleteQueryImpl("DeltaIndexCleanupOperations");
                        Criteria criteria = new Criteria(new Column("DeltaIndexCleanupOperations", "STORE_NAME"), storeName, 0);
                        criteria = criteria.and(new Criteria(new Column("DeltaIndexCleanupOperations", "DELTA_SERVICE_NAME"), deltaServiceName, 0));
                        deleteQuery.setCriteria(criteria);
                        return persistence.delete(deleteQuery);
                }
                catch (Exception ex)
                {
                        String expMsg = "Exception occurred while deleting from delta index operation table for deltaService : " + deltaServiceName + " storeName: " + storeName + " exMsg: " + ex.getMessage();
                        LOGGER.log(Level.SEVERE, expMsg, ex);
                        throw new Exception(expMsg, ex);
                }
        }

        /**
         * Lists store and service pairs whose operations row is in STARTED_CLEANUP, filtered by
         * LAST_ACTIVITY_TIME against a cutoff a configured number of minutes before now.
         */
        @Override
        public List<Pair<String, String>> getOrphanAccountsFromDeltaIndexCleanupOperation() throws Exception
        {
                List<Pair<String, String>> orphanAccounts = new ArrayList<Pair<String, String>>();

                try
                {

                        // Minutes come from configuration with default "360" and are converted to
                        // milliseconds: 360 × 60 × 1 × 1000 = 21,600,000 ms, six hours. A
                        // non-numeric setting throws NumberFormatException, which is wrapped
                        // below.
                        long olderThanTimeInMillis = (Long.parseLong(SearchMigrationUtil.getConfValue("retry-cleanup-for-orphan-accounts-older-than-time-in-minutes", "360"))) * 60L * 1 * 1000L; // No I18n
                        // With the default, a call at time T compares activity times against T −
                        // 21,600,000, so the window moves with every call.
                        long lastActivityTimeOlderThan = System.currentTimeMillis() - olderThanTimeInMillis;

                        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");

                        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DeltaIndexCleanupOperations"));
                        // Only the two key columns are selected, since the result is just pairs.
                        selectQuery.addSelectColumn(new Column("DeltaIndexCleanupOperations", "STORE_NAME"));
                        selectQuery.addSelectColumn(new Column("DeltaIndexCleanupOperations", "DELTA_SERVICE_NAME"));
                        Criteria criteria = new Criteria(new Column("DeltaIndexCleanupOperations", "LAST_ACTIVITY_TIME"), lastActivityTimeOlderThan, 6);
                        criteria = criteria.and(new Criteria(new Column("DeltaIndexCleanupOperations", "CLEANUP_STATUS"), DeltaServiceConstants.DELTA_INDEX_CLEANUP_STATUS.STARTED_CLEANUP.getStatusCode(), 0)); // No I18N
                        selectQuery.setCriteria(criteria);

                        DataObject dataObject = persistence.get(selectQuery);
                        Iterator iterator = dataObject.getRows("DeltaIndexCleanupOperations");

                        while (iterator.hasNext())
                        {
                                Row row = (Row) iterator.next();
                                orphanAccounts.add(new Pair<String, String>(row.getString("STORE_NAME"), row.getString("DELTA_SERVICE_NAME")));
                        }

                        // An empty list, not null, is returned when nothing matches.
                        return orphanAccounts;
                }
                catch (Exception ex)
                {
                        String expMsg = "Exception occurred while getting orphan accounts from delta index cleanup operation table exMsg: " + ex.getMessage();
                        LOGGER.log(Level.SEVERE, expMsg, ex);
                        throw new Exception(expMsg, ex);
                }
        }

        /**
         * Returns up to noOfAccountsToFetch store names of the service that are not flagged as
         * loaded and whose LAST_CLEANUP_TIME passes the interval cutoff. Nothing is marked here;
         * loadAccountsInDeltaIndexCleanupOperationTable and
         * updateLoadedStateInDeltaIndexCleanupInfo are the calls that queue and flag them.
         */
        @Override
        public List<String> fetchEligibleAccountsForDeltaIndexCleanup(String deltaService, int noOfAccountsToFetch) throws Exception
        {
                try
                {
                        // The config key is built from the service name, so service "abc" reads
                        // "abc-index-cleanup-interval-in-days". The default of 7 days gives 7 × 24
                        // × 60 × 60 × 1000 = 604,800,000 ms.
                        long indexCleanupIntervalInMillis = Long.parseLong(SearchMigrationUtil.getConfValue(deltaService+"-index-cleanup-interval-in-days", "7")) * 24L * 60L * 60L * 1000L; // No I18n
                        long cleanupAccountsOlderThan = System.currentTimeMillis() - indexCleanupIntervalInMillis;

                        List<String> accountsToCleanup = new ArrayList<String>();

                        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");

                        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DeltaIndexCleanupInfo"));
                        selectQuery.addSelectColumn(new Column("DeltaIndexCleanupInfo", "STORE_NAME"));
                        selectQuery.addSelectColumn(new Column("DeltaIndexCleanupInfo", "DELTA_SERVICE_NAME"));
                        Criteria criteria = new Criteria(new Column("DeltaIndexCleanupInfo", "DELTA_SERVICE_NAME"), deltaService, 0); // No I18n
                        // LAST_CLEANUP_TIME is compared with now minus the interval, so the cutoff
                        // is recomputed on each call.
                        criteria = criteria.and(new Criteria(new Column("DeltaIndexCleanupInfo", "LAST_CLEANUP_TIME"), cleanupAccountsOlderThan, 6));
                        // Pairs already flagged as loaded are left out, which keeps a store from
                        // being selected again while that flag is still set.
                        criteria = criteria.and(new Criteria(new Column("DeltaIndexCleanupInfo", "IS_LOADED_FOR_CLEANUP"), false, 0)); // No I18n
                        selectQuery.setCriteria(criteria);
                        // The range caps the batch at the requested count, and the sort on
                        // STORE_NAME gives the batch a fixed order by store name.
                        selectQuery.setRange(new Range(0, noOfAccountsToFetch));
                        selectQuery.addSortColumn(new SortColumn("DeltaIndexCleanupInfo", "STORE_NAME", true)); // No I18n

                        DataObject dataObject = persistence.get(selectQuery);
                        Iterator iterator = dataObject.getRows("DeltaIndexCleanupInfo");

                        while (iterator.hasNext())
                        {
                                Row row = (Row) iterator.next();
                                // Only STORE_NAME goes into the result; the service is the one
                                // passed in.
                                accountsToCleanup.add(row.getString("STORE_NAME")); // No I18N
                        }

                        return accountsToCleanup;
                }
                catch (Exception ex)
                {
                        String expMsg = "Exception occurred while fetching eligible accounts for delta index cleanup for service : " + deltaService + " exMsg: " + ex.getMessage();
                        LOGGER.log(Level.SEVERE, expMsg, ex);
                        throw new Exception(expMsg, ex);
                }
        }

        /**
         * Queues each listed store for the service in the operations table with status
         * TO_BE_CLEANEDUP and the current time, sending all rows in one insert.
         */
        @Override
        public void loadAccountsInDeltaIndexCleanupOperationTable(String deltaServiceName, List<String> storeNamesToCleanup) throws Exception
        {
                try
                {
                        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");

                        // Sized to the list's length; a null list fails here with
                        // NullPointerException before any row is built. ON_DUPLICATE_PK_IGNORE is
                        // the condition applied when a store already has a row for this service.
                        InsertQueryImpl insertQuery = new InsertQueryImpl("DeltaIndexCleanupOperations", storeNamesToCleanup.size(), InsertQueryImpl.Condition.ON_DUPLICATE_PK_IGNORE);

                        for(String storeName : storeNamesToCleanup)
                        {
                                Row newRow = new Row("DeltaIndexCleanupOperations");
                                newRow.set("STORE_NAME", storeName);
                                newRow.set("DELTA_SERVICE_NAME", deltaServiceName); // No I18N
                                // currentTimeMillis is read per row, so rows in one batch can
                                // carry slightly different times;
                                // getAccountToCleanupForDeltaService sorts on this column.
                                newRow.set("LAST_ACTIVITY_TIME", System.currentTimeMillis()); // No I18N
                                newRow.set("CLEANUP_STATUS", DeltaServiceConstants.DELTA_INDEX_CLEANUP_STATUS.TO_BE_CLEANEDUP.getStatusCode()); // No I18N
                                insertQuery.addRow(newRow);
                        }

                        persistence.add(insertQuery);
                }
                catch (Exception ex)
                {
                        String expMsg = "Exception occurred while loading accounts in delta index cleanup operation table for service : " + deltaServiceName + " exMsg: " + ex.getMessage();
                        LOGGER.log(Level.SEVERE, expMsg, ex);
                        throw new Exception(expMsg, ex);
                }
        }

        /**
         * Sets IS_LOADED_FOR_CLEANUP for each listed store of the service; true keeps the stores
         * out of fetchEligibleAccountsForDeltaIndexCleanup, false lets that method select them
         * again.
         */
        @Override
        public void updateLoadedStateInDeltaIndexCleanupInfo(String deltaServiceName, List<String> storeNamesToCleanup, boolean isLoaded) throws Exception
        {
                try
                {
                        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");

                        // One update is issued per store; if one fails the loop stops there, so
                        // stores earlier in the list keep the new value and later ones keep the
                        // old.
                        for(String storeName : storeNamesToCleanup)
                        {
                                UpdateQueryImpl updateQuery = new UpdateQueryImpl("DeltaIndexCleanupInfo");
                                updateQuery.setUpdateColumn("IS_LOADED_FOR_CLEANUP", isLoaded);
                                Criteria criteria = new Criteria(new Column("DeltaIndexCleanupInfo", "STORE_NAME"), storeName, 0);
                                criteria = criteria.and(new Criteria(new Column("DeltaIndexCleanupInfo", "DELTA_SERVICE_NAME"), deltaServiceName, 0));
                                updateQuery.setCriteria(criteria);
                                persistence.update(updateQuery);
                        }
                }
                catch (Exception ex)
                {
                        String expMsg = "Exception occurred while updating loaded state for service : " + deltaServiceName + " exMsg: " + ex.getMessage();
                        LOGGER.log(Level.SEVERE, expMsg, ex);
                        throw new Exception(expMsg, ex);
                }
        }

        /**
         * Counts info rows per delta service whose LAST_CLEANUP_TIME passes the comparison with
         * lastAuditTime, mapping service name to count; a service with no qualifying rows is
         * absent from the map rather than mapped to zero.
         */
        @Override
        public HashMap<String, Integer> getAccountsCleanedAfterTime(long lastAuditTime) throws Exception {

                HashMap<String, Integer> serviceVsCleanupCount = new HashMap<String, Integer>();
                // RelationalAPI with an explicit connection is used here instead of a persistence
                // bean, and the grouped result is read from a DataSet.
                RelationalAPI relationalAPI = RelationalAPI.getInstance();

                // The try-with-resources closes the connection whether the query succeeds or
                // throws.
                try (Connection connection = relationalAPI.getConnection()) {

                        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DeltaIndexCleanupInfo"));
                        selectQuery.addSelectColumn(new Column("DeltaIndexCleanupInfo", "DELTA_SERVICE_NAME"));
                        // Counting DELTA_SERVICE_NAME within groups of that same column yields the
                        // rows per service; CHANGE_COUNT is the alias read back from the DataSet.
                        Column countCol = new Column("DeltaIndexCleanupInfo", "DELTA_SERVICE_NAME").count();
                        countCol.setColumnAlias("CHANGE_COUNT");
                        selectQuery.addSelectColumn(countCol);
                        selectQuery.addGroupByColumn(new Column("DeltaIndexCleanupInfo","DELTA_SERVICE_NAME"));
                        selectQuery.setCriteria(new Criteria(new Column("DeltaIndexCleanupInfo", "LAST_CLEANUP_TIME"), lastAuditTime, 4));

                        DataSet dataSet = relationalAPI.executeQuery(selectQuery, connection);

                        while (dataSet.next()) {
                                serviceVsCleanupCount.put(dataSet.getString("DELTA_SERVICE_NAME"), dataSet.getInt("CHANGE_COUNT"));
                        }

                } catch (Exception ex) {
                        String expMsg = "Exception while getting delta index accounts cleaned up after: " + lastAuditTime + " exMsg: " + ex.getMessage();
                        LOGGER.log(Level.SEVERE, expMsg, ex);
                        throw new Exception(expMsg, ex);
                }

                // Returned outside the try; on any failure the method throws instead, so a partly
                // filled map is never handed back.
                return serviceVsCleanupCount;
        }

        /**
         * Registers a store and service in the info table with LAST_CLEANUP_TIME set to now and
         * the loaded flag false, so the interval check in
         * fetchEligibleAccountsForDeltaIndexCleanup is measured from registration.
         */
        @Override
        public void addToDeltaIndexCleanupInfo(String storeName, String deltaServiceName) throws Exception {
                try {
                        // This method looks up ZSPurePersistenceLite-NT, as do
                        // updateLastActivityTimeInDeltaCleanupOperation, the two-argument retry
                        // method and getFailedAccountsFromDeltaIndexCleanupOperations; the rest
                        // use PurePersistenceLite.
                        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
                        InsertQueryImpl insertQuery = new InsertQueryImpl("DeltaIndexCleanupInfo", 1, InsertQueryImpl.Condition.ON_DUPLICATE_PK_IGNORE);
                        Row rw = new Row("DeltaIndexCleanupInfo");
                        rw.set("STORE_NAME", storeName); // No I18N
                        rw.set("DELTA_SERVICE_NAME", deltaServiceName); // No I18N
                        rw.set("LAST_CLEANUP_TIME", System.currentTimeMillis()); // No I18N
                        rw.set("IS_LOADED_FOR_CLEANUP", false); // No I18N
                        insertQuery.addRow(rw);
                        persistence.add(insertQuery);
                        LOGGER.log(Level.INFO, "Added storeName {0} service {1} to DeltaIndexCleanupInfo table", new Object[]{storeName, deltaServiceName});
                } catch (Exception ex) {
                        String expMsg = "Exception occurred while adding storeName " + storeName + " service " + deltaServiceName + " to DeltaIndexCleanupInfo table";
                        // This log line carries neither the exception nor its message; the cause
                        // travels only in the thrown wrapper.
                        LOGGER.log(Level.SEVERE, expMsg);
                        throw new Exception(expMsg, ex);
                }
        }

        /**
         * Removes the pair's info row so fetchEligibleAccountsForDeltaIndexCleanup no longer sees
         * it; any operations row for the pair is left as it is.
         */
        @Override
        public void deleteFromDeltaIndexCleanupInfo(String storeName, String deltaServiceName) throws Exception {
                try {
                        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");
                        DeleteQueryImpl deleteQuery = new DeleteQueryImpl("DeltaIndexCleanupInfo");
                        Criteria criteria = new Criteria(new Column("DeltaIndexCleanupInfo", "STORE_NAME"), storeName, 0); // No I18N
                        criteria = criteria.and(new Criteria(new Column("DeltaIndexCleanupInfo", "DELTA_SERVICE_NAME"), deltaServiceName, 0)); // No I18N
                        deleteQuery.setCriteria(criteria);
                        persistence.delete(deleteQuery);
                        LOGGER.log(Level.INFO, "Deleted storeName {0} service {1} from DeltaIndexCleanupInfo table", new Object[]{storeName, deltaServiceName});
                } catch (Exception ex) {
                        String expMsg = "Exception occurred while deleting storeName " + storeName + " service " + deltaServiceName + " from DeltaIndexCleanupInfo table";
                        LOGGER.log(Level.SEVERE, expMsg);
                        throw new Exception(expMsg, ex);
                }
        }

        /**
         * True only when the pair's operations row is in STARTED_CLEANUP; a row in TO_BE_CLEANEDUP
         * or FAILED, or no row at all, gives false.
         */
        @Override
        public boolean isAccountAlreadyLoadedForCleanup(String storeName, String deltaServiceName) throws Exception {
                try {
                        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");
                        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DeltaIndexCleanupOperations")); // No I18N
                        selectQuery.addSelectColumn(new Column("DeltaIndexCleanupOperations", "STORE_NAME")); // No I18N
                        selectQuery.addSelectColumn(new Column("DeltaIndexCleanupOperations", "DELTA_SERVICE_NAME")); // No I18N
                        Criteria criteria = new Criteria(new Column("DeltaIndexCleanupOperations", "STORE_NAME"), storeName, 0); // No I18N
                        criteria = criteria.and(new Criteria(new Column("DeltaIndexCleanupOperations", "DELTA_SERVICE_NAME"), deltaServiceName, 0)); // No I18N
                        criteria = criteria.and(new Criteria(new Column("DeltaIndexCleanupOperations", "CLEANUP_STATUS"), DeltaServiceConstants.DELTA_INDEX_CLEANUP_STATUS.STARTED_CLEANUP.getStatusCode(), 0)); // No I18N
                        selectQuery.setCriteria(criteria);
                        DataObject dataObject = persistence.get(selectQuery);
                        // size counts the fetched rows of this table, so any matching row yields
                        // true.
                        return dataObject.size("DeltaIndexCleanupOperations") > 0; // No I18N
                } catch (Exception ex) {
                        String expMsg = "Exception occurred while checking if storeName " + storeName + " service " + deltaServiceName + " is in cleanup";
                        LOGGER.log(Level.SEVERE, expMsg);
                        throw new Exception(expMsg, ex);
                }
        }

        /**
         * Refreshes only LAST_ACTIVITY_TIME and leaves the status untouched; this is the column
         * getOrphanAccountsFromDeltaIndexCleanupOperation filters STARTED_CLEANUP rows on, so
         * refreshing it during a long cleanup changes whether the row is listed there.
         */
        @Override
        public void updateLastActivityTimeInDeltaCleanupOperation(String storeNameToCleanup, String deltaServiceName) throws Exception {
                try {
                        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
                        UpdateQueryImpl updateQuery = new UpdateQueryImpl("DeltaIndexCleanupOperations"); // No I18N
                        updateQuery.setUpdateColumn("LAST_ACTIVITY_TIME", System.currentTimeMillis()); // No I18N
                        Criteria criteria = new Criteria(new Column("DeltaIndexCleanupOperations", "STORE_NAME"), storeNameToCleanup, 0); // No I18N
                        criteria = criteria.and(new Criteria(new Column("DeltaIndexCleanupOperations", "DELTA_SERVICE_NAME"), deltaServiceName, 0)); // No I18N
                        updateQuery.setCriteria(criteria);
                        persistence.update(updateQuery);
                } catch (Exception ex) {
                        String expMsg = "Exception occurred while updating last activity time for storeName " + storeNameToCleanup + " service " + deltaServiceName + " in cleanup operation table";
                        LOGGER.log(Level.SEVERE, expMsg);
                        throw new Exception(expMsg, ex);
                }
        }

        /**
         * Delegates with a null store, which widens the retry to every failed store of the
         * service.
         */
        @Override
        public void retryFailedAccountsInDeltaIndexCleanupOperations(String deltaServiceName) throws Exception {
                retryFailedAccountsInDeltaIndexCleanupOperations(null, deltaServiceName);
        }

        /**
         * Moves FAILED operations rows of the service back to TO_BE_CLEANEDUP so
         * getAccountToCleanupForDeltaService can pick them again; rows in any other status are
         * untouched.
         */
        @Override
        public void retryFailedAccountsInDeltaIndexCleanupOperations(String storeName, String deltaServiceName) throws Exception {
                try {
                        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
                        UpdateQueryImpl updateQuery = new UpdateQueryImpl("DeltaIndexCleanupOperations"); // No I18N
                        // Only the status changes; LAST_ACTIVITY_TIME keeps its previous value,
                        // and that value decides where the row falls in the sort of
                        // getAccountToCleanupForDeltaService.
                        updateQuery.setUpdateColumn("CLEANUP_STATUS", DeltaServiceConstants.DELTA_INDEX_CLEANUP_STATUS.TO_BE_CLEANEDUP.getStatusCode()); // No I18N
                        Criteria criteria = new Criteria(new Column("DeltaIndexCleanupOperations", "DELTA_SERVICE_NAME"), deltaServiceName, 0); // No I18N
                        criteria = criteria.and(new Criteria(new Column("DeltaIndexCleanupOperations", "CLEANUP_STATUS"), DeltaServiceConstants.DELTA_INDEX_CLEANUP_STATUS.FAILED.getStatusCode(), 0)); // No I18N
                        // The store filter is added only when a store is given; null means all
                        // failed stores of the service.
                        if(storeName != null){
                                criteria = criteria.and(new Criteria(new Column("DeltaIndexCleanupOperations", "STORE_NAME"), storeName, 0)); // No I18N
                        }
                        updateQuery.setCriteria(criteria);
                        persistence.update(updateQuery);
                } catch (Exception ex) {
                        String expMsg = "Exception occurred while retrying failed accounts for storeName " + storeName + " service " + deltaServiceName + " in cleanup operation table";
                        LOGGER.log(Level.SEVERE, expMsg);
                        throw new Exception(expMsg, ex);
                }
        }

        /**
         * Lists every FAILED operations row across all services as store and service pairs; an
         * empty list means no row is in FAILED.
         */
        @Override
        public List<Pair<String, String>> getFailedAccountsFromDeltaIndexCleanupOperations() throws Exception {
                List<Pair<String, String>> failedAccountsList = new ArrayList<Pair<String, String>>();
                try {
                        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
                        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DeltaIndexCleanupOperations")); // No I18N
                        selectQuery.addSelectColumn(new Column("DeltaIndexCleanupOperations", "*")); // No I18N
                        selectQuery.setCriteria(new Criteria(new Column("DeltaIndexCleanupOperations", "CLEANUP_STATUS"), DeltaServiceConstants.DELTA_INDEX_CLEANUP_STATUS.FAILED.getStatusCode(), 0)); // No I18N
                        DataObject dataObject = persistence.get(selectQuery);
                        Iterator rowsIter = dataObject.getRows("DeltaIndexCleanupOperations"); // No I18N
                        while (rowsIter.hasNext()) {
                                Row row = (Row) rowsIter.next();
                                failedAccountsList.add(new Pair<String, String>(row.getString("STORE_NAME"), row.getString("DELTA_SERVICE_NAME"))); // No I18N
                        }
                        return failedAccountsList;
                } catch (Exception ex) {
                        String expMsg = "Exception occurred while getting failed accounts from DeltaIndexCleanupOperations table";
                        LOGGER.log(Level.SEVERE, expMsg);
                        throw new Exception(expMsg, ex);
                }
        }
}
