/*
 * Keeps a static per-topic up/down map for the message queue and starts the message queue client.
 */
package com.adventnet.zoho.search.analytics;

import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.queue.handler.QueueClient;

import java.util.HashMap;

public class MQKafkaHandler {

    /**
     * A plain shared HashMap. getMQTopicVsStatusMap returns it directly, so callers see and can
     * change the live entries.
     */
    private static HashMap<String, Boolean> mQTopicVsStatusMap = new HashMap<>();

    public static void initKafka() throws Exception {
        QueueClient queueClient = ZSComponent.getMQueueClient();
        queueClient.init();
    }

    public static void setMQTopicVsStatusMap(String topic, Boolean status) {
        mQTopicVsStatusMap.put(topic, status);
    }

    public static Boolean isMQKafkaUpForTopic(String topic) {
        // Returns null for a topic that was never set, so unboxing the result to boolean would
        // throw.
        return mQTopicVsStatusMap.get(topic);
    }

    public static HashMap<String, Boolean> getMQTopicVsStatusMap() {
        return mQTopicVsStatusMap;
    }

}
