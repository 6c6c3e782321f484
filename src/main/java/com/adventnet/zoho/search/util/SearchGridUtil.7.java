package com.adventnet.zoho.search.util;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.iam.User;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.analytics.RedisAnalyticsHelper;
import com.adventnet.zoho.search.index.messages.StoreNameModifiedInfo;
import com.adventnet.zoho.search.migration.SplitIndexMigrationUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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
	 * Holds the configuration key name read in isIndexExistsInDRDFS, not the flag value itself.
	 */
	public static String isOldIndexesCopiedToDR;
	/**
	 * Holds the configuration key name read in isIndexExistsInDR2DFS, not the flag value itself.
	 */
	public static String isOldIndexesCopiedToDR2;
	/**
	 * When false, getStoreNameType returns "NA" for every store name.
	 */
	public static boolean storeTypeCheckEnabled;
	
	/**
	 * Inserts one RefreshStatus row. The zsoid argument goes to INDEXSTOREID and moduleId to
	 * MODULE_ID. Errors propagate to the caller.
	 */
	public static void addToRefreshStatus(String serviceName, String moduleId, String zsoid, int status, long time, String message) throws Exception
	{
		LOGGER.log(Level.FINEST,"In addToRefreshStatus with serviceName:{0} indexStoreID:{1} docId:{2}  status:{3} message:{4}",new Object[]{serviceName, moduleId, zsoid, status, message});
		Persistence persistence = (Persistence)BeanUtil.lookup("PurePersistenceLite", "searchdb");
		DataObject data = persistence.constructDataObject();
		Row rw = new Row("RefreshStatus");
		
		rw.set("INDEXSTOREID", zsoid);
        rw.set("SERVICE_NAME", serviceName);
        rw.set("MODULE_ID", moduleId);
        rw.set("REFRESH_STATUS", status);
        rw.set("EXCEPTION_TIME", time);
        rw.set("STATUS_MESSAGE", message);
		data.addRow(rw);
		persistence.add(data);	
		LOGGER.log(Level.FINEST,"zsoid inserted to DB = {0}",zsoid);
	}

	/**
	 * tableName is chosen by the caller and must have all six columns set here. Errors propagate
	 * to the caller.
	 */
	public static void addToUpgradeStatus(String tableName, String serviceName, String storeName, long time, String message, long timeTaken, int statusCode) throws Exception
	{
		LOGGER.log(Level.FINEST,"In addToUpgradeStatus with serviceName:{0} indexStoreID:{1}  message:{2}",new Object[]{serviceName, storeName, message});
		Persistence persistence = (Persistence)BeanUtil.lookup("PurePersistenceLite", "searchdb");
		DataObject data = persistence.constructDataObject();
		Row rw = new Row(tableName);

		rw.set("INDEXSTOREID", storeName);
		rw.set("SERVICE_NAME", serviceName);
		rw.set("EXCEPTION_TIME", time);
		rw.set("STATUS_CODE", statusCode);
		rw.set("STATUS_MESSAGE", message);
		rw.set("TIME_TAKEN", timeTaken);
		data.addRow(rw);
		persistence.add(data);
		LOGGER.log(Level.FINEST,"zsoid inserted to DB = {0}",storeName);
	}

	public static boolean checkIndexExistsInDFS(String storeName) throws Exception
	{
		return true;
	}

	public static void addStoreNameDetails(String storeName, String serviceName, long modifiedTime)
	{
		LOGGER.log(Level.FINEST,"In addStoreNameDetails with storeName:{0} & serviceName:{1}",new Object[]{storeName, serviceName});
		try
		{
			Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			DataObject dataObject = persistence.constructDataObject();
			String storeNameType = getStoreNameType(storeName);
			Row rw = new Row("DFSIndexStoreNameDetails");

			rw.set("STORE_NAME", storeName);
			rw.set("STORENAME_TYPE", storeNameType);
			rw.set("SERVICE_NAME", serviceName);
			rw.set("MODIFIED_TIME", modifiedTime);
			dataObject.addRow(rw);
			persistence.add(dataObject);

			// The default validity is 604800, which is 7 * 24 * 3600.
			int redisKeyValidityTime = Integer.parseInt(SearchGridUtil.getConfValue("redis-storename-modifiedtime-key-validity", "604800"));
			StoreNameInfoRedisUtil.setValue(StoreNameInfoRedisUtil.StoreNameInfoGroups.MODIFIEDTIME_INFO, StoreNameInfoRedisUtil.getRedisStoreNameModifiedTimeKey(serviceName, storeName, false), modifiedTime + "", redisKeyValidityTime);

			RedisAnalyticsHelper.increaseCounter("IndexCreation", "service", serviceName, 1);

			//A new store name with no chunks yet gets the lucene9 flag right away, so it needs no lucene9 migration.
			if (DFSUtil.getChunkListForSearch(serviceName, storeName, 2, "-1", true).isEmpty() && LuceneMigrationUtil.enableLucene9ForNewStoreName(serviceName)) {
				LuceneMigrationUtil.enableLucene9ForStoreName(serviceName, storeName, 2);
				LuceneMigrationUtil.enableLucene9ForStoreName(serviceName, storeName, 3);
			}

            if (SplitIndexMigrationUtil.isNewPathMigrationEnabledService(serviceName)) {
				LOGGER.log(Level.INFO, "SPLIT INDEX :: New Account received for Migration enabled service. storeName: {0} of service: {1}" , new Object[]{storeName, serviceName} );
			}
		}
		catch (Exception e)
		{
			// Failures are logged, not thrown. A failure after persistence.add keeps the row but
			// skips the Redis key, the counter and the lucene9 flags.
			LOGGER.log(Level.WARNING,"In addStoreNameDetails, Exception in adding row for storeName:{0} & serviceName:{1} , exception is {2} ",new Object[]{storeName,serviceName,e});
		}
	}

	public static void updateModifiedTimeInStoreNameDetails(List<StoreNameModifiedInfo.StoreNameModifiedMessage> messages) {
		HashMap<String, HashSet<String>> storeNameSetPerServiceName = new HashMap<>();

		for(StoreNameModifiedInfo.StoreNameModifiedMessage message: messages) {
			String storeName = message.getStoreName();
			String serviceName = message.getServiceName();

			// A store name repeated in the batch is kept once per service.
			storeNameSetPerServiceName.computeIfAbsent(serviceName, k -> new HashSet<>()).add(storeName);
		}

		// Every store name in the batch gets the modified time of the last message, not its own.
		// An empty list throws IndexOutOfBoundsException here, before the try block, so the caller
		// sees it.
		long modifiedTime = messages.get(messages.size()-1).getModifiedTime();

		try {
			Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");

			UpdateQueryImpl updateQuery = new UpdateQueryImpl("DFSIndexStoreNameDetails");
			Criteria criteria = null;

			for(Map.Entry<String, HashSet<String>> entry: storeNameSetPerServiceName.entrySet()) {
				String serviceName = entry.getKey();
				String[] storeNames = entry.getValue().toArray(new String[0]);

				// Each service adds one "this SERVICE_NAME and STORE_NAME among its names" clause,
				// and the clauses are ORed. One UPDATE then covers all services, and a store name
				// matches only under the service that sent it.
				Criteria criteria1 = new Criteria(new Column("DFSIndexStoreNameDetails", "SERVICE_NAME"), serviceName, 0, false);
				criteria1 = criteria1.and(new Criteria(new Column("DFSIndexStoreNameDetails", "STORE_NAME"), storeNames, 8, false));

				if(criteria != null) {
					criteria = criteria.or(criteria1);
				}
				else {
					criteria = criteria1;
				}
			}

			updateQuery.setCriteria(criteria);
			updateQuery.setUpdateColumn("MODIFIED_TIME", modifiedTime);

			persistence.update(updateQuery);

			int storeNamesCount = 0;

			int redisKeyValidityTime = Integer.parseInt(SearchGridUtil.getConfValue("redis-storename-modifiedtime-key-validity", "604800"));
			for(Map.Entry<String, HashSet<String>> entry: storeNameSetPerServiceName.entrySet()) {
				String serviceName = entry.getKey();
				Set<String> storeNames = entry.getValue();

				// Redis is written only after the DB update succeeds. If the update throws, no key
				// is refreshed.
				StoreNameInfoRedisUtil.setValue(StoreNameInfoRedisUtil.StoreNameInfoGroups.MODIFIEDTIME_INFO, serviceName, storeNames, modifiedTime+"", redisKeyValidityTime);

				storeNamesCount += storeNames.size();
			}

			LOGGER.log(Level.FINEST,"Updating modified time : {0} for {1} storenames", new Object[] {modifiedTime, storeNamesCount});
		}
		catch (Exception e) {
			LOGGER.log(Level.WARNING,"Exception in updateModifiedTimeInStoreNameDetails ",e);
		}
	}

	public static void addPublicStoreNameDetails(String storeName, String serviceName) throws Exception
	{
		LOGGER.log(Level.FINEST,"In addPublicStoreNameDetails with storeName:{0} & serviceName:{1}",new Object[]{storeName, serviceName});
		try
		{
			Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			DataObject dataObject = persistence.constructDataObject();
			Row rw = new Row("DFSPublicIndexStoreNameDetails");

			rw.set("STORE_NAME", storeName);
			rw.set("SERVICE_NAME", serviceName);
			// The DB row and the Redis value each read the clock separately, so they can differ by
			// a few milliseconds.
			rw.set("MODIFIED_TIME", System.currentTimeMillis());
			dataObject.addRow(rw);
			persistence.add(dataObject);

			int redisKeyValidityTime = Integer.parseInt(SearchGridUtil.getConfValue("redis-storename-modifiedtime-key-validity", "604800"));
			StoreNameInfoRedisUtil.setValue(StoreNameInfoRedisUtil.StoreNameInfoGroups.MODIFIEDTIME_INFO, StoreNameInfoRedisUtil.getRedisStoreNameModifiedTimeKey(serviceName, storeName, true), System.currentTimeMillis() + "", redisKeyValidityTime);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING,"In addPublicStoreNameDetails, Exception in adding row for storeName:{0} & serviceName:{1} , exception is {2} ",new Object[]{storeName,serviceName,e});
		}
	}
	public static boolean isDREnabled = false;
	public static boolean isDR2Enabled = false;
	
	public static boolean isIndexExistsInDRDFS(String storeName) throws Exception
	{
		if(isDREnabled)
		{
			// isOldIndexesCopiedToDR holds a configuration key, not a value. When that key reads
			// "true", every store name is reported as present without a table lookup.
			if("true".equalsIgnoreCase(getConfValue(isOldIndexesCopiedToDR, "false")))
			{
				return true;
			}
			else
			{
				return checkIndexExistsInDRDFS(storeName);
			}	
		}
		else
		{
			return false;
		}
	}
	
	public static boolean isIndexExistsInDR2DFS(String storeName) throws Exception
	{
		if(isDR2Enabled)
		{
			// Unlike DR, the default here is "true", so with no configuration entry every store
			// name counts as present in DR2. The fallback checks the same DRIndexStoreNameDetails
			// table as DR.
			if("true".equalsIgnoreCase(getConfValue(isOldIndexesCopiedToDR2, "true")))
			{
				return true;
			}
			else
			{
				return checkIndexExistsInDRDFS(storeName);
			}	
		}
		else
		{
			return false;
		}
	}
	
	private static boolean checkIndexExistsInDRDFS(String storeName) throws Exception
	{
		LOGGER.log(Level.FINEST,"In checkIndexExistsInDRDFS with storeName:{0} ",new Object[]{storeName});
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DRIndexStoreNameDetails"));
		
		selectQuery.addSelectColumn(new Column("DRIndexStoreNameDetails","*"));
		
		Criteria criteria = new Criteria(new Column("DRIndexStoreNameDetails", "STORE_NAME"), storeName, 0,false);

		selectQuery.setCriteria(criteria);
    
		Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		
		DataObject drIndexListDataObject = (DataObject)persistence.get(selectQuery);
		// Any row with this store name counts, whatever its service.
		if (!drIndexListDataObject.isEmpty())
		{
			return true;	
		}
		
		return false;
	}
	
	public static void addDRStoreNameDetails(String storeName, String serviceName) throws Exception
	{
		LOGGER.log(Level.FINEST,"In updateDRStoreNameDetails with storeName:{0} & serviceName:{1}",new Object[]{storeName, serviceName});
		Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		String tableName = "DRIndexStoreNameDetails";
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
		selectQuery.addSelectColumn(new Column(tableName, "*"));
    
		Criteria storeNameCriteria = new Criteria(new Column(tableName, "STORE_NAME"), storeName, 0,false);

		selectQuery.setCriteria(storeNameCriteria);

		DataObject dataObject = persistence.get(selectQuery);
		// A row is inserted only when none with this store name exists; an existing row is left
		// unchanged and only logged. The empty DataObject from the lookup is reused to add the new
		// row.
		if (dataObject != null && !dataObject.isEmpty())
		{
			LOGGER.log(Level.WARNING,"Already storename is available in DRStoreNameDetails table with storeName:{0} & serviceName:{1}",new Object[]{storeName, serviceName});
		}
		else
		{
			String storeNameType = SearchGridUtil.getStoreNameType(storeName);
			
			Row rw = new Row(tableName);

			rw.set("STORE_NAME", storeName);
			rw.set("STORENAME_TYPE", storeNameType);
			rw.set("SERVICE_NAME", serviceName);
			dataObject.addRow(rw);
			persistence.add(dataObject);
		}
	}
	
	/**
	 * Checks run in this order. A disabled type check or a blank name gives NA. A name ending in
	 * "_INDEX" gives COMMON_INDEXES. Otherwise the name must parse as a long, and a name such as
	 * "abc" throws NumberFormatException and ends as NA.
	 */
	public static String getStoreNameType(String storeName)
	{
		User u =null;
		String storeNameType = "NA";
		if(!storeTypeCheckEnabled)
		{
			return storeNameType; 
		}
		else if(storeName == null || storeName.isEmpty())
		{
			return storeNameType; 	
		}
		else if(storeName.endsWith("_INDEX"))
		{
			storeNameType = "COMMON_INDEXES";
		}
		else
		{
			try
			{
				long zid = Long.parseLong(storeName);
				u = getUser(zid);
				
				// A non-group user gives USER. ORG needs no user and an org for the id. Everything
				// else, including group users, is ACCOUNT.
				if(u != null && !u.isGroup())
				{
					storeNameType = "USER";
				}
				else if(SearchGridUtil.getOrgForZOID(zid)!=null && u == null)
				{
					storeNameType = "ORG";							
				}
				else
				{
					storeNameType = "ACCOUNT";							
				}
				
			}catch(Exception e)
			{
				LOGGER.log(Level.SEVERE,"Unable to get data from the given storeName:{0} :: Exception : {1}",new Object[]{storeName, e.getMessage()});
				storeNameType = "NA";
			}
		}
		
		return storeNameType;
	}
	
	
	/**
	 * Builds {PROP_NAME: {PROP_VAL, DEFAULT_VAL, CHANGE_TIME}} for the rows matching the criteria.
	 * Rows with a null PROP_VAL or DEFAULT_VAL are left out, and a null CHANGE_TIME becomes 0.
	 */
	private static JSONObject getModifiedPropValues(String tableName) throws Exception
	{
		JSONObject confObj = new JSONObject();
		try
		{
			ReadOnlyPersistence persistence = (ReadOnlyPersistence)BeanUtil.lookup("PurePersistenceLite", "searchdb");
			
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			selectQuery.addSelectColumn(new Column(tableName, "*"));
			Criteria criteria = new Criteria(new Column(tableName, "PROP_VAL"), new Column(tableName, "DEFAULT_VAL"), 1, false);
			criteria = criteria.and(new Column(tableName, "IS_EDITABLE"), Integer.valueOf(4), 1);
			selectQuery.setCriteria(criteria);
			
			DataObject dataObject = persistence.get(selectQuery);
			Iterator iter = dataObject.getRows(tableName);
			
			while (iter.hasNext())
			{
				Row row = (Row)iter.next();
				JSONObject valObj = new JSONObject();
				String propName = (String)row.get("PROP_NAME");
				String propVal = (String)row.get("PROP_VAL");
				String defaultVal = (String)row.get("DEFAULT_VAL");
			    Object changeValObj = row.get("CHANGE_TIME");
			    
				if(propVal != null && defaultVal != null)
				{
					valObj.put("PROP_VAL", propVal);
					valObj.put("DEFAULT_VAL", defaultVal);
					if(changeValObj != null)
					{
						valObj.put("CHANGE_TIME", (long)changeValObj);
					}
					else
					{
						valObj.put("CHANGE_TIME",0L);
					}
					confObj.put(propName, valObj);
				}
			}
		}catch(Exception e)
		{	
			// On failure the result carries an "ERROR" key next to any entries added before the
			// exception, so callers need to check for it.
			confObj.put("ERROR", "Exception while getting "+tableName+" data ");	
	    }
		return confObj;
	}
	
	public static JSONObject getModifiedSGConfPropValues() throws Exception
	{
		return getModifiedPropValues("SGConfiguration");
	}
	
	public static JSONObject getModifiedRunTimeConfPropValues() throws Exception
	{
		// The RunTimeConfig table may be absent from the metadata. In that case the same "ERROR"
		// shape is returned and no query runs.
		if(MetaDataUtil.getTableDefinitionByName("RunTimeConfig")!=null) {
			return getModifiedPropValues("RunTimeConfig");
		}
		return new JSONObject().put("ERROR", "Exception while getting RunTimeConfig data ");	
	}
	
	public static ArrayList getDRLatestErrors(int noOfRowsRequired, String service, String storeName)
	{
		return getDRLatestErrors(noOfRowsRequired, service, storeName, null);
	}

	/**
	 * A null or blank storeName, service or currentQueue adds no filter, and all given filters are
	 * ANDed. Rows come newest ID first, at most noOfRowsRequired of them.
	 */
	public static ArrayList getDRLatestErrors(int noOfRowsRequired, String service, String storeName, String currentQueue)
	{
		ArrayList latestErrorList = new ArrayList();

		try
		{
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DRUnknownErrorDetails"));

			selectQuery.addSelectColumn(new Column("DRUnknownErrorDetails", "ID"));
			selectQuery.addSelectColumn(new Column("DRUnknownErrorDetails", "ERROR_TIME"));
			selectQuery.addSelectColumn(new Column("DRUnknownErrorDetails", "SERVICE_NAME"));
			selectQuery.addSelectColumn(new Column("DRUnknownErrorDetails", "ZSOID"));
			selectQuery.addSelectColumn(new Column("DRUnknownErrorDetails", "PK_COLUMNS"));
			selectQuery.addSelectColumn(new Column("DRUnknownErrorDetails", "ERROR_CODE"));
			selectQuery.addSelectColumn(new Column("DRUnknownErrorDetails", "EXCEPTION_TRACE"));
			selectQuery.addSelectColumn(new Column("DRUnknownErrorDetails", "EXCEPTION_MESSAGE"));

			Criteria criteria = null;

			if (storeName != null && !storeName.trim().equals("") && criteria == null)
			{
				criteria = new Criteria(new Column("DRUnknownErrorDetails", "ZSOID"), storeName, 10);
			}

			if (service != null && !service.trim().equals(""))
			{
				String serviceName = service;

				if (criteria != null)
				{
					criteria = criteria.and(new Criteria(new Column("DRUnknownErrorDetails", "SERVICE_NAME"), serviceName, 0));
				}
				else
				{
					criteria = new Criteria(new Column("DRUnknownErrorDetails", "SERVICE_NAME"), serviceName, 0);
				}
			}

			if(currentQueue != null && !currentQueue.trim().isEmpty()) {
				Criteria servicesFilterCriteria = AdminPageUtil.getCurrentQueueServicesFilterCriteria(currentQueue, "DRUnknownErrorDetails", "SERVICE_NAME");

				if (criteria != null) {
					criteria = criteria.and(servicesFilterCriteria);
				} else {
					criteria = servicesFilterCriteria;
				}
			}

			if (criteria != null)
			{
				selectQuery.setCriteria(criteria);
			}

			SortColumn sortColumn = new SortColumn(new Column("DRUnknownErrorDetails", "ID"), false);

			selectQuery.addSortColumn(sortColumn);

			selectQuery.setRange(new Range(1, noOfRowsRequired));

			DataObject dataObj = ((Persistence)BeanUtil.lookup("ZSSlavePersistenceNT", "searchdb")).get(selectQuery);

			if (dataObj.isEmpty())
			{
				return new ArrayList();
			}

			Iterator iterator = dataObj.getRows("DRUnknownErrorDetails");

			while (iterator.hasNext())
			{
				Row errorRow = (Row)iterator.next();
				// These casts need non-null values. A null ID or ERROR_TIME throws, and the method
				// returns the rows gathered so far.
				long id = (long)errorRow.get("ID");
				long errorTime = (long)errorRow.get("ERROR_TIME");

				// Date.toString renders in the JVM default time zone.
				Date date = new Date(errorTime);
				String errorTimeString = date.toString();

				String serviceName = (String)errorRow.get("SERVICE_NAME");
				String zsoid = (String)errorRow.get("ZSOID");
				String pkColumns = (String)errorRow.get("PK_COLUMNS");
				String errorCode = (String)errorRow.get("ERROR_CODE");
				String trace = (String)errorRow.get("EXCEPTION_TRACE");

				HashMap rowData = new HashMap();

				rowData.put("ID", id + "");
				rowData.put("ERROR_TIME", errorTimeString);
				rowData.put("SERVICE_NAME", serviceName);
				rowData.put("ZSOID", zsoid);
				rowData.put("PK_COLUMNS", pkColumns);
				rowData.put("ERROR_CODE", errorCode);
				rowData.put("EXCEPTION_TRACE", trace);

				latestErrorList.add(rowData);
			}
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception while getting latest errors from DRUnknowErrorDetails table ",e);
		}

		return latestErrorList;
	}

	/**
	 * A zuid that is not a number ends in the catch and yields an empty list, as does a user with
	 * no rows.
	 */
	public static ArrayList getServicesListForSupportUsers(String zuid) {
		ArrayList servicesEnabled = new ArrayList();
		try {
			Long zuidValue = Long.parseLong(zuid);
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SearchSupportUserServices"));

			selectQuery.addSelectColumn(new Column("SearchSupportUserServices", "*"));
			Criteria criteria = new Criteria(new Column("SearchSupportUserServices", "ZUID"), zuidValue, 0);

			selectQuery.setCriteria(criteria);

			DataObject dataObj = ((Persistence)BeanUtil.lookup("Persistence", "searchdb")).get(selectQuery);

			if (dataObj.isEmpty()) {
				return new ArrayList();
			}

			Iterator iterator = dataObj.getRows("SearchSupportUserServices");

			while (iterator.hasNext()) {
				Row serviceRow = (Row) iterator.next();
				String service = (String) serviceRow.get("SERVICE_NAME");
				servicesEnabled.add(service);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while obtaining services allowed for support user ", e);
		}
		return servicesEnabled;
	}



	/**
	 * Returns the method key for a chunk operation type. For -1 (bulk index) the key depends on
	 * the body type.
	 */
	public static int getMethodKey(int chunkOpTypeInt, boolean isCompressEnabled) throws Exception
	{
		int methKey = -1;
		//for bulkIndex (-1), the method key depends on the request body type (String/compressed).
		if(chunkOpTypeInt == -1)
		{
			String implFunctionName = "bulkIndexOperations";
			Class[] parameterTypes = getParameterTypes(isCompressEnabled);
			methKey = getMethodKey(implFunctionName, parameterTypes);
		}
		else
		{
			SearchDFSConstants.CHUNK_OP_TYPE chunkOpType = SearchDFSConstants.getChunkOpType(chunkOpTypeInt);
			methKey = getMethodKey(chunkOpType);
		}
		return methKey;
	}

	/**
	 * Compressed bodies are passed as byte[] and plain ones as String. The lookup therefore finds
	 * the bulkIndexOperations overload that takes that type.
	 */
	private static Class[] getParameterTypes(boolean isCompressNeeded)
	{
		Class[] parameterTypes = new Class[1];
		if(isCompressNeeded) {
			parameterTypes = new Class[]{byte[].class};
		} else  {
			parameterTypes = new Class[]{String.class};
		}
		return parameterTypes;
	}
}
