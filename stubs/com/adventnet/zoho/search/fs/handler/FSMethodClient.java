/*
 * Stand-in for the distributed file system's name node client. This machine is the only data
 * node (see LocalDFS): every grid reports it, with the capacity and free space of the disk of the
 * local data folder, and sockets to it are SocketWrapper objects that run the request in process.
 */
package com.adventnet.zoho.search.fs.handler;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.zoho.search.fs.object.LocationInfo;
import com.adventnet.zoho.search.fs.object.SocketWrapper;

public class FSMethodClient {

	private static final Logger LOGGER = Logger.getLogger(FSMethodClient.class.getName());

	private static final Map<String, String> DR_NAME_NODES = new ConcurrentHashMap<>();

	public LocationInfo[] getLocationInfoForGridName(String gridName) {
		File dataDir = LocalDFS.getDataDir();
		dataDir.mkdirs();
		return new LocationInfo[]{new LocationInfo(LocalDFS.getDataNodeHost(), LocalDFS.getDataNodePort(), dataDir.getTotalSpace(), dataDir.getUsableSpace())};
	}

	public SocketWrapper getSocket() {
		return new SocketWrapper();
	}

	public void populateDrNNDetails(String gridName, String nameNodeAddress) {
		DR_NAME_NODES.put(gridName, nameNodeAddress);
		LOGGER.log(Level.INFO, "DR grid {0} is served by the local data folder (name node {1} noted)", new Object[]{gridName, nameNodeAddress});
	}
}
