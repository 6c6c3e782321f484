/*
 * Scheduled job that has the searchdb FailedRowsMgmtBean pull failed rows from the services in
 * three passes: plain failed rows, then failed event rows, then failed entity event rows.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.FailedRowsMgmtBean;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FetchFailedRowsFromServices extends AbstractRunnableJob
{
	private static final Logger LOGGER = Logger.getLogger(FetchFailedRowsFromServices.class.getName());
	
	public void execute(long jobID) throws Exception
    {
        LOGGER.log(Level.FINE, "Executing fetch failed rows from services task : jobID :" + jobID);
        try
        {
            FailedRowsMgmtBean mgmtBean = (FailedRowsMgmtBean) BeanUtil.lookup("FailedRowsMgmtBean", "searchdb");
            // The passes share one try, so an exception in one skips the passes after it in this
            // run.
            mgmtBean.fetchFailedRowsFromServices();
            mgmtBean.fetchFailedEventRowsFromServices();
            mgmtBean.fetchFailedEntityEventRowsFromServices();
        }
        catch(Throwable t)
        {
            LOGGER.log(Level.SEVERE, " Exception during fetch failed rows from services task ", t);
        }
    }

}
