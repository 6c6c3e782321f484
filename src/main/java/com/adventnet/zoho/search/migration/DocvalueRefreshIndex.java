/*
 * Variant of RefreshIndex that records a refreshed store by adding its name to the
 * DOCVALUE_REFRESHED_ACCOUNTS Redis set under the service name.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.zoho.search.util.FrameworkRedisUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class DocvalueRefreshIndex extends RefreshIndex {
	private static final Logger LOGGER = Logger.getLogger(DocvalueRefreshIndex.class.getName());

	public DocvalueRefreshIndex(int clientType) {
		super(clientType);
	}

	@Override
	protected void addRefreshIndexStatusToRedis(String serviceName, String storeName) {
		LOGGER.log(Level.INFO, "Adding storeName  ====== {0}  ===  to redis ", storeName);
		// Redis errors are logged and not rethrown, so a failed write never reaches the refresh
		// caller.
		try {
			FrameworkRedisUtil.addToSet(FrameworkRedisUtil.FrameWorkGroups.DOCVALUE_REFRESHED_ACCOUNTS, serviceName,
					storeName);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while adding refresh status to redis for storename == " + storeName, e);
		}

	}
}
