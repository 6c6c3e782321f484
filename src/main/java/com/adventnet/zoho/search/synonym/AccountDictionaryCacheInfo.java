/*
 * Holds a DictionaryObject together with the version string recorded when it was cached, so a
 * reader can tell whether that copy is stale.
 */
package com.adventnet.zoho.search.synonym;

public class AccountDictionaryCacheInfo {

	private String cacheVersion;
	private DictionaryObject dictionary;

	public AccountDictionaryCacheInfo( String cacheVersion, DictionaryObject dictionary ) {
		this.cacheVersion = cacheVersion;
		this.dictionary = dictionary;
	}
	
	public DictionaryObject getDictionary() {
		return dictionary;
	}
	
	public String getCacheVersion() {
		return cacheVersion;
	}
	
}
