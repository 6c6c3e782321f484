/*
 * Scheduled-job form of the live indexing run for offline accounts; it makes the same call as
 * LiveIndexingTimerTask. Any Throwable is logged at SEVERE instead of reaching the scheduler.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.index.LiveIndexingHelper;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OfflineIndexScheduler extends AbstractRunnableJob {

    private static final Logger LOGGER = Logger.getLogger(OfflineIndexScheduler.class.getName());

    public void execute(long jobID) throws Exception {
        try {
            LiveIndexingHelper.performLiveIndexForOfflineAccount();
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, " Exception during handle delta-changes scheduler task ", t);
        }
    }
}
