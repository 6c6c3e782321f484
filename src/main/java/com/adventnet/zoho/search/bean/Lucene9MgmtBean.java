/*
 * Declares per-account upgrade and vectorization flags and schedules, keyed by store service name
 * and store name. Many methods take an int setting from the caller instead of reading it
 * themselves. Schedule entries can be added, checked, updated and deleted. The class also declares
 * queries that return a JSONObject of accounts or long counts.
 */
package com.adventnet.zoho.search.bean;

import org.json.JSONObject;

public interface Lucene9MgmtBean {

	/**
	 * Single-account form. The overload below adds a reindexFlow boolean.
	 */
	public void enableLucene9ForStoreName(String storeServiceName, String storeName, int enableLucene9ForSingle) throws Exception;

	public void enableLucene9ForStoreName(String storeServiceName, String storeName, int enableLucene9ForAll, boolean reindexFlow) throws Exception;

	public void disableLucene9ForStoreName(String storeServiceName, String storeName, int enableLucene9ForAll) throws Exception;

	/**
	 * Returns a boolean, so a caller can tell whether the entry was added.
	 */
	public boolean addLuceneUpgradeScheduleEntry(String storeServiceName, String storeName, boolean isIncrReindex, boolean hardRetry) throws Exception;

	public boolean isLuceneUpgradeScheduled(String storeServiceName, String storeName, int enableLucene9ForSingle) throws Exception;

	public boolean isVectorUpgradeScheduled(String storeServiceName, String storeName) throws Exception;

	public boolean isFullReindexStartedForVectorScheduledAccount(String storeServiceName, String storeName) throws Exception;

	/**
	 * Argument order differs from the other checks here: the int setting comes first, before the
	 * service and store names. Mixing up the order will not fail to compile if ints are swapped
	 * with other ints.
	 */
	public boolean isLucene9EnabledStoreName(int enableLucene9ForAll, String storeServiceName, String storeName) throws Exception;

	public boolean isVectorizationEnabledStoreName(String storeServiceName, String storeName, int enableLucene9Vector) throws Exception;

	/**
	 * Takes two separate int settings, for the single-account case and the all-accounts case.
	 * Results are grouped into one JSONObject.
	 */
	public JSONObject getLuceneUpgradedStoreNames(String storeServiceName, int enableLucene9ForSingle, int enableLucene9ForAll) throws Exception;

	public void deleteLuceneUpgradeSchedule(String storeServiceName, String storeName) throws Exception;

	/**
	 * The boolean value is written as passed, so the same call can set the flag or clear it.
	 */
	public void updateFullReindexStartedForScheduledAccounts(String storeServiceName, String storeName, boolean value) throws Exception;

	public JSONObject getLucene9TableRow(String storeServiceName, String storeName, String tableName) throws Exception;

	/**
	 * Returns a long count for the service, not a list of accounts.
	 */
	public long vectorInParentServiceEnabledAccountsCount(String storeServiceName) throws Exception;

	public long vectorReindexScheduledAccountsCount(String storeServiceName) throws Exception;

}
