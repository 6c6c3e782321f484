/*
 * Keeps a per-account record of the Lucene version and vector-search state in database tables,
 * with a Redis version cache in front of some of the reads. Accounts are keyed by service name and
 * store name, and `clientType` 2 selects the Main upgraded-accounts table while any other value
 * selects the DR one. The enable and disable calls each register a `LuceneVersionSynchronizer` on
 * the current transaction, so the Redis version ("9" or "4") is written only after the table
 * change commits. `isLucene9EnabledStoreName` reads that cache and, on a miss, fills it from the
 * table. A separate schedule table lists accounts queued for upgrade, capped in size, with flags
 * for vector upgrade and for whether full reindexing has begun.
 */
package com.adventnet.zoho.search.mgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.Lucene9MgmtBean;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneVersionInfoRedisUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;
import com.zoho.conf.Configuration;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;

import org.json.JSONArray;
import org.json.JSONObject;

public class Lucene9MgmtBeanImpl implements Lucene9MgmtBean{
	private static final Logger LOGGER = Logger.getLogger(Lucene9MgmtBeanImpl.class.getName());
	
	
	/**
	 * Marks the account as upgraded with the vector flag taken from the service-wide config.
	 * `ON_DUPLICATE_PK_IGNORE` means an existing row keeps its old `IS_VECTOR_ENABLED` and
	 * `ADDED_TIME`, so calling this again never changes an account already enabled.
	 */
	@Override
	public void enableLucene9ForStoreName(String serviceName, String storeName, int clientType) throws Exception {
		String tableName = (clientType == 2) ? "LuceneUpgradedAccountsMain" : "LuceneUpgradedAccountsDR";
		boolean isVectorEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-vectorization-enabled-for-all-accounts", "false"));
		
		Transaction transaction = DataAccess.getTransactionManager().getTransaction();
        // Registered before the insert so the Redis value "9" is written only if the surrounding
        // transaction commits. If the insert fails and the transaction rolls back, the cache is
        // left as it was.
        transaction.registerSynchronization(new LuceneVersionSynchronizer(serviceName, storeName, clientType, "9"));
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
			InsertQueryImpl insertQuery = new InsertQueryImpl(tableName, 1, InsertQueryImpl.Condition.ON_DUPLICATE_PK_IGNORE);
			Row rw = new Row(tableName);
			rw.set("SERVICE_NAME", serviceName);
			rw.set("STORE_NAME", storeName);
			rw.set("IS_VECTOR_ENABLED", isVectorEnabled);
			rw.set("ADDED_TIME", System.currentTimeMillis());
			insertQuery.addRow(rw);
			persistence.add(insertQuery);
		}
		catch (Exception ex) {
			// The exception is logged and then rethrown so the caller's transaction can see the
			// failure and roll back.
			LOGGER.log(
				Level.SEVERE, "Exception while adding entry to Lucene Upgraded Accounts table for serviceName: {0} storeName: {1}. Exception is {2}", new Object[]{serviceName, storeName, ex});
			throw ex;
		}
	}

	/**
	 * Does the same as the three-argument overload, but the caller chooses the vector flag, and
	 * `ON_DUPLICATE_PK_UPDATE` overwrites an existing row's flag and `ADDED_TIME` instead of
	 * keeping them.
	 */
	@Override
	public void enableLucene9ForStoreName(String serviceName, String storeName, int clientType, boolean isVectorEnabled) throws Exception {
		String tableName = (clientType == 2) ? "LuceneUpgradedAccountsMain" : "LuceneUpgradedAccountsDR";
		Transaction transaction = DataAccess.getTransactionManager().getTransaction();
        transaction.registerSynchronization(new LuceneVersionSynchronizer(serviceName, storeName, clientType, "9"));
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
			InsertQueryImpl insertQuery = new InsertQueryImpl(tableName, 1, InsertQueryImpl.Condition.ON_DUPLICATE_PK_UPDATE);
			Row rw = new Row(tableName);
			rw.set("SERVICE_NAME", serviceName);
			rw.set("STORE_NAME", storeName);
			rw.set("IS_VECTOR_ENABLED", isVectorEnabled);
			rw.set("ADDED_TIME", System.currentTimeMillis());
			insertQuery.addRow(rw);
			persistence.add(insertQuery);
		}
		catch (Exception ex) {
			LOGGER.log(
				Level.SEVERE, "Exception while adding entry to Lucene Upgraded Accounts table for serviceName: {0} storeName: {1}. Exception is {2}", new Object[]{serviceName, storeName, ex});
			throw ex;
		}
	}

	/**
	 * Removes the account's upgraded row and, once the transaction commits, sets the cached
	 * version to "4", so later `isLucene9EnabledStoreName` calls read "4" from the cache and
	 * return false.
	 */
	@Override
	public void disableLucene9ForStoreName(String serviceName, String storeName, int clientType) throws Exception {
		String tableName = (clientType == 2) ? "LuceneUpgradedAccountsMain" : "LuceneUpgradedAccountsDR";
		Transaction transaction = DataAccess.getTransactionManager().getTransaction();
        transaction.registerSynchronization(new LuceneVersionSynchronizer(serviceName, storeName, clientType, "4"));
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
			DeleteQueryImpl deleteQuery = new DeleteQueryImpl(new Table(tableName));
			// The limit means at most one matching row is deleted per call.
			deleteQuery.setLimit(1);
			SearchGridUtil.checkAndAppendSortColumn(deleteQuery, tableName);

			Criteria deleteCriteria = new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName,
					0);
			deleteCriteria = deleteCriteria.and(new Criteria(new Column(tableName, "STORE_NAME"), storeName,
					0));
			deleteQuery.setCriteria(deleteCriteria);
			persistence.delete(deleteQuery);
			
		}
		catch (Exception ex) {
			LOGGER.log(Level.SEVERE, 
				"Exception while deleting entry from Lucene Upgraded Accounts table for serviceName: {0} storeName: {1}. Exception is {2}", new Object[]{serviceName, storeName, ex});
			throw ex;
		}
	}

	/**
	 * Adds or refreshes the account's schedule row and returns true, or throws if the cap is
	 * reached. Active migrations skip the cap check. A refresh resets `IS_FULL_REINDEX_STARTED` to
	 * false and overwrites `IS_VECTOR_UPGRADE` and `ADDED_TIME`.
	 */
	@Override
	public boolean addLuceneUpgradeScheduleEntry(String serviceName, String storeName, boolean isVectorUpgrade, boolean isActiveMigration) throws Exception {
		if (!isActiveMigration && !canScheduleMoreAccountsForUpgrade(serviceName, storeName)) {
			throw new Exception("Max number of accounts reached for LuceneUpgradeSchedule reached");
		}

		Persistence persistence = (Persistence) BeanUtil.lookup("CachedLuceneUpgradeScheduledAccountsPersistence", "searchdb");
		InsertQueryImpl insertQuery = new InsertQueryImpl("LuceneUpgradeScheduledAccounts", 1, InsertQueryImpl.Condition.ON_DUPLICATE_PK_UPDATE);
		Row rw = new Row("LuceneUpgradeScheduledAccounts");
		rw.set("SERVICE_NAME", serviceName);
		rw.set("STORE_NAME", storeName);
		rw.set("IS_VECTOR_UPGRADE", isVectorUpgrade);
		rw.set("IS_FULL_REINDEX_STARTED", false);
		rw.set("ADDED_TIME", System.currentTimeMillis());
		insertQuery.addRow(rw);
		persistence.add(insertQuery);
		return true;
	}

	/**
	 * Decides whether one more account fits in the schedule table. An account already listed
	 * always fits, because the insert only updates its row. Otherwise it counts rows against a
	 * configured cap.
	 */
	private boolean canScheduleMoreAccountsForUpgrade(String serviceName, String storeName) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		SelectQuery selectQuery = new SelectQueryImpl(new Table("LuceneUpgradeScheduledAccounts"));
		selectQuery.addSelectColumn(new Column("LuceneUpgradeScheduledAccounts", "*"));
		Criteria criteria = new Criteria(
			new Column("LuceneUpgradeScheduledAccounts", "SERVICE_NAME"), serviceName, 0
		).and(
			new Criteria(new Column("LuceneUpgradeScheduledAccounts", "STORE_NAME"), storeName, 0)
		);
		selectQuery.setCriteria(criteria);
		
		// If entry is already present, then returning true so that it gets updated in the upgrade schedule.
		if (!persistence.get(selectQuery).isEmpty()) {
			return true;
		}

		// The second query has no criteria, so the count covers rows for every service, not just
		// this one.
		selectQuery = new SelectQueryImpl(new Table("LuceneUpgradeScheduledAccounts"));
		selectQuery.addSelectColumn(new Column("LuceneUpgradeScheduledAccounts", "*"));
		
		// The config default is 500 and the value is clamped to at most 2000. For example, a
		// config of 3000 gives 2000, and with 2000 rows already present the check fails and the
		// schedule call throws.
		int maxNoOfAccountsToSchedule = Integer.parseInt(SearchGridUtil.getConfValue("max-no-of-accounts-for-lucene-upgrade-schedule", "500"));
		maxNoOfAccountsToSchedule = Math.min(maxNoOfAccountsToSchedule, 2000);
		return persistence.get(selectQuery).size("LuceneUpgradeScheduledAccounts") < maxNoOfAccountsToSchedule;
	}

	/**
	 * Reports whether the account has a row in the schedule table. For `clientType` 2, stores
	 * named in the comma-separated `main-reindex-skip-accounts` config are reported as not
	 * scheduled regardless of the table.
	 */
	@Override
	public boolean isLuceneUpgradeScheduled(String serviceName, String storeName, int clientType) throws Exception {
		if (clientType == 2 && Arrays
			.asList(SearchGridUtil.getConfValue("main-reindex-skip-accounts", "").split(","))
			.contains(storeName)) {
				return false;
			}

		// Loads every scheduled row for the service and scans for the store name in Java. The
		// query filters on service only, and the two vector checks below build the same query.
		Persistence persistence = (Persistence) BeanUtil.lookup("CachedLuceneUpgradeScheduledAccountsPersistence", "searchdb");
		SelectQuery selectQuery = getSelectQueryForLuceneUpgradeScheduledAccounts(serviceName);
		DataObject dataObject = persistence.get(selectQuery);
		Iterator iterator = dataObject.getRows("LuceneUpgradeScheduledAccounts");
		while (iterator.hasNext()) {
			Row row = (Row)iterator.next();
			if (storeName.equals(row.getString("STORE_NAME")))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true only for vector-involved services whose scheduled row for this store has
	 * `IS_VECTOR_UPGRADE` set. A row without the flag returns false.
	 */
	@Override
	public boolean isVectorUpgradeScheduled(String serviceName, String storeName) throws Exception {
		if (!VectorizerUtil.isVectorInvolvedService(serviceName)) {
			return false;
		}
		
		Persistence persistence = (Persistence) BeanUtil.lookup("CachedLuceneUpgradeScheduledAccountsPersistence", "searchdb");
		SelectQuery selectQuery = getSelectQueryForLuceneUpgradeScheduledAccounts(serviceName);
		DataObject dataObject = persistence.get(selectQuery);
		Iterator iterator = dataObject.getRows("LuceneUpgradeScheduledAccounts");
		while (iterator.hasNext()) {
			Row row = (Row)iterator.next();
			if (storeName.equals(row.getString("STORE_NAME")) && row.getBoolean("IS_VECTOR_UPGRADE"))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns true only when the store's scheduled row has both `IS_VECTOR_UPGRADE` and
	 * `IS_FULL_REINDEX_STARTED` set. The second flag is written by
	 * `updateFullReindexStartedForScheduledAccounts` and reset by `addLuceneUpgradeScheduleEntry`.
	 */
	@Override
	public boolean isFullReindexStartedForVectorScheduledAccount(String serviceName, String storeName) throws Exception {
		if (!VectorizerUtil.isVectorInvolvedService(serviceName)) {
			return false;
		}

		Persistence persistence = (Persistence) BeanUtil.lookup("CachedLuceneUpgradeScheduledAccountsPersistence", "searchdb");
		SelectQuery selectQuery = getSelectQueryForLuceneUpgradeScheduledAccounts(serviceName);
		DataObject dataObject = persistence.get(selectQuery);
        Iterator iterator = dataObject.getRows("LuceneUpgradeScheduledAccounts");
        while (iterator.hasNext()) {
            Row row = (Row)iterator.next();
			String storeNameFromDAO = row.getString("STORE_NAME");
			boolean isVectorUpgrade = row.getBoolean("IS_VECTOR_UPGRADE");
			boolean isFullReindexStarted = row.getBoolean("IS_FULL_REINDEX_STARTED");
			if (isVectorUpgrade && isFullReindexStarted && storeNameFromDAO.equals(storeName)) {
				return true;
			}
        }
		return false;
	}

	private SelectQuery getSelectQueryForLuceneUpgradeScheduledAccounts(String serviceName) {
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("LuceneUpgradeScheduledAccounts"));
        selectQuery.addSelectColumn(new Column("LuceneUpgradeScheduledAccounts", "*"));
		Criteria criteria = new Criteria(
			new Column("LuceneUpgradeScheduledAccounts", "SERVICE_NAME"), serviceName, 0);
		selectQuery.setCriteria(criteria);
		return selectQuery;
	}
	
	
	/**
	 * Resolves the version through checks whose order decides the result. A DC-wide config returns
	 * true first. Then a service that is not single-index returns false, unless the common-index
	 * check is enabled. A service-wide flag or a delta service then returns true. Otherwise the
	 * Redis cache answers, falling back to the table.
	 */
	@Override
	public boolean isLucene9EnabledStoreName(int clientType, String serviceName, String storeName) throws Exception{
		if (Configuration.getBoolean("search.lucene9.enabled.dc", "false")) {
			return true;
		}

		if (!Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.isSingleindexService)) && !Boolean.parseBoolean(SearchGridUtil.getConfValue("lucene-version-check-for-common-index-services", "false"))) {
			return false;
		}
		
		if (!Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-lucene9-enabled-for-all-accounts", "false")) 
				&& !(SearchGridUtil.isDeltaService(serviceName))) {
			String luceneVersion = LuceneVersionInfoRedisUtil.getVersion(serviceName, storeName, clientType);
			
			// A cached value answers without touching the database, and any cached value other
			// than "9" returns false.
			if (luceneVersion != null) {
				return luceneVersion.equals("9");
			}
			
			String tableName = (clientType == 2) ? "LuceneUpgradedAccountsMain" : "LuceneUpgradedAccountsDR";
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
	        SelectQuery selectQuery = getSelectQuery(serviceName, storeName, tableName);
	        
	        DataObject dataObject = persistence.get(selectQuery);
	        // Presence of a row is the only test; the columns of the row are not read.
	        boolean isLucene9StoreName = !dataObject.isEmpty();
			String versionFromDB = isLucene9StoreName ? "9" : "4";
			
			// Writes the table's answer back to Redis with a 7-day validity, so the next call
			// within that time skips the database.
			LuceneVersionInfoRedisUtil.setVersion(serviceName, storeName, clientType, versionFromDB, SearchGridConstants.cacheValidityTime_7Days);
			
	        return isLucene9StoreName;
		}
		
		return true;
	}

	/**
	 * Non-vector services are always false. Delta services and services with the all-accounts
	 * vectorization config are always true. Any other account needs an upgraded row with
	 * `IS_VECTOR_ENABLED` set.
	 */
	@Override
	public boolean isVectorizationEnabledStoreName(String serviceName, String storeName, int clientType) throws Exception {
		if (!VectorizerUtil.isVectorInvolvedService(serviceName)) {
			return false;
		}
		
		if (!SearchGridUtil.isDeltaService(serviceName) && !Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-vectorization-enabled-for-all-accounts", "false"))) {
			String tableName = (clientType == 2) ? "LuceneUpgradedAccountsMain" : "LuceneUpgradedAccountsDR";
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
			SelectQuery selectQuery = getSelectQuery(serviceName, storeName, tableName);
			DataObject dataObject = persistence.get(selectQuery);
			if (!dataObject.isEmpty()) {
				Iterator rowsIterator = dataObject.getRows(tableName);
				while (rowsIterator.hasNext()) {
					Row row = (Row)rowsIterator.next();
					if (row.getString("STORE_NAME").equals(storeName) && row.getBoolean("IS_VECTOR_ENABLED")) {
						return true;
					}
				}
			}
			return false;
		}

		return true;
	}

	/**
	 * Builds a query that filters on service and store and limits the result to one row, which is
	 * all the callers' presence checks need.
	 */
	private SelectQuery getSelectQuery(String serviceName, String storeName, String tableName) {
		SelectQuery selectQuery = new SelectQueryImpl(new Table(tableName));
		selectQuery.addSelectColumn(new Column(tableName, "*"));
		Criteria criteria = new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, 0);
		criteria = criteria.and(new Criteria(new Column(tableName, "STORE_NAME"), storeName, 0));
		selectQuery.setCriteria(criteria);
		selectQuery.setRange(new Range(0,1));
		return selectQuery;
	}

	/**
	 * Builds a query that filters on service only, for callers that page or count across all the
	 * service's accounts.
	 */
	private SelectQuery getSelectQueryForLuceneUpgradedAccounts(String serviceName, String tableName) {
		SelectQuery selectQuery = new SelectQueryImpl(new Table(tableName));
		selectQuery.addSelectColumn(new Column(tableName, "*"));
		Criteria criteria = new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, 0);
        selectQuery.setCriteria(criteria);
		return selectQuery;
	}

	/**
	 * Returns one page of upgraded store names from the Main table only, whatever the client type.
	 * The page is sorted on `ADDED_TIME` with the ascending flag false, and the result carries a
	 * `hasMore` flag.
	 */
	@Override
	public JSONObject getLuceneUpgradedStoreNames(String serviceName, int start, int noOfRows) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		JSONArray upgradedStoreNames = new JSONArray();
		
		SelectQuery selectQuery = getSelectQueryForLuceneUpgradedAccounts(serviceName, "LuceneUpgradedAccountsMain");
		int maxNoOfRows = 100;
		// The page size is capped at 100. For example, a request for 150 rows fetches 100, and
		// that capped value is also used in the `hasMore` check.
		noOfRows = Math.min(noOfRows, maxNoOfRows);
		selectQuery.setRange(new Range(start, noOfRows));
		selectQuery.addSortColumn(new SortColumn(new Column("LuceneUpgradedAccountsMain", "ADDED_TIME"), false));
        DataObject dataObject = persistence.get(selectQuery);
        
        if (!dataObject.isEmpty()) {
        	Iterator rowsIterator = dataObject.getRows("LuceneUpgradedAccountsMain");
	        while (rowsIterator.hasNext()) {
	            Row row = (Row) rowsIterator.next();
	            upgradedStoreNames.put(row.get("STORE_NAME"));
	        }
        }
        
        // Loads all of the service's rows just to count them. The count feeds `hasMore`: with
        // start 0, 100 rows fetched and 120 in total, `hasMore` is true.
        SelectQueryImpl countQuery = new SelectQueryImpl(new Table("LuceneUpgradedAccountsMain"));
        countQuery.addSelectColumn(new Column("LuceneUpgradedAccountsMain", "*"));
        countQuery.setCriteria(new Criteria(new Column("LuceneUpgradedAccountsMain", "SERVICE_NAME"), serviceName, 0));
        int totalRows = persistence.get(countQuery).size("LuceneUpgradedAccountsMain");
	    JSONObject response = new JSONObject();
	    response.put("storeNames", upgradedStoreNames);
	    response.put("hasMore", totalRows > start + noOfRows);

	    return response;
	}
	
	/**
	 * Deletes every schedule row that matches the service and store, without a limit.
	 */
	@Override
	public void deleteLuceneUpgradeSchedule(String serviceName, String storeName) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("CachedLuceneUpgradeScheduledAccountsPersistence", "searchdb");
		DeleteQueryImpl deleteQuery = new DeleteQueryImpl(new Table("LuceneUpgradeScheduledAccounts"));
		Criteria criteria = new Criteria(
			new Column("LuceneUpgradeScheduledAccounts", "SERVICE_NAME"), serviceName, 0);
		criteria = criteria.and(
			new Column("LuceneUpgradeScheduledAccounts", "STORE_NAME"), storeName, 0);
		deleteQuery.setCriteria(criteria);
		persistence.delete(deleteQuery);
	}

	/**
	 * Sets the reindex-started flag on the matching schedule row, which
	 * `isFullReindexStartedForVectorScheduledAccount` reads. A store with no row is left
	 * unchanged.
	 */
	@Override
	public void updateFullReindexStartedForScheduledAccounts(String serviceName, String storeName, boolean isStarted) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("CachedLuceneUpgradeScheduledAccountsPersistence", "searchdb");
        UpdateQuery updateQuery = new UpdateQueryImpl("LuceneUpgradeScheduledAccounts");
        updateQuery.setUpdateColumn("IS_FULL_REINDEX_STARTED", isStarted);
        Criteria criteria = new Criteria(
			new Column("LuceneUpgradeScheduledAccounts", "SERVICE_NAME"), serviceName, 0);
		criteria = criteria.and(new Criteria(
			new Column("LuceneUpgradeScheduledAccounts", "STORE_NAME"), storeName, 0));
        updateQuery.setCriteria(criteria);
        persistence.update(updateQuery);
    }
	
	/**
	 * Returns the account's flags and its formatted `ADDED_TIME` from the table named by the
	 * caller, or an empty object when there is no matching row. The schedule table yields its two
	 * flags, and any other table yields `IS_VECTOR_ENABLED`.
	 */
	@Override
	public JSONObject getLucene9TableRow(String service, String storeName, String table) throws Exception {
		JSONObject resObject = new JSONObject();
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		SelectQuery selectQuery = new SelectQueryImpl(new Table(table));
		selectQuery.addSelectColumn(new Column(table, "*"));
		Criteria criteria = new Criteria(new Column(table, "SERVICE_NAME"), service, 0);
		criteria = criteria.and(new Criteria(new Column(table, "STORE_NAME"), storeName, 0));
		selectQuery.setCriteria(criteria);
		DataObject dataObject = persistence.get(selectQuery);
		if (!dataObject.isEmpty()) {
			// Only the first row is read if several match.
			Row row = dataObject.getFirstRow(table);
			if (table.equals("LuceneUpgradeScheduledAccounts")) {
				resObject.put("IS_VECTOR_UPGRADE", row.get("IS_VECTOR_UPGRADE"));
				resObject.put("IS_FULL_REINDEX_STARTED", row.get("IS_FULL_REINDEX_STARTED"));
			}
			else {
				resObject.put("IS_VECTOR_ENABLED", row.get("IS_VECTOR_ENABLED"));
			}
			long millis = (Long) row.get("ADDED_TIME");
			Date date = new Date(millis);
			// The time is formatted in the JVM's default time zone, and the trailing `z` adds that
			// zone's short name.
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yy HH:mm:ss z");
			String formattedDate = formatter.format(date);
			resObject.put("ADDED_TIME", formattedDate);
		}
		return resObject;
	}

	/**
	 * Counts the service's Main-table accounts with vectors enabled by loading the matching rows.
	 */
	@Override
	public long vectorInParentServiceEnabledAccountsCount(String serviceName) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		SelectQuery selectQuery = new SelectQueryImpl(new Table("LuceneUpgradedAccountsMain"));
		selectQuery.addSelectColumn(new Column("LuceneUpgradedAccountsMain", "*"));
		Criteria criteria = new Criteria(new Column("LuceneUpgradedAccountsMain", "SERVICE_NAME"), serviceName, 0);
		criteria = criteria.and(new Column("LuceneUpgradedAccountsMain", "IS_VECTOR_ENABLED"), Boolean.valueOf(true), 0);
		selectQuery.setCriteria(criteria);
		return persistence.get(selectQuery).size("LuceneUpgradedAccountsMain");
	}

	/**
	 * Counts the service's scheduled accounts marked for vector upgrade by loading the matching
	 * rows.
	 */
	@Override
	public long vectorReindexScheduledAccountsCount(String serviceName) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		SelectQuery selectQuery = new SelectQueryImpl(new Table("LuceneUpgradeScheduledAccounts"));
		selectQuery.addSelectColumn(new Column("LuceneUpgradeScheduledAccounts", "*"));
		Criteria criteria = new Criteria(new Column("LuceneUpgradeScheduledAccounts", "SERVICE_NAME"), serviceName, 0);
		criteria = criteria.and(new Column("LuceneUpgradeScheduledAccounts", "IS_VECTOR_UPGRADE"), Boolean.valueOf(true), 0);
		selectQuery.setCriteria(criteria);
		return persistence.get(selectQuery).size("LuceneUpgradeScheduledAccounts");
	}
}
