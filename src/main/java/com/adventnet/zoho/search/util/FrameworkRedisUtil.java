/*
 * Static helpers that read and write a shared Redis store. They get connections from the
 * "framework_pool" and put a FrameWorkGroups ordinal in front of every key. Each Redis path opens
 * its own connection, runs one or a few commands, and closes the connection in a finally block, so
 * calls share no connection or state. Failure handling differs by method: some log and return null
 * or do nothing, while others rethrow. The WithoutExceptionHandling methods rethrow and are
 * wrapped by logging counterparts. Object values are stored as Java serialization bytes by
 * serialize and read back by deSerialize through SanitizedObjectInputStream.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.cache.handler.CacheClient;
import com.adventnet.zoho.search.cache.object.CacheType;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FrameworkRedisUtil {

    private static final Logger LOGGER = Logger.getLogger(FrameworkRedisUtil.class.getName());

    /**
     * Reports whether the prefixed key exists. Unlike the setters, any connection or command
     * failure reaches the caller.
     */
    public static boolean isExists(FrameWorkGroups frameWorkGroup, String key) throws Exception {
        CacheClient cacheClient = null;
        try {
            cacheClient = getFrameworkRedisConnection();
            String frameworkKey = getFrameworkKey(frameWorkGroup, key);
            return cacheClient.exists(frameworkKey);
        } finally {
            // Closing in finally means a connection is not left open when the command throws.
            if (cacheClient != null) {
                cacheClient.close();
            }
        }
    }

    /**
     * The ordinal of each constant, not its name, becomes the key prefix: CONFIG writes "0_…",
     * DR_STATE "1_…", STORENAMES "2_…". Inserting, removing or reordering constants therefore
     * shifts the prefix of every later group and strands data already stored under the old
     * numbers. Only appending at the end keeps existing keys reachable.
     */
    public enum FrameWorkGroups {
        CONFIG,
        DR_STATE,
        STORENAMES,
        DOCVALUE_REFRESHED_ACCOUNTS,
        FILE_PARSING,
        STORENAME_MODIFIEDTIME,
        FIELDCONFIG_CACHE,
        MODULELASTUPDATEDTIME,
        SEARCH_LASTUSEDINFO,
        DATANODE_FAILURE,
        SHARD_CONFIG,
        DATANODE_WRITE,
        RACK_INFO,
        STOP_REFRESH,
        STOP_INDEX_STATS,
        OCR_TABLE,
        MAIN_MIGRATION,
		DR_MIGRATION,
        QUEUE_INFO,
        INDEX_MIGRATION,
        LUCENE9_ACCOUNTS_MAIN,
		LUCENE9_ACCOUNTS_DR,
		DELTA_SERVICE_ACCOUNTS,
		QUEUE_LATENCY_INFO
    }

    /**
     * Adds one element to the set stored at the prefixed key by passing sset a one-element array.
     * Failures propagate.
     */
    public static void addToSet(FrameWorkGroups frameWorkGroup, String setName, String element) throws Exception {
        CacheClient cacheClient = null;
        try {
            cacheClient = getFrameworkRedisConnection();
            String key = getFrameworkKey(frameWorkGroup, setName);
            cacheClient.sset(key, new String[] { element });
        } finally {
            if (cacheClient != null) {
                cacheClient.close();
            }
        }
    }

    /**
     * Every method here gets its connection from this pool, except setValuesAtomically, which asks
     * for a TRANSACTION-type connection from the same pool.
     */
    private static CacheClient getFrameworkRedisConnection() throws Exception {
        return RedisAPI.getRedisConnection("framework_pool");
    }

    public static boolean removeFromSet(FrameWorkGroups frameWorkGroup, String setName, String element) throws Exception {
        CacheClient cacheClient = null;
        try {
            cacheClient = getFrameworkRedisConnection();
            long response = cacheClient.sdel(getFrameworkKey(frameWorkGroup, setName), new String[] { element });
            // Returns true only when sdel reports exactly one element removed. Any other count,
            // such as 0 when the element was absent, gives false.
            return response == 1L;
        } finally {
            if (cacheClient != null) {
                cacheClient.close();
            }
        }
    }

    /**
     * Membership test on the prefixed set. Exceptions are not caught and reach the caller.
     */
    public static boolean isElementExistsInSet(FrameWorkGroups frameWorkGroup, String setName, String element) throws Exception {
        CacheClient cacheClient = null;
        try {
            cacheClient = getFrameworkRedisConnection();
            boolean isElementExists = cacheClient.sexists(getFrameworkKey(frameWorkGroup, setName), element);
            return isElementExists;
        } finally {
            if (cacheClient != null) {
                cacheClient.close();
            }
        }
    }

    /**
     * Builds the stored key as ordinal, underscore, key. For example, STORENAMES (ordinal 2) with
     * "abc" gives "2_abc". A null key becomes "2_null" through string concatenation rather than
     * failing.
     */
    private static String getFrameworkKey(FrameWorkGroups frameWorkGroup, String key) {
        return frameWorkGroup.ordinal() + "_" + key;
    }

    /**
     * A null value is ignored without touching Redis. Failures are only logged, so callers cannot
     * tell that a write did not happen.
     */
    public static void setValue(FrameWorkGroups frameWorkGroup, String key, String value) {
        if (value != null) {
            CacheClient cacheClient = null;
            try {
                cacheClient = getFrameworkRedisConnection();
                String frameworkKey = getFrameworkKey(frameWorkGroup, key);
                cacheClient.set(frameworkKey, value);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while setting value", e);
            } finally {
                if (cacheClient != null) {
                    cacheClient.close();
                }
            }
        }
    }
    
    /**
     * Writes several prefixed keys in one transaction. The sets are queued on a TRANSACTION
     * connection and applied together by exec. A null or empty map returns before any connection
     * is made. Entries with null values are skipped, while the other entries are still written.
     */
    public static void setValuesAtomically(FrameWorkGroups frameWorkGroup, Map<String, String> keyValuePairs) throws Exception {
        if (keyValuePairs != null && !(keyValuePairs.isEmpty())) {
            CacheClient cacheClient = null;
            try {
                cacheClient = RedisAPI.getRedisConnection("framework_pool", null, CacheType.TRANSACTION);
                for (Map.Entry<String, String> entry  : keyValuePairs.entrySet()) {
                    if (entry.getValue() != null) {
                        String frameworkKey = getFrameworkKey(frameWorkGroup, entry.getKey());
                        cacheClient.set(frameworkKey, entry.getValue());
                    }
                }
                // exec is what commits the queued sets. If a set throws first, control skips exec
                // and goes to logging and rethrow before the connection is closed.
                cacheClient.exec();
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while setting values atomically in redis transaction", e);
                throw e;
            } finally {
                if (cacheClient != null) {
                    cacheClient.close();
                }
            }
        }
    }

    /**
     * Like setValue but passes expireInSeconds to setex, so the key disappears after that many
     * seconds. A null value is skipped, and failures are logged, not thrown.
     */
    public static void setValueEx(FrameWorkGroups frameWorkGroup, String key, String value, int expireInSeconds) {
        if (value != null) {
            CacheClient cacheClient = null;
            try {
                cacheClient = getFrameworkRedisConnection();
                String frameworkKey = getFrameworkKey(frameWorkGroup, key);
                cacheClient.setex(frameworkKey, value, expireInSeconds);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while setting value", e);
            } finally {
                if (cacheClient != null) {
                    cacheClient.close();
                }
            }
        }
    }
    
    /**
     * A null key returns without opening a connection. Compare delKey, which has no such check and
     * would delete the literal "N_null" key.
     */
    public static void deleteKey(FrameWorkGroups frameWorkGroup, String key) {
        if (key != null) {
            CacheClient cacheClient = null;
            try {
                cacheClient = getFrameworkRedisConnection();
                String frameworkKey = getFrameworkKey(frameWorkGroup, key);
                cacheClient.del(frameworkKey);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while deleting value", e);
            } finally {
                if (cacheClient != null) {
                    cacheClient.close();
                }
            }
        }

    }

    /**
     * Returns null both when the key is missing and when the read fails, so callers cannot tell
     * the two apart. The log entry here does not include the exception.
     */
    public static String getValue(FrameWorkGroups frameWorkGroup, String key) {
        CacheClient cacheClient = null;
        try {
            cacheClient = getFrameworkRedisConnection();
            String frameworkKey = getFrameworkKey(frameWorkGroup, key);
            return cacheClient.get(frameworkKey);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting value from redis");
        } finally {
            if (cacheClient != null) {
                cacheClient.close();
            }
        }
        return null;
    }

    /**
     * Returns the whole hash as a map, or null if the read fails.
     */
    public static Map<String, String> getAllValuesFromHash(FrameWorkGroups frameWorkGroup, String keyForHash) {
        CacheClient cacheClient = null;
        try {
            cacheClient = getFrameworkRedisConnection();
            String key = getFrameworkKey(frameWorkGroup, keyForHash);
            return cacheClient.hgetAll(key);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting all values", e);
        } finally {
            if (cacheClient != null) {
                cacheClient.close();
            }
        }
        return null;
    }

    /**
     * Logging wrapper: any failure from the rethrowing variant becomes a null return. The failure
     * is logged twice, once here and once inside the variant.
     */
    public static String getValueFromHash(FrameWorkGroups frameWorkGroup, String keyForHash, String key) {
        try {
            return getValueFromHashWithoutExceptionHandling(frameWorkGroup, keyForHash, key);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting value", e);
        }
        return null;
    }

    /**
     * Reads one field from the prefixed hash. It logs and rethrows, for callers that need to tell
     * a failure from a missing field.
     */
    public static String getValueFromHashWithoutExceptionHandling(FrameWorkGroups frameWorkGroup, String keyForHash, String key) throws Exception {
        CacheClient cacheClient = null;
        try {
            cacheClient = getFrameworkRedisConnection();
            String frameworkKey = getFrameworkKey(frameWorkGroup, keyForHash);
            return cacheClient.hget(frameworkKey, key);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting value", e);
            throw e;
        } finally {
            if (cacheClient != null) {
                cacheClient.close();
            }
        } 
    }

    /**
     * Logging wrapper around the rethrowing variant, so callers of this method never see an
     * exception.
     */
    public static void setValueInHash(FrameWorkGroups frameWorkGroup, String keyForHash, String key, String value) {
        try {
            setValueInHashWithoutExceptionHandling(frameWorkGroup, keyForHash, key, value);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while setting value", e);
        }
    }

    /**
     * A null value returns without connecting. Otherwise the method writes one field of the
     * prefixed hash and logs and rethrows on failure.
     */
    public static void setValueInHashWithoutExceptionHandling(FrameWorkGroups frameWorkGroup, String keyForHash, String key, String value) throws Exception {
        if (value != null) {
            CacheClient cacheClient = null;
            try {
                cacheClient = getFrameworkRedisConnection();
                String frameworkKey = getFrameworkKey(frameWorkGroup, keyForHash);
                cacheClient.hset(frameworkKey, key, value);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while setting value", e);
                throw e;
            } finally {
                if (cacheClient != null) {
                    cacheClient.close();
                }
            }
        }
    }

    /**
     * Deletes the prefixed key and logs failures instead of throwing. It does no null check on
     * key.
     */
    public static void delKey(FrameWorkGroups frameWorkGroup, String key) {
        CacheClient cacheClient = null;
        try {
            cacheClient = getFrameworkRedisConnection();
            String frameworkKey = getFrameworkKey(frameWorkGroup, key);
            cacheClient.del(frameworkKey);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while deleting value", e);
        } finally {
            if (cacheClient != null) {
                cacheClient.close();
            }
        }
    }
    
    /**
     * Removes one field from the prefixed hash. Failures are logged and swallowed.
     */
    public static void delValueInHash(FrameWorkGroups frameWorkGroup, String keyForHash, String key) {
        CacheClient cacheClient = null;
        try {
            cacheClient = getFrameworkRedisConnection();
            String frameworkKey = getFrameworkKey(frameWorkGroup, keyForHash);
            cacheClient.hdel(frameworkKey, key);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while deleting value", e);
        } finally {
            if (cacheClient != null) {
                cacheClient.close();
            }
        }
    }

    /**
     * Adds value to the numeric hash field through hincrBy, so a negative value decrements it.
     * Failures are logged and swallowed.
     */
    public static void incrementHashKey(FrameWorkGroups frameWorkGroup, String keyForHash, String key, int value) {
        CacheClient cacheClient = null;
        try {
            cacheClient = getFrameworkRedisConnection();
            String frameworkKey = getFrameworkKey(frameWorkGroup, keyForHash);
            cacheClient.hincrBy(frameworkKey, key, value);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while setting value", e);
        } finally {
            if (cacheClient != null) {
                cacheClient.close();
            }
        }
    }

    /**
     * Field-existence check on the prefixed hash. Exceptions propagate.
     */
    public static boolean isElementExistInHash(FrameWorkGroups frameWorkGroup, String keyForHash, String key) throws Exception {
        CacheClient cacheClient = null;
        try {
            cacheClient = getFrameworkRedisConnection();
            String frameworkKey = getFrameworkKey(frameWorkGroup, keyForHash);
            return cacheClient.hexists(frameworkKey, key);
        } finally {
            if (cacheClient != null) {
                cacheClient.close();
            }
        }
    }

    /**
     * Same lookup as isExists, but only reachable from inside this class.
     */
    private static boolean isKeyExists(FrameWorkGroups frameWorkGroup, String key) throws Exception {
        CacheClient cacheClient = null;
        try {
            cacheClient = getFrameworkRedisConnection();
            String frameworkKey = getFrameworkKey(frameWorkGroup, key);
            return cacheClient.exists(frameworkKey);
        } finally {
            if (cacheClient != null) {
                cacheClient.close();
            }
        }
    }

    /**
     * Applies an expiry in seconds to whatever is already stored at the prefixed key through
     * expire. It writes no value itself.
     */
    public static void setWithExpire(FrameWorkGroups frameWorkGroup, String key, int expireInSeconds) throws Exception {
        CacheClient cacheClient = null;
        try {
            cacheClient = getFrameworkRedisConnection();
            String frameworkKey = getFrameworkKey(frameWorkGroup, key);
            cacheClient.expire(frameworkKey, expireInSeconds);
        } finally {
            if (cacheClient != null) {
                cacheClient.close();
            }
        }
    }

    /**
     * Stores the object as Java serialization bytes under the prefixed key, encoded with the
     * platform default charset through getBytes(). A null value is skipped, and serialization or
     * Redis failures are logged, not thrown.
     */
    public static void setSerializedValue(FrameWorkGroups frameWorkGroup, String key, Object value) {
        if (value != null) {
            CacheClient cacheClient = null;
            try {
                cacheClient = getFrameworkRedisConnection();
                String frameworkKey = getFrameworkKey(frameWorkGroup, key);
                cacheClient.set(frameworkKey.getBytes(), serialize(value));
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while setting value", e);
            } finally {
                if (cacheClient != null) {
                    cacheClient.close();
                }
            }
        }
    }


    /**
     * Prefixes the pattern and passes it to keys, then fetches and deserializes each matching
     * key's bytes. For example, STORENAMES with "user*" searches "2_user*". Null results are
     * dropped from the list. A deserialization or read failure aborts the whole call and
     * propagates.
     */
    public static List<Object> getDeSerializedValueForRegex(FrameWorkGroups frameWorkGroup, String regexKey) throws Exception {
        CacheClient cacheClient = null;
        List<Object> redisValueAsList = new ArrayList<Object>();
        try {
            cacheClient = getFrameworkRedisConnection();
            String FrameWorkKeyWithRegex = getFrameworkKey(frameWorkGroup, regexKey);
            Set<String> keySet = cacheClient.keys(FrameWorkKeyWithRegex);

            for (Iterator iterator = keySet.iterator(); iterator.hasNext();) {
                // Converts the raw iterator element to a String so it can be used as the byte key
                // for the following get.
                String redisKey = "" + iterator.next();
                Object ObjVal = FrameworkRedisUtil.deSerialize(cacheClient.get(redisKey.getBytes()));
                if (ObjVal != null) {
                    redisValueAsList.add(ObjVal);
                }
            }
        } finally {
            if (cacheClient != null) {
                cacheClient.close();
            }
        }
        return redisValueAsList;
    }

    /**
     * Fetches one prefixed key as bytes. It returns null when nothing is stored and otherwise
     * deserializes the bytes; failures propagate.
     */
    public static Object getDeSerializedValue(FrameWorkGroups frameWorkGroup, String regexKey) throws Exception {
        CacheClient cacheClient = null;
        try {
            cacheClient = getFrameworkRedisConnection();
            String frameWorkKey = getFrameworkKey(frameWorkGroup, regexKey);
            byte[] value = cacheClient.get(frameWorkKey.getBytes());
            if (value == null) {
                return null;
            }
            return FrameworkRedisUtil.deSerialize(value);
        } finally {
            if (cacheClient != null) {
                cacheClient.close();
            }
        }
    }

    /**
     * Deletes every key matching the prefixed pattern, one del per key. The method returns true in
     * every case: for a null pattern, after success, and after a logged failure, so the result
     * carries no information.
     */
    public static boolean removeFromSerializedSet(FrameWorkGroups frameWorkGroup, String regexKey) throws Exception {
        if (regexKey != null) {
            CacheClient cacheClient = null;
            try {
                cacheClient = getFrameworkRedisConnection();
                String FrameWorkKeyWithRegex = getFrameworkKey(frameWorkGroup, regexKey);
                Set<String> keySet = cacheClient.keys(FrameWorkKeyWithRegex);

                for (Iterator iterator = keySet.iterator(); iterator.hasNext();) {
                    cacheClient.del("" + iterator.next());
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while setting value", e);
            } finally {
                if (cacheClient != null) {
                    cacheClient.close();
                }
            }
            return true;
        }
        return true;
    }

    /**
     * This method is to Serialize the given Object.
     * 
     * @param obj Object.
     * @return the Serialized bytes.
     */
    public static byte[] serialize(Object obj) throws Exception {
        // Writes the object into an in-memory buffer with ObjectOutputStream. Any exception from
        // writeObject, including on a non-serializable object, is rethrown.
        byte[] bytes = null;
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(obj);
            bytes = baos.toByteArray();
        } catch (Exception e) {
            throw e;
        } finally {
            // If closing the first stream throws, the exception leaves the finally block and the
            // second stream is not closed.
            closeOutputStream(baos);
            closeOutputStream(oos);
        }
        return bytes;
    }

    /**
     * This method is to DeSerialize the given bytes.
     * 
     * @param bytes bytes.
     * @return the Deserialized Object.
     */
    public static Object deSerialize(byte[] bytes) throws Exception {
        // Null or zero-length input returns null without reading. Otherwise one object is read
        // through SanitizedObjectInputStream, and read failures propagate.
        Object obj = null;
        SanitizedObjectInputStream sois = null;
        if (bytes != null && bytes.length > 0) {
            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
                sois = new SanitizedObjectInputStream(bais);
                obj = sois.readObject();
            } catch (Exception e) {
                throw e;
            } finally {
                closeInputStream(sois);
            }
            return obj;
        } else {
            return obj;
        }
    }
    
    /**
     * Null-safe close that rethrows any failure, so callers of serialize and deSerialize see close
     * errors.
     */
    public static void closeInputStream(InputStream in) throws Exception {
        try {
            if (in != null) {
                in.close();
            }
        } catch (Exception io) {
            throw io;
        }
    }

    public static void closeOutputStream(OutputStream out) throws Exception {
        try {
            if (out != null) {
                out.close();
            }
        } catch (Exception io) {
            throw io;
        }
    }
    
    /**
     * Uses one connection for all services from SearchGridUtil.getServicesList. For each service
     * it deletes two keys under STORENAME_MODIFIEDTIME, one built from getHashKeyForRedis(name,
     * true) and one from getHashKeyForRedis(name, false). A failure partway is logged and
     * rethrown, and deletions already made stay done.
     */
    public static void deleteRedisStoreNameModifiedTimeEntries() throws Exception {
        CacheClient cacheClient = null;
        try {
            cacheClient = getFrameworkRedisConnection();
            ArrayList servicesList = SearchGridUtil.getServicesList();
            for (Object serviceName : servicesList) {
                cacheClient.del(getFrameworkKey(FrameWorkGroups.STORENAME_MODIFIEDTIME, SearchGridUtil.getHashKeyForRedis((serviceName.toString()), true)));
                cacheClient.del(getFrameworkKey(FrameWorkGroups.STORENAME_MODIFIEDTIME, SearchGridUtil.getHashKeyForRedis((serviceName.toString()), false)));
            }
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while deleting StoreNameModifiedTime Entries", e);
			throw e;
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}
}
