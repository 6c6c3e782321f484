/*
 * Runs on a timer to resize the parallel balancing thread pool from configuration and then start
 * block balancing for each grid whose triggered flag is set. The main grid is handled first and
 * the other grid second, and a failure in either is logged without stopping the next. For a
 * triggered grid, the interrupted flag is cleared before the transfer starts. The triggered flag
 * is reset to false afterwards even if the transfer fails, so each trigger leads to one run.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.util.BlockTransferUtil;

import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Timer Task to update thread count and start balancing the two grid */
public class BalancingInitiatingTimerTask extends TimerTask {
    private static final Logger LOGGER = Logger.getLogger(BalancingInitiatingTimerTask.class.getName());

    @Override
    public void run() {
        try {
            // The current thread count is the default, so a missing key leaves the pool size as it
            // is. A non-numeric value throws and is logged, and balancing still proceeds.
            BlockTransferUtil.changeParallelBalancingThreadPoolSize(Integer.parseInt(SearchMigrationUtil.getConfValue("Balancing-threadpool-size", BlockTransferUtil.threadCount+"")));
        } catch (Exception e){
            LOGGER.log(Level.SEVERE, "Exception while updating thread count", e);
        }
        triggerBalancingForGrid(true);
        triggerBalancingForGrid(false);
    }

    private void triggerBalancingForGrid(boolean isMain){
        boolean isBalancingTriggered = false;
        try {
            isBalancingTriggered = SearchMigrationUtil.getConfValue(BlockTransferUtil.getTriggeredKey(isMain), "false").equalsIgnoreCase("true");
            if(isBalancingTriggered) {
                SearchMigrationUtil.updateConfValue(BlockTransferUtil.getInterruptedKey(isMain), "false");
                BlockTransferUtil obj = new BlockTransferUtil(!isMain);
                obj.batchBlockTransfer();
            }
        } catch(Exception e){
            LOGGER.log(Level.SEVERE, " Exception during triggering balancing in timer task ", e);
        } finally {
            // The flag is reset only when it was read as true; if reading it threw,
            // isBalancingTriggered stays false and nothing is reset.
            if(isBalancingTriggered) {
                try{
                    SearchMigrationUtil.updateConfValue(BlockTransferUtil.getTriggeredKey(isMain), "false");
                } catch(Exception e){
                    LOGGER.log(Level.SEVERE, " Exception in balancing timer task finally", e);
                }
            }
        }
    }
}
