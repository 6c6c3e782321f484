/*
 * Loads index-helper-config.xml into static maps and answers per-service configuration questions
 * from them. loadConfig must run first: it resets the maps, parses the file under the server home,
 * and fills each map from one IndexConfigScanner getter. Most lookups first map the service name
 * through SearchGridUtil.getServiceCategoryName. They then read a scalar, key/value or list
 * property and throw when the service or the property is absent; boolean helpers parse the
 * returned strings. For properties listed in pluginMap, the value comes from the service's index
 * helper instead of the file. The directory-name methods combine configuration, migration flags,
 * shard state and DFS chunk listings to pick a DFS path.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.migration.SplitIndexMigrationUtil;
import com.adventnet.zoho.search.results.ResultObject;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.synonym.ServiceSynonymType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.json.JSONObject;
import org.w3c.dom.Document;

public class IndexConfigManager {

	private static final Logger LOGGER = Logger.getLogger(IndexConfigManager.class.getName());

	/**
	 * Service category to property name to raw string value, where the literal string "null"
	 * stands for no value (see getIndexHelperConfig).
	 */
	private static HashMap<String, HashMap> indexHelperConfigMap = new HashMap<>();
	/**
	 * Service category to property name to a key/value map, for example the indexed-field to
	 * service-field pairs used by getDocDetailsToCrawl.
	 */
	private static HashMap<String, HashMap<String, HashMap<String, String>>> pairValuedIndexConfigMap = new HashMap<>();
	private static HashMap<String, HashMap<String, ArrayList<String>>> multiValuedIndexConfigMap = new HashMap<>();
	/**
	 * Service category to the property names whose values are computed by the service's index
	 * helper rather than read from this file.
	 */
	private static HashMap<String, ArrayList<String>> pluginMap = new HashMap<>();
	private static HashMap<String, HashMap> serviceConfigMap = new HashMap<>();
	/**
	 * Keyed by "<service>_<shareType>", for example "abc_shared" or "abc_public"; lookups on these
	 * two maps use the raw service name, not the category name.
	 */
	private static HashMap<String, ArrayList> commonIndexKeyVsFieldsMap = new HashMap<>();
	private static HashMap<String, String> commonIndexKeyVsIndexNamesMap = new HashMap<>();

	/**
	 * Swaps in fresh empty maps so that services dropped from the file do not keep stale entries
	 * after a reload; the two common-index maps are only replaced when parsing reaches them.
	 */
	private static void cleanup() {
		indexHelperConfigMap = new HashMap<String, HashMap>();
		pairValuedIndexConfigMap = new HashMap<>();
		multiValuedIndexConfigMap = new HashMap<>();
		pluginMap = new HashMap<>();
		serviceConfigMap = new HashMap<String, HashMap>();
	}

	/**
	 * Callers must invoke this before any lookup; until then the maps are empty, so getters throw
	 * "not defined" and the isXxx checks based on containsKey return false.
	 */
	public static void loadConfig() throws VectorServiceMisConfigurationException {
		try {
			cleanup();
			readIndexHelperConfig();
		} catch (VectorServiceMisConfigurationException e) {
			throw e;
		} catch (Exception e) {
			// Other failures are only logged, so the maps stay as cleanup left them and later
			// lookups fail per service instead of at startup.
			LOGGER.log(Level.SEVERE, "unable to read index-helper-config.xml file");
		}
	}

	/**
	 * Assignments run in sequence, so an exception thrown by a later scanner getter leaves the
	 * earlier maps filled and the later ones at their previous values.
	 */
	private static void readIndexHelperConfig() throws VectorServiceMisConfigurationException {
		try {
			DocumentBuilder documentBuilder = SecurityUtil.getDocumentBuilder();
			String serverHome = ServerUtil.getServerHomeURL();
			Document document = documentBuilder
					.parse(new File(serverHome, "conf/zohosearch/index-helper-config.xml"));
			// Normalizing merges adjacent text nodes so the scanner reads each element's value as
			// one text node.
			document.getDocumentElement().normalize();
			IndexConfigScanner scanner = new IndexConfigScanner(document);
			indexHelperConfigMap = scanner.visitDocument();
			LOGGER.log(Level.FINER, " indexhelperconfig values obtained "+indexHelperConfigMap);
			serviceConfigMap = scanner.getServiceConfiguration();
			LOGGER.log(Level.FINER, "service level properties obtained "+serviceConfigMap);
			pairValuedIndexConfigMap = scanner.getHashMapConfiguration();
			LOGGER.log(Level.FINER, "HashMap indexhelperconfig values obtained "+pairValuedIndexConfigMap);
			multiValuedIndexConfigMap = scanner.getListConfiguration();
			LOGGER.log(Level.FINER, "list indexhelperconfig values obtained "+multiValuedIndexConfigMap);
			pluginMap = scanner.getIndexHelperRequiredConfiguration();
			LOGGER.log(Level.FINER, " indexhelperconfig requiring indexhelper instantiation "+pluginMap);
			commonIndexKeyVsFieldsMap = scanner.getServiceNameTypeKeyVsSharedFieldsMap();
			LOGGER.log(Level.FINER, " indexhelperconfig  commonIndexKeyVsFieldsMap {0} ",commonIndexKeyVsFieldsMap);
			commonIndexKeyVsIndexNamesMap = scanner.getServiceNameTypeKeyVsSharedIndexesMap();
			LOGGER.log(Level.FINER, " indexhelperconfig commonIndexKeyVsIndexNamesMap {0} ",commonIndexKeyVsIndexNamesMap);
		} catch (VectorServiceMisConfigurationException e) {
			throw e;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "exception in getting content from index-helper-config.xml ", e);
		}
	}

	/**
	 * Bundles three pair-valued properties into one JSON object keyed by their property names; if
	 * any of the three is missing for the service, the lookup exception propagates and nothing is
	 * returned.
	 */
	public static JSONObject getPairValuedCallBackConfigMap(String serviceName) throws Exception {
		JSONObject callBackproperties = new JSONObject();
		callBackproperties.put(SearchGridConstants.fieldsNeededForValidation, getPairValuedIndexConfiguration(serviceName, SearchGridConstants.fieldsNeededForValidation));	
		callBackproperties.put(SearchGridConstants.docDetailsToCrawl, getPairValuedIndexConfiguration(serviceName, SearchGridConstants.docDetailsToCrawl));
		callBackproperties.put(SearchGridConstants.fieldsNeededForRequestForFullChange, getPairValuedIndexConfiguration(serviceName, SearchGridConstants.fieldsNeededForRequestForFullChange));
		return callBackproperties;
	}

	/**
	 * Returns the identical service configured for the given service, or the
	 * service name itself when none is configured.
	 *
	 * @param serviceName
	 * @return
	 * @throws Exception
	 *             -- If the service or its identical-service property is not
	 *             found in the Index Helper configuration
	 */
	public static String getIdenticalService(String serviceName) throws Exception {
		String identicalService = getIndexHelperConfig(serviceName, "identical-service");
		// getIndexHelperConfig already turns a configured "null" into Java null, so both an
		// explicit "null" and that value fall back to the caller's name.
		return identicalService != null ? identicalService : serviceName;
	}

	public static boolean isCachedFileFieldEnabled(String serviceName) throws Exception {
		String cachedFileFieldEnabled = IndexConfigManager.getIndexHelperConfig(serviceName,
				SearchGridConstants.isCachedFileField);
		// Boolean.parseBoolean yields false for null or any value other than "true" in any case.
		return Boolean.parseBoolean(cachedFileFieldEnabled);
	}

	public static boolean isBase64Parser(String serviceName) throws Exception {
		String parserType = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.parserType);
		if (parserType.equals(SearchGridConstants.base64Parser)) {
			return true;
		}
		return false;
	}

	public static boolean isSubDirForCommonDFSFiles(String serviceName) throws Exception {
		String subDirFieldEnabled = getIndexHelperConfig(serviceName, SearchGridConstants.isSubDirEnabled);
		return subDirFieldEnabled.equalsIgnoreCase("true");
	}

	public static boolean isChangeNotificationEnabled(String serviceName) throws Exception {
		String changeNotificationEnabled = getIndexHelperConfig(serviceName, SearchGridConstants.isChangeNotificationEnabled);
		return changeNotificationEnabled.equalsIgnoreCase("true");
	}

	/**
	 * Scalar lookup shared by most getters: the service name is first mapped by
	 * getServiceCategoryName, so different service names can share one configuration block. A
	 * missing service or property throws, while a property present with value "null" returns null.
	 */
	public static String getIndexHelperConfig(String serviceName, String propName) throws Exception {
		serviceName = SearchGridUtil.getServiceCategoryName(serviceName);
		if(indexHelperConfigMap.containsKey(serviceName)) {
			HashMap<String,String> servicePropertiesMap = indexHelperConfigMap.get(serviceName);
			if(servicePropertiesMap.containsKey(propName)) {
				String propValue = servicePropertiesMap.get(propName);
				return propValue.equals("null")?null:propValue;
			}else {
				throw new Exception(propName + " property is not defined in Index Helper configuration for service "+serviceName);
			}
		}else {
			throw new Exception(" Index Helper configuration is not defined for service :: "+serviceName);
		}
	}

	/**
	 * Same lookup as getIndexHelperConfig but against the service-level map, and without the
	 * "null"-to-null conversion, so the stored string is returned as is.
	 */
	private static String getServiceProperties(String serviceName, String propName) throws Exception {
		serviceName = SearchGridUtil.getServiceCategoryName(serviceName);
		if(serviceConfigMap.containsKey(serviceName)) {
			HashMap<String,String> servicePropertiesMap = serviceConfigMap.get(serviceName);
			if(servicePropertiesMap.containsKey(propName)) {
				return servicePropertiesMap.get(propName);
			}else {
				throw new Exception(propName + " property is not defined in Index Helper configuration for service "+serviceName);
			}
		}else {
			throw new Exception(" Index Helper configuration is not defined for service :: "+serviceName);
		}
	}

	public static Set<String> getServiceConfigList() throws Exception {
		// Returns the key set view of the current map; a later loadConfig replaces the map, so a
		// set obtained earlier keeps reflecting the old configuration.
		Set<String> keys = serviceConfigMap.keySet();
		return keys;
	}

	/**
	 * Unlike getServiceProperties, a missing property yields the string "false" instead of
	 * throwing; only an unknown service throws.
	 */
	public static String getWorkGraphEventProperties(String serviceName, String propName) throws Exception {
		serviceName = SearchGridUtil.getServiceCategoryName(serviceName);
		if(serviceConfigMap.containsKey(serviceName)) {
			HashMap<String,String> servicePropertiesMap = serviceConfigMap.get(serviceName);

			return servicePropertiesMap.getOrDefault(propName, "false");
		}else {
			throw new Exception(" Index Helper configuration is not defined for service :: "+serviceName);
		}
	}

	/**
	 * Never throws for an unknown service or property: either absence simply means false, so the
	 * caller falls back to the static configuration value.
	 */
	public static boolean isIndexHelperInstantiationNeeded(String serviceName, String propName) throws Exception {
		serviceName = SearchGridUtil.getServiceCategoryName(serviceName);
		boolean isIndexHelperInstantiationNeeded = false;
		if(pluginMap.containsKey(serviceName)) {
			if(pluginMap.get(serviceName).contains(propName)) {
				isIndexHelperInstantiationNeeded = true;
			}
		}

		return isIndexHelperInstantiationNeeded;
	}

	/**
	 * Chooses between a format computed per result by the index helper and the fixed format string
	 * in the configuration; pluginMap decides which.
	 */
	public static String getSummaryFileFormatForSearching(String serviceName, ResultObject resObject) throws Exception{
		boolean isIndexHelperInstantiationNeeded = isIndexHelperInstantiationNeeded(serviceName,SearchGridConstants.summaryFileFormatforSearching);
		if(isIndexHelperInstantiationNeeded){
			return SearchGridUtil.getIndexHelper(serviceName).getSummaryFileFormat(resObject);
		}else{
			return getIndexHelperConfig(serviceName,SearchGridConstants.summaryFileFormatforSearching);
		}
	}

	/**
	 * Indexing-side counterpart of getSummaryFileFormatForSearching, passing the document's value
	 * map to the index helper instead of a result object.
	 */
	public static String getSummaryFileFormatForIndexing(String serviceName, HashMap valueMap) throws Exception{
		boolean isIndexHelperInstantiationNeeded = isIndexHelperInstantiationNeeded(serviceName,SearchGridConstants.summaryFileFormatforIndexing);
		if(isIndexHelperInstantiationNeeded){
			return SearchGridUtil.getIndexHelper(serviceName).getSummaryFileFormat(valueMap);
		}else{
			return getIndexHelperConfig(serviceName,SearchGridConstants.summaryFileFormatforIndexing);
		}
	}

	public static JSONObject getCustomConfigForValidation(String serviceName) throws Exception{
		HashMap propValue = getPairValuedIndexConfiguration(serviceName,SearchGridConstants.customConfigForValidation);
		// A property configured without a map yields null here rather than an empty JSON object.
		if(propValue != null){
			return new JSONObject(propValue);
		}
		return null;
	}

	/**
	 * Same plugin-or-config choice as the summary format methods, keyed on the file-extension
	 * property.
	 */
	public static String getFileExtension(String serviceName, HashMap valueMap) throws Exception{
		boolean isIndexHelperInstantiationNeeded = isIndexHelperInstantiationNeeded(serviceName,SearchGridConstants.fileExtension);
		if(isIndexHelperInstantiationNeeded){
			return SearchGridUtil.getIndexHelper(serviceName).getFileExtension(valueMap);
		}else{
			return getIndexHelperConfig(serviceName,SearchGridConstants.fileExtension);
		}

	}

	public static String[] getCriteriaColumns(String serviceName) throws Exception
	{
		// Converts the configured list to an array; the property must exist (otherwise the lookup
		// throws), but a null list returns null.
		ArrayList<String> criteriaList = getMultiValuedIndexConfiguration(serviceName,SearchGridConstants.criteriaColumns);
		if(criteriaList != null)
		{
			return criteriaList.toArray(new String[criteriaList.size()]);
		}
		return null;
	}

	public static boolean isVectorInvolvedService(String serviceName) throws Exception {
		String propVal =  getServiceProperties(serviceName,SearchGridConstants.isVectorInvolved);
		return Boolean.parseBoolean(propVal);
	}

	public static boolean isConnector(String serviceName) throws Exception {
		String propVal =  getServiceProperties(serviceName,SearchGridConstants.isConnector);
		return Boolean.parseBoolean(propVal);
	}

	public static boolean isParentAsVectorService(String serviceName) throws Exception {
		String propVal =  getServiceProperties(serviceName,SearchGridConstants.isParentAsVectorService);
		return Boolean.parseBoolean(propVal);
	}

	public static ServiceSynonymType getSynonymType(String serviceName) {
		try {
			// Any failure, whether a missing service or property, a null value or a non-numeric
			// string, is logged at FINER and replaced by the default synonym type.
			int propVal =  Integer.valueOf(getIndexHelperConfig(serviceName, SearchGridConstants.synonymType));
			return ServiceSynonymType.getType(propVal);
		} catch (Exception ex) {
			LOGGER.log(Level.FINER, "Exception while getting synonym type. ServiceName : {0} ", new Object[]{serviceName});
			LOGGER.log(Level.FINER, "Exception while getting synonym type {0} ", ex);
			return ServiceSynonymType.DEFAULT_SYNONYM_TYPE;
		}
	}

	public static boolean isNewFieldModel(String serviceName) {
		try {
			// Boolean.valueOf(null) is false, so a configured "null" and lookup failures both give
			// false.
			boolean propVal =  Boolean.valueOf(getIndexHelperConfig(serviceName, SearchGridConstants.isNewFieldModel));
			return propVal;
		} catch (Exception ex) {
			LOGGER.log(Level.INFO, "Exception in NewFieldEnabled check. service : {0} ", new Object[]{serviceName});
			return false;    
		}
	}

	public static boolean processFailedRowsEnabled(String serviceName) throws Exception {
		String propVal =  getServiceProperties(serviceName,SearchGridConstants.isProcessFailedRows);
		return Boolean.parseBoolean(propVal);
	}

	public static boolean isCommonIndexInvolvedService(String serviceName) throws Exception
	{
		HashMap<String,String> commonIndexDetailsMap = getPairValuedIndexConfiguration(serviceName,SearchGridConstants.commonIndexDetails);
		LOGGER.log(Level.FINEST, " in isCommonIndexInvolvedService for service {0} , commonIndexDetailsMap {1} ",new Object[]{serviceName,commonIndexDetailsMap});
		// Both a null map and an empty map mean the service takes no part in a common index.
		if(commonIndexDetailsMap != null && !commonIndexDetailsMap.isEmpty())
		{
			return true;
		}
		return false;
	}

	public static ArrayList getCommonIndexFields(String serviceName, String shareType)
	{
		// Key example: service "abc" with shareType "shared" looks up "abc_shared"; returns null
		// when that pair was not configured.
		String serviceAndTypeKey = serviceName+"_"+shareType;
		if(commonIndexKeyVsFieldsMap.containsKey(serviceAndTypeKey))
		{
			return commonIndexKeyVsFieldsMap.get(serviceName+"_"+shareType);
		}
		return null;
	}

	public static String getCommonIndexName(String serviceName, String shareType)
	{
		String serviceAndTypeKey = serviceName+"_"+shareType;
		if(commonIndexKeyVsIndexNamesMap.containsKey(serviceAndTypeKey))
		{
			return commonIndexKeyVsIndexNamesMap.get(serviceName+"_"+shareType);
		}
		return null;
	}

	public static boolean isSharedIndexEnabled(String serviceName)
	{
		// Shared-index support is inferred from a shared-fields entry existing, not from a
		// separate flag.
		String serviceAndTypeKey =serviceName+"_shared";
		if(commonIndexKeyVsFieldsMap.containsKey(serviceAndTypeKey))
		{
			return true;
		}
		return false;
	}

	public static boolean isPublicIndexEnabled(String serviceName)
	{
		// Same presence check as isSharedIndexEnabled, for the "_public" share type.
		String serviceAndTypeKey =serviceName+"_public";
		if(commonIndexKeyVsFieldsMap.containsKey(serviceAndTypeKey))
		{
			return true;
		}
		return false;
	}
	public static String[] getPKColumns(String serviceName) throws Exception
	{
		ArrayList<String> pkList = getMultiValuedIndexConfiguration(serviceName,SearchGridConstants.pkColumns);
		if(pkList != null)
		{
			return pkList.toArray(new String[pkList.size()]);
		}
		return null;
	}


	/**
	 * Pair-valued lookup with the same category mapping and exceptions as getIndexHelperConfig;
	 * the returned map is the stored instance, so callers should not modify it.
	 */
	public static HashMap getPairValuedIndexConfiguration(String serviceName, String propName) throws Exception {
		serviceName = SearchGridUtil.getServiceCategoryName(serviceName);
		if(pairValuedIndexConfigMap.containsKey(serviceName)) {
			HashMap<String,HashMap<String,String>> servicePropertyMap = pairValuedIndexConfigMap.get(serviceName);
			if(servicePropertyMap.containsKey(propName)) {
				return servicePropertyMap.get(propName);
			}else {
				throw new Exception(propName + " property is not defined in Index Helper configuration for service "+serviceName);
			}
		}else {
			throw new Exception(" Index Helper configuration is not defined for service :: "+serviceName);
		}
	}
	/**
	 * List-valued counterpart of getPairValuedIndexConfiguration with identical failure behaviour.
	 */
	public static ArrayList<String> getMultiValuedIndexConfiguration(String serviceName, String propName) throws Exception {
		serviceName = SearchGridUtil.getServiceCategoryName(serviceName);
		if(multiValuedIndexConfigMap.containsKey(serviceName)) {
			HashMap<String,ArrayList<String>> servicePropertyMap = multiValuedIndexConfigMap.get(serviceName);
			if(servicePropertyMap.containsKey(propName)) {
				return servicePropertyMap.get(propName);
			}else {
				throw new Exception(propName + " property is not defined in Index Helper configuration for service "+serviceName);
			}
		}else {
			throw new Exception(" Index Helper configuration is not defined for service :: "+serviceName);
		}
	}


	/**
	 * Builds indexed-field to value pairs for crawling. For each configured pair (indexedField to
	 * serviceField) the value is taken from valueMap first, then from changeDataJson, and
	 * stringified; fields found in neither are left out. Example: config {docId: ID}, valueMap
	 * {ID: 42} gives {docId: "42"}.
	 */
	public static HashMap getDocDetailsToCrawl(String serviceName, String moduleId, HashMap valueMap, JSONObject changeDataJson) throws Exception {
		HashMap<String,String> docDetailsIndexedFieldsVsServiceSideFieldsMap = getPairValuedIndexConfiguration(serviceName,SearchGridConstants.docDetailsToCrawl);
		HashMap<String,String> docDetailsToCrawlConfigMap = new HashMap();
		Iterator iter = docDetailsIndexedFieldsVsServiceSideFieldsMap.keySet().iterator();
		while(iter.hasNext()){
			String key = "" + iter.next();
			String modifiedKey = docDetailsIndexedFieldsVsServiceSideFieldsMap.get(key);
			String value =null;
			// A key present with a null value counts as absent, so the JSON change data gets a
			// chance to supply it.
			if(valueMap.containsKey(modifiedKey) && valueMap.get(modifiedKey)!=null){
				value = "" +valueMap.get(modifiedKey);
				docDetailsToCrawlConfigMap.put(key, value);
			} else if(changeDataJson!=null && changeDataJson.has(modifiedKey) && changeDataJson.get(modifiedKey)!=null) {
				value = "" +changeDataJson.get(modifiedKey);
				docDetailsToCrawlConfigMap.put(key, value);
			}
		}
		// Callback fields are copied last from the change data under their own names, so they
		// overwrite any entry with the same key added above.
		HashMap callBackFieldMap = FieldUtil.getCallBackFieldsMap(serviceName, moduleId);
		Iterator callBackIterator = callBackFieldMap.keySet().iterator();
		while(callBackIterator.hasNext()){
			String callBackField = callBackIterator.next().toString();
			if(changeDataJson!=null && changeDataJson.has(callBackField)){
				docDetailsToCrawlConfigMap.put(callBackField,changeDataJson.getString(callBackField));
			}

		}
		return docDetailsToCrawlConfigMap;
	}



	/**
	 * Sharded stores keep their index one level deeper, for example "search/abc" becomes
	 * "search/abc/index".
	 */
	public static String getActualSearchDFSDirectoryName(String serviceName, String storeName, int clientType) throws Exception {
		String searchDFSDirectoryName = getSearchDFSDirectoryNameForOperation(serviceName, storeName,clientType);
		if(IndexShardUtil.isShardEnabled(storeName, serviceName, clientType)) {
			searchDFSDirectoryName = searchDFSDirectoryName+"/index";
		}
		return searchDFSDirectoryName;
	}

	/**
	 * Picks the DFS directory for a service. For a configured service, SplitIndexMigrationUtil
	 * chooses between the new and old path properties. A configured value of "search" is
	 * redirected to a per-service path when single-index migration is enabled for that service.
	 * Services missing from the configuration get "crm" for crm and "search" otherwise.
	 */
	public static String getSearchDFSDirectoryNameForOperation(String serviceName, String storeName, int clientType) throws Exception {
		// The flag is read from a conf key made of the constant prefix plus the service name,
		// defaulting to false.
		boolean isMigrationEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.isSingleIndexMigrationEnabled + serviceName, "false"));
		String searchDFSDirectoryName ="";

		// This check uses the raw service name, while getIndexHelperConfig below maps it to the
		// category name.
		if(isServiceConfiguredInSearch(serviceName)) {

			String indexPathKey = SplitIndexMigrationUtil.isIndexNewPathEnabled(serviceName, storeName, clientType) ? SearchGridConstants.newSearchDFSDirectoryName : SearchGridConstants.searchDFSDirectoryName;
			searchDFSDirectoryName = getIndexHelperConfig(serviceName, indexPathKey);

			if(searchDFSDirectoryName.equalsIgnoreCase("search") && isMigrationEnabled){
				searchDFSDirectoryName = getSingleIndexServicesPath(serviceName,storeName,clientType);
			}

		}else if(serviceName.equals("crm")) {
			searchDFSDirectoryName = "crm";
		}else {
			searchDFSDirectoryName = "search";
		}
		return searchDFSDirectoryName;
	}

	/**
	 * Once migration is marked complete the path is always "search/<service>". Before that, the
	 * shared "search" path is kept while it still holds chunks for this service and store; if the
	 * chunk list is empty, indexing moves to "search/<service>". Example: service "abc" with no
	 * chunks under "search" gives "search/abc".
	 */
	private static String getSingleIndexServicesPath(String serviceName, String storeName, int clientType) throws Exception {
		boolean isMigrationCompleted = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.isSingleIndexMigrationcompleted + serviceName, "false"));
		String migratedServicePath = "search/" + serviceName;
		String servicePath = "search";
		if(!isMigrationCompleted) {
			List<BlockInfo> blockList = DFSUtil.getChunkList(clientType, serviceName, storeName, servicePath, false);
			if(blockList.isEmpty()){
				LOGGER.log(Level.INFO, "Block not available in the search path for the service {0}", new Object[]{serviceName});
				return migratedServicePath;	
			}
			LOGGER.log(Level.INFO, "Indexing in the search path for the service {0}", new Object[]{serviceName});
			return servicePath;
		}
		return migratedServicePath;
	}

	private static boolean isServiceConfiguredInSearch(String serviceName) throws Exception {
		return indexHelperConfigMap.containsKey(serviceName);	
	}

	public static ArrayList<String> getAllowedModules(String serviceName) throws Exception {
		// Reads the "webhooksearch-modules" list; it throws if that property is not configured for
		// the service.
		ArrayList<String> moduleIdList = getMultiValuedIndexConfiguration(serviceName,"webhooksearch-modules");
		return moduleIdList;
	}

	public static String[] getCriteriaBasedDeleteFields(String serviceName) throws Exception
	{
		// Same list-to-array conversion as getPKColumns, for the "criteria-based-deletion-fields"
		// property.
		ArrayList<String> pkList = getMultiValuedIndexConfiguration(serviceName,"criteria-based-deletion-fields");
		if(pkList != null)
		{
			return pkList.toArray(new String[pkList.size()]);
		}
		return null;
	}

	public static SearchGridConstants.FILE_PARSING_MODE getFileParsingMode(String serviceName) throws Exception
	{
		String propVal = getIndexHelperConfig(serviceName, SearchGridConstants.fileParsingMode);
		// The configured value must be a decimal integer; a null or non-numeric value makes
		// Integer.parseInt throw NumberFormatException.
		return SearchGridConstants.FILE_PARSING_MODE.getFileParsingMode(Integer.parseInt(propVal));
	}
}
