/*
 * Manages the blocks of a search index kept in a block-based distributed file system: it lists,
 * creates, renames, copies and deletes blocks, and sends remote method calls to the data nodes
 * that hold block replicas. Most methods get an FSClient through getFSClient or
 * getSearchDFSClient, use it, and close it in a finally block. When a client type equals the
 * store's common DFS client type, a plain common client is used; otherwise a read or write search
 * client is used. Remote calls go through requestSender and the two sendRequestToDataNode
 * overloads, which put a reply or a FAILURE JSON string into a slot of a shared result array.
 * Per-block or per-replica work runs on the shared threadPool, and results come back through
 * futures or a CountDownLatch. Name-node health and the indexing blacklist are also kept in grid
 * configuration here.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.zoho.search.core.thread.NamedThreadFactory;
import com.adventnet.zoho.search.fs.exception.FSException;
import com.adventnet.zoho.search.fs.handler.FSClient;
import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.fs.object.LocationInfo;
import com.adventnet.zoho.search.fs.object.SocketWrapper;
import com.adventnet.zoho.search.index.DFSIndexUtil;
import com.adventnet.zoho.search.index.FileObject;
import com.adventnet.zoho.search.index.IndexEngineUtil;
import com.adventnet.zoho.search.index.IndexOperationLock;
import com.adventnet.zoho.search.index.migration.IndexMigration;
import com.adventnet.zoho.search.internal.ZSComponent;
import com.adventnet.zoho.search.migration.ValidateDocsCount;
import com.adventnet.zoho.search.offline.OfflineIndexUtil;
import com.adventnet.zoho.search.shard.IndexShardUtil;
import com.adventnet.zoho.search.shard.ShardModulesInfo;
import com.zoho.conf.Configuration;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DFSUtil {

    private static final Logger LOGGER = Logger.getLogger( DFSUtil.class.getName());
    /**
     * Chunk size in bytes used to copy each zip entry's data in addOldFileEntries.
     */
    private static final int BUFFER_LENGTH = 8192;
    private static Random random = new SecureRandom();
    /**
     * One shared cached pool, public and unbounded, used by the shard-wise chunk listing, the
     * temp-index copies, the unzip tasks and the parent index copy, so tasks from all of these
     * compete for its threads. NamedThreadFactory names the threads with the DFSUtil prefix.
     */
    public static ExecutorService threadPool = Executors.newCachedThreadPool(new NamedThreadFactory("DFSUtil"));

    /**
     * Non-recursive form: only the top-level blocks of the directory are listed and deleted.
     */
    public static boolean deleteDFSDirectory(int clientType, String serviceName, String storeName, String dfsServiceName,
            boolean isDeleteDirectoryInstantly) throws Exception {
        return deleteDFSDirectory(clientType, serviceName, storeName, dfsServiceName, isDeleteDirectoryInstantly, false);
    }

    /**
     * Resolves a client for the directory, lists its blocks (recursively when recursivePathDelete
     * is true) and deletes them through the list-based overload. Any failure is logged and
     * replaced by an FSException naming store, directory and client type, so the caller never sees
     * the original exception type. It returns true only when nothing was thrown.
     */
    public static boolean deleteDFSDirectory(int clientType, String serviceName, String storeName, String dfsServiceName,
            boolean isDeleteDirectoryInstantly, boolean recursivePathDelete) throws Exception {
        FSClient fsClient = null;
        // drDelete stays true only on the common-DFS branch. It is passed on to the list-based
        // overload, which uses it only in instant mode.
        boolean drDelete = true;
        try {
            // On the store's common DFS client type, the system DFS_SERVICE_NAME directory is
            // refused before any client is opened, so that shared directory can never be removed
            // through this path.
            if (clientType == ZSComponent.getFSClientTypeManager().getCommonDFSClient(storeName)) {
                if (dfsServiceName.equals(SearchGridUtil.getSearchSystemProperty("DFS_SERVICE_NAME"))) {
                    throw new Exception("Can't delete common dfs directory");
                }
                // The common client is bound to dfsServiceName alone, and serviceName is not used
                // on this branch.
                fsClient = ZSComponent.getFSClient(storeName, dfsServiceName, clientType);
            } else {
                drDelete = false;
                // Every other client type gets a write client, because getSearchDFSClient defaults
                // isSearch to false.
                fsClient = getSearchDFSClient(clientType, serviceName, storeName, dfsServiceName);
            }

            List<BlockInfo> blockList = fsClient.getBlockList(recursivePathDelete);

            deleteDFSDirectory(clientType, fsClient, storeName, dfsServiceName, blockList, isDeleteDirectoryInstantly, drDelete);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while doing delete ", e);
            // The cause is logged above but not chained into the new FSException. The finally
            // block still closes the client, and a close error is only logged.
            throw new FSException("Exception while deleting blocks for storeName : " + storeName + " , dfsServiceName: " + dfsServiceName + " , clientType: " + clientType);
        } finally {
            try {
                if (fsClient != null) {
                    fsClient.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception returning DFSClient in deleteIndexForAccount. {0}", e);
            }
        }
        return true;
    }

    /**
     * Deletes every block in blockList through a client the caller owns and keeps open. It stops
     * at the first failed delete with an FSException, so earlier blocks stay deleted and later
     * ones stay untouched. An empty list only logs a warning and still returns true.
     */
    public static boolean deleteDFSDirectory(int clientType, FSClient fsClient, String storeName, String dfsServiceName,
            List<BlockInfo> blockList, boolean isDeleteDirectoryInstantly, boolean drDelete) throws Exception {

        if (blockList.isEmpty()) {
            LOGGER.log(Level.WARNING, "No blocks present for {0} in the DFS Index store for dfsServiceName {1} and client type {2}.  Nothing deleted.", new Object[]{storeName, dfsServiceName, clientType});
        }

        Iterator blockIterator = blockList.iterator();
        while (blockIterator.hasNext()) {
            BlockInfo nextBlock = (BlockInfo) blockIterator.next();

            boolean success;
            // In instant mode the two deleteDirectory flags are drDelete and true. Otherwise they
            // are fixed at true and false whatever drDelete holds, so drDelete has no effect on
            // non-instant deletes.
            if (isDeleteDirectoryInstantly) {
                success = fsClient.deleteDirectory(DFSPathUtil.getBlockPathInclusiveId(nextBlock, dfsServiceName), drDelete, true);
            } else {
                success = fsClient.deleteDirectory(DFSPathUtil.getBlockPathInclusiveId(nextBlock, dfsServiceName), true, false);
            }
            if (!success) {
                LOGGER.log(Level.INFO, "Deletion NOT SUCCESSFUL :  storename {0} dfsservicename {1} block {2} path {3} clientType {4} from the DFS Index store",
                        new Object[]{storeName, dfsServiceName, nextBlock.getBlockId(), nextBlock.getAbsolutePath(), clientType});
                throw new FSException("Delete index for account failed " + storeName);
            }

            LOGGER.log(Level.INFO, "Deleted storename {0} dfsservicename {1} block {2} path {3} clientType {4} from the DFS Index store",
                    new Object[]{storeName, dfsServiceName, nextBlock.getBlockId(), nextBlock.getAbsolutePath(), clientType});
        }
        return true;
    }

    /**
     * Moves each listed block from its path under fromServiceName to /storeName/toServiceName, one
     * at a time in list order. On the first false return or exception, the blocks already moved
     * are renamed back through revertRenamedBlocks and the original exception is rethrown. The
     * failing block itself is not in the revert list. The revert opens its own client while this
     * one is still open, and this one is closed only afterwards in finally.
     */
    public static void renameSpecificBlocks(int clientType, String serviceName, String storeName, List<BlockInfo> fInfoList,
            String fromServiceName, String toServiceName) throws Exception {
        FSClient fsClient = null;
        // A block is added only after its rename returned true, so this list holds exactly the
        // blocks a revert must undo.
        List<BlockInfo> successfullyRenamed = new ArrayList<>();

        try {
            if (clientType == ZSComponent.getFSClientTypeManager().getCommonDFSClient(storeName)) {
                fsClient = ZSComponent.getFSClient(storeName, fromServiceName, clientType);
            } else {
                fsClient = getSearchDFSClient(clientType, serviceName, storeName, fromServiceName);
            }

            for (BlockInfo fInfo : fInfoList) {
                String sourcePath = DFSPathUtil.getBlockPathInclusiveId(fInfo, fromServiceName);
                // The block path is built from fromServiceName and keeps the block id. The target
                // is the service directory /storeName/toServiceName, not a full block path.
                boolean success = fsClient.renameLookup(sourcePath, "/" + storeName + "/" + toServiceName);

                if (!success) {
                    throw new FSException("Block rename failed for storeName: " + storeName + " blockId: " + fInfo.getBlockId());
                }
                successfullyRenamed.add(fInfo);
            }

        } catch (Exception e) {
            if (!successfullyRenamed.isEmpty()) {
                LOGGER.log(Level.SEVERE, "Block rename failed for storeName: {0}. Reverting {1} already-renamed block(s) from {2} back to {3}",
                        new Object[]{storeName, successfullyRenamed.size(), toServiceName, fromServiceName});
                revertRenamedBlocks(clientType, serviceName, storeName, successfullyRenamed, toServiceName, fromServiceName);
            }

            // The exception is rethrown unchanged after the revert. Errors inside the revert are
            // only logged and never replace it.
            throw e;
        } finally {
            if (fsClient != null) {
                fsClient.close();
            }
        }
    }

    /**
     * Called with the directories swapped: sourcePath receives the rename target and destPath the
     * original directory. The client is opened for sourcePath, and each block is renamed toward
     * /storeName/destPath. It never throws. Every failure, including failure to get a client, is
     * logged, and blocks that cannot be reverted are left where they are.
     */
    private static void revertRenamedBlocks(int clientType, String serviceName, String storeName, List<BlockInfo> renamedBlocks, String sourcePath, String destPath) {
        FSClient fsClient = null;
        int maxRetryCount = 3;
        try {
            if (clientType == ZSComponent.getFSClientTypeManager().getCommonDFSClient(storeName)) {
                fsClient = ZSComponent.getFSClient(storeName, sourcePath, clientType);
            } else {
                fsClient = getSearchDFSClient(clientType, serviceName, storeName, sourcePath);
            }

            for (BlockInfo fInfo : renamedBlocks) {
                String renamedPath = DFSPathUtil.getBlockPathInclusiveId(fInfo, destPath);
                boolean isReverted = false;

                // Each block gets up to maxRetryCount (3) attempts. A false return sleeps 100 ms
                // before the next attempt, while an exception is logged and the next attempt
                // starts at once without sleeping.
                for (int i = 1; i <= maxRetryCount; i++) {
                    try {
                        isReverted = fsClient.renameLookup(renamedPath, "/" + storeName + "/" + destPath);

                        if (isReverted) {
                            LOGGER.log(Level.SEVERE, "Rename revert successful for storeName: {0} blockId: {1} after {2} attempts", new Object[]{storeName, fInfo.getBlockId(), maxRetryCount});
                            break;
                        }

                        LOGGER.log(Level.WARNING, "Revert rename attempt {0}/{1} returned false for storeName: {2} blockId: {3}", new Object[]{i, maxRetryCount, storeName, fInfo.getBlockId()});
                        Thread.sleep(100);

                    } catch (Exception ex) {
                        LOGGER.log(Level.SEVERE, "Exception during revert rename attempt {0}/{1} for storeName: {2} blockId: {3}", new Object[]{i, maxRetryCount, storeName, fInfo.getBlockId()});
                    }
                }

                // A block still not reverted after all attempts is only logged, and the loop moves
                // on to the next block.
                if (!isReverted) {
                    LOGGER.log(Level.SEVERE, "Revert rename failed for storeName: {0} blockId: {1} after {2} attempts", new Object[]{storeName, fInfo.getBlockId(), maxRetryCount});
                }
            }

        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while reverting renamed blocks for storeName: " + storeName, ex);
        } finally {
            if (fsClient != null) {
                try {
                    fsClient.close();
                } catch (Exception e) {
                    LOGGER.log(Level.FINEST, "Error closing FSClient");
                }
            }
        }
    }

    /**
     * Non-recursive form: only top-level blocks under fromPath are renamed.
     */
    public static void renameBlocks(int clientType, String serviceName, String storeName, String fromPath, String toPath) throws Exception {
        renameBlocks(clientType, serviceName, storeName, fromPath, toPath, false);
    }

    /**
     * Renames only the given blocks by calling renameSpecificBlocks, which opens its own client
     * and reverts partial progress itself. Any failure is logged and rethrown as an FSException
     * naming store and both paths, without the original cause.
     */
    public static void renameBlocks(int clientType, String serviceName, String storeName, String fromPath, String toPath, List<BlockInfo> fileInfos) throws Exception {
        FSClient dfsClient = null;
        try {
            if (clientType == ZSComponent.getFSClientTypeManager().getCommonDFSClient(storeName)) {
                dfsClient = ZSComponent.getFSClient(storeName, fromPath, clientType);
            } else {
                dfsClient = getSearchDFSClient(clientType, serviceName, storeName, fromPath);
            }
            renameSpecificBlocks(clientType, serviceName, storeName, fileInfos, fromPath, toPath);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while doing rename ", e);
            throw new FSException("Exception while renaming blocks for storeName : " + storeName + " , fromServiceName: " + fromPath + " , toServiceName: " + toPath);
        } finally {
            try {
                dfsClient.close();
            } catch (Exception e) {
                LOGGER.log(Level.FINEST, "error while returning DFSClient");
            }
        }
    }

    /**
     * Lists the blocks under fromPath (recursively when isRecursive is true) with one client, then
     * hands them to renameSpecificBlocks, which renames them with a second client of its own.
     * Failures surface as an FSException without the cause.
     */
    public static void renameBlocks(int clientType, String serviceName, String storeName, String fromPath, String toPath, boolean isRecursive) throws Exception {
        FSClient dfsClient = null;
        try {
            if (clientType == ZSComponent.getFSClientTypeManager().getCommonDFSClient(storeName)) {
                dfsClient = ZSComponent.getFSClient(storeName, fromPath, clientType);
            } else {
                dfsClient = getSearchDFSClient(clientType, serviceName, storeName, fromPath);
            }
            // Only blocks present at listing time are renamed. A block created under fromPath
            // after this call stays behind.
            List<BlockInfo> fInfoList = dfsClient.getBlockList(isRecursive);

            renameSpecificBlocks(clientType, serviceName, storeName, fInfoList, fromPath, toPath);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while doing rename ", e);
            throw new FSException("Exception while renaming blocks for storeName : " + storeName + " , fromServiceName: " + fromPath + " , toServiceName: " + toPath);
        } finally {
            try {
                dfsClient.close();
            } catch (Exception e) {
                LOGGER.log(Level.FINEST, "error while returning DFSClient");
            }
        }
    }

	/**
	 * Removes the placeholder zsdummyfile1.txt, written by createEmptyBlock, from every top-level
	 * block under dfsServiceName. It always uses the search-client route, not the common DFS
	 * client. Every error is logged and swallowed, so a partial cleanup is not reported to the
	 * caller.
	 */
	public static void deleteDummyFile(int clientType, String serviceName, String storeName, String dfsServiceName) {
        FSClient fsClient = null;
        try {
            fsClient = getSearchDFSClient(clientType, serviceName, storeName, dfsServiceName);
            // The listing is non-recursive, so blocks in sub-directories keep their placeholder
            // file.
            List<BlockInfo> blockList = fsClient.getBlockList(false);

            for (BlockInfo fInfo : blockList) {
			    String blockId = fInfo.getBlockId();
				fsClient.delete("zsdummyfile1.txt", blockId, false);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "error while deleting dummy file for store name {0} and dfsserviceName {1}", new Object[]{storeName, dfsServiceName});
        } finally {
            try {
                if (fsClient != null) {
                    fsClient.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.FINEST, "error while returning DFSClient");
            }
        }
    }

    /**
     * Form for non-search callers: isSearchFlow is false, so listings use write clients.
     */
    public static List<BlockInfo> getChunkListForSearch(String serviceName, String storeName, int clientType, String moduleId) throws Exception {
        return getChunkListForSearch(serviceName, storeName, clientType, moduleId, false);
    }

    /**
     * Chooses where blocks are listed from: one flat directory for stores without sharding, the
     * module's own path when a real module id is given, or the whole shard tree otherwise. Any
     * exception in these branches leads to a fallback: a recursive listing of <dir>/index and, if
     * that is empty, a flat listing of <dir>. An exception inside the fallback itself reaches the
     * caller.
     */
    public static List<BlockInfo> getChunkListForSearch(String serviceName, String storeName, int clientType, String moduleId, boolean isSearchFlow) throws Exception {
        try {
            boolean isSeparatePathAccount = IndexShardUtil.isShardEnabled(storeName, serviceName, clientType);
            if (!isSeparatePathAccount) {
                String path = IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName, storeName, clientType);
                return getChunkList(clientType, serviceName, storeName, path, false, isSearchFlow);
            } else if (moduleId != null && !moduleId.trim().equals("") && !moduleId.equals("-1") && !moduleId.equals("0")) {
                String path = DFSPathUtil.getModulePath(storeName, serviceName, moduleId, clientType, true);
                return getChunkList(clientType, serviceName, storeName, path, false, isSearchFlow);
            } else {
                // The parallel shard-wise fetch is used only for client type 3 and for stores
                // named in the comma-separated enable-shardwise-block-fetch-dr setting. With the
                // default "-1", the list holds only that token.
                if (clientType == 3 && Arrays.asList(SearchGridUtil.getConfValue("enable-shardwise-block-fetch-dr", "-1").split(",")).contains(storeName)) {
                    try {
                        List<BlockInfo> fileInfos = new ArrayList();
                        List fetchBlockcallableList = new ArrayList();
                        String path = IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, clientType);
                        List<ShardModulesInfo> shardList = IndexShardUtil.getIndexShardList(storeName, serviceName, clientType, true);
                        // One task covers the base directory itself and one more is added per
                        // distinct shard path. The HashSet drops shards that share a path, so no
                        // path gets two tasks. Example: shards with paths a, a and b give three
                        // tasks, for base, base/a and base/b.
                        HashSet<String> uniqueShardPath = new HashSet();
                        fetchBlockcallableList.add(new FetchDFSDirPathCallable(serviceName, storeName, path, clientType, isSearchFlow));
                        Iterator shardIterator = shardList.iterator();

                        while (shardIterator.hasNext()) {
                            ShardModulesInfo shardModulesInfo = (ShardModulesInfo) shardIterator.next();
                            if (!uniqueShardPath.contains(shardModulesInfo.getShardPath())) {
                                uniqueShardPath.add(shardModulesInfo.getShardPath());
                                fetchBlockcallableList.add(new FetchDFSDirPathCallable(serviceName, storeName, path + "/" + shardModulesInfo.getShardPath(), clientType, isSearchFlow));
                            }
                        }

                        // invokeAll waits until every task is done. future.get then rethrows a
                        // task's failure as an ExecutionException, which is logged, rethrown and
                        // caught by the outer fallback.
                        List allresultlist = threadPool.invokeAll(fetchBlockcallableList);

                        for (int k = 0; k < allresultlist.size(); ++k) {
                            Future future = (Future) allresultlist.get(k);
                            List<BlockInfo> fileInfo = (List) future.get();
                            if (fileInfo.size() > 0) {
                                fileInfos.addAll(fileInfo);
                            }
                        }

                        return fileInfos;
                    } catch (Exception shardEx) {
                        LOGGER.log(Level.SEVERE, "Exception while getSearchShardInfo", shardEx);
                        throw shardEx;
                    }
                } else {
                    // Shard stores outside the parallel case list the actual search directory
                    // recursively in one call.
                    String path = IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, clientType);
                    return getChunkList(clientType, serviceName, storeName, path, true, isSearchFlow);
                }
            }
        } catch (Exception ex) {
            // The fallback passes isSearch false, so even search callers use a write client here.
            // It also uses the directory name for operation rather than the actual search
            // directory name used above.
            LOGGER.log(Level.SEVERE, "Exception while getChunkListForSearch, searching recursively", ex);
            String path = IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName, storeName, clientType);
            List<BlockInfo> blockList = getChunkList(clientType, serviceName, storeName, path + "/index", true);
            if (blockList.isEmpty()) {
                blockList = getChunkList(clientType, serviceName, storeName, path, false);
            }
            return blockList;
        }
    }

    /**
     * Splits a logical name of the form /store/dir into store and directory. Example:
     * "/store1/search_svc/idx" gives storeName "store1" and dfsServiceName "search_svc/idx",
     * because the substring skips the leading slash, the store and the slash after it. The leading
     * slash is needed: "store1/x" would give an empty directory.
     */
    public static List<BlockInfo> getChunkList(int clientType, String serviceName, String chunkLogicalName, boolean isSeparatePathAccount) throws Exception {
        StringTokenizer tokenizer = new StringTokenizer(chunkLogicalName, "/");
        String storeName = tokenizer.nextToken();
        String dfsServiceName = chunkLogicalName.substring(storeName.length() + 2);
        return getChunkList(clientType, serviceName, storeName, dfsServiceName, isSeparatePathAccount);
    }

    /**
     * Lists the service's actual search directory, recursively exactly when the store is
     * shard-enabled. The parameter order (clientType, storeName, serviceName) differs from the
     * overloads that take serviceName before storeName, and several callers rely on this form.
     */
    public static List<BlockInfo> getChunkList(int clientType, String storeName, String serviceName) throws Exception {
        boolean isSeparatePathAccount = IndexShardUtil.isShardEnabled(storeName, serviceName, clientType);
        String dfsPath = IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, clientType);
        return getChunkList(clientType, serviceName, storeName, dfsPath, isSeparatePathAccount);
    }

    /**
     * Form used by write-side callers: isSearch is false.
     */
    public static List<BlockInfo> getChunkList(int clientType, String serviceName, String storeName, String dfsServiceName, boolean isRecursive) throws Exception {
        return getChunkList(clientType, serviceName, storeName, dfsServiceName, isRecursive, false);
    }

    /**
     * Opens a client (the common client for the store's common type, otherwise a read client when
     * isSearch is true and a write client when it is false), lists blocks and always closes the
     * client. FSException passes through after a warning, and any other exception is wrapped in
     * FSException. Timing of client fetch and listing is logged only for client type 3 when
     * isDRClientLoggerEnabled is true for the store.
     */
    public static List<BlockInfo> getChunkList(int clientType, String serviceName, String storeName, String dfsServiceName, boolean isRecursive, boolean isSearch) throws Exception {
        FSClient fsClient = null;
        try {
            long start = System.currentTimeMillis();
            fsClient = getFSClient(clientType, serviceName, storeName, dfsServiceName, isSearch);
            long clientFetchTime = System.currentTimeMillis() - start;
            start = System.currentTimeMillis();
            List<BlockInfo> fileInfoList = fsClient.getBlockList(isRecursive);
            long blockListFetchTime = System.currentTimeMillis() - start;
            if (clientType == 3 && SearchGridUtil.isDRClientLoggerEnabled(storeName)) {
                LOGGER.log(Level.INFO, "DR DFS block details fetch for service:{0} storeName:{1} clientFetchTime:{2}ms blockListFetchTime:{3}ms", new Object[]{dfsServiceName, storeName, clientFetchTime, blockListFetchTime});
            }
            return fileInfoList;
        } catch (FSException de) {
            LOGGER.log(Level.WARNING, "Error while getting block for write " + storeName + " error :: " + de.getMessage() + " " + de.getErrorCode());
            throw de;
        } catch (Exception e) {
            throw new FSException("Error while getting block for write " + storeName, e);
        } finally {
            if (fsClient != null) {
                fsClient.close();
            }
        }
    }

    /**
     * Same listing through a caller-owned client, which is left open. No client is acquired here,
     * so the logged clientFetchTime measures no work. The error handling is the same as in the
     * overload above.
     */
    public static List<BlockInfo> getChunkList(int clientType, String storeName, String dfsServiceName, FSClient fsClient, boolean isRecursive) throws Exception {
        try {
            long start = System.currentTimeMillis();
            long clientFetchTime = System.currentTimeMillis() - start;
            start = System.currentTimeMillis();
            List<BlockInfo> fileInfoList = fsClient.getBlockList(isRecursive);
            long blockListFetchTime = System.currentTimeMillis() - start;
            if (clientType == 3 && SearchGridUtil.isDRClientLoggerEnabled(storeName)) {
                LOGGER.log(Level.INFO, "DR DFS block details fetch for service:{0} storeName:{1} clientFetchTime:{2}ms blockListFetchTime:{3}ms", new Object[]{dfsServiceName, storeName, clientFetchTime, blockListFetchTime});
            }
            return fileInfoList;
        } catch (FSException de) {
            LOGGER.log(Level.WARNING, "Error while getting block for write {0} error :: {1} :: {2}", new Object[]{storeName, de.getMessage(), de.getErrorCode()});
            throw de;
        } catch (Exception e) {
            throw new FSException("Error while getting block for write " + storeName, e);
        }
    }

    /**
     * Linear search by exact block id. It returns the first match, or null when the list has no
     * block with that id.
     */
    public static BlockInfo getFileInfoForBlock(String blockId, List<BlockInfo> fileInfoList) {

        for (BlockInfo fileInfo : fileInfoList) {
            if (fileInfo.getBlockId().equals(blockId)) {
                return fileInfo;
            }
        }

        return null;
    }

    /**
     * Asks a write client for its latest block, passing an empty string as the argument.
     * FSException passes through and other errors are wrapped. The client is closed in every case.
     */
    public static BlockInfo getLatestChunk(int clientType, String serviceName, String storeName, String dfsServiceName) throws Exception {
        FSClient fsClient = null;
        try {
            fsClient = getSearchDFSClient(clientType, serviceName, storeName, dfsServiceName);
            return fsClient.getLatestBlock("");
        } catch (FSException de) {
            LOGGER.log(Level.WARNING, "Error while getting block for write {0} error :: {1} {2}", new Object[]{storeName, de.getMessage(), de.getErrorCode()});
            throw de;
        } catch (Exception e) {
            throw new FSException("Error while getting block for write " + storeName, e);
        } finally {
            if (fsClient != null) {
                fsClient.close();
            }
        }
    }

    /**
     * Lists the files of one block, with empty strings for the other two arguments. The client is
     * closed even on failure, and close errors are only logged.
     */
    public static String[] getFileListOfBlock(String storeName, String serviceName, String dfsServiceName, String blockId, int clientType) throws Exception {
        FSClient fsClient = null;
        try {
            fsClient = getFSClient(clientType, serviceName, storeName, dfsServiceName);
            return fsClient.listFilesOfBlock("", blockId, "");
        } finally {
            try {
                if (fsClient != null) {
                    fsClient.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception in returning DFSClient. ", e);
            }
        }
    }

    /**
     * Selects top-level blocks that need another copy: replication below 3, or replication exactly
     * 3 with fewer than 3 reported locations. Example: replication 3 with locations [dn1, dn2] is
     * selected and logged as a mismatch, while replication 4 with two locations is not selected.
     */
    public static ArrayList<BlockInfo> getEligibleDoCopyBlocks(String serviceName, String storeName, String dfsServiceName, int clientType) throws Exception {

        ArrayList<BlockInfo> eligibleBlockList = new ArrayList<>();
        List<BlockInfo> fileInfoList = getChunkList(clientType, serviceName, storeName, dfsServiceName, false);

        for (int i = 0; i < fileInfoList.size(); i++) {
            BlockInfo fileInfo = fileInfoList.get(i);
            String[] locations = fileInfo.getLocations();
            int replicationCount = fileInfo.getReplication();
            if (replicationCount < 3) {
                eligibleBlockList.add(fileInfo);
            } else if (replicationCount == 3 && locations.length < 3) {
                LOGGER.log(Level.INFO, "Replication and location count mismatch occured, so adding to single replication list for storeName - {0} dfsServiceName - {1} clientType - {2} BlockInfo- {3}", new Object[]{storeName, dfsServiceName, clientType, fileInfo});
                eligibleBlockList.add(fileInfo);
            }
        }

        return eligibleBlockList;
    }

    /**
     * Form with isSearch false, so non-common client types get a write client.
     */
    public static FSClient getFSClient(int clientType, String serviceName, String storeName, String dfsServiceName) throws Exception {
        return getFSClient(clientType, serviceName, storeName, dfsServiceName, false);
    }

    /**
     * Central client choice. The store's common DFS client type gets a plain client on
     * dfsServiceName and ignores serviceName and isSearch. Every other type is routed to
     * getSearchDFSClient.
     */
    public static FSClient getFSClient(int clientType, String serviceName, String storeName, String dfsServiceName, boolean isSearch) throws Exception {
        if (clientType == ZSComponent.getFSClientTypeManager().getCommonDFSClient(storeName)) {
            return ZSComponent.getFSClient(storeName, dfsServiceName, clientType);
        } else {
            return getSearchDFSClient(clientType, serviceName, storeName, dfsServiceName, isSearch);
        }
    }

    public static FSClient getSearchDFSClient(int clientType, String serviceName, String storeName, String dfsServiceName) throws Exception {
        return getSearchDFSClient(clientType, serviceName, storeName, dfsServiceName, false);
    }

    /**
     * isSearch true asks ZSComponent for a read client. Otherwise a write client is requested with
     * the last argument set to (short) -1, which is passed through unchanged.
     */
    public static FSClient getSearchDFSClient(int clientType, String serviceName, String storeName, String dfsServiceName, boolean isSearch) throws Exception {
        LOGGER.log(Level.FINEST, " In getClient, clientType : {0}", clientType);
        if (isSearch) {
            return ZSComponent.getFSClient(storeName, serviceName, dfsServiceName, null, clientType, isSearch);
        } else {
            return ZSComponent.getFSClientForWrite(storeName, serviceName, dfsServiceName, null, clientType, (short) -1);
        }
    }

    /**
     * Supports only client types 2 and 3, which map to the cluster prefixes "NN_Search:" and
     * "NNRSB1:". Any other type throws before a client is opened. Returns true when the actual
     * search directory holds at least one top-level block. Errors are logged and rethrown, and the
     * client is always closed.
     */
    public static boolean isIndexExistsInDFS(String serviceName, String storeName, int clientType) throws Exception {
        FSClient fsClient = null;
        try {
            String clusterName = "";
            if (clientType == 2) {
                clusterName = "NN_Search:";
            } else if (clientType == 3) {
                clusterName = "NNRSB1:";
            } else {
                throw new Exception("Unsupported clientType exception");
            }
            String dfsPath = IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, clientType);
            // The client is chosen by cluster prefix rather than by the common-DFS check used
            // elsewhere in this class.
            fsClient = ZSComponent.getFSClientForWrite(storeName, dfsPath, clusterName, (short) -1);
            List<BlockInfo> chunkList = fsClient.getBlockList(false);
            if (chunkList.isEmpty()) {
                return false;
            } else {
                return true;
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, " Exception while getting chunk list ", ex);
            throw ex;
        } finally {
            if (fsClient != null) {
                fsClient.close();
            }
        }
    }

    /**
     * Builds a regex matching names that start with search_<serviceName>_. Example: service "mail"
     * gives ^(search_mail_).*$. The service name is inserted unescaped, so any regex
     * metacharacters in it act as regex syntax.
     */
    public static String getSearchDFSFilesRegex(String serviceName) {
        String prefix = "^(search_";
        String suffix = ").*$";
        String regex = (new StringBuilder(prefix).append(serviceName).append("_").append(suffix)).toString();
        return regex;
    }

    /**
     * Imap-grid services use client type 5, and all other services use the store's common DFS
     * client type, both bound to dfsServiceName.
     */
    public static FSClient getCommonDFSClient(String storeName, String serviceName, String dfsServiceName) throws Exception {
        boolean isImapGrid = SearchGridUtil.isImapGridService(serviceName);
        if (isImapGrid) {
            return ZSComponent.getFSClient(storeName, dfsServiceName, 5);
        }
        return ZSComponent.getFSClient(storeName, dfsServiceName, ZSComponent.getFSClientTypeManager().getCommonDFSClient(storeName));
    }

    /**
     * Returns a JSON object that maps each block id to its sub-directory relative to
     * dfsServiceName, or to an empty string when the service is not set up for sub-directories.
     * The same flag decides whether listing is recursive, so flat listings never carry
     * sub-directories. If a block id repeats, the last sub-directory put wins.
     */
    public static JSONObject getContentBlockList(String storeName, String serviceName, String dfsServiceName) throws Exception {
        JSONObject dfsBlockList = new JSONObject();
        FSClient fsClient = null;
        try {
            boolean subDirForCommonDFSFiles = IndexConfigManager.isSubDirForCommonDFSFiles(serviceName);
            fsClient = getCommonDFSClient(storeName, serviceName, dfsServiceName);

            List<BlockInfo> blockList = fsClient.getBlockList(subDirForCommonDFSFiles);

            Iterator blockIterator = blockList.iterator();
            while (blockIterator.hasNext()) {
                BlockInfo block = (BlockInfo) blockIterator.next();
                String subDir = "";
                if (subDirForCommonDFSFiles) {
                    subDir = getDFSSubDirFromPath(block.getAbsolutePath(), dfsServiceName);
                }
                dfsBlockList.put(block.getBlockId(), subDir);
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while getBlockList ", ex);
            throw ex;
        } finally {
            if (fsClient != null) {
                fsClient.close();
            }
        }
        return dfsBlockList;
    }

    /**
     * Removes every match of dfsServiceName (used as a regex) from the path, splits on '/', and
     * joins the non-empty parts from index 2 up to but not including the last. Example:
     * "/store1/svc/a/b/blk_7" with "svc" becomes "/store1//a/b/blk_7", split as ["", "store1", "",
     * "a", "b", "blk_7"], giving "a/b". The path must start with /store for index 2 to be the
     * first part after the store.
     */
    private static String getDFSSubDirFromPath(String path, String dfsServiceName) {
        path = path.replaceAll(dfsServiceName, "");
        String[] split = path.split("/");
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 2; i < (split.length - 1); i++) {
            if (split[i].length() > 0) {
                if (stringBuffer.length() == 0) {
                    stringBuffer.append(split[i]);
                } else {
                    stringBuffer.append("/");
                    stringBuffer.append(split[i]);
                }
            }
        }
        return stringBuffer.toString();
    }

    /**
     * Writes to the service's default offline change file name with no reindex token.
     */
    public static String writeChangesInDFS(String serviceName, String storeName, String moduleId, JSONArray changeObjArray, String changeType) throws Exception {
        String changeFileName = DFSPathUtil.getOfflineIndexChangeFileName(serviceName);
        return writeChangesInDFS(serviceName, storeName, moduleId, changeObjArray, changeType, changeFileName, null);
    }

    /**
     * Same as above with a reindex token, which criteria and append changes require.
     */
    public static String writeChangesInDFS(String serviceName, String storeName, String moduleId, JSONArray changeObjArray, String changeType, String reIndexToken) throws Exception {
        String changeFileName = DFSPathUtil.getOfflineIndexChangeFileName(serviceName);
        return writeChangesInDFS(serviceName, storeName, moduleId, changeObjArray, changeType, changeFileName, reIndexToken);
    }

    /**
     * Writes the changes to DFS
     *
     * @param serviceName
     * @param storeName
     * @param moduleId
     * @param changeObjArray
     * @param changeType
     * @param changeFileName
     * @param reIndexToken
     * @return blockId of the block the changes were written to
     */
    public static String writeChangesInDFS(String serviceName, String storeName, String moduleId, JSONArray changeObjArray, String changeType, String changeFileName, String reIndexToken) throws Exception {
        FSClient fsClient = null;
        String blockId = null;
        OutputStream outputStream = null;

        // The reindex notify time is updated before the change type is checked. It therefore
        // changes even when the token check below throws or the write fails.
        OfflineIndexUtil.updateLastNotifyTimeForReindex(serviceName, storeName, moduleId, changeType, reIndexToken);

        String changeDataDir;
        long start = System.currentTimeMillis();
        // Picks the target directory by change type: module reindex; criteria or offline-append
        // reindex, both needing a valid reindex token; and every other type, treated as full
        // reindex. Types are compared case-insensitively with the string form of the CHANGE_TYPE
        // constants.
        if (changeType.equalsIgnoreCase("" + SearchDFSConstants.CHANGE_TYPE.MODULE_REINDEX_CHANGE)) {
            changeDataDir = DFSPathUtil.getModuleReindexInitialChangesPath(serviceName, moduleId);
        } else if (changeType.equalsIgnoreCase("" + SearchDFSConstants.CHANGE_TYPE.CRITERIA_BASED_REINDEX_CHANGE) || changeType.equalsIgnoreCase("" + SearchDFSConstants.CHANGE_TYPE.OFFLINE_APPEND_INDEX_CHANGE)) {
            if (!OfflineIndexUtil.isReIndexTokenIsValid(storeName, serviceName, reIndexToken)) {
                LOGGER.log(Level.SEVERE, "Offline token UUID is invalid for storeName - {0} serviceName - {1} reIndexToken - {2} ", new Object[]{storeName, serviceName, reIndexToken});
                throw new Exception("Offline token UUID is invalid for storeName - " + storeName + " serviceName - " + serviceName + " and reIndexToken-" + reIndexToken);
            } else {
                // Append changes go to a per-token path. Criteria changes go to a path built from
                // both module id and token.
                changeDataDir = changeType.equalsIgnoreCase("" + SearchDFSConstants.CHANGE_TYPE.OFFLINE_APPEND_INDEX_CHANGE) ? DFSPathUtil.getAppendIndexInitialChangesPath(serviceName,reIndexToken) : DFSPathUtil.getCriteriaReindexInitialChangesPath(serviceName, moduleId, reIndexToken);
            }
        } else {
            changeDataDir = DFSPathUtil.getFullReindexInitialChangesPath(serviceName);
        }

        try {
            // Client type 2 is passed here. getOfflineChangeDFSClient routes imap-grid services to
            // client type 5 instead.
            fsClient = getOfflineChangeDFSClient(storeName, serviceName, changeDataDir, 2);
            // Opens changeFileName with overwrite true, replication count 1, gzip true and the DR
            // flag false.
            outputStream = fsClient.write(getDFSClientWriteParmas(changeFileName, true, (short) 1, true, false));
            // The raw stream is replaced by the stream from SearchEARUtil for this store before
            // anything is written. The wrapped stream is the one closed in finally.
            outputStream = SearchEARUtil.getWritableOutputStream(storeName, outputStream);
            int length = changeObjArray.length();
            // Each change object is written as one UTF-8 JSON text followed by the platform line
            // separator in the default charset, so the file holds one change per line.
            for (int i = 0; i < length; i++) {
                JSONObject changeObj = changeObjArray.getJSONObject(i);
                (outputStream).write((changeObj.toString()).getBytes("UTF-8"));
                (outputStream).write((System.getProperty("line.separator")).getBytes());
            }
            LOGGER.log(Level.FINE, "WEBSITESEARCH SuccessFully Indexed the Vector ChangeData (Parent +child)");
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "abandon file write chunkLogicalName :" + serviceName, e);
            // On failure the partial file is abandoned and a plain Exception naming service and
            // store is thrown. The cause appears only in the warning logged above.
            if (fsClient != null) {
                fsClient.abandonFileWrite(changeFileName);
            }
            throw new Exception("Exception while writing encrypted outputstream for service-" + serviceName + " and storname-" + storeName);
        } finally {
            if (outputStream != null) {
                try {
                    (outputStream).close();
                } catch (IOException e) {
                    LOGGER.log(Level.SEVERE, "Exception while close output stream ", e);
                }
            }
            try {
                if (fsClient != null) {
                    // The block id is read after the stream is closed and before the client is
                    // released. It is returned only when the write path threw nothing.
                    blockId = fsClient.getBlockId();
                    fsClient.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception while return dfsclient ", e);
            }
            LOGGER.log(Level.INFO, "Offline :: Time taken for write reindex storeName {0} changes in a file path {1} in {2} ms.", new Object[]{storeName, changeDataDir, (System.currentTimeMillis() - start)});
        }
        return blockId;
    }

    /*
     *   request to data node and return the object in response
     */
    public static JSONObject requestSender(String dataNode, BlockInfo blockInfo, int oprType, String implClassName, int methKey, Serializable metaObj, int clientType) throws Exception {

        LOGGER.log(Level.FINEST, "inside requestSender {0}", dataNode);
        // Wraps metaObj as the single remote argument. The socket read timeout comes from
        // dfs-max-opr-time-to-refresh-copy-block, default 18,000,000 ms, which is five hours.
        Object[] indexObj = new Object[1];
        indexObj[0] = metaObj;
        int soTimeOut = Integer.parseInt(SearchGridUtil.getConfValue("dfs-max-opr-time-to-refresh-copy-block", "18000000"));
        Object[] results = new Object[1];
        // The low-level sender turns its own failures into a FAILURE JSON in results[0] instead of
        // throwing, so the STATUS check below is where failure shows.
        sendRequestToDataNode(results, dataNode, blockInfo, oprType, methKey, implClassName, indexObj, 0, soTimeOut, clientType);

        // The slot is parsed as JSON whether it holds the node's reply or the sender's FAILURE
        // string.
        String resultString = results[0].toString();
        JSONObject resultJSON = new JSONObject(resultString);
        // Any STATUS other than "SUCCESS" raises an FSException carrying the whole reply. A reply
        // without STATUS makes get throw a JSONException.
        if (!(resultJSON.get("STATUS").equals("SUCCESS"))) {
            LOGGER.log(Level.SEVERE, "exceptionJson = {0}", resultJSON);
            throw new FSException("Request sender failed" + resultJSON);
        }
        return resultJSON;
    }

    /**
     * Compares block ids after turning each one into "blk_" plus the text after its first colon,
     * ignoring case. Example: "pool1:123" becomes "blk_123", and an id without a colon such as
     * "123" also becomes "blk_123" because indexOf returns -1. Returns the first match's
     * locations, or null when none match.
     */
    public static List<String> getBlockLocation(String block, String storeName, String serviceName, int clientType) throws Exception {
        //fetch chunk list of the service

        List<BlockInfo> fInfoList = getChunkList(clientType, storeName, serviceName);
        for (int i = 0; i < fInfoList.size(); i++) {
            BlockInfo fileInfo = fInfoList.get(i);
            String blockID = fileInfo.getBlockId();
            blockID = "blk_" + blockID.substring(blockID.indexOf(":") + 1);
            if (blockID.equalsIgnoreCase(block)) {
                String[] locs = fInfoList.get(i).getLocations();
                // Arrays.asList gives a fixed-size list backed by the locations array.
                return Arrays.asList(locs);
            }
        }
        return null;
    }

    /**
     * do unzip block
     * serviceName - for which service this chunk is saved, for unzip
     */
    public static void doUnzipBlock(String chunkLogicalName, int clientType, String serviceName, String storeName) throws Exception {
        // Parses the logical name into store and directory and lists that directory, recursively
        // for shard-enabled stores.
        boolean isSeparatePathAccount = IndexShardUtil.isShardEnabled(storeName, serviceName, clientType);
        List<BlockInfo> fileInfoList = getChunkList(clientType, serviceName, chunkLogicalName, isSeparatePathAccount);

        // One unZipBlock task is created per replica location of every block, each with the fixed
        // argument "tmp.zip", so every replica must unzip for the method to return normally.
        int methKey = SearchGridUtil.getMethodKey("unZipBlock", new Class[]{String.class});
        List<Future<Boolean>> futureList = new ArrayList<>();
        for (BlockInfo fileInfo : fileInfoList) {
            for (String location : fileInfo.getLocations()) {
                CopyTempIndexParallel copier = new CopyTempIndexParallel(serviceName, storeName, location, fileInfo, clientType, "tmp.zip", methKey);
                Future<Boolean> future = threadPool.submit(copier);
                futureList.add(future);
            }
        }

        // Futures are checked in submission order, and the first false result throws. Nothing
        // cancels the remaining tasks, so they still run to completion.
        for (Future<Boolean> future : futureList) {
            Boolean status = future.get();
            if (!status) {
                throw new Exception("Temp index copy failed");
            }
        }
    }

    /*
     * do the rename of the temp indexes
     */
    public static void doRenameIndexes(String storeName, String serviceName, int clientType) throws Exception {
        // Renames the temp indexes of every block, because a null filter means no filtering.
        doRenameIndexes(storeName, serviceName, clientType, null);
    }

    /*
     * do the rename of the temp indexes,
     * only for the refreshed chunks if given
     */
    public static void doRenameIndexes(String storeName, String serviceName, int clientType, ArrayList<BlockInfo> refreshedChunkList) throws Exception {
        // Ids of the refreshed chunks, used as a filter. With a null list every block is renamed,
        // and with an empty non-null list none is.
        ArrayList<String> refreshBlockIdList = new ArrayList<>();
        if (refreshedChunkList != null) {
            for (BlockInfo fileInfo : refreshedChunkList) {
                refreshBlockIdList.add(fileInfo.getBlockId());
            }
        }

        String implClassName = SearchGridUtil.getIndexHandlerClassName(clientType, serviceName, storeName);
        // Lists through the (clientType, storeName, serviceName) overload, so the actual search
        // directory is used.
        List<BlockInfo> fileInfos = getChunkList(clientType, storeName, serviceName);

        for (BlockInfo fileInfo : fileInfos) {
            if (refreshedChunkList != null && !refreshBlockIdList.contains(fileInfo.getBlockId())) {
                continue;
            }

            // renameBlock is requested on every replica location one after another. The first
            // non-SUCCESS reply throws from requestSender and leaves the later replicas and blocks
            // unrenamed.
            for (String location : fileInfo.getLocations()) {
                int methKey = SearchGridUtil.getMethodKey("renameBlock", new Class[]{String.class});
                requestSender(location, fileInfo, 3, implClassName, methKey, DFSPathUtil.getChunkLogicalName(storeName, serviceName, clientType), clientType);
            }
        }
    }

    /**
     * Asks every replica of every given block, in order, to run copyTempBlock for this store's
     * logical chunk name. Like doRenameIndexes, it stops at the first failing replica.
     */
    public static void doCopyTempIndexes(String storeName, String serviceName, int clientType, List<BlockInfo> fileInfoList) throws Exception {
        String implClassName = SearchGridUtil.getIndexHandlerClassName(clientType, serviceName, storeName);

        for (BlockInfo fileInfo : fileInfoList) {
            //copy the temp block for all "replicated" locations
            for (String location : fileInfo.getLocations()) {
                int methKey = SearchGridUtil.getMethodKey("copyTempBlock", new Class[]{String.class});
                requestSender(location, fileInfo, 3, implClassName, methKey, DFSPathUtil.getChunkLogicalName(storeName, serviceName, clientType), clientType);
            }
        }
    }

    //do chunk refresh for given Chunk

    public static Map<String, String> doCopyTempIndexes(int clientType, String storeName, String serviceName, List<BlockInfo> chunkToRefresh) throws Exception {
        // The method key is resolved once and shared by all the tasks.
        int methKey = SearchGridUtil.getMethodKey("copyTempBlock", new Class[]{String.class});
        Map<String, String> blockVsDnMap = new HashMap<>();
        List<Future<Boolean>> futureList = new ArrayList<>();
        for (BlockInfo fileInfo : chunkToRefresh) {

            String blockId = fileInfo.getBlockId();
            // Only one source node per block, chosen by DFSIndexUtil.getSourceIp from its
            // locations, gets the copy request, unlike the overload above, which calls every
            // replica.
            String dnInfo = DFSIndexUtil.getSourceIp(fileInfo.getLocations());

            //remember the source DN used for each block
            if (!blockVsDnMap.containsKey(blockId)) {
                // If a block id repeats, the map keeps the first node chosen, though a copy task
                // is still submitted for each occurrence.
                blockVsDnMap.put(blockId, dnInfo);
            }

            CopyTempIndexParallel copier = new CopyTempIndexParallel(serviceName, storeName, dnInfo, fileInfo, clientType, DFSPathUtil.getChunkLogicalName(storeName, serviceName, clientType), methKey);
            Future<Boolean> future = threadPool.submit(copier);
            futureList.add(future);
        }

        // Results are checked in submission order. A false result throws, and the other tasks keep
        // running since none are cancelled.
        for (Future<Boolean> future : futureList) {
            Boolean status = future.get();
            if (!status) {
                throw new Exception("Temp index copy failed");
            }
        }

        return blockVsDnMap;
    }

    /**
     * Calls getChunkSize on every replica of the block in turn and logs each answer. sizeInBytes
     * and fileCount carry over between replicas, so the value returned is the CHUNK_SIZE of the
     * last replica that reported one, or 0 if none did. A non-SUCCESS reply from any replica
     * throws from requestSender.
     */
    public static long getLastestChunkSize(BlockInfo latestFileInfo, String chunkLogicalName,
            int clientType, String serviceName, String storeName) throws Exception {
        long sizeInBytes = 0;
        long fileCount = 0;
        LOGGER.log(Level.INFO, "CHUNK_ID ===>>> {0}", latestFileInfo.getBlockId());
        String implClassName = SearchGridUtil.getIndexHandlerClassName(clientType, serviceName, storeName);
        for (String location : latestFileInfo.getLocations()) {
            int methKey = SearchGridUtil.getMethodKey("getChunkSize", new Class[]{String.class});
            JSONObject resultJSON = requestSender(location, latestFileInfo, 3, implClassName, methKey, chunkLogicalName, clientType);
            // Values are parsed from their string form, so the reply may hold them as JSON numbers
            // or strings.
            if (resultJSON.has("CHUNK_SIZE")) {
                sizeInBytes = Long.parseLong(resultJSON.get("CHUNK_SIZE") + "");
            }
            if (resultJSON.has("FILE_COUNT")) {
                fileCount = Long.parseLong(resultJSON.get("FILE_COUNT") + "");
            }
            LOGGER.log(Level.INFO, "LOCATION ===>>> {0} CHUNK_SIZE ===>>> {1} FILE_COUNT ===>>> {2}", new Object[]{location, sizeInBytes, fileCount});
        }
        return sizeInBytes;
    }

    /**
     * A null list does nothing. Otherwise blocks are handled in order, and the first failure stops
     * the rest.
     */
    public static void removeTempIndexes(String storeName, String serviceName, int clientType, List<BlockInfo> fileInfoList) throws Exception {
        if (fileInfoList != null) {
            for (BlockInfo fileInfo : fileInfoList) {
                removeTempIndexes(storeName, serviceName, clientType, fileInfo);
            }
        }
    }

    /**
     * Calls removeTempBlock with the logical chunk name on every replica location of the block,
     * one after another.
     */
    public static void removeTempIndexes(String storeName, String serviceName, int clientType, BlockInfo fileInfo) throws Exception {
        String implClassName = SearchGridUtil.getIndexHandlerClassName(clientType, serviceName, storeName);
        int methKey = SearchGridUtil.getMethodKey("removeTempBlock", new Class[]{String.class});
        //delete the temp block for all "replicated" locations
        for (String location : fileInfo.getLocations()) {
            requestSender(location, fileInfo, 3, implClassName, methKey, DFSPathUtil.getChunkLogicalName(storeName, serviceName, clientType), clientType);
        }
    }

    /**
     * This form names the temp index to remove. The method key is resolved for a HashMap parameter
     * and the map carries tempIndexName, so the data node gets a different remote method than the
     * String form.
     */
    public static void removeTempIndexes(String storeName, String serviceName, int clientType, BlockInfo fileInfo, String tempIndexName) throws Exception {
        String implClassName = SearchGridUtil.getIndexHandlerClassName(clientType, serviceName, storeName);
        int methKey = SearchGridUtil.getMethodKey("removeTempBlock", new Class[]{HashMap.class});
        HashMap deleteInfoMap = new HashMap();
        deleteInfoMap.put("tempIndexName", tempIndexName);

        //delete the temp block for all "replicated" locations
        for (String location : fileInfo.getLocations()) {
            requestSender(location, fileInfo, 3, implClassName, methKey, deleteInfoMap, clientType);
        }
    }

    /*
     * check nodes are connectable 
     * @nodes list of ip address
     *   
     */
    public static void checkNodesConn(String[] nodes) throws Exception {
        SocketWrapper s = null;
        // The read timeout comes from dfs-max-opr-time, default 30,000 ms. The connect timeout is
        // the separate dfsNodeConnTimeOut constant.
        int soTimeOut = Integer.parseInt(SearchGridUtil.getConfValue("dfs-max-opr-time", "30000"));
        // Nodes are checked in order. The first one that fails to connect or answer
        // isNodeAvailable ends the check with an FSException carrying code 97, and later nodes are
        // left unchecked.
        for (String node : nodes) {
            try {
                s = ZSComponent.getFSMethodClient().getSocket();
                s.connect(node, SearchGridConstants.dfsNodeConnTimeOut);
                s.setSoTimeout(soTimeOut);
                s.isNodeAvailable();
            } catch (Exception e) {
                throw new FSException("Node not available : " + node, e, 97);
            } finally {
                if (s != null) {
                    try {
                        s.close();
                    } catch (IOException io) {
                        LOGGER.log(Level.WARNING, "Exception in closing socket");
                    }
                }
            }
        }
    }

    /**
     * Builds the index batch for one block, sends it to one data node, and stores the outcome in
     * dataNodeResponse[index] so that parallel tasks can share one array. Every Exception is
     * caught and becomes a FAILURE JSON with IS_DFS_CONNECTION_ISSUE false and the stack trace. A
     * reply with ERROR_CODE 99 leads to a field-config sync and one resend with properties added,
     * which overwrites the same slot.
     */
    public static void sendRequestToDataNode(String storeName, String serviceName, Object[] dataNodeResponse, String dataNode, BlockInfo blockInfo,
            int oprType, int chunkOpTypeInt, String implClassName, Object[] indexObj, int index, int soTimeOut, int clientType) {
        try {
            Object[] objectBatch;
            int methKey = -1;
            // The plain flow runs when the per-service sync flag is off, field-config sync is
            // disabled, or the service is a connector. In that flow the batch string is parsed,
            // and a properties object is built from module_list when missing.
            boolean isSyncEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridUtil.isSyncFlowEnabled + "-" + serviceName, "false"));
            boolean isConnectorService = IndexConfigManager.isConnector(serviceName);
            if (!isSyncEnabled || !SyncFieldConfigToRedisAndDFS.isSyncFieldConfigEnabled() || isConnectorService) {
                JSONObject indexChangeObj = new JSONObject(DFSIndexUtil.getIndexBatchDataStr(serviceName, indexObj, chunkOpTypeInt));
                if (!indexChangeObj.has("properties")) {
                    // module_list must be in the batch JSON, otherwise getJSONArray throws and the
                    // failure JSON is stored instead.
                    ArrayList moduleList = (ArrayList) indexChangeObj.getJSONArray("module_list").toList();
                    indexChangeObj.put("properties", FieldUtil.getPropertiesObject(serviceName, storeName, moduleList));
                }
                boolean isCompressNeeded = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridUtil.isCompressEnabled + "-" + serviceName, "true"));
                objectBatch = DFSIndexUtil.getIndexBatchDataObj(serviceName, indexChangeObj.toString(), chunkOpTypeInt);
                // The method key depends on the chunk operation and on the per-service compress
                // setting, which defaults to true.
                methKey = SearchGridUtil.getMethodKey(chunkOpTypeInt, isCompressNeeded);
            } else {
                LOGGER.log(Level.FINE, "Working with sync flow...");
                boolean isCompressNeeded = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridUtil.isCompressEnabled + "-" + serviceName, "true"));
                // In the sync flow indexObj is sent as it is. Since indexObj is declared Object[],
                // the instanceof test holds for any non-null value, so only a null indexObj
                // throws.
                if ((indexObj instanceof Object[]) && indexObj != null) {
                    objectBatch = indexObj;
                } else {
                    throw new Exception("Index object batch is not in expected format for sync flow, serviceName - " + serviceName);
                }
                methKey = SearchGridUtil.getMethodKey(chunkOpTypeInt, isCompressNeeded);
            }
            sendRequestToDataNode(dataNodeResponse, dataNode, blockInfo, oprType,
                    methKey, implClassName, objectBatch, index, soTimeOut, clientType);

            // At this point the slot holds either the node's reply or the low-level sender's
            // FAILURE JSON.
            JSONObject resultJSON = new JSONObject(dataNodeResponse[index].toString());

            if ((!(resultJSON.get("STATUS").equals("SUCCESS")))) {

                // Only ERROR_CODE 99 causes a retry: the field config is synced to the DFS,
                // passing BUILD_VERSION_IN_DFS when the node sent it, and the batch is resent
                // once. Any other error code leaves the failure reply in the slot for the caller.
                if (resultJSON.has("ERROR_CODE")) {
                    int errorcode = resultJSON.getInt("ERROR_CODE");
                    if (errorcode == 99) {
                        String buildVersionInDFS = null;
                        if (resultJSON.has("BUILD_VERSION_IN_DFS")) {
                            buildVersionInDFS = resultJSON.getString("BUILD_VERSION_IN_DFS");
                        }
                        SyncFieldConfigToRedisAndDFS.syncFieldConfigToDFS(dataNode, blockInfo, clientType, SearchGridUtil
                                .getIndexHandlerClassName(clientType, serviceName, storeName), serviceName, buildVersionInDFS);
                        LOGGER.log(Level.INFO, "Version mismatch happened proceeding old flow, synced to DFS");
                        addPropertiesAndReqDN(storeName, serviceName, dataNodeResponse, dataNode, blockInfo, oprType,
                                implClassName, indexObj, index, soTimeOut, clientType, chunkOpTypeInt);
                    }
                }
            }
        } catch (Exception ioe) {
            JSONObject statusJSON = new JSONObject();
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                ioe.printStackTrace(pw);
                // IS_DFS_CONNECTION_ISSUE is always false here, because connection errors inside
                // the low-level sender are already turned into a reply there.
                LOGGER.log(Level.SEVERE, "Exception while processing the storeName {0} serviceName {1} chunkOpType {2} :: Error message {3}", new Object[]{storeName, serviceName, chunkOpTypeInt, sw.toString()});
                statusJSON.put("STATUS", "FAILURE");
                statusJSON.put("IS_DFS_CONNECTION_ISSUE", false);
                statusJSON.put("EXCEPTION_MESSAGE", sw.toString());
            } catch (Exception ex) {
                try {
                    statusJSON.put("STATUS", "FAILURE");
                    statusJSON.put("IS_DFS_CONNECTION_ISSUE", false);
                } catch (JSONException ex1) {
                    LOGGER.log(Level.SEVERE, "Exception in adding json ", ex1);
                }
                LOGGER.log(Level.FINE, "Exception in adding value to json in request sender", ex);
            }
            // The failure JSON overwrites the slot, replacing any reply stored before the
            // exception.
            dataNodeResponse[index] = statusJSON.toString();
        }
    }

    /**
     * Rebuilds the batch from indexObj with a properties object always added, recomputes the
     * method key from the per-service compress setting and sends again into
     * dataNodeResponse[index]. The result of this resend is not checked, so no further retry
     * follows even if it fails.
     */
    private static void addPropertiesAndReqDN(String storeName, String serviceName, Object[] dataNodeResponse, String dataNode, BlockInfo blockInfo, int oprType, String implClassName, Object[] indexObj, int index, int soTimeOut, int clientType, int chunkOpTypeInt) throws Exception {
        Object[] objectBatch;
        int methKey;
        JSONObject indexChangeObj = new JSONObject(DFSIndexUtil.getIndexBatchDataStr(serviceName, indexObj, chunkOpTypeInt));
        ArrayList moduleList = (ArrayList) indexChangeObj.getJSONArray("module_list").toList();
        indexChangeObj.put("properties", FieldUtil.getPropertiesObject(serviceName, storeName, moduleList));
        boolean isCompressNeeded = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridUtil.isCompressEnabled + "-" + serviceName, "true"));
        objectBatch = DFSIndexUtil.getIndexBatchDataObj(serviceName, indexChangeObj.toString(), chunkOpTypeInt);
        methKey = SearchGridUtil.getMethodKey(chunkOpTypeInt, isCompressNeeded);
        sendRequestToDataNode(dataNodeResponse, dataNode, blockInfo, oprType,
                methKey, implClassName, objectBatch, index, soTimeOut, clientType);
    }

    /**
     * Opens a socket to dataNode, sends the block, operation type, method key, implementation
     * class and arguments through getIndexResponse, and stores the reply in
     * dataNodeResponse[index]. Connect failures are rethrown as FSException, so their FAILURE JSON
     * has IS_DFS_CONNECTION_ISSUE true. When isTempDisruptionState holds, the warning is not
     * logged and ERROR_CODE 98 is added. The socket is closed in every case, and close errors are
     * ignored.
     */
    public static void sendRequestToDataNode(Object[] dataNodeResponse, String dataNode, BlockInfo blockInfo,
            int oprType, int methKey, String implClassName, Object[] indexObj, int index, int soTimeOut, int clientType) {
        Object response = null;
        SocketWrapper s = null;
        boolean tempDisruptionState;
        long start = System.currentTimeMillis();
        try {
            try {
                s = ZSComponent.getFSMethodClient().getSocket();
                s.connect(dataNode, SearchGridConstants.dfsNodeConnTimeOut);
                s.setSoTimeout(soTimeOut);
                long time = System.currentTimeMillis() - start;
                LOGGER.log(Level.FINER, "Socket connected to {0} and took {1} ms", new Object[]{dataNode, time});
                DataCollectionUtil.miDataNodeSocketConnectionTime(time, dataNode);
            } catch (Exception e) {
                LOGGER.log(Level.FINE, "Exception is ", e);
                throw new FSException("Not able to connect to " + dataNode + " hence returning ", e);
            }
            long time = System.currentTimeMillis();
            // Socket authentication is on only when is-search-authentication-enabled is "true"
            // (default false). The setting is read again on every request.
            Boolean isSocketAuthenticationEnabled = Boolean.parseBoolean(SearchGridUtil.getConfValue("is-search-authentication-enabled", "false"));
            response = s.getIndexResponse(isSocketAuthenticationEnabled, blockInfo, dataNode, oprType,
                    methKey, implClassName, indexObj);
            dataNodeResponse[index] = response;
            time = System.currentTimeMillis() - time;
            LOGGER.log(Level.FINE, "result = {0}, Time for completing request datanode {1} and time {2}", new Object[]{response, dataNode, time});
            DataCollectionUtil.miDataNodeSocketDataTransferTime(time, dataNode);
        } catch (Exception e) {
            tempDisruptionState = isTempDisruptionState(clientType);
            if (!tempDisruptionState) {
                LOGGER.log(Level.WARNING, "Exception in sendRequestToDataNode for blockid :: " + (blockInfo == null ? "" : blockInfo.getBlockId()) + " clientype " + clientType + " dataNode " + dataNode + " time taken " + (System.currentTimeMillis() - start), e);
            }
            JSONObject statusJSON = new JSONObject();
            try {
                statusJSON.put("STATUS", "FAILURE");
                // Any FSException counts as a connection issue here, whether it came from
                // connecting or was thrown by getIndexResponse.
                statusJSON.put("IS_DFS_CONNECTION_ISSUE", e instanceof FSException);
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                e.printStackTrace(pw);
                statusJSON.put("EXCEPTION_MESSAGE", sw.toString());
                // ERROR_CODE 98 is added only in the temporary-disruption state, so callers can
                // tell that case apart from other failures.
                if (tempDisruptionState) {
                    statusJSON.put("ERROR_CODE", 98);
                }
            } catch (Exception ex) {
                try {
                    statusJSON.put("STATUS", "FAILURE");
                    statusJSON.put("IS_DFS_CONNECTION_ISSUE", e instanceof FSException);
                } catch (JSONException ex1) {
                    LOGGER.log(Level.SEVERE, "Exception in adding json ", ex1);
                }
                LOGGER.log(Level.FINE, "Exception in adding value to json in request sender", ex);
            }
            // The slot always ends up filled, either with the node reply or with this failure
            // JSON, which the callers' parsing relies on.
            dataNodeResponse[index] = statusJSON.toString();
        } finally {
            if (s != null) {
                try {
                    s.close();
                } catch (IOException io) {
                    //ignore
                }
            }
        }
        LOGGER.log(Level.FINE, "result :: {0}", dataNodeResponse[index]);
    }

	/**
	 * True only for client type 2 when the tempDisruptionStateEnabledForMain setting is "true", or
	 * for type 3 when tempDisruptionStateEnabledForDr is "true". Every other type gives false.
	 */
	public static boolean isTempDisruptionState(int clientType) {
		  return (clientType == 2 && SearchGridUtil.getConfValue(SearchGridConstants.tempDisruptionStateEnabledForMain, "false").equals("true"))
		                        || (clientType == 3 && SearchGridUtil.getConfValue(SearchGridConstants.tempDisruptionStateEnabledForDr, "false").equals("true"));
	}

	/**
	 * Sets the store's index operation lock to state -6, records the error code and notify ids in
	 * the retry lock details table, then clears the caller's notifyids map. If either call throws,
	 * the error is only logged and the map is left uncleared.
	 */
	public static void handleTemporaryLockCase(String serviceName, String storeName, String indexOperationLockTable,
			String indexOperationRedisLockTable, String retryIndexLockTable, int errorcode,Map<Long, Long> notifyids) {
		try {
			IndexOperationLock.updateLock(serviceName, indexOperationLockTable, indexOperationRedisLockTable, storeName, -6);
			// A null map passes null ids to the details table, and nothing is cleared afterwards.
			Collection<Long> statusNotifyIds = notifyids != null ? notifyids.values() : null;
			IndexUtil.addToLockDetailsTable(storeName, errorcode+"", System.currentTimeMillis(), serviceName, 0L, statusNotifyIds, retryIndexLockTable);
			if(notifyids != null){
				notifyids.clear();
			}
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception in TEMP_DISRUPTION_LOCK lock update ", ex);
		}
	}
	
	/**
	 * Sets the store's index operation lock to state -3. Failures are only logged.
	 */
	public static void handleOfflineTemporaryLockCase(String serviceName, String storeName, String indexOperationLockTable,
			String indexOperationRedisLockTable) {
		try {
			IndexOperationLock.updateLock(serviceName, indexOperationLockTable, indexOperationRedisLockTable, storeName, -3);
		} catch (Exception ex) {
			LOGGER.log(Level.WARNING, "Exception in OFFLINE_TEMP_DISRUPTION_LOCK lock update ", ex);
		}
	}

    /**
     * Opens a write client for the directory, creates the placeholder block through the overload
     * below and closes the client. Errors are logged and rethrown, and close errors are only
     * logged.
     */
    public static String createEmptyBlock(String serviceName, String storeName, String dfsServiceName, int clientType) throws Exception {
        FSClient fsClient = null;
        try {
            fsClient = getSearchDFSClient(clientType, serviceName, storeName, dfsServiceName, false);
            return createEmptyBlock(storeName, dfsServiceName, fsClient);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while creating empty block", ex);
            throw ex;
        } finally {
            try {
                if (fsClient != null) {
                    fsClient.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception in returning DFSClient. ", e);
            }
        }
    }

    /*
     * writes a dummy file so that a block gets allocated, returns its block id
     */
    public static String createEmptyBlock(String storeName, String dfsServiceName, FSClient fsClient) throws FSException {
        // Uses the caller's client and leaves it open. The block id returned is whatever the
        // client reports after the placeholder write.
        String filePath = null;
        String fName = null;
        String blockId = "";
        try {
            fName = "zsdummyfile1.txt";
            filePath = "/" + fName;
            // Writes /zsdummyfile1.txt with overwrite true, gzip true, the DR flag false and
            // replication count 3 from the four-argument parameter builder.
            OutputStream output = fsClient.write(getDFSClientWriteParmas(filePath, true, true, false));
            output = SearchEARUtil.getWritableOutputStream(storeName, output);
            // The 4096-byte array is replaced at once by the bytes of "zsdummyfile1", so 12 bytes
            // are written, encoded with the platform default charset.
            byte[] buffer = new byte[4096];
            buffer = "zsdummyfile1".getBytes();
            output.write(buffer, 0, buffer.length);
            // The stream is closed before getBlockId is read.
            output.close();
            blockId = fsClient.getBlockId();
            return blockId;
        } catch (Exception dfsEx) {
            // On failure the write is abandoned on the client's current block, and the original
            // exception is wrapped in an FSException. Errors while abandoning are only logged.
            try {
                LOGGER.log(Level.WARNING, "abandon file wrie chunkLogicalName : " + dfsServiceName + " block id  : " + blockId);
                fsClient.abandonFileWrite(filePath, fsClient.getBlockId());
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception while abandon file wrie chunkLogicalName : " + dfsServiceName + " block id  : " + blockId, ex);
            }
            throw new FSException("Exception in create empty block " + dfsServiceName, dfsEx);
        }
    }

    /**
     * Same placeholder write as createEmptyBlock but with replication count 1 and its own write
     * client, closed in finally. Errors while abandoning, including the case where no client was
     * obtained, are only logged before the FSException is thrown.
     */
    public static String createEmptyBlockInSingleReplica(String serviceName, String storeName, String dfsServiceName, int clientType) throws FSException {
        String filePath = null;
        String fName = null;
        FSClient dfsCl = null;
        String blockId = "";
        try {
            dfsCl = getSearchDFSClient(clientType, serviceName, storeName, dfsServiceName);
            fName = "zsdummyfile1.txt";
            filePath = "/" + fName;
            OutputStream output = dfsCl.write(getDFSClientWriteParmas(filePath, true, (short) 1, true, false));
            output = SearchEARUtil.getWritableOutputStream(storeName, output);
            byte[] buffer = new byte[4096];
            buffer = "zsdummyfile1".getBytes();
            output.write(buffer, 0, buffer.length);
            output.close();
            blockId = dfsCl.getBlockId();
            return blockId;
        } catch (Exception dfsEx) {
            try {
                LOGGER.log(Level.WARNING, "abandon file wrie chunkLogicalName : {0} block id : {1}", new Object[]{dfsServiceName, blockId});
                dfsCl.abandonFileWrite(filePath, dfsCl.getBlockId());
            } catch (Exception ex) {
                LOGGER.log(Level.WARNING, "Exception while abandon file wrie chunkLogicalName : {0} block id {1}", new Object[]{dfsServiceName, blockId});
                LOGGER.log(Level.WARNING, "Exception trace", ex);
            }
            throw new FSException("Exception in create empty block in single replica" + dfsServiceName, dfsEx);
        } finally {
            try {
                if (dfsCl != null) {
                    dfsCl.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception in returning DFSClient. ", e);
            }
        }
    }

    /**
     * Removes zsdummyfile1.txt from one named block. Errors are logged at WARNING and not thrown,
     * and the client is always closed.
     */
    public static void deleteDummyFile(String serviceName, String storeName, String dfsServiceName, String blockId, int clientType) throws FSException {
        FSClient fsClient = null;
        try {
            fsClient = getSearchDFSClient(clientType, serviceName, storeName, dfsServiceName);
            fsClient.delete("zsdummyfile1.txt", blockId, false);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Exception while deleting dummy file ", e);
        } finally {
            try {
                if (fsClient != null) {
                    fsClient.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception in returning DFSClient. ", e);
            }
        }
    }

    /**
     * Imap-grid services get client type 5 on the directory. All others get a write client of the
     * requested type through getSearchDFSClient.
     */
    public static FSClient getOfflineChangeDFSClient(String storeName, String serviceName, String dfsServiceName, int clientType) throws Exception {
        boolean isImapGrid = SearchGridUtil.isImapGridService(serviceName);
        if (isImapGrid) {
            return ZSComponent.getFSClient(storeName, dfsServiceName, 5);
        }
        return getSearchDFSClient(clientType, serviceName, storeName, dfsServiceName);
    }

    /**
     * Deletes every block of the service's common DFS directory for one store, listing recursively
     * when the service is set up for it. It refuses the system DFS_SERVICE_NAME directory, deletes
     * with the non-instant flags true and false, and stops at the first failed delete. Every
     * failure becomes an FSException after logging, without the cause chained.
     */
    public static void deleteCommonDFSFilesForAccountUsingRecursive(String serviceName, String storeName) throws Exception {
        FSClient fsClient = null;
        String dfsServiceName = DFSPathUtil.getDFSDirectorySuffix(serviceName);
        boolean isRecursive = SearchGridUtil.isRecursiveEnabledForCommonDFSFiles(serviceName);
        try {
            // The refusal happens before any client is opened, so nothing is listed for that
            // directory.
            if (dfsServiceName.equals(SearchGridUtil.getSearchSystemProperty("DFS_SERVICE_NAME"))) {
                throw new Exception("Can't delete common dfs directory using recursive");
            }
            fsClient = ZSComponent.getFSClient(storeName, dfsServiceName, ZSComponent.getFSClientTypeManager().getCommonDFSClient(storeName));

            List<BlockInfo> blockList = fsClient.getBlockList(isRecursive);

            if (blockList.isEmpty()) {
                LOGGER.log(Level.WARNING, "No blocks present for {0} in the DFS Index store for dfsServiceName {1}.  Nothing deleted.", new Object[]{storeName, dfsServiceName});
            }

            Iterator blockIterator = blockList.iterator();
            while (blockIterator.hasNext()) {
                BlockInfo nextBlock = (BlockInfo) blockIterator.next();
                boolean success = fsClient.deleteDirectory(DFSPathUtil.getBlockPathInclusiveId(nextBlock, dfsServiceName), true, false);
                if (!success) {
                    LOGGER.log(Level.INFO, "Deletion NOT SUCCESSFUL :  storename {0} dfsservicename {1} block {2} path {3}  from the DFS Index store",
                            new Object[]{storeName, dfsServiceName, nextBlock.getBlockId(), nextBlock.getAbsolutePath()});
                    throw new FSException("Delete index for account failed " + storeName);
                }

                LOGGER.log(Level.INFO, "Deleted storename {0} dfsservicename {1} block {2} path {3}  from the DFS Index store",
                        new Object[]{storeName, dfsServiceName, nextBlock.getBlockId(), nextBlock.getAbsolutePath()});
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while doing delete ", e);
            throw new FSException("Exception while deleting blocks for storeName : " + storeName + " , dfsServiceName: " + dfsServiceName);
        } finally {
            try {
                if (fsClient != null) {
                    fsClient.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception returning DFSClient in deleteIndexForAccount. {0}", e);
            }
        }
    }

    /**
     * Creates a placeholder block at toPath, then asks fromDn to copy blockInfo into that
     * directory. A failed copy is logged, not thrown. When atomic write is off, toPath is deleted
     * at once through the resolving deleteDFSDirectory. The block id is returned on both paths. If
     * createEmptyBlock itself throws, the exception escapes before the try and no cleanup runs.
     */
    public static String createEmptyBlockAndCopy(String storeName, String serviceName, BlockInfo blockInfo, int clientId, String fromDn, String toPath,
            boolean isNewDirectory, boolean isZipTransfer, boolean enableAtomicWrite) throws Exception {
        String blkToCopy = createEmptyBlock(serviceName, storeName, toPath, clientId);
        try {
            // getBlockId may report null, and that case is treated like a failed copy.
            if (blkToCopy == null) {
                throw new FSException("block not acquired");
            }
            copyBlock(storeName, serviceName, blockInfo, null, clientId, fromDn, toPath, isNewDirectory, isZipTransfer, enableAtomicWrite);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while doing copy block ", ex);
            if (!enableAtomicWrite) {
                // If this delete throws, the catch is left by that exception instead of returning.
                // The finally still runs first.
                deleteDFSDirectory(clientId, serviceName, storeName, toPath, true);
            }
            return blkToCopy;
        } finally {
            // Runs after both outcomes, including after the directory delete. In that case the
            // placeholder is already gone, and deleteDummyFile only logs the error.
            deleteDummyFile(serviceName, storeName, toPath, blkToCopy, clientId);
        }
        return blkToCopy;
    }

    /**
     * Asks fromDn for getNoOfIndexFiles of this store and service and returns NO_OF_FILES. It
     * returns -1 when the request failed, the reply was empty or the field is missing.
     * requestSender throws on a non-SUCCESS reply, so a failed request leaves responseObject as
     * the empty object created above.
     */
    public static int getNoOfFiles(String storeName, String serviceName, int clientId, String fromDn, BlockInfo blockInfo) {
        JSONObject responseObject = new JSONObject();
        try {
            String methodName = "getNoOfIndexFiles";
            JSONObject copyObject = new JSONObject();
            copyObject.put("storeName", storeName);
            copyObject.put("service", serviceName);
            String copyStr = copyObject.toString();
            String implClassName = null;
            implClassName = SearchGridUtil.getIndexHandlerClassName(clientId, serviceName, storeName);
            Class[] parameterTypes = new Class[1];
            parameterTypes[0] = String.class;
            int methKey = SearchGridUtil.getMethodKey(methodName, parameterTypes);
            responseObject = requestSender(fromDn, blockInfo, 3, implClassName, methKey, copyStr, clientId);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "DFSUtil :: Exception while getting fileCount from DFS for {0}/{1} in {2} for the block {3}", new Object[]{storeName, serviceName, fromDn, blockInfo.getBlockId()});
        }
        // An empty object here means the request threw, because any reply that reaches this point
        // contained at least STATUS.
        if (responseObject.isEmpty()) {
            return -1;
        }
        return responseObject.has("NO_OF_FILES") ? responseObject.getInt("NO_OF_FILES") : -1;
    }

    /**
     * Zip transfer is used when requested, when zip-transfer-force-enable is "true", or when the
     * source reports more files than max-files-for-atomic-transfer (default 50). Example: 51 files
     * turns it on, 50 does not, and an unknown count of -1 leaves it off.
     */
    public static boolean checkAndSetZipTransferFlag(String serviceName, String storeName, int clientType, String fromDn, BlockInfo blockInfo, boolean isZipTransfer) {
        isZipTransfer = isZipTransfer || SearchGridUtil.getConfValue("zip-transfer-force-enable", "false").equals("true");
        if (!isZipTransfer) {
            int noOfFiles = getNoOfFiles(storeName, serviceName, clientType, fromDn, blockInfo);
            // A non-numeric max-files setting throws a NumberFormatException out of this method.
            int maxFiles = Integer.parseInt(SearchGridUtil.getConfValue("max-files-for-atomic-transfer", "50"));
            if (noOfFiles != -1 && noOfFiles > maxFiles) {
                isZipTransfer = true;
            }
        }
        return isZipTransfer;
    }

    /**
     * Settles the zip decision (the force flag is checked here and again inside
     * checkAndSetZipTransferFlag), picks doZipBlockCopy or doBlockCopy, and delegates with the
     * same client type on both sides and the service's main grid name.
     */
    public static void copyBlock(String storeName, String serviceName, BlockInfo blockInfo, String suffixPath, int clientId, String fromDn, String toPath,
            boolean isNewDirectory, boolean isZipTransfer, boolean enableAtomicWrite) throws Exception {
        isZipTransfer = isZipTransfer || SearchGridUtil.getConfValue("zip-transfer-force-enable", "false").equals("true");
        if (!isZipTransfer) {
            isZipTransfer = checkAndSetZipTransferFlag(serviceName, storeName, clientId, fromDn, blockInfo, isZipTransfer);
        }
        String methodName = getBlockCopyMethodName(isZipTransfer);
        copyBlock(storeName, serviceName, blockInfo, suffixPath, clientId, clientId, methodName, fromDn, toPath, isNewDirectory, isZipTransfer,
                enableAtomicWrite, MultiDFSGridConfigUtil.getMainGridName(serviceName, storeName, clientId));
    }

    /**
     * Sends the copy parameters as a JSON string to fromDn through the remote method named by
     * methodName. A non-SUCCESS reply throws from requestSender before any unzip. For zip
     * transfers, the blocks under /storeName/toPath are then unzipped on every replica using
     * remoteClient, which may differ from clientId.
     */
    public static void copyBlock(String storeName, String serviceName, BlockInfo blockInfo, String suffixPath, int clientId, int remoteClient, String methodName,
            String fromDn, String toPath, boolean isNewDirectory, boolean isZipTransfer, boolean enableAtomicWrite, String gridName) throws Exception {
        JSONObject copyObject = new JSONObject();
        copyObject.put("storeName", storeName);
        copyObject.put("dfsPathName", toPath);
        copyObject.put("service", serviceName);
        copyObject.put("gridName", gridName);
        // copyFromPath is sent only when suffixPath is non-null and non-empty. Otherwise the key
        // is left out.
        if (suffixPath != null && !suffixPath.isEmpty()) {
            copyObject.put("copyFromPath", suffixPath);
        }
        copyObject.put("enableAtomicWrite", enableAtomicWrite);
        copyObject.put("newDirectory", isNewDirectory);
        String copyStr = copyObject.toString();
        String implClassName = SearchGridUtil.getIndexHandlerClassName(clientId, serviceName, storeName);
        Class[] parameterTypes = new Class[1];
        parameterTypes[0] = String.class;
        int methKey = SearchGridUtil.getMethodKey(methodName, parameterTypes);
        requestSender(fromDn, blockInfo, 3, implClassName, methKey, copyStr, clientId);
        // The unzip runs only after the copy call returned SUCCESS, and it throws if any replica
        // fails to unzip.
        if (isZipTransfer) {
            String chunkLogicalName = "/" + storeName + "/" + toPath;
            doUnzipBlock(chunkLogicalName, remoteClient, serviceName, storeName);
        }
    }

    /**
     * Returns a new one-element array holding byte[].class on each call, so a caller may change it
     * without affecting others.
     */
    static Class[] getParameterTypes() {
        Class[] parameterTypes = {byte[].class};
        return parameterTypes;
    }

    /**
     * Sums getSize over the blocks of the actual search directory, listed recursively for
     * shard-enabled stores. An empty listing gives 0.
     */
    public static long getTotalBlocksSize(int clientType, String storeName, String serviceName) throws Exception {
        List<BlockInfo> fileInfoList = getChunkList(clientType, storeName, serviceName);
        long size = 0L;
        for (BlockInfo fileInfo : fileInfoList) {
            size += fileInfo.getSize();
        }
        return size;
    }

    /*
     * drops the nodes that are connectable again from the indexing blacklist
     */
    public static void removeConnectableBlackListedNodes() {
        String blackListedIpList = SearchGridUtil.getConfValue("indexing-blacklisted-machine-list", "");
        if (blackListedIpList != null && !blackListedIpList.trim().equals("")) {
            // Entries are split on commas without trimming, so spaces around an entry stay part of
            // the node string that is probed.
            String[] blackListedMachineList = blackListedIpList.trim().split(",");
            ArrayList<String> newBlackListedNodes = new ArrayList<>();
            for (String node : blackListedMachineList) {
                try {
                    // Each node is probed on its own, so one unreachable node does not stop the
                    // others being checked. Nodes that fail stay in the list.
                    checkNodesConn(new String[]{node});
                } catch (Exception e) {
                    newBlackListedNodes.add(node);
                    LOGGER.log(Level.INFO, "Node - {0} is still not connectable.", node);
                }
            }
            // The setting is rewritten only when at least one node became reachable. Example:
            // "a,b,c" with only b reachable is saved as "a,c", and if all recover it is saved as
            // an empty string.
            if (newBlackListedNodes.size() < blackListedMachineList.length) {
                StringBuilder newBlackListedIpMerged = new StringBuilder();
                for (int i = 0; i < newBlackListedNodes.size(); i++) {
                    newBlackListedIpMerged.append(newBlackListedNodes.get(i));
                    if (i < newBlackListedNodes.size() - 1) {
                        newBlackListedIpMerged.append(",");
                    }
                }
                try {
                    SearchGridUtil.updateSGConfValue("indexing-blacklisted-machine-list", newBlackListedIpMerged.toString());
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception while updating blackListed nodes", e);
                }
                LOGGER.log(Level.INFO, "BlackListed nodes removed - {0}", newBlackListedIpMerged.toString());
            }
        }
    }

    /**
     * Checks client type 2 only, through the shared listing (recursive for shard-enabled stores),
     * and returns true when at least one block is found. The parameters come in the order store
     * then service, the reverse of the three-argument overload.
     */
    public static boolean isIndexExistsInDFS(String storeName, String serviceName) throws Exception {
        List<BlockInfo> fInfoList = getChunkList(2, storeName, serviceName);
        if (fInfoList != null && fInfoList.size() >= 1) {
            return true;
        }
        return false;
    }

    /**
     * Opens a client bound to one block. For the directory suffix "zfs/search", and only when
     * IS_BLOCK_EXISTS_CHECK_NEEDED is "true", a block missing from that directory sends the client
     * to the system DFS_SERVICE_NAME directory instead. Other suffixes are used as they are.
     */
    public static FSClient getFSClient(String storeName, String serviceName, String dfsBlockId, String subDir) throws FSException, Exception {
        String dfsDirectorySuffix = DFSPathUtil.getDFSDirectorySuffix(serviceName, subDir);
        if (dfsDirectorySuffix.equals("zfs/search")) {
            // The existence check answers true on any error, so a failed check keeps the original
            // directory.
            Boolean isBlockExistsCheckNeeded = Boolean.parseBoolean(SearchGridUtil.getSearchSystemProperty("IS_BLOCK_EXISTS_CHECK_NEEDED", "false"));
            if (isBlockExistsCheckNeeded && !isBlockExistsForGivenDirectory(storeName, dfsDirectorySuffix, dfsBlockId)) {
                dfsDirectorySuffix = SearchGridUtil.getSearchSystemProperty("DFS_SERVICE_NAME");
            }
        }
        return ZSComponent.getFSClient(storeName, dfsDirectorySuffix, dfsBlockId);
    }

    /**
     * Lists the top-level blocks of the directory through a write client bound to the block id and
     * compares ids exactly. It returns true on any exception, and the client is always closed.
     */
    private static boolean isBlockExistsForGivenDirectory(String storeName, String dfsDirectorySuffix, String dfsBlockId) {
        FSClient fsClient = null;
        try {
            fsClient = ZSComponent.getFSClientForWrite(storeName, dfsDirectorySuffix, dfsBlockId, (short) -1);
            List<BlockInfo> fInfoList = fsClient.getBlockList(false);
            for (BlockInfo fInfo : fInfoList) {
                if (fInfo.getBlockId().equals(dfsBlockId)) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Error while checking isBlockExists", e);
            return true;
        } finally {
            try {
                if (fsClient != null) {
                    fsClient.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception in returning DFSClient. ", e);
            }
        }
    }

    /**
     * Returns client type 2 unless the per-service main-DFS setting is "false" (the default is
     * true). In that case it returns the store's common DFS client type.
     */
    public static int getOfflineIndexDFSClientType(String serviceName, String storeName) throws Exception {
        boolean isMainDFSClient = Boolean.parseBoolean(SearchGridUtil.getConfValue(SearchGridUtil.isMainDFSEnabled + "-" + serviceName, "true"));
        if (isMainDFSClient) {
            return 2;
        }
        return ZSComponent.getFSClientTypeManager().getCommonDFSClient(storeName);
    }

    public static String getBlockCopyMethodName(boolean isZipTransfer) {
        if (isZipTransfer) {
            return "doZipBlockCopy";
        }
        return "doBlockCopy";
    }

    /**
     * Returns the file names, not the block ids, of blocks whose replicas all report zero
     * documents for a match-all query, checking the blocks one by one. A query failure on any
     * block aborts the whole scan.
     */
    public static List<String> getEmptyBlocks(String serviceName, String storeName, int clientType) throws Exception {
        try {
            List<BlockInfo> fileInfoList = getChunkList(clientType, storeName, serviceName);
            List<String> blockIds = new ArrayList<>();
            for (BlockInfo fileInfo : fileInfoList) {
                boolean isEmptyBlock = isEmptyBlock(serviceName, storeName, fileInfo, clientType);
                if (isEmptyBlock) {
                    // getFileName is collected because emptyBlockDeletion matches blocks by the
                    // same value, so these names can be passed straight to it.
                    blockIds.add(fileInfo.getFileName());
                    LOGGER.log(Level.INFO, "Empty Block = {0} added to list", new Object[]{fileInfo.getFileName()});
                }
            }
            return blockIds;
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Error while deleting emptyBlocks", e);
            throw e;
        }
    }

    /*
     * deletes the first block with the given id, only if it holds no documents
     */
    public static boolean emptyBlockDeletion(String serviceName, String storeName, int clientType, String blockID) throws Exception {
        FSClient fsClient = null;
        try {
            // Listing and deletion use two directory lookups: getActualSearchDFSDirectoryName
            // inside getChunkList, and getSearchDFSDirectoryNameForOperation here for the client
            // and the block path.
            List<BlockInfo> fileInfoList = getChunkList(clientType, storeName, serviceName);
            String dfsServiceName = IndexConfigManager.getSearchDFSDirectoryNameForOperation(serviceName, storeName, clientType);
            fsClient = getFSClient(clientType, serviceName, storeName, dfsServiceName);
            String currentBlockID = null;
            for (BlockInfo fileInfo : fileInfoList) {
                // Blocks are matched by getFileName, the value getEmptyBlocks returns.
                currentBlockID = fileInfo.getFileName();
                if (!currentBlockID.equals(blockID)) {
                    continue;
                }
                boolean isEmptyBlock = isEmptyBlock(serviceName, storeName, fileInfo, clientType);
                if (isEmptyBlock) {
                    LOGGER.log(Level.INFO, "Going to delete Empty Block = {0}", new Object[]{currentBlockID});
                    // Deletes the block directory with both flags false, unlike the account-wide
                    // deletes, which pass true as the first flag.
                    boolean isDeleted = fsClient.deleteDirectory(DFSPathUtil.getBlockPathInclusiveId(fileInfo, dfsServiceName), false, false);
                    if (isDeleted) {
                        LOGGER.log(Level.INFO, "Empty Block = {0} deleted", new Object[]{currentBlockID});
                    } else {
                        LOGGER.log(Level.INFO, "Empty Block = {0} not deleted", new Object[]{currentBlockID});
                    }
                    return isDeleted;
                }
                // Only the first block with a matching name is examined. A non-empty one ends the
                // loop, and the method returns false, as it also does when no block matches.
                break;
            }
            return false;
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Error while deleting emptyBlocks", e);
            throw e;
        } finally {
            try {
                if (fsClient != null) {
                    fsClient.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception in returning DFSClient. ", e);
                // A close failure is rethrown from finally, which replaces any return value or
                // exception from the try block.
                throw e;
            }
        }
    }

    /**
     * Runs a match-all query against the replicas in order and stops at the first nonzero count,
     * so a block is empty only when every replica queried reports zero. Example: counts 0 then 5
     * stop after the second replica and return false. A block with no locations counts as empty.
     */
    public static boolean isEmptyBlock(String serviceName, String storeName, BlockInfo fileInfo, int clientType) throws Exception {
        int result = 0;
        String query = "*:*";
        String[] locations = fileInfo.getLocations();
        for (String location : locations) {
            result += ValidateDocsCount.getNoOfResultsFromIndex(serviceName, storeName, query, fileInfo, location, clientType);
            if (result != 0) {
                break;
            }
        }
        if (result == 0) {
            return true;
        }
        return false;
    }

    /**
     * Sums the sizes of the entries listed under the block's path relative to the actual search
     * directory. Errors are logged and rethrown, and the client is always closed.
     */
    public static long getActualBlockSize(String storeName, String serviceName, BlockInfo fileInfo, int clientType) throws Exception {
        FSClient dfsClient = null;
        long totalFileSize = 0L;
        try {
            String mainDfsPath = IndexConfigManager.getActualSearchDFSDirectoryName(serviceName, storeName, clientType);
            String absolutePath = fileInfo.getAbsolutePath();
            // The relative path is the text after the last occurrence of the directory name plus
            // one separator. Example: "/store1/svc/blk_9" with directory "svc" gives "blk_9".
            String actualPath = absolutePath.substring(absolutePath.lastIndexOf(mainDfsPath) + mainDfsPath.length() + 1);
            dfsClient = getFSClient(clientType, serviceName, storeName, mainDfsPath);
            List<BlockInfo> indexFiles = dfsClient.list(actualPath);
            // A null listing counts as a size of 0.
            if (indexFiles == null) {
                return totalFileSize;
            }
            for (BlockInfo file : indexFiles) {
                totalFileSize += file.getSize();
            }
            return totalFileSize;
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "Error while getting actualBlockSize", e);
            throw e;
        } finally {
            try {
                if (dfsClient != null) {
                    dfsClient.close();
                }
            } catch (Exception e) {
                LOGGER.log(Level.WARNING, "Exception in returning DFSClient. ", e);
            }
        }
    }

    /**
     * Sleeps for the number of milliseconds in <serviceName>-offline-block-deletion-sleep-time,
     * default 3000. A non-numeric value throws a NumberFormatException.
     */
    public static void sleepAfterDirectoryDeletion(String serviceName) throws InterruptedException {
        Thread.sleep(Long.parseLong(SearchGridUtil.getConfValue(serviceName + "-offline-block-deletion-sleep-time", "3000")));
    }

    /**
     * Callable that sends one remote call to one data node through requestSender and reports the
     * outcome as a Boolean: true on SUCCESS, false on any exception. Exceptions are logged rather
     * than thrown, so future.get returns false instead of throwing an ExecutionException. The pool
     * thread is renamed with the store name for the call and its old name is restored in finally.
     */
    public static class CopyTempIndexParallel implements Callable<Boolean> {

        private String serviceName;
        private String storeName;
        private String dn;
        private BlockInfo blockInfo;
        int clientType;
        /**
         * Argument sent to the remote method. Callers in this class pass either the logical chunk
         * name or the fixed name "tmp.zip".
         */
        private Serializable metaObj;
        private int methKey;

        public CopyTempIndexParallel(String serviceName, String storeName, String dn, BlockInfo blockInfo, int clientType, Serializable metaObj, int methKey) {
            this.serviceName = serviceName;
            this.storeName = storeName;
            this.dn = dn;
            this.blockInfo = blockInfo;
            this.clientType = clientType;
            this.metaObj = metaObj;
            this.methKey = methKey;
        }

        @Override
        public Boolean call() throws Exception {
            Thread thread = Thread.currentThread();
            String oldThreadName = thread.getName();
            // The name is restored in finally because pool threads are reused by later tasks.
            thread.setName(CopyTempIndexParallel.class.getName() + "-" + storeName);
            try {
                String implClassName = SearchGridUtil.getIndexHandlerClassName(clientType, serviceName, storeName);
                DFSUtil.requestSender(dn, blockInfo, 3, implClassName, methKey, metaObj, clientType);
                return true;
            } catch (Exception e) {
                DFSUtil.LOGGER.log(Level.SEVERE, "Exception in copy block :" + blockInfo.getBlockId() + " storename :" + storeName, e);
            } finally {
                thread.setName(oldThreadName);
            }
            return false;
        }

    }

    /**
     * Closes a client if it is non-null. Close failures are logged at WARNING and not thrown.
     */
    public static void closeDFSClient(FSClient fsClient) {
        try {
            LOGGER.log(Level.FINEST, "Returning DFS client");
            if (fsClient != null) {
                fsClient.close();
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, "Exception while returning dfs client ", ex);
        }
    }

    /**
     * Deletes dfsFileName from the old block, using the block-bound client that may switch to the
     * system directory. Delete failures are only logged. The close in finally is outside any
     * catch, so an exception there reaches the caller.
     */
    public static void deleteOldFile(FileObject oldFileObject, String storeName, String serviceName, String dfsFileName) throws Exception {

        FSClient dfsDeleteClient = null;
        try {
            dfsDeleteClient = getFSClient(storeName, serviceName, oldFileObject.getDfsBlockId(), oldFileObject.getSubDir());
            // The last flag passed to delete is true, whereas the placeholder deletes pass false.
            dfsDeleteClient.delete(dfsFileName, oldFileObject.getDfsBlockId(), true);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Error deleting old copy from old DFS Block ", e);
        } finally {
            if (dfsDeleteClient != null) {
                dfsDeleteClient.close();
            }
        }
    }

    /**
     * Copies every entry of dfsZipInputStream into dfsZipOutputStream except those whose names are
     * in updatedFiles. Only the entry name is carried over into a fresh ZipEntry, so the entry's
     * other metadata is not copied. A null input stream copies nothing and returns 0. Any
     * exception is logged and rethrown unchecked, so an incomplete copy fails the write. The total
     * is an int, so it wraps above Integer.MAX_VALUE bytes.
     */
    public static int addOldFileEntries(ZipOutputStream dfsZipOutputStream, ZipInputStream dfsZipInputStream, Set updatedFiles) {

        int c;
        int totalBytesWritten = 0;
        try {
            ZipEntry dfsZipEntry;
            // A null input stream ends the loop before any read, which gives the 0 result.
            while ((dfsZipInputStream != null) && ((dfsZipEntry = dfsZipInputStream.getNextEntry()) != null)) {

                String zipEntryName = dfsZipEntry.getName();
                // A null updatedFiles set keeps every entry.
                if ((updatedFiles != null) && updatedFiles.contains(zipEntryName)) {
                    continue;
                }

                ZipEntry outputZipEntry = new ZipEntry(zipEntryName);
                // putNextEntry closes the previous entry, so no closeEntry call is needed between
                // entries.
                dfsZipOutputStream.putNextEntry(outputZipEntry);
                // Reading returns -1 at the end of the current entry, not of the whole archive, so
                // the outer loop then moves on to the next entry.
                byte[] buffer = new byte[BUFFER_LENGTH];
                while ((c = dfsZipInputStream.read(buffer, 0, BUFFER_LENGTH)) != -1) {
                    dfsZipOutputStream.write(buffer, 0, c);
                    totalBytesWritten += c;
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while writing copying old files ", e);
            throw new RuntimeException("Exception while copying old files", e);
        }

        return totalBytesWritten;
    }

    /**
     * Abandons dfsFileName on the client's current block and skips the call when getBlockId
     * returns null. Failures in the abandon call are logged.
     */
    public static void abandonFileWrite(String dfsFileName, FSClient dfsClient) {
        try {
            LOGGER.log(Level.WARNING, " abandon file wrie filename : {0} block id  : {1}", new Object[]{dfsFileName, dfsClient.getBlockId()});
            if (dfsClient.getBlockId() != null) {
                dfsClient.abandonFileWrite(dfsFileName, dfsClient.getBlockId());
            }
        } catch (Exception ex) {
            LOGGER.log(Level.WARNING, " Exception while abandon file write filename : " + dfsFileName + " block id  : " + dfsClient.getBlockId(), ex);
        }
    }

    /**
     * Loads the DR name-node addresses once. It runs only while isDRNNDetailsPopulated is false
     * and DR is enabled, and returns quietly when dr.namenode.connection.allowed is false. On
     * success it marks the details as populated and sets the name-node setting from
     * getNNConfName(false) to "true". Any failure is logged, records client type 3 as down through
     * checkAndUpdateNNState, and sends a down alert for the grid name parsed last.
     */
    public static void loadDRNameNodeConfig() throws Exception {
        String gridName = "";
        try {
            if (!SearchGridUtil.isDRNNDetailsPopulated.get() && SearchGridUtil.isDREnabled()) {
                if (!Boolean.parseBoolean(Configuration.getString("dr.namenode.connection.allowed", "true"))) {
                    return;
                }

                String[] dRClusterIPs = (Configuration.getString("dr.namenode.cluster.ips")).split(",");
                if (dRClusterIPs == null || dRClusterIPs[0].equalsIgnoreCase("")) {
                    throw new FSException("Please provide proper DR NameNode IP to load " + dRClusterIPs.toString());
                }

                for (String clusterIPStr : dRClusterIPs) {
                    String[] drClusterIp = clusterIPStr.split("=");
                    // Each comma-separated entry has the form gridName=ip. An entry without '='
                    // throws an ArrayIndexOutOfBoundsException, which the catch handles like any
                    // other failure, while entries before it stay registered.
                    gridName = drClusterIp[0];
                    String gridIp = drClusterIp[1];

                    ZSComponent.getFSMethodClient().populateDrNNDetails(gridName, gridIp);
                    LOGGER.log(Level.INFO, "DR namenode IP added grid name - {0} ip - {1}", new Object[]{gridName, gridIp});
                }
                // The flag is set only after every entry is registered, so a partial failure lets
                // the next call try the whole list again.
                SearchGridUtil.isDRNNDetailsPopulated.set(true);
                SearchGridUtil.updateSGConfValue(IndexEngineUtil.getNNConfName(false), "true");
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while loading DR NameNode property", ex);
            checkAndUpdateNNState(3, false);
            AuditMailUtil.triggerNNDownAlertMail(gridName, 3, true);
        }
    }

    /**
     * Checks every grid of the client type in order. Each result updates the name-node state
     * setting, and each down grid triggers an alert. If a check throws, the finally still records
     * the grid as down and alerts, and then the loop stops, leaving later grids unchecked. The
     * setting is per client type, so the last grid checked decides its final value.
     */
    public static void doHealthCheck(int clientType) throws Exception {
        List<String> gridNameList = MultiDFSGridConfigUtil.getAllGridNamesForClient(clientType);
        for (String dfsGridId : gridNameList) {
            boolean isNNUp = false;
            try {
                isNNUp = healthCheckForNameNode(dfsGridId);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while doing health check", ex);
                break;
            } finally {
                checkAndUpdateNNState(clientType, isNNUp);
                if (!isNNUp) {
                    LOGGER.log(Level.SEVERE, "{0} NameNode is down. Triggering alert mail", new Object[]{dfsGridId});
                    AuditMailUtil.triggerNNDownAlertMail(dfsGridId, clientType, false);
                }
            }
        }
    }

    /**
     * A grid counts as up when the method client returns at least one location info for it. Null
     * or empty means down. Exceptions are logged and rethrown.
     */
    public static boolean healthCheckForNameNode(String dfsGridId) throws Exception {
        try {
            LocationInfo[] locationInfos = ZSComponent.getFSMethodClient().getLocationInfoForGridName(dfsGridId);
            if (locationInfos != null && locationInfos.length > 0) {
                return true;
            }
            return false;
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while checking {0} NameNode Stats", new Object[]{dfsGridId});
            throw ex;
        }
    }

    /**
     * Acts only when should-stop-indexing-if-nn-down is "true". Client type 2 uses
     * getNNConfName(true) and every other type getNNConfName(false). The setting is written only
     * when the stored value (default true) differs from isNNUp. Failures are only logged.
     */
    private static void checkAndUpdateNNState(int clientType, boolean isNNUp) {
        try {
            if (Boolean.parseBoolean(SearchGridUtil.getConfValue("should-stop-indexing-if-nn-down", "false"))) {
                String nnStateConfName = (clientType == 2) ? IndexEngineUtil.getNNConfName(true) : IndexEngineUtil.getNNConfName(false);
                boolean prevNNState = Boolean.parseBoolean(SearchGridUtil.getConfValue(nnStateConfName, "true"));
                if (prevNNState != isNNUp) {
                    SearchGridUtil.updateSGConfValue(nnStateConfName, String.valueOf(isNNUp));
                }
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while updating NN state in SGConf", ex);
        }
    }

    /**
     * Four-argument form with the replication count fixed at 3.
     */
    public static JSONObject getDFSClientWriteParmas(String filePath, boolean overwrite, boolean gzipWrite, boolean drWrite) {
        return getDFSClientWriteParmas(filePath, overwrite, (short) 3, gzipWrite, drWrite);
    }

    /**
     * Builds the JSON parameter object that FSClient.write takes, with the keys filePath,
     * overwrite, replicationCount, gzipWrite and drWrite.
     */
    public static JSONObject getDFSClientWriteParmas(String filePath, boolean overwrite, short replicationCount, boolean gzipWrite, boolean drWrite) {
        JSONObject dfsCliObj = new JSONObject();
        dfsCliObj.put("filePath", filePath);
        dfsCliObj.put("overwrite", overwrite);
        dfsCliObj.put("replicationCount", replicationCount);
        dfsCliObj.put("gzipWrite", gzipWrite);
        dfsCliObj.put("drWrite", drWrite);
        return dfsCliObj;
    }

    /**
     * Copies the parent service's index into the offline path for the delta service. It first
     * clears the offline directory with an instant delete, then sends one request per parent
     * block, in parallel, to the block's first listed location using chunk operation 25. A
     * CountDownLatch sized to the block count waits for every task, each writing into its own
     * results slot. A non-SUCCESS slot throws with its EXCEPTION_MESSAGE; otherwise the
     * CHANGES_COUNT values are summed.
     */
    public static int doParentIndexCopy(String parentServiceName, String deltaService, String storeName, String moduleID,
            String criteria, int clientType, int offlineClientType, String offlinePath, IndexMigration indexMigrationType) throws Exception {
        int changeCount = 0;
        try {
            List<BlockInfo> blockInfos = DFSUtil.getChunkList(clientType, storeName, parentServiceName);
            deleteDFSDirectory(offlineClientType, deltaService, storeName, offlinePath, true, false);
            // The migration type builds the change object from the criteria and offline path. It
            // is packed once, and every task sends the same batch.
            Object[] metaDataObj = DFSIndexUtil.getIndexBatchDataObj(parentServiceName,
                    indexMigrationType.getParentIndexCopyChangeObject(criteria, offlinePath, new JSONObject()), 25);
            // With zero blocks the latch starts at 0, await returns at once, and the method
            // returns 0 after only clearing the offline directory.
            CountDownLatch countDownLatch = new CountDownLatch(blockInfos.size());
            Object[] results = new Object[blockInfos.size()];
            int count = 0;
            String implClassName = SearchGridUtil.getIndexHandlerClassName(clientType, parentServiceName, storeName);
            for (BlockInfo blockInfo : blockInfos) {
                // Only the first replica location of each block is used. A block with no locations
                // throws before its task is submitted, and then the method throws without waiting
                // for tasks already submitted.
                String location = blockInfo.getLocations()[0];
                // count++ gives each task a distinct slot index from 0 to n-1, matching the size
                // of the results array.
                ParallelIndexCopy parallelIndexCopy = new ParallelIndexCopy(parentServiceName, storeName, location, blockInfo, clientType,
                        metaDataObj, countDownLatch, results, implClassName, count++);
                threadPool.submit(parallelIndexCopy);
            }
            // Waits with no timeout, so a task that never finishes blocks this call.
            countDownLatch.await();
            for (Object result : results) {
                // Slots are read only after the latch opens, and countDown happens-before await
                // returns, so the writes the tasks made are visible here.
                JSONObject resultJSON = new JSONObject(result.toString());
                if (!(resultJSON.get("STATUS").equals("SUCCESS"))) {
                    throw new FSException("Exception while doing index copy for Parent service " + parentServiceName
                            + " storeName " + storeName + " ModuleID " + moduleID + " Exception - " + resultJSON.get("EXCEPTION_MESSAGE"));
                }
                // CHANGES_COUNT must be present in every SUCCESS reply, otherwise get throws and
                // the whole copy fails.
                changeCount += Integer.parseInt(resultJSON.get("CHANGES_COUNT").toString());
            }
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while doing parent index copy ", ex);
            throw ex;
        }
        return changeCount;
    }

    /**
     * Runnable for one parent block. It sends the shared batch to one location through the
     * high-level sendRequestToDataNode, which writes into results[index] and applies the
     * ERROR_CODE 99 retry. The thread is renamed with the store name and restored afterwards.
     */
    public static class ParallelIndexCopy implements Runnable {

        private String parentServiceName;
        private String storeName;
        private String location;
        private BlockInfo blockInfo;
        private int clientType;
        private Object[] dataObject;
        private CountDownLatch latch;
        private Object[] results;
        private int index;
        private String implClassName;

        public ParallelIndexCopy(String parentServiceName, String storeName, String location, BlockInfo blockInfo, int clientType,
                Object[] dataObject, CountDownLatch latch, Object[] results, String implClassName, int index) {
            this.parentServiceName = parentServiceName;
            this.storeName = storeName;
            this.location = location;
            this.blockInfo = blockInfo;
            this.clientType = clientType;
            this.dataObject = dataObject;
            this.latch = latch;
            this.results = results;
            this.implClassName = implClassName;
            this.index = index;
        }

        @Override
        public void run() {
            Thread thread = Thread.currentThread();
            String oldThreadName = thread.getName();
            thread.setName(ParallelIndexCopy.class.getName() + "-" + storeName);
            try {
                // The socket read timeout comes from dfs-max-opr-time-to-index-copy-block, default
                // 18,000,000 ms, which is five hours.
                int soTimeOut = Integer.parseInt(SearchGridUtil.getConfValue("dfs-max-opr-time-to-index-copy-block", "18000000"));
                LOGGER.log(Level.INFO, "Parent Index Copy started for storeName- {0} serviceName- {1} for blockID - {2} in location- {3} ", new Object[]{storeName, parentServiceName, blockInfo.getBlockId(), location});
                DFSUtil.sendRequestToDataNode(storeName, parentServiceName, results, location, blockInfo,
                        3, 25, implClassName, dataObject, index, soTimeOut, clientType);
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception while processing Index copy change for storeName - {0} serviceName - {1} blockID - {2}  Exception - {3}", new Object[]{storeName, parentServiceName, blockInfo.getBlockId(), ex.getStackTrace()});
            } finally {
                // The latch is counted down in finally, so doParentIndexCopy's await still returns
                // when this task fails.
                latch.countDown();
                thread.setName(oldThreadName);
            }
        }
    }

}
