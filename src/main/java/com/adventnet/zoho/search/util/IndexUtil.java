/*
 * Static helpers for the indexing pipeline. They check field types and attributes against a
 * per-service cache, store index operations and mismatch, failure and lock records through the
 * persistence beans, and gather top-loaded account lists across scopes. The field checks form one
 * path: readServiceAttributes fills serviceAttributesMap at start, applyIdxConf walks a custom
 * index config and calls analyzeFieldTypeForMismatch for each typed field, and that method
 * accepts, records, throws, or stores a new packed entry through handleNewFieldAndTypePair. Custom
 * index config enablement is tracked in idxConfEnabledServiceModuleMap, filled from the database
 * and the framework config cache. The parallel account-listing methods run per-scope calls on a
 * shared pool and fall back to serial calls on any error.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.UniqueValueGeneration;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.admin.AdminPageParallelOperationCallsHandler;
import com.adventnet.zoho.search.analytics.QueueKafkaProducerUtil;
import com.adventnet.zoho.search.bean.AdminMgmtBean;
import com.adventnet.zoho.search.bean.FailedRowsMgmtBean;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.compressor.handler.CompressorClient;
import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.core.thread.ZSThreadPool;
import com.adventnet.zoho.search.index.FieldAttributeMismatchException;
import com.adventnet.zoho.search.index.deltaindex.DeltaIndexCleanupUtil;
import com.adventnet.zoho.search.index.helper.IndexEngineProcessUtil;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.plugin.IndexStatusNotifier;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.vector.VectorizerUtil;
import com.zoho.conf.Configuration;

import java.io.ByteArrayInputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.rowset.serial.SerialBlob;

import org.json.JSONObject;

public class IndexUtil {

    private static final Logger LOGGER = Logger.getLogger(IndexUtil.class.getName());
    /**
     * Maps service name to field name to a packed int from FieldAttributesBitPacker.encode, which
     * holds type, index preference, doc value, facet and analyzer type. readServiceAttributes
     * fills it at start, and getFieldVsTypeMapForService and handleNewFieldAndTypePair read and
     * extend it.
     */
    private static ConcurrentHashMap<String, ConcurrentHashMap<String, Integer>> serviceAttributesMap = new ConcurrentHashMap<String, ConcurrentHashMap<String, Integer>>();
    /**
     * Maps keys built by getKeyForCustomFileFieldEnabledServiceModule to module IDs. An entry
     * means the service-module pair is known to have custom index config enabled. It is a plain
     * HashMap that several static methods read and write.
     */
    private static HashMap<String, String> idxConfEnabledServiceModuleMap = new HashMap<String, String>();

    public static boolean isLockAccountOnFieldMismatch = true;
    /**
     * Passed to SearchGridUtil.getLogMessageString when failed rows are logged.
     */
    public static boolean isAllLogValuesNeeded = false;
    
    /**
     * Shared pool for the parallel per-scope calls in getIndexStageTopLoadedAccounts and
     * getAccountsDetailsFromChangeCollector.
     */
    private static ZSThreadPool threadExecutors = ExecutorsManager.subscribe("IndexUtil");
    /**
     * Merges the enabled service-module entries read by the management bean into the local map.
     * Existing keys that are not in the result are kept.
     */
    public static void readIdxConfEnabledServiceModules() throws Exception {
	SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
	idxConfEnabledServiceModuleMap.putAll(sgMgmtBean.readIdxConfEnabledServiceModules());
    }


    /**
     * get the properties key for enabling custom idx conf - service-module which is stored in the cache
     * @param serviceName 
     * @param moduleId
     * @return
     */
    public static String getKeyForCustomFileFieldEnabledServiceModule(String serviceName, String moduleId) {
	// Example: service "svc" and module "12" give "custom_file_field_enabled_svc_12". The same key
	// is used in the local map and in the framework config cache.
	return "custom_file_field_enabled_" + serviceName+ "_" + moduleId;
    }    



    /**
     * gets the index config object from the service using the required params
     * @param serviceName like crm,usearch..
     * @param storeName
     * @param moduleId
     * @return
     * @throws Exception 
     */
    public static JSONObject getIndexConfigObjectFromService(String serviceName, String storeName, String moduleId) throws Exception{
	// Operation name sent to the service adapter, which returns the index config for the given
	// service, store and module.
	String operationType = "get_idx_conf";

	JSONObject fieldsForIdxConf = new JSONObject();
	fieldsForIdxConf.put("service_name", serviceName);
	fieldsForIdxConf.put("store_name", storeName);
	fieldsForIdxConf.put("module_id", moduleId);

	try{

	    ///***** Framing the request params *****///
	    String fieldsEncodeStr = URLEncoder.encode(fieldsForIdxConf.toString(), SearchGridUtil.ENCONDING);
	    HashMap<String,String> paramMap = new HashMap<String,String>();
	    paramMap.put("fields",fieldsEncodeStr);

	    ///***** making a call for get_idx_conf operation in the required service adapter *****///	    
	    SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean","searchdb");
	    HttpResponseHolder httpResponseHolder = sgMgmtBean.doOperationInService(serviceName, operationType, paramMap, storeName);	


	    ///***** handling the response - throwing the exception if the response code is not 200 and decoding the JSON string to a JSON Obj *****///
	    int responseCode = httpResponseHolder.getResponseCode(); // if the responseCode obtained is other than 200, exception is thrown

	    // Any status other than 200 fails. The catch below rethrows this exception, and any other
	    // error in the block such as invalid JSON, wrapped with the service and module.
	    if(responseCode != 200){
		throw new Exception("Getting idxconf object from service got FAILED. response code obtained during getIndexConfigObject is = " + responseCode);
	    }

	    String jsonString = httpResponseHolder.getResJSONStr();
	    LOGGER.log(Level.FINER, "json object in tojson is {0}", jsonString);

	    LOGGER.log(Level.FINER, "  jsonString : {0}", jsonString);
	    String decodedJSONString = URLDecoder.decode(jsonString, SearchGridUtil.ENCONDING);
	    LOGGER.log(Level.FINER, "  decodedJSONString : {0}", decodedJSONString);

	    JSONObject jsonObj = new JSONObject(decodedJSONString);
	    return jsonObj;

	}catch(Exception e){
	    throw new Exception("Unable to get idxconf object from service = " + serviceName +",  for the module = " +  moduleId , e);
	}
    }

    /**
     * check if field type or the other field attributes have changed.
     * @param fieldName
     * @param fieldtype
     * @param moduleId
     * @param storeName
     * @throws Exception 
     */
    public static void analyzeFieldTypeForMismatch(String serviceName,String fieldName, String fieldValue, int fieldType, String moduleId, String storeName, String uniqueLuceneId, int indexPreference, int docValue, int facet, int analyzer_type, boolean isValidateOtherAttributes) throws Exception {
	// A field seen for the first time in this service skips all checks and is stored by
	// handleNewFieldAndTypePair. A known field is compared against its cached packed value.
	if (getFieldVsTypeMapForService(serviceName).containsKey(fieldName)) {
	    int encodedValue =  getFieldVsTypeMapForService(serviceName).get(fieldName);
	    // decode returns an array indexed by the Attributes ordinals, so each old value is read at
	    // its enum position.
	    int[] decode = FieldAttributesBitPacker.decode(encodedValue);
	    int oldFieldType = decode[FieldAttributesBitPacker.Attributes.DATATYPE.ordinal()];
	    if (fieldType != oldFieldType) {
		// These two returns end the whole check, so the other attributes are not compared either.
		// A type of 9 on either side returns here. Example: cached type 0 and incoming 5 returns
		// at the next line, with nothing recorded or thrown.
		if (oldFieldType == 9 || fieldType == 9) return;
		if ((fieldType == 5 && oldFieldType == 0) || (oldFieldType == 5 && fieldType == 0)) return;
		String message = "MismatchInfo: " + "Service:" +  serviceName +" Field:" + fieldName + " fieldValue:" + fieldValue + " Old Field: "+ oldFieldType +  " New Field:" + fieldType + " ModuleId:" + moduleId +" StoreName:" + storeName + " DOCUMENT_ID:" + uniqueLuceneId;
		// Per-service switch, default true. When on, the mismatch is recorded and
		// FieldAttributeMismatchException stops the caller. When off, the mismatch is logged and
		// recorded, and checking goes on to the other attributes.
		boolean isLockAccountOnFieldMismatchForService = Boolean.parseBoolean(SearchGridUtil.getConfValue("is-lock-account-on-field-mismatch-for-"+serviceName,"true"));
		if(isLockAccountOnFieldMismatchForService){
		    // Recording happens before the throw. checkAndAddInFieldMismatchTable logs its own
		    // failures instead of throwing them, so the exception below is still raised.
		    checkAndAddInFieldMismatchTable(serviceName, fieldName, fieldValue, oldFieldType, fieldType, moduleId, storeName, uniqueLuceneId);
		    throw new FieldAttributeMismatchException(message, fieldName, fieldValue, ""+oldFieldType, ""+fieldType, moduleId);
		}
		else{
		    LOGGER.log(Level.SEVERE, message);
		    checkAndAddInFieldMismatchTable(serviceName, fieldName, fieldValue, oldFieldType, fieldType, moduleId, storeName, uniqueLuceneId);
		}
	    }
	    // Other attributes are compared only when the per-service validation flag read in
	    // applyIdxConf is on. When the flag is off, applyFieldObjectMeta passes -1 for all of
	    // them.
	    if (isValidateOtherAttributes) {
		List<String> lockAttributesList = Collections.EMPTY_LIST;
		// A comma-separated list of lower-case attribute names, for example "facet,analyzer_type".
		// The default "-1" leaves the list empty, so every attribute mismatch is only logged.
		String accountLockAttributes = SearchGridUtil.getConfValue("account-lock-mismatch-attributes-"+serviceName, "-1");
		if (!accountLockAttributes.equals("-1")) {
		    lockAttributesList = Arrays.asList(accountLockAttributes.split(","));
		}
		int oldIndexPref = decode[FieldAttributesBitPacker.Attributes.INDEX_PREFERENCE.ordinal()];
		int oldDocvalue = decode[FieldAttributesBitPacker.Attributes.DOCVALUE_FOR_L9.ordinal()];
		int oldFacetVal = decode[FieldAttributesBitPacker.Attributes.FACET.ordinal()];
		int oldAnalyzerType = decode[FieldAttributesBitPacker.Attributes.ANALYZER_TYPE.ordinal()];
		// Each call throws on a locked mismatch, so the attributes after it in this order are not
		// checked.
		checkAndHandleMismatch(oldIndexPref, indexPreference, FieldAttributesBitPacker.Attributes.INDEX_PREFERENCE, serviceName, fieldName, fieldValue, moduleId, storeName, uniqueLuceneId, lockAttributesList);
		checkAndHandleMismatch(oldDocvalue, docValue, FieldAttributesBitPacker.Attributes.DOCVALUE_FOR_L9, serviceName, fieldName, fieldValue, moduleId, storeName, uniqueLuceneId, lockAttributesList);
		checkAndHandleMismatch(oldFacetVal, facet, FieldAttributesBitPacker.Attributes.FACET, serviceName, fieldName, fieldValue, moduleId, storeName, uniqueLuceneId, lockAttributesList);
		checkAndHandleMismatch(oldAnalyzerType, analyzer_type, FieldAttributesBitPacker.Attributes.ANALYZER_TYPE, serviceName, fieldName, fieldValue, moduleId, storeName, uniqueLuceneId, lockAttributesList);
		// An old value of -1 means the attribute was never stored; if a value now arrives, the row
		// and cache are refreshed. Example: cached facet -1 and incoming facet 0 triggers the
		// update. Cached 0 and incoming 1 goes only through the mismatch check above.
		if (oldIndexPref == -1 && indexPreference != -1 || oldDocvalue == -1 && docValue != -1 || oldFacetVal == -1 && facet != -1 || (oldAnalyzerType == -1 && analyzer_type != -1)) {
		    handleNewFieldAndTypePair(serviceName, fieldName, fieldType, indexPreference, docValue, facet, analyzer_type);
		}
	    }
	} 
	else {
	    handleNewFieldAndTypePair(serviceName, fieldName, fieldType, indexPreference, docValue, facet, analyzer_type);
	}

    }

    /**
     * Compares one attribute, and an old value of -1 never counts as a mismatch. A mismatch is
     * always logged at SEVERE. It is recorded and thrown only when the attribute's lower-cased
     * enum name is in the lock list, for example "facet" for FACET.
     */
    private static void checkAndHandleMismatch(int oldValue, int newValue, FieldAttributesBitPacker.Attributes attributeName, String serviceName, String fieldName, String fieldValue, String moduleId, String storeName, String uniqueLuceneId, List<String> lockAttributesList) throws Exception {
	if (oldValue != -1 && oldValue != newValue) {
	    boolean isLocked = lockAttributesList.contains(attributeName.name().toLowerCase());
	    String message = "" + attributeName + " MismatchInfo: " + "Service:" + serviceName + " Field:" + fieldName + " fieldValue:" + fieldValue + " Old " + attributeName + ": " + oldValue + " New " + attributeName + ": " + newValue + " ModuleId:" + moduleId + " StoreName:" + storeName + " DOCUMENT_ID:" + uniqueLuceneId;
	    LOGGER.log(Level.SEVERE, message);
	    if (isLocked) {
		checkAndAddNewRecordInFieldAttributeTable(serviceName, fieldName, fieldValue, oldValue, newValue, moduleId, uniqueLuceneId, storeName, attributeName.name());
		throw new FieldAttributeMismatchException(message);
	    }
	}
    }

    /**
     * Inserts or updates the field's row in ServiceFieldTypes, then refreshes the cache entry. Any
     * failure is logged and swallowed and the cache is left unchanged, so callers carry on without
     * knowing the write failed.
     */
    private static void handleNewFieldAndTypePair(String serviceName, String fieldName, int fieldType, int indexPreference, int docValue, int facet, int analyzer_type) {
	try {
	    SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("ServiceFieldTypes"));
	    selectQuery.addSelectColumn(new Column("ServiceFieldTypes", "*"));
	    Criteria criteria = new Criteria(new Column("ServiceFieldTypes", "SERVICE_NAME"), serviceName, 0, false);
	    criteria = criteria.and(new Column("ServiceFieldTypes", "FIELD_NAME"), fieldName, 0, false);
	    selectQuery.setCriteria(criteria);
	    Persistence persistence1 = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
	    DataObject dataObj = persistence1.get(selectQuery);
	    // No stored row: all five attributes are inserted as passed, including the incoming field
	    // type.
	    if (dataObj.isEmpty()) {
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		DataObject data = persistence.constructDataObject();
		Row rw = new Row("ServiceFieldTypes");
		rw.set("SERVICE_NAME", serviceName);
		rw.set("FIELD_NAME", fieldName);
		rw.set("FIELD_TYPE", fieldType);
		rw.set("INDEX_PREFERENCE", indexPreference);
		rw.set("DOCVALUE_FOR_L9", docValue);
		rw.set("FACET", facet);
		rw.set("ANALYZER_TYPE", analyzer_type);
		data.addRow(rw);
		persistence.add(data);
		LOGGER.log(Level.INFO, "New field type inserted to DB ,{0},{1},{2}", new Object[]{serviceName, fieldName, fieldType});
	    } else {
		Row firstRow = dataObj.getFirstRow("ServiceFieldTypes");
		// An existing row keeps its stored FIELD_TYPE, and only the other four attributes are
		// overwritten. The stored type is also the one packed into the cache below. Example:
		// stored type 0 and passed type 5 give a cache entry with type 0.
		fieldType = ((Integer) firstRow.get("FIELD_TYPE")).intValue();
		firstRow.set("INDEX_PREFERENCE", indexPreference);
		firstRow.set("DOCVALUE_FOR_L9", docValue);
		firstRow.set("FACET", facet);
		firstRow.set("ANALYZER_TYPE", analyzer_type);
		dataObj.updateRow(firstRow);
		persistence1.update(dataObj);
		LOGGER.log(Level.INFO, "Other attributes updated to DB ,{0},{1},{2},{3},{4},{5}", new Object[]{serviceName, fieldName, indexPreference, docValue, facet, analyzer_type});
	    }
	    // The cache is written only after the database write succeeds; an exception skips this
	    // line.
	    int encodedValue = FieldAttributesBitPacker.encode(fieldType, indexPreference, docValue, facet, analyzer_type);
	    getFieldVsTypeMapForService(serviceName).put(fieldName, encodedValue);
	} catch (Exception e) {
	    LOGGER.log(Level.SEVERE, "Exception thrown while adding into ServiceFieldType table", e);
	}
    }
    
    /**
     * Records a data type mismatch for a service and field. Failures are logged, not thrown, so
     * the caller's choice to throw or continue does not depend on this write.
     */
    public static void checkAndAddInFieldMismatchTable(String serviceName, String fieldName, String fieldValue, int oldValue, int newValue, String moduleId, String storeName, String uniqueLuceneId) throws Exception {
	try {
	    long start = System.currentTimeMillis();	
	    SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("FieldMismatchRecords"));
	    selectQuery.addSelectColumn(new Column("FieldMismatchRecords", "*"));
	    Criteria criteria = new Criteria(new Column("FieldMismatchRecords", "SERVICE_NAME"), serviceName, 0, false);
	    criteria = criteria.and(new Column("FieldMismatchRecords", "FIELD_NAME"), fieldName, 0, false);
	    selectQuery.setCriteria(criteria);
	    Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
	    DataObject dataObj = persistence.get(selectQuery);
	    // start is reused to hold the elapsed query time in milliseconds for the stats call.
	    start = System.currentTimeMillis() - start;
	    DataCollectionUtil.mifetchFieldMisMatchStats(serviceName,start);
	    // First mismatch for the field: the record goes to FieldAttributeMismatchRecords with the
	    // attribute name DATATYPE, and that method also sends the notification mail.
	    if (dataObj.isEmpty()) {
		checkAndAddNewRecordInFieldAttributeTable(serviceName, fieldName, fieldValue, oldValue, newValue, moduleId, uniqueLuceneId, storeName, FieldAttributesBitPacker.Attributes.DATATYPE.name());
	    } else {
		Row firstRow = dataObj.getFirstRow("FieldMismatchRecords");
		// Existing record: a new row is formed from the old one, then the old row is deleted and
		// the new one added, in that order.
		Row rw = SearchGridUtil.checkAndFormNewRowObj(firstRow);

		persistence.delete(firstRow);
		DataObject dataObject = persistence.constructDataObject();
		dataObject.addRow(rw);
		persistence.add(dataObject);

		LOGGER.log(Level.INFO, "Entry present for old fieldTable servicename {0},fieldname {1}", new Object[]{serviceName, fieldName});
	    }
	} catch (Exception e) {
	    LOGGER.log(Level.SEVERE, "Exception thrown while adding into FieldMismatchRecords table", e);
	}
    }

    /**
     * Inserts one mismatch record per service, field and attribute name. Only on that first insert
     * does it log and mail an HTML report; later calls for the same triple only log at INFO. Query
     * and insert failures are thrown to the caller, unlike in checkAndAddInFieldMismatchTable.
     */
    private static void checkAndAddNewRecordInFieldAttributeTable(String serviceName, String fieldName, String fieldValue, int oldValue, int newValue, String moduleId, String uniqueLuceneId, String storeName, String attributeName) throws Exception {
	long start = System.currentTimeMillis();
	SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("FieldAttributeMismatchRecords"));
	selectQuery.addSelectColumn(new Column("FieldAttributeMismatchRecords", "*"));
	Criteria criteria = new Criteria(new Column("FieldAttributeMismatchRecords", "SERVICE_NAME"), serviceName, 0, false);
	criteria = criteria.and(new Column("FieldAttributeMismatchRecords", "FIELD_NAME"), fieldName, 0, false);
	
	criteria = criteria.and(new Column("FieldAttributeMismatchRecords", "ATTRIBUTE_NAME"), attributeName, 0, false);
	selectQuery.setCriteria(criteria);
	Persistence persistence1 = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
	DataObject dataObj = persistence1.get(selectQuery);
	start = System.currentTimeMillis() - start;
	DataCollectionUtil.mifetchFieldMisMatchStats(serviceName,start);
	if (dataObj.isEmpty()) {
	    start = System.currentTimeMillis();
	    DataObject data = persistence1.constructDataObject();
	    // The same millisecond value is stored in TIME and shown in the mail both as raw millis
	    // and in formatted form.
	    long time = System.currentTimeMillis();
	    Row rw = new Row("FieldAttributeMismatchRecords");
	    rw.set("SERVICE_NAME", serviceName);
	    rw.set("FIELD_NAME", fieldName);
	    rw.set("FIELD_VALUE", fieldValue);
	    rw.set("OLD_VALUE", oldValue);
	    rw.set("NEW_VALUE", newValue);
	    rw.set("MODULE_ID", moduleId);
	    rw.set("ATTRIBUTE_NAME", attributeName);
	    rw.set("STORE_NAME", storeName);
	    rw.set("DOCUMENT_ID", uniqueLuceneId);
	    rw.set("TIME", time);
	    data.addRow(rw);
	    persistence1.add(data);
	    start = System.currentTimeMillis() - start;
	    DataCollectionUtil.miInsertFieldMisMatchStats(serviceName,start);

	    DateFormat sdfDate = new SimpleDateFormat("HH:mm:ss.SSS MMM dd yyyy z");
	    StringBuilder message = new StringBuilder("Hi Team,<br/><br/> Field Attribute[" + attributeName + "] Mismatch exception have been occured while indexing. ");
	    // Equal old and new values produce the skipped-field wording, with the value shown as
	    // FieldType. Different values show both the old and the new value.
	    if(oldValue == newValue){
		message.append("We have indexed the records by skipping this field. <br/><br/> <b>Note: This will directly affect end users as they will not able to search using this data. Please fix and reindex this account as early as possible.<br/></b><br/> Document details: <br/> <br/>  ");
		// The field value comes from indexed data and goes into an HTML mail body, so it is
		// HTML-encoded. The other parts are inserted as they are.
		message.append("ServiceName: " + serviceName + "<br/> FieldName: " + fieldName + "<br/> FieldValue: " + IAMEncoder.encodeHTML(fieldValue));
		message.append("<br/> FieldType: " + newValue);
	    }
	    else{
		message.append("<br/> Document details: <br/> <br/>");
		message.append("ServiceName: " + serviceName + "<br/> FieldName: " + fieldName + "<br/> FieldValue: " + IAMEncoder.encodeHTML(fieldValue));
		message.append("<br/> OldValue: "+oldValue +"<br/> NewValue: " +newValue);
	    }
		
	    message.append("<br/> ModuleId:" + moduleId + "<br/> StoreName:" + storeName + "<br/> Sample doc id: " + uniqueLuceneId + "<br/> Time: " + time + "( " + sdfDate.format(new Date(time)).toString() + " )");


	    LOGGER.log(Level.SEVERE, message.toString());
	    LOGGER.log(Level.INFO, "New field Attribute mismatch log inserted to DB {0}", message);
	    String errorMailId = SearchGridUtil.getSearchSystemProperty("ERROR_NOTIFY_EMAIL");
	    // The service-specific address defaults to the general one, so with no override the
	    // general address appears twice in the recipient list.
	    String serviceErrorMailId = SearchGridUtil.getConfValue(serviceName+"-error-mailid", errorMailId);
	    String errorMailsToNotify =  errorMailId + ","+serviceErrorMailId;
	    String subjectContext = "Field Attribute[" + attributeName + "] Mismatch";
	    MailUtil.sendEmail(errorMailsToNotify, "Field Attribute Mismatch Occurred", message.toString(), subjectContext);
	} else {
	    LOGGER.log(Level.INFO, "Entry present for new fieldAttributeMisMatch servicename {0},fieldname {1}", new Object[]{serviceName, fieldName, attributeName});
	}
    }

   
    
    /**
     * Adds the separate database scope when index overload offloading is on, so offloaded accounts
     * are included. Results are concatenated per scope, not merged or sorted.
     */
    public static ArrayList<JSONObject> getIndexTopLoadedAccounts(String serviceName, String beanType, int accountsLimit, int changesLimit) throws Exception {
        ArrayList<String> scopeList = ServiceQueueUtil.getScopeList(serviceName,null);
        if(OffloadAccountsInfo.isIndexOverloadEnabled(serviceName)){
            scopeList.add(OffloadAccountsInfo.SEPARATEDB);
        }
        return getIndexTopLoadedAccounts(serviceName, scopeList, beanType, accountsLimit, changesLimit);
    }
    
    /**
     * Uses only the scopes read from the database, without the separate offload scope.
     */
    public static ArrayList<JSONObject> getIndexTopLoadedAccountsInCurrGrp(String serviceName, String beanType, int accountsLimit, int changesLimit) throws Exception {
	ArrayList<String> scopeList = ServiceQueueUtil.getScopeListFromDB(serviceName);
	return getIndexTopLoadedAccounts(serviceName, scopeList, beanType, accountsLimit, changesLimit);
    }
    
    /**
     * Looks up the named IndexBean in each scope in list order and appends its results. An
     * exception from any scope aborts the whole call.
     */
    private static ArrayList<JSONObject> getIndexTopLoadedAccounts(String serviceName, ArrayList<String> scopeList, String beanType, int accountsLimit, int changesLimit) throws Exception {
        ArrayList<JSONObject> accountsCollected = new ArrayList<JSONObject>();

        for(int i=0;i<scopeList.size();i++){
            IndexBean indexBean = (IndexBean) BeanUtil.lookup(beanType, scopeList.get(i));
            accountsCollected.addAll(indexBean.getTopLoadedAccounts(serviceName, accountsLimit, changesLimit));
        }
        return accountsCollected;
    }    
    

    /**
     * Same per-scope collection as getIndexTopLoadedAccounts, but it uses the delay query with a
     * time argument, over scopes read from the database.
     */
    public static ArrayList<JSONObject> getIndexDelayTopLoadedAccounts(String serviceName,String beanType, int accountsLimit, long time) throws Exception {
	ArrayList<String> scopeList = ServiceQueueUtil.getScopeListFromDB(serviceName);
        ArrayList<JSONObject> accountsCollected = new ArrayList<JSONObject>();

        for(int i=0;i<scopeList.size();i++){
            IndexBean indexBean = (IndexBean) BeanUtil.lookup(beanType, scopeList.get(i));
            accountsCollected.addAll(indexBean.getIndexDelayTopLoadedAccounts(serviceName, accountsLimit, time));
        }
        return accountsCollected;
    }

    /**
     * Delegates with no fixed scope, so the scope comes from the store name or all scopes are
     * used.
     */
    public static ArrayList<JSONObject> getAccountDetailsFromChangeCollector(String serviceName, String storeNameKey, int limitForService, int noOfAccounts, String storenameValueToSearch) throws Exception {
	return getAccountDetailsFromChangeCollector(serviceName, storeNameKey, limitForService, noOfAccounts, storenameValueToSearch,null);
    }
    
    public static ArrayList<JSONObject> getAccountDetailsFromChangeCollector(String serviceName, String storeNameKey, int limitForService, int noOfAccounts, String storenameValueToSearch , String scopeName) throws Exception {
        ArrayList<JSONObject> collectedAccnts = new ArrayList<JSONObject>();
        // Scope choice, first match wins: an explicit scope, else the scope that owns the
        // non-blank store name, else every scope of the service. Example: scopeName null and store
        // " " uses every scope, because a blank store is ignored.
        ArrayList<String> scopeList = new ArrayList<>();
        if(scopeName != null) {
            scopeList.add(scopeName);
        }
        else if(storenameValueToSearch != null && !storenameValueToSearch.trim().equals("")) {
            scopeList.add(ServiceQueueUtil.getScope(serviceName, storenameValueToSearch));
        }
        else {
            scopeList = ServiceQueueUtil.getScopeList(serviceName,null);
        }        

        for(int i=0;i<scopeList.size();i++){
            AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", scopeList.get(i));
            collectedAccnts.addAll(adminMgmtBean.getAccountDetailsFromChangeCollector(serviceName, storenameValueToSearch, limitForService, noOfAccounts, storeNameKey));
        }
        return collectedAccnts;
    }

    /**
     * Reads only the "searchdb" scope, unlike the other account listings.
     */
    public static ArrayList getTopOverloadedAccounts(String serviceName, int limitForService, int noOfAccount, String storeName) throws Exception {
        ArrayList<JSONObject> currAccount = new ArrayList<JSONObject>();
        AdminMgmtBean adminMgmtBean = (AdminMgmtBean) BeanUtil.lookup("AdminMgmtBean", "searchdb");
        currAccount.addAll(adminMgmtBean.getTopOverloadedAccounts(serviceName, limitForService, noOfAccount, storeName));    
        return currAccount;
    }

    /**
     * Instance method. Inserts one change into the service's index operations table in the scope
     * for its store, then asks the index engine to process that store. Errors are logged and
     * rethrown, so a failed insert skips the engine call.
     */
    public void addIndexOperations(String serviceName,HashMap<String,String> processedChangeList) throws Exception{
        LOGGER.log(Level.FINEST, "addToIndexOperations {0} ",new Object[]{serviceName});
        long currTime = System.currentTimeMillis();
        try{
	    /// get the index operation table name and create a Row and put the index data and store name in Row object
	    String tableName=SearchGridUtil.getIdxOprsTblName(serviceName);

	    String storeName = processedChangeList.get("STORE_NAME");

            ///*** add row object to the persistence ***///
            Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite",ServiceQueueUtil.getInsertScopeForStoreName(serviceName, storeName));
            DataObject data = persistence.constructDataObject();
            Row rw = new Row(tableName);
            rw.set("STORE_NAME", processedChangeList.get("STORE_NAME"));
            // Change time and received time are both set to the same start time.
            rw.set("CHANGE_TIME", currTime);
            rw.set("RECEIVED_TIME", currTime);
            // CHUNK_OP_TYPE must be present and numeric; otherwise parseInt throws and the change
            // is not stored.
            rw.set("CHUNK_OP_TYPE",Integer.parseInt(processedChangeList.get("CHUNK_OP_TYPE")));
            rw.set("MODULE_ID",processedChangeList.get("MODULE_ID"));
            Object changeDataObj = processedChangeList.get("CHANGE_DATA");
            if(changeDataObj != null){
                CompressorClient compressorClient = ZSComponent.getCompressorClient();
                // Change data is turned into a string and compressed. A config switch, default
                // true, decides whether the bytes are stored as a SerialBlob or as a stream over
                // the same bytes.
                byte[] compressedIndexObj = compressorClient.compress(""+changeDataObj); 
                boolean isBlob = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-serial-blob-for-change-data-in-db", "true"));
                if(isBlob){
                    SerialBlob blob = new SerialBlob(compressedIndexObj);
                    rw.set("CHANGE_DATA_BLOB",blob);
                }
                else{
                    ByteArrayInputStream inputStream = new ByteArrayInputStream(compressedIndexObj);
                    rw.set("CHANGE_DATA_BLOB", inputStream);
                }
            }
            else{
                rw.set("CHANGE_DATA_BLOB", null);
            }

            // Only docs-push-model services record the service name in BASE_SERVICE_NAME.
            if(SearchGridUtil.isDocsPushModelBasedService(serviceName)) {
                rw.set("BASE_SERVICE_NAME",serviceName);
            }

            data.addRow(rw);
            long start = System.currentTimeMillis();
	    persistence.add(data);

	    LOGGER.log(Level.FINE, "Time Taken for inserting records in db for service {0} is {1} ms ", new Object[]{serviceName, (System.currentTimeMillis() - start)});
            LOGGER.log(Level.INFO, "Time Taken for inserting records for indexing for service {0} is {1} ms ", new Object[]{serviceName, (System.currentTimeMillis() -currTime)});

	    // Runs only after the row is added, so the engine is asked to process the store once the
	    // new operation is stored.
	    IndexEngineProcessUtil.addDocToMainIndexForStoreName(serviceName, storeName);
        }catch(Exception e){
	    LOGGER.log(Level.SEVERE,"Exception while adding data to index operation table : {0} ", new Object[]{e.toString()});
	    throw e;
	}
    }

    /**
     * read the field name and its type during server start.
     * @throws Exception 
     */
    public static void readServiceAttributes() throws Exception{
	// Loads every ServiceFieldTypes row into serviceAttributesMap, packing the five attribute
	// columns into one int per field. Until this runs, every field looks new to
	// analyzeFieldTypeForMismatch and goes to handleNewFieldAndTypePair.
	SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("ServiceFieldTypes"));
	selectQuery.addSelectColumn(new Column("ServiceFieldTypes", "*"));
	Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
	DataObject dataObject = persistence.get(selectQuery);
	Iterator rowIter = dataObject.getRows("ServiceFieldTypes");

	while (rowIter.hasNext()) {
	    Row rowObj = (Row) rowIter.next();
	    String serviceName = rowObj.get("SERVICE_NAME").toString();
	    String fieldName = rowObj.get("FIELD_NAME").toString();
	    int fieldType = (Integer) rowObj.get("FIELD_TYPE");
	    int indexPreference = (Integer) rowObj.get("INDEX_PREFERENCE");
	    int facet = (Integer) rowObj.get("FACET");
	    int docValue = (Integer) rowObj.get("DOCVALUE_FOR_L9");
	    int analyzer_type = (Integer) rowObj.get("ANALYZER_TYPE");
	    int encodedValue = FieldAttributesBitPacker.encode(fieldType, indexPreference, docValue, facet, analyzer_type);
	    
	    if(!serviceAttributesMap.containsKey(serviceName)){
		serviceAttributesMap.put(serviceName, new ConcurrentHashMap<String, Integer>());
	    }
	    serviceAttributesMap.get(serviceName).put(fieldName, encodedValue);
	}
	LOGGER.log(Level.INFO, "Loading service field and types");
    }
    
    /**
     * Creates an empty map for an unseen service and returns the live map, so puts by callers
     * change the shared cache.
     */
    public static ConcurrentHashMap<String, Integer> getFieldVsTypeMapForService(String serviceName){
	if(!serviceAttributesMap.containsKey(serviceName)){
	    serviceAttributesMap.put(serviceName, new ConcurrentHashMap<String, Integer>());
	}
	return serviceAttributesMap.get(serviceName);
    }

    /**
     * Result: {"im":{"t":0,"i":1,"s":1,"ne":1,"af":1,"d":0,"f":0,"mvfn":0,"num_op":0}}, which is
     * the base field definition plus the fixed flags added here.
     */
    public static JSONObject getDefaultMetaForFSServices()
	    throws Exception {
	JSONObject defaultMetaForFSService = new JSONObject();
	JSONObject indexMeta = new JSONObject();
	indexMeta = getDefaultFSFieldDefinition();
	indexMeta.put("ne", 1);
	indexMeta.put("af", 1);
	indexMeta.put("d", 0);
	indexMeta.put("f", 0);
	indexMeta.put("mvfn", 0);
	indexMeta.put("num_op", 0);
	defaultMetaForFSService.put("im", indexMeta);
	return defaultMetaForFSService;
    }

    private static JSONObject getDefaultFSFieldDefinition() throws Exception {
	JSONObject indexMetaObject = new JSONObject();
	indexMetaObject.put("t", 0);
	indexMetaObject.put("i", 1);
	indexMetaObject.put("s", 1);
	return indexMetaObject;
    }

    /**
     * Adds lastEdited as "time" and createdDate as "cr_time", both as decimal strings, and a value
     * of -1 skips either one. The calendar year, month and day are only logged. Errors are logged
     * and not thrown.
     */
    public static void addTimeFields(long createdDate,
	    long lastEdited,HashMap indexMap) {

	try {
	    if (lastEdited != -1) {
		HashMap calendarMap = SearchGridUtil.getCalendarObjects(lastEdited);
		String yearStr = (String) calendarMap.get("year");
		String monthStr = (String) calendarMap.get("month");
		String dayStr = (String) calendarMap.get("day");

		LOGGER.log(Level.FINEST, "Adding time fields which is indexed for \n year as:::{0}\n month as:::{1}\n day as:::{2}",
			new Object[] { yearStr, monthStr, dayStr });

		indexMap.put("time", lastEdited + "");
	    }

	    if (createdDate != -1l) {
		indexMap.put("cr_time", createdDate + "");
	    }

	} catch (Exception e) {
	    LOGGER.log(Level.SEVERE,"Exception while adding time fields in the json ", e);
	}
    }

    //************************ exposes api for applying idxconf for each field of the json data **************************//

    /*****
     * This method applies the customIndexConfig for each field of the jsondata and fills the fieldsObject with the resulting details
     * @param serviceName
     * @param moduleId
     * @param fieldsObject
     * @param customIndexConfig
     * @param storeName
     * @throws Exception
     */
    public static void applyIdxConf(String serviceName,String moduleId, JSONObject fieldsObject, JSONObject customIndexConfig, String storeName, String uniqueLuceneId) throws Exception{

	// A null or empty config leaves fieldsObject untouched.
	if( customIndexConfig != null && customIndexConfig.length() > 0 ){
	    // Read once per call and passed for every field. When false, only the field type is
	    // checked.
	    boolean isValidateOtherAttributes = Boolean.parseBoolean(SearchGridUtil.getConfValue("is-validate-other-field-attributes-"+serviceName, "false"));
	    Iterator iter = customIndexConfig.keys();
	    while(iter.hasNext()){
		String fieldName  = (String)iter.next();
		// For a field already present, applyFieldObjectMeta edits its existing "im" object in
		// place, so the change shows up in fieldsObject without a put.
		if(fieldsObject.has(fieldName))  // already present in the field object, so we have to replace the index config of the field
		{
		    // when field Object already  contains the field
		    JSONObject currentField = fieldsObject.getJSONObject(fieldName);
		    JSONObject customIndexConfObj = customIndexConfig.getJSONObject(fieldName);
		    JSONObject defaultIndexConfObj = currentField.getJSONObject("im");
		    applyFieldObjectMeta(serviceName, moduleId, fieldName, defaultIndexConfObj, customIndexConfObj, storeName, uniqueLuceneId, isValidateOtherAttributes);
		}
		else  // when field does not exist in the json data, adding it in the field object
		{
		    //getting the user specified custom config from the customConfig
		    JSONObject customIndexConfObj = customIndexConfig.getJSONObject(fieldName);

		    // Absent field: a fresh meta object is built that holds only the custom t, i and s
		    // values, and it is added under the field name.
		    JSONObject fieldsObjectMeta = new JSONObject();

		    //getting the default config to place the user specified custom configs and passing it as a reference to place the custom configs
		    JSONObject defaultIndexConfObj = new JSONObject();
		    applyFieldObjectMeta(serviceName, moduleId, fieldName, defaultIndexConfObj, customIndexConfObj, storeName, uniqueLuceneId, isValidateOtherAttributes);

		    //adding all the idx_conf to the fields meta object
		    fieldsObjectMeta.put("im", defaultIndexConfObj);

		    //adding it to fieldsobject
		    fieldsObject.put(fieldName, fieldsObjectMeta);
		}
	    }
	}
    }


    /**
     * A "t" key triggers the type check before anything is copied, so a locked mismatch throws and
     * leaves defaultIndexConfObj without the new t, i and s. Only t, i and s are copied; the other
     * custom keys are read for validation only.
     */
    private static void applyFieldObjectMeta(String serviceName, String moduleId, String fieldName, JSONObject defaultIndexConfObj, JSONObject customIndexConfObj, String storeName, String uniqueLuceneId, boolean isValidateOtherAttributes) throws Exception {
	if(customIndexConfObj.has("t")){
	    // With validation on, missing keys take defaults: index preference 1, doc value 1 if "dl9"
	    // or "d" exists and 0 otherwise, facet 0, analyzer 0. With validation off, all four are
	    // -1. Example: {"t":5,"d":true} gives 1, 1, 0, 0.
	    int indexPreference = isValidateOtherAttributes ? customIndexConfObj.has("i") ? customIndexConfObj.getInt("i") : 1 : -1;
      int docValue = isValidateOtherAttributes ? (customIndexConfObj.has("dl9") || customIndexConfObj.has("d")) ? 1 : 0 : -1;
	    int facetValue = isValidateOtherAttributes ? customIndexConfObj.has("f") ? customIndexConfObj.getInt("f") : 0 : -1;
	    int analyzer_type = isValidateOtherAttributes ? customIndexConfObj.has("a") ? customIndexConfObj.getInt("a") : 0 : -1; 
	    // The field value is passed as null, because this path has only the config and no document
	    // data.
	    analyzeFieldTypeForMismatch(serviceName, fieldName,null,customIndexConfObj.getInt("t"),moduleId,storeName, uniqueLuceneId, indexPreference, docValue, facetValue, analyzer_type, isValidateOtherAttributes);
	    defaultIndexConfObj.put("t", customIndexConfObj.get("t"));
	}
	if(customIndexConfObj.has("i")){
	    defaultIndexConfObj.put("i", customIndexConfObj.get("i"));
	}
	if(customIndexConfObj.has("s")){
	    defaultIndexConfObj.put("s", customIndexConfObj.get("s"));
	}
    }

    /**
     * add the row in the DB for storing the enabled service modules for custom idx conf
     * @param serviceName
     * @param moduleId
     * @throws Exception
     */
    public static void updateIdxConfEnabledServiceModule(String serviceName,String moduleId) throws Exception{
	// Check order is the local map, then the framework config cache, then the management bean.
	// Each hit stops the search, and the first two need no database write.
	String serviceModule = getKeyForCustomFileFieldEnabledServiceModule(serviceName,moduleId);

	if(idxConfEnabledServiceModuleMap.containsKey(serviceModule)){
	    return;
	}
	else
	{
	    // A value in the config cache means the pair is already registered, so only the local map
	    // is updated.
	    String memCacheIdxConfPropVal = FrameworkRedisUtil.getValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, serviceModule);
	    if(memCacheIdxConfPropVal != null){
		idxConfEnabledServiceModuleMap.put(serviceModule, moduleId);
	    }
	    else{
		///***** add to framework properties *****///
		addInIdxConfEnabledServiceModuleTable(serviceName,moduleId,serviceModule);
	    }
	}
    }


    /**
     * add the service module in the properties with the key stating that the service is enabled for custom idx conf
     * @param serviceName
     * @param moduleId
     * @param propName
     * @throws Exception
     */
    private static void addInIdxConfEnabledServiceModuleTable(String serviceName,String moduleId,String propName) throws Exception{

	// The bean adds the row and returns entries, which are merged into the local map.
	SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean","searchdb");
	idxConfEnabledServiceModuleMap.putAll(sgMgmtBean.addInIdxConfEnabledServiceModuleTable(serviceName, moduleId, propName));
    }

    /**
     * checks whether there is idx conf enabled for the service or module
     * @param serviceName
     * @param moduleId
     * @return
     * @throws Exception
     */
    public static Boolean isCustomFileFieldEnabledServiceModule(String serviceName,String moduleId) throws Exception{
	// Same lookup as updateIdxConfEnabledServiceModule, but it never registers the pair. A cache
	// hit is remembered locally, so later calls skip the cache.
	String serviceModule = getKeyForCustomFileFieldEnabledServiceModule(serviceName, moduleId);

	if (idxConfEnabledServiceModuleMap.containsKey(serviceModule)) {
	    return true;
	}
	else{
	    String memCachePropVal = FrameworkRedisUtil.getValue(FrameworkRedisUtil.FrameWorkGroups.CONFIG, serviceModule);
	    if(memCachePropVal != null){
		idxConfEnabledServiceModuleMap.put(serviceModule, moduleId);
		return true;
	    }
	}
	return false;
    }

    /**
     * get whether the service and module has data fields which contains file categorized data.
     * @param serviceName
     * @param moduleId
     * @return
     * @throws Exception
     */
    public static boolean isFileInvolvedServiceModule(String serviceName, String moduleId, String storeName) throws Exception
    {
	// Services on the IMAP grid are never file-involved. Otherwise the result is true if any of
	// these holds: file fields exist for the service category, store and module; vectorization is
	// needed for the store in a vector module; or custom index config is enabled. The last check
	// runs only when the earlier ones are false.
	boolean isImapGrid = SearchGridUtil.isImapGridService(serviceName);
	HashMap fileFieldMap = FieldUtil.getServiceFileFieldMap(SearchGridUtil.getServiceCategoryName(serviceName), storeName, moduleId);
	boolean isVectorInvolvedServiceModule = VectorizerUtil.isVectorInvolvedServiceModule(serviceName, moduleId);
	boolean isVectorizationRequired = false;
	if(isVectorInvolvedServiceModule){
	    isVectorizationRequired = SearchGridUtil.isVectorizationRequiredForStoreName(serviceName, storeName);
	}

	return !isImapGrid && (!fileFieldMap.isEmpty() || isVectorizationRequired  || isCustomFileFieldEnabledServiceModule(serviceName, moduleId) );

    }

    /**
     * Joins one condition per primary key column with AND, using each column's value from
     * changeValMap. Example: {"A","B"} gives A=map.A AND B=map.B. An empty array returns null.
     */
    public static Criteria applyPKColumnsCriteria(String[] pkCols, HashMap changeValMap, String tableName) throws Exception{
      Criteria delChangeCollCriteria = null;
      for(int i = 0; i< pkCols.length; i++){
	if(delChangeCollCriteria == null){
	  delChangeCollCriteria = new Criteria (new Column(tableName, pkCols[i]), changeValMap.get(pkCols[i]), 0);
	}
	else{
	  delChangeCollCriteria = delChangeCollCriteria.and(new Column(tableName, pkCols[i]), changeValMap.get(pkCols[i]), 0);
	}
      }
      return delChangeCollCriteria;
    }

    /**
     * Builds a row holding only the table's columns that have a value; missing keys, null and the
     * string "null" are skipped. Each value is converted by getValueForColumn. A conversion error
     * is logged with the column and rethrown.
     */
    public static Row addValuestoTable(String tableName,HashMap valueMap) throws Exception{
      TableDefinition tabDef = DBUtil.getTableDefination(tableName,"zohosearch");
      ArrayList<String> columnNamesListObj = (ArrayList)tabDef.getColumnNames();
      Iterator iter = columnNamesListObj.iterator();
      Row row = new Row(tableName);
      while(iter.hasNext()){
	String column = ""+iter.next();

	if(valueMap.containsKey(column) && !"null".equals(valueMap.get(column)) && (valueMap.get(column) != null)){
	  try{
	    Object valForCol = getValueForColumn(tabDef, column,valueMap.get(column));
	    row.set(column,valForCol);
	  }catch(Exception e){
	    LOGGER.log(Level.INFO,"issue in addValuestoTable {0} with extension {1}", new Object[]{column,valueMap});
	    throw e;
	  }
	}
      }
      return row;
    }

    /**
     * Converts through the value's string form according to the column's declared SQL type.
     * Example: BIGINT "42" gives 42L and BOOLEAN "yes" gives false; DATE needs yyyy-mm-dd and
     * TIMESTAMP needs yyyy-mm-dd hh:mm:ss. Blob, clob and unknown types are returned unchanged.
     * Parse errors are thrown.
     */
    public static Object getValueForColumn(TableDefinition tabDef, String columnName, Object columnValue){
      String columnType = tabDef.getColumnType(columnName);
      if(columnType.equals("BIGINT")){
	return Long.parseLong(""+columnValue);
      }
      else if(columnType.equals("BOOLEAN")){
	return Boolean.parseBoolean(""+columnValue);
      }
      else if(columnType.equals("CHAR") || columnType.equals("NCHAR") || columnType.equals("SCHAR")){
	return ""+columnValue;
      }
      else if(columnType.equals("DOUBLE")){
	return Double.parseDouble(""+columnValue);
      }
      else if(columnType.equals("INTEGER") || columnType.equals("TINYINT")){
	return Integer.parseInt(""+columnValue);
      }
      else if(columnType.equals("FLOAT")){
	return Float.parseFloat(""+columnValue);
      }
      else if(columnType.equals("DECIMAL")){
	return new BigDecimal(""+columnValue);
      }
      else if(columnType.equals("DATE")){
	return java.sql.Date.valueOf(""+columnValue);
      }
      else if(columnType.equals("TIME")){
	return java.sql.Time.valueOf(""+columnValue);
      }
      else if(columnType.equals("TIMESTAMP") || columnType.equals("DATETIME")){
	return java.sql.Timestamp.valueOf(""+columnValue);
      }
      else if(columnType.equals("BLOB") || columnType.equals("SBLOB")){
	return columnValue;
      }
      else if(columnType.equals("CLOB")){
	return columnValue;
      }
      else{
	return columnValue;
      }
    }

    /**
     * Maps numeric change types to chunk operations; the known codes are 1 to 8, 12 to 18, 21 to
     * 23, 25, 40 and 44. Example: 13 gives BULK_INSERT, and 9 throws "Unknown Change Type 9".
     */
    public static SearchDFSConstants.CHUNK_OP_TYPE getChunkOpTypeForChangeType(int changeType) throws Exception{
      SearchDFSConstants.CHUNK_OP_TYPE chunkOpType = null;
      if(changeType == 1){
	chunkOpType = SearchDFSConstants.CHUNK_OP_TYPE.INSERT;
      }
      else if(changeType == 2){
	chunkOpType = SearchDFSConstants.CHUNK_OP_TYPE.UPDATE;
      }
      else if(changeType == 3){
	chunkOpType = SearchDFSConstants.CHUNK_OP_TYPE.DELETE;
      }
      else if(changeType == 4){
	chunkOpType = SearchDFSConstants.CHUNK_OP_TYPE.DELETE_ON_CRITERIA;
      }
      else if(changeType == 5){
	chunkOpType = SearchDFSConstants.CHUNK_OP_TYPE.UPDATE_ON_CRITERIA;
      }
      else if(changeType == 6){
	chunkOpType = SearchDFSConstants.CHUNK_OP_TYPE.INITIAL_SYNC_CONTENT_UPDATE;
      }
      else if(changeType == 7){
	chunkOpType = SearchDFSConstants.CHUNK_OP_TYPE.INITIAL_SYNC_META;
      }
      else if(changeType == 8){
	chunkOpType = SearchDFSConstants.CHUNK_OP_TYPE.REINDEX;
      }
      else if(changeType == 12){
	chunkOpType = SearchDFSConstants.CHUNK_OP_TYPE.DELETE_AND_ADD;
      }
      else if(changeType == 13){
	chunkOpType = SearchDFSConstants.CHUNK_OP_TYPE.BULK_INSERT;
      }
      else if(changeType == 14){
	chunkOpType = SearchDFSConstants.CHUNK_OP_TYPE.BULK_UPDATE;
      }
      else if(changeType == 15){
	chunkOpType = SearchDFSConstants.CHUNK_OP_TYPE.BULK_DELETE;
      }
      else if(changeType == 16){
	chunkOpType = SearchDFSConstants.CHUNK_OP_TYPE.INITIAL_SYNC;
      }
      else if(changeType == 17){
	chunkOpType = SearchDFSConstants.CHUNK_OP_TYPE.TRASH_INDEX;
      }
      else if(changeType == 18){
	chunkOpType = SearchDFSConstants.CHUNK_OP_TYPE.MODULE_REINDEX;
      }
      else if(changeType == 21){
	chunkOpType = SearchDFSConstants.CHUNK_OP_TYPE.GET_AND_ADD;
      }
      else if(changeType == 22){
	chunkOpType = SearchDFSConstants.CHUNK_OP_TYPE.PK_BASED_BULK_DELETE;
      }
      else if(changeType == 23){
	chunkOpType = SearchDFSConstants.CHUNK_OP_TYPE.REFRESH_INDEX;
      }
      else if(changeType == 40){
        chunkOpType = SearchDFSConstants.CHUNK_OP_TYPE.OFFLINE_APPEND_INDEX;
      }
      else if(changeType == 44){
        chunkOpType = SearchDFSConstants.CHUNK_OP_TYPE.CRITERIA_BASED_REINDEX;
      }
      else if(changeType == 25){
	chunkOpType = SearchDFSConstants.CHUNK_OP_TYPE.INDEXCOPY;
      }
      else{
	throw new Exception("Unknown Change Type "+changeType);
      }
      return chunkOpType;
    }

    /**
     * Collects file field to extension pairs into the given map and returns it. Removes IDX_CONF
     * from changeData, so the caller's object loses that key. The first pass covers IDX_CONF
     * fields with t 5 whose value is present; the second covers the service's file fields not yet
     * mapped, so IDX_CONF wins when both name a field.
     */
    public static HashMap getFileFieldvsExtensionMapFromChangeData(String serviceName,String storeName, String moduleId,JSONObject changeData, HashMap<String,String> fileFieldvsExtensionMap) throws Exception{
	JSONObject idxConfJson = new JSONObject();
	if(changeData.has("IDX_CONF")){
	    idxConfJson = (JSONObject)changeData.remove("IDX_CONF");
	}
	Iterator idxIter = idxConfJson.keys();
	
	// With format support off, every extension is accepted. With it on, only supported formats are
	// accepted, plus image formats when OCR extraction is enabled for the store.
	boolean is_file_format_supported_enabled = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName+"-file-format-support-enabled", "false"));
	
	while(idxIter.hasNext()){
	    String key = idxIter.next().toString();
	    JSONObject customConfig = idxConfJson.getJSONObject(key);
	    if(customConfig.has("t") && changeData.has(key) && customConfig.getInt("t") == 5)
	    {
	      String fileExtension = IndexUtil.getFileExtension(changeData.getString(key));
	      boolean isImage = SearchGridUtil.isSupportedImageFormat(fileExtension);
	      
	      if(is_file_format_supported_enabled){
		if(SearchGridUtil.isFileFormatSupported(fileExtension)){
		  fileFieldvsExtensionMap.put(key, fileExtension);
		}
		// Handling for Binary images
		else{
		  boolean imageExtractionEnable = OCRUtil.isImageExtractionEnable(serviceName, storeName, fileExtension);
		  if (isImage && imageExtractionEnable){
		    fileFieldvsExtensionMap.put(key, fileExtension);
		    LOGGER.log(Level.FINE, "Adding extn for image processing");
		  }
		  // Logged whenever the format is not in the supported list, including images that were
		  // accepted just above.
		  LOGGER.log(Level.INFO, "Unknown/Not supported file format for service {0} with extension {1}", new Object[] {serviceName, fileExtension});
		}
	      }
	      else{
		fileFieldvsExtensionMap.put(key, fileExtension);
	      }
	    }
	}
	// Second pass: the fields the service declares as file fields for this store and module.
	HashMap fileFieldsMap = FieldUtil.getServiceFileFieldMap(serviceName, storeName, moduleId);
	Iterator iterator = fileFieldsMap.keySet().iterator();	
	while(iterator.hasNext()){
	    String fileField = iterator.next().toString();
	    if(changeData.has(fileField) && !fileFieldvsExtensionMap.containsKey(fileField)){
	      String extension = IndexUtil.getFileExtension(changeData.getString(fileField));
	      boolean isImage = SearchGridUtil.isSupportedImageFormat(extension);
	      if(is_file_format_supported_enabled){
		if(SearchGridUtil.isFileFormatSupported(extension)){
		  fileFieldvsExtensionMap.put(fileField,extension);
		}
		else{
		  boolean imageExtractionEnable = OCRUtil.isImageExtractionEnable(serviceName, storeName, extension);
		  if (isImage && imageExtractionEnable){
		    fileFieldvsExtensionMap.put(fileField, extension);
		    LOGGER.log(Level.FINE, "Adding extn for image processing");
		  }
		  LOGGER.log(Level.INFO, "Unknown/Not supported file format for service {0} with extension {1}", new Object[] {serviceName, extension});
                }
              }
              else{
		fileFieldvsExtensionMap.put(fileField,extension);
	      }
	    }
	}
	return fileFieldvsExtensionMap;
    }

    /**
     * Returns an extension for each cached file field present in changeData. A null or empty cache
     * map gives an empty map.
     */
    public static HashMap<String,String> getCachedFileFieldListFromChangeData(String serviceName,String storeName, String moduleId, JSONObject changeData) throws Exception{
      HashMap cachedFileFieldMap = FieldUtil.getServiceCachedFileFieldMap(serviceName,moduleId,storeName);
      HashMap<String, String> cachedFileFieldVsExtensionMap = new HashMap<String, String>();
      if(cachedFileFieldMap != null && cachedFileFieldMap.size()>0){
	Iterator iterator = cachedFileFieldMap.keySet().iterator();
	while(iterator.hasNext()){
	  String fileFieldName = iterator.next().toString();
	  if(changeData.has(fileFieldName) && !cachedFileFieldVsExtensionMap.containsKey(fileFieldName)){
	    String extension = IndexUtil.getFileExtension(changeData.getString(fileFieldName));
	    cachedFileFieldVsExtensionMap.put(fileFieldName, extension);
	  }
	}
      }
      return cachedFileFieldVsExtensionMap;
    }

    /**
     * Returns the text after the last dot: "report.final.pdf" gives "pdf" and "notes." gives an
     * empty string. A name with no dot falls back to SearchGridConstants.htmlFormat.
     */
    private static String getFileExtension(String userSuppliedFileName){
      int lastIndexOfDot = userSuppliedFileName.lastIndexOf(".");
      if(lastIndexOfDot != -1){
	String fileExtension=userSuppliedFileName.substring(lastIndexOfDot+1);
	return fileExtension;
      }
      return SearchGridConstants.htmlFormat;
      
    }
    
    /**
     * Every value becomes its toString form: numbers as digits, nested objects as JSON text, and
     * JSON null as "null", which addValuestoTable treats as no value.
     */
    public static HashMap getMapFromJSONObj(JSONObject jsonObject) throws Exception{
      HashMap hashMap = new HashMap();
      Iterator keys = jsonObject.keys();
      while(keys.hasNext()){
	String key = ""+keys.next();
	String value = jsonObject.get(key).toString();
	hashMap.put(key, value);
      }
      return hashMap;
    }


    /**
     * The trash type picks what is removed. Type 0 or 2 deletes the store details and delta
     * cleanup info; type 0, or 3 with DR on, deletes the DR store details. The cache entries and
     * grid ID below are removed for every type, so type 1 removes only those. Database deletes
     * come first, so a failure there leaves the caches in place.
     */
    public static void cleanupStorenameDetails(String serviceName, String storeName, int trashType) throws Exception
    {
	Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
	
	if(trashType == 0 || trashType == 2)
	{
	    DeleteQuery deleteQueryForDFSStoreDetails = getDeleteQueryForDfsIndexStoreNameDetails(serviceName,storeName);
	    persistence.delete(deleteQueryForDFSStoreDetails);
	    DeltaIndexCleanupUtil.deleteFromDeltaIndexCleanupInfo(storeName, serviceName);
	}
	

	if(trashType == 0 || (trashType == 3 && SearchGridUtil.isDREnabled)){
	    DeleteQuery deleteQueryForDRDFSStoreDetails = getDeleteQueryForDRIndexStoreNameDetails(serviceName, storeName);
	    // The DR query builder returns null when DR is off, and then the delete is skipped.
	    if(deleteQueryForDRDFSStoreDetails != null)
	    {
		persistence.delete(deleteQueryForDRDFSStoreDetails);
	    }
	}

	//*********************** Modified Time in Redis *****************//
	StoreNameInfoRedisUtil.delKey(StoreNameInfoRedisUtil.StoreNameInfoGroups.MODIFIEDTIME_INFO, StoreNameInfoRedisUtil.getRedisStoreNameModifiedTimeKey(serviceName, storeName, false));

	//************************ for lucene versions in local cache and redis ***********************//
	LuceneVersionInfoRedisUtil.delete(serviceName, storeName);

	//****************** Deletion of the Grid ID ********************/
	MultiDFSGridConfigUtil.deleteGridID(serviceName, storeName);
    }

    private static DeleteQuery getDeleteQueryForDfsIndexStoreNameDetails(String serviceName, String storeName)
    {
	DeleteQuery deleteQuery = new DeleteQueryImpl("DFSIndexStoreNameDetails"); 
	Criteria criteria= new Criteria(new Column("DFSIndexStoreNameDetails","SERVICE_NAME"),serviceName, 0); 
	criteria=criteria.and(new Column("DFSIndexStoreNameDetails","STORE_NAME"),storeName, 0); 
	deleteQuery.setCriteria(criteria); 
	return deleteQuery;
    }
    
    private static DeleteQuery getDeleteQueryForDRIndexStoreNameDetails(String serviceName, String storeName)
    {
	if(SearchGridUtil.isDREnabled()){
	    DeleteQuery deleteQuery = new DeleteQueryImpl("DRIndexStoreNameDetails"); 
	    Criteria criteria= new Criteria(new Column("DRIndexStoreNameDetails","SERVICE_NAME"),serviceName, 0); 
	    criteria=criteria.and(new Column("DRIndexStoreNameDetails","STORE_NAME"),storeName, 0); 
	    deleteQuery.setCriteria(criteria); 
	    return deleteQuery;
	}
	else
	{
	    LOGGER.log(Level.INFO, "DR is not enabled");
	}
	return null;
    }
    
    /**
     * Finds the generator bound to the column's unique value generation. If the repository has
     * none yet, it initializes the module's generators once and looks again. Initialization
     * failures are logged and rethrown.
     */
    public static com.adventnet.db.persistence.SequenceGenerator getSequenceGenrator(String tableName, String moduleName,String columnName) throws Exception
    {
	TableDefinition tabDef = DBUtil.getTableDefination(tableName, moduleName);
	ColumnDefinition colDef = tabDef.getColumnDefinitionByName(columnName);
	UniqueValueGeneration uvGen = colDef.getUniqueValueGeneration();
	String uniqueValGenName = uvGen.getGeneratorName();
	com.adventnet.db.persistence.SequenceGenerator seqGen = com.adventnet.persistence.internal.SequenceGeneratorRepository.get(uniqueValGenName);

	if (seqGen == null) {
	    try {
		com.adventnet.persistence.internal.SequenceGeneratorRepository.initGeneratorValues(moduleName);
		seqGen = com.adventnet.persistence.internal.SequenceGeneratorRepository.get(uniqueValGenName);

	    } catch (com.adventnet.persistence.PersistenceException ex) {
		LOGGER.log(Level.SEVERE, "Exception while initializing SequenceGeneratorRepository", ex);
		throw ex;
	    }
	}
	return seqGen;
    }
    
    /**
     * Draws the next CHANGE_ID from the table's generator, and each call uses up a value.
     */
    public static long getChangeId(String tableName) throws Exception
    {
	com.adventnet.db.persistence.SequenceGenerator sequenceGenerator = IndexUtil.getSequenceGenrator(tableName, "zohosearch", "CHANGE_ID");
	long chageId = (Long) sequenceGenerator.nextValue();
	return chageId;
    }

    /**
     * NOTIFY_ID is parsed from its string form, and a missing, zero or negative value gives -1.
     * Example: "57" gives 57 and "0" gives -1. A non-numeric value makes Long.valueOf throw.
     */
    public static void addToFailedRows(HashMap valueMap,String message,String serviceName,Throwable e,int errorCode,String storeName, int failed_stage) throws Exception {

	long notifyId = -1;
	if(valueMap.get("NOTIFY_ID") != null)
	{
	    long tempNotifyId = Long.valueOf(""+valueMap.get("NOTIFY_ID"));
	    if( tempNotifyId > 0)
	    {    
		notifyId  = tempNotifyId;
	    }
	}
	
	addToFailedRows(valueMap, message, serviceName, e, errorCode, storeName, failed_stage, notifyId);
    }
    
    public static void addToFailedRows(HashMap valueMap,String message,String serviceName,Throwable e,int errorCode,String storeName, int failedStage, long notifyId) throws Exception {

	LOGGER.log(Level.FINER,"{0} {1}  for the service : {2} {3}",new Object[]{message,SearchGridUtil.getLogMessageString(serviceName, valueMap,isAllLogValuesNeeded),serviceName,e});
	// Config switch, default false. When on, the failed row is sent to the queue producer; when
	// off, it is written through the failed-rows bean for the store.
	if(Boolean.parseBoolean(SearchGridUtil.getConfValue("add-failed-rows-to-kafka", "false")))
	{	
	  QueueKafkaProducerUtil.produceFailedRowMessage(serviceName,storeName, errorCode,failedStage,notifyId,valueMap);
	}
	else
	{
	  addToFailedRows(serviceName, storeName, errorCode, failedStage, notifyId, valueMap);
	}
    }
    
    
    public static void addToFailedRows(String serviceName,String storeName,int errorCode,int failedStage,long notifyId,HashMap valueMap) throws Exception {
	FailedRowsMgmtBean failedRowsMgmtBean = SearchGridUtil.getFailedRowsMgmtBean(serviceName, storeName);
	failedRowsMgmtBean.addToFailedRows(serviceName, storeName, errorCode, failedStage, notifyId, valueMap);
    }

    /**
     * Looks for a row whose ID equals the store name and returns true if one is found. Any
     * exception during the lookup gives false.
     */
    public static boolean isLockAvailableInRetryTable(String storeName, String tableName) throws Exception{
      try{
	Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
	SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
	selectQuery.addSelectColumn(new Column(tableName, "*"));
	Criteria crit= new Criteria(new Column(tableName,"ID"),storeName, 0);
	selectQuery.setCriteria(crit);
	DataObject mainDataObj = persistence.get(selectQuery);
	if(mainDataObj.isEmpty())
	    return false;
	else
	    return true;
      }catch(Exception ex){
	return false;
      }
    }

    /**
     * Same as isLockAvailableInRetryTable, but it matches on STORE_NAME instead of ID.
     */
    public static boolean isLockAvailableInLockDetailsTable(String storeName, String tableName) throws Exception{
      try{
	Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
	SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
	selectQuery.addSelectColumn(new Column(tableName, "*"));
	Criteria crit= new Criteria(new Column(tableName,"STORE_NAME"),storeName, 0);
	selectQuery.setCriteria(crit);
	DataObject mainDataObj = persistence.get(selectQuery);
	if(mainDataObj.isEmpty())
	    return false;
	else
	    return true;
      }catch(Exception ex){
	return false;
      }
    }
    
    public static void addToLockDetailsTable(String storeName, String errorCodeString,long errorTime,String serviceName,long changeId, String tableName) throws Exception{
	// Passes no notify IDs, so this path never sends the locked notification.
	addToLockDetailsTable(storeName, errorCodeString, errorTime, serviceName, changeId, null, tableName); 	
    }

    public static void addToLockDetailsTable(String storeName, String errorCodeString,long errorTime,String serviceName,long changeId, Collection<Long> notifyIds, String tableName) throws Exception{
      try{
	// A change ID of zero or less is logged, and nothing is written.
	if(changeId <= 0)
	{
	    LOGGER.log(Level.INFO, "ChangeId is Invalid : {0}. Skipping insertion into RETRYINDEXLOCKDETAILS table. ErrorCode={1}, ServiceName={2}, StoreName={3}", new Object[]{changeId, errorCodeString, serviceName,storeName});
	    return;
	}
	Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
	SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
	selectQuery.addSelectColumn(new Column(tableName, "*"));
	Criteria crit= new Criteria(new Column(tableName,"ID"),storeName, 0);
	selectQuery.setCriteria(crit);
	DataObject mainDataObj = persistence.get(selectQuery);
	Row row;
	if(!mainDataObj.isEmpty())
        {
            row = mainDataObj.getRow(tableName);
            // COUNTER is read to decide on notification but is not changed here. The error fields
            // and change ID are overwritten.
            int counter = Integer.parseInt(""+row.get("COUNTER"));
            String errorCode = (String)row.get("ERROR_CODE");
            long OldErrortime = (Long)row.get("ERROR_TIME");
            String serName = (String)row.get("SERVICE_NAME");
            Object changeIdObj = row.get("CHANGE_ID");
            LOGGER.log(Level.FINER,"Old Values in retry Index Table for the storeName is : {0}\n errcodeString is : {1}\n errorTime is : {2}\n for the service is : {3} \n No of retries done is : {4}\n changeId is : {5}",new Object[]{storeName,errorCode,OldErrortime,serName,counter,changeIdObj});
            LOGGER.log(Level.SEVERE,"adding to retry Index Table for Processing and the storeName is : {0}\n errcodeString is : {1}\n errorTime is : {2}\n for the service is : {3}\n changeId is : {4}",new Object[]{storeName,errorCodeString,errorTime,serviceName,changeId});
            row.set("ERROR_CODE", errorCodeString);
            row.set("ERROR_TIME", errorTime);
            row.set("SERVICE_NAME", serviceName);
            row.set("CHANGE_ID", changeId);
            mainDataObj.updateRow(row);
            persistence.update(mainDataObj);

	    // notify the locked status for the given notifyIds once the retry counter reaches the limit
	    int errorCounter = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.retryIndexErrorCounter, "40"));
	    if(counter >= errorCounter && notifyIds != null && notifyIds.size() > 0)
	    {
	      IndexStatusNotifier indexStatusNotifier = PluginProvider.getIndexStatusNotifier();
	      indexStatusNotifier.produceIndexNotifyId(serviceName, storeName, new ArrayList(notifyIds), SearchDFSConstants.IndexStatus.LOCKED);

	    }
	}else{
	  LOGGER.log(Level.SEVERE,"adding to retry Index Table for Processing and the storeName is : {0}\n errcodeString is : {1}\n errorTime is : {2}\n for the service is : {3}\n changeId is : {4}",new Object[]{storeName,errorCodeString,errorTime,serviceName,changeId});
	  mainDataObj = persistence.constructDataObject();
	  row = new Row(tableName);
          row.set("ID", storeName);
          row.set("ERROR_CODE", errorCodeString);
          row.set("ERROR_TIME", errorTime);
          // New rows start with the counter at "0", and this method never raises it.
          row.set("COUNTER","0");
          row.set("SERVICE_NAME", serviceName);
          row.set("CHANGE_ID", changeId);
          mainDataObj.addRow(row);
          persistence.add(mainDataObj);
	}
      }catch(Exception ex){
	throw ex;
      }
    }

    /**
     * Inserts or updates one row per store name and stage. The error code must be numeric, because
     * Integer.valueOf throws otherwise and nothing is written. The stage byte is stored as an int.
     */
    public static void addToLockedAccountDetailsTable(String storeName, String errorCode, long errorTime, String serviceName,long changeId, byte stage) throws Exception{
      try{
	String tableName = "LockDetailsTable";
	Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
	SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
	selectQuery.addSelectColumn(new Column(tableName, "*"));
	Criteria criteria= new Criteria(new Column(tableName,"STORE_NAME"),storeName, 0);
        criteria = criteria.and(new Criteria(new Column("LockDetailsTable", "STAGE"), stage, 0, false));
	selectQuery.setCriteria(criteria);
	DataObject dataObj = persistence.get(selectQuery);
	Row row;
	if(!dataObj.isEmpty())
        {
          row = dataObj.getRow(tableName);
          String oldErrorCode = ""+row.get("ERROR_CODE");
          String oldServiceName = ""+row.get("SERVICE_NAME");
          String oldErrorTime = ""+row.get("ERROR_TIME");
          String oldStage = ""+row.get("STAGE");
          LOGGER.log(Level.FINER,"Old Values in LockDetailsTable for the storeName is : {0}\n errorcode is : {1}\n errorTime is : {2}\n for the service is : {3} ",new Object[]{storeName,oldErrorCode,oldErrorTime,oldServiceName,oldStage});
          LOGGER.log(Level.SEVERE,"adding to  LockDetailsTable for the storeName is : {0}\n errorcode is : {1}\n errorTime is : {2}\n for the service is : {3} ",new Object[]{storeName, errorCode,errorTime,serviceName});
          row.set("ERROR_CODE", Integer.valueOf(errorCode));
          row.set("ERROR_TIME", errorTime);
          row.set("SERVICE_NAME", serviceName);
          row.set("CHANGE_ID", changeId);
          row.set("STAGE", (int)stage);
          dataObj.updateRow(row);
          persistence.update(dataObj);
	}else{
	  LOGGER.log(Level.SEVERE,"adding new row to  LockDetailsTable for the storeName is : {0}\n errorcode is : {1}\n errorTime is : {2}\n for the service is : {3}\n for the stage is : {4} ",new Object[]{storeName,errorCode,errorTime,serviceName ,stage});
	  dataObj = persistence.constructDataObject();
          row = new Row(tableName);
	  row.set("STORE_NAME", storeName);
          row.set("ERROR_CODE", Integer.valueOf(errorCode));
          row.set("ERROR_TIME", errorTime);
	  row.set("SERVICE_NAME", serviceName);
          row.set("CHANGE_ID", changeId);
	  row.set("STAGE", (int)stage);
          dataObj.addRow(row);
          persistence.add(dataObj);
	}
      }catch(Exception e){
	throw e;
      }
    }
    /**
     * Client type 2 selects the index operations lock table; any other value selects the DR lock
     * table.
     */
    public static String getIndexOperationLockTableName(String serviceName, int clientType)
    {
	return (clientType == 2) ? SearchGridUtil.getIndexOperationsLockTableName(serviceName) : SearchGridUtil.getDRIndexLockTableName(serviceName);
    }
    /**
     * Client type 2 selects RetryIndexLockDetails; any other value selects the DR retry table.
     */
    public static String getRetryLockTable(int clientType)
    {
      return (clientType == 2) ? "RetryIndexLockDetails" : "DRRetryIndexLockDetails";
    }

   /**
    * Client type 2 selects the index operations lock table for the scope; any other value selects
    * the DR one.
    */
   public static String getIndexOperationRedisLockTable(String serviceName, int clientType, String scopeName) throws Exception 
   {
     if(SearchGridUtil.isDeltaService(serviceName)){
      return (clientType == 2) ? SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName,scopeName) : SearchGridUtil.getDRIndexRedisLockTableName(serviceName,scopeName);
     }
     return (clientType == 2) ? SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName,scopeName) : SearchGridUtil.getDRIndexRedisLockTableName(serviceName,scopeName);
   }
    
    /**
     * Client type 2 selects UnknownErrorDetails; any other value selects the DR variant.
     */
    public static String getUnknownErrorDetailsTableName(int clientType)
    {
	return (clientType == 2) ? "UnknownErrorDetails" : "DRUnknownErrorDetails";
    }
    
    /**
     * Indexing runs only on an indexing server, only for a service that is not blacklisted, and
     * not when search.ocr.server is true.
     */
    public static boolean checkForIndexing(String serviceName){
	if(!SearchGridUtil.isIndexingServer() || SearchGridUtil.isServiceBlackListed(serviceName)) {
	    return false;
	}
	boolean isOCRServer = Configuration.getBoolean("search.ocr.server","false");
	if(isOCRServer) {
	    return false;
	}
	return true;
    }    

    /**
     * Runs one call per scope in parallel, with a timeout in seconds from config (default 15), and
     * reads the results in scope order. Any exception, whether from setup, a failed call or a
     * future that cannot be read, leads to a serial retry. If the retry also fails, it is logged
     * and whatever the parallel step had collected is returned.
     */
    public static ArrayList<JSONObject> getIndexStageTopLoadedAccounts(String serviceName,String beanType, int accountsLimit, int changesLimit) throws Exception {
        ArrayList<JSONObject> accountsCollected = new ArrayList<JSONObject>();
        ArrayList<String> scopeList = ServiceQueueUtil.getScopeList(serviceName,null);
        // The separate database scope is added here as it is in the serial fallback, so both paths
        // cover the same scopes.
        if(OffloadAccountsInfo.isIndexOverloadEnabled(serviceName)){
            scopeList.add(OffloadAccountsInfo.SEPARATEDB);
        }        
        try{
            List callableList = new ArrayList(scopeList.size());
            for(String scopeName:scopeList){
                Callable call = new AdminPageParallelOperationCallsHandler.GetIndexingChangeCountFromSpecificScope(serviceName, accountsLimit,changesLimit,scopeName,beanType);
                callableList.add(call);
            }
            List resultObjectList = threadExecutors.invokeAll(callableList, Integer.parseInt(SearchGridUtil.getConfValue("Top-10-Accounts-Parallel-Operations-Timeout-Value", "15")), TimeUnit.SECONDS);
            for(int j=0; j<scopeList.size();j++){
                Future future = (Future)(resultObjectList.get(j));
                accountsCollected.addAll((Collection<JSONObject>)future.get());
            }   
        }
        catch(Exception ex){
            String logMsgParallelOperations = "Exception occurred while making parallel calls for top 10 accounts view ::: ( Going to continue on serial calls ) :: "+ex;
            LOGGER.log(Level.SEVERE,logMsgParallelOperations);
            try{
                ArrayList<JSONObject> serialAccounts = getIndexTopLoadedAccounts(serviceName, beanType, accountsLimit, changesLimit);
                // Cleared only after the serial call succeeds, so parallel results collected
                // before the error are replaced rather than duplicated.
                accountsCollected.clear();
                accountsCollected.addAll(serialAccounts);
            }catch(Exception e){
                String logMsgSerialOperations = "Exception occurred while making serial calls for top 10 accounts view ::: "+e;
                LOGGER.log(Level.SEVERE,logMsgSerialOperations);
            }
        }
        return accountsCollected;
    }

    /**
     * Parallel version of getAccountDetailsFromChangeCollector, with the same scope choice. It
     * uses the same timeout config and serial fallback as getIndexStageTopLoadedAccounts, and a
     * failed fallback returns whatever the parallel step had collected.
     */
    public static ArrayList<JSONObject> getAccountsDetailsFromChangeCollector(String serviceName, String storeNameKey, int limitForService, int noOfAccounts, String storenameValueToSearch , String scopeName) throws Exception {
        ArrayList<JSONObject> collectedAccnts = new ArrayList<JSONObject>();
        ArrayList<String> scopeList = new ArrayList<>();
        if(scopeName != null) {
            scopeList.add(scopeName);
        }
        else if(storenameValueToSearch != null && !storenameValueToSearch.trim().equals("")) {
            scopeList.add(ServiceQueueUtil.getScope(serviceName, storenameValueToSearch));
        }
        else {
            scopeList = ServiceQueueUtil.getScopeList(serviceName,null);
        }        
        try{
            List callableList = new ArrayList(scopeList.size());
            for(String dataSpace:scopeList){
                Callable call = new AdminPageParallelOperationCallsHandler.GetCrawlingChangeCountFromSpecificScope(serviceName, storenameValueToSearch, limitForService, noOfAccounts, storeNameKey, dataSpace);
                callableList.add(call);
            }
            List resultObjectList = threadExecutors.invokeAll(callableList, Integer.parseInt(SearchGridUtil.getConfValue("Top-10-Accounts-Parallel-Operations-Timeout-Value", "15")), TimeUnit.SECONDS);
            for(int j=0; j<scopeList.size();j++){
                Future future = (Future)(resultObjectList.get(j));
                collectedAccnts.addAll((Collection<JSONObject>)future.get());
            }
        }
        catch(Exception ex){
            String logMsgParallelOperations = "Exception occurred while making parallel calls for top 10 accounts view ::: ( Going to continue on serial calls ) :: "+ex;
            LOGGER.log(Level.SEVERE,logMsgParallelOperations);
            try{
                ArrayList<JSONObject> serialAccnts = getAccountDetailsFromChangeCollector(serviceName, storeNameKey, limitForService, noOfAccounts, storenameValueToSearch, scopeName);
                collectedAccnts.clear();
                collectedAccnts.addAll(serialAccnts);
            }catch(Exception e){
                String logMsgSerialOperations = "Exception occurred while making serial calls for top 10 accounts view ::: "+e;
                LOGGER.log(Level.SEVERE,logMsgSerialOperations);
            }
        }
        return collectedAccnts;
    }

}
