/*
 * Sends full-change requests for failed rows to the on-premise search service API instead of using
 * the inherited handling.
 */
package com.adventnet.zoho.index;

import com.adventnet.zoho.agent.OPAgentUtil;
import com.adventnet.zoho.search.bean.FailedRowsMgmtBean;
import com.adventnet.zoho.search.util.FailedRowsMgmtBeanImpl;

import org.json.JSONArray;

public class MEOPFailedRowsMgmtBeanImpl extends FailedRowsMgmtBeanImpl implements FailedRowsMgmtBean {

    @Override
    public boolean requestForFullChanges(String serviceName, String docInfoStr, String storeName) throws Exception {
        // docInfoStr must be JSON array text, or a JSONException is thrown before the API is
        // called; serviceName and storeName are not used.
        JSONArray changeObjectArr = new JSONArray(docInfoStr);
        return OPAgentUtil.getSearchServiceAPI().requestForFullChanges(changeObjectArr);
    }
}
