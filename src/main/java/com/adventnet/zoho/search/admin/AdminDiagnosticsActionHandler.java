/*
 * Serves the JSON and plain-string responses for the admin diagnostics screens: per-document debug
 * details, mailing and retrying of failed rows, locked-account listings, queue latency, queue
 * depth per stage and per-block search counts. Each public handler reads its inputs from request
 * parameters, often a JSON string named pkColJsonObj that holds the primary-key columns. It
 * delegates the real work to beans fetched through BeanUtil.lookup or to the AdminUIActionImpl and
 * DiagnosticsUtil helpers. It then writes the outcome through AdminPageUtil. The class holds no
 * state apart from the logger, so the handlers can be called in any order.
 */
package com.adventnet.zoho.search.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.bean.SGStatsBean;
import com.adventnet.zoho.search.bean.SearchAdminBean;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminDiagnosticsActionHandler {

    private static final Logger LOGGER = Logger.getLogger(AdminDiagnosticsActionHandler.class.getName());
    
    /**
     * Writes pkColJsonObj back to the client with a "result" entry added. That entry holds the
     * bean's debug object when the store name passes the access check, and the string "false" when
     * it does not.
     */
    public void showDebugDetails(HttpServletRequest request, HttpServletResponse response, String action)
        throws Exception {
        String service = request.getParameter("service");
        String pkColJsonStr = request.getParameter("pkColJsonObj");
        JSONObject pkColJsonObj = new JSONObject(pkColJsonStr);
        // Stays null when the key columns carry no STORE_NAME, and the access check below then
        // receives null.
        String storeName = null;
        if (pkColJsonObj.has("STORE_NAME")) {
            storeName = pkColJsonObj.getString("STORE_NAME");
        }
        boolean isStoreNameValid = true;
        // Authorization is on unless the service's "-authorization-enabled" setting is present and
        // parses as something other than true. With it off, any store name is treated as valid.
        boolean needAuth = Boolean.parseBoolean(SearchGridUtil.getConfValue(service + "-authorization-enabled", "true"));
        if (needAuth) {
            // To check whether the accountName passed to be displayed,
            // is accessible from the current user.
            isStoreNameValid = AdminUIActionImpl.isStoreNameValid(service, storeName);
        }

        if (isStoreNameValid) {
            SGMgmtBean sgmgmtBeanInstan = (SGMgmtBean)BeanUtil.lookup("SGMgmtBean", "searchdb");
            JSONObject resultObj = sgmgmtBeanInstan.getDebugObj(service, pkColJsonObj);
            pkColJsonObj.put("result", resultObj);
        }
        else {
            pkColJsonObj.put("result", "false");
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, pkColJsonObj, action);
    }

    /**
     * Sends the raw debugObj parameter, together with the key columns and the calling user, to the
     * management bean for mailing. The bean's boolean outcome is written as the text "true" or
     * "false".
     */
    public void sendDebugDetailsViaMail(HttpServletRequest request, HttpServletResponse response, String action,
        UserObject userObj) throws Exception {

        String service = request.getParameter("service");
        String pkColJsonStr = request.getParameter("pkColJsonObj");
        JSONObject pkColJsonObj = new JSONObject(pkColJsonStr);
        String debugParam = request.getParameter("debugObj");
        boolean mailResponse = AdminPageUtil.getSGMgmtBean().sendDebugInfoViaMail(service, pkColJsonObj, debugParam,
            userObj);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, String.valueOf(mailResponse));
    }

    /**
     * Asks the failed-rows bean to retry the rows described by debugObj, then records what was
     * done in the caller's auditProp map. The map is filled only when the retry call returns
     * without throwing, because an exception skips every line after it.
     */
    public void retryFailedRows(HttpServletRequest request, HttpServletResponse response, String action,
        final HashMap<String, String> auditProp) throws Exception {
        String service = request.getParameter("service");
        String pkColJsonStr = request.getParameter("pkColJsonObj");
        JSONObject pkColJsonObj = new JSONObject(pkColJsonStr);
        String failedRowsParam = request.getParameter("debugObj");
        boolean failedRowsResponse = AdminPageUtil.getFailedRowsMgmtBean()
            .retryFailedRows(service, pkColJsonObj, failedRowsParam);
        auditProp.put("serviceName", service);
        auditProp.put("failedRowsParam", failedRowsParam);
        // Records the failed-rows table name resolved for the service, so the audit entry names
        // the table that was touched.
        auditProp.put("tableName", SearchGridUtil.getFailedTblName(service));
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, String.valueOf(failedRowsResponse));
    }

    /**
     * Unlike retryFailedRows, debugObj must parse as a JSON object here. Malformed input throws
     * before the bean is called and before anything is written to auditProp.
     */
    public void resendValidationCall(HttpServletRequest request, HttpServletResponse response, String action,
        final HashMap<String, String> auditProp) throws Exception {
        String service = request.getParameter("service");
        String pkColJsonStr = request.getParameter("pkColJsonObj");
        JSONObject pkColJsonObj = new JSONObject(pkColJsonStr);
        String retryParam = request.getParameter("debugObj");
        JSONObject validationObj = new JSONObject(retryParam);
        boolean retryValidResponse = AdminPageUtil.getSGMgmtBean()
            .resendValidationCall(service, pkColJsonObj, validationObj);
        auditProp.put("serviceName", service);
        auditProp.put("retryParam", retryParam);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, String.valueOf(retryValidResponse));
    }

    public void getPKColumn(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        String service = request.getParameter("service");
        JSONObject resObject = AdminUIActionImpl.getDebugFieldDetails(service);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
    }

    /**
     * Returns the same debug field details as getPKColumn, with the module-to-vector-field mapping
     * added under "vectorConfig".
     */
    public void getStoreNameForSearch(HttpServletRequest request, HttpServletResponse response, String action)
        throws Exception {
        String service = request.getParameter("service");
        JSONObject resObject = AdminUIActionImpl.getDebugFieldDetails(service);
        JSONObject moduleVsVectorFields = AdminUIActionImpl.getModuleVsVectorFields(service);
        resObject.put("vectorConfig", moduleVsVectorFields);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
    }

    public void searchAndIndexInformation(HttpServletRequest request, HttpServletResponse response, String action)
        throws Exception {
        String service = request.getParameter("service");
        JSONObject resObject = AdminUIActionImpl.getStatisticsInfo(service);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
    }

    /**
     * Builds the support-role error view: up to 30 rows from each of two lock sources, plus a
     * total count of locked accounts. The count comes from the stats bean and not from the rows
     * listed, so it can exceed the number of rows shown.
     */
    public void getErrorDetailsForSuppRole(HttpServletRequest request, HttpServletResponse response, String action)
        throws Exception {
        String service = "";
        service = request.getParameter("service");
        int rowsToBeShown = 30;
        JSONObject lockDetails = new JSONObject();
        SGStatsBean sgStatsBean = (SGStatsBean)BeanUtil.lookup("SGStatsBean", "searchdb");
        int retryRowCount = sgStatsBean.getServiceDocuments(service, 4);
        int lockDetailsRowCount = sgStatsBean.getServiceDocuments(service, 5);
        // The total adds the counts the stats bean returns for selector values 4 and 5. It is
        // reported as-is, without checking it against the rows fetched below.
        int totalLockedAccount = retryRowCount + lockDetailsRowCount;
        int rowCount = 0;
        // Both helpers receive rowCount by value, so each numbers its own rows from 0. Their key
        // prefixes differ ("retry_" and "lockDetails_"), so both sets share lockDetails without
        // overwriting each other. For example, two retry rows and one locked row give retry_0,
        // retry_1 and lockDetails_0.
        getLockedAccDetailsFromRetryTable(rowCount, lockDetails, service, rowsToBeShown);
        getLockedAccFromLockedDetailsTable(rowCount, lockDetails, service, rowsToBeShown);
        JSONObject resultObj = new JSONObject();
        resultObj.put("lockDetailsForSupportUsers", lockDetails);
        resultObj.put("lockedAccountsCount", totalLockedAccount);
        resultObj.put("service", service);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultObj, action);
    }

    /**
     * Turns each row from the locked-details table into a four-element array: store name, error
     * description, error time and the row's own STAGE. The arrays are stored under lockDetails_0,
     * lockDetails_1 and so on.
     */
    private void getLockedAccFromLockedDetailsTable(int rowCount, JSONObject lockDetails, String service,
        int rowsToBeShown) throws Exception {
        SGMgmtBean sgmgmtbeanForLockDetails = (SGMgmtBean)BeanUtil.lookup("SGMgmtBean", "searchdb");
        ArrayList lockDetailsTable = sgmgmtbeanForLockDetails.getLockedDetails(service, rowsToBeShown);
        Iterator lockErrorIte = lockDetailsTable.iterator();
        DiagnosticsUtil debug = new DiagnosticsUtil();
        if (lockErrorIte.hasNext()) {
            while (lockErrorIte.hasNext()) {
                HashMap errorRow = (HashMap)lockErrorIte.next();
                JSONArray lockdetailsrow = new JSONArray();
                lockdetailsrow.put(errorRow.get("STORE_NAME"));
                // Concatenating with "" turns a missing ERRORCODE into the text "null", and that
                // text is still looked up in the error XML.
                String errorCode = "" + errorRow.get("ERRORCODE");
                // The dash is shown whenever there is no error code match or the match has no
                // DESCRIPTION.
                String errorDescription = "-";
                if (!errorCode.equals("") && errorCode != null) {
                    JSONObject errorObj = debug.findExceptionTraceFromXML(errorCode);
                    if (errorObj.has("DESCRIPTION")) {
                        errorDescription = errorObj.getString("DESCRIPTION");
                    }
                }
                lockdetailsrow.put(errorDescription);
                lockdetailsrow.put(errorRow.get("ERRORTIME"));
                lockdetailsrow.put(errorRow.get("STAGE"));
                lockDetails.put("lockDetails_" + rowCount, lockdetailsrow);
                rowCount++;
            }
        }
    }

    /**
     * Does the same as the locked-details helper for the retry-index lock table. Here the first
     * element is the row ID rather than a store name, the stage is always the literal "Process",
     * and keys use the prefix "retry_".
     */
    private void getLockedAccDetailsFromRetryTable(int rowCount, JSONObject lockDetails, String service,
        int rowsToBeShown) throws Exception {
        SGMgmtBean sgmgmtbeanForLockDetails = (SGMgmtBean)BeanUtil.lookup("SGMgmtBean", "searchdb");
        ArrayList retryIndexLockTable = sgmgmtbeanForLockDetails.getRetryIndexLockDetailsTable(service, rowsToBeShown);
        Iterator retryErrorIter = retryIndexLockTable.iterator();
        DiagnosticsUtil debug = new DiagnosticsUtil();
        if (retryErrorIter.hasNext()) {
            while (retryErrorIter.hasNext()) {
                HashMap errorRow = (HashMap)retryErrorIter.next();
                JSONArray lockdetailsrow = new JSONArray();
                lockdetailsrow.put(errorRow.get("ID"));
                String errorCode = "" + errorRow.get("ERRORCODE");
                String errorDescription = "-";
                if (!errorCode.equals("") && errorCode != null) {
                    JSONObject errorObj = debug.findExceptionTraceFromXML(errorCode);
                    if (errorObj.has("DESCRIPTION")) {
                        errorDescription = errorObj.getString("DESCRIPTION");
                    }
                }
                lockdetailsrow.put(errorDescription);
                lockdetailsrow.put(errorRow.get("ERRORTIME"));
                lockdetailsrow.put("Process");
                lockDetails.put("retry_" + rowCount, lockdetailsrow);
                rowCount++;
            }
        }
    }

    /**
     * Reports crawling and processing queue latency for one document, keyed by service. Only the
     * two diagnostics tab types produce content; any other type writes an empty JSON object.
     */
    public void getLatencyInQueue(HttpServletRequest request, HttpServletResponse response, String action,
        String service) throws Exception {

        String type = request.getParameter("type");
        String pkColJsonStr = request.getParameter("pkColJsonObj");
        JSONObject pkColJsonObj = new JSONObject(pkColJsonStr);
        // getValue returns null for a missing key, so pkColJsonObj must contain STORE_NAME.
        // Otherwise the equals check below fails on null. DOCUMENT_ID may be absent and is passed
        // on as null.
        String storeName = getValue(pkColJsonObj, "STORE_NAME");
        String entityId = getValue(pkColJsonObj, "DOCUMENT_ID");
        JSONObject latencyTime = new JSONObject();
        DiagnosticsUtil debugObj = new DiagnosticsUtil();
        if (type.equals("DiagnosticsTabLIT") || type.equals("SearchTabLIT")) {
            if (!(storeName.equals("")) && !(service.equals(""))) {
                JSONObject latencyTimeInQueues = debugObj.getLatencyInCrawlingAndProcessingQueues(service, storeName,
                    entityId);
                latencyTime = new JSONObject();
                latencyTime.put(service, latencyTimeInQueues);
            }
            else {
                JSONObject exceptionHandling = new JSONObject();
                exceptionHandling.put("indexingLatency", "Exception occured");
                exceptionHandling.put("crawlingLatency", "Exception occured");
                latencyTime = new JSONObject();
                latencyTime.put(service, exceptionHandling);
            }
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, latencyTime, action);
    }

    /**
     * Counts the accounts waiting at a stage. The stage can be named ("Crawling", "Indexing",
     * "DR-Indexing", in any letter case) or given directly as its code "1", "2" or "3". Without a
     * scope, the counts from every scope stored for the service are added together. For example,
     * scopes holding 4 and 6 entries give 10. An unrecognised stage counts 0.
     */
    public int getUniqueStoreNameDetails(String service, String scopeName, String stage) throws Exception {
        int count = 0;
        if ("Crawling".equalsIgnoreCase(stage)) {
            stage = "1";
        }
        else if ("Indexing".equalsIgnoreCase(stage)) {
            stage = "2";
        }
        else if ("DR-Indexing".equalsIgnoreCase(stage)) {
            stage = "3";
        }
        if (scopeName == null || scopeName.isEmpty()) {
            List<String> scopeNameList = ServiceQueueUtil.getScopeListFromDB(service);
            for (String scope : scopeNameList) {
                count = count + (getQueueInfo(service, scope, stage)).size();
            }
        }
        else {
            ArrayList<JSONObject> queueData = getQueueInfo(service, scopeName, stage);
            count = queueData.size();
        }
        return count;
    }

    /**
     * Picks the account source by stage code, with the bean looked up under the scope name. Stage
     * 1 reads the change collector keyed by the service's configured store-name key. Stages 2 and
     * 3 both read the index-operation table: stage 2 selects rows whose IS_PROCESSED_IN_MAIN
     * compares with 0, and stage 3 rows whose value compares with 1, using the same comparison
     * code.
     */
    private ArrayList<JSONObject> getQueueInfo(String service, String scopeName, String stage) throws Exception {
        AdminMgmtBean adminMgmtBean = (AdminMgmtBean)BeanUtil.lookup("AdminMgmtBean", scopeName);
        String indexOperationTableName = SearchGridUtil.getIdxOprsTblName(service);
        if (stage.equalsIgnoreCase("1")) {
            String storeNameKey = IndexConfigManager.getIndexHelperConfig(service, SearchGridConstants.storeNameKey);
            return adminMgmtBean.getAccountDetailsFromChangeCollector(service, null, storeNameKey);
        }
        else if (stage.equalsIgnoreCase("2")) {
            Criteria gridCriteria = new Criteria(new Column(indexOperationTableName, "IS_PROCESSED_IN_MAIN"),
                0, 0);
            return adminMgmtBean.getAccountDetailsFromIndexOprTable(service, indexOperationTableName, gridCriteria,
                "STORE_NAME");
        }
        else if (stage.equalsIgnoreCase("3")) {
            Criteria gridCriteria = new Criteria(new Column(indexOperationTableName, "IS_PROCESSED_IN_MAIN"),
                1, 0);
            return adminMgmtBean.getAccountDetailsFromIndexOprTable(service, indexOperationTableName, gridCriteria,
                "STORE_NAME");
        }
        else {
            return new ArrayList<JSONObject>();
        }
    }

    /**
     * Returns the key's value as a string, or null when the key is absent. It never substitutes an
     * empty string.
     */
    public String getValue(JSONObject pkColJSONObj, String key) throws Exception {
        String value = null;
        if (pkColJSONObj.has(key)) {
            value = pkColJSONObj.getString(key);
        }
        return value;
    }

    /**
     * For each DFS block of the store, runs a one-result search against every location that holds
     * the block. It records either the total hit count or the error message for each location,
     * along with the block's creation time. isMoreBlocksAvailable tells the page whether blocks
     * were left out.
     */
    public void getLocationwiseSearchCountForAllBlocks(HttpServletRequest request, HttpServletResponse response,
        String action) throws Exception {
        String service = request.getParameter("service");
        String storename = request.getParameter("storeName");
        String moduleId = request.getParameter("moduleId");
        String entityId = request.getParameter("documentID");
        // A missing parameter parses as false, so by default only the configured number of blocks
        // is searched.
        String isFetchAllBlocks = request.getParameter("isFetchAllBlocks");
        JSONObject blkObj = new JSONObject();
        JSONArray blockDetailsObject = getBlockDetailsForServices(service, storename, 2, moduleId);
        int noOfBlocksToRetrive = Integer
            .parseInt(SearchGridUtil.getConfValue("no-of-blocks-to-display-in-diagnostics", "3"));
        int count = 0;
        boolean isMoreBlocksAvailable = false;
        for (Object blockInfo : blockDetailsObject) {
            JSONObject blockDetail = (JSONObject)blockInfo;
            Iterator blkIter = blockDetail.keys();
            while (blkIter.hasNext()) {
                // The limit is checked before each block is taken, so a store with exactly the
                // limit number of blocks never sets the flag. With a limit of 3 and 5 blocks,
                // three are searched and the flag becomes true. The break leaves only the inner
                // loop, but each later block breaks again at once because count no longer grows.
                if (!(Boolean.parseBoolean(isFetchAllBlocks)) && count >= noOfBlocksToRetrive) {
                    isMoreBlocksAvailable = true;
                    break;
                }
                String blockID = (String)blkIter.next();
                JSONObject timeAndLocationInfoObj = (JSONObject)blockDetail.get(blockID);
                // The cast relies on the LOCATIONS value being the same array that
                // getBlockDetailsForServices stored in the object.
                String[] locations = (String[])timeAndLocationInfoObj.get("LOCATIONS");
                long createdTime = timeAndLocationInfoObj.getLong("CREATIONTIME");
                JSONObject resObj = new JSONObject();
                for (int i = 0; i < locations.length; i++) {
                    String ip = locations[i];
                    // The query starts as match-all and is narrowed by optional clauses. A module
                    // id of 12 and a document id of abc give "*:* AND <module field>:12 AND
                    // <unique key field>:<service>_abc". The field names come from the service's
                    // field-model and index configuration.
                    String query = "*:*";
                    if (moduleId != null && !(moduleId.isEmpty())) {
                        boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(service);
                        String moduleIdFld = LuceneIndexConstants.get(LuceneIndexConstants.Field.MODULE_ID,
                            isNewFieldModel);
                        query = query + " AND " + moduleIdFld + ":" + moduleId;
                    }
                    if (entityId != null && !(entityId.isEmpty())) {
                        String docIdFld = IndexConfigManager.getIndexHelperConfig(service,
                            SearchGridConstants.uniqueKeyInIndex);
                        query = query + " AND " + docIdFld + ":" + service + "_" + entityId;
                    }
                    SearchAdminBean searchAdminBean = (SearchAdminBean)BeanUtil.lookup("SearchAdminBean",
                        "searchdb");
                    HashMap resultMap = searchAdminBean.getSearchResultAsMap(service, storename, query, 0, 1,
                        new JSONArray(), false, null, "AccountKey", moduleId, "", null, true, 1, 2, false, blockID, ip,
                        true, false, null, null);
                    // A result with no errorMessage must hold an Integer totalResultCount, because
                    // the cast would fail on anything else.
                    if (resultMap.get("errorMessage") == null) {
                        int totalCount = (Integer)resultMap.get("totalResultCount");
                        resObj.put(ip, totalCount);
                    }
                    else {
                        String errorMsg = resultMap.get("errorMessage").toString();
                        resObj.put(ip, errorMsg);
                    }
                }
                JSONObject resJson = new JSONObject();
                resJson.put("createdTime", createdTime);
                resJson.put("blockInfo", resObj);
                blkObj.put(blockID, resJson);
                count++;
            }
        }
        JSONObject finalObj = new JSONObject();
        finalObj.put("isMoreBlocksAvailable", isMoreBlocksAvailable);
        finalObj.put("finalObj", blkObj);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, finalObj, action);
    }

    /**
     * Turns the DFS chunk list into an array of single-entry objects, one per block, mapping the
     * block file name to its locations and creation time. A missing or empty module id is sent as
     * "-1".
     */
    private static JSONArray getBlockDetailsForServices(String serviceName, String indexName, int clientType,
        String moduleId) throws Exception {
        JSONArray blockDetailsArr = new JSONArray();
        if (moduleId == null || moduleId.isEmpty()) {
            moduleId = "-1";
        }
        List<BlockInfo> fInfoList = DFSUtil.getChunkListForSearch(serviceName, indexName, clientType, moduleId);
        if (fInfoList != null && !(fInfoList.isEmpty())) {
            BlockInfo fileInfo;
            for (int i = 0; i < fInfoList.size(); i++) {
                JSONObject blockDetailsMap = new JSONObject();
                fileInfo = fInfoList.get(i);
                JSONObject timeAndLocationInfoObj = new JSONObject();
                timeAndLocationInfoObj.put("LOCATIONS", fileInfo.getLocations());
                timeAndLocationInfoObj.put("CREATIONTIME", fileInfo.getCreatedTime());
                blockDetailsMap.put(fileInfo.getFileName(), timeAndLocationInfoObj);
                blockDetailsArr.put(blockDetailsMap);
            }
        }
        else {
            LOGGER.log(Level.INFO, "No block available in dfs for {0} {1}", new Object[] {indexName, serviceName});
            // Throws instead of returning an empty array, so the calling handler ends with this
            // exception and writes no response.
            throw new Exception("No blocks available for the given store name in DFS");
        }

        return blockDetailsArr;
    }
}
