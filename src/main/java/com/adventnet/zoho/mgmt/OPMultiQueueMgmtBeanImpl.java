/*
 * Answers multi-queue management calls for a setup with a single queue per service. Most methods
 * only log at FINE and return a neutral value such as false, -1, an empty string or an empty
 * collection. Four methods give real answers that fit together: a service's queue name is the
 * service name itself, the reverse lookup returns the queue name unchanged, a queue maps to the
 * service's common scope, and the scope list holds the one scope "searchdb". No state is kept
 * between calls, so the methods can be called in any order.
 */
package com.adventnet.zoho.mgmt;

import com.adventnet.ds.query.Criteria;
import com.adventnet.zoho.search.bean.MultiQueueMgmtBean;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class OPMultiQueueMgmtBeanImpl implements MultiQueueMgmtBean {

    /**
     * Shared by all instances; the FINE messages appear only when logging for this class is set to
     * FINE or lower.
     */
    private static final Logger       LOGGER                                              = Logger.getLogger(OPMultiQueueMgmtBeanImpl.class.getName());

    @Override
    public void resetSwitchFlagForService(String serviceName) throws Exception {
        LOGGER.log(Level.FINE, "Multi Queue flow doesn't apply for onpremise and method name = resetSwitchFlagForService");
    }

    @Override
    public int getGroupIDForService(String serviceName, boolean switchGrpToProcessFlag) throws Exception {
        LOGGER.log(Level.FINE, "Multi Queue flow doesn't apply for onpremise and method name = getGroupIDForService");
        // Gives -1 for every service and for either flag value, because no group is ever created.
        return -1;
    }

    @Override
    public void addGroup(String serviceName) throws Exception {
        LOGGER.log(Level.FINE, "Multi Queue flow doesn't apply for onpremise and method name = addGroup");
    }

    @Override
    public int addScope(String serviceName, String scopeName) throws Exception {
        LOGGER.log(Level.FINE, "Multi Queue flow doesn't apply for onpremise and method name = addScope");
        return -1;
    }

    @Override
    public boolean isSwitchInProgress(String serviceName) throws Exception {
        LOGGER.log(Level.FINE, "Multi Queue flow doesn't apply for onpremise and method name = isSwitchInProgress");
        // Always false, so callers never see a group switch in progress for any service.
        return false;
    }

    @Override
    public boolean isMultiQueueEnabled(String serviceName) throws Exception {
        LOGGER.log(Level.FINE, "Multi Queue flow doesn't apply for onpremise and method name = isMultiQueueEnabled");
        return false;
    }

    @Override
    public ArrayList<String> getGroupSwitchedServiceList() throws Exception {
        LOGGER.log(Level.FINE, "Multi Queue flow doesn't apply for onpremise and method name = getGroupSwitchedServiceList");
        // A new list each call, so a caller that adds to it does not change later results.
        return new ArrayList<String>();
    }

    @Override
    public String switchNewGrp(String serviceName) {
        LOGGER.log(Level.FINE, "Multi Queue flow doesn't apply for onpremise and method name = switchNewGrp");
        return "";
    }

    @Override
    public JSONObject getActiveAndInactiveScopesInfoForService(String serviceName, List scopeList) throws Exception {
        LOGGER.log(Level.FINE, "Multi Queue flow doesn't apply for onpremise and method name = getActiveAndInactiveScopesInfoForService");
        return new JSONObject();
    }

    @Override
    public boolean isGroupPresentForService(String serviceName) throws Exception {
        LOGGER.log(Level.FINE, "Multi Queue flow doesn't apply for onpremise and method name = isGroupPresentForService");
        return false;
    }

    @Override
    public String getQueueNameForScope(String serviceName, String scopeName) throws Exception {
        // The scope is ignored: every scope of a service shares one queue named after the service,
        // e.g. ("orders", any scope) gives "orders".
        return serviceName;
    }

    @Override
    public String getScopeForQueueName(String serviceName, String queueName, boolean switchGrpToProcessFlag) throws Exception {
        // The queue name and flag are ignored; every queue of the service resolves to the same
        // common scope.
        return ServiceQueueUtil.getCommonScope(serviceName);
    }

    @Override
    public String getServiceForQueueName(String queueName) throws Exception {
        // Inverse of getQueueNameForScope: queue and service names are equal, so the queue name is
        // returned as is.
        return queueName;
    }

    @Override
    public ArrayList getScopeList(String serviceName, Criteria grpIDCriteria) throws Exception {
        ArrayList scopeList = new ArrayList();
        // Ignores both arguments and returns a new one-element list, unlike the overload below,
        // which returns an empty list.
        scopeList.add("searchdb");
        return scopeList;
    }
    
    @Override
    public ArrayList getScopeList(Criteria grpIDCriteria) throws Exception {
        LOGGER.log(Level.FINE, "Multi Queue flow doesn't apply for onpremise and method name = getScopeList");
        return new ArrayList<>();
    }

    @Override
    public Criteria getDefaultGrpIDCriteria(String serviceName, boolean switchGrpToProcessFlag) throws Exception {
        LOGGER.log(Level.FINE, "Multi Queue flow doesn't apply for onpremise and method name = getDefaultGrpIDCriteria");
        // A new Criteria with no conditions added, returned for any service and flag value.
        return new Criteria();
    }

    @Override
    public boolean isQueuePresentForService(String serviceName) throws Exception {
        LOGGER.log(Level.FINE, "Multi Queue flow doesn't apply for onpremise and method name = isQueuePresentForService");
        return false;
    }
}
