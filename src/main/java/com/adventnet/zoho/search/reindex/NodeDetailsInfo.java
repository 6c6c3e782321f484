/*
 * Serializable pair of a data node IP and its rack ID. It is stored inside RackDetailsInfo in
 * Redis and rebuilt from database rows. Constructors are package-private.
 */
package com.adventnet.zoho.search.reindex;

import java.io.Serializable;

public class NodeDetailsInfo implements Serializable {
    private String nodeIP;
    private String rackID;

    private static final long serialVersionUID = 41L;

    NodeDetailsInfo(String nodeIP, String rackID) {
        this.nodeIP = nodeIP;
        this.rackID = rackID;
    }

    NodeDetailsInfo() {

    }

    public String getNodeIP() {
        return nodeIP;
    }

    public void setNodeIP(String nodeIP) {
        this.nodeIP = nodeIP;
    }

    public String getRackID() {
        return rackID;
    }

    public void setRackID(String rackID) {
        this.rackID = rackID;
    }
}
