/*
 * Block-transfer record bean that keeps no state. Write and load methods do nothing, list and
 * summary queries return new empty objects, yes/no checks return false and counts return zero.
 * Nothing inserted or loaded is ever visible to a later read.
 */
package com.adventnet.zoho.index;

import com.adventnet.ds.query.Criteria;
import com.adventnet.zoho.search.bean.BlockTransferRecordMgmtBean;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class OPBlockTransferRecordMgmtBeanImpl implements BlockTransferRecordMgmtBean {

    @Override
    public void insertRecordsInBlockTransferRecords(JSONArray cruncherData) throws Exception {

    }

    @Override
    public void deleteRecordsFromBlockTransferRecords(boolean isMain, String status) throws Exception {

    }

    @Override
    public void updateStatusInBlockTransferRecords(long id, String block, String source, String status, long duration) throws Exception {

    }

    /**
     * A new empty list on every call, whatever the paging arguments, so the result is never null.
     */
    @Override
    public ArrayList<String[]> getBlockTransferRecords(int startIndex, int noOfObjects, boolean isMain) throws Exception {
        return new ArrayList<>();
    }

    /**
     * The boxed Boolean is a non-null false, so unboxing it cannot throw.
     */
    @Override
    public Boolean isProcessingOrFailed(String storeName) throws Exception {
        return false;
    }

    @Override
    public ArrayList<HashMap<String, String>> getProcessedBlockTransferRecords(int noOfObjects) throws Exception {
        return new ArrayList<>();
    }

    /**
     * Also a fixed false, so no store is ever reported as balancing on other blocks.
     */
    @Override
    public Boolean isBalancingRunningForOtherBlocks(String storeName) throws Exception {
        return false;
    }

    @Override
    public void loadDataToBlockTransferRecords(String filePath) {

    }

    /**
     * A fixed false for any target and block, since no records are ever kept to compare against.
     */
    @Override
    public Boolean isTargetAlreadyExists(String target, String block) throws Exception {
        return false;
    }

    /**
     * An empty JSONObject whatever columnName or criteria is passed, including null.
     */
    @Override
    public JSONObject getBlockTransferSummary(String columnName, Criteria criteria) throws Exception {
        return new JSONObject();
    }

    @Override
    public void loadPreferredIpsForBalancing(boolean isMain) throws Exception {

    }

    /**
     * Zero for any criteria, consistent with the empty record lists above.
     */
    @Override
    public int getBalancingStatusCount(Criteria criteria) throws Exception {
        return 0;
    }

    @Override
    public void changeStatusInBlockTransferRecords(String from_status, String to_status, boolean isMain) throws Exception {

    }
}
