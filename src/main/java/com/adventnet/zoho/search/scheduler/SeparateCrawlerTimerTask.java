/*
 * Timer task that queues crawl work for every scope of every indexing-enabled service. Each
 * service name is mapped to its category name before its scopes are read. A scope's queue info is
 * handed to the crawl engine only when the service is not meta-checked or involves vectors.
 * Failures are caught per service, so one bad service does not stop the others.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.index.CrawlAndIndexEngine;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.util.List;
import java.util.TimerTask;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SeparateCrawlerTimerTask extends TimerTask {
	private static final Logger LOGGER = Logger.getLogger(SeparateCrawlerTimerTask.class.getName());
	public void run()
	{
		try
		{
			List indexingEnabledServices = SearchGridUtil.getIndexingEnabledServices();
			
			for (Object service : indexingEnabledServices)
			{
				try
				{
					String serviceName = service.toString();
					
					// The scope lookup and the meta and vector checks below all use this category
					// name, not the raw entry from the list.
					serviceName =  SearchGridUtil.getServiceCategoryName(serviceName);
				
					List<String> scopeList = ServiceQueueUtil.getScopeListFromDB(serviceName);	
					
					for(int scopeIndex=0;scopeIndex<scopeList.size();scopeIndex++)
					{
						String scopeName = scopeList.get(scopeIndex);
						
						if (!SearchGridUtil.isMetaCheck(serviceName) || VectorizerUtil.isVectorInvolvedService(serviceName)){
							CrawlAndIndexEngine.addDocToCrawl(ServiceQueueUtil.getQueueInfoForScope(serviceName,scopeName));
						}
						
					}
					
				}
				catch(Exception ex)
				{
				
					LOGGER.log(Level.SEVERE, "Exception :: ",ex);
				}
			}
			
			
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, "Exception :: during getting the service list ",e);

		}
			
 
	}
	
}
