/*
 * Scheduled job that runs three independent cleanups: stale data in configured tables through
 * SGMgmtBean, unused reindex tokens through OfflineIndexTokenMgmtBean, and stale offline stats
 * through OfflineDebugUtil. Both beans are looked up for "searchdb" on each run. Each step catches
 * Throwable, so a failure is logged and the later steps still run. The jobID is not used.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.offline.OfflineIndexTokenMgmtBean;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.OfflineDebugUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OldDataCleanupScheduler extends AbstractRunnableJob {

    private static final Logger LOGGER = Logger.getLogger(OldDataCleanupScheduler.class.getName());

    public void execute(long jobID) throws Exception {
        try {
            SGMgmtBean beanForSearchDB = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean","searchdb");
            beanForSearchDB.cleanupStaleDataInConfiguredTables();
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, " Exception during stale data cleanup in configured tables", t);
        }
        // The token cleanup does not depend on the stale-data cleanup succeeding; it has its own
        // lookup and catch.
        try {
            OfflineIndexTokenMgmtBean offlineIndexTokenMgmtBean = (OfflineIndexTokenMgmtBean) BeanUtil.lookup("OfflineIndexTokenMgmtBean", "searchdb");
            offlineIndexTokenMgmtBean.cleanUpUnusedReIndexTokens();
        } catch (Throwable ex) {
            LOGGER.log(Level.SEVERE, "Exception while clean up in OfflineIndexToken table, ", ex);
        }
        try{
            OfflineDebugUtil.cleanUpStaleOfflineStats();
        }catch (Throwable ex) {
            LOGGER.log(Level.SEVERE, "Exception while clean up in OfflineStatsInfo table, ", ex);
        }
    }

}
