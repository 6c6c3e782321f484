/*
 * Removes one store's search files from a DFS area that several services share. It does this
 * either by recording trash entries, by renaming the common directory, or by deleting matching
 * files block by block. deleteFilesByStoreName is the entry point. It builds a file-name regex
 * from the service names, opens an FSClient for the store's common DFS client and lists the
 * blocks. The flag IS_FILE_BASED_COMMON_DFS_DELETE_IN_TRASH then picks either the file-based
 * helper or the validate-then-delete path. The helpers fill one shared JSONObject (STATUS, block
 * totals, per-block file counts), which is logged and mailed when some block also holds other
 * files. The static delay and blockDelay fields set the sleeps between stores and between blocks,
 * and batchDeleteFilesByStoreName runs the entry point for every store name listed in a file.
 */
package com.adventnet.zoho.search.mgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.Persistence;
import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.util.DFSPathUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.IndexConfigManager;
import com.adventnet.zoho.search.util.IndexUtil;
import com.adventnet.zoho.search.util.MailUtil;
import com.adventnet.zoho.search.util.SearchGridConstants;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

public class TrashUtil {
    private static final Logger LOGGER = Logger.getLogger(TrashUtil.class.getName());

    /**
     * @return long Time period (configured in hours) converted to milliseconds
     */
    public static long getTimePeriodToDelete() {
        // The configured value is in hours and defaults to "24", which becomes 86,400,000 ms; a
        // value that is not a whole number makes parseLong throw NumberFormatException.
        long timePeriodTodDelete = Long.parseLong(SearchGridUtil.getConfValue(SearchGridConstants.trashSchedulerTimePeriodToDelete, "24"));
        return TimeUnit.HOURS.toMillis(timePeriodTodDelete);
    }

    /**
     * @return Integer Number of rows to fetch from the DFS rename details table
     */
    public static int getNumberOfRowsToFetch() {
        // Defaults to 50 when not configured; a value that is not an integer makes parseInt throw.
        return Integer.parseInt(SearchGridUtil.getConfValue(SearchGridConstants.noOfRowsToFetchFromDFSRenameDetailsTbl, "50"));
    }

    /**
     * The name is the base followed by "_trashed_" and the time, so base "abc" with time 1000
     * gives "abc_trashed_1000"; deleteFilesByStoreName renames the common directory to a name
     * built this way.
     */
    public static String getDFSDirectoryForRename(String dfsServiceName, long time) {
        return dfsServiceName + "_trashed_" + time;
    }

    public static String getTrashedDFSDirectory(long trashedTime, String serviceName, String storeName, int clientType) throws Exception
    {

        // The per-store directory name is resolved by IndexConfigManager for this service, store
        // and client type, then given the trashed suffix.
        String dfsPath = IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName, storeName, clientType);
        return getDFSDirectoryForRename(dfsPath, trashedTime);
    }

    public static String getTrashedCommonDFSDirectory(long trashedTime, String serviceName) throws Exception
    {

        // Uses the same common-directory suffix that deleteFilesByStoreName renames, so passing
        // the trash time stored with the trash row rebuilds the renamed directory's name.
        String commonDfsDirectorySuffix = DFSPathUtil.getDFSDirectorySuffix(serviceName);
        return getDFSDirectoryForRename(commonDfsDirectorySuffix, trashedTime);

    }

    public static void addTrashDeleteCriteriaChange(String zuid, String serviceName, String indexStoreName, String deleteCriteria) throws Exception
    {

        // Builds the column values that IndexUtil.addIndexOperations queues as an index operation;
        // every value, including the numeric codes, is stored as a string, and the delete criteria
        // travel unchanged in CHANGE_DATA.
        HashMap<String, String> crawldata = new HashMap<String, String>();
        crawldata.put("CHANGE_TYPE", Integer.toString(4));
        crawldata.put("ENTITY_ID", "-1");
        crawldata.put("STORE_NAME", indexStoreName);
        crawldata.put("CHANGE_DATA", deleteCriteria);
        crawldata.put("CHUNK_OP_TYPE", Integer.toString(3));
        crawldata.put("ZSOID", zuid);
        crawldata.put("MODULE_ID", "0");
        IndexUtil util = new IndexUtil();
        util.addIndexOperations(serviceName, crawldata);
        LOGGER.log(Level.INFO, "Index delete for the user :  zuid {0} in the indexStoreName: {1}", new Object[]
        {
            zuid, indexStoreName
        });
    }

    /**
     * Any exception, including failure to get the persistence or the table name, is logged and
     * swallowed, so callers cannot tell whether the rows were removed.
     */
    public static void deleteCacheFromDFSBlockIDTable(String serviceName, String storeName) {
        try {
            LOGGER.log(Level.INFO, "deleteCacheFromDFSBlockIDTable servicename = {0} storeName = {1}", new Object[]{serviceName, storeName});
            String blockIdStoreTableName = SearchGridUtil.getDFSBlockIdStoreTableName(serviceName);
            Persistence persistence = SearchGridUtil.getServicePersistence(serviceName, storeName, "PurePersistenceLite");
            // Rows are matched on both the store ID column and the SERVICE_NAME column, so cache
            // rows of other services for the same store are kept.
            Criteria criteria = new Criteria(new Column(blockIdStoreTableName, "INDEXSTOREID"), storeName, 0, false);
            criteria = criteria.and(Column.getColumn(blockIdStoreTableName, "SERVICE_NAME"), serviceName, 0);
            persistence.delete(criteria);
            LOGGER.log(Level.INFO, "Deleted file related Cache from DFSBlockIDStore for the servicename = {0} storeName = {1}", new Object[]{serviceName, storeName});
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while Deleting file related cache from DFSBlockIDStore :: ", ex);
        }
    }

    /**
     * This instance method writes the static delay field, so every caller of the class sees the
     * new value. The whole input file is read before any store is processed.
     */
    public void batchDeleteFilesByStoreName(String[] serviceNames, String inputFileName, int inputDelay) throws Exception {
        delay = inputDelay;
        ArrayList<String> storeNameList = getListFromFile(inputFileName);
        try {
            for (String storeName : storeNameList) {
                try {
                    // Each store is moved to trash rather than deleted at once. A DeleteException
                    // is only logged and the loop goes on to the next store, while any other
                    // exception ends the batch.
                    deleteFilesByStoreName(storeName, true, serviceNames);
                    LOGGER.log(Level.INFO, " deleting of file for storename {0}  successful ", storeName);
                } catch (DeleteException e) {
                    String msg = "deleting of file for storename " + storeName + "  failed  for block";
                    LOGGER.log(Level.SEVERE, msg, e);
                    ArrayList<String> failedBlockList = e.getBlockIDs();
                    // Builds a log string such as "s1:,b1,b2" for failed blocks b1 and b2; a comma
                    // follows the colon because each ID is prefixed with one.
                    String failedStr = e.getStoreName() + ":";
                    for (String blockId : failedBlockList) {
                        failedStr += ("," + blockId);
                    }
                    LOGGER.log(Level.SEVERE, " deleting of file for storename {0}  failed {1}\n", new Object[]{storeName, failedStr});
                }
                // Sleeps after every store, whether its deletion succeeded or raised a
                // DeleteException, to pace load on the file system.
                Thread.sleep(delay);
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Each line becomes one trimmed store name, so a blank line yields an empty string that stays
     * in the list. The reader is closed by try-with-resources even when reading fails.
     */
    private ArrayList<String> getListFromFile(String fileName) throws Exception {
        ArrayList<String> storeNameList = new ArrayList<String>();
        try (BufferedReader br = new BufferedReader(new FileReader(fileName))) {
            String line = null;
            while ((line = br.readLine()) != null) {
                storeNameList.add(line.trim());
            }
            return storeNameList;
        }
    }

    /**
     * Carries the store name and every block ID whose deletion failed. The exception from the last
     * failing block is kept as the cause.
     */
    static class DeleteException extends Exception {

        String storeName;
        ArrayList<String> blockIdList;

        public DeleteException(String storeName, ArrayList<String> blockIdList, Exception e) {
            super(e);
            this.storeName = storeName;
            this.blockIdList = blockIdList;
        }

        public String getStoreName() {
            return this.storeName;
        }

        public ArrayList<String> getBlockIDs() {
            return this.blockIdList;
        }
    }

    /**
     * Raised when a listed file name starts with none of the "search_<service>_" prefixes; it is
     * thrown before that block's delete call runs.
     */
    static class FileNotMatched extends Exception {

        public FileNotMatched() {
            super();
        }
    }

    /**
     * serviceNames[0] decides the common directory. When more than one name is given,
     * getRegexForFilesToDelete has already checked that all of them map to the same suffix. An
     * empty array fails while the regex is built.
     */
    public static void deleteFilesByStoreName(String storeName, boolean moveToTrash, String... serviceNames) throws Exception {
        String regex = getRegexForFilesToDelete(serviceNames);
        String dfsServiceName = DFSPathUtil.getDFSDirectorySuffix(serviceNames[0]);
        LOGGER.log(Level.INFO, "TrashUtil :: Going to perform common trashCleanup for storeName :: {0} with common path as {1} with regex value {2} and trashValue as {3}", new Object[]{storeName, dfsServiceName, regex, moveToTrash});

        FSClient fsClient = null;
        try {
            // The client is opened for the store's common DFS client type and is closed in the
            // finally block on every exit, including the early returns.
            fsClient = ZSComponent.getFSClient(storeName, dfsServiceName, ZSComponent.getFSClientTypeManager().getCommonDFSClient(storeName));
            List<BlockInfo> blockInfoList = fsClient.getBlockList(false);
            LOGGER.log(Level.INFO, "TrashUtil :: blockList in common :: {0} for storeName {1}", new Object[]{blockInfoList.toString(), storeName});
            JSONObject trashInsightsObject = new JSONObject();
            boolean failed = false;
            ArrayList failedBlockIdList = new ArrayList();
            Exception exception = null;
            long startTime = System.currentTimeMillis();
            // The size is taken now because blockInfoList is later reduced by removeAll; this way
            // the timing log reports the original number of blocks.
            int size = blockInfoList.size();
            String status;
            boolean isFileBasedTrash = Boolean.parseBoolean(SearchGridUtil.getConfValue("IS_FILE_BASED_COMMON_DFS_DELETE_IN_TRASH", "true"));
            if (isFileBasedTrash) {
                // In file-based trash mode, moving to trash only adds one trash row per service
                // and touches no files. Each service gets its own timestamp from a separate clock
                // read.
                if (moveToTrash) {
                    for (String serviceName : serviceNames) {
                        long time = System.currentTimeMillis();
                        TrashIndexHandler.addToSearchTrashTable(serviceName, storeName, time, 1);
                    }
                    return;
                } else {
                    // Deletes at once. On SUCCESS the method returns without the summary log or
                    // mail; on FAILURE it falls through to the summary and mail with status
                    // FAILURE.
                    status = fileBasedDeleteInCommonDFS(serviceNames, storeName, dfsServiceName, fsClient, blockInfoList, trashInsightsObject, regex);
                    if (status.equals("SUCCESS")) {
                        return;
                    }
                }
            } else {
                // Validation writes STATUS, TOTAL_NO_OF_BLOCKS and per-block counts into
                // trashInsightsObject. It returns the blocks whose full listing has the same
                // length as their regex listing.
                List<BlockInfo> blockInfosToBeDeleted = validateFileCountAndGetBlockInfosToBeDeleted(fsClient, storeName, blockInfoList, regex, trashInsightsObject);
                status = trashInsightsObject.getString("STATUS");
                // SUCCESS means no block held other files, so the whole common directory can be
                // renamed or deleted rather than handled file by file.
                if (status.equals("SUCCESS")) {
                    if (moveToTrash) {
                        long time = System.currentTimeMillis();
                        // One timestamp is shared by the rename target and every trash row, so
                        // getTrashedCommonDFSDirectory with that time gives back this path.
                        String renamePathForCommonDfsDirectorySuffix = getDFSDirectoryForRename(dfsServiceName, time);
                        DFSUtil.renameBlocks(ZSComponent.getFSClientTypeManager().getCommonDFSClient(storeName), serviceNames[0], storeName, dfsServiceName, renamePathForCommonDfsDirectorySuffix);
                        for (String serviceName : serviceNames) {
                            TrashIndexHandler.addToSearchTrashTable(serviceName, storeName, time, 1);
                            LOGGER.log(Level.INFO, "TrashUtil :: Successfully renamed common dfs files dir from {0} to {1} and added to Trash table for storeName {2} service {3}", new Object[]{dfsServiceName, renamePathForCommonDfsDirectorySuffix, storeName, serviceName});
                        }
                        return;
                    } else {
                        // Permanently removes each block directory under the common suffix, using
                        // a client opened inside that helper.
                        deleteCommonDFSDirectory(storeName, dfsServiceName);
                        LOGGER.log(Level.INFO, "TrashUtil :: Deleted renamed common dfs files dir {0} for storeName {1}", new Object[]{dfsServiceName, storeName});
                        return;
                    }
                }

                // On FAILURE, the blocks that hold only search files are emptied first; an empty
                // regex lists all of their files. They are then removed from blockInfoList, so
                // with 5 blocks of which 3 hold only search files, the next loop visits just 2. In
                // this loop only FileNotMatched is caught, and any other exception ends the whole
                // call.
                if (status.equals("FAILURE") && !blockInfosToBeDeleted.isEmpty()) {
                    LOGGER.log(Level.INFO, "TrashUtil :: Deleting common dfs blocks that has only search files. Common blocks {0} for storeName {1} ", new Object[]{blockInfosToBeDeleted, storeName});
                    for (BlockInfo currBlockInfo : blockInfosToBeDeleted) {
                        try {
                            String[] listOfFiles = fsClient.listFilesOfBlock("", currBlockInfo.getBlockId(), "");
                            if (listOfFiles != null && listOfFiles.length > 0) {
                                // File names are logged only for lists under 1000 entries, which
                                // keeps log lines bounded.
                                if (listOfFiles.length < 1000) {
                                    LOGGER.log(Level.INFO, "TrashUtil :: File list for storeName {0} in the block {1} with regex {2} is {3}", new Object[]{storeName, currBlockInfo.getBlockId(), regex, Arrays.toString(listOfFiles)});
                                }
                                // Every name is checked before the delete call, so a block with a
                                // name that does not match stays intact and the method aborts.
                                validateFilesList(serviceNames, listOfFiles);
                                fsClient.deleteFilesAndBlockIfEmpty(Arrays.asList(listOfFiles), currBlockInfo.getBlockId(), true);

                            } else {
                                LOGGER.log(Level.INFO, "TrashUtil :: File list for storeName {0} in the block {1} with regex {2} is {3}", new Object[]{storeName, currBlockInfo.getBlockId(), regex, Optional.ofNullable(listOfFiles).map(Arrays::toString).orElse(null)});
                            }
                        } catch (FileNotMatched e) {
                            LOGGER.log(Level.SEVERE, "TrashUtil :: Unable to delete files for blockid {0} exception {1} servicename {2} and regex being {3} for storename {4}", new Object[]{currBlockInfo.getBlockId(), e, dfsServiceName, regex, storeName});
                            throw e;
                        }
                    }
                    blockInfoList.removeAll(blockInfosToBeDeleted);
                }

                // This overwrites the count with the number of blocks that still hold other files.
                trashInsightsObject.put("NO_OF_BLOCKS_HAVING_OTHER_FILES", blockInfoList.size());

                LOGGER.log(Level.INFO, "TrashUtil :: Now deleting for servicename {0} and regex being {1} for storename {2} for blockList {3}", new Object[]{dfsServiceName, regex, storeName, blockInfoList});
                // For each mixed block, only files matching the regex are listed, checked and
                // deleted, and the other files remain. A FileNotMatched aborts at once. Any other
                // exception is recorded and the loop continues, keeping the latest exception as
                // the cause.
                for (BlockInfo blockInfo : blockInfoList) {
                    String blockId = null;
                    String[] listOfFiles = null;
                    long filesDeleteStart = System.currentTimeMillis();
                    LOGGER.log(Level.INFO, "TrashUtil :: Going to perform search file deletion for storeName {0} in the block {1} with regex {2}", new Object[]{storeName, blockInfo.getBlockId(), regex});
                    try {
                        blockId = blockInfo.getBlockId();
                        listOfFiles = fsClient.listFilesOfBlock("", blockId, regex);
                        if (listOfFiles != null && listOfFiles.length > 0) {
                            if (listOfFiles.length < 1000) {
                                LOGGER.log(Level.INFO, "TrashUtil :: File list for storeName {0} in the block {1} with regex {2} is {3}", new Object[]{storeName, blockInfo.getBlockId(), regex, Arrays.toString(listOfFiles)});
                            }
                            validateFilesList(serviceNames, listOfFiles);
                            fsClient.delete(new ArrayList(Arrays.asList(listOfFiles)), blockId, true);

                            LOGGER.log(Level.INFO, "TrashUtil :: Deleted files for blockid {0} and file list being {1} servicename {2} and regex being {3} for storename {4}", new Object[]{blockId, listOfFiles.length, dfsServiceName, regex, storeName});

                            // Each block reaching this loop has an entry, because validation adds
                            // one for every block it does not return; the elapsed time is added to
                            // that entry.
                            trashInsightsObject.getJSONObject("BLOCKS_WITH_OTHER_FILES").getJSONObject(blockInfo.getBlockId())
                                    .put("TIME_TAKEN", MailUtil.getTimeUnits(System.currentTimeMillis() - filesDeleteStart));
                        } else {
                            LOGGER.log(Level.INFO, "TrashUtil :: File list for storeName {0} in the block {1} with regex {2} is {3}", new Object[]{storeName, blockInfo.getBlockId(), regex, Optional.ofNullable(listOfFiles).map(Arrays::toString).orElse(null)});
                        }
                    } catch (FileNotMatched e) {
                        LOGGER.log(Level.SEVERE, "TrashUtil :: Unable to delete files for blockid {0} exception {1} servicename {2} and regex being {3} for storename {4}", new Object[]{blockId, e, dfsServiceName, regex, storeName});
                        throw e;
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "TrashUtil :: Unable to delete files for blockid {0} exception {1} servicename {2} and regex being {3} for storename {4}", new Object[]{blockId, e, dfsServiceName, regex, storeName});
                        failedBlockIdList.add(blockId);
                        failed = true;
                        exception = e;
                    }
                    // Pauses blockDelay ms after each block, including blocks that failed.
                    Thread.sleep(blockDelay);
                }
            }

            // Failed blocks are reported together only after all blocks were tried. Throwing here
            // skips the timing log and the summary mail.
            if (failed) {
                throw new DeleteException(storeName, failedBlockIdList, exception);
            }

            LOGGER.log(Level.INFO, "TrashUtil :: Time taken to fetch & delete list of files in {0} blocks for storeName {1} dfsServiceName {2} - {3} ms", new Object[]{size, storeName, dfsServiceName, System.currentTimeMillis() - startTime});

            // TOTAL_TIME_TAKEN is raw milliseconds, while per-block TIME_TAKEN values go through
            // MailUtil.getTimeUnits.
            trashInsightsObject.put("TOTAL_TIME_TAKEN", System.currentTimeMillis() - startTime);

            LOGGER.log(Level.INFO, "TrashUtil :: trashInsightsObject summary for storeName {0} = {1}", new Object[]{storeName, trashInsightsObject.toString()});

            boolean isTrashSummaryMailEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("is-trash-summary-mail-enabled", "true"));
            // Each path that gets here has status FAILURE, because both SUCCESS branches return
            // earlier, so sending depends only on the mail flag, which defaults to true.
            if (status.equals("FAILURE") && isTrashSummaryMailEnabled) {
                MailUtil.sendSummaryForTrashingListOfFiles(storeName, serviceNames, trashInsightsObject);
            }
        } catch (Exception e) {
            // The exception is rethrown unchanged; the finally block still closes the client.
            throw e;
        } finally {
            if (fsClient != null) {
                fsClient.close();
            }
        }
    }

    /**
     * In every block, files matching the regex are deleted whether or not the block also holds
     * other files, and deleteFilesAndBlockIfEmpty removes a block left empty. Blocks with other
     * files or a null listing turn the status to FAILURE. Any exception ends the loop, and blocks
     * already handled stay deleted.
     */
    private static String fileBasedDeleteInCommonDFS(String[] serviceNames, String storeName, String dfsServiceName, FSClient fsClient, List<BlockInfo> blockInfoList, JSONObject trashInsightsObject, String regex) throws Exception {
        String status = "SUCCESS";
        List<BlockInfo> blockListWithOtherFiles = new ArrayList<>();
        for (BlockInfo currBlockInfo : blockInfoList) {
            try {
                long filesDeleteStart = System.currentTimeMillis();
                int wholeFileCount = -1;
                int searchFileCount = -1;
                String[] wholeFilesList = fsClient.listFilesOfBlock("", currBlockInfo.getBlockId(), "");
                String[] searchFilesList = fsClient.listFilesOfBlock("", currBlockInfo.getBlockId(), regex);
                // -1 marks a listing that came back null.
                wholeFileCount = (wholeFilesList != null) ? wholeFilesList.length : wholeFileCount;
                searchFileCount = (searchFilesList != null) ? searchFilesList.length : searchFileCount;

                if (wholeFilesList == null || searchFilesList == null || wholeFileCount != searchFileCount) {
                    status = "FAILURE";
                    JSONObject jsonObject = new JSONObject();
                    // Keep entries of earlier blocks that also have other files
                    JSONObject blockObject = trashInsightsObject.optJSONObject("BLOCKS_WITH_OTHER_FILES");
                    // The object is created on the first mixed block and reused for later blocks.
                    if (blockObject == null) {
                        blockObject = new JSONObject();
                        trashInsightsObject.put("BLOCKS_WITH_OTHER_FILES", blockObject);
                    }
                    blockObject.put(currBlockInfo.getBlockId(), jsonObject);
                    jsonObject.put("TOTAL_NO_OF_FILES", String.valueOf(wholeFileCount));
                    jsonObject.put("SEARCH_FILES", String.valueOf(searchFileCount));
                    // SEARCH_FILES is stored before -1 is turned into 0. So whole 10 with search 7
                    // gives OTHER_FILES 3, and whole 10 with a null search listing gives
                    // SEARCH_FILES "-1" and OTHER_FILES 10.
                    searchFileCount = (searchFileCount != -1) ? searchFileCount : 0;
                    jsonObject.put("OTHER_FILES", String.valueOf(wholeFileCount - searchFileCount));
                    jsonObject.put("TIME_TAKEN", MailUtil.getTimeUnits(System.currentTimeMillis() - filesDeleteStart));
                    blockListWithOtherFiles.add(currBlockInfo);
                }

                if (searchFilesList != null && searchFilesList.length > 0) {
                    if (searchFilesList.length < 1000) {
                        LOGGER.log(Level.INFO, "TrashUtil :: File list for storeName {0} in the block {1} with regex {2} is {3}", new Object[]{storeName, currBlockInfo.getBlockId(), regex, Arrays.toString(searchFilesList)});
                    }
                    // A name that does not match throws FileNotMatched, which the catch below logs
                    // and rethrows, stopping the remaining blocks.
                    validateFilesList(serviceNames, searchFilesList);
                    fsClient.deleteFilesAndBlockIfEmpty(Arrays.asList(searchFilesList), currBlockInfo.getBlockId(), true);

                } else {
                    LOGGER.log(Level.INFO, "TrashUtil :: File list for storeName {0} in the block {1} with regex {2} is {3}", new Object[]{storeName, currBlockInfo.getBlockId(), regex, Optional.ofNullable(searchFilesList).map(Arrays::toString).orElse(null)});
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "TrashUtil :: Unable to delete files for blockid {0} exception {1} servicename {2} and regex being {3} for storename {4}", new Object[]{currBlockInfo.getBlockId(), e, dfsServiceName, regex, storeName});
                throw e;
            }
            Thread.sleep(blockDelay);
        }

        // These totals are written only after the loop has finished, so an aborted run leaves
        // STATUS unset.
        trashInsightsObject.put("STATUS", status);
        trashInsightsObject.put("TOTAL_NO_OF_BLOCKS", blockInfoList.size());
        trashInsightsObject.put("NO_OF_BLOCKS_HAVING_OTHER_FILES", blockListWithOtherFiles.size());
        return status;
    }

    /**
     * Each name must start with "search_<service>_" for at least one service, and the first miss
     * throws; an empty list passes. With services "mail" and "docs", "search_docs_1" passes and
     * "search_mailx_1" fails.
     */
    private static void validateFilesList(String[] serviceNames, String[] listOfFiles) throws FileNotMatched {
        for (String fileName : listOfFiles) {
            boolean match = false;
            for (String serviceName : serviceNames) {
                if (fileName.startsWith("search_" + serviceName + "_")) {
                    match = true;
                    break;
                }
            }

            if (!match) {
                throw new FileNotMatched();
            }
        }
    }

    /**
     * Builds an anchored regex for the names to delete: "mail" gives "^(search_mail_).*$", and
     * "mail" with "docs" gives "^(search_(mail|docs)_).*$". Only when there are several names does
     * it also check that each maps to the same DFS directory suffix, throwing otherwise.
     */
    public static String getRegexForFilesToDelete(String[] serviceNames) throws Exception {
        String prefix = "^(search_";
        String suffix = ").*$";
        StringBuilder builder = null;
        String dfsServiceName = null;
        if (serviceNames.length > 1) {
            builder = new StringBuilder("(");
            for (int i = 0; i < serviceNames.length; i++) {
                builder.append(serviceNames[i]);
                if (i != (serviceNames.length - 1)) {
                    builder.append("|");
                }

                if (dfsServiceName == null) {
                    dfsServiceName = DFSPathUtil.getDFSDirectorySuffix(serviceNames[i]);
                } else if (!dfsServiceName.equals(DFSPathUtil.getDFSDirectorySuffix(serviceNames[i]))) {
                    LOGGER.log(Level.SEVERE, "dfsServiceName {0} and input serviceName {1} do not match ", new Object[]{dfsServiceName, serviceNames[i]});
                    throw new Exception("dfsservicenames for service array entries not same");
                }
            }

            builder.append(")");
        } else {
            builder = new StringBuilder(serviceNames[0]);
        }

        return prefix + builder.toString() + "_" + suffix;
    }

    /**
     * Each block is listed twice, once in full and once through the regex. A block is returned for
     * whole deletion only when both listings are non-null and their counts are equal; otherwise
     * STATUS becomes FAILURE and the block's counts are recorded. BLOCKS_WITH_OTHER_FILES is reset
     * to a new object on every call.
     */
    public static List<BlockInfo> validateFileCountAndGetBlockInfosToBeDeleted(FSClient fsClient, String storeName, List<BlockInfo> blockInfoList, String regex, JSONObject trashInsightsObject) throws Exception {
        List<BlockInfo> blockInfosToBeDeleted = new ArrayList<>();
        String status = "SUCCESS";
        trashInsightsObject.put("BLOCKS_WITH_OTHER_FILES", new JSONObject());
        for (Iterator blockInfoListItr = blockInfoList.listIterator(); blockInfoListItr.hasNext();) {
            int wholeFileCount = -1;
            int searchFileCount = -1;
            BlockInfo blockInfo = (BlockInfo) blockInfoListItr.next();
            String[] wholeFilesList = fsClient.listFilesOfBlock("", blockInfo.getBlockId(), "");
            String[] searchFilesList = fsClient.listFilesOfBlock("", blockInfo.getBlockId(), regex);
            wholeFileCount = (wholeFilesList != null) ? wholeFilesList.length : wholeFileCount;
            searchFileCount = (searchFilesList != null) ? searchFilesList.length : searchFileCount;
            if (wholeFilesList != null && searchFilesList != null) {
                if (wholeFilesList.length < 1000) {
                    LOGGER.log(Level.INFO, "TrashUtil :: Validation result for blockID {0} for user {1} :: whole file list {2} = search file list {3}", new Object[]{blockInfo.getBlockId(), storeName, Arrays.toString(wholeFilesList), Arrays.toString(searchFilesList)});
                }
            }
            LOGGER.log(Level.INFO, "TrashUtil :: Validation result for blockID {0} for user {1} :: File count -> wholeFilesCount {2} = searchFilesCount {3}", new Object[]{blockInfo.getBlockId(), storeName, wholeFileCount, searchFileCount});

            // Only the counts are compared, not the names, so equal lengths are taken to mean the
            // block holds only matching files.
            if (wholeFilesList == null || searchFilesList == null || wholeFilesList.length != searchFilesList.length) {
                status = "FAILURE";
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("TOTAL_NO_OF_FILES", String.valueOf(wholeFileCount));
                jsonObject.put("SEARCH_FILES", String.valueOf(searchFileCount));
                // Here -1 is not turned into 0, so whole 10 with a null search listing records
                // OTHER_FILES "11".
                jsonObject.put("OTHER_FILES", String.valueOf(wholeFileCount - searchFileCount));
                trashInsightsObject.getJSONObject("BLOCKS_WITH_OTHER_FILES").put(blockInfo.getBlockId(), jsonObject);
            } else {
                blockInfosToBeDeleted.add(blockInfo);
            }
        }

        trashInsightsObject.put("STATUS", status);
        trashInsightsObject.put("TOTAL_NO_OF_BLOCKS", blockInfoList.size());

        LOGGER.log(Level.INFO, "TrashUtil :: Validation summary for storeName {0} = {1}", new Object[]{storeName, trashInsightsObject.toString()});
        return blockInfosToBeDeleted;
    }

    /**
     * Opens its own client and removes each block directory in turn. An empty block list only logs
     * a warning, and the first unsuccessful delete throws FSException, leaving the blocks after it
     * in place.
     */
    private static void deleteCommonDFSDirectory(String storeName, String dfsServiceName) throws Exception {
        FSClient fsClient = null;
        try {
            fsClient = ZSComponent.getFSClient(storeName, dfsServiceName, ZSComponent.getFSClientTypeManager().getCommonDFSClient(storeName));
            List<BlockInfo> blockList = fsClient.getBlockList(false);
            if (blockList.isEmpty()) {
                LOGGER.log(Level.WARNING, "No blocks present for {0} in the DFS Index store for dfsServiceName {1} and client type {2}.  Nothing deleted.", new Object[]{storeName, dfsServiceName, ZSComponent.getFSClientTypeManager().getCommonDFSClient(storeName)});
                return;
            }
            Iterator blockIterator = blockList.iterator();
            while (blockIterator.hasNext()) {
                BlockInfo nextBlock = (BlockInfo) blockIterator.next();
                boolean success = fsClient.deleteDirectory(DFSPathUtil.getBlockPathInclusiveId(nextBlock, dfsServiceName), true, true);
                if (success) {
                    LOGGER.log(Level.INFO, "Deleted common DFS Block  for storename {0} dfsservicename {1} block {2} path {3}",
                            new Object[]{storeName, dfsServiceName, nextBlock.getBlockId(), nextBlock.getAbsolutePath()});
                } else {
                    LOGGER.log(Level.INFO, "Common dfs Block Deletion NOT SUCCESSFUL :  storename {0} dfsservicename {1} block {2} path {3}",
                            new Object[]{storeName, dfsServiceName, nextBlock.getBlockId(), nextBlock.getAbsolutePath()});
                    throw new FSException("Common DFS directory deletion failed for " + storeName + " ddfsservicename " + dfsServiceName + " block " + nextBlock.getBlockId() + " path " + nextBlock.getAbsolutePath());
                }
            }
        } finally {
            if (fsClient != null) {
                fsClient.close();
            }
        }
    }
    /**
     * Milliseconds to sleep between stores in batchDeleteFilesByStoreName, which sets it from its
     * argument; being static, the value is shared by every instance.
     */
    public static int delay = 0;
    /**
     * Milliseconds to sleep after each block in both deletion loops; it defaults to 0, so there is
     * no pause unless it is assigned.
     */
    public static int blockDelay = 0;
}
