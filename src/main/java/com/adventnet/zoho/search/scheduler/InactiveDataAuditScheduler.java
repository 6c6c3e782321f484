/*
 * Scheduled job that triggers two audit mails in order: the inactive-account stats, then the
 * inactive reindex stats. An exception from the first skips the second and is only logged.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.AuditMailUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class InactiveDataAuditScheduler extends AbstractRunnableJob
{
    private static final Logger LOGGER = Logger.getLogger(InactiveDataAuditScheduler.class.getName());
    @Override
    public void execute(long jobId) 
    {
        try
        {
            final AuditMailUtil auditMail = new AuditMailUtil();
            auditMail.triggerInactiveStatsMail();
            auditMail.triggerInactiveReindexStatsMail();
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception in InactiveDataAuditScheduler",e);
        }
    }
}
