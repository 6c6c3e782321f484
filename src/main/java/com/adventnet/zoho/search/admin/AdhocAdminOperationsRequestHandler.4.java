package com.adventnet.zoho.search.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.Persistence;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.mgmt.InactiveAccountsHandler;
import com.adventnet.zoho.search.migration.IndexMigrationConstants;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.util.FrameworkRedisUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.RedisLock;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;
import com.zoho.conf.Configuration;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Stream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdhocAdminOperationsRequestHandler {

    private static final Logger LOGGER = Logger.getLogger(AdhocAdminOperationsRequestHandler.class.getName());



    private void handleSuccessAuditPropertyForEmptyBlocksDeletionOperations(HashMap<String, String> auditProp, String serviceName, String storeName, String clientType, String blockID, boolean isAllEmptyBlocks, List blockIDs, String deletedBlocks) {

        auditProp.put("service", serviceName);
        auditProp.put("storename", storeName);
        auditProp.put("clientType", clientType);
        auditProp.put("deleteAllEmptyBlocks", String.valueOf(isAllEmptyBlocks));

        // When all empty blocks are deleted, the full list and the deleted blocks are audited.
        // Otherwise only the single blockID is recorded.
        if (isAllEmptyBlocks) {

            // Block IDs are joined with a space after each one. For example, [7, 9] becomes "7 9
            // ".
            String emptyBlocksInDFS = "";
            for (int i = 0; i < blockIDs.size(); i++) { 
                emptyBlocksInDFS += blockIDs.get(i) + " ";
            }

            auditProp.put("EmptyBlocksInDFS", emptyBlocksInDFS);
            auditProp.put("DeletedBlocks", deletedBlocks);

        } else {
            auditProp.put("blockID", blockID);
        }

    }

    /**
     * Logs the error, adds it to the response JSON under "error", and writes the JSON for the
     * given action.
     */
    private void handleInputParamsErrorForEmptyBlocksDeletionOperations(HttpServletResponse response, JSONObject responseData, String errorMsg, String action) throws Exception {

        LOGGER.log(Level.SEVERE, errorMsg);
        responseData.put("error", errorMsg);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseData, action);
    }

     /**
     * Method to remove the redis lock from the specific Table
     * @param request
     * @param response
     * @param action
     * @param auditProp
     * @throws Exception
     */
    public void removeRedisLock(HttpServletRequest request, HttpServletResponse response, String action, HashMap auditProp ) throws Exception {

        try {
            if (!isValidParams(request, response)) {
                return;
            }
            String tableName = request.getParameter("tableName");
            String key = request.getParameter("key");
            RedisLock.removeLock(tableName, key);
            // Audit entries are added only after removeLock returns without throwing.
            auditProp.put("tableName", tableName);
            auditProp.put("key", key);
            String msg = "The redis lock from the table- " + tableName + " has been removed for the key- " + key;
            LOGGER.log(Level.INFO, msg);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, msg);
        } catch (Exception ex) {
            String errorMsg = "Exception throw while performing :" + action;
            sendError(ex, errorMsg, response);
        }
    }
    
    /**
    * @param response 
    * @param action
    * @throws Exception
    */
    public void deleteRedisStoreNameModifiedTimeEntries(HttpServletResponse response,String action) throws Exception {

        try {
            FrameworkRedisUtil.deleteRedisStoreNameModifiedTimeEntries();
            String msg = "The Redis StoreName ModifiedTime entries removed from Redis FrameWorkGroups.STORENAME_MODIFIEDTIME";
            LOGGER.log(Level.INFO, msg);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, msg);
        } catch (Exception ex) {
            String errorMsg = "Exception throw while performing :" + action;
            sendError(ex, errorMsg, response);
        }
    }

    /**
     * Method to get the complete data for all the scopes
     * @param serviceName
     * @param operation
     * @param storeName
     * @param resObject
     * @return
     * @throws Exception
     */
    private JSONObject getAllScopesChangesDataForIndexingStage(String serviceName, String operation,String storeName, String stage, ArrayList scopeList, JSONObject resObject) throws Exception {
        int isMain = 0;
        String detailedColumnName = null;
        try {

            if(operation.equals("queueInfoBasedOnChangeType")){
                // Stage "2" maps to isMain 0 and stage "3" maps to 1. Any other stage keeps the
                // initial 0.
                if (stage.equals("2")) {
                    isMain = 0;
                } else if (stage.equals("3")) {
                    isMain = 1;
                }
                detailedColumnName = "CHUNK_OP_TYPE";
                    
            }
            else if(operation.equals("queueInfoBasedOnModuleType")){
                if (stage.equals("2")) {
                    isMain = 0;
                } else if (stage.equals("3")) {
                    isMain = 1;
                }
                detailedColumnName = "MODULE_ID";
            }

   
            // Each of the three sections has its own try. A failure in one writes "Error" under
            // its keys and leaves the other keys filled.
            try {
                String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
                Criteria criteria = new Criteria(new Column(tableName, "IS_PROCESSED_IN_MAIN"), isMain, 0, false);
                criteria = criteria.and(new Criteria(new Column(tableName, "STORE_NAME"), storeName, 0));
                resObject.put("changes_count", "" + getChangesCountInAllScopesInfoForIndexingStage(serviceName, criteria, scopeList));
            } catch (Exception ex) { 
                    LOGGER.log(Level.SEVERE, "Exception while getting changes count for all scopes", ex);
                    resObject.put("changes_count", "Error");
            }

            try {
                JSONObject resultObj=new JSONObject();
                resultObj = getQueueInfoInAllScopesForIndexingStage(serviceName, scopeList, isMain,storeName,detailedColumnName);
                JSONObject resultJSONObj = resultObj.getJSONObject("changes_count_split");
                resObject.put("changes_count_split",resultJSONObj);
                int uniqueChanges = (int) resultObj.get("unique_module_count");
                JSONObject chunkOpNames = new JSONObject();
                List<String> keysList = new ArrayList<>(resultJSONObj.keySet());

                if(detailedColumnName.equals("CHUNK_OP_TYPE")){
                    if(keysList.size()!=0){
                        for (String key : keysList){
                            // Keys are chunk op type numbers stored as strings and are parsed back
                            // to int to look up their names. A non-numeric key throws into the
                            // catch below.
                            chunkOpNames.put(key,SearchDFSConstants.getChunkOpTypeName(Integer.parseInt(key)));
                  
                        }
                        resObject.put("chunk_op_names",chunkOpNames);
                    }
                    else{
                        resObject.put("chunk_op_names",chunkOpNames);
                    }
                   
                }
                resObject.put("changes_count_split",resultJSONObj);
                resObject.put("unique_module_count",uniqueChanges);

            }
            catch (Exception ex) { 
                LOGGER.log(Level.SEVERE, "Exception while getting module_id vs count for all scopes", ex);
                resObject.put("changes_count_split", "Error");
                resObject.put("chunk_op_names","Error");
                resObject.put("unique_module_count","Error");
            }
            try {
                resObject.put("latency", getHighestLatencyInAllScopesForIndexingStage(serviceName,scopeList, isMain, storeName));
            }
            catch (Exception ex) { 
                LOGGER.log(Level.SEVERE, "Exception while getting latency across all latency", ex);
                resObject.put("latency", "Error");
            }


        }catch (Exception e) {
                String msg;
                if (operation != null) {
                     msg = "Exception ::  " + e.getMessage();
                } else {
                     msg = "Exception thrown while processing operation :: " + operation + " in AdhocAdminOperationsRequestHandler.";
                }
                LOGGER.log(Level.SEVERE, msg);
        }
        return resObject;
    }

    private int getChangesCountInAllScopesInfoForIndexingStage(String serviceName, Criteria criteria, ArrayList allScopes) throws Exception {

        int totalChangesCount = 0;

        for (int i = 0; i < allScopes.size(); i++) {
            // One AdminMgmtBean is looked up per scope name, and the per-scope counts are summed.
            // An empty list gives 0.
            AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", allScopes.get(i));
            int count = adminMgmtBean.getIndexOperationCount(serviceName, criteria);
            totalChangesCount+=count;
        }
        return totalChangesCount;
    }

    private String getHighestLatencyInAllScopesForIndexingStage(String serviceName, ArrayList allScopes, int isMain, String storeName) throws Exception {
        long latestLatency = 0l;
        ArrayList allScopeLatencyAcross = new ArrayList();
        DiagnosticsUtil latencyObject=new DiagnosticsUtil();
        for (int i = 0; i < allScopes.size(); i++) {
            String scopeName=(String) allScopes.get(i);
            long latency=latencyObject.getLatencyInLongForUser(serviceName, storeName,null,scopeName,isMain);
            allScopeLatencyAcross.add(latency);
        }
        // Sorting in reverse order puts the largest value first, and only that value is used. An
        // empty scope list makes get(0) throw IndexOutOfBoundsException.
        Collections.sort(allScopeLatencyAcross, Collections.reverseOrder());
        latestLatency=(long) allScopeLatencyAcross.get(0);
        // The result is the difference between the current time and the largest value across
        // scopes, as formatted by DiagnosticsUtil.
        return DiagnosticsUtil.getTimeDifference(System.currentTimeMillis(), latestLatency);
    }

    private JSONObject getQueueInfoInAllScopesForIndexingStage(String serviceName,ArrayList allScopes, int isMain,String storeName, String detailedColumnName) throws Exception {
        JSONObject resultJSONObj=new JSONObject();
        int limit = 20;
        int uniqueModuleCount = 0;

        // The module IDs configured for the service, used as the initial set of known keys.
        JSONArray moduleIDsForServiceInJSONArray = (JSONArray) AdminUIActionImpl.getModuleInfo(serviceName).get(serviceName);
        ArrayList moduleIDsForService = new ArrayList();
        for (int i = 0; i < moduleIDsForServiceInJSONArray.length(); i++) {
            String moduleID = moduleIDsForServiceInJSONArray.getString(i);
            moduleIDsForService.add(moduleID);
        }
        for (int i = 0; i < allScopes.size(); i++) {
            
            String scopeName=(String) allScopes.get(i);
            AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", scopeName);
            String indexOperationTableName = SearchGridUtil.getIdxOprsTblName(serviceName);
            Criteria gridCriteria = new Criteria(new Column(indexOperationTableName, "IS_PROCESSED_IN_MAIN"), isMain, 0);
            Criteria storeNameCriteria = new Criteria(new Column(indexOperationTableName, "STORE_NAME"), storeName, 0);
            gridCriteria = gridCriteria.and(storeNameCriteria);
            List<JSONObject> accountInfoList = adminMgmtBean.getAccountDetailsFromIndexOprTable(serviceName, indexOperationTableName, gridCriteria,detailedColumnName);
            uniqueModuleCount+= accountInfoList.size();
            // Only the first 20 rows from each scope are merged into the split, but
            // uniqueModuleCount above counts every row returned.
            for (JSONObject accountInfoObj : accountInfoList.size() < limit ? accountInfoList : accountInfoList.subList(0, limit)) {
                String module = "" + accountInfoObj.get("storeName");
                String value = "" + accountInfoObj.get("count");
                int currentValue = Integer.parseInt(value);
                if (moduleIDsForService.contains(module)) {
                    // Counts for the same key are summed across scopes. For example, module "5"
                    // with 3 in one scope and 4 in another gives 7.
                    if (resultJSONObj.has(module)) {
                        int previousValue = (int) resultJSONObj.get(module);
                        resultJSONObj.remove(module);
                        resultJSONObj.put(module, currentValue + previousValue);
                    } else {
                        resultJSONObj.put(module, currentValue);
                    }
                } else {
                    // A key not present in the service's module list is added to it, so later
                    // scopes treat it as known. Both branches merge the count the same way.
                    moduleIDsForService.add(module);
                    if (resultJSONObj.has(module)) {
                        int previousValue =(int) resultJSONObj.get(module);
                        resultJSONObj.remove(module);
                        resultJSONObj.put(module, currentValue + previousValue);
                    } else {
                        resultJSONObj.put(module, currentValue);
                    }
                }
            }
        }
        JSONObject responseObject = new JSONObject();
        responseObject.put("changes_count_split",resultJSONObj);
        responseObject.put("unique_module_count",uniqueModuleCount);
        return responseObject;
    }

    /**
     * Updates Load Data Params
     * 
     * @param request the HttpServletRequest request object
     * @param response the HttpServletResponse response object
     * @param auditProp the HashMap audit property object
     * @throws Exception
     */
    public void updateLoadDataParams(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        if (!isValidParams(request, response)) {
            return;
        }
        String operation = request.getParameter("operation");
        String serviceName = request.getParameter("serviceName");
        
        // A missing or empty serviceName means the load applies to "all" services.
        if (serviceName == null || serviceName.isEmpty()) {
            serviceName = "all";
        }
        
        long fromTime = AdminPageUtil.convertDateTimeToMillis(request.getParameter("loadFromTime")); 
        long toTime = AdminPageUtil.convertDateTimeToMillis(request.getParameter("loadToTime"));
        boolean isMain = Boolean.parseBoolean(request.getParameter("isMain"));
        
        // Only this operation name, in any letter case, triggers the load. Anything else gets the
        // invalid-operation message.
        if (operation.equalsIgnoreCase("updateLoadMergeCandidateParams")) {
            String message;
            int migrationType = 0;
            SearchMigrationUtil.updateConfValue("fetch-merge-candidate-from-db", "true");
            // The row budget comes from the migration max-rows setting, defaulting to "100000".
            // The loaded-row counter is reset to "0" so the new load starts from zero.
            SearchMigrationUtil.updateConfValue("migration-db-load-total-rows-to-load", SearchMigrationUtil.getConfValue(IndexMigrationConstants.maxRowsToLoadForMigration, "100000"));
            SearchMigrationUtil.updateConfValue("migration-db-load-current-loaded-rows", "0");
            SearchMigrationUtil.updateConfValue("migration-db-load-triggered", "true");
            // migrationType is always 0 here.
            SearchMigrationUtil.updateConfValue("migration-db-load-migration-type", migrationType + "");
            SearchMigrationUtil.updateConfValue("migration-db-load-is-main", isMain + "");
            SearchMigrationUtil.updateConfValue("migration-db-load-from-time", fromTime + "");
            SearchMigrationUtil.updateConfValue("migration-db-load-to-time", toTime + "");
            SearchMigrationUtil.updateConfValue("migration-db-load-service", serviceName);
            message = "Triggered data load from db for migration type : " + migrationType + " service " + serviceName;
            auditProp.put("status", message);
            LOGGER.log(Level.INFO, message);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Triggered data load from db.");
            return;
        }
        String message = "Invalid operation type for migrations data load from db" +operation + " service " + serviceName;
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, message);
        LOGGER.log(Level.INFO, message);
        return;
    }

    /**
     * Gets block completion status.
     * 
     * @param request the HttpServletRequest request object
     * @param response the HttpServletResponse response object
     * @throws Exception
     */
    public void getBlockCompletionStatus(HttpServletRequest request, HttpServletResponse response) throws Exception {

       if (!isValidParams(request, response)) {
            return;
        }
        String storeName = request.getParameter("storeName");
        boolean isMain = Boolean.parseBoolean(request.getParameter("isMain"));

        // parseBoolean returns false for a missing or non-"true" isMain, so the DR migration group
        // is read by default.
        FrameworkRedisUtil.FrameWorkGroups frameWorkGroup = isMain ? FrameworkRedisUtil.FrameWorkGroups.MAIN_MIGRATION : FrameworkRedisUtil.FrameWorkGroups.DR_MIGRATION;
        // Both counts are fields of the "operation_summary" hash, keyed by store name plus a fixed
        // suffix.
        String completedBlockCount = FrameworkRedisUtil.getValueFromHash(frameWorkGroup, "operation_summary", storeName + "_completed_block_count");
        String totalBlockCount = FrameworkRedisUtil.getValueFromHash(frameWorkGroup, "operation_summary", storeName + "_total_block_count");

        String message;
        // Only the completed count decides whether the key is reported as found.
        if (null != completedBlockCount) {
            message = "Migration Storename" + " " + storeName + " " + "TotalBlockCount" + " " + totalBlockCount + " " + "CompletedBlockCount" + " " + completedBlockCount;
        } else {
            message = "Key not found for storename : " + storeName;
        }
        LOGGER.log(Level.INFO, message);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, message);

    }

    /**
     * Adds to inactive accounts
     * 
     * @param request the HttpServletRequest request object
     * @param response the HttpServletResponse response object
     * @param action the String action
     * @param auditProp the audit property
     * @throws Exception
     */
    public void addToInactiveAccount(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp) throws Exception {
        if (!isValidParams(request, response)) {
            return; 
        }

        // The file is always named inactiveAccounts.txt inside the configured deletion directory.
        File file = new File(Configuration.getString("search.inactive.deletion.file.path"), "/inactiveAccounts.txt");

        String filePath = file.getAbsolutePath();

        String message;
        // A missing file is reported as a status message, not as an exception.
        if (!new File(filePath).exists()) {
            message = "File doesn't exist"; 
        } else {
            message = loadInactiveAccounts(filePath);
        }

        auditProp.put("status", message);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, message, action);
    }

    private String loadInactiveAccounts(String filePath) throws Exception {
        try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
            checkAndAddDataToTable(br, filePath);
            return "Inactive accounts added successfully";
        }
    }

    private String checkAndAddDataToTable(BufferedReader br, String filePath) throws Exception {
        String line;
        String message = null;
        ArrayList<HashMap<String, String>> dataMapList = new ArrayList<HashMap<String, String>>();
        Transaction transaction = null;
        TransactionManager transactionManager = DataAccess.getTransactionManager();
        int maxLinesPerIteration = Integer.parseInt(SearchMigrationUtil.getConfValue("max-lines-per-iteration", "500"));
        int lineNumber = 0;

        // The file is counted in a separate pass before reading, so the loop can tell when it
        // reaches the last line and flush the final partial batch. lineNumber counts every
        // accepted line, including lines whose store does not exist and were not queued.
        long totalNumOfLines = getTotalLinesCount(filePath);
        while ((line = br.readLine()) != null) {
            try {
                String[] dataSet = line.split(",");
                // Each line must hold at least "service,store". Fields after the second are
                // ignored.
                if (dataSet.length < 2) {
                    message = "Improper data format in the file inactiveAccounts.txt";
                    throw new Exception(message);
                }
                // The service name must be 1 to 32 ASCII letters. The store name must be one or
                // more letters, digits or underscores.
                boolean isValidServiceName = SearchGridUtil.validatationWithRegex(dataSet[0], "^[a-zA-Z]{1,32}$");
                boolean isValidStoreName = SearchGridUtil.validatationWithRegex(dataSet[1], "^([a-zA-Z0-9_])+$");
                if (!isValidServiceName || !isValidStoreName) {
                    message = "Improper data format in the file inactiveAccounts.txt";
                    throw new Exception(message);
                }
                // Stores not registered for the service are skipped without error, but the line
                // still counts toward lineNumber.
                if (SearchGridUtil.isStoreNameExistsForService(dataSet[1], dataSet[0])) {
                    // The double-brace initializer creates an anonymous HashMap subclass that
                    // captures dataSet.
                    dataMapList.add(new HashMap<String, String>() {{
                        put("SERVICE_NAME", dataSet[0]);
                        put("STORE_NAME", dataSet[1]);
                    }});
                }
                lineNumber++;
                // A batch is written when the pending list size is a multiple of
                // maxLinesPerIteration or when the last line counted by getTotalLinesCount has
                // been read. With the default of 500, rows go to the table at 500 pending entries,
                // and the remainder goes on the final line. A configured value of 0 makes the
                // modulo throw ArithmeticException.
                if ((dataMapList.size() % maxLinesPerIteration) == 0 || lineNumber == totalNumOfLines) {
                    // Any transaction already on the thread is suspended, so each batch commits in
                    // its own transaction. The finally block resumes the suspended transaction
                    // after every line.
                    transaction = transactionManager.suspend();
                    transactionManager.begin();
                    Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
                    InactiveAccountsHandler.addInactiveDetailsInTable(persistence, dataMapList);
                    transactionManager.commit();

                    dataMapList.clear();
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Going to rollback for the batch: {0}", new Object[]{String.valueOf(dataMapList)});
                transactionManager.rollback();
                throw e;

            } finally {
                if (transaction != null) {
                    transactionManager.resume(transaction);
                }
            }

        }
        // message is only assigned just before a throw, so a run that finishes normally returns
        // null. loadInactiveAccounts ignores this value and reports success on its own.
        return message;
    }

    /**
     * Method to get total number number of lines in the text file
     * 
     * @param filePath the String filePath
     * @return long numberOfLines
     * @throws Exception
     */
    private long getTotalLinesCount(String filePath) throws Exception {
        try (Stream<String> lines = Files.lines(Paths.get(filePath))) {
            return lines.count();
        } catch (IOException e) {
            // An IOException while counting is rethrown as a plain Exception with a fixed message.
            throw new Exception("Unable to get total lines count");
        }

    }

 /**
     * Delete index operation queue entries for userID and service
     *
     * @param request
     * @param response
     * @param auditProp
     * @throws Exception
     */
    public void deleteNotebookSharedIndexOperation(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        String userId = request.getParameter("userId");
        String serviceName = request.getParameter("serviceName");
        if (!isValidParams(request, response)) {
            return;
        }
        // Only the notebook service is accepted, compared case-insensitively. The name is then
        // lower-cased, so table, index and scope lookups use lower case.
        if (!serviceName.equalsIgnoreCase("notebook")) {
            String resMessage = "Invalid service name :: " + serviceName + " Can only delete index operations for service: " + "notebook";
            LOGGER.log(Level.SEVERE, resMessage);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
            return;
        }
        serviceName = serviceName.toLowerCase();

        String indexOprTable = SearchGridUtil.getIdxOprsTblName(serviceName);
        String sharedIndexName = IndexConfigManager.getCommonIndexName(serviceName, "shared");
        try {
            // The bean is chosen by the scope that ServiceQueueUtil assigns to this service and
            // user.
            AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", ServiceQueueUtil.getScope(serviceName, userId));

            long deletedRowsCount = adminMgmtBean.deleteCommonIndexOperation(indexOprTable, sharedIndexName, serviceName, userId);

            // A count of 0 produces a separate "no rows matched" message rather than a deletion
            // report.
            String resMessage = deletedRowsCount == 0 ? "No rows matched in " + indexOprTable + " for userId :: " + userId + " storeName :: " + sharedIndexName : "Deleted index operations from " + indexOprTable + " table. No of deleted rows :: " + deletedRowsCount;

            auditProp.put("STORE_NAME", sharedIndexName);
            auditProp.put("SERVICE_NAME", serviceName);
            auditProp.put("userId", userId);
            auditProp.put("tableName", indexOprTable);
            auditProp.put("No of rows deleted", String.valueOf(deletedRowsCount));

            LOGGER.log(Level.INFO, resMessage);

            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while dropping Index operation changes from {0} table storeName :: {1} userId :: {2} ex :: {3}",new Object[]{indexOprTable, sharedIndexName, userId, ex});
            String resMessage = "Exception while dropping Index operation changes from "+indexOprTable+" table :: " + ex;
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMessage);
        }
        return;
    }



}
