/*
 * Declares inverse-index migration scheduling per service and account id. Enable and disable calls
 * return a String. Checks return booleans. Status updates use the enum nested in
 * InverseIndexMigrationUtil. Scheduled work is listed as InverseIndexMigrationObject entries.
 */
package com.adventnet.zoho.search.bean;

import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationObject;
import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationUtil;

import java.util.ArrayList;

public interface InverseIndexMigrationBean {

	/**
	 * Returns a String, not void, and takes a wid and a queue name in addition to the account.
	 */
	public String enableInverseIndexing(String storeServiceName, String accountId, String wid, String queueName) throws Exception;

	public String disableInverseIndexing(String storeServiceName, String accountId, String wid, String queueName) throws Exception;

	public boolean isAccountScheduledForInverseIndexing(String storeServiceName, String accountId) throws Exception;

	/**
	 * Returns a boolean that callers can use to decide whether another attempt goes ahead.
	 */
	public boolean checkAndUpdateRetryCount(String storeServiceName, String accountId) throws Exception;
	
	/**
	 * This is keyed by a processId and an account id, not by a store service name like the rest of
	 * this interface.
	 */
	public void updateInverseIndexMigrationStats(String processId, String accountId, InverseIndexMigrationUtil.INVERSE_INDEX_MIGRATION_STATUS status) throws Exception;

	public void removeInverseIndexMigrationData(String storeServiceName, String accountId) throws Exception;

	public ArrayList<InverseIndexMigrationObject> getScheduledAccountsForInverse() throws Exception;

	public boolean isAccountEnabledForInverseIndex(String storeServiceName, String accountId) throws Exception;
	
	public void addFromInverseStoreNameDetails(String storeServiceName, String tableName, String uuid, String queueName) throws Exception;

	public void removeFromInverseStoreNameDetails(String storeServiceName, String accountId) throws Exception;

}
