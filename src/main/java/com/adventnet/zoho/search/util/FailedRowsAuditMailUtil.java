/*
 * Collects failed-row statistics for each indexing-enabled service that has failed-row processing
 * turned on: a total count, per-account counts and per-error-code counts. Each is limited by a
 * FAILED_TIME criteria built from a cutoff time, and the results are rendered as HTML tables in an
 * audit mail. checkAndSendMailAuditForFailedRows gates sending on a last-sent time kept in Redis,
 * and sendMailAuditForFailedRows writes the new time before dispatch. The three collector methods
 * fill caller-owned maps and log instead of throwing, so a failing service is left out without
 * stopping the others.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.zoho.search.bean.FailedRowsMgmtBean;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

public class FailedRowsAuditMailUtil {
    private static final Logger LOGGER = Logger.getLogger(FailedRowsAuditMailUtil.class.getName());
    
    public static void getFailedRowsTopServices (final String serviceName, final long durationTime, HashMap<String,Integer> serviceVScount,FailedRowsMgmtBean failedRowsMgmtBean) {
        try {
            /*Get the no of failed rows greater than the given time interval*/
            String tableName = SearchGridUtil.getFailedTblName(serviceName);
            Criteria criteria = new Criteria(new Column(tableName, "FAILED_TIME"), durationTime, 5);
            int count =  failedRowsMgmtBean.getNoOfRowsByCriteriaInSlave(SearchGridUtil.getFailedTblName(serviceName), criteria);
            // A service is added only when its count is at least 1, so services without failed
            // rows never appear in the services table.
            if(count>=1){
                serviceVScount.put(serviceName, count);
            }
        }
        catch(Exception ex) {
            LOGGER.log(Level.SEVERE,"Exception while getting failed rows service wise count ",ex);
        }
    }


    /**
     * Sums counts per key, so the same error code from two services is totalled. For example,
     * existing {E1:3} merged with {E1:2, E2:1} gives {E1:5, E2:1}.
     */
    private static void insertIntoErrorCodeMap(HashMap<String,Integer> errorCodeVScount,HashMap<String,Integer> currentMap){
        for(String key : currentMap.keySet()){
            int existingCount = errorCodeVScount.getOrDefault(key, 0);
            errorCodeVScount.put(key, currentMap.get(key)+existingCount);
        }
    }
    
    public static void getFailedRowsErrorCodeCount (final String serviceName, final long durationTime, HashMap<String,Integer> errorCodeVScount,FailedRowsMgmtBean failedRowsMgmtBean) {
        try {
            /*Get the no of failed rows greater than the given time interval*/
            String tableName = SearchGridUtil.getFailedTblName(serviceName);
            Criteria criteria = new Criteria(new Column(tableName, "FAILED_TIME"), durationTime, 5);
            // Bean results are added into the shared map rather than replacing it, so the final
            // table shows totals across all services.
            insertIntoErrorCodeMap(errorCodeVScount,failedRowsMgmtBean.getCountOfErrorCodesInFailedRows(serviceName,SearchGridUtil.getFailedTblName(serviceName), criteria));
        }
        catch(Exception ex) {
            LOGGER.log(Level.SEVERE,"Exception while getting error code count for failed rows ",ex);
        }
    }

    public static void getFailedRowsTopAccounts (final String serviceName, final int noOfRowsToFetch, final long durationTime, HashMap<String,String> serviceInfoMap, HashMap<String,Integer> accountVScount,FailedRowsMgmtBean failedRowsMgmtBean) {
        try {
            /*Get the no of failed rows greater than the given time interval*/
            Criteria criteria = new Criteria(new Column(SearchGridUtil.getFailedTblName(serviceName), "FAILED_TIME"), durationTime, 5);
            HashMap<String,Integer> resultMap = failedRowsMgmtBean.getCountOfFailedRowsAccounts(serviceName,SearchGridUtil.getFailedTblName(serviceName),  criteria, noOfRowsToFetch);
            // putAll overwrites on a key clash, so an account key seen under two services keeps
            // the later service's count and name instead of adding the two counts.
            accountVScount.putAll(resultMap);
            // Records which service each account came from; this fills the Service column of the
            // accounts table.
            if(resultMap.size()>0){
                for(String key : resultMap.keySet()){
                    serviceInfoMap.put(key,serviceName);
                }
            }
        }
        catch(Exception ex) {
            LOGGER.log(Level.SEVERE,"Exception while getting failed rows account wise count ",ex);
        }
    }

    public static void sendMailAuditForFailedRows() {
        try {
            String mailMessage = "<h4>Mail Sent from the Search Audit Server</h4>";
            String subject = "Failed Rows Audit";
            String subjectContext = "Failed Rows";
            List<String> serviceList = SearchGridUtil.getIndexingEnabledServices();
            // Services listed in either docs-category property are dropped from the audit.
            serviceList.removeAll(SearchGridUtil.getZohoSearchPropertyAsList("DOCS_CATEGORY_SERVICES"));
            serviceList.removeAll(SearchGridUtil.getZohoSearchPropertyAsList("WSDOCS_CATEGORY_SERVICES"));
            int noOfRowsToFetch = Integer.parseInt(SearchGridUtil.getConfValue("no-of-rows-fetched-for-failed-rows-audit", "5"));
            int timeInterval = Integer.parseInt(SearchGridUtil.getConfValue("time-interval-in-min-between-failed-rows-alert", "30")); // timeInterval is in mins
            // Cutoff in epoch millis; the default of 30 minutes gives now minus 1,800,000. The
            // same interval key is the wait time used by checkAndSendMailAuditForFailedRows, so
            // the audited window matches the spacing between mails.
            long durationTime = System.currentTimeMillis() - (timeInterval*60*1000);// millis
            // Hours come from integer division, so 90 minutes is shown as "1 hours".
            mailMessage += "<p style='font-size:18px'><b>Last "+ ((timeInterval >=60) ? timeInterval/60 +" hours" : timeInterval +" minutes") +" failed rows count</b></p>";
            HashMap<String,String> serviceInfoMap = new HashMap<>();
            HashMap<String,Integer> serviceVScount = new HashMap<>();
            HashMap<String,Integer> accountVScount = new HashMap<>();
            HashMap<String,Integer> errorCodeVScount = new HashMap<>();
            for(String serviceName : serviceList){
                if(IndexConfigManager.processFailedRowsEnabled(serviceName)){
                    FailedRowsMgmtBean failedRowsMgmtBean = SearchGridUtil.getFailedRowsMgmtBean(serviceName);
                    getFailedRowsTopServices(serviceName,durationTime,serviceVScount,failedRowsMgmtBean);
                    getFailedRowsTopAccounts(serviceName,noOfRowsToFetch,durationTime,serviceInfoMap,accountVScount,failedRowsMgmtBean);
                    getFailedRowsErrorCodeCount(serviceName,durationTime,errorCodeVScount,failedRowsMgmtBean);
                }
            }
            // When all three maps are empty, no mail is sent and the Redis timestamp is left
            // unchanged.
            if(serviceVScount.size() > 0 || accountVScount.size() > 0 || errorCodeVScount.size() > 0){
                if(serviceVScount.size()>0){
                    mailMessage +="<p style='font-size:18px'><b>Top "+ noOfRowsToFetch +" Services:</b></p><table border = 1>" +
                        "<tr><td><b>Services</b></td><td><b>Failed Rows Count</b></td></tr>";
                    // Sorted by count in descending order, cut to noOfRowsToFetch, and collected
                    // into a LinkedHashMap so the rendering loop keeps that order. The merge
                    // function never runs because the keys are already unique.
                    mailMessage += getMailMessageForFailedRows(serviceVScount.entrySet()
                            .stream()
                            .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                            .limit(noOfRowsToFetch)
                            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new)));
                }
                if(accountVScount.size()>0){
                    // Starts with "</table>" to close the table opened by the section before it.
                    mailMessage +="</table><br><p style='font-size:18px'><b>Top "+ noOfRowsToFetch +" Accounts:</b></p><table border = 1>" +
                            "<tr><td><b>StoreName</b></td><td><b>Service</b></td><td><b>Failed Rows Count</b></td></tr>";
                    // Same top-N ordering; this overload adds the service from serviceInfoMap as a
                    // middle column.
                    mailMessage += getMailMessageForFailedRows(accountVScount.entrySet()
                            .stream()
                            .sorted(Map.Entry.<String, Integer>comparingByValue().reversed())
                            .limit(noOfRowsToFetch)
                            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (e1, e2) -> e1, LinkedHashMap::new)),serviceInfoMap);
                }
                if(errorCodeVScount.size()>0){
                    mailMessage +="</table><br><p style='font-size:18px'> <b>Error Code Count: </b></p><table border = 1>"
                        + "<tr><td><b>Error code</b></td><td><b>Count</b></td>";
                    // Error codes are neither sorted nor limited; they appear in HashMap iteration
                    // order.
                    mailMessage+= getMailMessageForFailedRows(errorCodeVScount);
                }
                mailMessage +="</table>";

                // Update the mail sent time to redis
                FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG,"failed-rows-notified-previously-at", System.currentTimeMillis()+""); // NO I18N
                // The sent time is already stored at this point, so if dispatch throws, the catch
                // below logs it and the stored timestamp still records a send.
                MailUtil mailUtil = new MailUtil();
                mailUtil.errorMailDespatch(subject, SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL"), mailMessage, "text/html", "en",subjectContext); // NO I18N
            }
        }
        catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Unable to send mails from FailedRows Table", ex);
        }
    }

    /**
     * Sends the failed rows audit mail if the last sent mail time stored in Redis is
     * older than the configured wait time.
     */
    public static void checkAndSendMailAuditForFailedRows(){
        String lastTimeConfName= "failed-rows-notified-previously-at";
        String waitTimeConfName= "time-interval-in-min-between-failed-rows-alert";
        // Both key names are shared with sendMailAuditForFailedRows, which writes the first key
        // and reads the second as its audit window.
        if(AuditMailUtil.isMailSendingAllowed(lastTimeConfName, waitTimeConfName)) {
            sendMailAuditForFailedRows();
        }
    }

   /**
    * Writes one two-column row per entry in the map's iteration order, so callers pass a
    * LinkedHashMap when order matters.
    */
   private static String getMailMessageForFailedRows(HashMap<String,Integer> statsDetails){
        String message = "";
        for(String key : statsDetails.keySet()){
           message +="<tr><td>"+key+"</td><td>";
           message += statsDetails.get(key);
           message+= "</td></tr>";
       }
       return message;
    }

    /**
     * Three-column variant; a key missing from serviceInfoMap shows as "null" in the Service cell.
     */
    private static String getMailMessageForFailedRows(HashMap<String,Integer> statsDetails,HashMap<String,String> serviceInfoMap){
        String message = "";
        for(String key : statsDetails.keySet()){
           message +="<tr><td>"+key+"</td><td>"+serviceInfoMap.get(key)+"</td><td>";
           message += statsDetails.get(key);
           message+= "</td></tr>";
       }
       return message;
    }
}
