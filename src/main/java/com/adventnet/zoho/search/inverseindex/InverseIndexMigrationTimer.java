/*
 * Periodic task that, only on an indexing server, fetches the accounts scheduled for inverse-index
 * migration and hands each to a new EventQueue for lag catch-up. Failures are contained at two
 * levels: an exception for one account is logged and the loop moves on, and a failure fetching the
 * list is logged inside run so nothing escapes the TimerTask.
 */
package com.adventnet.zoho.search.inverseindex;

import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InverseIndexMigrationTimer extends TimerTask {
    private static final Logger LOGGER = Logger.getLogger(InverseIndexMigrationTimer.class.getName());

    @Override
    public void run() {
        try {
            // Catching here keeps run from throwing, since an exception escaping a TimerTask stops
            // its java.util.Timer and no later runs would happen.
            submitAccountForSwitch();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while fetching the scheduled accounts for inverse index migration", e);
        }
    }

    private void submitAccountForSwitch() throws Exception {

        // On other servers the task returns without touching the schedule.
        if (SearchGridUtil.isIndexingServer()) {
            InverseIndexMigrationUtil.getScheduledAccountsForInverse().stream().forEach(account -> {
                try {
                    LOGGER.log(Level.INFO, "Inverse Index Migration :: StoreName {0}, ServiceName {1} has started lag catchup", new Object[] { account.getStoreName(), account.getServiceName() });
                    // A fresh EventQueue is created for every account.
                    new EventQueue().addAccountForLagCatch(account);
                } catch (Exception ex) {
                    // Per-account catch: one failing account does not stop the remaining accounts
                    // in the list.
                    LOGGER.log(Level.SEVERE, "Exception while processing lag for the account", ex);
                }
            });
        }
    }
}
