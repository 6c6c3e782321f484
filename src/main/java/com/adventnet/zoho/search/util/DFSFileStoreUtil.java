/*
 * Stores and looks up DFS block ids per document in a database table named by the caller. Each row
 * holds the block id with its encryption flag, sub directory and created time, and is keyed by
 * service name, index store id and the document's PKID. Before touching the table, the add,
 * update, delete and lookup paths read the isGetDfsBlockFromIndex setting and return at once when
 * it is true; lookups then give null or an empty map. Each path gets a Persistence for the service
 * and store from SearchGridUtil and builds Criteria on INDEXSTOREID, SERVICE_NAME and usually
 * PKID. It then reports elapsed milliseconds to DataCollectionUtil and, for some operations, to
 * the stats client. During meta reindexing, the batch lookup falls back to the search index for
 * ids the table lacks.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DeleteQuery;
import com.adventnet.ds.query.DeleteQueryImpl;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.UpdateQueryImpl;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.zoho.search.ZSSearchUtil;
import com.adventnet.zoho.search.index.FileObject;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.results.ResultObject;
import com.zoho.conf.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers only; the logger is the sole static field, so calls share no state beyond the
 * table rows themselves.
 */
public class DFSFileStoreUtil {

	private static final Logger LOGGER = Logger.getLogger(DFSFileStoreUtil.class.getName());
	
	/**
	 * Always inserts a new row and never updates one; getAndUpdateDFSBlockIDInDB chooses between
	 * this and the update path.
	 */
	public static void addDFSBlockIdToDB(String tableName, String serviceName, String storeName, String subDir, String docId, String dfsBlockId, boolean isEncrypted) throws Exception {

		// The timer starts before the config check, so the reported time covers the persistence
		// lookup, building the row and the insert.
		long time = System.currentTimeMillis();
		if(Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.isGetDfsBlockFromIndex, "false"))) {
			return;
		}
		LOGGER.log(Level.FINEST, "In addDFSBlockIdToDB with serviceName:{0} indexStoreID:{1} docId:{2}", new Object[]{serviceName,storeName,docId});

		Persistence persistence = SearchGridUtil.getServicePersistence(serviceName, storeName, "ZSPurePersistenceLite-NT");
		DataObject data = persistence.constructDataObject();

		Row rw = new Row(tableName);
		// The same createdTime value goes into CREATED_TIME and into the metrics record.
		long createdTime = System.currentTimeMillis();

		rw.set("SERVICE_NAME", serviceName);
		rw.set("INDEXSTOREID", storeName);
		rw.set("SUB_DIR", subDir);
		rw.set("PKID", docId);
		rw.set("BLOCK_ID", dfsBlockId);
		rw.set("CREATED_TIME", createdTime);
		rw.set("IS_ENCRYPTED", isEncrypted);
		data.addRow(rw);

		persistence.add(data);
		time = System.currentTimeMillis()-time;
		
		DataCollectionUtil.miInsertDFSBlockIdStats(serviceName, time);
		
		dfsBlockIDLogMetrics(serviceName, storeName, docId, dfsBlockId, time, createdTime, "addDfsBlockId");
		
		LOGGER.log(Level.FINEST, "FileDfsBlockId inserted to DB = {0}", dfsBlockId);
	}
	
	/**
	 * Rewrites BLOCK_ID, IS_ENCRYPTED and SUB_DIR on the row matched by store, service and PKID.
	 * The sub directory is a new value here, not part of the match, and if no row matches nothing
	 * is inserted.
	 */
	public static void updateDFSBlockIdToDB(String tableName, String serviceName, String storeName, String docId, String dfsBlockId, boolean isEncrypted, String subDirectory) throws Exception {

		long time = System.currentTimeMillis();
		if(Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.isGetDfsBlockFromIndex, "false"))) {
			return;
		}
		LOGGER.log(Level.FINEST, "In updateDFSBlockIdToDB with serviceName:{0} indexStoreID:{1} docId:{2}", new Object[]{serviceName,storeName,docId});

		UpdateQueryImpl updateQuery = new UpdateQueryImpl(tableName);
		updateQuery.setUpdateColumn("BLOCK_ID", dfsBlockId);
		updateQuery.setUpdateColumn("IS_ENCRYPTED", isEncrypted);
		updateQuery.setUpdateColumn("SUB_DIR", subDirectory);


		Criteria criteria = new Criteria(new Column(tableName, "INDEXSTOREID"),storeName,QueryConstants.EQUAL,false);
		criteria = criteria.and(new Column(tableName, "SERVICE_NAME"),serviceName,QueryConstants.EQUAL,false);
		criteria = criteria.and(new Column(tableName, "PKID"),docId,QueryConstants.EQUAL,false);

		updateQuery.setCriteria(criteria);

		Persistence persistence = SearchGridUtil.getServicePersistence(serviceName, storeName, "ZSPurePersistenceLite-NT");
		persistence.update(updateQuery);
		time = System.currentTimeMillis()-time;
		
		DataCollectionUtil.miUpdateDFSBlockIdStats(serviceName, time);
		
		// Reading the created time costs an extra select, so it runs only when
		// dfsBlockId-enable-get-created-time-query is true; otherwise updates write no
		// stats-client record.
		if(Boolean.parseBoolean(Configuration.getString("dfsBlockId-enable-get-created-time-query", "false"))) {
			long createdTime =  getDFSBlockIdCreatedTime(tableName, serviceName, storeName, docId);
			dfsBlockIDLogMetrics(serviceName, storeName, docId, dfsBlockId, time, createdTime, "updateDfsBlockId");
		}
		
		LOGGER.log(Level.FINEST, "DfsBlockId updated to DB = {0}", dfsBlockId);

	}
	
	/**
	 * A null docId drops the PKID condition, so this removes every row for the store and service,
	 * narrowed to subDir when subDir is non-blank.
	 */
	public static void deleteDFSBlockIdFromDB(String tableName,String serviceName,String storeName, String subDir) throws Exception {

		deleteDFSBlockIdForPKIDFromDB(tableName, serviceName, storeName, null, subDir);
		
	}
	
	/**
	 * Conditions build up: store and service always, PKID only for a non-empty docId, and SUB_DIR
	 * only when subDir is non-blank after trimming. Example: docId "" and subDir "  " delete all
	 * rows of that store for that service. This path asks for a "PurePersistenceLite" persistence,
	 * while add, update and get ask for "ZSPurePersistenceLite-NT".
	 */
	public static void deleteDFSBlockIdForPKIDFromDB(String tableName,String serviceName,String storeName, String docId, String subDir) throws Exception{

		long time = System.currentTimeMillis();
		if(Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.isGetDfsBlockFromIndex, "false"))) {
			return;
		}

		LOGGER.log(Level.FINEST, "In deleteDFSBlockIdFromDB with serviceName:{0} indexStoreID:{1} docId:{2}", new Object[]{serviceName,storeName,docId});

		Persistence persistence = SearchGridUtil
				.getServicePersistence(serviceName, storeName,
						"PurePersistenceLite");

		Criteria criteria = new Criteria(new Column(tableName,
				"INDEXSTOREID"), storeName, QueryConstants.EQUAL, false);
		
		criteria = criteria.and(new Column(tableName, "SERVICE_NAME"),
				serviceName, QueryConstants.EQUAL, false);
		
		if(docId != null && !docId.equals(""))
			criteria = criteria.and(new Column(tableName, "PKID"),
				docId, QueryConstants.EQUAL, false);

		if(subDir !=null &&  ! subDir.trim().equals("") ) {
			criteria=criteria.and(new Column(tableName, "SUB_DIR"),   subDir, QueryConstants.EQUAL, false);
		}

		persistence.delete(criteria);
		time = System.currentTimeMillis()-time;
		
		DataCollectionUtil.miDeleteDFSBlockIdStats(serviceName, time);
		
		if(Boolean.parseBoolean(Configuration.getString("dfsBlockId-enable-get-created-time-query", "false"))) {
			long createdTime = getDFSBlockIdCreatedTime(tableName, serviceName, storeName, docId);
			// As with update, the metrics record depends on the created-time flag, and its block
			// id field is logged as an empty string.
			dfsBlockIDLogMetrics(serviceName, storeName, docId, "", time, createdTime, "deleteDfsBlockId");
		}
		
		LOGGER.log(Level.FINEST, "dfsBlockId deleted from DB with servicename = {0} docID = {1}", new Object[]{serviceName, docId});

	}
	
	/**
	 * Removes the rows for every PKID in docIdList with one IN query scoped to store and service;
	 * dfsBlockId appears only in the log message. Elapsed time is logged at INFO on each call.
	 */
	public static void deleteBulkPKIDSFromDB(String tableName, String serviceName,String indexStoreID, String dfsBlockId, ArrayList docIdList) throws Exception 
	{
		long time = System.currentTimeMillis();
		if(Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.isGetDfsBlockFromIndex, "false"))) {
			return;
		}
		LOGGER.log(Level.FINEST,"  In deleteBulkDFSBlockIdFromDB with serviceName:{0} indexStoreID:{1} dfsBlockId:{2} ", new Object[]{serviceName,indexStoreID,dfsBlockId});
		Persistence persistence = SearchGridUtil.getServicePersistence(serviceName, indexStoreID, "ZSPurePersistenceLite-NT");

		DeleteQuery deleteQuery = new DeleteQueryImpl(tableName);
		
		Criteria indexStoreCriteria =  new Criteria(Column.getColumn(tableName, "INDEXSTOREID"), indexStoreID, QueryConstants.EQUAL);
		Criteria serviceCriteria =  new Criteria(Column.getColumn(tableName, "SERVICE_NAME"), serviceName, QueryConstants.EQUAL);
		Criteria docIDCriteria =  new Criteria(Column.getColumn(tableName, "PKID"), docIdList.toArray(), QueryConstants.IN);

		deleteQuery.setCriteria(indexStoreCriteria.and(serviceCriteria).and(docIDCriteria));
		persistence.delete(deleteQuery);
		time = System.currentTimeMillis()-time;
	
		LOGGER.log(Level.INFO, "Time taken to delete bulk dfsBlockId from DB = {0} for storename {1} service {2}",  new Object[]{time, indexStoreID, serviceName});
		
		DataCollectionUtil.miBulkDeleteDFSBlockIdStats(serviceName, time);
	}
	
	/**
	 * Returns CREATED_TIME from the first row matched by store, service and PKID, or 0 when no row
	 * matches, so 0 in a metrics record means no row was found.
	 */
	private static long getDFSBlockIdCreatedTime(String tableName,String serviceName,String storeName, String docId) throws Exception {
		
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
		selectQuery.addSelectColumn(new Column(tableName, "*"));
		
		Criteria criteria = new Criteria(new Column(tableName, "INDEXSTOREID"),storeName,QueryConstants.EQUAL,false);
		criteria = criteria.and(new Column(tableName, "SERVICE_NAME"),serviceName,QueryConstants.EQUAL,false);
		criteria = criteria.and(new Column(tableName, "PKID"),docId,QueryConstants.EQUAL,false);
		
		selectQuery.setCriteria(criteria);
		
		Persistence persistence = SearchGridUtil.getServicePersistence(serviceName, storeName, "ZSPurePersistenceLite-NT");
	
		DataObject dataObj = persistence.get(selectQuery);
		
		if(!dataObj.isEmpty()) {
			Row row = dataObj.getRow(tableName);
			return (Long) row.get("CREATED_TIME");
		}
		
		return 0;
	}
	
	/**
	 * Returns null when the index-based setting is on, when the service is an IMAP grid service,
	 * when no row matches, or when the stored block id has no colon. In that last case the row is
	 * deleted first, so later lookups also find nothing.
	 */
	public static FileObject getDFSBlockIdFromDB(String tableName, String serviceName,String storeName, String docId) throws Exception {

		long time = System.currentTimeMillis();
		if(Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.isGetDfsBlockFromIndex, "false"))) {
			return null;
		}
		LOGGER.log(Level.FINEST, "In getCachedFileDFSBlockIdFromDB with serviceName:{0} indexStoreID:{1} docId:{2}", new Object[]{serviceName,storeName,docId});
		boolean isImapGrid = SearchGridUtil.isImapGridService(serviceName);
		if(isImapGrid)
		{
			return null;
		}
	
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
		selectQuery.addSelectColumn(new Column(tableName, "*"));

		Criteria criteria = new Criteria(new Column(tableName, "INDEXSTOREID"),storeName,QueryConstants.EQUAL,false);
		criteria = criteria.and(new Column(tableName, "SERVICE_NAME"),serviceName,QueryConstants.EQUAL,false);
		criteria = criteria.and(new Column(tableName, "PKID"),docId,QueryConstants.EQUAL,false);

		selectQuery.setCriteria(criteria);

		Persistence persistence = SearchGridUtil
				.getServicePersistence(serviceName, storeName,
						"ZSPurePersistenceLite-NT");

		DataObject dataObj = persistence.get(selectQuery);
		// Elapsed time is taken before the row is decoded, so the fetch statistic covers the
		// config check, persistence lookup and query.
		time = System.currentTimeMillis()-time;
		DataCollectionUtil.mifetchDFSBlockIdStats(serviceName, time);
		FileObject fileObject = null;
		if (!dataObj.isEmpty()) {

			Row row = dataObj.getRow(tableName);

			String dfsBlockId = (String) row.get("BLOCK_ID");
			Long createdTime = (Long) row.get("CREATED_TIME");
			// String.valueOf followed by parseBoolean accepts a stored Boolean or String; anything
			// other than "true" in any letter case, including null, reads as false.
			boolean isEncrypted = Boolean.parseBoolean(String.valueOf(row.get("IS_ENCRYPTED")));
			fileObject = new FileObject(dfsBlockId, isEncrypted);
			String subDir = (String) row.get("SUB_DIR");
			dfsBlockIDLogMetrics(serviceName, storeName, docId, "", time, createdTime, "getDfsBlockId");
			// A block id without a colon is treated as unusable. deleteDFSBlockIdForPKIDFromDB
			// removes the row, scoped to its SUB_DIR, and the caller gets null as if nothing were
			// stored. Example: "abc" is removed and "x:y" is returned.
			if(dfsBlockId.indexOf(":") == -1)
			{
				deleteDFSBlockIdForPKIDFromDB(tableName, serviceName, storeName, docId, subDir);
				return null;
			}
			if (subDir != null) {
				fileObject.setSubDir(subDir);
			}

			LOGGER.log(Level.FINER, "DFSBlockId obtained from DB = {0}, servicename : {1}, storename : {2}, docId : {3}",  
					new Object[]{dfsBlockId, serviceName, storeName, docId});

			return fileObject;
		} 

		return fileObject;

	}
	
	/**
	 * Chooses between update and insert from the lookup: a non-null result leads to an update and
	 * a null one to an insert. getDFSBlockIdFromDB also returns null for IMAP grid services and
	 * after it removes a colon-less block id, so those cases take the insert path.
	 */
	public static void getAndUpdateDFSBlockIDInDB(String tableName, String serviceName,String storeName, String docId, String dfsBlockId, boolean isEncrypted, String subDir) throws Exception {

		if(getDFSBlockIdFromDB(tableName, serviceName, storeName, docId) != null) {
			updateDFSBlockIdToDB(tableName, serviceName, storeName, docId, dfsBlockId, isEncrypted, subDir);
		}else{
			addDFSBlockIdToDB(tableName, serviceName, storeName, subDir,  docId,  dfsBlockId, isEncrypted);
		}

	}

	/**
	 * Skips the query and returns an empty map when the service module involves no files or
	 * docIdList is empty; otherwise it delegates to the batch lookup.
	 */
	public static HashMap<String, FileObject> getDFSBlockIdFromDB(String tableName, String serviceName,String indexStoreID,String moduleId, ArrayList docIdList, boolean isMetaReindexing) throws Exception 
	{

		HashMap<String, FileObject> dfsBlockIdMap = new  HashMap<String, FileObject> ();
		boolean isFileInvolvedServiceModule = IndexUtil.isFileInvolvedServiceModule(serviceName, moduleId, indexStoreID);
		if (isFileInvolvedServiceModule  && docIdList.size() != 0)
		{
			return getDFSBlockIdFromDB(tableName, serviceName, indexStoreID, docIdList, false);
		}
		
		return dfsBlockIdMap;
	}

	/**
	 * Fetches all rows whose PKID is in docIdList with one IN query and maps each PKID to a
	 * FileObject; ids with no row are absent from the map. When isMetaReindexing is true,
	 * docIdList is changed in place. Ids found in the table are removed, and the rest are looked
	 * up in the search index.
	 */
	public static HashMap<String, FileObject> getDFSBlockIdFromDB(String tableName, String serviceName,String indexStoreID,ArrayList docIdList, boolean isMetaReindexing) throws Exception {

		if(Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.isGetDfsBlockFromIndex, "false"))) {
			return new HashMap<String, FileObject>();
		}
		
		long start = System.currentTimeMillis();

		LOGGER.log(Level.FINEST, "In getDFSBlockIdFromDB batch with serviceName:{0} indexStoreID:{1} docIdList:{2}", new Object[]{serviceName,indexStoreID,docIdList});

		HashMap<String, FileObject> dfsBlockIdMap = new  HashMap<String, FileObject>();

		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table(tableName));
		selectQuery.addSelectColumn(new Column(tableName, "*"));

		Criteria criteria = new Criteria(new Column(tableName, "INDEXSTOREID"),indexStoreID,QueryConstants.EQUAL,false);
		// toArray into a String[] requires every element of the raw list to be a String; otherwise
		// it throws ArrayStoreException.
		String[] docIds =  (String[]) docIdList.toArray(new String[docIdList.size()]); 
		criteria = criteria.and(new Column(tableName, "SERVICE_NAME"),serviceName,QueryConstants.EQUAL,false);
		criteria = criteria.and(new Column(tableName, "PKID"),docIds,QueryConstants.IN,false);
		
		selectQuery.setCriteria(criteria);

		Persistence persistence = SearchGridUtil
				.getServicePersistence(serviceName, indexStoreID,
						"ZSPurePersistenceLite-NT");

		DataObject dataObj = persistence.get(selectQuery);

		Iterator iter = dataObj.getRows(tableName);

		while(iter.hasNext()) {
			Row rw = (Row)iter.next();
			String pkid = (String)rw.get("PKID");
			String blockId = (String)rw.get("BLOCK_ID");
			boolean isEncrypted = Boolean.parseBoolean(String.valueOf(rw.get("IS_ENCRYPTED")));
			FileObject fileObject = new FileObject(blockId, isEncrypted);
			// SUB_DIR is set even when it is null, while the single-id lookup sets it only for
			// non-null values.
			fileObject.setSubDir((String)rw.get("SUB_DIR"));
			dfsBlockIdMap.put(pkid, fileObject); 
		}

		LOGGER.log(Level.FINEST, "getDFSBlockIdFromDB batch dfsBlockIdMap = {0}",dfsBlockIdMap.toString());                            
		LOGGER.log(Level.FINE, "getDFSBlockIdFromDB batch Time Taken = {0} for {1} ",new Object[]{(System.currentTimeMillis() - start),indexStoreID});

		// keySet is a live view of the map, read by removeAll before any index results are added,
		// so only ids found in the table leave docIdList.
		Collection docsAvailableBlocksFromDB = dfsBlockIdMap.keySet();
		
		if(isMetaReindexing) {
		
			docIdList.removeAll(docsAvailableBlocksFromDB);

			String uniqLuceneName = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex);

			if(docIdList.size() > 0) {

				// Example: ids [7, 9] for service "mail" with unique key "uid" give roughly
				// "uid:mail_7 OR uid:mail_9". The index is then searched for as many results as it
				// reports matching.
				String query = formGetBlockCriteria(docIdList, serviceName, uniqLuceneName);

				int noOfresult = ZSSearchUtil.getNoOfResultsFromIndex(query, indexStoreID, serviceName);
				if (noOfresult > 0) {
					List searchResultList = ZSSearchUtil.getSearchResultListForCriteria(serviceName, indexStoreID, query, noOfresult);
					// Index hits are keyed by the doc id after the service prefix, the same form
					// as the table's PKID keys, so both kinds of entry sit in one map.
					HashMap dfsBlockIdVsFileListMap = getFileNameVsBlockID(serviceName, indexStoreID, searchResultList);
					dfsBlockIdMap.putAll(dfsBlockIdVsFileListMap);
				}
			}

		}
		return dfsBlockIdMap;

	}

	/**
	 * Joins one term per id as key:service_id followed by " OR ", then deletes the last three
	 * characters to drop the trailing OR. The list must be non-empty, since deleteCharAt on an
	 * empty buffer throws; the caller checks the size first.
	 */
	private static String formGetBlockCriteria(ArrayList docIDList, String serviceName, String uniqLuceneName) 
	{
		StringBuffer  sb = new StringBuffer();
		for(Object docID : docIDList)
		{

			sb.append(uniqLuceneName);
			sb.append(":");
			sb.append(serviceName);
			sb.append("_");
			sb.append(docID);
			sb.append(" OR ");
		}
		sb.deleteCharAt(sb.length()-1);
		sb.deleteCharAt(sb.length()-1);
		sb.deleteCharAt(sb.length()-1);
		
		return sb.toString();
	}
	
	
	/**
	 * Builds a map from doc id to FileObject out of index search results. The field names for
	 * block id and encryption flag depend on whether the service uses the new field model, and
	 * results without a block id field are skipped.
	 */
	private static HashMap getFileNameVsBlockID(String serviceName,String storeName, List searchResultList) throws Exception {
		boolean isNewFieldFlow = IndexConfigManager.isNewFieldModel(serviceName);
		String dfsBlockIdKey = LuceneIndexConstants.get(LuceneIndexConstants.Field.DFS_BLOCK_ID, isNewFieldFlow);
		String isEncryptedKey = LuceneIndexConstants.get(LuceneIndexConstants.Field.IS_ENCRYPTED, isNewFieldFlow);
		HashMap fileNameVsBlockID = new HashMap();
		for (int i = 0; i < searchResultList.size(); i++) {
			ResultObject resObject = (ResultObject) searchResultList.get(i);
			String resObjBlockId = (String) resObject.getValue(dfsBlockIdKey);
			if(resObjBlockId != null){
				String isEncrypted =  (String) resObject.getValue(isEncryptedKey);
				FileObject fileObject = new FileObject(resObjBlockId, Boolean.parseBoolean(isEncrypted));
				String dfsSubDirFromResult = resObject.getValue("_zs_dfs_sub_dir");
				fileObject.setSubDir(dfsSubDirFromResult);
				String resObjDocId;
				// The doc id comes from the old LD_ID key if present, else the new LD_ID key, else
				// "fs.id".
				if(resObject.containsKey(LuceneIndexConstants.Field.LD_ID.oldKey))
					resObjDocId = (String) resObject.getValue(LuceneIndexConstants.Field.LD_ID.oldKey);
				else if(resObject.containsKey(LuceneIndexConstants.Field.LD_ID.newKey))
					resObjDocId = (String) resObject.getValue(LuceneIndexConstants.Field.LD_ID.newKey);
				else
					resObjDocId = (String) resObject.getValue("fs.id");
				
				// Blank block ids and the literal text "null" in any letter case are left out of
				// the result.
				if(resObjBlockId != null && !"".equals(resObjBlockId.trim()) && !"null".equalsIgnoreCase(resObjBlockId))
				{
					// The key is everything after the first underscore, which removes the service_
					// prefix used in the query: "mail_7" becomes "7".
					fileNameVsBlockID.put(resObjDocId.substring(resObjDocId.indexOf("_")+1), fileObject);
				}
				}
		}
		return fileNameVsBlockID;
	}
	
	/**
	 * Clears every row for the store and service in batches of
	 * noOfRowsToDeleteFromCommonDFSFileTable rows, default 500. Between full batches it sleeps
	 * delayForDeleteChangesFromCommonDFSFileTable milliseconds, default 0, which means no pause.
	 */
	public static void deleteBlockIdStoreForAccount(String tableName, String serviceName, String indexStoreID) throws Exception 
	{
		if(Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridConstants.isGetDfsBlockFromIndex, "false"))) {
			return;
		}
		int noOfRowsDeleteAtATime = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.noOfRowsToDeleteFromCommonDFSFileTable, "500"));
		int delayForDeleteChangesFromParserTable = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.delayForDeleteChangesFromCommonDFSFileTable, "0"));
		
		Persistence persistence = SearchGridUtil.getServicePersistence(serviceName, indexStoreID, "PurePersistenceLite");
		DeleteQuery deleteQuery = new DeleteQueryImpl(tableName);
		Criteria indexIDCriteria = new Criteria(Column.getColumn(tableName, "INDEXSTOREID"), indexStoreID, QueryConstants.EQUAL);
		Criteria userCriteria = new Criteria(Column.getColumn(tableName, "SERVICE_NAME"), serviceName, QueryConstants.EQUAL);
		Criteria criteria =indexIDCriteria.and(userCriteria);
		deleteQuery.setCriteria(criteria);
		deleteQuery.setLimit(noOfRowsDeleteAtATime);
		SearchGridUtil.checkAndAppendSortColumn(deleteQuery, tableName);
		// delete in batches until a batch comes back smaller than the limit
		while(true){
			int noOfRowsDeleted=persistence.delete(deleteQuery);
			// A short batch means no rows remain. Example with a limit of 500 and 1200 rows: 500,
			// 500, then 200, which stops the loop. If the row count is an exact multiple of the
			// limit, one extra delete returns 0 and ends it.
			if(noOfRowsDeleted<noOfRowsDeleteAtATime){
				break;
			}
			else if(delayForDeleteChangesFromParserTable>0){
				// A failed sleep is logged at FINER only, and the loop goes on with the next
				// batch.
				try{
					Thread.sleep(delayForDeleteChangesFromParserTable);
				}catch(Exception e){
					LOGGER.log(Level.FINER,"Exception in thread sleep for perdoc delay",e);
				}
			}

		}

	}
	
	/**
	 * Sends one "dfsblockidmetrics" record to the stats client. Any exception is logged as a
	 * warning and swallowed, so a metrics failure never fails the database operation that called
	 * it.
	 */
	private static void dfsBlockIDLogMetrics(String serviceName, String storeName, String docId, String dfsBlockId, long timeTaken, long createdTime, String operationType)
	{
		try
		{
			HashMap dfsBlockidMetricsLogMap = new HashMap();
			dfsBlockidMetricsLogMap.put("serviceName", serviceName);
			dfsBlockidMetricsLogMap.put("storeName", storeName);
			dfsBlockidMetricsLogMap.put("docId", docId);
			dfsBlockidMetricsLogMap.put("dfsBlockId", dfsBlockId);
			dfsBlockidMetricsLogMap.put("timeTaken", timeTaken);
			dfsBlockidMetricsLogMap.put("createdTime", createdTime);
			dfsBlockidMetricsLogMap.put("operationType", operationType);
			
			ZSComponent.getStatsClient().log("dfsblockidmetrics", dfsBlockidMetricsLogMap);
		}
		catch(Exception e)
		{
			LOGGER.log(Level.WARNING, "Exception while dfsblockidmetrics logs in DfsFileStoreUtil class",e);
		}
		
	}
}
