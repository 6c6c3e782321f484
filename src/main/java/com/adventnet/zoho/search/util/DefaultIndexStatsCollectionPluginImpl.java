package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.analytics.StatsCollectionHandler;
import com.adventnet.zoho.search.analytics.StatsCollectionImpl;
import com.adventnet.zoho.search.plugin.IndexStatsCollectionPlugin;

/**
 * This is a default implementation to support the basic standalone widgets service
 * 
 * 
 */
public class DefaultIndexStatsCollectionPluginImpl implements
		IndexStatsCollectionPlugin {

	/**
	 * Returns a new StatsCollectionImpl on each call; no instance is shared.
	 */
	@Override
	public StatsCollectionHandler getStatsCollectionImpl() {
		return new StatsCollectionImpl();
	}

}
