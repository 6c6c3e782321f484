package com.adventnet.zoho.search.mgmt;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.SlaveDataSource;
import com.adventnet.zoho.search.analytics.DataProcessorHelper;
import com.adventnet.zoho.search.analytics.messages.GSSearchStat;
import com.adventnet.zoho.search.analytics.messages.SearchStat;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.index.messages.StoreNameModifiedInfo;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.google.protobuf.GeneratedMessageV3;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class SGMgmtBeanImpl implements SGMgmtBean {

    private static final Logger LOGGER = Logger.getLogger(SGMgmtBeanImpl.class.getName());

    /**
     * Returns the SEARCH_RESULT and INVALIDATION_RESULT of one matching row, keyed by column name.
     * The object is empty when nothing matches or the query fails, because errors are only logged.
     */
    @Override
    public JSONObject getResultObjectFromSearchValidationTable(String serviceName, String storeName, String docId) {
        Connection con = null;
        DataSet dataSet = null;
        JSONObject resObject = new JSONObject();
        try {
            RelationalAPI api = RelationalAPI.getInstance();
            // The read goes to the "searchdb" slave data source, not the default connection.
            con = ((SlaveDataSource) BeanUtil.lookup("SlaveDataSource", "searchdb")).getConnection();
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SearchValidationFailedDetails"));
            selectQuery.addSelectColumn(new Column("SearchValidationFailedDetails", "SEARCH_RESULT"));
            selectQuery.addSelectColumn(new Column("SearchValidationFailedDetails", "INVALIDATION_RESULT"));
            Criteria criteria = null;
            Criteria serviceCriteria = new Criteria(new Column("SearchValidationFailedDetails", "SERVICE_NAME"), serviceName, 0, false);
            Criteria storeNameCriteria = new Criteria(new Column("SearchValidationFailedDetails", "STORE_NAME"), storeName, 0, false);
            criteria = serviceCriteria.and(storeNameCriteria);
            // A null or blank docId skips the INVALIDATION_RESULT filter, so any row for the
            // service and store can match.
            if (docId != null && !docId.trim().equals("")) {
                Criteria docValueCriteria = new Criteria(new Column("SearchValidationFailedDetails", "INVALIDATION_RESULT"), "*" + docId + "*", 2, false);
                criteria = criteria.and(docValueCriteria);
            }
            selectQuery.setCriteria(criteria);
            // The ERROR_TIME sort, with the ascending flag false, decides which row Range(0, 1)
            // keeps.
            selectQuery.addSortColumn(new SortColumn(Column.getColumn("SearchValidationFailedDetails", "ERROR_TIME"), false));
            Range range = new Range(0, 1);
            selectQuery.setRange(range);
            dataSet = api.executeQuery(selectQuery, con);
            int size = dataSet.getColumnCount();
            while (dataSet.next()) {
                for (int i = 1; i <= size; i++) {
                    String key = dataSet.getColumnName(i);
                    resObject.put(key, dataSet.getString(key));
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting vaidation object", e);
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING,"exception while closing connection in 'getResultObject' method ", e);
                }
            }
        }
        return resObject;
    }

    /**
     * Returns THREAD_POOLNAME of the first matching job, or null when there is none.
     */
    @Override
    public String getThreadPoolName(String repetionName) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SearchGridJobs"));
        selectQuery.addSelectColumn(new Column("SearchGridJobs", "*"));
        Criteria criteria = new Criteria(new Column("SearchGridJobs", "REPETITION_NAME"), repetionName, 0);
        selectQuery.setCriteria(criteria);
        DataObject dataObject = persistence.get(selectQuery);
        if (!dataObject.isEmpty()) {
            Row row = dataObject.getRow("SearchGridJobs");
            return (String) row.get("THREAD_POOLNAME");
        }
        return null;
    }

    /**
     * Same lookup as above, keyed by JOB_ID.
     */
    @Override
    public String getThreadPoolName(long jobId) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("Persistence");
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SearchGridJobs"));
        selectQuery.addSelectColumn(new Column("SearchGridJobs", "*"));
        Criteria criteria = new Criteria(new Column("SearchGridJobs", "JOB_ID"), jobId, 0);
        selectQuery.setCriteria(criteria);
        DataObject dataObject = persistence.get(selectQuery);
        if (!dataObject.isEmpty()) {
            Row row = dataObject.getRow("SearchGridJobs");
            return (String) row.get("THREAD_POOLNAME");
        }
        return null;
    }


    @Override
    public void cleanupStaleDataInConfiguredTables() throws Exception {
        // An unset or empty list turns the whole cleanup into a no-op. Entries are split on commas
        // without trimming, so each name must match a table name exactly, spaces included.
        String tablesListPropVal = SearchGridUtil.getConfValue("stale-cleanup-tables-list", "");
        if (tablesListPropVal == null || tablesListPropVal.equals("")) {
            return;
        }
        String[] tablesList = tablesListPropVal.split(",");
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        for (String table : tablesList) {
            // Each table has its own try, so a bad validity value, an unknown table name or a
            // failed delete is logged and the remaining tables are still cleaned.
            try {
                // The key is the lower-cased table name plus a suffix, e.g.
                // "failedrows-old-data-validity-in-months". A non-numeric value throws
                // NumberFormatException into the per-table catch.
                int validityInMonths = Integer.parseInt(SearchGridUtil.getConfValue(table.toLowerCase()
                                + "-old-data-validity-in-months",
                        "" + SearchGridConstants.oldDataValidityInMonths));
                // The cutoff is now minus the validity. With 6 months, a run on the 15th of a
                // month gives the 15th six months earlier.
                Calendar validFrom = Calendar.getInstance();
                validFrom.add(Calendar.MONTH, -validityInMonths);
                LOGGER.log(Level.INFO, "Going to cleanup {0} months old data in table : {1}", new Object[]{validityInMonths, table});
                String timeField = getLastModifiedTimeField(table);
                // FailedRows is not a real table here. It expands to one failed-rows table per
                // indexing-enabled service, each cleaned only when both the IndexConfigManager
                // check and the per-service flag (default "true") allow it.
                if (table.equals("FailedRows")) { // No I18N
                    List serviceList = SearchGridUtil.getIndexingEnabledServices();
                    for (int i = 0; i < serviceList.size(); i++) {
                        String failedRowsTblName = null;
                        String service = (String) serviceList.get(i);
                        // A failure for one service is logged and the loop moves on to the next
                        // service.
                        try {
                            boolean failedRowsProcessingEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue(service + SearchGridUtil.failedRowsProcessingEnabled, "true")); // No I18N
                            if (IndexConfigManager.processFailedRowsEnabled(service) && failedRowsProcessingEnabled) {
                                failedRowsTblName = SearchGridUtil.getFailedTblName(SearchGridUtil.getServiceCategoryName(service));
                                batchDeleteOldData(persistence, failedRowsTblName, timeField, validFrom.getTimeInMillis());
                            }
                        } catch (Exception e) {
                            LOGGER.log(Level.SEVERE, "Exception during old data cleanup in FailedRows table: " + failedRowsTblName + " for service : " + service, e);
                        }
                    }
                } else {
                    batchDeleteOldData(persistence, table, timeField, validFrom.getTimeInMillis());
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception during old data cleanup in table:" + table, e);
            }
        }
    }

    /**
     * Deletes rows of the table older than the validFrom cutoff on timeField, in batches of
     * oldDataDeleteBatchSize, pausing between full batches. For example, with a batch size of 1000
     * and 2500 old rows, it deletes 1000, 1000, then 500 and stops, sleeping twice. If the count
     * is an exact multiple of the batch size, one extra delete returning 0 ends the loop.
     */
    private void batchDeleteOldData(Persistence persistence, String table, String timeField, long validFrom) throws Exception {
        Criteria criteria = new Criteria(new Column(table, timeField), validFrom, 7, false);
        DeleteQuery deleteQuery = new DeleteQueryImpl(table);
        deleteQuery.setCriteria(criteria);
        deleteQuery.setLimit(SearchGridConstants.oldDataDeleteBatchSize);
        SearchGridUtil.checkAndAppendSortColumn(deleteQuery, table);

        // Delete in batches until a batch comes back smaller than the limit
        while (true) {
            int noOfRowsDeleted = persistence.delete(deleteQuery);
            LOGGER.log(Level.INFO, "Stale data deleted in table: {0}, No. of rows:{1}", new Object[]{table, noOfRowsDeleted});
            if (noOfRowsDeleted < SearchGridConstants.oldDataDeleteBatchSize) {
                break;
            }
            // The sleep time is read again on every batch, so a config change takes effect during
            // a long run.
            int oldDataDeleteBatchSleepTime = Integer.parseInt(SearchGridUtil.getConfValue("search-stale-data-delete-sleep-time",
                    String.valueOf(SearchGridConstants.oldDataDeleteBatchSleepTime)));
            Thread.sleep(oldDataDeleteBatchSleepTime);
        }
    }

    /**
     * Maps a table to the column holding its age. Any table not listed throws, which keeps unknown
     * names in the config from being deleted by a guessed column.
     */
    private String getLastModifiedTimeField(String tableName) throws Exception {
        if (tableName.equals("DFSBlockIDStore")) {
            return "CREATED_TIME"; // No I18N
        } else if (tableName.equals("DFSCachedFileBlockIDStore")) {
            return "CREATED_TIME"; // No I18N
        }else if (tableName.equals("SearchValidationFailedDetails")) {
            return "ERROR_TIME"; // No I18N
        } else if (tableName.equals("UnknownErrorDetails")) {
            return "ERROR_TIME"; // No I18N
        } else if (tableName.equals("DRUnknownErrorDetails")) {
            return "ERROR_TIME"; // No I18N
        } else if (tableName.equals("FailedRows")) {
            return "FAILED_TIME"; // No I18N
        } else {
            throw new Exception("Time field not configured for table: " + tableName); // No I18N
        }
    }

    /**
     * Upserts one row per (service, store, module id) with the message's modified time. Every
     * element must be an IndexLMTimeInfo, or the cast throws. Errors are not caught here and reach
     * the caller after the statement and connection are closed.
     */
    @Override
    public void upsertStoreNameModifiedInfo(List<GeneratedMessageV3> lmTimeInfos) throws Exception
    {
        Connection connection   = null;
        PreparedStatement preparedStatement = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            StringBuilder stringBuilder = new StringBuilder();
            List<String> params = new ArrayList<>();
            int numberOfRowsUpdated = 0;

            for(int i = 0 ; i < lmTimeInfos.size() ; i++)
            {
                StoreNameModifiedInfo.IndexLMTimeInfo indexLMTimeInfo = (StoreNameModifiedInfo.IndexLMTimeInfo) lmTimeInfos.get(i);
                boolean isUpsertEnabledForStoreName = SearchGridUtil.checkStoreNameEnabled(indexLMTimeInfo.getStoreName(), "storename-modifiedinfo-collection-modvalue");   //No i18n
                if(isUpsertEnabledForStoreName) {
                    List<Long> moduleIdsList = indexLMTimeInfo.getModuleIdsList();

                    // Each module id adds a "(?,?,?,?)," group and four params in the same order
                    // as the column list. For 2 module ids that is "(?,?,?,?),(?,?,?,?)," and 8
                    // params.
                    for (int j = 0; j < moduleIdsList.size(); j++) {
                        stringBuilder.append("(");
                        stringBuilder.append("?");
                        params.add(String.valueOf(indexLMTimeInfo.getServiceName()));
                        stringBuilder.append(",");
                        stringBuilder.append("?");
                        params.add(String.valueOf(indexLMTimeInfo.getStoreName()));
                        stringBuilder.append(",");
                        stringBuilder.append("?");
                        params.add(String.valueOf(moduleIdsList.get(j)));
                        stringBuilder.append(",");
                        stringBuilder.append("?");
                        params.add(String.valueOf(indexLMTimeInfo.getModifiedTime()));
                        stringBuilder.append(")");
                        stringBuilder.append(",");
                    }
                    // This counts enabled messages, not value groups. The statement is built only
                    // when at least one message passed the store-name check.
                    numberOfRowsUpdated++;
                }
            }

            if(numberOfRowsUpdated != 0) {
                // Drops the trailing comma left by the last group.
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                String values = stringBuilder.toString();
                // Relies on MySQL "on duplicate key update", so an existing key only gets
                // modified_time replaced.
                preparedStatement = connection.prepareStatement("insert into DFSIndexModifiedTimeDetails (service_name,store_name,module_id,modified_time) values " + values +
                        " on duplicate key  update modified_time=values(modified_time)"); //no i18n
                // All values, numbers included, are bound as strings; placeholder k+1 takes
                // params[k].
                for (int k = 0; k < params.size(); k++) {
                    preparedStatement.setString(k + 1, params.get(k));
                }
                preparedStatement.execute();
            }
        }finally {
            if(preparedStatement != null)
            {
                preparedStatement.close();
            }
            if(connection != null)
            {
                connection.close();
            }
        }
    }

    /**
     * Upserts search_used_time per (service, index key). Every element must be a
     * SearchStatMessage. Unlike the other writers, exceptions are logged here rather than
     * rethrown.
     */
    @Override
    public void insertSearchUsedTimeInfo(List<GeneratedMessageV3> messageList) throws Exception{
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            StringBuilder stringBuilder = new StringBuilder();
            List<String> params = new ArrayList<>();
            for (int i = 0; i < messageList.size(); i++) {
                SearchStat.SearchStatMessage searchStatMessage = (SearchStat.SearchStatMessage) messageList.get(i);
                stringBuilder.append("(");
                stringBuilder.append("?");
                params.add(String.valueOf(searchStatMessage.getServiceName()));
                stringBuilder.append(",");
                stringBuilder.append("?");
                params.add(String.valueOf(searchStatMessage.getIndexKey()));
                stringBuilder.append(",");

                stringBuilder.append("?");
                params.add(String.valueOf(searchStatMessage.getDateTime()));
                stringBuilder.append(")");
                stringBuilder.append(",");
            }
            // With an empty list there is nothing to delete and this throws. The catch below only
            // logs it, so nothing is inserted.
            stringBuilder.deleteCharAt(stringBuilder.length() - 1);
            String values = stringBuilder.toString();
            preparedStatement = connection.prepareStatement("insert into DFSIndexStoreNameDetails (service_name,store_name,search_used_time) values " + values + " on duplicate key update search_used_time=values(search_used_time)"); //no i18n
            for (int k = 0; k < params.size(); k++) {
                preparedStatement.setString(k + 1, params.get(k));
            }
            preparedStatement.execute();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while processing messages", e);
        } finally {
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if(connection != null){
                connection.close();
            }
        }
    }

    /**
     * Only messages that carry a store name are written. If none do, the builder stays empty and
     * no statement is executed.
     */
    @Override
    public void insertENUMAccountDetails(List<GeneratedMessageV3> messageList, DataProcessorHelper dataProcessorHelper) throws Exception {
        Connection connection = null;
        PreparedStatement preparedStatement = null;
        try {
            connection = RelationalAPI.getInstance().getConnection();
            StringBuilder stringBuilder = new StringBuilder();
            List<String> params = new ArrayList<>();
            for (int i = 0; i < messageList.size(); i++) {
                GSSearchStat.GSSearchStatSubMessage message = (GSSearchStat.GSSearchStatSubMessage) messageList.get(i);
                if(message.hasStoreName()) {
                    stringBuilder.append("(");
                    stringBuilder.append("?");
                    params.add(String.valueOf(message.getServiceName()));
                    stringBuilder.append(",");
                    stringBuilder.append("?");
                    params.add(String.valueOf(message.getStoreName()));
                    stringBuilder.append(",");
                    stringBuilder.append("?");
                    params.add(String.valueOf(message.getDateTime()));
                    stringBuilder.append(")");
                    stringBuilder.append(",");
                }
            }
            if(stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                String values = stringBuilder.toString();
                preparedStatement = connection.prepareStatement("insert into ENUMAccountDetails (SERVICE_NAME,STORE_NAME,LAST_SEARCH_TIME) values " + values + " on duplicate key update LAST_SEARCH_TIME=values(LAST_SEARCH_TIME)"); //no i18n
                for (int k = 0; k < params.size(); k++) {
                    preparedStatement.setString(k + 1, params.get(k));
                }
                preparedStatement.execute();
            }
        } finally {
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * The sync time is the current epoch millis, written as a quoted literal in the SQL text. Only
     * service and store are bound.
     */
    @Override
    public void upsertENUMDataSyncInfo(String serviceName, String storeName) throws Exception {
        Connection connection = RelationalAPI.getInstance().getConnection();
        PreparedStatement preparedStatement = null;
        try {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("(");
            stringBuilder.append("?");
            stringBuilder.append(",");
            stringBuilder.append("?");
            stringBuilder.append(",");
            stringBuilder.append("'").append(System.currentTimeMillis()).append("'"); //No I18N
            stringBuilder.append(")");
            stringBuilder.append(",");
            if(stringBuilder.length() > 0) {
                stringBuilder.deleteCharAt(stringBuilder.length() - 1);
                String values = stringBuilder.toString();
                preparedStatement = connection.prepareStatement("insert into ENUMAccountDetails (SERVICE_NAME,STORE_NAME,ENUM_DATA_SYNC_TIME) values " + values + " on duplicate key update ENUM_DATA_SYNC_TIME=values(ENUM_DATA_SYNC_TIME)"); //no i18n
                preparedStatement.setString(1, String.valueOf(serviceName));
                preparedStatement.setString(2, String.valueOf(storeName));
                preparedStatement.execute();
            }
        } finally {
            if (preparedStatement != null) {
                preparedStatement.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }

    /**
     * Counts rows of tableName under the PROP_VAL and DEFAULT_VAL criteria. A non-null searchQuery
     * additionally requires PROP_NAME to contain both searchQuery and service. Returns 0 on any
     * error, which looks the same as a real zero count.
     */
    @Override
    public int getConfigurationsCount(String tableName, String searchQuery, boolean findMismatchValue, String service) {
        int sgConfPropCount=0;
        Connection conn = null;
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            conn = SearchGridUtil.getSlaveQueryConnection(relAPI);
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            Column column = new Column(null, "*").count();
            column.setColumnAlias("count");
            selectQuery.addSelectColumn(column);
            Criteria criteria = null;
            if(searchQuery != null) {
                criteria = new Criteria(new Column(tableName, "PROP_NAME"), "*" + searchQuery + "*", 2, false);
                criteria = criteria.and(new Column(tableName, "PROP_NAME"), "*" + service + "*", 2, false);
                criteria = criteria.and(new Criteria(new Column(tableName, "PROP_VAL"), null, 1));
                criteria = criteria.and(new Criteria(new Column(tableName, "DEFAULT_VAL"), null, 1));
            }else{
                criteria =  new Criteria(new Column(tableName, "PROP_VAL"), null, 1);
                criteria = criteria.and(new Criteria(new Column(tableName, "DEFAULT_VAL"), null, 1));
            }
            // Adds a column-to-column comparison between PROP_VAL and DEFAULT_VAL on top of the
            // criteria above.
            if(findMismatchValue){
                criteria = criteria.and(new Column(tableName, "PROP_VAL"), new Column(tableName, "DEFAULT_VAL"), 1);
            }
            selectQuery.setCriteria(criteria);
            DataSet dataSet = relAPI.executeQuery(selectQuery, conn);
            if (dataSet.next()) {
                sgConfPropCount = dataSet.getInt("count");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting sgConf Count ", e);
        }finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Exception while closing statement in getConfigurationsCount method ", ex);
                }
            }
        }
        return sgConfPropCount;
    }

    /**
     * The table must have a SERVICE_NAME column. Errors are logged and 0 is returned even though
     * the method declares Exception.
     */
    @Override
    public int getDBTableCount(String tableName,String serviceName) throws Exception {
        int Count=0;
        Connection conn = null;
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            conn = SearchGridUtil.getSlaveQueryConnection(relAPI);
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            Column column = new Column(null, "*").count();
            column.setColumnAlias("count");
            selectQuery.addSelectColumn(column);
            Criteria criteria =  new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, 0, false);
            selectQuery.setCriteria(criteria);
            DataSet dataSet = relAPI.executeQuery(selectQuery, conn);
            if (dataSet.next()) {
                Count = dataSet.getInt("count");
            }
        } catch (Exception e) {
            String log="Exception while getting "+ tableName +" Count ";
            LOGGER.log(Level.SEVERE,log, e);
        }finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Exception while closing statement in getDBTableCount method ", ex);
                }
            }
        }
        return Count;
    }


}
