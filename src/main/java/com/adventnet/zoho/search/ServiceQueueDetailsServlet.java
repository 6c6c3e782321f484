/*
 * Answers four monitoring endpoints, chosen by the exact request URI, with a JSON document about a
 * service's indexing queues, account state, latency or an agent property. Three endpoints first
 * confirm that service_name is among the services returned for api_key. Queue and account lookups
 * go through getQueueInfo and getAccountInfo. These read a short-lived Redis entry first;
 * otherwise they query the stats bean, estimate pending index work with getOverallWaitTime, grade
 * it against configurable limits and cache the result. Failures end as HTTP 500 responses,
 * structured for SearchException and plain text otherwise.
 */
package com.adventnet.zoho.search;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.admin.DiagnosticsUtil;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.bean.SGStatsBean;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.results.SearchException;
import com.adventnet.zoho.search.util.FrameworkRedisUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class ServiceQueueDetailsServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(ServiceQueueDetailsServlet.class.getName());


    /**
     * Last-resort error path: it sets a plain-text type and sends the status with a " SEARCH_ERROR
     * : " prefix. A failure while sending, for example on a committed response, is only logged, so
     * callers never see an exception from here.
     */
    private void sendError(HttpServletResponse response, int errorCode, String errorMsg){
        try{
            response.setContentType("text/plain");
            response.sendError(errorCode," SEARCH_ERROR : "+errorMsg);
        }
        catch(Exception e){
            LOGGER.log(Level.WARNING, "excpetin while sending error message", e);
        }
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        try{
            String serviceName                      = request.getParameter("service_name");
            SGStatsBean sgStatsBean                 = (SGStatsBean)BeanUtil.lookup("SGStatsBean", "searchdb");
            JSONObject resObject                    = new JSONObject();
            String requestURI                       = request.getRequestURI();
            // Routes match the whole request URI, ignoring case. Unlike the other three routes,
            // this one does not check api_key.
            if("/fetchagentproperty".equalsIgnoreCase(requestURI)){
                String propertyType = request.getParameter("property_type");
                // A missing or non-numeric property_type throws NumberFormatException, which the
                // generic Exception handler turns into a plain 500. Any type other than 1 returns
                // an empty JSON object.
                int propertyTypeInt = Integer.parseInt(propertyType);
                if(propertyTypeInt ==1){
                    int sleepTime       = sgStatsBean.getAccountOfflineSleepTime(serviceName);
                    resObject.put("reindex_sleep_time",sleepTime);
                }
            }
            else if("/fetchqueuedetails".equalsIgnoreCase(requestURI)){
                String apiKey               = request.getParameter("api_key");
                List serviceList            = SearchGridUtil.getServicesForKey(apiKey);
                String storeName            = request.getParameter("store_name");
                // If service_name is not mapped to the key, a plain Exception is raised and
                // reported as a plain-text 500 rather than a structured SearchException error.
                if(serviceList.contains(serviceName)==false){
                    throw new Exception("service name and apikey do not match");
                }
                resObject = getQueueInfo(storeName, serviceName);
            }
            else if("/fetchaccountdetails".equalsIgnoreCase(requestURI)){
                String apiKey               = request.getParameter("api_key");
                List serviceList            = SearchGridUtil.getServicesForKey(apiKey);
                String storeName            = request.getParameter("store_name");
                if(serviceList.contains(serviceName)==false){
                    throw new Exception("service name and apikey do not match");
                }
                resObject = getAccountInfo(serviceName, storeName);
            }
            else if("/fetchlatencyinfo".equalsIgnoreCase(requestURI)){
                String apiKey               = request.getParameter("api_key");
                List serviceList            = SearchGridUtil.getServicesForKey(apiKey);
                String storeName            = request.getParameter("store_name");
                if(serviceList.contains(serviceName)==false){
                    throw new Exception("service name and apikey do not match");
                }
                DiagnosticsUtil diagnosticsUtil = new DiagnosticsUtil();
                long overallLatencyForAccount = diagnosticsUtil.getOverallLatencyForAccount(serviceName, storeName);
                LOGGER.log(Level.FINE,"Overall Latency for account {0} in service {1} is {2} ms",new Object[]{storeName,serviceName,overallLatencyForAccount});
                // The value is returned under latency_in_time_ms; the log line above names the
                // store before the service.
                resObject.put("latency_in_time_ms",overallLatencyForAccount);
            }
            else{
                throw new Exception("Invalid request URI : "+requestURI);
            }
            // Only reached once a branch has filled resObject; its JSON text becomes the whole
            // response body.
            response.setContentType("text");
            String jsonString               = resObject.toString();
            SearchGridUtil.writeToStream(response, jsonString);
        }
        catch (SearchException searchException){
            LOGGER.log(Level.SEVERE,"Search Exception . error code : {0}, message : {1} ",new Object[]{searchException.getErrorCode(),searchException.getMessage()});
            LOGGER.log(Level.SEVERE,"Search Exception is ", searchException);
            try{
                SearchGridUtil.sendError(request, response, 500, searchException.getMessage(), searchException.getErrorCode());
            }
            catch(Exception ex){
                LOGGER.log(Level.SEVERE, "Error while sending response ", ex);
                sendError(response, 500, ex.getMessage());
            }
        }
        catch(Exception e){
            // This branch covers the api_key mismatch, an unknown URI and number-parsing failures,
            // each sent as a plain-text 500 carrying its message.
            LOGGER.log(Level.SEVERE, "unable to send error message ", e);
            sendError(response, 500, e.getMessage());
        }
        catch (Throwable t) {
            LOGGER.log(Level.SEVERE, "Exception thrown while searching ", t);
            try{
                SearchGridUtil.sendError(request, response, 500, "Zoho Search Internal Error", 10001);
            }
            catch(Exception e){
                LOGGER.log(Level.SEVERE, "unable to send error message ", e);
                sendError(response, 500, t.getMessage());
            }
        }
    }

    /**
     * Returns queue counts for one account, or for the whole service when storeName is blank, plus
     * an estimated latency and a level. The level is "1" when within limits and "0" when any limit
     * is exceeded. The result is cached in Redis for queueinfo-redis-expiry-in-seconds (default
     * 60), so calls inside that window return the cached JSON without grading again.
     */
    public JSONObject getQueueInfo(String storeName, String serviceName) throws Exception{
        JSONObject resObject                = new JSONObject();
        SGStatsBean sgStatsBean             = (SGStatsBean)BeanUtil.lookup("SGStatsBean", "searchdb");
        // The key is storeName_serviceName only when storeName is non-null, non-blank and not the
        // text "null"; otherwise it is the bare serviceName. For example, store "s1" and service
        // "svc" give "s1_svc".
        String queueInfoRedisKey               = storeName!=null && !storeName.trim().equalsIgnoreCase("") && !storeName.trim().equalsIgnoreCase("null")?storeName+"_"+serviceName:serviceName;

        String redisResponse = FrameworkRedisUtil.getValue(FrameworkRedisUtil.FrameWorkGroups.QUEUE_INFO, queueInfoRedisKey);
        if(redisResponse!=null){
            LOGGER.log(Level.FINE, "ServiceQueueDetailsServlet :: Handled via redis cache");
            return new JSONObject(redisResponse);
        }
        // The returned object must hold crawl_record_count, index_record_count and count, because
        // getInt below throws JSONException when a key is missing.
        resObject                          = sgStatsBean.getAllQueueCount(storeName, serviceName);
        resObject.put("latency_in_time",getOverallWaitTime(storeName, serviceName));
        resObject.put("latency_level","1");
        // Limits are read per service from configuration. The defaults are 100000 index records
        // and 500 crawl records per account, and 1000000 records per service.
        int perAccountIndexLimit            = Integer.parseInt(SearchGridUtil.getConfValue(serviceName + "-per-account-index-queue-limit","100000"));
        int perAccountCrawlLimit            = Integer.parseInt(SearchGridUtil.getConfValue(serviceName + "-per-account-crawl-queue-limit","500"));
        int perServiceLimit                 = Integer.parseInt(SearchGridUtil.getConfValue(serviceName + "-per-service-queue-limit","1000000"));
        // The threshold is configured in minutes and converted to milliseconds: the default 5
        // gives 5*60*1000 = 300000.
        long latencyThreshold               = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.mainIndexLatencyThresholdTime,"5"))*60*1000;

        // A single breach is enough to lower the level. For example, a crawl count of 501 against
        // the default 500 gives "0" even when latency is low.
        if(resObject.getInt("crawl_record_count") >perAccountCrawlLimit || resObject.getInt("index_record_count") >perAccountIndexLimit || resObject.getInt("count")>perServiceLimit|| resObject.getLong("latency_in_time")>latencyThreshold){
            resObject.put("latency_level","0");
        }
        LOGGER.log(Level.FINE, "ServiceQueueDetailsServlet :: Handled via DB Call");
        // Caching is best effort: a Redis failure is logged and the freshly computed object is
        // still returned.
        try{
            FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.QUEUE_INFO, queueInfoRedisKey,resObject.toString());
            // The value is written first and its expiry is applied in a separate call.
            int expiryTime  = Integer.parseInt(SearchGridUtil.getConfValue("queueinfo-redis-expiry-in-seconds","60"));
            FrameworkRedisUtil.setWithExpire(FrameworkRedisUtil.FrameWorkGroups.QUEUE_INFO, queueInfoRedisKey, expiryTime);
            LOGGER.log(Level.FINE, "ServiceQueueDetailsServlet :: Cache DB data to redis");
        }
        catch(Exception ex){
            LOGGER.log(Level.SEVERE, "ServiceQueueDetailsServlet :: Exception while adding queueInfo to redis",ex);
        }

        return resObject;


    }

    /**
     * Estimates pending index work in milliseconds. It weights queued change counts by a
     * per-document cost for each change type, summed over the account's scope and, for accounts
     * where isIndexOffloadMigrated is true, the SEPARATEDB scope as well.
     */
    private long getOverallWaitTime(String storeName, String serviceName) throws Exception{
        // With no store, this returns the configured default threshold in minutes times 60000 ms;
        // the default 10 gives 600000.
        if(storeName==null){
            return Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.defaultIndexLatencyThresholdTime, "10"))*(long)60*(long)1000;
        }

        // Starting at 1 keeps the estimate above zero even when nothing is queued.
        long totalIOWaitTime               = 1;
        HashMap<String , Long> chunkVsCountMap   = new HashMap<>();
        ArrayList<String> scopeList          = new ArrayList<>();
        scopeList.add(ServiceQueueUtil.getScope(serviceName, storeName));
        if(OffloadAccountsInfo.isIndexOffloadMigrated(2, serviceName, storeName)){
            scopeList.add(OffloadAccountsInfo.SEPARATEDB);
        }
        for(String userScopeNameUsed: scopeList){
            AdminMgmtBean adminMgmtBean                       = (AdminMgmtBean)BeanUtil.lookup("AdminMgmtBean",userScopeNameUsed);
            JSONObject resultObj                    = adminMgmtBean.getDetailedChangeInfoInIndexStage(serviceName,storeName,true,false,userScopeNameUsed,userScopeNameUsed);

            JSONObject chunkVsCount                 = resultObj.getJSONObject("changes_count_split");
            for(String chunkType:chunkVsCount.keySet()){
                // Counts for the same chunk type from different scopes are added together. Each
                // value is parsed through its text form, so integer counts stored as JSON numbers
                // or as strings both work.
                chunkVsCountMap.put(chunkType, chunkVsCountMap.getOrDefault(chunkType, 0l)+Long.parseLong(chunkVsCount.get(chunkType)+""));
            }
        }

        // Default per-document costs are 4 for type "1", 2 for type "0", 1 for type "2" and 20 for
        // any other type.
        int updatePerDocLimit           = Integer.parseInt(SearchGridUtil.getConfValue("update-per-doc-time-limit", "4"));
        int insertPerDocLimit           = Integer.parseInt(SearchGridUtil.getConfValue("insert-per-doc-time-limit","2"));
        int deletePerDocLimit           = Integer.parseInt(SearchGridUtil.getConfValue("delete-per-doc-time-limit", "1"));
        int criteriaOperTimeLimit       = Integer.parseInt(SearchGridUtil.getConfValue("criteria-per-doc-time-limit", "20"));

        // Example: 1000 changes of type "1" and 500 of type "0" give 1 + 4000 + 1000 = 5001.
        for(String chunkOpType : chunkVsCountMap.keySet() ){
            if(chunkOpType.equalsIgnoreCase("1")){
                totalIOWaitTime +=chunkVsCountMap.get(chunkOpType)*updatePerDocLimit;
            }
            else if(chunkOpType.equalsIgnoreCase("0")){
                totalIOWaitTime += chunkVsCountMap.get(chunkOpType)*insertPerDocLimit;
            }
            else if(chunkOpType.equalsIgnoreCase("2")){
                totalIOWaitTime +=chunkVsCountMap.get(chunkOpType)*deletePerDocLimit;
            }
            else{
                totalIOWaitTime +=chunkVsCountMap.get(chunkOpType)*criteriaOperTimeLimit;
            }
        }
        // Totals above 300000 get an extra 60000. For example, 80000 type "1" changes give 320001,
        // which is reported as 380001.
        totalIOWaitTime = totalIOWaitTime>300000?totalIOWaitTime+60000:totalIOWaitTime;
        return totalIOWaitTime;
    }

    /**
     * Cached like getQueueInfo, but the key is always "account_" + storeName + "_" + serviceName,
     * giving "account_null_service" when storeName is null.
     */
    public JSONObject getAccountInfo(String serviceName, String storeName) throws Exception{
        JSONObject resObject                = new JSONObject();
        SGStatsBean sgStatsBean             = (SGStatsBean)BeanUtil.lookup("SGStatsBean", "searchdb");
        String queueInfoRedisKey            = "account_"+storeName+"_"+serviceName;
        String redisResponse                = FrameworkRedisUtil.getValue(FrameworkRedisUtil.FrameWorkGroups.QUEUE_INFO, queueInfoRedisKey);
        if(redisResponse!=null){
            LOGGER.log(Level.FINE, "ServiceQueueDetailsServlet :: Handled via redis cache");
            return new JSONObject(redisResponse);
        }
        // Unlike getQueueInfo, the counts and latency are nested under LIVE_QUEUE_STATUS and
        // LATENCY_STATUS instead of being merged into the top-level object.
        resObject.put("STORE_NAME",storeName);
        JSONObject countObject              = sgStatsBean.getAllQueueCount(storeName, serviceName);
        resObject.put("LIVE_QUEUE_STATUS", countObject);
        JSONObject latencyObject            = new JSONObject();
        latencyObject.put("latency_in_time",getOverallWaitTime(storeName, serviceName));
        latencyObject.put("latency_level","1");
        resObject.put("LATENCY_STATUS", latencyObject);
        int perAccountIndexLimit            = Integer.parseInt(SearchGridUtil.getConfValue(serviceName + "-per-account-index-queue-limit","100000"));
        int perAccountCrawlLimit            = Integer.parseInt(SearchGridUtil.getConfValue(serviceName + "-per-account-crawl-queue-limit","500"));
        int perServiceLimit                 = Integer.parseInt(SearchGridUtil.getConfValue(serviceName + "-per-service-queue-limit","1000000"));
        long latencyThreshold               = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.mainIndexLatencyThresholdTime,"5"))*60*1000;

        if(countObject.getInt("crawl_record_count") >perAccountCrawlLimit || countObject.getInt("index_record_count") >perAccountIndexLimit || countObject.getInt("count")>perServiceLimit || latencyObject.getLong("latency_in_time")>latencyThreshold){
            // Changing latencyObject after it was put into resObject still changes the output,
            // because resObject holds that same JSONObject instance.
            latencyObject.put("latency_level", "0");
        }
        LOGGER.log(Level.FINE, "ServiceQueueDetailsServlet :: Handled via DB Call");
        OfflineChangeBean offlineChangeBean = (OfflineChangeBean)BeanUtil.lookup("OfflineChangeBean","searchdb");

        // resObject is handed to the bean before caching, so anything the bean adds to it is
        // cached and returned too.
        offlineChangeBean.getOfflineStatusForAccountModuleId(serviceName, storeName, resObject);
        try{
            FrameworkRedisUtil.setValue(FrameworkRedisUtil.FrameWorkGroups.QUEUE_INFO, queueInfoRedisKey,resObject.toString());
            int expiryTime  = Integer.parseInt(SearchGridUtil.getConfValue("queueinfo-redis-expiry-in-seconds","60"));
            FrameworkRedisUtil.setWithExpire(FrameworkRedisUtil.FrameWorkGroups.QUEUE_INFO, queueInfoRedisKey, expiryTime);
            LOGGER.log(Level.FINE, "ServiceQueueDetailsServlet :: Cache DB data to redis");
        }
        catch(Exception ex){
            LOGGER.log(Level.SEVERE, "ServiceQueueDetailsServlet :: Exception while adding queueInfo to redis",ex);
        }
        return resObject;
    }


}
