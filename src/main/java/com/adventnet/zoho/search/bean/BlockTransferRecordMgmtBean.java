/*
 * Declares bookkeeping for block transfer records: inserting a JSONArray of transfers, changing or
 * updating a record's status, deleting by status, and reading records, summaries and counts. A
 * boolean isBalancing flag recurs across inserts, deletes and reads, and every method declares
 * throws Exception.
 */
package com.adventnet.zoho.search.bean;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public interface BlockTransferRecordMgmtBean{
	 
	public void changeStatusInBlockTransferRecords(String blockId, String status, boolean isBalancing) throws Exception;

	public void insertRecordsInBlockTransferRecords(JSONArray transferData) throws Exception;

	public void deleteRecordsFromBlockTransferRecords(boolean isBalancing, String status) throws Exception;

	/**
	 * Addresses one record by a long record_id, whereas changeStatusInBlockTransferRecords takes a
	 * String blockId; size travels as a String.
	 */
	public void updateStatusInBlockTransferRecords(long record_id, String status, String ip, String size, long timeTaken) throws Exception;
 
      /**
       * Takes int start and end times and returns each row as a String array.
       */
      public ArrayList<String[]> getBlockTransferRecords(int startTime, int endTime, boolean isBalancing) throws Exception;
 
      /**
       * Three checks here return boxed Boolean, so an implementation may return null as well as
       * true or false.
       */
      public Boolean isProcessingOrFailed(String status) throws Exception;

      public ArrayList<HashMap<String, String>> getProcessedBlockTransferRecords(int endTime) throws Exception;

      public Boolean isBalancingRunningForOtherBlocks(String value) throws Exception;

      public void loadDataToBlockTransferRecords(String blockid) throws Exception;

      public Boolean isTargetAlreadyExists(String column, String value)throws Exception;

      public JSONObject getBlockTransferSummary(String mOrS, Criteria serviceCriteria)throws Exception;

      public void loadPreferredIpsForBalancing(boolean isBalancing)throws Exception;

      public int getBalancingStatusCount(Criteria criteria)throws Exception;
}
