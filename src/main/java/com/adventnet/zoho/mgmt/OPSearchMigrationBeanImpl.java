/*
 * Implements the search-migration log calls as no-ops: both methods only log at FINE, so cleanup
 * deletes nothing and added entries are discarded.
 */
package com.adventnet.zoho.mgmt;

import com.adventnet.zoho.search.bean.SearchMigrationBean;

import java.util.logging.Level;
import java.util.logging.Logger;

public class OPSearchMigrationBeanImpl implements SearchMigrationBean{

    private static final Logger       LOGGER                                                = Logger.getLogger(OPSearchMigrationBeanImpl.class.getName());

    @Override
    public void cleanUpSearchMigrationLogs() throws Exception {
        LOGGER.log(Level.FINE, "deleting search migration logs flow doesn't apply for onpremise");
        
    }

    @Override
    public void addToMigrationLogsTable(String serviceName, String storeName, int featureType, long migrationTime, boolean isMain, String logMessage, String exception) throws Exception {
        // None of the seven arguments is read.
        LOGGER.log(Level.FINE, "Adding search migration logs flow doesn't apply for onpremise");        
    }    
}
