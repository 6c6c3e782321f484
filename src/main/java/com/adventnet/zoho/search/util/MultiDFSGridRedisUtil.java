/*
 * Caches each store's grid ids in a Redis hash named serviceName_storeName, with one field per
 * gridKey holding the grid id as text. Every call opens a connection from the "storename_pool"
 * pool for that key and closes it in finally. Failures are logged and swallowed: setGridID and
 * deleteGridID just return, and getGridID returns -1, the same value as a miss.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.cache.handler.CacheClient;
import com.adventnet.zoho.search.cache.object.CacheType;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MultiDFSGridRedisUtil {

	public static final Logger LOGGER = Logger.getLogger(MultiDFSGridRedisUtil.class.getName());

	public static void setGridID(String serviceName, String storeName, int gridID, int gridKey) {
		// Expiry defaults to 3600 and is reapplied to the whole hash on each set, so writing any
		// field resets the lifetime of every field.
		int expiryTime = Integer.parseInt(SearchGridUtil.getConfValue("grid-name-expiry-time", "3600"));
		CacheClient cacheClient = null;
		try {
			String redisKey = getRedisKey(serviceName, storeName);
			cacheClient = RedisAPI.getRedisConnection("storename_pool", redisKey, CacheType.BASIC);
			cacheClient.hset(redisKey, gridKey+"", gridID+"");
			cacheClient.expire(redisKey, expiryTime);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while adding grid info in redis", ex);
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	public static int getGridID(String serviceName, String storeName, int gridKey) {
		CacheClient cacheClient = null;
		try {
			String redisKey = getRedisKey(serviceName, storeName);
			cacheClient = RedisAPI.getRedisConnection("storename_pool", redisKey, CacheType.BASIC);
			String gridIDStr = cacheClient.hget(redisKey, gridKey+"");
			// A missing field gives null and falls through to -1. A non-numeric value throws
			// NumberFormatException, which is logged and also ends in -1.
			if (gridIDStr != null) {
				return Integer.parseInt(gridIDStr);
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while getting the gridName from redis ", ex);
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
		return -1;
	}

	public static void deleteGridID(String serviceName, String storeName) {
		CacheClient cacheClient = null;
		try {
			String redisKey = getRedisKey(serviceName, storeName);
			cacheClient = RedisAPI.getRedisConnection("storename_pool", redisKey, CacheType.BASIC);
			// Deletes the whole hash, dropping every gridKey field for the store at once.
			cacheClient.del(redisKey);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while deleting account cache client ", ex);
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	private static String getRedisKey(String serviceName, String storeName) {
		// For example, service "mail" and store "42" give "mail_42".
		return serviceName+"_"+storeName;
	}
}
