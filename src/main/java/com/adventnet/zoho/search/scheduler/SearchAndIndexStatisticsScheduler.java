/*
 * Scheduled job that refreshes the search and index statistics tables through the searchdb
 * SGMgmtBean. The two updates run in separate try blocks, so a failed search update does not
 * prevent the index update. Each failure is both logged and mailed to the configured error
 * address.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.MailUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SearchAndIndexStatisticsScheduler extends AbstractRunnableJob

{
	
	private static final Logger LOGGER = Logger.getLogger(SearchAndIndexStatisticsScheduler.class.getName());

	
	@Override
	public void execute(long jobId) 
	{
		LOGGER.log(Level.INFO, "SearchAndIndexStatisticsScheduler :::::  ", jobId);
		try
		{
			SGMgmtBean sgmgmtBeanImpl = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
			sgmgmtBeanImpl.updateSearchStatisticsInfoTable();
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.SEVERE,"Unable to Update Search Statistics information to DB ",ex);

			String updateSub = "Unable to update Search Statistics information to DB in ";
			sendErrorNotificationMail(updateSub, ex.getMessage());
		}
		
		try
		{
			// The bean is looked up again rather than reused, so this step still runs when the
			// first lookup itself failed.
			SGMgmtBean sgmgmtBeanImpl = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
			sgmgmtBeanImpl.updateIndexStatisticsInfoTable();

		}
		catch(Exception ex)
		{
			LOGGER.log(Level.SEVERE,"Unable to Update index Statistics information to DB ",ex);

			String updateSub = "Unable to update Index Statistics information to DB in ";
			sendErrorNotificationMail(updateSub, ex.getMessage());

		}
	}
	
	/**
	 * Sends an HTML mail with the SearchStatistics subject context to the address in the
	 * ERROR_NOTIFY_EMAIL system property. Exceptions while sending are only logged, so a mail
	 * failure does not escape execute.
	 */
	private void sendErrorNotificationMail(String subject,String mailMessage)
	{
		try
		{
			String subjectContext = "SearchStatistics";

			MailUtil mailUtil = new MailUtil();

			mailUtil.errorMailDespatch(subject, SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"), mailMessage, "text/html", "en",  subjectContext);
		}
		catch(Exception ex)
		{
			LOGGER.log(Level.SEVERE,"Unable to send error notification for exception occur while update Search & index Statics information to DB ",ex);

		}
	
	}
	
	
}
