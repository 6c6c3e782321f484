/*
 * Tracks offline reindex work as rows of the OfflineProcessingState table, and separately drains
 * the BulkUpdateIndexOperations queue. A reindex begins as a row inserted by
 * addToProcessStateTable, whose generated ID later serves as the offline row ID. The update
 * methods then move its PROCESSING_STATE forward: handleParsingCompletedAccounts hands rows whose
 * parsing is done to the indexing or DR stage and clears their operation locks, and the remove and
 * clear methods delete the row at the end. Locks are released by the OFFLINE_ID stamped on
 * index-operation rows when a per-service flag allows, otherwise by change ID, and the matching
 * Redis lock tables are cleared for one scope or for every scope. handleBulkUpdateChanges
 * repeatedly picks the oldest aged store in the bulk queue, merges its criteria changes per
 * service, module and criteria, enqueues one index operation per group and deletes the consumed
 * rows.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.CrawlAndIndexBean;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.bean.ParserBean;
import com.adventnet.zoho.search.migration.SelfReindexHandler;
import com.adventnet.zoho.search.offline.OfflineIndexTokenMgmtBean;
import com.adventnet.zoho.search.offline.OfflineIndexUtil;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.ChangeCollectorUtil;
import com.adventnet.zoho.search.util.DBUtil;
import com.adventnet.zoho.search.util.FrameworkRedisUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.OfflineDebugUtil;
import com.adventnet.zoho.search.util.OfflineStatsBeanImpl;
import com.adventnet.zoho.search.util.ParserUtil;
import com.adventnet.zoho.search.util.RedisLock;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;
import com.adventnet.zoho.search.util.ZSPreparedStatement;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Holds no per-instance state beyond the static logger, so every method works only on the database
 * tables, Redis lock tables and helper utilities it reaches through lookups; callers may share one
 * instance.
 */
public class OfflineChangeBeanImpl implements OfflineChangeBean {

	private static final Logger LOGGER = Logger.getLogger(OfflineChangeBeanImpl.class.getName());

	/**
	 * Applies one column assignment to every OfflineProcessingState row matching the caller's
	 * criteria in a single update query; handleLongTimeStartChangeReindexChanges and
	 * updateLastNotifyTimeForReindex build their criteria and delegate here, so the criteria
	 * decides how many rows change, from none to the whole table.
	 */
	@Override
	public void updateParserProcessingTable(Criteria criteria, String columnName, Object value)
	throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		UpdateQueryImpl updateQuery = new UpdateQueryImpl("OfflineProcessingState");
		updateQuery.setCriteria(criteria);
		updateQuery.setUpdateColumn(columnName, value);
		persistence.update(updateQuery);
	}

	/**
	 * Inserts one OfflineProcessingState row over a raw JDBC connection, rather than through
	 * Persistence, so that the database-generated ID can be read back and returned. Callers later
	 * use that ID as the offline row ID for lock removal and state updates. Any failure propagates
	 * after the statement and connection are closed; the method never returns the initial -1,
	 * because an insert that yields no key throws instead.
	 */
	@SuppressWarnings("finally")
	@Override
	public long addToProcessStateTable(String serviceName, String storeName, String moduleId, 
			int processingState, int failedState, int changeType, 
			String filePath,  String blockID, String fileID,
			long changeID, long changesCount) throws Exception{
		long changeTime = System.currentTimeMillis();
		// The shard lock name is stored in SHARD_NAME so later queries, such as the live-indexing
		// lookup, can filter by shard; when no shard-specific lock name exists the store name
		// itself is used, so SHARD_NAME is never null for rows written here.
		String shardName = ShardWiseIndexingUtil.getIndexLockNameForInsert(serviceName, storeName, moduleId);
		shardName = shardName == null ? storeName : shardName;
		long offlineID=-1l;
		Connection con = null;
		ZSPreparedStatement zsPreparedStatement = null;
		String preparedInsertStr;
		try {
			RelationalAPI rel = RelationalAPI.getInstance();
			con = rel.getConnection();
			TableDefinition tabDef = DBUtil.getTableDefination("OfflineProcessingState", "zohosearch");
			// The names list and the values array below are matched by position: the value at
			// index i is bound to the column at index i, so adding or reordering a column requires
			// the same change in both places.
			ArrayList<String> columnNamesList = new ArrayList();
			Collections.addAll(columnNamesList,new String[]{ "SERVICE_NAME", "STORE_NAME","SHARD_NAME","PROCESSING_STATE","FAILED_STATE","CHANGE_TIME","MODULE_ID", "CHANGE_TYPE","FILE_PATH", "BLOCK_ID", "FILE_ID","CHANGE_ID","CHANGES_COUNT","LAST_NOTIFIED_TIME"});
			// CHANGE_TIME and LAST_NOTIFIED_TIME both start at the same insertion time, so the
			// long-running start-change check counts from the insert until the first notify
			// refreshes LAST_NOTIFIED_TIME. moduleId must be numeric, or Long.parseLong throws
			// before any insert; changesCount is narrowed to int, so values beyond int range wrap.
			Object[] columnValues = {serviceName,storeName,shardName,processingState,failedState,changeTime,Long.parseLong(moduleId),changeType,filePath,blockID,fileID,changeID,(int)changesCount,changeTime};

			// The insert prefix is built from the table definition with the auto-increment column
			// list passed in, and the statement asks for generated keys so the new ID can be read
			// after execution.
			List<String> colAutoIncrColList = ChangeCollectorUtil.getAutoIncrementedColumns(con, "OfflineProcessingState");
			preparedInsertStr = ChangeCollectorUtil.getInsertQueryPrefix(tabDef, new ArrayList<String>(columnNamesList),colAutoIncrColList);
			PreparedStatement preparedStatement = con.prepareStatement(preparedInsertStr,Statement.RETURN_GENERATED_KEYS);
			zsPreparedStatement = new ZSPreparedStatement(preparedStatement);

			// Each value is bound through RelationalAPI with the SQL type the table definition
			// gives for its column, so conversion follows the schema rather than the Java type of
			// the value; JDBC parameters are 1-based, hence columnIdx+1.
			for(int columnIdx = 0;columnIdx < columnNamesList.size() ; columnIdx++) {
				String columnName = columnNamesList.get(columnIdx);
				int columnType = tabDef.getSQLType(columnName);
				Object col = columnValues[columnIdx];

				rel.setValue(zsPreparedStatement.getPreparedstatement(), columnIdx+1, columnType, col);
			}
			// A batch of exactly one row is executed, and the generated keys are read from that
			// batch right afterwards.
			zsPreparedStatement.addBatch();
			zsPreparedStatement.executeBatch();

			long[] idValuesSet = zsPreparedStatement.getGeneratedKeys();
			// Only the first generated key is taken because exactly one row was inserted; an empty
			// key array is treated as an error even though the insert itself succeeded.
			if(idValuesSet.length != 0)
			{
				offlineID =idValuesSet[0];
			}else{
				throw new IllegalStateException("Unable to retrieve generated OfflineProcessingState ID after successful insert for service " + serviceName+ ", store name " + storeName + ", moduleId " + moduleId);
			}
		} catch (Exception e){
			throw e;
		} finally {
			try{
				if(zsPreparedStatement != null){
					zsPreparedStatement.close();
				}
			}catch (Exception e){
				LOGGER.log(Level.SEVERE," Exception while closing preparedStatement",e);
			}
			try{
				if(con != null){
					con.close();
				}
			} catch (Exception e){
				LOGGER.log(Level.SEVERE, " Exception while closing connection",e);
			}
		}
		LOGGER.log(Level.INFO,"Offline changes added in OfflineProcessingState for service {0} and storeName {1} and moduleId {2} and processingState {3} fileID {4} filePath {5} changeType {6} ",new Object[]{serviceName,storeName,moduleId, processingState,fileID,filePath,changeType});
		return offlineID;
	}

	/**
	 * Reports the first OfflineProcessingState row for a store across all services, as a map of
	 * strings. The returned serviceName comes from the row itself. On no match, or on any
	 * exception, which is logged, the result is an empty map, so callers must handle missing keys.
	 */
	@Override
	public HashMap<String,String> getOfflineStatusForAccount(String account) {
		HashMap<String,String> accountDetails = new HashMap<String,String>();
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
			SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
			selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
			Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), account, 0);
			selectQuery.setCriteria(criteria);

			DataObject dataObject = persistence.get(selectQuery);
			if(!dataObject.isEmpty()) {
				Row firstRow = dataObject.getFirstRow("OfflineProcessingState");
				// String concatenation turns a null column into the text "null", so absent values
				// appear as "null" in the map rather than as Java nulls.
				String serviceName = ""+ firstRow.get("SERVICE_NAME");
				String processState = ""+ firstRow.get("PROCESSING_STATE");
				String failedState = ""+ firstRow.get("FAILED_STATE");
				String parsingRecordCount = ""+ firstRow.get("PARSING_STAGE_RECORD_COUNT");
				String changesCount = ""+ firstRow.get("CHANGES_COUNT");
				String lastNotifiedTime = null;
				String lastNotifiedTimeInMillis = ""+ firstRow.get("LAST_NOTIFIED_TIME");
				String startChangeTime = null;
				// Times are rendered in the JVM default time zone, using a local SimpleDateFormat
				// per call so no formatter instance is shared. If either value is not numeric, for
				// example a null CHANGE_TIME giving "null", parseLong throws and both fields fall
				// back to their raw text. A value of 0 formats as the epoch.
				try {
					SimpleDateFormat SdfwithTimeZone = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z");
					startChangeTime = SdfwithTimeZone.format(Long.valueOf(Long.parseLong(""+ firstRow.get("CHANGE_TIME"))));
					lastNotifiedTime = SdfwithTimeZone.format(Long.valueOf(Long.parseLong(""+ firstRow.get("LAST_NOTIFIED_TIME"))));
				} catch (NumberFormatException e) {
					startChangeTime = ""+ firstRow.get("CHANGE_TIME");
					lastNotifiedTime = ""+ firstRow.get("LAST_NOTIFIED_TIME");
				}
				accountDetails.put("serviceName", serviceName);
				accountDetails.put("processState", processState);
				accountDetails.put("failedState", failedState);
				accountDetails.put("startChangeTime", startChangeTime);
				accountDetails.put("recordCount", parsingRecordCount);
				accountDetails.put("lastNotifiedTime", lastNotifiedTime);
				// The raw millisecond text is kept beside the formatted time because
				// handleDuplicateReindexChange parses this key back into a long for its age check.
				accountDetails.put("lastNotifiedTimeInMilliSeconds", lastNotifiedTimeInMillis);
				accountDetails.put("changesCount", changesCount);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while executing the select query in getOfflineStatusForAccount method ", e);
		}
		return accountDetails;
	}

	/**
	 * Same lookup narrowed to one service, with no module or file filter; delegates with both
	 * optional filters null.
	 */
	@Override
	public HashMap<String,String> getOfflineStatusForAccount(String serviceName,String account) {
		return getOfflineStatusForAccount(serviceName, account, null, null);
	}

	/**
	 * Narrows the lookup by store and service, plus module and file ID when those are non-null and
	 * non-empty. Only the first matching row is reported, with the same string conversions and
	 * date fallback as the store-only variant. Exceptions are logged and yield an empty map, which
	 * handleDuplicateReindexChange then reads key by key.
	 */
	@Override
	public HashMap<String,String> getOfflineStatusForAccount(String serviceName,String account,String moduleID,String fileID) {
		HashMap<String,String> accountDetails = new HashMap<String,String>();
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
			SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
			selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
			Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), account, 0);
			criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0));
			// Empty or null module and file IDs leave the criteria unchanged, so passing "" widens
			// the match to every module or file of the store.
			if(moduleID != null && ! moduleID.equalsIgnoreCase("")){
				criteria = criteria.and(Column.getColumn("OfflineProcessingState", "MODULE_ID"), moduleID, 0);
			}
			if(fileID != null && ! fileID.equalsIgnoreCase("")){
				criteria = criteria.and(Column.getColumn("OfflineProcessingState", "FILE_ID"), fileID, 0);
			}
			selectQuery.setCriteria(criteria);

			DataObject dataObject = persistence.get(selectQuery);
			if(!dataObject.isEmpty()) {
				Row firstRow = dataObject.getFirstRow("OfflineProcessingState");
				String processState = ""+ firstRow.get("PROCESSING_STATE");
				String failedState = ""+ firstRow.get("FAILED_STATE");
				String parsingRecordCount = ""+ firstRow.get("PARSING_STAGE_RECORD_COUNT");
				String changesCount = ""+ firstRow.get("CHANGES_COUNT");
				String lastNotifiedTime = null;
				String lastNotifiedTimeInMillis = ""+ firstRow.get("LAST_NOTIFIED_TIME");
				String startChangeTime = null;
				try {
					SimpleDateFormat SdfwithTimeZone = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z");
					startChangeTime = SdfwithTimeZone.format(Long.valueOf(Long.parseLong(""+ firstRow.get("CHANGE_TIME"))));
					lastNotifiedTime = SdfwithTimeZone.format(Long.valueOf(Long.parseLong(""+ firstRow.get("LAST_NOTIFIED_TIME"))));
				} catch (NumberFormatException e) {
					startChangeTime = ""+ firstRow.get("CHANGE_TIME");
					lastNotifiedTime = ""+ firstRow.get("LAST_NOTIFIED_TIME");
				}
				// Unlike the store-only variant, serviceName here is the caller's argument, not
				// the column value.
				accountDetails.put("serviceName", serviceName);
				accountDetails.put("processState", processState);
				accountDetails.put("failedState", failedState);
				accountDetails.put("startChangeTime", startChangeTime);
				accountDetails.put("recordCount", parsingRecordCount);
				accountDetails.put("lastNotifiedTime", lastNotifiedTime);
				accountDetails.put("lastNotifiedTimeInMilliSeconds", lastNotifiedTimeInMillis);
				accountDetails.put("changesCount", changesCount);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while executing the select query in getOfflineStatusForAccount method ", e);
		}
		return accountDetails;
	}

	/**
	 * Answers whether a row for this service, store and module currently sits in the
	 * START_CHANGE_RECEIVED state; any match gives true and no row gives false. Query failures
	 * propagate to the caller.
	 */
	@Override
	public boolean isStartChangeReceived(String serviceName, String storeName, String moduleId, String fileID) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
		selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
		Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), storeName, 0);
		criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0));
		criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "MODULE_ID"), moduleId, 0));
		// A file ID made only of whitespace is ignored, so such a call checks every file of the
		// module.
		if(fileID != null && !fileID.trim().isEmpty() ) {
			criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "FILE_ID"), fileID, 0));
		}
		criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "PROCESSING_STATE"), SearchGridConstants.START_CHANGE_RECEIVED, 0));
		selectQuery.setCriteria(criteria);
		DataObject dataObject = persistence.get(selectQuery);
		if(dataObject.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Fills the caller's jsonObject with a REINDEX_STATUS object keyed by module ID, one entry per
	 * OfflineProcessingState row of the store and service, holding stage label, received time,
	 * total record count and, for failed rows, an error message. Nothing is added when no row
	 * matches, and exceptions are only logged, so the caller's object may be left partly filled or
	 * untouched.
	 */
	@Override
	public void getOfflineStatusForAccountModuleId(String serviceName,String account,JSONObject jsonObject) {
		JSONObject reIndexJsonObject = new JSONObject();
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
			SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
			selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
			Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), account, 0);
			criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0));
			selectQuery.setCriteria(criteria);
			DataObject dataObject = persistence.get(selectQuery);
			if(!dataObject.isEmpty()) {
				Iterator<Row> iterator = dataObject.getRows("OfflineProcessingState");
				while(iterator.hasNext()) {
					JSONObject moduleJsonObject = new JSONObject();
					Row row = iterator.next();
					String processState = ""+ row.get("PROCESSING_STATE");
					String failedState = ""+ row.get("FAILED_STATE");
					String changesCount = ""+ row.get("CHANGES_COUNT");
					String currentModuleId = ""+row.get("MODULE_ID");
					String startChangeTime = null;
					try {
						SimpleDateFormat SdfwithTimeZone = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss z");
						startChangeTime = SdfwithTimeZone.format(Long.valueOf(Long.parseLong(""+ row.get("CHANGE_TIME"))));
					} catch (NumberFormatException e) {
						startChangeTime = ""+ row.get("CHANGE_TIME");
					}
					// The failed-state enum is looked up for every row, but its message is added
					// only when FAILED_STATE is non-zero, so healthy modules carry no ERROR_STATUS
					// key.
					SearchGridConstants.OfflineFailedStateEnum failedStateEnum = SearchGridConstants.OfflineFailedStateEnum.getEnumFromCode(Integer.parseInt(failedState));
					moduleJsonObject.put("STAGE", getProcessingStage(Integer.parseInt(processState)));
					if(Integer.parseInt(failedState) != 0) {
						moduleJsonObject.put("ERROR_STATUS", failedStateEnum.getMessage());
					}
					moduleJsonObject.put("RECEIVED_TIME", startChangeTime);
					moduleJsonObject.put("TOTAL_RECORD", changesCount);

					// JSONObject.put replaces earlier values, so if two rows share a module ID,
					// only the last row the iterator returns is reported.
					reIndexJsonObject.put(currentModuleId, moduleJsonObject);
				}
				jsonObject.put("REINDEX_STATUS", reIndexJsonObject);
			}
		}catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while executing the select query in getOfflineStatusForAccountForServiceTeam method ", e);
		}
	}

	/**
	 * Collapses the detailed processing states into three labels, parsing, indexing and completed,
	 * for display. The two DR stages are reported as "Offline Completed", and any state not listed
	 * falls through to the enum's own message.
	 */
	private String getProcessingStage(int processState) {
		SearchGridConstants.OfflineProcessingStateEnum state = SearchGridConstants.OfflineProcessingStateEnum.getEnumFromCode(processState);
		switch(state) {
		case PARSING_BASE64_START :
		case PARSING_STAGE_START : return "Parsing Stage";

		case PARSING_NOT_INVOLVED :
		case OFFLINE_INDEX_RENAME_STAGE : 
		case REFRESH_INDEX :
		case OFFLINE_INDEXING_STAGE :return "Indexing Stage";

		case OFFLINE_COMPLETED :
		case OFFLINE_INDEX_DR_RENAME_STAGE :
		case OFFLINE_INDEX_DR_STAGE : return "Offline Completed";

		default : return state.getMessage();

		}
	}

	/**
	 * Loops until no store in the bulk queue has rows older than the cutoff. Each pass handles one
	 * store: it fetches a bounded batch of its rows, groups them by service and by a
	 * service_store_module_criteria key, merges each group into one criteria-based index operation
	 * and then deletes the consumed row IDs. Any exception ends the whole loop and is only logged,
	 * so remaining rows wait for the next invocation.
	 */
	@Override
	public void  handleBulkUpdateChanges() throws Exception {
		try {
			boolean isChangeExists = true;
			while(isChangeExists) {
				// Settings are re-read on every pass, so a config change takes effect without a
				// restart. With the defaults, 10*60*1000 gives 600000 ms of crawl age plus a 1000
				// ms batch delay.
				int crawlChangesOlderThanTime = Integer.parseInt(SearchGridUtil.getConfValue("bulk-update-crawl-change-older-time", String.valueOf(10*60*1000)));
				int batchDelay = Integer.parseInt(SearchGridUtil.getConfValue("bulk-update-batch-delay", "1000"));
				Persistence persistence = (Persistence)BeanUtil.lookup("PurePersistenceLite","searchdb");
				String storeName = getStoreNameToProcess(persistence, crawlChangesOlderThanTime, batchDelay);
				if(storeName != null) {
					DataObject dataObject = getChanges(persistence, storeName, crawlChangesOlderThanTime);
					String tableName = "BulkUpdateIndexOperations";
					// The outer map is keyed by service and the inner LinkedHashMap by the
					// grouping key, so groups are merged in the order their first row appeared,
					// which is ascending ID because getChanges sorts by ID.
					HashMap<String,LinkedHashMap<String,ArrayList<JSONObject>>> bulkChangesMap = new HashMap<String,LinkedHashMap<String,ArrayList<JSONObject>>>();
					if(!dataObject.isEmpty()) {
						Iterator rows = dataObject.getRows(tableName);
						ArrayList<Long> changeIDList = new ArrayList<>();
						while(rows.hasNext()) {
							Row row = (Row)rows.next();
							long changeId = (Long)row.get("ID");
							changeIDList.add(changeId);
							String serviceName = ""+row.get("SERVICE_NAME");
							String moduleId = ""+row.get("MODULE_ID");
							String criteria = ""+row.get("CRITERIA");
							// The key joins four parts with underscores; for service "svc", store
							// "s1", module "12" and criteria "c" it is "svc_s1_12_c".
							// mergeBulkChanges later splits it on "_" and uses only the first
							// three parts.
							String key = serviceName+"_"+storeName+"_"+moduleId+"_"+criteria;
							String changeObjectStr = ""+row.get("CHANGE_DATA");
							JSONObject changeObject = new JSONObject(changeObjectStr);
							if(!bulkChangesMap.containsKey(serviceName)) {
								bulkChangesMap.put(serviceName, new LinkedHashMap<String,ArrayList<JSONObject>>());
							}
							LinkedHashMap<String,ArrayList<JSONObject>> changes = bulkChangesMap.get(serviceName);
							if(!changes.containsKey(key)) {
								changes.put(key, new ArrayList<JSONObject>());
							}
							changes.get(key).add(changeObject);
						}
						// Rows are deleted only after every group has been merged and enqueued; if
						// a merge throws, the loop is abandoned before the delete and those rows
						// stay queued for the next run.
						for(Map.Entry<String, LinkedHashMap<String,ArrayList<JSONObject>>> entries : bulkChangesMap.entrySet()) {
							mergeBulkChanges(entries.getValue());
						}
						Long[] changeIdArray = changeIDList.toArray(new Long[changeIDList.size()]);
						removeFromBulkUpdateQueue(changeIdArray);
					}
				}else {
					isChangeExists = false;
				}
				// The pause runs after every pass, including the final one that found no store, so
				// each invocation costs at least one sleep, 1000 ms by default.
				Thread.sleep(Integer.parseInt(SearchGridUtil.getConfValue("bulk-update-sleep-time", String.valueOf(1000))));
			}
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while processing handleBulkUpdateChanges ",e);
		}
	}
	/**
	 * Picks the store of the single oldest queue row, lowest ID, whose CHANGE_TIME is before now
	 * minus crawl age minus batch delay; returns null when none qualifies, which ends the caller's
	 * loop. With the defaults the cutoff is now minus 601000 ms. If both settings are 0 or
	 * negative, no time filter is applied and the oldest row of any age is chosen.
	 */
	private String getStoreNameToProcess(Persistence persistence, int crawlChangesOlderThanTime, int batchDelay) throws Exception {
		String tableName = "BulkUpdateIndexOperations";
		String storeNameKey = "STORE_NAME";
		long currTime = System.currentTimeMillis();
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
		selectQuery.addSelectColumn(new Column(tableName, "ID"));
		selectQuery.addSelectColumn(new Column(tableName, storeNameKey));
		selectQuery.addSortColumn(new SortColumn(new Column(tableName, "ID"), true));
		selectQuery.setRange(new Range(1, 1));
		if(crawlChangesOlderThanTime > 0 || batchDelay > 0) {
			long processChgBeforeTime = currTime - crawlChangesOlderThanTime - batchDelay;
			Criteria timecriteria = new Criteria(new Column(tableName, "CHANGE_TIME"), processChgBeforeTime, 7, false);
			selectQuery.setCriteria(timecriteria);
		}
		long start = System.currentTimeMillis();
		DataObject dataObject = persistence.get(selectQuery);
		LOGGER.log(Level.FINE,"TIme taken to getStoreNameToProcess {0}",(System.currentTimeMillis()-start));
		Iterator iterator = dataObject.getRows(tableName);
		if(iterator.hasNext()) {
			Row rw = (Row) iterator.next();
			return ""+rw.get(storeNameKey);
		}
		return null;
	}

	/**
	 * Fetches up to the configured row count, 50 by default, of one store's queued rows in
	 * ascending ID order. Only crawl age is used here, so the cutoff is now minus 600000 ms by
	 * default, one batch delay later than the cutoff that selected the store; rows between those
	 * two ages are included in the batch. Failures are logged and rethrown.
	 */
	private DataObject getChanges(Persistence persistence, String storeName, int crawlChangesOlderThanTime) throws Exception {
		LOGGER.log(Level.FINEST, " in getBulkChanges method ");
		try {

			int rowsfetched = Integer.parseInt(SearchGridUtil.getConfValue("rows-to-fetch-from-bulk-update-table", "50"));
			String tableName = "BulkUpdateIndexOperations";
			long currTime = System.currentTimeMillis();
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			selectQuery.addSelectColumn( new Column(tableName, "*"));
			selectQuery.setRange(new Range(1,rowsfetched));
			String storeNameKey = "STORE_NAME";
			Criteria criteria = new Criteria(new Column(tableName,storeNameKey), storeName, 0,false);
			if(crawlChangesOlderThanTime > 0) {
				long processChgBeforeTime = currTime - crawlChangesOlderThanTime;
				Criteria timecriteria = new Criteria(new Column(tableName, "CHANGE_TIME"), processChgBeforeTime, 7, false);
				criteria = criteria.and(timecriteria);
			}
			selectQuery.setCriteria(criteria);
			SortColumn sortColumn = new SortColumn(new Column(tableName, "ID"), true);
			selectQuery.addSortColumn(sortColumn);
			DataObject dataObject = persistence.get(selectQuery);
			LOGGER.log(Level.FINE,"TIme taken to getChanges {0}",(System.currentTimeMillis()-currTime));
			return dataObject;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception happened while getting row from Index Operations Table ", e);
			throw e;
		}
	}

	/**
	 * For each grouping key, folds every change of that group into one wrapper: each change is
	 * wrapped with chunk op type 4 and a method key derived from op type 5, then merged with the
	 * running result. Any change lacking a "criteria" field aborts the whole call with an
	 * exception, leaving the queue rows in place.
	 */
	private void mergeBulkChanges(LinkedHashMap<String,ArrayList<JSONObject>> bulkChangesMap) throws Exception {
		Iterator iter = bulkChangesMap.keySet().iterator();
		while(iter.hasNext()) {
			String key =(String) iter.next();
			ArrayList<JSONObject> changeObjectList = bulkChangesMap.get(key);
			JSONObject oldChangeObjectWrapper = null;
			for(JSONObject changeObject : changeObjectList) {
				if(changeObject.has("criteria")) {
					int methKey = SearchGridUtil.getMethodKey(SearchDFSConstants.getChunkOpType(5));
					JSONObject changeObjectWrapper = IndexEngineUtil.getChangeObjectWrapper(-1L, changeObject,4,methKey);
					JSONObject mergedChangeObjectWrapper;
					// The new wrapper is passed first and the accumulated one second; for changes
					// A, B, C in order the result is merge(C, merge(B, A)), and the first change
					// alone is used unchanged.
					if(oldChangeObjectWrapper!=null) {
						mergedChangeObjectWrapper  = IndexEngineUtil.mergeJsonObjects(changeObjectWrapper, oldChangeObjectWrapper,4);
					} else {
						mergedChangeObjectWrapper = changeObjectWrapper;
					}
					oldChangeObjectWrapper = mergedChangeObjectWrapper ;
				} else {
					throw new Exception("criteria not obtained");
				}
			}
			// The merged wrapper is expected to hold CHANGE_DATA_BLOB with CHANGE_DATA and
			// criteria inside; the criteria is copied into CHANGE_DATA so the enqueued change
			// carries it. For key "svc_s1_12_c" the operation goes to service "svc", store "s1",
			// module "12".
			if(oldChangeObjectWrapper != null) {
				JSONObject changeObj = oldChangeObjectWrapper.getJSONObject("CHANGE_DATA_BLOB");
				JSONObject changeData = changeObj.getJSONObject("CHANGE_DATA");
				changeData.put("criteria", changeObj.getJSONObject("criteria"));
				String[] key1 = key.split("_");
				addIndexOperations(key1[0],key1[1],key1[2],changeData);
			}
		}
	}

	/**
	 * Builds a single processed-change map for chunk op type 4, with the store name under both
	 * STORE_NAME and the service's configured store-name key, and "-1" under its unique-id key. It
	 * wraps that map in a CrawlStatus and hands it to the CrawlAndIndexBean for the store's insert
	 * scope and queue. Failures are logged and rethrown, which aborts the bulk batch before its
	 * rows are deleted.
	 */
	@SuppressWarnings("unchecked")
	private void addIndexOperations(String serviceName, String storeName,String moduleId,JSONObject changeObject) throws Exception {
		HashMap<String,String> changeDataObject =new HashMap<String, String>();
		try {
			String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
			String uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
			changeDataObject.put("STORE_NAME",storeName);
			changeDataObject.put("CHUNK_OP_TYPE",String.valueOf(4));
			changeDataObject.put(storeNameKey, storeName);
			changeDataObject.put(uniqueLuceneId,"-1");
			changeDataObject.put("MODULE_ID", moduleId);	
			changeDataObject.put("CHANGE_DATA", changeObject.toString());
			CrawlStatus crawlStatus = new CrawlStatus();
			crawlStatus.addProcessedChange(changeDataObject);
			CrawlAndIndexBean crawlAndIndexBean = SearchGridUtil.getCrawlAndIndexBean(serviceName, ServiceQueueUtil.getInsertScopeForStoreName(serviceName, storeName));
			crawlAndIndexBean.addIndexOperations(ServiceQueueUtil.getQueueInfoForStoreName(serviceName, storeName),crawlStatus);
		}catch(Exception ex) {
			LOGGER.log(Level.SEVERE,"Exception addIndexOperations ",ex);
			throw ex;
		}
	}

	/**
	 * Deletes the consumed queue rows by ID. Exceptions are only logged as warnings, so the bulk
	 * loop continues and those rows remain in the table, where a later pass reads them again.
	 */
	private void removeFromBulkUpdateQueue(Long[] changeIdArray) throws Exception {
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			String changeCollectorTable = "BulkUpdateIndexOperations";
			Criteria criteriaChangeColl = new Criteria(new Column(changeCollectorTable,"ID"),changeIdArray,8,false);
			persistence.delete(criteriaChangeColl);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception in remove from change collection table", ex);
		}
	}



	/**
	 * Scans up to the configured number of OfflineProcessingState rows, lowest ID first, that are
	 * in the parsing-start or parsing-not-involved state with FAILED_STATE 0. Each row whose
	 * parsing is done and whose account may be processed is passed to
	 * removeReindexLockChangeForParsingCompletedAccount, which moves it to the indexing or DR
	 * stage. Rows that do not qualify are left for the next scan. An exception from any row stops
	 * the scan for the rows after it and is logged with that row's identifiers.
	 */
	@Override
	public void handleParsingCompletedAccounts() throws Exception {
		// These are declared outside the loop so the catch block can log the store, service and
		// row ID of the row that failed.
		String storeName = "";
		String indexLockName = "";
		String serviceName = "";
		long rowId = -1L;
		String moduleId = "";
		String fileID = "";
		try {
			// The two PROCESSING_STATE conditions are joined with or, and the result is then
			// joined with FAILED_STATE 0, so rows already marked failed are never picked up here.
			Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "PROCESSING_STATE"), SearchGridConstants.PARSING_STAGE_START,
					0);

			criteria = criteria.or(Column.getColumn("OfflineProcessingState", "PROCESSING_STATE"), SearchGridConstants.PARSING_NOT_INVOLVED,
					0);

			criteria = criteria.and(Column.getColumn("OfflineProcessingState", "FAILED_STATE"), 0, 0);
			DataObject dataObject = getRecordsFromParserStateTbl(criteria);
			if (!dataObject.isEmpty()) {
				Iterator rows = dataObject.getRows("OfflineProcessingState");
				while (rows.hasNext()) {
					Row row = (Row) rows.next();
					serviceName = "" + row.get("SERVICE_NAME");
					storeName = "" + row.get("STORE_NAME");
					rowId = (Long) row.get("ID");
					moduleId = "" + row.get("MODULE_ID");
					fileID = (String) row.get("FILE_ID");
					// The lock name is the shard lock name when one exists, else the store name,
					// and it is the name used for overload checks and lock removal below.
					indexLockName = ShardWiseIndexingUtil.getIndexLockNameOrDefault(serviceName, storeName,moduleId,storeName);	
					long changeID = (Long) row.get("CHANGE_ID");
					long specialChangeID = (Long) row.get("SPECIAL_CHANGE_ID");
					int changeType = (Integer) row.get("CHANGE_TYPE");
					List<String> switchEnabledServicesList = ServiceQueueUtil.getGroupSwitchedServiceList();

					String scopeName  = ServiceQueueUtil.getScope(serviceName,storeName);
					ParserBean parserBean = SearchGridUtil.getParserBean(serviceName, scopeName);
					String queueInfo  = ServiceQueueUtil.getQueueInfoForScope(serviceName, scopeName);
					// All four conditions must hold: the queue is not blacklisted; the store is
					// meta-only or the parser reports this file's parsing complete; the service is
					// not in the group-switched list; and the account is not overloaded, or the
					// overload migrate lock was just taken. Short-circuiting means that lock is
					// only requested for overloaded accounts, and the finally block of the called
					// method releases it.
					if (!SearchGridUtil.isServiceBlackListed(queueInfo) && (SearchGridUtil.isMetaOnlyStoreName(serviceName, storeName) || parserBean.isOfflineFileParsingCompleted(serviceName, storeName, moduleId, fileID)) && !switchEnabledServicesList.contains(serviceName) && (!OffloadAccountsInfo.isAccountGotOverloaded(serviceName, indexLockName) || OffloadAccountsInfo.addOverloadMigrateLock(serviceName+"_"+indexLockName))) { 
						removeReindexLockChangeForParsingCompletedAccount(serviceName,scopeName,indexLockName, moduleId, changeID, changeType,fileID,rowId,specialChangeID);
						OfflineDebugUtil.addToOfflineStatsTable(serviceName, storeName, moduleId, changeType, 7, 2, fileID);
						// Dynamic parser thread allocation is removed only when isTemporary says
						// the allocation is not marked permanent.
						if(isTemporary(serviceName, storeName)) {
							ParserUtil.removeDynamicThreadAllocation(serviceName, storeName);
						}
					}

				}
			}

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while check operation and do reindex for the account {0} of service {1} rowID {2} :: Message {3}",
					new Object[] { storeName, serviceName, rowId, e.toString() });
		}
	}

	/**
	 * Resolves the first OfflineProcessingState row for a change ID and runs the same
	 * parsing-completed transition for it, with -1 as the special change ID. It returns true when
	 * no row exists and also when the transition logs a failure, because that method's boolean
	 * result is not consulted. Only an exception raised here yields false.
	 */
	@Override
	public boolean handleOldQueueParsingCompletedAccnt(long changeID,String serviceName,String indexLockName,String scopeName) throws Exception{
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
			SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
			selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));  
			Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "CHANGE_ID"), changeID, 0);
			selectQuery.setCriteria(criteria);

			DataObject dataObject = persistence.get(selectQuery);
			if(!dataObject.isEmpty()) {  
				Iterator rows = dataObject.getRows("OfflineProcessingState");
				if(rows.hasNext()) {
					Row row = (Row) rows.next();
					long rowId = (Long) row.get("ID");
					String moduleId = ""+ row.get("MODULE_ID");
					String fileID = (String) row.get("FILE_ID");
					int changeType = (Integer) row.get("CHANGE_TYPE");
					removeReindexLockChangeForParsingCompletedAccount(serviceName,scopeName,indexLockName, moduleId, changeID, changeType,fileID,rowId,-1L);
					LOGGER.log(Level.INFO, "MultiQueue :: handleOldQueueParsingCompletedAccnt {0} for the serviceName {1} changeID {2} ",new Object[] {indexLockName, serviceName, changeID});
				}
			}
			return true;
		} catch(Exception ex) {
			LOGGER.log(Level.SEVERE,"MultiQueue :: Exception while processing oldQueue Reindex changes ",ex);    
			return false;
		}

	}

	/**
	 * Moves one parsing-completed row to its next stage. It first clears duplicate inserts, except
	 * for change type 31, and removes operation locks, by OFFLINE_ID when possible, otherwise by
	 * change ID. It then sets the row to the DR or the indexing stage, marks the migration as
	 * offline reindex started, and clears the parser locks of the chosen lock table. On any
	 * exception the row's PROCESSING_STATE gets the failure code and false is returned; the
	 * overload migrate lock is released in every case.
	 */
	private boolean removeReindexLockChangeForParsingCompletedAccount(String serviceName, String scopeName, String indexLockName, String moduleId, long changeID, int changeType, String fileID, long offlineRowId, long specialChangeID) throws Exception {
		try {
			IndexBean indexBean = ShardWiseIndexingUtil.getIndexBeanBasedOnAccountType(ShardWiseIndexingUtil.getStoreName(indexLockName),serviceName,scopeName,true);
			Set<String> parserLockNames = new LinkedHashSet<String>();
			parserLockNames.add(indexLockName);
			if(changeType != 31){
				// Integer.MAX_VALUE is passed as the bound, so duplicate handling is not limited
				// to a smaller range of entries.
				indexBean.handleDuplicateInsert(serviceName, indexLockName,moduleId, Integer.MAX_VALUE);
			}
			boolean isOverloadedAccount = OffloadAccountsInfo.isAccountGotOverloaded(serviceName, indexLockName);
			// Lock names found through OFFLINE_ID join the main lock name, so the parser-lock
			// cleanup below covers every shard whose index-operation row carried this offline ID.
			Set<String> lockNamesFromOfflineId = removeOperationLockRowsByOfflineId(serviceName, offlineRowId);
			parserLockNames.addAll(lockNamesFromOfflineId);
			boolean isRemovedByOfflineId = !lockNamesFromOfflineId.isEmpty();
			// Fallback when nothing was removed by offline ID: overloaded accounts first drop the
			// lock from the separate database using the special change ID, then every account
			// drops it from its scope's IndexBean using the regular change ID.
			if(!isRemovedByOfflineId) {
				if(isOverloadedAccount) {
					indexBean = (IndexBean) BeanUtil.lookup("IndexBean",OffloadAccountsInfo.SEPARATEDB);
					indexBean.removeOperationLockFromDB(serviceName,indexLockName,specialChangeID);
				}
				indexBean = (IndexBean)BeanUtil.lookup("IndexBean",scopeName);
				indexBean.removeOperationLockFromDB(serviceName,indexLockName,changeID);
			}
			// The DR path is taken only for change types 7, 16, 41 and 45, and only when the store
			// derived from the lock name appears in the comma-separated main-reindex-skip-accounts
			// setting; for a setting "a1,a2" only stores "a1" and "a2" qualify.
			if((changeType == 7 || changeType == 16 || changeType == 41 || changeType == 45) && Arrays.asList(SearchGridUtil.getConfValue("main-reindex-skip-accounts", "").split(",")).contains(ShardWiseIndexingUtil.getStoreName(indexLockName))) {
				updateParserProcessingTable(offlineRowId, "PROCESSING_STATE", SearchGridConstants.OFFLINE_INDEX_DR_STAGE);
				IndexMigrationUtil.updateIndexMigrationInfoStatus(serviceName, indexLockName, moduleId, fileID, SelfReindexHandler.SelfReindexMigrationStatusEnum.OFFLINE_REINDEX_STARTED.getValue());
				String drIndexLockTableName = SearchGridUtil.getDRIndexLockTableName(serviceName);
				// When locks were removed by offline ID, parser locks are cleared in every
				// possible scope, since the removed rows may have come from several scopes;
				// otherwise only the current scope is cleared.
				removeOfflineParserLocks(serviceName, scopeName, drIndexLockTableName, true, parserLockNames, isRemovedByOfflineId);
			}else {
				updateParserProcessingTable(offlineRowId, "PROCESSING_STATE", SearchGridConstants.OFFLINE_INDEXING_STAGE);
				IndexMigrationUtil.updateIndexMigrationInfoStatus(serviceName, indexLockName, moduleId, fileID, SelfReindexHandler.SelfReindexMigrationStatusEnum.OFFLINE_REINDEX_STARTED.getValue());
				String indexOpLockTableName = SearchGridUtil.getIndexOperationsLockTableName(serviceName);
				removeOfflineParserLocks(serviceName, scopeName, indexOpLockTableName, false, parserLockNames, isRemovedByOfflineId);
			}
			LOGGER.log(Level.INFO,"User {0} and service {1} for the module {2} file ID - {3} offline reindex parsing stage completed, offline parsing lock removed",new Object [] {indexLockName,serviceName,moduleId,fileID});
		}catch(Exception e) {
			// The failure code is written into PROCESSING_STATE, not FAILED_STATE, and this update
			// runs outside the try, so an exception here propagates to the caller.
			updateParserProcessingTable(offlineRowId, "PROCESSING_STATE", SearchGridConstants.FAILED_DURING_HANDLE_PARSING_COMPLETED_ACCOUNTS);
			LOGGER.log(Level.SEVERE, "Exception while check and remove index lock while offline reindex ",e);
			return false;
		} finally {
			// Runs even when the migrate lock was never taken, for accounts that are not
			// overloaded and for callers such as handleOldQueueParsingCompletedAccnt.
			OffloadAccountsInfo.removeFromOverloadMigrateLockTable(serviceName+"_"+indexLockName);
		}
		return true;
	}

	/**
	 * Per-service switch read from a key built from the service name, for service "svc" the key
	 * "svc-enable-offline-id-lock-removal"; a missing setting means false, so removal by offline
	 * ID is off by default.
	 */
	private boolean isOfflineIdLockRemovalEnabled(String serviceName) throws Exception {
		return Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-enable-offline-id-lock-removal", "false"));
	}

	/**
	 * Returns the lock names of index-operation rows removed by OFFLINE_ID across all of the
	 * service's scopes. It never returns null: the set is empty when the ID is not positive, when
	 * the service flag is off, or when no scope had matching rows. Callers treat an empty set as
	 * the signal to fall back to removal by change ID.
	 */
	private Set<String> removeOperationLockRowsByOfflineId(String serviceName, long offlineRowId) throws Exception {
		Set<String> parserLockNames = new LinkedHashSet<String>();
		if(offlineRowId <= 0L || !isOfflineIdLockRemovalEnabled(serviceName)) {
			return parserLockNames;
		}
		for(String currScopeName : ServiceQueueUtil.getAllPossibleScopeList(serviceName)) {
			Set<String> lockNamesFromOfflineId = removeOperationLockFromDBByOfflineId(serviceName, offlineRowId, currScopeName);
			if(lockNamesFromOfflineId != null) {
				parserLockNames.addAll(lockNamesFromOfflineId);
			}
		}
		return parserLockNames;
	}

	/**
	 * Removes index-operation rows tagged with the offline row ID and then clears the parser locks
	 * of every name found, across all scopes. It returns false without touching any lock when
	 * nothing was removed, including when the service flag is off. The scope argument "searchdb"
	 * is ignored because cleanup spans all scopes.
	 */
	@Override
	public boolean removeOfflineIdLockChangesAndLocks(String serviceName, long offlineRowId, String lockTableName, boolean isDrLock) throws Exception {
		Set<String> parserLockNames = removeOperationLockRowsByOfflineId(serviceName, offlineRowId);
		if(parserLockNames.isEmpty()) {
			return false;
		}
		removeOfflineParserLocks(serviceName, "searchdb", lockTableName, isDrLock, parserLockNames, true);
		return true;
	}

	/**
	 * Within one scope, finds index-operation rows with this OFFLINE_ID and CHUNK_OP_TYPE tested
	 * against the values 8 and 30, collects their lock names, and deletes them. It returns null,
	 * not an empty set, for a non-positive ID or when no row matches, so callers must check for
	 * null.
	 */
	private Set<String> removeOperationLockFromDBByOfflineId(String serviceName, long offlineRowId, String scopeName) throws Exception {
		if(offlineRowId <= 0L) {
			return null;
		}
		String idxOprTbl = SearchGridUtil.getIdxOprsTblName(serviceName);
		Criteria criteria = new Criteria(Column.getColumn(idxOprTbl, "OFFLINE_ID"), offlineRowId, 0);
		// The same criteria object drives both the select and the delete, so the names collected
		// match the rows deleted, apart from rows inserted between the two statements.
		criteria = criteria.and(new Criteria(Column.getColumn(idxOprTbl, "CHUNK_OP_TYPE"), new int[]{8, 30}, 8));
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", scopeName);
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(idxOprTbl));
		selectQuery.addSelectColumn(Column.getColumn(idxOprTbl, "*"));
		selectQuery.setCriteria(criteria);
		DataObject dataObject = persistence.get(selectQuery);
		if(dataObject.isEmpty()) {
			LOGGER.log(Level.INFO, "No operation lock found by OFFLINE_ID for service {0}, offlineRowId {1}", new Object[]{serviceName, offlineRowId});
			return null;
		}
		Set<String> parserLockNames = new LinkedHashSet<String>();
		Iterator rows = dataObject.getRows(idxOprTbl);
		while(rows.hasNext()) {
			Row row = (Row) rows.next();
			// SHARD_NAME is preferred and STORE_NAME used when it is null; a row with neither
			// contributes no name but is still deleted.
			Object shardName = row.get("SHARD_NAME");
			if(shardName == null) {
				shardName = row.get("STORE_NAME");
			}
			if(shardName != null) {
				parserLockNames.add(String.valueOf(shardName));
			}
		}
		DeleteQueryImpl deleteQuery = new DeleteQueryImpl(idxOprTbl);
		deleteQuery.setCriteria(criteria);
		persistence.delete(deleteQuery);
		LOGGER.log(Level.INFO, "Removed operation lock rows by OFFLINE_ID for service {0}, offlineRowId {1}, lockNames {2}", new Object[]{serviceName, offlineRowId, parserLockNames});
		return parserLockNames;
	}

	/**
	 * For every lock name and every chosen scope, clears the offline parser lock in the database
	 * lock table and in the Redis lock table of that scope. The Redis table is the DR one or the
	 * index-operations one depending on isDrLock. For 2 lock names and 3 scopes this makes 6
	 * removal calls.
	 */
	private void removeOfflineParserLocks(String serviceName, String scopeName, String lockTableName, boolean isDrLock, Set<String> parserLockNames, boolean shouldCleanupAllScopes) throws Exception {
		Set<String> scopeNames = new LinkedHashSet<String>();
		if(shouldCleanupAllScopes) {
			scopeNames.addAll(ServiceQueueUtil.getAllPossibleScopeList(serviceName));
		}else {
			scopeNames.add(scopeName);
		}
		for(String parserLockName : parserLockNames ) {
			for(String parserLockScopeName : scopeNames) {
				String redisLockTableName = isDrLock ? SearchGridUtil.getDRIndexRedisLockTableName(serviceName, parserLockScopeName) : SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, parserLockScopeName);
				IndexOperationLock.removeOfflineParserLock(serviceName, lockTableName, redisLockTableName, parserLockName);
			}
		}
	}

	/**
	 * Sets one integer column of the single OfflineProcessingState row with this ID; used to
	 * record stage changes and failure codes during the parsing-completed transition.
	 */
	private void updateParserProcessingTable(long rowId, String columnName, int status) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		UpdateQueryImpl updateQuery = new UpdateQueryImpl("OfflineProcessingState");
		Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "ID"), rowId, 0);
		updateQuery.setCriteria(criteria);
		updateQuery.setUpdateColumn(columnName, status);
		persistence.update(updateQuery);
	}

	/**
	 * For every indexing-enabled service and each of its scopes, asks that scope's ParserBean to
	 * move long-running parsing files into failed rows. Scopes with a blacklisted queue are
	 * skipped. A failure in one service is logged and the next service continues, but the
	 * remaining scopes of the failing service are skipped.
	 */
	@Override
	public void addLongTimeParsingFilesInFailedRows() throws Exception {
		List servicesList = SearchGridUtil.getIndexingEnabledServices();
		for(Object serviceNameObj : servicesList) {
			try {
				String serviceName = (String)serviceNameObj;
				List<String> scopeList = ServiceQueueUtil.getScopeList(serviceName, null);
				for(int i = 0 ; i< scopeList.size(); i++) {
					String scopeName  = scopeList.get(i);
					String queueInfo  = ServiceQueueUtil.getQueueInfoForScope(serviceName,scopeName);
					// A scope is processed when its service is not a meta-check service, or when
					// it is one that involves vectors.
					if(!SearchGridUtil.isServiceBlackListed(queueInfo) && (!SearchGridUtil.isMetaCheck(serviceName) || VectorizerUtil.isVectorInvolvedService(serviceName))) {
						ParserBean parserBean = SearchGridUtil.getParserBean(serviceName, scopeName);
						parserBean.addLongTimeParsingFilesInFailedRows(serviceName);
					}
				}
			} catch(Exception ex) {
				LOGGER.log(Level.SEVERE, "Exception while adding long time parsing files in failed rows for service "+serviceNameObj, ex);
			}
		}
	}

	/**
	 * Delegates with DR disabled and processState 2, so the row is deleted after the audit check.
	 */
	@Override
	public void removeOfflineProcessingState(String serviceName, String storeName, int chunkOpTypeInt, String moduleId, String fileId, long indexDuration) throws Exception {
		removeOfflineProcessingState(serviceName, storeName, chunkOpTypeInt, moduleId, fileId, indexDuration, false, 2);
	}

	/**
	 * Finishes an offline reindex: looks up the matching OfflineProcessingState row and may write
	 * an OFFLINE_COMPLETED audit entry with its change count and time. Unless DR is enabled, it
	 * deletes the row and its stats entry, and for types 41 and 45 the reindex token. Does nothing
	 * when no row matches.
	 */
	@Override
	public void removeOfflineProcessingState(String serviceName, String storeName, int chunkOpTypeInt, String moduleId, String fileId, long indexDuration, boolean isDrEnabled,int processState) throws Exception {
		LOGGER.log(Level.INFO, "Offline :: inside removeOfflineProcessingState method storename ==== {0} fileID === {1} ==== serviceName {2} ===== moduleid {3} ===== chunkOpTypeInt {4}", new Object[] {storeName, fileId, serviceName, moduleId, chunkOpTypeInt});
		OfflineStatsBeanImpl offlineStatsBeanImpl = new OfflineStatsBeanImpl();
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
		selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
		Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), storeName, 0);
		criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0));
		// Only change types 16, 31, 45 and 41 keep the caller's module ID; every other type is
		// matched with module "-1". A type 7 call for module "123" therefore looks up module "-1".
		moduleId = (chunkOpTypeInt != 16 && chunkOpTypeInt != 31 && chunkOpTypeInt != 45 && chunkOpTypeInt != 41) ? "-1" : moduleId;
		criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "MODULE_ID"), moduleId, 0));
		if(fileId != null && !fileId.trim().isEmpty()) {
			criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "FILE_ID"), fileId, 0));
		}
		// A refresh-index completion only matches rows of change type 15, so other offline rows of
		// the same store are left alone.
		if(chunkOpTypeInt == SearchGridConstants.REFRESH_INDEX) {
			criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), 15, 0));
		}
		selectQuery.setCriteria(criteria);
		DataObject dataObject = persistence.get(selectQuery);

		if(!dataObject.isEmpty()) {
			Row row = dataObject.getRow("OfflineProcessingState");
			int changeCount = (Integer) row.get("CHANGES_COUNT");
			long changeTime = (Long) row.get("CHANGE_TIME");
			// An audit row is written when processState is 2 and the store is not in the
			// main-reindex-skip-accounts list, or when processState is 3 and it is in the list. A
			// skip-listed store finishing with 2, or a normal store with 3, gets no audit entry.
			if((processState == 2 && !Arrays.asList(SearchGridUtil.getConfValue("main-reindex-skip-accounts","").split(",")).contains(storeName)) || processState == 3 && Arrays.asList(SearchGridUtil.getConfValue("main-reindex-skip-accounts","").split(",")).contains(storeName)) { 
				offlineStatsBeanImpl.addToOfflineStatsTable(serviceName, storeName, chunkOpTypeInt, fileId, SearchGridConstants.OFFLINE_COMPLETED,changeTime,changeCount, indexDuration);
				LOGGER.log(Level.INFO, "Offline :: added to offline audit table storename ==== {0} fileID === {1} ==== serviceName {2} ===== moduleid {3} ===== chunkOpTypeInt {4}", new Object[] {storeName, fileId, serviceName, moduleId, chunkOpTypeInt});
			}
			// With DR enabled the row is kept even if an audit entry was written, so a later call
			// is expected to delete it.
			if(!isDrEnabled) {
				persistence.delete(row);
				OfflineDebugUtil.removeFromOfflineStatsInfo(serviceName, storeName, moduleId, chunkOpTypeInt, fileId);
				if(chunkOpTypeInt == 41 || chunkOpTypeInt == 45) {
					OfflineIndexTokenMgmtBean offlineIndexTokenMgmtBean = (OfflineIndexTokenMgmtBean) BeanUtil.lookup("OfflineIndexTokenMgmtBean", "searchdb");
					offlineIndexTokenMgmtBean.deleteReIndexToken(storeName, serviceName, fileId,persistence);
				}
				LOGGER.log(Level.INFO, "Offline :: removeOfflineProcessingState completed storename ==== {0} fileID === {1} ==== serviceName {2} ===== moduleid {3} ===== chunkOpTypeInt {4}", new Object[] {storeName, fileId, serviceName, moduleId, chunkOpTypeInt});
			}
		}
	}

	/**
	 * Handles a new reindex request for a store that already has an offline row. The request is
	 * rejected with an exception unless the existing row is in a DR stage, or is waiting for start
	 * or end changes with no notify for longer than the threshold. When the request is allowed,
	 * the old parser data, reindex change, locks, state row and stats entry are cleared so the new
	 * request can start fresh.
	 */
	@Override
	public void handleDuplicateReindexChange(String serviceName, String storeName, String moduleId, int changeType, String fileID) throws Exception {
		if(isDuplicateReindexChange(serviceName, storeName, moduleId, fileID, changeType)) {
			String message = "Offline :: Duplicate Reindex change received for service "+serviceName+" and storeName "+storeName+" moduleID "+moduleId;
			LOGGER.log(Level.INFO,message);
			HashMap<String,String> accountInfo = getOfflineStatusForAccount(serviceName, storeName, moduleId, fileID);
			// Rejects when the state is outside the DR stages and either is not
			// START/END_CHANGE_RECEIVED or was notified recently. The threshold defaults to 1440
			// minutes, 1440*60*1000 = 86400000 ms. A row in START_CHANGE_RECEIVED last notified 25
			// hours ago passes and is cleaned up; the same row notified 2 hours ago is rejected.
			if( (!accountInfo.get("processState").equalsIgnoreCase(SearchGridConstants.START_CHANGE_RECEIVED+"")
					&& !accountInfo.get("processState").equalsIgnoreCase(SearchGridConstants.END_CHANGE_RECEIVED+"")
					|| Long.parseLong(accountInfo.get("lastNotifiedTimeInMilliSeconds")) >= System.currentTimeMillis() - Long.parseLong(SearchGridUtil.getConfValue("handle-duplicate-threshold-time-mins", "1440"))*60l*1000L)
					&& !accountInfo.get("processState").equalsIgnoreCase(SearchGridConstants.OFFLINE_INDEX_DR_STAGE+"")
					&& !accountInfo.get("processState").equalsIgnoreCase(SearchGridConstants.OFFLINE_INDEX_DR_RENAME_STAGE+"")) {
				throw new Exception(message);
			}
			LOGGER.log(Level.INFO,"Offline :: Duplicate reindex changes has been removed for storeName {0}, serviceName {1}, moduleID {2}, LastNotifiedTime {3}",new Object[] {storeName, serviceName, moduleId, Long.parseLong(accountInfo.get("lastNotifiedTimeInMilliSeconds"))});
			String indexLockName = ShardWiseIndexingUtil.getIndexLockNameOrDefault(serviceName, storeName, moduleId,storeName);
			ParserBean parserBean  = SearchGridUtil.getParserBean(serviceName,ServiceQueueUtil.getScope(serviceName, storeName));
			// Parser collector data for the module is cleared first, with a null final argument,
			// before the reindex change and locks are removed.
			parserBean.clearParserCollectorTable(serviceName, storeName, moduleId,null);
			IndexBean indexBean = null;
			// Overloaded accounts keep their reindex change in the separate database, so the
			// IndexBean is taken from there; others use the bean of the store's scope.
			if(OffloadAccountsInfo.isAccountGotOverloaded(serviceName, indexLockName)) {
				indexBean = (IndexBean) BeanUtil.lookup("IndexBean",OffloadAccountsInfo.SEPARATEDB);
			}else {
				indexBean = (IndexBean) BeanUtil.lookup("IndexBean",ServiceQueueUtil.getScope(serviceName, storeName));
			}
			// The lock change ID, the stage and the offline row ID are read before
			// clearOfflineProcessingState deletes the row; moving these reads after the delete
			// would leave them at their empty defaults.
			String lockChangeID = getLockChangeID(serviceName,storeName,moduleId,OfflineIndexUtil.getOfflineChangeType(changeType),fileID);
			DataObject offlineStateData = getOfflineProcessingStateByOfflineFileId(serviceName,storeName,moduleId,fileID);
			int stage = 0;
			long offlineRowId = -1L;
			if(offlineStateData != null && !offlineStateData.isEmpty()) {
				Row offlineRow = offlineStateData.getFirstRow("OfflineProcessingState");
				stage = offlineRow.getInt("PROCESSING_STATE");
				offlineRowId = (Long) offlineRow.get("ID");
			}
			Set<String> parserLockNames = new LinkedHashSet<String>();
			parserLockNames.add(indexLockName);
			// Removal by OFFLINE_ID is tried first; a row ID of -1, meaning no row was found,
			// gives an empty set, which sends the lock removal below down the single-lock path.
			Set<String> lockNamesFromOfflineId = removeOperationLockRowsByOfflineId(serviceName, offlineRowId);
			parserLockNames.addAll(lockNamesFromOfflineId);
			boolean isRemovedByOfflineId = !lockNamesFromOfflineId.isEmpty();
			// File-scoped change types 40 and 44 delete their reindex change by file ID and lock
			// change ID; all others delete by service, store, module and offline change type
			// alone.
			if(changeType == 40 || changeType == 44){
				indexBean.deleteReindexChange(serviceName, storeName, moduleId, OfflineIndexUtil.getOfflineChangeType(changeType),fileID,lockChangeID);
			}
			else{
				indexBean.deleteReindexChange(serviceName, storeName, moduleId, OfflineIndexUtil.getOfflineChangeType(changeType));
			}
			// The lock table follows the stage read earlier: DR tables for the two DR stages,
			// index-operation tables otherwise, with the scope resolved by the matching bean.
			if(stage == SearchGridConstants.OFFLINE_INDEX_DR_STAGE || stage == SearchGridConstants.OFFLINE_INDEX_DR_RENAME_STAGE) {
				IndexBean drIndexBeanForGetScope = (IndexBean) BeanUtil.lookup("DRIndexBean","searchdb");
				String scopeName = drIndexBeanForGetScope.getScopeForLock(serviceName, storeName);
				String drIndexLockTableName = SearchGridUtil.getDRIndexLockTableName(serviceName);
				String drIndexLockRedisTableName = SearchGridUtil.getDRIndexRedisLockTableName(serviceName, scopeName);
				// Locks found by offline ID are cleared across all scopes; otherwise only the main
				// lock name is removed in the resolved scope.
				if(isRemovedByOfflineId) {
					removeOfflineParserLocks(serviceName, scopeName, drIndexLockTableName, true, parserLockNames, true);
				}else {
					IndexOperationLock.removeLock(serviceName, drIndexLockTableName, drIndexLockRedisTableName, indexLockName);
				}
			}else {
				IndexBean indexBeanForGetScope = (IndexBean) BeanUtil.lookup("IndexBean","searchdb");
				String scopeName  = indexBeanForGetScope.getScopeForLock(serviceName, storeName);
				String indexOpLockTableName = SearchGridUtil.getIndexOperationsLockTableName(serviceName);
				String indexOpLockRedisTableName = SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName);
				if(isRemovedByOfflineId) {
					removeOfflineParserLocks(serviceName, scopeName, indexOpLockTableName, false, parserLockNames, true);
				}else {
					IndexOperationLock.removeLock(serviceName, indexOpLockTableName, indexOpLockRedisTableName, indexLockName);
				}
			}
			// changeType is passed, so the delete is restricted to the offline change types 7, 16,
			// 45 and 41 regardless of the value given.
			clearOfflineProcessingState(serviceName, storeName, moduleId, fileID,changeType);
			OfflineDebugUtil.removeFromOfflineStatsInfo(serviceName, storeName, moduleId, changeType, fileID);
		}
	}

	/**
	 * Returns the change ID of the first row matching service, store, module, change type and,
	 * when given, file ID, as text. Overloaded accounts use SPECIAL_CHANGE_ID and the rest
	 * CHANGE_ID. It returns "" when no row matches, and a null column becomes "null".
	 */
	private String getLockChangeID(String serviceName,String storeName,String moduleId,int changeType, String fileID) throws Exception{
		String changeID = "";
		Persistence persistence = (Persistence)BeanUtil.lookup("PurePersistenceLite","searchdb");
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("OfflineProcessingState"));
		selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
		Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), storeName, 0);
		criteria = criteria.and(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0);
		criteria = criteria.and(Column.getColumn("OfflineProcessingState", "MODULE_ID"), moduleId, 0);
		criteria = criteria.and(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), changeType, 0);
		if(fileID != null && !fileID.equalsIgnoreCase("")) {
			criteria = criteria.and(Column.getColumn("OfflineProcessingState", "FILE_ID"), fileID, 0);
		}
		selectQuery.setCriteria(criteria);
		DataObject dataObject = persistence.get(selectQuery);
		if(!dataObject.isEmpty()) {
			Iterator itr = dataObject.getRows("OfflineProcessingState");
			Row row = (Row)itr.next();
			if(OffloadAccountsInfo.isAccountGotOverloaded(serviceName, storeName)) {
				changeID  = ""+ row.get("SPECIAL_CHANGE_ID");
			}else {
				changeID  = ""+ row.get("CHANGE_ID");
			}
		}
		return changeID;
	}

	/**
	 * Sets the stage and changes count on the row or rows of one offline task. A non-null file ID
	 * is the only filter, so every row with that FILE_ID is updated whatever its store or service;
	 * without a file ID, store, service and module select the rows. The count is narrowed to int.
	 */
	@Override
	public void moveToNextStage(String serviceName,String storeName, String moduleId, long changesCount,int stageValue, String fileID) throws Exception{
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		Criteria updateCriteria;
		if(fileID != null) {
			updateCriteria = new Criteria(Column.getColumn("OfflineProcessingState", "FILE_ID"), fileID, 0);
		}else {
			updateCriteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), storeName, 0);
			updateCriteria = updateCriteria.and(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0);
			updateCriteria = updateCriteria.and(Column.getColumn("OfflineProcessingState", "MODULE_ID"), moduleId, 0);
		}
		UpdateQueryImpl updateQuery = new UpdateQueryImpl("OfflineProcessingState");
		updateQuery.setCriteria(updateCriteria);
		updateQuery.setUpdateColumn("PROCESSING_STATE", stageValue);
		updateQuery.setUpdateColumn("CHANGES_COUNT", (int)changesCount);
		persistence.update(updateQuery);
	}

	/**
	 * Picks the lowest-ID OfflineProcessingState row of the service that qualifies for live delta
	 * indexing. The row must be unprocessed, older than the configured interval, outside the
	 * excluded stages, of a reindex change type, and on a shard not in the skip collection.
	 * Returns null when none qualifies; returns an empty map when the row's store has no index for
	 * the service; otherwise a map of selected columns. Exceptions are logged and rethrown.
	 */
	@Override
	public HashMap getStoreNameRowForLiveIndexing(String serviceName) throws Exception {
		HashMap<String, String> rowMap = null;
		try {
			Persistence persistence = (Persistence)BeanUtil.lookup("PurePersistenceLite", "searchdb");
			// The default interval is 300000 ms, so rows are eligible only once CHANGE_TIME is
			// before now minus 300000 ms.
			long timeIntervalForHandleDeltaChange = Long.parseLong(SearchGridUtil.getConfValue(SearchGridConstants.timeIntervalForHandleDeltaChanges, "300000"));
			Collection accountToNeglect = Lock.getLockList("ParserOperationLockTable", "parseroperation_lock_table");
			List<String> reindexSkippedAccntsList = Arrays.asList(SearchGridUtil.getConfValue("main-reindex-skip-accounts","").split(","));
			accountToNeglect.addAll(reindexSkippedAccntsList);
			List<String> liveIndexingSkipAccounts = Arrays.asList(SearchGridUtil.getConfValue("live-indexing-skip-accounts-list","").split(","));
			accountToNeglect.addAll(liveIndexingSkipAccounts);
			// skip accounts = accounts holding the parser operation lock + main reindex skip accounts + live indexing skip accounts
			SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
			// The conditions combine as unprocessed delta flag, the time, stage, service and shard
			// conditions, and change type 7, 16, 15, 41 or 45.
			Criteria processCriteria = new Criteria(Column.getColumn("OfflineProcessingState", "IS_PROCESS_DELTA_CHANGES"), 0, 0);
			Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "CHANGE_TIME"), System.currentTimeMillis() - timeIntervalForHandleDeltaChange, 7);
			criteria = criteria.and(Column.getColumn("OfflineProcessingState", "PROCESSING_STATE"), SearchGridConstants.OFFLINE_INDEX_RENAME_STAGE, 1);
			criteria = criteria.and(Column.getColumn("OfflineProcessingState", "PROCESSING_STATE"),SearchGridConstants.OFFLINE_COMPLETED, 1);
			criteria = criteria.and(Column.getColumn("OfflineProcessingState", "PROCESSING_STATE"),SearchGridConstants.OFFLINE_INDEX_DR_STAGE, 1);
			criteria = criteria.and(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"),serviceName, 0);
			criteria = criteria.and(Column.getColumn("OfflineProcessingState", "SHARD_NAME"),accountToNeglect.toArray(), 9);
			Criteria orCriteria = new Criteria(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), 7, 0);
			orCriteria = orCriteria.or(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), 16, 0);
			orCriteria = orCriteria.or(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), 15, 0);
			orCriteria = orCriteria.or(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), 41, 0);
			orCriteria = orCriteria.or(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), 45, 0);
			processCriteria = processCriteria.and(criteria).and(orCriteria);

			selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
			selectQuery.setCriteria(processCriteria);
			// Range(1,1) with ascending ID returns at most the oldest qualifying row, so one store
			// is handed out per call.
			selectQuery.setRange(new Range(1,1));
			selectQuery.addSortColumn(new SortColumn("OfflineProcessingState", "ID", true));
			DataObject dataObject = persistence.get(selectQuery);
			LOGGER.log(Level.FINE,"Liveindexing :: selectQuery used -> {0} ",new Object[] {selectQuery.toString()});
			if(dataObject != null && !dataObject.isEmpty()) {
				Iterator offlineRowIterator = dataObject.getRows("OfflineProcessingState");
				// The map is created before the DFS existence check, which is how a skipped store
				// yields an empty map instead of null.
				rowMap = new HashMap<String, String>();
				Row rowData = (Row) offlineRowIterator.next();
				String storeName = ""+rowData.get("STORE_NAME");
				if(SearchGridUtil.isStoreNameExistsForService(storeName,serviceName)) {
					rowMap.put("STORE_NAME",storeName);
					rowMap.put("SHARD_NAME",""+rowData.get("SHARD_NAME"));
					rowMap.put("SERVICE_NAME",""+rowData.get("SERVICE_NAME"));
					rowMap.put("ID",""+rowData.get("ID"));
					rowMap.put("CHANGES_COUNT",""+rowData.get("CHANGES_COUNT"));
					rowMap.put("MODULE_ID",""+rowData.get("MODULE_ID"));
					rowMap.put("CHANGE_TYPE",""+rowData.get("CHANGE_TYPE"));
					rowMap.put("START_CHANGE_ID",""+rowData.get("START_CHANGE_ID"));
				}else {
					LOGGER.log(Level.INFO,"LiveIndexing is skipped for storeName - {0} as index is not exists in DFS ",new Object[] {storeName});
				}
			}

		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Liveindexing :: Exception in storeName fetch ",e);
			throw e;
		}

		return rowMap;
	}

	/**
	 * Lists audit rows of change types 7, 16, 41 and 45 written since the previous notification
	 * time kept in Redis, each as a JSON object with service, store, index time and changes count.
	 * Exceptions are logged and leave the list empty or partly filled.
	 */
	@Override
	public List<JSONObject> getOfflineIndexStats() {

		List<JSONObject> offlineAccountStats = new ArrayList<JSONObject>();
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("OfflineAuditTable"));
			selectQuery.addSelectColumn(Column.getColumn("OfflineAuditTable", "*"));

			// Without a stored previous time the window starts 24*60*60*1000 = 86400000 ms, one
			// day, before now; the value is compared as text against CHANGE_TIME.
			String previousMailingTime = FrameworkRedisUtil.getValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "offline-queue-status-notified-previously-at");
			if (previousMailingTime == null) {
				previousMailingTime = String.valueOf(System.currentTimeMillis() - 24 * 60 * 60 * 1000);
			}

			Criteria criteria = new Criteria(new Column("OfflineAuditTable", "CHANGE_TIME"),previousMailingTime, 4);
			Criteria chunkOpTypeCriteria = new Criteria(new Column("OfflineAuditTable", "CHUNK_OP_TYPE"), 7, 0);
			chunkOpTypeCriteria = chunkOpTypeCriteria.or(new Column("OfflineAuditTable", "CHUNK_OP_TYPE"), 16, 0);
			chunkOpTypeCriteria = chunkOpTypeCriteria.or(new Column("OfflineAuditTable", "CHUNK_OP_TYPE"), 41, 0);
			chunkOpTypeCriteria = chunkOpTypeCriteria.or(new Column("OfflineAuditTable", "CHUNK_OP_TYPE"), 45, 0);
			criteria = criteria.and(chunkOpTypeCriteria);
			selectQuery.setCriteria(criteria);
			DataObject dataObject = persistence.get(selectQuery);
			if (dataObject != null && !dataObject.isEmpty()) {
				Iterator offlineRowIterator = dataObject.getRows("OfflineAuditTable");
				while (offlineRowIterator.hasNext()) {
					JSONObject statsJson = new JSONObject();
					Row rowData = (Row) offlineRowIterator.next();
					statsJson.put("SERVICE_NAME", String.valueOf(rowData.get("SERVICE_NAME")));
					statsJson.put("STORE_NAME", String.valueOf(rowData.get("STORE_NAME")));
					statsJson.put("INDEX_TIME", rowData.getInt("INDEX_TIME"));
					statsJson.put("CHANGES_COUNT", rowData.getInt("CHANGES_COUNT"));
					offlineAccountStats.add(statsJson);
				}
			}
		}catch (Exception e){
			LOGGER.log(Level.SEVERE, "Exception while executing the select query in getOfflineIndexStats method ", e);
		}
		return offlineAccountStats;
	}

	/**
	 * Returns the rows for service, store and module, narrowed to the file path when one is given.
	 * Returns null, not an empty object, on any exception, so callers must check for null as
	 * isOfflineFailedDueToTempException does.
	 */
	@Override
	public DataObject getOfflineProcessingState(String serviceName, String storeName, String moduleId, String filePath) {
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			SelectQuery selectQuery = getOfflineProcessingStateBaseQuery(serviceName,storeName,moduleId);
			// The literal "null" is skipped along with null and blank values, so a stringified
			// null path does not filter the query down to no rows.
			if(filePath != null && !filePath.trim().isEmpty() && !filePath.equalsIgnoreCase("null")) {
				Criteria criteria = selectQuery.getCriteria().and(new Criteria(Column.getColumn("OfflineProcessingState", "FILE_PATH"), filePath, 0));
				selectQuery.setCriteria(criteria);
			}
			return persistence.get(selectQuery);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while executing the select query in getOfflineProcessingState method ", e);
			return null;
		}
	}

	/**
	 * Same lookup as getOfflineProcessingState but narrowed by FILE_ID; it also ignores null,
	 * blank or "null" IDs, and returns null on exception.
	 */
	private DataObject getOfflineProcessingStateByOfflineFileId(String serviceName, String storeName, String moduleId, String offlineFileId) {
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			SelectQuery selectQuery = getOfflineProcessingStateBaseQuery(serviceName,storeName,moduleId);
			if(offlineFileId != null && !offlineFileId.trim().isEmpty() && !offlineFileId.equalsIgnoreCase("null")) {
				Criteria criteria = selectQuery.getCriteria().and(new Criteria(Column.getColumn("OfflineProcessingState", "FILE_ID"), offlineFileId, 0));
				selectQuery.setCriteria(criteria);
			}
			return persistence.get(selectQuery);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while executing the select query in getOfflineProcessingStateByOfflineFileId method ", e);
			return null;
		}
	}

	/**
	 * Shared base query matching service, store and module exactly; callers add the file filter
	 * through getCriteria().and and setCriteria.
	 */
	private SelectQuery getOfflineProcessingStateBaseQuery(String serviceName, String storeName, String moduleId) {
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
		selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
		Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), storeName, 0);
		criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0));
		criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "MODULE_ID"), moduleId, 0));
		selectQuery.setCriteria(criteria);
		return selectQuery;
	}

	/**
	 * Passes -1 as the change type, which disables the change-type filter so rows of every type
	 * for the store, module and file are deleted.
	 */
	@Override
	public void clearOfflineProcessingState(String serviceName, String storeName, String moduleId,String fileID) throws Exception {
		clearOfflineProcessingState(serviceName, storeName, moduleId, fileID,-1);
	}

	/**
	 * Deletes the OfflineProcessingState rows of a store and service, narrowed by module criteria
	 * and an optional file ID. Any change type other than -1 adds the fixed filter of types 7, 16,
	 * 45 and 41, not a filter on the given value; a call with 40 therefore still deletes only
	 * those four types.
	 */
	public void clearOfflineProcessingState(String serviceName, String storeName, String moduleId,String fileID,int changeType) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		DeleteQuery deleteQuery = new DeleteQueryImpl("OfflineProcessingState");
		Criteria delCriteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), storeName, 0);
		delCriteria = delCriteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0));
		// The module condition comes from OfflineIndexUtil rather than a plain equality, so the
		// rows it matches are decided by that helper.
		delCriteria = delCriteria.and(OfflineIndexUtil.getModuleIdCriteria("OfflineProcessingState",moduleId));
		if(fileID != null && !fileID.trim().isEmpty() && !fileID.equalsIgnoreCase("null")) {
			delCriteria = delCriteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "FILE_ID"), fileID, 0));
		}
		if(changeType != -1) {
			delCriteria = delCriteria.and(getOfflineChangeTypeCriteria());
		}
		deleteQuery.setCriteria(delCriteria);
		persistence.delete(deleteQuery);
	}

	/**
	 * Change-type filter shared by the clear path; each call builds a new Criteria chain of four
	 * or-joined equalities on types 7, 16, 45 and 41.
	 */
	private Criteria getOfflineChangeTypeCriteria() {
		Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), 7, 0);
		criteria = criteria.or(new Criteria(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), 16, 0));
		criteria = criteria.or(new Criteria(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), 45, 0));
		criteria = criteria.or(new Criteria(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), 41, 0));
		return criteria;
	}

	/**
	 * Any existing row for the store and service counts as a duplicate, whatever its state or
	 * change type. File-scoped types 44 and 40 compare FILE_ID; all others use the module
	 * criteria.
	 */
	private boolean isDuplicateReindexChange(String serviceName, String storeName, String moduleId, String fileID, int changeType) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
		selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
		Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), storeName, 0);
		criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0));
		if(changeType == 44 || changeType == 40) {
			criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "FILE_ID"), fileID, 0));
		}else {
			criteria = criteria.and(OfflineIndexUtil.getModuleIdCriteria("OfflineProcessingState",moduleId));
		}
		selectQuery.setCriteria(criteria);
		DataObject dataObject = persistence.get(selectQuery);
		if(dataObject.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns at most the configured number of rows, 50 by default, in ascending ID order; a null
	 * criteria selects from the whole table.
	 */
	private DataObject getRecordsFromParserStateTbl(Criteria criteria) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		int rowsFetched = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.noOfRowsToFetchFromParserStateTbl,"50"));
		SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
		selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
		if(criteria != null) {
			selectQuery.setCriteria(criteria);
		}
		selectQuery.setRange(new Range(1, rowsFetched));
		selectQuery.addSortColumn(new SortColumn("OfflineProcessingState", "ID", true));
		return persistence.get(selectQuery);
	}

	/**
	 * Sums PARSING_STAGE_RECORD_COUNT over rows in the parsing-start state with FAILED_STATE 0,
	 * using its own connection. Returns 0 when no row matches, since the sum is then null, and
	 * also when the query fails, which is logged as a warning. Only a failure to get a connection
	 * propagates.
	 */
	@SuppressWarnings("finally")
	@Override
	public int getSumOfParsingStageRecordCount() throws Exception {
		Connection con = null;
		DataSet dataSet = null;
		try {
			RelationalAPI api = RelationalAPI.getInstance();
			con = api.getConnection();
			try {
				SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("OfflineProcessingState"));
				// The sum is typed BIGINT and aliased "count" so it can be read by name;
				// Integer.parseInt then throws for a sum beyond int range, which the inner catch
				// turns into a 0 result.
				Column sum = Column.getColumn("OfflineProcessingState", "PARSING_STAGE_RECORD_COUNT").summation();
				sum.setType(Types.BIGINT);
				Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "PROCESSING_STATE"), SearchGridConstants.PARSING_STAGE_START,0);          
				criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "FAILED_STATE"), 0, 0));
				sum.setColumnAlias("count");
				selectQuery.setCriteria(criteria);
				selectQuery.addSelectColumn(sum);
				dataSet = api.executeQuery(selectQuery,con);
				// The return inside the try still runs both finally blocks, so the data set and
				// the connection are closed on every path.
				dataSet.next();
				Object count = dataSet.getValue("count");
				if(count != null) {
					return Integer.parseInt(""+count);
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception while getting Sum Of Parsing Stage Record Count for the table : OfflineProcessingState", e);
			} finally {
				if(dataSet != null) {
					try{
						dataSet.close();
					}catch (Exception e){
						LOGGER.log(Level.WARNING, "exception while closing dataset",e);
					}
				}
			}
		} catch (Exception ex) {
			throw ex;
		}
		finally {
			if(con != null) {
				try{
					con.close();
				}catch (Exception e){
					LOGGER.log(Level.WARNING, "exception while closing connection ",e);
				}
			}
		}
		return 0;
	}

	/**
	 * Returns at most one row, lowest ID first, ready for parsing: END_CHANGE_RECEIVED, not
	 * failed, its store not in the offline operation lock list and its ID not in the given
	 * blacklist. The lock and ID conditions are added only when their arrays are non-empty, so
	 * empty lists impose no restriction.
	 */
	@Override
	public DataObject getChangesForParsing(ArrayList<String> blackListedIDList) throws Exception{
		String[] ids = blackListedIDList.toArray(new String[(blackListedIDList.size())]);
		Collection offlineLockList = Lock.getLockList("OfflineOperationLockTable", "offline_operation_lock_table");
		String[] indexLocks = (String[]) offlineLockList.toArray(new String[(offlineLockList.size())]);
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
		selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
		Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "PROCESSING_STATE"), SearchGridConstants.END_CHANGE_RECEIVED,0);
		if(indexLocks.length > 0) {
			criteria = criteria.and(Column.getColumn("OfflineProcessingState", "STORE_NAME"), indexLocks, 9);
		}
		if(ids.length > 0) {
			criteria = criteria.and(Column.getColumn("OfflineProcessingState", "ID"), ids, 9);
		}
		criteria = criteria.and(Column.getColumn("OfflineProcessingState", "FAILED_STATE"), 0, 0);
		selectQuery.setCriteria(criteria);
		// A range of one row makes the caller process offline changes one at a time in ID order.
		Range range = new Range(0, 1);
		selectQuery.setRange(range);
		selectQuery.addSortColumn(new SortColumn("OfflineProcessingState", "ID", true));
		return persistence.get(selectQuery);
	}

	/**
	 * changeID here is the numeric ID of the OfflineProcessingState row, parsed with
	 * Long.parseLong, so non-numeric text throws. A negative count marks the row failed while
	 * loading changes; zero or more moves it to the parsing-start stage and records the count. For
	 * example, -1 sets FAILED_STATE, and 0 starts parsing with 0 records.
	 */
	@Override
	public void updateParsingStageStatus(String changeID, long changeCount) throws Exception {
		Persistence persistence = (Persistence)BeanUtil.lookup("PurePersistenceLite","searchdb");
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
		Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "ID"), Long.parseLong(changeID), 0);
		selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
		selectQuery.setCriteria(criteria);
		DataObject dataObject = persistence.get(selectQuery);
		if(!dataObject.isEmpty()) {
			Iterator rowsItr = dataObject.getRows("OfflineProcessingState");
			while(rowsItr.hasNext()) {
				Row row = (Row) rowsItr.next();
				if(changeCount < 0) {
					row.set("FAILED_STATE", SearchGridConstants.FAILED_DURING_LOAD_CHANGES_IN_DB);
				}else {

					row.set("PROCESSING_STATE", SearchGridConstants.PARSING_STAGE_START);
					row.set("PARSING_STAGE_RECORD_COUNT", changeCount);
				}
				dataObject.updateRow(row);
			}
			// The rows are changed in memory and written back with one update of the whole
			// DataObject.
			persistence.update(dataObject);
		}
	}

	/**
	 * True when the store and service have any row outside the excluded stages, whose change type
	 * differs from 31 and that meets the module criteria. Change type 7 also excludes the DR
	 * stage.
	 */
	@Override
	public boolean anyOfflineChangesProcessing(String serviceName, String storeName, String moduleId,int chunkOpType) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
		selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
		Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), storeName, 0);
		criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0));
		criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "PROCESSING_STATE"), SearchGridConstants.OFFLINE_INDEX_RENAME_STAGE,1));
		criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "PROCESSING_STATE"), SearchGridConstants.OFFLINE_INDEX_DR_RENAME_STAGE,1));
		if(chunkOpType == 7) {
			criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "PROCESSING_STATE"), SearchGridConstants.OFFLINE_INDEX_DR_STAGE,1));
		}
		criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), 31,1));
		criteria = criteria.and(OfflineIndexUtil.getModuleIdCriteria("OfflineProcessingState", moduleId));
		selectQuery.setCriteria(criteria);
		DataObject dataObject = persistence.get(selectQuery);
		if(dataObject.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns all rows for the store and service with change type 31 and the given file ID; an
	 * empty DataObject when none match.
	 */
	@Override
	public DataObject fetchCrawlOffloadMeta(String serviceName, String storeName, String fileId) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
		selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
		Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), storeName, 0);
		criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0));
		criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), 31, 0));
		criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "FILE_ID"), fileId, 0));
		selectQuery.setCriteria(criteria);
		DataObject dataObject = persistence.get(selectQuery);
		return dataObject;
	}

	/**
	 * True when the store and service have any row whose change type differs from 31, with no
	 * stage or module condition.
	 */
	@Override
	public boolean anyOfflineChangesProcessing(String serviceName,String storeName) throws Exception{
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
		selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
		Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), storeName, 0);
		criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0));
		criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), 31,1));
		selectQuery.setCriteria(criteria);
		DataObject dataObject = persistence.get(selectQuery);
		if(dataObject.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * Reads INDEXED_COUNT from the first row with this file ID, widened from Integer to long; 0
	 * when no row matches.
	 */
	@Override
	public long getIndexedChangesCount(String fileID) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
		selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
		Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "FILE_ID"), fileID, 0);
		selectQuery.setCriteria(criteria);
		DataObject dataObject = persistence.get(selectQuery);
		long indexedCount = 0L;
		if(!dataObject.isEmpty()) {
			Iterator rows = dataObject.getRows("OfflineProcessingState");
			if(rows.hasNext()) {
				Row row = (Row) rows.next();
				indexedCount = (Integer)row.get("INDEXED_COUNT");
			}
		}
		return indexedCount;
	}

	/**
	 * Returns the service's rows sorted by ascending ID, limited to one store when storeName is
	 * non-null and covering every store of the service when it is null.
	 */
	@Override
	public DataObject getOfflineAccounts(String serviceName, String storeName) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
		selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
		SortColumn sortColumn = new SortColumn(Column.getColumn("OfflineProcessingState","ID"), true);
		Criteria criteria;
		if(storeName != null){
			criteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"),storeName,0,false);
			criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"),serviceName,0,false));
		}else {
			criteria = new Criteria(Column.getColumn("OfflineProcessingState","SERVICE_NAME"), serviceName, 0,false);
		}
		selectQuery.addSortColumn(sortColumn);
		selectQuery.setCriteria(criteria);
		DataObject dataObject = persistence.get(selectQuery);
		return dataObject;
	}

	/**
	 * Reports whether the change's offline parsing is finished. It is true when no row exists for
	 * the change and service, and also when the oldest such row is in parsing-start,
	 * parsing-not-involved or indexing stage and the ParserBean reports the file parsed. Every
	 * other case, including any exception, which is logged, gives false.
	 */
	@Override
	public boolean isOfflineParsingCompleted(String serviceName, String scopeName, long changeID) throws Exception{
		try {
			// Looked up without a scope argument, unlike most lookups in this class that pass
			// "searchdb".
			Persistence persistence = (Persistence)BeanUtil.lookup("PurePersistenceLite");
			SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
			selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
			Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState","CHANGE_ID"), changeID, 0);
			criteria = criteria.and(Column.getColumn("OfflineProcessingState","SERVICE_NAME"), serviceName, 0);
			selectQuery.setCriteria(criteria);
			selectQuery.setRange(new Range(1,1));
			selectQuery.addSortColumn(new SortColumn("OfflineProcessingState", "ID", true));
			ParserBean parserBean = SearchGridUtil.getParserBean(serviceName,scopeName);
			DataObject dataObject = persistence.get(selectQuery);
			if(dataObject.isEmpty()) {
				return true;
			}
			Iterator rows = dataObject.getRows("OfflineProcessingState");
			Row row = (Row) rows.next();
			String storeName = ""+row.get("STORE_NAME");
			String moduleId = ""+row.get("MODULE_ID");
			String fileID = (String)row.get("FILE_ID");
			int processingState = (Integer) row.get("PROCESSING_STATE");
			if((processingState == SearchGridConstants.PARSING_STAGE_START || processingState == SearchGridConstants.PARSING_NOT_INVOLVED) ||  processingState == SearchGridConstants.OFFLINE_INDEXING_STAGE){
				if(parserBean.isOfflineFileParsingCompleted(serviceName, storeName, moduleId, fileID)){
					return true;
				}
			}
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while check isOfflineParsingCompleted {0} {1} ",new Object [] {serviceName,e.toString()});
		}
		// Reached when the row is in another stage or the parser reports parsing incomplete, and
		// after a logged exception.
		return false;
	}
	/**
	 * Returns CHANGES_COUNT of the first row matching store, service, module and file ID, parsed
	 * from its text. Returns -1 both when no row matches and when an exception is logged, so
	 * callers cannot tell the two apart.
	 */
	@Override
	public long getReindexChangesCountForAnAccount(String storeName, String serviceName, String moduleID,String fileId) throws Exception{
		try {
			Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT");
			SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
			selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
			Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState","STORE_NAME"), storeName, 0);
			criteria = criteria.and(Column.getColumn("OfflineProcessingState","SERVICE_NAME"), serviceName, 0);
			criteria = criteria.and(Column.getColumn("OfflineProcessingState","MODULE_ID"), moduleID, 0);
			criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState","FILE_ID"), fileId, 0));

			selectQuery.setCriteria(criteria);
			DataObject dataObject = persistence.get(selectQuery);
			if(dataObject.isEmpty()) {
				return -1;
			}
			Iterator rows = dataObject.getRows("OfflineProcessingState");
			Row row = (Row) rows.next();
			long changesCount = Long.parseLong(""+row.get("CHANGES_COUNT"));
			return changesCount;
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while getReindexChangesCountForAnAccount {0} {1} ",new Object [] {serviceName,e.toString()});
		}
		return -1;
	}

	/**
	 * True when the store has a row of change type 7 for this module and service, whatever its
	 * stage or failed state.
	 */
	@Override
	public boolean isFullReindexChangePresent(String serviceName, String storeName,String moduleId) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
		selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
		Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), storeName, 0);
		criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "MODULE_ID"), moduleId, 0));
		criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0));
		criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), 7, 0));
		selectQuery.setCriteria(criteria);
		DataObject dataObject = persistence.get(selectQuery);
		return !dataObject.isEmpty() ;
	}

	/**
	 * True when any row of the store's module has change type 7, 16, 41 or 45 and FAILED_STATE
	 * equals the temporary-exception code; false otherwise, including when the lookup returned
	 * null after an exception.
	 */
	@Override
	public boolean isOfflineFailedDueToTempException(String serviceName, String storeName, String moduleId)
			throws Exception {
		DataObject offlineDataObj = getOfflineProcessingState(serviceName, storeName, moduleId, null);
		if (offlineDataObj != null && !offlineDataObj.isEmpty()) {
			Iterator offlineRowIterator = offlineDataObj.getRows("OfflineProcessingState");
			while (offlineRowIterator.hasNext()) {
				Row rowData = (Row) offlineRowIterator.next();
				int failedState = rowData.getInt("FAILED_STATE");
				int changeType = rowData.getInt("CHANGE_TYPE");
				if ((changeType == 7 || changeType == 16
						|| changeType == 41 || changeType == 45)
						&& failedState == SearchGridConstants.FAILED_DUE_TO_TEMPORARY_EXCEPTION) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Clears the temporary-exception failure, setting FAILED_STATE to 0, on every row of the
	 * module with change type 7, 16, 41 or 45. The other rows keep their state.
	 */
	@Override
	public void resetFailedStateForTempException(String serviceName, String storeName, String moduleId)
			throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT",
				"searchdb");
		DataObject offlineDataObj = getOfflineProcessingState(serviceName, storeName, moduleId, null);
		if (offlineDataObj != null && !offlineDataObj.isEmpty()) {
			Iterator offlineRowIterator = offlineDataObj.getRows("OfflineProcessingState");
			while (offlineRowIterator.hasNext()) {
				Row rowData = (Row) offlineRowIterator.next();
				int failedState = rowData.getInt("FAILED_STATE");
				int changeType = rowData.getInt("CHANGE_TYPE");
				if ((changeType == 7 || changeType == 16
						|| changeType == 41 || changeType == 45)
						&& failedState == SearchGridConstants.FAILED_DUE_TO_TEMPORARY_EXCEPTION) {
					rowData.set("FAILED_STATE", 0);
					offlineDataObj.updateRow(rowData);
					// The update is issued once per matching row, each time with the whole
					// DataObject, so two matches give two update calls.
					persistence.update(offlineDataObj);
				}
			}
			// Logged whenever rows exist for the module, even if none of them had the
			// temporary-exception failure.
			LOGGER.log(Level.INFO,
					"Offline Failed State reseted as 0 for serviceName : {0} storeName : {1} moduleId : {2} ",
					new Object[] { serviceName, storeName, moduleId });
		}
	}

	/**
	 * Reads the store's entry from the service's Redis thread-allocation table, where the part
	 * after the first "_" is read as a boolean. "4_true" gives false, so the allocation is kept;
	 * "4_false", "4" or no entry at all gives true, so the allocation is removed.
	 */
	private boolean isTemporary(String serviceName, String storeName) throws Exception {
		boolean isRemoveThreadCount = true;
		HashMap<String, String> threadAllocationMap = RedisLock.getLockListFromRedis(
				ParserUtil.getParserThreadAllocationTable(serviceName));
		if (threadAllocationMap.containsKey(storeName)) {
			String[] threadAllocationValue = threadAllocationMap.get(storeName).split("_");
			if (threadAllocationValue.length > 1) {
				isRemoveThreadCount = !Boolean.parseBoolean(threadAllocationValue[1]);
			}
		}
		return isRemoveThreadCount;
	}

	/**
	 * Marks long-silent reindex requests as failed: rows of the four reindex change types still in
	 * START_CHANGE_RECEIVED, not failed, whose LAST_NOTIFIED_TIME is before now minus the
	 * interval, get the no-notify failure code. updateLastNotifyTimeForReindex refreshes that
	 * time, so a task that keeps notifying is not affected.
	 */
	@Override
	public void handleLongTimeStartChangeReindexChanges() throws Exception {
		int reindexProgressNotificationInterval = Integer.parseInt(SearchGridUtil.getConfValue("reindex-progress-notification-interval", "10800000"));
		// The interval has a floor of 10800000 ms, three hours: a configured 3600000 is raised to
		// 10800000, while 14400000 is kept.
		reindexProgressNotificationInterval = reindexProgressNotificationInterval < 10800000  ? 10800000 : reindexProgressNotificationInterval ;
		Criteria changeTypeCriteria = new Criteria(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), SearchDFSConstants.CHUNK_OP_TYPE.REINDEX, 0);
		changeTypeCriteria = changeTypeCriteria.or(new Criteria(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), SearchDFSConstants.CHUNK_OP_TYPE.MODULE_REINDEX, 0));
		changeTypeCriteria = changeTypeCriteria.or(new Criteria(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), SearchDFSConstants.CHUNK_OP_TYPE.OFFLINE_APPEND_INDEX, 0));
		changeTypeCriteria = changeTypeCriteria.or(new Criteria(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), SearchDFSConstants.CHUNK_OP_TYPE.CRITERIA_BASED_REINDEX, 0));
		Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState","LAST_NOTIFIED_TIME"), System.currentTimeMillis()-reindexProgressNotificationInterval, 7);
		criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState","PROCESSING_STATE"), SearchGridConstants.START_CHANGE_RECEIVED, 0));
		criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState","FAILED_STATE"), 0, 0));
		criteria = criteria.and(changeTypeCriteria);
		updateParserProcessingTable(criteria, "FAILED_STATE", SearchGridConstants.START_CHANGE_WITHOUT_REINDEX_NOTIFY_FOR_LONG_TIME);
	}

	/**
	 * Sets stage and changes count on the row matching store, service, module and change type;
	 * types 41 and 45 also match FILE_ID, so only that token's row changes. The count is narrowed
	 * to int.
	 */
	@Override
	public void updateOfflineProcessingStage(String serviceName,String storeName,String moduleId,long processedOfflineChangesCount,String fileID,int chunkOpTypeInt,int processStage) throws Exception{
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		UpdateQueryImpl updateQuery = new UpdateQueryImpl("OfflineProcessingState");
		Criteria updateCriteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), storeName, 0);
		updateCriteria = updateCriteria.and(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0);
		updateCriteria = updateCriteria.and(Column.getColumn("OfflineProcessingState", "MODULE_ID"), moduleId, 0);
		updateCriteria = updateCriteria.and(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), chunkOpTypeInt, 0);
		if(chunkOpTypeInt == 41 || chunkOpTypeInt == 45) {
			updateCriteria = updateCriteria.and(Column.getColumn("OfflineProcessingState", "FILE_ID"), fileID, 0);
		}
		updateQuery.setCriteria(updateCriteria);
		updateQuery.setUpdateColumn("PROCESSING_STATE",processStage);
		updateQuery.setUpdateColumn("CHANGES_COUNT",(int)processedOfflineChangesCount);
		persistence.update(updateQuery);
	}

	/**
	 * Moves matching rows to the DR stage. Types 41 and 45 are narrowed by FILE_PATH rather than
	 * FILE_ID, so callers must pass the stored path.
	 */
	@Override
	public void updateOfflineCompletionStatus(String serviceName, String storeName, String moduleId, int chunkOpTypeInt, String filePath) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		UpdateQueryImpl updateQuery = new UpdateQueryImpl("OfflineProcessingState");
		Criteria updateCriteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), storeName, 0);
		updateCriteria = updateCriteria.and(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0);
		updateCriteria = updateCriteria.and(Column.getColumn("OfflineProcessingState", "MODULE_ID"), moduleId, 0);
		updateCriteria = updateCriteria.and(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), chunkOpTypeInt, 0);
		if(chunkOpTypeInt == 41 || chunkOpTypeInt == 45) {
			updateCriteria = updateCriteria.and(Column.getColumn("OfflineProcessingState", "FILE_PATH"), filePath, 0);
		}
		updateQuery.setCriteria(updateCriteria);
		updateQuery.setUpdateColumn("PROCESSING_STATE",SearchGridConstants.OFFLINE_INDEX_DR_STAGE);
		persistence.update(updateQuery);
	}

	/**
	 * Refreshes LAST_NOTIFIED_TIME to now for the reindex row named by the change type string.
	 * Module reindex also matches the module, and append and criteria-based reindex also match the
	 * token as FILE_ID. An unknown change type, a module ID of "-1" for module reindex, or a
	 * missing token throws before any update.
	 */
	@Override
	public void updateLastNotifyTimeForReindex(String serviceName, String storeName, String moduleId,String changeType,String reIndexToken) throws Exception {
		Criteria changeTypeCriteria = null;
		if(changeType.equals(SearchDFSConstants.CHANGE_TYPE.REINDEX_CHANGE.toString())) {
			changeTypeCriteria = new Criteria(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), SearchDFSConstants.CHUNK_OP_TYPE.REINDEX, 0);
		} else if(changeType.equals(SearchDFSConstants.CHANGE_TYPE.MODULE_REINDEX_CHANGE.toString())) {
			changeTypeCriteria = new Criteria(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), SearchDFSConstants.CHUNK_OP_TYPE.MODULE_REINDEX, 0);
			// The criteria is already built when the "-1" check runs, but the throw comes before
			// it is used, so no update happens.
			if(moduleId.equals("-1")) {
				throw new Exception("Invalid module id got for module reindex change :: "+moduleId);
			}
			changeTypeCriteria = changeTypeCriteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "MODULE_ID"), moduleId, 0));
		}else if(changeType.equals(SearchDFSConstants.CHANGE_TYPE.OFFLINE_APPEND_INDEX_CHANGE.toString())) {
			changeTypeCriteria = new Criteria(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), SearchDFSConstants.CHUNK_OP_TYPE.OFFLINE_APPEND_INDEX, 0);
			// A token of only whitespace is rejected like null, since it cannot identify a file
			// row.
			if(reIndexToken == null || reIndexToken.trim().isEmpty()) {
				throw new Exception("Invalid offline Token got for append reindex change :: "+reIndexToken);
			}
			changeTypeCriteria = changeTypeCriteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "FILE_ID"), reIndexToken, 0));
		}else if(changeType.equals(SearchDFSConstants.CHANGE_TYPE.CRITERIA_BASED_REINDEX_CHANGE.toString())) {
			changeTypeCriteria = new Criteria(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), SearchDFSConstants.CHUNK_OP_TYPE.CRITERIA_BASED_REINDEX, 0);
			if(reIndexToken == null || reIndexToken.trim().isEmpty()) {
				throw new Exception("Invalid offline token got for criteria reindex change :: "+reIndexToken);
			}
			changeTypeCriteria = changeTypeCriteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "FILE_ID"), reIndexToken, 0));
		}else {
			throw new Exception("Invalid changeType "+changeType);
		}
		Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), storeName, 0);
		criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0));
		criteria = criteria.and(changeTypeCriteria);
		updateParserProcessingTable(criteria, "LAST_NOTIFIED_TIME", System.currentTimeMillis());
	}

	/**
	 * Returns the PROCESSING_STATE of the first row matching store, service, module, change type
	 * and, when non-null, file ID. It throws when no row exists, so callers cannot confuse a
	 * missing entry with a stage value.
	 */
	@Override
	public int getOfflineProcessingStage(String serviceName, String storeName, String moduleID, int changeType, String fileID) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
		selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
		Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), storeName, 0);
		criteria = criteria.and(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0);
		criteria = criteria.and(Column.getColumn("OfflineProcessingState", "MODULE_ID"), moduleID, 0);
		criteria = criteria.and(Column.getColumn("OfflineProcessingState", "CHANGE_TYPE"), changeType, 0);
		if( fileID != null) {
			criteria = criteria.and(Column.getColumn("OfflineProcessingState", "FILE_ID"), fileID, 0);
		}
		selectQuery.setCriteria(criteria);
		DataObject dataObject = persistence.get(selectQuery);
		if(dataObject.isEmpty()) {
			throw new Exception("Offline changes entry is missing for storeName-"+storeName+" serviceName-"+serviceName+" moduleID-"+moduleID+" changeType-"+changeType);
		}
		Iterator iterator = dataObject.getRows("OfflineProcessingState");
		Row row = (Row) iterator.next();
		int processingStage = row.getInt("PROCESSING_STATE");
		return processingStage;
	}

	/**
	 * changeID is the OfflineProcessingState row ID. Before deleting, the row's stage decides
	 * whether DR or index-operation lock tables are cleaned, and removal of operation locks tagged
	 * with this ID is attempted. The delete by ID then runs whether or not a row was found;
	 * failures are logged and rethrown.
	 */
	@Override
	public void removeOfflineChangeEntry(String serviceName, String storeName, long changeID) throws Exception {
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
			selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "*"));
			Criteria deleteCriteria = new Criteria(Column.getColumn("OfflineProcessingState", "ID"), changeID, 0);
			selectQuery.setCriteria(deleteCriteria);
			DataObject offlineStateData = persistence.get(selectQuery);
			if(!offlineStateData.isEmpty()) {
				Row row = offlineStateData.getFirstRow("OfflineProcessingState");
				// The stage must be read before the delete, which is why the select precedes it;
				// the lock cleanup here does nothing when the service's offline-ID removal flag is
				// off.
				int processingState = row.getInt("PROCESSING_STATE");
				boolean isDrLock = processingState == SearchGridConstants.OFFLINE_INDEX_DR_STAGE || processingState == SearchGridConstants.OFFLINE_INDEX_DR_RENAME_STAGE;
				String lockTableName = isDrLock ? SearchGridUtil.getDRIndexLockTableName(serviceName) : SearchGridUtil.getIndexOperationsLockTableName(serviceName);
				removeOfflineIdLockChangesAndLocks(serviceName, changeID, lockTableName, isDrLock);
			}
			persistence.delete(deleteCriteria);
			LOGGER.log(Level.INFO, "Offline processing State entry was removed for storeName - {0} serviceName - {1} for changeID - {2} removed successfully", new Object[]{storeName, serviceName, changeID});
		}catch(Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while deleting offline processing state entry ",ex);
			throw ex;
		}
	}
	
	/**
	 * Deletes the module's rows whose FILE_ID matches any of the given tokens, without any lock
	 * cleanup; failures are logged and rethrown.
	 */
	@Override
	public void removeOfflineChangeEntry(String serviceName, String storeName,String moduleID,String []tokenIDList) throws Exception {
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			Criteria deleteCriteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"), storeName, 0);
			deleteCriteria = deleteCriteria.and(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0);
			deleteCriteria = deleteCriteria.and(Column.getColumn("OfflineProcessingState", "MODULE_ID"), moduleID, 0);
			deleteCriteria = deleteCriteria.and(Column.getColumn("OfflineProcessingState", "FILE_ID"), tokenIDList,8);
			persistence.delete(deleteCriteria);
			LOGGER.log(Level.INFO, "Offline processing State entry was removed for storeName - {0} serviceName - {1} for moduleID - {2} removed successfully", new Object[]{storeName, serviceName, moduleID});
		}catch(Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while deleting offline processing state entry ",ex);
			throw ex;
		}
	}
}
