/*
 * Serves the admin console's queue and lock pages for the search grid: each public method reads
 * request parameters, then writes a plain string or a JSON object back through AdminPageUtil. The
 * mutating endpoints do several jobs: they store processing switches and limits in the
 * SGConfiguration store, clear or insert rows in the index-lock tables, or forward operations to
 * the queue server, and they record what changed in the auditProp map the caller passes in. The
 * read endpoints collect data from the management and stats beans, then add paging and sorting
 * help, such as account IDs ordered by lock time, before serialising. Private helpers turn a stage
 * name into a configuration key, apply pause or start to a service list, and narrow service lists
 * to the queue type the page shows. One mutable field, responseStr, is shared by every call on an
 * instance and carries the string reply of most write endpoints.
 */
package com.adventnet.zoho.search.admin;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.bean.OfflineDebugBean;
import com.adventnet.zoho.search.bean.ParserBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.bean.SGStatsBean;
import com.adventnet.zoho.search.index.CrawlAndIndexEngine;
import com.adventnet.zoho.search.index.IndexOperationLock;
import com.adventnet.zoho.search.index.IndexOperationLockTableData;
import com.adventnet.zoho.search.index.Lock;
import com.adventnet.zoho.search.index.ParserEngine;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.util.GetActionURL;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.OfflineDebugUtil;
import com.adventnet.zoho.search.util.ParserUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Callers pick one public method per admin action. Most write endpoints take a mutable HashMap
 * that they fill with audit keys such as serviceName, storeName and tableName. The action string
 * is passed through unchanged to the JSON writer with each result.
 */
public class AdminQueueInfoActionHandler {

	/**
	 * This one string is shared by every call on the same instance. Endpoints that skip assigning
	 * it, for example when a required parameter is null, reply with whatever an earlier call left
	 * here, starting from the empty string.
	 */
	private String responseStr = "";
	private static final Logger LOGGER = Logger.getLogger(AdminQueueInfoActionHandler.class.getName());
	/**
	 * Stores the age limit used for crawl changes, either globally or for one service. The
	 * "service" parameter must be present, because equalsIgnoreCase is called on it and a missing
	 * value throws NullPointerException before anything is stored.
	 */
	public void processWait(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp)
			throws Exception
	{
		String crwlChgoldTimeValue = request.getParameter("time");
		String serviceModified = request.getParameter("service");
		String confName = "crawl-changes-older-than-time";
		// The sentinel "generalSelectOption" keeps the global key. Any other service is prefixed:
		// service "mail" gives "mail-crawl-changes-older-than-time", while the sentinel gives
		// "crawl-changes-older-than-time".
		if(!serviceModified.equalsIgnoreCase("generalSelectOption"))
		{
			confName = serviceModified+"-" + confName;
		}
		// The raw "time" string is stored without parsing. Validation, if any, happens in whatever
		// reads this key.
		SearchGridUtil.updateSGConfValue(confName, crwlChgoldTimeValue);
		auditProp.put("key",confName);
		auditProp.put("value",crwlChgoldTimeValue);
		auditProp.put("serviceName", serviceModified);
		auditProp.put("tableName","SGConfiguration");
		AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
	}
	/**
	 * Pauses or resumes one processing stage (Crawling, Parsing, Indexing, DR-Indexing or
	 * DR2-Indexing) for one service or for "all". It audits who made the change and why, then
	 * replies with the token from setControlProcessing.
	 */
	public void controlProcessChange(HttpServletRequest request, HttpServletResponse response, String action,HashMap<String, String> auditProp,UserObject userObj)
			throws Exception
	{
		String reqValue = request.getParameter("value");
		String reqServiceName = request.getParameter("service");
		String pauseOrProcess = request.getParameter("button");
		String reason = request.getParameter("reason");
		// Both service and stage must be non-empty. "".equals(null) is false, so the null checks
		// that come second still reject missing parameters without throwing. If either check
		// fails, the reply is null and nothing is audited.
		if(!"".equals(reqServiceName) && reqServiceName != null && !"".equals(reqValue) && reqValue != null)
		{
			auditProp.put("serviceName",reqServiceName);
			auditProp.put("stage",reqValue);
			auditProp.put("tableName","SGConfiguration");
			auditProp.put("reason",reason);
			auditProp.put("mailID",userObj.getMailId());
			// setControlProcessing answers "processEnable" after a pause and "pauseEnable" after a
			// start. The audit status below is derived from that token, not from the button
			// parameter directly.
			responseStr = setControlProcessing(reqServiceName, reqValue, pauseOrProcess);
			if(responseStr.equalsIgnoreCase("processEnable")) {
				auditProp.put("status", "stopped");
			}
			else {
				auditProp.put("status", "started");
			}
		} else {
			responseStr = null;
		}
		AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
	}
	/**
	 * Stores the document read timeout under the key held in
	 * SearchGridUtil.servicesDocReadTimeOut. With no "time" parameter nothing is stored or
	 * audited, but a reply is still written.
	 */
	public void readTimeOut(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp)
			throws Exception
	{
		String time = request.getParameter("time");
		if(time!=null)
		{
			SearchGridUtil.updateSGConfValue(SearchGridUtil.servicesDocReadTimeOut, time);
			auditProp.put("tableName","SGConfiguration");
			auditProp.put(SearchGridUtil.servicesDocReadTimeOut, time);
		}
		AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
	}
	/**
	 * Same pattern as readTimeOut, for the per-document delay key. The value is stored as the raw
	 * string from the request.
	 */
	public void perDocDelay(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp)
			throws Exception
	{
		String time = request.getParameter("time");
		if (time != null) {
			SearchGridUtil.updateSGConfValue(SearchGridUtil.perDocDelay, time);
			auditProp.put("tableName", "SGConfiguration");
			auditProp.put(SearchGridUtil.perDocDelay, time);
		}
		AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
	}
	//Offline Related ActionHandlers
	public void offlineParserCollectorRowLimit(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp)
		  throws Exception
	{
		// Stores the row limit used by the offline parser collector. A missing "value" leaves the
		// configuration untouched. The audit map then keeps only what the caller put in it.
		String value = request.getParameter("value");
		if (value != null) 
		{
			SearchGridUtil.updateSGConfValue(SearchGridConstants.parserCollectorRowsLimit, value);
			auditProp.put("tableName", "SGConfiguration");
			auditProp.put(SearchGridConstants.parserCollectorRowsLimit, value);
		} 
		AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
	}
	public void allowedParsingTime(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp)
		  throws Exception
	{
		// Stores the allowed parsing time as the raw request string. The audit map records it
		// under the same constant that names the configuration key.
		String value = request.getParameter("value");
		if (value != null) 
		{
			SearchGridUtil.updateSGConfValue(SearchGridConstants.allowedParsingTime, value);
			auditProp.put("tableName", "SGConfiguration");
			auditProp.put(SearchGridConstants.allowedParsingTime, value);
		} 
		AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
	}
	public void parserRetryCount(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp)
			throws Exception
	{
		// Stores the retry count used while parsing. Nothing is checked here, so a non-numeric
		// value is stored as sent.
		String value = request.getParameter("value");
		if (value != null) 
		{
			SearchGridUtil.updateSGConfValue(SearchGridConstants.retryCountWhileParsing, value);
			auditProp.put("tableName", "SGConfiguration");
			auditProp.put(SearchGridConstants.retryCountWhileParsing, value);
		} 
		AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
	}
	
	/**
	 * Sets the fetch size count for blockreaderimpl module for fetching zoids
	 * @param request
	 * @param response
	 * @param action
	 * @param auditProp
	 * @throws Exception
	 */
	public void setBatchCountForBlockReadImpl(HttpServletRequest request, HttpServletResponse response, String action,
			HashMap<String, String> auditProp) throws Exception
	{
		// A null "value" skips both the configuration write and the audit. The reply is then the
		// leftover responseStr.
		String value = request.getParameter("value");
		if (value != null) {
			SearchGridUtil.updateSGConfValue(SearchGridConstants.batchCountForBlockReadImpl, value);
			auditProp.put("tableName", "SGConfiguration");
			auditProp.put(SearchGridConstants.batchCountForBlockReadImpl, value);
		}
		AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
	}
	
	/**
	 * Sets the fetch size count for index meta files
	 * @param request
	 * @param response
	 * @param action
	 * @param auditProp
	 * @throws Exception
	 */
	public void setBatchCountForIndexMetaFiles(HttpServletRequest request, HttpServletResponse response, String action,
			HashMap<String, String> auditProp) throws Exception
	{
		// Same null rule as the block-reader batch count: only a present "value" is stored and
		// audited.
		String value = request.getParameter("value");
		if (value != null) {
			SearchGridUtil.updateSGConfValue(SearchGridConstants.batchCountForIndexMetaFiles, value);
			auditProp.put("tableName", "SGConfiguration");
			auditProp.put(SearchGridConstants.batchCountForIndexMetaFiles, value);
		}
		AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
	}
	
	/**
	 * Sets the fetch size count for fetching last modified rows for parsing
	 * @param request
	 * @param response
	 * @param action
	 * @param auditProp
	 * @throws Exception
	 */
	public void setRowsToFetchForParsing(HttpServletRequest request, HttpServletResponse response, String action,
			HashMap<String, String> auditProp) throws Exception
	{
		// The raw string goes straight into the SGConfiguration key. There is no range or number
		// check in this method.
		String value = request.getParameter("value");
		if (value != null) {
			SearchGridUtil.updateSGConfValue(SearchGridConstants.noOfRowsToFetchForParsing, value);
			auditProp.put("tableName", "SGConfiguration");
			auditProp.put(SearchGridConstants.noOfRowsToFetchForParsing, value);
		}
		AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
	}
	
	/**
	 * Returns the offline reindex status map for one account from the offline-changes bean. It
	 * echoes the account back so the page can match the reply to its request.
	 */
	public void offlineReindexAccountStatus(HttpServletRequest request, HttpServletResponse response, String action)
			throws Exception
		{
			String account = request.getParameter("account");
			HashMap<String, String> offlineStatusForAccount = AdminPageUtil.getOfflineChangesBean().getOfflineStatusForAccount(account);
			JSONObject resultData = new JSONObject();
			resultData.put("account", account);
			resultData.put("result", offlineStatusForAccount);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultData, action);
		}
		public void getOfflineAccountDetails(HttpServletRequest request, HttpServletResponse response, String action) throws Exception
		{
			// All five filters are passed through as read. Null parameters reach OfflineDebugUtil
			// unchanged, and a new OfflineDebugUtil is created for each call.
			String storeName=request.getParameter("storeName");
			String serviceName=request.getParameter("service");
			String moduleId=request.getParameter("moduleId");
			String changeType=request.getParameter("changeType");
			String uuid=request.getParameter("uuid");
			OfflineDebugUtil offlineDebugUtil=new OfflineDebugUtil();
			JSONObject resObj=offlineDebugUtil.getOfflineAccountDetails(serviceName,storeName,moduleId,changeType,uuid);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
		}
		public void showServices(HttpServletRequest request, HttpServletResponse response, String action) throws Exception
		{
			String storeName=request.getParameter("storeName");
			// The offline-debug bean is looked up by name for the "searchdb" scope on every call,
			// not cached in a field.
			OfflineDebugBean offlineDebugBean=(OfflineDebugBean)BeanUtil.lookup("OfflineDebugBean_NT", "searchdb");
			JSONObject resObj = offlineDebugBean.showServices(storeName);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
		}
		public void moduleInfo(HttpServletRequest request, HttpServletResponse response, String action) throws Exception
		{
			// Lists module information for one service, store and change type, taken from the
			// offline-debug bean.
			String serviceName=request.getParameter("service");
			String storeName=request.getParameter("storeName");
			String changeType=request.getParameter("changeType");
			OfflineDebugBean offlineDebugBean=(OfflineDebugBean)BeanUtil.lookup("OfflineDebugBean_NT", "searchdb");
			JSONObject resObj=offlineDebugBean.showModulesInfo(serviceName,storeName,changeType);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
		}
		public void getChangeTypes(HttpServletRequest request, HttpServletResponse response, String action) throws Exception
		{
			String serviceName=request.getParameter("service");
			String storeName=request.getParameter("storeName");
			// Only services known to SearchGridUtil.getServices reach the bean. Anything else,
			// including a missing parameter, gets an {"error":"Invalid Service Name"} object
			// instead.
			List servicesList=SearchGridUtil.getServices();
			JSONObject resObj=null;
			if(!servicesList.contains(serviceName))
			{
				resObj=new JSONObject();
				resObj.put("error", "Invalid Service Name");
			}
			else
			{
				OfflineDebugBean offlineDebugBean=(OfflineDebugBean)BeanUtil.lookup("OfflineDebugBean_NT", "searchdb");
				resObj=offlineDebugBean.showChangeTypesInfo(serviceName, storeName);
			}
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
		}
		public void showAppendUUIDs(HttpServletRequest request, HttpServletResponse response, String action) throws Exception
		{
			// Returns the appended UUIDs for one service, store, module and change type. All four
			// are read unchecked and handed to the offline-debug bean.
			String serviceName=request.getParameter("service");
			String storeName=request.getParameter("storeName");
			String moduleId=request.getParameter("moduleId");
			String changeType=request.getParameter("changeType");
			OfflineDebugBean offlineDebugBean=(OfflineDebugBean)BeanUtil.lookup("OfflineDebugBean_NT", "searchdb");
			JSONObject resObj = offlineDebugBean.showAppendUUIDs(serviceName,storeName,moduleId,changeType);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
		}
		public void isMetaOnlyService(HttpServletRequest request, HttpServletResponse response, String action) throws Exception
		{
			String serviceName=request.getParameter("service");
			JSONObject resObj=new JSONObject();
			// The reply is a single flag, isMetaOnly, taken from SearchGridUtil.isMetaCheck for
			// the given service.
			resObj.put("isMetaOnly",SearchGridUtil.isMetaCheck(serviceName));
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
		}
		public void getOfflineDebugHistory(HttpServletRequest request, HttpServletResponse response, String action) throws Exception
		{
			// Debug history takes the same five filters as getOfflineAccountDetails, plus a fresh
			// OfflineDebugUtil, but asks for history instead of current details.
			String serviceName = request.getParameter("service");
			String storeName = request.getParameter("storeName");
			String moduleId = request.getParameter("moduleId");
			String changeType = request.getParameter("changeType");
			String uuid = request.getParameter("uuid");
			OfflineDebugUtil offlineDebugUtil = new OfflineDebugUtil();
			JSONObject resObj = offlineDebugUtil.getOfflineDebugHistory(serviceName,storeName,moduleId,changeType,uuid);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
		}
		public void offlineReindexLatestZOIDView(HttpServletRequest request, HttpServletResponse response,String action) throws Exception
		{
			String serviceName = request.getParameter("service");
			String state = request.getParameter("state");
			// Boolean.parseBoolean returns false for a missing or non-"true" value, so an absent
			// isFailed parameter means non-failed accounts.
			Boolean isFailed = Boolean.parseBoolean(request.getParameter("isFailed"));
			 // The bean's map is wrapped together with the filters that produced it, so the page
			 // can show which service, state and failure flag the accounts belong to.
			 HashMap accountDetails = AdminPageUtil.getSGMgmtBean().offlineReindexLatestZOIDView(serviceName,state,isFailed);
			JSONObject resultData = new JSONObject();
			resultData.put("accounts", accountDetails);
			resultData.put("service", serviceName);
			resultData.put("state", state);
			resultData.put("isFailed", isFailed);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultData, action);
		}
		public void offlineReindexParserTblDetails(HttpServletRequest request, HttpServletResponse response, String action) throws Exception
		{
			String serviceName = request.getParameter("service");
			HashMap offlineReindexParserTblRecords = new HashMap();
			// Offline-reindex parser rows are kept per scope, so each scope's ParserBean is asked
			// in turn. A null second argument to getScopeList asks for the service's full scope
			// list.
			List<String> scopeList = ServiceQueueUtil.getScopeList(serviceName, null);
			for(int i=0;i<scopeList.size();i++)
			{
				ParserBean parserBean = SearchGridUtil.getParserBean(serviceName,scopeList.get(i));
				// putAll merges the scopes into one map keyed by account. If two scopes report the
				// same account, the later scope's record replaces the earlier one.
				offlineReindexParserTblRecords.putAll(parserBean.getOfflineReindexParserTblRecords(serviceName));
			}
			JSONObject responseObj = new JSONObject();
			// Each value is turned into its toString form, so the JSON reply holds strings, not
			// nested objects.
			for (Object account : offlineReindexParserTblRecords.keySet()) 
			{
				responseObj.put(account.toString(), offlineReindexParserTblRecords.get(account).toString());
			}
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseObj, action);	
		}
		/**
		 * Reprocesses failed rows. The literal "All" runs the bean's service-wide
		 * processFailedRows; any other name runs processAllFailedRows for that service. A missing
		 * "service" parameter throws before anything runs.
		 */
		public void processFailedRows(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp)
				throws Exception
		{
			String service = request.getParameter("service");
			if(service.equals("All")) {
				AdminPageUtil.getFailedRowsMgmtBean().processFailedRows();
			}
			else {
				AdminPageUtil.getFailedRowsMgmtBean().processAllFailedRows(service);
			}
			auditProp.put("serviceName", service);
			// The audit table name comes from SearchGridUtil.getFailedTblName, which gets the
			// literal "All" when every service was processed.
			auditProp.put("tableName", SearchGridUtil.getFailedTblName(service));
			AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
		}
		
		/**
		 * Triggers a reindex callback for one user of a service. This happens only if the service
		 * is listed in the "reindex-callback-supported-services" configuration value. The reply is
		 * a human-readable message, not responseStr.
		 */
		public void reindex(HttpServletRequest request, HttpServletResponse response, String action,HashMap<String, String> auditProp,UserObject userObj) throws Exception 
		{
			String user = request.getParameter("user");
			String service = request.getParameter("service");
			String msg = null;
			// The configuration value is a comma-separated list. For example, "mail,docs" becomes
			// ["mail","docs"] and enables service "mail". The empty default splits to [""], so no
			// named service matches.
			List<String> enabledServices = Arrays.asList(SearchMigrationUtil.getConfValue("reindex-callback-supported-services","").split(","));
		    if (!enabledServices.contains(service)) {
		    	msg = "reindex callback not enabled for service";
		    }
		    else {
		    	// Auditing happens only in this branch, so rejected requests leave no audit keys
		    	// apart from any the caller already put in the map.
		    	boolean isSuccess = AdminPageUtil.getSGMgmtBean().reIndexingForUser(service,user);
		    	msg = isSuccess ? "callback success" : "callback failure";
		    	auditProp.put("serviceName", service);
				auditProp.put("storeName", user);
				auditProp.put("responseMsg", msg);
		    }
		    AdminPageUtil.writeToStreamAndSetHeadersForString(response, msg);
		}
		
		/**
		 * Pulls failed rows back from services. "sendAllRows" selects between the bean's partial
		 * fetch ("NotAll") and its full fetch ("All"). Any other value fetches nothing but still
		 * audits.
		 */
		public void fetchFailedRows(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp)
				throws Exception
		{
			String service = request.getParameter("service");
			String isAllRows = request.getParameter("sendAllRows");
			// Services in ZFS mode are skipped entirely, and the reply is set to "NotAvailable".
			// In every other case the reply is the leftover responseStr.
			if (!SearchGridUtil.isZFSModeEnabled(service)) {
				if(isAllRows.equalsIgnoreCase("NotAll")) {
					if (service.equals("All")) {
						AdminPageUtil.getFailedRowsMgmtBean().fetchFailedRowsFromServices();
					}
					else {
						AdminPageUtil.getFailedRowsMgmtBean().fetchFailedRowsFromServices(service);
					}
				}
				else if(isAllRows.equalsIgnoreCase("All")){
					// Within each mode, the literal service "All" calls the bean overload with no
					// argument, which covers every service.
					if (service.equals("All")) {
						AdminPageUtil.getFailedRowsMgmtBean().fetchAllFailedRowsFromServices();
					}
					else {
						AdminPageUtil.getFailedRowsMgmtBean().fetchAllFailedRowsFromServices(service);
					}
				}
			} else {
				responseStr = "NotAvailable";
			}
			auditProp.put("serviceName", service);
			auditProp.put("tableName", SearchGridUtil.getFailedTblName(service));
			AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
		}
		/**
		 * Clears a delta index lock table, named by the caller together with its paired redis
		 * table. It then replies with how many entries remain.
		 */
		public void clearDeltaIndexLock(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp,String lockTableName, String redisLockTableName)
				throws Exception
		{
			// The clear runs before the count, so the reply reports entries left after clearing,
			// or entries added in between. The count is not taken before clearing.
			Lock.clearDeltaLockTable(lockTableName,redisLockTableName);
			long count = AdminPageUtil.getSGMgmtBean().getIndexLockTableCount(lockTableName,redisLockTableName);
			// A count of -1 from the bean is shown as 0, so the page never shows a negative lock
			// count.
			if(count == -1)
			{
				count = 0;
			}
			responseStr=""+count;
			auditProp.put("tableName",lockTableName);
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
		}
		
		/**
		 * Clears every delta-service index-operation lock table for the given dc. It replies with
		 * the summed leftover count. No audit keys are added here.
		 */
		public void clearDeltaIndexLockOperation(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp,String dc)
				throws Exception
		{
			long totalCount = 0;
			// Each entry carries the service, scope, database lock table and redis lock table. The
			// same four values are used to clear and then to count.
			List<IndexOperationLockTableData> lockTableDataList = IndexOperationLock.getIdxOprsLockTableDataListForDeltaService(dc);
			for(IndexOperationLockTableData lockTableData : lockTableDataList) {
				IndexOperationLock.clearDeltaLockTable(lockTableData.getServiceName(), lockTableData.getScopeName(), lockTableData.getLockTable(), lockTableData.getRedisLockTable());
				long count = AdminPageUtil.getSGMgmtBean().getIndexOperationLockTableCount(lockTableData.getServiceName(),lockTableData.getScopeName(),lockTableData.getLockTable(),lockTableData.getRedisLockTable());
				// Each -1 is treated as 0 before adding. For example, leftovers of 3, -1 and 2
				// give "5".
				totalCount += count == -1 ? 0 : count;
			}
			responseStr=""+totalCount;
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
		}
		
		/**
		 * Same clear-then-count flow as clearDeltaIndexLock, but it uses Lock.clearLockTable for
		 * the non-delta table the caller names.
		 */
		public void clearIndexLock(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp,String lockTableName, String redisLockTableName)
				throws Exception
		{
			Lock.clearLockTable(lockTableName,redisLockTableName);
			long count = AdminPageUtil.getSGMgmtBean().getIndexLockTableCount(lockTableName,redisLockTableName);
			if(count == -1)
			{
				count = 0;
			}
			responseStr=""+count;
			auditProp.put("tableName",lockTableName);
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
		}
		/**
		 * Clears RetryIndexLockDetails only for services of the normal queue, then replies with
		 * the normal-queue row count that remains.
		 */
		public void clearRetryIndexLock(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp)
				throws Exception
		{
			// The criteria limit the delete to rows whose SERVICE_NAME belongs to the current
			// normal-queue services. Rows of delta services stay in place.
			Criteria criteria=AdminPageUtil.getCurrentQueueServicesFilterCriteria("normal", "RetryIndexLockDetails", "SERVICE_NAME");
			Lock.clearLockTable("RetryIndexLockDetails",criteria);
			int rowCount = AdminPageUtil.getSGMgmtBean().getRetryIndexLockDetailsTableCount("normal");
			if(rowCount == -1)
			{
				rowCount = 0;
			}
			responseStr=""+rowCount;
			auditProp.put("tableName", "RetryIndexLockDetails");
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
		}
		/**
		 * Delta counterpart of clearRetryIndexLock. Both the delete criteria and the recount use
		 * the "delta" queue type.
		 */
		public void clearDeltaRetryIndexLock(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp)
				throws Exception
		{
			Criteria criteria=AdminPageUtil.getCurrentQueueServicesFilterCriteria("delta", "RetryIndexLockDetails", "SERVICE_NAME");
			Lock.clearLockTable("RetryIndexLockDetails",criteria);
			int rowCount = AdminPageUtil.getSGMgmtBean().getRetryIndexLockDetailsTableCount("delta");
			if(rowCount == -1)
			{
				rowCount = 0;
			}
			responseStr=""+rowCount;
			auditProp.put("tableName", "RetryIndexLockDetails");
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
		}
		
		/**
		 * Clears DR index locks for the grid named in "value". "dr" walks every normal-service
		 * operation lock table; any other value clears the single DR2 table. A missing "value"
		 * throws before anything is cleared.
		 */
		public void clearDRIndexLock(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp)
				throws Exception
		{
			String gridName = request.getParameter("value");
			long totalCount = 0;
			if(gridName.equalsIgnoreCase("dr"))
			{
				// The grid name "dr" is passed on so that only the DR lock tables of normal
				// services are returned. Each table is cleared and then recounted by service,
				// redis table and scope.
				List<IndexOperationLockTableData> idxOprsLockTableDataList = IndexOperationLock.getIdxOprsLockTableDataListForNormalService(gridName);
				for(IndexOperationLockTableData idxOprsLockTableData: idxOprsLockTableDataList) {
					IndexOperationLock.clearLockTable(idxOprsLockTableData.getServiceName(), idxOprsLockTableData.getScopeName(), idxOprsLockTableData.getLockTable(),idxOprsLockTableData.getRedisLockTable());
					long count = AdminPageUtil.getSGMgmtBean().getDRIndexLockTableCount(idxOprsLockTableData.getServiceName(),idxOprsLockTableData.getRedisLockTable(),idxOprsLockTableData.getScopeName());
					totalCount += count == -1 ? 0 : count;
				}
				responseStr=""+totalCount;
			}
			else
			{
				// The DR2 grid has one fixed pair of database and redis tables, so no per-service
				// loop is needed.
				Lock.clearLockTable("DR2IndexLockTable", "dr2_indexoperation_lock_table");
				long count =AdminPageUtil.getSGMgmtBean().getDR2IndexLockTableCount();
				if(count == -1)
				{
					count = 0;
				}
				responseStr=""+count;
			}
			auditProp.put("gridName", gridName);
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
		}
		
		/**
		 * Clears LockDetailsTable rows of normal-queue services, then replies with the remaining
		 * normal-queue count, with -1 shown as 0.
		 */
		public void clearLockDetails(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp)
				throws Exception
		{
			Criteria criteria=AdminPageUtil.getCurrentQueueServicesFilterCriteria("normal", "LockDetailsTable", "SERVICE_NAME");
			Lock.clearLockTable("LockDetailsTable",criteria);
			int rowCount = AdminPageUtil.getSGMgmtBean().getLockDetailsTableCount("normal");
			if(rowCount == -1)
			{
				rowCount = 0;
			}
			responseStr=""+rowCount;
			auditProp.put("tableName", "LockDetailsTable");
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
		}
		
		/**
		 * Same as clearLockDetails, with "delta" used for both the delete filter and the recount.
		 */
		public void clearDeltaLockDetails(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp)
				throws Exception
		{
			Criteria criteria=AdminPageUtil.getCurrentQueueServicesFilterCriteria("delta", "LockDetailsTable", "SERVICE_NAME");
			Lock.clearLockTable("LockDetailsTable",criteria);
			int rowCount = AdminPageUtil.getSGMgmtBean().getLockDetailsTableCount("delta");
			if(rowCount == -1)
			{
				rowCount = 0;
			}
			responseStr=""+rowCount;
			auditProp.put("tableName", "LockDetailsTable");
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
		}
		
		/**
		 * Clears the index-operation lock tables of all normal services on the "main" grid. It
		 * replies with the summed count of what remains and writes no audit keys.
		 */
		public void clearIndexOperationLock(HttpServletRequest request, HttpServletResponse response, String action,
				HashMap<String, String> auditProp) throws Exception {
			long totalCount = 0;
			// Unlike the delta variant, which uses the dc argument, this list is always requested
			// for the "main" grid.
			List<IndexOperationLockTableData> idxOprsLockTableDataList = IndexOperationLock.getIdxOprsLockTableDataListForNormalService("main");
			for(IndexOperationLockTableData lockTableData : idxOprsLockTableDataList) {
				IndexOperationLock.clearLockTable(lockTableData.getServiceName(), lockTableData.getScopeName(), lockTableData.getLockTable(), lockTableData.getRedisLockTable());
				long count = AdminPageUtil.getSGMgmtBean().getIndexOperationLockTableCount(lockTableData.getServiceName(),lockTableData.getScopeName(),lockTableData.getLockTable(), lockTableData.getRedisLockTable());
				totalCount += (count == -1 ? 0 : count);
			}
			responseStr=""+totalCount;
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
		}
		
		/**
		 * Clears DRRetryIndexLockDetails rows of delta-queue services and replies with the DR
		 * retry table's remaining count.
		 */
		public void clearDRDeltaRetryIndexLock(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp)
				throws Exception
		{
			Criteria criteria=AdminPageUtil.getCurrentQueueServicesFilterCriteria("delta", "DRRetryIndexLockDetails", "SERVICE_NAME");
			Lock.clearLockTable("DRRetryIndexLockDetails",criteria);
			int rowCount = AdminPageUtil.getSGMgmtBean().getDRRetryIndexLockDetailsTableCount();
			if(rowCount == -1)
			{
				rowCount = 0;
			}
			responseStr=""+rowCount;
			auditProp.put("Services", "delta");
			auditProp.put("tableName", "DRRetryIndexLockDetails");
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
		}
		
		/**
		 * Clears retry locks for the grid in "value": "dr" uses DRRetryIndexLockDetails with a
		 * normal-queue filter, and any other value clears DR2RetryIndexLockDetails. The reply is
		 * the recount for the grid that was cleared.
		 */
		public void clearDRRetryIndexLock(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp)
				throws Exception
		{
			String gridName = request.getParameter("value");
			// The filter is built before the branch but used only in the "dr" branch.
			Criteria criteria=AdminPageUtil.getCurrentQueueServicesFilterCriteria("normal", "DRRetryIndexLockDetails", "SERVICE_NAME");
			int rowCount;
			if(gridName.equalsIgnoreCase("dr"))
			{
				Lock.clearLockTable("DRRetryIndexLockDetails",criteria);
				rowCount = AdminPageUtil.getSGMgmtBean().getDRRetryIndexLockDetailsTableCount();
			}
			else
			{
				// Without a criteria argument, the whole DR2 retry table is cleared, whatever
				// service a row belongs to.
				Lock.clearLockTable("DR2RetryIndexLockDetails");
				rowCount = AdminPageUtil.getSGMgmtBean().getDR2RetryIndexLockDetailsTableCount();
			}
			if(rowCount == -1)
			{
				rowCount = 0;
			}
			responseStr=""+rowCount;
			auditProp.put("gridName", gridName);
			auditProp.put("tableName", "DRRetryIndexLockDetails");
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
		}
		
		/**
		 * Read-only counterpart of the DR clear endpoints. It returns the index lock total and the
		 * retry lock count for the grid in "value" as two JSON fields.
		 */
		public void getDRLockCount(HttpServletRequest request, HttpServletResponse response, String action)
				throws Exception
		{
			long indexLockCount = 0;
			long totalIndexLockCount = 0;
			String gridName = request.getParameter("value");
			int retryIndexLockCount;
			// For "dr" the total is summed across every normal-service table, with -1 taken as 0.
			// For other grids it is the single DR2 table count.
			if(gridName.equalsIgnoreCase("dr"))
			{
				List<IndexOperationLockTableData> idxOprsLockDataList = IndexOperationLock.getIdxOprsLockTableDataListForNormalService(gridName);
				for(IndexOperationLockTableData idxOprsLockData : idxOprsLockDataList) {
					indexLockCount = AdminPageUtil.getSGMgmtBean().getDRIndexLockTableCount(idxOprsLockData.getServiceName(),idxOprsLockData.getRedisLockTable(), idxOprsLockData.getScopeName());
					totalIndexLockCount += indexLockCount == -1 ? 0 : indexLockCount;
				}
				retryIndexLockCount = AdminPageUtil.getSGMgmtBean().getDRRetryIndexLockDetailsTableCount();
			}
			else
			{
				indexLockCount = AdminPageUtil.getSGMgmtBean().getDR2IndexLockTableCount();
				totalIndexLockCount = indexLockCount == -1 ? 0 : indexLockCount;
				retryIndexLockCount = AdminPageUtil.getSGMgmtBean().getDR2RetryIndexLockDetailsTableCount();
			}
            JSONObject resultObj = new JSONObject();
            resultObj.put("drIndexLockCount",totalIndexLockCount);
            resultObj.put("drRetryIndexLockCount",retryIndexLockCount);
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultObj, action);
		}
		
		/**
		 * Returns the DR index-lock total across delta-service tables, plus the DR delta
		 * retry-lock count, for the delta view.
		 */
		public void getDRDeltaLockCount(HttpServletRequest request, HttpServletResponse response, String action)
				throws Exception
		{
			long indexLockCount = 0;
			long totalIndexLockCount = 0;
			List<IndexOperationLockTableData> idxOprsLockDataList = IndexOperationLock.getIdxOprsLockTableDataListForDeltaService("dr");
			for(IndexOperationLockTableData idxOprsLockData : idxOprsLockDataList) {
				indexLockCount = AdminPageUtil.getSGMgmtBean().getDRIndexLockTableCount(idxOprsLockData.getServiceName(),idxOprsLockData.getRedisLockTable(), idxOprsLockData.getScopeName());
				totalIndexLockCount += indexLockCount == -1 ? 0 : indexLockCount;
			}
			int retryIndexLockCount = AdminPageUtil.getSGMgmtBean().getDRDeltaRetryIndexLockDetailsTableCount();
            JSONObject resultObj = new JSONObject();
            resultObj.put("drDeltaIndexLockCount",totalIndexLockCount);
            resultObj.put("drDeltaRetryIndexLockCount",retryIndexLockCount);
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultObj, action);
		}
		
		/**
		 * Lists DR or DR2 index locks filtered by store, service and filter type. It also returns
		 * the account IDs in lock-time order so the page can show them sorted.
		 */
		public void drIndexLockTableDetails(HttpServletRequest request, HttpServletResponse response,String action)throws Exception
		{
			String gridName = request.getParameter("value");
			String storeName = request.getParameter("storeName");
			String serviceName = request.getParameter("serviceName");
			String filterType = request.getParameter("filter");
			String sort = request.getParameter("sort");
			JSONObject resObj = new JSONObject();
			JSONObject drIndexLockTable = new JSONObject();
			if(gridName.equalsIgnoreCase("dr"))
			{
				drIndexLockTable = AdminPageUtil.getSGMgmtBean().getDRIndexLockTable(serviceName,storeName,filterType);
			}
			else
			{
				drIndexLockTable = AdminPageUtil.getSGMgmtBean().getDR2IndexLockTable(storeName,filterType);
			}
			// The sort reads only the lock-data object, which is a separate object from resObj, so
			// the extra metadata added to resObj does not affect it.
			JSONArray sortedData = new JSONArray(getSortedAccountsIDBasedOnTimestamp(drIndexLockTable,sort));
			resObj.put("indexLockData", drIndexLockTable);
			resObj.put("sortedAccounts", sortedData);
			resObj.put("count", drIndexLockTable.length());
			resObj.put("storeName",storeName != null ? storeName : "");
			resObj.put("serviceName",serviceName != null ? serviceName : "");
			resObj.put("filterType", filterType);
			// "0" is labelled Newest First and any other value Oldest First.
			// getSortedAccountsIDBasedOnTimestamp, however, returns an empty list for values other
			// than "0" and "1".
			resObj.put("sort", sort.equals("0")?"Newest First":"Oldest First");
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
		}
		
		/**
		 * Delta DR view: fetches the lock table for the filters, then adds counts, labels and the
		 * time-sorted account IDs.
		 */
		public void drDeltaIndexLockTableDetails(HttpServletRequest request, HttpServletResponse response,String action)throws Exception
		{
			String storeName = request.getParameter("storeName");
			String serviceName = request.getParameter("serviceName");
			String filterType = request.getParameter("filter");
			String sort = request.getParameter("sort");
			JSONObject drIndexLockTable = AdminPageUtil.getSGMgmtBean().getDRDeltaIndexLockTable(serviceName,storeName,filterType);
			JSONObject resObject = new JSONObject();
			resObject.put("indexLockData", drIndexLockTable);
			// responseStr takes the serialised object at this point, when it holds only
			// indexLockData. The keys added afterwards go to the client only through the JSON
			// writer.
			responseStr = resObject.toString();
			resObject.put("storeName",storeName != null ? storeName : "");
			resObject.put("serviceName",serviceName != null ? serviceName : "");
			resObject.put("filterType", filterType);
			resObject.put("count", drIndexLockTable.length());
			resObject.put("sort", sort.equals("0")?"Newest First":"Oldest First");
			JSONArray sortedData = new JSONArray(getSortedAccountsIDBasedOnTimestamp(drIndexLockTable,sort));
			resObject.put("sortedAccounts", sortedData);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
		}
		
		/**
		 * Lists DR or DR2 retry-lock rows for a service, or for "all" services. The store filter
		 * is read from the lowercase "storename" parameter.
		 */
		public void drRetryIndexLockTableDetails(HttpServletRequest request, HttpServletResponse response,String action)throws Exception
		{
			String service=request.getParameter("service");
			String storeName=request.getParameter("storename");
			String gridName = request.getParameter("value");
			ArrayList drRetryIndexLockDetails;
			if(gridName.equalsIgnoreCase("dr"))
			{
				// "all" becomes the empty string, which the bean receives as the service filter.
				// The third argument is passed as 0 in both branches.
				drRetryIndexLockDetails = AdminPageUtil.getSGMgmtBean().getDRRetryIndexLockDetailsTable((service.equals("all")?"":service),storeName,0,"DRRetryIndexLockDetails","normal");
			}
			else
			{
				drRetryIndexLockDetails = AdminPageUtil.getSGMgmtBean().getDR2RetryIndexLockDetailsTable((service.equals("all")?"":service),storeName,0,"DR2RetryIndexLockDetails");
			}
			
			JSONObject resultObj = new JSONObject();
			resultObj.put("drRetryIndexLockDetails", drRetryIndexLockDetails);
			resultObj.put("service", service.equals("all")?"All services":service);
			resultObj.put("storeName", storeName == null?"":storeName);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultObj, action);
		}
		/**
		 * DR delta retry view. The rows come from the delta-queue DR retry table, while the total
		 * count comes from getRetryIndexLockDetailsTableCount for the "currentQueue" parameter.
		 */
		public void drDeltaRetryIndexLockTableDetails(HttpServletRequest request, HttpServletResponse response,String action)throws Exception
		{
			String service=request.getParameter("service");
			String storeName=request.getParameter("storeName");
			String currentQueue = request.getParameter("currentQueue");
			ArrayList drRetryIndexLockDetails = AdminPageUtil.getSGMgmtBean().getDRRetryIndexLockDetailsTable((service.equals("all")?"":service),storeName,0,"DRRetryIndexLockDetails","delta");
			// The count and the rows are looked up separately, so locksCount may differ from the
			// number of rows returned.
			int rowCount = AdminPageUtil.getSGMgmtBean().getRetryIndexLockDetailsTableCount(currentQueue);
			formResultObject(drRetryIndexLockDetails, action, response, service.equals("all")?"All services":service, storeName == null?"":storeName, rowCount);
		}
		/**
		 * Returns the latest DR errors, up to 15 rows. An empty service is labelled "All
		 * services"; a missing service throws on the equals call.
		 */
		public void drViewLatestErrors(HttpServletRequest request,HttpServletResponse response,String action)throws Exception
		{
			String service=request.getParameter("service");
			String storeName=request.getParameter("storename");
			ArrayList latestErrorList=SearchGridUtil.getDRLatestErrors(15, service, storeName);
			JSONObject resultObj = new JSONObject();
			resultObj.put("drLatestErrorDetails", latestErrorList);
			resultObj.put("service", service.equals("")?"All services":service);
			resultObj.put("storeName", storeName);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultObj, action);
		}
		/**
		 * Inserts a lock for the store key in "indexkey" into IndexLockTable and its redis table
		 * index_lock_table. It replies "true" or "false" from the insert.
		 */
		public void addIndexLock(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp) 
				throws Exception
		{
			String indexval = request.getParameter("indexkey");
			if(indexval != null)
			{
				// The last argument, -1, is passed unchanged to Lock.insertLock. With no key,
				// responseStr is not reassigned and the audit still records a null storeName.
				boolean flag = Lock.insertLock("IndexLockTable","index_lock_table",indexval, -1);
				responseStr=Boolean.toString(flag);
			}
			auditProp.put("storeName", indexval);
			auditProp.put("tableName", "IndexLockTable");
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
		}
		/**
		 * Removes a store's lock from IndexLockTable and its redis pair. It then deletes the
		 * matching LockDetailsTable entry tagged with type byte 1.
		 */
		public void deleteIndexLock(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp)
				throws Exception
		{
			String indexval = request.getParameter("indexkey");
			if(indexval != null)
			{
				Lock.removeLock("IndexLockTable","index_lock_table",indexval);
				// The details row is removed right after the lock itself, so the lock-details
				// views stop listing a lock that no longer exists.
				Lock.removeFromLockDetailsTable("LockDetailsTable",indexval,(byte) 1);
			}
			auditProp.put("storeName", indexval);
			auditProp.put("tableName", "IndexLockTable");
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
		}
		/**
		 * Inserts a DR index-operation lock for a store. The scope is resolved first through
		 * DRIndexBean, because the redis table name depends on both service and scope.
		 */
		public void addDrIndexLock(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp)
				throws Exception
		{
			String indexval = request.getParameter("indexkey");
			String serviceName = request.getParameter("serviceName");
			IndexBean drIndexBeanForGetScope = (IndexBean)BeanUtil.lookup("DRIndexBean","searchdb");
			// getScopeForLock runs before the null check on indexkey, so it can be called with a
			// null key.
			String scopeName = drIndexBeanForGetScope.getScopeForLock(serviceName,indexval);
			if(indexval != null)
			{
				// Database and redis table names come from SearchGridUtil for this service and
				// scope. The result of the insert becomes the string reply.
				boolean flag = IndexOperationLock.insertLock(serviceName,scopeName,SearchGridUtil.getDRIndexLockTableName(serviceName),SearchGridUtil.getDRIndexRedisLockTableName(serviceName,scopeName),indexval, -1);
				responseStr=Boolean.toString(flag);
			}
			auditProp.put("storeName", indexval);
			auditProp.put("tableName", SearchGridUtil.getDRIndexLockTableName(serviceName));
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
		}
		
		/*
         * Adding index lock in the delta index lock table. 
         */
        public void addDeltaIndexLock(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp)
                throws Exception
        {
            // Same insert as addIndexLock, but for DeltaIndexLockTable and delta_index_lock_table.
            String indexval = request.getParameter("indexkey");
            if(indexval != null)
            {
                boolean flag = Lock.insertLock("DeltaIndexLockTable","delta_index_lock_table",indexval, -1);
                responseStr=Boolean.toString(flag);
            }
            auditProp.put("storeName", indexval);
            auditProp.put("tableName", "DeltaIndexLockTable");
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
        }
        
        public void deleteDeltaIndexLock(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp)
                throws Exception
        {
            // Removes the delta lock, then clears the LockDetailsTable row with the same type byte
            // 1 used by deleteIndexLock.
            String indexval = request.getParameter("indexkey");
            if(indexval != null)
            {
                Lock.removeLock("DeltaIndexLockTable","delta_index_lock_table",indexval);
                Lock.removeFromLockDetailsTable("LockDetailsTable",indexval,(byte) 1);
            }
            auditProp.put("storeName", indexval);
            auditProp.put("tableName", "DeltaIndexLockTable");
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
        }


        /*
         * Adding index lock in the workgraph index lock table. 
         */
        public void addWorkGraphIndexLock(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp)
                throws Exception
        {
            // Inserts into WorkGraphIndexLockTable and its redis table workgraph_index_lock_table.
            // The reply is the insert result; a missing key leaves responseStr as it was.
            String indexval = request.getParameter("indexkey");
            if(indexval != null)
            {
                boolean flag = Lock.insertLock("WorkGraphIndexLockTable","workgraph_index_lock_table",indexval, -1);
                responseStr=Boolean.toString(flag);
            }
            auditProp.put("storeName", indexval);
            auditProp.put("tableName", "DeltaIndexLockTable");
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
        }
        
        public void deleteWorkGraphIndexLock(HttpServletRequest request, HttpServletResponse response, String action, HashMap<String, String> auditProp)
                throws Exception
        {
            // Removes the workgraph lock and its LockDetailsTable row, in the same order as the
            // other plain lock deletes.
            String indexval = request.getParameter("indexkey");
            if(indexval != null)
            {
                Lock.removeLock("WorkGraphIndexLockTable","workgraph_index_lock_table",indexval);
                Lock.removeFromLockDetailsTable("LockDetailsTable",indexval,(byte) 1);
            }
            auditProp.put("storeName", indexval);
            auditProp.put("tableName", "DeltaIndexLockTable");
            AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
        }
		
		/**
		 * Inserts a DR lock for delta services only. Here the redis table comes from
		 * getAdminDRIndexRedisLockTableName, which takes only the service name.
		 */
		public void addDrDeltaIndexLock(HttpServletRequest request,HttpServletResponse response,String action, HashMap<String, String> auditProp)
				throws Exception
		{
			String indexval = request.getParameter("indexkey");
			String serviceName = request.getParameter("serviceName");
			IndexBean drIndexBeanForGetScope = (IndexBean)BeanUtil.lookup("DRIndexBean","searchdb");
			// Non-delta services and missing keys skip the insert, and the reply is then the
			// leftover responseStr.
			if(SearchGridUtil.isDeltaService(serviceName) && indexval != null)
			{
				// The scope is resolved inline through DRIndexBean and used only for the
				// database-side insert arguments.
				boolean flag = IndexOperationLock.insertLock(serviceName,drIndexBeanForGetScope.getScopeForLock(serviceName, indexval),SearchGridUtil.getDRIndexLockTableName(serviceName),SearchGridUtil.getAdminDRIndexRedisLockTableName(serviceName),indexval, -1);
				responseStr=Boolean.toString(flag);
			}
			auditProp.put("storeName", indexval);
			auditProp.put("tableName", SearchGridUtil.getDRIndexLockTableName(serviceName));
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);		
		}
		/**
		 * DR2 locks have one fixed table pair. The key is read from "lockId" rather than
		 * "indexkey".
		 */
		public void addDrTwoIndexLock(HttpServletRequest request,HttpServletResponse response,String action, HashMap<String, String> auditProp)
				throws Exception
		{
			String indexval = request.getParameter("lockId");
			if(indexval != null)
			{
				boolean flag = Lock.insertLock("DR2IndexLockTable","dr2_indexoperation_lock_table",indexval, -1);
				responseStr=Boolean.toString(flag);
			}
			auditProp.put("storeName", indexval);
			auditProp.put("tableName", "DR2IndexLockTable");
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
		}
		/**
		 * Removes a DR index-operation lock. A queue-specific name such as "service_scope" is
		 * first reduced to its service part, so names listed by getSchmaNameDetailsFromJbossDB are
		 * accepted.
		 */
		public void deleteDrIndexLock(HttpServletRequest request,HttpServletResponse response,String action, HashMap<String, String> auditProp)
				throws Exception
		{
			String indexval = request.getParameter("indexkey");
			String serviceName = request.getParameter("serviceName");
			// The table names and scope lookup below need the plain service name; passing
			// "service_scope" would ask for tables that are named per service.
			if(serviceName != null && serviceName.contains("_"))
			{
				serviceName = ServiceQueueUtil.getServiceName(serviceName);
			}
			IndexBean drIndexBeanForGetScope = (IndexBean)BeanUtil.lookup("DRIndexBean","searchdb");
			// The scope is resolved again from the store key, not taken from the suffix that was
			// stripped, so the redis table matches where getScopeForLock places the store.
			String scopeName = drIndexBeanForGetScope.getScopeForLock(serviceName,indexval);
			if(indexval != null)
			{
				IndexOperationLock.removeLock(serviceName,SearchGridUtil.getDRIndexLockTableName(serviceName),SearchGridUtil.getDRIndexRedisLockTableName(serviceName,scopeName),indexval);
			}
			auditProp.put("storeName", indexval);
			auditProp.put("tableName", SearchGridUtil.getDRIndexLockTableName(serviceName));
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);		
		}
		/**
		 * Delta counterpart of deleteDrIndexLock. It normalises the service name the same way and
		 * removes the lock only for delta services.
		 */
		public void deleteDrDeltaIndexLock(HttpServletRequest request,HttpServletResponse response,String action, HashMap<String, String> auditProp)
				throws Exception
		{
			String indexval = request.getParameter("indexkey");
			String serviceName = request.getParameter("serviceName");
			if(serviceName != null && serviceName.contains("_"))
			{
				serviceName = ServiceQueueUtil.getServiceName(serviceName);
			}
			IndexBean drIndexBeanForGetScope = (IndexBean)BeanUtil.lookup("DRIndexBean","searchdb");
			String scopeName = drIndexBeanForGetScope.getScopeForLock(serviceName,indexval);
			// The delta check runs after normalisation, so "service_scope" names of delta services
			// pass.
			if(SearchGridUtil.isDeltaService(serviceName) && indexval != null)
			{
				IndexOperationLock.removeLock(serviceName,SearchGridUtil.getDRIndexLockTableName(serviceName),SearchGridUtil.getDRIndexRedisLockTableName(serviceName,scopeName),indexval);
			}
			auditProp.put("storeName", indexval);
			auditProp.put("tableName", SearchGridUtil.getDRIndexLockTableName(serviceName));
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);		
		}
		/**
		 * Removes a key from the fixed DR2 table pair. Unlike addDrTwoIndexLock, it reads the key
		 * from "indexkey".
		 */
		public void deleteDrTwoIndexLock(HttpServletRequest request,HttpServletResponse response,String action, HashMap<String, String> auditProp)
				throws Exception
		{
			String indexval = request.getParameter("indexkey"); 
			if(indexval != null)
			{
				Lock.removeLock("DR2IndexLockTable","dr2_indexoperation_lock_table",indexval);
			}
			auditProp.put("storeName", indexval);
			auditProp.put("tableName", "DR2IndexLockTable");
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
		}
		/**
		 * Index-operation lock view for both normal and delta pages. getIndexOperationLockData
		 * picks the table by the action name, then the time-sorted IDs and page metadata are
		 * added.
		 */
		public void getIndexOperationLockTableViewData(HttpServletRequest request, HttpServletResponse response,
				String action) throws Exception {
			String storeName = request.getParameter("storeName");
			String serviceName = request.getParameter("serviceName");
			String filterType = request.getParameter("filter");
			String sort = request.getParameter("sort");
			JSONObject resObject = new JSONObject();
			// The action must be "indexOperationLockTableView" or
			// "deltaIndexOperationLockTableView". Any other action returns null here, and the
			// length() call below then throws.
			JSONObject indexLockData = getIndexOperationLockData(serviceName,storeName,filterType,action);
			resObject.put("indexLockData", indexLockData);
			responseStr = resObject.toString();
			resObject.put("storeName", storeName != null ? storeName : "");
			resObject.put("serviceName", serviceName != null ? serviceName : "");
			resObject.put("filterType", filterType);
			resObject.put("count", indexLockData.length());
			resObject.put("sort", sort.equals("0")?"Newest First":"Oldest First");
			// Sorting uses the raw lock object, which holds only account keys mapped to arrays,
			// and is kept apart from resObject's metadata.
			JSONArray sortedData = new JSONArray(getSortedAccountsIDBasedOnTimestamp(indexLockData,sort));
			resObject.put("sortedAccounts", sortedData);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);	
		}
		/**
		 * Plain index-lock view for the normal or delta page, chosen by the action through
		 * getIndexLockData. The "sort" parameter is required.
		 */
		public void getLockTableViewData(HttpServletRequest request, HttpServletResponse response,String action)
				throws Exception{
			String storeName = request.getParameter("storeName");
			String filterType = request.getParameter("filter");
			String sort = request.getParameter("sort");
			JSONObject resObject = new JSONObject();
			JSONObject indexLockData = getIndexLockData(storeName,filterType,action);
			resObject.put("indexLockData", indexLockData);
			responseStr = resObject.toString();
			resObject.put("storeName", storeName != null ? storeName : "");
			resObject.put("filterType", filterType);
			resObject.put("count", indexLockData.length());
			resObject.put("sort", sort.equals("0")?"Newest First":"Oldest First");
			JSONArray sortedData = new JSONArray(getSortedAccountsIDBasedOnTimestamp(indexLockData,sort));
			resObject.put("sortedAccounts", sortedData);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
		}
		/**
		 * Returns index-operation lock data for the action's queue type. A service name containing
		 * "_" is read as "service_scope" and split, so the bean is asked about one scope only.
		 */
		public JSONObject getIndexOperationLockData(String serviceName,String storeName,String filterType,String action) throws Exception {
			if(action.equals("indexOperationLockTableView")) {
				if(serviceName != null && !serviceName.isEmpty()) {
					// For example, "mail_db1" calls the four-argument bean method with the service
					// and scope parts that ServiceQueueUtil extracts. A name without "_", or a
					// null one, uses the three-argument form that covers all scopes.
					int index = serviceName.indexOf("_");
					if(index != -1) {
						return AdminPageUtil.getSGMgmtBean().getIndexOperationLockTable(ServiceQueueUtil.getServiceName(serviceName),ServiceQueueUtil.getScopeName(serviceName),storeName,filterType);
					}
				}
				return AdminPageUtil.getSGMgmtBean().getIndexOperationLockTable(serviceName,storeName,filterType);
			}
			else if(action.equals("deltaIndexOperationLockTableView")) {
				// Same split rule for the delta table: queue-specific names narrow to one scope,
				// and plain names cover the whole service.
				if(serviceName != null && !serviceName.isEmpty()) {
					int index = serviceName.indexOf("_");
					if(index != -1) {
						return AdminPageUtil.getSGMgmtBean().getDeltaIndexOperationLockTable(ServiceQueueUtil.getServiceName(serviceName),ServiceQueueUtil.getScopeName(serviceName),storeName,filterType);
					}
				}
				return AdminPageUtil.getSGMgmtBean().getDeltaIndexOperationLockTable(serviceName,storeName,filterType);
			}
			// Any other action gives null. Callers then fail on length(), so only the two listed
			// actions may reach here.
			return null;
		}
		/**
		 * Chooses between the normal and delta index-lock tables by action name. Any other action
		 * returns null.
		 */
		public JSONObject getIndexLockData(String storeName, String filterType, String action) throws Exception {
			if(action.equals("indexLockTableView")) {
				return AdminPageUtil.getSGMgmtBean().getIndexLockTable(storeName, filterType);
			}
			else if(action.equals("deltaIndexLockTableView")) {
				return AdminPageUtil.getSGMgmtBean().getDeltaIndexLockTable(storeName, filterType);
			}
			return null;
				
		}
		/**
		 * Same view as getIndexOperationLockTableViewData, but always the normal table, with no
		 * "service_scope" split. The store comes from the lowercase "storename" parameter.
		 */
		public void indexOperationLockTableView(HttpServletRequest request, HttpServletResponse response,
				String action) throws Exception {
			String storeName = request.getParameter("storename");
			String serviceName = request.getParameter("serviceName");
			String filterType = request.getParameter("filter");
			String sort = request.getParameter("sort");
			JSONObject resObject = new JSONObject();
			JSONObject indexLockData = AdminPageUtil.getSGMgmtBean().getIndexOperationLockTable(serviceName,storeName,filterType);
			resObject.put("indexLockData", indexLockData);
			responseStr = resObject.toString();
			resObject.put("storeName", storeName != null ? storeName : "");
			resObject.put("serviceName", serviceName != null ? serviceName : "");
			resObject.put("filterType", filterType);
			resObject.put("count", indexLockData.length());
			resObject.put("sort", sort.equals("0")?"Newest First":"Oldest First");
			JSONArray sortedData = new JSONArray(getSortedAccountsIDBasedOnTimestamp(indexLockData,sort));
			resObject.put("sortedAccounts", sortedData);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);			
		}
		/**
		 * Delta counterpart of indexOperationLockTableView. The whole service name goes straight
		 * to the bean.
		 */
		public void getDeltaIndexOperationLockTableView(HttpServletRequest request, HttpServletResponse response,
				String action) throws Exception {
			String storeName = request.getParameter("storename");
			String serviceName = request.getParameter("serviceName");
			String filterType = request.getParameter("filter");
			String sort = request.getParameter("sort");
			JSONObject resObject = new JSONObject();
			JSONObject indexLockData = AdminPageUtil.getSGMgmtBean().getDeltaIndexOperationLockTable(serviceName,storeName,filterType);
			resObject.put("indexLockData", indexLockData);
			responseStr = resObject.toString();
			resObject.put("storeName", storeName != null ? storeName : "");
			resObject.put("serviceName", serviceName != null ? serviceName : "");			
			resObject.put("filterType", filterType);
			resObject.put("count", indexLockData.length());
			resObject.put("sort", sort.equals("0")?"Newest First":"Oldest First");
			JSONArray sortedData = new JSONArray(getSortedAccountsIDBasedOnTimestamp(indexLockData,sort));
			resObject.put("sortedAccounts", sortedData);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);			
		}
		/**
		 * Inserts a main-grid index-operation lock. The scope is found through IndexBean for the
		 * store key, and both table names are derived from the service and that scope.
		 */
		public void addIndexOperationLock(HttpServletRequest request, HttpServletResponse response,
				String action, HashMap<String, String> auditProp) throws Exception {
			String indexval = request.getParameter("indexkey");
			String serviceName = request.getParameter("serviceName");
			IndexBean indexBeanForGetScope = (IndexBean)BeanUtil.lookup("IndexBean","searchdb");
			// The scope must be known before the insert, because the redis table name is per
			// service and scope.
			String scopeName = indexBeanForGetScope.getScopeForLock(serviceName,indexval);
			if(indexval != null)
			{
				boolean flag = IndexOperationLock.insertLock(serviceName,scopeName,SearchGridUtil.getIndexOperationsLockTableName(serviceName),SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName,scopeName),indexval, -1);
				responseStr=Boolean.toString(flag);
			}
			auditProp.put("storeName", indexval);
			auditProp.put("tableName", SearchGridUtil.getIndexOperationsLockTableName(serviceName));
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);			
		}
		/**
		 * Same as addIndexOperationLock, but only for delta services. Other services get no
		 * insert, and the reply is the leftover responseStr.
		 */
		public void addDeltaIndexOperationLock(HttpServletRequest request, HttpServletResponse response,
				String action, HashMap<String, String> auditProp) throws Exception {
			String indexval = request.getParameter("indexkey");
			String serviceName = request.getParameter("serviceName");
			IndexBean indexBeanForGetScope = (IndexBean)BeanUtil.lookup("IndexBean","searchdb");
			String scopeName = indexBeanForGetScope.getScopeForLock(serviceName,indexval);
			// Table names are the same as the normal insert's; only the delta check differs.
			if(SearchGridUtil.isDeltaService(serviceName) && indexval != null)
			{
				boolean flag = IndexOperationLock.insertLock(serviceName,scopeName,SearchGridUtil.getIndexOperationsLockTableName(serviceName),SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName,scopeName),indexval, -1);
				responseStr=Boolean.toString(flag);
			}
			auditProp.put("storeName", indexval);
			auditProp.put("tableName", SearchGridUtil.getIndexOperationsLockTableName(serviceName));
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
		}
		/**
		 * Removes a main-grid index-operation lock after reducing a "service_scope" name to its
		 * service. It also clears the lock's LockDetailsTable entry, which for operation locks is
		 * tagged with type byte 2.
		 */
		public void deleteIndexOperationLock(HttpServletRequest request, HttpServletResponse response,
				String action, HashMap<String, String> auditProp) throws Exception {
			String indexval = request.getParameter("indexkey");
			String serviceName = request.getParameter("serviceName");
			if(serviceName != null && serviceName.contains("_"))
			{
				serviceName = ServiceQueueUtil.getServiceName(serviceName);
			}
			IndexBean indexBeanForGetScope = (IndexBean)BeanUtil.lookup("IndexBean","searchdb");
			String scopeName = indexBeanForGetScope.getScopeForLock(serviceName,indexval);
			if(indexval != null)
			{
				IndexOperationLock.removeLock(serviceName,SearchGridUtil.getIndexOperationsLockTableName(serviceName),SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName,scopeName),indexval);
				// Type byte 2 separates operation-lock detail rows from the type 1 rows cleared by
				// the plain lock deletes. Only this store's operation-lock detail row is removed.
				Lock.removeFromLockDetailsTable("LockDetailsTable",indexval,(byte) 2);
			}
			auditProp.put("storeName", indexval);
			auditProp.put("tableName", SearchGridUtil.getIndexOperationsLockTableName(serviceName));
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
		}
		/**
		 * Delta variant of deleteIndexOperationLock. It normalises the name and removes the lock
		 * only when the service is a delta service.
		 */
		public void deleteDeltaIndexOperationLock(HttpServletRequest request, HttpServletResponse response,
				String action, HashMap<String, String> auditProp) throws Exception {
			String indexval = request.getParameter("indexkey");
			String serviceName = request.getParameter("serviceName");
			if(serviceName != null && serviceName.contains("_"))
			{
				serviceName = ServiceQueueUtil.getServiceName(serviceName);
			}
			IndexBean indexBeanForGetScope = (IndexBean)BeanUtil.lookup("IndexBean","searchdb");
			String scopeName = indexBeanForGetScope.getScopeForLock(serviceName,indexval);
			if(SearchGridUtil.isDeltaService(serviceName) && indexval != null)
			{
				IndexOperationLock.removeLock(serviceName,SearchGridUtil.getIndexOperationsLockTableName(serviceName),SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName,scopeName),indexval);
				Lock.removeFromLockDetailsTable("LockDetailsTable",indexval,(byte) 2);
			}
			auditProp.put("storeName", indexval);
			auditProp.put("tableName", SearchGridUtil.getIndexOperationsLockTableName(serviceName));
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
		}
		
		/**
		 * Fetches processing-latency information from the queue server for one grid state. It
		 * wraps the result as {"resObj": {"<state>": [...]}}.
		 */
		public void refreshCRMQueueLatencyDetails(HttpServletRequest request, HttpServletResponse response,String action)
				throws Exception
		{
			JSONObject gridLatencyRes = new JSONObject();
			String queueInfoStr = "";
			String params = "opr=getprocessinginfo";
			String gridState = request.getParameter("gridState");
			
			// A switch on a null String throws NullPointerException. Values other than "0", "1"
			// and "2" leave queueInfoStr empty, which leads to an empty object.
			switch (gridState) {
			case "0":
				queueInfoStr = GetActionURL.getQueueServerDetails(params,
						IAMUtil.getRemoteUserIPAddress(request), 0);
				break;
			case "1":
				queueInfoStr = GetActionURL.getQueueServerDetails(params,
						IAMUtil.getRemoteUserIPAddress(request), 1);
				break;
			case "2":
				queueInfoStr = GetActionURL.getQueueServerDetails(params,
						IAMUtil.getRemoteUserIPAddress(request), 2);
				break;
			}
			JSONObject resultObj = new JSONObject();
			// The queue server's reply must be a JSON array string. A blank or null reply produces
			// an empty JSON object instead.
			if(!"".equals(queueInfoStr) && queueInfoStr != null)
			{
				gridLatencyRes.put(gridState, new JSONArray(queueInfoStr));
				resultObj.put("resObj", gridLatencyRes);
			}
			else
			{
				resultObj = new JSONObject();
			}
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultObj, action);
		}
		/**
		 * Returns queue server details for the grid in "gridState", which must parse as an int. A
		 * blank or null reply becomes an empty object.
		 */
		public void refreshCRMQueueDetails(HttpServletRequest request, HttpServletResponse response,String action)
				throws Exception
		{
			String params = "opr=queueServerDetails&type=1";
			String gridStateStr = request.getParameter("gridState");
			// Integer.parseInt throws NumberFormatException on a missing or non-numeric grid state
			// before any request is sent.
			int gridState = Integer.parseInt(gridStateStr);
			String queueInfo = GetActionURL.getQueueServerDetails(params,
					IAMUtil.getRemoteUserIPAddress(request), gridState);
			JSONObject resultObj = !"".equals(queueInfo) && queueInfo != null ? new JSONObject(
					queueInfo) : new JSONObject();
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultObj, action);
		}
		/**
		 * Wraps AdminUIActionImpl.fetchLockDetails for a service and free-text query under the
		 * "result" key.
		 */
		public void fetchLockedDetails(HttpServletRequest request, HttpServletResponse response,String action)throws Exception{
			String service=request.getParameter("service");
			String query=request.getParameter("query");
			JSONObject resObject = new JSONObject();
			resObject.put("result", AdminUIActionImpl.fetchLockDetails(service,query));
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObject, action);
		}
		/**
		 * Forwards an operation to the queue server after checking its value. The reply is "true"
		 * if the operation was sent and audited, "false" if it was rejected.
		 */
		public void crmQueueServerProcess(HttpServletRequest request, HttpServletResponse response, String action,HashMap<String, String> auditProp)
				throws Exception
		{
			String value = "";
			String msg = "";
			boolean isValid = true;
			String opr = request.getParameter("opr");
			String gridStateStr = request.getParameter("gridState");
			int gridState = Integer.parseInt(gridStateStr);
			// Grid state 0 is labelled "main" and every other state "dr". This label is used only
			// in the audit message; the raw state still picks the server.
			String gridName = gridState == 0 ? "main" : "dr";
			// The three suspend operations carry a "status" string that is not parsed. Every other
			// operation must carry an integer "value", and a non-numeric one throws.
			if(opr.equals("dispsuspend") || opr.equals("drrepsuspend") || opr.equals("drtworepsuspend"))
			{
				value = request.getParameter("status");
				msg = opr + " set as "+value+ " in "+gridName+" grid";
			}
			else
			{
				value = request.getParameter("value");
				int val = Integer.parseInt(value);
				if (opr.equals("setrepltol"))
				{
					msg = "Replication tolerance value set as "+value+" in "+gridName+" grid";
					// setrepltol accepts only 0 or 1. For example, value 2 gives isValid false and
					// nothing is sent.
					if (val < 0 || val > 1)
					{
						isValid = false;
					}
				}
				else
				{
					msg = "Operation "+opr+" done on queue "+value+" in "+gridName+" grid";
					// Other numeric operations accept any value of 0 or more; negative values are
					// rejected.
					if(val < 0)
					{
						isValid = false;
					}
				}
			}
			if (isValid)
			{
				// For example, opr "setrepltol" with value "1" sends "opr=setrepltol&value=1" to
				// the server for the chosen grid state.
				String params = "opr=" + opr + "&value="+value;
				GetActionURL.getQueueServerDetails(params,IAMUtil.getRemoteUserIPAddress(request),gridState);
				auditProp.put("description",msg);
			}
			responseStr = ""+isValid;
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
		}
		/**
		 * Re-queues a failed processed row described by a JSON string in "changeIdRow". The row
		 * must have CHANGETYPE, SERVICE and STORENAME; getString throws if one is missing.
		 */
		public void poppingUpFailedProcessedData(HttpServletRequest request, HttpServletResponse response, String action,HashMap<String, String> auditProp)
				throws Exception
		{
			String changeIdRow = request.getParameter("changeIdRow");
			JSONObject changeIdRowObj =new JSONObject(changeIdRow);
			String changeType = changeIdRowObj.getString("CHANGETYPE");
			String serviceName = changeIdRowObj.getString("SERVICE");
			String storeName = changeIdRowObj.getString("STORENAME");
			auditProp.put("serviceName", serviceName);
			auditProp.put("storeName", storeName);
			// PROCESSING and PROCESSINGLOCK both pass (0,0), "dr" passes (1,0) and "dr2" passes
			// (1,1) to the bean.
			switch (changeType) {
			case "PROCESSING":
				responseStr = ""+AdminPageUtil.getSGMgmtBean().poppingUpFailedProcessedData(changeIdRowObj, 0,0);
				break;
			case "PROCESSINGLOCK":
				responseStr = ""+AdminPageUtil.getSGMgmtBean().poppingUpFailedProcessedData(changeIdRowObj, 0,0);
				break;
			case "dr":
				responseStr = ""+AdminPageUtil.getSGMgmtBean().poppingUpFailedProcessedData(changeIdRowObj, 1,0);
				break;
			case "dr2":
				responseStr = ""+AdminPageUtil.getSGMgmtBean().poppingUpFailedProcessedData(changeIdRowObj, 1,1);
				break;
			// Unknown change types call nothing, so the reply is whatever responseStr held before.
			default:
				break; 
			}
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
		}
		/**
		 * Lists the accounts held in the offline queue of the grid given as an integer state. A
		 * blank or null server reply becomes an empty object.
		 */
		public void viewOfflineQueueAccounts(HttpServletRequest request, HttpServletResponse response,String action)
				throws Exception
		{
			
			String params = "opr=viewOfflineQueueAccounts";
			String gridStateStr = request.getParameter("gridState");
			int gridState = Integer.parseInt(gridStateStr);
			String accountsInfo = GetActionURL.getQueueServerDetails(params,IAMUtil.getRemoteUserIPAddress(request), gridState);
			JSONObject resultObj = !"".equals(accountsInfo) && accountsInfo != null ? new JSONObject(accountsInfo):new JSONObject();
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultObj, action);
		}
		public void moveAccountToOffline(HttpServletRequest request, HttpServletResponse response, String action,HashMap<String, String> auditProp)
				throws Exception
		{
			String gridStateStr = request.getParameter("gridState");
			int gridState = Integer.parseInt(gridStateStr);
			String accountId = request.getParameter("value");
			// The account ID is appended to the query as sent, so the queue server receives it as
			// part of "opr=moveAccountToOffline&value=<id>".
			String params = "opr=moveAccountToOffline&value="+accountId;
			GetActionURL.getQueueServerDetails(params,IAMUtil.getRemoteUserIPAddress(request),gridState);
			auditProp.put("gridName", gridStateStr);
			auditProp.put("storeName", accountId);
			// The reply is always "true". The queue server's answer is not read.
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,"true");
		}
		/**
		 * Mirror of moveAccountToOffline: it sends removeAccountInOffline for the account and
		 * replies "true" whatever the server answers.
		 */
		public void removeAccountInOffline(HttpServletRequest request, HttpServletResponse response, String action,HashMap<String, String> auditProp)
				throws Exception
		{
			String gridStateStr = request.getParameter("gridState");
			int gridState = Integer.parseInt(gridStateStr);
			String accountId = request.getParameter("value");
			String params = "opr=removeAccountInOffline&value="+accountId;
			GetActionURL.getQueueServerDetails(params,IAMUtil.getRemoteUserIPAddress(request),gridState);
			auditProp.put("gridName", gridStateStr);
			auditProp.put("accountid", accountId);
			AdminPageUtil.writeToStreamAndSetHeadersForString(response,"true");
		}
		
		public void loadDataFromXMLToDB(HttpServletRequest request, HttpServletResponse response, String action,HashMap<String, String> auditProp)
				throws Exception
		{
			JSONObject resultObj = new JSONObject();
			String filePath = request.getParameter("value");
			// The bean's status string goes straight into the "status" field. Only "success", in
			// any case, counts as a successful load in the branch below.
			String res = AdminPageUtil.getSGMgmtBean().loadDataFromXMLToDB(filePath);
			String msg = "";
			if (res.equalsIgnoreCase("success"))
			{
				msg =filePath + " data loadded in DB.";
			}
			else
			{
				msg = "FAILED to load "+filePath + " data in DB.";
			}
			auditProp.put("path", filePath);
			resultObj.put("status", res);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultObj, action);
		}
		
		/**
		 * Retries an offline-failed account by record ID and replies with the bean's boolean
		 * result as a string.
		 */
		public void retryOfflineFailedAccount(HttpServletRequest request, HttpServletResponse response, String action)
				throws Exception
		{
			String recordId = request.getParameter("value");
			 boolean isSuccess = AdminPageUtil.getSGMgmtBean().retryOfflineFailedAccount(recordId);
			 responseStr=Boolean.toString(isSuccess);
			 AdminPageUtil.writeToStreamAndSetHeadersForString(response,responseStr);
		}
		/**
		 * Removes an offline-failed account record and replies "true" or "false" from the bean.
		 */
		public void removeOfflineFailedAccount(HttpServletRequest request, HttpServletResponse response, String action)
				throws Exception
		{
			String recordId = request.getParameter("value");
			boolean isSuccess = AdminPageUtil.getSGMgmtBean().removeOfflineAccount(recordId);
			responseStr = Boolean.toString(isSuccess);
			AdminPageUtil.writeToStreamAndSetHeadersForString(response, responseStr);
		}
		/**
		 * Returns the processing jobs waiting in the main queue for the user's services, limited
		 * to the queue type the page shows.
		 */
		public void refreshMainDocsToBeProcessed(HttpServletRequest request, HttpServletResponse response,String action, UserObject userObj)
				throws Exception {
			JSONObject responseJson = new JSONObject();
			List serviceList = AdminUIActionImpl.getUserServiceListForQueue(request, userObj);
			// The list is narrowed in place. Delta services are removed on the normal page and
			// normal services on the delta page.
			filterCurrentQueueServices(serviceList, request);
			SGStatsBean sgStatsBean = (SGStatsBean) BeanUtil.lookup(
					"SGStatsBean", "searchdb");
			HashMap mainDocsMap = sgStatsBean.getProcessingJobsInQueue(serviceList);
			responseJson = new JSONObject(mainDocsMap);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response,
					responseJson, action);
		}
		/**
		 * DR2 counts use the user's full service list. Unlike the other refresh endpoints, it
		 * skips filterCurrentQueueServices.
		 */
		public void refreshDRTwoDocsToBeProcessed(HttpServletRequest request, HttpServletResponse response,String action, UserObject userObj)
				throws Exception {
			JSONObject responseJson = new JSONObject();
			List serviceList = AdminUIActionImpl.getUserServiceListForQueue(request, userObj);
			SGStatsBean sgStatsBean = (SGStatsBean) BeanUtil.lookup("SGStatsBean", "searchdb");
			HashMap dr2DocsMap = sgStatsBean.getDR2IndexOperationCount(serviceList);
			responseJson = new JSONObject(dr2DocsMap);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response,
					responseJson, action);
		}
		/**
		 * DR and operation counts both call getServiceDocuments. The boolean selects which kind:
		 * false here for DR, true in refreshOprDocsToBeProcessed.
		 */
		public void refreshDRDocsToBeProcessed(HttpServletRequest request, HttpServletResponse response,String action, UserObject userObj)
				throws Exception {
			JSONObject responseJson = new JSONObject();
			List serviceList = AdminUIActionImpl.getUserServiceListForQueue(request, userObj);
			filterCurrentQueueServices(serviceList, request);
			SGStatsBean sgStatsBean = (SGStatsBean) BeanUtil.lookup(
					"SGStatsBean", "searchdb");
			HashMap drDocsMap = sgStatsBean.getServiceDocuments(serviceList, false);
			responseJson = new JSONObject(drDocsMap);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response,
					responseJson, action);
		}
		
		/**
		 * Same service filtering as the DR refresh, but asks getServiceDocuments with true.
		 */
		public void refreshOprDocsToBeProcessed(HttpServletRequest request, HttpServletResponse response,String action, UserObject userObj)
				throws Exception
		{
			JSONObject responseJson=new JSONObject();
			List serviceList = AdminUIActionImpl.getUserServiceListForQueue(request, userObj);
			filterCurrentQueueServices(serviceList, request);
			SGStatsBean sgStatsBean = (SGStatsBean)BeanUtil.lookup("SGStatsBean","searchdb");
			HashMap docMap=sgStatsBean.getServiceDocuments(serviceList, true);
			responseJson = new JSONObject(docMap);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseJson, action);
		}
		/**
		 * Failed-row counts for the filtered services, nested under "failedRows".
		 */
		public void refreshFailedRowsCount(HttpServletRequest request, HttpServletResponse response,String action, UserObject userObj)
				throws Exception
		{
			JSONObject responseJson=new JSONObject();
			List serviceList = AdminUIActionImpl.getUserServiceListForQueue(request, userObj);
			filterCurrentQueueServices(serviceList, request);
			SGStatsBean sgStatsBean = (SGStatsBean)BeanUtil.lookup("SGStatsBean","searchdb");
			JSONObject failedRowProcessedMap=sgStatsBean.getServiceFailedRowsCount(serviceList);
			responseJson.put("failedRows",failedRowProcessedMap);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseJson, action);
		}
		
		/**
		 * Returns the offline reindex rows from SGStatsBean under "data". It uses no user or queue
		 * filter.
		 */
		public void refreshOfflineProcessRowsCount(HttpServletRequest request, HttpServletResponse response,String action)
				throws Exception
		{
			JSONObject responseJson=new JSONObject();
			SGStatsBean sgStatsBean = (SGStatsBean)BeanUtil.lookup("SGStatsBean","searchdb");
			ArrayList<JSONObject> offlineReindexData=sgStatsBean.getOfflineReindexData();
			responseJson.put("data",offlineReindexData);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, responseJson, action);
		}
		
		// Builds the configuration key that enables or disables the given processing stage for a service
		private String getPropNameForPrcoess(String service, String value) throws Exception
		{
			String serviceprocessChg = "";
			if( (service != null) && (value != null) )
			{
	
				// For example, service "mail" with "Parsing" gives "mail-parse-changes", and with
				// "DR-Indexing" gives "dr-mail-process-changes". DR keys put the prefix before the
				// service.
				if (value.equals("Crawling"))
				{
					serviceprocessChg = service+"-crawl-changes";
				}
				else if (value.equals("Parsing"))
				{
					serviceprocessChg = service+"-parse-changes";
				}
				else if (value.equals("Indexing"))
				{
					serviceprocessChg = service+"-process-changes";
				}
				else if(value.equals("DR-Indexing"))
				{
					serviceprocessChg = "dr-"+service+"-process-changes";
				}
				else if(value.equals("DR2-Indexing"))
				{
					serviceprocessChg="dr2-"+service+"-process-changes";
				}
				else
				{
					// An unknown stage name, or a null service or stage, yields null rather than a
					// key.
					return null;
				}
				return serviceprocessChg;
			}
			return null;
		}
		
		/**
		 * Resumes a stage: it sets the stage flag to "true" for each service, then pushes every
		 * scope's queue into the matching engine so work resumes.
		 */
		private void startProcessingForServices(List servicesList, String value) throws Exception
		{
			for(int i=0;i<servicesList.size();i++) {
				String serviceName = (String)servicesList.get(i);
				// The flag is written before the scope loop, so the engines see the stage enabled
				// when the queues are added.
				SearchGridUtil.updateSGConfValue(getPropNameForPrcoess(serviceName,value), "true");
				// Scopes are read from the database for each service. A service with no scopes
				// gets only the flag change.
				List<String> scopeList =  ServiceQueueUtil.getScopeListFromDB(serviceName);
				for(int scopeIndex=0;scopeIndex<scopeList.size();scopeIndex++) {
					String scopeName =  scopeList.get(scopeIndex); 
			        // Each stage has its own entry point. DR2-Indexing has a configuration key but
			        // no call in this loop, so for it only the flag changes.
			        if (value.equals("Crawling")) {
			        	CrawlAndIndexEngine.addDocToCrawl(ServiceQueueUtil.getQueueInfoForScope(serviceName,scopeName));
			        }
			        else if (value.equals("Parsing")) {
			        	ParserEngine.addDocToParse(ServiceQueueUtil.getQueueInfoForScope(serviceName,scopeName));
			        }
			        else if (value.equals("Indexing")) {
			        	IndexEngineProcessUtil.addDocToMainIndex(ServiceQueueUtil.getQueueInfoForScope(serviceName,scopeName));
			        }
			        else if (value.equals("DR-Indexing")) {
			        	IndexEngineProcessUtil.addDocToDRIndex(ServiceQueueUtil.getQueueInfoForScope(serviceName,scopeName));
			        }
				}
			}
		}
		
		/**
		 * Pausing writes "false" to each service's stage key. Queued work is not removed here.
		 */
		private void stopProcessingForServices(List servicesList, String value) throws Exception 
		{
			for (Object service : servicesList) {
				String propName = getPropNameForPrcoess((String) service,value);
				SearchGridUtil.updateSGConfValue(propName, "false"); 
			}
		}
		
		/**
		 * Narrows a service list to one queue type by removing the other type's services.
		 * "currentQueue" must be present; "normal" keeps normal services, and any other value
		 * keeps delta services.
		 */
		private void filterCurrentQueueServices(List serviceList,HttpServletRequest request) throws Exception{
			String currentQueueType=request.getParameter("currentQueue");
			if(currentQueueType.equals("normal")) {
				serviceList.removeAll(SearchGridUtil.getIndexingEnabledDeltaServices());
			}
			else {
				serviceList.removeAll(SearchGridUtil.getIndexEnabledNormalServicesList());
			}
		}
		/**
		 * Turns one service or "all", in any case, into a list and applies pause or start.
		 * "Pause", in any case, stops; any other button value, null included, starts.
		 */
		public String setControlProcessing(String serviceName,String value,String pauseOrProcess) throws Exception
		{
			List<String> servicesList=new ArrayList<String>();
			// "all" is replaced by every indexing-enabled service, so a bulk pause also covers
			// services added since the page loaded.
			if(!serviceName.equalsIgnoreCase("all")){
				servicesList.add(serviceName);
			}
			else{
				servicesList=SearchGridUtil.getIndexingEnabledServices();
			}
			// The returned token names the action the page can offer next. After a pause it
			// returns "processEnable", which controlProcessChange audits as "stopped".
			if("Pause".equalsIgnoreCase(pauseOrProcess))
			{
				stopProcessingForServices(servicesList, value);
				return "processEnable";
			}
			else
			{		
				startProcessingForServices(servicesList, value);
				return "pauseEnable";
			}
		}
		
		

		/**
		 * Returns the normal index-lock table with the page metadata written into the same object,
		 * next to the account keys.
		 */
		public void getIndexLockDetails(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
			String storeName = request.getParameter("storeName");
			String filterType = request.getParameter("filter");
			String sort = request.getParameter("sort");
			JSONObject indexLockData = AdminPageUtil.getSGMgmtBean().getIndexLockTable(storeName, filterType);
			// Sorting must happen before the metadata keys are added. Every key is read as a
			// JSONArray during sorting, so the string and number entries added below would make
			// getJSONArray throw.
			JSONArray sortedData = new JSONArray(getSortedAccountsIDBasedOnTimestamp(indexLockData,sort));
			indexLockData.put("count", indexLockData.length());
			indexLockData.put("storeName", storeName != null ? storeName : "");
			indexLockData.put("filterType", filterType);
			indexLockData.put("sortedAccounts", sortedData);
			indexLockData.put("sort", sort.equals("0")?"Newest First":"Oldest First");
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, indexLockData,action);		
		}
		
		/**
		 * Delta counterpart of getIndexLockDetails, with the same rule that sorting comes before
		 * the metadata is added.
		 */
		public void getDeltaIndexLockTableView(HttpServletRequest request, HttpServletResponse response, String action) throws Exception {
			String storeName = request.getParameter("storeName");
			String filterType = request.getParameter("filter");
			String sort = request.getParameter("sort");
			JSONObject indexLockData = AdminPageUtil.getSGMgmtBean().getDeltaIndexLockTable(storeName, filterType);
			JSONArray sortedData = new JSONArray(getSortedAccountsIDBasedOnTimestamp(indexLockData,sort));
			indexLockData.put("count", indexLockData.length());
			indexLockData.put("storeName", storeName != null ? storeName : "");
			indexLockData.put("filterType", filterType);
			indexLockData.put("sortedAccounts", sortedData);
			indexLockData.put("sort", sort.equals("0")?"Newest First":"Oldest First");
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, indexLockData,action);	
		}

		/**
		 * Retry-lock list for the current queue, limited to 30 rows. The total comes from a
		 * separate count query, so the page can show "30 of N".
		 */
		public void getRetryIndexLockDetails(HttpServletRequest request, HttpServletResponse response,String action)throws Exception
		{
			String service=request.getParameter("service");
			String storeName=request.getParameter("storeName");
			String currentQueue = request.getParameter("currentQueue");
			int rowsRequired=30;
			ArrayList retryIndexLockDetails = AdminPageUtil.getSGMgmtBean().getRetryIndexLockDetailsTable((service.equals("all")?"":service),rowsRequired,storeName,currentQueue);
			int rowCount = AdminPageUtil.getSGMgmtBean().getRetryIndexLockDetailsTableCount(currentQueue);
			formResultObject(retryIndexLockDetails, action, response, service.equals("all")?"All services":service, storeName==null?"":storeName,rowCount);
		}
		
		/**
		 * Lock-details list for the current queue, limited to 30 rows. Here "all" becomes null for
		 * the bean, whereas the retry view passes an empty string.
		 */
		public void getLockedDetails(HttpServletRequest request, HttpServletResponse response, String action)throws Exception
		{
			String service = request.getParameter("service");
			String storeName = request.getParameter("storeName");
			String currentQueue = request.getParameter("currentQueue");
			int rowsRequired = 30;
			ArrayList lockDetails=AdminPageUtil.getSGMgmtBean().getLockedDetails(service.equals("all")?null:service,rowsRequired,storeName,currentQueue);
			int rowCount = AdminPageUtil.getSGMgmtBean().getLockDetailsTableCount(currentQueue);
			formResultObject(lockDetails, action, response, service.equals("all")?"All services":service, storeName==null?"":storeName,rowCount);
		}
		/**
		 * Shared reply shape for the lock and retry lists: the rows, an HTML-encoded total, and
		 * the service and store labels.
		 */
		private void formResultObject(ArrayList lockDetails, String action, HttpServletResponse response, String service,
				String storeName, int totalRowsCount) throws IOException 
		{
			JSONObject resultObj = new JSONObject();
			resultObj.put("lockDetails", lockDetails);
			// The count is encoded with IAMEncoder.encodeHTML, so locksCount is a string, not a
			// JSON number.
			resultObj.put("locksCount", IAMEncoder.encodeHTML(totalRowsCount + ""));
			resultObj.put("service", service);
			resultObj.put("storeName", storeName);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultObj, action);
		}
		
        /**
         * Returns the latest indexing errors. The Diagnostics flow returns the single newest error
         * for a store and error code; other flows return up to 15 errors filtered by service and
         * queue.
         */
        public void getLatestErrorDetails(HttpServletRequest request,HttpServletResponse response,String action)throws Exception
        {
            String storeName=request.getParameter("storeName");
            String serviceName=request.getParameter("service");
            String flowType=request.getParameter("flowType");
            String userRole=null;
            String currentQueue = request.getParameter("currentQueue");
            if (request.getParameter("userRole") != null)
            {
                userRole=request.getParameter("userRole");
            }
            // && binds tighter than ||, so the flag is true when the userRole parameter is
            // "SearchAdmin" or the container reports the SearchAdmin role.
            boolean isSearchAdmin = (userRole != null && userRole.equals("SearchAdmin") || request.isUserInRole("SearchAdmin"));
            String errorCode=request.getParameter("errorCode");
            // flowType must be present, since equals is called on it. Diagnostics shows 1 row and
            // everything else 15.
            int rowsToBeShown=flowType.equals("Diagnostics")?1:15;
            ArrayList latestErrorList=null;    
            // The Diagnostics call passes null for the service and uses the four-argument
            // overload, with no queue filter.
            if (flowType.equals("Diagnostics")) {
                latestErrorList=AdminPageUtil.getLatestErrors(storeName,rowsToBeShown,errorCode,null);
            } else {
                latestErrorList=AdminPageUtil.getLatestErrors(storeName,rowsToBeShown,errorCode,serviceName, currentQueue);
            }
            JSONObject resultObj=new JSONObject();
            resultObj.put("isSearchAdmin", isSearchAdmin);
            resultObj.put("errorDetails", latestErrorList);
            resultObj.put("flowType", flowType);
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultObj, action);        
        }
        /**
         * DR error list: always up to 15 rows, filtered by service, store and current queue. It
         * sets isSearchAdmin with the same rule as getLatestErrorDetails.
         */
        public void getDrLatestErrorDetails(HttpServletRequest request,HttpServletResponse response,String action)throws Exception
        {
            String storeName=request.getParameter("storeName");
            String serviceName=request.getParameter("service");
            String flowType=request.getParameter("flowType");
            String userRole=null;
            String currentQueue = request.getParameter("currentQueue");
            if (request.getParameter("userRole") != null)
            {
                userRole=request.getParameter("userRole");
            }
            boolean isSearchAdmin = (userRole != null && userRole.equals("SearchAdmin") || request.isUserInRole("SearchAdmin"));
            request.getParameter("errorCode");
            int rowsToBeShown=15;
            ArrayList latestErrorList=SearchGridUtil.getDRLatestErrors(rowsToBeShown,serviceName,storeName, currentQueue);
            JSONObject resultObj=new JSONObject();
            resultObj.put("isSearchAdmin", isSearchAdmin);
            resultObj.put("errorDetails", latestErrorList);
            resultObj.put("flowType", flowType);
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resultObj, action);
        }
        /**
         * Builds the top-loaded-accounts view for one service and stage. It combines account
         * counts, overloaded accounts, lock data, the scope list and unique store names in one
         * reply.
         */
        public void getTopZsoidsFromRedisAndDB(HttpServletRequest request,HttpServletResponse response,String action)throws Exception
        {
            String service=request.getParameter("service");
            String value=request.getParameter("value");
            String storenameValueToSearch=request.getParameter("storeName");
            // storeName here is the service's configured store-name key from IndexConfigManager.
            // The user's search text is the separate storenameValueToSearch.
            String storeName=IndexConfigManager.getIndexHelperConfig(service, SearchGridConstants.storeNameKey);
            // The per-service limit defaults to "0" and the account count to "10" when the
            // configuration keys are absent. Both are parsed as ints below and throw if the stored
            // value is not numeric.
            String limitForServiceStr=SearchGridUtil.getConfValue("top-accounts-limit-for-service", "0");
            String noOfAccountsStr=SearchGridUtil.getConfValue("topNoOfAccounts","10");        
            // A missing search becomes "", so later checks treat "no search" and "empty search"
            // the same.
            storenameValueToSearch=storenameValueToSearch==null?"":storenameValueToSearch;    
            int limitForService=Integer.parseInt(limitForServiceStr);
            int noOfAccounts=Integer.parseInt(noOfAccountsStr);
            String scopeName=request.getParameter("scopeName"); //To get for diffrent scopes.
            ArrayList accountsCollected=getAccountsCollectedFromDB(service,storeName,limitForService,noOfAccounts,storenameValueToSearch,value, scopeName);  
            int overAllchgCount = 0;
            JSONObject resObj = new JSONObject();
            // The overall queue count is computed and returned only when a non-blank scope is
            // chosen. Without one, overAllChgCount is absent from the reply.
            if(scopeName!=null && !scopeName.trim().equals("")){ // To get the count of a particular queue if the request comes from the Scopes checkbox only.
                overAllchgCount = getOverAllQueueCount(value, service, scopeName);
                resObj.put("overAllChgCount", overAllchgCount);
            }
            // The offload scope is added to the displayed scope list only for services with index
            // overload enabled.
            ArrayList scopeList = ServiceQueueUtil.getScopeList(service, null);
             if(OffloadAccountsInfo.isIndexOverloadEnabled(service)) {
                 scopeList.add(OffloadAccountsInfo.SEPARATEDB);
             }
            JSONObject indexLockData = new JSONObject();
            ArrayList overLoadedAccounts=new ArrayList();
            // Overloaded accounts are looked up only for the Indexing stage; other stages reply
            // with an empty list.
            if("Indexing".equalsIgnoreCase(value))
            {
                overLoadedAccounts=IndexUtil.getTopOverloadedAccounts(service,limitForService,noOfAccounts,storenameValueToSearch);
             }
            int length=accountsCollected.size();
            // Lock data is fetched only when there are collected accounts to match it against;
            // otherwise indexLockData stays an empty object.
            if(length>0)
            {
                indexLockData = getLockDetailsFromRedis(service,value, scopeName);
            }       
            resObj.put("indexLockData", indexLockData);
            resObj.put("accountsCollected", accountsCollected);
            resObj.put("overLoadedAccounts", overLoadedAccounts);
            resObj.put("storeName", storeName);
            resObj.put("service", service);
            resObj.put("storenameValueToSearch", storenameValueToSearch);
            resObj.put("value", value);
            resObj.put("noOfAccountsStr", noOfAccountsStr);
            resObj.put("scopeList", scopeList);
            AdminDiagnosticsActionHandler adminDiaObj = new AdminDiagnosticsActionHandler();     
            resObj.put("uniqueAccounts",adminDiaObj.getUniqueStoreNameDetails(service, scopeName,value));
            // A null scope is reported as "All", matching the branch of getLockDetailsFromRedis
            // that merges every scope.
            if(scopeName != null) {
                resObj.put("currentScope", scopeName);
            }else {
                resObj.put("currentScope", "All");
            }
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
        }
        /**
         * Counts pending queue entries for a stage in one scope using the scope's AdminMgmtBean.
         * Stages other than Crawling, Indexing and DR-Indexing give 0.
         */
        private int getOverAllQueueCount(String value,String service,String scopeName) throws Exception{
            AdminMgmtBean adminMgmtBean=(AdminMgmtBean)BeanUtil.lookup("AdminMgmtBean",scopeName);
            int count=0;
            // Crawling counts change-collector rows; a null second argument asks for the whole
            // service.
            if ("Crawling".equalsIgnoreCase(value)) {
                count=adminMgmtBean.getChangeCollectorCount(service, null);
            } else if ("Indexing".equalsIgnoreCase(value)) {
                String tableName=SearchGridUtil.getIdxOprsTblName(service);
                // Indexing counts operation rows with IS_PROCESSED_IN_MAIN equal to 0, combined by
                // and() with a CHUNK_OP_TYPE test over the listed types, using the comparator
                // codes as written.
                Criteria criteria=new Criteria(new Column(tableName,"IS_PROCESSED_IN_MAIN"),Integer.valueOf(0),0,false);
                criteria=criteria.and(new Criteria(new Column(tableName,"CHUNK_OP_TYPE"),new int[]{7, 8, 16, 41, 45},9,false));
                count=adminMgmtBean.getIndexOperationCount(service, criteria);
            } else if ("DR-Indexing".equalsIgnoreCase(value)) {
                // DR-Indexing uses the DR management bean for the same scope and the same table
                // and type list, but matches IS_PROCESSED_IN_MAIN equal to 1.
                AdminMgmtBean drAdminMgmtBean=(AdminMgmtBean)BeanUtil.lookup("DRAdminMgmtBean",scopeName);
                String tableName=SearchGridUtil.getIdxOprsTblName(service);
                Criteria criteria=new Criteria(new Column(tableName,"IS_PROCESSED_IN_MAIN"),Integer.valueOf(1),0,false);
                criteria=criteria.and(new Criteria(new Column(tableName,"CHUNK_OP_TYPE"),new int[]{7, 8, 16, 41, 45},9,false));
                count=drAdminMgmtBean.getIndexOperationCount(service, criteria);
            }
            return count;
        }
        
        /**
         * Collects lock data for a stage from SGMgmtBean. A null scope merges the lock tables of
         * every scope, offload scope included; a given scope reads only that scope's table.
         */
        private JSONObject getLockDetailsFromRedis(String serviceName,String value,String scopeName) throws Exception
        {
            SGMgmtBean sgmgmtbeanForIndexLock = (SGMgmtBean)BeanUtil.lookup(
                    "SGMgmtBean", "searchdb");
            JSONObject indexLockData=new JSONObject();
            if ("Crawling".equalsIgnoreCase(value)) {
                indexLockData=sgmgmtbeanForIndexLock.getIndexLockTable(serviceName);
            } else if ("Indexing".equalsIgnoreCase(value)) {
                // With no scope, each scope's operation locks are merged into one object. A store
                // locked in two scopes keeps the entry from the later scope.
                if(scopeName == null) {
                    List<String> scopeList=ServiceQueueUtil.getScopeListFromDBWithOffloadScope(serviceName);
                    for(String scope : scopeList) {
                        JSONObject scopeLockData= sgmgmtbeanForIndexLock.getIndexOperationLockTable(serviceName,scope);
                        mergeLockData(indexLockData,scopeLockData);
                    }
                }
                else {
                    indexLockData=sgmgmtbeanForIndexLock.getIndexOperationLockTable(serviceName,scopeName);
                }
            } else if ("DR-Indexing".equalsIgnoreCase(value)) {
                if(scopeName == null) {
                    List<String> scopeList=ServiceQueueUtil.getScopeListFromDBWithOffloadScope(serviceName);
                    for(String scope : scopeList) {
                        JSONObject scopeLockData= sgmgmtbeanForIndexLock.getDRIndexLockTable(serviceName,scope);
                        mergeLockData(indexLockData,scopeLockData);
                    }
                }
                else{
                    indexLockData=sgmgmtbeanForIndexLock.getDRIndexLockTable(serviceName,scopeName);
                }
            } else if ("DR2-Indexing".equalsIgnoreCase(value)) {
                // DR2 has one lock table, so the scope is ignored.
                indexLockData=sgmgmtbeanForIndexLock.getDR2IndexLockTable();
            }
            return indexLockData;
        }
        /**
         * Copies every key of source into target, replacing existing keys. A null source leaves
         * target unchanged, so scopes with no data are skipped.
         */
        private void mergeLockData(JSONObject target,JSONObject source) throws Exception {
            if(source==null) {
                return;
            }
            Iterator<String> keys=source.keys();
            while(keys.hasNext()){
                String key=keys.next();
                target.put(key, source.get(key));
            }
        }

        /**
         * Finds the top accounts for a stage. When a store is searched without a scope, it first
         * finds the scope holding that store, so the per-store counts come from the right bean.
         */
        private ArrayList getAccountsCollectedFromDB(String service,String storeName,int limitForService,int noOfAccounts,String storenameValueToSearch,String value, String scopeName) throws Exception
        {
            ArrayList accountsCollected=new ArrayList();
            // Only Indexing and DR-Indexing searches resolve a scope. A crawl search keeps a null
            // scope.
            if(scopeName==null && ("Indexing".equalsIgnoreCase(value) || "DR-Indexing".equalsIgnoreCase(value)) && (storenameValueToSearch != null && !storenameValueToSearch.trim().equals(""))) {
                // Indexing passes 2 and DR-Indexing 3 to the offload check. A store that has
                // migrated to offload is read from the separate-DB scope; otherwise
                // ServiceQueueUtil.getScope decides.
                int processState= "Indexing".equalsIgnoreCase(value) ? 2 : 3;
                if(OffloadAccountsInfo.isIndexOffloadMigrated(processState,service, storenameValueToSearch)) {
                    scopeName=OffloadAccountsInfo.SEPARATEDB;
                }
                else {
                    scopeName=ServiceQueueUtil.getScope(service, storenameValueToSearch);
                }
            }
			if ("Crawling".equalsIgnoreCase(value)) {
				accountsCollected=IndexUtil.getAccountsDetailsFromChangeCollector(service,storeName, limitForService,noOfAccounts,storenameValueToSearch,scopeName);
			} else if ("Indexing".equalsIgnoreCase(value)) {
                AdminMgmtBean adminMgmtBean = (AdminMgmtBean)BeanUtil.lookup("AdminMgmtBean",scopeName);
                // With a scope, counts come from that scope's bean for the searched store. Without
                // one, the top loaded accounts are taken across the service through IndexUtil.
                if(scopeName != null) {
                    accountsCollected=adminMgmtBean.getChangesCountForStoreName(service,noOfAccounts,limitForService,storenameValueToSearch);  
                } else {
                    accountsCollected=IndexUtil.getIndexStageTopLoadedAccounts(service, "IndexBean",noOfAccounts,limitForService);  
                }
            } else if ("DR-Indexing".equalsIgnoreCase(value)) {
                AdminMgmtBean drAdminMgmtBean = (AdminMgmtBean)BeanUtil.lookup("DRAdminMgmtBean",scopeName);
                if(scopeName != null) {
                    accountsCollected=drAdminMgmtBean.getChangesCountForStoreName(service,noOfAccounts,limitForService,storenameValueToSearch);  
                }else {
                    accountsCollected=IndexUtil.getIndexStageTopLoadedAccounts(service,"DRIndexBean", noOfAccounts, limitForService);	 
                }
            }
	        return accountsCollected;
        }
        /**
         * Returns the pending count for each scope of a service, plus the offload scope when
         * overload is on, and the active or inactive state of those scopes under "scopeInfo".
         */
        public void fetchQueueSummary(HttpServletRequest request, HttpServletResponse response,String action)throws Exception{
            String queueType=request.getParameter("value");
            String serviceName=request.getParameter("service");
            JSONObject scopeWiseStats=new JSONObject();
            List<String> scopeList =ServiceQueueUtil.getScopeList(serviceName, null);
            // Adding the offload scope before the loop means it gets a count and is included in
            // the scopeInfo lookup below.
            if(OffloadAccountsInfo.isIndexOverloadEnabled(serviceName)) {
                scopeList.add(OffloadAccountsInfo.SEPARATEDB);
            }
            for(int i=0;i<scopeList.size();i++){
                String scopeName=scopeList.get(i);
                scopeWiseStats.put(scopeName,getOverAllQueueCount(queueType, serviceName, scopeName));
            }
            scopeWiseStats.put("scopeInfo",ServiceQueueUtil.getActiveAndInactiveScopesInfoForService(serviceName, scopeList));
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, scopeWiseStats, action);
        }
        /**
         * Returns ParserUtil's active parser thread count for one service as JSON.
         */
        public void getActiveParserThreadsCount(HttpServletRequest request, HttpServletResponse response,String action)
                throws Exception 
       {
            String serviceName = request.getParameter("serviceName");
            JSONObject jsonObject = ParserUtil.getActiveParserThreadsCount(serviceName);
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, jsonObject, action);
       }
        /**
         * Returns ParserUtil's dynamic thread count for one service.
         */
        public void getDynamicThreadsCount(HttpServletRequest request, HttpServletResponse response,String action)
                throws Exception 
        {
            String serviceName = request.getParameter("serviceName");
            JSONObject jsonObject = ParserUtil.getDynamicThreadsCount(serviceName);
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, jsonObject, action);
        }
        /**
         * Returns ParserUtil's per-thread parser details for one service.
         */
        public void getParserThreadsInfo(HttpServletRequest request, HttpServletResponse response,String action)
                throws Exception 
        {
            String serviceName = request.getParameter("serviceName");
            JSONObject jsonObject = ParserUtil.getParserThreadsInfo(serviceName);
            AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, jsonObject, action);
        }

		/**
		 * Builds the service and scope lists that drive the lock pages: the database schema name
		 * of each scope, delta, normal and parent services, the parent-to-delta map, and
		 * "service_scope" names for queue-specific lock services.
		 */
		public void getSchmaNameDetailsFromJbossDB(HttpServletRequest request, HttpServletResponse response,String action)throws Exception {
        JSONObject resObj=new JSONObject();
        ArrayList scopeList=new ArrayList();
        JSONObject scopeAndSchmaname=new JSONObject();
        JSONObject schmaNameList=new JSONObject();
        try 
        {
			// Scopes of all indexing-enabled services are collected, with the offload scope added
			// once per service that has overload enabled. That is why duplicates are removed next.
			List allServices = SearchGridUtil.getIndexingEnabledServices();
			for (int i = 0; i < allServices.size(); i++)
			{
				String serviceName = (String) allServices.get(i);
				if(OffloadAccountsInfo.isIndexOverloadEnabled(serviceName)) {
					scopeList.add(OffloadAccountsInfo.SEPARATEDB);
				}
				scopeList.addAll(ServiceQueueUtil.getScopeList(serviceName, null));
			}
			// For example, [db1, db2, db1] becomes [db1, db2] in first-seen order, so each scope
			// is queried once.
			scopeList=new ArrayList(removeDuplicateSearchDBName(scopeList));
			// The connection and result set are declared outside the loop and reset at the start
			// of each pass, so the finally block closes only the current scope's resources.
			Connection con = null;
			ResultSet rs = null;
			for (int i = 0; i < scopeList.size(); i++) 
			{
				try 
				{
					String schmaName = null;
					con = null;
					rs = null;
					scopeAndSchmaname = new JSONObject();
					String scopeName = (String) scopeList.get(i);
					RelationalAPI rapi = RelationalAPI.getInstance();
					con = rapi.getConnection();
					// The scope name is matched as a LOGINNAME in SASAccounts and followed through
					// UserDomains to CustomerDatabase. The row's SCHEMANAME is then read.
					String query = "select * from CustomerDatabase where CUSTOMERID in (select CUSTOMERID from UserDomains where ID in (select ID from SASAccounts where LOGINNAME=? ));";
					PreparedStatement preparedStatement = con
							.prepareStatement(query);
					preparedStatement.setObject(1, scopeName);
					rs = preparedStatement.executeQuery();
					// Each row overwrites the same one-entry object, so a scope matching several
					// rows keeps the last schema name.
					while (rs.next()) 
					{
						schmaName = rs.getString("SCHEMANAME");
						scopeAndSchmaname.put(scopeName, schmaName);
						// Entries are keyed by the scope's position in the deduplicated list, such
						// as "0" or "1", not by the scope name. A scope with no match leaves a gap
						// in the keys.
						schmaNameList.put("" + i, scopeAndSchmaname);
					}
				}
				catch (Exception e)
				{
					// A failure for one scope is logged and the loop moves on, so the other scopes
					// still get their schema names.
					LOGGER.log(Level.SEVERE,"Exception while getting connection with JbossDB {0}",new Object[] { e });
				}
				finally 
				{
					if (con != null)
					{
						try 
						{
							con.close();
						}
						catch (Exception e)
						{
							LOGGER.log(Level.WARNING,"exception while closing Connection",e);
						}
					}
					if (rs != null)
					{
						try 
						{
							rs.close();
						} catch (Exception e) 
						{
							LOGGER.log(Level.WARNING,"exception while closing ResultSet ",e);
						}
					}
				}
			}
		}
        catch (Exception e)
        {
        	LOGGER.log(Level.SEVERE,"Exception while getting SCHEMANAME from JbossDB {0}",new Object[] { e });
		}
		// An empty result, whether from errors or no matches, is reported as a message string
		// under the same key.
		if (schmaNameList.length() == 0) 
		{
			resObj.put("SchmaName","Exception occured while getting SCHEMANAME from JbossDB");
		} 
		else 
		{
			resObj.put("SchmaName", schmaNameList);
		}
		// get services
		List serviceNames = SearchGridUtil.getIndexingEnabledServices();
		// Delta and parent lists are copied before retainAll, so the intersection with the enabled
		// services does not change the lists SearchGridUtil returned.
		List<String> deltaServices = new ArrayList<String>(SearchGridUtil.getIndexingEnabledDeltaServices()); 
		deltaServices.retainAll(serviceNames);
		List<String> normalServices =  SearchGridUtil.getIndexEnabledNormalServicesList();
		normalServices.retainAll(serviceNames);
		List<String> parentServices = new ArrayList<String>(SearchGridUtil.getParentServicesList());
		parentServices.retainAll(serviceNames);
		HashMap<String,ArrayList<String>> parentVsDeltaMap = SearchGridUtil.getParentServiceVsDeltaServiceMap();
		// An explicit iterator is used because removing map keys inside a for-each over keySet
		// would throw ConcurrentModificationException.
		Iterator<String> iterator = parentVsDeltaMap.keySet().iterator();
		while(iterator.hasNext()) {
		    String key = iterator.next();
		    if(!serviceNames.contains(key)) {
		        iterator.remove();
		    }
		}
		// Services with queue-specific locks and no common index block are listed once per scope
		// as "service_scope". Lock endpoints split these names apart again.
		ArrayList queueSpecificList = new ArrayList();
		for(int i=0;i<normalServices.size();i++)
		{
		    String serviceName = normalServices.get(i);
		    // Only normal services are listed here; delta services get their own list in the next
		    // loop under the same rule.
		    if(SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName) && !SearchGridUtil.getCommonIndexBlockServices().contains(serviceName)) {
		        List<String> scopeListForService = ServiceQueueUtil.getScopeListFromDBWithOffloadScope(serviceName);
		        for(String scopeName : scopeListForService) {
		            queueSpecificList.add(serviceName+"_"+scopeName);
		        }
		    }
		}
		ArrayList deltaQueueSpecificList = new ArrayList();
		for(int i=0;i<deltaServices.size();i++)
		{
		    String serviceName = deltaServices.get(i);
		    if(SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName) && !SearchGridUtil.getCommonIndexBlockServices().contains(serviceName)) {
		        List<String> scopeListForService = ServiceQueueUtil.getScopeListFromDBWithOffloadScope(serviceName);
		        for(String scopeName : scopeListForService) {
		            deltaQueueSpecificList.add(serviceName+"_"+scopeName);
		        }
		    }
		}
		// Sorting happens after all lists are built, so the page gets each list in alphabetical
		// order.
		Collections.sort(deltaServices);
		Collections.sort(normalServices);
		Collections.sort(parentServices);
		Collections.sort(queueSpecificList);
		Collections.sort(deltaQueueSpecificList);
		resObj.put("queueSpecificList",queueSpecificList);
		resObj.put("deltaQueueSpecificList",deltaQueueSpecificList);
		resObj.put("servicesName", serviceNames);
		resObj.put("deltaServices", deltaServices);
		resObj.put("normalServices", normalServices);
		resObj.put("parentServices", parentServices);
		resObj.put("parentVsDeltaMap", parentVsDeltaMap);
		resObj.put("commonIndexBlockServices",SearchGridUtil.getCommonIndexBlockServices());
		 AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
       }
		/**
		 * Removes repeated scope names while keeping the first-seen order, which a HashSet would
		 * not keep.
		 */
		private ArrayList removeDuplicateSearchDBName(ArrayList scopeList)
		{
	        LinkedHashSet<String> set = new LinkedHashSet<String>();
	        for(int i=0;i<scopeList.size();i++) {
	            set.add((String)scopeList.get(i));
	        }
	        ArrayList filteredScopeList = new ArrayList(set);
	        return filteredScopeList;
	    }
		/**
		 * Orders the account keys of a lock object by the timestamp stored at index 1 of each
		 * account's array. "0" sorts newest first, "1" oldest first, and any other value returns
		 * an empty array.
		 */
		private JSONArray getSortedAccountsIDBasedOnTimestamp(JSONObject accountsDetails, String sortType) throws ParseException
		{
			JSONArray result = new JSONArray();
			List<IdTimestampDuration> idList = new ArrayList<IdTimestampDuration>();
			Iterator<String> keys = accountsDetails.keys();
			// The pattern ends with a space, so stored timestamps must have that trailing space. A
			// timestamp without it fails to parse and the whole call throws ParseException.
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss ");
			// Every key must map to a JSONArray. getJSONArray throws on anything else, which is
			// why callers sort before adding metadata keys.
			if(!accountsDetails.isEmpty()) 
			{
				while (keys.hasNext())
				{
					String key = keys.next();
					JSONArray lockDetails = accountsDetails.getJSONArray(key);
					String dateInStr = lockDetails.getString(1);
					try {
					Date timestamp1 = formatter.parse(dateInStr);
					idList.add(new IdTimestampDuration(key, timestamp1));
					} catch (ParseException e) {
						throw e;
					}
				}
				if(sortType.equals("0")) {
					Collections.sort(idList, new Comparator<IdTimestampDuration>() {
						@Override
						public int compare(IdTimestampDuration o1, IdTimestampDuration o2) {
							// Arguments reversed for descending order: an account locked an hour
							// later comes before one locked earlier.
							return o2.getTimestamp().compareTo(o1.getTimestamp());
						}
					});
					for(IdTimestampDuration idData : idList) 
					{
						String id = idData.getId();
						result.put(id);
					}
				}
				else if(sortType.equals("1")) {
					// Ascending order puts the oldest lock first. Accounts with equal timestamps
					// keep their key-iteration order, because Collections.sort is stable.
					Collections.sort(idList, new Comparator<IdTimestampDuration>() {
						@Override
						public int compare(IdTimestampDuration o1, IdTimestampDuration o2) {
							return o1.getTimestamp().compareTo(o2.getTimestamp());
						}
					});
					for(IdTimestampDuration idData : idList) 
					{
						String id = idData.getId();
						result.put(id);
					}
				}
			}
			return result;
		}		
		/**
		 * get the offline ran service wise account details in the given time interval	
		 * @param request 
		 * @param response
		 * @throws Exception
		 */
		public void setSummaryForOfflineRanAccounts(HttpServletRequest request,HttpServletResponse response) throws Exception 
		{		
			// Counts offline-run accounts per service for the chosen interval. "yesterday" is
			// bounded by the start of today; every other interval runs up to the current time.
			JSONObject resObj = new JSONObject();
			String timeInterval=request.getParameter("interval");
			AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean","searchdb");
			Long pastDateInMS=getTimeIntervalInMS(timeInterval);
			List serviceRanData=null;
			// The interval must be present. A null would make equals throw, even though
			// getTimeIntervalInMS itself returns null for it.
			if(timeInterval.equals("yesterday"))
			{
				Long todayTimeInMs=getTimeIntervalInMS("today");
				serviceRanData=adminMgmtBean.getServiceWiseOfflineRanAccountsWithStoreNameCount(pastDateInMS,true,todayTimeInMs);
			}
			else
			{
				serviceRanData=adminMgmtBean.getServiceWiseOfflineRanAccountsWithStoreNameCount(pastDateInMS,false,System.currentTimeMillis());
			}
			resObj.put("offlineDetails",serviceRanData == null ? "":serviceRanData);
			resObj.put("range",timeInterval);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, "setSummaryForOfflineRanAccounts");
		}
		
		/**
		 * Pages through one service's offline history, using integer row bounds, a store filter, a
		 * sort field and an operation type. The chosen filters are echoed in the reply.
		 */
		public void setOfflineServiceData(HttpServletRequest request,HttpServletResponse response) throws Exception 
		{
			JSONObject resObj = new JSONObject();
			String serviceName=request.getParameter("service");
			String storeName = request.getParameter("storeName");
			String timeInterval=request.getParameter("interval");
			String rowStartCount=request.getParameter("startRowValue");
			String rowEndCount=request.getParameter("endRowValue");
			String sortCriteria=request.getParameter("sortCriteria");
			String operationType=request.getParameter("operationType");
			SGMgmtBean sgmgmtBeanImpl =(SGMgmtBean)BeanUtil.lookup("SGMgmtBean","searchdb");
			Long timeInMS=getTimeIntervalInMS(timeInterval);
			JSONObject accountsDetailsObj = new JSONObject();				
			// The same window rule as the summary applies: yesterday ends where today starts, and
			// other ranges end now. Both row bounds must parse as ints.
			if(timeInterval.equals("yesterday"))
			{
				Long todayStartTime=getTimeIntervalInMS("today");
				accountsDetailsObj=sgmgmtBeanImpl.getServiceOfflineHistory(serviceName,timeInMS,todayStartTime,Integer.parseInt(rowStartCount),Integer.parseInt(rowEndCount),storeName,sortCriteria,operationType);
			}
			else
			{
				accountsDetailsObj=sgmgmtBeanImpl.getServiceOfflineHistory(serviceName,timeInMS,System.currentTimeMillis(),Integer.parseInt(rowStartCount),Integer.parseInt(rowEndCount),storeName,sortCriteria,operationType);
			}				
			accountsDetailsObj.put("range",timeInterval);
			accountsDetailsObj.put("sortBy",sortCriteria);
			accountsDetailsObj.put("storeName",storeName);
			accountsDetailsObj.put("operationSelected",operationType);
			resObj.put("rowsDetails",accountsDetailsObj);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, "setOfflineServiceData");
		}
		/**
		 * Maps an interval name to its start time through SearchGridUtil. Any unrecognised
		 * non-null name falls back to sixty days.
		 */
		private Long getTimeIntervalInMS(String timeIntervalInString)
		{
			if(timeIntervalInString != null)
			{
				if(timeIntervalInString.equals("today"))
				{
					return SearchGridUtil.getTodayStartTimeInMS();
				}
				else if(timeIntervalInString.equals("yesterday"))
				{
					return SearchGridUtil.getYesterdayStartTimeInMS();
				}
				else if(timeIntervalInString.equals("last7Days"))
				{
					return SearchGridUtil.getLastSevenDaysStartTimeInMS();
				}
				else if(timeIntervalInString.equals("last30Days"))
				{
					return SearchGridUtil.getLastThirtyDaysStartTimeInMS();
				}
				else
				{
					return SearchGridUtil.getLastSixtyDaysStartTimeInMS();
				}
			}
			else
			{
				// Only a null name gives null; callers that unbox or compare it must handle that.
				return null;
			}
		}
		/**
		 * Returns SGMgmtBean's details for one store name unchanged.
		 */
		public void getStoreNameDetails(HttpServletRequest request,HttpServletResponse response,String action)throws Exception
		{
			String storeName = request.getParameter("storeName");
			SGMgmtBean sgBean = (SGMgmtBean)BeanUtil.lookup("SGMgmtBean","searchdb");
			JSONObject resObj=sgBean.getDetailsForGivenStoreName(storeName);
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, resObj, action);
		}
		/**
		 * Returns every store-name detail for a service in one JSON reply for download.
		 */
		public void getFullServiceDetailsForDownload(HttpServletRequest request,HttpServletResponse response,String action)throws Exception
		{
			String service = request.getParameter("service");
			SGMgmtBean sgBean = (SGMgmtBean)BeanUtil.lookup("SGMgmtBean","searchdb");
			AdminPageUtil.writeToStreamAndSetHeadersForJSON(response, sgBean.getFullStoreNamesDetailsForGivenService(service), action);
		}
}
