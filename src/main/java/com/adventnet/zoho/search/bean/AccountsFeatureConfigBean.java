/*
 * Declares three int-valued grid ID operations keyed by store and feature names, each passing any
 * checked Exception on to its callers.
 */
package com.adventnet.zoho.search.bean;

public interface AccountsFeatureConfigBean {
	public int getGridID(String storeName, String featureName, int featureType, boolean failOnNoAssignedGrid) throws Exception;
	public void deleteGridID(String featureName, String idList) throws Exception;
	public int insertGridID(String storeName, String gridName, int type, int affinityGridID, int status) throws Exception;

}
