/*
 * Finds which store names in a change table have pending changes and records them as rows in
 * OldQueueLockTable, keyed by service, scope, store name and process state.
 * collectOldQueueAccounts runs a grouped select on the change table, then inserts only the names
 * not already present for the same service and state. Every read and write of OldQueueLockTable
 * goes through the persistence bean looked up as "CachedOldQueueDetailsPersistence" in "searchdb".
 * Change tables are read either through a raw RelationalAPI connection or through the
 * "ZSPurePersistenceLite-NT" bean. Recorded rows are later moved to a new PROCESS_STATE, or
 * deleted, by their ID.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.ServicesQueueInfoBean;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ServicesQueueInfoBeanImpl implements ServicesQueueInfoBean
{
	private static final Logger LOGGER = Logger.getLogger(ServicesQueueInfoBeanImpl.class.getName());
	
	// Collects the unique store names from the change table and adds them to OldQueueLockTable
	@Override
	public void collectOldQueueAccounts(String serviceName, String storeNameKey, String tableName, String scopeName, Criteria criteria, int state) throws Exception {
		
		// Each distinct value of storeNameKey comes back as one string. A blank or null table name
		// gives an empty list, so no new rows are built for the insert.
		ArrayList<String> storeNameList = getUniqueAccounts(storeNameKey, serviceName, tableName, criteria);
		addOldAccountsToTable(serviceName, storeNameList, scopeName, state);
	}

	/**
	 * Counts the rows in tableName that match criteria, or all rows when criteria is null. A null
	 * or blank table name returns 0 without opening a connection.
	 */
	@Override
	public int getChangesCountOnTable(String tableName, Criteria criteria) throws Exception {
		
		int count = 0;
		if (tableName != null && !tableName.trim().equalsIgnoreCase(""))
		{
			Connection connection = null;
			DataSet dataSet = null;
			
			try
			{
				RelationalAPI api = RelationalAPI.getInstance(); 
				connection = api.getConnection();
				SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
				
				// The COUNT(*) column is aliased "count" so the loop below can read the value back
				// by that name.
				Column IDColumn = new Column(null, "*").count(); 
				IDColumn.setColumnAlias("count");
				selectQuery.addSelectColumn(IDColumn);
				
				if (criteria != null)
				{
					selectQuery.setCriteria(criteria);
				}
				
				dataSet = api.executeQuery(selectQuery, connection);
				
				// The aggregate returns one row, so count is set once; if no row comes back, count
				// stays 0.
				while (dataSet.next()) { 
					count = (Integer) dataSet.getValue("count");
				}					
				
			}
			catch (Exception ex)
			{
				// The exception is rethrown unchanged, and the finally block still closes the
				// dataset and the connection.
				throw ex;
			}
			
			finally
			{
				// The dataset is closed before its connection. Close failures are only logged, so
				// they never replace the query's exception or its result.
				if (dataSet != null)
				{
					try
					{
						dataSet.close();
					}
					catch (Exception e) 
					{
						LOGGER.log(Level.SEVERE, "exception while closing dataset ", e);
					}
				}
				
				if (connection != null)
				{
					try 
					{
						connection.close();
					}
					catch (Exception e)
					{
						LOGGER.log(Level.SEVERE, "exception while closing connection ", e);
					}
				}
			}
		}
		
		return count;
	}
	
	// Populates the unique store names/shard names handling changes from change collection tables
	private ArrayList<String> getUniqueAccounts(String storeNameKey, String serviceName, String tableName, Criteria criteria) throws Exception {
		
		ArrayList<String> storeNameList = new ArrayList<String>();
		if(tableName != null && !tableName.trim().equalsIgnoreCase("")) 
		{
			try
			{
				Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT");	
				
				SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
				
				selectQuery.addSelectColumn(new Column(tableName, "*"));
				// Grouping by storeNameKey yields one row per distinct store name, which is what
				// makes the returned list unique.
				selectQuery.addGroupByColumn(new Column(tableName, storeNameKey));
				
				if (criteria != null)
				{
					selectQuery.setCriteria(criteria);
				}

				DataObject dataObject = persistence.get(selectQuery);
				Iterator iterator = dataObject.getRows(tableName);
				
				while(iterator.hasNext())
				{	
					Row rw = (Row) iterator.next();
					// String concatenation turns each key into text, so a null key becomes the
					// string "null" rather than being skipped.
					storeNameList.add(""+rw.get(storeNameKey));
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}

		}
		else 
		{
			// Only logs; the caller still gets an empty list and no exception.
			LOGGER.log(Level.INFO , "MultiQueue :: tableName is null for the service {0}" , new Object[]{serviceName});
		}
		return storeNameList;
	}
	
	
	/**
	 * Answers whether at least one matching row exists, without counting them all. A null or blank
	 * table name logs and returns false.
	 */
	@Override
	public boolean isQueueHasChanges(String tableName, Criteria criteria) throws Exception {
		
		if(tableName != null && !tableName.trim().equalsIgnoreCase(""))
		{
			try
			{
				Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT");	
				
				SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
				selectQuery.addSelectColumn(new Column(tableName, "*"));
				// Only whether any row comes back matters, so the query is bounded by a Range and
				// given a sort order by SearchGridUtil before the criteria is set.
				selectQuery.setRange(new Range(0,1));
				SearchGridUtil.checkAndAppendSortColumn(selectQuery, tableName);
				
				if (criteria != null) {
					selectQuery.setCriteria(criteria);
				}

				DataObject dataObject = persistence.get(selectQuery);
				Iterator iterator = dataObject.getRows(tableName);
				
				if (iterator.hasNext())
				{
					return true;					
				}
				else
				{
					return false;
				}
			}
			catch (Exception ex)
			{
				throw ex;
			}

		}
		else 
		{
			LOGGER.log(Level.INFO , "MultiQueue :: tableName is null");
		}
		return false;
	}
	
	
	// Fetches store names from OldQueueLockTable for the passed service and state, optionally excluding a scope
	@Override
	public ArrayList<String> getOldQueueAccounts(String serviceName, int state, String excludingScopeName) throws Exception
	{
		// Rows must match both PROCESS_STATE and SERVICE_NAME. A null excludingScopeName adds no
		// scope condition, and results come back ordered by STORE_NAME.
		ArrayList<String> serviceList = new ArrayList<String>();
		try
		{
			Persistence persistence = (Persistence)BeanUtil.lookup("CachedOldQueueDetailsPersistence", "searchdb");
			SelectQueryImpl dbSpecialAccntFetchQuery = new SelectQueryImpl(new Table("OldQueueLockTable"));
			dbSpecialAccntFetchQuery.addSelectColumn(new Column("OldQueueLockTable", "*"));
			dbSpecialAccntFetchQuery.addSortColumn(new SortColumn(new Column("OldQueueLockTable", "STORE_NAME"), true));
			Criteria criteria = new Criteria(new Column("OldQueueLockTable", "PROCESS_STATE"), state, 0 ,false);
			criteria = criteria.and(new Criteria(new Column("OldQueueLockTable", "SERVICE_NAME"), serviceName, 0 ,false));
			
			if(excludingScopeName!=null)
			{
				criteria = criteria.and(new Criteria(new Column("OldQueueLockTable", "SCOPE_NAME"), excludingScopeName, 1, false));
			}
			
			dbSpecialAccntFetchQuery.setCriteria(criteria);
			DataObject dataObject = persistence.get(dbSpecialAccntFetchQuery);
			Iterator iterator = dataObject.getRows("OldQueueLockTable");
			
			while(iterator.hasNext())
			{	
				Row rw = (Row) iterator.next();
				// Nothing removes duplicates, so a store recorded under several scopes appears
				// once per row.
				serviceList.add(""+rw.get("STORE_NAME"));
			}
		}
		catch (Exception ex)
		{
			throw ex;
		}
		return serviceList;
	}
	
	// Fetches old queue lock table values for the passed serviceName or all
	@Override
	public DataObject getOldQueueAccounts(String serviceName) throws Exception
	{
		Persistence persistence = (Persistence)BeanUtil.lookup("CachedOldQueueDetailsPersistence", "searchdb");
		SelectQueryImpl dbSpecialAccntFetchQuery = new SelectQueryImpl(new Table("OldQueueLockTable"));
		dbSpecialAccntFetchQuery.addSelectColumn(new Column("OldQueueLockTable", "*"));
		Criteria criteria = null;
		
		// A null serviceName leaves the query without criteria, so every row is returned; the
		// no-argument overload relies on this.
		if (serviceName != null)
		{
			criteria = new Criteria(new Column("OldQueueLockTable", "SERVICE_NAME"), serviceName, 0, false);
		}
				
		if (criteria != null)
		{
			dbSpecialAccntFetchQuery.setCriteria(criteria);
		}
		DataObject dataObject = persistence.get(dbSpecialAccntFetchQuery);
		return dataObject;
	}
	
	
	// Fetches old queue lock table values for all service 
	@Override
	public DataObject getOldQueueAccounts() throws Exception
	{
		return getOldQueueAccounts(null);
	}
	
	// Adds entries to old queue lock table
	private void addOldAccountsToTable(String serviceName, ArrayList<String> storeNameList, String scopeName, int state) throws Exception
	{
			// Existing rows are read for this service and state across all scopes. A store already
			// recorded in this state under another scope is skipped, but one recorded under a
			// different state gets a second row.
			ArrayList<String> storeNameFromDB = getOldQueueAccounts(serviceName, state, null);
			try
			{
				Persistence persistence = (Persistence)BeanUtil.lookup("CachedOldQueueDetailsPersistence", "searchdb");
				DataObject dataObject = persistence.constructDataObject();

				for(int i=0;i<storeNameList.size();i++)
				{
					// contains scans the whole list for each candidate, so the cost grows with
					// both list sizes.
					if (storeNameFromDB.contains(storeNameList.get(i)))
					{
						continue;
					}
					Row row = new Row("OldQueueLockTable");
					row.set("SERVICE_NAME", serviceName);
					row.set("SCOPE_NAME", scopeName);
					row.set("STORE_NAME",storeNameList.get(i));
					row.set("PROCESS_STATE",state);
					dataObject.addRow(row);

				}
				// All new rows are written in one add call. A failure is logged as an
				// already-entered account and rethrown to the caller.
				persistence.add(dataObject);
			}
			catch (Exception ex)
			{
				LOGGER.log(Level.INFO,"MultiQueue :: Account has already entered");
				throw ex;
			}
	}
	
	// Populates lock table from offlineAccnts list
	@Override
	public void collectOldQueueOfflineAccounts(String serviceName, ArrayList<HashMap> offlineAccnts) throws Exception {
		
		// Each map must supply SCOPE_NAME, STORE_NAME and CHANGE_ID. Unlike addOldAccountsToTable,
		// this method does not check for existing rows, and every row gets PROCESS_STATE 6 as a
		// byte whatever the caller passes.
		try
		{
			Persistence persistence = (Persistence)BeanUtil.lookup("CachedOldQueueDetailsPersistence", "searchdb");
			DataObject dataObject = persistence.constructDataObject();
			
			for(int i=0; i<offlineAccnts.size(); i++)
			{
				HashMap rowVsValue = offlineAccnts.get(i);
				
				Row row = new Row("OldQueueLockTable");
				row.set("SERVICE_NAME", serviceName);
				row.set("SCOPE_NAME", rowVsValue.get("SCOPE_NAME"));
				row.set("STORE_NAME", rowVsValue.get("STORE_NAME"));
				row.set("CHANGE_ID", rowVsValue.get("CHANGE_ID"));
				row.set("PROCESS_STATE",(byte)6);
				
				dataObject.addRow(row);
			}
			
			persistence.add(dataObject);
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.INFO,"MultiQueue :: Account has already entered");
			throw ex;
		}
		
	}
	
	/**
	 * Changes PROCESS_STATE on the rows whose ID equals lockTableId; no other column is touched.
	 */
	@Override
	public void updateOldQueueLockTable(long lockTableId, int state) throws Exception {
		
		Persistence persistence = (Persistence)BeanUtil.lookup("CachedOldQueueDetailsPersistence", "searchdb");
		UpdateQueryImpl updateQuery = new UpdateQueryImpl("OldQueueLockTable");
		Criteria criteria = new Criteria(new Column("OldQueueLockTable", "ID"), lockTableId, 0 ,false);
		updateQuery.setCriteria(criteria);
		updateQuery.setUpdateColumn("PROCESS_STATE", state);
		persistence.update(updateQuery);
	}
	
	/**
	 * Deletes the OldQueueLockTable rows whose ID equals lockTableId. Failures are logged at
	 * WARNING and rethrown.
	 */
	@Override
	public void removeOldQueueLockTable(long lockTableId) throws Exception 
	{
		try
		{
			Persistence persistence = (Persistence)BeanUtil.lookup("CachedOldQueueDetailsPersistence", "searchdb");
			Criteria criteria = new Criteria(new Column("OldQueueLockTable", "ID"), lockTableId, 0 ,false);
			persistence.delete(criteria);
		}
		
		catch(Exception ex)
		{
			LOGGER.log(Level.WARNING,"MultiQueue :: Exception in remove from change collection table",ex);
			throw ex;
		}
	}
	
	
}
