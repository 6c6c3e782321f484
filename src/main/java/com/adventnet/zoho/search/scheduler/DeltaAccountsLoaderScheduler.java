/*
 * Scheduled job whose execute method has an empty body, so running it has no effect.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;

public class DeltaAccountsLoaderScheduler extends AbstractRunnableJob
{
	@Override
	public void execute(long l) throws Exception {
	}
}
