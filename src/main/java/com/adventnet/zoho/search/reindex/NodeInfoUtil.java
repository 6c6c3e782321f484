/*
 * Static entry points for node and rack lookups. Each call picks the main or DR singleton of the
 * database-backed cache, delegates to it, and logs and rethrows any exception.
 */
package com.adventnet.zoho.search.reindex;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NodeInfoUtil {

    private static final Logger LOGGER = Logger.getLogger(NodeInfoUtil.class.getName());

    public static void syncRackInfo(boolean isMain) throws Exception {
    }

    public static Map<String, NodeDetailsInfo> getNodeInfoMap(boolean isMain) throws Exception {

        NodeInfoCacheInDB nodeCacheObj = NodeInfoCacheInDB.getInstance(isMain);
        try {
            // Overridden in the database subclass, so this reads the table and falls back to Redis
            // on failure.
            return nodeCacheObj.getNodeDetailsMap();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "NodeInfoUtil :: Exception while syncing rack information ", ex);
            throw ex;
        }
    }

    public static Map<String, RackDetailsInfo> getRackInfoMap(boolean isMain) throws Exception {

        NodeInfoCacheInDB nodeCacheObj = NodeInfoCacheInDB.getInstance(isMain);
        try {
            return nodeCacheObj.getRackDetailsMap();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "NodeInfoUtil :: Exception while syncing rack information ", ex);
            throw ex;
        }
    }

    public static List<RackDetailsInfo> getRackInfoList (boolean isMain) throws Exception {

        NodeInfoCacheInDB nodeCacheObj = NodeInfoCacheInDB.getInstance(isMain);
        try {
            // Not overridden in the database subclass, so this always reads Redis directly.
            return nodeCacheObj.getRackInfoList();
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "NodeInfoUtil :: Exception while syncing rack information ", ex);
            throw ex;
        }
    }

    public static NodeDetailsInfo getNodeInfo(String nodeIP, boolean isMain) throws Exception {

        NodeInfoCacheInDB nodeCacheObj = NodeInfoCacheInDB.getInstance(isMain);
        try {
            // Builds the full node map on every call, then looks up the one IP. It returns null
            // when the IP is unknown.
            return nodeCacheObj.getNodeDetailsMap().get(nodeIP);
        } catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "NodeInfoUtil :: Exception while syncing rack information ", ex);
            throw ex;
        }
    }

}
