/*
 * Keeps two kinds of bookkeeping in the search database and acts on some of it in the distributed
 * file system: repairing inconsistent index blocks, and loading and reporting index migration
 * rows. Inconsistent blocks live in InconsistentBlocksInfo, keyed by block id with an integer
 * STATUS. Blocks are queued or merged there, pending ones are read back, and each is repaired
 * under an account lock, with the returned code written back as its status. Migration rows come
 * from files, from pages of DFSIndexStoreNameDetails or from explicit store lists. All of them
 * pass through one batch insert that builds its statement from table metadata and then adds child
 * path or block rows keyed by the generated ids. The remaining methods update per-store status,
 * duration and index statistics, and build grouped counts and paged JSON views with next and
 * previous flags.
 */
package com.adventnet.zoho.search.mgmt;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.CaseExpression;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.admin.SearchAdminConstants;
import com.adventnet.zoho.search.bean.DFSMgmtBean;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.migration.InconsistentBlockCopier;
import com.adventnet.zoho.search.migration.IndexMigrationConstants;
import com.adventnet.zoho.search.migration.IndexMigrationUtil;
import com.adventnet.zoho.search.migration.IndexStats;
import com.adventnet.zoho.search.migration.Migration;
import com.adventnet.zoho.search.migration.SearchMigrationUtil;
import com.adventnet.zoho.search.migration.SearchMigrationsDataObject;
import com.adventnet.zoho.search.migration.ValidateDocsCount;
import com.adventnet.zoho.search.util.DBUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ZSPreparedStatement;

import java.io.BufferedReader;
import java.io.FileReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Has no instance fields. Every method looks up its persistence service or opens a fresh
 * connection on each call, so nothing carries over between calls except database rows and
 * configuration values.
 */
public class DFSMgmtBeanImpl implements DFSMgmtBean {

	private static final Logger LOGGER = Logger.getLogger(DFSMgmtBeanImpl.class.getName());

	@Override
	public int getNoOfRowsByCriteria(String tableName, Criteria criteria) throws Exception {
		TableDefinition tableDefinitionByName = MetaDataUtil.getTableDefinitionByName(tableName);		
		if(tableDefinitionByName!=null) {
			return SearchGridUtil.getNoOfRowsByCriteria(tableName, criteria);
		} else {
			return 0;
		}
	}

	/**
	 * Builds the whole parameterised insert, not just a prefix, over every column except ID
	 * (matched case-insensitively), with one ? per included column. ID is left out, so its value
	 * comes from the database, and batchInsertRows reads it back as a generated key. Example:
	 * columns [ID, SERVICE_NAME, STORE_NAME] give insert into T (SERVICE_NAME,STORE_NAME) values
	 * (?,?).
	 */
	private String getInsertQueryPrefix(TableDefinition tableDef, ArrayList columnNamesListObj) {
		// Turns true after the first included column, so separators go only between entries, even
		// when ID comes first and is skipped.
		boolean isCommaAdd = false;
		StringBuilder query = new StringBuilder();
		StringBuilder preparedValues = new StringBuilder();
		query.append("insert into ").append(tableDef.getTableName()).append(" (");
		preparedValues.append("(");
		for (Object columnNameObj : columnNamesListObj) {
			// Concatenating with an empty string turns each element into text; a null element
			// becomes the text null.
			String columnName = "" + columnNameObj;
			if (!columnName.equalsIgnoreCase("ID")) {
				if (isCommaAdd) {
					query.append(",");
					preparedValues.append(",");
				}
				preparedValues.append("?");
				query.append(columnName);
				isCommaAdd = true;
			}
		}
		query.append(") values ");
		preparedValues.append(")");
		String finalInsertQuery = query.toString() + preparedValues.toString() ;
		LOGGER.log(Level.FINER, "Final insert into query using prepared statement::: {0}", new Object[]{finalInsertQuery});
		return finalInsertQuery;
	}
	
	@Override
	public Criteria getInConsistentBlockInfoPendingCriteria(int type, boolean isMain, long fromTime, long upToTime) {
		Criteria criteria = new Criteria(new Column("InconsistentBlocksInfo", "STATUS"), 0, 0, false);
		if(type >= 0) {
			criteria = criteria.and(new Criteria(new Column("InconsistentBlocksInfo", "TYPE"), type, 0, false));
		}
		criteria = criteria.and(new Criteria(new Column("InconsistentBlocksInfo", "ADDED_TIME"), new long[] {fromTime, upToTime}, 14, false));
		criteria = criteria.and(new Criteria(new Column("InconsistentBlocksInfo", "IS_MAIN"), isMain, 0, false));
		return criteria;
	}
	
	@Override
	public boolean checkAndAddInconsistentBlockInfo(String serviceName, String storeName, String blockId, String[] locations, boolean isMain, int type) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("InconsistentBlocksInfo"));
		selectQuery.addSelectColumn(new Column("InconsistentBlocksInfo", "*"));
		Criteria criteria = new Criteria(new Column("InconsistentBlocksInfo", "BLOCK"), blockId, 0, false);
		selectQuery.setCriteria(criteria);
		DataObject dataObj = persistence.get(selectQuery);
		// No row exists for this block id, so a fresh pending row is inserted.
		if(dataObj.isEmpty()) {
			addToInconsistentBlockInfo(serviceName, storeName, blockId, locations, isMain, type);
			return true;
		} else {
			// STATUS 0 marks a pending row; only pending rows have their location list merged
			// rather than reset.
			if (((Integer) dataObj.getRow("InconsistentBlocksInfo").get("STATUS")) == 0) {
				// LOCATIONS is written as JSON array text by addToInconsistentBlockInfo and
				// updateInInconsistentBlocksInfo, so it is parsed back here and each entry is
				// trimmed before comparison.
				JSONArray locsJsonArrayInTable = new JSONArray("" + dataObj.getRow("InconsistentBlocksInfo").get("LOCATIONS"));
				String[] locsInTable = new String[locsJsonArrayInTable.length()];
				for (int i = 0; i < locsJsonArrayInTable.length(); i++) {
					locsInTable[i] = locsJsonArrayInTable.getString(i).trim();
				}
				// Sorting both arrays lets Arrays.equals compare them regardless of the order they
				// arrived in. Duplicates still count, so [a,a] does not equal [a].
				Arrays.sort(locsInTable);
				Arrays.sort(locations);
				if (!Arrays.equals(locsInTable, locations)) {
					// The intersection keeps only the locations both reports agree on. The HashSet
					// drops duplicates, and the order of its output array is not defined.
					HashSet<String> set = new HashSet<>(Arrays.asList(locations));
					set.retainAll(Arrays.asList(locsInTable));
					// The parameter is replaced by the intersection, and that intersection is what
					// gets stored.
					locations = new String[0];
					locations = set.toArray(locations);
					if (locations.length == 0) {
						throw new Exception("No consistent locations for Service : " + serviceName + ", Store : " + storeName + ", Block : " + blockId + ", IsMain : "+ isMain);
					} else {
						updateInInconsistentBlocksInfo((String) dataObj.getRow("InconsistentBlocksInfo").get("BLOCK"), locations,type);
					}
				}
				// An existing pending row was kept, possibly with a narrower location list, so the
				// block is not reported as newly added.
				return false;
			} else {
				// A row that has already left the pending state is reset to STATUS 0 with a fresh
				// ADDED_TIME, TYPE and location list, which queues it again.
				updateInInconsistentBlocksInfo((String) dataObj.getRow("InconsistentBlocksInfo").get("BLOCK"), locations,type);
				return true;
			}
		}
	}

	/**
	 * Inserts one pending row with STATUS 0, the current time as ADDED_TIME and the locations
	 * serialized as JSON array text. This is the form checkAndAddInconsistentBlockInfo parses
	 * back.
	 */
	private void addToInconsistentBlockInfo(String serviceName, String storeName, String blockId, String[] locations, boolean isMain, int type) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		DataObject dataObj = persistence.constructDataObject();
		Row row = new Row("InconsistentBlocksInfo");
		row.set("SERVICE_NAME", serviceName);
		row.set("STORE_NAME", storeName);
		row.set("BLOCK", blockId);
		row.set("LOCATIONS", "" +new JSONArray(locations));
		row.set("IS_MAIN", isMain);
		row.set("STATUS", 0);
		row.set("TYPE",type);
		row.set("ADDED_TIME",System.currentTimeMillis());
		dataObj.addRow(row);
		persistence.add(dataObj);
		LOGGER.log(Level.INFO, "Inserted under replication details");
	}
	
	/**
	 * Rewrites every row matching the block id: STATUS goes back to 0, TYPE takes the new value,
	 * ADDED_TIME becomes now and LOCATIONS becomes the JSON text of the array. SERVICE_NAME,
	 * STORE_NAME and IS_MAIN are left as they were.
	 */
	private void updateInInconsistentBlocksInfo(String block, String[] locations,int type) throws Exception {
		Persistence persistence =(Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT","searchdb");
		UpdateQueryImpl updateQuery = new UpdateQueryImpl("InconsistentBlocksInfo");
		Criteria criteria = new Criteria(new Column("InconsistentBlocksInfo", "BLOCK"), block, 0, false);
		updateQuery.setCriteria(criteria);
		updateQuery.setUpdateColumn("STATUS", 0);
		updateQuery.setUpdateColumn("TYPE", type);
		updateQuery.setUpdateColumn("ADDED_TIME", System.currentTimeMillis());
		updateQuery.setUpdateColumn("LOCATIONS", "" + new JSONArray(locations));
		persistence.update(updateQuery);
	}
	
	@Override
	public ArrayList<HashMap<String, String>> getInconsistentBlockDetails(int noOfObjects, Criteria criteria) throws Exception {
		ArrayList<HashMap<String, String>> returnList = new ArrayList<>();
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("InconsistentBlocksInfo"));
		selectQuery.addSelectColumn(new Column("InconsistentBlocksInfo", "*"));
		selectQuery.setCriteria(criteria);
		selectQuery.setRange(new Range(0, noOfObjects));
		selectQuery.addSortColumn(new SortColumn("InconsistentBlocksInfo", "BLOCK", true));
		// This read goes through the PurePersistenceLite bean, while the writes in this class go
		// through ZSPurePersistenceLite-NT.
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		DataObject dataObject = persistence.get(selectQuery);
		Iterator rowIter = dataObject.getRows("InconsistentBlocksInfo");
		while (rowIter.hasNext()) {
			Row rowObj = (Row) rowIter.next();
			HashMap<String, String> rowVals = new HashMap<>();
			rowVals.put("SERVICE_NAME", rowObj.get("SERVICE_NAME").toString());
			rowVals.put("STORE_NAME", rowObj.get("STORE_NAME").toString());
			rowVals.put("BLOCK", rowObj.get("BLOCK").toString());
			rowVals.put("LOCATIONS", rowObj.get("LOCATIONS").toString());
			rowVals.put("IS_MAIN", rowObj.get("IS_MAIN").toString());
			returnList.add(rowVals);
		}
		return returnList;
	}
	
	@Override
	public  void processAndUpdateStatus(String serviceName, String storeName, String block, ArrayList<String> locsArray, boolean isMain) throws Exception {
		int clientId = isMain ? 2 : 3;
		try {
			boolean isLocked = IndexMigrationUtil.lockAccount(serviceName, storeName, isMain);
			if (!isLocked) {
				updateStatusInInconsistentBlocksInfo(serviceName, storeName, block, 3);
				LOGGER.log(Level.INFO, "Lock not Obtained for the storeName {0}", new Object[] {storeName});
				return;
			}
			LOGGER.log(Level.INFO, "Going to replaceWithNewConsistentBlock serviceName : {0},storeName : {1}", new Object[] {serviceName, storeName});
			int status;
			// The lock is released in finally, so a failing copy still unlocks the account. The
			// status is written only after unlocking.
			try {
				status = replaceWithNewConsistentBlock(storeName, serviceName, block, clientId, locsArray);
			} finally {
				IndexMigrationUtil.unlockAccount(serviceName, storeName, isMain);
			}

			updateStatusInInconsistentBlocksInfo(serviceName, storeName, block, status);
			// The pause after each processed block uses
			// IndexMigrationConstants.inconsistentCopyPerBlockSleep. It runs only on the path
			// where the lock was obtained.
			Thread.sleep(IndexMigrationConstants.inconsistentCopyPerBlockSleep);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while replaceWithNewConsistentBlock ", e);
			updateStatusInInconsistentBlocksInfo(serviceName, storeName, block, 2);
		}
	}

	@Override
	public int replaceWithNewConsistentBlock(String storeName, String serviceName, String block, int clientId, ArrayList<String> locsArray) throws Exception {
		FSClient dfsClient = null;
		try {
			String dfsPath = IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName, storeName, clientId);
			// The copy is staged under newconsistentcopy/<block> inside the store's DFS directory,
			// then moved up by renameBlocks.
			String tempDFSPath = dfsPath + "/newconsistentcopy/" + block;

			List<BlockInfo> FInfoList = DFSUtil.getChunkList(clientId, storeName, serviceName);
			for (BlockInfo fInfo : FInfoList) {
				if (!fInfo.getBlockId().equals(block)) {
					continue;
				}
				// Inconsistent locations are the block's current locations minus the consistent
				// ones passed in. Example: a block on [a,b,c] with locsArray [a,b] leaves [c].
				ArrayList<String> inconsistentLoc = new ArrayList<>(Arrays.asList(fInfo.getLocations()));
				inconsistentLoc.removeAll(locsArray);
				// When a comma-separated list of specific machines is configured, the block is
				// processed only if at least one inconsistent location appears in it; otherwise 9
				// is returned. Entries are not trimmed, so a list written as a, b holds the entry
				// " b" with its leading space.
				String specificMachines = SearchMigrationUtil.getConfValue(InconsistentBlockCopier.getSpecificMachineKey(clientId == 2), "");
				if (specificMachines != null && !specificMachines.trim().equals("")) {
					List<String> specificMachinesList = Arrays.asList(specificMachines.split(","));
					if (specificMachinesList.size() > 0) {
						if (Collections.disjoint(specificMachinesList, inconsistentLoc)) {
							return 9;
						}
					}
				}
				// A configured skip list works the other way round: any overlap with the
				// inconsistent locations returns 10 before anything is copied.
				String skipMachines = SearchMigrationUtil.getConfValue(InconsistentBlockCopier.getSkipMachineKey(clientId == 2), "");
				if (skipMachines != null && !skipMachines.trim().equals("")) {
					List<String> skipMachinesList = Arrays.asList(skipMachines.split(","));
					if (skipMachinesList.size() > 0) {
						if (!Collections.disjoint(skipMachinesList, inconsistentLoc)) {
							return 10;
						}
					}
				}
				List<String> locsList = Arrays.asList(fInfo.getLocations());
				// A block that reports fewer locations than its replication factor is not copied
				// and gets 4.
				if(locsList.size() < fInfo.getReplication()) {
					return 4;
				}
				String fromDn = null;
				// With find-proper-consistent-source enabled, every current location is queried
				// with *:*, not only the consistent ones, and the one returning the highest count
				// becomes the source. A failed query leaves its count at -1, which never beats the
				// starting maxCount of -1, so only machines that answered can be chosen. Ties keep
				// the earlier machine. If every query fails, fromDn stays null and 6 is returned.
				if (Boolean.parseBoolean(SearchMigrationUtil.getConfValue("find-proper-consistent-source", "false"))) {
					int maxCount = -1;
					for (String searchInMachine : locsList) {
						int countInMachine = -1;
						try {
							countInMachine = ValidateDocsCount.getNoOfResultsFromIndex(serviceName, storeName, "*:*", fInfo, searchInMachine, clientId);
						} catch (Exception e) {
							LOGGER.log(Level.WARNING, "Exception while getting no. of results from index, while finding source node.");
						}
						if(maxCount < countInMachine) {
							maxCount = countInMachine;
							fromDn = searchInMachine;
						}
					}
					if(fromDn == null) {
						return 6; // consistent copy failed.
					}
				} else {
					// Without that flag, the first consistent location passed by the caller is the
					// source; an empty list gives 6.
					if (locsArray.size() == 0) {
						return 6; // consistent copy failed.
					}
					fromDn = locsArray.get(0);
				}
				// The blacklist is matched by substring on the raw configured text, so any
				// configured text that contains fromDn counts as a match.
				if (SearchGridUtil.getConfValue("blacklisted-dfs-ip", "").contains(fromDn)) {
					LOGGER.log(Level.SEVERE, "Source ip is blacklisted : {0} service : {1} storename : {2} block : {3}"
							, new Object[] {fromDn, serviceName, storeName, block});
					return 11;
				}

				// Clearing the temporary directory first removes anything left there before the
				// new copy is written.
				DFSUtil.deleteDFSDirectory(clientId, serviceName, storeName, tempDFSPath, true);
				String newBlock = DFSUtil.createEmptyBlockAndCopy(storeName, serviceName, fInfo, clientId, fromDn, tempDFSPath, false, false, true);

				// The new copy is renamed into the store directory before the old block's path is
				// deleted, so the old block is removed only once its replacement is in place.
				DFSUtil.renameBlocks(clientId, serviceName, storeName, tempDFSPath, dfsPath);
				dfsClient = DFSUtil.getSearchDFSClient(clientId, serviceName, storeName, dfsPath);
				dfsClient.deleteDirectory(DFSPathUtil.getBlockPathInclusiveId(fInfo, dfsPath), true, true);
				// checkAndLoadInvalidBlocks receives the new block id. A false result gives 7 even
				// though the copy is already in place.
				if (!InconsistentBlockCopier.checkAndLoadInvalidBlocks(serviceName, storeName, clientId, 1, newBlock)) {
					return 7;
				}
				return 1;
			}
		} finally {
			// The client opened for the delete is closed on every exit, including the early
			// returns inside the loop.
			if (dfsClient != null) {
				dfsClient.close();
			}
		}
		// Reached only when no BlockInfo in the chunk list has the requested id.
		return 5; // block does not exist on cruncher
	}

	@Override
	public void updateStatusInInconsistentBlocksInfo(String serviceName, String storeName, String block, int status) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		UpdateQueryImpl updateQuery = new UpdateQueryImpl("InconsistentBlocksInfo");
		Criteria criteria = new Criteria(new Column("InconsistentBlocksInfo", "BLOCK"), block, 0, false);
		updateQuery.setCriteria(criteria);
		updateQuery.setUpdateColumn("STATUS", status);
		if( status == 0) {
			updateQuery.setUpdateColumn("ADDED_TIME", System.currentTimeMillis());
		}
		persistence.update(updateQuery);
		LOGGER.log(Level.INFO, "InconsistentBlocksInfo ::: status : {0}, serviceName : {1}, storeName : {2}, block : {3}", new Object[] {status,serviceName, storeName, block});
	}

	@Override
	public void changeStatusInInconsistentBlocksInfo(boolean isMain,int fromStatus, Long upToTime, int toStatus) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		UpdateQueryImpl updateQuery = new UpdateQueryImpl("InconsistentBlocksInfo");
		Criteria criteria = new Criteria(new Column("InconsistentBlocksInfo", "STATUS"), fromStatus, 0, false);
		criteria = criteria.and(new Criteria(new Column("InconsistentBlocksInfo", "IS_MAIN"), isMain, 0, false));
		if (upToTime != null) {
			criteria = criteria.and(new Criteria(new Column("InconsistentBlocksInfo", "ADDED_TIME"), upToTime,
					7, false));
		}
		updateQuery.setCriteria(criteria);
		updateQuery.setUpdateColumn("STATUS", toStatus);
		persistence.update(updateQuery);
	}
	
	@Override
	public void deleteStatusInInconsistentBlocksInfo(boolean isMain,Long upToTime, int status) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		Criteria criteria = new Criteria(new Column("InconsistentBlocksInfo", "IS_MAIN"), isMain, 0, false);
		if(status != -1) {
			criteria = criteria.and(new Criteria(new Column("InconsistentBlocksInfo", "STATUS"), status, 0, false));
		}
		if (upToTime != null) {
			criteria = criteria.and(new Criteria(new Column("InconsistentBlocksInfo", "ADDED_TIME"), upToTime, 7, false));
		}
		persistence.delete(criteria);
	}
	
	@Override
	public JSONArray getInconsistentSummary(boolean isMain, int inconsistentType, long fromTime, long upToTime) throws Exception {
		RelationalAPI relAPI = RelationalAPI.getInstance();
		Connection conn = relAPI.getConnection();
		try {
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("InconsistentBlocksInfo"));
			Column countColumn = new Column("InconsistentBlocksInfo", "STATUS").count();
			countColumn.setColumnAlias("COUNT");
			selectQuery.addSelectColumn(countColumn);
			selectQuery.addSelectColumn(new Column("InconsistentBlocksInfo","STATUS"));
			Criteria criteria = new Criteria(new Column("InconsistentBlocksInfo", "IS_MAIN"), isMain, 0, false);
			if(inconsistentType >= 0) {
				criteria = criteria.and(new Criteria(new Column("InconsistentBlocksInfo", "TYPE"), inconsistentType, 0, false));
			}
			criteria = criteria.and(new Criteria(new Column("InconsistentBlocksInfo", "ADDED_TIME"), new long[] {fromTime, upToTime}, 14, false));
			selectQuery.setCriteria(criteria);
			selectQuery.setGroupByClause(new GroupByClause(Collections.singletonList(new Column("InconsistentBlocksInfo", "STATUS"))));
			DataSet dataSet = relAPI.executeQuery(selectQuery, conn);
			JSONArray statusCountList = new JSONArray();
			while (dataSet.next()) {
				JSONObject statusSet = new JSONObject();
				statusSet.put("STATUS", SearchAdminConstants.inconsistentCopyStatuses.get(dataSet.getValue("STATUS")));
				statusSet.put("COUNT", dataSet.getValue("COUNT"));
				statusCountList.put(statusSet);
			}
			return statusCountList;
		} finally {
			// The connection comes straight from RelationalAPI and is closed in finally, after the
			// DataSet has been read into the JSON result.
			conn.close();
		}
	}
	
	@Override
	public void updateMigrationStoreNames(String tableName, int featureType, String serviceName, Integer rowsToLoad, long fromModifiedTime, long toModifiedTime, HashSet<String> dbLoadedDataSet) throws Exception {
		try {
			Integer[] validFeatureTypes = new Integer[] {6, 2, 5, 3, 102, 0, 103, 14};
			if (!Arrays.asList(validFeatureTypes).contains(featureType)) {
				LOGGER.log(Level.WARNING, "migration load not supported for this featureType -  {0}",featureType);
				return;
			}
			long start = System.currentTimeMillis();
			LOGGER.log(Level.INFO,"updateMigrationStoreNames table -{0}, serviceName -{1}, featureType -{2}",new Object[]{tableName,serviceName,featureType});
			Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
			Criteria criteria = new Criteria(new Column(tableName, "FEATURE_TYPE"), featureType, 0, false);
			if(serviceName!=null) {
				criteria = criteria.and(new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, 0, false));
			}
			// The delete runs before any page is read and outside the per-page transactions, so an
			// interrupted or failed load leaves only the pages committed so far.
			persistence.delete(criteria);
			// Range offsets start at 1 here; each pass moves forward by the page size requested in
			// that pass.
			int offset = 1;
			int batchSize = Integer.parseInt(SearchMigrationUtil.getConfValue("migration-load-from-db-batch-size","10000"));
			// Example with a batch size of 10000 and rowsToLoad 25000: pages request 10000, 10000
			// and then 5000 rows. After the third page rowsToLoad becomes -5000 and the loop
			// stops. A null rowsToLoad keeps reading until a page converts fewer than batchSize
			// entries.
			int currBatchSize = batchSize;
			if(rowsToLoad!=null) {
				currBatchSize = Math.min(batchSize, rowsToLoad);
			}
			ArrayList<String[]> serviceStoreList;
			do {
				// Setting interrupt-migration-load-from-db to true stops the load before the next
				// page; pages already committed stay in the table.
				if (Boolean.parseBoolean(SearchMigrationUtil.getConfValue("interrupt-migration-load-from-db", "false"))) {
					return;
				}
				long start1 = System.currentTimeMillis();
				DataObject dataObject = getDataObjFromStoreNameDetails(persistence,serviceName,offset,currBatchSize,fromModifiedTime,toModifiedTime);
				// The table name decides the client type: SearchMigrations uses 2 and any other
				// table 3.
				int clientType = (tableName.equals("SearchMigrations")) ? 2 : 3;
				Migration migration = IndexMigrationUtil.getMigrationInstance(featureType,clientType);			
				serviceStoreList = migration.getStoreNameDetails(dataObject);
				LOGGER.log(Level.INFO,"serviceName is {0} startIndex is {1}, noOfObjects is {2} time is {3} ",new Object[]{serviceName,offset,currBatchSize,(System.currentTimeMillis()-start1)});
				Transaction t = null;
				TransactionManager tm = DataAccess.getTransactionManager();
				// The caller's transaction, if any, is suspended so that each page commits on its
				// own. It is resumed in finally whether the page committed or rolled back.
				try {
					t = tm.suspend();
					tm.begin();
					addDataInMigrationTable(tableName,featureType,serviceStoreList,null,null);
					tm.commit();
				} catch (Exception e) {
					tm.rollback();
					throw e;
				} finally {
					if (t != null) {
						tm.resume(t);
					}
				}
				// Progress is published as the page's start offset plus the number of entries
				// converted. After a first full page of 10000 it reads 10001.
				SearchMigrationUtil.updateConfValue("migration-db-load-current-loaded-rows", ""+ (offset+serviceStoreList.size()));
				offset = offset + currBatchSize;
				if(rowsToLoad!=null) {
					rowsToLoad -= batchSize;
					currBatchSize = Math.min(batchSize, rowsToLoad);
				}
				LOGGER.log(Level.INFO,"Loaded {0} no. of rows to migration table",serviceStoreList.size());
				int sleepTime = Integer.parseInt(SearchMigrationUtil.getConfValue("migration-load-sleep-per-batch",""+IndexMigrationConstants.migrationSleepPerBatchInsert));
				Thread.sleep(sleepTime);
			}while(serviceStoreList.size() >= batchSize && (rowsToLoad == null || rowsToLoad > 0));
			LOGGER.log(Level.INFO,"Time Taken for inserting overall migration data {0}",System.currentTimeMillis()-start);
		} finally {
			dbLoadedDataSet.clear();
		}
	}
	
	
	@Override
	public DataObject getDataObjFromStoreNameDetails(Persistence persistence,String serviceName,int startIndex,int noOfObjects,long fromModifiedTime,long toModifiedTime) throws Exception {
		String tableName = "DFSIndexStoreNameDetails";
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
		selectQuery.addSelectColumn(new Column(tableName, "*"));
		Criteria criteria = new Criteria(new Column(tableName, "MODIFIED_TIME"), fromModifiedTime, 4, false);
		criteria = criteria.and(new Criteria(new Column(tableName, "MODIFIED_TIME"), toModifiedTime, 6, false));
		if(serviceName!=null) {
			criteria = criteria.and(new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, 0, false));
		}
		selectQuery.setCriteria(criteria);
		selectQuery.addSortColumn(new SortColumn(new Column(tableName, "SERVICE_NAME"),true));
		selectQuery.addSortColumn(new SortColumn(new Column(tableName, "STORE_NAME"),true));
		selectQuery.setRange(new Range(startIndex, noOfObjects));
		DataObject dataObject = persistence.get(selectQuery);	
		return dataObject;
	}

	@Override
	public void loadToMigrationTable(int featureType, boolean isMain, String filePath) throws Exception {
		long start1 = System.currentTimeMillis();
		DataObject dataObj;
		String line = null;
		String tableName = SearchMigrationUtil.getMigrationTableName(isMain);
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		try( BufferedReader br = new BufferedReader(new FileReader(filePath))) {
			int maxRowsToLoad = Integer.parseInt(SearchMigrationUtil.getConfValue(IndexMigrationConstants.maxRowsToLoadForMigration,"100000"));
			int noOfRows = 0;
			do {
				dataObj = persistence.constructDataObject();
				int batchSize = 10000;
				// The batch counter is checked and decremented before each read, so a group reads
				// at most 10000 lines. Skipped invalid lines still use up that count. An empty
				// line ends this loop and the outer loop as well.
				while (batchSize-- > 0 && (line = br.readLine()) != null && !line.isEmpty()) {
					if(!IndexMigrationUtil.validateMigrationFileContentLine(line)) {
						LOGGER.log(Level.WARNING,"migration data load line skipped = {0}", line);
						continue;
					}
					// Field 0 is the service name and field 1 the store name; any further fields
					// are ignored.
					String[] dataSet = line.trim().split(",");
					Row row = new Row(tableName);
					row.set("STORE_NAME", dataSet[1]);
					row.set("FEATURE_TYPE",featureType);
					row.set("SERVICE_NAME", dataSet[0]);
					row.set("STATUS", 0);
					dataObj.addRow(row);
					// The row that pushes the count past the maximum is still added. Example with
					// a maximum of 100000: row 100001 is added, then both loops end.
					if(++noOfRows > maxRowsToLoad) {
						break;
					}
				}
				// Each group is persisted even when every line in it was skipped, in which case
				// the data object holds no rows.
				persistence.add(dataObj);
				if(noOfRows > maxRowsToLoad) {
					break;
				}
				Thread.sleep(50);				
			} while (line !=null && !line.isEmpty());
		} 
		LOGGER.log(Level.INFO,"Time Taken for updateStoreNamesInMigrationTable {0}",System.currentTimeMillis()-start1);
	}

	@Override
	public void readFileAndloadToMigrationTable(int featureType, boolean isMain, String filePath, final List<String> columnsOrderList) throws Exception {
		String tableName = SearchMigrationUtil.getMigrationTableName(isMain);
		Transaction transaction = null;
		TransactionManager transactionManager = DataAccess.getTransactionManager();
		LinkedHashMap<String, SearchMigrationsDataObject> serviceStorenameVssearchMigDataObjMap = new LinkedHashMap<>();
		// Both searchMigrationsDataObject and transaction are passed by value, so assignments made
		// inside addToSearchMigDataObjMap leave these locals unchanged.
		SearchMigrationsDataObject searchMigrationsDataObject = null;
		try (BufferedReader br = new BufferedReader(new FileReader(filePath))) {
			String line;
			while ((line = br.readLine()) != null) {
				addToSearchMigDataObjMap(line, serviceStorenameVssearchMigDataObjMap, searchMigrationsDataObject, transactionManager, transaction, tableName, columnsOrderList, featureType);
			}
			if (!serviceStorenameVssearchMigDataObjMap.isEmpty()) {
				addDataInMigrationTable(tableName, featureType, serviceStorenameVssearchMigDataObjMap.values());
			}
		}
	}

	/**
	 * Adds one line to the grouping map. A new key creates an entry with the line's store, service
	 * and path; a repeated key passes the path to setPaths on the existing entry. When the map
	 * reaches the configured maximum (default 10000 here), the whole map is inserted in a fresh
	 * transaction with the caller's transaction suspended, then cleared. A column name missing
	 * from columnsOrderList gives index -1, and that array lookup throws.
	 */
	private void addToSearchMigDataObjMap(String line, LinkedHashMap<String, SearchMigrationsDataObject> serviceStorenameVssearchMigDataObjMap, SearchMigrationsDataObject searchMigrationsDataObject, TransactionManager transactionManager, Transaction transaction, String tableName, final List<String> columnsOrderList, int featureType) throws Exception {
		final int storeNameIndex = columnsOrderList.indexOf("storeName");
		final int serviceNameIndex = columnsOrderList.indexOf("serviceName");
		final int pathIndex = columnsOrderList.indexOf("path");
		boolean isTransactionBegun = false;
		try {
			String[] dataSet = line.trim().split(",");
			// The key puts the store first and the service second, joined by an underscore, so
			// store s1 of service svc gives s1_svc.
			String key = dataSet[storeNameIndex] + "_" + dataSet[serviceNameIndex];
			if (!serviceStorenameVssearchMigDataObjMap.containsKey(key)) {
				searchMigrationsDataObject = new SearchMigrationsDataObject();
				searchMigrationsDataObject.setStoreName(dataSet[storeNameIndex]);
				searchMigrationsDataObject.setServiceName(dataSet[serviceNameIndex]);
				searchMigrationsDataObject.setPaths(dataSet[pathIndex]);
				serviceStorenameVssearchMigDataObjMap.put(key, searchMigrationsDataObject);
			} else {
				searchMigrationsDataObject = serviceStorenameVssearchMigDataObjMap.get(key);
				searchMigrationsDataObject.setPaths(dataSet[pathIndex]);
			}
			// The size limit is read again from configuration for every line.
			if (serviceStorenameVssearchMigDataObjMap.size() >= Integer.parseInt(SearchMigrationUtil.getConfValue(IndexMigrationConstants.maxRowsToLoadForMigration, "10000"))) {
				transaction = transactionManager.suspend();
				transactionManager.begin();
				isTransactionBegun = true;
				addDataInMigrationTable(tableName, featureType, serviceStorenameVssearchMigDataObjMap.values());
				// empty the caller's map so the inserted batch is not inserted again
				serviceStorenameVssearchMigDataObjMap.clear();
				transactionManager.commit();
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Going to rollback for the batch: {0}", new Object[]{String.valueOf(serviceStorenameVssearchMigDataObjMap)});
			// Rollback runs only if this call began the transaction; a failure before the flush
			// simply propagates.
			if (isTransactionBegun) {
				transactionManager.rollback();
			}
			throw e;
		} finally {
			// The suspended outer transaction is resumed whether the flush committed or failed.
			if (transaction != null) {
				transactionManager.resume(transaction);
			}
		}
	}

	/**
	 * Turns each service/store pair into a pending row stamped with the current time. When element
	 * 2 holds a JSON stats string, it fills the BEFORE columns from it. A missing or blank stats
	 * string gives an empty JSONObject, whose opt lookups return null, so those columns receive
	 * null. The rows go to batchInsertRows together with any shard paths or block ids.
	 */
	private void addDataInMigrationTable(String tableName, int featureType, ArrayList<String[]> serviceStoreList, JSONArray shardPaths, JSONArray blockIds) throws Exception {
		long start1 = System.currentTimeMillis();
		ArrayList<HashMap<String, Object>> migrationRecords = new ArrayList<>();

		for (String[] serviceStore : serviceStoreList) {
			String indexStatsStr = (serviceStore.length > 2 ? serviceStore[2] : null);
			// Example: {"No of Docs":120} sets BEFORE_DOCS_COUNT to 120 and puts null into the
			// other three BEFORE columns.
			JSONObject indexStats = (indexStatsStr == null || indexStatsStr.trim().isEmpty()) ? new JSONObject() : new JSONObject(indexStatsStr.trim());

			HashMap<String, Object> row = new HashMap<>();
			row.put("SERVICE_NAME", serviceStore[0]);
			row.put("STORE_NAME", serviceStore[1]);
			row.put("FEATURE_TYPE", featureType);
			row.put("STATUS", 0);
			row.put("MIGRATION_TIME", System.currentTimeMillis());

			row.put("BEFORE_INDEX_SIZE", indexStats.opt("Block Size"));
			row.put("BEFORE_BLOCKS_COUNT", indexStats.opt("No of Blocks"));
			row.put("BEFORE_DOCS_COUNT", indexStats.opt("No of Docs"));
			row.put("BEFORE_DEL_DOCS_COUNT", indexStats.opt("No of Deleted Docs"));

			migrationRecords.add(row);
		}

		batchInsertRows(tableName, migrationRecords, shardPaths, blockIds);

		LOGGER.log(Level.INFO, "Time Taken for updateStoreNamesAndIndexStatsInMigrationTable - {0}", System.currentTimeMillis() - start1);

	}

	/**
	 * Builds pending rows from grouped file data. shardPaths receives one entry per row in the
	 * same order, which addShardsOrBlocksAlongWithID relies on to pair each path entry with the
	 * generated id at that position.
	 */
	private void addDataInMigrationTable(String tableName, int featureType, Collection<SearchMigrationsDataObject> searchMigrationsDataObjectsList) throws Exception {
		long start1 = System.currentTimeMillis();
		JSONArray shardPaths = new JSONArray();
		ArrayList<HashMap<String, Object>> migrationRecords = new ArrayList<>();
		for (SearchMigrationsDataObject searchMigrationsDataObject : searchMigrationsDataObjectsList) {
			HashMap<String, Object> row = new HashMap<>();
			row.put("SERVICE_NAME", searchMigrationsDataObject.getServiceName());
			row.put("STORE_NAME", searchMigrationsDataObject.getStoreName());
			row.put("FEATURE_TYPE", featureType);
			row.put("STATUS", 0);
			row.put("MIGRATION_TIME", System.currentTimeMillis());
			migrationRecords.add(row);
			shardPaths.put(searchMigrationsDataObject.getPaths());
		}
		batchInsertRows(tableName, migrationRecords, shardPaths, null);

		LOGGER.log(Level.INFO, "Time Taken for updateStoreNamesInMigrationTable {0}", System.currentTimeMillis() - start1);
	}

	/**
	 * Adapts a store list to the pair form {serviceName, storeName, stats JSON text}. The stats
	 * are looked up in batchIndexStats under the store name and are null when absent.
	 */
	private void addStoreNamesInMigrationTable(String tableName, int featureType, String serviceName, JSONObject batchIndexStats, ArrayList<String> storeNameList, JSONArray shardPaths, JSONArray blockIdArray) throws Exception {
		ArrayList<String[]> serviceStoreList = new ArrayList<>();
		for (String storeName : storeNameList) {
			JSONObject indexStats = (batchIndexStats == null ? null : batchIndexStats.optJSONObject(storeName));
			serviceStoreList.add(new String[] {serviceName, storeName, indexStats == null ? null : indexStats.toString()});
		}
		addDataInMigrationTable(tableName, featureType, serviceStoreList, shardPaths, blockIdArray);
	}

	/**
	 * Form with no stats, paths or block ids, so only the base pending columns and column defaults
	 * are filled.
	 */
	private void addStoreNamesInMigrationTable(String tableName,int featureType, String serviceName, ArrayList<String> storeNameList) throws Exception {
		addStoreNamesInMigrationTable(tableName, featureType, serviceName, null, storeNameList, null, null);
	}

	/**
	 * Inserts every record in one JDBC batch on a fresh connection, taking column order and SQL
	 * types from the table's metadata. Each non-ID column takes the record's value if its key is
	 * present, else the column default, else null if the column is nullable; otherwise the whole
	 * insert fails. After the batch, generated keys are used to add child rows for shard paths, or
	 * for block ids when no paths are given. An empty record list does nothing.
	 */
	private void batchInsertRows(String tableName, ArrayList<HashMap<String, Object>> records, JSONArray shardPaths, JSONArray blockIds) throws Exception {
		if (records.size() > 0) {
			Connection con = null;
			PreparedStatement preparedStatement = null;
			ZSPreparedStatement zsPreparedStatement = null;
			long start = System.currentTimeMillis();
			try {
				RelationalAPI rel = RelationalAPI.getInstance();
				con = rel.getConnection();
				TableDefinition tabDef = DBUtil.getTableDefination(tableName, "zohosearch");
				ArrayList<String> columnNamesList = (ArrayList<String>) tabDef.getColumnNames();
				String preparedInsertStr = getInsertQueryPrefix(tabDef, new ArrayList(columnNamesList));
				// RETURN_GENERATED_KEYS is requested so that addShardsOrBlocksAlongWithID can read
				// the new ids from this same statement after executeBatch.
				preparedStatement = con.prepareStatement(preparedInsertStr, Statement.RETURN_GENERATED_KEYS);
				zsPreparedStatement = new ZSPreparedStatement(preparedStatement);
				int sqlType, columnIdx;
				for (HashMap<String, Object> record : records) {
					for (columnIdx = 0; columnIdx < columnNamesList.size(); columnIdx++) {
						String columnName = "" + columnNamesList.get(columnIdx);
						if (!"ID".equalsIgnoreCase(columnName)) {
							sqlType = tabDef.getSQLType(columnName);
							// containsKey, not get, chooses the branch, so a key mapped to null is
							// written as null rather than replaced by the column default.
							if (!record.containsKey(columnName)) {
								ColumnDefinition colDef = tabDef.getColumnDefinitionByName(columnName);
								if (colDef.getDefaultValue() != null) {
									rel.setValue(zsPreparedStatement.getPreparedstatement(), columnIdx + 1, sqlType, colDef
											.defaultValue());
								} else if (colDef.isNullable()) {
									LOGGER.log(Level.FINE, "ColDef: Nullable columnName is : {0}", columnName);
									rel.setValue(zsPreparedStatement.getPreparedstatement(), columnIdx + 1, sqlType, null);
								} else {
									throw new Exception("Exception thrown for Column :" + columnName + " , which does not have default value and not nullable");
								}
							} else {
								rel.setValue(zsPreparedStatement.getPreparedstatement(), columnIdx + 1, sqlType, record.get(columnName));
							}
						}
					}
					zsPreparedStatement.addBatch();
				}
				zsPreparedStatement.executeBatch();
				// Shard paths take precedence; block ids are used only when no paths were passed.
				if (shardPaths != null && !shardPaths.isEmpty()) {
					addShardsOrBlocksAlongWithID(tableName, zsPreparedStatement, shardPaths, con, rel, true);
				} else if (blockIds != null && !blockIds.isEmpty()) {
					addShardsOrBlocksAlongWithID(tableName, zsPreparedStatement, blockIds, con, rel, false);
				}
				LOGGER.log(Level.FINER, "Time taken for insert cruncher data {0} ms ", new Object[] { System.currentTimeMillis() - start });
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Exception while insert records in table ", e);
				throw e;
			} finally {
				// The statement and the connection are closed in separate try blocks, so an error
				// closing one still lets the other close.
				if (zsPreparedStatement != null) {
					try {
						zsPreparedStatement.close();
					} catch (SQLException e) {
						LOGGER.log(Level.SEVERE, "Exception while close prepared statement ", e);
					}
				}
				if (con != null) {
					try {
						con.close();
					} catch (SQLException e) {
						LOGGER.log(Level.SEVERE, "Exception while close DB Connection ", e);
					}
				}
			}
		}
	}

	/**
	 * Pairs each generated id from the batch with its child data and writes child rows in chunks
	 * of the configured maximum (default 10000 here), flushing the remainder at the end. Shard
	 * entries are taken by position from shardsOrBlocks; the whole block id array is attached to
	 * every id. The child table side is chosen by whether the parent table is SearchMigrations.
	 */
	private void addShardsOrBlocksAlongWithID(String tableName, ZSPreparedStatement zsPreparedStatement, JSONArray shardsOrBlocks, Connection con, RelationalAPI rel, boolean isShardLoading) throws Exception {
		long[] idValuesSet = null;
		try {
			idValuesSet = zsPreparedStatement.getGeneratedKeys();
			int rowCount = 0;
			JSONArray rowsArr = new JSONArray();
			int maxRowsCount = Integer.parseInt(SearchMigrationUtil.getConfValue(IndexMigrationConstants.maxRowsToLoadForMigration, "10000"));
			boolean isMain = tableName.equals("SearchMigrations");
			for (long id : idValuesSet) {
				JSONObject rowData = new JSONObject();
				long searchMigrationID = Long.parseLong(String.valueOf(id));
				if (isShardLoading) {
					rowData.put("SEARCHMIGRATION_ID", searchMigrationID);
					// Each shard entry is split on commas into several PATH rows for one id.
					// Example: entry p1,p2 for id 42 gives rows (42,p1) and (42,p2). The split
					// String[] itself is stored as the PATH value, which
					// addShardsInMigrationPathTable casts back.
					rowData.put("PATH", shardsOrBlocks.getString(rowCount).split(","));
				}
				else {
					for (int i=0; i<shardsOrBlocks.length(); i++) {
					    rowData.put("SEARCHMIGRATION_ID", searchMigrationID);
				        rowData.put("BLOCK_ID", shardsOrBlocks);
				    }
				}
				rowsArr.put(rowData);
				rowCount++;
				// A flush happens every maxRowsCount ids, after which the buffer starts afresh.
				if (rowCount % maxRowsCount == 0) {
					if (isShardLoading) {
						addShardsInMigrationPathTable(rowsArr, isMain, con, rel);
					} else {
						addBlocksInMigrationBlockTable(rowsArr, isMain, con, rel);
					}
					rowsArr = new JSONArray();
					rowCount = 0;
				}
			}
			if (rowCount != 0) {
				if(isShardLoading) {
					addShardsInMigrationPathTable(rowsArr, isMain, con, rel);
				} else {
					addBlocksInMigrationBlockTable(rowsArr, isMain, con, rel);
				}
			}
		} 
		catch (Exception e) {
			LOGGER.log(Level.FINER, "Exception while inserting records in migrationPaths table", e);
			throw e;
		}
	}

	/**
	 * Writes one row per block id for each parent id into the block table for the given side.
	 * SEARCHMIGRATION_ID is bound to parameter 1 and BLOCK_ID to parameter 2, which matches the
	 * statement from getInsertQueryPrefix only when these are the first two non-ID columns in that
	 * order. The connection belongs to the caller and stays open.
	 */
	private void addBlocksInMigrationBlockTable(JSONArray rowsArr, boolean isMain, Connection con, RelationalAPI rel) throws Exception  {
		PreparedStatement preparedStatement = null;
		ZSPreparedStatement zsPreparedStatement = null;
		try {
			String tableName = SearchMigrationUtil.getMigrationBlockTableName(isMain);
			TableDefinition tabDef = DBUtil.getTableDefination(tableName, "zohosearch");
			ArrayList<String> columnNamesList = (ArrayList<String>) tabDef.getColumnNames();
			String preparedInsertStr = getInsertQueryPrefix(tabDef, new ArrayList(columnNamesList));
			preparedStatement = con.prepareStatement(preparedInsertStr);
			zsPreparedStatement = new ZSPreparedStatement(preparedStatement);
			for (Object row : rowsArr) {
				JSONObject rowObj = (JSONObject) row;
				JSONArray blockArray = rowObj.getJSONArray("BLOCK_ID");
				for(int i=0;i<blockArray.length();i++) {
					String block = blockArray.getString(i);
					int sqlType = tabDef.getSQLType("SEARCHMIGRATION_ID");
					rel.setValue(zsPreparedStatement.getPreparedstatement(), 1, sqlType, rowObj.get("SEARCHMIGRATION_ID"));
					sqlType = tabDef.getSQLType("BLOCK_ID");
					rel.setValue(zsPreparedStatement.getPreparedstatement(), 2, sqlType, block);
					zsPreparedStatement.addBatch();	
				}
			}
			zsPreparedStatement.executeBatch();
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while inserting records in migrationBlocks table", ex);
			throw ex;
		} finally {
			if(preparedStatement != null) {
				try {
					preparedStatement.close();
				}catch(Exception ex) {
					LOGGER.log(Level.SEVERE, "Exception while close prepared statement ", ex);
				}
			}
		}
	}

	/**
	 * Uses the same scheme for shard paths: every element of a row's PATH array becomes its own
	 * (SEARCHMIGRATION_ID, PATH) insert, with the same fixed parameter positions. The caller's
	 * connection is not closed here.
	 */
	private void addShardsInMigrationPathTable(JSONArray rowsArr, boolean isMain, Connection con, RelationalAPI rel) throws Exception {
		PreparedStatement preparedStatement = null;
		ZSPreparedStatement zsPreparedStatement = null;
		try {
			String tableName = SearchMigrationUtil.getMigrationPathTableName(isMain);
			TableDefinition tabDef = DBUtil.getTableDefination(tableName, "zohosearch");
			ArrayList<String> columnNamesList = (ArrayList<String>) tabDef.getColumnNames();
			String preparedInsertStr = getInsertQueryPrefix(tabDef, new ArrayList(columnNamesList));
			preparedStatement = con.prepareStatement(preparedInsertStr);
			zsPreparedStatement = new ZSPreparedStatement(preparedStatement);
			for (Object row : rowsArr) {
				JSONObject rowObj = (JSONObject) row;
				String[] shardPaths = (String[]) rowObj.get("PATH");
				for (String dfsPath : shardPaths) {
					int sqlType = tabDef.getSQLType("SEARCHMIGRATION_ID");
					rel.setValue(zsPreparedStatement.getPreparedstatement(), 1, sqlType, rowObj.get("SEARCHMIGRATION_ID"));
					sqlType = tabDef.getSQLType("PATH");
					rel.setValue(zsPreparedStatement.getPreparedstatement(), 2, sqlType, dfsPath);
					zsPreparedStatement.addBatch();
				}
			}
			zsPreparedStatement.executeBatch();
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception while inserting records in migrationPaths table", ex);
			throw ex;
		} finally {
			if (zsPreparedStatement != null) {
				try {
					zsPreparedStatement.close();
				} catch (Exception ex) {
					LOGGER.log(Level.SEVERE, "Exception while close prepared statement ", ex);
				}
			}
		}
	}

	@Override
	public void checkAndLoadToMigrationTable(String serviceName, boolean isMain, int featureType, String[] storeNames) throws Exception {
		checkAndLoadToMigrationTable(serviceName, isMain, featureType, storeNames, null, null);
	}

	@Override
	public void checkAndLoadToMigrationTable(String serviceName, boolean isMain, int featureType, String[] storeNames, JSONObject shardPaths, JSONArray blockIds) throws Exception {
		JSONObject batchIndexStats = new JSONObject();
		for(String storeName : storeNames) {
			int clientType = (isMain ? 2 : 3);
			IndexStats indexStatsObj = new IndexStats(clientType);
			JSONObject indexStatsJSON = indexStatsObj.indexStats(serviceName, storeName, true);
			batchIndexStats.put(storeName, indexStatsJSON);
		}
		checkAndLoadToMigrationTable(serviceName, isMain, featureType, batchIndexStats, storeNames, shardPaths, blockIds);
 	}

	@Override
	public void checkAndLoadToMigrationTable(String serviceName, boolean isMain, int featureType, JSONObject batchIndexStats, String[] storeNames) throws Exception {
		checkAndLoadToMigrationTable(serviceName, isMain, featureType, batchIndexStats, storeNames, null, null);
	}

	/**
	 * Leaves exactly one fresh pending row per given store for this service and feature type.
	 * Stores not yet in the table are inserted. Stores already present have their rows deleted and
	 * inserted again, which resets status, time and BEFORE stats. Only the ShardPaths string of
	 * shardPaths is used, wrapped as a single entry; null or an empty string means no paths.
	 */
	public void checkAndLoadToMigrationTable(String serviceName, boolean isMain, int featureType,
			JSONObject batchIndexStats, String[] storeNames, JSONObject shardPaths, JSONArray blockIds) throws Exception {
		String tableName = SearchMigrationUtil.getMigrationTableName(isMain);
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
		selectQuery.addSelectColumn(new Column(tableName, "*"));
		Criteria criteria = new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, 0, false);
		criteria = criteria.and(new Criteria(new Column(tableName, "FEATURE_TYPE"), featureType, 0, false));
		Criteria existCriteria = criteria.and(new Criteria(new Column(tableName, "STORE_NAME"), storeNames, 8, false));
		selectQuery.setCriteria(existCriteria);
		DataObject dataObj = persistence.get(selectQuery);
		ArrayList<String> existingStoreNames = new ArrayList<>();
		// Each matching table row removes one occurrence of its store from the list of new stores,
		// so newStoreNames ends up holding only stores without a row.
		ArrayList<String> newStoreNames = new ArrayList<>(Arrays.asList(storeNames));
		if (!dataObj.isEmpty()) {
			Iterator iter = dataObj.getRows(tableName);
			while (iter.hasNext()) {
				Row row = (Row) iter.next();
				String rowStoreName = "" + row.get("STORE_NAME");
				existingStoreNames.add(rowStoreName);
				newStoreNames.remove(rowStoreName);
			}
		}
		if (newStoreNames.size() > 0) {
			JSONArray shardPathArray = (shardPaths == null || shardPaths.getString("ShardPaths").isEmpty() ? null : new JSONArray().put(shardPaths.getString("ShardPaths")));
			JSONArray blockIdArray = (blockIds == null || blockIds.isEmpty() ? null : blockIds);
			addStoreNamesInMigrationTable(tableName, featureType, serviceName, batchIndexStats, newStoreNames, shardPathArray, blockIdArray);
		}
		if (existingStoreNames.size() > 0) {
			// The delete reuses the service and feature filter, narrowed to the stores just found.
			Criteria deleteCriteria = criteria.and(new Criteria(new Column(tableName, "STORE_NAME"), existingStoreNames.toArray(new String[0]), 8, false));
			persistence.delete(deleteCriteria);
			JSONArray shardPathArray = (shardPaths == null || shardPaths.getString("ShardPaths").isEmpty() ? null : new JSONArray().put(shardPaths.getString("ShardPaths")));
			JSONArray blockIdArray = (blockIds == null || blockIds.isEmpty() ? null : blockIds);
			addStoreNamesInMigrationTable(tableName, featureType, serviceName, batchIndexStats, existingStoreNames, shardPathArray, blockIdArray);
		}
	}

	@Override
	public void loadToMigrationTable(String serviceName, boolean isMain, int featureType,
			String storeNamesFilePath) throws Exception {
		ArrayList<String> storeNameList = new ArrayList<>();
		String tableName = SearchMigrationUtil.getMigrationTableName(isMain);
		try( BufferedReader br = new BufferedReader(new FileReader(storeNamesFilePath))) {
			String line;
			int maxRowsToLoad = Integer.parseInt(SearchMigrationUtil.getConfValue(IndexMigrationConstants.maxRowsToLoadForMigration,"100000"));
			int noOfRows = 0;
			while ((line = br.readLine()) != null) {
				if(!IndexMigrationUtil.validateMigrationFileContentLine(line)) {
					LOGGER.log(Level.WARNING,"migration data load line skipped = {0}",line);
					continue;
				}
				storeNameList.add(line.trim());
				if(storeNameList.size() >= IndexMigrationConstants.loadToMigrationBatchSize) {
					addStoreNamesInMigrationTable(tableName,featureType, serviceName, storeNameList);
					storeNameList = new ArrayList<>();
				}
				// The comparison uses the count from before the increment, so reading stops only
				// at the 100002nd valid line when the maximum is 100000. That line is still
				// collected and inserted with the remainder.
				if(noOfRows++ > maxRowsToLoad) {
					break;
				}
				Thread.sleep(50);
			}
		} 
		if(storeNameList.size() > 0) {
			addStoreNamesInMigrationTable(tableName,featureType, serviceName, storeNameList);
		}
	}

	@Override
	public void updateMigrationStatus(String tableName, String storeName, int featureType, String serviceName, int status, long duration) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		UpdateQueryImpl updateQuery = new UpdateQueryImpl(tableName);
		Criteria criteria = new Criteria(new Column(tableName, "STORE_NAME"), storeName, 0, false);
		criteria = criteria.and(new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, 0, false));
		criteria = criteria.and(new Criteria(new Column(tableName, "FEATURE_TYPE"), featureType, 0, false));
		updateQuery.setCriteria(criteria);
		updateQuery.setUpdateColumn("STATUS", status);
		updateQuery.setUpdateColumn("MIGRATION_DURATION", duration);
		updateQuery.setUpdateColumn("MIGRATION_TIME", System.currentTimeMillis());
		persistence.update(updateQuery);
	}

	@Override
	public void updateIndexStatsInMigrationTable(String tableName, String storeName, int featureType, String serviceName, boolean isMigrationCompleted, JSONObject indexStats) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		UpdateQueryImpl updateQuery = new UpdateQueryImpl(tableName);
		Criteria criteria = new Criteria(new Column(tableName, "STORE_NAME"), storeName, 0, false);
		criteria = criteria.and(new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, 0, false));
		criteria = criteria.and(new Criteria(new Column(tableName, "FEATURE_TYPE"), featureType, 0, false));
		updateQuery.setCriteria(criteria);
		if (!isMigrationCompleted) {
			updateQuery.setUpdateColumn("BEFORE_INDEX_SIZE", indexStats.opt("Block Size"));
			updateQuery.setUpdateColumn("BEFORE_BLOCKS_COUNT", indexStats.opt("No of Blocks"));
			updateQuery.setUpdateColumn("BEFORE_DOCS_COUNT", indexStats.opt("No of Docs"));
			updateQuery.setUpdateColumn("BEFORE_DEL_DOCS_COUNT", indexStats.opt("No of Deleted Docs"));
		} else {
			updateQuery.setUpdateColumn("AFTER_INDEX_SIZE", indexStats.opt("Block Size"));
			updateQuery.setUpdateColumn("AFTER_BLOCKS_COUNT", indexStats.opt("No of Blocks"));
			updateQuery.setUpdateColumn("AFTER_DOCS_COUNT", indexStats.opt("No of Docs"));
			updateQuery.setUpdateColumn("AFTER_DEL_DOCS_COUNT", indexStats.opt("No of Deleted Docs"));

			// The cast needs "No of Docs" to be present as a Long. A missing key unboxes null, and
			// an Integer value fails the cast.
			long afterDocsCount = (Long) indexStats.opt("No of Docs");
			RelationalAPI relAPI = RelationalAPI.getInstance();
			try (Connection conn = relAPI.getConnection()) {
				SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
				selectQuery.addSelectColumn(Column.getColumn(tableName, "BEFORE_DOCS_COUNT"));
				selectQuery.setCriteria(criteria);
				DataSet dataSet = relAPI.executeQuery(selectQuery, conn);
				if (dataSet.next()) {
					long beforeDocsCount = dataSet.getLong("BEFORE_DOCS_COUNT");
					if (afterDocsCount != beforeDocsCount) {
						LOGGER.log(Level.SEVERE,
								"After migration docs count is not equal to before migration docs count for storeName: {0}, service: {1}. beforeDocsCount: {2}, afterDocsCount: {3}",
								new Object[] { storeName, serviceName, beforeDocsCount, afterDocsCount });
						updateQuery.setUpdateColumn("VALIDATION_STATUS", 0);
					} else {
						updateQuery.setUpdateColumn("VALIDATION_STATUS", 1);
					}
				}
			}
		}
		updateQuery.setUpdateColumn("MIGRATION_TIME", System.currentTimeMillis());
		persistence.update(updateQuery);
	}

	@Override
	public void updateMigrationStatusForRetry(int featureType, boolean isMain, Integer status) throws Exception {
		String tableName = SearchMigrationUtil.getMigrationTableName(isMain);
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		UpdateQueryImpl updateQuery = new UpdateQueryImpl(tableName);
		Criteria criteria = new Criteria(new Column(tableName, "FEATURE_TYPE"), featureType, 0, false);
		if(status != null) {
			criteria = criteria.and(new Criteria(new Column(tableName, "STATUS"), status, 0, false));
		}
		updateQuery.setCriteria(criteria);
		updateQuery.setUpdateColumn("STATUS", 0);
		persistence.update(updateQuery);
	}
	
	@Override
	public void deleteMigrationData(int featureType, boolean isMain, Integer status) throws Exception {
		String tableName = SearchMigrationUtil.getMigrationTableName(isMain);
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		DeleteQueryImpl deleteQuery = new DeleteQueryImpl(tableName);
		Criteria criteria = new Criteria(new Column(tableName, "FEATURE_TYPE"), featureType, 0, false);
		if(status != null) {
			criteria = criteria.and(new Criteria(new Column(tableName, "STATUS"), status, 0, false));
		}
		deleteQuery.setCriteria(criteria);
		deleteQuery.setLimit(1000);
		deleteQuery.addSortColumn(new SortColumn(tableName, "SEARCHMIGRATION_ID", true));
		int deletedRows = 0;
		do {
			deletedRows = persistence.delete(deleteQuery);
		} while (deletedRows > 0);
	}

	@Override
	public ArrayList<String> getMigrationRecords(String tableName, int featureType, String serviceName,
			int startIndex, int noOfObjects) throws Exception {
		ArrayList<String> returnList = new ArrayList<>();
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
		selectQuery.addSelectColumn(new Column(tableName, "*"));
		Criteria criteria = new Criteria(new Column(tableName, "STATUS"), 0, 0, false);
		criteria = criteria.and(new Criteria(new Column(tableName, "FEATURE_TYPE"), featureType, 0, false));
		criteria = criteria.and(new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, 0, false));
		selectQuery.setCriteria(criteria);
		selectQuery.setRange(new Range(startIndex, noOfObjects));
		selectQuery.addSortColumn(new SortColumn(tableName, "SEARCHMIGRATION_ID", true));
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		DataObject dataObject = persistence.get(selectQuery);
		Iterator rowIter = dataObject.getRows(tableName);
		while (rowIter.hasNext()) {
			Row rowObj = (Row) rowIter.next();
			returnList.add(rowObj.get("STORE_NAME").toString());
		}
		return returnList;
	}

	@Override
	public void updateMigrationCountInfo(String tableName, String storeName, int featureType, String serviceName,
			int mainCount, int drCount) throws Exception {
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		UpdateQueryImpl updateQuery = new UpdateQueryImpl(tableName);
		Criteria criteria = new Criteria(new Column(tableName, "STORE_NAME"), storeName, 0, false);
		criteria = criteria.and(new Criteria(new Column(tableName, "SERVICE_NAME"), serviceName, 0, false));
		criteria = criteria.and(new Criteria(new Column(tableName, "FEATURE_TYPE"), featureType, 0, false));
		updateQuery.setCriteria(criteria);
		updateQuery.setUpdateColumn("MAIN_COUNT", mainCount);
		updateQuery.setUpdateColumn("DR_COUNT", drCount);
		persistence.update(updateQuery);
	}
	
	@Override
	public JSONArray getMigrationSummary(boolean isMain, int featureType) throws Exception {
		String tableName = SearchMigrationUtil.getMigrationTableName(isMain);
		RelationalAPI relAPI = RelationalAPI.getInstance();
		Connection conn = relAPI.getConnection();
		try {
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			Column countColumn = new Column(tableName, "STATUS").count();
			countColumn.setColumnAlias("COUNT");
			selectQuery.addSelectColumn(countColumn);
			selectQuery.addSelectColumn(new Column(tableName, "STATUS"));
			selectQuery.setCriteria(new Criteria(new Column(tableName, "FEATURE_TYPE"), featureType, 0));
			selectQuery.setGroupByClause(new GroupByClause(Collections.singletonList(new Column(tableName, "STATUS"))));
			DataSet dataSet = relAPI.executeQuery(selectQuery, conn);
			JSONArray statusCountList = new JSONArray();
			while (dataSet.next()) {
				JSONObject statusSet = new JSONObject();
				statusSet.put("STATUS", SearchAdminConstants.migrationStatuses.get(dataSet.getValue("STATUS")));
				statusSet.put("COUNT", dataSet.getValue("COUNT"));
				statusCountList.put(statusSet);
			}
			return statusCountList;
		} finally {
			conn.close();
		}
	}

	@Override
	public JSONArray getMigrationServiceSummary(boolean isMain, int featureType, int status) throws Exception {
		String tableName = SearchMigrationUtil.getMigrationTableName(isMain);
		RelationalAPI relAPI = RelationalAPI.getInstance();
		Connection conn = relAPI.getConnection();
		try {
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			Column countColumn = new Column(tableName, "SERVICE_NAME").count();
			countColumn.setColumnAlias("COUNT");
			selectQuery.addSelectColumn(countColumn);
			selectQuery.addSelectColumn(new Column(tableName, "SERVICE_NAME"));
			selectQuery.setCriteria(new Criteria(new Column(tableName, "FEATURE_TYPE"), featureType, 0).and(new Criteria(new Column(tableName, "STATUS"), status, 0)));
			selectQuery.setGroupByClause(new GroupByClause(Collections.singletonList(new Column(tableName, "SERVICE_NAME"))));
			DataSet dataSet = relAPI.executeQuery(selectQuery, conn);
			JSONArray serviceCountList = new JSONArray();
			while (dataSet.next()) {
				JSONObject serviceSet = new JSONObject();
				serviceSet.put("SERVICE_NAME", dataSet.getValue("SERVICE_NAME"));
				serviceSet.put("COUNT", dataSet.getValue("COUNT"));
				serviceCountList.put(serviceSet);
			}
			return serviceCountList;
		} finally {
			conn.close();
		}
	}

	@Override
	public JSONArray getMigrationServiceAccountCount(boolean isMain, int featureType , int status) throws Exception {
		String tableName = SearchMigrationUtil.getMigrationTableName(isMain);
		boolean includeAfterStats = SearchAdminConstants.isMigrationCompleted(status);
		RelationalAPI relAPI = RelationalAPI.getInstance();
		try (Connection conn = relAPI.getConnection()) {
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			selectQuery.addSelectColumn(new Column(tableName, "SERVICE_NAME"));
			Column accountCountCol = new Column(tableName, "STORE_NAME").distinct().count();
			accountCountCol.setColumnAlias("COUNT");
			selectQuery.addSelectColumn(accountCountCol);
			Column beforeIndexSizeCol = new Column(tableName, "BEFORE_INDEX_SIZE").summation();
			beforeIndexSizeCol.setColumnAlias("BEFORE_INDEX_SIZE");
			selectQuery.addSelectColumn(beforeIndexSizeCol);
			Column beforeBlocksCountCol = new Column(tableName, "BEFORE_BLOCKS_COUNT").summation();
			beforeBlocksCountCol.setColumnAlias("BEFORE_BLOCKS_COUNT");
			selectQuery.addSelectColumn(beforeBlocksCountCol);
			if (includeAfterStats) {
				Column afterIndexSizeCol = new Column(tableName, "AFTER_INDEX_SIZE").summation();
				afterIndexSizeCol.setColumnAlias("AFTER_INDEX_SIZE");
				selectQuery.addSelectColumn(afterIndexSizeCol);
				Column afterBlocksCountCol = new Column(tableName, "AFTER_BLOCKS_COUNT").summation();
				afterBlocksCountCol.setColumnAlias("AFTER_BLOCKS_COUNT");
				selectQuery.addSelectColumn(afterBlocksCountCol);
				// The CASE gives 1 for rows with VALIDATION_STATUS 0, so its sum is the number of
				// failures; the null check below covers a group where no row matched.
				CaseExpression failureCase = new CaseExpression();
				failureCase.addWhen(new Criteria(new Column(tableName, "VALIDATION_STATUS"), 0, 0, false),1);
				Column failureCountCol = failureCase.summation();
				failureCountCol.setColumnAlias("FAILURE_COUNT");
				selectQuery.addSelectColumn(failureCountCol);
			}
			selectQuery.setCriteria(new Criteria(new Column(tableName, "FEATURE_TYPE"), featureType, 0).and(new Criteria(new Column(tableName, "STATUS"), status, 0)));
			selectQuery.setGroupByClause(new GroupByClause(Collections.singletonList(new Column(tableName, "SERVICE_NAME"))));
			DataSet dataSet = relAPI.executeQuery(selectQuery, conn);
			JSONArray serviceDataList = new JSONArray();
			while (dataSet.next()) {
				JSONObject serviceDataObj = new JSONObject();
				serviceDataObj.put("SERVICE_NAME", dataSet.getValue("SERVICE_NAME"));
				serviceDataObj.put("COUNT", dataSet.getValue("COUNT"));
				serviceDataObj.put("BEFORE_INDEX_SIZE", dataSet.getValue("BEFORE_INDEX_SIZE"));
				serviceDataObj.put("BEFORE_BLOCKS_COUNT", dataSet.getValue("BEFORE_BLOCKS_COUNT"));
				if (includeAfterStats) {
					serviceDataObj.put("AFTER_INDEX_SIZE", dataSet.getValue("AFTER_INDEX_SIZE"));
					serviceDataObj.put("AFTER_BLOCKS_COUNT", dataSet.getValue("AFTER_BLOCKS_COUNT"));
					int validdationStatus = 1;
					if (dataSet.getValue("FAILURE_COUNT") != null && ((Number) dataSet.getValue("FAILURE_COUNT")).intValue() > 0) {
						validdationStatus = 0;
					}
					serviceDataObj.put("VALIDATION_STATUS", validdationStatus);
				}
				serviceDataList.put(serviceDataObj);
			}
			return serviceDataList;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE,"Exception while getting service account count from SearchMigration table", ex);
			throw ex;
		}
	}

	@Override
	public JSONObject getMigrationServiceDetails(boolean isMain, int featureType, int status, 
			String serviceName, String storeNameToSearch,int pageNo,int oprValStatus) throws Exception {

		JSONObject response = new JSONObject();
		JSONObject rowsData = new JSONObject();
		JSONObject operationIdVsServiceDetails = new JSONObject();
		String tableName = SearchMigrationUtil.getMigrationTableName(isMain);
		int PAGE_SIZE = Integer.parseInt(SearchMigrationUtil.getConfValue("migration-per-page-no-of-records", "15"));
		boolean includeAfterStats = SearchAdminConstants.isMigrationCompleted(status);
		Criteria criteria = new Criteria(Column.getColumn(tableName, "FEATURE_TYPE"), featureType, 0)
				.and(new Criteria(Column.getColumn(tableName, "SERVICE_NAME"), serviceName, 0))
				.and(new Criteria(Column.getColumn(tableName, "STATUS"), status, 0));
		if (storeNameToSearch != null && !storeNameToSearch.isEmpty()) {
			criteria = criteria.and(new Criteria(Column.getColumn(tableName, "STORE_NAME"), storeNameToSearch, 0));
		}
		if (includeAfterStats && oprValStatus != -1) {
			criteria = criteria.and(new Criteria(Column.getColumn(tableName, "VALIDATION_STATUS"), oprValStatus, 0));
		}
		int from = ((pageNo-1) * PAGE_SIZE)+1;
		// Starts at the first row number and grows per row read, so end = rowsFetched - 1 is the
		// last row shown, or from - 1 on an empty page.
		int rowsFetched = from;
		RelationalAPI relAPI = RelationalAPI.getInstance();
		try (Connection conn = relAPI.getConnection()) {
			SelectQueryImpl query = new SelectQueryImpl(new Table(tableName));
			query.setCriteria(criteria);
			query.setRange(new Range(from, PAGE_SIZE));
			query.addSelectColumn(new Column(tableName, "*"));
			// Ascending VALIDATION_STATUS puts rows with 0 before rows with 1.
			query.addSortColumn(new SortColumn(new Column(tableName, "VALIDATION_STATUS"), true));
			DataSet dataSet = relAPI.executeQuery(query, conn);
			while (dataSet.next()) {
				Long id = (Long) dataSet.getValue("SEARCHMIGRATION_ID");
				String storeName = (String) dataSet.getValue("STORE_NAME");
				Long migrationTime = (Long) dataSet.getValue("MIGRATION_TIME");
				String migrationDateStr =  new Date(migrationTime).toString();
				JSONObject indexStats = new JSONObject();

				indexStats.put("BEFORE_INDEX_SIZE",dataSet.getValue("BEFORE_INDEX_SIZE"));
				indexStats.put("BEFORE_BLOCKS_COUNT",dataSet.getValue("BEFORE_BLOCKS_COUNT"));
				indexStats.put("BEFORE_DOCS_COUNT",dataSet.getValue("BEFORE_DOCS_COUNT"));
				indexStats.put("BEFORE_DEL_DOCS_COUNT",dataSet.getValue("BEFORE_DEL_DOCS_COUNT"));
				if (includeAfterStats) {
					indexStats.put("AFTER_INDEX_SIZE",dataSet.getValue("AFTER_INDEX_SIZE"));
					indexStats.put("AFTER_BLOCKS_COUNT",dataSet.getValue("AFTER_BLOCKS_COUNT"));
					indexStats.put("AFTER_DOCS_COUNT",dataSet.getValue("AFTER_DOCS_COUNT"));
					indexStats.put("AFTER_DEL_DOCS_COUNT",dataSet.getValue("AFTER_DEL_DOCS_COUNT"));
					indexStats.put("VALIDATION_STATUS",dataSet.getValue("VALIDATION_STATUS"));
				}
				indexStats.put("MIGRATION_TIME",migrationDateStr);
				// Rows are keyed by store name, so a store appearing twice on the page keeps only
				// its last row.
				rowsData.put(storeName, indexStats);
				// For non-pending statuses, each entry maps storeName_serviceName to
				// id_featureType.
				if (status != 0) {
					operationIdVsServiceDetails.put(storeName + "_" + serviceName, id + "_" + featureType);
				}
				rowsFetched++;
			}
		}
		int totalCount = 0;
		try (Connection conn = relAPI.getConnection()) {
			SelectQueryImpl countQuery = new SelectQueryImpl(new Table(tableName));
			Column countColumn = new Column(null, "*").count();
			countColumn.setColumnAlias("count");
			countQuery.addSelectColumn(countColumn);
			countQuery.setCriteria(criteria);
			DataSet ds = relAPI.executeQuery(countQuery, conn);
			if (ds.next()) {
				totalCount = ds.getInt("count");
			}
		}
		// Example: page 2 with size 15 and a total of 31 gives hasNext true, because 30 < 31.
		boolean hasNext = pageNo * PAGE_SIZE < totalCount;
		boolean hasPrev = pageNo > 1;
		
		response.put("totalRowsInDB", totalCount);
		response.put("startFrom", from);
		response.put("end", rowsFetched - 1);
		response.put("rows", rowsData);
		response.put("operationType", featureType);
		response.put("status", status);
		response.put("nextButton", hasNext);
		response.put("prevButton", hasPrev);
		response.put("pageSize", PAGE_SIZE);
		if(status != 0) {
			response.put("operationIdVsStoreNameDetails", operationIdVsServiceDetails);
			response.put("isMain",isMain);
		}
		return response;
	}

	@Override
	public int getMigrationPendingCount(boolean isMain, int featureType, String[] services) throws Exception {
		// Pending means status 0 only.
		return getMigrationStatusCount(isMain,featureType, services, new int[]{0});
	}
	
	@Override
	public int getMigrationStatusCount(boolean isMain, int featureType, String[] services, int[] statuses) throws Exception {
		String tableName = SearchMigrationUtil.getMigrationTableName(isMain);
		Criteria criteria = new Criteria(new Column(tableName, "FEATURE_TYPE"), featureType, 0);
		if(services != null && !services[0].equals("all")) {
			criteria = criteria.and(new Criteria(new Column(tableName, "SERVICE_NAME"), services, 8, false));
		}
		criteria = criteria.and(new Criteria(new Column(tableName, "STATUS"), statuses, 8));
		return getNoOfRowsByCriteria(tableName, criteria);
	}

	@Override
	public ArrayList getPendingServicesInMigrationTable(boolean isMain,int featureType) throws Exception {
		ArrayList pendingServices = new ArrayList();
		String tableName = SearchMigrationUtil.getMigrationTableName(isMain);
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		try {
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			Criteria criteria = new Criteria(new Column(tableName, "STATUS"),Integer.valueOf(0),0).and(new Column(tableName, "FEATURE_TYPE"), featureType,0);
			selectQuery.addGroupByColumn(new Column(tableName, "SERVICE_NAME"));
			selectQuery.addSelectColumn(new Column(tableName, "*"));
			selectQuery.setCriteria(criteria);
			DataObject dataObject = persistence.get(selectQuery);
			if (dataObject != null) {
				Iterator iterator = dataObject.getRows(tableName);
				while (iterator.hasNext()) {
					Row row = (Row) iterator.next();
					pendingServices.add(row.get("SERVICE_NAME"));
				}
			}
			return pendingServices;
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE,"Exception while getting pending services from " + tableName + " ", ex);
			return SearchGridUtil.getServicesList();
		}
	}

	@Override
	public JSONArray getMigrationStatus(int migrationType, boolean isMain, int status, String serviceName, int offset) throws Exception {
		JSONArray storeNameList = new JSONArray();
		String tableName = SearchMigrationUtil.getMigrationTableName(isMain);
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		try {
			SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
			Criteria criteria = new Criteria(new Column(tableName, "FEATURE_TYPE"), migrationType, 0);
			criteria = criteria.and(new Column(tableName, "STATUS"), status, 0);
			criteria = criteria.and(new Column(tableName, "SERVICE_NAME"), serviceName, 0);
			int limit = Integer.parseInt(SearchMigrationUtil.getConfValue("limit-to-display-migration-storename-list","50"));
			int maxLimit = 50;
			limit = Math.min(maxLimit, limit);
			selectQuery.setRange(new Range(offset, limit));
			selectQuery.addSelectColumn(new Column(tableName, "*"));
			selectQuery.addSortColumn(new SortColumn(tableName, "SEARCHMIGRATION_ID", true));
			selectQuery.setCriteria(criteria);
			DataObject dataObject = persistence.get(selectQuery);
			if (dataObject != null) {
				Iterator iterator = dataObject.getRows(tableName);
				while (iterator.hasNext()) {
					Row row = (Row) iterator.next();
					storeNameList.put(row.get("STORE_NAME"));
				}
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE,"Exception while getting results from SearchMigration table", ex);
		}
		return storeNameList;
	}
	
	@Override
	public JSONObject getMergeIndexSummaryData(boolean isMain, int featureType, int status ,String service, String storeNameToSearch, int pageNo) throws Exception {

		JSONObject resObj = new JSONObject();
		JSONArray rowsData = new JSONArray();
		String tableName = SearchMigrationUtil.getMigrationTableName(isMain);
		RelationalAPI relAPI = RelationalAPI.getInstance();
		Connection conn = relAPI.getConnection();
		JSONObject operationIdVsServiceDetails = new JSONObject();
		int rowsFetched = 0;
		int totalRecordsPerPage = 15;
		// Example: page 3 gives from = 45 - 15 + 1 = 31.
		int from = pageNo * totalRecordsPerPage - totalRecordsPerPage + 1;
		int pageLimit = 5;
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
		Criteria criteria = new Criteria(Column.getColumn(tableName, "FEATURE_TYPE"), featureType, 0);
		criteria = criteria.and(new Criteria(Column.getColumn(tableName, "STATUS"), status, 0));
		if(!service.isEmpty()) {
			criteria = criteria.and(new Criteria(Column.getColumn(tableName, "SERVICE_NAME"), service, 0));
		}
		if(!storeNameToSearch.isEmpty()) {
			criteria = criteria.and(new Criteria(Column.getColumn(tableName, "STORE_NAME"), storeNameToSearch, 0));
		}
		try {
			selectQuery.setCriteria(criteria);
			selectQuery.setRange(new Range(from, totalRecordsPerPage));
			rowsFetched= from;
			Column column = new Column(null,"*");
			selectQuery.addSelectColumn(column);
			SortColumn defaultSortColumn = new SortColumn(new Column(tableName, "MIGRATION_TIME"), false);
			selectQuery.addSortColumn(defaultSortColumn);
			DataSet dataSet = relAPI.executeQuery(selectQuery, conn);
			while (dataSet.next()) {
				Long id = (Long) dataSet.getValue("SEARCHMIGRATION_ID");
				String storeName = (String) dataSet.getValue("STORE_NAME");
				String serviceName = (String) dataSet.getValue("SERVICE_NAME");
				Long migrationTime = (Long) dataSet.getValue("MIGRATION_TIME");
				Date date = new Date((long) migrationTime);
				String migrationTimeInDate =  date.toString();

				ArrayList<String> columns = new ArrayList<>();
				columns.add(storeName);
				columns.add(serviceName);
				columns.add(migrationTimeInDate);
				rowsData.put(columns);

				if (status !=  0) {
					operationIdVsServiceDetails.put(storeName + "_" + serviceName, id + "_" + featureType);
				}
				rowsFetched++;
			}
		} finally {
			conn.close();
		}
		int totalCount =0;
		Connection connTwo = relAPI.getConnection();		
		try {
			SelectQueryImpl selectQueryCount = new SelectQueryImpl(new Table(tableName));			
			Column columnCount = new Column(null, "*").count();
			columnCount.setColumnAlias("count");
			selectQueryCount.setCriteria(criteria);
			selectQueryCount.addSelectColumn(columnCount);	
			DataSet dataSet = relAPI.executeQuery(selectQueryCount, connTwo);
			if (dataSet.next()) {
				totalCount = dataSet.getInt("count");
			}
		} finally {
			connTwo.close();
		}
		resObj.put("service",!service.isEmpty()?service:"all");
		resObj.put("storeName",!storeNameToSearch.isEmpty()?storeNameToSearch:"");
		resObj.put("totalRowsInDB", totalCount);
		resObj.put("startFrom", from == 0 ? 1 : from);
		resObj.put("end", rowsFetched - 1);
		resObj.put("rows", rowsData);
		resObj.put("status", status);
		if(status!=0) {
			resObj.put("operationIdVsStoreNameDetails", operationIdVsServiceDetails);
			resObj.put("operationType",featureType);
			resObj.put("isMain",isMain);
		}
		boolean nextButton = ((pageNo * totalRecordsPerPage)<totalCount);
		boolean prevButton = (pageNo > 1);
		resObj.put("nextButton",!(pageNo==pageLimit) && nextButton);
		resObj.put("prevButton",prevButton);
		return resObj;		
	}
	
	/**
	 * Maps the part of each lock key before the first hyphen to the full key. Example: key s1-3
	 * maps s1 to s1-3. When several keys share a prefix, the key iterated last wins.
	 */
	private JSONObject preValidateShardCases(JSONObject lockDetails) {
		JSONObject processedJSON = new JSONObject();
		Set<String> keys = lockDetails.keySet();
		Iterator<String> iterator=keys.iterator();
		while(iterator.hasNext()) {
			String key = iterator.next();
			String[] split = key.split("-");
			processedJSON.put(split[0], key);
		}
		return processedJSON;
	}
	
	@Override
	public List<String> getValidStoresFromDFSIndexDetails(Set<String> servicesList, JSONObject lockDetails) throws Exception {
		JSONObject processedJSON = preValidateShardCases(lockDetails);
		List<String> serviceSpecificStores = new ArrayList<String>();
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("DFSIndexStoreNameDetails"));
		Column storeNamecolumn = new Column("DFSIndexStoreNameDetails", "STORE_NAME");
		Column serviceNamecolumn = new Column("DFSIndexStoreNameDetails", "SERVICE_NAME");
		selectQuery.addSelectColumn(storeNamecolumn);
		selectQuery.addSelectColumn(serviceNamecolumn);
		Criteria criteria = new Criteria(new Column("DFSIndexStoreNameDetails", "STORE_NAME"), processedJSON.keySet().toArray(new String[0]), 8);
		criteria = criteria.and(new Criteria(new Column("DFSIndexStoreNameDetails", "SERVICE_NAME"), servicesList.toArray(new String[0]), 8));
		selectQuery.setCriteria(criteria);
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		DataObject dataObject = persistence.get(selectQuery);
		Iterator iterator = dataObject.getRows("DFSIndexStoreNameDetails");
		while (iterator.hasNext()) {
			Row rw = (Row) iterator.next();
			String storeNameStr = (String) rw.get("STORE_NAME");
			if (storeNameStr != null && !storeNameStr.isEmpty()) {
			// processedJSON.getString turns the matched store name back into its full lock key.
			serviceSpecificStores.add(processedJSON.getString(storeNameStr));
			}
		}
		return serviceSpecificStores;
	}
}
