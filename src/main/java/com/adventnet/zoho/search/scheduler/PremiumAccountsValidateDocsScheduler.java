/*
 * A scheduled job that runs the premium-account document-count check and logs any Exception, so
 * the job ends normally.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.migration.ValidateDocsCountForPremiumAccounts;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;

import java.util.logging.Level;
import java.util.logging.Logger;

public class PremiumAccountsValidateDocsScheduler extends AbstractRunnableJob {

    private static final Logger LOGGER = Logger.getLogger(PremiumAccountsValidateDocsScheduler.class.getName());
    
    @Override
    public void execute(long jobID) {
        try {
            ValidateDocsCountForPremiumAccounts.validateDocsCountForPremiumAccounts();
        } catch (Exception e) {
            // Only Exception is caught, so an Error still reaches the scheduler.
            LOGGER.log(Level.SEVERE, "Exception while running PremiumAccountsValidateDocsScheduler :: ", e);
        }
    }
}
