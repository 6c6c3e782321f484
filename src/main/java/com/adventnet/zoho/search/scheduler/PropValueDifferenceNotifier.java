/*
 * Mails an HTML audit listing configuration properties whose values differ from their defaults.
 * execute first asks AuditMailUtil whether enough time has passed since the last mail. It then
 * fetches the differences for SG configuration and for run-time configuration. formMailMessage
 * adds either a sorted table built by formAuditMail or an error note for each source, and raises
 * canSend when there is anything to report. If it is raised, sendAuditMail dispatches to the
 * ERROR_NOTIFY_EMAIL address, and the send time is stored in Redis under the key the throttle
 * check was given.
 */
package com.adventnet.zoho.search.scheduler;

import com.adventnet.zoho.search.taskengine.scheduler.AbstractRunnableJob;
import com.adventnet.zoho.search.util.AuditMailUtil;
import com.adventnet.zoho.search.util.FrameworkRedisUtil;
import com.adventnet.zoho.search.util.MailUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class PropValueDifferenceNotifier extends AbstractRunnableJob
{
    /**
     * Starts false for each instance and is only ever set to true, by formMailMessage, when either
     * source yields an error or at least one changed property.
     */
    private boolean canSend = false;
    private static final Logger LOGGER = Logger.getLogger(PropValueDifferenceNotifier.class.getName());

    @Override
    public void execute(long jobId)
    {
        try 
        {
            // The first key names the stored time of the last mail, and the second names the
            // configured minimum gap between two mails.
            boolean canSendMail = AuditMailUtil.isMailSendingAllowed("last_propvalue_audit_sent_id", "waitTimeBtwTwoMails_PropValue");
            if(canSendMail)
            {
                JSONObject sgConfObj = SearchGridUtil.getModifiedSGConfPropValues();
                JSONObject runTimeConfObj = SearchGridUtil.getModifiedRunTimeConfPropValues();
                StringBuilder mailMessage = new StringBuilder("Dear Team! <br><br>");
                // Error notes are gathered separately and appended after both tables, so they
                // always come at the end of the mail body.
                StringBuilder errorMessage = new StringBuilder();
                formMailMessage(mailMessage, errorMessage, sgConfObj, "SGConfiguration");
                formMailMessage(mailMessage, errorMessage, runTimeConfObj, "RunTimeConfig");
                if(canSend)
                {
                    mailMessage.append(errorMessage);
                    String mailSubject = "PROP_VALUE Changed from DEFAULT_VALUE ";
                    sendAuditMail(mailSubject, mailMessage);
                    // sendAuditMail catches its own exceptions, so this time is written whether or
                    // not dispatch succeeded. The write starts the next throttle window.
                    FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "last_propvalue_audit_sent_id",Long.toString(System.currentTimeMillis()));
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,  " Exception while fetching PropValue to be processed in scheduler ", e);
        }
    }

    /**
     * An ERROR key takes precedence, so that source gets no table even if it has other keys. An
     * empty object adds nothing and leaves canSend unchanged.
     */
    private void formMailMessage(StringBuilder mailMessage, StringBuilder errorMessage, JSONObject diffObj, String type)
    {
        if(diffObj.has("ERROR"))
        {
            canSend = true;
            errorMessage.append("Exception while getting <span style='color:red;'>"+type+"</span> data.<br><br>");
            LOGGER.log(Level.SEVERE, "Exception while getting "+type+" table data");
        }
        else if(diffObj.length() > 0)
        {
            canSend = true;
            mailMessage.append("In <span style='color:red;'>"+type+"</span>, PropValues are changed from DefaultValue.Please check the details below : <br><br>");
            mailMessage.append(formAuditMail(diffObj));
        }
    }
    
    /**
     * Each key of confData is a property name mapped to an object with PROP_VAL, DEFAULT_VAL and
     * CHANGE_TIME. Rows are sorted by name. If any entry lacks these fields, the exception is
     * logged and an empty string is returned, so the section heading appears with no table.
     */
    private String formAuditMail(JSONObject confData)
    {
        String mailMsgStr = "";
        // Threshold in milliseconds, because it is compared with the difference between two
        // currentTimeMillis-based times.
        long waitTimeForChangeTime = SearchGridUtil.waitTimeForChangeTime;
        try
        {
            ArrayList<String> propNamesList = new ArrayList<>();
            StringBuilder mailMessage = new StringBuilder();
            mailMessage.append("<table valign=center cellpadding=6 cellspacing=1 border=0><tr>");
            mailMessage.append("<th style='background-color: #50697F;font-weight: normal;color: white;padding: 10.0px 15.0px;text-align: center;'>Property Name</th>");
            mailMessage.append("<th style='background-color: #50697F;font-weight: normal;color: white;padding: 10.0px 15.0px;text-align: center;'>Property Value</th>");
            mailMessage.append("<th style='background-color: #50697F;font-weight: normal;color: white;padding: 10.0px 15.0px;text-align: center;'>Default Value</th>");
            mailMessage.append("<th style='background-color: #50697F;font-weight: normal;color: white;padding: 10.0px 15.0px;text-align: center;'>Change Time</th>");
            mailMessage.append("</tr>");
            Iterator iter = confData.keys();
    
            while(iter.hasNext())
            {
                String keyStr = (String)iter.next();
                propNamesList.add(keyStr);
            }
            // JSONObject key order is not defined, so sorting gives the table a stable
            // alphabetical row order.
            Collections.sort(propNamesList);
            long currTimeInMillis = System.currentTimeMillis();
            for(String propName : propNamesList)
            {
                // A CHANGE_TIME of 0 is shown as "0", with no date and no highlight.
                String dateText = "0";
                JSONObject obj = confData.getJSONObject(propName);
                String propVal =  obj.getString("PROP_VAL");
                String defVal = obj.getString("DEFAULT_VAL");
                long chgVal = obj.getLong("CHANGE_TIME");
                long difTime = currTimeInMillis - chgVal;
                String color = "";
                if(chgVal != 0)
                {
                    // The name is coloured red when the change is older than the threshold. For
                    // example, with a one-day threshold (86,400,000) and a change made two days
                    // ago, difTime is 172,800,000, which exceeds the threshold, so the name is
                    // red.
                    if(difTime > waitTimeForChangeTime)
                    {
                        color = "red";
                    }
                    Date date = new Date(chgVal);
                    // Date.toString renders in the JVM's default time zone.
                    dateText = date.toString();
                }
                mailMessage.append("<tr><td style='background-color: #EEE;color:"+color+";padding: 10.0px 15.0px;'>");
                mailMessage.append(propName);
                mailMessage.append("</td><td style='background-color: #EEE;padding: 10.0px 15.0px;'>");
                mailMessage.append(propVal);
                mailMessage.append("</td><td style='background-color: #EEE;padding: 10.0px 15.0px;'>");
                mailMessage.append(defVal);
                mailMessage.append("</td><td style='background-color: #EEE;padding: 10.0px 15.0px;'>");
                mailMessage.append(dateText);
                mailMessage.append("</td></tr>");
            }
            mailMessage.append("</table>");
            mailMessage.append("<br><br>");
            mailMsgStr = mailMessage.toString();
    
        }
        catch (Exception e)
        {
            LOGGER.log(Level.SEVERE, "Unable to Form a mails Content about PropValue changed from DefaultValue" , e);
        }
        return mailMsgStr;
    }

    private void sendAuditMail(String sub, StringBuilder mailMessage)
    {
	    try{
	        // The fixed context string goes to the mail utility alongside the subject passed in by
	        // execute.
	        String subjectContext = "PROP_VALUE Changed";
	        MailUtil mailUtil = new MailUtil();
	        mailUtil.errorMailDespatch(sub, SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"),mailMessage.toString(),"text/html", "en", subjectContext);
	    }
	    catch(Exception e)
	    {
	        LOGGER.log(Level.SEVERE, "Unable to send mails for PropValue changed from DefaultValue",e);
	    }

    }
}
