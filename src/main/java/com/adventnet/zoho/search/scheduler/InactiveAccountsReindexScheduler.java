/*
 * Scheduled job that reactivates inactive accounts through InactiveAccountsHandler, first retrying
 * reindex callbacks that failed earlier when the retry flag in config is true.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.mgmt.InactiveAccountsHandler;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;

import java.util.logging.Level;
import java.util.logging.Logger;

public class InactiveAccountsReindexScheduler extends AbstractRunnableJob
{
    private static final Logger LOGGER = Logger.getLogger(InactiveAccountsReindexScheduler.class.getName());

    @Override
    public void execute(long jobId)
    {
        try
        {
            // Defaults to false, and Boolean.parseBoolean reads any value other than a
            // case-insensitive "true" as false, so a mistyped value turns the retry off without an
            // error.
            boolean enableRetry = Boolean.parseBoolean(SearchMigrationUtil.getConfValue("inactive-reindex-callback-failed-retry-enabled","false"));
            if(enableRetry){
            	InactiveAccountsHandler.retryReindexCallbackFailed();
            }
            InactiveAccountsHandler.reActivateAccounts();
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, " Exception during InactiveAccountsReindexScheduler ", e);
        }
        
    }
}
