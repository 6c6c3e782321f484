/*
 * Records block-level migration insights for one operation on one store and hands storage to
 * MigrationInsightsCommonUtil. The constructor fixes the migration type and grid, and it enables
 * recording only for types 0, 1, 3 and 13. The four-argument addBlockDetailsForMigration then
 * fetches and keeps the operation id that the single-block add, update and delete calls all reuse,
 * so it has to run before them.
 */
package com.adventnet.zoho.search.admin.insights;

import com.adventnet.zoho.search.fs.object.BlockInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MigrationInsightsHandler {
    private static final Logger LOGGER = Logger.getLogger(MigrationInsightsHandler.class.getName());
    private int migrationType;
    private boolean isMainGrid;
    private boolean isInsightsEnabledDFSOperation;
    private String searchMigrationId;
    private String serviceName;
    private String storeName;

    public MigrationInsightsHandler(int migrationType, boolean isMainGrid, String serviceName, String storeName) {
        this.serviceName = serviceName;
        this.storeName = storeName;

        this.setMigrationTypeAndGrid(migrationType, isMainGrid);
    }

    /**
     * Any type outside 0, 1, 3 and 13 is stored as -1 with recording disabled; the grid flag is
     * kept either way. The log line reports the argument, not the stored value.
     */
    public void setMigrationTypeAndGrid(int migrationType, boolean isMainGrid){
        if(migrationType == 1 || migrationType == 0  || migrationType == 3  || migrationType == 13 ){
            this.migrationType = migrationType;
            this.isMainGrid = isMainGrid;
            this.isInsightsEnabledDFSOperation = true;
        }else{
            this.isInsightsEnabledDFSOperation = false;
            this.isMainGrid = isMainGrid;
            this.migrationType = -1;
        }
        LOGGER.log(Level.INFO, "Migration insights Checking whether the DFS Operation type {0} is enabled for migration insights :: {1}", new Object[]{migrationType,isInsightsEnabledDFSOperation ? "Enabled" : "Not enabled"});
    }

    /**
     * Uses its serviceName and storeName parameters, not the fields, to get the operation id. A
     * null map deletes the insights stored under the newly fetched id instead of adding any.
     */
    public void addBlockDetailsForMigration(String serviceName, String storeName, HashMap<String, ArrayList<BlockInfo>> pathVsOptimizeFileInfoList) {
        if(isInsightsEnabledDFSOperation && migrationType != -1
                && (migrationType == 1 || migrationType == 0  || migrationType == 3  || migrationType == 13)){
            searchMigrationId = String.valueOf(MigrationInsightsCommonUtil.getOperationId(isMainGrid,migrationType, serviceName, storeName));
            if (pathVsOptimizeFileInfoList != null) {
                MigrationInsightsCommonUtil.addMigrationInsights(isMainGrid, searchMigrationId, pathVsOptimizeFileInfoList);
            } else {
                deleteMigrationInsights();
            }
        }
    }

    public void addBlockDetailsForMigration(String dfsPath,  BlockInfo blockInfo) {
        MigrationInsightsCommonUtil.addMigrationInsights(isMainGrid, searchMigrationId, dfsPath, blockInfo);
    }

    public void updateMigrationInsights( Map<String, Object>  columnData, String ...blockInfoList){
            // allMatch is true for an empty array, so a call with no block values still updates. A
            // single null or empty value skips the update silently.
            boolean allHaveData = Arrays.stream(blockInfoList).allMatch(block -> block != null && !block.isEmpty());
            if(allHaveData){
                MigrationInsightsCommonUtil.updateSearchMigrationInsights(isMainGrid, searchMigrationId,
                         blockInfoList , columnData);
            }
      }

    public void deleteMigrationInsights(){
        MigrationInsightsCommonUtil.deleteMigrationInsights(isMainGrid, searchMigrationId);
    }
}
