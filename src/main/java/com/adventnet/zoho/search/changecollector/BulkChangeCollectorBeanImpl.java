/*
 * Writes a JSON array of change records into a service's change-collection table through one
 * batched prepared statement per call. insertRowsToDB opens a connection and picks a path by a
 * per-service config flag: when the flag is false each JSON object becomes its own row, and when
 * it is true the batch either goes to the failed-rows table, is inserted row by row, or is grouped
 * by store name into one compressed row per store. Every path binds rows through
 * collectChangeCollectorValues, which sets each column by its declared type and adds the row to
 * the batch, and then ends with a single executeBatch. CHANGE_DATA is compressed and wrapped as a
 * SerialBlob or an input stream, and the same config key later decides how that value is bound.
 */
package com.adventnet.zoho.search.changecollector;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.zoho.search.bean.BulkChangeCollectorBean;
import com.adventnet.zoho.search.compressor.handler.CompressorClient;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.util.ChangeCollectorUtil;
import com.adventnet.zoho.search.util.DBUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ZSPreparedStatement;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.rowset.serial.SerialBlob;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BulkChangeCollectorBeanImpl implements BulkChangeCollectorBean{

	private static final Logger LOGGER = Logger.getLogger(BulkChangeCollectorBeanImpl.class.getName());
	/**
	 * Static and shared by every instance; passed to getLogMessageString when a row fails to bind,
	 * so it controls how much of the failing row is written to the log.
	 */
	public static boolean isAllLogValuesNeeded = false;
	
	public static ConcurrentHashMap<String, List<String>> autoIncreamentColumnMap = new ConcurrentHashMap<>(30);

	@Override
	public void insertRowsToDB(String serviceName, JSONArray jsonArr) throws Exception{
		// An empty array returns at once without opening a connection, which also keeps the later
		// paths from running with no rows.
		if (jsonArr.length() > 0) {
			Connection con = null;
			String changeCollTblName = SearchGridUtil.getChgCollTblName(serviceName);
			String failedRowsTblName = SearchGridUtil.getFailedTblName(serviceName);
			// Boolean.parseBoolean turns a missing or non-"true" setting into false, so such
			// services take the one-row-per-object path.
			Boolean isNewChgCollectionFormat = Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.isNewChangeCollectionFormat));
			try {

				RelationalAPI relAPI = RelationalAPI.getInstance();
				con = relAPI.getConnection();
				insertBulkChangesToDB(serviceName, con, jsonArr, isNewChgCollectionFormat, changeCollTblName, failedRowsTblName);
			} finally {
				if (con != null) {
					con.close();
				}
			}
		}
	}

	private void insertBulkChangesToDB(String serviceName, Connection con, JSONArray jsonArr, boolean isNewChgCollectionFormat, String changeCollTblName, String failedRowsTblName) throws Exception{

		TableDefinition chgCollTabDef = DBUtil.getTableDefination(changeCollTblName, "zohosearch");
		ArrayList<String> columnNamesListObj = (ArrayList<String >) chgCollTabDef.getColumnNames();
		// Cloning keeps the removal below from altering the list returned by the table definition.
		ArrayList<String> columnNamesList = (ArrayList<String>) columnNamesListObj.clone();
		// CHANGE_ID is not bound for this table; the remaining list order fixes the parameter
		// positions, so it must be the same list handed to getInsertQueryPrefix.
		columnNamesList.remove("CHANGE_ID");

		List<String> chgColAutoIncrColList = ChangeCollectorUtil.getAutoIncrementedColumns(con, changeCollTblName);
		try {
			if (isNewChgCollectionFormat) {
				insertBulkChangeToDBForDFSImpl(serviceName, con, jsonArr, chgCollTabDef, columnNamesList, failedRowsTblName, chgColAutoIncrColList);
			} else {
				insertBulkChangeToDBForFSImpl(serviceName, con, jsonArr, chgCollTabDef, columnNamesList, chgColAutoIncrColList);
			}

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while forming insert query for bulk change: ", e);
			throw e;
		}
	}

	private void insertBulkChangeToDBForFSImpl(String serviceName, Connection con, JSONArray jsonArr, TableDefinition chgCollTabDef, List<String> columnNamesList, List chgColAutoIncrColList) throws Exception{
		int jsonArrLen = jsonArr.length();
		PreparedStatement changeCollPrepStmt = null;
		ZSPreparedStatement zsPreparedStatement = null;
		try {

			ChangeCollector changeCollector = ChangeCollectorFactory.getChangeCollector(serviceName);
			if(jsonArrLen > 0){
				String queryPart = ChangeCollectorUtil.getInsertQueryPrefix(chgCollTabDef,columnNamesList, chgColAutoIncrColList);
				changeCollPrepStmt = con.prepareStatement(queryPart);
				zsPreparedStatement = new ZSPreparedStatement(changeCollPrepStmt);
				LOGGER.log(Level.FINE, "FS Model : Insert query for Change Collector table is used for bulk insert in dfs impl is : {0}", queryPart);
			}
			for (int j = 0; j < jsonArrLen; j++) {
				JSONObject jsonObj = jsonArr.getJSONObject(j);
				changeCollector.addOtherDynamicColumns(jsonObj);
				// For services in the docs-change-object set CHANGE_DATA is bound unchanged; all
				// others get it compressed first.
				if(jsonObj.has("CHANGE_DATA") && !SearchGridUtil.isDocsChangeObjectImplServices(serviceName)){
					CompressorClient compressorClient = ZSComponent.getCompressorClient();
					// Prefixing with an empty string turns any JSON value, object or text, into
					// its string form before compression.
					byte[] compressedIndexObj = compressorClient.compress("" + jsonObj.get("CHANGE_DATA"));
					// The setting defaults to true, giving a SerialBlob;
					// addValuesToPreparedStatement reads the same key to choose setBlob or
					// setBinaryStream, so both reads must agree or the cast there fails.
					boolean isBlob = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-serial-blob-for-change-data-in-db", "true"));
					if(isBlob) {
						SerialBlob blob = new SerialBlob(compressedIndexObj);
						jsonObj.put("CHANGE_DATA", blob);
					}
					else {
						ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(compressedIndexObj);
						jsonObj.put("CHANGE_DATA", byteArrayInputStream);
					}
				}
				// A row that fails to bind is logged and skipped, and the remaining rows are still
				// batched.
				try {
					collectChangeCollectorValues(jsonObj, chgCollTabDef, columnNamesList, zsPreparedStatement);
				} catch (Exception e) {
					String requestMapStr = SearchGridUtil.getLogMessageString(serviceName, IndexUtil.getMapFromJSONObj(jsonObj), isAllLogValuesNeeded);
					LOGGER.log(Level.FINER, "error while adding change to db. Value Map not inserted is : {0}", requestMapStr);
					LOGGER.log(Level.SEVERE, "Exception while adding change to the " +serviceName + " ChangeCollector . request object is ", e);
				}
			}
			LOGGER.log(Level.FINE,"Insert query used for bulk insert is : {0}", zsPreparedStatement.getPreparedstatement());
			// All rows go to the database in one batch; a failure here is logged and rethrown, and
			// the statement is closed in the finally block.
			zsPreparedStatement.executeBatch();
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while forming the insert query for bulk change in non-dfs impl", e);
			throw e;
		}finally {
			if(zsPreparedStatement != null) {
				try {
					zsPreparedStatement.close();
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while closing the change Collector bulk insert prepared statement :", e);
				}
			}
		}
	}

	private void insertBulkChangeToDBForDFSImpl(String serviceName, Connection conn, JSONArray jsonArr, TableDefinition chgCollTabDef, List<String> columnNamesList, String failedRowsTblName, List autoIncrList) throws Exception{

		// Only the first object is inspected, so its FAIL_PROCESSED value sends the whole array to
		// one table.
		JSONObject tempJsonObj = jsonArr.getJSONObject(0);
		boolean failedChange = false;
		TableDefinition failedRowsTabDef = null;
		ArrayList failedRowsColumnNamesList = null;

		PreparedStatement changeCollPrepStmt = null;
		ZSPreparedStatement zsPreparedStatement = null;
		// The value is compared as text, so both the boolean true and the string "true" select the
		// failed-rows table.
		if (tempJsonObj.has("FAIL_PROCESSED") && "true".equals("" + tempJsonObj.get("FAIL_PROCESSED"))) {
			failedRowsTabDef = DBUtil.getTableDefination(failedRowsTblName, "zohosearch");
			List<String> failedAutoIncrList = ChangeCollectorUtil.getAutoIncrementedColumns(conn, failedRowsTblName);

			ArrayList failedRowsColumnNamesListObj = (ArrayList) failedRowsTabDef.getColumnNames();
			failedRowsColumnNamesList = (ArrayList) failedRowsColumnNamesListObj.clone();
			failedChange = true;
			// FAIL_PROCESSED is left out of the bound columns, but CHANGE_ID stays and is filled
			// per row in collectChanges.
			failedRowsColumnNamesList.remove("FAIL_PROCESSED");
			String queryPart = ChangeCollectorUtil.getInsertQueryPrefix(failedRowsTabDef, failedRowsColumnNamesList, failedAutoIncrList);
			changeCollPrepStmt = conn.prepareStatement(queryPart);
			zsPreparedStatement = new ZSPreparedStatement(changeCollPrepStmt);		
			LOGGER.log(Level.FINEST, "DFS Model: Insert query for Failed Rows table is used for bulk insert in dfs impl is : {0}", queryPart);
		} else {
			String queryPart = ChangeCollectorUtil.getInsertQueryPrefix(chgCollTabDef, columnNamesList, autoIncrList);
			changeCollPrepStmt = conn.prepareStatement(queryPart);
			zsPreparedStatement = new ZSPreparedStatement(changeCollPrepStmt);			
			LOGGER.log(Level.FINEST, "DFS Model: Insert query for change collector table is used for bulk insert in dfs impl is : {0}", queryPart);
		}

		try {
			try {
				long start = System.currentTimeMillis();
				// Failed batches and services in ZFS mode are inserted one row per object; all
				// others are grouped by store name.
				if (failedChange || SearchGridUtil.isZFSModeEnabled(serviceName)) {
					collectChanges(jsonArr, failedChange, failedRowsTabDef, failedRowsColumnNamesList, zsPreparedStatement, chgCollTabDef, columnNamesList, serviceName);
				} else {
					try {
						collectBulkChanges(serviceName, jsonArr, chgCollTabDef, columnNamesList, zsPreparedStatement);
					} catch (Exception ex) {
						LOGGER.log(Level.SEVERE, "Exception in new method while forming insert query for bulk change for a dfs implementation: ", ex);
						// Clearing the batch drops any grouped rows already added, so the per-row
						// fallback does not insert the same changes twice.
						zsPreparedStatement.clearBatch();
						collectChanges(jsonArr, failedChange, failedRowsTabDef, failedRowsColumnNamesList, zsPreparedStatement, chgCollTabDef, columnNamesList, serviceName);
					}
				}

				LOGGER.log(Level.FINE, "Time Taken for forming collectChanges changeCollPrepStmt serviceName {0} for {1} rows is {2}", new Object[] { serviceName, jsonArr.length(), System.currentTimeMillis() - start });
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while forming insert query for bulk change for a dfs implementation: ", e);
				throw e;
			}
			zsPreparedStatement.executeBatch();

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception in insertBulkChangeToDBForDFSImpl method ", e);
			throw e;
		} finally {
			if(zsPreparedStatement != null) {
				try {
					zsPreparedStatement.close();
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while closing the change collector insert prepared statement", e);
				}
			}
		}

	}

	/**
	 * Groups objects by the value of the configured store-name key, keeping first-seen order in
	 * the LinkedHashMap. Example: stores A, B, A give two rows, A holding objects 0 and 2 and B
	 * holding object 1. A missing key makes JSONObject.get throw, which aborts grouping and
	 * triggers the per-row fallback.
	 */
	private void collectBulkChanges(String serviceName, JSONArray jsonArr, TableDefinition chgCollTabDef, List<String> columnNamesList, ZSPreparedStatement zsPreparedStatement) throws Exception {
		String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
		LinkedHashMap<String, JSONArray> storeNameMap = new LinkedHashMap<String, JSONArray>();
		int size = jsonArr.length();
		JSONObject singleJsonObj;
		JSONArray jsonArrTemp;

		ChangeCollector changeCollector = ChangeCollectorFactory.getChangeCollector(serviceName);
		for (int i = 0; i < size; i++) {
			singleJsonObj = jsonArr.getJSONObject(i);
			String storeName = "" + singleJsonObj.get(storeNameKey);
			changeCollector.addOtherDynamicColumns(singleJsonObj);
			if (!storeNameMap.containsKey(storeName)) {
				jsonArrTemp = new JSONArray();
				jsonArrTemp.put(singleJsonObj);
				storeNameMap.put(storeName, jsonArrTemp);
			} else {
				jsonArrTemp = storeNameMap.get(storeName);
				jsonArrTemp.put(singleJsonObj);
				storeNameMap.put(storeName, jsonArrTemp);
			}
		}

		for (String storeName : storeNameMap.keySet()) {
			jsonArrTemp = storeNameMap.get(storeName);
			collectChanges(serviceName, storeName, jsonArrTemp, chgCollTabDef, columnNamesList, zsPreparedStatement);
		}
	}

	/**
	 * Builds one row for one store. Primary-key columns get -1 except the store-name column, which
	 * gets the store name: with keys STORE_ID and DOC_ID and store s1 the row holds STORE_ID s1
	 * and DOC_ID -1. The whole group array is compressed into CHANGE_DATA, CHANGE_TYPE is set to
	 * 11 and RECEIVED_TIME to the current time; other columns fall back to defaults or null.
	 * Exceptions are not caught here, so any failure reaches the fallback in the caller.
	 */
	private void collectChanges(String serviceName, String storeName, JSONArray jsonArr, TableDefinition chgCollTabDef, List<String> columnNamesList, ZSPreparedStatement zsPreparedStatement) throws JSONException, Exception{
		LOGGER.log(Level.FINEST, "collectChanges for {0}", new Object[] { storeName });
		String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
		String[] pkCols = IndexConfigManager.getPKColumns(serviceName);
		JSONObject jsonObj = new JSONObject();

		for (int i = 0; i < pkCols.length; i++) {
			if (storeNameKey.equals(pkCols[i])) {
				jsonObj.put(pkCols[i], storeName);
			} else {
				jsonObj.put(pkCols[i], -1);
			}
		}
		CompressorClient compressorClient = ZSComponent.getCompressorClient();
		byte[] compressedIndexObj = compressorClient.compress(jsonArr.toString());
		boolean isBlob = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-serial-blob-for-change-data-in-db", "true"));
		if(isBlob) {
			SerialBlob blob = new SerialBlob(compressedIndexObj);
			jsonObj.put("CHANGE_DATA", blob);
		}
		else {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(compressedIndexObj);
			jsonObj.put("CHANGE_DATA", inputStream);
		}
		jsonObj.put("CHANGE_TYPE", 11);
		jsonObj.put("RECEIVED_TIME", System.currentTimeMillis());
		collectChangeCollectorValues(jsonObj, chgCollTabDef, columnNamesList, zsPreparedStatement);
	}

	/**
	 * Adds one row per object. Errors are caught per object, logged at SEVERE and the object
	 * skipped, so one bad object never stops the rest.
	 */
	private void collectChanges(JSONArray jsonArr, boolean failedChange, TableDefinition failedRowsTabDef, ArrayList failedRowsColumnNamesList, ZSPreparedStatement zsPreparedStatement, TableDefinition chgCollTabDef, List<String> columnNamesList, String serviceName) throws Exception {
		for (int j = 0; j < jsonArr.length(); j++) {
			JSONObject jsonObj = jsonArr.getJSONObject(j);
			ChangeCollector changeCollector = ChangeCollectorFactory.getChangeCollector(serviceName);
			changeCollector.addOtherDynamicColumns(jsonObj);
			try {
				if (failedChange) {
					// Each failed-rows entry gets a fresh CHANGE_ID from IndexUtil.getChangeId for
					// that table, and its CHANGE_DATA is bound as it arrives, without compression.
					long changeId = IndexUtil.getChangeId(failedRowsTabDef.getTableName());
					jsonObj.put("CHANGE_ID", changeId);
					collectChangeCollectorValues(jsonObj, failedRowsTabDef, failedRowsColumnNamesList, zsPreparedStatement);
				} else {
					if(jsonObj.has("CHANGE_DATA")){
						CompressorClient compressorClient = ZSComponent.getCompressorClient();
						byte[] compressedIndexObj = compressorClient.compress("" + jsonObj.get("CHANGE_DATA"));
						boolean isBlob = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-serial-blob-for-change-data-in-db", "true"));
						if(isBlob) {
							SerialBlob blob = new SerialBlob(compressedIndexObj);
							jsonObj.put("CHANGE_DATA", blob);
						}
						else {
							ByteArrayInputStream inputStream = new ByteArrayInputStream(compressedIndexObj);
							jsonObj.put("CHANGE_DATA", inputStream);
						}
					}
					collectChangeCollectorValues(jsonObj, chgCollTabDef, columnNamesList, zsPreparedStatement);
				}
			} catch (Exception e) {
				String requestMapStr = SearchGridUtil.getLogMessageString(serviceName, IndexUtil.getMapFromJSONObj(jsonObj), isAllLogValuesNeeded);
				LOGGER.log(Level.SEVERE, "error while adding change to db. Value Map not inserted is : {0}", requestMapStr);
				LOGGER.log(Level.SEVERE, "Exception while adding change to the" + serviceName + " ChangeCollector . request object is ", e);
			}
		}
	}

	/**
	 * Binds one row. Position j is i + 1 because JDBC parameters count from 1, so columns A, B and
	 * C go to 1, 2 and 3 in the order of the list used to build the insert prefix. A column
	 * missing from the JSON takes its default value if it has one, throws if it is not nullable,
	 * and is otherwise set to SQL null. A throw happens before addBatch, so a partly bound row is
	 * never batched.
	 */
	private void collectChangeCollectorValues(JSONObject jsonObj, TableDefinition chgCollTabDef, List columnNamesList, ZSPreparedStatement zsPreparedStatement) throws Exception {
		String columnName;
		String columnType;

		int colNamesSize = columnNamesList.size();
		for (int i = 0; i < colNamesSize; i++) {
			int j = i + 1;
			columnName = "" + columnNamesList.get(i);
			columnType = chgCollTabDef.getColumnType(columnName);
			if (jsonObj.has(columnName)) {
				addValuesToPreparedStatement(zsPreparedStatement.getPreparedstatement(), columnType, j, jsonObj.get(columnName));
			} else {
				ColumnDefinition colDef = chgCollTabDef.getColumnDefinitionByName(columnName);
				if (colDef.getDefaultValue() != null) {
					addValuesToPreparedStatement(zsPreparedStatement.getPreparedstatement(), columnType, j, colDef.getDefaultValue());
				} else if (!colDef.isNullable()) {
					throw new Exception("Exception thrown for Column :" + columnName + " , which does not have default value and not nullable");
				} else {
					LOGGER.log(Level.FINE, "ColDef: Nullable columnName is : {0}", columnName);
					zsPreparedStatement.getPreparedstatement().setObject(j, null);
				}
			}
		}
		zsPreparedStatement.addBatch();
	}

	/**
	 * Converts each value through its string form and the setter for the column type. Example:
	 * BIGINT with 42 or "42" calls setLong(42); BOOLEAN is true only for "true" in any letter
	 * case; DATE needs yyyy-mm-dd and TIMESTAMP yyyy-mm-dd hh:mm:ss as java.sql valueOf expects. A
	 * parse failure throws, and the per-row callers log it and skip the row.
	 */
	private void addValuesToPreparedStatement(PreparedStatement insertQueryPrepStmt, String colType, int colPos, Object colValue) throws Exception {
		if ("BIGINT".equals(colType)) {
			insertQueryPrepStmt.setLong(colPos, Long.parseLong("" + colValue));
		} else if ("BOOLEAN".equals(colType)) {
			insertQueryPrepStmt.setBoolean(colPos, Boolean.parseBoolean("" + colValue));
		} else if ("CHAR".equals(colType) || "NCHAR".equals(colType) || "SCHAR".equals(colType)) {
			insertQueryPrepStmt.setString(colPos, "" + colValue);
		} else if ("DOUBLE".equals(colType)) {
			insertQueryPrepStmt.setDouble(colPos, Double.parseDouble("" + colValue));
		} else if ("INTEGER".equals(colType) || "TINYINT".equals(colType)) {
			insertQueryPrepStmt.setInt(colPos, Integer.parseInt("" + colValue));
		} else if ("FLOAT".equals(colType)) {
			insertQueryPrepStmt.setFloat(colPos, Float.parseFloat("" + colValue));
		} else if ("DECIMAL".equals(colType)) {
			insertQueryPrepStmt.setBigDecimal(colPos, new BigDecimal("" + colValue));
		} else if ("DATE".equals(colType)) {
			insertQueryPrepStmt.setDate(colPos, Date.valueOf("" + colValue));
		} else if ("TIME".equals(colType)) {
			insertQueryPrepStmt.setTime(colPos, Time.valueOf("" + colValue));
		} else if ("TIMESTAMP".equals(colType) || "DATETIME".equals(colType)) {
			insertQueryPrepStmt.setTimestamp(colPos, Timestamp.valueOf("" + colValue));
		} else if ("BLOB".equals(colType) || "SBLOB".equals(colType)) {
			// The value must have been built under the same setting: a SerialBlob when true, an
			// input stream when false, as done where CHANGE_DATA is compressed.
			boolean isBlob = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-serial-blob-for-change-data-in-db", "true"));
			if(isBlob)
				insertQueryPrepStmt.setBlob(colPos, (Blob) colValue);
			else
				insertQueryPrepStmt.setBinaryStream(colPos, (InputStream) colValue);
		} else if ("CLOB".equals(colType)) {
			// The value must already be a Clob, as no conversion is done here.
			insertQueryPrepStmt.setClob(colPos, (Clob) colValue);
		}
		else {
			// Any type not listed is passed to setObject unchanged, leaving the conversion to the
			// JDBC driver.
			insertQueryPrepStmt.setObject(colPos, colValue);
		}
	}
}
