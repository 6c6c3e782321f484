/*
 * Deletes the common DFS files of documents that match a delete-criteria change.
 * deleteCommonDFSFiles reads the criteria from the change wrapper and takes one of two routes. It
 * either drops a whole DFS sub-directory with its block-id rows, or it searches the index for
 * matching documents. In the second route it groups their file names by DFS block id and deletes
 * them block by block in capped chunks, removing the matching primary-key rows after each chunk.
 * Small result sets are fetched in one search, while larger ones are paged by offset within each
 * index chunk. Any failure is logged, recorded in the client's retry lock table and rethrown.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.zoho.search.SearchQueryObject;
import com.adventnet.zoho.search.ZSSearchUtil;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.inverseindex.InverseIndexMigrationUtil;
import com.adventnet.zoho.search.migration.ValidateDocsCount;
import com.adventnet.zoho.search.results.ResultObject;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.util.DFSFileStoreUtil;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.SearchDataStatistics;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class DeleteOnCriteriaCommonDFSFilesHandler {
    private static final Logger LOGGER = Logger.getLogger(DeleteOnCriteriaCommonDFSFilesHandler.class.getName());

    /**
     * Requires changeObjectWrapper to hold CHANGE_DATA_BLOB.criteria.delete_criteria as a
     * non-empty string. If any level is missing, the exception thrown below is caught by this
     * method's own catch, so it is also logged and written to the lock table before it propagates.
     */
    public static void deleteCommonDFSFiles(String servicename, String storename, Long changeId, int clientId, JSONObject changeObjectWrapper) throws Exception {
        try {
            JSONObject changeDataBlob = changeObjectWrapper.has("CHANGE_DATA_BLOB") ? changeObjectWrapper.getJSONObject("CHANGE_DATA_BLOB") : null;
            JSONObject criteriaObj = (changeDataBlob != null && changeDataBlob.has("criteria")) ? changeDataBlob.getJSONObject("criteria") : null;
            String deleteQuery = (criteriaObj != null && criteriaObj.has("delete_criteria")) ? criteriaObj.getString("delete_criteria") : null;

            if (deleteQuery == null || deleteQuery.isEmpty()) {
                throw new Exception("Delete Criteria is null / empty");
            }
            // The sub-directory is worked out from the serialised change data blob, so the same
            // blob drives both the directory route and the per-document route.
            HashMap valueMap = new HashMap<>();
            valueMap.put("CHANGE_DATA", changeDataBlob.toString());
            String subDir = SearchGridUtil.getSubDir(servicename, valueMap);
            boolean isBlockDirDelete = SearchGridUtil.isBlockDirDelete(servicename, changeDataBlob, new HashMap<>());
            // The whole-directory route needs both the flag and a non-null sub-directory; if
            // either is absent, deletion falls through to the per-document search path.
            if (isBlockDirDelete && subDir != null) {
                deleteDocDirectoryFromDFS(servicename, storename, subDir);
                return;
            }

            // Filled by the parallel count below with the number of matches per index chunk; only
            // the batched path reads it.
            ConcurrentHashMap<BlockInfo,Integer> fileInfoVsSearchResCount = new ConcurrentHashMap<>();
            // The client type is 2 when the account is not enabled for inverse index and 3
            // otherwise; the same value picks the chunk list and the counting search.
            int clientType = !InverseIndexMigrationUtil.isAccountEnabledForInverseIndex(storename, servicename) ? 2 : 3;
            List<BlockInfo> fileInfoList = DFSUtil.getChunkList(clientType, storename, servicename);
            // resultCount is the total number of matches over all chunks in fileInfoList.
            int resultCount = ValidateDocsCount.getNoOfResultsFromIndexParallel(servicename, storename, deleteQuery, fileInfoList, null, clientType, true, fileInfoVsSearchResCount);
            int noOfSearchResultsToFetchOnDeleteCriteriaPerSearchCall = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.noOfSearchResultsToFetchOnDeleteCriteriaPerSearchCall, "200000"));
            // The threshold is read from config with a default of 200000. For example, 150000
            // matches (or exactly 200000) go through one search, while 250000 matches switch to
            // per-chunk offset paging.
            if (resultCount <= noOfSearchResultsToFetchOnDeleteCriteriaPerSearchCall) {
                deleteDocListFromDFSInSingleBatch(servicename, storename, subDir, deleteQuery, resultCount);
            } else {
                batchDeleteDocsFromDFS(servicename, storename, subDir, deleteQuery, resultCount, fileInfoVsSearchResCount);
            }            
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE,"Exception while deleting common dfs files for DELETE_CRITERIA_CHANGE for storeName {0} service {1} {2}", new Object[]{storename, servicename, ex});
            // Writes a lock row for this store, service and changeId, stamped with the current
            // time, into the table that getRetryLockTable returns for clientId, then rethrows the
            // original exception.
            IndexUtil.addToLockDetailsTable(storename,"102",System.currentTimeMillis(),servicename,changeId,IndexUtil.getRetryLockTable(clientId));
            throw ex;
        }                
    }
    
    /**
     * Deletes the directory from DFS first and then its block-id rows, including the cached-file
     * block table when that feature is on. It refuses with an exception when the computed
     * directory suffix equals the DFS_SERVICE_NAME system property, because then the suffix names
     * no sub-directory beyond the service itself.
     */
    public static void deleteDocDirectoryFromDFS(String serviceName, String storeName, String dfsSubDir) throws Exception {
        String dfsDirectorySuffix = DFSPathUtil.getDFSDirectorySuffix(serviceName, dfsSubDir);
        String dfsServiceName = SearchGridUtil.getSearchSystemProperty("DFS_SERVICE_NAME");
        if (!dfsDirectorySuffix.equals(dfsServiceName)) {
            DFSUtil.deleteDFSDirectory(ZSComponent.getFSClientTypeManager().getCommonDFSClient(storeName), serviceName, storeName, dfsDirectorySuffix, false);
            String blockIdStoreTableName = SearchGridUtil.getDFSBlockIdStoreTableName(serviceName);
            DFSFileStoreUtil.deleteDFSBlockIdFromDB(blockIdStoreTableName, serviceName, storeName, dfsSubDir);
            if (IndexConfigManager.isCachedFileFieldEnabled(serviceName)) {
                DFSFileStoreUtil.deleteDFSBlockIdFromDB("DFSCachedFileBlockIDStore", serviceName, storeName, dfsSubDir);
            }
        } else {
            throw new Exception(" DC : DELETESUBDIRECTORY : Exception in  deleteDocDirectoryFromDFS ,  dfsServiceNameWithSubDir : "+ dfsDirectorySuffix+" equals dfsServiceName : "+dfsServiceName);
        }
    }
            
    //Fetches search_docpkid and dfsblockid from lucene index and  removes files from DFS
    private static void deleteDocListFromDFSInSingleBatch(String serviceName, String storeName, String subDir, String deleteCriteria, int resultCount) throws Exception {
        try {
            LOGGER.log(Level.INFO, " DC : Deleting Common DFS files in single batch for storename {0} service {1} deleteCriteria {2} resultCount {3}", new Object[]{storeName, serviceName, deleteCriteria, resultCount});
            // One search fetches up to resultCount results. A null list is treated as nothing to
            // delete and returns quietly.
            List searchResultList = ZSSearchUtil.getSearchResultListForCriteria(serviceName, storeName, deleteCriteria, resultCount);
            if (searchResultList == null) {
                LOGGER.log(Level.INFO, "No chunks available for storename {0} service {1}", new Object[]{storeName, serviceName});
                return;
            }
            
            HashMap dfsBlockIdVsFileListMap = getDFSBlockIdVsFileListMapFromResultList(searchResultList);
            // An empty grouping means no result carried a usable block id, so no DFS or DB call is
            // made.
            if(!dfsBlockIdVsFileListMap.isEmpty()) {
                long startTime = System.currentTimeMillis();
                deleteDocListFromDFS(serviceName, storeName, subDir, dfsBlockIdVsFileListMap);
                LOGGER.log(Level.INFO, " DC : deleted common dfs files for storename {0} service {1} deleteCriteria {2} resultCount {3} timeTaken {4}", new Object[]{storeName, serviceName, deleteCriteria, resultCount, System.currentTimeMillis() - startTime});
            }
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE," DC : Error in  deleteDocListFromDFSInSingleBatch for storename : {0} service : {1}  Exception  : {2}", new Object [] {storeName, serviceName, e});
            throw e;
        }
    }
    
    
    /**
     * Walks each index chunk from the count map and pages through that chunk's matches by offset,
     * deleting each page before fetching the next. fieldsToFetch is built once and reused for
     * every page.
     */
    private static void batchDeleteDocsFromDFS(String serviceName, String storeName, String subDir, String deleteCriteria, Integer resultCount, ConcurrentHashMap<BlockInfo,Integer> fileInfoVsSearchResCount) throws Exception {
        try {
            ArrayList fieldsToFetch = getFieldsToFetch(serviceName, storeName);
            for(Map.Entry<BlockInfo, Integer> entry : fileInfoVsSearchResCount.entrySet()) {
                BlockInfo fileInfo = entry.getKey();
                Integer resCount = entry.getValue();
                int startOffset = 0;
                // For example, if a chunk has 45000 matches and the page size were 20000,
                // ceil(2.25) gives 3 pages, starting at offsets 0, 20000 and 40000.
                int noOfBatches = (int)Math.ceil(Double.valueOf(resCount) / Double.valueOf(SearchGridConstants.noOfResultsOnDeleteCriteriaPerSearchCall));
                LOGGER.log(Level.INFO, " DC : Batch Deleting common dfs files for storeName {0} service {1} subDir {2} deleteCriteria {3} noOfBatches {4} totalResultCount {5}", new Object[]{storeName, serviceName, subDir, deleteCriteria, noOfBatches, resultCount});
                
                for(int i = 0; i < noOfBatches; i++) {
                    // The search is limited to the single chunk fileInfo, so offsets count only
                    // within that chunk's matches.
                    List searchResultList = getSearchResultListForCriteria(serviceName, storeName, deleteCriteria, startOffset, SearchGridConstants.noOfResultsOnDeleteCriteriaPerSearchCall, fieldsToFetch, fileInfo);
                    startOffset += SearchGridConstants.noOfResultsOnDeleteCriteriaPerSearchCall;
                    long startTime = System.currentTimeMillis();
                    HashMap dfsBlockIdVsFileListMap = getDFSBlockIdVsFileListMapFromResultList(searchResultList);
                    if(!dfsBlockIdVsFileListMap.isEmpty()) {
                        deleteDocListFromDFS(serviceName, storeName, subDir, dfsBlockIdVsFileListMap);
                    }
                    LOGGER.log(Level.INFO, " DC :  Deleted batch of common dfs files for storename {0} service {1} deleteCriteria {2} blockId {3} resCount {4} timeTaken {5} ms", new Object[]{storeName, serviceName, deleteCriteria, fileInfo.getBlockId(), searchResultList.size(), (System.currentTimeMillis() - startTime)});
                }
            }          
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE," DC : Error in  batchDeleteDocsFromDFS for storename :: {0} service : {1}  Exception  : {2}", new Object [] {storeName, serviceName, e});
            throw e;
        }
    }
    
    /**
     * Builds the smallest field set the deletion needs: the DFS block id and encrypted flag, named
     * for the service's field model, and the sub-directory field when sub-directories are enabled.
     * It also adds the configured unique-key field, which supplies the document id.
     */
    private static ArrayList getFieldsToFetch(String serviceName, String storeName) throws Exception {
        ArrayList fieldsToFetch = new ArrayList();
        try { 
            boolean isNewFieldModel = IndexConfigManager.isNewFieldModel(serviceName);
            fieldsToFetch.add(LuceneIndexConstants.get(LuceneIndexConstants.Field.DFS_BLOCK_ID, isNewFieldModel));
            fieldsToFetch.add(LuceneIndexConstants.get(LuceneIndexConstants.Field.IS_ENCRYPTED, isNewFieldModel));
            boolean isDFSSubDirEnabled = IndexConfigManager.isSubDirForCommonDFSFiles(serviceName);
            if (isDFSSubDirEnabled) {
                fieldsToFetch.add("_zs_dfs_sub_dir");
            }
            String docIdName = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex);
            fieldsToFetch.add(docIdName);    
            return fieldsToFetch;
        } catch(Exception e) {
            LOGGER.log(Level.SEVERE,"Exception while adding fields to fetch for storename :: {0} service :: {1} ex :: {2}", new Object[]{storeName, serviceName, e});
            throw e;
        }
    }
    
    /**
     * Groups results into block id → list of "search_" + document id. The block id is read from
     * the old key first and then from the new key. The document id is read from LD_ID (old key,
     * then new key), falling back to "fs.id". Results whose block id is null, blank or the literal
     * string "null" are skipped. Duplicates are kept as they are, and an empty list gives an empty
     * map.
     */
    private static HashMap getDFSBlockIdVsFileListMapFromResultList(List searchResultList) throws Exception {
        HashMap<String, ArrayList> dfsBlockIdVsFileListMap = new HashMap<>();
        ArrayList fileFromResList = new ArrayList();
        String resObjDocId = "";
        for (int i = 0; i < searchResultList.size(); i++) {
            ResultObject resObject = (ResultObject) searchResultList.get(i);
            String resObjBlockId = resObject.containsKey(LuceneIndexConstants.Field.DFS_BLOCK_ID.oldKey) ? resObject.getValue(LuceneIndexConstants.Field.DFS_BLOCK_ID.oldKey) : resObject.getValue(LuceneIndexConstants.Field.DFS_BLOCK_ID.newKey);
            if(resObject.containsKey(LuceneIndexConstants.Field.LD_ID.oldKey)){
                resObjDocId = resObject.getValue(LuceneIndexConstants.Field.LD_ID.oldKey);
            } else if(resObject.containsKey(LuceneIndexConstants.Field.LD_ID.newKey)){
                resObjDocId = resObject.getValue(LuceneIndexConstants.Field.LD_ID.newKey);
            } else{
                resObjDocId = resObject.getValue("fs.id");
            }
            // For example, a document id of a_42 becomes the DFS file name search_a_42.
            String fileFromRes = "search_" + resObjDocId;
            if (resObjBlockId != null && !"".equals(resObjBlockId.trim()) && !"null".equalsIgnoreCase(resObjBlockId)) {
                if (dfsBlockIdVsFileListMap.containsKey(resObjBlockId)) {
                    fileFromResList = dfsBlockIdVsFileListMap.get(resObjBlockId);
                    fileFromResList.add(fileFromRes);
                } else {
                    fileFromResList = new ArrayList();
                    fileFromResList.add(fileFromRes);
                    dfsBlockIdVsFileListMap.put(resObjBlockId, fileFromResList);
                }
            }
        }
        return dfsBlockIdVsFileListMap;
    }
    
    /**
     * Deletes in rounds and empties the caller's map as it goes. Each round visits every remaining
     * block and sends at most the per-call limit to DFS, which is the smaller of two config values
     * that both default to 500. deleteLimit is the start of the slice for the current round.
     */
    private static void deleteDocListFromDFS(String serviceName, String storeName, String subDir, HashMap dfsBlockIdVsFileListMap) throws Exception {
        int deleteLimit = 0;
        int noOfFilesToDeleteOnCriteriaPerDFSCall = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridUtil.noOfFilesToDeleteOnCriteriaPerDFSCall, "500"));
        noOfFilesToDeleteOnCriteriaPerDFSCall = Math.min(noOfFilesToDeleteOnCriteriaPerDFSCall, Integer.parseInt(SearchGridUtil.getConfValue("dfsblockid-max-delete-limit", "500")));
        // Example with a limit of 500, block A holding 1200 files and block B holding 300. Round
        // one deletes all of B and removes it, and sends A files 0 to 500. Round two sends A files
        // 500 to 1000. Round three finds 1200 ≤ 1000 + 500, so it sends files 1000 to 1200 and
        // removes A.
        while(! dfsBlockIdVsFileListMap.isEmpty()){
            Iterator modifiedDFSBlockIdItr = dfsBlockIdVsFileListMap.keySet().iterator();
            LOGGER.log(Level.INFO," DELETEONCRITERIA : dfsBlockIdVsFileListMap.size() :: {0} , serviceName {1} :: storeName {2} :: subDir {3} :: deleteLimit {4}",new Object[]{dfsBlockIdVsFileListMap.size(), serviceName, storeName, subDir, noOfFilesToDeleteOnCriteriaPerDFSCall});
            while (modifiedDFSBlockIdItr.hasNext()) {
                String dfsBlockId = (String) modifiedDFSBlockIdItr.next();
                ArrayList fileListToDFSPerCall = null;
                ArrayList<String> fileListPerBlock = (ArrayList) dfsBlockIdVsFileListMap.get(dfsBlockId);
                // A block that fits within one call is sent whole and dropped on whichever round
                // first sees it.
                if (fileListPerBlock.size() <= noOfFilesToDeleteOnCriteriaPerDFSCall) {
                    fileListToDFSPerCall = fileListPerBlock;
                    modifiedDFSBlockIdItr.remove();
                } else if (fileListPerBlock.size() <= (deleteLimit) + noOfFilesToDeleteOnCriteriaPerDFSCall) {
                    fileListToDFSPerCall = new ArrayList(fileListPerBlock.subList(deleteLimit, fileListPerBlock.size()));
                    modifiedDFSBlockIdItr.remove();
                } else {
                    fileListToDFSPerCall = new ArrayList(fileListPerBlock.subList(deleteLimit, deleteLimit + noOfFilesToDeleteOnCriteriaPerDFSCall));
                }
                LOGGER.log(Level.FINER, " DC : deleting files from dfsBlockId {0} , fileListToDFSPerCall.size {1}", new Object[]{dfsBlockId, fileListToDFSPerCall.size()});
                // The DFS files are deleted before their DB rows. If the DFS call throws, the rows
                // for that chunk stay in place.
                deleteListOfFilesInBlock(serviceName, storeName, dfsBlockId,subDir, fileListToDFSPerCall);
                if (!fileListToDFSPerCall.isEmpty()) {
                    long startTimeForDB = System.currentTimeMillis();
                    ArrayList pkidList = new ArrayList();
                    for (int j = 0; j < fileListToDFSPerCall.size(); j++) {
                        // The third underscore-separated part of the file name is taken as the
                        // primary key, so search_a_42 yields 42.
                        String pkid = ((String) fileListToDFSPerCall.get(j)).split("_")[2];
                        pkidList.add(pkid);
                    }
                    String blockIdStoreTableName = SearchGridUtil.getDFSBlockIdStoreTableName(serviceName);
                    DFSFileStoreUtil.deleteBulkPKIDSFromDB(blockIdStoreTableName, serviceName, storeName, dfsBlockId, pkidList);
                    LOGGER.log(Level.FINER, " DC : time taken for deleting SubDir from DB::: {0}",new Object[]{System.currentTimeMillis()-startTimeForDB});
                }
            }
            // Moves every block still in the map on to its next slice for the following round.
            deleteLimit += noOfFilesToDeleteOnCriteriaPerDFSCall;
        }
    }
    

    /**
     * Opens a DFS client for the block and sub-directory and deletes the listed files in one call.
     * A null client, list or block id is logged as SEVERE and skipped without throwing, but errors
     * from the delete itself propagate. The client is closed in finally, and a failure while
     * closing is only logged.
     */
    public static void deleteListOfFilesInBlock(String serviceName, String storeName, String blockId,String subDir, ArrayList fileList) throws Exception {
        FSClient fsClient = null;
        LOGGER.log(Level.FINER, " DC : deleting filelist from dfs "); 
        try {
            fsClient = DFSUtil.getFSClient(storeName, serviceName, blockId,subDir);
            if (fsClient != null && fileList != null && blockId != null) {
                long start = System.currentTimeMillis();
                fsClient.delete(fileList, blockId,true);
                LOGGER.log(Level.FINER, " DC : deleting filelist size: {0}, time taken :: {1}", new Object[]{fileList.size(), System.currentTimeMillis() - start});
            } else {
                LOGGER.log(Level.SEVERE," DC : null values in deleting filelist :: dfsClient {0} , fileList {1} ,  blockId {2} . ", new Object[]{fsClient, fileList, blockId});
            }
        } finally {
            try {
                if (fsClient != null) {
                    fsClient.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while return dfs client ", e);
            }
        }
    }
    
            
    /**
     * Runs an offset-based keyword search for up to size hits from startOffset within the single
     * chunk fInfo, returning only the requested fields. When fetchFields is null or empty, an
     * empty field list is set. A size of zero or less skips the search and returns an empty list.
     */
    public static List getSearchResultListForCriteria(String serviceName, String storeName, String searchQuery, int startOffset , int size, Collection<String> fetchFields, BlockInfo fInfo) throws Exception {
        LOGGER.log(Level.FINEST," getSearchResultListForCriteria : serviceName = {0}   storeName = {1}  searchQuery = {2}", new Object[]{serviceName, storeName, searchQuery});
        if(size > 0) {
            // The start index stays 0 because paging is handled by setOffsetToStartCollect, not by
            // the query's own start.
            SearchQueryObject sqo = new SearchQueryObject(serviceName, searchQuery, 0, size);
            sqo.setPerFieldAnalNeedForSearch(true);
            sqo.setKeywordSearch(true);
            sqo.setOffSetSearch(true);
            sqo.setOffsetToStartCollect(startOffset);
            ArrayList fieldsToFetch = new ArrayList();
            if(fetchFields != null && fetchFields.size() > 0){
                fieldsToFetch.addAll(fetchFields);
            } 
            sqo.setFieldsListForService(fieldsToFetch);
            SearchResults searchResult = null;
            sqo.setStoreName(storeName);
            String methodName = "search";
            Class[] parameterTypes = new Class[1];
            parameterTypes[0] = String.class;
            // The method key identifies search(String), and it is what ZSSearchUtil.search
            // receives to choose the operation.
            int methodKey = SearchGridUtil.getMethodKey(methodName, parameterTypes);
            LOGGER.log(Level.FINEST, "storename = {0} searchQuery = {1}", new Object[]{storeName, searchQuery});
            SearchDataStatistics searchDataStatistics = new SearchDataStatistics();
            ZSSearchUtil searchUtil = new ZSSearchUtil();
            searchResult =  searchUtil.search(methodKey, sqo, fInfo,null,ZSSearchUtil.getClientType(storeName, serviceName),searchDataStatistics);
            return searchResult.getResults();
        }
        return new ArrayList();
    }
}
