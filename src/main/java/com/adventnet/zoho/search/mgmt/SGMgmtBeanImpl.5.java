package com.adventnet.zoho.search.mgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import com.adventnet.zoho.search.admin.AdminPageUtil;
import com.adventnet.zoho.search.admin.UserObject;
import com.adventnet.zoho.search.bean.FailedLockDetailsMgmtBean;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.compressor.handler.CompressorClient;
import com.adventnet.zoho.search.index.IndexOperationLock;
import com.adventnet.zoho.search.index.Lock;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.shard.ShardWiseIndexingUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;
import java.io.ByteArrayInputStream;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class SGMgmtBeanImpl implements SGMgmtBean
{
	private static final Logger LOGGER = Logger.getLogger(SGMgmtBeanImpl.class.getName());
	
	/**
	 * Adds a default QueryConfig row for every APIKey row matching apiKey, each with one
	 * "all_fields" child. A key with no match adds nothing.
	 */
	private void addQueryConfigTable(String apiKey) throws Exception
	{
		Persistence persistence = (Persistence) BeanUtil.lookup("Persistence","searchdb");
		DataObject dataObj = persistence.constructDataObject();
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("APIKey"));
		selectQuery.addSelectColumn(new Column("APIKey", "*"));
		Criteria criteria = new Criteria(new Column("APIKey", "API_KEY"), apiKey, 0);
		selectQuery.setCriteria(criteria);
		DataObject dataObject = persistence.get(selectQuery);
		Iterator iter = dataObject.getRows("APIKey");
		while (iter.hasNext())
		{
			Row row = (Row) iter.next();
			Row rowChild = new Row("QueryConfig");
			rowChild.set("API_KEY_ID", row.get("API_KEY_ID"));
			rowChild.set("QUERY_ID", "default");
			rowChild.set("CUSTOM_CRITERIA", "");
			String [] services = new String[]{"all_fields"};
			for(String service : services)
		    {
			Row rowChild1 = new Row("DefaultFieldsVsServices");
			// The child row takes QID from the QueryConfig row before either is stored. Both go
			// into the same DataObject and the same add call.
			rowChild1.set("QID", rowChild.get("QID"));
			rowChild1.set("DEFAULT_FIELDS", service);
			dataObj.addRow(rowChild1);
		    }    
			dataObj.addRow(rowChild);
		}
	    persistence.add(dataObj);
	}	
	
	@Override
	public String checkAndRemoveSearchSupportRole(long zuid, String[] serviceArr)
	{
		try
		{
			// This uses the same criteria as removeSearchSupportRole, so a positive count means
			// the delete will find rows.
			int recordCount = checkIsSearchSupportRoleExist(zuid, serviceArr);
			if (recordCount <= 0)
			{
				// Returns "5" when no matching role row exists, "7" after removal and "6" on any
				// exception.
				return "5";
			}
			removeSearchSupportRole(zuid, serviceArr);
			return "7";
		}
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE," Exception occured while removing search support user  {0}", e);
			return "6";
		}
	}
	
	public void removeSearchSupportRole(long zuid, String[] serviceArr) throws Exception
    { 
        Persistence persistence = (Persistence)BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
        Criteria criteria = new Criteria(new Column("SearchSupportUserServices", "ZUID"),zuid,0,false);
        criteria      = criteria.and(new Column("SearchSupportUserServices", "SERVICE_NAME"),serviceArr,8,false);
        persistence.delete(criteria);            
    }
	
	@Override
	public int checkIsSearchSupportRoleExist(long zuid, String [] serviceList) throws Exception
	{
		Criteria criteria = new Criteria(new Column("SearchSupportUserServices", "ZUID"), zuid, 0, false);
		criteria = criteria.and(new Column("SearchSupportUserServices","SERVICE_NAME"), serviceList, 8, false);
		return SearchGridUtil.getNoOfRowsByCriteria("SearchSupportUserServices", criteria);
	} 
	
	@Override
	public boolean removeChangesFromQueue(String tableName, Criteria criteria, int delay, int perBatchLimit) throws Exception
	{
		String colName = "ID";
		String sortColName = "ID";
		String criteriaColName = "ID";
		boolean isChangesMatched = false;
		try 
		{
			int totalRowCount = getNoOfRowsByCriteria(tableName, criteria);
			while(totalRowCount > 0)
			{
				Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
				SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
				Column col = new Column(tableName, colName);
				selectQuery.addSelectColumn(col);
				selectQuery.setCriteria(criteria);
				selectQuery.addSortColumn(new SortColumn(new Column(tableName, sortColName), true));
				// Math.min keeps the last, partial batch from pointing past the remaining rows.
				int startIndex = Math.min(perBatchLimit, totalRowCount);
				Range range = new Range(startIndex, 1);
				selectQuery.setRange(range);
				DataObject dataObject = persistence.get(selectQuery);
				// If other writers removed rows, nothing may sit at the boundary position. The
				// loop then stops, and the result still reflects any deletes already made.
				if(dataObject.isEmpty())
				{
					break;
				}
				Row row = dataObject.getRow(tableName);
				long changeId 	= (Long) row.get(criteriaColName);
				// The row found at position startIndex in ID order marks the batch boundary. Its
				// ID is joined to the caller's criteria with comparison code 6, so one delete call
				// covers a whole batch instead of a single row.
				Criteria removeCriteria =  criteria.and(new Column(tableName, criteriaColName), changeId, 6, false);
				persistence.delete(removeCriteria);
				// delay is in milliseconds and is applied after every batch, including the last. A
				// negative delay throws from Thread.sleep.
				Thread.sleep(Integer.parseInt("" + delay));
				isChangesMatched = true;
				// Counts down by the batch size and ends at -1 once the remainder fits in one
				// batch. With 250 matching rows and perBatchLimit 100, the boundary rows are the
				// 100th, the 100th again, then the 50th, which gives three deletes.
				totalRowCount = (totalRowCount > perBatchLimit) ? totalRowCount - perBatchLimit : -1;
			}	
		} 
		catch (Exception e)
		{
			LOGGER.log(Level.SEVERE,"Exception Occured while removing the changes {0}",e);
			throw e;
		}	
		return isChangesMatched;
	}
	
	/**
	 * Reads rows matching criteria in batches. For changes holding givenKey it either sets
	 * IS_PROCESSED_IN_MAIN to -1 or only counts them and keeps samples, depending on
	 * skipMatchedRows.
	 */
	@Override
	public void processCriteriaChanges(String tableName, String chunkOpType, Criteria criteria, String givenKey, String givenValue, int delay, int perBatchLimit, boolean skipMatchedRows, JSONObject resultObject) throws Exception
	{
		int rowsModified = 0;
		int sampleRowsLimit = 10;
		JSONArray sampleRows = new JSONArray();
		int startIndex = 1;
		try
		{
			int criteriaMatchedRowCount = getNoOfRowsByCriteria(tableName, criteria);
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT");
			UpdateQueryImpl updateQuery = new UpdateQueryImpl(tableName);
			updateQuery.setUpdateColumn("IS_PROCESSED_IN_MAIN", -1);
			while(criteriaMatchedRowCount > 0)
			{
				SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
				selectQuery.setCriteria(criteria);
				selectQuery.addSelectColumn(new Column(tableName,"*"));
				if(skipMatchedRows)
				{
					// In skip mode the window always stays on the first page. The number of passes
					// still comes from the initial count, so 25 matches with perBatchLimit 10 give
					// three passes in either mode.
					selectQuery.setRange(new Range(1, perBatchLimit));
				}
				else
				{
					// In count mode no row is updated, so the window moves forward by
					// perBatchLimit to read each page once.
					selectQuery.setRange(new Range(startIndex, perBatchLimit));
					startIndex = startIndex + perBatchLimit;
				}
				SearchGridUtil.checkAndAppendSortColumn(selectQuery, tableName);
				DataObject dataObject = persistence.get(selectQuery);
				if (!dataObject.isEmpty())
				{
					Iterator iter = dataObject.getRows(tableName);
					while (iter.hasNext())
					{
						Row row = (Row) iter.next();
						JSONObject changeObject = new JSONObject(getChangeData(row.get("CHANGE_DATA_BLOB")));
						// For chunkOpType "4" the key is looked up inside the nested
						// update_criteria object. Otherwise it is looked up at the top level of
						// the change.
						JSONObject criteriaObject = chunkOpType.equals(String.valueOf(4)) ? (JSONObject) changeObject.get("update_criteria") : changeObject;
						for (String criteriaKey : criteriaObject.keySet())
						{
							if (criteriaKey.equals(givenKey))
							{
								// A null givenValue matches any value of givenKey. Otherwise the
								// stored object must equal the String, so a numeric value never
								// matches. Keys are unique within a JSONObject, so a row counts at
								// most once.
								if (givenValue == null || criteriaObject.get(criteriaKey).equals(givenValue))
								{
									if(skipMatchedRows)
									{
										// The one UpdateQueryImpl is reused. Its criteria is
										// replaced for each row, so only that row's
										// IS_PROCESSED_IN_MAIN is set to -1.
										Criteria updateCriteria = new Criteria(new Column(tableName, "ID"), row.get("ID"),0);
										updateQuery.setCriteria(updateCriteria);
										persistence.update(updateQuery);
									}
									else if(sampleRowsLimit-- > 0)
									{
										sampleRows.put(changeObject);
									}
									rowsModified++;
								}
							}
						}
					}
				}
				criteriaMatchedRowCount = criteriaMatchedRowCount - perBatchLimit;
				Thread.sleep(Integer.parseInt("" + delay));
			}
		} 
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE,"Exception inside skipCriteriaChanges / getCriteriaChangesCount : ",e);
			throw e;
		}
		// After an exception resultObject gets neither key. sampleRows is reported only when rows
		// were counted rather than skipped.
		if(!skipMatchedRows)
		{
			resultObject.put("sampleRows", sampleRows);
		}
		resultObject.put("rowsModified", rowsModified);
	}	
	
	private static String getChangeData(Object changeDataBlobObject) throws Exception 
	{
		String changeObjStr = "";
		// A null blob yields an empty string. The blob is read as a ByteArrayInputStream sized by
		// its available() length.
		if (changeDataBlobObject != null)
		{
			java.io.ByteArrayInputStream bis = (java.io.ByteArrayInputStream) changeDataBlobObject;
			byte changeObjectArray[] = new byte[bis.available()];
			bis.read(changeObjectArray);
			CompressorClient compressorClient = ZSComponent.getCompressorClient();
			changeObjStr = compressorClient.deCompressAuto(changeObjectArray);
			LOGGER.log(Level.FINE,">>>>>>>>>>>>>>>>>>>>>>>>>> {0}  ",new Object []{changeObjStr});
		}
		return changeObjStr;
	}
	
	@Override
	public void addRecordInAdminAuditInfo(UserObject userObj, String operationName,HashMap<String,String> auditProp)
	{
		try
		{
			Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite","searchdb");
			java.util.Date date = new java.util.Date();
			Object dateObj = new Timestamp(date.getTime());
			String userRole = userObj.getUserRole();
			String userZUID = userObj.getUserId();
			String userEmail = userObj.getMailId();
			DataObject dataObject = new WritableDataObject();
			Row row = new Row("AdminAuditInfo");
			row.set("ROLE", userRole);
			row.set("ZUID", userZUID);
			row.set("PRIMARY_EMAIL", userEmail);
			row.set("DATE_TIME", dateObj);
			row.set("OPERATION_NAME", operationName);
			dataObject.addRow(row);
			if (auditProp != null)
			{
				for (Map.Entry<String, String> entry : auditProp.entrySet())
			    {
					// Entries with a null key or a null value are skipped.
					if (entry.getKey() != null && entry.getValue() != null) 
					{
						Row rowChild = new Row("AdminAuditProperties");
						// AUDIT_ID is taken from the audit row before it is stored. Both rows go
						// into one DataObject and one add call.
						rowChild.set("AUDIT_ID", row.get("AUDIT_ID"));
						rowChild.set("PROP_NAME", entry.getKey());
						rowChild.set("PROP_VALUE",entry.getValue());
						dataObject.addRow(rowChild);
					}
				}
			}
			persistence.add(dataObject);
			
		}catch(Exception e)
		{
			LOGGER.log(Level.WARNING,"Failure during insert record in admin page audit table",e);
		}
		// The two steps sit in separate try blocks, so a failed insert still pushes to the audit
		// log. Neither failure reaches the caller.
		try{
			AdminPageUtil.pushRecordToAuditLog(userObj, operationName, auditProp);	
		}catch(Exception e){
			LOGGER.log(Level.WARNING,"Exception while pushing record to audit log",e);
		}
	}
	
	/********* Failed Processed Data Popping Up **********************/	
	
	@Override
	public boolean poppingUpFailedProcessedData(JSONObject changeIdObj, int isProcessedInMain, int dr2State) throws Exception
	{
		try
		{
			String serviceName  = changeIdObj.getString("SERVICE");
			String indexLockName = changeIdObj.getString("STORENAME");
			HashMap valueMap = SGMgmtBeanImpl.this.getChangeFromIndexOperationTable(serviceName, ShardWiseIndexingUtil.getStoreName(indexLockName), changeIdObj, isProcessedInMain);
			changeIdObj.put("CHANGEDATA",valueMap.toString());
			// The failed-lock record, holding the change data, is written before the row is
			// deleted from the index operation table. The change is therefore kept even if a later
			// step fails.
			SGMgmtBeanImpl.this.addToFailedLockDetails(changeIdObj);
		
		    // If no row matched, valueMap has no ID and unboxing null throws. The failed-lock
		    // record already exists at that point, and the method returns false without removing
		    // anything.
		    long Id = (Long) (valueMap.get("ID"));
		    String idxOprsTblName = SearchGridUtil.getIdxOprsTblName(serviceName);
		    // Table lookups use the store name from ShardWiseIndexingUtil.getStoreName, while lock
		    // removal below takes the raw STORENAME.
		    SGMgmtBeanImpl.this.removeChangeFromIndexOprTable(serviceName, ShardWiseIndexingUtil.getStoreName(indexLockName), idxOprsTblName, Id, isProcessedInMain);
			SGMgmtBeanImpl.this.removeFromLockTableAndLockDetailsTable(serviceName, indexLockName, isProcessedInMain, dr2State);
			return true;
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE,"Exception occured while popping changes from poppingUpFailedProcessedData method ",e);
			return false;
		}	
	}	
	
	private HashMap getChangeFromIndexOperationTable(String serviceName, String storeName, JSONObject changeIdObj,int isProcessedInMain) throws Exception
	{
		
		HashMap valueMap = new HashMap();
		String changeIdStr = changeIdObj.get("CHANGEID").toString(); 
		long id = Long.parseLong(changeIdStr);
		String idxOprsTblName = SearchGridUtil.getIdxOprsTblName(serviceName);
		Persistence persistence = (Persistence)BeanUtil.lookup("Persistence",ServiceQueueUtil.getScope(serviceName, storeName));
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(idxOprsTblName));
		selectQuery.addSelectColumn(new Column(idxOprsTblName, "*"));
		Criteria criteria = new Criteria(new Column(idxOprsTblName,"ID"), id, 0,false);      
        criteria.and(new Criteria(new Column(idxOprsTblName,"IS_PROCESSED_IN_MAIN"), isProcessedInMain, 0));
	    selectQuery.setCriteria(criteria);
	    DataObject dataObject = persistence.get(selectQuery);
	    Iterator iter = dataObject.getRows(idxOprsTblName);
		// Only the first matching row is read. With no match an empty map is returned.
		if (iter.hasNext())
		{
			Row tableRow = (Row)iter.next();
			valueMap = getValueMap(tableRow);
		}
		return valueMap;
	}
	
	private HashMap getValueMap(Row row) throws Exception
	{
		HashMap valueMap = new HashMap();
		List list = row.getColumns();
		for(int i=0;i<list.size();i++)
		{
			String colName = (String) list.get(i);
			if(colName.equals("CHANGE_DATA_BLOB"))
			{
				Object changeDataBlobObject = row.get("CHANGE_DATA_BLOB");
				// A null blob leaves CHANGE_DATA_BLOB out of the map. Other columns are copied as
				// stored.
				if(changeDataBlobObject != null)
				{
					java.io.ByteArrayInputStream bis = (java.io.ByteArrayInputStream) changeDataBlobObject;
					byte changeObjectArray[] = new byte[bis.available()];
					bis.read(changeObjectArray);
					CompressorClient compressorClient = ZSComponent.getCompressorClient();
					valueMap.put(colName, compressorClient.deCompressAuto(changeObjectArray));
				}
			}
			else
			{
				valueMap.put(colName, row.get(colName));
			}	
		}
		return valueMap;
	}
	
	
	private void addToFailedLockDetails(JSONObject lockObj) throws Exception
	{
		FailedLockDetailsMgmtBean failedLockDetailsMgmtBean = (FailedLockDetailsMgmtBean)BeanUtil.lookup("FailedLockDetailsMgmtBean","searchdb");
 	    failedLockDetailsMgmtBean.addToFailedLockDetails(lockObj);	
	}
	
	private void removeChangeFromIndexOprTable(String serviceName, String storeName,String tableName,long id,int isProcessedInMain) throws Exception
	{
			LOGGER.log(Level.FINER,"removing from index operation collector table");	
			String idxOprsTblName = tableName;
			Persistence persistence = (Persistence)BeanUtil.lookup("Persistence",ServiceQueueUtil.getScope(serviceName, storeName));
			Criteria criteriaIdxOprs = new Criteria(new Column(idxOprsTblName,"ID"), id, 0);
	  		criteriaIdxOprs.and(new Criteria(new Column(idxOprsTblName,"IS_PROCESSED_IN_MAIN"), isProcessedInMain, 0));
	  		persistence.delete(criteriaIdxOprs);
	}	
	
	private void removeFromLockTableAndLockDetailsTable(String serviceName, String storeName, int isProcessedInMain, int dr2State) throws Exception
	{
		LOGGER.log(Level.FINER,"removing from  lock table and lock details table : {0}", storeName);	
		// isProcessedInMain 1 takes precedence over dr2State. Only the last branch also clears
		// LockDetailsTable.
		if(isProcessedInMain == 1)
		{
	        IndexBean drIndexBeanForGetScope = (IndexBean)BeanUtil.lookup("DRIndexBean", "searchdb");
	        String scopeName = drIndexBeanForGetScope.getScopeForLock(serviceName, storeName);
        	String drIndexLockTableName = SearchGridUtil.getDRIndexLockTableName(serviceName);
	        String drIndexLockRedisTableName = SearchGridUtil.getDRIndexRedisLockTableName(serviceName, scopeName);
	        IndexOperationLock.removeLock(serviceName, drIndexLockTableName, drIndexLockRedisTableName, storeName);
	        Lock.removeLockTable("DRRetryIndexLockDetails", storeName);
	    }
        else if(dr2State == 1)
        {
            Lock.removeLock("DR2IndexLockTable", "dr2_indexoperation_lock_table", storeName);
            Lock.removeLockTable("DR2RetryIndexLockDetails", storeName);
        }
        else 
        {
        	IndexBean indexBeanForGetLock = (IndexBean)BeanUtil.lookup("IndexBean", "searchdb");
	        String scopeName = indexBeanForGetLock.getScopeForLock(serviceName, storeName);
	        String indexOpLockTableName = SearchGridUtil.getIndexOperationsLockTableName(serviceName);
	        String indexOpLockRedisTableName = SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName);
	        IndexOperationLock.removeLock(serviceName, indexOpLockTableName, indexOpLockRedisTableName, storeName);
	        Lock.removeLockTable("RetryIndexLockDetails", storeName);
	        Lock.removeFromLockDetailsTable("LockDetailsTable", storeName, (byte) 2);
		}
	}
	
	@Override
	public HashMap offlineReindexLatestZOIDView(String serviceName, String state,  boolean isFailed){
		HashMap<String,HashMap> accountVsModuleMap=new HashMap<String,HashMap>();
		try
		{
			Persistence  persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb") ;
			SelectQueryImpl selectQuery = new SelectQueryImpl(Table.getTable("OfflineProcessingState"));
			selectQuery.addSelectColumn(Column.getColumn("OfflineProcessingState","*"));
			Criteria criteria =  new Criteria(Column.getColumn("OfflineProcessingState", "SERVICE_NAME"), serviceName, 0);
			if(!isFailed)
			{
				// A non-numeric state throws here. The exception is logged and an empty map is
				// returned.
				if(Integer.parseInt(state) == SearchGridConstants.PARSING_STAGE_START)
				{
					Criteria stateCriteria = new Criteria(Column.getColumn("OfflineProcessingState", "PROCESSING_STATE"), SearchGridConstants.PARSING_STAGE_START, 0);
					// The start-of-parsing view also lists records in PARSING_NOT_INVOLVED.
					stateCriteria = stateCriteria.or(new Criteria(Column.getColumn("OfflineProcessingState", "PROCESSING_STATE"), SearchGridConstants.PARSING_NOT_INVOLVED, 0));
					criteria = criteria.and(stateCriteria);
				}
				else
				{
					criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "PROCESSING_STATE"), state, 0));
				}
			}
			else
			{
				// When isFailed is true, state is ignored and records are chosen by FAILED_STATE
				// with comparison code 1 against 0.
				criteria = criteria.and(new Criteria(Column.getColumn("OfflineProcessingState", "FAILED_STATE"), 0, 1));
			}
		    selectQuery.setCriteria(criteria);
			SortColumn sortColumn = new SortColumn("OfflineProcessingState", "ID", false);
			// At most 10 records are read. The HashMap result keys them by ID string and does not
			// keep the sort order.
			Range range =  new Range(0, 10);
			selectQuery.setRange(range);
			selectQuery.addSortColumn(sortColumn);

			DataObject dataObject = persistence.get(selectQuery);
			if(!dataObject.isEmpty())
			{
				Iterator rows = dataObject.getRows("OfflineProcessingState");
				while(rows.hasNext())
				{
					Row row=(Row)rows.next();
					// String concatenation turns a null column into the text "null".
					String recId=""+row.get("ID");
					String storeName=""+row.get("STORE_NAME");
					String moduleId=""+row.get("MODULE_ID");
					String errorCode=""+row.get("FAILED_STATE");		
						
					HashMap recordDetails=new HashMap();
				    recordDetails.put("STORE_NAME", storeName);
				    recordDetails.put("MODULE_ID", moduleId);
						
					recordDetails.put("FAILED_STATE",errorCode);
					accountVsModuleMap.put(recId, recordDetails);
				}
			}
			return accountVsModuleMap;
		}
		catch (Exception e) 
		{
			LOGGER.log(Level.SEVERE,"Exception while executing the select query in offlineReindexLatestZOIDView method ",e);
		}
		return accountVsModuleMap;
	}
}
