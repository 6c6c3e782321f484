/*
 * Stores and queries per-server samples of pool sizes in ExecutorsInfoTable. Each add writes one
 * row of executor name, this server's IP, the current time and a count. Deletes drop rows past a
 * two-hour cutoff, and the average query groups one executor's recent rows by server IP. Rows are
 * written and deleted through a persistence bean looked up by name, while the average uses a
 * direct connection from RelationalAPI.
 */
package com.adventnet.zoho.search.core.thread;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.ExecutorsMgmtBean;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.sql.Connection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExecutorsMgmtBeanImpl implements ExecutorsMgmtBean {

    /**
     * Table and column names shared by every query here.
     */
    public static final String EXECUTORSINFOTABLE = "ExecutorsInfoTable";
    public static final String EXECUTORSNAME = "EXECUTOR_NAME";
    public static final String IP_NAME = "SERVER_IP";
    public static final String TIME = "CURRENT_TIME";
    public static final String THREAD_COUNT = "THREAD_COUNT";

    private static final Logger LOGGER = Logger.getLogger(ExecutorsMgmtBeanImpl.class.getName());

    @Override
    public void addDataToExecutorsTable(int value, String executorsName) throws Exception {
        // Each call looks up the persistence bean and inserts one new row; existing rows are never
        // updated or merged.
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        DataObject dataObject = persistence.constructDataObject();

        Row row = new Row(EXECUTORSINFOTABLE);

        row.set(EXECUTORSNAME,executorsName);
        row.set(IP_NAME, SearchGridUtil.localIP);
        row.set(TIME, System.currentTimeMillis());
        row.set(THREAD_COUNT,value);
        dataObject.addRow(row);
        persistence.add(dataObject);


    }

    @Override
    public void deleteDataFromTable() throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        DeleteQuery deleteQuery = new DeleteQueryImpl(EXECUTORSINFOTABLE); // mention the table name

        // Cutoff two hours before now, a wider span than the one-hour window getAverageThreadCount
        // reads.
        long deleteTime = System.currentTimeMillis() - (2*60*60*1000);
        // Compares the time column with the cutoff using criteria operator code 7.
        Criteria criteria = new Criteria(new Column(EXECUTORSINFOTABLE, TIME), deleteTime, 7);
        deleteQuery.setCriteria(criteria);
        persistence.delete(deleteQuery);

    }

    @Override
    public Map<String, Long> getAverageThreadCount(String executorsName) throws Exception{

        long oneHourAgo = System.currentTimeMillis() - (60 * 60 * 1000);
        // Filters on executor name and on time against one hour ago, using criteria operator codes
        // 0 and 4.
        Criteria criteria = new Criteria(Column.getColumn(EXECUTORSINFOTABLE, EXECUTORSNAME), executorsName, 0);
        criteria = criteria.and(new Criteria(Column.getColumn(EXECUTORSINFOTABLE, TIME), oneHourAgo, 4));

        Connection connection = null;
        DataSet dataSet = null;
        Map<String, Long> avgMap = new HashMap<>();

        try{
            RelationalAPI api = RelationalAPI.getInstance();
            connection = api.getConnection();
            SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable(EXECUTORSINFOTABLE));


            Column ipCol = new Column(EXECUTORSINFOTABLE,IP_NAME);
            // Averaged per IP by the group-by below; the alias is the key read back from each
            // result row.
            Column avgThreadCol = new Column(EXECUTORSINFOTABLE, THREAD_COUNT).average();
            avgThreadCol.setColumnAlias("AVG_THREAD_COUNT");

            selectQuery.addSelectColumn(ipCol);
            selectQuery.addSelectColumn(avgThreadCol);
            selectQuery.setGroupByClause(new GroupByClause(Collections.singletonList(ipCol)));
            selectQuery.setCriteria(criteria);

            dataSet = api.executeQuery(selectQuery, connection);

            while(dataSet.next()){

                String ip = (String) dataSet.getValue(IP_NAME);
                Number avg = (Number) dataSet.getValue("AVG_THREAD_COUNT");
                if(ip != null && avg != null) {
                    // longValue truncates the average, so 7.8 becomes 7. Rows missing an IP or an
                    // average are skipped.
                    avgMap.put(ip, avg.longValue());
                }
            }
        } catch (Exception ex) {
            // Query failures are logged and whatever was collected is returned, possibly an empty
            // map, so callers see no entries rather than an exception.
            LOGGER.log(Level.SEVERE,"Exception while executing the avg thread count  query in getAverageThreadCount method ", ex);
        }finally{
            // The dataset is closed before the connection it reads from, each in its own try, so
            // one failing close does not skip the other.
            try {
                if(dataSet != null){
                    dataSet.close();
                }
            }catch(Exception e){
                LOGGER.log(Level.SEVERE, "Exception while closing dataset in getAverageThreadCount method", e);
            }

            try{
                if(connection != null){
                    connection.close();
                }
            }catch(Exception ex){
                LOGGER.log(Level.SEVERE,"Execption while closing connection in getAverageThreadCount method" ,ex);
            }
        }


        return avgMap;
    }
}
