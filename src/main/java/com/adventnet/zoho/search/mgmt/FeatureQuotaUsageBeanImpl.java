/*
 * Keeps one quota record per service name and feature type in the FeatureQuotaUsage table, holding
 * an AVAILABLE_QUOTA and a CONSUMED_QUOTA count. A record is created with consumed at 0, read by
 * the getters, changed by increase, set and consume, and removed by the delete methods. Reads that
 * find no matching row return 0, false or zeros instead of failing. Only increaseAvailableQuota
 * and consumeSingleQuotaOnEnable hold the shared QUOTA_LOCK around their read-then-write, so only
 * those two are serialized against each other within this JVM. Most failures are logged and then
 * rethrown unchanged.
 */
package com.adventnet.zoho.search.mgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.FeatureQuotaUsageBean;
import com.adventnet.zoho.search.results.SearchException;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class FeatureQuotaUsageBeanImpl implements FeatureQuotaUsageBean{
	
	private static final Logger LOGGER = Logger.getLogger(FeatureQuotaUsageBeanImpl.class.getName());
	private static final String TABLE_NAME = "FeatureQuotaUsage";
	/**
	 * Static, so one lock is shared by every instance in the JVM. Holding it does not stop
	 * processes outside this JVM from changing the same rows.
	 */
	private static final Object QUOTA_LOCK = new Object();

	@Override
	public void addNewServiceFeatureAndQuota(String serviceName, int featureType, long allowedQuota) throws Exception {
		try {
			InsertQueryImpl query = new InsertQueryImpl(TABLE_NAME,1);
 
			Row fqRow_w = new Row(TABLE_NAME);
			fqRow_w.set("SERVICE_NAME", serviceName);
			fqRow_w.set("FEATURE_TYPE", featureType);
			fqRow_w.set("AVAILABLE_QUOTA", allowedQuota);
			// Consumed starts at zero, so getUsedQuota on a freshly added pair returns 0.
			fqRow_w.set("CONSUMED_QUOTA", 0L);
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
			query.addRow(fqRow_w);
			persistence.add(query);

		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception in addNewServiceFeatureQuota: ",e);
			throw e;
		} 
	}	

	@Override
	public long getAvailableQuota(String serviceName, int featureType) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		try {
			SelectQuery selectQuery_w = new SelectQueryImpl(new Table(TABLE_NAME));
			selectQuery_w.addSelectColumn(new Column(TABLE_NAME,"*"));
			Criteria cr_w = new Criteria(new Column(TABLE_NAME,"SERVICE_NAME"), serviceName, 0,false);
			cr_w = cr_w.and(new Criteria(new Column(TABLE_NAME,"FEATURE_TYPE"), featureType, 0));	
			selectQuery_w.setCriteria(cr_w);
			DataObject dataObject = null;
			dataObject = persistence.get(selectQuery_w);
			if (dataObject.isEmpty()) {
				return 0;
			}
			Iterator itr = dataObject.getRows(TABLE_NAME);
			if (!itr.hasNext()) {
				return 0;
			}
			// Only the first matching row is read. Any further rows for the same pair are ignored.
			Row fqRow_w = (Row) itr.next();
			return (long) fqRow_w.getLong("AVAILABLE_QUOTA");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception in getAvailableQuota: ",e);
			throw e;
		}
	}

	@Override
	public long getUsedQuota(String serviceName, int featureType) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		try {
			SelectQuery selectQuery_w = new SelectQueryImpl(new Table(TABLE_NAME));
			selectQuery_w.addSelectColumn(new Column(TABLE_NAME,"*"));
			Criteria cr_w = new Criteria(new Column(TABLE_NAME,"SERVICE_NAME"), serviceName, 0, false);
			cr_w = cr_w.and(new Criteria(new Column(TABLE_NAME,"FEATURE_TYPE"), featureType, 0));	
			selectQuery_w.setCriteria(cr_w);
			DataObject dataObject = null;
			dataObject = persistence.get(selectQuery_w);
			if (dataObject.isEmpty()) {
				return 0;
			}
			Iterator itr = dataObject.getRows(TABLE_NAME);
			if (!itr.hasNext()) {
				return 0;
			}
			Row fqRow_w = (Row) itr.next();
			return (long) fqRow_w.getLong("CONSUMED_QUOTA");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception while fetching used quota count",e);
			throw e;
		}
	}

	@Override
	public long increaseAvailableQuota(String serviceName, int featureType, long addQuota) throws Exception {
		try {
			synchronized (QUOTA_LOCK) {
			// The new total is computed from this read, not inside the update. For example,
			// reading 5 with addQuota 3 writes 8. The read and the update run under QUOTA_LOCK and
			// outside the caller's transaction, so each is committed before the lock is released and
			// other increases and consumes in this class cannot change the row between them.
			long availableQuota = getAvailableQuota(serviceName, featureType);
			UpdateQueryImpl updateQuery_w = new UpdateQueryImpl(TABLE_NAME);
			updateQuery_w.setUpdateColumn("AVAILABLE_QUOTA", availableQuota+addQuota);
			Criteria cr_w = new Criteria(new Column(TABLE_NAME,"SERVICE_NAME"), serviceName, 0,false);
			cr_w = cr_w.and(new Criteria(new Column(TABLE_NAME,"FEATURE_TYPE"), featureType, 0,false));
			updateQuery_w.setCriteria(cr_w);
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			persistence.update(updateQuery_w);
			return availableQuota+addQuota;
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception in increaseAvailableQuota: ",e);
			throw e;
		}
	}

	@Override
	public void setAvailableQuota(String serviceName, int featureType, long setQuota) throws Exception {
			UpdateQueryImpl updateQuery_w = new UpdateQueryImpl(TABLE_NAME);
			updateQuery_w.setUpdateColumn("AVAILABLE_QUOTA", setQuota);
			Criteria cr_w = new Criteria(new Column(TABLE_NAME,"SERVICE_NAME"), serviceName, 0,false);
			cr_w = cr_w.and(new Criteria(new Column(TABLE_NAME,"FEATURE_TYPE"), featureType, 0,false));
			updateQuery_w.setCriteria(cr_w);
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
			persistence.update(updateQuery_w);
	}

	@Override
	public boolean isFeatureQuotaAvailable(String serviceName, int featureType) throws Exception {
		long availableQuota = getAvailableQuota(serviceName, featureType);
		return availableQuota > 0;
	}

	@Override
	public void deleteServiceFeatureQuota(String serviceName, int featureType) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		DeleteQuery deleteQry = new DeleteQueryImpl(TABLE_NAME);
		Criteria cr = new Criteria(new Column(TABLE_NAME, "SERVICE_NAME"), serviceName, 0);
		cr = cr.and(	new Criteria(new Column(TABLE_NAME, "FEATURE_TYPE"),featureType,0));
		deleteQry.setCriteria(cr);
		persistence.delete(deleteQry);
	}

	@Override
	public void deleteAllFeatureQuotaForService(String serviceName) throws Exception {
		try {
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
			DeleteQuery deleteQry = new DeleteQueryImpl(TABLE_NAME);
			Criteria cr = new Criteria(new Column(TABLE_NAME, "SERVICE_NAME"), serviceName, 0);
			deleteQry.setCriteria(cr);
			persistence.delete(deleteQry);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception in deleteAllFeatureQuotaForService: ",e);
			throw e;
		}
	}

	@Override
	public boolean isServiceFeatureExists(String serviceName, int featureType) throws Exception{
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		try {
			SelectQuery selectQuery_w = new SelectQueryImpl(new Table(TABLE_NAME));
			selectQuery_w.addSelectColumn(new Column(TABLE_NAME,"*"));
			Criteria cr_w = new Criteria(new Column(TABLE_NAME,"SERVICE_NAME"), serviceName, 0,false);
			cr_w = cr_w.and(new Criteria(new Column(TABLE_NAME,"FEATURE_TYPE"), featureType, 0));
			selectQuery_w.setCriteria(cr_w);
			DataObject dataObject = null;
			dataObject = persistence.get(selectQuery_w);
			if (dataObject.isEmpty()) {
				return false;
			}
			return true;	
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception in isServiceFeatureExists: ",e);
			throw e;
		}
	}

	@Override
	public void consumeSingleQuotaOnEnable(String serviceName, int featureType) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		try {
			SelectQuery selectQuery_w = new SelectQueryImpl(new Table(TABLE_NAME));
			selectQuery_w.addSelectColumn(new Column(TABLE_NAME,"*"));
			Criteria cr_w = new Criteria(new Column(TABLE_NAME,"SERVICE_NAME"), serviceName, 0,false);
			cr_w = cr_w.and(new Criteria(new Column(TABLE_NAME,"FEATURE_TYPE"), featureType, 0));
			selectQuery_w.setCriteria(cr_w);
			DataObject dataObject = null;
			// The read and the write both happen inside the lock, so two concurrent consumes in
			// this JVM cannot both read the same counts. For example, starting from 3 available
			// and 2 consumed, two calls end at 1 and 4.
			synchronized (QUOTA_LOCK) {
			dataObject = persistence.get(selectQuery_w);
			if (!dataObject.isEmpty()) {
				Row fqRow_w = (Row) dataObject.getFirstRow(TABLE_NAME);
				long availableQuota = fqRow_w.getLong("AVAILABLE_QUOTA");
				long usesQuota = fqRow_w.getLong("CONSUMED_QUOTA");
				
				// When available is already 0, the helper clamps the new value back to 0 while
				// consumed still rises. For example, 0 available and 4 consumed becomes 0 and 5.
				setAvailableAndUsedQuota(serviceName, featureType, availableQuota-1, usesQuota+1);
			}
			}
		}catch(SearchException se) {
			LOGGER.log(Level.SEVERE,"SearchException in updateVectorQuotaOnEnable: ",se);
			throw se;
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception in updateVectorQuotaOnEnable: ",e);
			throw e;
		}
	}
	
	/**
	 * Writes both columns in one update so they change together. Only the available count is
	 * clamped at zero; the used count is stored as passed.
	 */
	private void setAvailableAndUsedQuota(String serviceName, int featureType, long availableQuota, long usedQuota) throws Exception {
		try {
			if(availableQuota < 0) {
				availableQuota = 0;
			}
			UpdateQueryImpl updateQuery_w = new UpdateQueryImpl(TABLE_NAME);
			updateQuery_w.setUpdateColumn("AVAILABLE_QUOTA", availableQuota);
			updateQuery_w.setUpdateColumn("CONSUMED_QUOTA", usedQuota);
			Criteria cr_w = new Criteria(new Column(TABLE_NAME,"SERVICE_NAME"), serviceName, 0,false);
			cr_w = cr_w.and(new Criteria(new Column(TABLE_NAME,"FEATURE_TYPE"), featureType, 0,false));
			updateQuery_w.setCriteria(cr_w);
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			persistence.update(updateQuery_w);
		}catch(Exception e) {
			LOGGER.log(Level.SEVERE,"Exception in setAvailableAndUsedQuota: ",e);
			throw e;
		}
	}

	@Override
	public JSONObject getAvailableAndUsedQuota(String serviceName, int featureType) throws Exception {
		JSONObject response = new JSONObject();
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		long availableQuota = 0, usedQuota = 0;
		try {
			SelectQuery selectQuery_w = new SelectQueryImpl(new Table(TABLE_NAME));
			selectQuery_w.addSelectColumn(new Column(TABLE_NAME,"*"));
			Criteria cr_w = new Criteria(new Column(TABLE_NAME,"SERVICE_NAME"), serviceName, 0,false);
			cr_w = cr_w.and(new Criteria(new Column(TABLE_NAME,"FEATURE_TYPE"), featureType, 0));	
			selectQuery_w.setCriteria(cr_w);
			DataObject dataObject = null;
			dataObject = persistence.get(selectQuery_w);
			if (!dataObject.isEmpty()) {
				Row fqRow_w = (Row) dataObject.getFirstRow(TABLE_NAME);
				availableQuota = fqRow_w.getLong("AVAILABLE_QUOTA");
				usedQuota = fqRow_w.getLong("CONSUMED_QUOTA");
			}
			response.put("availableQuota", availableQuota);
			response.put("usedQuota", usedQuota);
			return response;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception in getAvailableQuota: ",e);
			throw e;
		}
	}
}
