/*
 * Overrides the inherited services queue bean's old-queue handling with no-ops. Collect, update
 * and remove methods do nothing, and the lookups return empty or null results. Methods not
 * overridden keep their inherited behaviour.
 */
package com.adventnet.zoho.index;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.zoho.search.bean.ServicesQueueInfoBean;
import com.adventnet.zoho.search.index.ServicesQueueInfoBeanImpl;

import java.util.ArrayList;
import java.util.HashMap;

public class OPServicesQueueInfoBeanImpl extends ServicesQueueInfoBeanImpl implements ServicesQueueInfoBean {
    @Override
    public void collectOldQueueAccounts(String serviceName, String storeNameKey, String tableName, String scopeName, Criteria criteria, int state) throws Exception{

    }

    @Override
    public void collectOldQueueOfflineAccounts(String serviceName, ArrayList<HashMap> offlineAccnts) throws Exception {

    }

    @Override
    public ArrayList<String> getOldQueueAccounts(String serviceName, int state, String excludingScopeName) throws Exception {
        // The list overload returns a new empty list whatever state and excluded scope are given.
        return new ArrayList<>();
    }

    @Override
    public DataObject getOldQueueAccounts(String serviceName) throws Exception {
        // Both DataObject overloads return null, not an empty DataObject.
        return null;
    }

    @Override
    public DataObject getOldQueueAccounts() throws Exception {
        return null;
    }

    @Override
    public void updateOldQueueLockTable(long lockTableId, int state) throws Exception{

    }

    @Override
    public void removeOldQueueLockTable(long lockTableId) throws Exception{

    }
}
