package com.adventnet.zoho.search.admin;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.FeatureQuotaUsageBean;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.index.VectorEnableServlet;
import com.adventnet.zoho.search.index.deltaindex.DeltaServiceUtil;
import com.adventnet.zoho.search.migration.IndexSplitter;
import com.adventnet.zoho.search.migration.MigrationDetails;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;

public class AdhocAdminOperationsRequestHandler {

    private static final Logger LOGGER = Logger.getLogger(AdhocAdminOperationsRequestHandler.class.getName());

    /**
     * Switches services from the queue-specific index operation lock back to the old flow. It
     * works on one service when serviceName is given, and on every indexing-enabled service plus
     * the common group when serviceName is absent. When serviceName is absent, a null is recorded
     * in the audit.
     */
    public void revertQueueSpecificIndexOperationLockForService(HttpServletRequest request, HttpServletResponse response, Map<String, String> auditProp) throws Exception {

        String serviceName = request.getParameter("serviceName");
        String responseStr = "";
        Set<String> commonIndexServices = SearchGridUtil.getCommonIndexBlockServices();

        if (serviceName != null && (!serviceName.isEmpty())) {//For a particular Service
            // A member of the common group cannot be switched on its own. The caller has to pass
            // CommonIndexServices instead.
            if (commonIndexServices.contains(serviceName)) { //Service is a common index service.
                responseStr += serviceName + " is Common Index Service,pls try CommonIndexKey as ServiceName";
            } else if (serviceName.equals("CommonIndexServices")) {
                responseStr += disableCommonServiceIndexOperationLock(commonIndexServices);
            } else {
                String propNameForMainQueue = getPropNameForPrcoess(serviceName, "Indexing");
                String propNameForDRQueue = getPropNameForPrcoess(serviceName, "DR-Indexing");
                String mainQueueStatus = SearchGridUtil.getConfValue(propNameForMainQueue, "true");
                boolean drEnabled = SearchGridUtil.isDREnabled();
                String drQueueStatus = "false";
                if (drEnabled) {
                    drQueueStatus = SearchGridUtil.getConfValue(propNameForDRQueue, "true");
                }
                boolean isServiceEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
                // The lock is switched off only while both queues are stopped. A missing conf prop
                // reads as "true", meaning running, so the service is left as it is. Without DR
                // the DR status stays "false" and does not block.
                if (isServiceEnabled && mainQueueStatus.equalsIgnoreCase("false") && drQueueStatus.equalsIgnoreCase("false")) {
                    disableLockForSingleService(serviceName);
                    disableNewServiceFlow(serviceName + "-queue-specific-lock-enabled");
                    responseStr += "Disabled Queue Specific Lock Flow Enabled Successfully for " + serviceName;
                } else {
                    responseStr += serviceName + " is already in Old flow or Main/DR indexing queue is not stopped or offline is processing for service";
                }
            }
        } else { //total service
            // count holds services switched by this call. disabledCount holds services that were
            // already in the old flow.
            int count = 0;
            int disabledCount = 0;
            List<String> responseServices = new ArrayList<>();
            Set<String> individualPropServices = new HashSet<>();
            boolean isCommonServiceLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService("CommonIndexServices");
            if (isCommonServiceLockEnabled) {
                String disableResponse = disableCommonServiceIndexOperationLock(commonIndexServices);
                // A response starting with "CommonIndexServices" is taken to mean the common
                // services could not be switched. Any other response counts them as switched.
                if (!disableResponse.startsWith("CommonIndexServices")) {
                    boolean isCommonKeyExists = SearchGridUtil.isPropExistsInSGConf("CommonIndexServices" + "-queue-specific-lock-enabled");
                    // Per-service keys are only collected here. They are removed after the
                    // all-services check below passes, together with the global key.
                    if (isCommonKeyExists) {//switch key needs to be removed.
                        individualPropServices.add("CommonIndexServices");
                    }
                    count += 1;
                } else {//common services could not be switched
                    responseServices.add("CommonIndexServices");
                }
            } else {
                disabledCount += 1;
            }
            // Common index services are dropped here so they are handled only through the
            // CommonIndexServices key above.
            List<String> servicesList = SearchGridUtil.getIndexingEnabledServices();
            Iterator<String> it = commonIndexServices.iterator();
            while (it.hasNext()) {
                String serv = it.next();
                servicesList.remove(serv);
            }
            Iterator<String> iterator = servicesList.iterator();
            while (iterator.hasNext()) {
                String service = iterator.next();
                if (commonIndexServices.contains(service)) { //Service is a common index service.
                    continue;
                }
                boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(service);
                String propNameForMainQueue = getPropNameForPrcoess(service, "Indexing");
                String propNameForDRQueue = getPropNameForPrcoess(service, "DR-Indexing");
                String mainQueueStatus = SearchGridUtil.getConfValue(propNameForMainQueue, "true");
                boolean drEnabled = SearchGridUtil.isDREnabled();
                String drQueueStatus = "false";
                if (drEnabled) {
                    drQueueStatus = SearchGridUtil.getConfValue(propNameForDRQueue, "true");
                }
                if (!isQueueSpecificLockEnabled) {//already disabled
                    disabledCount += 1;
                }
                if (isQueueSpecificLockEnabled && mainQueueStatus.equalsIgnoreCase("false") && drQueueStatus.equalsIgnoreCase("false")) {
                    disableLockForSingleService(service);
                    boolean isPropExists = SearchGridUtil.isPropExistsInSGConf(service + "-queue-specific-lock-enabled");
                    if (isPropExists) {
                        individualPropServices.add(service);
                    }
                    count += 1;
                } else {//services which could not be switched
                    responseServices.add(service);
                }
            }
            // The plus one is the CommonIndexServices bucket, which is counted once in either
            // count or disabledCount. Any service added to responseServices is in neither, so the
            // global key is removed only when every service was switched now or was already in the
            // old flow.
            if (count + disabledCount == servicesList.size() + 1) { //+1 for common services
                // The global key is removed first, then each collected per-service key.
                disableNewServiceFlow("queue-specific-lock-enabled-for-all-services");
                Iterator<String> propIter = individualPropServices.iterator();
                while (propIter.hasNext()) {
                    String servProp = propIter.next();
                    disableNewServiceFlow(servProp + "-queue-specific-lock-enabled");
                }
                responseStr += "New Queue Specific Lock Flow disabled Successfully for all Services:" + servicesList.size();
            }
            if (responseServices.size() > 0) {//Response for services that could not be switched.
                responseStr += responseServices.toString() + " is already in oldflow or Main/DR indexing queue is not stopped or offline is processing for service";
            }
        }
        auditProp.put("serviceName", serviceName);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
    }

    /**
     * Builds the conf prop that holds a service's process switch. For example, service S with
     * "DR-Indexing" gives "dr-S-process-changes". A null argument or an unknown process returns
     * null.
     */
    private String getPropNameForPrcoess(String service, String Value) throws Exception {
        String serviceprocessChg = "";
        if (service == null || Value == null) {
            return null;
        }
        if (Value.equals("Crawling")) {
            serviceprocessChg = service + "-crawl-changes";
        } else if (Value.equals("Indexing")) {
            serviceprocessChg = service + "-process-changes";
        } else if (Value.equals("DR-Indexing")) {
            serviceprocessChg = "dr-" + service + "-process-changes";
        } else if (Value.equals("DR2-Indexing")) {
            serviceprocessChg = "dr2-" + service + "-process-changes";
        } else {
            return null;
        }
        return serviceprocessChg;
    }

    public void splitIndex(HttpServletRequest request, HttpServletResponse response, HashMap auditProp) throws Exception {
        try {
            if(!isValidParams(request, response)){
                return;
            }
            String storeName = request.getParameter("storename");
            String serviceName = request.getParameter("service");
            String blockID = request.getParameter("blockID");
            // A missing or non-numeric parameter throws NumberFormatException here, and the catch
            // turns it into an error response.
            int maxChildIndexSizeInGB = Integer.parseInt(request.getParameter("maxChildIndexSizeInGB"));
            boolean isSegmentWiseSplit = Boolean.parseBoolean(request.getParameter("isSegmentWiseSplit"));
            int clientType = Integer.parseInt(request.getParameter("clientType"));
            IndexSplitter splitIndex = new IndexSplitter(clientType);
            MigrationDetails migrationDetails = new MigrationDetails();
            migrationDetails.setSplitIndexFlags(maxChildIndexSizeInGB, isSegmentWiseSplit);
            splitIndex.run(storeName, serviceName, migrationDetails, null, null);
            String resMessage = "Index splitted successfully for the StoreName: " + storeName + ", Service: " + serviceName + ", BlockId: " + blockID;
            LOGGER.log(Level.INFO, resMessage);
            auditProp.put("service", serviceName);
            auditProp.put("storename", storeName);
            auditProp.put("blockID", blockID);
            auditProp.put("maxChildIndexSizeInGB", maxChildIndexSizeInGB);
            auditProp.put("clientType", clientType);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
        } catch (Exception e) {
            sendError(e, "Exception in while splitting the index ", response);
        }
    }

    public void getVectorEnabledAccountsSummaryForService(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            JSONObject responseJson = new JSONObject();
            String serviceName = request.getParameter("serviceName");
            if(serviceName == null || serviceName.isEmpty()){
                AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Service name cannot be empty");
                return;
            }

            boolean isVectorInParent=VectorizerUtil.isVectorInvolvedService(serviceName);
            String deltaService = SearchGridUtil.getDeltaService(serviceName, "vector");
            // A service counts as supported when vectors live in the parent index or when a vector
            // delta service is configured for it.
            boolean isSupportedService = isVectorInParent || deltaService != null;
            if(!isSupportedService){
                AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Vectorization is not supported for service: "+serviceName);
                return;
            }
            boolean isApiEnabled = VectorEnableServlet.isVectorEnableApiSupportService(serviceName);
            responseJson.put("isApiEnabled", isApiEnabled);

            JSONObject agentApiSummary = getAvailableAndUsedQuotaForVector(serviceName, 1);

            // Parent-index services report a JSON summary under totalAccountsEnabled. Delta
            // services report a plain count under accountsEnabled.
            if(isVectorInParent){
                JSONObject countSummary = VectorizerUtil.getTotalAccountsEnabledForVectorInParent(serviceName);
                responseJson.put("totalAccountsEnabled", countSummary);
            }else{
                long count=DeltaServiceUtil.getTotalDeltaServiceEnabledAccountsCount(serviceName, deltaService);
                // A negative count is reported as zero.
                if(count <0){
                    count=0;
                }
                responseJson.put("accountsEnabled", count);
            }
            responseJson.put("accountsEnabledViaApi", agentApiSummary);
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseJson, "getVectorEnabledAccountsSummaryForService");
        } catch (Exception e) {
            sendError(e, "Exception while getVectorEnabledAccountsSummaryForService", response);
        }
    }

    public void increaseVectorEnableApiQuota(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        try {
            if(!isValidParams(request, response)){
                return;
            }
            String serviceName = request.getParameter("serviceName");
            long count = Long.parseLong(request.getParameter("count"));
            String extraMsg = "";
            // Each call adds at most 100 quota. A larger count is cut down to 100, and the
            // response says so.
            if(count > 100) {
                count = 100;
                extraMsg = "Only 100 quota can be increased at a time.";
            }
            if(serviceName == null || serviceName.isEmpty()){
                AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Service name cannot be empty");
                return;
            }

            FeatureQuotaUsageBean featureQuotaUsageBean = (FeatureQuotaUsageBean) BeanUtil.lookup("FeatureQuotaUsageBean", "searchdb");
            // Feature type 1 is the type this class uses for the vector enable API quota, matching
            // the summary lookup.
            boolean isServiceFeatureExists = featureQuotaUsageBean.isServiceFeatureExists(serviceName, 1);
            long totalQuota = 0;
            if(isServiceFeatureExists) {
                totalQuota = featureQuotaUsageBean.increaseAvailableQuota(serviceName, 1, count);
            }else{
                // A service with no row yet is created holding exactly the requested count, so
                // that count is also its total.
                featureQuotaUsageBean.addNewServiceFeatureAndQuota(serviceName, 1, count);
                totalQuota = count;
            }

            auditProp.put("serviceName", serviceName);
            auditProp.put("increasedBy", String.valueOf(count));
            auditProp.put("totalAvailableQuota", String.valueOf(totalQuota));
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Vector enable API total quota available for service: " + serviceName + " is " + totalQuota + ". " + extraMsg);
        } catch (Exception e) {
            sendError(e, "Exception while increaseVectorEnabledApiQuota", response);
        }
    }

    public static JSONObject getAvailableAndUsedQuotaForVector(String serviceName, int featureType) throws Exception {
        FeatureQuotaUsageBean featureQuotaBean = (FeatureQuotaUsageBean) BeanUtil.lookup("FeatureQuotaUsageBean", "searchdb");
        return featureQuotaBean.getAvailableAndUsedQuota(serviceName, featureType);
    }

    public void enableModuleShard(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!isValidParams(request, response)) {
                return;
            }
            String serviceName = request.getParameter("serviceName");
            String storeName = request.getParameter("storeName");
            String moduleID = request.getParameter("moduleId");
            int clientType = Integer.parseInt(request.getParameter("clientType"));
            String responseMsg = "";
            // The module shard is enabled only for a store and service that already have sharding
            // enabled.
            boolean isShardAccount = IndexShardUtil.isShardEnabled(storeName, serviceName, clientType);//ensure it is enabled for shard
                if (isShardAccount) {
                    IndexShardUtil.enableModuleShard(storeName, serviceName, moduleID, clientType);
                    responseMsg = "Module shard is enabled for storeName - " + storeName + " serviceName - " + serviceName + " moduleID - " + moduleID + " clientType - " + clientType;
                } else {
                    responseMsg = "Sharding is not enabled for the storeName- " + storeName + " serviceName- " + serviceName + " clientType- " + clientType;
                }
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
        } catch (Exception ex) {
            sendError(ex, "Exception in while enabling module shard ", response);
        }
    }

    public void handleAppendIndexHandler(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            if (!isValidParams(request, response)) {
                return;
            }
            String serviceName = request.getParameter("serviceName");
            String storeName = request.getParameter("storeName");
            String moduleID = request.getParameter("moduleId");
            int clientType = Integer.parseInt(request.getParameter("clientType"));

            long startChangeID = Long.parseLong(request.getParameter("startChangeID"));
            long endChangeID = Long.parseLong(request.getParameter("endChangeID"));
            // Client type 2 reads from IndexBean. Every other client type reads from DRIndexBean.
            String indexbeanType = clientType == 2 ? "IndexBean" : "DRIndexBean";

            String responseMsg = "";
            IndexBean indexBean = (IndexBean) BeanUtil.lookup(indexbeanType, ServiceQueueUtil.getScope(serviceName, storeName));
            Map <Long, String> idVsTokenMap = indexBean.getIDvsAppendData(serviceName, storeName, moduleID, startChangeID, endChangeID);
            // A single entry is treated as empty because there is nothing to merge into it.
            if (idVsTokenMap == null || idVsTokenMap.isEmpty() || idVsTokenMap.size() == 1) {
                responseMsg = "Empty data for  - " + storeName + " serviceName - " + serviceName + " moduleID - " + moduleID + " clientType - " + clientType;
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
                return;
            }

            // Whichever key the map iterates first becomes the target whose path receives all the
            // other change files.
            Long firstChangeId = idVsTokenMap.keySet().iterator().next();
            // The first change is pulled out of the map so that the rename loop, the IO table
            // delete and the offline delete below act only on the other changes. The first change
            // keeps its rows and becomes the merge target.
            String firstChangeToken = idVsTokenMap.remove(firstChangeId);
            String basePath = DFSPathUtil.getAppendIndexInitialChangesPath(serviceName, firstChangeToken);
            // This list is built after the first change is removed, so it holds only the tokens
            // being merged away.
            ArrayList<String> tokenList = new ArrayList<>(idVsTokenMap.values());


        /*
        1. Move the initial change files of the remaining changes into the first change's path
        2. Remove the merged changes from the IO table
        3. Remove the merged changes from offline processing
         */
            String startLogMsg = "APPEND INDEX :: Going to merge Append index change files. \n ServiceName: "
                    + serviceName + "\n StoreName: " + storeName
                    + "\n ModuleID: " + moduleID + "\n First change ID: " + firstChangeId
                    + "\n First change token: " + firstChangeToken
                    + "\n Final path of merged files: " + basePath + "\n Tokens to be merged: " + tokenList;

            LOGGER.log(Level.INFO, startLogMsg);

            // Files are renamed before any rows are deleted. If a rename throws, the catch sends
            // the error and the IO and offline rows stay in place.
            for (Long changeId : idVsTokenMap.keySet()) {
                String currPath = DFSPathUtil.getAppendIndexInitialChangesPath(serviceName, idVsTokenMap.get(changeId));
                DFSUtil.renameBlocks(clientType, serviceName, storeName, currPath, basePath);
            }

            LOGGER.log(Level.INFO, "APPEND INDEX :: Files merged successfully into one path -> {0} for ServiceName: {1} StoreName: {2} ModuleID: {3})", new Object[]{basePath, serviceName, storeName, moduleID});

            indexBean.removeFromIndexOperations(serviceName, storeName, idVsTokenMap.keySet());
            LOGGER.log(Level.INFO, "APPEND INDEX :: Merged Changes removed from IO table for ServiceName: {0} StoreName: {1} ModuleID: {2})", new Object[]{serviceName, storeName, moduleID});

            OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
            offlineChangeBean.removeOfflineChangeEntry(serviceName, storeName, moduleID, tokenList.toArray(new String[tokenList.size()]));
            LOGGER.log(Level.INFO, "APPEND INDEX :: Merged Changes removed from Offline Processing state table for ServiceName: {0} StoreName: {1} ModuleID: {2})", new Object[]{serviceName, storeName, moduleID});

            responseMsg = "Successfully merged for  - " + storeName + " serviceName - " + serviceName + " moduleID - " + moduleID + " clientType - " + clientType + " for token " + tokenList.toString();
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
        } catch (Exception ex) {
            sendError(ex, "Exception in while enabling module shard ", response);
        }
    }


}
