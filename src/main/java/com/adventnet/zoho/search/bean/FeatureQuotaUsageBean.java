/*
 * Declares a contract for quota records keyed by a service name and an integer feature id, with
 * long quota amounts. Each method is declared to throw Exception, so callers must handle failures
 * from the backing store of any implementation.
 */
package com.adventnet.zoho.search.bean;

import org.json.JSONObject;

public interface FeatureQuotaUsageBean {

      void addNewServiceFeatureAndQuota(String serviceName, int featureId, long availableQuota) throws Exception;
    
      long getAvailableQuota(String serviceName, int featureId) throws Exception;

      long getUsedQuota(String serviceName, int featureId) throws Exception;

     /**
      * Unlike setAvailableQuota, this returns a long, so an implementation can hand back a quota
      * value in the same call. The signature sets no rule for negative increments.
      */
     long increaseAvailableQuota(String serviceName, int featureId, long quotaToIncrease) throws Exception;

     void setAvailableQuota(String serviceName, int featureId, long quota) throws Exception;

     boolean isFeatureQuotaAvailable(String serviceName, int featureId) throws Exception;

     void deleteServiceFeatureQuota(String serviceName, int featureId) throws Exception;

     void deleteAllFeatureQuotaForService(String serviceName) throws Exception;

     boolean isServiceFeatureExists(String serviceName, int featureId) throws Exception;

     void consumeSingleQuotaOnEnable(String serviceName, int featureId) throws Exception;

    /**
     * Returns both quota figures for one service and feature pair in a single JSONObject, rather
     * than through the separate getAvailableQuota and getUsedQuota calls.
     */
    public JSONObject getAvailableAndUsedQuota(String serviceName, int featureId) throws Exception;
}
