/*
 * Throttles parallel block writes to DFS data nodes by keeping a write count per node in Redis, in
 * one table for clientType 2 ("main") and another for every other clientType. Before a write,
 * checkAndIncrementNodeUsage reserves all of a block's replica nodes at once while holding the
 * shared "parallel_write_lock". If any of those nodes is at or above
 * "parallel-heavy-write-per-node", block creation looks for less-loaded substitutes and moves the
 * replicas off the loaded nodes. Each increment is also recorded in a hash keyed by this host's IP
 * and in a per-thread map. That lets decrementNodeUsageCount, called later on the same thread,
 * release exactly the nodes the thread reserved, and lets a restart subtract this server's
 * leftover counts.
 */
package com.adventnet.zoho.search.migration;

import com.adventnet.zoho.search.fs.object.BlockInfo;
import com.adventnet.zoho.search.index.DFSIndexUtil;
import com.adventnet.zoho.search.reindex.NodeDetailsInfo;
import com.adventnet.zoho.search.reindex.NodeInfoUtil;
import com.adventnet.zoho.search.util.BlockTransferUtil;
import com.adventnet.zoho.search.util.DFSUtil;
import com.adventnet.zoho.search.util.FrameworkRedisUtil;
import com.adventnet.zoho.search.util.MultiDFSGridConfigUtil;
import com.adventnet.zoho.search.util.RedisLock;
import com.adventnet.zoho.search.util.SearchGridUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DataNodeParallelWriteThrottler {

    private static final Logger LOGGER = Logger.getLogger(DataNodeParallelWriteThrottler.class.getName());
    /**
     * Maps a thread ID, as a string, to the node list its latest increment reserved; a later
     * increment on the same thread replaces the earlier entry, and every access synchronizes on
     * the map itself.
     */
    private static HashMap<String,List<String>> threadVsLocations = new HashMap<>();
    /**
     * Retry cap for replaceLoadNodeWithLessNode, overwritten from
     * "parallel-heavy-write-retry-limit" on each call of that method; the initial 30 equals that
     * setting's default.
     */
    private static int sleepLimit = 30;

    /**
     * Runs once when the class loads, so counts this server left behind before a restart are
     * subtracted before any new reservation is made.
     */
    static
    {
        clearRedisDataForAppServer(true);
        clearRedisDataForAppServer(false);
    }

    /**
     * Subtracts this server's recorded per-node counts from the chosen table, removes table
     * entries at zero or below, and deletes this server's hash; any exception is logged and
     * swallowed, so class loading does not fail here.
     */
    private static void clearRedisDataForAppServer(boolean isMain)
    {
        try {
            String appServerIP = InetAddress.getLocalHost().getHostAddress();
            // Hash fields are node names and values are counts, so a field n1=2 lowers n1's table
            // count by 2.
            Map<String,String> dnVsCount = FrameworkRedisUtil.getAllValuesFromHash(FrameworkRedisUtil.FrameWorkGroups.DATANODE_WRITE, appServerIP);
            if(dnVsCount != null)
            {
                for(String node: dnVsCount.keySet())
                {
                    int val = Integer.parseInt(dnVsCount.get(node));
                    RedisLock.updateCounterValue(getRedisTableName(isMain), node, -val);
                }
            }
            ArrayList<String> nodesList = RedisLock.getLockListLesserOrEqual(getRedisTableName(isMain),0);
            if(!nodesList.isEmpty())
            {
                RedisLock.removeLock( getRedisTableName(isMain), nodesList);
            }
            FrameworkRedisUtil.deleteKey(FrameworkRedisUtil.FrameWorkGroups.DATANODE_WRITE, appServerIP);
            LOGGER.log(Level.INFO,"NODES_PARALLEL_WRITE_COUNT_TABLE table cleared. Deleted {0}",dnVsCount);
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception while clearing redis NODES_PARALLEL_WRITE_COUNT_TABLE", e);
        }
    }

    //creates a block and returns its block ID, moving replicas off overloaded nodes when needed
    public static String createAndGetBlockId(String serviceName, String storeName,String path, int clientType) throws Exception {
        // With throttling off, which is the default, the block is created directly at path and
        // nothing is counted.
        if(Boolean.parseBoolean(SearchGridUtil.getConfValue("datanode-parallel-write-throttle-enabled","false")))
        {
            boolean isMain = isMain(clientType);
            // The block is built under a child temp path and renamed to path only after the
            // replica placement below has finished.
            String tempPath = path + "/loadedBlockTempPath";
            String block = DFSUtil.createEmptyBlock(serviceName, storeName, tempPath, clientType);
            BlockInfo fileInfo = DFSUtil.getLatestChunk(clientType, serviceName, storeName, tempPath);
            // Fast path: when no replica node is at the limit, all of them are counted together
            // and the block keeps its placement.
            if(!checkAndIncrementNodeUsage(fileInfo.getLocations(),isMain))
            {
                try {
                    // The shared lock is held for the whole swap, including the transfers and the
                    // wait, and the finally block releases it even when a step throws.
                    insertSyncLock();
                    ArrayList<String> currNodeList = new ArrayList<>(Arrays.asList(fileInfo.getLocations()));
                    // Loaded nodes are recomputed under the lock, because counts may have changed
                    // since the check above.
                    ArrayList<String> loadedNodeList = getLoadedNodeList(currNodeList,isMain);
                    if(loadedNodeList.size() <= 0) {
                        incrementCounterValue(loadedNodeList,isMain);
                    }
                    else
                    {
                        // The call also removes from loadedNodeList any node whose count fell
                        // below the limit in the meantime, so index i of both lists pairs a source
                        // node with its target.
                        ArrayList<String> lessLoadNode = replaceLoadNodeWithLessNode(loadedNodeList,currNodeList,clientType);
                        if(loadedNodeList.size() == lessLoadNode.size())
                        {
                            // The counted set becomes the block's new replica set; for example
                            // [a,b,c] with a loaded and d chosen gives [b,c,d].
                            currNodeList.removeAll(loadedNodeList);
                            currNodeList.addAll(lessLoadNode);
                        }
                        else
                        {
                            // When the sizes differ, no replica is moved and the unchanged current
                            // nodes are counted.
                            loadedNodeList = new ArrayList<>();
                        }
                        LOGGER.log(Level.INFO, "currNodeList= {0}",currNodeList);
                        incrementCounterValue(currNodeList,isMain);
                        for (int i = 0; i < loadedNodeList.size(); i++) {
                            // Each transfer moves the block from a loaded node to the substitute
                            // at the same index.
                            new BlockTransferUtil(clientType == 3).
                                                                            uniBlockTransfer(fileInfo.getBlockId()
                                    , MultiDFSGridConfigUtil.getGridNameInfo(serviceName, storeName, clientType)
                                    , loadedNodeList.get(i)
                                    , lessLoadNode.get(i));
                        }
                        // Waits in 10-second steps while the block lists more than three
                        // locations.
                        while (fileInfo.getLocations().length > 3)
                        {
                            LOGGER.log(Level.INFO,"Waiting to invalidate 1 out of 4 replications storeName-{0}, clientType-{1}, path-{2}",new Object[]{storeName, clientType, path});
                            Thread.sleep(10 * 1000);
                        }
                    }
                } finally {
                    removeSyncLock();
                }
            }
            DFSUtil.renameBlocks(clientType,serviceName,storeName,tempPath,path);
            return block;
        }
        else
        {
            return DFSUtil.createEmptyBlock(serviceName,storeName,path,clientType);
        }
    }

    //creates a block with varying replicas and returns its block ID, moving replicas off overloaded nodes when needed
    public static String createAndGetBlockIdWithVaryingReplicas(String serviceName, String storeName,String path, int clientType, boolean isAllReplicaWrite) throws Exception {
        // Throttles only when the setting is on and the write is not an all-replica write; the
        // block is made through createEmptyBlockInSingleReplica, and the steps below mirror
        // createAndGetBlockId.
        if(Boolean.parseBoolean(SearchGridUtil.getConfValue("datanode-parallel-write-throttle-enabled","false")) && !isAllReplicaWrite)
        {
            boolean isMain = isMain(clientType);
            String tempPath = path + "/loadedBlockTempPath";
            String block = DFSUtil.createEmptyBlockInSingleReplica(serviceName, storeName, tempPath, clientType);
            BlockInfo fileInfo = DFSUtil.getLatestChunk(clientType, serviceName, storeName, tempPath);
            if(!checkAndIncrementNodeUsage(fileInfo.getLocations(),isMain))
            {
                try {
                    insertSyncLock();
                    ArrayList<String> currNodeList = new ArrayList<>(Arrays.asList(fileInfo.getLocations()));
                    ArrayList<String> loadedNodeList = getLoadedNodeList(currNodeList,isMain);
                    if(loadedNodeList.size() <= 0) {
                        incrementCounterValue(loadedNodeList,isMain);
                    }
                    else
                    {
                        ArrayList<String> lessLoadNode = replaceLoadNodeWithLessNode(loadedNodeList,currNodeList,clientType);
                        if(loadedNodeList.size() == lessLoadNode.size())
                        {
                            currNodeList.removeAll(loadedNodeList);
                            currNodeList.addAll(lessLoadNode);
                        }
                        else
                        {
                            loadedNodeList = new ArrayList<>();
                        }
                        LOGGER.log(Level.INFO, "currNodeList= {0}",currNodeList);
                        incrementCounterValue(currNodeList,isMain);
                        for (int i = 0; i < loadedNodeList.size(); i++) {
                            new BlockTransferUtil(clientType == 3).
                                                                            uniBlockTransfer(fileInfo.getBlockId()
                                    , MultiDFSGridConfigUtil.getGridNameInfo(serviceName, storeName, clientType)
                                    , loadedNodeList.get(i)
                                    , lessLoadNode.get(i));
                        }
                        while (fileInfo.getLocations().length > 3)
                        {
                            LOGGER.log(Level.INFO,"Waiting to invalidate 1 out of 4 replications storeName-{0}, clientType-{1}, path-{2}",new Object[]{storeName, clientType, path});
                            Thread.sleep(10 * 1000);
                        }
                    }
                } finally {
                    removeSyncLock();
                }
            }
            DFSUtil.renameBlocks(clientType,serviceName,storeName,tempPath,path);
            return block;
        }
        else
        {
            // Without throttling, single-replica blocks are created straight at path, while
            // all-replica writes go through createAndGetBlockId, which still throttles if the
            // setting is on.
            if (!isAllReplicaWrite) {
                String block = DFSUtil.createEmptyBlockInSingleReplica(serviceName, storeName, path, clientType);
                return block;
            } else {
                return createAndGetBlockId(serviceName, storeName, path, clientType);
            }
        }
    }

    /**
     * Returns the members of nodeList whose table count is at or above the limit, in nodeList's
     * order; for example nodes [a,b,c] with limit 3 and counts a=3, b=1 give [a].
     */
    private static ArrayList<String> getLoadedNodeList(ArrayList<String> nodeList, boolean isMain) throws Exception 
    {
        int countLimit = Integer.parseInt(SearchGridUtil.getConfValue("parallel-heavy-write-per-node", "3"));
        ArrayList<String> allLoadedNodes = RedisLock.getLockListGreaterOrEqual(getRedisTableName(isMain),countLimit);
        ArrayList<String> loadedNodes = new ArrayList<>(nodeList);
        loadedNodes.retainAll(allLoadedNodes);
        return loadedNodes;
    }

    /**
     * Picks one substitute per loaded node, preferring the least loaded: for each node it tries
     * limit 0, 1, … countLimit-1 and takes the first node counted at most limit. A candidate must
     * not already hold a replica or already be chosen, and must share the loaded node's rack or
     * sit on a rack no current replica uses.
     */
    private static ArrayList<String> replaceLoadNodeWithLessNode(ArrayList<String> loadedNodeList ,ArrayList<String> currNodeList,int clientType) throws Exception 
    {
        boolean isMain = isMain(clientType);
        sleepLimit = Integer.parseInt(SearchGridUtil.getConfValue("parallel-heavy-write-retry-limit", "30"));
        int countLimit = Integer.parseInt(SearchGridUtil.getConfValue("parallel-heavy-write-per-node", "3"));
        List<NodeDetailsInfo> currNodeInfo = new ArrayList<>();
        // Rack details of every current replica are fetched once, up front, for isNewRack.
        for (String node : currNodeList) {
            currNodeInfo.add(NodeInfoUtil.getNodeInfo(node,isMain));
        }
        int sleepCount = 0;
        boolean isAlterFound = false;
        ArrayList<String> alternateNode = new ArrayList<>();
        // i advances only when a substitute is added; removing a node shifts the next one into
        // slot i, so the substitutes stay aligned with the nodes that remain loaded.
        for(int i = 0;i < loadedNodeList.size();)
        {
            String currLoad = loadedNodeList.get(i);
            for (int limit = 0; limit < countLimit; limit++) {
                ArrayList<String> allLessLoadedNodes = RedisLock.getLockListLesserOrEqual(getRedisTableName(isMain),limit);
                if(allLessLoadedNodes.size() > 0)
                {
                    // If the loaded node itself now counts at most limit, which is below
                    // countLimit, it is no longer loaded and is dropped instead of replaced.
                    if(allLessLoadedNodes.contains(currLoad))
                    {
                        loadedNodeList.remove(currLoad); // remove the node
                        isAlterFound = true;
                        break;
                    }
                    for(String currLessNode :allLessLoadedNodes)
                    {
                        if(!currNodeList.contains(currLessNode) && !alternateNode.contains(currLessNode))
                        {
                            if(isSameRack(currLessNode,currLoad,isMain) || isNewRack(currLessNode,currNodeInfo,isMain))
                            {
                                alternateNode.add(currLessNode);
                                isAlterFound = true;
                                i++;
                                break;
                            }
                        }
                    }
                    if(isAlterFound)
                    {
                        break;
                    }
                }
            }
            // A pass that finds nothing retries the same node after 10 s, and the counter resets
            // after each success, so the cap applies per node. With the default 30, the 32nd
            // failed pass throws, after 31 waits.
            if(!isAlterFound)
            {
                if(sleepCount > sleepLimit)
                {
                    throw new Exception("All nodes are loaded. Exceeded retry limit.");
                }
                Thread.sleep(10 * 1000);
                sleepCount++;
            }
            else {
                sleepCount = 0;
                isAlterFound = false;
            }
        }
        return new ArrayList<>(alternateNode);
    }

    private static boolean isSameRack(String currLessNode,String currLoadNode,boolean isMain) throws Exception 
    {
        NodeDetailsInfo currLoadInfo = NodeInfoUtil.getNodeInfo(currLoadNode, isMain);
        NodeDetailsInfo currLessInfo = NodeInfoUtil.getNodeInfo(currLessNode, isMain);
        return currLoadInfo.getRackID().equals(currLessInfo.getRackID());
    }

    /**
     * True only when no current replica shares the candidate's rack; an empty list also gives
     * true.
     */
    private static boolean isNewRack(String currLessNode,List<NodeDetailsInfo> currNodeList, boolean isMain) throws Exception {
        NodeDetailsInfo currLessInfo = NodeInfoUtil.getNodeInfo(currLessNode, isMain);
        for (NodeDetailsInfo currNode:currNodeList ) {
            if(currNode.getRackID().equals(currLessInfo.getRackID()))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the first node, in array order, that is not in "blacklisted-dfs-ip" and can be
     * reserved; with throttling off, DFSIndexUtil.getSourceIp chooses and nothing is counted.
     */
    public static String selectAndIncrementLessLoadedNode(String[] nodes,int clientType) throws Exception {
        if(!Boolean.parseBoolean(SearchGridUtil.getConfValue("datanode-parallel-write-throttle-enabled", "false")))
        {
            return DFSIndexUtil.getSourceIp(nodes);
        }
        int counter = 0;
        while (true)
        {
            for (String node : nodes) {
                // This is a substring test on the raw setting string, so a node whose text appears
                // anywhere in it is skipped.
                if (SearchGridUtil.getConfValue("blacklisted-dfs-ip", "").contains(node)) {
                    continue;
                }
                if (checkAndIncrementNodeUsage(new String[]{node}, isMain(clientType))) {
                    return node;
                }
            }
            counter++;
            // Retries every 60 s until the counter exceeds hours × 60; with the default 6 that
            // means 361 failed passes, roughly six hours.
            if(counter > (Integer.parseInt(SearchMigrationUtil.getConfValue("max-wait-time-for-merge-in-hrs","6")) * 60))
            {
                throw new Exception("Maximum retry for destination exhausted.");
            }
            LOGGER.log(Level.INFO, "Nodes: {0} have reached maximum usage, waiting...", new Object[]{Arrays.asList(nodes)});
            Thread.sleep(60 * 1000);
        }
    }

    private static boolean checkAndIncrementNodeUsage(String[] locations, boolean isMain) throws Exception {
        return checkAndIncrementNodeUsage(locations,isMain, null);
    }

    /**
     * All-or-nothing reservation: under the lock, if no location is at or above the limit, every
     * location is incremented and true is returned; otherwise nothing changes. overrideCountLimit
     * can only lower the configured limit, for example min(3, 1) = 1.
     */
    private static boolean checkAndIncrementNodeUsage(String[] locations, boolean isMain, Integer overrideCountLimit) throws Exception {
        int countLimit = Integer.parseInt(SearchGridUtil.getConfValue("parallel-heavy-write-per-node", "3"));
        if(overrideCountLimit != null)
        {
            countLimit = Math.min(countLimit, overrideCountLimit);
        }
        try {
            insertSyncLock();
            ArrayList<String> nodesList = RedisLock.getLockListGreaterOrEqual(getRedisTableName(isMain), countLimit);
            List<String> currLocList = Arrays.asList(locations);
            if(Collections.disjoint(nodesList, currLocList)) { //No heavy write node in list
                incrementCounterValue(currLocList,isMain);
                return true;
            }
            LOGGER.log(Level.INFO,"Parallel write limit:{0} reached ::: Cannot write to nodes: {1} ::: Max loaded nodes: {2}", new Object[]{countLimit, currLocList, nodesList});
            return false;
        } finally {
            removeSyncLock();
        }
    }

    /**
     * Each node is counted in three places: +1 in the shared table, +1 in this server's hash, and
     * the list is stored as this thread's entry for decrementNodeUsageCount.
     */
    private static void incrementCounterValue(List<String> nodes, boolean isMain) throws Exception {
        RedisLock.updateCounterValue(getRedisTableName(isMain),nodes,1);
        String appServerIP = InetAddress.getLocalHost().getHostAddress();
        for (String source : nodes) {
            String countStr = FrameworkRedisUtil.getValueFromHash(FrameworkRedisUtil.FrameWorkGroups.DATANODE_WRITE, appServerIP,source);
            // A missing hash field counts as 0, so the first write to a node stores 1.
            int count = ((countStr == null) ? 0 : Integer.parseInt(countStr)) ;
            count++;
            FrameworkRedisUtil.setValueInHash(FrameworkRedisUtil.FrameWorkGroups.DATANODE_WRITE, appServerIP, source, ""+ count);
        }
        synchronized (threadVsLocations) {
            threadVsLocations.put(""+Thread.currentThread().getId(), nodes);
        }
    }

    /**
     * Releases the current thread's reservation, so it must run on the thread that made it, since
     * the entry is keyed by thread ID; with throttling off it does nothing.
     */
    public static void decrementNodeUsageCount(int clientType) throws Exception {
        if(!Boolean.parseBoolean(SearchGridUtil.getConfValue("datanode-parallel-write-throttle-enabled","false")))
        {
            return;
        }
        boolean isMain = isMain(clientType);
        // Table entries at zero or below are pruned before the decrement.
        ArrayList<String> nodesList = RedisLock.getLockListLesserOrEqual(getRedisTableName(isMain),0);
        if(!nodesList.isEmpty())
        {
            RedisLock.removeLock( getRedisTableName(isMain), nodesList);
        }
        List<String> nodes;
        synchronized (threadVsLocations) {
            nodes = threadVsLocations.remove("" + Thread.currentThread().getId());
        }
        // With no entry, because it was already released or never made, the method returns without
        // touching any count, so a second call on the same thread changes nothing.
        if(nodes == null || nodes.isEmpty())
        {
            return;
        }
        RedisLock.updateCounterValue(getRedisTableName(isMain), nodes, -1);
        String appServerIP = InetAddress.getLocalHost().getHostAddress();
        for (String source: nodes) {
            String countStr = FrameworkRedisUtil.getValueFromHash(FrameworkRedisUtil.FrameWorkGroups.DATANODE_WRITE, appServerIP, source);
            int count = (countStr == null) ? 0 : Integer.parseInt(countStr);
            // The field is removed once its count reaches zero or below, and the whole key is
            // removed when the hash empties, which leaves nothing for the restart cleanup.
            if(--count <= 0)
            {
                FrameworkRedisUtil.delValueInHash(FrameworkRedisUtil.FrameWorkGroups.DATANODE_WRITE, appServerIP, source);
                Map<String,String> map = FrameworkRedisUtil.getAllValuesFromHash(FrameworkRedisUtil.FrameWorkGroups.DATANODE_WRITE, appServerIP);
                if(map == null || map.size() <= 0)
                {
                    FrameworkRedisUtil.deleteKey(FrameworkRedisUtil.FrameWorkGroups.DATANODE_WRITE, appServerIP);
                }
            }
            else
            {
                FrameworkRedisUtil.setValueInHash(FrameworkRedisUtil.FrameWorkGroups.DATANODE_WRITE, appServerIP, source, ""+count);
            }
        }
    }

    /**
     * Every check-and-increment and every replica swap in this class holds this one named lock;
     * the second argument, 300 * 1000L, is passed to RedisLock as is.
     */
    private static void insertSyncLock() throws Exception {
        RedisLock.insertSyncLock("parallel_write_lock", 300 * 1000L);
    }

    private static void removeSyncLock() throws Exception {
        RedisLock.removeSyncLock("parallel_write_lock");
    }

    private static String getRedisTableName(boolean isMain)
    {
        return isMain ? "main_nodes_parallel_write_count_table" : "dr_nodes_parallel_write_count_table";
    }

    /**
     * Only clientType 2 selects the main table; every other value uses the dr table.
     */
    private static boolean isMain(int clientType)
    {
        return clientType == 2;
    }
}
