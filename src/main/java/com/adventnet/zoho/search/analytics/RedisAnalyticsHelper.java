/*
 * Adds a value to a per-row counter in a Redis hash keyed by table name and a 15-minute time
 * bucket, but only when data collection is enabled for the search service. It records each table's
 * primary-key column in a shared metadata hash and closes the pooled connection whether or not the
 * update succeeds.
 */
package com.adventnet.zoho.search.analytics;

import com.adventnet.zoho.search.cache.handler.CacheClient;
import com.adventnet.zoho.search.util.RedisAPI;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RedisAnalyticsHelper {

    private static final Logger LOGGER = Logger.getLogger(AnalyticsUtil.class.getName());
    private static HashMap<String, String> tablePKColumnMap = new HashMap<>();
    private static final String COUNTER_META = "redisCounterMetaDetails";

    public static void increaseCounter(String tableName, String pkColumnName, String rowKey, int value) {
        if (SearchGridUtil.dataCollectionSearchService) {
            CacheClient cacheClient = null;
            try {
                cacheClient = RedisAPI.getRedisConnection("analytics_counter_pool");
                Date date = new Date();
                // round down to the current 15-minute bucket
                date.setMinutes((date.getMinutes() / 15) * 15);
                // With the rounding above, 10:37 falls into the 10:30 bucket, so every increment
                // in those 15 minutes lands on the same key: the table name, a dot, and the
                // formatted time.
                String currentEvent = AnalyticsConstants.REDIS_TIME_KEY_FORMAT.format(date);
                cacheClient.hincrBy(tableName + "." + currentEvent, rowKey, value);
                // The metadata entry is written once per table per JVM; the local map only avoids
                // repeating the write.
                if (!tablePKColumnMap.containsKey(tableName)) {
                    cacheClient.hset(COUNTER_META, tableName, pkColumnName);
                    tablePKColumnMap.put(tableName, pkColumnName);
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while adding stats to redis", e);
            } finally {
                if (cacheClient != null) {
                    cacheClient.close();
                }
            }
        }
    }
}
