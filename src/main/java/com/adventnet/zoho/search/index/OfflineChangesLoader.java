/*
 * Reads offline reindex change files from the distributed file store and loads per-change metadata
 * rows into the parser collector table in batches. readChangesAndLoadInDB picks the store
 * directory and file-name regex from the change type. It opens a client on the main grid and, when
 * DR is enabled and no blocks are found there, tries the remote grid. It then walks the blocks
 * from last to first, listing matching files and handing them to readFilesAndAddToParserTable.
 * That method parses each line as JSON, checks the store name, builds file, callback, primary-key
 * and vector maps, and flushes them through a ParserBean. The per-block counts add up to the total
 * that is returned.
 */
package com.adventnet.zoho.search.index;

import com.adventnet.zoho.search.bean.ParserBean;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.OfflineDebugUtil;
import com.adventnet.zoho.search.util.OfflineStatsBeanImpl;
import com.adventnet.zoho.search.util.SearchEARUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;
import com.adventnet.zoho.search.util.ServiceQueueUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * A single shared instance is exposed through getInstance, and the constructor is protected so
 * subclasses can be created; OfflineParser takes the loader to use from the service's
 * IndexHelperPlugin rather than from this instance.
 */
public class OfflineChangesLoader {

  private static final Logger LOGGER = Logger.getLogger(OfflineChangesLoader.class.getName());

  private static final OfflineChangesLoader INSTANCE = new OfflineChangesLoader();

  protected OfflineChangesLoader() {}

  public static OfflineChangesLoader getInstance() {
    return INSTANCE;
  }

  /**
   * Method to read offline changes files from REPO and loads changes in searchdb for parsing.
   *
   * @param serviceName
   * @param storeName
   * @param moduleId
   * @param blockId
   * @param fileID
   * @param changeType
   * @param filePath
   * @param changeTime
   * @return total no of changes loaded for parsing
   * @throws Exception
   */
  public int readChangesAndLoadInDB(String serviceName, String storeName, String moduleId, String blockId, String fileID, int changeType, String filePath, long changeTime) throws Exception {
    int count = 0;
    FSClient dfsClient = null;
    try {
      // get the field having storeName value
      String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
      String dfsServiceName;
      String regex = DFSUtil.getSearchDFSFilesRegex(serviceName);
      // The directory and regex depend on the change type. Type 7 reads the full-reindex initial
      // changes path. Type 31 reads filePath and matches only names fitting fileID used as the
      // regex. Types 41 and 45 read filePath with the service's default regex. Any other type
      // reads the module's reindex initial changes path.
      if (changeType == 7) {
        dfsServiceName = DFSPathUtil.getFullReindexInitialChangesPath(serviceName);
      } else if (changeType == 31) {
        dfsServiceName = filePath;
        regex = fileID;
      } else if (changeType == 41 || changeType == 45) {
        dfsServiceName = filePath;
      } else {
        dfsServiceName = DFSPathUtil.getModuleReindexInitialChangesPath(serviceName, moduleId);
      }
      long start = System.currentTimeMillis();
      // grid 2 is the main grid, grid 3 the remote grid
      dfsClient = DFSUtil.getOfflineChangeDFSClient(storeName, serviceName, dfsServiceName, 2);
      // An empty block list means nothing was written under that path on this grid.
      List<BlockInfo> blockList = dfsClient.getBlockList(false);
      if (blockList.isEmpty()) {
        LOGGER.log(Level.INFO, "Offline change blocks not available for user {0} and service {1} in Main grid for the File {2}/{3}",
                new Object[]{storeName, serviceName, dfsServiceName, fileID});
        // When DR is enabled the same path is tried on the remote grid; if that is also empty, or
        // DR is off, 0 is returned without reading anything.
        if (SearchGridUtil.isDREnabled) {
          dfsClient = DFSUtil.getOfflineChangeDFSClient(storeName, serviceName, dfsServiceName, 3);
          blockList = dfsClient.getBlockList(false);
          if (blockList.isEmpty()) {
            LOGGER.log(Level.INFO, "Offline change blocks not available for user {0} and service {1} in Remote grid for the path {2}/{3}",
                    new Object[]{storeName, serviceName, dfsServiceName, fileID});
            return count;
          }
        } else {
          LOGGER.log(Level.SEVERE, "Remote grid not available");
          return count;
        }
      }
      // The iterator starts after the last element, so blocks are read in reverse list order: for
      // [b1, b2, b3] the order is b3, b2, b1.
      ListIterator<BlockInfo> blockItr = blockList.listIterator(blockList.size());
      while (blockItr.hasPrevious()) {
        BlockInfo blockInfo = blockItr.previous();
        String blockIdFromDFS = blockInfo.getBlockId();
        // A null or empty listing makes readFilesAndAddToParserTable throw FileNotFoundException,
        // which aborts the whole load rather than skipping the block.
        String[] currentListFilesOfBlock = dfsClient.listFilesOfBlock("", blockIdFromDFS, regex);
        count += readFilesAndAddToParserTable(dfsClient, fileID, blockIdFromDFS, moduleId, storeName, storeNameKey, serviceName, currentListFilesOfBlock);
        // The running total is reported after each block, not that block's own count: blocks
        // adding 40 and then 60 report 40 and then 100.
        OfflineDebugUtil.updateParsingCompletedCount(serviceName, storeName, moduleId, changeType, 4, fileID, "No of " +
                "Changes Loaded in DB", String.valueOf(count));
      }
      LOGGER.log(Level.INFO, "Offline :: Timetaken for insert offline index changes from DFS files {0} ms for service {1} , user {2}, moduleID {3} " +
              "fileID {4} count {5} ",
              new Object[]{(System.currentTimeMillis() - start), serviceName, storeName, moduleId, fileID, count});
    } finally {
      // A failure while closing is only logged, so it neither replaces the returned count nor
      // masks an exception already thrown.
      try {
        if (dfsClient != null) {
          dfsClient.close();
        }
      } catch (Exception e) {
        LOGGER.log(Level.SEVERE, "Exception while return dfs client in readChangeFilesAndLoadInDB.", e);
      }
    }
    return count;
  }

  /**
   * Method to read the given change files of a block and load the changes in the parser table.
   *
   * @param dfsClient
   * @param fileID
   * @param blockId
   * @param moduleId
   * @param storeName
   * @param storeNameKey
   * @param serviceName
   * @param listFilesOfBlock
   * @return total no of changes loaded for parsing
   * @throws Exception
   */
  private int readFilesAndAddToParserTable(FSClient dfsClient, String fileID, String blockId, String moduleId, String storeName, String storeNameKey,
                                           String serviceName, String[] listFilesOfBlock) throws Exception {
    // A null or empty file list is treated as missing data and reported as FileNotFoundException
    // instead of returning 0.
    if (listFilesOfBlock != null && listFilesOfBlock.length != 0) {
      InputStream inputStream = null;
      int count = 0;
      try {
        // One ParserBean, chosen by the store-name insert scope, receives the batches for every
        // file of the block.
        ParserBean parserBean = SearchGridUtil.getParserBean(serviceName, ServiceQueueUtil.getInsertScopeForStoreName(serviceName, storeName));
        for (String fileName : listFilesOfBlock) {
          try {
            // The list is created per file, so a batch never mixes rows from two files; whatever
            // remains after the last line is flushed at the end of the file.
            ArrayList<HashMap> metaInfoList = new ArrayList<>();
            JSONObject changeObj = null;
            inputStream = dfsClient.read(fileName, blockId, false, true);
            // The raw stream is wrapped for the store before reading, and the reader decodes it
            // with the platform default charset.
            inputStream = SearchEARUtil.getCompatibleInputStream(storeName, inputStream);
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            String line = "";
            LOGGER.log(Level.FINE, "Offload :: Going to read file : {0}", fileName);

            // The batch size comes from configuration with a default of 10000 and is capped at
            // 10000: a configured 25000 becomes 10000, while 500 stays 500. A non-numeric value
            // throws and fails the file.
            int maxRowsToAdd = Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.parserCollectorBatchCount, "10000"));
            maxRowsToAdd = Math.min(maxRowsToAdd, 10000);

            // Caches the CrawlJobContext per store name for this file, so the crawl-and-index bean
            // is looked up once; because only storeName is used as the key, it holds at most one
            // entry.
            HashMap<String, ParserBeanImpl.CrawlJobContext> storeVsCrawlJobContext = new HashMap<>();
            while ((line = reader.readLine()) != null) {
              LOGGER.log(Level.FINE, line);
              // Each line must be one JSON object; a malformed line fails the whole file.
              changeObj = new JSONObject(line);
              HashMap metaInfoMap = new HashMap();
              HashMap callBackFieldMap = new HashMap();
              HashMap fileMap = new HashMap();
              HashMap<String, String> vectorFieldMap = new HashMap<>();
              // The change type defaults to 1 when CHANGE_TYPE is absent.
              int changeObjType = 1;
              // Values are turned into text by concatenation. JSONObject.get throws when the
              // store-name key or MODULE_ID is missing.
              String storeNameOrig = "" + changeObj.get(storeNameKey);
              String moduleIdFromChange = "" + changeObj.get("MODULE_ID");
              if (changeObj.has("CHANGE_TYPE")) {
                changeObjType = Integer.parseInt("" + changeObj.get("CHANGE_TYPE"));
              }
              // Every line must carry the request's store name, compared case-insensitively; a
              // mismatch or a null storeName aborts the file and the load.
              if (storeName == null || !storeName.equalsIgnoreCase(storeNameOrig)) {
                throw new Exception("Conflict with reindex end change StoreName " + storeName + " and change file StoreName " + storeNameOrig + " when " +
                        "processing file " + fileID + " in blockId " + blockId + " moduleId " + moduleId + " for service " + serviceName);
              }
              // Types 4 and 5 produce no row but still reach the batch-size check below.
              if (changeObjType != 5 && changeObjType != 4) {
                JSONObject changeDataJson = new JSONObject();
                if (changeObj.has("CHANGE_DATA")) {
                  // CHANGE_DATA is re-parsed from its string form, so it may be stored either as a
                  // nested object or as a JSON string.
                  changeDataJson = new JSONObject("" + changeObj.get("CHANGE_DATA"));
                }

                // AS DFS BLOCK ID WILL BE ALREADY INDEXED ALONG WITH VECTORIZED DATA, SKIPPING FROM THE REINDEX
                if (changeDataJson.has("dfs_block_id") && !SearchGridUtil.isVectorizationRequiredForStoreName(serviceName, storeName)) {
                  // This continue also skips the batch-size check for the line; the check happens
                  // again on the next line that reaches it, and the remainder is flushed at the
                  // end.
                  continue;
                }

                HashMap pkMap = getPKMap(serviceName, changeObj);
                // Non-base64 parsers get the callback fields from configuration, using the primary
                // keys and change data. Base64 parsers copy the two base64 references only when
                // both are present; otherwise the map stays empty.
                if (!IndexConfigManager.isBase64Parser(serviceName)) {
                  callBackFieldMap = IndexConfigManager.getDocDetailsToCrawl(serviceName, moduleIdFromChange, pkMap, changeDataJson);
                } else {
                  if (changeDataJson.has("_zs_base64_block_id") && changeDataJson.has("_zs_base64_file")) {
                    callBackFieldMap.put("_zs_base64_block_id", changeDataJson.getString("_zs_base64_block_id"));
                    callBackFieldMap.put("_zs_base64_file", changeDataJson.getString("_zs_base64_file"));
                  }
                }
                // The extension maps go into fileMap only when non-empty, so an empty fileMap
                // means the change has no file fields to parse.
                HashMap fileFieldvsExtensionMap = IndexUtil.getFileFieldvsExtensionMapFromChangeData(serviceName, storeName, moduleIdFromChange, changeDataJson, new HashMap());
                if (!fileFieldvsExtensionMap.isEmpty()) {
                  fileMap.put("FILE_FIELD_EXTN_MAP", fileFieldvsExtensionMap);
                }
                if (IndexConfigManager.isCachedFileFieldEnabled(serviceName)) {
                  HashMap<String, String> cachedFileFieldVsExtensionMap = IndexUtil.getCachedFileFieldListFromChangeData(serviceName, storeName, moduleIdFromChange, changeDataJson);
                  if (cachedFileFieldVsExtensionMap.size() > 0) {
                    fileMap.put("CACHED_FILE_EXTN_MAP", cachedFileFieldVsExtensionMap);
                  }
                }

                if (SearchGridUtil.isVectorizationRequiredForStoreName(serviceName, storeName)) {
                  if (!storeVsCrawlJobContext.containsKey(storeName)) {
                    // The context's bean is looked up with the queue-name insert scope, whereas
                    // the ParserBean above uses the store-name insert scope.
                    ParserBeanImpl.CrawlJobContext crawlJobContext = new ParserBeanImpl.CrawlJobContext(SearchGridUtil.checkAndGetCrawlAndIndexBean(serviceName, storeName, ServiceQueueUtil.getInsertScopeForQueueName(serviceName, storeName)));
                    storeVsCrawlJobContext.put(storeName, crawlJobContext);
                  }
                  ParserBeanImpl.CrawlJobContext crawlJobContext = storeVsCrawlJobContext.get(storeName);
                  // When vectorization is required, the crawl-and-index bean must implement
                  // VectorInterface, or this cast throws ClassCastException.
                  VectorInterface crawlAndIndexBean = (VectorInterface) crawlJobContext.getCrawlAndIndexBean();
                  HashSet<String> sourceFieldsSet = crawlAndIndexBean.getSourceFieldsSet(serviceName, storeName, moduleIdFromChange);
                  for (String sourceFieldName : sourceFieldsSet) {
                    // Only source fields that are present with a non-empty value are copied.
                    if (changeDataJson.has(sourceFieldName) && !changeDataJson.getString(sourceFieldName).isEmpty()) {
                      vectorFieldMap.put(sourceFieldName, changeDataJson.getString(sourceFieldName));
                    }
                  }
                  // These extra keys are copied as strings; is_encrypted is stored under the
                  // upper-case key IS_ENCRYPTED.
                  if (changeDataJson.has("_zs_vector_file_ids")) {
                    vectorFieldMap.put("_zs_vector_file_ids", changeDataJson.get("_zs_vector_file_ids").toString());
                  }
                  if (changeDataJson.has("dfs_block_id")) {
                    vectorFieldMap.put("dfs_block_id", changeDataJson.get("dfs_block_id").toString());
                  }
                  if (changeDataJson.has("PARENT_FILE_COPY")) {
                    vectorFieldMap.put("PARENT_FILE_COPY", changeDataJson.get("PARENT_FILE_COPY").toString());
                  }
                  if (changeDataJson.has("is_encrypted")) {
                    vectorFieldMap.put("IS_ENCRYPTED", changeDataJson.get("is_encrypted").toString());
                  }
                }

                // A row is built only when there is file data or vector data, and changes with
                // neither are dropped silently. FILE_FIELD_MAP and CALL_BACK_FIELD_MAP are always
                // added together.
                if (!fileMap.isEmpty() || !vectorFieldMap.isEmpty()) {
                  if (!fileMap.isEmpty()) {
                    metaInfoMap.put("FILE_FIELD_MAP", fileMap);
                    metaInfoMap.put("CALL_BACK_FIELD_MAP", callBackFieldMap);
                  }
                  metaInfoMap.put("PK_MAP", pkMap);
                  metaInfoMap.put("FILE_ID", fileID);
                  metaInfoMap.put("CHANGE_TYPE", changeObjType);
                  if (!vectorFieldMap.isEmpty()) {
                    metaInfoMap.put("VECTOR_SOURCE_FIELD_MAP", vectorFieldMap);
                  }
                  metaInfoList.add(metaInfoMap);
                }
              }
              // Flushes when the batch reaches the cap: with a cap of 10000 and 25000 qualifying
              // lines, two flushes of 10000 happen here and 5000 remain for the end.
              if (metaInfoList.size() >= maxRowsToAdd) {
                parserBean.addToParserColTbl(serviceName, metaInfoList);
                count += metaInfoList.size();
                metaInfoList.clear();
              }
            }
            // This flush also runs with an empty list when the file yields no rows.
            parserBean.addToParserColTbl(serviceName, metaInfoList);
            count += metaInfoList.size();
          } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while process file {0}", fileName);
            LOGGER.log(Level.SEVERE, "Exception trace :: ", e);
            // The logged exception is replaced by one naming the file id, block, module, service
            // and store, and the remaining files of the block are not read.
            throw new Exception(String.format("Exception while processing fileId: %s, blockId: %s, moduleId: %s, " +
                    "serviceName: %s, storeName: %s", fileID, blockId, moduleId, serviceName, storeName));
          } finally {
            if (inputStream != null) {
              try {
                inputStream.close();
              } catch (IOException e) {
                LOGGER.log(Level.SEVERE, "Exception while closing input stream in readChangeFilesAndLoadInDB.", e);
              }
              // Nulling the stream after closing it keeps the outer finally from closing it again.
              inputStream = null;
            }
          }
        }
      } catch (Exception e) {
        throw e;
      } finally {
        if (inputStream != null) {
          try {
            inputStream.close();
          } catch (IOException e) {
            LOGGER.log(Level.SEVERE, "Exception while closing input stream in readChangeFilesAndLoadInDB.", e);
          }
        }
      }
      return count;
    } else {
      throw new FileNotFoundException(String.format("File not found in dfs for service: %s, user: %s, moduleID: %s, fileID: %s", serviceName, storeName,
              moduleId, fileID));
    }
  }

  /**
   * Method to get primary key map from changeObj.
   *
   * @param serviceName
   * @param changeObj
   * @return primarykey map.
   * @throws Exception
   */
  private HashMap getPKMap(String serviceName, JSONObject changeObj) throws Exception {
    // Only primary-key columns present in the change are copied, as strings, so the map may be
    // partial or empty.
    String[] pkColumns = IndexConfigManager.getPKColumns(serviceName);
    HashMap pkMap = new HashMap();
    for (String pkColumn : pkColumns) {
      if (changeObj.has(pkColumn)) {
        pkMap.put(pkColumn, "" + changeObj.get(pkColumn));
      }
    }
    return pkMap;
  }

  /**
   * Passes the change-time to record-count map to OfflineStatsBeanImpl; any failure is logged and
   * not propagated.
   */
  private static void notifyParseStageInTable(HashMap<Long, Integer> changeTimeVsRecordCountMap) {
    try {
      OfflineStatsBeanImpl offlineStatsBeanImpl = new OfflineStatsBeanImpl();
      offlineStatsBeanImpl.updateOfflineStatus(changeTimeVsRecordCountMap);
    } catch (Exception ex) {
      LOGGER.log(Level.SEVERE, "Offload :: Exception while updating OfflineStatTable ", ex);
    }
  }
}
