/*
 * Serves the search admin and diagnostics pages with reads and writes on the search database:
 * per-store queue counts from the change-collector, index-operation and offline-processing tables,
 * lock and error details for those stores, admin users with their data-centre records, and CSP
 * directive sources. Grouped count queries funnel through getAccountDetails, which turns each
 * group into a JSON row with storeName, count and '-' error placeholders; getLockedInfoFromDB
 * later fills those placeholders in the same objects from the lock tables and per-scope lock maps.
 * Most reads open a slave query connection per call and close it in a finally block, and most read
 * failures are logged and returned as an empty or partial result, 0 or null rather than thrown.
 * Inserts, updates and deletes go through persistence beans looked up by name and let their errors
 * propagate, except the CSP writers, which report failure as a return value.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.db.adapter.ResultSetAdapter;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Function;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.User;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.admin.DiagnosticsUtil;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.index.IndexOperationLock;
import com.adventnet.zoho.search.index.Lock;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance state besides the static logger, so methods build their own queries,
 * connections or persistence lookups and concurrent calls share nothing through this object.
 */
public class AdminMgmtBeanImpl implements AdminMgmtBean{

	private static final Logger LOGGER = Logger.getLogger(AdminMgmtBeanImpl.class.getName());

	/**
	 * Runs a grouped count query and turns each result row into a JSON object with storeName, a
	 * string count, and ErrorCode, ErrorDesc and ErrorTime set to '-'. It is the shared tail of
	 * the change-collector and index-operation detail queries; getLockedInfoFromDB later
	 * overwrites the three error fields in place when a store has lock or error records.
	 */
	private ArrayList<JSONObject> getAccountDetails(SelectQuery selectQuery, String fetchColumn) {

		ArrayList<JSONObject> accountCollected = new ArrayList<JSONObject>();
		RelationalAPI api = RelationalAPI.getInstance();
		// Reads go through the connection returned by getSlaveQueryConnection; the finally block
		// closes it on both the success and the failure path.
		Connection con = SearchGridUtil.getSlaveQueryConnection(api);
		try {
			DataSet dataSet = api.executeQuery(selectQuery, con);

			while (dataSet.next()) {
				// fetchColumn is whatever column the caller grouped by, so the 'storeName' key
				// holds a store name only for store-level queries; the detail views group by
				// MODULE_ID, CHANGE_TYPE or CHUNK_OP_TYPE and get those values here instead.
				String accName = dataSet.getString(fetchColumn);
				// Every caller aliases its count column as 'count'; a query without that alias
				// would make getInt fail and end the loop through the catch below.
				String count = "" + dataSet.getInt("count");
				JSONObject accountObj = new JSONObject();
				accountObj.put("storeName", accName);
				accountObj.put("count", count);
				// The '-' placeholders let the page render a complete row even when
				// updateLockedAccountsInfo never matches this store.
				accountObj.put("ErrorCode", "-");
				accountObj.put("ErrorDesc", "-");
				accountObj.put("ErrorTime", "-");
				accountCollected.add(accountObj);
			}
		} catch (Exception e) {
			// Any failure, including one part-way through the rows, is logged and the rows
			// collected so far are returned, so an empty list can mean either no matching groups
			// or a query error.
			LOGGER.log(Level.SEVERE, "Exception while getting change collector table informations for DocsToBeProcessedMonitor ", e);
		}
		finally
		{
			if(con!=null)
			{
				try{
					con.close();
				}catch(Exception e)
				{
					LOGGER.log(Level.WARNING, "exception while closing connection in 'getCollectedAccountDetails' method ",e);
				}
			}
		}
		return accountCollected;
	}

	/**
	 * Fills ErrorCode, ErrorDesc and ErrorTime on the JSON rows of accountsCollectedArr, in place,
	 * from two sources: rows of the lock table passed as dataObject, and a map of currently locked
	 * IDs gathered per scope for the given stage. The same list object is returned. Exceptions
	 * from the lock lookups, date parsing or description lookup propagate to the caller.
	 */
	private ArrayList<JSONObject> updateLockedAccountsInfo(String serviceName, DataObject dataObject, ArrayList<JSONObject> accountsCollectedArr, String tableName, byte stage) throws Exception
	{
		// A null dataObject, which fetchdataObject returns for an empty result or an error, skips
		// both sources, so locked-ID data is applied only when the lock table itself had matching
		// rows.
		if (dataObject != null) {
			// Scopes come from ServiceQueueUtil including offload scopes; the lock lookups below
			// run once per scope.
			ArrayList<String> scopeList = ServiceQueueUtil.getScopeListFromDBWithOffloadScope(serviceName);
			JSONObject allLockDetails = new JSONObject();
			for(String scopeName : scopeList){
				JSONObject lockDetails;
				// stage selects the lock store: 0 reads the index lock tables through Lock, 1
				// reads the index-operations lock tables through IndexOperationLock, and any other
				// value reads the DR index lock tables through IndexOperationLock. For stage 0 the
				// table names do not depend on scopeName, so each scope iteration repeats the same
				// lookup.
				if(stage == 0){
					String indexLockTableName = SearchGridUtil.getIndexLockTableName(serviceName);
					String indexLockRedisTableName = SearchGridUtil.getIndexLockRedisTableName(serviceName);
					lockDetails = Lock.getLockedIDs(indexLockTableName,indexLockRedisTableName);
				}
				else if(stage == 1){
					String indexOpLockTableName = SearchGridUtil.getIndexOperationsLockTableName(serviceName);
					String indexOpLockRedisTableName = SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName,scopeName);
					lockDetails = IndexOperationLock.getLockedIDs(serviceName,scopeName,indexOpLockTableName,indexOpLockRedisTableName);
				}
				else{
					String drIndexLockTableName = SearchGridUtil.getDRIndexLockTableName(serviceName);
					String drIndexLockRedisTableName = SearchGridUtil.getDRIndexRedisLockTableName(serviceName,scopeName);
					lockDetails = IndexOperationLock.getLockedIDs(serviceName,scopeName,drIndexLockTableName,drIndexLockRedisTableName);
				}
				// Per-scope results are merged into one map keyed by locked ID; when two scopes
				// report the same ID, the later scope's value replaces the earlier one.
				for(String key : lockDetails.keySet()){
					allLockDetails.put(key,lockDetails.get(key));
				}
			}
			int storeNamelength = accountsCollectedArr.size();
			DiagnosticsUtil debug = new DiagnosticsUtil();
			Iterator iter = dataObject.getRows(tableName);
			// RetryIndexLockDetails keys its rows by ID while LockDetailsTable keys them by
			// STORE_NAME; the chosen column is compared against each JSON row's storeName.
			String ID = "RetryIndexLockDetails".equals(tableName)? "ID": "STORE_NAME";

			while (iter.hasNext()) {
				Row row = (Row) iter.next();
				// String concatenation turns a null column value into the text 'null', which then
				// matches no collected account.
				String storeName = ""+ row.get(ID);
				// Each table row is compared against every collected account, so the work is rows
				// times accounts; with 3 rows and 10 accounts the body runs 30 times.
				for (int z = 0; z < storeNamelength; z++) {

					JSONObject accountJson = accountsCollectedArr.get(z);
					// A direct match takes the error details from the table row itself rather than
					// from the lock map.
					if(accountJson.getString("storeName").equals(storeName))
					{
						String errorCode = "" + row.get("ERROR_CODE");
						// ERROR_TIME must hold epoch milliseconds as a long; a non-numeric value
						// throws NumberFormatException out of this method.
						String errorTime = "" + new Date(Long.parseLong(row.get("ERROR_TIME").toString()));
						accountJson.put("ErrorCode", errorCode);
						// findExceptionTraceFromXML maps the code to an object whose DESCRIPTION
						// field becomes the readable ErrorDesc; a missing DESCRIPTION makes
						// getString throw.
						JSONObject errorObj = debug.findExceptionTraceFromXML(errorCode);
						accountJson.put("ErrorDesc", errorObj.getString("DESCRIPTION"));
						accountJson.put("ErrorTime", errorTime);
					}
					else if(allLockDetails.has(accountJson.getString("storeName"))){
						// The lock map value is passed as text to Lock.getLockType; a result of -1
						// leaves ErrorCode and ErrorDesc as they were, while ErrorTime below is
						// still set from the lock time.
						int errorCode = Lock.getLockType(""+allLockDetails.get(accountJson.getString("storeName")));
						if(errorCode != -1){
							accountJson.put("ErrorCode", errorCode);
							JSONObject errorObj = debug.findExceptionTraceFromXML(""+errorCode);
							accountJson.put("ErrorDesc", errorObj.getString("DESCRIPTION"));
						}
						String errorTime = ""+ new Date(Lock.getLockTime(""+ allLockDetails.get(accountJson.getString("storeName"))));
						accountJson.put("ErrorTime", errorTime);
					}
				}
			}
		}

		return accountsCollectedArr;
	}

	/**
	 * Annotates accountsCollectedArr in two passes, first from RetryIndexLockDetails and then from
	 * LockDetailsTable, both limited to the given service and to the store names in storeNameArr.
	 * The second pass runs after the first, so when both tables hold a row for the same store, the
	 * LockDetailsTable values are what remain in the JSON.
	 */
	private ArrayList<JSONObject> getDetailsForOverloadedMail(String[] storeNameArr, ArrayList<JSONObject> accountsCollectedArr, String serviceName, byte stage) throws Exception
	{
		// Comparator code 8 is applied with the whole storeNameArr as the value, so the retry rows
		// are matched against the full list of collected stores in one query.
		Criteria retryCrit = new Criteria(new Column("RetryIndexLockDetails", "ID"), storeNameArr, 8, false);
		retryCrit = retryCrit.and(new Column("RetryIndexLockDetails", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL, false);
		// fetchdataObject returns null when no retry row matches, which turns this
		// updateLockedAccountsInfo pass into a no-op.
		DataObject retryObj = fetchdataObject("RetryIndexLockDetails", retryCrit);
		updateLockedAccountsInfo(serviceName, retryObj, accountsCollectedArr,"RetryIndexLockDetails", stage);

		Criteria lockDetailsCrit = new Criteria(new Column("LockDetailsTable", "STORE_NAME"), storeNameArr, 8, false);
		lockDetailsCrit = lockDetailsCrit.and(new Criteria(new Column("LockDetailsTable", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL, false));

		// for stage 0, the stage check is skipped
		if (stage != 0)
		{
			// For any non-zero stage, only lock rows recorded with that same stage value are
			// considered.
			lockDetailsCrit = lockDetailsCrit.and(new Criteria(new Column("LockDetailsTable", "STAGE"), stage, QueryConstants.EQUAL, false));
		}

		DataObject lockDetailsObj = fetchdataObject("LockDetailsTable", lockDetailsCrit);
		updateLockedAccountsInfo(serviceName, lockDetailsObj, accountsCollectedArr,"LockDetailsTable", stage);

		return accountsCollectedArr;
	}

	/**
	 * Loads all columns of the tableName rows matching criteria through the Persistence bean for
	 * 'searchdb'. It returns null in three cases: a null or empty table name, an empty result, or
	 * any exception (which is logged), so callers treat null as nothing to apply rather than as an
	 * error signal.
	 */
	private DataObject fetchdataObject(String tableName, Criteria criteria) {
		try{

			if(tableName == null || tableName.equals(""))
			{
				return null;
			}

			Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			selectQuery.addSelectColumn(new Column(tableName, "*"));
			selectQuery.setCriteria(criteria);
			DataObject dataObject = persistence.get(selectQuery);
			if (dataObject.isEmpty())
			{
				return null;
			} else{
				return dataObject;
			}
		}
		catch(Exception ex){
			LOGGER.log(Level.SEVERE, "Exception while retrieving data from table", ex);
		}
		return null;
	}

	/**
	 * This method will get the top overloaded accounts with a limit
	 */
	@Override
	public ArrayList <JSONObject> getTopOverloadedAccounts(String serviceName,int limitForService,int noOfAccount, String storeName) throws Exception {
		// Sums CHANGES_COUNT per STORE_NAME over OfflineProcessingState rows of the service whose
		// CHANGE_TYPE is 31, optionally narrowed to one store, and returns the first ten groups in
		// the order of the summed value. Each entry carries STORE_NAME and queueCount as strings.
		// This query uses api.getConnection() rather than the slave connection most reads here
		// use.
		ArrayList<JSONObject> overloadArr = new ArrayList <JSONObject>();
		Connection fcon1 = null;
		try {
			RelationalAPI api = RelationalAPI.getInstance();
			fcon1 = api.getConnection();
			String tableName = "OfflineProcessingState";
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			Criteria c = new Criteria(new Column(tableName, "CHANGE_TYPE"), Integer.valueOf(31), QueryConstants.EQUAL, false);
			// A null, empty or whitespace-only storeName skips the store filter and ranks every
			// store of the service.
			if(storeName != null  && ! storeName.trim().equals(""))
			{
				c = c.and(new Criteria(new Column(tableName, "STORE_NAME"), storeName, QueryConstants.EQUAL, false));
			}
			c = c.and(new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, QueryConstants.EQUAL, false));
			selectQuery.setCriteria(c);
			// SUM is aliased 'count' so the value can be read back by that name in the loop below.
			Function sum = com.adventnet.ds.query.Column.createFunction("SUM", new Object[] {Column.getColumn(tableName, "CHANGES_COUNT")});
			sum.setColumnAlias("count");
			selectQuery.addSelectColumn(new Column(tableName, "STORE_NAME"));
			selectQuery.addSelectColumn(sum);
			selectQuery.addGroupByColumn(new Column(tableName, "STORE_NAME"));
			// The sort is built on a second SUM over the same column rather than on the aliased
			// function object; both describe the same expression.
			selectQuery.addSortColumn(new SortColumn(com.adventnet.ds.query.Column.createFunction("SUM", new Object[] {Column.getColumn(tableName, "CHANGES_COUNT")}), false));
			Range limit=new Range(0,10);//Get only 10 rows from DB  
			selectQuery.setRange(limit);
			//to get the overload count
			DataSet offlineDataSet = (api.executeQuery(selectQuery, fcon1));
			//adding it to the list
			while(offlineDataSet.next()){
				JSONObject storeNameVsCount = new JSONObject();
				// Unlike getAccountDetails, these rows use the keys STORE_NAME and queueCount and
				// carry no error placeholders.
				storeNameVsCount.put("STORE_NAME", ""+ offlineDataSet.getValue("STORE_NAME"));
				String count = ""+ offlineDataSet.getValue("count");
				storeNameVsCount.put("queueCount", count);
				overloadArr.add(storeNameVsCount);
			}
		}
		catch (Exception e) {
			// A failure is logged and whatever entries were added before it are returned.
			LOGGER.log(Level.SEVERE, "Exception while getting overload count ", e);
		}
		finally
		{
			if(fcon1 != null)
			{
				try{
					fcon1.close();
				}catch(Exception e)
				{
					LOGGER.log(Level.WARNING, "Exception while closing statement the connection",e);
				}
			}
		}
		return overloadArr;
	}

	/**
	 * This method will get the top "noOfAccounts" accounts having more than "limitForService" changes from the change collector
	 */
	@Override
	public ArrayList<JSONObject> getAccountDetailsFromChangeCollector(String serviceName, String storeNameKey, int limitForService, int noOfAccounts) throws Exception {
		// storeNameKey names the column to group by and is also the column whose value
		// getAccountDetails stores under 'storeName'.
		String changeCollectorTableName = SearchGridUtil.getChgCollTblName(serviceName);
		SelectQuery selectQuery = new SelectQueryImpl(new Table(changeCollectorTableName));
		// A single count(*) column aliased 'count' is reused as the select column, the sort key
		// and the left side of the HAVING condition, so all three refer to the same per-group
		// count.
		Column column = new Column(null, "*").count();
		column.setColumnAlias("count");
		selectQuery.addSelectColumn(column);
		selectQuery.addSelectColumn(new Column(changeCollectorTableName, storeNameKey));
		// limit the number of accounts fetched
		selectQuery.setRange(new Range(1, noOfAccounts));
		SortColumn sortColumn = new SortColumn(column, false);
		selectQuery.addSortColumn(sortColumn);
		GroupByColumn groupByColumn = new GroupByColumn(Column.getColumn(changeCollectorTableName, storeNameKey),false);
		List listForGroupBy = new ArrayList();
		listForGroupBy.add(groupByColumn);
		// The HAVING condition compares that per-group count with limitForService using comparator
		// code 5, filtering whole groups after grouping.
		Criteria havingCriteria = new Criteria(column, Integer.valueOf(limitForService),5);
		GroupByClause gbc = new GroupByClause(listForGroupBy, havingCriteria);
		selectQuery.setGroupByClause(gbc);
		return getAccountDetails(selectQuery, storeNameKey);
	}

	/**
	 * This method will get the number of changes present in the change collector table for the given store
	 */
	@Override
	public long getChangesCount(String serviceName, String storeName) throws Exception {
		// Counts change-collector rows whose configured store-name column equals storeName. Any
		// exception is logged at WARNING and the method falls through to 0, so a result of 0
		// covers both no changes and a failed query.
		RelationalAPI api = RelationalAPI.getInstance();
		Connection con = SearchGridUtil.getSlaveQueryConnection(api);
		DataSet dataSet = null;
		try {
			String tableName = SearchGridUtil.getChgCollTblName(serviceName);
			String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			Column IDColumn = new Column(tableName, storeNameKey).count();
			IDColumn.setColumnAlias("count");
			Criteria criteria = new Criteria(new Column(tableName, storeNameKey), storeName, QueryConstants.EQUAL,false);
			selectQuery.setCriteria(criteria);
			selectQuery.addSelectColumn(IDColumn);
			dataSet = api.executeQuery(selectQuery, con);
			// An ungrouped count query yields a single row, which is why next() is called once
			// without checking its result.
			dataSet.next();
			Object idValue = dataSet.getValue("count");
			if (idValue != null) {
				// The value is parsed through its string form, so whichever numeric type the
				// driver returns for the count is accepted.
				long count = Long.parseLong("" + idValue);
				return count;
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "exception while closing dataset",ex);
		}
		finally
		{
			if(dataSet != null)
			{
				try{
					dataSet.close();
				}catch(Exception e)
				{
					LOGGER.log(Level.WARNING, "exception while closing dataset",e);
				}
			}
			if(con != null)
			{
				try{
					con.close();
				}catch(Exception e)
				{
					LOGGER.log(Level.WARNING, "exception while closing connection ",e);
				}
			}
		}
		return 0L;
	}

	/**
	 * This method will get the locked info from DB
	 */
	@Override
	public ArrayList<JSONObject> getLockedInfoFromDB(String serviceName,ArrayList<JSONObject> accountsCollectedArr, byte stage) throws Exception{
		// Copies the storeName of each collected account into an array in list order and passes
		// both the array and the same list to getDetailsForOverloadedMail, which writes error
		// details into the JSON objects in place; the returned list is the one passed in.
		int length = accountsCollectedArr.size();
		String[] storeNameVal = new String[length];
		for(int z=0;z < length;z++){
			JSONObject accountJson = accountsCollectedArr.get(z);
			// The cast requires each storeName to be a String; any other type throws
			// ClassCastException.
			storeNameVal[z] = (String) accountJson.get("storeName");
		}
		getDetailsForOverloadedMail(storeNameVal,accountsCollectedArr, serviceName, stage);
		return accountsCollectedArr;
	}

	/**
	 * Convenience form with no threshold or row cap chosen by the caller: Integer.MIN_VALUE goes
	 * to the HAVING threshold and Integer.MAX_VALUE to the range. The crawl-stage detail view
	 * calls it with a store name, which takes the branch that drops the HAVING clause entirely.
	 */
	@Override
	public ArrayList<JSONObject> getAccountDetailsFromChangeCollector(String serviceName, String storeNameVal, String groupByColumn) throws Exception {
		return getAccountDetailsFromChangeCollector(serviceName, storeNameVal, Integer.MIN_VALUE , Integer.MAX_VALUE, groupByColumn);
	}

	/**
	 * Counts change-collector rows per groupByColumn value and returns them through
	 * getAccountDetails, so each result's 'storeName' is a groupByColumn value. With a non-blank
	 * storeNameVal the rows are first limited to that store and every group is kept; otherwise the
	 * HAVING threshold limitForService filters the groups.
	 */
	@Override
	public ArrayList<JSONObject> getAccountDetailsFromChangeCollector(String serviceName, String storeNameVal, int limitForService, int noOfAccounts, String groupByColumn) throws Exception {
		String changeCollectorTableName = SearchGridUtil.getChgCollTblName(serviceName);
		SelectQuery selectQuery = new SelectQueryImpl(new Table(changeCollectorTableName));
		Column column = new Column(null, "*").count();
		column.setColumnAlias("count");
		selectQuery.addSelectColumn(column);
		selectQuery.addSelectColumn(new Column(changeCollectorTableName, groupByColumn));
		// limit the number of accounts fetched
		selectQuery.setRange(new Range(1, noOfAccounts));
		SortColumn sortColumn = new SortColumn(column, false);
		selectQuery.addSortColumn(sortColumn);
		GroupByColumn groupByColumnObj = new GroupByColumn(Column.getColumn(changeCollectorTableName, groupByColumn),false);
		List listForGroupBy = new ArrayList();
		listForGroupBy.add(groupByColumnObj);
		GroupByClause gbc;
		// Example: storeNameVal 'abc' with groupByColumn MODULE_ID yields one entry per module of
		// store 'abc', while a blank storeNameVal yields one entry per module across all stores,
		// subject to the threshold.
		if(storeNameVal != null && ! storeNameVal.trim().equals(""))
		{
			gbc = new GroupByClause(listForGroupBy);
			// The store filter uses the configured store-name column, which can differ from
			// groupByColumn.
			String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey); 
			Criteria storeNameCriteria = new Criteria(new Column(changeCollectorTableName, storeNameKey),storeNameVal,QueryConstants.EQUAL);
			selectQuery.setCriteria(storeNameCriteria);
		}
		else{
			Criteria havingCriteria = new Criteria(column, Integer.valueOf(limitForService),5);
			gbc = new GroupByClause(listForGroupBy, havingCriteria);
		}
		selectQuery.setGroupByClause(gbc);
		return getAccountDetails(selectQuery, groupByColumn);
	}

	/**
	 * Convenience form that passes Integer.MIN_VALUE as the HAVING threshold and Integer.MAX_VALUE
	 * as the row cap.
	 */
	@Override
	public ArrayList<JSONObject> getAccountDetailsFromIndexOprTable(String serviceName, String indexOprTableName, Criteria criteria, String groupByColumn) throws Exception {
		return getAccountDetailsFromIndexOprTable(serviceName, indexOprTableName, criteria, groupByColumn, Integer.MIN_VALUE,Integer.MAX_VALUE);
	}

	/**
	 * Counts index-operation rows per groupByColumn value under the caller's criteria, after
	 * adding two filters of its own, and returns them through getAccountDetails. criteria must be
	 * non-null because .and is called on it. A null or empty table name returns an empty list
	 * after a FINER log line that treats the service as index-disabled.
	 */
	@Override
	public ArrayList<JSONObject> getAccountDetailsFromIndexOprTable(String serviceName, String indexOperationTableName, Criteria criteria, String groupByColumn, int havingCount, int limit) throws Exception {
		if (indexOperationTableName != null && !indexOperationTableName.equalsIgnoreCase("")) {
			SelectQuery selectQuery = new SelectQueryImpl(new Table(indexOperationTableName));
			Column column = new Column(null, "*").count();
			column.setColumnAlias("count");
			selectQuery.addSelectColumn(column);
			selectQuery.addSelectColumn(new Column(indexOperationTableName, groupByColumn));

			// Rows whose group column is null are dropped so every group has a usable value for
			// the 'storeName' field.
			Criteria notNullCriteria = new Criteria (new Column(indexOperationTableName, groupByColumn),QueryConstants.NullComparators.IS_NOT_NULL);
			criteria = criteria.and(notNullCriteria);

			// excluding these chunk op types from the count
			int[] chunkOpTypeList = {7,8,16,41,45};
			// Comparator code 9 is applied with the listed CHUNK_OP_TYPE values; because this
			// filter is added here, counts from this method can be lower than a plain count over
			// the same criteria.
			Criteria chunkOpTypeCriteria = new Criteria(new Column(indexOperationTableName, "CHUNK_OP_TYPE"), chunkOpTypeList, 9);
			criteria = criteria.and(chunkOpTypeCriteria);

			selectQuery.setCriteria(criteria);
			selectQuery.setRange(new Range(1, limit));
			SortColumn sortColumn = new SortColumn(column, false);
			selectQuery.addSortColumn(sortColumn);
			GroupByColumn groupByColumnObj = new GroupByColumn(Column.getColumn(indexOperationTableName, groupByColumn),false);
			List listForGroupBy = new ArrayList();
			listForGroupBy.add(groupByColumnObj);
			// HAVING compares each group's count with havingCount using comparator code 5;
			// getChangesCountForStoreName passes its changesLimit here.
			Criteria havingCriteria = new Criteria(column, Integer.valueOf(havingCount),5);
			GroupByClause gbc = new GroupByClause(listForGroupBy, havingCriteria);
			selectQuery.setGroupByClause(gbc);
			return getAccountDetails(selectQuery, groupByColumn);
		}
		LOGGER.log(Level.FINER, "{0} is a index disable service, hence quitting", new Object[]{serviceName});
		return new ArrayList <JSONObject>();
	}

	/**
	 * Groups index-operation rows by STORE_NAME that have waited longer than time milliseconds and
	 * returns up to noOfAccounts stores via getAccountDetails. A null or empty table name returns
	 * an empty list.
	 */
	@Override
	public ArrayList<JSONObject> getIndexDelayAccountDetailsFromIndexOprTable(String serviceName, String indexOperationTableName,int noOfAccounts, Criteria criteria, long time) throws Exception {
		if (indexOperationTableName != null && !indexOperationTableName.equalsIgnoreCase("")) {
			SelectQuery selectQuery = new SelectQueryImpl(new Table(indexOperationTableName));
			Column column = new Column(null, "*").count();
			column.setColumnAlias("count");
			selectQuery.addSelectColumn(column);
			selectQuery.addSelectColumn(new Column(indexOperationTableName, "STORE_NAME"));
			// The cutoff is taken from the clock at call time: with time = 600000 and a clock
			// reading of 5000000, rows with CHANGE_TIME below 4400000 qualify, that is, those
			// older than ten minutes.
			Criteria changeTimeCriteria = new Criteria (new Column(indexOperationTableName, "CHANGE_TIME"), System.currentTimeMillis() - time, QueryConstants.LESS_THAN);
			// criteria must be non-null; the time filter is ANDed onto it.
			criteria = criteria.and(changeTimeCriteria);
			selectQuery.setCriteria(criteria);
			// limit the number of accounts fetched
			selectQuery.setRange(new Range(1, noOfAccounts));
			SortColumn sortColumn = new SortColumn(column, false);
			selectQuery.addSortColumn(sortColumn);
			GroupByColumn groupByColumnObj = new GroupByColumn(Column.getColumn(indexOperationTableName, "STORE_NAME"),false);
			List listForGroupBy = new ArrayList();
			listForGroupBy.add(groupByColumnObj);
			// There is no HAVING clause here, so any store with at least one delayed row can
			// appear.
			GroupByClause gbc = new GroupByClause(listForGroupBy);
			selectQuery.setGroupByClause(gbc);
			return getAccountDetails(selectQuery, "STORE_NAME");
		}
		LOGGER.log(Level.FINER, "{0} is a index disable service, hence quitting", new Object[]{serviceName});
		return new ArrayList <JSONObject>();
	}

	/**
	 * Adds an 'overloadCount' string to each JSON row of storeNameVsChangesCount, in place, from
	 * the summed CHANGES_COUNT of that store's OfflineProcessingState rows with CHANGE_TYPE 31 for
	 * the service. The list passed in is the list returned on every path.
	 */
	@Override
	public ArrayList<JSONObject> getOffloadCountForService(String serviceName, ArrayList<JSONObject> storeNameVsChangesCount) throws Exception{
		ArrayList storeNameList = new ArrayList();
		for (int i = 0; i < storeNameVsChangesCount.size(); i++) {
			JSONObject getRows =  storeNameVsChangesCount.get(i);
			storeNameList.add(getRows.getString("storeName"));
		}
		// An empty input list returns immediately without opening a connection or running a query.
		if(storeNameList.size() > 0){
			Connection fcon1 = null;
			try {
				RelationalAPI api = RelationalAPI.getInstance();
				fcon1 = api.getConnection();
				String tableName = "OfflineProcessingState";
				SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
				Criteria c = new Criteria(new Column(tableName, "CHANGE_TYPE"), Integer.valueOf(31), QueryConstants.EQUAL, false);
				// The collected store names are matched in one query through comparator code 8
				// against the array.
				c = c.and(new Criteria(new Column(tableName, "STORE_NAME"), storeNameList.toArray(), 8, false));
				c = c.and(new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, QueryConstants.EQUAL, false));
				selectQuery.setCriteria(c);
				Function sum = com.adventnet.ds.query.Column.createFunction("SUM", new Object[] {Column.getColumn(tableName, "CHANGES_COUNT")});
				sum.setColumnAlias("count");
				selectQuery.addSelectColumn(new Column(tableName, "STORE_NAME"));
				selectQuery.addSelectColumn(sum);
				selectQuery.addGroupByColumn(new Column(tableName, "STORE_NAME"));
				// Maps store name to summed count, both as text; stores with no offline rows are
				// absent from the map.
				HashMap storeNamevsCount = new HashMap();
				//to get the overload count
				DataSet offlineDataSet = (api.executeQuery(selectQuery, fcon1));
				//adding it to Map
				while(offlineDataSet.next()){
					String storeName  = ""+ offlineDataSet.getValue("STORE_NAME");
					String count = ""+ offlineDataSet.getValue("count");
					storeNamevsCount.put(storeName,count);
				}
				//appending to the changeCollectorCount
				for (int i = 0; i < storeNameVsChangesCount.size(); i++) {
					JSONObject changeDetails =  storeNameVsChangesCount.get(i);
					// The lookup key is the JSON storeName value, which matches only when it is a
					// String equal to the STORE_NAME text read from the query.
					if(storeNamevsCount.containsKey(changeDetails.get("storeName"))) {
						changeDetails.put("overloadCount", ""+ storeNamevsCount.get(changeDetails.get("storeName")));
					} else {
						changeDetails.put("overloadCount", "0");
					}
				}
				return storeNameVsChangesCount;
			}
			catch (Exception e) {
				// On failure the exception is logged and the list is returned, possibly with no
				// overloadCount on some or all rows.
				LOGGER.log(Level.SEVERE, "Exception while getting overload count ", e);
			}
			finally
			{
				if(fcon1 != null)
				{
					try{
						fcon1.close();
					}catch(Exception e)
					{
						LOGGER.log(Level.WARNING, "Exception while closing statement the connection",e);
					}
				}
			}
			return storeNameVsChangesCount;
		}
		else{
			return storeNameVsChangesCount;
		}
	}

	@Override
	public int getChangeCollectorCount(String serviceName, Criteria criteria) throws Exception {
		// Counts change-collector rows of the service that match criteria, delegating to
		// SearchGridUtil's slave-side row count.
		return SearchGridUtil.getNoOfRowsByCriteriaInSlave(SearchGridUtil.getChgCollTblName(serviceName), criteria);
	}

	@Override
	public int getIndexOperationCount(String serviceName, Criteria criteria) throws Exception {
		// Same slave-side row count, applied to the service's index-operation table.
		String tableName=SearchGridUtil.getIdxOprsTblName(serviceName);
		return SearchGridUtil.getNoOfRowsByCriteriaInSlave(tableName, criteria);
	}

	/**
	 * Counts index-operation rows of the service per IS_PROCESSED_IN_MAIN value and adds them into
	 * serviceCountIdx, which is mutated and returned, so a caller can pass the same object for
	 * several services to build a running total. Returns null after a logged failure.
	 */
	@Override
	public JSONObject getServiceIndexOperationCount(String serviceName, JSONObject serviceCountIdx) throws Exception {
		RelationalAPI api = RelationalAPI.getInstance();
		Connection fcon = SearchGridUtil.getSlaveQueryConnection(api);
		DataSet fdataSet = null;
		try {
			ArrayList colList = new ArrayList();
			String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			Column col = new Column(tableName, "IS_PROCESSED_IN_MAIN");
 			// The count column is aliased CHANGE_COUNT, the name read back in the loop below.
 			Column col1 = new Column(tableName, "IS_PROCESSED_IN_MAIN").count();
			colList.add(col);
			col1.setColumnAlias("CHANGE_COUNT");
			colList.add(col1);
			selectQuery.addSelectColumns(colList);
			
			List grpList = new ArrayList();
			grpList.add(new Column(tableName, "IS_PROCESSED_IN_MAIN"));
			GroupByClause gr = new GroupByClause(grpList);
			selectQuery.setGroupByClause(gr);
			
			fdataSet = api.executeQuery(selectQuery,fcon);
			while (fdataSet.next()) {
				// The JSON key is the IS_PROCESSED_IN_MAIN value as text, for example '0' or '1'.
				String isProcessedMain = ""+ fdataSet.getValue("IS_PROCESSED_IN_MAIN");
				int docs_count = fdataSet.getInt("CHANGE_COUNT");
				// Example: serviceCountIdx already holds '0': 4 and this service has 6 rows with
				// value 0, so '0' becomes 10. The existing value is read as a double and the sum
				// cast back to int.
				if (serviceCountIdx.has("" + isProcessedMain)) {
					docs_count = (int) (docs_count + serviceCountIdx.getDouble("" + isProcessedMain));
				}
				serviceCountIdx.put("" + isProcessedMain, docs_count);
			}
			return serviceCountIdx;
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Exception while obtaining from " + serviceName + " IndexOperations table", e);
		}
		finally {
			if (fdataSet != null) {
				try {
					fdataSet.close();
					fcon.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exceptoion while closing dataset ", e);
				}
			}
		}
		return null;
	}

	@Override
	public ArrayList<JSONObject> getChangesCountForStoreName(String serviceName, int accountsLimit, int changesLimit, String storename) throws Exception {
		// Ranks stores by their count of index-operation rows that pass getDefaultCriteria,
		// optionally limited to one store, keeping groups that meet changesLimit and returning at
		// most accountsLimit of them.
		String indexOperationTableName = SearchGridUtil.getIdxOprsTblName(serviceName);
		Criteria gridCriteria = getDefaultCriteria(indexOperationTableName);
		if(storename != null && ! storename.trim().equals(""))
		{
			Criteria storeNameCriteria = new Criteria(new Column(indexOperationTableName, "STORE_NAME"), storename, QueryConstants.EQUAL);
			gridCriteria = gridCriteria.and(storeNameCriteria);
		}

		// Argument order matters: changesLimit becomes the HAVING threshold and accountsLimit the
		// row cap, the opposite order from this method's own parameters.
		return getAccountDetailsFromIndexOprTable(serviceName, indexOperationTableName, gridCriteria, "STORE_NAME", changesLimit, accountsLimit);
	}

	/**
	 * Base filter for getChangesCountForStoreName: rows whose IS_PROCESSED_IN_MAIN equals 0.
	 * Because it is protected, a subclass can override it to change which index-operation rows are
	 * ranked.
	 */
	protected Criteria getDefaultCriteria(String indexOperationTableName){
		return new Criteria(new Column(indexOperationTableName, "IS_PROCESSED_IN_MAIN"),Integer.valueOf(0),QueryConstants.EQUAL);
	}
	
	/**
	 * Runs count(*) on tableName under criteria over a slave connection and returns the count, or
	 * 0 when no row comes back or the query fails; the failure is logged, not thrown, so the
	 * detailed views that call it show a failed count as 0.
	 */
	@Override
	public int getCountFromDataSet(String tableName, Criteria criteria) {
		Connection conn = null;
		
		try {
			RelationalAPI relAPI = RelationalAPI.getInstance();
			conn = SearchGridUtil.getSlaveQueryConnection(relAPI);
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			Column column = new Column(null, "*").count();
			column.setColumnAlias("count");
			selectQuery.setCriteria(criteria);
			selectQuery.addSelectColumn(column);
			DataSet dataSet = relAPI.executeQuery(selectQuery, conn); 
			if (dataSet.next()) {
				return dataSet.getInt("count");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while retrieving maximum value from table", e);
		} finally {
			if(conn != null) {
				try {
					conn.close();
				} catch(Exception e){
					LOGGER.log(Level.WARNING, "Exception while closing statement in getCollectedAccountDetails method ", e);
				}
			}
		}
		return 0;
	}

	@Override
	public String getDCInfo(long zuid) throws Exception {
		// Lists the DC_NAME values stored for zuid as one comma-joined string with a trailing
		// comma: rows 'A' and 'B' give 'A,B,', and no rows give an empty string. Returns null
		// after a logged failure.
		StringBuilder dcNames = new StringBuilder();
		RelationalAPI api = RelationalAPI.getInstance();
		Connection fcon = null;
		DataSet fdataSet = null;
		try {
			fcon = SearchGridUtil.getSlaveQueryConnection(api);
			ArrayList  colList =new ArrayList();
			String tableName = "AdminPageDCInfo";
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			Column col= new Column(tableName, "DC_NAME");
			Criteria cri = new Criteria(new Column(tableName, "ZUID"),zuid, QueryConstants.EQUAL);
			colList.add(col);
			selectQuery.addSelectColumns(colList);
			selectQuery.setCriteria(cri);
			fdataSet = api.executeQuery(selectQuery,fcon);
			while (fdataSet.next()) {
				dcNames.append(fdataSet.getValue("DC_NAME")).append(",");
			}
			return dcNames.toString();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while obtaining DC info", e);
		}
		finally {
			if (fdataSet != null) {
				try {
					fdataSet.close();
					fcon.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing dataset ", e);
				}
			}
		}
		return null;
	}

	@Override
	public HashMap<String,String> getCrossDCUserInfo(long zuid, String dcName) throws Exception {
		// Looks up the INTERDC_KEY and ZODOOR_EMAIL for one user and one data centre by joining
		// AdminPageUserInfo with AdminPageDCInfo. An empty map means no matching pair; null means
		// the query failed.
		HashMap<String,String> crossDCInfo = new HashMap<String,String>() ;
		RelationalAPI api = RelationalAPI.getInstance();
		Connection fcon=null;
		DataSet fdataSet=null;
		try {
			fcon = SearchGridUtil.getSlaveQueryConnection(api);
			SelectQuery selectQuery = new SelectQueryImpl(new Table("AdminPageUserInfo"));
			selectQuery.addSelectColumn(Column.getColumn("AdminPageDCInfo","*"));
			selectQuery.addSelectColumn(Column.getColumn("AdminPageUserInfo","*"));
			// The join condition carries the ZUID equality between the tables plus the dcName and
			// zuid filters, all passed into the Join rather than set as the query's criteria.
			Criteria criteria = new Criteria(Column.getColumn("AdminPageUserInfo","ZUID"),Column.getColumn("AdminPageDCInfo","ZUID"),QueryConstants.EQUAL);
			criteria = criteria.and(new Column("AdminPageDCInfo","DC_NAME"),dcName,QueryConstants.EQUAL,false);
			criteria = criteria.and(new Column("AdminPageUserInfo","ZUID"),zuid,QueryConstants.EQUAL,false);
			Join J = new Join("AdminPageUserInfo","AdminPageDCInfo",criteria,2);
			selectQuery.addJoin(J);
			fdataSet = api.executeQuery(selectQuery, fcon);
			// With several matching rows the map keeps the values of the last row read.
			while (fdataSet.next()) {
				crossDCInfo.put("interdcKey",""+fdataSet.getValue("INTERDC_KEY"));
				crossDCInfo.put("zodoorEmail",""+fdataSet.getValue("ZODOOR_EMAIL"));
			}
			return crossDCInfo;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while obtaining crossdcinfo", e);
		}
		finally {
			if (fdataSet != null) {
				try {
					fdataSet.close();
					fcon.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing dataset ", e);
				}
			}
		}
		return null;
	}

	@Override
	public HashMap<String,String> fetchUserInfoForGivenData(String colName, String value) throws Exception {
		// Finds AdminPageUserInfo rows whose column colName equals value and returns zuid, role,
		// and INTERDC_KEY under the key 'digest'. colName is used as a column name, so it must
		// name a column of that table. An empty map means no match, null means a logged failure,
		// and with several matches the last row wins.
		HashMap<String,String> crossDCUserInfo = new HashMap<String,String>() ;
		RelationalAPI api = RelationalAPI.getInstance();
		Connection fcon=null;
		DataSet fdataSet=null;
		try {
			fcon = SearchGridUtil.getSlaveQueryConnection(api);
			ArrayList  colList =new ArrayList();
			String tableName = "AdminPageUserInfo";
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			Column col= new Column(tableName, "*");
			Criteria cri = new Criteria(new Column(tableName, colName),value, QueryConstants.EQUAL);
			colList.add(col);
			selectQuery.addSelectColumns(colList);
			selectQuery.setCriteria(cri);
			fdataSet = api.executeQuery(selectQuery,fcon);
			while (fdataSet.next()) {
				crossDCUserInfo.put("zuid",""+fdataSet.getValue("ZUID"));
				crossDCUserInfo.put("role",""+fdataSet.getValue("ROLE"));
				crossDCUserInfo.put("digest",""+fdataSet.getValue("INTERDC_KEY"));
			}
			return crossDCUserInfo;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while obtaining userInfoForGivenData", e);
		}
		finally {
			if (fdataSet != null) {
				try {
					fdataSet.close();
					fcon.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing dataset ", e);
				}
			}
		}
		return null;
	}

	@Override
	public HashMap<String,String> fetchDCInfoForGivenData(long zuid, String dcName) throws Exception {
		// Reads the AdminPageDCInfo row for the given dcName and zuid into the keys zuid, dcName
		// and status, the last taken from SYNC_STATUS.
		HashMap<String,String> crossDCInfo = new HashMap<String,String>() ;
		RelationalAPI api = RelationalAPI.getInstance();
		Connection fcon=null;
		DataSet fdataSet=null;
		try {
			fcon = SearchGridUtil.getSlaveQueryConnection(api);
			ArrayList colList =new ArrayList();
			String tableName = "AdminPageDCInfo";
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			Column col= new Column(tableName, "*");
			Criteria cri = new Criteria(new Column(tableName, "DC_NAME"),dcName, QueryConstants.EQUAL);
			cri = cri.and(new Criteria(new Column(tableName, "ZUID"),zuid, QueryConstants.EQUAL));
			colList.add(col);
			selectQuery.addSelectColumns(colList);
			selectQuery.setCriteria(cri);
			fdataSet = api.executeQuery(selectQuery,fcon);
			while (fdataSet.next()) {
				crossDCInfo.put("zuid",""+fdataSet.getValue("ZUID"));
				crossDCInfo.put("dcName",""+fdataSet.getValue("DC_NAME"));
				crossDCInfo.put("status",""+fdataSet.getValue("SYNC_STATUS"));
			}
			return crossDCInfo;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while obtaining DCInfoForGivenData", e);
		}
		finally {
			if (fdataSet != null) {
				try {
					fdataSet.close();
					fcon.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing dataset ", e);
				}
			}
		}
		// Unlike the neighbouring lookups, a failure here still returns the map, empty or partly
		// filled, rather than null.
		return crossDCInfo;
	}

	@Override
	public void addUserToAdminPageUserInfo(long zuid, String role, String digest) throws Exception {
		// Inserts one AdminPageUserInfo row through the 'PurePersistenceLite' bean, storing digest
		// in INTERDC_KEY; persistence errors propagate to the caller.
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		DataObject data = persistence.constructDataObject();
		Row rw = new Row("AdminPageUserInfo");
		rw.set("ZUID",zuid);
		rw.set("ROLE",role);
		rw.set("INTERDC_KEY",digest);
		data.addRow(rw);
		persistence.add(data);
	}

	@Override
	public void addDCToAdminPageDCInfo(long zuid, String dcName,String status, String zodoorEmail) throws Exception {
		// Inserts one AdminPageDCInfo row with status stored in SYNC_STATUS; persistence errors
		// propagate to the caller.
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		DataObject data = persistence.constructDataObject();
		Row rw = new Row("AdminPageDCInfo");
		rw.set("ZUID",zuid);
		rw.set("DC_NAME",dcName);
		rw.set("ZODOOR_EMAIL",zodoorEmail);
		rw.set("SYNC_STATUS",status);
		data.addRow(rw);
		persistence.add(data);
	}

	@Override
	public int checkUserInfo(String interdcKey, String digest) throws Exception
	{
		// interdcKey is a column name, not a key value: the result counts AdminPageUserInfo rows
		// whose interdcKey column equals digest, so a result above 0 means the value is present.
		Criteria cri = new Criteria(new Column("AdminPageUserInfo",interdcKey),digest, QueryConstants.EQUAL);
		return SearchGridUtil.getNoOfRowsByCriteria("AdminPageUserInfo",cri);
	}

	@Override
	public int checkDCInfo(String zuidKey, String zuidValue) throws Exception 
	{
		// Same pattern for AdminPageDCInfo: zuidKey names the column and zuidValue is compared
		// against it.
		Criteria cri = new Criteria(new Column("AdminPageDCInfo", zuidKey),zuidValue, QueryConstants.EQUAL);
		return SearchGridUtil.getNoOfRowsByCriteria("AdminPageDCInfo",cri);
	}

	@Override
	public void updateDCToAdminPageDCInfo(long srcZuid,String dcName,String status,String email) throws Exception {
		// Changes SYNC_STATUS and ZODOOR_EMAIL on the AdminPageDCInfo rows matching both dcName
		// and srcZuid; when no row matches, nothing changes and nothing is reported.
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		UpdateQueryImpl updateQuery = new UpdateQueryImpl("AdminPageDCInfo");
		Criteria criteria1 = new Criteria(new Column("AdminPageDCInfo", "DC_NAME"), dcName, QueryConstants.EQUAL, false);
		Criteria criteria2 = new Criteria(new Column("AdminPageDCInfo", "ZUID"), srcZuid, QueryConstants.EQUAL, false);
		Criteria criteria = criteria1.and(criteria2);
		updateQuery.setCriteria(criteria);
		updateQuery.setUpdateColumn("SYNC_STATUS",status);
		updateQuery.setUpdateColumn("ZODOOR_EMAIL",email);
		persistence.update(updateQuery);
	}
	
	@Override
	public void deleteUserFromAdminPageUserInfo(long zuid, String role) throws Exception
	{
		String tableName = "AdminPageUserInfo";
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		// Only AdminPageUserInfo rows matching both role and zuid are removed.
		Criteria criteria = new Criteria(new Column(tableName, "ROLE"),role, QueryConstants.EQUAL, false);
		criteria = criteria.and( new Criteria(new Column(tableName, "ZUID"), zuid,QueryConstants.EQUAL, false));
		persistence.delete(criteria);
	}
	
	@Override
	public void deleteDCFromAdminPagDCInfo(long zuid, String dcName) throws Exception 
	{
		String tableName = "AdminPageDCInfo";
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		// Only AdminPageDCInfo rows matching both zuid and dcName are removed.
		Criteria criteria = new Criteria(new Column(tableName, "ZUID"), zuid,QueryConstants.EQUAL, false);
		criteria = criteria.and(new Criteria(new Column(tableName, "DC_NAME"),dcName, QueryConstants.EQUAL, false));
		persistence.delete(criteria);
	}

	@Override
	public int isAnyServiceExistForUser(long zuid) throws Exception 
	{
		// Returns how many SearchSupportUserServices rows the user has; 0 means no service is
		// assigned.
		Criteria criteria = new Criteria(new Column("SearchSupportUserServices", "ZUID"), zuid,QueryConstants.EQUAL, false);
		return SearchGridUtil.getNoOfRowsByCriteria("SearchSupportUserServices", criteria);
	}

	@Override
	public JSONObject fetchAdminPageUserInfo() throws Exception {
		// Builds a JSON object keyed by each ZUID in AdminPageUserInfo, each value holding zuid,
		// role, and from the user lookup primaryEmail and displayName. Returns null after a logged
		// failure.
		JSONObject crossDCUserInfo = new JSONObject() ;
		RelationalAPI api = RelationalAPI.getInstance();
		Connection fcon = null;
		DataSet fdataSet = null;
		try {
			fcon = SearchGridUtil.getSlaveQueryConnection(api);
			ArrayList colList = new ArrayList();
			String tableName = "AdminPageUserInfo";
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			Column col = new Column(tableName, "*");
			colList.add(col);
			selectQuery.addSelectColumns(colList);
			fdataSet = api.executeQuery(selectQuery, fcon);
			while (fdataSet.next()) {
				JSONObject eachUserInfo = new JSONObject();
				// ZUID must parse as a long; a non-numeric value aborts the whole read and the
				// method returns null.
				long zuid = Long.parseLong("" + fdataSet.getValue("ZUID"));
				eachUserInfo.put("zuid", zuid);
				eachUserInfo.put("role", fdataSet.getValue("ROLE"));
				// A user the lookup cannot resolve still appears, with '-' for email and display
				// name.
				User user = SearchGridUtil.getUser(zuid);
				if (user != null) {
					eachUserInfo.put("primaryEmail", user.getPrimaryEmail());
					eachUserInfo.put("displayName", user.getDisplayName());
				} else {
					eachUserInfo.put("primaryEmail", "-");
					eachUserInfo.put("displayName", "-");
				}
				crossDCUserInfo.put("" + fdataSet.getValue("ZUID"),eachUserInfo);
			}
			return crossDCUserInfo;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while obtaining adminPageUserInfo ", e);
		}
		finally {
			if (fdataSet != null) {
				try {
					fdataSet.close();
					fcon.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing dataset ", e);
				}
			}
		}
		return null;
	}
	
	@Override
	public JSONObject fetchDCInfo(long zuid) throws Exception {
		// Maps each DC_NAME stored for zuid to its SYNC_STATUS text; a repeated DC_NAME keeps the
		// last status read. Returns null after a logged failure.
		JSONObject crossDCInfo = new JSONObject() ;
		RelationalAPI api = RelationalAPI.getInstance();
		Connection fcon = null;
		DataSet fdataSet = null;
		try {
			fcon = SearchGridUtil.getSlaveQueryConnection(api);
			ArrayList  colList =new ArrayList();
			String tableName = "AdminPageDCInfo";
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			Column col= new Column(tableName, "*");
			Criteria cri = new Criteria(new Column(tableName, "ZUID"),zuid, QueryConstants.EQUAL);
			colList.add(col);
			selectQuery.addSelectColumns(colList);
			selectQuery.setCriteria(cri);
			selectQuery.addSelectColumns(colList);
			fdataSet = api.executeQuery(selectQuery,fcon);
			while (fdataSet.next()) {
				crossDCInfo.put(""+fdataSet.getValue("DC_NAME"), ""+fdataSet.getValue("SYNC_STATUS"));
			}
			return crossDCInfo;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while obtaining DC info", e);
		}
		finally {
			if (fdataSet != null) {
				try {
					fdataSet.close();
					fcon.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing dataset ", e);
				}
			}
		}
		return null;
	}

	@Override
	public int getSearchMigrationConfCount(String tableName, String searchQuery) {
		// Counts rows of tableName whose PROP_NAME matches searchQuery; a null searchQuery builds
		// no PROP_NAME filter. Failures are logged and give 0.
		int sgConfPropCount = 0;
		Connection conn = null;

		try {
			RelationalAPI relAPI = RelationalAPI.getInstance();
			conn = SearchGridUtil.getSlaveQueryConnection(relAPI);
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			Column column = new Column(null, "*").count();
			column.setColumnAlias("count");
			selectQuery.addSelectColumn(column);
			Criteria criteria = null;
			if(searchQuery != null)
			{
				// The term is wrapped in '*' on both sides before the LIKE comparison, so 'index'
				// becomes '*index*'.
				criteria = new Criteria(new Column(tableName, "PROP_NAME"), "*"+ searchQuery +"*", QueryConstants.LIKE, false); //No I18N
			}
			selectQuery.setCriteria(criteria);
			DataSet dataSet = relAPI.executeQuery(selectQuery, conn); 
			if (dataSet.next()) {
				return dataSet.getInt("count");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting search migration  Count ", e);
		} finally {
			if(conn != null) {
				try {
					conn.close();
				} catch(Exception e){
					LOGGER.log(Level.WARNING, "Exception while closing statement in getSearchMigrationConfCount method ", e);
				}
			}
		}
		return sgConfPropCount;
	}

	@Override
	public ArrayList getServiceListForGivenZuid(long supportUserZuid) {
		// Returns the SERVICE_NAME of each SearchSupportUserServices row for the zuid, read
		// through the ReadOnlyPersistence view of the 'PurePersistenceLite' bean. Failures are
		// logged and give the list built so far.
		ArrayList serviceList = new ArrayList();
		Connection conn = null;
		try {
			ReadOnlyPersistence persistence = (ReadOnlyPersistence) BeanUtil.lookup("PurePersistenceLite", "searchdb"); 			
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SearchSupportUserServices"));
			selectQuery.addSelectColumn(new Column("SearchSupportUserServices", "*"));
			Criteria cric = new Criteria(new Column("SearchSupportUserServices","ZUID"), supportUserZuid, QueryConstants.EQUAL, false);
			selectQuery.setCriteria(cric);
			DataObject dataObject = persistence.get(selectQuery);
			if(!dataObject.isEmpty()) {
				Iterator iter = dataObject.getRows("SearchSupportUserServices");
				while(iter.hasNext()) {
					Row row = (Row)iter.next();
					serviceList.add(row.get("SERVICE_NAME"));
				}			
			}		
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting Service list ", e);
		} finally {
			if(conn != null)
			{
				try {
					conn.close();
				} catch(Exception e) {
					LOGGER.log(Level.WARNING, "Exception while closing statement in getServiceListForGivenZuid method ", e);
				}
			}
		}		
		return serviceList;
	}

	@Override
	public JSONObject fetchDataFromLockTables(String tableName,long froMillis , long toMillis) {
		// Lists lock-table errors whose ERROR_TIME falls from froMillis up to but not including
		// toMillis, keyed by store name, or by ID for RetryIndexLockDetails. Failures are logged
		// and the entries collected so far are returned.
		Connection conn = null;
		JSONObject resObject = new JSONObject();
		try {
			RelationalAPI relAPI = RelationalAPI.getInstance();
			conn = SearchGridUtil.getSlaveQueryConnection(relAPI);
			String storeName = tableName.equals("RetryIndexLockDetails")? "ID": "STORE_NAME";
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			selectQuery.addSelectColumn(new Column(tableName, "SERVICE_NAME"));
			selectQuery.addSelectColumn(new Column(tableName, "ERROR_CODE"));
			selectQuery.addSelectColumn(new Column(tableName, "ERROR_TIME"));
			selectQuery.addSelectColumn(new Column(tableName, storeName));
			Criteria criteria = null;
			// Example: froMillis 1000 and toMillis 2000 keep ERROR_TIME values 1000 through 1999,
			// so back-to-back windows neither overlap nor skip a millisecond.
			criteria = new Criteria(new Column(tableName, "ERROR_TIME"), froMillis, QueryConstants.GREATER_EQUAL, false);
			criteria = criteria.and(new Criteria(new Column(tableName, "ERROR_TIME"), toMillis, QueryConstants.LESS_THAN, false));
			selectQuery.setCriteria(criteria);
			// Rows come back oldest first; because later rows for the same key overwrite earlier
			// ones below, each key ends up with its most recent error in the window.
			selectQuery.addSortColumn(new SortColumn(new Column(tableName, "ERROR_TIME"), true));
			// The SQL text is generated here only to be written to the FINER log.
			String sqlQuery= RelationalAPI.getInstance().getSelectSQL(selectQuery);
			LOGGER.log(Level.FINER," fetchDataFromLockTables sqlQuery ", sqlQuery);
			DataSet dataSet = relAPI.executeQuery(selectQuery, conn); 
			while (dataSet.next()) {
				// Each entry is a six-string array in fixed order: service, error code, raw error
				// time, converted time, store name or ID, and error description; readers index
				// into it by position.
				JSONArray eachRow = new JSONArray();
				eachRow.put(""+ dataSet.getValue("SERVICE_NAME"));
				eachRow.put(""+ dataSet.getValue("ERROR_CODE"));
				eachRow.put(""+ dataSet.getValue("ERROR_TIME"));
				eachRow.put(""+ DiagnosticsUtil.convertTimeToDate(""+dataSet.getValue("ERROR_TIME")));
				eachRow.put(""+ dataSet.getValue(storeName));
				eachRow.put(""+ new DiagnosticsUtil().errorDescription(""+dataSet.getValue("ERROR_CODE")));
				resObject.put(""+ dataSet.getValue(storeName),eachRow);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting lock table details ", e);
		} finally {
			if(conn != null) {
				try {
					conn.close();
				} catch(Exception e){
					LOGGER.log(Level.WARNING, "Exception while closing statement in fetchDataFromLockTables method ", e);
				}
			}
		}
		return resObject;
	}


	/**
	 * @param isAllScope pass as true if the queue selected is All
	 */
	private static String getScopeNameForGettingLatency(boolean isAllScope, String userScopeNameUsed, String scopeName) {
		// Chooses the scope whose latency is reported. Examples: isAllScope true with
		// userScopeNameUsed 'All' returns scopeName; isAllScope true with 'S1' returns 'S1';
		// isAllScope false returns userScopeNameUsed whatever scopeName is. userScopeNameUsed must
		// be non-null when isAllScope is true.
		String selectedScopeName;
		if (isAllScope) {
			if (!userScopeNameUsed.equals("All")) {
				selectedScopeName = userScopeNameUsed;
			} else {
				selectedScopeName = scopeName;
			}
		} else {
			selectedScopeName = userScopeNameUsed;
		}
		return selectedScopeName;
	}

    /**
     * Crawl-stage detail for one store, split by MODULE_ID.
     */
    @Override
    public JSONObject getDetailedModuleInfoInCrawlStage(String serviceName, String storeName,boolean isAllScope , String scopeName, String userScopeNameUsed) throws Exception {
        return getDetailedInfoInCrawlStage(serviceName,storeName,"MODULE_ID",isAllScope,scopeName,userScopeNameUsed);
    }

    /**
     * Crawl-stage detail split by CHANGE_TYPE; that column also makes the result include
     * chunk_op_names.
     */
    @Override
    public JSONObject getDetailedChangeInfoInCrawlStage(String serviceName, String storeName,boolean isAllScope ,String scopeName, String userScopeNameUsed) throws Exception {
        return getDetailedInfoInCrawlStage(serviceName,storeName,"CHANGE_TYPE",isAllScope,scopeName,userScopeNameUsed);
    }

    /**
     * Builds the crawl-stage detail JSON for one store from the change-collector table:
     * changes_count, changes_count_split (up to 20 group values with their counts),
     * unique_module_count (the number of groups before that cut), chunk_op_names when splitting by
     * CHANGE_TYPE, and latency. Each part sits in its own try, so one failing part is stored as
     * 'Error' while the others are still filled.
     */
    private JSONObject getDetailedInfoInCrawlStage(String serviceName, String storeName, String detailedColumnName,boolean isAllScope , String scopeNames, String userScopeNameUsed) throws Exception {
        JSONObject queueInfoObj = new JSONObject();
        int limit = 20;
        // This config lookup sits outside the try blocks, so a failure here propagates without the
        // SEVERE log below.
        String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
        try{
            String tableName = SearchGridUtil.getChgCollTblName(serviceName);
            Criteria criteria = new Criteria(new Column(tableName, storeNameKey), storeName, QueryConstants.EQUAL, false);
            try {
                // getCountFromDataSet logs its own failures and returns 0, so a failed count shows
                // here as 0.
                queueInfoObj.put("changes_count", getCountFromDataSet(tableName, criteria));
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while getting changes count ", ex);
                queueInfoObj.put("changes_count", "Error");
            }
            try {
                JSONObject resultJSONObj = new JSONObject();
                // The three-argument overload applies no threshold and, given a non-blank
                // storeName, filters to that store and keeps every group.
                List<JSONObject> accountInfoList = getAccountDetailsFromChangeCollector(serviceName, storeName, detailedColumnName);
                // Only the first 20 groups in the query's count order go into the split; for
                // example 25 modules give 20 split entries while unique_module_count reports 25.
                for(JSONObject accountInfoObj : ((accountInfoList.size() < limit) ? accountInfoList : accountInfoList.subList(0, limit) )){
                    resultJSONObj.put("" + accountInfoObj.get("storeName"), "" + accountInfoObj.get("count"));
                }
                if(detailedColumnName.equals("CHANGE_TYPE")){
                    JSONObject chunkOpNames = new JSONObject();
                    List<String> keysList = new ArrayList<>(resultJSONObj.keySet());
                    if(keysList.size()!=0){
                        for (String key : keysList) {
                            // Split keys must be integer text here; a non-numeric key throws
                            // NumberFormatException, and the catch below marks the split, the
                            // module count and chunk_op_names all as 'Error'.
                            chunkOpNames.put(key, SearchDFSConstants.getChunkOpTypeName(Integer.parseInt(key)));
                        }
                        queueInfoObj.put("chunk_op_names", chunkOpNames);
                    } else {
                        queueInfoObj.put("chunk_op_names", chunkOpNames);
                    }
                }
                queueInfoObj.put("changes_count_split", resultJSONObj);
                queueInfoObj.put("unique_module_count", accountInfoList.size());
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while getting changes count split", ex);
                queueInfoObj.put("changes_count_split", "Error");
                queueInfoObj.put("unique_module_count", "Error");
                queueInfoObj.put("chunk_op_names", "Error");
            }
            try {
                String selectedScopeName = getScopeNameForGettingLatency(isAllScope, userScopeNameUsed, scopeNames);
                // The store and the chosen scope are passed to the crawl latency calculation, with
                // null as the third argument.
                queueInfoObj.put("latency", new DiagnosticsUtil().getCrawlLatencyForUser(serviceName,storeName, null, selectedScopeName));
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while getting latency", ex);
                queueInfoObj.put("latency", "Error");
            }
            return queueInfoObj;
        } catch (Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Excpetion while processing queue info data ",ex);
            throw ex;
        }
    }

    @Override
    public JSONObject getDetailedModuleInfoInIndexStage(String serviceName, String storeName, boolean isProcessedInMain, boolean isAllScope , String scopeName, String userScopeNameUsed) throws Exception {
        // Index-stage detail for one store, split by MODULE_ID.
        return getDetailedInfoInIndexStage(serviceName,storeName,isProcessedInMain,"MODULE_ID",isAllScope,scopeName,userScopeNameUsed);
    }

    @Override
    public JSONObject getDetailedChangeInfoInIndexStage(String serviceName, String storeName, boolean isProcessedInMain, boolean isAllScope , String scopeName, String userScopeNameUsed) throws Exception {
        // Index-stage detail split by CHUNK_OP_TYPE; that column also makes the result include
        // chunk_op_names.
        return getDetailedInfoInIndexStage(serviceName,storeName,isProcessedInMain,"CHUNK_OP_TYPE",isAllScope,scopeName,userScopeNameUsed);
    }

    /**
     * Index-stage counterpart of the crawl-stage builder, reading the index-operation table
     * instead, with the same 20-entry split, per-part 'Error' fallbacks and rethrow of anything
     * outside them.
     */
    private JSONObject getDetailedInfoInIndexStage(String serviceName, String storeName, boolean isProcessedInMain, String detailedColumnName,boolean isAllScope , String scopeNames, String userScopeNameUsed) throws Exception {
        JSONObject queueInfoObj = new JSONObject();
        int limit = 20;
        // The flag is inverted when stored: isProcessedInMain true filters IS_PROCESSED_IN_MAIN =
        // 0 and false filters = 1; the same integer is passed to the latency call.
        int isProcessedInMainInt = 1;
        if(isProcessedInMain) {
            isProcessedInMainInt = 0;
        }
        try{
            String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
            Criteria gridCriteria = new Criteria(new Column(tableName, "IS_PROCESSED_IN_MAIN"), isProcessedInMainInt , QueryConstants.EQUAL, false);
            gridCriteria = gridCriteria.and( new Criteria(new Column(tableName,"STORE_NAME"),storeName , QueryConstants.EQUAL,false));
            try
            {
                // changes_count counts every row matching gridCriteria, while the split below also
                // drops null group values and the CHUNK_OP_TYPE values filtered in
                // getAccountDetailsFromIndexOprTable, so the split can sum to less than
                // changes_count.
                queueInfoObj.put("changes_count", getCountFromDataSet(tableName, gridCriteria));
            }
            catch (Exception ex)
            {
                LOGGER.log(Level.SEVERE, "Exception while getting changes count ", ex);
                queueInfoObj.put("changes_count", "Error");
            }
            try {
                JSONObject resultJSONObj = new JSONObject();
                String indexOperationTableName = SearchGridUtil.getIdxOprsTblName(serviceName);
                // gridCriteria already carries the store and processed filters, so the per-group
                // counts cover this store alone.
                List<JSONObject> accountInfoList = getAccountDetailsFromIndexOprTable(serviceName, indexOperationTableName, gridCriteria, detailedColumnName);
                for(JSONObject accountInfoObj : ((accountInfoList.size() < limit) ? accountInfoList : accountInfoList.subList(0, limit) )){
                    resultJSONObj.put("" + accountInfoObj.get("storeName"), "" + accountInfoObj.get("count"));
                }
                if(detailedColumnName.equals("CHUNK_OP_TYPE")){
                    JSONObject chunkOpNames = new JSONObject();
                    List<String> keysList = new ArrayList<>(resultJSONObj.keySet());
                    if(keysList.size()!=0){
                        for (String key : keysList) {
                            chunkOpNames.put(key, SearchDFSConstants.getChunkOpTypeName(Integer.parseInt(key)));
                        }
                        queueInfoObj.put("chunk_op_names", chunkOpNames);
                    } else {
                        queueInfoObj.put("chunk_op_names", chunkOpNames);
                    }
                }
                queueInfoObj.put("changes_count_split", resultJSONObj);
                queueInfoObj.put("unique_module_count", accountInfoList.size());
            }
            catch (Exception ex){
                LOGGER.log(Level.SEVERE, "Exception while getting changes count split", ex);
                queueInfoObj.put("changes_count_split", "Error");
                queueInfoObj.put("unique_module_count", "Error");
                queueInfoObj.put("chunk_op_names", "Error");
            }
            try {
                String selectedScopeName = getScopeNameForGettingLatency(isAllScope, userScopeNameUsed, scopeNames);
                queueInfoObj.put("latency", new DiagnosticsUtil().getIndexLatencyForUser(serviceName,storeName, null, selectedScopeName,isProcessedInMainInt));
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while getting latency", ex);
                queueInfoObj.put("latency", "Error");
            }
            return queueInfoObj;
        } catch (Exception ex)
        {
            LOGGER.log(Level.SEVERE, "Excpetion while processing queue info data ",ex);
            throw ex;
        }
    }

    @Override
    public List getServiceWiseOfflineRanAccountsWithStoreNameCount(Long ms, boolean isYesterdayCase, Long yesterdayCase) throws Exception {
        // Counts OfflineAuditTable rows per SERVICE_NAME with CHANGE_TIME between ms and an end
        // time, excluding CHUNK_OP_TYPE 31 and 5, and returns [count, serviceName] string pairs
        // ordered by count, highest first. Failures are logged and the pairs gathered so far are
        // returned.
        List serviceVsCountData = new ArrayList();
        // The default window ends at the current clock; the SQL is built by concatenating the
        // numeric bounds into the text.
        String query="select count(*)  as StoreNameCount ,SERVICE_NAME from OfflineAuditTable where CHANGE_TIME <=" +System.currentTimeMillis() +" and CHANGE_TIME >=" +ms +" and CHUNK_OP_TYPE != 31 and CHUNK_OP_TYPE != 5  group by SERVICE_NAME order by StoreNameCount desc";
        // In the yesterday case the window ends at yesterdayCase instead, so ms and yesterdayCase
        // together bound a past period.
        if (isYesterdayCase){
            query="select count(*)  as StoreNameCount ,SERVICE_NAME from OfflineAuditTable where CHANGE_TIME <=" +yesterdayCase +" and CHANGE_TIME >=" +ms +" and CHUNK_OP_TYPE != 31 and CHUNK_OP_TYPE != 5  group by SERVICE_NAME order by StoreNameCount desc";
        }
        RelationalAPI api = RelationalAPI.getInstance();
        DataSet dataSet = null;
        Connection con = SearchGridUtil.getSlaveQueryConnection(api);
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            // Raw SQL runs through the DB adapter, and the result is wrapped in a DataSet so rows
            // are read by column label as elsewhere in this class.
            ResultSetAdapter rs = (ResultSetAdapter) api.getDBAdapter().executeQuery(stmt, query);
            dataSet = new DataSet(rs, stmt);
            while (dataSet.next()) {
                String serviceName = (String)dataSet.getValue("SERVICE_NAME"); //No I18N
                String count = ""+ dataSet.getValue("StoreNameCount");
                // Each pair holds the count first and the service name second; callers read it by
                // position.
                List<String> serviceDataInList = new ArrayList<String>();
                serviceDataInList.add(count);
                serviceDataInList.add(serviceName);
                serviceVsCountData.add(serviceDataInList);
            }
            return serviceVsCountData;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting offline ran services from getServiceWiseOfflineRanAccountsWithStoreNameCount method " , e);
        }
        finally
        {
            if(con!=null)
            {
                try
                {
                    stmt.close();
                }catch(Exception e)
                {
                    LOGGER.log(Level.WARNING, "Exception while closing statement in getServiceWiseOfflineRanAccountsWithStoreNameCount method ",e);
                }
                try
                {
                    con.close();
                }catch(Exception e)
                {
                    LOGGER.log(Level.WARNING, "Exception while closing connection in getServiceWiseOfflineRanAccountsWithStoreNameCount method  ",e);
                }
            }
        }
        return serviceVsCountData;
    }

    @Override
    public ArrayList getServicesInOperation(String tableName, int featureType, int status) throws Exception {
        // Returns the SERVICE_NAME values of tableName rows with the given FEATURE_TYPE and
        // STATUS; the GROUP BY makes each name appear once. tableName is spliced into the SQL
        // text, so it must be a table name.
        ArrayList serviceList = new ArrayList();
        String query="select SERVICE_NAME from " + tableName + " where FEATURE_TYPE = " + featureType +" and STATUS = " + status +" group by SERVICE_NAME;";
        RelationalAPI api = RelationalAPI.getInstance();
        DataSet dataSet = null;
        Connection con = SearchGridUtil.getSlaveQueryConnection(api);
        Statement stmt = null;
        try {
            stmt = con.createStatement();
            ResultSetAdapter rs = (ResultSetAdapter) api.getDBAdapter().executeQuery(stmt, query);
            dataSet = new DataSet(rs, stmt);
            while (dataSet.next()) {
                String serviceName = (String)dataSet.getValue("SERVICE_NAME"); //No I18N
                serviceList.add(serviceName);
            }
            return serviceList;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting from getServicesInOperation method", e);
        }
        finally
        {
            if(con!=null)
            {
                try
                {
                    stmt.close();
                }catch(Exception e)
                {
                    LOGGER.log(Level.WARNING, "Exception while closing statement in getServicesInOperation method ",e);
                }
                try
                {
                    con.close();
                }catch(Exception e)
                {
                    LOGGER.log(Level.WARNING, "Exception while closing connection in getServicesInOperation method ",e);
                }
            }
        }
        return serviceList;
    }

    public ArrayList<String> getUserDCInfo(long zuid) throws Exception
    {
        // Returns the DC_NAME of each AdminPageDCInfo row for zuid, or null after a logged
        // failure.
        ArrayList<String> resObj = new ArrayList<String>() ;
        RelationalAPI api = RelationalAPI.getInstance();
        Connection fcon=null;
        DataSet fdataSet=null;
        try {
            fcon = SearchGridUtil.getSlaveQueryConnection(api);
            ArrayList colList =new ArrayList();
            String tableName = "AdminPageDCInfo";
            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            Column col= new Column(tableName, "*");
            Criteria cri = new Criteria(new Column(tableName, "ZUID"),zuid, QueryConstants.EQUAL);
            colList.add(col);
            selectQuery.addSelectColumns(colList);
            selectQuery.setCriteria(cri);
            fdataSet = api.executeQuery(selectQuery,fcon);
            while (fdataSet.next()) {
                String dc = (String) fdataSet.getValue("DC_NAME");
                resObj.add(dc);
            }
            return resObj;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while obtaining DC info", e);
        }
        finally {
            if (fdataSet != null) {
                try {
                    fdataSet.close();
                    fcon.close();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "exception while closing dataset ", e);
                }
            }
        }
        return null;
    }

    @Override
    public ArrayList<String> getDCAccessInfoForUser(long zuid) throws Exception{
        // Delegates to getUserDCInfo, including its null-on-failure result.
        return getUserDCInfo(zuid);
    }

    @Override
    public HashMap<String,String> getUserOtherDCInfo(long zuid, String dcName) throws Exception {
        // Same join as getCrossDCUserInfo, but INTERDC_KEY is returned under 'interDCDigest'
        // instead of 'interdcKey'.
        HashMap<String,String> crossDCInfo = new HashMap<String, String>();
        RelationalAPI api = RelationalAPI.getInstance();
        Connection fcon=null;
        DataSet fdataSet=null;
        try {
            fcon = SearchGridUtil.getSlaveQueryConnection(api);
            SelectQuery selectQuery = new SelectQueryImpl(new Table("AdminPageUserInfo"));
            selectQuery.addSelectColumn(Column.getColumn("AdminPageDCInfo","*"));
            selectQuery.addSelectColumn(Column.getColumn("AdminPageUserInfo","*"));
            Criteria criteria = new Criteria(Column.getColumn("AdminPageUserInfo","ZUID"),Column.getColumn("AdminPageDCInfo","ZUID"),QueryConstants.EQUAL);
            criteria = criteria.and(new Column("AdminPageDCInfo","DC_NAME"),dcName,QueryConstants.EQUAL,false);
            criteria = criteria.and(new Column("AdminPageUserInfo","ZUID"),zuid,QueryConstants.EQUAL,false);
            Join J = new Join("AdminPageUserInfo","AdminPageDCInfo",criteria,2);
            selectQuery.addJoin(J);
            fdataSet = api.executeQuery(selectQuery, fcon);
            while (fdataSet.next()) {
                crossDCInfo.put("interDCDigest",""+fdataSet.getValue("INTERDC_KEY"));
                crossDCInfo.put("zodoorEmail",""+fdataSet.getValue("ZODOOR_EMAIL"));
            }
            return crossDCInfo;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while obtaining crossdcinfo", e);
        }
        finally {
            if (fdataSet != null) {
                try {
                    fdataSet.close();
                    fcon.close();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "exception while closing dataset ", e);
                }
            }
        }
        return null;
    }

    @Override
    public long deleteCommonIndexOperation(String indexOprTable, String storeName, String serviceName, String userId) throws Exception {
        // Deletes rows of indexOprTable whose STORE_NAME equals storeName and whose configured
        // store-name column equals userId, returning the count from persistence.delete. The bean
        // is looked up by the single name 'ZSPurePersistenceLite-NT'.
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
        Criteria criteria = new Criteria(new Column(indexOprTable, "STORE_NAME"), storeName, QueryConstants.EQUAL);
        String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
        criteria = criteria.and(new Criteria(new Column(indexOprTable, storeNameKey), userId, QueryConstants.EQUAL));
        DeleteQueryImpl deleteQuery = new DeleteQueryImpl(indexOprTable);
        deleteQuery.setCriteria(criteria);
        return persistence.delete(deleteQuery);
    }

    @Override
    public long deleteBlockFromDFSBlockIdStore(String storeName, String serviceName, String blockId) throws Exception {
        String blockIdStoreTableName = SearchGridUtil.getDFSBlockIdStoreTableName(serviceName);
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
        // storeName is matched against INDEXSTOREID; serviceName and blockId must also match, so
        // only that block of that store is deleted.
        Criteria criteria = new Criteria(new Column(blockIdStoreTableName, "INDEXSTOREID"), storeName, QueryConstants.EQUAL);
        criteria = criteria.and(new Criteria(new Column(blockIdStoreTableName, "SERVICE_NAME"), serviceName, QueryConstants.EQUAL));
        criteria = criteria.and(new Criteria(new Column(blockIdStoreTableName, "BLOCK_ID"), blockId, QueryConstants.EQUAL));
        DeleteQueryImpl deleteQuery = new DeleteQueryImpl(blockIdStoreTableName);
        deleteQuery.setCriteria(criteria);
        return persistence.delete(deleteQuery);
    }

	@Override
    public boolean addToCSPConfigurationDB(String directiveName, String source, String isEditable) throws Exception {
        // Inserts one CSPConfiguration row; failures are logged and reported as false rather than
        // thrown.
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
            DataObject data = persistence.constructDataObject();
            Row rw = new Row("CSPConfiguration");
            rw.set("DIRECTIVE_NAME",directiveName);
            rw.set("SOURCE",source);
            rw.set("IS_EDITABLE", isEditable);
            data.addRow(rw);
            persistence.add(data);
            return true;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Failure while adding record in addToCSPConfigurationDB", e);
        }
        return false;
    }

    @Override
    public String alterCSPConfigurationForID(String id, String directiveName, String source) throws Exception {
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
            UpdateQueryImpl updateQuery = new UpdateQueryImpl("CSPConfiguration");
            Criteria criteria1 = new Criteria(new Column("CSPConfiguration", "ID"), id, QueryConstants.EQUAL, false);
            // Only rows whose IS_EDITABLE equals 1 can change, so the ID of a non-editable
            // directive yields the no-match message instead of an update.
            Criteria criteria2 = new Criteria(new Column("CSPConfiguration", "IS_EDITABLE"), 1, QueryConstants.EQUAL, false);
            Criteria criteria = criteria1.and(criteria2);
            updateQuery.setCriteria(criteria);
            updateQuery.setUpdateColumn("DIRECTIVE_NAME",directiveName);
            updateQuery.setUpdateColumn("SOURCE",source);
            // The update count picks the message: 0 or less means no row matched.
            int result = persistence.update(updateQuery);
            if (result <= 0) {
                return "No params matches the given criteria, Please check the params id " + id + " directiveName : " + directiveName + " source : " + source;
            } else {
                return "column values updated successfully for id " + id + " directiveName : " + directiveName + " source : " + source + " result : " + result;
            }
        } catch (Exception e) {
            // Any exception is returned as a message string instead of being thrown.
            return "Failure during update record in removeCSPConfigurationForID " + id;
        }
    }

	@Override
    public String removeCSPConfigurationForID(long id) throws Exception {
        try {
            String tableName = "CSPConfiguration";
            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
            Criteria criteria = new Criteria(new Column(tableName, "ID"),id, QueryConstants.EQUAL, false);
            // The success message is returned whether or not a row with that ID existed.
            persistence.delete(criteria);
            return "Id : " + id + " removed from CSPConfiguration";
        } catch (Exception e) {
            return "Failure during update record in removeCSPConfigurationForID " + id;
        }
    }

    @Override
    public JSONObject getCSPConfigurations() throws Exception
    {
        // Groups SOURCE values by DIRECTIVE_NAME: rows (script-src, a) and (script-src, b) give
        // {'script-src': ['a','b']}. An empty table raises 'No Directive found', which the catch
        // wraps, like any other failure, in a new exception with that cause.
        JSONObject sourcesJson = new JSONObject();
        Connection conn = null;
        try
        {
            DataObject dataObject = getDataObjectOfCSPConfigurations();
            if (dataObject.isEmpty()) {
                throw new Exception("No Directive found");
            }
            Iterator iter = dataObject.getRows("CSPConfiguration");
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                String directive = String.valueOf(row.get("DIRECTIVE_NAME"));
                JSONArray sourcesList = new JSONArray();
                if (sourcesJson.has(directive)) {
                    sourcesList = (JSONArray) sourcesJson.get(directive);
                }
                sourcesList.put(row.get("SOURCE"));
                sourcesJson.put(directive, sourcesList);
            }
            return sourcesJson;
        } catch (Exception e) {
            throw new Exception("Exception while fetching details from CSPConfiguration", e);
        } finally {
            if(conn != null)
            {
                try
                {
                    conn.close();
                }catch(Exception e)
                {
                    LOGGER.log(Level.WARNING, "Exception while closing statement in getCSPConfigurations method ",e);
                }
            }
        }
    }

    @Override
    public JSONObject getCSPConfigurationsAlongWithID() throws Exception
    {
        // Same grouping but keeps IDs: rows (script-src, ID 1, a) and (script-src, ID 2, b) give
        // {'script-src': {'1':'a','2':'b'}}, pairing each source with the ID that
        // alterCSPConfigurationForID and removeCSPConfigurationForID take.
        JSONObject sourcesJson = new JSONObject();
        Connection conn = null;
        try
        {
            DataObject dataObject = getDataObjectOfCSPConfigurations();
            if (dataObject.isEmpty()) {
                throw new Exception("No Directive found");
            }
            Iterator iter = dataObject.getRows("CSPConfiguration");
            while (iter.hasNext()) {
                Row row = (Row) iter.next();
                String directive = String.valueOf(row.get("DIRECTIVE_NAME"));
                JSONObject idVsSourceJson = new JSONObject();
                if (sourcesJson.has(directive)) {
                    idVsSourceJson = (JSONObject) sourcesJson.get(directive);
                }
                idVsSourceJson.put(String.valueOf(row.get("ID")), row.get("SOURCE"));
                sourcesJson.put(directive, idVsSourceJson);
            }
            return sourcesJson;
        } catch (Exception e) {
            throw new Exception("Exception while fetching details from CSPConfiguration", e);
        } finally {
            if(conn != null)
            {
                try
                {
                    conn.close();
                }catch(Exception e)
                {
                    LOGGER.log(Level.WARNING, "Exception while closing statement in getCSPConfigurations method ",e);
                }
            }
        }
    }
    
    @Override
    public long getMinTimeInIndexStage(String serviceName, String storeName) throws Exception {
        // Returns the smallest CHANGE_TIME among the store's index-operation rows; errors are
        // logged and rethrown. It uses api.getConnection rather than the slave connection.
        Connection connection = null;
        ResultSet resultSet = null;
        try {
            String idxOprsTblName = SearchGridUtil.getIdxOprsTblName(serviceName);
            connection = RelationalAPI.getInstance().getConnection();
            // When the store is enabled for the key '<service>-dr-search-enable', rows with
            // IS_PROCESSED_IN_MAIN = 1 are searched, otherwise rows with 0.
            String isProcessedInMainKey = SearchGridUtil.checkStoreNameEnabled(storeName,serviceName+ "-dr-search-enable") ? "IS_PROCESSED_IN_MAIN = 1" : "IS_PROCESSED_IN_MAIN = 0";
            String sqlString = "SELECT MIN(CHANGE_TIME) FROM " + idxOprsTblName + " WHERE STORE_NAME = ? AND " + isProcessedInMainKey;
            PreparedStatement preparedStatement = connection.prepareStatement(sqlString);
            // storeName is bound as a parameter; only the table name and the fixed condition are
            // spliced into the SQL.
            preparedStatement.setString(1, storeName);
            resultSet = preparedStatement.executeQuery();
            if( resultSet.next( ) ){
                // MIN over no rows still returns one row holding SQL NULL, and JDBC getLong reads
                // NULL as 0, so a store with no pending rows gets 0; the -1 below applies only if
                // no row comes back.
                return resultSet.getLong( 1 ) ;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting minimum time for service and store", e);
            throw e;
        } finally {
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while closing resultset in getMinTime method ", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while closing connection in getMinTime method ", e);
                }
            }
        }
        return -1;
    }

    @Override
    public long getMinTimeInCrawlStage(String serviceName, String storeName) throws Exception {
        // Crawl-stage counterpart: MIN(RECEIVED_TIME) over change-collector rows whose configured
        // store-name column equals storeName, with the same 0-for-no-rows behaviour and rethrow on
        // error.
        Connection connection = null;
        ResultSet resultSet = null;
        try {
            String chgCollTblName = SearchGridUtil.getChgCollTblName(serviceName);
            connection = RelationalAPI.getInstance().getConnection();
            String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
            String sqlString = "SELECT MIN(RECEIVED_TIME) FROM " + chgCollTblName + " WHERE " + storeNameKey + " = ?";
            PreparedStatement preparedStatement = connection.prepareStatement(sqlString);
            preparedStatement.setString(1, storeName);
            resultSet = preparedStatement.executeQuery();
            if( resultSet.next( ) ){
                return resultSet.getLong( 1 ) ;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting minimum time for service and store", e);
            throw e;
        } finally {
            if (resultSet != null) {
                try {
                    resultSet.close();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while closing resultset in getMinTime method ", e);
                }
            }
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "Exception while closing connection in getMinTime method ", e);
                }
            }
        }
        return -1;
    }

    public DataObject getDataObjectOfCSPConfigurations() throws Exception{
        // Reads all CSPConfiguration rows with every column; both CSP readers above build their
        // JSON from this DataObject.
        ReadOnlyPersistence persistence = (ReadOnlyPersistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("CSPConfiguration")); //No I18N
        selectQuery.addSelectColumn(new Column("CSPConfiguration", "*")); //No I18N
        return persistence.get(selectQuery);
    }
}
