/*
 * Finds search index stores that have gone unused, queues them for deletion, and later schedules
 * stores that come back into use for reindexing. Loading picks rows from DFSIndexStoreNameDetails
 * that are older than a cutoff and hands each batch to InActiveAccountsMgmtBean inside its own
 * transaction. Deletion reads candidate rows through the same bean, may ask each service to
 * confirm them over HTTP, then runs one DeleteRunnable per store on a shared thread pool that
 * writes a status back to InactiveAccountsInfo. Reactivation takes a Redis lock per store and
 * service, and reActivateAccounts then triggers reindex callbacks within a per-service offline
 * limit.
 */
package com.adventnet.zoho.search.mgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.InActiveAccountsMgmtBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.bean.SGStatsBean;
import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.core.thread.ZSThreadPool;
import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.util.HttpResponseHolder;
import com.adventnet.zoho.search.util.RedisLock;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, so the thread pool and its wait interval are shared by every caller in
 * the JVM.
 */
public class InactiveAccountsHandler {

    /**
     * Map key holding the InactiveAccountsInfo row id; deleteInactiveAccounts casts its value to a
     * primitive long, so a missing or non-Long value fails there.
     */
    private static final String ID = "ID";
    private static final Logger LOGGER = Logger.getLogger(InactiveAccountsHandler.class.getName());

    /**
     * Milliseconds slept while the pool queue is at its limit; deleteInactiveAccounts also adds it
     * to the total queue wait time it logs.
     */
    static int waitTimeForQueue = 200;

    /**
     * Pool registered under the name "InactiveAccountsHandler"; both the delete tasks and the
     * queue-size checks use this one instance.
     */
    static ZSThreadPool threadPool = ExecutorsManager.subscribe("InactiveAccountsHandler");
    /**
     * Read once when the class loads, so a later resize through checkAndChangeThreadPoolSize does
     * not change this value.
     */
    public static int threadCount = threadPool.getCorePoolSize();

    /**
     * Synchronized so that concurrent resize requests do not interleave; the pool is resized only
     * when the requested core size differs from the current one.
     */
    public static synchronized void checkAndChangeThreadPoolSize(int newSize) throws InterruptedException {
        if(threadPool.getCorePoolSize() !=  newSize) {
            ExecutorsManager.changeThreadCount("InactiveAccountsHandler", newSize);
        }
    }

    /**
     * Marks a bounded number of batches of stale stores as inactive, one transaction per batch,
     * and pauses between batches.
     */
    public static void findAndLoadInactiveAccounts() throws Exception {
        String enabledServicesConf = SearchMigrationUtil.getConfValue("inactive-account-load-enabled-services", "");

        String[] enabledServices = enabledServicesConf.split(",");
        // An empty setting splits into one blank element, which skips the whole run; only the
        // first element is checked for blank.
        if (enabledServices.length != 0 && !enabledServices[0].trim().isEmpty()) {
            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");

            int validityInMonths = Integer.parseInt(SearchMigrationUtil.getConfValue("inactive-accounts-validity-in-months", "" + SearchGridConstants.inactiveAccountsValidityInMonths));
            // Values under three months are raised to three and written back, so a setting of 1
            // becomes 3 both for this run and in the stored setting.
            if(validityInMonths < 3) {
                validityInMonths = 3;
                SearchMigrationUtil.updateConfValue("inactive-accounts-validity-in-months", validityInMonths+"");
            }
            // The cutoff is the current time minus the validity period, for example three months
            // before now; rows used or modified before it qualify.
            Calendar validFrom = Calendar.getInstance();
            validFrom.add(Calendar.MONTH, (-validityInMonths));
            long lastSearchedTime = validFrom.getTimeInMillis();
            LOGGER.log(Level.INFO, "Going to load old inactive users from {0} months", new Object[]{validityInMonths});

            SGMgmtBean beanForSearchDB = (SGMgmtBean)BeanUtil.lookup("SGMgmtBean", "searchdb");
            // The row count is taken once before the loop and is not refreshed while batches are
            // processed.
            int noOfRows = beanForSearchDB.getNoOfRowsByCriteria("DFSIndexStoreNameDetails", getInactiveAccountsCriteria(lastSearchedTime, enabledServices));
            int maxIterationCount = Integer.parseInt(SearchMigrationUtil.getConfValue("inactive-load-scheduler-one-time-iteration-count", "" + SearchGridConstants.inactiveLoadSchedulerMaxIteration));

            int iterationCount = 1;
            // Each batch query reads from position zero, not from offset; offset and
            // iterationCount only bound how many batches run, for example at most
            // maxIterationCount batches even when noOfRows is larger.
            for(int offset = 0; offset < noOfRows && iterationCount <= maxIterationCount ; offset=offset+SearchGridConstants.noOfInactiveRowsToRead, iterationCount++) {
                Transaction t = null;
                TransactionManager tm = DataAccess.getTransactionManager();
                try {
                    // Any transaction already open on this thread is suspended so that each batch
                    // commits or rolls back on its own, and it is resumed in the finally block.
                    t = tm.suspend();
                    tm.begin();
                    ArrayList<HashMap<String, String>> inactiveAccountsList = getInactiveAccountsData(persistence, lastSearchedTime, enabledServices);
                    addInactiveDetailsInTable(persistence,inactiveAccountsList);
                    tm.commit();
                } catch (Exception e) {
                    // A failed batch is rolled back and the exception is rethrown, which stops all
                    // remaining batches.
                    tm.rollback();
                    throw e;
                } finally {
                    if (t != null) {
                        tm.resume(t);
                    }
                }
                // The sleep setting is read again for each batch, so a change takes effect on the
                // next batch without a restart.
                long perBatchLoadSleep = Long.parseLong(SearchMigrationUtil.getConfValue("inactive-per-batch-load-sleep", "" + SearchGridConstants.perBatchLoadSleep));
                Thread.sleep(perBatchLoadSleep);
            }
            LOGGER.log(Level.INFO, "Load inactive data completed {0}", new Object[]{noOfRows});
        }
    }

    public static void addInactiveDetailsInTable(Persistence persistence, ArrayList<HashMap<String, String>> inactiveAccountsList) throws Exception {
        InActiveAccountsMgmtBean inActiveAccountsMgmtBean = (InActiveAccountsMgmtBean) BeanUtil.lookup("InActiveAccountsMgmtBean", "searchdb");
        inActiveAccountsMgmtBean.addInactiveDetailsInTable(persistence, inactiveAccountsList);
    }

    /**
     * Reads at most noOfInactiveRowsToRead qualifying rows and reduces each row to a map holding
     * only its SERVICE_NAME and STORE_NAME.
     */
    private static ArrayList<HashMap<String, String>> getInactiveAccountsData(Persistence persistence, long lastSearchedTime, String[] enabledServices) throws Exception {
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DFSIndexStoreNameDetails"));
        selectQuery.addSelectColumn(new Column("DFSIndexStoreNameDetails", "*"));
        selectQuery.setCriteria(getInactiveAccountsCriteria(lastSearchedTime, enabledServices));
        selectQuery.setRange(new Range(0, SearchGridConstants.noOfInactiveRowsToRead));
        // Adds a sort column to the query when SearchGridUtil decides the table needs one, so that
        // the ranged read is ordered.
        SearchGridUtil.checkAndAppendSortColumn(selectQuery, "DFSIndexStoreNameDetails");

        ArrayList<HashMap<String,String>> dataMapList = new ArrayList<>();
        DataObject dataObject = persistence.get(selectQuery);
        Iterator it = dataObject.getRows("DFSIndexStoreNameDetails");
        while (it.hasNext()) {
            Row row = (Row) it.next();

            // Each map is an anonymous HashMap subclass filled in its initializer, capturing the
            // current row.
            dataMapList.add(new HashMap<String,String>() {{
                put("SERVICE_NAME", (String)row.get("SERVICE_NAME"));
                put("STORE_NAME", (String)row.get("STORE_NAME"));
            }});

        }
        return dataMapList;
    }

    /**
     * The rules are: service in the enabled list, not already flagged inactive, and both
     * SEARCH_USED_TIME and MODIFIED_TIME either null or earlier than the cutoff.
     */
    private static Criteria getInactiveAccountsCriteria(long lastSearchedTime, String[] enabledServices) {
        Criteria criteria = new Criteria(new Column("DFSIndexStoreNameDetails", "SERVICE_NAME"), enabledServices, Criteria.IN);
        criteria = criteria.and(new Criteria(new Column("DFSIndexStoreNameDetails", "IS_INACTIVE_ACCOUNT"), false, Criteria.EQUAL));

        // A null time counts as stale, so a store with no recorded search use still qualifies when
        // its modified time also qualifies.
        criteria = criteria.and(new Criteria(new Column("DFSIndexStoreNameDetails", "SEARCH_USED_TIME"), null, Criteria.EQUAL).or(new Criteria(new Column("DFSIndexStoreNameDetails", "SEARCH_USED_TIME"), lastSearchedTime, Criteria.LESS_THAN)));
        criteria = criteria.and(new Criteria(new Column("DFSIndexStoreNameDetails", "MODIFIED_TIME"), null, Criteria.EQUAL).or(new Criteria(new Column("DFSIndexStoreNameDetails", "MODIFIED_TIME"), lastSearchedTime, Criteria.LESS_THAN)));
        return criteria;
    }

    public static void retryInactiveDeletionFailed() throws Exception {
        InActiveAccountsMgmtBean inActiveAccountsMgmtBean = (InActiveAccountsMgmtBean) BeanUtil.lookup("InActiveAccountsMgmtBean","searchdb");
        inActiveAccountsMgmtBean.retryInactiveDeletionFailed();
    }

    /**
     * Runs a bounded number of delete batches: each batch is fetched, optionally confirmed by its
     * service, then every row is handed to the pool, pacing on queue capacity and on a stop flag.
     */
    public static void deleteInactiveAccounts() throws Exception {
        String enabledServicesConf = SearchMigrationUtil.getConfValue("inactive-account-delete-enabled-services", "");
        String[] enabledServices = enabledServicesConf.split(",");
        if (enabledServices.length != 0 && !enabledServices[0].trim().isEmpty()) {
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT","searchdb");

            SGMgmtBean beanForSearchDB = (SGMgmtBean)BeanUtil.lookup("SGMgmtBean", "searchdb");
            // The candidate count comes from criteria built by InActiveAccountsMgmtBean and is
            // fixed for the whole run.
            int noOfRows = beanForSearchDB.getNoOfRowsByCriteria("InactiveAccountsInfo", getInactiveDeleteCriteria(enabledServices));

            int maxIterationCount = Integer.parseInt(SearchMigrationUtil.getConfValue("inactive-delete-scheduler-one-time-iteration-count", "" + SearchGridConstants.inactiveDeleteSchedulerMaxIteration));

            // startTime times the whole run, start times each fetch and validation step, and
            // waitTime adds up the pauses spent on a full queue.
            long start, startTime = System.currentTimeMillis(), waitTime=0;
            int counter=0;
            int iterationCount = 1;
            // As in loading, offset only caps the number of batches; each fetch is made without an
            // offset.
            for(int offset = 0; offset < noOfRows && iterationCount <= maxIterationCount; offset=offset+SearchGridConstants.noOfInactiveRowsToDelete, iterationCount++) {
                start = System.currentTimeMillis();
                ArrayList<HashMap<String,Object>> inactiveAccountsList = getFromInactiveAccountsInfo(persistence,enabledServices);
                LOGGER.log(Level.INFO, "Time taken to fetch accounts from InactiveAccountsInfo table - {0} ms, rows fetched for deletion - {1}",
                        new Object[]{System.currentTimeMillis()-start, inactiveAccountsList.size()});
                start = System.currentTimeMillis();
                // Rows the service does not confirm, or whose service validation throws, are
                // dropped from this batch here.
                inactiveAccountsList = validateInActiveAccounts(inactiveAccountsList);
                LOGGER.log(Level.INFO, "Time taken to validate inactive accounts - {0} ms",
                        new Object[]{System.currentTimeMillis() - start});
                counter+=inactiveAccountsList.size();
                // An empty batch ends the run at once, before waiting for running tasks and before
                // the completion log.
                if(inactiveAccountsList.isEmpty()) {
                    return;
                }
                for (HashMap<String, Object> inactiveDataMap : inactiveAccountsList) {
                    // Retries the same row until the queue has room or the stop flag is set; break
                    // moves on to the next row.
                    while (true) {
                        // Setting is-inactive-delete-interrupted to true stops queuing on the next
                        // check; tasks already queued still run.
                        if(Boolean.parseBoolean(SearchMigrationUtil.getConfValue("is-inactive-delete-interrupted", "false"))) {
                            LOGGER.log(Level.INFO, "Inactive delete interrupted");
                            return;
                        }

                        // Queue size and remaining capacity go to ExecutorsManager, which decides
                        // whether the queue is too full to add another task.
                        if (!ExecutorsManager.isQueueMaxLimitReached(threadPool.getQueue().size(), threadPool.getQueue().remainingCapacity())) {
                            String storeName = (String) inactiveDataMap.get("STORE_NAME");
                            String serviceName = (String) inactiveDataMap.get("SERVICE_NAME");
                            long id = (long) inactiveDataMap.get(ID);

                            // Status 8 is written before the task is queued; the task later
                            // overwrites it with 1 on success, 2 when trashing keeps returning
                            // false, or 3 when it keeps throwing.
                            updateStatusInInactiveAccountsInfo(persistence, id, 8);

                            // Deletion runs on a pool thread, so this loop does not wait for it
                            // and task failures are only logged by the task.
                            threadPool.execute(new DeleteRunnable(serviceName, storeName, id));
                            int sleepTime = Integer.parseInt(SearchMigrationUtil.getConfValue("inactive delete-sleep-per-row", "50"));
                            Thread.sleep(sleepTime);
                            long perDeleteSleep = Long.parseLong(SearchMigrationUtil.getConfValue("inactive-per-parallel-delete-sleep", ""+SearchGridConstants.inactivePerParallelDeleteSleep));
                            Thread.sleep(perDeleteSleep);
                            break;
                        } else {
                            // With the queue full the row is not skipped; the loop sleeps and
                            // checks again, and the stop flag is also checked on each pass.
                            Thread.sleep(waitTimeForQueue);
                            waitTime = waitTime + waitTimeForQueue;
                        }
                    }
                }
            }
            // Polls every second until no pool thread is busy, so the final log covers tasks
            // started by this run; tasks still queued but not yet started are not counted.
            while (threadPool.getActiveCount() > 0) {
                Thread.sleep(1000);
            }
            LOGGER.log(Level.INFO, "Inactive deletion completed, Time taken to complete the inactive deletion for {0} accounts is {1} ms and queue waited time is {2} ms", new Object[]{counter, (System.currentTimeMillis() - startTime), waitTime});
        }
    }

    /**
     * Groups rows by service and, only for services listed in
     * inactive-accounts-validation-enabled-services, keeps the rows that the service reports as
     * safe to drop.
     */
    private static ArrayList<HashMap<String, Object>> validateInActiveAccounts(ArrayList<HashMap<String, Object>> inactiveAccountsList) throws Exception {
        ArrayList<String> inActiveAccountsValidationEnabledServices = new ArrayList<>(Arrays.asList(SearchMigrationUtil.getConfValue("inactive-accounts-validation-enabled-services", "").split(",")));
        // A blank setting returns the input list unchanged, so every row is deleted without
        // confirmation.
        if(inActiveAccountsValidationEnabledServices.isEmpty() || inActiveAccountsValidationEnabledServices.get(0).trim().isEmpty()) {
            return inactiveAccountsList;
        }
        // After grouping, the result follows the HashMap iteration order of services, not the
        // input order.
        HashMap<String, ArrayList<HashMap<String, Object>>> serviceVsInValidAccounts = getServiceVsInActiveAccountsMap(inactiveAccountsList);
        ArrayList<HashMap<String, Object>> resultList = new ArrayList<>();
        for(Map.Entry<String, ArrayList<HashMap<String, Object>>> entry : serviceVsInValidAccounts.entrySet()) {
            try {
                String serviceName = entry.getKey();
                ArrayList<HashMap<String, Object>> inActiveAccountsListFromMap = entry.getValue();

                long time = System.currentTimeMillis();
                // Store names are sent in chunks; each full chunk is validated and a new array is
                // started for the next chunk.
                if (inActiveAccountsValidationEnabledServices.contains(serviceName)) {
                    JSONArray inActiveAccountsList = new JSONArray();
                    JSONArray inActiveAccountsInfoArray;
                    for (HashMap<String, Object> inActiveAccountMap : inActiveAccountsListFromMap) {
                        String storeName = (String) inActiveAccountMap.get("STORE_NAME");
                        inActiveAccountsList.put(storeName);
                        // The threshold is read again for each store and capped at 500; for
                        // example a setting of 800 becomes 500.
                        int validateAccountsThresholdCount = Integer.parseInt(SearchMigrationUtil.getConfValue("inactive-accounts-validation-call-threshold", "100"));
                        validateAccountsThresholdCount=Math.min(validateAccountsThresholdCount, 500);
                        // With a threshold of 100 and 250 stores, calls are made at 100 and 200
                        // stores, and the remaining 50 are sent after the loop.
                        if (inActiveAccountsList.length() % validateAccountsThresholdCount == 0) {
                            inActiveAccountsInfoArray = getInActiveAccountsFromService(serviceName, inActiveAccountsList);
                            checkAndAddInActiveAccounts(serviceName, inActiveAccountsInfoArray, resultList, inActiveAccountsListFromMap);
                            inActiveAccountsList = new JSONArray();
                        }
                    }
                    // Sends the final partial chunk, which is also the only call when a service
                    // has fewer stores than the threshold.
                    if (!inActiveAccountsList.isEmpty()) {
                        inActiveAccountsInfoArray = getInActiveAccountsFromService(serviceName, inActiveAccountsList);
                        checkAndAddInActiveAccounts(serviceName, inActiveAccountsInfoArray, resultList, inActiveAccountsListFromMap);
                    }
                    LOGGER.log(Level.SEVERE, "Inactive Accounts validation time for the service {0}, Accounts Count {1}, Time taken {2} ms ", new Object[]{serviceName, inActiveAccountsListFromMap.size(), (System.currentTimeMillis() - time) });
                } else {
                    // Services not listed for validation pass all of their rows through unchanged.
                    resultList.addAll(inActiveAccountsListFromMap);
                }
            }
            catch (Exception ex) {
                // An exception loses the whole service group from the result, including chunks
                // already confirmed in resultList before it was thrown, so those stores are not
                // deleted in this run.
                LOGGER.log(Level.SEVERE, "Exception occurred for inactive accounts validation call for service "+entry.getKey(), ex);
            }
        }
        return resultList;
    }

    /**
     * Buckets rows by SERVICE_NAME, creating each service list on first use; a null service name
     * becomes its own key.
     */
    private static HashMap<String, ArrayList<HashMap<String, Object>>> getServiceVsInActiveAccountsMap(ArrayList<HashMap<String, Object>> inactiveAccountsList) {
        HashMap<String, ArrayList<HashMap<String, Object>>> serviceVsInValidAccounts = new HashMap<>();
        for(HashMap<String, Object> inActiveAccount : inactiveAccountsList) {
            String serviceName = (String) inActiveAccount.get("SERVICE_NAME");
            serviceVsInValidAccounts.computeIfAbsent(serviceName, k -> new ArrayList<>()).add(inActiveAccount);
        }
        return serviceVsInValidAccounts;
    }

    /**
     * Each response entry with can_drop_index true is matched back to its original row and added
     * to resultList; entries with false are collected and passed on to deleteActiveUsers.
     */
    private static void checkAndAddInActiveAccounts(String serviceName, JSONArray inActiveAccountsInfoArray, ArrayList<HashMap<String, Object>> resultList, ArrayList<HashMap<String, Object>> inActiveAccountsListFromMap) throws Exception {
        List<String> activeUsersList = new ArrayList<>();
        for (int i = 0; i < inActiveAccountsInfoArray.length(); i++) {
            JSONObject inActiveAccountObj = inActiveAccountsInfoArray.getJSONObject(i);
            boolean canDropIndex = inActiveAccountObj.getBoolean("can_drop_index");
            String storeName = inActiveAccountObj.getString("store_name");
            if (canDropIndex) {
                // A store name in the response that is not in this group's rows is ignored; rows
                // that the response leaves out are never added.
                HashMap<String, Object> inActiveAccountMap = getInActiveAccountInfoMap(storeName, inActiveAccountsListFromMap);
                if (inActiveAccountMap != null) {
                    resultList.add(inActiveAccountMap);
                }
            } else {
                activeUsersList.add(storeName);
            }
        }

        LOGGER.log(Level.INFO, "InActive Accounts API Response, ServiceName: {0}, Response: {1}", new Object[]{serviceName, inActiveAccountsInfoArray});

        // Only stores the service marked as not droppable are passed on, and nothing is called
        // when there are none.
        if(!activeUsersList.isEmpty()) {
            deleteActiveUsers(serviceName, activeUsersList);
        }
    }

    private static void deleteActiveUsers(String serviceName, List<String> activeUsersList) throws Exception {
        InActiveAccountsMgmtBean inActiveAccountsMgmtBean = (InActiveAccountsMgmtBean) BeanUtil.lookup("InActiveAccountsMgmtBean","searchdb");
        inActiveAccountsMgmtBean.deleteActiveUsers(serviceName,activeUsersList);
    }

    /**
     * Linear scan returning the first row whose STORE_NAME equals storeName, or null when none
     * matches; a row with a null store name throws on equals.
     */
    private static HashMap<String, Object> getInActiveAccountInfoMap(String storeName, ArrayList<HashMap<String, Object>> inActiveAccountsListFromMap) {
        for (HashMap<String, Object> inActiveAccountMap : inActiveAccountsListFromMap) {
            final String storeNameFromMap = (String)inActiveAccountMap.get("STORE_NAME");
            if(storeNameFromMap.equals(storeName)) {
                return inActiveAccountMap;
            }
        }
        return null;
    }

    /**
     * Asks the service to judge a chunk of store names through the validate_inactive_accounts
     * operation and returns its decoded JSON array, throwing on any status other than 200.
     */
    private static JSONArray getInActiveAccountsFromService(String serviceName, JSONArray inActiveAccountsList) throws Exception {
        SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean","searchdb");
        HashMap<String,String> paramMap = new HashMap<>();
        // The JSON array of store names is URL-encoded as a single parameter value.
        paramMap.put("inactive_accounts", URLEncoder.encode(inActiveAccountsList.toString(),SearchGridUtil.ENCONDING));
        // The service name is added as a parameter only when the per-service setting formed from
        // serviceName and the includeServicNameInAgentParams suffix is true.
        if(Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName+"-" + SearchGridConstants.includeServicNameInAgentParams, "false"))) {
            paramMap.put("service_name", serviceName);
        }

        HttpResponseHolder httpResponseHolder = sgMgmtBean.doOperationInService(serviceName, "validate_inactive_accounts",paramMap,null, null);
        int responseCode = httpResponseHolder.getResponseCode();

        // Only status 200 is accepted; every other code, including other 2xx codes, goes to the
        // error branch.
        if(responseCode==HttpURLConnection.HTTP_OK)
        {
            String jsonString = httpResponseHolder.getResJSONStr();
            LOGGER.log(Level.FINER, "json object in tojson is {0}", jsonString);
            // The body is URL-decoded before parsing, so the service is expected to return a
            // URL-encoded JSON array.
            String decodedJSONString = URLDecoder.decode(jsonString, SearchGridUtil.ENCONDING);
            return new JSONArray(decodedJSONString);
        }
        else
        {
            String errorStr = httpResponseHolder.getResJSONStr();
            // A null body is replaced with a fixed message so the thrown exception always carries
            // text.
            if(errorStr == null) {
                errorStr = "InputStream or ErrorStream from HttpURLConnection is null";
            }
            LOGGER.log(Level.SEVERE, "Error  while getting inactive accounts from service:  Response code is {0}\nError is {1}", new Object[]{responseCode, errorStr});
            throw new Exception(errorStr);
        }
    }

    /**
     * Carries one store's service name, store name and InactiveAccountsInfo row id from the
     * queuing loop to a pool thread.
     */
    static class DeleteRunnable implements Runnable {

        String serviceName;
        String storeName;
        long id;

        public DeleteRunnable(String serviceName, String storeName, long id) {
            this.serviceName = serviceName;
            this.storeName = storeName;
            this.id = id;
        }

        @Override
        public void run() {
            // Exceptions are caught and logged so they do not escape into the pool thread.
            try {
                delete(storeName, serviceName, id);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while DeleteRunnable inactive delete", e);
            }
        }
    }

    /**
     * Trashes all of a store's indexes, retrying on false results and on exceptions, and records
     * the outcome status for row id.
     */
    private static void delete(String storeName, String serviceName, long id) throws Exception {
        long start = System.currentTimeMillis();
        int retryCount=0;
        while (true) {
            // Persistence is looked up again on every attempt, including retries.
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            try {
                // A true result records status 1 and ends the loop.
                boolean isTrashed = TrashIndexHandler.handleAllIndex(serviceName, storeName);

                if(isTrashed) {
                    updateStatusInInactiveAccountsInfo(persistence, id, 1);

                    LOGGER.log(Level.INFO, "Deleted user, storeName: {0}, serviceName: {1}, overAllTimeTaken: {2} ms", new Object[]{storeName, serviceName, System.currentTimeMillis() - start});
                    break;
                }

                else {
                    retryCount++;
                    // False results and exceptions share retryCount; with a maximum of 3, the
                    // first two failures sleep one second and retry, and the third writes the
                    // final status, so at most three attempts run.
                    if(retryCount < SearchGridConstants.inactiveDeleteMaxRetry) {
                        Thread.sleep(1000);
                        continue;
                    }
                    updateStatusInInactiveAccountsInfo(persistence, id, 2);
                    String msg = "Exception while deleting data for storeName: "+storeName+" , serviceName: "+serviceName + " ::: retry: " +retryCount;
                    LOGGER.log(Level.SEVERE, msg);
                    break;
                }
            }catch (Exception e) {
                // Only file-system exceptions are logged here on every attempt; other exceptions
                // are logged only once retries run out.
                if(e instanceof FSException){
                    LOGGER.log(Level.SEVERE, "Exception while trashing inactive", e);
                    // Error code 96 adds a 30 second pause before the usual one second retry
                    // sleep.
                    if(((FSException)e).getErrorCode() == 96){
                        Thread.sleep(30000);
                    }
                }
                retryCount++;
                if(retryCount < SearchGridConstants.inactiveDeleteMaxRetry) {
                    Thread.sleep(1000);
                    continue;
                }
                // Status 3 marks that retries ran out through exceptions, as opposed to status 2
                // when trashing kept returning false.
                updateStatusInInactiveAccountsInfo(persistence, id, 3);
                String msg = "Exception while deleting data for storeName: "+storeName+" , serviceName: "+serviceName + " ::: retry: " +retryCount;
                LOGGER.log(Level.SEVERE, msg, e);
                break;
            }
        }

    }

    /**
     * Returns the next batch of InactiveAccountsInfo rows for the enabled services, each as a map
     * with ID, SERVICE_NAME and STORE_NAME keys used by the delete loop.
     */
    private static ArrayList<HashMap<String, Object>> getFromInactiveAccountsInfo(Persistence persistence, String[] enabledServices) throws Exception {
        InActiveAccountsMgmtBean inActiveAccountsMgmtBean = (InActiveAccountsMgmtBean) BeanUtil.lookup("InActiveAccountsMgmtBean", "searchdb");
        return inActiveAccountsMgmtBean.getFromInactiveAccountsInfo(persistence,enabledServices);
    }

    /**
     * Writes a numeric status to the InactiveAccountsInfo row with the given id, using the
     * caller's Persistence.
     */
    private static void updateStatusInInactiveAccountsInfo(Persistence persistence, long id, int status) throws Exception {
        InActiveAccountsMgmtBean inActiveAccountsMgmtBean = (InActiveAccountsMgmtBean) BeanUtil.lookup("InActiveAccountsMgmtBean", "searchdb");
        inActiveAccountsMgmtBean.updateStatusInInactiveAccountsInfo(persistence,id,status);
    }


    /**
     * Supplies the criteria used to count delete candidates, kept in the bean.
     */
    private static Criteria getInactiveDeleteCriteria(String[] enabledServices) throws Exception {
        InActiveAccountsMgmtBean inActiveAccountsMgmtBean = (InActiveAccountsMgmtBean) BeanUtil.lookup("InActiveAccountsMgmtBean", "searchdb");
        return inActiveAccountsMgmtBean.getInactiveDeleteCriteria(enabledServices);
    }


    /**
     * Moves a store that was flagged inactive into the reindex queue, guarded by a Redis lock per
     * store and service.
     */
    public static void checkAndAddForReindex(String serviceName,String storeName) throws Exception{
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
        boolean lock = false;
        String redisKey = storeName+"_"+serviceName;
        // The lock value is the current time; insertLock returns false when the key is already
        // held.
        lock =  RedisLock.insertLock("inactive_reindex_lock_table",redisKey,""+System.currentTimeMillis());
        // When the lock is not acquired the call returns without doing anything, so concurrent
        // calls for the same store do not both queue it.
        if(lock) {
            try {
            if (isInactiveAccount(persistence, serviceName, storeName)) {
                Transaction t = null;
                TransactionManager tm = DataAccess.getTransactionManager();
                try {
                    // Adding the reindex row and removing the inactive record share one
                    // transaction, so either both happen or neither does.
                    t = tm.suspend();
                    tm.begin();
                    // Status 0 is the starting state that reActivateAccounts later moves to 1 on
                    // success or 2 on failure.
                    addToInactiveReindex(persistence, serviceName, storeName, 0);
                    deleteReactivatedAccount(persistence, serviceName, storeName);
                    LOGGER.log(Level.INFO, "Inactive Account :: Reactivated serviceName - {0}, storeName - {1}", new Object[]{serviceName, storeName});
                    tm.commit();
                } catch (Exception e) {
                    tm.rollback();
                    throw e;
                } finally {
                    if (t != null) {
                        tm.resume(t);
                    }
                }
            }
            } finally {
                // The lock is released even when the inactive check or the transaction throws.
                RedisLock.removeLock("inactive_reindex_lock_table",redisKey);
            }
        }
    }

    /**
     * Reports whether the bean has the store recorded as inactive for this service.
     */
    public static boolean isInactiveAccount(Persistence persistence, String serviceName, String storeName) throws Exception{
        InActiveAccountsMgmtBean inActiveAccountsMgmtBean = (InActiveAccountsMgmtBean) BeanUtil.lookup("InActiveAccountsMgmtBean", "searchdb");
        return inActiveAccountsMgmtBean.isInactiveAccount(persistence,serviceName,storeName);
    }

    private static void deleteReactivatedAccount(Persistence persistence, String serviceName, String storeName) throws Exception {
        InActiveAccountsMgmtBean inActiveAccountsMgmtBean = (InActiveAccountsMgmtBean) BeanUtil.lookup("InActiveAccountsMgmtBean", "searchdb");
        inActiveAccountsMgmtBean.deleteReactivatedAccount(persistence,serviceName,storeName);
    }

    private static void addToInactiveReindex(Persistence persistence, String serviceName, String storeName, int status) throws Exception {
        InActiveAccountsMgmtBean inActiveAccountsMgmtBean = (InActiveAccountsMgmtBean) BeanUtil.lookup("InActiveAccountsMgmtBean", "searchdb");
        inActiveAccountsMgmtBean.addToInactiveReindex(persistence, serviceName,storeName,status);
    }


    /**
     * For each enabled service, triggers reindex callbacks for queued stores, only up to the room
     * left under the offline account limit, retrying each store and pausing after every attempt.
     */
    public static void reActivateAccounts() throws Exception {
        String enabledServicesConf = SearchMigrationUtil.getConfValue("inactive-account-reindex-callback-enabled-services", "");
        String[] enabledServices = enabledServicesConf.split(",");
        if (enabledServices.length != 0 && !enabledServices[0].trim().isEmpty()) {
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            SGMgmtBean beanForSearchDB = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
            SGStatsBean sgStatsBean = (SGStatsBean) BeanUtil.lookup("SGStatsBean", "searchdb");

            // The limit is trimmed before parsing, so surrounding spaces in the setting are
            // allowed.
            int maxAccountReactivateCallbacksAtOnce = Integer.parseInt(SearchMigrationUtil.getConfValue("offline-max-reactivate-accounts-limit", "250").trim());
            for(String serviceName : enabledServices) {
                // Counts the service's documents in state 2 through SGStatsBean, which this method
                // treats as accounts currently offline.
                int accountsCountInOffline = sgStatsBean.getServiceDocuments(null, serviceName, 2);
                //reindex callback only while the offline accounts count is below the configured limit
                if(accountsCountInOffline < maxAccountReactivateCallbacksAtOnce) {
                    // With a limit of 250 and 200 offline, at most 50 stores are fetched; a
                    // service at or above the limit is skipped.
                    int accountsLimit = maxAccountReactivateCallbacksAtOnce - accountsCountInOffline;
                    HashSet<String> storeNameToReindexCallback = getToBeReindexAccountsData(persistence, serviceName, accountsLimit);
                    for (String storeName : storeNameToReindexCallback) {
                        int retryCount = 0;
                        while (true) {
                            try {
                                // A true result records status 1 for the store and moves to the
                                // next one.
                                boolean isSuccess = beanForSearchDB.reIndexingForUser(serviceName, storeName);
                                if (isSuccess) {
                                    updateStatusInInactiveReindexTable(persistence, serviceName, storeName, 1);
                                    LOGGER.log(Level.INFO, "Inactive Account :: serviceName - {0}, storeName - {1}", new Object[]{serviceName, storeName});
                                    break;
                                }
                                    // A false result retries at once, with only the finally sleep
                                    // in between; after inactiveReindexMaxRetry attempts status 2
                                    // is written.
                                    retryCount++;
                                    if (retryCount < SearchGridConstants.inactiveReindexMaxRetry) {
                                        continue;
                                    }
                                    updateStatusInInactiveReindexTable(persistence, serviceName, storeName, 2);
                                    String msg = "Failed while reindex callback for storeName: " + storeName + " , serviceName: " + serviceName + " ::: retry: " + retryCount;
                                    LOGGER.log(Level.SEVERE, msg);
                            } catch (Exception e) {
                                // Exceptions share the same retry count as false results, so the
                                // total number of attempts per store stays bounded.
                                retryCount++;
                                if (retryCount < SearchGridConstants.inactiveReindexMaxRetry) {
                                    continue;
                                }
                                updateStatusInInactiveReindexTable(persistence, serviceName, storeName, 2);
                                String msg = "Exception while reindex callback for storeName: " + storeName + " , serviceName: " + serviceName + " ::: retry: " + retryCount;
                                LOGGER.log(Level.SEVERE, msg, e);
                                break;
                            } finally {
                                // The finally block runs after every attempt, including those that
                                // continue, so each callback is followed by this pause.
                                long perReindexCallbackSleep = Long.parseLong(SearchMigrationUtil.getConfValue("inactive-per-account-reindex-callback-sleep", "" + SearchGridConstants.perAccountReindexCallbackSleep));
                                Thread.sleep(perReindexCallbackSleep);
                            }
                            // Reached only after the last failed attempt without an exception,
                            // ending the retries for this store.
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns up to accountLimit distinct store names waiting for a reindex callback for the
     * service.
     */
    private static HashSet<String> getToBeReindexAccountsData(Persistence persistence, String serviceName, int accountLimit) throws Exception{
        InActiveAccountsMgmtBean inActiveAccountsMgmtBean = (InActiveAccountsMgmtBean)BeanUtil.lookup("InActiveAccountsMgmtBean", "searchdb");
        return inActiveAccountsMgmtBean.getToBeReindexAccountsData(persistence,serviceName,accountLimit);
    }

    /**
     * Delegates the retry of failed reindex callbacks to the bean.
     */
    public static void retryReindexCallbackFailed() throws Exception {
        InActiveAccountsMgmtBean inActiveAccountsMgmtBean = (InActiveAccountsMgmtBean) BeanUtil.lookup("InActiveAccountsMgmtBean", "searchdb");
        inActiveAccountsMgmtBean.retryReindexCallbackFailed();
    }

    /**
     * Writes the reindex status for a store and service, using the caller's Persistence.
     */
    private static void updateStatusInInactiveReindexTable(Persistence persistence, String serviceName, String storeName,int status) throws Exception {
        InActiveAccountsMgmtBean inActiveAccountsMgmtBean = (InActiveAccountsMgmtBean) BeanUtil.lookup("InActiveAccountsMgmtBean", "searchdb");
        inActiveAccountsMgmtBean.updateStatusInInactiveReindexTable(persistence,serviceName,storeName,status);
    }

    /**
     * Delegates recording of a finished reindex for a store and service to the bean.
     */
    public static void updateReindexCompletedAccount(String serviceName, String storeName) throws Exception {
        InActiveAccountsMgmtBean inActiveAccountsMgmtBean = (InActiveAccountsMgmtBean) BeanUtil.lookup("InActiveAccountsMgmtBean", "searchdb");
        inActiveAccountsMgmtBean.updateReindexCompletedAccount(serviceName, storeName);
    }

}
