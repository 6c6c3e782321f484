/*
 * Static helpers behind the search admin pages. They schedule failed-row reprocessing and send a
 * notification mail, remove queued changes for a store and then release its locks, and count
 * pending crawl and processing changes. They also read error rows, audit records and configuration
 * tables into lists or JSON for display, write servlet responses, and push audit entries to the
 * stats log. Each method looks up the persistence or management bean it needs by name and scope at
 * call time. No state is kept between calls apart from the logger.
 */
package com.adventnet.zoho.search.admin;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.bean.FailedRowsMgmtBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.bean.SGStatsBean;
import com.adventnet.zoho.search.index.IndexOperationLock;
import com.adventnet.zoho.search.index.IndexOperationLockTableData;
import com.adventnet.zoho.search.index.Lock;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.migration.IndexMigrationUtil;
import com.adventnet.zoho.search.util.CommonUtils;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.MailUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;
import com.zoho.conf.Configuration;

import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no instance state; every member is static and keeps nothing between calls except the shared
 * logger.
 */
public class AdminPageUtil {

	private static final Logger LOGGER = Logger.getLogger(AdminPageUtil.class.getName());

	/**
	 * This method will update the failed rows
	 * @param serviceName
	 * @param startTime
	 * @param endTime
	 * @param errorCode
	 * @return
	 * @throws Exception
	*/
	public static String updateFailedRows(String serviceName, String startTime, String endTime, String errorCode ,int noOfRecordsToBeUpdatedPerBatch,String delay, String storename,String reasonForUpdate, UserObject userObj) throws Exception
	{
		// Both times are parsed before any bean work, so a badly formatted time throws here and
		// nothing is scheduled or mailed.
		LOGGER.log(Level.FINE, "Updating Failed Rows for service: {0} for error Code: {1}", new Object[] { serviceName, errorCode });
		
		// Returned unchanged when the bean reports no matching record; in that case no mail is
		// sent either.
		String retMsg = "No Changes found";
		long startMillis = convertDateTimeToMillis(startTime);
		long endMillis = convertDateTimeToMillis(endTime);

		
		/**
		 * Based on whether updation process required for FailedRows or UnknownFailedRows table,
		 * necessary failedRowsBean object will be instantiated by this function.
		 */
		FailedRowsMgmtBean failedRowsBean = SearchGridUtil.getFailedRowsMgmtBean(serviceName,storename);
		// The bean picked for this service and store does the matching and scheduling, in batches
		// of noOfRecordsToBeUpdatedPerBatch with the given delay. Its boolean alone decides both
		// the returned message and whether the notification mail goes out.
		boolean isRecordMatched = failedRowsBean.updateChangesInFailedRows(serviceName, storename, startMillis, endMillis, errorCode, delay, noOfRecordsToBeUpdatedPerBatch);
		
		if(isRecordMatched)
		{
			retMsg = "Job scheduled records will be reprocessed in a while.";
			
			// The mail body is HTML, one field per line separated by <br/>. Store name and error
			// code are added only when non-empty, so a service-wide run leaves them out.
			StringBuilder msg = new StringBuilder();
			msg.append("FailedRows processing triggered:<br/><br/>");
			msg.append(" ServiceName : ").append(serviceName).append("<br/>");
			msg.append(" StartTime : ").append(startTime).append("<br/>");
			msg.append(" EndTime : ").append(endTime).append("<br/>");
			if(storename != null && !storename.equals("")){
				msg.append(" Storename : ").append(storename).append("<br/>");
			}
			if(errorCode != null && !errorCode.equals("")) {
				msg.append(" Error Code : ").append(errorCode).append("<br/>");
			}
			// userObj is read only on the matched path, so a null user fails only once records
			// have matched and scheduling has already happened.
			msg.append("Done by : ").append(userObj.getMailId()).append("<br/>");
			msg.append("Reason : ").append(reasonForUpdate).append("<br/>");
			
			// Recipient and sender addresses are read from search system properties on every call
			// rather than cached.
			String toMailId = SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL");
			String fromMailId = SearchGridUtil.getSearchSystemProperty("AUDIT_MAIL_FROM_ADDRESS");
			String subject = "Reprocessing changes have been scheduled";
			String subjectContext = "Reprocessing changes";
			// fromMailId is passed as both sender arguments; the subject is built by MailUtil from
			// the subject and its context string.
			MailUtil.sendMail(fromMailId, fromMailId, toMailId, MailUtil.getCompleteMailSubject(subject, subjectContext), msg.toString(), null, "Search Team", null);
		}
		return retMsg;
	}
	
	/**
	 * It removes the changes that has the specified service and storename or not based on delay factor
	 * @param serviceName
	 * @param storeName
	 * @param delay
	 * @param perbatchLimit
	 * @return
	 * @throws Exception
	 */
	static boolean removeFromCrawlQueue(String serviceName, String storeName, int delay, int perbatchLimit) throws Exception{
		LOGGER.log(Level.INFO, "removing from change collector table for serviceName: {0} and storename:{1}", new Object[]{serviceName,storeName});
		String changeCollectorTable = SearchGridUtil.getChgCollTblName(serviceName);
		// The bean scope is derived from the service and store pair, so removal runs against the
		// scope that holds this store's change-collector rows.
		SGMgmtBean sgBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", ServiceQueueUtil.getScope(serviceName, storeName));
		String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
		// The store column name is read from per-service config, so services that name this column
		// differently all go through the same code.
		Criteria criteriaChangeColl = new Criteria(new Column(changeCollectorTable, storeNameKey), storeName, 0);
		String tableName = SearchGridUtil.getChgCollTblName(serviceName);
		// delay and perbatchLimit are passed through unchanged; the bean decides how they limit
		// which rows go and how many per batch.
		boolean isChangesRemoved = sgBean.removeChangesFromQueue(tableName, criteriaChangeColl, delay, perbatchLimit);
		String indexLockTableName = SearchGridUtil.getIndexLockTableName(serviceName);
		String indexLockRedisTableName = SearchGridUtil.getIndexLockRedisTableName(serviceName);
		// The store lock is released after the removal call whether or not anything was removed.
		// If removeChangesFromQueue throws, this line is not reached and the lock stays.
		Lock.removeLock(indexLockTableName,indexLockRedisTableName,storeName);
		return isChangesRemoved;
	}
	
	/**
	 * It removes the changes that has the specified service and storename or not based on delay factor
	 * @param serviceName
	 * @param storeName
	 * @param scopeName
	 * @param delay
	 * @param limit
	 * @return
	 * @throws Exception
	 */
	static boolean removeFromMainProcessingQueue(String serviceName, String storeName, String scopeName, int delay, int limit) throws Exception{
		// Unlike the crawl queue, the index-operations table always uses the fixed STORE_NAME
		// column, and the scope comes from the caller.
		String indexOperationTable = SearchGridUtil.getIdxOprsTblName(serviceName);
		String storeNameKey = "STORE_NAME";
		SGMgmtBean sgBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", scopeName);
		LOGGER.log(Level.INFO, "removing from index operation table for serviceName: {0} and storename:{1}", new Object[]{serviceName,storeName});
		// IS_PROCESSED_IN_MAIN of 0 selects rows still pending for main. The DR variant below uses
		// 1 on the same table, so the two methods split one store's rows without overlap.
		Criteria isProcessedInMainCriteria = new Criteria(new Column(indexOperationTable, "IS_PROCESSED_IN_MAIN"), Integer.valueOf(0), 0,false);
		Criteria criteria = isProcessedInMainCriteria.and(new Criteria(new Column(indexOperationTable, storeNameKey), storeName, 0,false));
		boolean isChangesRemoved = sgBean.removeChangesFromQueue(indexOperationTable, criteria, delay, limit);
		// The true flag selects the main side when unlocking; this runs only after removal
		// returns, so an exception leaves the path locked.
		IndexMigrationUtil.unlockShardedPathForMigration(storeName,serviceName,true);
		return isChangesRemoved;
	}
	
	/**
	 * It removes the changes that has the specified service and storename or not based on delay factor
	 * @param serviceName
	 * @param storeName
	 * @param scopeName
	 * @param delay
	 * @param limit
	 * @return
	 * @throws Exception
	 */
	static boolean removeFromDRProcessingQueue(String serviceName, String storeName, String scopeName, int delay, int limit) throws Exception{
		String indexOperationTable = SearchGridUtil.getIdxOprsTblName(serviceName);
		// The bean is looked up even when DR is off, so a failed lookup throws before the DR
		// check.
		SGMgmtBean sgBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", scopeName);
		boolean isChangesRemoved = false;
		// With DR disabled this returns false without querying the table or touching migration
		// locks.
		if(SearchGridUtil.isDREnabled) {
			LOGGER.log(Level.INFO, "removing from dr index operation table for serviceName: {0} and storename:{1}", new Object[]{serviceName,storeName});
			Criteria isProcessedInDRCriteria = new Criteria(new Column(indexOperationTable, "IS_PROCESSED_IN_MAIN"), Integer.valueOf(1), 0,false);
			Criteria drCriteria = isProcessedInDRCriteria.and(new Criteria(new Column(indexOperationTable, "STORE_NAME"), storeName, 0,false));
			isChangesRemoved = sgBean.removeChangesFromQueue(indexOperationTable, drCriteria, delay, limit);
			// The false flag selects the DR side of the unlock, mirroring the true passed by
			// removeFromMainProcessingQueue.
			IndexMigrationUtil.unlockShardedPathForMigration(storeName,serviceName,false);
		}
		return isChangesRemoved;
	}
	
	/**
	 * Maps an admin-page stage from 1 to 5 to a stats-bean document count and returns it as a
	 * string. Stage 2 sums two sources: getServiceDocuments with code 3 plus the service's
	 * overload count, so 10 and 4 give "14". Any other stage returns the empty string, not "0".
	 */
	static String getCountPerService(String service, byte stage) throws Exception {
		String countStr = "";
		// The stats bean always comes from the searchdb scope, regardless of service.
		SGStatsBean sgStatsBean = (SGStatsBean) BeanUtil.lookup("SGStatsBean", "searchdb");
		switch (stage) {
		case 1:
			countStr = ""+sgStatsBean.getServiceDocuments(service, 1);
			break;
		case 2:
			int count = 0;
			count += sgStatsBean.getServiceDocuments(service, 3);
			count += sgStatsBean.fetchOverLoadCountForSingleService(service);
			countStr = ""+count;
			break;
		case 3:
			countStr = ""+sgStatsBean.getServiceDocuments(service, 6);
			break;
		case 4:
			countStr = ""+sgStatsBean.getServiceDocuments(service, 7);
			break;
		case 5:
			countStr = ""+sgStatsBean.getServiceDocuments(service, 8);
			break;
		default:
			break;
		}

		return countStr;
	}
	
	/**
	 * Counts one store's rows in the service's index-operations table, split by
	 * IS_PROCESSED_IN_MAIN, using the bean in the caller's scope.
	 */
	public static int getProcessingChangesCount(String serviceName, String storename,String scopeName,boolean isDR) throws Exception{
		String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
		int count = 0 ;
		// Asking for the DR count while DR is disabled returns 0 without any lookup or query.
		if(isDR && !SearchGridUtil.isDREnabled){
			count = 0;
		}
		else {
			// The flag is compared as the string "1" or "0", while the removal methods pass
			// Integer values for the same column.
			String ipim = isDR ? "1" : "0";
			Criteria criteria = new Criteria(new Column(tableName, "STORE_NAME"), storename, 0,false);
			criteria = criteria.and(new Column(tableName, "IS_PROCESSED_IN_MAIN"), ipim, 0,false);
			AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", scopeName);
			count += adminMgmtBean.getIndexOperationCount(serviceName, criteria);
		}
		return count;

	}
	/**
	 * Counts change-collector rows for one store, using the same table, configured store column
	 * and derived scope that removeFromCrawlQueue uses.
	 */
	public static int getCrawlingChangesCount(String serviceName, String storename) throws Exception{
		int count  =0 ;
		String tableName = SearchGridUtil.getChgCollTblName(serviceName);
		String storeNamekey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
		Criteria criteria = new Criteria(new Column(tableName, storeNamekey), storename, 0,false);
		AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", ServiceQueueUtil.getScope(serviceName, storename));
		count += adminMgmtBean.getChangeCollectorCount(serviceName, criteria);
		return count;
	}
	
	/**
	 * Returns the short display name that the "z" pattern gives for the JVM default zone at the
	 * current instant, not a region ID. The result can change over the year where the zone
	 * observes daylight saving.
	 */
	public static String getServerTimeZoneId()
	{
		SimpleDateFormat sdf = new SimpleDateFormat("z");
		// ZoneOffset.systemDefault is ZoneId's static method reached through the subclass; it
		// yields the JVM default zone.
		String serverTimezoneID = ZoneOffset.systemDefault().getId();
		TimeZone timeZone=TimeZone.getTimeZone(serverTimezoneID);
		sdf.setTimeZone(timeZone);
		String serverTimezone = sdf.format(new Date());
		return serverTimezone;
	}

	/**
	 * Parses text in the "dd-MM-yy HH:mm" pattern and reads it in the JVM default zone, so the
	 * same string gives different millis on servers in different zones. Seconds are always zero.
	 * Text that does not fit the pattern, such as a four-digit year, throws
	 * DateTimeParseException.
	 */
	public static long convertDateTimeToMillis(String date){
		LocalDateTime localDateTime = LocalDateTime.parse(date,DateTimeFormatter.ofPattern("dd-MM-yy HH:mm"));
		long millis = localDateTime.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		return millis;
	}
	
	/**
	 * 	 This function will fetch the latest rows from UnknownErrorDetails for the given input conditions.
	 * 
	 */
	public static ArrayList getLatestErrors(String storeName, int noOfRowsRequired, String errorCode, String service){
		// Delegates with a null queue, so no queue-based service filter is applied.
		return getLatestErrors(storeName, noOfRowsRequired, errorCode, service, null);
	}
	
	/**
	 * Each non-blank argument adds one filter, ANDed onto the previous ones. With every argument
	 * blank the query has no criteria and returns the newest rows across all services.
	 */
	public static ArrayList getLatestErrors(String storeName, int noOfRowsRequired, String errorCode, String service, String currentQueue){
		
		ArrayList latestErrorList = new ArrayList();
		try {
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("UnknownErrorDetails"));

			selectQuery.addSelectColumn(new Column("UnknownErrorDetails", "ID"));
			selectQuery.addSelectColumn(new Column("UnknownErrorDetails", "ERROR_TIME"));
			selectQuery.addSelectColumn(new Column("UnknownErrorDetails", "SERVICE_NAME"));
			selectQuery.addSelectColumn(new Column("UnknownErrorDetails", "ZSOID"));
			selectQuery.addSelectColumn(new Column("UnknownErrorDetails", "PK_COLUMNS"));
			selectQuery.addSelectColumn(new Column("UnknownErrorDetails", "ERROR_CODE"));
			selectQuery.addSelectColumn(new Column("UnknownErrorDetails", "EXCEPTION_TRACE"));
			selectQuery.addSelectColumn(new Column("UnknownErrorDetails", "EXCEPTION_MESSAGE"));
			
			Criteria criteria = null;
			// The store name is matched against the ZSOID column.
			if ((storeName != null && !storeName.trim().equals("")) && (criteria == null)) {
				criteria = new Criteria(new Column("UnknownErrorDetails", "ZSOID"), storeName, 0);
			}

			if (service != null && !service.trim().equals("")) {
				String serviceName = service;
				if (criteria != null) {
					criteria = criteria.and(new Criteria(new Column("UnknownErrorDetails", "SERVICE_NAME"), serviceName, 0));
				} else {
					criteria = new Criteria(new Column("UnknownErrorDetails", "SERVICE_NAME"), serviceName, 0);
				}
			}
			
			// "normal" or "delta" restricts SERVICE_NAME to the services currently enabled for
			// that queue; any other non-blank value adds nothing. Because filters are ANDed,
			// naming a service outside the chosen queue yields no rows.
			if (currentQueue != null && !currentQueue.trim().isEmpty()) {
				String[] servicesList = null;
				if (currentQueue.equals("normal")) {
					List<String> normalServices = SearchGridUtil.getIndexEnabledNormalServicesList();
					int size = normalServices.size();
					servicesList = new String[size];
					for (int i = 0; i < size; i++) {
						servicesList[i] = normalServices.get(i);
					}
				} else if (currentQueue.equals("delta")) {
					// The delta services come as a set and are turned into an array for the
					// criterion.
					servicesList = SearchGridUtil.getIndexingEnabledDeltaServices().toArray(new String[0]);
				}
				if (servicesList != null) {
					if (criteria != null) {
						// The criterion is built from the whole array of service names for the
						// chosen queue.
						criteria = criteria.and(new Criteria(Column.getColumn("UnknownErrorDetails", "SERVICE_NAME"), servicesList, 8, false));
					} else {
						criteria = new Criteria(Column.getColumn("UnknownErrorDetails", "SERVICE_NAME"), servicesList, 8, false);
					}
				}
			}
			
			if (errorCode != null && !errorCode.trim().equals("")) {
				if (criteria != null) {
					criteria = criteria.and(new Criteria(new Column("UnknownErrorDetails", "ERROR_CODE"), errorCode, 0));
				} else {
					criteria = new Criteria(new Column("UnknownErrorDetails", "ERROR_CODE"), errorCode, 0);
				}
			}

			if (criteria != null) {
				selectQuery.setCriteria(criteria);
			}

			// Sorting by ERROR_TIME in descending order, combined with the range below starting at
			// 0, keeps the newest noOfRowsRequired errors.
			SortColumn sortColumn = new SortColumn(new Column("UnknownErrorDetails", "ERROR_TIME"), false);
			selectQuery.addSortColumn(sortColumn);

			selectQuery.setRange(new Range(0, noOfRowsRequired));

			// Reads go through the slave persistence bean in the searchdb scope.
			DataObject dataObj = ((Persistence) BeanUtil.lookup("ZSSlavePersistenceNT", "searchdb")).get(selectQuery);

			// An empty result returns a new empty list rather than the one prepared above.
			if (dataObj.isEmpty()) {
				return new ArrayList();
			}

			Iterator iterator = dataObj.getRows("UnknownErrorDetails");
			while (iterator.hasNext()) {
				Row errorRow = (Row) iterator.next();
				// ID and ERROR_TIME are cast to Long and unboxed. A null in either throws, the
				// catch below logs it, and the rows collected so far are returned.
				long id = ((Long) errorRow.get("ID")).longValue();
				long errorTime = ((Long) errorRow.get("ERROR_TIME")).longValue();
				Date date = new Date(errorTime);
				// Date.toString renders the time in the JVM default zone.
				String errorTimeString = date.toString();
				String serviceName = (String) errorRow.get("SERVICE_NAME");
				String zsoid = (String) errorRow.get("ZSOID");
				String pkColumns = (String) errorRow.get("PK_COLUMNS");
				// Reassigning the errorCode parameter here does not change the filter, because the
				// query has already run.
				errorCode = (String) errorRow.get("ERROR_CODE");
				String trace = (String) errorRow.get("EXCEPTION_TRACE");
				String exceptionMessage = (String) errorRow.get("EXCEPTION_MESSAGE");
				HashMap rowData = new HashMap();
				rowData.put("ID", "" + id);
				rowData.put("ERROR_TIME", "" + errorTimeString);
				rowData.put("SERVICE_NAME", serviceName);
				rowData.put("ZSOID", zsoid);
				rowData.put("PK_COLUMNS", pkColumns);
				rowData.put("ERROR_CODE", errorCode);
				// Only the trace and message are HTML-encoded for the page; the other fields are
				// stored as read.
				rowData.put("EXCEPTION_TRACE", IAMEncoder.encodeHTML(trace));
				rowData.put("EXCEPTION_MESSAGE", IAMEncoder.encodeHTML(exceptionMessage));

				latestErrorList.add(rowData);
			}
		} catch (Exception e) {
			// Any failure is logged and swallowed, so callers cannot tell an error from an empty
			// or partial result.
			LOGGER.log(Level.SEVERE, "Exception while getting latest errors from UnknowErrorDetails table ", e);
		}

		return latestErrorList;
	}
	
	/**
	 * 	 This function will fetch the latest rows from AdminAuditInfo and AdminAuditProperties.
	 * 
	 */
	public static JSONArray getAuditList() throws Exception{
		// Takes AdminAuditInfo rows sorted by DATE_TIME in descending order within Range(1, 10),
		// then resolves their properties through getAuditDetails.
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("AdminAuditInfo"));
			selectQuery.addSelectColumn(new Column("AdminAuditInfo", "*"));
			selectQuery.addSortColumn(new SortColumn(Column.getColumn("AdminAuditInfo", "DATE_TIME"), false));
			Range r = new Range(1, 10);
			selectQuery.setRange(r);
		return getAuditDetails(selectQuery);
	}

	/**
	 * Filters on user, operation, start and end in that order; each non-empty one is ANDed onto
	 * the criteria built so far.
	 */
	static JSONArray getFilteredAuditList(String userName, String opername, String startTime, String endTime,  int limit) throws Exception{
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("AdminAuditInfo"));
			selectQuery.addSelectColumn(new Column("AdminAuditInfo", "*"));
		    Criteria criteria = null;
			if(userName != null && !userName.equals("")){
				Criteria userNameCriteria = new Criteria(new Column("AdminAuditInfo", "PRIMARY_EMAIL"),userName, 0, false);
				criteria = criteria == null ? userNameCriteria : criteria.and((userNameCriteria));
			}
			
			if(opername != null && !opername.equals("")){
				// The operation name is wrapped in asterisks, so "remove" becomes the pattern
				// "*remove*" and matches names containing it.
				Criteria oprNameCriteria = new Criteria(new Column("AdminAuditInfo", "OPERATION_NAME"),"*"+opername+"*", 2, false);
				criteria = criteria == null ? oprNameCriteria : criteria.and((oprNameCriteria));
			}
			if(startTime != null && !startTime.equals("")){
				// Start and end times are passed as the given strings, with no conversion to
				// millis.
				Criteria startCriteria = new Criteria(new Column("AdminAuditInfo", "DATE_TIME"), startTime, 4, false);
				criteria = criteria == null ? startCriteria : criteria.and(startCriteria);
			}
			if(endTime != null && !endTime.equals("")){
				Criteria endCriteria 	 = new Criteria(new Column("AdminAuditInfo", "DATE_TIME"), endTime, 6, false);
				criteria = criteria == null ? endCriteria  : criteria.and(endCriteria);
			}
				// When every filter is empty the criteria is null, so the query is unfiltered
				// apart from sort and range.
				selectQuery.setCriteria(criteria);
				selectQuery.addSortColumn(new SortColumn(Column.getColumn("AdminAuditInfo", "DATE_TIME"), false));
				// limit is the second range argument, with the same starting value of 1 as
				// getAuditList.
				Range r = new Range(1, limit);
				selectQuery.setRange(r);
			
		return getAuditDetails(selectQuery);
	}
	
	/**
	 * 	 This function will fetch the admin audit info and admin audit properties for the given select query and returns them as a JSON array.
	 * 
	 */
	public static JSONArray getAuditDetails(SelectQuery selectQuery) throws Exception {
		// Works in two passes. Parent audit rows become JSON objects keyed by column name, then
		// property rows for the collected audit ids are attached to each parent under "AuditProp".
		JSONArray resArry = new JSONArray();
		// Both queries run through the same PurePersistenceLite bean in searchdb.
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite",
				"searchdb");
		try {
			DataObject dataObj = persistence.get(selectQuery);
			Iterator auditIter = dataObj.getRows("AdminAuditInfo");
			ArrayList<String> auditIdList = new ArrayList<String>();
			while (auditIter.hasNext()) {//Collecting Admin Audit Info table rows
				Row row = (Row) auditIter.next();
				JSONObject resObject = new JSONObject();
				List colNames = row.getColumns();
				// Each AUDIT_ID is kept as a string so the second query can fetch only this page's
				// properties.
				auditIdList.add("" + row.get("AUDIT_ID"));
				for (int i = 0; i < colNames.size(); i++) {
					String key = "" + colNames.get(i);
					resObject.put(key, row.get(key));
				}
				resArry.put(resObject);
			}
			// The local variable is rebound to a new query; the caller's query object is not
			// changed by this.
			selectQuery = new SelectQueryImpl(new Table("AdminAuditProperties"));
			selectQuery.addSelectColumn(new Column("AdminAuditProperties", "*"));
			// Restricts property rows to the audit ids gathered in the first pass.
			Criteria c = new Criteria(new Column("AdminAuditProperties", "AUDIT_ID"), auditIdList.toArray(),8, false);
			selectQuery.setCriteria(c);
			dataObj = persistence.get(selectQuery);
			for (int i = 0; i < resArry.length(); i++) {//Collecting all Table rows relates to the parent table
				JSONObject eachRow = resArry.getJSONObject(i);//Parent table row iteration
				String auditId = "" + eachRow.get("AUDIT_ID");
				// getRows is fetched again for each parent because the previous iterator is
				// exhausted, so the work grows as parents times property rows.
				auditIter = dataObj.getRows("AdminAuditProperties");
				while (auditIter.hasNext()) {//Table rows iteration
					Row row = (Row) auditIter.next();
					
					// Both ids are compared as strings, since the parent's AUDIT_ID is read back
					// out of JSON.
					if (row.get("AUDIT_ID").toString().equals(auditId)) {
						JSONObject auditProp;
						// An existing AuditProp object is extended so several properties
						// accumulate; a parent with no properties has no AuditProp key at all.
						if (eachRow.has("AuditProp")) {
							auditProp = eachRow.getJSONObject("AuditProp");
						} else {
							auditProp = new JSONObject();
						}
						auditProp.put("" + row.get("PROP_NAME"), row.get("PROP_VALUE"));
						eachRow.put("AuditProp", auditProp);
					}
				}

			}

		} catch (Exception e) {
			// A failure is logged and whatever was built is returned, which can be parents without
			// their properties.
			LOGGER.log(Level.SEVERE, "Exception while getting Audit ", e);
		}
		return resArry;

	}
	
	/**
	 * 	 This function will fetch the SE Configurations full list from SGConfiguration and returns json object using getConfigurationData();
	 * 
	 * @return json object
	 * @throws Exception
	 */
	public static JSONObject getSGConfigurationData() throws Exception {
		// First page of the whole table: start index 0, no name filter, mismatch filter off.
		return getConfigurationData("SGConfiguration", null, 0, false);
	}
	
	/**
	 * 	 This function will fetch the site search configurations data full list from SiteSearchConfiguration and returns json object using getConfigurationData();
	 * 
	 * @return json object
	 * @throws Exception
	 */
	public static JSONObject getSitesConfigurationData() throws Exception {
		// Same call shape as getSGConfigurationData, on the site search table.
		return getConfigurationData("SiteSearchConfiguration", null, 0, false);
	}
	/**
	 * 	 This function will fetch the jobs configuration data full list from SearchGridJobsConfiguration and returns json object using getConfigurationData();
	 * 
	 * @return json object
	 * @throws Exception
	 */
	public static JSONObject getSearchGridJobsConfigurationData() throws Exception {
		// Same call shape, on the jobs configuration table.
		return getConfigurationData("SearchGridJobsConfiguration", null, 0, false);
	}
	
	/**
	 * 	 This function will fetch the search migration configuration data from SearchMigrationConf and returns json object
	 * 
	 * @return json object
	 * @throws Exception
	 */
	public static JSONObject getSearchMigConfData(String searchQuery) throws Exception {
		// Follows the shape of getConfigurationData, but keeps only PROP_VAL per property, returns
		// up to 100 rows sorted by name, and applies no null filtering.
		JSONObject confData = new JSONObject(); 
		JSONObject SGConfData = new JSONObject();
		String tableName = "SearchMigrationConf";
		try {
			ReadOnlyPersistence persistence = (ReadOnlyPersistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			selectQuery.addSelectColumn(new Column(tableName, "*"));
			Criteria criteria = null;
			// A null searchQuery leaves criteria null, so every row is eligible up to the range.
			if(searchQuery != null){
				criteria = new Criteria(new Column(tableName, "PROP_NAME"), "*" + searchQuery + "*", 2,false);
			}
			selectQuery.setCriteria(criteria);
			selectQuery.addSortColumn(new SortColumn(new Column(tableName, "PROP_NAME"), true));
			Range range = new Range(0, 100);
			selectQuery.setRange(range);
			
			DataObject dataObject = persistence.get(selectQuery);
			Iterator iter = dataObject.getRows(tableName);
			while(iter.hasNext()){
				Row row = (Row) iter.next();
				JSONObject valObj = new JSONObject();
				String propName = (String)row.get("PROP_NAME");
				String propVal = (String)row.get("PROP_VAL");
				valObj.put("propVal", propVal);
				// Rows sharing a PROP_NAME overwrite each other, and the last one read wins.
				confData.put(propName, valObj);
			}
		
			// confData is keyed only by property names, so this branch applies when a row's
			// PROP_NAME is errConfData.
			if(confData.has("errConfData")){
				SGConfData.put("errConfData", "Exception while getting searchMigConf data ");
			}else{
				JSONArray sgconfPropName=new JSONArray();
				JSONObject sgConfData=new JSONObject();
				Iterator iterator=confData.keys();
				while(iterator.hasNext()){
					String propName = (String)iterator.next();
					JSONObject valObj = confData.getJSONObject(propName);
					// JSONObject.put and JSONArray.put return their own object, so each pass
					// re-stores the same growing object and array. After the loop, propObj maps
					// every name and propName lists the names in key order; an empty table returns
					// an object with neither key.
					SGConfData.put("propObj", sgConfData.put(propName, valObj));
					SGConfData.put("propName",sgconfPropName.put(propName)); 
				}
				
			}
		
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting searchMigrationConf  table data ", e);
			// On any exception the result carries only an errConfData message instead of data.
			SGConfData.put("errConfData", "Exception while getting searchMigrationConf from data ");
		}
		return SGConfData;
	}
	
	/**
	 * This function will fetch the Configuration data.
	 * 
	 * @return json object
	 * @throws Exception
	 */
	public static JSONObject getConfigurationData(String tableName, String searchQuery, int startIndex, boolean findOnlyMismatch) throws Exception {
		// Returns {"propObj": {name: {propVal, defaultVal, editability, description}}, "propName":
		// [names]}, or an errConfData message if anything throws.
		JSONObject confData = new JSONObject();
		JSONObject resultObj = new JSONObject();
		try {
			ReadOnlyPersistence persistence = (ReadOnlyPersistence) BeanUtil.lookup("PurePersistenceLite",
					"searchdb");
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			selectQuery.addSelectColumn(new Column(tableName, "*"));
			Criteria criteria = null;
			if(searchQuery != null){
				// The search text is wrapped in asterisks, so "timeout" becomes "*timeout*" and
				// matches property names containing it.
				criteria = new Criteria(new Column(tableName, "PROP_NAME"), "*" + searchQuery + "*", 2,false);
			}
			if(findOnlyMismatch){
				if(criteria != null){
					// Mismatch mode compares the PROP_VAL column against the DEFAULT_VAL column,
					// not against a literal value.
					criteria = criteria.and(new Criteria(new Column(tableName, "PROP_VAL"),new Column(tableName, "DEFAULT_VAL"), 1));
				}else{
					criteria = new Criteria(new Column(tableName, "PROP_VAL"), new Column(tableName, "DEFAULT_VAL"), 1);
				}
			}
			// Both branches end with criteria on PROP_VAL and DEFAULT_VAL against null, so the
			// criteria is never null when it is set.
			if(criteria != null){
				criteria = criteria.and(new Criteria(new Column(tableName, "PROP_VAL"), null, 1));
				criteria = criteria.and(new Criteria(new Column(tableName, "DEFAULT_VAL"), null, 1));
			}else{
				criteria = new Criteria(new Column(tableName, "PROP_VAL"), null, 1);
				criteria = criteria.and(new Criteria(new Column(tableName, "DEFAULT_VAL"), null, 1));
			}
			selectQuery.setCriteria(criteria);
			selectQuery.addSortColumn(new SortColumn(new Column(tableName, "PROP_NAME"), true));
			// Fetches up to 200 rows from startIndex; callers page through the table by advancing
			// startIndex.
			Range range = new Range(startIndex, 200);
			selectQuery.setRange(range);
			DataObject dataObject = persistence.get(selectQuery);
			Iterator iter = dataObject.getRows(tableName);
			while(iter.hasNext()){
				Row row = (Row) iter.next();
				JSONObject valObj = new JSONObject();
				String propName = (String)row.get("PROP_NAME");
				String propVal = (String)row.get("PROP_VAL");
	           Integer editability = (Integer)row.get("IS_EDITABLE");
			   String description   =(String)row.get("DESCRIPTION");
				String defaultVal = (String)row.get("DEFAULT_VAL");
				// Rows with a null value or null default are also skipped here, so a page can
				// yield fewer properties than rows fetched.
				if(propVal != null && defaultVal != null) {
					valObj.put("propVal", propVal);
					valObj.put("defaultVal", defaultVal);
					valObj.put("editability",editability);
					if(description != null) {
						valObj.put("description", description);
					}else {
						// Missing descriptions get placeholder text so the page always has a
						// description field.
						valObj.put("description", "No Description Available");
					}
					
					confData.put(propName, valObj);
				}
			}
			if(confData.has("errConfData")){
				resultObj.put("errConfData", "Exception while getting Configuration data ");
			}else{
				JSONArray sgconfPropName=new JSONArray();
				JSONObject sgConfData=new JSONObject();
				Iterator iterator=confData.keys();
				while(iterator.hasNext()){
					String propName = (String)iterator.next();
					JSONObject valObj = confData.getJSONObject(propName);
					// The same put-returns-itself pattern as in getSearchMigConfData gathers every
					// property under propObj and every name under propName.
					resultObj.put("propObj", sgConfData.put(propName, valObj));
					resultObj.put("propName",sgconfPropName.put(propName)); 
				}
				
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting Configuration  table data ", e);
			// Any exception replaces the whole result with an errConfData message.
			resultObj.put("errConfData", "Exception while getting Configuration from data ");
		}
		return resultObj;
	}

	/**
	 * This function will returns SGMgmtBean object
	 * 
	 * @return
	 * @throws Exception
	 */
	public static SGMgmtBean getSGMgmtBean() throws Exception {
		// Each of these getters calls BeanUtil.lookup in the searchdb scope on every call; this
		// class stores no bean references.
		return (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
	}

	/**
	 * This function will returns AdminMgmtBean object
	 * 
	 * @return
	 * @throws Exception
	 */
	public static AdminMgmtBean getAdminMgmtBean() throws Exception {
		return (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", "searchdb");
	}
	
	public static FailedRowsMgmtBean getFailedRowsMgmtBean() throws Exception {
		return (FailedRowsMgmtBean) BeanUtil.lookup("FailedRowsMgmtBean", "searchdb");
	}

	/**
	 * This function will returns OfflineChangeBean object
	 * 
	 * @return
	 * @throws Exception
	 */
	public static OfflineChangeBean getOfflineChangesBean() throws Exception {
		return (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
	}

	/**
	 * This function will set respective headers to the response and writes the responseStr to the output stream.
	 * @param response
	 * @param responseStr
	 * @throws IOException
	 */
	public static void writeToStreamAndSetHeadersForString(HttpServletResponse response, String responseStr)
			throws IOException {
		// The string is HTML-encoded before writing, so any markup in responseStr shows as text
		// rather than being rendered.
		response.setContentType("text/html");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		out.print(IAMEncoder.encodeHTML(responseStr));
	}
	

	/**
	 * This function will set respective headers to the response and writes the responseJSON to the output stream.
	 * @param response
	 * @param responseJSON
	 * @param action
	 * @throws IOException
	 */
	public static void writeToStreamAndSetHeadersForJSON(HttpServletResponse response, Object responseJSON,
			String action) throws IOException {
		response.setContentType("application/json");
		// Served as a download named after action plus ".txt", with action inserted as given;
		// X-Download-Options noopen is also set.
		response.setHeader("Content-Disposition", "attachment; filename=" + action + ".txt;");
		response.setHeader("X-Download-Options", "noopen");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();
		// Only toString is used, so any object works, for example a JSONObject or a JSONArray.
		out.print(responseJSON.toString());
	}
	
	public static boolean verifyDigest(String zuid, String role, String digest) throws Exception{
		AdminMgmtBean AdminMgmtBeanObj = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean",
				"searchdb");
		// User info is looked up by the digest under INTERDC_KEY. A non-empty map must hold both
		// "zuid" and "role", or the equals calls below throw.
		HashMap<String,String > crossDCInfo = AdminMgmtBeanObj.fetchUserInfoForGivenData("INTERDC_KEY", digest);
		if(crossDCInfo != null && crossDCInfo.size() > 0){
			// The zuid and role must both match exactly; a null or empty lookup result returns
			// false.
			return (crossDCInfo.get("zuid").equals(zuid) && (crossDCInfo.get("role").equals(role)));
		}
		else{
			return false;
		}
	}
	
	/**
	 * This function will fetch the Configuration data filtered by the given service.
	 * 
	 * @return json object
	 * @throws Exception
	 */
	public static JSONObject getConfigurationData(String tableName, String searchQuery, int startIndex, boolean findOnlyMismatch, String service) throws Exception {
		// Like the four-argument version, but it always adds the service text as a second name
		// pattern. With searchQuery "timeout" and service "mail", only names containing both pass.
		JSONObject confData = new JSONObject();
		JSONObject resultObj = new JSONObject();
		try {
			ReadOnlyPersistence persistence = (ReadOnlyPersistence) BeanUtil.lookup("PurePersistenceLite",
					"searchdb");
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			selectQuery.addSelectColumn(new Column(tableName, "*"));
			Criteria criteria = null;
			if(searchQuery!=null){
				criteria = new Criteria(new Column(tableName, "PROP_NAME"), "*" + searchQuery + "*", 2,false);
			}
			if(searchQuery==null){
				criteria = new Criteria(new Column(tableName, "PROP_NAME"), "*" + service + "*", 2,false);
			}else{
				// When searchQuery is given, both patterns apply to the same PROP_NAME column and
				// are ANDed.
				criteria=criteria.and(new Column(tableName, "PROP_NAME"), "*" + service + "*", 2,false);
			}
			if(findOnlyMismatch){
				if(criteria != null){
					criteria = criteria.and(new Criteria(new Column(tableName, "PROP_VAL"),new Column(tableName, "DEFAULT_VAL"), 1));
				}else{
					criteria = new Criteria(new Column(tableName, "PROP_VAL"), new Column(tableName, "DEFAULT_VAL"), 1);
				}
			}
			// As in the four-argument version, rows with null values or defaults are excluded both
			// by the query and by the loop below.
			if(criteria != null){
				criteria = criteria.and(new Criteria(new Column(tableName, "PROP_VAL"), null, 1));
				criteria = criteria.and(new Criteria(new Column(tableName, "DEFAULT_VAL"), null, 1));
			}else{
				criteria = new Criteria(new Column(tableName, "PROP_VAL"), null, 1);
				criteria = criteria.and(new Criteria(new Column(tableName, "DEFAULT_VAL"), null, 1));
			}
			selectQuery.setCriteria(criteria);
			selectQuery.addSortColumn(new SortColumn(new Column(tableName, "PROP_NAME"), true));
			// Uses the same 200-row page from startIndex as the four-argument version.
			Range range = new Range(startIndex, 200);
			selectQuery.setRange(range);
			DataObject dataObject = persistence.get(selectQuery);
			Iterator iter = dataObject.getRows(tableName);
			while(iter.hasNext()){
				Row row = (Row) iter.next();
				JSONObject valObj = new JSONObject();
				String propName = (String)row.get("PROP_NAME");
				String propVal = (String)row.get("PROP_VAL");
	           Integer editability = (Integer)row.get("IS_EDITABLE");
			   String description   =(String)row.get("DESCRIPTION");
				String defaultVal = (String)row.get("DEFAULT_VAL");
				if(propVal != null && defaultVal != null) {
					valObj.put("propVal", propVal);
					valObj.put("defaultVal", defaultVal);
					valObj.put("editability",editability);
					if(description!=null){
						valObj.put("description", description);
					}else{
						valObj.put("description", "No Description Available");
					}
					
					confData.put(propName, valObj);
				}
			}
			if(confData.has("errConfData")){
				resultObj.put("errConfData", "Exception while getting Configuration data ");
			}else{
				JSONArray sgconfPropName=new JSONArray();
				JSONObject sgConfData=new JSONObject();
				Iterator iterator=confData.keys();
				while(iterator.hasNext()){
					String propName = (String)iterator.next();
					JSONObject valObj = confData.getJSONObject(propName);
					// Builds the same propObj and propName result shape as the four-argument
					// version.
					resultObj.put("propObj", sgConfData.put(propName, valObj));
					resultObj.put("propName",sgconfPropName.put(propName)); 
				}
				
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting Configuration  table data ", e);
			// Any exception replaces the whole result with an errConfData message.
			resultObj.put("errConfData", "Exception while getting Configuration from data ");
		}
		return resultObj;
	}
	
	public static JSONObject getSGConfigurationData(String service) throws Exception {
		// The service text goes in as searchQuery to the four-argument version, so it acts as a
		// name-substring filter, not as the five-argument service overload.
		return getConfigurationData("SGConfiguration", service, 0, false);
	}
	
	public static JSONObject handleOrgIdCheck(long srcZuid)throws Exception{
		// Returns an empty object when the user's org matches the configured org id; otherwise it
		// returns a single "Current DC" message. Checks run in order: id configured, user has an
		// org, org matches.
		JSONObject resObject=new JSONObject();
		long zoid=SearchGridUtil.getZOIDForUser(srcZuid);
		String orgId = Configuration.getString("zohocorp.org.id");
		if(orgId == null){
			return resObject.put("Current DC", "Zohocorp orgId "+" is not added in Configuration.properties files.");
		}
		// A zoid of -1 is treated as the user having no org account.
		if(zoid == -1){
			return resObject.put("Current DC", "Given email id has no org account.");
		}
		
		// The org id is compared as a string against the decimal form of zoid.
		if(orgId != null && !String.valueOf(zoid).equals(orgId) ){
			return resObject.put("Current DC", "Given email id does not belongs to zohocorp account.");
		}
		return resObject;
	}
	
	 /**
     *  returns true if the user is SearchAdminRoleProvider based on javax role
     */
    public static String isRoleProviderAccessEnabledUser(HttpServletRequest request) {
        // Returns "true" or "false" as a string rather than a boolean.
        return String.valueOf(request.isUserInRole("SearchAdminRoleProvider"));
    }
    
    /**
	 * This method will perform the services filter criteria for the queue
	 * @param currentQueue
	 * @param tableName
	 * @param serviceNameCol
	 * @return
	 * @throws Exception
	 */
	public static Criteria getCurrentQueueServicesFilterCriteria(String currentQueue, String tableName, String serviceNameCol) throws Exception {
		String[] servicesList = null;
		Criteria criteria = null;
		// Any null argument returns null, so callers must treat null as "no queue filter".
		if (currentQueue == null || tableName == null || serviceNameCol == null) {
			return criteria;
		}
		// Only "delta" and "normal" are recognised; any other value leaves servicesList null and
		// also returns null.
		if (currentQueue.equals("delta")) {
			servicesList = CommonUtils.convertCollectionToStringArray(SearchGridUtil.getIndexingEnabledDeltaServices());
		} else if (currentQueue.equals("normal")) {
			servicesList = CommonUtils.convertCollectionToStringArray(SearchGridUtil.getIndexEnabledNormalServicesList());
		}
		if (servicesList != null) {
			// The criterion is built from the whole array of currently enabled services for the
			// queue, on the caller's table and column.
			criteria = new Criteria(Column.getColumn(tableName, serviceNameCol), servicesList, 8, false);
		}
		return criteria;
	}
	
	/**
	 * This method will push the audit log to search logs
	 * @param userObj
	 * @param operationName
	 * @param auditProp
	 * @throws Exception
	 */
	public static void pushRecordToAuditLog(UserObject userObj, String operationName, HashMap<String, String> auditProp) throws Exception {
		// The setting is read on every call, and its default of "false" means that when the
		// setting is absent nothing is logged.
		if (!Boolean.parseBoolean(SearchGridUtil.getConfValue("is-audit-log-enabled", "false"))) {
			return;
		}
		
		HashMap<String, Object> mainParams = new HashMap<String, Object>();
		// A null user is allowed; the entry then has no role, zuid or email fields.
		if (userObj != null) {
			String userRole = userObj.getUserRole();
			String userZUID = userObj.getUserId();
			String userEmail = userObj.getMailId();
			mainParams.put("userrole", userRole);
			mainParams.put("zuid", userZUID);
			mainParams.put("email", userEmail);
		}
		String service = null;
		String storeName = null;
		String tableName = null;
		mainParams.put("action", operationName);
		JSONObject auditPropJson = new JSONObject();
		if (auditProp != null) {
			for (Map.Entry<String, String> entry : auditProp.entrySet()) {
				// Keys are matched case-insensitively against aliases, so "ServiceName" and
				// "service_name" both set service. If several aliases for one field are present,
				// the last one visited wins, and HashMap order is unspecified.
				String key = entry.getKey().toLowerCase();
				switch (key) {
				case "service":
				case "servicename":
				case "service_name":
					service = entry.getValue();
					break;
				case "storename":
				case "store_name":
				case "zsoid":
				case "indexkey":
				case "index_key":
					storeName = entry.getValue();
					break;
				case "table":
				case "tablename":
				case "table_name":
					tableName = entry.getValue();
					break;
				default:
					// Any other key keeps its original case and goes into the metaparams JSON.
					auditPropJson.put(entry.getKey(), entry.getValue());
					break;
				}
			}
		}
		if (service != null) {
			mainParams.put("service", service);
		}
		if (storeName != null) {
			mainParams.put("storename", storeName);
		}
		if (tableName != null) {
			mainParams.put("table", tableName);
		}
		// metaparams is always present, even as an empty object.
		mainParams.put("metaparams", auditPropJson);
		try {
			// Failures in the stats client are logged and not rethrown. An exception from the
			// config read above still propagates to the caller.
			ZSComponent.getStatsClient().log("auditlog", mainParams);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while pushing audit log to logs", e);
		}
	}
	
	/**
	 * This method will return the count of locks held for always main queue of all the services taking the implementation into consideration.
	 * @param servicesType type of the services check
	 * @return total count of locks held in the main queue
	 * @throws Exception
	 */
	public static long getMainQueueIndexOperationLockCount(String servicesType) throws Exception {
		long count = 0L;
		List<IndexOperationLockTableData> idxOprsLockDataList;
		// Only "normal" picks the normal services; any other value, including "delta", counts
		// delta services, and null throws.
		if (servicesType.equals("normal")) {
			idxOprsLockDataList = IndexOperationLock.getIdxOprsLockTableDataListForNormalService("main");
		} else {
			idxOprsLockDataList = IndexOperationLock.getIdxOprsLockTableDataListForDeltaService("main");
		}
		for (IndexOperationLockTableData idxOprsLockData : idxOprsLockDataList) {
			// Lock counts are summed across entries; entries holding 2, 0 and 5 locks give 7.
			count += IndexOperationLock.getLockCount(idxOprsLockData.getServiceName(), idxOprsLockData.getScopeName(), idxOprsLockData.getLockTable(), idxOprsLockData.getRedisLockTable());
		}
		return count;
	}
	
	/**
	 * This method will return all the enabled normal services by eliminating the services which is tagged to common index and adding common index service itself here.
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<String> getNormalServicesListExcludeCommonIndex() throws Exception {
		// For enabled services A, B and C with B and C tagged to the common index, the result is A
		// followed by "CommonIndexServices".
		List<String> normalServicesList = SearchGridUtil.getIndexEnabledNormalServicesList();
		ArrayList<String> servicesList = new ArrayList<String>();
		HashSet<String> commonIndexServices = SearchGridUtil.getCommonIndexBlockServices();
		for (String service : normalServicesList) {
			if (!commonIndexServices.contains(service)) {
				servicesList.add(service);
			}
		}
		// The common-index entry is appended last every time, even when no enabled service is
		// tagged to it.
		servicesList.add("CommonIndexServices");
		return servicesList;
	}
	
	/**
	 * This method will return all the enabled delta services by eliminating the services which is tagged to common index and adding common index service itself here.
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private static ArrayList<String> getDeltaServicesListExcludeCommonIndex() throws Exception {
		// The delta services come from a set, so the order of the result follows the set's
		// iteration and is not fixed; "CommonIndexServices" is still appended last.
		HashSet<String> deltaServicesList = SearchGridUtil.getIndexingEnabledDeltaServices();
		ArrayList<String> servicesList = new ArrayList<String>();
		HashSet<String> commonIndexServices = SearchGridUtil.getCommonIndexBlockServices();
		for (String service : deltaServicesList) {
			if (!commonIndexServices.contains(service)) {
				servicesList.add(service);
			}
		}
		servicesList.add("CommonIndexServices");
		return servicesList;
	}
	
}
