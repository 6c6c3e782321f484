/*
 * Manages rows of the OfflineIndexToken table: it creates a token row per service and store,
 * checks and reads a token, changes its TOKEN_STATE, counts a pair's tokens and deletes single or
 * stale rows. Most methods look up the same "searchdb" persistence bean on every call and keep no
 * state in the instance, while the count runs a query through RelationalAPI on a slave connection.
 * Lookups, state updates and deletes by token match on UUID_TOKEN alone, so service and store
 * names there only appear in log text. Failures inside each method's try block are logged at
 * SEVERE and rethrown unchanged.
 */
package com.adventnet.zoho.search.mgmt;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.zoho.search.offline.OfflineIndexTokenMgmtBean;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.sql.Connection;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 *
 * Bean implementation to manage Reindex Tokens in OfflineIndexToken
 *
 */
public class OfflineIndexTokenMgmtBeanImpl implements OfflineIndexTokenMgmtBean {

    private static final Logger LOGGER = Logger.getLogger(OfflineIndexTokenMgmtBeanImpl.class.getName());

    @Override
    public String createReindexToken(String serviceName, String storeName) throws Exception {
        try {
            // The row is built with TOKEN_STATE 0 and the current time, which are the state and
            // age that cleanUpUnusedReIndexTokens later filters on.
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            long currentTime = System.currentTimeMillis();
            DataObject dataObject = persistence.constructDataObject();
            Row row = new Row("OfflineIndexToken");
            row.set("STORE_NAME", storeName);
            row.set("SERVICE_NAME", serviceName);
            row.set("TOKEN_STATE", 0);
            row.set("CREATED_TIME", currentTime);
            dataObject.addRow(row);
            // The UUID_TOKEN holder is taken from the row before persistence.add, and its value is
            // read only after the add has run.
            UniqueValueHolder reIndexToken = (UniqueValueHolder) row.get("UUID_TOKEN");
            persistence.add(dataObject);
            LOGGER.log(Level.INFO, "Offline Index UUID created for storeName - {0}, serviceName - {1} UUID - {2}", new Object[]{storeName, serviceName, reIndexToken.getValue().toString()});
            // Concatenating with an empty string turns the holder's value into the returned token
            // string.
            return reIndexToken.getValue() + "";
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while creating Reindex token for Service - {0}, StoreName - {1} :: Exception : {2}", new Object[]{serviceName, storeName, e});
            throw e;
        }
    }

    @Override
    public boolean isUUIDValid(String serviceName, String storeName, String reIndexToken) throws Exception {
        try {
            boolean isValidToken = false;
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("OfflineIndexToken"));
            selectQuery.addSelectColumn(Column.getColumn("OfflineIndexToken", "*"));
            // Only the token is used in the query, so a token stored under any service or store
            // counts as valid here.
            Criteria criteria = new Criteria(Column.getColumn("OfflineIndexToken", "UUID_TOKEN"), reIndexToken, 0);
            selectQuery.setCriteria(criteria);
            DataObject dataObject = persistence.get(selectQuery);
            // Any matching row makes the token valid, and no matching row returns false.
            if (!dataObject.isEmpty()) {
                isValidToken = true;
            }
            return isValidToken;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while checking Reindex token state for Service - {0}, StoreName - {1}, ReindexToken - {2} :: Exception : {3}", new Object[]{serviceName, storeName, reIndexToken, e});
            throw e;
        }
    }
    
    @Override
    public void cleanUpUnusedReIndexTokens() throws Exception {
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            // The config value is in hours and is turned into milliseconds, so the default "2"
            // gives 2 * 60 * 60 * 1000 = 7,200,000 ms. A value that is not numeric throws
            // NumberFormatException, which is logged and rethrown.
            long cleanUpValidityTime = Long.parseLong(SearchGridUtil.getConfValue("validity-for-cleanup-appendindex-table", "2")) * 60 * 60 * 1000;
            final long thresholdTime = 2 * 60 * 60 * 1000;
            // The validity is never allowed below two hours. A config of 1 gives 3,600,000 ms,
            // which is raised to 7,200,000 ms. A config of 5 keeps 18,000,000 ms. The result is
            // stored back as an absolute cutoff of now minus that span.
            cleanUpValidityTime = System.currentTimeMillis() - (cleanUpValidityTime < thresholdTime ? thresholdTime : cleanUpValidityTime);
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("OfflineIndexToken"));
            selectQuery.addSelectColumn(Column.getColumn("OfflineIndexToken", "*"));
            // CREATED_TIME is compared with the cutoff using comparator code 7, and TOKEN_STATE is
            // compared with 0, the value createReindexToken stores.
            Criteria criteria = new Criteria(Column.getColumn("OfflineIndexToken", "CREATED_TIME"), cleanUpValidityTime, 7)
                                                           .and(new Criteria(Column.getColumn("OfflineIndexToken", "TOKEN_STATE"), 0, 0));
            selectQuery.setCriteria(criteria);
            DataObject dataObject = persistence.get(selectQuery);
            if (!dataObject.isEmpty()) {
                Iterator iterator = dataObject.getRows("OfflineIndexToken");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    // A null column value becomes the text "null" here, which only affects the log
                    // line.
                    String serviceName = row.get("SERVICE_NAME") + "";
                    String storeName = row.get("STORE_NAME") + "";
                    String reIndexToken = row.get("UUID_TOKEN") + "";
                    // Rows are deleted one at a time, so a failure part way leaves the earlier
                    // rows already deleted before the exception is rethrown.
                    persistence.delete(row);
                    LOGGER.log(Level.INFO, " Unused UUID - {0} for storeName - {1} serviceName - {2} has been deleted from OfflineIndexToken Table", new Object[]{reIndexToken, storeName, serviceName});
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while cleaning up Unused Reindex tokens from OFFLINEINDEXTOKEN table", e);
            throw e;
        }
    }
    
    @Override
    public int getReIndexTokenCount(String serviceName,String storeName) throws Exception {
        RelationalAPI relationalAPI = RelationalAPI.getInstance();
        // The connection is obtained outside the try, so a failure here skips the SEVERE log and
        // the finally block.
        Connection con = SearchGridUtil.getSlaveQueryConnection(relationalAPI);
        DataSet dataSet = null;
        int count = 0;
        try {
            // The query counts UUID_TOKEN values for the store and service pair, aliased as COUNT
            // so the value can be read by that name.
            Column col = new Column("OfflineIndexToken", "UUID_TOKEN").count();
            col.setColumnAlias("COUNT");
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("OfflineIndexToken"));
            selectQuery.addSelectColumn(col);
            Criteria criteria = new Criteria(Column.getColumn("OfflineIndexToken", "STORE_NAME"), storeName, 0);
            criteria = criteria.and(Column.getColumn("OfflineIndexToken", "SERVICE_NAME"), serviceName, 0);
            selectQuery.setCriteria(criteria);
            dataSet = relationalAPI.executeQuery(selectQuery, con);
            if (dataSet.next()) {
                // The aggregate is read through its string form, and count stays 0 if the result
                // has no row.
                count = Integer.parseInt("" + dataSet.getValue("COUNT"));
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while getting reindex token count ", ex);
            throw ex;
        } finally {
            // The dataset is closed before the connection, and each close has its own catch so one
            // failure does not skip the other or hide the result.
            if (dataSet != null) {
                try {
                    dataSet.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Exception while closing dataset ", ex);
                }
            }
            if (con != null) {
                try {
                    con.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "Exception while closing connection", ex);
                }
            }
        }
        return count;
    }

    @Override
    public void deleteReIndexToken(String storeName, String serviceName, String reIndexToken) throws Exception {
        // This overload only supplies the default persistence bean; callers that already hold a
        // Persistence can use the four-argument form.
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        deleteReIndexToken(storeName, serviceName, reIndexToken, persistence);
    }

    @Override
    public void deleteReIndexToken(String storeName, String serviceName, String reIndexToken, Persistence persistence) throws Exception {
        try {
            DeleteQuery deleteQuery = new DeleteQueryImpl("OfflineIndexToken");
            // The delete matches on the token alone. A token with no row deletes nothing and still
            // logs the deletion.
            Criteria reIndexTokenCriteria = new Criteria(Column.getColumn("OfflineIndexToken", "UUID_TOKEN"), reIndexToken, 0);
            deleteQuery.setCriteria(reIndexTokenCriteria);
            persistence.delete(deleteQuery);
            LOGGER.log(Level.INFO, "Offline ReIndex Token deleted for storeName - {0}, serviceName - {1}, ReIndexToken - {2}", new Object[]{storeName, serviceName, reIndexToken});
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while deleting Reindex token for Service - {0}, StoreName - {1}, ReindexToken - {2} :: Exception : {3}", new Object[]{serviceName, storeName, reIndexToken, e});
            throw e;
        }
    }

    @Override
    public boolean updateReIndexTokenState(String storeName, String serviceName, String reIndexToken, int state) throws Exception {
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("OfflineIndexToken");
            Criteria criteria = new Criteria(Column.getColumn("OfflineIndexToken", "UUID_TOKEN"), reIndexToken, 0);
            updateQuery.setUpdateColumn("TOKEN_STATE", state);
            updateQuery.setCriteria(criteria);
            // Returns true when at least one row took the new state, and false when no row has
            // this token.
            return persistence.update(updateQuery) > 0;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while updating Reindex token state for Service - {0}, StoreName - {1}, ReindexToken - {2} :: Exception : {3}", new Object[]{serviceName, storeName, reIndexToken, e});
            throw e;
        }
    }
    
    @Override
    public int getOfflineTokenState(String storeName, String serviceName, String reindexToken) throws Exception {
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("OfflineIndexToken"));
            selectQuery.addSelectColumn(Column.getColumn("OfflineIndexToken", "*"));
            Criteria criteria = new Criteria(Column.getColumn("OfflineIndexToken", "UUID_TOKEN"), reindexToken, 0);
            selectQuery.setCriteria(criteria);
            DataObject dataObject = persistence.get(selectQuery);
            // -1 signals that the token has no row, which keeps it apart from any stored state.
            if (dataObject.isEmpty()) {
               return -1;
            } else {
               Iterator itr = dataObject.getRows("OfflineIndexToken");
               // Only the first matching row is read.
               Row row = (Row)itr.next();
               return row.getInt("TOKEN_STATE");
            }
       } catch (Exception e) {
           LOGGER.log(Level.SEVERE, "Exception while checking Reindex token state for Service - {0}, StoreName - {1}, ReindexToken - {2} :: Exception : {3}", new Object[]{serviceName, storeName, reindexToken, e});
           throw e;
       }
    }
}
