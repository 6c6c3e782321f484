/*
 * Moves Kafka producer calls off the caller's thread. Each static method submits one task to a
 * shared fixed-size pool, and that task calls the QueueKafkaProducerUtil method of the same name
 * with the same arguments. Callers return as soon as the task is queued, so they get no result and
 * do not see exceptions thrown while producing. With more than one pool thread, tasks submitted
 * one after another may run in a different order.
 */
package com.adventnet.zoho.search.analytics;

import com.adventnet.zoho.search.index.CrawlStatus;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KafkaProducerThread {

    /**
     * Created when the class first loads. The size is read once from
     * kafka-producer-threadpool-size, 20 if unset, and a non-integer value makes class
     * initialization fail.
     */
    public static final ExecutorService THREAD_EXECUTORS = Executors.newFixedThreadPool( Integer.parseInt( SearchGridUtil.getConfValue("kafka-producer-threadpool-size", "20" ) ) );

    public static void addLastModifiedInfoForStoreName(String storeName, String serviceName, long modifiedTime) {
        THREAD_EXECUTORS.submit( ()-> {
            QueueKafkaProducerUtil.addLastModifiedInfoForStoreName(storeName, serviceName, modifiedTime);
        });
    }

    public static void produceZSearchStatMessage(String sessionId, String remoteIp, String storeName, String query, String filter, int total_hits, String os, String browser_name, String deviceType, String searchSubType, String deviceName, String language, int timeTakenForSearch, long searchId, String referrer) {
        THREAD_EXECUTORS.submit( ()-> {
            QueueKafkaProducerUtil.produceZSearchStatMessage(sessionId, remoteIp, storeName, query, filter, total_hits, os, browser_name, deviceType, searchSubType, deviceName, language, timeTakenForSearch, searchId, referrer);
        });
    }

    /**
     * changeType, count and indexingTime are boxed Integers, so they may arrive as null; they are
     * passed through unchanged.
     */
    public static void updateIndexDataForService(String serviceName, String indexKey, Integer changeType, Integer count, Integer indexingTime, long indexLatency, long overAllLatency,long crawlLatency) {
        THREAD_EXECUTORS.submit( ()-> {
            QueueKafkaProducerUtil.updateIndexDataForService(serviceName, indexKey, changeType, count, indexingTime, indexLatency, overAllLatency, crawlLatency);
        });
    }

    /**
     * The ids list is captured by reference. Whatever it holds when the task runs is what gets
     * produced, so pass a list that will not change afterwards.
     */
    public static void produceIndexNotifyId(String serviceName, String storeName, List<Long> ids, SearchDFSConstants.IndexStatus status) {
        THREAD_EXECUTORS.submit( ()-> {
            QueueKafkaProducerUtil.produceIndexNotifyId(serviceName, storeName, ids, status);
        });
    }
    public static void produceSearchStatMessage(String serviceName, String zidStr, int timeTakenforSearch,
                                                int timeTakenForSearchAlone, int fetchSummaryTime, int validateResultsTime,
                                                int start, int noOfResults, boolean fetchSumm, int sortCriteria, String indexKey,
                                                String plainquery, int counter, SearchDFSConstants.SEARCH_FEATURE_TYPE feature_type,
                                                int totalHits, String ip_address, String category_id, String searchSubType,
                                                boolean is_public, String browser_name, String os, String deviceType, String deviceName) {
        THREAD_EXECUTORS.submit( ()-> {
            QueueKafkaProducerUtil.produceSearchStatMessage(serviceName, zidStr, timeTakenforSearch, timeTakenForSearchAlone, fetchSummaryTime, validateResultsTime, start, noOfResults, fetchSumm, sortCriteria, indexKey, plainquery, counter, feature_type, totalHits, ip_address, category_id, searchSubType, is_public, browser_name, os, deviceType, deviceName);
        });
    }

    /**
     * crawlStatus is likewise read when the task runs, not when this method is called.
     */
    public static void produceOCRMessageToKafka(CrawlStatus crawlStatus) {
        THREAD_EXECUTORS.submit( ()-> {
            QueueKafkaProducerUtil.produceOCRMessageToKafka(crawlStatus);
        });
    }

    /**
     * moduleIds is a live reference, while currentTimeMillis is fixed at the call. The time sent
     * is therefore the caller's time, not the moment the task runs.
     */
    public static void produceLMTimeInfo(String serviceName, String storeName, Set<String> moduleIds, long currentTimeMillis) {
        THREAD_EXECUTORS.submit( ()-> {
            QueueKafkaProducerUtil.produceLMTimeInfo(serviceName, storeName, moduleIds, currentTimeMillis);
        });
    }
}
