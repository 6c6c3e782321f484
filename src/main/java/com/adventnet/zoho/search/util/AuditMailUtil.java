/*
 * Builds HTML alert mails about the search indexing pipeline and sends them through MailUtil,
 * usually to the ERROR_NOTIFY_EMAIL system property and sometimes to a per-service override. The
 * reports cover failed, stuck or delayed accounts, long-held locks, change overloads, latency,
 * validation failures, inactive-account activity, docs-count mismatches and single events. The
 * larger reports gather rows from tables, lock tables and beans into JSONArray lists, render them
 * as HTML tables and then mail them. Several reports store a last-sent time in the CONFIG group of
 * FrameworkRedisUtil, and isMailSendingAllowed and some reports read it back to throttle repeats
 * or to set the start of the next reporting window. Most collectors log and swallow their own
 * exceptions, so a failing source shortens a report instead of cancelling it.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Function;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.IAMUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.SlaveDataSource;
import com.adventnet.zoho.search.admin.DiagnosticsUtil;
import com.adventnet.zoho.search.admin.UserObject;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.bean.DeltaIndexCleanupBean;
import com.adventnet.zoho.search.bean.InActiveAccountsMgmtBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.index.IndexOperationLock;
import com.adventnet.zoho.search.index.IndexOperationLockTableData;
import com.adventnet.zoho.search.index.Lock;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.migration.InconsistentBlockCopier;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.migration.ValidateDocsCountResObject;
import com.adventnet.zoho.search.util.SearchGridConstants.QUEUETYPE;
import com.zoho.conf.Configuration;

import java.sql.Connection;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AuditMailUtil
{
    private static final Logger LOGGER = Logger.getLogger(AuditMailUtil.class.getName());
    /**
     * US-locale number formatter shared by the docs-count report, so counts get comma grouping:
     * 1234567 prints as 1,234,567.
     */
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance(Locale.US);
    /**
     * Mail is triggered to check for stopped accounts, delayed accounts and failed retry indexes
     */
    public void sendAuditMailForFailedIndexes() throws Exception
    {
        LOGGER.log(Level.INFO, "In sendAuditMailForFailedIndexes");

        try
        {
            // jsonArr collects every finding for the combined mail, and serviceMap groups the same
            // JSONObject instances by SERVICE_NAME for the per-service mails. The collectors below
            // fill both in place, and each one logs and swallows its own exceptions, so one
            // failing source only shortens the report.
            JSONArray jsonArr = new JSONArray();
            HashMap<String, JSONArray> serviceMap = new HashMap<String, JSONArray>();
            // The counter limit (default 2) filters the retry table and is also passed on to the
            // mail builder. A non-numeric config value throws here, before anything is collected,
            // and the outer catch logs it and rethrows it.
            int errorCounter = Integer.parseInt(SearchGridUtil.getConfValue("audit-failed-counter-limit", "2"));
            Criteria crit = new Criteria(new Column("RetryIndexLockDetails", "COUNTER"),errorCounter,4);
            getRetryFailedAccountDetails("RetryIndexLockDetails", crit, jsonArr,serviceMap);
            // LockDetailsTable is read with no criteria, so every row in it is reported.
            getFailedAccountDetails("LockDetailsTable", jsonArr,serviceMap);
            // A lock table with more entries than this limit (default 5000) sets off a separate
            // warning mail. Lock findings go into jsonArr only, with an empty SERVICE_NAME, so
            // they appear in the combined mail and never in a per-service one.
            int lockErrorCounter = Integer.parseInt(SearchGridUtil.getConfValue("audit-index-lock-counter-limit", "5000"));
            getFailedDetailsInLockTable(jsonArr, lockErrorCounter);
            getFailedOfflineAccountDetetails(jsonArr,serviceMap);
            // Delay findings carry no ERROR_CODE or ERROR_TIME, so the mail builder shows -1 and
            // an empty time cell for them.
            getDelayAccounts(jsonArr,serviceMap);
            if(jsonArr.length() != 0)
            {
                // The combined mail goes out first, and then the time is stored under
                // accounts-failed-notified-previously-at. sendMailForRetryFailedIndexes catches
                // its own exceptions, so the time is stored even when that send fails.
                sendMailForRetryFailedIndexes(jsonArr, errorCounter, false, SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"));
                FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "accounts-failed-notified-previously-at", ""+System.currentTimeMillis());
                // Each service then gets a mail with only its own rows. It goes to the config
                // value <service>-error-mailid when that is set and to ERROR_NOTIFY_EMAIL
                // otherwise. These rows are already in the combined mail, so when both addresses
                // are the same each row arrives twice.
                for (Map.Entry<String, JSONArray> entry : serviceMap.entrySet())
                {
                    if (entry.getValue().length()!=0)
                    {
                        sendMailForRetryFailedIndexes(entry.getValue(), errorCounter, false, SearchGridUtil.getConfValue(entry.getKey()+"-error-mailid", SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL")));
                    }
                }
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "sendAuditMailForFailedIndexes ", e);
            throw e;
        }
    }

    /**
     * Reports only the DR retry table. Rows are picked by comparing COUNTER with the limit from
     * the retryIndexErrorCounter config (default 40), and one combined mail is sent with isDR
     * true, with no per-service mails after it. The last-sent time goes under
     * dr-accounts-failed-notified-previously-at, and exceptions are logged and rethrown.
     */
    public void sendAuditMailForFailedIndexesForDR() throws Exception
    {
        LOGGER.log(Level.INFO, "In sendAuditMailForFailedIndexes for dr");
        try
        {
            int errorCounter = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.retryIndexErrorCounter, "40"));                 

            Criteria crit = new Criteria(new Column("DRRetryIndexLockDetails", "COUNTER"),errorCounter,0);
            JSONArray jsonArr = new JSONArray();
            HashMap<String, JSONArray> serviceMap = new HashMap<String, JSONArray>();
            getRetryFailedAccountDetails("DRRetryIndexLockDetails", crit, jsonArr, serviceMap);
            if(jsonArr.length() != 0)
            {
                sendMailForRetryFailedIndexes(jsonArr, errorCounter, true, SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"));
                FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "dr-accounts-failed-notified-previously-at", ""+System.currentTimeMillis());
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "sendAuditMailForFailedIndexesForDR ", e);
            throw e;
        }
    }

    /**
     * Reads every column of tableName, filtered by crit when one is given; a null crit reads the
     * whole table. Each row becomes a JSONObject with ID, SERVICE_NAME, ERROR_CODE, ERROR_TIME and
     * ERROR_DESC, and ID and ERROR_CODE are read as strings here. The same object is appended to
     * jsonArr and to the service's list in serviceMap, and that list is created the first time the
     * service appears. Exceptions are logged and not rethrown, so rows added before a failure stay
     * in both collections.
     */
    private void getRetryFailedAccountDetails(String tableName, Criteria crit, JSONArray jsonArr,
            HashMap<String, JSONArray> serviceMap) throws Exception
    {
        LOGGER.log(Level.INFO, "In getRetryFailedAccountDetails");
        try
        {
            Persistence  persistence = (Persistence)BeanUtil.lookup("PurePersistenceLite","searchdb");
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            selectQuery.addSelectColumn(new Column(tableName,"*"));
            if(crit != null)
            {
                selectQuery.setCriteria(crit);
            }
            DataObject dataObject = persistence.get(selectQuery);
            Iterator iter = dataObject.getRows(tableName);
            DiagnosticsUtil debug = new DiagnosticsUtil();
            while(iter.hasNext())
            {
                Row row = (Row)iter.next();
                String storeName = (String)row.get("ID");
                String serviceName = (String) row.get("SERVICE_NAME");
                String errorCode = (String) row.get("ERROR_CODE");
                long errorTime = (Long) row.get("ERROR_TIME");
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("ID",storeName);
                jsonObj.put("SERVICE_NAME",serviceName);
                jsonObj.put("ERROR_CODE",errorCode);
                jsonObj.put("ERROR_TIME",errorTime);
                // The error code is looked up through DiagnosticsUtil, and that lookup's
                // DESCRIPTION fills the description column. getString throws when the key is
                // absent, which ends the loop and skips the rows that remain.
                JSONObject errorObj = debug.findExceptionTraceFromXML(errorCode);
                jsonObj.put("ERROR_DESC", errorObj.getString("DESCRIPTION"));
                jsonArr.put(jsonObj);
                if(!serviceMap.containsKey(serviceName))
                {
                    serviceMap.put(serviceName, new JSONArray());
                }
                serviceMap.get(serviceName).put(jsonObj);
            }
        } 
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "getRetryFailedAccountDetails ", e);
        }
    }
    /**
     * Uses the same row-to-JSON mapping as getRetryFailedAccountDetails, with two differences: the
     * store name comes from STORE_NAME, and ERROR_CODE is an Integer. That Integer is turned into
     * a string only for the description lookup and stays a number in the JSON. There is no
     * criteria, so every row of the table is reported.
     */
    private void getFailedAccountDetails(String tableName, JSONArray jsonArr, HashMap<String, JSONArray> serviceMap) throws Exception
    {
        LOGGER.log(Level.INFO, "In getFailedAccountDetails");
        try
        {
            Persistence  persistence = (Persistence)BeanUtil.lookup("PurePersistenceLite","searchdb");
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            selectQuery.addSelectColumn(new Column(tableName,"*"));
            DataObject dataObject = persistence.get(selectQuery);
            Iterator iter = dataObject.getRows(tableName);
            DiagnosticsUtil debug = new DiagnosticsUtil();
            while(iter.hasNext())
            {
                Row row = (Row)iter.next();
                String storeName = (String)row.get("STORE_NAME");
                String serviceName = (String) row.get("SERVICE_NAME");
                int errorCode = (Integer) row.get("ERROR_CODE");
                long errorTime = (Long) row.get("ERROR_TIME");
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("ID",storeName);
                jsonObj.put("SERVICE_NAME",serviceName);
                jsonObj.put("ERROR_CODE",errorCode);
                jsonObj.put("ERROR_TIME",errorTime);
                JSONObject errorObj = debug.findExceptionTraceFromXML(""+errorCode);
                jsonObj.put("ERROR_DESC", errorObj.getString("DESCRIPTION"));
                jsonArr.put(jsonObj);
                if(!serviceMap.containsKey(serviceName))
                {
                    serviceMap.put(serviceName, new JSONArray());
                }
                serviceMap.get(serviceName).put(jsonObj);
            }
        } 
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "getFailedAccountDetails ", e);
        }
    }
    
    /**
     * Returns "-" when either state is -1, the value used when no offline status is known.
     * Otherwise the message comes from the failed-state enum, or from the processing-state enum
     * when the failed state is 0.
     */
    public static String getReindexStatus(int processingState,int failedState)
    {
        if(processingState == -1 || failedState==-1)
        {
            return "-";
        }
        if(failedState != 0)
        {
            SearchGridConstants.OfflineFailedStateEnum failedStateEnum = SearchGridConstants.OfflineFailedStateEnum.getEnumFromCode(failedState);
            return failedStateEnum.getMessage();
        }
        else
        {
            SearchGridConstants.OfflineProcessingStateEnum processingStateEnum = SearchGridConstants.OfflineProcessingStateEnum.getEnumFromCode(processingState);
            return processingStateEnum.getMessage();
        }

    }
    /**
     * Reports offline changes stuck in the start-received state longer than the configured
     * interval, and those whose end change came before the start change. The default interval
     * of 10,800,000 ms is three hours.
     */
    private void getFailedOfflineAccountDetetails(JSONArray jsonArr,
            HashMap<String, JSONArray> serviceMap) throws Exception
    {
        LOGGER.log(Level.INFO, "In getFailedOfflineAccountDetetails");
        try
        {
            // Both limits come from config: the interval in milliseconds and the row cap (default
            // 50). A non-numeric value throws and is caught below, so the run then adds no offline
            // rows.
            long timeIntervalForEndChangeReceive = Long.parseLong(SearchGridUtil.getConfValue(SearchGridConstants.timeIntervalForEndChangeReceive, "10800000"));
            int limitForFetchRow = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.noOfOrphanedOfflineChangesToSendMail, "50"));
            // The criteria OR the failed-state match with the stuck-start match. The stuck-start
            // match compares CHANGE_TIME with now minus the interval; with the default interval
            // and now at 20,000,000 ms, the cut-off is 9,200,000 ms.
            Criteria criteria = new Criteria(Column.getColumn ("OfflineProcessingState", "PROCESSING_STATE"),SearchGridConstants.START_CHANGE_RECEIVED,0);
            criteria = criteria.and(Column.getColumn("OfflineProcessingState", "CHANGE_TIME"),System.currentTimeMillis()-timeIntervalForEndChangeReceive,7);
            Criteria failedCriteria = new Criteria(Column.getColumn ("OfflineProcessingState", "FAILED_STATE"),SearchGridConstants.RECEIVED_END_CHANGE_BEFORE_START_CHANGE,0);
            failedCriteria = failedCriteria.or(criteria);
            Persistence persistence = (Persistence) com.adventnet.mfw.bean.BeanUtil.lookup("PurePersistenceLite",
                    "searchdb");
            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
            selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
            selectQuery.setCriteria(failedCriteria);
            // Rows are sorted by ID ascending and only the first limitForFetchRow are read. When
            // more rows match than the cap allows, the ones with the highest IDs wait for a later
            // run.
            SortColumn sortColumn = new SortColumn("OfflineProcessingState","ID",true);
            selectQuery.addSortColumn(sortColumn);
            Range range = new Range(0,limitForFetchRow);
            selectQuery.setRange(range);
            DataObject dataObject = persistence.get(selectQuery);
            if (dataObject != null && !dataObject.isEmpty())
            {
                Iterator iter = dataObject.getRows("OfflineProcessingState");
                while(iter.hasNext())
                {
                    Row row = (Row)iter.next();
                    String storeName = (String)row.get("STORE_NAME");
                    String serviceName = (String) row.get("SERVICE_NAME");
                    long errorTime = (Long) row.get("CHANGE_TIME");
                    JSONObject jsonObj = new JSONObject();
                    jsonObj.put("ID",storeName);
                    jsonObj.put("SERVICE_NAME",serviceName);
                    // ERROR_CODE is the literal OFFLINE and ERROR_TIME is the row's CHANGE_TIME,
                    // so these findings fill the same table columns as the retry findings.
                    jsonObj.put("ERROR_CODE", "OFFLINE");
                    jsonObj.put("ERROR_TIME",errorTime);
                    String moduleId = ""+row.get("MODULE_ID");
                    // The description is fetched again for each row through OfflineChangeBean
                    // instead of being taken from this row. When that lookup returns null,
                    // org.json's put with a null value leaves ERROR_DESC out, and the mail builder
                    // then prints an empty cell.
                    String errorDesc = getErrorDescription (serviceName, storeName,moduleId);
                    jsonObj.put("ERROR_DESC",errorDesc);
                    jsonArr.put(jsonObj);
                    if(!serviceMap.containsKey(serviceName))
                    {
                        serviceMap.put(serviceName, new JSONArray());
                    }
                    serviceMap.get(serviceName).put(jsonObj);
                }
            } 
        } 
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE,"getFailedOfflineAccountDetetails ", e);
        }
    }

    /**
     * Looks up the offline processing state for one service, store and module, and turns it into a
     * message with getReindexStatus. Only the first row returned is read. Null comes back both
     * when no state exists and when the lookup throws; the exception is only logged.
     */
    private String getErrorDescription (String serviceName, String storeName,String moduleId)
    {
        try
        {
            OfflineChangeBean offlineChangeBean = (OfflineChangeBean) com.adventnet.mfw.bean.BeanUtil.lookup("OfflineChangeBean","searchdb");
            DataObject dataObject = offlineChangeBean.getOfflineProcessingState(serviceName, storeName, moduleId,null);
            if(dataObject == null || dataObject.isEmpty())
            {
                return null;
            }
            Row rowData;
            Iterator offlineRowIterator = dataObject.getRows("OfflineProcessingState");
            rowData = (Row) offlineRowIterator.next();
            int failedState = rowData.getInt("FAILED_STATE");
            int processingState = rowData.getInt("PROCESSING_STATE");
            return getReindexStatus(processingState, failedState);
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE,"Exception while executing the select query in getOfflineIndexStats method ", e);

        }
        return null;
    }

    /**
     * Scans lock tables only when enable-redis-lock is true (default true); otherwise it adds
     * nothing. The order is index_lock_table, then the table from getRedisLockTable for each entry
     * IndexOperationLock returns for main, then delta_index_lock_table. One catch surrounds the
     * whole sequence, so an exception in one table skips every table after it.
     */
    private void getFailedDetailsInLockTable(JSONArray jsonArr, int errorCounter) throws Exception
    {
        try
        {
            boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
            if(isRedisEnabled)
            {
                getFailedDetailsInLockTable("index_lock_table", jsonArr, errorCounter, "Crawling");
                List<IndexOperationLockTableData> idxOprsLockDataList = IndexOperationLock.getIdxOprsLockTableDataListForAllService("main");
                for(IndexOperationLockTableData idxOprsLockData: idxOprsLockDataList)
                {
                    String tableName = idxOprsLockData.getRedisLockTable();
                    getFailedDetailsInLockTable(tableName, jsonArr, errorCounter, "Indexing");
                }
                getFailedDetailsInLockTable("delta_index_lock_table", jsonArr, errorCounter, "Crawling");
            }
        } 
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "getFailedDetailsInLockTable ", e);
        }
    }

    /**
     * Reads one lock table as a JSONObject whose keys become finding IDs and whose values are lock
     * strings that Lock parses for a time and a type. Exceptions propagate to the instance caller,
     * which logs them.
     */
    private static void getFailedDetailsInLockTable(String lockTableName, JSONArray jsonArr, int errorCounter, String subjectContext) throws Exception
    {
        LOGGER.log(Level.INFO, "In getFailedDetailsInLockTable");
        JSONObject lockList = RedisLock.getLockTableData(lockTableName);

        // The warning mail's subject carries the configured limit, not the actual number of
        // entries.
        if(lockList.length() > errorCounter)
        {
            sendAuditMailForMoreRedisLocks(subjectContext, errorCounter);
        }

        Iterator iterator = lockList.keys();
        while(iterator.hasNext())
        {
            String key = (String)iterator.next();
            // A lock whose time is more than 3,600,000 ms before now becomes a finding, with its
            // lock type as ERROR_CODE. With now at 10,000,000 ms the cut-off is 6,400,000, so a
            // lock taken at 6,000,000 is reported and one taken at 7,000,000 is not.
            if(Lock.getLockTime(lockList.getString(key)) < System.currentTimeMillis()-3600000)// locks held for more than 1 hour
            {
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("ID",key);
                jsonObj.put("SERVICE_NAME","");
                jsonObj.put("ERROR_CODE",Lock.getLockType(lockList.getString(key)));
                jsonObj.put("ERROR_TIME",Lock.getLockTime(lockList.getString(key)));
                jsonObj.put("ERROR_DESC",subjectContext + " Lock for more than 1 hour");
                jsonArr.put(jsonObj);
            }
        }
    }

    /**
     * Method to get delay accounts
     * @param jsonArr
     * @param serviceMap
     * @throws Exception
     */
    public void getDelayAccounts(JSONArray jsonArr, HashMap<String, JSONArray> serviceMap) throws Exception
    {
        LOGGER.log(Level.INFO, "In getDelayAccounts");
        try
        {
            // The delay threshold (default 3,600,000 ms) goes to IndexUtil along with the fixed
            // count 10. The description written below is fixed text and does not follow a changed
            // threshold.
            int delayAccountsLimit = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.delayAccountsLimit, "3600000"));
            List list  = SearchGridUtil.getIndexingEnabledServices();                                
            ArrayList<JSONObject> delayAccounts  = null;
            for(int i=0;i<list.size();i++)
            {
                String serviceName = list.get(i).toString();
                // delayAccounts is replaced for each service, and only services that return at
                // least one account go on to the lock lookup.
                delayAccounts = IndexUtil.getIndexDelayTopLoadedAccounts(serviceName, "IndexBean",10,delayAccountsLimit);
                if(delayAccounts.size() > 0)
                {
                    AdminMgmtBean adminBeanForLockedAccDetails = (AdminMgmtBean)BeanUtil.lookup("AdminMgmtBean","searchdb");
                    // getLockedInfoFromDB returns the list used from here on. The byte 2 is the
                    // same code that the main-indexing branch of
                    // sendMailForDocsToBeProcessedOverload passes.
                    delayAccounts = adminBeanForLockedAccDetails.getLockedInfoFromDB(serviceName,delayAccounts,(byte) 2);
                    new DiagnosticsUtil();
                    JSONObject delayAccount;
                    for(int j=0;j<delayAccounts.size();j++)
                    {
                        delayAccount = delayAccounts.get(j);
                        // The ID is built by string concatenation from the storeName value. These
                        // findings have no code or time, so they show the defaults in the mail.
                        JSONObject jsonObj = new JSONObject();
                        jsonObj.put("ID",""+delayAccount.get("storeName"));
                        jsonObj.put("SERVICE_NAME",""+serviceName);
                        jsonObj.put("ERROR_DESC","Processing delay for more than 1 hour");
                        jsonArr.put(jsonObj);
                        if(!serviceMap.containsKey(serviceName))
                        {
                            serviceMap.put(serviceName, new JSONArray());
                        }
                        serviceMap.get(serviceName).put(jsonObj);
                    }
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE,"getDelayAccounts ",e);
        }
    }

    /**
     * Sends the failed indexes report to the given mail id, skipping blacklisted services and accounts.
     * @param isDR 
     */
    private void sendMailForRetryFailedIndexes(JSONArray jsonArr, Integer errorCounter,boolean isDR,String mailId)
    {
        try
        {
            String mailMessage = "Mail Sent from the Search Audit Server <br><br>";
            mailMessage = mailMessage + "<table border=1><tr><td>STORE_NAME</td><td>ERROR_CODE</td><td>SERVICE_NAME</td><td>ERROR_TIME</td><td>ERROR_DESCRIPTION</td></tr>";
            boolean atleastOneFailed=false;
            for(int i=0;i<jsonArr.length();i++)
            {
                JSONObject json = jsonArr.getJSONObject(i);
                String storeName = ""+json.get("ID");
                String serviceName = (String)json.get("SERVICE_NAME");
                // Both blacklists are comma-separated config values matched exactly against the
                // row's ID and SERVICE_NAME. For example, blacklist-audit-accounts set to A,B
                // drops the rows whose ID is A or B. The lists are read again for every row.
                List<String> blackListServices = new ArrayList<String>(Arrays.asList(SearchGridUtil.getConfValue("blacklist-audit-servicenames", "").split(",")));
                List<String> blackListAccounts = new ArrayList<String>(Arrays.asList(SearchGridUtil.getConfValue("blacklist-audit-accounts", "").split(",")));        
                if(blackListAccounts.contains(storeName) || blackListServices.contains(serviceName))
                {
                    continue;
                }
                // atleastOneFailed turns true at the first row kept. If every row is blacklisted,
                // no mail is sent.
                atleastOneFailed=true;
                // Defaults for missing keys: -1 for the code (as with delay findings), an empty
                // time cell and an empty description.
                String errorCode ="-1";        
                if(json.has("ERROR_CODE"))
                {
                    errorCode = ""+json.get("ERROR_CODE");
                }
                String formattedTime = "" ;
                if(json.has("ERROR_TIME"))
                {
                    Long errorTime = Long.parseLong(""+json.get("ERROR_TIME"));
                    
                    // The time is formatted in the JVM's default time zone as hours, minutes,
                    // seconds and milliseconds, then day, month and year, each part in brackets.
                    Format formatter = new SimpleDateFormat("[HH:mm:ss:SSS] | [dd-MM-yyyy]");
                    Date errorDate = new Date(errorTime);
                    formattedTime = formatter.format(errorDate);
                }
                String errorDesc = "";
                if(json.has("ERROR_DESC"))
                {
                    errorDesc =(String)json.get("ERROR_DESC");
                }
                LOGGER.log(Level.FINEST,"In mailError while managing processing changes ");
                mailMessage = mailMessage + "<tr><td>"+storeName+"</td><td>"+errorCode+"</td><td>"+serviceName+"</td><td>"+formattedTime+"</td><td>"+errorDesc+"</td></tr>";
            }
            mailMessage = mailMessage + "</table>";
            String subject = "Failed Indexes";
            String subjectContext="Indexing";
            // Only subjectContext changes for DR; the subject string is the same in both cases.
            if(isDR)
            {
                subject = "Failed Indexes";
                subjectContext="DR Indexing";
            }
            if(atleastOneFailed){
            MailUtil mailUtil = new MailUtil();
            mailUtil.errorMailDespatch(subject, mailId, mailMessage, "text/html", "en",subjectContext);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE,"Unable to send mails from Retry Indexing LocalDetails Table", e);
        }
    }
    /**
     * Method to send mail to admin users when overall changes above defined threshold
     */
    public void sendMailForDocsToBeProcessedOverload(JSONObject docsCountJson,ArrayList overLoadedServices,QUEUETYPE queuetype,int docsLimit)
    {
        try 
        {
            String limitForServiceStr = "3000";
            
            String mailId = SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL");
            String subject = "Overload of Changes";
            String subjectContext = null;     
            StringBuilder mailMessage = new StringBuilder("<b>Overloaded Service Details</b> <br><br>");
            long time = System.currentTimeMillis();
            mailMessage.append("<br><br>This stats captured at : <b>"+ new Date(time)+"</b>");
            mailMessage.append("<table border=1><tr><td>Service</td><td>Docs to be processed</td></tr>");
            // Only services whose count in docsCountJson is above docsLimit appear in the summary
            // table. Each value is cast straight to Integer, so another numeric type throws and
            // the outer catch drops the whole mail.
            Iterator ite = docsCountJson.keys();
            while(ite.hasNext())
            {
                String serviceName = (String)ite.next();
                int docsCount = ((Integer)docsCountJson.get(serviceName)).intValue();
                if(docsCount > docsLimit)
                  {                                                                   
                      mailMessage.append("<tr><td>");
                      mailMessage.append(serviceName);
                      mailMessage.append("</td><td>");
                      mailMessage.append(docsCount);
                      mailMessage.append("</td></tr>");
                    }
            }
            mailMessage.append("</table>");
            mailMessage.append("<br><br>");
                 
            switch (queuetype)
            {
            case CRAWLINGQUEUE : mailMessage.append("<b>Change collector details of services</b><br> "); 
                                 break;
            case DR_INDEXING_QUEUE : mailMessage.append("<b>DR indexing details of services</b><br> "); 
                                     break;
            case MAIN_INDEXING_QUEUE : mailMessage.append("<b>Main indexing details of services</b><br> "); 
                                       break;
            default:
                break;                                 
            }
               
            // The detail sections follow overLoadedServices, not the summary filter above. Each
            // entry is also looked up in docsCountJson with getInt when its per-service mail is
            // sent, so every entry has to be a key there.
            for(Iterator servicesIter = overLoadedServices.iterator();servicesIter.hasNext();)
            {
                String service = (String)servicesIter.next();
                String storeName = null;
                ArrayList<JSONObject> accountsCollectedList =  new ArrayList<JSONObject>();
                
                // Crawl queue: accounts come from the change collector of every scope returned for
                // the service, each through the AdminMgmtBean for that scope, with the per-service
                // limit from doc-to-be-processed-limit-for-service (default 3000). The lock lookup
                // then uses code 1. storeName here is a label from the service's index helper
                // config, and it becomes the first header of the table.
                if(queuetype == QUEUETYPE.CRAWLINGQUEUE)
                {
                    storeName = IndexConfigManager.getIndexHelperConfig(service,SearchGridConstants.storeNameKey);
                    limitForServiceStr  = SearchGridUtil.getConfValue("doc-to-be-processed-limit-for-service", "3000");
                    int limitForService = Integer.parseInt(limitForServiceStr);
                    List<String> scopeList=ServiceQueueUtil.getScopeListFromDB(service);
                    for (int i = 0; i < scopeList.size(); i++)
                    {
                        String scopeName=scopeList.get(i);
                        AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", scopeName);
                        accountsCollectedList.addAll(adminMgmtBean.getAccountDetailsFromChangeCollector(service, storeName, limitForService,SearchGridConstants.limitCountForDocsToBeProcessedMonitor));
                    }
                    if(accountsCollectedList.size()>0)
                    {
                        AdminMgmtBean adminBeanForLockedAccDetails = (AdminMgmtBean)BeanUtil.lookup("AdminMgmtBean","searchdb");
                        accountsCollectedList = adminBeanForLockedAccDetails.getLockedInfoFromDB(service,accountsCollectedList,(byte) 1);
                    }
                    subjectContext = "Crawling Stage";
                }
                // accountsLimit is read for every queue type, but only the two indexing branches
                // use it. Each of those branches also has its own per-grid limit, defaulting to
                // 10000.
                int accountsLimit= Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.indexOverloadAccountsLimit, ""+SearchGridConstants.indexOverloadAccountsLimit));
                if(queuetype == QUEUETYPE.MAIN_INDEXING_QUEUE )
                {
                    storeName = "STORE_NAME";
                    limitForServiceStr  = SearchGridUtil.getConfValue("main-doc-to-be-processed-limit-for-service", "10000");
                    int limitForService = Integer.parseInt(limitForServiceStr);
                    accountsCollectedList.addAll(IndexUtil.getIndexTopLoadedAccounts(service, "IndexBean",accountsLimit,limitForService));
                    if(accountsCollectedList.size()>0)
                    {
                        AdminMgmtBean adminBeanForLockedAccDetails = (AdminMgmtBean)BeanUtil.lookup("AdminMgmtBean","searchdb");
                        accountsCollectedList = adminBeanForLockedAccDetails.getLockedInfoFromDB(service,accountsCollectedList,(byte) 2);
                    }
                    subjectContext = "Indexing Stage";
                }
                // DR follows the main branch, but uses DRIndexBean, its own limit key and lock
                // code 0.
                if(queuetype == QUEUETYPE.DR_INDEXING_QUEUE )
                {
                    storeName = "STORE_NAME";
                    limitForServiceStr  = SearchGridUtil.getConfValue("dr-doc-to-be-processed-limit-for-service", "10000");
                    int limitForService = Integer.parseInt(limitForServiceStr);
                    accountsCollectedList.addAll(IndexUtil.getIndexTopLoadedAccounts(service, "DRIndexBean",accountsLimit,limitForService));
                    if(accountsCollectedList.size()>0)
                    {
                        AdminMgmtBean adminBeanForLockedAccDetails = (AdminMgmtBean)BeanUtil.lookup("AdminMgmtBean","searchdb");
                        accountsCollectedList = adminBeanForLockedAccDetails.getLockedInfoFromDB(service,accountsCollectedList,(byte) 0);
                    }
                    subjectContext = "DR Indexing Stage";
                }
                // A service with no collected accounts gets no section and no per-service mail.
                // The combined mail below is still sent with its summary table.
                int length = accountsCollectedList.size();
                if(length==0)
                     continue;
        
                mailMessage.append("<br>Service : <b>"+service+"</b>");
                
                JSONObject accountJson = null;
                String storeNameVal = null;
                int count;
                String ErrorDesc;
                String ErrorTime;
                
                StringBuilder serviceMailMessage  = new StringBuilder();      
                // Every account object must carry storeName, count, ErrorDesc and ErrorTime. A
                // missing key throws and drops the combined mail, since the outer catch only logs.
                serviceMailMessage.append("<table border=1><tr><td>"+storeName+"</td><td> count </td><td>Error desc</td><td>Error Time</td></tr>");
                for(int z=0;z<length;z++)                
                {
                    accountJson = accountsCollectedList.get(z);
                    storeNameVal = (String)accountJson.get("storeName");
                    count = accountJson.getInt("count");
                    ErrorDesc = accountJson.getString("ErrorDesc");
                    ErrorTime = accountJson.getString("ErrorTime");
                    serviceMailMessage.append("<tr><td>");
                    serviceMailMessage.append(storeNameVal);
                    serviceMailMessage.append("</td><td>");
                    serviceMailMessage.append(count);
                    serviceMailMessage.append("</td><td>");
                    serviceMailMessage.append(ErrorDesc);
                    serviceMailMessage.append("</td><td>");
                    serviceMailMessage.append(ErrorTime);                
                    serviceMailMessage.append("</td></tr>");
                }
                serviceMailMessage.append("</table>");
                mailMessage.append(serviceMailMessage);
                // Per-service mails go out for the crawl and main queues only, each holding just
                // that service's table. sendMailToOverLoadedService rethrows, so a failure there
                // also stops the combined mail.
                if(queuetype != QUEUETYPE.DR_INDEXING_QUEUE)
                  sendMailToOverLoadedService(service,docsCountJson.getInt(service),serviceMailMessage.toString(),mailId,queuetype);
            }    
            // subjectContext holds the value set by the last service's branch. It is null when
            // overLoadedServices is empty or when the queue type matches none of the branches.
            MailUtil mailUtil = new MailUtil();
            mailUtil.errorMailDespatch(subject, mailId, mailMessage.toString(), "text/html", "en",subjectContext);
            // After the combined send, the last-sent time is stored under a key for the queue
            // type. Other queue types store nothing.
            switch (queuetype)
            {
                case CRAWLINGQUEUE : FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "docs-above-threshold-notified-previously-at", ""+System.currentTimeMillis()); 
                                     break;
                case DR_INDEXING_QUEUE : FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "dr-docs-above-threshold-notified-previously-at", ""+System.currentTimeMillis()); 
                                         break;
                case MAIN_INDEXING_QUEUE : FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "main-docs-above-threshold-notified-previously-at", ""+System.currentTimeMillis()); 
                                           break;
                default:
                    break;                                 
            }               
        } 
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE,"Unable to send mails about number of docs to be processed", e);
        }
    }
    /**
     * Method to send mail to service's corresponding specific admin users when overall changes above defined threshold
     * @param service
     * @param overallCount
     * @param serviceMailMessage
     * @param mailId
     * @param queuetype
     */
    public void sendMailToOverLoadedService(String service,Integer overallCount,String serviceMailMessage, String mailId,QUEUETYPE queuetype) {
        try
        {
            String subject = "Overload Of Search Changes";
            String subjectContext = null;
            switch (queuetype)
            {
                case CRAWLINGQUEUE : subjectContext = "Crawling Stage"; 
                                     break;
                case DR_INDEXING_QUEUE : subjectContext = "DR Indexing Stage"; 
                                     break;
                case MAIN_INDEXING_QUEUE : subjectContext = "Indexing Stage"; 
                                     break;
                default:
                    break;
            }
            // The body repeats the service name and overall count, stamps the current time with
            // Date.toString in the default zone, and then adds the account table the caller built.
            StringBuilder mailMessage = new StringBuilder("<br>Service : <b>"+service+"</b>");
            mailMessage.append("<br><br>Overall Changes to be processed : <b>"+overallCount+"</b>");
            long time = System.currentTimeMillis();
            mailMessage.append("<br><br> This stats captured at  : <b>"+new Date(time)+"</b>");                       
            mailMessage.append("<br><br>Zsoid based Splitup : <b></b>");
            
            mailMessage.append(serviceMailMessage);
                
            MailUtil mailUtil = new MailUtil();
            // The recipient is the <service>-error-mailid config value, falling back to the mailId
            // passed in. Exceptions are logged and rethrown to the caller.
            mailUtil.errorMailDespatch(subject, SearchGridUtil.getConfValue(service+"-error-mailid",mailId), mailMessage.toString(), "text/html", "en",subjectContext);
        } 
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE,"Unable to send mails about number of docs to be processed", e);
            throw e;
        }
    }
    
    /**
     * Method to sends latency audit mail.
     *
     * @param resultMap - resultMap map.
     * @param startTime - audit start time.
     */
    public void sendAuditMailForLatency(ConcurrentHashMap<String, Object> resultMap, long startTime)
    {
        // The lookup data for the status columns loads first in its own try block. If it fails,
        // the values not yet loaded stay null or empty and the report is still built. The status
        // cells then fall back to -, because getAccountErrorStatus returns - when it throws.
        ArrayList retryTableRows = null;
        ArrayList lockedRows = null;
        ArrayList drRetryTableRows = null;
        HashMap<String, ArrayList> indexLockData = new HashMap<>();
        HashMap<String, ArrayList> drIndexLockData = new HashMap<>();
        SGMgmtBean beanForSearchDB=null;
        OfflineChangeBean offlineChangeBean = null;
        try
        {
            beanForSearchDB = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
            offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
            retryTableRows = beanForSearchDB.getRetryIndexLockDetailsTable(0);
            lockedRows = beanForSearchDB.getLockedDetails(0);
            drRetryTableRows = beanForSearchDB.getDRRetryIndexLockDetailsTable("", null, 0, "DRRetryIndexLockDetails");
            List<String> servicesList = SearchGridUtil.getIndexingEnabledServices();
            // The index and DR lock tables of every indexing-enabled service are merged into one
            // map each, and getAccountErrorStatus looks them up by store name. When a store
            // appears for two services, the later service's entry replaces the earlier one.
            for (String serviceName : servicesList)
            {
                HashMap<String, ArrayList> tempIndexLockData = (HashMap<String, ArrayList>) (HashMap) beanForSearchDB.getIndexOperationLockTable(serviceName, "", "All").toMap();
                HashMap<String, ArrayList> tempDrIndexLockData = (HashMap<String, ArrayList>) (HashMap) beanForSearchDB.getDRIndexLockTable(serviceName, "", "All").toMap();
                indexLockData.putAll(tempIndexLockData);
                drIndexLockData.putAll(tempDrIndexLockData);
            }
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while getting account Error Status", e);
        }

        try
        {   
            StringBuilder mailMessage = new StringBuilder("<style>th,td {padding:5px,text-align:center} th{line-height:1.5}</style><center><h2>Latency Report </h2></center>");
            StringBuilder overallView = new StringBuilder("<h3>Overall latency View</h3><hr><br><table border=1><tr><th> Crawling stage </th><th>  Indexing Stage [Main]  </th><th> Indexing Stage [DR] </th><th> Overall Count </th></tr>");
            StringBuilder servicewiseView = new StringBuilder("<h3>Service wise latency view</h3><hr><br><table border=1><tr><th>Servicename</th><th> Crawling stage </th><th>  Indexing Stage [Main]  </th><th> Indexing Stage [DR] </th><th> Overall Count </th></tr>");
            StringBuilder detailedView = new StringBuilder("<h3>Detailed latency view</h3><hr><br><table border=1><tr><th rowspan=2>Servicename</th><th rowspan=2>Storename</th><th colspan=3>Crawling Queue</th><th colspan=3>Main Indexing Queue</th><th colspan=3>DR Indexing Queue</th><th rowspan=2>Overall Latency</th></tr><tr><th>Latency</th><th>Queue Count</th><th>Status</th><th>Latency</th><th>Queue Count</th><th>Status</th><th>Latency</th><th>Queue Count</th><th>Status</th></tr>\n");

            // resultMap is expected to hold overallLatencyMap, optional exception and
            // ExecutionSource entries, and one map per account keyed as storeName//serviceName.
            // overallLatencyMap is removed here, which also changes the caller's map.
            ConcurrentHashMap<String, Long> overallLatencyMap = (ConcurrentHashMap<String, Long>) resultMap.remove("overallLatencyMap");
            List<Map.Entry<String, Long>> storeNameList = new ArrayList<>(overallLatencyMap.entrySet());
            // Accounts are ordered by ascending overallLatencyMap value, and the loop skips any
            // account that has no entry in resultMap.
            storeNameList.sort(((o1, o2) -> o1.getValue().compareTo(o2.getValue())));

            HashMap<String, Object> serviceViewMap = new HashMap<>();
            HashMap<String, Object> overallViewMap = new HashMap<>();
            ArrayList<String> stages=new ArrayList<String>(Arrays.asList(QUEUETYPE.CRAWLINGQUEUE.name(),QUEUETYPE.MAIN_INDEXING_QUEUE.name(),QUEUETYPE.DR_INDEXING_QUEUE.name()));
            for(Map.Entry<String, Long> entry : storeNameList)
            {
                String account=entry.getKey();
                if(resultMap.containsKey(account))
                {
                    // The account key is split on //, so the key X//Y gives storeName X and
                    // serviceName Y.
                    String storeName = account.split("//")[0];
                    String serviceName = account.split("//")[1];
                    HashMap serviceMap= (HashMap) serviceViewMap.computeIfAbsent(serviceName, k -> new HashMap<>());
                    ConcurrentHashMap storenameMap = (ConcurrentHashMap) resultMap.get(account);
                    detailedView.append("<tr><td>").append(serviceName).append("</td><td>").append(storeName).append("</td>");

                    // For each of the three stages, a stored value other than -1 means the account
                    // has data there. The stage count is then raised for the service and overall,
                    // and the cells show elapsed time, the queue count in short form (1500 as
                    // 1.5K) and a status.
                    for (String type : stages)
                    {
                        Long value = (Long) storenameMap.getOrDefault(type, -1l);
                       if(value != -1)
                       {
                            serviceMap.put(type, ((int)serviceMap.getOrDefault(type, 0)+1));
                            overallViewMap.put(type, ((int)overallViewMap.getOrDefault(type, 0)+1));
                            long count = (long) storenameMap.getOrDefault(type+"_count", 0l);
                            detailedView.append("<td>").append(DiagnosticsUtil.getTimeDifference(System.currentTimeMillis(), value)).append("</td>");
                            detailedView.append("<td>").append(formatNumber(count)).append("</td>");
                            // Status precedence: an offline reindex status for the store wins in
                            // every stage. Otherwise crawl shows -, main uses
                            // getAccountErrorStatus over the retry, locked and index lock data,
                            // and DR uses the DR retry rows and DR lock data with no locked rows.
                            // The offline status is fetched again for each stage.
                            HashMap<String,String> accountOfflineStatus = offlineChangeBean!=null?offlineChangeBean.getOfflineStatusForAccount(storeName): new HashMap<>();
                            if(!accountOfflineStatus.isEmpty()){
                                // A missing processState or failedState becomes -1, which
                                // getReindexStatus turns into -.
                                int processingState=Integer.parseInt(accountOfflineStatus.getOrDefault("processState","-1"));
                                int failedState=Integer.parseInt(accountOfflineStatus.getOrDefault("failedState","-1"));
                                detailedView.append("<td>").append(getReindexStatus(processingState,failedState)).append("</td>");
                            }
                            else if(type.equals(QUEUETYPE.CRAWLINGQUEUE.name()))
                            {
                                detailedView.append("<td>").append("-").append("</td>");
                            }
                            else if(type.equals(QUEUETYPE.MAIN_INDEXING_QUEUE.name()))
                            {
                                detailedView.append("<td>").append(getAccountErrorStatus(serviceName, storeName,retryTableRows, lockedRows,indexLockData)).append("</td>");
                            }
                            else if(type.equals(QUEUETYPE.DR_INDEXING_QUEUE.name()))
                            {
                                detailedView.append("<td>").append(getAccountErrorStatus(serviceName, storeName,drRetryTableRows, null,drIndexLockData)).append("</td>");
                            }
                       }
                       else
                       {
                            // If resultMap's exception set lists this stage as serviceName_TYPE,
                            // NA cells mark a failed collection; otherwise the stage shows -
                            // cells.
                            if(resultMap.containsKey("exception") && ((Set<String>)resultMap.get("exception")).contains(serviceName+"_"+type)){
                                detailedView.append("<td>").append("NA").append("</td>").append("<td>").append("NA").append("</td>");
                            }
                            else
                            {
                                detailedView.append("<td>").append("-").append("</td>")
                                        .append("<td>").append("-").append("</td>").append("<td>").append("-").append("</td>");
                            }
                       }
                    }
                    // overallLatency is counted for every account shown, whatever its stages, and
                    // its cell shows the elapsed time for the account's overall value.
                    serviceMap.put("overallLatency", ((int)serviceMap.getOrDefault("overallLatency", 0)+1));
                    overallViewMap.put("overallLatency", ((int)overallViewMap.getOrDefault("overallLatency", 0)+1));
                    long value = overallLatencyMap.getOrDefault(account, -1l);
                    detailedView.append("<td>").append(DiagnosticsUtil.getTimeDifference(System.currentTimeMillis(), value)).append("</td>");
                }
            }
            // Adding overallLatency after the detail loop gives the service-wise and overall
            // tables a fourth column. A count missing for a stage prints as -.
            stages.add("overallLatency");
            for(String serviceName : serviceViewMap.keySet())
            {
                HashMap serviceMap = (HashMap) serviceViewMap.get(serviceName);
                servicewiseView.append("<tr><td>").append(serviceName).append("</td>");
                for(String type : stages)
                {
                    servicewiseView.append("<td>").append(serviceMap.getOrDefault(type, "-")).append("</td>");
                }
                servicewiseView.append("</tr>");
            }

            for (String type : stages)
            {
                overallView.append("<td>").append(overallViewMap.getOrDefault(type, "-")).append("</td>");
            }
            String executionSource = (String) resultMap.get("ExecutionSource");


            servicewiseView.append("</table><br><br>"); // Close Service-wise latency table
            detailedView.append("</table><br><br>"); // Close Detailed latency table
            // The service-wise and overall tables follow the detailed table. The whole report then
            // goes under a header table with the execution source and the audit start and end
            // times.
            detailedView.append(servicewiseView);
            detailedView.append(overallView);

            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy EEE hh:mm:ss.SSS a");
            mailMessage.append("<center><table border=1><tr><tr><th>Execution Source</th><th>Audit start time</th><th>Audit end time</th></tr><tr><td>" + executionSource + "</td><td>" + dateFormat.format(new Date(startTime)) + "</td><td>" + dateFormat.format(new Date(System.currentTimeMillis())) + "</td></tr></table></center><br>");
            mailMessage.append(detailedView);


            MailUtil mailUtil = new MailUtil();
            mailUtil.errorMailDespatch("Latency Report", SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"), mailMessage.toString(), "text/html", "en", "Latency");
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while sending latency report mail ", e);
            throw e;
        }
    }

    /**
     * Divides by 1000 until the value drops below 1000, counts the divisions to choose the suffix,
     * and rounds to at most two decimals. So 999 gives 999, 1500 gives 1.5K, and 1,234,567 gives
     * 1.23M (via 1234.567 and then 1.234567).
     */
    public static String formatNumber(long number) {
        double formattedNumber = number;
        String[] suffix = {"", "K", "M"};  // Units: thousand (K), million (M)
        int index = 0;
        while (formattedNumber >= 1000 ) {
            formattedNumber /= 1000;
            index++;
        }
        DecimalFormat decimalFormat = new DecimalFormat("#.##");

        return decimalFormat.format(formattedNumber) + suffix[index];
    }
    
    /**
     * Uses a 30-minute default wait when the caller gives none.
     */
    public static boolean isMailSendingAllowed(String lastTimeConfName, String waitTimeConfName)
    {
        long defaultWaitTimeInMinutes = 30l;
        return isMailSendingAllowed(lastTimeConfName, waitTimeConfName, defaultWaitTimeInMinutes);
    }
    
    /**
     * Allows a mail unless the last send time stored under lastTimeConfName falls inside the wait
     * window. The wait is read in minutes from config waitTimeConfName, defaulting to
     * waitTimeInMinutes. With a 30-minute wait and now at 2,000,000 ms, the window starts at
     * 200,000, so a last send at 1,000,000 gives false. A missing or unparseable stored time
     * allows the mail, a non-numeric wait config throws to the caller, and the method stores
     * nothing itself.
     */
    public static boolean isMailSendingAllowed(String lastTimeConfName, String waitTimeConfName, long waitTimeInMinutes)
    {
        String previousMailingTime = FrameworkRedisUtil.getValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, lastTimeConfName);        
        String waitTimeBtwTwoMails = SearchGridUtil.getConfValue(waitTimeConfName, ""+waitTimeInMinutes);
        long timeDiffLimit = Long.parseLong(waitTimeBtwTwoMails);
        boolean canSendMail = true;
        if (previousMailingTime != null)
        {
            try
            {
                long lastExecTime = Long.parseLong(previousMailingTime);
                if (lastExecTime > System.currentTimeMillis() - timeDiffLimit * 60L * 1000L)
                {
                    canSendMail = false;
                }
            }
            catch (Exception e)
            {
                LOGGER.log(Level.SEVERE,"Exception while verfying the time at which the previous mail was sent",e);
            }
        }
        return canSendMail;
    }

    /**
     * The subject carries the configured limit, and the body is empty.
     */
    private static void sendAuditMailForMoreRedisLocks(String subjectContext, int lockCount)
    {
        String subject = "Indexing Locks more than configured limit " + lockCount;
        MailUtil mailUtil = new MailUtil();
        mailUtil.errorMailDespatch(subject, SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"), "" , "text/html", "en",subjectContext);
    }
    
    /**
     * Sends a subject-only alert under the Redis Lock context.
     */
    public void sendAuditMailForRedisLockDisabled()
    {
        String subject = "Redis Locking disabled";
        MailUtil mailUtil = new MailUtil();
        mailUtil.errorMailDespatch(subject, SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"), "" , "text/html", "en","Redis Lock");
    }
    
    /**
     * Reports validation failures filtered on ERROR_TIME against the last stored report time. It
     * lists the top services by failure count, each followed by its top stores, and the same row
     * cap (default 5) applies at both levels. A missing stored time becomes -1. Both queries share
     * one connection, taken from the SlaveDataSource bean unless the isSlaveDataSource config is
     * false. The stored time is updated just before sending, and only when at least one service
     * row came back.
     */
    public void sendMailForSearchValidationFailure() throws Exception
    {
        String value =  FrameworkRedisUtil.getValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, SearchGridConstants.lastValidationFailureAuditSentTime);
        if (value == null)
        {
            value = "-1";
        }
        long lastAuditSentTime = Long.parseLong(value);
        int noOfRowsToFetch = Integer.parseInt(SearchGridUtil.getConfValue("no-of-rows-fetched-for-search-validation-failed-audit", "5"));
        String tableName = "SearchValidationFailedDetails";
        RelationalAPI relapi = null;
        Connection con = null;
        DataSet dataSet = null;
        
        try
        {
            relapi = RelationalAPI.getInstance();
            boolean isSlaveDataSource = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridUtil.isSlaveDataSource, "true"));
            if(isSlaveDataSource)
            {
                con = ((SlaveDataSource)BeanUtil.lookup("SlaveDataSource")).getConnection();
            }
            else
            {
                con = relapi.getConnection();
            }
            
            boolean isSendMail = false;
            StringBuilder content = new StringBuilder();
            
            content.append("<style>table { border-collapse: collapse; } th, td { border: 1px solid black; padding: 5px; text-align: left; }</style>");
            content.append("<h3>Top 5 Services with Maximum Search Validation Failures</h3>");
            

            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            selectQuery.addSelectColumn(new Column(tableName, "SERVICE_NAME"));
            // Counts ID per SERVICE_NAME under the alias count and sorts by that count with
            // ascending set to false, so the largest counts come first.
            Column countColumn = new Column(tableName, "ID").count();
            countColumn.setColumnAlias("count");
            selectQuery.addSelectColumn(countColumn);
            SortColumn sortColumn = new SortColumn(countColumn, false);
            selectQuery.addSortColumn(sortColumn);
            selectQuery.addGroupByColumn(new Column(tableName, "SERVICE_NAME"));

            Criteria criteriaForNewAudit = new Criteria(new Column(tableName, "ERROR_TIME"), lastAuditSentTime , 5, false);
            criteriaForNewAudit = criteriaForNewAudit.and(new Criteria(new Column(tableName, "SERVICE_NAME"), "discussions", 1, false));
            selectQuery.setCriteria(criteriaForNewAudit);
            selectQuery.setRange(new Range(0,noOfRowsToFetch));
            
            dataSet = relapi.executeQuery(selectQuery, con);
            
            while (dataSet.next())
            {
                isSendMail = true;
                String serviceName = (String) dataSet.getValue("SERVICE_NAME");
                Object serviceFailureCount = dataSet.getValue("count");
                
                content.append("<h4>Service: ").append(serviceName).append(" (Total Failures: ").append(serviceFailureCount).append(")</h4>");
                
                SelectQueryImpl storeQuery = new SelectQueryImpl(new Table(tableName));
                storeQuery.addSelectColumn(new Column(tableName, "STORE_NAME"));
                
                Column storeCountColumn = new Column(tableName, "ID").count();
                storeCountColumn.setColumnAlias("store_count");
                storeQuery.addSelectColumn(storeCountColumn);
                storeQuery.addGroupByColumn(new Column(tableName, "STORE_NAME"));
                storeQuery.addSortColumn(new SortColumn(storeCountColumn, false));
                
                // Each store query is narrowed to this service and the same time filter, so the
                // listed store counts add up to at most the service's total.
                Criteria storeCriteria = new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, 0);
                storeCriteria = storeCriteria.and(new Criteria(new Column(tableName, "ERROR_TIME"), lastAuditSentTime , 5, false));
                storeQuery.setCriteria(storeCriteria);
                storeQuery.setRange(new Range(0,noOfRowsToFetch));
                
                DataSet storeSet= null;
                try
                {
                    storeSet = relapi.executeQuery(storeQuery, con);
                    
                    content.append("<table><tr><th>STORE_NAME</th><th>FAILURE_COUNT</th></tr>");
                    
                    while (storeSet.next())
                    {
                        String storeName = (String) storeSet.getValue("STORE_NAME");
                        Object storeFailureCount = storeSet.getValue("store_count");
                        
                        content.append("<tr><td>").append(storeName).append("</td>");
                        content.append("<td>").append(storeFailureCount).append("</td></tr>");
                    }
                    storeSet.close();
                    content.append("</table><br/>");
                }
                catch (Exception e)
                {
                    LOGGER.log(Level.SEVERE, "Exception while fetching store level failure count for service: {0}", new Object[]
                    { serviceName });
                    throw e;
                }
                finally
                {
                    if (storeSet != null)
                    {
                        storeSet.close();
                    }
                }
            }
            
            if(isSendMail)
            {
                FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, SearchGridConstants.lastValidationFailureAuditSentTime, ""+System.currentTimeMillis());
                String teamMailId = SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL");
                String subject = "Most  search validation failure by services";
                String subjectContext="Validation Failure";
                MailUtil mailUtil = new MailUtil();
                mailUtil.errorMailDespatch(subject, teamMailId, content.toString(), "text/html", "en", subjectContext);
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while sending mail for search validation failure",e);
            throw e;
        }
        finally
        {
            // Exceptions are logged and rethrown, but this block still runs, closing the
            // connection and then the outer data set; the per-store data sets are closed inside
            // the loop.
            if (con != null)
            {
                try
                {
                    con.close();
                }
                catch (Exception e)
                {
                    LOGGER.log(Level.SEVERE, "Exception while closing connection",e);
                }
            }

            if (dataSet != null)
            {
                dataSet.close();
            }
        }
    }    
    
    /**
     * Sends a subject-only emergency mail; isMain chooses Main or DR for the subject.
     */
    public void sendAuditMailForQueueServerNotConnected(String queueServerAdrs, boolean isMain)
    {
        String teamMailId = SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL");
        String gridName = isMain ? "Main" : "DR";
        String subject = "Emergency: " + gridName + " queue server not responding ( " + queueServerAdrs +" )";
        String subjectContext="Queue Server";
        MailUtil mailUtil = new MailUtil();
        mailUtil.errorMailDespatch(subject, teamMailId, "", "text/html", "en", subjectContext);
    }
    
    /**
     * Lists every queue in queueSizeObj, with keys sorted as strings, so 10 comes before 2. A key
     * starting with a digit gets the prefix queue-, so key 3 shows as queue-3. A queue in
     * overLoadedQueues shows Overloaded, one in notProcessingQueues shows Queue not processing,
     * one in both shows the two joined with &, and any of these turns the event cell red. The mail
     * is sent even when no queue has an event.
     */
    public void sendAuditMailForOverLoadedQueues(String queueServerAdrs, boolean isMain, JSONObject queueSizeObj, ArrayList<String> overLoadedQueues, ArrayList<String> notProcessingQueues )
    {
        StringBuilder content = new StringBuilder();
        content.append("<table  border=\"0\" width=\"75%\" cellpadding=\"10\">");

        content.append("<tr>");
        content.append("<td style=\"font-weight:bold\" colspan=\"3\" align=\"center\" bgcolor=\"#B2B2B2\"> Queue Server Events </td> </tr>");
        content.append("<tr style=\"font-weight:bold\" bgcolor=\"#DADADA\"> <td>").append("Queue Name").append("</td>");
        content.append("<td> ").append("Count").append("</td>");
        content.append("<td> ").append("Event").append("</td> </tr>");

        Object[] objects = queueSizeObj.keySet().toArray();
        Arrays.sort(objects);
        for (Object obj : objects)
        {
            String key = (String) obj;
            String queueName = Character.isDigit(key.charAt(0)) ?  "queue-" + key : key;
            String val = "" + queueSizeObj.get(key);

            boolean isHighLighted = false;
            String event = "";
            if (overLoadedQueues.contains(key))
            {
                event = " Overloaded";
                isHighLighted = true;
            }
            if (notProcessingQueues.contains(key))
            {
                event = !event.equals("") ? event + " & Queue not processing" : " Queue not processing";
                isHighLighted = true;
            }

            String highLight = isHighLighted ? " style=\"color:red;\"" : "";

            content.append("<tr bgcolor=\"#DADADA\"").append("> <td>").append(queueName).append("</td>");
            content.append("<td> ").append(val).append("</td> <td").append(highLight).append(">").append(event).append("</td> </tr>");
        }
        content.append("</table>");

        String teamMailId = SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL");
        String gridName = isMain ? "Main" : "DR";
        String subject = gridName + " queue server overload audits ( "+ queueServerAdrs +" )";
        String subjectContext = "Queue Server";
        MailUtil mailUtil = new MailUtil();
        mailUtil.errorMailDespatch(subject, teamMailId, content.toString(), "text/html", "en", subjectContext);
    }

    /**
     * Method to trigger mail when the default value of any property is changed in SGConfiguration table.
     * @param propName required.
     * @param propVal required. 
     */
    public void sendAuditMailForDefaultValChange(String propName, String propVal)
    {
        String teamMailId = SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL");
        String subject = propName + " default value changed as " + propVal + " in SGConfiguration table";
        String subjectContext="SGConfiguration value change";
        StringBuilder content = new StringBuilder();

        content.append("<b>").append(propName).append("</b>").append(" default value changed as").append(" <b>").append(propVal).append("</b>").append(" in SGConfiguration table by ");
        // The name and email come from IAMUtil's current user at call time, so the method expects
        // a signed-in user; the user is looked up once for each value.
        content.append(IAMUtil.getCurrentUser().getDisplayName()).append(" ( ").append(IAMUtil.getCurrentUser().getPrimaryEmail()).append(" ).");

        MailUtil mailUtil = new MailUtil();
        mailUtil.errorMailDespatch(subject, teamMailId, content.toString(), "text/html", "en", subjectContext);
    }

    /**
     * Mails per-service totals for inactive accounts with STATUS 1, filtered on TIME against the
     * last mail time, at most once per mail period (default 7 days). A missing stored time becomes
     * -1, so the first run is never held back. The stored time moves forward only when
     * MailUtil.sendEmail reports success. When no rows match, the method returns without mailing
     * or updating, so the next run keeps the same start.
     */
    public void triggerInactiveStatsMail() throws Exception
    {
        String mailID = SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL");
        String value = FrameworkRedisUtil.getValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, SearchGridConstants.lastInactiveStatsMailSentTime);
        if (value == null)
        {
            value = "-1";
        }
        long lastAuditSentTime = Long.parseLong(value);
        // The gap is measured in milliseconds. With the default 7 days it is 604,800,000, so a
        // last mail at time T blocks every run before T plus 604,800,000.
        int mailPeriodDays = Integer.parseInt(SearchMigrationUtil.getConfValue("inactive-delete-audit-mail-period-in-days", "7"));

        //defines the static interval between two mails 
        if (System.currentTimeMillis() < (TimeUnit.DAYS.toMillis(mailPeriodDays) + lastAuditSentTime))
        {
            return;
        }

        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("InactiveAccountsInfo"));

        // SIZE sums the SIZE column and COUNT counts rows for each SERVICE_NAME. countCol is also
        // used by the failed-entry query, which counts STATUS 2 rows without any time filter.
        Function sumCol = Column.createFunction("SUM", new Object[]{Column.getColumn("InactiveAccountsInfo", "SIZE")});
        sumCol.setColumnAlias("SIZE");

        Column countCol = new Column(null, "*").count();
        countCol.setColumnAlias("COUNT");

        selectQuery.addSelectColumn(new Column("InactiveAccountsInfo", "SERVICE_NAME"));
        selectQuery.addSelectColumn(sumCol);
        selectQuery.addSelectColumn(countCol);

        Criteria criteria = new Criteria(new Column("InactiveAccountsInfo", "TIME"), lastAuditSentTime, 5);
        criteria = criteria.and(new Criteria(new Column("InactiveAccountsInfo", "STATUS"), 1, 0));

        selectQuery.setCriteria(criteria);

        ArrayList<Column> grpList = new ArrayList<>();
        grpList.add(new Column("InactiveAccountsInfo", "SERVICE_NAME"));
        selectQuery.setGroupByClause(new GroupByClause(grpList));

        SelectQueryImpl failedSelectQuery = new SelectQueryImpl(new Table("InactiveAccountsInfo"));
        failedSelectQuery.addSelectColumn(countCol);
        failedSelectQuery.setCriteria(new Criteria(new Column("InactiveAccountsInfo", "STATUS"), 2, 0));

        Connection connection = null;
        DataSet dataSet = null;
        try
        {
            RelationalAPI api = RelationalAPI.getInstance();
            boolean isSlaveDataSource = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridUtil.isSlaveDataSource, "true"));
            if (isSlaveDataSource)
            {
                connection = ((SlaveDataSource) BeanUtil.lookup("SlaveDataSource")).getConnection();
            }
            else
            {
                connection = api.getConnection();
            }

            dataSet = api.executeQuery(selectQuery, connection);

            StringBuilder content = new StringBuilder("<h3>Deleted Accounts Details</h3>");

            content.append("Stats from time : ").append(new SimpleDateFormat("dd-MMM-yyyy HH:mm").format(lastAuditSentTime)).append("<br/>");

            content.append("<table border=\"1\">");
            content.append("<tr>");
            content.append("<th>Service Name</th>");
            content.append("<th>Total Size (MB)</th>");
            content.append("<th>Total Accounts</th>");
            content.append("</tr>");

            if (!dataSet.next())
            {
                LOGGER.log(Level.INFO, "No accounts deleted from {0}", lastAuditSentTime);
                return;
            }

            float totalSize = 0;
            int totalCount = 0;
            do
            {
                // Each summed SIZE is divided by 1,048,576 for the MB column, so 5,242,880 becomes
                // 5. Row sizes print with up to four decimals, while the total row prints the raw
                // float.
                float size = Long.parseLong("" + dataSet.getValue("SIZE")) / (1024f * 1024f);
                totalSize += size;
                int count = Integer.parseInt("" + dataSet.getValue("COUNT"));
                totalCount += count;

                content.append("<tr>");
                content.append("<td>").append(dataSet.getValue("SERVICE_NAME")).append("</td>");
                content.append("<td>").append(new DecimalFormat("#.####").format(size)).append("</td>");
                content.append("<td>").append(count).append("</td>");
                content.append("</tr>");
            }
            while (dataSet.next());

            content.append("<tr>");
            content.append("<td>").append("<b>Total</b>").append("</td>");
            content.append("<td>").append(totalSize).append("</td>");
            content.append("<td>").append(totalCount).append("</td>");
            content.append("</tr>");

            // The failed-entry query returns a single row, and next() positions on it before COUNT
            // is read.
            dataSet = api.executeQuery(failedSelectQuery, connection);
            dataSet.next();
            content.append("Delete failed entries : ").append(dataSet.getValue("COUNT"));

            content.append("</table>");

            boolean isMailSent = MailUtil.sendEmail(mailID, "Deleted Accounts", content.toString(), "Inactive Account Info");

            if (isMailSent)
            {
                FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, SearchGridConstants.lastInactiveStatsMailSentTime, "" + System.currentTimeMillis());
            }
        }
        finally
        {
            if (dataSet != null)
            {
                try
                {
                    dataSet.close();
                }
                catch (Exception e)
                {
                    LOGGER.log(Level.SEVERE, "exception while closing dataset ", e);
                }
            }
            if (connection != null)
            {
                try
                {
                    connection.close();
                }
                catch (Exception e)
                {
                    LOGGER.log(Level.SEVERE, "exception while closing connection ", e);
                }
            }
        }
    }

    /**
     * Uses the same throttling and success-only stored time as triggerInactiveStatsMail, but with
     * its own key and period config (default 7 days). Per-service counts come from
     * InActiveAccountsMgmtBean for the stored time, followed by the count of failed callbacks.
     */
    public void triggerInactiveReindexStatsMail() throws Exception
    {
        String mailID = SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL");
        String value = FrameworkRedisUtil.getValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, SearchGridConstants.lastInactiveReindexStatsMailSentTime);
        if (value == null)
        {
            value = "-1";
        }
        long lastAuditSentTime = Long.parseLong(value);
        int mailPeriodDays = Integer.parseInt(SearchMigrationUtil.getConfValue("inactive-reindex-audit-mail-period-in-days", "7"));

        //defines the static interval between two mails
        if (System.currentTimeMillis() < (TimeUnit.DAYS.toMillis(mailPeriodDays) + lastAuditSentTime))
        {
            return;
        }

        DataSet dataSet = null;
        try {
            InActiveAccountsMgmtBean inActiveAccountsMgmtBean = (InActiveAccountsMgmtBean) BeanUtil.lookup("InActiveAccountsMgmtBean", "searchdb");
            dataSet = inActiveAccountsMgmtBean.getInfoForReindexCompletedOrCallBackSent(lastAuditSentTime);

            StringBuilder content = new StringBuilder("<h3>Re-activated Accounts Details</h3>");
            content.append("Stats from time : ").append(new SimpleDateFormat("dd-MMM-yyyy HH:mm").format(lastAuditSentTime)).append("<br/>");
            content.append("<table border=\"1\">");
            content.append("<tr>");
            content.append("<th>Service Name</th>");
            content.append("<th>Total Accounts</th>");
            content.append("</tr>");

            if (!dataSet.next())
            {
                LOGGER.log(Level.INFO, "No accounts deleted from {0}", lastAuditSentTime);
                return;
            }

            int totalCount = 0;
            do
            {
                int count = Integer.parseInt("" + dataSet.getValue("COUNT"));
                totalCount += count;

                content.append("<tr>");
                content.append("<td>").append(dataSet.getValue("SERVICE_NAME")).append("</td>");
                content.append("<td>").append(count).append("</td>");
                content.append("</tr>");
            }
            while (dataSet.next());

            content.append("<tr>");
            content.append("<td>").append("<b>Total</b>").append("</td>");
            content.append("<td>").append(totalCount).append("</td>");
            content.append("</tr>");

            // The first data set is closed before the variable is reused, so the finally block
            // only has to close the callback count set.
            dataSet.close();
            dataSet = inActiveAccountsMgmtBean.getCountForReindexCallBackFailed();
            dataSet.next();
            content.append("Callback failed entries : ").append(dataSet.getValue("COUNT"));
            content.append("</table>");

            boolean isMailSent = MailUtil.sendEmail(mailID, "Accounts Reactivated", content.toString(), "Inactive Account Info");

            if (isMailSent)
            {
                FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, SearchGridConstants.lastInactiveReindexStatsMailSentTime, "" + System.currentTimeMillis());
            }
        }
        finally
        {
            if (dataSet != null)
            {
                try 
                {
                    dataSet.close();
                } 
                catch (Exception e)
                {
                    LOGGER.log(Level.SEVERE, "exception while closing dataset ", e);
                }
            }
        }
    }

    /**
     * Builds one report from docs-count validation results, where each element holds
     * ValidateDocsCountResObject values under main and dr. An account with -1 on both sides is
     * listed as not validated. Otherwise InconsistentBlockCopier.isInconsistent, given the
     * tolerance percent (default 5), decides whether a main-versus-DR row is added. Any
     * block-level replica data on either side adds rows to the replica table. The mail goes out
     * only when a section has content, and exceptions are logged and rethrown.
     */
    public static void sendValidateDocsCountAlertMailForPremiumAccounts(JSONArray jsonArray) throws Exception
    {
        try {
            Double remoteTolerance = Double.parseDouble(SearchMigrationUtil.getConfValue("validation-remote-block-tolerance-percent", "5"));
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("<style>th,td {border:2px solid black;padding:5px;text-align:center} th{line-height:1.5}</style><center><h2>Premium Accounts with Inconsistency</h2></center>");
            JSONArray mainVSDrArray = new JSONArray();
            JSONArray failedArray = new JSONArray();
            StringBuilder replicaHtmlTable = new StringBuilder();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                ValidateDocsCountResObject main = (ValidateDocsCountResObject) jsonObject.get("main");
                ValidateDocsCountResObject dr = (ValidateDocsCountResObject) jsonObject.get("dr");
                JSONObject rowJson = new JSONObject();

                boolean isInconsistent = InconsistentBlockCopier.isInconsistent(main.totalDocsCount, dr.totalDocsCount, remoteTolerance);
                if (main.totalDocsCount == -1 && dr.totalDocsCount == -1) {
                    failedArray.put(main);
                } else if (isInconsistent) {
                    rowJson.put("StoreName", main.storename);
                    rowJson.put("ServiceName", main.servicename);
                    // A side with a negative count shows N/A, and Difference then shows N/A too.
                    // For example, main 1,200 and DR 1,150 give a Difference of 50.
                    rowJson.put("DocsCountInMain", main.totalDocsCount >= 0 ? NUMBER_FORMAT.format(main.totalDocsCount) : "N/A");
                    rowJson.put("DocsCountInDR", dr.totalDocsCount >= 0 ? NUMBER_FORMAT.format(dr.totalDocsCount) : "N/A");
                    rowJson.put("Difference", (main.totalDocsCount >= 0 && dr.totalDocsCount >= 0) ? NUMBER_FORMAT.format(Math.abs(main.totalDocsCount - dr.totalDocsCount)) : "N/A");
                    double percentDiff = InconsistentBlockCopier.getPercentageDifference(main.totalDocsCount, dr.totalDocsCount);
                    rowJson.put("%Diff", String.format("%.2f", percentDiff) + " %");
                    mainVSDrArray.put(rowJson);
                    LOGGER.log(Level.INFO, "sendValidateDocsCountAlertMail :: Docs count inconsistent between MAIN & DR for storename : {0} and servicename : {1} mainCount : {2} drCount : {3}", new Object[]{main.storename, main.servicename, main.totalDocsCount, dr.totalDocsCount});
                }

                if (!main.blockVsReplCountInfo.isEmpty() || !dr.blockVsReplCountInfo.isEmpty()) {
                    // The store and service cells span the opening row plus one row per block on
                    // both sides, so two main blocks and one DR block give rowSpan 4.
                    int totalCount = main.blockVsReplCountInfo.length() + dr.blockVsReplCountInfo.length() + 1;
                    replicaHtmlTable.append("<tr><td rowSpan=").append(totalCount).append(">").append(main.storename).append("</td>");
                    replicaHtmlTable.append("<td rowSpan=" + totalCount + ">" + main.servicename + "</td>");
                    replicaHtmlTable.append(getChildRows(main.storename, main.servicename, "main", main.blockVsReplCountInfo));
                    replicaHtmlTable.append(getChildRows(dr.storename, dr.servicename, "dr", dr.blockVsReplCountInfo));
                    replicaHtmlTable.append("</tr>");
                }
            }

            if (!mainVSDrArray.isEmpty()) {
                stringBuilder.append("<h3>Docs Count summary in MAIN and DR</h3>");
                List<String> colList = Arrays.asList(new String[]{"StoreName", "ServiceName", "DocsCountInMain", "DocsCountInDR", "Difference", "%Diff"});
                stringBuilder.append(MailUtil.buildHTMLTable(mainVSDrArray, colList, colList));

            }

            if (replicaHtmlTable.length() > 0) {
                stringBuilder.append("<h3>Docs Count summary between replications</h3>");
                stringBuilder.append("<p style=\"font-size:15px\">* hover over docs count for location of each replication</p>");
                StringBuilder replicaHtmlHeader = new StringBuilder();
                replicaHtmlHeader.append("<table border=\"1\" style=\"border-collapse:collapse\">");
                replicaHtmlHeader.append("<th>StoreName</th>");
                replicaHtmlHeader.append("<th>ServiceName</th>");
                replicaHtmlHeader.append("<th>Grid</th>");
                replicaHtmlHeader.append("<th>BlockID</th>");
                replicaHtmlHeader.append("<th>Repl1</th>");
                replicaHtmlHeader.append("<th>Repl2</th>");
                replicaHtmlHeader.append("<th>Repl3</th>");
                replicaHtmlHeader.append("<th>%Diff</th>");

                stringBuilder.append(replicaHtmlHeader.append(replicaHtmlTable).append("</table>"));
            }

            if (!failedArray.isEmpty()) {
                stringBuilder.append("<h3>Unable to validate following accounts</h3>");
                List<String> colList = Arrays.asList(new String[]{"StoreName", "ServiceName"});
                JSONArray failedAccountsArray = new JSONArray();
                // Accounts that could not be validated are named from the main object only.
                for (Object obj : failedArray) {
                    JSONObject failedJson = new JSONObject();
                    ValidateDocsCountResObject validateDocsCountResObject = (ValidateDocsCountResObject) obj;
                    failedJson.put("StoreName", validateDocsCountResObject.storename);
                    failedJson.put("ServiceName", validateDocsCountResObject.servicename);
                    failedAccountsArray.put(failedJson);
                }
                stringBuilder.append(MailUtil.buildHTMLTable(failedAccountsArray, colList, colList));
            }

            if (!mainVSDrArray.isEmpty() || replicaHtmlTable.length() > 0 || !failedArray.isEmpty()) {
                MailUtil.sendEmail(SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"), "Premium account Validate Docs Count Report", stringBuilder.toString(), "ValidateDocsCount");
                LOGGER.log(Level.INFO, "Sent audit mail for Premium Account's ValidateDocsCount");
            } else {
                LOGGER.log(Level.INFO, "sendValidateDocsCountAlertMail :: All the premium accounts are consistent");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while sending mail report for premium accounts docs count validation", e);
            throw e;
        }
    }

    /**
     * Renders one row per block. The first row also carries the grid name in a cell that spans all
     * of this side's blocks. Replica counts appear in the order the JSON keys are iterated, each
     * titled with its location, and are padded with N/A cells up to three. So a block with two
     * locations gets one N/A cell, and one with four gets four count cells. Each row ends with
     * PercentDiff to two decimals, and an empty map gives an empty string.
     */
    private static String getChildRows(String storeName, String serviceName, String grid, JSONObject blockVsReplCountInfo) {
        StringBuilder childRowsHtml = new StringBuilder();
        if (!blockVsReplCountInfo.isEmpty()) {
            Iterator keysIter = blockVsReplCountInfo.keys();
            boolean firstTime = true;
            while (keysIter.hasNext()) {
                String blockId = (String) keysIter.next();
                JSONObject replCountInfo = blockVsReplCountInfo.getJSONObject(blockId);
                double percentDiff = replCountInfo.getDouble("PercentDiff");
                JSONObject replCountJson = replCountInfo.getJSONObject("ReplicationDocsCount");
                LOGGER.log(Level.INFO, "sendValidateDocsCountAlertMail :: Inconsistent docs count between replications for StoreName : {0} Servicename : {1} Grid : {2} BlockId : {3} ReplCountInfo : {4}", new Object[]{storeName, serviceName, grid, blockId, replCountInfo.toString()});
                if (firstTime) {
                    childRowsHtml.append("<tr><td rowSpan=" + blockVsReplCountInfo.length() + ">" + grid.toUpperCase() + "</td>");
                    firstTime = false;
                } else {
                    childRowsHtml.append("<tr>");
                }
                childRowsHtml.append("<td>" + blockId + "</td>");
                Iterator iterator = replCountJson.keys();
                int repl = 0;
                while (iterator.hasNext()) {
                    String location = (String) iterator.next();
                    long count = replCountJson.getLong(location);
                    childRowsHtml.append("<td title=\"" + location + "\">" + NUMBER_FORMAT.format(count) + "</td>");
                    repl++;
                }
                while (repl < 3) {
                    repl++;
                    childRowsHtml.append("<td title=\"Nil\"> N/A </td>");
                }
                childRowsHtml.append("<td>" + String.format("%.2f", percentDiff) + " %</td>");
                childRowsHtml.append("</tr>");
            }
        }
        return childRowsHtml.toString();
    }

    /**
     * Sends a plain-text alert with the service, store and token count under the Threshold Limit
     * context.
     */
    public void sendMailForReIndexTokenUsage(String serviceName, String storeName, int reIndexTokenCount)
    {
        String subject = "Offline ReIndex Token Threshold Limit reached";
        String mailMessage = "Token Limit Reached for Service-" + serviceName + " StoreName - " + storeName + " count - " + reIndexTokenCount;        
        MailUtil mailUtil = new MailUtil();
        mailUtil.errorMailDespatch(subject, SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"), mailMessage , "text/html", "en","Threshold Limit");
    }
    
    /**
     * Sends a fixed alert naming the service whose multiqueue group switch failed.
     */
    public void sendMailForMultiqueueSwitchedFailed(String serviceName)
    {
        String subject = "Group switching in Multiqueue failed ";
        String mailMessage = "Group Switching in multiqueue failed , Kindly check once queue are processing for Service : " + serviceName;        
        MailUtil mailUtil = new MailUtil();
        mailUtil.errorMailDespatch(subject, SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"), mailMessage , "text/html", "en","Multiqueue Group Switching failed");
    }
    
    /**
     * Sends a fixed reminder naming the service and shares the failed-switch subject context.
     */
    public void sendMailForOffloadDisabled(String serviceName)
    {
        String subject = "Disabled the offload for multiqueue Switch";
        String mailMessage = "Offload is disabled for the service :  " + serviceName + "Kindly check offload is enabled after multiqueue(group switching). Please enable if offload is disabled by multiqueue.";        
        MailUtil mailUtil = new MailUtil();
        mailUtil.errorMailDespatch(subject, SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"), mailMessage , "text/html", "en","Multiqueue Group Switching failed");
    }
    /**
     * Sends one table row holding the given service, store, module and message under the Reindex
     * Alert context.
     */
    public static void sendOfflineReindexMail(String serviceName,String storeName,String moduleID, String message)
    {
        String subject = "Reindex Notification";
        StringBuilder content = new StringBuilder("<h3>Account Details</h3>");
        content.append("<table border=\"1\">");
        content.append("<tr>");
        content.append("<th><b>Service Name</b></th>");
        content.append("<th><b>StoreName</b> </th>");
        content.append("<th><b>Module ID</b></th>");
        content.append("<th><b>Message</b></th>");
        content.append("</tr>");

        content.append("<tr>");
        content.append("<td>").append(serviceName).append("</td>");
        content.append("<td>").append(storeName).append("</td>");
        content.append("<td>").append(moduleID).append("</td>");
        content.append("<td>").append(message).append("</td> </tr>");

        content.append("</table>");
        MailUtil mailUtil = new MailUtil();
        mailUtil.errorMailDespatch(subject, SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"), content.toString(), "text/html", "en","Reindex Alert");
    }

    /**
     * clientType 2 means the main grid, and any other value is treated as DR. Mails are throttled
     * per grid with a one-minute default, adjustable through
     * nn-down-notify-time-interval-in-minutes. The last-sent time is stored before sending, so a
     * failed send still holds back the next mail for the interval. Exceptions are logged and
     * swallowed.
     */
    public static void triggerNNDownAlertMail(String dfsGridID, int clientType, boolean isNNDetailsPopulateFailed)
    {
        try
        {
            String grid = (clientType == 2) ? "main" : "dr";
            String clusterIp = getClusterIPForGrid(dfsGridID, clientType);
            String lastTimeConfName = grid + "-nn-down-previously-notified-at";

            if(!isMailSendingAllowed(lastTimeConfName, "nn-down-notify-time-interval-in-minutes", 1))
            {
                return;
            }

            // The subject names either the failed NameNode details population or the NameNode
            // being down, and it is repeated at the end of the body.
            String subject = (isNNDetailsPopulateFailed) ? (grid.toUpperCase() + " Indexing Threads stopped as populate NN details failed"):(grid.toUpperCase() + " Indexing Threads stopped as " + dfsGridID + " NameNode is down");
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm:ss");
            String content = "<b>App.Server IP :: </b>" + SearchGridUtil.localIP
                            + "<br/><br/><b>Audit Time :: </b>" + dateFormat.format(new Date(System.currentTimeMillis()))
                            + "<br/><br/><b>DFS Grid :: </b>" + dfsGridID
                            + "<br/><br/><b>Cluster Ip :: </b>" + clusterIp
                            + "<br/><br/><br/><b>" + subject + ". Please check and resolve at the earliest!!!</b>";

            FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, lastTimeConfName, String.valueOf(System.currentTimeMillis()));
            MailUtil.sendEmail(SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"), subject, content, "HealthCheck");
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Exception while triggering NameNode down alert mail for {0} {1}", new Object[]{ dfsGridID, ex});
        }
    }

    /**
     * Reads a comma-separated list of id=value entries: DFS_ALL_NAMENODEIPS for client type 2 and
     * dr.namenode.cluster.ips otherwise. It returns the value of the first entry whose id equals
     * dfsGridID, so G1=A,G2=B with G2 gives B. The string -1 means no match.
     */
    private static String getClusterIPForGrid(String dfsGridID, int clientType)
    {
        String[] allNNArr = (clientType == 2) ? Configuration.getString("DFS_ALL_NAMENODEIPS").split(",") : Configuration.getString("dr.namenode.cluster.ips").split(",");
        if((allNNArr != null) && (allNNArr.length > 0))
        {
            for (int i = 0; i < allNNArr.length; i++)
            {
                String[] gridDetailsArr = allNNArr[i].split("=");
                if((gridDetailsArr != null) && (gridDetailsArr.length > 1) &&
                    (gridDetailsArr[0].equals(dfsGridID)))
                {
                    return gridDetailsArr[1];
                }
            }
        }
        return "-1";
    }

    /**
     * Maps a lock error code to a short bracketed label for the status cells; any code not listed
     * gives -.
     */
    public static String getLockValue(int errorCode)
    {
        String lockVal = "-";
        switch (errorCode)
        {
            case -1 : lockVal = "[M]";
                break;
            case -2 : lockVal = "[P]";
                break;
            case -3 : lockVal = "[OTD]";
                break;
            case -6 : lockVal = "[TD]";
                break;
            case -10 : lockVal = "[OP]";
                break;
            case -13 : lockVal = "[IC]";
                break;
            case -5 : lockVal = "[OI]";
                break;
            case -12 : lockVal = "[DC]";
                break;
            case 0 : lockVal = "[N]";
                break;
        }
        return lockVal;
    }

    /**
     * Searches linearly for a row whose ID equals storeName and whose SERVICE equals serviceName.
     * It is also used for locked rows, and a row missing either key does not match.
     */
    public static boolean isStoreNamePresentInRetryTable(ArrayList<HashMap<String, Object>> retryTableRows,String serviceName,String storeName)
    {
        for (HashMap<String, Object> entries : retryTableRows)
        {
            if (storeName.equals(entries.get("ID")) && serviceName.equals(entries.get("SERVICE")))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first matching row as DESCRIPTION followed by ERRORCODE in parentheses, such as
     * X (12), or - when nothing matches.
     */
    public static String getAccountErrorCodeDescription(ArrayList<HashMap<String, Object>> retryTableRows,String serviceName,String storeName)
    {
        for (HashMap<String, Object> entries : retryTableRows)
        {
            if (storeName.equals(entries.get("ID")) && serviceName.equals(entries.get("SERVICE")))
            {
                return entries.get("DESCRIPTION") + " (" + entries.get("ERRORCODE") + ")";
            }
        }
        return "-";
    }

    /**
     * Picks a status in order: a matching retry row, then a matching locked row, then Not
     * Processing when the store has no index lock entry. Otherwise it returns element 1 of the
     * lock entry followed by the label for the code in element 0, so an entry [0, X] gives X [N].
     * lockedRows may be null, as it is for DR. Any exception, including one from null retry rows,
     * returns -.
     */
    public static String getAccountErrorStatus(String serviceName, String storeName, ArrayList retryTableRows, ArrayList lockedRows, HashMap<String, ArrayList> indexLockData)
    {
        try
        {
            boolean isPresentInRetryTable = isStoreNamePresentInRetryTable(retryTableRows, serviceName, storeName);
            boolean isPresentInLockTable = (lockedRows != null) && isStoreNamePresentInRetryTable(lockedRows, serviceName, storeName);
    
            if (isPresentInRetryTable)
            {
                return getAccountErrorCodeDescription(retryTableRows, serviceName, storeName);
            }
            else if (isPresentInLockTable)
            {
                return getAccountErrorCodeDescription(lockedRows, serviceName, storeName);
            }
            else if (!indexLockData.containsKey(storeName))
            {
                return "Not Processing";
            }
    
            return indexLockData.get(storeName).get(1) + " " + getLockValue(Integer.parseInt(String.valueOf(indexLockData.get(storeName).get(0))));
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception occurred while getting account Error Status", e);
        }

        return "-";
    }

    /**
     * Sends at most one summary per interval (default 1440 minutes, set through
     * delta-index-cleanup-audit-time-interval-in-minutes). The summary holds cleanup counts from
     * DeltaIndexCleanupBean for the stored last audit time and the list of failed cleanup
     * accounts. With no stored time the window starts now. The stored time is reset after every
     * run that passes the throttle, whether or not a mail went out. Failures are logged and
     * rethrown, wrapped with the message.
     */
    public static void sendDeltaIndexCleanupAuditMail() throws Exception
    {
        try
        {
            boolean isMailSendingAllowed = isMailSendingAllowed("delta-index-cleanup-last-audit-time-in-millis", "delta-index-cleanup-audit-time-interval-in-minutes", 24*60);
            if(!isMailSendingAllowed)
            {
                return;
            }

            String lastAuditTimeStr = FrameworkRedisUtil.getValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "delta-index-cleanup-last-audit-time-in-millis");
            long lastAuditTime = (lastAuditTimeStr != null) ? Long.parseLong(lastAuditTimeStr) : System.currentTimeMillis();
            StringBuilder htmlBody = new StringBuilder();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");

            JSONArray cleanupStatsArray = new JSONArray();
            DeltaIndexCleanupBean deltaIndexCleanupBean = (DeltaIndexCleanupBean) BeanUtil.lookup("DeltaIndexCleanupBean", "searchdb");
            HashMap<String, Integer> serviceVsCleanupCount = deltaIndexCleanupBean.getAccountsCleanedAfterTime(lastAuditTime);
            if(!serviceVsCleanupCount.isEmpty())
            {
                htmlBody.append("<h3>Summary of Delta Service Accounts cleaned from ").append(dateFormat.format(lastAuditTime)).append(" to ").append(dateFormat.format(System.currentTimeMillis())).append("</h3>");
                for (String deltaService : serviceVsCleanupCount.keySet())
                {
                    JSONObject cleanupStats = new JSONObject();
                    cleanupStats.put("Delta ServiceName", deltaService);
                    cleanupStats.put("No Of Accounts CleanedUp", "" + serviceVsCleanupCount.get(deltaService));

                    cleanupStatsArray.put(cleanupStats);
                }
                List<String> colList = Arrays.asList(new String[]{"Delta ServiceName", "No Of Accounts CleanedUp"});
                htmlBody.append(MailUtil.buildHTMLTable(cleanupStatsArray, colList, colList));
            }

            List<Pair<String, String>> failedAccountsList = deltaIndexCleanupBean.getFailedAccountsFromDeltaIndexCleanupOperations();
            JSONArray failedAccountsArray = new JSONArray();
            if(!failedAccountsList.isEmpty())
            {
                htmlBody.append("<h3>Cleanup Failed Accounts</h3>");
                for (Pair<String, String> pair : failedAccountsList)
                {
                    JSONObject failedAccount = new JSONObject();
                    failedAccount.put("StoreName", pair.getFirst());
                    failedAccount.put("Delta ServiceName", pair.getSecond());
                    failedAccountsArray.put(failedAccount);
                }
                List<String> colList = Arrays.asList(new String[]{"StoreName", "Delta ServiceName"});
                htmlBody.append(MailUtil.buildHTMLTable(failedAccountsArray, colList, colList));
            }

            if (!cleanupStatsArray.isEmpty() || !failedAccountsArray.isEmpty())
            {
                MailUtil.sendEmail(SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"), "Delta Index Cleanup Summary", htmlBody.toString(), "Cleanup");
                LOGGER.log(Level.INFO, "Sent delta index cleanup audit mail");
            }

            FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "delta-index-cleanup-last-audit-time-in-millis", String.valueOf(System.currentTimeMillis()));
        }
        catch (Exception ex)
        {
            String expMsg = "Exception while sending delta index cleanup audit mail. expMsg: " + ex.getMessage();
            LOGGER.log(Level.SEVERE, expMsg);
            throw new Exception(expMsg, ex);
        }
    }

    /**
     * Sends a fixed-text alert that includes the exception message; a failure while sending is
     * only logged.
     */
    public static void triggerFailedToLoadConfigForDeltaIndexAlert(Exception exception)
    {
        try
        {
            StringBuilder htmlBody = new StringBuilder();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            htmlBody.append("<h3>Exception while loading delta-index-retention-policy.xml, Delta Index Cleanup will be disabled</h3>");
            htmlBody.append("<h4>").append("Audit time: ").append(dateFormat.format(System.currentTimeMillis())).append("</h4>");
            htmlBody.append("<h4>").append("Exception: ").append(exception.getMessage()).append("</h4>");
            htmlBody.append("<h4> Please resolve and restart the server to resume Delta Index Cleanup </h4>");

            MailUtil.sendEmail(SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"), "Failed to load Delta Index Retention Policies", htmlBody.toString(), "Cleanup");
            LOGGER.log(Level.INFO, "Sent audit mail for failed to load delta-index-retention-policy.xml");
        }
        catch(Exception ex)
        {
            LOGGER.log(Level.SEVERE, "triggerFailedToLoadConfigForDeltaIndexAlert --> Exception while sending alert mail", ex);
        }
    }


    /**
     * Sends an audit email for administrative actions performed on the search admin page.
     *
     * @param userObject the UserObject containing user details
     * @param auditProp  a map containing audit-related properties to be included in the email
     * @param action     a string describing the admin action performed
     */
    public static void pushAdminPageAuditMail(UserObject userObject, HashMap<String, String> auditProp, String action)
    {
        try
        {
            // Check if admin audit mail feature is enabled via configuration
            if(!Boolean.parseBoolean(SearchGridUtil.getConfValue("push-audit-mail-for-admin-page-operations", "false")))
            {
                // The feature stays off unless push-audit-mail-for-admin-page-operations is set to
                // true.
                return;
            }

            String userEmail = userObject.getMailId();
            String userRole = userObject.getUserRole();

            StringBuilder content = new StringBuilder();
            content.append("<b>Admin Page Audit Mail</b><br/><br/>");
            content.append("<table border='1' cellspacing='0' cellpadding='5' style='border-collapse:collapse;'>");
            content.append("<tr><td><b>Action Performed</b></td><td>").append(action).append("</td></tr>");
            content.append("<tr><td><b>Performed By</b></td><td>").append(userEmail).append(" (").append(userRole).append(")").append("</td></tr>");
            content.append("</table>");
            content.append("<br/>");

            content.append("<b>Audit Details</b><br/>");
            content.append("<table border='1' cellspacing='0' cellpadding='5' style='border-collapse:collapse;'>");

            // Each audit property becomes a row in the map's iteration order, and a null value
            // prints as -.
            for (Map.Entry<String, String> entry : auditProp.entrySet())
            {
                String key = entry.getKey();
                String value = entry.getValue() != null ? entry.getValue() : "-";

                content.append("<tr>")
                        .append("<td><b>").append(key).append("</b></td>")
                        .append("<td>").append(value).append("</td>")
                        .append("</tr>");
            }

            content.append("</table>");

            MailUtil.sendEmail(SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"), "Admin Page Audit Mail", content.toString(), "Admin Audit");
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception in while pushing admin page audit mail ", e);
        }

    }

    /**
     * Builds the delta-enabled accounts mail from deltaAccountDetails: an n-day section when
     * daysCriteria is above zero, then the totals section, each rendered by
     * appendDeltaAccountsTable. MailUtil completes the subject for the Delta Index Accounts
     * context, and the sender is the AUDIT_MAIL_FROM_ADDRESS property. Exceptions are only logged.
     */
    public void sendDeltaEnabledAccountsListMail(JSONObject deltaAccountDetails){
    	try {

	    	String from =  SearchGridUtil.getSearchSystemProperty("AUDIT_MAIL_FROM_ADDRESS");
	        String to =  SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL");         
	        String subject = "Total Delta Enabled Account Stats";
	        subject = MailUtil.getCompleteMailSubject(subject, "Delta Index Accounts");
	        
	        StringBuilder mailContent = new StringBuilder();
	        mailContent.append("<b>Delta Index Enabled Accounts Stats</b><br/><br/>");
	        
	        int days = deltaAccountDetails.optInt("daysCriteria", -1);
	        if (days > 0) {
	        	mailContent.append("<h2>Accounts enabled in last ").append(days).append(" days</h2>");
	        	JSONObject ndaysObj=deltaAccountDetails.optJSONObject("nDayWiseDeltaEnabledAccounts");
	        	appendDeltaAccountsTable(mailContent, ndaysObj);
	        }
	        mailContent.append("<h2>Total Enabled Accounts</h2>");
	        
	        JSONObject totalObj=deltaAccountDetails.optJSONObject("totalDeltaEnabledAccounts");
	        appendDeltaAccountsTable(mailContent, totalObj);
	        MailUtil.sendMail(from, from, to, subject, mailContent.toString(), null, null, null);
    	}
        catch(Exception e){
        	LOGGER.log(Level.SEVERE,"Exception in while sending delta enabled accounts list mail ",e);
        }
    }
    
    /**
     * Writes an optional query-time heading, then a two-column table ordered by the sortedOrder
     * array. Each count comes from accountDetails and defaults to 0, so sortedOrder [a, b] with
     * accountDetails {a: 3} gives rows a 3 and b 0. An empty sortedOrder gives a No account data
     * available row. A missing or empty accountDetails, or a missing sortedOrder, gives No data
     * found.
     */
    private static void appendDeltaAccountsTable(StringBuilder sb, JSONObject sectionObj) {
    	if(sectionObj.has("timeTaken")) {
    		sb.append("<h4>Query Time Taken:").append(sectionObj.optString("timeTaken")).append(" ms</h4>");
    	}
        sb.append("<table border='1' cellspacing='0' cellpadding='5' style='border-collapse:collapse;'>")
          .append("<tr><th>Service Name</th><th>Account Count</th></tr>");
        
        JSONObject details = sectionObj.optJSONObject("accountDetails");
        if (sectionObj != null && details != null && !sectionObj.isEmpty() && !details.isEmpty() && sectionObj.has("sortedOrder")) {
            JSONArray sortedArr = sectionObj.optJSONArray("sortedOrder");
            boolean hasData = false;

            for (Iterator<Object> it =sortedArr.iterator(); it.hasNext();) {
                hasData = true;
                String service = it.next().toString();
                String count = details.optString(service, "0");

                sb.append("<tr>")
                  .append("<td>").append(service).append("</td>")
                  .append("<td>").append(count).append("</td>")
                  .append("</tr>");
            }

            if (!hasData) {
                sb.append("<tr><td colspan='2'><i>No account data available</i></td></tr>");
            }
        } else {
            sb.append("<tr><td colspan='2'><i>No data found</i></td></tr>");
        }

        sb.append("</table>");
    }
}
