package com.adventnet.zoho.search.mgmt;

import com.adventnet.ds.query.Criteria;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.index.IndexOperationLock;
import com.adventnet.zoho.search.index.IndexOperationLockTableData;
import com.adventnet.zoho.search.index.Lock;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;
import org.json.JSONArray;
import org.json.JSONObject;

public class SGMgmtBeanImpl implements SGMgmtBean{

    /**
     * Turns a lock timestamp in epoch millis into elapsed time, e.g. 90061000 ms ago gives "1d 1h
     * 1m 1sec". Hours stay within 0..23 because they come from the remainder after whole days.
     */
    private String getTimeDifference(Long millisec) {
        long diffInDays = 0;
        long diffSeconds = 0;
        long diffMinutes = 0;
        long diffHours = 0;
        // A timestamp of zero or less skips the arithmetic and reports "0d 0h 0m 0sec". A
        // timestamp in the future gives negative parts, since Java's / and % keep the dividend's
        // sign.
        if(millisec > 0) {
            long currentTime = System.currentTimeMillis();
            long timeDiff = currentTime-millisec;
            int secondsInADay = 60 * 60 * 24;
            long diffSec = timeDiff / 1000;
            long secondsDay = diffSec % secondsInADay;
            diffInDays = diffSec / secondsInADay;
            diffSeconds = secondsDay % 60;
            diffMinutes = (secondsDay / 60) % 60;
            diffHours = secondsDay / (60 * 60);
        }
        
        return diffInDays+"d "+diffHours+"h "+diffMinutes+"m "+diffSeconds+"sec";
    }
    
    /**
     * Each key of fetchLockDetails is a store name, and its value is read as a string for
     * Lock.getLockTime and Lock.getLockType. Output maps the store name to [lock type, formatted
     * time, elapsed text].
     */
    private JSONObject formatLock(JSONObject fetchLockDetails, String storeNameToSearch, String exceptionType) {
        JSONObject searchLockObj = new JSONObject();
        if(fetchLockDetails.length() > 0) {
            // SimpleDateFormat is not thread-safe, so each call builds its own. The pattern ends
            // with a space and uses the JVM default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss ");
            Set keys = fetchLockDetails.keySet();
            Iterator iter = keys.iterator();
            while (iter.hasNext()) {
                String storeName = (String)iter.next();
                long errorTime = Lock.getLockTime(""+fetchLockDetails.get(storeName));
                long errorCode = Lock.getLockType(""+fetchLockDetails.get(storeName));
                JSONArray timeArray = new JSONArray();
                Date date = new Date(errorTime);
                String errorTimeFormat = formatter.format(date);
                String diffTime = getTimeDifference(errorTime);
                timeArray.put(errorCode);
                timeArray.put(errorTimeFormat);
                timeArray.put(diffTime);
                // When a store prefix is given, an entry is kept only if its name starts with the
                // prefix and exceptionType is non-null. Without a prefix, a null exceptionType
                // keeps every entry.
                if(storeNameToSearch != null && !storeNameToSearch.equals("")) {
                    if (storeName.startsWith(storeNameToSearch) && exceptionType != null) {
                        // "All" and the empty string both mean no filtering on lock type.
                        if(!exceptionType.equals("All") && !exceptionType.equals(""))
                        {
                            // If exceptionType is in getLockDetailsErrorCode(), exception becomes
                            // that same string. Otherwise it stays "0", so only entries with lock
                            // type 0 match.
                            String exception ="0"; 
                            ArrayList<String> ex = getLockDetailsErrorCode();
                            if(ex.contains(exceptionType)){
                                int index = ex.indexOf(exceptionType);
                                exception = ex.get(index);
                            }
                            // put(long) stored the type as a boxed Long, so this cast holds. The
                            // match compares its decimal text with exception.
                            long errorCodeStr = (Long)timeArray.get(0);
                            if(exception.equals(""+errorCodeStr))
                                 searchLockObj.put(storeName, timeArray);
                        }
                        else
                        {
                             searchLockObj.put(storeName, timeArray);
                        }
                    }
                } else {
                    if(exceptionType != null) {                        
                        if(!exceptionType.equals("All") && !exceptionType.equals(""))
                        {    
                            String exception ="0";
                            ArrayList<String> ex = getLockDetailsErrorCode();
                            if(ex.contains(exceptionType)){
                                int index = ex.indexOf(exceptionType);
                                exception = ex.get(index);
                            }
                            long errorCodeStr = (Long)timeArray.get(0);
                            if(exception.equals(""+errorCodeStr))
                                searchLockObj.put(storeName, timeArray);
                        }
                        else
                        {
                            searchLockObj.put(storeName, timeArray);
                        }
                    } else {
                        searchLockObj.put(storeName, timeArray);
                    }
                }
            }
        }
        return searchLockObj;
    }

    @Override
    public JSONObject getIndexLockTable(String serviceName) throws Exception {
        String indexLockTableName = SearchGridUtil.getIndexLockTableName(serviceName);
        String indexLockRedisTableName = SearchGridUtil.getIndexLockRedisTableName(serviceName);
        JSONObject lockDetails= Lock.getLockedIDs(indexLockTableName,indexLockRedisTableName);
        // Passing null for both filters returns every lock entry unchanged.
        return formatLock(lockDetails, null, null);
    }

    @Override
    public JSONObject getIndexLockTable(String storeName, String filterType) throws Exception {
        JSONObject lockDetails= Lock.getLockedIDs("IndexLockTable", "index_lock_table");
        return formatLock(lockDetails, storeName, filterType);
    }

    @Override
    public JSONObject getDeltaIndexLockTable(String storeName, String filterType) throws Exception {
        JSONObject lockDetails= Lock.getLockedIDs("DeltaIndexLockTable", "delta_index_lock_table");
        return formatLock(lockDetails, storeName, filterType);
    }
    
    @Override
    public JSONObject getIndexOperationLockTable(String serviceName, String scopeName) throws Exception {
        String indexOpLockTableName = SearchGridUtil.getIndexOperationsLockTableName(serviceName);
        String indexOpLockRedisTableName = SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName);
        JSONObject lockDetails= IndexOperationLock.getLockedIDs(serviceName, scopeName, indexOpLockTableName, indexOpLockRedisTableName);
        return formatLock(lockDetails, null, null);
    }

    /**
     * The lock table name depends only on the service, so it is resolved once. The Redis table
     * name depends on the scope, so it is resolved per scope. All scopes write into the same
     * resultObj.
     */
    public void handleLockwithServiceScopeList(String serviceName,String storeName,String filterType, List<String> scopeList, JSONObject resultObj) throws Exception {
        String indexOperationLockTableName = SearchGridUtil.getIndexOperationsLockTableName(serviceName);
        for(String scopeName : scopeList) {
            JSONObject lockDetails = IndexOperationLock.getLockedIDs(serviceName, scopeName, indexOperationLockTableName,SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName));
            formatLock(serviceName, scopeName, lockDetails, storeName, filterType, resultObj);
        }
    }

    /**
     * Each entry carries its own service, scope and table names, so no name lookup is done here.
     */
    public void handleLockWithRedisList(String filterType,  List<IndexOperationLockTableData> idxOprsLockDataList,String storeName, JSONObject resultObj) throws Exception {
        for(IndexOperationLockTableData idxOprsLockData : idxOprsLockDataList) {
            JSONObject lockDetails = IndexOperationLock.getLockedIDs(idxOprsLockData.getServiceName(), idxOprsLockData.getScopeName(), idxOprsLockData.getLockTable(), idxOprsLockData.getRedisLockTable());
            formatLock(idxOprsLockData.getServiceName(),idxOprsLockData.getScopeName(),lockDetails, storeName, filterType, resultObj);
        }
    }

    public void handleDRLockwithServiceScopeList(String serviceName,String storeName,String filterType, List<String> scopeList, JSONObject resultObj) throws Exception {
        String drIndexOperationLockTableName = SearchGridUtil.getDRIndexLockTableName(serviceName);
        for(String scopeName : scopeList) {
            JSONObject lockDetails = IndexOperationLock.getLockedIDs(serviceName, scopeName, drIndexOperationLockTableName,SearchGridUtil.getDRIndexRedisLockTableName(serviceName, scopeName));
            formatLock(serviceName, scopeName, lockDetails, storeName, filterType, resultObj);
        }
    }
    @Override
    public JSONObject getIndexOperationLockTable(String serviceName, String storeName,String filterType) throws Exception {
        return getIndexOperationLockTable(serviceName, null, storeName, filterType);
    }

    @Override
    public JSONObject getIndexOperationLockTable(String serviceName, String scopeName, String storeName,String filterType) throws Exception {
        // The bean is looked up on every call, but it is used only when a single scope has to be
        // resolved from the store name.
        IndexBean indexBeanForGetScope = (IndexBean) BeanUtil.lookup("IndexBean","searchdb");
        JSONObject resultObj =  new JSONObject();
        if(serviceName != null && !serviceName.isEmpty()) {
            List<String> scopeList;
            if(storeName== null && scopeName== null) {//This case arrives search lock page when we choose only service name
                scopeList = ServiceQueueUtil.getScopeListFromDBWithOffloadScope(serviceName);
            } else {
                // An explicit scope wins. Otherwise the store's scope is asked for. List.of throws
                // NullPointerException if that lookup yields null.
                scopeName = scopeName == null ? indexBeanForGetScope.getScopeForLock(serviceName,storeName): scopeName;
                scopeList = List.of(scopeName);
            }
            handleLockwithServiceScopeList(serviceName,storeName,filterType, scopeList, resultObj);
        } else {
            // With no service given, every main-grid normal lock table is scanned. Filtering by
            // store prefix and lock type then happens per entry.
            List<IndexOperationLockTableData> idxOprsLockDataList= IndexOperationLock.getIdxOprsLockTableDataListForNormalService("main");
            handleLockWithRedisList(filterType,idxOprsLockDataList, storeName, resultObj);
        }
        return resultObj;
    }

    @Override
    public JSONObject getDeltaIndexOperationLockTable(String serviceName, String storeName, String filterType) throws Exception {
        return getDeltaIndexOperationLockTable(serviceName, null, storeName, filterType);
    }

    @Override
    public JSONObject getDeltaIndexOperationLockTable(String serviceName, String scopeName, String storeName, String filterType) throws Exception {
        IndexBean indexBeanForGetScope = (IndexBean) BeanUtil.lookup("IndexBean","searchdb");
        JSONObject resultObj =  new JSONObject();
        if(serviceName != null && !serviceName.isEmpty()) {
            List<String> scopeList;
            // Same scope resolution as the normal variant. A named service still goes through
            // handleLockwithServiceScopeList, and only the no-service path reads the delta table
            // list.
            if(scopeName== null && storeName== null) {
                scopeList = ServiceQueueUtil.getScopeListFromDBWithOffloadScope(serviceName);
            } else {
                scopeName = scopeName == null ? indexBeanForGetScope.getScopeForLock(serviceName,storeName): scopeName;
                scopeList = List.of(scopeName);
            }
            handleLockwithServiceScopeList(serviceName, storeName, filterType, scopeList, resultObj);
        } else {
            List<IndexOperationLockTableData> idxOprsLockDataList= IndexOperationLock.getIdxOprsLockTableDataListForDeltaService("main");
            handleLockWithRedisList(filterType,idxOprsLockDataList,storeName, resultObj);
        }
        return resultObj;
    }

    @Override
    public JSONObject getDRIndexLockTable(String serviceName,String scopeName) throws Exception {
        String drIndexLockTableName = SearchGridUtil.getDRIndexLockTableName(serviceName);
        String drIndexLockRedisTableName = SearchGridUtil.getDRIndexRedisLockTableName(serviceName, scopeName);
        JSONObject lockDetails=  IndexOperationLock.getLockedIDs(serviceName,scopeName,drIndexLockTableName,drIndexLockRedisTableName);
        return formatLock(lockDetails, null, null);
    }

    @Override
    public JSONObject getDR2IndexLockTable() throws Exception {
        JSONObject lockDetails= Lock.getLockedIDs("DR2IndexLockTable", "dr2_indexoperation_lock_table");
        return formatLock(lockDetails, null, null);
    }
    /**
     * Builds the label that prefixes every result key: "NA" when queue-specific locks are off for
     * the service, "CommonIndexServices" for common index block services, else service_scope.
     * Results from many scopes share searchLockObj, so keys use label_store. A repeated key
     * overwrites the earlier entry, as can happen when the label is "NA".
     */
    private JSONObject formatLock(String serviceName,String scopeName, JSONObject fetchLockDetails, String storeNameToSearch, String exceptionType, JSONObject searchLockObj) throws Exception {
        if(!SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName)){
            serviceName ="NA";
        } else if((SearchGridUtil.getCommonIndexBlockServices()).contains(serviceName)){
            serviceName ="CommonIndexServices";
        }
        else {
            serviceName = serviceName + "_" + scopeName;
        }
        if (fetchLockDetails.length() > 0) {
            SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss ");
            Set keys = fetchLockDetails.keySet();
            Iterator iter = keys.iterator();
            while (iter.hasNext()) {
                String storeName = (String) iter.next();
                long errorTime = Lock.getLockTime("" + fetchLockDetails.get(storeName));
                long errorCode = Lock.getLockType("" + fetchLockDetails.get(storeName));
                JSONArray timeArray = new JSONArray();
                Date date = new Date(errorTime);
                String errorTimeFormat = formatter.format(date);
                String diffTime = getTimeDifference(errorTime);
                timeArray.put(errorCode);
                timeArray.put(errorTimeFormat);
                timeArray.put(diffTime);
                // Indices 3 and 4 carry the label and the raw store name, because the result key
                // merges them.
                timeArray.put(serviceName);
                timeArray.put(storeName);
                if (storeNameToSearch != null && !storeNameToSearch.equals("")) {
                    if (storeName.startsWith(storeNameToSearch) && exceptionType != null) {
                        if (!exceptionType.equals("All") && !exceptionType.equals("")) {
                            String exception = "0";
                            ArrayList<String> ex = getLockDetailsErrorCode();
                            if (ex.contains(exceptionType)) {
                                int index = ex.indexOf(exceptionType);
                                exception = ex.get(index);
                            }
                            long errorCodeStr = (Long) timeArray.get(0);
                            if (exception.equals("" + errorCodeStr))
                                searchLockObj.put(serviceName+"_"+storeName, timeArray);
                        } else {
                            searchLockObj.put(serviceName+"_"+storeName, timeArray);
                        }
                    }
                } else {
                    if (exceptionType != null) {
                        if (!exceptionType.equals("All") && !exceptionType.equals("")) {
                            String exception = "0";
                            ArrayList<String> ex = getLockDetailsErrorCode();
                            if (ex.contains(exceptionType)) {
                                int index = ex.indexOf(exceptionType);
                                exception = ex.get(index);
                            }
                            long errorCodeStr = (Long) timeArray.get(0);
                            if (exception.equals("" + errorCodeStr))
                                searchLockObj.put(serviceName+"_"+storeName, timeArray);
                        } else {
                            searchLockObj.put(serviceName+"_"+storeName, timeArray);
                        }
                    } else {
                        searchLockObj.put(serviceName+"_"+storeName, timeArray);
                    }
                }
            }
        }
        return searchLockObj;
    }

    @Override
    public JSONObject getDRIndexLockTable(String serviceName,String storeName, String filterType)throws Exception {
        String scopeName = null;
        // Scope lookup for DR uses the DRIndexBean, not the IndexBean used for the main grid.
        IndexBean drIndexBeanForGetScope = (IndexBean) BeanUtil.lookup("DRIndexBean","searchdb");
        // serviceName may carry its scope as "service_scope". The limit of 2 keeps further
        // underscores in the scope, so "abc_x_y" gives service "abc" and scope "x_y".
        if(serviceName != null && serviceName.contains("_")) {
            String[] service_Scope = serviceName.split("_",2);
            serviceName = service_Scope[0];
            scopeName = service_Scope[1];
        }
        JSONObject  resultObj =  new JSONObject();
        if(serviceName != null && !serviceName.isEmpty()) {
            List<String> scopeList;
            if(storeName== null && scopeName== null) {
                scopeList = ServiceQueueUtil.getScopeListFromDBWithOffloadScope(serviceName);
            } else {
                scopeName = scopeName == null ? drIndexBeanForGetScope.getScopeForLock(serviceName,storeName): scopeName;
                scopeList = List.of(scopeName);
            }
            handleDRLockwithServiceScopeList(serviceName, storeName, filterType, scopeList, resultObj);
        } else {
            // With no service, every DR normal lock table is scanned.
            List<IndexOperationLockTableData> idxOprsLockDataList= IndexOperationLock.getIdxOprsLockTableDataListForNormalService("dr");
            handleLockWithRedisList(filterType, idxOprsLockDataList, storeName, resultObj);
        }
        return resultObj;
    }

    @Override
    public JSONObject getDRDeltaIndexLockTable(String serviceName,String storeName, String filterType)throws Exception {
        String scopeName = null;
        IndexBean drIndexBeanForGetScope = (IndexBean) BeanUtil.lookup("DRIndexBean","searchdb");
        if(serviceName != null && !serviceName.isEmpty()) {
            if (serviceName.contains("_")) {
                 // This split has no limit, so "abc_x_y" gives service "abc" and scope "x".
                 // Anything after the second underscore is dropped.
                 String[] service_Scope = serviceName.split("_");
                 serviceName= service_Scope[0];
                 scopeName= service_Scope[1];
            }
        }
        JSONObject resultObj =  new JSONObject();
        if(serviceName != null && !serviceName.isEmpty()) {
            List<String> scopeList;
            if(scopeName== null && storeName== null) {
                scopeList = ServiceQueueUtil.getScopeListFromDBWithOffloadScope(serviceName);
            } else {
                scopeName = scopeName == null ? drIndexBeanForGetScope.getScopeForLock(serviceName,storeName): scopeName;
                scopeList = List.of(scopeName);
            }
            handleDRLockwithServiceScopeList(serviceName, storeName, filterType, scopeList, resultObj);
        } else {
            // With no service, every DR delta lock table is scanned.
            List<IndexOperationLockTableData> idxOprsLockDataList= IndexOperationLock.getIdxOprsLockTableDataListForDeltaService("dr");
            handleLockWithRedisList(filterType,idxOprsLockDataList,storeName, resultObj);
        }
        return resultObj;
    }

    @Override
    public JSONObject getDR2IndexLockTable(String storeName, String filterType) throws Exception {
        JSONObject lockDetails= Lock.getLockedIDs("DR2IndexLockTable", "dr2_indexoperation_lock_table");
        return formatLock(lockDetails, storeName,filterType);
    }

    @Override
    public long getIndexOperationLockTableCount(String serviceName, String scopeName, String lockTableName, String redisLockTableName) throws Exception {
       return IndexOperationLock.getLockCount(serviceName,scopeName,lockTableName,redisLockTableName);
    }

    @Override
    public long getDRIndexLockTableCount(String serviceName, String redisTableName,String scopeName) throws Exception {
        // The DR lock table name is derived from the service, while the Redis table name is taken
        // as passed.
        return IndexOperationLock.getLockCount(serviceName,scopeName, SearchGridUtil.getDRIndexLockTableName(serviceName), redisTableName);
    }

    @Override
    public long getDR2IndexLockTableCount() throws Exception {
        return Lock.getLockCount("DR2IndexLockTable", "dr2_indexoperation_lock_table");
    }

    @Override
    public int getDRRetryIndexLockDetailsTableCount() throws Exception {
        // Normal and delta counts read the same DRRetryIndexLockDetails table and differ only in
        // the queue type used to filter SERVICE_NAME.
        Criteria criteria = AdminPageUtil.getCurrentQueueServicesFilterCriteria("normal", "DRRetryIndexLockDetails", "SERVICE_NAME");
        return getTableRowCount("DRRetryIndexLockDetails", criteria);
    }

    @Override
    public int getDRDeltaRetryIndexLockDetailsTableCount() throws Exception {
        Criteria criteria = AdminPageUtil.getCurrentQueueServicesFilterCriteria("delta", "DRRetryIndexLockDetails", "SERVICE_NAME");
        return  getTableRowCount("DRRetryIndexLockDetails", criteria);
    }

    @Override
    public int getDR2RetryIndexLockDetailsTableCount() throws Exception {
        return  getTableRowCount("DR2RetryIndexLockDetails");
    }

    @Override
    public ArrayList getDRRetryIndexLockDetailsTable(String service, String storeName, int rowsRequired, String tableName) throws Exception {
        // Always starts at offset 0. currentQueue is null here, while the five-argument overload
        // passes it through.
        return getRetryIndexLockTableDetails(tableName, service,  0,  storeName,  null);
    }

    @Override
    public ArrayList getDRRetryIndexLockDetailsTable(String service, String storeName, int rowsRequired, String tableName, String currentQueue) throws Exception {
        return getRetryIndexLockTableDetails(tableName, service,  0,  storeName,  currentQueue);
    }

    @Override
    public ArrayList getDR2RetryIndexLockDetailsTable(String service, String storeName, int rowsRequired, String tableName) throws Exception {
        return getRetryIndexLockTableDetails(tableName, service,  0,  storeName,  null);
    }

    @Override
    public void updateRuntimeConfEntry(String propName, String propVal) throws Exception {
        // The current transaction is suspended so the config update commits on its own, whatever
        // the caller's transaction later does.
        Transaction t = null;
        TransactionManager tm = DataAccess.getTransactionManager();
        try{
           t = tm.suspend();
           tm.begin();
           SearchGridUtil.updateRunTimeConfValue(propName, propVal);
           tm.commit();
       }catch(Exception ex){
           // A failed update is rolled back and the original exception rethrown.
           tm.rollback();
           throw ex;
       }finally {
           // Resuming in finally restores the caller's transaction on both success and failure.
           tm.resume(t);
       }
    }

    @Override
    public void updateSGConfEntry(String propName, String propVal) throws Exception {
        // Same suspend, begin, commit pattern as updateRuntimeConfEntry, applied to the SG config
        // value.
        Transaction t = null;
        TransactionManager tm = DataAccess.getTransactionManager();
        try{
           t = tm.suspend();
           tm.begin();
           SearchGridUtil.updateSGConfValue(propName, propVal);
           tm.commit();
       }catch(Exception ex){
           tm.rollback();
           throw ex;
       }finally {
           tm.resume(t);
       }
    }
}
