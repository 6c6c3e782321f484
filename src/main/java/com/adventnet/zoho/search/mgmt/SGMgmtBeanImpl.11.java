package com.adventnet.zoho.search.mgmt;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class SGMgmtBeanImpl implements SGMgmtBean {

  private static final Logger LOGGER = Logger.getLogger(SGMgmtBeanImpl.class.getName());

  /**
   * Builds and runs the count query for one stage, and appends the result under that stage's key
   * in abnormalityInfo. Only stages 1, 3 and 4 set a query; any other stage leaves it empty. Any
   * failure is only logged, so the returned object may lack some or all counts.
   */
  private JSONObject fetchAbnormalityInfo(String serviceName, int stage, RelationalAPI relApi, Connection connection,
      JSONObject abnormalityInfo) throws SQLException {
    DataSet dataSet = null;
    JSONObject abnormality = new JSONObject();
    try {
      String tableName = "";
      String storeNameKey = "";
      String queryToFindAbnormality = "";
      int uniqueAccountsCount = 0;
      int totalChangesCount = 0;
      String abnormalityName = null;
      // Stage 1 counts every row of the change table. Stages 3 and 4 count only rows whose
      // IS_PROCESSED_IN_MAIN flag is 0 or 1 respectively.
      if (stage == 1) {
        tableName = SearchGridUtil.getChgCollTblName(serviceName);
        storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
        queryToFindAbnormality = "SELECT " + "(SELECT COUNT(*) FROM " + tableName + ") AS total_changes, "
            + "(SELECT COUNT(*) FROM (SELECT " + storeNameKey + " FROM " + tableName + " GROUP BY " + storeNameKey
            + ") AS t) AS unique_accounts;";
        abnormalityName = "crawling_abnormalities";

      } else if (stage == 3) {
        tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
        storeNameKey = "STORE_NAME";
        queryToFindAbnormality = "SELECT " + "(SELECT COUNT(*) FROM " + tableName + " WHERE IS_PROCESSED_IN_MAIN=0) AS total_changes, "
            + "(SELECT COUNT(*) FROM (SELECT " + storeNameKey + " FROM " + tableName + " WHERE IS_PROCESSED_IN_MAIN=0 GROUP BY "
            + storeNameKey + ") AS t) AS unique_accounts;";
        abnormalityName = "index_abnormalities";
      } else if (stage == 4) {
        tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
        storeNameKey = "STORE_NAME";
        queryToFindAbnormality = "SELECT " + "(SELECT COUNT(*) FROM " + tableName + " WHERE IS_PROCESSED_IN_MAIN=1) AS total_changes, "
            + "(SELECT COUNT(*) FROM (SELECT " + storeNameKey + " FROM " + tableName + " WHERE IS_PROCESSED_IN_MAIN=1 GROUP BY "
            + storeNameKey + ") AS t) AS unique_accounts;";
        abnormalityName = "dr_index_abnormalities";
      }
      dataSet = relApi.executeQuery(queryToFindAbnormality, connection);
      // The query selects only scalar subqueries, so it yields one row, and one entry is added per
      // call.
      while (dataSet.next()) {
        uniqueAccountsCount = dataSet.getInt("unique_accounts");
        totalChangesCount = dataSet.getInt("total_changes");
        abnormality.put("unique_accounts", uniqueAccountsCount);
        abnormality.put("total_changes", totalChangesCount);
        // Runs on the same connection and with the same table and grouping column, so the latency
        // count matches the totals above.
        int latencyAccounts = fetchLatencyAccountInfo(stage, relApi, connection, tableName, storeNameKey);
        abnormality.put("latency_accounts", latencyAccounts);
        addToAbnormalityArray(abnormalityInfo, abnormalityName, abnormality);
      }
    } catch (Exception e) {
      LOGGER.log(Level.WARNING, "Exception occurred while fetching raw abnormality info", e);
    } finally {
      if (dataSet != null) {
        dataSet.close();
      }
    }
    return abnormality;
  }

  /**
   * Creates the array on first use of a key, so repeated calls for the same stage accumulate
   * entries instead of replacing them.
   */
  private void addToAbnormalityArray(JSONObject abnormalityInfo, String key, JSONObject values) {
    if (abnormalityInfo.has(key)) {
      abnormalityInfo.getJSONArray(key).put(values);
    } else {
      abnormalityInfo.put(key, new JSONArray().put(values));
    }
  }

  /**
   * Counts distinct storeNameKey values having at least one row received before the stage's
   * cutoff. Returns 0 on any failure, including an unparsable threshold, so 0 does not by itself
   * mean no lagging accounts.
   */
  public int fetchLatencyAccountInfo(int stage, RelationalAPI relApi, Connection connection, String tableName,
      String storeNameKey) {
    DataSet dataSet = null;
    int latencyAccounts = 0;
    try {
      // latency thresholds (in minutes) for the crawl, main index and DR index stages
      int latencyThresholdInMin = Integer
          .parseInt(
              SearchGridUtil.getConfValue(SearchGridConstants.crawlLatencyThresholdTime, "5")
                  .trim());
      int indexLatencyThresholdInMin = Integer.parseInt(SearchGridUtil
          .getConfValue(SearchGridConstants.mainIndexLatencyThresholdTime, "5").trim());
      int drLatencyThresholdInMin = Integer.parseInt(SearchGridUtil
          .getConfValue(SearchGridConstants.drIndexLatencyThresholdTime, "5").trim());

      // The cutoff is now minus the threshold. For example, 5 minutes gives now - 300000 ms. The
      // 60L keeps the multiplication in long arithmetic.
      long latencyThresholdInMs = System.currentTimeMillis() - latencyThresholdInMin * 60L * 1000L;
      long indexLatencyThresholdInMs = System.currentTimeMillis() - indexLatencyThresholdInMin * 60L * 1000L;
      long drLatencyThresholdInMs = System.currentTimeMillis() - drLatencyThresholdInMin * 60L * 1000L;
      String fetchLatencyAccountsQuery = "";
      // Rows are filtered by the same flag values as the totals for the matching stage in
      // fetchAbnormalityInfo.
      if (stage == 1) {
        fetchLatencyAccountsQuery = "SELECT COUNT(*) AS latency_accounts FROM ( SELECT 1 FROM " + tableName
            + " WHERE RECEIVED_TIME <  " + latencyThresholdInMs + "    GROUP BY " + storeNameKey + ") AS sub";
      } else if (stage == 3) {
        fetchLatencyAccountsQuery = "SELECT COUNT(*) AS latency_accounts FROM ( SELECT 1 FROM " + tableName
            + "  WHERE RECEIVED_TIME < " + indexLatencyThresholdInMs + " AND IS_PROCESSED_IN_MAIN = 0 GROUP BY "
            + storeNameKey + ") AS sub";
      } else if (stage == 4) {
        fetchLatencyAccountsQuery = "SELECT COUNT(*) AS latency_accounts FROM ( SELECT 1 FROM " + tableName
            + " WHERE RECEIVED_TIME < " + drLatencyThresholdInMs + " AND IS_PROCESSED_IN_MAIN = 1 GROUP BY "
            + storeNameKey + ") AS sub";
      }
      dataSet = relApi.executeQuery(fetchLatencyAccountsQuery, connection);
      if (dataSet.next()) {
        latencyAccounts = dataSet.getInt("latency_accounts");
      }
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception occurred while calculating latency accounts ", e);
      return latencyAccounts;
    } finally {
      if (dataSet != null) {
        try {
          dataSet.close();
        } catch (Exception ignored) {
          LOGGER.log(Level.SEVERE, "Exception occurred while close conection ", ignored);
        }
      }
    }
    return latencyAccounts;
  }

  /**
   * Get the total number of delta indexed accounts per service.
   *
   * @param days filter accounts added within the last given number of days (at most 30). if 0 or less is given, all the accounts are given as a result
   * @return timeTaken -time taken to execute query, accountDetails -on which parent service the accounts are indexed, sortedOrder -the order of parent service in the json
   * @throws Exception
   */
  @Override
  public JSONObject getTotalDeltaEnabledAccountsStats(int days) throws Exception {
    Connection conn = null;
    try {
      RelationalAPI relAPI = RelationalAPI.getInstance();
      conn = SearchGridUtil.getSlaveQueryConnection(relAPI);
      SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DeltaIndexEnabledAccounts"));
      Column column = Column.getColumn(null, "*").count();
      column.setColumnAlias("COUNT");
      selectQuery.addSelectColumn(column);
      selectQuery.addSelectColumn(Column.getColumn("DeltaIndexEnabledAccounts",
          "DELTA_SERVICE_NAME"));
      List groupByColumns = new ArrayList();
      groupByColumns.add(new GroupByColumn(Column.getColumn("DeltaIndexEnabledAccounts",
          "DELTA_SERVICE_NAME"), false));
      GroupByClause gbc = new GroupByClause(groupByColumns);
      selectQuery.setGroupByClause(gbc);
      // Descending by count. The JSON object holding the counts keeps no key order, so the
      // separate sortedOrder array carries this ranking.
      selectQuery.addSortColumn(new SortColumn(new Column(null, "COUNT"), false));
      // Values above 30 are capped. For example, 45 becomes 30, and the cutoff is now - 2592000000
      // ms. That product exceeds the int range, hence the long cast.
      if (days > 0) {
        days = Math.min(days, 30);
        long currentTimeInMillis = System.currentTimeMillis();
        long pastTimeInMillis = currentTimeInMillis - ((long) days * 24 * 60 * 60 * 1000);

        Criteria criteria = new Criteria(new Column("DeltaIndexEnabledAccounts", "ADDED_TIME"), Long.valueOf(pastTimeInMillis), 4);
        selectQuery.setCriteria(criteria);
      }
      // timeTaken covers query execution and reading the rows, not connection setup.
      long startTime = System.currentTimeMillis();
      DataSet dataSet = relAPI.executeQuery(selectQuery, conn);
      // new JSONObject to return the parent service name and the respective delta indexed accounts count
      JSONObject accountDetails;
      JSONObject deltaEnabledAccountsAndCountList = new JSONObject();
      accountDetails = new JSONObject();
      while (dataSet.next()) {
        String deltaServiceName = (String) dataSet.getValue("DELTA_SERVICE_NAME");
        int count = (Integer) dataSet.getValue("COUNT");
        accountDetails.put(deltaServiceName, count);
        // append creates the array on the first row. When no rows match, sortedOrder is absent and
        // accountDetails is empty.
        deltaEnabledAccountsAndCountList.append("sortedOrder", deltaServiceName);
      }
      deltaEnabledAccountsAndCountList.put("timeTaken", System.currentTimeMillis() - startTime);
      deltaEnabledAccountsAndCountList.put("accountDetails", accountDetails);
      return deltaEnabledAccountsAndCountList;
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception while getting total delta enabled accounts group by parent service ", e);
      throw e;
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          LOGGER.log(Level.WARNING, "Exception while closing connection in getTotalDeltaEnabledAccountsGroupByParentService method ", e);
        }
      }
    }
  }

  @Override
  public int getShardSwitchStateValue(int value) {
    return value;
  }

  /**
   * Checks if multi DFS grid check is enabled for a particular service
   *
   * @param serviceName
   * @return multi DFS grid check for a particular service
   */
  @Override
  public boolean isMultiGridCheckEnabled(String serviceName) throws Exception {
    Persistence persistence = (Persistence) BeanUtil.lookup("CachedServicesConfPersistence", "searchdb");
    SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("ServicesConf"));
    selectQuery.addSelectColumn(new Column("ServicesConf", "*"));
    Criteria criteria = new Criteria(Column.getColumn("ServicesConf",
            "SERVICE_NAME"), serviceName, 0);
    selectQuery.setCriteria(criteria);
    DataObject dataObject = persistence.get(selectQuery);
    // A service with no ServicesConf row is reported as not enabled. Otherwise the flag is read
    // from the first matching row.
    if (!dataObject.isEmpty()) {
      Row row = dataObject.getRow("ServicesConf");
      boolean multiGridCheck = row.getBoolean("MULTI_DFS_GRID_ENABLED");
      return multiGridCheck;
    }
    return false;
  }
}
