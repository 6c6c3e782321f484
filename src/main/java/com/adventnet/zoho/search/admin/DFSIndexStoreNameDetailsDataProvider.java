/*
 * Answers admin queries about the DFSIndexStoreNameDetails table through the SGMgmtBean looked up
 * for searchdb, writing each reply as JSON. handleRequest dispatches on operationType: "all" gives
 * the per-service store name count, "inactiveAccountsCount" counts idle accounts per service, and
 * any other value returns the cutoff date for the chosen period. The period comes from
 * customFilterSelected. It is either a named range such as last30Days, turned into a timestamp
 * that many calendar days before now, or customDate with a startDateForFilter string. A row
 * qualifies when IS_INACTIVE_ACCOUNT equals false and both its search-used and modified times are
 * null or earlier than the cutoff.
 */
package com.adventnet.zoho.search.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class DFSIndexStoreNameDetailsDataProvider {
    private static final Logger LOGGER = Logger.getLogger(DFSIndexStoreNameDetailsDataProvider.class.getName());

    /**
     * operationType must be present, since equals is called on it directly.
     */
    public void handleRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String operationType = request.getParameter("operationType");
        if (operationType.equals("all")) {
            handleServiceVSAccountCountRequest(response);
        } else if (operationType.equals("inactiveAccountsCount")) {
            handleInactiveAccountCountRequest(request, response) ;
        }else {
            handleAfterDayRequest(request, response) ;
        }
    }

    /**
     * Builds the grouped count query, narrows it to rows idle since the cutoff, and writes the
     * bean's per-service result. With customDate the cutoff is parsed from startDateForFilter;
     * otherwise it comes from the named period, so last90Days gives now minus 90 days.
     */
    private void handleInactiveAccountCountRequest(HttpServletRequest request, HttpServletResponse response) throws Exception{
        String filterSelected = request.getParameter("customFilterSelected");
        SelectQueryImpl selectQuery = getSelectQueryImp();
        Long selectedTimePeriodInMS;
        if(filterSelected.equals("customDate")){
            String startTime = request.getParameter("startDateForFilter");
            selectedTimePeriodInMS= stringToMilliseconds(startTime);
        }else {
            selectedTimePeriodInMS = getTimeIntervalInMS(filterSelected);
        }
        Criteria criteria = getInactiveAccountCountCriteria(selectedTimePeriodInMS);
        selectQuery.setCriteria(criteria);
        SGMgmtBean beanForSearchDB = null;
        beanForSearchDB = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
        JSONObject resObject = beanForSearchDB.getInactiveAccountsCountForAnTimeRange(selectQuery);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, "InactiveAccountCount");
    }

    /**
     * Wraps the bean's service-to-store-name count under the key result.
     */
    private void handleServiceVSAccountCountRequest(HttpServletResponse response) throws Exception{
        SGMgmtBean sgBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
        JSONObject resObj = new JSONObject();

        resObj.put("result", sgBean.getServiceVsStoreNameCount());
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, "serviceVsStoreNameCount");
    }

    /**
     * Reports only the cutoff as text, in dd-MM-yy HH:mm:ss form, and queries nothing. The filter
     * is expected to be one of the named periods, because the formatter takes a primitive long.
     */
    private void handleAfterDayRequest(HttpServletRequest request, HttpServletResponse response) throws Exception{
        String dateSelected = request.getParameter("customFilterSelected");
        String selectedDateInString = null;
        JSONObject resObj = new JSONObject();
        if (dateSelected.equals("customDate")) {
            // customDate gets an error reply here, since the answer is derived from a named period
            // and not from a supplied date.
            String errorMessage = "Custom date is not supported for this operation";
            resObj.put("error", errorMessage);
        } else {
            Long afterDateInMS = getTimeIntervalInMS(dateSelected);
            selectedDateInString = convertMillisecondsToDateFormat(afterDateInMS);
            resObj.put("result", selectedDateInString);
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, "beforeDaysInDate");
    }

    /**
     * Maps 0 to the current time and 30, 60, 90 or 180 to that many calendar days earlier; any
     * other value returns null.
     */
    private Long getTimeInMS(int periodSelected) {
        Long timeInMS = null;

        Calendar calendar = Calendar.getInstance();
        long currentTimestamp = calendar.getTimeInMillis();

        if (periodSelected == 0) {
            timeInMS = currentTimestamp;
        } else if (periodSelected == 30) {
            timeInMS = calculateTimestamp(calendar, -30);
        } else if (periodSelected == 60) {
            timeInMS = calculateTimestamp(calendar, -60);
        } else if (periodSelected == 90) {
            timeInMS = calculateTimestamp(calendar, -90);
        } else if (periodSelected == 180) {
            timeInMS = calculateTimestamp(calendar, -180);
        }

        return timeInMS;
    }

    /**
     * Formats in the JVM's default time zone with a two-digit year.
     */
    private static String convertMillisecondsToDateFormat(long milliseconds) {
        Date date = new Date(milliseconds);
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yy HH:mm:ss");
        return dateFormat.format(date);
    }

    /**
     * Calendar.add on DAY_OF_MONTH rolls over month and year boundaries, so -30 from the 10th of a
     * month lands in the previous month, and the wall-clock time of day is kept.
     */
    private static long calculateTimestamp(Calendar calendar, int daysAgo) {
        Calendar calendarObj = (Calendar) calendar.clone(); // Create a clone to avoid modifying the original calendar
        calendarObj.add(Calendar.DAY_OF_MONTH, daysAgo);
        return calendarObj.getTimeInMillis();
    }

    /**
     * Parses with the pattern yyyy-dd-MM HH:mm:ss, so the day field comes before the month. If
     * parsing fails, the error is logged and the current time is used, which makes the cutoff now.
     */
    private Long stringToMilliseconds(String dateStr) {
        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-dd-MM HH:mm:ss");
        long milliseconds = 0;

        try {
            // Parse the input date string using the input date format
            Date date = sdfInput.parse(dateStr);

            // Get the milliseconds value of the parsed date
            milliseconds = date.getTime();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occurred while parsing the string to milliseconds in DFSIndexStoreNameDetailsDataProvider", e);
            milliseconds = System.currentTimeMillis();
        }

        return milliseconds;
    }

    /**
     * Builds a count of all rows, aliased count, plus SERVICE_NAME, grouped by SERVICE_NAME and
     * sorted on the aliased count. Callers add their own criteria afterwards.
     */
    private SelectQueryImpl getSelectQueryImp() {
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DFSIndexStoreNameDetails"));

        Column columnService = new Column("DFSIndexStoreNameDetails", "SERVICE_NAME");
        Column columnCount = new Column((String) null, "*").count();
        columnCount.setColumnAlias("count");
        selectQuery.addSelectColumn(columnCount);
        selectQuery.addSelectColumn(columnService);

        GroupByColumn groupByColumn = new GroupByColumn(Column.getColumn("DFSIndexStoreNameDetails", "SERVICE_NAME"), false);

        List<GroupByColumn> listForGroupBy = new ArrayList<GroupByColumn>();
        listForGroupBy.add(groupByColumn);
        GroupByClause gbc = new GroupByClause(listForGroupBy);

        // Set the group by clause to the select query
        selectQuery.setGroupByClause(gbc);
        SortColumn sortColumn = new SortColumn(columnCount, false);
        selectQuery.addSortColumn(sortColumn);

        return selectQuery;
    }

    /**
     * Translates the names today, last30Days, last60Days, last90Days and last180Days; null or any
     * other name gives null.
     */
    private Long getTimeIntervalInMS(String timeIntervalInString) {

        if (timeIntervalInString != null) {
            if (timeIntervalInString.equals("today")) {
                return getTimeInMS(0);
            } else if (timeIntervalInString.equals("last30Days")) {
                return getTimeInMS(30);
            } else if (timeIntervalInString.equals("last60Days")) {
                return getTimeInMS(60);
            } else if (timeIntervalInString.equals("last90Days")) {
                return getTimeInMS(90);
            } else if (timeIntervalInString.equals("last180Days")) {
                return getTimeInMS(180);

            }
            return null;
        } else {
            return null;
        }
    }

    // 0 = equals, 7 = less than
    private static Criteria getInactiveAccountCountCriteria(Long selectedTime) {
        // The first condition requires IS_INACTIVE_ACCOUNT to equal false.
        Criteria criteria = new Criteria(new Column("DFSIndexStoreNameDetails", "IS_INACTIVE_ACCOUNT"), false, 0);

        // Each time column passes when it is null or earlier than the cutoff, so rows that were
        // never searched or never modified still qualify.
        criteria = criteria.and(new Criteria(new Column("DFSIndexStoreNameDetails", "SEARCH_USED_TIME"), null, 0)
                .or(new Criteria(new Column("DFSIndexStoreNameDetails", "SEARCH_USED_TIME"), selectedTime, 7)));

        criteria = criteria.and(new Criteria(new Column("DFSIndexStoreNameDetails", "MODIFIED_TIME"), null, 0)
                .or(new Criteria(new Column("DFSIndexStoreNameDetails", "MODIFIED_TIME"), selectedTime, 7)));

        return criteria;
    }

    /**
     * For type 1, returns the service and store names of idle accounts; any other type gets an
     * error reply. The period is chosen the same way as in handleInactiveAccountCountRequest.
     */
    private void handleDownloadCall(HttpServletRequest request, HttpServletResponse response, int type) throws Exception {
        String serviceName = request.getParameter("serviceName");
        String filterSelected = request.getParameter("customFilterSelected");
        List<String> indexingEnabledServicesList = SearchGridUtil.getIndexingEnabledServices();
        JSONObject resObject = new JSONObject() ;
        if(type == 1){
            Long selectedTimePeriodInMS;

            if (filterSelected.equals("customDate")) {
                String startTime = request.getParameter("startDateForFilter");
                selectedTimePeriodInMS = stringToMilliseconds(startTime);
            } else {
                selectedTimePeriodInMS = getTimeIntervalInMS(filterSelected);
            }

            Criteria criteria = getInactiveAccountCountCriteria(selectedTimePeriodInMS);

            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DFSIndexStoreNameDetails"));
            Column serviceNamecolumn = new Column("DFSIndexStoreNameDetails", "SERVICE_NAME");
            Column storeNamecolumn = new Column("DFSIndexStoreNameDetails", "STORE_NAME");
            selectQuery.addSelectColumn(serviceNamecolumn);
            selectQuery.addSelectColumn(storeNamecolumn);

            // 8 = in, 0 = equals
            if (serviceName.equals("All")) {
                // "All" becomes an IN over every indexing-enabled service, so services with
                // indexing off are never returned.
                criteria = criteria.and(new Criteria(new Column("DFSIndexStoreNameDetails", "SERVICE_NAME"), indexingEnabledServicesList.toArray(), 8));
            } else {
                // A named service outside the indexing-enabled list gets an error reply, and the
                // method returns before any query runs.
                if (!indexingEnabledServicesList.contains(serviceName)) {
                    resObject.put("error", "Given service name is invalid") ;
                    AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, "downloadData"); ;
                    return ;
                }
                criteria = criteria.and(new Criteria(new Column("DFSIndexStoreNameDetails", "SERVICE_NAME"), serviceName, 0));
            }

            selectQuery.setCriteria(criteria);

            SGMgmtBean sgBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
            // The bean's result replaces the empty object, so the reply is exactly what the bean
            // returns.
            resObject = sgBean.getDataFromDFSIndexStoreNameDetailsTable(selectQuery);
        }else {
            resObject.put("error", "Requested OperationType does not available download");
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, "downloadData");
    }
}
