/*
 * Scheduled job that runs the queue server audit check on each execution. Any Throwable from the
 * check, errors included, is logged at SEVERE and swallowed, so execute does not pass a failure
 * back to the scheduler.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.QueueServerAuditsUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class QueueServerScheduler extends AbstractRunnableJob{
	
	private static final Logger LOGGER = Logger.getLogger(QueueServerScheduler.class.getName());
	
	public void execute(long jobID) throws Exception{
		
		LOGGER.log(Level.FINE,"Executing QueueServerScheduler tasks  :jobID :"+jobID); 

		try
		{
			QueueServerAuditsUtil.checkQueueServer();
		}
		catch(Throwable t)
		{
			LOGGER.log(Level.SEVERE," Exception during QueueServerScheduler task ",t); 
		}
	
	}
}
