/*
 * Runs the background crawl-and-index pipeline: addDocToCrawl puts a service and scope onto a
 * shared EventQueue, and a pool of EventDispatcher threads started in the static initializer takes
 * entries off it. For each entry a dispatcher pulls change batches from a CrawlAndIndexBean until
 * none remain. processChanges crawls each change into one CrawlStatus, and removeProcessedAccounts
 * then releases or marks the index locks of the stores touched. The queue is static and shared by
 * every dispatcher, and after each entry its queue info is released through
 * removeFromCurrProcessed.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.persistence.DataAccess;
import com.adventnet.zoho.search.analytics.KafkaProducerThread;
import com.adventnet.zoho.search.bean.CrawlAndIndexBean;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;
import com.zoho.conf.Configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.TransactionManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class CrawlAndIndexEngine {
   private static final Logger LOGGER = Logger.getLogger(CrawlAndIndexEngine.class.getName());
   private static EventQueue queue;

   static {
      // Runs once at class load, so the worker threads exist before the first addDocToCrawl call
      // can enqueue work.
      initialize();
   }

   private static boolean initialize() {
      // The queue is sized from getCrawlThreadCount, while the dispatcher count comes from a
      // separate setting that defaults to 4 when absent.
      queue = new EventQueue(SearchGridUtil.getCrawlThreadCount());

      int workThreadsCount = Configuration.getInteger("search.crawling.threads.count", 4);
      for (int i = 0; i < workThreadsCount; i++) {
         new EventDispatcher(queue, "CrawlNIndexThread-"+i).start();
      }

      LOGGER.log(Level.FINER, "CrawlAndIndexEngine initialized with {0} threads", workThreadsCount);

      return true;
   }

   /**
    * Enqueues at most one event per call, because the two branches below need opposite results
    * from isDeltaService.
    */
   public static void addDocToCrawl(String queueInfo) throws Exception {
      int crawlChangesOlderThanTime = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.crawlChangesOlderThanTime, "60000"));
      // A setting of -1 turns enqueueing off entirely; any other value, including the default
      // 60000, lets the call go on.
      if (crawlChangesOlderThanTime == -1) {
         LOGGER.log(Level.FINEST, " crawl changes older than time is -1 so returning");
         return;
      }
      String serviceName = ServiceQueueUtil.getServiceName(queueInfo);
      String scopeName = ServiceQueueUtil.getScopeName(queueInfo);
      if ( !SearchGridUtil.isServiceBlackListed(queueInfo)) {
         // Non-delta services are queued only when checkAndAddForCrawling allows it; delta
         // services go to the next check instead.
         if (SearchGridUtil.checkAndAddForCrawling() && !SearchGridUtil.isDeltaService(serviceName)) {
            LOGGER.log(Level.FINE, " adding service to the queue");
            queue.add(new EventQueueType(serviceName, scopeName, SearchGridConstants.INDEXEVENTTYPE.NORMAL_INDEX));
         }

         // Delta services are queued only on a server configured as the delta crawling server.
         if (SearchGridUtil.isDeltaServiceCrawlingServer() && SearchGridUtil.isDeltaService(serviceName)) {
            LOGGER.log(Level.FINE, " adding service to the queue");
            queue.add(new EventQueueType(serviceName, scopeName, SearchGridConstants.INDEXEVENTTYPE.NORMAL_INDEX));
         }
      }
   }

   /**
    * Worker thread that drains the shared queue until SearchGridUtil.isReadOnlyMode becomes true.
    */
   protected static class EventDispatcher extends Thread {
      private EventQueue queue;

      public EventDispatcher(EventQueue queue, String name) {
         this.queue = queue;
         this.setName(name);
      }

      @Override
      public void run() {
         while(!SearchGridUtil.isReadOnlyMode) {
            EventQueueType eventQueueType = null;
            String serviceName = "";
            String scopeName = "";
            try {
               // A null entry just restarts the loop, which checks the read-only flag again before
               // the next remove.
               eventQueueType = (EventQueueType)this.queue.remove();
               if (eventQueueType == null) {
                  continue;
               }
               serviceName = eventQueueType.getServiceName();
               scopeName = eventQueueType.getScopeName();

               // Per-service switch: setting "<service>-crawl-changes" to "false" stops the batch
               // loop before the next batch is fetched.
               String serviceProcessChanges = serviceName + "-crawl-changes";
               boolean changedDocExists = true;
               // Keeps fetching batches for the same service and scope until the bean returns a
               // null or empty list, so one queue entry can drain many batches.
               while (changedDocExists) {
                  String serviceConfValues = SearchGridUtil.getConfValue(serviceProcessChanges, "true");
                  if (serviceConfValues.equals("false")) {
                     LOGGER.log(Level.FINE, "serviceProcessChanges value is {0}.  Processing changes stopped.", serviceProcessChanges);
                     break;
                  }

                  LOGGER.log(Level.FINER, " inside while going to get docdetailstocrawl");
                  CrawlAndIndexBean crawlAndIndexBean = SearchGridUtil.getCrawlAndIndexBean(serviceName, scopeName);
                  ArrayList<HashMap> changeList = crawlAndIndexBean.getChangeListToCrawl(serviceName, scopeName);
                  if (changeList == null || changeList.isEmpty()) {
                     break;
                  }

                  CrawlStatus crawlStatus = null;
                  // If processChanges throws, crawlStatus stays null and no locks are touched; the
                  // exception goes to the outer catch and the loop moves to the next queue entry.
                  try {
                     crawlStatus = processChanges(changeList, serviceName, scopeName);
                  } finally {
                     if (crawlStatus != null) {
                        removeProcessedAccounts(serviceName, crawlAndIndexBean, crawlStatus);
                     }
                  }
               }
            } catch (Throwable e) {
               LOGGER.log(Level.SEVERE, "Unable to index documents for service :  " + serviceName, e);
            } finally {
               if (eventQueueType != null) {
                  // Always runs, whether the batches succeeded or failed, so the same service and
                  // scope can be enqueued and processed again.
                  this.queue.removeFromCurrProcessed(eventQueueType.getQueueInfo());
               }
            }
         }
      }

      /**
       * Splits the stores seen in the batch into cleared and failed. For example, processed {a, b}
       * and failed {b} removes the lock for a and updates the lock for b with -4.
       */
      public void removeProcessedAccounts(String serviceName, CrawlAndIndexBean crawlAndIndexBean, CrawlStatus crawlStatus) throws Exception {
         // Processed accounts include failed ones, because processChanges adds every store it
         // visits, so failures are removed first.
         crawlStatus.processedAccounts.removeAll(crawlStatus.failedAccounts);

         String indexLockTb = crawlAndIndexBean.getIndexLockTableName(serviceName);
         String indexLockRedisTb = crawlAndIndexBean.getIndexLockRedisTableName(serviceName);

         if (!crawlStatus.processedAccounts.isEmpty()) {
            Lock.removeLock(indexLockTb, indexLockRedisTb, crawlStatus.processedAccounts);
         }

         if (!crawlStatus.failedAccounts.isEmpty()) {
            Lock.updateLock(indexLockTb, indexLockRedisTb, crawlStatus.failedAccounts, -4);
         }
      }

      /**
       * Crawls one batch in list order into a new CrawlStatus. For services that are not
       * docs-implementing, it then records index operations and removes the processed change ids
       * from the change collector.
       */
      public CrawlStatus processChanges(ArrayList<HashMap> changeList, String serviceName, String scopeName) throws Exception {
         CrawlStatus crawlStatus = new CrawlStatus();
         
         String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
         
         boolean docsImplservice = SearchGridUtil.isDocsChangeObjectImplServices(serviceName);
         
         // Looks up a per-service delay first. If the lookup returns the commonCrawlTimeCheck
         // default, no service value is set, so the global perDocDelay is used, which defaults to
         // 0.
         String key = serviceName + "-" + SearchGridUtil.perDocDelay;
         int perDocDelay = Integer.parseInt(SearchGridUtil.getConfValue(key, SearchGridConstants.commonCrawlTimeCheck+""));
         if(perDocDelay == SearchGridConstants.commonCrawlTimeCheck){
           perDocDelay = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.perDocDelay, "0"));
         }
         for (int i = 0; i < changeList.size(); i++) {
            // A positive delay sleeps before every change, including the first; a failed or
            // interrupted sleep is logged and the change is still processed.
            if(perDocDelay > 0){
              try {
                Thread.sleep(perDocDelay);
              } catch (Exception e) {
                LOGGER.log(Level.FINER, "exception in thread sleep for perdoc delay", e);
              }
            }
            HashMap singleChangeMap = changeList.get(i);
            String storeName = "" + singleChangeMap.get(storeNameKey);
            
            // Once a store has failed, its later changes in the batch are skipped. The store is
            // still added to processedAccounts below and filtered out later in
            // removeProcessedAccounts.
            if ( !crawlStatus.isAccountFailed(storeName)) {
              // criteria based delete/update changes can run long, so the transaction timeout is raised
              if(singleChangeMap.containsKey("CHANGE_TYPE") && (("" + singleChangeMap.get("CHANGE_TYPE")).equals("4") || ("" + singleChangeMap.get("CHANGE_TYPE")).equals("5")) || (singleChangeMap.containsKey("DOCS_CHANGE_TYPE") && ("" + singleChangeMap.get("DOCS_CHANGE_TYPE")).equals("11"))){
                LOGGER.log(Level.INFO, "  DELETECRITERIA Or UPDATECRITERIA : inside  CHANGE_TYPE=4 or CHANGE_TYPE=5 check. As CHANGE_TYPE = DELETE_CRITERIA_CHANGE Or UPDATE_ON_CRITERIA takes more than 5 (default) minutes, changing TransactionTimeout. ");
                TransactionManager tm = DataAccess.getTransactionManager();
		        // Only this branch leaves the raised timeout in place and calls no
		        // handlePostProcessing.
		        tm.setTransactionTimeout(SearchGridConstants.dbTransactionTimeoutValue);
                
                // Looks up the bean per store, because different stores of one service may map to
                // different beans.
                CrawlAndIndexBean crawlAndIndexBeanForBulk =  SearchGridUtil.checkAndGetCrawlAndIndexBean(serviceName, storeName, scopeName);
                
                crawAndIndexChange(crawlAndIndexBeanForBulk, serviceName, singleChangeMap, storeName, crawlStatus, docsImplservice);
	          }
              else if (singleChangeMap.containsKey("CHANGE_TYPE") && ("" + singleChangeMap.get("CHANGE_TYPE")).equals("11")){
                TransactionManager tm = DataAccess.getTransactionManager();
                tm.setTransactionTimeout(SearchGridConstants.dbTransactionTimeoutValue);
                CrawlAndIndexBean crawlAndIndexBean  = SearchGridUtil.checkAndGetCrawlAndIndexBean(serviceName, storeName, scopeName);
                // CHANGE_TYPE 11 carries many records in one change; it runs with the raised
                // timeout, which is reset to the default after post-processing.
                crawAndIndexBulkChange(crawlAndIndexBean, serviceName, singleChangeMap, storeName, crawlStatus);
                crawlAndIndexBean.handlePostProcessing(serviceName, storeName, crawlStatus);
                tm.setTransactionTimeout(SearchGridConstants.dbDefaultTransactionTimeoutValue);
             } else {
                CrawlAndIndexBean crawlAndIndexBean  = SearchGridUtil.checkAndGetCrawlAndIndexBean(serviceName, storeName, scopeName);
                crawAndIndexChange(crawlAndIndexBean, serviceName, singleChangeMap, storeName, crawlStatus, docsImplservice);
                crawlAndIndexBean.handlePostProcessing(serviceName, storeName, crawlStatus);
             }
             }
             crawlStatus.addProcessedAccount(storeName);
          }
         // Only for services that are not docs-implementing: index operations are queued for the
         // scope and processed change ids removed from the collector. Changes from failed stores
         // keep their ids and stay in the collector.
         if (!docsImplservice) {
           CrawlAndIndexBean crawlAndIndexBean  = SearchGridUtil.getCrawlAndIndexBean(serviceName, scopeName);
           crawlAndIndexBean.addIndexOperations(ServiceQueueUtil.getQueueInfoForScope(serviceName, scopeName), crawlStatus);
           DataCollectionUtil.miIndexTableInsertRowsCount(serviceName, crawlStatus.getProcessedChangeList().size());
           crawlAndIndexBean.removeFromChangeCollector(serviceName, crawlStatus.processedChangeIdList);
         }
         // When data-collection search is on, the OCR messages gathered in crawlStatus are sent to
         // Kafka.
         if (SearchGridUtil.dataCollectionSearchService)
            KafkaProducerThread.produceOCRMessageToKafka(crawlStatus);
         return crawlStatus;
      }

     /**
      * Crawls one change and records crawl time for the store. Success is judged afterwards by
      * whether the store has become failed in crawlStatus.
      */
     private void crawAndIndexChange(CrawlAndIndexBean crawlAndIndexBean, String serviceName, HashMap singleChangeMap, String storeName, CrawlStatus crawlStatus, boolean docsImplService) throws Exception
     {
        long start = System.currentTimeMillis();
        if ( !docsImplService) {
            // The last argument is true when the service has no meta check.
            crawlStatus = crawlAndIndexBean.processAndCrawlData(serviceName, singleChangeMap, crawlStatus, !SearchGridUtil.isMetaCheck(serviceName));
            if ( !crawlStatus.isAccountFailed(storeName)) {
                // Expects ID to be a Long and CHANGE_TYPE to parse as an int once turned into a
                // string.
                long id = ((Long) singleChangeMap.get("ID")).longValue();
                int changeType = Integer.parseInt(String.valueOf(singleChangeMap.get("CHANGE_TYPE")));

                // Reindex start and end markers are crawled but not recorded as processed changes
                // or ids.
                if ( !SearchGridUtil.isReindexStartOrEndChange(changeType)) {
                    crawlStatus.addProcessedChange(singleChangeMap);
                    crawlStatus.addProcessedChangeId(id);
                }
            }
        } else {
            String baseServiceName = (String)singleChangeMap.get("BASE_SERVICE_NAME");
            // The literal string "null" counts as missing, since the value may have been built by
            // string concatenation.
            if (baseServiceName != null && !baseServiceName.equals("") && !baseServiceName.equals("null")) {
                crawlAndIndexBean.processAndCrawlData(baseServiceName, singleChangeMap, crawlStatus);
            } else {
                String resourceId = "" + singleChangeMap.get(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId));

                // Without a base service name the change cannot be crawled, so its store is failed
                // and later gets the -4 lock update in removeProcessedAccounts.
                crawlStatus.addFailedAccount(storeName);
                IndexUtil.addToLockedAccountDetailsTable(storeName, "-4", System.currentTimeMillis(), serviceName, 0L, (byte)1);
                LOGGER.log(Level.SEVERE, "Base Service Name is not sent in the DocsChangeObject. Hence it cannot be indexed for {0} and ResourceId : {1}", 
                						new Object[]{serviceName, resourceId});
            }
        }
        long crawlTime = System.currentTimeMillis() - start;
        DataCollectionUtil.miAddCrawlingTime(serviceName, 1, crawlTime, storeName);
    }

     /**
      * Expands a bulk change whose CHANGE_DATA is a JSON array string, crawling each element as a
      * separate change map.
      */
     private void crawAndIndexBulkChange(CrawlAndIndexBean crawlAndIndexBean, String serviceName, HashMap singleChangeMap, String storeName, CrawlStatus crawlStatus) throws Exception{   
 
         long start = System.currentTimeMillis();   
         String changeData = (String) singleChangeMap.get("CHANGE_DATA");
         long id = ((Long)singleChangeMap.get("ID")).longValue();
         
         JSONArray changeDataArr = new JSONArray(changeData);
         
         List<HashMap> bulkChangeValueList = new ArrayList<HashMap>();
         
         for(int i=0; i< changeDataArr.length(); i++){
            JSONObject jsonObj = changeDataArr.getJSONObject(i);
            HashMap valueMap = IndexUtil.getMapFromJSONObj(jsonObj);
                
                crawlStatus = crawlAndIndexBean.processAndCrawlData(serviceName, valueMap, crawlStatus, !SearchGridUtil.isMetaCheck(serviceName));
                // Stops at the first element that fails the store. With three elements where the
                // second fails, the third is skipped and nothing is recorded, so the bulk change
                // id is not marked processed.
                if ( crawlStatus.isAccountFailed(storeName))
                  break;

                // The change type comes from the outer bulk change, not from each element, so it
                // is the same on every pass.
                int changeType = Integer.parseInt(String.valueOf(singleChangeMap.get("CHANGE_TYPE")));
                if(!SearchGridUtil.isReindexStartOrEndChange(changeType))
                  bulkChangeValueList.add(valueMap);
         }
            
         // Records all elements and the single bulk id only when the whole array went through
         // without failing the store.
         if ( !crawlStatus.isAccountFailed(storeName)) {
             crawlStatus.addProcessedChangeId(id);
             crawlStatus.addProcessedChangeList(bulkChangeValueList);
         }
         long crawlTime = System.currentTimeMillis() - start;
         // The count passed is the full array length, even when the loop stopped early.
         DataCollectionUtil.miAddCrawlingTime(serviceName, changeDataArr.length(), crawlTime, storeName);
     }
  }
}
