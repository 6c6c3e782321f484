/*
 * Holds three raw HashMaps named as API key to services, name to API key and API key to name, set
 * together at construction and then read or replaced one at a time through getters and setters.
 */
package com.adventnet.zoho.search.mgmt;

import java.util.HashMap;

/**
 * Class containing mapping
 * between API key and list of services it has access to
 *
 */
public class APIKeyInfo {

	private HashMap apiKeyVsServicesMap;
	private HashMap nameVsApiKeyMap;
	private HashMap apiKeyVsNameMap;

	/**
	 * Keeps the caller's map objects themselves, not copies, so changes made through either
	 * reference are seen by both; a null argument leaves that field null.
	 */
	public APIKeyInfo(HashMap apiKeyVsServicesMap, HashMap nameVsApiKeyMap, HashMap apiKeyVsNameMap) {
		this.apiKeyVsServicesMap = new HashMap();;
		this.nameVsApiKeyMap     = new HashMap();
		this.apiKeyVsNameMap     = new HashMap();
		this.apiKeyVsServicesMap = apiKeyVsServicesMap;
		this.nameVsApiKeyMap     = nameVsApiKeyMap;
		this.apiKeyVsNameMap     = apiKeyVsNameMap;
	}

	/**
	 * Returns the live map, so callers can change this object's contents directly.
	 */
	public HashMap getApiKeyVsServicesMap() {
		return this.apiKeyVsServicesMap;
	}

	public void setApiKeyVsServicesMap(HashMap apiKeyVsServicesMap) {
		this.apiKeyVsServicesMap = apiKeyVsServicesMap;
	}

	public HashMap getNameVsApiKeyMap() {
		return this.nameVsApiKeyMap;
	}

	public void setNameVsApiKeyMap(HashMap nameVsApiKeyMap) {
		this.nameVsApiKeyMap = nameVsApiKeyMap;
	}

	public HashMap getApiKeyVsNameMap() {
		return this.apiKeyVsNameMap;
	}

	public void setApiKeyVsNameMap(HashMap apiKeyVsNameMap) {
		this.apiKeyVsNameMap = apiKeyVsNameMap;
	}
}
