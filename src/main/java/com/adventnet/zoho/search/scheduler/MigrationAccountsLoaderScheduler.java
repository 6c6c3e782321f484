/*
 * Scheduled job that builds a new MigrationAccountsLoader on each run and has it find and load
 * migration-eligible accounts. This class keeps no loader between runs. Only Exception is caught
 * and logged; an Error passes on to the job framework.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.migration.MigrationAccountsLoader;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;

import java.util.logging.Level;
import java.util.logging.Logger;

public class MigrationAccountsLoaderScheduler extends AbstractRunnableJob {

    private static final Logger LOGGER = Logger.getLogger(MigrationAccountsLoaderScheduler.class.getName());

    @Override
    public void execute(long jobId) {
        try {
            MigrationAccountsLoader migrationAccountsLoader = new MigrationAccountsLoader();
            migrationAccountsLoader.findAndLoadMigrationEligibleAccounts();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, " Exception occurred during MigrationLoaderScheduler ", e);
        }
    }

}
