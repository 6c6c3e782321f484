/*
 * Groups bulk-change entries by queue name in two separate JSON objects, one filled by each
 * collect method.
 */
package com.adventnet.zoho.search.util;

import org.json.JSONObject;

public class QueueVsBulkChangeObject {

    JSONObject queueVsMetaOnlyBulkChangesArray = new JSONObject();
    JSONObject queueVsParsingInvolvedBulkChangesArray = new JSONObject();

    /**
     * JSONObject.append puts a one-element array under a new queue name and adds to that array on
     * later calls, keeping entries in order.
     */
    public void collectMetaOnlyBulkChanges(String queueName  , Object bulkChangeStr){
        queueVsMetaOnlyBulkChangesArray.append(queueName, bulkChangeStr);
    }

    public void collectParsingInvolvedBulkChanges(String queueName  , Object bulkChangeStr){
        queueVsParsingInvolvedBulkChangesArray.append(queueName, bulkChangeStr);
    }

    /**
     * The getters return the live objects, so later collects show in them.
     */
    public JSONObject getQueueVsMetaOnlyBulkChangesArray() {
        return queueVsMetaOnlyBulkChangesArray;
    }

    public JSONObject getQueueVsParsingInvolvedBulkChangesArray() {
        return queueVsParsingInvolvedBulkChangesArray;
    }

}
