/*
 * Serves admin-page HTTP requests for DFS block balancing, index migration, inconsistent block
 * copying and index sharding. Most public methods branch on an integer reqType parameter, and
 * replies go out as plain text or JSON through AdminPageUtil. Data moves in two stages: the load
 * methods insert pending rows from form fields or from a CSV under the user's fileUploadDir, and
 * the trigger branches refuse to start unless a pending count is above zero. Trigger and stop
 * branches keep their state in per-grid configuration values (main or DR), which the Get methods
 * read back to build status, time and progress summaries.
 */
package com.adventnet.zoho.search.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.bean.BlockTransferRecordMgmtBean;
import com.adventnet.zoho.search.bean.DFSMgmtBean;
import com.adventnet.zoho.search.migration.InconsistentBlockCopier;
import com.adventnet.zoho.search.migration.IndexMigrationConstants;
import com.adventnet.zoho.search.migration.IndexMigrationUtil;
import com.adventnet.zoho.search.migration.Migration;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.shard.AdminSpecificShardDetails;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.shard.ShardModulesInfo;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.BlockTransferUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance fields, so every call reads all its state from the request, the looked-up
 * beans and the configuration store.
 */
public class AdminDfsOprnActionHandler {

    private static final Logger LOGGER = Logger.getLogger(AdminDfsOprnActionHandler.class.getName());

    /**
     * Handles the balancing requests that change state: 11 triggers, 12 stops, 24 updates the
     * inactive-load sleep parameters, 16 retries and 17 deletes BlockTransferRecords rows by
     * status. reqType is parsed before the try block, so a missing or non-numeric value propagates
     * a NumberFormatException to the caller. Anything thrown inside the try, including an unknown
     * reqType, is logged and answered with the fixed text "Exception Occured".
     */
    public void balancingPostActions(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp, UserObject userObject) throws Exception {
        int reqType = Integer.parseInt(request.getParameter("reqType"));
        String pendingStatusCount = null;
        String isDR = request.getParameter("isDr");
        // Main grid is the default: only the exact value "true" for isDr selects DR, so a missing,
        // empty or "TRUE" parameter all mean main. The flag picks which set of BlockTransferUtil
        // keys every branch reads and writes.
        boolean isMain = isDR == null || !isDR.equals("true");
        auditProp.put("gridName", isMain ? "main" : "dr");
        try {
            if (reqType == 11) {
                // The start time comes from the client as millisecond text and is stored unparsed;
                // the summary in balancingGetActions later reads it back with Long.parseLong.
                String millis = "" + (request.getParameter("balancingTime"));
                String status = "No pending blocks to trigger balancing";
                //to check if already balancing triggered.
                boolean isBalancingTriggeredValue = Boolean.parseBoolean("" + SearchMigrationUtil.getConfValue(BlockTransferUtil.getTriggeredKey(isMain), "false"));
                // getConfValue defaults to "false" when the key is absent, and the "" prefix turns
                // a null result into the text "null", which parseBoolean also reads as false. So
                // only a stored "true" blocks a new trigger.
                if (isBalancingTriggeredValue) {
                    status = "Seems Already balancing is triggered.";
                } else {
                    String userId = userObject.getUserId();
                    String reason = request.getParameter("purpose");
                    String balTriggerLimit = request.getParameter("balTriggerLimit");
                    // -1 is stored when the client sends no limit; the value is kept as text under
                    // the trigger-limit key.
                    if (balTriggerLimit == null) {
                        balTriggerLimit = "-1";
                    }
                    // Here balTriggerLimit value is difference b/w store nodes 
                    SearchMigrationUtil.updateConfValue(BlockTransferUtil.getTriggeredUserKey(isMain), userId);
                    SearchMigrationUtil.updateConfValue(BlockTransferUtil.getTriggeredPurposeKey(isMain), reason);
                    SearchMigrationUtil.updateConfValue(BlockTransferUtil.getTriggerLimitKey(isMain), balTriggerLimit);
                    //getting pending block pair details
                    pendingStatusCount = "" + SearchMigrationUtil.getPendingBalancingStatusCount(isMain);//No I18N
                    // The count is written to configuration and then read back, so the number
                    // compared below is exactly the stored value that reqType 1 later reports as
                    // initialPendingCount.
                    SearchMigrationUtil.updateConfValue(BlockTransferUtil.getPendingCountKey(isMain), pendingStatusCount);
                    pendingStatusCount = SearchMigrationUtil.getConfValue(BlockTransferUtil.getPendingCountKey(isMain), "0");
                    // Only a positive count starts balancing: the start time, triggered "true" and
                    // status "0" are set together here. With zero pending, the reply keeps the
                    // default no-pending text and the triggered flag keeps its earlier "false"
                    // value.
                    if (Integer.parseInt(pendingStatusCount) > 0) {
                        SearchMigrationUtil.updateConfValue(BlockTransferUtil.getStartTimeKey(isMain), millis);
                        status = "Timertask will initiate balancing in some time.";
                        //setting triggered = true
                        SearchMigrationUtil.updateConfValue(BlockTransferUtil.getTriggeredKey(isMain), "true");
                        //setting balancing kill value
                        SearchMigrationUtil.updateConfValue(BlockTransferUtil.getStatusKey(isMain), "0");
                    }
                }
                // The audit action is recorded for every outcome of this branch, including an
                // already-triggered or nothing-pending reply.
                auditProp.put("action", "trigger");
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, status);
            } else if (reqType == 12) {
                String millis = "" + request.getParameter("balancingTime");
                String resMsg = "";
                //to check if already balancing stopped.
                boolean isBalancingTriggeredVal = Boolean.parseBoolean(SearchMigrationUtil.getConfValue(BlockTransferUtil.getTriggeredKey(isMain), "true"));
                // The triggered flag is read with default "true" here, unlike the trigger branch,
                // so when the key is absent a stop request still goes on to write the stopped
                // state.
                if (!isBalancingTriggeredVal) {
                    resMsg = "Seems already balancing stopped.";
                } else {
                    // Stopping writes the opposite of the trigger branch: triggered becomes
                    // "false" and the status key becomes "1", the same value the reqType 1 summary
                    // assumes when the key is missing. The stop time is taken from the client's
                    // balancingTime.
                    String userID = userObject.getUserId();
                    // The interrupting user goes to a single key shared by both grids, so a main
                    // stop and a DR stop overwrite each other's entry.
                    SearchMigrationUtil.updateConfValue("balancing-interrupted-user", userID);
                    // setting triggered = false
                    SearchMigrationUtil.updateConfValue(BlockTransferUtil.getTriggeredKey(isMain), "false");
                    SearchMigrationUtil.updateConfValue(BlockTransferUtil.getStopTimeKey(isMain), "true");
                    //setting balancing kill value
                    SearchMigrationUtil.updateConfValue(BlockTransferUtil.getStatusKey(isMain), "1");
                    //setting stop time
                    SearchMigrationUtil.updateConfValue(BlockTransferUtil.getStopTimeKey(isMain), millis);
                    resMsg = "Balancing stopped.";
                    LOGGER.log(Level.INFO, resMsg);
                }
                auditProp.put("action", "interrupt");
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMsg);
            } else if (reqType == 24) {
                // Both parameters are optional and handled independently. If both arrive, the
                // second check's message replaces the first's in the reply; if neither arrives,
                // the reply is an empty string.
                String resMsg = "";
                if (request.getParameter("inactiveSleepPerBatchInsert") != null) {
                    int sleepPerBatchInsert = Integer.parseInt(request.getParameter("inactiveSleepPerBatchInsert"));
                    // validateNumericParams checks inclusive bounds, so a value equal to either
                    // limit is accepted. An out-of-range value leaves the stored setting
                    // unchanged, and non-numeric input throws into the catch below.
                    if (!validateNumericParams(new long[]{sleepPerBatchInsert}, IndexMigrationConstants.sleepParamsLowerLimit, IndexMigrationConstants.sleepParamsUpperLimit)) {
                        resMsg = "sleepPerRow param exceeded limit should be greater than " + IndexMigrationConstants.sleepParamsLowerLimit + "and less than " + IndexMigrationConstants.sleepParamsUpperLimit;
                    } else {
                        SearchMigrationUtil.updateConfValue("inactive-sleepPerBatchInsert", "" + sleepPerBatchInsert);
                        resMsg = "Inactive load params updated.";
                    }
                }
                if (request.getParameter("inactiveSleepPerRow") != null) {
                    int sleepPerRow = Integer.parseInt(request.getParameter("inactiveSleepPerRow"));
                    if (!validateNumericParams(new long[]{sleepPerRow}, IndexMigrationConstants.mailBatchLowerLimit, IndexMigrationConstants.mailBatchUpperLimit)) {
                        resMsg = "noOfBatchForMail param limit should be greater than " + IndexMigrationConstants.mailBatchLowerLimit + "and less than " + IndexMigrationConstants.mailBatchUpperLimit;
                    } else {
                        // Stored under inactive-sleepPerRow only when within the bounds passed to
                        // validateNumericParams just above.
                        SearchMigrationUtil.updateConfValue("inactive-sleepPerRow", "" + sleepPerRow);
                        resMsg = "Inactive load params updated.";
                    }
                }
                LOGGER.log(Level.INFO, "Inactive load params updated.");
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMsg);
            } else if (reqType == 16) {
                // retryStatus must be present: status.equals throws on null, and the catch turns
                // that into the generic failure reply.
                String status = request.getParameter("retryStatus");
                BlockTransferRecordMgmtBean blockTransferRecordMgmtBean = (BlockTransferRecordMgmtBean) BeanUtil.lookup("BlockTransferRecordMgmtBean", "searchdb");
                if (status.equals("PENDING")) {
                    // If PENDING status then only have to load preferred ips into PreferredIpsForBalancing table.
                    blockTransferRecordMgmtBean.loadPreferredIpsForBalancing(isMain);
                } else {
                    // For any status other than PENDING, the matching rows of this grid are moved
                    // back to PENDING. For PENDING itself, no status change is made.
                    blockTransferRecordMgmtBean.changeStatusInBlockTransferRecords(status, "PENDING", isMain);
                }
                String resMsg = "Retried status - " + status;
                LOGGER.log(Level.INFO, resMsg);
                auditProp.put("action", "retry");
                auditProp.put("status", status);
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMsg);
            } else if (reqType == 17) {
                // deleteStatus is passed through unchecked; the bean decides which rows the text
                // matches, and the audit records the same text.
                String status = request.getParameter("deleteStatus");
                BlockTransferRecordMgmtBean blockTransferRecordMgmtBean = (BlockTransferRecordMgmtBean) BeanUtil.lookup("BlockTransferRecordMgmtBean", "searchdb");
                blockTransferRecordMgmtBean.deleteRecordsFromBlockTransferRecords(isMain, status);
                String resMsg = "Deleted status - " + status;
                LOGGER.log(Level.INFO, resMsg);
                auditProp.put("action", "delete");
                auditProp.put("status", status);
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, resMsg);
            } else {
                // Thrown inside the try, so the client sees the generic failure text rather than
                // this message.
                throw new Exception("Unknown request Value");
            }
        } catch (Exception ex) {
            // Every branch's failure ends here. The client only sees a fixed message; the stack
            // trace goes to the SEVERE log entry.
            LOGGER.log(Level.SEVERE, "Exception in BalanceServlet ", ex);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Exception Occured");
        }
    }
    //To fetch block pairs details and balanceSummary Details status as response

    public void balancingGetActions(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        JSONObject responseJson = new JSONObject();
        int reqType = Integer.parseInt(request.getParameter("reqType"));
        // Unlike the Post handler, isDr is required here: a missing parameter throws
        // NullPointerException before the try block, and no JSON is written.
        boolean isMain = !request.getParameter("isDr").equals("true");
        try {
            BlockTransferRecordMgmtBean blockTransferRecordMgmtBean = (BlockTransferRecordMgmtBean) BeanUtil.lookup("BlockTransferRecordMgmtBean", "searchdb");
            // Every query below is restricted to rows of the selected grid through the IS_MAIN
            // column.
            Criteria gridCriteria = new Criteria(new Column("BlockTransferRecords", "IS_MAIN"), isMain, 0, false); // for adding criteria condition based on grid. MAIN and DR   No i18N
            if (reqType == 1) {

                //get status summary:
                JSONObject statusSummary = blockTransferRecordMgmtBean.getBlockTransferSummary("STATUS", gridCriteria);//NO I18N                
                responseJson.put("statusSummary", statusSummary);
                //getting balancing Summery
                long startValue = Long.parseLong(SearchMigrationUtil.getConfValue(BlockTransferUtil.getStartTimeKey(isMain), "0"));
                long endValue = Long.parseLong(SearchMigrationUtil.getConfValue(BlockTransferUtil.getStopTimeKey(isMain), "0"));//NO I18N 
                String balancingStatusValue = "" + SearchMigrationUtil.getConfValue(BlockTransferUtil.getStatusKey(isMain), "1");//NO i18N 
                int initialPendingCount = Integer.parseInt(SearchMigrationUtil.getConfValue(BlockTransferUtil.getPendingCountKey(isMain), "0"));
                // The triggered flag is passed back as raw text and defaults to "0" rather than
                // "false", so clients see whatever string is stored.
                String isBalancingTriggeredVal = SearchMigrationUtil.getConfValue(BlockTransferUtil.getTriggeredKey(isMain), "0");
                // A new SimpleDateFormat is built per request and uses the JVM default time zone.
                // The millisecond values are sent alongside the formatted ones, so the client can
                // format them itself.
                DateFormat simple = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
                Date startDate = new Date(startValue);
                Date endDate = new Date(endValue);
                String startTime = simple.format(startDate);
                String endTime = simple.format(endDate);
                //Formatting result:
                JSONObject summary = new JSONObject();
                summary.put("startMillis", startValue);
                summary.put("endMillis", endValue);
                summary.put("startTime", startTime);
                summary.put("endTime", endTime);
                summary.put("balancingStatusKey", balancingStatusValue);
                summary.put("initialPendingCount", initialPendingCount);
                summary.put("balancingTriggeredVal", isBalancingTriggeredVal);
                responseJson.put("summary", summary);

            } else if (reqType == 2) {
                JSONObject finalNodeSummary = new JSONObject();
                // Only PENDING rows of this grid are counted, once grouped by source node and once
                // grouped by target node.
                Criteria statusCriteria = gridCriteria.and(new Criteria(new Column("BlockTransferRecords", "STATUS"), "PENDING", 0, false));  // for adding criteria condition based on grid. MAIN and DR   No i18N
                JSONObject nodeAsSourceDetails = blockTransferRecordMgmtBean.getBlockTransferSummary("SOURCE", statusCriteria);//getting pending nodes as source
                JSONObject nodeAsTargetDetails = blockTransferRecordMgmtBean.getBlockTransferSummary("TARGET", statusCriteria);//getting pending nodes as target
                // Merges the two per-node maps so each IP appears once. A node found in both maps
                // gets its target entries copied into its source entry, where a same-named key
                // takes the target value. It is then removed from the target map, and the
                // remaining target-only nodes are added afterwards. Example: source {ip1:{a:1}}
                // and target {ip1:{b:2}, ip2:{b:3}} give {ip1:{a:1,b:2}, ip2:{b:3}}.
                Iterator<String> sourceDataItr = nodeAsSourceDetails.keys();
                while (sourceDataItr.hasNext()) {
                    String nodeIP = sourceDataItr.next();
                    JSONObject nodeSummary = (JSONObject) nodeAsSourceDetails.get(nodeIP);
                    if (nodeAsTargetDetails.has(nodeIP)) {
                        JSONObject targetSummary = (JSONObject) nodeAsTargetDetails.get(nodeIP);
                        Iterator<String> iterator = targetSummary.keys();
                        while (iterator.hasNext()) {
                            String sourceKey = iterator.next();
                            nodeSummary.put(sourceKey, targetSummary.get(sourceKey));
                        }
                        // Removing the merged node keeps the second loop from adding it again,
                        // which would overwrite the combined entry with the target-only one.
                        nodeAsTargetDetails.remove(nodeIP);
                    }
                    finalNodeSummary.put(nodeIP, nodeSummary);
                }
                Iterator<String> targetKeysItr = nodeAsTargetDetails.keys();
                while (targetKeysItr.hasNext()) {
                    String key = targetKeysItr.next();
                    JSONObject targetSubObj = (JSONObject) nodeAsTargetDetails.get(key);
                    finalNodeSummary.put(key, targetSubObj);
                }
                responseJson.put("nodeSummary", finalNodeSummary);
            } else {
                // Thrown inside the try, so the client still gets a JSON reply with the "res"
                // error field.
                throw new IllegalStateException("Unexpected reqType: " + reqType);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in BalanceServlet ", ex);
            responseJson.put("res", "Exception occurred while  getting result.");
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseJson, action);
    }

    /**
     * Returns false as soon as any value lies outside the inclusive range from lowerLimit to
     * upperLimit, and returns true for an empty array. The int limits widen to long for the
     * comparison. Example: {5, 20} against 1..10 passes 5, stops at 20 and returns false.
     */
    public static boolean validateNumericParams(long[] paramVals, int lowerLimit, int upperLimit) {
        for (long val : paramVals) {
            if (val < lowerLimit || val > upperLimit) {
                return false;
            }
        }
        return true;
    }

    /**
     * Both paths are made absolute and normalized before comparison, so "..", "." and repeated
     * separators are resolved first. Path.startsWith compares whole name elements, not characters.
     * Example with base /home/u/fileUploadDir: "/home/u/fileUploadDir/../x.csv" normalizes to
     * /home/u/x.csv and is rejected. Because callers prepend the base without a separator, a
     * client path such as "a.csv" becomes /home/u/fileUploadDira.csv, which is also rejected.
     */
    private static String resolveUploadPath(String baseDir, String path) throws Exception {
        Path base = Paths.get(baseDir).toAbsolutePath().normalize();
        Path resolved = Paths.get(path).toAbsolutePath().normalize();
        if (!resolved.startsWith(base)) {
            throw new Exception("File path is outside the upload directory.");//No I18N
        }
        // The normalized absolute form is returned, and callers use it for both the existence
        // check and opening the file.
        return resolved.toString();
    }

    /**
     * Inserts pending block-transfer rows for balancing, either from an uploaded CSV of
     * service,store,block,source,target lines or from one set of form fields. Every row gets
     * status PENDING, today's date and the grid flag. Nothing here catches exceptions, so a bad
     * path, an unreadable file or a short line propagates to the caller without a reply being
     * written.
     */
    public void loadBalancingDataPost(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int reqType = Integer.parseInt(request.getParameter("reqType"));
        if (reqType == 14) { // inserting block detail to BlockTransferRecords table 
            // Here the grid comes from isMain, and parseBoolean ignores case. Any value other than
            // "true", including a missing parameter, means DR, the opposite default from
            // balancingPostActions.
            boolean isMain = Boolean.parseBoolean(request.getParameter("isMain"));//NO I18N
            // java.sql.Date.toString gives the yyyy-mm-dd form of the current day in the JVM time
            // zone, and that text is stored in each row.
            String date = new java.sql.Date(System.currentTimeMillis()).toString();
            JSONArray blockDetailsArray = new JSONArray();
            BlockTransferRecordMgmtBean blockTransferRecordMgmtBean = (BlockTransferRecordMgmtBean) BeanUtil.lookup("BlockTransferRecordMgmtBean", "searchdb");   // NO I18N  
            String filePath = request.getParameter("filePath");
            if (filePath != null) {
                // The client path is appended directly to the base directory and then checked, so
                // it must begin with a separator to stay inside fileUploadDir.
                String homePath = System.getProperty("user.home") + "/fileUploadDir";//No I18N
                filePath = homePath + filePath;
                filePath = resolveUploadPath(homePath, filePath);
                try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
                    String line;
                    // Reading stops at end of file or at the first empty line, so rows after a
                    // blank line are ignored. Each line is trimmed and split on commas. Fewer than
                    // five fields throws ArrayIndexOutOfBoundsException, extra fields are ignored,
                    // and the individual fields are not trimmed.
                    while ((line = br.readLine()) != null && !line.isEmpty()) {
                        String[] dataSet = line.trim().split(",");//NO i18N 
                        JSONObject rowVals = new JSONObject();
                        rowVals.put("SERVICE_NAME", dataSet[0]);//NO I18N 
                        rowVals.put("STORE_NAME", dataSet[1]);//NO I18N 
                        rowVals.put("BLOCK", dataSet[2]);//NO I18N 
                        rowVals.put("SOURCE", dataSet[3]);//NO I18N 
                        rowVals.put("TARGET", dataSet[4]);//NO I18N
                        rowVals.put("STATUS", "PENDING");//NO I18N
                        rowVals.put("DATE", date);//NO I18N
                        rowVals.put("IS_MAIN", isMain);//NO I18N
                        blockDetailsArray.put(rowVals);
                        // Rows are flushed in batches of BlockTransferUtil.batchLoadSize and the
                        // array is restarted, which bounds memory for large files. Rows inserted
                        // in earlier batches stay inserted if a later line fails. Example with
                        // batch size 100 and 250 lines: two inserts of 100 happen here, and the
                        // last 50 go in at the final insert below.
                        if (blockDetailsArray.length() >= BlockTransferUtil.batchLoadSize) {
                            blockTransferRecordMgmtBean.insertRecordsInBlockTransferRecords(blockDetailsArray);
                            blockDetailsArray = new JSONArray();
                        }
                    }
                }
            } else {
                String serviceName = request.getParameter("serviceName");
                String storeName = request.getParameter("storeName");
                String block = request.getParameter("block");
                String source = request.getParameter("source");
                String target = request.getParameter("target");

                // With org.json, put with a null value removes the key, so any missing form
                // parameter leaves that column out of the row instead of storing null.
                JSONObject rowVals = new JSONObject();
                rowVals.put("SERVICE_NAME", serviceName);//NO I18N 
                rowVals.put("STORE_NAME", storeName);//NO I18N 
                rowVals.put("BLOCK", block);//NO I18N 
                rowVals.put("SOURCE", source);//NO I18N 
                rowVals.put("TARGET", target);//NO I18N
                rowVals.put("STATUS", "PENDING");//NO I18N
                rowVals.put("DATE", date);//NO I18N
                rowVals.put("IS_MAIN", isMain);//NO I18N
                blockDetailsArray.put(rowVals);
            }
            // Inserts the single form row or the file's remaining partial batch. When the file's
            // row count is an exact multiple of the batch size, the array passed here is empty.
            blockTransferRecordMgmtBean.insertRecordsInBlockTransferRecords(blockDetailsArray);
            auditProp.put("gridName", isMain ? "main" : "dr");
            auditProp.put("action", "data upload");
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Data loaded for balancing.");
        } else {
            // Thrown without a catch, so no reply is written for any other reqType.
            throw new Exception("Unknown request Value");
        }
    }

    /**
     * Previews what loadBalancingDataPost would insert, without touching the database: up to five
     * CSV lines, or the single set of form fields. An unknown reqType throws to the caller, while
     * a missing file gets an errorMsg JSON reply instead of an exception.
     */
    public void loadBalancingDataGet(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        JSONObject responseJson = new JSONObject();
        int reqType = Integer.parseInt(request.getParameter("reqType"));
        if (reqType == 15) {
            JSONObject resultJson = new JSONObject();
            JSONArray blockDetailsArray = new JSONArray();
            String filePath = request.getParameter("filePath");
            if (filePath != null) {
                String homePath = System.getProperty("user.home") + "/fileUploadDir";//No I18N
                filePath = homePath + filePath;                
                filePath = resolveUploadPath(homePath, filePath);
                // The existence check runs after resolveUploadPath, so a path outside the upload
                // directory throws rather than getting the errorMsg reply.
                if(!new File(filePath).exists()){
                    resultJson = new JSONObject().put("errorMsg", "File doesn't exist.");
                    responseJson.put("balancingLoadSummary", resultJson);
                    AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseJson, action);
                    return;
                }
                    
                try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
                    String line;
                    // At most five rows are parsed, and the loop stops earlier at end of file or
                    // at an empty line. The five-field split follows the same rule as the Post
                    // path, so a short line among these rows throws here as well.
                    for(int i=0;i<5;i++){
                        line = br.readLine();
                        if(line==null || line.isEmpty())
                            break;
                        String[] dataSet = line.trim().split(",");
                        JSONObject rowVals = new JSONObject();
                        rowVals.put("SERVICE_NAME", dataSet[0]);//NO I18N 
                        rowVals.put("STORE_NAME", dataSet[1]);//NO I18N 
                        rowVals.put("BLOCK", dataSet[2]);//NO I18N 
                        rowVals.put("SOURCE", dataSet[3]);//NO I18N 
                        rowVals.put("TARGET", dataSet[4]);//NO I18N
                        blockDetailsArray.put(rowVals);
                    }
                }
            } else {
                String storeName = request.getParameter("storeName");
                String block = request.getParameter("block");
                String source = request.getParameter("source");
                String target = request.getParameter("target");

                // Only the four columns shown are echoed back; status, date and grid are assigned
                // only when rows are inserted.
                JSONObject rowVals = new JSONObject();
                rowVals.put("STORE_NAME", storeName);//NO I18N 
                rowVals.put("BLOCK", block);//NO I18N 
                rowVals.put("SOURCE", source);//NO I18N 
                rowVals.put("TARGET", target);//NO I18N
                blockDetailsArray.put(rowVals);
            }
            resultJson.put("dataSet", blockDetailsArray);
            responseJson.put("balancingLoadSummary", resultJson);
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseJson, action);
        } else {
            throw new Exception("Unknown request Value");
        }
    }

    /**
     * Starts (22), stops (23), deletes (290) or retries (291) migration work for one grid and
     * migration type. All parsing, including reqType, happens inside the try, so any failure, such
     * as a missing or non-numeric migrationType, gets the fixed text "Exception Occurred". The
     * grid and type audit fields are filled before branching.
     */
    public void migrationPostActions(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp, UserObject userObject) throws Exception {
        try {
            int reqType = Integer.parseInt(request.getParameter("reqType"));
            boolean isMain = Boolean.parseBoolean(request.getParameter("isMain"));//NO I18N
            int migrationType = Integer.parseInt(request.getParameter("migrationType"));//NO I18N
            auditProp.put("gridName", isMain ? "main" : "dr");
            auditProp.put("migration_type", "" + migrationType); //No I18N
            if (reqType == 22) {
                String migrationTriggeredKey = IndexMigrationUtil.getMigrationTriggeredKey(isMain, migrationType);
                // A stored triggered flag of "true" for this grid and type stops a second start.
                // The flag is read with default "false", so an absent key allows the trigger.
                if (Boolean.parseBoolean(SearchMigrationUtil.getConfValue(migrationTriggeredKey, "false"))) {
                    AdminPageUtil.writeToStreamAndSetHeadersForString(response, "migration already started.");//No I18N
                    return;
                }
                boolean runBigAccounts = Boolean.parseBoolean(request.getParameter("runBigAccounts"));//NO I18N
                String migrationTriggerLimitStr = request.getParameter("migrationTriggerLimit"); // NO I18N
                // -1 is used when no limit is given and is passed to scheduleMigration unchanged.
                int migrationTriggerLimit = -1;
                if (migrationTriggerLimitStr != null) {
                    migrationTriggerLimit = Integer.parseInt(migrationTriggerLimitStr);
                }
                // services may be absent, which gives a null array; it is passed as is to both the
                // pending count and the scheduler.
                String[] servicesList = request.getParameterValues("services");//NO I18N 
                DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");//NO I18N
                // The trigger only proceeds when the migration table holds pending rows for this
                // grid, type and services, so data must be loaded through loadMigrationDataPost
                // first.
                int pendingCount = beanForSearchDB.getMigrationPendingCount(isMain, migrationType, servicesList);
                if (pendingCount == 0) {
                    AdminPageUtil.writeToStreamAndSetHeadersForString(response, "No data available in table to trigger.");//NO I18N
                    return;
                }
                // migrationData must be a JSON object string. Bad input throws JSONException,
                // which is caught below, and in that case scheduling and the audit action are
                // skipped.
                IndexMigrationUtil.scheduleMigration(migrationType, servicesList, isMain, runBigAccounts, request.getParameter("purpose"), //NO I18N
                        new JSONObject(request.getParameter("migrationData")), userObject.getUserId(),migrationTriggerLimit); //NO I18N
                auditProp.put("action", "trigger");
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Timer task will initiate migration in some time.");
            } else if (reqType == 23) {
                // No precondition is checked before interrupting; the user id is passed along with
                // the grid and type.
                IndexMigrationUtil.interruptMigration(isMain, migrationType, userObject.getUserId());
                LOGGER.log(Level.SEVERE, "Migration interrupted.");
                auditProp.put("action", "interrupt");
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Migration Interrupted.");
            } else if (reqType == 290 || reqType == 291) {//No I18N
                // status is trimmed and mapped to its numeric code by matching names in
                // SearchAdminConstants.migrationStatuses. "all" becomes null, which the bean
                // receives for both delete and retry, and a name that matches no entry leaves -1.
                // The loop has no break, so if two entries shared a name, the last one iterated
                // would win.
                String migrationStatusStr = request.getParameter("status").trim();//NO I18N
                Integer status = -1;
                if (migrationStatusStr.equals("all")) {//NO I18N
                    status = null;
                } else {
                    for (Map.Entry<Integer, String> entry : SearchAdminConstants.migrationStatuses.entrySet()) {
                        if (entry.getValue().equals(migrationStatusStr)) {
                            status = entry.getKey();
                        }
                    }
                }
                DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");//NO I18N
                // 290 deletes the rows of the chosen status, and 291 resets them for retry. Both
                // use the same resolved status and audit text.
                if (reqType == 290) {//No I18N
                    beanForSearchDB.deleteMigrationData(migrationType, isMain, status);
                    auditProp.put("action", "delete");
                    auditProp.put("status", migrationStatusStr);//NO I18N
                    AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Data Deleted.");//NO I18N
                } else {
                    beanForSearchDB.updateMigrationStatusForRetry(migrationType, isMain, status);
                    auditProp.put("action", "retry");
                    auditProp.put("status", migrationStatusStr);//NO I18N
                    AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Status Changed.");//NO I18N
                }
            } else {
                throw new Exception("Unknown request Value");
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in BalanceServlet ", ex);
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Exception Occurred");
        }
    }

    /**
     * Read-only JSON views of migration progress: 26 gives the overall summary, 28/281/282 give
     * per-service views, and 29 gives store names for one service and status. reqType, isMain and
     * migrationType are parsed before the try, so bad values propagate to the caller. Failures
     * inside the try become a "res" error field in the JSON written after it.
     */
    public void migrationGetActions(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        int reqType = Integer.parseInt(request.getParameter("reqType"));
        boolean isMain = Boolean.parseBoolean(request.getParameter("isMain"));//NO I18N
        int migrationType = Integer.parseInt(request.getParameter("migrationType"));//NO I18N
        JSONObject responseJson = new JSONObject();
        try {
            DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");//NO I18N
            if (reqType == 26) {
                JSONArray summaryArray = beanForSearchDB.getMigrationSummary(isMain, migrationType);
                responseJson.put("statusSummary", summaryArray); //NO I18N
                // All five keys are derived from grid and type, so each grid/type pair keeps its
                // own status, times, initial count and triggered services.
                String migrationStatusKey = IndexMigrationUtil.getMigrationStatusKey(isMain, migrationType);
                String migrationStartTimesKey = IndexMigrationUtil.getMigrationStartTimesKey(isMain, migrationType);
                String migrationStopTimesKey = IndexMigrationUtil.getMigrationStopTimesKey(isMain, migrationType);
                String migrationPendingCountKey = IndexMigrationUtil.getMigrationPendingCountKey(isMain, migrationType);
                String migrationTriggeredServicesKey = IndexMigrationUtil.getMigrationTriggeredServicesKey(isMain, migrationType);
                //getting migration status
                String migrationStatus = SearchMigrationUtil.getConfValue(migrationStatusKey, "1");
                long migrationStartTime = Long.parseLong(SearchMigrationUtil.getConfValue(migrationStartTimesKey, "0"));
                long migrationStopTime = Long.parseLong(SearchMigrationUtil.getConfValue(migrationStopTimesKey, "0"));
                int migrationInitialPendingCount = Integer.parseInt(SearchMigrationUtil.getConfValue(migrationPendingCountKey, "0"));
                // An absent triggered-services key yields the empty string, which splits into one
                // empty element rather than an empty array.
                String[] migrationTriggeredServices = SearchMigrationUtil.getConfValue(migrationTriggeredServicesKey, "").trim().split(",");
                // The current pending count covers only the triggered services, with status codes
                // 0, 8 and 9 counted together. Progress compares it with the stored initial count.
                int migrationCurrentPendingCount = beanForSearchDB.getMigrationStatusCount(isMain, migrationType, migrationTriggeredServices, new int[]{0, 8, 9});

                // Progress is rounded to two decimals: the fraction is scaled by 10000, rounded to
                // an int, cast back to float and divided by 100. Example: initial 3 and current 2
                // give 1/3 = 0.3333, scaled to 3333.33, rounded to 3333, then 33.33. Initial 200
                // and current 50 give 75.0.
                float migrationCompletedPercent = (float) Math.round((float) (migrationInitialPendingCount - migrationCurrentPendingCount) / migrationInitialPendingCount * 10000) / 100; //NO I18N 
                DateFormat simple = new SimpleDateFormat("dd-MMM-yyyy HH:mm");//NO I18N 
                //Formatting result:
                JSONObject resultObj = new JSONObject();
                // The stored status string is mapped through migrationCurrentStatuses to display
                // text. A string with no entry yields null, and org.json's put then leaves the key
                // out.
                resultObj.put("migrationStatus", SearchAdminConstants.migrationCurrentStatuses.get(migrationStatus)); //NO I18N
                // DateFormat.format accepts a Long and treats it as epoch milliseconds, so the
                // stored values are formatted directly.
                resultObj.put("migrationStartTime", simple.format(migrationStartTime)); //NO I18N
                resultObj.put("migrationStopTime", simple.format(migrationStopTime)); //NO I18N
                resultObj.put("migrationCompletedPercent", "" + migrationCompletedPercent); //NO I18N
                //adding migration type
                resultObj.put("migrationType", "" + migrationType); //NO I18N
                //adding migration name
                resultObj.put("migrationName", SearchAdminConstants.getMigrationName(migrationType)); //NO I18N
                responseJson.put("summary", resultObj); //NO I18N
            } else if (reqType == 28 || reqType == 281 || reqType == 282) {
                // The status name is mapped to its numeric key, stopping at the first match; an
                // unknown or missing name leaves -1 for the bean.
                String status = request.getParameter("serviceViewStatus");
                int statusInt = -1;
                for (Map.Entry<Integer, String> entry : SearchAdminConstants.migrationStatuses.entrySet()) {
                    if (entry.getValue().equals(status)) {
                        statusInt = entry.getKey();
                        break;
                    }
                }
                // These migration types get the detailed views. For any other type, all three
                // reqTypes fall through to the same service summary below.
                if (migrationType == 0 || migrationType == 1 || migrationType == 2 || migrationType == 7 || migrationType == 3 || migrationType == 12 || migrationType == 13 || migrationType == 14) {
                    if (reqType == 28) {
                        String service = request.getParameter("service");
                        String storeName = request.getParameter("storeName");
                        int pageNo = Integer.parseInt(request.getParameter("pageNo"));
                        JSONObject resObjToClient = beanForSearchDB.getMergeIndexSummaryData(isMain, migrationType, statusInt, service, storeName, pageNo); //NO I18N 
                        AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", "searchdb");
                        // The table name depends on the grid, so the services in operation come
                        // from the main or DR migration table that matches the request.
                        ArrayList serviceInOperation = adminMgmtBean.getServicesInOperation(isMain ? "SearchMigrations" : "DRSearchMigrations", migrationType, statusInt); // NO i18N
                        resObjToClient.put("serviceInOperations", serviceInOperation); //NO I18N
                        responseJson.put("serviceSummary", resObjToClient); //NO I18N
                    } else if (reqType == 281) {
                        JSONArray responseArray = beanForSearchDB.getMigrationServiceAccountCount(isMain, migrationType, statusInt);
                        responseJson.put("serviceSummary", responseArray); //NO I18N 
                    } else {
                        String serviceName = request.getParameter("service");//NO I18N 
                        int pageNo = Integer.parseInt(request.getParameter("pageNo"));//NO I18N 
                        String validationStatus = request.getParameter("validationStatus");//NO I18N 
                        // An absent or empty validationStatus becomes -1, and a missing storeName
                        // becomes "", so both filters reach the bean non-null. pageNo is required,
                        // and non-numeric input throws into the catch.
                        int oprValStatus = (validationStatus != null && !validationStatus.isEmpty()) ? Integer.parseInt(validationStatus) : -1;//NO I18N 
                        String storeName = request.getParameter("storeName");//NO I18N 
                        String storeNameToSearch = storeName == null ? "" : storeName;//NO I18N 
                        JSONObject resObjToClient = beanForSearchDB.getMigrationServiceDetails(isMain, migrationType, statusInt, serviceName, storeNameToSearch, pageNo, oprValStatus); //NO I18N 
                        responseJson.put("serviceSummary", resObjToClient); //NO I18N 
                    }
                } else {
                    JSONArray summaryArray = beanForSearchDB.getMigrationServiceSummary(isMain, migrationType, statusInt);
                    responseJson.put("serviceSummary", summaryArray); //NO I18N 
                }
            } else if (reqType == 29) {
                String serviceName = request.getParameter("serviceName");//NO I18N 
                String status = request.getParameter("serviceViewStatus");//NO I18N 
                // offset is required, and status must be present because status.equals throws on
                // null. An unknown status name leaves statusID at -1.
                int offset = Integer.parseInt(request.getParameter("offset"));//NO I18N 
                int statusID = -1;
                for (Map.Entry<Integer, String> entry : SearchAdminConstants.migrationStatuses.entrySet()) {
                    if (status.equals(entry.getValue())) {
                        statusID = entry.getKey();
                        break;
                    }
                }
                responseJson.put("StoreNames", beanForSearchDB.getMigrationStatus(migrationType, isMain, statusID, serviceName, offset));//NO I18N 
            } else {
                throw new Exception("Unknown request Value");
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in BalanceServlet ", ex);
            responseJson.put("res", "Exception occurred while  getting result.");
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseJson, action);
    }

    /**
     * Loads rows into the migration table in one of three modes: 1 from form store names, 2 from
     * an uploaded file, and 3 by recording a time-window database load in configuration keys that
     * loadMigrationDataGet reqType 271 reads back. Early returns write only their error text,
     * while success paths fall through to fill the audit fields and write the success text. No
     * exceptions are caught here.
     */
    public void loadMigrationDataPost(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        boolean isMain = Boolean.parseBoolean(request.getParameter("isMain"));//NO I18N

        int migrationType = Integer.parseInt(request.getParameter("migrationType"));//NO I18N

        int migrationLoadMode = Integer.parseInt(request.getParameter("migrationLoadMode"));//NO I18N

        DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");   // NO I18N
        // shardPaths is required as a JSON object string and is parsed for every mode, though only
        // mode 1 uses it. blockIds is optional and stays null when absent.
        JSONObject shardPaths = new JSONObject(request.getParameter("shardPaths"));//NO I18N 
        JSONArray blockIds = request.getParameter("blockIds") == null ? null : new JSONArray(request.getParameter("blockIds"));//NO I18N
        if (migrationLoadMode == 1) {
            String serviceName = request.getParameter("serviceName");//NO I18N
            String[] storeNames = request.getParameterValues("storeNames");//NO I18N
            // A non-empty ShardPaths value means a shard-wise load, which is limited to one store.
            // With a single store, or with an empty or missing ShardPaths, the request goes on.
            if ((shardPaths.has("ShardPaths") && shardPaths.getString("ShardPaths").length() > 0) && storeNames.length > 1) {
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Invalid inputs, shardwise migration doesn't contain multiple store names.");
                return;
            }
            // Only the first store name is checked. The check rejects a store with shard-wise
            // indexing enabled when no usable shard path is supplied.
            if (isInvalidShardPath(storeNames[0], serviceName, shardPaths)) {
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Invalid inputs, Account is shardlock enabled, kindly proceed shardwise DFS migration");
                return;
            }
            beanForSearchDB.checkAndLoadToMigrationTable(serviceName, isMain, migrationType, storeNames, shardPaths, blockIds);
        } else if (migrationLoadMode == 2) {

            String serviceName = request.getParameter("serviceName");//NO I18N
            String homePath;
            // With a service name, the file holds one store name per line for that service.
            // Without it, the file holds service,store pairs, the same layout the preview in
            // loadMigrationDataGet reads.
            if (serviceName != null) {
                String storeNamesFilePath = request.getParameter("storeNamesFilePath");//NO I18N
                homePath = System.getProperty("user.home") + "/fileUploadDir";//No I18N
                storeNamesFilePath = homePath + storeNamesFilePath;
                storeNamesFilePath = resolveUploadPath(homePath, storeNamesFilePath);
                // The file must exist inside the upload directory; resolveUploadPath has already
                // thrown for any path outside it before this check runs.
                if (!new File(storeNamesFilePath).exists()){
                    AdminPageUtil.writeToStreamAndSetHeadersForString(response, "File does not exist.");
                    return;
                }
                beanForSearchDB.loadToMigrationTable(serviceName, isMain, migrationType, storeNamesFilePath);
            } else {
                String filePath = request.getParameter("filePath");//NO I18N
                homePath = System.getProperty("user.home") + "/fileUploadDir";//No I18N
                filePath = homePath + filePath;
                filePath = resolveUploadPath(homePath, filePath);
                if (!new File(filePath).exists()){
                    AdminPageUtil.writeToStreamAndSetHeadersForString(response, "File does not exist.");
                    return;
                }
                beanForSearchDB.loadToMigrationTable(migrationType, isMain, filePath);
            }

        } else if (migrationLoadMode == 3) {

            String serviceName = request.getParameter("serviceName");//NO I18N
            long fromTime = AdminPageUtil.convertDateTimeToMillis(request.getParameter("loadFromTime"));//NO I18N
            long toTime = AdminPageUtil.convertDateTimeToMillis(request.getParameter("loadToTime"));//NO I18N
            // The count is taken over DFSIndexStoreNameDetails rows filtered on MODIFIED_TIME
            // against fromTime and toTime. It is narrowed to one service unless the name is "all"
            // in any case.
            Criteria criteria = new Criteria(new Column("DFSIndexStoreNameDetails", "MODIFIED_TIME"), fromTime, 4, false);//NO I18N
            criteria = criteria.and(new Criteria(new Column("DFSIndexStoreNameDetails", "MODIFIED_TIME"), toTime, 6, false));//NO I18N
            if (!serviceName.equalsIgnoreCase("all")) {//NO I18N
                criteria = criteria.and(new Criteria(new Column("DFSIndexStoreNameDetails", "SERVICE_NAME"), serviceName, 0, false));//NO I18N
            }
            int noOfRows = beanForSearchDB.getNoOfRowsByCriteria("DFSIndexStoreNameDetails", criteria);//NO I18N
            // The total is capped by the configured maximum, which defaults to 100000. Example:
            // 250000 matching rows with no setting stored become 100000 rows to load.
            int maxRowsToLoad = Integer.parseInt(SearchMigrationUtil.getConfValue(IndexMigrationConstants.maxRowsToLoadForMigration, "100000"));
            if (noOfRows > maxRowsToLoad) {
                noOfRows = maxRowsToLoad;
            }
            // The check runs after capping, so both a window with no rows and a configured maximum
            // of zero or below end with the no-data reply.
            if (noOfRows <= 0) {
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, "No data available to trigger");//NO I18N
                return;
            }
            // These keys describe the pending database load. The total and current counts feed the
            // percentage in loadMigrationDataGet reqType 271, and the triggered flag makes that
            // method's mode 3 preview answer "Already triggered.".
            SearchMigrationUtil.updateConfValue("migration-db-load-total-rows-to-load", "" + noOfRows);//NO I18N
            SearchMigrationUtil.updateConfValue("migration-db-load-current-loaded-rows", "0");//NO I18N
            SearchMigrationUtil.updateConfValue("migration-db-load-triggered", "true");
            SearchMigrationUtil.updateConfValue("migration-db-load-migration-type", "" + migrationType);//NO I18N
            SearchMigrationUtil.updateConfValue("migration-db-load-is-main", "" + isMain);//NO I18N
            SearchMigrationUtil.updateConfValue("migration-db-load-from-time", "" + fromTime);//NO I18N
            SearchMigrationUtil.updateConfValue("migration-db-load-to-time", "" + toTime);//NO I18N
            SearchMigrationUtil.updateConfValue("migration-db-load-service", serviceName);//NO I18N
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Triggered data load from db.");//NO I18N
        } else {
            // An unknown mode returns before the audit fields are set, so auditProp gets nothing
            // from this request.
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, "invalid load type.");//No I18N           
            return;
        }
        auditProp.put("action", "migration data upload");
        auditProp.put("gridName", isMain ? "main" : "dr");
        auditProp.put("migration_type", "" + migrationType); //No I18N
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Data successfully loaded into migration table.");//NO I18N
    }

    /**
     * Checking shardpath is valid or not if the account is sharded
     *
     * @param storeName
     * @param serviceName
     * @param shardPaths
     * @throws Exception
     */
    private boolean isInvalidShardPath(String storeName, String serviceName, JSONObject shardPaths) throws Exception {
        // The check only applies to accounts with shard-wise indexing; for other accounts any
        // ShardPaths value is accepted. For enabled accounts, ShardPaths must be present, because
        // getString throws JSONException for a missing key.
        if (ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, serviceName)) {
            // A value that is empty after trimming, or one made only of commas, is rejected.
            // String.split drops trailing empty strings, so ",,," splits into a zero-length array.
            if (shardPaths.getString("ShardPaths").trim().isEmpty() || shardPaths.getString("ShardPaths").split(",").length == 0) {//No i18N
                return true;// valid storing path will have atleast one moduleid
            }
        }
        return false;
    }

    /**
     * Previews up to five service/store pairs for a migration load (27) or reports database-load
     * progress (271). Modes 1 and 2 read request values or upload files, and mode 3 queries the
     * database for the first five matching store rows. An unknown reqType throws to the caller
     * without a reply.
     */
    public void loadMigrationDataGet(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        int reqType = Integer.parseInt(request.getParameter("reqType"));
        JSONObject responseJson = new JSONObject();
        if (reqType == 27) {
            JSONObject resultJson = new JSONObject();
            int migrationLoadMigrationType = Integer.parseInt(request.getParameter("migrationType"));//NO I18N
            JSONArray storeServiceSet = new JSONArray();
            int migrationLoadMode = Integer.parseInt(request.getParameter("migrationLoadMode"));//NO I18N
            if (migrationLoadMode == 1) {
                String serviceName = request.getParameter("serviceName");//NO I18N
                String[] storeNames = request.getParameterValues("storeNames");//NO I18N
                // Math.min keeps the loop within the array when fewer than five store names are
                // sent. A missing storeNames parameter gives null and throws here.
                for (int i = 0; i < Math.min(5, storeNames.length); i++) {
                    storeServiceSet.put(new JSONObject().put("SERVICE_NAME", serviceName).put("STORE_NAME", storeNames[i]));//NO I18N
                }
            } else if (migrationLoadMode == 2) {
                String serviceName = request.getParameter("serviceName");//NO I18N
                String homePath;
                if (serviceName != null) {
                    String storeNamesFilePath = request.getParameter("storeNamesFilePath");//NO I18N
                    homePath = System.getProperty("user.home") + "/fileUploadDir";//No I18N
                    storeNamesFilePath = homePath + storeNamesFilePath;
                    storeNamesFilePath = resolveUploadPath(homePath, storeNamesFilePath);
                    if(!new File(storeNamesFilePath).exists()){
                        resultJson = new JSONObject().put("errorMsg", "File doesn't exist.");
                        responseJson.put("migrationLoadSummary", resultJson);
                        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseJson, action);
                        return;
                    }
                    try (BufferedReader br = new BufferedReader(new FileReader(storeNamesFilePath))) {
                        String line;
                        // Each line is taken as one store name after trimming. Reading stops after
                        // five lines, at end of file or at an empty line.
                        for (int i = 0; i < 5; i++) {
                            line = br.readLine();
                            if (line == null || line.isEmpty()) {
                                break;
                            }
                            storeServiceSet.put(new JSONObject().put("SERVICE_NAME", serviceName).put("STORE_NAME", line.trim()));//NO I18N
                        }
                    }
                } else {
                    String filePath = request.getParameter("filePath");//NO I18N
                    homePath = System.getProperty("user.home") + "/fileUploadDir";//No I18N
                    filePath = homePath + filePath;
                    filePath = resolveUploadPath(homePath, filePath);
                    if(!new File(filePath).exists()){
                    resultJson = new JSONObject().put("errorMsg", "File doesn't exist.");
                    responseJson.put("migrationLoadSummary", resultJson);
                    AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseJson, action);
                    return;
                    }
                    try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
                        String line;
                        for (int i = 0; i < 5; i++) {
                            line = br.readLine();
                            if (line == null || line.isEmpty()) {
                                break;
                            }
                            // Lines are split without trimming. A line with no comma has only one
                            // field and throws ArrayIndexOutOfBoundsException.
                            String[] dataSet = line.split(",");//NO I18N
                            JSONObject serviceStore = new JSONObject();
                            serviceStore.put("SERVICE_NAME", dataSet[0]);//NO I18N
                            serviceStore.put("STORE_NAME", dataSet[1]);//NO I18N
                            storeServiceSet.put(serviceStore);
                        }
                    }
                }
            } else if (migrationLoadMode == 3) {
                // A database load already marked triggered by loadMigrationDataPost mode 3 blocks
                // this preview, so only one such load is described at a time.
                if (Boolean.parseBoolean(SearchMigrationUtil.getConfValue("migration-db-load-triggered", "false"))) {
                    resultJson = new JSONObject().put("errorMsg","Already triggered.");//NO I18N
                    responseJson.put("migrationLoadSummary", resultJson);
                    AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseJson, action);
                    return;
                }
                // Database loads are offered only for migration types 2, 3, 5 and 14; any other
                // type gets an errorMsg reply.
                if (migrationLoadMigrationType != 2 && migrationLoadMigrationType != 5 && migrationLoadMigrationType != 3 && migrationLoadMigrationType != 14) {
                    resultJson = new JSONObject().put("errorMsg","load from db not supported for this migration type.");//NO I18N
                    responseJson.put("migrationLoadSummary", resultJson);
                    AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseJson, action);
                    return;
                }

                DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");//NO I18N

                String serviceName = request.getParameter("serviceName");//NO I18N
                long fromTime = AdminPageUtil.convertDateTimeToMillis(request.getParameter("loadFromTime"));//NO I18N
                long toTime = AdminPageUtil.convertDateTimeToMillis(request.getParameter("loadToTime"));//NO I18N
                // The text "all" in any case becomes null before the lookup, and the log entry
                // below shows that null.
                if (serviceName.equalsIgnoreCase("all")) {//NO I18N
                    serviceName = null;
                }
                Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");//NO I18N
                long start1 = System.currentTimeMillis();
                // Rows are fetched from start index 0 with a count of 5, as the log message labels
                // them. Migration.getStoreNameDetails then turns them into service/store pairs,
                // and the elapsed time is logged.
                DataObject dataObject = beanForSearchDB.getDataObjFromStoreNameDetails(persistence, serviceName, 0, 5, fromTime, toTime);

                Migration migration = new Migration();
                ArrayList<String[]> serviceStoreList = migration.getStoreNameDetails(dataObject);
                LOGGER.log(Level.INFO, "serviceName is {0} startIndex is {1}, noOfObjects is {2} time is {3} ",//NO I18N
                        new Object[]{serviceName, 0, 5, System.currentTimeMillis() - start1});

                for (String[] serviceStore : serviceStoreList) {
                    storeServiceSet.put(new JSONObject().put("SERVICE_NAME", serviceStore[0]).put("STORE_NAME", serviceStore[1]));//NO I18N
                }

            }
            resultJson.put("dataSet", storeServiceSet);//NO I18N
            responseJson.put("migrationLoadSummary", resultJson);
        } else if (reqType == 271) {
            JSONObject dataObj = new JSONObject();
            // The triggered flag doubles as the running indicator, and the percentage is only
            // computed while it is true.
            boolean isRunning = Boolean.parseBoolean(SearchMigrationUtil.getConfValue("migration-db-load-triggered", "false"));
            dataObj.put("isLoadRunning", isRunning); //NO I18N
            if (isRunning) {
                int totalRows = Integer.parseInt(SearchMigrationUtil.getConfValue("migration-db-load-total-rows-to-load", "1"));
                int currentLoaded = Integer.parseInt(SearchMigrationUtil.getConfValue("migration-db-load-current-loaded-rows", "0"));
                // Integer division gives a whole percent rounded down, and a missing total key
                // reads as 1 rather than 0. Example: 2500 of 10000 loaded gives 25; 9999 of 10000
                // gives 99.
                dataObj.put("percentage", currentLoaded * 100 / totalRows); //NO I18N
            }
            DateFormat simple = new SimpleDateFormat("dd-MMM-yyyy HH:mm");//NO I18N 
            // An absent last-run key formats as the epoch start.
            String time = simple.format(Long.parseLong(SearchMigrationUtil.getConfValue("last-migration-db-load-run-time", "0")));
            dataObj.put("lastTime", time); //NO I18N
            responseJson.put("migrationLoadDetails", dataObj); //NO I18N
        } else {
            throw new Exception("Unknown request Value");
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseJson, action);
    }

    /**
     * Lists the DFS paths a shard-aware migration can use for one store. clientType 2 selects main
     * and 3 selects DR, the same mapping the sharding handlers use. A store without sharding in
     * that grid gets an empty list.
     */
    public void getShardPaths(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        JSONObject responseJSON = new JSONObject();
        String storeName = request.getParameter("storeName");//NO I18N
        String serviceName = request.getParameter("serviceName");//NO I18N
        boolean isMain = Boolean.parseBoolean(request.getParameter("isMain"));//NO I18N
        int migrationType = Integer.parseInt(request.getParameter("migrationType"));//NO I18N
        // A HashSet removes duplicate paths, and its iteration order is unspecified, so the order
        // of the JSON array is not fixed.
        HashSet<String> shardList = new HashSet<>();

        int clientType = isMain ? 2 : 3;
        boolean isShardEnabled = IndexShardUtil.isShardEnabled(storeName, serviceName, clientType);
        if (isShardEnabled) {
            String dfsServicePath = IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, clientType);
            // Migration types 0, 1 and 3 also include the store's base DFS directory. Every shard
            // module then adds the base plus "/" plus the module's shard path.
            if (migrationType == 0 || migrationType == 1 || migrationType == 3) {
                shardList.add(dfsServicePath);
            }
            for (ShardModulesInfo data : IndexShardUtil.getIndexShardList(storeName, serviceName, clientType, true)) {
                shardList.add(dfsServicePath + "/" + data.getShardPath());
            }
        }
        responseJSON.put("ShardPaths", shardList); //NO I18N
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseJSON, action);
    }

    /**
     * Passes the requested store names and service to IndexMigrationUtil and returns its list
     * under StoreNames; nothing is validated here.
     */
    public void getInvalidStoreNames(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        String[] storeNames = request.getParameterValues("storeNames");//No i18N
        String serviceName = request.getParameter("serviceName");//No i18N
        List<String> invalidStoreNames = IndexMigrationUtil.getInvalidStoreNames(storeNames, serviceName);
        JSONObject responseObj = new JSONObject();
        responseObj.put("StoreNames", invalidStoreNames);//NO I18N
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseObj, action);
    }

    /**
     * Triggers (31), interrupts (32), resizes the thread pool for (34), deletes (35) or retries
     * (36) inconsistent block copies for one grid. No exceptions are caught here, and isMain
     * defaults to DR when absent.
     */
    public void inconsistentPostActions(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp, UserObject userObject) throws Exception {
        int reqType = Integer.parseInt(request.getParameter("reqType"));//NO I18N
        boolean isMain = Boolean.parseBoolean(request.getParameter("isMain"));//NO I18N
        auditProp.put("gridName", isMain ? "main" : "dr");
        if (reqType == 31) {
            long fromTime, upToTime;
            // When fromTime is absent, the window runs from the epoch to now and upToTime is
            // ignored; when fromTime is present, both times are read from the request.
            if (request.getParameter("fromTime") != null) {//NO I18N
                fromTime = AdminPageUtil.convertDateTimeToMillis(request.getParameter("fromTime"));//NO I18N
                upToTime = AdminPageUtil.convertDateTimeToMillis(request.getParameter("upToTime"));//NO I18N
            } else {
                fromTime = 0;
                upToTime = System.currentTimeMillis();
            }
            String inconsistentTypeStr = request.getParameter("inconsistentType");//NO I18N
            // An absent inconsistentType becomes -1 and is passed unchanged to the criteria
            // builder and the scheduler.
            int inconsistentType = (inconsistentTypeStr == null) ? -1 : Integer.parseInt(inconsistentTypeStr);
            //to check the row count available with given criteria.
            Criteria criteria = InconsistentBlockCopier.getPendingCriteria(inconsistentType, isMain, fromTime, upToTime);//NO I18N
            DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");//NO I18N
            // The row count under the same criteria the copy is scheduled with becomes the stored
            // initial pending count, which inconsistentGetActions divides by for progress.
            int rowCount = beanForSearchDB.getNoOfRowsByCriteria("InconsistentBlocksInfo", criteria);//NO I18N
            if (rowCount <= 0) {
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, "No data available in table to trigger.");//NO I18N
                return;
            }
            //updating counts.
            SearchMigrationUtil.updateConfValue(InconsistentBlockCopier.getPendingCountKey(isMain), "" + rowCount);//NO I18N
            InconsistentBlockCopier.scheduleInconsistentCopy(inconsistentType, isMain, fromTime, upToTime, userObject.getUserId());

            auditProp.put("action", "trigger");
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Timer task will initiate inconsistent block copy in some time.");
        } else if (reqType == 32) {
            InconsistentBlockCopier.interruptCopy(isMain, userObject.getUserId());
            LOGGER.log(Level.SEVERE, "inconsistent block copy interrupted.");
            auditProp.put("action", "interrupt");
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Inconsistent block copy interrupted.");
        } else if (reqType == 34) { //No I18N
            // threadCount must be numeric, and it is passed to changeThreadPoolSize without a
            // range check here.
            int threadCount = Integer.parseInt(request.getParameter("threadCount"));//NO I18N
            InconsistentBlockCopier.changeThreadPoolSize(threadCount);
            auditProp.put("action", "param update");
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Thread count updated");//NO I18N
        } else if (reqType == 35) { //No I18N
            String statusStr = request.getParameter("status");//NO I18N
            // "all" becomes -1, a name found in inconsistentCopyStatuses gives its key, and an
            // unknown name leaves -2. The loop has no break, so with repeated names the last match
            // wins.
            int status = -2;
            if (!statusStr.equals("all")) {//NO I18N
                for (Map.Entry<Integer, String> entry : SearchAdminConstants.inconsistentCopyStatuses.entrySet()) {
                    if (entry.getValue().equals(statusStr)) {
                        status = entry.getKey();
                    }
                }
            } else {
                status = -1;
            }
            DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");//NO I18N
            // The grid, a null second argument and the status code go to the bean. The audit
            // records the status text as the client sent it.
            beanForSearchDB.deleteStatusInInconsistentBlocksInfo(isMain, null, status);// no timage need to be updated.
            auditProp.put("action", "delete");
            auditProp.put("status", statusStr);//NO I18N
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Data Deleted.");//NO I18N
        } else if (reqType == 36) {
            String statusStr = request.getParameter("status");//NO I18N
            // Unlike the delete branch, an unknown name here stays -1, and there is no "all" case.
            int status = -1;
            for (Map.Entry<Integer, String> entry : SearchAdminConstants.inconsistentCopyStatuses.entrySet()) {
                if (entry.getValue().equals(statusStr)) {
                    status = entry.getKey();
                }
            }
            DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");//NO I18N
            beanForSearchDB.changeStatusInInconsistentBlocksInfo(isMain, status, null, 0);// no timage need to be updated.                    
            auditProp.put("action", "retry");
            auditProp.put("status", statusStr);//NO I18N
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Status Changed.");//NO I18N
        }
    }

    /**
     * Builds the inconsistent-copy summary for reqType 33; any other reqType writes an empty JSON
     * object. isMain defaults to DR when absent.
     */
    public void inconsistentGetActions(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        int reqType = Integer.parseInt(request.getParameter("reqType"));//NO I18N
        boolean isMain = Boolean.parseBoolean(request.getParameter("isMain"));//NO I18N
        JSONObject responseJson = new JSONObject();
        if (reqType == 33) {
            long fromTime, upToTime;
            // The window defaults to epoch-to-now when upToTime is absent or "0". Otherwise
            // fromTime is also read from the request, so the same criteria as the trigger branch
            // can be rebuilt.
            if (request.getParameter("upToTime") != null && !request.getParameter("upToTime").equals("0")) {//NO I18N
                fromTime = AdminPageUtil.convertDateTimeToMillis(request.getParameter("fromTime"));//NO I18N
                upToTime = AdminPageUtil.convertDateTimeToMillis(request.getParameter("upToTime"));//NO I18N
            } else {
                fromTime = 0;
                upToTime = System.currentTimeMillis();
            }
            String inconsistentTypeStr = request.getParameter("inconsistentType");//NO I18N
            int inconsistentType = (inconsistentTypeStr == null) ? -1 : Integer.parseInt(inconsistentTypeStr);
            DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");//NO I18N
            JSONArray summaryArray = beanForSearchDB.getInconsistentSummary(isMain, inconsistentType, fromTime, upToTime);
            responseJson.put("statusSummary", summaryArray);//NO I18N

            String inconsistentStatusKey = InconsistentBlockCopier.getCopyStatusKey(isMain);
            String inconsistentStartTimesKey = InconsistentBlockCopier.getStartTimeKey(isMain);
            String inconsistentStopTimesKey = InconsistentBlockCopier.getStopTimeKey(isMain);
            String inconsistentPendingCountKey = InconsistentBlockCopier.getPendingCountKey(isMain);
            //for current pending count refreshment.
            Criteria criteria = InconsistentBlockCopier.getPendingCriteria(inconsistentType, isMain, fromTime, upToTime);//NO I18N
            // The current pending count is recomputed from the table on each call, while the
            // initial count is the value stored by the trigger branch.
            int inconsistentCurrentPendingCount = beanForSearchDB.getNoOfRowsByCriteria("InconsistentBlocksInfo", criteria);//NO I18N

            String inconsistentStatus = SearchMigrationUtil.getConfValue(inconsistentStatusKey, "1");
            long inconsistentStartTime = Long.parseLong(SearchMigrationUtil.getConfValue(inconsistentStartTimesKey, "0"));
            long inconsistentStopTime = Long.parseLong(SearchMigrationUtil.getConfValue(inconsistentStopTimesKey, "0"));
            int inconsistentInitialPendingCount = Integer.parseInt(SearchMigrationUtil.getConfValue(inconsistentPendingCountKey, "0"));
            // Progress is a plain float percentage without rounding. Example: initial 40 and
            // current 10 give 30/40*100 = 75.0.
            float inconsistentCompletedPercent = (float) (inconsistentInitialPendingCount - inconsistentCurrentPendingCount) / inconsistentInitialPendingCount * 100; //NO I18N
            DateFormat simple = new SimpleDateFormat("dd-MMM-yyyy HH:mm");//NO I18N 
            //Formatting result:
            JSONObject resultObj = new JSONObject();
            // The stored status key defaults to "1" and is mapped to display text through
            // inconsistentCurrentStatuses.
            resultObj.put("inconsistentStatus", SearchAdminConstants.inconsistentCurrentStatuses.get(inconsistentStatus));
            resultObj.put("inconsistentStartTime", simple.format(inconsistentStartTime)); //NO I18N
            resultObj.put("inconsistentStopTime", simple.format(inconsistentStopTime)); //NO I18N
            resultObj.put("inconsistentCompletedPercent", "" + inconsistentCompletedPercent); //NO I18N
            resultObj.put("inconsistentCompletedPercent", "" + inconsistentCompletedPercent); //NO I18N
            responseJson.put("summary", resultObj);
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseJson, action);
    }

    /**
     * Writes one configuration value, given as JSON {"name": ..., "val": ...}, and records the old
     * and new values for the audit. No response body is written here, and missing name or val
     * throws JSONException.
     */
    public void updateOperationProp(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp, UserObject userObject) throws Exception {
        //System config parameter
        String sgConfStr = request.getParameter("operationPropData");//NO I18N
        JSONObject updatesgConObj = new JSONObject(sgConfStr);
        String pName = updatesgConObj.getString("name");//NO I18N
        String value = updatesgConObj.getString("val");//NO I18N
        // The current value is read with the new value as the default, so for a key that did not
        // exist the audit shows the same text as both old and new value.
        String currentValue = SearchMigrationUtil.getConfValue(pName, value);
        SearchMigrationUtil.updateConfValue(pName, value);
        auditProp.put("oldValue", currentValue);//NO I18N
        auditProp.put("newValue", value);//NO I18N
        auditProp.put("key", pName);//NO I18N
    }

    /**
     * Manages account and module sharding: 42 adds an account, 43/44 enable or disable sharding in
     * a grid, 45 adds modules to a DFS path, 46 disables a path, 47/48 delete an account or
     * module, and 49/50 toggle shard-wise indexing. Replies use the STATUS/MSG text format.
     * reqType is parsed outside the try, so a bad value propagates, while failures inside reply
     * with the exception message.
     */
    public void indexShardingPostActions(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp, UserObject userObject) throws Exception { //NO I18N
        int reqType = Integer.parseInt(request.getParameter("reqType"));//NO I18N
        try {
            String storeName = request.getParameter("storeName");//NO I18N
            String serviceName = request.getParameter("serviceName");//NO I18N
            // Runs before dispatch, so the destructive request types are refused through the catch
            // below while shard-wise indexing is on for the account; other types pass through.
            handleDestructiveShardOperation(storeName, serviceName, reqType);
            if (reqType == 42) { //No I18N
                IndexShardUtil.addShardAccount(storeName, serviceName);
                String responseBody = String.format("STATUS: SUCCESS ~ MSG: account: %s added successfully.", storeName); //No I18N
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseBody);
            } else if (reqType == 43) { //No I18N
                boolean isMain = Boolean.parseBoolean(request.getParameter("isMain"));//NO I18N
                // The grid maps to clientType 2 for main and 3 for DR, the same values
                // getShardPaths and the delete checks use.
                IndexShardUtil.enableShardForAccount(storeName, serviceName, isMain ? 2 : 3, false, false);
                String responseBody = String.format("STATUS: SUCCESS ~ MSG: sharding enabled for account: %s in %s", storeName, isMain ? "MAIN." : "DR."); //No I18N
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseBody);
                auditProp.put("gridName", isMain ? "main" : "dr");
            } else if (reqType == 44) { //No I18N
                boolean isMain = Boolean.parseBoolean(request.getParameter("isMain"));//NO I18N
                IndexShardUtil.disableShardForAccount(storeName, serviceName, isMain ? 2 : 3, false);
                String responseBody = String.format("STATUS: SUCCESS ~ MSG: sharding disabled for account: %s in %s", storeName, isMain ? "MAIN." : "DR."); //No I18N
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseBody);
                auditProp.put("gridName", isMain ? "main" : "dr");
            } else if (reqType == 45) { //No I18N
                // moduleId must be a JSON array string, and it is echoed in the reply in
                // JSONArray's text form.
                JSONArray moduleId = new JSONArray(request.getParameter("moduleId"));//NO I18N
                String dfsPathSuffix = request.getParameter("dfsPathSuffix");//NO I18N
                IndexShardUtil.addModulesShard(storeName, serviceName, moduleId, dfsPathSuffix);
                String responseBody = String.format("STATUS: SUCCESS ~ MSG: New module(s): %s added in %s", moduleId, dfsPathSuffix); //No I18N
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseBody);
            } else if (reqType == 46) { //No I18N
                String dfsPathSuffix = request.getParameter("dfsPathSuffix");//NO I18N
                boolean isMain = Boolean.parseBoolean(request.getParameter("isMain"));//NO I18N
                IndexShardUtil.disablePathShard(storeName, serviceName, dfsPathSuffix, isMain ? 2 : 3, false);
                String responseBody = String.format("STATUS: SUCCESS ~ MSG: disabled sharding for %S", dfsPathSuffix); //No I18N
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseBody);
                auditProp.put("gridName", isMain ? "main" : "dr");
            } else if (reqType == 47) { //No I18N
                String responseBody;
                // An account shard is deleted only when sharding is off in both grids, clientType
                // 2 and 3. Otherwise nothing changes and a FAILURE reply is sent.
                if (!IndexShardUtil.isShardEnabled(storeName, serviceName, 2) && !IndexShardUtil.isShardEnabled(storeName, serviceName, 3)) {
                    boolean isDeleted = IndexShardUtil.deleteShardAccount(storeName, serviceName);
                    responseBody = isDeleted ? "STATUS: SUCCESS ~ MSG: deleted account shard" : "STATUS: FAILURE ~ MSG: account shard not deleted"; //No I18N
                } else {
                    responseBody = "STATUS: FAILURE ~ MSG: shard is enabled in main/DR for account. So stopped deleting account"; //No I18N
                }
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseBody);
            } else if (reqType == 48) { //No I18N
                // All non-digit characters are removed before use, so "m-12a" becomes "12"; a
                // missing moduleId throws into the catch.
                String moduleId = request.getParameter("moduleId").replaceAll("[^0-9]", ""); //No I18N
                String responseBody;
                // As with the account delete, the module shard is removed only when neither grid
                // has sharding enabled for that module.
                if (!IndexShardUtil.isShardEnabledForModule(storeName, serviceName, moduleId, 2) && !IndexShardUtil.isShardEnabledForModule(storeName, serviceName, moduleId, 3)) {
                    boolean isDeleted = IndexShardUtil.deleteModuleShard(storeName, serviceName, moduleId);
                    responseBody = isDeleted ? "STATUS: SUCCESS ~ MSG: deleted module: " + moduleId + " from shard" : "STATUS: FAILURE ~ MSG: module shard not deleted"; //No I18N
                } else {
                    responseBody = "STATUS: FAILURE ~ MSG: shard is enabled in main/DR for module. So stopped deleting module"; //No I18N
                }
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseBody);
            } else if (reqType == 49) { //No I18N
                boolean isEnabled = ShardWiseIndexingUtil.enableShardWiseIndexForAccount(serviceName, storeName);
                String responseBody = isEnabled ? "STATUS: SUCCESS ~ MSG: Parallel index has been enabled" : "STATUS: FAILURE ~ MSG: Failed parallel indexing enabling, check logs";//No I18N//No I18N
                auditProp.put("service", serviceName);
                auditProp.put("storename", storeName);
                auditProp.put("status", responseBody);
                auditProp.put("action", "Parallel index enabled");
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseBody);
            } else if (reqType == 50) { //No I18N
                boolean isDisabled = ShardWiseIndexingUtil.disableShardWiseIndexForAccount(serviceName, storeName);
                String responseBody = isDisabled ? "STATUS: SUCCESS ~ MSG: Parallel index has been disabled" : "STATUS: FAILURE ~ MSG: Failed parallel indexing disabling, check logs";//No I18N//No I18N
                auditProp.put("service", serviceName);
                auditProp.put("storename", storeName);
                auditProp.put("status", responseBody);
                auditProp.put("action", "Parallel index enabled");
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseBody);
            } else {
                throw new Exception("Unknown request Value");
            }
        } catch (Exception e) {
            // The reply carries only the exception message. For the destructive-operation refusal,
            // that message is the WARNING text built in handleDestructiveShardOperation.
            String responseBody = String.format("Exception :: %s ~ MSG: ", e.getMessage()); //No I18N
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseBody);
        }
    }

    /**
     * Handling destructive operation based on shard wise indexing
     */
    private void handleDestructiveShardOperation(String storeName, String serviceName, int reqType) throws Exception {
        // Only accounts with shard-wise indexing enabled are checked; for other accounts every
        // reqType passes.
        if (ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, serviceName)) {
            // 44, 45, 46 and 48 are refused here. The message is logged at INFO and thrown for the
            // caller's catch to return as the reply.
            if (reqType == 44 || reqType == 45 || reqType == 48 || reqType == 46) {
                String message = "WARNING !!! Destructive changes , shardwise index is enabled, so disable shard lock for storename " + storeName + ", serviceName " + serviceName; //No I18N
                LOGGER.log(Level.INFO, message);
                throw new Exception(message);
            }
        }
    }

    /**
     * Returns shard listings: 40 lists accounts, 41 lists all modules, and 51 lists modules for
     * one service and store. An unknown reqType throws to the caller without a reply.
     */
    public void indexShardingGetActions(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        int reqType = Integer.parseInt(request.getParameter("reqType"));//NO I18N
        JSONObject responseJson = new JSONObject();
        switch (reqType) {
            case 40:
                responseJson.put("shardingAccountsData", AdminSpecificShardDetails.getShardAccountsInfo());
                break;
            case 41:
                responseJson.put("shardingModuleData", AdminSpecificShardDetails.getShardModulesInfo());
                break;
            case 51:
                String servicename = request.getParameter("service");//NO I18N 
                String storename = request.getParameter("storeName");//NO I18N 
                responseJson.put("shardingModuleData", AdminSpecificShardDetails.getShardModulesInfo(servicename, storename));
                break;
            default:
                throw new Exception("Unknown request Value");
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseJson, action);
    }

    /**
     * Returns the services the bean reports as pending in the migration table for one grid and
     * migration type, under PendingServices; isMain defaults to DR when absent.
     */
    public void getPendingServicesList(HttpServletRequest request, HttpServletResponse response, String action) throws Exception{//NO I18N
        boolean isMain = Boolean.parseBoolean(request.getParameter("isMain"));//NO I18N
        int migrationType = Integer.parseInt(request.getParameter("migrationType"));//NO I18N
        JSONObject responseJSON = new JSONObject();
        DFSMgmtBean dfsMgmtBean = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");//NO I18N
        responseJSON.put("PendingServices", dfsMgmtBean.getPendingServicesInMigrationTable(isMain, migrationType)); //NO I18N
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseJSON, action);
    }
}
