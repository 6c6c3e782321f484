package com.adventnet.zoho.search.admin;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.SearchPolicyUtil;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.bean.FailedRowsMgmtBean;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;
import com.adventnet.zoho.search.migration.IndexDataMigrationUtil;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;

/**
 * Handler for one-off admin requests. Each public handler checks parameters with isValidParams
 * first. It then writes either a plain-text or a JSON body through AdminPageUtil, and most
 * failures are reported to the client through sendError rather than rethrown.
 */
public class AdhocAdminOperationsRequestHandler
{
    private static final Logger LOGGER       = Logger.getLogger(AdhocAdminOperationsRequestHandler.class.getName());

    /**
     * Returns queue breakdowns by change type or module type for a stage. The request falls into
     * one of four paths. If isAllScope is not "true", only the named scope is used. If isAllScope
     * is "true" with a named scope, that scope's bean is used and "All" is offered in the list. If
     * isAllScope is "true" with "All" at stage 1, the bean for the scope derived from service and
     * store is used. Otherwise, data is aggregated over every scope in scopeList.
     */
    public void getDetailedQueueInformation(HttpServletRequest req, HttpServletResponse response) throws Exception
    {
        if (!AdhocAdminOperationsRequestHandler.isValidParams(req,response))
        {
            return;
        }
        
        String operation            = req.getParameter("operation");
        String service              = req.getParameter("service");
        String storeName            = req.getParameter("storename");
        String stage                = req.getParameter("stage");
        // Scope derived from service and store. Only the stage-1 "All" path uses it to pick the
        // bean, but it is passed to every bean call.
        String scopeName            = ServiceQueueUtil.getScope(service, storeName);
        String userScopeNameUsed    = req.getParameter("scopeName");
        String isAllScope           = req.getParameter("isAllScope");
        ArrayList scopeList         = ServiceQueueUtil.getScopeList(service, null);
        
        // SEPARATEDB is added so it takes part in aggregation and appears as a selectable scope.
        if(OffloadAccountsInfo.isIndexOverloadEnabled(service)){
            scopeList.add(OffloadAccountsInfo.SEPARATEDB);
        }
        
        boolean isAllScopeSelected  = false;
        boolean isSpecificScope     = false;
        JSONObject queueInfoObj     = new JSONObject();
        AdminMgmtBean adminMgmtBean = null;
        String responseScopeName    = null;
        
        // isAllScope, stage, operation and scopeName must be present. Calling equals on a missing
        // value throws NullPointerException, since isValidParams catches only empty values.
        if(isAllScope.equals("true"))
        {
            if (!userScopeNameUsed.equals("All"))
            {
                adminMgmtBean           = (AdminMgmtBean)BeanUtil.lookup("AdminMgmtBean", userScopeNameUsed);
                responseScopeName       = userScopeNameUsed;
                isAllScopeSelected      = true;
                isSpecificScope         = true;
            }
            else
            {
                if(stage.equals("1"))
                {
                    adminMgmtBean       = (AdminMgmtBean)BeanUtil.lookup("AdminMgmtBean", scopeName);
                    responseScopeName   = scopeName;
                    isSpecificScope     = false; 
                }
                else
                {
                    try
                    {
                        queueInfoObj        = getAllScopesChangesDataForIndexingStage(service, operation, storeName, stage, scopeList, queueInfoObj);
                        isAllScopeSelected  = true;
                        isSpecificScope     = false;
                    }
                    catch(Exception ex)
                    {
                        String msg;
                        if(operation!=null)
                        {
                            msg = "Exception ::  "+ex.getMessage();
                        }
                        else
                        {
                            msg = "Exception thrown while processing operation :: "+operation+" in AdhocAdminOperationsRequestHandler.";
                        }
                        AdminPageUtil.writeToStreamAndSetHeadersForString(response, msg);
                        return;
                    }
                }
            }
        }
        else
        {
            adminMgmtBean           = (AdminMgmtBean)BeanUtil.lookup("AdminMgmtBean", userScopeNameUsed);
            responseScopeName       = userScopeNameUsed;
            scopeList               = new ArrayList<String>();
            scopeList.add(userScopeNameUsed);
        }
        // Skipped only on the aggregated path (all scopes selected, no specific scope), where
        // queueInfoObj is already filled.
        if(!isAllScopeSelected || isSpecificScope)
        {
            try
            {
                if (operation.equals("queueInfoBasedOnChangeType"))
                {
                    // Stages "2" and "3" call the same index-stage method and differ only in the
                    // boolean flag. Any other stage leaves queueInfoObj empty, and it is still
                    // written with the metadata below.
                    if(stage.equals("1"))
                    {
                        queueInfoObj = adminMgmtBean.getDetailedChangeInfoInCrawlStage(service, storeName, isAllScope.equals("true"), scopeName, userScopeNameUsed);
                    }
                    else if(stage.equals("2"))
                    {
                        queueInfoObj = adminMgmtBean.getDetailedChangeInfoInIndexStage(service, storeName, true, isAllScope.equals("true"), scopeName, userScopeNameUsed);
                    }
                    else if(stage.equals("3"))
                    {
                        queueInfoObj = adminMgmtBean.getDetailedChangeInfoInIndexStage(service, storeName, false, isAllScope.equals("true"), scopeName, userScopeNameUsed);
                    }
                }
                else if (operation.equals("queueInfoBasedOnModuleType"))
                {
                    if(stage.equals("1"))
                    {
                        queueInfoObj = adminMgmtBean.getDetailedModuleInfoInCrawlStage(service, storeName, isAllScope.equals("true"), scopeName, userScopeNameUsed);
                    }
                    else if(stage.equals("2"))
                    {
                        queueInfoObj = adminMgmtBean.getDetailedModuleInfoInIndexStage(service, storeName, true, isAllScope.equals("true"), scopeName, userScopeNameUsed);
                    }
                    else if(stage.equals("3"))
                    {
                        queueInfoObj = adminMgmtBean.getDetailedModuleInfoInIndexStage(service, storeName, false, isAllScope.equals("true"), scopeName, userScopeNameUsed);
                    }
                }
                else
                {
                    // An unknown operation is only logged. No response body is written.
                    LOGGER.log(Level.SEVERE, "Unknown operation given in AdhocAdminOperationsRequestHandler ");
                    return;
                }
                // Both flags are true here, so the specific scope name is reported and "All" is
                // added as a list option.
                if(isAllScopeSelected && isSpecificScope)
                {
                    scopeList.add("All");
                    // Sorting after adding "All" places it in natural string order, not
                    // necessarily first.
                    Collections.sort(scopeList);
                    queueInfoObj.put("scope_name", isSpecificScope ? responseScopeName : "All");
                    queueInfoObj.put("user_selected_scopeLevel", isSpecificScope ? responseScopeName : "All");
                }
                else
                {
                    // Covers the single-scope path and the stage-1 "All" path. scope_name is the
                    // scope actually queried, while user_selected_scopeLevel echoes the request,
                    // which is "All" on the stage-1 path.
                    queueInfoObj.put("scope_name", responseScopeName);
                    queueInfoObj.put("user_selected_scopeLevel", userScopeNameUsed);
                }
                queueInfoObj.put("scope_names_for_service", scopeList);
                queueInfoObj.put("service_name", service);
                queueInfoObj.put("stage", stage);
                AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, queueInfoObj, operation);
            }
            catch(Exception e)
            {
                String msg;
                if(operation!=null)
                {
                    msg = "Exception ::  "+e.getMessage();
                }
                else
                {
                    msg = "Exception thrown while processing operation :: "+operation+" in AdhocAdminOperationsRequestHandler.";
                }
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, msg);
                return;
            }
        }
        else
        {
            // Only the aggregated path reaches here, and isSpecificScope is false there, so both
            // fields report "All".
            queueInfoObj.put("scope_name", isSpecificScope? userScopeNameUsed : "All");
            queueInfoObj.put("service_name", service);
            queueInfoObj.put("stage", stage);
            queueInfoObj.put("user_selected_scopeLevel", isSpecificScope? userScopeNameUsed : "All");
            scopeList.add("All");
            Collections.sort(scopeList);
            queueInfoObj.put("scope_names_for_service", scopeList);
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, queueInfoObj, operation);
        }
    }

    /**
     * Rejects the request if any submitted parameter has an empty value, and writes an explanatory
     * message when a response is given. Parameters that were never sent are not checked here, so
     * callers still get null for them. After a false return, callers must stop without writing
     * anything more.
     */
    public static boolean isValidParams(HttpServletRequest req, HttpServletResponse response) throws Exception
    {
        String resMessage;
        Enumeration<String> parameterNames = req.getParameterNames();
        while(parameterNames.hasMoreElements())
        {
            String paramName = parameterNames.nextElement();
            if(req.getParameter(paramName).isEmpty() || req.getParameter(paramName) == null)
            {
                resMessage = "Please check whether required params are passed or params values are valid";
                LOGGER.log(Level.SEVERE, resMessage);
                if(response != null) {
                    AdminPageUtil.writeToStreamAndSetHeadersForString(response,resMessage);
                }
                return false;
            }
        }
        return true;
    }


    /**
     * The full stack trace goes only to the log. The client sees just ex.getMessage(), which can
     * be null for exceptions created without a message.
     */
    public static void sendError(Exception ex, String exMsg, HttpServletResponse response) throws Exception {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        String errorMessage = exMsg + " :: Error - "+sw.toString();
        LOGGER.log(Level.SEVERE, errorMessage);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, ex.getMessage());
    }

    public void deleteResiduePath(HttpServletRequest req, HttpServletResponse response, String action, HashMap<String, String> auditProp) throws Exception {

        if (!AdhocAdminOperationsRequestHandler.isValidParams(req, response)) {
            return;
        }

        String storeName = req.getParameter("storename");
        String serviceName = req.getParameter("serviceName");
        // Parsed outside the try, so a non-numeric clientType propagates to the caller instead of
        // going through sendError. Only 2 and 3 are accepted below.
        int clientType = Integer.parseInt(req.getParameter("clientType"));
        String dfsPath = req.getParameter("dfsServiceName");
        try{
            if (clientType == 2 || clientType == 3){
                DFSUtil.deleteDFSDirectory(clientType, serviceName, storeName, dfsPath, true);
                String msg = "The given dfsPath- "+ dfsPath + " storeName- "+storeName+" has been removed from DFS";
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, msg);
                // The audit map is filled only after the deletion and the response both succeed,
                // so a failure leaves auditProp untouched.
                auditProp.put("StoreName",storeName);
                auditProp.put("ClientType",clientType+"");
                auditProp.put("DFSPath",dfsPath);
            }
            else {
                throw new Exception("Please provide the proper clientID for the storeName-"+ storeName);
            }
        }
        catch (Exception ex)
        {
            String resMessage= "Exception thrown while processing the operation "+action;
            AdhocAdminOperationsRequestHandler.sendError(ex, resMessage, response);
        }

    }

    public void triggerIndexJob(HttpServletRequest req, HttpServletResponse response,String action) throws Exception {

        if (!AdhocAdminOperationsRequestHandler.isValidParams(req, response)) {
            return;
        }

        String storeName = req.getParameter("storename");
        String serviceName = req.getParameter("service");
        // Parsed outside the try, as in deleteResiduePath. Value 2 calls processForAccountInMain
        // and 3 calls processForAccountInDR; anything else is rejected.
        int clientType = Integer.parseInt(req.getParameter("clientType"));
        try{
            if (clientType == 2){
                IndexEngineProcessUtil.processForAccountInMain(serviceName,storeName);
            }
            else if (clientType == 3){
                IndexEngineProcessUtil.processForAccountInDR(serviceName,storeName);
            }
            else {
                throw new Exception("Please provide the proper clientID for the storeName-"+ storeName+" ServiceName-"+ serviceName);
            }
            String msg = "The Indexing Job has been triggered for the storeName-"+storeName+" service-"+serviceName+" clientType-"+clientType;
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, msg);
        }
        catch (Exception ex)
        {
            String resMessage= "Exception thrown while processing the operation "+action;
            AdhocAdminOperationsRequestHandler.sendError(ex, resMessage, response);
        }

    }

    public void insertEarMigrationAccount(HttpServletRequest req, HttpServletResponse response, HashMap auditProp) throws Exception {

        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(req, response)) {
                return;
            }
            String serviceName = req.getParameter("serviceName");
            String storeName = req.getParameter("storeName");
            // The message from addMigrationAccount is logged and returned to the client unchanged.
            String responseMsg = IndexDataMigrationUtil.addMigrationAccount(serviceName, storeName);
            LOGGER.log(Level.INFO, responseMsg);
            auditProp.put("STORE_NAME", storeName);
            auditProp.put("SERVICE_NAME",serviceName);
            auditProp.put("tableName","IndexMigrationAccountData");
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
        } catch(Exception e){
            sendError(e, "Exception while inserting Migration account data", response);
        }
    }

    public void getEarMigrationAccounts(HttpServletRequest req, HttpServletResponse response,String action) throws Exception {
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(req, response)) {
                return;
            }
            String serviceName = req.getParameter("serviceName");
            String state = req.getParameter("is_migrated");
            JSONObject responseJSON = new JSONObject();
            responseJSON.put("Ear_Migration_Accounts_list",IndexDataMigrationUtil.getMigrationAccounts(serviceName, state));
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response,responseJSON,action);
        } catch(Exception e){
            sendError(e, "Exception while getting Migration account data", response);
        }
    }

    public void removeOfflineChange(HttpServletRequest req, HttpServletResponse response, HashMap auditProp, String action) throws Exception {
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(req, response)) {
                return;
            }
            String serviceName = req.getParameter("service");
            String storeName = req.getParameter("storeName");
            String moduleId = req.getParameter("moduleId");
            String filePath = req.getParameter("filePath");
            String responseStr = null;

            // Status codes come from removeOffline: 1 removed, 0 failed, -1 nothing matched.
            int status = removeOffline(serviceName, storeName, moduleId, filePath);
            if (status == 1) {
                responseStr = "Offline change removed sucessfully for service : " + serviceName + " storename : " + storeName + " module id : " + moduleId;
            } else if(status == 0) {
                responseStr = "Failed to remove Offline Change for service : " + serviceName + " storename : " + storeName + " module id : " + moduleId;
            } else {
                responseStr = "No changes found in offline for service : " + serviceName + " storename : " + storeName + " module id : " + moduleId;
            }
            auditProp.put("service", serviceName);
            auditProp.put("storename", storeName);
            auditProp.put("moduleId", moduleId);
            auditProp.put("action", action);
            // The audit entry stores true only for status 1. Both "failed" and "nothing found" are
            // recorded as false.
            auditProp.put("status", status == 1);
            auditProp.put("filePath", filePath);
            LOGGER.log(Level.INFO, responseStr);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
        } catch(Exception e) {
            sendError(e , "Exception in removeOfflineChange", response);
        }
    }

    public void removeOfflineChangesEntry(HttpServletRequest req, HttpServletResponse response) throws Exception{
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(req, response)) {
                return;
            }
            String serviceName = req.getParameter("serviceName");
            String storeName = req.getParameter("storeName");
            // A non-numeric changeId throws NumberFormatException inside the try, so it is
            // reported to the client.
            long changeID = Long.parseLong(req.getParameter("changeId"));
            OfflineChangeBean offlineChangeBean = (OfflineChangeBean)BeanUtil.lookup("OfflineChangeBean_NT", "searchdb");
            offlineChangeBean.removeOfflineChangeEntry(serviceName, storeName, changeID);
            String responseStr = "OfflineProcessingState entry was successfully removed for storeName -" + storeName + " serviceName -" + serviceName+" changeID - "+changeID;
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
        } catch(Exception ex) {
            sendError(ex,"Exception while deleting ", response);
        }
    }

    public void addAccountSearchPolicy(HttpServletRequest req, HttpServletResponse response) throws Exception{
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(req, response)) {
                return;
            }
            String serviceName = req.getParameter("serviceName");
            String storeName = req.getParameter("storeName");
            // The request value gets "_SEARCH_POLICY" appended and is upper-cased before lookup;
            // for example "abc" becomes "ABC_SEARCH_POLICY". A name with no matching enum constant
            // makes valueOf throw IllegalArgumentException, which is reported through sendError.
            String policyType = req.getParameter("policyType") + "_SEARCH_POLICY";
            SearchDFSConstants.SEARCH_POLICY policy = SearchDFSConstants.SEARCH_POLICY.valueOf(policyType.toUpperCase());
            SearchPolicyUtil.addAccountSearchPolicy(storeName, serviceName, policy);
            String responseStr = "AccountSearchPolicy entry was successfully added for storeName - " + storeName + " serviceName - " + serviceName+" policy Type - "+policyType;
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
        } catch (Exception ex) {
            sendError(ex, "Exception while adding to Account SearchPolicy  ", response);
        }
    }

    public void removeAccountSearchPolicy(HttpServletRequest req, HttpServletResponse response) throws Exception{
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(req, response)) {
                return;
            }
            String serviceName = req.getParameter("serviceName");
            String storeName = req.getParameter("storeName");
            SearchPolicyUtil.removeAccountSearchPolicy(storeName, serviceName);
            String responseStr = "AccountSearchPolicy entry was successfully removed for storeName - " + storeName + " serviceName - " + serviceName;
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
        } catch(Exception ex) {
            sendError(ex,"Exception while deleting Account SearchPolicy ", response);
        }
    }

    public void getAccountSearchPolicy(HttpServletRequest req, HttpServletResponse response) throws Exception{
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(req, response)) {
                return;
            }
            String serviceName = req.getParameter("serviceName");
            String storeName = req.getParameter("storeName");
            String responseStr = "AccountSearchPolicy for storeName -" + storeName + " serviceName -" + serviceName+" is "+SearchPolicyUtil.getAccountSearchPolicy(storeName,serviceName);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
        } catch(Exception ex) {
            sendError(ex,"Exception while fetching Account Search Policy ", response);
        }
    }

    /**
     * Returns 1 when a row was removed, 0 when removeOfflineAccount reported failure, and -1 when
     * there is no state or no row with a listed change type. Only the first matching row is
     * handled, because the loop returns on it, so later matching rows stay in place.
     */
    public int removeOffline(String serviceName, String storeName, String moduleId, String filePath) throws Exception{
        OfflineChangeBean offlineChangeBean = (OfflineChangeBean)BeanUtil.lookup("OfflineChangeBean", "searchdb");
        DataObject dataObject         = offlineChangeBean.getOfflineProcessingState(serviceName, storeName, moduleId, filePath);
        boolean isSuccess = false;
        if(dataObject!=null && !dataObject.isEmpty()) {
            Iterator offlineRowIterator = dataObject.getRows("OfflineProcessingState");
            while(offlineRowIterator.hasNext()) {
                Row rowData       = (Row) offlineRowIterator.next();
                int changeType  = rowData.getInt("CHANGE_TYPE");
                // Only these change types are removed from the offline queue
                if (changeType == 7 || changeType == 16 || changeType == 41 || changeType == 45){
                    // ID is read as a boxed Long and unboxed, so a null ID throws here.
                    long recordId = (Long)rowData.get("ID");
                    isSuccess = AdminPageUtil.getSGMgmtBean().removeOfflineAccount(recordId+"");
                    if(isSuccess) {
                        return 1;
                    }
                    return 0;
                }
            }
        }
        return -1;
    }

    public void requestFullChange(HttpServletRequest req, HttpServletResponse response, HashMap auditProp, String action) throws Exception {
        try {
            if (!AdhocAdminOperationsRequestHandler.isValidParams(req, response)) {
                return;
            }
            String serviceName = req.getParameter("service");
            JSONObject pkColJson = new JSONObject(req.getParameter("pkColJson"));
            validatePkColumn(serviceName, pkColJson);
            FailedRowsMgmtBean failedRowsMgmtBean = SearchGridUtil.getFailedRowsMgmtBean(serviceName);
            boolean isCallbackSent = failedRowsMgmtBean.requestFullChange(serviceName, pkColJson);
            String resMessage;
            if(isCallbackSent) {
                resMessage = "CallBack Sent Sucessfully for service : "+serviceName+" pkColumns : "+pkColJson;
            } else {
                resMessage = "Unable to send Callback for the service : " +serviceName+" pkColumns : "+pkColJson;
            }
            auditProp.put("service", serviceName);
            auditProp.put("action", action);
            auditProp.put("status", isCallbackSent);
            // Every primary key field is copied into the audit map after the callback attempt, so
            // the audit entry records the same status sent to the client.
            for(String field:pkColJson.keySet()) {
                auditProp.put(field, pkColJson.get(field));
            }
            LOGGER.log(Level.INFO, resMessage);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
        } catch(Exception e) {
            sendError(e , "Exception in request Full change", response);
        }
    }

    /**
     * Throws unless pkColJson has exactly the configured fields, each with a usable value. Blank
     * values and the literal text "null" (any case) are refused. The store name field is matched
     * case-insensitively and its value is checked separately.
     */
    private void validatePkColumn(String serviceName, JSONObject pkColJson) throws Exception {
        Collection<Integer> pkColumns = IndexConfigManager.getPairValuedIndexConfiguration(serviceName,SearchGridConstants.fieldsNeededForRequestForFullChange).values();
        // Equal counts plus the presence check on every configured field mean no extra keys can
        // get through. For example, 3 configured fields with 3 keys, one of them unknown, fails
        // with "field missing".
        if(pkColJson.length()==pkColumns.size()) {
            String storeNamekey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
            for(Object fieldName : pkColumns) {
                if(!pkColJson.has((String)fieldName)) {
                    throw new Exception(fieldName+" field missing for request Full change for the service : "+serviceName);
                }
                String value = pkColJson.getString((String) fieldName);
                if(value.trim().equals("") || value.trim().equalsIgnoreCase("null")) {
                    throw new Exception("Invalid value sent for the field "+fieldName+" : "+value);
                }
                if(storeNamekey.equalsIgnoreCase((String) fieldName)) {
                    if(SearchGridUtil.isInValidStoreName(value)) {
                        throw new Exception("Invalid storename sent for request Full change : "+value);
                    }
                }
            }
        } else {
            throw new Exception("Improper Json Format");
        }
    }
}
