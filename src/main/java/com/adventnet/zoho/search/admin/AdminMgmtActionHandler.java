/*
 * Serves the search admin page: each public method reads the HTTP request's parameters, calls the
 * configuration, scheduler, queue, callback, prompt, Lucene-upgrade and delta-index helpers, and
 * writes a JSON object or a plain string back through AdminPageUtil. Methods that change state
 * also fill the caller's auditProp map with what was changed; this class only adds entries to that
 * map and leaves writing it to the caller. The two queue-destructive operations instead drive the
 * shared auditLogWriter themselves, calling setRequestParams, then setActionStatus, then
 * pushAuditLog. Several operations check the SearchDevOps role or
 * AdhocAdminOperationsRequestHandler.isValidParams before any change is made.
 */
package com.adventnet.zoho.search.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.IPUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.bean.FailedRowsMgmtBean;
import com.adventnet.zoho.search.bean.PromptConfigBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.index.deltaindex.DeltaServiceUtil;
import com.adventnet.zoho.search.migration.NewRefreshIndex;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.taskengine.object.TaskEngineENUM;
import com.adventnet.zoho.search.util.CallbackUtil;
import com.adventnet.zoho.search.util.ChangeCollectorUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;
import com.adventnet.zoho.search.util.MailUtil;
import com.adventnet.zoho.search.util.ParserUtil;
import com.adventnet.zoho.search.util.RedisAPI;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;
import com.zoho.conf.Configuration;

import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminMgmtActionHandler {
    private static final Logger LOGGER = Logger.getLogger(AdminMgmtActionHandler.class.getName());

    /**
     * One writer per handler instance, kept as a field so that rmvChgeFromQueue and
     * criteriaBasedDeletion can record request parameters, then an outcome status, then push the
     * log. pushAuditLog uses what the earlier calls set, so that order must be kept within each
     * method.
     */
    private AuditLogWriter auditLogWriter = new AuditLogWriter();

    /**
     * Changes a scheduler's period and returns the refreshed scheduler listing. The thread pool is
     * looked up by scheduler name and handed to the update. A non-numeric periodicity throws
     * NumberFormatException before anything is changed or audited. The audit keeps the raw string
     * as sent.
     */
    public void updatePeriodicity(HttpServletRequest request, HttpServletResponse response, String action,HashMap<String, String> auditProp) throws Exception {
        String scheduler = request.getParameter("scheduler");
        String periodicity = request.getParameter("periodicity");
        int period = Integer.parseInt(periodicity);
        String threadPool = AdminPageUtil.getSGMgmtBean().getThreadPoolName(scheduler);
        AdminPageUtil.getSGMgmtBean().updatePeriodicity(scheduler, period, threadPool);
        auditProp.put("schedulerName", scheduler);
        auditProp.put("periodicity", periodicity);
        // The scheduler object is fetched after the update, so the page receives the new period.
        // It is written at the top level of the response, not wrapped under a key as loadSchedData
        // does.
        JSONObject schdObject = AdminPageUtil.getSGMgmtBean().getSchedulerObject();
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, schdObject, action);
    }

    /**
     * Starts or stops a scheduled job by its numeric id. The thread pool is resolved from the id,
     * not from the "scheduler" parameter, which is used only for the audit. A status other than
     * enable or disable, in any letter case, changes nothing but is still audited and answered
     * with the listing. A missing status throws NullPointerException at the comparison.
     */
    public void statusModification(HttpServletRequest request, HttpServletResponse response,String action,HashMap<String, String> auditProp) throws Exception {
        String scheduler = request.getParameter("schedulerId");
        String status = request.getParameter("status");
        String schedulerName = request.getParameter("scheduler");
        long jobId = Long.parseLong(scheduler);
        String threadPool = AdminPageUtil.getSGMgmtBean().getThreadPoolName(jobId);
        if (status.equalsIgnoreCase("enable")) {
        	AdminPageUtil.getSGMgmtBean().startJob(jobId, threadPool);
        } else if (status.equalsIgnoreCase("disable")) {
        	AdminPageUtil.getSGMgmtBean().stopJob(jobId, threadPool);
        }
        auditProp.put("schedulerName", schedulerName);
        auditProp.put("status", status);
        JSONObject schdObject = AdminPageUtil.getSGMgmtBean().getSchedulerObject();
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, schdObject, action);
    }

    /**
     * Read-only: wraps the current scheduler object under the "scheduler" key.
     */
    public void loadSchedData(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        JSONObject resObject = new JSONObject();
        JSONObject schdObject = AdminPageUtil.getSGMgmtBean().getSchedulerObject();
        resObject.put("scheduler", schdObject);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
    }
       
	/**
	 * Returns the first page of SGConfiguration entries and the total count. The sentinel
	 * "allConfigurations" means no service filter, so null is passed to the count; any other value
	 * is used as the service filter for both the count and the data. The chosen filter is echoed
	 * back as "filterSelected". A missing service parameter throws NullPointerException at the
	 * equals call.
	 */
	public void loadSgConfData(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
		JSONObject resObject = new JSONObject();
		String filterSelected = request.getParameter("service");
		JSONObject sgConfDataDup = new JSONObject();
		int sgConfCount;
		if (filterSelected.equals("allConfigurations")) {
			sgConfCount = AdminPageUtil.getSGMgmtBean().getConfigurationsCount("SGConfiguration", null, false);
			sgConfDataDup = AdminPageUtil.getSGConfigurationData();
		} else {
			sgConfCount = AdminPageUtil.getSGMgmtBean().getConfigurationsCount("SGConfiguration", filterSelected, false);
			sgConfDataDup = AdminPageUtil.getSGConfigurationData(filterSelected);
		}
		sgConfDataDup.put("filterSelected", filterSelected);
		resObject.put("sgConf", sgConfDataDup);
		resObject.put("sgCount", sgConfCount);
		AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
	}

	/**
	 * Read-only: all site search configuration entries with their unfiltered count.
	 */
	public void loadSitesSearchConfData(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
		JSONObject resObject = new JSONObject();
		int sitesCount = AdminPageUtil.getSGMgmtBean().getConfigurationsCount("SiteSearchConfiguration", null, false);
		JSONObject sitesJsonObj = AdminPageUtil.getSitesConfigurationData();
		resObject.put("siteSearchConf", sitesJsonObj);
		resObject.put("siteSearchCount", sitesCount);
		AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
	}

	/**
	 * Read-only: the grid jobs configuration entries and their unfiltered count.
	 * loadEventsConfData serves the same table under different response keys.
	 */
	public void loadGridJobsConfData(HttpServletResponse response, String action) throws Exception {
		JSONObject resObject = new JSONObject();
		int gridJobsCount = AdminPageUtil.getSGMgmtBean().getConfigurationsCount("SearchGridJobsConfiguration", null,
				false);
		JSONObject searchGridJobsObj = AdminPageUtil.getSearchGridJobsConfigurationData();
		resObject.put("gridJobsConf", searchGridJobsObj);
		resObject.put("gridJobsCount", gridJobsCount);
		AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
	}
    
	/**
	 * The "value" parameter is a search string, possibly null, applied to both the count and the
	 * data so the two agree.
	 */
	public void loadSearchMigConfData(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
		JSONObject resObject = new JSONObject();
		String searchQuery = request.getParameter("value");
		int migConfCount = AdminPageUtil.getAdminMgmtBean().getSearchMigrationConfCount("SearchMigrationConf", searchQuery);
		JSONObject migObj = AdminPageUtil.getSearchMigConfData(searchQuery);
		resObject.put("searchMigConf", migObj);
		resObject.put("searchMigCount", migConfCount);
		AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);

	}

    /**
     * Fetches a later page of SGConfiguration entries. "nextCount" is the page offset and must be
     * numeric. filterType is prefixed with an empty string, so a missing parameter becomes "null",
     * which is not "1", and the filter stays off. Neither branch applies search text; a specific
     * service goes as an extra argument to the filtered overload of getConfigurationData. Only the
     * page is returned, with no count.
     */
    public void fetchNextSGConf(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        JSONObject resObject = new JSONObject();
        String filterSelected = request.getParameter("service");
        if (filterSelected.equals("allConfigurations")) {            
            String filterType = "" + request.getParameter("filterType");
            int range = Integer.parseInt(request.getParameter("nextCount"));
            boolean filterEnabled = filterType.equals("1");
            JSONObject sgConfData = AdminPageUtil.getConfigurationData("SGConfiguration", null, range, filterEnabled);
            resObject.put("sgConf", sgConfData);
        }
        else {
            String filterType = "" + request.getParameter("filterType");
            int range = Integer.parseInt(request.getParameter("nextCount"));
            boolean filterEnabled = filterType.equals("1");
            JSONObject sgConfData = AdminPageUtil.getConfigurationData("SGConfiguration", null, range, filterEnabled,filterSelected);
            resObject.put("sgConf", sgConfData);
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
    }

    /**
     * Creates a scheduled job from the JSON in "addSched". Every job gets the transaction timeout
     * 43200 and the same thread pool name. Status is true only for "Enabled" in any letter case. A
     * "periodic" job uses scheTime and is rescheduled from its execution finish time. A "calender"
     * job runs daily at hours 0, minutes 10, seconds 0, and scheTime is not passed to it. Any
     * other repetition name submits nothing, yet the values are still audited and the listing is
     * returned.
     */
    public void addSchedulerConfiguration(HttpServletRequest request, HttpServletResponse response, String action,HashMap<String, String> auditProp) throws Exception {
        String schedulerStr = request.getParameter("addSched");
        JSONObject schedulerObj = new JSONObject(schedulerStr);
        String repetitionName = schedulerObj.getString("schdRepetition");
        String statusStr = schedulerObj.getString("scheStatus");
        String schedulerName = schedulerObj.getString("scheName");
        // scheTime is read with get().toString(), so a JSON number is turned into text as well as
        // a string.
        String time = schedulerObj.get("scheTime").toString();
        String jobClass = schedulerObj.getString("scheJobClass");
        String description = schedulerObj.getString("schedesc");
        int transactionTimeout = 43200;
        boolean status = false;
        if (statusStr.equalsIgnoreCase("Enabled")) {
            status = true;
        }
        if (repetitionName.equalsIgnoreCase("periodic")) {
            TaskEngineENUM.ReschedulePolicy reschedulePolicy = TaskEngineENUM.ReschedulePolicy.EXECUTION_FINISH_TIME;
            AdminPageUtil.getSGMgmtBean().submitPeriodicJob(schedulerName, time, jobClass, reschedulePolicy, transactionTimeout, status, description, "com.zoho.search.searchpool");
        }
        else if (repetitionName.equalsIgnoreCase("calender")) {
            int hours = 0;
            int minutes = 10;
            int seconds = 0;
            TaskEngineENUM.RepetitionType repetitionType = TaskEngineENUM.RepetitionType.DAILY;
            AdminPageUtil.getSGMgmtBean().submitCalendarJob(schedulerName, hours, minutes, seconds, jobClass, repetitionType, transactionTimeout, status, description, "com.zoho.search.searchpool");
        }
        auditProp.put("repetitionName", repetitionName);
        auditProp.put("status", statusStr);
        auditProp.put("schedulerName", schedulerName);
        auditProp.put("time", time);
        auditProp.put("jobClass", jobClass);
        JSONObject schdObject = AdminPageUtil.getSGMgmtBean().getSchedulerObject();
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, schdObject, action);
    }

    /**
     * Binds the shared insert logic to SGConfiguration.
     */
    public void addSgConfiguration(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp) throws Exception {
		addConfiguration(request, response, auditProp, "SGConfiguration", action);
	}

	/**
	 * Inserts one configuration row into tableName from the JSON in "addSGConf"; its sg* keys map
	 * onto the five columns. A false result from addConfigurationEntry is reported as a duplicate
	 * PROP_NAME inside "sgConfObj". On success the whole table is reloaded through getConfigData
	 * together with its unfiltered count. An exception is reported as "insertError" directly in
	 * the inner object instead. A missing JSON key throws before the try and leaves the method
	 * without a response.
	 */
	private void addConfiguration(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp, String tableName, String action) throws IOException {
		String confStr = request.getParameter("addSGConf");
		JSONObject conObj = new JSONObject(confStr);
		JSONObject resObject = new JSONObject();
		JSONObject singleEntry = new JSONObject();
		singleEntry.put("PROP_NAME", conObj.getString("sgName"));
		singleEntry.put("PROP_VAL", conObj.getString("sgValue"));
		singleEntry.put("DEFAULT_VAL", conObj.getString("sgDefault"));
		singleEntry.put("IS_EDITABLE", conObj.getString("sgEditable"));
		singleEntry.put("DESCRIPTION", conObj.getString("sgDesc"));
		JSONObject resObj = new JSONObject();
		try {
			boolean inserted = AdminPageUtil.getSGMgmtBean().addConfigurationEntry(singleEntry, tableName);
			if (inserted == false) {
				JSONObject errorObj = new JSONObject();
				errorObj.put("insertError", "Configuration with this Property Name already exists");
				resObj.put("sgConfObj", errorObj);
			} else {
				JSONObject resConfData = getConfigData(tableName);
				int confCount = AdminPageUtil.getSGMgmtBean().getConfigurationsCount(tableName, null, false);
				resObj.put("sgConfObj", resConfData);
				resObj.put("sgCount", confCount);
			}
		} catch (Exception e) {
			resObj.put("insertError", "Exception while insert data into SGConfiguration");
			LOGGER.log(Level.SEVERE, "Exception while insert data into SGConfiguration", e);
		}
		resObject.put("sgConf", resObj);
		// The audit entries are written after the insert attempt whatever its outcome, so a
		// duplicate or failed insert is audited with the values that were tried.
		auditProp.put("key", conObj.getString("sgName"));
		auditProp.put("value", conObj.getString("sgValue"));
		auditProp.put("defaultValue", conObj.getString("sgDefault"));
		auditProp.put("isEditable", conObj.getString("sgEditable"));
		auditProp.put("description", conObj.getString("sgDesc"));
		auditProp.put("tableName", tableName);
		AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
	}

	/**
	 * Maps a table name to its loader. Any table other than the three listed yields an empty
	 * object, which the insert methods then send as the refreshed data.
	 */
	private JSONObject getConfigData(String tableName) throws Exception {
		JSONObject confObj = new JSONObject();
		if (tableName.equals("SGConfiguration")) {
			confObj = AdminPageUtil.getSGConfigurationData();
		} else if (tableName.equals("SiteSearchConfiguration")) {
			confObj = AdminPageUtil.getSitesConfigurationData();
		} else if (tableName.equals("SearchGridJobsConfiguration")) {
			confObj = AdminPageUtil.getSearchGridJobsConfigurationData();
		}
		return confObj;
	}

	/**
	 * Same insert path, for SiteSearchConfiguration.
	 */
	public void addSitesConfiguration(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp)throws Exception {
		addConfiguration(request, response, auditProp, "SiteSearchConfiguration", action);
	}

	/**
	 * Inserts a name-value pair into SearchMigrationConf; only PROP_NAME and PROP_VAL are set,
	 * unlike addConfiguration. On success the migration list is reloaded with no search text, and
	 * its count comes from the AdminMgmtBean instead of the SGMgmtBean used for the other tables.
	 * Response shape and duplicate handling match addConfiguration.
	 */
	public void addSearchMigConfiguration(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp) throws Exception {
		String sgConfStr = request.getParameter("addSGConf");
		JSONObject sgConObj = new JSONObject(sgConfStr);
		JSONObject resObject = new JSONObject();
		JSONObject sgConfObj = new JSONObject();
		sgConfObj.put("PROP_NAME", sgConObj.getString("sgName"));
		sgConfObj.put("PROP_VAL", sgConObj.getString("sgValue"));
		JSONObject resObj = new JSONObject();
		try {
			boolean inserted = AdminPageUtil.getSGMgmtBean().addConfigurationEntry(sgConfObj, "SearchMigrationConf");
			if (inserted == false) {
				JSONObject errorObj = new JSONObject();
				errorObj.put("insertError", "Configuration with this Property Name already exists");
				resObj.put("sgConfObj", errorObj);
			} else {
				JSONObject migConfData = AdminPageUtil.getSearchMigConfData(null);
				int migConfCount = AdminPageUtil.getAdminMgmtBean().getSearchMigrationConfCount("SearchMigrationConf", null);
				resObj.put("sgConfObj", migConfData);
				resObj.put("sgCount", migConfCount);
			}
		} catch (Exception e) {
			resObj.put("insertError", "Exception while insert data into SearchMigrationConf");
			LOGGER.log(Level.SEVERE, "Exception while insert data into SearchMigrationConf", e);
		}
		resObject.put("sgConf", resObj);
		auditProp.put("key", sgConObj.getString("sgName"));
		auditProp.put("value", sgConObj.getString("sgValue"));
		auditProp.put("tableName", "SearchMigrationConf");
		AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
	}

	/**
	 * Searches a configuration table with the text in "value" and returns one page plus the
	 * matching count. A missing nextCount is treated as offset 0. For SGConfiguration, the service
	 * selector picks the unfiltered or the service-filtered overloads for both data and count, and
	 * "filterSelected" is echoed. For any other table the service parameter is not read and
	 * nothing is echoed. filterEnabled is true only when filterType is exactly "1".
	 */
	public void fetchSGConfPropForGivenQuery(HttpServletRequest request, HttpServletResponse response, String action, String tableName) throws Exception {
		String searchQuery = request.getParameter("value");
		JSONObject resObject = new JSONObject();
		if (tableName.equals("SGConfiguration")) {
			String filterSelected = request.getParameter("service");
			if (filterSelected.equals("allConfigurations")) {
				int range = Integer.parseInt((request.getParameter("nextCount") != null) ? request.getParameter("nextCount") : "0");
				String filterType = "" + request.getParameter("filterType");
				boolean filterEnabled = filterType.equals("1");
				JSONObject sgConfDataDup = AdminPageUtil.getConfigurationData(tableName, searchQuery, range, filterEnabled);
				sgConfDataDup.put("filterSelected", filterSelected);
				resObject.put("sgConf", sgConfDataDup);
				int sgConfCount = AdminPageUtil.getSGMgmtBean().getConfigurationsCount(tableName, searchQuery, filterEnabled);
				resObject.put("sgCount", sgConfCount);
			} else {
				int range = Integer.parseInt((request.getParameter("nextCount") != null) ? request.getParameter("nextCount") : "0");
				String filterType = "" + request.getParameter("filterType");
				boolean filterEnabled = filterType.equals("1");
				JSONObject sgConfDataDup = AdminPageUtil.getConfigurationData(tableName, searchQuery, range, filterEnabled, filterSelected);
				sgConfDataDup.put("filterSelected", filterSelected);
				resObject.put("sgConf", sgConfDataDup);
				// The count call takes the same search text, filter flag and service as the data
				// call, so the displayed total matches the rows.
				int sgConfCount = AdminPageUtil.getSGMgmtBean().getConfigurationsCount(tableName, searchQuery, filterEnabled, filterSelected);
				resObject.put("sgCount", sgConfCount);
			}
		} else {
			int range = Integer.parseInt((request.getParameter("nextCount") != null) ? request.getParameter("nextCount") : "0");
			String filterType = "" + request.getParameter("filterType");
			boolean filterEnabled = filterType.equals("1");
			JSONObject sgConfDataDup = AdminPageUtil.getConfigurationData(tableName, searchQuery, range, filterEnabled);
			resObject.put("sgConf", sgConfDataDup);
			int sgConfCount = AdminPageUtil.getSGMgmtBean().getConfigurationsCount(tableName, searchQuery, filterEnabled);
			resObject.put("sgCount", sgConfCount);
		}
		AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
	}

    /**
     * Loads the first page, offset 0, with the filter flag forced to true. The response keys are
     * sgConf/sgCount for SGConfiguration and siteSearchConf/siteSearchCount for every other table.
     * SiteSearchConfiguration ignores the service selector. Other tables read it, and a specific
     * service is passed in the search-text position of both getConfigurationData and
     * getConfigurationsCount.
     */
    public void loadSGConfPropForMismatchValue(HttpServletRequest request, HttpServletResponse response, String action, String tableName) throws Exception {
		JSONObject resObject = new JSONObject();
		String key = (tableName.equals("SGConfiguration")) ? "sgConf" : "siteSearchConf";
		String countKey = (tableName.equals("SGConfiguration")) ? "sgCount" : "siteSearchCount";
		JSONObject sgConfDataDup = new JSONObject();
		int sgConfCount = 0;
		if (tableName.equals("SiteSearchConfiguration")) {
			sgConfDataDup = AdminPageUtil.getConfigurationData(tableName, null, 0, true);
			resObject.put(key, sgConfDataDup);
			sgConfCount = AdminPageUtil.getSGMgmtBean().getConfigurationsCount(tableName, null, true);
			resObject.put(countKey, sgConfCount);
		} else {
			String filterSelected = request.getParameter("service");
			if (filterSelected.equals("allConfigurations")) {
				sgConfDataDup = AdminPageUtil.getConfigurationData(tableName, null, 0, true);
				sgConfDataDup.put("filterSelected", filterSelected);
				resObject.put(key, sgConfDataDup);
				sgConfCount = AdminPageUtil.getSGMgmtBean().getConfigurationsCount(tableName, null, true);
				resObject.put(countKey, sgConfCount);
			} else {
				sgConfDataDup = AdminPageUtil.getConfigurationData(tableName, filterSelected, 0, true);
				sgConfDataDup.put("filterSelected", filterSelected);
				resObject.put(key, sgConfDataDup);
				sgConfCount = AdminPageUtil.getSGMgmtBean().getConfigurationsCount(tableName, filterSelected, true);
				resObject.put(countKey, sgConfCount);
			}
		}
		AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
	}

    /**
     * Moves a service's FieldMismatchRecords rows into their new row form. All new rows are added
     * together in one DataObject first, and the old rows are deleted only after that add. On
     * success the response key is "FieldMisMatchData_" plus the service name, and when no rows are
     * found the key is the bare service name.
     */
    public void migrateOldFieldMisMatchRecordsToNewTable(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        JSONObject resObject = new JSONObject();
        try {
            String serviceName = request.getParameter("service");
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("FieldMismatchRecords"));
            selectQuery.addSelectColumn(new Column("FieldMismatchRecords", "*"));
            Criteria criteria = new Criteria(new Column("FieldMismatchRecords", "SERVICE_NAME"), serviceName, 0, false);
            selectQuery.setCriteria(criteria);
            Persistence persistence1 = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
            DataObject dataObj = persistence1.get(selectQuery);
            if (!dataObj.isEmpty()) {
                DataObject dataObject = persistence1.constructDataObject();
                // Each old row is converted by checkAndFormNewRowObj and collected into a fresh
                // DataObject, so one add call writes every new row.
                Iterator<Row> rows = dataObj.getRows("FieldMismatchRecords");
                while (rows.hasNext()) {
                    Row row = rows.next();
                    Row newRow = SearchGridUtil.checkAndFormNewRowObj(row);
                    dataObject.addRow(newRow);
                }
                // The add happens before any delete. If the add throws, all old rows are left in
                // place and the response carries updateError. If a delete throws after the add
                // succeeded, the rows not yet deleted remain alongside their new forms.
                persistence1.add(dataObject);
                // A second iterator over the DataObject read at the start drives the deletes, one
                // row per call.
                Iterator<Row> oldRows = dataObj.getRows("FieldMismatchRecords");
                while (oldRows.hasNext()) {
                    persistence1.delete(oldRows.next());
                }
                resObject.put("FieldMisMatchData_" + serviceName, "Migrated");
            } else {
                resObject.put(serviceName, "No Rows Found");
            }
        } 
        catch (Exception e) {
            resObject.put("updateError", "Exception while moving data into New Table");
            LOGGER.log(Level.SEVERE, "Exception while moving data into New Table",e);
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
    }


    /**
     * Changes one column of one cached configuration entry. "updateConf" holds name, val and type;
     * type picks the column, PROP_VAL, DEFAULT_VAL or DESCRIPTION, in any letter case. The old
     * value is read first so the audit can show old and new. A type matching none of the three
     * updates nothing but is still audited and reported as "updated". JSON errors throw before the
     * try and leave without a response.
     */
    public void updateCachedConfData(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp, String tableName, String persistenceName) throws Exception {
        JSONObject resObject = new JSONObject();
        String sgConfStr = request.getParameter("updateConf");
        JSONObject updatesgConObj = new JSONObject(sgConfStr);
        String pName = updatesgConObj.getString("name");
        String value = updatesgConObj.getString("val");
        String colName = updatesgConObj.getString("type");
        String currentSGConfValue = null;
        try {
        	currentSGConfValue = SearchGridUtil.getCachedConfValue(colName, pName, tableName, persistenceName);
        	if (colName.equalsIgnoreCase("PROP_VAL")) {
        		// The fourth argument is true only for DEFAULT_VAL; PROP_VAL and DESCRIPTION pass
        		// false.
        		SearchGridUtil.updateCachedConfEntry(colName, pName, value, false, tableName, persistenceName);
        		// Only a PROP_VAL change in SGConfiguration calls updateSGConfRedisVersion. The
        		// event-table variant updateCachedEventConfData never calls it.
        		if (tableName.equals("SGConfiguration")) {
        			SearchGridUtil.updateSGConfRedisVersion();
        		}
        	} else if (colName.equalsIgnoreCase("DEFAULT_VAL")) {
        		SearchGridUtil.updateCachedConfEntry(colName, pName, value, true, tableName, persistenceName);
        	} else if (colName.equalsIgnoreCase("DESCRIPTION")) {
        		SearchGridUtil.updateCachedConfEntry(colName, pName, value, false, tableName, persistenceName);
        	}
        	auditProp.put("key", pName);
        	auditProp.put("oldValue", currentSGConfValue);
        	auditProp.put("newValue", value);
        	auditProp.put("columnName", colName);
        	auditProp.put("tableName", tableName);
        	resObject.put("sgConf", "updated");
        } 
        catch (Exception e) {
            resObject.put("updateError", "Exception while update data into SGConfiguration");
			LOGGER.log(Level.SEVERE, "Exception while update data into SGConfiguration", e);
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
    }

	/**
	 * Looks up failed-row change data for primary-key values. The key JSON is first passed through
	 * validatePKColumnsData. Only when the validated object has a "result" member is that member
	 * read as the key object and replaced by the fetched array. Otherwise the validation output is
	 * written back unchanged.
	 */
	public void showFailedRowsDetails(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
		String service = request.getParameter("service");
		String pkColJsonStr = request.getParameter("pkColJsonObj");
		JSONObject pkColJsonObj = new JSONObject(pkColJsonStr);
		pkColJsonObj = AdminUIActionImpl.validatePKColumnsData(service, pkColJsonObj);
		if (pkColJsonObj.has("result")) {
			JSONArray resArr = AdminPageUtil.getFailedRowsMgmtBean().getFailedRowsChangeData(service, pkColJsonObj.getJSONObject("result"));
			pkColJsonObj.put("result", resArr);
		}
		AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, pkColJsonObj, action);
	}

    /**
     * Counts failed rows matching service, time range, error code and store. It returns the number
     * as plain text, or a refusal when the number exceeds the configured limit. With the default
     * limit 1000000, a match of 1000001 gets the refusal and 1000000 is returned as is. Any
     * exception in the count becomes "Exception occured".
     */
    public void getFailedRowsCount(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        String serviceName = request.getParameter("service");
        String startTime = request.getParameter("sTime");
        String endTime = request.getParameter("eTime");
        String errorCode = request.getParameter("errorCode");
        String storename = request.getParameter("storename");
        String responseStr = "";
        // The configured value is prefixed with "" so it is parsed as text. A non-numeric value
        // throws NumberFormatException before the try.
        int maxRecordsToBeReprocessed = Integer.parseInt(""+ SearchGridUtil.getConfValue("adminpage-max-records-limit-to-remove-or-update-in-db", "1000000"));
        try {
            FailedRowsMgmtBean failedRowsMgmtBean = SearchGridUtil.getFailedRowsMgmtBean(serviceName, storename);
            int recordsCount = failedRowsMgmtBean.getFailedRowsMatchedRecordCount(serviceName, startTime, endTime, errorCode, storename);
            if (recordsCount > maxRecordsToBeReprocessed) {
                responseStr = "Number of changes matched is greater than allowed limit of " + maxRecordsToBeReprocessed + ". So you cannot proceed.";
            } else {
                responseStr = "" + recordsCount;
            }
        } 
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, " Exception occured while getting failed rows count {0}", e);
            responseStr = "Exception occured";
        }
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
    }

    /**
     * Reprocesses failed rows matching the same filters as getFailedRowsCount, in batches. The
     * matches are counted first, and the update runs only when the count is within the configured
     * limit, so an oversized request changes nothing. The batch size is the "limit" parameter
     * clamped by fetchPerBatchLimit; a missing limit becomes "null" and throws
     * NumberFormatException before any work. The audit is filled whether or not the update ran.
     * errorCode and storeName are added only when they were sent.
     */
    public void updateFailedRows(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp, UserObject userObj) throws Exception {
        String responseStr = "";
        String serviceName = request.getParameter("service");
        String startTime = request.getParameter("sTime");
        String endTime = request.getParameter("eTime");
        String errorCode = request.getParameter("errorCode");
        String delay = request.getParameter("delay");
        String storename = request.getParameter("storename");
        String reasonForUpdate = request.getParameter("reason");
        int maxRecordsToBeReprocessed = Integer.parseInt(""+ SearchGridUtil.getConfValue("adminpage-max-records-limit-to-remove-or-update-in-db", "1000000"));
        int userGivenPerBatchLimit = Integer.parseInt(""+ request.getParameter("limit"));
        int perBatchLimit = fetchPerBatchLimit(userGivenPerBatchLimit);
        try {
            FailedRowsMgmtBean failedRowsMgmtBean = SearchGridUtil.getFailedRowsMgmtBean(serviceName, storename);
            int recordsCount = failedRowsMgmtBean.getFailedRowsMatchedRecordCount(serviceName, startTime, endTime, errorCode, storename);
            if (recordsCount > maxRecordsToBeReprocessed) {
                responseStr = "Number of changes matched is greater than allowed limit of " + maxRecordsToBeReprocessed + ". So you cannot proceed.";
            } else {
                responseStr = "" + AdminPageUtil.updateFailedRows(serviceName, startTime, endTime, errorCode, perBatchLimit, delay, storename, reasonForUpdate, userObj);
            }
        } 
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception occured while updating rows for service {0}", serviceName);
            responseStr = "Exception occured";
        }
        auditProp.put("serviceName", serviceName);
        auditProp.put("startTime", startTime);
        auditProp.put("endTime", endTime);
        if (errorCode != null) {
            auditProp.put("errorCode", errorCode);
        }
        auditProp.put("delay", delay);
        if (storename != null) {
            auditProp.put("storeName", storename);
        }
        auditProp.put("reasonForUpdate", reasonForUpdate);
        // tableName is resolved from the service, so the audit names that service's failed-rows
        // table.
        auditProp.put("tableName", SearchGridUtil.getFailedTblName(serviceName));
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
    }
    
    /**
     * stage must parse as a byte; a missing or non-numeric value throws before any lookup.
     */
    public void getQueueCountPerService(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
		String responseStr = "";
		String service = request.getParameter("service");
		byte stage = Byte.parseByte(request.getParameter("stage"));
		responseStr = AdminPageUtil.getCountPerService(service, stage);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
   } 

    /**
     * The number of audit entries returned is capped by "limit-for-admin-audit", which is 10
     * unless configured. The user, operation and time filters are passed through as sent.
     */
    public void fetchAuditDetails(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        JSONObject resultObj = new JSONObject();
        String startTime = request.getParameter("auditSTime");
        String endTime = request.getParameter("auditETime");
        String user = request.getParameter("user");
        String operName = request.getParameter("oprName");
        int limit = Integer.parseInt(""+ SearchGridUtil.getConfValue("limit-for-admin-audit", "10"));
        JSONArray jArry = AdminPageUtil.getFilteredAuditList(user, operName, startTime, endTime, limit);
        resultObj.put("auditDetails", jArry);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultObj, action);
    }
    
    /**
     * Counts queued changes for a service and store, only for callers with the SearchDevOps role.
     * Stage 1 counts the crawl queue, stage 2 the processing queue with the flag false, stage 3
     * with the flag true, and any other stage sums all three. For an overloaded account the
     * SEPARATEDB queues are added for stages 2 and 3 and for the sum. Example: crawl 10, flag
     * false 20, flag true 5 gives 35 for stage 0. If the account is overloaded and SEPARATEDB
     * holds 3 and 2 more, the result is 40.
     */
    public void getQueueCount(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
		String responseStr="";
		if (request.isUserInRole("SearchDevOps")) {
		String serviceName = request.getParameter("service");
		String storename = request.getParameter("storename");
		// The overload check and the stage parse run outside the try, so their exceptions leave
		// the method instead of becoming "Exception occured".
		boolean isOverloaded = OffloadAccountsInfo.isAccountGotOverloaded(serviceName, storename);
		byte stage = Byte.parseByte(request.getParameter("stage"));
		int maxRecordsToBeRemoved = Integer.parseInt(""+ SearchGridUtil.getConfValue("adminpage-max-records-limit-to-remove-or-update-in-db", "1000000"));
				try {
					int recordsCount = 0;
					if (stage == 1) {
						recordsCount = AdminPageUtil.getCrawlingChangesCount(serviceName, storename);
					} else if (stage == 2) {
						recordsCount = AdminPageUtil.getProcessingChangesCount(serviceName, storename, ServiceQueueUtil.getScope(serviceName, storename), false);
					if (isOverloaded) {
						recordsCount += AdminPageUtil.getProcessingChangesCount(serviceName, storename, OffloadAccountsInfo.SEPARATEDB, false);
					}
					} else if (stage == 3) {
					recordsCount = AdminPageUtil.getProcessingChangesCount(serviceName, storename, ServiceQueueUtil.getScope(serviceName, storename), true);
					if (isOverloaded) {
					recordsCount += AdminPageUtil.getProcessingChangesCount(serviceName, storename, OffloadAccountsInfo.SEPARATEDB, true);
					}
					}else{
					recordsCount = AdminPageUtil.getCrawlingChangesCount(serviceName, storename)
					+ AdminPageUtil.getProcessingChangesCount(serviceName, storename, ServiceQueueUtil.getScope(serviceName, storename), false)
					+ AdminPageUtil.getProcessingChangesCount(serviceName, storename, ServiceQueueUtil.getScope(serviceName, storename), true);
					if (isOverloaded) {
					recordsCount +=AdminPageUtil.getProcessingChangesCount(serviceName, storename, OffloadAccountsInfo.SEPARATEDB, false)
					+AdminPageUtil.getProcessingChangesCount(serviceName, storename, OffloadAccountsInfo.SEPARATEDB, true);
					}
					}
					// Counts above the configured limit, 1000000 by default, are answered with a
					// refusal message instead of the number.
					if (recordsCount > maxRecordsToBeRemoved) {
					responseStr = "Number of changes matched is greater than  allowed limit of " + maxRecordsToBeRemoved + ". So you cannot proceed.";
					} else {
					responseStr = "" + recordsCount;
					}
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, " Exception occured while getting queue count {0}", e);
					responseStr = "Exception occured";
				}
		}else {
				responseStr="User does not have SearchDevOps role to perform this operation";
			}
			AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
	}

    /**
     * Removes queued changes for a service and store, only for SearchDevOps callers. Batches are
     * sized by the clamped "limit" and paced by "delay". Stage 1 clears the crawl queue, stage 2
     * the main processing queue, stage 3 the DR processing queue, and any other stage all three.
     * Overloaded accounts also have their SEPARATEDB queues cleared. A notification mail with the
     * outcome, caller and reason is sent after success or failure, but not when the role check
     * fails. The audit log is pushed in every case that gets past parameter parsing.
     */
    public void rmvChgeFromQueue(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp, UserObject userObj)
			throws Exception {
		String serviceName = request.getParameter("service");
		String storename = request.getParameter("storename");
		byte stage = Byte.parseByte(request.getParameter("stage"));
		String reasonForUpdate = request.getParameter("reason");
		// A missing or non-numeric delay or limit throws NumberFormatException here. This happens
		// before the role check, so no audit is pushed.
		int delay = Integer.parseInt("" + (request.getParameter("delay")));
		int userGivenPerBatchLimit = Integer.parseInt("" + request.getParameter("limit"));
		int perBatchLimit = fetchPerBatchLimit(userGivenPerBatchLimit);
		boolean isInSpecialQueue = OffloadAccountsInfo.isAccountGotOverloaded(serviceName, storename);
		// Request parameters are recorded on the writer before the role check, so refused calls
		// are logged with their parameters too.
		auditLogWriter.setRequestParams(request);
		String responseStr;
		if (request.isUserInRole("SearchDevOps")) {
			try {
				// SearchGridUtil.getQueueCount is called before any removal, and its result is
				// stored in the audit as changesRemoved. The removal calls below return only true
				// or false, not counts.
				String changeCountToBeRemoved = SearchGridUtil.getQueueCount(serviceName, storename, stage, request);
				if (stage == 1) {
					responseStr =AdminPageUtil.removeFromCrawlQueue(serviceName, storename, delay, perBatchLimit) ? " Changes removed from crawl queue " : " No changes found ";
				} else if (stage == 2) {
					responseStr = AdminPageUtil.removeFromMainProcessingQueue(serviceName, storename, ServiceQueueUtil.getScope(serviceName, storename), 
                            delay, perBatchLimit) ? " Changes removed from main processing queue " : " No changes found ";
					if (isInSpecialQueue) {
						responseStr =AdminPageUtil.removeFromMainProcessingQueue(serviceName, storename, OffloadAccountsInfo.SEPARATEDB, delay, perBatchLimit)
										? " Changes removed from main processing queue " : " No changes found ";
					}
				} else if (stage == 3) {
					responseStr =AdminPageUtil.removeFromDRProcessingQueue(serviceName, storename,ServiceQueueUtil.getScope(serviceName, storename), delay, perBatchLimit)
									? " Changes removed from dr processing queue " : " No changes found ";
					if (isInSpecialQueue) {
						responseStr = AdminPageUtil.removeFromDRProcessingQueue(serviceName, storename, OffloadAccountsInfo.SEPARATEDB, delay, perBatchLimit)
										? " Changes removed from dr processing queue " : " No changes found ";
					}
				} else {
					boolean isRecordMatchedInCrawl = false, isRecordMatchedInMain = false, isRecordMatchedInDR = false;
					boolean isRecordMatchedInSeparateMain = true, isRecordMatchedInSeparateDR = true;

					isRecordMatchedInCrawl = AdminPageUtil.removeFromCrawlQueue(serviceName, storename, delay, perBatchLimit);
					isRecordMatchedInMain = AdminPageUtil.removeFromMainProcessingQueue(serviceName, storename, ServiceQueueUtil.getScope(serviceName, storename), delay, perBatchLimit);
					isRecordMatchedInDR = AdminPageUtil.removeFromDRProcessingQueue(serviceName, storename, ServiceQueueUtil.getScope(serviceName, storename), delay, perBatchLimit);
					if (isInSpecialQueue) {
						isRecordMatchedInSeparateMain = AdminPageUtil.removeFromMainProcessingQueue(serviceName, storename, OffloadAccountsInfo.SEPARATEDB, delay, perBatchLimit);
						isRecordMatchedInSeparateDR = AdminPageUtil.removeFromDRProcessingQueue(serviceName, storename, OffloadAccountsInfo.SEPARATEDB, delay, perBatchLimit);
					}
					responseStr = ((!isRecordMatchedInCrawl && !isRecordMatchedInMain && !isRecordMatchedInDR) && (!isRecordMatchedInSeparateMain && !isRecordMatchedInSeparateDR))? "No changes found" : " Changes removed from queue";
				}
				auditProp.put("serviceName", serviceName);
				auditProp.put("stage", "" + stage);
				auditProp.put("delay", "" + delay);
				if (storename != null) {
					auditProp.put("storeName", storename);
				}
				auditProp.put("reasonForUpdate", reasonForUpdate);
				auditProp.put("changesRemoved", changeCountToBeRemoved);
				auditLogWriter.setActionStatus("Success");
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE,"Exception occured while removing  changes from{0} stage and the exception is {1}",new Object[] { stage, e });
				responseStr = "Exception occured";
				auditLogWriter.setActionStatus("Failed");
			}
			// The mail body uses <br/> and <b> markup. The store line is left out when the store
			// name is null or empty.
			StringBuilder msg = new StringBuilder();
			msg.append(responseStr).append("<br/><br/>");
			msg.append(" Service name  : ").append(serviceName).append("<br/>");
			if (storename != null && !storename.equals("")) {
				msg.append(" Store name  : ").append(storename).append("<br/>");
			}
			msg.append("Time  : ").append(new Date()).append("<br/>");
			msg.append("Triggered by  : ").append(userObj.getMailId()).append("<br/>");
			msg.append("Reason : ").append(reasonForUpdate).append("<br/>");
			msg.append("<br/><b>Note: </b>Please ensure reindexing this storename with service team");
			String toMailId = SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL");
			String fromMailId = SearchGridUtil.getSearchSystemProperty("AUDIT_MAIL_FROM_ADDRESS");
			String subject = "Changes have been removed from queue <br/>";
			String subjectContext = "Queue Clearance";
			// The sender address is passed as both of the first two address arguments.
			MailUtil.sendMail(fromMailId, fromMailId, toMailId, MailUtil.getCompleteMailSubject(subject, subjectContext), msg.toString(), null, "Search Team", null);
		} else {
			responseStr = "User does not have SearchDevOps role to perform this operation";
			auditLogWriter.setActionStatus("Failed");
		}
		auditLogWriter.pushAuditLog();
		AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
	}
    
    /**
     * Infers perBatchLimit to be used in query for updating the changes and returns within the range of inserted value,
     * else returns the threshold value
     * @param userGivenPerBatchLimit perBatchLimit given by user for getting failed rows count and updating it
     * @return perBatchLimit value within the range or threshold value if user given value is beyond the range
     */
	public int fetchPerBatchLimit(int userGivenPerBatchLimit) {
		// With the default bounds of 10000 and 50000, a request for 5000 becomes 10000, 80000
		// becomes 50000, and 20000 stays as is. The maximum check runs last, so if the configured
		// minimum were above the maximum, the maximum would win.
		int maxPerBatchAllowed = Integer
				.parseInt("" + SearchGridUtil.getConfValue("adminpage-max-records-limit-to-remove-or-update-per-batch-in-db", "50000"));
		int minPerBatchAllowed = Integer
				.parseInt("" + SearchGridUtil.getConfValue("adminpage-min-records-limit-to-remove-or-update-per-batch-in-db", "10000"));
		if (userGivenPerBatchLimit < minPerBatchAllowed) {
			userGivenPerBatchLimit = minPerBatchAllowed;
		}
		if (userGivenPerBatchLimit > maxPerBatchAllowed) {
			userGivenPerBatchLimit = maxPerBatchAllowed;
		}
		return userGivenPerBatchLimit;
	}

    /**
     * Assigns threadCount dynamic parser threads to a store. isPermanent is false unless the
     * parameter is "true" in any letter case. No response body is written here.
     */
    public void allocateDynamicParserThreads(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp) throws Exception {
        String storeName = request.getParameter("storeName");
        String serviceName = request.getParameter("serviceName");
        int threadCount = Integer.parseInt(request.getParameter("value"));
        Boolean isPermanent = Boolean.parseBoolean(request.getParameter("isPermanent"));
        ParserUtil.allocateDynamicParserThreads(serviceName, storeName, threadCount, isPermanent);
        auditProp.put("storeName", storeName);
        auditProp.put("threadCount", String.valueOf(threadCount));
    }

    /**
     * Stops a refresh-index run for a service, store and module through a NewRefreshIndex
     * constructed with argument 2. No response body is written here.
     */
    public void stopNewRefresh(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
        String storeName = request.getParameter("storeName");
        String module = request.getParameter("module");
        String service = request.getParameter("service");
        NewRefreshIndex newRefreshIndex = new NewRefreshIndex(2);
        newRefreshIndex.stopRefreshIndex(service, storeName, module);
        auditProp.put("service", service);
        auditProp.put("storeName", storeName);
        auditProp.put("module", module);
    }

    /**
     * Clears the dynamic parser thread assignment for the store. No response body is written here.
     */
    public void removeDynamicThreadAllocation(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp) throws Exception {
        String storeName = request.getParameter("storeName");
        String serviceName = request.getParameter("serviceName");
        ParserUtil.removeDynamicThreadAllocation(serviceName, storeName);
        auditProp.put("storeName", storeName);
    }

    /**
     * Read-only: returns DiagnosticsUtil's error code table under "errorCodeMeaningObj".
     */
    public void getErrorDetails(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        JSONObject errorMeaningObj = DiagnosticsUtil.getDebugObjForErrorCode();
        JSONObject resObj = new JSONObject();
        resObj.put("errorCodeMeaningObj", errorMeaningObj);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
    }

    /**
     * Queues a delete-by-criteria change for one store, only for SearchDevOps callers. Type "1"
     * puts just the module id into the change data. Type "2" also adds one criteriaField mapped to
     * criteriaValue. Any other type inserts a change whose change data is an empty object. The
     * store and unique-id column names come from the service's index helper config, so they can
     * differ per service, and the change is inserted as a one-element bulk array.
     */
    public void criteriaBasedDeletion(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp, String serviceName) throws Exception {
        JSONObject resObj = new JSONObject();
        auditLogWriter.setRequestParams(request);
        if(request.isUserInRole("SearchDevOps")){
            String storeName = request.getParameter("storename");
            String moduleId = request.getParameter("moduleId");
            String typeOfDeletion = request.getParameter("type");
            String criteriaField = null;
            String criteriaValue = null;
            JSONObject changeData = new JSONObject();
            if(typeOfDeletion.equals("1")){
                changeData.put("module_id", moduleId);
            }
            else if(typeOfDeletion.equals("2")){
                criteriaField = request.getParameter("criteriaField");
                criteriaValue = request.getParameter("criteriaValue");
                changeData.put("module_id",moduleId);
                changeData.put(criteriaField,criteriaValue);
            }
            String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName,SearchGridConstants.storeNameKey);
            String uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(serviceName,SearchGridConstants.uniqueLuceneId);
            JSONObject changeDataObject = new JSONObject();
            changeDataObject.put("CHANGE_TYPE","4");
            // CHANGE_TYPE "4" and the unique id "-1" are the same for every change built here. The
            // store name is written both under STORE_NAME and under the service's configured store
            // column.
            changeDataObject.put(uniqueLuceneId,"-1");
            changeDataObject.put("STORE_NAME",storeName);
            changeDataObject.put("CHANGE_DATA",changeData.toString());
            changeDataObject.put(storeNameKey,storeName);
            changeDataObject.put("MODULE_ID",moduleId);
            JSONArray bulkArray = new JSONArray();
            bulkArray.put(changeDataObject);
            try{
                ChangeCollectorUtil.insertBulkChangesToDB(serviceName,bulkArray);
                LOGGER.log(Level.SEVERE,"Added delete based on criteria change to queue");
                auditProp.put("status", "Changes pushed");
                resObj.put("result", "Changes pushed");
                auditLogWriter.setActionStatus("Success");
            }
            catch (Exception e){
                LOGGER.log(Level.SEVERE,"Exception occured while adding delete based on criteria change",e);
                auditProp.put("status", "Changes not pushed");
                resObj.put("result", "Changes not pushed");
                auditLogWriter.setActionStatus("Failed");
            }
            // These audit entries are added whether or not the insert succeeded. DeletionType is
            // added only for types "1" and "2".
            auditProp.put("serviceName", serviceName);
            auditProp.put(storeNameKey,storeName);
            auditProp.put("module_id", moduleId);
            auditProp.put("reason", request.getParameter("reason"));
            if(typeOfDeletion.equals("2")){
                auditProp.put("criteriaField", criteriaField);
                auditProp.put("criteriaValue", criteriaValue);
                auditProp.put("DeletionType", "Criteria Deletion");
            }
            else if (typeOfDeletion.equals("1")){
                auditProp.put("DeletionType", "Module Deletion");
            }
        }
        else{
            resObj.put("result", "User does not have SearchDevOps role to perform this operation");
            auditLogWriter.setActionStatus("Failed");
        }
        auditLogWriter.pushAuditLog();
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
    }

    /**
     * Supplies the module ids and the fields allowed for criteria deletion for one service, the
     * inputs that criteriaBasedDeletion expects.
     */
    public void getModulesAndFieldsForCriteriaBasedDeletion(HttpServletRequest request, HttpServletResponse response, String action, String service) throws Exception {       
        JSONObject resObject = new JSONObject();
        resObject.put("Module_ids", AdminUIActionImpl.getModuleInfo(service));
        resObject.put("Criteria-based-deletion-fields",IndexConfigManager.getCriteriaBasedDeleteFields(service));
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
    }
    
    /**
     * Every callback-domain read, insert and delete in this class takes its persistence bean name
     * from here. It is the cached bean when "callback-configuration-cgcache-enabled" is "true" in
     * any letter case. Otherwise, including when the value is missing or not a boolean, it is the
     * plain one.
     */
    public String getPersistenceNameForCallbackConfiguration()
    {
    	boolean cgCacheEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("callback-configuration-cgcache-enabled", "false"));
        if(cgCacheEnabled)
        {
        	return "CachedDynamicCallbackConfPersistence";
        }
        return "Persistence";
    }

    /**
     * Lists the service's allowed callback domains. TYPE "1" rows are shown as service level with
     * the text "NULL" as store; every other TYPE is shown as store level with its STORE_NAME. Each
     * row becomes a [level, store, domain] array, and all of them sit in one array that is itself
     * inside the array keyed by the service name. count is fetched separately from SGMgmtBean, not
     * taken from the rows read.
     */
    public void getDynamicCallbackConfiguration(HttpServletRequest request, HttpServletResponse response, String action, String service) throws Exception {
        String tableName = "ServicesCallbackDomains";
        SelectQuery query = new SelectQueryImpl(new Table(tableName));
        Criteria criteria = new Criteria(new Column(tableName, "SERVICE_NAME"), service, 0, false);
        query.setCriteria(criteria);
        query.addSelectColumn(Column.getColumn(tableName, "*"));
        Persistence persistence = (Persistence) BeanUtil.lookup(getPersistenceNameForCallbackConfiguration(), "searchdb");
        DataObject dataObject = persistence.get(query);
        Iterator iter = dataObject.getRows(tableName);
        SGMgmtBean sgBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
        int count = sgBean.getDBTableCount(tableName, service);
        JSONObject resObj = new JSONObject();
        JSONArray serviceScopedArray = new JSONArray();
        JSONArray allCallbackConfArray = new JSONArray();
        while (iter.hasNext()) {
            Row row = (Row) iter.next();
            String type = row.get("TYPE").toString();
            String storeName = null;
            String level = null;
            if (type.equals("1")) {
                level = "Service";
                storeName = "NULL";
            } else {
                level = "Storename";
                storeName = row.get("STORE_NAME").toString();
            }
            String domainName = row.get("DOMAIN").toString();
            JSONArray rowData = new JSONArray();
            rowData.put(level);
            rowData.put(storeName);
            rowData.put(domainName);
            allCallbackConfArray.put(rowData);
        }
        serviceScopedArray.put(allCallbackConfArray);
        resObj.put(service, serviceScopedArray);
        resObj.put("count", count);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
    }

    public void addDynamicCallbackConfiguration(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp, String service) throws Exception {
        int type = Integer.parseInt(request.getParameter("type"));
        String storeName;
        if (type == CallbackUtil.CallbackType.STORENAME_LEVEL.getCallbackType()) {
            storeName = request.getParameter("storename");
        } else
            storeName = null;
        JSONArray callbackDomain = new JSONArray(request.getParameter("callbackDomain"));
        JSONObject resObject = new JSONObject();
        JSONArray existedDomain = new JSONArray();
        JSONArray addedDomain = new JSONArray();
        JSONArray exceptionOccuredDomain = new JSONArray();

        String domainsInString = "";
        int isExistsDomainCount = 0;
        int successfullyAddedCount = 0;
        int exceptionWhileAddingCount = 0;

        JSONArray vaildCallback = new JSONArray();
        if (callbackDomain.length() == 0) {
            resObject.put("result", "callbackdomain is empty");
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
            return;
        }

        // Only internal (private IP) hosts are accepted; any other host aborts the whole request
        for (int j = 0; j < callbackDomain.length(); j++) {
           JSONObject res = new JSONObject();
           String domain = callbackDomain.getString(j);
           // domainsInString is replaced, not appended, on each pass, so it ends up holding the
           // last domain with a leading space. It is audited only when exactly one domain was
           // sent, so that is the only domain.
           domainsInString = " " + domain;
           // new URL runs outside the try, so a malformed URL throws MalformedURLException out of
           // the method without a JSON response.
           URL url = new URL(domain);
           String callbackUrlHost = url.getHost();
           try
           {
            if(IPUtil.isPrivateIP(callbackUrlHost)){
                vaildCallback.put(domain);
            }else{
                LOGGER.log(Level.SEVERE, "Exception while inserting data into ServicesCallbackDomains ( Not a internal domain ) UrlHost :: {0} ", new Object[]{callbackUrlHost});
                res.put("result", "Not a internal domain");            
                AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, res, action);
                return;
                }
            }
            catch(Exception ex)
            {
                // An exception from the private-IP check is handled like a public host: the whole
                // batch is rejected before any insert.
                LOGGER.log(Level.SEVERE, "Exception while inserting data into ServicesCallbackDomains ( Not a internal domain ) UrlHost :: {0} ", new Object[]{callbackUrlHost});
                res.put("result", "Not a internal domain");            
                AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, res, action);
                return;
            }
        }

        for (int i = 0; i < vaildCallback.length(); i++) {
            String domain = vaildCallback.getString(i);
            domainsInString = " " + domain;
            URL url = new URL(domain);
            String callbackUrlHost = url.getHost();
            boolean isExists = CallbackUtil.isExistsInServicesCallbackDomains(service, callbackUrlHost, storeName, getPersistenceNameForCallbackConfiguration());
            if (isExists) {
                existedDomain.put(domain);
                isExistsDomainCount++;
                String log = "Domain already exists in ServicesCallbackDomains table for service : " + service + " domain : " + domain;
                LOGGER.log(Level.SEVERE, log);
            } else {
                try {
                    CallbackUtil.addAllowedCallbackDomain(service, callbackUrlHost, type, storeName, getPersistenceNameForCallbackConfiguration());
                    addedDomain.put(domain);
                    successfullyAddedCount++;
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while inserting data into ServicesCallbackDomains", e);
                    exceptionOccuredDomain.put(domain);
                    exceptionWhileAddingCount++;
                }
            }
        }

        // Example: three domains, one already present and two added, give existingCount "1",
        // addedCount "2" and exceptionCount "0". The audit then gets "Total Domains Count" of "3"
        // instead of a URL.
        if (callbackDomain.length() == 1) {
            auditProp.put("Domain URL", domainsInString);
        } else {
            auditProp.put("Total Domains Count", String.valueOf(callbackDomain.length()));
        }
        resObject.put("exists", existedDomain);
        resObject.put("success", addedDomain);
        resObject.put("exception", exceptionOccuredDomain);
        resObject.put("existingCount", String.valueOf(isExistsDomainCount));
        resObject.put("addedCount", String.valueOf(successfullyAddedCount));
        resObject.put("exceptionCount", String.valueOf(exceptionWhileAddingCount));

        auditProp.put("serviceName", service);
        auditProp.put("existingCount", String.valueOf(isExistsDomainCount));
        auditProp.put("addedCount", String.valueOf(successfullyAddedCount));
        auditProp.put("exceptionCount", String.valueOf(exceptionWhileAddingCount));
        if (type == CallbackUtil.CallbackType.STORENAME_LEVEL.getCallbackType()) {
            auditProp.put("Level", "Storename");
            auditProp.put("storeName", storeName);
        } else
            auditProp.put("Level", "Service");
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
    }

    /**
     * Deletes one callback domain row. Only the first element of the callbackDomain array is used.
     * The row must match service, host, type and store, and the store is null at service level.
     * The audit keeps the full URL as sent, not just its host.
     */
    public void removeDynamicCallbackConfiguration(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp, String service) throws Exception {
        JSONObject resObject = new JSONObject();
        int type = Integer.parseInt(request.getParameter("type"));
        String storeName;
        if (type == CallbackUtil.CallbackType.STORENAME_LEVEL.getCallbackType()) {
            storeName = request.getParameter("storename");
            auditProp.put("Level", "Storename");
            auditProp.put("storeName", storeName);
        } else {
            storeName = null;
            auditProp.put("Level", "Service");
        }
        JSONArray callbackDomain = new JSONArray(request.getParameter("callbackDomain"));
        String domain = callbackDomain.getString(0);
        URL url = new URL(domain);
        String callbackUrlHost = url.getHost();
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup(getPersistenceNameForCallbackConfiguration(), "searchdb");
            Criteria criteria = new Criteria(new Column("ServicesCallbackDomains", "SERVICE_NAME"), service, 0, false);
            criteria = criteria.and(new Criteria(new Column("ServicesCallbackDomains", "DOMAIN"), callbackUrlHost, 0, false));
            criteria = criteria.and(new Criteria(new Column("ServicesCallbackDomains", "TYPE"), Integer.valueOf(type), 0, false));
            criteria = criteria.and(new Criteria(new Column("ServicesCallbackDomains", "STORE_NAME"), storeName, 0, false));
            persistence.delete(criteria);
            // loadConfig runs inside the same try as the delete, so a reload failure is also
            // answered as "failure".
            CallbackUtil.loadConfig();
            auditProp.put("status", "Success");
            resObject.put("result", "success");
        } catch (Exception e) {
            resObject.put("result", "failure");
            auditProp.put("status", "Failure");
            LOGGER.log(Level.SEVERE, "Exception while deleting row in ServicesCallbackDomains", e);
        }
        auditProp.put("serviceName", service);
        auditProp.put("Domain URL", domain);
        auditProp.put("reason", request.getParameter("reason"));
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
    }
    /**
     * Read-only: the Redis pool names, placed as a set under "pools".
     */
    public void getRedisPoolNames(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        Set<String> redisKeys = RedisAPI.getRedisPoolNames();
        JSONObject resObj = new JSONObject();
        resObj.put("pools", redisKeys);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
    }

    /**
     * Counts index-operation rows for a store, optionally narrowed by module id and change type.
     * Stage "2" queries IS_PROCESSED_IN_MAIN equal to 0 and stage "3" queries 1. Any other stage
     * is refused, and a missing stage throws NullPointerException.
     */
    public void getQueueInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
        String service = request.getParameter("service");
        String storeName = request.getParameter("storeName");
        String stage = request.getParameter("stage");
        String moduleID = request.getParameter("moduleId");
        String changeType = request.getParameter("changeType");
        if(!stage.equals("2") && !stage.equals("3")){
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,"Invalid stage given");
        }
        else{
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,getModuleIDAndChunkOPTypeChangesFromIOTable(service, stage.equals("2") ? 0 : 1, storeName, moduleID,changeType));
        }
    }

    /**
     * Builds the criteria on the service's index-operations table. Store name and processing flag
     * are always included; module id and chunk operation type are added only when non-empty. A
     * chunk type outside the whitelist 0,1,2,3,4,9 returns a message without any query. The count
     * comes from the AdminMgmtBean looked up in the service and store's queue scope. It is
     * returned as text, or refused when above the configured limit, 1000000 by default. Query
     * failures become an error message instead of an exception.
     */
    public String getModuleIDAndChunkOPTypeChangesFromIOTable(String service, int stage, String storeName, String moduleID, String chunkOPType) throws Exception {
        String idxOprsTblName = SearchGridUtil.getIdxOprsTblName(service);
        Criteria criteria = new Criteria(new Column(idxOprsTblName, "STORE_NAME"), storeName, 0);
        criteria = criteria.and(new Criteria(new Column(idxOprsTblName,"IS_PROCESSED_IN_MAIN"), Integer.valueOf(stage), 0));
        int[] whiteListedChunkOpTypes = {0,1,2,3,4,9};
        if(moduleID != null && !moduleID.equals("")){
            criteria = criteria.and(new Criteria(new Column(idxOprsTblName,"MODULE_ID"), moduleID, 0));
        }
        if(chunkOPType != null && !chunkOPType.equals("")){
            if(!SearchGridUtil.isWhiteListedChunkOpTypeGivenForQueueClearanceOperations(chunkOPType, whiteListedChunkOpTypes)){
                return "Given chunkOPType is not whiteListed type";
            }
            criteria = criteria.and(new Criteria(new Column(idxOprsTblName,"CHUNK_OP_TYPE"), chunkOPType, 0));
        }
        int maxRecordsToBeRemoved = Integer.parseInt(""+ SearchGridUtil.getConfValue("adminpage-max-records-limit-to-remove-or-update-in-db", "1000000"));
        int count = 0;
        String resMessage;
        try
        {
            AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", ServiceQueueUtil.getScope(service,storeName));
            count+=adminMgmtBean.getIndexOperationCount(service,criteria);
            if (count > maxRecordsToBeRemoved) {
                resMessage = "Number of changes matched is greater than allowed limit of " + maxRecordsToBeRemoved + ". So you cannot proceed.";
            } else {
                resMessage = "" + count;
            }
        }
        catch(Exception ex){
            String log = "Exception while retrieving data from " + idxOprsTblName+" in getCountForModuleIDAndChunkOPType method";
            LOGGER.log(Level.SEVERE, log, ex);
            resMessage = "Exception occurred while getting queue changes";
        }
        return resMessage;
    }

    /**
     * Same count as getModuleIDAndChunkOPTypeChangesFromIOTable without the limit check, for
     * criteria the caller has built. idxOprsTblName is used only in the log message.
     */
    public String getModuleIDAndChunkOPTypeChangesCount(Criteria criteria, String service, String storeName, String idxOprsTblName) throws  Exception{
        int count = 0;
        String resMessage;
        try
        {
            AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", ServiceQueueUtil.getScope(service,storeName));
            count+=adminMgmtBean.getIndexOperationCount(service,criteria);
            resMessage = "" + count;
        }
        catch(Exception ex){
            String log = "Exception while retrieving data from " + idxOprsTblName+" in getCountForModuleIDAndChunkOPType method";
            LOGGER.log(Level.SEVERE, log, ex);
            resMessage = "Exception occurred while getting queue changes";
        }
        return resMessage;
    }

    /**
     * Loads the grid jobs configuration table as events configuration, with "filterSelected" fixed
     * to the text "false".
     */
    public void loadEventsConfData(HttpServletResponse response,String action) throws Exception {
        JSONObject resObject = new JSONObject();
        JSONObject sgConfDataDup = new JSONObject();
        int sgConfCount;
        sgConfCount = AdminPageUtil.getSGMgmtBean().getConfigurationsCount("SearchGridJobsConfiguration", null, false);
        sgConfDataDup = AdminPageUtil.getSearchGridJobsConfigurationData();
        sgConfDataDup.put("filterSelected", "false");
        resObject.put("eventsConf", sgConfDataDup);
        resObject.put("eventsConfCount", sgConfCount);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
    }

    /**
     * Search and paging for the events table, as in the non-SGConfiguration branch of
     * fetchSGConfPropForGivenQuery, but under the eventsConf and eventsConfCount keys.
     */
    public void fetchEventsConfPropForGivenQuery(HttpServletRequest request, HttpServletResponse response, String action, String tableName) throws Exception {
        String searchQuery = request.getParameter("value");
        JSONObject resObject = new JSONObject();
        int range = Integer.parseInt((request.getParameter("nextCount") != null) ? request.getParameter("nextCount") : "0");
        String filterType = "" + request.getParameter("filterType");
        boolean filterEnabled = filterType.equals("1");
        JSONObject sgConfDataDup = AdminPageUtil.getConfigurationData(tableName, searchQuery, range, filterEnabled);
        sgConfDataDup.put("filterSelected", "false");
        resObject.put("eventsConf", sgConfDataDup);
        int sgConfCount = AdminPageUtil.getSGMgmtBean().getConfigurationsCount(tableName, searchQuery, filterEnabled);
        resObject.put("eventsConfCount", sgConfCount);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
    }

    public void addEventsConfiguration(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp) throws Exception {
        addEventsConfiguration(request, response, auditProp, "SearchGridJobsConfiguration", action);
    }

    /**
     * Same insert flow as addConfiguration, including duplicate and exception handling and
     * auditing, but answered under the eventConf, eventConfObj and eventsConfCount keys.
     */
    private void addEventsConfiguration(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp, String tableName, String action) throws IOException {
        String confStr = request.getParameter("addSGConf");
        JSONObject conObj = new JSONObject(confStr);
        JSONObject resObject = new JSONObject();
        JSONObject singleEntry = new JSONObject();
        singleEntry.put("PROP_NAME", conObj.getString("sgName"));
        singleEntry.put("PROP_VAL", conObj.getString("sgValue"));
        singleEntry.put("DEFAULT_VAL", conObj.getString("sgDefault"));
        singleEntry.put("IS_EDITABLE", conObj.getString("sgEditable"));
        singleEntry.put("DESCRIPTION", conObj.getString("sgDesc"));
        JSONObject resObj = new JSONObject();
        try {
            boolean inserted = AdminPageUtil.getSGMgmtBean().addConfigurationEntry(singleEntry, tableName);
            if (inserted == false) {
                JSONObject errorObj = new JSONObject();
                errorObj.put("insertError", "Configuration with this Property Name already exists");
                resObj.put("eventConfObj", errorObj);
            } else {
                JSONObject resConfData = getConfigData(tableName);
                int confCount = AdminPageUtil.getSGMgmtBean().getConfigurationsCount(tableName, null, false);
                resObj.put("eventConfObj", resConfData);
                resObj.put("eventsConfCount", confCount);
            }
        } catch (Exception e) {
            resObj.put("insertError", "Exception while insert data into SGConfiguration");
            LOGGER.log(Level.SEVERE, "Exception while insert data into SGConfiguration", e);
        }
        resObject.put("eventConf", resObj);
        auditProp.put("key", conObj.getString("sgName"));
        auditProp.put("value", conObj.getString("sgValue"));
        auditProp.put("defaultValue", conObj.getString("sgDefault"));
        auditProp.put("isEditable", conObj.getString("sgEditable"));
        auditProp.put("description", conObj.getString("sgDesc"));
        auditProp.put("tableName", tableName);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
    }

    /**
     * Same column update as updateCachedConfData, with the same rules for type. It never calls
     * updateSGConfRedisVersion and answers under "eventsConf".
     */
    public void updateCachedEventConfData(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp, String tableName, String persistenceName) throws Exception {
        JSONObject resObject = new JSONObject();
        String sgConfStr = request.getParameter("updateConf");
        JSONObject updatesgConObj = new JSONObject(sgConfStr);
        String pName = updatesgConObj.getString("name");
        String value = updatesgConObj.getString("val");
        String colName = updatesgConObj.getString("type");
        String currentSGConfValue = null;
        try {
            currentSGConfValue = SearchGridUtil.getCachedConfValue(colName, pName, tableName, persistenceName);
            if (colName.equalsIgnoreCase("PROP_VAL")) { 
                SearchGridUtil.updateCachedConfEntry(colName, pName, value, false, tableName, persistenceName);
            } else if (colName.equalsIgnoreCase("DEFAULT_VAL")) {
                SearchGridUtil.updateCachedConfEntry(colName, pName, value, true, tableName, persistenceName);
            } else if (colName.equalsIgnoreCase("DESCRIPTION")) {
                SearchGridUtil.updateCachedConfEntry(colName, pName, value, false, tableName, persistenceName);
            }
            auditProp.put("key", pName);
            auditProp.put("oldValue", currentSGConfValue);
            auditProp.put("newValue", value);
            auditProp.put("columnName", colName);
            auditProp.put("tableName", tableName);
            resObject.put("eventsConf", "updated");
        } 
        catch (Exception e) {
            resObject.put("updateError", "Exception while update data into SGConfiguration");
            LOGGER.log(Level.SEVERE, "Exception while update data into SGConfiguration", e);
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
    }

    /**
     * Returns one page of prompt keys with their default versions, filtered by key text. A missing
     * key means an empty filter, and a missing startIndex means 1. When the page has keys, the
     * first key's default prompt and version list are attached as "firstPrompt". The total
     * rowCount is added only when startIndex is 1. A non-numeric startIndex throws
     * NumberFormatException.
     */
    public void getKeyVsDefaultVersionMapping(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        String key = request.getParameter("key");
        String start = request.getParameter("startIndex");
        JSONObject finalResObject = new JSONObject();
        int startIndex = 1;
        if(key == null){
            key = "";
        }
        if(start != null){
            startIndex = Integer.parseInt(start);
        }
        PromptConfigBean promptConfigBean = (PromptConfigBean) BeanUtil.lookup("PromptConfigBean", "searchdb");
        JSONObject defaultVersions = promptConfigBean.getKeyVsDefaultVersionMapping(key,startIndex);
        JSONArray jsonArray = defaultVersions.getJSONArray("orderedKeys");
        if (!jsonArray.isEmpty()){
            String firstKey = jsonArray.getString(0);
            JSONObject firstPrompt = promptConfigBean.getDefaultPromptAndVersionsListForKey(firstKey);
            finalResObject.put("firstPrompt",firstPrompt);
        }
        if (startIndex == 1){
            long rowCount = promptConfigBean.getRowCount(key);
            finalResObject.put("rowCount",rowCount);
        }
        finalResObject.put("defaultVersionsMap",defaultVersions);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, finalResObject, action);
    }

    /**
     * key is lower-cased before lookup. A key that is blank after trimming gets a message instead
     * of a lookup, and a missing key throws NullPointerException.
     */
    public void getDefaultPromptAndVersionsListForKey(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        JSONObject finalResObj = new JSONObject();
        String key = request.getParameter("key");
        key = key.toLowerCase();
        if(key.trim().equals("")) {
            finalResObj.put("message", "Key cannot be empty");
        }
        else{
            PromptConfigBean promptConfigBean = (PromptConfigBean) BeanUtil.lookup("PromptConfigBean", "searchdb");
            finalResObj = promptConfigBean.getDefaultPromptAndVersionsListForKey(key);
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response,finalResObj,action);
    }

    /**
     * Fetches one prompt version. key is lower-cased, and a version_id that is not an integer
     * throws NumberFormatException.
     */
    public void getPromptConfigurationForKey(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
        String key = request.getParameter("key");
        key = key.toLowerCase();
        String versionId = request.getParameter("version_id");
        PromptConfigBean promptConfigBean = (PromptConfigBean) BeanUtil.lookup("PromptConfigBean", "searchdb");
        JSONObject finalResObj = promptConfigBean.getPromptConfigurationForKey(key,Integer.parseInt(versionId));
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response,finalResObj,action);
    }

    /**
     * Edits one prompt version and its default flag through PromptConfigBean and returns the
     * bean's result. The action name is audited under "PromptConfigurationTable" with the key,
     * version and default flag; the prompt text is not audited.
     */
    public void editPromptConfiguration(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp) throws Exception {
        String key = request.getParameter("key");
        int versionId = Integer.parseInt(request.getParameter("version_id"));
        boolean isDefault = Boolean.parseBoolean(request.getParameter("is_default"));
        String value = request.getParameter("prompt");
        PromptConfigBean promptConfigBean = (PromptConfigBean) BeanUtil.lookup("PromptConfigBean", "searchdb");
        JSONObject finalResObj = promptConfigBean.editPromptConfiguration(key,versionId,value,isDefault);
        auditProp.put("PromptConfigurationTable", action);
        auditProp.put("PROMPT_KEY", key);
        auditProp.put("IS_DEFAULT", "" + isDefault);
        auditProp.put("VERSION_ID", "" + versionId);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response,finalResObj,action);
    }

    /**
     * Reports the Lucene 9 switches. Under "all" go the "search.lucene9.enabled.dc" setting from
     * Configuration and the global active-migration flag. Then each indexing-enabled service gets
     * three flags whose keys are the setting names prefixed with the service name. Each flag read
     * through SearchGridUtil is false unless its value is "true" in any letter case.
     */
    public void getSgConfForLucene9Table(HttpServletRequest request, HttpServletResponse response, String action) throws Exception 
	{
        JSONObject sgConf = new JSONObject();
        JSONObject allConf = new JSONObject();
        boolean dcCheck = Configuration.getBoolean("search.lucene9.enabled.dc", "false");
        allConf.put("search.lucene9.enabled.dc", dcCheck);
        boolean activeMigrationAll = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-lucene9-active-migration", "false"));
        allConf.put("enable-lucene9-active-migration", activeMigrationAll);
        sgConf.put("all", allConf);
        List<String> servicesList = SearchGridUtil.getIndexingEnabledServices();
        for(String service : servicesList){
            JSONObject serviceConf = new JSONObject();
            boolean activeMigration = Boolean.parseBoolean(SearchGridUtil.getConfValue(service + "-enable-lucene9-active-migration", "false"));
            serviceConf.put(service + "-enable-lucene9-active-migration", activeMigration);
            boolean newStoreName = Boolean.parseBoolean(SearchGridUtil.getConfValue(service + "-enable-lucene9-for-new-storenames", "false"));
            serviceConf.put(service + "-enable-lucene9-for-new-storenames", newStoreName);
            boolean allAccounts = Boolean.parseBoolean(SearchGridUtil.getConfValue(service + "-lucene9-enabled-for-all-accounts", "false"));
            serviceConf.put(service + "-lucene9-enabled-for-all-accounts", allAccounts);
            sgConf.put(service, serviceConf);
        }
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, sgConf, action);
    }
    
    /**
     * Marks a store to use Lucene 9 for client type 2, type 3, or both when clientType is absent.
     * The params must first pass isValidParams, then the service must be indexing-enabled, and
     * vectorization may be requested only for a vector-involved service. An invalid clientType is
     * checked after those and returns without logging or auditing. Example: clientType "3" makes
     * one call; no clientType makes two calls, for 2 and then 3.
     */
    public void enableLucene9ForStoreName(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception 
	{
        if (!AdhocAdminOperationsRequestHandler.isValidParams(request, response)) {
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Invalid params given");
			return;
		}
        String serviceName = request.getParameter("serviceName");
		String storeName = request.getParameter("storeName");
		boolean enableVectorization = Boolean.parseBoolean(request.getParameter("enableVectorization"));
        String clientParam = request.getParameter("clientType");
        // A non-numeric clientType throws NumberFormatException here, before the service check.
        int clientType = clientParam != null ? Integer.parseInt(clientParam) : -1;
        String responseMsg;
		if (!SearchGridUtil.getIndexingEnabledServices().contains(serviceName))
		{
			responseMsg = "Invalid serviceName given";
		}
		else if(enableVectorization && !VectorizerUtil.isVectorInvolvedService(serviceName)){
			responseMsg = "Vectorization is not enabled for the given service";
        }
        else{
            if(clientType != -1 && clientType != 2 && clientType != 3){
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Invalid clientType given");
			    return;
            }
			if(clientType == -1){
                LuceneMigrationUtil.enableLucene9ForStoreName(serviceName, storeName, 2, enableVectorization);
                LuceneMigrationUtil.enableLucene9ForStoreName(serviceName, storeName, 3, enableVectorization);
            }
			else{
                LuceneMigrationUtil.enableLucene9ForStoreName(serviceName, storeName, clientType, enableVectorization);
            }
            // -1 gives the label "Main and Remote" and 2 gives "Main"; 3, the only other value
            // that gets this far, gives "Remote".
            String client = clientType == -1 ? "Main and Remote" : (clientType == 2 ? "Main" : "Remote");
			responseMsg = "Enabled Lucene 9 for the given storeName. enableVectorization? " + enableVectorization + ", client : " + client;
            auditProp.put("STORE_NAME", storeName);
			auditProp.put("SERVICE_NAME", serviceName);
			auditProp.put("enableVectorization", ""+enableVectorization);
            auditProp.put("client", client);
			auditProp.put("tableName", "LuceneUpgradedAccountsMain");
		}
		LOGGER.log(Level.INFO, responseMsg);
		AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
    }

    /**
     * Reverses enableLucene9ForStoreName with the same validation and client choice, without the
     * vectorization option.
     */
    public void disableLucene9ForStoreName(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception 
	{
		if (!AdhocAdminOperationsRequestHandler.isValidParams(request, response)) {
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Invalid params given");
			return;
		}
        String serviceName = request.getParameter("serviceName");
		String storeName = request.getParameter("storeName");
        String clientParam = request.getParameter("clientType");
        int clientType = clientParam != null ? Integer.parseInt(clientParam) : -1;
        String responseMsg;
		if (!SearchGridUtil.getIndexingEnabledServices().contains(serviceName))
		{
			responseMsg = "Invalid serviceName given";
		}
        else{
            if(clientType != -1 && clientType != 2 && clientType != 3){
                AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Invalid clientType given");
			    return;
            }
			if(clientType == -1){
                LuceneMigrationUtil.disableLucene9ForStoreName(serviceName, storeName, 2);
                LuceneMigrationUtil.disableLucene9ForStoreName(serviceName, storeName, 3);
            }
			else{
                LuceneMigrationUtil.disableLucene9ForStoreName(serviceName, storeName, clientType);
            }
            String client = clientType == -1 ? "Main and Remote" : (clientType == 2 ? "Main" : "Remote");
			responseMsg = "Disabled Lucene 9 for the given storeName ,client :" + client;
            auditProp.put("STORE_NAME", storeName);
			auditProp.put("SERVICE_NAME", serviceName);
			auditProp.put("tableName", "LuceneUpgradedAccountsMain");
            auditProp.put("client", client);
		}
		LOGGER.log(Level.INFO, responseMsg);
		AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
    }

    /**
     * Validation is the only check made here. Scheduling, its message and the audit entries are
     * left to LuceneMigrationUtil.scheduleLuceneUpgrade, which receives auditProp.
     */
    public void scheduleLuceneUpgrade(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception {
		if (!AdhocAdminOperationsRequestHandler.isValidParams(request, response)) {
			AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Invalid params given");
			return;
		}
		String serviceName = request.getParameter("serviceName");
		String storeName = request.getParameter("storeName");
		boolean isVectorUpgrade = Boolean.parseBoolean(request.getParameter("isVectorUpgrade"));
        String responseMsg = LuceneMigrationUtil.scheduleLuceneUpgrade(serviceName, storeName, isVectorUpgrade, auditProp);
		LOGGER.log(Level.INFO, responseMsg);
		AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
	}

	/**
	 * Removes a store's scheduled Lucene upgrade unless its full reindex has started.
	 * IS_FULL_REINDEX_STARTED is cast to Boolean, so the row must hold a boolean there. Audit
	 * entries are added only when the delete runs.
	 */
	public void deleteScheduledUpgrade(HttpServletRequest request, HttpServletResponse response, HashMap<String, String> auditProp) throws Exception 
	{
        String responseMsg = "Deleted the scheduled upgrade.";
		if (!AdhocAdminOperationsRequestHandler.isValidParams(request, response)) {
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Invalid params given");
			return;
		}
		String serviceName = request.getParameter("serviceName");
		String storeName = request.getParameter("storeName");
        JSONObject tableRow = LuceneMigrationUtil.getLucene9TableRow(serviceName, storeName, "LuceneUpgradeScheduledAccounts");
		if(!tableRow.isEmpty()){
			if((Boolean) tableRow.get("IS_FULL_REINDEX_STARTED")){
				responseMsg = "Already Full Reindex for the storeName. So cannot delete the scheduled upgrade";
			}
			else{
				LuceneMigrationUtil.deleteLuceneUpgradeSchedule(serviceName, storeName);
                auditProp.put("STORE_NAME", storeName);
                auditProp.put("SERVICE_NAME", serviceName);
			}
		}
		String log =  responseMsg + " StoreName : " + storeName + " ServiceName : " + serviceName;
		LOGGER.log(Level.INFO, log);
		AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
    }

    /**
     * Reports a store's Lucene version as text under "version". Only client type 2 is checked for
     * Lucene 9. Otherwise, whether the store exists decides between "Lucene 4 version" and
     * "StoreName doesn't exist", and isScheduled is added, with the scheduled row when it is true.
     * For Lucene 9 stores, tableData comes from the upgraded table. Missing params are answered as
     * plain text, not JSON.
     */
    public void getLuceneVersionForStoreName(HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
        JSONObject responseObj = new JSONObject();
        String serviceName = request.getParameter("serviceName");
		String storeName = request.getParameter("storeName");
		if(serviceName == null || serviceName.isEmpty() || storeName == null || storeName.isEmpty()){
			String responseMsg = "Invalid params given";
			AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
			return;
        }
		String responseMsg;
		if (!SearchGridUtil.getIndexingEnabledServices().contains(serviceName))
		{
			responseMsg = "Invalid serviceName given";
		}
		else{
			boolean isLucene9Enabled = LuceneMigrationUtil.isLucene9EnabledStoreName(2, serviceName, storeName);
			responseMsg = isLucene9Enabled ? "Lucene 9 version" : (SearchGridUtil.isStoreNameExistsForService(storeName, serviceName) ? "Lucene 4 version" : "StoreName doesn't exist");
			if(!isLucene9Enabled){
				boolean isScheduled = LuceneMigrationUtil.isLuceneUpgradeScheduled(serviceName, storeName, 2);
				responseObj.put("isScheduled", isScheduled);
				if(isScheduled){
					JSONObject scheduledRow = LuceneMigrationUtil.getLucene9TableRow(serviceName, storeName, "LuceneUpgradeScheduledAccounts");
					responseObj.put("tableData", scheduledRow);
				}
			}
			if(isLucene9Enabled){
				JSONObject upgradedRow = LuceneMigrationUtil.getLucene9TableRow(serviceName, storeName, "LuceneUpgradedAccountsMain");
				responseObj.put("tableData", upgradedRow);
			}
			boolean isVectorEnableService = VectorizerUtil.isVectorInvolvedService(serviceName);
			responseObj.put("isVectorEnableService", isVectorEnableService);
		}
		LOGGER.log(Level.INFO, responseMsg);
		responseObj.put("version", responseMsg);
        AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseObj, "getLuceneVersionForStoreName");
    }

    /**
     * Enables a delta service for a store under a parent service. All three parameters must be
     * non-empty. A store already enabled for the delta service is refused before DeltaServiceUtil
     * is called. The util fills the audit and returns the message.
     */
    public void enableDeltaService(HttpServletRequest request, HttpServletResponse response, HashMap<String,String> auditProp) throws Exception
    {
        String parentServiceName = request.getParameter("parentServiceName");
        String deltaServiceName = request.getParameter("deltaServiceName");
        String storeName = request.getParameter("storeName");
        if(parentServiceName == null || parentServiceName.isEmpty() || deltaServiceName == null || deltaServiceName.isEmpty() || storeName == null || storeName.isEmpty()){
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Invalid params given");
            return;
        }
        if(DeltaServiceUtil.isDeltaIndexEnabledStoreName(deltaServiceName, storeName)){
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Delta Service is already enabled for the given storeName");
            return;
        }
        String responseMsg = DeltaServiceUtil.enableDeltaServiceForStoreName(parentServiceName, deltaServiceName, storeName, auditProp);
        LOGGER.log(Level.INFO, responseMsg);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
    }

    /**
     * Disables the delta service for a store. Only the enabled check is made here; the util fills
     * the audit and returns the message.
     */
    public void disableDeltaService(HttpServletRequest request, HttpServletResponse response, HashMap<String,String> auditProp) throws Exception
    {
        String parentServiceName = request.getParameter("parentServiceName");
        String deltaServiceName = request.getParameter("deltaServiceName");
        String storeName = request.getParameter("storeName");
        if(!DeltaServiceUtil.isDeltaIndexEnabledStoreName(deltaServiceName, storeName)){
            AdminPageUtil.writeToStreamAndSetHeadersForString(response, "Delta Service is not enabled for the given storeName");
            return;
        }
        String responseMsg = DeltaServiceUtil.disableDeltaService(parentServiceName, deltaServiceName, storeName, auditProp);
        LOGGER.log(Level.INFO, responseMsg);
        AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseMsg);
    }

}
