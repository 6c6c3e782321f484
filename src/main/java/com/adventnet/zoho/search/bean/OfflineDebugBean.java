/*
 * Declares read-only debug queries over offline stats, the parser collector, services, change
 * types, modules and append UUIDs. Each query returns a JSONObject.
 */
package com.adventnet.zoho.search.bean;

import java.util.List;

import org.json.JSONObject;

public interface OfflineDebugBean {

	/**
	 * Unlike the parser collector query below, this one declares no checked exception. isOrderKept
	 * is passed in by the caller.
	 */
	JSONObject getParamAndValuesFromOfflineStatsInfo(String opType, String group, String queueName, String accId,
			 List<String> orgList, boolean isOrderKept, String txnId);

	JSONObject getParamAndValuesFromParserCollector(String opType, String queueName, String accId, String moduleName, String table, List<String> orgList, String txnId) throws Exception;

	JSONObject showServices(String group);

	JSONObject showChangeTypesInfo(String queue, String table);

	JSONObject showModulesInfo(String queue, String table, String accId);

	JSONObject showAppendUUIDs(String queueName, String accId, String moduleName, String table);

	
}
