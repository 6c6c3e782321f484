package com.adventnet.zoho.search.migration;

import com.adventnet.zoho.search.admin.insights.MigrationInsightsHandler;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Moves one account's index for one service from the shared search path into the per-service new
 * path. The fields carry state between run's steps for that account.
 */
public class SplitIndexByService extends Migration implements MigrationInterface {

    private static final Logger LOGGER = Logger.getLogger(SplitIndexByService.class.getName());
    /**
     * run returns this code's siblings: 101 to 105 from prechecks, 2 and 20 for failures, 106 for
     * an empty index and 1 for success.
     */
    private static final int PRECHECK_SUCCESS = 200;

    private enum INDEX_TYPE {
        MIXED, // Index contains data from other services as well
        SEPARATE, // Index contains data only from the current service
        SKIP // No data found for the current service
    }

    HashMap<String, String> blockVsLocation = new HashMap<>(); // Maps block IDs to their storage locations in user directory (Block -> Location)
    /**
     * This placeholder is overwritten in both MIXED branches before validateRecordsCountInNewPath
     * compares against it. Any new path into that validation must set it first.
     */
    long totalCountForSelectedService = -12345;

    public SplitIndexByService(int clientType){
        this.clientType = clientType;
    }
    int clientType;
    // DATA STRUCTURE TO KEEP TRACK OF OTHER SERVICE RECORDS -- This will eliminate the need to run 2 queries while validation
    HashMap<String, Long> otherServicesBlockVsRecords = new HashMap<>(); // Maps block IDs to the count of records in other services after splitting (Block -> Record count for non-current services)
    /**
     * The checks run in this order, and the first failing one decides the code (101 to 105). Only
     * PRECHECK_SUCCESS lets run take the lock.
     */
    private int doPreCheck(String storeName, String serviceName) throws Exception { // Precheck that need to be performed for every account migration will be checked here
        if(!SplitIndexMigrationUtil.isNewPathMigrationEnabledService(serviceName)) {
            return 101;
        }

        // The check returns true while the recorded failure count is below the threshold. Negating
        // it stops migration once the count reaches the threshold.
        if(!checkIfManyDataLossFailuresOccurred(serviceName)){
            return 102;
        }

        if (isShardedAccount(storeName, serviceName)) {
            return 103;
        }

        if (isAlreadyMigratedToNewPath(storeName, serviceName)) { // Already migrated to new path
            return 104;
        }

        if(!isIndexExists(storeName, serviceName)){ // Check if index exists in dfs
            return 105;
        }

        return PRECHECK_SUCCESS;
    }

    /*
        PROCESS FLOW

        1. Lock the account
        2. Check index Type(Mixed/Separate)
            a. Mixed -> Do all steps
            b. Separate -> Do only Rename operation
            c. Skip -> Enable new path
        3. Copy relevant data to new path
    */
    @Override
    public int run(String storeName, String serviceName, MigrationDetails migrationDetails, String migrationTableName, MigrationInsightsHandler migrationInsightsHandler) throws Exception {
        boolean unlockAccount = true; // To unlock the account in the current DC later
        boolean isRemoteLockAcquired = false; // To check if lock is acquired in remote so that it can be released later
        // Pre-checks if account is to be skipped
        int preCheckStatus = doPreCheck(storeName, serviceName); // perform prechecks on service & account and return error code accordingly
        if (preCheckStatus != PRECHECK_SUCCESS) {
            LOGGER.log(Level.SEVERE, "SPLIT INDEX :: Precheck Failed with code: {0}. Service: {1} Store Name: {2}", new Object[]{preCheckStatus, serviceName, storeName});
            return preCheckStatus;
        }
        // Lock account to prevent on-going operation while doing movement
        lockAccountInCurrentDC(storeName, serviceName);

        // Fetch Index Type
        INDEX_TYPE indexType;
        try {
            indexType = checkIndexType(storeName, serviceName);
        } catch (Exception e) {
            unlockAccountInCurrentDC(storeName, serviceName);
            throw e;
        }
        if (indexType == INDEX_TYPE.SEPARATE) { // Need to do only Rename operation to new path
            LOGGER.log(Level.INFO, "SPLIT INDEX :: Separate Index found for service: {0}, store: {1} clientType: {2}. Renaming to new path.", new Object[]{serviceName, storeName, clientType});
            try {
                renameToNewPath(storeName, serviceName);
                SplitIndexMigrationUtil.enableNewPathForAccount(serviceName, storeName, clientType);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, String.format("SPLIT INDEX :: Exception while renaming index to new path or enabling account to new path for service: %s, store: %s clientType: %d Exception: ", serviceName, storeName, clientType), e);
                return 20;
            }
            unlockAccountInCurrentDC(storeName, serviceName);
        } else if (indexType == INDEX_TYPE.MIXED) { // Need to do full process to move data to new path

            LOGGER.log(Level.INFO, "SPLIT INDEX :: Mixed Index found for service: {0}, store: {1} clientType: {2}. Splitting index in new path.", new Object[]{serviceName, storeName, clientType});
            try {

                // clientType 2 is the main DC (see isMainDC). If the remote DC is already on the
                // new path, its copy is pulled here instead of splitting the local index.
                if (clientType == 2 && SplitIndexMigrationUtil.isIndexNewPathEnabled(serviceName, storeName, SplitIndexMigrationUtil.getRemoteClientType(clientType))) { // Main DC and separate index already present in remote, copy from remote to main
                    // Lock Account in remote as well so that data from on-going operations does not gets lost
                    lockAccountInRemoteDC(storeName, serviceName);
                    // Set only after the remote lock succeeds, so the finally releases only a lock
                    // that is actually held.
                    isRemoteLockAcquired = true;

                    // Calculate records count for selected service before copying to main DC. This is needed for validation later
                    totalCountForSelectedService = ValidateDocsCount.getTotalNoOfResultsFromIndex(serviceName, storeName, SplitIndexMigrationUtil.getRemoteClientType(clientType), getSelectedServiceQuery(serviceName));
                    // Invoke Index Copy Operation
                    IndexCopyToMain indexCopyToMain = new IndexCopyToMain();
                    indexCopyToMain.blockTransfer(storeName, serviceName, false, getNewIndexPath(serviceName), true, false, true, false, true, null, null);

                    // Sync delta changes from Remote to Main
                    indexCopyToMain.handleDeltaChangesInQueue(storeName, serviceName);

                    // Validation steps
                    validateRecordsCountInNewPath(storeName, serviceName);

                } else {

                    // This branch covers the main DC whose remote is not on the new path, and
                    // every non-main client type. The steps must run in this order: count, split
                    // locally, copy into the new path, clean temp, validate.
                    totalCountForSelectedService = ValidateDocsCount.getTotalNoOfResultsFromIndex(serviceName, storeName, clientType, getSelectedServiceQuery(serviceName)); // Calculate records count for selected service before split. This is needed for validation later
                    splitIndexInLocalDirectory(storeName, serviceName); // Splits the given index into data of only current service and other services
                    convertTo3RepBlockInNewPath(storeName, serviceName); // Copy the block to new path from local directory
                    // Failures here are only logged. By this point the data is already in the new
                    // path, so leftover temp directories do not abort the migration.
                    cleanUpTempDirInSearchPath(storeName, serviceName);

                    // Validation steps
                    validateRecordsCountInNewPath(storeName, serviceName);

                }

                // This inner block runs only after the new path has passed validation. Its catch
                // returns 20 without reaching the outer catch, but the finally below still runs:
                // it keeps the current-DC lock because unlockAccount is false, and it still
                // releases the remote lock.
                try {

                    // This must run before the delete. The post-delete validation compares each
                    // block against the per-block counts recorded here.
                    populateRecordsCountBeforeOperation(storeName, serviceName); // Maintain the data structure to keep a track of other services records count. This is needed for validation post delete
                    deleteCurrentServiceFromSearchPath(storeName, serviceName); // Deletes the current service data from Main path

                    // The account is switched to the new path only after the delete succeeds. A
                    // validation failure after this point still returns 20 with the current-DC
                    // lock held.
                    SplitIndexMigrationUtil.enableNewPathForAccount(serviceName, storeName, clientType);

                    // Validation steps
                    validateRecordsCountInSearchPathPostMigration(storeName, serviceName);


                } catch (Exception e) {
                    unlockAccount = false; // Since this is a critical operation, we will not unlock the account in case of failure, as it can cause data loss
                    LOGGER.log(Level.SEVERE, String.format("SPLIT INDEX :: Exception while deleting current service data from search path or enabling account to new path for service: %s, store: %s clientType: %d. Please investigate the issue before unlocking the account. Exception: ", serviceName, storeName, clientType), e);
                    return 20;
                }

            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, String.format("SPLIT INDEX :: Exception while splitting index to new path for service: %s, store: %s clientType: %d Exception: ", serviceName, storeName, clientType), e);
                // Failures before the delete land here. unlockAccount is still true, so the
                // finally releases the current-DC lock.
                return 2;
            } finally {
                if (unlockAccount) { // Release the lock in current DC if flag is true.
                    unlockAccountInCurrentDC(storeName, serviceName);
                }
                if (isRemoteLockAcquired) { // Release the lock in remote DC if it was acquired previously.
                    unlockAccountInRemoteDC(storeName, serviceName);
                }
            }
        } else if (indexType == INDEX_TYPE.SKIP) { // No data found for the current service, skip migration
            LOGGER.log(Level.INFO, "SPLIT INDEX :: No Records found for service: {0}, store: {1} clientType: {2}. Skipping migration for this account.", new Object[]{serviceName, storeName, clientType});
            // An empty index has nothing to move, so the account is enabled on the new path
            // directly. The distinct code 106 tells the caller no data was moved.
            try {
                SplitIndexMigrationUtil.enableNewPathForAccount(serviceName, storeName, clientType);
            } finally {
                unlockAccountInCurrentDC(storeName, serviceName);
            }
            return 106;
        }
        // Returned when the SEPARATE or MIXED branch completes.
        return 1;
    }

/*  Post migration, perform the following validations
     * 1. Validate that the records count for other services in the search path is the same as before the migration.
     * 2. If not, throw an exception to indicate a data loss issue.
*/
    private void validateRecordsCountInSearchPathPostMigration(String storeName, String serviceName) throws Exception {
        List<BlockInfo> fileInfoList = DFSUtil.getChunkList(clientType, serviceName, storeName, IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.searchDFSDirectoryName), false);
        String queryForOtherServices = getOtherServicesQuery(serviceName);
        for (BlockInfo blockInfo : fileInfoList) {
            // Only the first replica location of each block is queried.
            // populateRecordsCountBeforeOperation counts the same way, so both sides are
            // comparable.
            long countForOtherServices = ValidateDocsCount.getNoOfResultsFromIndex(serviceName, storeName, clientType, queryForOtherServices, null, blockInfo, blockInfo.getLocations()[0], true, null);
            // A block that was not recorded before the delete has no map entry. Unboxing the null
            // Long then throws NullPointerException, which run handles like a count mismatch: it
            // returns 20 and keeps the lock.
            long expectedCountForOtherServices = otherServicesBlockVsRecords.get(blockInfo.getBlockId());
            if (countForOtherServices != expectedCountForOtherServices) {
                LOGGER.log(Level.INFO, "SPLIT INDEX :: Validation Failed in search path post migration for service: {0} storeName: {1} . blockInfo: {2} countForOtherServices: {3} expectedCountForOtherServices: {4}", new Object[]{serviceName, storeName, blockInfo.getBlockId(), countForOtherServices, expectedCountForOtherServices});
                throw new Exception("Records count mismatch for other services in block: " + blockInfo.getBlockId() + " Expected: " + expectedCountForOtherServices + " Found: " + countForOtherServices + "\n\nMAJOR ISSUE !!! NEED TO CHECK ASAP !!!\n\n");
            }
        }
        LOGGER.log(Level.INFO, "SPLIT INDEX :: Validated records count in search path post migration for service: {0}, store: {1} clientType: {2}", new Object[]{serviceName, storeName, clientType});
    }
/* Validate index records count in new path.
 * 1. Fetch the chunks in new path.
 * 2. Calculate the count for selected service using the target query
 * 3. Compare the count with the total count which was populated before the operation
*/
    private void validateRecordsCountInNewPath(String storeName, String serviceName) throws Exception {
        // Calculate the records count for selected service in new path. Should be same as 'totalCountForSelectedService' value. If not, throw exception and abort operation.
        List<BlockInfo> fileInfoList = DFSUtil.getChunkList(clientType, serviceName, storeName, IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.newSearchDFSDirectoryName), false);
        String queryForSelectedService = getSelectedServiceQuery(serviceName);
        // Counts are summed over all chunks in the new path and compared with the single total
        // taken before the split or copy.
        long currCountForSelectedService = ValidateDocsCount.getNoOfResultsFromIndexSequential(serviceName, storeName, queryForSelectedService, fileInfoList, clientType, true, null);
        if (currCountForSelectedService != totalCountForSelectedService) {
            LOGGER.log(Level.INFO, "SPLIT INDEX :: Validation Failed in new path for service: {0} storeName: {1} . fileInfoList: {2} currCountForSelectedService: {3} totalCountForSelectedService: {4}", new Object[]{serviceName, storeName, fileInfoList.toString(), currCountForSelectedService, totalCountForSelectedService});
            throw new Exception("Records count mismatch for selected service in new path. Expected: " + totalCountForSelectedService + " Found: " + currCountForSelectedService);
        }
        LOGGER.log(Level.INFO, "SPLIT INDEX :: Validated records count in new path for service: {0}, store: {1} clientType: {2}", new Object[]{serviceName, storeName, clientType});
    }



    /*
        Need to populate Records Count of other services for each chunk in the search path
        This will be used to validate that no data is lost after delete of current service data from search path
        This will be done before deleting the current service data from search path.
    */
    private void populateRecordsCountBeforeOperation(String storeName, String serviceName) throws Exception {
        try {
            List<BlockInfo> fileInfoList = DFSUtil.getChunkList(clientType, serviceName, storeName, IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.searchDFSDirectoryName), false);
            String queryForOtherServices = getOtherServicesQuery(serviceName);
            for(BlockInfo blockInfo : fileInfoList) {
                // One count is taken per block, keyed by block id.
                // validateRecordsCountInSearchPathPostMigration looks these up by the same ids.
                long countForOtherServices = ValidateDocsCount.getNoOfResultsFromIndex(serviceName, storeName, clientType, queryForOtherServices, null, blockInfo, blockInfo.getLocations()[0], true, null);
                otherServicesBlockVsRecords.put(blockInfo.getBlockId(), countForOtherServices);
            }
            LOGGER.log(Level.INFO, "SPLIT INDEX :: Populated records count in blocks for service: {0}, store: {1} clientType: {2} selectedServiceCount: {3} otherServicesBlockVsRecords: {4}", new Object[]{serviceName, storeName, clientType, totalCountForSelectedService, otherServicesBlockVsRecords.toString()});
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "SPLIT INDEX :: Exception while populating records count in blocks for service: {0}, store: {1} clientType: {2}", new Object[]{serviceName, storeName, clientType});
            // The exception is rethrown so that run's inner catch keeps the account locked,
            // because the delete has not yet run.
            throw new Exception("Exception while populating records count in blocks for service: " + serviceName + " storeName: " + storeName + " clientType: " + clientType, e);
        }
    }

    // Need to clean up the temp directory in search path after splitting and copying data to new path
    private void cleanUpTempDirInSearchPath(String storeName, String serviceName) throws Exception {
        try {
            LOGGER.log(Level.INFO, "SPLIT INDEX :: Cleaning up temp directory in search path for service: {0}, store: {1} clientType: {2}", new Object[]{serviceName, storeName, clientType});
            List<BlockInfo> fileInfoList = DFSUtil.getChunkList(clientType, storeName, serviceName);
            DFSUtil.removeTempIndexes(storeName, serviceName, clientType, fileInfoList);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "SPLIT INDEX :: Exception while cleaning up temp directory in search path for service: {0}, store: {1} clientType: {2} Exception: {3}", new Object[]{serviceName, storeName, clientType, e});
        }
    }

    private void deleteCurrentServiceFromSearchPath(String storeName, String serviceName) throws Exception { // Delete the actual data from main path
        String deleteCriteriaQuery = getSelectedServiceQuery(serviceName);
        // clientType 2 uses the main index bean; any other client type uses the DR bean.
        IndexBean indexBean = clientType == 2 ? IndexEngineProcessUtil.getIndexBean(storeName, serviceName) : IndexEngineProcessUtil.getDRIndexBean(storeName, serviceName);

        String uniqueKeyInIndex = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex);
        // The delete is expressed as criteria built from the selected-service query. This removes
        // exactly the records that were counted and validated in the new path.
        JSONObject changeObjectWrapper = indexBean.formChangeObjForDeleteCriteria(serviceName, storeName, "-1", uniqueKeyInIndex, deleteCriteriaQuery, null);
        JSONArray deleteCriteriaJson = new JSONArray(); // Initialize the JSON array
        deleteCriteriaJson.put(changeObjectWrapper);

        LOGGER.log(Level.INFO, "SPLIT INDEX :: Going to delete current service data from search path for service: {0}, store: {1} clientType: {2} with delete criteria: {3} deleteCriteriaJson: {4}", new Object[]{serviceName, storeName, clientType, deleteCriteriaQuery, deleteCriteriaJson.toString()});

        // Use the formed JSON for deletion, not just removing IDs
        indexBean.processBulkChanges(serviceName, storeName, storeName, deleteCriteriaJson, new LinkedHashMap<>(), true, FieldUtil.getModuleIDList(serviceName, storeName), false, Collections.emptyMap());

        LOGGER.log(Level.INFO, "SPLIT INDEX :: Deleted current service data from search path for service: {0}, store: {1} clientType: {2} with delete criteria: {3}", new Object[]{serviceName, storeName, clientType, deleteCriteriaQuery});
    }

    // Need to copy the block in new path from local directory to serve it
    private void convertTo3RepBlockInNewPath(String storeName, String serviceName) throws Exception { // Copy the block in new path from local directory
        List<BlockInfo> fileInfoList = DFSUtil.getChunkList(clientType, storeName, serviceName);
        String newIndexPath = getNewIndexPath(serviceName);
        // The whole new path is cleared before blocks are copied in. Because of this, a retry
        // after a partial copy starts from an empty target.
        DFSUtil.deleteDFSDirectory(clientType, serviceName, storeName, newIndexPath, true); // Delete existing data in new path. This is needed to avoid any stale data from previous operations to be present in the new path.
        LOGGER.log(Level.INFO, "SPLIT INDEX :: Deleted existing data in new index path for service: {0}, store: {1} clientType: {2} at path: {3}", new Object[]{serviceName, storeName, clientType, newIndexPath});
        int blockCounter = 0;
        for(String block : blockVsLocation.keySet()) {
            // Temp names come from a running counter: the first block goes to newIndexPath +
            // "/temp0", the next to "/temp1". HashMap iteration order is unspecified, so the same
            // block can get a different counter on another run. For that reason each temp path is
            // deleted right before use.
            String tempPath = newIndexPath + "/temp" + blockCounter; // Use a temporary name to avoid conflicts with existing blocks
            DFSUtil.deleteDFSDirectory(clientType, serviceName, storeName, tempPath, true);
            LOGGER.log(Level.INFO, "SPLIT INDEX :: Deleted any residual data in temp path for service: {0}, store: {1} clientType: {2} at temp path: {3}", new Object[]{serviceName, storeName, clientType, tempPath});

            LOGGER.log(Level.INFO, "SPLIT INDEX :: Going to convert index to 3 replica in new path for block: {0} for service: {1}, store: {2} clientType: {3} from location: {4} to temp path: {5}", new Object[]{block, serviceName, storeName, clientType, blockVsLocation.get(block), tempPath});
            // The source is the local split copy recorded in blockVsLocation, not the live block.
            // getBlockInfoOfBlockID throws if the block id is no longer in the chunk list.
            DFSUtil.copyBlock(storeName, serviceName, getBlockInfoOfBlockID(block, fileInfoList), "tempDirectory", clientType, blockVsLocation.get(block), tempPath, false, false, true);

            LOGGER.log(Level.INFO, "SPLIT INDEX :: Converted index to 3 replica in new path for block: {0} for service: {1}, store: {2} clientType: {3} from location: {4} to temp path: {5}", new Object[]{block, serviceName, storeName, clientType, blockVsLocation.get(block), tempPath});

            LOGGER.log(Level.INFO, "SPLIT INDEX :: Going to rename temp block to actual path for service: {0}, store: {1} clientType: {2} at new path: {3}", new Object[]{serviceName, storeName, clientType, tempPath});
            DFSUtil.renameBlocks(clientType, serviceName, storeName, tempPath, newIndexPath); // Rename the block to the actual path
            LOGGER.log(Level.INFO, "SPLIT INDEX :: Renamed temp block to actual path for service: {0}, store: {1} clientType: {2} at new path: {3}", new Object[]{serviceName, storeName, clientType, tempPath});
            blockCounter++;
        }
    }
// Need to copy the index files from search path to temp directory, then delete the other services' data from them
    private void splitIndexInLocalDirectory(String storeName, String serviceName) throws Exception {
        List<BlockInfo> fileInfoList = DFSUtil.getChunkList(clientType, storeName, serviceName);
        // Temp indexes left by an earlier attempt are removed first, so the copy below starts from
        // the current blocks.
        DFSUtil.removeTempIndexes(storeName, serviceName, clientType, fileInfoList);
        LOGGER.log(Level.INFO, "SPLIT INDEX :: Removed any residue temp indexes for service: {0}, store: {1} clientType: {2} fileInfoList: {3}", new Object[]{serviceName, storeName, clientType, fileInfoList.toString()});

        // This fills the map that convertTo3RepBlockInNewPath later iterates.
        // splitIndexInLocalDirectory must therefore run before it.
        blockVsLocation.putAll(DFSUtil.doCopyTempIndexes(clientType, storeName, serviceName, fileInfoList));
        LOGGER.log(Level.INFO, "SPLIT INDEX :: Copied temp indexes in local directory for service: {0}, store: {1} clientType: {2} blockVsLocation: {3}", new Object[]{serviceName, storeName, clientType, blockVsLocation.toString()});

        // Each local copy keeps only the current service's records. The live index is not touched
        // at this stage.
        for (String block : blockVsLocation.keySet()) {
            BlockInfo blockInfo = getBlockInfoOfBlockID(block, fileInfoList);
            deleteOtherServiceData(storeName, serviceName, blockInfo, blockVsLocation.get(block));
        }
    }

    // Returns the BlockInfo object for the given block ID from the file info list
    private BlockInfo getBlockInfoOfBlockID(String block, List<BlockInfo> fileInfoList) throws Exception {
            // Returns the first entry whose id matches. An id missing from the list throws instead
            // of returning null.
            for(BlockInfo blockInfo : fileInfoList) {
                if (blockInfo.getBlockId().equals(block)) {
                    return blockInfo;
                }
            }
        throw new Exception("Unknown Block ID: " + block + " BlockList: " + fileInfoList);
    }

    private void  deleteOtherServiceData(String storeName, String serviceName, BlockInfo block, String location) throws Exception {
        String implClassName = SearchGridUtil.getIndexHandlerClassName(clientType, serviceName, storeName); // Get the implementation class name for the service
        Class params[] = {HashMap.class};
        // The key is built from this method name and the single HashMap parameter type that the
        // request carries.
        int methodKey = SearchGridUtil.getMethodKey("deleteOtherServiceDataInLocalDir", params);
        HashMap<String, String> deleteDataMap = new HashMap<>();
        // Only the service and store name are sent. The remote handler applies the deletion to the
        // copy at the given location.
        deleteDataMap.put("service", serviceName);
        deleteDataMap.put("storename", storeName);
        DFSUtil.requestSender(location, block, 1, implClassName, methodKey, deleteDataMap, clientType); // Invoke the delete service data command
        LOGGER.log(Level.INFO, "SPLIT INDEX :: Deleted other service data from local directory: {0} for service: {1}, store: {2} clientType: {3} at location: {4} with deleteMap: {5}", new Object[]{block.getBlockId(), serviceName, storeName, clientType, location, deleteDataMap.toString()});
    }

    // Need to Rename the index path to new path
    private void renameToNewPath(String storeName, String serviceName) throws Exception { // Rename the index path to new path
        String currentIndexPath = IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName, storeName, clientType); // Get the current index path
        String newIndexPath = getNewIndexPath(serviceName); // Get the new index path
        LOGGER.log(Level.INFO, "SPLIT INDEX :: Going to Delete existing data in new index path for service: {0}, store: {1} clientType: {2} at path: {3}", new Object[]{serviceName, storeName, clientType, newIndexPath});
        // A target left over from an earlier attempt would conflict with the rename, so it is
        // removed first.
        DFSUtil.deleteDFSDirectory(clientType, serviceName, storeName, newIndexPath, true); // Delete existing data in new path. This will prevent having any conflict while renaming
        LOGGER.log(Level.INFO, "SPLIT INDEX :: Going to Rename index path for service: {0}, store: {1} clientType: {2} from {3} to {4}", new Object[]{serviceName, storeName, clientType, currentIndexPath, newIndexPath});
        DFSUtil.renameBlocks(clientType, serviceName, storeName, currentIndexPath, newIndexPath);
        LOGGER.log(Level.INFO, "SPLIT INDEX :: Renamed index path for service: {0}, store: {1} clientType: {2} from {3} to {4}", new Object[]{serviceName, storeName, clientType, currentIndexPath, newIndexPath});
    }

    // Returns the new index path for the given service
    private String getNewIndexPath(String serviceName) throws Exception {
        return IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.newSearchDFSDirectoryName);
    }

    private void unlockAccountInCurrentDC(String storeName, String serviceName) throws Exception { // Unlock Account, so that we can start syncing delta changes
        // The current DC is identified by isMainDC(); the remote counterpart at 340 passes its
        // negation.
        IndexMigrationUtil.unlockAccount(serviceName, storeName, isMainDC());
        LOGGER.log(Level.INFO, "SPLIT INDEX :: Lock released for service: {0}, store: {1} clientType: {2}", new Object[]{serviceName, storeName, clientType});
    }

    private void unlockAccountInRemoteDC(String storeName, String serviceName) throws Exception { // Unlock Account, so that we can start syncing delta changes
        IndexMigrationUtil.unlockAccount(serviceName, storeName, !isMainDC());
        LOGGER.log(Level.INFO, "SPLIT INDEX :: Lock released in remote DC for service: {0}, store: {1} clientType: {2}", new Object[]{serviceName, storeName, clientType});
    }

    private void lockAccountInCurrentDC(String storeName, String serviceName) { // Lock Account in current DC to hold on-going operations
        IndexMigrationUtil.lockAccount(serviceName, storeName, isMainDC());
        LOGGER.log(Level.INFO, "SPLIT INDEX :: Lock acquired in current DC for service: {0}, store: {1} clientType: {2}", new Object[]{serviceName, storeName, clientType});
    }

    /**
     * Taken only on the main DC when copying from the remote. It keeps remote writes from being
     * lost between the copy and the delta sync.
     */
    private void lockAccountInRemoteDC(String storeName, String serviceName) throws Exception { // Lock Account in remote DC, so that we can copy the data from remote to main
        IndexMigrationUtil.lockAccount(serviceName, storeName, !isMainDC());
        LOGGER.log(Level.INFO, "SPLIT INDEX :: Lock acquired in remote DC for service: {0}, store: {1} clientType: {2}", new Object[]{serviceName, storeName, clientType});
    }

    private INDEX_TYPE checkIndexType(String storeName, String serviceName) throws Exception {
        String otherServiceQuery = getOtherServicesQuery(serviceName);
        String selectedServiceQuery = getSelectedServiceQuery(serviceName);
        String allServicesQuery = getAllServicesQuery();

        List<BlockInfo> fInfoList = DFSUtil.getChunkList(clientType, serviceName, storeName, IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, clientType), false);
        int otherServiceCount = 0;
        int selectedServiceCount = 0;
        int allServicesCount = 0;
        for(BlockInfo fileInfo : fInfoList) {
            // Each block is queried three times at its first replica location. The sums drive the
            // SKIP, SEPARATE and MIXED decision below.
            otherServiceCount += ValidateDocsCount.getNoOfResultsFromIndex(serviceName, storeName, clientType, otherServiceQuery, null, fileInfo, fileInfo.getLocations()[0], true, null);
            selectedServiceCount += ValidateDocsCount.getNoOfResultsFromIndex(serviceName, storeName, clientType, selectedServiceQuery, null, fileInfo, fileInfo.getLocations()[0], true, null);
            allServicesCount += ValidateDocsCount.getNoOfResultsFromIndex(serviceName, storeName, clientType, allServicesQuery, null, fileInfo, fileInfo.getLocations()[0], true, null);
        }
        LOGGER.log(Level.INFO, "SPLIT INDEX :: Index Type Check for service: {0}, store: {1} clientType: {2} otherServiceCount: {3} selectedServiceCount: {4} allServicesCount: {5}", new Object[]{serviceName, storeName, clientType, otherServiceCount, selectedServiceCount, allServicesCount});

        // SKIP needs all three counts to be zero, so an index that holds only other services' data
        // is MIXED, not SKIP. For example, other 0, selected 50, all 50 gives SEPARATE. Other 10,
        // selected 0, all 10 gives MIXED. Other 0, selected 50, all 60 also gives MIXED, because
        // the sums disagree.
        if (otherServiceCount <= 0 && selectedServiceCount <= 0 && allServicesCount <= 0) {
            return INDEX_TYPE.SKIP; // No records found for both other services and selected service
        } else if (otherServiceCount == 0 && selectedServiceCount > 0 && otherServiceCount + selectedServiceCount == allServicesCount) {
            return INDEX_TYPE.SEPARATE; // Separate index found for the selected service
        } else {
            return INDEX_TYPE.MIXED; // Mixed index found, contains both other services and selected service data
        }
    }

    private boolean isMainDC() {
        return 2 == clientType;
    }

    private boolean checkIfManyDataLossFailuresOccurred(String serviceName) throws Exception {
        // The threshold is read from configuration and defaults to 20. With 20 recorded failures,
        // 20 < 20 is false, so doPreCheck returns 102.
        return IndexMigrationUtil.getSplitIndexDataLossFailureCount(serviceName, clientType) < Integer.parseInt(SearchGridUtil.getConfValue("split-index-data-loss-failure-threshold", "20"));
    }

    private boolean isIndexExists(String storeName, String serviceName) throws Exception {
        /*
            Will check if dfs index is there or not even if the storeName is not found for the service
        */
        if(SearchGridUtil.isStoreNameExistsForService(storeName, serviceName)) {
            return true;
        }

        // storeName not found, will check in index
        if(ValidateDocsCount.getTotalNoOfResultsFromIndex(serviceName, storeName, clientType, getSelectedServiceQuery(serviceName), null) > 0) {
            LOGGER.log(Level.INFO, "SPLIT INDEX :: StoreName Not found in table but Index exists in DFS. service: {0}, store: {1} clientType: {2}", new Object[]{serviceName, storeName, clientType});
            return true;
        }

        return false; // index does not exists
    }

    private boolean isAlreadyMigratedToNewPath(String storeName, String serviceName) throws Exception {
        return SplitIndexMigrationUtil.isIndexNewPathEnabled(serviceName, storeName, clientType);
    }

    private boolean isShardedAccount(String storeName, String serviceName) throws Exception {
        return IndexShardUtil.isShardEnabled(storeName, serviceName, clientType);
    }

    // TODO : Need to replace service search query for other services
    private String getSelectedServiceQuery(String serviceName) {
        // docs and wsdocs stand for several sub-services, listed comma-separated in a system
        // property. For example, "a,b" becomes "service:a OR service:b".
        if(serviceName.equals("docs") || serviceName.equals("wsdocs")) {
            String[] subServices = (serviceName.equals("docs") ? SearchGridUtil.getSearchSystemProperty("DOCS_CATEGORY_SERVICES") : SearchGridUtil.getSearchSystemProperty("WSDOCS_CATEGORY_SERVICES")).split(",");
            StringBuilder searchQuery = new StringBuilder();
            boolean first = true;
            for (String subService : subServices) {
                if (first) {
                    searchQuery.append("service:").append(subService);
                    first = false;
                } else {
                    searchQuery.append(" OR ").append("service:").append(subService);
                }
            }
            return searchQuery.toString();
        }

        return "service:" + serviceName;
    }

    private String getOtherServicesQuery(String serviceName) {
        // The parentheses make NOT apply to the whole OR group. For example, "*:* NOT (service:a
        // OR service:b)" excludes both sub-services.
        return "*:* NOT (" + getSelectedServiceQuery(serviceName) + ")";
    }

    private String getAllServicesQuery() {
        return "*:*";
    }
}
