/*
 * Stand-in for the search grid's cache client (sharded Redis clusters in production). Jedis does
 * the work on one Redis server, the settings redis.host and redis.port (redis.password and
 * redis.timeout if set); each cache pool uses the Redis database number given to init for it
 * (database 0 when none was given). A client of type PIPELINE or TRANSACTION queues its commands
 * in a Jedis pipeline or MULTI block and returns their replies from exec(); the commands
 * themselves then return null or 0. A server category exists when it is "default" or named in
 * redis.categories; each has redis.shards.<category> shards (default 1), all on the one server.
 */
package com.adventnet.zoho.search.cache.handler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

import com.adventnet.zoho.search.cache.object.CacheType;
import com.zoho.conf.Configuration;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;
import redis.clients.jedis.Pipeline;
import redis.clients.jedis.PipeliningBase;
import redis.clients.jedis.Transaction;
import redis.clients.jedis.params.SetParams;

public class CacheClient {

	private static final Logger LOGGER = Logger.getLogger(CacheClient.class.getName());

	private static final Map<String, Integer> POOL_DATABASES = new ConcurrentHashMap<>();

	private static final Map<Integer, JedisPool> JEDIS_POOLS = new ConcurrentHashMap<>();

	private final int database;

	private final CacheType cacheType;

	private Jedis jedis;

	private PipeliningBase queue;

	public CacheClient(String poolName, int shard, CacheType cacheType) {
		this.database = poolName == null ? 0 : POOL_DATABASES.getOrDefault(poolName, 0);
		this.cacheType = cacheType == null ? CacheType.BASIC : cacheType;
	}

	public void init(String serverCategory, String poolName, int database) {
		POOL_DATABASES.put(poolName, database);
		LOGGER.log(Level.INFO, "Cache pool {0} of category {1} uses Redis database {2}", new Object[]{poolName, serverCategory, database});
	}

	public boolean isCategoryExists(String serverCategory) {
		if ("default".equals(serverCategory)) {
			return true;
		}
		return Arrays.asList(Configuration.getString("redis.categories", "").split(",")).contains(serverCategory);
	}

	public int getMaxShard(String serverCategory) {
		return Configuration.getInteger("redis.shards." + serverCategory, 1);
	}

	private Jedis jedis() {
		if (jedis == null) {
			JedisPool pool = JEDIS_POOLS.computeIfAbsent(database, db -> new JedisPool(new JedisPoolConfig(), Configuration.getString("redis.host", "localhost"),
					Configuration.getInteger("redis.port", 6379), Configuration.getInteger("redis.timeout", 2000), Configuration.getString("redis.password"), db));
			jedis = pool.getResource();
			if (cacheType == CacheType.PIPELINE) {
				queue = jedis.pipelined();
			} else if (cacheType == CacheType.TRANSACTION) {
				queue = jedis.multi();
			}
		}
		return jedis;
	}

	private PipeliningBase queue() {
		jedis();
		return queue;
	}

	public List<Object> exec() {
		PipeliningBase commands = queue();
		if (commands instanceof Pipeline) {
			return ((Pipeline) commands).syncAndReturnAll();
		}
		if (commands instanceof Transaction) {
			List<Object> replies = ((Transaction) commands).exec();
			queue = jedis.multi();
			return replies;
		}
		return new ArrayList<>();
	}

	public void close() {
		if (jedis != null) {
			try {
				if (queue instanceof Transaction) {
					((Transaction) queue).close();
				} else if (queue instanceof Pipeline) {
					((Pipeline) queue).close();
				}
			} finally {
				jedis.close();
				jedis = null;
				queue = null;
			}
		}
	}

	public String ping() {
		return jedis().ping();
	}

	public String get(String key) {
		if (queue() != null) {
			queue.get(key);
			return null;
		}
		return jedis.get(key);
	}

	public byte[] get(byte[] key) {
		if (queue() != null) {
			queue.get(key);
			return null;
		}
		return jedis.get(key);
	}

	public String set(String key, String value) {
		if (queue() != null) {
			queue.set(key, value);
			return null;
		}
		return jedis.set(key, value);
	}

	public String set(byte[] key, byte[] value) {
		if (queue() != null) {
			queue.set(key, value);
			return null;
		}
		return jedis.set(key, value);
	}

	/**
	 * SET with an expiry in milliseconds, only when the key is absent if onlyIfAbsent; the reply
	 * is null when it was not set.
	 */
	public String set(String key, String value, int expiryInMillis, boolean onlyIfAbsent) {
		SetParams params = SetParams.setParams().px(expiryInMillis);
		if (onlyIfAbsent) {
			params.nx();
		}
		if (queue() != null) {
			queue.set(key, value, params);
			return null;
		}
		return jedis.set(key, value, params);
	}

	public String setex(String key, String value, int seconds) {
		if (queue() != null) {
			queue.setex(key, seconds, value);
			return null;
		}
		return jedis.setex(key, seconds, value);
	}

	public String setex(byte[] key, byte[] value, int seconds) {
		if (queue() != null) {
			queue.setex(key, seconds, value);
			return null;
		}
		return jedis.setex(key, seconds, value);
	}

	public Long setnx(String key, String value) {
		if (queue() != null) {
			queue.setnx(key, value);
			return null;
		}
		return jedis.setnx(key, value);
	}

	public Long setnx(byte[] key, byte[] value) {
		if (queue() != null) {
			queue.setnx(key, value);
			return null;
		}
		return jedis.setnx(key, value);
	}

	public long del(String... keys) {
		if (queue() != null) {
			queue.del(keys);
			return 0;
		}
		return jedis.del(keys);
	}

	public long del(byte[]... keys) {
		if (queue() != null) {
			queue.del(keys);
			return 0;
		}
		return jedis.del(keys);
	}

	public boolean exists(String key) {
		if (queue() != null) {
			queue.exists(key);
			return false;
		}
		return jedis.exists(key);
	}

	public boolean exists(byte[] key) {
		if (queue() != null) {
			queue.exists(key);
			return false;
		}
		return jedis.exists(key);
	}

	public long expire(String key, int seconds) {
		if (queue() != null) {
			queue.expire(key, seconds);
			return 0;
		}
		return jedis.expire(key, seconds);
	}

	public long expire(byte[] key, int seconds) {
		if (queue() != null) {
			queue.expire(key, seconds);
			return 0;
		}
		return jedis.expire(key, seconds);
	}

	public Set<String> keys(String pattern) {
		return jedis().keys(pattern);
	}

	public String hget(String key, String field) {
		if (queue() != null) {
			queue.hget(key, field);
			return null;
		}
		return jedis.hget(key, field);
	}

	public byte[] hget(byte[] key, byte[] field) {
		if (queue() != null) {
			queue.hget(key, field);
			return null;
		}
		return jedis.hget(key, field);
	}

	public List<String> hget(String key, String... fields) {
		if (queue() != null) {
			queue.hmget(key, fields);
			return null;
		}
		return jedis.hmget(key, fields);
	}

	public List<byte[]> hget(byte[] key, byte[]... fields) {
		if (queue() != null) {
			queue.hmget(key, fields);
			return null;
		}
		return jedis.hmget(key, fields);
	}

	public Map<String, String> hgetAll(String key) {
		if (queue() != null) {
			queue.hgetAll(key);
			return null;
		}
		// A HashMap, as the callers cast it (Jedis answers an empty hash with an immutable map).
		return new HashMap<>(jedis.hgetAll(key));
	}

	public Map<byte[], byte[]> hgetAll(byte[] key) {
		if (queue() != null) {
			queue.hgetAll(key);
			return null;
		}
		return jedis.hgetAll(key);
	}

	public long hset(String key, String field, String value) {
		if (queue() != null) {
			queue.hset(key, field, value);
			return 0;
		}
		return jedis.hset(key, field, value);
	}

	public long hset(byte[] key, byte[] field, byte[] value) {
		if (queue() != null) {
			queue.hset(key, field, value);
			return 0;
		}
		return jedis.hset(key, field, value);
	}

	public long hset(String key, Map<String, String> values) {
		if (queue() != null) {
			queue.hset(key, values);
			return 0;
		}
		return jedis.hset(key, values);
	}

	public long hset(byte[] key, Map<byte[], byte[]> values) {
		if (queue() != null) {
			queue.hset(key, values);
			return 0;
		}
		return jedis.hset(key, values);
	}

	public long hsetnx(String key, String field, String value) {
		if (queue() != null) {
			queue.hsetnx(key, field, value);
			return 0;
		}
		return jedis.hsetnx(key, field, value);
	}

	public long hdel(String key, String... fields) {
		if (queue() != null) {
			queue.hdel(key, fields);
			return 0;
		}
		return jedis.hdel(key, fields);
	}

	public long hdel(byte[] key, byte[]... fields) {
		if (queue() != null) {
			queue.hdel(key, fields);
			return 0;
		}
		return jedis.hdel(key, fields);
	}

	public boolean hexists(String key, String field) {
		if (queue() != null) {
			queue.hexists(key, field);
			return false;
		}
		return jedis.hexists(key, field);
	}

	public boolean hexists(byte[] key, byte[] field) {
		if (queue() != null) {
			queue.hexists(key, field);
			return false;
		}
		return jedis.hexists(key, field);
	}

	public long hincrBy(String key, String field, long value) {
		if (queue() != null) {
			queue.hincrBy(key, field, value);
			return 0;
		}
		return jedis.hincrBy(key, field, value);
	}

	public Collection<String> hkeys(String key) {
		return jedis().hkeys(key);
	}

	public long hlen(String key) {
		return jedis().hlen(key);
	}

	public void sset(String key, String[] members) {
		if (queue() != null) {
			queue.sadd(key, members);
			return;
		}
		jedis.sadd(key, members);
	}

	public long sdel(String key, String[] members) {
		if (queue() != null) {
			queue.srem(key, members);
			return 0;
		}
		return jedis.srem(key, members);
	}

	public boolean sexists(String key, String member) {
		if (queue() != null) {
			queue.sismember(key, member);
			return false;
		}
		return jedis.sismember(key, member);
	}

	public long lpush(String key, String value) {
		if (queue() != null) {
			queue.lpush(key, value);
			return 0;
		}
		return jedis.lpush(key, value);
	}

	public long llen(String key) {
		return jedis().llen(key);
	}

	public List<String> lrange(String key, long start, long end) {
		return jedis().lrange(key, start, end);
	}

	public long lrem(String key, long count, String value) {
		if (queue() != null) {
			queue.lrem(key, count, value);
			return 0;
		}
		return jedis.lrem(key, count, value);
	}

	public String ltrim(String key, int start, int end) {
		if (queue() != null) {
			queue.ltrim(key, start, end);
			return null;
		}
		return jedis.ltrim(key, start, end);
	}

	/**
	 * Bytes of memory the key and its value take, -1 when the key does not exist.
	 */
	public long getSpecificKeyMemoryUsage(String key) {
		Long usage = jedis().memoryUsage(key);
		return usage == null ? -1 : usage;
	}

	/**
	 * The memory section of the server's INFO reply, with the database and its key count.
	 */
	public JSONObject getPoolMemoryUsage() {
		JSONObject usage = new JSONObject();
		for (String line : jedis().info("memory").split("\r?\n")) {
			int colon = line.indexOf(':');
			if (colon > 0 && !line.startsWith("#")) {
				usage.put(line.substring(0, colon), line.substring(colon + 1));
			}
		}
		usage.put("db", database);
		usage.put("keys", jedis.dbSize());
		return usage;
	}
}
