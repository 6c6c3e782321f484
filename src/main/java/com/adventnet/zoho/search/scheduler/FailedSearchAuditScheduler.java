/*
 * Scheduled job that sends the search validation failure audit mail on every run, with no gate of
 * its own, and logs any Throwable instead of passing it on.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.AuditMailUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FailedSearchAuditScheduler extends AbstractRunnableJob
{
	private static final Logger  LOGGER = Logger.getLogger(FailedSearchAuditScheduler.class.getName());
	
	public void execute(long jobID) throws Exception
    {
        LOGGER.log(Level.FINE, "Executing sending mails for validation failure scheduler task  : jobID :" + jobID);
        AuditMailUtil auditMail = new AuditMailUtil();
        try 
        {
           auditMail.sendMailForSearchValidationFailure();  
        }
        catch(Throwable t)
        {
            LOGGER.log(Level.SEVERE, " Exception during mail sending for validation failure scheduler task", t);
        }
    }

}
