/*
 * Scheduled job that looks up the OfflineChangeBean for "searchdb" through BeanUtil on every run
 * and has it handle bulk update changes. Any Throwable from the lookup, the cast or the call is
 * logged at SEVERE and not rethrown. The jobID appears only in the FINE log.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OfflineBulkUpdateChangesScheduler extends AbstractRunnableJob {

    private static final Logger LOGGER = Logger.getLogger(OfflineBulkUpdateChangesScheduler.class.getName());

    public void execute(long jobID) throws Exception {
        LOGGER.log(Level.FINE, "Processing OfflineBulkUpdateChangesScheduler tasks  :jobID :{0}", new Object[]{jobID});

        try {
            OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean","searchdb");
            offlineChangeBean.handleBulkUpdateChanges();
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, " Exception during parser scheduler task ", t);
        }
    }
}
