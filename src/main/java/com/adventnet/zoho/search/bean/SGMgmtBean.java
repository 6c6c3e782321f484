/*
 * Declares a broad management contract covering change queues, index lock and retry tables,
 * scheduled jobs, configuration tables, offline accounts and per-store details. The methods form
 * overload families that narrow a lookup by adding arguments, typically service, store, operation,
 * index name and node number. Many families also come in parallel plain, Delta, DR and DR2
 * variants that share a shape. Results come back as raw HashMap or ArrayList, org.json objects,
 * counts or booleans. Most methods declare throws Exception, but a few, such as
 * getConfigurationsCount and getShardSwitchStateValue, declare none, so their failures can only
 * surface unchecked or through the return value.
 */
package com.adventnet.zoho.search.bean;

import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.zoho.search.admin.UserObject;
import com.adventnet.zoho.search.analytics.DataProcessorHelper;
import com.adventnet.zoho.search.mgmt.APIKeyInfo;
import com.adventnet.zoho.search.mgmt.ServicesConfInfo;
import com.adventnet.zoho.search.taskengine.object.TaskEngineENUM;
import com.adventnet.zoho.search.util.HttpResponseHolder;
import com.google.protobuf.GeneratedMessageV3;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Most map and list types here are raw. Their element types are therefore fixed by agreement
 * between caller and implementation, not checked by the compiler.
 */
public interface SGMgmtBean
{
	/**
	 * The service-only form. An overload below adds a raw List of stores, and the Normal and Delta
	 * variants keep the same service argument and HashMap result.
	 */
	public HashMap getServiceProcessChangeValueMap(String serviceName) throws Exception;
	public HashMap getNormalServiceProcessChangeValueMap(String serviceName) throws Exception;
	public HashMap getDeltaServiceProcessChangeValueMap(String serviceName) throws Exception;
	/**
	 * Crawl-change maps take no service name, unlike the process-change maps. The List overload
	 * narrows the lookup to the named services.
	 */
	public HashMap getServiceCrawlChangeValueMap() throws Exception;
	public HashMap getNormalServiceCrawlChangeValueMap() throws Exception;
	public HashMap getDeltaServiceCrawlChangeValueMap() throws Exception;
	public HashMap getServiceProcessChangeValueMap(String serviceName,List storeList) throws Exception;
	public HashMap getServiceCrawlChangeValueMap(List serviceNameList) throws Exception;
	/**
	 * Returns a boolean outcome. The three-argument overload narrows the reindex to one store of
	 * the account.
	 */
	public boolean reIndexingForUser(String serviceName,String accountId)throws Exception;
	public boolean reIndexingForUser(String serviceName,String accountId, String storeName) throws Exception;
	/**
	 * Two overloads take the same document ids, as a raw HashSet or as a JSONArray, with the store
	 * name last in both.
	 */
	public void reIndexDocument(String accountId,HashSet documentIdList,String storeName)throws Exception;
	public void reIndexDocument(String accountId,JSONArray documentIds,String storeName)throws Exception;
	/**
	 * Each overload appends one trailing argument: first an operation type, then an index name.
	 * params is typed HashMap<String, String>, unlike most maps in this interface.
	 */
	public HttpResponseHolder doOperationInService(String accountId,String operation, HashMap<String, String> params)throws Exception;
	public HttpResponseHolder doOperationInService(String accountId,String operation, HashMap<String, String> params,String operationType)throws Exception;
        public HttpResponseHolder doOperationInService(String accountId,String operation, HashMap<String, String> params,String operationType,String indexName)throws Exception;
	public void processChanges() throws Exception;
	/**
	 * Lock-table lookups return a JSONObject. The matching count method returns a long for the
	 * same service and store pair, and the Delta method mirrors the two-argument signature.
	 */
	public JSONObject getIndexLockTable(String serviceName) throws Exception;
	public JSONObject getIndexLockTable(String serviceName, String storeName) throws Exception;
	public JSONObject getDeltaIndexLockTable(String serviceName, String storeName) throws Exception;
	public long getIndexLockTableCount(String serviceName, String storeName) throws Exception;
	/**
	 * Operation lock-table overloads add an operation and then an index name. The count method
	 * requires all four keys and returns a long, while the lock details counts below return an
	 * int.
	 */
	public JSONObject getIndexOperationLockTable(String serviceName, String storeName) throws Exception;
	public JSONObject getIndexOperationLockTable(String serviceName, String storeName, String operation ) throws Exception;
        public JSONObject getIndexOperationLockTable(String serviceName, String storeName, String operation, String indexName ) throws Exception;
	public JSONObject getDeltaIndexOperationLockTable(String serviceName, String storeName, String operation ) throws Exception;
	public JSONObject getDeltaIndexOperationLockTable(String serviceName, String storeName, String operation, String indexName ) throws Exception;
	public long getIndexOperationLockTableCount(String serviceName, String storeName, String operation, String indexName) throws Exception;
	/**
	 * Every overload takes retryCount. Node number and operation type are added in turn, and the
	 * single-argument form drops the service name.
	 */
	public ArrayList getLockedDetails(String serviceName,int retryCount) throws Exception;
	public ArrayList getLockedDetails(String serviceName,int retryCount,String nodeNo) throws Exception;
	public ArrayList getLockedDetails(String serviceName,int retryCount,String nodeNo,String operationType) throws Exception;
	public ArrayList getLockedDetails(int retryCount) throws Exception;
	/**
	 * The no-argument and store-name forms both return int counts.
	 */
	public int getLockDetailsTableCount() throws Exception;
	public int getLockDetailsTableCount(String storeName) throws Exception;
	/**
	 * The retry table overloads follow the same shape as getLockedDetails: service and retry
	 * count, then node number, then operation type, plus a retry-count-only form.
	 */
	public ArrayList getRetryIndexLockDetailsTable(String serviceName,int retryCount)throws Exception;
	public ArrayList getRetryIndexLockDetailsTable(String serviceName,int retryCount,String nodeNo)throws Exception;
	public ArrayList getRetryIndexLockDetailsTable(String serviceName,int retryCount, String nodeNo,String operationType)throws Exception;
	public ArrayList getRetryIndexLockDetailsTable(int retryCount)throws Exception;
	public int getRetryIndexLockDetailsTableCount(String storeName) throws Exception;
	/**
	 * The DR process-change maps take no service name. The List overload takes a raw store list
	 * instead.
	 */
	public HashMap getDRServiceProcessChangeValueMap() throws Exception;
	public HashMap getDRNormalServiceProcessChangeValueMap() throws Exception;
	public HashMap getDRDeltaServiceProcessChangeValueMap() throws Exception;
	public HashMap getDRServiceProcessChangeValueMap(List storeList) throws Exception;
	/**
	 * DR lock-table lookups are keyed by service and store, with an optional operation. DR2 also
	 * has a no-argument form, and its count returns a long.
	 */
	public JSONObject getDRIndexLockTable(String serviceName, String storeName) throws Exception;
	public JSONObject getDR2IndexLockTable() throws Exception;
	public JSONObject getDRIndexLockTable(String serviceName, String storeName, String operation) throws Exception;
	public JSONObject getDRDeltaIndexLockTable(String serviceName, String storeName, String operation) throws Exception;
	public JSONObject getDR2IndexLockTable(String serviceName, String storeName) throws Exception;
	public long getDRIndexLockTableCount(String serviceName, String storeName, String operation) throws Exception;
	public long getDR2IndexLockTableCount() throws Exception;
	/**
	 * The DR retry overloads need a node number. The DR2 form has no node argument and takes an
	 * operation type directly.
	 */
	public ArrayList getDRRetryIndexLockDetailsTable(String serviceName, String storeName, int retryCount, String nodeNo) throws Exception;
	public ArrayList getDRRetryIndexLockDetailsTable(String serviceName, String storeName, int retryCount, String nodeNo, String operationType) throws Exception;
        public ArrayList getDR2RetryIndexLockDetailsTable(String serviceName, String storeName, int retryCount, String operationType) throws Exception;
	/**
	 * Each of the three DR retry counts takes no arguments and returns an int.
	 */
	public int getDRRetryIndexLockDetailsTableCount() throws Exception;
	public int getDRDeltaRetryIndexLockDetailsTableCount() throws Exception;
	public int getDR2RetryIndexLockDetailsTableCount() throws Exception;
	public void updateRuntimeConfEntry(String key, String value) throws Exception;
	public void populateDefaultJobs(String serviceName) throws Exception;
	/**
	 * Periodic jobs use a ReschedulePolicy from TaskEngineENUM and an int interval. schedule and
	 * userData are passed as plain strings.
	 */
	public void submitPeriodicJob(String jobName, String poolName,String className, TaskEngineENUM.ReschedulePolicy policy,int interval,boolean runOnStartUp, String schedule, String userData) throws Exception;
	/**
	 * The calendar-job overloads differ only in the int[] dayOfWeek that the second one inserts
	 * before poolName.
	 */
	public void submitCalendarJob(String jobName, int hour, int minute, int second,String poolName, TaskEngineENUM.RepetitionType repType, int interval, boolean runOnStartUp, String schedule, String userData) throws Exception;
	public void submitCalendarJob(String jobName, int hour, int minute, int second,int[] dayOfWeek,String poolName, TaskEngineENUM.RepetitionType repType, int interval, boolean runOnStartUp, String schedule, String userData) throws Exception;
	/**
	 * Stop, start and delete address a job by its numeric id plus an operation string.
	 * deleteRepetition instead uses a job name and a pool name, and getJobID maps a job name to
	 * the long id.
	 */
	public void stopJob(long jobId, String operation) throws Exception;
	public void startJob(long jobId, String operation) throws Exception;
	public void deleteJob(long jobId, String operation) throws Exception;
        public void deleteRepetition (String jobName, String poolName) throws Exception;
	public long getJobID(String jobName) throws Exception;
	/**
	 * getPeriodicity and updatePeriodicity form a read and write pair keyed by job name and
	 * schedule string.
	 */
	public int getPeriodicity(String jobName, String schedule) throws Exception;
	public  void updatePeriodicity(String jobName, int time, String schedule) throws Exception;
	public JSONObject getSchedulerObject() throws Exception;
	/**
	 * Declares no checked exception. Its overload later in this interface appends a read_data
	 * string.
	 */
	public int getConfigurationsCount(String tableName,String columnName, boolean singleColumnCriteria);
	public JSONObject getSchedulerDetails(long taskId, String schedule) throws Exception;
	public int getTableRowCount(String tableName) throws Exception;
	public boolean addConfigurationEntry(JSONObject jobFrame, String data)throws Exception;
	public void updateSGConfEntry(String key, String description) throws Exception;
        public JSONObject getStatisticsInformation (String operation) throws Exception;
        public void updateSearchStatisticsInfoTable() throws Exception;
        public void updateIndexStatisticsInfoTable() throws Exception;
        public void addSearchSupportUserRole(String roleName,String accountId) throws Exception;
        public JSONObject getSearchSupportUserRoleInfo() throws Exception;
        public void addAPIKeyAndQueryConfig(String apiKey, String[] userNames) throws Exception;
	/**
	 * Counts rows of the named table that match a caller-built Criteria.
	 */
	public int getNoOfRowsByCriteria (String tableName, Criteria criteria) throws Exception;
	/**
	 * Receives the changes as a JSONObject, along with an int call type and an int retry ceiling,
	 * and returns a boolean.
	 */
	public boolean poppingUpFailedProcessedData (JSONObject changesMap,int processChangeApiCallType,int maxNoOfRetries) throws Exception;
    /**
     * Declares no checked exception, so a caller sees failures only unchecked or through the
     * returned HashMap.
     */
    public HashMap offlineReindexLatestZOIDView(String serviceName, String storeName, boolean directPushBack);
	/**
	 * loadDataFromXMLToDB and retryOfflineFailedAccount declare no checked exceptions.
	 */
	public String loadDataFromXMLToDB(String queuePriority);
	public boolean retryOfflineFailedAccount(String operation);
	/**
	 * The one-argument form declares no exception. The store-and-service form declares throws
	 * Exception.
	 */
	public boolean removeOfflineAccount(String operationType);
	public boolean removeOfflineAccount(String storeName, String serviceName) throws Exception;
	public JSONObject getDebugObj(String tableName, JSONObject debugInfoMap) throws Exception;
	public boolean sendDebugInfoViaMail(String storeName, JSONObject debugObj, String operation, UserObject userInfo) throws Exception;
	public boolean resendValidationCall(String serviceName, JSONObject callInfo, JSONObject informationMap) throws Exception;
	public String getThreadPoolName(String serviceName) throws Exception;
	public String getThreadPoolName(long taskId) throws Exception;
	public String checkAndRemoveSearchSupportRole(long customerId, String[] roleNames) throws Exception;
	/**
	 * Selects queue rows with a Criteria and bounds them with noOfRows and offset, so a caller can
	 * remove matches page by page.
	 */
	public boolean removeChangesFromQueue(String serviceName, Criteria criteria, int noOfRows, int offset) throws Exception;
    /**
     * The audit record takes the invoking user, an action string and a HashMap<String, String> of
     * parameters. No checked exception is declared.
     */
    public void addRecordInAdminAuditInfo(UserObject userInfo, String action, HashMap<String, String> invokedParams);
    public JSONObject getResultObjectFromSearchValidationTable(String serviceName, String storeName, String key);
    public void cleanupStaleDataInConfiguredTables() throws Exception;
	public int checkIsSearchSupportRoleExist(long customerId, String[] operations) throws Exception;
	/**
	 * These three methods take batches as lists of protobuf GeneratedMessageV3. The
	 * account-details insert also takes a DataProcessorHelper.
	 */
	public void upsertStoreNameModifiedInfo(List<GeneratedMessageV3> queueColl) throws Exception;
	public void insertSearchUsedTimeInfo(List<GeneratedMessageV3> queueColl) throws Exception;
	public void insertENUMAccountDetails(List<GeneratedMessageV3> accountDataList, DataProcessorHelper dataProcessorHelper) throws Exception;
	public void upsertENUMDataSyncInfo(String storeName, String isActiveString) throws Exception;
	public int getDBTableCount(String tableName, String moduleName) throws Exception;
	public int getConfigurationsCount(String tableName,String columnName, boolean singleColumnCriteria, String read_data);
	public String logChangeData(String serviceName, String storeName, String operationType, String moduleName, long userId) throws Exception;
	/**
	 * Has no public modifier but is still public, as every interface method is by default.
	 * read_data is a boolean here and a String in getConfigurationsCount. limit and batchSize are
	 * separate ints.
	 */
	void processCriteriaChanges(String serviceName, String storeName, Criteria userStoreNameCri, String moduleName, String nodeName, int limit, int batchSize, boolean read_data, JSONObject params) throws Exception;
	/**
	 * fromDate and toDate are boxed Long values, so a caller can pass null for either.
	 */
	public JSONObject getServiceOfflineHistory(String serviceName, Long fromDate, Long toDate, int limit, int offSet, String moduleName, String status, String offlineResponseId) throws Exception;
	public JSONObject getDetailsForGivenStoreName(String storeName) throws Exception;
	public JSONObject getFullStoreNamesDetailsForGivenService(String serviceName) throws Exception;
	public JSONObject getServiceVsStoreNameCount() throws Exception;
	/**
	 * Returns void. Any result can only reach the caller through the supplied latency map or
	 * through side effects.
	 */
	public void getLatencyInfo(String storeName, Map<String, Object> latency) throws Exception;
	/**
	 * Both methods run a caller-built SelectQueryImpl. Only the first declares throws Exception.
	 */
	public JSONObject getInactiveAccountsCountForAnTimeRange(SelectQueryImpl sQuery) throws Exception;
	public JSONObject getDataFromDFSIndexStoreNameDetailsTable(SelectQueryImpl sQuery);
	public JSONObject deleteDataFromServiceFieldTypes(String query, String serviceName) throws Exception;
	public ArrayList<String> getServicesForIndexedStoreName(String storeName) throws Exception;
	public HashMap updateServiceUrl(String mongoUrl, String serviceName) throws Exception;
	public String getServiceURL(String serviceName) throws Exception;
	/**
	 * Builds a ServicesConfInfo. The DB readers below return raw HashMap, List or ArrayList.
	 */
	public ServicesConfInfo loadServicesConf() throws Exception;
	public List getServicesFromDB() throws Exception;
	public String getDRIndexStateFromDB(String serviceName, String storesDRInfo);
	public void updateDRIndexState(String serviceName) throws Exception;
	public HashMap getExtraQueryAndDefaultFieldsFromDB() throws Exception;
	public APIKeyInfo readAPIKeyVsServices()  throws Exception;
	/**
	 * Takes three raw HashMaps and returns nothing, so any output goes through those maps or
	 * through stored state.
	 */
	public void readFromAPIKeyXMLAndLoadToDB(HashMap userBypassAccessMap, HashMap userStoreNameMap, HashMap serviceminzoidafterreindexnumdaysMap) throws Exception;
	public HashMap getFieldsForServicesFromDB() throws Exception;
	public ArrayList getFileFormatsFromDB() throws Exception;
	public ArrayList getSpecialCategCriteriaFromDB() throws Exception;
	public HashMap<String, String> readIdxConfEnabledServiceModules() throws Exception;
	/**
	 * Returns a HashMap<String, String> and declares no checked exception.
	 */
	public HashMap<String, String> addInIdxConfEnabledServiceModuleTable(String query, String zuid, String moduleName);
	public void updateServicesConfTable(String updateScript,String column, String value)throws Exception;
	/**
	 * Returns void, so anything it gathers can only come back through the supplied info object.
	 */
	public void getGridAbnormalityInfo(String query, JSONObject info)throws Exception;
	public JSONObject getTotalDeltaEnabledAccountsStats(int moduleSize) throws Exception;
	public boolean isMultiGridCheckEnabled(String query) throws Exception;
	/**
	 * Maps an int switch id to an int state, with no checked exception declared.
	 */
	public int getShardSwitchStateValue(int switchId);
}
