/*
 * Records accounts for PII index migration in the IndexMigrationAccountData table and reads them
 * back per service. Each insert goes through insertAccountDataIntoTable, which first counts the
 * service's rows over a direct RelationalAPI connection and refuses the insert once the count
 * passes the limit. Reads and updates go through the cached persistence bean looked up by name. A
 * row's STATE of 1 marks its migration as complete, and getMigrationAccounts filters on that
 * value.
 */
package com.adventnet.zoho.search.mgmt;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.IndexDataMigrationBean;

import java.sql.Connection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class IndexDataMigrationBeanImpl implements IndexDataMigrationBean {

    private static final Logger LOGGER = Logger.getLogger(IndexDataMigrationBeanImpl.class.getName());
    private static final String TABLE_NAME = "IndexMigrationAccountData";
    /**
     * Per-service row cap checked before every insert; the check is count <= 3000, so a service
     * can reach 3001 rows.
     */
    private static final int SERVICE_MIGRATION_ACCOUNTS_LIMIT = 3000;
    @Override
    public String addMigrationAccount(String servicename, String storename) throws Exception {
        Row row = new Row(TABLE_NAME);
        row.set("ADDED_TIME", System.currentTimeMillis());
        row.set("SERVICE_NAME", servicename);
        row.set("STORE_NAME", storename);
        row.set("TYPE", "PII");
        return insertAccountDataIntoTable(row);
    }

    @Override
    public void updateMigrationCompletedForStoreName(String serviceName, String storeName) throws Exception{
        // A known store is updated in place so no second row is added; an unknown store is
        // inserted already marked complete, which still counts against the row limit.
        if(isMigrationEnabledAccount(serviceName, storeName)){
            UpdateQueryImpl uq  = new UpdateQueryImpl(TABLE_NAME);
            // Sets STATE to 1 on every row matching this service and store, so duplicate rows are
            // all marked.
            uq.setUpdateColumn("STATE", 1);

            Criteria criteria = new Criteria(new Column(TABLE_NAME, "SERVICE_NAME"), serviceName, 0, false);
            criteria = criteria.and(new Criteria(new Column(TABLE_NAME, "STORE_NAME"), storeName, 0, false));
            uq.setCriteria(criteria);

            Persistence pers  = (Persistence) BeanUtil.lookup("CachedIndexDataMigrationAccountsPersistence", "searchdb");
            pers.update(uq);
        }else{
            Row row  = new Row(TABLE_NAME);
            row.set("ADDED_TIME", System.currentTimeMillis());
            row.set("SERVICE_NAME", serviceName);
            row.set("STORE_NAME", storeName);
            row.set("TYPE", "PII");
            row.set("STATE",1);
            insertAccountDataIntoTable(row);
        }

    }

    @Override
    public boolean isMigrationEnabledAccount(String servicename, String storename) throws Exception {
        // Loads every store name of the service on each call, so the cost grows with the service's
        // row count.
        Set<String> migrationEnabledAccounts = getIndexDataMigrationStoreNamesAsSet(servicename);
        return migrationEnabledAccounts.contains(storename);
    }

    /**
     * Collects STORE_NAME values of all rows for the service; duplicates collapse in the set, and
     * a service with no rows gives an empty set.
     */
    private Set<String> getIndexDataMigrationStoreNamesAsSet(String serviceName) throws Exception {
        Set<String> storeNameSet = new HashSet<>();
        Persistence pers = (Persistence) BeanUtil.lookup("CachedIndexDataMigrationAccountsPersistence", "searchdb");
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(TABLE_NAME));
        selectQuery.addSelectColumn(new Column(TABLE_NAME, "*"));
        selectQuery.setCriteria(new Criteria(new Column(TABLE_NAME, "SERVICE_NAME"), serviceName, 0));
        DataObject dObj = pers.get(selectQuery);
        if (!dObj.isEmpty()) {
            Iterator rowsIterator = dObj.getRows(TABLE_NAME);
            while (rowsIterator.hasNext()) {
                Row row = (Row) rowsIterator.next();
                storeNameSet.add(row.get("STORE_NAME").toString());
            }
        }
        return storeNameSet;
    }

    @Override
    public HashSet getMigrationAccounts(String servicename, String isEarEnabled) throws Exception {
        HashSet<String> accountsSet = new HashSet<>();
        Persistence pers = (Persistence) BeanUtil.lookup("CachedIndexDataMigrationAccountsPersistence", "searchdb");
        try {
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(TABLE_NAME));
            selectQuery.addSelectColumn(new Column(TABLE_NAME, "*"));
            selectQuery.setCriteria(new Criteria(new Column(TABLE_NAME, "SERVICE_NAME"), servicename ,0) );
            DataObject dObj = pers.get(selectQuery);
            if(dObj != null ) {
                Iterator iterator = dObj.getRows(TABLE_NAME);
                // STATE is compared as text, so the flag is turned into "1" or "0" first; for
                // example "true" keeps only rows whose STATE reads "1".
                isEarEnabled = convertBooleanToIntString(isEarEnabled);
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    String isMigrated = row.get("STATE").toString();
                    if(isMigrated.equals(isEarEnabled)) {
                        accountsSet.add(row.get("STORE_NAME").toString());
                    }
                }
            }
        }catch (Exception ae) {
            LOGGER.log(Level.SEVERE, "Exception while getting ear migration accounts list from " + TABLE_NAME + " ", ae);
        }
        return accountsSet;
    }

    /**
     * Only the exact lowercase "true" maps to "1"; "TRUE", "yes" or any other text maps to "0",
     * and a null argument throws.
     */
    private static String convertBooleanToIntString(String bool) {
        if(bool.equals("true")) {
            return "1";
        }else {
            return "0";
        }
    }

    private static String insertAccountDataIntoTable(Row row) throws Exception {
        String serviceName = row.get("SERVICE_NAME").toString();
        // With 3000 rows counted the insert still proceeds; with 3001 it throws, naming the
        // service in the message.
        if(getMigrationTableRowCount(serviceName) <= SERVICE_MIGRATION_ACCOUNTS_LIMIT) {
            try {
                Persistence pers = (Persistence) BeanUtil.lookup("CachedIndexDataMigrationAccountsPersistence", "searchdb");
                DataObject dObj = pers.constructDataObject();
                dObj.addRow(row);
                pers.add(dObj);
                return "Migration account data collected";
            } catch (Exception e) {
                // The failure is logged without its cause and rethrown, so the caller still sees
                // the original exception.
                LOGGER.log(Level.WARNING, "Exception while adding migration account details");
                throw e;
            }
        }else{
            throw new Exception("PII Migration accounts limit reached for :: "+serviceName);
        }
    }

    private static int getMigrationTableRowCount(String serviceName) throws Exception {
        // Starts at Integer.MAX_VALUE so that, if the count query returns no row, the service is
        // treated as over the limit and inserts are refused.
        int rows = Integer.MAX_VALUE;
        Connection con = null;
        try {
            RelationalAPI relAPI = RelationalAPI.getInstance();
            // Counts through a raw connection from RelationalAPI rather than the cached
            // persistence, and the finally block closes it on both the return and the exception
            // paths.
            con = relAPI.getConnection();
            Criteria criteria = new Criteria(new Column(TABLE_NAME, "SERVICE_NAME"), serviceName, 0, false);
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(TABLE_NAME));
            Column countColumn = new Column(null, "*").count();
            countColumn.setColumnAlias("count");
            selectQuery.addSelectColumn(countColumn);
            selectQuery.setCriteria(criteria);
            DataSet dataSet = relAPI.executeQuery(selectQuery, con);
            if (dataSet.next()) {
                rows = dataSet.getInt("count");
            }
            return rows;
        }finally{
            if(con != null){
                con.close();
            }
        }
    }
}
