/*
 * Two throwing hooks, each taking a pair of identifying strings.
 */
package com.adventnet.zoho.search.plugin;

public interface TrashPlugin {
    
	public void trashUserData(String userId, String serviceName) throws Exception;
	public void trashStoreData(String sourceType, String humanReadableId) throws Exception;
}
