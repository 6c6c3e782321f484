/*
 * Keeps lock and counter entries as fields of Redis hashes, one hash per table name, with values
 * such as millisecond timestamps or counts. Each method borrows a CacheClient from RedisAPI, runs
 * one command or a queued batch, and closes the client in a finally block, so no connection
 * outlives a call. Batch methods use a TRANSACTION client whose queued commands run together on
 * exec(). insertSyncLock builds a blocking mutex on the common_sync_lock_table hash from
 * insertLock, getLockValue and getAndSetLock, and removeSyncLock releases it; cleanUpRedisLock
 * prunes entries whose stamps are older than a given age.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.cache.handler.CacheClient;
import com.adventnet.zoho.search.cache.object.CacheType;
import com.adventnet.zoho.search.index.CleanUpLockUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class RedisLock {
	private static final Logger LOGGER= Logger.getLogger(RedisLock.class.getName());
	/**
	 * Pool name used by every getRedisConnection call in this class, so all tables share one pool.
	 */
	public static final String LOCK_TABLE_POOLNAME = "lock_table_pool";
	/**
	 * Same as the four-argument form with a null category key.
	 */
	public static boolean insertLock(String tableName,String key,String value) throws Exception {
		return insertLock(tableName,key,null,value);
	}

	/**
	 * Claims the field only if it is absent: HSETNX replies 1 when it created the field and 0 when
	 * the field already existed, so true means this caller now holds the lock and an existing
	 * value is never overwritten. String.valueOf turns a null value into the text "null". Elapsed
	 * time is reported under tableName_updateLock.
	 */
	public static boolean insertLock(String tableName,String key,String categoryKey,String value) throws Exception{
		CacheClient cacheClient = null;
		try {
			cacheClient =RedisAPI.getRedisConnection(LOCK_TABLE_POOLNAME,CacheType.BASIC,categoryKey);
			long start = System.currentTimeMillis();
			long status = cacheClient.hsetnx(tableName,key,String.valueOf(value));
			boolean lock = (status == 1l);
			DataCollectionUtil.miLockStats(tableName+"_updateLock", (System.currentTimeMillis()-start));
			return lock;
		} finally {
			if(cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	/**
	 * Writes the field unconditionally, but HSET replies with the number of fields it added, so
	 * the result is true only for a new field and false when an existing one was overwritten, even
	 * though the write still happened.
	 */
	public static boolean updateRedisLock(String tableName,String key,String value) throws Exception {
		CacheClient cacheClient = null;
		try {
			cacheClient = RedisAPI.getRedisConnection(LOCK_TABLE_POOLNAME);
			long status = cacheClient.hset(tableName,key,String.valueOf(value));
			return status != 0;
		} finally {
			if(cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	/**
	 * Sets the field and returns the value it held before (null when absent); hget and hset run in
	 * one MULTI block, so no other write falls between them.
	 */
	private static String getAndSetLock(String tableName,String key,String value) throws Exception {
		CacheClient cacheClient = null;
		try {
			cacheClient = RedisAPI.getRedisConnection(LOCK_TABLE_POOLNAME, null, CacheType.TRANSACTION);
			cacheClient.hget(tableName,key);
			cacheClient.hset(tableName,key,value);
			// exec() returns replies in queue order, so index 0 is the HGET reply, the value as it
			// was before the overwrite.
			return (String) cacheClient.exec().get(0);
		} finally {
			if(cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	public static String getRedisValue(String tableName,String key) throws Exception {
		CacheClient cacheClient = null;
		try {
			cacheClient = RedisAPI.getRedisConnection(LOCK_TABLE_POOLNAME);
			String value = cacheClient.hget(tableName, key);
			return value;
		} finally {
			if(cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	/**
	 * HINCRBY adds value (negative to decrement) and returns the resulting count; a missing field
	 * starts from 0, so adding 3 to an absent field returns 3. Failures are logged at FINE and
	 * rethrown.
	 */
	public static long updateCounterValue(String tableName,String key,int value) throws Exception {
		CacheClient cacheClient = null;
		long validity;
		try {
			cacheClient = RedisAPI.getRedisConnection(LOCK_TABLE_POOLNAME);
			long start = System.currentTimeMillis();
			validity = cacheClient.hincrBy(tableName,key,value);
			DataCollectionUtil.miLockStats(tableName+"_updateLock",(System.currentTimeMillis()-start));
		} catch (Exception ex) {
			LOGGER.log(Level.FINE,"Exception while adding service lock to redis",ex);
			throw ex;
		} finally {
			if(cacheClient != null) {
				cacheClient.close();
			}
		}
		return validity;
	}

	/**
	 * Queues one increment per key and sends them together on exec(), discarding the replies. An
	 * empty collection returns without opening a connection, and a key listed twice is incremented
	 * twice.
	 */
	public static void updateCounterValue(String tableName, Collection<String> keys,int value) throws Exception {
		CacheClient cacheClient = null;
		try {
			if(keys.size() > 0) {
				cacheClient = RedisAPI.getRedisConnection(LOCK_TABLE_POOLNAME,null,CacheType.TRANSACTION);
				for(String key : keys) {
					cacheClient.hincrBy(tableName,key,value);
				}
				cacheClient.exec();
			}
		} catch (Exception ex) {
			LOGGER.log(Level.FINER, "Exception while updating counter value", ex);
			throw ex;
		} finally {
			if(cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	public static long removeLock(String tableName,String ... key) throws Exception {
		return removeLock_New(tableName,null,key);
	}

	/**
	 * HDEL returns how many fields it actually removed: deleting a and b when only a exists
	 * returns 1. Elapsed time goes to tableName_removeLock; failures are logged at FINE and
	 * rethrown.
	 */
	public static long removeLock_New(String tableName,String categoryKey,String ... key) throws Exception {
		long validity = 0;
		CacheClient cacheClient = null;
		try {
			cacheClient = RedisAPI.getRedisConnection(LOCK_TABLE_POOLNAME,CacheType.BASIC,categoryKey);
			long start = System.currentTimeMillis();
			validity = cacheClient.hdel(tableName,key);
			DataCollectionUtil.miLockStats(tableName+"_removeLock", (System.currentTimeMillis()-start));
		} catch (Exception ex) {
			LOGGER.log(Level.FINE,"Exception while removing service lock from redis",ex);
			throw ex;
		} finally {
			if(cacheClient != null) {
				cacheClient.close();
			}
		}
		return validity;
	}

	/**
	 * Deletes the whole hash, dropping every lock in the table at once.
	 */
	public static void clearLocks(String tableName) throws Exception {
		CacheClient cacheClient = null;
		try {
			cacheClient = RedisAPI.getRedisConnection(LOCK_TABLE_POOLNAME);
			cacheClient.del(new String[] {tableName});
		} finally {
			if(cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	/**
	 * Any failure, including a failed connection, yields 0, so callers cannot tell an error from
	 * an empty table.
	 */
	public static long getLockTableCount(String tableName) throws Exception {
		CacheClient cacheClient = null;
		try {
			cacheClient = RedisAPI.getRedisConnection(LOCK_TABLE_POOLNAME);
			return cacheClient.hlen(tableName);
		}catch (Exception e) {
			return 0;
		}finally {
			if(cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	/**
	 * One HSETNX per key in a single transaction, so existing fields keep their values; the
	 * per-key replies from exec() are dropped, so callers cannot learn which keys were claimed.
	 */
	public static void insertLock(String tableName, Collection<String> keys, String value) throws Exception {
		CacheClient cacheClient = null;
		try {
			cacheClient = RedisAPI.getRedisConnection(LOCK_TABLE_POOLNAME, null, CacheType.TRANSACTION);
			long start = System.currentTimeMillis();
			for (String key : keys) {
				cacheClient.hsetnx(tableName,key,String.valueOf(value));
			}
			cacheClient.exec();
			DataCollectionUtil.miLockStats(tableName+"_updateLock",(System.currentTimeMillis()-start));
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	public static void updateRedisLock(String tableName, Collection<String> keys, String value) throws Exception {
		CacheClient cacheClient = null;
		try {
			cacheClient = RedisAPI.getRedisConnection(LOCK_TABLE_POOLNAME, null, CacheType.TRANSACTION);
			long start = System.currentTimeMillis();
			for (String key : keys) {
				cacheClient.hset(tableName,key,String.valueOf(value));
			}
			cacheClient.exec();
			DataCollectionUtil.miLockStats(tableName+"_updateLock",(System.currentTimeMillis()-start));
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	public static void removeLock(String tableName,Collection<String> keys) throws Exception {
		CacheClient cacheClient = null;
		try {
			cacheClient = RedisAPI.getRedisConnection(LOCK_TABLE_POOLNAME);
			long start = System.currentTimeMillis();
			cacheClient.hdel(tableName, keys.toArray(new String[0]));
			DataCollectionUtil.miLockStats(tableName+"_removeLock", (System.currentTimeMillis()-start));
		} finally {
			if(cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	public static Collection getLocks(String tableName) throws Exception {
		CacheClient cacheClient = null;
		try {
			cacheClient = RedisAPI.getRedisConnection(LOCK_TABLE_POOLNAME);
			return cacheClient.hkeys(tableName);
		}finally {
			if(cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	public static JSONObject getLockTableData(String tableName) throws Exception {
		return getLockTableData(tableName,null);
	}

	/**
	 * Deletes through a BASIC client for the given category key, the same kind getLockTableData
	 * reads from, so cleanUpRedisLock deletes where it read.
	 */
	private static void delete(String key,String[] lockedIds,String categoryKey) throws Exception {
		CacheClient cacheClient = null;
		try {
			cacheClient = RedisAPI.getRedisConnection(LOCK_TABLE_POOLNAME,CacheType.BASIC,categoryKey);
			cacheClient.hdel(key,lockedIds);
		}finally {
			if(cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	public static JSONObject getLockTableData(String tableName,String categoryKey) throws Exception {
		CacheClient cacheClient = null;
		try {
			cacheClient = RedisAPI.getRedisConnection(LOCK_TABLE_POOLNAME,CacheType.BASIC,categoryKey);
			Map data = cacheClient.hgetAll(tableName);
			JSONObject jsonObject= new JSONObject(data);
			return jsonObject;
		}finally {
			if(cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	public static void cleanUpRedisLock (String tableName, long lockListOlderThanTime) throws Exception {
		cleanUpRedisLock(tableName,lockListOlderThanTime,null);
	}

	/**
	 * Values are parsed as millisecond timestamps; an entry is removed when its stamp is positive
	 * and earlier than now minus lockListOlderThanTime. With now at 1,000,000 and an age of 60,000
	 * the cutoff is 940,000: 930,000 is deleted, 950,000 stays, and 0 or a negative stamp is never
	 * deleted. A non-numeric value makes Long.parseLong throw before anything is deleted.
	 */
	public static void cleanUpRedisLock (String tableName, long lockListOlderThanTime,String categoryKey) throws Exception {
		JSONObject lockList = getLockTableData(tableName,categoryKey);
		List removeList = new ArrayList();
		Iterator iterator = lockList.keys();
		long currTime = System.currentTimeMillis() - lockListOlderThanTime;
		while (iterator.hasNext()) {
			String key = (String)iterator.next();
			String value = lockList.getString(key);
			long lockedTime = Long.parseLong(value);
			if(lockedTime > 0 && lockedTime < currTime) {
				removeList.add(key);
			}
		}

		// Skips the delete call when nothing has expired, so a table with no old stamps costs a
		// single read.
		if(!removeList.isEmpty()) {
			delete(tableName, (String[]) removeList.toArray(new String[0]),categoryKey);
			CleanUpLockUtil.LOGGER.log(Level.INFO, "storeNames " + removeList + " are deleted from table " + tableName + " in cleanup scheduler process");
		}
	}

	private static void delete(String key, String[] lockedIds) throws Exception {
		delete(key,lockedIds,null);
	}

    /**
     * Writes a plain key rather than a hash field, passing the expiry to the client's set; true
     * when the reply is non-null.
     */
    public static boolean insertLock(String key,long value,int expiryTimeInMillis) throws Exception {
		CacheClient cacheClient = null;
		try {
			cacheClient = RedisAPI.getRedisConnection(LOCK_TABLE_POOLNAME);
			String reply = cacheClient.set(key, value+"", expiryTimeInMillis, true);
			return reply != null;
		} finally {
			if(cacheClient != null) {
				cacheClient.close();
			}
		}
	}

    public static String getLockValue(String key, String field) throws Exception {
		CacheClient cacheClient = null;
		try {
			cacheClient = RedisAPI.getRedisConnection(LOCK_TABLE_POOLNAME);
			String reply = cacheClient.hget(key, field);
			return reply;
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}

    public static HashMap<String, String> getLockListFromRedis(String tableName) throws Exception {
		CacheClient cacheClient = null;
		try {
			cacheClient = RedisAPI.getRedisConnection(LOCK_TABLE_POOLNAME);
			HashMap<String, String> data = (HashMap<String, String>) cacheClient.hgetAll(tableName);
			return data;
		} finally {
			if(cacheClient != null) {
				cacheClient.close();
			}
		}
	}

    /**
     * Keeps fields whose value, parsed as an int, is at least value: for {a=3, b=5, c=7} and value
     * 5 the result holds b and c, in HashMap iteration order. A non-int value throws
     * NumberFormatException.
     */
    public static ArrayList<String> getLockListGreaterOrEqual(String tableName, int value) throws Exception {
    	HashMap<String, String> data = getLockListFromRedis(tableName);
    	LOGGER.log(Level.FINEST,"LockList data for table: {0}, lockList: {1}",new Object[] {tableName, data});
    	ArrayList<String> exceedingLocksList = new ArrayList<String>();
    	for(Map.Entry<String,String> entry : data.entrySet()) {
    		int lockValue = Integer.parseInt(entry.getValue());
    		if (lockValue >= value) {
    			String key = entry.getKey();
    			exceedingLocksList.add(key);
    		}
    	}
    	return exceedingLocksList;
	}

    /**
     * Same filter with <=: for {a=3, b=5, c=7} and value 5 it returns a and b.
     */
    public static ArrayList<String> getLockListLesserOrEqual(String tableName, int value) throws Exception {
		HashMap<String, String> data = getLockListFromRedis(tableName);
		ArrayList<String> exceedingLocksList = new ArrayList<String>();
		for(Map.Entry<String,String> entry : data.entrySet()) {
			int lockValue = Integer.parseInt(entry.getValue());
			if (lockValue <= value) {
				String key = entry.getKey();
				exceedingLocksList.add(key);
			}
		}
		return exceedingLocksList;
	}

    /**
     * Blocks until this caller holds lockName, whose value is the acquisition time in
     * milliseconds. A free field is claimed at once; a stamp older than forceUpdateDuration is
     * taken over, e.g. duration 30,000, stamp 100,000, now 140,000 gives 100,000 < 110,000. A
     * fresh stamp means a one-second sleep; a lost takeover loops again without sleeping. There is
     * no timeout.
     */
    public static void insertSyncLock(String lockName, long forceUpdateDuration) throws Exception {
		boolean isLocked;
		do {
			isLocked = insertLock("common_sync_lock_table",lockName,System.currentTimeMillis()+"");
			if(isLocked == false) {
				String val = getLockValue("common_sync_lock_table", lockName);
				// Take over the lock when it vanished or is older than the force update duration
				if(val == null || Long.parseLong(val) < (System.currentTimeMillis() - (forceUpdateDuration))) {
					// Takeover swaps in a new stamp; only the caller that swapped out the stamp it read
					// (or an absent one) becomes the holder, others poll again.
					String oldVal = getAndSetLock("common_sync_lock_table",lockName,System.currentTimeMillis()+"");
					isLocked = oldVal == null || oldVal.equals(val);
				}
				else {
					LOGGER.log(Level.INFO, "Waiting for obtaining sync lock - {0}", lockName);
					Thread.sleep(1000);
				}
			}
		} while(isLocked == false);
	}

    /**
     * Deletes the field so the next insertLock in insertSyncLock succeeds; it does not check that
     * the caller holds the lock.
     */
    public static void removeSyncLock(String lockName) throws Exception {
    	removeLock("common_sync_lock_table",lockName);
    }
}
