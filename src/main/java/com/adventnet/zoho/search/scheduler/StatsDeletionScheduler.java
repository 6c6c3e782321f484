/*
 * Scheduled job that drops and recreates the analytics tables only when the
 * dataCollectionSearchService flag is set; exceptions propagate to the scheduler.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.analytics.AnalyticsUtil;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.SearchGridUtil;

public class StatsDeletionScheduler extends AbstractRunnableJob{
	
	@Override
	public void execute(long jobID) throws Exception
	{
        if(SearchGridUtil.dataCollectionSearchService)
        {
                  AnalyticsUtil.deleteAndCreateNewTables();
        }
	}
}
