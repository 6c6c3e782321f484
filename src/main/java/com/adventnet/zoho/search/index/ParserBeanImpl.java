/*
 * Moves offline-index changes through a per-service parser collector table. addToParserColTbl
 * batch-inserts new rows with STATE 0. lockAndGetChanges claims a batch of them, and parse hands
 * each row to the crawl-and-index bean of its store and then deletes the batch. The other methods
 * count, clear, inspect or retry rows in that table. lockAndGetChanges and parse must be called as
 * a pair with the same DataObject, because the first takes per-store parser locks through
 * ParserUtil and only the second releases them, in its finally block. Rows whose parsing has run
 * too long are put back to STATE 0 by addLongTimeParsingFilesInFailedRows until a retry limit is
 * reached, and are then moved to failed rows.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.analytics.KafkaProducerThread;
import com.adventnet.zoho.search.bean.CrawlAndIndexBean;
import com.adventnet.zoho.search.bean.ParserBean;
import com.adventnet.zoho.search.offline.OfflineIndexUtil;
import com.adventnet.zoho.search.util.DBUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.Pair;
import com.adventnet.zoho.search.util.ParserUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;
import com.adventnet.zoho.search.util.ZSPreparedStatement;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Holds no state apart from the logger. Every method takes the service name, derives the collector
 * table name from it, and looks up its persistence bean or connection per call.
 */
public class ParserBeanImpl implements ParserBean {
    private static final Logger LOGGER = Logger.getLogger(ParserBeanImpl.class.getName());
    
    /**
     * Acquire a lock using table locking and when the lock is acquired, select the changes for
     * the respective service, lock their stores for parsing and update the parsing status of the changes.
     * Then remove the lock from the table and return the changes along with their store names.
     * Returns null when the lock could not be obtained within the retry limit.
     * @param serviceName
     * @param scopeName
     * @throws ServiceLockException 
     * @return the selected changes and the set of their store names
     */
    @Override
    public Pair<DataObject, Set<String>> lockAndGetChanges(String serviceName, String scopeName) throws Exception {
        LOGGER.log(Level.FINEST, "in lockAndGetParserChanges method {0}",serviceName);
        
        LOGGER.log(Level.FINER, "in table locking loop for service : {0} Thread name is {1}",new Object[]{serviceName,Thread.currentThread().getName()});
        boolean serviceLock = false;
        int counter = 0;
        // A table-level service lock is held only while rows are selected and marked, not while
        // they are parsed. The counter is compared before it is incremented, so with a retry limit
        // of 3 the failed attempts see 0, 1 and 2, each followed by a sleep, and the fourth
        // failure (counter 3) returns null: limit+1 attempts and limit sleeps.
        while(!serviceLock){
            serviceLock = ServiceLock.updateServiceLock(serviceName, "ParserServiceLockTable", "parserservice_lock_table",scopeName);
            if (!serviceLock){
                if (counter++ >= SearchGridConstants.parserServiceLockRetryCounter) {
                    LOGGER.log(Level.FINE, "Service lock not obtained for serviceName = {0} and scopeName = {1}",new Object[]{serviceName,scopeName});
                    return null;
                }
                // The sleep time in milliseconds is read from configuration on every retry,
                // falling back to the constant. A non-numeric configured value throws
                // NumberFormatException out of the method.
                Thread.sleep(Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.parserServiceLockSleepTimeParam,""+SearchGridConstants.parserServiceLockSleepTime)));
            }
        }
        if(serviceLock){
            try {
                // The result may hold no rows. Then the store set is empty and the status update
                // runs with an empty ID list.
                DataObject dataObj = getChanges(serviceName, scopeName);
                String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
                ArrayList<String> storeNameList = getColumnValuesFromDO(dataObj, SearchGridUtil.getParserCollTblName(serviceName), storeNameKey);
                Set<String> storeNameSet = new HashSet<>(storeNameList);
                // Parser locks are taken before the status update. If the update fails they are
                // released at once, so the stores are not left counted. On success they stay held
                // until parse releases them in its finally block.
                updateOfflineParsingThreadCount(serviceName, storeNameSet, 1);
                try {
                    String tableName = SearchGridUtil.getParserCollTblName(serviceName);
                    ArrayList idList = getColumnValuesFromDO(dataObj,tableName,"ID");
                    // Marks the claimed rows with STATE 1 and a start time, so a later getChanges,
                    // which asks for STATE 0, passes them over once the service lock is gone.
                    updateParsingStatus(serviceName, idList, 1);
                } catch (Exception e) {
                    updateOfflineParsingThreadCount(serviceName, storeNameSet, -1);
                    throw e;
                }
                return new Pair<>(dataObj, storeNameSet);
            } finally {
                // The service lock is removed whether the select and update succeeded or threw, so
                // other threads can take it again. The parser locks taken above are separate and
                // outlive this call.
                ServiceLock.removeServiceLock(serviceName, "ParserServiceLockTable", "parserservice_lock_table",scopeName);
            }
        } else{
            throw new ServiceLockException("Service Lock not obtained");
        }
    }

  

    /**
     * This method selects the not yet started changes in the parser collector table,
     * skipping stores that have exceeded their parser thread limit.
     * @param serviceName
     * @param scopeName
     * @return the selected changes
     * @throws Exception
     */
    private DataObject getChanges(String serviceName, String scopeName) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");
        LOGGER.log(Level.FINEST, " in parser getChanges method ");
        int rowsToFetch =getNoOfRowsToFetch();
        String tableName = SearchGridUtil.getParserCollTblName(serviceName);
        long currTime = System.currentTimeMillis();
        SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(tableName));
        selectQuery.addSelectColumn(Column.getColumn(tableName, "*"));
        selectQuery.addSortColumn(new SortColumn(Column.getColumn(tableName, "ID"), true));
        // STATE 0 is the value that addToParserColTbl writes for new rows and that
        // addLongTimeParsingFilesInFailedRows writes back on retry. updateParsingStatus replaces
        // it with 1.
        Criteria criteria = new Criteria(Column.getColumn(tableName, "STATE"), Integer.valueOf(0), 0);
        
        // getExtraCriteria returns null in this class, so here only state and store conditions
        // apply. A subclass can narrow the selection by scope.
        Criteria extraCriteria = getExtraCriteria(scopeName);
        if (extraCriteria != null) {
            criteria = criteria.and(extraCriteria);
        }
        
        // Stores that ParserUtil reports as over their parser-thread limit. The store-name
        // condition is added only when there is at least one such store.
        String [] maxThreadStoreNames = ParserUtil.getThreadLimitExceededStoreNames(serviceName).toArray(new String[0]);
        String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
        if(maxThreadStoreNames.length>0){
            criteria = criteria.and(new Criteria(Column.getColumn(tableName, storeNameKey), maxThreadStoreNames,9));
        }
        selectQuery.setCriteria(criteria);
        // The batch size comes from getNoOfRowsToFetch (default 50), and rows are taken in ID
        // order.
        selectQuery.setRange(new Range(1,rowsToFetch));
        SearchGridUtil.checkAndAppendSortColumn(selectQuery, tableName);
        DataObject dataObject=persistence.get(selectQuery);
        // Logs the elapsed milliseconds with the criteria text appended to it.
        LOGGER.log(Level.FINE, "Time taken to getChanges {0}", (System.currentTimeMillis() - currTime) +criteria.toString());
        return dataObject;
    }
    /**
     * Falls back to 50 when the key is not configured. The method is protected, so a subclass can
     * return another batch size.
     */
    protected int  getNoOfRowsToFetch(){
        return Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.noOfRowsToFetchForParsing, "50"));
    }
    /**
     * Change the state of the given changes in parser collector table and set their parsing start time.
     * @param serviceName
     * @param idList
     * @param state
     * @throws Exception 
     */
    protected void updateParsingStatus(String serviceName, ArrayList idList, int state) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");
        String tableName = SearchGridUtil.getParserCollTblName(serviceName);
        UpdateQuery updateQuery = new UpdateQueryImpl(tableName);
        // IDs arrive as strings from getColumnValuesFromDO. OfflineIndexUtil turns them into the
        // array form used for the match.
        updateQuery.setCriteria(new Criteria(Column.getColumn(tableName, "ID"),
                OfflineIndexUtil.arrayListToStringOfArray(idList), 8));
        updateQuery.setUpdateColumn("STATE", state);
        // PARSING_START_TIME is the value that addLongTimeParsingFilesInFailedRows compares with
        // its cutoff to find rows stuck in parsing.
        updateQuery.setUpdateColumn("PARSING_START_TIME", System.currentTimeMillis());
        persistence.update(updateQuery);
    }

    /**
     * Delete the given changes from the parser collector table.
     * @param serviceName
     * @param idList
     * @throws Exception 
     */
    protected void clearRecordsFromParserColTbl(String serviceName, ArrayList idList) throws Exception {
        long startTime = System.currentTimeMillis();
        // This method looks up a different persistence bean name than the other methods of this
        // class.
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
        String tableName = SearchGridUtil.getParserCollTblName(serviceName);
        LOGGER.log(Level.FINE, "ParserBeanImpl , going to delete records from parser collector for the service : {0} , id list : {1}", new Object[]{serviceName, idList});
        // Deletes by ID only, so every row in idList goes, whether its parse succeeded or was
        // recorded as a failure.
        persistence.delete(new Criteria(Column.getColumn(tableName, "ID"),
                OfflineIndexUtil.arrayListToStringOfArray(idList), 8));
        LOGGER.log(Level.FINE, "ParserBeanImpl , delete records successful for the service : {0} , id list : {1}  and time taken : {2} ms", new Object[]{serviceName, idList, (System.currentTimeMillis() - startTime)});
    }

    /**
     * In this method each change is parsed through the crawl and index bean of its store,
     * post processing is run for each store and the processed changes are removed from the
     * parser collector table. Failed changes are added to the failed rows.
     * @param serviceName
     * @param dataObject
     * @throws Exception 
     */
    @Override
    public void parse(String serviceName, DataObject dataObject) throws Exception {
        // idList collects the ID of every row seen, successful or failed. storeNameSet gathers the
        // stores so the finally block can release the parser locks that lockAndGetChanges took for
        // them.
        ArrayList idList = new ArrayList<>();
        Set<String> storeNameSet = new HashSet();
        try {
            
            
            String tableName = SearchGridUtil.getParserCollTblName(serviceName);
            Iterator rowIterator = dataObject.getRows(tableName);
            String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
            String ldIdKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId); 
            //perform Parsing activites here using storename instances
            Row row;
            HashMap valueMap;
            JSONObject callBackFieldsInChangeData;
            String storeName;
            String pkid;
            String moduleId;
            long start = System.currentTimeMillis();
            // One CrawlJobContext per store per call, so all rows of a store share one bean and
            // one CrawlStatus, which post-processing reads later.
            HashMap<String, CrawlJobContext> storeVsCrawlJobContext =new HashMap<>();
            while (rowIterator.hasNext()) {
                row = (Row) rowIterator.next();
                valueMap = OfflineIndexUtil.getValueMapForParse(row);
                callBackFieldsInChangeData = new JSONObject();
                // CALL_BACK_FIELD_MAP is held as JSON text. When it is absent or null, the bean
                // gets an empty object.
                if(valueMap.containsKey("CALL_BACK_FIELD_MAP") && valueMap.get("CALL_BACK_FIELD_MAP") != null){
                    callBackFieldsInChangeData = new JSONObject(""+valueMap.get("CALL_BACK_FIELD_MAP"));
                }
                // String concatenation turns a missing value into the text "null" rather than a
                // null reference.
                storeName = ""+valueMap.get(storeNameKey);
                pkid = ""+valueMap.get(ldIdKey);
                moduleId = ""+valueMap.get("MODULE_ID");
                // The store is added before the per-row try, so a store whose row fails is still
                // released in the finally block.
                storeNameSet.add(storeName);
                try {
                    // The delay key is prefixed with the service name and parsed for every row.
                    // The default of 0 means no sleep.
                    int perDocDelay = Integer.parseInt(SearchGridUtil.getConfValue(serviceName+"-"+SearchGridConstants.parserDelayTime,"0"));
                    // Migration stores always sleep, by default 1000 ms, whatever perDocDelay is.
                    // An interrupt during that sleep reaches the outer catch and the row is
                    // recorded as failed, while the sleep below logs its exceptions and goes on.
                    if (IndexEngineUtil.isMigrationStoreName(storeName)) {
                        int perDocDelayForMigration = Integer.parseInt(SearchGridUtil.getConfValue(serviceName+"-"+SearchGridConstants.parserDelayTimeForMigration,"1000"));
                        Thread.sleep(perDocDelayForMigration);
                    } else if(perDocDelay > 0){
                        try{
                            Thread.sleep(perDocDelay);
                        }catch(Exception e){
                            LOGGER.log(Level.FINER,"exception in thread sleep for perdoc delay",e);
                        }                    
                    }
                    CrawlAndIndexBean crawlAndIndexBean ;
                    // The bean is resolved once per store, using the insert scope for that queue
                    // name.
                    if(!storeVsCrawlJobContext.containsKey(storeName)){
                        CrawlJobContext crawlJobContext = new CrawlJobContext(SearchGridUtil.checkAndGetCrawlAndIndexBean(serviceName, storeName,ServiceQueueUtil.getInsertScopeForQueueName(serviceName, storeName)));
                        storeVsCrawlJobContext.put(storeName, crawlJobContext);
                    }
                    CrawlJobContext crawlJobContext = storeVsCrawlJobContext.get(storeName);
                    crawlAndIndexBean = crawlJobContext.getCrawlAndIndexBean();
                    // The shared CrawlStatus lets the bean gather per-store results, such as the
                    // OCR message objects read during post-processing.
                    crawlAndIndexBean.parse(serviceName, storeName, moduleId, pkid,crawlJobContext.getCrawlStatus(), callBackFieldsInChangeData, valueMap);
                } catch (Throwable e) {
                    LOGGER.log(Level.SEVERE, "Exception during processing file for service : " + serviceName + " , storename  : " + storeName+", document : " + pkid+" . EXCEPTION ::: ", e);
                    IndexUtil.addToFailedRows(valueMap, "Exception during parallel parsing", serviceName, e, 18,storeName,2);
                }
                // The ID is added after the catch, so failed rows are also deleted from the
                // collector table below.
                idList.add("" + row.get("ID"));
            }
            
            
            // Gathers the OCR message objects of every store into one CrawlStatus, so one Kafka
            // call sends them all.
            CrawlStatus ocrCrawlStatus = new CrawlStatus();
            for(Map.Entry<String, CrawlJobContext> entry : storeVsCrawlJobContext.entrySet()){
                 storeName = entry.getKey();
                 CrawlAndIndexBean crawlAndIndexBean = entry.getValue().getCrawlAndIndexBean();
                 CrawlStatus crawlStatus = entry.getValue().getCrawlStatus();
                 // Runs once per store after all rows. An exception here skips the delete and the
                 // Kafka send and leaves the rows at STATE 1, but the finally block still releases
                 // the locks.
                 crawlAndIndexBean.handlePostProcessing(serviceName, storeName, crawlStatus);
                 ocrCrawlStatus.getOCRMshObjList().addAll(crawlStatus.getOCRMshObjList());
            }

            long parsingTime = System.currentTimeMillis() - start;
            LOGGER.log(Level.FINER, "Timetaken for parsing {0} changes is {1} ms ", new Object[]{idList.size(), parsingTime});
            // The average-time metric receives the total milliseconds and the row count.
            DataCollectionUtil.miOfflineParsingAvgTime(serviceName, parsingTime, idList.size());
            // The delete comes before the Kafka send, so a failure while sending leaves the rows
            // already deleted.
            clearRecordsFromParserColTbl(serviceName, idList);
            KafkaProducerThread.produceOCRMessageToKafka(ocrCrawlStatus);
        } finally {
            // Releases the parser lock of each store seen. When the DataObject had no rows, the
            // set is empty.
            updateOfflineParsingThreadCount(serviceName, storeNameSet, -1);
        }

    }

    /**
     * Collects one column as strings in row order, keeping duplicates and turning null into
     * "null". Callers that need unique store names build a set from the list.
     */
    private ArrayList<String> getColumnValuesFromDO(DataObject dataObject, String tableName, String columnName) throws DataAccessException {
        Iterator rows = dataObject.getRows(tableName);
        Row row;
        ArrayList<String> columnValuesList = new ArrayList<>();
        while (rows.hasNext()) {
            row = (Row) rows.next();
            columnValuesList.add("" + row.get(columnName));

        }
        return columnValuesList;
    }

    /**
     * This method adds (value 1) or removes (value -1) the parser lock of the given stores,
     * which helps to adjust the stores for each iteration.
     * @param serviceName
     * @param storeNameSet
     * @param value
     * @throws Exception for any other value
     */
    protected void updateOfflineParsingThreadCount(String serviceName, Set<String> storeNameSet, int value) throws Exception {
        // Only 1 and -1 are accepted. Any other value throws without touching the locks.
        if(value==1){
            ParserUtil.addParserLock(serviceName, storeNameSet);
        }else if(value==-1){
            ParserUtil.removeParserLock(serviceName, storeNameSet);
        }else {
            throw new Exception("Invalid Parser thread count value");
        }
    }
    /**
     * This method inserts the records in the metainfo into the parser collector tables.
     * @param serviceName
     * @param metaInfoList
     * @throws Exception 
     */
    @Override
    public void addToParserColTbl(String serviceName, ArrayList<HashMap> metaInfoList) throws Exception {
        // An empty list does nothing and opens no connection.
        if (metaInfoList.size() > 0) {
            Connection con = null;
            PreparedStatement preparedStatement = null;
            ZSPreparedStatement zsPreparedStatement = null;
            // The batch count defaults to 1000. For example, 2500 records are sent at 1000 and
            // 2000, and the remaining 500 after the loop. 2000 records need no send after the
            // loop, since 2000 % 1000 is 0.
            int batchCount = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.parserCollectorBatchCount, "1000"));
            String parserTbl = SearchGridUtil.getParserCollTblName(serviceName);
            long start = System.currentTimeMillis();
            try {
                RelationalAPI rel = RelationalAPI.getInstance();
                con = rel.getConnection();
                TableDefinition tabDef = DBUtil.getTableDefination(parserTbl, "zohosearch");
                // The same column list drives both the SQL text and the binding loop, so
                // placeholders and bound values follow one order.
                ArrayList<String> columnNamesList = (ArrayList) tabDef.getColumnNames();

                String preparedInsertStr = getInsertQueryPrefix(tabDef, new ArrayList(columnNamesList));
                preparedStatement = con.prepareStatement(preparedInsertStr);
                zsPreparedStatement = new ZSPreparedStatement(preparedStatement);
                String columnName;
                int sqlType;
                HashMap pkMap;

                int recCount = 0;
                for (HashMap metaInfo : metaInfoList) {
                    // Each metaInfo must carry a PK_MAP. A missing one makes the containsKey call
                    // below throw NullPointerException.
                    pkMap = (HashMap) metaInfo.get("PK_MAP");
                    // columnIdx is the position in the full column list, ID included, and it is
                    // the position handed to rel.setValue.
                    for (int columnIdx = 0; columnIdx < columnNamesList.size(); columnIdx++) {
                        columnName = "" + columnNamesList.get(columnIdx);
                        if ("ID".equalsIgnoreCase(columnName)) {
                            continue;
                        }
                        sqlType = tabDef.getSQLType(columnName);
                        // PK_MAP is checked first, so a key there takes precedence over the fixed
                        // values below for state, retry count, start time and the JSON maps.
                        if (pkMap.containsKey(columnName)) {
                            rel.setValue(zsPreparedStatement.getPreparedstatement(), columnIdx, sqlType, pkMap.get(columnName));
                        } else if (columnName.equalsIgnoreCase("PARSING_START_TIME")) {
                            rel.setValue(zsPreparedStatement.getPreparedstatement(), columnIdx, sqlType, System.currentTimeMillis());
                        } else if (columnName.equalsIgnoreCase("STATE") || columnName.equalsIgnoreCase("RETRY_COUNT")) {
                            // New rows start at STATE 0 with RETRY_COUNT 0, so getChanges picks
                            // them up and they get the full retry budget.
                            rel.setValue(zsPreparedStatement.getPreparedstatement(), columnIdx, sqlType, 0);
                        } else if (columnName.equalsIgnoreCase("FILE_FIELD_MAP") && metaInfo.containsKey("FILE_FIELD_MAP")) {
                            rel.setValue(zsPreparedStatement.getPreparedstatement(), columnIdx, sqlType, OfflineIndexUtil.getJSONObjFromMap((HashMap) metaInfo.get("FILE_FIELD_MAP")));
                        } else if (columnName.equalsIgnoreCase("CALL_BACK_FIELD_MAP") && metaInfo.containsKey("CALL_BACK_FIELD_MAP")) {
                            rel.setValue(zsPreparedStatement.getPreparedstatement(), columnIdx, sqlType, OfflineIndexUtil.getJSONObjFromMap((HashMap) metaInfo.get("CALL_BACK_FIELD_MAP")));
                        } else if (columnName.equalsIgnoreCase("FILE_ID") && metaInfo.containsKey("FILE_ID")) {
                            rel.setValue(zsPreparedStatement.getPreparedstatement(), columnIdx, sqlType, metaInfo.get("FILE_ID"));   
                        } else if (columnName.equalsIgnoreCase("CHANGE_TYPE")) {                            //No I18N
                            // CHANGE_TYPE is always bound from metaInfo, even when the key is
                            // absent, in which case the value is null.
                            rel.setValue(zsPreparedStatement.getPreparedstatement(), columnIdx, sqlType, metaInfo.get("CHANGE_TYPE"));//No I18N
                        } else if (columnName.equalsIgnoreCase("VECTOR_SOURCE_FIELD_MAP") && metaInfo.containsKey("VECTOR_SOURCE_FIELD_MAP")) {
                            rel.setValue(zsPreparedStatement.getPreparedstatement(), columnIdx, sqlType, OfflineIndexUtil.getJSONObjFromMap((HashMap) metaInfo.get("VECTOR_SOURCE_FIELD_MAP")));
                        } else {
                            // Fallback for any other column: its default value, else null when the
                            // column is nullable. Otherwise an exception aborts the whole insert,
                            // and batches executed before it are not undone by this method.
                            ColumnDefinition colDef = tabDef.getColumnDefinitionByName(columnName);
                            if (colDef.getDefaultValue() != null) {
                                rel.setValue(zsPreparedStatement.getPreparedstatement(), columnIdx, sqlType, colDef.defaultValue());
                            } else if (!colDef.isNullable()) {
                                throw new Exception("Exception thrown for Column :" + columnName + " , which does not have default value and not nullable");
                            } else {
                                LOGGER.log(Level.FINE, "ColDef: Nullable columnName is : {0}", columnName);
                                rel.setValue(zsPreparedStatement.getPreparedstatement(), columnIdx, sqlType, null);
                            }
                        }

                    }
                    zsPreparedStatement.addBatch();
                    recCount++;
                    if (recCount % batchCount == 0) {
                        zsPreparedStatement.executeBatch();
                        zsPreparedStatement.clearBatch();
                    }
                }

                if (recCount % batchCount != 0) {
                    zsPreparedStatement.executeBatch();
                }

                LOGGER.log(Level.FINER, "Time taken for insert offline index changes " + (System.currentTimeMillis() - start) + " ms.");
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while insert records in parsercollector table ", e);
                throw e;
            } finally {
                // The statement is closed, then the connection. Close failures are only logged, so
                // they do not replace an exception already thrown.
                if (zsPreparedStatement != null) {
                    try {
                        zsPreparedStatement.close();
                    } catch (SQLException ex) {
                        LOGGER.log(Level.SEVERE, "Exception while close prepared statement ", ex);
                    }
                }
                if (con != null) {
                    try {
                        con.close();
                    } catch (SQLException ex) {
                        LOGGER.log(Level.SEVERE, "Exception while close DB Connection ", ex);
                    }
                }
            }

        }
    }
    
     /**
      * For columns ID, A, B and C of table T this yields "insert into T (A,B,C) values (?,?,?)":
      * ID is skipped, and commas are written only between entries.
      */
     private String getInsertQueryPrefix(TableDefinition tableDef, ArrayList columnNamesListObj) {
        boolean isCommaAdd = false;
        StringBuilder query = new StringBuilder();
        StringBuilder preparedValues = new StringBuilder();
        query.append("insert into ").append(tableDef.getTableName()).append(" (");
        preparedValues.append("(");
        String columnName;
        for (Object columnNameObj : columnNamesListObj) {
            columnName = "" + columnNameObj;
            if (columnName.equalsIgnoreCase("ID")) {
                continue;
            }
            if (isCommaAdd) {
                query.append(",");
                preparedValues.append(",");
            }
            preparedValues.append("?");
            query.append(columnName);
            isCommaAdd = true;
        }

        query.append(") values ");
        preparedValues.append(")");
        String finalInsertQuery = query.toString() + preparedValues.toString();
        LOGGER.log(Level.FINER, "Final insert into query using prepared statement::: {0}", new Object[]{finalInsertQuery});
        return finalInsertQuery;
    }
    /**
     * Returns the pending change count of the top ten stores in the parser collector table.
     * @param serviceName
     * @return map of store name to change count
     */
    @Override
    public HashMap getOfflineReindexParserTblRecords(String serviceName) {
        HashMap accountVsCount = new HashMap();
        Connection connection = null;
        DataSet dataSet = null;
        try {
            // Meta-check services that do not involve vectors get an empty map without touching
            // the database.
            if(SearchGridUtil.isMetaCheck(serviceName) && !VectorizerUtil.isVectorInvolvedService(serviceName)){
            return accountVsCount;
            }
            RelationalAPI api = RelationalAPI.getInstance();
            connection = api.getConnection();
            String parserColTableName = SearchGridUtil.getParserCollTblName(serviceName);
            String accountNameColumn = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);

            try {
                SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(parserColTableName));
                // count(*) is given the alias CHANGE_COUNT so it can be sorted on and read back by
                // name.
                Column column = new Column(null, "*").count();
                column.setColumnAlias("CHANGE_COUNT");
                selectQuery.addSelectColumn(Column.getColumn(parserColTableName, accountNameColumn));
                selectQuery.addSelectColumn(column);
                ArrayList<Column> grpList = new ArrayList();
                grpList.add(Column.getColumn(parserColTableName, accountNameColumn));
                selectQuery.setGroupByClause(new GroupByClause(grpList));

                // Sorting on the count together with a range of ten rows gives at most ten stores
                // in the result.
                SortColumn sortColumn = new SortColumn(column, false);
                Range range = new Range(0, 10);
                selectQuery.setRange(range);
                selectQuery.addSortColumn(sortColumn);
                dataSet = api.executeQuery(selectQuery, connection);
                while (dataSet.next()) {
                    String accountName = "" + dataSet.getValue(accountNameColumn);
                    String count = "" + dataSet.getValue("CHANGE_COUNT");
                    // Counts are stored as strings, keyed by the store-name text. Exceptions are
                    // logged, never thrown, and the map keeps whatever was collected before a
                    // failure.
                    accountVsCount.put(accountName, count);
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while executing the select query in getOfflineReindexParserTblRecords method ", e);
            } finally {
                if (dataSet != null) {
                    try {
                        dataSet.close();
                    } catch (Exception ex) {
                        LOGGER.log(Level.WARNING, "exceptoion while closing dataset ", ex);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while executing the select query in getOfflineReindexParserTblRecords method ", e);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "exception while closing connection ", ex);
                }
            }
        }
        return accountVsCount;
    }
    @Override
    public int getParserCollectorCountByCriteria(String serviceName,Criteria criteria) throws Exception {
        String tableName = SearchGridUtil.getParserCollTblName(serviceName);
        // Counting is delegated to SearchGridUtil against the service's collector table.
        return SearchGridUtil.getNoOfRowsByCriteriaInSlave(tableName, criteria);
    }
    @Override
    public void clearParserCollectorTable(String serviceName,String storeName,String moduleId,Criteria extraCriteria) throws Exception {
        // Meta-only store names are skipped entirely.
        if(!SearchGridUtil.isMetaOnlyStoreName(serviceName, storeName)){
            // Each delete is limited to this many rows, so a large store is cleared in several
            // statements.
            int noOfRowsDeleteAtATime = 50000;
            int delayForDeleteChangesFromParserTable = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.delayForDeleteChangesFromParserTable,"0"));
            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");
            String parserCollTblName=SearchGridUtil.getParserCollTblName(serviceName);
            String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
            Criteria delCriteria = new Criteria(Column.getColumn(parserCollTblName, storeNameKey), storeName, 0);
            // The module condition is added only for a non-blank moduleId.
            if(moduleId != null && !moduleId.trim().isEmpty()){
                delCriteria  = delCriteria.and(OfflineIndexUtil.getModuleIdCriteria(parserCollTblName, moduleId));
            }
            if(extraCriteria != null){
                delCriteria  = delCriteria.and(extraCriteria);
            }
            // The count is taken once, before deleting. Rows inserted afterwards are not part of
            // it.
            int noOfRowsToDelete = getParserCollectorCountByCriteria(serviceName, delCriteria);
            DeleteQuery deleteQuery = new DeleteQueryImpl(parserCollTblName);
            deleteQuery.setCriteria(delCriteria);
            deleteQuery.setLimit(noOfRowsDeleteAtATime);
            SearchGridUtil.checkAndAppendSortColumn(deleteQuery, parserCollTblName);
            // The loop runs while the remaining count is at least 0. For example, 120000 rows give
            // three deletes (remaining 120000, 70000 and 20000, then -30000 stops the loop). 0
            // rows still give one delete. Every delete uses the same criteria and limit.
            while (noOfRowsToDelete >= 0) {
                // Optional pause before each delete, read once from configuration, with a default
                // of 0.
                if (delayForDeleteChangesFromParserTable > 0) {
                    try {
                        Thread.sleep(delayForDeleteChangesFromParserTable);
                    } catch (Exception e) {
                        LOGGER.log(Level.FINER, "exception in thread sleep for perdoc delay", e);
                    }
                }
                persistence.delete(deleteQuery);
                noOfRowsToDelete = noOfRowsToDelete - noOfRowsDeleteAtATime;
            }
        }
    }
       /**
        * Returns true when no collector row is left for the store, the module and, when given, the
        * file. Any STATE counts, so rows that are pending, in progress or queued for retry all
        * keep it false.
        */
       @Override
    public boolean isOfflineFileParsingCompleted(String serviceName,String storeName,String moduleId,String fileId)throws Exception{
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");
        String tableName = SearchGridUtil.getParserCollTblName(serviceName);
        String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
        SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(tableName));
        selectQuery.addSelectColumn(Column.getColumn(tableName, "*"));
        Criteria criteria = new Criteria(Column.getColumn(tableName, storeNameKey), storeName, 0);
        criteria = (criteria).and(OfflineIndexUtil.getModuleIdCriteria(tableName, moduleId));
        // fileId is ignored when it is null, empty or the text "null" in any case.
        if(fileId != null && !fileId.equalsIgnoreCase("") && !fileId.equalsIgnoreCase("null")){
            criteria = (criteria).and(new Criteria(Column.getColumn(tableName, "FILE_ID"), fileId, 0));
        }
        selectQuery.setCriteria(criteria);
        // Fetching one row is enough, because only emptiness is checked.
        selectQuery.setRange(new Range(1, 1));
        SearchGridUtil.checkAndAppendSortColumn(selectQuery, tableName);
        DataObject dataObject  = persistence.get(selectQuery);
        return dataObject.isEmpty();
    }
    /**
     * Requeues rows whose parsing started before a time cutoff, and moves rows that have used up
     * their retries to failed rows. Changes are written pass by pass.
     */
    @Override
    public  void addLongTimeParsingFilesInFailedRows(String serviceName) throws Exception {
        String tableName =  SearchGridUtil.getParserCollTblName(serviceName);
        // A service without a collector table name is left alone.
        if (tableName == null || "".equals(tableName)) {
            return;
        }
        // The configured value is in seconds, with a default of 600, which becomes 600000 ms. The
        // cutoff is the current time minus that.
        long allowedTimeInterval = Long.parseLong(SearchGridUtil.getConfValue(serviceName + SearchGridConstants.parsingTimeAllowed,"600"))*1000L;
        int retryCountLimit = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.retryCountWhileParsing,"2"));
        long allowedParsingTime = (System.currentTimeMillis() - allowedTimeInterval);
        int noOfRowsToFetch = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.rowsToFetchForRetryParsing,"200"));
        // Rows are chosen by comparing PARSING_START_TIME with the cutoff and STATE with 0. The
        // count is taken once, up front.
        Criteria timeCheckCriteria  =new Criteria(Column.getColumn(tableName, "PARSING_START_TIME"),Long.valueOf(allowedParsingTime) , 7);
        timeCheckCriteria =timeCheckCriteria.and(new Criteria(Column.getColumn(tableName, "STATE"), Integer.valueOf(0), 1));
        int rowCount =getParserCollectorCountByCriteria(serviceName, timeCheckCriteria);
        Row row;
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite");
        SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(tableName));
        selectQuery.addSelectColumn(Column.getColumn(tableName, "*"));
        // Passes are rowCount divided by noOfRowsToFetch, rounded up: 450 rows with 200 per fetch
        // run at i = 0, 200 and 400. Each pass repeats the same query with no offset and writes
        // its changes before the next pass.
        for(int i=0;i<rowCount;i+=noOfRowsToFetch){
            ArrayList<Row> failedRows = new ArrayList<>();
            selectQuery.setCriteria(timeCheckCriteria);
            selectQuery.setRange(new Range(0, noOfRowsToFetch));
            SearchGridUtil.checkAndAppendSortColumn(selectQuery, tableName);
            DataObject dataObject  = persistence.get(selectQuery);
            Iterator rows = dataObject.getRows(tableName);
            while(rows.hasNext()){
                row =(Row)rows.next();
                int retryCount = Integer.parseInt(""+row.get("RETRY_COUNT"));
                // With the default limit of 2, counts 0, 1 and 2 are requeued as 1, 2 and 3. On
                // the next check 3 > 2 sends the row to failed rows, so a row is requeued at most
                // limit+1 times.
                if(retryCount > retryCountLimit){
                    failedRows.add(row);
                }else{
                    // STATE goes back to 0 so getChanges picks the row again. The new start time
                    // restarts its time window.
                    row.set("STATE", 0);
                    row.set("PARSING_START_TIME", System.currentTimeMillis());
                    retryCount ++;
                    row.set("RETRY_COUNT", retryCount);
                    dataObject.updateRow(row);
                }
            }
            // Failed rows are removed from the DataObject here, so the following
            // persistence.update applies both the removals and the retry changes.
            addFailedRowsTable(serviceName, failedRows, dataObject);
            persistence.update(dataObject);
        }
    }
    
    /**
     * Add entries to failed rows table and delete from dataobject. dataobject should be explicitly updated.
     * @param serviceName
     * @param failedRows
     * @param dataObject
     * @throws Exception
     */
    protected void addFailedRowsTable(String serviceName,ArrayList<Row> failedRows , DataObject dataObject) throws Exception{
        for(Row row : failedRows){
            HashMap valueMap = OfflineIndexUtil.getValueMapForParse(row);
            String storeName = ""+valueMap.get(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey));
            // CHANGE_TYPE is overwritten with REINDEX_CHANGE before the row is recorded, and each
            // row is then removed from the DataObject.
            valueMap.put("CHANGE_TYPE", ""+SearchDFSConstants.CHANGE_TYPE.REINDEX_CHANGE);
            IndexUtil.addToFailedRows(valueMap, "Exception while parsing a file after retry 3 times", serviceName,  new Exception("Exception while parallel parsing after retry."), 18,storeName,2);
            dataObject.deleteRow(row);
        }
    }

    /**
     * Returns null here, meaning getChanges adds no extra condition. It is public, so a subclass
     * can override it to restrict the selection by scope.
     */
    public Criteria getExtraCriteria(String scope) {
        return null;
    }
    
    /**
     * Pairs the crawl-and-index bean of one store with a CrawlStatus. Both fields are final, so
     * the pair does not change for the life of the context.
     */
    public static class CrawlJobContext{
        private final CrawlAndIndexBean crawlAndIndexBean;
        private final CrawlStatus crawlStatus;

        public CrawlJobContext(CrawlAndIndexBean crawlAndIndexBean) {
            this.crawlAndIndexBean = crawlAndIndexBean;
            // Each context gets its own new CrawlStatus, so statuses are never shared between
            // stores or between parse calls.
            crawlStatus =new CrawlStatus();
        }

        public CrawlAndIndexBean getCrawlAndIndexBean() {
            return crawlAndIndexBean;
        }

        public CrawlStatus getCrawlStatus() {
            return crawlStatus;
        }
        
        
    }
}
