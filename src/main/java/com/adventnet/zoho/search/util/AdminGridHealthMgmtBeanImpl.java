/*
 * Answers admin grid health widget requests and maintains PremiumAccountsValidateDocsInfo, a table
 * of store/service pairs for document-count validation. Most widget methods fetch current stats
 * from an AdminGridHealthUtil helper, fetch a comparison through getLastNWorkingDaysStatsInfo with
 * a fixed last argument per widget, and merge the two with getWidgetInfoObj. The two peak-rate
 * methods only wrap the current stats. The table methods look up a persistence bean for
 * "searchdb", build one query, and on failure log the store and service before rethrowing the
 * original exception. The read method filters on LAST_VALIDATED_TIME, which the update method
 * writes, so an update changes which rows later reads return.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.AdminGridHealthMgmtBean;
import com.adventnet.zoho.search.migration.ValidateDocsCountResObject;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminGridHealthMgmtBeanImpl implements AdminGridHealthMgmtBean {

	private static final Logger LOGGER = Logger.getLogger(AdminGridHealthMgmtBeanImpl.class.getName());

	@Override
	public JSONObject getIndexInfo(String service, long currentTimeInMillis, int intervalInMillis) throws Exception {
		JSONObject currentTimeWidgetInfo = AdminGridHealthUtil.getIndexInfoStats(service, currentTimeInMillis, intervalInMillis);
		JSONObject previousWorkingDayWidgetInfo = AdminGridHealthUtil.getLastNWorkingDaysStatsInfo(service, currentTimeInMillis, intervalInMillis, 1);
		JSONObject subStatsJSON = AdminGridHealthUtil.getWidgetInfoObj(currentTimeWidgetInfo, previousWorkingDayWidgetInfo);
		return subStatsJSON;
	}

	@Override
	public JSONObject getIndexUniqueAccountCount(String service, long currentTimeInMillis, int intervalInMillis) throws Exception {
		JSONObject currentTimeWidgetInfo = AdminGridHealthUtil.getIndexUniqueAccount(service, currentTimeInMillis, intervalInMillis);
		JSONObject previousWorkingDayWidgetInfo = AdminGridHealthUtil.getLastNWorkingDaysStatsInfo(service, currentTimeInMillis, intervalInMillis, 4);
		JSONObject subStatsJSON = AdminGridHealthUtil.getWidgetInfoObj(currentTimeWidgetInfo, previousWorkingDayWidgetInfo);
		return subStatsJSON;
	}

	@Override
	public JSONObject getPeakIndexRateOfCurrentDay(String service, long currentTimeInMillis, int intervalInMillis) throws Exception {
		JSONObject peakRateInfo = new JSONObject();
		JSONObject currentTimeWidgetInfo = AdminGridHealthUtil.getIndexPeakRate(service, currentTimeInMillis, intervalInMillis);
		peakRateInfo.put("current", currentTimeWidgetInfo);
		return peakRateInfo;
	}

	@Override
	public JSONObject getSearchInfo(String service, long currentTimeInMillis, int intervalInMillis) throws Exception {
		JSONObject currentTimeWidgetInfo = AdminGridHealthUtil.getSearchInfo(service, currentTimeInMillis, intervalInMillis);
		JSONObject previousWorkingDayWidgetInfo = AdminGridHealthUtil.getLastNWorkingDaysStatsInfo(service, currentTimeInMillis, intervalInMillis, 6);
		JSONObject subStatsJSON = AdminGridHealthUtil.getWidgetInfoObj(currentTimeWidgetInfo, previousWorkingDayWidgetInfo);
		return subStatsJSON;
	}

	@Override
	public JSONObject getPeakSearchRateOfCurrentDay(String service, long currentTimeInMillis, int intervalInMillis) throws Exception {
		JSONObject peakRateInfo = new JSONObject();
		JSONObject currentTimeWidgetInfo = AdminGridHealthUtil.getSearchPeakRate(service, currentTimeInMillis, intervalInMillis);
		peakRateInfo.put("current", currentTimeWidgetInfo);
		return peakRateInfo;
	}

	@Override
	public JSONObject getSearchUniqueUserInfo(String service, long currentTimeInMillis, int intervalInMillis) throws Exception {
		JSONObject currentTimeWidgetInfo = AdminGridHealthUtil.getSearchUniqueUserInfo(service, currentTimeInMillis, intervalInMillis);
		JSONObject previousWorkingDayWidgetInfo = AdminGridHealthUtil.getLastNWorkingDaysStatsInfo(service, currentTimeInMillis, intervalInMillis, 8);
		JSONObject subStatsJSON = AdminGridHealthUtil.getWidgetInfoObj(currentTimeWidgetInfo, previousWorkingDayWidgetInfo);
		return subStatsJSON;
	}

	@Override
	public JSONObject getLatencyInfo(String service, long currentTimeInMillis, int intervalInMillis) throws Exception {
		JSONObject currentTimeWidgetInfo = AdminGridHealthUtil.getLatencyInfo(service, currentTimeInMillis, intervalInMillis);
		JSONObject previousWorkingDayWidgetInfo = AdminGridHealthUtil.getLastNWorkingDaysStatsInfo(service, currentTimeInMillis, intervalInMillis, 5);
		JSONObject subStatsJSON = AdminGridHealthUtil.getWidgetInfoObj(currentTimeWidgetInfo, previousWorkingDayWidgetInfo);
		return subStatsJSON;
	}

	@Override
	public DataObject getPremiumAccountsForValidation(long beforeTimeToValidate, int noOfAccountsToFetchForValidation) throws Exception {
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			SelectQueryImpl selectQueryImpl = new SelectQueryImpl(new Table("PremiumAccountsValidateDocsInfo"));
			selectQueryImpl.addSelectColumn(new Column("PremiumAccountsValidateDocsInfo", "STORE_NAME"));
			selectQueryImpl.addSelectColumn(new Column("PremiumAccountsValidateDocsInfo", "SERVICE_NAME"));
			// Rows qualify by comparing LAST_VALIDATED_TIME with beforeTimeToValidate, so the
			// timestamps written by updateLastValidatedStatusForPremiumAccount decide which
			// accounts come back.
			selectQueryImpl.setCriteria(new Criteria(new Column("PremiumAccountsValidateDocsInfo", "LAST_VALIDATED_TIME"), beforeTimeToValidate, 6));
			selectQueryImpl.setRange(new Range(0, noOfAccountsToFetchForValidation));
			// Sorting by store name makes the Range window repeatable: with a limit of 50 and
			// unchanged data, each call returns the same first 50 rows in store-name order.
			selectQueryImpl.addSortColumn(new SortColumn("PremiumAccountsValidateDocsInfo", "STORE_NAME", true));
			return persistence.get(selectQueryImpl);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while fetching premium accounts eligible to run validate docs count from PremiumAccountsValidateDocsInfo");
			throw e;
		}
	}


	@Override
	public void updateLastValidatedStatusForPremiumAccount(JSONArray resultArray) throws Exception {
		// These are declared outside the loop so the catch block can log them. If entry 3 fails
		// before its names are read, the log shows entry 2's pair, and it shows empty strings if
		// entry 0 fails.
		String storeName = "";
		String serviceName = "";
		try {
			for(int i = 0; i < resultArray.length(); i++) {
				JSONObject jsonObject = resultArray.getJSONObject(i);
				// When "main" is absent and "dr" is also missing, get throws, and a value of
				// another type fails the cast. Either one ends the loop with the earlier entries
				// already updated.
				ValidateDocsCountResObject validationResultObject =  jsonObject.has("main") ? (ValidateDocsCountResObject)jsonObject.get("main") : (ValidateDocsCountResObject)jsonObject.get("dr");
				storeName = validationResultObject.storename;
				serviceName = validationResultObject.servicename;

				Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
				UpdateQueryImpl updateQuery = new UpdateQueryImpl("PremiumAccountsValidateDocsInfo");
				// The clock is read once per entry, so the rows updated in one call can get
				// slightly different timestamps.
				updateQuery.setUpdateColumn("LAST_VALIDATED_TIME", System.currentTimeMillis());

				// Matching on both names restricts the update to rows for that exact store and
				// service pair.
				Criteria criteria = new Criteria(new Column("PremiumAccountsValidateDocsInfo", "STORE_NAME"),storeName, 0);
				criteria = criteria.and(new Column("PremiumAccountsValidateDocsInfo", "SERVICE_NAME"),serviceName, 0);
				updateQuery.setCriteria(criteria);
				persistence.update(updateQuery);
			}
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while updating last validated status for storename - {0} servicename - {1}", new Object[]{storeName, serviceName});
			throw e;
		}
	}

	@Override
	public void addToPremiumAccountsValidateDocsInfo(String storeName, String serviceName) throws Exception {
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
			InsertQueryImpl insertQuery = new InsertQueryImpl("PremiumAccountsValidateDocsInfo", 1);
			Row row = new Row("PremiumAccountsValidateDocsInfo");
			row.set("STORE_NAME", storeName);
			row.set("SERVICE_NAME", serviceName);
			insertQuery.addRow(row);
			persistence.add(insertQuery);
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while adding storename - {0} servicename - {1} to PremiumAccountsValidateDocsCountInfo table", new Object[]{storeName, serviceName});
			throw e;
		}
	}

	@Override
	public int deleteFromPremiumAccountsValidateDocsInfo(String storeName, String serviceName) throws Exception {
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
			DeleteQueryImpl deleteQuery = new DeleteQueryImpl("PremiumAccountsValidateDocsInfo");
			Criteria criteria = new Criteria(new Column("PremiumAccountsValidateDocsInfo", "STORE_NAME"), storeName, 0);
			criteria = criteria.and(new Criteria(new Column("PremiumAccountsValidateDocsInfo", "SERVICE_NAME"), serviceName, 0));
			deleteQuery.setCriteria(criteria);
			return persistence.delete(deleteQuery);
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while deleting storename - {0} servicename - {1} from PremiumAccountsValidateDocsCountInfo table", new Object[]{storeName, serviceName});
			throw e;
		}
	}
}
