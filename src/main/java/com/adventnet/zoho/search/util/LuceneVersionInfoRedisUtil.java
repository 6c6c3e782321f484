/*
 * Caches a Lucene version string per store in Redis, drawn from the "lucene_version_pool"
 * connection pool. It uses one hash per service and store name, with one field per client type.
 * Each operation opens a connection for its key and closes it in a finally block. Failures are
 * logged and swallowed, so callers never see an exception.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.cache.handler.CacheClient;
import com.adventnet.zoho.search.cache.object.CacheType;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LuceneVersionInfoRedisUtil {

    private static final Logger LOGGER = Logger.getLogger(LuceneVersionInfoRedisUtil.class.getName());

    public static void setVersion(String serviceName, String storeName, int clientType, String version, int validityInSeconds) {
        // A null version is ignored, so a stored value is never overwritten with null.
        if (version == null) {
            return;
        }
        CacheClient cacheClient = null;
        try {
            String redisHashKey = getRedisHashKey(serviceName, storeName);
            cacheClient = getRedisConnection(redisHashKey);
            // The field is the client type written as a decimal string, for example clientType 2
            // gives field "2".
            cacheClient.hset(redisHashKey, ""+clientType, version);
            // The expiry applies to the whole hash, so writing any client type's version resets
            // the time-to-live for every client type of that store.
            cacheClient.expire(redisHashKey, validityInSeconds);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while setting data", e);
        } finally {
            if (cacheClient != null) {
                cacheClient.close();
            }
        }
    }

    public static String getVersion(String serviceName, String storeName, int clientType) {
        CacheClient cacheClient = null;
        try {
            String redisHashKey = getRedisHashKey(serviceName, storeName);
            cacheClient = getRedisConnection(redisHashKey);
            // Returns null both when the field is absent and, through the catch block below, when
            // Redis fails; callers cannot tell the two apart.
            return cacheClient.hget(redisHashKey, "" + clientType);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting data", e);
        } finally {
            if (cacheClient != null) {
                cacheClient.close();
            }
        }
        return null;
    }

    public static void delete(String serviceName, String storeName) {
        CacheClient cacheClient = null;
        try {
            String redisHashKey = getRedisHashKey(serviceName, storeName);
            cacheClient = getRedisConnection(redisHashKey);
            // Removes the whole hash, clearing the cached versions of every client type of the
            // store at once.
            cacheClient.del(redisHashKey);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while deleting data", e);
        } finally {
            if (cacheClient != null) {
                cacheClient.close();
            }
        }
    }

    private static CacheClient getRedisConnection(String key) throws Exception {
        return RedisAPI.getRedisConnection("lucene_version_pool", key, CacheType.BASIC);
    }

    private static String getRedisHashKey(String serviceName, String storeName) {
        // For example, service "mail" and store "s1" give key "mail_s1".
        return serviceName + "_" + storeName;
    }
}
