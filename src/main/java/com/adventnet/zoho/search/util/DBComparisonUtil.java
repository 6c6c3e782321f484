/*
 * Builds an HTML report of schema differences between the data dictionary and the databases of one
 * or more scopes, serves it over HTTP and caches it in Redis under
 * SearchGridConstants.cacheValidityTime_1Day. compareDDVsDBAndGetReport returns a cached report
 * when allowed; otherwise it calls compareDDVsDB. That method gets a diff for the "reference"
 * scope and for each requested scope from a per-scope DBComparisonMgmtBean, merges each scope's
 * diff with the reference diff on a shared thread pool, and renders one table per scope. The
 * merged diffs are nested maps of table, column, diff type and leaf object, and the row counting
 * and row rendering apply the same skip filter to the leaves.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.zoho.search.bean.DBComparisonMgmtBean;
import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.core.thread.ZSThreadPool;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.TransactionManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class DBComparisonUtil {

  private static final Logger LOGGER = Logger.getLogger(DBComparisonUtil.class.getName());

  /**
   * Shared pool subscribed once when the class loads; only the scope-versus-reference merges run
   * on it.
   */
  private static ZSThreadPool dbComparisonExecutor = ExecutorsManager.subscribe("DBComparisonUtil");

  /**
   * Transaction timeout applied to the transaction manager while each diff is computed, then
   * replaced by the default value. It is public and mutable, so a change affects every later
   * fetch.
   */
  public static int dbTransactionTimeoutValue = 3600;

  /**
   * Short keys read from each entry of a bean's "diff" array; SOURCE_NAME and MODULE_NAME are also
   * reused as keys in the merged leaf objects.
   */
  public static final String TABLE_NAME = "t";
  public static final String COLUMN_NAME = "c";
  public static final String COLUMN_DIFF = "cd";
  public static final String MODULE_NAME = "m";
  public static final String SOURCE_NAME = "s";
  public static final String DESTINATION_NAME = "d";

  /**
   * Leaf keys written by processAndLoadDiff: an entry's destination goes to *_DB and its diff type
   * to *_DIFF, with the prefix chosen by whether the entry came from the reference diff or a
   * scope's diff.
   */
  public static final String SCOPE_DB = "s_db";
  public static final String REFERENCE_DB = "r_db";
  public static final String SCOPE_DIFF = "s_diff";
  public static final String REFERENCE_DIFF = "r_diff";

  /**
   * Type defaults to 1 and cache defaults to true. The cache key uses the raw scopes and modules
   * strings, so "s1,s2" and "s2,s1" are cached separately. Integer.parseInt throws
   * NumberFormatException on a non-numeric type.
   */
  public static void compareDDVsDBAndGetReport(HttpServletRequest request, HttpServletResponse response) throws Exception {

    String scopes = request.getParameter("scopes");
    String modules = request.getParameter("modules");
    int type = isNotNullAndEmpty(request.getParameter("type")) ? Integer.parseInt(request.getParameter("type")) : 1;
    boolean fromCache = isNotNullAndEmpty(request.getParameter("cache")) ? Boolean.parseBoolean(request.getParameter("cache")) : true;
    // A cache miss or a Redis error yields null here, so the report is recomputed and the cached
    // entry is overwritten.
    if (fromCache) {
      String dbAnalyzerReportFromRedis = getDBAnalyzerReportFromRedis(scopes, type, modules);
      if (dbAnalyzerReportFromRedis != null) {
        writeData(response, dbAnalyzerReportFromRedis);
        return;
      }
    }
    String responseString = compareDDVsDB(scopes, type, modules);
    writeData(response, responseString);
  }
  
	/**
	 * Even an empty report string is written with the text/html content type.
	 */
	private static void writeData(HttpServletResponse response, String responseString) throws Exception {
		response.setContentType("text/html");
    response.setCharacterEncoding("UTF-8");
	  PrintWriter out = response.getWriter();
	  out.print(responseString);
	}
  
	/**
	 * Failures are only logged, so the caller still returns the freshly built report.
	 */
	private static void putDBAnalyzerReportToRedis(String scope, int type, String module, String data) {
		try {
			String key = getDBAnalyzerRedisKey(scope, type, module);
			RedisAPI.putData("framework_pool", key, data, SearchGridConstants.cacheValidityTime_1Day);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while adding DB Analyzer report to redis", e);
		}
	}

	private static String getDBAnalyzerReportFromRedis(String scope, int type, String module) {
		try {
			String key = getDBAnalyzerRedisKey(scope, type, module);
			Object info = RedisAPI.getData("framework_pool", key);
			if (info == null) {
				return null;
			}
			// Concatenation turns whatever object Redis returned into its string form.
			return "" + info;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting DB Analyzer Report from redis", e);
			return null;
		}
	}

	/**
	 * For example, module "all", scopes "s1,s2" and type 1 give "db_analyzer_all_s1,s2_1"; a null
	 * part appears as "null".
	 */
	private static String getDBAnalyzerRedisKey(String scope, int type, String module) {
		return "db_analyzer_" + module + "_" + scope + "_" + type;
	}
	
	/**
	 * Type 2 path: only reference entries are merged, so the leaves carry r_db and r_diff but no
	 * s_db or s_diff. The result is stored under the key "reference".
	 */
	private static void loadRefDBDiff(JSONObject referenceDBDiffJSON, HashMap finalResultObj) {
		JSONArray referenceDBDiff = referenceDBDiffJSON.getJSONArray("diff");
		LinkedHashMap<String, JSONObject> resultMap = new LinkedHashMap<String, JSONObject>();
		processAndLoadDiff(referenceDBDiff, resultMap, "reference");

		HashMap<String, Object> resultObj = new HashMap<String, Object>();
		resultObj.put("scope", "reference");
		resultObj.put("diff", resultMap);
		finalResultObj.put("" + resultObj.get("scope"), resultObj.get("diff"));
	}

	/**
	 * Type 2 reports the reference scope against the data dictionary alone; any other type
	 * compares each scope with the reference. If no scopes remain, the map stays empty,
	 * getHtmlData returns "", and that empty string is still cached.
	 */
	public static String compareDDVsDB(String scopes, int type, String modules) throws Exception {

		HashMap finalResultObj = new HashMap<>();
		ArrayList<String> modulesList = getModulesList(modules);

		if (type == 2) {
			long start = System.currentTimeMillis();
			JSONObject referenceDBDiffJSON = getDBDiffResultObj("reference", modulesList);
			loadRefDBDiff(referenceDBDiffJSON, finalResultObj);
			LOGGER.log(Level.INFO, " Time taken to generate diff for reference scope is {0} ms ", new Object[] {System.currentTimeMillis() - start});
		} else {
			List<String> uniqueScopesList = getScopesList(scopes);

			if (!uniqueScopesList.isEmpty()) {
				long start = System.currentTimeMillis();
				// The reference diff is fetched once, and the same object is handed to every
				// callable.
				JSONObject referenceDBDiffJSON = getDBDiffResultObj("reference", modulesList);
				// Each scope's diff is fetched one after another on the calling thread; only the
				// merging is parallel.
				List<JSONObject> scopeWiseDBDiffList = getScopeWiseDBDiffList(uniqueScopesList, modulesList);
				LOGGER.log(Level.INFO, " Time taken to generate diff for all scopes is {0} ms ", new Object[] {System.currentTimeMillis() - start});
	
				ArrayList<ScopeDiffComparatorCallable> scopeDiffComparatorCallables = getScopeDiffComparatorCallables(referenceDBDiffJSON, scopeWiseDBDiffList);
				executeAndLoadScopeWiseDiffResult(scopeDiffComparatorCallables, finalResultObj);
			}
		}
		String reportData = getHtmlData(type, finalResultObj);
		putDBAnalyzerReportToRedis(scopes, type, modules, reportData);
		return reportData;
	}

	/**
	 * "all" or a blank value gives an empty list. Splitting does not trim, so "a, b" yields "a"
	 * and " b".
	 */
	private static ArrayList<String> getModulesList(String modules) {
		ArrayList<String> modulesList = new ArrayList<String>();
		if (isNotNullAndEmpty(modules) && !modules.equalsIgnoreCase("all")) {
			modulesList = new ArrayList<String>(Arrays.asList(modules.split(",")));
		}
		return modulesList;
	}

	/**
	 * distinct keeps the first occurrence in input order, so "s1,s2,s1" becomes [s1, s2]. Scope
	 * names are not trimmed.
	 */
	private static List<String> getScopesList(String scopes) throws Exception {
		List<String> uniqueScopesList = new ArrayList<String>();
		if (scopes.equalsIgnoreCase("all")) { //get all scopes list dynamically
			ArrayList<String> scopesList = ServiceQueueUtil.getScopeList(null);
			uniqueScopesList = scopesList.stream().distinct().collect(Collectors.toList());
		} else {
			List<String> scopesFromInput = new ArrayList<String>(Arrays.asList(scopes.split(",")));
			uniqueScopesList = scopesFromInput.stream().distinct().collect(Collectors.toList());
		}
		return uniqueScopesList;
	}
	
	private static List<JSONObject> getScopeWiseDBDiffList(List<String> uniqueScopesList, ArrayList<String> modulesList) throws Exception {
		List<JSONObject> scopeWiseDBDiffList = new ArrayList<JSONObject>();
		for (String uniqueScope : uniqueScopesList) {
			JSONObject scopeWiseDBDiffJSON = getDBDiffResultObj(uniqueScope, modulesList);
			scopeWiseDBDiffList.add(scopeWiseDBDiffJSON);
		}
		return scopeWiseDBDiffList;
	}

	/**
	 * invokeAll blocks until every merge finishes. future.get rethrows a failed merge as an
	 * ExecutionException, which aborts the whole report. Because finalResultObj is a HashMap,
	 * scopes are not kept in input order.
	 */
	private static void executeAndLoadScopeWiseDiffResult(ArrayList<ScopeDiffComparatorCallable> scopeDiffComparatorCallables,
			HashMap finalResultObj) throws Exception {
		List<Future<HashMap<String, Object>>> futureList = dbComparisonExecutor.invokeAll(scopeDiffComparatorCallables);
		for (Future<HashMap<String, Object>> future : futureList) {
			HashMap<String, Object> resultObj = future.get();

			// Results are keyed by scope name, so a later result with the same name replaces an
			// earlier one.
			if (resultObj.size() > 0) {
				finalResultObj.put("" + resultObj.get("scope"), resultObj.get("diff"));
			}
		}
	}

	private static ArrayList<ScopeDiffComparatorCallable> getScopeDiffComparatorCallables(JSONObject referenceDBDiffJSON,
			List<JSONObject> scopesDiff) {
		ArrayList<ScopeDiffComparatorCallable> scopeDiffComparatorCallables = new ArrayList<ScopeDiffComparatorCallable>();
		for (JSONObject scopeDiffObj : scopesDiff) {
			scopeDiffComparatorCallables.add(new ScopeDiffComparatorCallable(referenceDBDiffJSON, scopeDiffObj));
		}
		return scopeDiffComparatorCallables;
	}

	/**
	 * Merges one scope's diff with the reference diff. Reference entries are loaded first and
	 * scope entries second into a fresh map, so a leaf matched by table, column and diff type
	 * holds both sides' values. Tables and columns follow the reference order first.
	 */
	static class ScopeDiffComparatorCallable implements Callable<HashMap<String, Object>> {

		private JSONObject referenceScopeDBDiff;
		private JSONObject currentScopeDBDiff;

		public ScopeDiffComparatorCallable(JSONObject referenceScopeDBDiff, JSONObject currentScopeDBDiff) {
			this.referenceScopeDBDiff = referenceScopeDBDiff;
			this.currentScopeDBDiff = currentScopeDBDiff;
		}

		@Override
		public HashMap<String, Object> call() throws Exception {
			LinkedHashMap<String, JSONObject> resultMap = new LinkedHashMap<String, JSONObject>();

			String currentDBScope = currentScopeDBDiff.getString("scope");
			JSONArray referenceDBDiff = referenceScopeDBDiff.getJSONArray("diff");
			JSONArray currentDBDiff = currentScopeDBDiff.getJSONArray("diff");

			processAndLoadDiff(referenceDBDiff, resultMap, "reference");
			processAndLoadDiff(currentDBDiff, resultMap, "curscope");

			HashMap<String, Object> resultObj = new HashMap<String, Object>();
			resultObj.put("scope", currentDBScope);
			resultObj.put("diff", resultMap);
			return resultObj;
		}
	}

	/**
	 * An empty map yields "" with no HTML shell. Otherwise each scope's table is appended in the
	 * map's iteration order, and empty scopes contribute nothing.
	 */
	private static String getHtmlData(int type, HashMap resultObject) {
		StringBuilder builder = new StringBuilder("");
		if (resultObject.size() > 0) {
			builder.append("<html>");
			builder.append("<head>");
			builder.append("<style type='text/css'>");
			builder.append(".heading{width:100%;text-align:center;font-size:25px;padding-bottom:25px;}");
			builder.append(".tdclass{padding:5px 5px 5px 5px;text-align:center;}");
			builder.append(".tablenamecolumn{padding-left:5px;text-align:center;}");
			builder.append(".thclass{padding:5px 5px 5px 5px;text-align:center;background-color:#67b917;color:white;}");
			builder.append(".scopediv{padding-bottom:5px;}");
			builder.append(".scopename{font-weight:bold;}");
			builder.append(".tablestyle{width:75%;border-collapse: collapse;}");
			builder.append("</style>");
			builder.append("</head>");
			builder.append("<body>");
			builder.append("<div class=\"heading\">").append("DDvsDBComparisonReport").append("</div>");
			Iterator<String> itr = resultObject.keySet().iterator();
			while(itr.hasNext()) {
				String scopeName = itr.next();
			// The unchecked cast relies on every value having been put as the LinkedHashMap built
			// by processAndLoadDiff.
			LinkedHashMap<String, JSONObject> scopeWiseDiffObj = (LinkedHashMap)resultObject.get(scopeName);
			builder.append(createScopevsRefDiffTable(type, scopeName, scopeWiseDiffObj));
			}
			builder.append("</body>");
			builder.append("</html>");
		}
		return builder.toString();
	 }
   
    /**
     * A missing or whitespace-only value becomes "-", so the skip filters treat absent and blank
     * values alike.
     */
    private static String getOrDefault(JSONObject columnDiffObj, String key) {
      if (columnDiffObj.has(key)) {
        String value = columnDiffObj.getString(key);
        return value.trim().isEmpty() ? "-" : value;
      }
      return "-";
    }

	/**
	 * Any type other than 1, 2 or 3 produces an empty div.
	 */
	private static void addTableDescription(int type, String scopeName, StringBuilder builder) {
		builder.append("<div class=\"scopediv\">");
		if (type == 1) {
			builder.append("Difference between DD vs reference vs ").append(IAMEncoder.encodeHTML(scopeName)).append(" scope");
		} else if (type == 2) {
			builder.append("Difference between DD vs reference scope");
		} else if (type == 3) {
			builder.append("Difference between reference vs ").append(IAMEncoder.encodeHTML(scopeName)).append(" scope");
		}
		builder.append("</div>");
	}

	/**
	 * Emits one row per leaf that passes the type filter. The serial-number and table-name cells
	 * span the number of rows counted by getRowSpanCount, which must apply the same filter, or the
	 * spans will not match the rows written.
	 */
	private static String createScopevsRefDiffTable(int type, String scopeName, LinkedHashMap<String, JSONObject> tableVsDiffObj) {

		StringBuilder builder = new StringBuilder();
		if (tableVsDiffObj.isEmpty()) {
			return "";
		}
		builder.append("<table class=\"tablestyle\" border=\"1\">");
		addTableDescription(type, scopeName, builder);
		builder.append("<tr>").append(getScopeTableHeaders(type, "reference", scopeName)).append("</tr>");
		Iterator<String> itr = tableVsDiffObj.keySet().iterator();
		int count = 1;
		while (itr.hasNext()) {
			String tableName = itr.next();
			// Tables with these prefixes are skipped, and skipping them does not advance the
			// serial number.
			if (tableName.startsWith("NewImpl") || tableName.startsWith("OldImpl") || tableName.startsWith("DocsTest")) {
			  continue;
			}
			JSONObject diffObj = tableVsDiffObj.get(tableName);
			int tableRowSpanCount = getRowSpanCount(type, diffObj);
			// Zero means every leaf was filtered out, so the table is left out rather than emitted
			// with rowspan 0.
			if (tableRowSpanCount == 0) {
			  continue;
			}
			builder.append("<tr>");
			builder.append("<td class=\"tdclass\" rowspan=\"" + tableRowSpanCount + "\">").append(count++).append("</td>");
			builder.append("<td class=\"tablenamecolumn\" rowspan=\"" + tableRowSpanCount + "\">").append(IAMEncoder.encodeHTML(tableName)).append("</td>");
			Iterator<String> columnItr = diffObj.keys();
			while (columnItr.hasNext()) {
				String columnName = columnItr.next();
				JSONObject columnDiffObj = diffObj.getJSONObject(columnName);
				boolean isFirst = true;
				Iterator<String> columnDiffObjItr = columnDiffObj.keys();
				while (columnDiffObjItr.hasNext()) {
					String columnDiffName = columnDiffObjItr.next();
					// EXTRA_TABLE and MISSING_TABLE describe a whole table, so the column cell
					// shows "-". The reassignment also carries over to later diff types of the
					// same column.
					columnName = (columnDiffName.equals("EXTRA_TABLE") || columnDiffName.equals("MISSING_TABLE")) ? "-" : columnName;
					JSONObject columnDiff = columnDiffObj.getJSONObject(columnDiffName);

					String scopeDB = getOrDefault(columnDiff, SCOPE_DB);
					String refDB = getOrDefault(columnDiff, REFERENCE_DB);
					String source = getOrDefault(columnDiff, SOURCE_NAME);
					String module = getOrDefault(columnDiff, MODULE_NAME);
					String scopeDiff = getOrDefault(columnDiff, SCOPE_DIFF);
					String refDiff = getOrDefault(columnDiff, REFERENCE_DIFF);
					// Type 2 hides rows where the data dictionary value equals the reference
					// destination. Type 3 hides rows where the reference and scope destinations
					// agree, or where the scope had no entry at all (both "-"). Type 1 shows every
					// leaf; for example, a reference-only leaf appears with "-" as its scope
					// value.
					if ((type == 2 && source.equals(refDB)) || (type == 3 && (refDB.equals(scopeDB) || (scopeDiff.equals("-") && scopeDB.equals("-"))))) {
					  continue;
					}
          // The DiffType cell shows the scope's diff type, except for type 2, where only reference
          // data exists.
          columnDiffName = scopeDiff;
          if (type == 2) {
            columnDiffName = refDiff;
          }
					if (!isFirst) {
					  builder.append("<tr>");
					}
					builder.append("<td class=\"tdclass\">").append(IAMEncoder.encodeHTML(module)).append("</td>");
					builder.append("<td class=\"tdclass\">").append(IAMEncoder.encodeHTML(columnName)).append("</td>");
					builder.append("<td class=\"tdclass\">").append(IAMEncoder.encodeHTML(columnDiffName)).append("</td>");
					builder.append("<td class=\"tdclass\">").append(IAMEncoder.encodeHTML(source)).append("</td>");
					builder.append("<td class=\"tdclass\">").append(IAMEncoder.encodeHTML(refDB)).append("</td>");
					// The scope column is left out for type 2, matching getScopeTableHeaders.
					if (type != 2) {
						builder.append("<td class=\"tdclass\">").append(IAMEncoder.encodeHTML(scopeDB)).append("</td>");
					}
					builder.append("</tr>");
					if (isFirst) {
						isFirst = false;
					}
				}
			}
		}
		builder.append("</table>");
		builder.append("<br>");
		return builder.toString();
	}

	/**
	 * Counts the leaves that createScopevsRefDiffTable will render, using an identical filter;
	 * change both together.
	 */
	private static int getRowSpanCount(int type, JSONObject diffObj) {
		int count = 0;
		Iterator<String> columnItr = diffObj.keys();
		while (columnItr.hasNext()) {
			String columnName = columnItr.next();
			JSONObject columnDiffObj = diffObj.getJSONObject(columnName);
			Iterator<String> columnDiffObjItr = columnDiffObj.keys();
			while (columnDiffObjItr.hasNext()) {
				String columnDiffName = columnDiffObjItr.next();
				JSONObject columnDiff = columnDiffObj.getJSONObject(columnDiffName);
				String scopeDB = getOrDefault(columnDiff, SCOPE_DB);
				String scopeDiff = getOrDefault(columnDiff, SCOPE_DIFF);
				String refDB = getOrDefault(columnDiff, REFERENCE_DB);
				String source = getOrDefault(columnDiff, SOURCE_NAME);
        if ((type == 2 && source.equals(refDB)) || (type == 3 && (refDB.equals(scopeDB) || (scopeDiff.equals("-") && scopeDB.equals("-"))))) {
          continue;
        }
        count++;
			}
		}
		return count;
	}

	private static String getTableHeaders(ArrayList<String> columnHeaders) {
		StringBuilder builder = new StringBuilder();
		for (String columnHeader : columnHeaders) {
			builder.append("<th class=\"thclass\">").append(IAMEncoder.encodeHTML(columnHeader)).append("</th>");
		}
		return builder.toString();
	}

	/**
	 * Produces eight headers, or seven for type 2. The scope name becomes a header and is
	 * HTML-encoded in getTableHeaders.
	 */
	private static String getScopeTableHeaders(int type, String refScope, String curScope) {
		ArrayList<String> columnHeaders = new ArrayList<String>();
		columnHeaders.add("S.No");
		columnHeaders.add("TableName");
		columnHeaders.add("Module");
		columnHeaders.add("ColumnName");
		columnHeaders.add("DiffType");
		columnHeaders.add("DataDictionary");
		columnHeaders.add(refScope);
		if (type != 2) {
			columnHeaders.add(curScope);
		}
		return getTableHeaders(columnHeaders);
	}

	/**
	 * Whitespace-only strings count as empty.
	 */
	public static boolean isNotNullAndEmpty(String data) {
		return data != null && !data.trim().isEmpty();
	}

	/**
	 * Looks up the bean registered for this scope and raises the transaction timeout, in seconds,
	 * around the comparison. It then sets the timeout back to the SearchGridConstants default for
	 * transactions started later on this thread.
	 */
	private static JSONObject getDBDiffResultObj(String scope, ArrayList<String> modulesList) throws Exception {
		TransactionManager tm = DataAccess.getTransactionManager();
		tm.setTransactionTimeout(dbTransactionTimeoutValue);
		DBComparisonMgmtBean dbComparisonMgmtBean = (DBComparisonMgmtBean) BeanUtil.lookup(DBComparisonMgmtBean.class.getSimpleName(), scope);
		JSONObject dBDiff = dbComparisonMgmtBean.compareDDVsDBAndGetDiff(scope, modulesList);
		tm.setTransactionTimeout(SearchGridConstants.dbDefaultTransactionTimeoutValue);
		return dBDiff;
	}

	/**
	 * Entries must have t, c, cd and m, or getString throws; s and d default to "-". Entries from
	 * the reference and the scope that share a table, column and diff type share one leaf, so a
	 * later call overwrites s and m there. A duplicate entry within one array overwrites the
	 * earlier one.
	 */
	private static void processAndLoadDiff(JSONArray dBDiffArray, LinkedHashMap<String, JSONObject> resultMap, String scopeType) {
		for (int i = 0; i < dBDiffArray.length(); i++) {
			JSONObject dBDiffObj = dBDiffArray.getJSONObject(i);
			String tableName = dBDiffObj.getString(TABLE_NAME);
			String columnName = dBDiffObj.getString(COLUMN_NAME);
			String columnDiff = dBDiffObj.getString(COLUMN_DIFF);
			String moduleName = dBDiffObj.getString(MODULE_NAME);
			String source = dBDiffObj.has(SOURCE_NAME) ? dBDiffObj.getString(SOURCE_NAME) : "-";
			String destination = dBDiffObj.has(DESTINATION_NAME) ? dBDiffObj.getString(DESTINATION_NAME) : "-";
			JSONObject columnDiffObj = getColumnDiffObj(resultMap, tableName, columnName, columnDiff);
			columnDiffObj.put(SOURCE_NAME, source);
			columnDiffObj.put(MODULE_NAME, moduleName);
      if (scopeType.equals("reference")) {
        columnDiffObj.put(REFERENCE_DB, destination);
        columnDiffObj.put(REFERENCE_DIFF, columnDiff);
      }
      else {
        columnDiffObj.put(SCOPE_DB, destination);
        columnDiffObj.put(SCOPE_DIFF, columnDiff);
      }
		}
	}

  /**
   * Creates the table, column and diff-type levels on demand and returns the live leaf object, so
   * writes to it change resultMap directly.
   */
  private static JSONObject getColumnDiffObj(LinkedHashMap<String, JSONObject> resultMap, String tableName, String columnName, String columnDiff) {
    if (!resultMap.containsKey(tableName)) {
      resultMap.put(tableName, new JSONObject());
    }
    JSONObject refTableObj = resultMap.get(tableName);
    if (!refTableObj.has(columnName)) {
      refTableObj.put(columnName, new JSONObject());
    }
    JSONObject columnObj = refTableObj.getJSONObject(columnName);
    if (!columnObj.has(columnDiff)) {
      columnObj.put(columnDiff, new JSONObject());
    }
    JSONObject columnDiffObj = columnObj.getJSONObject(columnDiff);
    return columnDiffObj;
  }
}
