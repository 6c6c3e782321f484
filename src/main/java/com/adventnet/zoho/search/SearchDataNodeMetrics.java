/*
 * Keeps the latest reported search request count for each data node IP in a shared concurrent map,
 * so other code can read current load per node.
 */
package com.adventnet.zoho.search;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class SearchDataNodeMetrics {
    private static ConcurrentHashMap <String, DataNodeMetrics> dataNodeIPvsDataNodeMetrics = new ConcurrentHashMap<>();

    public static void setDFSState(String datanodeIP, JSONObject dataNodeMetrics)
    {
        // computeIfAbsent creates at most one DataNodeMetrics per IP, even under concurrent calls.
        // A missing count field is recorded as 0.
        DataNodeMetrics metrics = dataNodeIPvsDataNodeMetrics.computeIfAbsent(datanodeIP, DataNodeMetrics :: new);
        metrics.update(dataNodeMetrics.optInt("currentsearchrequestcount",0));
    }

    public static int getCurrentSearchCalls(String datanodeIP)
    {
        DataNodeMetrics metrics = dataNodeIPvsDataNodeMetrics.get(datanodeIP);
        // An IP that has never reported reads as 0.
        return (metrics != null) ? metrics.currentSearchRequestCount() : 0;
    }
}
