/*
 * Stand-in for the file system client-type registry: the client type of the main search DFS (2),
 * of the DR search DFS (3) and of a store's common DFS for document files: the client registered
 * for the store (DFSClientInfo, read through the bean DFSClientManagerBean), else the setting
 * search.dfs.common.client.type (default 1).
 */
package com.adventnet.zoho.search.internal;

import java.util.logging.Level;
import java.util.logging.Logger;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.DFSClientManagerBean;
import com.adventnet.zoho.search.fs.handler.LocalDFS;

public class FSClientTypeManager {

	private static final Logger LOGGER = Logger.getLogger(FSClientTypeManager.class.getName());

	public int getMainDFSClient() {
		return 2;
	}

	public int getRemoteDFSClient() {
		return 3;
	}

	public int getCommonDFSClient(String storeName) {
		try {
			return ((DFSClientManagerBean) BeanUtil.lookup("DFSClientManagerBean", "searchdb")).getCommonDFSClientForOrg(storeName);
		} catch (Exception e) {
			LOGGER.log(Level.FINE, "Common DFS client of the setting for store {0}: {1}", new Object[]{storeName, e.getMessage()});
			return LocalDFS.getCommonClientType();
		}
	}
}
