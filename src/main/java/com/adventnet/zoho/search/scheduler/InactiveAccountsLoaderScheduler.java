/*
 * Scheduled job that has InactiveAccountsHandler find inactive accounts and load them, logging any
 * exception instead of throwing it.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.mgmt.InactiveAccountsHandler;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;

import java.util.logging.Level;
import java.util.logging.Logger;

public class InactiveAccountsLoaderScheduler extends AbstractRunnableJob
{
    private static final Logger LOGGER = Logger.getLogger(InactiveAccountsLoaderScheduler.class.getName());
    
    @Override
    public void execute(long jobId)
    {
        try
        {
            InactiveAccountsHandler.findAndLoadInactiveAccounts();
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE, " Exception during InactiveAccountsLoaderScheduler ", e);
        }
        
    }

}
