/*
 * Builds HTML mail bodies for user feedback and for operational alerts (offline reindex stats,
 * update overload, migration failure, zip bomb, trash summary) and sends them through the mail
 * client from ZSComponent. Every send ends in one of two paths: sendMail, which checks the
 * transmail-new-flow-enabled config flag before calling the blocking client path, or the
 * fire-and-forget async path, which skips that flag. Alert senders mail ERROR_NOTIFY_EMAIL from
 * AUDIT_MAIL_FROM_ADDRESS through errorMailDespatch, whose subject is prefixed by
 * getCompleteMailSubject. Formatting helpers turn durations, counts and JSON rows into text or
 * table cells. Several senders catch and log exceptions instead of propagating them, while
 * sendReindexTriggeredMail declares throws Exception.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.User;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.admin.UserObject;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.internal.ZSComponent;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MailUtil {
    private static final Logger LOGGER = Logger.getLogger(MailUtil.class.getName());
    /**
     * US-locale number format used to group digits in the trash summary, so 12345 prints as 12,345
     * whatever the server's default locale is.
     */
    private static final NumberFormat NUMBER_FORMAT = NumberFormat.getNumberInstance(Locale.US);

    /**
     * Read once when the class is initialized, so later changes to the MAIL_SERVER property are
     * not picked up unless this public field is reassigned.
     */
    public static String server = SearchGridUtil.getSearchSystemProperty("MAIL_SERVER");
    public static int port = 25;

    /**
     * Collects subject and comments from request parameters, adds the caller's name, email, remote
     * host and user agent, and mails them as an HTML body to the SUPPORT_MAIL address. Returns a
     * JSON string whose response key is SUCCESS or ERROR.
     */
    public String sendFeedback(HttpServletRequest httpReq, String displayName, String email, HashMap userConfigMap) {
        String code = "";
        try {
            String subject = httpReq.getParameter("sub");
            String feedBackTxt = httpReq.getParameter("feedback");
            String feedbackType = httpReq.getParameter("feedbacktype");
            // Throws if userConfigMap has no language entry, and the catch below turns that into
            // an ERROR response.
            String lang = userConfigMap.get("language").toString();
            String head = httpReq.getHeader("user-agent");
            String host = httpReq.getRemoteHost();
            StringBuilder feedbackBody = new StringBuilder();
            // Every interpolated value goes through escapeHtml because it comes from the request
            // or the user and the body is sent as HTML. A null parameter comes back from
            // escapeHtml as null and shows as the text null.
            feedbackBody.append("<br><br>" + I18N.getMsg("search.homepage.feedback_dialog.subject", lang) + ": " + escapeHtml(subject));
            feedbackBody.append("<br><br>" + I18N.getMsg("search.common.feedback_mail.user", lang) + ": " + escapeHtml(displayName));
            feedbackBody.append("<br><br>" + I18N.getMsg("search.common.feedback_mail.email", lang) + ": " + escapeHtml(email));
            feedbackBody.append("<br><br>" + I18N.getMsg("search.common.feedback_mail.host_address", lang) + ": " + escapeHtml(host));
            feedbackBody.append("<br><br>" + I18N.getMsg("search.common.feedback_mail.browser", lang) + ": " + escapeHtml(head));
            feedbackBody.append("<br><br>" + I18N.getMsg("search.homepage.feedback_dialog.comments", lang) + ": " + escapeHtml(feedBackTxt));
            String suppMail = SearchGridUtil.getSearchSystemProperty("SUPPORT_MAIL");
            // The sender and reply-to are both the logged-in user's primary email, so support
            // replies go back to that user.
            String fromId = IAMUtil.getCurrentUser().getPrimaryEmail();
            // Passes a null text body and a null sender name, and looks up the localized subject
            // with the same lang as the body labels.
            sendMail(fromId, fromId, suppMail, I18N.getMsg("search.common.feedback_mail.subject", lang), feedbackBody.toString(), null, "FeedBack", null);
            code = "SUCCESS";
        } catch (Exception e) {
            code = "ERROR";
            LOGGER.log(Level.SEVERE, "Exception thrown while sending Feedback data for the client", e);
        }
        JSONObject resObj = new JSONObject();
        resObj.put("response", code);
        return resObj.toString();
    }

    /**
     * Escapes the five HTML-special characters in one pass, so an input "&lt;" becomes "&amp;lt;"
     * and is shown literally. Returns null for null.
     */
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Sends an HTML alert from AUDIT_MAIL_FROM_ADDRESS, which is also the reply-to, to toAddress.
     * The subject is built by getCompleteMailSubject, the tag and sender name are fixed audit
     * strings, and the method returns sendMail's result.
     */
    public boolean errorMailDespatch(String subject, String toAddress, String content, String contentType, String encoding, String subjectContext) {

            String fromId = SearchGridUtil.getSearchSystemProperty("AUDIT_MAIL_FROM_ADDRESS");
            return sendMail(fromId, fromId, toAddress, getCompleteMailSubject(subject,subjectContext), content, null, "ZohoSearch Server Audit", "ZohoSearch Server Audit");

    }
    
    /**
     * Puts the INSTALLATION property and the context in brackets before the subject: with
     * INSTALLATION A, context Indexing and subject S the result is [A] [Indexing] : S.
     */
    public static String getCompleteMailSubject(String actualSubject,String subjectContext){
        String installation = SearchGridUtil.getSearchSystemProperty("INSTALLATION");
        String completeMailSubject = "["+installation+"]"+" ["+subjectContext+"]"+" : "+actualSubject;
        return completeMailSubject;
    }
    
    /**
     * Convenience overload that sends with no attachments.
     */
    public static boolean sendMail(String from, String replyTo, String to, String subject, String htmlBody, String textBody, String tag, String senderName) {
        return sendMail(from, replyTo, to, subject, htmlBody, textBody, tag, senderName, null);
    }

    /**
     * Uses the blocking client call only when the transmail-new-flow-enabled config value parses
     * as true, with true passed as the fallback. Any other value, such as false or a misspelling,
     * logs and returns false without sending.
     */
    public static boolean sendMail(String from, String replyTo, String to, String subject, String htmlBody, String textBody, String tag, String senderName, JSONArray attachmentFiles) {
        boolean isTransMailNewFlowEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("transmail-new-flow-enabled", "true"));
        if (isTransMailNewFlowEnabled) {
            return sendViaNewTransMailAPISync(from, replyTo, to, null, null, subject, htmlBody, textBody, tag, senderName, attachmentFiles);
        } else {
            LOGGER.log(Level.SEVERE, "Transmail is not enabled");
            return false;
        }
    }

    /**
     * Blocking send that returns the mail client's own boolean and passes false as its last
     * argument. Any exception, including a failure to obtain the client, is logged and turned into
     * false.
     */
    private static boolean sendViaNewTransMailAPISync(String from, String replyTo, String to, String[] cc, String[] bcc, String subject, String htmlBody, String textBody, String tag, String senderName, JSONArray attachmentFiles) {
        try {
            return ZSComponent.getMailClient().sendMail(from, replyTo, to, cc, bcc, subject, htmlBody, textBody, tag, senderName, attachmentFiles , false);

        } catch (Exception exp) {
            LOGGER.log(Level.SEVERE, "Mail sending Failed : ", exp);
            return false;
        }

    }

    /**
     * Same client call with true as the last argument and no attachments. The result is discarded
     * and exceptions are only logged, so callers cannot see whether the mail went out. Unlike
     * sendMail, it does not check the transmail-new-flow-enabled flag.
     */
    private static void sendViaNewTransMailAPIAsync(String from, String replyTo, String to, String[] cc, String[] bcc, String subject, String htmlBody, String textBody, String tag, String senderName) {
        try {
           ZSComponent.getMailClient().sendMail(from, replyTo, to, cc, bcc, subject, htmlBody, textBody, tag, senderName, null, true);
        } catch (Exception exp) {
            LOGGER.log(Level.SEVERE, "Mail sending Failed : ", exp);
        }

    }

    /**
     * Static shortcut that creates a MailUtil and routes through errorMailDespatch, so the mail
     * goes out from the audit address with the subjectContext prefix.
     */
    public static boolean sendEmail(String emailId, String subject, String content, String subjectContext) {
        MailUtil mailutil = new MailUtil();
        return mailutil.errorMailDespatch(subject, emailId, content, "text/html", "en", subjectContext);
    }

    /**
     * Looks up the offline change bean, reads per-store offline index stats and mails them to
     * ERROR_NOTIFY_EMAIL as HTML table rows in batches, recording the send time in the Redis
     * config group after each batch. A null or empty list sends nothing and leaves the Redis value
     * unchanged. A missing key in any row throws and stops the loop, but batches already mailed
     * stay sent.
     */
    public static void sendOfflineAuditMail() {
        try {
            OfflineChangeBean offlineChangeBean = (OfflineChangeBean) BeanUtil.lookup("OfflineChangeBean", "searchdb");
            List<JSONObject> offlineStats = offlineChangeBean.getOfflineIndexStats();
            if (offlineStats != null && !offlineStats.isEmpty()) {
                int totalCount = offlineStats.size();
                int count = 0;
                StringBuffer mailMessage = new StringBuffer();
                for (JSONObject offlineStatsJson : offlineStats) {
                    String storeName = offlineStatsJson.getString("STORE_NAME");
                    String serviceName = offlineStatsJson.getString("SERVICE_NAME");
                    long indexingTimeInMillis = offlineStatsJson.getLong("INDEX_TIME");
                    // Turns the raw millisecond duration into day, hour, minute, second and ms
                    // parts for display.
                    String indexingTimeWithUnits = getTimeUnits(indexingTimeInMillis);
                    long reindexChangesCount = offlineStatsJson.getLong("CHANGES_COUNT");
                    mailMessage.append("<tr><td>" + storeName + "</td><td>" + serviceName + "</td><td>" + indexingTimeWithUnits + "</td><td>" + reindexChangesCount + "</td></tr>");
                    // With 250 rows the count reaches 100, then 200, then 250, which equals
                    // totalCount, so three mails go out carrying 100, 100 and 50 rows.
                    count++;
                    // one mail per 100 rows, and one for the remaining rows
                    if (count % 100 == 0 || totalCount == count) {
                        StringBuffer mailHeaders = new StringBuffer();
                        mailHeaders.append("Mail Sent from the Search Audit Server <br><br>");
                        mailHeaders.append("<table border=1><tr><td>STORE_NAME</td><td>SERVICE_NAME</td><td>INDEX_TIME</td><td>CHANGES_COUNT</td></tr>");
                        mailHeaders.append(mailMessage);
                        mailHeaders.append("</table>");
                        String subject = "Offline Audit";
                        String mailId = SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL");
                        String subjectContext = "Reindex completed accounts info";
                        MailUtil mailUtil = new MailUtil();
                        mailUtil.errorMailDespatch(subject, mailId, mailHeaders.toString(), "text/html", "en", subjectContext);
                        // Stores the current epoch millis under
                        // offline-queue-status-notified-previously-at after each batch, so the
                        // value reflects the last batch mailed.
                        FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, "offline-queue-status-notified-previously-at", String.valueOf(System.currentTimeMillis()));
                        // Resets the row buffer so the next batch starts empty. The header and
                        // table wrapper are rebuilt for each mail.
                        mailMessage = new StringBuffer();
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in sendOfflineAuditMail method ", e);
        }
    }

    /**
     * Breaks a millisecond duration into descending units, subtracting each whole unit before the
     * next check, and leaves out any unit above ms whose count is zero. For 90061001 ms this gives
     * 1 Days 1 Hrs 1 Mins 1 Secs 1 ms. An input of 0 gives 0 ms, and a negative input fails every
     * check and returns an empty string.
     */
    public static String getTimeUnits(long indexingTimeInMillis) {
        StringBuilder sb = new StringBuilder();
        if (indexingTimeInMillis >= 86400000L) {
            long days = TimeUnit.MILLISECONDS.toDays(indexingTimeInMillis);
            indexingTimeInMillis -= TimeUnit.DAYS.toMillis(days);
            sb.append(days);
            sb.append(" Days ");
        }
        if (indexingTimeInMillis >= 3600000L) {
            long hours = TimeUnit.MILLISECONDS.toHours(indexingTimeInMillis);
            indexingTimeInMillis -= TimeUnit.HOURS.toMillis(hours);
            sb.append(hours);
            sb.append(" Hrs ");
        }
        if (indexingTimeInMillis >= 60000L) {
            long minutes = TimeUnit.MILLISECONDS.toMinutes(indexingTimeInMillis);
            indexingTimeInMillis -= TimeUnit.MINUTES.toMillis(minutes);
            sb.append(minutes);
            sb.append(" Mins ");
        }
        if (indexingTimeInMillis >= 1000) {
            long seconds = TimeUnit.MILLISECONDS.toSeconds(indexingTimeInMillis);
            indexingTimeInMillis -= TimeUnit.SECONDS.toMillis(seconds);
            sb.append(seconds);
            sb.append(" Secs ");
        }
        if (indexingTimeInMillis >= 0) {
            sb.append(indexingTimeInMillis);
            sb.append(" ms");
        }
        return sb.toString();
    }

    /**
     * Resolves the user from the UserObject's id, which must parse as a long or a
     * NumberFormatException propagates, then mails reindex details to ERROR_NOTIFY_EMAIL through
     * sendEmail with the Reindex context. Only the display name is HTML-escaped; service, store
     * and message are inserted as given.
     */
    public static void sendReindexTriggeredMail(String serviceName,String storeName,UserObject userObject,String message) throws Exception{
        long userID = Long.parseLong(userObject.getUserId());
        User user = SearchGridUtil.getUser(userID);
        String subject = "Reindex Triggered for the User " + storeName;
        String content = "<b>" + subject + "</b>" +"<br/>"
                +"Service: "+serviceName+"<br/>"
                +"Store Name: "+storeName+"<br/>"
                +"Status: "+message+"<br/>"
                +"Started User: "+user.getZuid()+"<br/>"
                +"Started User Name: "+escapeHtml(user.getDisplayName())+"<br/>"
                +"User Mail Id: "+user.getVerifiedPrimaryEmail();
        sendEmail(SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"), subject, content, "Reindex");
    }
    
    /**
     * Shortens a count to two decimals with an M or K suffix: 2500000 gives 2.50 M, 1500 gives
     * 1.50 K, and 999 comes back as 999. A null or negative count gives N/A. String.format uses
     * the default locale, so the decimal separator follows it.
     */
    public static String formatCount(Long count){
        if(count == null || count < 0){
            return "N/A";
        }
        long countInThousands = count / 1000;
        long countInMillions = count/1000000;
        // Millions are checked first so that values of a million or more never fall into the K
        // branch.
        if(countInMillions >= 1){
            return String.format("%.2f M", count/1000000.0);
        }else if(countInThousands>=1){
           return String.format("%.2f K", count/1000.0);
        }
        return ""+count;
    }
    
    /**
     * Mails an alert about an update-on-criteria change, with its matched document count formatted
     * by formatCount, and uses the async path so the caller does not wait. A null
     * receivedTimeInMillis falls back to the current time. The info log is written whether or not
     * the mail succeeds.
     */
    public static void sendUpdateOverloadAlertMail(String storeName,String serviceName,String updateCriteria,Long matchedDocsCount,Long changeId,Long receivedTimeInMillis,Integer blocksCount){
        String from = SearchGridUtil.getSearchSystemProperty("AUDIT_MAIL_FROM_ADDRESS");
        String to = SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL");
        String subject = getCompleteMailSubject("Matched docs count greater than threshold for Update on Criteria change", "Indexing");
        // A new SimpleDateFormat is created on each call, so no instance is shared between
        // threads. The pattern uses a 12-hour clock with an AM/PM marker and milliseconds after a
        // colon.
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm:ss:SSS a");
        String date = receivedTimeInMillis == null ? dateFormat.format(System.currentTimeMillis()) : dateFormat.format(receivedTimeInMillis);
        String htmlbody = "<b>Change received time :: </b>"+date+
                            "<br/><br/><b>Change ID :: </b>"+changeId+
                            "<br/><br/><b>Service :: </b>"+serviceName+
                            "<br/><br/><b>Store name :: </b>"+storeName+
                            "<br/><br/><b>Update criteria :: </b>"+updateCriteria+
                            "<br/><br/><b>No of Blocks :: </b>"+blocksCount+                        
                            "<br/><br/><b>Matched docs count :: </b>"+MailUtil.formatCount(matchedDocsCount);
        sendViaNewTransMailAPIAsync(from, from, to, null, null, subject, htmlbody, null, "ZohoSearch Server Audit", "ZohoSearch Server Audit");
        LOGGER.log(Level.INFO, "Triggered alert mail for update overload changes for store name :: {0} service :: {1}", new Object[] {storeName,serviceName});
    }
    

    /**
     * Returns a bordered table whose header cells come from tableHeaderList and whose rows come
     * from the JSON objects in jsonArray, with cells filled in jsonKeyList order by getTableRow.
     * The two lists are matched only by position, so they need the same length and order.
     */
    public static StringBuilder buildHTMLTable(JSONArray jsonArray,List<String> tableHeaderList,List<String> jsonKeyList) throws JSONException {
        StringBuilder htmlTable = new StringBuilder();
        htmlTable.append("<table border=\"1\" style=\"border-collapse:collapse\">");
        for(String header : tableHeaderList){
            htmlTable.append("<th>").append(header).append("</th>");
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject rowJson = jsonArray.getJSONObject(i);
            htmlTable.append("<tr>").append(getTableRow(rowJson, jsonKeyList)).append("</tr>");
        }
        htmlTable.append("</table>");
        return htmlTable;
    }

    /**
     * Builds one td cell per key, in jsonKeyList order, and uses N/A when the row object lacks a
     * key, so every row has the same column count even with sparse data. Cell values are inserted
     * without HTML escaping.
     */
    public static String getTableRow(JSONObject rowJson, List<String> jsonKeyList) throws JSONException {
        StringBuilder rowBuilder = new StringBuilder();
        for (String jsonKey : jsonKeyList) {
            String rowEntry = rowJson.has(jsonKey) ? rowJson.getString(jsonKey) : "N/A";
            rowBuilder.append("<td>").append(rowEntry).append("</td>");
        }
        return rowBuilder.toString();
    }
    
    /**
     * Sends a one-row HTML table describing a migration that hit a major exception to
     * ERROR_NOTIFY_EMAIL under the Migration context. Any exception is logged rather than thrown.
     */
    public static void sendMigrationMajorExceptionAlertMail(String storeName, String serviceName,String searchPath,String backUpPath, int clientType) {
        try {
            StringBuffer mailMessage = new StringBuffer();
            mailMessage.append("<tr><td>" + storeName + "</td><td>" + serviceName + "</td><td>" + searchPath + "</td><td>" + backUpPath + "</td><td>" + clientType + "</td></tr>");
            StringBuffer mailHeaders = new StringBuffer();
            mailHeaders.append("Mail Sent from the Search Audit Server <br><br>");
            mailHeaders.append("<table border=1><tr><td>STORE_NAME</td><td>SERVICE_NAME</td><td>SEARCH_PATH</td><td>BACKUP_PATH</td><td>CLIENT_TYPE</td></tr>");
            mailHeaders.append(mailMessage);
            mailHeaders.append("</table>");
            String subject = "Major Exception Occured!";
            String mailId = SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL");
            String subjectContext = "Migration";
            MailUtil mailUtil = new MailUtil();
            mailUtil.errorMailDespatch(subject, mailId, mailHeaders.toString(), "text/html", "en", subjectContext);
            
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in sendOfflineAuditMail method ", e);
        }
    }

    /**
     * Follows the same pattern as the migration alert, with a one-row table of store, service and
     * DFS path under the Crawling context.
     */
    public static void sendZipBombAlertMail(String storeName, String serviceName,String dfsPath) {
        try {
            StringBuffer mailMessage = new StringBuffer();
            mailMessage.append("<tr><td>" + storeName + "</td><td>" + serviceName + "</td><td>" + dfsPath + "</td></tr>");
            StringBuffer mailHeaders = new StringBuffer();
            mailHeaders.append("Mail Sent from the Search Audit Server <br><br>");
            mailHeaders.append("<table border=1><tr><td>STORE_NAME</td><td>SERVICE_NAME</td><td>DFS_PATH</td></tr>");
            mailHeaders.append(mailMessage);
            mailHeaders.append("</table>");
            String subject = "Zip bomb found!";
            String mailId = SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL");
            String subjectContext = "Crawling";
            MailUtil mailUtil = new MailUtil();
            mailUtil.errorMailDespatch(subject, mailId, mailHeaders.toString(), "text/html", "en", subjectContext);
            
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in sendZipBombAlertMail method ", e);
        }
    }
    
    /**
     * Mails a trash-index summary: audit time, store, joined service names, total common DFS
     * blocks and total delete time, then one table row per entry in BLOCKS_WITH_OTHER_FILES. The
     * mail is sent asynchronously, so only failures while building the body reach the catch, which
     * logs the exception message rather than the stack trace.
     */
    public static void sendSummaryForTrashingListOfFiles(String storeName,String[] serviceNames,JSONObject trashInsightsObject){
        try{
            String from = SearchGridUtil.getSearchSystemProperty("AUDIT_MAIL_FROM_ADDRESS");
            String to = SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL");
            String subject = "Summary for deleting list of files while trashing";
            subject = getCompleteMailSubject(subject, "Trash Index");
            StringBuilder htmlBody = new StringBuilder();
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm:ss");
            htmlBody.append("<b>Audit Time :: "+dateFormat.format(System.currentTimeMillis())+"</b>");
            htmlBody.append("<br/><br/><b>Storename :: "+storeName+"</b>");
            // Joins with a space-comma separator, so services a and b appear as a ,b.
            htmlBody.append("<br/><br/><b>ServiceName :: "+String.join(" ,", serviceNames)+"</b>");
            // TOTAL_NO_OF_BLOCKS and TOTAL_TIME_TAKEN are required: getInt or getLong throws if
            // either is missing, and then no mail is sent.
            htmlBody.append("<br/><br/><b>Total No of common DFS blocks ::"+NUMBER_FORMAT.format(trashInsightsObject.getInt("TOTAL_NO_OF_BLOCKS"))+"</b>");
            htmlBody.append("<br/><br/><b>Total time taken to delete list of files ::"+getTimeUnits(trashInsightsObject.getLong("TOTAL_TIME_TAKEN"))+"</b>");
            htmlBody.append("<br/><br/><h3>Blockwise Summary for blocks with other files</h3>");
            htmlBody.append("<table border=\"1\" style=\"border-collapse:collapse\">");
            htmlBody.append("<th>Block ID</th>");
            htmlBody.append("<th>Total no of Files</th>");
            htmlBody.append("<th>Search Files</th>");
            htmlBody.append("<th>Other Files</th>");
            htmlBody.append("<th>Time taken to Delete</th>");
            // These keys fill the four columns after Block ID, in the same order as the headers
            // above.
            List<String> jsonKeyList = Arrays.asList("TOTAL_NO_OF_FILES","SEARCH_FILES","OTHER_FILES","TIME_TAKEN");
            JSONObject blocksWithOtherFilesJson = trashInsightsObject.getJSONObject("BLOCKS_WITH_OTHER_FILES");
            // Row order follows the key set iteration order of the JSONObject; the first cell is
            // the block id key itself.
            for(String blockId : blocksWithOtherFilesJson.keySet()){
                htmlBody.append("<tr>").append("<td>").append(blockId).append("</td>").append(getTableRow(blocksWithOtherFilesJson.getJSONObject(blockId), jsonKeyList)).append("</tr>");
            }
            sendViaNewTransMailAPIAsync(from, from, to, null, null, subject, htmlBody.toString(), null, "ZohoSearch Server Audit", "ZohoSearch Server Audit");
        }catch(Exception ex){
            LOGGER.log(Level.SEVERE, "Exception while sending summary for trashing listOfFiles for storename {0} serviceName {1} expMsg :: {2}", new Object[]{storeName,String.join(",", serviceNames),ex.getMessage()});
        }
    }
}
