/*
 * Runs on a timer to have BlockTransferUtil check and update the balancing status. It catches any
 * Throwable and logs it, because an uncaught one would end the Timer's thread and cancel later
 * runs.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.util.BlockTransferUtil;

import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Periodically checks and updates the balancing status */
public class BalancingStateChangeTimerTask extends TimerTask {
    private static final Logger LOGGER = Logger.getLogger(BalancingStateChangeTimerTask.class.getName());
    @Override
    public void run() {
        try {
            BlockTransferUtil.checkAndUpdateStatus();
        } catch (Throwable t) {
            LOGGER.log(Level.SEVERE, " Exception during balancing state change scheduler task ", t);
        }
    }
}
