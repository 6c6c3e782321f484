/*
 * Defines the contract for taking in a service queue's changes, either as a JSON array batch or as
 * one column-value map.
 */
package com.adventnet.zoho.search.changecollector;

import java.util.HashMap;

import org.json.JSONArray;

public interface ChangeCollectorHandler {

	public void collectBulkChanges(String serviceName, String queueName, JSONArray bulkChangesArray) throws Exception;

	public void collectSingleChange(String serviceName, String queueName, HashMap changeValMap) throws Exception;

}
