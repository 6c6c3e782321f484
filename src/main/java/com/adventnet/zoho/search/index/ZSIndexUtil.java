/*
 * Indexes one batch of changes for a sharded account. The batch is split into one batch per shard
 * path, and each non-empty batch is indexed by a task on the shared DFSUtil thread pool. The
 * caller waits for all tasks. Each task merges its IndexResponse into one shared total under a
 * lock and records any failure in its own array slot.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class ZSIndexUtil extends DFSIndexUtil{

	private static final Logger LOGGER = Logger.getLogger(ZSIndexUtil.class.getName());
	/**
	 * Returns the merged total only when no shard failed. Otherwise, once every task has ended, it
	 * throws the first recorded exception in slot order and drops the partial total.
	 */
	public IndexResponse writeBulkIndexForShardedAccount(String serviceName, String storeName, JSONArray batchJSON) throws Exception {
		IndexResponse overallIndexResponse = new IndexResponse();
		HashMap<String, JSONArray> pathVsBatchJson = new HashMap<>();
		HashMap<String, ArrayList> pathVsUniqueModuleIdList = new HashMap<>();
		IndexEngineUtil.getShardPathChanges(serviceName, storeName, getClientID(), batchJSON, pathVsBatchJson, pathVsUniqueModuleIdList);
		
		// The latch counts every shard path, empty ones included. Empty paths are counted down at
		// once below, so await never waits on a task that was never submitted.
		CountDownLatch latch = new CountDownLatch(pathVsBatchJson.size());
		@SuppressWarnings("rawtypes")
		Object[] exceptionList = new Object[pathVsBatchJson.size()];
		// Slots go only to submitted tasks: with 4 paths of which 1 is empty, slots 0 to 2 are
		// used and slot 3 stays null.
		int index = 0;
		for (String shardPath : pathVsBatchJson.keySet()) {
			JSONArray shardBatchJSON = pathVsBatchJson.get(shardPath);
			if(shardBatchJSON.isEmpty()) {
				latch.countDown();
				continue;
			}
			ShardWiseIndexProcessor shardProcessor = new ShardWiseIndexProcessor(serviceName, storeName, shardPath, shardBatchJSON, pathVsUniqueModuleIdList.get(shardPath), overallIndexResponse, latch, exceptionList, index);
			index++;
			DFSUtil.threadPool.submit(shardProcessor);
		}
		// Each task counts down in its finally block, so a failed task still releases this wait.
		latch.await();
		long exceptionCount = Arrays.stream(exceptionList).filter(e -> e != null).count();
		if(exceptionCount > 0) {
			LOGGER.log(Level.SEVERE, "Exception occurred in {0} shardpath(s) among {1} shardpath(s) sent for processing :: servicename {2} storename {3}", new Object[]{exceptionCount, pathVsBatchJson.size(), serviceName, storeName});
			// For 3 paths with slots 1 and 2 failed, the log reports 2 among 3 and slot 1's
			// exception is thrown.
			for(Object e : exceptionList) {
				if(e != null) {
					throw (Exception) e;
				}
			}
		}
			
		return overallIndexResponse;
	}
	
	/**
	 * Each flag is read from configuration on every call and defaults to false.
	 */
	@Override
	protected boolean isUpdateNewModel() { 
		return Boolean.parseBoolean(SearchGridUtil.getConfValue("multi-chunk-update-new-model-for-shard", "false"));
	}
	
	@Override
	protected boolean isUpdateLatestChunkNewModel() {
		return Boolean.parseBoolean(SearchGridUtil.getConfValue("multi-chunk-update-new-model-latestchunk-for-shard", "false"));
	}
	
	@Override
	protected boolean isCustomUpdateFlow() { 
		return Boolean.parseBoolean(SearchGridUtil.getConfValue("do-update-via-custom-flow-for-shard", "false"));
	}
	
	/**
	 * The class is non-static so run can call this instance's writeBulkIndex and its synchronized
	 * merge. chunkLogicalName holds the shard path.
	 */
	class ShardWiseIndexProcessor implements Runnable {
		int index;
		String serviceName;
		String storeName;
		String chunkLogicalName;
		JSONArray batchJSON;
		@SuppressWarnings("rawtypes")
		ArrayList uniqueModuleIdList;
		IndexResponse overallIndexResponse;
		IndexResponse currentPathIndexResponse;
		CountDownLatch latch;
		@SuppressWarnings("rawtypes")
		Object[] exceptionList;
		ShardWiseIndexProcessor(String serviceName, String storeName, String chunkLogicalName, JSONArray batchJSON, @SuppressWarnings("rawtypes") ArrayList uniqueModuleIdList, IndexResponse overallIndexResponse, CountDownLatch latch, @SuppressWarnings("rawtypes") Object[] exceptionList, int index){
			this.index = index;
			this.serviceName = serviceName;
			this.storeName = storeName;
			this.chunkLogicalName = chunkLogicalName;
			this.batchJSON = batchJSON;
			this.uniqueModuleIdList = uniqueModuleIdList;
			this.overallIndexResponse = overallIndexResponse;
			this.latch = latch;
			this.exceptionList = exceptionList;
		}
		
		@Override
		public void run() {
			// Pool threads are reused, so the name set here for logging is restored in finally.
			Thread thread = Thread.currentThread();
    		String oldThreadName = thread.getName();
    		thread.setName(ShardWiseIndexProcessor.class.getName()+"-"+storeName);
			try {
				currentPathIndexResponse = writeBulkIndex(serviceName, storeName, chunkLogicalName, batchJSON, uniqueModuleIdList);
				// A shard's counts reach the total only if its indexing succeeds.
				mergeIndexResponses(overallIndexResponse, currentPathIndexResponse);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception occurred while processing changes for account- {0} service {1} shardPath {2} {3}", new Object[]{storeName, serviceName, chunkLogicalName, e});
				// Each task writes only its own slot.
				exceptionList[index] = e;
			} finally {
				latch.countDown();
				thread.setName(oldThreadName);
			}
		}
	}
	
	/**
	 * Synchronized on this instance, which all tasks of one batch share. A negative running docs
	 * count counts as zero, so -1 plus a shard's 5 gives 5. For keys that repeat, the later
	 * shard's entries overwrite the earlier ones. Errors are logged and rethrown to run, which
	 * records them as that shard's failure.
	 */
	private synchronized void mergeIndexResponses(IndexResponse overallIndexResponse, IndexResponse pathIndexResponse) {
		try {
			int docsCount = pathIndexResponse.getDocsCount();
			int modifiedDocsCount = pathIndexResponse.getModifiedDocsCount();
			overallIndexResponse.setDocsCount(Math.max(overallIndexResponse.getDocsCount(), 0) + docsCount);
			overallIndexResponse.setModifiedDocsCount(overallIndexResponse.getModifiedDocsCount() + modifiedDocsCount);
			overallIndexResponse.minorErrorCodesMap.putAll(pathIndexResponse.minorErrorCodesMap);
			overallIndexResponse.docNotFoundInIndexMap.putAll(pathIndexResponse.docNotFoundInIndexMap);
			JSONObject mismatchObj = pathIndexResponse.fieldMismatchObj;
			if(mismatchObj.length() > 0) {
				for(String changeID : mismatchObj.keySet()) {
					overallIndexResponse.fieldMismatchObj.put(changeID, mismatchObj.get(changeID));
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while merging index responses", e);
			throw e;
		}
	}
}
