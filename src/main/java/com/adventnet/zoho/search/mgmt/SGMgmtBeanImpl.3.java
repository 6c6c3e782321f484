package com.adventnet.zoho.search.mgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.internal.UniqueValueHolder;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.admin.DiagnosticsUtil;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.taskengine.handler.TaskEngineClient;
import com.adventnet.zoho.search.taskengine.object.CalendarJobMeta;
import com.adventnet.zoho.search.taskengine.object.JobInfo;
import com.adventnet.zoho.search.taskengine.object.PeriodicJobMeta;
import com.adventnet.zoho.search.taskengine.object.RepetitiveJobInfo;
import com.adventnet.zoho.search.taskengine.object.TaskEngineENUM;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class SGMgmtBeanImpl implements SGMgmtBean {

    private static final Logger LOGGER = Logger.getLogger(SGMgmtBeanImpl.class.getName());

    /**
     * Returns one map per locked row with keys STORE_NAME, SERVICE, ERRORCODE, ERRORTIME,
     * DESCRIPTION, STAGE and CHANGE_ID, all as strings. Any null argument drops that filter.
     */
    private ArrayList getLockedDetails(String tableName, String serviceName, int noOfRowsRequired,
            String query, String currentQueue) throws Exception {

        ArrayList lockedRows = new ArrayList();
        DiagnosticsUtil debugObj = new DiagnosticsUtil();
        try {
            //Obtain a Persistence Object
            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            selectQuery.addSelectColumn(new Column(tableName, "*"));

            Criteria criteria = null;
            if (serviceName != null) {
                criteria = new Criteria(Column.getColumn(tableName, "SERVICE_NAME"), serviceName, 0);
                selectQuery.setCriteria(criteria);
            }
            if (currentQueue != null) {
                Criteria servicesFilterCriteria = AdminPageUtil.getCurrentQueueServicesFilterCriteria(currentQueue, tableName, "SERVICE_NAME");
                if (servicesFilterCriteria != null) {
                    if (criteria != null) {
                        criteria = criteria.and(servicesFilterCriteria);
                    } else {
                        criteria = servicesFilterCriteria;
                    }
                }
            }
            if (query != null) {
                if (criteria != null) {
                    criteria = criteria.and(new Criteria(Column.getColumn(tableName, "STORE_NAME"), query, 10, false));
                } else {
                    criteria = new Criteria(Column.getColumn(tableName, "STORE_NAME"), query, 10, false);
                }
            }

            // This replaces the service-only criteria set above with the full combination. A queue
            // filter of null is skipped, so the service and name filters still apply.
            if (criteria != null) {
                selectQuery.setCriteria(criteria);
            }

            SortColumn sortColumn;
            // The sort column always names LockDetailsTable, whatever tableName is passed in.
            sortColumn = new SortColumn(new Column("LockDetailsTable", "ERROR_TIME"), false);
            selectQuery.addSortColumn(sortColumn);
            // The range begins at row 1 and returns at most noOfRowsRequired rows, newest
            // ERROR_TIME first.
            selectQuery.setRange(new Range(1, noOfRowsRequired));

            DataObject dataObject = persistence.get(selectQuery);

            Iterator iter = dataObject.getRows(tableName);
            while (iter.hasNext()) {
                java.util.HashMap mapForOneRow = new java.util.HashMap();
                Row row = (Row) iter.next();

                String storeName = "" + row.get("STORE_NAME");
                String sName = "" + row.get("SERVICE_NAME");
                String errorCode = "" + row.get("ERROR_CODE");
                String chngid  = "" + row.get("CHANGE_ID");
                // Concatenating with "" turns a null column into the string "null". For ERROR_TIME
                // and STAGE that makes parsing throw, so the whole call fails on one such row. The
                // date text uses the JVM default time zone.
                String errorTimeString = (new java.util.Date(Long.parseLong("" + row.get("ERROR_TIME")))).toString();
                byte state = Byte.valueOf("" + row.get("STAGE"));
                String stage = "";
                // Stage values other than 1 or 2 are shown as an empty string.
                if (state == 1) {
                    stage = "Crawl";
                } else if (state == 2) {
                    stage = "Process";
                }

                mapForOneRow.put("STORE_NAME", storeName);
                mapForOneRow.put("SERVICE", sName);
                mapForOneRow.put("ERRORCODE", errorCode);
                mapForOneRow.put("ERRORTIME", errorTimeString);
                mapForOneRow.put("DESCRIPTION", debugObj.errorDescription(errorCode));
                mapForOneRow.put("STAGE", stage);
                mapForOneRow.put("CHANGE_ID", chngid);

                lockedRows.add(mapForOneRow);
                // This logs the serviceName argument, which is null when no service filter was
                // given, not the row's own service.
                LOGGER.log(Level.FINER, "store Name is {0}\n \n service Name is {1} for support user ", new Object[]{storeName, serviceName});
            }
            return lockedRows;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Passes an empty service name and null filters, so every service is included, limited only by
     * rowsRequired.
     */
    private ArrayList getRetryIndexLockTableDetails(String tableName, int rowsRequired) throws Exception {
        return getRetryIndexLockTableDetails(tableName, "", rowsRequired, null, null);
    }

    /**
     * sName must not be null, because equals is called on it; an empty sName means no service
     * filter. Unlike getLockedDetails, the row map uses keys ID and CHANGEID and keeps CHANGE_ID
     * as the raw column object.
     */
    private ArrayList getRetryIndexLockTableDetails(String tableName, String sName, int rowsRequired, String query, String currentQueue) throws Exception {

        ArrayList retryTableRows = new ArrayList();
        DiagnosticsUtil debugObj = new DiagnosticsUtil();
        try {
            //Obtain a Persistence Object
            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            selectQuery.addSelectColumn(new Column(tableName, "*"));
            Criteria criteria = null;
            if (!sName.equals("")) {
                criteria = new Criteria(Column.getColumn(tableName, "SERVICE_NAME"), sName, 0);
                selectQuery.setCriteria(criteria);
            }
            // A rowsRequired of 0 means no row limit.
            if (rowsRequired != 0) {
                selectQuery.setRange(new Range(1, rowsRequired));
            }
            if (currentQueue != null) {
                Criteria servicesFilterCriteria = AdminPageUtil.getCurrentQueueServicesFilterCriteria(currentQueue, tableName, "SERVICE_NAME");

                // Unlike getLockedDetails, the queue filter result is used without a null check.
                if (criteria != null) {
                    criteria = criteria.and(servicesFilterCriteria);
                } else {
                    criteria = servicesFilterCriteria;
                }
            }
            if (query != null) {
                if (criteria != null) {
                    criteria = criteria.and(new Criteria(Column.getColumn(tableName, "ID"), query, 10, false));
                } else {
                    criteria = new Criteria(Column.getColumn(tableName, "ID"), query, 10, false);
                }
            }

            if (criteria != null) {
                selectQuery.setCriteria(criteria);
            }

            SortColumn sortColumn;
            sortColumn = new SortColumn(new Column(tableName, "ERROR_TIME"), false);
            selectQuery.addSortColumn(sortColumn);

            DataObject dataObject = persistence.get(selectQuery);

            Iterator iter = dataObject.getRows(tableName);
            while (iter.hasNext()) {
                java.util.HashMap mapForOneRow = new java.util.HashMap();
                Row row = (Row) iter.next();
                String storeName = (String) row.get("ID");
                // A null COUNTER becomes "null" and makes parseInt throw.
                int counter = Integer.parseInt("" + row.get("COUNTER"));
                String serviceName = (String) row.get("SERVICE_NAME");
                String errorCode = (String) row.get("ERROR_CODE");
                String errorTimeString = (new java.util.Date(Long.parseLong("" + row.get("ERROR_TIME")))).toString();
                Object changeIdObj = row.get("CHANGE_ID");

                mapForOneRow.put("ID", storeName);
                mapForOneRow.put("COUNTER", counter);
                mapForOneRow.put("SERVICE", serviceName);
                mapForOneRow.put("ERRORCODE", errorCode);
                mapForOneRow.put("ERRORTIME", errorTimeString);
                mapForOneRow.put("DESCRIPTION", debugObj.errorDescription(errorCode));
                mapForOneRow.put("CHANGEID", changeIdObj);
                retryTableRows.add(mapForOneRow);
                // Only the first three arguments appear in the message; the error code and time
                // are not printed.
                LOGGER.log(Level.FINER, "store Name is {0}\n Counter is {1}\n service Name is {2}", new Object[]{storeName, counter, serviceName, errorCode, errorTimeString});
            }
            return retryTableRows;
        } catch (Exception e) {
            throw e;
        }
    }

    @Override
    public void populateDefaultJobs(String threadPoolName) throws Exception {
        String repetitionName = null;
        String time = null;
        String jobClass = null;
        int transactionTimeout = 43200;
        boolean status = true;
        // The DR scheduler, the DR retry scheduler and the index lock cleanup are registered with
        // admin status false. They exist in the task engine but stay idle until startJob enables
        // them.
        boolean startDRScheduler = false;

// to make FetchFailedRowsFromServices as PeriodicJob
        repetitionName = "fetchFailedRows";
        time = "900";
        jobClass = "com.adventnet.zoho.search.scheduler.FetchFailedRowsFromServices";
        submitPeriodicJob(repetitionName, time, jobClass, TaskEngineENUM.ReschedulePolicy.EXECUTION_FINISH_TIME, transactionTimeout, status, "Processing in collecting services", threadPoolName);

// To make ProcessFailedRows as PeriodicJob
        repetitionName = "processFailedRows";
        time = "2400";
        jobClass = "com.adventnet.zoho.search.scheduler.ProcessFailedRows";
        submitPeriodicJob(repetitionName, time, jobClass, TaskEngineENUM.ReschedulePolicy.EXECUTION_FINISH_TIME, transactionTimeout, status, "Processing failed rows in search", threadPoolName);

        repetitionName = "processChanges";
        time = "60";
        jobClass = "com.adventnet.zoho.search.scheduler.ProcessChanges";
        submitPeriodicJob(repetitionName, time, jobClass, TaskEngineENUM.ReschedulePolicy.EXECUTION_FINISH_TIME, transactionTimeout, status, "Process which changes in service change collector queue", threadPoolName);

// To make RetryIndexingScheduler as PeriodicJob
        repetitionName = "RetryIndexingScheduler";
        time = "300";
        jobClass = "com.adventnet.zoho.search.scheduler.RetryIndexingScheduler";
        submitPeriodicJob(repetitionName, time, jobClass, TaskEngineENUM.ReschedulePolicy.EXECUTION_FINISH_TIME, transactionTimeout, status, "Processing which id present in retryindex when exception occured", threadPoolName);


// To make FailedIndexAuditScheduler as PeriodicJob
        repetitionName = "FailedIndexAuditScheduler";
        time = "3600";
        jobClass = "com.adventnet.zoho.search.scheduler.FailedIndexAuditScheduler";
        submitPeriodicJob(repetitionName, time, jobClass, TaskEngineENUM.ReschedulePolicy.EXECUTION_FINISH_TIME, transactionTimeout, status, "Scheduler to send audit mail when retryindex failed", threadPoolName);

// To make DocsToBeProcessedMonitor as PeriodicJob
        repetitionName = "DocsToBeProcessedCount";
        // This is the only job using EXECUTION_START_TIME, so its period counts from the start of
        // each run. The 300 matches its own description of every five minutes, so the periods in
        // this method read as seconds.
        time = "300";
        jobClass = "com.adventnet.zoho.search.scheduler.DocsToBeProcessedMonitor";
        submitPeriodicJob(repetitionName, time, jobClass, TaskEngineENUM.ReschedulePolicy.EXECUTION_START_TIME, transactionTimeout, status, "Send audit mail for every 5 mins when count cross perticular limit", threadPoolName);

       
        repetitionName = "DRScheduler";
        time = "60";
        jobClass = "com.adventnet.zoho.search.scheduler.DRScheduler";
        submitPeriodicJob(repetitionName, time, jobClass, TaskEngineENUM.ReschedulePolicy.EXECUTION_FINISH_TIME, transactionTimeout, startDRScheduler, "Process changes in DR service change collector queue", threadPoolName);


// To make DRRetryIndexingScheduler as PeriodicJob
        repetitionName = "DRRetryIndexingScheduler";
        time = "300";
        jobClass = "com.adventnet.zoho.search.scheduler.DRRetryIndexingScheduler";
        submitPeriodicJob(repetitionName, time, jobClass, TaskEngineENUM.ReschedulePolicy.EXECUTION_FINISH_TIME, transactionTimeout, startDRScheduler, "Processing which id present in DRRetryindex when exception occured", threadPoolName);
// To make INDEX_LOCK cleaning as PeriodicJob
        repetitionName = "IndexLockCleanUpScheduler";
        time = "600";
        jobClass = "com.adventnet.zoho.search.scheduler.IndexLockCleanUpScheduler";
        submitPeriodicJob(repetitionName, time, jobClass, TaskEngineENUM.ReschedulePolicy.EXECUTION_FINISH_TIME, transactionTimeout, startDRScheduler, "Remove Lock when app server stopped", threadPoolName);

// To make DataCollectionDailyScheduler as Calendar job
        repetitionName = "DataCollectionDailyScheduler";
        jobClass = "com.adventnet.zoho.search.scheduler.DataCollectionDailyTask";
        // The daily report job runs at 0:05:00 each day.
        int hours = 0;
        int minutes = 5;
        int seconds = 0;
        submitCalendarJob(repetitionName, hours, minutes, seconds, jobClass, TaskEngineENUM.RepetitionType.DAILY, transactionTimeout, status, "Scheduler to generate daily collection reports", threadPoolName);

    }


    private long insertJobToDB(String repetitionName, String repetitionType, String timeValue, String jobClass, String description, String threadPoolName) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");
        DataObject dataObject = persistence.constructDataObject();
        Row rw = new Row("SearchGridJobs");
        rw.set("REPETITION_NAME", repetitionName);
        rw.set("REPETITION_TYPE", repetitionType);
        rw.set("TIME_DETAILS", timeValue);
        rw.set("JOB_CLASS", jobClass);
        rw.set("DESCRIPTION", description);
        rw.set("THREAD_POOLNAME", threadPoolName);
        dataObject.addRow(rw);
        // Read the JOB_ID holder before add, but its value only after add: the persistence layer
        // fills in the generated id while storing the row, so calling getValue earlier would not
        // yield the new job id.
        UniqueValueHolder jobIdObj = (UniqueValueHolder) rw.get("JOB_ID");
        persistence.add(dataObject);
        return Long.parseLong("" + jobIdObj.getValue());
    }

    @Override
    public void submitPeriodicJob(String repetitionName, String timeValue, String jobClass, TaskEngineENUM.ReschedulePolicy reschedulePolicy, int transactionTimeout, boolean status, String description, String threadPool) throws Exception {
        long jobId;
        try {
            // The SearchGridJobs row is stored before anything is sent to the task engine. If
            // parsing timeValue or addRepetitiveJob fails afterwards, the exception is logged and
            // rethrown and the stored row stays in place.
            jobId = insertJobToDB(repetitionName, "Periodic", timeValue, jobClass, description, threadPool);
            PeriodicJobMeta periodicJobMeta = new PeriodicJobMeta(threadPool, repetitionName);
            // timeValue must be a plain integer string. A non-numeric value throws
            // NumberFormatException here, after the job row has already been inserted.
            periodicJobMeta.setPeriodicity(Integer.parseInt(timeValue));
            periodicJobMeta.setIsCommon(false);
            periodicJobMeta.setDescription(description);
            RepetitiveJobInfo repetitiveJobInfo = new RepetitiveJobInfo(jobId, threadPool);
            repetitiveJobInfo.setJobMeta(periodicJobMeta);
            repetitiveJobInfo.setRepetitionName(repetitionName);
            repetitiveJobInfo.setJobClass(jobClass);
            repetitiveJobInfo.setAdminStatus(status);
            repetitiveJobInfo.setTransactionTimeout(transactionTimeout);
            repetitiveJobInfo.setReschedulePolicy(reschedulePolicy);
            TaskEngineClient taskEngineClient = ZSComponent.getTaskEngineClient();
            taskEngineClient.addRepetitiveJob(repetitiveJobInfo);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"exception in submitting periodic jobs ", e);
            throw e;
        }
    }

    @Override
    public void submitCalendarJob(String repetitionName, int hours, int minutes, int seconds, String jobClass, TaskEngineENUM.RepetitionType repetitionType, int transactionTimeout, boolean status, String description, String threadPool) throws Exception {
        // Delegates with an empty daysOfWeek array.
        submitCalendarJob(repetitionName, hours, minutes, seconds, new int[]{}, jobClass, repetitionType, transactionTimeout, status, description, threadPool);
    }

    @Override
    public void submitCalendarJob(String repetitionName, int hours, int minutes, int seconds, int[] daysOfWeek, String jobClass, TaskEngineENUM.RepetitionType repetitionType, int transactionTimeout, boolean status, String description, String threadPool) throws Exception {
        long jobId;
        try {
            // Only the calendar path builds TIME_DETAILS from hours, minutes and seconds without
            // padding, so 0, 5, 0 is stored as "0:5:0".
            jobId = insertJobToDB(repetitionName, "Calendar", hours + ":" + minutes + ":" + seconds, jobClass, description, threadPool);
            CalendarJobMeta calendarJobMeta = new CalendarJobMeta(threadPool, repetitionName);
            calendarJobMeta.setHours(hours);
            calendarJobMeta.setMinutes(minutes);
            calendarJobMeta.setSeconds(seconds);
            calendarJobMeta.setDaysOfWeek(daysOfWeek);
            calendarJobMeta.setDescription(description);
            calendarJobMeta.setRepetitionType(repetitionType);

            // No reschedule policy is set for calendar jobs, unlike periodic ones.
            RepetitiveJobInfo repetitiveJobInfo = new RepetitiveJobInfo(jobId, threadPool);
            repetitiveJobInfo.setJobMeta(calendarJobMeta);
            repetitiveJobInfo.setRepetitionName(repetitionName);
            repetitiveJobInfo.setJobClass(jobClass);
            repetitiveJobInfo.setTransactionTimeout(transactionTimeout);
            repetitiveJobInfo.setAdminStatus(status);
            TaskEngineClient taskEngineClient = ZSComponent.getTaskEngineClient();
            taskEngineClient.addRepetitiveJob(repetitiveJobInfo);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"exception in submitting calender jobs ", e);
            throw e;
        }
    }

    @Override
    public void stopJob(long jobId, String threadPoolName) throws Exception {
        TaskEngineClient taskEngineClient = ZSComponent.getTaskEngineClient();
        // A new RepetitiveJobInfo carrying only the id, the pool and the admin status is sent, so
        // nothing else about the job changes.
        RepetitiveJobInfo repetitiveJobInfo = new RepetitiveJobInfo(jobId, threadPoolName);
        repetitiveJobInfo.setAdminStatus(false);
        taskEngineClient.updateAdminStatus(repetitiveJobInfo);
    }

    @Override
    public void startJob(long jobId, String threadPoolName) throws Exception {
        TaskEngineClient taskEngineClient = ZSComponent.getTaskEngineClient();
        RepetitiveJobInfo repetitiveJobInfo = new RepetitiveJobInfo(jobId, threadPoolName);
        repetitiveJobInfo.setAdminStatus(true);
        taskEngineClient.updateAdminStatus(repetitiveJobInfo);
    }

    @Override
    public void updatePeriodicity(String repetitionName, int periodicity, String threadPoolName) throws Exception {
        TaskEngineClient taskEngineClient = ZSComponent.getTaskEngineClient();
        // The job is found by thread pool and repetition name, not by job id.
        PeriodicJobMeta periodicJobMeta = new PeriodicJobMeta(threadPoolName, repetitionName);
        periodicJobMeta.setPeriodicity(periodicity);
        taskEngineClient.updatePeriodicity(periodicJobMeta);
    }

    @Override
    public void deleteJob(long jobId, String threadPoolName) throws Exception {
        TaskEngineClient taskEngineClient = ZSComponent.getTaskEngineClient();
        JobInfo jobInfo = new JobInfo(jobId, threadPoolName);
        taskEngineClient.deleteJob(jobInfo);
    }

    @Override
    public void deleteRepetition(String repetitionName, String threadPoolName) throws Exception {
        TaskEngineClient taskEngineClient = ZSComponent.getTaskEngineClient();
        // The repetition is matched by name within the pool; no job id is given.
        RepetitiveJobInfo repetitiveJobInfo = new RepetitiveJobInfo(threadPoolName);
        repetitiveJobInfo.setRepetitionName(repetitionName);
        taskEngineClient.deleteRepetition(repetitiveJobInfo);
    }

    @Override
    public long getJobID(String repetitionName) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SearchGridJobs"));
        selectQuery.addSelectColumn(new Column("SearchGridJobs", "*"));
        Criteria criteria = new Criteria(new Column("SearchGridJobs", "REPETITION_NAME"), repetitionName, 0);
        selectQuery.setCriteria(criteria);
        DataObject dataObject = persistence.get(selectQuery);
        // When several rows share the repetition name, as after a repeated populateDefaultJobs,
        // the id from the first row returned is used.
        Row row = dataObject.getFirstRow("SearchGridJobs");
        // Unboxing throws NullPointerException if JOB_ID is null.
        long jobID = (Long) row.get("JOB_ID");
        return jobID;
    }

    @Override
    public int getPeriodicity(String repetitionName, String threadPoolName) throws Exception {
        TaskEngineClient taskEngineClient = ZSComponent.getTaskEngineClient();
        PeriodicJobMeta periodicJobMeta = new PeriodicJobMeta(threadPoolName, repetitionName);
        return taskEngineClient.getPeriodicity(periodicJobMeta);
    }  

    private JSONArray getSearchGridJobsList() throws Exception {
        JSONArray schedulerArray = new JSONArray();
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SearchGridJobs"));
        selectQuery.addSelectColumn(new Column("SearchGridJobs", "*"));
        DataObject dataObject = persistence.get(selectQuery);
        Iterator iter = dataObject.getRows("SearchGridJobs");
        while (iter.hasNext()) {
            Row row = (Row) iter.next();
            String name = (String) row.get("REPETITION_NAME");
            String jobId = "" + row.get("JOB_ID");
            String description = (String) row.get("DESCRIPTION");
            String threadPool = (String) row.get("THREAD_POOLNAME");
            JSONObject scheduler = new JSONObject();
            scheduler.put("jobid", jobId);
            scheduler.put("repName", name);
            // Rows stored without a thread pool name are shown with the default search pool, and
            // rows without a description with a placeholder text.
            if (threadPool != null) {
                scheduler.put("threadPool", threadPool);
            } else {
                scheduler.put("threadPool", "com.zoho.search.searchpool");
            }

            if (description != null) {
                scheduler.put("desc", description);
            } else {
                scheduler.put("desc", "No Description Available");
            }
            schedulerArray.put(scheduler);
        }
        return schedulerArray;
    }
}
