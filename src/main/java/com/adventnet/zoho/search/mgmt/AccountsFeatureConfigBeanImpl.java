/*
 * Resolves the grid ID for a service and store pair by trying Redis, then the
 * AccountsFeatureConfig table, and only then deciding how to register a store seen for the first
 * time. A database hit is written back to Redis, so later calls stop at the first step. New stores
 * either get the default encoded value with nothing stored, or a new row holding dedicated or
 * default main and DR grid IDs, which is also cached. Whether this DC is main, read from
 * dcStateFromProperties, decides which column or Redis key is used. Deletion removes the table row
 * first and then the Redis entry.
 */
package com.adventnet.zoho.search.mgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.InsertQueryImpl;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.bean.AccountsFeatureConfigBean;
import com.adventnet.zoho.search.core.thread.GridSwitchHandler;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.MultiDFSGridConfigUtil;
import com.adventnet.zoho.search.util.MultiDFSGridRedisUtil;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AccountsFeatureConfigBeanImpl implements AccountsFeatureConfigBean {
	private static final Logger LOGGER = Logger.getLogger(AccountsFeatureConfigBeanImpl.class.getName());
	/**
	 * Sentinel meaning no grid was found; the Redis lookup also returns it when that lookup
	 * throws.
	 */
	private static final int INVALID_GRID_ID = -1;
	
	@Override
	public int getGridID(String serviceName, String storeName, int clientType , boolean isSearch) throws Exception {
		int gridID = getGridIDFromRedis(serviceName, storeName, clientType);
		if(gridID != INVALID_GRID_ID){
			return gridID;
		}
		// The column is chosen from this DC's state and the client type, so the same row gives
		// different IDs to different callers.
		gridID = getGridIDFromDB(serviceName, storeName,getGridColumn(clientType));
		if(gridID != INVALID_GRID_ID){
			cacheGridID(serviceName, storeName, gridID, clientType);
			return gridID;
		}
		else{
			return handleNewStoreName(serviceName, storeName, clientType ,isSearch);
		}
	}

	@Override
	public void deleteGridID(String serviceName, String storeName) throws Exception {
		// If the database delete throws, the Redis call is never reached and the cached ID stays.
		deleteFromDB(serviceName, storeName);
		MultiDFSGridRedisUtil.deleteGridID(serviceName, storeName);
	}

	private int getGridIDFromRedis(String serviceName,
			String storeName, int clientType) {
		// Any Redis failure is logged and turned into INVALID_GRID_ID, so getGridID falls back to
		// the database rather than failing.
		try {
			return MultiDFSGridRedisUtil.getGridID(serviceName, storeName,getGridKey(clientType));
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while getting dfs client for storeName- {0} serviceName - {1} from redis ",new Object[]{storeName,serviceName});
		}
		return INVALID_GRID_ID;
	}

	private void cacheGridID(String serviceName, String storeName,int gridID, int clientType) {
		MultiDFSGridRedisUtil.setGridID(serviceName, storeName, gridID,getGridKey(clientType));
	}

	private int getGridIDFromDB(String serviceName, String storeName,String columnName) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");

		SelectQuery selectQuery = new SelectQueryImpl(new Table("AccountsFeatureConfig"));
		selectQuery.addSelectColumn(Column.getColumn("AccountsFeatureConfig", "*"));
		Criteria criteria =new Criteria(Column.getColumn("AccountsFeatureConfig", "SERVICE_NAME"), serviceName, 0);
		criteria = criteria.and(Column.getColumn("AccountsFeatureConfig", "STORE_NAME"), storeName, 0);
		selectQuery.setCriteria(criteria);

		DataObject dataObject = persistence.get(selectQuery);
		// No matching row means the store is unknown, which sends getGridID on to
		// handleNewStoreName.
		if (dataObject.isEmpty()) {
			return INVALID_GRID_ID;
		}
		Row row = dataObject.getRow("AccountsFeatureConfig");
		// Only the first AccountsFeatureConfig row in the result is read.
		return (Integer) row.getInt(columnName);
	}

	private int handleNewStoreName(String serviceName,String storeName,int clientType , boolean isSearch) throws Exception {
		// Per-service switch read from configuration, off unless its value parses as true.
		boolean enableMultiGrid = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName + "-enable-multi-search-client", "false"));
           boolean indexExists = DFSUtil.isIndexExistsInDFS(serviceName,storeName,clientType);
			// Returns the default encoded value without inserting or caching anything, so the next
			// call repeats every lookup; for example, a search on a multi-grid service whose store
			// has no index in DFS ends here.
			if(!SearchGridUtil.isMultiGridEnabledForService(serviceName) || (isSearch && !indexExists))
				{
					return MultiDFSGridConfigUtil.defaultEncodedValue;
				}
			// Only a non-search call for a store with no index, on a service whose switch is on,
			// gets dedicated grids; for example, a non-search call on a store that already has an
			// index falls through to the default row.
			if(enableMultiGrid && !indexExists && !isSearch)
				{
					return addNewDedicatedGridID(serviceName, storeName,clientType);
				}
			return addDefaultGridID(serviceName, storeName , clientType);
		
	}

	private int addNewDedicatedGridID(String serviceName, String storeName,int clientType) throws Exception {
	
		// The values 2 and 3 are the same ones this class uses as client types and Redis keys,
		// with 2 paired with the main grid.
		int mainGridID = MultiDFSGridConfigUtil.selectGridIdForStoreName(serviceName, storeName,2);
		int drGridID = MultiDFSGridConfigUtil.selectGridIdForStoreName(serviceName, storeName,3);
		return insertGridID(serviceName, storeName,mainGridID,drGridID,clientType);
		
	}

	private int addDefaultGridID(String serviceName, String storeName,int clientType) throws Exception {
		
			return	insertGridID(serviceName, storeName,MultiDFSGridConfigUtil.defaultEncodedValue,MultiDFSGridConfigUtil.defaultEncodedValue,clientType);
		
	}

	@Override
	public int insertGridID(String serviceName,String storeName,int mainGridID,int drGridID,int clientType) throws Exception{
		try{
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");

		Row row = new Row("AccountsFeatureConfig");
		row.set("SERVICE_NAME",serviceName);
		row.set("STORE_NAME",storeName);
		 // When the DC state is "0", ignoring case, the IDs go to their own columns; otherwise
		 // they are swapped, so main 5 and DR 7 are stored as MAIN_GRID_ID 7 and DR_GRID_ID 5.
		 boolean isMainDC = MultiDFSGridConfigUtil.dcStateFromProperties.equalsIgnoreCase("0");
        row.set("MAIN_GRID_ID",isMainDC ? mainGridID : drGridID);  
        row.set("DR_GRID_ID",isMainDC ? drGridID : mainGridID);  
		InsertQueryImpl insertQuery = new InsertQueryImpl("AccountsFeatureConfig", 1);
		insertQuery.addRow(row);
		persistence.add(insertQuery);
		// Redis keys 2 and 3 get the IDs unswapped, unlike the table columns above.
		cacheGridID(serviceName, storeName,mainGridID,2); 
		cacheGridID(serviceName, storeName,drGridID,3); 
	    LOGGER.log(Level.INFO, "Multi grid is configured for StoreName - {0} serviceName- {1} MainGridID- {2} , DRGridID - {3} ", new Object[]{storeName, serviceName, mainGridID, drGridID});
		// Client type 2 gets the main ID and every other value gets the DR ID.
		return clientType==2?mainGridID:drGridID;
		}
		catch(Exception ex){
			LOGGER.log(Level.SEVERE,"Exception while inserting data into AccountsFeature Table for serviceName - {0} and storeName - {1}",new Object[]{serviceName,storeName});
			// The same exception is rethrown after logging, so getGridID fails with it.
			throw ex;
		}
	}


	private String getGridColumn(int clientType)
	{
        boolean isMainDC = MultiDFSGridConfigUtil.dcStateFromProperties.equalsIgnoreCase("0");

		return GridSwitchHandler.getDCSpecificValue(isMainDC,clientType, "MAIN_GRID_ID", "DR_GRID_ID");
	}
	
	private int getGridKey(int clientType)
	{
        boolean isMainDC = MultiDFSGridConfigUtil.dcStateFromProperties.equalsIgnoreCase("0");

		return GridSwitchHandler.getDCSpecificValue(isMainDC,clientType,2,3);
	}

	/**
	 * Removes every row matching both the service and the store name.
	 */
	private void deleteFromDB(String serviceName,String storeName) throws Exception{
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		DeleteQueryImpl deleteQuery = new DeleteQueryImpl("AccountsFeatureConfig");
		Criteria criteria =new Criteria(Column.getColumn("AccountsFeatureConfig", "SERVICE_NAME"), serviceName, 0);
		criteria = criteria.and(Column.getColumn("AccountsFeatureConfig", "STORE_NAME"), storeName, 0);
		deleteQuery.setCriteria(criteria);
		persistence.delete(deleteQuery);
	}
}
