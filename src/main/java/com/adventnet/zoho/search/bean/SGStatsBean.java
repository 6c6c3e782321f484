/*
 * Declares statistics lookups for queues, failed rows, offline reindex data, documents and
 * overload counts. The results are JSONObject, raw HashMap, ArrayList of JSONObject, or int.
 * getServiceDocuments has three overloads, ranging from a service list with an smsServices flag to
 * a table with an optional store and a day window.
 */
package com.adventnet.zoho.search.bean;

import com.adventnet.ds.query.SelectQueryImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public interface SGStatsBean
{	
	public JSONObject getAllQueueCount(String serviceName,String category) throws Exception;
	public int getAccountOfflineSleepTime(String accountInfo) throws Exception;
	public JSONObject getServiceIndexOperationCount(List serviceNames)throws Exception;
	public HashMap getCrawlingQueueDocumentsDetails()throws Exception;
	public HashMap getIndexingQueueDRDocumentsDetails()throws Exception;
	public HashMap getIndexingQueueMainDocumentsDetails()throws Exception;
	public JSONObject getServiceFailedRowsCount(List serviceNames)throws Exception;
        public ArrayList<JSONObject> getOfflineReindexData();
	public HashMap getServiceDocuments(List serviceNames,boolean smsServices)throws Exception;
	public int getServiceDocuments(String tableName,String storeName,int noOfDays)throws Exception;
	public int getServiceDocuments(String tableName,int noOfDays)throws Exception;
	public HashMap getDR2IndexOperationCount(List serviceNames) throws Exception;
	public HashMap getProcessingJobsInQueue(List list)throws Exception;
	/**
	 * The three overload-count methods declare no checked exception.
	 */
	public int fetchOverLoadCountForSingleService(String moduleName);
	public HashMap<String,Integer> fetchOverLoadCountForAllService(String[] moduleNames);
	public int getOverLoadCountForGivenCriteria(SelectQueryImpl sQuery);
	/**
	 * storeName is an int here, unlike the String store names used elsewhere.
	 */
	public int getServiceWiseQueueCount(String moduleName, int storeName) throws Exception;
}
