/*
 * Builds indexing and search statistics for an admin view by querying per-day tables whose names
 * carry the date, over a time window that ends at a given moment. getTablesVsTimeIntervals splits
 * the window into one or two table-and-range pairs, depending on whether it crosses midnight.
 * executeQuery fills a query template's placeholders for each pair and runs every query on one
 * connection that the caller opens; each stat method then adds the per-table rows into a
 * JSONObject and closes that connection in a finally block. getLastNWorkingDaysStatsInfo repeats a
 * stat at the same clock time on earlier weekdays and averages the results, while getWidgetInfoObj
 * and getFormatJSON pair current values with previous ones and work out a percentage change.
 * Finished results can be cached and read back under a key built from the service and the
 * interval.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.zoho.search.analytics.AnalyticsEncoder;

import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class AdminGridHealthUtil
{

    /**
     * Operation codes checked by getLastNWorkingDaysStatsInfo to pick which stat method runs for
     * each earlier weekday.
     */
    public static final int GET_INDEX_INFO = 1;
    public static final int GET_PEAK_INDEX_RATE = 2;
    public static final int GET_INDEX_UNIQUE_ACCOUNT = 4;
    public static final int GET_INDEX_LATENCY_INFO = 5;

    public static final int GET_SEARCH_INFO = 6;
    public static final int GET_PEAK_SEARCH_RATE = 7;
    public static final int GET_SEARCH_UNIQUE_USERS = 8;

    /**
     * JSON keys written by the stat methods; callers pass the same names to getFormatJSON to read
     * the values back.
     */
    public static final String INDEX_RATE = "index_rate";
    public static final String AVG_INDEX_TIME = "avg_index_time";
    public static final String PEAK_INDEX_RATE = "peak_index_rate";
    public static final String INDEX_UNIQUE_ACCOUNTS = "index_unique_accounts";
    public static final String CRAWL_LATENCY = "crawl_latency";
    public static final String INDEX_LATENCY = "index_latency";

    public static final String SEARCH_RATE = "search_rate";
    public static final String AVG_SEARCH_TIME_ALONE = "avg_search_time_alone";
    public static final String AVG_VALIDATION_TIME = "avg_validation_time";
    public static final String PEAK_SEARCH_RATE = "peak_search_rate";
    public static final String SEARCH_UNIQUE_USERS = "search_unique_users";
    public static final String SEARCH_UNIQUE_ACCOUNTS = "search_unique_accounts";

    private static final Logger LOGGER = Logger.getLogger(AdminGridHealthUtil.class.getName());

    /**
     * Returns a map from table name to a map with "from" and "to" time strings. Example: current
     * time 00:10 and a 15-minute interval give older time 23:55 on the previous day, so today's
     * table gets 23:55 to 00:10 and yesterday's table gets 23:55 to 00:00:00. Only the day of the
     * current time and the day of the older time are covered, so a window spanning more than one
     * midnight still yields at most two entries.
     */
    public static HashMap<String,HashMap<String, String>> getTablesVsTimeIntervals(long currentTimeInMillis, int intervalInMillis, String tableType) {
        HashMap<String,HashMap<String, String >> tableVsTimeIntervals = new HashMap<String, HashMap<String, String>>();
        long olderTime = currentTimeInMillis - intervalInMillis;
        String pattern = "yyyy-MM-dd HH:mm:ss";
        String olderTimeString = getTimeString(olderTime,pattern);
        String currTimeString = getTimeString(currentTimeInMillis,pattern);

        String currDate = getDateString(currentTimeInMillis);
        String olderDate = getDateString(olderTime);

        // The string "index" selects the index table and any other value selects the search table;
        // an overlapping window still puts the full older-to-current range on the current day's
        // table.
        String tableName = tableType.equals("index") ? getIndexChangesHourlyDataTable(currentTimeInMillis) : getSearchChangesHourlyDataTable(currentTimeInMillis);
        HashMap<String, String> timeMap = new HashMap<String, String>();
        timeMap.put("from",olderTimeString);
        timeMap.put("to",currTimeString);
        tableVsTimeIntervals.put(tableName, timeMap);

        // The window crosses midnight exactly when the yyyy_MM_dd strings of its two ends differ,
        // which is when a second table is needed.
        if(!currDate.equals(olderDate)) {
            String startTimeOfCurrentDay = getTimeString(getDayStartTime(currentTimeInMillis), pattern);
            String oldDayTableName = tableType.equals("index") ? getIndexChangesHourlyDataTable(olderTime) : getSearchChangesHourlyDataTable(olderTime);
            HashMap<String, String> previousDayTimeMap = new HashMap<String, String>();
            previousDayTimeMap.put("from",olderTimeString);
            previousDayTimeMap.put("to",startTimeOfCurrentDay);
            tableVsTimeIntervals.put(oldDayTableName, previousDayTimeMap);
        }

        return tableVsTimeIntervals;
    }

    /**
     * Reaches midnight by subtracting the current hour, minute and second fields, all in the
     * default time zone. Milliseconds are left as they are, so 14:35:20.750 becomes 00:00:00.750.
     */
    public static long getDayStartTime(long currentMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currentMillis);
        calendar.add(Calendar.HOUR_OF_DAY, -calendar.get(Calendar.HOUR_OF_DAY));
        calendar.add(Calendar.MINUTE, -calendar.get(Calendar.MINUTE));
        calendar.add(Calendar.SECOND, -calendar.get(Calendar.SECOND));
        return calendar.getTimeInMillis();
    }

    /**
     * The suffix comes from getDateString, so table names follow the default time zone, as the
     * time strings in the queries do.
     */
    public static String getIndexChangesHourlyDataTable(long timeInMillis) {
        return "IndexChangesHourlyData_" + getDateString(timeInMillis);
    }

    public static String getSearchChangesHourlyDataTable(long timeInMillis) {
        return "SearchChangesHourlyData_" + getDateString(timeInMillis);
    }

    /**
     * A new SimpleDateFormat is built on every call, so no formatter instance, which is not
     * thread-safe, is shared between threads.
     */
    public static String getTimeString(long timeInMillis, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        Date date = new java.util.Date(timeInMillis);
        return simpleDateFormat.format(date);
    }

    public static String getDateString(long timeInMillis) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd");
        Date date = new java.util.Date(timeInMillis);
        return simpleDateFormat.format(date);
    }

    /**
     * A null connection is ignored, so callers can run this in a finally block even when opening
     * the connection returned null.
     */
    public static void closeConnection(Connection connection) throws Exception{
        if(connection != null) connection.close();
    }

    /**
     * Uses the keys "current" and "previous", which are the keys getFormatJSON reads.
     */
    public static JSONObject getWidgetInfoObj(JSONObject currentTimeWidgetInfo, JSONObject previousWorkingDayWidgetInfo) {
        JSONObject widgetInfoObj = new JSONObject();
        widgetInfoObj.put("current", currentTimeWidgetInfo);
        widgetInfoObj.put("previous", previousWorkingDayWidgetInfo);
        return widgetInfoObj;
    }

    /**
     * Runs the stat picked by operationType once for each earlier weekday returned by
     * getLastNWorkingDaysQueryStartTimeList, using the same interval, and averages the objects. A
     * code that matches none of the branches adds nothing to the list, so an empty object comes
     * back.
     */
    public static JSONObject getLastNWorkingDaysStatsInfo(String service, long currentTimeInMillis, int intervalInMillis, int operationType) throws Exception {
        ArrayList<Long> lastNWorkingDaysMillis = getLastNWorkingDaysQueryStartTimeList(currentTimeInMillis);
        ArrayList<JSONObject> lastNWorkingDaysIndexInfoList = new ArrayList<JSONObject>();
        for(long lastNWorkingDayaInMillis : lastNWorkingDaysMillis) {
            if(operationType == GET_INDEX_INFO) {
                JSONObject oldDayIndexInfo = getIndexInfoStats(service, lastNWorkingDayaInMillis, intervalInMillis);
                lastNWorkingDaysIndexInfoList.add(oldDayIndexInfo);
            }
            else if(operationType == GET_INDEX_UNIQUE_ACCOUNT) {
                JSONObject  oldDayIndexInfo = getIndexUniqueAccount(service, lastNWorkingDayaInMillis, intervalInMillis);
                lastNWorkingDaysIndexInfoList.add(oldDayIndexInfo);
            }
            else if(operationType == GET_SEARCH_INFO) {
                JSONObject  oldDayIndexInfo = getSearchInfo(service, lastNWorkingDayaInMillis, intervalInMillis);
                lastNWorkingDaysIndexInfoList.add(oldDayIndexInfo);
            }
            else if(operationType == GET_SEARCH_UNIQUE_USERS) {
                JSONObject  oldDayIndexInfo = getSearchUniqueUserInfo(service, lastNWorkingDayaInMillis, intervalInMillis);
                lastNWorkingDaysIndexInfoList.add(oldDayIndexInfo);
            }
            else if(operationType == GET_INDEX_LATENCY_INFO) {
                JSONObject oldDayIndexInfo = getLatencyInfo(service, lastNWorkingDayaInMillis, intervalInMillis);
                lastNWorkingDaysIndexInfoList.add(oldDayIndexInfo);
            }
        }
        return mergeAndGetOldNWorkingDaysInfo(lastNWorkingDaysIndexInfoList);
    }

    /**
     * The first non-empty object becomes the accumulator itself, so that caller's object is
     * changed in place. Each later object adds its integer value to every key the accumulator
     * already has; keys that appear only in later objects are dropped. Every total is then divided
     * by the full list size with integer division, even for days that lacked a key or were empty,
     * so search_rate values of 10 and 15 over two days give 25 / 2 = 12.
     */
    public static JSONObject mergeAndGetOldNWorkingDaysInfo(ArrayList<JSONObject> lastNWorkingDaysIndexInfoList) {
        JSONObject mergedWidgetInfo = new JSONObject();
        for (JSONObject lastNWorkingDaysIndexInfo : lastNWorkingDaysIndexInfoList) {
            if(mergedWidgetInfo.length() == 0) {
                mergedWidgetInfo = lastNWorkingDaysIndexInfo;
                continue;
            }
            Iterator<String> itr = mergedWidgetInfo.keys();
            while(itr.hasNext()) {
                String field = itr.next();
                if(lastNWorkingDaysIndexInfo.has(field)) {
                    // org.json getInt truncates non-integer numbers, so double fields such as the
                    // latency values are summed and averaged as whole numbers here.
                    mergedWidgetInfo.put(field, mergedWidgetInfo.getInt(field) + lastNWorkingDaysIndexInfo.getInt(field));
                }
            }
        }
        if(mergedWidgetInfo.length() != 0) {
            Iterator<String> itr = mergedWidgetInfo.keys();
            while(itr.hasNext()) {
                String field = itr.next();
                mergedWidgetInfo.put(field, mergedWidgetInfo.getInt(field) / lastNWorkingDaysIndexInfoList.size());
            }
        }
        return mergedWidgetInfo;
    }

    /**
     * Case-insensitive: "All" and "ALL" also mean no service filter, and null means a filter is
     * applied.
     */
    public static boolean isAllService(String service) {
        return service != null && service.equalsIgnoreCase("all");
    }

    /**
     * Expects a template that holds <TABLE_NAME>, <FROM_TIME> and <TO_TIME>; the template supplies
     * the quotes around the times. The result order follows HashMap iteration, so it is not tied
     * to day order, and callers add the rows together. The caller owns the connection and must
     * close each returned DataSet.
     */
    public static ArrayList<DataSet> executeQuery(String queryTemplate, String tableType, long currentTimeInMillis, int intervalInMillis, RelationalAPI relApi, Connection connection, String logInfo)
            throws Exception {
        HashMap<String,HashMap<String, String>> tableVsTimeIntervals = getTablesVsTimeIntervals(currentTimeInMillis, intervalInMillis, tableType);
        Iterator<String> itr = tableVsTimeIntervals.keySet().iterator();
        ArrayList<DataSet> dataSets = new ArrayList<DataSet>();
        while (itr.hasNext()) {
            String tableName = itr.next();
            HashMap<String,String> intervalMap = tableVsTimeIntervals.get(tableName);
            String fromTime = intervalMap.get("from");
            String toTime = intervalMap.get("to");
            String query = queryTemplate.replace("<TABLE_NAME>", tableName).replace("<FROM_TIME>", fromTime).replace("<TO_TIME>", toTime);
            long time = System.currentTimeMillis();
            dataSets.add(relApi.executeQuery(query, connection));
            LOGGER.log(Level.INFO, " Time taken to execute admin grid health {0} query : Time taken {1} ms", new Object[]{logInfo, (System.currentTimeMillis() - time)});
        }
        return dataSets;
    }

    /**
     * Finds the busiest time bucket of the day that the given time falls in. The whole day's table
     * is scanned, not just the window, and the interval in minutes sets the bucket width.
     * MINUTE(date_time) MOD N rounds each row down to a multiple of N within its hour, so with N =
     * 15 a row at 10:37 falls into 10:30. Rows are summed by index_change_count for each bucket,
     * and only the largest bucket is kept.
     */
    public static JSONObject getIndexPeakRate(String service, long currentTimeInMillis, int intervalInMillis) throws Exception {
        JSONObject peakRateInfo = new JSONObject();
        // Integer division, so 900000 ms gives 15; the SQL bucket width is this whole number of
        // minutes.
        int gridHealthStatsOlderThanTimeInMin = intervalInMillis/(1000*60);
        long startDayTimeMillis = getDayStartTime(currentTimeInMillis);
        String tableName = getIndexChangesHourlyDataTable(startDayTimeMillis);

        String query;
        if(AdminGridHealthUtil.isAllService(service)) {
            query = "SELECT DATE_FORMAT(DATE_ADD(DATE_TIME, INTERVAL -MINUTE(date_time) MOD " + gridHealthStatsOlderThanTimeInMin + " MINUTE), '%Y-%m-%d %H:%i') AS time, SUM(index_change_count) AS count FROM " + tableName +
                    " GROUP BY time order by count desc limit 1";
        }
        else {
            // The service name is turned into the numeric id stored in SERVICE_NAME and appended
            // to the query as a number.
            int serviceId = AnalyticsEncoder.getEncodedValue("service_name", service);
            query = "SELECT DATE_FORMAT(DATE_ADD(DATE_TIME, INTERVAL -MINUTE(date_time) MOD " + gridHealthStatsOlderThanTimeInMin + " MINUTE), '%Y-%m-%d %H:%i') AS time, SUM(index_change_count) AS count FROM " + tableName +
                    " where SERVICE_NAME=" + serviceId + " GROUP BY time order by count desc limit 1";
        }

        RelationalAPI api = RelationalAPI.getInstance();
        Connection con = SearchGridUtil.getSlaveQueryConnection(api);
        try {
            DataSet dataSet = executeAndGetDataSet(api, con, query, "PeakMinIndexRate");
            // If there is no row or the count is null, the returned object stays empty, and
            // callers must allow for missing keys.
            if (dataSet != null) {
                if (dataSet.next() && dataSet.getValue("count") != null) {
                    int count = Integer.parseInt("" + dataSet.getValue("count"));
                    peakRateInfo.put(AdminGridHealthUtil.PEAK_INDEX_RATE, count);
                    // The bucket start is turned into a readable range whose width is the
                    // interval, such as "… 10:30 - 10:45".
                    peakRateInfo.put("time", getRangeString("" + dataSet.getValue("time"), intervalInMillis));
                }
                dataSet.close();
            }
        }
        finally {
            AdminGridHealthUtil.closeConnection(con);
        }

        return peakRateInfo;
    }

    /**
     * Same bucketing as getIndexPeakRate, but each bucket counts search rows by ID instead of
     * summing a change column.
     */
    public static JSONObject getSearchPeakRate(String service, long currentTimeInMillis, int intervalInMillis) throws Exception {
        JSONObject peakRateInfo = new JSONObject();
        long startDayTimeMillis = getDayStartTime(currentTimeInMillis);
        String tableName = getSearchChangesHourlyDataTable(startDayTimeMillis);
        int gridHealthStatsOlderThanTimeInMin = intervalInMillis/(1000*60);
        String query;
        if(AdminGridHealthUtil.isAllService(service)) {
            query = "SELECT DATE_FORMAT(DATE_ADD(DATE_TIME, INTERVAL -MINUTE(date_time) MOD " + gridHealthStatsOlderThanTimeInMin + " MINUTE), '%Y-%m-%d %H:%i') AS time, count(ID) AS count FROM " + tableName +
                    " GROUP BY time order by count desc limit 1";
        }
        else {
            int serviceId = AnalyticsEncoder.getEncodedValue("service_name", service);
            query = "SELECT DATE_FORMAT(DATE_ADD(DATE_TIME, INTERVAL -MINUTE(date_time) MOD " + gridHealthStatsOlderThanTimeInMin + " MINUTE), '%Y-%m-%d %H:%i') AS time, count(ID) AS count FROM " + tableName +
                    "  where SERVICE_NAME=" + serviceId + " GROUP BY time order by count desc limit 1";
        }
        RelationalAPI api = RelationalAPI.getInstance();
        Connection con = SearchGridUtil.getSlaveQueryConnection(api);
        try {
            DataSet dataSet = executeAndGetDataSet(api,con, query, "PeakMinuteSearchRate");
            // When no row comes back, the object stays empty and carries neither the peak nor the
            // time key.
            if (dataSet.next()) {
                if(dataSet.getValue("count") != null) {
                    int currentPeak = Integer.parseInt("" + dataSet.getValue("count"));
                    peakRateInfo.put(AdminGridHealthUtil.PEAK_SEARCH_RATE, currentPeak);
                    peakRateInfo.put("time", getRangeString("" + dataSet.getValue("time"), intervalInMillis));
                }
            }
            dataSet.close();
        }
        finally {
            AdminGridHealthUtil.closeConnection(con);
        }
        return peakRateInfo;
    }

    /**
     * Parses a "yyyy-MM-dd HH:mm" bucket start and returns it as "dd/MM/yyyy HH:mm" followed by
     * the end time, which is the start plus the interval, given as "HH:mm" only. A time of 10:30
     * with a 15-minute interval ends in "10:30 - 10:45". A bucket that ends after midnight shows
     * only the end time, with no date.
     */
    private static String getRangeString(String time, long intervalInMillis) throws ParseException {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = dateFormat.parse(time);
        SimpleDateFormat startRangeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm");
        String startDate = startRangeFormat.format(date);

        long currentMillis = date.getTime();
        currentMillis += intervalInMillis;
        date.setTime(currentMillis);

        SimpleDateFormat endRangeFormat = new SimpleDateFormat("HH:mm");
        return startDate + " - " + endRangeFormat.format(date);
    }

    /**
     * Single-query counterpart of executeQuery, used by the peak methods that read only one day's
     * table; it logs the elapsed time under logInfo.
     */
    private static DataSet executeAndGetDataSet(RelationalAPI api, Connection con, String query, String logInfo) throws Exception {
        long time = System.currentTimeMillis();
        DataSet dataSet = api.executeQuery(query, con);
        LOGGER.log(Level.INFO, " Time taken to execute admin grid health {0} query : Time taken {1} ms", new Object[]{logInfo, (System.currentTimeMillis() - time)});
        return dataSet;
    }

    /**
     * Adds up the distinct INDEX_KEY counts of each day table, so a key present in both tables of
     * a window that crosses midnight counts once for each table.
     */
    public static JSONObject getIndexUniqueAccount(String service,long currentTimeInMillis, int intervalInMillis) throws Exception {
        int uniqueAccountCount = 0;
        String queryTemplate  = "select count(distinct(INDEX_KEY)) INDEX_KEY from <TABLE_NAME> where DATE_TIME between '<FROM_TIME>' and '<TO_TIME>'";
        if(!AdminGridHealthUtil.isAllService(service)) {
            int serviceId = AnalyticsEncoder.getEncodedValue("service_name", service);
            queryTemplate += " and SERVICE_NAME=" + serviceId;
        }

        RelationalAPI api = RelationalAPI.getInstance();
        Connection con = SearchGridUtil.getSlaveQueryConnection(api);
        try {
            ArrayList<DataSet> dataSets = executeQuery(queryTemplate, "index", currentTimeInMillis, intervalInMillis, api, con, "IndexUniqueAccountCount");
            for (DataSet dataSet : dataSets) {
                if (dataSet != null) {
                    if (dataSet.next()) {
                        // A COUNT aggregate without GROUP BY returns one row, so a window with no
                        // data gives 0 here and not an empty result.
                        uniqueAccountCount += Integer.parseInt("" + dataSet.getValue("INDEX_KEY"));
                    }
                    dataSet.close();
                }
            }
        }
        finally {
            AdminGridHealthUtil.closeConnection(con);
        }
        JSONObject uniqueAccountInfo = new JSONObject();
        uniqueAccountInfo.put(AdminGridHealthUtil.INDEX_UNIQUE_ACCOUNTS, uniqueAccountCount);
        return uniqueAccountInfo;
    }

    /**
     * Returns the total search count and the average search and validation times, each truncated
     * to an int.
     */
    public static JSONObject getSearchInfo(String service,long currentTimeInMillis, int intervalInMillis) throws Exception {
        int searchRate = 0;
        double avgSearchTimeAlone = 0;
        double avgValidationTimeAlone = 0;
        String queryTemplate = "select count(ID) SEARCH_RATE, avg(SEARCH_TIME_ALONE) SEARCH_TIME_ALONE, avg(VALIDATE_RESULTS_TIME) VALIDATE_RESULTS_TIME from <TABLE_NAME> where DATE_TIME between '<FROM_TIME>' and '<TO_TIME>'";
        if(!AdminGridHealthUtil.isAllService(service)) {
            int serviceId = AnalyticsEncoder.getEncodedValue("service_name", service);
            queryTemplate += " and SERVICE_NAME=" + serviceId;
        }

        RelationalAPI api = RelationalAPI.getInstance();
        Connection con = SearchGridUtil.getSlaveQueryConnection(api);
        try {
            ArrayList<DataSet> dataSets = executeQuery(queryTemplate, "search", currentTimeInMillis, intervalInMillis, api, con, "SearchRate");
            for (DataSet dataSet : dataSets) {
                if (dataSet != null) {
                    if (dataSet.next()) {
                        if (dataSet.getValue("SEARCH_RATE") != null) {
                            // SEARCH_RATE is parsed again inside the two average branches below,
                            // which depend on it being present whenever an average is present.
                            searchRate += Integer.parseInt("" + dataSet.getValue("SEARCH_RATE"));
                        }
                        if (dataSet.getValue("SEARCH_TIME_ALONE") != null) {
                            // With two day tables, each table's average is weighted by its search
                            // count, and the sum is divided by the total count below.
                            avgSearchTimeAlone += Double.parseDouble("" + dataSet.getValue("SEARCH_TIME_ALONE")) * Integer.parseInt("" + dataSet.getValue("SEARCH_RATE"));
                        }
                        if (dataSet.getValue("VALIDATE_RESULTS_TIME") != null) {
                            avgValidationTimeAlone += Double.parseDouble("" + dataSet.getValue("VALIDATE_RESULTS_TIME")) * Integer.parseInt("" + dataSet.getValue("SEARCH_RATE"));
                        }
                    }
                    dataSet.close();
                }
            }
        }
        finally {
            AdminGridHealthUtil.closeConnection(con);
        }

        JSONObject searchInfo = new JSONObject();
        searchInfo.put(AdminGridHealthUtil.SEARCH_RATE, searchRate);
        // Math.max(searchRate, 1) avoids dividing by zero, so with no searches both averages are
        // 0. Example: 4 searches averaging 100 in one table and 6 averaging 200 in the other give
        // (400 + 1200) / 10 = 160.
        searchInfo.put(AdminGridHealthUtil.AVG_SEARCH_TIME_ALONE, (int)(avgSearchTimeAlone / Math.max(searchRate, 1)));
        searchInfo.put(AdminGridHealthUtil.AVG_VALIDATION_TIME, (int)(avgValidationTimeAlone / Math.max(searchRate, 1)));
        return searchInfo;
    }

    /**
     * Both keys start at 0, so they are always present and later objects merge by addition even
     * when no rows match.
     */
    public static JSONObject getSearchUniqueUserInfo(String service,long currentTimeInMillis, int intervalInMillis) throws Exception {
        JSONObject uniqueSearchInfo = new JSONObject();
        uniqueSearchInfo.put(AdminGridHealthUtil.SEARCH_UNIQUE_USERS, 0);
        uniqueSearchInfo.put(AdminGridHealthUtil.SEARCH_UNIQUE_ACCOUNTS, 0);
        // Distinct accounts and users are counted per table, so across midnight the same user in
        // both tables adds to the total twice.
        String queryTemplate = "select count(distinct(INDEX_KEY)) ACCOUNT_COUNT,count(distinct(ZUID)) USER_COUNT from <TABLE_NAME> where DATE_TIME between '<FROM_TIME>' and '<TO_TIME>'";

        if(!AdminGridHealthUtil.isAllService(service)) {
            int serviceId = AnalyticsEncoder.getEncodedValue("service_name", service);
            queryTemplate += " and SERVICE_NAME=" + serviceId;
        }

        RelationalAPI api = RelationalAPI.getInstance();
        Connection con = SearchGridUtil.getSlaveQueryConnection(api);
        try {
            ArrayList<DataSet> dataSets = executeQuery(queryTemplate, "search", currentTimeInMillis, intervalInMillis, api, con, "SearchUniqueUserInfo");
            for (DataSet dataSet : dataSets) {
                if (dataSet != null) {
                    if (dataSet.next()) {
                        if (dataSet.getValue("ACCOUNT_COUNT") != null) {
                            int accountCount = Integer.parseInt("" + dataSet.getValue("ACCOUNT_COUNT"));
                            uniqueSearchInfo.put(AdminGridHealthUtil.SEARCH_UNIQUE_ACCOUNTS, uniqueSearchInfo.getInt(AdminGridHealthUtil.SEARCH_UNIQUE_ACCOUNTS) + accountCount);
                        }
                        if (dataSet.getValue("USER_COUNT") != null) {
                            int userCount = Integer.parseInt("" + dataSet.getValue("USER_COUNT"));
                            uniqueSearchInfo.put(AdminGridHealthUtil.SEARCH_UNIQUE_USERS, uniqueSearchInfo.getInt(AdminGridHealthUtil.SEARCH_UNIQUE_USERS) + userCount);
                        }
                    }
                    dataSet.close();
                }
            }
        }
        finally {
            AdminGridHealthUtil.closeConnection(con);
        }
        return uniqueSearchInfo;
    }

    /**
     * Unlike the other stats, the latencies stay doubles here; they only become whole numbers once
     * they go through mergeAndGetOldNWorkingDaysInfo or getFormatJSON, which read them with
     * getInt.
     */
    public static JSONObject getLatencyInfo(String service,long currentTimeInMillis, int intervalInMillis) throws Exception {
        JSONObject latencyInfoObj = new JSONObject();
        latencyInfoObj.put(AdminGridHealthUtil.CRAWL_LATENCY, 0.0d);
        latencyInfoObj.put(AdminGridHealthUtil.INDEX_LATENCY, 0.0d);

        // The latency averages are weighted by index_change_count: the weighted sums and the
        // change counts of the day tables are added, then divided below. For example, 10 changes
        // at 2 and 30 changes at 6 give (20 + 180) / 40 = 5. Rows where any latency is -1 or lower
        // are excluded. If no rows match, the sums are NULL and the value falls back to 0.
        double changeCount = 0;
        String queryTemplate = "select sum(index_change_count) INDEX_CHANGE_COUNT, sum(index_change_count*index_latency) INDEX_LATENCY, " +
                "sum(index_change_count*crawl_latency) CRAWL_LATENCY from <TABLE_NAME> " +
                "where DATE_TIME between '<FROM_TIME>' and '<TO_TIME>' and OVERALL_LATENCY>-1 and INDEX_LATENCY>-1 and CRAWL_LATENCY>-1";
        if(!AdminGridHealthUtil.isAllService(service)) {
            int serviceId = AnalyticsEncoder.getEncodedValue("service_name", service);
            queryTemplate += " and SERVICE_NAME=" + serviceId;
        }

        RelationalAPI api = RelationalAPI.getInstance();
        Connection con = SearchGridUtil.getSlaveQueryConnection(api);
        try {
            ArrayList<DataSet> dataSets = executeQuery(queryTemplate, "index", currentTimeInMillis, intervalInMillis, api, con, "LatencyInfo");
            for (DataSet dataSet : dataSets) {
                if (dataSet != null) {
                    if (dataSet.next()) {
                        changeCount += (dataSet.getValue("INDEX_CHANGE_COUNT") != null) ? Double.parseDouble("" + dataSet.getValue("INDEX_CHANGE_COUNT")) : 0;
                        double crawlLatency = (dataSet.getValue("CRAWL_LATENCY") != null) ? Double.parseDouble("" + dataSet.getValue("CRAWL_LATENCY")) : 0;
                        double indexLatency = (dataSet.getValue("INDEX_LATENCY") != null) ? Double.parseDouble("" + dataSet.getValue("INDEX_LATENCY")) : 0;
                        // These keys hold the running weighted sums across tables until the
                        // division below turns them into averages.
                        latencyInfoObj.put(AdminGridHealthUtil.INDEX_LATENCY, latencyInfoObj.getDouble(AdminGridHealthUtil.INDEX_LATENCY) + indexLatency);
                        latencyInfoObj.put(AdminGridHealthUtil.CRAWL_LATENCY, latencyInfoObj.getDouble(AdminGridHealthUtil.CRAWL_LATENCY) + crawlLatency);
                    }
                    dataSet.close();
                }
            }
        }
        finally {
            AdminGridHealthUtil.closeConnection(con);
        }
        latencyInfoObj.put(AdminGridHealthUtil.INDEX_LATENCY, latencyInfoObj.getDouble(AdminGridHealthUtil.INDEX_LATENCY) / Math.max(changeCount, 1));
        latencyInfoObj.put(AdminGridHealthUtil.CRAWL_LATENCY, latencyInfoObj.getDouble(AdminGridHealthUtil.CRAWL_LATENCY) / Math.max(changeCount, 1));
        return latencyInfoObj;
    }

    /**
     * The index rate is the total change count in the window, and the average index time is the
     * total indexing time divided by that count. Example: 3000 ms of indexing over 60 changes
     * gives 50. With no changes, Math.max keeps the divisor at 1 and the average is the total
     * time, which is 0 when the sums are null.
     */
    public static JSONObject getIndexInfoStats(String service,long currentTimeInMillis, int intervalInMillis) throws Exception {
        int indexRate = 0;
        double avgIndexTime = 0;
        String queryTemplate = "select sum(INDEX_CHANGE_COUNT) INDEX_CHANGE_COUNT, sum(INDEXING_TIME) INDEXING_TIME from <TABLE_NAME> where DATE_TIME between '<FROM_TIME>' and '<TO_TIME>'";
        if(!AdminGridHealthUtil.isAllService(service)) {
            int serviceId = AnalyticsEncoder.getEncodedValue("service_name", service);
            queryTemplate += " and SERVICE_NAME=" + serviceId;
        }

        RelationalAPI api = RelationalAPI.getInstance();
        Connection con = SearchGridUtil.getSlaveQueryConnection(api);
        try
        {

            ArrayList<DataSet> dataSets = executeQuery(queryTemplate, "index", currentTimeInMillis, intervalInMillis, api, con, "IndexingInfo");
            for (DataSet dataSet : dataSets) {
                if (dataSet != null) {
                    if (dataSet.next()) {
                        if(dataSet.getValue("INDEX_CHANGE_COUNT")!=null){
                            // SUM returns NULL, not 0, when no rows match, so the null checks
                            // leave both totals unchanged for an empty table range.
                            indexRate += Integer.parseInt("" + dataSet.getValue("INDEX_CHANGE_COUNT"));
                        }
                        if(dataSet.getValue("INDEXING_TIME")!=null){
                            avgIndexTime += Double.parseDouble("" + dataSet.getValue("INDEXING_TIME"));
                        }
                    }
                    dataSet.close();
                }
            }
        }
        finally
        {
            AdminGridHealthUtil.closeConnection(con);
        }

        JSONObject indexingInfo = new JSONObject();
        indexingInfo.put(AdminGridHealthUtil.INDEX_RATE, indexRate);
        indexingInfo.put(AdminGridHealthUtil.AVG_INDEX_TIME, (int)(avgIndexTime / Math.max(indexRate, 1)));
        return indexingInfo;
    }


    /**
     * Reads how many weekdays to use from config (default 1) and steps back one day at a time,
     * starting with yesterday, skipping Saturday and Sunday. Each step adds a negative day offset
     * to the original time, so the time of day is kept. Example: Monday 10:00 with N = 2 gives
     * Friday 10:00 and then Thursday 10:00. N of 0 or less returns an empty list, and a
     * non-numeric value throws NumberFormatException.
     */
    public static ArrayList<Long> getLastNWorkingDaysQueryStartTimeList(long currentMillis) {
        int lastNWorkingDays = Integer.parseInt(SearchGridUtil.getConfValue("grid-health-stats-last-n-working-days", "1"));
        ArrayList<Long> queryStartTimeList = new ArrayList<Long>();
        int weekDaysCounter = 0;
        int allDaysCounter = 0;
        while(weekDaysCounter < lastNWorkingDays) {
            allDaysCounter++;
            java.util.Date date = new java.util.Date(currentMillis);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_MONTH, -allDaysCounter);
            int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
            boolean isWeekDay = dayOfWeek!= Calendar.SATURDAY && dayOfWeek!= Calendar.SUNDAY;
            if(isWeekDay) {
                queryStartTimeList.add(calendar.getTimeInMillis());
                weekDaysCounter++;
            }
        }
        return queryStartTimeList;
    }

    /**
     * Returns the change as a whole percentage string, truncated toward zero. 150 against 120
     * gives "25" and 90 against 120 gives "-25". A zero old value gives "NA" if the new value is
     * nonzero and "0" if both are zero.
     */
    public static String getDiffPercentage(double newData, double oldData) {
        if(oldData == 0 && newData != 0) {
            return "NA";
        }
        else if( oldData == 0 && newData == 0) {
            return "0";
        }
        else {
            int percentage = (int)((newData - oldData)/oldData * 100);
            return "" + percentage;
        }
    }

    /**
     * Values are read with getInt, and -1 marks a missing object or field, so a stored value of -1
     * is treated as missing. The current and previous values are written only when present, and
     * diff_percentage only when both are. A non-null extraInfo is appended as a suffix, which
     * turns the value into a string, e.g. 160 with " ms" becomes "160 ms".
     */
    public static JSONObject getFormatJSON(JSONObject resultData, String fieldName, String extraInfo) {
        JSONObject current = resultData.has("current")? resultData.getJSONObject("current") : null;
        JSONObject previous = resultData.has("previous")? resultData.getJSONObject("previous"): null;
        JSONObject formatJSON = new JSONObject();
        int currentValue = current != null && current.has(fieldName) ?  current.getInt(fieldName) : -1;
        int previousValue = previous != null && previous.has(fieldName) ? previous.getInt(fieldName) : -1;
        // Runs even when a value is the -1 marker; that result is discarded by the check below.
        String diffPercentage = getDiffPercentage(currentValue, previousValue);

        if(currentValue!=-1) {
            if(extraInfo !=null) {
                formatJSON.put("current_value",currentValue+extraInfo);
            }
            else {
                formatJSON.put("current_value",currentValue);
            }
        }
        if(previousValue!=-1) {
            if(extraInfo !=null) {
                formatJSON.put("previous_value",previousValue+extraInfo);
            }
            else {
                formatJSON.put("previous_value",previousValue);
            }
        }

        if(currentValue!=-1 && previousValue!=-1) {
            formatJSON.put("diff_percentage", diffPercentage);
        }
        return formatJSON;
    }

    /**
     * The expiry comes from config in minutes (default 10) and is passed on in seconds, so 10
     * becomes 600. Any failure, including a bad config value, is logged and swallowed, so the
     * caller carries on without caching.
     */
    public static void putAdminGridHealthInfoToRedis(String service,int intervalInMins, JSONObject resultJSON) {
        try {
            int gridHealthStatsOlderThanTimeInMins = Integer.parseInt(SearchGridUtil.getConfValue("grid-health-stats-redis-expiry-time-in-mins", "10"));
            int gridHealthStatsOlderThanTimeInSecs = gridHealthStatsOlderThanTimeInMins * 60;
            String key = getGridHealthRedisKey(service, intervalInMins);
            RedisAPI.putData("framework_pool", key, resultJSON.toString(),gridHealthStatsOlderThanTimeInSecs);
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while putting latency info from redis",e);
        }
    }

    /**
     * Returns null both for a missing key and for any failure, such as text that is not valid
     * JSON, so callers handle both as a cache miss and recompute.
     */
    public static JSONObject getGridHealthStatsInfoFromRedis(String service, int intervalInMins) {
        try {
            String key = getGridHealthRedisKey(service, intervalInMins);
            Object info = RedisAPI.getData("framework_pool", key);
            if(info == null) {
                return null;
            }
            return new JSONObject(info.toString());
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while getting admin grid health info from redis",e);
            return null;
        }
    }

    /**
     * The service is used as given, so "All" and "all" map to different keys, even though
     * isAllService treats them the same. Each interval in minutes gets its own entry.
     */
    public static String getGridHealthRedisKey(String service, int intervalInMins) {
        return "admin_grid_health_"+service+"_"+intervalInMins;
    }
}
