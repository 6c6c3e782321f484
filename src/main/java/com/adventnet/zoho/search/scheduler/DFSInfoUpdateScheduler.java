/*
 * Scheduled job that expires circuit breaker data and then runs DFS health checks. The check with
 * argument 2 runs on every pass. The check with argument 3 runs only when DR is enabled,
 * dr.namenode.connection.allowed is true (its default) and the DR name node details are populated.
 * Expiry has its own try block, so a failure there does not skip the health checks.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.DataNodeCircuitBreaker;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.zoho.conf.Configuration;

import java.util.logging.Level;
import java.util.logging.Logger;

/** updates DataNode Info */
public class DFSInfoUpdateScheduler extends AbstractRunnableJob {
    private static final Logger LOGGER = Logger.getLogger(DFSInfoUpdateScheduler.class.getName());

    @Override
    public void execute(long l) throws Exception {
        try {
            DataNodeCircuitBreaker.checkAndExpireData();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in DFSInfoUpdateScheduler", ex);
        }
        try {
            DFSUtil.doHealthCheck(2);
            boolean isDRConnectionAllowed = Boolean.parseBoolean(Configuration.getString("dr.namenode.connection.allowed", "true"));
            if(SearchGridUtil.isDREnabled() && isDRConnectionAllowed) {
            	// If the DR name node details are not loaded yet, the check with argument 3 is
            	// skipped for this run and tried again on the next one.
            	if(SearchGridUtil.isDRNNDetailsPopulated.get())
            		DFSUtil.doHealthCheck(3);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception in DFSInfoUpdateScheduler while doing health check",ex);
        }
    }
}
