/*
 * Keeps up to 50 account dictionaries in a local Guava cache, keyed by the scope's cache key. A
 * version token for each key is kept in the Redis pool "synonym_pool" under "version_" plus the
 * key. Adding a dictionary reuses the Redis version, or creates and stores one from
 * System.nanoTime() when it is missing. Reading returns the cached dictionary only while its
 * version still equals the one in Redis. So removing or changing the Redis version makes every
 * process drop its local copy on its next read.
 */
package com.adventnet.zoho.search.synonym;

import com.adventnet.zoho.search.util.RedisAPI;
import com.adventnet.zoho.search.util.ScopeInfo;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;

public class AccountDictionaryUtil {

	/**
	 * Guava evicts entries once more than 50 keys are held; an evicted account misses and gets
	 * null, the same as one never added.
	 */
	private static Cache<String, AccountDictionaryCacheInfo> accountVsDictionaryCache = CacheBuilder.newBuilder().maximumSize(50).build();

	public static void addDictionaryInCache(ScopeInfo scopeInfo, DictionaryObject dictionaryObject) throws Exception {
		String version = getVersionFromRedis(scopeInfo.getCacheKey());
		// A blank version is treated like a missing one and replaced, so a cached entry never
		// carries an empty version.
		if(version == null || version.trim().isEmpty())
		{
			version = "" + System.nanoTime();
			RedisAPI.putData("synonym_pool", "version_" + scopeInfo.getCacheKey(), version);
		}
		AccountDictionaryCacheInfo accountDictionaryCacheInfo = new AccountDictionaryCacheInfo(version, dictionaryObject);
		accountVsDictionaryCache.put(scopeInfo.getCacheKey(), accountDictionaryCacheInfo);
	}

	public static DictionaryObject getDictionaryFromCache(ScopeInfo scopeInfo) {
		AccountDictionaryCacheInfo dictionaryInfo = accountVsDictionaryCache.getIfPresent(scopeInfo.getCacheKey());
		if(dictionaryInfo != null) {
			String version = dictionaryInfo.getCacheVersion();
			String versionFromRedis = getVersionFromRedis(scopeInfo.getCacheKey());
			
			// A missing or blank Redis version counts as a mismatch. The local entry is dropped
			// and null is returned, so the caller must rebuild and add the dictionary again.
			if(versionFromRedis != null && !versionFromRedis.trim().isEmpty() && version.equals(versionFromRedis))
			{
				return dictionaryInfo.getDictionary();
			}
			else
			{
				invalidateKey(scopeInfo.getCacheKey());
			}
		}
		return null;
	}
	
	private static void deleteDictionaryFromCache( ScopeInfo scopeInfo ) throws Exception  {
		// The Redis version is removed before the local entry. Other processes holding this key
		// then fail the version check on their next read.
		RedisAPI.delete( "synonym_pool", "version_" + scopeInfo.getCacheKey() );
		invalidateKey( scopeInfo.getCacheKey() ); 
	}

	private static void invalidateKey( String storeName ) {
		accountVsDictionaryCache.invalidate( storeName );
	}

	private static String getVersionFromRedis( String cacheKey ) {
		return RedisAPI.getData( "synonym_pool", "version_" + cacheKey );
	}
	
	public static void deleteSynonymDataFromRedis( ScopeInfo scopeInfo ) throws Exception
	{
		// Trie-enabled stores keep only a version token in Redis. Other stores keep their synonym
		// data under a separate "kv_" key, which is deleted instead.
		boolean isTrieEnabledAccount = SearchGridUtil.isTrieEnabledSynonymAccount( scopeInfo.getStoreName() );
		if( isTrieEnabledAccount )
		{
			deleteDictionaryFromCache( scopeInfo );
		}
		else
		{
			String redisKey = "kv_"+scopeInfo.getCacheKey();
			RedisAPI.delete( "synonym_pool", redisKey );
		}
	}
}
