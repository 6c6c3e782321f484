/*
 * Stand-in for the cache client's mode: BASIC runs each command at once, PIPELINE queues the
 * commands in a Redis pipeline and TRANSACTION in a MULTI/EXEC block until exec(). Jedis does the work.
 */
package com.adventnet.zoho.search.cache.object;

public enum CacheType {
	BASIC,
	PIPELINE,
	TRANSACTION
}
