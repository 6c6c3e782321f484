/*
 * Inverse index migration bean with no backing behaviour. Each method writes a FINE log line and
 * then returns a fixed value or nothing. Enable and disable return null, every yes/no query
 * returns false, and the scheduled-accounts lookup returns a new empty list. The update, add and
 * remove methods store nothing. Because no state is kept, enabling an account never makes
 * isAccountEnabledForInverseIndex return true.
 */
package com.adventnet.zoho.index;

import com.adventnet.zoho.search.bean.InverseIndexMigrationBean;
import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationObject;
import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationUtil;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OPInverseIndexMigrationBeanImpl implements InverseIndexMigrationBean {

    /**
     * Messages are logged at FINE, so they do not appear under the default INFO logging level.
     */
    private static final Logger LOGGER = Logger.getLogger(OPInverseIndexMigrationBeanImpl.class.getName());

    @Override
    public String enableInverseIndexing(String storeName, String serviceName, String reason, String executor) throws Exception {
        LOGGER.log(Level.FINE, "Inverse index not implemented");
        // Null for every store and service; reason and executor are accepted but not recorded.
        return null;
    }

    @Override
    public String disableInverseIndexing(String storeName, String serviceName, String reason, String executor) throws Exception {
        LOGGER.log(Level.FINE, "Inverse index not implemented");
        return null;
    }

    @Override
    public boolean isAccountScheduledForInverseIndexing(String storeName, String serviceName) throws Exception {
        LOGGER.log(Level.FINE, "Inverse index not implemented");
        // False for every account, so no account ever appears scheduled.
        return false;
    }

    @Override
    public boolean checkAndUpdateRetryCount(String storeName, String serviceName) throws Exception {
        LOGGER.log(Level.FINE, "Inverse index not implemented");
        // Returns false without reading or changing any retry count.
        return false;
    }

    @Override
    public void updateInverseIndexMigrationStats(String storeName, String serviceName, InverseIndexMigrationUtil.INVERSE_INDEX_MIGRATION_STATUS migrationStatus) throws Exception {
        // The migration status argument is discarded after the log line.
        LOGGER.log(Level.FINE, "Inverse index not implemented");
    }

    @Override
    public void removeInverseIndexMigrationData(String storeName, String serviceName) throws Exception {
        LOGGER.log(Level.FINE, "Inverse index not implemented");
    }

    @Override
    public ArrayList<InverseIndexMigrationObject> getScheduledAccountsForInverse() throws Exception {
        LOGGER.log(Level.FINE, "Inverse index not implemented");
        // A new empty list on each call, so the result is never null.
        return new ArrayList<>();
    }

    @Override
    public boolean isAccountEnabledForInverseIndex(String storeName, String serviceName) throws Exception {
        LOGGER.log(Level.FINE, "Inverse index not implemented");
        // Stays false even after enableInverseIndexing, since that call stores nothing.
        return false;
    }

    @Override
    public void addFromInverseStoreNameDetails(String storeName, String serviceName, String actionPerformed, String executor) throws Exception {
        // actionPerformed and executor are discarded after the log line.
        LOGGER.log(Level.FINE, "Inverse index not implemented");
    }

    @Override
    public void removeFromInverseStoreNameDetails(String storeName, String serviceName) throws Exception {
        LOGGER.log(Level.FINE, "Inverse index not implemented");
    }
}
