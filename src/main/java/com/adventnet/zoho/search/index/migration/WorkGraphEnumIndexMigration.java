/*
 * Builds and queues the change records that copy a parent service's enum index into a destination
 * service's enum store. getCriteria builds a Lucene query over parent service, store name and raw
 * module ID. addIndexCopyChanges puts that query, the destination service, job ID and feature type
 * into a change of type 25 for the parent service. addReindexChange and addEndChange write start
 * and end records (types 44 and 46) for the destination service, keyed by the derived enum store
 * name and the plugin-processed module ID. getIndexMigrationOfflineFilePath and
 * getParentIndexCopyChangeObject also use that processed module ID or the plugin's pre-processing
 * config.
 */
package com.adventnet.zoho.search.index.migration;

import com.adventnet.zoho.search.plugin.IndexChangeProcessorPlugin;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.util.ChangeCollectorUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DataProviderTransformerUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;

import java.util.HashMap;

import org.apache.lucene.queryparser.classic.QueryParser;
import org.json.JSONArray;
import org.json.JSONObject;

public class WorkGraphEnumIndexMigration extends IndexMigration {
	
	/**
	 * All arguments go to the base class; parentService, destinationService, storeName, moduleID
	 * and jobID used below are its fields.
	 */
	public WorkGraphEnumIndexMigration(String storeName, String destinationService, String parentServiceName, String moduleID, String jobID) {
		super(storeName, destinationService, parentServiceName, moduleID, jobID);
	}

	@Override
	public int getChangeType() {
		// Written as the CHANGE_TYPE of the start record and passed as a string to
		// insertSingleChangeToDB.
		return 44;
	}
	
	@Override
	public int getEndChangeType() {
		return 46;
	}
		
	@Override
	public void preProcess() throws Exception {}

	@Override
	public String getCriteria() throws Exception {
		// Field names for service and module ID depend on the parent's field model, so the query
		// must use the same naming the parent index was built with.
		boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(parentService);			
		StringBuilder searchCriteria = new StringBuilder();
		// Each value goes through QueryParser.escape so characters such as ':' or spaces in a name
		// stay literal, giving e.g. "<serviceField>:svc AND <storeKey>:store AND
		// <moduleField>:12".
		searchCriteria = searchCriteria.append(LuceneIndexConstants.get(LuceneIndexConstants.Field.SERVICE, isNewFieldModel)).append(":").append(QueryParser.escape(parentService)); 
		searchCriteria = searchCriteria.append(" AND ");
		//the store name key is taken from IndexConfigManager for the parent service
		searchCriteria = searchCriteria.append(IndexConfigManager.getIndexHelperConfig(parentService, SearchGridConstants.storeNameKey)).append(":").append(QueryParser.escape(storeName));
		String moduleIdKey = LuceneIndexConstants.get(LuceneIndexConstants.Field.MODULE_ID, isNewFieldModel);
		searchCriteria = searchCriteria.append(" AND ");
		//this.moduleID is just normal moduleID: not preprocessed.
		searchCriteria = searchCriteria.append(moduleIdKey).append(":").append(QueryParser.escape(moduleID));
		return searchCriteria.toString();
	}
	
	@Override
	public void addReindexChange() throws Exception {
		HashMap changeValueMap = new HashMap();
		JSONObject changeData = new JSONObject();
		// The start record carries "-1" as a string; only the end record carries the real count.
		changeData.put("changes_count", "-1");
		changeData.put("enum_module_id", moduleID);
		changeData.put("enum_service_name", parentService);
		changeData.put("service_store_name", this.storeName);
		changeData.put("OFFLINE_APPEND_INDEX_UUID", jobID);
		changeValueMap.put("CHANGE_TYPE", ""+ this.getChangeType());
		// Same derivation the handler uses when creating the job token, so all records for this
		// job name the same enum store.
		String enumStoreName = DataProviderTransformerUtil.getENUMIndexStore(storeName);
		
		//this is the processed module ID.
		IndexChangeProcessorPlugin indexChangeProcessorPlugin = PluginProvider.getIndexChangeProcessorPlugin();
		// The processed ID keys the destination records, while CHANGE_DATA keeps the raw ID under
		// enum_module_id for the parent-side lookup.
		String enumModuleId = indexChangeProcessorPlugin.processPluginModuleId(parentService, moduleID);
		// Column names are read from the destination service's config because the record is
		// inserted into that service's change table.
		String storeNameKey = IndexConfigManager.getIndexHelperConfig(this.destinationService, SearchGridConstants.storeNameKey);
		changeValueMap.put(storeNameKey, enumStoreName);
		//will be the pre-processed module ID.
		changeValueMap.put("MODULE_ID", enumModuleId);
		// The unique ID column, like NOTIFY_ID, is set to "-1" instead of a document ID.
		changeValueMap.put(IndexConfigManager.getIndexHelperConfig(destinationService, SearchGridConstants.uniqueLuceneId), "-1");
		changeValueMap.put("NOTIFY_ID", "-1");

		changeValueMap.put("service", this.destinationService);
		changeValueMap.put("CHANGE_DATA", changeData);
		//the change is inserted for the destination service
		ChangeCollectorUtil.insertSingleChangeToDB(this.destinationService, changeValueMap, ""+ this.getChangeType());
	}
	
	@Override
	public void addEndChange(int changesCount) throws Exception {
		HashMap changeValueMap = new HashMap();
		JSONObject changeData = new JSONObject();
		// changesCount comes from the caller as an int.
		changeData.put("changes_count", changesCount);
		changeData.put("OFFLINE_APPEND_INDEX_UUID", jobID);
		changeValueMap.put("CHANGE_TYPE", ""+ this.getEndChangeType());
		String enumStoreName = DataProviderTransformerUtil.getENUMIndexStore(storeName);
		
		//this is the processed module ID.
		IndexChangeProcessorPlugin indexChangeProcessorPlugin = PluginProvider.getIndexChangeProcessorPlugin();
		// Recomputed exactly as in addReindexChange so the end record matches the start record's
		// store and module keys.
		String enumModuleId = indexChangeProcessorPlugin.processPluginModuleId(parentService, moduleID);
		String storeNameKey = IndexConfigManager.getIndexHelperConfig(this.destinationService, SearchGridConstants.storeNameKey);
		changeValueMap.put(storeNameKey, enumStoreName);
		changeValueMap.put("MODULE_ID", enumModuleId);		
		changeValueMap.put(IndexConfigManager.getIndexHelperConfig(destinationService, SearchGridConstants.uniqueLuceneId), "-1");
		changeValueMap.put("NOTIFY_ID", "-1");

		changeValueMap.put("service", this.destinationService);
		changeValueMap.put("CHANGE_DATA", changeData);
		//the change is inserted for the destination service
		ChangeCollectorUtil.insertSingleChangeToDB(this.destinationService, changeValueMap, ""+ this.getEndChangeType());
	}
	
	@Override
	public void addIndexCopyChanges() throws Exception {
		HashMap changeValueMap = new HashMap();
		/** insert Index copy change type for this service and module ID **/
		String storeNameKey = IndexConfigManager.getIndexHelperConfig(this.parentService, SearchGridConstants.storeNameKey);
		// The literal 25 is also what the handler deletes from the crawl queue when a migration is
		// removed.
		changeValueMap.put("CHANGE_TYPE", 25);				
		/** for index copy, the service name will be the parent/original service name **/
		changeValueMap.put(storeNameKey, storeName);
		changeValueMap.put("MODULE_ID", moduleID);
		changeValueMap.put("SERVICE_NAME", this.parentService);		

		JSONObject changeData = new JSONObject();
		// getCriteria limits the copy to documents of this parent service, store and raw module
		// ID.
		changeData.put("criteria", getCriteria());
		changeData.put("module_id", moduleID);
		changeData.put("DELTA_SERVICE_NAME", this.destinationService);
		changeData.put("JOB_ID", jobID);
		changeData.put("FEATURE_TYPE", getFeatureType());
		
		changeValueMap.put("CHANGE_DATA", changeData);
		changeValueMap.put(IndexConfigManager.getIndexHelperConfig(this.parentService, SearchGridConstants.uniqueLuceneId), "-1");

		//the change is inserted for the parent service
		ChangeCollectorUtil.insertSingleChangeToDB(this.parentService, changeValueMap, "25");
	}
	
	@Override
	public int getFeatureType() {
		return 1;//enum type
	}
	
	@Override
	public String getIndexMigrationOfflineFilePath() {
		IndexChangeProcessorPlugin indexChangeProcessorPlugin = PluginProvider.getIndexChangeProcessorPlugin();
		// The path is keyed by destination service, processed module ID and job ID, matching the
		// keys of the start and end records.
		String enumModuleId = indexChangeProcessorPlugin.processPluginModuleId(parentService, moduleID);
		return DFSPathUtil.getCriteriaReindexInitialChangesPath(destinationService, enumModuleId, jobID);
	}
		
	@Override
	public String getParentIndexCopyChangeObject(String criteria, String offlinePath, JSONObject metaData) throws Exception {
		IndexChangeProcessorPlugin indexChangeProcessorPlugin = PluginProvider.getIndexChangeProcessorPlugin();
		//add the processing config
		JSONArray configArr = indexChangeProcessorPlugin.getConfigForServiceModule(parentService, moduleID);
		metaData.put("preProcessingConfig", configArr.toString());

		//add info about the pre-processing, for setting ID search disabled etc.
		metaData.put("isIDSearchDisabledModule", indexChangeProcessorPlugin.isIDSearchDisabledModule(parentService, moduleID));
		metaData.put("processingModuleId", indexChangeProcessorPlugin.processPluginModuleId(parentService, moduleID));
		
		metaData.put("FEATURE_TYPE", getFeatureType());
		// The base class builds the final change object from the criteria, the offline path and
		// the enriched metadata.
		return getChangeObjectForParentIndexCopy(criteria, offlinePath, metaData);
	}
	
}
