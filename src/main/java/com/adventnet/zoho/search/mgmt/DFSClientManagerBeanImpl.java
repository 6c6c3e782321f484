/*
 * Reads and writes the DFSClientInfo table, which maps an org id to one client id, through a
 * Persistence bean looked up on every call. Every method selects rows with the same ORG_ID
 * criteria. get and update throw when the org has no row. add inserts without checking for an
 * existing row, and remove deletes whatever matches without checking that anything did.
 */
package com.adventnet.zoho.search.mgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.DFSClientManagerBean;
import com.adventnet.zoho.search.util.SearchGridConstants;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The dedicated common DFS client of an org (store name), one DFSClientInfo row per org.
 */
public class DFSClientManagerBeanImpl implements DFSClientManagerBean {

	private static final Logger LOGGER = Logger.getLogger(DFSClientManagerBeanImpl.class.getName());

	private static Persistence getPersistence() throws Exception {
		return (Persistence) BeanUtil.lookup(SearchGridConstants.CACHED_DFS_CLIENT_MANAGER_PERSISTENCE, "searchdb");
	}

	private static Criteria getOrgCriteria(String orgId) {
		return new Criteria(Column.getColumn("DFSClientInfo", "ORG_ID"), orgId, 0);
	}

	@Override
	public int getCommonDFSClientForOrg(String orgId) throws Exception {
		// When several rows match, the first row's CLIENT_ID is returned.
		DataObject dataObject = getPersistence().get("DFSClientInfo", getOrgCriteria(orgId));
		if (dataObject.isEmpty()) {
			throw new Exception("No dedicated common DFS client for the org " + orgId);
		}
		return dataObject.getFirstRow("DFSClientInfo").getInt("CLIENT_ID");
	}

	@Override
	public void updateCommonDFSClientForOrg(String orgId, int commonDFSClientId) throws Exception {
		UpdateQueryImpl updateQuery = new UpdateQueryImpl("DFSClientInfo");
		updateQuery.setCriteria(getOrgCriteria(orgId));
		updateQuery.setUpdateColumn("CLIENT_ID", commonDFSClientId);
		// update returns the number of rows changed; zero means the org has no row, which is an
		// error here just as it is in the getter.
		if (getPersistence().update(updateQuery) == 0) {
			throw new Exception("No dedicated common DFS client for the org " + orgId);
		}
		LOGGER.log(Level.INFO, "Dedicated common DFS client of org {0} is now {1}", new Object[]{orgId, commonDFSClientId});
	}

	@Override
	public void addCommonDFSClientForOrg(String orgId, int commonDFSClientId) throws Exception {
		Persistence persistence = getPersistence();
		// The row is added through a fresh DataObject, so only this one row is written.
		DataObject dataObject = persistence.constructDataObject();
		Row row = new Row("DFSClientInfo");
		row.set("ORG_ID", orgId);
		row.set("CLIENT_ID", commonDFSClientId);
		dataObject.addRow(row);
		persistence.add(dataObject);
		// The message puts {1} before {0}, but the placeholders follow the array's order, orgId
		// then client id, not the order in the text.
		LOGGER.log(Level.INFO, "Dedicated common DFS client {1} added for org {0}", new Object[]{orgId, commonDFSClientId});
	}

	@Override
	public void removeCommonDFSClientForOrg(String orgId) throws Exception {
		getPersistence().delete(getOrgCriteria(orgId));
		LOGGER.log(Level.INFO, "Dedicated common DFS client removed for org {0}", new Object[]{orgId});
	}
}
