/*
 * A JTA transaction callback that writes an account's Lucene version to the Redis cache, with a
 * 7-day validity, only after the transaction commits.
 */
package com.adventnet.zoho.search.mgmt;

import com.adventnet.zoho.search.util.LuceneVersionInfoRedisUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;

import javax.transaction.Status;
import javax.transaction.Synchronization;

public class LuceneVersionSynchronizer implements Synchronization {
	String serviceName;
	String storeName;
	String version;
	int clientType;

	public LuceneVersionSynchronizer(String serviceName, String storeName, int clientType, String version) {
		this.serviceName = serviceName;
		this.storeName = storeName;
		this.clientType = clientType;
		this.version = version;
	}

	/**
	 * Nothing has to happen before the transaction completes.
	 */
	public void beforeCompletion() {
	}

	public void afterCompletion(int status) {
		// On rollback or any other outcome the cache is left untouched, so it never shows a
		// version the database did not keep.
		if (status == Status.STATUS_COMMITTED) {
			LuceneVersionInfoRedisUtil.setVersion(serviceName, storeName, clientType, version, SearchGridConstants.cacheValidityTime_7Days);
		}
	}
}
