/*
 * Static entry points for index migrations of one store and module; feature type 1 goes to the
 * workgraph enum classes, 2 to the parent-as-vector classes, and any other value to the
 * delta-service classes. Status and account bookkeeping goes through the IndexCopyMigrationBean
 * looked up from searchdb. addIndexCopyAndReindexChange drives a batch: it reads pending migration
 * rows, drops any whose source index has no matching documents, and for the rest starts the
 * migration and marks it INDEX_COPY_STARTED in a transaction of its own while any caller
 * transaction is suspended.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.IndexMigrationBean;
import com.adventnet.zoho.search.index.migration.DeltaServiceIndexMigration;
import com.adventnet.zoho.search.index.migration.DeltaServiceIndexMigrationHandler;
import com.adventnet.zoho.search.index.migration.IndexMigration;
import com.adventnet.zoho.search.index.migration.IndexMigrationHandler;
import com.adventnet.zoho.search.index.migration.ParentVectorIndexMigration;
import com.adventnet.zoho.search.index.migration.ParentVectorIndexMigrationHandler;
import com.adventnet.zoho.search.index.migration.WorkGraphEnumIndexMigration;
import com.adventnet.zoho.search.index.migration.WorkGraphEnumIndexMigrationHandler;
import com.adventnet.zoho.search.mgmt.IndexMigrationMgmtBeanImpl;
import com.adventnet.zoho.search.migration.SelfReindexHandler;
import com.adventnet.zoho.search.migration.ValidateDocsCount;
import com.adventnet.zoho.search.offline.OfflineIndexTokenMgmtBean;
import com.adventnet.zoho.search.util.FieldDetailsJSON;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.json.JSONObject;

public class IndexMigrationUtil {

    private static final Logger LOGGER = Logger.getLogger(IndexMigrationUtil.class.getName());

    /**
     * featureType picks the handler; the handler does the work and its JSON result is returned
     * unchanged.
     */
    public static JSONObject addToIndexMigrationInfo(final String parentService, final String deltaService, final String storeName, final String moduleID, int featureType, String triggeredBy) throws Exception {

        IndexMigrationHandler indexMigrationHandler = getIndexMigrationHandler(featureType);
        return indexMigrationHandler.addToIndexMigrationInfo(parentService, deltaService, storeName, moduleID, featureType, triggeredBy);
    }

    public static void deleteReindexCompletedAccount() throws Exception
    {
        IndexMigrationBean  indexMgmtBean = (IndexMigrationBean) BeanUtil.lookup("IndexCopyMigrationBean", "searchdb");
        indexMgmtBean.deleteReindexCompletedAccountsFromTable();
    }

    public static void updateIndexMigrationInfoStatus(final String deltaService, final String storeName, final String moduleId, final String jobID, final int status) throws Exception
    {
        // Only delta services, "workgraph" or parent-as-vector services are recorded; any other
        // service name returns without writing.
        if(SearchGridUtil.isDeltaService(deltaService) || deltaService.equals("workgraph") || IndexConfigManager.isParentAsVectorService(deltaService)) {
            IndexMigrationBean indexMgmtBean = (IndexMigrationBean) BeanUtil.lookup("IndexCopyMigrationBean", "searchdb");
            indexMgmtBean.updateIndexMigrationInfoStatusTable(deltaService, storeName, moduleId, jobID, status);
        }
    }

    public static void updateOfflineFileWriteState(final String serviceName, final String deltaService, final String storeName, final String moduleId,final int changesCount,  final String jobID) throws Exception
    {
        // Feature type: 1 = workgraph enum, 2 = parent as vector, 0 = delta service
        int featureType;
        // The workgraph check takes precedence, and unlike updateIndexMigrationInfoStatus the
        // parent-as-vector check uses serviceName rather than deltaService.
        if(deltaService.equals("workgraph")){
            featureType = 1;
        } else if(IndexConfigManager.isParentAsVectorService(serviceName)) {
            featureType = 2;
        } else {
            featureType = 0;
        }

        // serviceName goes in as the parent service; the instance chosen by featureType receives
        // changesCount.
        IndexMigration indexMigrationInstance = IndexMigrationUtil.getIndexMigrationInstance(storeName, deltaService, serviceName, moduleId, jobID,featureType);
        indexMigrationInstance.addEndChangeForMigration(changesCount);

    }

    public static int getIndexMigrationStartedAccountsCount() throws Exception
    {
        IndexMigrationBean  indexMgmtBean = (IndexMigrationBean) BeanUtil.lookup("IndexCopyMigrationBean", "searchdb");
        return indexMgmtBean.getIndexMigrationStartedAccountsCount();
    }

    /**
     * The handler's boolean becomes a response with a message and result "success" or "failure"; a
     * failed removal is reported, not thrown, while exceptions from the handler still propagate.
     */
    public static JSONObject removeIndexCopyChange(final String parentService, final String deltaService, final String storeName, final String moduleID, int featureType) throws Exception {

        JSONObject response = new JSONObject();
        String message;
        IndexMigrationHandler indexMigrationHandler = getIndexMigrationHandler(featureType);

        boolean isSuccess = indexMigrationHandler.removeIndexCopyChange(parentService, deltaService, storeName, moduleID);
        if (isSuccess) {
            message = String.format("StoreName: %s, deltaService: %s, Module: %s removed from Delta IndexMigrationInfo", storeName, deltaService, moduleID);
            response.put("message", message);
            response.put("result", "success");
        } else {
            message = String.format("Failed to remove StoreName: %s, deltaService: %s, Module: %s from Delta IndexMigrationInfo", storeName, deltaService, moduleID);
            response.put("message", message);
            response.put("result", "failure");
        }
        return response;
    }

    public static void addIndexCopyAndReindexChange(int migrationAccountLimit) throws Exception {

        try
        {
            IndexMigrationBean indexMgmtBean = (IndexMigrationBean) BeanUtil.lookup("IndexCopyMigrationBean", "searchdb");
            // migrationAccountLimit is passed to the bean to bound the rows fetched in one run.
            ArrayList<HashMap<String,Object>> migrationInfoList = indexMgmtBean.getMigrationStoreNameList(migrationAccountLimit);

            if(!migrationInfoList.isEmpty()) {
                for(HashMap<String,Object> accountsList : migrationInfoList) {

                    // Concatenating with "" turns a missing column into the text "null" rather
                    // than a null reference.
                    String storeName = ""+accountsList.get("STORE_NAME");
                    String moduleID = ""+accountsList.get("MODULE_ID");
                    String deltaService = ""+accountsList.get("SERVICE_NAME");
                    String parentService = ""+accountsList.get("PARENT_SERVICE");
                    String jobID = ""+accountsList.get("JOB_ID");
                    // The cast unboxes, so a missing FEATURE_TYPE throws NullPointerException and
                    // a non-Integer value throws ClassCastException.
                    int featureType = (int)accountsList.get("FEATURE_TYPE");

                    IndexMigration indexMigrationInstance = getIndexMigrationInstance(storeName, deltaService,parentService,moduleID,jobID, featureType);
                    String criteria  = indexMigrationInstance.getCriteria();

                    // The time field of the delta service and module is looked up in the parent
                    // service's field config, and its "t" information goes with the migration
                    // criteria into the document count.
                    HashMap<String, Integer> numericFieldMap = new HashMap();
                    String timeField = VectorizerUtil.getTimeFieldName(deltaService, moduleID);
                    FieldDetailsJSON fieldsObj = FieldUtil.getFieldConfigObj(storeName, parentService, moduleID);

                    JSONObject indexMeta = fieldsObj.optJSONObject(timeField);
                    numericFieldMap.put(timeField, FieldUtil.getFieldInformation(indexMeta, "t"));

                    int docCount = ValidateDocsCount.getTotalNoOfResultsFromIndex(parentService,storeName,3,criteria,numericFieldMap);
                    // With no matching documents the row and its reindex token are deleted and the
                    // loop moves on without opening a transaction.
                    if(docCount == 0) {
                        LOGGER.log(Level.INFO,"No documents found in index for storeName: {0}, deltaService: {1}, moduleID: {2}. Skipping migration and removing from table.",new Object[]{storeName,deltaService,moduleID});

                        indexMgmtBean.deleteFromIndexMigrationInfoTable(deltaService,storeName,moduleID,jobID);

                        OfflineIndexTokenMgmtBean indexTokenMgmtBean = (OfflineIndexTokenMgmtBean) BeanUtil.lookup("OfflineIndexTokenMgmtBean", "searchdb");
                        indexTokenMgmtBean.deleteReIndexToken(storeName,deltaService,jobID);
                        continue;
                    }

                    // Any caller transaction is suspended so that addForMigration and the status
                    // update commit or roll back together; the finally block resumes it even after
                    // a failure.
                    Transaction t = null;
                    TransactionManager tm = DataAccess.getTransactionManager();

                    try
                    {
                        t = tm.suspend();
                        tm.begin();

                        indexMigrationInstance.addForMigration();

                        IndexMigrationUtil.updateIndexMigrationInfoStatus(deltaService,storeName,moduleID,jobID, SelfReindexHandler.SelfReindexMigrationStatusEnum.INDEX_COPY_STARTED.getValue());
                        tm.commit();
                    }
                    catch (Exception ex)
                    {
                        // A failure rolls back both steps and is rethrown, which ends the loop, so
                        // later accounts in the list are not processed in this call.
                        tm.rollback();
                        LOGGER.log(Level.SEVERE,"Exception while while rollback mysql transaction ",ex);
                        throw ex;
                    }
                    finally
                    {
                        if (t != null)
                        {
                            tm.resume(t);
                        }
                    }
                }
            }
        }
        catch (Exception ex)
        {
            LOGGER.log(Level.SEVERE,"Exception while enabling and delta index ",ex);
            throw ex;
        }
    }

    /**
     * Any value other than 1 or 2, including 0, gets the delta-service handler; a new handler is
     * built on each call.
     */
    private static IndexMigrationHandler getIndexMigrationHandler(int featureType) {
        if (featureType == 1) {
            return new WorkGraphEnumIndexMigrationHandler();
        } else if (featureType == 2) {
            return new ParentVectorIndexMigrationHandler();
        } else {
            return new DeltaServiceIndexMigrationHandler();
        }
    }

    /**
     * Uses the same mapping as getIndexMigrationHandler; destinationService is the service the
     * index is migrated to.
     */
    public static IndexMigration getIndexMigrationInstance(String storeName,String destinationService,String parentService,String moduleID,String jobID, int featureType ) {

        if (featureType == 1) {
            return new WorkGraphEnumIndexMigration(storeName, destinationService,parentService,moduleID,jobID );
        } else if (featureType == 2) {
            return new ParentVectorIndexMigration(storeName, destinationService,parentService,moduleID,jobID );
        } else {
            return new DeltaServiceIndexMigration(storeName, destinationService,parentService,moduleID,jobID );
        }
    }

    /**
     * True when a row exists whose PROCESSING_STATE is anything but OFFLINE_REINDEX_COMPLETED;
     * only the first row is read, and no row gives false.
     */
    public static boolean isIndexMigrationRequestAlreadyExists(String deltaServiceName, String storeName, String moduleId) throws Exception{
        IndexMigrationMgmtBeanImpl indexMigrationMgmtBean = new IndexMigrationMgmtBeanImpl();
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");

        DataObject dataObject = indexMigrationMgmtBean.getIndexMigrationDataObject(deltaServiceName, storeName, moduleId, persistence);
        if(!dataObject.isEmpty())
        {
            Iterator itr = dataObject.getRows("IndexMigrationInfo");
            Row row = (Row) itr.next();
            int processingState = row.getInt("PROCESSING_STATE");

            if(processingState != SelfReindexHandler.SelfReindexMigrationStatusEnum.OFFLINE_REINDEX_COMPLETED.getValue())
            {
                return true;
            }
        }

        return false;
    }
}
