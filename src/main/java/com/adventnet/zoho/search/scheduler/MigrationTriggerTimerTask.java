/*
 * Timer task that polls configuration and starts work flagged as triggered, separately for the
 * main grid (true) and the DR grid (false). It starts per-type migration jobs first, then
 * inconsistent block copies, then the migration load to DB, and finally resizes several thread
 * pools from config. Each stage has its own catch, so a failure in one does not skip the others.
 * The running-migrations list returned by IndexMigrationUtil is what stops a triggered type from
 * being started again on the next run.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.admin.SearchAdminConstants;
import com.adventnet.zoho.search.index.BulkIndexImpl;
import com.adventnet.zoho.search.mgmt.InactiveAccountsHandler;
import com.adventnet.zoho.search.migration.InconsistentBlockCopier;
import com.adventnet.zoho.search.migration.IndexCopyToDR;
import com.adventnet.zoho.search.migration.IndexMigrationUtil;
import com.adventnet.zoho.search.migration.IndexSplitter;
import com.adventnet.zoho.search.migration.MergeIndex;
import com.adventnet.zoho.search.migration.Migration;
import com.adventnet.zoho.search.migration.OptimiseIndex;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class MigrationTriggerTimerTask extends TimerTask {
    private static final Logger LOGGER = Logger.getLogger(MigrationTriggerTimerTask.class.getName());
    @Override
    public void run() {
        //Main or DR separately
        triggerMigrations(true);
        // Main is handled before DR. An exception inside one grid's pass is caught inside
        // triggerMigrations, so the other grid still runs.
        triggerMigrations(false);

        //Main or DR separately
        triggerInconsistentCopy(true);
        triggerInconsistentCopy(false);

        try{
            IndexMigrationUtil.startMigrationLoadToDb();
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception in migration data load from db",e);
        }

        //Dynamic thread pool size change
        try{
            // Each pool size is read from its own config key, defaulting to that class's
            // threadCount field. A non-integer value throws NumberFormatException, which skips
            // every resize after it in this block.
            Migration.changeParallelMigrationThreadPoolSize(Integer.parseInt(SearchMigrationUtil.getConfValue("Migration-threadpool-size",Migration.threadCount+"")));
            MergeIndex.setParallelMergeThreadPoolSize(Integer.parseInt(SearchMigrationUtil.getConfValue("MergeIndex-threadpool-size",MergeIndex.threadCount+"")));
            OptimiseIndex.setParallelOptimiseThreadPoolSize(Integer.parseInt(SearchMigrationUtil.getConfValue("OptimiseIndex-threadpool-size",OptimiseIndex.threadCount+"")));
            IndexSplitter.setParallelSplitIndexThreadPoolSize(Integer.parseInt(SearchMigrationUtil.getConfValue("SplitIndex-threadpool-size",IndexSplitter.threadCount+"")));
            IndexMigrationUtil.changeParallelMigrationThreadPoolSize(Integer.parseInt(SearchMigrationUtil.getConfValue("IndexMigrationUtil-threadpool-size",IndexMigrationUtil.threadCount+"")));
            IndexCopyToDR.setParallelMigrationThreadPoolSize(Integer.parseInt(SearchMigrationUtil.getConfValue("IndexCopyToDR-threadpool-size",IndexCopyToDR.threadCount+"")));
            InconsistentBlockCopier.changeThreadPoolSize(Integer.parseInt(SearchMigrationUtil.getConfValue("InconsistentBlockCopier-threadpool-size",InconsistentBlockCopier.threadCount+"")));
            InactiveAccountsHandler.checkAndChangeThreadPoolSize(Integer.parseInt(SearchMigrationUtil.getConfValue("InactiveAccountsHandler-threadpool-size",InactiveAccountsHandler.threadCount+"")));

            // The instance built with 2 is resized from the main key with default threadCount. The
            // instance built with 3 is resized from the dr key with default drThreadCount.
            BulkIndexImpl bulkIndexImpl = new BulkIndexImpl(2);
            bulkIndexImpl.changeParallelOfflineThreadPoolSize(Integer.parseInt(SearchMigrationUtil.getConfValue("BulkIndexImpl-main-threadpool-size",BulkIndexImpl.threadCount+"")));

            bulkIndexImpl = new BulkIndexImpl(3);
            bulkIndexImpl.changeParallelOfflineThreadPoolSize(Integer.parseInt(SearchMigrationUtil.getConfValue("BulkIndexImpl-dr-threadpool-size",BulkIndexImpl.drThreadCount+"")));
        }catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception in MigrationTriggerTimerTask", e);
        }
    }

    /**
     * For each configured migration type, a job starts only when its triggered flag parses as true
     * and the type is not already in the running list for this grid. The triggered flag is not
     * cleared here; the running list alone prevents a second start. An exception for one type ends
     * the loop for the remaining types of this grid.
     */
    private void triggerMigrations(boolean isMain) {
        try {
            for(int migrationType : SearchAdminConstants.migrationTypes.values())
            {
                boolean isMigrationTriggered = Boolean.parseBoolean(SearchMigrationUtil.getConfValue(IndexMigrationUtil.getMigrationTriggeredKey(isMain, migrationType), "false"));
                if(isMigrationTriggered)
                {
                    if(IndexMigrationUtil.getRunningMigrationsList(isMain).contains(migrationType)){
                        LOGGER.log(Level.INFO,"Migration type: {0} already running. So skipping...",migrationType);
                        continue;
                    }

                    //so the migration is triggered. Hence run it
                    String[] services = SearchMigrationUtil.getConfValue(IndexMigrationUtil.getMigrationTriggeredServicesKey(isMain, migrationType), "").split(",");
                    String confValue = SearchMigrationUtil.getConfValue(IndexMigrationUtil.getMigrationTriggerDataKey(isMain, migrationType),"");
                    // With no trigger data, nothing is started and the type is not marked running,
                    // so it is checked again on the next run while its flag stays true.
                    if(confValue != null && !confValue.equals("")) {
                        JSONObject migrationData = new JSONObject(confValue);
                        int migrationTriggerLimit = Integer.parseInt(SearchMigrationUtil.getConfValue(IndexMigrationUtil.getMigrationTriggerLimitKey(isMain, migrationType), "-1"));
                        // Only when the first entry is exactly "all" is the list replaced by every
                        // grid service; other entries are ignored then.
                        if(services[0].equals("all")){
                            services = (String[]) SearchGridUtil.getServices().toArray(new String[0]);
                        }
                        // remove takes "isRunBigAccounts" out of migrationData, so the JSON passed
                        // as the last argument no longer holds that key. The trigger limit
                        // defaults to -1 when unset.
                        IndexMigrationUtil.addMigrationJob(migrationType, services, isMain, (Boolean) migrationData.remove("isRunBigAccounts"), migrationTriggerLimit, migrationData);
                        // Marking the type running only after addMigrationJob returns means a
                        // failed add leaves it unmarked, so a later run tries again.
                        IndexMigrationUtil.getRunningMigrationsList(isMain).add(migrationType);
                    }
                }
            }
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception in triggerMigrations", e);
        }
    }

    /**
     * Returns at once while a copy for this grid is running. Otherwise, if the copy flag is true,
     * it reads the from and up-to times (default 0) and the type (default -1) and loads the copy.
     * The flag is not reset here.
     */
    private void triggerInconsistentCopy(boolean isMain) {
        if(InconsistentBlockCopier.isCopyRunning(isMain)){
            LOGGER.log(Level.INFO,"Inconsistent copy in grid: {0} already running. So skipping...",isMain?"Main":"DR");
            return;
        }
        try
        {
            boolean isCopyTriggered = Boolean.parseBoolean(SearchMigrationUtil.getConfValue(InconsistentBlockCopier.getCopyTriggeredKey(isMain), "false"));
            if(isCopyTriggered){
                long fromTime = Long.parseLong(SearchMigrationUtil.getConfValue(InconsistentBlockCopier.getCopyFromTimeKey(isMain), "0"));
                long upToTime = Long.parseLong(SearchMigrationUtil.getConfValue(InconsistentBlockCopier.getCopyUptoTimeKey(isMain), "0"));
                int inconsistentType = Integer.parseInt(SearchMigrationUtil.getConfValue(InconsistentBlockCopier.getCopyTypeKey(isMain), "-1"));
                InconsistentBlockCopier.loadInconsistentCopy(inconsistentType, isMain, fromTime, upToTime);
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception in triggerInconsistentCopy", e);
        }
    }

}
