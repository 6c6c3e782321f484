/*
 * Registers and removes index-copy migrations from a parent service into one of its delta services
 * for a store. addToIndexMigrationInfo resolves one module, or every module enabled for the delta
 * service, and creates a single reindex token shared by all the rows it adds. It returns JSON with
 * a result, a message and success and failed module lists. removeIndexCopyChange works in its own
 * transaction, suspending the caller's. It reads the job ID, then deletes the info row, the queued
 * migration changes on both services, the parent's index copy change and the offline account. Both
 * methods leave every table untouched when the delta service is not listed under the parent.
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
import com.adventnet.zoho.search.index.deltaindex.DeltaServiceUtil;
import com.adventnet.zoho.search.offline.OfflineIndexTokenMgmtBean;
import com.adventnet.zoho.search.offline.OfflineIndexUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeltaServiceIndexMigrationHandler implements IndexMigrationHandler {
    private final static Logger LOGGER = Logger.getLogger(DeltaServiceIndexMigrationHandler.class.getName());

    public JSONObject addToIndexMigrationInfo(String parentService, String deltaService, String storeName, String moduleID, int featureType, String triggeredBy) throws Exception {
        JSONObject response = new JSONObject();
        List deltaServiceList = SearchGridUtil.getDeltaServicesList(parentService);
        // A delta service that is not registered under the parent falls to the else branch and
        // returns result failure without creating a token or any row.
        if (!deltaServiceList.isEmpty() && deltaServiceList.contains(deltaService)) {
            // A module that is given must be enabled for the delta service. A null moduleID skips
            // this check and stands for every enabled module.
            if (Objects.nonNull(moduleID) && !DeltaServiceUtil.getModulesEnabledForDeltaService(deltaService).contains(moduleID)) {
                String message = String.format("DeltaIndexMigrationInfo :: Module ID: %s is not enabled for storeName - %s deltaServiceName - %s", moduleID, storeName, deltaService);
                LOGGER.log(Level.INFO, message);
                response.put("message",message);
                response.put("result","failure");
                return response;
            }
            // Example: moduleID "7" gives ["7"], while null gives all enabled modules. If none are
            // enabled the loop adds nothing and the response is success with the message "Failed
            // Modules: ".
            String[] moduleIDList = Objects.nonNull(moduleID) ? new String[]{moduleID} : DeltaServiceUtil.getModulesEnabledForDeltaService(deltaService).toArray(new String[0]);
            IndexMigrationBean indexMgmtBean = (IndexMigrationBean) BeanUtil.lookup("IndexCopyMigrationBean", "searchdb");
            OfflineIndexTokenMgmtBean offlineIndexTokenMgmtBean = (OfflineIndexTokenMgmtBean) BeanUtil.lookup("OfflineIndexTokenMgmtBean","searchdb");
            // One token is created per call and stored with every module row, so all modules added
            // by one request share the same job ID.
            String jobID = offlineIndexTokenMgmtBean.createReindexToken(deltaService,storeName);
            JSONArray successList = new JSONArray();
            JSONArray failedList = new JSONArray();
            for (String requiredModuleID : moduleIDList) {
                boolean isSuccess = indexMgmtBean.addToIndexMigrationInfoTable(parentService, deltaService, storeName, requiredModuleID, featureType, jobID, triggeredBy);
                if (isSuccess) {
                    successList.put(requiredModuleID);
                } else {
                    failedList.put(requiredModuleID);
                }
            }
            // JSONArray.join quotes each string, so the quotes are stripped; failures of modules 3
            // and 9 give "Failed Modules: 3,9".
            String modules = failedList.join(",").replace("\"","");
            String message = String.format("Failed Modules: %s", modules);
            // The result is success only when no module failed. A partial failure still reports
            // failure, and success_list shows which rows were added.
            response.put("result",failedList.isEmpty()?"success":"failure");
            response.put("message",message);
            response.put("success_list", successList);
            response.put("failed_list", failedList);
            return response;
        } else {
            response.put("message","No Delta services available for parent service: "+parentService);
            response.put("result","failure");
            return response;
        }
    }

    public boolean removeIndexCopyChange(String parentService, String deltaService, String storeName, String moduleID) throws Exception {
        List deltaServiceList = SearchGridUtil.getDeltaServicesList(parentService);
        if (!deltaServiceList.isEmpty() && deltaServiceList.contains(deltaService)) {
            IndexMigrationBean indexMgmtBean = (IndexMigrationBean) BeanUtil.lookup("IndexCopyMigrationBean", "searchdb");
            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite","searchdb");
            Transaction t = null;
            TransactionManager tm = DataAccess.getTransactionManager();
            try {
                // The caller's transaction is suspended so these deletes commit or roll back on
                // their own. The finally block resumes it only when one was actually suspended,
                // that is when t is non-null.
                t = tm.suspend();
                tm.begin();
                String jobID = null;
                DataObject dataObject = indexMgmtBean.getIndexMigrationDataObject(deltaService, storeName, moduleID, persistence);
                // The job ID stays null when no info row exists. Otherwise only the first
                // IndexMigrationInfo row's JOB_ID is read.
                if (!dataObject.isEmpty()) {
                    Iterator itr = dataObject.getRows("IndexMigrationInfo");
                    Row row = (Row)itr.next();
                    jobID = (String) row.getString("JOB_ID");
                }
                indexMgmtBean.deleteFromIndexMigrationInfoTable(deltaService, storeName, moduleID, jobID);

                String scopeName = ServiceQueueUtil.getScope(parentService, storeName);
                CrawlAndIndexBean crawlAndIndexBean=SearchGridUtil.getCrawlAndIndexBean(parentService,scopeName);
                // Change type 25 is the index-copy change that migrations queue on the parent
                // service, so it is removed from the parent's queue.
                crawlAndIndexBean.deleteIndexMigrationChangeType(parentService, storeName, moduleID, 25);
                IndexBean indexBean = (IndexBean) BeanUtil.lookup("IndexBean",scopeName);
                indexBean.deleteIndexCopyChange(parentService, storeName, moduleID);

                String deltaScopeName = ServiceQueueUtil.getScope(deltaService, storeName);
                CrawlAndIndexBean deltaCrawlAndIndexBean=SearchGridUtil.getCrawlAndIndexBean(deltaService,deltaScopeName);
                // On the delta side, the queued change of type 18 for this store and module is
                // removed from the delta service.
                deltaCrawlAndIndexBean.deleteIndexMigrationChangeType(deltaService, storeName, moduleID, 18);

                // This step runs before commit, so an exception here reaches the catch block and
                // rolls back the deletes above.
                long offlineRowID = OfflineIndexUtil.getOfflineRowID(deltaService, storeName, moduleID, null);
                AdminPageUtil.getSGMgmtBean().removeOfflineAccount(offlineRowID + "");
                tm.commit();
            } catch (Exception ex) {
                // The rollback is followed by a rethrow, so the caller sees the original exception
                // after it is logged.
                tm.rollback();
                LOGGER.log(Level.SEVERE, "Exception while removing Delta IndexCopy Change for StoreName - {0} parentService - {1} ModuleID - {2} :: Exception : {3}", new Object[]{storeName, parentService, moduleID, ex});
                throw ex;
            } finally {
                if (t != null) {
                    tm.resume(t);
                }
            }
            // true means the removal reached commit. false is returned only when the delta service
            // is not listed under the parent.
            return true;
        }
        return false;
    }
}
