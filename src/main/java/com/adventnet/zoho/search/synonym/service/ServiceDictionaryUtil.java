/*
 * Keeps one synonym dictionary per service in a static map. loadProperties fills the map by
 * running the uni, bi and set loaders in that order, and each loader gets or creates the
 * dictionary for the service named by its file prefix. optimizeTrie then drops any service over
 * the entry limit and optimizes the trie of each remaining one. getDictionary reads the same map.
 */
package com.adventnet.zoho.search.synonym.service;

import com.adventnet.zoho.search.synonym.DictionaryObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServiceDictionaryUtil {

	private static final Logger LOGGER = Logger.getLogger(ServiceSynonymLoader.class.getName());

	private static Map<String, DictionaryObject> serviceVsDictionaryMap = new HashMap<>();
	
	public static void loadProperties() {
		ServiceUniSynonymLoader uniSynonymLoader = new ServiceUniSynonymLoader();
		uniSynonymLoader.loadSynonymData();

		ServiceBiSynonymLoader biSynonymLoader = new ServiceBiSynonymLoader();
		biSynonymLoader.loadSynonymData();

		ServiceSynonymSetLoader synonymSetLoader = new ServiceSynonymSetLoader();
		synonymSetLoader.loadSynonymData();
		
		// This runs after all three loaders so that the size check counts entries of every type.
		optimizeTrie();

		LOGGER.log(Level.INFO, "== Synonym config loaded successfully == ");
	}

	private static void optimizeTrie() {
		List<String> maxEntryServiceList = new ArrayList<>();
		for (Iterator<String> iterator = serviceVsDictionaryMap.keySet().iterator(); iterator.hasNext();) {
			String service = iterator.next();
			DictionaryObject dictionary = serviceVsDictionaryMap.get(service);
			int entrySize = dictionary.getSynonymSize();
			
			// The limit is inclusive: 20000 entries are kept and 20001 are removed. If optimize
			// returns false, the dictionary stays in the map but its load flag is not set.
			int allowedCount = 20000;
			if (entrySize <= allowedCount) {
				if (dictionary.getDataTrieHolder().optimize()) {
					dictionary.getDataTrieHolder().setLoad(true);
				}
			} else {
				LOGGER.log(Level.SEVERE, "== Synonym entry size is greater than maximum limit == Service: {0} , Entries: {1}, AllowedLimit: {2}", new Object[] {service, entrySize, allowedCount} );
				maxEntryServiceList.add(service);
			}
		}
		
		if (maxEntryServiceList.size() > 0) {
			// Keys are removed after the loop because removing them while iterating keySet would
			// throw ConcurrentModificationException.
			serviceVsDictionaryMap.keySet().removeAll(maxEntryServiceList);
		}
	}
	
	/**
	 * Gets the service's dictionary, creating and registering an empty one on first use, so files
	 * for the same service share one dictionary.
	 */
	public static DictionaryObject getDictionaryToPopulate(String serviceName) {
		DictionaryObject dictionary = getDictionary(serviceName);
		if (dictionary == null) {
			dictionary = new DictionaryObject();
			serviceVsDictionaryMap.put(serviceName, dictionary);
		}
		return dictionary;
	}
	
	/**
	 * Returns null for an unknown service or one removed for being too large.
	 */
	public static DictionaryObject getDictionary(String serviceName) {
		return serviceVsDictionaryMap.get(serviceName);
	}

}
