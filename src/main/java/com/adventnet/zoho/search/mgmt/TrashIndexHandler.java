/*
 * Trashes or deletes a store's search data for a service, and records what was trashed in the
 * SearchTrashDetails table so a scheduled pass can remove it later. handleAllIndex,
 * handleIndexData and handleCommonDFSData do one of three things: rename DFS blocks to a
 * time-stamped trash directory and insert a row, delete the blocks directly, or, when an index
 * also holds other data, queue delete-criteria changes and record a type 4 row. deleteTrashedIndex
 * reads at most 100 pending rows and dispatches each by TRASH_TYPE through deleteData. It deletes
 * the row on success and sets DELETE_STATUS to 1 on failure, and retryFailedEntries later sets
 * those back to 0.
 */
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
import com.adventnet.zoho.search.bean.CrawlAndIndexBean;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.bean.SGMgmtBean;
import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.index.CrawlStatus;
import com.adventnet.zoho.search.index.Lock;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.migration.ValidateDocsCount;
import com.adventnet.zoho.search.plugin.PluginProvider;
import com.adventnet.zoho.search.plugin.TrashPlugin;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * All members are static and no instance state is kept; calls share only the database table, the
 * queues and DFS.
 */
public class TrashIndexHandler
{
	private static final Logger LOGGER = Logger.getLogger(TrashIndexHandler.class.getName());
	
	public static void handleCommonDFSData(String serviceName,String storeName) throws Exception
	{
		// Passes moveToTrash as false, so common DFS blocks are deleted directly instead of being
		// renamed into trash.
		handleCommonDFSData(serviceName, storeName, false);
	}

	public static void handleCommonDFSData(String serviceName, String storeName, boolean moveToTrash) throws Exception
	{
		// parseBoolean yields false for null or any value other than "true", so a missing setting
		// only clears the block-ID cache and returns.
		boolean trashCommonDFS = Boolean.parseBoolean(IndexConfigManager.getIndexHelperConfig(serviceName, "trash-common-dfs-data"));
		if(!trashCommonDFS)
		{
            TrashUtil.deleteCacheFromDFSBlockIDTable(serviceName, storeName);
        	LOGGER.log(Level.INFO,"common dfs trash disabled for serviceName :{0}, storeName: {1}",new Object[]{serviceName,storeName});
			return;
		}
		String commonDfsDirectorySuffix = DFSPathUtil.getDFSDirectorySuffix(serviceName);
		String oldCommonDfsDirectorySuffix = SearchGridUtil.getSearchSystemProperty("DFS_SERVICE_NAME");
		boolean isImapGridService = SearchGridUtil.isImapGridService(serviceName);
		long time = System.currentTimeMillis();
		// When the service suffix equals the DFS_SERVICE_NAME system property, the directory is
		// not renamed or deleted; only the store's own files are handled, through
		// deleteCommonDFSData.
		if (commonDfsDirectorySuffix.equals(oldCommonDfsDirectorySuffix))
		{
			LOGGER.log(Level.INFO," handleCommonDFSData delete files serviceName  {0}  storeName {1} commonDfsDirectorySuffix : {2} .", new Object[]{serviceName,storeName,commonDfsDirectorySuffix});
			deleteCommonDFSData(serviceName, storeName, moveToTrash);
		}
		else
		{
			// For these services the method returns before any rename or delete, and
			// deleteCommonDFSData is also skipped.
			if (isImapGridService)
			{
				LOGGER.log(Level.INFO," service : {0} is ImapGridService (or) Invalid Trash Path . so trashing common DFS files is not required for storeName : {1} .", new Object[]{serviceName, storeName});
				return;
			}
			// The rename target is built from the same time that is stored as TRASH_TIME, so
			// deleteData can rebuild the trashed path from the row alone.
			String commonDfsRenamePathSuffix = TrashUtil.getDFSDirectoryForRename(commonDfsDirectorySuffix, time);
			if(moveToTrash)
			{
				LOGGER.log(Level.INFO," handleCommonDFSData rename serviceName  {0}  storeName {1} commonDfsDirectorySuffix : {2} renamePathForCommonDfsDirectorySuffix : {3} ", new Object[]{serviceName,storeName,commonDfsDirectorySuffix, commonDfsRenamePathSuffix});
				DFSUtil.renameBlocks(ZSComponent.getFSClientTypeManager().getCommonDFSClient(storeName), serviceName, storeName, commonDfsDirectorySuffix, commonDfsRenamePathSuffix);
				// A type 1 row makes the scheduler's case 1 delete the store's files and then the
				// trashed common directory.
				addToSearchTrashTable(serviceName, storeName, time, 1);
			}
			else
			{
				LOGGER.log(Level.INFO," handleCommonDFSData delete serviceName  {0}  storeName {1} commonDfsDirectorySuffix : {2} ", new Object[]{serviceName,storeName,commonDfsDirectorySuffix});
				DFSUtil.deleteDFSDirectory(ZSComponent.getFSClientTypeManager().getCommonDFSClient(storeName), serviceName, storeName, commonDfsDirectorySuffix, true);
			}
			// Runs after both the rename and the delete branch, so per-store files and the
			// block-ID cache are handled either way.
			deleteCommonDFSData(serviceName, storeName, moveToTrash);
		}
	}

	/**
	 * *For Closed Account Only*
	 * we will trash data from 3 services (chat, contacts, docs) with the trash type as -1
	 * In scheduler, we call handleAllIndex method for trash type == -1
	 */
	public static void handleClosedAccount(long zuid) throws Exception
	{
		// The store name is the zuid written in decimal.
		String storeName = "" + zuid;
		SGMgmtBean sgMgmtBean = (SGMgmtBean) BeanUtil.lookup("SGMgmtBean", "searchdb");
		ArrayList<String> trashServicesList = sgMgmtBean.getServicesForIndexedStoreName(storeName);
		// retainAll keeps only the three listed services and changes the list returned by the
		// bean; if none match, no rows are inserted.
		trashServicesList.retainAll(new ArrayList<>(Arrays.asList("chat", "contacts", "docs")));
		LOGGER.log(Level.INFO, "handleClosedAccount for services: {0}, zuid: {1}",new Object[]{trashServicesList, zuid});
		for (String serviceName : trashServicesList)
		{
			try
			{
				// Each service gets its own type -1 row, which the scheduler selects whatever its
				// TRASH_TIME; a failure for one service is logged and the loop goes on.
				addToSearchTrashTable(serviceName, storeName, System.currentTimeMillis(), -1);
			}
			catch(Exception e)
			{
				LOGGER.log(Level.SEVERE, "Exception while handleClosedAccount adding CLOSED_ACCOUNT serviceName : "+serviceName+", storeName : "+storeName,e);
			}
		}
	}

	public static void handleIndexData(String serviceName, String storeName, int clientType) throws Exception
	{
		// Passes moveToTrash as true, so blocks are renamed into trash and a row is recorded
		// rather than deleted at once.
		handleIndexData(serviceName, storeName, clientType, true);
	}

	public static void handleIndexData(String serviceName, String storeName, int clientType, boolean moveToTrash) throws Exception
	{
		FSClient fsClient = null;
		// clientType 2 uses IndexBean and any other value uses DRIndexBean; the scope it returns
		// selects the lock tables used below.
		IndexBean indexBeanForGetScope = (IndexBean) ((clientType == 2) ? BeanUtil.lookup("IndexBean","searchdb") : BeanUtil.lookup("DRIndexBean", "searchdb"));
		String scopeName = indexBeanForGetScope.getScopeForLock(serviceName, storeName);
		boolean isSeparatePathAccount = IndexShardUtil.isShardEnabled(storeName, serviceName, clientType);
		String dfsPath = IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, clientType);
		try
		{
			// The client is closed in the finally block on every path, including the early return
			// and thrown exceptions.
			fsClient = DFSUtil.getFSClient(clientType, serviceName, storeName, dfsPath, isSeparatePathAccount);
			List<BlockInfo> fileInfoList = fsClient.getBlockList(isSeparatePathAccount);
			// With a null or empty block list only the storename details are cleaned up; no trash
			// row is added.
			if((fileInfoList == null) || (fileInfoList.size() <= 0))
			{
				LOGGER.log(Level.INFO,"No blocks for trashing. serviceName : {0}, storeName : {1}, clientType : {2}",new Object[]{serviceName, storeName, clientType});
				IndexUtil.cleanupStorenameDetails(serviceName, storeName, clientType);
				return;
			}
			for(BlockInfo fileInfo:fileInfoList)
			{
				// A block created less than 30000 ms ago aborts the whole call before anything is
				// renamed. For example, a block 10000 ms old updates the lock, records a retry
				// entry and throws FSException.
				if(fileInfo.getCreatedTime() >= (System.currentTimeMillis() - 30000))
				{
					Lock.updateLock(IndexUtil.getIndexOperationLockTableName(serviceName, clientType),IndexUtil.getIndexOperationRedisLockTable(serviceName, clientType, scopeName), storeName, -6);
					IndexUtil.addToLockDetailsTable(storeName, "96", System.currentTimeMillis(),serviceName, 0, IndexUtil.getRetryLockTable(clientType));
					throw new FSException("Subsequent trash changes within 30 sec",96);
				}
			}
			long time = System.currentTimeMillis();
			String renamePathForSearchDFSDirectory = null;
			// The operation path is always taken for clientType 2, even for DR, so deleteData case
			// 3 also rebuilds its path with 2.
			String dfsPathForOperation = IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName, storeName, 2);
			renamePathForSearchDFSDirectory = TrashUtil.getDFSDirectoryForRename(dfsPathForOperation, time);
			// Work is done only for clientType 2, or for 3 when DR is enabled; any other
			// combination only logs and leaves the data in place.
			if(clientType != 2 && (clientType != 3 || !SearchGridUtil.isDREnabled))
			{
				LOGGER.log(Level.INFO, "Inside handleIndexData, DR is not enabled");
			}
			else
			{
				// Only the main index queues common-index delete changes and calls each plugin's
				// trashStoreData. The first plugin exception is rethrown, which stops the call
				// before any rename or delete.
				if(clientType == 2)
				{
					addCommonIndexDeleteChangeInQueue(serviceName, storeName);
					List<TrashPlugin> trashPluginList = PluginProvider.getTrashPlugin();
					for (TrashPlugin trashPlugin : trashPluginList)
					{
						try
						{
							trashPlugin.trashStoreData(serviceName, storeName);
						}
						catch (Exception e)
						{
							LOGGER.log(Level.SEVERE,"Exception while invoking trash plugins",e);
							throw e;
						}
					}					
				}
				// The row's trash type is the clientType (2 or 3), which matches deleteData cases
				// 2 and 3.
				if(moveToTrash)
				{
					DFSUtil.renameBlocks(clientType, serviceName, storeName, dfsPathForOperation, renamePathForSearchDFSDirectory, isSeparatePathAccount);
					addToSearchTrashTable(serviceName,storeName,time,clientType);
				}
				else
				{
					// A direct delete uses the listed blocks and the actual dfsPath, not the
					// operation path used for renaming.
					DFSUtil.deleteDFSDirectory(clientType, fsClient, storeName, dfsPath, fileInfoList, true, false);
				}
				// Runs only if the rename or delete above finished without an exception.
				IndexUtil.cleanupStorenameDetails(serviceName, storeName, clientType);
				LOGGER.log(Level.INFO," trashing dfs directory completed for storename : {0} , servicename : {1}, clientType {2} moveToTrash {3} time taken {4} ",new Object[]{storeName, serviceName, clientType, moveToTrash, System.currentTimeMillis() - time});
			}
		}
		finally
		{
			try
			{
				// A failure while closing is logged as a warning and swallowed, so it does not
				// replace an exception already thrown from the try block.
				if (fsClient != null)
				{
					fsClient.close();
				}
			}
			catch (Exception e)
			{
				LOGGER.log(Level.WARNING, "Exception returning DFSClient in deleteIndexForAccount. {0}", e);
			}
		}	
	}

	public static boolean handleAllIndex(String serviceName, String storeName) throws Exception
	{
		// Start time for the total elapsed time logged at the end.
		long time = System.currentTimeMillis();
		String dfsPathSuffix = IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName,2);
		// An actual directory named "search" means the index can hold other services' documents.
		// The other branch treats the index as the store's own and deletes it directly for main
		// and DR.
		if(dfsPathSuffix.equals("search"))
		{	
			long commonDFSDeleteTime;
			// Contacts skips common DFS handling in this branch; in the other branch zpeople and
			// zcrm skip it.
			if(!serviceName.equals("contacts"))
			{
				commonDFSDeleteTime = System.currentTimeMillis();
				handleCommonDFSData(serviceName, storeName);
				LOGGER.log(Level.INFO, "Time taken to delete common dfs files for the non-single index service - {0}, storeName - {1} is {2} ms ",new Object[]{serviceName, storeName, (System.currentTimeMillis() - commonDFSDeleteTime)});
			}
            
			String[] subServices;
			// Docs expands to the DOCS_CATEGORY_SERVICES list and also queues deletions in docs'
			// common indexes; wsdocs expands to its own list.
			if(serviceName.equals("docs"))
			{
				deleteDocsCommonIndexData(storeName);
				subServices = SearchGridUtil.getSearchSystemProperty("DOCS_CATEGORY_SERVICES").split(",");
			}
			else if(serviceName.equals("wsdocs"))
			{
				subServices = SearchGridUtil.getSearchSystemProperty("WSDOCS_CATEGORY_SERVICES").split(",");
			}
			else
			{
				subServices = new String[] { serviceName };
			}

			// Counts documents that belong to none of the sub-services. For example, subServices
			// {mail} gives "*:* NOT service:mail"; a count above zero means other services share
			// the index.
			StringBuilder searchQuery = new StringBuilder("*:*");
			for(String subService : subServices)
			{
				searchQuery.append(" NOT service:").append(subService);
			}
			// A null criteria makes the queue step build a fresh JSONObject.
			int noOfRes =  checkOtherServiceInIndexAndDelete(serviceName, storeName, subServices, searchQuery.toString(), null);
			if (noOfRes > 0)
			{
				LOGGER.log(Level.INFO, "TrashIndexHandler :: Trash index delete criteria change added for non single index service storename : {0} , servicename : {1} time taken {2} ",new Object[]{storeName, serviceName, System.currentTimeMillis() - time});
			}
			else
			{
				LOGGER.log(Level.INFO, "TrashIndexHandler :: Trash index blocks completed successfully for single index service storename : {0} , servicename : {1} time taken {2} ",new Object[]{storeName, serviceName, System.currentTimeMillis() - time});
			}
		}
		else
		{
			if(!(serviceName.equals("zpeople") || serviceName.equals("zcrm")))
			{
				long commonDFSTime = System.currentTimeMillis();
				handleCommonDFSData(serviceName, storeName);
				LOGGER.log(Level.INFO,"Time taken to delete common dfs files for the service - {0}, storeName - {1} is {2} ms ",new Object[]{serviceName, storeName, (System.currentTimeMillis() - commonDFSTime)});
			}
			if(serviceName.equals("docs"))
			{
				deleteDocsCommonIndexData(storeName);
			}
			long indexDeleteTime = System.currentTimeMillis();
			// moveToTrash is false, so the main index is removed now and no trash row is written;
			// the 30-second recent-block check can throw from here.
			handleIndexData(serviceName, storeName, 2, false);
			LOGGER.log(Level.INFO,"Time taken to delete main index for the service - {0}, storeName - {1} is {2} ms ",new Object[]{serviceName, storeName, (System.currentTimeMillis() - indexDeleteTime)});
			if(SearchGridUtil.isDREnabled)
			{
				long drIndexDeleteTime = System.currentTimeMillis();
				handleIndexData(serviceName, storeName, 3, false);
				LOGGER.log(Level.INFO,"Time taken to delete dr index for the service - {0}, storeName - {1} is {2} ms ",new Object[]{serviceName, storeName, (System.currentTimeMillis() - drIndexDeleteTime)});
			}
			LOGGER.log(Level.INFO, "TrashIndexHandler :: Trash index blocks completed successfully for storename : {0} , servicename : {1} time taken {2} ",new Object[]{storeName, serviceName, System.currentTimeMillis() - time});
		}
		// Always true when it completes; failures reach the caller only as exceptions.
		return true;
	}

	private static int checkOtherServiceInIndexAndDelete(String serviceName, String storeName,String[] subServices, String searchQuery, JSONObject deleteCriteria) throws Exception
	{
		// Only the main index (client type 2) is counted, even though the delete below also covers
		// DR.
		int noOfRes = ValidateDocsCount.getTotalNoOfResultsFromIndex(serviceName, storeName, 2, searchQuery);
		if(noOfRes > 0)
		{
			// When other documents exist, a delete change is queued per sub-service and a type 4
			// row is recorded; case 4 in deleteData then only cleans storename details.
			addNonSingleIndexServiceDeleteChangeInQueue(serviceName, storeName, subServices, deleteCriteria);
			addToSearchTrashTable(serviceName, storeName, System.currentTimeMillis(), 4);
		}
		else
		{
			// Otherwise nothing else is in the index, so it is deleted outright for main and, when
			// DR is enabled, for DR, with no trash row.
			long indexDeleteTime = System.currentTimeMillis();
			handleIndexData(serviceName, storeName, 2, false);
			LOGGER.log(Level.INFO,"Time taken to delete main index for the non-single index service - {0}, storeName - {1} is {2} ms ",new Object[]{serviceName, storeName, (System.currentTimeMillis() - indexDeleteTime)});
			if(SearchGridUtil.isDREnabled)
			{
				long drDeleteTime = System.currentTimeMillis();
				handleIndexData(serviceName, storeName, 3, false);
				LOGGER.log(Level.INFO,"Time taken to delete dr index for the non-single index service - {0}, storeName - {1} is {2} ms ",new Object[]{serviceName, storeName, (System.currentTimeMillis() - drDeleteTime)});
			}
		}
		return noOfRes;
	}

	public static void addToSearchTrashTable(String serviceName, String zsoid, long time, int trashType) throws Exception
	{
		LOGGER.log(Level.FINEST, "In addToSearchTrashTable with serviceName:{0} storeName :{1}  ",new Object[]{serviceName,zsoid});
		// Each insert builds a one-row DataObject; the ID column is not set here.
		Persistence persistence = (Persistence) BeanUtil.lookup("PurePersistenceLite", "searchdb");
		DataObject data = persistence.constructDataObject();
		Row rw = new Row("SearchTrashDetails");
		rw.set("STORE_NAME", zsoid);
		rw.set("SERVICE_NAME", serviceName);
		rw.set("TRASH_TIME", time);
		// DELETE_STATUS 0 marks the row as pending; the scheduler's select only takes rows with
		// status 0.
		rw.set("DELETE_STATUS",0);
		rw.set("TRASH_TYPE", trashType);
		data.addRow(rw);
		persistence.add(data);
		LOGGER.log(Level.FINEST, "rename details inserted to DB for {0}",zsoid);
	}

	public static void deleteTrashedIndex() throws Exception
	{
		SelectQueryImpl selectQuery = getSelectQueryToDeleteTrashedIndex();
		Persistence persistence = (Persistence) BeanUtil.lookup("Persistence","searchdb");
		// The fetched rows are limited and ordered by getSelectQueryToDeleteTrashedIndex.
		DataObject dataObject = persistence.get(selectQuery);
		if(!dataObject.isEmpty())
		{
			Iterator rowIter = dataObject.getRows("SearchTrashDetails");
			while(rowIter.hasNext())
			{
				Row rowObj = (Row) rowIter.next();
				String storeName = "" + rowObj.get("STORE_NAME");
				String serviceName = "" + rowObj.get("SERVICE_NAME");
				// The cast needs TRASH_TIME to come back as a Long object.
				long trashedTime = (long) rowObj.get("TRASH_TIME");
				int trashType = Integer.parseInt("" + rowObj.get("TRASH_TYPE"));
				LOGGER.log(Level.INFO, "deleting trashed-index for storeName : {0}, serviceName : {1}, trashedTime : {2}, trashType : {3}", new Object[]{storeName, serviceName, trashedTime, trashType});
				// deleteData catches every exception and returns false, so one bad row does not
				// stop the loop.
				boolean isOverallDeletionCompleted = deleteData(trashType, serviceName, storeName, trashedTime);
				if(isOverallDeletionCompleted)
				{
					LOGGER.log(Level.INFO,"deleting trashed-index is success. Removing entry for storeName : {0}, serviceName : {1}, trashedTime : {2}, trashType : {3}",new Object[]{storeName,serviceName,trashedTime,trashType});
					// Deleting the row on success keeps it from being picked up by the next pass.
					persistence.delete(rowObj);
				}
				else
				{
					LOGGER.log(Level.SEVERE,"deleting trashed-index got failed. Marking failure for storeName : {0}, serviceName : {1}, trashedTime : {2}, trashType : {3}",new Object[]{storeName,serviceName,trashedTime,trashType});
					// A failed row gets DELETE_STATUS 1 by its ID and is excluded until
					// retryFailedEntries resets it.
					UpdateQueryImpl updateQuery = getQueryToUpdateDeletionFailureInTable(rowObj);
					persistence.update(updateQuery);
				}
				// The pause follows every row, whether it succeeded or failed; a non-numeric
				// configured value throws and ends the pass.
				long perDeleteSleep = Long.parseLong(SearchGridUtil.getConfValue("delete-per-account-delete-sleep", "" + SearchGridConstants.inactivePerParallelDeleteSleep));
				Thread.sleep(perDeleteSleep);
			}
		}
		else
		{
			LOGGER.log(Level.INFO, "SearchTrashTable is empty. There is no trashed index to be deleted by scheduler. ");
		}
	}

	private static boolean deleteData(int trashType, String serviceName, String storeName, long trashedTime)
	{
		try
		{
			// A TRASH_TYPE matching no case does nothing and returns true, so its row is deleted.
			switch (trashType)
			{
				case 1:
				{
					// Mirrors the rename in handleCommonDFSData: the store's files go first, then
					// the trashed common directory rebuilt from trashedTime.
					TrashUtil.deleteFilesByStoreName(storeName,false, serviceName);
					DFSUtil.deleteDFSDirectory(ZSComponent.getFSClientTypeManager().getCommonDFSClient(storeName), serviceName, storeName,TrashUtil.getTrashedCommonDFSDirectory(trashedTime, serviceName), true);
					break;
				}
				case 2:
				{
					// The trashed path is rebuilt with client type 2, matching the path used when
					// handleIndexData renamed the blocks.
					DFSUtil.deleteDFSDirectory(ZSComponent.getFSClientTypeManager().getMainDFSClient(), serviceName, storeName,TrashUtil.getTrashedDFSDirectory(trashedTime, serviceName, storeName, 2), true);
					break;
				}
				case 3:
				{
					// With DR disabled nothing is deleted, yet true is returned and the row is
					// removed.
					if(SearchGridUtil.isDREnabled)
					{
						DFSUtil.deleteDFSDirectory(ZSComponent.getFSClientTypeManager().getRemoteDFSClient(), serviceName, storeName,TrashUtil.getTrashedDFSDirectory(trashedTime, serviceName, storeName, 2), true);
					}
					break;
				}
				case 4:
				{
					// No DFS files are touched here; only storename details are cleaned for both
					// the main and the remote client.
					IndexUtil.cleanupStorenameDetails(serviceName, storeName,ZSComponent.getFSClientTypeManager().getMainDFSClient());
					IndexUtil.cleanupStorenameDetails(serviceName, storeName,ZSComponent.getFSClientTypeManager().getRemoteDFSClient());
					break;
				}
				case -1:
				{
					// Runs the full handleAllIndex and then each plugin's trashUserData. Any
					// exception makes this return false, so a retried row reruns all of
					// handleAllIndex, which may insert new type 4 rows.
					handleAllIndex(serviceName,storeName);
					List<TrashPlugin> trashPluginList = PluginProvider.getTrashPlugin();
					for (TrashPlugin trashPlugin : trashPluginList)
					{
						try
						{
							trashPlugin.trashUserData(serviceName, storeName);
						}
						catch (Exception e)
						{
							LOGGER.log(Level.SEVERE,"Exception while invoking trash plugins",e);
							throw e;
						}
					}					
					break;
				}
			}
		}
		catch (Exception ex)
		{
			LOGGER.log(Level.SEVERE, "Exception while deleting trashed-index for storeName : {0}, serviceName : {1}, trashedTime : {2}, trashType : {3}. ",new Object[]{storeName, serviceName, trashedTime, trashType});
			LOGGER.log(Level.SEVERE, "Exception is : ", ex);
			return false;
		}
		return true;
	}

	private static void addNonSingleIndexServiceDeleteChangeInQueue(String serviceName, String storeName, String[] subServices, JSONObject deleteCriteria)throws Exception
	{
		// A non-null criteria passed by the caller is changed in place.
		if(deleteCriteria == null)
		{
			deleteCriteria = new JSONObject();
		}
		for(String subService : subServices)
		{
			// The same "service" key is overwritten on each pass; the object is serialized inside
			// addDeleteCriteriaToIdxOprTable, so every queued change carries its own service
			// value.
			deleteCriteria.put("service", subService);
			addDeleteCriteriaToIdxOprTable(serviceName, storeName, storeName, deleteCriteria);
		}
	}

	private static void addCommonIndexDeleteChangeInQueue(String serviceName, String storeName) throws Exception
	{
		// Only services configured as using common indexes get changes queued.
		if (IndexConfigManager.isCommonIndexInvolvedService(serviceName))
		{
			JSONObject changeObject = new JSONObject();
			changeObject.put(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKeyForIndex), storeName);
			// The HashSet removes duplicate index names, so an index mapped by several keys gets
			// one change; each value must be a String for the cast below.
			for (Object sharedIndex : new HashSet<>(IndexConfigManager.getPairValuedIndexConfiguration(serviceName, SearchGridConstants.commonIndexDetails).values()))
			{
				addDeleteCriteriaToIdxOprTable(serviceName, storeName, (String) sharedIndex,changeObject);
			}
		}
	}
	
	private static void addDeleteCriteriaToIdxOprTable(String serviceName, String storeName, String commonIndexStoreName, JSONObject deleteCriteria) throws Exception
	{
		// STORE_NAME is the index store being changed, while the original store name goes under
		// the service's store-name column.
		HashMap<String,String> changeDataObject = new HashMap<>();
		changeDataObject.put("STORE_NAME", commonIndexStoreName);
		changeDataObject.put("CHUNK_OP_TYPE", String.valueOf(3));
		changeDataObject.put(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey), storeName);
		// MODULE_ID is "0" for docs and wsdocs and "1" for every other service.
		String moduleID = "1";
		if(serviceName.equals("docs")||serviceName.equals("wsdocs")){
			moduleID = "0";
		}
		changeDataObject.put("MODULE_ID",moduleID);
		changeDataObject.put("CHANGE_DATA", deleteCriteria.toString());

		// putIfAbsent sets "-1" only for primary-key columns not already filled above.
		for(String column: IndexConfigManager.getPKColumns(serviceName))
		{
			changeDataObject.putIfAbsent(column, "-1");
		}

		CrawlStatus crawlStatus = new CrawlStatus();
		crawlStatus.addProcessedChange(changeDataObject);
		// The bean is chosen by the original store's insert scope, but the queue comes from
		// commonIndexStoreName, so the change lands in the queue of the index being changed.
		CrawlAndIndexBean crawlAndIndexBean = SearchGridUtil.getCrawlAndIndexBean(serviceName, ServiceQueueUtil.getInsertScopeForStoreName(serviceName, storeName));
		crawlAndIndexBean.addIndexOperations(ServiceQueueUtil.getQueueInfoForStoreName(serviceName, commonIndexStoreName), crawlStatus);
	}
	
	private static UpdateQueryImpl getQueryToUpdateDeletionFailureInTable(Row rowObj) throws Exception
	{
		// The ID must parse as a number, or the update is never built.
		long ID = new Long("" + rowObj.get("ID"));
		UpdateQueryImpl updateQuery = new UpdateQueryImpl("SearchTrashDetails");
		updateQuery.setCriteria(new Criteria(new Column("SearchTrashDetails", "ID"), ID, 0));
		updateQuery.setUpdateColumn("DELETE_STATUS", 1);
		return updateQuery;
	}

	public static void retryFailedEntries() throws Exception
	{
		// Waits 60000 ms by default before a failed entry may be retried.
		long trashFailedRetryAfterTime = Long.parseLong(SearchGridUtil.getConfValue("trash-failed-retry-after-time", "60000"));
		// For example, now 1,000,000 and delay 60,000 give a cutoff of 940,000, which is compared
		// with TRASH_TIME in the criteria below.
		long retryBeforeTime = System.currentTimeMillis() - trashFailedRetryAfterTime;
		Persistence persistence = (Persistence) BeanUtil.lookup("ZSPurePersistenceLite-NT", "searchdb");
		UpdateQueryImpl updateQuery = new UpdateQueryImpl("SearchTrashDetails");
		// Only rows with DELETE_STATUS 1 are changed; each is set back to pending for the next
		// deleteTrashedIndex pass.
		updateQuery.setCriteria(new Criteria(new Column("SearchTrashDetails", "DELETE_STATUS"), 1, 0).and(new Criteria(new Column("SearchTrashDetails", "TRASH_TIME"), retryBeforeTime, 7)));
		updateQuery.setUpdateColumn("DELETE_STATUS", 0);
		persistence.update(updateQuery);
		LOGGER.log(Level.INFO, "Trash retry status change done for records before time {0}",retryBeforeTime);
	}
	
	private static SelectQueryImpl getSelectQueryToDeleteTrashedIndex()
	{
		// Cutoff is now minus the period from TrashUtil; it is compared with TRASH_TIME in the
		// criteria below.
		long timeForDeletableIndex = (System.currentTimeMillis() - TrashUtil.getTimePeriodToDelete());
		SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("SearchTrashDetails"));
		selectQuery.addSelectColumn(new Column("SearchTrashDetails", "*"));
		// The OR lets type -1 rows through whatever their age; the AND on DELETE_STATUS applies to
		// the whole condition, so failed rows of any type are left out.
		Criteria criteria = new Criteria(new Column("SearchTrashDetails", "TRASH_TIME"), timeForDeletableIndex, 7).or(new Criteria(new Column("SearchTrashDetails", "TRASH_TYPE"), -1, 0));
		criteria = criteria.and(new Column("SearchTrashDetails", "DELETE_STATUS"), 0, 0);
		selectQuery.setCriteria(criteria);	
		int maxNoOfRowsToFetch = 100;
		// The configured count is capped at 100; for example 250 becomes 100, while 40 stays 40.
		int noOfRowsToFetch = Math.min(TrashUtil.getNumberOfRowsToFetch(),maxNoOfRowsToFetch);
		selectQuery.setRange(new Range(1, noOfRowsToFetch));
		// Rows come in ascending ID order within the fetched range.
		selectQuery.addSortColumn(new SortColumn("SearchTrashDetails", "ID", true));
		return selectQuery;
	}
	
	private static void deleteCommonDFSData(String serviceName, String storeName, boolean moveToTrash) throws Exception
	{	
		// Common DFS data is deleted only for numeric storeNames.
		try {
			Long.parseLong(storeName);
		} catch (Exception e) {
			LOGGER.log(Level.INFO, "deleteCommonDFSData not handled, storeName:{0} not long", storeName);
			return;
		}
		// The same suffix comparison as in handleCommonDFSData decides below whether store files
		// are deleted or only the cache is cleared.
		String commonDfsDirectorySuffix = DFSPathUtil.getDFSDirectorySuffix(serviceName);
		String oldCommonDfsDirectorySuffix = SearchGridUtil.getSearchSystemProperty("DFS_SERVICE_NAME");
		// Docs and wsdocs handle files for every category service and clear the cache for each of
		// them. Other services either delete a per-account subdirectory recursively, or delete
		// files only when the old shared directory is in use; the cache is always cleared.
		if(serviceName.equals("docs") || serviceName.equals("wsdocs"))
		{
			String docsServicesStr;
			if(serviceName.equals("docs")) {
				docsServicesStr = SearchGridUtil.getSearchSystemProperty("DOCS_CATEGORY_SERVICES");
			}
			else
			{
				docsServicesStr = SearchGridUtil.getSearchSystemProperty("WSDOCS_CATEGORY_SERVICES");
			}
			TrashUtil.deleteFilesByStoreName(storeName, moveToTrash, docsServicesStr.split(","));
			String[] docsServices = docsServicesStr.split(",");
			for (String docsService : docsServices)
			{
				TrashUtil.deleteCacheFromDFSBlockIDTable(docsService, storeName);
			}
		}
		else
		{
			if(IndexConfigManager.isSubDirForCommonDFSFiles(serviceName))
			{
				DFSUtil.deleteCommonDFSFilesForAccountUsingRecursive(serviceName, storeName);
				TrashUtil.deleteCacheFromDFSBlockIDTable(serviceName, storeName);
			}
			else
			{
				if (commonDfsDirectorySuffix.equals(oldCommonDfsDirectorySuffix))
				{
					TrashUtil.deleteFilesByStoreName(storeName, moveToTrash, serviceName);
					TrashUtil.deleteCacheFromDFSBlockIDTable(serviceName, storeName);
				}
				else {
					// Here the caller has already renamed or deleted the service directory, so
					// only the block-ID cache remains to clear.
					TrashUtil.deleteCacheFromDFSBlockIDTable(serviceName, storeName);
				}
			}
		}
	}

	private static void deleteDocsCommonIndexData(String zuid) throws Exception
	{
		// A non-numeric zuid is logged and nothing is queued.
		long longZuid;
		try
		{
			longZuid = Long.parseLong(zuid);
		}
		catch (Exception e)
		{
			LOGGER.log(Level.WARNING, "Zuid not long in deleteDocsCommonIndexData {0}", zuid);
			return;
		}
		long start = System.currentTimeMillis();
		String serviceName = "docs";
		String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKeyForIndex);
		// Matches this user's documents by the service's store-name key.
		JSONObject deleteCriteria = new JSONObject().put(storeNameKey, zuid);
		LOGGER.log(Level.INFO, "Trashing data for the user {0} in workSpace and Folder shared", zuid);
		// The workspace and folder-shared stores, then each category service's shared, public and
		// group stores, get this user's delete-criteria change.
		TrashUtil.addTrashDeleteCriteriaChange(zuid, serviceName, SearchGridUtil.getWorkSpaceIndexStore(serviceName), deleteCriteria.toString());
		TrashUtil.addTrashDeleteCriteriaChange(zuid, serviceName, SearchGridUtil.getFolderSharedIndexStore(), deleteCriteria.toString());
		String[] docsServices = SearchGridUtil.getSearchSystemProperty("DOCS_CATEGORY_SERVICES").split(",");
		for(String service : docsServices)
		{
			LOGGER.log(Level.INFO,"Trashing data for the user {0} for the service {1}",new Object[]{zuid, service});
			TrashUtil.addTrashDeleteCriteriaChange(zuid, serviceName, SearchGridUtil.getSharedIndexStore(service), deleteCriteria.toString());
			TrashUtil.addTrashDeleteCriteriaChange(zuid, serviceName, SearchGridUtil.getPublicIndexStore(service), deleteCriteria.toString());
			TrashUtil.addTrashDeleteCriteriaChange(zuid, serviceName, SearchGridUtil.getGroupIndexStore(service), deleteCriteria.toString());
		}
		LOGGER.log(Level.INFO, "Trashing docs data for the user {0} in Org share and Org group", zuid);
		long orgId = SearchGridUtil.getZOIDForUser(longZuid);
		// -1 from the org lookup means no organization, so org stores are skipped.
		if(orgId != -1)
		{
			// These calls serialize the criteria before it gains a "service" key below, so they
			// send only the user key.
			checkForOtherOrgInIndexAndDelete(SearchGridUtil.getOrgSharedIndexStore(orgId), serviceName, zuid, deleteCriteria);
			checkForOtherOrgInIndexAndDelete(SearchGridUtil.getOrgGroupIndexStore(orgId), serviceName, zuid, deleteCriteria);
			// Counts org index documents that come neither from this user nor from any docs
			// category service.
			StringBuilder searchQuery = new StringBuilder("*:*");
			searchQuery.append(" NOT ").append(storeNameKey).append(":").append(zuid);
			for(String subService : docsServices)
			{
				searchQuery.append(" NOT service:").append(subService);
			}
			// The non-null criteria is changed in place, so each queued change carries both the
			// user key and one service.
			int noOfRes =  checkOtherServiceInIndexAndDelete(serviceName, Long.toString(orgId), docsServices, searchQuery.toString(), deleteCriteria);
			if (noOfRes > 0)
			{
				LOGGER.log(Level.INFO, "TrashIndexHandler :: Trash index for docs org delete criteria change added for non single index service storename : {0} , servicename : {1} time taken {2} ",new Object[]{zuid, serviceName, System.currentTimeMillis() - start});
			}
			else
			{
				LOGGER.log(Level.INFO, "TrashIndexHandler :: Trash index for docs org blocks completed successfully for single index service storename : {0} , servicename : {1} time taken {2} ",new Object[]{zuid, serviceName, System.currentTimeMillis() - start});
			}
		}
	}

	private static void checkForOtherOrgInIndexAndDelete(String sharedIndexName, String serviceName,String zuid, JSONObject deleteCriteria) throws Exception
	{
		String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKeyForIndex);
		// Counts documents in the shared index that were not added by this user.
		String searchQuery="*:* NOT " + storeNameKey + ":"+zuid;
		int noOfRes = ValidateDocsCount.getTotalNoOfResultsFromIndex(serviceName, sharedIndexName, 2, searchQuery);
		if(noOfRes > 0)
		{
			// Other users' documents remain, so only this user's documents are queued for deletion
			// and a type 4 row is added; otherwise the whole index is deleted for main and, when
			// DR is enabled, for DR.
			TrashUtil.addTrashDeleteCriteriaChange(zuid, serviceName, sharedIndexName, deleteCriteria.toString());
			addToSearchTrashTable(serviceName, sharedIndexName, System.currentTimeMillis(), 4);
		}
		else
		{
			handleIndexData(serviceName, sharedIndexName, 2, false);
			if(SearchGridUtil.isDREnabled)
			{
				handleIndexData(serviceName, sharedIndexName, 3, false);
			}
		}
	}
}
