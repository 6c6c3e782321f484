/*
 * Keeps two tables in the search database. OffloadAccountsInfo holds one row per service and store
 * with a process state, a status, a change count and a time. OverloadMigrateLockTable holds one
 * row per index key and serves as a lock. Every method looks up its persistence bean by name on
 * each call: the offload table goes through the cached bean and the lock table through a separate
 * one. Reads of offload rows by service, process state and status go through
 * getOverloadAccountsInfoAsDataObj, which addOverloadAccountInfo also uses to skip entries already
 * stored. The lock is taken by addOverloadMigrateLockInDB, checked by
 * isAccountLockedInOverloadMigrateLockDb and released by removeOverloadMigrateLockInDB, while
 * every fetch method logs failures at SEVERE and rethrows them.
 */
package com.adventnet.zoho.search.mgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.OffloadAccountsMgmtBean;
import com.adventnet.zoho.search.offload.OffloadAccountsInfo;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class OffloadAccountsMgmtBeanImpl implements OffloadAccountsMgmtBean
{
	
	private static final Logger LOGGER = Logger.getLogger(OffloadAccountsMgmtBeanImpl.class.getName());

	/**
	 * Returns true when at least one OffloadAccountsInfo row matches the caller's criteria and
	 * also has the INDEX_CHANGES_MIGRATED status; only existence is checked, not how many rows
	 * match. The caller must pass a non-null criteria, since and() is called on it.
	 */
	@Override
	public boolean isAlreadyMigrated(Criteria stateCriteria) throws Exception 
	{
		try {
			// The bean is looked up on every call rather than kept in a field.
			Persistence persistence = (Persistence) BeanUtil.lookup("CachedOffloadAccountsInfoPersistence", "searchdb");
			SelectQueryImpl fetchQuery = new SelectQueryImpl(new Table("OffloadAccountsInfo"));
	        fetchQuery.addSelectColumn(new Column("OffloadAccountsInfo", "*"));
	        // STATUS is stored as the enum's ordinal, so the filter compares against ordinal();
	        // reordering the enum constants would change which stored rows match.
	        stateCriteria = stateCriteria.and(new Criteria(new Column("OffloadAccountsInfo", "STATUS"), Integer.valueOf(OffloadAccountsInfo.OVERLOAD_ENUM_TYPE.INDEX_CHANGES_MIGRATED.ordinal()), 0, false));
	        fetchQuery.setCriteria(stateCriteria);
	        DataObject dataObject = persistence.get(fetchQuery);
	        Iterator rowIter = dataObject.getRows("OffloadAccountsInfo");
	        if(rowIter.hasNext())
	        {
	        	return true;
	        }
	        return false;
		}
		catch (Exception ex)
		{
            LOGGER.log(Level.SEVERE, "Overload :: Exception while fetch from DB data - ", ex);
            throw ex;
        }
	
	}

	/**
	 * Reads the lock table through the same bean that addOverloadMigrateLockInDB writes to; any
	 * row for the index key counts as a held lock, whichever node added it.
	 */
	@Override
	public boolean isAccountLockedInOverloadMigrateLockDb(String indexKey) throws Exception 
	{
		try {
			// Lock rows live behind a different persistence bean than the offload rows.
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			SelectQueryImpl fetchQuery = new SelectQueryImpl(new Table("OverloadMigrateLockTable"));
	        fetchQuery.addSelectColumn(new Column("OverloadMigrateLockTable", "*"));
	        Criteria stateCriteria = new Criteria(new Column("OverloadMigrateLockTable", "INDEX_KEY"), indexKey, 0, false);
	        fetchQuery.setCriteria(stateCriteria);
	        DataObject dataObject = persistence.get(fetchQuery);
	        Iterator rowIter = dataObject.getRows("OverloadMigrateLockTable");
	        if(rowIter.hasNext())
	        {
	        	return true;
	        }
	        return false;
		}
		catch (Exception ex)
		{
            LOGGER.log(Level.SEVERE, "Overload :: Exception while fetch from DB data - ", ex);
            throw ex;
        }
	
	}

        
    /**
     * Moves every row for this store and service from process state 3 to process state 2; rows in
     * any other state are untouched, and no match is a silent no-op.
     */
    @Override
    public void updateOverloadAccountInfoForDR(String indexLockName, String serviceName) throws Exception 
    {
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedOffloadAccountsInfoPersistence", "searchdb");
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("OffloadAccountsInfo");
        // indexLockName is matched against the STORE_NAME column, not a lock table.
        Criteria criteria = new Criteria(new Column("OffloadAccountsInfo", "STORE_NAME"), indexLockName, 0, false);
        criteria = criteria.and(new Criteria(new Column("OffloadAccountsInfo", "SERVICE_NAME"), serviceName, 0, false));
        criteria = criteria.and(new Criteria(new Column("OffloadAccountsInfo", "PROCESS_STATE"), Byte.valueOf((byte) 3), 0, false));
        updateQuery.setCriteria(criteria);
        updateQuery.setUpdateColumn("PROCESS_STATE", (byte) 2);
        persistence.update(updateQuery);
        LOGGER.log(Level.INFO, "Updating from OffloadAccountsInfo table for StoreName -{0} ServiceName -{1} for Migrate", new Object[]{indexLockName, serviceName});
    }

    /**
     * Deletes only rows for this store and service still in process state 3, the same set
     * updateOverloadAccountInfoForDR moves to state 2, so whichever of the two runs second finds
     * nothing to act on.
     */
    @Override
    public void deleteOverloadAccountInfoForDR(String indexLockName, String serviceName) throws Exception 
    {
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedOffloadAccountsInfoPersistence", "searchdb");
        Criteria criteria = new Criteria(new Column("OffloadAccountsInfo", "STORE_NAME"), indexLockName, 0, false);
        criteria = criteria.and(new Criteria(new Column("OffloadAccountsInfo", "SERVICE_NAME"), serviceName, 0, false));
        criteria = criteria.and(new Criteria(new Column("OffloadAccountsInfo", "PROCESS_STATE"), Byte.valueOf((byte) 3), 0, false));
        persistence.delete(criteria);
        LOGGER.log(Level.INFO, "Removing from OffloadAccountsInfo table for StoreName -{0} ServiceName -{1} for Migrate", new Object[]{indexLockName, serviceName});
    }

    
    /**
     * Inserts one row per account map, grouped under service names, in a single add at the end.
     * Entries already stored for the same service, process state and status are skipped. Each skip
     * check runs its own select, so a batch of n accounts costs n selects plus one insert.
     */
    @Override
    public void addOverloadAccountInfo(int processState, HashMap<String, List<HashMap>> accountsInfoObjAsList) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedOffloadAccountsInfoPersistence", "searchdb");
        DataObject dataObject = persistence.constructDataObject();
        for(String serviceName : accountsInfoObjAsList.keySet()){
            List<HashMap> accountInfoAsList = accountsInfoObjAsList.get(serviceName);
            for (HashMap accountMap : accountInfoAsList) {
                // Concatenation turns a missing STORE_NAME into the text "null" rather than a null
                // value.
                String storeName = "" + accountMap.get("STORE_NAME");
                OffloadAccountsInfo.OVERLOAD_ENUM_TYPE status = (OffloadAccountsInfo.OVERLOAD_ENUM_TYPE) accountMap.get("STATUS");
                if (isAccountAlreadyFound(processState, serviceName, storeName, status)) {
                    continue;
                }
                // CHANGE_COUNT may arrive as any type and its string form is parsed, so a missing
                // value (giving "null") or non-numeric text throws NumberFormatException and
                // aborts the whole batch.
                int changeCount = Integer.parseInt("" + accountMap.get("CHANGE_COUNT"));
                Row row = new Row("OffloadAccountsInfo");
                row.set("SERVICE_NAME", serviceName);
                row.set("STORE_NAME", storeName);
                row.set("PROCESS_STATE", processState);
                // LAST_OVERLOADED_TIME is the insert time in epoch milliseconds, not a value taken
                // from the map.
                row.set("LAST_OVERLOADED_TIME", System.currentTimeMillis());
                row.set("CHANGE_COUNT", changeCount);
                row.set("STATUS", status.ordinal());
                dataObject.addRow(row);
            }
        }
        // Rows are written only here, after every map has been read, so an exception in the loop
        // leaves the table unchanged.
        persistence.add(dataObject);
    }

    /**
     * Sets one column to one value on every row matching the caller's criteria; a broad criteria
     * updates many rows at once.
     */
    @Override
    public void updateOverloadAccountInfo(Criteria criteria, String columnName, Object columnValue) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedOffloadAccountsInfoPersistence", "searchdb");
        UpdateQueryImpl updateQuery = new UpdateQueryImpl("OffloadAccountsInfo");
        updateQuery.setCriteria(criteria);
        updateQuery.setUpdateColumn(columnName, columnValue);
        persistence.update(updateQuery);
    }

    /**
     * Deletes by ID and SERVICE_NAME, where ID is the value getOverloadAccountInfo returns under
     * "ID"; storeName only appears in the log message.
     */
    @Override
    public void deleteOverloadAccountInfo(String storeName, String serviceName, long offloadRowID) throws Exception {
        Persistence persistence = (Persistence) BeanUtil.lookup("CachedOffloadAccountsInfoPersistence", "searchdb");
        Criteria criteria = new Criteria(new Column("OffloadAccountsInfo", "ID"), Long.valueOf(offloadRowID), 0, false);
        criteria = criteria.and(new Criteria(new Column("OffloadAccountsInfo", "SERVICE_NAME"), serviceName, 0, false));
        persistence.delete(criteria);
        LOGGER.log(Level.INFO, "Removing from OffloadAccountsInfo table for StoreName -{0} ServiceName -{1}  OffloadRowID-{2}", new Object[]{storeName, serviceName, Long.valueOf(offloadRowID)});
    }

    
    /**
     * Returns the STORE_NAME of each row for the service and process state whose STATUS is any of
     * the given values. Passing two statuses matches rows having either one. A store with several
     * matching rows is listed once per row.
     */
    @Override
    public List<String> getOverloadAccountList(int processState, String serviceName, OffloadAccountsInfo.OVERLOAD_ENUM_TYPE... overloadEnum) throws Exception{
        List<String> accountInfoAsList = new ArrayList<>();
        try {
            DataObject dataObject = getOverloadAccountsInfoAsDataObj(processState, serviceName, overloadEnum);
            Iterator rowIter = dataObject.getRows("OffloadAccountsInfo");
            while (rowIter.hasNext()) {
                Row rowObj = (Row) rowIter.next();
                accountInfoAsList.add((String) rowObj.get("STORE_NAME"));
            }
            return accountInfoAsList;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Overload :: Exception while fetch from DB data - ", ex);
            throw ex;
        }
    }

    /**
     * Works like getOverloadAccountList for a single status, but yields one map per row with
     * STORE_NAME, CHANGE_COUNT and ID. That ID is what deleteOverloadAccountInfo takes.
     */
    @Override
    public List<HashMap> getOverloadAccountInfo(int processState, String serviceName, OffloadAccountsInfo.OVERLOAD_ENUM_TYPE overloadEnum) throws Exception {
        List<HashMap> accountInfoAsList = new ArrayList<>();
        try {
            DataObject dataObject = getOverloadAccountsInfoAsDataObj(processState, serviceName, overloadEnum);
            Iterator rowIter = dataObject.getRows("OffloadAccountsInfo");
            while (rowIter.hasNext()) {
                HashMap accountInfoMap = new HashMap();
                Row rowObj = (Row) rowIter.next();
                accountInfoMap.put("STORE_NAME", rowObj.get("STORE_NAME"));
                accountInfoMap.put("CHANGE_COUNT", rowObj.get("CHANGE_COUNT"));
                accountInfoMap.put("ID", rowObj.get("ID"));
                accountInfoAsList.add(accountInfoMap);
            }
            return accountInfoAsList;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Overload :: Exception while fetch from DB data - ", ex);
            throw ex;
        }
    }
    
    /**
     * Collects the store names for a service that have rows in process state 3 or 2, whatever
     * their STATUS.
     */
    @Override
    public List<String> getIndexOverloadAccountInfo(String serviceName) throws Exception {
        List<String> accountList = new ArrayList<>();
        try {
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedOffloadAccountsInfoPersistence", "searchdb");
            SelectQueryImpl fetchQuery = new SelectQueryImpl(new Table("OffloadAccountsInfo"));
            fetchQuery.addSelectColumn(new Column("OffloadAccountsInfo", "*"));
            Criteria stateCriteria = new Criteria(new Column("OffloadAccountsInfo", "PROCESS_STATE"), Byte.valueOf((byte) 3), 0, false);
            stateCriteria = stateCriteria.or(new Criteria(new Column("OffloadAccountsInfo", "PROCESS_STATE"), Byte.valueOf((byte) 2), 0, false));
            Criteria serviceCriteria = new Criteria(new Column("OffloadAccountsInfo", "SERVICE_NAME"), serviceName, 0, false);
            // The OR of the two states is built first and then AND'ed with the service, giving
            // (state 3 or state 2) and service; a state 2 row for another service is therefore
            // excluded.
            Criteria criteria = stateCriteria.and(serviceCriteria);
            fetchQuery.setCriteria(criteria);
            // Adds a group-by on STORE_NAME to the select-all query.
            fetchQuery.addGroupByColumn(new Column("OffloadAccountsInfo", "STORE_NAME"));
            DataObject dataObject = persistence.get(fetchQuery);
            Iterator rowIter = dataObject.getRows("OffloadAccountsInfo");
            while (rowIter.hasNext()) {
                Row rowObj = (Row) rowIter.next();
                // String concatenation, so a null store name is listed as "null".
                accountList.add("" +  rowObj.get("STORE_NAME"));
            }
            return accountList;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Overload :: Exception while fetch from DB data - ", ex);
            throw ex;
        }
    }	
	
	/**
	 * Releases the lock by deleting the row for the index key, whichever node added it; the stored
	 * IP is not compared with this node's.
	 */
	@Override
	public void removeOverloadMigrateLockInDB(String indexKey) throws Exception
	{
		LOGGER.log(Level.FINER, "removing from OverloadMigrateLockTable  : {0}", indexKey);
		try
		{
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			Criteria criteria = new Criteria(new Column("OverloadMigrateLockTable", "INDEX_KEY"), indexKey, 0, false);
			LOGGER.log(Level.FINEST, "Delete Criteria = {0}", criteria.toString());
			persistence.delete(criteria);
		}
		catch (Exception ex)
		{
			// The exception object is not attached here; it is rethrown to the caller instead.
			LOGGER.log(Level.SEVERE, "unable to remove lock");
			throw ex;
		}
	}

	/**
	 * Takes the lock by inserting a row with the index key, the current time and this node's IP.
	 * It returns true when the insert succeeds and false on any exception, not only a duplicate
	 * key. The exception is logged only at FINER.
	 */
	@Override
    public boolean addOverloadMigrateLockInDB(String indexKey) throws Exception
	{
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		DataObject dataObj = persistence.constructDataObject();
        Row row = new Row("OverloadMigrateLockTable");
        row.set("INDEX_KEY", indexKey);
        row.set("LOCK_TIME", System.currentTimeMillis());
        row.set("IP", SearchGridUtil.localIP);
        dataObj.addRow(row);
        boolean locked;
        try {
			persistence.add(dataObj);
			locked = true;
        }
		catch (Exception e) {    //add will return unique constraint exception if row exists
			locked = false;
			LOGGER.log(Level.FINER, "Unable to get OverloadMigrateLock", e);
        }
		return locked;
	}

	    
	/**
	 * Fetches every store name for the service, state and status and scans that list, rather than
	 * filtering by store in the query.
	 */
	private boolean isAccountAlreadyFound(int processState, String serviceName, String storeName, OffloadAccountsInfo.OVERLOAD_ENUM_TYPE status) throws Exception
	{
		List<String> overloadedList = getOverloadAccountList(processState, serviceName, status);
		return overloadedList.contains(storeName);
	}
    
    /**
     * Builds service AND process state AND (status1 OR status2 ...) over OffloadAccountsInfo.
     * processState is compared as an Integer here, while other methods compare PROCESS_STATE with
     * Byte values.
     */
    private static DataObject getOverloadAccountsInfoAsDataObj(int processState, String serviceName, OffloadAccountsInfo.OVERLOAD_ENUM_TYPE... overloadEnum) throws Exception {
        DataObject dataObject = null;
        try
        {
            Persistence persistence = (Persistence) BeanUtil.lookup("CachedOffloadAccountsInfoPersistence", "searchdb");
            SelectQueryImpl fetchQuery = new SelectQueryImpl(new Table("OffloadAccountsInfo"));
            fetchQuery.addSelectColumn(new Column("OffloadAccountsInfo", "*"));
            Criteria criteria = new Criteria(new Column("OffloadAccountsInfo", "SERVICE_NAME"), serviceName, 0, false);
            criteria = criteria.and(new Criteria(new Column("OffloadAccountsInfo", "PROCESS_STATE"), Integer.valueOf(processState), 0, false));
            Criteria overloadCriteria = null;
            // The first status starts the OR chain and each later one is OR'ed onto it. Passing A
            // and B yields STATUS = A.ordinal() or STATUS = B.ordinal().
            for (OffloadAccountsInfo.OVERLOAD_ENUM_TYPE enumType : overloadEnum) {
                if (overloadCriteria == null) 
                {
                    overloadCriteria = new Criteria(new Column("OffloadAccountsInfo", "STATUS"), Integer.valueOf(enumType.ordinal()), 0, false);
                }
                else
                {
                    overloadCriteria = overloadCriteria.or(new Criteria(new Column("OffloadAccountsInfo", "STATUS"), Integer.valueOf(enumType.ordinal()), 0, false));
                }
            }
            criteria = criteria.and(overloadCriteria);
            fetchQuery.setCriteria(criteria);
            dataObject = persistence.get(fetchQuery);
            return dataObject;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Overload :: Exception while fetch from DB data - ", ex);
            throw ex;
        }
    }

	
}
