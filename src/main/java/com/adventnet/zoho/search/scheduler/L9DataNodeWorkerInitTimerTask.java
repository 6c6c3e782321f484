/*
 * Timer task that, on each run, handles client type 2 and then client type 3 for the L9 index
 * upgrade. A type is skipped when its global pause flag in config is "true". It is also skipped
 * when its failed-account count reaches the threshold; that case writes the pause flag and a
 * reason and pauses the type's schedulers, so later runs skip it until the flag is changed. Only
 * when neither applies is checkAndInitDataNodeWorker called for that type.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.migration.upgradeindex.Controller;
import com.adventnet.zoho.search.migration.upgradeindex.L4L9UpgradeUtil;
import com.adventnet.zoho.search.migration.upgradeindex.UpgradeRequestHandler;
import com.adventnet.zoho.search.migration.upgradeindex.singlechunk.UpgradeIndexBean;

import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class L9DataNodeWorkerInitTimerTask extends TimerTask {

    private static final Logger LOGGER = Logger.getLogger(L9DataNodeWorkerInitTimerTask.class.getName());
    /**
     * The threshold key is shared by both client types. The pause and reason keys are suffixed
     * with "-" plus the client type, for example "l9-upgrade-global-pause-2".
     */
    private static final String CONF_FAILURE_THRESHOLD = "l9-upgrade-failure-threshold";
    private static final String CONF_GLOBAL_PAUSE = "l9-upgrade-global-pause";
    private static final String CONF_PAUSE_REASON = "l9-upgrade-pause-reason";
    private static final int DEFAULT_FAILURE_THRESHOLD = 50;

    @Override
    public void run() {
        processClientType(2);
        processClientType(3);
    }

    /**
     * Exceptions are caught per client type, so a failure for type 2 does not stop type 3 in the
     * same run.
     */
    private void processClientType(int clientType) {
        try {
            String pauseKey = CONF_GLOBAL_PAUSE + "-" + clientType;
            // Only the exact string "true" pauses the type; a missing key defaults to "false".
            if ("true".equals(SearchMigrationUtil.getConfValue(pauseKey, "false"))) {
                LOGGER.log(Level.FINE, "L9 Upgrade: clientType={0} is globally paused, skipping", clientType);
                return;
            }

            if (checkAndPauseIfThresholdExceeded(clientType)) {
                return;
            }

            UpgradeRequestHandler.checkAndInitDataNodeWorker(clientType);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception processing L9 DataNode worker for clientType: " + clientType, ex);
        }
    }

    /**
     * Returns true only when it has just paused the type. A threshold of 0 or below turns the
     * check off. For example, with a threshold of 50 and 50 failed accounts, the reason becomes
     * "Auto-paused: 50 failed accounts (threshold=50)". An exception while reading or comparing
     * returns false, so worker init still goes ahead.
     */
    private boolean checkAndPauseIfThresholdExceeded(int clientType) {
        try {
            int threshold = Integer.parseInt(SearchMigrationUtil.getConfValue(CONF_FAILURE_THRESHOLD, String.valueOf(DEFAULT_FAILURE_THRESHOLD)));
            if (threshold <= 0) {
                return false;
            }

            UpgradeIndexBean upgradeBean = L4L9UpgradeUtil.getUpgradeBean(clientType);
            int failedCount = upgradeBean.getFailedAccountCount();
            if (failedCount >= threshold) {
                String reason = "Auto-paused: " + failedCount + " failed accounts (threshold=" + threshold + ")";
                LOGGER.log(Level.SEVERE, "L9 Upgrade: clientType={0} - {1}", new Object[]{clientType, reason});
                SearchMigrationUtil.updateConfValue(CONF_GLOBAL_PAUSE + "-" + clientType, "true");
                SearchMigrationUtil.updateConfValue(CONF_PAUSE_REASON + "-" + clientType, reason);
                // The pause flag and reason are already written before this point. If pausing the
                // schedulers fails, that is only logged and true is still returned, and the stored
                // flag makes later runs skip this type.
                try {
                    Controller controller = Controller.getInstance(clientType);
                    controller.pauseAllSchedulers();
                } catch (Exception ex) {
                    LOGGER.log(Level.WARNING, "L9 Upgrade: Failed to pause schedulers for clientType=" + clientType, ex);
                }
                return true;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "L9 Upgrade: Failed to check failure threshold for clientType=" + clientType, ex);
        }
        return false;
    }
}
