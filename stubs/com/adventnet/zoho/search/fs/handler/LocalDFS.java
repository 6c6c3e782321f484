/*
 * Part of the stand-in for the distributed file system: where the local data folder is and how
 * clusters, blocks and the one data node of this machine are named. Settings:
 * search.dfs.data.dir (default <server home>/dfsdata), search.dfs.cluster.<client type>
 * (defaults NN_Search for 2, NNRSB1 for 3, DFS<type> for the others), search.dfs.datanode.host
 * and search.dfs.datanode.port (default 127.0.0.1 and 9810), search.dfs.replication (default 1).
 * A block "<cluster>:<number>" is the folder <data dir>/<cluster>/<store>/<dfs path>/blk_<number>.
 */
package com.adventnet.zoho.search.fs.handler;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.concurrent.atomic.AtomicLong;

import com.adventnet.zoho.search.util.ServerUtil;
import com.zoho.conf.Configuration;

public final class LocalDFS {

	private static final AtomicLong LAST_BLOCK_NUMBER = new AtomicLong();

	private LocalDFS() {
	}

	public static File getDataDir() {
		return new File(Configuration.getString("search.dfs.data.dir", ServerUtil.getServerHomeURL() + File.separator + "dfsdata"));
	}

	public static String getCluster(int clientType) {
		String defaultName = clientType == 2 ? "NN_Search" : clientType == 3 ? "NNRSB1" : "DFS" + clientType;
		return Configuration.getString("search.dfs.cluster." + clientType, defaultName);
	}

	public static int getCommonClientType() {
		return Configuration.getInteger("search.dfs.common.client.type", 1);
	}

	/**
	 * The cluster part of "cluster:number", or null when the text has no cluster part.
	 */
	public static String getClusterOfBlock(String blockId) {
		if (blockId == null || blockId.indexOf(':') <= 0) {
			return null;
		}
		return blockId.substring(0, blockId.indexOf(':'));
	}

	/**
	 * The number part of "cluster:number", or null when there is none.
	 */
	public static String getBlockNumber(String blockId) {
		if (blockId == null) {
			return null;
		}
		String number = blockId.substring(blockId.indexOf(':') + 1);
		return number.isEmpty() ? null : number;
	}

	/**
	 * A new block number, the creation time in milliseconds times 1000 plus a counter, so it is
	 * unique on this machine and tells when the block was made.
	 */
	public static long newBlockNumber() {
		long candidate = System.currentTimeMillis() * 1000;
		return LAST_BLOCK_NUMBER.updateAndGet(last -> Math.max(last + 1, candidate));
	}

	public static long getCreatedTime(String blockNumber) {
		try {
			return Long.parseLong(blockNumber) / 1000;
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static short getReplication() {
		return (short) Configuration.getInteger("search.dfs.replication", 1);
	}

	public static String getDataNodeHost() {
		return Configuration.getString("search.dfs.datanode.host", "127.0.0.1");
	}

	public static int getDataNodePort() {
		return Configuration.getInteger("search.dfs.datanode.port", 9810);
	}

	public static String getDataNodeAddress() {
		return getDataNodeHost() + ":" + getDataNodePort();
	}

	/**
	 * Whether "host[:port]" names the data node of this machine: a loopback or local address and
	 * the data node's port.
	 */
	public static boolean isLocalDataNode(String address) {
		try {
			String host = address;
			int port = getDataNodePort();
			int colon = address.lastIndexOf(':');
			if (colon > 0) {
				host = address.substring(0, colon);
				port = Integer.parseInt(address.substring(colon + 1));
			}
			InetAddress inetAddress = InetAddress.getByName(host);
			boolean isLocal = inetAddress.isLoopbackAddress() || inetAddress.isAnyLocalAddress() || NetworkInterface.getByInetAddress(inetAddress) != null;
			return isLocal && port == getDataNodePort();
		} catch (Exception e) {
			return false;
		}
	}
}
