/*
 * Gives static access to pooled Redis cache clients: each operation resolves a pool name, and
 * usually a key, to a cluster number, gets a CacheClient for that cluster, runs one or a few
 * commands and closes the client in a finally block. Pools flagged for compression get "_cmp"
 * appended to their keys and store values as Snappy-compressed bytes, read back through
 * deCompressAuto. Other pools store URL-encoded strings for plain put/get and raw strings for hash
 * and list operations. Routing always goes through getClusterNumber, which hashes the key on
 * sharded pools, uses a category key when the pool has categorization config, and otherwise falls
 * back to the pool's default cluster. Objects can also be stored as Streamable bytes, optionally
 * through encrypting streams, or by Java serialization. Many methods log and swallow failures and
 * return null, -1, 0 or false, while others declare throws Exception and propagate.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.cache.handler.CacheClient;
import com.adventnet.zoho.search.cache.object.CacheType;
import com.adventnet.zoho.search.compressor.handler.CompressorClient;
import com.adventnet.zoho.search.internal.ZSComponent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class RedisAPI {

	private static final Logger LOGGER = Logger.getLogger(RedisAPI.class.getName());

	/**
	 * When true, getData and getDecompressedData log the elapsed fetch time at FINE. getData reads
	 * the clock only when this is set, while getDecompressedData reads it either way.
	 */
	public static boolean isDebug = false;
	/**
	 * Keeps compressed byte values under keys distinct from the caller's plain key; e.g. "user:7"
	 * is stored as "user:7_cmp". Appended by getCompressionKey, and also directly in delete's
	 * unsharded branch.
	 */
	private static final String COMPRESSION_SUFFIX = "_cmp";

	/**
	 * Package-private setup hook that delegates to RedisClusterManager.init; the routing, sharding
	 * and compression lookups below all query that manager.
	 */
	static void initRedis() {
		RedisClusterManager.init();
	}

	/**
	 * This method is used to check whether Redis is available
	 * 
	 * @return true if Redis is available or else false
	 */
	public static boolean isRedisAvailable() {

		CacheClient cacheClient = null;
		boolean status = false;

		// Pings the default cluster of the lock_table_pool pool. The status is true only when the
		// reply equals "pong" ignoring case; any exception, including one from a null reply, is
		// logged and leaves the status false.
		try {
			cacheClient = getRedisConnection("lock_table_pool");
			status = cacheClient.ping().equalsIgnoreCase("pong");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Redis is not available", e);
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}

		return status;
	}

	/**
	 * Reads a plain string for the key on the cluster the key routes to. It returns null both for
	 * a missing key and for any logged exception, so callers such as getData cannot tell a miss
	 * from a failure.
	 */
	private static String getCachedValue(String poolname, String key) {
		String value = null;

		CacheClient cacheClient = null;

		try {
			long startingTime = System.currentTimeMillis();
			cacheClient = getRedisConnection(poolname, key, CacheType.BASIC);
			value = cacheClient.get(key);
			LOGGER.log(Level.FINE, "get key => {0} value => {1} time taken => {2}", new Object[] { key, value, (System.currentTimeMillis() - startingTime) });
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting the value for::" + key + "\t\t poolName is :::" + poolname, e);
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}

		return value;
	}

	/**
	 * Byte-level read used for compressed pools. The suffixed key is used for routing and, as
	 * UTF-8 bytes, as the Redis key, so the compressed payload comes back without string
	 * conversion. Returns null on a miss or on a logged failure.
	 */
	private static byte[] getCompressedCacheValue(String poolname, String key) {
		byte[] value = null;

		CacheClient cacheClient = null;

		try {
			// The suffix is added before getRedisConnection so that a sharded pool routes on the
			// same string putCompressedValue wrote under; routing on the unsuffixed key could pick
			// a different shard.
			key = getCompressionKey(key);

			long startingTime = System.currentTimeMillis();
			cacheClient = getRedisConnection(poolname, key, CacheType.BASIC);
			value = cacheClient.get(key.getBytes(StandardCharsets.UTF_8));
			LOGGER.log(Level.FINE, "get key => {0} value => {1} time taken => {2}", new Object[] { key, value, (System.currentTimeMillis() - startingTime) });
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting the value for::" + key + "\t\t poolName is :::" + poolname, e);
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}

		return value;
	}

	/**
	 * Compresses with Snappy, then suffixes the key and stores through the byte[] overload of set;
	 * a validity above zero selects setex. Compression and storage errors are only logged, so
	 * putData returns normally even when nothing was stored.
	 */
	private static void putCompressedValue(String poolname, String key, String value, int validity) {
		try {
			CompressorClient compressorClient = ZSComponent.getCompressorClient();
			byte[] processedValue = compressorClient.compress(value, "SNAPPY");

			key = getCompressionKey(key);

			set(poolname, key, processedValue, validity);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while putting for the key:: " + key + "  & value is::" + value + " for the poolName is ::: " + poolname, e);
		}
	}

	/**
	 * Stores the string as given; putData has already URL-encoded it. Exceptions from set are
	 * logged and dropped.
	 */
	private static void putValue(String poolname, String key, String value, int validity) {
		try {
			set(poolname, key, value, validity);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while putting for the key:: " + key + "  & value is::" + value + " for the poolName is ::: " + poolname, e);
		}
	}

	/**
	 * Set-if-absent write that can serve as a lock: it returns true only when setnx reports 1,
	 * meaning this call created the key. Only then is the expiry applied, so a key that already
	 * existed keeps its own lifetime. Compressed pools write Snappy bytes under the suffixed key,
	 * and other pools store the value unencoded, unlike putData. Failures propagate after the
	 * client is closed.
	 */
	public static boolean putStringNX(String poolName, String key, String value, int validity) throws Exception {
		long startingtime = System.currentTimeMillis();
		CacheClient cacheClient = null;
		try {
			boolean locked;
			if (isCompressionEnabled(poolName)) {
				key = getCompressionKey(key);
				cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
				CompressorClient compressorClient = ZSComponent.getCompressorClient();
				byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
				// Key and value are both sent as bytes here, which matches how getDecompressedData
				// and the other compression-aware readers look the key up.
				Long setnx = cacheClient.setnx(keyBytes, compressorClient.compress(value, "SNAPPY"));
				locked = setExpiryForNX(setnx, cacheClient, keyBytes, validity);
			} else {
				cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
				Long setnx = cacheClient.setnx(key, value);
				locked = setExpiryForNX(setnx, cacheClient, key, validity);
			}
			LOGGER.log(Level.FINE, "set key =>  {0}  value => {1} time taken =>{2}", new Object[] { key, value, (System.currentTimeMillis() - startingtime) });
			return locked;
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	/**
	 * Turns the setnx reply into the lock result and sets an expiry only for a newly created key
	 * with validity above zero. For example, reply 1 with validity 30 calls expire(key, 30) and
	 * returns true, while reply 0 returns false with no expire. The key's runtime type selects the
	 * byte[] or String overload, so it must be one of those two.
	 */
	private static boolean setExpiryForNX(Long setnx, CacheClient cacheClient, Object key, int validity) throws Exception {
		boolean locked = setnx == 1;
		if (locked && validity > 0) {
			if (key instanceof byte[]) {
				cacheClient.expire((byte[]) key, validity);
			} else {
				cacheClient.expire((String) key, validity);
			}
		}
		return locked;
	}

	public static Set<String> getRedisPoolNames() {
		return RedisClusterManager.getRedisPoolNames();
	}

	/**
	 * Per-pool switch that decides whether keys get the "_cmp" suffix and values go through the
	 * Snappy compressor; most read and write paths branch on it.
	 */
	public static boolean isCompressionEnabled(String poolName) {
		return RedisClusterManager.isCompressionEnabled(poolName);
	}

	/**
	 * Pool default connection
	 * 
	 * @param poolName
	 * @return
	 * @throws Exception
	 */
	public static CacheClient getRedisConnection(String poolName) throws Exception {
		// Passes a null key, so on a sharding-enabled pool this overload always throws from
		// getClusterNumber. It suits callers that want the pool's default cluster.
		return getRedisConnection(poolName, null, CacheType.BASIC);
	}

	/**
	 * Sharding enabled pool connection
	 * 
	 * @param poolName
	 * @param key
	 * @param cacheType
	 * @return
	 * @throws Exception
	 */
	public static CacheClient getRedisConnection(String poolName, String key, CacheType cacheType) throws Exception {
		// Routes by key. Sharded pools hash the key to a cluster, while other pools use their
		// default cluster, because no category key is passed.
		int clusterNumber = getClusterNumber(poolName, key, null);
		return getRedisConnection(poolName, clusterNumber, cacheType);
	}

	/**
	 * categorised connection
	 * 
	 * @param poolName
	 * @param cacheType
	 * @param redisCategoryKey
	 * @return
	 * @throws Exception
	 */
	public static CacheClient getRedisConnection(String poolName, CacheType cacheType, String redisCategoryKey) throws Exception {
		// Routes by category key, which matters only for an unsharded pool with categorization
		// config. On a sharded pool the null key makes getClusterNumber throw.
		int clusterNumber = getClusterNumber(poolName, null, redisCategoryKey);
		return getRedisConnection(poolName, clusterNumber, cacheType);
	}

	/**
	 * Final step of every overload: ZSComponent supplies the client for that cluster and cache
	 * type, and the caller must close it.
	 */
	public static CacheClient getRedisConnection(String poolName, int clusterNumber, CacheType cacheType) throws Exception {
		return ZSComponent.getCacheClient(poolName, clusterNumber, cacheType);
	}

	private static int getClusterNumber(String poolName) throws Exception {
		return getClusterNumber(poolName, null, null);
	}

	/**
	 * Public so that callers such as delete can group keys by shard before issuing one command per
	 * cluster.
	 */
	public static int getClusterNumber(String poolName, String key) throws Exception {
		return getClusterNumber(poolName, key, null);
	}

	/**
	 * Resolution order: sharding comes first and requires a key, which RedisClusterManager maps to
	 * a cluster within the pool's server category. Next comes an explicit category key when the
	 * pool has categorization config. Otherwise the pool's default cluster number is mapped
	 * through getFinalClusterNumber for its server category. A sharded pool called without a key
	 * throws rather than falling back to a default cluster.
	 */
	private static int getClusterNumber(String poolName, String key, String categoryKey) throws Exception {
		String serverCategory = RedisClusterManager.getServerCategory(poolName);
		if (RedisClusterManager.isShardingEnabled(poolName)) {
			if (key == null) {
				throw new Exception("Redis key name not sent for sharding enabled poolName. So no connection obtained");
			}
			return RedisClusterManager.calculateClusterNumber(serverCategory, key);
		} else if (categoryKey != null && RedisClusterManager.hasCategorizationConfig(poolName)) {
			return RedisClusterManager.getClusterNumberForCategoryKey(poolName, categoryKey);
		} else {
			return RedisClusterManager.getFinalClusterNumber(serverCategory, RedisClusterManager.getDefaultClusterNumber(poolName));
		}
	}

	/**
	 * Chooses setex when validityTime is above zero and a plain set otherwise, so callers pass 0
	 * or -1 to store without a validity. Exceptions propagate after the client is closed.
	 */
	private static void set(String poolName,String key,String value, int validityTime) throws Exception {
		CacheClient cacheClient = null;
		try {
			long startingTime = System.currentTimeMillis();
			cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
			if (validityTime > 0) {
				cacheClient.setex(key,value,validityTime);
			} else {
				cacheClient.set(key,value);
			}
			LOGGER.log(Level.FINE, "set key => {0} value => {1} time taken => {2}", new Object[]{key, value, (System.currentTimeMillis() - startingTime)});
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	/**
	 * Byte-value twin of the String overload. The key is routed as a String but written as its
	 * UTF-8 bytes, which is how getCompressedCacheValue reads it back.
	 */
	private static void set(String poolName,String key,byte[] value, int validityTime) throws Exception {
		CacheClient cacheClient = null;
		try {
			long startingTime = System.currentTimeMillis();
			cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
			if (validityTime > 0) {
				cacheClient.setex(key.getBytes(StandardCharsets.UTF_8),value,validityTime);
			} else {
				cacheClient.set(key.getBytes(StandardCharsets.UTF_8),value);
			}
			LOGGER.log(Level.FINE, "set key => {0} value => {1} time taken => {2}", new Object[]{key, value, (System.currentTimeMillis() - startingTime)});
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	/**
	 * Returns true when at least one key was removed across all clusters. On an exception it logs
	 * and returns based on the count gathered so far. Sharded pools group the keys, suffixed first
	 * when compression is on, by cluster, so each cluster receives one del; e.g. keys a and b
	 * hashing to clusters 2 and 1 give two del calls of one key each. Unsharded pools send every
	 * key to the default cluster in one call.
	 */
	public static boolean delete(String poolName, String... keys) {
		LOGGER.log(Level.FINE, "Deleting the value for key => ", keys);
		int count = 0;
		try {
			boolean isCompressionEnabled = isCompressionEnabled(poolName);
			if (RedisClusterManager.isShardingEnabled(poolName)) {
				HashMap<Integer, ArrayList<String>> shardVsKeys = new HashMap<>();
				for (String key : keys) {
					// The suffix is applied before routing so each key lands on the shard its
					// compressed write was routed to.
					key = isCompressionEnabled ? getCompressionKey(key) : key;
					int clusterNumber = RedisAPI.getClusterNumber(poolName, key);
					if (!shardVsKeys.containsKey(clusterNumber)) {
						shardVsKeys.put(clusterNumber, new ArrayList<String>());
					}
					shardVsKeys.get(clusterNumber).add(key);
				}
				// count accumulates the per-cluster removal counts; only whether it ends above
				// zero reaches the caller.
				for (Integer clusterNumber : shardVsKeys.keySet()) {
					count += deleteKeys(poolName, clusterNumber, shardVsKeys.get(clusterNumber).toArray(new String[0]));
				}
			} else {
				if (isCompressionEnabled) {
					for (int i = 0; i < keys.length; i++) {
						keys[i] = keys[i] + COMPRESSION_SUFFIX;
					}
				}
				int clusterNumber = RedisAPI.getClusterNumber(poolName);
				count += deleteKeys(poolName, clusterNumber, keys);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception happened while delete a key " + keys + " from poolName " + poolName + ":: ", e);
		}
		return count > 0;
	}

	/**
	 * Receives keys that are already suffixed where needed. Compressed pools delete by UTF-8 byte
	 * keys, which is how those keys were written, and other pools by string. Returns the count
	 * reported by del.
	 */
	private static long deleteKeys(String poolName, int clusterNumber, String... keys) throws Exception {
		CacheClient cacheClient = null;
		try {
			cacheClient = ZSComponent.getCacheClient(poolName, clusterNumber, CacheType.BASIC);
			if (isCompressionEnabled(poolName)) {
				byte[][] byteKeys = getByteArr(keys);
				return cacheClient.del(byteKeys);
			} else {
				return cacheClient.del(keys);
			}
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	/**
	 * Removes fields from one hash and returns the count hdel reports. A return of -1 signals a
	 * logged failure, which is different from zero fields removed. In compressed pools the
	 * suffixed key and the field names are sent as UTF-8 bytes.
	 */
	public static long hashDeleteFields(String poolName, String key, String... fieldNames) {
		CacheClient cacheClient = null;
		try {
			if (isCompressionEnabled(poolName)) {
				key = getCompressionKey(key);
				cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
				byte[][] byteFields = getByteArr(fieldNames);
				return cacheClient.hdel(key.getBytes(StandardCharsets.UTF_8), byteFields);
			} else {
				cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
				return cacheClient.hdel(key, fieldNames);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception happened while hDelete key " + key + " from poolName " + poolName + ":: ", e);
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
		// Reached only when the try block threw, since both branches return from inside it.
		return -1l;
	}

	/**
	 * Single-field form of hashDeleteFields, with the same -1 failure signal and the same suffix
	 * and byte handling for compressed pools.
	 */
	public static long hashDelete(String poolName, String key, String fieldName) {
		CacheClient cacheClient = null;
		try {
			if (isCompressionEnabled(poolName)) {
				key = getCompressionKey(key);
				cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
				return cacheClient.hdel(key.getBytes(StandardCharsets.UTF_8), fieldName.getBytes(StandardCharsets.UTF_8));
			} else {
				cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
				return cacheClient.hdel(key, fieldName);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception happened while hDelete key " + key + " from poolName " + poolName + ":: ", e);
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
		return -1l;
	}

	public static void putData(String poolName, String key, String value) throws Exception {
		// -1 means no expiry, because both write paths set one only when validity is above zero.
		putData(poolName, key, value, -1);
	}

	/**
	 * A null value is ignored without any write. Compressed pools store Snappy bytes under the
	 * suffixed key. Other pools store the URL-encoded form in SearchGridUtil.ENCONDING, which
	 * getData decodes. Errors inside the put helpers are logged rather than thrown, so most
	 * storage failures do not reach the caller.
	 */
	public static void putData(String poolName, String key, String value, int validity) throws Exception {
		if (value != null) {
			LOGGER.log(Level.FINE, " Putting Data from Redis for key ::: {0} ::: value is {1}", new Object[] { key, value });
			if (isCompressionEnabled(poolName)) {
				putCompressedValue(poolName, key, value, validity);
			} else {
				putValue(poolName, key, URLEncoder.encode(value, SearchGridUtil.ENCONDING), validity);
			}
		}
	}

	/**
	 * Inverse of putData: compressed pools decompress the byte payload, and others URL-decode the
	 * stored string. Null covers a missing key, a failed read inside the helpers and any exception
	 * caught here.
	 */
	public static String getData(String poolName, String key) {
		try {
			if (isCompressionEnabled(poolName)) {
				return getDecompressedData(poolName, key);
			} else {
				// time stays 0 unless debug is on, and the elapsed-time log below runs only in
				// that case, so the zero is never reported.
				long time = 0l;
				if (isDebug) {
					time = System.currentTimeMillis();
				}
				String value = getCachedValue(poolName, key);
				if (isDebug) {
					LOGGER.log(Level.FINE, "Time taken to get Data for key:{0} from RedisAPI : {1} ", new Object[] { key, (System.currentTimeMillis() - time) });
				}
				if (value != null) {
					LOGGER.log(Level.FINE, "Getting Data from Redis for key ::: {0} ::: is {1}", new Object[] { key, value });
					return URLDecoder.decode(value, SearchGridUtil.ENCONDING);
				} else {
					return null;
				}
			}

		} catch (Exception exp) {
			LOGGER.log(Level.SEVERE, "Exception happened while getting value for the key:" + key, exp);
			return null;
		}
	}

	/**
	 * Reads the suffixed key as bytes through getCompressedCacheValue and decompresses it with
	 * deCompressAuto. A null payload returns null without touching the compressor, and
	 * decompression errors propagate to getData, which logs them and returns null.
	 */
	private static String getDecompressedData(String poolName, String key) throws Exception {
		long time = System.currentTimeMillis();
		byte[] byteValue = getCompressedCacheValue(poolName, key);
		if (isDebug) {
			LOGGER.log(Level.FINE, "Time taken to get Data for key:{0} from RedisAPI : {1} ", new Object[] { key, (System.currentTimeMillis() - time) });
		}
		if (byteValue != null) {
			LOGGER.log(Level.FINE, "Getting Data from Redis for key ::: {0} ::: is {1}", new Object[] { key, byteValue });
			CompressorClient compressorClient = ZSComponent.getCompressorClient();
			return compressorClient.deCompressAuto(byteValue);
		}
		return null;
	}

	/**
	 * Reads one hash field. Compressed pools fetch bytes under the suffixed key and decompress
	 * them, mapping a missing field to null rather than passing null to the compressor. Any error
	 * is logged and returns null.
	 */
	public static String getHashData(String poolName, String key, String field) {
		CacheClient cacheClient = null;
		try {
			long startTime = System.currentTimeMillis();
			String value;
			if (isCompressionEnabled(poolName)) {
				key = getCompressionKey(key);
				cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
				byte[] byteValue = cacheClient.hget(key.getBytes(StandardCharsets.UTF_8), field.getBytes(StandardCharsets.UTF_8));
				CompressorClient compressorClient = ZSComponent.getCompressorClient();
				// The null check matters because a missing field or key comes back as a null byte
				// array.
				value = byteValue != null ? compressorClient.deCompressAuto(byteValue) : null;
			} else {
				cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
				value = cacheClient.hget(key, field);
			}
			LOGGER.log(Level.FINE, "Redis get data from HashMap for key =>  {0} value =>  {1} time taken => {2}", new Object[] { key, value, (System.currentTimeMillis() - startTime) });
			return value;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while getting the value from Redis " + poolName + "\t for the key :: " + key, ex);
			return null;
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	/**
	 * The compressed branch delegates to getDecompressedHashData, which opens and closes its own
	 * client; cacheClient stays null there, so the finally block here has nothing to close.
	 */
	public static Map<String, String> getAllHashData(String poolName, String key) {
		CacheClient cacheClient = null;
		try {
			long startTime = System.currentTimeMillis();
			Map<String, String> map;
			if (isCompressionEnabled(poolName)) {
				map = getDecompressedHashData(key, poolName);
			} else {
				cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
				map = cacheClient.hgetAll(key);
			}
			LOGGER.log(Level.FINE, "Redis getAlLHashdata for key => {0} time taken => {1}", new Object[] { key, (System.currentTimeMillis() - startTime) });
			return map;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while getting the value from Redis " + poolName + "\t for the key :: " + key, ex);
			return null;
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	/**
	 * Note the parameter order, key before poolName. Field names are decoded from UTF-8 and each
	 * value is decompressed into a fresh HashMap, so a null reply or an empty hash gives an empty
	 * map rather than null.
	 */
	private static Map<String, String> getDecompressedHashData(String key, String poolName) throws Exception {
		Map<String, String> map = new HashMap<>();
		key = getCompressionKey(key);
		CacheClient cacheClient = null;
		try {
			cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
			Map<byte[], byte[]> byteMap = cacheClient.hgetAll(key.getBytes(StandardCharsets.UTF_8));
			if (byteMap != null) {
				CompressorClient compressorClient = ZSComponent.getCompressorClient();
				for (Map.Entry<byte[], byte[]> entry : byteMap.entrySet()) {
					byte[] keyByte = entry.getKey();
					byte[] valueByte = entry.getValue();
					map.put(new String(keyByte, StandardCharsets.UTF_8), compressorClient.deCompressAuto(valueByte));
				}
			}
			return map;
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	/**
	 * Checks that the key exists before the multi-field hget and returns null when it does not.
	 * The key is used as given, without the compression suffix. Null also covers a logged failure.
	 */
	public static List<String> checkKeyAndGetHashMapData(String poolName, String key, String... fields) {
		CacheClient cacheClient = null;
		try {
			long startTime = System.currentTimeMillis();
			cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
			if (cacheClient.exists(key)) {
				List<String> value = cacheClient.hget(key, fields);
				LOGGER.log(Level.FINE, "Redis get data from HashMap for key =>  {0} value =>  {1} time taken => {2}", new Object[] { key, value, (System.currentTimeMillis() - startTime) });
				return value;
			} else {
				// The format refers to parameter {2}, and only two arguments are supplied.
				LOGGER.log(Level.FINE, "No such key exists. key =>  {0}, Time taken => {2}", new Object[] { key, (System.currentTimeMillis() - startTime) });
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while getting the value from Redis " + poolName + "\t for the key :: " + key, ex);
			return null;
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
		return null;
	}

	/**
	 * List form of checkKeyAndGetHashMapData; the field names are copied into an array sized to
	 * the list before the multi-field hget.
	 */
	public static List<String> checkKeysAndGetHashMapData(String poolName, String key, List<String> fieldsList) {
		CacheClient cacheClient = null;
		try {
			long startTime = System.currentTimeMillis();
			cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
			if (cacheClient.exists(key)) {
				String[] fields = fieldsList.toArray(new String[fieldsList.size()]);
				List<String> value = cacheClient.hget(key, fields);
				LOGGER.log(Level.FINE, "Redis get data from HashMap for key =>  {0} value =>  {1} time taken => {2}", new Object[] { key, value, (System.currentTimeMillis() - startTime) });
				return value;
			} else {
				LOGGER.log(Level.FINE, "No such key exists. key =>  {0}, Time taken => {2}", new Object[] { key, (System.currentTimeMillis() - startTime) });
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while getting the value from Redis " + poolName + "\t for the key :: " + key, ex);
			return null;
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
		return null;
	}

	/**
	 * Multi-field read that honours compression. The compressed branch gets its own client through
	 * getDecompressedHashMapData and leaves cacheClient null here; errors are logged and give
	 * null.
	 */
	public static List<String> getHashMapData(String poolName, String key, String... fields) {
		CacheClient cacheClient = null;
		try {
			long startTime = System.currentTimeMillis();
			List<String> value;
			if (isCompressionEnabled(poolName)) {
				value = getDecompressedHashMapData(poolName, key, fields);
			} else {
				cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
				value = cacheClient.hget(key, fields);
			}
			LOGGER.log(Level.FINE, "Redis get data from HashMap for key =>  {0} value =>  {1} time taken => {2}", new Object[] { key, value, (System.currentTimeMillis() - startTime) });
			return value;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while getting the value from Redis " + poolName + "\t for the key :: " + key, ex);
			return null;
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	/**
	 * Converts the field names to UTF-8 bytes, reads them under the suffixed key and decompresses
	 * each returned value in the order hget returns them. A null reply gives an empty list.
	 * Exceptions propagate to getHashMapData.
	 */
	private static List<String> getDecompressedHashMapData(String poolName, String key, String... fields) throws Exception {
		CacheClient cacheClient = null;
		List<String> value = new ArrayList<>();
		try {
			byte[][] fieldsAsByte = getByteArr(fields);
			key = getCompressionKey(key);
			cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
			List<byte[]> valuesAsByte = cacheClient.hget(key.getBytes(StandardCharsets.UTF_8), fieldsAsByte);
			CompressorClient compressorClient = ZSComponent.getCompressorClient();
			if (valuesAsByte != null) {
				for (byte[] valueByte : valuesAsByte) {
					value.add(compressorClient.deCompressAuto(valueByte));
				}
			}
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
		return value;
	}

	/**
	 * Plain hgetAll on the key as given, with no compression handling; null means the read failed
	 * and was logged.
	 */
	public static Map<String, String> getAllValuesFromHash(String poolName, String key) {
		CacheClient cacheClient = null;
		try {
			cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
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
	 * Reads fields written by setSerialisedHashMapData. The values are Java-serialized bytes
	 * rather than compressed data, but in compressed pools the key still gets the suffix, because
	 * setHashMapBytesData adds it on write. Missing fields keep their position as null entries,
	 * and each present value is deserialized.
	 */
	public static List<Serializable> getHashMapDataAsBytes(String poolName, String key, String... fields) {
		CacheClient cacheClient = null;
		try {
			long startTime = System.currentTimeMillis();
			// The suffix decision is made before routing so a sharded pool picks the same cluster
			// the writer used.
			key = isCompressionEnabled(poolName) ? getCompressionKey(key) : key;
			cacheClient = RedisAPI.getRedisConnection(poolName, key, CacheType.BASIC);
			byte[] keyAsBytes = key.getBytes(StandardCharsets.UTF_8);
			byte[][] fieldsAsBytesArray = new byte[fields.length][];
			for (int i = 0; i < fields.length; i++) {
				byte[] fieldAsBytes = fields[i].getBytes(StandardCharsets.UTF_8);
				fieldsAsBytesArray[i] = fieldAsBytes;
			}
			// The returned list lines up with fieldsAsBytesArray, so index i of the result belongs
			// to fields[i].
			List<byte[]> valueAsBytes = cacheClient.hget(keyAsBytes, fieldsAsBytesArray);
			List<Serializable> value = new ArrayList<>();
			for (byte[] entry : valueAsBytes) {
				if (entry != null) {
					Serializable val = (Serializable) RedisAPI.deserialize(entry);
					value.add(val);
				} else {
					value.add(null);
				}
			}
			LOGGER.log(Level.FINE, "Redis get data from HashMap for key =>  {0} value =>  {1} time taken => {2}", new Object[] { key, value, (System.currentTimeMillis() - startTime) });
			return value;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while getting the value from Redis " + poolName + "\t for the key :: " + key, ex);
			return null;
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	/**
	 * Setting compressed values in Hash Map
	 * 
	 * @param poolName
	 * @param key
	 * @param valueMap
	 * @param cacheValidityTime
	 */
	@SuppressWarnings("deprecation")
	private static void setCompressedHashMapData(String poolName, String key, Map<String, String> valueMap, int cacheValidityTime) {
		try {
			long startingTime = System.currentTimeMillis();
			// Each field name becomes UTF-8 bytes and each value becomes Snappy bytes.
			// setHashMapBytesData then adds the key suffix, so this method passes the caller's
			// unsuffixed key.
			HashMap<byte[], byte[]> valueMapAsBytes = new HashMap<>();
			CompressorClient compressorClient = ZSComponent.getCompressorClient();
			for (Map.Entry<String, String> entry : valueMap.entrySet()) {
				byte[] fieldAsBytes = entry.getKey().getBytes(StandardCharsets.UTF_8);
				byte[] valueAsBytes = compressorClient.compress(entry.getValue(), "SNAPPY");
				valueMapAsBytes.put(fieldAsBytes, valueAsBytes);
			}
			RedisAPI.setHashMapBytesData(poolName, key, valueMapAsBytes, cacheValidityTime);
			LOGGER.log(Level.FINE, "Redis set data in HashMap for key =>  {0}  value => {1} time taken =>{2}", new Object[] { key, valueMap, (System.currentTimeMillis() - startingTime) });
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while putting the value to Redis in pool " + poolName + " \t for key ::: " + key, ex);
		}
	}

	/**
	 * Java-serializes each value and writes all fields in one hset through setHashMapBytesData. A
	 * null value makes serialize throw, which aborts the whole write before anything is sent and
	 * is only logged. Values are not compressed, even in compressed pools.
	 */
	public static void setSerialisedHashMapData(String poolName, String key, Map<String, Serializable> valueMap, int cacheValidityTime) {
		try {
			long startingTime = System.currentTimeMillis();
			HashMap<byte[], byte[]> valueMapAsBytes = new HashMap<>();
			for (Map.Entry<String, Serializable> entry : valueMap.entrySet()) {
				byte[] fieldAsBytes = entry.getKey().getBytes(StandardCharsets.UTF_8);
				byte[] valueAsBytes = RedisAPI.serialize(entry.getValue());
				valueMapAsBytes.put(fieldAsBytes, valueAsBytes);
			}
			RedisAPI.setHashMapBytesData(poolName, key, valueMapAsBytes, cacheValidityTime);
			LOGGER.log(Level.FINE, "Redis set data in HashMap for key =>  {0}  value => {1} time taken =>{2}", new Object[] { key, valueMap, (System.currentTimeMillis() - startingTime) });
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while putting the value to Redis in pool " + poolName + " \t for key ::: " + key, ex);
		}
	}

	/**
	 * Common byte writer for the compressed and serialized hash paths. It suffixes the key when
	 * the pool compresses, writes every field in one hset, then applies the expiry when validity
	 * is positive. The expiry comes after hset because an expire on a key that does not exist yet
	 * would have no effect.
	 */
	private static void setHashMapBytesData(String poolName, String key, HashMap<byte[], byte[]> valueMap, int cacheValidityTime) {
		CacheClient cacheClient = null;
		try {
			key = isCompressionEnabled(poolName) ? getCompressionKey(key) : key;
			cacheClient = RedisAPI.getRedisConnection(poolName, key, CacheType.BASIC);
			byte[] keyAsBytes = key.getBytes(StandardCharsets.UTF_8);
			cacheClient.hset(keyAsBytes, valueMap);
			RedisAPI.setCacheExpiry(cacheClient, cacheValidityTime, keyAsBytes);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while putting the value to Redis in pool " + poolName + " \t for key ::: " + key, ex);
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	/**
	 * Counterpart to setSerialisedHashMapData: it applies the same suffix rule, so it reaches the
	 * key that method wrote, and deletes the fields by their UTF-8 bytes. The removal count is
	 * discarded and failures are only logged.
	 */
	public static void deleteHashMapSerializableData(String poolName, String key, String... fields) {
		CacheClient cacheClient = null;
		try {
			key = isCompressionEnabled(poolName) ? getCompressionKey(key) : key;
			cacheClient = RedisAPI.getRedisConnection(poolName, key, CacheType.BASIC);
			byte[] keyAsBytes = key.getBytes(StandardCharsets.UTF_8);
			byte[][] fieldsAsBytesArray = new byte[fields.length][];
			for (int i = 0; i < fields.length; i++) {
				byte[] fieldAsBytes = fields[i].getBytes(StandardCharsets.UTF_8);
				fieldsAsBytesArray[i] = fieldAsBytes;
			}
			cacheClient.hdel(keyAsBytes, fieldsAsBytesArray);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while deleteing the value from Redis " + poolName + "\t for the key :: " + key, ex);
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	/**
	 * Setting value in Hash Map
	 * 
	 * @param poolName
	 * @param key
	 * @param valueMap
	 * @param cacheValidityTime
	 */
	@SuppressWarnings("deprecation")
	public static void setHashMapData(String poolName, String key, Map<String, String> valueMap, int cacheValidityTime) {
		CacheClient cacheClient = null;
		try {
			long startingtime = System.currentTimeMillis();
			// Both branches copy valueMap into a new HashMap before writing. The compressed branch
			// opens its own client inside setCompressedHashMapData, so cacheClient stays null on
			// that path.
			if (isCompressionEnabled(poolName)) {
				setCompressedHashMapData(poolName, key, new HashMap<>(valueMap), cacheValidityTime);
			} else {
				cacheClient = RedisAPI.getRedisConnection(poolName, key, CacheType.BASIC);
				HashMap<String, String> map = new HashMap<>(valueMap);
				cacheClient.hset(key, map);
				// The expiry follows hset so the key exists when expire runs; a validity of 0 or
				// below leaves the hash without one.
				RedisAPI.setCacheExpiry(cacheClient, cacheValidityTime, key);
			}
			LOGGER.log(Level.FINE, "Redis set data in HashMap for key =>  {0}  value => {1} time taken =>{2}", new Object[] { key, valueMap, (System.currentTimeMillis() - startingtime) });
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while putting the value to Redis in pool " + poolName + " \t for key ::: " + key, ex);
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}
	
	/**
	 * Increments the Redis Hash value by specified value
	 * 
	 * @param poolName
	 * @param key
	 * @param field
	 * @param value
	 * @param cacheValidityTime
	 */
	public static void incrHashVal(String poolName,String key,String field,long value, int cacheValidityTime) {
		CacheClient cacheClient = null;
		try {
			// Increments with the raw key, even in compressed pools. When validity is positive the
			// expiry is reset on every call, so a hash that keeps being incremented keeps
			// extending its lifetime.
			cacheClient = RedisAPI.getRedisConnection(poolName, key, CacheType.BASIC);
			cacheClient.hincrBy(key, field, value);
			RedisAPI.setCacheExpiry(cacheClient, cacheValidityTime, key);
			LOGGER.log(Level.FINE, "Hincrby in Redis. Key: {0}, Field: {1}, Value: {2}", new Object[] { key, field, value });
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while incrementing hash value to Redis in pool " + poolName + " \t for key ::: " + key, ex);
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}
	
	/**
	 * Put hash value
	 * 
	 * @param poolName
	 * @param key
	 * @param field
	 * @param value
	 * @param cacheValidityTime
	 */
	public static void addHashVal(String poolName,String key,String field,String value, int cacheValidityTime) {
		CacheClient cacheClient = null;
		try {
			// Compressed pools write the field name as bytes and the value as Snappy bytes under
			// the suffixed key, which is the layout getHashData reads back. Plain pools store the
			// string as is. Either way a positive validity resets the key's expiry on each call.
			if (isCompressionEnabled(poolName)) {
				key = getCompressionKey(key);
				cacheClient = RedisAPI.getRedisConnection(poolName, key, CacheType.BASIC);
				CompressorClient compressorClient = ZSComponent.getCompressorClient();
				cacheClient.hset(key.getBytes(StandardCharsets.UTF_8), field.getBytes(StandardCharsets.UTF_8),compressorClient.compress(value, "SNAPPY"));
				RedisAPI.setCacheExpiry(cacheClient, cacheValidityTime, key.getBytes(StandardCharsets.UTF_8));
			} else {
				cacheClient = RedisAPI.getRedisConnection(poolName, key, CacheType.BASIC);
				cacheClient.hset(key, field, value);
				RedisAPI.setCacheExpiry(cacheClient, cacheValidityTime, key);
			}
			LOGGER.log(Level.FINE, "Hash value updated in Redis. Key: {0}, Field: {1}, Value: {2}", new Object[] { key, field, value });
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while updating hash value to Redis in pool " + poolName + " \t for key ::: " + key, ex);
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	/**
	 * In compressed pools this checks the suffixed key as bytes, so it matches values written by
	 * the compression-aware writers. Errors propagate after the client is closed.
	 */
	public static boolean isExists(String poolName, String key) throws Exception {
		CacheClient cacheClient = null;
		try{
			if(isCompressionEnabled(poolName)){
				key = getCompressionKey(key);
				cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
				return cacheClient.exists(key.getBytes(StandardCharsets.UTF_8));
			}else{
				cacheClient = RedisAPI.getRedisConnection(poolName, key, CacheType.BASIC);
				return cacheClient.exists(key);
			}
		}finally{
			if(cacheClient != null){
				cacheClient.close();
			}
		}
	}

	/**
	 * Updates expiry for the keys matching the given pattern
	 * 
	 * @param poolName
	 * @param regex
	 *            - pattern for keys to be matched
	 * @param cacheValidityTime
	 *            - Expiry in seconds
	 * @return Number of keys against which expiry has been set
	 */
	public static int updateExpiry(String poolName, String regex, int cacheValidityTime) {
		CacheClient cacheClient = null;
		try {
			// Uses the pool's default cluster, so on a sharded pool this call throws and the
			// method returns 0.
			cacheClient = RedisAPI.getRedisConnection(poolName);
			@SuppressWarnings("deprecation")
			Set<String> keys = cacheClient.keys(regex);
			int count = 0;
			for (String key : keys) {
				try {
					RedisAPI.setCacheExpiry(cacheClient, cacheValidityTime, key);
					// Keys are counted even when cacheValidityTime is 0 or below, because
					// setCacheExpiry then does nothing and does not fail; e.g. three matches with
					// validity 0 return 3.
					count++;
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Exception while updating expiry for key: " + key, e);
				}
			}
			return count;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while updating expiry for regex: " + regex, ex);
			return 0;
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	/**
	 * Pushes the value onto the head of the list under the raw key and refreshes the list's expiry
	 * when validity is positive. Errors are logged rather than thrown, despite the throws clause.
	 */
	public static void setDataByLpush(String poolName, String key, String value, int cacheValidityTime) throws Exception {
		CacheClient cacheClient = null;
		try{
			cacheClient = RedisAPI.getRedisConnection(poolName, key, CacheType.BASIC);
			cacheClient.lpush(key, value);
			RedisAPI.setCacheExpiry(cacheClient, cacheValidityTime, key);
		}catch(Exception ex){
			LOGGER.log(Level.SEVERE, "Exception while putting the value to Redis in pool " + poolName + " \t for key ::: " + key, ex);
		}finally{
			if(cacheClient != null){
				cacheClient.close();
			}
		}
	}

	/**
	 * Keeps only the elements from startIndex to endIndex, with both ends included as in Redis
	 * LTRIM. Paired with setDataByLpush, ltrim(key, 0, 9) keeps the ten most recently pushed
	 * entries.
	 */
	public static void trimDataByLTrim(String poolName, String key, int startIndex, int endIndex) throws Exception {
		CacheClient cacheClient = null;
		try{
			cacheClient = RedisAPI.getRedisConnection(poolName, key, CacheType.BASIC);
			cacheClient.ltrim(key, startIndex, endIndex);
		}catch(Exception ex){
			LOGGER.log(Level.SEVERE, "Exception while getting the value from Redis in pool " + poolName + " \t for key ::: " + key, ex);
		}finally{
			if(cacheClient != null){
				cacheClient.close();
			}
		}
	}

	/**
	 * Returns the whole list from head to tail when the key exists, and null when it does not or
	 * when the read fails and is logged.
	 */
	public static List getDataByLpush(String poolName, String key) throws Exception {
		CacheClient cacheClient = null;
		List value = null;
		try{
			cacheClient = RedisAPI.getRedisConnection(poolName, key, CacheType.BASIC);
			if(cacheClient.exists(key)){
				// llen used as the end index points one past the last element, which LRANGE
				// clamps; e.g. a three-element list is read as range 0 to 3 and returns all three.
				value = cacheClient.lrange(key, 0L, cacheClient.llen(key));
				return value;
			}
			else{
				return null;
			}	
		}catch(Exception ex){
			LOGGER.log(Level.SEVERE, "Exception while getting the value from Redis in pool " + poolName + " \t for key ::: " + key, ex);
		}finally{
			if(cacheClient != null){
				cacheClient.close();
			}
		}
		return value;
	}
	
	/**
	 * No store name, no expiry and no encryption.
	 */
	public static void setObject(String poolName,String key,Streamable value){
		setObject(null, poolName, key, value, -1, false);
	}
	
	public static void setObject(String poolName,String key,Streamable value,int validity){
		setObject(null, poolName, key, value, validity, false);
	}

	public static void setObject(String storeName,String poolName,String key,Streamable value,boolean isEncrypted){
		setObject(storeName, poolName, key, value, -1, isEncrypted);
	}

	/**
	 * Writes the Streamable through StreamOutput into an in-memory buffer, wrapped by the store's
	 * encrypting stream when isEncrypted is set. The bytes are stored under the key exactly as
	 * given, without the compression suffix. A null value is skipped and failures are logged.
	 */
	public static void setObject(String storeName,String poolName,String key,Streamable value,int validityTime,boolean isEncrypted){
		if(value != null){
			CacheClient cacheClient = null;
			try {
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				OutputStream outputStream = byteArrayOutputStream;
				if(isEncrypted){
					outputStream = SearchEARUtil.getEncryptedOutputStream(storeName,outputStream);
				}
				StreamOutput streamOutput = new StreamOutput(outputStream);
				value.writeTo(streamOutput);
				// The stream is closed before the buffer is read so that any wrapping stream
				// writes its remaining bytes into byteArrayOutputStream first.
				outputStream.close();
				cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
				if (validityTime > 0) {
					cacheClient.setex(key.getBytes(StandardCharsets.UTF_8), byteArrayOutputStream.toByteArray(), validityTime);
				} else {
					cacheClient.set(key.getBytes(StandardCharsets.UTF_8), byteArrayOutputStream.toByteArray());
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while putting object to redis in pool:", e);
			} finally {
				if(cacheClient != null) {
					cacheClient.close();
				}
			}
		}
	}
	
	/**
	 * Unencrypted read with no store name; it pairs with the setObject overloads that pass
	 * isEncrypted false.
	 */
	public static Streamable getStreamableObject(String poolName,String keyName,Streamable streamable){
		return getStreamableObject(null, poolName, keyName, streamable, false);
	}

	/**
	 * Fills the caller's Streamable instance from the stored bytes, decrypting first when asked,
	 * and returns that same instance. The storeName and isEncrypted values must match the ones
	 * used on write. Null means a miss or a failure. Bytes that cannot be read back are removed
	 * through delete, so the same bad value is not decoded again.
	 */
	public static Streamable getStreamableObject(String storeName,String poolName,String keyName,Streamable streamable,boolean isEncrypted){
		CacheClient cacheClient = null;
		try{
			cacheClient = getRedisConnection(poolName, keyName, CacheType.BASIC);
			byte[] bytes = cacheClient.get(keyName.getBytes(StandardCharsets.UTF_8));
			if(bytes == null){
				return null;
			}else{
				try{
					ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
					InputStream inputStream = byteArrayInputStream;
					if(isEncrypted){
						inputStream = SearchEARUtil.getDecryptedInputStream(storeName,inputStream);
					}
					StreamInput streamInput = new StreamInput(inputStream);
					streamable.readFrom(streamInput);
					return streamable;
				}catch(Exception e){
					LOGGER.log(Level.SEVERE, "Deserialization Exception", e);
					delete(poolName,keyName);
					return null;
				}
			}
		}catch (Exception e){
			LOGGER.log(Level.SEVERE, "Exception while getting object from redis in pool :{0}", e);
			return null;
		} finally {
			if(cacheClient != null) {
				cacheClient.close();
			}
		}
	}
	
	/**
	 * Hash-field form without an expiry.
	 */
	public static void hashSetStreamableObject(String storeName,String poolName,String key,String fieldName,Streamable value,boolean isEncrypted){
		hashSetStreamableObject(storeName, poolName, key, fieldName, value, isEncrypted, -1);
	}
	
	/**
	 * Uses the same encoding as setObject for Streamable, but stores the result as one field of a
	 * hash under the raw key. A positive validitySeconds sets the expiry on the whole hash, not on
	 * this one field.
	 */
	public static void hashSetStreamableObject(String storeName,String poolName,String key,String fieldName,Streamable value,boolean isEncrypted,int validitySeconds){
		CacheClient cacheClient = null;
		try {
			byte[] keyBytes = key.getBytes(StandardCharsets.UTF_8);
			byte[] fieldNameBytes = fieldName.getBytes(StandardCharsets.UTF_8);
			ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
			OutputStream outputStream = byteArrayOutputStream;
			if(isEncrypted){
				outputStream = SearchEARUtil.getEncryptedOutputStream(storeName,outputStream);
			}
			StreamOutput streamOutput = new StreamOutput(outputStream);
			value.writeTo(streamOutput);
			outputStream.close();
			cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
			cacheClient.hset(keyBytes, fieldNameBytes, byteArrayOutputStream.toByteArray());
			if (validitySeconds > 0) {
				cacheClient.expire(keyBytes, validitySeconds);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while inserting object HSET redis:", e);
		} finally {
			if(cacheClient != null) {
				cacheClient.close();
			}
		}
	}
	
	/**
	 * Reads one hash field into the caller's Streamable, decrypting when asked, and returns that
	 * instance or null. On a decode failure the key handed to delete is the hash key itself, so
	 * all of its fields are removed.
	 */
	public static Streamable hashGetStreamableObject(String storeName,String poolName,String key,String fieldName,Streamable streamable,boolean isEncrypted){
		CacheClient cacheClient = null;
		try{
			cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
			byte[] bytes = cacheClient.hget(key.getBytes(StandardCharsets.UTF_8),fieldName.getBytes(StandardCharsets.UTF_8));
			if(bytes == null){
				return null;
			}else{
				try{
					ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
					InputStream inputStream = byteArrayInputStream;
					if(isEncrypted){
						inputStream = SearchEARUtil.getDecryptedInputStream(storeName,inputStream);
					}
					StreamInput streamInput = new StreamInput(inputStream);
					streamable.readFrom(streamInput);
					return streamable;
				}catch(Exception e){
					LOGGER.log(Level.SEVERE, "Deserialization Exception", e);
					delete(poolName,key);
					return null;
				}
			}
		}catch (Exception e){
			LOGGER.log(Level.SEVERE, "Exception while getting object from HSET redis in pool :{0}", e);
			return null;
		} finally {
			if(cacheClient != null) {
				cacheClient.close();
			}
		}
	}
	/**
	 * Deprecated Java-serialization write with no expiry.
	 */
	@Deprecated
	public static void setObject(String poolName, String key, Serializable value) {
		setObject(poolName, key, value, -1);
	}

	/**
	 * Serializes before any Redis call, so a value that cannot be serialized fails without opening
	 * a connection. Compressed pools suffix the key but store the serialized bytes uncompressed,
	 * the layout getObject reads.
	 */
	@Deprecated
	public static void setObject(String poolName, String key, Serializable value, int validityTime) {
		if (value != null) {
			CacheClient cacheClient = null;
			try {
				byte[] bytes = serialize(value);
				boolean isCompressionEnabled = isCompressionEnabled(poolName);
				key = isCompressionEnabled ? getCompressionKey(key) : key;
				cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
				if (validityTime > 0) {
					cacheClient.setex(key.getBytes(StandardCharsets.UTF_8), bytes, validityTime);
				} else {
					cacheClient.set(key.getBytes(StandardCharsets.UTF_8), bytes);
				}
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while putting object to redis in pool:", e);
			} finally {
				if(cacheClient != null) {
					cacheClient.close();
				}
			}
		}
	}

	/**
	 * Reverses the deprecated setObject using the same suffix rule. Bytes that fail to deserialize
	 * cause the key to be deleted and null to be returned, and misses and connection errors also
	 * return null.
	 */
	@Deprecated
	public static Object getObject(String poolName, String keyName) {
		CacheClient cacheClient = null;
		// delete() adds the compression suffix itself, so keep the caller's key for it
		String originalKeyName = keyName;
		try {
			boolean isCompressionEnabled = isCompressionEnabled(poolName);
			keyName = isCompressionEnabled ? getCompressionKey(keyName) : keyName;
			cacheClient = getRedisConnection(poolName, keyName, CacheType.BASIC);
			byte[] bytes = cacheClient.get(keyName.getBytes(StandardCharsets.UTF_8));
			if (bytes == null) {
				return null;
			} else {
				try {
					return deserialize(bytes);
				} catch (Exception e) {
					RedisAPI.delete(poolName, originalKeyName);
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting object from redis in pool :{0}", e);
		} finally {
			if(cacheClient != null) {
				cacheClient.close();
			}
		}

		return null;
	}

	/**
	 * Java-serializes one object into a byte array. Null is rejected with IllegalArgumentException
	 * before any stream is opened, and stream failures are rethrown as IOException with context.
	 */
	@Deprecated
	private static byte[] serialize(Serializable value) throws IOException {
		if (value == null) {
			throw new IllegalArgumentException("null value can not be serialized");
		}
		ObjectOutputStream out = null;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		try {
			out = new ObjectOutputStream(byteArrayOutputStream);
			out.writeObject(value);
			return byteArrayOutputStream.toByteArray();
		} catch (IOException e) {
			throw new IOException("Exception: While Serializing Data ", e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					throw new IOException("Exception: While closing the output stream", e);
				}
			}
		}
	}

	/**
	 * Reads one object through SanitizedObjectInputStream. An InvalidClassException is logged,
	 * then rethrown as IOException like ClassNotFoundException and other IO errors, so callers
	 * handle a single exception type.
	 */
	@Deprecated
	private static Object deserialize(byte[] byteArray) throws IOException {
		if (byteArray == null) {
			throw new IllegalArgumentException("null value can not be deserialized");
		}
		ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
		ObjectInputStream inputStream = null;
		try {
			inputStream = new SanitizedObjectInputStream(byteArrayInputStream);
			return inputStream.readObject();
		} catch (InvalidClassException e) {
			LOGGER.log(Level.SEVERE, "Exception : Class name not defined in " + "SanitizedObjectInputStream {0}", e);
			throw new IOException("Exception: While Deserializing Data ", e);
		} catch (IOException e) {
			throw new IOException("Exception: While Deserializing Data ", e);
		} catch (ClassNotFoundException e) {
			throw new IOException("Exception: Class Not Found ", e);
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					throw new IOException("Exception: While closing the input stream", e);
				}
			}
		}
	}

	/**
	 * This method is used to check whether the field exists in the hash stored at the key.
	 * 
	 * @param poolName
	 *            - pool
	 * @param key
	 *            - key
	 * @param field
	 *            - field in the hash
	 * @throws Exception
	 *             -exception
	 * @return true or false
	 */
	public static boolean isKeyExistsInHashMap(String poolName, String key, String field) throws Exception {
		CacheClient cacheClient = null;
		try {
			boolean isKeyExists;
			long startTime = System.currentTimeMillis();
			// Compressed pools check the field under the suffixed key as bytes. Unlike most reads
			// here, failures are logged and then rethrown.
			if (isCompressionEnabled(poolName)) {
				key = getCompressionKey(key);
				cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
				isKeyExists = cacheClient.hexists(key.getBytes(StandardCharsets.UTF_8), field.getBytes(StandardCharsets.UTF_8));
			} else {
				cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
				isKeyExists = cacheClient.hexists(key, field);
			}
			LOGGER.log(Level.FINE, "Key exists in Map. status:{0} timetaken:{1}", new Object[] { isKeyExists, (System.currentTimeMillis() - startTime) });
			return isKeyExists;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while checking in Redis " + poolName + "\t for the key :: " + key, ex);
			throw ex;
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	/**
	 * Collects one JSON object per queried cluster. Sharded pools are queried for clusters 1 to
	 * getClusterCount of the pool's server category; e.g. three clusters are queried as 1, 2 and
	 * 3. Unsharded pools are queried for cluster 1 only. The helper turns most failures into an
	 * empty object, so each queried cluster normally adds one entry.
	 */
	public static JSONArray getPoolMemoryUsage(String poolName) {
		JSONArray response = new JSONArray();
		String serverCategory = RedisClusterManager.getServerCategory(poolName);
		if (RedisClusterManager.isShardingEnabled(poolName)) {
			for (int i = 1; i <= RedisClusterManager.getClusterCount(serverCategory); i++) {
				try {
					response.put(getPoolMemoryUsage(poolName, i));
				} catch (Exception ex) {
					LOGGER.log(Level.INFO, "Exception while collecting Redis Memory Usage for Pool {0} clusterNumber {1}", new Object[] { poolName, i });
				}
			}
		} else {
			try {
				response.put(getPoolMemoryUsage(poolName, 1));
			} catch (Exception ex) {
				LOGGER.log(Level.INFO, "Exception while collecting Redis Memory Usage for Pool {0} clusterNumber 1", new Object[] { poolName });
			}
		}
		return response;
	}

	/**
	 * Queries one cluster directly by number, bypassing key routing. Errors are logged with only
	 * their message, and the empty JSONObject created up front is returned.
	 */
	private static JSONObject getPoolMemoryUsage(String poolName, int shard) throws Exception {
		CacheClient cacheClient = null;
		JSONObject poolUsageObj = new JSONObject();
		try {
			cacheClient = ZSComponent.getCacheClient(poolName, shard, CacheType.BASIC);
			poolUsageObj = cacheClient.getPoolMemoryUsage();
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while scanning the memory usage for the poolname {0} {1}", new Object[] { poolName, ex.getMessage() });
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
		return poolUsageObj;
	}

	/**
	 * Returns the memoryUsage of the key
	 * 
	 * @param poolName
	 * @param key
	 * @return if the memoryUsage is not available -1
	 * @throws Exception
	 */
	public static long getMemoryUsage(String poolName, String key) throws Exception {
		// The connection is made outside the try, so routing and connection errors propagate,
		// while a failing memory query returns -1.
		CacheClient cacheClient = getRedisConnection(poolName, key, CacheType.BASIC);
		try {
			return cacheClient.getSpecificKeyMemoryUsage(key);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while getting memory usage in Redis ", ex);
			return -1;
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	/**
	 * Removes one occurrence of value, scanning from the head, because a count of 1 asks LREM for
	 * a single match from that end. Errors are logged despite the throws clause.
	 */
	public static void removeDataFromList(String poolName, String key, String value) throws Exception {
		CacheClient cacheClient = null;
		try {
			cacheClient = RedisAPI.getRedisConnection(poolName, key, CacheType.BASIC);
			cacheClient.lrem(key, 1L, value);
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while removing the value from Redis in pool " + poolName + " \t for key ::: " + key, ex);
		} finally {
			if (cacheClient != null) {
				cacheClient.close();
			}
		}
	}

	/**
	 * UTF-8 encodes each string in order. A null array gives an empty array rather than null, so
	 * the result can go straight into del or hget.
	 */
	private static byte[][] getByteArr(String... fields) {
		byte[][] byteFields = new byte[0][];
		if (fields != null) {
			byteFields = new byte[fields.length][];
			for (int i = 0; i < fields.length; i++) {
				byteFields[i] = fields[i].getBytes(StandardCharsets.UTF_8);
			}
		}
		return byteFields;
	}

	/**
	 * Does nothing when validity is 0 or below, which is how callers say no expiry. Otherwise it
	 * dispatches on the key's runtime type, so keys must be byte[] or String.
	 */
	private static void setCacheExpiry(CacheClient cacheClient, int cacheValidityTime, Object key) throws Exception {
		if (cacheValidityTime > 0) {
			if (key instanceof byte[]) {
				cacheClient.expire((byte[]) key, cacheValidityTime);
			} else {
				cacheClient.expire((String) key, cacheValidityTime);
			}
		}
	}

	/**
	 * Adds the suffix on every compression-aware path except delete's unsharded branch, which
	 * appends it itself; e.g. "doc:42" becomes "doc:42_cmp".
	 */
	private static String getCompressionKey(String key) {
		return key + COMPRESSION_SUFFIX;
	}
}
