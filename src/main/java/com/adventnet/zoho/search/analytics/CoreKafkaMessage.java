/*
 * Lists the kinds of analytics and index messages sent over Kafka. For each kind it defines how
 * the payload is framed, which topic carries it, which helper parses it and how a parsed batch is
 * stored. Class initialization first reads name-to-id pairs from conf/KafkaMessageIds.xml under
 * the server home into kafkaMessageVsId. It then registers each constant by topic and by id, so
 * consumers can find a message kind from a topic name or from the first byte of a payload. A
 * constant whose name is not in the XML is logged and left out of both lookup maps.
 */
package com.adventnet.zoho.search.analytics;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.analytics.messages.ChangeNotify;
import com.adventnet.zoho.search.analytics.messages.ZSearchStat;
import com.adventnet.zoho.search.bean.DataProcessorBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.index.messages.FailedRowData;
import com.adventnet.zoho.search.index.messages.StoreNameModifiedInfo;
import com.adventnet.zoho.search.parser.OCREngine;
import com.adventnet.zoho.search.plugin.IndexHelperPlugin;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServerUtil;
import com.google.protobuf.GeneratedMessageV3;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public enum CoreKafkaMessage implements KafkaMessage {

    INDEX {

                @Override
                public DataProcessorHelper getDataProcessorHelper() {
                    return new IndexStatsProcessor();
                }

                @Override
                public byte[] getEncodedKafkaMessage(byte[] dataBytes) {
                    // Returns the payload unchanged, so no type byte is added. A reader must pick
                    // this kind by topic, because getMessageType(byte[]) would read the first data
                    // byte as a code.
                    return dataBytes;
                }

                @Override
                public String getTopic() {
                    return "index";
                }

                @Override
                public void insertMessagesIntoDB(List<GeneratedMessageV3> parsedMessages, String consumerGroup) throws Exception {
                    boolean enableIndexStatsCollection = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-index-stats-collection", "false"));
                    // The enable-index-stats-collection setting defaults to false. While it is
                    // off, the batch is consumed without being stored.
                    if (enableIndexStatsCollection) {
                        // parseAndInsertToDB resolves geo-location only when the helper asks for
                        // it, and IndexStatsProcessor does not. It then inserts the batch in one
                        // transaction.
                        DataProcessorBean dataProcessorBean = (DataProcessorBean) BeanUtil.lookup("StatsProcessorBean", "searchdb");
                        dataProcessorBean.parseAndInsertToDB(parsedMessages, getDataProcessorHelper());
                    }
                }

            }
            ,
    SEARCH {
                @Override
                public DataProcessorHelper getDataProcessorHelper() {
                    return new SearchStatsProcessor();
                }

                @Override
                public byte[] getEncodedKafkaMessage(byte[] dataBytes) {
                    return dataBytes;
                }

                @Override
                public String getTopic() {
                    return "search";
                }

                @Override
                public void insertMessagesIntoDB(List<GeneratedMessageV3> parsedMessages, String consumerGroup) throws Exception {
                    // A null group makes the string switch throw NullPointerException. An unknown
                    // group fails the whole batch with an exception.
                    switch (consumerGroup) {
                        case "searchgroup":
                            DataProcessorBean searchDataProcessorBean = (DataProcessorBean) BeanUtil.lookup("StatsProcessorBean", "searchdb");
                            searchDataProcessorBean.parseAndInsertToDB(parsedMessages, getDataProcessorHelper());
                            break;
                        case "searchusedtimecollectiongroup":
                            String enableSearchLastUsedTime = SearchGridUtil.getConfValue("enable-search-last-used-time-collection", "false");
                            // The check uses equals, so only the exact lower-case "true" turns
                            // this on. The other flags use Boolean.parseBoolean, which also
                            // accepts "TRUE".
                            if (enableSearchLastUsedTime.equals("true")) {
                                SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
                                sgMgmtBean.insertSearchUsedTimeInfo(parsedMessages);
                            }
                            break;
                        default:
                            throw new Exception("Consumer group not configured " + consumerGroup);
                    }
                }
            }
            ,
    /**
     * This constant overrides neither getTopic nor getEncodedKafkaMessage. Its messages therefore
     * go on the shared "searchcommon" topic with their id byte prefixed, and consumers tell them
     * apart by that byte.
     */
    ZSSEARCH {
                @Override
                public DataProcessorHelper getDataProcessorHelper() {
                    return new ZSSearchDataProcessor();
                }

                @Override
                public void insertMessagesIntoDB(List<GeneratedMessageV3> parsedMessages, String consumerGroup) throws Exception {
                    // Groups records by store name, so each store's rows reach that store's bean
                    // in one insertInToDB call. For example, records for stores a, b, a give two
                    // calls: a with 2 rows and b with 1.
                    HashMap<String, List> storeNameVsData = new HashMap<>();
                    DataProcessorHelper dataProcessorHelper = getDataProcessorHelper();
                    List<String> ip_addresses = new LinkedList<>();
                    for (GeneratedMessageV3 record : parsedMessages) {
                        // Every record must be a ZSearchStatMessage, otherwise the cast throws
                        // ClassCastException before anything is stored.
                        ZSearchStat.ZSearchStatMessage zSearchStatMessage = (ZSearchStat.ZSearchStatMessage) record;
                        String ip_address = zSearchStatMessage.getRemoteIp();
                        // Collects each remote IP that is not yet in the geo-location cache, once
                        // each. The cache is filled in one call before any insert, which is why
                        // insertInToDB is called directly instead of parseAndInsertToDB, which
                        // would repeat the lookup.
                        if (!AnalyticsUtil.checkIfexist(ip_address) && !ip_addresses.contains(ip_address)) {
                            ip_addresses.add(ip_address);
                        }
                        String storeName = zSearchStatMessage.getStoreName();
                        List dataList = storeNameVsData.get(storeName);
                        if (dataList == null) {
                            dataList = new ArrayList();
                            storeNameVsData.put(storeName, dataList);
                        }
                        dataList.add(zSearchStatMessage);
                    }
                    AnalyticsUtil.fillLocalGeoLocationCache(ip_addresses);
                    Set<String> storeNames = storeNameVsData.keySet();
                    for (String storeName : storeNames) {
                        // The bean is looked up by store name rather than "searchdb". An exception
                        // in one store's insert leaves the loop, so any stores not yet reached are
                        // skipped, and HashMap iteration order makes which ones unpredictable.
                        DataProcessorBean dataProcessorBean = (DataProcessorBean) BeanUtil.lookup("ZSStatsProcessorBean", storeName);
                        dataProcessorBean.insertInToDB(storeNameVsData.get(storeName), dataProcessorHelper);
                    }
                }
            },

    OCRDETAILS {

                @Override
                public byte[] getEncodedKafkaMessage(byte[] dataBytes) {
                    return dataBytes;
                }

                @Override
                public String getTopic() {
                    return "searchocr";
                }

                @Override
                public DataProcessorHelper getDataProcessorHelper() {
                    return new OCRProcessorHelper();
                }

                @Override
                public void insertMessagesIntoDB(List<GeneratedMessageV3> parsedMessages, String consumerGroup) throws Exception {
                    //For OCR
                    Long processStartTime = System.currentTimeMillis();
                    // Timing covers only OCREngine.process, and the line is logged only when
                    // zqkafka-ocr-consumer-time-stats-enable is true. For example, 40 records
                    // taking 1200 ms log "Process time for 40 Ocr records : 1200 ms".
                    OCREngine.process(parsedMessages);
                    if(Boolean.parseBoolean(SearchGridUtil.getConfValue("zqkafka-ocr-consumer-time-stats-enable", "false"))){
                    LOGGER.log(Level.INFO, "OCR::Process time for "+parsedMessages.size()+" Ocr records : " + (System.currentTimeMillis() - processStartTime) + " ms");
                }
                }
            },
    /**
     * Overrides getTopic but not getEncodedKafkaMessage. Payloads therefore go on their own topic
     * but still carry the id byte from the default encoding.
     */
    STORENAMEMODIFIEDINFO {
                @Override
                public DataProcessorHelper getDataProcessorHelper() {
                    return new StoreNameModifiedTimeProcessor();
                }

                @Override
                public String getTopic() {
                    return "searchstorenamemodifiedinfo";
                }

                @Override
                public void insertMessagesIntoDB(List<GeneratedMessageV3> parsedMessages, String consumerGroup) throws Exception {
                    List<StoreNameModifiedInfo.StoreNameModifiedMessage> storeNameModifiedMessages = new ArrayList<>();
                    // Every record is cast into the typed list first. One non-matching record
                    // therefore fails the batch before updateModifiedTimeInStoreNameDetails runs.
                    for (GeneratedMessageV3 record : parsedMessages) {
                        StoreNameModifiedInfo.StoreNameModifiedMessage message = (StoreNameModifiedInfo.StoreNameModifiedMessage) record;
                        storeNameModifiedMessages.add(message);
                    }
                    SearchGridUtil.updateModifiedTimeInStoreNameDetails(storeNameModifiedMessages);
                }
            },
    INDEXUPDATEDTIME {

                @Override
                public byte[] getEncodedKafkaMessage(byte[] dataBytes) {
                    return dataBytes;
                }

                @Override
                public DataProcessorHelper getDataProcessorHelper() {
                    return new IndexLMTimeProcessor();
                }

                @Override
                public String getTopic() {
                    return "searchindexupdatedtime";
                }


                @Override
                public void insertMessagesIntoDB(List<GeneratedMessageV3> parsedMessages, String consumerGroup) throws Exception {
                    // Any failure is logged and swallowed, so the caller sees the batch as
                    // processed even when nothing was stored.
                    try {
                        SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
                        sgMgmtBean.upsertStoreNameModifiedInfo(parsedMessages);
                    } catch (Exception e) {
                        Logger.getLogger(CoreKafkaMessage.class.getName()).log(Level.SEVERE, "Exception while processing messages", e);
                    }
                }
            },
    INDEX_CHANGE_NOTIFY {

                @Override
                public DataProcessorHelper getDataProcessorHelper() {
                    return new ChangeNotifyProcessorHelper();
                }

                @Override
                public byte[] getEncodedKafkaMessage(byte[] dataBytes) {
                    return dataBytes;
                }

                @Override
                public String getTopic() {
                    return "searchindexnotifyoperation";
                }

                @Override
                public void insertMessagesIntoDB(List<GeneratedMessageV3> parsedMessages, String consumerGroup) throws Exception {
                    // Each record has its own try block. A failing record is logged and the rest
                    // still run, whatever the Throwable: a ClassCastException or an error from the
                    // plugin alike.
                    for (GeneratedMessageV3 record : parsedMessages) {
                        try {
                            ChangeNotify.ChangeNotifyMessage message = (ChangeNotify.ChangeNotifyMessage) record;
                            String serviceName = message.getServiceName();
                            long notifyID = message.getNotifyId();
                            // Records with a notify id of zero or less are skipped without calling
                            // the plugin.
                            if (notifyID <= 0) {
                                continue;
                            }
                            // The plugin is chosen for each record by the service name in the
                            // message.
                            IndexHelperPlugin indexHelperplugin = PluginProvider.getIndexHelperPlugin(serviceName);
                            indexHelperplugin.updateChangeNotificationStatus(message);

                        } catch (Throwable e) {
                            Logger.getLogger(CoreKafkaMessage.class.getName()).log(Level.SEVERE, "Exception while processing messages", e);
                        }
                    }
                }
            },
    FAILEDROWS {

                @Override
                public DataProcessorHelper getDataProcessorHelper() {
                    return new FailedRowProcessor();
                }

                @Override
                public String getTopic() {
                    return "searchfailedrows";
                }


                @Override
                public byte[] getEncodedKafkaMessage(byte[] dataBytes) {
                    return dataBytes;
                }


                @Override
                public void insertMessagesIntoDB(List<GeneratedMessageV3> parsedMessages, String consumerGroup) throws Exception {
                    // As in INDEX_CHANGE_NOTIFY, each record is handled on its own, so one failure
                    // does not stop the rest of the batch.
                    for (GeneratedMessageV3 record : parsedMessages) {
                        try {
                            FailedRowData.FailedRowMessage message = (FailedRowData.FailedRowMessage) record;
                            // Copies the message's data map into a new HashMap, so addToFailedRows
                            // gets a map of its own rather than the message's map.
                            HashMap valuesMap = new HashMap(message.getDataMap());
                            IndexUtil.addToFailedRows(message.getServiceName(), message.getStoreName(), message.getErrorCode(), message.getFailedStage(), message.getNotifyId(), valuesMap);

                        } catch (Throwable e) {
                            Logger.getLogger(CoreKafkaMessage.class.getName()).log(Level.SEVERE, "Exception while adding failed row message ", e);
                        }
                    }
                }
            };

    /**
     * Maps topic name to message kind and is filled by loadKafkaProperties. A later kind with the
     * same topic replaces the earlier entry, and ZSSEARCH is the only constant here on
     * "searchcommon".
     */
    public static HashMap<String, KafkaMessage> kafkaMessageVsTopic = new HashMap<String, KafkaMessage>();

    /**
     * Maps the numeric id from KafkaMessageIds.xml to a message kind. getMessageType(byte[]) uses
     * it to resolve prefixed payloads.
     */
    public static HashMap<Integer, KafkaMessage> kafkaMessageVsCode = new HashMap<Integer, KafkaMessage>();

    /**
     * Maps constant name to the id read from KafkaMessageIds.xml. getType and loadKafkaProperties
     * need it filled before they run.
     */
    public static HashMap<String, Integer> kafkaMessageVsId = new HashMap<String, Integer>();

    private static final Logger LOGGER = Logger.getLogger(CoreKafkaMessage.class.getName());

    static {
        // The order matters. loadKafkaProperties checks names against kafkaMessageVsId and calls
        // getType, which unboxes an entry from that map, so ids must be loaded first. Enum static
        // initialization runs in text order, so this block runs after all constants and the maps
        // above exist.
        loadKafkaMessageVsIdMap();
        loadKafkaProperties(CoreKafkaMessage.values());
    }

    public static KafkaMessage getMessageType(String topicName) {
        return kafkaMessageVsTopic.get(topicName);
    }

    /**
     * Reads the first byte as a signed value, so only ids from -128 to 127 round-trip. For
     * example, id 200 is written as (byte) -56 and read back as -56, which does not match 200. An
     * empty array throws ArrayIndexOutOfBoundsException, and an unknown code returns null.
     */
    public static KafkaMessage getMessageType(byte[] dataInBytes) {
        byte type = dataInBytes[0];
        Integer code = (int) type;
        KafkaMessage kafkaMessage = kafkaMessageVsCode.get(code);
        return kafkaMessage;
    }

    @Override
    public int getType() {
        // Precondition: this constant's name must be in kafkaMessageVsId, otherwise unboxing the
        // null lookup throws NullPointerException.
        return kafkaMessageVsId.get(this.name());
    }

    @Override
    public byte[] getEncodedKafkaMessage(byte[] dataBytes) {
        // Default framing narrows the id to a byte and passes it to encodeProto together with the
        // data. Constants that override this method send raw bytes instead.
        byte[] messageByte = AnalyticsEncoder.encodeProto((byte) getType(), dataBytes);
        return messageByte;
    }

    @Override
    public String getTopic() {
        // The topic for constants that do not override getTopic.
        return "searchcommon";
    }

    public static void loadKafkaProperties(KafkaMessage[] kafkaMessages) {
        for (KafkaMessage message : kafkaMessages) {
            // Each element must be an Enum, because its name is read through this cast. Any other
            // KafkaMessage throws ClassCastException.
            String kafkaMessageName = ((Enum) message).name();
            // Names missing from the XML are logged and left out, so they cannot be found by topic
            // or by code. This includes names skipped there for a duplicate id.
            if (kafkaMessageVsId.containsKey(kafkaMessageName)) {
                kafkaMessageVsTopic.put(message.getTopic(), message);
                kafkaMessageVsCode.put(message.getType(), message);
            } else {
                LOGGER.log(Level.SEVERE, "Duplicate KafkaMessage Id found or KafkaMessage Id not defined in KafkaMessageIds.xml. KafkaMessage is " + kafkaMessageName);
            }
        }
    }

    public static void loadKafkaMessageVsIdMap() {
        try {
            DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
            String appHome = ServerUtil.getServerHomeURL();
            // Reads <server home>/conf/KafkaMessageIds.xml. Only element children directly under
            // the root are used, and each needs a name attribute and a numeric id attribute.
            File xmlFile = new File(appHome + File.separator + "conf", "KafkaMessageIds.xml");
            Document doc = docBuilder.parse(xmlFile);
            Element rootElem = doc.getDocumentElement();
            NodeList nl = rootElem.getChildNodes();
            for (int i = 0; i < nl.getLength(); i++) {
                Node node = nl.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element e = (Element) node;
                    String messageName = e.getAttribute("name");
                    // A non-numeric id throws NumberFormatException, which ends parsing in the
                    // catch below. Pairs read before it stay in the map.
                    Integer messageId = Integer.parseInt(e.getAttribute("id"));
                    // The first name wins for an id. With entries A=5 then B=5, only A is stored,
                    // and B is logged here and again in loadKafkaProperties. Only ids are checked,
                    // so a repeated name with a new id overwrites the earlier id.
                    if (!kafkaMessageVsId.containsValue(messageId)) {
                        kafkaMessageVsId.put(messageName, messageId);
                    } else {
                        LOGGER.log(Level.SEVERE, "Duplicate KafkaMessage Id found in KafkaMessageIds.xml.Id is " + messageId);
                    }
                }

            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so class initialization completes with
            // whatever ids were loaded. Constants left without ids are then reported by
            // loadKafkaProperties.
            LOGGER.log(Level.SEVERE, "Exception while parsing KafkaMessageIds.xml", e);
        }

    }

}
