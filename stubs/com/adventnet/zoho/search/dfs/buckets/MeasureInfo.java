/*
 * Stand-in for the measure statistics a group-by leaf collects from the shards: a JSON object
 * that the reducer fills and reads.
 */
package com.adventnet.zoho.search.dfs.buckets;

import org.json.JSONObject;

public class MeasureInfo {

	private final JSONObject existingMeasureJSON = new JSONObject();

	public JSONObject getExistingMeasureJSON() {
		return existingMeasureJSON;
	}
}
