/*
 * Handles migrations in which the parent service is both source and target. Adding checks that the
 * parent is configured as a vector parent, and schedules a Lucene 9 upgrade first when the store
 * is not yet enabled for it. It then creates a reindex token and one IndexMigrationInfo row with
 * the parent as both parent and delta service. Removal deletes that row, the parent's type-25 and
 * type-8 changes and the index copy change in its own transaction. The offline account is removed
 * after commit.
 */
package com.adventnet.zoho.search.index.migration;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.bean.CrawlAndIndexBean;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.bean.IndexMigrationBean;
import com.adventnet.zoho.search.offline.OfflineIndexTokenMgmtBean;
import com.adventnet.zoho.search.offline.OfflineIndexUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.json.JSONObject;

public class ParentVectorIndexMigrationHandler extends DeltaServiceIndexMigrationHandler {
    private static final Logger LOGGER = Logger.getLogger(ParentVectorIndexMigrationHandler.class.getName());

    @Override
    public JSONObject addToIndexMigrationInfo(String parentService, String serviceName, String storeName, String moduleID, int featureType, String triggeredBy) throws Exception {
        JSONObject response = new JSONObject();
        
        // A service that is not a vector parent fails before any schedule, token or row is
        // created.
        if (!IndexConfigManager.isParentAsVectorService(parentService)) {
            String message = String.format("ParentVectorIndexMigration :: Service %s is not a parent vector service", parentService);
            LOGGER.log(Level.INFO, message);
            response.put("message", message);
            response.put("result", "failure");
            return response;
        }
        
        // A store not yet enabled for Lucene 9 needs an upgrade schedule entry first. If
        // scheduling fails, the method returns failure and no token or row is created.
        boolean isL4Account = !LuceneMigrationUtil.isLucene9EnabledStoreName(2, parentService, storeName);
        if (isL4Account) {
            boolean isScheduled = LuceneMigrationUtil.addLuceneUpgradeScheduleEntry(parentService, storeName, true, false);
            if (!isScheduled) {
                String message = String.format("ParentVectorIndexMigration :: Failed to schedule L4 account for Lucene9 upgrade - storeName: %s, service: %s",
                                               storeName, parentService);
                LOGGER.log(Level.WARNING, message);
                response.put("message", message);
                response.put("result", "failure");
                return response;
            }
            LOGGER.log(Level.INFO, "ParentVectorIndexMigration :: L4 account scheduled for Lucene9 vector upgrade - storeName: {0}, service: {1}",
                       new Object[]{storeName, parentService});
        }
        
        OfflineIndexTokenMgmtBean offlineIndexTokenMgmtBean = (OfflineIndexTokenMgmtBean) BeanUtil.lookup("OfflineIndexTokenMgmtBean", "searchdb");
        // The token is created against the parent service. It is created even if the row insert
        // below then fails.
        String jobID = offlineIndexTokenMgmtBean.createReindexToken(parentService, storeName);
        IndexMigrationBean indexMgmtBean = (IndexMigrationBean) BeanUtil.lookup("IndexCopyMigrationBean", "searchdb");
        // The parent is passed as both parent and delta service. moduleID goes through as given,
        // with no expansion to enabled modules as in the delta handler.
        boolean isSuccess = indexMgmtBean.addToIndexMigrationInfoTable(parentService, parentService, storeName, moduleID, featureType, jobID, triggeredBy);
        if (isSuccess) {
            // The success message includes isL4Account, so the log shows whether an upgrade was
            // scheduled for this store.
            String message = String.format("ParentVectorIndexMigration :: Successfully added to IndexMigrationInfo - storeName: %s, service: %s, isL4Account: %s",
                                   storeName, parentService, isL4Account);
            LOGGER.log(Level.INFO, message);
            response.put("result", "success");
            response.put("message", message);
        } else {
            String message = String.format("ParentVectorIndexMigration :: Failed to add to IndexMigrationInfo - storeName: %s, service: %s",
                                   storeName, parentService);
            LOGGER.log(Level.WARNING, message);
            response.put("result", "failure");
            response.put("message", message);
        }
        return response;
    }

    @Override
    public boolean removeIndexCopyChange(String parentService, String serviceName, String storeName, String moduleID) throws Exception {
        // Returns false without touching any table when the parent is not a vector parent.
        if (!IndexConfigManager.isParentAsVectorService(parentService)) {
            return false;
        }
        
        IndexMigrationBean indexMgmtBean = (IndexMigrationBean) BeanUtil.lookup("IndexCopyMigrationBean", "searchdb");
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
        Transaction t = null;
        TransactionManager tm = DataAccess.getTransactionManager();
        
        try {
            // The caller's transaction is suspended so the deletes below commit or roll back
            // together, and the finally block resumes it.
            t = tm.suspend();
            tm.begin();
            String jobID = null;
            // The job ID is read from the first matching row; it stays null when no row exists.
            DataObject dataObject = indexMgmtBean.getIndexMigrationDataObject(parentService, storeName, moduleID, persistence);
            if (!dataObject.isEmpty()) {
                Iterator itr = dataObject.getRows("IndexMigrationInfo");
                Row row = (Row) itr.next();
                jobID = (String) row.getString("JOB_ID");
            }
            
            indexMgmtBean.deleteFromIndexMigrationInfoTable(parentService, storeName, moduleID, jobID);
            
            String scopeName = ServiceQueueUtil.getScope(parentService, storeName);
            CrawlAndIndexBean crawlAndIndexBean = SearchGridUtil.getCrawlAndIndexBean(parentService, scopeName);
            crawlAndIndexBean.deleteIndexMigrationChangeType(parentService, storeName, moduleID, 25);
            
            IndexBean indexBean = (IndexBean) BeanUtil.lookup("IndexBean", scopeName);
            indexBean.deleteIndexCopyChange(parentService, storeName, moduleID);
            // Besides the type-25 copy change, the type-8 change is also deleted from the parent's
            // own queue, whereas the delta handler deletes type 18 from the delta service.
            crawlAndIndexBean.deleteIndexMigrationChangeType(parentService, storeName, moduleID, 8);
            
            tm.commit();
            
            // This runs after commit, so the rows deleted above stay deleted even if the offline
            // account removal throws.
            long offlineRowID = OfflineIndexUtil.getOfflineRowID(parentService, storeName, moduleID, null);
            AdminPageUtil.getSGMgmtBean().removeOfflineAccount(offlineRowID + "");
        } catch (Exception ex) {
            tm.rollback();
            LOGGER.log(Level.SEVERE, "Exception while removing ParentVector IndexCopy Change for StoreName - {0} parentService - {1} ModuleID - {2} :: Exception : {3}", new Object[]{storeName, parentService, moduleID, ex});
            throw ex;
        } finally {
            if (t != null) {
                tm.resume(t);
            }
        }
        // true is returned once the removal has committed and the offline account step has
        // finished without an exception.
        return true;
    }
}
