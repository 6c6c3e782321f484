/*
 * Scheduled job that deletes inactive accounts through InactiveAccountsHandler. Before the
 * deletion it retries earlier failed deletions when that is switched on in config, and it resizes
 * the handler's thread pool to the configured size.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.mgmt.InactiveAccountsHandler;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;

import java.util.logging.Level;
import java.util.logging.Logger;

public class InactiveAccountsDeleteScheduler extends AbstractRunnableJob
{
    private static final Logger LOGGER = Logger.getLogger(InactiveAccountsDeleteScheduler.class.getName());
    
    @Override
    public void execute(long jobId)
    {
        try
        {
            // Defaults to the handler's threadCount. A non-numeric value throws here, so neither
            // the retry nor the deletion runs that time.
            int threadPoolSize = Integer.parseInt(SearchMigrationUtil.getConfValue("InactiveAccountsHandler-threadpool-size", ""+InactiveAccountsHandler.threadCount));
            boolean enableRetry = Boolean.parseBoolean(SearchMigrationUtil.getConfValue("inactive-accounts-delete-failed-retry-enabled","false"));
            if(enableRetry){
            	InactiveAccountsHandler.retryInactiveDeletionFailed();
            }
            
            InactiveAccountsHandler.checkAndChangeThreadPoolSize(threadPoolSize);
            InactiveAccountsHandler.deleteInactiveAccounts();
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, " Exception during InactiveAccountsDeleteScheduler ", e);
        }
        
    }

}
