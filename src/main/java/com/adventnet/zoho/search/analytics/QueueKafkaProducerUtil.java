/*
 * Builds protobuf analytics and indexing messages (search stats, index stats, change
 * notifications, store modification times, OCR image details, failed rows) and serializes them to
 * bytes for the message queue. Every producer funnels into the private sendMessageToKafka. It
 * sends only message types registered in CoreKafkaMessage.kafkaMessageVsId, and it picks the logs
 * queue client or the main queue client from a flag read once at class load. Several producers
 * catch and log their failures, while produceOCRImageMessage, produceFailedRowMessage and the
 * public sendMessageToKafka throw them to the caller. The host IP and an hour formatter are shared
 * static state.
 */
package com.adventnet.zoho.search.analytics;

import com.adventnet.zoho.search.analytics.messages.ChangeNotify;
import com.adventnet.zoho.search.analytics.messages.IndexStat;
import com.adventnet.zoho.search.analytics.messages.SearchStat;
import com.adventnet.zoho.search.analytics.messages.ZSearchStat;
import com.adventnet.zoho.search.index.CrawlStatus;
import com.adventnet.zoho.search.index.messages.FailedRowData;
import com.adventnet.zoho.search.index.messages.StoreNameModifiedInfo;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.ocr.messages.OCRFileInfo;
import com.adventnet.zoho.search.queue.handler.QueueClient;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * This is the Kafka Producer Util class.
 * All Producing kafka objects should be implemented here.
 */
public class QueueKafkaProducerUtil {

    private static final Logger LOGGER = Logger.getLogger(QueueKafkaProducerUtil.class.getName());
    /**
     * Formats only the hour of day, in 24-hour form and the JVM's default time zone; hourOf turns
     * it into an int, so 14:37 yields 14. SimpleDateFormat keeps internal state, so every use goes
     * through the lock in hourOf.
     */
    private static SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
    private static String ipaddress;
    /**
     * Read once when the class loads, so a later change to the logs-queue setting does not change
     * which client sendMessageToKafka uses.
     */
    private static boolean isLogsQEnabledDC = LogsQKafkaHandler.isLogsQEnabledDC();

    static {
        try {
            // Host IP stamped into every index stat message; it stays null if the local host
            // lookup fails.
            ipaddress = java.net.InetAddress.getLocalHost().getHostAddress();
        } catch (java.net.UnknownHostException e) {
            LOGGER.log(Level.SEVERE, "Exception while getting IP address");
        }
    }

    private static int hourOf(Date date) {
        synchronized (hourFormat) {
            return Integer.parseInt(hourFormat.format(date));
        }
    }

    /**
     * Common send path. It checks the enum name of messageType against the registered ids. The
     * message type then supplies its topic, its numeric type code and the wire encoding of the raw
     * protobuf bytes, and the message is produced with the given partition key, which may be null.
     */
    private static void sendMessageToKafka(String key, byte[] byteMessage, KafkaMessage messageType) throws Exception {
        String messageName = ((Enum) messageType).name();
        if (CoreKafkaMessage.kafkaMessageVsId.containsKey(messageName)) {
            String topic = messageType.getTopic();
            int code = messageType.getType();
            byte[] encodedData = messageType.getEncodedKafkaMessage(byteMessage);
            // When enabled, the logs queue client replaces the main queue client entirely; a
            // message never goes to both.
            if (isLogsQEnabledDC) {
                QueueClient logsQueueClient = ZSComponent.getLogsQueueClient();
                logsQueueClient.produce(topic, code, key, encodedData);
            } else {
                QueueClient mQueueClient = ZSComponent.getMQueueClient();
                mQueueClient.produce(topic, code, key, encodedData);
            }

        } else {
            // An unregistered type is dropped after logging, without an exception, so the caller
            // sees no failure.
            LOGGER.log(Level.SEVERE, "Produce for {0} KafkaMessage failed due to duplicate KafkaMessage Id found or KafkaMessage Id not defined in KafkaMessageIds.xml", new Object[]{((Enum) messageType).name()});
        }

    }

    /**
     * Public entry for callers that need no partition key, so it passes a null key; exceptions
     * from the queue client reach the caller.
     */
    public static void sendMessageToKafka(byte[] byteMessage, KafkaMessage messageType) throws Exception {
        sendMessageToKafka(null, byteMessage, messageType);
    }

    /*
    This will produce message to the kafka queue (ZSearchStat topic)
     */
    static void produceZSearchStatMessage(String sessionId, String remoteIp, String storeName, String query, String filter, int total_hits, String os, String browser_name, String deviceType, String searchSubType, String deviceName, String language, int timeTakenForSearch, long searchId, String referrer) {
        try {
            // Date time, remote IP, total hits, store name and search id are always set. The other
            // string fields are set only when non-null, because generated protobuf setters reject
            // null. Any failure, including a null remoteIp or storeName, is logged and the message
            // is skipped.
            ZSearchStat.ZSearchStatMessage.Builder builder = ZSearchStat.ZSearchStatMessage.newBuilder();
            builder.setDateTime(System.currentTimeMillis());
            builder.setRemoteIp(remoteIp);
            builder.setTotalHits(total_hits);
            builder.setStoreName(storeName);
            builder.setSearchId(searchId);
            if (referrer != null) {
                builder.setReferrer(referrer);
            }
            if (filter != null) {
                builder.setFilter(filter);
            }
            if (sessionId != null) {
                builder.setSessionId(sessionId);
            }
            if (query != null) {
                builder.setQuery(query);
            }
            if (os != null) {
                builder.setOs(os);
            }
            if (browser_name != null) {
                builder.setBrowserName(browser_name);
            }
            if (deviceType != null) {
                builder.setDeviceType(deviceType);
            }
            if (deviceName != null) {
                builder.setDeviceName(deviceName);
            }
            if (searchSubType != null) {
                builder.setSearchSubType(searchSubType);
            }
            if (language != null) {
                builder.setLanguage(language);
            }
            builder.setSearchTime(timeTakenForSearch);
            byte[] byteMessage = builder.build().toByteArray();
            sendMessageToKafka(byteMessage, CoreKafkaMessage.ZSSEARCH);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while producing message to kafka ", ex);
        }
    }

    /**
     * Chains all three fields into one message; a failure is logged, not thrown.
     */
    static void addLastModifiedInfoForStoreName(String storeName, String serviceName, long modifiedTime) {
        try {
            StoreNameModifiedInfo.StoreNameModifiedMessage.Builder builder = StoreNameModifiedInfo.StoreNameModifiedMessage.newBuilder();
            byte[] byteMessage = builder.setStoreName(storeName).setServiceName(serviceName).setModifiedTime(modifiedTime).build().toByteArray();
            sendMessageToKafka(byteMessage, CoreKafkaMessage.STORENAMEMODIFIEDINFO);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while producing message to kafka ", ex);
        }
    }

    static void produceIndexNotifyId(String serviceName, String storeName, List<Long> notifyIds, SearchDFSConstants.IndexStatus status) {

        // Sends one message per notify id, each with the same service, store and status id. A
        // failure for one id is logged and the loop moves on to the next, and an empty list sends
        // nothing.
        for (long id : notifyIds) {
            try {
                ChangeNotify.ChangeNotifyMessage.Builder builder = ChangeNotify.ChangeNotifyMessage.newBuilder()
                        .setServiceName(serviceName)
                        .setStoreName(storeName)
                        .setNotifyId(id)
                        .setStatus(status.getId());
                byte[] msg = builder.build().toByteArray();
                sendMessageToKafka(msg, CoreKafkaMessage.INDEX_CHANGE_NOTIFY);
                LOGGER.log(Level.INFO, "Notify ID is produced to message queue successfully for Service: {0} StoreName: {1} Notify ID: {2}", new Object[]{serviceName, storeName, id});
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while producing message to kafka ", ex);
            }

        }
    }

    static void produceSearchStatMessage(String serviceName, String zidStr, int timeTakenforSearch, int timeTakenForSearchAlone, int fetchSummaryTime, int validateResultsTime, int start, int noOfResults, boolean fetchSumm, int sortCriteria, String indexKey, String plainquery, int counter, SearchDFSConstants.SEARCH_FEATURE_TYPE feature_type, int totalHits, String remoteIp, String category_id, String searchType, boolean isPublic, String browserName, String os, String deviceType, String deviceName) {
        try {
            Date dateTime = new Date();
            // Starts timing message construction. The interval ends before sending, so
            // DataCollectionUtil receives build and serialization time, not queue time, together
            // with the payload size.
            long time = System.nanoTime();
            // zuid defaults to -1 when zidStr is null or blank. A non-numeric value throws
            // NumberFormatException, which is caught below, so no stat is sent.
            long zid = -1;
            if (zidStr != null && !zidStr.trim().equals("")) {
                zid = Long.parseLong(zidStr);
            }

            SearchStat.SearchStatMessage.Builder statBuilder = SearchStat.SearchStatMessage.newBuilder();
            // feature_type is sent as its enum ordinal, so reordering that enum changes the stored
            // values. A null indexKey becomes the text "null" through String.valueOf.
            statBuilder.setServiceName(serviceName)
                    .setZuid(zid)
                    .setDateTime(System.currentTimeMillis())
                    .setHour(hourOf(dateTime))
                    .setSearchTime(timeTakenforSearch)
                    .setSearchTimeAlone(timeTakenForSearchAlone)
                    .setFetchSummaryTime(fetchSummaryTime)
                    .setValidateResultsTime(validateResultsTime)
                    .setStart(start)
                    .setNoOfResults(noOfResults)
                    .setFetchSummary(fetchSumm)
                    .setSortCriteria(sortCriteria)
                    .setIndexKey(String.valueOf(indexKey))
                    .setFeatureType(feature_type.ordinal())
                    .setTotalHits(totalHits)
                    .setIsPublic(isPublic)
                    .setRetryCounter(counter);
            if (searchType != null) {
                statBuilder.setSearchSubType(searchType);
            }
            if (category_id != null) {
                statBuilder.setCategoryId(category_id);
            }
            if (remoteIp != null) {
                statBuilder.setRemoteIp(remoteIp);
            }
            if (plainquery != null) {
                statBuilder.setQuery(plainquery);
            }
            if (os != null) {
                statBuilder.setOs(os);
            }
            if (browserName != null) {
                statBuilder.setBrowserName(browserName);
            }
            if (deviceType != null) {
                statBuilder.setDeviceType(deviceType);
            }
            if (deviceName != null) {
                statBuilder.setDeviceName(deviceName);
            }
            SearchStat.SearchStatMessage msg = statBuilder.build();
            byte[] searchStatData = msg.toByteArray();
            time = System.nanoTime() - time;
            sendMessageToKafka(searchStatData, CoreKafkaMessage.SEARCH);
            DataCollectionUtil.searchMessageStats(time, searchStatData.length);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, " Exception during search data collection ", e);
        }

    }

    /**
     * The message is built outside the try, so a null Integer argument throws NullPointerException
     * on unboxing straight to the caller; only the send itself is caught and logged.
     */
    static void updateIndexDataForService(String serviceName, String storeName, Integer indexOperation, Integer count, Integer timeTaken, long indexLatency, long overAllLatency, long crawlLatency) {
        Date date = new Date();
        IndexStat.IndexStatMessage msg = IndexStat.IndexStatMessage.newBuilder()
                .setDateTime(System.currentTimeMillis())
                .setIndexChangeCount(count)
                .setIpAddress(ipaddress)
                .setServiceName(serviceName)
                .setIndexKey(String.valueOf(storeName))
                .setChangeType(indexOperation)
                .setHour(hourOf(date))
                .setIndexingTime(timeTaken)
                .setIndexLatency(indexLatency)
                .setOverallLatency(overAllLatency)
                .setCrawlLatency(crawlLatency)
                .build();
        byte[] indexStatData = msg.toByteArray();
        try {
            sendMessageToKafka(indexStatData, CoreKafkaMessage.INDEX);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, " Exception during update index data for services", e);
        }
    }

    static void produceLMTimeInfo(String serviceName, String storeName, Set<String> modifiedModueules, long currentTimeMillis) {
        StoreNameModifiedInfo.IndexLMTimeInfo.Builder newBuilder = StoreNameModifiedInfo.IndexLMTimeInfo.newBuilder();
        newBuilder.setModifiedTime(currentTimeMillis);
        newBuilder.setStoreName(storeName);
        newBuilder.setServiceName(serviceName);
        // Null module ids are skipped, and each other id must parse as a long. Parsing happens
        // outside the try, so a non-numeric id throws NumberFormatException to the caller before
        // anything is sent.
        for (String moduleid : modifiedModueules) {
            if(moduleid!=null)
                newBuilder.addModuleIds(Long.parseLong(moduleid));
        }
        byte[] data = newBuilder.build().toByteArray();
        try {
            sendMessageToKafka(data, CoreKafkaMessage.INDEXUPDATEDTIME);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, " Exception during produce LMTime info ", e);
        }
    }
    
    static void produceOCRMessageToKafka(CrawlStatus crawlStatus) {
        // A null or empty list returns at once, so not even the summary line is logged.
        if (crawlStatus.ocrMsgObjList == null || crawlStatus.ocrMsgObjList.isEmpty()) {
            return;
        }
        for (CrawlStatus.OCRMessageObject ocrMsgObj : crawlStatus.getOCRMshObjList()) {
            // Documents whose store has a failed account are skipped entirely. A produce failure
            // for one document is logged and the rest still go out.
            if (!crawlStatus.isAccountFailed(ocrMsgObj.getStoreName())) {
                try {
                    QueueKafkaProducerUtil.produceOCRImageMessage(ocrMsgObj.getServiceName(), ocrMsgObj.getStoreName(),ocrMsgObj.getDocID(), ocrMsgObj.getModuleID(), ocrMsgObj.getDataMap(), ocrMsgObj.getFileFieldvsExtensionMap());
                } catch (Exception ex) {
                    LOGGER.log(Level.SEVERE, "OCRImage :: Exception while kafka producer, ", ex);

                }
                LOGGER.log(Level.INFO, "OCRImage Producer :: {0}", ocrMsgObj.toString());
            }
        }
        // The logged total is the size of ocrMsgObjList, which also counts skipped and failed
        // entries.
        LOGGER.log(Level.INFO, "OCRImage :: Normal Flow :: Total OCRMsg produced {0} ", new Object[]{crawlStatus.ocrMsgObjList.size()});
    }

    static void produceOCRImageMessage(String serviceName, String storeName, String docID, String moduleID, HashMap dataMap, HashMap<String,String> fileFieldvsExtensionMap) throws Exception {
        OCRFileInfo.OCRImageInfo.Builder ocrImageInfoBuilder = OCRFileInfo.OCRImageInfo.newBuilder();
        ocrImageInfoBuilder.setServiceName(serviceName);
        ocrImageInfoBuilder.setDocId(docID);
        ocrImageInfoBuilder.setStoreName(storeName);
        ocrImageInfoBuilder.setModuleId(moduleID);
        // Every data entry is copied as strings via String.valueOf, so null keys or values become
        // "null". dataMap must not be null, while the extension map is optional.
        for (Object entry : dataMap.entrySet()) {
            Map.Entry data = (Map.Entry) (entry);
            OCRFileInfo.MapEntry.Builder builder4 = OCRFileInfo.MapEntry.newBuilder();
            builder4.setKey(String.valueOf(data.getKey()));
            builder4.setValue(String.valueOf(data.getValue()));
            OCRFileInfo.MapEntry mapEntry = builder4.build();
            ocrImageInfoBuilder.addData(mapEntry);
        }
        if(fileFieldvsExtensionMap != null){
        for(HashMap.Entry<String,String> data :fileFieldvsExtensionMap.entrySet()) {
            OCRFileInfo.MapEntry.Builder builder4 = OCRFileInfo.MapEntry.newBuilder();
            builder4.setKey(String.valueOf(data.getKey()));
            builder4.setValue(String.valueOf(data.getValue()));
            OCRFileInfo.MapEntry mapEntry = builder4.build();
            ocrImageInfoBuilder.addFileVsExtensionMap(mapEntry);	    
	}
        }
        OCRFileInfo.OCRImageInfo ocrImageInfo = ocrImageInfoBuilder.build();
        byte[] getContentInformation = ocrImageInfo.toByteArray();
        // Checks the logs-queue setting at call time rather than using the cached flag. When it is
        // enabled no key is sent; otherwise docID is the partition key.
        String keyForPartition = LogsQKafkaHandler.isLogsQEnabledDC()?null:docID;
        QueueKafkaProducerUtil.sendMessageToKafka(keyForPartition, getContentInformation, CoreKafkaMessage.OCRDETAILS);
    }

    public static void produceFailedRowMessage(String serviceName, String storeName, int errorCode, int failedStage, long notifyId, HashMap valueMap) throws Exception {

        FailedRowData.FailedRowMessage.Builder failedRowMessageBuilder = FailedRowData.FailedRowMessage.newBuilder();

        failedRowMessageBuilder.setServiceName(serviceName);
        failedRowMessageBuilder.setStoreName(storeName);
        failedRowMessageBuilder.setErrorCode(errorCode);
        failedRowMessageBuilder.setFailedStage(failedStage);
        failedRowMessageBuilder.setNotifyId(notifyId);
        // Keys and values are turned into strings by concatenation, so null becomes "null". Unlike
        // most producers here, any failure is thrown to the caller.
        for (Object key : valueMap.keySet()) {
            failedRowMessageBuilder.putData("" + key, "" + valueMap.get(key));
        }

        byte[] data = failedRowMessageBuilder.build().toByteArray();
        sendMessageToKafka(data, CoreKafkaMessage.FAILEDROWS);

    }

}
