/*
 * Picks a time cutoff so that deleting every delta-index document whose time field is at or below
 * it removes about as many documents as the index holds beyond a retention count.
 * getCleanupCriteria counts the matching documents and caps how many may go in one cycle. It then
 * finds the lowest and highest time values and binary-searches between them, counting matches at
 * each midpoint until a stop condition holds. checkIfSafeToDelete then rejects a result that
 * overshoots the target by more than the tolerance. The inherited deleteIndexBasedOnCriteria calls
 * the overridden getCleanupCriteria, so the returned range becomes the delete criteria, and an
 * empty string makes it skip the cycle.
 */
package com.adventnet.zoho.search.index.deltaindex;

import com.adventnet.zoho.search.ZSSearchUtil;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.migration.InconsistentBlockCopier;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.migration.ValidateDocsCount;
import com.adventnet.zoho.search.util.DFSUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DocsCountBasedDeltaIndexDeletion extends TimeBasedDeltaIndexDeletion implements DeltaIndexDeletion {

    private static final Logger LOGGER = Logger.getLogger(DocsCountBasedDeltaIndexDeletion.class.getName());
    /**
     * Number of documents to keep; either read from configuration for this store, service and
     * module, or supplied by the caller, as TimeBasedDeltaIndexDeletion does when it caps an
     * oversized time-based delete.
     */
    int maxDocsToRetain;

    public DocsCountBasedDeltaIndexDeletion(String storeName, String deltaServiceName, String moduleId) throws Exception {
        super(storeName, deltaServiceName, moduleId);
        this.maxDocsToRetain = DeltaIndexCleanupUtil.getMaxDocsCountToRetain(storeName, deltaServiceName, moduleId);
    }

    /**
     * Used when the caller has already computed how many documents to keep, so no configuration
     * lookup is made.
     */
    public DocsCountBasedDeltaIndexDeletion(String storeName, String deltaServiceName, String moduleId,
                                            int maxDocsToRetain) throws Exception {
        super(storeName, deltaServiceName, moduleId);
        this.maxDocsToRetain = maxDocsToRetain;
    }

    @Override
    public String getCleanupCriteria() throws Exception {
        String pkCriteriaForDelete = DeltaIndexCleanupUtil.formPKCriteriaForDelete(storeName, deltaServiceName, moduleId, true);
        List<String> fetchFields = Collections.singletonList(timeFieldName);
        HashMap<String, Integer> numericFieldsMap = new HashMap<>();
        numericFieldsMap.put(timeFieldName, 1);
        List<BlockInfo> blockInfoList = DFSUtil.getChunkList(2, storeName, deltaServiceName);
        int totalDocsCount = ValidateDocsCount.getNoOfResultsFromIndexSequential(deltaServiceName, storeName, pkCriteriaForDelete, blockInfoList, 2, true, null);
        // Example: 350000 matching documents with 200000 to retain gives 150000 to delete, which
        // the default cap of 100000 then reduces to 100000.
        int noOfDocsToDelete = totalDocsCount - maxDocsToRetain;
        int maxDocsToDeletePerCleanupCycle = Integer.parseInt(SearchMigrationUtil.getConfValue("delta-index-max-docs-to-cleanup-per-cycle", "100000"));
        if (noOfDocsToDelete > maxDocsToDeletePerCleanupCycle) {
            noOfDocsToDelete = maxDocsToDeletePerCleanupCycle;
            LOGGER.log(Level.INFO, "Docs count to delete: {0} is more than maxDocsToDeletePerCleanupCycle:{1} Setting noOfDocsToDelete to maxDocsToDeletePerCleanupCycle", new Object[]{totalDocsCount, maxDocsToDeletePerCleanupCycle});
        }
        long start = System.currentTimeMillis();
        // One result sorted each way on the time field gives the two starting bounds of the binary
        // search; a null from either ends the cleanup with an exception before any counting.
        Long lowerBoundTime = DeltaIndexCleanupUtil.getTimeFieldValueFromSearchResult(timeFieldName, false, ZSSearchUtil.refreshSearcherCacheAndGetSortedSearchResultsForCriteria(deltaServiceName, storeName, pkCriteriaForDelete, DeltaIndexCleanupUtil.getSortConfig(timeFieldName, false), 1, fetchFields, moduleId));
        Long upperBoundTime = DeltaIndexCleanupUtil.getTimeFieldValueFromSearchResult(timeFieldName, true, ZSSearchUtil.refreshSearcherCacheAndGetSortedSearchResultsForCriteria(deltaServiceName, storeName, pkCriteriaForDelete, DeltaIndexCleanupUtil.getSortConfig(timeFieldName, true), 1, fetchFields, moduleId));
        if (lowerBoundTime == null || upperBoundTime == null) {
            throw new Exception("No time field value found in search results for deleteQuery : " + pkCriteriaForDelete);
        }
        LOGGER.log(Level.INFO, "lowerBoundTime: {0} upperBoundTime: {1} time taken: {2} ms", new Object[]{lowerBoundTime, upperBoundTime, (System.currentTimeMillis() - start)});
        // Stop conditions for the search: a remaining window of at most 86400000 ms (one day) by
        // default, or a matched count within 5 percent of the target by default.
        long minDifferenceBetweenLowerAndUpperBound = Long.parseLong(SearchMigrationUtil.getConfValue("delta-index-docs-count-deletion-min-diff-between-lower-and-upper-bound-in-millis", "86400000"));
        int percentDiffTolerance = Integer.parseInt(SearchMigrationUtil.getConfValue("delta-index-docs-count-deletion-percent-diff-tolerance", "5"));
        int matchedDocsCount = 0;
        long midTime = 0;
        int noOfSearches = 0;
        String midTimeDeleteQuery = null;
        // Binary search over time: each step counts documents at or below the midpoint. Example:
        // bounds 1000 and 2001 give midTime ceil(3001/2) = 1501; too few matches then moves the
        // lower bound to 1502, and too many moves the upper bound to 1500.
        while (lowerBoundTime <= upperBoundTime) {
            midTime = (long) Math.ceil(((double) lowerBoundTime + upperBoundTime) / 2);
            midTimeDeleteQuery = pkCriteriaForDelete + " AND " + timeFieldName + ":[0 TO " + midTime + "]";
            // Each count reuses the block list fetched before the loop, and the map names the time
            // field used in the range part of the query.
            matchedDocsCount = ValidateDocsCount.getNoOfResultsFromIndexSequential(deltaServiceName, storeName, midTimeDeleteQuery, blockInfoList, 2, true, numericFieldsMap);
            noOfSearches++;
            LOGGER.log(Level.INFO, "Docs count for time range query: {0} is {1} for storeName {2} deltaService {3} moduleId {4}", new Object[]{midTimeDeleteQuery, matchedDocsCount, storeName, deltaServiceName, moduleId});
            // Each of these three checks ends the search, and midTime and midTimeDeleteQuery from
            // this step become the result.
            if (matchedDocsCount == noOfDocsToDelete) {
                break;
            }
            if (upperBoundTime - lowerBoundTime <= minDifferenceBetweenLowerAndUpperBound) {
                break;
            }
            if (InconsistentBlockCopier.getPercentageDifference(matchedDocsCount, noOfDocsToDelete) <= percentDiffTolerance) {
                break;
            }
            // Otherwise the window narrows; if the bounds cross, the loop ends with the last
            // midpoint, whose count may still be far from the target.
            if (matchedDocsCount < noOfDocsToDelete) {
                lowerBoundTime = midTime + 1;
            } else {
                upperBoundTime = midTime - 1;
            }
        }
        // midTimeDeleteQuery is still null only when the loop body never ran, which
        // checkIfSafeToDelete turns into an exception.
        boolean ifSafeToDelete = checkIfSafeToDelete(storeName, deltaServiceName, matchedDocsCount, noOfDocsToDelete, percentDiffTolerance, midTimeDeleteQuery);
        if (!ifSafeToDelete) {
            LOGGER.log(Level.INFO, "Docs count for time range query: {0} is {1} storeName {2} deltaService {3}. Not safe to delete, skipping deletion", new Object[]{midTimeDeleteQuery, matchedDocsCount, storeName, deltaServiceName});
            // The empty string tells the caller to skip deletion for this cycle.
            return "";
        }
        // Only the time range is returned; the caller prepends its own primary-key criteria.
        String finalTimeRangeQuery = timeFieldName + ":[0 TO " + midTime + "]";
        LOGGER.log(Level.INFO, "No of searches done to find time range to delete: {0} chosen range query: {1} storeName: {2} service: {3} time taken {4} ms", new Object[]{noOfSearches, finalTimeRangeQuery, storeName, deltaServiceName, (System.currentTimeMillis() - start)});
        return finalTimeRangeQuery;
    }

    /**
     * Only an overshoot is checked: matching fewer documents than targeted is always accepted,
     * while matching more is refused when getPercentageDifference of the two counts exceeds the
     * tolerance, for example above 5 with the default setting.
     */
    private boolean checkIfSafeToDelete(String storeName, String deltaServiceName, int matchedDocsCount,
                                        int noOfDocsToDelete, int percentDiffTolerance, String searchQuery) throws Exception {
        if (searchQuery == null) {
            throw new Exception("searchQuery is null storeName: " + storeName + " deltaService: " + deltaServiceName);
        }
        if (matchedDocsCount > noOfDocsToDelete) {
            Double percentDiff = InconsistentBlockCopier.getPercentageDifference(matchedDocsCount, noOfDocsToDelete);
            if (percentDiff > percentDiffTolerance) {
                String msg = "Docs count matching in midTimeDeleteQuery : " + searchQuery + "is : "
                        + matchedDocsCount + " which is not close to noOfDocsToDelete : " + noOfDocsToDelete + ". Unable to proceed with deletion";
                LOGGER.log(Level.SEVERE, msg);
                return false;
            }
        }
        return true;
    }

}
