/*
 * Keeps short-lived string values in the Redis pool "storename_pool" under keys made of a group
 * prefix, an underscore and the caller's key. The single-key methods open a BASIC connection
 * chosen by the unprefixed key, run one command and close the connection in a finally block. The
 * bulk setValue builds modified-time keys, groups them by cluster number and writes each group
 * over one PIPELINE connection. Failures are logged and swallowed, except in isExists, which
 * passes them to its caller.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.cache.handler.CacheClient;
import com.adventnet.zoho.search.cache.object.CacheType;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StoreNameInfoRedisUtil {
	private static final Logger LOGGER = Logger.getLogger(StoreNameInfoRedisUtil.class.getName());

	public enum StoreNameInfoGroups
	{
		/**
		 * The constant-specific body returns the stored prefix, so keys in this group take the
		 * form "sm_<key>".
		 */
		MODIFIEDTIME_INFO("sm")
				 {
					@Override
					public String getEnumPrefix() {
						return prefix;
					  }
				 };

		protected final String prefix;
		StoreNameInfoGroups(String prefix)
		{
			this.prefix=prefix;
		}
		public abstract String getEnumPrefix();
	}

	/**
	 * Each key becomes a modified-time key with isPublic false, so service "svc" and keys
	 * ["a","b"] give "svc_a_0" and "svc_b_0". If looking up any cluster number fails, the
	 * exception is logged and nothing is written. Unlike the single-key setValue, a null value is
	 * not filtered here.
	 */
	public static void setValue(StoreNameInfoGroups storeNameInfoGroup, String serviceName, Collection<String> keys, String value, int validityInSeconds) {
		try {
			ArrayList<String> redisKeys = new ArrayList<>();
			for (String key : keys) {
				redisKeys.add(getRedisStoreNameModifiedTimeKey(serviceName, key, false));
			}
			HashMap<Integer, ArrayList<String>> shardNumVsKeysList = getClusterNumberVsKeysList(redisKeys);
			setMultipleKeysInPipeline(shardNumVsKeysList, value, storeNameInfoGroup, serviceName, validityInSeconds);
		}
		catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting shard number for keys", e);
		}
	}

	/**
	 * Routing uses the unprefixed key, the same key the single-key methods pass to
	 * getRedisConnection. Keys keep their input order within each cluster's list, and empty input
	 * gives an empty map, so no connection is opened.
	 */
	private static HashMap<Integer, ArrayList<String>> getClusterNumberVsKeysList(Collection<String> keys) throws Exception {
		HashMap<Integer, ArrayList<String>> shardNumVsKeysList = new HashMap<>();
		for (String key : keys) {
			int clusterNumber = RedisAPI.getClusterNumber("storename_pool", key);
			ArrayList<String> shardKeysList = shardNumVsKeysList.computeIfAbsent(clusterNumber, k -> new ArrayList<>());
			shardKeysList.add(key);
		}
		return shardNumVsKeysList;
	}

	/**
	 * Each key arrives already in the modified-time form with isPublic false and is prefixed. For
	 * example, service "svc" and key "a" give "sm_svc_a_0". A failure on one cluster is logged,
	 * and the remaining clusters are still written.
	 */
	private static void setMultipleKeysInPipeline(HashMap<Integer, ArrayList<String>> shardNumVsKeysList, String value,
                                                  StoreNameInfoGroups storeNameInfoGroup, String serviceName, int validityInSeconds) {
    	CacheClient cacheClient = null;
    	for(Map.Entry<Integer, ArrayList<String>> shardEntry : shardNumVsKeysList.entrySet()) {
    		int clusterNumber = shardEntry.getKey();
    		ArrayList<String> keysList = shardEntry.getValue();
    		try {
    			cacheClient = RedisAPI.getRedisConnection("storename_pool", clusterNumber, CacheType.PIPELINE);
    			for (String key : keysList) {
    				String storeNameKey = getStoreNameKey(storeNameInfoGroup, key);
    				cacheClient.setex(storeNameKey, value, validityInSeconds);
    			}
    			// exec runs only after every key of this cluster has gone through setex, so an
    			// exception part way through skips exec for that cluster.
    			cacheClient.exec();
			}
			catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while setting common value", e);
			}
			finally {
				if(cacheClient != null) {
					cacheClient.close();
				}
			}
    	}
    }

	/**
	 * A null value is a no-op, and no connection is opened. The entry expires after
	 * validityInSeconds, following SETEX semantics.
	 */
	public static void setValue(StoreNameInfoGroups storeNameInfoGroup, String key, String value, int validityInSeconds)
	{
		if(value != null) {
			CacheClient cacheClient = null;
			try {
				cacheClient = getStoreNamePoolRedisConnection(key);
				String storeNameKey = getStoreNameKey(storeNameInfoGroup, key);
				cacheClient.setex(storeNameKey,value, validityInSeconds);
			}
			catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while setting value", e);
			}
			finally {
				if(cacheClient != null) {
					cacheClient.close();
				}
			}
		}
	}

	/**
	 * This is the only accessor that lets exceptions reach its caller; the connection is still
	 * closed in the finally block.
	 */
	public static boolean isExists(StoreNameInfoGroups storeNameInfoGroup, String key) throws Exception
	{
		CacheClient cacheClient = null;
		try {
			cacheClient = getStoreNamePoolRedisConnection(key);
			String storeNameKey = getStoreNameKey(storeNameInfoGroup, key);
			return cacheClient.exists(storeNameKey);
		}
		finally {
			if(cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	/**
	 * Null is returned both for a missing key and for any failure, so callers cannot tell the two
	 * apart.
	 */
	public static String getValue(StoreNameInfoGroups storeNameInfoGroup, String key)
	{
		CacheClient cacheClient = null;
		try
		{
			cacheClient = getStoreNamePoolRedisConnection(key);
			String storeNameKey = getStoreNameKey(storeNameInfoGroup, key);
			return cacheClient.get(storeNameKey);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception while getting value from redis");
			return null;
		}
		finally {
			if(cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	public static void delKey(StoreNameInfoGroups storeNameInfoGroup, String key)
	{
		CacheClient cacheClient = null;
		try {
			cacheClient = getStoreNamePoolRedisConnection(key);
			String storeNameKey = getStoreNameKey(storeNameInfoGroup, key);
			cacheClient.del(storeNameKey);
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while deleting value", e);
		}
		finally {
			if(cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	/**
	 * The connection is picked from the raw key, for example "svc_a_0", while the command itself
	 * uses the prefixed "sm_svc_a_0".
	 */
	private static CacheClient getStoreNamePoolRedisConnection(String key) throws Exception{
		return RedisAPI.getRedisConnection("storename_pool", key, CacheType.BASIC);
	}

	/**
	 * For example, MODIFIEDTIME_INFO and "svc_a_0" give "sm_svc_a_0".
	 */
	private static String getStoreNameKey(StoreNameInfoGroups storeNameInfoGroup, String key) {
		return storeNameInfoGroup.getEnumPrefix() + "_" + key;
	}

	/**
	 * The flag is encoded as 1 or 0, so ("svc", "store", true) gives "svc_store_1".
	 */
	public static String getRedisStoreNameModifiedTimeKey(String serviceName, String storeName, boolean isPublic) {
		int isPublicAsInt = isPublic ? 1 : 0;
		return serviceName + "_" + storeName + "_" + isPublicAsInt;
	}
}
