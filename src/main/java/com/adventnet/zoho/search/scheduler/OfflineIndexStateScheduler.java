/*
 * Scheduled job that looks up the OfflineChangeBean for "searchdb" through BeanUtil on each run
 * and has it handle accounts whose parsing has completed. Any Throwable from the lookup, the cast
 * or the call is logged at SEVERE and not rethrown. The jobID is used only in the FINE log.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OfflineIndexStateScheduler extends AbstractRunnableJob {

    private static final Logger LOGGER = Logger.getLogger(OfflineIndexStateScheduler.class.getName());

    public void execute(long jobID) throws Exception {
        LOGGER.log(Level.FINE, "Processing Offline state transition tasks  :jobID :{0}", new Object[]{jobID});

        try {
            OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean","searchdb");
            offlineChangeBean.handleParsingCompletedAccounts();
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, " Exception during parser scheduler task ", t);
        }
    }
}
