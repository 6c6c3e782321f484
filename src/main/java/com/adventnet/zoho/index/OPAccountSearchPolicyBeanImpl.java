/*
 * Account search policy bean that keeps no per-account policies. Lookups always report the default
 * policy, and add and remove only write a FINE log line without storing anything.
 */
package com.adventnet.zoho.index;

import com.adventnet.zoho.search.index.AccountSearchPolicyBean;
import com.adventnet.zoho.search.util.SearchDFSConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OPAccountSearchPolicyBeanImpl implements AccountSearchPolicyBean {

    private static final Logger LOGGER = Logger.getLogger(OPAccountSearchPolicyBeanImpl.class.getName());

    @Override
    public SearchDFSConstants.SEARCH_POLICY getAccountSearchPolicy(String storeName, String serviceName) {
        // Same result for every store and service, so adding a policy and then reading it back
        // still returns the default.
        return SearchDFSConstants.SEARCH_POLICY.DEFAULT_SEARCH_POLICY;
    }

    @Override
    public void removeAccountSearchPolicy(String storeName, String serviceName) {
        LOGGER.log(Level.FINE, "Remove AccountSearch policy doesn't  apply for onpremise");
    }


    @Override
    public void addAccountSearchPolicy(String storeName, String serviceName, SearchDFSConstants.SEARCH_POLICY searchPolicy) {
        LOGGER.log(Level.FINE, "Add AccountSearch policy doesn't  apply for onpremise");
    }
}
