/*
 * Overrides the inherited DFS management bean's inconsistent-block handling with fixed results.
 * Update, change and delete methods do nothing, detail and summary queries return new empty
 * collections, and the check-and-add method reports false. Methods not overridden keep their
 * inherited behaviour.
 */
package com.adventnet.zoho.index;

import com.adventnet.ds.query.Criteria;
import com.adventnet.zoho.search.bean.DFSMgmtBean;
import com.adventnet.zoho.search.mgmt.DFSMgmtBeanImpl;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;

public class OPDFSMgmtBeanImpl extends DFSMgmtBeanImpl implements  DFSMgmtBean{
    @Override
    public Criteria getInConsistentBlockInfoPendingCriteria(int inconsistentType,boolean isHA,long startTime,long endTime){
        return null;
    }

    @Override
    public boolean checkAndAddInconsistentBlockInfo(String serviceName,String storeName, String blockId, String[] agentLocs, boolean isHA, int blocktype) throws Exception {
        return false;
    }

    @Override
    public ArrayList<HashMap<String, String>> getInconsistentBlockDetails(int noOfObjects, Criteria extraCriteria) throws Exception {
        // A new empty list whatever noOfObjects and extraCriteria are.
        return new ArrayList<>();
    }



    @Override
    public void processAndUpdateStatus(String serviceName, String storeName, String block, ArrayList<String> locsArray, boolean isHAENV) throws Exception {

    }



    @Override
    public int  replaceWithNewConsistentBlock(String storeName, String serviceName, String block, int clientId, ArrayList<String> locsArray) throws Exception {

        // The fixed value 5 is returned for every input, and no block is changed.
        return 5;
    }

    @Override
    public void updateStatusInInconsistentBlocksInfo(String serviceName, String storeName, String block, int state) throws Exception {

    }


    @Override
    public void changeStatusInInconsistentBlocksInfo(boolean isHANode,int from_status,Long time,int to_status) throws Exception {

    }

    @Override
    public void deleteStatusInInconsistentBlocksInfo(boolean isHANode,Long time ,int type) throws Exception {

    }

    @Override
    public JSONArray getInconsistentSummary(boolean isHA,int blockType,long startTime,long endTime) throws Exception {
        // A new empty JSONArray for any block type and time range.
        return new JSONArray();
    }
}
