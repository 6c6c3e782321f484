/*
 * Manages the BlockTransferRecords table, whose rows track block moves by service name, block,
 * store, source, target, size, date and status. Rows come in either through a batched prepared
 * insert built from the table's column metadata or through a bulk file load. They then move
 * through statuses: loadPreferredIpsForBalancing turns matching PENDING rows into ACTIVE_PENDING,
 * getBlockTransferRecords pages through PENDING rows, updateStatusInBlockTransferRecords sets one
 * row's status and stamps times when it becomes PROCESSED, and getProcessedBlockTransferRecords
 * reads those stamped rows back. Updates and deletes go through the ZSPurePersistenceLite-NT bean
 * and the row lookups through PurePersistenceLite, while the insert, bulk load, summary and count
 * methods work through RelationalAPI directly. The only shared state is the static logger, so each
 * call stands alone.
 */
package com.adventnet.zoho.search.mgmt;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.BlockTransferRecordMgmtBean;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.util.BlockTransferUtil;
import com.adventnet.zoho.search.util.DBUtil;
import com.adventnet.zoho.search.util.ZSPreparedStatement;

import java.math.RoundingMode;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class BlockTransferRecordMgmtBeanImpl implements BlockTransferRecordMgmtBean {

    private static final Logger LOGGER = Logger.getLogger(BlockTransferRecordMgmtBeanImpl.class.getName());
    /**
     * Change status of rows with status fromStatus to toStatus for the given isMain.
     *
     * @param fromStatus
     * @param toStatus
     * @param isMain
     * @throws Exception
     */
    @Override
    public void changeStatusInBlockTransferRecords(String fromStatus, String toStatus, boolean isMain) throws Exception {

        // The persistence bean is looked up again on every call. The update touches every row
        // whose IS_MAIN and STATUS both match, and it changes nothing if no row has fromStatus.
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("BlockTransferRecords");
        Criteria criteria = new Criteria(new com.adventnet.ds.query.Column("BlockTransferRecords", "IS_MAIN"), isMain, 0, false);
        criteria = criteria.and(new Criteria(new com.adventnet.ds.query.Column("BlockTransferRecords", "STATUS"), fromStatus, 0, false));
        updateQuery.setCriteria(criteria);
        updateQuery.setUpdateColumn("STATUS", toStatus);
        persistence.update(updateQuery);
    }
    @Override
    public void insertRecordsInBlockTransferRecords(JSONArray cruncherDataArray) throws Exception {

        // An empty array returns at once, without opening a connection or preparing any statement.
        if (cruncherDataArray.length() > 0) {
            Connection con = null;
            PreparedStatement preparedStatement = null;
            ZSPreparedStatement zsPreparedStatement = null;

            long start = System.currentTimeMillis();

            try {
                RelationalAPI rel = RelationalAPI.getInstance();

                con = rel.getConnection();
                TableDefinition tabDef = DBUtil.getTableDefination("BlockTransferRecords", "zohosearch");
                ArrayList<String> columnNamesList = (ArrayList<String>) tabDef.getColumnNames();

                // The column list is copied before it is given to the SQL builder, and the same
                // list order drives both the placeholders and the binding loop below, so the two
                // must stay in step.
                String preparedInsertStr = getInsertQueryPrefix(tabDef, new ArrayList<>(columnNamesList));
                preparedStatement = con.prepareStatement(preparedInsertStr);
                zsPreparedStatement = new ZSPreparedStatement(preparedStatement);
                // Each JSON object becomes one batch entry. Nothing is sent until executeBatch
                // after the loop, so an exception on any object leaves the whole batch unsent.
                for (int i = 0; i < cruncherDataArray.length(); i++) {
                    JSONObject cruncherData = (JSONObject) cruncherDataArray.get(i);

                    for (int columnIdx = 0; columnIdx < columnNamesList.size(); columnIdx++) {
                        String columnName = "" + columnNamesList.get(columnIdx);
                        // ID is skipped here just as getInsertQueryPrefix leaves it out of the
                        // SQL, so each remaining column has exactly one placeholder.
                        if ("ID".equalsIgnoreCase(columnName)) {
                            continue;
                        }
                        int sqlType = tabDef.getSQLType(columnName);
                        // These two time columns are bound to 0 first. The branch below still runs
                        // for them, so a value in the input or a column default binds the
                        // parameter again, and the later value is the one sent.
                        if(columnName.equalsIgnoreCase("FINISHED_TIME") || columnName.equalsIgnoreCase("PROCESSED_TIME")){//No I18N
                            rel.setValue(zsPreparedStatement.getPreparedstatement(), columnIdx, sqlType, 0);
                        }

                        if (columnName.equalsIgnoreCase("DATE")) {//No I18N
                            // DATE must be a string in yyyy-MM-dd form. A missing key, a
                            // non-string value or another format makes get, the cast or parse
                            // throw, and the whole batch is abandoned.
                            Date date = new SimpleDateFormat("yyyy-MM-dd").parse((String) cruncherData.get(columnName));//No I18N
                            rel.setValue(zsPreparedStatement.getPreparedstatement(), columnIdx, sqlType, date);
                        } else {
                            if (cruncherData.has(columnName)){
                                rel.setValue(zsPreparedStatement.getPreparedstatement(), columnIdx, sqlType, cruncherData.get(columnName));
                            }
                            else {
                                // For a key absent from the input, the fallback order is the
                                // column's default value, then SQL null if the column is nullable;
                                // otherwise the method fails with an exception that names the
                                // column.
                                ColumnDefinition colDef = tabDef.getColumnDefinitionByName(columnName);
                                if (colDef.getDefaultValue() != null) {
                                    rel.setValue(zsPreparedStatement.getPreparedstatement(), columnIdx, sqlType, colDef.defaultValue());
                                } else if(colDef.isNullable()){
                                    LOGGER.log(Level.FINE,"ColDef: Nullable columnName is : {0}",columnName);
                                    rel.setValue(zsPreparedStatement.getPreparedstatement(), columnIdx, sqlType, null);
                                }else{
                                    throw new Exception("Exception thrown for Column :"+columnName+" , which does not have default value and not nullable");
                                }
                            }
                        }
                    }
                    zsPreparedStatement.addBatch();
                }
                // All rows collected above go to the database in this single batch execution.
                zsPreparedStatement.executeBatch();
                LOGGER.log(Level.FINER, "Time taken for insert cruncher data {0} ms ", (System.currentTimeMillis() - start));

            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while insert records in table ", e);
                // The exception is logged and rethrown unchanged. The finally block still closes
                // the statement and then the connection, and errors while closing are only logged.
                throw e;
            } finally {
                if (zsPreparedStatement != null) {
                    try {
                        zsPreparedStatement.close();
                    } catch (SQLException e) {
                        LOGGER.log(Level.SEVERE, "Exception while close prepared statement ", e);
                    }
                }
                if (con != null) {
                    try {
                        con.close();
                    } catch (SQLException e) {
                        LOGGER.log(Level.SEVERE, "Exception while close DB Connection ", e);
                    }
                }

            }
        }
    }

    /**
     * Delete rows in BlockTransferRecords table where Status = <b>argument<b/> and isMain = <b>argument<b/>
     * @param isMain
     * @param status
     * @throws Exception
     */
    @Override
    public void deleteRecordsFromBlockTransferRecords(boolean isMain, String status) throws Exception {

        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");

        // Deletes every row that matches both IS_MAIN and STATUS.
        Criteria criteria = new Criteria(new com.adventnet.ds.query.Column("BlockTransferRecords", "IS_MAIN"), isMain, 0, false);
        criteria = criteria.and(new Criteria(new com.adventnet.ds.query.Column("BlockTransferRecords", "STATUS"), status, 0, false));
        persistence.delete(criteria);
    }

    /**
     * update the status of each block  and if status==PROCESSED then update the finished time and  processed time
     * @param id
     * @param block
     * @param source
     * @param status
     * @param duration
     * @throws Exception
     */
    @Override
    public void updateStatusInBlockTransferRecords(long id, String block, String source, String status, long duration) throws Exception {

        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("BlockTransferRecords");
        // The row is selected by its ID alone.
        Criteria criteria = new Criteria(new com.adventnet.ds.query.Column("BlockTransferRecords", "ID"), id, 0, false);
        updateQuery.setCriteria(criteria);
        updateQuery.setUpdateColumn("STATUS", status);
        // The match is exact and case-sensitive, so only "PROCESSED" stamps times. FINISHED_TIME
        // takes the caller's duration and PROCESSED_TIME takes the current epoch milliseconds,
        // which getProcessedBlockTransferRecords later compares against; a null status throws
        // here.
        if(status.equals("PROCESSED")){ //No I18N
            updateQuery.setUpdateColumn("FINISHED_TIME", duration);
            updateQuery.setUpdateColumn("PROCESSED_TIME", System.currentTimeMillis());
        }
        persistence.update(updateQuery);
    }

    /**
     * get BlockTransferRecords entry based on startIndex,noOfObjects and isMain
     * @param startIndex
     * @param noOfObjects
     * @param isMain
     * @return ArrayList<String[]>
     * @throws Exception
     */
    @Override
    public ArrayList<String[]> getBlockTransferRecords(int startIndex,int noOfObjects,boolean isMain) throws Exception {
        ArrayList<String[]> returnList = new ArrayList<>();
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("BlockTransferRecords")); //NO I18N
        selectQuery.addSelectColumn(new com.adventnet.ds.query.Column("BlockTransferRecords", "*")); //NO I18N
        // Only PENDING rows are returned, so rows that loadPreferredIpsForBalancing has moved to
        // ACTIVE_PENDING no longer show up here.
        Criteria criteria = new Criteria(new com.adventnet.ds.query.Column("BlockTransferRecords", "STATUS"), "PENDING", 0, false); //No I18N
        criteria = criteria.and(new Criteria(new com.adventnet.ds.query.Column("BlockTransferRecords", "IS_MAIN"), isMain, 0, false)); //No I18N
        selectQuery.setCriteria(criteria);
        // Sorting on STORE_NAME before the range is applied gives successive pages a fixed order,
        // as long as the set of PENDING rows does not change between calls.
        selectQuery.addSortColumn(new SortColumn(new com.adventnet.ds.query.Column("BlockTransferRecords", "STORE_NAME"), true));
        Range range = new Range(startIndex,noOfObjects);
        selectQuery.setRange(range);
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
        DataObject dataObject = persistence.get(selectQuery);
        Iterator rowIter = dataObject.getRows("BlockTransferRecords"); //No I18N
        while(rowIter.hasNext()){
            Row rowObj = (Row) rowIter.next();
            // Callers read this array by position: 0 ID, 1 SERVICE_NAME, 2 BLOCK, 3 STORE_NAME, 4
            // SOURCE, 5 TARGET. toString is called on each value, so every one of these columns
            // must be non-null.
            String inputArray[] = {rowObj.get("ID").toString(),rowObj.get("SERVICE_NAME").toString(),rowObj.get("BLOCK").toString(),rowObj.get("STORE_NAME").toString(),rowObj.get("SOURCE").toString(),rowObj.get("TARGET").toString()}; //No I18N
            returnList.add(inputArray);
        }
        return returnList;
    }

    /**
     * This function returns true if it finds any records with status as [PROCESSING , PROCESSED,FAILED] for a storeName
     * @param storeName
     * @return
     * @throws Exception
     */
    @Override
    public Boolean isProcessingOrFailed(String storeName) throws Exception{
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("BlockTransferRecords")); //NO I18N
        selectQuery.addSelectColumn(new com.adventnet.ds.query.Column("BlockTransferRecords", "*")); //NO I18N
        Criteria criteria = new Criteria(new com.adventnet.ds.query.Column("BlockTransferRecords", "STORE_NAME"), storeName, 0, false); //No I18N
        String[] statuses = {"PROCESSING","PROCESSED","FAILED"};
        criteria = criteria.and(new Criteria(new Column("BlockTransferRecords", "STATUS") , statuses,8,false)); //No I18N
        selectQuery.setCriteria(criteria);
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
        DataObject dataObject = persistence.get(selectQuery);
        Iterator rowIter = dataObject.getRows("BlockTransferRecords"); //No I18N
        // Only existence matters. The first matching row is logged for diagnosis and the rest are
        // never read.
        boolean isProcessingOrFailed = rowIter.hasNext();
        if(isProcessingOrFailed){
            LOGGER.log(Level.INFO,"Balancing isProcessingOrFailed {0}",new Object[]{rowIter.next()});
        }
        return isProcessingOrFailed;
    }

    /**
     * Get entries from BlockTransferRecord table whose status is processed
     * @param noOfObjects
     * @return
     * @throws Exception
     */
    @Override
    public ArrayList<HashMap<String,String>> getProcessedBlockTransferRecords(int noOfObjects) throws Exception {
        ArrayList<HashMap<String,String>> returnMap = new ArrayList<>();
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("BlockTransferRecords")); //NO I18N
        selectQuery.addSelectColumn(new com.adventnet.ds.query.Column("BlockTransferRecords", "*")); //NO I18N
        Criteria criteria = new Criteria(new com.adventnet.ds.query.Column("BlockTransferRecords", "STATUS"), "PROCESSED", 0, false); //No I18N
        // PROCESSED_TIME holds the epoch milliseconds written by
        // updateStatusInBlockTransferRecords, and here it is compared with the instant 60000 ms
        // (one minute) before now.
        criteria = criteria.and(new Criteria(new com.adventnet.ds.query.Column("BlockTransferRecords", "PROCESSED_TIME"), System.currentTimeMillis()-60000, 7, false));//No I18N
        selectQuery.setCriteria(criteria);
        // At most noOfObjects rows are returned, counted from the first row in ID order.
        selectQuery.setRange(new Range(0,noOfObjects));
        selectQuery.addSortColumn(new SortColumn("BlockTransferRecords","ID",true));
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
        DataObject dataObject = persistence.get(selectQuery);
        Iterator rowIter = dataObject.getRows("BlockTransferRecords"); //No I18N
        while(rowIter.hasNext()){
            Row rowObj = (Row) rowIter.next();
            HashMap<String,String> hmap = new HashMap<>();
            // Unlike getBlockTransferRecords, each row comes back as a map keyed by column name
            // and also carries IS_MAIN. toString again requires each of these columns to be
            // non-null.
            hmap.put("ID",rowObj.get("ID").toString());
            hmap.put("SERVICE_NAME",rowObj.get("SERVICE_NAME").toString());
            hmap.put("BLOCK",rowObj.get("BLOCK").toString());
            hmap.put("STORE_NAME",rowObj.get("STORE_NAME").toString());
            hmap.put("SOURCE",rowObj.get("SOURCE").toString());
            hmap.put("TARGET",rowObj.get("TARGET").toString());
            hmap.put("IS_MAIN",rowObj.get("IS_MAIN").toString());
            returnMap.add(hmap);
        }
        return returnMap;
    }

    /**
     * this function returns true if find any records with status as PROCESSING or PROCESSED with a given storename
     * @param storeName
     * @return
     * @throws Exception
     */
    @Override
    public Boolean isBalancingRunningForOtherBlocks(String storeName) throws Exception{
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("BlockTransferRecords")); //NO I18N
        selectQuery.addSelectColumn(new com.adventnet.ds.query.Column("BlockTransferRecords", "*")); //NO I18N
        Criteria criteria = new Criteria(new com.adventnet.ds.query.Column("BlockTransferRecords", "STORE_NAME"), storeName, 0, false); //No I18N
        String[] statuses = {"PROCESSING","PROCESSED"};
        criteria = criteria.and(new Criteria(new Column("BlockTransferRecords", "STATUS") , statuses,8,false)); //No I18N
        selectQuery.setCriteria(criteria);
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
        DataObject dataObject = persistence.get(selectQuery);
        // True when at least one row matches. Unlike isProcessingOrFailed, no matching row is
        // logged.
        return !dataObject.isEmpty();
    }

    /**
     * Load data from the given file into database table named BlockTransferRecords
     * @param filePath
     */
    @Override
    public void loadDataToBlockTransferRecords(String filePath) throws Exception {
        long time = System.currentTimeMillis();

        try {
            String table = "BlockTransferRecords";//I18N
            // This field list fixes the file layout: each line must hold these eight
            // comma-separated values in this order. ID and the two time columns are not loaded
            // from the file.
            String fields = "SERVICE_NAME,BLOCK,STORE_NAME,SOURCE,TARGET,SIZE,DATE,STATUS";
            StringBuilder query = new StringBuilder();
            query.append(" LOAD DATA LOCAL INFILE '");
            // quotes are doubled so the path stays inside the SQL string literal
            query.append(filePath == null ? null : filePath.replace("'", "''"));
            query.append("' INTO TABLE ");
            query.append(table);
            query.append(" FIELDS TERMINATED BY ',' ");
            query.append("(");
            query.append(fields);
            query.append(")");
            query.append(";");
            RelationalAPI relAPI = RelationalAPI.getInstance();
            // The statement runs as plain text with no bound parameters, so the path is embedded
            // in the SQL itself. LOCAL INFILE reads the file on the client side of the database
            // connection.
            relAPI.execute(query.toString());
            time = System.currentTimeMillis() - time;
            LOGGER.log(Level.INFO, "Time taken to load data into blockTransferRecords table : {0}", time);
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE,"exception in loadDataToBlockTransferRecords ",ex);
            throw ex;
        }

    }

    /**
     * Checks whether any record exists for the same block and target dated today with status other than FAILED, MISPLACED_TARGET or NOT_PROCESSED
     * @param target
     * @param block
     * @return
     * @throws Exception
     */
    @Override
    public Boolean isTargetAlreadyExists(String target,String block) throws Exception {
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("BlockTransferRecords")); //NO I18N
        selectQuery.addSelectColumn(new com.adventnet.ds.query.Column("BlockTransferRecords", "*")); //NO I18N
        Criteria criteria = new Criteria(new com.adventnet.ds.query.Column("BlockTransferRecords", "TARGET"), target, 0, false); //No I18N
        criteria = criteria.and(new Criteria(new com.adventnet.ds.query.Column("BlockTransferRecords", "BLOCK"),block, 0, false)); //No I18N
        // DATE must equal today's date taken from the current clock, so records from earlier days
        // never count.
        criteria = criteria.and(new Criteria(new com.adventnet.ds.query.Column("BlockTransferRecords", "DATE"), new java.sql.Date(System.currentTimeMillis()), 0, false)); //No I18N
        String[] statuses = {"FAILED","MISPLACED_TARGET","NOT_PROCESSED"};
        criteria = criteria.and(new Criteria(new Column("BlockTransferRecords", "STATUS") , statuses,9,false)); //No I18N
        selectQuery.setCriteria(criteria);
        Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
        DataObject dataObject = persistence.get(selectQuery);
        return !dataObject.isEmpty();
    }

    /**
     * it gives the count and total size in GB of records grouped by the nodeType column for a given criteria
     * @param nodeType
     * @param criteria
     * @return
     * @throws Exception
     */
    @Override
    public JSONObject getBlockTransferSummary(String nodeType, Criteria criteria) throws Exception {
        Connection connection = null;
        DataSet dataSet = null;
        JSONObject returnObject = new JSONObject();

        // CEILING rounding at four decimals keeps a tiny non-zero size from printing as 0. For
        // example, 1 byte is about 0.00000000093 GB and prints as 0.0001, while 1610612736 bytes
        // prints as 1.5.
        DecimalFormat df = new DecimalFormat("#.####");
        df.setRoundingMode(RoundingMode.CEILING);

        try {
            RelationalAPI api = RelationalAPI.getInstance();
            // The inner try closes the DataSet and the outer finally closes the connection, so the
            // result set is always released before its connection.
            connection = api.getConnection();

            try {

                SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("BlockTransferRecords"));//No i18N

                // nodeType must name a column of BlockTransferRecords. It becomes the grouped
                // column, the counted column and the key prefix in the result, and it enters the
                // query as a column name, not as a bound value.
                Column totalBlkCountCol = (new Column("BlockTransferRecords", nodeType).count());//No i18N
                totalBlkCountCol.setColumnAlias("COUNT");//No i18N

                Column totalBlkSizeCol = new Column("BlockTransferRecords", "SIZE").summation();//No i18N
                totalBlkSizeCol.setColumnAlias("SIZE");//No i18N

                selectQuery.addSelectColumn(Column.getColumn("BlockTransferRecords", nodeType));//No i18N
                selectQuery.addSelectColumn(totalBlkCountCol);
                selectQuery.addSelectColumn(totalBlkSizeCol);

                // A null criteria leaves the query unfiltered, so every row is summarized.
                if (criteria != null) {
                    selectQuery.setCriteria(criteria);
                }

                ArrayList<Column> grpList = new ArrayList<>();
                grpList.add(new Column("BlockTransferRecords", nodeType));
                selectQuery.setGroupByClause(new GroupByClause(grpList));

                dataSet = api.executeQuery(selectQuery, connection);
                while (dataSet.next()) {
                    JSONObject subObj = new JSONObject();
                    subObj.put(nodeType + "_COUNT", dataSet.getValue("COUNT").toString());//No i18N
                    // The SIZE sum for a group whose sizes are all null comes back null and is
                    // reported as 0.
                    Long sizeInBytes = (Long) dataSet.getValue("SIZE");//No i18N
                    if(sizeInBytes == null){
                        sizeInBytes = 0L;
                    }
                    double size = sizeInBytes / (1024.0 * 1024 * 1024);//Bytes to GB
                    subObj.put(nodeType + "_SIZE", df.format(size));//No i18N
                    // One entry is added per distinct nodeType value. For nodeType SOURCE and a
                    // group value s1 with 4 rows totalling 1610612736 bytes, the entry is s1
                    // mapped to {SOURCE_COUNT: "4", SOURCE_SIZE: "1.5"}.
                    returnObject.put(dataSet.getValue(nodeType).toString(), subObj);
                }
            }
             catch (Exception e) {
                // Query failures are logged and not rethrown, so callers get whatever groups were
                // added before the failure, possibly an empty object.
                LOGGER.log(Level.SEVERE, "Exception while executing the select query in getColumnVsCount method ", e);
            } finally {
                if (dataSet != null) {
                    try {
                        dataSet.close();
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "exception while closing dataset ", e);
                    }
                }
            }

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while executing the select query in getColumnVsCount method ", ex);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE,"exception while closing connection ", e);
                }
            }
        }

        return returnObject;
    }

    @Override
    public void loadPreferredIpsForBalancing(boolean isMain) throws Exception{
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        // Each config value defaults to "-1", and is trimmed and split on commas. A value "a,b"
        // gives the list [a, b], while "-1" means no filter on that side.
        String[] sourceList = SearchMigrationUtil.getConfValue(BlockTransferUtil.getPreferredSourceIP(isMain), "-1").trim().split(",");//NO I18N
        String[] targetList = SearchMigrationUtil.getConfValue(BlockTransferUtil.getPreferredTargetIP(isMain), "-1").trim().split(",");//NO I18N
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("BlockTransferRecords");
        Criteria criteria = new Criteria(new Column("BlockTransferRecords", "IS_MAIN"),isMain,0); //No I18N
        criteria = criteria.and(new Criteria(new Column("BlockTransferRecords","STATUS"),"PENDING",0)); //No I18N
        // Only the first element is checked against -1. The source and target filters are
        // independent, so either one, both or neither may narrow the update.
        if(! sourceList[0].equals("-1")){ //No I18N
            criteria = criteria.and(new Criteria(new Column("BlockTransferRecords", "SOURCE"), sourceList,9));//No I18N
        }
        if(! targetList[0].equals("-1")){ //No I18N
            criteria = criteria.and(new Criteria(new Column("BlockTransferRecords", "TARGET"), targetList,9));//No I18N
        }
        updateQuery.setCriteria(criteria);
        // Matching PENDING rows become ACTIVE_PENDING, which takes them out of what
        // getBlockTransferRecords returns.
        updateQuery.setUpdateColumn("STATUS","ACTIVE_PENDING");//No I18N
        persistence.update(updateQuery);
    }


    /**
     * it gives status count for a give criteria
     * @param criteria
     * @return
     * @throws Exception
     */
    @Override
    public int getBalancingStatusCount(Criteria criteria) throws Exception {
        Connection connection = null;
        DataSet dataSet = null;
        int statusCount = 0;
        try {
            RelationalAPI api = RelationalAPI.getInstance();
            connection = api.getConnection();

            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("BlockTransferRecords"));//No i18N

            // Rows are grouped by status and counted per group, and the loop adds the groups up,
            // so the result is the total number of matching rows: 3 PENDING plus 2 FAILED give 5.
            // COUNT on status leaves out rows whose status is null.
            Column IDColumn = (new Column("BlockTransferRecords", "status").count());//No i18N
            IDColumn.setColumnAlias("count");//No i18N

            selectQuery.setCriteria(criteria);

            selectQuery.addSelectColumn(IDColumn);

            ArrayList<Column> grpList = new ArrayList<>();
            grpList.add(new Column("BlockTransferRecords", "status"));
            selectQuery.setGroupByClause(new GroupByClause(grpList));

            dataSet = api.executeQuery(selectQuery, connection);
            while (dataSet.next()) {
                // Each count is converted to text and parsed back, so a value beyond int range
                // makes parseInt throw.
                statusCount = statusCount + Integer.parseInt("" + dataSet.getValue("count"));
            }

        } catch (Exception ex) {
            // Failures are logged and not rethrown. The method then returns the sum gathered so
            // far, which is 0 if nothing was read.
            LOGGER.log(Level.SEVERE, "Exception while executing the select query in getBalancingStatusCount method ", ex);
        } finally {
            if (dataSet != null) {
                try {
                    dataSet.close();
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "exception while closing dataset ", e);
                }
            }
            // The connection is closed only after the DataSet, and a failure in either close is
            // only logged.
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE,"exception while closing connection ", e);
                }
            }
        }

        return statusCount;
    }




    /**
     * Builds the SQL for one row and skips ID. For the columns ID, SERVICE_NAME, BLOCK it yields
     * insert into BlockTransferRecords (SERVICE_NAME,BLOCK) values (?,?). The comma flag is set
     * only after the first kept column, so no leading comma appears wherever ID sits in the list.
     */
    private String getInsertQueryPrefix(TableDefinition tableDef, ArrayList columnNamesListObj) {
        boolean isCommaAdd = false;
        StringBuilder query = new StringBuilder();
        StringBuilder preparedValues = new StringBuilder();
        query.append("insert into ").append(tableDef.getTableName()).append(" (");
        preparedValues.append("(");
        for (Object columnNameObj : columnNamesListObj) {
            String columnName = "" + columnNameObj;
            if (columnName.equalsIgnoreCase("ID")){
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
}
