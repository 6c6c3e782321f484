/*
 * Puts changes straight into index operations instead of the change collector table. Each change
 * is crawled by a CrawlAndIndexBean chosen by the queue's insert scope. A change is kept only if
 * it is not a reindex start or end change, its store name is valid, and its account has not
 * failed. The kept changes are recorded in a shared CrawlStatus, which then drives
 * addIndexOperations. After a received-count metric, main and DR index additions are triggered
 * when meta job allocation is enabled.
 */
package com.adventnet.zoho.search.changecollector;

import com.adventnet.zoho.search.bean.CrawlAndIndexBean;
import com.adventnet.zoho.search.index.CrawlStatus;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;
import com.adventnet.zoho.search.scheduler.DFSInfoUpdateTimerTask;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class MetaOnlyChangeCollectorHandler implements ChangeCollectorHandler {
	
	private static final Logger LOGGER = Logger.getLogger(MetaOnlyChangeCollectorHandler.class.getName());
	public void collectBulkChanges(String serviceName, String queueName, JSONArray bulkChangesArray) throws Exception {
		// One CrawlStatus gathers the results for the whole batch; each processAndCrawlData call
		// returns the status to pass to the next.
		CrawlStatus crawlStatus = new CrawlStatus();
		int length = bulkChangesArray.length();
		long start=System.currentTimeMillis();
		CrawlAndIndexBean crawlAndIndexBean = SearchGridUtil.getCrawlAndIndexBean(serviceName,ServiceQueueUtil.getInsertScopeForQueueName(serviceName, queueName));
		List<HashMap> bulkChangeValueList = new ArrayList<HashMap>();
		
		for( int i = 0; i < length;i++) {
			// Each element must be a JSONObject; any other element throws ClassCastException and
			// aborts the batch before any index operation is added.
			JSONObject changeObj = (JSONObject)bulkChangesArray.get(i);
			HashMap changeValMap = IndexUtil.getMapFromJSONObj(changeObj);
    		// Crawling runs before filtering, so changes that are later excluded are still
    		// processed by the bean.
    		crawlStatus = crawlAndIndexBean.processAndCrawlData(serviceName, changeValMap,crawlStatus,false);
			// A missing CHANGE_TYPE becomes "null", and parseInt throws, aborting the whole batch.
			int changeType = Integer.parseInt(String.valueOf(changeValMap.get("CHANGE_TYPE")));
			
			String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
			
			// Concatenation turns a missing store name into the text "null" before the validity
			// check.
			String storeName = ""+changeValMap.get(storeNameKey);
			// Account failure is checked after this change's crawl, so a failure recorded for the
			// store excludes this change and later ones for the same store.
			if(!SearchGridUtil.isReindexStartOrEndChange(changeType) && !SearchGridUtil.isInValidStoreName(storeName) && !crawlStatus.isAccountFailed(storeName)) {				
				bulkChangeValueList.add(changeValMap);
			}
		}
		
		// Kept changes are added to the status in one call after the loop, in their original
		// order.
		crawlStatus.addProcessedChangeList(bulkChangeValueList);						
		LOGGER.log(Level.FINEST,"Time taken for process bulk changes for service {0} in changecollection flow is {1}", new Object[] {serviceName,(System.currentTimeMillis()-start)});

		start=System.currentTimeMillis();
		crawlAndIndexBean.addIndexOperations(ServiceQueueUtil.getInsertQueueInfoForQueueName(serviceName, queueName), crawlStatus);
		LOGGER.log(Level.FINEST,"Time taken for add bulk changes in index operation table for service {0} in changecollection flow is {1}", new Object[] {serviceName,(System.currentTimeMillis()-start)});

		// The count uses the full array length, including changes filtered out above.
		DataCollectionUtil.miBulkChangeReceivedCount(serviceName, bulkChangesArray.length());
		
		// Both index additions depend on one static flag and use the regular queue info, not the
		// insert queue info.
		if(DFSInfoUpdateTimerTask.enableMetaJobAllocation) {
		   IndexEngineProcessUtil.addDocToMainIndex(ServiceQueueUtil.getQueueInfoForQueueName(serviceName, queueName));
		   IndexEngineProcessUtil.addDocToDRIndex(ServiceQueueUtil.getQueueInfoForQueueName(serviceName, queueName));
		}
	}

	public void collectSingleChange(String serviceName, String queueName, HashMap changeValMap) throws Exception {
		CrawlStatus crawlStatus = new CrawlStatus();
		CrawlAndIndexBean crawlAndIndexBean = SearchGridUtil.getCrawlAndIndexBean(serviceName,ServiceQueueUtil.getInsertScopeForQueueName(serviceName, queueName));
		long start=System.currentTimeMillis();
		// The single path follows the bulk flow: crawl first, then filter, then add at most one
		// processed change.
		crawlStatus = crawlAndIndexBean.processAndCrawlData(serviceName, changeValMap,crawlStatus,false);
		
		int changeType = Integer.parseInt(""+changeValMap.get("CHANGE_TYPE"));
		String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
		// String.valueOf gives "null" for a missing store name, matching the concatenation used in
		// the bulk path.
		String storeName = String.valueOf(changeValMap.get(storeNameKey));
		if(!SearchGridUtil.isReindexStartOrEndChange(changeType) && !SearchGridUtil.isInValidStoreName(storeName) && !crawlStatus.isAccountFailed(storeName)) {			
				crawlStatus.addProcessedChange(changeValMap);			
		}
		LOGGER.log(Level.FINEST,"Time taken for process single change for service {0} in changecollection flow is {1}", new Object[] {serviceName,(System.currentTimeMillis()-start)});
		
		start=System.currentTimeMillis();
		crawlAndIndexBean.addIndexOperations(ServiceQueueUtil.getInsertQueueInfoForQueueName(serviceName, queueName), crawlStatus);
		LOGGER.log(Level.FINEST,"Time taken for add single change in index operation table for service {0} in changecollection flow is {1}", new Object[] {serviceName,(System.currentTimeMillis()-start)});
		
		// The metric counts the change as received even when the filter dropped it.
		DataCollectionUtil.miSingleChangeReceivedCount(serviceName, 1L);
		
		if(DFSInfoUpdateTimerTask.enableMetaJobAllocation) {
		   IndexEngineProcessUtil.addDocToMainIndex(ServiceQueueUtil.getQueueInfoForQueueName(serviceName, queueName));
		   IndexEngineProcessUtil.addDocToDRIndex(ServiceQueueUtil.getQueueInfoForQueueName(serviceName, queueName));
		}
	}
	
}
