/*
 * Declares failed-rows handling: fetching failed, event and entity-event rows from services,
 * processing and retrying them, and counting them by criteria, account or error code. Every method
 * except getFailedRowsChangeData declares throws Exception.
 */
package com.adventnet.zoho.search.bean;

import com.adventnet.ds.query.Criteria;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public interface FailedRowsMgmtBean {

    /**
     * processFailedRows has two overloads: this one names a table and a retry count and returns a
     * boolean, and the other takes nothing and returns void.
     */
    public boolean processFailedRows(String failedRowsTable, int retryCount) throws Exception;
    
    public boolean requestFullChange(String data, JSONObject value) throws Exception;

    public int getNoOfRowsByCriteriaInSlave(String table, Criteria cri) throws Exception;

    public JSONObject getServiceFailedRowsCount(String indexStoreNamePattern) throws Exception;

    public int getFailedRowsMatchedRecordCount(String FailedRows, String condition, String criteriaWithValues, String errorMessage, String moduleName) throws Exception;

    /**
     * Takes a table and a column, two int values, a long and a raw HashMap.
     */
    public void addToFailedRows(String table, String column, int contain, int cri, long no, HashMap map) throws Exception;

    /**
     * Each fetch family has a no-argument overload and one taking a String of index service names.
     */
    public void fetchFailedRowsFromServices() throws Exception;
    
    public void fetchFailedRowsFromServices(String indexServiceNames) throws Exception;

    public void fetchFailedEventRowsFromServices() throws Exception;

    public void fetchFailedEntityEventRowsFromServices() throws Exception;
    
    public void fetchFailedEventRowsFromServices(String indexServiceNames) throws Exception;
    
    public void fetchFailedEntityEventRowsFromServices(String indexServiceNames) throws Exception;

    public void processFailedRows() throws Exception;
    
    public void processAllFailedRows(String indexServiceNames) throws Exception;

    public void fetchAllFailedRowsFromServices() throws Exception;
    
    public void fetchAllFailedRowsFromServices(String indexServiceNames) throws Exception;
    
    /**
     * Maps a table name and a JSONObject to a JSONArray.
     */
    public JSONArray getFailedRowsChangeData(String tableName, JSONObject jsonData);
    
    public boolean retryFailedRows(String table, JSONObject statsInfo, String columnName) throws Exception;

    public boolean updateChangesInFailedRows(String indexserviceName, String moduleName, long startTime, long endTime, String updateColumn, String updateColVal, int limit) throws Exception;

	/**
	 * Both count methods return a String to Integer HashMap; this one also takes a database name,
	 * an endpoint and a row limit.
	 */
	public HashMap<String, Integer> getCountOfFailedRowsAccounts(String databaseName, String dbEndPoint, Criteria cri, int limit) throws Exception;

	public HashMap<String, Integer> getCountOfErrorCodesInFailedRows(String indexStoreNamePattern, String errorCode, Criteria errorCriteria) throws Exception;
}
