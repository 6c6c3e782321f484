/*
 * Stores incoming changes for a service queue, records timing and count metrics, then asks the
 * crawl engine to pick up work for that queue. Bulk changes go through a BulkChangeCollectorBean
 * chosen by the queue's insert scope. Single changes go through the service's ChangeCollector,
 * which adds dynamic columns and may remove duplicates first. Both paths end the same way: the
 * queue info goes to the crawler and, when file job allocation is on, to the main and DR index
 * processes as well.
 */
package com.adventnet.zoho.search.changecollector;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.BulkChangeCollectorBean;
import com.adventnet.zoho.search.index.CrawlAndIndexEngine;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;
import com.adventnet.zoho.search.scheduler.DFSInfoUpdateTimerTask;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

public class ParsingInvolvedChangeCollectorHandler implements ChangeCollectorHandler {

    private static final Logger LOGGER = Logger.getLogger(ParsingInvolvedChangeCollectorHandler.class.getName());

    @Override
    public void collectBulkChanges(String serviceName, String queueName, JSONArray bulkChangesArray) throws Exception {
        // The start time is taken before the bean lookup, so the recorded insert time covers both
        // the lookup and the DB insert.
        long currTime = System.currentTimeMillis();
        int size = bulkChangesArray.length();
        if (size > 0) {
            // The bean is looked up under the insert scope mapped to this service and queue pair,
            // so rows land wherever that scope points.
            BulkChangeCollectorBean bulkChgBean = (BulkChangeCollectorBean) BeanUtil.lookup("BulkChangeCollectorBean", ServiceQueueUtil.getInsertScopeForQueueName(serviceName, queueName));
            bulkChgBean.insertRowsToDB(serviceName, bulkChangesArray);
            DataCollectionUtil.miCrawlTableInsertQueryTime(serviceName, (System.currentTimeMillis() - currTime));
            DataCollectionUtil.miBulkChangeReceivedCount(serviceName, size);
            LOGGER.log(Level.FINE, "Time Taken for inserting records for indexing for service {0} is {1} ms for {2} rows", new Object[]{serviceName,  (System.currentTimeMillis() - currTime), size});
        } else {
            // An empty array is only logged: nothing is inserted or counted, but the crawl and
            // index triggers below still run.
            LOGGER.log(Level.SEVERE, "Size of bulk Array is {0} no change is received", new Object[] {size});
        }

        // This runs whether or not any rows were added, so an empty call still prompts the crawler
        // for this queue.
        CrawlAndIndexEngine.addDocToCrawl(ServiceQueueUtil.getQueueInfoForQueueName(serviceName, queueName));
        // The static flag is read on every call; when it is false, only the crawl step above is
        // triggered.
        if(DFSInfoUpdateTimerTask.enableFileJobAllocation) {
            IndexEngineProcessUtil.addDocToMainIndex(ServiceQueueUtil.getQueueInfoForQueueName(serviceName, queueName));
            IndexEngineProcessUtil.addDocToDRIndex(ServiceQueueUtil.getQueueInfoForQueueName(serviceName, queueName));
        }
    }

    @Override
    public void collectSingleChange(String serviceName, String queueName, HashMap changeValMap) throws Exception {
        long currTime = System.currentTimeMillis();
        ChangeCollector changeCollector = ChangeCollectorFactory.getChangeCollector(serviceName);
        // Columns are added before the duplicate check so that the check sees the full row.
        // Deletion runs only when the static deleteDuplicates flag is set.
        changeCollector.addOtherDynamicColumns(changeValMap);
        if(ChangeCollector.deleteDuplicates) {
            changeCollector.deleteDuplicates(changeValMap, serviceName);
        }
        changeCollector.addToChangeCollector(serviceName,changeValMap);
        LOGGER.log(Level.FINE, "Time Taken for inserting records for indexing for service {0} is {1} ms ", new Object[]{serviceName, (System.currentTimeMillis()-currTime)});
        DataCollectionUtil.miCrawlTableInsertQueryTime(serviceName, (System.currentTimeMillis() - currTime));
        // Counts one change per call, unlike the bulk path, which counts the length of the array.
        DataCollectionUtil.miSingleChangeReceivedCount(serviceName, 1L);

        CrawlAndIndexEngine.addDocToCrawl(ServiceQueueUtil.getQueueInfoForQueueName(serviceName, queueName));
        if(DFSInfoUpdateTimerTask.enableFileJobAllocation) {
            IndexEngineProcessUtil.addDocToMainIndex(ServiceQueueUtil.getQueueInfoForQueueName(serviceName, queueName));
            IndexEngineProcessUtil.addDocToDRIndex(ServiceQueueUtil.getQueueInfoForQueueName(serviceName, queueName));
        }
    }
}
