/*
 * Contract for adding a store's modules to index migration tracking with a JSON result, and for
 * removing that migration's queued changes.
 */
package com.adventnet.zoho.search.index.migration;

import org.json.JSONObject;

public interface IndexMigrationHandler {
    JSONObject addToIndexMigrationInfo(String parentService, String deltaService, String storeName, String moduleID, int featureType, String triggeredBy) throws Exception;
    boolean removeIndexCopyChange(String parentService, String deltaService, String storeName, String moduleID) throws Exception;
}
