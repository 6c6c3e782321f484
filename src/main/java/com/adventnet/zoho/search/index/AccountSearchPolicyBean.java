/*
 * Declares how a search policy is read, stored and removed for each pair of store name and service
 * name. Callers use the add method to set or replace a pair's policy and the remove method to
 * delete it. The get method returns the policy for a pair and is also where a default is chosen
 * when none is stored.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.zoho.search.util.SearchDFSConstants;

public interface AccountSearchPolicyBean {
    /**
     * Used to get the account search policy
     * @param store name
     * @param service name
     * @return {@link SearchDFSConstants.SEARCH_POLICY}
     */
    public SearchDFSConstants.SEARCH_POLICY getAccountSearchPolicy(String store, String service);

    /**
     * Used to remove the search policy of the Account
     * @param store name
     * @param service name
     */
    public void removeAccountSearchPolicy(String store, String service);

    /**
     * Used to add search policy for the Account
     * @param store name
     * @param service name
     * @param accountSearchPolicy {@link SearchDFSConstants.SEARCH_POLICY}
     */
    public void addAccountSearchPolicy(String store,String service, SearchDFSConstants.SEARCH_POLICY accountSearchPolicy);
}
