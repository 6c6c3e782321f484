/*
 * Timer task that runs live indexing for offline accounts. Any Throwable is caught and logged so
 * it does not end the java.util.Timer thread and cancel later runs.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.index.LiveIndexingHelper;

import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LiveIndexingTimerTask extends TimerTask {
    private static final Logger LOGGER = Logger.getLogger(LiveIndexingTimerTask.class.getName());

    @Override
    public void run() {
        try {
            LiveIndexingHelper.performLiveIndexForOfflineAccount();
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, " Exception during handle delta-changes timer task ", t);
        }
    }
}
