/*
 * Stores rack layouts in the Redis group RACK_INFO. Each rack is kept as one serialized
 * RackDetailsInfo under a key made from a main_ or dr_ prefix, then rack_, then the rack ID.
 * isMain, which a subclass sets, picks the key prefix, the table name and the grid name. Writes
 * read the rack record, change its node list and write the whole record back. Reads either fetch
 * one key or match every rack key under the prefix.
 */
package com.adventnet.zoho.search.reindex;

import com.adventnet.zoho.search.util.FrameworkRedisUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NodeInfoCacheInRedis {


    protected static final String NODEINFOTABLE = "NodeInfoTable";
    protected static final String DRNODEINFOTABLE = "DRNodeInfoTable";
    protected static final String RACKID = "RACK_NAME";
    protected static final String DATANODEIP = "DATA_NODE";

    /**
     * Defaults to the main layout until setMain is called.
     */
    protected boolean isMain = true;

    protected void setMain(boolean isMain) {
        this.isMain = isMain;
    }

    private static final Logger LOGGER = Logger.getLogger(NodeInfoCacheInDB.class.getName());

    /**
     * For each node, the rack record is loaded, created if missing, and rewritten; for example,
     * rack r1 in main lands under main_rack_r1. Nodes are appended without a duplicate check, so
     * adding the same IP twice lists it twice.
     */
    protected void addNodeDetailsInfoInRedis(List<NodeDetailsInfo> nodeInfoList) throws Exception {

        for(int i=0; i<nodeInfoList.size();i++) {

            NodeDetailsInfo nodeInfo = nodeInfoList.get(i);

                RackDetailsInfo rackInfo = getRackInfo(nodeInfo.getRackID());
                if(rackInfo == null) {
                    rackInfo = new RackDetailsInfo(nodeInfo.getRackID(), nodeInfo.getNodeIP());
                } else {
                    rackInfo.setNodeInfo(nodeInfo);
                }

                FrameworkRedisUtil.setSerializedValue(FrameworkRedisUtil.FrameWorkGroups.RACK_INFO, getRedisKey(nodeInfo.getRackID()), rackInfo);
            }
    }

    /**
     * If a node's rack has no record, the method returns at once, and nodes after it in the list
     * are not processed. Otherwise every entry with that IP is removed and the record is
     * rewritten.
     */
    protected void removeNodeDetailsInfoInRedis(List<NodeDetailsInfo> nodeInfoList) throws Exception {

        for(int i=0;i<nodeInfoList.size();i++) {

            NodeDetailsInfo nodeInfo = nodeInfoList.get(i);

                RackDetailsInfo rackInfo = getRackInfo(nodeInfo.getRackID());
                if(rackInfo == null) {
                    return;
                }

                rackInfo.removeNodeInfo(nodeInfo);
                FrameworkRedisUtil.setSerializedValue(FrameworkRedisUtil.FrameWorkGroups.RACK_INFO, getRedisKey(nodeInfo.getRackID()), rackInfo);
        }
    }

    /**
     * Callers treat a null result as "no record for this rack". Errors are logged and rethrown.
     */
    protected RackDetailsInfo getRackInfo(String rackID) throws Exception {
        try{
            return (RackDetailsInfo)FrameworkRedisUtil.getDeSerializedValue(FrameworkRedisUtil.FrameWorkGroups.RACK_INFO, getRedisKey(rackID));
        }catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while getShardInfo", ex);
            throw ex;
        }
    }

    /**
     * Flattens all rack records into an IP-to-node map. If an IP sits in two racks, the last one
     * read wins.
     */
    protected Map<String, NodeDetailsInfo> getNodeDetailsMap() throws Exception {

        Map<String, NodeDetailsInfo> dnIPvsNodeInfoMap = new HashMap<>();

        List<RackDetailsInfo> rackDetailsInfoList = getRackInfoList();
        for(RackDetailsInfo rackInfo : rackDetailsInfoList) {

            List<NodeDetailsInfo> nodeInfoList = rackInfo.getNodeIPInfoList();
            for (NodeDetailsInfo nodeInfo : nodeInfoList) {
                dnIPvsNodeInfoMap.put(nodeInfo.getNodeIP(), nodeInfo);
            }
        }
        return dnIPvsNodeInfoMap;
    }

    protected Map<String, RackDetailsInfo> getRackDetailsMap() throws Exception {

        Map<String, RackDetailsInfo> rackIDvsRackInfoMap = new HashMap<>();

        rackIDvsRackInfoMap = new HashMap<>();
        List<RackDetailsInfo> rackDetailsInfoList = getRackInfoList();
        for(RackDetailsInfo rackInfo : rackDetailsInfoList) {
            rackIDvsRackInfoMap.put(rackInfo.getRackID(), rackInfo);
        }
        return rackIDvsRackInfoMap;
    }

    protected List<RackDetailsInfo> getRackInfoList() throws Exception {

        List<RackDetailsInfo> shardInfoList = new ArrayList<RackDetailsInfo>();
        try{
            // Matches every rack key of the current layout, for example main_rack_*.
            String redisKey = getPrefixKey() + "rack_*";
            List<Object> redisValAsList = FrameworkRedisUtil.getDeSerializedValueForRegex(FrameworkRedisUtil.FrameWorkGroups.RACK_INFO, redisKey);

            for(Object obj : redisValAsList){
                RackDetailsInfo shardInfo = (RackDetailsInfo)obj;
                shardInfoList.add(shardInfo);
            }
        }catch (Exception ex) {
            LOGGER.log(Level.SEVERE, "Exception while getIndexShardList", ex);
            throw ex;
        }

        return shardInfoList;
    }

    private String getRedisKey(String rackID) {
        return getPrefixKey() + "rack_" + rackID;
    }


    private String getPrefixKey() {
       return isMain ? "main_" : "dr_";
    }

    protected String getTableName() {
        return isMain ? NODEINFOTABLE : DRNODEINFOTABLE;
    }

    protected String getGridName() {
        return isMain ? "NN_Search" : "NNRSB1";
    }

}
