package com.adventnet.zoho.search.mgmt;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.bean.FailedRowsMgmtBean;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.bean.ParserBean;
import com.adventnet.zoho.search.bean.SGStatsBean;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.sql.Connection;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * Holds no state apart from the logger: every call looks up beans and opens connections afresh, so
 * no data carries over between calls.
 */
public class SGStatsBeanImpl implements SGStatsBean {

    private static final Logger LOGGER = Logger.getLogger(SGStatsBeanImpl.class.getName());

    /**
     * get queue count (crawl,index,reindex) for a service
     *
     */
    @Override
    public JSONObject getAllQueueCount(String storeName, String serviceName) throws Exception {
        // Builds crawl (type 1), index (type 3) and offline (type 2) counts for one service,
        // limited to storeName when it is non-null. A failed count comes back from
        // getServiceDocuments as 0, so it lowers the total silently rather than aborting the call.
        JSONObject queueStats = new JSONObject();
        
        int crawlQueueCount = getServiceDocuments(storeName, serviceName, 1);
        int mainQueueCount = getServiceDocuments(storeName, serviceName, 3);
        int reindexCount = getServiceDocuments(storeName, serviceName, 2);
        
        queueStats.put("crawl_record_count", getServiceDocuments(storeName, serviceName, 1));
        queueStats.put("index_record_count", getServiceDocuments(storeName, serviceName, 3));
        queueStats.put("offline_user_count", getServiceDocuments(storeName, serviceName, 2));
        // The total adds the three counts read above; for example, 4 crawl rows, 10 index rows and
        // 2 offline rows give a count of 16.
        queueStats.put("count", crawlQueueCount + mainQueueCount + reindexCount);
        
        return queueStats;
    }
    
    /**
     * Counts across every store of the service, because a null storeName skips the store filter in
     * every branch.
     */
    @Override
    public int getServiceDocuments(String serviceName, int queueTypeInt) throws Exception {
        return getServiceDocuments(null, serviceName, queueTypeInt);
    }
    
    /**
     * Dispatches on queueTypeInt as follows: 1 counts change-collector rows; 3 and 6 count
     * index-operation rows with IS_PROCESSED_IN_MAIN matched against 0 and 1; 2 counts
     * OfflineProcessingState rows; 4 counts RetryIndexLockDetails rows; 5 counts LockDetailsTable
     * rows; 7 and 8 count failed rows with FAIL_PROCESSED equal to 0 and 1. An unknown type logs
     * and returns -1. Any exception is logged and yields rowCount, which is 0, so callers cannot
     * tell a failure from an empty queue.
     */
    @Override
    public int getServiceDocuments(String storeName, String serviceName, int queueTypeInt) throws Exception {
        int rowCount = 0;
        Criteria criteria = null;
        try {
            if (queueTypeInt == 1) {
                int totalCount = 0;
                // Without a store, criteria stays null and each AdminMgmtBean receives null, which
                // is how every row of the service gets counted.
                if (storeName != null) {
                    criteria = getCriteria(storeName, serviceName, queueTypeInt);
                }
                List<String> scopeList = getAllScopes(serviceName);

                // Sums over the scopes, so scopes holding 5 and 3 change rows give 8; an empty
                // scope list returns 0.
                for (int i = 0; i < scopeList.size(); i++) {
                    String scopeName = scopeList.get(i);
                    AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", scopeName);
                    totalCount += adminMgmtBean.getChangeCollectorCount(serviceName, criteria);
                }
                return totalCount;
            } else if (queueTypeInt == 3) {
                int totalCount = 0;
                List<String> scopeList = getAllScopes(serviceName);
                for (int i = 0; i < scopeList.size(); i++) {
                    String scopeName = scopeList.get(i);
                    AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", scopeName);
                    // The base filter is rebuilt for each scope, and the store filter, if any, is
                    // then ANDed in front of it.
                    criteria = new Criteria(new Column(SearchGridUtil.getIdxOprsTblName(serviceName), "IS_PROCESSED_IN_MAIN"), 0, 0);
                    if (storeName != null) {
                        criteria = getCriteria(storeName, serviceName, queueTypeInt).and(criteria);
                    }
                    totalCount += adminMgmtBean.getIndexOperationCount(serviceName, criteria);
                }
                return totalCount;
            }else if (queueTypeInt == 6) {
                int totalCount = 0;
                List<String> scopeList = getAllScopes(serviceName);
                for (int i = 0; i < scopeList.size(); i++) {
                    String scopeName = scopeList.get(i);
                    AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", scopeName);
                    // Works the same as type 3, but matches IS_PROCESSED_IN_MAIN against 1.
                    criteria = new Criteria(new Column(SearchGridUtil.getIdxOprsTblName(serviceName), "IS_PROCESSED_IN_MAIN"), 1, 0);
                    if (storeName != null) {
                        criteria = getCriteria(storeName, serviceName, queueTypeInt).and(criteria);
                    }
                    totalCount += adminMgmtBean.getIndexOperationCount(serviceName, criteria);
                }
                return totalCount;
            } else if (queueTypeInt == 2) {
                // Types 2, 4 and 5 run one row count on the named table instead of summing per
                // scope, and always filter by SERVICE_NAME.
                criteria = new Criteria(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL);
                if (storeName != null) {
                    criteria = getCriteria(storeName, serviceName, queueTypeInt).and(criteria);
                }
                return SearchGridUtil.getNoOfRowsByCriteriaInSlave("OfflineProcessingState", criteria);
            } else if (queueTypeInt == 4) {
                criteria = new Criteria(Column.getColumn("RetryIndexLockDetails", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL);
                if (storeName != null) {
                    criteria = getCriteria(storeName, serviceName, queueTypeInt).and(criteria);
                }
                return SearchGridUtil.getNoOfRowsByCriteriaInSlave("RetryIndexLockDetails", criteria);
            } else if (queueTypeInt == 5) {
                criteria = new Criteria(Column.getColumn("LockDetailsTable", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL);
                if (storeName != null) {
                    criteria = getCriteria(storeName, serviceName, queueTypeInt).and(criteria);
                }
                return SearchGridUtil.getNoOfRowsByCriteriaInSlave("LockDetailsTable", criteria);
            } else if (queueTypeInt == 7) {
                // Failed-row counts go through the FailedRowsMgmtBean chosen for this service and
                // store; storeName may be null here and is passed on as it is.
                criteria = new Criteria(new Column(SearchGridUtil.getFailedTblName(serviceName), "FAIL_PROCESSED"), 0, QueryConstants.EQUAL);
                if (storeName != null) {
                    criteria = getCriteria(storeName, serviceName, queueTypeInt).and(criteria);
                }

                FailedRowsMgmtBean failedRowsMgmtBean = SearchGridUtil.getFailedRowsMgmtBean(serviceName, storeName);
                return failedRowsMgmtBean.getNoOfRowsByCriteriaInSlave(SearchGridUtil.getFailedTblName(serviceName), criteria);
            } else if (queueTypeInt == 8) {
                // Type 8 is the same count with FAIL_PROCESSED equal to 1.
                criteria = new Criteria(new Column(SearchGridUtil.getFailedTblName(serviceName), "FAIL_PROCESSED"), 1, QueryConstants.EQUAL);
                if (storeName != null) {
                    criteria = getCriteria(storeName, serviceName, queueTypeInt).and(criteria);
                }

                FailedRowsMgmtBean failedRowsMgmtBean = SearchGridUtil.getFailedRowsMgmtBean(serviceName, storeName);
                return failedRowsMgmtBean.getNoOfRowsByCriteriaInSlave(SearchGridUtil.getFailedTblName(serviceName), criteria);
            } else {
                LOGGER.log(Level.SEVERE, "Unknown type in getServiceDocuments method ");
                // -1 marks an unsupported type; unlike exceptions, it is not turned into 0.
                return -1;
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while executing the select query in getServiceDocuments method ", e);
        }
        
         return rowCount;     
    }

    
    @Override
    public int getAccountOfflineSleepTime(String serviceName) throws Exception {
       
            // Returns 0 unless the service's dynamic sleep flag parses as true. The numeric
            // settings below are parsed with Integer.parseInt inside no try, so a non-numeric
            // value throws NumberFormatException to the caller.
            if (Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-reindex-change-dynamic-sleep-enabled", "false"))) {
                
                Criteria criteria = new Criteria(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, QueryConstants.EQUAL);
                int noOfRowsForService = SearchGridUtil.getNoOfRowsByCriteriaInSlave("OfflineProcessingState", criteria);
                int maxReindexChangeCount = Integer.parseInt(SearchGridUtil.getConfValue("max-reindex-accounts-count", "500"));
                // A limit of zero or below skips the scaling and returns 0.
                if (maxReindexChangeCount > 0) {
                    int maxSleepTime = Integer.parseInt(SearchGridUtil.getConfValue("max-reindex-change-sleep-time", "60000"));
                    // More pending rows than the limit return the cap directly; with the defaults
                    // of 500 and 60000, 501 rows return 60000.
                    if (noOfRowsForService > maxReindexChangeCount) {
                        return maxSleepTime;
                    }

                    // sleep time grows geometrically with the number of reindex accounts, up to maxSleepTime
                    double cf = Math.pow(maxSleepTime, (double) 1 / maxReindexChangeCount);
                    // With the defaults, cf is 60000 to the power 1/500, about 1.0222. Then 1 row
                    // gives cf^0 = 1, 250 rows give about 240, and 500 rows give about 58700. With
                    // 0 rows the exponent is -1, which gives about 0.98 and truncates to 0.
                    return (int) Math.pow(cf, noOfRowsForService - 1);
                }
            }
        
        return 0;
    }
    
    @Override
    public JSONObject getServiceIndexOperationCount(List serviceList) throws Exception {
        // Maps each service name to the JSON object that its scopes' AdminMgmtBeans fill in, then
        // adds offloaded change totals into key "0". Any exception stops processing and returns
        // what was built so far, possibly without the offload totals.
        JSONObject serviceWiseChangesCountObj = new JSONObject();
        JSONObject indexOperationData;
        
        try {
            for (int i = 0; i < serviceList.size(); i++) {
                String serviceName = serviceList.get(i).toString();
                // A fresh object for each service is handed to each scope's bean in turn and
                // replaced by what the bean returns, so the beans add into one object; a null from
                // the last scope leaves the service out of the result.
                indexOperationData = new JSONObject();
                List<String> scopeList = getAllScopes(serviceName);
                for (int j = 0; j < scopeList.size(); j++) {
                    String scopeName = scopeList.get(j);
                    AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", scopeName);
                    indexOperationData = adminMgmtBean.getServiceIndexOperationCount(serviceName, indexOperationData);
                }
                if (indexOperationData != null) {
                    serviceWiseChangesCountObj.put(serviceName, indexOperationData);
                }
            }
            
            // toArray into a String[] needs every element to be a String; otherwise the
            // ArrayStoreException is caught below, and the results gathered so far are returned
            // without offload totals.
            String serviceArr[]=(String[])serviceList.toArray(new String[serviceList.size()]);
            HashMap<String, Integer> offloadedServiceVsChangesCount = fetchOverLoadCountForAllService(serviceArr);
            Iterator iter = offloadedServiceVsChangesCount.keySet().iterator();
            
            while (iter.hasNext()){
                String sName = (String) iter.next();
                // Only services already in the result are updated; offload totals for services
                // missing there are ignored.
                if (serviceWiseChangesCountObj.has(sName)) {
                    JSONObject normalQueueChangesCountForMain = (JSONObject) serviceWiseChangesCountObj.get(sName);
                    if(normalQueueChangesCountForMain.has("0")){
                        // The existing value is read through its string form, so both numeric and
                        // string values parse; for example, 12 queued plus 5 offloaded stores 17.
                        int queueCount = Integer.parseInt(""+normalQueueChangesCountForMain.get("0"));
                        queueCount = queueCount + offloadedServiceVsChangesCount.get(sName);
                        // JSONObject.put returns the same object, so the outer put stores it again
                        // under sName.
                        serviceWiseChangesCountObj.put(sName, normalQueueChangesCountForMain.put("0", queueCount));
                    }else{
                        // With no "0" entry yet, the offload total becomes its value.
                        serviceWiseChangesCountObj.put(sName, normalQueueChangesCountForMain.put("0", offloadedServiceVsChangesCount.get(sName)));
                    }
                }
            }
            
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while executing the select query in getServiceIndexOperationCount method ", ex);
        }
        return serviceWiseChangesCountObj;
    }

    @Override
    public HashMap getIndexingQueueDRDocumentsDetails() throws Exception {
        // Counts queued index operations for each indexing-enabled service through each scope's
        // DRIndexBean. Scopes come from ServiceQueueUtil.getScopeListFromDB, not from
        // getAllScopes, with the offload scope added the same way. Exceptions reach the caller,
        // and no map is returned then.
        List list = SearchGridUtil.getIndexingEnabledServices();
        HashMap serviceList = new HashMap();
        IndexBean indexBean;
        for (int i = 0; i < list.size(); i++) {
            String serviceName = list.get(i).toString();
            String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
            List<String> scopeList = ServiceQueueUtil.getScopeListFromDB(serviceName);
            if (OffloadAccountsInfo.isIndexOverloadEnabled(serviceName)){
                scopeList.add(OffloadAccountsInfo.SEPARATEDB);
            }
            int count = 0;
            for (int j = 0; j < scopeList.size(); j++) {
                String scope = scopeList.get(j);
                indexBean = (IndexBean) BeanUtil.lookup("DRIndexBean", scope);
                count += indexBean.getIndexOperationCount(tableName);
            }
            serviceList.put(serviceName, count);
        }
        return serviceList;
    }

    @Override
    public HashMap getIndexingQueueMainDocumentsDetails() throws Exception {
        // Works like the DR variant but goes through each scope's IndexBean; unlike
        // getServiceDocuments(list, true), it does not add the CHANGE_TYPE 31 offload total.
        List list = SearchGridUtil.getIndexingEnabledServices();
        HashMap serviceList = new HashMap();
        IndexBean indexBean;
        for (int i = 0; i < list.size(); i++) {
            String serviceName = list.get(i).toString();
            String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
            List<String> scopeList = ServiceQueueUtil.getScopeListFromDB(serviceName);
            if (OffloadAccountsInfo.isIndexOverloadEnabled(serviceName)){
                scopeList.add(OffloadAccountsInfo.SEPARATEDB);
            }
            int count = 0;
            for (int j = 0; j < scopeList.size(); j++) {
                String scope = scopeList.get(j);
                indexBean = (IndexBean) BeanUtil.lookup("IndexBean", scope);
                count += indexBean.getIndexOperationCount(tableName);
            }
            serviceList.put(serviceName, count);
        }
        return serviceList;
    }
    
    @Override
    public HashMap getServiceDocuments(List serviceList, boolean isMain) throws Exception {
        // isMain picks IndexBean or DRIndexBean for each scope from getAllScopes, and only the
        // main count also adds the offload sum for the service. For example, scopes with 7 and 2
        // operations plus an offload sum of 4 give 13 when isMain is true and 9 otherwise.
        IndexBean indexBean;
        HashMap serviceMap = new HashMap();
        List<String> scopeNameList = null;
        for (int i = 0; i < serviceList.size(); i++) {
            String serviceName = serviceList.get(i).toString();
            String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
            scopeNameList = getAllScopes(serviceName);
            int count = 0;
            for (int j = 0; j < scopeNameList.size(); j++) {
                String scopeName = scopeNameList.get(j);
                if (isMain) {
                    indexBean = (IndexBean) BeanUtil.lookup("IndexBean", scopeName);
                    count += indexBean.getIndexOperationCount(tableName);
                } else {
                    indexBean = (IndexBean) BeanUtil.lookup("DRIndexBean", scopeName);
                    count += indexBean.getIndexOperationCount(tableName);
                }
            }
            if (isMain){
                count+=fetchOverLoadCountForSingleService(serviceName);
            }
            serviceMap.put(serviceName, count);
        }
        return serviceMap;
    }
    
    @Override
    public HashMap getDR2IndexOperationCount(List serviceList) throws Exception {
        // Builds per-service totals from each scope's DR2IndexBean, with scopes read from the
        // database plus the offload scope when it is enabled. A null list element becomes the key
        // "null" through string concatenation.
        HashMap dr2IndexOperationCount = new HashMap();
        IndexBean indexBean = null;
        int size = serviceList.size();
        for (int i = 0; i < size; i++) {
            String serviceName = "" + serviceList.get(i);
            String tableName = SearchGridUtil.getIdxOprsTblName(serviceName);
            List<String> scopeList = ServiceQueueUtil.getScopeListFromDB(serviceName);
            if (OffloadAccountsInfo.isIndexOverloadEnabled(serviceName)){
                scopeList.add(OffloadAccountsInfo.SEPARATEDB);
            }
            int count = 0;
            for (int j = 0; j < scopeList.size(); j++) {
                String scope = scopeList.get(j);
                indexBean = (IndexBean) BeanUtil.lookup("DR2IndexBean", scope);
                count += indexBean.getIndexOperationCount(tableName);
            }
            dr2IndexOperationCount.put(serviceName, count);
        }
        return dr2IndexOperationCount;
    }
    
    @Override
    public JSONObject getServiceFailedRowsCount(List serviceList) throws Exception {
        // One FailedRowsMgmtBean per service supplies its JSON counts. Null results are skipped,
        // and an exception ends the loop, so only the services handled before it are returned.
        JSONObject fserviceObj = new JSONObject();
        try {
            FailedRowsMgmtBean failedRowsMgmtBean;
            for (int i = 0; i < serviceList.size(); i++) {
                String serviceName = serviceList.get(i).toString();
                failedRowsMgmtBean = SearchGridUtil.getFailedRowsMgmtBean(serviceName);
                JSONObject failedRowsChangeData = failedRowsMgmtBean.getServiceFailedRowsCount(serviceName);
                if (failedRowsChangeData != null) {
                    fserviceObj.put(serviceName, failedRowsChangeData);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while executing the select query in FailedRows method ", e);
        }
        return fserviceObj;
    }
    
    @Override
    public ArrayList<JSONObject> getOfflineReindexData() {
        // The order of the passes matters: the two query passes create an entry for each service
        // they see, and the parsing pass only visits services already in the map, so a service
        // with no OfflineProcessingState rows is never reported. The list follows HashMap key
        // order. If the parsing pass throws, the returned list is empty, because the list is
        // filled only after all three passes finish.
        ArrayList<JSONObject> offlineReindexData = new ArrayList<JSONObject>();
        try {
            HashMap<String, OfflineReindexDataObject> serviceVsOfflineReindexDO = new HashMap<String, OfflineReindexDataObject>();
            populateOfflineReindexProcessData(serviceVsOfflineReindexDO);
            populateOfflineFailedAccData(serviceVsOfflineReindexDO);
            populateOfflineParsingRecData(serviceVsOfflineReindexDO);
            for (String serviceName : serviceVsOfflineReindexDO.keySet()) {
                offlineReindexData.add(serviceVsOfflineReindexDO.get(serviceName).getOfflineReindexData());
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while populate offline reindex data ", e);
        }
        return offlineReindexData;
    }
    
    /**
     * Records a row count for each service and PROCESSING_STATE, taken from a GROUP BY on both
     * columns; a service in three states gets three setProcessingStateCount calls. Counts are
     * passed as strings.
     */
    private void populateOfflineReindexProcessData(HashMap<String, OfflineReindexDataObject> serviceVsOfflineReindexDO) {
        Connection connection = null;
        DataSet dataSet = null;
        try {
            RelationalAPI api = RelationalAPI.getInstance();
            connection = api.getConnection();
            // The inner try closes the data set before the outer finally closes the connection;
            // failures are only logged, which can leave the map partly filled.
            try {
                SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
                Column column = new Column(null, "*").count();
                column.setColumnAlias("CHANGE_COUNT");

                selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"));
                selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "PROCESSING_STATE"));
                selectQuery.addSelectColumn(column);

                ArrayList<Column> grpList = new ArrayList<>();
                grpList.add(new Column("OfflineProcessingState", "SERVICE_NAME"));
                grpList.add(new Column("OfflineProcessingState", "PROCESSING_STATE"));
                selectQuery.setGroupByClause(new GroupByClause(grpList));

                dataSet = api.executeQuery(selectQuery, connection);

                while (dataSet.next()) {

                    String serviceName = "" + dataSet.getValue("SERVICE_NAME");
                    // PROCESSING_STATE must be numeric; a non-numeric value throws here and stops
                    // reading the remaining rows.
                    int state = Integer.parseInt("" + dataSet.getValue("PROCESSING_STATE"));
                    String count = "" + dataSet.getValue("CHANGE_COUNT");

                    if (!serviceVsOfflineReindexDO.containsKey(serviceName)) {
                        OfflineReindexDataObject offlineReindexDO = new OfflineReindexDataObject(serviceName);
                        offlineReindexDO.setProcessingStateCount(state, count);
                        serviceVsOfflineReindexDO.put(serviceName, offlineReindexDO);
                    } else {
                        serviceVsOfflineReindexDO.get(serviceName).setProcessingStateCount(state, count);
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while executing the select query in getServiceOfflineProcessCount method ", e);
            } finally {
                if (dataSet != null) {
                    try {
                        dataSet.close();
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "exceptoion while closing dataset ", e);
                    }
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while executing the select query in getServiceOfflineProcessCount method ", ex);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "exception while closing connection ", e);
                }
            }
        }
    }
    
    /**
     * Counts the rows per service whose FAILED_STATE is not 0. Services with no such rows return
     * no row and get no setFailedAccCount call, and any service seen here for the first time gets
     * a new entry.
     */
    private void populateOfflineFailedAccData(HashMap<String, OfflineReindexDataObject> serviceVsOfflineReindexDO) {
        Connection connection = null;
        DataSet dataSet = null;
        try {
            RelationalAPI api = RelationalAPI.getInstance();
            connection = api.getConnection();
            try {
                SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
                Column column = new Column(null, "*").count();
                column.setColumnAlias("CHANGE_COUNT");

                selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"));
                selectQuery.addSelectColumn(column);

                Criteria notFailedCriteria = new Criteria(Column.getColumn("OfflineProcessingState", "FAILED_STATE"), 0, QueryConstants.NOT_EQUAL);
                selectQuery.setCriteria(notFailedCriteria);
                
                ArrayList<Column> grpList = new ArrayList<>();
                grpList.add(new Column("OfflineProcessingState", "SERVICE_NAME"));
                selectQuery.setGroupByClause(new GroupByClause(grpList));

                dataSet = api.executeQuery(selectQuery, connection);

                while (dataSet.next()) {

                    String serviceName = "" + dataSet.getValue("SERVICE_NAME");
                    String count = "" + dataSet.getValue("CHANGE_COUNT");

                    if (!serviceVsOfflineReindexDO.containsKey(serviceName)) {
                        OfflineReindexDataObject offlineReindexDO = new OfflineReindexDataObject(serviceName);
                        offlineReindexDO.setFailedAccCount(count);
                        serviceVsOfflineReindexDO.put(serviceName, offlineReindexDO);
                    } else {
                        serviceVsOfflineReindexDO.get(serviceName).setFailedAccCount(count);
                    }
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while executing the select query in getServiceOfflineProcessCount method ", e);
            } finally {
                if (dataSet != null) {
                    try {
                        dataSet.close();
                    } catch (Exception e) {
                        LOGGER.log(Level.WARNING, "exceptoion while closing dataset ", e);
                    }
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while executing the select query in getServiceOfflineProcessCount method ", ex);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "exception while closing connection ", e);
                }
            }
        }   
    }
    
    /**
     * Sums parser-collector rows over every scope of each service already in the map, passing null
     * criteria, and stores the total as a string. An exception from a scope lookup reaches
     * getOfflineReindexData.
     */
    private void populateOfflineParsingRecData(HashMap<String, OfflineReindexDataObject> serviceVsOfflineReindexDO) throws Exception {
        ParserBean parserBean;
        for (String serviceName : serviceVsOfflineReindexDO.keySet()) {
            int totalCount = 0;
            List<String> scopeList = getAllScopes(serviceName);
            for (int i = 0; i < scopeList.size(); i++) {
                parserBean = SearchGridUtil.getParserBean(serviceName, scopeList.get(i));

                // += applies to the whole conditional. Services for which isMetaCheck is true and
                // isVectorInvolvedService is false add 0 for each scope; other services add the
                // bean's count, so three scopes with 4, 0 and 6 give 10.
                totalCount +=SearchGridUtil.isMetaCheck(serviceName) && !VectorizerUtil.isVectorInvolvedService(serviceName) ? 0 : parserBean.getParserCollectorCountByCriteria(serviceName, null);
            }
            serviceVsOfflineReindexDO.get(serviceName).setParsingRecordsCount(totalCount+"");
        }
    }

    //Get crawling queue count for each indexing enabled service
    @Override
    public HashMap getCrawlingQueueDocumentsDetails() throws Exception {
        // Passes every indexing-enabled service on, so each one gets its type 1 count with no
        // store filter.
        List list = SearchGridUtil.getIndexingEnabledServices();
        return getProcessingJobsInQueue(list);
    }

    //Get processing job queue count for each given service
    @Override
    public HashMap getProcessingJobsInQueue(List serviceList) throws Exception{
        // Each service maps to getServiceDocuments(name, 1), so a failed lookup shows as 0 rather
        // than stopping the loop.
        HashMap serviceCountMap = new HashMap();
        for (int i = 0; i < serviceList.size(); i++) {
            String serviceName = serviceList.get(i).toString();
            int count = getServiceDocuments(serviceName, 1);
            serviceCountMap.put(serviceName, count);            
        }
        return serviceCountMap;
    }
    
    @Override
    public int fetchOverLoadCountForSingleService(String serviceName) {
        // Sums CHANGES_COUNT over the OfflineProcessingState rows with CHANGE_TYPE 31 for this one
        // service; no matching rows, or a failure, gives 0.
        String tableName = "OfflineProcessingState";
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
        Criteria c = new Criteria(new Column(tableName, "CHANGE_TYPE"), 31, QueryConstants.EQUAL, false);
        c = c.and(new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, QueryConstants.EQUAL, false));
        selectQuery.setCriteria(c);
        return getOverLoadCountForGivenCriteria(selectQuery);
    }

    
    @Override
    public HashMap<String,Integer> fetchOverLoadCountForAllService(String serviceNameArr[]) {
        String tableName = "OfflineProcessingState";
        SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
        Criteria c = new Criteria(new Column(tableName, "CHANGE_TYPE"), 31, QueryConstants.EQUAL, false);
        c = c.and(new Criteria(new Column(tableName, "SERVICE_NAME"), serviceNameArr, QueryConstants.IN, false));
        selectQuery.setCriteria(c);
        HashMap<String,Integer> offloadedServiceVsCount = new HashMap<String,Integer>();
        
        Connection conn = null;
        try {
            RelationalAPI api = RelationalAPI.getInstance();
            conn = api.getConnection();
            Column sum = Column.getColumn(tableName, "CHANGES_COUNT").summation();
            sum.setType(Types.INTEGER);
            sum.setColumnAlias("count");
            
            selectQuery.addGroupByColumn(new Column(tableName,"SERVICE_NAME"));
            
            selectQuery.addSelectColumn(sum);
            selectQuery.addSelectColumn(new Column(tableName,"SERVICE_NAME"));
            
            DataSet offloadedDataSet = api.executeQuery(selectQuery, conn);
            while (offloadedDataSet.next()) {
                // A SQL null sum, read either as null or as the string "null", counts as 0.
                int docCount = (offloadedDataSet.getValue("count") != null) && !(offloadedDataSet.getValue("count").equals("null")) ? Integer.parseInt((offloadedDataSet.getValue("count") + "")) : 0;
                String sName =""+offloadedDataSet.getValue("SERVICE_NAME");

                offloadedServiceVsCount.put(sName, docCount);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception while getting overload count ",e);
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception se) {
                    LOGGER.log(Level.WARNING, "Exception while closing statement in getCollectedAccountDetails method ", se);
                }
            }
        }
        return offloadedServiceVsCount;
    }
    
    @Override
    public int getOverLoadCountForGivenCriteria(SelectQueryImpl selectQuery) {
        String tableName = "OfflineProcessingState";
        int docCount = 0;
        Connection conn = null;
        try {
            RelationalAPI api = RelationalAPI.getInstance();
            conn = api.getConnection();

            Column sum = Column.getColumn(tableName, "CHANGES_COUNT").summation();
            sum.setType(Types.INTEGER);
            sum.setColumnAlias("count");
            
            selectQuery.addSelectColumn(sum);
            DataSet offlineDataSet = api.executeQuery(selectQuery, conn);
            while (offlineDataSet.next()) {
                docCount = (offlineDataSet.getValue("count") != null) && !(offlineDataSet.getValue("count").equals("null")) ? Integer.parseInt((offlineDataSet.getValue("count") + "")) : 0;
            }
            
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception while getting overload count ",e);
        } finally {
            if (conn != null) {
                try {
                    conn.close();
                } catch (Exception se) {
                    LOGGER.log(Level.WARNING, "Exception while closing statement the connection", se);
                }
            }
        }
        return docCount;
    }
    
    /**
     * Builds the store filter for a queue type on the same table that the type counts. Types 1, 7
     * and 8 take the column name from the service's index helper config, type 4 matches the ID
     * column, and any other type returns null.
     */
    private Criteria getCriteria(String storeName, String serviceName, int queueTypeInt) throws Exception {
        Criteria criteria = null;
        if (queueTypeInt == 1) {
            String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
            criteria = new Criteria(new Column(SearchGridUtil.getChgCollTblName(serviceName), storeNameKey), storeName, QueryConstants.EQUAL);
        } else if (queueTypeInt == 3 || queueTypeInt == 6) {
            criteria = new Criteria(new Column(SearchGridUtil.getIdxOprsTblName(serviceName), "STORE_NAME"), storeName, QueryConstants.EQUAL);
        } else if(queueTypeInt == 2){
            criteria = new Criteria(Column.getColumn("OfflineProcessingState", "STORE_NAME"),storeName,QueryConstants.EQUAL);
        } else if (queueTypeInt == 4) {
            criteria = new Criteria(Column.getColumn("RetryIndexLockDetails", "ID"),storeName,QueryConstants.EQUAL);
        } else if (queueTypeInt == 5) {
            criteria = new Criteria(Column.getColumn("LockDetailsTable", "STORE_NAME"), storeName, QueryConstants.EQUAL);
        } else if (queueTypeInt == 7 || queueTypeInt == 8) {
            String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
            criteria = new Criteria(new Column(SearchGridUtil.getFailedTblName(serviceName), storeNameKey), storeName, QueryConstants.EQUAL);
        } else{
            return null;
        }
        return criteria;
    }
    
    /**
     * Takes the scopes from ServiceQueueUtil.getScopeList with a null second argument, and adds
     * OffloadAccountsInfo.SEPARATEDB when index overload is enabled, so offload data is counted as
     * one more scope.
     */
    private List<String> getAllScopes(String serviceName) throws Exception {
        List<String> scopeList = ServiceQueueUtil.getScopeList(serviceName, null);
        if (OffloadAccountsInfo.isIndexOverloadEnabled(serviceName)) {
            scopeList.add(OffloadAccountsInfo.SEPARATEDB);
        }
        return scopeList;
    }

    /**
     * Same as getServiceDocuments(serviceName, queueType): counts over all stores, with 0 on
     * failure and -1 for an unknown type.
     */
    @Override
    public int getServiceWiseQueueCount(String serviceName, int queueType) throws Exception {
        return getServiceDocuments(null, serviceName, queueType);
    }
}
