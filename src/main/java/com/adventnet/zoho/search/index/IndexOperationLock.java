/*
 * Routes index-operation lock calls for a service and scope to one of three stores. When
 * queue-specific locking is off for the service, each call goes to the inherited Lock methods.
 * When it is on, the "enable-redis-lock" setting (default "true") chooses Redis or rows in a
 * database lock table holding ID, SERVICE_NAME, SCOPE_NAME and LOCK_TIME. Both flags are read
 * again on every call, so a lock is always looked up in whichever store the current settings
 * select. Table paths first pass the service through checkAndValidateSingleIndexService, so
 * services stored in the shared "search" directory read and write the same rows.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.util.DataCollectionUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.RedisLock;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Collectors;

import org.json.JSONObject;

public class IndexOperationLock extends Lock {

	/**
	 * The normal-service list is built fresh by getIdxOprsLockTableDataList, so adding the delta
	 * entries to it is allowed. Each call keeps its own duplicate flags, so a shared table can
	 * appear once from each list.
	 */
	public static List<IndexOperationLockTableData> getIdxOprsLockTableDataListForAllService(String gridName) throws Exception {
		List<IndexOperationLockTableData> idxOprsLockDataList = getIdxOprsLockTableDataListForNormalService(gridName);
		idxOprsLockDataList.addAll(getIdxOprsLockTableDataListForDeltaService(gridName));
		return idxOprsLockDataList;
	}

	public static List<IndexOperationLockTableData> getIdxOprsLockTableDataListForNormalService(String gridName) throws Exception {
		List<String> servicelist = SearchGridUtil.getIndexEnabledNormalServicesList();
		return getIdxOprsLockTableDataList(gridName, servicelist);
	}

	public static List<IndexOperationLockTableData> getIdxOprsLockTableDataListForDeltaService(String gridName) throws Exception {
		List<String> servicelist = new ArrayList<>(SearchGridUtil.getIndexingEnabledDeltaServices());
		return getIdxOprsLockTableDataList(gridName, servicelist);
	}

	/**
	 * Builds one entry per scope for each lock table that services actually use, picking DR or
	 * normal table names by gridName. Services without queue-specific locking share one table, so
	 * only the first such service adds entries. Queue-specific services in the common-index set,
	 * or named "CommonIndexServices", are treated the same way. For example, with [A off, B off, C
	 * common, D common, E own], only A, C and E add entries, and each entry carries the name of
	 * the service that added it.
	 */
	public static List<IndexOperationLockTableData> getIdxOprsLockTableDataList(String gridName, List<String> servicelist) throws Exception {
		ArrayList<IndexOperationLockTableData> lockTableDataList = new ArrayList<>();
		boolean isCommonLockTableAdded = false;
		boolean isCommonIndexLockTableAdded = false;
		HashSet<String> commonIndexSerives = SearchGridUtil.getCommonIndexBlockServices();
		for (String serviceName: servicelist) {
			// The first flag check only applies to queue-specific services and the second only to
			// the others, so a service that is queue-specific but not common always adds its own
			// entries.
			if (SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName)) {
				if (commonIndexSerives.contains(serviceName) || serviceName.equalsIgnoreCase("CommonIndexServices")) {
					if (isCommonIndexLockTableAdded) {
						continue;
					}
					isCommonIndexLockTableAdded = true;
				}
			} else {
				if (isCommonLockTableAdded) {
					continue;
				}
				isCommonLockTableAdded = true;
			}
			// This scope list includes the offload scope. getLockList(String) reads scopes without
			// it.
			ArrayList<String> scopeList = ServiceQueueUtil.getScopeListFromDBWithOffloadScope(serviceName);
			String indeLockTableName = SearchGridUtil.getIndexOperationsLockTableName(serviceName);
			String drIndexLockTableName = SearchGridUtil.getDRIndexLockTableName(serviceName);
			for (String scopeName : scopeList) {
				// Any gridName other than "dr" (ignoring case) uses the normal index-operation
				// tables.
				if (gridName.equalsIgnoreCase("dr")) {
					IndexOperationLockTableData data = new IndexOperationLockTableData(serviceName, scopeName, drIndexLockTableName, SearchGridUtil.getDRIndexRedisLockTableName(serviceName, scopeName));
					lockTableDataList.add(data);
				} else {
					IndexOperationLockTableData data = new IndexOperationLockTableData(serviceName, scopeName, indeLockTableName, SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName));
					lockTableDataList.add(data);	
				}
			}
		}
		return lockTableDataList;
	}

	/**
	 * Acquires a lock and returns whether it was taken. With Redis, the stored value is built by
	 * getRedisLockKey(0). With the table store, a success means a new row was inserted with the
	 * current time, and redisPoolName is not used.
	 */
	public static boolean insertLock(String serviceName, String scopeName, String tableName, String redisPoolName, String key) throws Exception {
		boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
		if (isQueueSpecificLockEnabled) {
			boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
			if (isRedisEnabled) {
				return Lock.insertLock(tableName, redisPoolName, key, getRedisLockKey(0));
			} else {
				return updateLockTable(serviceName, scopeName, tableName, key, System.currentTimeMillis());
			}
		} else {
			return Lock.insertLock(tableName, redisPoolName, key);
		}
	}

	/**
	 * Same routing as the overload above, but the Redis value and the pass-through to Lock carry
	 * the given int.
	 */
	public static boolean insertLock(String serviceName, String scopeName, String tableName, String redisPoolName, String key, int value) throws Exception {
		boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
		if (isQueueSpecificLockEnabled) {
			boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
			if (isRedisEnabled) {
				return Lock.insertLock(tableName, redisPoolName, key, getRedisLockKey(value));
			} else {
				return updateLockTable(serviceName, scopeName, tableName, key, System.currentTimeMillis());
			}
		} else {
			return Lock.insertLock(tableName, redisPoolName, key, value);
		}
	}

	// Services indexed under the shared "search" directory use the common index lock rows.
	private static String checkAndValidateSingleIndexService(String serviceName) throws Exception {
		// The common name is returned as-is, without a config lookup.
		if(serviceName.equals("CommonIndexServices")) {
			return serviceName;
		}
		String searchDFSDirectoryName = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.searchDFSDirectoryName);
		if(searchDFSDirectoryName.equalsIgnoreCase("search")) {
			return "CommonIndexServices";
		}
		return serviceName;
	}
	
	/**
	 * The service is mapped first, so the queue-specific flag checked here belongs to the mapped
	 * name and not to the caller's.
	 */
	public static boolean updateLockTable(String serviceName, String scopeName, String tableName, String storeName, long time) throws Exception {
		serviceName = checkAndValidateSingleIndexService(serviceName);
		boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
		if (isQueueSpecificLockEnabled) {
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			DataObject dataObj = persistence.constructDataObject();
			Row row = new Row(tableName);
			row.set("ID", storeName);
			row.set("SERVICE_NAME", serviceName);
			row.set("SCOPE_NAME", scopeName);
			row.set("LOCK_TIME", time);
			dataObj.addRow(row);
			// A lock counts as acquired only if the insert succeeds. Any exception from add, such
			// as one from a row that cannot be added, is logged at FINEST and reported as false,
			// never thrown.
			boolean locked = false;
			try {
				long start = System.currentTimeMillis();
				persistence.add(dataObj);
				locked = true; 
				// The timing is recorded only on success, so failed attempts don't show up in
				// these stats.
				DataCollectionUtil.miLockStats(tableName + "_updateLock", System.currentTimeMillis() - start);
			} catch (Exception e) {
				locked = false; 
				LOGGER.log(Level.FINEST, "Exception is thrown", e);
			}
			return locked;
		} else {
			return Lock.updateLockTable(tableName, storeName, time);
		}
	}
	
	/**
	 * Refreshes an existing lock. The table path stamps LOCK_TIME with the current time.
	 */
	public static void updateLock(String serviceName, String tableName, String redisPoolName, String key) throws Exception {
		boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
		if (isQueueSpecificLockEnabled) {
			boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
			if (isRedisEnabled) {
				Lock.updateLock(tableName, redisPoolName, key, getRedisLockKey(0));
			} else {
				// Because System.currentTimeMillis() is a long, this call resolves to the private
				// long overload and not the public int one.
				updateLock(serviceName, tableName, key, System.currentTimeMillis());
			}
		} else {
			Lock.updateLock(tableName, redisPoolName, key);
		}
	}
	
	/**
	 * Sets the lock to a given int value in whichever store the current flags select.
	 */
	public static void updateLock(String serviceName, String tableName, String redisPoolName, String key, int value) throws Exception {
		boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
		if (isQueueSpecificLockEnabled) {
			boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
			if (isRedisEnabled) {
				Lock.updateLock(tableName, redisPoolName, key, getRedisLockKey(value));
			} else {
				// Here value is an int, so this resolves to the public int overload, which writes
				// value into LOCK_TIME.
				updateLock(serviceName, tableName, key, value);
			}
		} else {
			Lock.updateLock(tableName, redisPoolName, key, value);
		}
	}
	
	/**
	 * Updates LOCK_TIME on every row that matches the ID and service conditions. Scope is not part
	 * of the criteria, so rows with the same ID in several scopes of one service all change
	 * together.
	 */
	public static void updateLock(String serviceName, String tableName, String storeName, int value) throws Exception {
		serviceName = checkAndValidateSingleIndexService(serviceName);
		boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
		if (isQueueSpecificLockEnabled) {
			LOGGER.log(Level.FINE, "updating lock for storeName "+storeName);
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			UpdateQueryImpl updateQuery = new UpdateQueryImpl(tableName);
			Criteria criteria = new Criteria(new Column(tableName, "ID"), storeName, 0, false);
			criteria = criteria.and(new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, 0));
			updateQuery.setCriteria(criteria);
			updateQuery.setUpdateColumn("LOCK_TIME", value);
			persistence.update(updateQuery);
		} else {
			Lock.updateLock(tableName,storeName,value);
		}
	}
	
	/**
	 * Private long-valued twin of the int overload, used for time stamps. The criteria are the
	 * same, and when the service is not queue-specific the call goes to Lock.updateLock.
	 */
	private static void updateLock(String serviceName, String tableName, String storeName, long value) throws Exception {
		serviceName = checkAndValidateSingleIndexService(serviceName);
		boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
		if (isQueueSpecificLockEnabled) {
			LOGGER.log(Level.FINE, "updating lock for storeName "+storeName);
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			UpdateQueryImpl updateQuery = new UpdateQueryImpl(tableName);
			Criteria criteria = new Criteria(new Column(tableName, "ID"), storeName, 0, false);
			criteria = criteria.and(new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, 0));
			updateQuery.setCriteria(criteria);
			updateQuery.setUpdateColumn("LOCK_TIME", value);
			persistence.update(updateQuery);
		} else {
			Lock.updateLock(tableName,storeName,value);
		}
	}

	/**
	 * Releases one lock. A Redis failure increments the shared Redis failure counter, is logged as
	 * SEVERE and is rethrown to the caller.
	 */
	public static void removeLock(String serviceName, String tableName, String redisPoolName, String key) throws Exception {
		boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
		if (isQueueSpecificLockEnabled) {
			boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
			if (isRedisEnabled) {
				try {
					RedisLock.removeLock(redisPoolName, key);
				} catch (Exception e) {
					SearchGridUtil.incrementRedisFailureCount();
					LOGGER.log(Level.SEVERE, "Exception while removing lock === "+redisPoolName+" key === "+key, e);
					throw e;
				}
			} else {
				removeLockTable(serviceName, tableName, key);
			}
		} else {
			Lock.removeLock(tableName, redisPoolName, key);
		}
	}
	
	/**
	 * Bulk form of the single-key release, with the same routing and the same failure handling. In
	 * table mode the keys go to the collection overload of removeLockTable.
	 */
	public static void removeLock(String serviceName, String tableName, String redisPoolName, Collection keys) throws Exception {
		boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
		if (isQueueSpecificLockEnabled) {
			boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
			if (isRedisEnabled) {
				try {
					RedisLock.removeLock(redisPoolName, keys);
				} catch (Exception e) {
					SearchGridUtil.incrementRedisFailureCount();
					LOGGER.log(Level.SEVERE, "Exception while removing lock === "+redisPoolName, e);
					throw e;
				}
			} else {
				removeLockTable(serviceName, tableName, keys);
			}
		} else {
			Lock.removeLock(tableName, redisPoolName, keys);
		}
	}

	/**
	 * Deletes by ID and service after mapping the service, so any matching rows across scopes are
	 * removed. Every failure, including one from the mapping lookup, is logged as SEVERE and
	 * rethrown.
	 */
	public static void removeLockTable(String serviceName, String tableName, String storeName) throws Exception {
		try {
			serviceName = checkAndValidateSingleIndexService(serviceName);
			boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
			if (isQueueSpecificLockEnabled) {
				Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
				Criteria criteria = new Criteria(new Column(tableName, "ID"), storeName, 0, false);
				criteria = criteria.and(new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, 0));
				LOGGER.log(Level.FINEST, "Delete Criteria = {0}", criteria.toString());
				long start = System.currentTimeMillis();
				persistence.delete(criteria);
				// The timing is recorded only when the delete returns normally.
				DataCollectionUtil.miLockStats(tableName + "_removeLock", System.currentTimeMillis() - start);
			} else {
				Lock.removeLockTable(tableName, storeName);
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "exception while clearing lock for " + storeName
					+ " in the table " + tableName, ex);
			throw ex;
		}
	}
	
	/**
	 * Every element of storeNameList must be a String; otherwise the array copy fails. Errors here
	 * are logged only at FINER before being rethrown.
	 */
	public static void removeLockTable(String serviceName, String tableName, Collection storeNameList) throws Exception {
		try {
			serviceName = checkAndValidateSingleIndexService(serviceName);
			boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
			if (isQueueSpecificLockEnabled) {
				Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
				String[] removeLockArray = (String[]) storeNameList.toArray(new String[0]);
				Criteria criteriaChangeColl = new Criteria(new Column(tableName, "ID"), removeLockArray, 8, false);
				criteriaChangeColl = criteriaChangeColl.and(new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, 0));
				persistence.delete(criteriaChangeColl);
			} else {
				Lock.removeLockTable(tableName, storeNameList);
			}
		}
		catch(Exception ex){
			LOGGER.log(Level.FINER,"Exception in remove from IndexLocktable",ex);
			throw ex;
		}
	}
	
	/**
	 * Removes only the locks whose type is in the whitelist, for one service and scope.
	 */
	public static void clearLockTable(String serviceName, String scopeName, String tableName, String redisPoolName) throws Exception {
		boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
		if (isQueueSpecificLockEnabled) {
			boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
			// This path and getLockedIdsFromDB look up "PurePersistenceLite", while the other
			// table paths use "ZSPurePersistenceLite-NT".
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
			String id = "ID";
			String lockTime = "LOCK_TIME";
			// Lock types cleared from both the table and redis
			int[] whiteListedLocks = {0, -6, -3};
			// The table path runs only when Redis is off and the table is defined. Any other case
			// goes to the Redis branch below.
			if (!isRedisEnabled && MetaDataUtil.getTableDefinitionByName(tableName) != null) {
				String service = checkAndValidateSingleIndexService(serviceName);
				SelectQueryImpl indexLockSelectQuery = new SelectQueryImpl(new Table(tableName));
				indexLockSelectQuery.addSelectColumn(new Column(tableName, "*"));
				// In the table, the whitelisted values are matched against LOCK_TIME. In the Redis
				// branch they are matched against the type that Lock.getLockType parses from each
				// value.
				Criteria criteria = new Criteria(new Column(tableName, lockTime), whiteListedLocks, 8, false);
				criteria = criteria.and(new Criteria(new Column(tableName, "SERVICE_NAME"), service, 0));
				criteria = criteria.and(new Criteria(new Column(tableName, "SCOPE_NAME"), scopeName, 0));
				indexLockSelectQuery.setCriteria(criteria);
				DataObject indexLockDataObject = persistence.get(indexLockSelectQuery);
				Iterator iterator = indexLockDataObject.getRows(tableName);
				ArrayList<String> indexLockList = new ArrayList<String>();
				while(iterator.hasNext()) {
					Row rw = (Row) iterator.next();
					String indexLockName  = (String) rw.get(id);
					indexLockList.add(indexLockName);
				}
				if(indexLockList.size() > 0) {
					// The original service name is passed here. removeLockTable maps it again and
					// then deletes by ID and service only, so the scope filter applies to which
					// IDs are chosen, not to which rows are deleted.
					removeLockTable(serviceName, tableName, indexLockList);
				}
			} else {
				List removeList = new ArrayList<>();
				// When the table definition is missing, removeList stays empty and nothing is
				// removed, even with Redis on.
				if (MetaDataUtil.getTableDefinitionByName(tableName) != null) {
					JSONObject lockList = Lock.getLockedIDs(tableName, redisPoolName);
					Iterator iterator = lockList.keys();
					List<Integer> whiteListedLocksList = Arrays.stream(whiteListedLocks).mapToObj(Integer::valueOf).collect(Collectors.toList());
					while (iterator.hasNext()) {
						String key = (String) iterator.next();
						String value = lockList.getString(key);
						int lockValue = Lock.getLockType(value);
						// For example, if the locked IDs hold key a with type 0 and key b with
						// type -10, only a is collected, and the keys are removed in one Redis
						// call.
						if (whiteListedLocksList.contains(lockValue)) {
							removeList.add(key);
						}
					}
				}
				if (removeList.size() > 0) {
					RedisLock.removeLock(redisPoolName, (String[])removeList.toArray(new String[0]));
				}
			}
		} else {
			Lock.clearLockTable(tableName, redisPoolName);
		}
	}
	
	/**
	 * Returns the number of locks. The Redis check comes first, so with Redis on the pool count is
	 * returned even for services without queue-specific locking.
	 */
	public static long getLockCount(String serviceName, String scopeName, String tableName, String redisPoolName) throws Exception {
		boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
		if (isRedisEnabled) {
			return RedisLock.getLockTableCount(redisPoolName);
		}
		// The queue-specific flag is read for the service name as passed, before mapping, while
		// the criteria below use the mapped name.
		boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
		serviceName = checkAndValidateSingleIndexService(serviceName);
		Criteria criteria = null;
		// When the service is not queue-specific, the criteria stay null and that null is passed
		// as-is to getNoOfRowsByCriteria.
		if (isQueueSpecificLockEnabled) {
			criteria = new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, 0);
			// The common service counts rows across all its scopes. A null or empty scope also
			// drops the scope filter. For example, service X with scope s1 counts rows for X in
			// s1, but the same call mapped to "CommonIndexServices" counts every scope.
			if (!serviceName.equals("CommonIndexServices")) {
				if (scopeName != null && ! scopeName.equalsIgnoreCase("")) {
					criteria = criteria.and(new Criteria(new Column(tableName, "SCOPE_NAME"), scopeName, 0));
				}
			}
		}
		return SearchGridUtil.getNoOfRowsByCriteria(tableName, criteria);
	}
	
	/**
	 * Returns a JSON object keyed by lock ID. In table mode, each value is the row's LOCK_TIME.
	 */
	public static JSONObject getLockedIDs(String serviceName, String scopeName, String tableName, String redisPoolName) throws Exception {
		boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
		if (isQueueSpecificLockEnabled) {
			boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
			if (isRedisEnabled) {
				return RedisLock.getLockTableData(redisPoolName);
			} else {
				return getLockedIdsFromDB(serviceName, scopeName, tableName);
			}
		} else {
			return Lock.getLockedIDs(tableName, redisPoolName);
		}
	}

	/**
	 * Builds an ID-to-LOCK_TIME map for the mapped service and scope. A null LOCK_TIME is stored
	 * as 0, and if two rows share an ID, the later row replaces the earlier one.
	 */
	private static JSONObject getLockedIdsFromDB(String serviceName, String scopeName, String tableName) throws Exception {
		JSONObject lockedIds = new JSONObject();
		try {
			serviceName = checkAndValidateSingleIndexService(serviceName);
			boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
			if (isQueueSpecificLockEnabled) {
				Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
				SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
				selectQuery.addSelectColumn(new Column(tableName, "*"));
				Criteria criteria = new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, 0);
				criteria = criteria.and(new Column(tableName, "SCOPE_NAME"), scopeName, 0);
				selectQuery.setCriteria(criteria);
				DataObject dataObject = persistence.get(selectQuery);
				Iterator iter = dataObject.getRows(tableName);
				while (iter.hasNext()) {
					Row row = (Row) iter.next();
					long lockTime = 0;
					String id = (String) row.get("ID");
					Object lockTimeObj = row.get("LOCK_TIME");
					if(lockTimeObj != null) {
						// The cast requires the column value to be a Long.
						lockTime = (Long) lockTimeObj;
					}
					lockedIds.put(id, lockTime);
				}
				return lockedIds;
			} else {
				return Lock.getLockedIdsFromDB(tableName);
			}
		} catch (Exception e) {
			// The exception is rethrown unchanged, so callers see the same failure as without the
			// try block.
			throw e;
		}
    	
	}
	
	/**
	 * Collects the IDs of all table rows for the mapped service and scope. Used by getLockList
	 * when Redis is off.
	 */
	private static Collection getLocks(String serviceName, String scopeName, String tableName) throws Exception {
		serviceName = checkAndValidateSingleIndexService(serviceName);
		boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
		if (isQueueSpecificLockEnabled) {
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			SelectQueryImpl indexLockSelectQuery = new SelectQueryImpl(new Table(tableName));
			indexLockSelectQuery.addSelectColumn(new Column(tableName, "*"));
			Criteria criteria = new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, 0);
			criteria = criteria.and(new Criteria(new Column(tableName, "SCOPE_NAME"), scopeName, 0));
			indexLockSelectQuery.setCriteria(criteria);
			DataObject lockDataObject = persistence.get(indexLockSelectQuery);
			Iterator iterator = lockDataObject.getRows(tableName);
			ArrayList<String> lockList = new ArrayList<String>();
			while (iterator.hasNext()) {
				Row rw = (Row) iterator.next();
				lockList.add((String)rw.get("ID"));
			}
			return lockList;
		} else {
			return Lock.getLocks(tableName);
		}
	}
	
	/**
	 * Gathers locks across every scope of the service, each scope with its own Redis pool name but
	 * the same table. Scopes come from getScopeListFromDB, which excludes the offload scope. A
	 * null result for a scope is skipped.
	 */
	public static Collection getLockList(String serviceName) throws Exception {
		Collection <String> indexLockList = new ArrayList <String>();
		String indexOperationLockTable = SearchGridUtil.getIndexOperationsLockTableName(serviceName);
		ArrayList<String> scopeList = ServiceQueueUtil.getScopeListFromDB(serviceName);
		for(String scopeName : scopeList) {
			String indexOperationRedisLockTable = SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName);
			Collection locks = getLockList(serviceName, scopeName, indexOperationLockTable, indexOperationRedisLockTable);
			if (locks != null) {
				indexLockList.addAll(locks);
			}
		}
		return indexLockList;
	}
	
	/**
	 * Returns lock IDs from Redis or the table when the service is queue-specific, otherwise
	 * through Lock.getLockList. A Redis failure increments the failure counter and is rethrown.
	 */
	public static Collection getLockList(String serviceName, String scopeName, String tableName, String poolName) throws Exception {
		boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
		if (isQueueSpecificLockEnabled) {
			boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
			if (isRedisEnabled) {
				try {
					Collection redisList = RedisLock.getLocks(poolName);
					return redisList;
				} catch (Exception e) {
					SearchGridUtil.incrementRedisFailureCount();
					LOGGER.log(Level.SEVERE, "Exception while removing lock === "+poolName, e);
					throw e;
				}
			} else {
				Collection dbList = getLocks(serviceName, scopeName, tableName);
				return dbList;
			}
		} else {
			return Lock.getLockList(tableName, poolName);
		}
	}
	
	/**
	 * Releases a lock only if it is of type -10. If the key is absent in Redis, the value is null
	 * and nothing happens.
	 */
	public static void removeOfflineParserLock(String serviceName, String tableName, String redisPoolName, String key) throws Exception {
		boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
		if (isQueueSpecificLockEnabled) {
			boolean isRedisEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("enable-redis-lock", "true"));
			if (isRedisEnabled) {
				try {
					String value = RedisLock.getRedisValue(redisPoolName, key);
					if (value != null && getLockType(value) == -10) {
						// With three arguments this resolves to the inherited Lock.removeLock, not
						// to the four-argument overloads in this class.
						removeLock(tableName, redisPoolName, key);
					}
				} catch (Exception e) {
					SearchGridUtil.incrementRedisFailureCount();
					LOGGER.log(Level.SEVERE, "Exception while getting lock === "+redisPoolName+" key === "+key, e);
					throw e;
				}
			} else {
				removeLockFromTable(serviceName, tableName, key);
			}
		} else {
			Lock.removeOfflineParserLock(tableName, redisPoolName, key);
		}
	}

	/**
	 * Table form of the type -10 release. The delete criteria add a LOCK_TIME condition on -10 to
	 * the ID and service conditions, so a lock row of any other type survives.
	 */
	private static void removeLockFromTable(String serviceName, String tableName, String key) throws Exception {
		serviceName = checkAndValidateSingleIndexService(serviceName);
		boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
		if (isQueueSpecificLockEnabled) {
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			Criteria criteria = new Criteria(new Column(tableName, "ID"), key, 0, false);
			criteria = criteria.and(new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, 0));
			criteria = criteria.and(new Criteria(new Column(tableName, "LOCK_TIME"), Integer.valueOf(-10), 0, false));
			LOGGER.log(Level.FINEST, "Delete Criteria = {0}", criteria.toString());
			long start = System.currentTimeMillis();
			persistence.delete(criteria);
			DataCollectionUtil.miLockStats(tableName + "_removeLock", System.currentTimeMillis() - start);
		} else {
			Lock.removeLockFromTable(tableName, key);
		}
	}
	
	/**
	 * Clears the table rows for the service and scope first, then empties the whole Redis pool
	 * regardless of the Redis setting. If the table delete throws, the Redis pool is left as it
	 * was.
	 */
	public static void clearDeltaLockTable(String serviceName, String scopeName, String tableName, String redisPoolName) throws Exception {
		boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(serviceName);
		if (isQueueSpecificLockEnabled) {
			clearLockTable(serviceName ,scopeName, tableName);
			RedisLock.clearLocks(redisPoolName);
		} else {
			Lock.clearDeltaLockTable(tableName, redisPoolName);
		}
	}
	
	/**
	 * Deletes the rows for the mapped service and scope that pass the ID condition against -1.
	 * When the mapped service is not queue-specific, the call goes to Lock.clearLockTable for the
	 * whole table.
	 */
	public static void clearLockTable(String service, String scopeName, String tableName) throws Exception {
		service = checkAndValidateSingleIndexService(service);
		boolean isQueueSpecificLockEnabled = SearchGridUtil.isQueueSpecificLockEnabledForService(service);
		if (isQueueSpecificLockEnabled) {
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			Criteria criteria = new Criteria(Column.getColumn(tableName, "ID"), Integer.valueOf(-1), 1);
			criteria = criteria.and(new Criteria(new Column(tableName, "SERVICE_NAME"), service, 0));
			criteria = criteria.and(new Criteria(new Column(tableName, "SCOPE_NAME"), scopeName, 0));
			persistence.delete(criteria);
		} else {
			Lock.clearLockTable(tableName);
		}
	}
}
