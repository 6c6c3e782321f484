package com.adventnet.zoho.search.mgmt;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.SlaveDataSource;
import com.adventnet.zoho.search.bean.InActiveAccountsMgmtBean;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InActiveAccountsMgmtBeanImpl implements InActiveAccountsMgmtBean{
    private static final String ID = "ID";
    private static final Logger LOGGER = Logger.getLogger(InActiveAccountsMgmtBeanImpl.class.getName());

    /**
     * To update inactive account reindex status to reindex success(3)
     * @throws Exception
     */
    @Override
    public void updateReindexCompletedAccount( String serviceName, String storeName) throws Exception {
        // Only rows still at 1 move to 3; this pair of statuses is what
        // getInfoForReindexCompletedOrCallBackSent counts as callback sent or succeeded. A
        // completion for a row in any other state changes nothing.
        Persistence pers = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("InactiveAccountsReindexInfo");
        updateQuery.setUpdateColumn("STATUS", 3);
        // Every pending row for this service and store matches, so duplicate rows for the same
        // pair all move together.
        Criteria criteria = new Criteria(new Column("InactiveAccountsReindexInfo", "SERVICE_NAME"), serviceName , 0);
        criteria = criteria.and(new Criteria(new Column("InactiveAccountsReindexInfo", "STORE_NAME"), storeName, 0));
        criteria = criteria.and(new Criteria(new Column("InactiveAccountsReindexInfo", "STATUS"), Integer.valueOf(1), 0));
        updateQuery.setCriteria(criteria);
        pers.update(updateQuery);
    }

    /**
     * To add inactive ServiceName, StoreName pair into InactiveAccountsReindexInfo table for reindex
     * @param pers
     * @param serviceName
     * @param storeName
     * @param status
     * @throws Exception
     */
    @Override
    public void addToInactiveReindex(Persistence pers, String serviceName, String storeName, int status ) throws Exception {
        // Nothing checks for an existing row, so each call adds a new row for the same pair. The
        // caller's persistence is used, so the insert follows whatever transaction the caller
        // holds.
        DataObject dObj = pers.constructDataObject();
        Row row = new Row("InactiveAccountsReindexInfo");
        row.set("SERVICE_NAME", serviceName);
        row.set("STORE_NAME", storeName);
        row.set("TIME", System.currentTimeMillis());
        row.set("STATUS", status);
        dObj.addRow(row);
        pers.add(dObj);
    }

    /**
     * To fetch the inactive accounts store names for the given service from the InactiveAccountsReindexInfo table
     * @param pers
     * @param serviceName
     * @return
     * @throws Exception
     */
    @Override
    public HashSet<String> getToBeReindexAccountsData( Persistence pers, String serviceName, int limit) throws Exception {
        // By default the lowest IDs are fetched first. Setting the config to false fetches the
        // highest IDs first.
        boolean isReindexAscOrder = Boolean.parseBoolean(SearchMigrationUtil.getConfValue("inactive-reindex-account-fetch-order-by-asc", "true"));
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("InactiveAccountsReindexInfo"));
        selectQuery.addSelectColumn(new Column("InactiveAccountsReindexInfo", "*"));
        Criteria criteria = new Criteria(new Column("InactiveAccountsReindexInfo", "SERVICE_NAME"), serviceName, 0);
        // Only rows in the initial state 0 are fetched. Rows already picked up are skipped only
        // once updateStatusInInactiveReindexTable moves them off 0.
        criteria = criteria.and(new Criteria(new Column("InactiveAccountsReindexInfo", "STATUS"), Integer.valueOf(0), 0));
        selectQuery.setCriteria(criteria);
        int maxNoOfAccountsToReindexPerBatch = 500;
        // For example, a limit of 800 fetches at most 500 rows, while a limit of 100 fetches 100.
        limit = Math.min(limit, maxNoOfAccountsToReindexPerBatch); //caps the number of accounts fetched per batch
        selectQuery.setRange(new Range(0, limit));
        selectQuery.addSortColumn(new SortColumn("InactiveAccountsReindexInfo", ID, isReindexAscOrder));
        // Duplicate store names collapse in the set, so it can hold fewer names than rows fetched.
        // A null STORE_NAME becomes the text "null".
        HashSet<String> storeNameSet = new HashSet<> ();
        DataObject dObj = pers.get(selectQuery);
        Iterator it = dObj.getRows("InactiveAccountsReindexInfo");
        while (it.hasNext()){
            Row row = (Row) it.next();
            storeNameSet.add(""+row.get("STORE_NAME"));
        }
        return storeNameSet;
    }

    /**
     * To update inactive accounts reindex failed callback status to the initial state to retry again
     * @throws Exception
     */
    @Override
    public void retryReindexCallbackFailed() throws Exception {
        // This resets callback-failed rows of every service, not one, so the next fetch picks them
        // up again.
        Persistence pers = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("InactiveAccountsReindexInfo");
        Criteria criteria = new Criteria(new Column("InactiveAccountsReindexInfo", "STATUS"), Integer.valueOf(2), 0);
        updateQuery.setCriteria(criteria);
        //update in initial state to retry again
        updateQuery.setUpdateColumn("STATUS", 0);
        pers.update(updateQuery);
    }

    /**
     * To update the status after getting the accounts data from InactiveAccountsReindexInfo table
     * @param pers
     * @param serviceName
     * @param storeName
     * @param status
     * @throws Exception
     */
    @Override
    public void updateStatusInInactiveReindexTable(Persistence pers, String serviceName, String storeName, int status) throws Exception {
        // The update matches only rows still at 0, so a row already moved to another status is
        // never overwritten by a late call.
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("InactiveAccountsReindexInfo");
        Criteria criteria = new Criteria(new Column("InactiveAccountsReindexInfo", "STORE_NAME"), storeName, 0);
        criteria = criteria.and(new Column("InactiveAccountsReindexInfo", "SERVICE_NAME"), serviceName, 0);
        criteria = criteria.and(new Column("InactiveAccountsReindexInfo", "STATUS"), Integer.valueOf(0), 0);
        updateQuery.setCriteria(criteria);
        updateQuery.setUpdateColumn("STATUS", status);
        // TIME is refreshed on every status change. getInfoForReindexCompletedOrCallBackSent
        // filters on this time, so without it moved rows would not be counted.
        updateQuery.setUpdateColumn("TIME", System.currentTimeMillis());
        pers.update(updateQuery);
    }

    /**
     * To group by service name and get the count of the accounts reindex info whose callback has been sent or whose reindex succeeded after the given time
     * @param lastAuditSentTime
     * @return
     * @throws Exception
     */
    @Override
    public DataSet getInfoForReindexCompletedOrCallBackSent(long lastAuditSentTime) throws Exception {
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("InactiveAccountsReindexInfo"));
        Column countCol = new Column(null, "*").count();
        countCol.setColumnAlias("COUNT");
        selectQuery.addSelectColumn(new Column("InactiveAccountsReindexInfo", "SERVICE_NAME"));
        selectQuery.addSelectColumn(countCol);
        // The time filter applies to the last status change, not to when the row was added.
        Criteria criteria = new Criteria(new Column("InactiveAccountsReindexInfo", "TIME"), Long.valueOf(lastAuditSentTime), 5);
        criteria = criteria.and(new Criteria(new Column("InactiveAccountsReindexInfo", "STATUS"),
                new int[]{3, 1}, 8));
        selectQuery.setCriteria(criteria);
        ArrayList<Column> grpList = new ArrayList<>();
        grpList.add(new Column("InactiveAccountsReindexInfo", "SERVICE_NAME"));
        selectQuery.setGroupByClause(new GroupByClause(grpList));

        // This runs on the slave data source unless that config is set to false.
        return getDataSet(selectQuery);
    }

    /*To get the total count of the reindex callback failed status to log in audit data
     */
    @Override
    public DataSet getCountForReindexCallBackFailed() throws Exception {
        // This returns one COUNT row over all services, with no per-service breakdown.
        SelectQueryImpl failedSelectQuery = new SelectQueryImpl(new Table("InactiveAccountsReindexInfo"));
        Column countCol = new Column(null, "*").count();
        countCol.setColumnAlias("COUNT");
        failedSelectQuery.addSelectColumn(countCol);
        failedSelectQuery.setCriteria(new Criteria(new Column("InactiveAccountsReindexInfo", "STATUS"),
                Integer.valueOf(2), 0));
        return getDataSet(failedSelectQuery);
    }

    /**
     * To add list of inactive accounts details i.e ServiceName, StoreName, Size, etc into InactiveAccountsInfo table and
     * marks IS_INACTIVE_ACCOUNT =true in DFSIndexStoreNameDetails
     * @param persistence
     * @param inactiveAccountsList
     * @throws Exception
     */
    @Override
    public void addInactiveDetailsInTable(Persistence persistence, ArrayList<HashMap<String, String>> inactiveAccountsList) throws Exception {
        // Accounts are grouped per service so that DFSIndexStoreNameDetails gets one update per
        // service instead of one per account.
        HashMap<String, ArrayList<String>> serviceVsAccountList = new HashMap<>();
        for(HashMap<String, String> inactiveDataMap : inactiveAccountsList) {
            String serviceName = inactiveDataMap.get("SERVICE_NAME");
            String storeName = inactiveDataMap.get("STORE_NAME");
            // The size is read before the threshold check because it is also stored in the SIZE
            // column of the added row.
            long totalSize = DFSUtil.getTotalBlocksSize(2, storeName, serviceName);
            // The threshold is re-read for every account. A non-numeric config value throws here,
            // partway through the list, after earlier accounts were already added and before any
            // account is marked inactive.
            if (totalSize < Long.parseLong(SearchMigrationUtil.getConfValue("inactive-account-max-size-to-delete", ""+SearchGridConstants.inactiveAccountMaxSizeToDelete))) {
                // Each account is added in its own call, so a failure leaves the accounts before
                // it already added.
                DataObject dObj = persistence.constructDataObject();
                Row inactiveAccountsInfoRow = new Row("InactiveAccountsInfo");
                inactiveAccountsInfoRow.set("SERVICE_NAME", serviceName);
                inactiveAccountsInfoRow.set("STORE_NAME", storeName);
                inactiveAccountsInfoRow.set("TIME", System.currentTimeMillis());
                inactiveAccountsInfoRow.set("STATUS", 0);
                inactiveAccountsInfoRow.set("SIZE", totalSize);
                dObj.addRow(inactiveAccountsInfoRow);
                persistence.add(dObj);
            }else{
                LOGGER.log(Level.INFO,"Inactive load skipped due to greater size:{0} for ServiceName:{1}, StoreName:{2}",
                        new Object[]{totalSize,serviceName,storeName});
            }
            // Oversized accounts are still grouped here, so they get marked inactive even though
            // they were never added to InactiveAccountsInfo.
            serviceVsAccountList.computeIfAbsent(serviceName, k -> new ArrayList<>()).add(storeName);
        }
        //To mark the DFSIndexStoreNameDetails table as inactive
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("DFSIndexStoreNameDetails");
        updateQuery.setUpdateColumn("IS_INACTIVE_ACCOUNT", true);
        for (Map.Entry<String, ArrayList<String>> entry : serviceVsAccountList.entrySet()) {
            String serviceName = entry.getKey();
            String[] storeNames =  entry.getValue().toArray(new String[0]);
            Criteria criteria = new Criteria(new Column("DFSIndexStoreNameDetails", "SERVICE_NAME"), serviceName, 0, false);
            criteria = criteria.and(new Criteria(new Column("DFSIndexStoreNameDetails", "STORE_NAME"), storeNames, 8, false));
            // The same update query is reused, and its criteria are replaced for each service
            // before it runs.
            updateQuery.setCriteria(criteria);
            //Update the inactive account in DFSIndexStoreNameDetails by marking it as inactive account is true
            persistence.update(updateQuery);
        }
    }

    /**
     * To reset the failed statuses (2, 3) to the initial state, to retry again
     * @throws Exception
     */
    @Override
    public void retryInactiveDeletionFailed() throws Exception {
        // This covers every service. Rows at 2 or 3 go back to 0 and become eligible for
        // getFromInactiveAccountsInfo again.
        Persistence pers = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("InactiveAccountsInfo");
        Criteria criteria = new Criteria(new Column("InactiveAccountsInfo", "STATUS"), new int[]{2,3}, 8);
        updateQuery.setCriteria(criteria);
        updateQuery.setUpdateColumn("STATUS", 0);
        pers.update(updateQuery);
    }

    /**
     * To fetch rows from InactiveAccountsInfo table for deletion for given number of rows and service names
     * @param pers
     * @param enabledServices
     * @return
     * @throws Exception
     */
    @Override
    public ArrayList<HashMap<String, Object>> getFromInactiveAccountsInfo(Persistence pers, String[] enabledServices) throws Exception {
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("InactiveAccountsInfo"));
        selectQuery.addSelectColumn(new Column("InactiveAccountsInfo", "*"));
        // The same criteria as getInactiveDeleteCriteria apply, so only rows at 0 of the enabled
        // services come back.
        selectQuery.setCriteria(getInactiveDeleteCriteria(enabledServices));
        // The batch size is fixed by the constant; the caller has no limit parameter.
        selectQuery.setRange(new Range(0, SearchGridConstants.noOfInactiveRowsToDelete));
        SearchGridUtil.checkAndAppendSortColumn(selectQuery, "InactiveAccountsInfo");
        ArrayList<HashMap<String, Object>> dataMapList = new ArrayList<>();
        DataObject dObj = pers.get(selectQuery);
        Iterator it = dObj.getRows("InactiveAccountsInfo");
        while(it.hasNext()) {
            Row row = (Row) it.next();
            // Only these four columns are copied. STATUS and TIME are not returned.
            dataMapList.add(new HashMap<String, Object>() {{
                put(ID, row.get(ID));
                put("SERVICE_NAME", row.get("SERVICE_NAME"));
                put("STORE_NAME", row.get("STORE_NAME"));
                put("SIZE", row.get("SIZE"));
            }});
        }
        return dataMapList;
    }

    /**
     * To update status and time in InactiveAccountsInfo table for given id
     * @param pers
     * @param id
     * @throws Exception
     */
    @Override
    public void updateStatusInInactiveAccountsInfo(Persistence pers, long id, int status) throws Exception {
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("InactiveAccountsInfo");
        // The match is on ID alone, so the status is overwritten whatever it currently is.
        Criteria criteria = new Criteria(new Column("InactiveAccountsInfo", ID), Long.valueOf(id), 0);
        updateQuery.setCriteria(criteria);
        updateQuery.setUpdateColumn("STATUS", status);
        updateQuery.setUpdateColumn("TIME", System.currentTimeMillis());
        pers.update(updateQuery);
    }

    /**
     * returns the criteria for initial state InactiveAccountsInfo rows of the enabled services
     */
    @Override
    public Criteria getInactiveDeleteCriteria(String[] enabledServices) {
        Criteria criteria = new Criteria(new Column("InactiveAccountsInfo", "STATUS"), Integer.valueOf(0), 0);
        // Rows of services missing from enabledServices never match, whatever their status.
        criteria = criteria.and(new Criteria(new Column("InactiveAccountsInfo", "SERVICE_NAME"), enabledServices, 8));
        return criteria;
    }

    /**
     * A row in any status counts as inactive, including rows already marked failed.
     */
    @Override
    public boolean isInactiveAccount(Persistence persistence,String serviceName, String storeName) throws Exception {
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("InactiveAccountsInfo"));
        selectQuery.addSelectColumn(new Column("InactiveAccountsInfo", "*"));
        Criteria criteria = new Criteria(new Column("InactiveAccountsInfo", "SERVICE_NAME"), serviceName, 0);
        criteria = criteria.and(new Criteria(new Column("InactiveAccountsInfo", "STORE_NAME"), storeName, 0));
        selectQuery.setCriteria(criteria);
        DataObject dObj = persistence.get(selectQuery);
        return !dObj.isEmpty();
    }

    /**
     * deletes account from InactiveAccountsInfo table if user got reactivated
     * @param pers
     * @param serviceName
     * @param storeName
     * @throws Exception
     */
    @Override
    public void deleteReactivatedAccount(Persistence pers, String serviceName, String storeName) throws Exception {
        // Every row for the pair is removed, whatever its status.
        Criteria deleteCriteria = new Criteria(new Column("InactiveAccountsInfo", "SERVICE_NAME"), serviceName, 0);
        deleteCriteria = deleteCriteria.and(new Criteria(new Column("InactiveAccountsInfo", "STORE_NAME"), storeName, 0 ));
        pers.delete(deleteCriteria);
    }

    /**
     * To delete the given active users of the service from InactiveAccountsInfo table
     *
     * @param serviceName
     * @param activeUsersList
     * @throws Exception
     */
    @Override
    public void deleteActiveUsers(String serviceName,List<String> activeUsersList) throws Exception {
        Persistence pers = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        DeleteQueryImpl deleteQuery = new DeleteQueryImpl("InactiveAccountsInfo");
        // The store names must be matched together with the service below, so the same store name
        // under another service is kept.
        Criteria deleteCriteria = new Criteria(new Column("InactiveAccountsInfo", "STORE_NAME"),activeUsersList.toArray(),8, true);
        deleteCriteria = deleteCriteria.and(new Column("InactiveAccountsInfo", "SERVICE_NAME"), serviceName, 0);
        deleteQuery.setCriteria(deleteCriteria);
        pers.delete(deleteQuery);
    }

    /**
     * Returns dataset for the query executed using relational api
     *
     * @param selectQuery
     * @return
     * @throws Exception
     */
    private DataSet getDataSet(SelectQuery selectQuery) throws Exception {
        Connection con = null;
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            // The slave data source is used unless the config is set to false.
            boolean isSlaveDataSource = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridUtil.isSlaveDataSource, "true"));
            if (isSlaveDataSource) {
                SlaveDataSource slaveDataSource = (SlaveDataSource) BeanUtil.lookup("SlaveDataSource");
                con = slaveDataSource.getConnection();
            } else {
                con = relAPI.getConnection();
            }
            final DataSet dataSet = relAPI.executeQuery(selectQuery, con);
            // The caller reads the DataSet after this returns, so its connection is closed with it.
            final Connection dataSetCon = con;
            con = null;
            return new DataSet(null, null, null) {
                @Override
                public boolean next() throws SQLException {
                    return dataSet.next();
                }

                @Override
                public Object getValue(String columnLabel) throws SQLException {
                    return dataSet.getValue(columnLabel);
                }

                @Override
                public void close() throws SQLException {
                    try {
                        dataSet.close();
                    } finally {
                        dataSetCon.close();
                    }
                }
            };
        } finally {
            if (con != null) {
                try {
                    con.close();
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "exception while closing connection ", e);
                }
            }
        }
    }
}
