/*
 * Scheduled job that runs three delta index cleanup steps in order: resetting orphan accounts,
 * loading the accounts eligible for cleanup, and sending the cleanup audit mail. Each step catches
 * Throwable separately, so a failure is logged with its message and the later steps still run.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.migration.DeltaIndexCleanup;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.AuditMailUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Scheduler class to update list of eligible accounts for delta index cleanup for each delta enabled service */
public class DeltaServiceCleanupLoaderScheduler extends AbstractRunnableJob {

    private static final Logger LOGGER = Logger.getLogger(DeltaServiceCleanupLoaderScheduler.class.getName());

    public DeltaServiceCleanupLoaderScheduler() {
    }

    @Override
    public void execute(long jobId) throws Exception {
        try {
            DeltaIndexCleanup.resetOrphanAccounts();
        } catch (Throwable th) {
            String expMsg = "Exception while retrying orphan accounts : " + th.getMessage();
            LOGGER.log(Level.SEVERE, expMsg, th);
        }
        try {
            DeltaIndexCleanup.loadEligibleAccountsForCleanup();
        } catch (Throwable th) {
            String expMsg = "Exception while loading eligible accounts for cleanup : " + th.getMessage();
            LOGGER.log(Level.SEVERE, expMsg, th);
        }
        try {
            // The audit mail is sent even when either earlier step failed.
            AuditMailUtil.sendDeltaIndexCleanupAuditMail();
        } catch (Throwable th) {
            String expMsg = "Exception while sending delta index cleanup audit mail : " + th.getMessage();
            LOGGER.log(Level.SEVERE, expMsg, th);
        }
    }
}
