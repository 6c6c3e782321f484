/*
 * Chooses and manages the search policy for each account, and holds node-filtering helpers for
 * policy classes. The static AccountSearchPolicyBean, looked up once when the class loads, backs
 * the get, add and remove calls. getSearchPolicyImpl maps the stored policy to
 * LoadBalanceSearchPolicy, DRSearchPolicy or DefaultSearchPolicy. The protected helpers prune
 * unhealthy or blacklisted nodes from a candidate vector in place and pick a node by block id.
 */
package com.adventnet.zoho.search;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.index.AccountSearchPolicyBean;
import com.adventnet.zoho.search.util.DataNodeCircuitBreaker;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchDataStatistics;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchPolicyUtil {

    private static final Logger LOGGER = Logger.getLogger(SearchPolicyUtil.class.getName());
    private static AccountSearchPolicyBean accountSearchPolicyBean = null;

    static {
        try {
            // If this lookup fails, the field stays null and the three delegating methods throw
            // NullPointerException. getSearchPolicyImpl catches that and returns the default
            // policy.
            accountSearchPolicyBean = (AccountSearchPolicyBean) BeanUtil.lookup("AccountSearchPolicyBean", "searchdb");
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while getting AccountSearchPolicyBean instance", e);
        }
    }

    public static SearchDFSConstants.SEARCH_POLICY getAccountSearchPolicy(String zsoid, String serviceName){
        return accountSearchPolicyBean.getAccountSearchPolicy(zsoid, serviceName);
    }

    public static void removeAccountSearchPolicy(String zsoid, String serviceName) {
        accountSearchPolicyBean.removeAccountSearchPolicy(zsoid, serviceName);
    }

    public static void addAccountSearchPolicy(String zsoid, String serviceName, SearchDFSConstants.SEARCH_POLICY searchPolicy) {
        accountSearchPolicyBean.addAccountSearchPolicy(zsoid, serviceName, searchPolicy);
    }

    public static SearchPolicyInterface getSearchPolicyImpl(String zsoid, String serviceName){
        try {
            SearchDFSConstants.SEARCH_POLICY searchPolicy = getAccountSearchPolicy(zsoid, serviceName);
            // A null policy also throws here and falls to the catch, which gives
            // DefaultSearchPolicy.
            switch (searchPolicy) {
                case LOADBASED_SEARCH_POLICY:
                    return new LoadBalanceSearchPolicy();

                case DR_SEARCH_POLICY:
                    return new DRSearchPolicy();

                default:
                    return new DefaultSearchPolicy();
            }
        } catch(Exception e){
            LOGGER.log(Level.SEVERE, "Exception while looking up AccountSearchPolicyBean, returning default search policy", e);
            return new DefaultSearchPolicy();
        }
    }

    /**
     * Mutates dataNodeVec but never empties it: removal stops once one node is left. Example: with
     * nodes [A,B] and both failed, A is removed, then the loop stops and records 1 circuit-open
     * node.
     */
    protected void removeFailedAndSlowDataNodes(Vector dataNodeVec, SearchDataStatistics searchDataStatistics)
    {
        ArrayList <String> circuitOpenDataNodes = new ArrayList<>(DataNodeCircuitBreaker.getFailedDataNodes());
        circuitOpenDataNodes.addAll(DataNodeCircuitBreaker.getSlowDataNodes());
        int circuitOpenNodesCount =0;
        for(String dataNode :circuitOpenDataNodes)
        {
            if(dataNodeVec.size()>1) {
                boolean isPresent = dataNodeVec.remove(dataNode);
                if(isPresent)
                    circuitOpenNodesCount++;
            }
            else
                break;
        }
        // The count covers only circuit-breaker removals, not the blacklisted nodes removed below.
        searchDataStatistics.setCircuitOpenNodesCount(circuitOpenNodesCount);
        String blackListedIpList = SearchGridUtil.getConfValue("search-blacklisted-machine-list", "");
        if(blackListedIpList != null && !blackListedIpList.trim().equals(""))
        {
            String[] blackListedMachineList = blackListedIpList.trim().split(",");
            for(String value : blackListedMachineList) {
                if(dataNodeVec.size() == 1){
                    break;
                }
                dataNodeVec.remove(value);
            }
        }
    }

    protected String getPreferredMachine(Vector dataNodeVec, String blockID)
    {
        if (dataNodeVec.size() ==1) {
            return dataNodeVec.get(0).toString();
        }
        // The id is the text after the first colon, or the whole string if there is no colon, and
        // must parse as a long. Example: "blk:17" over three nodes gives 17 % 3 = 2, so index 2; a
        // negative remainder is made positive by Math.abs. An empty vector throws
        // ArithmeticException at the modulo.
        long blockId = Long.parseLong(blockID.substring(blockID.indexOf(":") + 1));
        int index = Math.abs((int) (blockId % dataNodeVec.size()));
        return dataNodeVec.get(index).toString();
    }
}
