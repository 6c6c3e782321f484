/*
 * Serializable rack record: a rack ID plus the list of nodes in that rack. It is stored whole in
 * Redis and rebuilt from database rows.
 */
package com.adventnet.zoho.search.reindex;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class RackDetailsInfo implements Serializable {


    private List<NodeDetailsInfo> nodeInfoList = new ArrayList<>();
    private String rackID;

    private static final long serialVersionUID = 44L;

    RackDetailsInfo(String rackID) {
        this.rackID = rackID;
    }

    /**
     * Starts the list with one node whose rack ID matches this rack.
     */
    RackDetailsInfo(String rackID, String nodeIP) {
        this.rackID = rackID;
        nodeInfoList.add(new NodeDetailsInfo(nodeIP, rackID));
    }

    public List<NodeDetailsInfo> getNodeIPInfoList() {
        // Returns the live list, so changes by the caller change this record.
        return nodeInfoList;
    }

    /**
     * Appends without checking for an existing IP or a matching rack ID.
     */
    public void setNodeInfo(NodeDetailsInfo nodeInfo) {
        nodeInfoList.add(nodeInfo);
    }

    public void removeNodeInfo(NodeDetailsInfo nodeInfo) {
        // Removes every entry whose IP equals the given node's IP, whatever its rack ID.
        nodeInfoList.removeIf(currNode -> currNode.getNodeIP().equals(nodeInfo.getNodeIP()));
    }

    public String getRackID() {
        return rackID;
    }

    public void setRackID(String rackID) {
        this.rackID = rackID;
    }
}
