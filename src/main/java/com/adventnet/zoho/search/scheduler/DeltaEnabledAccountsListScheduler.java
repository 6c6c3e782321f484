/*
 * Scheduled job that gathers delta-enabled account statistics from the SGMgmtBean and mails them
 * through AuditMailUtil. It always collects overall totals with argument -1. It also adds a figure
 * for a number of days when the configured day count is positive.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.AuditMailUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DeltaEnabledAccountsListScheduler extends AbstractRunnableJob 
{
	
	private static final Logger LOGGER = Logger.getLogger(DeltaEnabledAccountsListScheduler.class.getName());
	
	
	public void execute(long jobID) throws Exception
	{
		JSONObject accountDetails = new JSONObject();
		AuditMailUtil mailUtil = new AuditMailUtil();
		try
		{
			SGMgmtBean sgMgmtBean = (SGMgmtBean)BeanUtil.lookup("SGMgmtBean","searchdb");
			JSONObject total = sgMgmtBean.getTotalDeltaEnabledAccountsStats(-1);
			accountDetails.put("totalDeltaEnabledAccounts",total);
			// The setting is trimmed before parsing. A value of 0 or less skips the day-wise
			// stats, and a non-numeric value throws and is logged, so no mail is sent.
			int days = Integer.parseInt(SearchGridUtil.getConfValue("delta-enabled-accounts-days-criteria-to-fetch","1").trim());
			if(days > 0 )
			{
				accountDetails.put("daysCriteria", days);
				JSONObject nDayWiseStats = sgMgmtBean.getTotalDeltaEnabledAccountsStats(days);
				accountDetails.put("nDayWiseDeltaEnabledAccounts",nDayWiseStats);
			}
			// The mail is sent only if every earlier step succeeded; with the default of 1 it
			// holds totalDeltaEnabledAccounts, daysCriteria 1 and nDayWiseDeltaEnabledAccounts.
			mailUtil.sendDeltaEnabledAccountsListMail(accountDetails);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.SEVERE, " Exception in DeltaEnabledAccountsListScheduler execute method " , e);
		}
	}
}
