/*
 * Enables vector search for one store of a service, through a POST carrying service_name and
 * index_key. Three conditions must hold first: the service supports vectors itself or through a
 * delta service registered under "vector", the enable API is switched on for it in configuration,
 * and feature quota is left. The store is then enabled in the parent or the delta service,
 * chunking is turned on for that service's vector modules, and one unit of quota is consumed. The
 * reply is JSON with successCode and moduleList, and every failure goes through sendError as a
 * JSON error with a numeric code.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.FeatureQuotaUsageBean;
import com.adventnet.zoho.search.index.deltaindex.DeltaServiceUtil;
import com.adventnet.zoho.search.results.SearchException;
import com.adventnet.zoho.search.util.LuceneMigrationUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.io.IOException;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;

public class VectorEnableServlet extends HttpServlet {

    private static final Logger LOGGER = Logger.getLogger(VectorEnableServlet.class.getName());    

    /**
     * Writes {"response":{"error":{"code":..,"message":..}}} as JSON with HTTP status 500;
     * errorCode appears only inside the body.
     */
    private void sendError(HttpServletResponse response, int errorCode, String errorMsg){
        try {
            JSONObject errorObj = new JSONObject().put("code", errorCode).put("message", errorMsg);
            JSONObject resObj = new JSONObject().put("response", new JSONObject().put("error", errorObj));
            
            response.setContentType("application/json");
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            response.getWriter().print(resObj.toString());
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while sending error message", e);
        }
    }

    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String serviceName = request.getParameter("service_name");
        String storeName = request.getParameter("index_key");
        // Both parameters are required, and checking them here keeps null names out of the service
        // lookups below.
        if(serviceName == null || storeName == null) {
            LOGGER.log(Level.SEVERE, "Service name or index key is missing in the request parameters for enabling vectorization");
            sendError(response, 400, "Service name or index key is missing");
            return;
        }
        JSONObject resObject = new JSONObject();
        try {
            boolean isVectorInParent = VectorizerUtil.isVectorInvolvedService(serviceName); 
            String deltaService = SearchGridUtil.getDeltaService(serviceName, "vector");
            // A service qualifies if it supports vectors itself or has a vector delta service.
            // isVectorInParent later picks which of the two gets enabled, and the parent wins when
            // both hold.
            boolean isSupportedService = isVectorInParent || deltaService != null;

            if(!isSupportedService) {
                LOGGER.log(Level.SEVERE, "Vectorization is not supported for service: {0}, index: {1}", new Object[]{serviceName, storeName});
                sendError(response, 20001, "Vectorization is not supported for service: " + serviceName + ", index: " + storeName);
                return;
            }
            else if(!isVectorEnableApiSupportService(serviceName)) {
                LOGGER.log(Level.SEVERE, "Vector enable api is not enabled for service: {0}, index: {1}", new Object[]{serviceName, storeName});
                sendError(response, 20002, "Vector enable api is not enabled for service: " + serviceName + ", index: " + storeName);
                return;
            }
            else if(hasReachedVectorApiQuota(serviceName)) {
                LOGGER.log(Level.SEVERE, "Vector enable API quota limit reached : {0}, index: {1}", new Object[]{serviceName, storeName});
                sendError(response, 20003, "Vector enable API quota limit reached : " + serviceName + ", index: " + storeName);
                return;
            }
            HashSet<String> modules;
            int successCode;
            if(isVectorInParent) {
                modules = VectorizerUtil.getVectorModules(serviceName);
                // successCode 0 means the store is already enabled and 1 means an upgrade is
                // already scheduled. Neither case reruns enabling or consumes quota.
                if(LuceneMigrationUtil.isVectorizationEnabledStoreName(serviceName, storeName, 2)) {
                    // already enabled
                    successCode = 0;  
                }
                else if(LuceneMigrationUtil.isVectorUpgradeScheduled(serviceName, storeName)) {
                    successCode = 1;  
                }
                else {
                    // On a fresh enable, the code comes from enableVectorInParentService, and
                    // chunking is then switched on for the modules found above.
                    successCode = VectorizerUtil.enableVectorInParentService(serviceName, storeName);
                    VectorizerUtil.enableChunking(serviceName, storeName, modules);
                    consumeVectorApiQuota(serviceName);
                }
            }
            else {
                // On the delta path, modules come from the delta service and chunking is enabled
                // on it. The store is registered using both the parent and the delta service
                // names.
                modules = VectorizerUtil.getVectorModules(deltaService);
                if(DeltaServiceUtil.isDeltaIndexEnabledStoreName(deltaService, storeName)) 
                    successCode = 0;
                else {
                    DeltaServiceUtil.enableDeltaServiceForStoreName(serviceName, deltaService, storeName);
                    VectorizerUtil.enableChunking(deltaService, storeName, modules);
                    successCode = 0;
                    // Quota is charged to the parent service name, the same name
                    // hasReachedVectorApiQuota checked, even on the delta path.
                    consumeVectorApiQuota(serviceName);
                }
            }
            resObject.put("successCode", successCode);
            resObject.put("moduleList", modules);
            response.setContentType("application/json");
            SearchGridUtil.writeToStream(response,resObject.toString());
            LOGGER.log(Level.INFO, "Vectorization enabled successfully for service: {0}, index: {1}", new Object[]{serviceName, storeName});
        } 
        catch (SearchException se) {
            // The SearchException's own code goes into the JSON error body.
            sendError(response, se.getErrorCode(), se.getMessage());
            LOGGER.log(Level.SEVERE, "SearchException while enabling vector index", se);
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while enabling vector index", e);
            // The message includes e.toString(), so the body shows the exception class as well as
            // its message.
            sendError(response, 20006, "Error while enabling vectorization: " + e);
        }
    }
    
    /**
     * A global config flag turns the API on for every service. Otherwise a per-service key
     * decides; for example, service x reads is-vector-enable-api-supported-for-x. A missing value
     * parses as false.
     */
    public static boolean isVectorEnableApiSupportService(String serviceName) {
        boolean isVectorApiSupportEnableForAll = Boolean.parseBoolean(SearchGridUtil.getConfValue("is-vector-enable-api-supported-for-all-services","false"));
        if(isVectorApiSupportEnableForAll){
            return true;
        }
        return Boolean.parseBoolean(SearchGridUtil.getConfValue("is-vector-enable-api-supported-for-"+serviceName,"false"));
    }

    /**
     * Asks the FeatureQuotaUsageBean looked up from searchdb whether one unit of quota is still
     * available. A lookup failure propagates to doPost and is reported with code 20006.
     */
    public static boolean hasReachedVectorApiQuota(String serviceName) throws Exception{
        FeatureQuotaUsageBean featureQuotaUsageBean = (FeatureQuotaUsageBean) BeanUtil.lookup("FeatureQuotaUsageBean", "searchdb");
        return !featureQuotaUsageBean.isFeatureQuotaAvailable(serviceName, 1);
    }
    
    /**
     * Failures are only logged, so an enable that already succeeded is still reported as a success
     * even if the quota usage was not recorded.
     */
    public static void consumeVectorApiQuota(String serviceName) {
        try {
            FeatureQuotaUsageBean featureQuotaUsageBean = (FeatureQuotaUsageBean) BeanUtil.lookup("FeatureQuotaUsageBean", "searchdb");
            featureQuotaUsageBean.consumeSingleQuotaOnEnable(serviceName, 1);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while updating vector quota usage for service: "+serviceName, e);
        }
    }
}
