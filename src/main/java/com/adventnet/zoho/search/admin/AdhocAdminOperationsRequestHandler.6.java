package com.adventnet.zoho.search.admin;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.DeltaIndexCleanupBean;
import com.adventnet.zoho.search.bean.PromptConfigBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.index.IndexMigrationUtil;
import com.adventnet.zoho.search.index.deltaindex.DeltaIndexCleanupUtil;
import com.adventnet.zoho.search.plugin.IndexChangeProcessorPlugin;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.util.SearchGridUtil;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;

/**
 * Admin request handlers for prompt configuration, delta index cleanup, index migration info and
 * service configuration. Each handler writes its result to the response itself, and audit entries
 * go into the caller's map.
 */
public class AdhocAdminOperationsRequestHandler {

    private static final Logger LOGGER = Logger.getLogger(AdhocAdminOperationsRequestHandler.class.getName());
    /**
     * Deletes every prompt stored under the lower-cased key. A missing "key" parameter throws
     * NullPointerException here, before any response is written.
     */
    public void deleteAllPromptConfiguration(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditMap) throws Exception {
        String key = request.getParameter("key");
        JSONObject jsonObject = new JSONObject();
        // The key is lower-cased before the empty check and the lookup, so stored keys are
        // case-insensitive. For example, "Summary" and "SUMMARY" both address "summary".
        key = key.toLowerCase();
        if(key.trim().equals(""))
        {
          jsonObject.put("message", "Key cannot be empty");
        }else  {
            PromptConfigBean promptConfigBean = (PromptConfigBean) BeanUtil.lookup("PromptConfigBean", "searchdb");
            jsonObject = promptConfigBean.deleteAllPrompt(key);
        }
        // The audit entries are recorded even when the key was empty and nothing was deleted.
        auditMap.put("action", action);
        auditMap.put("Table", "PromptConfigurationTable");
        auditMap.put("PROMPT_KEY", key);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, jsonObject, "deleteAllPromptConfiguration");
    }
  
    /**
     * Adds a prompt under the lower-cased key. An absent or non-"true" is_default parses to false,
     * because Boolean.parseBoolean never throws.
     */
    public void addNewPromptConfiguration(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditMap) throws Exception {
        String key = request.getParameter("key");
        String prompt = request.getParameter("prompt");
        boolean isDefault = Boolean.parseBoolean(request.getParameter("is_default"));
        JSONObject jsonObject = new JSONObject();
        key = key.toLowerCase();
        // A missing "prompt" parameter throws NullPointerException here, since only a present
        // value can be trimmed.
        if(key.trim().equals("") || prompt.trim().equals(""))
        {
          jsonObject.put("message", "Key or Prompt cannot be empty");
        } else {
            PromptConfigBean promptConfigBean = (PromptConfigBean) BeanUtil.lookup("PromptConfigBean", "searchdb");
            jsonObject = promptConfigBean.addNewPromptForKey(key, prompt, isDefault);
        }
        auditMap.put("action", action);
        auditMap.put("Table", "PromptConfigurationTable");
        auditMap.put("PROMPT_KEY", key);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, jsonObject, "addNewPromptConfiguration");

    }
    /**
     * Replaces the prompt text of one version of a key. A missing or non-numeric version_id throws
     * NumberFormatException before the key is checked.
     */
    public void updatePromptConfiguration(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditMap) throws Exception {
        String key = request.getParameter("key");
        String prompt = request.getParameter("prompt");
 
        int versionId = Integer.parseInt(request.getParameter("version_id"));
        JSONObject jsonObject = new JSONObject();
        key = key.toLowerCase();
        if(key.trim().equals("") || prompt.trim().equals("")){
            jsonObject.put("message", "Key or Prompt cannot be empty");
        } else  {
            PromptConfigBean promptConfigBean = (PromptConfigBean) BeanUtil.lookup("PromptConfigBean", "searchdb");
            jsonObject = promptConfigBean.updatePrompt(key, prompt, versionId);
        }
        auditMap.put("action", action);
        auditMap.put("Table", "PromptConfigurationTable");
        auditMap.put("PROMPT_KEY", key);
        // The version is stored as text because the audit map holds only strings.
        auditMap.put("VERSION_ID", ""+versionId);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, jsonObject, "updatePromptConfiguration");
    }
    
    /**
     * Marks the given version as the default for the key. A missing or non-numeric version_id
     * throws NumberFormatException, as in updatePromptConfiguration.
     */
    public void updateDefaultPromptConfiguration(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditMap) throws Exception {
        String key = request.getParameter("key");

        int versionId = Integer.parseInt(request.getParameter("version_id"));
        JSONObject jsonObject = new JSONObject();
        key = key.toLowerCase();
        if(key.trim().equals(""))
        {
          jsonObject.put("message", "Key cannot be empty");
        }else {
            PromptConfigBean promptConfigBean = (PromptConfigBean) BeanUtil.lookup("PromptConfigBean", "searchdb");
            jsonObject = promptConfigBean.setAsDefault(key, versionId);
        }
        auditMap.put("action", action);
        auditMap.put("Table", "PromptConfigurationTable");
        auditMap.put("PROMPT_KEY", key);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, jsonObject, "updateDefaultPromptConfiguration");
    }
    
    /**
     * Returns a single prompt for the key. An absent or blank version_id is passed on as -1, and a
     * non-numeric one throws NumberFormatException.
     */
    public void getPromptConfiguration(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String key = request.getParameter("key");
        String versionIdStr = request.getParameter("version_id");
        int versionId = (versionIdStr != null && !versionIdStr.trim().equals("") && !versionIdStr.trim().equals("")) ? Integer.parseInt(versionIdStr) : -1;
        JSONObject jsonObject = new JSONObject();
        key = key.toLowerCase();
        if(key.trim().equals(""))
        {
          jsonObject.put("message", "Key cannot be empty");
        } else {
            PromptConfigBean promptConfigBean = (PromptConfigBean) BeanUtil.lookup("PromptConfigBean", "searchdb");
            String prompt = promptConfigBean.getPrompt(key, versionId);
            jsonObject.put("prompt", prompt);
        }

        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, jsonObject, "getPromptConfiguration");
    }
    
    /**
     * Returns all stored prompts for the lower-cased key as the bean builds them. This read is not
     * audited.
     */
    public void getAllPromptConfiguration(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String key = request.getParameter("key");
        JSONObject jsonObject = new JSONObject();
        key = key.toLowerCase();
        if(key.trim().equals(""))
        {
          jsonObject.put("message", "Key cannot be empty");
        } else {      
            PromptConfigBean promptConfigBean = (PromptConfigBean) BeanUtil.lookup("PromptConfigBean", "searchdb");
            jsonObject = promptConfigBean.getAllPrompt(key);
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, jsonObject, "getAllPromptConfiguration");
    }

    /**
     * Runs delta index cleanup for one store of a delta service. Unlike the other delta handlers,
     * it writes its own message when the parameters fail validation.
     */
    public void deleteFromDeltaIndexBasedOnCriteria(HttpServletRequest request,HttpServletResponse response, HashMap<String,String> auditProp, String action) throws Exception{
        try {
            if(!isValidParams(request,response)) {
                AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Invalid params. Please double check and try again");
                return;
            }
            String deltaServiceName = request.getParameter("deltaServiceName");
            String storeName = request.getParameter("storeName");


            JSONObject responseJson = DeltaIndexCleanupUtil.doCleanupForStoreName(storeName,deltaServiceName);
            // The response is written before the audit entries are added, so a failure while
            // writing leaves the audit map without the store details.
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response,responseJson, action);

            auditProp.put("storename",storeName);
            auditProp.put("deltaServiceName",deltaServiceName);

        }catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception at deleteFromDeltaIndexBasedOnCriteria ", ex);
            sendError(ex,ex.getMessage(),response);
        }
    }

    /**
     * Changes the delta index retention policy of one module. A non-numeric retentionPolicyId is
     * caught below and reported through sendError.
     */
    public void changeDeltaIndexRetentionPolicyForModule(HttpServletRequest request, HttpServletResponse response, HashMap<String,String> auditProp, String action) throws Exception{
        try{

            if(!isValidParams(request,response)) {
                return;
            }

            String deltaServiceName = request.getParameter("deltaServiceName");
            String storeName = request.getParameter("storeName");
            String moduleId = request.getParameter("moduleId");
            int retentionPolicyId = Integer.parseInt(request.getParameter("retentionPolicyId"));

            HashMap responseMap = DeltaIndexCleanupUtil.changeDeltaIndexRetentionPolicyForModule(storeName,deltaServiceName,moduleId,retentionPolicyId);

            // "response" is removed first so that putAll copies only the remaining result fields
            // into the audit map. The text is then re-added to the JSON reply only.
            String responseString = (String) responseMap.remove("response");

            auditProp.put("storename",storeName);
            auditProp.put("deltaServiceName",deltaServiceName);
            auditProp.put("moduleId",moduleId);
            auditProp.putAll(responseMap);

            JSONObject responseJson = new JSONObject(responseMap);
            responseJson.put("response",responseString);

            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response,responseJson, action);
        }catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in changeDeltaIndexDataPolicyForStoreName", ex);
            sendError(ex,ex.getMessage(),response);
        }

    }

    public void deleteFromDeltaIndexCleanupOperation(HttpServletRequest request,HttpServletResponse response,HashMap<String,String> auditProp) throws Exception {
        try {

            if(!isValidParams(request,response)) {
                return;
            }

            String deltaServiceName = request.getParameter("deltaServiceName");
            String storeName = request.getParameter("storeName");

            String resMsg = DeltaIndexCleanupUtil.deleteFromDeltaIndexCleanupOperationTable(storeName,deltaServiceName);

            auditProp.put("storename",storeName);
            auditProp.put("deltaServiceName",deltaServiceName);
            auditProp.put("response",resMsg);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,resMsg);

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception at deleteFromDeltaIndexCleanupOperation ", ex);
            sendError(ex, ex.getMessage(),response);
        }

    }    
    
    /**
     * Re-queues failed accounts of delta index cleanup. A non-empty storeName limits the retry to
     * that store. Otherwise, every failed account of the delta service is retried.
     */
    public void retryFailedAccountsInDeltaIndexCleanupOperations(HttpServletRequest request,HttpServletResponse response) throws Exception{

        try {
            if(!isValidParams(request,response)) {
                return;
            }
            String deltaServiceName = request.getParameter("deltaServiceName");
            String storeName = request.getParameter("storeName");

            DeltaIndexCleanupBean deltaIndexCleanupBean = (DeltaIndexCleanupBean) BeanUtil.lookup("DeltaIndexCleanupBean", "searchdb");
            if(storeName!=null && !storeName.isEmpty()){
                deltaIndexCleanupBean.retryFailedAccountsInDeltaIndexCleanupOperations(storeName,deltaServiceName);
                AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Retry initiated for failed account in DeltaIndexCleanupOperations. StoreName: " + storeName + " deltaService: " + deltaServiceName);

                    return;

            }
            deltaIndexCleanupBean.retryFailedAccountsInDeltaIndexCleanupOperations(deltaServiceName);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Retry initiated for failed accounts in DeltaIndexCleanupOperations for deltaService: "+deltaServiceName);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception at retryFailedAccountsInDeltaIndexCleanupOperations ", ex);
            sendError(ex, ex.getMessage(),response);
        }
    }

    public void getAllConfiguredRetentionPolicies(HttpServletResponse response,String action) throws Exception {
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response,DeltaIndexCleanupUtil.getSummaryOfAllConfiguredRetentionPolicies(),action);
    }

    /**
     * This handler has no try block, so plugin errors propagate to the caller unlogged.
     */
    public void getENUMSentenceSyntax(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        IndexChangeProcessorPlugin indexChangeProcessorPlugin = PluginProvider.getIndexChangeProcessorPlugin();
        String service = request.getParameter("service");
        String module = request.getParameter("module");
        String field = request.getParameter("field");
        String syntax = indexChangeProcessorPlugin.getENUMSentenceSyntax(service, module, field);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, syntax, action);
    }

    /**
     * Failures are logged and answered with a fixed plain message instead of sendError, so the
     * caller never sees the exception.
     */
    public void setENUMSentenceSyntax(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            IndexChangeProcessorPlugin indexChangeProcessorPlugin = PluginProvider.getIndexChangeProcessorPlugin();
            String service = request.getParameter("service");
            String module = request.getParameter("module");
            String field = request.getParameter("field");
            String syntax = request.getParameter("syntax");
            indexChangeProcessorPlugin.setENUMSentenceSyntax(service, module, field, syntax);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Successfully set the default syntax used for WorkGraph vector generation");
        } catch ( Exception e){
            LOGGER.log(Level.SEVERE, "Exception while setting default syntax used for WorkGraph vector generation", e);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Exception while setting default syntax used for WorkGraph vector generation");
        }
    }

    /**
     * Feature type 0 is the one used for delta index migration entries.
     */
    public void removeFromDeltaIndexMigrationInfo(HttpServletRequest request, HttpServletResponse response) throws Exception{
        removeFromIndexMigrationInfo(request, response, 0);
    }

    /**
     * Feature type 1 is used only when the plugin reports the service and module as an ENUM push
     * data service module. Any other pair is answered with a failure JSON and nothing is removed.
     */
    public void removeFromWorkGraphEnumIndexMigrationInfo(HttpServletRequest request, HttpServletResponse response) throws Exception{
        JSONObject result = new JSONObject();
        // Exceptions from the plugin check are not caught here and propagate to the caller.
        IndexChangeProcessorPlugin indexChangeProcessorPlugin = PluginProvider.getIndexChangeProcessorPlugin();
        String parentService = request.getParameter("parentServiceName");
        String moduleID = request.getParameter("moduleId");
        if(indexChangeProcessorPlugin.isEnumPushDataServiceModule(parentService, moduleID)){
            removeFromIndexMigrationInfo(request, response, 1);
        }else {
            String action = request.getParameter("action");
            String message = String.format("Failed! parentService: %s, moduleId: %s is not ENUM push data service module and failed to remove in IndexMigrationInfo table", parentService, moduleID);
            result.put("message", message);
            result.put("result", "failure");
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response,result, action);
            LOGGER.log(Level.INFO, result.getString("message"));
        }
    }

    /**
     * The parent service name is passed as both the parent and the delta service, with module "-1"
     * and feature type 2, so the whole store entry is targeted rather than one module.
     */
    public void removeFromParentVectorIndexMigrationInfo(HttpServletRequest request,HttpServletResponse response) throws Exception {
        try {
            if(!isValidParams(request,response)) {
                return;
            }
            String action = request.getParameter("action");

            String parentService = request.getParameter("serviceName");
            String storeName = request.getParameter("storeName");

            JSONObject removeMigrationProcess = IndexMigrationUtil.removeIndexCopyChange(parentService, parentService, storeName, "-1", 2);

            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, removeMigrationProcess, action);

            LOGGER.log(Level.INFO, removeMigrationProcess.getString("message"));
        }catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while removing account from deltaMigrationInfo", ex);
            sendError(ex, ex.getMessage(),response);
        }
    }

    /**
     * Shared removal path for feature types 0 and 1. The result JSON must carry "message", because
     * getString throws JSONException when that key is absent.
     */
    public void removeFromIndexMigrationInfo(HttpServletRequest request,HttpServletResponse response, int featureType) throws Exception {
        try {
            if(!isValidParams(request,response)) {
                return;
            }
    
            String action = request.getParameter("action");

            String parentService = request.getParameter("parentServiceName");
            String deltaServiceName = request.getParameter("deltaServiceName");
            String storeName = request.getParameter("storeName");
            String moduleID = request.getParameter("moduleId");

            JSONObject removeMigrationProcess = IndexMigrationUtil.removeIndexCopyChange(parentService, deltaServiceName, storeName, moduleID, featureType);

            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, removeMigrationProcess, action);

            LOGGER.log(Level.INFO, removeMigrationProcess.getString("message"));
        }catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while removing account from deltaMigrationInfo", ex);
            sendError(ex, ex.getMessage(),response);
        }   
    }
    /**
     * Updates one whitelisted column of the ServicesConf entry of an enabled service.
     */
    public void updateServicesConfTableEntry(HttpServletRequest request,HttpServletResponse response,String action ,HashMap<String, String> auditMap) throws Exception {
        try{
    
            String serviceName = request.getParameter("serviceName");
            String columnName = request.getParameter("columnName");
            String value = request.getParameter("value");
    
            // A missing value becomes "" so that the column checks below can call isEmpty and
            // equalsIgnoreCase without a null check.
            if(value == null){
                value = "";
            }
    
            if(serviceName == null || serviceName.isEmpty() ||  columnName == null || columnName.isEmpty() ) {
                AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Invalid params given");
                return;
            }
    
            // The service must be both enabled and present in the services list. Either check
            // failing rejects the update.
            if(!SearchGridUtil.isServiceEnabled(serviceName) || !SearchGridUtil.getServicesList().contains(serviceName)) {
                AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Service is not enabled");
                return;
            }
    
            // Upper-casing makes the column match case-insensitive. The upper-cased name is also
            // what gets stored and audited.
            columnName = columnName.toUpperCase();
    
            switch(columnName){
                // SERVICE_NAME and SERVICE_URL are refused outright, even though they are valid
                // columns.
                case "SERVICE_NAME" :{
                    AdminPageUtil.writeToStreamAndSetHeadersForString(response,"service name cannot be updated");
                    return;
                }
                case "SERVICE_URL" :{
                    AdminPageUtil.writeToStreamAndSetHeadersForString(response,"kindly update service url through admin page.");
                    return;
                }
                case "META_DATA_ONLY" :
                case "IS_COMMON_INDEX_SERVICE" :
                case "IS_INDEXING_ENABLED" : {
                    // Flag columns accept only true, false, 0 or 1, in any letter case. An empty
                    // value is rejected.
                    if(value.isEmpty() || (!value.equalsIgnoreCase("true") && !value.equalsIgnoreCase("false") && !value.equalsIgnoreCase("0") && !value.equalsIgnoreCase("1"))) {
                        AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Invalid value for column : " + columnName);
                        return;
                    }
                    break;
                }
                case "CHANGE_COLL_TABLE_NAME" :
                case "FAILED_DATA_TABLE_NAME" :
                case "INDEX_OPERATIONS_TABLE_NAME":
                // A table-name column needs a value other than empty or the text "NULL". There is
                // no break here, so a valid value falls through to the break of the next group.
                case "FAILED_ROWS_TABLE_NAME":{
                    if(value.isEmpty() || value.equalsIgnoreCase("NULL")){
                        AdminPageUtil.writeToStreamAndSetHeadersForString(response,"value should not be empty for column : " + columnName);
                        return;
                    }
                }
                case "CHANGE_COLL_CLASS_NAME" :
                case "INDEX_HELP_CLASS_NAME":
                case "CHANGE_DATA_TABLE_NAME":
                case "PARSER_COLL_TABLE_NAME":
                // Class-name columns and the remaining table-name columns accept any value,
                // including empty.
                case "PARSER_CLASS_NAME": {
                    break;
                }
                // Any column not listed above is rejected, which makes the switch a whitelist.
                default:{
                    AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Invalid column name : " + columnName);
                    return;
                }
            }

                SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
    
            sgMgmtBean.updateServicesConfTable(serviceName,columnName,value);

            String resMessage="Updated service conf table for service  " + serviceName + " column  " + columnName + " value  " + value;

            LOGGER.log(Level.INFO, resMessage);
            auditMap.put("serviceName",serviceName);
            auditMap.put("tableName","ServicesConf");
            auditMap.put("column Name",columnName);
            auditMap.put("value",value);

            AdminPageUtil.writeToStreamAndSetHeadersForString(response,resMessage);

        }catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while updating service conf table", e);
            sendError(e,e.getMessage(),response);
        }
    
    }    
    
    /**
     * Registers a store name as public for an enabled service. The parameters are read before the
     * try block, but reading them cannot fail.
     */
    public void addToPublicStoreNameDetails(HttpServletRequest request,HttpServletResponse response,String action ,HashMap<String, String> auditMap) throws Exception {

        String storeName = request.getParameter("storeName");
        String serviceName = request.getParameter("serviceName");
        try{
            if(!isValidParams(request,response)) {
                return;
            }

          if(storeName == null || storeName.isEmpty() ){
              AdminPageUtil.writeToStreamAndSetHeadersForString(response,"storeName params should not be empty");
              return;
          }
          if(serviceName == null || serviceName.isEmpty() ){
              AdminPageUtil.writeToStreamAndSetHeadersForString(response,"serviceName params should not be empty");
              return;
          }
          // The same enablement rule as updateServicesConfTableEntry applies: the service must be
          // enabled and listed.
          if(!SearchGridUtil.isServiceEnabled(serviceName) || !SearchGridUtil.getServicesList().contains(serviceName)) {
              AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Service is not enabled");
              return;
          }

            SearchGridUtil.addPublicStoreNameDetails(storeName,serviceName);
            String resMessage="Added to public store name details for storeName : " + storeName + " serviceName : " + serviceName;

            LOGGER.log(Level.INFO, resMessage);
            auditMap.put("storeName",storeName);
            auditMap.put("serviceName",serviceName);
            auditMap.put("tableName","DFSPublicIndexStoreNameDetails");

            AdminPageUtil.writeToStreamAndSetHeadersForString(response,resMessage);


        }catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while adding to public store name details", e);
            sendError(e,e.getMessage(),response);
        }

    }
}
