/*
 * Records and reports per-block progress of search migrations in an insights table,
 * SearchMigrationInsights for the main grid or DRSearchMigrationInsights otherwise, keyed by
 * SEARCHMIGRATION_ID. addMigrationInsights seeds rows in IN_QUEUE status with -1 times and "N/A"
 * as new block id. updateSearchMigrationInsights then changes whitelisted columns for chosen
 * blocks, and groupDataByStatusForMergeIndex buckets the rows by status description with total,
 * pending and not-eligible counts. The remaining methods look up migration ids, check or delete a
 * migration's insight rows, and purge old rows from the SearchMigrations tables. The database
 * methods catch their own exceptions, log them and fall back to a default result.
 */
package com.adventnet.zoho.search.admin.insights;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.admin.DiagnosticsUtil;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MigrationInsightsCommonUtil {

    private static final Logger LOGGER = Logger.getLogger(MigrationInsightsCommonUtil.class.getName());

    /**
     * Only migration type codes 0, 1, 3 and 13 are grouped, all through the same merge-index
     * grouping; any other code returns null, so callers must handle a null result.
     */
    public static JSONObject groupDataByStatus(boolean isMainGrid , int migrationType , String searchMigrationId) {
        if (migrationType != 1 && migrationType != 0 && migrationType != 3 && migrationType != 13) {
            return null;
        }
        JSONObject resObj = groupDataByStatusForMergeIndex(isMainGrid , searchMigrationId);
        return resObj;
    }

    /**
     * Returns the SEARCHMIGRATION_ID of the row matching feature type, service and store. If
     * several rows match, the last one iterated wins; if none match or the query fails, the result
     * is -1. The primitive is boxed on return, so the result is not null.
     */
    public static Long getOperationId(boolean isMainGrid, int migrationId, String serviceName, String storeName){
        long searchMigrationID = -1;
        try {
            String tableName = SearchMigrationUtil.getMigrationTableName(isMainGrid);
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            Criteria criteria = new Criteria(new Column(tableName, "FEATURE_TYPE"), migrationId, 0);
            criteria = criteria.and(new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, 0));
            criteria = criteria.and(new Criteria(new Column(tableName, "STORE_NAME"), storeName, 0));

            SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
            selectQuery.setCriteria(criteria);
            // A column with no table and name "*" selects every column of the table.
            Column column = new Column(null, "*");
            selectQuery.addSelectColumn(column);

            DataObject dataObject = persistence.get(selectQuery);

            Iterator iterator = dataObject.getRows(tableName);
            if (!dataObject.isEmpty()) {
                 while (iterator.hasNext()) {
                    Row rw = (Row) iterator.next();
                    Long operationID = (Long) rw.get("SEARCHMIGRATION_ID");
                    searchMigrationID = operationID;
                }
            }
        }catch (Exception ex) {
            searchMigrationID = -1;
            LOGGER.log(Level.SEVERE, "Migration insights Exception while getting Migration ID for service :: {0} , storeName :: {1} in MigrationInsightsCommonUtil, Trace :: {2}",new Object[]{serviceName, storeName, ex});
        }
        return searchMigrationID;
    }

    /**
     * The "response" object has the shape {statusDescription: {blockId: {path, newBlockId,
     * startTime, endTime, duration}}}. The three counts are added only when the query succeeds and
     * returns a DataObject; on an exception the reply still carries "response" with the buckets
     * filled so far.
     */
    public static JSONObject groupDataByStatusForMergeIndex(boolean isMainGrid , String searchMigrationId){
        // Initialize JSON objects to store the final response and block details
        JSONObject blockDetails = new JSONObject();
        JSONObject jsonResponse = new JSONObject();

        try {
            // Get the appropriate table name based on whether it's the main grid
            String tableName = getSearchMigrationInsightsTableName(isMainGrid);
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSSlavePersistenceNT", "searchdb");

            // Create criteria to filter by search migration ID
            Criteria operationCriteria = new Criteria(new Column(tableName, "SEARCHMIGRATION_ID"), searchMigrationId, 0);
            // Retrieve data based on the criteria
            DataObject migrationInfo = persistence.get(tableName, operationCriteria);

            // Counter for total blocks

            int totalBlocks = 0;

            if (migrationInfo != null) {
                Iterator<Row> rows = migrationInfo.getRows(tableName);
                while (rows.hasNext()) {
                    Row row = rows.next();
                    String blockId = (String) row.get("BLOCK_ID");

                    // Create a JSON object to store details for each block
                    JSONObject blockMetaDetailsObj = new JSONObject();
                    blockMetaDetailsObj.put("path", row.get("SHARD_PATH"));
                    blockMetaDetailsObj.put("newBlockId", row.get("NEW_BLOCK_ID"));

                    // Concatenation turns the stored status into the string code that
                    // getDescriptionByStatusCode expects; a null STATUS becomes the text "null".
                    String status = "" + row.get("STATUS");
                    // These casts need STARTED_TIME and END_TIME to be non-null Long values; -1
                    // marks "not set", which is how addMigrationInsights seeds them.
                    long startTime = (long) row.get("STARTED_TIME");
                    long endTime = (long) row.get("END_TIME");

                    // Format and add start and end times if available
                    if (startTime > -1) {
                        blockMetaDetailsObj.put("startTime", new Date(startTime).toString());
                    }
                    if (endTime > -1) {
                        blockMetaDetailsObj.put("endTime", new Date(endTime).toString());
                        String duration = DiagnosticsUtil.getTimeDifference(endTime, startTime);
                        // An empty difference, e.g. when start and end are equal, is shown as
                        // "0sec".
                        blockMetaDetailsObj.put("duration", duration.isEmpty() ? "0sec" : duration);
                    }

                    // Get descriptive status and update block details accordingly
                    String statusKey = MigrationInsightsConstants.MigrationBlockStatus.getDescriptionByStatusCode(status);
                    // Blocks are grouped under their status description. A second row with the
                    // same status and block id replaces the first entry, while totalBlocks still
                    // counts both rows.
                    if (blockDetails.has(statusKey)) {
                        blockDetails.getJSONObject(statusKey).put(blockId, blockMetaDetailsObj);
                    } else {
                        JSONObject newBlock = new JSONObject();
                        newBlock.put(blockId, blockMetaDetailsObj);
                        blockDetails.put(statusKey, newBlock);
                    }
                    totalBlocks++;
                }
                // Pending blocks are the total minus the three finished buckets. For example, 10
                // rows with 4 operation-completed, 2 optimize-completed and 1 not-eligible give
                // pendingBlocksCount 3.
                int operationCompletedCount = blockDetails.has(MigrationInsightsConstants.MigrationBlockStatus.OPERATION_COMPLETED.getDescription()) ? blockDetails.getJSONObject(MigrationInsightsConstants.MigrationBlockStatus.OPERATION_COMPLETED.getDescription()).length() : 0;
                int optimizeCompletedCount = blockDetails.has(MigrationInsightsConstants.MigrationBlockStatus.OPTIMIZE_COMPLETED.getDescription()) ? blockDetails.getJSONObject(MigrationInsightsConstants.MigrationBlockStatus.OPTIMIZE_COMPLETED.getDescription()).length() : 0;
                int notEligibleCount = blockDetails.has(MigrationInsightsConstants.MigrationBlockStatus.NOT_ELIGIBLE.getDescription()) ? blockDetails.getJSONObject(MigrationInsightsConstants.MigrationBlockStatus.NOT_ELIGIBLE.getDescription()).length() : 0;
                // Populate JSON response with total and pending block counts
                jsonResponse.put("totalBlocksCount", totalBlocks);
                jsonResponse.put("pendingBlocksCount", totalBlocks - operationCompletedCount - optimizeCompletedCount - notEligibleCount);
                jsonResponse.put("notEligibleCount", notEligibleCount);

            }
        } catch (Exception ex) {
            // Log any exceptions encountered during processing
            LOGGER.log(Level.SEVERE, "Exception while processing migration insights: ", ex);
        }

        jsonResponse.put("response", blockDetails);
        return jsonResponse;
    }

    /**
     * Replaces every insight row of the migration with fresh IN_QUEUE rows, one per block per
     * shard path. The old rows are deleted before the emptiness check, so an empty map leaves the
     * migration with no rows at all.
     */
    public static void addMigrationInsights(boolean isMainGrid, String searchMigrationId, HashMap<String, ArrayList<BlockInfo>> pathVsFileInfoList) {
        try {
            String tableName = getSearchMigrationInsightsTableName(isMainGrid);
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");

            // Create criteria to select the records based on the search migration ID
            Criteria operationCriteria = new Criteria(new Column(tableName, "SEARCHMIGRATION_ID"), searchMigrationId, 0);
            DataObject existingData = persistence.get(tableName, operationCriteria);

            // If an existing record is found, delete it
            if (!existingData.isEmpty()) {
                // The criteria's column already names the table, so the delete needs no separate
                // table argument.
                persistence.delete(operationCriteria);
                LOGGER.log(Level.INFO, "Deleted old records for SearchMigration ID: {0}", searchMigrationId);
            }

            // Construct a new DataObject for inserting new rows
            DataObject dataObject = persistence.constructDataObject();

            if(!pathVsFileInfoList.isEmpty()){
                for(String currPath : pathVsFileInfoList.keySet()){
                    ArrayList<BlockInfo> currentOptimiseList = pathVsFileInfoList.get(currPath);
                    // The iterator starts past the last element, so each path's blocks are added
                    // from last to first.
                    ListIterator<BlockInfo> blockIterator = currentOptimiseList.listIterator(currentOptimiseList.size());
                    while(blockIterator.hasPrevious()){
                        BlockInfo optimiseFileInfo = blockIterator.previous();
                        String blockId = optimiseFileInfo.getFileName();
                        Row row = new Row(tableName);
                        row.set("BLOCK_ID", blockId);
                        row.set("STATUS", MigrationInsightsConstants.MigrationBlockStatus.IN_QUEUE.getStatusCode());
                        row.set("STARTED_TIME", -1);
                        row.set("END_TIME", -1);
                        row.set("NEW_BLOCK_ID", "N/A");
                        row.set("SHARD_PATH", currPath);
                        row.set("SEARCHMIGRATION_ID", searchMigrationId);
                        dataObject.addRow(row);
                    }
                }
                // All rows for all paths are inserted in one add call.
                persistence.add(dataObject);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception occurred while adding MigrationInsights.\n Error details: " + ex.getMessage(), ex);
        }
    }

    /**
     * Appends a single IN_QUEUE row without removing existing rows, so calling it twice for the
     * same block leaves two rows; a null BlockInfo only logs a warning.
     */
    public static void addMigrationInsights(boolean isMainGrid, String searchMigrationId, String dfsPath, BlockInfo fileInfoList) {
    try {
        String tableName = getSearchMigrationInsightsTableName(isMainGrid);
        Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");

        // Construct a new DataObject for inserting a new row
        DataObject dataObject = persistence.constructDataObject();

        if (fileInfoList != null) {
            String blockId = fileInfoList.getFileName();
            Row row = new Row(tableName);
            row.set("BLOCK_ID", blockId);  
            row.set("STATUS", MigrationInsightsConstants.MigrationBlockStatus.IN_QUEUE.getStatusCode());  
            row.set("STARTED_TIME", -1);
            row.set("END_TIME", -1);
            row.set("NEW_BLOCK_ID", "N/A");  
            row.set("SHARD_PATH", dfsPath); 
            row.set("SEARCHMIGRATION_ID", searchMigrationId);  

            dataObject.addRow(row);
            persistence.add(dataObject);

        } else {
            LOGGER.log(Level.WARNING, "fileInfoList is null for SearchMigration ID: {0}, skipping record insertion.", searchMigrationId);
        }

    } catch (Exception ex) {
        LOGGER.log(Level.SEVERE, "Exception occurred while adding MigrationInsights.\n Error details: " + ex.getMessage(), ex);
    }
}

    /**
     * Applies the given column values to the rows whose BLOCK_ID is in blockIdList and whose
     * SEARCHMIGRATION_ID matches. Entries whose names fail isAllowedColumn are dropped without
     * notice, and an empty block list returns before any database access.
     */
    public static void updateSearchMigrationInsights(boolean isMainGrid, String searchMigrationId, String[] blockIdList, Map<String, Object> columnData) {

        if (blockIdList.length == 0) {
            LOGGER.log(Level.SEVERE, "Migration update failed. blockIdList is empty for searchMigrationId: {0}.", searchMigrationId);
            return;
        }
        try {
            String tableName = getSearchMigrationInsightsTableName(isMainGrid);
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            UpdateQuery updateQuery = new UpdateQueryImpl(tableName);


            // Set the columns to update based on the provided map 
            for (Map.Entry<String, Object> entry : columnData.entrySet()) {
                String columnName = entry.getKey();
                Object columnValue = entry.getValue();

                if (isAllowedColumn(columnName)) {
                    updateQuery.setUpdateColumn(columnName, columnValue);
                }
            }
            Criteria blockCriteria = new Criteria(new Column(tableName, "BLOCK_ID"), blockIdList, 8)
                    .and(new Criteria(new Column(tableName, "SEARCHMIGRATION_ID"), searchMigrationId, 0));

            updateQuery.setCriteria(blockCriteria);
            persistence.update(updateQuery);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while updating columns in SearchMigrationInsights for BLOCK_IDs: " + Arrays.toString(blockIdList) + ".\n Error: ", e);
        }
    }

    /**
     * Limits updates to the five progress columns, so BLOCK_ID and SEARCHMIGRATION_ID cannot be
     * rewritten through updateSearchMigrationInsights.
     */
    private static boolean isAllowedColumn(String columnName) {

        return columnName.equals("STARTED_TIME") || columnName.equals("END_TIME") || columnName.equals("STATUS") || columnName.equals("NEW_BLOCK_ID") || columnName.equals("SHARD_PATH");

    }

    public static void deleteMigrationInsights(boolean isMainGrid, String searchMigrationId) {
        try {
            String tableName = getSearchMigrationInsightsTableName(isMainGrid);
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
            Criteria deletBlockDetailsCriteria = new Criteria(new Column(tableName, "SEARCHMIGRATION_ID"), searchMigrationId, 0);
            DataObject existingData = persistence.get(tableName, deletBlockDetailsCriteria);
            // A prior read lets an id with no rows be logged as a warning instead of issuing a
            // delete.
            if (existingData.isEmpty()) {
                LOGGER.log(Level.WARNING, "No records found for SearchMigration ID: {0}, skipping deletion.", searchMigrationId);
                return;
            }
            persistence.delete(deletBlockDetailsCriteria);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in deleteMigrationInsights for SearchMigration ID: " + searchMigrationId + ".\n Error: ", ex);
        }
    }

    public static boolean isMigrationInsightExist(boolean isMainGrid, String searchMigrationId) {
        try {
            String tableName = getSearchMigrationInsightsTableName(isMainGrid);
            Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");

            // Checking if an entry exists for the given SearchMigration ID 
            Criteria operationCriteria = new Criteria(new Column(tableName, "SEARCHMIGRATION_ID"), searchMigrationId, 0);
            DataObject existingData = persistence.get(tableName, operationCriteria);

            // The caller cannot tell a missing entry from a failed query, because both cases
            // return false.
            return !existingData.isEmpty();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while checking if SearchMigration ID: " + searchMigrationId + " exists.\n Error: ", ex);
            return false;
        }
    }

    /**
     * Purges rows from both the main and the DR migrations tables, matched on MIGRATION_TIME
     * against a cutoff together with STATUS 1. One try wraps the loop, so a failure on the first
     * table also skips the second.
     */
    public static void deleteSearchMigration() {

        try {
            List<String> searchMigrationTables = Arrays.asList("SearchMigrations", "DRSearchMigrations");

            for (String tableName : searchMigrationTables) {
                Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
                // The weeks setting defaults to "1", i.e. 7 days; a value of "2" gives a cutoff 14
                // days before now, in epoch milliseconds. A non-numeric value throws
                // NumberFormatException.
                int migrationDeletionThresholdInDays = Integer.parseInt(SearchMigrationUtil.getConfValue("delete-success-migrations-in-weeks", "1").trim()) * 7;
                long migrationDeletionThresholdInMilli = Instant.now()
                        .minus(migrationDeletionThresholdInDays, ChronoUnit.DAYS)
                        .toEpochMilli();

                Criteria retainCriteria = new Criteria(new Column(tableName, "MIGRATION_TIME"), migrationDeletionThresholdInMilli, 7);

                retainCriteria = retainCriteria.and(new Column(tableName, "STATUS"), 1, 0);

                DataObject existingData = persistence.get(tableName, retainCriteria);
                if (existingData != null && !existingData.isEmpty()) {
                    persistence.delete(retainCriteria);
                    LOGGER.log(Level.INFO, "Deleted records older than one week for table: {0}", tableName);
                } else {
                    LOGGER.log(Level.WARNING, "No records found in SearchMigrationTable for table: {0}", tableName);
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while processing SearchMigrationTables", ex);
        }
    }
    public static String getSearchMigrationInsightsTableName(boolean isMain) {
        // true selects the main-grid table, false the DR table; every insights method resolves its
        // table here.
        return isMain ? "SearchMigrationInsights" : "DRSearchMigrationInsights";
    }
}
