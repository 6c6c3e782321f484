/*
 * Adapts the general indexing helper to the DR grid by overriding its hooks. These cover the
 * process-change variable name, bean types, lock tables, grid name, stats reporting, index delay,
 * DFS block cleanup, client ID and error table. DRIndexEngine uses this class to fetch and process
 * batches, and the inverse, shard and offload variants inherit everything here except what they
 * override.
 */
package com.adventnet.zoho.search.index.helper;

import com.adventnet.persistence.DataObject;
import com.adventnet.zoho.search.index.IndexEngineUtil;
import com.adventnet.zoho.search.index.IndexLatencyObject;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;

public class DrIndexEngineHelper extends IndexEngineHelper {
    private static final Logger LOGGER = Logger.getLogger(DrIndexEngineHelper.class.getName());
    private static final String GRID_NAME = "dr";

    public String getProcessChangeVariable(String serviceName){
        // The name carries a "dr-" prefix, so it stays apart from the main grid; service "mail"
        // gives "dr-mail-process-changes".
        return "dr-" + serviceName + "-process-changes";
    }

    /**
     * Does nothing for the DR grid, so merged changes are indexed without any pre-index step.
     */
    protected void preIndexProcess(String serviceName, String storeName, JSONArray mergedJsonArray, boolean isDeltaChangesProcessing) {
    }

    public String getIndexBeanType() {
        return "DRIndexBean";
    }

    public String getSeparateIndexBeanType() {
        return "DRSeparateIndexBean";
    }

    /**
     * Both lock lookups come from SearchGridUtil's DR-specific tables, so DR index operations lock
     * separately from the main grid.
     */
    protected String getIndexOperationLockTable(String serviceName) {
        return SearchGridUtil.getDRIndexLockTableName(serviceName);
    }
    protected String getRedisIndexOperationTable(String serviceName, String scopeName) throws Exception {
        return SearchGridUtil.getDRIndexRedisLockTableName(serviceName, scopeName);
    }
    /**
     * Any exception here is logged and swallowed, so a stats failure never fails the indexing
     * batch that called it.
     */
    public void collectIndexingStats(String serviceName, String storeName, String indexLockName, String moduleId, long firstChangeTime, HashMap<Integer, Integer> chunkTypeVsCount, long indexingTime, int length, int docsCount, int modifiedDocsCount, Map<Long, Long> notifyIds,IndexLatencyObject indexLatencyObject,DBQueryMetricsObj dbQueryMetricsObj) {
        try {
            // The batch end time is stamped before the latency is reported, then cleared
            // afterwards so the object starts fresh for the next batch.
            if (indexLatencyObject != null) {
                indexLatencyObject.setBatchEndTime();
            }
            DataCollectionUtil.miMonitorIndexLatencyTime(getGridName(), serviceName, storeName, indexLatencyObject);
            if (indexLatencyObject != null) {
                indexLatencyObject.clear();
            }

            LOGGER.log(Level.FINE, "Time Taken for completing DFS Request in Grid === {0} First Change Time ==== {1} === {2} ==== delay time {3} ", new Object[]{getGridName(), firstChangeTime, indexingTime, (System.currentTimeMillis() - firstChangeTime)});
            // The average is a long divided by the int batch length: 900 ms over 4 items reports
            // 225. A length of 0 throws ArithmeticException, the catch logs it, and the delay
            // metric below is skipped.
            DataCollectionUtil.miIndexAvgTime(getGridName(), serviceName, indexingTime / length);
            DataCollectionUtil.miMonitorDelayTime(getGridName(), serviceName, firstChangeTime, storeName, length);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while collecting data stats for DR Indexing", e);
        }
    }

    public String getGridName() {
        return GRID_NAME;
    }

    public String getNameNodeStateConfName() {
        return IndexEngineUtil.getNNConfName(false);
    }

    //DR index delay is read from configuration, defaulting to 0.
    protected int getIndexDelayTime() {
        // A value that is not a number throws NumberFormatException to the caller.
        return Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.drIndexDelayTime, "0"));
    }

    protected boolean isDREnabled(String storeName) throws Exception {
        // DR counts as enabled for a store exactly when its index exists in the DR2 DFS.
        return SearchGridUtil.isIndexExistsInDR2DFS(storeName);
    }

    protected void deleteOffloadFileBlockFromDFS(int blockType, String serviceName, String storeName, String filePath) throws Exception {
        // Deletes only for block type 2, and only when the store has no index in the DR2 DFS.
        if (blockType == 2 && !isDREnabled(storeName)) {
            DFSUtil.deleteDFSDirectory(2, serviceName, storeName, filePath, true);
        }
    }

    public void updateIndexModificationInfo(String serviceName, DataObject dataObject) throws Exception {
        // Does nothing for the DR grid, so no index modification info is recorded.
        return;
    }

    @Override
    protected int getClientID() {
        // DRInverseIndexEngineHelper overrides this with 2; the other DR variants inherit one of
        // these two values.
        return 3;
    }

    protected String getUnknownErrorDetailsTableName() {
        return "DRUnknownErrorDetails";
    }

}
