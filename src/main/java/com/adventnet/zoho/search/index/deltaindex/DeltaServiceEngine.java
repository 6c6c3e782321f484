/*
 * Filters one batch of parent-service change records for a delta service and writes the remaining
 * records to the database in chunks. Each change must pass several checks, in order: the zdocs
 * vector account gate, live-change validity, module or type-17 eligibility, and the store-name
 * check. Surviving changes are copied without NOTIFY_ID when notifications are off.
 */
package com.adventnet.zoho.search.index.deltaindex;

import com.adventnet.zoho.search.util.ChangeCollectorUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class DeltaServiceEngine {

	public static void addChangeToQueue(String parentService, String deltaService, JSONArray batchJSON) throws Exception {
		JSONArray changesArr = new JSONArray();
		JSONObject changeObj, finalChangeObj;
		String storeNameKey = IndexConfigManager.getIndexHelperConfig(parentService, SearchGridConstants.storeNameKey), storeName, moduleId;
		int changeType;
		// Chunk size comes from config and defaults to 500.
		int batchCount = Integer.parseInt(SearchGridUtil.getConfValue(deltaService + DeltaServiceConstants.BULK_CHANGE_BATCH_COUNT, "500"));
		// Only for zdocs, this is the comma-separated list of enabled store names; every other
		// service gets an empty set, which is never consulted.
		Set<String> zDocsVectorEnabledAccounts = parentService.equals("zdocs") ? new HashSet<>(Arrays.asList(SearchGridUtil.getConfValue(parentService + "-vector-indexing-enabled-accounts", "").split(","))) : Collections.emptySet();
		for (int i = 0; i < batchJSON.length(); i++) {
			changeObj = batchJSON.getJSONObject(i);
			storeName = "" + changeObj.get(storeNameKey);
			changeType = changeObj.getInt("CHANGE_TYPE");
			moduleId = "" + changeObj.get("MODULE_ID");
			// zdocs changes for module 1 are skipped unless their store is in the enabled list.
			if(parentService.equals("zdocs") && moduleId.equals("1") && !zDocsVectorEnabledAccounts.contains(storeName)) 
			{
				continue;
			}
			if(!DeltaServiceUtil.isValidLiveChange(changeType, deltaService, moduleId, changeObj)) {
				continue;
			}
			// Change type 17 skips the module check but still has to pass the store check.
			if (DeltaServiceUtil.isDeltaServiceValidModule(deltaService, moduleId) || changeType == 17) {
				if (!DeltaServiceUtil.isDeltaIndexEnabledStoreName(parentService, deltaService, storeName, changeType)) {
					continue;
				}
				finalChangeObj = new JSONObject();
				for (String key : changeObj.keySet()) {
					// NOTIFY_ID is dropped when the service has notifications off or when its
					// value is -1.
					if(key.equals("NOTIFY_ID") && (!IndexConfigManager.isChangeNotificationEnabled(deltaService) || changeObj.get(key).equals(-1))){
						continue;
					}
					finalChangeObj.put(key, changeObj.get(key));
				}
				changesArr.put(finalChangeObj);
				// A flush happens only once the length exceeds batchCount, so with the default of
				// 500, each insert carries 501 changes.
				if (changesArr.length() > batchCount) {
					ChangeCollectorUtil.insertBulkChangesToDB(deltaService, changesArr);
					changesArr = new JSONArray();
				}
			}
		}
		// Writes the final partial chunk; an empty remainder is not written.
		if (!changesArr.isEmpty()) {
			ChangeCollectorUtil.insertBulkChangesToDB(deltaService, changesArr);
		}
	}
}
