/*
 * Moves Redis writes off the caller's thread: each method submits a lambda to the shared pool
 * subscribed as "RedisThread" and returns at once, before the write happens. The lambda calls
 * GlobalSearchRedisUtil or RedisAPI and logs any exception at SEVERE instead of propagating it, so
 * callers get neither a result nor any failure signal. Arguments are captured by the lambda and
 * used only when the pool runs the task.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.core.thread.ZSThreadPool;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RedisThread {
	private static final Logger LOGGER=Logger.getLogger(RedisThread.class.getName());
	private static final ZSThreadPool THREAD_EXECUTORS = ExecutorsManager.subscribe("RedisThread");

	public static void putUserInternalData(String zuid, String label, String uniqueId, String serviceName, String value, int cacheValidityTime) throws NoSuchMethodException {
		THREAD_EXECUTORS.submit(() -> {
			try {
				GlobalSearchRedisUtil.putUserInternalData(zuid,label,uniqueId,serviceName,value,cacheValidityTime);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while adding data to redis", e);
			}
		});
	}

	public static void putUserInternalData(String poolName, String zuid, String label, String uniqueId, String serviceName, String value, int cacheValidityTime) throws NoSuchMethodException {
		THREAD_EXECUTORS.submit(() -> {
			try {
				GlobalSearchRedisUtil.putUserInternalData(poolName,zuid,label,uniqueId,serviceName,value,cacheValidityTime);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while adding data to redis", e);
			}
		});
	}

	public static void putUserInternalData(String poolName,String key,String value,int validity) throws Exception {
		THREAD_EXECUTORS.submit(() -> {
			try {
				RedisAPI.putData(poolName,key,value, validity);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while adding data to redis", e);
			}
		});
	}

	/**
	 * hashMapData is captured by reference, not copied, so changes the caller makes before the
	 * task runs can end up in the write.
	 */
	public static void putHashMapData(String poolName, String key, Map<String,String> hashMapData, int validity) throws Exception {
		THREAD_EXECUTORS.submit(() -> {
			try {
				RedisAPI.setHashMapData(poolName, key, hashMapData, validity);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while adding data to redis", e);
			}
		});
	}

	public static void addValueToHashMap(String poolName, String key, String field, String value, int validity) throws Exception {
		THREAD_EXECUTORS.submit(() -> {
			try {
				RedisAPI.addHashVal(poolName, key, field, value, validity);
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE,"Exception while adding data to redis", e);
			}
		});
	}
}
