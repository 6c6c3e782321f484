/*
 * Turns raw index change records into processed change objects and per-path batches for the index
 * engine. Records are built either from change-table rows (getChangeObject) or from JSON records
 * (getChangeObjForOffload), wrapped with an ID, method key and operation type, and then passed
 * through handleIndexEngineChanges. That method routes each record by its CHUNK_OP_TYPE to a
 * builder that validates field types, copies primary-key columns, or forms a Lucene query string
 * for criteria-based updates and deletes. Changes to the same record can be folded together with
 * mergeJsonObjects, and a merged batch can be split per chunk path or rewritten for old blocks.
 * Processing failures are logged, written to the unknown-error and locked-account tables, and
 * rethrown; many of the builders change the JSON objects they are given in place.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.compressor.handler.CompressorClient;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.migration.IndexDataMigrationUtil;
import com.adventnet.zoho.search.plugin.FieldConfigPlugin;
import com.adventnet.zoho.search.plugin.IndexChangeProcessorPlugin;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.scheduler.DFSInfoUpdateTimerTask;
import com.adventnet.zoho.search.util.DFSFileStoreUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.DefaultFieldConfigPluginImpl;
import com.adventnet.zoho.search.util.FieldDetailsJSON;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.QueryUtil;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.queryparser.classic.QueryParser;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexEngineUtil {

    private static final Logger LOGGER = Logger.getLogger(IndexEngineUtil.class.getName());

    /**
     * Reads one field from an index meta object, which may hold the value directly or wrapped in
     * an object under key "v". For {"title":{"v":"x"}} it returns "x"; for {"n":5} it returns "5".
     * A missing field makes JSONObject.get throw a JSONException rather than return null.
     */
    public static String getFieldValue(JSONObject metaIndexObj, String fieldName) throws Exception {
	Object fieldObj = metaIndexObj.get(fieldName);
	String value;
	if (fieldObj instanceof JSONObject) {
	    JSONObject fieldJsonObj = metaIndexObj.getJSONObject(fieldName);
	    value = fieldJsonObj.getString("v");
	} else {
	    value = metaIndexObj.get(fieldName).toString();
	}
	return value;
    }

    /**
     * Drains the per-shard map of pending changes into that shard's merged array. Keys are visited
     * in the LinkedHashMap's insertion order, so the merged array keeps the order in which records
     * were first added. Each change is processed through handleIndexEngineChanges before being
     * appended, and the map is cleared only after every entry has gone through without an
     * exception.
     */
    public static void iterateAndAddChangesToJsonArray(String storeName, String serviceName, IndexChangeObjData indexChangeObjData, String shardKey) throws Exception {
	LinkedHashMap<String, JSONObject> pkidMap = indexChangeObjData.getPkidMap(shardKey);
	for (Object ldIdObj : pkidMap.keySet()) {
	    String ldId = ldIdObj.toString();
	    JSONObject changeObject = pkidMap.get(ldId);
	    addChangeObjWrapperToMergedJsonArray(storeName, serviceName, changeObject, indexChangeObjData, shardKey);
	}
	indexChangeObjData.clearPkidMap(shardKey);
    }

    /**
     * Folds a newer change into an existing change for the same record and returns the existing
     * wrapper, changed in place. The block ID, DFS service name, sub-directory path and IDX_CONF
     * all come from the newer change when it carries them. The encryption flag is copied only when
     * the newer change also carries a block ID.
     */
    public static JSONObject mergeJsonObjects(JSONObject currentJsonWrapper, JSONObject mergedJsonWrapper, int chunkOpTypeInt) throws Exception {
	LOGGER.log(Level.FINEST, "current change ==>  {0}  existing change ==>    {1}", new Object[]{currentJsonWrapper, mergedJsonWrapper});

	JSONObject currentChangeDataBlob = currentJsonWrapper.getJSONObject("CHANGE_DATA_BLOB");
	JSONObject mergedChangeDataBlob = mergedJsonWrapper.getJSONObject("CHANGE_DATA_BLOB");
	if (currentChangeDataBlob.has("dfs_block_id")) {
	    String dfsBlockId = currentChangeDataBlob.getString("dfs_block_id");
	    mergedChangeDataBlob.put("dfs_block_id", dfsBlockId);
	    if (currentChangeDataBlob.has("is_encrypted")) {
		boolean isEncryptedCurrentJsonWrapper = currentChangeDataBlob.getBoolean("is_encrypted");
		mergedChangeDataBlob.put("is_encrypted", isEncryptedCurrentJsonWrapper);
	    }
	}
	if (currentChangeDataBlob.has("dfs_service_name")) {
	    String dfsServiceName = currentChangeDataBlob.getString("dfs_service_name");
	    mergedChangeDataBlob.put("dfs_service_name", dfsServiceName);
	}
	if (currentChangeDataBlob.has("DFS_SUB_DIR_PATH")) {
	    String subDir = currentChangeDataBlob.getString("DFS_SUB_DIR_PATH");
	    mergedChangeDataBlob.put("DFS_SUB_DIR_PATH", subDir);
	}

	JSONObject mergedFields = mergedChangeDataBlob.getJSONObject("CHANGE_DATA");
	JSONObject currentFields = currentChangeDataBlob.getJSONObject("CHANGE_DATA");

	// The service name is read from the newer change, and its multi-valued and numeric-operation
	// field sets decide below whether each field is accumulated or overwritten.
	String serviceName = currentChangeDataBlob.getString("service");
	JSONObject multiValuedFieldsConfig = FieldUtil.getMultiValuedFields(serviceName);
	JSONObject numericOprFieldsConfig = FieldUtil.getNumericOperationFields(serviceName);

	// Removing first and re-adding only from the newer change means the merged change ends up with
	// the newer IDX_CONF or none at all, even if the older one had it.
	mergedChangeDataBlob.remove("IDX_CONF");
	if (currentChangeDataBlob.has("IDX_CONF")) {
	    JSONObject customConfigObj = currentChangeDataBlob.getJSONObject("IDX_CONF");
	    mergedChangeDataBlob.put("IDX_CONF", customConfigObj);
	}

	// An IDX_CONF key among the older field values is dropped here; one among the newer field
	// values is still copied across by mergeFields.
	mergedFields.remove("IDX_CONF");
	mergeFields(mergedFields, currentFields, multiValuedFieldsConfig, numericOprFieldsConfig, chunkOpTypeInt);
	mergedChangeDataBlob.put("CHANGE_DATA", mergedFields);

	LOGGER.log(Level.FINEST, "merged change ==> {0}", mergedJsonWrapper);

	return mergedJsonWrapper;
    }
    
    /**
     * Builds the batch sent to old blocks from a merged batch and reports whether the merged batch
     * holds only operation types 0 and 1. Type 0 entries are left out. Each type 9 entry is
     * replaced by a delete (type 2 with the DELETE method key) whose blob holds only the unique
     * key, PK field name, service, store and module ID. Every other entry is passed through
     * unchanged. An empty input returns true and adds nothing.
     */
    public static boolean getOldChunkChanges(String serviceName, String storeName, JSONArray mergedJsonArray, JSONArray mergedJsonArrayForOldBlocks) throws Exception {
	long start = System.currentTimeMillis();
	boolean insertORUpdateAloneInBatch = true;
	for (int i = 0; i < mergedJsonArray.length(); i++) {
	    JSONObject changeObjWrapper = mergedJsonArray.getJSONObject(i);
	    if (changeObjWrapper.getInt("CHUNK_OP_TYPE") == 9) {
		// Deep copy through a round trip of the JSON text, so changing METHKEY, CHUNK_OP_TYPE and
		// the blob does not touch the entry still held in mergedJsonArray.
		JSONObject copyOfChangeObjWrapper = new JSONObject(changeObjWrapper.toString());
		int methKey = SearchGridUtil.getMethodKey(SearchDFSConstants.CHUNK_OP_TYPE.DELETE);
		copyOfChangeObjWrapper.put("METHKEY", methKey);
		copyOfChangeObjWrapper.put("CHUNK_OP_TYPE", 2);
		JSONObject changeObjectForDelete = new JSONObject();
		JSONObject changeData = copyOfChangeObjWrapper.getJSONObject("CHANGE_DATA_BLOB");
		String uniqueKeyInIndex = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex);
		// The unique index key in the blob holds the service-prefixed ID that getChangeObject
		// sets, so the delete names the same document the change was for.
		String pkid = changeData.getString(uniqueKeyInIndex);
		changeObjectForDelete.put(uniqueKeyInIndex, pkid);
		changeObjectForDelete.put("pk_field", uniqueKeyInIndex);
		changeObjectForDelete.put("service", serviceName);
		changeObjectForDelete.put("store_name", storeName);
		changeObjectForDelete.put("module_id", changeData.getString("module_id"));
		copyOfChangeObjWrapper.put("CHANGE_DATA_BLOB", changeObjectForDelete);
		mergedJsonArrayForOldBlocks.put(copyOfChangeObjWrapper);
	    } else if(changeObjWrapper.getInt("CHUNK_OP_TYPE") != 0) {
		mergedJsonArrayForOldBlocks.put(changeObjWrapper);
	    }
	    // A single entry whose type is neither 0 nor 1 makes the result false. For types [0, 1, 9]
	    // the result is false, and the old-block batch holds the type 1 entry followed by the
	    // delete built from the type 9 entry.
	    if((changeObjWrapper.getInt("CHUNK_OP_TYPE") != 0) && (changeObjWrapper.getInt("CHUNK_OP_TYPE") != 1)) {
		insertORUpdateAloneInBatch = false;
	    }
	}
	// Records the time spent on the split as a metric.
	DataCollectionUtil.miGetOldChunksChanges(serviceName, storeName, System.currentTimeMillis() - start);
	return insertORUpdateAloneInBatch;
    }
    
    /**
     * Groups a merged batch by the chunk logical name of each change's module, so each chunk path
     * gets its own batch. Both output maps share the same keys and are filled the first time a
     * path is seen. The module list for a path keeps each module ID once, in first-seen order.
     * Entries already in the maps are extended, not replaced, and per-path order follows the
     * merged order.
     */
    public static void getShardPathChanges(String serviceName, String storeName, int clientId, JSONArray mergedJsonArray, HashMap<String, JSONArray> pathVsBatchJson, HashMap<String, ArrayList> pathVsUniqueModuleIdList) throws Exception {
	long start = System.currentTimeMillis();
	boolean isNewFieldFlow = IndexConfigManager.isNewFieldModel(serviceName);
	// The module ID key name depends on whether the service uses the new field model, so it is
	// resolved once before the loop.
	String moduleIdKey = LuceneIndexConstants.get(LuceneIndexConstants.Field.MODULE_ID, isNewFieldFlow);
	for (int i = 0; i < mergedJsonArray.length(); i++) {
	    JSONObject changeObjWrapper = mergedJsonArray.getJSONObject(i);
	    /*
	    Fetch path acquired from above CHANGE_DATA_BLOB
	    */
	    JSONObject changeData = changeObjWrapper.getJSONObject("CHANGE_DATA_BLOB");
	    String moduleId = changeData.getString(moduleIdKey); 
	    // Several module IDs may map to the same path, which is why a per-path list collects the
	    // distinct module IDs.
	    String modulePath = DFSPathUtil.getChunkLogicalName(storeName, serviceName, moduleId, clientId);
	    if (!pathVsBatchJson.containsKey(modulePath)) {
		pathVsBatchJson.put(modulePath, new JSONArray());
		pathVsUniqueModuleIdList.put(modulePath, new ArrayList<>());
	    }
	    JSONArray newMergedJsonArray = pathVsBatchJson.get(modulePath);
	    ArrayList uniqueModuleIdList = pathVsUniqueModuleIdList.get(modulePath);
	    newMergedJsonArray.put(changeObjWrapper);
	    // ArrayList.contains is a linear scan, so this check costs time in proportion to the
	    // modules already collected for the path.
	    if (!uniqueModuleIdList.contains(moduleId)) {
		uniqueModuleIdList.add(moduleId);
	    }
	}
	DataCollectionUtil.miChangeSeparationPathWiseTime(serviceName, System.currentTimeMillis() - start);
    }
    
    

    /**
     * Processes one change and appends it to the shard's merged array; if processing throws, the
     * exception propagates and nothing is appended.
     */
    public static void addChangeObjWrapperToMergedJsonArray(String storeName, String serviceName, JSONObject changeObjectWrapper, IndexChangeObjData indexChangeObjData, String shardKey) throws Exception {
	JSONObject processedChangeObjectWrapper = handleIndexEngineChanges(storeName, serviceName, changeObjectWrapper);
	indexChangeObjData.addToMergedJsonArray(shardKey, processedChangeObjectWrapper);
    }

    /**
     * Builds the wrapper shape the rest of the class reads: CHANGE_ID, the raw blob under
     * CHANGE_DATA_BLOB, the method key under METHKEY and the operation type under CHUNK_OP_TYPE.
     */
    public static JSONObject getChangeObjectWrapper(long changeId, JSONObject changeObject, int chunkOpTypeInt, int methKey) throws JSONException {
	JSONObject change = new JSONObject();
	change.put("CHANGE_ID", changeId);
	change.put("CHANGE_DATA_BLOB", changeObject);
	change.put("METHKEY", methKey);
	change.put("CHUNK_OP_TYPE", chunkOpTypeInt);
	return change;
    }

    /**
     * Copies each newer field into the merged field set. Fields listed as multi-valued always
     * accumulate; fields listed as numeric-operation accumulate only when the operation type is
     * not 0; every other field is overwritten. A null newer field set leaves the merged set as it
     * is. With "tags" multi-valued, merged {"tags":"a"} and newer {"tags":"b"} give
     * {"tags":["a","b"]}.
     */
    private static void mergeFields(JSONObject mergedJsonFields, JSONObject currentFields, JSONObject multiValuedFieldsConfig, JSONObject numericOprFieldsConfig, int chunkOpTypeInt) throws JSONException, Exception {
	if (currentFields != null) {
	    Iterator iterator = currentFields.keys();
	    while (iterator.hasNext()) {
		String key = iterator.next().toString();
		if (((multiValuedFieldsConfig != null) && (multiValuedFieldsConfig.has(key))) || ((numericOprFieldsConfig != null) && (numericOprFieldsConfig.has(key)) && (chunkOpTypeInt != 0))) {
		    mergeFieldValues(key, mergedJsonFields, currentFields);
		}else{
		    mergedJsonFields.put(key, currentFields.get(key));
		}
	    }
	}
    }

    /**
     * Relies on JSONObject.accumulate: an absent key gets the value itself, a single existing
     * value becomes a two-element array, and an existing array gets the value appended. The value
     * is turned into text first, so a number 5 is stored as "5".
     */
    private static void mergeFieldValues(String fieldName, JSONObject mergedJsonFields, JSONObject currentFields) throws JSONException {
	String currentFieldValue = "" + currentFields.get(fieldName);
	mergedJsonFields.accumulate(fieldName,currentFieldValue);
    }

    /**
     * Replaces the raw blob in the wrapper with its processed form and returns the same wrapper
     * object. Two failure types are logged, written to the unknown-error and locked-account tables
     * with flag 2, and rethrown. Any other exception, such as an unknown operation type,
     * propagates without being recorded.
     */
    public static JSONObject handleIndexEngineChanges(String storeName, String serviceName, JSONObject changeObjectWrapper) throws Exception {
	JSONObject changeObject = changeObjectWrapper.getJSONObject("CHANGE_DATA_BLOB");

	try {
	    int chunkOpType = changeObjectWrapper.getInt("CHUNK_OP_TYPE");
	    JSONObject processedChangeObject = generateProcessedChangeObject(serviceName, chunkOpType, changeObject);
	    changeObjectWrapper.put("CHANGE_DATA_BLOB", processedChangeObject);
	    return changeObjectWrapper;

	} catch (FieldAttributeMismatchException e) {
	    // Field attribute mismatches are stored under the fixed error code "27", and a wrapper
	    // without CHANGE_ID is recorded with change ID 0.
	    String message = "Exception handling the changes : " + e.getMessage();
	    String errorCodeString = "27";
	    LOGGER.log(Level.SEVERE, message, e);
	    addToUnknownErrorDetails("UnknownErrorDetails", serviceName, storeName, message, errorCodeString, System.currentTimeMillis(), e.getMessage());
	    long changeId = 0L;
	    if (changeObjectWrapper.has("CHANGE_ID")) {
		changeId = changeObjectWrapper.getLong("CHANGE_ID");
	    }
	    IndexUtil.addToLockedAccountDetailsTable(storeName, errorCodeString, System.currentTimeMillis(), serviceName, changeId, (byte) 2);
	    throw e;
	} catch (IndexException e) {
	    // For IndexException the error code comes from the exception, and the locked-account row
	    // is written before the unknown-error row. getLong here expects CHANGE_ID to be present on
	    // the wrapper.
	    String message = "Exception handling the changes : " + e.getMessage();
	    String errorCodeString = "" + e.getErrorCode();
	    LOGGER.log(Level.SEVERE, message, e);
	    IndexUtil.addToLockedAccountDetailsTable(storeName, errorCodeString, System.currentTimeMillis(), serviceName, changeObjectWrapper.getLong("CHANGE_ID"), (byte) 2);
	    addToUnknownErrorDetails("UnknownErrorDetails", serviceName, storeName, message, errorCodeString, System.currentTimeMillis(), e.getMessage());
	    throw e;
	}
    }

    /**
     * Returns true when the store name appears in the comma-separated list held in the given
     * configuration key. Entries are compared exactly, without trimming, so the list "a, b" does
     * not match store "b".
     */
    public static boolean isReindexSkipAccount(String storeName, String serviceName, String sgConfKeyName) throws Exception {
	if (Arrays.asList(SearchGridUtil.getConfValue(sgConfKeyName, "").split(",")).contains(storeName)) {
	    return true;
	}
	return false;
    }

    /**
     * Routes a raw change blob to its builder by operation type. Types 0, 1, 6, 7, 9, 10, 11, 13,
     * 16, 17, 30 and 31 get field checks and PK copying; 4 and 5 become update-on-criteria, with 5
     * first given a module-wide criteria; 3 and 18 become delete-on-criteria; 2 and 12 become
     * plain deletes. Any other type throws a plain Exception.
     */
    public static JSONObject generateProcessedChangeObject(String serviceName, int chunkOpType, JSONObject changeObject) throws Exception {
	if ((chunkOpType == 0) || (chunkOpType == 1) || (chunkOpType == 10) || (chunkOpType == 11) || (chunkOpType == 6) || (chunkOpType == 13) || (chunkOpType == 7) || (chunkOpType == 9) || (chunkOpType == 17) || (chunkOpType == 16) || (chunkOpType == 30) || (chunkOpType == 31)) {
	    return getProcessedChangeObject(serviceName, changeObject, chunkOpType);
	}
	if (chunkOpType == 4) {
	    return getUpdateOnCriteriaProcessedChangeObject(serviceName, changeObject);
	}
	if (chunkOpType == 5) {
	    formInitialSyncContentUpdateJson(changeObject);
	    return getUpdateOnCriteriaProcessedChangeObject(serviceName, changeObject);
	}
	if ((chunkOpType == 3) || (chunkOpType == 18)) {
	    return getDeleteOnCriteriaProcessedChangeObject(serviceName, changeObject, chunkOpType);
	}
	if ((chunkOpType == 2) || (chunkOpType == 12)) {
	    return getDeleteProcessedChangeObject(serviceName, changeObject);
	}
	throw new Exception("Unknown Change Type " + chunkOpType);
    }

    /**
     * Builds a new delete object instead of reusing the blob: only the unique index key, PK field
     * name, service, store and module ID are kept, plus IDX_CONF when the change data carries one.
     * The index change processor plugin is then given both the raw change and this processed
     * object.
     */
    private static JSONObject getDeleteProcessedChangeObject(String serviceName, JSONObject changeObject) throws Exception {
        JSONObject processedChangeObject = new JSONObject();
        String uniqueKeyInIndex = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex);

        processedChangeObject.put(uniqueKeyInIndex, changeObject.get(uniqueKeyInIndex));
        processedChangeObject.put("pk_field", uniqueKeyInIndex);
        processedChangeObject.put("service", serviceName);
        processedChangeObject.put("store_name", changeObject.get("store_name"));
        processedChangeObject.put("module_id", changeObject.get("module_id"));
        JSONObject changeData = changeObject.has("CHANGE_DATA") ? changeObject.getJSONObject("CHANGE_DATA") : null;
        if ((changeData != null) && (changeData.has("IDX_CONF"))) {
            processedChangeObject.put("IDX_CONF", changeData.getJSONObject("IDX_CONF"));
        }
        IndexChangeProcessorPlugin indexChangeProcessorPlugin = PluginProvider.getIndexChangeProcessorPlugin();
        indexChangeProcessorPlugin.preProcessCriteriaChangeObject(serviceName, changeObject, processedChangeObject);
        return processedChangeObject;
    }
    
    /**
     * Gives a whole-module content update an update criteria holding just its module ID, so the
     * update-on-criteria builder targets that module. CHANGE_DATA is reparsed from its text and
     * the new object replaces it on the change. For module "7" the change data gains
     * update_criteria {"module_id":"7"}, which formUpdateCriteriaJson turns into "module_id:7".
     */
    private static void formInitialSyncContentUpdateJson(JSONObject changeObject) throws JSONException {
	String changeDataString = changeObject.get("CHANGE_DATA").toString();
	JSONObject changeData = new JSONObject(changeDataString);
	String moduleId = changeObject.get("module_id").toString();
	JSONObject criteriaObj = new JSONObject();
	criteriaObj.put("module_id", moduleId);
	changeData.put("update_criteria", criteriaObj);
	changeObject.put("CHANGE_DATA", changeData);
    }

    /**
     * Builds a delete-by-query object. The criteria holds the query string under delete_criteria
     * and, when any criteria fields have numeric type codes in the field config, those codes under
     * "nf". Type 18 deletes by a list of primary keys; other types delete by field values. The
     * PK-based path never fills numericCriteriaFields, so it never adds "nf".
     */
    private static JSONObject getDeleteOnCriteriaProcessedChangeObject(String serviceName, JSONObject changeObject, int chunkOpType) throws Exception {
	String moduleId = changeObject.get("module_id").toString();
	JSONObject changeDataJson = changeObject.getJSONObject("CHANGE_DATA");
	String storeName = changeObject.get("store_name").toString();

	JSONObject processedChangeObject = new JSONObject();
	String uniqueKeyInIndex = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex);
	processedChangeObject.put("pk_field", uniqueKeyInIndex);
	processedChangeObject.put(uniqueKeyInIndex, changeObject.get(uniqueKeyInIndex));
	processedChangeObject.put("module_id", moduleId);

	String searchCriteriaToDelete = null;
	JSONObject numericCriteriaFields = new JSONObject();

	if (chunkOpType == 18) {
	    searchCriteriaToDelete = formPKBasedDeleteCriteriaJson(serviceName, storeName, changeDataJson, moduleId, numericCriteriaFields);
	} else {
	    searchCriteriaToDelete = formDeleteCriteriaJson(serviceName, storeName, changeDataJson, moduleId, numericCriteriaFields);
	}
	JSONObject criteriaObj = new JSONObject();
	criteriaObj.put("delete_criteria", searchCriteriaToDelete);
	if(numericCriteriaFields.length()>0){
	    criteriaObj.put("nf", numericCriteriaFields);
	}
	processedChangeObject.put("service", serviceName);
	processedChangeObject.put("store_name", storeName);
	processedChangeObject.put("criteria", criteriaObj);
	IndexChangeProcessorPlugin indexChangeProcessorPlugin = PluginProvider.getIndexChangeProcessorPlugin();
	indexChangeProcessorPlugin.preProcessCriteriaChangeObject(serviceName, changeObject, processedChangeObject);
	return processedChangeObject;
    }

    /**
     * Allows a field in a criteria when any of three holds: its index preference "i" is 2 or 5,
     * the field config plugin lists it in the numeric field map for the module, or the value
     * parses as a long. Value "123" passes for an unconfigured field, while "open" on a field with
     * preference 1 fails unless the plugin lists the field. The plugin map is consulted only when
     * the preference check fails.
     */
    public static boolean isValidFieldForCriteria(String serviceName, String storeName, String moduleID, JSONObject indexMeta, String key, String criteriaValue) throws Exception {
	FieldConfigPlugin fieldConfigPlugin = PluginProvider.getFieldConfigPlugin(serviceName);
	if (((indexMeta == null) || (FieldUtil.getFieldInformation(indexMeta, "i") != 2 && FieldUtil.getFieldInformation(indexMeta, "i") != 5))
		&& !fieldConfigPlugin.getNumericFieldMap(serviceName, storeName, moduleID).containsKey(key)
		&& !isIDBasedCriteriaField(criteriaValue)) {
	    return false;
	}
	return true;
    }

    /**
     * Turns each key and value of the change data into a key:value clause joined with AND, after
     * checking each field with isValidFieldForCriteria, and records numeric type codes into
     * numericCriteriaFields. Store names on the migration list use the array-valued form instead.
     * For {"status":"open","owner":"5"} the result is "status:v1 AND owner:v2", where each v is
     * the value after QueryUtil.preprocessNotAnalyzedValue and clause order follows the JSON
     * object's key order.
     */
    public static String formDeleteCriteriaJson(String serviceName, String storeName, JSONObject changeDataJson, String moduleId, JSONObject numericCriteriaFields) throws Exception {
	long start = System.currentTimeMillis();
	
	if(isMigrationStoreName(storeName)){
	    return formDeleteCriteriaJsonForMigration(serviceName, storeName, changeDataJson, moduleId, numericCriteriaFields);
	}
	
	StringBuilder searchCriteriaToDelete = new StringBuilder();
	// Services in the docs push category share one field configuration under their category name
	// with module "0", and their criteria get an extra clause limiting matches to the service
	// itself.
	boolean isDocsCategoryService = SearchGridUtil.isDocsPushModelBasedService(serviceName);
	
	FieldDetailsJSON fieldsObject;
	if (isDocsCategoryService) {
	    String docsServiceName = SearchGridUtil.getServiceCategoryName(serviceName);
	    fieldsObject = FieldUtil.getFieldConfigObj(storeName, docsServiceName, "0");
	} else {
	    fieldsObject = FieldUtil.getFieldConfigObj(storeName, serviceName, moduleId);
	}
	// IDX_CONF is taken out for the loop so it is not turned into a criteria clause, and put back
	// afterwards so the caller's change data still holds it.
	JSONObject idxJson = changeDataJson.has("IDX_CONF") ? (JSONObject) changeDataJson.remove("IDX_CONF") : null;
	Iterator criteriaKeys = changeDataJson.keys();
	while (criteriaKeys.hasNext()) {

	    String key = "" + criteriaKeys.next();
	    String value = "" + changeDataJson.get(key);
	    JSONObject indexMeta = fieldsObject.optJSONObject(key);
	    // One field that fails the check aborts the whole criteria with an exception; no partial
	    // query is returned.
	    if (!isValidFieldForCriteria(serviceName, storeName, moduleId, indexMeta, key, value)) {
		throw new Exception(" Exception in DELETEONCRITERIA : field given in search criteria is  " + key + " . This field's index preference is not INDEXED_NOT_ANALYZED . So we Should not perform delete based on criteria. ");
	    }
	    if (indexMeta != null) {
		int fieldType = FieldUtil.getFieldInformation(indexMeta, "t");
		// Only type codes 1 to 4 are recorded, keyed by field name, for the "nf" part of the
		// criteria.
		if (numericCriteriaFields != null && (fieldType == 2 || fieldType == 3
			|| fieldType == 1 ||fieldType == 4)) {
		    numericCriteriaFields.put(key, fieldType);
		}
	    }
	    searchCriteriaToDelete = searchCriteriaToDelete.append(key).append(":").append(QueryUtil.preprocessNotAnalyzedValue(value));
	    // AND is appended only between clauses, so a single field yields one clause with no
	    // trailing operator.
	    if (criteriaKeys.hasNext()) {
		searchCriteriaToDelete = searchCriteriaToDelete.append(" AND ");
	    }
	}
	if (isDocsCategoryService) {
	    searchCriteriaToDelete = searchCriteriaToDelete.append(" AND ");
	    // The service name is escaped with QueryParser.escape so characters special to Lucene
	    // query syntax are matched literally.
	    searchCriteriaToDelete = searchCriteriaToDelete.append("service:").append(QueryParser.escape(serviceName));
	}
	LOGGER.log(Level.INFO, "DELETEONCRITERIA : searchCriteriaToDelete given in changedata ::: {0} - {1}", new Object[]{storeName, searchCriteriaToDelete});
	if (idxJson != null) {
	    changeDataJson.put("IDX_CONF", idxJson);
	}
	return searchCriteriaToDelete.toString();
    }
    
    /**
     * Checks the store name against a comma-separated configuration list; a match switches delete
     * criteria to the array-valued migration form.
     */
    public static boolean isMigrationStoreName(String storeName) {
	List<String> migrationCriteriaList = Arrays.asList(SearchGridUtil.getConfValue("migration-new-criteria-storename", "").split(","));
	return migrationCriteriaList.contains(storeName);
    }

    /**
     * Builds the delete criteria where each criteria field holds a JSON array
     * of values; the values of one field are joined with OR, the fields with AND.
     */
    static public String formDeleteCriteriaJsonForMigration(String serviceName, String storeName, JSONObject changeDataJson, String moduleId, JSONObject numericCriteriaFields) throws Exception {
	StringBuilder searchCriteriaToDelete = new StringBuilder();
        boolean isDocsCategoryService = SearchGridUtil.isDocsPushModelBasedService(serviceName);
	FieldDetailsJSON fieldsObject;
	if (isDocsCategoryService) {
	    String docsServiceName = SearchGridUtil.getServiceCategoryName(serviceName);
	    fieldsObject = FieldUtil.getFieldConfigObj(storeName, docsServiceName, "0");
	} else {
	    fieldsObject = FieldUtil.getFieldConfigObj(storeName, serviceName, moduleId);
	}
	JSONObject idxJson = changeDataJson.has("IDX_CONF") ? (JSONObject) changeDataJson.remove("IDX_CONF") : null;
	Iterator criteriaKeys = changeDataJson.keys();
	while (criteriaKeys.hasNext()) {
	    String key = "" + criteriaKeys.next();
	    String value = "" + changeDataJson.get(key);
	    JSONObject indexMeta = fieldsObject.optJSONObject(key);
	    if (!isValidFieldForCriteria(serviceName, storeName, moduleId, indexMeta, key, value)) {
		throw new Exception(" Exception in DELETEONCRITERIA : field given in search criteria is  " + key + " . This field's index preference is not INDEXED_NOT_ANALYZED . So we Should not perform delete based on criteria. ");
	    }
	    if (indexMeta != null) {
		int fieldType = FieldUtil.getFieldInformation(indexMeta, "t");
		if (numericCriteriaFields != null && (fieldType == 2 || fieldType == 3
			|| fieldType == 1 ||fieldType == 4)) {
		    numericCriteriaFields.put(key, fieldType);
		}
	    }
	    // Each value must be JSON array text, or the JSONArray constructor throws. For
	    // {"f":["1","2"]} the clause is " ( f:1 OR  f:2 )"; array values are appended as they are,
	    // without the preprocessing used in the single-value form.
	    JSONArray valueJSONArr = new JSONArray(value);
	    searchCriteriaToDelete = searchCriteriaToDelete.append(" (");
	    for(int i = 0 ; i < valueJSONArr.length() ; i++){
		searchCriteriaToDelete.append(" ").append(key).append(":").append(valueJSONArr.get(i));
		if(i < valueJSONArr.length() - 1){
		    searchCriteriaToDelete.append(" OR ");
		}
	    }
	    searchCriteriaToDelete.append(" )");
	    if (criteriaKeys.hasNext()) {
		searchCriteriaToDelete.append(" AND ");
	    }
	}
	if (isDocsCategoryService) {
	    searchCriteriaToDelete = searchCriteriaToDelete.append(" AND ");
	    searchCriteriaToDelete = searchCriteriaToDelete.append("service:").append(QueryParser.escape(serviceName));
	}
	LOGGER.log(Level.INFO, "DELETEONCRITERIA : searchCriteriaToDelete given in changedata ::: {0} - {1}", new Object[]{storeName, searchCriteriaToDelete});
	if (idxJson != null) {
	    changeDataJson.put("IDX_CONF", idxJson);
	}
	return searchCriteriaToDelete.toString();
    }

    /**
     * Builds an OR query over the comma-separated keys in pk_based_criteria_key, each prefixed
     * with the service name as getChangeObject prefixes document IDs. With unique key "pk",
     * service "svc" and "a,b" the result is "pk:svc_a OR pk:svc_b". More than 200 keys throws
     * before any query is built; exactly 200 is accepted.
     */
    public static String formPKBasedDeleteCriteriaJson(String serviceName, String storeName, JSONObject changeDataJson, String moduleId, JSONObject numericCriteriaFields) throws Exception {
	StringBuilder searchCriteriaToDelete = new StringBuilder();
	String pkBasedCriteriaCSVStr = "" + changeDataJson.get("pk_based_criteria_key");
	String uniqueKeyInIndex = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex);
	String[] criteriaValues = pkBasedCriteriaCSVStr.split(",");
	int count = 0;
	if (criteriaValues.length > 200) {
	    throw new Exception(" Exception : Invalid PKBasedDeleteCriteriaChange.Received CriteriaValueList.size is " + criteriaValues.length + " exceeded the allowed limit of 200");
	}
	for (String criteriaValue : criteriaValues) {
	    count++;
	    // count runs from 1, so OR is appended after every key except the last.
	    searchCriteriaToDelete = searchCriteriaToDelete.append(uniqueKeyInIndex).append(":").append(serviceName + "_" + criteriaValue);
	    if (count != criteriaValues.length) {
		searchCriteriaToDelete = searchCriteriaToDelete.append(" OR ");
	    }
	}
	LOGGER.log(Level.INFO, "DELETEONCRITERIA : searchCriteriaToDelete given in changedata ::: {0} - {1}", new Object[]{storeName, searchCriteriaToDelete});
	return searchCriteriaToDelete.toString();
    }

    /**
     * Treats a value as an ID when Long.parseLong accepts it: "42" and "-7" pass, while "4.2",
     * "12a" and numbers beyond the long range do not. A failed parse is logged at SEVERE level and
     * returns false.
     */
    private static boolean isIDBasedCriteriaField(String value) {
	try {
	    Long.parseLong(value);
	} catch (NumberFormatException ne) {
	    LOGGER.log(Level.SEVERE, "Given criteria-field value is not id one:: criteria-field value : {0}", value);
	    return false;
	}
	return true;
    }

    /**
     * Turns an update-on-criteria blob into a processed change object. The update_criteria and
     * is_lookup_update_case entries are taken out of the change data so they are not checked as
     * document fields later. A ready-made criteria in the change data is used as is; otherwise one
     * is formed from update_criteria. The result then goes through getProcessedChangeObject as
     * type 4, so types 4 and 5 end up processed alike.
     */
    private static JSONObject getUpdateOnCriteriaProcessedChangeObject(String serviceName, JSONObject changeObject) throws Exception {
	JSONObject changeData = changeObject.getJSONObject("CHANGE_DATA");
	String storeName = "" + changeObject.get("store_name");
	JSONObject updateCriteriaObj = new JSONObject();
	// Without update_criteria this stays an empty object, and formUpdateCriteriaJson throws on it
	// unless a ready-made criteria is present.
	if (changeData.has("update_criteria")) {
	    updateCriteriaObj = changeData.getJSONObject("update_criteria");
	    changeData.remove("update_criteria");
	}

	// Extract lookup update case flag
	boolean isLookupUpdateCase = false;
	if (changeData.has("is_lookup_update_case")) {
	    isLookupUpdateCase = Boolean.parseBoolean("" + changeData.get("is_lookup_update_case"));
	    changeData.remove("is_lookup_update_case");
	}

	// subdir_field is set on the change only when the service config defines a field for
	// sub-directories.
	String subDirField = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.fieldForSubDir);
	if (subDirField != null) {
	    changeObject.put("subdir_field", subDirField);
	}

	// -1 is sent when no bulk update limit applies; it stays -1 whenever a ready-made criteria is
	// supplied.
	int bulkUpdateLimit = -1;
	JSONObject criteriaObj;
	if (changeData.has("criteria")) {
	    criteriaObj = changeData.getJSONObject("criteria");
	    changeData.remove("criteria");
	} else {
	    criteriaObj = formUpdateCriteriaJson(storeName, changeObject.getString("module_id"), changeData, updateCriteriaObj, serviceName);

	    // Value of bulk update limit based on the type of lookup update
	    if (isLookupUpdateCase || isLookupUpdateFlowAccount(serviceName, storeName, updateCriteriaObj)) {
		// The limit comes from the bulk-update-limit configuration, 100000 by default; a
		// non-numeric value makes parseInt throw.
		bulkUpdateLimit = Integer.parseInt(SearchGridUtil.getConfValue("bulk-update-limit", "100000"));

	    }
	}
	changeObject.put("criteria", criteriaObj);
	changeObject.put("bulkUpdateLimit", bulkUpdateLimit);
	changeObject = getProcessedChangeObject(serviceName, changeObject, 4);

	LOGGER.log(Level.FINEST, "changeObject to be sent to DFS = {0}", changeObject);
	return changeObject;
    }

    /**
     * Decides whether an update-on-criteria change takes the bulk update flow. It does when the
     * per-service flag is "true" in any case, when the store is on the general store list, or when
     * the store is on the special list and every update-criteria key is module_id or one of the
     * service's enabled fields. With enabled fields "owner", criteria {module_id, owner}
     * qualifies, while {status} does not.
     */
    private static boolean isLookupUpdateFlowAccount(String serviceName, String storeName, JSONObject updateCriteriaObj) {

	// Criterias that checks the flow for new bulk update service
	String isNewEngineEnabledForService = SearchGridUtil.getConfValue("is-bulk-update-flow-enabled-for-" + serviceName, "false");
	if (isNewEngineEnabledForService.equalsIgnoreCase("true")) {
	    return true;
	}

	List<String> newFlowEnabledAccountList = Arrays.asList(SearchGridUtil.getConfValue("bulk-update-storename-list", "").split(","));
	if ((newFlowEnabledAccountList != null && !newFlowEnabledAccountList.isEmpty()) && newFlowEnabledAccountList.contains(storeName)) {
	    return true;
	}

	List<String> specialAccountList = Arrays.asList(SearchGridUtil.getConfValue("bulk-update-special-storename-list", "").split(","));
	if ((specialAccountList != null && !specialAccountList.isEmpty()) && specialAccountList.contains(storeName)) {

	    // get the fields that will be eligible for using new bulk update flow.
	    List<String> fields = Arrays.asList(SearchGridUtil.getConfValue("bulk-update-enabled-fields-" + serviceName, "").split(","));
	    if ((fields != null && !fields.isEmpty())) {
		boolean isUpdateField = true;

		Iterator criteriaKeys = updateCriteriaObj.keys();
		// If update criteria is empty then it should continue
		// with old flow.
		if (!criteriaKeys.hasNext()) {
		    return false;
		}
		while (criteriaKeys.hasNext()) {
		    String key = "" + criteriaKeys.next();
		    if (!fields.contains(key) && !"module_id".equals(key)) {
			isUpdateField = false;
			break;
		    }
		}
		return isUpdateField;
	    }
	    return false;
	}
	return false;
    }

    /**
     * Builds a refresh request for one module: a query on that service and module, optionally
     * narrowed by an extra query, plus the DFS directory suffix, file format, PK field name, field
     * properties for the module and any custom or migration IDX_CONF. CHANGE_DATA is empty because
     * the request carries no field values. For service "svc", module "3" and extra query "x:1" the
     * query is "+( S:svc AND M:3 ) AND x:1", where S and M are the field-model names.
     */
    public static JSONObject getRefreshObject(String storeName, String serviceName, String moduleId, String extraQuery, boolean forceMerge, boolean isNewDirectory,
	    boolean enableLiveIndexing, JSONObject numericCriteriaFields) throws Exception {
	JSONObject changeObject = new JSONObject();
	changeObject.put("service", serviceName);
	changeObject.put("store_name", storeName);
	changeObject.put("module_id", moduleId);
	changeObject.put("forceMerge", forceMerge);
	changeObject.put("newDirectory", isNewDirectory);
	changeObject.put("tempDirectory", enableLiveIndexing);
	// Custom IDX_CONF is attached first so mergeMigrationChangeObj merges migration settings into
	// it instead of adding a separate one.
	boolean isServiceModuleIdxConfEnabled = IndexUtil.isCustomFileFieldEnabledServiceModule(serviceName, moduleId);
	if (isServiceModuleIdxConfEnabled) {
	    JSONObject customIndexConfig = IndexUtil.getIndexConfigObjectFromService(serviceName, storeName, moduleId);
	    changeObject.put("IDX_CONF", customIndexConfig);
	}

	boolean isMigrationIdxMerged = false;
	if (IndexDataMigrationUtil.isMigrationEnabledService(serviceName) || IndexDataMigrationUtil.isMigrationEnabledAccount(serviceName, storeName)) {
	    isMigrationIdxMerged = mergeMigrationChangeObj(serviceName, changeObject);
	}
	boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(serviceName);
	String serviceFld = LuceneIndexConstants.get(LuceneIndexConstants.Field.SERVICE, isNewFieldModel);
	String moduleIdFld = LuceneIndexConstants.get(LuceneIndexConstants.Field.MODULE_ID, isNewFieldModel);
	String query = serviceFld + ":" + serviceName
		+ " AND " + moduleIdFld + ":" + moduleId;
	// An extra query that is null, blank or the text "null" is ignored.
	if (extraQuery != null && !extraQuery.trim().equals("") && !extraQuery.trim().equals("null")) {
	    query = "+( " + query + " ) AND " + extraQuery;
	}
	JSONObject updateCriteriaObj = new JSONObject();
	updateCriteriaObj.put("update_criteria", query);
	// "nf" is added only when a non-empty numeric field map is given.
	if(numericCriteriaFields!=null && numericCriteriaFields.length()>0){
	    updateCriteriaObj.put("nf", numericCriteriaFields);
	}
	changeObject.put("criteria", updateCriteriaObj);
	String dfsDirectorySuffix = DFSPathUtil.getDFSDirectorySuffix(serviceName);
	changeObject.put("dfs_service_name", dfsDirectorySuffix);
	// The summary file format setting must be integer text, or parseInt throws.
	int summaryFileFormat = Integer.parseInt(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.summaryFileFormatCode));
	changeObject.put("file_format", summaryFileFormat);
	String uniqueLuceneIdName = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex);
	changeObject.put("pk_field", uniqueLuceneIdName);
	JSONObject changeData = new JSONObject();
	changeObject.put("CHANGE_DATA", changeData);

	ArrayList moduleList = new ArrayList();
	moduleList.add(moduleId);
	JSONObject properties = FieldUtil.getPropertiesObject(serviceName, storeName, moduleList, false, false, true);
	changeObject.put("module_list", moduleList);
	changeObject.put("properties", properties);

	LOGGER.log(Level.FINEST, "changeObject to be sent to DFS = {0}, migrationIdxMerged = {1}", new Object[]{changeObject, isMigrationIdxMerged});
	return changeObject;
    }
    
    /**
     * Builds an upgrade request covering the whole store: module "-1" is used only for the
     * IDX_CONF lookup, the query "*:*" matches every document, and the module list and properties
     * cover every module ID of the store. The block-to-snapshot map and the write-to-file flag are
     * passed through unchanged.
     */
    public static JSONObject getUpgradeObject(String storeName, String serviceName, JSONObject blockVsSnapShot,boolean isWriteDataToFile) throws Exception {
        String moduleId = "-1";
	JSONObject changeObject = new JSONObject();
	changeObject.put("service", serviceName);
	changeObject.put("store_name", storeName);
	changeObject.put("blockVsSnapshotid", blockVsSnapShot);
	changeObject.put("isWriteDataToFile",isWriteDataToFile);
	boolean isServiceModuleIdxConfEnabled = IndexUtil.isCustomFileFieldEnabledServiceModule(serviceName, moduleId);
	if (isServiceModuleIdxConfEnabled) {
	    JSONObject customIndexConfig = IndexUtil.getIndexConfigObjectFromService(serviceName, storeName, moduleId);
	    changeObject.put("IDX_CONF", customIndexConfig);
	}

	boolean isMigrationIdxMerged = false;
	if (IndexDataMigrationUtil.isMigrationEnabledService(serviceName) || IndexDataMigrationUtil.isMigrationEnabledAccount(serviceName, storeName)) {
	    isMigrationIdxMerged = mergeMigrationChangeObj(serviceName, changeObject);
	}
	String query = "*:*";
	JSONObject updateCriteriaObj = new JSONObject();
	updateCriteriaObj.put("update_criteria", query);
	changeObject.put("criteria", updateCriteriaObj);
	String dfsDirectorySuffix = DFSPathUtil.getDFSDirectorySuffix(serviceName);
	changeObject.put("dfs_service_name", dfsDirectorySuffix);
	int summaryFileFormat = Integer.parseInt(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.summaryFileFormatCode));
	changeObject.put("file_format", summaryFileFormat);
	String uniqueLuceneIdName = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex);
	changeObject.put("pk_field", uniqueLuceneIdName);
	JSONObject changeData = new JSONObject();
	changeObject.put("CHANGE_DATA", changeData);

	ArrayList moduleList = FieldUtil.getModuleIDList(serviceName, storeName);
	JSONObject  properties = FieldUtil.getPropertiesObject(serviceName, storeName, moduleList, false, false, true);
	changeObject.put("module_list", moduleList);
	changeObject.put("properties", properties);

	LOGGER.log(Level.FINEST, "changeObject to be sent to DFS = {0}, migrationIdxMerged = {1}", new Object[]{changeObject, isMigrationIdxMerged});
	return changeObject;
    }
    /**
     * Adds the service's migration IDX_CONF to a change object and returns true, or returns false
     * when the service has none. The migration settings go into an IDX_CONF found at the top
     * level, else into one inside CHANGE_DATA, else become the top-level IDX_CONF. Merging writes
     * into the existing object, so migration settings overwrite custom settings of the same field.
     */
    public static boolean mergeMigrationChangeObj(String serviceName, JSONObject changeObject) {
	JSONObject migrationIdxConfJson = DefaultFieldConfigPluginImpl.getMigrationIdxJsonForService(serviceName);
	if (migrationIdxConfJson != null) {
	    if (changeObject.has("IDX_CONF")) {
		JSONObject customIdxConfig = changeObject.getJSONObject("IDX_CONF");
		mergeCustomIdxJsonObj(migrationIdxConfJson, customIdxConfig);
		changeObject.put("IDX_CONF", customIdxConfig);
	    } else if (changeObject.has("CHANGE_DATA") && changeObject.getJSONObject("CHANGE_DATA").has("IDX_CONF")) {
		JSONObject changeData = changeObject.getJSONObject("CHANGE_DATA");
		JSONObject customIdxConfig = changeData.getJSONObject("IDX_CONF");
		mergeCustomIdxJsonObj(migrationIdxConfJson, customIdxConfig);
		changeData.put("IDX_CONF", customIdxConfig);
	    } else {
		changeObject.put("IDX_CONF", migrationIdxConfJson);
	    }
	    return true;
	}
	return false;
    }

    /**
     * Runs the checks that depend on field configuration, then copies PK columns. Connector
     * services skip the checks. For other services, types 1 and 4 are counted by whether the
     * change carries the service's time field, and every field value is checked against its
     * configured type by analyseFieldTypeMismatch, which may throw.
     */
    private static JSONObject getProcessedChangeObject(String serviceName, JSONObject changeObject, int chunkOpType) throws Exception {
	if (!IndexConfigManager.isConnector(serviceName)) {
	    JSONObject changeData = changeObject.getJSONObject("CHANGE_DATA");

	    String storeName = "" + changeObject.get("store_name");
	    String moduleId = "" + changeObject.get("module_id");

	    if ((chunkOpType == 1) || (chunkOpType == 4)) {
		String timeFieldName = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.timeFieldName);
		if(changeData.has(timeFieldName)){
		    DataCollectionUtil.miIncrementStats("update.withmodifiedtime.count."+chunkOpType, 1L);
		} else{
		    DataCollectionUtil.miIncrementStats("update.withoutmodifiedtime.count."+chunkOpType, 1L);
		}
	    }
	    String uniqueLuceneIdInIndex = "" + changeObject.get(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex));

	    analyseFieldTypeMismatch(serviceName, changeData, moduleId, storeName, uniqueLuceneIdInIndex);

	}
	return pkFieldFormation(serviceName, changeObject);
    }

    /**
     * Copies primary-key values from pk_fields into CHANGE_DATA, then sets file_format and the
     * pk_field name on the change object. The unique Lucene ID column, MODULE_ID and values that
     * are blank or the text "null" are skipped. With pk_fields {ID:"9", MODULE_ID:"3", ORG:"4",
     * OWNER:""} and unique ID "ID", only ORG is copied. The blob must carry pk_fields, or
     * getJSONObject throws.
     */
    private static JSONObject pkFieldFormation(String serviceName, JSONObject changeObject) throws Exception {
	String uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
	String[] pkColumns = IndexConfigManager.getPKColumns(serviceName);
	JSONObject pkJson = changeObject.getJSONObject("pk_fields");
	JSONObject changeData = changeObject.getJSONObject("CHANGE_DATA");

	for (String pkColumn : pkColumns) {
	    // The trimmed text is used only for the skip test; the value copied below is the untrimmed
	    // original from pk_fields.
	    String pkColumnValue = pkJson.has(pkColumn) ? ("" + pkJson.get(pkColumn)).trim() : null;
	    if (pkColumn.equals(uniqueLuceneId)
		    || pkColumn.equals("MODULE_ID")
		    || (pkColumnValue == null || pkColumnValue.equals("null") || "".equalsIgnoreCase(pkColumnValue))) {
		continue;
	    }

	    changeData.put(pkColumn, pkJson.get(pkColumn));
	}
	int summaryFileFormat = Integer.parseInt(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.summaryFileFormatCode));
	changeObject.put("file_format", summaryFileFormat);

	String uniqueLuceneIdName = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex);
	changeObject.put("pk_field", uniqueLuceneIdName);

	changeObject.put(uniqueLuceneIdName, changeObject.get(uniqueLuceneIdName));
	return changeObject;
    }

    /**
     * Checks every change data field against its configured type, and optionally other attributes,
     * by calling IndexUtil.analyzeFieldTypeForMismatch once per field. Per-field settings come
     * from the change's IDX_CONF when it is accepted, else from the store's field config.
     */
    private static void analyseFieldTypeMismatch(String serviceName, JSONObject changeData, String moduleId, String storeName, String uniqueLuceneId)
	    throws Exception {
	FieldDetailsJSON fieldsObject = FieldUtil.getFieldConfigObj(storeName, serviceName, moduleId);
	JSONObject customIndexConfig = null;
	/* The IDX_CONF in change data is used unless migration is enabled and it was not sent from the service */
	if ((changeData.has("IDX_CONF"))) {
	    if ((!IndexDataMigrationUtil.isMigrationEnabledServiceAccount(serviceName, storeName)) || IndexDataMigrationUtil.isIdxConfSentFromService(serviceName, changeData.getJSONObject("IDX_CONF"))) {
		customIndexConfig = (JSONObject) changeData.get("IDX_CONF");
		IndexUtil.updateIdxConfEnabledServiceModule(serviceName, moduleId);
	    }
	}

	Iterator changeDataIterator = changeData.keys();
    // The flag is read on each call from the per-service configuration key and is false unless
    // set; when off, the four extra attributes are passed as -1.
    boolean isValidateOtherAttributes = Boolean.parseBoolean(SearchGridUtil.getConfValue("is-validate-other-field-attributes-" + serviceName, "false"));
	while (changeDataIterator.hasNext()) {
	    String fieldName = "" + changeDataIterator.next();
	    String fieldValue = changeData.get(fieldName).toString();
	    int fieldType = getFieldType(customIndexConfig, fieldsObject, fieldName);
        // Doc values count as enabled when either the "dl9" or the "d" setting is 1, and as
        // disabled otherwise.
        int docValueForField = -1;
        if(isValidateOtherAttributes){
            int docValueForL9 = getFieldProperty(customIndexConfig, fieldsObject, fieldName, "dl9", 0); // docvalue preference for L9 fields
            int docValue = getFieldProperty(customIndexConfig, fieldsObject, fieldName, "d", 0);
            if((docValueForL9 == 1) || (docValue == 1)){
              docValueForField = 1;
            }
            else{
              docValueForField = 0; 
            }
        }
	    // These defaults apply only when the custom config has the field but not the key: index
	    // preference defaults to 1, facet and analyzer type to 0.
	    int indexPreference = isValidateOtherAttributes ? getFieldProperty(customIndexConfig, fieldsObject, fieldName, "i", 1) : -1;
	    int docValue = isValidateOtherAttributes ? docValueForField : -1;
	    int facet = isValidateOtherAttributes ? getFieldProperty(customIndexConfig, fieldsObject, fieldName, "f", 0) : -1;
	    int analyzer_type = isValidateOtherAttributes ? getFieldProperty(customIndexConfig, fieldsObject, fieldName, "a", 0) : -1;
	    IndexUtil.analyzeFieldTypeForMismatch(serviceName, fieldName, fieldValue, fieldType, moduleId, storeName, uniqueLuceneId, indexPreference, docValue, facet, analyzer_type, isValidateOtherAttributes);
	}
    }

    /**
     * Copies every field of the migration idx json object into the custom idx
     * json object. Fields already present in the custom idx are overwritten.
     *
     * @param migrationIdxJsonObj
     *            The migration idx json object
     * @param customIdxConfig
     *            The custom idx json object that received from change object
     */
    static private void mergeCustomIdxJsonObj(JSONObject migrationIdxJsonObj, JSONObject customIdxConfig) {
	for (String fieldName : migrationIdxJsonObj.keySet()) {
	    JSONObject fieldConfItem = migrationIdxJsonObj.getJSONObject(fieldName);
	    customIdxConfig.put(fieldName, fieldConfItem);
	}
    }

    /**
     * Resolves a field's type code: the custom config wins when it has the field, giving 0 if it
     * lacks "t"; otherwise the store field config is used; 0 when neither knows the field.
     */
    private static int getFieldType(JSONObject customConfigData, FieldDetailsJSON fieldsObject, String fieldName) throws Exception {
	if (customConfigData != null && customConfigData.has(fieldName)) {
	    JSONObject customFieldIndexMeta = customConfigData.getJSONObject(fieldName);
	    return customFieldIndexMeta.has("t") ? customFieldIndexMeta.getInt("t") : 0;
	}
	JSONObject indexMeta = fieldsObject.optJSONObject(fieldName);
	if (indexMeta != null) {
	    return FieldUtil.getFieldInformation(indexMeta, "t");
	}
	return 0;
    }
    
    /**
     * Same lookup order as getFieldType for any property key, with the caller's default in place
     * of 0. A field found only in the store config returns FieldUtil.getFieldInformation's value,
     * not the default.
     */
    private static int getFieldProperty(JSONObject customConfigData, FieldDetailsJSON fieldsObject, String fieldName, String propertyKey, int defaultValue) throws Exception {
	if (customConfigData != null && customConfigData.has(fieldName)) {
	    JSONObject customFieldIndexMeta = customConfigData.getJSONObject(fieldName);
	    return customFieldIndexMeta.has(propertyKey) ? customFieldIndexMeta.getInt(propertyKey) : defaultValue;
	}
	JSONObject indexMeta = fieldsObject.optJSONObject(fieldName);
	if (indexMeta != null) {
	    return FieldUtil.getFieldInformation(indexMeta, propertyKey);
	}
	return defaultValue;
    }

    /**
     * Returns true only when every change data value is empty text, building into nonemptyCriteria
     * an OR of nonEmptyField:key clauses for those fields. The first non-empty value returns false
     * at once. For {"tag":"","note":""} and field N it builds "N:tag OR N:note". Empty change data
     * returns true with nothing appended.
     */
    private static boolean isCustomFieldDeletion(JSONObject changeData, String nonEmptyField, StringBuilder nonemptyCriteria) throws Exception {
	Iterator changeDataItr = changeData.keys();
	while (changeDataItr.hasNext()) {
	    String key = "" + changeDataItr.next();
	    String value = "" + changeData.get(key);
	    if (!value.equals("")) {
		return false;
	    }
	    nonemptyCriteria.append(nonEmptyField + ":").append(key);
	    if (changeDataItr.hasNext()) {
		nonemptyCriteria = nonemptyCriteria.append(" OR ");
	    }
	}
	return true;
    }

    /**
     * Forms the query for an update-on-criteria change: each update_criteria key becomes
     * key:escaped value, joined with AND, and numeric type codes go under "nf". When every change
     * data value is empty, the query is also ANDed with an OR over the non-empty field for those
     * keys, as in "( module_id:7 ) AND ( N:tag )". An empty criteria, a blank or "null" value, or
     * a disallowed field throws an IndexException, the last with error code 58.
     */
    private static JSONObject formUpdateCriteriaJson(String storeName, String moduleId, JSONObject changeData, JSONObject updateCriteriaObj, String serviceName) throws Exception {
	long start = System.currentTimeMillis();
	JSONObject numericCriteriaFields = new JSONObject();
	StringBuilder actualUpdateCriteria = new StringBuilder();
	Iterator updateCriteriaItr = updateCriteriaObj.keys();
	if (updateCriteriaObj.length() == 0) {
	    throw new IndexException("Exception in UPDATE_CRITERIA_CHANGE : UpdateCriteria is empty");
	}
	FieldDetailsJSON fieldsObject = FieldUtil.getFieldConfigObj(storeName, serviceName, moduleId);
	while (updateCriteriaItr.hasNext()) {
	    String key = "" + updateCriteriaItr.next();
	    String value = "" + updateCriteriaObj.get(key);

	    JSONObject indexMeta = fieldsObject.optJSONObject(key);
	    // The "null" test also catches a JSON null, whose text form is "null".
	    if (value == null || "".equals(value.trim()) || value.equals("null")) {
		throw new IndexException("Exception in UPDATE_CRITERIA_CHANGE : UpdateCriteria Value is empty");
	    }

            /* Only fields with INDEXED_NOT_ANALYZED preference or id-valued criteria are allowed,
             * anything else fails the change with an IndexException.
             */
	    if (((indexMeta == null) || ((FieldUtil.getFieldInformation(indexMeta, "i") != 2 && FieldUtil.getFieldInformation(indexMeta, "i") != 5))) && !isIDBasedCriteriaField(value)) {
		throw new IndexException(" Exception in UPDATE_CRITERIA_CHANGE : field given in update criteria is  " + key + " . This field's index preference is not INDEXED_NOT_ANALYZED . So we Should not perform update based on criteria. ", 58, null, null, null, null, null);
	    }
	    if (indexMeta != null) {
		int fieldType = FieldUtil.getFieldInformation(indexMeta, "t");
		if (numericCriteriaFields != null && (fieldType == 2 || fieldType == 3
			|| fieldType == 1 ||  fieldType == 4)) {
		    numericCriteriaFields.put(key, fieldType);
		}
	    }
	    // Update values are escaped with QueryParser.escape, while delete criteria values go
	    // through QueryUtil.preprocessNotAnalyzedValue instead.
	    actualUpdateCriteria = actualUpdateCriteria.append(key).append(":").append(QueryParser.escape(value));
	    if (updateCriteriaItr.hasNext()) {
		actualUpdateCriteria = actualUpdateCriteria.append(" AND ");
	    }
	}

	boolean isNewFldModel = IndexConfigManager.isNewFieldModel(serviceName);
	StringBuilder nonemptyCriteria = new StringBuilder();
	boolean appendNonEmptyCriteria =isCustomFieldDeletion(changeData, LuceneIndexConstants.get(LuceneIndexConstants.Field.NONEMPTY, isNewFldModel), nonemptyCriteria);
	String overAllUpdateCriteria = actualUpdateCriteria.toString();
	if (appendNonEmptyCriteria && nonemptyCriteria.length() > 0) {
	    overAllUpdateCriteria = "( " + actualUpdateCriteria + " ) AND ( " +nonemptyCriteria +" )";
	}

	JSONObject criteriaObj = new JSONObject();
	criteriaObj.put("update_criteria", overAllUpdateCriteria);
	if (numericCriteriaFields.length() > 0) {
	    criteriaObj.put("nf", numericCriteriaFields);
	}
	// The two log messages differ only by whether the change carries the service's time field.
	String timeFieldName = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.timeFieldName);
	if(changeData.has(timeFieldName)){
	    LOGGER.log(Level.INFO, " In UPDATECRITERIA change1 , for storename : {0} , servicename : {1} , final update criteria query is {2} ", new Object[]{storeName, serviceName, overAllUpdateCriteria});
	} else{
	    LOGGER.log(Level.INFO, " In UPDATECRITERIA change2 , for storename : {0} , servicename : {1} , final update criteria query is {2} ", new Object[]{storeName, serviceName, overAllUpdateCriteria});
	}
	DataCollectionUtil.miUpdateCriteriaFormationTime(serviceName, (System.currentTimeMillis() - start));
	return criteriaObj;
    }

    /**
     * Lists the names of fields whose value is empty text, comma-separated, for logging, and
     * returns null rather than an empty builder when there are none. For {a:"", b:"x", c:""} it
     * gives "a, c" in key iteration order. A JSON null is not counted, since its text form is
     * "null".
     */
    private static StringBuilder getEmptyFieldsInChangeData(JSONObject changeDataObj) {
	StringBuilder logMessage = null;
	for (String field : changeDataObj.keySet()) {
	    Object value = changeDataObj.get(field);
	    if (value != null && !value.toString().isEmpty()) {
		continue;
	    }
	    if (logMessage == null) {
		logMessage = new StringBuilder();
	    } else {
		logMessage.append(", ");
	    }
	    logMessage.append(field);
	}
	return logMessage;
    }

    /**
     * Builds a raw change blob from a change-table row. The decompressed blob becomes CHANGE_DATA,
     * and the store name, file store name, service, service-prefixed unique index ID, module ID,
     * DFS location and PK column values are set beside it. Control keys found inside the change
     * data, such as dfs_block_id, dfs_service_name or metaReindexing, are moved onto the change
     * object so they are not left among the field values.
     */
    public static JSONObject getChangeObject(Row rw, String serviceName, String storeName, int chunkOpTypeInt, int changeOrder, long notifyId, boolean isGetBlockFromDFSBlockIDStoreEnabled)
	    throws Exception {
	System.nanoTime();
	JSONObject changeDataObj = getChangeData(storeName, rw);
	long changeID = rw.getLong("ID");
	StringBuilder emptyFieldsLog = getEmptyFieldsInChangeData(changeDataObj);
	String uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
	String fileStoreName = "" + rw.get(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey));
        JSONObject changeObject = new JSONObject();

	changeObject.put("CHANGE_DATA", changeDataObj);
	changeObject.put("store_name", rw.get("STORE_NAME"));
	changeObject.put("file_storename", fileStoreName);
	// For docs services with a base service name, that name replaces the given one both in the ID
	// prefix and in "service"; for service "svc" and row ID 42 the ID is "svc_42".
	String ldId;
	if (SearchGridUtil.isDocsChangeObjectImplServices(serviceName) && ((rw.get("BASE_SERVICE_NAME")) != null)) {
	    ldId = rw.get("BASE_SERVICE_NAME") + "_" + rw.get(uniqueLuceneId);
	    changeObject.put("service", rw.get("BASE_SERVICE_NAME"));
	} else {
	    ldId = serviceName + "_" + rw.get(uniqueLuceneId);
	    changeObject.put("service", serviceName);
	}
	String moduleId = "" + rw.get("MODULE_ID");

	changeObject.put(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex), ldId);
	changeObject.put("module_id", moduleId);
	boolean isMigrationIdxMerged = false;
	// Unlike getChangeObjForOffload, the migration merge is applied to the change data itself, so
	// its top-level IDX_CONF is the one merged.
	if (IndexDataMigrationUtil.isMigrationEnabledService(serviceName) || IndexDataMigrationUtil.isMigrationEnabledAccount(serviceName, storeName)) {
	    isMigrationIdxMerged = mergeMigrationChangeObj(serviceName, changeDataObj);
	}
	String dfsDirectorySuffix = DFSPathUtil.getDFSDirectorySuffix(serviceName);

	// Block ID precedence: a dfs_block_id inside the change data, then the row's DFS_BLOCK_ID
	// column, then the DFSBlockIDStore table, which overrides both when the condition below holds
	// and the lookup finds an entry.
	String dfsBlockId = null;
	if (changeDataObj.has("dfs_block_id")) {
	    dfsBlockId = (String) changeDataObj.remove("dfs_block_id");
	} else if (rw.get("DFS_BLOCK_ID") != null) {
	    dfsBlockId = (String) rw.get("DFS_BLOCK_ID");
	}
	// The block store lookup is skipped for meta-check services; otherwise it runs when the
	// app-server meta flag is on for a vector service other than the one excluded by name, when
	// the caller asks for it, or when the store is a common index store.
	if (!SearchGridUtil.isMetaCheck(serviceName) 
                && ((DFSInfoUpdateTimerTask.isDFSMetaFromAppServerEnabled && !serviceName.equals("workgraph")
		&& VectorizerUtil.isVectorInvolvedService(serviceName)) || isGetBlockFromDFSBlockIDStoreEnabled || PluginProvider.getIndexHelperPlugin(serviceName).isCommonIndexStore(serviceName, storeName))) {
	    FileObject fileObject = DFSFileStoreUtil.getDFSBlockIdFromDB("DFSBlockIDStore", serviceName, fileStoreName, "" + rw.get(uniqueLuceneId));
	    if (fileObject != null) {
		// The flag is put into the change data so the block ID handling below takes it in
		// preference to the row's IS_ENCRYPTED column.
		changeDataObj.put("IS_ENCRYPTED", fileObject.isEncrypted());
		dfsBlockId = fileObject.getDfsBlockId();
	    }
	}
	if (changeDataObj.has("dfs_service_name")) {
	    dfsDirectorySuffix = (String) changeDataObj.remove("dfs_service_name");
	}

	if (IndexConfigManager.isSubDirForCommonDFSFiles(serviceName)
		&& rw.get("DFS_SUB_DIR_PATH") != null) {
	    String subDir = (String) rw.get("DFS_SUB_DIR_PATH");
	    changeObject.put("DFS_SUB_DIR_PATH", subDir);
	}
	if (changeDataObj.has("change_dfs_path")) {
	    String metaDfsDirectorySuffix = (String) changeDataObj.remove("change_dfs_path");
	    changeObject.put("change_dfs_path", metaDfsDirectorySuffix);
	}
	if (changeDataObj.has("metaReindexing")) {
	    String isMetaReindexing = (String) changeDataObj.remove("metaReindexing");
	    changeObject.put("metaReindexing", isMetaReindexing);
	}
	if (changeDataObj.has("IS_BLOCK_ENCRYPTED")) {
	    String isBlockEncrypted = (String) changeDataObj.remove("IS_BLOCK_ENCRYPTED");
	    changeObject.put("is_block_encrypted", isBlockEncrypted);
	}
	// is_encrypted is set only together with a block ID, and only when the change data or the row
	// has a value for it.
	if (dfsBlockId != null) {
	    changeObject.put("dfs_block_id", dfsBlockId);
	    Object isEncrypted;
	    if (changeDataObj.has("IS_ENCRYPTED")) {
		isEncrypted = changeDataObj.remove("IS_ENCRYPTED");
	    } else {
		isEncrypted = rw.get("IS_ENCRYPTED");
	    }
	    if (isEncrypted != null) {
		changeObject.put("is_encrypted", isEncrypted);
	    }
	}
	changeObject.put("dfs_service_name", dfsDirectorySuffix);
	if (changeDataObj.has("_zs_dfs_file_name")) {
	    changeObject.put("_zs_dfs_file_name", changeDataObj.remove("_zs_dfs_file_name"));
	}

	if (changeDataObj.has("file_storename")) {
	    changeObject.put("file_storename", changeDataObj.remove("file_storename"));
	}

	// Every PK column is copied as text, so a null column value becomes the text "null", which
	// pkFieldFormation later skips.
	String[] pkColumns = IndexConfigManager.getPKColumns(serviceName);
	JSONObject pkJSON = new JSONObject();
	for (String pkColumn : pkColumns) {
		pkJSON.put(pkColumn, "" +  rw.get(pkColumn));
	}
	changeObject.put("pk_fields", pkJSON);

	LOGGER.log(Level.INFO, "Account info :: Service - {0}; StoreName - {1}; OperationType - {2}; PkID - {3}; moduleID - {4}; dfsBlockID - {5}; changeID - {6}; emptyFields - {7}; changeOrder - {8}; timeStamp - {9}; migrationIdxMerged - {10}; Notify ID - {11}", new Object[]{serviceName, storeName, chunkOpTypeInt, ldId, moduleId, dfsBlockId, changeID, emptyFieldsLog, changeOrder, System.currentTimeMillis(), isMigrationIdxMerged, notifyId});
	return changeObject;
    }

    /**
     * Builds the same raw change blob as getChangeObject, but from a JSON record instead of a
     * table row. CHANGE_DATA arrives as JSON text and is parsed into a new object; a record
     * without it gets empty change data. The record's ID, NOTIFY_ID and CHANGE_TYPE are carried on
     * the change object, and PK columns are copied only when the record has them.
     */
    public static JSONObject getChangeObjForOffload(JSONObject changeDataObj, String serviceName, String storeName, int chunkOpTypeInt) throws Exception {
	JSONObject changeObject = new JSONObject();

	String moduleId = "" + changeDataObj.get("MODULE_ID");

	JSONObject changeData = new JSONObject();
	if (changeDataObj.has("CHANGE_DATA")) {
	    changeData = new JSONObject("" + changeDataObj.get("CHANGE_DATA"));
	    // Only the change data is searched for a block ID here; there is no row column or block
	    // store lookup on this path.
	    if (changeData.has("dfs_block_id")) {
		changeObject.put("dfs_block_id", changeData.remove("dfs_block_id").toString());
	    }
	}
	changeObject.put("CHANGE_DATA", changeData);
	changeObject.put("store_name", storeName);
	String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
	if (changeDataObj.has(storeNameKey)) {
	    changeObject.put("file_storename", "" + changeDataObj.get(storeNameKey));
	}
	String ldId;
	String uniqueLuceneId = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
	if (SearchGridUtil.isDocsChangeObjectImplServices(serviceName) && changeDataObj.has("BASE_SERVICE_NAME")) {
	    ldId = changeDataObj.get("BASE_SERVICE_NAME") + "_" + changeDataObj.get(uniqueLuceneId);
	    changeObject.put("service", "" + changeDataObj.get("BASE_SERVICE_NAME"));
	} else {
	    ldId = serviceName + "_" + changeDataObj.get(uniqueLuceneId);
	    changeObject.put("service", serviceName);
	}
	changeObject.put(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex), ldId);
	changeObject.put("module_id", moduleId);
	// ID and CHANGE_TYPE must be present and numeric, or the parse throws.
	changeObject.put("ID",  Long.parseLong("" + changeDataObj.get("ID")));
	String pkFieldName = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueLuceneId);
	changeObject.put(pkFieldName, "" + changeDataObj.get(pkFieldName));
	changeObject.put("CHANGE_TYPE", Integer.parseInt("" + changeDataObj.get("CHANGE_TYPE")));
	// When sub-directories are enabled, the path comes from the record, then from the change data,
	// else empty text.
	if (IndexConfigManager.isSubDirForCommonDFSFiles(serviceName)) {
	    String subDir = "";
	    if (changeDataObj.has("DFS_SUB_DIR_PATH")) {
		subDir = "" + changeDataObj.get("DFS_SUB_DIR_PATH");
	    } else if (changeData.has("DFS_SUB_DIR_PATH")) {
		subDir = "" + changeData.get("DFS_SUB_DIR_PATH");
	    }
	    changeObject.put("DFS_SUB_DIR_PATH", subDir);
	}
	if (changeData.has("change_dfs_path")) {
	    String metaDfsDirectorySuffix = (String) changeData.remove("change_dfs_path");
	    changeObject.put("change_dfs_path", metaDfsDirectorySuffix);
	}
	if (changeDataObj.has("NOTIFY_ID")) {
	    changeObject.put("NOTIFY_ID", changeDataObj.get("NOTIFY_ID"));
	}
	if (changeData.has("metaReindexing")) {
	    String isMetaReindexing = (String) changeData.remove("metaReindexing");
	    changeObject.put("metaReindexing", isMetaReindexing);
	}
	if (changeData.has("IS_BLOCK_ENCRYPTED")) {
	    String isBlockEncrypted = (String) changeData.remove("IS_BLOCK_ENCRYPTED");
	    changeObject.put("is_block_encrypted", isBlockEncrypted);
	}
	String dfsDirectorySuffix = DFSPathUtil.getDFSDirectorySuffix(serviceName);
	if (changeData.has("dfs_service_name")) {
	    dfsDirectorySuffix = (String) changeData.remove("dfs_service_name");
	}
	changeObject.put("dfs_service_name", dfsDirectorySuffix);
	if (changeData.has("_zs_dfs_file_name")) {
	    changeObject.put("_zs_dfs_file_name", changeData.remove("_zs_dfs_file_name"));
	}

	if (changeData.has("file_storename")) {
	    changeObject.put("file_storename", changeData.remove("file_storename"));
	}

	String[] pkColumns = IndexConfigManager.getPKColumns(serviceName);
	JSONObject pkJSON = new JSONObject();
	for (String pkColumn : pkColumns) {
	    if (changeDataObj.has(pkColumn)) {
		pkJSON.put(pkColumn, "" + changeDataObj.get(pkColumn));
	    }
	}
	changeObject.put("pk_fields", pkJSON);
	boolean isMigrationIdxMerged = false;
	if (IndexDataMigrationUtil.isMigrationEnabledService(serviceName) || IndexDataMigrationUtil.isMigrationEnabledAccount(serviceName, storeName)) {
	    // The merge runs on the change object, so an IDX_CONF inside CHANGE_DATA is reached
	    // through the second lookup in mergeMigrationChangeObj.
	    isMigrationIdxMerged = mergeMigrationChangeObj(serviceName, changeObject);
	}
	// The change is logged only for store names on the comma-separated debug list.
	List<String> debugAccntList = new ArrayList<>(Arrays.asList(SearchGridUtil.getConfValue("pk-debugger-enabled-for-", "").split(",")));
	if (debugAccntList.contains(storeName)) {
	    LOGGER.log(Level.INFO, "IO process :: serName - {0}; strName - {1}; cType - {2}; pkID - {3}; mID - {4}; migrationIdxMerged - {5}", new Object[]{serviceName, storeName, chunkOpTypeInt, ldId, moduleId, isMigrationIdxMerged});
	}
	return changeObject;
    }

    /**
     * Reads the CHANGE_DATA_BLOB column as a ByteArrayInputStream, decompresses its bytes with the
     * compressor client and parses the text as JSON. One read fills the array because available()
     * on a ByteArrayInputStream is the count of remaining bytes. A null column gives an empty
     * object, and the stream is closed in a finally block.
     */
    static JSONObject getChangeData(String storeName, Row rw) throws Exception {
	JSONObject changeObject = null;
	Object changeDataBlobObject = rw.get("CHANGE_DATA_BLOB");
	ByteArrayInputStream bis = null;
	try {
	    if (changeDataBlobObject != null) {
		bis = (ByteArrayInputStream) changeDataBlobObject;
		byte[] changeObjectArray = new byte[bis.available()];
		bis.read(changeObjectArray);
		CompressorClient compressorClient = ZSComponent.getCompressorClient();
		String changeObjStr = compressorClient.deCompressAuto(changeObjectArray);
		LOGGER.log(Level.FINE, ">>>>>>>>>>>>>>>>>>>>>>>>>> {0} / {1} ", new Object[]{changeObjStr, storeName});
		changeObject = new JSONObject(changeObjStr);
	    } else {
		changeObject = new JSONObject();
	    }
	} finally {
	    if (bis != null) {
		bis.close();
	    }
	}
	return changeObject;
    }

    /**
     * Returns the same column name for every service.
     */
    public static String getStoreNameKey(String serviceName) throws Exception {
	return "STORE_NAME";
    }

    /**
     * Inserts one row into the given error table through the persistence bean looked up for
     * searchdb. The store name is written both as ZSOID and as PK_COLUMNS, and the row holds both
     * the full message and the exception's own message.
     */
    public static void addToUnknownErrorDetails(String tableName, String serviceName, String storeName, String errorMessage, String errorCode, long errorTime, String exceptionMessage) throws Exception {
	Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
	DataObject mainDataObj = persistence.constructDataObject();
	Row row = new Row(tableName);

	row.set("SERVICE_NAME", serviceName);
	row.set("ZSOID", storeName);
	row.set("ERROR_CODE", errorCode);
	row.set("ERROR_TIME", errorTime);
	row.set("PK_COLUMNS", storeName);
	row.set("EXCEPTION_TRACE", errorMessage);
	row.set("EXCEPTION_MESSAGE", exceptionMessage);
	mainDataObj.addRow(row);
	persistence.add(mainDataObj);
    }

    /**
     * Chooses the configuration key read for the main or the DR status flag.
     */
    public static String getNNConfName(boolean isMain) {
	return isMain ? "is-main-nn-up" : "is-dr-nn-up";
    }


    /**
     * Removes the block ID, both spellings of the encryption flag and the sub-directory path from
     * change data, and returns the same object changed in place; keys that are absent are skipped.
     */
    public static JSONObject removeCommonDFSRelatedInfoFromChangeData(JSONObject changeDataObj) {
	if (changeDataObj.has("dfs_block_id")) {
	    changeDataObj.remove("dfs_block_id");
	}
	if (changeDataObj.has("IS_ENCRYPTED")) {
	    changeDataObj.remove("IS_ENCRYPTED");
	}
	if (changeDataObj.has("is_encrypted")) {
	    changeDataObj.remove("is_encrypted");
	}
	if (changeDataObj.has("DFS_SUB_DIR_PATH")) {
	    changeDataObj.remove("DFS_SUB_DIR_PATH");
	}
	return changeDataObj;
    }
}
