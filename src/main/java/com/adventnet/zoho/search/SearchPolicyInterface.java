package com.adventnet.zoho.search;

import com.adventnet.zoho.search.util.SearchDataStatistics;

import java.util.Vector;

/**
 * Picks one data node per search. SearchPolicyUtil.getSearchPolicyImpl chooses the implementation
 * per account and service.
 */
public interface SearchPolicyInterface {
    /******
     * @param dataNodeVec - Vector of data nodes for search
     * @param zsoid       - request zsoid
     * @param serviceName - request service name
     * @param requestStats- Search data statistics to populate while selecting datanode
     * @return selected dataNode IP AD
     *****/
    public String getDatanodeForSearch(Vector dataNodeVec, String zsoid, String serviceName, SearchDataStatistics requestStats);
}
