/*
 * Timer task that queues delta index cleanup jobs for each indexing-enabled delta service whose
 * cleanup flag is not turned off. The number of jobs added for a service equals its configured
 * per-server thread count, which defaults to 1. For example, a count of 3 queues three jobs for
 * that service in this run.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.index.deltaindex.DeltaServiceCleanupEngine;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.HashSet;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Timer class to start delta index cleanup jobs for services which are eligible for delta index cleanup */
public class DeltaIndexCleanupTimer extends TimerTask {

	private static final Logger LOGGER = Logger.getLogger(DeltaIndexCleanupTimer.class.getName());

	public void run()
    {
        try
        {
            HashSet<String> deltaServices = SearchGridUtil.getIndexingEnabledDeltaServices();
            // The cleanup flag defaults to true, so a service is left out only when its key holds
            // something other than "true" in any case.
            for(String deltaService : deltaServices) {
            	//to check if service is eligible for delta index cleanup
            	if(SearchMigrationUtil.getConfValue("is-delta-index-cleanup-enabled-for-"+deltaService, "true").equalsIgnoreCase("true")) {
            		// A count of 0 or less adds no jobs. A non-numeric value throws, and because
            		// one try wraps the whole loop, the services after this one are skipped for
            		// this run.
            		int noOfThreads = Integer.parseInt(SearchMigrationUtil.getConfValue(deltaService+"-cleanup-thread-count-per-server", "1"));
            		for (int i = 0; i < noOfThreads; i++) {
            			DeltaServiceCleanupEngine.addCleanupJob(deltaService);
            		}
            	}
            }
            LOGGER.log(Level.FINE, "DeltaIndexCleanupTimer --> added cleanup jobs for {0}", deltaServices.toString());
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "DeltaIndexCleanupTimer --> Exception while adding cleanup jobs :: ", ex);
        }
    }
}
