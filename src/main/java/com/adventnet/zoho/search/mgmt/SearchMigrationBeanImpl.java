/*
 * Deletes rows older than a configured number of days from the SearchMigrationLogs table in
 * batches, and inserts single log rows into the same table. Both methods look up the same
 * persistence bean. The cleanup compares LOGS_TIME against a millisecond cutoff, so rows added by
 * the insert method are only purged by age when their time is in epoch milliseconds.
 */
package com.adventnet.zoho.search.mgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.SearchMigrationBean;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class SearchMigrationBeanImpl implements SearchMigrationBean {

    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(SearchMigrationBeanImpl.class.getName());

    @Override
    public void cleanUpSearchMigrationLogs() throws Exception {
        try {
            LOGGER.log(Level.INFO, " CleanUpScheduler called for removing data from SearchMigrationLogs Table older than configured value ");
            // The retention is read from configuration as a day count and defaults to 7. It must
            // parse as a long, or the NumberFormatException is logged and rethrown below. With 7
            // days the interval becomes 604,800,000 ms.
            long allowedTimeInterval = Long.parseLong(SearchGridUtil.getConfValue(SearchGridConstants.migrationLogsDeletionTimeLimitInDays, "7"));
            allowedTimeInterval = TimeUnit.DAYS.toMillis(allowedTimeInterval);
            // The cutoff is fixed once before the loop, so every batch deletes against the same
            // instant and the loop can end even while new rows keep being logged.
            long deletionTimeLimit = System.currentTimeMillis() - allowedTimeInterval;
            int batchSize = 1000 ;
            boolean canDelete = true;
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            DeleteQuery deleteQuery = new DeleteQueryImpl(new Table("SearchMigrationLogs"));
            while(canDelete) {
                deleteQuery.setLimit(batchSize);
                deleteQuery.addSortColumn(new SortColumn("SearchMigrationLogs","ID",true));
                // comparator 7: LOGS_TIME less than the deletion limit
                Criteria criteria = new Criteria(new Column("SearchMigrationLogs", "LOGS_TIME"), deletionTimeLimit, 7);
                deleteQuery.setCriteria(criteria);
                int numberOfRowsDeleted = persistence.delete(deleteQuery);
                LOGGER.log(Level.INFO, "CleanUpScheduler for SearchMigrationLogs deleted {0} records",new Object[]{numberOfRowsDeleted});
                // A short batch means no older rows remain. For example, 2,500 old rows go as
                // 1,000, 1,000 and 500, and the third batch stops the loop; exactly 2,000 rows
                // take one more query that deletes 0.
                if(numberOfRowsDeleted < batchSize) {
                    canDelete = false;
                }
            }
            LOGGER.log(Level.INFO, " CleanUpScheduler called for removing data from SearchMigrationLogs Table older than configured value ");
        }
        catch(Exception e) {
            LOGGER.log(Level.SEVERE,"SearchMigrationLogsTable not cleaned up", e);
            // Rethrowing lets the caller see that cleanup failed, while batches already deleted
            // stay deleted as far as this method is concerned.
            throw e;
        }
            
    }

    @Override
    public void addToMigrationLogsTable(String serviceName, String storeName, int featureType, long migrationTime, boolean isMain, String logMessage, String exception) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        DataObject dataObject = persistence.constructDataObject();
        Row row = new Row("SearchMigrationLogs");
        row.set("SERVICE_NAME",serviceName);
        row.set("STORE_NAME",storeName);
        row.set("FEATURE_TYPE",featureType);
        row.set("LOGS_TIME",migrationTime);
        row.set("IS_MAIN",isMain);
        row.set("LOG_MESSAGE",logMessage);
        row.set("EXCEPTION_MESSAGE",exception);
        dataObject.addRow(row);
        persistence.add(dataObject);
    }
    
}
