/*
 * Serves the admin UI for the L9 index upgrade: handleAction first refuses pre-server-only actions
 * on other instances, then dispatches by action name to one handler, and any exception a handler
 * throws is logged and sent back as an error JSON. Read handlers query the per-client-type
 * eligible, active and completed tables through small query helpers, and merge active and
 * completed rows into one paged list. Write handlers validate request parameters, record audit
 * properties in the caller's map and delegate to UpgradeRequestHandler, Controller or the upgrade
 * beans. Shared state lives in conf values read and written through SearchMigrationUtil and in a
 * static flag for the background DB-load thread.
 */
package com.adventnet.zoho.search.migration.upgradeindex;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.SlaveDataSource;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.dfs.upgrade.UpgradeConstants.UpgradeState;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.migration.upgradeindex.multichunk.MultiChunkUpgradeBean;
import com.adventnet.zoho.search.migration.upgradeindex.singlechunk.UpgradeIndexBean;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.LuceneVersionInfoRedisUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state; the only mutable field is the static isL9DbLoadRunning flag. Every
 * handler takes the servlet request and response and replies through
 * AdminPageUtil.writeToStreamAndSetHeadersForJSON, either with its own JSON or through
 * sendErrorResponse.
 */
public class LuceneUpgradeIndexUIRequestHandler {
    
    private static final Logger LOGGER = Logger.getLogger(LuceneUpgradeIndexUIRequestHandler.class.getName());
    
    /**
     * Keys of the JSON replies. STATUS carries SUCCESS or ERROR, except in loadAccountsFromDB,
     * which can also send CONFIRM_REQUIRED when another service's load is pending.
     */
    private static final String STATUS = "status";
    private static final String SUCCESS = "success";
    private static final String ERROR = "error";
    private static final String MESSAGE = "message";
    private static final String DATA = "data";
    private static final String TOTAL = "total";
    /**
     * Column names shared by all upgrade tables queried here. SERVICE_NAME and STORE_NAME identify
     * an account, and COL_STATE holds an UpgradeState code in the active tables; the completed
     * tables are never read for STATE, and their rows are given UPGRADE_COMPLETED in code.
     */
    private static final String SERVICE_NAME = "SERVICE_NAME";
    private static final String STORE_NAME = "STORE_NAME";
    private static final String COL_STATE = "STATE";
    
    /**
     * State codes counted as in progress by the overview and the service breakdown.
     * UPGRADE_NOT_STARTED appears in none of the three state arrays, so not-started rows add to
     * totalActive in the overview but to none of the in-progress, completed or failed buckets.
     */
    private static final int[] IN_PROGRESS_STATES = {
        UpgradeState.UPGRADE_STARTED.getState(),
        UpgradeState.UNZIP_STARTED.getState(),
        UpgradeState.UNZIP_COMPLETED.getState(),
        UpgradeState.L9_INDEX_GENERATED.getState()
    };
    
    /**
     * Completed states. Rows in these states are left out of totalActive, and a state filter
     * holding one of these codes makes the list handlers read the completed table instead of the
     * active one, through isCompletedState.
     */
    private static final int[] COMPLETED_STATES = {
        UpgradeState.UPGRADE_COMPLETED.getState(),
        UpgradeState.RENAME_COMPLETED.getState()
    };
    
    /**
     * Failed states. Besides feeding the failed counts, they decide a multi-chunk store's
     * aggregate state in fetchGroupedStoreStatusRows and getGroupedStoreStateCounts, where a
     * failed maximum or minimum chunk state is reported for the whole store.
     */
    private static final int[] FAILED_STATES = {
        UpgradeState.UPGRADE_FAILED.getState(),
        UpgradeState.RENAME_FAILED.getState()
    };
    
    /**
     * Actions that handleAction answers with an error unless L9PreServerProxyUtil.isPreServer()
     * returns true. Actions not listed here, such as the overview and list queries,
     * addAccountsToEligible, retryAllFailedAccounts, getGlobalPauseStatus and the remove actions,
     * run on any instance.
     */
    private static final Set<String> PRE_SERVER_ACTIONS = new HashSet<>(Arrays.asList(
        "getAllActiveDNs",
        "getAccountsOnDataNode",
        "initDataNodeWorker",
        "refreshDataNodeWorkers",
        "pauseDataNodeWorker",
        "resumeDataNodeWorker",
        "stopDataNodeWorker",
        "stopAllDataNodeWorkers",
        "pauseAllDataNodeWorkers",
        "resumeAllDataNodeWorkers",
        "pauseAllSchedulers",
        "resumeAllWorkers",
        "reinitAfterRestart",
        "loadAccountsFromDB",
        "getDBLoadStatus",
        "moveAccountsToActive",
        "startUpgradeForSingleChunkAccounts",
        "startUpgradeForMultiChunkAccount",
        "checkSingleChunkUpgradeStatus",
        "checkMultiChunkUpgradeStatus",
        "resumeSingleChunkUpgrade",
        "resumeMultiChunkUpgrade",
        "initiateSingleChunkUpgradeAsNewOperation",
        "initiateMultiChunkUpgradeAsNewOperation",
        "killSingleChunkMigration",
        "killMultiChunkMigration",
        "retryMultiChunkRename",
        "revertMultiChunkRename"
    ));
    
    /**
     * Conf keys for scheduler and DataNode-worker pause state. They are kept per client type: the
     * handlers append "-" and the client type, so client type 2 reads and writes
     * "l9-upgrade-global-pause-2" and its matching reason key.
     */
    private static final String CONF_GLOBAL_PAUSE = "l9-upgrade-global-pause";
    private static final String CONF_PAUSE_REASON = "l9-upgrade-pause-reason";
    private static final String CONF_DN_WORKERS_PAUSED = "l9-upgrade-dn-workers-paused";
    private static final String CONF_DN_WORKERS_PAUSE_REASON = "l9-upgrade-dn-workers-pause-reason";
    /**
     * Conf keys for the move lock taken by moveAccountsToActive. They carry no client-type suffix,
     * so one move in progress blocks moves for every client type; the lock records which client
     * type, service and start time hold it.
     */
    private static final String CONF_MOVE_IN_PROGRESS = "l9-upgrade-move-in-progress";
    private static final String CONF_MOVE_SERVICE_NAME = "l9-upgrade-move-service-name";
    private static final String CONF_MOVE_START_TIME = "l9-upgrade-move-start-time";
    private static final String CONF_MOVE_CLIENT_TYPE = "l9-upgrade-move-client-type";
    
    /**
     * Conf keys for the background DB load. TRIGGERED, SERVICE and CLIENT_TYPE are written by
     * loadAccountsFromDB before the thread starts, the thread reads SERVICE and CLIENT_TYPE back,
     * and its progress callback keeps TOTAL_ROWS, CURRENT_LOADED and OFFSET current so that
     * getDBLoadStatus and a later resume can read them.
     */
    private static final String L9_DB_LOAD_TRIGGERED = "l9-eligible-db-load-triggered";
    private static final String L9_DB_LOAD_SERVICE = "l9-eligible-db-load-service";
    private static final String L9_DB_LOAD_CLIENT_TYPE = "l9-eligible-db-load-client-type";
    private static final String L9_DB_LOAD_TOTAL_ROWS = "l9-eligible-db-load-total-rows";
    private static final String L9_DB_LOAD_CURRENT_LOADED = "l9-eligible-db-load-current-loaded";
    private static final String L9_DB_LOAD_LAST_RUN_TIME = "l9-eligible-db-load-last-run-time";
    private static final String L9_DB_LOAD_OFFSET = "l9-eligible-db-load-offset";
    
    /**
     * Entry point for every UI action. The pre-server check runs before the switch, so a
     * restricted action never reaches its handler on another instance, and an unknown name gets an
     * error reply instead of an exception. Exceptions thrown by a handler, including
     * NumberFormatException from getClientType or from an unparsable state parameter, are caught
     * here and sent through sendError; handlers that catch their own exceptions reply with an
     * error JSON themselves, and this catch never sees those.
     */
    public void handleAction(String action, HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        try {
            if (PRE_SERVER_ACTIONS.contains(action) && !L9PreServerProxyUtil.isPreServer()) {
                sendErrorResponse(response, "Action " + action + " is only supported on the pre server instance.");
                return;
            }
            
            switch (action) {
                case "getUpgradeOverviewCounts":
                    getUpgradeOverviewCounts(request, response);
                    break;
                case "getEligibleAccountsList":
                    getEligibleAccountsList(request, response);
                    break;
                case "getActiveAccountsList":
                    getActiveAccountsList(request, response);
                    break;
                case "getMultiChunkStoreStatusSummary":
                    getMultiChunkStoreStatusSummary(request, response);
                    break;
                case "getEligibleServiceSummary":
                    getEligibleServiceSummary(request, response);
                    break;
                case "getMultiChunkChunkDetails":
                    getMultiChunkChunkDetails(request, response);
                    break;
                case "getAccountsOnDataNode":
                    getAccountsOnDataNode(request, response);
                    break;
                case "getAllActiveDNs":
                    getAllActiveDNs(request, response);
                    break;
                case "addAccountsToEligible":
                    addAccountsToEligible(request, response, auditProp);
                    break;
                case "moveAccountsToActive":
                    moveAccountsToActive(request, response, auditProp);
                    break;
                case "startUpgradeForSingleChunkAccounts":
                    startUpgradeForSingleChunkAccounts(request, response, auditProp);
                    break;
                case "startUpgradeForMultiChunkAccount":
                    startUpgradeForMultiChunkAccount(request, response, auditProp);
                    break;
                case "checkSingleChunkUpgradeStatus":
                    checkSingleChunkUpgradeStatus(request, response);
                    break;
                case "checkMultiChunkUpgradeStatus":
                    checkMultiChunkUpgradeStatus(request, response);
                    break;
                case "resumeSingleChunkUpgrade":
                    resumeSingleChunkUpgrade(request, response, auditProp);
                    break;
                case "resumeMultiChunkUpgrade":
                    resumeMultiChunkUpgrade(request, response, auditProp);
                    break;
                case "initiateSingleChunkUpgradeAsNewOperation":
                    initiateSingleChunkUpgradeAsNewOperation(request, response, auditProp);
                    break;
                case "initiateMultiChunkUpgradeAsNewOperation":
                    initiateMultiChunkUpgradeAsNewOperation(request, response, auditProp);
                    break;
                case "killSingleChunkMigration":
                    killSingleChunkMigration(request, response, auditProp);
                    break;
                case "killMultiChunkMigration":
                    killMultiChunkMigration(request, response, auditProp);
                    break;
                case "retryMultiChunkRename":
                    retryMultiChunkRename(request, response, auditProp);
                    break;
                case "revertMultiChunkRename":
                    revertMultiChunkRename(request, response, auditProp);
                    break;
                case "reinitAfterRestart":
                    reinitAfterRestart(request, response, auditProp);
                    break;
                case "initDataNodeWorker":
                    initDataNodeWorker(request, response, auditProp);
                    break;
                case "refreshDataNodeWorkers":
                    refreshDataNodeWorkers(request, response, auditProp);
                    break;
                case "pauseDataNodeWorker":
                    pauseDataNodeWorker(request, response, auditProp);
                    break;
                case "resumeDataNodeWorker":
                    resumeDataNodeWorker(request, response, auditProp);
                    break;
                case "stopDataNodeWorker":
                    stopDataNodeWorker(request, response, auditProp);
                    break;
                case "stopAllDataNodeWorkers":
                    stopAllDataNodeWorkers(request, response, auditProp);
                    break;
                case "pauseAllDataNodeWorkers":
                    pauseAllDataNodeWorkers(request, response, auditProp);
                    break;
                case "resumeAllDataNodeWorkers":
                    resumeAllDataNodeWorkers(request, response, auditProp);
                    break;
                case "pauseAllSchedulers":
                    pauseAllSchedulers(request, response, auditProp);
                    break;
                case "resumeAllWorkers":
                    resumeAllWorkers(request, response, auditProp);
                    break;
                case "getGlobalPauseStatus":
                    getGlobalPauseStatus(request, response);
                    break;
                case "retryAllFailedAccounts":
                    retryAllFailedAccounts(request, response, auditProp);
                    break;
                case "loadAccountsFromDB":
                    loadAccountsFromDB(request, response, auditProp);
                    break;
                case "getDBLoadStatus":
                    getDBLoadStatus(request, response);
                    break;
                case "removeAccountFromActive":
                    removeAccountFromActive(request, response, auditProp);
                    break;
                case "removeAllAccountFromActive":
                    removeAllAccountFromActive(request, response, auditProp);
                    break;
                default:
                    sendErrorResponse(response, "Unknown L9 upgrade action: " + action);
            }
        } catch (Exception ex) {
            sendError(ex, "Exception in L9 upgrade action: " + action, response);
        }
    }
    
    /**
     * Builds the dashboard totals for one client type. Single-chunk tables are counted per row;
     * the multi-chunk active table is counted per store by reducing each store's chunk states to
     * one aggregate state, and the multi-chunk completed table by distinct STORE_NAME. Rows from
     * both completed tables are folded into UPGRADE_COMPLETED before the state buckets are summed,
     * and a per-service breakdown is attached under services.
     */
    public void getUpgradeOverviewCounts(HttpServletRequest request, HttpServletResponse response) throws Exception {
        int clientType = getClientType(request);
        
        // Each of these arrays holds the single-chunk table at index 0 and the multi-chunk table
        // at index 1; the indexing below and in getServiceBreakdown depends on that order.
        String[] eligibleTables = getEligibleTableNames(clientType);
        String[] activeTables = getActiveTableNames(clientType);
        String[] completedTables = getCompletedTableNames(clientType);
        
        JSONObject result = new JSONObject();
        
        L4L9UpgradeUtil.getUpgradeBean(clientType);
        int singleChunkEligibleCount = getRowCount(eligibleTables[0], null);
        int multiChunkEligibleCount = getRowCount(eligibleTables[1], null);
        
        result.put("singleChunkEligibleTotal", singleChunkEligibleCount);
        result.put("multiChunkEligibleTotal", multiChunkEligibleCount);
        
        Map<Integer, Integer> singleChunkStateCounts = getStateCountsGrouped(activeTables[0]);
        // getGroupedStoreStateCounts uses the connection it is given and does not close it, so
        // this method opens one and closes it in finally; the other count helpers called here open
        // and close their own connections.
        Connection connection = null;
        Map<Integer, Integer> multiChunkStateCounts;
        try {
            connection = getSearchDBConnection();
            multiChunkStateCounts = getGroupedStoreStateCounts(connection, activeTables[1], null);
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        
        int singleChunkCompletedCount = getRowCount(completedTables[0], null);
        // The multi-chunk completed table is counted by distinct STORE_NAME, so this figure is in
        // stores, like the per-store multi-chunk active counts above, rather than in chunk rows.
        int multiChunkCompletedCount = getDistinctStoreCount(completedTables[1], null);
        
        int totalActive = 0;
        int inProgress = 0;
        int completed = 0;
        int failed = 0;
        
        // Sums the single-chunk and multi-chunk state maps key by key. Example: single {S:3} and
        // multi {S:2, F:1} give {S:5, F:1}.
        Map<Integer, Integer> mergedCounts = new HashMap<>();
        for (Map.Entry<Integer, Integer> entry : singleChunkStateCounts.entrySet()) {
            mergedCounts.merge(entry.getKey(), entry.getValue(), Integer::sum);
        }
        for (Map.Entry<Integer, Integer> entry : multiChunkStateCounts.entrySet()) {
            mergedCounts.merge(entry.getKey(), entry.getValue(), Integer::sum);
        }
        
        // Completed-table totals are added under UPGRADE_COMPLETED; with 4 single-chunk rows and 2
        // multi-chunk stores completed, that entry grows by 6. Skipping a zero total keeps the
        // merge from creating an UPGRADE_COMPLETED entry of 0.
        int totalCompletedFromTables = singleChunkCompletedCount + multiChunkCompletedCount;
        
        if (totalCompletedFromTables > 0) {
            mergedCounts.merge(UpgradeState.UPGRADE_COMPLETED.getState(), totalCompletedFromTables, Integer::sum);
        }
        
        // Every state that is not a completed state adds to totalActive, including not-started
        // rows; each state also adds to whichever of the in-progress, completed and failed arrays
        // contain it. Because completed-table rows were merged under UPGRADE_COMPLETED, they count
        // as completed and not as active.
        for (Map.Entry<Integer, Integer> entry : mergedCounts.entrySet()) {
            if (!arrayContains(COMPLETED_STATES, entry.getKey())) {
                totalActive += entry.getValue();
            }
            if (arrayContains(IN_PROGRESS_STATES, entry.getKey())) {
                inProgress += entry.getValue();
            }
            if (arrayContains(COMPLETED_STATES, entry.getKey())) {
                completed += entry.getValue();
            }
            if (arrayContains(FAILED_STATES, entry.getKey())) {
                failed += entry.getValue();
            }
        }
        
        result.put("totalActive", totalActive);
        result.put("inProgress", inProgress);
        // The completed value sent is the completed-table total alone; the loop's completed sum,
        // which also includes active rows sitting in a completed state, is not what is reported.
        result.put("completed", totalCompletedFromTables);
        result.put("failed", failed);
        
        // The per-service figures come from separate grouped queries; there the multi-chunk active
        // table is counted per chunk row, not per store as in the totals above.
        JSONObject serviceBreakdown = getServiceBreakdown(eligibleTables, activeTables, completedTables);
        result.put("services", serviceBreakdown);
        
        result.put(STATUS, SUCCESS);
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "getUpgradeOverviewCounts");
    }
    
    /**
     * Returns one page of the single-chunk or multi-chunk eligible table; type "multi" selects the
     * multi-chunk table and any other value, or none, the single-chunk table. Optional serviceName
     * and storeName filter both the page and total, so the UI can page over the filtered set. Only
     * SERVICE_NAME and STORE_NAME are returned per row.
     */
    public void getEligibleAccountsList(HttpServletRequest request, HttpServletResponse response) throws Exception {
        int clientType = getClientType(request);
        String type = request.getParameter("type");
        int page = getIntParam(request, "page", 1);
        int pageSize = getIntParam(request, "pageSize", 15);
        String serviceName = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        
        boolean isMulti = "multi".equals(type);
        String tableName = isMulti ? getMultiChunkEligibleTableName(clientType) : getEligibleTableName(clientType);
        
        Criteria criteria = buildFilterCriteria(tableName, serviceName, storeName);
        
        L4L9UpgradeUtil.getUpgradeBean(clientType);
        int total = getRowCount(tableName, criteria);
        
        // Pages are 1-based: page 1 with the default pageSize 15 reads from offset 0, page 3 from
        // offset 30.
        int offset = (page - 1) * pageSize;
        JSONArray rows = fetchPaginatedRows(tableName, criteria, offset, pageSize, 
            new String[]{SERVICE_NAME, STORE_NAME});
        
        JSONObject result = new JSONObject();
        result.put(DATA, rows);
        result.put(TOTAL, total);
        result.put(STATUS, SUCCESS);
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "getEligibleAccountsList");
    }
    
    /**
     * Lists active and completed accounts as one paged list. With no state parameter both tables
     * are shown, active rows first and then completed rows newest COMPLETED_TIME first; a
     * completed state reads only the completed table, and any other state filters the active
     * table. The reply also carries stateCounts for the filter chips and grandTotal, their sum,
     * which are computed independently of the page.
     */
    public void getActiveAccountsList(HttpServletRequest request, HttpServletResponse response) throws Exception {
        int clientType = getClientType(request);
        String type = request.getParameter("type");
        int page = getIntParam(request, "page", 1);
        int pageSize = getIntParam(request, "pageSize", 15);
        String serviceName = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        String stateParam = request.getParameter("state");
        String upgradedIP = request.getParameter("upgradedIP");
        
        boolean isMulti = "multi".equals(type);
        String activeTableName = isMulti ? getMultiChunkActiveTableName(clientType) : getSingleChunkActiveTableName(clientType);
        String completedTableName = isMulti ? getMultiChunkCompletedTableName(clientType) : getSingleChunkCompletedTableName(clientType);
        
        boolean queryCompletedTable = false;
        boolean queryAll = false;
        int stateFilter = -1;
        
        // A state parameter that is not a number throws here and ends in handleAction's error
        // reply. queryAll and queryCompletedTable are never both true, and stateFilter stays -1
        // only when queryAll is set.
        if (stateParam != null && !stateParam.isEmpty()) {
            stateFilter = Integer.parseInt(stateParam);
            queryCompletedTable = isCompletedState(stateFilter);
        } else {
            queryAll = true;
        }
        
        Criteria activeCriteria = buildFilterCriteria(activeTableName, serviceName, storeName);
        
        // The state criterion is applied only to the active table. A negative state value sets
        // neither flag and adds no criterion, so the active table is then listed without any state
        // filter.
        if (stateFilter >= 0 && !queryCompletedTable && !queryAll) {
            Criteria stateCriteria = new Criteria(new Column(activeTableName, COL_STATE), stateFilter, 0);
            activeCriteria = activeCriteria != null ? activeCriteria.and(stateCriteria) : stateCriteria;
        }
        
        // UPGRADED_REPLICATION is filtered in both the active and completed criteria, so an IP
        // narrows the active and completed rows alike.
        if (upgradedIP != null && !upgradedIP.isEmpty()) {
            Criteria ipCriteria = new Criteria(new Column(activeTableName, "UPGRADED_REPLICATION"), upgradedIP, 0);
            activeCriteria = activeCriteria != null ? activeCriteria.and(ipCriteria) : ipCriteria;
        }
        
        Criteria completedCriteria = buildFilterCriteria(completedTableName, serviceName, storeName);
        if (upgradedIP != null && !upgradedIP.isEmpty()) {
            Criteria ipCriteria = new Criteria(new Column(completedTableName, "UPGRADED_REPLICATION"), upgradedIP, 0);
            completedCriteria = completedCriteria != null ? completedCriteria.and(ipCriteria) : ipCriteria;
        }
        
        int activeCount = getRowCount(activeTableName, activeCriteria);
        int completedCount = getRowCount(completedTableName, completedCriteria);
        
        // total is the count the pager uses. Example with no state and no filters: 20 active rows
        // and 40 completed rows give total 60.
        int total;
        if (queryAll) {
            total = activeCount + completedCount;
        } else if (queryCompletedTable) {
            total = completedCount;
        } else {
            // When a store search finds nothing in the active table under the chosen state, the
            // request falls back to the completed table, so a store that has finished upgrading is
            // still found. The fallback ignores the state filter, because the completed criteria
            // never had one.
            total = activeCount;
            if (total == 0 && storeName != null && !storeName.isEmpty()) {
                queryCompletedTable = true;
                total = completedCount;
            }
        }
        
        // Chip counts use the service and IP filters but not storeName or the state, so the chips
        // show the spread across all states whichever state or store is currently selected.
        Criteria chipCriteria = buildFilterCriteria(activeTableName, serviceName, null);
        if (upgradedIP != null && !upgradedIP.isEmpty()) {
            Criteria ipChipCriteria = new Criteria(new Column(activeTableName, "UPGRADED_REPLICATION"), upgradedIP, 0);
            chipCriteria = chipCriteria != null ? chipCriteria.and(ipChipCriteria) : ipChipCriteria;
        }
        Map<Integer, Integer> stateCounts = getStateCountsGrouped(activeTableName, chipCriteria);
        
        Criteria completedChipCriteria = buildFilterCriteria(completedTableName, serviceName, null);
        if (upgradedIP != null && !upgradedIP.isEmpty()) {
            Criteria ipCompletedCriteria = new Criteria(new Column(completedTableName, "UPGRADED_REPLICATION"), upgradedIP, 0);
            completedChipCriteria = completedChipCriteria != null ? completedChipCriteria.and(ipCompletedCriteria) : ipCompletedCriteria;
        }
        // Completed rows have no STATE to group on, so their count is added under
        // UPGRADE_COMPLETED; grandTotal then sums every chip count, active and completed.
        int completedChipCount = getRowCount(completedTableName, completedChipCriteria);
        if (completedChipCount > 0) {
            stateCounts.merge(UpgradeState.UPGRADE_COMPLETED.getState(), completedChipCount, Integer::sum);
        }
        
        int grandTotal = 0;
        for (int stateCount : stateCounts.values()) {
            grandTotal += stateCount;
        }
        
        int offset = (page - 1) * pageSize;
        
        // The multi-chunk column list has TEMP_PATH_ID in place of APPROX_DOC_COUNT and
        // LAST_SCHEDULE_ATTEMPT_TIME, so for multi-chunk rows the optLong below returns -1 and no
        // time is converted.
        String[] activeColumns = isMulti ? 
            new String[]{SERVICE_NAME, STORE_NAME, "CHUNK_ID", "REPLICATION_1", "REPLICATION_2", "REPLICATION_3", "UPGRADED_REPLICATION", "STATE", "RETRY_COUNT", "EXCEPTION_MESSAGE", "EXCEPTION_TRACE", "TEMP_PATH_ID"} :
            new String[]{SERVICE_NAME, STORE_NAME, "CHUNK_ID", "REPLICATION_1", "REPLICATION_2", "REPLICATION_3", "UPGRADED_REPLICATION", "STATE", "RETRY_COUNT", "EXCEPTION_MESSAGE", "EXCEPTION_TRACE", "APPROX_DOC_COUNT", "LAST_SCHEDULE_ATTEMPT_TIME"};
        
        // Completed rows carry COMPLETED_TIME but no STATE column; every returned completed row
        // gets STATE set to UPGRADE_COMPLETED so the UI can treat rows from both tables alike.
        String[] completedColumns = new String[]{SERVICE_NAME, STORE_NAME, "CHUNK_ID", "REPLICATION_1", "REPLICATION_2", "REPLICATION_3", "UPGRADED_REPLICATION", "COMPLETED_TIME", "APPROX_DOC_COUNT"};
        
        JSONArray rows;
        boolean fromCompletedTable = false;
        
        // Paging treats the two tables as one list with active rows first. Example with pageSize
        // 15 and 20 active rows: page 2 (offset 15) takes active rows 15 to 19 and fills the
        // remaining 10 slots with completed rows from offset 0; page 3 (offset 30) reads completed
        // rows starting at 30 - 20 = 10.
        if (queryAll) {
            rows = new JSONArray();
            if (offset < activeCount) {
                JSONArray activeRows = fetchPaginatedRows(activeTableName, activeCriteria, offset, pageSize, activeColumns);
                for (int i = 0; i < activeRows.length(); i++) {
                    JSONObject obj = activeRows.getJSONObject(i);
                    long lastAttemptTime = obj.optLong("LAST_SCHEDULE_ATTEMPT_TIME", -1);
                    // Only positive times are formatted; a null column arrives as JSONObject.NULL
                    // from fetchPaginatedRows, and optLong then yields the default -1, leaving the
                    // value untouched.
                    if(lastAttemptTime > 0) {
                        addConvertedTime(obj, lastAttemptTime, "LAST_SCHEDULE_ATTEMPT_TIME");
                    }
                    rows.put(obj);
                }
                
                // remaining is how many slots the active rows left free on this page; completed
                // rows are only queried when some slot is free and the completed table has
                // matching rows.
                int remaining = pageSize - activeRows.length();
                if (remaining > 0 && completedCount > 0) {
                    JSONArray completedRows = fetchPaginatedRows(completedTableName, completedCriteria, 0, remaining, completedColumns, "COMPLETED_TIME", true);
                    for (int i = 0; i < completedRows.length(); i++) {
                        JSONObject row = completedRows.getJSONObject(i);
                        if(row.has("COMPLETED_TIME")) {
                            long completedTime = row.optLong("COMPLETED_TIME", -1);
                            if(completedTime != -1) {
                                addConvertedTime(row, completedTime, "COMPLETED_TIME");
                            }
                        }
                        row.put(COL_STATE, UpgradeState.UPGRADE_COMPLETED.getState());
                        rows.put(row);
                    }
                }
            } else {
                // The page starts past the last active row, so the completed offset is shifted
                // back by the number of active rows.
                int completedOffset = offset - activeCount;
                rows = fetchPaginatedRows(completedTableName, completedCriteria, completedOffset, pageSize, completedColumns, "COMPLETED_TIME", true);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    if(row.has("COMPLETED_TIME")) {
                        long completedTime = row.optLong("COMPLETED_TIME", -1);
                        if(completedTime != -1) {
                            addConvertedTime(row, completedTime, "COMPLETED_TIME");
                        }
                    }
                    row.put(COL_STATE, UpgradeState.UPGRADE_COMPLETED.getState());
                }
                // fromCompletedTable tells the UI the page came entirely from the completed table;
                // it stays false for a mixed page that starts with active rows.
                fromCompletedTable = true;
            }
        } else if (queryCompletedTable) {
            // Completed-only listing, either for a completed state filter or after the
            // store-search fallback above; rows are ordered newest COMPLETED_TIME first.
            rows = fetchPaginatedRows(completedTableName, completedCriteria, offset, pageSize, completedColumns, "COMPLETED_TIME", true);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if(row.has("COMPLETED_TIME")) {
                    long completedTime = row.optLong("COMPLETED_TIME", -1);
                    if(completedTime != -1) {
                        addConvertedTime(row, completedTime, "COMPLETED_TIME");
                    }
                }
                row.put(COL_STATE, UpgradeState.UPGRADE_COMPLETED.getState());
            }
            fromCompletedTable = true;
        } else {
            // State-filtered active rows are returned exactly as fetched;
            // LAST_SCHEDULE_ATTEMPT_TIME keeps its stored numeric form on this path.
            rows = fetchPaginatedRows(activeTableName, activeCriteria, offset, pageSize, activeColumns);
        }
        
        // JSON object keys are strings, so each state code is written as its decimal text with its
        // count as the value.
        JSONObject stateCountsJson = new JSONObject();
        for (Map.Entry<Integer, Integer> entry : stateCounts.entrySet()) {
            stateCountsJson.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        
        JSONObject result = new JSONObject();
        result.put(DATA, rows);
        result.put(TOTAL, total);
        result.put("grandTotal", grandTotal);
        result.put("stateCounts", stateCountsJson);
        result.put("fromCompletedTable", fromCompletedTable);
        result.put(STATUS, SUCCESS);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "getActiveAccountsList");
    }
    
    /**
     * Replaces a millisecond epoch value under key with text in the JVM's default time zone,
     * pattern yyyy-MM-dd HH:mm:ss z; with the default zone at UTC, 0 becomes "1970-01-01 00:00:00
     * UTC". A new formatter is built per call, so no formatter is shared between request threads.
     * If formatting throws, the raw number is stored back under the key instead.
     */
    public void addConvertedTime(JSONObject row, long completedTime, String key) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
            sdf.setTimeZone(TimeZone.getDefault());
            String formattedTime = sdf.format(new Date(completedTime));
            
            row.put(key, formattedTime);
        } catch (Exception e) {
            row.put(key, completedTime);
        }
    }
    
    /**
     * Same paging and chip scheme as getActiveAccountsList, but over the multi-chunk tables with
     * one row per SERVICE_NAME and STORE_NAME group instead of per chunk. Totals count distinct
     * store names, each active store's STATE is the aggregate of its chunks' minimum and maximum
     * states, and there is no IP filter here.
     */
    public void getMultiChunkStoreStatusSummary(HttpServletRequest request, HttpServletResponse response) throws Exception {
        int clientType = getClientType(request);
        int page = getIntParam(request, "page", 1);
        int pageSize = getIntParam(request, "pageSize", 15);
        String serviceName = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        String stateParam = request.getParameter("state");
        
        String activeTableName = getMultiChunkActiveTableName(clientType);
        String completedTableName = getMultiChunkCompletedTableName(clientType);
        
        boolean queryCompletedTable = false;
        boolean queryAll = false;
        
        if (stateParam != null && !stateParam.isEmpty()) {
            int stateFilter = Integer.parseInt(stateParam);
            queryCompletedTable = isCompletedState(stateFilter);
        } else {
            queryAll = true;
        }
        
        Criteria activeCriteria = buildFilterCriteria(activeTableName, serviceName, storeName);
        // The state is parsed again here; the condition repeats the branch choice above, so the
        // criterion is added only for a non-completed state. Because it filters chunk rows before
        // grouping, a store is listed when any of its chunks is in that state, and its aggregate
        // is computed from those chunks only.
        if (stateParam != null && !stateParam.isEmpty() && !queryCompletedTable && !queryAll) {
            int stateFilter = Integer.parseInt(stateParam);
            Criteria stateCriteria = new Criteria(new Column(activeTableName, COL_STATE), Integer.valueOf(stateFilter), 0);
            activeCriteria = activeCriteria != null ? activeCriteria.and(stateCriteria) : stateCriteria;
        }
        
        Criteria completedCriteria = buildFilterCriteria(completedTableName, serviceName, storeName);
        
        // This connection serves only the grouped helpers, which take it as a parameter and leave
        // it open; getDistinctStoreCount opens and closes its own. It is closed in finally after
        // the reply is written.
        Connection connection = null;
        try {
            connection = getSearchDBConnection();
            
            // Totals are distinct STORE_NAME counts, matching the one-row-per-store pages that
            // follow.
            int activeStoreCount = getDistinctStoreCount(activeTableName, activeCriteria);
            int completedStoreCount = getDistinctStoreCount(completedTableName, completedCriteria);
            
            int total;
            if (queryAll) {
                total = activeStoreCount + completedStoreCount;
            } else if (queryCompletedTable) {
                total = completedStoreCount;
            } else {
                total = activeStoreCount;
                if (total == 0 && storeName != null && !storeName.isEmpty()) {
                    queryCompletedTable = true;
                    total = completedStoreCount;
                }
            }
            
            boolean fromCompletedTable = false;
            int offset = (page - 1) * pageSize;
            JSONArray rows;
            // Paging across tables works in stores: with pageSize 15 and 20 active stores, page 2
            // takes active stores 15 to 19 and up to 10 completed stores from offset 0, and page 3
            // reads completed stores from offset 10.
            if (queryAll) {
                rows = new JSONArray();
                
                if (offset < activeStoreCount) {
                    JSONArray activeRows = fetchGroupedStoreStatusRows(connection, activeTableName, activeCriteria, false, offset, pageSize);
                    for (int i = 0; i < activeRows.length(); i++) {
                        rows.put(activeRows.getJSONObject(i));
                    }
                    
                    int remaining = pageSize - activeRows.length();
                    if (remaining > 0 && completedStoreCount > 0) {
                        JSONArray completedRows = fetchGroupedStoreStatusRows(connection, completedTableName, completedCriteria, true, 0, remaining);
                        for (int i = 0; i < completedRows.length(); i++) {
                            rows.put(completedRows.getJSONObject(i));
                        }
                    }
                } else {
                    int completedOffset = offset - activeStoreCount;
                    rows = fetchGroupedStoreStatusRows(connection, completedTableName, completedCriteria, true, completedOffset, pageSize);
                    fromCompletedTable = true;
                }
            } else if (queryCompletedTable) {
                rows = fetchGroupedStoreStatusRows(connection, completedTableName, completedCriteria, true, offset, pageSize);
                fromCompletedTable = true;
            } else {
                rows = fetchGroupedStoreStatusRows(connection, activeTableName, activeCriteria, false, offset, pageSize);
            }
            
            // Chip counts drop storeName and the state but keep the service filter, and count each
            // active store once under its aggregate state.
            Criteria activeStateCriteria = buildFilterCriteria(activeTableName, serviceName, null);
            Map<Integer, Integer> stateCounts = getGroupedStoreStateCounts(connection, activeTableName, activeStateCriteria);
            
            int grandTotal = 0;
            for (int stateCount : stateCounts.values()) {
                grandTotal += stateCount;
            }
            
            // Completed stores go both into the UPGRADE_COMPLETED chip and into grandTotal,
            // because grandTotal was already summed before this merge.
            Criteria completedCountCriteria = buildFilterCriteria(completedTableName, serviceName, null);
            int completedChipCount = getDistinctStoreCount(completedTableName, completedCountCriteria);
            if (completedChipCount > 0) {
                stateCounts.merge(UpgradeState.UPGRADE_COMPLETED.getState(), completedChipCount, Integer::sum);
                grandTotal += completedChipCount;
            }
            
            JSONObject stateCountsJson = new JSONObject();
            for (Map.Entry<Integer, Integer> entry : stateCounts.entrySet()) {
                stateCountsJson.put(String.valueOf(entry.getKey()), entry.getValue());
            }
            
            JSONObject result = new JSONObject();
            result.put(DATA, rows);
            result.put(TOTAL, total);
            result.put("grandTotal", grandTotal);
            result.put("stateCounts", stateCountsJson);
            result.put("fromCompletedTable", fromCompletedTable);
            result.put(STATUS, SUCCESS);
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "getMultiChunkStoreStatusSummary");
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }
    
    /**
     * Returns the DataNode workers and their status, as built by UpgradeRequestHandler for the
     * client type, under the key dataNodes. Listed in PRE_SERVER_ACTIONS, so it only answers on
     * the pre server.
     */
    public void getAllActiveDNs(HttpServletRequest request, HttpServletResponse response) throws Exception {
        int clientType = getClientType(request);
        
        JSONArray workersWithStatus = UpgradeRequestHandler.getDataNodeWorkersWithStatus(clientType);
        
        JSONObject result = new JSONObject();
        result.put("dataNodes", workersWithStatus);
        result.put(STATUS, SUCCESS);
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "getAllActiveDNs");
    }
    
    /**
     * Counts eligible rows per SERVICE_NAME in one GROUP BY query on the single-chunk or
     * multi-chunk eligible table, chosen by type as in getEligibleAccountsList. total is the sum
     * of the per-service counts. No filter parameters are read.
     */
    public void getEligibleServiceSummary(HttpServletRequest request, HttpServletResponse response) throws Exception {
        int clientType = getClientType(request);
        String type = request.getParameter("type");
        
        boolean isMulti = "multi".equals(type);
        String tableName = isMulti ? getMultiChunkEligibleTableName(clientType) : getEligibleTableName(clientType);
        
        Connection connection = null;
        try {
            connection = getSearchDBConnection();
            
            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(tableName));
            Column serviceColumn = new Column(tableName, SERVICE_NAME);
            Column countColumn = new Column(tableName, SERVICE_NAME).count();
            countColumn.setColumnAlias("CNT");
            selectQuery.addSelectColumn(serviceColumn);
            selectQuery.addSelectColumn(countColumn);
            selectQuery.setGroupByClause(new GroupByClause(Collections.singletonList(serviceColumn)));
            
            DataSet ds = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            
            JSONArray services = new JSONArray();
            int grandTotal = 0;
            while (ds.next()) {
                String serviceName = (String) ds.getValue(SERVICE_NAME);
                // The count comes back as some Number subtype depending on the driver, so it is
                // read through Number.intValue() rather than cast to one type.
                int count = ((Number) ds.getValue("CNT")).intValue();
                
                JSONObject svc = new JSONObject();
                svc.put("serviceName", serviceName);
                svc.put("count", count);
                services.put(svc);
                grandTotal += count;
            }
            
            JSONObject result = new JSONObject();
            result.put(DATA, services);
            result.put(TOTAL, grandTotal);
            result.put(STATUS, SUCCESS);
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "getEligibleServiceSummary");
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }
    
    /**
     * Returns chunk rows for one multi-chunk store. fromEligible=true takes the chunk list from
     * DFSUtil and overrides fromCompleted; fromCompleted=true reads the completed table; otherwise
     * the active table is tried first and the completed table only when it returns no rows, with
     * fromCompletedTable then reporting whether the completed table supplied any.
     */
    public void getMultiChunkChunkDetails(HttpServletRequest request, HttpServletResponse response) throws Exception {
        int clientType = getClientType(request);
        String serviceName = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        String fromCompleted = request.getParameter("fromCompleted");
        String fromEligible = request.getParameter("fromEligible");
        
        // Both names are required because every source here is looked up by service and store
        // together.
        if (serviceName == null || serviceName.isEmpty() || storeName == null || storeName.isEmpty()) {
            sendErrorResponse(response, "serviceName and storeName are required");
            return;
        }
        
        boolean fromCompletedTable = "true".equals(fromCompleted);
        boolean fromEligibleTable = "true".equals(fromEligible);
        
        JSONArray chunkDetails;
        if(fromEligibleTable) {
            chunkDetails = getChunkListFromDFS(clientType, serviceName, storeName);
        } else if (fromCompletedTable) {
            chunkDetails = getChunkDetailsFromTable(clientType, serviceName, storeName, true);
        } else {
            chunkDetails = getChunkDetailsFromTable(clientType, serviceName, storeName, false);
            if (chunkDetails == null || chunkDetails.length() == 0) {
                chunkDetails = getChunkDetailsFromTable(clientType, serviceName, storeName, true);
                fromCompletedTable = (chunkDetails != null && chunkDetails.length() > 0);
            }
        }
        
        JSONObject result = new JSONObject();
        result.put(DATA, chunkDetails != null ? chunkDetails : new JSONArray());
        result.put("fromCompletedTable", fromCompletedTable);
        result.put("fromEligibleTable", fromEligibleTable);
        result.put(STATUS, SUCCESS);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "getMultiChunkChunkDetails");
    }
    
    /**
     * Maps each BlockInfo to blockID plus up to three locations as replication1 to replication3;
     * any fourth or later location is not included, and a block with no locations gets only
     * blockID. A null or empty chunk list yields an empty array. DFSUtil.getChunkList receives the
     * store name before the service name.
     */
    private JSONArray getChunkListFromDFS(int clientType, String serviceName, String storeName) throws Exception {
        JSONArray chunkDetails = new JSONArray();
        List<BlockInfo> chunkList = DFSUtil.getChunkList(clientType, storeName, serviceName);
        
        if (chunkList != null && !chunkList.isEmpty()) {
            for (BlockInfo blockInfo : chunkList) {
                JSONObject chunk = new JSONObject();
                chunk.put("blockID", blockInfo.getBlockId());
                
                String[] locations = blockInfo.getLocations();
                if (locations != null && locations.length > 0) {
                    chunk.put("replication1", locations[0]);
                    if (locations.length > 1) {
                        chunk.put("replication2", locations[1]);
                    }
                    if (locations.length > 2) {
                        chunk.put("replication3", locations[2]);
                    }
                }
                
                chunkDetails.put(chunk);
            }
        }
        
        return chunkDetails;
    }
    
    /**
     * Reads up to 1000 chunk rows for the store from offset 0, with no sort column. Completed rows
     * get STATE set to UPGRADE_COMPLETED and COMPLETED_TIME formatted with the same pattern and
     * zone as addConvertedTime, but here a formatting failure propagates instead of falling back
     * to the number.
     */
    private JSONArray getChunkDetailsFromTable(int clientType, String serviceName, String storeName, boolean completed) throws Exception {
        String tableName = completed ? getMultiChunkCompletedTableName(clientType) : getMultiChunkActiveTableName(clientType);
        
        Criteria criteria = new Criteria(new Column(tableName, SERVICE_NAME), serviceName, 0);
        criteria = criteria.and(new Criteria(new Column(tableName, STORE_NAME), storeName, 0));
        
        String[] columns;
        if (completed) {
            columns = new String[]{"CHUNK_ID", "UPGRADED_REPLICATION", "REPLICATION_1", "REPLICATION_2", "REPLICATION_3", "APPROX_DOC_COUNT", "TEMP_PATH_ID", "SNAPSHOT_ID", "COMPLETED_TIME"};
        } else {
            columns = new String[]{"CHUNK_ID", "TEMP_PATH_ID", "SNAPSHOT_ID", COL_STATE, "UPGRADED_REPLICATION", "REPLICATION_1", "REPLICATION_2", "REPLICATION_3", "EXCEPTION_MESSAGE", "EXCEPTION_TRACE", "RETRY_COUNT", "APPROX_DOC_COUNT"};
        }
        
        JSONArray rows = fetchPaginatedRows(tableName, criteria, 0, 1000, columns);
        
        if (completed) {
            for (int i = 0; i < rows.length(); i++) {
                rows.getJSONObject(i).put(COL_STATE, UpgradeState.UPGRADE_COMPLETED.getState());
                if(rows.getJSONObject(i).has("COMPLETED_TIME")) {
                    long completedTime = rows.getJSONObject(i).getLong("COMPLETED_TIME");
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z");
                    sdf.setTimeZone(TimeZone.getDefault());
                    String formattedTime = sdf.format(new Date(completedTime));
                    rows.getJSONObject(i).put("COMPLETED_TIME", formattedTime);
                }
            }
        }
        
        return rows;
    }
    
    /**
     * Lists the jobs the single-chunk upgrade bean reports for one DataNode IP, via
     * checkAndFetchSubmittedJobs. An empty or missing dataNodeIP is answered with an error before
     * the bean is fetched.
     */
    public void getAccountsOnDataNode(HttpServletRequest request, HttpServletResponse response) throws Exception {
        int clientType = getClientType(request);
        String dataNodeIP = request.getParameter("dataNodeIP");
        
        if (dataNodeIP == null || dataNodeIP.isEmpty()) {
            sendErrorResponse(response, "dataNodeIP is required");
            return;
        }
        
        UpgradeIndexBean upgradeBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
        JSONArray jobs = upgradeBean.checkAndFetchSubmittedJobs(dataNodeIP);
        
        JSONObject result = new JSONObject();
        result.put(DATA, jobs);
        result.put(STATUS, SUCCESS);
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "getAccountsOnDataNode");
    }
    
    /**
     * storeNames is a comma-separated list; entries are trimmed and blank ones dropped, so " s1,
     * ,s2" adds s1 and s2 and reports "Added 2". Audit properties keep the raw parameter and are
     * recorded before the bean call, so they are present even when the add then fails.
     */
    public void addAccountsToEligible(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String serviceName = request.getParameter("serviceName");
        String storeNamesParam = request.getParameter("storeNames");
        
        if (serviceName == null || serviceName.isEmpty() || storeNamesParam == null || storeNamesParam.isEmpty()) {
            sendErrorResponse(response, "serviceName and storeNames are required");
            return;
        }
        
        auditProp.put("serviceName", serviceName);
        auditProp.put("storeNames", storeNamesParam);
        
        String[] storeNames = storeNamesParam.split(",");
        
        UpgradeIndexBean scBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
        
        String[] trimmed = Arrays.stream(storeNames).map(String::trim).filter(s -> !s.isEmpty()).toArray(String[]::new);
        scBean.addAccountsToEligibleTable(serviceName, trimmed);
        
        JSONObject result = new JSONObject();
        result.put(STATUS, SUCCESS);
        result.put(MESSAGE, "Added " + trimmed.length + " accounts to eligible table");
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "addAccountsToEligible");
    }
    
    
    /**
     * Moves up to count accounts (default 10) of one service into active processing via
     * UpgradeRequestHandler.loadBatchToUpgrade, guarded by the conf-backed move lock. While the
     * lock is held, the reply has status error with locked=true and the holder's details, and no
     * second move runs. The lock is released in finally, so a failing batch does not leave it set.
     */
    public void moveAccountsToActive(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String serviceName = request.getParameter("serviceName");
        int count = getIntParam(request, "count", 10);
        
        if (serviceName == null || serviceName.isEmpty()) {
            sendErrorResponse(response, "serviceName is required");
            return;
        }
        
        if (isMoveInProgress()) {
            String activeService = getMoveServiceName();
            long startTime = getMoveStartTime();
            int activeClientType = getMoveClientType();
            // Example: a start time 90000 ms before now gives elapsedSeconds 90. Client type 2 is
            // shown as Main and any other value as DR.
            long elapsed = (System.currentTimeMillis() - startTime) / 1000;
            String dcName = activeClientType == 2 ? "Main" : "DR";
            
            JSONObject result = new JSONObject();
            result.put(STATUS, ERROR);
            result.put("locked", true);
            result.put("lockedService", activeService);
            result.put("lockedClientType", activeClientType);
            result.put("lockedDC", dcName);
            result.put("elapsedSeconds", elapsed);
            result.put(MESSAGE, "Move already in progress for " + dcName + "/" + activeService + " (running " + elapsed + "s)");
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "moveAccountsToActive");
            return;
        }
        
        // Audit properties are recorded only once the lock check has passed, so a refused move
        // leaves auditProp untouched.
        auditProp.put("serviceName", serviceName);
        auditProp.put("count", String.valueOf(count));
        
        try {
            setMoveInProgress(clientType, serviceName, true);
            // Counters missing from the batch result default to 0 through optInt rather than
            // failing the reply.
            JSONObject batchResult = UpgradeRequestHandler.loadBatchToUpgrade(clientType, serviceName, count);
            
            int totalProcessed = batchResult.optInt("totalProcessed", 0);
            int singleChunkCount = batchResult.optInt("singleChunkCount", 0);
            int multiChunkCount = batchResult.optInt("multiChunkCount", 0);
            int alreadyL9EnabledCount = batchResult.optInt("alreadyL9EnabledCount", 0);
            int noChunksCount = batchResult.optInt("noChunksCount", 0);
            
            JSONObject result = new JSONObject();
            result.put(STATUS, SUCCESS);
            result.put(MESSAGE, "Moved " + totalProcessed + " accounts to active processing");
            result.put("totalProcessed", totalProcessed);
            result.put("singleChunkCount", singleChunkCount);
            result.put("multiChunkCount", multiChunkCount);
            result.put("alreadyL9EnabledCount", alreadyL9EnabledCount);
            result.put("noChunksCount", noChunksCount);
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "moveAccountsToActive");
        } finally {
            setMoveInProgress(clientType, serviceName, false);
        }
    }
    
    /**
     * Rejects the whole request if any listed store already reports a version beginning with "9"
     * from LuceneVersionInfoRedisUtil, naming those stores in the error; only when none does is
     * the list passed on to UpgradeRequestHandler. A store with no version (null) is not treated
     * as already upgraded. Audit properties are recorded only after the upgrade call returns, so a
     * throwing call leaves them unset.
     */
    public void startUpgradeForSingleChunkAccounts(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String serviceName = request.getParameter("serviceName");
        String storeNamesParam = request.getParameter("storeNames");
        
        if (serviceName == null || serviceName.isEmpty() || storeNamesParam == null || storeNamesParam.isEmpty()) {
            sendErrorResponse(response, "Service name or store names cannot be empty");
            return;
        }
        
        String[] storeNames = storeNamesParam.split(",");
        
        List<String> alreadyL9Accounts = new ArrayList<>();
        for (String storeName : storeNames) {
            String trimmedStore = storeName.trim();
            // Each store is looked up separately with its trimmed name, so surrounding spaces in
            // the list do not affect the version check.
            String version = LuceneVersionInfoRedisUtil.getVersion(serviceName, trimmedStore, clientType);
            if (version != null && version.startsWith("9")) {
                alreadyL9Accounts.add(trimmedStore);
            }
        }
        
        if (!alreadyL9Accounts.isEmpty()) {
            sendErrorResponse(response, "Already on Lucene 9: " + String.join(", ", alreadyL9Accounts));
            return;
        }
        
        JSONObject upgradeResponse = UpgradeRequestHandler.startUpgradeForSingleChunkAccounts(clientType, serviceName, storeNames);
        
        auditProp.put("serviceName", serviceName);
        auditProp.put("storeNames", storeNamesParam);
        auditProp.put("clientType", String.valueOf(clientType));
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, upgradeResponse, "startUpgradeForSingleChunkAccounts");
    }
    
    /**
     * Starts the upgrade of one multi-chunk store through UpgradeRequestHandler and forwards its
     * JSON reply as is. Unlike the single-chunk start, no version check is made here; audit
     * properties are recorded after the call returns.
     */
    public void startUpgradeForMultiChunkAccount(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String serviceName = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        
        if (serviceName == null || serviceName.isEmpty() || storeName == null || storeName.isEmpty()) {
            sendErrorResponse(response, "Service name or store name cannot be empty");
            return;
        }
        
        JSONObject upgradeResponse = UpgradeRequestHandler.startUpgradeForMultiChunkAccount(clientType, serviceName, storeName);
        
        auditProp.put("serviceName", serviceName);
        auditProp.put("storeName", storeName);
        auditProp.put("clientType", String.valueOf(clientType));
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, upgradeResponse, "startUpgradeForMultiChunkAccount");
    }
    
    /**
     * Read-only status lookup for one single-chunk store: it is not in isAuditAction and writes no
     * audit properties. It calls an instance method of UpgradeRequestHandler, while the start,
     * kill and rename actions call static ones.
     */
    public void checkSingleChunkUpgradeStatus(HttpServletRequest request, HttpServletResponse response) throws Exception {
        int clientType = getClientType(request);
        String serviceName = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        
        if (serviceName == null || serviceName.isEmpty() || storeName == null || storeName.isEmpty()) {
            sendErrorResponse(response, "Service name or store name cannot be empty");
            return;
        }
        
        UpgradeRequestHandler upgradeRequestHandler = new UpgradeRequestHandler();
        JSONObject upgradeStatusResponse = upgradeRequestHandler.checkSingleChunkUpgradeStatus(clientType, serviceName, storeName);
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, upgradeStatusResponse, "checkSingleChunkUpgradeStatus");
    }
    
    /**
     * Read-only status lookup for one multi-chunk store; the handler's JSON is forwarded
     * unchanged.
     */
    public void checkMultiChunkUpgradeStatus(HttpServletRequest request, HttpServletResponse response) throws Exception {
        int clientType = getClientType(request);
        String serviceName = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        
        if (serviceName == null || serviceName.isEmpty() || storeName == null || storeName.isEmpty()) {
            sendErrorResponse(response, "Service name or store name cannot be empty");
            return;
        }
        
        UpgradeRequestHandler upgradeRequestHandler = new UpgradeRequestHandler();
        JSONObject upgradeStatusResponse = upgradeRequestHandler.checkMultiChunkUpgradeStatus(clientType, serviceName, storeName);
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, upgradeStatusResponse, "checkMultiChunkUpgradeStatus");
    }
    
    /**
     * Resumes the upgrade of one single-chunk store and forwards the handler's reply. auditProp is
     * written after the call, so a failing resume leaves it empty.
     */
    public void resumeSingleChunkUpgrade(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String serviceName = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        
        if (serviceName == null || serviceName.isEmpty() || storeName == null || storeName.isEmpty()) {
            sendErrorResponse(response, "Service name or store name cannot be empty");
            return;
        }
        
        UpgradeRequestHandler upgradeRequestHandler = new UpgradeRequestHandler();
        JSONObject upgradeResumeResponse = upgradeRequestHandler.resumeSingleChunkUpgrade(clientType, serviceName, storeName);
        
        auditProp.put("serviceName", serviceName);
        auditProp.put("storeName", storeName);
        auditProp.put("clientType", String.valueOf(clientType));
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, upgradeResumeResponse, "resumeSingleChunkUpgrade");
    }
    
    /**
     * Multi-chunk counterpart of resumeSingleChunkUpgrade with the same validation, audit order
     * and forwarded reply.
     */
    public void resumeMultiChunkUpgrade(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String serviceName = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        
        if (serviceName == null || serviceName.isEmpty() || storeName == null || storeName.isEmpty()) {
            sendErrorResponse(response, "Service name or store name cannot be empty");
            return;
        }
        
        UpgradeRequestHandler upgradeRequestHandler = new UpgradeRequestHandler();
        JSONObject upgradeResumeResponse = upgradeRequestHandler.resumeMultiChunkUpgrade(clientType, serviceName, storeName);
        
        auditProp.put("serviceName", serviceName);
        auditProp.put("storeName", storeName);
        auditProp.put("clientType", String.valueOf(clientType));
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, upgradeResumeResponse, "resumeMultiChunkUpgrade");
    }
    
    /**
     * Starts a fresh upgrade operation for one single-chunk store through UpgradeRequestHandler;
     * validation and audit order match the resume actions.
     */
    public void initiateSingleChunkUpgradeAsNewOperation(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String serviceName = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        
        if (serviceName == null || serviceName.isEmpty() || storeName == null || storeName.isEmpty()) {
            sendErrorResponse(response, "Service name or store name cannot be empty");
            return;
        }
        
        UpgradeRequestHandler upgradeRequestHandler = new UpgradeRequestHandler();
        JSONObject upgradeInitiateResponse = upgradeRequestHandler.initiateSingleChunkUpgradeAsNewOperation(clientType, serviceName, storeName);
        
        auditProp.put("serviceName", serviceName);
        auditProp.put("storeName", storeName);
        auditProp.put("clientType", String.valueOf(clientType));
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, upgradeInitiateResponse, "initiateSingleChunkUpgradeAsNewOperation");
    }
    
    /**
     * Multi-chunk counterpart of initiateSingleChunkUpgradeAsNewOperation; the reply is whatever
     * UpgradeRequestHandler returns.
     */
    public void initiateMultiChunkUpgradeAsNewOperation(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String serviceName = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        
        if (serviceName == null || serviceName.isEmpty() || storeName == null || storeName.isEmpty()) {
            sendErrorResponse(response, "Service name or store name cannot be empty");
            return;
        }
        
        UpgradeRequestHandler upgradeRequestHandler = new UpgradeRequestHandler();
        JSONObject upgradeInitiateResponse = upgradeRequestHandler.initiateMultiChunkUpgradeAsNewOperation(clientType, serviceName, storeName);
        
        auditProp.put("serviceName", serviceName);
        auditProp.put("storeName", storeName);
        auditProp.put("clientType", String.valueOf(clientType));
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, upgradeInitiateResponse, "initiateMultiChunkUpgradeAsNewOperation");
    }
    
    /**
     * Kills the migration of one single-chunk store via a static UpgradeRequestHandler call and
     * forwards its reply; audit properties follow a successful return.
     */
    public void killSingleChunkMigration(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String serviceName = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        
        if (serviceName == null || serviceName.isEmpty() || storeName == null || storeName.isEmpty()) {
            sendErrorResponse(response, "Service name or store name cannot be empty");
            return;
        }
        
        JSONObject killResponse = UpgradeRequestHandler.killSingleChunkMigration(clientType, serviceName, storeName);
        
        auditProp.put("serviceName", serviceName);
        auditProp.put("storeName", storeName);
        auditProp.put("clientType", String.valueOf(clientType));
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, killResponse, "killSingleChunkMigration");
    }
    
    /**
     * Multi-chunk counterpart of killSingleChunkMigration with the same validation and audit
     * order.
     */
    public void killMultiChunkMigration(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String serviceName = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        
        if (serviceName == null || serviceName.isEmpty() || storeName == null || storeName.isEmpty()) {
            sendErrorResponse(response, "Service name or store name cannot be empty");
            return;
        }
        
        JSONObject killResponse = UpgradeRequestHandler.killMultiChunkMigration(clientType, serviceName, storeName);
        
        auditProp.put("serviceName", serviceName);
        auditProp.put("storeName", storeName);
        auditProp.put("clientType", String.valueOf(clientType));
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, killResponse, "killMultiChunkMigration");
    }
    
    /**
     * Asks UpgradeRequestHandler to retry the rename for the store's pending chunks and forwards
     * its reply; both names must be non-empty.
     */
    public void retryMultiChunkRename(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String serviceName = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        
        if (serviceName == null || serviceName.isEmpty() || storeName == null || storeName.isEmpty()) {
            sendErrorResponse(response, "Service name or store name cannot be empty");
            return;
        }
        
        JSONObject retryResponse = UpgradeRequestHandler.retryMultiChunkRenameForPendingChunks(clientType, serviceName, storeName);
        
        auditProp.put("serviceName", serviceName);
        auditProp.put("storeName", storeName);
        auditProp.put("clientType", String.valueOf(clientType));
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, retryResponse, "retryMultiChunkRename");
    }
    
    /**
     * Asks UpgradeRequestHandler to revert the rename for the store's completed chunks and
     * forwards its reply; audit properties are set after it returns.
     */
    public void revertMultiChunkRename(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String serviceName = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        
        if (serviceName == null || serviceName.isEmpty() || storeName == null || storeName.isEmpty()) {
            sendErrorResponse(response, "Service name or store name cannot be empty");
            return;
        }
        
        JSONObject revertResponse = UpgradeRequestHandler.revertMultiChunkRenameForCompletedChunks(clientType, serviceName, storeName);
        
        auditProp.put("serviceName", serviceName);
        auditProp.put("storeName", storeName);
        auditProp.put("clientType", String.valueOf(clientType));
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, revertResponse, "revertMultiChunkRename");
    }
    
    /**
     * Needs only the client type, which is audited before the call, so the audit entry exists even
     * if reinitAfterRestart throws.
     */
    public void reinitAfterRestart(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        
        auditProp.put("clientType", String.valueOf(clientType));
        
        JSONObject reinitResponse = UpgradeRequestHandler.reinitAfterRestart(clientType);
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, reinitResponse, "reinitAfterRestart");
    }
    
    /**
     * Initialises the worker for one DataNode IP; the IP is required, and audit properties are
     * recorded before the call.
     */
    public void initDataNodeWorker(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String dataNodeIP = request.getParameter("dataNodeIP");
        
        if (dataNodeIP == null || dataNodeIP.isEmpty()) {
            sendErrorResponse(response, "dataNodeIP cannot be empty");
            return;
        }
        
        auditProp.put("clientType", String.valueOf(clientType));
        auditProp.put("dataNodeIP", dataNodeIP);
        
        JSONObject initResponse = UpgradeRequestHandler.initDataNodeWorker(clientType, dataNodeIP);
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, initResponse, "initDataNodeWorker");
    }
    
    /**
     * Refreshes all DataNode workers for the client type and forwards UpgradeRequestHandler's
     * reply.
     */
    public void refreshDataNodeWorkers(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        
        auditProp.put("clientType", String.valueOf(clientType));
        
        JSONObject refreshResponse = UpgradeRequestHandler.refreshDataNodeWorkers(clientType);
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, refreshResponse, "refreshDataNodeWorkers");
    }
    
    /**
     * Failures of pauseWorker are caught, logged and returned as status error with the exception
     * message, so after validation this action never reaches handleAction's catch. The pause,
     * resume and stop handlers for single DataNodes share this shape.
     */
    public void pauseDataNodeWorker(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String dataNodeIP = request.getParameter("dataNodeIP");
        
        if (dataNodeIP == null || dataNodeIP.isEmpty()) {
            sendErrorResponse(response, "dataNodeIP cannot be empty");
            return;
        }
        
        auditProp.put("clientType", String.valueOf(clientType));
        auditProp.put("dataNodeIP", dataNodeIP);
        
        JSONObject result = new JSONObject();
        try {
            UpgradeRequestHandler.pauseWorker(clientType, dataNodeIP);
            result.put(STATUS, SUCCESS);
            result.put(MESSAGE, "DataNode worker paused: " + dataNodeIP);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "L9 Upgrade: Failed to pause DataNode worker: " + dataNodeIP, ex);
            result.put(STATUS, ERROR);
            result.put(MESSAGE, ex.getMessage());
        }
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "pauseDataNodeWorker");
    }
    
    /**
     * Same shape as pauseDataNodeWorker, calling UpgradeRequestHandler.resumeWorker for the given
     * IP.
     */
    public void resumeDataNodeWorker(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String dataNodeIP = request.getParameter("dataNodeIP");
        
        if (dataNodeIP == null || dataNodeIP.isEmpty()) {
            sendErrorResponse(response, "dataNodeIP cannot be empty");
            return;
        }
        
        auditProp.put("clientType", String.valueOf(clientType));
        auditProp.put("dataNodeIP", dataNodeIP);
        
        JSONObject result = new JSONObject();
        try {
            UpgradeRequestHandler.resumeWorker(clientType, dataNodeIP);
            result.put(STATUS, SUCCESS);
            result.put(MESSAGE, "DataNode worker resumed: " + dataNodeIP);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "L9 Upgrade: Failed to resume DataNode worker: " + dataNodeIP, ex);
            result.put(STATUS, ERROR);
            result.put(MESSAGE, ex.getMessage());
        }
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "resumeDataNodeWorker");
    }
    
    /**
     * Same shape as pauseDataNodeWorker, calling UpgradeRequestHandler.stopWorker for the given
     * IP.
     */
    public void stopDataNodeWorker(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String dataNodeIP = request.getParameter("dataNodeIP");
        
        if (dataNodeIP == null || dataNodeIP.isEmpty()) {
            sendErrorResponse(response, "dataNodeIP cannot be empty");
            return;
        }
        
        auditProp.put("clientType", String.valueOf(clientType));
        auditProp.put("dataNodeIP", dataNodeIP);
        
        JSONObject result = new JSONObject();
        try {
            UpgradeRequestHandler.stopWorker(clientType, dataNodeIP);
            result.put(STATUS, SUCCESS);
            result.put(MESSAGE, "DataNode worker stopped: " + dataNodeIP);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "L9 Upgrade: Failed to stop DataNode worker: " + dataNodeIP, ex);
            result.put(STATUS, ERROR);
            result.put(MESSAGE, ex.getMessage());
        }
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "stopDataNodeWorker");
    }
    
    /**
     * Stops every DataNode worker for the client type through shutdownAll; no pause flag is
     * written, unlike pauseAllDataNodeWorkers.
     */
    public void stopAllDataNodeWorkers(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        
        auditProp.put("clientType", String.valueOf(clientType));
        
        JSONObject result = new JSONObject();
        try {
            UpgradeRequestHandler.shutdownAll(clientType);
            result.put(STATUS, SUCCESS);
            result.put(MESSAGE, "All DataNode workers stopped");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "L9 Upgrade: Failed to stop all DataNode workers", ex);
            result.put(STATUS, ERROR);
            result.put(MESSAGE, ex.getMessage());
        }
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "stopAllDataNodeWorkers");
    }
    
    /**
     * Reads the shared move lock; a read failure is logged and treated as no move, so callers go
     * ahead as if unlocked.
     */
    public static boolean isMoveInProgress() {
        try {
            return "true".equals(SearchMigrationUtil.getConfValue(CONF_MOVE_IN_PROGRESS, "false"));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Failed to get move in progress state", ex);
            return false;
        }
    }
    
    /**
     * Returns the service holding the move lock, or "" when none is recorded or the read fails.
     */
    public static String getMoveServiceName() {
        try {
            return SearchMigrationUtil.getConfValue(CONF_MOVE_SERVICE_NAME, "");
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Failed to get move service name", ex);
            return "";
        }
    }
    
    /**
     * A stored value that does not parse also ends in the catch and yields 0, as does a cleared
     * lock.
     */
    public static long getMoveStartTime() {
        try {
            String val = SearchMigrationUtil.getConfValue(CONF_MOVE_START_TIME, "0");
            return Long.parseLong(val);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Failed to get move start time", ex);
            return 0;
        }
    }
    
    /**
     * Returns the client type recorded with the move lock; 0 means cleared, unset or unreadable.
     */
    public static int getMoveClientType() {
        try {
            String val = SearchMigrationUtil.getConfValue(CONF_MOVE_CLIENT_TYPE, "0");
            return Integer.parseInt(val);
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Failed to get move client type", ex);
            return 0;
        }
    }
    
    /**
     * Writes the in-progress flag first, then the holder details. Clearing resets the service to
     * "", the start time to "0" and the client type to "0", which getGlobalPauseStatus turns into
     * an empty moveDC.
     */
    private void setMoveInProgress(int clientType, String serviceName, boolean inProgress) throws Exception {
        SearchMigrationUtil.updateConfValue(CONF_MOVE_IN_PROGRESS, String.valueOf(inProgress));
        if (inProgress) {
            SearchMigrationUtil.updateConfValue(CONF_MOVE_SERVICE_NAME, serviceName);
            SearchMigrationUtil.updateConfValue(CONF_MOVE_START_TIME, String.valueOf(System.currentTimeMillis()));
            SearchMigrationUtil.updateConfValue(CONF_MOVE_CLIENT_TYPE, String.valueOf(clientType));
        } else {
            SearchMigrationUtil.updateConfValue(CONF_MOVE_SERVICE_NAME, "");
            SearchMigrationUtil.updateConfValue(CONF_MOVE_START_TIME, "0");
            SearchMigrationUtil.updateConfValue(CONF_MOVE_CLIENT_TYPE, "0");
        }
    }
    
    /**
     * Writes the per-client-type paused flag and reason before calling pauseAllWorkers, so the
     * flag stays set even if that call throws; the reply then reports the error. A blank reason is
     * replaced with "Manual pause via UI" before being stored and audited.
     */
    public void pauseAllDataNodeWorkers(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String reason = request.getParameter("reason");
        
        if (reason == null || reason.trim().isEmpty()) {
            reason = "Manual pause via UI";
        }
        
        auditProp.put("clientType", String.valueOf(clientType));
        auditProp.put("reason", reason);
        
        JSONObject result = new JSONObject();
        try {
            SearchMigrationUtil.updateConfValue(CONF_DN_WORKERS_PAUSED + "-" + clientType, "true");
            SearchMigrationUtil.updateConfValue(CONF_DN_WORKERS_PAUSE_REASON + "-" + clientType, reason);
            
            UpgradeRequestHandler.pauseAllWorkers(clientType);
            
            result.put(STATUS, SUCCESS);
            result.put(MESSAGE, "All DataNode workers paused. No new DNs will be initialized until resumed.");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "L9 Upgrade: Failed to pause all DataNode workers", ex);
            result.put(STATUS, ERROR);
            result.put(MESSAGE, ex.getMessage());
        }
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "pauseAllDataNodeWorkers");
    }
    
    /**
     * The reason is optional and only audited; the stored flag becomes "false" and the stored
     * reason "" before resumeAllWorkers is called.
     */
    public void resumeAllDataNodeWorkers(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String reason = request.getParameter("reason");
        
        auditProp.put("clientType", String.valueOf(clientType));
        if (reason != null) {
            auditProp.put("reason", reason);
        }
        
        JSONObject result = new JSONObject();
        try {
            SearchMigrationUtil.updateConfValue(CONF_DN_WORKERS_PAUSED + "-" + clientType, "false");
            SearchMigrationUtil.updateConfValue(CONF_DN_WORKERS_PAUSE_REASON + "-" + clientType, "");
            
            UpgradeRequestHandler.resumeAllWorkers(clientType);
            
            result.put(STATUS, SUCCESS);
            result.put(MESSAGE, "All DataNode workers resumed. Timer task will now init new DNs.");
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "L9 Upgrade: Failed to resume all DataNode workers", ex);
            result.put(STATUS, ERROR);
            result.put(MESSAGE, ex.getMessage());
        }
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "resumeAllDataNodeWorkers");
    }
    
    /**
     * Read by getGlobalPauseStatus; a read failure is logged and treated as not paused.
     */
    public static boolean isDNWorkersPaused(int clientType) {
        try {
            return "true".equals(SearchMigrationUtil.getConfValue(CONF_DN_WORKERS_PAUSED + "-" + clientType, "false"));
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Failed to get DN workers pause state", ex);
            return false;
        }
    }
    
    /**
     * Returns the stored pause reason for the client type, or "" when unset or unreadable.
     */
    public static String getDNWorkersPauseReason(int clientType) {
        try {
            return SearchMigrationUtil.getConfValue(CONF_DN_WORKERS_PAUSE_REASON + "-" + clientType, "");
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Failed to get DN workers pause reason", ex);
            return "";
        }
    }
    
    /**
     * Sets the global pause flag and reason under keys suffixed with the client type, then asks
     * Controller.getInstance(clientType) to pause all schedulers. Flag and reason are written
     * first, so the stored state says paused even if pauseAllSchedulers throws.
     */
    public void pauseAllSchedulers(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String reason = request.getParameter("reason");
        
        if (reason == null || reason.trim().isEmpty()) {
            reason = "Manual pause via UI";
        }
        
        auditProp.put("clientType", String.valueOf(clientType));
        auditProp.put("reason", reason);
        
        JSONObject result = new JSONObject();
        try {
            SearchMigrationUtil.updateConfValue(CONF_GLOBAL_PAUSE + "-" + clientType, "true");
            SearchMigrationUtil.updateConfValue(CONF_PAUSE_REASON + "-" + clientType, reason);
            Controller controller = Controller.getInstance(clientType);
            controller.pauseAllSchedulers();
            
            result.put(STATUS, SUCCESS);
            result.put(MESSAGE, "All schedulers paused");
            LOGGER.log(Level.INFO, "L9 Upgrade: Manual pause for clientType={0}, reason={1}", new Object[]{clientType, reason});
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "L9 Upgrade: Failed to pause all schedulers", ex);
            result.put(STATUS, ERROR);
            result.put(MESSAGE, ex.getMessage());
        }
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "pauseAllSchedulers");
    }
    
    /**
     * Mirror of pauseAllSchedulers: the flag becomes "false" and the reason "" before the
     * Controller resumes its workers, and a blank reason defaults to "Manual resume via UI".
     */
    public void resumeAllWorkers(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String reason = request.getParameter("reason");
        
        if (reason == null || reason.trim().isEmpty()) {
            reason = "Manual resume via UI";
        }
        
        auditProp.put("clientType", String.valueOf(clientType));
        auditProp.put("reason", reason);
        
        JSONObject result = new JSONObject();
        try {
            SearchMigrationUtil.updateConfValue(CONF_GLOBAL_PAUSE + "-" + clientType, "false");
            SearchMigrationUtil.updateConfValue(CONF_PAUSE_REASON + "-" + clientType, "");
            Controller controller = Controller.getInstance(clientType);
            controller.resumeAllWorkers();
            
            result.put(STATUS, SUCCESS);
            result.put(MESSAGE, "All workers resumed");
            LOGGER.log(Level.INFO, "L9 Upgrade: Manual resume for clientType={0}, reason={1}", new Object[]{clientType, reason});
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "L9 Upgrade: Failed to resume all workers", ex);
            result.put(STATUS, ERROR);
            result.put(MESSAGE, ex.getMessage());
        }
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "resumeAllWorkers");
    }
    
    /**
     * Gathers the scheduler pause, DataNode-worker pause, move lock and failed account count into
     * one reply. The pause flags are read for the requested client type, while the move lock is
     * shared by all. moveElapsedSeconds is 0 when no move runs, and moveDC maps 2 to Main, 3 to DR
     * and anything else, including the cleared value 0, to "".
     */
    public void getGlobalPauseStatus(HttpServletRequest request, HttpServletResponse response) throws Exception {
        int clientType = getClientType(request);
        
        JSONObject result = new JSONObject();
        try {
            String pauseKey = CONF_GLOBAL_PAUSE + "-" + clientType;
            String reasonKey = CONF_PAUSE_REASON + "-" + clientType;
            
            boolean isSchedulerPaused = "true".equals(SearchMigrationUtil.getConfValue(pauseKey, "false"));
            String schedulerPauseReason = SearchMigrationUtil.getConfValue(reasonKey, "");
            
            boolean isDNWorkersPaused = isDNWorkersPaused(clientType);
            String dnWorkersPauseReason = getDNWorkersPauseReason(clientType);
            
            boolean isMoveInProg = isMoveInProgress();
            String moveServiceName = getMoveServiceName();
            long moveStartTime = getMoveStartTime();
            int moveClientType = getMoveClientType();
            long moveElapsedSecs = isMoveInProg ? (System.currentTimeMillis() - moveStartTime) / 1000 : 0;
            String moveDC = moveClientType == 2 ? "Main" : (moveClientType == 3 ? "DR" : "");
            
            UpgradeIndexBean upgradeBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
            int failedCount = upgradeBean.getFailedAccountCount();
            
            result.put(STATUS, SUCCESS);
            result.put("isPaused", isSchedulerPaused);
            result.put("pauseReason", schedulerPauseReason);
            result.put("isDNWorkersPaused", isDNWorkersPaused);
            result.put("dnWorkersPauseReason", dnWorkersPauseReason);
            result.put("failedCount", failedCount);
            result.put("isMoveInProgress", isMoveInProg);
            result.put("moveServiceName", moveServiceName);
            result.put("moveElapsedSeconds", moveElapsedSecs);
            result.put("moveClientType", moveClientType);
            result.put("moveDC", moveDC);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "L9 Upgrade: Failed to get global pause status", ex);
            result.put(STATUS, ERROR);
            result.put(MESSAGE, ex.getMessage());
        }
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "getGlobalPauseStatus");
    }
    
    /**
     * serviceName may be absent: it is then passed to markAllFailedAccountsForRetry as null and
     * audited as "ALL". The count the bean returns is sent back as retryCount and in the message.
     */
    public void retryAllFailedAccounts(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String serviceName = request.getParameter("serviceName");
        String reason = request.getParameter("reason");
        
        if (reason == null || reason.trim().isEmpty()) {
            reason = "Retry all failed accounts via UI";
        }
        
        auditProp.put("clientType", String.valueOf(clientType));
        auditProp.put("serviceName", serviceName != null ? serviceName : "ALL");
        auditProp.put("reason", reason);
        
        JSONObject result = new JSONObject();
        try {
            UpgradeIndexBean upgradeBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
            int retryCount = upgradeBean.markAllFailedAccountsForRetry(serviceName);
            
            result.put(STATUS, SUCCESS);
            result.put("retryCount", retryCount);
            result.put(MESSAGE, "Marked " + retryCount + " failed accounts for retry");
            LOGGER.log(Level.INFO, "L9 Upgrade: Retried {0} failed accounts for clientType={1}, service={2}, reason={3}", 
                new Object[]{retryCount, clientType, serviceName, reason});
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "L9 Upgrade: Failed to retry all failed accounts", ex);
            result.put(STATUS, ERROR);
            result.put(MESSAGE, ex.getMessage());
        }
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "retryAllFailedAccounts");
    }
    
    /**
     * serviceName, storeName and reason must all be non-blank. accountType "multi" in any letter
     * case selects the multi-chunk bean's deleteEntriesFromActiveAccountTable; any other value,
     * including a missing one, selects the single-chunk bean's deleteEntryFromActiveAccountTable.
     */
    public void removeAccountFromActive(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String serviceName = request.getParameter("serviceName");
        String storeName = request.getParameter("storeName");
        String accountType = request.getParameter("accountType");
        String reason = request.getParameter("reason");
        
        if (serviceName == null || serviceName.trim().isEmpty()) {
            sendErrorResponse(response, "serviceName is required");
            return;
        }
        
        if (storeName == null || storeName.trim().isEmpty()) {
            sendErrorResponse(response, "storeName is required");
            return;
        }
        
        if (reason == null || reason.trim().isEmpty()) {
            sendErrorResponse(response, "Reason is mandatory");
            return;
        }
        
        boolean isMultiChunk = "multi".equalsIgnoreCase(accountType);
        
        auditProp.put("clientType", String.valueOf(clientType));
        auditProp.put("serviceName", serviceName);
        auditProp.put("storeName", storeName);
        auditProp.put("accountType", isMultiChunk ? "multi" : "single");
        auditProp.put("reason", reason);
        
        JSONObject result = new JSONObject();
        try {
            if (isMultiChunk) {
                MultiChunkUpgradeBean multiBean = L4L9UpgradeUtil.getMultiChunkUpgradeBean(clientType);
                multiBean.deleteEntriesFromActiveAccountTable(serviceName, storeName);
                
                result.put(STATUS, SUCCESS);
                result.put(MESSAGE, "Removed multi-chunk account from active table: " + storeName);
                LOGGER.log(Level.INFO, "L9 Upgrade: Removed multi-chunk account from active: service={0}, store={1}, reason={2}", 
                    new Object[]{serviceName, storeName, reason});
            } else {
                UpgradeIndexBean singleBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
                singleBean.deleteEntryFromActiveAccountTable(serviceName, storeName);
                
                result.put(STATUS, SUCCESS);
                result.put(MESSAGE, "Removed single-chunk account from active table: " + storeName);
                LOGGER.log(Level.INFO, "L9 Upgrade: Removed single-chunk account from active: service={0}, store={1}, reason={2}", 
                    new Object[]{serviceName, storeName, reason});
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "L9 Upgrade: Failed to remove account from active table: " + storeName, ex);
            result.put(STATUS, ERROR);
            result.put(MESSAGE, ex.getMessage());
        }
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "removeAccountFromActive");
    }
    /**
     * Only reason is required; serviceName is passed through as given, possibly null, and is not
     * recorded in auditProp. accountType selects the bean with the same rule as
     * removeAccountFromActive.
     */
    public void removeAllAccountFromActive(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String accountType = request.getParameter("accountType");
        String reason = request.getParameter("reason");
        String serviceName = request.getParameter("serviceName");
        
        if (reason == null || reason.trim().isEmpty()) {
            sendErrorResponse(response, "Reason is mandatory");
            return;
        }
        
        boolean isMultiChunk = "multi".equalsIgnoreCase(accountType);
        
        auditProp.put("clientType", String.valueOf(clientType));
        auditProp.put("accountType", isMultiChunk ? "multi" : "single");
        auditProp.put("reason", reason);
        
        JSONObject result = new JSONObject();
        try {
            if (isMultiChunk) {
                MultiChunkUpgradeBean multiBean = L4L9UpgradeUtil.getMultiChunkUpgradeBean(clientType);
                multiBean.deleteAllEntriesFromActiveAccountTable(serviceName);
                
                result.put(STATUS, SUCCESS);
                result.put(MESSAGE, "Removed all multi-chunk accounts from active table for service: " + serviceName);
                LOGGER.log(Level.INFO, "L9 Upgrade: Removed all multi-chunk accounts from active for service={0}, reason={1}", new Object[]{serviceName, reason});
            } else {
                UpgradeIndexBean singleBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
                singleBean.deleteAllEntriesFromActiveAccountTable(serviceName);
                
                result.put(STATUS, SUCCESS);
                result.put(MESSAGE, "Removed all single-chunk accounts from active table for service: " + serviceName);
                LOGGER.log(Level.INFO, "L9 Upgrade: Removed all single-chunk accounts from active for service={0}, reason={1}", new Object[]{serviceName, reason});
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "L9 Upgrade: Failed to remove accounts from active table", ex);
            result.put(STATUS, ERROR);
            result.put(MESSAGE, ex.getMessage());
        }
        
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "removeAllAccountFromActive");
    }
    
    /**
     * Returns true for exactly the actions whose handlers receive auditProp from handleAction;
     * read-only actions such as the lists, counts and status queries return false. When adding an
     * action, this list and the switch in handleAction must be kept in step.
     */
    public boolean isAuditAction(String action) {
        switch (action) {
            case "addAccountsToEligible":
            case "moveAccountsToActive":
            case "startUpgradeForSingleChunkAccounts":
            case "startUpgradeForMultiChunkAccount":
            case "resumeSingleChunkUpgrade":
            case "resumeMultiChunkUpgrade":
            case "initiateSingleChunkUpgradeAsNewOperation":
            case "initiateMultiChunkUpgradeAsNewOperation":
            case "killSingleChunkMigration":
            case "killMultiChunkMigration":
            case "retryMultiChunkRename":
            case "revertMultiChunkRename":
            case "reinitAfterRestart":
            case "initDataNodeWorker":
            case "refreshDataNodeWorkers":
            case "pauseDataNodeWorker":
            case "resumeDataNodeWorker":
            case "stopDataNodeWorker":
            case "stopAllDataNodeWorkers":
            case "pauseAllDataNodeWorkers":
            case "resumeAllDataNodeWorkers":
            case "pauseAllSchedulers":
            case "resumeAllWorkers":
            case "retryAllFailedAccounts":
            case "loadAccountsFromDB":
            case "removeAccountFromActive":
            case "removeAllAccountFromActive":
                return true;
            default:
                return false;
        }
    }
    
    /**
     * Prefers a connection from the searchdb SlaveDataSource bean; if the lookup, the cast or
     * getConnection throws, it falls back to RelationalAPI's connection. Callers own the returned
     * connection and close it in finally.
     */
    private Connection getSearchDBConnection() throws Exception {
        try {
            return ((SlaveDataSource) BeanUtil.lookup("SlaveDataSource", "searchdb")).getConnection();
        } catch (Exception e) {
            LOGGER.log(Level.FINE, "SlaveDataSource not available, falling back to master connection");
            return RelationalAPI.getInstance().getConnection();
        }
    }
    
    private Map<Integer, Integer> getStateCountsGrouped(String tableName) throws Exception {
        return getStateCountsGrouped(tableName, null);
    }
    
    /**
     * One GROUP BY STATE query mapping each state code to its row count; null criteria means the
     * whole table. Each state occurs once because of the grouping, so put never overwrites an
     * earlier count.
     */
    private Map<Integer, Integer> getStateCountsGrouped(String tableName, Criteria criteria) throws Exception {
        Map<Integer, Integer> counts = new HashMap<>();
        Connection connection = null;
        try {
            connection = getSearchDBConnection();
            
            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(tableName));
            Column stateColumn = new Column(tableName, COL_STATE);
            Column countColumn = new Column(tableName, COL_STATE).count();
            countColumn.setColumnAlias("CNT");
            selectQuery.addSelectColumn(stateColumn);
            selectQuery.addSelectColumn(countColumn);
            selectQuery.setCriteria(criteria);
            selectQuery.setGroupByClause(new GroupByClause(Collections.singletonList(stateColumn)));
            
            DataSet ds = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (ds.next()) {
                int state = ((Number) ds.getValue(COL_STATE)).intValue();
                int count = ((Number) ds.getValue("CNT")).intValue();
                counts.put(state, count);
            }
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
        return counts;
    }
    
    private JSONArray fetchPaginatedRows(String tableName, Criteria criteria, int offset, int pageSize, String[] columns) throws Exception {
        return fetchPaginatedRows(tableName, criteria, offset, pageSize, columns, null, false);
    }
    
    /**
     * Selects only the named columns with the given offset and page size, optionally ordered by
     * sortColumn; SortColumn receives !sortDesc, so sortDesc=true passes false. Each row becomes a
     * JSONObject keyed by column name, with SQL nulls stored as JSONObject.NULL so every requested
     * key is present.
     */
    private JSONArray fetchPaginatedRows(String tableName, Criteria criteria, int offset, int pageSize, String[] columns, String sortColumn, boolean sortDesc) throws Exception {
        Connection connection = null;
        try {
            connection = getSearchDBConnection();
            
            RelationalAPI relationalAPI = RelationalAPI.getInstance();
            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(tableName));
            selectQuery.setCriteria(criteria);
            selectQuery.setRange(new Range(offset, pageSize));
            
            for (String col : columns) {
                selectQuery.addSelectColumn(new Column(tableName, col));
            }
            
            if (sortColumn != null && !sortColumn.isEmpty()) {
                SortColumn sc = new SortColumn(new Column(tableName, sortColumn), !sortDesc);
                selectQuery.addSortColumn(sc);
            }
            
            DataSet ds = relationalAPI.executeQuery(selectQuery, connection);
            
            JSONArray arr = new JSONArray();
            while (ds.next()) {
                JSONObject obj = new JSONObject();
                for (String col : columns) {
                    Object val = ds.getValue(col);
                    obj.put(col, val != null ? val : JSONObject.NULL);
                }
                arr.put(obj);
            }
            ds.close();
            return arr;
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }
    
    /**
     * Returns null when neither filter is given, which the query helpers pass to setCriteria as no
     * filter; otherwise the service criterion, the store criterion or both joined with and.
     * Callers adding more criteria check for null before calling and().
     */
    private Criteria buildFilterCriteria(String tableName, String serviceName, String storeName) {
        Criteria criteria = null;
        if (serviceName != null && !serviceName.isEmpty()) {
            criteria = new Criteria(new Column(tableName, SERVICE_NAME), serviceName, 0);
        }
        if (storeName != null && !storeName.isEmpty()) {
            Criteria storeCriteria = new Criteria(new Column(tableName, STORE_NAME), storeName, 0);
            criteria = criteria != null ? criteria.and(storeCriteria) : storeCriteria;
        }
        return criteria;
    }
    
    /**
     * Builds one JSONObject of counters per service from six grouped queries, with keys
     * singleChunkEligible, multiChunkEligible, notStarted, inProgress, completed and failed, each
     * present only when a query returned a group for it. Both completed tables and completed
     * states in the active tables add into the same completed key.
     */
    private JSONObject getServiceBreakdown(String[] eligibleTables, String[] activeTables, String[] completedTables) throws Exception {
        Map<String, JSONObject> serviceMap = new LinkedHashMap<>();
        
        addServiceCounts(serviceMap, eligibleTables[0], "singleChunkEligible");
        addServiceCounts(serviceMap, eligibleTables[1], "multiChunkEligible");
        
        addActiveServiceCounts(serviceMap, activeTables[0]);
        addActiveServiceCounts(serviceMap, activeTables[1]);
        
        addServiceCounts(serviceMap, completedTables[0], "completed");
        addServiceCounts(serviceMap, completedTables[1], "completed");
        
        JSONObject result = new JSONObject();
        for (Map.Entry<String, JSONObject> entry : serviceMap.entrySet()) {
            result.put(entry.getKey(), entry.getValue());
        }
        return result;
    }
    
    /**
     * Adds each service's row count under key to any value already stored there, so calling it for
     * both completed tables sums them. Example: 3 single-chunk and 2 multi-chunk completed rows
     * for one service give completed 5.
     */
    private void addServiceCounts(Map<String, JSONObject> serviceMap, String tableName, String key) throws Exception {
        Connection connection = null;
        try {
            connection = getSearchDBConnection();
            
            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(tableName));
            Column serviceColumn = new Column(tableName, SERVICE_NAME);
            Column countColumn = new Column(tableName, SERVICE_NAME).count();
            countColumn.setColumnAlias("CNT");
            selectQuery.addSelectColumn(serviceColumn);
            selectQuery.addSelectColumn(countColumn);
            selectQuery.setGroupByClause(new GroupByClause(Collections.singletonList(serviceColumn)));
            
            DataSet ds = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (ds.next()) {
                String serviceName = (String) ds.getValue(SERVICE_NAME);
                int count = ((Number) ds.getValue("CNT")).intValue();
                
                serviceMap.computeIfAbsent(serviceName, k -> new JSONObject());
                serviceMap.get(serviceName).put(key, serviceMap.get(serviceName).optInt(key, 0) + count);
            }
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }
    
    /**
     * Groups by service and state and adds each count to notStarted, inProgress, completed or
     * failed; a state in none of those is left out of the breakdown. Counts are per row, so a
     * multi-chunk store adds one per chunk.
     */
    private void addActiveServiceCounts(Map<String, JSONObject> serviceMap, String tableName) throws Exception {
        Connection connection = null;
        try {
            connection = getSearchDBConnection();
            
            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(tableName));
            Column serviceColumn = new Column(tableName, SERVICE_NAME);
            Column stateColumn = new Column(tableName, COL_STATE);
            Column countColumn = new Column(tableName, COL_STATE).count();
            countColumn.setColumnAlias("CNT");
            selectQuery.addSelectColumn(serviceColumn);
            selectQuery.addSelectColumn(stateColumn);
            selectQuery.addSelectColumn(countColumn);
            selectQuery.setGroupByClause(new GroupByClause(Arrays.asList(serviceColumn, stateColumn)));
            
            DataSet ds = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            while (ds.next()) {
                String serviceName = (String) ds.getValue(SERVICE_NAME);
                int state = ((Number) ds.getValue(COL_STATE)).intValue();
                int count = ((Number) ds.getValue("CNT")).intValue();
                
                serviceMap.computeIfAbsent(serviceName, k -> new JSONObject());
                JSONObject serviceObj = serviceMap.get(serviceName);
                
                if (state == UpgradeState.UPGRADE_NOT_STARTED.getState()) {
                    serviceObj.put("notStarted", serviceObj.optInt("notStarted", 0) + count);
                } else if (arrayContains(IN_PROGRESS_STATES, state)) {
                    serviceObj.put("inProgress", serviceObj.optInt("inProgress", 0) + count);
                } else if (arrayContains(COMPLETED_STATES, state)) {
                    serviceObj.put("completed", serviceObj.optInt("completed", 0) + count);
                } else if (arrayContains(FAILED_STATES, state)) {
                    serviceObj.put("failed", serviceObj.optInt("failed", 0) + count);
                }
            }
        } finally {
            if (connection != null) {
                connection.close();
            }
        }
    }
    
    /**
     * Counts matching rows with a COUNT over STORE_NAME aliased CNT; a result set with no row
     * yields 0. The DataSet is closed before the connection.
     */
    private int getRowCount(String tableName, Criteria criteria) throws Exception {
        Connection connection = null;
        DataSet ds = null;
        try {
            connection = getSearchDBConnection();
            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(tableName));
            Column countColumn = new Column(tableName, STORE_NAME).count();
            countColumn.setColumnAlias("CNT");
            selectQuery.addSelectColumn(countColumn);
            selectQuery.setCriteria(criteria);
            ds = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            if (ds.next()) {
                return ((Number) ds.getValue("CNT")).intValue();
            }
            return 0;
        } finally {
            if (ds != null) {
                ds.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }
    
    /**
     * Counts distinct STORE_NAME values among matching rows, which turns the per-chunk multi-chunk
     * tables into store counts. Service is not part of the distinct key.
     */
    private int getDistinctStoreCount(String tableName, Criteria criteria) throws Exception {
        Connection connection = null;
        DataSet ds = null;
        try {
            connection = getSearchDBConnection();
            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(tableName));
            Column distinctCountColumn = new Column(tableName, STORE_NAME).distinct().count();
            distinctCountColumn.setColumnAlias("CNT");
            selectQuery.addSelectColumn(distinctCountColumn);
            selectQuery.setCriteria(criteria);
            ds = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
            if (ds.next()) {
                return ((Number) ds.getValue("CNT")).intValue();
            }
            return 0;
        } finally {
            if (ds != null) {
                ds.close();
            }
            if (connection != null) {
                connection.close();
            }
        }
    }
    
    /**
     * Returns one row per SERVICE_NAME and STORE_NAME with CHUNK_COUNT as the number of rows in
     * the group, sorted by store name with flag true (the value fetchPaginatedRows passes when
     * sortDesc is false) and paged by offset and pageSize. The connection belongs to the caller
     * and is left open.
     */
    private JSONArray fetchGroupedStoreStatusRows(Connection connection, String tableName, Criteria criteria, boolean completedTable, int offset, int pageSize) throws Exception {
        SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(tableName));
        Column serviceColumn = new Column(tableName, SERVICE_NAME);
        Column storeColumn = new Column(tableName, STORE_NAME);
        Column chunkCountColumn = new Column(tableName, STORE_NAME).count();
        chunkCountColumn.setColumnAlias("CHUNK_COUNT");
        
        selectQuery.addSelectColumn(serviceColumn);
        selectQuery.addSelectColumn(storeColumn);
        selectQuery.addSelectColumn(chunkCountColumn);
        
        // Completed tables have no state to aggregate, so MIN and MAX of STATE are only selected
        // for the active table, and completed groups are stamped UPGRADE_COMPLETED below.
        if (!completedTable) {
            Column minStateColumn = Column.createFunction("MIN", new Object[]{new Column(tableName, COL_STATE)});
            minStateColumn.setColumnAlias("MIN_STATE");
            Column maxStateColumn = Column.createFunction("MAX", new Object[]{new Column(tableName, COL_STATE)});
            maxStateColumn.setColumnAlias("MAX_STATE");
            selectQuery.addSelectColumn(minStateColumn);
            selectQuery.addSelectColumn(maxStateColumn);
        }
        
        selectQuery.setCriteria(criteria);
        selectQuery.setGroupByClause(new GroupByClause(Arrays.asList(serviceColumn, storeColumn)));
        selectQuery.addSortColumn(new SortColumn(storeColumn, true));
        selectQuery.setRange(new Range(offset, pageSize));
        
        DataSet dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
        JSONArray rows = new JSONArray();
        while (dataSet.next()) {
            JSONObject row = new JSONObject();
            row.put(SERVICE_NAME, dataSet.getValue(SERVICE_NAME));
            row.put(STORE_NAME, dataSet.getValue(STORE_NAME));
            row.put("CHUNK_COUNT", dataSet.getValue("CHUNK_COUNT"));
            
            int aggState;
            if (completedTable) {
                aggState = UpgradeState.UPGRADE_COMPLETED.getState();
            } else {
                // MIN and MAX come back as driver-specific types, so they are read through their
                // text form and parsed.
                int minState = Integer.parseInt(dataSet.getValue("MIN_STATE").toString());
                int maxState = Integer.parseInt(dataSet.getValue("MAX_STATE").toString());
                
                // A store takes its maximum chunk state if that is a failed state, otherwise its
                // minimum; the middle branch also yields the minimum. Only the two extremes are
                // examined, so a failed state strictly between them does not show. With all chunks
                // in one state, minimum equals maximum and that state is used.
                if (arrayContains(FAILED_STATES, maxState)) {
                    aggState = maxState;
                } else if (arrayContains(FAILED_STATES, minState)) {
                    aggState = minState;
                } else {
                    aggState = minState;
                }
            }
            row.put(COL_STATE, aggState);
            rows.put(row);
        }
        dataSet.close();
        return rows;
    }
    
    /**
     * Counts stores, not chunks, per aggregate state using the same minimum and maximum rule as
     * fetchGroupedStoreStatusRows. Example: three stores aggregating to states A, A and B give
     * {A:2, B:1}. The caller owns and closes the connection.
     */
    private Map<Integer, Integer> getGroupedStoreStateCounts(Connection connection, String tableName, Criteria criteria) throws Exception {
        Map<Integer, Integer> counts = new HashMap<>();
        SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(tableName));
        Column serviceColumn = new Column(tableName, SERVICE_NAME);
        Column storeColumn = new Column(tableName, STORE_NAME);
        Column minStateColumn = Column.createFunction("MIN", new Object[]{new Column(tableName, COL_STATE)});
        minStateColumn.setColumnAlias("MIN_STATE");
        Column maxStateColumn = Column.createFunction("MAX", new Object[]{new Column(tableName, COL_STATE)});
        maxStateColumn.setColumnAlias("MAX_STATE");
        
        selectQuery.addSelectColumn(serviceColumn);
        selectQuery.addSelectColumn(storeColumn);
        selectQuery.addSelectColumn(minStateColumn);
        selectQuery.addSelectColumn(maxStateColumn);
        selectQuery.setCriteria(criteria);
        selectQuery.setGroupByClause(new GroupByClause(Arrays.asList(serviceColumn, storeColumn)));
        
        DataSet dataSet = RelationalAPI.getInstance().executeQuery(selectQuery, connection);
        
        while (dataSet.next()) {
            int minState = Integer.parseInt(dataSet.getValue("MIN_STATE").toString());
            int maxState = Integer.parseInt(dataSet.getValue("MAX_STATE").toString());
            
            int aggState;
            if (arrayContains(FAILED_STATES, maxState)) {
                aggState = maxState;
            } else if (arrayContains(FAILED_STATES, minState)) {
                aggState = minState;
            } else {
                aggState = minState;
            }
            counts.merge(aggState, 1, Integer::sum);
        }
        
        dataSet.close();
        return counts;
    }
    
    /**
     * Client type 2 selects the Main table; any other value, including 3, selects the DR table.
     * The same rule holds for every table-name helper below.
     */
    private String getEligibleTableName(int clientType) {
        return clientType == 2 ? "LuceneUpgradeEligibleAccountsMain" : "LuceneUpgradeEligibleAccountsDR";
    }
    
    private String getMultiChunkEligibleTableName(int clientType) {
        return clientType == 2 ? "LuceneUpgradeMultiChunkEligibleAccountsMain" : "LuceneUpgradeMultiChunkEligibleAccountsDR";
    }
    
    private String getSingleChunkActiveTableName(int clientType) {
        return clientType == 2 ? "LuceneUpgradeSingleChunkActiveAccountsMain" : "LuceneUpgradeSingleChunkActiveAccountsDR";
    }
    
    private String getMultiChunkActiveTableName(int clientType) {
        return clientType == 2 ? "LuceneUpgradeMultiChunkActiveAccountsMain" : "LuceneUpgradeMultiChunkActiveAccountsDR";
    }
    
    /**
     * Index 0 is the single-chunk table and index 1 the multi-chunk table, the order
     * getUpgradeOverviewCounts and getServiceBreakdown index by.
     */
    private String[] getEligibleTableNames(int clientType) {
        return new String[]{getEligibleTableName(clientType), getMultiChunkEligibleTableName(clientType)};
    }
    
    private String[] getActiveTableNames(int clientType) {
        return new String[]{getSingleChunkActiveTableName(clientType), getMultiChunkActiveTableName(clientType)};
    }
    
    private String getSingleChunkCompletedTableName(int clientType) {
        return clientType == 2 ? "LuceneUpgradeSingleChunkCompletedAccountsMain" : "LuceneUpgradeSingleChunkCompletedAccountsDR";
    }
    
    private String getMultiChunkCompletedTableName(int clientType) {
        return clientType == 2 ? "LuceneUpgradeMultiChunkCompletedAccountsMain" : "LuceneUpgradeMultiChunkCompletedAccountsDR";
    }
    
    private String[] getCompletedTableNames(int clientType) {
        return new String[]{getSingleChunkCompletedTableName(clientType), getMultiChunkCompletedTableName(clientType)};
    }
    
    /**
     * Decides whether a requested state is served from the completed table; every completed row is
     * reported as UPGRADE_COMPLETED, so either completed code lists all completed rows.
     */
    private boolean isCompletedState(int state) {
        return arrayContains(COMPLETED_STATES, state);
    }
    
    /**
     * Defaults to 2 when the parameter is absent or empty; a non-numeric value throws
     * NumberFormatException, which handleAction turns into an error reply.
     */
    private int getClientType(HttpServletRequest request) {
        String param = request.getParameter("clientType");
        if (param != null && !param.isEmpty()) {
            return Integer.parseInt(param);
        }
        return 2;
    }
    
    /**
     * Unlike getClientType, a non-numeric value falls back to the default instead of failing the
     * request; "abc" for pageSize gives 15.
     */
    private int getIntParam(HttpServletRequest request, String name, int defaultValue) {
        String val = request.getParameter(name);
        if (val != null && !val.isEmpty()) {
            try {
                return Integer.parseInt(val);
            } catch (NumberFormatException e) {
                return defaultValue;
            }
        }
        return defaultValue;
    }
    
    /**
     * Linear scan; the state arrays hold only a few codes each.
     */
    private boolean arrayContains(int[] arr, int val) {
        for (int v : arr) {
            if (v == val) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Writes status error with the message, under the name l9UpgradeError whatever the action was.
     */
    private void sendErrorResponse(HttpServletResponse response, String message) throws Exception {
        JSONObject result = new JSONObject();
        result.put(STATUS, ERROR);
        result.put(MESSAGE, message);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "l9UpgradeError");
    }
    
    /**
     * Logs the full stack trace as text at SEVERE, then replies with only ex.getMessage(), which
     * is null for exceptions created without a message.
     */
    private void sendError(Exception ex, String exMsg, HttpServletResponse response) throws Exception {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        ex.printStackTrace(pw);
        LOGGER.log(Level.SEVERE, "{0} :: {1}", new Object[]{exMsg, sw.toString()});
        sendErrorResponse(response, ex.getMessage());
    }
    
    /**
     * Flag for the load thread in this JVM, shared by all handler instances because it is static;
     * volatile makes the thread's writes visible to request threads. The thread sets it when it
     * starts running and clears it in its finally block.
     */
    private static volatile boolean isL9DbLoadRunning = false;
    
    /**
     * Starts the background load of accounts for one service, or resumes an interrupted one. It
     * refuses while this JVM's load thread runs, and asks for confirmation with status
     * CONFIRM_REQUIRED before discarding another service's pending offset unless
     * forceRestart=true.
     */
    public void loadAccountsFromDB(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        int clientType = getClientType(request);
        String serviceName = request.getParameter("serviceName");
        boolean forceRestart = "true".equals(request.getParameter("forceRestart"));
        
        if (serviceName == null || serviceName.trim().isEmpty()) {
            sendErrorResponse(response, "serviceName is required");
            return;
        }
        
        auditProp.put("serviceName", serviceName);
        auditProp.put("clientType", String.valueOf(clientType));
        
        if (isL9DbLoadRunning) {
            sendErrorResponse(response, "DB load is already in progress. Check status.");
            return;
        }
        
        boolean wasTriggered = "true".equals(SearchMigrationUtil.getConfValue(L9_DB_LOAD_TRIGGERED, "false"));
        int existingOffset = Integer.parseInt(SearchMigrationUtil.getConfValue(L9_DB_LOAD_OFFSET, "0"));
        String existingService = SearchMigrationUtil.getConfValue(L9_DB_LOAD_SERVICE, "");
        
        // Example: a load for service A stopped at offset 500 with the triggered flag still true;
        // a request for B without forceRestart gets CONFIRM_REQUIRED with pendingService A and
        // pendingOffset 500.
        boolean hasDifferentServicePending = wasTriggered && existingOffset > 0 && !serviceName.equals(existingService) && !existingService.isEmpty();
        
        if (hasDifferentServicePending && !forceRestart) {
            JSONObject result = new JSONObject();
            result.put(STATUS, "CONFIRM_REQUIRED");
            result.put(MESSAGE, "There is an interrupted load for service '" + existingService + "' at offset " + existingOffset + 
                       ". Loading '" + serviceName + "' will discard that progress. Use forceRestart=true to proceed.");
            result.put("pendingService", existingService);
            result.put("pendingOffset", existingOffset);
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "loadAccountsFromDB");
            return;
        }
        
        // Resume needs the triggered flag still "true", but the thread's finally sets it to
        // "false" after success and failure alike, so this holds only when an earlier run stopped
        // before reaching its finally, for example when the process ended mid-load. forceRestart
        // always starts from 0.
        boolean isResume = wasTriggered && existingOffset > 0 && serviceName.equals(existingService) && !forceRestart;
        
        if (isResume) {
            auditProp.put("resumeFromOffset", String.valueOf(existingOffset));
            LOGGER.log(Level.INFO, "L9 DB Load: Resuming from offset {0} for service {1}", 
                new Object[]{existingOffset, serviceName});
        } else {
            // A fresh start zeroes offset, total and loaded so getDBLoadStatus does not show the
            // previous run's progress.
            SearchMigrationUtil.updateConfValue(L9_DB_LOAD_OFFSET, "0");
            SearchMigrationUtil.updateConfValue(L9_DB_LOAD_TOTAL_ROWS, "0");
            SearchMigrationUtil.updateConfValue(L9_DB_LOAD_CURRENT_LOADED, "0");
        }
        
        // These are written before the thread starts because the thread reads the service and
        // client type back from conf, not from the request.
        SearchMigrationUtil.updateConfValue(L9_DB_LOAD_TRIGGERED, "true");
        SearchMigrationUtil.updateConfValue(L9_DB_LOAD_SERVICE, serviceName);
        SearchMigrationUtil.updateConfValue(L9_DB_LOAD_CLIENT_TYPE, String.valueOf(clientType));
        
        startL9DbLoadThread(isResume ? existingOffset : 0);
        
        JSONObject result = new JSONObject();
        result.put(STATUS, SUCCESS);
        if (isResume) {
            result.put(MESSAGE, "DB load resumed from offset " + existingOffset + " for service: " + serviceName);
        } else {
            result.put(MESSAGE, "DB load started for service: " + serviceName);
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "loadAccountsFromDB");
    }
    
    /**
     * percentage uses integer division and is left out when totalRows is 0: 250 loaded of 1000
     * gives 25, 999 of 1000 gives 99. canResume mirrors the resume condition in loadAccountsFromDB
     * without the service match. Conf values that are not numbers throw and end in handleAction's
     * error reply.
     */
    public void getDBLoadStatus(HttpServletRequest request, HttpServletResponse response) throws Exception {
        JSONObject result = new JSONObject();
        
        boolean triggeredInDb = "true".equals(SearchMigrationUtil.getConfValue(L9_DB_LOAD_TRIGGERED, "false"));
        int totalRows = Integer.parseInt(SearchMigrationUtil.getConfValue(L9_DB_LOAD_TOTAL_ROWS, "0"));
        int currentLoaded = Integer.parseInt(SearchMigrationUtil.getConfValue(L9_DB_LOAD_CURRENT_LOADED, "0"));
        int offset = Integer.parseInt(SearchMigrationUtil.getConfValue(L9_DB_LOAD_OFFSET, "0"));
        String serviceName = SearchMigrationUtil.getConfValue(L9_DB_LOAD_SERVICE, "");
        
        result.put("totalRows", totalRows);
        result.put("currentLoaded", currentLoaded);
        result.put("offset", offset);
        result.put("serviceName", serviceName);
        
        if (totalRows > 0) {
            int percentage = (currentLoaded * 100) / totalRows;
            result.put("percentage", percentage);
        }
        
        result.put("isRunning", isL9DbLoadRunning);
        
        boolean canResume = !isL9DbLoadRunning && triggeredInDb && offset > 0;
        result.put("canResume", canResume);
        
        String lastRunTime = SearchMigrationUtil.getConfValue(L9_DB_LOAD_LAST_RUN_TIME, "0");
        if (!"0".equals(lastRunTime)) {
            result.put("lastRunTime", Long.parseLong(lastRunTime));
        }
        
        result.put(STATUS, SUCCESS);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, result, "getDBLoadStatus");
    }
    
    /**
     * Runs the load on a new thread named L9-DB-Load-Thread and returns at once, so the HTTP reply
     * does not wait for it. The thread reads service and client type from conf, records the run's
     * start time, and lets loadAccountsFromStoreNameDetails report progress through the callback.
     */
    private void startL9DbLoadThread(int startOffset) {
        Thread loadThread = new Thread(() -> {
            try {
                isL9DbLoadRunning = true;
                LOGGER.log(Level.INFO, "L9 Upgrade DB Load: Started from offset {0}", startOffset);
                
                String serviceName = SearchMigrationUtil.getConfValue(L9_DB_LOAD_SERVICE, "").trim();
                int clientType = Integer.parseInt(SearchMigrationUtil.getConfValue(L9_DB_LOAD_CLIENT_TYPE, "0"));
                
                UpgradeIndexBean upgradeBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
                
                SearchMigrationUtil.updateConfValue(L9_DB_LOAD_LAST_RUN_TIME, String.valueOf(System.currentTimeMillis()));
                
                // An empty stored service name is passed as null.
                int totalLoaded = upgradeBean.loadAccountsFromStoreNameDetails(
                    serviceName.isEmpty() ? null : serviceName, 
                    startOffset, 
                    (loaded, total, currentOffset) -> {
                        try {
                            SearchMigrationUtil.updateConfValue(L9_DB_LOAD_TOTAL_ROWS, String.valueOf(total));
                            SearchMigrationUtil.updateConfValue(L9_DB_LOAD_CURRENT_LOADED, String.valueOf(loaded));
                            SearchMigrationUtil.updateConfValue(L9_DB_LOAD_OFFSET, String.valueOf(currentOffset));
                        } catch (Exception ex) {
                            LOGGER.log(Level.WARNING, "L9 DB Load: Failed to update progress", ex);
                        }
                    }
                );
                
                LOGGER.log(Level.INFO, "L9 Upgrade DB Load: Completed. Total loaded: {0}", totalLoaded);
                
                // Resetting the offset after success keeps a finished run from being offered for
                // resume; after a failure the last reported offset stays stored.
                SearchMigrationUtil.updateConfValue(L9_DB_LOAD_OFFSET, "0");
                
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "L9 Upgrade DB Load: Failed", ex);
            } finally {
                // Cleared on every exit path so a new load can be started, and the triggered flag
                // is reset to "false" with it.
                isL9DbLoadRunning = false;
                try {
                    SearchMigrationUtil.updateConfValue(L9_DB_LOAD_TRIGGERED, "false");
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "L9 DB Load: Failed to clear triggered flag", ex);
                }
            }
        }, "L9-DB-Load-Thread");
        
        loadThread.start();
    }
}
