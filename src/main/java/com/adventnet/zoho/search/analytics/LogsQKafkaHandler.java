/*
 * Holds a flag, read once at class load, that tells whether the logs queue is enabled, and starts
 * the logs queue client on request.
 */
package com.adventnet.zoho.search.analytics;

import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.queue.handler.QueueClient;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogsQKafkaHandler {
    private static final Logger LOGGER = Logger.getLogger(LogsQKafkaHandler.class.getName());

    private static boolean isLogsQEnabledDC  = false;

    static {
        try {
            // Defaults to true when the property is unset. If reading it throws, the flag stays
            // false.
            isLogsQEnabledDC = Boolean.parseBoolean( SearchGridUtil.getSearchSystemProperty("IS_LOGSQ_ENABLED_DC" , "true"));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception Occured while fetching Topic Details: ", e);
        }
    }

    public static void initKafka() throws Exception {
        QueueClient logsQueueClient = ZSComponent.getLogsQueueClient();
        logsQueueClient.init();
    }

    public static boolean isLogsQEnabledDC() {
        return isLogsQEnabledDC;
    }

}
