/*
 * Deletes delta-index documents older than a configured retention period, in the main index and,
 * when DR is enabled, in the DR index as well. doCleanup runs deleteIndexBasedOnCriteria, which
 * takes the time criteria from getCleanupCriteria (overridden by the docs-count subclass),
 * prefixes primary-key criteria and passes the result through validateAndAdjustCleanupCriteria.
 * When the time-based criteria would hit more documents than the per-cycle cap, that step hands
 * off to DocsCountBasedDeltaIndexDeletion to choose a narrower time range covering about the cap.
 * processDelete then runs each delete under an index lock and releases the lock whenever it was
 * obtained.
 */
package com.adventnet.zoho.search.index.deltaindex;

import com.adventnet.zoho.search.bean.CrawlAndIndexBean;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.migration.IndexMigrationUtil;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.migration.ValidateDocsCount;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TimeBasedDeltaIndexDeletion implements DeltaIndexDeletion {

    private static final Logger LOGGER = Logger.getLogger(TimeBasedDeltaIndexDeletion.class.getName());
    /**
     * These three identify the index being cleaned; set once in the constructor and read by the
     * subclass as well.
     */
    String deltaServiceName;
    String storeName;
    String moduleId;
    /**
     * Resolved once per instance from the service and module; every range query and count in both
     * classes is built on it.
     */
    protected String timeFieldName;
    /**
     * Assigned on each getCleanupCriteria call rather than in the constructor, so the retention
     * period is read afresh every cycle.
     */
    long timePeriodOfDataToRetainInMillis;

    public TimeBasedDeltaIndexDeletion(String storeName, String deltaServiceName, String moduleId) throws Exception {
        this.storeName = storeName;
        this.deltaServiceName = deltaServiceName;
        this.moduleId = moduleId;
        timeFieldName = VectorizerUtil.getTimeFieldName(deltaServiceName, moduleId);
    }

    @Override
    public String getCleanupCriteria() throws Exception {
        timePeriodOfDataToRetainInMillis = DeltaIndexCleanupUtil.getRetentionPeriodInMillis(storeName, deltaServiceName, moduleId);
        return DeltaIndexCleanupUtil.formDeleteCriteriaForGivenTimeFrame(timeFieldName, timePeriodOfDataToRetainInMillis);
    }

    @Override
    public DeltaServiceConstants.DELTA_INDEX_CLEANUP_STATUS doCleanup() throws Exception {
        long startTime = System.currentTimeMillis();
        LOGGER.log(Level.INFO, "Clean up started for delta service : {0} storeName : {1} moduleId : {2}", new Object[]{deltaServiceName, storeName, moduleId});
        try {
            deleteIndexBasedOnCriteria();
            DeltaServiceConstants.DELTA_INDEX_CLEANUP_STATUS cleanupStatus = DeltaServiceConstants.DELTA_INDEX_CLEANUP_STATUS.COMPLETED_CLEANUP;
            LOGGER.log(Level.INFO, "Clean up completed for delta service: {0} storeName: {1} moduleId : {2} time taken: {3}", new Object[]{deltaServiceName, storeName, moduleId, (System.currentTimeMillis() - startTime)});
            return cleanupStatus;
        } catch (Exception ex) {
            String expMsg = "Exception occurred while cleaning up delta index for service : " + deltaServiceName
                    + " storeName: " + storeName + "moduleId:" + moduleId + " exMsg: " + ex.getMessage();
            LOGGER.log(Level.SEVERE, expMsg, ex);
            throw new Exception(expMsg, ex);
        }
    }

    /**
     * isMain selects the target for both the lock and the delete: the main side passes 2 to the
     * delete call, the DR side passes 3.
     */
    protected void processDelete(String searchCriteriaToDelete, boolean isMain) throws Exception {
        boolean isAccountLocked = false;
        String indexLockName = null;
        try {
            // With shard-wise indexing the lock name comes from ShardWiseIndexingUtil for this
            // service, store and module; otherwise the store name itself is the lock name.
            indexLockName = ShardWiseIndexingUtil.isShardWiseIndexEnabled(storeName, deltaServiceName) ? ShardWiseIndexingUtil.getIndexLockName(deltaServiceName, storeName, moduleId) : storeName;
            isAccountLocked = IndexMigrationUtil.lockAccount(deltaServiceName, indexLockName, isMain);
            // This exception is thrown inside the try, so the catch below wraps it a second time
            // with the delete context; the finally block skips unlocking because no lock was
            // taken.
            if (!isAccountLocked) {
                String responseMsg = "Lock not obtained in " + (isMain ? "MAIN" : "DR") + " for storename:" + storeName + " deltaServiceName:" + deltaServiceName + " moduleId: " + moduleId + "criteria: " + searchCriteriaToDelete;
                LOGGER.log(Level.SEVERE, responseMsg);
                throw new Exception(responseMsg);
            }
            long startTime = System.currentTimeMillis();
            CrawlAndIndexBean crawlAndIndexBean = SearchGridUtil.checkAndGetCrawlAndIndexBean(deltaServiceName, storeName, ServiceQueueUtil.getScope(deltaServiceName, storeName));
            crawlAndIndexBean.deleteFromDeltaIndexBasedOnCriteria(deltaServiceName, storeName, moduleId, searchCriteriaToDelete, isMain ? 2 : 3);
            LOGGER.log(Level.INFO, "Cleaned up docs for storename: {0} servicename: {1} moduleID: {2} criteria: {3} isMain {4} time taken {5} ms",
                    new Object[]{storeName, deltaServiceName, moduleId, searchCriteriaToDelete, isMain, (System.currentTimeMillis() - startTime)});
        } catch (Exception ex) {
            String responseMsg = "Exception while processing deleteFromDeltaIndexBasedOnCriteria in " + (isMain ? "MAIN" : "DR") + " for storename: " + storeName + " deltaServiceName: " + deltaServiceName + " moduleToDelete: " + moduleId + "criteria: " + searchCriteriaToDelete;
            LOGGER.log(Level.SEVERE, responseMsg, ex);
            throw new Exception(responseMsg, ex);
        } finally {
            // Unlocks only when this call obtained the lock, so a failed lock attempt does not
            // lead to an unlockAccount call.
            if (isAccountLocked && indexLockName != null && !indexLockName.isEmpty()) {
                IndexMigrationUtil.unlockAccount(deltaServiceName, indexLockName, isMain);
            }
        }
    }

    @Override
    public void deleteIndexBasedOnCriteria() throws Exception {
        // Dispatches to the runtime class, so the docs-count subclass supplies its own range query
        // here.
        String cleanupCriteria = getCleanupCriteria();
        LOGGER.log(Level.INFO, "Cleanup criteria formed for delta service: {0} storeName: {1} moduleId: {2} is {3}", new Object[]{deltaServiceName, storeName, moduleId, cleanupCriteria});
        // Null or empty means nothing is deleted this cycle, for example when the docs-count
        // search judged the deletion unsafe.
        if (cleanupCriteria == null || cleanupCriteria.isEmpty()) {
            return;
        }
        // The primary-key criteria for the actual delete is formed with false, while the counting
        // queries in this class and the subclass form it with true.
        String finalDeleteCriteria = DeltaIndexCleanupUtil.formPKCriteriaForDelete(storeName, deltaServiceName, moduleId, false) + " AND " + cleanupCriteria;
        finalDeleteCriteria = validateAndAdjustCleanupCriteria(finalDeleteCriteria);
        // Empty after adjustment means the capped docs-count search refused to delete.
        if (finalDeleteCriteria.isEmpty()) {
            return;
        }
        // Main is processed first; an exception there propagates and the DR delete is never
        // attempted.
        processDelete(finalDeleteCriteria, true);
        if (SearchGridUtil.isDREnabled()) {
            processDelete(finalDeleteCriteria, false);
        }
    }

    /**
     * Keeps a time-based delete within the per-cycle cap. The count runs on the criteria as
     * rewritten by checkAndExcludeChunkDocsInCriteria, but when the count is under the cap the
     * unrewritten criteria is returned.
     */
    private String validateAndAdjustCleanupCriteria(String cleanupCriteria) throws Exception {
        // The subclass skips this check because its getCleanupCriteria already applies the same
        // cap.
        if (this instanceof DocsCountBasedDeltaIndexDeletion) {
            //DocsCountBasedDeltaIndexDeletion already caps the docs deleted per cleanup cycle
            return cleanupCriteria;
        }
        int maxDocsToDeletePerCleanupCycle = Integer.parseInt(SearchMigrationUtil.getConfValue("delta-index-max-docs-to-cleanup-per-cycle", "100000"));
        List<BlockInfo> blockInfoList = DFSUtil.getChunkList(2, storeName, deltaServiceName);
        HashMap<String, Integer> numericFieldsMap = new HashMap<>();
        numericFieldsMap.put(timeFieldName, 1);
        String criteriaToCheck = DeltaIndexCleanupUtil.checkAndExcludeChunkDocsInCriteria(deltaServiceName, storeName, cleanupCriteria);
        int docsToBeDeleted = ValidateDocsCount.getNoOfResultsFromIndexSequential(deltaServiceName, storeName, criteriaToCheck,
                blockInfoList, 2, true, numericFieldsMap);
        // Example: 500000 documents in total with a cap of 100000 gives 400000 to retain, so the
        // subclass targets 500000 - 400000 = 100000 documents at the low end of the time field.
        // Its range replaces the retention-based time window entirely.
        if (docsToBeDeleted > maxDocsToDeletePerCleanupCycle) {
            String pkCriteriaForDelete = DeltaIndexCleanupUtil.formPKCriteriaForDelete(storeName, deltaServiceName, moduleId, true);
            int totalResultCount = ValidateDocsCount.getNoOfResultsFromIndexSequential(deltaServiceName, storeName, pkCriteriaForDelete,
                    blockInfoList, 2, true, null);
            int noOfDocsToRetain = totalResultCount - maxDocsToDeletePerCleanupCycle;
            LOGGER.log(Level.INFO, "Docs count to be deleted via TIME_BASED_INDEX_DELETION for delta service: {0} storeName: {1} moduleId: {2} is {3} which is greater than maxDocsToDeletePerCleanupCycle: {4}. Hence trying to find the time window for deleting: {5} docs and retaining {6} docs",
                    new Object[]{deltaServiceName, storeName, moduleId, docsToBeDeleted, maxDocsToDeletePerCleanupCycle, maxDocsToDeletePerCleanupCycle, noOfDocsToRetain});
            DocsCountBasedDeltaIndexDeletion docsCountBasedDeltaIndexDeletion = new DocsCountBasedDeltaIndexDeletion(storeName, deltaServiceName, moduleId, noOfDocsToRetain);
            String docsBasedCleanupCriteria = docsCountBasedDeltaIndexDeletion.getCleanupCriteria();
            // The empty string propagates, so deleteIndexBasedOnCriteria skips this cycle.
            if (docsBasedCleanupCriteria.isEmpty()) {
                return "";
            }
            // Formed again with false because the earlier value, formed with true, was only used
            // for counting.
            pkCriteriaForDelete = DeltaIndexCleanupUtil.formPKCriteriaForDelete(storeName, deltaServiceName, moduleId, false);
            String finalDeleteCriteria = pkCriteriaForDelete + " AND " + docsBasedCleanupCriteria;
            LOGGER.log(Level.INFO, "Final delete criteria formed after adjusting time window for delta service: {0} storeName: {1} moduleId: {2} is {3}",
                    new Object[]{deltaServiceName, storeName, moduleId, finalDeleteCriteria});
            return finalDeleteCriteria;
        }
        return cleanupCriteria;
    }

}
