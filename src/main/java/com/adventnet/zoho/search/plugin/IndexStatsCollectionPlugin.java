/*
 * Single accessor returning a StatsCollectionHandler to callers.
 */
package com.adventnet.zoho.search.plugin;

import com.adventnet.zoho.search.analytics.StatsCollectionHandler;

public interface IndexStatsCollectionPlugin {
    
    StatsCollectionHandler getStatsCollectionImpl();
}
