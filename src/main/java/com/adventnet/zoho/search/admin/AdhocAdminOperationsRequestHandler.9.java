package com.adventnet.zoho.search.admin;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.AccountsFeatureConfigBean;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.index.IndexEngineUtil;
import com.adventnet.zoho.search.index.IndexOperationLock;
import com.adventnet.zoho.search.index.IndexResponse;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.migration.SplitIndexMigrationUtil;
import com.adventnet.zoho.search.migration.ValidateDocsCount;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdhocAdminOperationsRequestHandler {
    private static final Logger LOGGER = Logger.getLogger(AdhocAdminOperationsRequestHandler.class.getName());

    public void processDeleteCriteria(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            String serviceName = request.getParameter("serviceName");
            String storeName = request.getParameter("storeName");
            String criteria = request.getParameter("criteria");
            String moduleId = request.getParameter("moduleId");
            // A missing or non-numeric clientType throws NumberFormatException here, which the
            // catch at the end turns into a response message.
            int clientType = Integer.parseInt(request.getParameter("clientType"));
            // Shard-wise stores lock per module, so the lock name depends on moduleId; other
            // stores lock on the store name itself.
            String lockName = ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, serviceName) ? ShardWiseIndexingUtil.getIndexLockNameForInsert(serviceName, storeName, moduleId) : storeName;
            JSONObject changeDataObject = new JSONObject(criteria);
            // Only clientType 2 selects the main IndexBean and main lock tables; every other
            // value, not just 3, goes to the DR bean and DR lock tables below.
            IndexBean indexBeanForGetScope = (clientType == 2) ? (IndexBean) BeanUtil.lookup("IndexBean", "searchdb") : (IndexBean) BeanUtil.lookup("DRIndexBean", "searchdb");
            String indexOperationsRedisLockTableName = clientType == 2 ? SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, indexBeanForGetScope.getScopeForLock(serviceName, storeName)) : SearchGridUtil.getDRIndexRedisLockTableName(serviceName, indexBeanForGetScope.getScopeForLock(serviceName, storeName));
            String indexOperationsLockTableName = clientType == 2 ? SearchGridUtil.getIndexOperationsLockTableName(serviceName) : SearchGridUtil.getDRIndexLockTableName(serviceName);
            // Passed in empty and read back after the call below, so whatever numeric fields the
            // criteria builder records end up in numericFieldMap.
            JSONObject numericFieldsInCriteria = new JSONObject();
            String searchCriteriaToDelete = IndexEngineUtil.formDeleteCriteriaJsonForMigration(serviceName, storeName, changeDataObject, moduleId, numericFieldsInCriteria);
            // One change id mapped to DELETE_ON_CRITERIA, matching the single change object added
            // to deleteCriteriaJson; both must stay one-to-one.
            LinkedHashMap<Long, SearchDFSConstants.CHUNK_OP_TYPE> tempChangeIdMap = new LinkedHashMap<>();
            tempChangeIdMap.put(1L, SearchDFSConstants.CHUNK_OP_TYPE.DELETE_ON_CRITERIA);
            IndexBean indexBean = clientType == 2 ? IndexEngineProcessUtil.getIndexBean(storeName, serviceName) : IndexEngineProcessUtil.getDRIndexBean(storeName, serviceName);
            ArrayList<String> uniqueModuleIDList = new ArrayList<>();
            uniqueModuleIDList.add(moduleId);
            String uniqueKeyInIndex = com.adventnet.zoho.search.util.IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex);
            JSONObject changeObjectWrapper = indexBean.formChangeObjForDeleteCriteria(serviceName, storeName, moduleId, uniqueKeyInIndex, searchCriteriaToDelete, numericFieldsInCriteria);
            JSONArray deleteCriteriaJson = new JSONArray();
            deleteCriteriaJson.put(changeObjectWrapper);
            HashMap<String, Integer> numericFieldMap = new HashMap<>();
            Iterator<String> keys = numericFieldsInCriteria.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // getInt throws if a recorded value is not numeric, and that aborts the whole
                // request before any count or lock.
                int value = numericFieldsInCriteria.getInt(key);
                numericFieldMap.put(key, value);
            }
            // For connector services no count is taken, so noOfResults stays 0 and the request
            // ends at the skip branch below without deleting.
            int noOfResults = 0;
            if (!com.adventnet.zoho.search.util.IndexConfigManager.isConnector(serviceName)) {
                noOfResults = ValidateDocsCount.getTotalNoOfResultsFromIndex(serviceName, storeName, clientType, searchCriteriaToDelete, numericFieldMap);
                // This count message is written first; a later message is appended to the same
                // response.
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, String.format("Offline :: Delete Criteria for storeName - %s, changeData - %s, count - %d", storeName, deleteCriteriaJson.toString(), noOfResults));
            }
            if (noOfResults == 0) {
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, String.format("No matching records found for delete criteria in service: %s, store: %s. Operation skipped.", serviceName, storeName));
                return;
            }
            // The lock is taken only after a non-zero count, so a request with nothing to delete
            // never touches the lock tables. The scope comes from the same bean that chose the
            // lock table names.
            boolean flag = IndexOperationLock.insertLock(serviceName, indexBeanForGetScope.getScopeForLock(serviceName, storeName), indexOperationsLockTableName, indexOperationsRedisLockTableName, lockName, -1);
            // Another holder owns the lock; the request returns without changes rather than
            // waiting.
            if (!flag) {
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, String.format("Lock Not obtained for service: %s, store: %s", serviceName, storeName));
                return;
            }
            IndexResponse indexResponse = indexBean.processBulkChanges(serviceName, storeName, lockName, deleteCriteriaJson, tempChangeIdMap, false, uniqueModuleIDList, false, Collections.emptyMap());
            // The lock is released here, after processBulkChanges has returned.
            IndexOperationLock.removeLock(serviceName, indexOperationsLockTableName, indexOperationsRedisLockTableName, lockName);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, String.format("Delete criteria process completed successfully.%nService: %s%nStore: %s%nModified Documents Count: %d", serviceName, storeName, indexResponse.getModifiedDocsCount()));
        } catch (Exception e) {
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, String.format("Error occurred while processing delete criteria. Details: %s", e.getMessage()));
        }
    }

    public void enableMultiGrid(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(request, response)) {
                return;
            }
            String serviceName = request.getParameter("serviceName");
            String responseMsg = "";
            // Blacklisted services are refused before the config row is touched.
            ArrayList<String> multiGridBlackListedService = SearchGridUtil.getZohoSearchPropertyAsList("MULTIGRID_BLACKLISTED_SERVICES");
            if (multiGridBlackListedService.contains(serviceName)) {
                responseMsg = "Unable to update the multi grid for service " + serviceName + " as it is black listed";
            } else {
                SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
                // The flag is stored as the string "true".
                sgMgmtBean.updateServicesConfTable(serviceName, "MULTI_DFS_GRID_ENABLED", "true");
                responseMsg = "Multi Grid enabled for serviceName " + serviceName;
            }
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
        } catch (Exception ex) {
            sendError(ex, "Exception while enabling multi grid", response);
        }
    }

    public void deleteMutiGridForStoreName(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(request, response)) {
                return;
            }
            String storeName = request.getParameter("storeName");
            String serviceName = request.getParameter("serviceName");
            AccountsFeatureConfigBean featureConfigBean = (AccountsFeatureConfigBean) BeanUtil.lookup("AccountsFeatureConfigBean", "searchdb");
            featureConfigBean.deleteGridID(serviceName, storeName);
            String msg = "Account is delete from AccountsFeatureConfig for storeName -" + storeName + " ServiceName - " + serviceName;
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, msg);
        } catch (Exception ex) {
            sendError(ex, "Exception while deleting from AccountsFeatureConfig ", response);
        }
    }

    public void addMultiGridForStoreName(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(request, response)) {
                return;
            }
            String storeName = request.getParameter("storeName");
            String serviceName = request.getParameter("serviceName");
            String mainGirdID = request.getParameter("mainGridId");
            String drGridID = request.getParameter("drGridID");
            AccountsFeatureConfigBean featureConfigBean = (AccountsFeatureConfigBean) BeanUtil.lookup("AccountsFeatureConfigBean", "searchdb");
            // Both grid ids must parse as ints; a bad value fails before the insert and is
            // reported through sendError.
            featureConfigBean.insertGridID(serviceName, storeName, Integer.parseInt(mainGirdID), Integer.parseInt(drGridID), 2);
            String responseMsg = "Multi grid is configured for storeName " + storeName + " serviceName - " + serviceName;
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
        } catch (Exception ex) {
            sendError(ex, "Exception while adding data for AccountsFeatureConfig ", response);
        }
    }

    public void deleteDfsPathForGrid(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(request, response)) {
                return;
            }
            String storeName = request.getParameter("storeName");
            String serviceName = request.getParameter("serviceName");
            String gridName = request.getParameter("gridName");
            int clientType = Integer.parseInt(request.getParameter("clientType"));
            // The directory is resolved for the given clientType, so the same store can map to
            // different paths per client type.
            String dfsPath = com.adventnet.zoho.search.util.IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, clientType);
            // The grid name is passed with a trailing colon appended.
            FSClient fsClient = ZSComponent.getFSClientForWrite(storeName, serviceName, dfsPath, gridName + ":", clientType, (short) -1);
            // The block list is read from the client opened for this path just above, so the path
            // and the client must match.
            DFSUtil.deleteDFSDirectory(clientType, fsClient, storeName, dfsPath, fsClient.getBlockList(false), true, false);
            String responseMsg = "DFS directory is delete for storeName " + storeName + " serviceName - " + serviceName + " dfsPath -" + dfsPath;
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
        } catch (Exception ex) {
            sendError(ex, "Exception while deleting DFS directory ", response);
        }
    }

    public void updateDCState(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(request, response)) {
                return;
            }
            String dcState = request.getParameter("dcState");
            SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
            // Every listed service gets the same dcState; the value is not checked before writing.
            List servicesList = SearchGridUtil.getServicesList();
            for (Object serviceName : servicesList) {
                // Updates run one service at a time; if one throws, services already updated keep
                // the new state.
                sgMgmtBean.updateServicesConfTable(serviceName.toString(), "DR_INDEX_STATE", dcState);
            }
            String responseMsg = "DC state has bee update successfully ";
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
        } catch (Exception ex) {
            sendError(ex, "Exception while updating DC state ", response);
        }
    }

    /**
     * No try/catch here: exceptions reach the caller instead of going through sendError. The
     * service is read from the "service" parameter, not "serviceName".
     */
    public void getOfflineContextFromDiagnostics(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        String service = request.getParameter("service");
        String storename = request.getParameter("storeName");
        String moduleID = request.getParameter("moduleId");
        OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
        DataObject dataObject;
        // An empty moduleId is treated like a missing one and selects the per-store query.
        if (moduleID != null && !moduleID.isEmpty()) {
            dataObject = offlineChangeBean.getOfflineProcessingState(service, storename, moduleID, null);
        } else {
            dataObject = offlineChangeBean.getOfflineAccounts(service, storename);
        }
        JSONObject resultJson = new JSONObject();
        if (dataObject != null && !dataObject.isEmpty()) {
            Iterator offlineRowIterator = dataObject.getRows("OfflineProcessingState");
            // Only the first OfflineProcessingState row is reported. If the data object has no
            // such rows, the result is an empty JSON object with no ERROR key.
            if (offlineRowIterator.hasNext()) {
                Row rowData = (Row) offlineRowIterator.next();
                resultJson.put("SERVICE_NAME", service);
                resultJson.put("STORE_NAME", storename);
                resultJson.put("MODULE_ID", rowData.getLong("MODULE_ID"));
                resultJson.put("CHANGE_TYPE", rowData.getInt("CHANGE_TYPE"));
            }
        } else {
            resultJson.put("ERROR", "No offline context found for the given service and storeName");
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultJson, action);
    }

    public void enableSplitIndexNewPath(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(request, response)) {
                return;
            }
            String serviceName = request.getParameter("serviceName");
            String storeName = request.getParameter("storeName");
            int clientType = Integer.parseInt(request.getParameter("clientType"));
            // The service must be indexing-enabled before the new path is switched.
            if (!SearchGridUtil.getIndexingEnabledServices().contains(serviceName)) {
                String resMessage = "Invalid serviceName given";
                LOGGER.log(Level.WARNING, resMessage);
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                return;
            }
            // Only 2 and 3 are accepted; any other value is refused before the path is changed.
            if (clientType != 2 && clientType != 3) {
                String resMessage = "Invalid clientType given. Please provide a valid clientType (MAIN or REMOTE)";
                LOGGER.log(Level.WARNING, resMessage);
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                return;
            }
            SplitIndexMigrationUtil.enableNewPathForAccount(serviceName, storeName, clientType);
            String resMessage = "SPLIT INDEX :: Successfully enabled new path for service: " + serviceName + ", storeName: " + storeName + ", clientType: " + clientType;
            // Audit properties are filled only after the switch succeeded, so a failed or refused
            // request leaves auditProp unchanged.
            auditProp.put("SERVICE_NAME", serviceName);
            auditProp.put("STORE_NAME", storeName);
            auditProp.put("clientType", String.valueOf(clientType));
            LOGGER.log(Level.INFO, resMessage);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
        } catch (Exception e) {
            sendError(e, "Exception in enableSplitIndexNewPath", response);
        }
    }

    public void disableSplitIndexNewPath(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(request, response)) {
                return;
            }
            String serviceName = request.getParameter("serviceName");
            String storeName = request.getParameter("storeName");
            int clientType = Integer.parseInt(request.getParameter("clientType"));
            // Same checks as enableSplitIndexNewPath, in the same order: service first, then
            // clientType.
            if (!SearchGridUtil.getIndexingEnabledServices().contains(serviceName)) {
                String resMessage = "Invalid serviceName given";
                LOGGER.log(Level.WARNING, resMessage);
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                return;
            }
            if (clientType != 2 && clientType != 3) {
                String resMessage = "Invalid clientType given. Please provide a valid clientType (MAIN or REMOTE)";
                LOGGER.log(Level.WARNING, resMessage);
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                return;
            }
            SplitIndexMigrationUtil.disableNewPathForAccount(serviceName, storeName, clientType);
            String resMessage = "SPLIT INDEX :: Successfully disabled new path for service: " + serviceName + ", storeName: " + storeName + ", clientType: " + clientType;
            // Filled only after a successful disable, as in the enable handler.
            auditProp.put("SERVICE_NAME", serviceName);
            auditProp.put("STORE_NAME", storeName);
            auditProp.put("clientType", String.valueOf(clientType));
            LOGGER.log(Level.INFO, resMessage);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
        } catch (Exception e) {
            sendError(e, "Exception in disableSplitIndexNewPath", response);
        }
    }

    public void getSplitIndexNewPathStatus(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(request, response)) {
                return;
            }
            String serviceName = request.getParameter("serviceName");
            String storeName = request.getParameter("storeName");
            // Unlike enable and disable, clientType is not limited to 2 or 3 here; any int is
            // passed to the status lookup.
            int clientType = Integer.parseInt(request.getParameter("clientType"));
            if (!SearchGridUtil.getIndexingEnabledServices().contains(serviceName)) {
                String resMessage = "Invalid serviceName given";
                LOGGER.log(Level.WARNING, resMessage);
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
                return;
            }
            boolean isEnabled = SplitIndexMigrationUtil.isIndexNewPathEnabled(serviceName, storeName, clientType);
            String resMessage = "SPLIT INDEX :: New path status for service: " + serviceName + ", storeName: " + storeName + ", clientType: " + clientType + " -> " + (isEnabled ? "ENABLED" : "DISABLED");
            LOGGER.log(Level.INFO, resMessage);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
        } catch (Exception e) {
            sendError(e, "Exception in getSplitIndexNewPathStatus", response);
        }
    }
}
