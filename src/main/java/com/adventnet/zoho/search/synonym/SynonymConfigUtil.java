/*
 * Provides checks used when synonyms are added or changed: existence by normalized key or by id,
 * duplicate values within a synonym, the expansion limit, and pulling keys out of input JSON. It
 * also reads a synonym JSON array from a file. It checks that a service is a known non-connector
 * service with account-level synonyms before returning its store name. Synonym data problems raise
 * SynonymException; service and store validation raises a plain Exception.
 */
package com.adventnet.zoho.search.synonym;

import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SynonymConfigUtil {

	private static final Logger LOGGER = Logger.getLogger(SynonymConfigUtil.class.getName());

	protected static boolean isSynonymExists(String key, int type, SynonymDataHolder synonymDataHolder) {

		Map<String, Set<Integer>> synonymKeyVsTypeMap = synonymDataHolder.getSynonymKeyVsTypeMap();
		// Keys are trimmed and lower-cased before lookup, so " TV " and "tv" count as the same
		// key.
		String originalKey = key.trim().toLowerCase();
		if(synonymKeyVsTypeMap.containsKey(originalKey)) {
			return true;
		}
		return false;
	}

	public static Synonym getSynonym( long synonymId, SynonymDataHolder synonymDataHolder ) throws SynonymException {
		Map<Long, Synonym> synonymIdVsInfoMap = synonymDataHolder.getSynonymIdVsInfoMap();
		if(synonymIdVsInfoMap.containsKey(synonymId)) {
			Synonym synonym = synonymIdVsInfoMap.get(synonymId);
			return synonym;
		} else {
			// An unknown id raises INVALID_SYNONYM_ID instead of returning null.
			throw new SynonymException(SynonymException.ErrorType.INVALID_SYNONYM_ID);
		}
	}

	public static boolean isSynonymExists( long synonymId, SynonymDataHolder synonymDataHolder ) {
		Map<Long, Synonym> synonymIdVsInfoMap = synonymDataHolder.getSynonymIdVsInfoMap();
		if(synonymIdVsInfoMap.containsKey(synonymId)) {
			return true;
		}
		return false;
	}

	public static boolean isDuplicateEntry( Synonym synonym, String value ) throws SynonymException {
		return isDuplicateEntry(synonym, new String[] {value}, null);
	}

	/**
	 * Every clash between a value and an existing entry value, compared case-insensitively, is
	 * collected before one DUPLICATE_VALUE exception is thrown, so the method never returns true.
	 * valueSet receives the trimmed, lower-cased value once for each entry it does not match. With
	 * an empty synonym, valueSet gets nothing.
	 */
	public static boolean isDuplicateEntry( Synonym synonym, String[] values, Set<String> valueSet ) throws SynonymException {
		SynonymError synonymError = new SynonymError();
		Map<Long, SynonymEntry> entryMap = synonym.getEntryIdVsInfoMap();
		for(String value : values) {
			Iterator<Long> iterator = entryMap.keySet().iterator();
			while(iterator.hasNext()) {
				long entryId = iterator.next();
				SynonymEntry entry = entryMap.get(entryId);
				if(entry.getValue().equalsIgnoreCase(value)) {
					synonymError.add(value);
				} else {
					if(valueSet != null) {
						valueSet.add(value.trim().toLowerCase());
					}
				}
			}
		}
		if(synonymError.containsError()) {
			throw new SynonymException(SynonymException.ErrorType.DUPLICATE_VALUE, synonymError);
		}
		return false;
	}

	public static boolean isExpansionLimitReached(int entrySize) {
		// The limit is exclusive: with EXPANSION_LIMIT 10, a size of 10 passes and 11 reaches the
		// limit.
		if(entrySize > SynonymConstants.EXPANSION_LIMIT) {
			return true;
		}
		return false;
	}

	public static String[] getSynonymKeys(JSONArray inputArray) {
		List<String> keyList = new ArrayList<>();
		for(int i=0; i<inputArray.length(); i++) {
			JSONObject jsonObject = inputArray.getJSONObject(i);
			// Reading "t" through a string accepts both a number and a numeric string. A
			// non-numeric value throws NumberFormatException.
			int type = Integer.valueOf("" + jsonObject.get("t"));
			if(SynonymType.isValidType(type)) {
				// SET synonyms have no key and add nothing. Other valid types add "k", trimmed and
				// lower-cased, when it is present.
				if(type != SynonymType.SET.getId()) {
					if(jsonObject.has("k")) {
						String key = jsonObject.getString("k");
						keyList.add(key.trim().toLowerCase());
					}
				}
			}
		}
		return keyList.toArray(new String[0]);
	}

	public static JSONArray getSynonymFromFile(File jsonFile) throws Exception {
			// The file must hold a top-level JSON array. Any read or parse error is logged and
			// rethrown, and the reader is closed either way.
			try (BufferedReader br = new BufferedReader( new FileReader(jsonFile) )) {
			   //Parse and validate input Synonyms JSON from file
				JSONTokener jsonTokener = new JSONTokener(br);
				JSONArray jsonArray = new JSONArray(jsonTokener);
				return jsonArray;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while loading synonyms {0}", ex);
			throw ex;
		}
	}
	
	public static String validateAndGetStoreName(String service, String storeName) throws Exception{
		
		// Connector services are rejected before the service-list check.
		if(IndexConfigManager.isConnector(service))
		{
			throw new Exception("Invalid service: " + service);
		}
		if( service == null || service.trim().isEmpty() || !SearchGridUtil.getServicesList().contains(service))
		{
			LOGGER.log(Level.SEVERE, "Invalid service. Service : {0}", new Object[] { service });
			throw new Exception("Invalid service: " + service);
		}
		ServiceSynonymType synonymType = IndexConfigManager.getSynonymType(service);
		// A store name is returned only for services whose type includes the account level.
		// SERVICE_ACCOUNT passes, for example, while GLOBAL_SERVICE is rejected.
		if(ServiceSynonymType.isAccountLevelSynonym(synonymType))
		{
			if( storeName == null || storeName.trim().isEmpty()) 
			{
				LOGGER.log(Level.SEVERE, "Storename is null/empty. Storename : {0}", new Object[] { storeName });
				throw new Exception("Invalid store name: " + storeName);
			} 
			else 
			{
				return storeName;
			}
		} 
		else 
		{
			throw new Exception("Invalid synonym type for the service: " + service);
		}
	}
}
