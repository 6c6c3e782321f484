/*
 * Scheduled job that makes two independent passes over each indexing-enabled service and each of
 * its scopes from the database. When DR is enabled, the first pass sends each scope's queue info
 * to addDocToDRIndex. When DR2 is also enabled, the second pass looks up the IndexBean for each
 * scope and calls removeChanges for the service. Each pass catches Throwable, so a failure ends
 * the rest of that pass but not the other one.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DRScheduler extends AbstractRunnableJob
{
	
	private static final Logger LOGGER = Logger.getLogger(DRScheduler.class.getName());
	
	public void execute(long jobID) throws Exception
	{
		LOGGER.log(Level.FINE,"Executing DR scheduler task"+jobID);
		try
		{
			if(SearchGridUtil.isDREnabled)
			{
				List servicesList = SearchGridUtil.getIndexingEnabledServices();
				for(int i=0;i<servicesList.size();i++)
				{
					String serviceName = (String)servicesList.get(i);
					List<String> scopeList = ServiceQueueUtil.getScopeListFromDB(serviceName);
					for(int scopeIndex=0;scopeIndex<scopeList.size();scopeIndex++)
					{
						String scopeName= scopeList.get(scopeIndex);
						IndexEngineProcessUtil.addDocToDRIndex(ServiceQueueUtil.getQueueInfoForScope(serviceName,scopeName));
					}
				}
			}
		}
		catch(Throwable t)
                {
                        LOGGER.log(Level.SEVERE, " Exception during DR scheduler task ", t);
                }
        	try
		{
			// The service and scope lists are fetched again rather than reused, so this pass runs
			// even if the first pass failed while fetching them.
			if(SearchGridUtil.isDREnabled && SearchGridUtil.isDR2Enabled) {
				List servicesList = SearchGridUtil.getIndexingEnabledServices();
				for(int i=0;i<servicesList.size();i++)
				{
					String serviceName = (String)servicesList.get(i);
					List <String> scopeNameList = ServiceQueueUtil.getScopeListFromDB(serviceName);
					for(int j=0;j<scopeNameList.size();j++)
					{
						String scopeName = scopeNameList.get(j);
						IndexBean indexBean = (IndexBean)BeanUtil.lookup("IndexBean",scopeName);
						indexBean.removeChanges(serviceName);
					}
				}	
			}
		}
		catch(Throwable t)
		{
					LOGGER.log(Level.SEVERE, " Exception during scheduler task ", t);
		}	
	
	}
}
