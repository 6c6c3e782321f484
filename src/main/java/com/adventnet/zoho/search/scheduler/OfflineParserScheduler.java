/*
 * Scheduled job with two independent steps on the OfflineChangeBean for "searchdb". First, files
 * that have been parsing a long time are added to the failed rows. Then accounts whose start
 * change has waited a long time get their reindex changes handled. Each step looks up the bean
 * again and catches Throwable, so the second step runs even when the first fails.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OfflineParserScheduler extends AbstractRunnableJob {

    private static final Logger LOGGER = Logger.getLogger(OfflineParserScheduler.class.getName());

    public void execute(long jobID) throws Exception {
        LOGGER.log(Level.FINE, "Executing offline parser scheduler tasks  :jobID : {0}", jobID);
        try {
            OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean","searchdb");
            offlineChangeBean.addLongTimeParsingFilesInFailedRows();
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, " Exception during check abnormal parsing file scheduler task ", t);
        }
        // The bean is looked up again here, so a failed lookup in the first step is retried
        // instead of leaving this step without a bean.
        try {
            OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean","searchdb");
            offlineChangeBean.handleLongTimeStartChangeReindexChanges();
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, " Exception during checking for long time start change received accounts ", t);
        }
    }
}
