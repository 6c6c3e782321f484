/*
 * Stand-in for the distributed file system's block balancer, which moves a block's copy from one
 * data node to another. This machine is the only data node (see LocalDFS), so a block can only
 * "move" to where it already is: that succeeds, any other target is refused.
 */
package com.adventnet.zoho.search.fs.handler;

import java.util.logging.Level;
import java.util.logging.Logger;

public class FSBalancer {

	private static final Logger LOGGER = Logger.getLogger(FSBalancer.class.getName());

	private String nameNodeAddress;

	public void initDFSAndDnMap(String nameNodeAddress) {
		this.nameNodeAddress = nameNodeAddress;
	}

	public boolean moveBlock(String block, String source, String target) {
		if (LocalDFS.isLocalDataNode(source) && LocalDFS.isLocalDataNode(target)) {
			return true;
		}
		LOGGER.log(Level.WARNING, "Block {0} cannot move from {1} to {2}: {3} is the only data node (name node {4})",
				new Object[]{block, source, target, LocalDFS.getDataNodeAddress(), nameNodeAddress});
		return false;
	}

	public void close() {
		nameNodeAddress = null;
	}
}
