/*
 * Callback contract for recording one indexing run's outcome: counts, ignorable error codes, start
 * time, notify ids and content latency.
 */
package com.adventnet.zoho.search.analytics;

import com.adventnet.zoho.search.index.IndexLatencyObject;

import java.util.HashMap;
import java.util.List;

public interface StatsCollectionHandler {

    public void collectIndexStats(String serviceName, String storeName, String moduleId, int indexTaskType, HashMap<Integer, Integer> errorsForIgnore, long startTime, int indexedCount, int failedCount, List<Long> notifyid, IndexLatencyObject contentLatency);
}
