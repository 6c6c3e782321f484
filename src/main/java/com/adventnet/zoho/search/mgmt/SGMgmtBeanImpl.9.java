package com.adventnet.zoho.search.mgmt;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.index.deltaindex.DeltaServiceUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServerUtil;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import javax.xml.parsers.DocumentBuilder;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Service configuration lookups and updates: reading services and their settings
 * from the database and the services XML file, and reporting index store and DR state.
 */
public class SGMgmtBeanImpl implements SGMgmtBean {
	private static final Logger LOGGER = Logger.getLogger(SGMgmtBeanImpl.class.getName());

	@Override
	public JSONObject deleteDataFromServiceFieldTypes(String serviceName, String fieldName) throws Exception {
		JSONObject operationRes = new JSONObject();
		ArrayList indexingEnabledServicesList = SearchGridUtil.getServicesList();
		if (indexingEnabledServicesList.contains(serviceName) && serviceName != null) {
			String resMessage = "Old Fields value has been removed from ServiceFieldTypes table for " + serviceName + " service";
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
			Criteria criteria = new Criteria(new Column("ServiceFieldTypes", "SERVICE_NAME"), serviceName, 0, true);
			// A null or empty fieldName removes every ServiceFieldTypes row for the service, not
			// one field.
			if (fieldName != null && !fieldName.isEmpty()) {
				criteria = criteria.and(new Criteria(new Column("ServiceFieldTypes", "FIELD_NAME"), fieldName, 0, true));
				resMessage = "Old Field " + fieldName + " value has been removed from ServiceFieldTypes table for " + serviceName + " service";
			}
			persistence.delete(criteria);
			operationRes.put("response", resMessage);
			return operationRes;
		}
		// org.json put returns the same object, so this returns operationRes holding the error
		// message.
		return operationRes.put("response", "Invalid serviceName " + serviceName + " given");
	}

	@Override
	public ArrayList<String> getServicesForIndexedStoreName(String storeName) throws Exception {
		ArrayList<String> serviceList = new ArrayList<>();
		try {
			LOGGER.log(Level.INFO, "In getServicesForStoreName DB for storeName : {0}", storeName);
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DFSIndexStoreNameDetails"));
			selectQuery.addSelectColumn(new Column("DFSIndexStoreNameDetails", "SERVICE_NAME"));
			Criteria criteria = new Criteria(new Column("DFSIndexStoreNameDetails", "STORE_NAME"), storeName, 0, false);
			selectQuery.setCriteria(criteria);
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
			DataObject  dataObj = persistence.get(selectQuery);
			for (Iterator iter = dataObj.getRows("DFSIndexStoreNameDetails"); iter.hasNext();) {
				Row row = (Row) iter.next();
				String serviceName = (String) row.get("SERVICE_NAME");
				serviceList.add(serviceName);
			} 
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occured while getting servicename from 'getServicesForStoreName' method ", e);
		} 
		return serviceList;
	}

	@Override
	public HashMap updateServiceUrl(String serviceName, String serviceUrl) throws Exception {
		HashMap<String, String> serviceVsURLMap = new HashMap<>();
		UpdateQueryImpl updateQuery = new UpdateQueryImpl("ServicesConf");
		updateQuery.setUpdateColumn("SERVICE_URL", serviceUrl);
		Criteria criteria = new Criteria(new Column("ServicesConf", "SERVICE_NAME"), serviceName, 0, false);
		updateQuery.setCriteria(criteria);
		((Persistence) BeanUtil.lookup("CachedServicesConfPersistence", "searchdb")).update(updateQuery);
		serviceVsURLMap.put(serviceName, serviceUrl);
		return serviceVsURLMap;
	}

	@Override
	public String getServiceURL(String serviceName) throws Exception {
		LOGGER.log(Level.FINER, "cgCache Enabled for services conf");
		Persistence persistence = (Persistence) BeanUtil.lookup("CachedServicesConfPersistence", "searchdb");
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("ServicesConf"));
		selectQuery.addSelectColumn(new Column("ServicesConf", "*"));
		Criteria criteria = new Criteria(new Column("ServicesConf", "SERVICE_NAME"), serviceName, 0, false);
		selectQuery.setCriteria(criteria);
		DataObject dataObject = persistence.get(selectQuery);
		if (dataObject != null && !dataObject.isEmpty()) {
			Row row = dataObject.getRow("ServicesConf");
			String serviceURL = (String) row.get("SERVICE_URL");
			return serviceURL;
		} 
		LOGGER.log(Level.SEVERE, "serviceUrl not available for serviceName: {0}", serviceName);
		return null;
	}

	@Override
	public ServicesConfInfo loadServicesConf() throws Exception {
		HashMap serviceVsURLMap = new HashMap<>();
		ArrayList servicesList = new ArrayList<>();
		HashMap<String, HashMap<String, String>> parentServiceVsDeltaServiceCategoryMap = new HashMap<>();
		HashMap<String, ArrayList<String>> parentServiceVsDeltaServiceList = new HashMap<>();
		HashSet<String> deltaServicesList = new HashSet<>();
		HashMap<String, String> deltaServiceVsParentServiceMap = new HashMap<>();
		new HashMap<>();
		HashMap serviceMetaData = new HashMap<>();
		HashMap serviceVsIsCommonIndexCheckMap = new HashMap<>();
		HashMap serviceVsFailTblMap = new HashMap<>();
		HashMap serviceVsIndexHelperMap = new HashMap<>();
		HashMap serviceVsChgCollClassMap = new HashMap<>();
		HashMap serviceVsParserMap = new HashMap<>();
		HashMap serviceVsChgCollTblMap = new HashMap<>();
		HashMap serviceVsIdxOprsTblMap = new HashMap<>();
		HashMap serviceVsParserCollTblMap = new HashMap<>();
		HashMap isIndexingEnabledMap = new HashMap<>();
		HashMap serviceVsFailedRowsChgDataTblMap = new HashMap<>();
		HashMap serviceMultiGridEnabledMap = new HashMap<>();
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("ServicesConf"));
		selectQuery.addSelectColumn(new Column("ServicesConf", "*"));
		Persistence persistence = (Persistence) BeanUtil.lookup("CachedServicesConfPersistence", "searchdb");
		DataObject dataObject = persistence.get(selectQuery);
		for (Iterator iter = dataObject.getRows("ServicesConf"); iter.hasNext(); ) {
			Row row = (Row) iter.next();
			String serName = (String) row.get("SERVICE_NAME");
			String serviceURL = (String) row.get("SERVICE_URL");
			String changeCollTableName = (String) row.get("CHANGE_COLL_TABLE_NAME");
			String parserName = (String) row.get("PARSER_CLASS_NAME");
			String indexHelperClass = (String) row.get("INDEX_HELP_CLASS_NAME");
			String changeCollClass = (String) row.get("CHANGE_COLL_CLASS_NAME");
			String failedRowTableName = (String) row.get("FAILED_ROWS_TABLE_NAME");
			// These flags are unboxed directly, so each row must carry non-null values for them.
			boolean metaData = ((Boolean) row.get("META_DATA_ONLY")).booleanValue();
			String indexOperationsTableName = (String) row.get("INDEX_OPERATIONS_TABLE_NAME");
			String parserCollTableName = (String) row.get("PARSER_COLL_TABLE_NAME");
			boolean isCommonIndexService = ((Boolean) row.get("IS_COMMON_INDEX_SERVICE")).booleanValue();
			boolean isIndexingEnabled = ((Boolean) row.get("IS_INDEXING_ENABLED")).booleanValue();
			String failedRowsChangeDataTableName = (String) row.get("FAILED_DATA_TABLE_NAME");
			String deltaServiceType = (String) row.get("DELTA_SERVICE_TYPE");
			String parentServiceName = (String) row.get("PARENT_SERVICE_NAME");
			boolean isMultiGirdEnabled = ((Boolean) row.get("MULTI_DFS_GRID_ENABLED")).booleanValue();
			servicesList.add(serName);
			serviceVsURLMap.put(serName, serviceURL);
			serviceVsChgCollTblMap.put(serName, changeCollTableName);
			serviceVsParserCollTblMap.put(serName, parserCollTableName);
			serviceVsFailTblMap.put(serName, failedRowTableName);
			serviceVsParserMap.put(serName, parserName);
			serviceVsIndexHelperMap.put(serName, indexHelperClass);
			serviceVsChgCollClassMap.put(serName, changeCollClass);
			serviceMetaData.put(serName, Boolean.valueOf(metaData));
			serviceVsIdxOprsTblMap.put(serName, indexOperationsTableName);
			serviceVsIsCommonIndexCheckMap.put(serName, Boolean.valueOf(isCommonIndexService));
			isIndexingEnabledMap.put(serName, Boolean.valueOf(isIndexingEnabled));
			serviceVsFailedRowsChgDataTblMap.put(serName, failedRowsChangeDataTableName);
			serviceMultiGridEnabledMap.put(serName, Boolean.valueOf(isMultiGirdEnabled));
			// Unlike the XML pass, only null is treated as "not a delta service" here; an empty
			// string still goes through the supported-type check.
			if (deltaServiceType != null) {
				if (!DeltaServiceUtil.isSupportedDeltaServiceType(deltaServiceType)) {
					String errMsg = "Unsupported delta service type: " + deltaServiceType + " configured for service: " + serName;
					// One unsupported type aborts the whole load, including all services read
					// before it.
					throw new Exception(errMsg);
				} 
				parentServiceVsDeltaServiceList.putIfAbsent(parentServiceName, new ArrayList());
				((ArrayList<String>)parentServiceVsDeltaServiceList.get(parentServiceName)).add(serName);
				parentServiceVsDeltaServiceCategoryMap.putIfAbsent(parentServiceName, new HashMap());
				((HashMap<String, String>)parentServiceVsDeltaServiceCategoryMap.get(parentServiceName)).put(deltaServiceType, serName);
				deltaServicesList.add(serName);
				deltaServiceVsParentServiceMap.put(serName, parentServiceName);
			} 
		} 
		DocumentBuilder docBuilder = SecurityUtil.getDocumentBuilder();
		String serverHome = ServerUtil.getServerHomeURL();
		File xmlfile = new File(serverHome, "conf/zohosearch/services-conf.xml");
		Document doc = docBuilder.parse(xmlfile);
		doc.getDocumentElement().normalize();
		NodeList servicesConfElementList = doc.getElementsByTagName("ServicesConf");
		ArrayList servicesInXMl = new ArrayList();
		if (servicesConfElementList.getLength() > 0) {
			for (int i = 0; i < servicesConfElementList.getLength(); i++) {
				Element servicesConf = (Element) servicesConfElementList.item(i);
				String serviceName = servicesConf.getAttribute("SERVICE_NAME");
				servicesInXMl.add(serviceName);
				// Only XML services missing from the database are read. Each one is also inserted
				// into ServicesConf, so from the next load on, its database row is used and later
				// XML edits to it have no effect.
				if (!servicesList.contains(serviceName)) {
					String serviceUrl = servicesConf.getAttribute("SERVICE_URL");
					String parserClassName = servicesConf.getAttribute("PARSER_CLASS_NAME");
					String changeCollClassName = servicesConf.getAttribute("CHANGE_COLL_CLASS_NAME");
					String indexHelpClassName = servicesConf.getAttribute("INDEX_HELP_CLASS_NAME");
					String changeCollTableName = servicesConf.getAttribute("CHANGE_COLL_TABLE_NAME");
					String failedRowsTableName = servicesConf.getAttribute("FAILED_ROWS_TABLE_NAME");
					String metaDataOnly = servicesConf.getAttribute("META_DATA_ONLY");
					String indexOperationsTableName = servicesConf.getAttribute("INDEX_OPERATIONS_TABLE_NAME");
					String isCommonIndexService = servicesConf.getAttribute("IS_COMMON_INDEX_SERVICE");
					String drIndexState = servicesConf.getAttribute("DR_INDEX_STATE");
					String failedDataTableName = servicesConf.getAttribute("FAILED_DATA_TABLE_NAME");
					String parserCollTableName = servicesConf.getAttribute("PARSER_COLL_TABLE_NAME");
					String isIndexingEnabled = servicesConf.getAttribute("IS_INDEXING_ENABLED");
					String deltaServiceType = servicesConf.getAttribute("DELTA_SERVICE_TYPE");
					String parentServiceName = servicesConf.getAttribute("PARENT_SERVICE_NAME");
					String multiGridEnabled = servicesConf.getAttribute("MULTI_DFS_GRID_ENABLED");
					// The insert uses PurePersistenceLite, not the cached persistence that the
					// reads above go through.
					Persistence DBpersistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
					DataObject DBdataObject = DBpersistence.constructDataObject();
					Row row = new Row("ServicesConf");
					row.set("SERVICE_NAME", serviceName);
					row.set("SERVICE_URL", serviceUrl);
					row.set("PARSER_CLASS_NAME", parserClassName);
					row.set("CHANGE_COLL_CLASS_NAME", changeCollClassName);
					row.set("FAILED_ROWS_TABLE_NAME", failedRowsTableName);
					row.set("INDEX_HELP_CLASS_NAME", indexHelpClassName);
					row.set("CHANGE_COLL_TABLE_NAME", changeCollTableName);
					// META_DATA_ONLY, IS_COMMON_INDEX_SERVICE and MULTI_DFS_GRID_ENABLED are true
					// only for "true" in any case. Any other value, including an absent attribute,
					// gives false.
					boolean isMetaDataOnlyBoolValue = metaDataOnly.equalsIgnoreCase("true");
					row.set("META_DATA_ONLY", Boolean.valueOf(isMetaDataOnlyBoolValue));
					row.set("INDEX_OPERATIONS_TABLE_NAME", indexOperationsTableName);
					boolean isCommonIndexServiceBoolValue = isCommonIndexService.equalsIgnoreCase("true");
					row.set("IS_COMMON_INDEX_SERVICE", Boolean.valueOf(isCommonIndexServiceBoolValue));
					row.set("DR_INDEX_STATE", drIndexState);
					row.set("FAILED_DATA_TABLE_NAME", failedDataTableName);
					row.set("PARSER_COLL_TABLE_NAME", parserCollTableName);
					// Indexing defaults the other way: every value except "false" (any case)
					// enables it, so an absent attribute leaves indexing on.
					boolean isIndexingEnabledBoolValue = !isIndexingEnabled.equalsIgnoreCase("false");
					row.set("IS_INDEXING_ENABLED", Boolean.valueOf(isIndexingEnabledBoolValue));
					boolean isMultiGridEnabledBooleanValue = multiGridEnabled.equalsIgnoreCase("true");
					row.set("MULTI_DFS_GRID_ENABLED", Boolean.valueOf(isMultiGridEnabledBooleanValue));
					servicesList.add(serviceName);
					serviceVsURLMap.put(serviceName, serviceUrl);
					serviceVsChgCollTblMap.put(serviceName, changeCollTableName);
					serviceVsParserCollTblMap.put(serviceName, parserCollTableName);
					serviceVsFailTblMap.put(serviceName, failedRowsTableName);
					serviceVsParserMap.put(serviceName, parserClassName);
					serviceVsIndexHelperMap.put(serviceName, indexHelpClassName);
					serviceVsChgCollClassMap.put(serviceName, changeCollClassName);
					serviceMetaData.put(serviceName, Boolean.valueOf(isMetaDataOnlyBoolValue));
					serviceVsIdxOprsTblMap.put(serviceName, indexOperationsTableName);
					serviceVsIsCommonIndexCheckMap.put(serviceName, Boolean.valueOf(isCommonIndexServiceBoolValue));
					isIndexingEnabledMap.put(serviceName, Boolean.valueOf(isIndexingEnabledBoolValue));
					serviceVsFailedRowsChgDataTblMap.put(serviceName, failedDataTableName);
					serviceMultiGridEnabledMap.put(serviceName, Boolean.valueOf(isMultiGridEnabledBooleanValue));
					// An empty DELTA_SERVICE_TYPE attribute marks a regular service, so
					// DELTA_SERVICE_TYPE and PARENT_SERVICE_NAME are left unset on the row.
					if (deltaServiceType != null && !deltaServiceType.isEmpty()) {
						if (!DeltaServiceUtil.isSupportedDeltaServiceType(deltaServiceType)) {
							String errMsg = "Unsupported delta service type: " + deltaServiceType + " configured for service: " + serviceName;
							// This throws before this service's row is added. XML services
							// inserted earlier in this loop are already in the table.
							throw new Exception(errMsg);
						} 
						row.set("DELTA_SERVICE_TYPE", deltaServiceType);
						row.set("PARENT_SERVICE_NAME", parentServiceName);
						parentServiceVsDeltaServiceList.putIfAbsent(parentServiceName, new ArrayList());
						((ArrayList<String>)parentServiceVsDeltaServiceList.get(parentServiceName)).add(serviceName);
						parentServiceVsDeltaServiceCategoryMap.putIfAbsent(parentServiceName, new HashMap());
						((HashMap<String, String>)parentServiceVsDeltaServiceCategoryMap.get(parentServiceName)).put(deltaServiceType, serviceName);
						deltaServicesList.add(serviceName);
						deltaServiceVsParentServiceMap.put(serviceName, parentServiceName);
					} 
					DBdataObject.addRow(row);
					// Each new service is added in its own call. A failure part-way leaves the
					// services before it in the table.
					DBpersistence.add(DBdataObject);
					LOGGER.log(Level.INFO, "New Service configuration for {0} is added from xml to ServicesConf table", new Object[] { serviceName });
				} 
			} 
		} 
		// Sorted after the XML merge, so services added from XML end up interleaved by name rather
		// than appended.
		Collections.sort(servicesList);
		// The parent check runs only after both passes. A delta service in the table may therefore
		// name a parent that exists only in the XML. Any parent found in neither source fails the
		// whole load.
		for (Iterator<String> iterator = deltaServiceVsParentServiceMap.keySet().iterator(); iterator.hasNext(); ) {
			String deltaService = iterator.next();
			String parentService = deltaServiceVsParentServiceMap.get(deltaService);
			if (!servicesList.contains(parentService)) {
				throw new Exception("Un-configured serviceName:" + parentService + " configured as parent service for the deltaService: " + deltaService);
			} 
		} 
		ServicesConfInfo servicesConfInfo = new ServicesConfInfo();
		servicesConfInfo.setServiceVsURLMap(serviceVsURLMap);
		servicesConfInfo.setServicesList(servicesList);
		servicesConfInfo.setParentServiceVsDeltaServiceCategoryMap(parentServiceVsDeltaServiceCategoryMap);
		servicesConfInfo.setParentServiceVsDeltaServiceList(parentServiceVsDeltaServiceList);
		servicesConfInfo.setDeltaServiceVsParentServiceMap(deltaServiceVsParentServiceMap);
		servicesConfInfo.setDeltaServicesList(deltaServicesList);
		servicesConfInfo.setServiceMetaData(serviceMetaData);
		servicesConfInfo.setServiceVsIsCommonIndexCheckMap(serviceVsIsCommonIndexCheckMap);
		servicesConfInfo.setServiceVsFailTblMap(serviceVsFailTblMap);
		servicesConfInfo.setServiceVsIdxOprsTblMap(serviceVsIdxOprsTblMap);
		servicesConfInfo.setServiceVsIndexHelperMap(serviceVsIndexHelperMap);
		servicesConfInfo.setServiceVsChgCollClassMap(serviceVsChgCollClassMap);
		servicesConfInfo.setServiceVsParserMap(serviceVsParserMap);
		servicesConfInfo.setServiceVsChgCollTblMap(serviceVsChgCollTblMap);
		servicesConfInfo.setServiceVsParserCollTblMap(serviceVsParserCollTblMap);
		servicesConfInfo.setIsIndexingEnabledMap(isIndexingEnabledMap);
		servicesConfInfo.setServiceVsFailedRowsChgDataTblMap(serviceVsFailedRowsChgDataTblMap);
		servicesConfInfo.setServiceMultiGridEnabledMap(serviceMultiGridEnabledMap);
		return servicesConfInfo;
	}

	@Override
	public List getServicesFromDB() throws Exception {
		ArrayList services = new ArrayList();
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("ServicesConf"));
		selectQuery.addSelectColumn(new Column("ServicesConf", "*"));
		Persistence persistence = (Persistence) BeanUtil.lookup("CachedServicesConfPersistence", "searchdb");
		DataObject dataObject = persistence.get(selectQuery);
		for (Iterator iter = dataObject.getRows("ServicesConf"); iter.hasNext(); ) {
			Row row = (Row) iter.next();
			String serName = (String) row.get("SERVICE_NAME");
			services.add(serName);
		} 
		return services;
	}

	@Override
	public String getDRIndexStateFromDB(String serviceName, String defaultValue) {
		try {
			LOGGER.log(Level.FINER, "getting drindexstate from services conf table");
			String tableName = "ServicesConf";
			ReadOnlyPersistence persistence = (ReadOnlyPersistence) BeanUtil.lookup("CachedServicesConfPersistence", "searchdb");
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			selectQuery.addSelectColumn(new Column(tableName, "*"));
			Criteria criteria = new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, 0, false);
			selectQuery.setCriteria(criteria);
			DataObject dataObject = persistence.get(selectQuery);
			if (dataObject == null || dataObject.isEmpty()) {
				return defaultValue;
			} 
			Row row = dataObject.getRow(tableName);
			return (String) row.get("DR_INDEX_STATE");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while getting dr change status. returning default value ", e);
			LOGGER.log(Level.SEVERE, "exception - returning default value {0}", defaultValue);
			return defaultValue;
		} 
	}
}
