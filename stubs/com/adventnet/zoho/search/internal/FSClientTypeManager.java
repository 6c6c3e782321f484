/*
 * Stand-in for the file system client-type registry: the client type of the main search DFS (2),
 * of the DR search DFS (3) and of a store's common DFS for document files, the setting
 * search.dfs.common.client.type (default 1) for every store.
 */
package com.adventnet.zoho.search.internal;

import com.adventnet.zoho.search.fs.handler.LocalDFS;

public class FSClientTypeManager {

	public int getMainDFSClient() {
		return 2;
	}

	public int getRemoteDFSClient() {
		return 3;
	}

	public int getCommonDFSClient(String storeName) {
		return LocalDFS.getCommonClientType();
	}
}
