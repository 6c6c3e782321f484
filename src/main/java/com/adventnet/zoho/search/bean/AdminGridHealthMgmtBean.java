/*
 * Declares admin queries that report per-service metrics as JSONObject results, plus
 * premium-account bookkeeping that works with DataObject rows and JSONArray ids. Seven methods
 * share one shape: a service name, a long interval in milliseconds and an int type, each returning
 * a JSONObject.
 */
package com.adventnet.zoho.search.bean;

import com.adventnet.persistence.DataObject;

import org.json.JSONArray;
import org.json.JSONObject;

public interface AdminGridHealthMgmtBean {

    public JSONObject getIndexInfo(String service, long interValInMillis, int type) throws Exception; 

    public JSONObject getIndexUniqueAccountCount(String service, long interValInMillis, int type) throws Exception;

    public JSONObject getPeakIndexRateOfCurrentDay(String service, long interValInMillis, int type) throws Exception;

    public JSONObject getSearchInfo(String service, long interValInMillis, int type) throws Exception;

    public JSONObject getPeakSearchRateOfCurrentDay(String service, long interValInMillis, int type) throws Exception; 

    public JSONObject getSearchUniqueUserInfo(String service, long interValInMillis, int type) throws Exception;

    public JSONObject getLatencyInfo(String service, long interValInMillis, int type)throws Exception;

    /**
     * Unlike the metric queries, it returns a persistence DataObject and takes an interval and
     * batch size, while the update method below takes account ids as a JSONArray.
     */
    public DataObject getPremiumAccountsForValidation(long interval,int batchSize) throws Exception;

    public void updateLastValidatedStatusForPremiumAccount(JSONArray accountIds)throws Exception;

    public void addToPremiumAccountsValidateDocsInfo(String storeName,String accountId)throws Exception;

    /**
     * Returns an int, where the matching add method returns nothing.
     */
    public int deleteFromPremiumAccountsValidateDocsInfo(String storeName,String accountId)throws Exception;
}
