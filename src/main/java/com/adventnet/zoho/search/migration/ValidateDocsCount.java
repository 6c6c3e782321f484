/*
 * Counts a store's indexed documents by running a search per index block and reading the hit
 * count. Those counts are used to check that replicas of a block agree. validate builds a service
 * and store query, walks the block list from DFSUtil.getChunkList, queries each location of each
 * block, and compares consecutive replica counts against a tolerance. The counting helpers sum
 * per-block counts one block at a time, in parallel on a shared pool, or limited to documents
 * created before a configured number of days. All of them funnel into the final
 * getNoOfResultsFromIndex overload. run delegates to InconsistentBlockCopier.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.SearchQueryObject;
import com.adventnet.zoho.search.ZSSearchUtil;
import com.adventnet.zoho.search.admin.insights.MigrationInsightsHandler;
import com.adventnet.zoho.search.bean.DFSMgmtBean;
import com.adventnet.zoho.search.core.thread.ExecutorsManager;
import com.adventnet.zoho.search.core.thread.ZSThreadPool;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.results.SearchResults;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.LuceneIndexConstants;
import com.adventnet.zoho.search.util.SearchDataStatistics;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.lucene.queryparser.classic.QueryParser;

public class ValidateDocsCount extends Migration implements MigrationInterface {

    private static final Logger LOGGER = Logger.getLogger(DRValidation.class.getName());
    /**
     * Shared pool, used only by getNoOfResultsFromIndexParallel.
     */
    private static final ZSThreadPool EXECUTER = ExecutorsManager.subscribe("ValidateDocsCount");
    
    int clientType;

    public ValidateDocsCount(int clientType) {
        this.clientType = clientType;
    }

    /**
     * Passes only the service, the store, this instance's clientType and
     * migrationDetails.validateLoadData on, and returns that call's status unchanged.
     * migrationTableName and the insights handler are not used.
     */
    @Override
    public int run(String storeName, String serviceName, MigrationDetails migrationDetails, String migrationTableName, MigrationInsightsHandler migrationInsightsHandler) throws Exception {
        int status = InconsistentBlockCopier.checkAndLoadInvalidStatus(serviceName, storeName, clientType, 4, migrationDetails.validateLoadData, true);
        return status;
    }

    /**
     * Checks one block, or every block when blockToBeValidated is null, with a tolerance of 1000
     * and no table name, so no counts are recorded. Returns true only for status 1.
     */
    public static boolean validate(String serviceName, String storeName, int clientType, String blockToBeValidated) throws Exception {
        boolean isNewFieldFlow = IndexConfigManager.isNewFieldModel(serviceName);
        //query = SERVICE_NAME:_$service_ AND STORE_NAME:_$store_
        String query = LuceneIndexConstants.get(LuceneIndexConstants.Field.SERVICE, isNewFieldFlow) + ":" + QueryParser.escape(serviceName);
        // QueryParser.escape backslash-escapes query syntax characters, so a store name "a:b"
        // becomes a\:b and is not read as a field prefix.
        query += " AND " + IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey) + ":" + QueryParser.escape(storeName);

        int status = validate(serviceName, storeName, clientType, query, null, 1000, blockToBeValidated);

        return (status == 1 ? true : false);
    }

    /**
     * Returns 1 when every replica of every checked block agrees within countTolerance, 7 at the
     * first pair that does not, and 2 when any step throws. Only consecutive locations of the same
     * block are compared. Example with tolerance 1000: counts 500 then 1400 differ by 900 and
     * pass, while 500 then 1600 differ by 1100 and return 7.
     */
    public static int validate(String serviceName, String storeName, int clientType, String query, String migrationTableName, int countTolerance, String blockToBeValidated) throws Exception {
        if (query == null) {
            throw new Exception("query should not be empty");
        }
        int prevCount = -1;
        int count = -1;
        String block = "";
        String machine = "";
        try {
            List<BlockInfo> fInfoList = DFSUtil.getChunkList(clientType, storeName, serviceName);
            for (int i = 0; i < fInfoList.size(); i++) {
                BlockInfo fileInfo = fInfoList.get(i);
                String[] locs = fileInfo.getLocations();
                // Reset for each block so that counts from different blocks are never compared.
                prevCount = -1;
                for (String searchInMachine : locs) {
                    block = fileInfo.getBlockId();
                    // Blocks that do not match still update the block variable used in error logs,
                    // but they are not searched.
                    if (blockToBeValidated == null || blockToBeValidated.equals(block)) {
                        machine = searchInMachine;
                        count = getNoOfResultsFromIndex(serviceName, storeName, query, fileInfo, searchInMachine, clientType);
                        if (prevCount != -1 && Math.abs(prevCount - count) > countTolerance) {
                            LOGGER.log(Level.SEVERE, "validate Exception  :: storeName {0} block {1} prevCount {2} count {3}", new Object[]{storeName, block, prevCount, count});
                            // The finally block still runs on this return, recording the
                            // mismatched pair as prevCount and count.
                            return 7;
                        }
                        prevCount = count;
                    }
                }
            }
            // An empty block list also yields 1.
            return 1;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "validate Exception  :: " + block, ex);
            LOGGER.log(Level.SEVERE, "validate Exception  :: " + machine, ex);
            LOGGER.log(Level.SEVERE, "validate Exception  :: ", ex);
        } finally {
            // Runs on every exit. On success both values hold the last location's count; if
            // nothing was searched, both stay -1.
            if (migrationTableName != null) {
                DFSMgmtBean beanForSearchDB = (DFSMgmtBean) BeanUtil.lookup("DFSMgmtBean", "searchdb");
                beanForSearchDB.updateMigrationCountInfo(migrationTableName, storeName, 5, serviceName, prevCount, count);
            }
        }

        // Reached only after the catch block has logged an exception.
        return 2;
    }

public static int getTotalNoOfResultsUptoTimeFromIndex(String serviceName, String storeName, int clientType) throws Exception {
    return getTotalNoOfResultsUptoTimeFromIndex(serviceName, storeName, clientType, null);
}

// Counts only docs created before the configured number of days (default 1)
public static int getTotalNoOfResultsUptoTimeFromIndex(String serviceName, String storeName, int clientType, String query) throws Exception {
    // Days are converted to milliseconds in long arithmetic, so large day counts do not overflow
    // int. The default of 1 day gives a cutoff 86,400,000 ms before now.
    long beforeTimeToValidate = System.currentTimeMillis() - (Integer.parseInt(SearchMigrationUtil.getConfValue("validation-time-upto-in-days", "1"))) * 24L * 60L * 60L * 1000L;
    String timeField = IndexConfigManager.getIndexHelperConfig(serviceName, "created-time-field");
    // A caller-supplied query is used as given, with the time range still appended below.
    if(query == null) {
        String serviceFieldKey = LuceneIndexConstants.get(LuceneIndexConstants.Field.SERVICE, IndexConfigManager.isNewFieldModel(serviceName));
        query = serviceFieldKey + ":" + QueryParser.escape(serviceName);
        String storeNamekey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
        query += " AND " + storeNamekey + ":" + QueryParser.escape(storeName);
    }
  
    HashMap<String, Integer> numericFieldMap = null;
    // Without a configured created-time-field, no time limit is applied and every matching
    // document is counted. The map entry is passed to the search so the range is applied to that
    // field.
    if (timeField != null && !timeField.isEmpty()) {
        query += " AND " + timeField + ":[0 TO " + beforeTimeToValidate + "]";
        numericFieldMap = new HashMap<>();
        numericFieldMap.put(timeField, 1);
    }
    return getTotalNoOfResultsFromIndex(serviceName, storeName, clientType, query, numericFieldMap);
}

public static int getTotalNoOfResultsFromIndex(String serviceName, String storeName, int clientType, String query) throws Exception {
    return getTotalNoOfResultsFromIndex(serviceName, storeName, clientType, query, null);
}

/**
 * A null query falls back to a service-only query that does not filter by store. Each block is
 * searched only at its first location, so every block needs at least one location.
 */
public static int getTotalNoOfResultsFromIndex(String serviceName, String storeName, int clientType, String query, HashMap<String, Integer> numericFieldMap) throws Exception {
    List<BlockInfo> fileInfoList = DFSUtil.getChunkList(clientType, storeName, serviceName);
    int totalResCount = 0;
    if (query == null) {
        boolean isNewFieldFlow = IndexConfigManager.isNewFieldModel(serviceName);
        query = LuceneIndexConstants.get(LuceneIndexConstants.Field.SERVICE, isNewFieldFlow) + ":" + QueryParser.escape(serviceName);
    }
    for(BlockInfo fileInfo : fileInfoList) {
        totalResCount += getNoOfResultsFromIndex(serviceName, storeName, clientType, query, numericFieldMap, fileInfo, fileInfo.getLocations()[0], false, null);
    }
    return totalResCount;
}

/**
 * Argument-reordering adapter with no numeric fields, no searcher refresh and no result map.
 */
public static int getNoOfResultsFromIndex(String serviceName, String storeName, String searchQuery, BlockInfo fInfo, String searchInMachine, int clientType) throws Exception {
    return getNoOfResultsFromIndex(serviceName, storeName, clientType, searchQuery, null, fInfo, searchInMachine, false, null);
}

/**
 * Searches each block in turn with no machine given and returns the sum. A null list throws at
 * once, before any search runs.
 */
public static int getNoOfResultsFromIndexSequential( String serviceName, String storeName, String searchQuery, List<BlockInfo> blockInfoList, int clientType, boolean isRefreshSearcherNeeded, HashMap<String, Integer> numericFieldMap) throws Exception {
    if (blockInfoList == null) {
        throw new Exception("FileInfoList is null StoreName: " + storeName + " service: " + serviceName + " searchQuery: " + searchQuery);
    }
    int matchedDocsCount = 0;
    for(BlockInfo blockInfo : blockInfoList) {
        matchedDocsCount += getNoOfResultsFromIndex(serviceName, storeName, clientType, searchQuery, numericFieldMap, blockInfo, null, isRefreshSearcherNeeded, null);
    }
    return matchedDocsCount;
}

/**
 * Submits one task per block and waits for all of them through invokeAll. future.get rethrows a
 * task's failure wrapped in ExecutionException, so one failing block fails the whole sum. The
 * optional map is a ConcurrentHashMap because the tasks write to it concurrently.
 */
public static int getNoOfResultsFromIndexParallel( String serviceName, String storeName, String searchQuery, List<BlockInfo> fInfoList, String searchInMachine, int clientType, boolean isRefreshSearcherNeeded, ConcurrentHashMap<BlockInfo, Integer> fileInfoVsSearchResCount) throws Exception {
    if (fInfoList == null) {
        throw new Exception("FileInfoList is null StoreName: " + storeName + " service: " + serviceName + " searchQuery: " + searchQuery);
    }
    int matchedDocsCount = 0;
    List callableList = new ArrayList();
    for (BlockInfo fInfo : fInfoList) {
        callableList.add((Callable<Object>) () -> getNoOfResultsFromIndex(serviceName, storeName, clientType, searchQuery, null, fInfo, searchInMachine, isRefreshSearcherNeeded, fileInfoVsSearchResCount));
    }
    List<Future> resultList = EXECUTER.invokeAll(callableList);
    for (Future future : resultList) {
        matchedDocsCount += (Integer) future.get();
    }
    return matchedDocsCount;
}

/**
 * Single-block version of the time-limited count: the query is always built from the service and
 * store here, with the same cutoff rule as getTotalNoOfResultsUptoTimeFromIndex.
 */
public static int getNoOfResultsUptoTimeFromIndex(String serviceName, String storeName, BlockInfo fInfo, String searchInMachine, int clientType) throws Exception {
    // Counts only docs created before the configured number of days (default 1)
    long beforeTimeToValidate = System.currentTimeMillis() - (Integer.parseInt(SearchMigrationUtil.getConfValue("validation-time-upto-in-days", "1"))) * 24L * 60L * 60L * 1000L;
    String timeField = IndexConfigManager.getIndexHelperConfig(serviceName, "created-time-field");
    String serviceFieldKey = LuceneIndexConstants.get(LuceneIndexConstants.Field.SERVICE, IndexConfigManager.isNewFieldModel(serviceName));
    //query = SERVICE_NAME:_$service_ AND STORE_NAME:_$store_
    String query = serviceFieldKey + ":" + QueryParser.escape(serviceName);
    String storeNameKey = IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.storeNameKey);
    query += " AND " + storeNameKey + ":" + QueryParser.escape(storeName);
  
    HashMap<String, Integer> numericFieldMap = null;
    if (timeField != null && !timeField.isEmpty()) {
        query += " AND " + timeField + ":[0 TO " + beforeTimeToValidate + "]";
        numericFieldMap = new HashMap<>();
        numericFieldMap.put(timeField, 1);
    }
    return getNoOfResultsFromIndex(serviceName, storeName, clientType, query, numericFieldMap, fInfo, searchInMachine, false, null);
}

/**
 * Runs a keyword search on one block at the given location and returns only the hit count reported
 * by SearchResults. Just one identifying field is requested, since no field values are read here.
 */
public static int getNoOfResultsFromIndex( String serviceName, String storeName, int clientType, String searchQuery, HashMap<String, Integer> numericFieldMap, BlockInfo fInfo, String searchInMachine, boolean isRefreshSearcherNeeded, ConcurrentHashMap<BlockInfo, Integer> fileInfoVsSearchResCount) throws Exception {
    SearchQueryObject sqo = new SearchQueryObject(serviceName, searchQuery, 0, 1);
    sqo.setKeywordSearch(true);
    sqo.setPerFieldAnalNeedForSearch(true);
    sqo.setRefreshSearcherCache(isRefreshSearcherNeeded);
    ArrayList fieldsToFetch = new ArrayList();
    // crm always uses the SEID field; other services take their unique key field from the index
    // configuration.
    if (serviceName.equals("crm")) {
        fieldsToFetch.add("SEID");
    } else {
        fieldsToFetch.add(IndexConfigManager.getIndexHelperConfig(serviceName, SearchGridConstants.uniqueKeyInIndex));
    }
    sqo.setFieldsListForService(fieldsToFetch);
    SearchResults searchResult = null;
    sqo.setStoreName(storeName);
    if (numericFieldMap != null) {
        sqo.setNumericFieldsMap(numericFieldMap);
    }
    // The key identifies the search(String) method for ZSSearchUtil.search.
    int methodKey = SearchGridUtil.getMethodKey("search", new Class[]{String.class});
    SearchDataStatistics searchDataStatistics = new SearchDataStatistics();
    ZSSearchUtil searchUtil = new ZSSearchUtil();
    searchResult = searchUtil.search(methodKey, sqo, fInfo, searchInMachine, clientType, searchDataStatistics);
    // When a map is given, each block's count is also stored under its BlockInfo, so the caller
    // can see per-block results as well as the total.
    if (fileInfoVsSearchResCount != null) {
        fileInfoVsSearchResCount.put(fInfo, searchResult.getNoOfResults());
    }
    return searchResult.getNoOfResults();

}
}
