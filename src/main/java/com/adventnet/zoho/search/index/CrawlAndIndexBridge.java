/*
 * Removes documents matched by a delete criterion from a search index and, where documents are
 * backed by files, from the distributed file store (DFS) and its block-id tables.
 * handleDeleteChangeWithCriteria picks one of three paths: index-only deletion, deletion of a
 * whole sub-directory followed by index deletion, or a search for matching results. In the third
 * path the results are grouped by DFS block id, their files are removed in batched parallel
 * callables, and then their index entries are removed. Large result sets are handled in rounds
 * under an index-operation lock, and the delta-index variant repeats count, fetch and delete
 * rounds until the count reaches zero. Index deletions go out as a one-element batch of change
 * objects to a sharded or non-sharded index writer, chosen by client type.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.ZSSearchUtil;
import com.adventnet.zoho.search.bean.CrawlAndIndexBean;
import com.adventnet.zoho.search.bean.IndexBean;
import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.core.thread.ZSThreadPool;
import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.index.deltaindex.DeltaIndexCleanupUtil;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.results.ResultObject;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.util.DFSFileStoreUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.FieldUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.SearchDFSConstants;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.vector.VectorizerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Concrete subclasses supply getDocumentIdList, which names the change-object key that carries the
 * comma-separated doc ids, and the criteria-based deleteFromIndexBasedOnCriteria used by the
 * non-delta paths.
 */
public abstract class CrawlAndIndexBridge extends CrawlAndIndex
    implements CrawlAndIndexBean {
  
  private static final Logger LOGGER = Logger.getLogger( CrawlAndIndexBridge.class.getName() );
  
  /**
   * Shared pool on which invokeCallableList runs every batch of ParallelDeleteFileExecutorCallable
   * instances.
   */
  private static ZSThreadPool  threadExecutors  = ExecutorsManager.subscribe("CrawlAndIndexBridge");
  /**
   * These four limits are read from configuration once, when the class loads, so later
   * configuration changes do not reach them. The per-DFS-call file cap is combined with
   * dfsblockid-max-delete-limit. The results threshold decides between single-pass and locked
   * multi-round deletion. The timeout is in seconds. The blocks-per-invoke value must be positive,
   * because deleteDocListFromDFS takes a count modulo it.
   */
  public static int noOfFilesToDeleteOnCriteriaPerDFSCall = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.noOfFilesToDeleteOnCriteriaPerDFSCall, "500"));
  public static int noOfSearchResultsToFetchOnDeleteCriteriaPerSearchCall = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.noOfSearchResultsToFetchOnDeleteCriteriaPerSearchCall, "50000"));
  public static int dfsCallThreadTimeOutValue = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.dfsCallThreadTimeOutValue, "1000"));
  public static int noOfBlocksToDeleteOnCriteriaPerInvoke = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.noOfBlocksToDeleteOnCriteriaPerInvoke, "5"));


  public CrawlAndIndexBridge() {
  }


  /**
   * Does nothing when the per-service flag handle-delete-criteria-change-at-crawl-stage-<service>
   * is false; the flag defaults to true. CHANGE_DATA is parsed as JSON before the try block, so a
   * malformed value throws without the SEVERE log below. Only failures from criteria building
   * onward are logged and then rethrown unchanged.
   */
  @Override
  public void handleDeleteChangeWithCriteria(String serviceName, String storeName, HashMap valueMap) throws Exception {
    boolean handleDeleteCriteriaAtCrawlStage = Boolean.parseBoolean(SearchGridUtil.getConfValue("handle-delete-criteria-change-at-crawl-stage-" + serviceName, "true"));
    if (handleDeleteCriteriaAtCrawlStage) {
      boolean docsImplservice = SearchGridUtil.isDocsPushModelBasedService(serviceName);
      String changeDataString = "" + valueMap.get("CHANGE_DATA");
      JSONObject changeDataObject = new JSONObject(changeDataString);
      String dfsSubDir = SearchGridUtil.getSubDir(serviceName, valueMap);
      String moduleId = getModuleId(serviceName, valueMap);
      boolean isBlockDirDelete = SearchGridUtil.isBlockDirDelete(serviceName, changeDataObject, valueMap);
      boolean isFileInvolvedServiceModule = IndexUtil.isFileInvolvedServiceModule(serviceName, moduleId, storeName);
      try {
      String searchCriteriaToDelete = getSearchCriteriaToDelete(docsImplservice, valueMap, serviceName, storeName, moduleId, changeDataObject);
      // Modules without file content have nothing in DFS, so only the index entries are removed.
      if (!isFileInvolvedServiceModule) {
        LOGGER.log(Level.FINER,"DELETEONCRITERIA : isFileInvolvedServiceModule  ::: ");
        deleteFromIndexBasedOnCriteria(serviceName, storeName, valueMap, searchCriteriaToDelete);
      }
      else if ((isBlockDirDelete) && (dfsSubDir != null)) {
        deleteDocDirectoryFromDFS(serviceName, storeName, dfsSubDir);
        deleteFromIndexBasedOnCriteria(serviceName, storeName, valueMap, searchCriteriaToDelete);
      }

      else {
        // Otherwise the matching results are looked up so their DFS files can be deleted file by
        // file before the index entries.
        deleteIndexAndDocListFromDFS(serviceName, storeName, dfsSubDir, moduleId, valueMap, searchCriteriaToDelete);
      }
      }
      catch (Exception e) {
        String message = " DELETEONCRITERIA : Exception in delete change With Criteria.  ServiceName = " + serviceName + " StoreName = " + storeName;
        LOGGER.log(Level.SEVERE, message + " . " + e.getMessage(), e);
        throw e;
      }
    }
  }


  /**
   * Only non-docs services with CHANGE_TYPE 22 get a primary-key based criterion. All other cases,
   * including every docs push-model service, use the general criterion. CHANGE_TYPE is read only
   * for non-docs services; a missing value becomes the text "null", which makes parseInt throw
   * NumberFormatException.
   */
  protected String getSearchCriteriaToDelete(boolean docsImplService, HashMap valueMap, String serviceName, String storeName, String moduleId, JSONObject changeDataObject) throws Exception {
    String searchCriteriaToDelete;
    if (!docsImplService) {
      int changeType = Integer.parseInt("" + valueMap.get("CHANGE_TYPE"));
      if (changeType == 22) {
        searchCriteriaToDelete = IndexEngineUtil.formPKBasedDeleteCriteriaJson(serviceName, storeName, changeDataObject, moduleId, null);
      }
      else {
        searchCriteriaToDelete = IndexEngineUtil.formDeleteCriteriaJson(serviceName, storeName, changeDataObject, moduleId, null);
      }
    }
    else {
      searchCriteriaToDelete = IndexEngineUtil.formDeleteCriteriaJson(serviceName, storeName, changeDataObject, moduleId, null);
    }
    return searchCriteriaToDelete;
  }

  /**
   * Returns the key under which the comma-separated doc-id list is stored in the change built by
   * the doc-id-list deletion.
   */
  public abstract String getDocumentIdList();

  /**
   * Deletes index entries by the criterion itself; it runs after DFS cleanup and on the index-only
   * paths.
   */
  public abstract void deleteFromIndexBasedOnCriteria(String serviceName, String storeName, HashMap valueMap, String searchCriteriaToDelete) throws Exception;

  /**
   * The match count uses MODULE_ID from valueMap, not the moduleId argument. Up to
   * noOfSearchResultsToFetchOnDeleteCriteriaPerSearchCall matches (default 50000) are handled in
   * one pass; above that, deletion runs in rounds while the service's index-operation lock is
   * held. With the default, 40000 matches go straight to the single pass and 120000 take the
   * locked path.
   */
  protected void deleteIndexAndDocListFromDFS(String serviceName, String storeName, String subDir, String moduleId, HashMap valueMap, String searchCriteriaToDelete) throws Exception {
    int size = ZSSearchUtil.getNoOfResultsFromIndex(searchCriteriaToDelete, storeName, serviceName, "" + valueMap.get("MODULE_ID"));
    LOGGER.log(Level.FINER," DELETEONCRITERIA : size ::::::>>>>>>>>> "+size);
    if (size <= noOfSearchResultsToFetchOnDeleteCriteriaPerSearchCall) {
      deleteIndexAndDocListFromDFS(serviceName, storeName, subDir, valueMap, searchCriteriaToDelete, size);
    } else {
      IndexBean indexBeanForGetScope = (IndexBean)BeanUtil.lookup("IndexBean", "searchdb");
      String scopeName = indexBeanForGetScope.getScopeForLock(serviceName, storeName);
      String indexOpLockTableName = SearchGridUtil.getIndexOperationsLockTableName(serviceName);
      String indexOpLockRedisTableName = SearchGridUtil.getIndexOperationsRedisLockTableName(serviceName, scopeName);
      boolean flag = IndexOperationLock.insertLock(serviceName, scopeName, indexOpLockTableName, indexOpLockRedisTableName, storeName);
      // A failed lock attempt throws before the try, so removeLock runs only for a lock this call
      // inserted.
      if (!flag) {
        throw new FSException("Lock not obtained for delete based on criteria. ErrorCode::53");
      }
      try {
        deleteIndexAndDocList(serviceName, storeName, subDir, moduleId, searchCriteriaToDelete, valueMap);
      } finally {
        IndexOperationLock.removeLock(serviceName, indexOpLockTableName, indexOpLockRedisTableName, storeName);
      }
    }
  }


  /**
   * Repeats rounds while the criterion still matches documents. Each round fetches up to the
   * configured number of results, deletes their DFS files grouped by block, then deletes those doc
   * ids from the index, so the next count reflects what is left. Once the count fits
   * SearchGridConstants.noOfResultsOnDeleteCriteriaPerSearchCall, the single-pass method finishes
   * the remainder, including the criteria-based index delete, and the method returns. With 50000
   * for both limits, 120000 matches take two full rounds, then 20000 finish in the single pass.
   */
  protected void deleteIndexAndDocList(String serviceName, String storeName, String subDir, String moduleId, String searchCriteriaToDelete, HashMap valueMap)
      throws Exception {
    try {
      int noOfResultsToFetch=0;
      int size=0;
      while((size = ZSSearchUtil.getNoOfResultsFromIndex(searchCriteriaToDelete, storeName, serviceName, ""
              + valueMap.get("MODULE_ID")))>0)
      {
        LOGGER.log(Level.INFO,"  DELETEONCRITERIA : size ::::::>>>>>>>>> "+size);
        LOGGER.log(Level.FINER,"  DELETEONCRITERIA : noOfSearchResultsToFetchOnDeleteCriteriaPerSearchCall ::::::>>>>>>>>> "
                + SearchGridConstants.noOfResultsOnDeleteCriteriaPerSearchCall);
        if (size <= SearchGridConstants.noOfResultsOnDeleteCriteriaPerSearchCall)
        {
          deleteIndexAndDocListFromDFS(serviceName, storeName, subDir,valueMap,searchCriteriaToDelete, size);
          return;
        }
        else      {
          // The fetch size is re-read from configuration in every round.
          noOfResultsToFetch = Integer.parseInt(SearchGridUtil.getConfValue(
            "no-of-results-on-delete-criteria-per-search-call", "50000"));
        }
        LOGGER.log(Level.FINER," DELETEONCRITERIA : noOfResultsToFetch ::::::>>>>>>>>> "+noOfResultsToFetch);
        List searchResultList = ZSSearchUtil.refreshSearcherCacheAndGetSearchResultsForCriteria(serviceName, storeName, searchCriteriaToDelete, noOfResultsToFetch);
        LOGGER.log(Level.INFO," DELETEONCRITERIA : searchResultList.size ::::::>>>>>>>>> {0}",new Object[]{searchResultList.size()});

        // Results without a usable block id are left out of this map, but they still reach the
        // index delete below through getDocIdFromResultList.
        HashMap dfsBlockIdVsFileListMap = getDFSBlockIdVsFileListMapFromResultList(searchResultList);

        if (!dfsBlockIdVsFileListMap.isEmpty()) {
          deleteDocListFromDFS(serviceName, storeName, subDir, dfsBlockIdVsFileListMap);
        }
        ArrayList fileList = getDocIdFromResultList(searchResultList);
        long startTime = System.currentTimeMillis();
        // Uses the doc-id-list overload with client type 2, not the abstract criteria method.
        deleteFromIndexBasedOnCriteria(serviceName, storeName, moduleId, fileList);
        LOGGER.log(Level.INFO," DELETEONCRITERIA :  timetaken for deleteFromIndexBasedOnCriteria for size "+noOfResultsToFetch+" :::  "+(System.currentTimeMillis() - startTime));
      }
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, " DELETEONCRITERIA : Error in  deleteDocListFromDFS for service : {0}  Exception  : {1}", new Object[]{serviceName, e});
      throw e;
    }

  }

/**
 * Delta-index variant. DeltaIndexCleanupUtil.checkAndExcludeChunkDocsInCriteria first narrows the
 * criterion. Count, fetch and delete rounds then run until the narrowed criterion matches nothing,
 * and each round passes the client type down so DFS files are touched only for client type 2. When
 * chunking is enabled for the store, one criteria delete with the original, un-narrowed criterion
 * follows, sent as a single change rather than fetched result by result. Errors are logged with
 * full context and rethrown.
 */
@Override
  public void deleteFromDeltaIndexBasedOnCriteria(String serviceName, String storeName, String moduleId, String searchCriteriaToDelete, int clientType)
      throws Exception
  {
    try
    {
      // The fetch size is read once per call here, unlike the per-round read in
      // deleteIndexAndDocList.
      int noOfResultsToFetch = Integer.parseInt(SearchGridUtil.getConfValue("no-of-results-on-delete-criteria-per-search-call", "50000"));
      String searchCriteriaToDeleteForCommonDFSFiles = DeltaIndexCleanupUtil.checkAndExcludeChunkDocsInCriteria(serviceName, storeName,
              searchCriteriaToDelete);
      int size = 0;
      while ((size = ZSSearchUtil.getNoOfResultsFromIndex(searchCriteriaToDeleteForCommonDFSFiles, storeName, serviceName, moduleId, true)) > 0) {
        LOGGER.log(Level.INFO,
                "deleteFromDeltaIndexBasedOnCriteria for storename: {0} service : {1} module : {2} searchCriteriaToDeleteForCommonDFSFiles : {3} client : {4} size : {5} noOfResultsToFetch : {6}",
                new Object[] { storeName, serviceName, moduleId, searchCriteriaToDeleteForCommonDFSFiles, clientType, size, noOfResultsToFetch });
        // delete index from common Files
        
        List searchResultList = ZSSearchUtil.refreshSearcherCacheAndGetSearchResultsForCriteria(serviceName, storeName,
                searchCriteriaToDeleteForCommonDFSFiles, noOfResultsToFetch, moduleId);
        LOGGER.log(Level.INFO,
                "deleteFromDeltaIndexBasedOnCriteria for storename: {0} service : {1} module : {2} searchCriteriaToDeleteForCommonDFSFiles : {3} client : {4} searchResultList.size : {5}",
                new Object[] { storeName, serviceName, moduleId, searchCriteriaToDeleteForCommonDFSFiles, clientType, searchResultList.size() });

        HashMap dfsBlockIdVsFileListMap = getDFSBlockIdVsFileListMapFromResultList(searchResultList);

        long startTime = System.currentTimeMillis();
        deleteCommonAndIndexFiles(serviceName, storeName, moduleId, dfsBlockIdVsFileListMap, searchResultList, clientType);
        LOGGER.log(Level.INFO,
                "deleteFromDeltaIndexBasedOnCriteria for storename: {0} service : {1} module : {2} searchCriteriaToDeleteForCommonDFSFiles : {3} client : {4} timetaken for deleteFromDeltaIndexBasedOnCriteria for size {5} :: {6}",
                new Object[] { storeName, serviceName, moduleId, searchCriteriaToDeleteForCommonDFSFiles, clientType, noOfResultsToFetch,
                       (System.currentTimeMillis() - startTime) });
      }
      if (VectorizerUtil.isChunkingEnabled(serviceName, storeName)) {
        LOGGER.log(Level.INFO, "Deleting chunk docs for storename: {0} service : {1} module : {2} searchCriteriaToDelete : {3} client : {4}",
            new Object[] { storeName, serviceName, moduleId, searchCriteriaToDelete, clientType });
        deleteFromIndexBasedOnCriteria(serviceName, storeName, moduleId, searchCriteriaToDelete, clientType);
        LOGGER.log(Level.INFO, "Deleted chunk docs for storename: {0} service : {1} module : {2} searchCriteriaToDelete : {3} client : {4}",
            new Object[] { storeName, serviceName, moduleId, searchCriteriaToDelete, clientType });

      }
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE,
              "deleteFromDeltaIndexBasedOnCriteria : Error in  deleteFromDeltaIndexBasedOnCriteria for storename: {0} service : {1} module : {2} searchCriteriaToDelete : {3} client : {4} Exception  : {5}",
              new Object[] { storeName, serviceName, moduleId, searchCriteriaToDelete, clientType, e });
      throw e;
    }
  }
    /**
     * subDir stays null unless the service is configured to keep common DFS files under a
     * sub-directory. In that case it is derived from a map holding the store name under the
     * upper-cased configured store-name key, plus SERVICE_NAME and MODULE_ID.
     */
    private void deleteCommonAndIndexFiles(String serviceName, String storeName, String moduleId, HashMap dfsBlockIdVsFileListMap,
            List searchResultList, int clientType) throws Exception
    {
        String subDir = null;
        if (IndexConfigManager.isSubDirForCommonDFSFiles(serviceName)) {
            String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
            HashMap valueMap = new HashMap()
            {
                {
                     put(storeNameKey.toUpperCase(), storeName);
                     put("SERVICE_NAME", serviceName);
                     put("MODULE_ID", moduleId);
               }
            };
            subDir = SearchGridUtil.getSubDir(serviceName, valueMap);
        }
        // DFS files are removed only for client type 2
        if (!dfsBlockIdVsFileListMap.isEmpty() && clientType == 2)
        {
                deleteDocListFromDFS(serviceName, storeName, subDir, dfsBlockIdVsFileListMap);
         }
        // Index entries are deleted for every client type, after any DFS deletion.
        ArrayList fileList = getDocIdFromResultList(searchResultList);
        deleteFromIndexBasedOnCriteria( serviceName,  storeName,  moduleId,  fileList,  clientType);
    }
    
    /**
     * Sends the criterion itself to the index writer instead of a list of doc ids. The criterion
     * and the numeric field map go under criteria.delete_criteria and criteria.nf, and the
     * primary-key field named by the uniqueKeyInIndex config gets the value "-1". The change is
     * wrapped with change id -1 and chunk operation type 3 under the DELETE_ON_CRITERIA method
     * key.
     */
    private void deleteFromIndexBasedOnCriteria(String serviceName, String storeName, String moduleId, String searchCriteriaToDelete,
            int clientType) throws Exception
    {
      ArrayList moduleList = new ArrayList();
        moduleList.add(moduleId);
        JSONObject changeObject = new JSONObject();
        JSONObject deleteCriteriaObj = new JSONObject();
        deleteCriteriaObj.put("delete_criteria", searchCriteriaToDelete);
        deleteCriteriaObj.put("nf", FieldUtil.getNumericFieldMap(serviceName, storeName, moduleId));
        changeObject.put("criteria", deleteCriteriaObj);
        changeObject.put("service", serviceName);
        changeObject.put("store_name", storeName);
        changeObject.put("module_id", moduleId);
        String uniqueKeyInIndex = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex);
        changeObject.put("pk_field", uniqueKeyInIndex);
        changeObject.put(uniqueKeyInIndex, "-1");
        int methKey = SearchGridUtil.getMethodKey(SearchDFSConstants.CHUNK_OP_TYPE.DELETE_ON_CRITERIA);
        JSONArray batchJson = new JSONArray();
        batchJson.put(IndexEngineUtil.getChangeObjectWrapper(-1L, changeObject, 3, methKey));
         
      // Client type 2 uses ZSIndexUtil or DFSIndexUtil, and any other client type uses
      // DRZSIndexUtil or DRDFSIndexUtil. Whether the store is sharded picks between the two writer
      // methods.
      if (IndexShardUtil.isShardEnabled(storeName, serviceName, clientType)) {
          ZSIndexUtil zsIndexUtil =  clientType == 2 ? new ZSIndexUtil() : new DRZSIndexUtil();
        zsIndexUtil.writeBulkIndexForShardedAccount(serviceName, storeName, batchJson);
      } else {
          DFSIndexUtil dfsIndexUtil = clientType == 2 ? new DFSIndexUtil() : new DRDFSIndexUtil();
        dfsIndexUtil.writeBulkIndexForNonShardedAccount(serviceName, storeName, batchJson, new ArrayList());
      }
  }


  /**
   * Single-pass deletion. When size is positive, up to size results are fetched and their DFS
   * files are removed per block; then the abstract criteria-based delete clears the index entries.
   * With size 0 the DFS step is skipped, but the index delete still runs. Exceptions are logged
   * and rethrown.
   */
  protected void deleteIndexAndDocListFromDFS(String serviceName, String storeName, String subDir, HashMap valueMap, String searchCriteriaToDelete, int size) throws Exception {
    try {
      if (size > 0) {
        LOGGER.log(Level.FINER," DELETEONCRITERIA : noOfResultsToFetch ::::::>>>>>>>>> "+size);
        List searchResultList = ZSSearchUtil.getSearchResultListForCriteria(serviceName, storeName, searchCriteriaToDelete, size);
        LOGGER.log(Level.FINER," DELETEONCRITERIA : searchResultList.size ::::::>>>>>>>>> "+searchResultList.size());
        
        HashMap dfsBlockIdVsFileListMap = getDFSBlockIdVsFileListMapFromResultList(searchResultList);
        
        if (!dfsBlockIdVsFileListMap.isEmpty()) {
        long startTime = System.currentTimeMillis();
        deleteDocListFromDFS(serviceName, storeName, subDir, dfsBlockIdVsFileListMap);
        LOGGER.log(Level.INFO," DELETEONCRITERIA : timetaken for deleting files for size "+size+" :::  "+(System.currentTimeMillis() - startTime));
        }
      }
      deleteFromIndexBasedOnCriteria(serviceName, storeName, valueMap, searchCriteriaToDelete);
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, " DELETEONCRITERIA : Error in  deleteDocListFromDFS for service : {0}  Exception  : {1}", new Object[]{serviceName, e});
      throw e;
    }
  }


  /**
   * Drains the block-to-files map in passes. The offset i is shared by all blocks and grows by the
   * per-call limit each pass. A block whose whole list fits the limit is sent whole and dropped; a
   * block whose remaining tail fits is sent from i to the end and dropped; any other block sends
   * the slice [i, i+limit) and stays. With limit 500, block A of 1200 files and block B of 300:
   * pass one sends A 0-499 and all of B, pass two sends A 500-999, and pass three sends A
   * 1000-1199, leaving the map empty.
   */
  private void deleteDocListFromDFS(String serviceName, String storeName, String subDir, HashMap dfsBlockIdVsFileListMap) throws Exception {
    List callableList = new ArrayList();
    int i = 0;
    while (!dfsBlockIdVsFileListMap.isEmpty()) {
      int count = 0;
      Iterator modifiedDFSBlockIdItr = dfsBlockIdVsFileListMap.keySet().iterator();
      // The limit is the smaller of the static per-call value and dfsblockid-max-delete-limit
      // (default 500), re-read on every pass.
      int perBatchMaxDeleteLimit = Math.min(noOfFilesToDeleteOnCriteriaPerDFSCall, Integer.parseInt(SearchGridUtil.getConfValue("dfsblockid-max-delete-limit", "500")));
      LOGGER.log(Level.INFO, " DELETEONCRITERIA : dfsBlockIdVsFileListMap.size() {0} :: serviceName {1} :: storeName {2} :: subDir {3} :: deleteLimit {4}", new Object[] { dfsBlockIdVsFileListMap.size(), serviceName, storeName, subDir, perBatchMaxDeleteLimit });
      while (modifiedDFSBlockIdItr.hasNext()) {
        count++;
        String dfsBlockId = (String)modifiedDFSBlockIdItr.next();
        ArrayList fileListToDFSPerCall = null;
        ArrayList fileListPerBlock = (ArrayList)dfsBlockIdVsFileListMap.get(dfsBlockId);
        if (fileListPerBlock.size() <= perBatchMaxDeleteLimit) {
          fileListToDFSPerCall = fileListPerBlock;
          modifiedDFSBlockIdItr.remove();
        } else if (fileListPerBlock.size() <= i + perBatchMaxDeleteLimit) {
          fileListToDFSPerCall = new ArrayList(fileListPerBlock.subList(i, fileListPerBlock.size()));
          modifiedDFSBlockIdItr.remove();
        } else {
          fileListToDFSPerCall = new ArrayList(fileListPerBlock.subList(i, i + perBatchMaxDeleteLimit));
        }
        LOGGER.log(Level.FINER, " DELETEONCRITERIA : forming Callable dfsBlockId {0} , fileListToDFSPerCall.size {1}", new Object[] { dfsBlockId, Integer.valueOf(fileListToDFSPerCall.size()) });

        // The callable only holds the slice here; the DFS delete runs later in invokeCallableList.
        // So the block-id table rows below are deleted before the matching files.
        Callable call = new ParallelDeleteFileExecutorCallable(serviceName, storeName, subDir, fileListToDFSPerCall, dfsBlockId);
 
        callableList.add(call);

        if(!fileListToDFSPerCall.isEmpty()) {
          long startTimeForDB = System.currentTimeMillis();
          ArrayList pkidList = new ArrayList();          
          // getPkId turns each file name into a primary key, which requires at least two
          // underscores in the name.
          for (int j =0;j<fileListToDFSPerCall.size(); j++) {
            String pkid = getPkId((String)fileListToDFSPerCall.get(j));
            pkidList.add(pkid);
          }          
          DFSFileStoreUtil.deleteBulkPKIDSFromDB(getDFSBlockIDStoreTableName(), serviceName, storeName, dfsBlockId, pkidList);          
          LOGGER.log(Level.INFO, " DELETEONCRITERIA : time taken for deleting SubDir from DB::: {0}", new Object[] { Long.valueOf(System.currentTimeMillis() - startTimeForDB) });
        }
        
        // Callables are flushed every noOfBlocksToDeleteOnCriteriaPerInvoke blocks and at the last
        // block of a pass. With the default 5 and seven blocks in a pass, invocation happens after
        // the fifth and after the seventh. count restarts at zero each pass, and each invocation
        // clears the shared callableList.
        if ((count % noOfBlocksToDeleteOnCriteriaPerInvoke != 0) && (modifiedDFSBlockIdItr.hasNext()) ) continue;
        invokeCallableList(callableList);
      }
      i += perBatchMaxDeleteLimit;
    }
  }


  /**
   * Runs the batch with a timeout of dfsCallThreadTimeOutValue seconds, then checks each future in
   * order. The first failing future's exception is logged and rethrown, which ends the whole
   * deletion and leaves the list uncleared. The list is cleared only after every future succeeds,
   * ready for the next batch.
   */
  private void invokeCallableList(List callableList) throws Exception {
    long startTimeForInvokingCallable = System.currentTimeMillis();
    List futureList = threadExecutors.invokeAll(callableList, dfsCallThreadTimeOutValue, TimeUnit.SECONDS);
    Future future = null;
    for(int k = 0; k < futureList.size();) {
      future = (Future)futureList.get(k);
      try {
        future.get();
        k++;
      } catch (Exception ex) {
        LOGGER.log(Level.SEVERE, " DELETEONCRITERIA : Exception in getting future :  ", ex);
        throw ex;
      }
    }

    LOGGER.log(Level.INFO, " DELETEONCRITERIA : time taken for DELETE from DFS {0}", new Object[] { Long.valueOf(System.currentTimeMillis() - startTimeForInvokingCallable) });
    callableList.clear();
  }


  /**
   * Removes a whole DFS sub-directory through the common DFS client, then its block-id rows. When
   * cached file fields are enabled for the service, it also removes the rows in
   * DFSCachedFileBlockIDStore. A suffix equal to the DFS_SERVICE_NAME system property is refused
   * with an exception, and nothing is deleted.
   */
  private void deleteDocDirectoryFromDFS(String serviceName, String storeName, String dfsSubDir) throws Exception {
    String dfsDirectorySuffix = DFSPathUtil.getDFSDirectorySuffix(serviceName, dfsSubDir);
    String dfsServiceName = SearchGridUtil.getSearchSystemProperty("DFS_SERVICE_NAME");
    if (!dfsDirectorySuffix.equals(dfsServiceName)) {
      DFSUtil.deleteDFSDirectory(ZSComponent.getFSClientTypeManager().getCommonDFSClient(storeName), serviceName, storeName, dfsDirectorySuffix, false);
      DFSFileStoreUtil.deleteDFSBlockIdFromDB(getDFSBlockIDStoreTableName(), serviceName, storeName, dfsSubDir);
      if(IndexConfigManager.isCachedFileFieldEnabled(serviceName)) {
          DFSFileStoreUtil.deleteDFSBlockIdFromDB("DFSCachedFileBlockIDStore", serviceName, storeName, dfsSubDir);
        }
    }
    else {
      throw new Exception(" DELETEONCRITERIA : DELETESUBDIRECTORY : Exception in  deleteDocDirectoryFromDFS ,  dfsServiceNameWithSubDir : " + dfsDirectorySuffix + " equals dfsServiceName : " + dfsServiceName);
    }
  }


  /**
   * Groups results by DFS block id, mapping each id to file names of the form "search_" plus the
   * doc id, in result order. The block id comes from the old field key when present, else the new
   * one; the doc id comes from the old key, the new key, or fs.id, in that order. Results whose
   * block id is null, blank or the text "null" in any case are skipped. For example, results (b1,
   * 7), (b1, 9) and (null, 4) give {b1: [search_7, search_9]}.
   */
  private HashMap getDFSBlockIdVsFileListMapFromResultList(List searchResultList) throws Exception {
    HashMap dfsBlockIdVsFileListMap = new HashMap();
    ArrayList fileFromResList = new ArrayList();
    String resObjDocId = "";
    
    for (int i = 0; i < searchResultList.size(); i++) {
      ResultObject resObject = (ResultObject)searchResultList.get(i);
      String resObjBlockId;
      if (resObject.containsKey(LuceneIndexConstants.Field.DFS_BLOCK_ID.oldKey))
        resObjBlockId = resObject.getValue(LuceneIndexConstants.Field.DFS_BLOCK_ID.oldKey);
      else {
        resObjBlockId = resObject.getValue(LuceneIndexConstants.Field.DFS_BLOCK_ID.newKey);
      }
      if (resObject.containsKey(LuceneIndexConstants.Field.LD_ID.oldKey))
        resObjDocId = resObject.getValue(LuceneIndexConstants.Field.LD_ID.oldKey);
      else if (resObject.containsKey(LuceneIndexConstants.Field.LD_ID.newKey))
        resObjDocId = resObject.getValue(LuceneIndexConstants.Field.LD_ID.newKey);
      else {
          resObjDocId = resObject.getValue("fs.id");
        }
      String fileFromRes = "search_" + resObjDocId;
      if (resObjBlockId != null && !"".equals(resObjBlockId.trim()) && !"null".equalsIgnoreCase(resObjBlockId))
      {
              if (dfsBlockIdVsFileListMap.containsKey(resObjBlockId)) {
              fileFromResList = (ArrayList)dfsBlockIdVsFileListMap.get(resObjBlockId);
              fileFromResList.add(fileFromRes);
        }
        else {
          fileFromResList = new ArrayList();
          fileFromResList.add(fileFromRes);
          dfsBlockIdVsFileListMap.put(resObjBlockId, fileFromResList);
        }
      }
    }

    return dfsBlockIdVsFileListMap;
  }

  /**
   * Uses the same doc-id lookup order as the block map but ignores block ids, so results without a
   * block are kept. Entries whose doc id is null, blank or "null" are dropped; doc ids 7, null and
   * 4 give [search_7, search_4].
   */
  private ArrayList getDocIdFromResultList(List searchResultList) throws Exception {
      String resObjDocId = "";
      ArrayList fileFromResList = new ArrayList();
      for (int i = 0; i < searchResultList.size(); i++) {
          ResultObject resObject = (ResultObject)searchResultList.get(i);
          if (resObject.containsKey(LuceneIndexConstants.Field.LD_ID.oldKey))
              resObjDocId = resObject.getValue(LuceneIndexConstants.Field.LD_ID.oldKey);
          else if (resObject.containsKey(LuceneIndexConstants.Field.LD_ID.newKey))
              resObjDocId = resObject.getValue(LuceneIndexConstants.Field.LD_ID.newKey);
          else
              resObjDocId = resObject.getValue("fs.id");
          String fileFromRes = "search_" + resObjDocId;
          if (resObjDocId != null && !"".equals(resObjDocId.trim()) && !"null".equalsIgnoreCase(resObjDocId)) {
              fileFromResList.add(fileFromRes);
          }
      }
      return fileFromResList;
  }

  
  /**
   * Returns the third underscore-separated token of the file name: "search_a_b" gives "b" and
   * "search_a_b_c" also gives "b". A name with fewer than two underscores throws
   * ArrayIndexOutOfBoundsException.
   */
  protected String getPkId(String fileId){
    return fileId.split("_")[2];
  }
  
  
  /**
   * Defaults the client type to 2.
   */
  protected void deleteFromIndexBasedOnCriteria(String serviceName, String storeName, String moduleId, ArrayList fileListPerBlock) throws Exception {
      deleteFromIndexBasedOnCriteria(serviceName, storeName, moduleId, fileListPerBlock, 2);
  }
  
  /**
   * Sends one change whose data blob lists the doc ids as a comma-separated string under the key
   * from getDocumentIdList. The module id goes under the old- or new-model module field, chosen by
   * the service's field model. The change is built directly with CHANGE_ID "-1", CHUNK_OP_TYPE 3
   * and the DELETE_ON_CRITERIA method key, and the writer is chosen by sharding and client type as
   * in the criteria overload. An empty list yields an empty string.
   */
  protected void deleteFromIndexBasedOnCriteria(String serviceName, String storeName, String moduleId, ArrayList fileListPerBlock,
      int clientType)
      throws Exception {
    String moduleField = LuceneIndexConstants.get(LuceneIndexConstants.Field.MODULE_ID, IndexConfigManager.isNewFieldModel(serviceName));
    JSONObject changeObject = new JSONObject();
    changeObject.put("service", serviceName);
    changeObject.put("pk_field", IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex));
    changeObject.put("store_name", storeName);
    changeObject.put(moduleField, moduleId);
    String fileListPerBlockStr = getAsCSV(fileListPerBlock);
    changeObject.put(getDocumentIdList(), fileListPerBlockStr);
    int methKey = SearchGridUtil.getMethodKey(SearchDFSConstants.CHUNK_OP_TYPE.DELETE_ON_CRITERIA);
    JSONObject change = new JSONObject();
    change.put("CHANGE_ID", "-1");
    change.put("CHUNK_OP_TYPE", 3);
    change.put("CHANGE_DATA_BLOB", changeObject);
    change.put("METHKEY", methKey);
    JSONArray batchJson = new JSONArray();
    batchJson.put(change);
    if (IndexShardUtil.isShardEnabled(storeName, serviceName, clientType)) {
        ZSIndexUtil zsIndexUtil = clientType == 2 ? new ZSIndexUtil() : new DRZSIndexUtil();
        zsIndexUtil.writeBulkIndexForShardedAccount(serviceName, storeName, batchJson);
    } else {
        DFSIndexUtil dfsIndexUtil = clientType == 2 ? new DFSIndexUtil() : new DRDFSIndexUtil();
        dfsIndexUtil.writeBulkIndexForNonShardedAccount(serviceName, storeName, batchJson, new ArrayList());
    }
  }

  
  /**
   * Joins elements with commas and no escaping: null or empty input gives "", and ["a", "b"] gives
   * "a,b".
   */
  protected static String getAsCSV(ArrayList list) {
    String str = "";

    if ((list != null) && (list.size() > 0)) {
      for (int i = 0; i < list.size(); i++) {
        if (i == 0)
          str = "" + list.get(i);
        else {
          str = str + "," + list.get(i);
        }
      }
    }

    return str;
  }

  /**
   * Performs one DFS delete of a file list within one block and returns null. Any exception from
   * the delete reaches the caller through its future.
   */
  private class ParallelDeleteFileExecutorCallable
    implements Callable
  {
    private String serviceName;
    private String storeName;
    private String subDir;
    private String blockId;
    private ArrayList fileList;

    ParallelDeleteFileExecutorCallable(String serviceName, String storeName, String subDir, ArrayList fileList, String blockId)
    {
      this.serviceName = serviceName;
      this.storeName = storeName;
      this.subDir = subDir;
      this.blockId = blockId;
      this.fileList = fileList;
    }
    
    @Override
    public Void call() throws Exception{
      FSClient dfsClient = null;
      LOGGER.log(Level.FINER," DELETEONCRITERIA : deleting filelist from dfs ");
      try
      {
        // A client is obtained per call for this block and sub-directory and is closed in the
        // finally block.
        dfsClient = DFSUtil.getFSClient(storeName, serviceName, blockId, subDir);

        // With a null client, list or block id, the deletion is skipped after a SEVERE log, and
        // the task still completes normally.
        if ((dfsClient == null) || (this.fileList == null) || (this.blockId == null))
        {
          LOGGER.log(Level.SEVERE, " DELETEONCRITERIA : null values in deleting filelist :: dfsClient {0} , fileList {1} ,  blockId {2} . ", new Object[] { dfsClient, this.fileList, this.blockId });
          return null;
        }
        long start = System.currentTimeMillis();
        dfsClient.delete(this.fileList, this.blockId, true);
        LOGGER.log(Level.FINER," DELETEONCRITERIA : deleting filelist size: "+this.fileList.size()+" , time taken ::"+(System.currentTimeMillis() - start));

      }
      finally
      {
        // A failure while closing is only logged, so it never replaces the outcome of the delete.
        try {
          if (dfsClient != null) {
            dfsClient.close();
          }
        }
        catch (Exception e) {
          LOGGER.log(Level.SEVERE, "Exception while return dfs client ", e);
        }
      }
      return null;
    }
  }
}
