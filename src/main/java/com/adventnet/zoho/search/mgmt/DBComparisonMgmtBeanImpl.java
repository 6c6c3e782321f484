/*
 * Builds a difference report between the tables listed in a schema resource on the classpath and
 * the tables reachable through the RelationalAPI connection. getDataDictionaryTables parses the
 * schema text into table-to-columns sets, and compareDDVsDBAndGetDiff walks them in schema order.
 * getDBColumns reads each table's live columns from a query's result metadata, and getDiffObj
 * shapes each finding. One connection is opened per comparison, shared by all table reads and then
 * closed.
 */
package com.adventnet.zoho.search.mgmt;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.zoho.search.bean.DBComparisonMgmtBean;
import com.adventnet.zoho.search.util.DBComparisonUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Compares the data dictionary, the tables as the program defines them in its schema
 * (searchgrid-schema.sql), with the tables of the bean's dataspace. Each difference is one entry
 * of "diff" with the keys of DBComparisonUtil: t (table), c (column, "-" for a whole table),
 * cd (MISSING_TABLE, MISSING_COLUMN or EXTRA_COLUMN), m (module), s (the data dictionary) and
 * d (the database), s and d being EXISTS or NOT_EXISTS.
 */
public class DBComparisonMgmtBeanImpl implements DBComparisonMgmtBean {

	private static final Logger LOGGER = Logger.getLogger(DBComparisonMgmtBeanImpl.class.getName());

	private static final String SCHEMA_RESOURCE = "/searchgrid-schema.sql";
	private static final String MODULE_NAME = "zohosearch";
	/**
	 * Only table lines written exactly as CREATE TABLE IF NOT EXISTS with a backticked name start
	 * a table; other forms are not seen.
	 */
	private static final Pattern TABLE_PATTERN = Pattern.compile("^CREATE TABLE IF NOT EXISTS `([^`]+)`");
	/**
	 * A column line starts with whitespace and then a backticked name, so indented lines such as
	 * PRIMARY KEY (`id`) are not taken as columns.
	 */
	private static final Pattern COLUMN_PATTERN = Pattern.compile("^\\s+`([^`]+)`");

	@Override
	public JSONObject compareDDVsDBAndGetDiff(String dataSource, ArrayList<String> tableNames) throws Exception {
		JSONArray diff = new JSONArray();
		RelationalAPI api = RelationalAPI.getInstance();
		// dataSource only labels the log line and the result's scope; the connection is
		// RelationalAPI's own.
		Connection con = api.getConnection();
		try {
			for (Map.Entry<String, Set<String>> table : getDataDictionaryTables().entrySet()) {
				String tableName = table.getKey();
				// An empty list compares every table of the data dictionary.
				if (!tableNames.isEmpty() && !tableNames.contains(tableName)) {
					continue;
				}
				Set<String> dbColumns = getDBColumns(api, con, tableName);
				// A null means the table could not be read, and its columns are then not compared
				// at all.
				if (dbColumns == null) {
					diff.put(getDiffObj(tableName, "-", "MISSING_TABLE", "EXISTS", "NOT_EXISTS"));
					continue;
				}
				// Both directions are checked with exact, case-sensitive name matches. Example:
				// schema columns id and name against database columns id and extra give
				// MISSING_COLUMN for name and EXTRA_COLUMN for extra.
				for (String columnName : table.getValue()) {
					if (!dbColumns.contains(columnName)) {
						diff.put(getDiffObj(tableName, columnName, "MISSING_COLUMN", "EXISTS", "NOT_EXISTS"));
					}
				}
				for (String columnName : dbColumns) {
					if (!table.getValue().contains(columnName)) {
						diff.put(getDiffObj(tableName, columnName, "EXTRA_COLUMN", "NOT_EXISTS", "EXISTS"));
					}
				}
			}
		} finally {
			con.close();
		}
		LOGGER.log(Level.INFO, "DD vs DB comparison of dataSource {0} found {1} differences", new Object[]{dataSource, diff.length()});
		JSONObject result = new JSONObject();
		result.put("scope", dataSource);
		result.put("diff", diff);
		return result;
	}

	private JSONObject getDiffObj(String tableName, String columnName, String columnDiff, String source, String destination) {
		JSONObject diffObj = new JSONObject();
		diffObj.put(DBComparisonUtil.TABLE_NAME, tableName);
		diffObj.put(DBComparisonUtil.COLUMN_NAME, columnName);
		diffObj.put(DBComparisonUtil.COLUMN_DIFF, columnDiff);
		diffObj.put(DBComparisonUtil.MODULE_NAME, MODULE_NAME);
		diffObj.put(DBComparisonUtil.SOURCE_NAME, source);
		diffObj.put(DBComparisonUtil.DESTINATION_NAME, destination);
		return diffObj;
	}

	/**
	 * Table name to column names, in the schema's order.
	 */
	private LinkedHashMap<String, Set<String>> getDataDictionaryTables() throws Exception {
		LinkedHashMap<String, Set<String>> tables = new LinkedHashMap<String, Set<String>>();
		Set<String> columns = null;
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream(SCHEMA_RESOURCE), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				Matcher tableMatcher = TABLE_PATTERN.matcher(line);
				Matcher columnMatcher = COLUMN_PATTERN.matcher(line);
				// The table check comes first. A column line is taken only while a table is open,
				// and a line beginning with ) closes it, so lines between tables are ignored.
				if (tableMatcher.find()) {
					columns = new LinkedHashSet<String>();
					tables.put(tableMatcher.group(1), columns);
				} else if (columns != null && columnMatcher.find()) {
					columns.add(columnMatcher.group(1));
				} else if (line.startsWith(")")) {
					columns = null;
				}
			}
		}
		return tables;
	}

	/**
	 * The columns of the table in this dataspace's database, or null when it has no such table.
	 */
	private Set<String> getDBColumns(RelationalAPI api, Connection con, String tableName) {
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
		// Only the result's column names are read, never its rows.
		selectQuery.setRange(new Range(0, 0));
		DataSet dataSet = null;
		try {
			dataSet = api.executeQuery(selectQuery, con);
			Set<String> columns = new LinkedHashSet<String>();
			for (int i = 1; i <= dataSet.getColumnCount(); i++) {
				columns.add(dataSet.getColumnName(i));
			}
			return columns;
		} catch (SQLException e) {
			LOGGER.log(Level.INFO, "Table {0} not read: {1}", new Object[]{tableName, e.getMessage()});
			return null;
		} finally {
			if (dataSet != null) {
				// A close failure is only logged, so it cannot replace the returned columns or the
				// null.
				try {
					dataSet.close();
				} catch (Exception e) {
					LOGGER.log(Level.WARNING, "exception while closing dataset", e);
				}
			}
		}
	}
}
