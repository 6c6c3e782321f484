/*
 * Watches how many documents each service still has waiting in the crawling queue, the main
 * indexing queue and, when DR is on, the DR indexing queue, and sends mail when any service is
 * over a configured limit. execute gates each queue on its own last-notified timestamp.
 * checkOverloadedServices reads the per-service counts from SGStatsBean and picks out the services
 * strictly above the limit. sendMailForDocsToBeProcessedOverload builds one summary mail with
 * per-account breakdowns, and for crawling and main indexing it also sends each service its own
 * mail. After sending, it writes back the timestamp that execute checks, and that is what spaces
 * the mails apart.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.bean.SGStatsBean;
import com.adventnet.zoho.search.index.IndexEngineUtil;
import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.AuditMailUtil;
import com.adventnet.zoho.search.util.FrameworkRedisUtil;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.MailUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridConstants.QUEUETYPE;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DocsToBeProcessedMonitor extends AbstractRunnableJob{

    private static final Logger LOGGER = Logger.getLogger(DocsToBeProcessedMonitor.class.getName());

	@Override
    public void execute(long jobId) {

		// All checks share one try, so an exception from a gate call skips the queues after it in
		// this run. checkOverloadedServices and the mail code log their own exceptions instead of
		// throwing them.
		try {
			// The first key is the last-notified time that the summary sender writes after a
			// crawling-queue mail, and the second names the minimum gap. Crawling and main
			// indexing share the same interval key but keep separate timestamps.
			boolean canSendMail = AuditMailUtil.isMailSendingAllowed("docs-above-threshold-notified-previously-at", "time-interval-in-min-between-docsToBeProc-notifications");
			if (canSendMail) {
				checkOverloadedServices(QUEUETYPE.CRAWLINGQUEUE);
			}

			canSendMail = AuditMailUtil.isMailSendingAllowed("main-docs-above-threshold-notified-previously-at", "time-interval-in-min-between-docsToBeProc-notifications");
			if(canSendMail)
			{
				checkOverloadedServices(QUEUETYPE.MAIN_INDEXING_QUEUE);
			}
			if(SearchGridUtil.isDREnabled)
            {
                // DR has its own interval key, so its mails can be spaced differently from the
                // other two queues.
                canSendMail = AuditMailUtil.isMailSendingAllowed("dr-docs-above-threshold-notified-previously-at", "dr-time-interval-in-min-between-docstobeproc-notifications");
                if(canSendMail)
                {
                    checkOverloadedServices(QUEUETYPE.DR_INDEXING_QUEUE);
                }
                
             }
			
		}catch (Exception e) {
            LOGGER.log(Level.SEVERE, " Exception while fetching docs to be processed in scheduler ",  e);
		}
    }
    
    /**
     * Puts every service's pending count into docsOfServiceJson and collects the services whose
     * count is strictly above the queue's limit, then sends mail if any exceeded it. With limit
     * 1000 and counts A=1500 and B=1000, only A is flagged, but both counts go into the JSON.
     */
    public void checkOverloadedServices(QUEUETYPE queuetype)
    {
    	final JSONObject docsOfServiceJson = new JSONObject();
    	boolean isOverloaded  = false;
    	ArrayList overLoadedServices = new ArrayList();
    	int docsLimit = 1000;
    	try
        {
        	final SGStatsBean sgStatsBean = (SGStatsBean) BeanUtil.lookup("SGStatsBean", "searchdb");
        	String docsLimitStr = null;
        	HashMap servicelistInServiceDetails = null;
        	// Each queue type has its own limit key and default (1000 for crawling and main
        	// indexing, 5000 for DR) and its own count source on SGStatsBean.
        	switch(queuetype)
            {
            	case CRAWLINGQUEUE:
            	{
            		docsLimitStr = SearchGridUtil.getConfValue("doc-to-be-processed-limit", "1000");
            		servicelistInServiceDetails = sgStatsBean.getCrawlingQueueDocumentsDetails();
            		break;
            	}
            	case DR_INDEXING_QUEUE:
            	{
            		docsLimitStr = SearchGridUtil.getConfValue("dr-doc-to-be-processed-limit", "5000");
            		servicelistInServiceDetails = sgStatsBean.getIndexingQueueDRDocumentsDetails();
            		break;
            	}
            	case MAIN_INDEXING_QUEUE:
            	{
            		docsLimitStr = SearchGridUtil.getConfValue("main-doc-to-be-processed-limit", "1000");
            		servicelistInServiceDetails = sgStatsBean.getIndexingQueueMainDocumentsDetails();
            		break;
            	}
            }
        	// A non-numeric configured limit throws here, before any service is examined, so no
        	// mail goes out in this run.
        	docsLimit = Integer.parseInt(docsLimitStr);
        	final Set set = servicelistInServiceDetails.keySet();
	        final Iterator iter = set.iterator();
	        while(iter.hasNext())
	        {
	        	final String service = (String)iter.next();
	        	// Counts are cast to Integer, so a null entry throws when it is unboxed for the
	        	// comparison and ends the loop.
	        	final Integer count = (Integer)servicelistInServiceDetails.get(service);
	            docsOfServiceJson.put(service, count);
	            if(count>docsLimit)
	            {
	            	isOverloaded = true;
	            	overLoadedServices.add(service);
	            }
	        }
        }catch (Exception e) {
        	// Services flagged before an exception stay flagged, so a mail can still go out with
        	// the counts gathered up to that point.
        	LOGGER.log(Level.SEVERE, " Exception while fetching docs to be processed in scheduler ",  e);
        }
        
        if(isOverloaded)
        {
        	sendMailForDocsToBeProcessedOverload(docsOfServiceJson,overLoadedServices,queuetype,docsLimit);
        }
    }
	    /**
	     * Builds an HTML mail with a summary table of the overloaded services and, for each of
	     * them, a table of accounts with their error details, and sends it to the
	     * ERROR_NOTIFY_EMAIL address. It then records the send time for execute's gate. Any
	     * exception, including one from a malformed account record, abandons the whole mail and
	     * skips the timestamp update, so the next run that passes the gate tries again.
	     */
	    private void sendMailForDocsToBeProcessedOverload(final JSONObject docsCountJson , final ArrayList overLoadedServices, final QUEUETYPE queuetype,int docsLimit) 
	    {
	        try 
	        {
	        	String limitForServiceStr = "3000";
	        	final String mailId = SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL");
	            final String subject = "Overload of Changes";
	            String subjectContext = null;
	            final StringBuilder mailMessage = new StringBuilder("<b>Overloaded Service Details</b> <br><br>");
	            
	            final long time = System.currentTimeMillis();
	            mailMessage.append("<br><br>This stats captured at : <b>" + new Date(time) + "</b>");
	            mailMessage.append("<table border=1><tr><td>Service</td><td>Docs to be processed</td></tr>");
	            
	            // docsCountJson holds every service's count, so the limit is tested again to keep
	            // under-limit services out of the summary table.
	            final Iterator ite = docsCountJson.keys();
	            while(ite.hasNext())
	            {
	            	String serviceName = (String)ite.next();
	            	int docsCount = (Integer)docsCountJson.get(serviceName);
	            	if(docsCount > docsLimit)
	            	{
	            		mailMessage.append("<tr><td>");
	                	mailMessage.append(serviceName);
	                	mailMessage.append("</td><td>");
	                	mailMessage.append(docsCount);
	                	mailMessage.append("</td></tr>");
	            	}
	            }
	            mailMessage.append("</table>");
	            
	            mailMessage.append("<br><br>");
	            
	            switch(queuetype)
	            {
	            	case CRAWLINGQUEUE:
	            	{
	            		mailMessage.append("<b>Change collector details of services</b><br> ");
	            		break;
	            	}
	            	case DR_INDEXING_QUEUE:
	            	{
	            		mailMessage.append("<b>DR indexing details of services</b><br> ");
	            		break;
	            	}
	            	case MAIN_INDEXING_QUEUE:
	            	{
	            		mailMessage.append("<b>Main indexing details of services</b><br> ");
	            		break;
	            	}
	            }
	            
	            final Iterator servicesIter = overLoadedServices.iterator();
	            while(servicesIter.hasNext())
	            {
	            	String service = (String)servicesIter.next();
	            	String storeName = null;
	            	ArrayList<JSONObject> accountsCollectedList = new ArrayList<JSONObject>();
	            	// For crawling, each of the service's scopes in the DB has its AdminMgmtBean
	            	// asked for change-collector account details, using the per-service limit
	            	// (default 3000) and a fixed count constant. The combined list is then passed
	            	// to the searchdb bean's lock lookup with flag 1.
	            	if(queuetype == QUEUETYPE.CRAWLINGQUEUE)
	            	{
	            			storeName = "STORE_NAME";
	            			limitForServiceStr = SearchGridUtil.getConfValue("doc-to-be-processed-limit-for-service", "3000");
	            			final int limitForService = Integer.parseInt(limitForServiceStr); 
	    	            	List<String> scopeList = ServiceQueueUtil.getScopeListFromDB(service);
	    	            	for(int i=0;i<scopeList.size();i++)
	    	            	{
	    	            		final String scopeName = scopeList.get(i);
	    	            		final AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", scopeName);
	    	            		accountsCollectedList.addAll(adminMgmtBean.getAccountDetailsFromChangeCollector(service,storeName,limitForService,SearchGridConstants.limitCountForDocsToBeProcessedMonitor));
	    	            	}
	    	            	
	            			if(accountsCollectedList.size()>0)
	                        {
	                        	AdminMgmtBean adminBeanForLockedAccDetails = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean","searchdb");
	                        	accountsCollectedList = adminBeanForLockedAccDetails.getLockedInfoFromDB(service, accountsCollectedList,(byte)1);
	                        }
	            			subjectContext = "Crawling Stage";
	            	}
	            	// Read for every service, but only the two indexing branches below use it, as
	            	// the cap on top-loaded accounts.
	            	int accountsLimit = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.indexOverloadAccountsLimit, ""+SearchGridConstants.indexOverloadAccountsLimit));
	            	// Main indexing takes top-loaded accounts from IndexBean, using the service's
	            	// store-name key as the first column header and a per-service limit that
	            	// defaults to 10000. Its lock lookup uses flag 2.
	            	if(queuetype == QUEUETYPE.MAIN_INDEXING_QUEUE)
	            	{
	            		storeName = IndexEngineUtil.getStoreNameKey(service);
	            		limitForServiceStr = SearchGridUtil.getConfValue("main-doc-to-be-processed-limit-for-service", "10000");          
	                	final int limitForService = Integer.parseInt(limitForServiceStr); 
						accountsCollectedList.addAll(IndexUtil.getIndexTopLoadedAccounts(service,"IndexBean",accountsLimit,limitForService));
						if(accountsCollectedList.size()>0)
                        {
                        	AdminMgmtBean adminBeanForLockedAccDetails = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean","searchdb");
                        	accountsCollectedList = adminBeanForLockedAccDetails.getLockedInfoFromDB(service, accountsCollectedList,(byte)2);
                        }
						subjectContext = "Indexing Stage";
	            	}
	            	
	            	// DR uses DRIndexBean, with the same 10000 default under its own key and lock
	            	// flag 0.
	            	if(queuetype == QUEUETYPE.DR_INDEXING_QUEUE)
	            	{
	            		storeName = "STORE_NAME";
	            		limitForServiceStr = SearchGridUtil.getConfValue("dr-doc-to-be-processed-limit-for-service", "10000");          
	                	final int limitForService = Integer.parseInt(limitForServiceStr); 
						accountsCollectedList.addAll(IndexUtil.getIndexTopLoadedAccounts(service,"DRIndexBean",accountsLimit,limitForService));
						if(accountsCollectedList.size()>0)
                        {
                        	AdminMgmtBean adminBeanForLockedAccDetails = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean","searchdb");
                        	accountsCollectedList = adminBeanForLockedAccDetails.getLockedInfoFromDB(service, accountsCollectedList,(byte)0);
                        }
						subjectContext = "DR Indexing Stage";
	            	}
	            	
	            	final int length = accountsCollectedList.size();
	            	// A service with no account rows gets no section here and no mail of its own,
	            	// though it stays in the summary table.
	            	if(length == 0 )
	            	{
	            		continue;
	            	}
	            	mailMessage.append("<br>Service : <b>"+service+"</b>");
	            	
	            	final StringBuilder serviceMailMessage = new StringBuilder();
	            	serviceMailMessage.append("<table border=1><tr><td>"+storeName+"</td><td> count </td><td>Error desc</td><td>Error Time</td></tr>");
	            	for(int z=0;z<length;z++)
	                {
	            		JSONObject accountJson = accountsCollectedList.get(z);
		            	// Each account record must carry storeName, count, ErrorDesc and
		            	// ErrorTime. A missing key throws and abandons the whole mail.
		            	String storeNameVal = (String)accountJson.get("storeName");
	                	int count = accountJson.getInt("count");
	                	String ErrorDesc = accountJson.getString("ErrorDesc");
	                	String ErrorTime = accountJson.getString("ErrorTime");
	                	serviceMailMessage.append("<tr><td>");
	                	serviceMailMessage.append(storeNameVal);
	                	serviceMailMessage.append("</td><td>");
	                	serviceMailMessage.append(count);
	                	serviceMailMessage.append("</td><td>");
	                	serviceMailMessage.append(ErrorDesc);
	                	serviceMailMessage.append("</td><td>");
	                	serviceMailMessage.append(ErrorTime);
	                	serviceMailMessage.append("</td></tr>");
	                }
	            	serviceMailMessage.append("</table>");
	            	                	
	            	mailMessage.append(serviceMailMessage);
	            	
	            	// DR overloads appear only in the summary mail. A failure in the per-service
	            	// mail is logged inside that method and does not stop this loop.
	            	if(queuetype!=QUEUETYPE.DR_INDEXING_QUEUE)
	            	{
	            		sendMailToOverLoadedService(service,docsCountJson.getInt(service),serviceMailMessage.toString(),mailId,queuetype);
	            	}
	            }
	            
                final MailUtil mailUtil = new MailUtil();
                // subjectContext is set for every listed service before the empty check, so it
                // always names this queue's stage. The summary is sent even when every service was
                // skipped.
                mailUtil.errorMailDespatch(subject, mailId, mailMessage.toString(), "text/html", "en", subjectContext);
                //To prevent send mails frequently
                switch(queuetype)
                {
                	case CRAWLINGQUEUE:
                	{
                		// Writes the key that execute passes to isMailSendingAllowed for this
                		// queue. This is reached only after dispatch returns, so a throwing send
                		// keeps the old timestamp.
                		FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "docs-above-threshold-notified-previously-at", ""+System.currentTimeMillis());
                		break;
                	}
                	case DR_INDEXING_QUEUE:
                	{
                		FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "dr-docs-above-threshold-notified-previously-at", ""+System.currentTimeMillis());
                		break;
                	}
                	case MAIN_INDEXING_QUEUE:
                	{
                		FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "main-docs-above-threshold-notified-previously-at", ""+System.currentTimeMillis());
                		break;
                	}
                	
                }
        } 	catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Unable to send mails about number of docs to be processed", e);
			}

	    }
	    
	    /**
	     * Sends one service its own HTML mail with its overall pending count and the account table
	     * built by the caller. The recipient is the config value named after the service with an
	     * -error-mailid suffix, falling back to the shared error address.
	     */
	    private void sendMailToOverLoadedService(String service, Integer overallCount, String serviceMailMessage, String mailId, QUEUETYPE queuetype) 
	    {
	        try 
	        {
	            final String subject = "Overload Of Search Changes";
	            String subjectContext = null;
	            
            	switch(queuetype)
                {
                	case CRAWLINGQUEUE:
                	{
                		subjectContext = "Crawling Stage";
                		break;
                	}
                	case DR_INDEXING_QUEUE:
                	{
                		subjectContext = "DR Indexing Stage";
                		break;
                	}
                	case MAIN_INDEXING_QUEUE:
                	{
                		subjectContext = "Indexing Stage";
                		break;
                	}
                }

	            final StringBuilder mailMessage = new StringBuilder ("<br>Service : <b>"+service+"</b>");
	            mailMessage.append("<br><br>Overall Changes to be processed : <b>"+overallCount+"</b>");
	            final long time = System.currentTimeMillis();
	            mailMessage.append("<br><br> This stats captured at  : <b>" + new Date(time) + "</b>");
	            mailMessage.append("<br><br>Zsoid based Splitup : <b></b>");
	            mailMessage.append(serviceMailMessage);
                final MailUtil mailUtil = new MailUtil();
                mailUtil.errorMailDespatch(subject,SearchGridUtil.getConfValue(service+"-error-mailid",mailId), mailMessage.toString(), "text/html", "en", subjectContext);
	        } 	catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Unable to send mails about number of docs to be processed", e);
				}

	    }
}
