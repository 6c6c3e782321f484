package com.adventnet.zoho.search.admin;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.DFSClientManagerBean;
import com.adventnet.zoho.search.bean.DFSMgmtBean;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.index.Lock;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;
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

/**
 * Admin endpoints for per-org dedicated DFS clients and for moving index-operation locks between
 * the old flow and the queue-specific, per-scope lock flow.
 */
public class AdhocAdminOperationsRequestHandler {
    private static final Logger LOGGER = Logger.getLogger(AdhocAdminOperationsRequestHandler.class.getName());

    public void addDedicatedCommonDFSForOrg(HttpServletRequest request, HttpServletResponse response, HashMap auditProp) throws Exception {
        try {
            if (!isValidParams(request, response)) {
                return;
            }

            String storeName = request.getParameter("storename");
            // A missing or non-numeric clientType throws NumberFormatException here, which the
            // catch below hands to sendError before anything is changed.
            int dedicatedNewClient = Integer.parseInt(request.getParameter("clientType"));

            DFSClientManagerBean dfsClientManagerBean = (DFSClientManagerBean) BeanUtil.lookup("DFSClientManagerBean", "searchdb");
            dfsClientManagerBean.addCommonDFSClientForOrg(storeName, dedicatedNewClient);

            auditProp.put("storename", storeName);
            auditProp.put("clientType", dedicatedNewClient);

            String resMessage = "New dedicated client type "+dedicatedNewClient +" has been added for the org "+storeName;

            LOGGER.log(Level.INFO, resMessage);

            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);

        } catch (Exception e) {
            sendError(e, "Exception in addDedicatedCommonDFSForOrg", response);
        }
    }

    public void deleteDedicatedCommonDFSForOrg(HttpServletRequest request, HttpServletResponse response, HashMap auditProp) throws Exception {
        try {
            if (!isValidParams(request, response)) {
                return;
            }

            String storeName = request.getParameter("storename");
            DFSClientManagerBean dfsClientManagerBean = (DFSClientManagerBean) BeanUtil.lookup("DFSClientManagerBean", "searchdb");
            dfsClientManagerBean.removeCommonDFSClientForOrg(storeName);

            auditProp.put("storename", storeName);

            String resMessage = "Removed dedicated for the org "+storeName;

            LOGGER.log(Level.INFO, resMessage);

            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);


        } catch (Exception e) {
            sendError(e, "Exception in deleteDedicatedCommonDFSForOrg", response);
        }
    }

    /**
     * Builds the per-scope lock key as service_scope_pool, e.g. service "Mail", scope "s1", dcType
     * "main" gives "Mail_s1_indexoperation_lock_table". A dcType other than "main" or "dr" leaves
     * the pool part empty, giving "Mail_s1_".
     */
    private String getIdxOprsRedisPoolName(String serviceName, String dcType,String scopeName) throws Exception{
        String redisPoolName = "";
        if(dcType.equals("main")){
            redisPoolName = "indexoperation_lock_table";
        }
        if(dcType.equals("dr")){
            redisPoolName = "dr_indexoperation_lock_table";
        }
        return (serviceName + "_" + scopeName + "_" + redisPoolName);


    }

    /**
     * Lock key used by the old flow, with no scope. Delta services get a delta-prefixed key,
     * except CommonIndexServices, which always gets the plain one. Any dcType other than "main" or
     * "dr" returns "".
     */
    private String getOldIdxOprsRedisPoolName(String serviceName, String dcType) throws Exception{
        String redisPoolName = "";
        if(dcType.equals("main")){
            if (!serviceName.equals("CommonIndexServices") && SearchGridUtil.isDeltaService(serviceName)) {
                redisPoolName = "delta_indexoperation_lock_table";
            }else{
                redisPoolName = "indexoperation_lock_table";
            }
        }
        if(dcType.equals("dr")){
            if (!serviceName.equals("CommonIndexServices") && SearchGridUtil.isDeltaService(serviceName)) {
                redisPoolName = "dr_delta_indexoperation_lock_table";
            } else{
                redisPoolName = "dr_indexoperation_lock_table";
            }
        }
        return redisPoolName;
    }

    private void disableNewServiceFlow(String propName) throws Exception {
        SearchGridUtil.updateSGConfValue(propName,"false");
    }

    private void enableNewServiceFlow(String propName) throws Exception {
        SearchGridUtil.updateSGConfValue(propName,"true");
    }

    /**
     * Copies every locked store in lockDetails back into the old flow. With enable-redis-lock
     * (default true) it goes under oldRedisKey, otherwise into the lock table by store name. An
     * empty lockDetails does nothing.
     */
    private void moveStoreNameToOldRedisFlow(String serviceName, JSONObject lockDetails, String oldRedisKey, String tableName) throws Exception {
        if (lockDetails.length() > 0) {
            boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
            Iterator<String> keys = lockDetails.keys();
            while (keys.hasNext()) {
                String storeName = keys.next();
                String value = String.valueOf(lockDetails.get(storeName));
                if (isRedisEnabled) {
                    Lock.insertLock(tableName, oldRedisKey, storeName, value);
                } else {
                    Lock.updateLockTable(tableName, storeName, Lock.getLockTime(value));
                }
            }
        }
    }

    /**
     * Copies locks into the per-scope flow, but only for stores that
     * getValidStoresFromDFSIndexDetails accepts for this service. For CommonIndexServices that
     * means any of its member services. Stores whose scope lookup returns null are dropped without
     * notice.
     */
    private void validateStoreNameAndMoveToNewRedisFlow(String serviceName, JSONObject lockDetails, String dcType, String tableName) throws Exception {
        if (lockDetails.length() > 0) {
            Set<String> servicesList = new HashSet<>();
            if (serviceName.equals("CommonIndexServices")) {
                servicesList.addAll(SearchGridUtil.getCommonIndexBlockServices());
            } else {
                servicesList.add(serviceName);
            }

            DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");
            List<String> serviceSpecificStores = beanForSearchDB.getValidStoresFromDFSIndexDetails(servicesList, lockDetails);

            boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));

            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            DataObject dataObj = persistence.constructDataObject();
            Iterator<String> keys = serviceSpecificStores.iterator();
            while (keys.hasNext()) {
                String storeName = keys.next();
                String value = String.valueOf(lockDetails.get(storeName));
                // DR locks need the DR index bean to find the store's scope, since the scope can
                // differ between main and DR.
                IndexBean indexBeanForGetScope = dcType.equalsIgnoreCase("main") ? (IndexBean) BeanUtil.lookup("IndexBean", "searchdb") : (IndexBean) BeanUtil.lookup("DRIndexBean", "searchdb");
                String scopeName = indexBeanForGetScope.getScopeForLock(serviceName, storeName);
                if (scopeName != null) {
                    if (isRedisEnabled) {
                        String newRedisKey = getIdxOprsRedisPoolName(serviceName, dcType, scopeName);
                        Lock.insertLock(tableName, newRedisKey, storeName, value);
                    } else {
                        // Without Redis, rows are collected in one DataObject and written in a
                        // single add after the loop. That add is skipped when nothing was
                        // collected.
                        Row row = new Row(tableName);
                        row.set("ID", storeName);
                        row.set("SERVICE_NAME", serviceName);
                        row.set("SCOPE_NAME", scopeName);
                        row.set("LOCK_TIME", Lock.getLockTime(value));
                        dataObj.addRow(row);
                    }
                }
            }
            if (!dataObj.isEmpty()) {
                persistence.add(dataObj);
            }
        }
    }

    /**
     * Reverse of enableLockForSingleService. Walks every scope, including the offload scope, and
     * folds each scope's main and DR locks into the single old key and the common lock tables.
     * Every scope therefore writes under the same old key.
     */
    private void disableLockForSingleService(String serviceName) throws Exception{
        List<String> scopeList = ServiceQueueUtil.getScopeListFromDBWithOffloadScope(serviceName);
        String tableName = SearchGridUtil.getCommonIndexOperationsRedisLockTableName(serviceName);
        String drTableName = SearchGridUtil.getCommonDRIndexRedisLockTableName(serviceName);
        for (String scopeName : scopeList) {
            String indexOperationsRedisLockTableName = SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName);
            JSONObject lockDetails = Lock.getLockedIDs(SearchGridUtil.getIndexOperationsLockTableName(serviceName), indexOperationsRedisLockTableName);
            String oldRedisKey = getOldIdxOprsRedisPoolName(serviceName, "main");
            moveStoreNameToOldRedisFlow(serviceName, lockDetails, oldRedisKey, tableName);

            String drIndexRedisLockTableName = SearchGridUtil.getDRIndexRedisLockTableName(serviceName, scopeName);
            JSONObject drLockDetails = Lock.getLockedIDs(SearchGridUtil.getDRIndexLockTableName(serviceName), drIndexRedisLockTableName);
            String drOldRedisKey = getOldIdxOprsRedisPoolName(serviceName, "dr");
            moveStoreNameToOldRedisFlow(serviceName, drLockDetails, drOldRedisKey, drTableName);
        }

    }

    /**
     * Reads the locks still held in the old main and DR tables and spreads them into the per-scope
     * tables of the new flow.
     */
    private void enableLockForSingleService(String serviceName) throws Exception{
        String indexOperationsRedisLockTableName = SearchGridUtil.getCommonIndexOperationsRedisLockTableName(serviceName);
        JSONObject lockDetails = Lock.getLockedIDs(SearchGridUtil.getOldIndexOperationsLockTableName(serviceName), indexOperationsRedisLockTableName);

        String drIndexRedisLockTableName = SearchGridUtil.getCommonDRIndexRedisLockTableName(serviceName);
        JSONObject drLockDetails = Lock.getLockedIDs(SearchGridUtil.getOldDRIndexLockTableName(serviceName), drIndexRedisLockTableName);

        validateStoreNameAndMoveToNewRedisFlow(serviceName, lockDetails, "main", "ServiceIndexOperationLockTable");
        validateStoreNameAndMoveToNewRedisFlow(serviceName, drLockDetails, "dr", "DRServiceIndexLockTable");
    }

    /**
     * Returns true only when every given service has its main indexing queue property set to
     * "false". When DR is enabled, its DR queue property must be "false" too. A missing property
     * counts as "true", i.e. running. An empty set returns true.
     */
    private boolean checkQueueStatusOfCommonIndexServices(Set<String> commonIndexServices) throws Exception{
        Iterator<String> iterator = commonIndexServices.iterator();
        while(iterator.hasNext()){
            String serviceName = iterator.next();
            String propNameForMainQueue = getPropNameForPrcoess(serviceName,"Indexing");
            String propNameForDRQueue = getPropNameForPrcoess(serviceName,"DR-Indexing");
            String mainQueueStatus = SearchGridUtil.getConfValue(propNameForMainQueue,"true");
            boolean drEnabled = SearchGridUtil.isDREnabled();
            String drQueueStatus = "false";
            if(drEnabled){
                drQueueStatus = SearchGridUtil.getConfValue(propNameForDRQueue,"true");
            }
            if(!mainQueueStatus.equalsIgnoreCase("false") || !drQueueStatus.equalsIgnoreCase("false")){
                return false;//main or DR indexing queue is not stopped
            }
        }
        return true;
    }

    /**
     * Migrates CommonIndexServices as one unit, and only when it is not yet migrated and all
     * member queues are stopped. Callers rely on the failure message starting with
     * "CommonIndexServices" and the success message not starting with it.
     */
    private String enableLockCommonIndexService(Set<String> commonIndexServices) throws  Exception{
        String responseStr = "";
        String serviceName = "CommonIndexServices";
        boolean queueStatus = checkQueueStatusOfCommonIndexServices(commonIndexServices);
        boolean isServiceEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
        if(!isServiceEnabled && queueStatus){
            // Locks are copied before the flag is turned on, so the flag is never true while the
            // new flow still lacks them.
            enableLockForSingleService(serviceName);
            enableNewServiceFlow(serviceName + "-queue-specific-lock-enabled"); //IMPORTANT :- ALWAYS USE ENABLE NEW FLOW FOR COMMON SERVICE ENABLING
            responseStr += "New queue Specific Lock Flow Enabled Successfully for "+serviceName;
        }
        else{
            responseStr += serviceName + " is already migrated or Main/DR indexing queue is not stopped or offline is processing for service";
        }
        return responseStr;
    }

    private String disableCommonServiceIndexOperationLock(Set<String> commonIndexServices) throws Exception{
        String responseStr = "";
        String serviceName = "CommonIndexServices";
        boolean queueStatus = checkQueueStatusOfCommonIndexServices(commonIndexServices);
        boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
        if(isQueueSpecificLockEnabled && queueStatus){
            // Same order as enabling: locks go back to the old flow before the flag is turned off.
            disableLockForSingleService(serviceName);
            disableNewServiceFlow(serviceName + "-queue-specific-lock-enabled");
            responseStr += "Disabled queue Specific Lock Flow Enabled Successfully for "+serviceName;
        }else{
            responseStr += serviceName + " is already in Old flow or Main/DR indexing queue is not stopped or offline is processing for service";
        }
        return responseStr;
    }

    public  void enableQueueSpecificIndexOperationLockForService(HttpServletRequest request,HttpServletResponse response, Map<String, String> auditProp) throws Exception {
        String responseStr = "";
        String serviceName = request.getParameter("serviceName");
        Set<String> commonIndexServices = SearchGridUtil.getCommonIndexBlockServices();
        // With no serviceName, every indexing-enabled service is migrated. Per-service flags are
        // not written in this branch. Only the all-services flag is set, and only when every
        // service ends up migrated.
        if(serviceName == null || serviceName.isEmpty()){//Enable for all services
            List<String> responseServiceList = new ArrayList<>(); //CommonIndexServices is also added to responseServiceList if it could not be enabled
            int count = 0;
            int enabledServiceCount = 0;
            boolean isCommonServiceEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService("CommonIndexServices");
            if(!isCommonServiceEnabled){
                String commonServiceResponse = enableLockCommonIndexService(commonIndexServices);
                // Success is detected by message prefix: only the failure text begins with the
                // service name.
                if(!commonServiceResponse.startsWith("CommonIndexServices")){//Checking for Common Service
                    count++;
                }else{
                    responseServiceList.add("CommonIndexServices");
                }
            }else{
                // enabledServiceCount counts services already on the new flow; count counts those
                // migrated by this call. Both include CommonIndexServices.
                enabledServiceCount += 1;

            }
            // Member services of CommonIndexServices are removed from the list, because they move
            // together through the common entry above.
            List<String> servicesList = SearchGridUtil.getIndexingEnabledServices();
            Iterator<String> it = commonIndexServices.iterator();
            while(it.hasNext()){
                String serv = it.next();
                servicesList.remove(serv);

            }
            Iterator<String> iterator = servicesList.iterator();
            while (iterator.hasNext()) {
                String service = iterator.next();
                if (!commonIndexServices.contains(service)) {
                    boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(service);
                    String propNameForMainQueue = getPropNameForPrcoess(service,"Indexing");
                    String propNameForDRQueue = getPropNameForPrcoess(service,"DR-Indexing");
                    String mainQueueStatus = SearchGridUtil.getConfValue(propNameForMainQueue,"true");
                    boolean drEnabled = SearchGridUtil.isDREnabled();
                    String drQueueStatus = "false";
                    if(drEnabled){
                        drQueueStatus = SearchGridUtil.getConfValue(propNameForDRQueue,"true");
                    }
                    if(isQueueSpecificLockEnabled){
                        enabledServiceCount += 1;
                    }
                    // A service is migrated only while its main queue, and its DR queue when DR is
                    // on, are configured as stopped. Otherwise it is reported back in
                    // responseServiceList.
                    if(!isQueueSpecificLockEnabled && mainQueueStatus.equalsIgnoreCase("false") && drQueueStatus.equalsIgnoreCase("false")){
                        enableLockForSingleService(service);
                        count++;
                    }else{
                        responseServiceList.add(service);
                    }
                }
            }
            // The +1 is CommonIndexServices, which is no longer in servicesList. E.g. 3 services,
            // common newly done (count 1), 2 already enabled, 1 newly done (count 2): 2 + 2 == 3 +
            // 1, so the global flag is set.
            if(count + enabledServiceCount == servicesList.size() + 1){//Including CommonIndexService to checking
                enableNewServiceFlow("queue-specific-lock-enabled-for-all-services");
                responseStr += "New Queue Specific Lock Flow Enabled Successfully for all Services:"+servicesList.size()+"\n";
            }

            if(responseServiceList.size() > 0){
                responseStr += responseServiceList.toString() + " is already migrated or Main/DR indexing queue is not stopped or offline is processing for service";
            }
        }
        else if(commonIndexServices.contains(serviceName)){//Enable for single common services
            responseStr += serviceName + " is Common Index Service,pls try CommonIndexKey as ServiceName";
        }
        else if(serviceName.equals("CommonIndexServices")) {//Enabling for CommonIndexServices not Individual Service in default commonIndexService
            responseStr += enableLockCommonIndexService(commonIndexServices);
        }
        else{//Enable for single normal services
            String propNameForMainQueue = getPropNameForPrcoess(serviceName,"Indexing");
            String propNameForDRQueue = getPropNameForPrcoess(serviceName,"DR-Indexing");
            String mainQueueStatus = SearchGridUtil.getConfValue(propNameForMainQueue,"true");
            boolean drEnabled = SearchGridUtil.isDREnabled();
            String drQueueStatus = "false";
            if(drEnabled){
                drQueueStatus = SearchGridUtil.getConfValue(propNameForDRQueue,"true");
            }
            boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
            if(!isQueueSpecificLockEnabled && mainQueueStatus.equalsIgnoreCase("false") && drQueueStatus.equalsIgnoreCase("false")){
                enableLockForSingleService(serviceName);
                enableNewServiceFlow(serviceName + "-queue-specific-lock-enabled");
                responseStr += "New Queue Specific Lock Flow Enabled Successfully for "+serviceName;
            }
            else {
                responseStr += serviceName + " is already migrated or Main/DR indexing queue is not stopped or offline is processing for service";
            }
        }
        // In the all-services case serviceName is null or empty, and that value is recorded as is.
        auditProp.put("serviceName", serviceName);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
    }

}
