/*
 * Defines the status vocabulary for block-level migration insights and, for each supported
 * operation, the ordered stages a block goes through. MigrationBlockStatus ties each status code
 * to a display description and, for a step that can fail, to the code of its failure status. The
 * four stage tables are built from those descriptions, so they hold text rather than codes. The
 * string constants are shared key names and response texts, and MAIN is compared with the
 * request's clientType to choose the grid.
 */
package com.adventnet.zoho.search.admin.insights;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class MigrationInsightsConstants {

    /**
     * Optimize stages, in order; getOperationStages returns this list for type 1. Each inner list
     * is one stage: its first element is the description shown while that step runs and the rest
     * are the outcomes it can fail into, so IN_QUEUE and OPTIMIZE_COMPLETED stand alone. The
     * rename-temp-to-live stage nests a one-entry Map instead of a flat failure: its key is the
     * restoring-backup status and its value lists the two results of that restore, success
     * (RENAME_TEMP_TO_LIVE_FAILED) or data loss (RENAME_BACKUP_TO_LIVE_FAILED).
     */
    public static final ArrayList<ArrayList<Object>> OPTIMIZE_OPERATION_STAGES = new ArrayList<>(
        Arrays.asList(
            new ArrayList<>(Arrays.asList(MigrationBlockStatus.IN_QUEUE.getDescription())),
            new ArrayList<>(Arrays.asList(
                MigrationBlockStatus.OPTIMIZING.getDescription(),
                MigrationBlockStatus.OPTIMIZE_FAILED.getDescription(),
                MigrationBlockStatus.NOT_ELIGIBLE.getDescription()
                
            )),
            new ArrayList<>(Arrays.asList(  MigrationBlockStatus.COPY_OPTIMIZED_BLOCK_TO_TEMP.getDescription(), 
                                            MigrationBlockStatus.COPY_OPTIMIZED_BLOCK_TO_TEMP_FAILED.getDescription())),
            new ArrayList<>(Arrays.asList(  MigrationBlockStatus.RENAME_LIVE_TO_BACKUP.getDescription(), 
                                            MigrationBlockStatus.RENAME_LIVE_TO_BACKUP_FAILED.getDescription())),
            new ArrayList<>(Arrays.asList(MigrationBlockStatus.RENAME_TEMP_TO_LIVE.getDescription(), 
                                            Map.of( MigrationBlockStatus.RENAME_TEMP_TO_LIVE_FAILED_RESTORE_BACKUP.getDescription(), 
                                                    Arrays.asList(MigrationBlockStatus.RENAME_TEMP_TO_LIVE_FAILED.getDescription(), 
                                                                    MigrationBlockStatus.RENAME_BACKUP_TO_LIVE_FAILED.getDescription())))),
            new ArrayList<>(Arrays.asList(  MigrationBlockStatus.DELETING_BACKUP_BLOCKS.getDescription(), 
                                            MigrationBlockStatus.BACKUP_BLOCK_DELETION_FAILED.getDescription())),
            new ArrayList<>(Arrays.asList(MigrationBlockStatus.OPTIMIZE_COMPLETED.getDescription()))
        ));

    /**
     * Merge stages, returned for type 0 and laid out like the optimize list. MERGE_FAILED ends
     * both the merging stage and the block-to-be-merged stage, matching the failure code 23 that
     * MERGING and BLOCK_TO_BE_MERGED both carry. The last stage is OPERATION_COMPLETED rather than
     * OPTIMIZE_COMPLETED.
     */
    public static final ArrayList<ArrayList<Object>> MERGE_OPERATION_STAGES = new ArrayList<>(
        Arrays.asList(
            new ArrayList<>(Arrays.asList(MigrationBlockStatus.IN_QUEUE.getDescription())),
            new ArrayList<>(Arrays.asList(  MigrationBlockStatus.MERGING.getDescription(), 
                                            MigrationBlockStatus.MERGE_FAILED.getDescription(), 
                                            MigrationBlockStatus.NOT_ELIGIBLE.getDescription())),
            new ArrayList<>(Arrays.asList(  MigrationBlockStatus.BLOCK_TO_BE_MERGED.getDescription(),
                                            MigrationBlockStatus.MERGE_FAILED.getDescription())),
            new ArrayList<>(Arrays.asList(  MigrationBlockStatus.COPY_MERGED_BLOCK_TO_TEMP.getDescription(), 
                                            MigrationBlockStatus.COPY_MERGED_BLOCK_TO_TEMP_FAILED.getDescription())),
            new ArrayList<>(Arrays.asList(  MigrationBlockStatus.RENAME_LIVE_TO_BACKUP.getDescription(), 
                                            MigrationBlockStatus.RENAME_LIVE_TO_BACKUP_FAILED.getDescription())),
            new ArrayList<>(Arrays.asList(MigrationBlockStatus.RENAME_TEMP_TO_LIVE.getDescription(), 
                                            Map.of( MigrationBlockStatus.RENAME_TEMP_TO_LIVE_FAILED_RESTORE_BACKUP.getDescription(), 
                                                    Arrays.asList(MigrationBlockStatus.RENAME_TEMP_TO_LIVE_FAILED.getDescription(), 
                                                                    MigrationBlockStatus.RENAME_BACKUP_TO_LIVE_FAILED.getDescription())))),
            new ArrayList<>(Arrays.asList(  MigrationBlockStatus.DELETING_BACKUP_BLOCKS.getDescription(), 
                                            MigrationBlockStatus.BACKUP_BLOCK_DELETION_FAILED.getDescription())),
            new ArrayList<>(Arrays.asList(MigrationBlockStatus.OPERATION_COMPLETED.getDescription()))
        ));
        
    /**
     * Copy stages, returned for type 3. Unlike the other three lists it starts at
     * STARTED_OPERATION, not IN_QUEUE, and has no backup or restore stages and no nested Map.
     * COPIED_TO_REMOTE_PATH is a stage of its own with no failure entry, placed between the copy
     * and the live-path deletion.
     */
    public static final ArrayList<ArrayList<Object>> COPY_OPERATION_STAGES = new ArrayList<>(
        Arrays.asList(
            new ArrayList<>(Arrays.asList(MigrationBlockStatus.STARTED_OPERATION.getDescription())),
            new ArrayList<>(Arrays.asList(  MigrationBlockStatus.SOURCE_NODE_ACQUIRING.getDescription(), 
                                            MigrationBlockStatus.SOURCE_NODE_NOT_ACQUIRED.getDescription())),
            new ArrayList<>(Arrays.asList(  MigrationBlockStatus.CREATING_EMPTY_BLOCK.getDescription(), 
                                            MigrationBlockStatus.BLOCK_CREATION_FAILED.getDescription())),
            new ArrayList<>(Arrays.asList(  MigrationBlockStatus.COPYING_TO_REMOTE_PATH.getDescription(), 
                                            MigrationBlockStatus.COPY_TO_REMOTE_PATH_FAILED.getDescription())),
            new ArrayList<>(Arrays.asList(MigrationBlockStatus.COPIED_TO_REMOTE_PATH.getDescription())),
            new ArrayList<>(Arrays.asList(  MigrationBlockStatus.DELETING_LIVE_PATH.getDescription(), 
                                            MigrationBlockStatus.DELETING_LIVE_PATH_FAILED.getDescription())),
            new ArrayList<>(Arrays.asList(  MigrationBlockStatus.RENAME_MIGRATED_PATH_TO_LIVE.getDescription(), 
                                            MigrationBlockStatus.RENAME_MIGRATED_PATH_LIVE_FAILED.getDescription())),                                            
            new ArrayList<>(Arrays.asList(MigrationBlockStatus.OPERATION_COMPLETED.getDescription()))
        ));

    /**
     * Split-index stages, returned for type 13. After splitting and copying to temp, this list
     * reuses the same backup, rename-with-restore and backup-deletion stages as the optimize and
     * merge lists. SPLIT_INDEX_COMPLETED is not among its stages.
     */
    public static final ArrayList<ArrayList<Object>> SPLIT_INDEXES_OPERATION_STAGES = new ArrayList<>(
    Arrays.asList(
        new ArrayList<>(Arrays.asList(MigrationBlockStatus.IN_QUEUE.getDescription())),
        new ArrayList<>(Arrays.asList(  MigrationBlockStatus.SPLIT_INDEX_STARTED.getDescription(), 
                                        MigrationBlockStatus.SPLIT_INDEX_FAILED.getDescription())),
        new ArrayList<>(Arrays.asList(MigrationBlockStatus.COPYING_SPLIT_INDEXES_TO_TEMP.getDescription(), 
                                    MigrationBlockStatus.COPYING_SPLIT_INDEXES_TO_TEMP_FAILED.getDescription())),
        new ArrayList<>(Arrays.asList(  MigrationBlockStatus.RENAME_LIVE_TO_BACKUP.getDescription(), 
                                        MigrationBlockStatus.RENAME_LIVE_TO_BACKUP_FAILED.getDescription())),
        new ArrayList<>(Arrays.asList(  MigrationBlockStatus.RENAME_TEMP_TO_LIVE.getDescription(), 
                                        Map.of( MigrationBlockStatus.RENAME_TEMP_TO_LIVE_FAILED_RESTORE_BACKUP.getDescription(), 
                                                Arrays.asList(  MigrationBlockStatus.RENAME_TEMP_TO_LIVE_FAILED.getDescription(), 
                                                                MigrationBlockStatus.RENAME_BACKUP_TO_LIVE_FAILED.getDescription())))),
        new ArrayList<>(Arrays.asList(  MigrationBlockStatus.DELETING_BACKUP_BLOCKS.getDescription(), 
                                        MigrationBlockStatus.BACKUP_BLOCK_DELETION_FAILED.getDescription())),
        new ArrayList<>(Arrays.asList(MigrationBlockStatus.OPERATION_COMPLETED.getDescription()))
    ));

    public static final String PATH = "path";
    public static final String END_TIME = "endTime";
    public static final String STARTED_TIME = "startTime";
    public static final String BLOCK_STATUS = "blockStatus";
    public static final String NEW_BLOCK_ID = "newBlockId";
    public static final String DURATION="duration";
    public static final String NOT_AVAILABLE = "N/A";
    public static final String TOTAL_BLOCKS_COUNT = "totalBlocksCount";
    public static final String PENDING_BLOCKS_COUNT = "pendingBlocksCount";
    public static final String NOT_ELIGIBLE_COUNT = "notEligibleCount";
    /**
     * Key under which both request handlers put either a message or, for stage details, the stage
     * list.
     */
    public static final String RESPONSE = "response";
    /**
     * The request handler places four of these messages under RESPONSE. It uses
     * STORE_NAME_PROCESSED when the operationId before its first underscore is blank,
     * EXCEPTION_CASE when handling throws, STORE_NAME_NOT_EXISTS when no insight exists for that
     * id, and INVALID_MIGRATION_TYPE_GIVEN for a type other than 0, 1, 3 or 13.
     */
    public static final String STORE_NAME_PROCESSED = "All blocks for the storeName has been processed...";
    public static final String EXCEPTION_CASE = "Exception occurred while processing the request...";
    public static final String STORE_NAME_NOT_EXISTS = "StoreName not exists in DB...";
    public static final String INVALID_MIGRATION_TYPE_GIVEN = "Given migration type is not supported for migration insights...";
    public static final String MIGRATION_INSIGHTS_BLOCK_DETAILS_ARE_NOT_AVAILABLE = "Blocks level details are not available...";
    /**
     * Compared with the request's clientType parameter: only a value equal to MAIN (2) sets
     * isMainGrid, so DR (3) or any other number yields false.
     */
    public static final int MAIN = 2;
    public static final int DR = 3;
    
    /**
     * Each status has a numeric code kept as a string, a display description, and, for a step that
     * can fail, the code of its failure status (null otherwise). For example,
     * DELETING_BACKUP_BLOCKS is 4 with failure 5, which is BACKUP_BLOCK_DELETION_FAILED. Lookups
     * go by code through the two static methods, which scan values() in declaration order.
     */
    public enum MigrationBlockStatus {
        INCONSISTENT_REPLICATION("0", "Inconsistent Replication", null),
        IN_QUEUE("1", "In Queue", null),
        STARTED_OPERATION("2", "Started Operation", null),
        OPERATION_COMPLETED("3", "Operation Completed", null),
        DELETING_BACKUP_BLOCKS("4", "Deleting Backup Blocks", "5"),
        BACKUP_BLOCK_DELETION_FAILED("5", "Backup Block Deletion Failed", null),
        OPTIMIZING("6", "Optimizing", "8"),
        OPTIMIZE_COMPLETED("7", "Optimize Completed", null),
        OPTIMIZE_FAILED("8", "Optimize Failed", null),
        COPY_OPTIMIZED_BLOCK_TO_TEMP("9", "Copy Optimized Block to Temp", "10"),
        COPY_OPTIMIZED_BLOCK_TO_TEMP_FAILED("10", "Copy Optimized Block to Temp Failed", null),
        RENAME_LIVE_TO_BACKUP("11", "Rename Live to Backup", "12"),
        RENAME_LIVE_TO_BACKUP_FAILED("12", "Rename Live to Backup Failed", null),
        RENAME_TEMP_TO_LIVE("13", "Rename Temp to Live", "14"),
        /**
         * This description names the successful restore that follows a failed rename, and it is
         * the success outcome listed under the restore Map key in the stage tables.
         */
        RENAME_TEMP_TO_LIVE_FAILED("14", "Restore Backup Success (Operation Failed)", null),
        RENAME_TEMP_TO_LIVE_FAILED_RESTORE_BACKUP("15", "Rename Temp to Live Failed - Restoring Backup", "16"),
        RENAME_BACKUP_TO_LIVE_FAILED("16", "Restore Backup Failed (Data Loss)", null),
        /**
         * Its failure code points to MERGE_FAILED (23), the same as for MERGING.
         */
        BLOCK_TO_BE_MERGED("17", "Block to be Merged", "23"),
        COPY_MERGED_BLOCK_TO_TEMP("18", "Copy Merged Block to Temp", "19"),
        COPY_MERGED_BLOCK_TO_TEMP_FAILED("19", "Copy Merged Block to Temp Failed", null),
        COPYING_INDEX_TO_TEMP("20", "Copying Index to Temp", "21"),
        COPY_INDEX_TO_TEMP_FAILED("21", "Copy Index to Temp Failed", null),
        MERGING("22", "Merging", "23"),
        MERGE_FAILED("23", "Merge Failed", null),
        DELETING_TEMP_PATH("24", "Deleting Temp Path", "25"),
        DELETING_TEMP_PATH_FAILED("25", "Deleting Temp Path Failed", null),
        DELETING_LIVE_PATH("26", "Deleting Live Path", "27"),
        DELETING_LIVE_PATH_FAILED("27", "Deleting Live Path Failed", null),
        SOURCE_NODE_ACQUIRING("28", "Source Node Acquiring", "29"),
        SOURCE_NODE_NOT_ACQUIRED("29", "Source Node Not Acquired", null),
        CREATING_EMPTY_BLOCK("30", "Creating Empty Block", "31"),
        BLOCK_CREATION_FAILED("31", "Block Creation Failed", null),
        INTERRUPTED("32", "Migration Interrupted", null),
        NOT_ELIGIBLE("33", "Not Eligible", null),
        RENAME_MIGRATED_PATH_TO_LIVE("34", "Rename Migrated Path to Live", "35"),
        RENAME_MIGRATED_PATH_LIVE_FAILED("35", "Rename Migrated Path to Live Failed (Data Loss)", null),
        COPYING_TO_REMOTE_PATH("36", "Copying to Remote Path in progress", "37"),
        COPY_TO_REMOTE_PATH_FAILED("37", "Copy to Remote Path failed", null),
        COPIED_TO_REMOTE_PATH("38", "Copied to Remote Path successfully", null),
        SPLIT_INDEX_STARTED("39", "Split Index Started","41"),
        SPLIT_INDEX_COMPLETED("40", "Split Index Completed",null),
        SPLIT_INDEX_FAILED("41", "Split Index Failed",null),
        COPYING_SPLIT_INDEXES_TO_TEMP("42", "Copying Split Indexes to Temp path", "43"),
        COPYING_SPLIT_INDEXES_TO_TEMP_FAILED("43", "Copying Split Indexes to Temp path Failed", null);

        /**
         * Codes run from 0 to 43 with no repeats, so each lookup matches at most one constant.
         */
        private final String code;
        private final String description;
        private final String failedCode;
    
        MigrationBlockStatus(String code, String description, String failedCode) {
            this.code = code;
            this.description = description;
            this.failedCode = failedCode;
        }
    
        public String getStatusCode() {
            return this.code;
        }
    
        public String getDescription() {
            return this.description;
        }
    
        public String getFailedCode() {
            return this.failedCode;
        }
    
        /**
         * The lookup matches the code exactly as a string, so "04" or " 4" does not match "4". Any
         * unmatched code, including null, yields "Unknown Status", because equals(null) is false.
         */
        public static String getDescriptionByStatusCode(String statusCode) {
            for (MigrationBlockStatus status : values()) {
                if (status.getStatusCode().equals(statusCode)) {
                    return status.getDescription();
                }
            }
            return "Unknown Status";
        }
    
        /**
         * Returns null both for an unknown code and for a known status without a failure code, so
         * the result cannot tell these cases apart. For example, "4" gives "5", while "5" gives
         * null.
         */
        public static String getFailureByStatusCode(String statusCode) {
            for (MigrationBlockStatus status : values()) {
                if (status.getStatusCode().equals(statusCode)) {
                    return status.getFailedCode();
                }
            }
            return null; 
        }
    }
}
