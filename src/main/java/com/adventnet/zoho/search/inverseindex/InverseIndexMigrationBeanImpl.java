/*
 * Tracks inverse-indexing state per account, where an account is a store name paired with a
 * service name, in two tables: InverseIndexMigrationDetails holds switch jobs with a status, retry
 * count and last activity time, and InverseIndexStoreNameDetails lists accounts that have inverse
 * indexing on. To enable or disable, a caller first deletes a SWITCH_FAILED job for the pair, then
 * runs a chain of precondition checks, then inserts a job with status BEING_ENABLED or
 * BEING_DISABLED. getScheduledAccountsForInverse returns such jobs once they have been idle for
 * two minutes, and updateInverseIndexMigrationStats, checkAndUpdateRetryCount and
 * removeInverseIndexMigrationData move them along. addFromInverseStoreNameDetails and
 * removeFromInverseStoreNameDetails change the enabled list that the checks and
 * isAccountEnabledForInverseIndex read. The two protected methods turn both tables into JSON for
 * display.
 */
package com.adventnet.zoho.search.inverseindex;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.InverseIndexMigrationBean;
import com.adventnet.zoho.search.bean.SGStatsBean;
import com.adventnet.zoho.search.index.IndexEngineUtil;
import com.adventnet.zoho.search.index.OfflineChangeBean;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.shard.ConditionalException;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class InverseIndexMigrationBeanImpl implements InverseIndexMigrationBean {
	private static final Logger LOGGER = Logger.getLogger(InverseIndexMigrationBeanImpl.class.getName());

	/**
	 * Returns the string "[]" when the job is scheduled, and otherwise the message of the
	 * exception thrown by validation or by the insert. The validator returns true unless its check
	 * chain throws, so a false outcome reaches the caller only as a message.
	 */
	@Override
	public String enableInverseIndexing(String storeName, String serviceName, String reason, String triggeredBy) throws Exception {
		String resultMessage = new JSONArray().toString();
		// The failed job must be deleted before validation, because
		// isAccountScheduledForInverseIndexing matches rows of any status and would otherwise
		// reject the pair as already scheduled. This call sits outside the try, so a database
		// error here propagates to the caller and is not returned as a message.
		removeInverseIndexJobIfFailed(storeName, serviceName);

		try {
			if (isValidAccountForEnableInverseIndexing(storeName, serviceName)) {
				insertJobForInverseIndexing(storeName, serviceName, reason, triggeredBy, InverseIndexMigrationUtil.INVERSE_INDEX_MIGRATION_STATUS.BEING_ENABLED.value);

				String msg = String.format("Inverse Indexing :: Service %s and storeName %s has been scheduled for enabling inverse indexing", serviceName, storeName);
				LOGGER.log(Level.INFO, msg);
			}
		} catch (Exception e) {
			// getMessage can be null, in which case null is returned rather than a JSON string.
			resultMessage = e.getMessage();
		}

		return resultMessage;
	}

	/**
	 * Works the same way as enableInverseIndexing, but runs the disable checks and inserts a job
	 * with status BEING_DISABLED.
	 */
	@Override
	public String disableInverseIndexing(String storeName, String serviceName, String reason, String triggeredBy) throws Exception {
		String resultMessage = new JSONArray().toString();
		// Runs before the disable checks for the same reason as in enableInverseIndexing: a
		// leftover SWITCH_FAILED row would count as an existing schedule.
		removeInverseIndexJobIfFailed(storeName, serviceName);

		try {
			if (isValidAccountForDisableInverseIndexing(storeName, serviceName)) {
				insertJobForInverseIndexing(storeName, serviceName, reason, triggeredBy, InverseIndexMigrationUtil.INVERSE_INDEX_MIGRATION_STATUS.BEING_DISABLED.value);

				String msg = String.format("Inverse Indexing :: Service %s and storeName %s has been scheduled for disabling inverse indexing", serviceName, storeName);
				LOGGER.log(Level.INFO, msg);
			}
		} catch (Exception e) {
			resultMessage = e.getMessage();
		}

		return resultMessage;
	}

	/**
	 * Schedules a new job to enable or disable inverse indexing for an account
	 * by inserting a row into the InverseIndexMigrationDetails table.
	 * 
	 * @param storeName
	 * @param serviceName
	 * @param reason
	 * @param triggeredBy
	 * @param migrationStatus
	 * 
	 * @throws Exception
	 */
	private static void insertJobForInverseIndexing(String storeName, String serviceName, String reason, String triggeredBy, int migrationStatus) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");

		DataObject dataObject = persistence.constructDataObject();

		Row row = new Row("InverseIndexMigrationDetails");
		row.set("SERVICE_NAME", serviceName);
		row.set("STORE_NAME", storeName);
		row.set("REASON", reason);
		row.set("INVERSE_INDEX_MIGRATION_STATUS", migrationStatus);
		// Stamping the current time means getScheduledAccountsForInverse will not return this job
		// until two minutes have passed.
		row.set("LAST_ACTIVITY_TIME", System.currentTimeMillis());
		// The count starts at zero; checkAndUpdateRetryCount raises it by one per retry until it
		// reaches max-inverse-index-retry.
		row.set("FAILED_RETRY_COUNT", 0);
		row.set("TRIGGERED_BY", triggeredBy);

		dataObject.addRow(row);

		persistence.add(dataObject);
		
	}

	/**
	 * Deletes only rows whose status is SWITCH_FAILED for this exact store and service, so a job
	 * that is still active remains and keeps blocking a new schedule.
	 */
	private static void removeInverseIndexJobIfFailed(String storeName, String serviceName) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");

		Criteria criteria = new Criteria(Column.getColumn("InverseIndexMigrationDetails", "STORE_NAME"), storeName, 0);
		criteria = criteria.and(new Criteria(Column.getColumn("InverseIndexMigrationDetails", "SERVICE_NAME"), serviceName, 0));
		criteria = criteria.and(new Criteria(Column.getColumn("InverseIndexMigrationDetails", "INVERSE_INDEX_MIGRATION_STATUS"), InverseIndexMigrationUtil.INVERSE_INDEX_MIGRATION_STATUS.SWITCH_FAILED.value, 0));

		persistence.delete(criteria);
	}

	/**
	 * True when any row exists for the pair, whatever its status, so finished-but-unremoved or
	 * failed jobs also count as scheduled.
	 */
	@Override
	public boolean isAccountScheduledForInverseIndexing(String storeName, String serviceName) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");

		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InverseIndexMigrationDetails"));
		selectQuery.addSelectColumn(Column.getColumn("InverseIndexMigrationDetails", "*"));

		Criteria criteria = new Criteria(Column.getColumn("InverseIndexMigrationDetails", "STORE_NAME"), storeName, 0);
		criteria = criteria.and(new Criteria(Column.getColumn("InverseIndexMigrationDetails", "SERVICE_NAME"), serviceName, 0));
		selectQuery.setCriteria(criteria);

		DataObject dataObject = persistence.get(selectQuery);
		return !dataObject.isEmpty();
	}

	/**
	 * Each matching row below the limit gets its count raised and makes the result true. With the
	 * default limit of 30, a count of 29 becomes 30 and the result is true; a count of 30 is left
	 * alone, and the result stays false if no other row qualifies.
	 */
	@Override
	public boolean checkAndUpdateRetryCount(String storeName, String serviceName) throws Exception {
		// An AtomicBoolean is used because the lambda below can only capture an effectively final
		// variable yet has to record a result.
		AtomicBoolean canRetry = new AtomicBoolean(false);
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InverseIndexMigrationDetails"));
		selectQuery.addSelectColumn(Column.getColumn("InverseIndexMigrationDetails", "*"));

		Criteria criteria = new Criteria(Column.getColumn("InverseIndexMigrationDetails", "STORE_NAME"), storeName, 0);
		criteria = criteria.and(new Criteria(Column.getColumn("InverseIndexMigrationDetails", "SERVICE_NAME"), serviceName, 0));
		selectQuery.setCriteria(criteria);

		DataObject dataObject = persistence.get(selectQuery);
		if (!dataObject.isEmpty()) {
			dataObject.getRowsAsStream("InverseIndexMigrationDetails").forEach(row -> {
				int currRetryCount = (Integer) row.get("FAILED_RETRY_COUNT");
				// The limit is read from config again for each row; a non-numeric value throws
				// NumberFormatException out of the lambda and aborts the whole method.
				if (currRetryCount < Integer.parseInt(SearchGridUtil.getConfValue("max-inverse-index-retry", "30"))) {
					canRetry.set(true);
					row.set("FAILED_RETRY_COUNT", currRetryCount + 1);
					try {
						// A failure here is only logged, and canRetry has already been set, so the
						// method can report true even though the count was not saved.
						dataObject.updateRow(row);
					} catch (Exception e) {
						LOGGER.log(Level.SEVERE, "Inverse Indexing :: Exception while updating retry count", e);
					}

				}
			});
		}
		// Runs even when no rows matched, in which case there is nothing changed to write.
		persistence.update(dataObject);
		return canRetry.get();
	}

	/**
	 * Sets status and LAST_ACTIVITY_TIME on every row for the pair. Refreshing the time restarts
	 * the two-minute wait that getScheduledAccountsForInverse applies to BEING_ENABLED and
	 * BEING_DISABLED jobs.
	 */
	@Override
	public void updateInverseIndexMigrationStats(String storeName, String serviceName, InverseIndexMigrationUtil.INVERSE_INDEX_MIGRATION_STATUS status) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");

		UpdateQueryImpl updateQuery = new UpdateQueryImpl("InverseIndexMigrationDetails");

		Criteria criteria = new Criteria(Column.getColumn("InverseIndexMigrationDetails", "STORE_NAME"), storeName, 0);
		criteria = criteria.and(new Criteria(Column.getColumn("InverseIndexMigrationDetails", "SERVICE_NAME"), serviceName, 0));
		updateQuery.setCriteria(criteria);

		updateQuery.setUpdateColumn("INVERSE_INDEX_MIGRATION_STATUS", status.value);
		updateQuery.setUpdateColumn("LAST_ACTIVITY_TIME", System.currentTimeMillis());
		
		persistence.update(updateQuery);
	}

	/**
	 * Deletes every job row for the pair, whatever its status, including failed ones. It looks up
	 * a different persistence bean name than the other job-table methods.
	 */
	@Override
	public void removeInverseIndexMigrationData(String storeName, String serviceName) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");

		Criteria criteria =  new Criteria(Column.getColumn("InverseIndexMigrationDetails", "STORE_NAME"), storeName, 0);
		criteria = criteria.and(new Criteria(Column.getColumn("InverseIndexMigrationDetails", "SERVICE_NAME"), serviceName, 0));
		persistence.delete(criteria);
		LOGGER.log(Level.INFO, "Inverse Indexing :: Service {0} and storeName {1} has been removed from inverse index migration info", new Object[]{serviceName, storeName});
	}

	@Override
	public ArrayList<InverseIndexMigrationObject> getScheduledAccountsForInverse() throws Exception {
		ArrayList<InverseIndexMigrationObject> eventQueueTypes = new ArrayList<>();
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb"); //No I18N
			// The configured limit is capped at 10 by the lines below: a setting of 25 gives
			// min(25, 10) = 10 rows, and a setting of 4 gives 4.
			int fetchCountPerCycle = Integer.parseInt(SearchGridUtil.getConfValue("lag-catchup-account-limit", "10")); //No I18N
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("InverseIndexMigrationDetails")); //No I18N
			selectQuery.addSelectColumn(new Column("InverseIndexMigrationDetails", "*")); //No I18N
			int maxFetchCountPerCycle = 10;
			fetchCountPerCycle = Math.min(fetchCountPerCycle, maxFetchCountPerCycle);
			selectQuery.setRange(new Range(1, fetchCountPerCycle));
			// Sorting ascending by store name means that, when more jobs are due than the limit
			// allows, the same low-sorting stores come first each cycle.
			selectQuery.addSortColumn(new SortColumn("InverseIndexMigrationDetails", "STORE_NAME", true)); //No I18N
			// Only jobs waiting to switch are picked up; SWITCH_FAILED rows and other statuses are
			// never returned. The time condition is added after the two status conditions have
			// been combined.
			Criteria criteria = new Criteria(Column.getColumn("InverseIndexMigrationDetails", "INVERSE_INDEX_MIGRATION_STATUS"), InverseIndexMigrationUtil.INVERSE_INDEX_MIGRATION_STATUS.BEING_ENABLED.value, 0);
			criteria = criteria.or(new Criteria(Column.getColumn("InverseIndexMigrationDetails", "INVERSE_INDEX_MIGRATION_STATUS"), InverseIndexMigrationUtil.INVERSE_INDEX_MIGRATION_STATUS.BEING_DISABLED.value, 0));
			// only jobs whose last activity is at least two minutes old
			criteria = criteria.and(new Criteria(Column.getColumn("InverseIndexMigrationDetails", "LAST_ACTIVITY_TIME"), (System.currentTimeMillis() - (2 * 60 * 1000)), 6));
			selectQuery.setCriteria(criteria);
			
			DataObject dataObject = persistence.get(selectQuery);
			Iterator rowIter = dataObject.getRows("InverseIndexMigrationDetails");        //No I18N

			while (rowIter.hasNext()) {
				Row rowObj = (Row) rowIter.next();
				// Concatenating with "" turns a null column into the text "null" instead of
				// failing; the status goes through a string parse, so a non-numeric value throws
				// and the whole fetch is aborted.
				eventQueueTypes.add(new InverseIndexMigrationObject("" + rowObj.get("STORE_NAME"), "" + rowObj.get("SERVICE_NAME"), "" + rowObj.get("REASON"), "" + rowObj.get("TRIGGERED_BY"), Integer.parseInt("" + rowObj.get("INVERSE_INDEX_MIGRATION_STATUS")))); //No I18N
			}
		} catch (Exception ex) {
			// The error is logged here and rethrown, so callers still see the failure.
			LOGGER.log(Level.SEVERE, "Exception while fetching account list for scheduled switch", ex);
			throw ex;
		}
		return eventQueueTypes;
	}

	/**
	 * Each argument is a failure flag, meaning true rejects the account. Enabling is refused when
	 * the account is a reindex-skip account in main or DR, already has a job, is already in the
	 * enabled list, has offline changes processing, is overloaded, DR is off, the old service
	 * queue is not empty, or the document count requested with argument 6 exceeds
	 * inverse-index-queue-threshold. For example, 150000 against the default 100000 fails.
	 */
	private boolean isValidAccountForEnableInverseIndexing(String storeName, String serviceName) throws Exception {
		ConditionalException.getInstance()
			.checkAndThrowIfConditionFailed(IndexEngineUtil.isReindexSkipAccount(storeName, serviceName, "main-reindex-skip-accounts"), "Warning main skip enabled in main")
			.checkAndThrowIfConditionFailed(IndexEngineUtil.isReindexSkipAccount(storeName, serviceName, "dr-reindex-skip-accounts"), "Warning main skip enabled in dr")
			.checkAndThrowIfConditionFailed(isAccountScheduledForInverseIndexing(storeName, serviceName), "Warning !!! Account already scheduled for inverse indexing")
			.checkAndThrowIfConditionFailed(getInverseIndexEnabledList(serviceName).contains(storeName), "Warning !!! Account already enabled for inverse indexing")
			.checkAndThrowIfConditionFailed(((OfflineChangeBean)BeanUtil.lookup("OfflineChangeBean", "searchdb")).anyOfflineChangesProcessing(serviceName, storeName), "Warning !!! Reindex being happening")
			.checkAndThrowIfConditionFailed(OffloadAccountsInfo.isAccountGotOverloaded(serviceName, storeName), "Warning !!! Index got already overloaded")
			.checkAndThrowIfConditionFailed(!SearchGridUtil.isDREnabled(), "Warning !!! DR is in disabled state")
			.checkAndThrowIfConditionFailed(!ServiceQueueUtil.isOldQueueEmpty(serviceName), "Warning !!! MultiQueue switch is going on")
			.checkAndThrowIfConditionFailed(((SGStatsBean)BeanUtil.lookup("SGStatsBean", "searchdb")).getServiceDocuments(storeName, serviceName, 6) > Long.parseLong(SearchGridUtil.getConfValue("inverse-index-queue-threshold", "100000")), "Warning !!! DR queue has more lag, so inverse indexing is failed") //No I18N
			.throwIfAnyInvalid();
		
		// Reached only when the chain does not throw.
		return true;
	}

	/**
	 * Has the same checks as the enable path, except that it rejects accounts missing from the
	 * enabled list, and its document-count check passes 3 instead of 6. Its lag message refers to
	 * the main queue instead of DR.
	 */
	private boolean isValidAccountForDisableInverseIndexing(String storeName, String serviceName) throws Exception {
		ConditionalException.getInstance()
			.checkAndThrowIfConditionFailed(IndexEngineUtil.isReindexSkipAccount(storeName, serviceName, "main-reindex-skip-accounts"), "Warning main skip enabled in main")
			.checkAndThrowIfConditionFailed(IndexEngineUtil.isReindexSkipAccount(storeName, serviceName, "dr-reindex-skip-accounts"), "Warning main skip enabled in dr")
			.checkAndThrowIfConditionFailed(isAccountScheduledForInverseIndexing(storeName, serviceName), "Warning !!! Account already scheduled for inverse indexing")
			.checkAndThrowIfConditionFailed(!getInverseIndexEnabledList(serviceName).contains(storeName), "Warning !!! Account already disabled for inverse indexing")
			.checkAndThrowIfConditionFailed(((OfflineChangeBean)BeanUtil.lookup("OfflineChangeBean", "searchdb")).anyOfflineChangesProcessing(serviceName, storeName), "Warning !!! Reindex being happening")
			.checkAndThrowIfConditionFailed(!SearchGridUtil.isDREnabled(), "Warning !!! DR is in disabled state")
			.checkAndThrowIfConditionFailed(OffloadAccountsInfo.isAccountGotOverloaded(serviceName, storeName), "Warning !!! Index got already overloaded")
			.checkAndThrowIfConditionFailed(!ServiceQueueUtil.isOldQueueEmpty(serviceName), "Warning !!! MultiQueue switch is going on")
			.checkAndThrowIfConditionFailed(((SGStatsBean)BeanUtil.lookup("SGStatsBean", "searchdb")).getServiceDocuments(storeName, serviceName, 3) > Long.parseLong(SearchGridUtil.getConfValue("inverse-index-queue-threshold", "100000")), "Warning !!! Main queue has more lag, so inverse indexing is failed") //No I18N
			.throwIfAnyInvalid();
		
		return true;
	}

	@Override
	public boolean isAccountEnabledForInverseIndex(String storeName, String serviceName) throws Exception {
		// The store name is normalised before the lookup here; the enable and disable checks
		// compare the name exactly as the caller passed it.
		storeName = ShardWiseIndexingUtil.getStoreName(storeName);
		return getInverseIndexEnabledList(serviceName).contains(storeName);
	}

	/**
	 * Adds a row to the enabled list that getInverseIndexEnabledList reads through the same
	 * CachedInverseIndexInfoPersistence bean. No check for an existing row is made here, so
	 * duplicates depend on the table's own constraints.
	 */
	@Override
	public void addFromInverseStoreNameDetails(String storeName, String serviceName, String reason, String triggeredBy) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("CachedInverseIndexInfoPersistence", "searchdb");

		DataObject dataObject = persistence.constructDataObject();

		Row row = new Row("InverseIndexStoreNameDetails");
		row.set("SERVICE_NAME", serviceName);
		row.set("STORE_NAME", storeName);
		row.set("REASON", reason);
		// ADDED_TIME is later parsed as a long and formatted by
		// filterBeingDisableAndGetInverseIndexEnabledAccounts.
		row.set("ADDED_TIME", System.currentTimeMillis());
		row.set("TRIGGERED_BY", triggeredBy);

		dataObject.addRow(row);

		persistence.add(dataObject);
		LOGGER.log(Level.INFO, "Inverse Indexing :: Service {0} and storeName {1} has been enabled for inverse indexing", new Object[]{serviceName, storeName});
	}

	/**
	 * Removes every enabled-list row for the pair, so the account no longer appears in
	 * getInverseIndexEnabledList for that service.
	 */
	@Override
	public void removeFromInverseStoreNameDetails(String storeName, String serviceName) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("CachedInverseIndexInfoPersistence", "searchdb");

		Criteria criteria =  new Criteria(Column.getColumn("InverseIndexStoreNameDetails", "STORE_NAME"), storeName, 0);
		criteria = criteria.and(new Criteria(Column.getColumn("InverseIndexStoreNameDetails", "SERVICE_NAME"), serviceName, 0));
		persistence.delete(criteria);
		LOGGER.log(Level.INFO, "Inverse Indexing :: Service {0} and storeName {1} has been removed from inverse indexing", new Object[]{serviceName, storeName});
	}

	/**
	 * Collects the store names of every enabled row for one service, keeping duplicates; callers
	 * only test membership with contains, which compares exactly.
	 */
	private static ArrayList<String> getInverseIndexEnabledList(String serviceName) throws Exception {
		ArrayList<String> inverseIndexEnabledList = new ArrayList<>();

		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("CachedInverseIndexInfoPersistence", "searchdb"); //No I18N
			SelectQueryImpl fetchQuery = new SelectQueryImpl(new Table("InverseIndexStoreNameDetails")); //No I18N
			fetchQuery.addSelectColumn(new Column("InverseIndexStoreNameDetails", "*")); //No I18N

			Criteria criteria = new Criteria(new Column("InverseIndexStoreNameDetails", "SERVICE_NAME"), serviceName, 0, false); //No I18N

			fetchQuery.setCriteria(criteria);
			DataObject dataObject = persistence.get(fetchQuery);
			dataObject.getRowsAsStream("InverseIndexStoreNameDetails").forEach(row -> inverseIndexEnabledList.add((String) row.get("STORE_NAME")));

		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while fetching inverse indexing storeNameList from DB", ex);
			throw ex;
		}

		return inverseIndexEnabledList;
	}

	/**
	 * Lists enabled accounts from every service, leaving out any that inProgressAccounts shows as
	 * BEING_DISABLED. On any error the failure is logged and the accounts gathered up to that
	 * point are returned.
	 */
	protected JSONArray filterBeingDisableAndGetInverseIndexEnabledAccounts(JSONArray inProgressAccounts) {
		JSONArray accounts = new JSONArray();
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("CachedInverseIndexInfoPersistence", "searchdb");
			SelectQueryImpl fetchQuery = new SelectQueryImpl(new Table("InverseIndexStoreNameDetails"));
			fetchQuery.addSelectColumn(new Column("InverseIndexStoreNameDetails", "*"));

			Iterator<Row> rows = persistence.get(fetchQuery).getRows("InverseIndexStoreNameDetails");
			while (rows.hasNext()) {
				Row row = rows.next();
				JSONObject account = new JSONObject();
				String serviceName = String.valueOf(row.get("SERVICE_NAME"));
				String storeName = String.valueOf(row.get("STORE_NAME"));
				String reason = String.valueOf(row.get("REASON"));
				String triggeredBy = String.valueOf(row.get("TRIGGERED_BY"));
				String orgName = SearchGridUtil.getOrgNameOfAccount(serviceName, storeName);
				// The organisation name is blanked when it contains the store name, so only a
				// distinct name is shown.
				orgName = orgName.contains(storeName) ? "" : orgName;
				// A missing ADDED_TIME becomes "null", fails to parse, and jumps to the catch,
				// which ends the loop with the rows built so far.
				String addedTime = SearchGridUtil.millisToDateString(Long.parseLong(String.valueOf(row.get("ADDED_TIME"))), "yyyy-MM-dd HH:mm:ss");

				account.put("SERVICE_NAME", serviceName);
				account.put("STORE_NAME", storeName);
				account.put("ORG_NAME", orgName);
				account.put("REASON", reason);
				account.put("ADDED_TIME", addedTime);
				account.put("TRIGGERED_BY", triggeredBy);

				if(!existsInProgressAccounts(inProgressAccounts, serviceName, storeName)) {
					accounts.put(account);
				}
			}
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while fetching inverse indexing accounts from DB", e);
		}
		return accounts;
	}

	/**
	 * Statuses are compared as strings because getInverseIndexScheduledAccounts stores them
	 * through String.valueOf. A match needs all three of BEING_DISABLED, the same service and the
	 * same store; the scan is linear over the array.
	 */
	private boolean existsInProgressAccounts(JSONArray inProgressAccounts, String serviceName, String storeName){
		for(int i=0; i<inProgressAccounts.length(); i++) {
			JSONObject existing = inProgressAccounts.getJSONObject(i);
			Object statusObj = existing.opt("INVERSE_INDEX_MIGRATION_STATUS");
			// A missing status becomes "", which never equals the BEING_DISABLED value, so such
			// entries are never matched.
			String status = statusObj != null ? statusObj.toString(): "";
			if (status.equals(String.valueOf(InverseIndexMigrationUtil.INVERSE_INDEX_MIGRATION_STATUS.BEING_DISABLED.value)) &&
				serviceName.equals(existing.optString("SERVICE_NAME")) &&
				storeName.equals(existing.optString("STORE_NAME"))){
					return true;
			}
		}
		return false;
	}

	/**
	 * Splits every job row into SWITCH_FAILED ones and all others, whatever their age.
	 */
	protected JSONObject getInverseIndexScheduledAccounts() {
		JSONObject accounts = new JSONObject();
		JSONArray runningAccounts = new JSONArray();
        JSONArray failedAccounts = new JSONArray();
		
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");

			SelectQuery selectQuery = new SelectQueryImpl(Table.getTable("InverseIndexMigrationDetails"));
			selectQuery.addSelectColumn(Column.getColumn("InverseIndexMigrationDetails", "*"));

			DataObject dataObject = persistence.get(selectQuery);
			Iterator<Row> rows = dataObject.getRows("InverseIndexMigrationDetails");
			while (rows.hasNext()) {
				Row row = rows.next();
				JSONObject account = new JSONObject();
				String serviceName = String.valueOf(row.get("SERVICE_NAME"));
				String storeName = String.valueOf(row.get("STORE_NAME"));
				String orgName = SearchGridUtil.getOrgNameOfAccount(serviceName, storeName);
				orgName = orgName.contains(storeName) ? "" : orgName;

				account.put("SERVICE_NAME", serviceName);
				account.put("STORE_NAME", storeName);
				account.put("ORG_NAME", orgName);
				account.put("INVERSE_INDEX_MIGRATION_STATUS", String.valueOf(row.get("INVERSE_INDEX_MIGRATION_STATUS")));
				account.put("REASON", String.valueOf(row.get("REASON")));
				account.put("LAST_ACTIVITY_TIME", SearchGridUtil.millisToDateString(Long.parseLong(String.valueOf(row.get("LAST_ACTIVITY_TIME"))), "dd-MM-yyyy HH:mm:ss"));
				account.put("FAILED_RETRY_COUNT", String.valueOf(row.get("FAILED_RETRY_COUNT")));
				account.put("TRIGGERED_BY", String.valueOf(row.get("TRIGGERED_BY")));

				(String.valueOf(row.get("INVERSE_INDEX_MIGRATION_STATUS")).equals(String.valueOf(InverseIndexMigrationUtil.INVERSE_INDEX_MIGRATION_STATUS.SWITCH_FAILED.value)) ? failedAccounts : runningAccounts).put(account);
			}
			// Both keys are set only after the loop finishes, so if anything throws, the returned
			// object has neither key.
			accounts.put("InverseIndexMigrationInfo", runningAccounts);
			accounts.put("InverseIndexMigrationFailuresInfo", failedAccounts);
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception occurred while fetching inverse indexing migration accounts from DB", e);
		}
		return accounts;
	}
}
