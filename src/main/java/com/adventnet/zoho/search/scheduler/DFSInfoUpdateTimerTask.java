/*
 * Timer task that pulls data node circuit breaker data into memory, reloads the multi-grid
 * properties and refreshes four public static feature flags from configuration. The two loads have
 * separate try blocks, so one failing does not block the other. The flag refresh sits outside any
 * try block.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.util.DataNodeCircuitBreaker;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.zoho.conf.Configuration;

import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/** updates DataNode Info */
public class DFSInfoUpdateTimerTask extends TimerTask {
    private static final Logger LOGGER = Logger.getLogger(DFSInfoUpdateTimerTask.class.getName());
    /**
     * These initial values match the defaults used in run(), so the flags read the same before and
     * after the first run unless configuration sets them.
     */
    public static boolean enableMetaJobAllocation = true;
    public static boolean enableFileJobAllocation = true;
    public static boolean enableNewAddToDocIndex = false;
    public static boolean isDFSMetaFromAppServerEnabled = false;

    @Override
    public void run() {
        try {
            DataNodeCircuitBreaker.pullDataToMemory();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in DataNodeInfoUpdateTimerTask", ex);
        }
        try {
            SearchGridUtil.updateMutiGridProp();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while loading multi grid properties", e);
        }

        // Boolean.parseBoolean gives false for anything but a case-insensitive "true", so a
        // mistyped value turns an allocation flag off.
        enableMetaJobAllocation = Boolean.parseBoolean(Configuration.getString("enable-metaService-job-allocation", "true"));
        enableFileJobAllocation = Boolean.parseBoolean(Configuration.getString("enable-fileService-job-allocation", "true"));
        enableNewAddToDocIndex = Boolean.parseBoolean(Configuration.getString("enable-new-addToDocIndex-flow", "false"));
        isDFSMetaFromAppServerEnabled = Boolean.parseBoolean(Configuration.getString("sync-blockMeta-from-appserver", "false"));
    }
}
