/*
 * Stateless static helpers for the migration loader. They compute day-aligned time windows in the
 * JVM default zone, check the run weekday, map log types to logs services, and build and encode
 * the logs API query parameters. They also read an HTTP response body and look up whether an
 * account has a PremiumAccounts row.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MigrationAccountsLoaderUtil {
    private static final Logger LOGGER = Logger.getLogger(MigrationAccountsLoaderUtil.class.getName());
    /**
     * Maps status names to numeric HTTP codes; the loader compares SUCCESS against the
     * connection's response code.
     */
    public enum HttpStatusCode {
        SUCCESS(200),
        BAD_REQUEST(400),
        UNAUTHORIZED(401),
        INTERNAL_SERVER_ERROR(500),
        BAD_GATEWAY(502);

        int code;

        HttpStatusCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Throws a checked Exception for any type outside the five listed; for example, "dfsindex"
     * maps to "dfs" and "access" to "search".
     */
    public static String getLogsService(String logType) throws Exception {
        switch (logType) {
            case "access":
            case "search":
            case "indexmetrics":
                return "search";
            case "dfssearch":
            case "dfsindex":
                return "dfs";
            default:
                throw new Exception("No acceptable log type provided");
        }
    }

    /**
     * Subtracts whole days in milliseconds, then formats and reparses as dd/MM/yyyy to drop the
     * time of day, giving local midnight. The multiplication is done in long because daysAgo is
     * long. For example, daysAgo 7 at 15:30 on the 10th gives 00:00 on the 3rd. Any failure
     * returns 0.
     */
    public static long getDaysAgoStartMillis(long daysAgo) {
        try {
            long currentMillis = System.currentTimeMillis();
            long daysAgoMillis = currentMillis - (daysAgo * 24 * 60 * 60 * 1000);
            String dateString = millisToDateString(daysAgoMillis, "dd/MM/yyyy");
            return dateToMillis(dateString, "dd/MM/yyyy");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, String.format("MigrationAccountsLoader :: Exception calculating %d days ago millis", daysAgo), e);
            return 0L;
        }
    }

    /**
     * Truncates to today's midnight first and then steps back one day, so Calendar handles month
     * and year rollover; for example, 1 March gives the last day of February.
     */
    public static long getYesterdaysStartMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        return calendar.getTimeInMillis();
    }

    /**
     * Reuses yesterday's date and sets it to the last millisecond of that day, making the logs
     * window end inclusive.
     */
    public static long getYesterdaysEndMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getYesterdaysStartMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar.getTimeInMillis();
    }

    /**
     * A new SimpleDateFormat is built per call, so no formatter instance is shared between
     * threads.
     */
    public static String millisToDateString(long timeMillis, String format) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        dateFormat.setTimeZone(TimeZone.getDefault());
        return dateFormat.format(new Date(timeMillis));
    }

    /**
     * Parses in the default time zone, the same one millisToDateString formats in. A parse failure
     * is logged and returns 0.
     */
    public static long dateToMillis(String dateString, String format) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format);
            java.util.Date date = dateFormat.parse(dateString);
            return date.getTime();
        } catch (ParseException e) {
            LOGGER.log(Level.SEVERE, String.format("MigrationAccountsLoader :: Exception parsing date: %s with format: %s", dateString, format), e);
            return 0L;
        }
    }

    /**
     * Compares only the first three letters, lowercased, so "Monday", "MON" and "mon" all match a
     * Monday. A null or blank value returns false. DayOfWeek names such as "MONDAY" are shortened
     * the same way.
     */
    public static boolean shouldRunToday(String scheduledDay) {
        if (scheduledDay == null || scheduledDay.trim().isEmpty()) {
            return false;
        }
        scheduledDay = scheduledDay.trim().toLowerCase();
        if(scheduledDay.length() > 3) {
            scheduledDay = scheduledDay.substring(0,3);
        }
        DayOfWeek today = LocalDate.now().getDayOfWeek();
        String todayStr = today.toString().substring(0,3).toLowerCase();
        return todayStr.equals(scheduledDay);
    }

    /**
     * Returns true when at least one PremiumAccounts row matches both the store name and the
     * service name. Lookup or query failures propagate to the caller.
     */
    public static boolean isEnterpriseAccount(String storeName, String serviceName) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("PremiumAccounts"));
        selectQuery.addSelectColumn(new Column("PremiumAccounts", "*"));
        Criteria criteria = new Criteria(new Column("PremiumAccounts", "STORE_NAME"), storeName, 0);
        criteria = criteria.and(new Criteria(new Column("PremiumAccounts", "SERVICE_NAME"), serviceName, 0));
        selectQuery.setCriteria(criteria);
        DataObject dataObject = persistence.get(selectQuery);
        Iterator rowIter = dataObject.getRows("PremiumAccounts");
        return rowIter.hasNext();
    }

    /**
     * Each entry becomes "&key=value", with only the value URL-encoded as UTF-8, so the result
     * starts with "&". HashMap iteration order is unspecified, so the parameter order can vary
     * between runs.
     */
    public static String getEncodedParamStr(HashMap paramMap) throws Exception {
        StringBuilder paramStr = new StringBuilder("");
        Iterator itr = paramMap.keySet().iterator();
        while (itr.hasNext()) {
            String key = (String) itr.next();
            String value = URLEncoder.encode(paramMap.get(key).toString(), "UTF-8");
            paramStr.append("&").append(key).append("=").append(value);
        }
        return paramStr.toString();
    }

    /**
     * Lines are joined without separators, so the body comes back as one line; the caller then
     * trims it and strips any prefix.
     */
    public static String getResponse(HttpURLConnection connection) throws Exception {
        StringBuilder builder = new StringBuilder();
        BufferedReader buffReader = new BufferedReader(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8));
        String line;
        while ((line = buffReader.readLine()) != null) {
            builder.append(line);
        }
        buffReader.close();
        return builder.toString();
    }

    /**
     * Builds the full parameter set for a logs API query, including a fixed "range" value of
     * "1-10".
     */
    public static HashMap getParamMap(String appId, String logsService, String fromTime, String toTime, String logsQuery) {
        HashMap paramMap = new HashMap();
        paramMap.put("appid",appId);
        paramMap.put("service", logsService);
        paramMap.put("fromDateTime", fromTime);
        paramMap.put("toDateTime", toTime);
        paramMap.put("range", "1-10");
        paramMap.put("query",logsQuery);
        return paramMap;
    }
}
