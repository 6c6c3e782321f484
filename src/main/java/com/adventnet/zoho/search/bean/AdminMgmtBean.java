/*
 * Declares the admin-page data access: counts and account listings from change-collector and
 * index-operation tables, user and DC records keyed by a long zuid, CSP configuration entries and
 * crawl or index stage timings. Results come back mostly as JSONObject lists, String maps or int
 * and long counts, with filtering passed in as persistence Criteria or as status and sort strings.
 * Most methods declare throws Exception; the few that do not cannot let a checked exception
 * escape.
 */
package com.adventnet.zoho.search.bean;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public interface AdminMgmtBean{
	
	    /**
	     * Returns the count as a long, whereas the Criteria-based counters below return int.
	     */
	    public long getChangesCount(String storeName,String status) throws Exception;
	    
	    /**
	     * Three overloads share this name: this one pages by count and limit, the next filters to
	     * one accountId, and the third adds a sort string to the paging form.
	     */
	    public ArrayList<JSONObject> getAccountDetailsFromChangeCollector(String storeName, String status, int count, int limit) throws Exception;
	    
        /**
         * Takes a list of account JSONObjects and returns another JSONObject list, with an extra
         * byte argument named mySQL.
         */
        public ArrayList<JSONObject> getLockedInfoFromDB(String storeName, ArrayList<JSONObject> acc, byte mySQL) throws Exception;
	    
	    public ArrayList<JSONObject> getAccountDetailsFromChangeCollector(String storeName, String status, String accountId) throws Exception;
	    
	    /**
	     * Two overloads: this one filters by status, Criteria and sort order, and the other adds
	     * count and limit for paging.
	     */
	    public ArrayList<JSONObject> getAccountDetailsFromIndexOprTable(String storeName, String status, Criteria criteria, String sort) throws Exception;
	    
	    public ArrayList<JSONObject> getAccountDetailsFromChangeCollector(String storeName, String status, int count, int limit, String sort) throws Exception;
	    
	    public ArrayList<JSONObject> getAccountDetailsFromIndexOprTable(String storeName, String status, Criteria criteria, String sort, int count, int limit) throws Exception;
	    /**
	     * Follows the index-operation listing but takes a long interval where the others take a
	     * sort string.
	     */
	    public ArrayList<JSONObject> getIndexDelayAccountDetailsFromIndexOprTable(String storeName,String status,int count,Criteria criteria,long interval) throws Exception;

	    /**
	     * Both counters take a store name and a Criteria and return int; getCountFromDataSet does
	     * the same for any table name.
	     */
	    public int getChangeCollectorCount(String storeName, Criteria cri) throws Exception;
	    public int getIndexOperationCount(String storeName, Criteria cri) throws Exception;
	    public JSONObject getServiceIndexOperationCount(String indexService,JSONObject serviceDetails) throws Exception;
	    
	    /**
	     * Unlike the per-store listings, neither this method nor the next takes a storeName
	     * argument.
	     */
	    public ArrayList<JSONObject> getTopOverloadedAccounts(String status, int count, int limit,String sort) throws Exception;
        public ArrayList<JSONObject> getChangesCountForStoreName(String status, int count, int limit,String rel) throws Exception;

	    /**
	     * Declares no checked exception, so an implementation has to catch or wrap any persistence
	     * failure.
	     */
	    public int getCountFromDataSet(String tableName, Criteria criteria);
	    
	    public ArrayList<JSONObject> getOffloadCountForService(String indexStoreName, ArrayList<JSONObject> results) throws Exception;
	    
	    public String getDCInfo(long zuid) throws Exception;
	    
	    /**
	     * The user and DC record methods from here on are keyed by zuid, with dcType, dcName or
	     * status strings narrowing the row, and lookups return String maps or JSONObjects.
	     */
	    public HashMap<String,String> getCrossDCUserInfo(long zuid, String email) throws Exception;
	    
	    public HashMap<String,String> fetchUserInfoForGivenData(String dcType, String column) throws Exception;

	    public void addUserToAdminPageUserInfo(long zuid, String email, String dcType) throws Exception;

        public void addDCToAdminPageDCInfo(long zuid, String dcName, String dcType, String dcStatus) throws Exception;
	    
	    public int checkUserInfo(String dcType, String column) throws Exception;
	    
        public int checkDCInfo(String dcName, String status) throws Exception;
        
        public void updateDCToAdminPageDCInfo(long zuid, String dcName, String dcType, String dcStatus) throws Exception;
	    
        public HashMap<String,String> fetchDCInfoForGivenData(long zuid, String dcStatus) throws Exception;

        public void deleteDCFromAdminPagDCInfo(long zuid, String dcName) throws Exception;

	    public void deleteUserFromAdminPageUserInfo(long zuid, String dcType) throws Exception;
        
        public int isAnyServiceExistForUser(long zuid) throws Exception;
	    
        public JSONObject fetchAdminPageUserInfo() throws Exception;
        
        public JSONObject fetchDCInfo(long zuid) throws Exception; 
        
        public int getSearchMigrationConfCount(String search_module, String value);
        
        /**
         * Returns a raw ArrayList, takes a long named storeName and declares no checked exception.
         */
        public ArrayList getServiceListForGivenZuid(long storeName);

        /**
         * Declares no checked exception and takes both zuid and accountId as longs.
         */
        public JSONObject fetchDataFromLockTables(String indexServiceName, long zuid, long accountId);
        
        /**
         * The four stage-detail methods share indexServiceName, module, isFull, status and
         * baseUrl; the index-stage pair adds an isFatal flag.
         */
        public JSONObject getDetailedModuleInfoInCrawlStage(String indexServiceName,String module,boolean isFull,String status,String baseUrl)throws Exception;
        public JSONObject getDetailedModuleInfoInIndexStage(String indexServiceName,String module,boolean isFull,boolean isFatal, String status,String baseUrl)throws Exception;
        public JSONObject getDetailedChangeInfoInCrawlStage(String indexServiceName,String module,boolean isFull,String status,String baseUrl)throws Exception;
        public JSONObject getDetailedChangeInfoInIndexStage(String indexServiceName,String module,boolean isFull,boolean isFatal,String status,String baseUrl)throws Exception;

        /**
         * Takes boxed Long times, so null is a legal argument, whereas getServicesInOperation
         * takes int start and end times.
         */
        public List getServiceWiseOfflineRanAccountsWithStoreNameCount(Long startTime,boolean rebuild,Long endTime)throws Exception;
        public ArrayList getServicesInOperation(String indexStoreNamePattern, int startTime, int endTime)throws Exception;
        public ArrayList<String> getDCAccessInfoForUser(long zuid)throws Exception;

	    public HashMap<String, String> getUserOtherDCInfo(long zuid, String dcName) throws Exception;

        /**
         * Both deletes return a long, unlike the void deletes above.
         */
        public long deleteCommonIndexOperation(String storeName, String moduleName, String changeType, String accountId)throws Exception;
        public long deleteBlockFromDFSBlockIdStore(String moduleName, String changeType, String category)throws Exception;
        
        /**
         * Adding returns a boolean; altering takes a String id and removing a long id, and both
         * return a String.
         */
        public boolean addToCSPConfigurationDB(String category, String key, String Value)throws Exception;

        public String alterCSPConfigurationForID(String id, String key, String value)throws Exception;

        public String removeCSPConfigurationForID(long id)throws Exception;

        public JSONObject getCSPConfigurations()throws Exception;

        public JSONObject getCSPConfigurationsAlongWithID()throws Exception;

        /**
         * Both take a store-name pattern and a service name and return a long.
         */
        public long getMinTimeInIndexStage(String indexStoreNamePattern, String indexservice)throws Exception;
        public long getMinTimeInCrawlStage(String indexStoreNamePattern, String indexservice)throws Exception;
}
