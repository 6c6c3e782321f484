/*
 * Stores and reads index-sharding settings in two tables through the persistence bean
 * "CachedDFSPathSuffixPersistence", which each method looks up again on every call.
 * IndexShardAccountsInfo holds one row per store and service with main/DR flags and a
 * parallel-index state; IndexShardModulesInfo holds rows per store, service and module with a DFS
 * path suffix and its own main/DR flags. Rows must be inserted first (addShardAccount,
 * addIndexShard), because the enable, disable and state methods only update rows that already
 * exist and silently change nothing otherwise. Reads come back either as
 * ShardAccountsInfo/ShardModulesInfo objects or as JSON arrays, and the account listing can
 * trigger a rate-limited alert mail when a service has many sharded accounts.
 */
package com.adventnet.zoho.search.mgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.IndexShardMgmtBean;
import com.adventnet.zoho.search.shard.ShardAccountsInfo;
import com.adventnet.zoho.search.shard.ShardModulesInfo;
import com.adventnet.zoho.search.util.AuditMailUtil;
import com.adventnet.zoho.search.util.FrameworkRedisUtil;
import com.adventnet.zoho.search.util.MailUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class IndexShardMgmtBeanImpl implements IndexShardMgmtBean {
    private static final Logger LOGGER = Logger.getLogger(IndexShardMgmtBeanImpl.class.getName());
    /**
     * Column name shared by the parallel-index update, the JSON export and the ShardAccountsInfo
     * mapping, so all three read and write the same column.
     */
    private static final String IS_PARALLEL_INDEX_ENABLED = "IS_PARALLEL_INDEX_ENABLED";

    @Override
    public List<ShardAccountsInfo> getIndexShardInfoList(String serviceName) throws Exception {
        // Starts empty and stays empty when the service has no rows, so callers get an empty list
        // rather than null.
        List<ShardAccountsInfo> shardAccountsInfoList = new ArrayList<ShardAccountsInfo>();
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedDFSPathSuffixPersistence", "searchdb");
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("IndexShardAccountsInfo"));
            // Only rows of the given service are read; accounts of other services never reach the
            // threshold count below.
            Criteria criteria = new Criteria(new Column("IndexShardAccountsInfo", "SERVICE_NAME"),
                    serviceName, 0);
            selectQuery.setCriteria(criteria);
            selectQuery.addSelectColumn(new Column("IndexShardAccountsInfo", "*"));
            DataObject dataObject = persistence.get(selectQuery);
            if (!dataObject.isEmpty()) {
                // The limit comes from configuration, with "500" handed to getConfValue as the
                // default; a non-numeric value makes parseInt throw, which is logged and rethrown
                // by the catch below.
                int thresholdLimit = Integer.parseInt(SearchGridUtil.getConfValue("send-mail-for-sharded-accounts-limit", "500"));
                // The check is inclusive, so with a limit of 500 a service with 500 rows triggers
                // the alert and one with 499 does not; the rows are still returned either way.
                if(dataObject.size("IndexShardAccountsInfo") >= thresholdLimit){
                    LOGGER.log(Level.WARNING, "IndexShard Accounts Info reached threshold for the service ", serviceName);
                    // Failures inside the mail helper are caught there, so an alert problem never
                    // stops the listing.
                    sendCacheOverloadAlertMail(serviceName);
                }

                Iterator iterator = dataObject.getRows("IndexShardAccountsInfo");
                while (iterator.hasNext()) {
                    Row row = (Row)iterator.next();
                    // Each row is converted by getShardAccountInfoObj, in the order the DataObject
                    // yields them; no sort is set on the query.
                    shardAccountsInfoList.add(getShardAccountInfoObj(row));
                }
            }
            return shardAccountsInfoList;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while checking ShardEnabled", ex.getStackTrace());
            throw ex;
        }
    }

    @Override
    public void addShardAccount(String storeName, String serviceName) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedDFSPathSuffixPersistence", "searchdb");
        DataObject dataObj = persistence.constructDataObject();
        // Only store and service are set, so the main/DR flags and parallel-index state keep
        // whatever the table supplies by default until the enable or update methods change them.
        Row row = new Row("IndexShardAccountsInfo");
        row.set("STORE_NAME", storeName);
        row.set("SERVICE_NAME", serviceName);
        dataObj.addRow(row);
        // Inserting a second row for the same store and service is left to the table's own key
        // rules; nothing here checks for an existing row.
        persistence.add(dataObj);
        LOGGER.log(Level.INFO, "data added to MetaShardInfo - storeName= {0}, serviceName= {1}", new Object[]{storeName, serviceName});
    }

    @Override
    public void enableSharding(String storeName, String serviceName, int clientType) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedDFSPathSuffixPersistence", "searchdb");
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("IndexShardAccountsInfo");

        // Store and service together select the account row; if no row matches, the update affects
        // nothing and no error is raised here.
        Criteria criteria = new Criteria(new Column("IndexShardAccountsInfo", "STORE_NAME"), storeName, 0, false);
        criteria = criteria.and(new Criteria(new Column("IndexShardAccountsInfo", "SERVICE_NAME"), serviceName, 0, false));
        updateQuery.setCriteria(criteria);

        // clientType 2 sets IS_MAIN_ENABLED; every other value, including unexpected ones, sets
        // IS_DR_ENABLED, so only one flag changes per call.
        updateQuery.setUpdateColumn( clientType == 2 ? "IS_MAIN_ENABLED" : "IS_DR_ENABLED", true);
        persistence.update(updateQuery);
    }

    @Override
    public void disableSharding(String storeName, String serviceName, int clientType) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedDFSPathSuffixPersistence", "searchdb");
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("IndexShardAccountsInfo");

        Criteria criteria = new Criteria(new Column("IndexShardAccountsInfo", "STORE_NAME"), storeName, 0, false);
        criteria = criteria.and(new Criteria(new Column("IndexShardAccountsInfo", "SERVICE_NAME"), serviceName, 0, false));
        updateQuery.setCriteria(criteria);

        // Mirrors enableSharding with false, using the same clientType rule to pick the column.
        updateQuery.setUpdateColumn(clientType == 2 ? "IS_MAIN_ENABLED" : "IS_DR_ENABLED", false);
        persistence.update(updateQuery);
    }

    @Override
    public void deleteSharding(String storeName, String serviceName) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedDFSPathSuffixPersistence", "searchdb");

        Criteria criteria = new Criteria(new Column("IndexShardAccountsInfo", "STORE_NAME"), storeName, 0, false);
        criteria = criteria.and(new Criteria(new Column("IndexShardAccountsInfo", "SERVICE_NAME"), serviceName, 0, false));
        // Deletes the matching account row only; module rows in IndexShardModulesInfo for the same
        // store and service are removed separately by removeShardConfig or deleteModuleSharding.
        persistence.delete(criteria);
    }

    @Override
    public void updateParallelIndexState(String storeName, String serviceName, int transitionState) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedDFSPathSuffixPersistence", "searchdb");
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("IndexShardAccountsInfo");

        Criteria criteria = new Criteria(new Column("IndexShardAccountsInfo", "STORE_NAME"), storeName, 0, false);
        criteria = criteria.and(new Criteria(new Column("IndexShardAccountsInfo", "SERVICE_NAME"), serviceName, 0, false));
        updateQuery.setCriteria(criteria);

        // The state is stored as the given int without range checks; getShardAccountInfoObj later
        // reads it back as an Integer.
        updateQuery.setUpdateColumn(IS_PARALLEL_INDEX_ENABLED, transitionState);
        persistence.update(updateQuery);
    }

    @Override
    public JSONArray getShardAccountsInfo() throws Exception {
        // Reads every account row of every service with no criteria, unlike getIndexShardInfoList
        // which filters by service and returns objects.
        String tableName = "IndexShardAccountsInfo";
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedDFSPathSuffixPersistence", "searchdb");
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
        selectQuery.addSelectColumn(new Column(tableName, "*"));
        DataObject dataObject = persistence.get(selectQuery);
        JSONArray dataArray = new JSONArray();
        // A fresh JSONObject is made per row, so entries in the array never share state.
        JSONObject rowVals = null;
        Iterator rowIter = dataObject.getRows(tableName);
        // No isEmpty check is needed: an empty result gives an iterator with no rows and an empty
        // array is returned.
        while (rowIter.hasNext()) {
            Row rowObj = (Row) rowIter.next();
            rowVals = new JSONObject();
            // org.json drops a key when put is given a null value, so a null column is missing
            // from that row's object rather than present as null.
            rowVals.put("STORE_NAME", rowObj.get("STORE_NAME"));
            rowVals.put("SERVICE_NAME", rowObj.get("SERVICE_NAME"));
            rowVals.put("IS_MAIN_ENABLED", rowObj.get("IS_MAIN_ENABLED"));
            rowVals.put("IS_DR_ENABLED", rowObj.get("IS_DR_ENABLED"));
            rowVals.put(IS_PARALLEL_INDEX_ENABLED, rowObj.get(IS_PARALLEL_INDEX_ENABLED));
            dataArray.put(rowVals);
        }
        return dataArray;
    }

    @Override
    public void enableModuleSharding(String storeName, String serviceName, String moduleId,  int clientType) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedDFSPathSuffixPersistence", "searchdb");
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("IndexShardModulesInfo");

        Criteria criteria = new Criteria(new Column("IndexShardModulesInfo", "STORE_NAME"), storeName, 0, false);
        criteria = criteria.and(new Criteria(new Column("IndexShardModulesInfo", "SERVICE_NAME"), serviceName, 0, false));
        // The module id narrows the update to one module's row, leaving the account row and other
        // modules untouched.
        criteria = criteria.and(new Criteria(new Column("IndexShardModulesInfo", "MODULE_ID"), moduleId, 0, false));
        updateQuery.setCriteria(criteria);

        // Same clientType rule as the account methods: 2 picks IS_MAIN_ENABLED, anything else
        // IS_DR_ENABLED.
        updateQuery.setUpdateColumn(clientType == 2 ? "IS_MAIN_ENABLED" : "IS_DR_ENABLED", true);
        persistence.update(updateQuery);
    }

    @Override
    public void disableModuleSharding(String storeName, String serviceName, String moduleId, int clientType) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedDFSPathSuffixPersistence", "searchdb");
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("IndexShardModulesInfo");

        Criteria criteria = new Criteria(new Column("IndexShardModulesInfo", "STORE_NAME"), storeName, 0, false);
        criteria = criteria.and(new Criteria(new Column("IndexShardModulesInfo", "SERVICE_NAME"), serviceName, 0, false));
        criteria = criteria.and(new Criteria(new Column("IndexShardModulesInfo", "MODULE_ID"), moduleId, 0, false));
        updateQuery.setCriteria(criteria);

        // Clears the chosen flag for the single module row; the DFS path suffix stays, so a later
        // enable reuses it.
        updateQuery.setUpdateColumn(clientType == 2 ? "IS_MAIN_ENABLED" : "IS_DR_ENABLED", false);
        persistence.update(updateQuery);
    }

    @Override
    public void deleteModuleSharding(String storeName, String serviceName, String moduleId) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedDFSPathSuffixPersistence", "searchdb");

        Criteria criteria = new Criteria(new Column("IndexShardModulesInfo", "STORE_NAME"), storeName, 0, false);
        criteria = criteria.and(new Criteria(new Column("IndexShardModulesInfo", "SERVICE_NAME"), serviceName, 0, false));
        criteria = criteria.and(new Criteria(new Column("IndexShardModulesInfo", "MODULE_ID"), moduleId, 0, false));
        // Removes only the row for this module; the other modules and the account row remain.
        persistence.delete(criteria);
    }

    @Override
    public boolean removeShardConfig(String storeName, String serviceName) throws Exception {
        // Returns true when the delete completes; any failure is thrown instead, so false is never
        // returned by this path.
        return executeShardDeleteInDB(storeName, serviceName);
    }

    @Override
    public JSONArray getShardModulesInfo() throws Exception {
        try {
            String tableName = "IndexShardModulesInfo";
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedDFSPathSuffixPersistence", "searchdb");
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            selectQuery.addSelectColumn(new Column(tableName, "*"));
            DataObject dataObject = persistence.get(selectQuery);
            JSONArray dataArray = new JSONArray();
            JSONObject rowVals = null;
            Iterator rowIter = dataObject.getRows(tableName);
            while (rowIter.hasNext()) {
                Row rowObj = (Row) rowIter.next();
                rowVals = new JSONObject();
                rowVals.put("STORE_NAME", rowObj.get("STORE_NAME"));
                rowVals.put("SERVICE_NAME", rowObj.get("SERVICE_NAME"));
                rowVals.put("MODULE_ID", rowObj.get("MODULE_ID"));
                // The path suffix is exported as stored, next to the flags, so callers can see
                // where each module's shard lives.
                rowVals.put("DFS_PATH_SUFFIX", rowObj.get("DFS_PATH_SUFFIX"));
                rowVals.put("IS_MAIN_ENABLED", rowObj.get("IS_MAIN_ENABLED"));
                rowVals.put("IS_DR_ENABLED", rowObj.get("IS_DR_ENABLED"));
                dataArray.put(rowVals);
            }
            return dataArray;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while getDFSPathSuffixForModule", ex);
            throw ex;
        }
    }

    @Override
    public JSONArray getShardModulesInfo(String servicename, String storename) throws Exception {
        try {
            String tableName = "IndexShardModulesInfo";
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedDFSPathSuffixPersistence", "searchdb");
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            selectQuery.addSelectColumn(new Column(tableName, "*"));

            // Both criteria are combined with and, so only modules of that store within that
            // service are returned.
            Criteria criteria = new Criteria(new Column(tableName, "SERVICE_NAME"), servicename, 0);
            criteria = criteria.and(new Criteria(new Column(tableName, "STORE_NAME"), storename, 0));
            selectQuery.setCriteria(criteria);

            DataObject dataObject = persistence.get(selectQuery);
            JSONArray dataArray = new JSONArray();
            JSONObject rowVals = null;
            Iterator rowIter = dataObject.getRows(tableName);
            while (rowIter.hasNext()) {
                Row rowObj = (Row) rowIter.next();
                rowVals = new JSONObject();
                rowVals.put("STORE_NAME", rowObj.get("STORE_NAME"));
                rowVals.put("SERVICE_NAME", rowObj.get("SERVICE_NAME"));
                rowVals.put("MODULE_ID", rowObj.get("MODULE_ID"));
                rowVals.put("DFS_PATH_SUFFIX", rowObj.get("DFS_PATH_SUFFIX"));
                rowVals.put("IS_MAIN_ENABLED", rowObj.get("IS_MAIN_ENABLED"));
                rowVals.put("IS_DR_ENABLED", rowObj.get("IS_DR_ENABLED"));
                dataArray.put(rowVals);
            }
            return dataArray;
        } catch (Exception ex) {
            // The store and service are logged with the exception so a failure can be tied to the
            // queried pair before it is rethrown.
            LOGGER.log(Level.SEVERE, "Exception while getDFSPathSuffixForModule of Storename => {0}, Servicename => {1} \n Exception : {2}", new Object[]{storename, servicename, ex});
            throw ex;
        }
    }

    @Override
    public void addIndexShard(String storeName, String serviceName, String moduleID, String shardPath) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedDFSPathSuffixPersistence", "searchdb");
        DataObject dataObj = persistence.constructDataObject();
        Row row = new Row("IndexShardModulesInfo");
        row.set("STORE_NAME", storeName);
        row.set("SERVICE_NAME", serviceName);
        row.set("MODULE_ID", moduleID);
        // The caller's shard path is kept as the DFS path suffix that readers later return through
        // ShardModulesInfo.setShardPath.
        row.set("DFS_PATH_SUFFIX", shardPath);
        // A new module starts with both flags false, so it is not treated as sharded until
        // enableModuleSharding runs for a client type.
        row.set("IS_MAIN_ENABLED", false);
        row.set("IS_DR_ENABLED", false);
        dataObj.addRow(row);
        persistence.add(dataObj);
        LOGGER.log(Level.INFO, "data added to DFSPathInfo - storeName= {0}, serviceName= {1} moduleId= {2} dfsPathSuffix= {3}", new Object[]{storeName, serviceName,moduleID,shardPath});
    }

    @Override
    public List<ShardModulesInfo> getIndexShardList(String storeName, String serviceName, int clientType, boolean isEnabled) throws Exception {
        List<ShardModulesInfo> shardInfoList = new ArrayList<ShardModulesInfo>();
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedDFSPathSuffixPersistence", "searchdb");
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("IndexShardModulesInfo"));
        Criteria criteria = new Criteria(new Column("IndexShardModulesInfo", "STORE_NAME"), storeName, 0, false);
        criteria = criteria.and(new Criteria(new Column("IndexShardModulesInfo", "SERVICE_NAME"), serviceName, 0, false));
        // The flag column follows clientType and is compared with isEnabled; for example
        // clientType 2 with isEnabled true returns modules whose IS_MAIN_ENABLED is true, while
        // clientType 1 with false returns modules whose IS_DR_ENABLED is false.
        criteria = criteria.and(new Criteria(new Column("IndexShardModulesInfo", getGridConstants(clientType)), Boolean.valueOf(isEnabled), 0, false));
        selectQuery.addSelectColumn(new Column("IndexShardModulesInfo", "*"));
        selectQuery.setCriteria(criteria);
        DataObject dataObject = persistence.get(selectQuery);
        if (!dataObject.isEmpty()) {
            Iterator rows = dataObject.getRows("IndexShardModulesInfo");
            Row row;
            while (rows.hasNext()) {
                row = (Row) rows.next();
                shardInfoList.add(getShardModulesInfoObj(row));
            }
        }
        // Empty when nothing matches, never null.
        return shardInfoList;
    }

    @Override
    public ShardModulesInfo getIndexShardInfo(String storeName, String serviceName, String moduleId) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedDFSPathSuffixPersistence", "searchdb");
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("IndexShardModulesInfo"));
        Criteria criteria = new Criteria(new Column("IndexShardModulesInfo", "STORE_NAME"), storeName, 0, false);
        criteria = criteria.and(new Criteria(new Column("IndexShardModulesInfo", "SERVICE_NAME"), serviceName, 0, false));
        criteria = criteria.and(new Criteria(new Column("IndexShardModulesInfo", "MODULE_ID"), moduleId, 0, false));
        selectQuery.addSelectColumn(new Column("IndexShardModulesInfo", "*"));
        selectQuery.setCriteria(criteria);
        // The range limits the result to one row, so even if several rows match only the first,
        // after sorting by STORE_NAME ascending, is returned.
        selectQuery.setRange(new Range(0, 1));
        selectQuery.addSortColumn(new SortColumn("IndexShardModulesInfo", "STORE_NAME", true));
        DataObject dataObject = persistence.get(selectQuery);
        // With no matching row the method returns null, which callers must check before using the
        // result.
        if (!dataObject.isEmpty()) {
            Iterator rows = dataObject.getRows("IndexShardModulesInfo");
            // Safe to call next once because a non-empty DataObject has at least one row of this
            // table here.
            Row row = (Row) rows.next();
            return getShardModulesInfoObj(row);
        }
        return null;
    }

    /**
     * Store and service are cast straight to String, so null columns stay null, unlike the module
     * mapping below.
     */
    private ShardAccountsInfo getShardAccountInfoObj(Row row) {
        String storeName = (String) row.get("STORE_NAME");
        String serviceName = (String) row.get("SERVICE_NAME");
        ShardAccountsInfo shardInfo = new ShardAccountsInfo(storeName, serviceName);
        shardInfo.setIsDRSharded((Boolean) row.get("IS_DR_ENABLED"));
        shardInfo.setIsMainSharded((Boolean) row.get("IS_MAIN_ENABLED"));
        // The column is read as an Integer, matching the int written by updateParallelIndexState.
        shardInfo.setParallelIndexState((Integer) row.get(IS_PARALLEL_INDEX_ENABLED));
        return shardInfo;
    }

    /**
     * Sends at most one alert per configured wait interval; the two configuration names tell
     * AuditMailUtil where the last send time and the interval are kept.
     */
    private void sendCacheOverloadAlertMail(String serviceName) {

        try {
            String lastMailSentConfName = "shard-accounts-overload-notified-previously-at";
            String waitTimeConfName = "time-interval-in-min-between-last-shard-accounts-overload-mail-alert";
            boolean isMailAllowed = AuditMailUtil.isMailSendingAllowed(lastMailSentConfName, waitTimeConfName);
            if (isMailAllowed) {
                String subject = "Index Sharded accounts reached threshold (" + SearchGridConstants.sendMailForShardedAccountsLimit
                        + ") for service - " + serviceName;
                // The send time is recorded in the Redis CONFIG group before the mail goes out,
                // under the same name given to isMailSendingAllowed above.
                FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, lastMailSentConfName,
                        "" + System.currentTimeMillis());
                // The recipient is read from the ERROR_NOTIFY_EMAIL search system property and the
                // mail body is empty; the subject carries the limit and service.
                MailUtil.sendEmail(SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"), subject, "", "Alert");
            }
        } catch(Exception ex) {
            // The exception is logged and swallowed so the caller's listing carries on even when
            // the mail cannot be sent.
            LOGGER.log(Level.SEVERE, "Exception while sending mail alerts for IndexSharded account for service - {0}", new Object[]{serviceName});
        }
    }

    private ShardModulesInfo getShardModulesInfoObj(Row row) {
        // String concatenation turns a null column into the text "null" instead of null, so
        // ShardModulesInfo never receives null ids or path.
        String storeName = "" + row.get("STORE_NAME");
        String serviceName = "" + row.get("SERVICE_NAME");
        String moduleId = "" + row.get("MODULE_ID");

        ShardModulesInfo shardInfo = new ShardModulesInfo(storeName, serviceName, moduleId);
        shardInfo.setShardPath("" + row.get("DFS_PATH_SUFFIX"));
        // The flags are cast as Booleans without conversion, so they reach ShardModulesInfo as
        // read from the row.
        shardInfo.setIsDRSharded((Boolean) row.get("IS_DR_ENABLED"));
        shardInfo.setIsMainSharded((Boolean) row.get("IS_MAIN_ENABLED"));
        return shardInfo;
    }
    /**
     * Single place mapping clientType to a flag column: 2 gives IS_MAIN_ENABLED and every other
     * value IS_DR_ENABLED; getIndexShardList uses it for filtering.
     */
    protected static String getGridConstants(int clientType) {
        return clientType == 2 ? "IS_MAIN_ENABLED" : "IS_DR_ENABLED";
    }

    /**
     * Deletes every module row of the store and service at once, whatever the module id or flag
     * values; the account row is not touched.
     */
    private boolean executeShardDeleteInDB(String storeName, String serviceName) throws Exception {
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedDFSPathSuffixPersistence", "searchdb");
            DeleteQueryImpl deleteQuery = new DeleteQueryImpl(new Table("IndexShardModulesInfo"));
            Criteria criteria = new Criteria(new Column("IndexShardModulesInfo", "STORE_NAME"), storeName, 0, false);
            criteria = criteria.and(new Criteria(new Column("IndexShardModulesInfo", "SERVICE_NAME"), serviceName, 0, false));
            deleteQuery.setCriteria(criteria);
            // Only a completed delete reaches the return; zero matched rows still count as success
            // and return true.
            persistence.delete(deleteQuery);
            return true;
        } catch (Exception ex) {
            // The failure is logged with its exception and rethrown, so removeShardConfig's caller
            // sees the error rather than false.
            LOGGER.log(Level.SEVERE, "Exception while executeShardDeleteInDB", ex);
            throw ex;
        }
    }

}
