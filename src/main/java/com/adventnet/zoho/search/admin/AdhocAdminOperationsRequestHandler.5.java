package com.adventnet.zoho.search.admin;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.AdminGridHealthMgmtBean;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.bean.PromptConfigBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.index.deltaindex.DeltaServiceUtil;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONObject;

/**
 * Admin endpoints for one-off maintenance on search stores. Each handler reads its inputs from
 * request parameters, writes a plain-text or JSON reply, and, where it takes an audit map, records
 * what it acted on.
 */
public class AdhocAdminOperationsRequestHandler {

    private static final Logger LOGGER = Logger.getLogger(AdhocAdminOperationsRequestHandler.class.getName());

    public void deleteBlockFromBlockIdStore(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception
    {
        String storeName = request.getParameter("storeName");
        String serviceName = request.getParameter("serviceName");
        String blockId = request.getParameter("blockID");
        // The parameters are read before validation, but no store is touched unless validation
        // passes.
        if(!isValidParams(request, response)){
            return;
        }
        try {
            AdminMgmtBean adminMgmtBean = (AdminMgmtBean)BeanUtil.lookup("AdminMgmtBean", "searchdb");
            long deletedRowsCount = adminMgmtBean.deleteBlockFromDFSBlockIdStore(storeName, serviceName, blockId);
            String resMessage;
            // Zero matched rows is reported as a normal message, not as an error.
            if(deletedRowsCount == 0) {
                resMessage = "No rows matched in DFSBlockIDStore table for service :: "+serviceName + " store name :: "+storeName +" blockID :: "+blockId;
            }
            else {
                resMessage = "Deleted block :: "+blockId+" from DFSBlockIDStore table for service :: "+serviceName+" store name :: "+storeName+". No of deleted rows :: "+deletedRowsCount;
            }
            auditProp.put("STORE_NAME", storeName);
            auditProp.put("SERVICE_NAME", serviceName);
            auditProp.put("DFS_BLOCK_ID", blockId);
            // The table name comes from the service name and is recorded only for the audit trail.
            String blockIdStoreTableName = SearchGridUtil.getDFSBlockIdStoreTableName(serviceName);
            auditProp.put("tableName", blockIdStoreTableName);
            auditProp.put("No of rows deleted", String.valueOf(deletedRowsCount));
            LOGGER.log(Level.INFO,resMessage);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,resMessage);
        }
        catch (Exception ex){
            LOGGER.log(Level.SEVERE,"Exception while deleting inactive blocks DFSBlockIDStore from table for storeName :: {0} serviceName :: {1} blockID :: {2} :: {3}", new Object[]{storeName, serviceName, blockId, ex});
            String resMessage = "Exception while deleting inactive blocks from DFSBlockIDStore table :: "+ex;
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,resMessage);
        }
    }

    public void enableLucene9ForStoreName(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception
    {
        // Unlike the other handlers that validate, this one also writes its own "Invalid params
        // given" reply before returning.
        if(!isValidParams(request, response)){
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Invalid params given");
            return;
        }
        String serviceName = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        // A missing or non-"true" value parses to false, so vectorization stays off by default.
        boolean enableVectorization = Boolean.parseBoolean(request.getParameter("enableVectorization"));
        String responseMsg;
        // The service must be indexing-enabled before anything else is checked. The vectorization
        // check runs only when the flag is true.
        if(!SearchGridUtil.getIndexingEnabledServices().contains(serviceName)){
            responseMsg = "Invalid serviceName given";
        }else if (enableVectorization && !VectorizerUtil.isVectorInvolvedService(serviceName)){
            responseMsg = "Vectorization is not enabled for the given service";
        }else {
            // Lucene 9 is enabled for both 2 and 3. getLuceneVersionForStoreName reads back only
            // 2.
            LuceneMigrationUtil.enableLucene9ForStoreName(serviceName, storeName,2,enableVectorization);
            LuceneMigrationUtil.enableLucene9ForStoreName(serviceName, storeName,3,enableVectorization);
            responseMsg = "Enabled Lucene 9 for the given storeName. enableVectorization? "+enableVectorization;
            auditProp.put("STORE_NAME", storeName);
            auditProp.put("SERVICE_NAME", serviceName);
            auditProp.put("enableVectorization", ""+enableVectorization);
            auditProp.put("tableName", "LuceneUpgradeScheduledAccounts");
        }
        LOGGER.log(Level.INFO,responseMsg);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseMsg);

    }

    public void scheduleLuceneUpgrade(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception
    {
        if(!isValidParams(request, response)){
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Invalid params given");
            return;
        }
        String serviceName = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        // A missing flag parses to false, which means a non-vector upgrade.
        boolean isVectorUpgrade = Boolean.parseBoolean(request.getParameter("isVectorUpgrade"));
        // The util builds the reply message and fills the audit map itself.
        String responseMsg = LuceneMigrationUtil.scheduleLuceneUpgrade(serviceName,storeName,isVectorUpgrade,auditProp);
        LOGGER.log(Level.INFO,responseMsg);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseMsg);
    }

    public void getLuceneVersionForStoreName(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String responseMsg;
        if(!SearchGridUtil.getIndexingEnabledServices().contains(request.getParameter("serviceName"))){
            responseMsg = "Invalid serviceName given";
        }else {
            // Lucene 9 is checked first. Otherwise the store's existence decides between "Lucene 4
            // version" and "StoreName doesn't exist".
            boolean isLucene9Enabled = LuceneMigrationUtil.isLucene9EnabledStoreName(2,request.getParameter("serviceName"), request.getParameter("storeName"));
            responseMsg = isLucene9Enabled ? "Lucene 9 version" :
                    (SearchGridUtil.isStoreNameExistsForService(request.getParameter("storeName"), request.getParameter("serviceName")) ? "Lucene 4 version" : "StoreName doesn't exist");
        }
        LOGGER.log(Level.INFO,responseMsg);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response , responseMsg);
    }

    public void getLuceneUpgradedStoreNames(HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        JSONObject responseObj = new JSONObject();
        // An unknown service replies with an empty JSON object. start and limit must both be
        // integers, or NumberFormatException propagates.
        if(SearchGridUtil.getIndexingEnabledServices().contains(request.getParameter("serviceName"))) {
            responseObj = LuceneMigrationUtil.getLuceneUpgradedStoreNames(request.getParameter("serviceName"), Integer.parseInt(request.getParameter("start")), Integer.parseInt(request.getParameter("limit")));
        }
        AdminPageUtil.writeToStreamAndSetHeadersForString(response , responseObj.toString());
    }

    public void enableDeltaService( HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        String parentServiceName = request.getParameter("parentServiceName");
        String deltaServiceName =  request.getParameter("deltaServiceName");
        String storeName =  request.getParameter("storeName");
        // There is no local validation here. The util decides the outcome, writes the message and
        // fills the audit entries.
        String responseMsg = DeltaServiceUtil.enableDeltaServiceForStoreName(parentServiceName, deltaServiceName, storeName, auditProp);
        LOGGER.log(Level.INFO,responseMsg);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response , responseMsg);
    }
    public void disableDeltaService( HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        String parentServiceName = request.getParameter("parentServiceName");
        String deltaServiceName =  request.getParameter("deltaServiceName");
        String storeName =  request.getParameter("storeName");
        String responseMsg = DeltaServiceUtil.disableDeltaService(parentServiceName, deltaServiceName, storeName, auditProp);
        LOGGER.log(Level.INFO,responseMsg);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
    }

    public void enableChunkingForStoreName(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        String serviceName = request.getParameter("serviceName");
        String storeName =  request.getParameter("storeName");
        String moduleID = request.getParameter("moduleId");
        String chunkerType = request.getParameter("chunkerType");
        String llmType = request.getParameter("LLMType");
        String typeOfChunkerIfEnabled = VectorizerUtil.getTypeOfChunkerIfEnabled( serviceName, storeName, moduleID);
        // If chunking is already enabled, the existing type message is returned. The store is not
        // re-enabled and nothing is audited.
        if(typeOfChunkerIfEnabled!=null) {
            LOGGER.log(Level.INFO,typeOfChunkerIfEnabled);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, typeOfChunkerIfEnabled);
            return;
        }
        // moduleId, chunkerType and LLMType must all be numeric. A parse failure throws before the
        // store is changed.
        String responseMsg = VectorizerUtil.enableChunkingForStoreName( serviceName, storeName, Long.parseLong(moduleID), Integer.parseInt(chunkerType), Integer.parseInt(llmType), auditProp);
        LOGGER.log(Level.INFO,responseMsg);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
    }

    public void disableChunkingForStoreName(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        String serviceName = request.getParameter("serviceName");
        String storeName =  request.getParameter("storeName");
        String moduleID = request.getParameter("moduleId");
        // A non-numeric moduleId throws before the util is called.
        String responseMsg = VectorizerUtil.disableChunkingForStoreName( serviceName, storeName, Long.parseLong(moduleID), auditProp);
        LOGGER.log(Level.INFO,responseMsg);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
    }

    public void deleteConfiguration(HttpServletRequest request, HttpServletResponse response, String action, String tableName, String persistenceName, HashMap<String, String> auditProp) throws IOException {
        JSONObject resObject = new JSONObject();
        String propName = request.getParameter("prop_name");
        String state = "Prop Name not found";
        try {
            // If prop_name is absent, trim throws and the catch reports "Failed". A count of 0
            // keeps the state "Prop Name not found", and nothing is audited.
            int count = SearchGridUtil.deleteCachedConfEntry(propName.trim(), tableName, persistenceName);
            if(count > 0) {
                state = "Success";
                // Only deletions from the SGConfiguration table bump the Redis configuration
                // version. Other tables are deleted without it.
                if(tableName.equals("SGConfiguration")) {
                    SearchGridUtil.updateSGConfRedisVersion();
                }
                LOGGER.log(Level.FINER,"SGConfiguration are deleted successfully :: Property name : {0}, delete count : {1}", new Object[]{propName, count});
                auditProp.put("key", propName);
                auditProp.put("action", action);
                auditProp.put("tableName", tableName);
            }
        }
        catch (Exception e) {
            state = "Failed";
            resObject.put("deleteError", "Exception while update data into SGConfiguration");
            LOGGER.log(Level.SEVERE, "Exception while update data into SGConfiguration", e);
        }
        resObject.put("action", action);
        resObject.put("state", state);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
    }

    public void deleteSGConfigKeys(HttpServletRequest request, HttpServletResponse response, String action, String persistenceName, HashMap<String, String> auditProp) throws IOException {
        JSONObject resObject = new JSONObject();
        String[] propNames = request.getParameterValues("prop_names");
        String state = "Prop Name not found";
        try {
            // An empty array leaves the state as "Prop Name not found". A missing parameter fails
            // on length, and the catch below reports that as "Failed".
            if(propNames.length>0) {
                int count = SearchGridUtil.deleteSGCachedConfEntries(propNames, persistenceName);
                // The request counts as a success, and the Redis version is bumped, only when
                // every requested key was deleted. On a partial delete the state is "Few
                // Properties are missed" and no bump happens, even though some rows are gone.
                if (count == propNames.length) {
                    state = "Success";
                    SearchGridUtil.updateSGConfRedisVersion();
                } else {
                    state = "Few Properties are missed";
                }
                resObject.put("Total_Keys_Deleted", count);
                LOGGER.log(Level.FINER, "SGConfiguration are deleted successfully :: Property name : {0}, delete count : {1}", new Object[]{propNames, count});
                if( count > 0){
                    // The audit records every requested name, not only the ones actually deleted.
                    auditProp.put("key", getAsStringWithComma(new ArrayList<>(Arrays.asList(propNames))));
                    auditProp.put("action", action);
                    auditProp.put("tableName", "SGConfiguration");
                }
            }
        }
        catch (Exception e) {
            state = "Failed";
            resObject.put("deleteError", "Exception while update data into SGConfiguration");
            LOGGER.log(Level.SEVERE, "Exception while update data into SGConfiguration", e);
        }
        resObject.put("action", action);
        resObject.put("state", state);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON( response , resObject, action);
    }

    /**
     * Joins the items with commas and adds no trailing separator. For example, ["a","b","c"] gives
     * "a,b,c", and an empty list gives "".
     */
    private static String getAsStringWithComma(ArrayList<String> list){
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i<list.size(); i++){
            sb.append(list.get(i));
            if(i!=list.size()-1){
                sb.append(",");
            }
        }
        return sb.toString();
    }

    public void enableShardLock(HttpServletRequest request, HttpServletResponse response,HashMap auditProp)throws Exception
    {
        try{
            if(!isValidParams(request,response)){
                return;
            }
            String serviceName = request.getParameter("service");
            String storeName = request.getParameter("storename");
            boolean isShardLockUpdated = ShardWiseIndexingUtil.enableShardWiseIndexForAccount(serviceName,storeName);
            String resMessage;
            if(isShardLockUpdated){
                resMessage = "Indexing stage shard sucessfully enabled for service : "+serviceName+" storename : "+storeName;
            }else {
                resMessage = "Unable to obtain shard lock for service : "+serviceName+" storename : "+storeName;
            }
            auditProp.put("service", serviceName);
            auditProp.put("storename", storeName);
            // The status is stored as a Boolean, which the raw HashMap allows. An exception is
            // answered through sendError instead of being rethrown.
            auditProp.put("status", isShardLockUpdated);
            LOGGER.log(Level.INFO, resMessage);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,resMessage);
        }
        catch (Exception e) {
            sendError(e, "Exception in enableShardLock", response);
        }
    }


    public void disableShardLock(HttpServletRequest request, HttpServletResponse response,HashMap auditProp)throws Exception
    {
        try{
            if(!isValidParams(request,response)){
                return;
            }
            String serviceName = request.getParameter("service");
            String storeName = request.getParameter("storename");

            boolean isShardLockDisabled = ShardWiseIndexingUtil.disableShardWiseIndexForAccount(serviceName,storeName);
            String resMessage;
            if(isShardLockDisabled){
                resMessage = "Indexing stage shard sucessfully disabled for service : "+serviceName+" storename : "+storeName;
            }else {
                resMessage = "Unable to disable shard lock for service : "+serviceName+" storename : "+storeName;
            }
            auditProp.put("service", serviceName);
            auditProp.put("storename", storeName);
            // This records whether the disable succeeded, mirroring enableShardLock.
            auditProp.put("status", isShardLockDisabled);
            LOGGER.log(Level.INFO, resMessage);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,resMessage);
        }
        catch (Exception e) {
            sendError(e, "Exception in disableShardLock", response);
        }
    }

    public void deleteFromServiceFieldTypes(HttpServletRequest request, HttpServletResponse response)throws Exception{
        String serviceName = request.getParameter("serviceName");
        String fieldName = request.getParameter("fieldName");
        SGMgmtBean sgBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
        // There is no validation or auditing here. The bean's JSON is returned as is.
        JSONObject resObj = sgBean.deleteDataFromServiceFieldTypes(serviceName,fieldName);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response,resObj,"deleteFromServiceFieldTypes");
    }

    public void addToPremiumAccountsValidateDocsInfo(HttpServletRequest request, HttpServletResponse response, HashMap auditProp) throws Exception{
        try {
            if (!isValidParams(request, response)) {
                return;
            }
            String serviceName = request.getParameter("serviceName");
            String storeName = request.getParameter("storeName");
            // Service and store are put into the audit before any lookup. That way the exception
            // path still records which account was targeted.
            auditProp.put("serviceName", serviceName);
            auditProp.put("storeName", storeName);
            AdminGridHealthMgmtBean adminGridHealthMgmtBean = (AdminGridHealthMgmtBean) BeanUtil.lookup("AdminGridHealthMgmtBean", "searchdb");
            String message;
            // A row is added only when the index exists in DFS. Either outcome writes a status to
            // the audit.
            if (DFSUtil.isIndexExistsInDFS(storeName, serviceName)) {
                adminGridHealthMgmtBean.addToPremiumAccountsValidateDocsInfo(storeName, serviceName);
                auditProp.put("status", "Added");
                message = String.format("Added to ValidateDocsCountAccountInfo table. StoreName :: %s ServiceName :: %s", storeName, serviceName);
            }
            else {
                auditProp.put("status", "Not added. Index not present");
                message = String.format("Index does not exist in DFS. StoreName :: %s ServiceName :: %s", storeName, serviceName);
            }
            LOGGER.log(Level.INFO, message);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,message);
        }
        catch (Exception e) {
            auditProp.put("status", "Exception");
            LOGGER.log(Level.SEVERE, "Exception in addAccountToValidateDocsAccountInfo", e);
            sendError(e, "Exception in addAccountToValidateDocsAccountInfo", response);
        }
    }

    public void deleteFromPremiumAccountsValidateDocsInfo(HttpServletRequest request, HttpServletResponse response, HashMap auditProp) throws Exception{
        try {
            if (!isValidParams(request, response)) {
                return;
            }
            String serviceName = request.getParameter("serviceName");
            String storeName = request.getParameter("storeName");
            auditProp.put("serviceName", serviceName);
            auditProp.put("storeName", storeName);
            AdminGridHealthMgmtBean adminGridHealthMgmtBean = (AdminGridHealthMgmtBean) BeanUtil.lookup("AdminGridHealthMgmtBean", "searchdb");
            // Only a count of exactly one produces the "Deleted" message.
            int rowsDeleted = adminGridHealthMgmtBean.deleteFromPremiumAccountsValidateDocsInfo(storeName, serviceName);
            String message = rowsDeleted == 1 ? String.format("Deleted storename: %s service: %s from PremiumAccountsValidateDocsInfo", storeName, serviceName) :
                    String.format("No rows present in PremiumAccountsValidateDocsInfo for storename: %s service: %s", storeName, serviceName);
            auditProp.put("status", "Deleted");
            LOGGER.log(Level.INFO, message);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, message);
        }
        catch (Exception e) {
            auditProp.put("status", "Exception");
            LOGGER.log(Level.SEVERE, "Exception in deleteFromPremiumAccountsValidateDocsInfo", e);
            sendError(e, "Exception in deleteFromPremiumAccountsValidateDocsInfo", response);
        }
    }

    public void renamePaths(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp, String action) throws Exception {
        try {
            if(!isValidParams(request, response)){
                return;
            }
            String storeName = request.getParameter("storeName");
            String serviceName = request.getParameter("serviceName");
            String sourcePath = request.getParameter("source");
            String destinationPath = request.getParameter("destination");
            // clientType must be an integer. A parse failure reaches the catch below and is
            // rethrown.
            int clientType = Integer.parseInt(request.getParameter("clientType"));

            DFSUtil.renameBlocks(clientType, serviceName, storeName, sourcePath, destinationPath);

            String resMessage = "rename done for storename : "+storeName+" source : "+sourcePath+" destination : "+destinationPath;
            LOGGER.log(Level.INFO,resMessage);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,resMessage);

            // The audit entries are written only after the rename and the reply have both
            // succeeded.
            auditProp.put("storename",storeName);
            auditProp.put("source",sourcePath);
            auditProp.put("destination",destinationPath);
            auditProp.put("clientType",String.valueOf(clientType));
            auditProp.put("action",action);
        }
        catch (Exception ex){
            // Unlike the shard handlers, this logs and rethrows the exception instead of writing
            // an error reply.
            LOGGER.log(Level.SEVERE, "Exception at rename Paths ",ex);
            throw ex;
        }
    }

    public void deletePromptConfiguration(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditMap) throws Exception {
        String key = request.getParameter("key");
        String versionIdStr = request.getParameter("version_id");
        // A missing or blank version_id becomes -1, which the check below treats as absent. For
        // example, "" gives -1 and "3" gives 3. A non-numeric value throws NumberFormatException
        // out of the handler.
        int versionId = versionIdStr==null || versionIdStr.trim().equals("") ? -1 : Integer.parseInt(versionIdStr);
        JSONObject jsonObject = new JSONObject();
        // The key is lowercased before the emptiness check, so the key parameter must be present.
        // The audit entries below are written on both branches, including the rejected one.
        key = key.toLowerCase();
        if(!key.trim().equals("") && versionId != -1){
            // The bean is looked up only when both the key and the version are usable.
            PromptConfigBean promptConfigBean = (PromptConfigBean) BeanUtil.lookup("PromptConfigBean", "searchdb");
            jsonObject = promptConfigBean.deletePrompt(key, versionId);
        }
        else {
            jsonObject.put("message", "Key cannot be empty and version Id should not be -1");
        }
        auditMap.put("action", action);
        auditMap.put("PROMPT_KEY", key);
        auditMap.put("Table", "PromptConfigurationTable");
        auditMap.put("VERSION_ID", ""+versionId);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, jsonObject, "deletePromptConfiguration");
    }
}
