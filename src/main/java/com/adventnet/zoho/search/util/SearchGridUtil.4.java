package com.adventnet.zoho.search.util;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.analytics.KafkaProducerThread;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.index.deltaindex.DeltaIndexCleanupUtil;
import com.adventnet.zoho.search.mgmt.APIKeyInfo;
import com.adventnet.zoho.search.mgmt.InactiveAccountsHandler;
import com.adventnet.zoho.search.mgmt.ServicesConfInfo;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONObject;

public class SearchGridUtil
{
	private static final Logger LOGGER = Logger.getLogger(SearchGridUtil.class.getName());

	/**
	 * These are plain static HashMaps shared by all callers, without synchronization.
	 */
	private static HashMap serviceVsURLMap = new HashMap();
	private static HashMap serviceVsParserMap = new HashMap();
	private static HashMap serviceVsChgCollTblMap = new HashMap();
	private static HashMap serviceVsIdxOprsTblMap = new HashMap();
	private static HashMap serviceVsParserCollTblMap = new HashMap();
	private static HashMap isIndexingEnabledMap = new HashMap();
	private static HashMap serviceVsFailedRowsChgDataTblMap = new HashMap();


	private static HashMap extraQueryVsDefaultFieldsMap;

	private static HashMap serviceVsFailTblMap ;

	private static HashMap serviceVsIndexHelperMap;

	private static HashMap serviceVsChgCollClassMap;

	private static ArrayList servicesList;
	private static HashMap apiKeyVsServicesMap;
	private static HashMap nameVsApiKeyMap;
	private static HashMap apiKeyVsNameMap;

	private static HashMap serviceVsResTransMap;
	private static HashMap serviceMetaData;

	private static HashMap serviceVsIsCommonIndexCheckMap;

	private static HashMap serviceMultiGridEnabledMap;

	private static HashMap<String,HashMap<String,String>> parentServiceVsDeltaServiceCategoryMap; // { parent vs { vector vs childService} }

	private static HashMap<String,ArrayList<String>> parentServiceVsDeltaServiceList;
	private static HashSet<String> deltaServicesList;
	private static HashMap<String,String> deltaServiceVsParentServiceMap;

	public static String enableDRForUser;
	public static String isOldIndexesCopiedToDR2;
	public static String isDocValueMigrationEnabled;

	public static boolean isDREnabled;
	public static boolean isDR2Enabled;
	public static boolean dataCollectionSearchService;

	public static HashSet<String> getIndexingEnabledDeltaServices() throws Exception {
		HashSet<String> allDeltaServicesSet = getDeltaServicesList();
		HashSet<String> indexingEnabledDeltaServices = new HashSet<String>();
		for(String serviceName : allDeltaServicesSet) {
			// isServiceEnabled is checked first, so isIndexingEnabled, which throws for unknown
			// services, is reached only for enabled ones.
			if(isServiceEnabled(serviceName) && isIndexingEnabled(serviceName)) {
				indexingEnabledDeltaServices.add(serviceName);
			}
		}
		return indexingEnabledDeltaServices;
	}

	public static String getChgCollTblName(String serviceName) throws Exception
	{
		if(serviceVsChgCollTblMap.containsKey(serviceName))
		{
			return (String)serviceVsChgCollTblMap.get(serviceName);
		}
		else
		{
			return null;
		}
	}

	public static String  getParserCollTblName(String serviceName) throws Exception
	{
		if(serviceVsParserCollTblMap.containsKey(serviceName))
		{
			return (String)serviceVsParserCollTblMap.get(serviceName);
		}
		else
		{
			return null;
		}
	}

	public static boolean isSynonymEnabled(String serviceName) {
		// Anything other than "true", ignoring case, reads as false.
		return Boolean.parseBoolean(getConfValue(serviceName + "-synonym-enabled", "false"));
	}

	public static boolean isJSONQueryPreParsingEnabled(String serviceName) {
		return Boolean.parseBoolean(getConfValue(serviceName + "-jsonquery-pre-parsing-enabled", "false"));
	}

	public static boolean isTrieEnabledSynonymAccount(String storeName) {
		// "-1" and blank both mean no account is listed. Entries are matched exactly, without
		// trimming.
		String propValues = getConfValue("trie-enabled-synonym-accounts", "-1");
		if(propValues != null && !propValues.trim().isEmpty() && !propValues.equals("-1")){
			String propValuesArray[] = propValues.split(",");
			for(String propValue:propValuesArray){
				if(storeName.equals(propValue))
					return true;
			}
		}
		return false;
	}


	public static String  getIdxOprsTblName(String serviceName) throws Exception
	{
		if(serviceVsIdxOprsTblMap.containsKey(serviceName))
		{
			return (String)serviceVsIdxOprsTblMap.get(serviceName);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Throws rather than defaulting, so every service queried must appear in the loaded conf.
	 */
	public static boolean isIndexingEnabled(String serviceName) throws Exception
	{
		if(isIndexingEnabledMap.containsKey(serviceName))
		{
			return ((Boolean)isIndexingEnabledMap.get(serviceName)).booleanValue();
		}
		else
		{
			throw new Exception(" isIndexingNeededMap not available for "+serviceName);
		}
	}

	public static String getFailedRowsChangeDataTableName(String serviceName) throws Exception
	{
		if(serviceVsFailedRowsChgDataTblMap.containsKey(serviceName))
		{
			return (String)serviceVsFailedRowsChgDataTblMap.get(serviceName);
		}
		else
		{
			throw new Exception(" failed rows change data table name not available for "+serviceName);
		}
	}

	public static void checkAndAddStoreNameDetails(String storeName, String serviceName) throws Exception
	{
		long start = System.currentTimeMillis();

		LOGGER.log(Level.FINEST, "In checkAndAddStoreNameDetails with storeName:{0} & serviceName:{1}", new Object[]{storeName, serviceName});

		boolean storeNameExists = SearchGridUtil.isStoreNameExistsForService(storeName, serviceName);

		if(!storeNameExists) {
			//handle inactive accounts to reindex list
			boolean isInactiveDeleteEnabled = Arrays.asList((getConfValue("inactive-account-detection-enabled-services", "")).split(",")).contains(serviceName);
			if(isInactiveDeleteEnabled) {
				InactiveAccountsHandler.checkAndAddForReindex(serviceName, storeName);
			}
			//add account to account index
			SearchGridUtil.addStoreNameDetails(storeName, serviceName,System.currentTimeMillis());
			//add account to account index cleanup
			DeltaIndexCleanupUtil.addToDeltaIndexCleanupInfo(storeName,serviceName);
		}
		else {
			// adding modified time of storeName
			SearchGridUtil.addStoreNameModifiedTime(serviceName, storeName);
		}

		// The static field only names the config key. The local flag is true only when that key
		// reads "false" in any case, so with the key absent (default "true") no DR entry is added.
		boolean isOldIndexesCopiedToDR2 = ("false".equalsIgnoreCase(getConfValue(SearchGridUtil.isOldIndexesCopiedToDR2, "true")));
		boolean enableDRForUser = "true".equalsIgnoreCase(getConfValue(SearchGridUtil.enableDRForUser, "true"));

		// The key is the service name followed directly by the suffix held in
		// isDocValueMigrationEnabled, with no separator.
		boolean isDocvalueMigrationEnabled = Boolean.parseBoolean(getConfValue(serviceName+isDocValueMigrationEnabled, "false"));
		//Add to index which are pending in DR2 transfer
		addDRStoreNameDetails(storeName, serviceName, enableDRForUser, isOldIndexesCopiedToDR2);
		// add new accounts to refreshed info during docvalue migration
		addNewAccountsForDocvalueMigrationToRedis(serviceName, storeName, isDocvalueMigrationEnabled);

		// The elapsed time covers every step above, new store or existing.
		DataCollectionUtil.miCheckAndAddStoreNameStat((System.currentTimeMillis() - start));
	}

	public static void addStoreNameModifiedTime(String serviceName, String storeName) {
		// Runs only in a data-collection search service and while the setting is not turned off
		// (it is on by default).
		if(Boolean.parseBoolean(getConfValue("update-modifiedtime-for-storename-enabled", "true")) && dataCollectionSearchService) {
			try {
				String lastModifiedTime = StoreNameInfoRedisUtil.getValue(StoreNameInfoRedisUtil.StoreNameInfoGroups.MODIFIEDTIME_INFO, StoreNameInfoRedisUtil.getRedisStoreNameModifiedTimeKey(serviceName, storeName, false));
				long modifiedTimeTolerance = Long.parseLong(getConfValue("storename-modifiedtime-tolerance", ""+SearchGridConstants.storeNameModifiedTimeTolerance));
				// With no stored time, a record is always published. Otherwise it is published
				// only once the tolerance has passed: stored 1,000,000 ms and tolerance 60,000 ms
				// publish only when now is past 1,060,000.
				if(lastModifiedTime == null || (Long.parseLong(lastModifiedTime) + modifiedTimeTolerance) < System.currentTimeMillis() ) {
					KafkaProducerThread.addLastModifiedInfoForStoreName(storeName, serviceName, System.currentTimeMillis());
				}
			} catch (Exception e) {
				LOGGER.log(Level.WARNING, "Exception in adding modified time for serviceName:{0} , storeName {1}", new Object[]{ serviceName, storeName});
			}
		}
	}

	public static void addNewAccountsForDocvalueMigrationToRedis(String serviceName, String storeName, boolean isDocvalueMigrationEnabled) throws Exception {
		// This runs after addStoreNameDetails in checkAndAddStoreNameDetails, so it sees the store
		// state left by that insert.
		if(isDocvalueMigrationEnabled && !isStoreNameExistsForService(storeName, serviceName)) {
			FrameworkRedisUtil.addToSet(FrameworkRedisUtil.FrameWorkGroups.DOCVALUE_REFRESHED_ACCOUNTS, serviceName, storeName);
		}
	}

	public static void addDRStoreNameDetails(String storeName, String serviceName, boolean enableDRForUser, boolean isOldIndexesCopiedToDR2) throws Exception{
		// The DFS lookup happens only when DR or DR2 is on and both flags allow it. A store
		// already in DFS is skipped.
		if((isDREnabled||isDR2Enabled) && isOldIndexesCopiedToDR2 && enableDRForUser) {
			if(!DFSUtil.isIndexExistsInDFS(storeName, serviceName)){
				SearchGridUtil.addDRStoreNameDetails(storeName,serviceName);
			}
		}
	}

	public static File getTikaConfigPath() throws Exception
	{
		String appHome = ServerUtil.getServerHomeURL();
		// Resolves to conf/tika-config.xml under the server home. Whether the file exists is not
		// checked.
		File file = new File(appHome + File.separator+"conf", "tika-config.xml");
		return file;
	}

	/**
	 * Returns null when sub-dirs are off for the service, and throws when they are on but no
	 * fields are configured.
	 */
	public static String getSubDir(String serviceName, HashMap valueMap) throws Exception {


		// Fetch index Configuration
		boolean isDFSSubDirEnabled = IndexConfigManager.isSubDirForCommonDFSFiles(serviceName);

		if (isDFSSubDirEnabled) {

			// Fetch sub dir fields
			ArrayList<String> multiValuedIndexConfiguration = IndexConfigManager.getMultiValuedIndexConfiguration(serviceName,
					SearchGridConstants.subDirFields);

			if (multiValuedIndexConfiguration == null || multiValuedIndexConfiguration.size() == 0) {
				throw new Exception("Sub Dur Fields is not configured");
			}

			// Segments are joined with "/" in configured order, with no leading slash: fields
			// ORGID and TYPE with values 12 and DOC give "12/DOC".
			StringBuffer stringBuffer = new StringBuffer();

			for (String field : multiValuedIndexConfiguration) {
				if (valueMap != null && valueMap.containsKey(field)) {
					populateSubDirFromValueMap(field, valueMap, stringBuffer);
				} else {
					JSONObject changeData;
					// Fetch change data from search doc
					//Note : subdir fields config must be provided in uppercase format.
					if((changeData = new JSONObject(valueMap.get("CHANGE_DATA").toString().toUpperCase())).has(field)) {
						populateSubDirFromChangeData(field, changeData, stringBuffer);
					} else {
						throw new Exception("Sub Dir Field not present in ValueMap");					
					}
				}
			}
			return stringBuffer.toString();
		}
		return null;
	}

	public static String getSubDirFromChangeObj(String serviceName, JSONObject changeDataObj) throws Exception {

		// Fetch Index Configuration
		boolean isDFSSubDirEnabled = IndexConfigManager.isSubDirForCommonDFSFiles(serviceName);

		if (isDFSSubDirEnabled) {

			// Fetch sub dir fields
			ArrayList<String> multiValuedIndexConfiguration = IndexConfigManager.getMultiValuedIndexConfiguration(serviceName,
					SearchGridConstants.subDirFields);


			if (multiValuedIndexConfiguration == null || multiValuedIndexConfiguration.size() == 0) {
				throw new Exception("Sub Dur Fields is not configured");
			}

			StringBuffer stringBuffer = new StringBuffer();

			JSONObject changeData = new JSONObject();

			if(changeDataObj.has("CHANGE_DATA")) {
				changeData= new JSONObject(""+changeDataObj.get("CHANGE_DATA"));
			}

			for (String field : multiValuedIndexConfiguration) {
				// A top-level field in changeDataObj wins over the same field inside CHANGE_DATA.
				// The nested object is not upper-cased here, unlike in getSubDir.
				if (changeDataObj != null && changeDataObj.has(field)) {
					populateSubDirFromChangeData(field, changeDataObj, stringBuffer);
				} else if(changeData.has(field)) {
					populateSubDirFromChangeData(field, changeData, stringBuffer);
				} else{
					throw new Exception("Sub Dir Field not present in ValueMap");
				}

			}
			return stringBuffer.toString();

		}
		return null;

	}

	private static void populateSubDirFromChangeData(String field, JSONObject changeData, StringBuffer stringBuffer) {
		if (stringBuffer.length() == 0) {
			// Callers check has() first, because a missing key would make get() throw
			// JSONException.
			stringBuffer.append(changeData.get(field));
		} else {
			stringBuffer.append("/" + changeData.get(field));
		}
	}

	private static void populateSubDirFromValueMap(String field, HashMap valueMap, StringBuffer stringBuffer) {

		if (stringBuffer.length() == 0) {
			// A key mapped to null appends the text "null".
			stringBuffer.append(valueMap.get(field));
		} else {
			stringBuffer.append("/" + valueMap.get(field));
		}
	}

	/**
	 * Only exactly "true" gives "1". "TRUE" and any other text give "0", and null throws
	 * NullPointerException.
	 */
	private static String convertBooleanToInt(String booleanString) {
		if (booleanString.equals("true")) {
			return "1";
		} else {
			return "0";
		}
	}

	//External IO operation , PLEASE DO NOT USE IN HOT SPOTS
	private static HashMap getExtraQueryAndDefaultFieldsFromDB() throws Exception
	{
		SGMgmtBean sgMgmtBean = (SGMgmtBean)BeanUtil.lookup("SGMgmtBean", "searchdb");
		return sgMgmtBean.getExtraQueryAndDefaultFieldsFromDB();
	}

	/**
	 * The empty map for an unknown key is not stored, so each miss returns a new one.
	 */
	private static HashMap getExtraQueryAndDefaultFieldsMap(String serviceVsQueryId) throws Exception
	{
		if(extraQueryVsDefaultFieldsMap.containsKey(serviceVsQueryId))
		{
			return (HashMap)extraQueryVsDefaultFieldsMap.get(serviceVsQueryId);
		}
		else
		{
			return new HashMap();
		}
	}

	public static String getFailedTblName(String serviceName) throws Exception 
	{
		if(serviceVsFailTblMap.containsKey(serviceName))
		{
			return (String)serviceVsFailTblMap.get(serviceName);
		}
		else
		{
			return null;
		}
	}

	/**
	 * Unknown services count as not meta, while isCommonIndexCheck and isIndexingEnabled throw for
	 * them.
	 */
	public static boolean isMetaCheck(String serviceName) throws Exception
	{
		if(serviceMetaData.containsKey(serviceName))
		{
			return ((Boolean)serviceMetaData.get(serviceName)).booleanValue();
		}
		else
		{
			return false;
		}
	}

	public static boolean isMetaOnlyStoreName(String serviceName,String storeName) throws Exception{

		return isMetaCheck(serviceName) && !isVectorizationRequiredForStoreName(serviceName,storeName);

	}

	public static boolean isCommonIndexCheck(String serviceName) throws Exception
	{
		if(serviceVsIsCommonIndexCheckMap.containsKey(serviceName))
		{
			return (Boolean)serviceVsIsCommonIndexCheckMap.get(serviceName);
		}
		else
		{
			throw new Exception("Service : "+ serviceName + " isCommonIndexService not configured. ");
		}
	}

	public static String getParserClass(String serviceName) throws Exception
	{
		// Class lookups go by the category name, while table-name lookups use the raw service
		// name.
		serviceName = getServiceCategoryName(serviceName);

		if(serviceVsParserMap.containsKey(serviceName))
		{
			return (String)serviceVsParserMap.get(serviceName);
		}
		else
		{
			return null;
		}
	}

	public static String getIndexHelperClass(String serviceName) throws Exception
	{
		serviceName = getServiceCategoryName(serviceName);
		if(serviceVsIndexHelperMap.containsKey(serviceName))
		{
			return (String)serviceVsIndexHelperMap.get(serviceName);
		}
		else
		{
			return null;
		}
	}

	public static String getChangeCollClass(String serviceName) throws Exception
	{
		serviceName = getServiceCategoryName(serviceName);

		if(serviceVsChgCollClassMap.containsKey(serviceName))
		{
			return (String)serviceVsChgCollClassMap.get(serviceName);
		}
		else
		{
			throw new Exception("Service : "+ serviceName + " not configured. ");
		}
	}

	public static String getSearchResTransClassName(String serviceName)   throws Exception
	{
		if(serviceVsResTransMap.containsKey(serviceName))
		{
			return (String)serviceVsResTransMap.get(serviceName);
		}
		return null;
	}

	/**
	 * Entries are merged into the existing collections, so a second call appends duplicates to
	 * servicesList and keeps keys dropped from the source. A null conf leaves everything
	 * unchanged. servicesList, the delta collections and the maps not created at declaration must
	 * exist before this runs.
	 */
	private static  void loadServicesConf() throws Exception {
		SGMgmtBean sgMgmtBean = (SGMgmtBean)BeanUtil.lookup("SGMgmtBean", "searchdb");
		ServicesConfInfo servicesConfInfo = sgMgmtBean.loadServicesConf();
		if(servicesConfInfo != null){
			serviceVsURLMap.putAll(servicesConfInfo.getServiceVsURLMap());
			servicesList.addAll(servicesConfInfo.getServicesList());

			parentServiceVsDeltaServiceCategoryMap.putAll(servicesConfInfo.getParentServiceVsDeltaServiceCategoryMap());

			parentServiceVsDeltaServiceList.putAll(servicesConfInfo.getParentServiceVsDeltaServiceList());
			deltaServiceVsParentServiceMap.putAll(servicesConfInfo.getDeltaServiceVsParentServiceMap());
			deltaServicesList.addAll(servicesConfInfo.getDeltaServicesList());

			serviceMetaData.putAll(servicesConfInfo.getServiceMetaData());
			serviceVsIsCommonIndexCheckMap.putAll(servicesConfInfo.getServiceVsIsCommonIndexCheckMap());
			serviceVsFailTblMap.putAll(servicesConfInfo.getServiceVsFailTblMap());
			serviceVsIdxOprsTblMap.putAll(servicesConfInfo.getServiceVsIdxOprsTblMap());
			serviceVsIndexHelperMap.putAll(servicesConfInfo.getServiceVsIndexHelperMap());
			serviceVsChgCollClassMap.putAll(servicesConfInfo.getServiceVsChgCollClassMap());
			serviceVsParserMap.putAll(servicesConfInfo.getServiceVsParserMap());
			serviceVsChgCollTblMap.putAll(servicesConfInfo.getServiceVsChgCollTblMap());
			serviceVsParserCollTblMap.putAll(servicesConfInfo.getServiceVsParserCollTblMap());
			isIndexingEnabledMap.putAll(servicesConfInfo.getIsIndexingEnabledMap());
			serviceVsFailedRowsChgDataTblMap.putAll(servicesConfInfo.getServiceVsFailedRowsChgDataTblMap());
			serviceMultiGridEnabledMap.putAll(servicesConfInfo.getServicesMultipleGridEnableData());
		}

	}

	/**
	 * This returns the shared list itself, so changing it changes the loaded services.
	 */
	public static ArrayList getServicesList()
	{
		return servicesList;
	}

	public static ArrayList getNormalServicesList(){
		// A copy is made so that removeAll leaves the shared list intact. removeAll drops every
		// occurrence of each delta service.
		ArrayList allServicesClone = new ArrayList(servicesList);
		allServicesClone.removeAll(deltaServicesList);
		return allServicesClone;
	}

	public static ArrayList<String> getDeltaServicesList(String parentService) {
		return parentServiceVsDeltaServiceList.get(parentService);
	}

	/**
	 * The key set is a live view of the shared map.
	 */
	public static Set<String> getParentServicesList() {
		return parentServiceVsDeltaServiceList.keySet();
	}
	public static HashMap<String, ArrayList<String>> getParentServiceVsDeltaServiceMap() {
		return parentServiceVsDeltaServiceList;
	}

	public static boolean isDeltaService(String serviceName) {
		return deltaServicesList.contains(serviceName);
	}

	public static String getDeltaService(String parentService, Map<String, String> paramMap) {

		String feature_type = paramMap.get("feature_type");
		// The number is an enum ordinal, so reordering SEARCH_FEATURE_TYPE changes routing. A
		// missing or non-numeric value throws NumberFormatException, and an out-of-range one
		// throws ArrayIndexOutOfBoundsException.
		int ordinal = Integer.parseInt(feature_type);
		SearchDFSConstants.SEARCH_FEATURE_TYPE featureTypeEnum = SearchDFSConstants.SEARCH_FEATURE_TYPE.values()[ordinal];

		if (featureTypeEnum.equals(SearchDFSConstants.SEARCH_FEATURE_TYPE.VECTOR_SEARCH) || featureTypeEnum.equals(SearchDFSConstants.SEARCH_FEATURE_TYPE.HYBRID_SEARCH)) {
			return getDeltaService(parentService, "vector");
		}
		//Only vector and hybrid search requests are routed to a delta service
		return null;
	}

	public static String getDeltaService(String parentService, String deltaServiceType) {

		if(parentServiceVsDeltaServiceCategoryMap.containsKey(parentService)) {
			// Returns null when the parent is known but has no child of this type.
			return parentServiceVsDeltaServiceCategoryMap.get(parentService).get(deltaServiceType);
		}
		return null;
	}

	public static String getVectorService(String serviceName) {
		String childServiceName = getDeltaService(serviceName, "vector");
		// A service with no vector child serves vector requests itself.
		return childServiceName != null ?  childServiceName : serviceName;
	}

	public static HashSet<String> getDeltaServicesList(){
		return deltaServicesList;
	}

	public static String getParentServiceName(String deltaServiceName) {
		return deltaServiceVsParentServiceMap.get(deltaServiceName);
	}

	public static List getServicesFromDB() throws Exception
	{
		SGMgmtBean sgMgmtBean = (SGMgmtBean)BeanUtil.lookup("SGMgmtBean", "searchdb");
		return sgMgmtBean.getServicesFromDB();
	}


	public static JSONObject getLatestAPIKeyNamesVsServices() throws Exception {
		// Fresh data is merged in with putAll, so API keys removed from the source stay in the
		// maps.
		readAPIKeyVsServices();
		return getAPIKeyNamesVsServices();
	}

	public static JSONObject getAPIKeyNamesVsServices() throws Exception
	{
		JSONObject totalApiKeyVsServicesObj = new JSONObject();
		// The JSON objects are built from the maps at call time, so later reloads do not change
		// the returned object.
		totalApiKeyVsServicesObj.put("nameVsAPIKeyObj", new JSONObject(nameVsApiKeyMap));
		totalApiKeyVsServicesObj.put("apikeyVsServicesObj", new JSONObject(apiKeyVsServicesMap));

		return totalApiKeyVsServicesObj;
	}

	private static void readAPIKeyVsServices() throws Exception
	{
		SGMgmtBean sgMgmtBean = (SGMgmtBean)BeanUtil.lookup("SGMgmtBean", "searchdb");
		APIKeyInfo apiKeyInfo = sgMgmtBean.readAPIKeyVsServices();

		if(apiKeyInfo != null){
			nameVsApiKeyMap.putAll(apiKeyInfo.getNameVsApiKeyMap());
			apiKeyVsNameMap.putAll(apiKeyInfo.getApiKeyVsNameMap());
			apiKeyVsServicesMap.putAll(apiKeyInfo.getApiKeyVsServicesMap());
		}
	}

	private static void readFromAPIKeyXMLAndLoadToDB() throws Exception
	{
		HashMap localApiKeyVsNameMap = new HashMap();
		HashMap localNameVsApiKeyMap = new HashMap();
		HashMap localApiKeyVsServicesMap = new HashMap();

		SGMgmtBean sgMgmtBean = (SGMgmtBean)BeanUtil.lookup("SGMgmtBean", "searchdb");
		sgMgmtBean.readFromAPIKeyXMLAndLoadToDB(localApiKeyVsNameMap, localNameVsApiKeyMap, localApiKeyVsServicesMap);

		nameVsApiKeyMap.putAll(localNameVsApiKeyMap);
		apiKeyVsNameMap.putAll(localApiKeyVsNameMap);
		apiKeyVsServicesMap.putAll(localApiKeyVsServicesMap);
	}

	public static String getIndexLockTableName(String serviceName){
		// Delta services lock in a separate table, so their locks never collide with those of the
		// parent service.
		return isDeltaService(serviceName) ? "DeltaIndexLockTable" : "IndexLockTable";
	}

	public static String getIndexLockRedisTableName(String serviceName){
		return isDeltaService(serviceName) ? "delta_index_lock_table" : "index_lock_table";
	}

	public static String getOldIndexOperationsLockTableName(String serviceName){
		// This check comes before the delta check, so "CommonIndexServices" always uses
		// IndexOperationLockTable.
		if(serviceName.equals("CommonIndexServices")){
			return "IndexOperationLockTable";
		}
		return isDeltaService(serviceName) ? "DeltaIndexOperationLockTable" : "IndexOperationLockTable";
	}

}
