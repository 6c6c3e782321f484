package com.adventnet.zoho.search.mgmt;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.GroupByColumn;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.util.SearchGridUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class SGMgmtBeanImpl implements SGMgmtBean {

  private static final Logger LOGGER = Logger.getLogger(SGMgmtBeanImpl.class.getName());

  @Override
  public String logChangeData(String serviceName, String storeName, String tableName, String changeDataColumn, long changeID) throws Exception {
    Connection connection = null;
    try {
      RelationalAPI relationalAPI = RelationalAPI.getInstance();
      // Reads go through the slave query connection, which the finally block always closes, even
      // when the lookup fails.
      connection = SearchGridUtil.getSlaveQueryConnection(relationalAPI);
      SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
      Criteria criteria = new Criteria(new Column(tableName, "ID"), changeID, 0);
      selectQuery.addSelectColumn(new Column(tableName, "*"));
      selectQuery.setCriteria(criteria);
      DataSet dataset = relationalAPI.executeQuery(selectQuery, connection);
      String changeData = "";
      // Only the first matching row is read. No match throws, and the catch below logs that and
      // rethrows it.
      if (dataset.next()) {
        Object obj = dataset.getValue(changeDataColumn);
        changeData = getChangeData(obj);
      } else {
        throw new Exception("Change data is not available for given ChangeID-" + changeID);
      }
      LOGGER.log(Level.INFO, "logChangeData for the Service - {0}   StoreName - {1}  ChangeID - {2}  ChangeData - {3}", new Object[]{serviceName, storeName, changeID, changeData});
      return changeData;
    } catch (Exception ex) {
      LOGGER.log(Level.SEVERE, "Exception while getting the change data: ", ex);
      throw ex;
    } finally {
      if (connection != null) {
        try {
          connection.close();
        } catch (Exception ex) {
          LOGGER.log(Level.WARNING, "Exception while closing connection", ex);
        }
      }
    }
  }

  @Override
  public JSONObject getServiceOfflineHistory(String service, Long timeIntervalEnd, Long timeIntervalStart, int startRow, int endRow, String storeName, String orderByCriteria, String operationType) throws Exception {
    JSONObject serviceInfo = new JSONObject();
    JSONObject response = new JSONObject();
    Persistence persistence = (Persistence) BeanUtil.lookup("Persistence", "searchdb");
    Criteria criteria = new Criteria(Column.getColumn("OfflineAuditTable", "SERVICE_NAME"), service, 0);
    // A null or empty storeName means no store filter.
    if(storeName != null && !storeName.equals("")){
      criteria = criteria.and(new Criteria(Column.getColumn("OfflineAuditTable", "STORE_NAME"), storeName, 10));
    }
    // A null or "0" operationType leaves all chunk types in. Of the mapped values, only 7 and 16
    // add a CHUNK_OP_TYPE filter.
    if(operationType != null && !operationType.equals("0")){
      // Map the requested operation type to its chunk operation type
      int reindexType=0;
      if (operationType.equals("1")) {
        reindexType=7;
      } else if (operationType.equals("2")) {
        reindexType=16;
      } else if (operationType.equalsIgnoreCase("3")) {
        reindexType=41;
      }
      if(reindexType==7 || reindexType==16)
      criteria = criteria.and(new Criteria(Column.getColumn("OfflineAuditTable", "CHUNK_OP_TYPE"), reindexType, 0));
    }
    // These two CHUNK_OP_TYPE conditions apply whatever operation type is asked for. They are
    // repeated in criteriaTwo so both totals share them.
    criteria = criteria.and(new Criteria(Column.getColumn("OfflineAuditTable", "CHUNK_OP_TYPE"), 31, 1));
    criteria = criteria.and(new Criteria(Column.getColumn("OfflineAuditTable", "CHUNK_OP_TYPE"), 5, 1));
    // The long array holds the end bound first, then the start. criteriaTwo uses the same order,
    // so change both together.
    criteria = criteria.and(new Criteria(new Column("OfflineAuditTable", "CHANGE_TIME"), new long[]{timeIntervalEnd, timeIntervalStart}, 14));
    SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("OfflineAuditTable"));
    selectQuery.setCriteria(criteria);
    // A page starts at startRow and holds at most 15 rows.
    selectQuery.setRange(new Range(startRow, 15));
    Column column = new Column(null, "*");
    selectQuery.addSelectColumn(column);
    // orderByCriteria must not be null. An empty string or "0" falls back to newest-first by
    // CHANGE_TIME.
    if (!orderByCriteria.isEmpty() && !orderByCriteria.equals("0")) {
      String columnToSort = getColumnToSort(orderByCriteria);
      boolean sorting = typeOfSortForColumn(orderByCriteria);
      SortColumn sortColumn = new SortColumn(new Column("OfflineAuditTable", columnToSort), sorting);
      selectQuery.addSortColumn(sortColumn);
    } else {
      SortColumn defaultSortColumn = new SortColumn(new Column("OfflineAuditTable", "CHANGE_TIME"), false);
      selectQuery.addSortColumn(defaultSortColumn);
    }
    DataObject dataObject = persistence.get(selectQuery);
    Iterator iterator = dataObject.getRows("OfflineAuditTable");
    int rowsCount = 0;
    while (iterator.hasNext()) {
      Row rw = (Row) iterator.next();
      Long id = (Long) rw.get("ID");
      Long changeTime = (Long) rw.get("CHANGE_TIME");
      Date date = new Date(changeTime);
      String dateInString = date.toString();
      String storename = (String) rw.get("STORE_NAME");
      String serviceName = (String) rw.get("SERVICE_NAME");
      // These unboxing casts need CHANGE_TIME, CHUNK_OP_TYPE, CHANGES_COUNT, STATE and INDEX_TIME
      // to be non-null in every row. Otherwise the loop throws and the whole call fails.
      int chunkOpType = (Integer) rw.get("CHUNK_OP_TYPE");
      int changesCount = (Integer) rw.get("CHANGES_COUNT");
      String filePath = (String) rw.get("FILE_PATH");
      int state = (Integer) rw.get("STATE");
      int indexTime = (Integer) rw.get("INDEX_TIME");
      ArrayList<String> rows = new ArrayList<String>();
      String reindexType = null;
      // Chunk types outside this mapping leave the label null in the row list.
      if (chunkOpType == 7) {
        reindexType = "Full reindex";
      } else if (chunkOpType == 16) {
        reindexType = "Module reindex";
      } else if (chunkOpType == 41) {
        reindexType = "Append Index";
      } else if (chunkOpType == 45) {
        reindexType = "Criteria reindex";
      }
      long indexTimeInMs = Long.parseLong("" + indexTime);
      String indexTimeTaken = getIndexingTimeTaken(indexTimeInMs);
      rows.add(storename);
      rows.add("" + dateInString);
      rows.add(reindexType);
      rows.add("" + changesCount);
      rows.add(indexTimeTaken);
      // Rows are keyed by their position on the page as strings, starting at "0". Each row holds
      // store name, date, label, change count and formatted index time.
      serviceInfo.put(String.valueOf(rowsCount), rows);
      rowsCount++;
    }
    // totalCount reuses the full criteria, including the store and operation type filters, so it
    // counts every row matching the page query rather than only the rows returned. A failure is
    // logged and leaves the count at 0 instead of failing the call.
    int totalCount = 0;
    Connection conn = null;
    try {
      RelationalAPI relAPI = RelationalAPI.getInstance();
      conn = SearchGridUtil.getSlaveQueryConnection(relAPI);
      SelectQueryImpl selectQueryCount = new SelectQueryImpl(new Table("OfflineAuditTable"));
      Column columnCount = new Column(null, "*").count();
      columnCount.setColumnAlias("count");
      selectQueryCount.setCriteria(criteria);
      selectQueryCount.addSelectColumn(columnCount);
      DataSet dataSet = relAPI.executeQuery(selectQueryCount, conn);
      if (dataSet.next()) {
        totalCount = dataSet.getInt("count");
      }
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception while getting retrieving maximum value ( Total count ) from table", e);
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          LOGGER.log(Level.WARNING, "Exception while closing statement in getServiceOfflineHistory method ", e);
        }
      }
    }
    // totalRowsCount applies only the service, the two chunk type exclusions and the time window,
    // not the store or operation type filters. Comparing it with totalCount shows how much the
    // optional filters narrowed the result. A failure here also leaves 0.
    int totalRowsCount = 0;
    Connection connTwo = null;
    Criteria criteriaTwo = new Criteria(Column.getColumn("OfflineAuditTable", "SERVICE_NAME"), service, 0);
    criteriaTwo = criteriaTwo.and(new Criteria(Column.getColumn("OfflineAuditTable", "CHUNK_OP_TYPE"), 31, 1));
    criteriaTwo = criteriaTwo.and(new Criteria(Column.getColumn("OfflineAuditTable", "CHUNK_OP_TYPE"), 5, 1));
    criteriaTwo = criteriaTwo.and(new Criteria(new Column("OfflineAuditTable", "CHANGE_TIME"), new long[]{timeIntervalEnd, timeIntervalStart}, 14));
    try {
      RelationalAPI relAPI = RelationalAPI.getInstance();
      connTwo = SearchGridUtil.getSlaveQueryConnection(relAPI);
      SelectQueryImpl selectQueryCount = new SelectQueryImpl(new Table("OfflineAuditTable"));
      Column columnCount = new Column(null, "*").count();
      columnCount.setColumnAlias("count");
      selectQueryCount.setCriteria(criteriaTwo);
      selectQueryCount.addSelectColumn(columnCount);
      DataSet dataSet = relAPI.executeQuery(selectQueryCount, connTwo);
      if (dataSet.next()) {
        totalRowsCount = dataSet.getInt("count");
      }
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception while retrieving maximum value from table", e);
    } finally {
      if (connTwo != null) {
        try {
          connTwo.close();
        } catch (Exception e) {
          LOGGER.log(Level.WARNING, "Exception while closing statement in getServiceOfflineHistory method ", e);
        }
      }
    }
    response.put("rows", serviceInfo);
    response.put("totalCount", totalCount);
    response.put("totalRowsCount", totalRowsCount);
    return response;
  }

  /**
   * Splits a millisecond count into day, hour, minute, second and millisecond parts, leaving out
   * any part that is zero. For example, 90061001 gives "1d 1h 1m 1sec 1ms " and 3600000 gives "1h
   * ", each with a trailing space. Zero or negative input gives "0ms".
   */
  private static String getIndexingTimeTaken(long indexTimeInMs) {
    String indexTimeTaken = "";
    if (indexTimeInMs > 0) {
      long days = indexTimeInMs / (24 * 60 * 60 * 1000);
      long remainingMilliseconds = indexTimeInMs % (24 * 60 * 60 * 1000);
      long hours = remainingMilliseconds / (60 * 60 * 1000);
      remainingMilliseconds %= 60 * 60 * 1000;
      long minutes = remainingMilliseconds / (60 * 1000);
      remainingMilliseconds %= 60 * 1000;
      long seconds = remainingMilliseconds / 1000;
      long milliseconds = remainingMilliseconds % 1000;
      indexTimeTaken = days != 0 ? indexTimeTaken + days + "d " : indexTimeTaken;
      indexTimeTaken = hours != 0 ? indexTimeTaken + hours + "h " : indexTimeTaken;
      indexTimeTaken = minutes != 0 ? indexTimeTaken + minutes + "m " : indexTimeTaken;
      indexTimeTaken = seconds != 0 ? indexTimeTaken + seconds + "sec " : indexTimeTaken;
      indexTimeTaken = milliseconds != 0 ? indexTimeTaken + milliseconds + "ms " : indexTimeTaken;
    } else {
      indexTimeTaken = "0ms";
    }
    return indexTimeTaken;
  }

  /**
   * Each pair of codes, 1/2, 3/4 and 5/6, picks the same column. An unknown code gives an empty
   * column name.
   */
  private static String getColumnToSort(String type) {
    String columnToSort = "";
    if (type.equals("1") || type.equals("2")) {
      columnToSort = "CHANGE_TIME";
    } else if (type.equals("3") || type.equals("4")) {
      columnToSort = "CHANGES_COUNT";
    } else if (type.equals("5") || type.equals("6")) {
      columnToSort = "INDEX_TIME";
    }
    return columnToSort;
  }

  /**
   * Within each pair from getColumnToSort the flag takes opposite values. Unknown codes get false.
   */
  private static boolean typeOfSortForColumn(String type) {
    boolean columnToSort = false;
    if (type.equals("1")) {
      columnToSort = false;
    } else if (type.equals("2")) {
      columnToSort = true;
    } else if (type.equals("3")) {
      columnToSort = true;
    } else if (type.equals("4")) {
      columnToSort = false;
    } else if (type.equals("5")) {
      columnToSort = false;
    } else if (type.equals("6")) {
      columnToSort = true;
    }
    return columnToSort;
  }

  @Override
  public JSONObject getDetailsForGivenStoreName(String storeName) throws Exception {
    JSONObject storeNameDataForService = new JSONObject();
    JSONObject resObj = new JSONObject();
    Persistence persistence = (Persistence) BeanUtil.lookup("ZSSlavePersistenceNT", "searchdb");
    Criteria criteria = new Criteria(Column.getColumn("DFSIndexStoreNameDetails", "STORE_NAME"), storeName, 0);
    SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DFSIndexStoreNameDetails"));
    selectQuery.setCriteria(criteria);
    Column column = new Column(null, "*");
    selectQuery.addSelectColumn(column);
    DataObject dataObject = persistence.get(selectQuery);
    Iterator iterator = dataObject.getRows("DFSIndexStoreNameDetails");
    // Keys here start at "1", unlike the other listings in this class.
    int rowsCount = 1;
    while (iterator.hasNext()) {
      Row rw = (Row) iterator.next();
      String serviceName = (String) rw.get("SERVICE_NAME");
      String storeNameType = (String) rw.get("STORENAME_TYPE");
      // IS_INACTIVE_ACCOUNT must be non-null, or the unboxing cast throws.
      boolean isInActiveAccount = (boolean) rw.get("IS_INACTIVE_ACCOUNT");
      ArrayList<String> rows = new ArrayList<String>();
      String lastModifiedTimeInStr= "-";
      Object lastModifiedTimeObj = rw.get("MODIFIED_TIME");
      // A value that is null or not a Long leaves the "-" placeholder.
      if(lastModifiedTimeObj != null && lastModifiedTimeObj instanceof Long) {
        Long modifiedTimeUsed = (Long) rw.get("MODIFIED_TIME");
        Date lastModifiedData = new Date(modifiedTimeUsed);
         lastModifiedTimeInStr = lastModifiedData.toString();
      }
      String lastSearchedTime = "-";
      Object searchUsedTimeObj = rw.get("SEARCH_USED_TIME");
      if(searchUsedTimeObj != null && searchUsedTimeObj instanceof Long){
        Long searchTimeUsed = (Long) rw.get("SEARCH_USED_TIME");
        Date lastSearchedDate = new Date(searchTimeUsed);
        lastSearchedTime = lastSearchedDate.toString();
      }
      rows.add(serviceName);
      rows.add(storeNameType);
      rows.add(lastModifiedTimeInStr);
      rows.add(lastSearchedTime);
      // The last column reports whether the account is active, the negation of
      // IS_INACTIVE_ACCOUNT.
      rows.add("" + (!isInActiveAccount));
      storeNameDataForService.put("" + rowsCount, rows);
      rowsCount++;
    }
    resObj.put("rows", storeNameDataForService);
    return resObj;
  }

  @Override
  public JSONObject getFullStoreNamesDetailsForGivenService(String service) throws Exception {
    ArrayList<String> rows = new ArrayList<String>();
    JSONObject storeNameSDataForService = new JSONObject();
    Persistence persistence = (Persistence) BeanUtil.lookup("ZSSlavePersistenceNT", "searchdb");
    Criteria criteria = new Criteria(Column.getColumn("DFSIndexStoreNameDetails", "SERVICE_NAME"), service, 0);
    SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DFSIndexStoreNameDetails"));
    selectQuery.setCriteria(criteria);
    Column column = new Column(null, "*");
    selectQuery.addSelectColumn(column);
    selectQuery.setCriteria(criteria);
    DataObject dataObject = persistence.get(selectQuery);
    Iterator iterator = dataObject.getRows("DFSIndexStoreNameDetails");
    int index = 0;
    // Key "0" holds the lowercase column headers. Data rows follow from key "1".
    rows.add("STORE_NAME".toLowerCase());
    rows.add("MODIFIED_TIME".toLowerCase());
    rows.add("SEARCH_USED_TIME".toLowerCase());
    rows.add("IS_INACTIVE_ACCOUNT".toLowerCase());
    storeNameSDataForService.put("" + index, rows);
    index++;
    while (iterator.hasNext()) {
      Row rw = (Row) iterator.next();
      String storeNameStr = (String) rw.get("STORE_NAME");
      String searchUsedTime = (String) rw.get("SEARCH_USED_TIME");
      Long modifiedTime = (Long) rw.get("MODIFIED_TIME");
      boolean isInActiveAccountStr = (boolean) rw.get("IS_INACTIVE_ACCOUNT");
      rows = new ArrayList<String>();
      rows.add(storeNameStr);
      rows.add("" + modifiedTime);
      rows.add(searchUsedTime);
      rows.add("" + isInActiveAccountStr);
      storeNameSDataForService.put("" + index, rows);
      index++;
    }
    return storeNameSDataForService;
  }

  @Override
  public JSONObject getServiceVsStoreNameCount() throws Exception {
    JSONObject resObj = new JSONObject();
    ArrayList allRowsData = new ArrayList();
    String tableName="DFSIndexStoreNameDetails";
    Connection conn = null;
    RelationalAPI relAPI = RelationalAPI.getInstance();
    // The connection is taken before the try, so a failure to get it reaches the caller. Query
    // errors inside are logged and return whatever rows were gathered so far.
    conn = SearchGridUtil.getSlaveQueryConnection(relAPI);
    try {
      SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DFSIndexStoreNameDetails"));
      Column columnService = new Column(tableName, "SERVICE_NAME");
      selectQuery.addSelectColumn(columnService);
      // The count is of STORE_NAME values per SERVICE_NAME group. Results are sorted on that
      // count.
      Column columnCount = new Column("DFSIndexStoreNameDetails", "STORE_NAME").count();
      columnCount.setColumnAlias("CHANGE_COUNT");
      selectQuery.addSelectColumn(columnCount);
      GroupByColumn groupByColumn = new GroupByColumn(Column.getColumn(tableName, "SERVICE_NAME"), false);
      List listForGroupBy = new ArrayList();
      listForGroupBy.add(groupByColumn);
      GroupByClause gbc = new GroupByClause(listForGroupBy);
      selectQuery.setGroupByClause(gbc);
      selectQuery.addSortColumn(new SortColumn(columnCount, false));
      DataSet dataSet = relAPI.executeQuery(selectQuery, conn);
      while (dataSet.next()) {
        String serviceName = (String) dataSet.getValue("SERVICE_NAME");
        int count = (Integer) dataSet.getValue("CHANGE_COUNT");
        ArrayList rows = new ArrayList();
        rows.add(serviceName);
        rows.add("" + count);
        allRowsData.add(rows);
      }
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception while getting retrieving maximum value ( Total count ) from table in getServiceVsStoreNameCount method", e);
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          LOGGER.log(Level.WARNING, "Exception while closing statement in getServiceVsStoreNameCount method ", e);
        }
      }
    }
    resObj.put("serviceVsCount", allRowsData);
    return resObj;
  }

  @Override
  public JSONObject getInactiveAccountsCountForAnTimeRange(SelectQueryImpl selectQuery) throws Exception {
    JSONObject resObject = new JSONObject();
    ArrayList allRowsData = new ArrayList();
    Connection conn = null;
    RelationalAPI relAPI = RelationalAPI.getInstance();
    conn = SearchGridUtil.getSlaveQueryConnection(relAPI);
    JSONObject resultWrapper=new JSONObject();
    try {
      DataSet dataSet = relAPI.executeQuery(selectQuery, conn);
      while (dataSet.next()) {
        String serviceName = (String)dataSet.getValue("SERVICE_NAME");
        int count = (Integer) dataSet.getValue("count");
        ArrayList<String> rows = new ArrayList<String>();
        rows.add(serviceName);
        rows.add("" + count);
        allRowsData.add(rows);
      }
    } catch (Exception ex) {
      LOGGER.log(Level.SEVERE, "Exception while retrieving maximum value ( Total inactive accounts count ) from table in getInactiveAccountsCountForAnTimeRange method", ex);
    } finally {
      if (conn != null) {
        try {
          conn.close();
        } catch (Exception e) {
          LOGGER.log(Level.WARNING, "Exception while closing statement in getInactiveAccountsCountForAnTimeRange method ", e);
        }
      }
    }
    resObject.put("serviceVsCount", allRowsData);
    resultWrapper.put("result", resObject);
    return resultWrapper;
  }

  @Override
  public JSONObject getDataFromDFSIndexStoreNameDetailsTable(SelectQueryImpl selectQuery) {
    ArrayList<Object> allRows = new ArrayList<Object>();
    JSONObject storeNameSDataForService = new JSONObject();
    try {
      Persistence persistence = (Persistence) BeanUtil.lookup("ZSSlavePersistenceNT", "searchdb");
      DataObject dataObject = persistence.get(selectQuery);
      Iterator iterator = dataObject.getRows("DFSIndexStoreNameDetails");
      while (iterator.hasNext()) {
        Row rw = (Row) iterator.next();
        String serviceName = (String) rw.get("SERVICE_NAME");
        String storeNameStr = (String) rw.get("STORE_NAME");
        // Rows with a null or empty store name are left out of the result.
        if(storeNameStr!=null && !storeNameStr.isEmpty()){
          ArrayList<String> row=new ArrayList<String>();
          row.add(serviceName);
          row.add(storeNameStr);
          allRows.add(row);
        }
      }
      storeNameSDataForService.put("result",allRows);
    } catch (Exception ex) {
      LOGGER.log(Level.SEVERE, "Exception while getting data from DFSIndexStoreNameDetails table in getDataFromDFSIndexStoreNameDetailsTable method", ex);
      storeNameSDataForService.put("error", "Unable to get the data");
    }
    return storeNameSDataForService;
  }
}
