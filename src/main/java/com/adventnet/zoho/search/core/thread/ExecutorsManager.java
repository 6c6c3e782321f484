/*
 * Creates and caches one thread pool per process name and watches how those pools are used.
 * subscribe builds a pool on first request from its loaded ExecutorsConfig and stores it in
 * EXECUTORS_MAP, which every other method iterates. Sampling methods write pool sizes into a table
 * through ExecutorsMgmtBean, and generateReport later averages those samples per server to report
 * pools far above or below their core size. threadAlertingMechanism runs a similar check on live
 * local sizes. Reports, alerts and table cleanup each throttle themselves with a timestamp: a
 * key-value store entry for reports and cleanup, and a per-pool field for alerts.
 */
package com.adventnet.zoho.search.core.thread;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.ExecutorsMgmtBean;
import com.adventnet.zoho.search.plugin.CliqMessagePlugin;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.FrameworkRedisUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExecutorsManager {

    private static final Logger LOGGER = Logger.getLogger(ExecutorsManager.class.getName());

    /**
     * Process name to its pool; filled by subscribe and read by every reporting method.
     */
    private static final ConcurrentHashMap<String, ZSThreadPool> EXECUTORS_MAP = new ConcurrentHashMap();

    /**
     * Returns the cached pool for processName, building it on first use. Throws
     * UnsupportedOperationException when no config exists for the name. Returns null without
     * caching when the queue type matches neither known kind, so the next call tries again.
     */
    public static ZSThreadPool subscribe(String processName) {
        ZSThreadPool executor = EXECUTORS_MAP.get(processName);
        if(executor == null) {
            ThreadFactory namedFactory = new NamedThreadFactory(processName);
            ExecutorsConfig executorData = ExecutorsXMLLoader.executorsDataMap.get(processName);
            if(executorData == null){
                LOGGER.log(Level.SEVERE,"Warning !!! Process was not defined in executors.xml. Kindly check and add for {0}", new Object[]{processName});
                throw new UnsupportedOperationException();
            }else {
                if(executorData.getQueueType().equalsIgnoreCase(SearchGridConstants.queue.ArrayBlockingQueue.getValue())){
                    // Bounded queue holding at most capacity tasks.
                    BlockingQueue<Runnable> queue = new ArrayBlockingQueue<>(executorData.getCapacity());
                    executor = new ZSThreadPool(processName, executorData.getCorePoolSize(), executorData.getMaxPoolSize(),
                            executorData.getkeepAliveTime(), executorData.getTimeUnit(), queue, namedFactory);
                }else if(executorData.getQueueType().equalsIgnoreCase(SearchGridConstants.queue.LinkedBlockingQueue.getValue())){
                    // The linked queue is created without a bound, so capacity is ignored for this
                    // kind.
                    executor = new ZSThreadPool(processName, executorData.getCorePoolSize(), executorData.getMaxPoolSize(),
                            executorData.getkeepAliveTime(), executorData.getTimeUnit(), new LinkedBlockingQueue<>(), namedFactory);
                }

                // Only a built pool is configured and cached, so a null from an unknown queue type
                // never enters the map.
                if(executor != null) {
                    executor.allowCoreThreadTimeOut(true);
                    executor.setClassName(executorData.getClassName());
                    EXECUTORS_MAP.put(processName, executor);
                }
            }
        }
        return executor;
    }

    /**
     * Moves the core size to newThreadCount and shifts the maximum by the same delta, keeping the
     * gap between them; processName must already have been subscribed. Growing raises the maximum
     * before the core, and shrinking lowers the core before the maximum, so core never exceeds
     * maximum between the two calls. Example: core 4, max 10, new 6 gives max 12 then core 6; new
     * 2 gives core 2 then max 8. An equal count takes the else branch and changes nothing.
     */
    public static void changeThreadCount(String processName, int newThreadCount) {
        ZSThreadPool executors = EXECUTORS_MAP.get(processName);
        int threadCount = executors.getCorePoolSize();
        int maxPoolSize = executors.getMaximumPoolSize();
        if(newThreadCount > threadCount){
            executors.setMaximumPoolSize(maxPoolSize + (newThreadCount - threadCount));
            executors.setCorePoolSize(newThreadCount);
        }else{
            executors.setCorePoolSize(newThreadCount);
            executors.setMaximumPoolSize(maxPoolSize - (threadCount - newThreadCount));
        }
        LOGGER.log(Level.INFO,"{0} executors  thread count changes from {1} to {2}", new Object[]{
                processName, threadCount, newThreadCount});
    }

    /**
     * Returns true when more than 60 percent of the queue is in use, measured as current size over
     * current plus remaining. Example: 70 queued and 30 remaining gives 70.0, so true; 60 and 40
     * gives exactly 60.0, so false. With both zero the division yields NaN, which compares false.
     */
    public static Boolean isQueueMaxLimitReached(int queueCurrentSize, int remainingSize) {
        double queueFilledPercent = (queueCurrentSize * 100.0)/ (queueCurrentSize + remainingSize); // The "queueFilledPercent" captures what percent of queue is filled, with 100 being full and 0 being empty.
        if(queueFilledPercent > 60) {
            return true;
        }
        return false;
    }

    /**
     * Pushes three live gauges per pool to DataCollectionUtil: active threads, current pool size
     * and queued tasks.
     */
    public static void collectThreadsPoolExecutorsMiStats(){

        for(String executorsName : EXECUTORS_MAP.keySet()){

            DataCollectionUtil.miStatsForActiveThreadCountInExecutors(executorsName, EXECUTORS_MAP.get(executorsName).getActiveCount());
            DataCollectionUtil.miStatsForCurrentThreadPoolSizeInExecutors(executorsName, EXECUTORS_MAP.get(executorsName).getPoolSize());
            DataCollectionUtil.miStatsForCurrentJobsInExecutorsQueue(executorsName,EXECUTORS_MAP.get(executorsName).getQueue().size());

        }
    }

    /**
     * Writes one pool-size sample per pool into the executors table; getAverageThreadCount later
     * averages these rows, which are tagged with this server's IP and the time.
     */
    public static void  collectThreadsPoolExecutorsReports() throws Exception{

        ExecutorsMgmtBean executorsMgmtBean = (ExecutorsMgmtBean) BeanUtil.lookup("ExecutorsMgmtBean", "searchdb");
        for(String executorsName : EXECUTORS_MAP.keySet()){

            executorsMgmtBean.addDataToExecutorsTable(EXECUTORS_MAP.get(executorsName).getPoolSize(),executorsName);

        }
    }

    /**
     * Sends one combined report of high- and low-usage pools, gated by a stored timestamp so that
     * no report goes out within an hour of the last one. A failure to read or seed the timestamp
     * skips the run. Other exceptions are logged by the outer catch rather than thrown.
     */
    public static void generateReport() throws Exception{

        try {
            ExecutorsMgmtBean executorsMgmtBean = (ExecutorsMgmtBean) BeanUtil.lookup("ExecutorsMgmtBean", "searchdb");

            String previousThreadReport = null;
            try {
                previousThreadReport = FrameworkRedisUtil.getValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "thread-usage-reported-previously-at");
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Redis is not available. Skipping report generation.", e);
                return;
            }
            // With no stored time, the current time is seeded and used, so the first run only
            // records the time and the one-hour check below then returns.
            if (previousThreadReport == null) {
                previousThreadReport = System.currentTimeMillis() + "";
                try {
                    FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "thread-usage-reported-previously-at", System.currentTimeMillis() + "");
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Redis is not available. Skipping report generation.", e);
                    return;
                }
            }

            long previousReportTime = Long.parseLong(previousThreadReport);

            // Skips unless the last report is over an hour old; for example, a report stamped 30
            // minutes ago returns here.
            if (previousReportTime > (System.currentTimeMillis() - (60 * 60 * 1000))) {
                return;
            }
            ArrayList<ThreadAlertInfo> infoListHighUsage = new ArrayList<>();
            ArrayList<ThreadAlertInfo> infoListLowUsage = new ArrayList<>();

            for (String executorsName : EXECUTORS_MAP.keySet()) {
                ZSThreadPool executors = EXECUTORS_MAP.get(executorsName);
                ThreadAlertInfo info = null;

                // Last-hour averages per server IP, each compared against this node's core size
                // for the pool, so one pool can yield an entry per IP.
                Map<String, Long> map = executorsMgmtBean.getAverageThreadCount(executorsName);
                for (String ip : map.keySet()) {
                    // Math.toIntExact throws for an average beyond int range, which ends the whole
                    // run through the outer catch.
                    if (isHighUsage(Math.toIntExact(map.get(ip)), executors.getCorePoolSize())) {
                        info = new ThreadAlertInfo(executorsName, executors.getClassName(), executors.getActiveCount(), Math.toIntExact(map.get(ip)), executors.getCorePoolSize(), "HIGH", ip);
                        infoListHighUsage.add(info);
                    } else if (isLowUsage(Math.toIntExact(map.get(ip)), executors.getCorePoolSize())) {
                        info = new ThreadAlertInfo(executorsName, executors.getClassName(), executors.getActiveCount(), Math.toIntExact(map.get(ip)), executors.getCorePoolSize(), "LOW", ip);
                        infoListLowUsage.add(info);
                    }
                }
            }

            // Caps the size of each list; a non-numeric setting throws and is logged by the outer
            // catch.
            int topN = Integer.parseInt(SearchGridUtil.getConfValue("thread-usage-report-top-n", "10"));

            // Highest sizes come first for HIGH and lowest first for LOW, so the dedupe below
            // keeps each executor's most extreme server.
            infoListHighUsage.sort(Comparator.comparingInt(ThreadAlertInfo::getCurrentPoolSize).reversed());
            infoListLowUsage.sort(Comparator.comparingInt(ThreadAlertInfo::getCurrentPoolSize));

            List<ThreadAlertInfo> topHigh = pickTopUniqueByExecutor(infoListHighUsage, topN);
            List<ThreadAlertInfo> topLow = pickTopUniqueByExecutor(infoListLowUsage, topN);

            ArrayList<ThreadAlertInfo> combinedInfoList = new ArrayList<>();
            combinedInfoList.addAll(topHigh);
            combinedInfoList.addAll(topLow);

            // The timestamp moves only after a non-empty report is sent. Runs with nothing to
            // report check again on the next call, and a send failure also leaves the timestamp
            // unchanged.
            if(!combinedInfoList.isEmpty()){
                try {
                    CliqMessagePlugin cliqMessagePlugin = PluginProvider.getCliqMessagePlugin();
                    cliqMessagePlugin.reportMessage(combinedInfoList);
                    FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "thread-usage-reported-previously-at", System.currentTimeMillis() + "");
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Redis is not available. Unable to send report and update timestamp.", e);
                }
            }

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error in generateReport method", e);
        }
    }

    /**
     * Deletes old rows from the executors table at most once per configured interval (default 60
     * minutes), tracked by a stored timestamp. As with reports, a missing timestamp is seeded and,
     * with a positive interval, the call returns without deleting.
     */
    public static void cleanUpExecutorsInfoTable() throws Exception {
        int cleanupIntervalMins = Integer.parseInt(SearchGridUtil.getConfValue("executors-info-table-cleanup-interval-mins", "60"));
        // 60L makes the product long; for example, 60 minutes gives 3,600,000 ms.
        long cleanupIntervalMillis = cleanupIntervalMins * 60L * 1000L;

        String previousCleanupTime = null;
        try {
            previousCleanupTime = FrameworkRedisUtil.getValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "executors-info-table-cleaned-previously-at");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis is not available. Skipping executors info table cleanup.", e);
            return;
        }
        if (previousCleanupTime == null) {
            try {
                FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "executors-info-table-cleaned-previously-at", System.currentTimeMillis() + "");
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Redis is not available. Skipping executors info table cleanup.", e);
                return;
            }
            previousCleanupTime = System.currentTimeMillis() + "";
        }

        long previousCleanupMillis = Long.parseLong(previousCleanupTime);

        if (previousCleanupMillis > (System.currentTimeMillis() - cleanupIntervalMillis)) {
            return;
        }
        ExecutorsMgmtBean executorsMgmtBean = (ExecutorsMgmtBean) BeanUtil.lookup("ExecutorsMgmtBean", "searchdb");
        try {
            // A failed delete returns before the timestamp update, so the next call tries again.
            executorsMgmtBean.deleteDataFromTable();
        }catch (Exception e){
            LOGGER.log(Level.SEVERE,"Exception in cleanup ExecutorsInfo Table",e);
            return;
        }
        try {
            FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "executors-info-table-cleaned-previously-at", System.currentTimeMillis() + "");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Redis is not available. Unable to update executors info table cleanup timestamp.", e);
        }

    }


    /*
    Alerts when a threadpool's current pool size is above the configured high-usage percent of its core pool size,
    or below the configured low-usage percent. Each executor alerts at most once an hour, and the alerts are sent to Cliq.
    */
    public static void threadAlertingMechanism() throws Exception {
        // Alerts come from live local pool sizes rather than table averages, each tagged with this
        // server's IP.
        ArrayList<ThreadAlertInfo> infoList = new ArrayList<>();
        for (String executorsName : EXECUTORS_MAP.keySet()){

            ZSThreadPool executors = EXECUTORS_MAP.get(executorsName);

            if(executors.getLastAlertSentTime() == 0){ // means no alerted has been sent in the current instance, so we set last alert sent time for first time and continue.
                executors.setLastAlertSentTime(System.currentTimeMillis());
                continue;
            }

            // if heavily utilized,
            if(isHighUsage(executors.getPoolSize(), executors.getCorePoolSize()) && executors.getLastAlertSentTime() < (System.currentTimeMillis() - (60*60*1000)) ){ // time is given as one hour.
                ThreadAlertInfo info = new ThreadAlertInfo(executorsName, executors.getClassName(), executors.getActiveCount(), executors.getPoolSize(), executors.getCorePoolSize(), "HIGH", SearchGridUtil.localIP);
                infoList.add(info);
                // Resetting the time here also blocks the LOW check below during this same pass.
                executors.setLastAlertSentTime(System.currentTimeMillis());
            }

            // if low utilization of executors
            if(isLowUsage(executors.getPoolSize(), executors.getCorePoolSize()) && executors.getLastAlertSentTime() < (System.currentTimeMillis() - (60*60*1000))){ // time is given as one hour.
                ThreadAlertInfo info = new ThreadAlertInfo(executorsName, executors.getClassName(), executors.getActiveCount(), executors.getPoolSize(), executors.getCorePoolSize(), "LOW", SearchGridUtil.localIP);
                infoList.add(info);
                executors.setLastAlertSentTime(System.currentTimeMillis());
            }

        }

        // The plugin is called only when at least one alert was collected.
        if(infoList.size() > 0){
            CliqMessagePlugin cliqMessagePlugin = PluginProvider.getCliqMessagePlugin();
            cliqMessagePlugin.alertMessage(infoList);
        }


    }

    /**
     * True when the current count exceeds maxPercent of the configured count, compared in floating
     * point; the setting is read on every call. Example: core 20 at 90 percent gives 18.0, so 19
     * is high and 18 is not.
     */
    private static boolean isHighUsage(int currentThreadCount, int configuredThreadCount){

        int maxPercent = Integer.parseInt(SearchGridUtil.getConfValue("alert-max-percent-thread-used-per-executors","90"));

        if(currentThreadCount > ((configuredThreadCount  * maxPercent) / 100.0 )){
            return true;
        }

        return false;
    }

    /**
     * True when the current count is below minPercent of the configured count. Example: core 20 at
     * 10 percent gives 2.0, so 1 is low and 2 is not. A core of 0 never counts as low.
     */
    private static boolean isLowUsage(int currentThreadCount, int configuredThreadCount){

        int minPercent = Integer.parseInt(SearchGridUtil.getConfValue("alert-min-percent-thread-used-per-executors","10"));

        if(currentThreadCount < ((configuredThreadCount  * minPercent) / 100.0 )){
            return true;
        }

        return false;
    }

    /**
     * Walks an already sorted list and keeps the first entry for each class and executor pair, in
     * order, until topN distinct pairs are held. Example: a pool reported from three servers
     * appears once, with whichever server sorted first.
     */
    private static List<ThreadAlertInfo> pickTopUniqueByExecutor(List<ThreadAlertInfo> sortedList, int topN) {
        // Use executorsName as unique key within the same Java class
        LinkedHashMap<String, ThreadAlertInfo> uniqueByExecutor = new LinkedHashMap<>();
        for (ThreadAlertInfo info : sortedList) {
            String key = info.getClassName() + ":" + info.getExecutorsName();
            if (uniqueByExecutor.containsKey(key)) {
                continue;
            }
            uniqueByExecutor.put(key, info);
            if (uniqueByExecutor.size() >= topN) {
                break;
            }
        }
        return new ArrayList<>(uniqueByExecutor.values());
    }
}
