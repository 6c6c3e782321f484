/*
 * Scheduled job that sends the failed-index audit mail and, when DR is enabled, the DR one, each
 * only when its own last-notified timestamp allows. It then runs the failed-rows audit and, when
 * its gate allows, the offline queue status mail.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.AuditMailUtil;
import com.adventnet.zoho.search.util.FailedRowsAuditMailUtil;
import com.adventnet.zoho.search.util.MailUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FailedIndexAuditScheduler extends AbstractRunnableJob
{
	private static final Logger LOGGER = Logger.getLogger(FailedIndexAuditScheduler.class.getName());
	
	public void execute(long jobID) throws Exception
    {
        LOGGER.log(Level.FINE, "Executing sending mails for retry index scheduler task  : jobID :" + jobID);
        AuditMailUtil auditMail = new AuditMailUtil();
        // The steps run in a fixed order inside one try that catches Throwable, so a failure in
        // any step skips the steps after it until the next run.
        try
        {
            boolean canSendMail = AuditMailUtil.isMailSendingAllowed("accounts-failed-notified-previously-at", "time-interval-in-min-between-failed-notifications");
            
            if(canSendMail)
            {
                auditMail.sendAuditMailForFailedIndexes();
            }
            if(SearchGridUtil.isDREnabled)
            {
                canSendMail = AuditMailUtil.isMailSendingAllowed("dr-accounts-failed-notified-previously-at", "dr-time-interval-in-min-between-failed-notifications");
                if(canSendMail)
                {
                    auditMail.sendAuditMailForFailedIndexesForDR();
                }
            }
            
            // Called on every run, with no gate checked here.
            FailedRowsAuditMailUtil.checkAndSendMailAuditForFailedRows();

            boolean sendOfflineAuditMailCriteria = AuditMailUtil.isMailSendingAllowed("offline-queue-status-notified-previously-at", "time-interval-between-offline-status-notification");
            if(sendOfflineAuditMailCriteria)
            {
                MailUtil.sendOfflineAuditMail();
            }
        }
        catch(Throwable t)
        {
            LOGGER.log(Level.SEVERE, " Exception during mail sending for retry indexes scheduler task ", t);
        }
    }
}
