/*
 * Declares the mapping between services, queue names, scopes and group ids. It also covers queries
 * on switch state and on whether the multi-queue setup is on. Lookups run both ways, from queue to
 * scope or service and from scope to queue.
 */
package com.adventnet.zoho.search.bean;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public interface MultiQueueMgmtBean {

    void resetSwitchFlagForService(String serviceName) throws Exception;

    /**
     * The reindex flag picks which group id is returned for the same queue name.
     */
    public int getGroupIDForService(String indexQueueName, boolean reindex) throws Exception;
    public void addGroup(String queueName) throws Exception;
    public int addScope(String serviceName, String queueName) throws Exception;

    public boolean isSwitchInProgress(String serviceName) throws Exception;
    public boolean isMultiQueueEnabled(String serviceName) throws Exception;
    public ArrayList<String> getGroupSwitchedServiceList() throws Exception;
    /**
     * excludedScopeList is a raw List, so its element type is not checked at compile time.
     */
    public JSONObject getActiveAndInactiveScopesInfoForService(String serviceName, List excludedScopeList) throws Exception;
    public boolean isGroupPresentForService(String serviceName) throws Exception;
    public String getQueueNameForScope(String service, String scope) throws Exception;
    public String getScopeForQueueName(String queueName, String serviceName, boolean isReindex) throws Exception;

    public String getServiceForQueueName(String queueName) throws Exception;
    /**
     * Both getScopeList overloads return a raw ArrayList. Elements come back as Object and need
     * casts.
     */
    public ArrayList getScopeList(String serviceName, Criteria inactiveRangeCriteria) throws Exception;
    public ArrayList getScopeList(Criteria c) throws Exception;
    public Criteria getDefaultGrpIDCriteria(String serviceName, boolean reindex) throws Exception;
    public boolean isQueuePresentForService(String indexQueueName) throws Exception;
    /**
     * This is the only method here with no throws clause, so callers need not catch checked
     * exceptions from it.
     */
    public String switchNewGrp(String queueName);

}
