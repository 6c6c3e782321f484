/*
 * Maps store names onto DFS grids for two sites: a main site and a DR site. A static initializer
 * reads comma-separated main:dr name pairs from configuration into two shared maps, keyed by the
 * absolute hash of each main name, and also records a default id and a DC state. Callers pass a
 * clientType: 2 picks the main-site map and names, and any other value picks the DR side. New
 * stores get a grid id by hashing the store name over the map keys. Lookups ask the
 * AccountsFeatureConfigBean for the stored id and resolve it through the same map.
 */
package com.adventnet.zoho.search.util;

import com.adventnet.mfw.bean.BeanUtil;
import com.adventnet.zoho.search.bean.AccountsFeatureConfigBean;
import com.zoho.conf.Configuration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class MultiDFSGridConfigUtil {

	private static final Logger LOGGER = Logger.getLogger(MultiDFSGridConfigUtil.class.getName());
	
	// Main site grid instance name
	private final static String MAIN_GRID_NAMES = "main.grid.names";

	/**
	 * The value holds main:dr pairs separated by commas, and each pair becomes one GridInfo keyed
	 * by its main name.
	 */
	private final static String DEFAULT_MAIN_GRID_NAMES = "NN_Search:NNRSB1";

	// DR site grid instance name
	private final static String DR_GRID_NAMES = "dr.grid.names";

	private final static String DEFAULT_DR_GRID_NAMES = "NN_Search:NNRSB1";

	/**
	 * Holds one main/DR name pair; both getters append a colon, so a stored "NN_Search" comes back
	 * as "NN_Search:".
	 */
	public static class GridInfo {
		
		private String mainGridName;
		private String remoteGridName;
		
		GridInfo(String mainGridName, String drGridName) {
			this.mainGridName = mainGridName;
			this.remoteGridName = drGridName;
		}
		
		public String getRemoteGridName() {
			return this.remoteGridName + ":";
		}
		
		public String getMainGridName() {
			return this.mainGridName + ":";
		}
	}

	/**
	 * Keys are computeEncodedValue of each main grid name. The field is declared before the static
	 * block, so the map already exists when that block fills it during class initialization.
	 */
	public static HashMap<Integer, GridInfo> uniqGridIDVsMainDFSGridInfo = new HashMap<Integer, GridInfo>();

	public static HashMap<Integer, GridInfo> uniqGridIDVsDRDFSGridInfo = new HashMap<Integer, GridInfo>();

	public static int defaultEncodedValue = 0;

	public static String dcStateFromProperties = "";

	static {
		// Runs once at class load; an exception thrown here makes the class fail to initialize,
		// and later uses fail too.
		loadDFSGridNames();
	}

	private static void loadDFSGridNames() {
		String mainGridNames = Configuration.getString(MAIN_GRID_NAMES, DEFAULT_MAIN_GRID_NAMES);
		String drGridNames = Configuration.getString(DR_GRID_NAMES, DEFAULT_DR_GRID_NAMES);

		uniqGridIDVsMainDFSGridInfo.putAll(parseGridNames(mainGridNames));
		uniqGridIDVsDRDFSGridInfo.putAll(parseGridNames(drGridNames));
		defaultEncodedValue = computeEncodedValue("NN_Search");
		dcStateFromProperties = SearchGridUtil.getSearchSystemProperty("DC_STATE", "0");
	}

	private static HashMap<Integer, GridInfo> parseGridNames(String gridNames) {
		HashMap<Integer, GridInfo> mapList = new HashMap<Integer, GridInfo>();
		// Each entry must contain a colon: "A:B" yields main A and DR B, while an entry without
		// one makes index 1 throw. A repeated main name overwrites the earlier pair because both
		// get the same key.
		String[] gridNamesStr = gridNames.split(",");
		for (String gridNameInfoStr : gridNamesStr) {
			String[] gridNameArr = gridNameInfoStr.split(":");
			GridInfo grid = new GridInfo(gridNameArr[0], gridNameArr[1]);
			int uniGridID = computeEncodedValue(gridNameArr[0]);
			mapList.put(uniGridID, grid);
		}
		return mapList;
	}

	public static int computeEncodedValue(String gridName) {
		// String.hashCode is fixed by the language for a given text, so the same name maps to the
		// same id on every JVM.
		return Math.abs(gridName.hashCode());
	}

	public static List<String> getAllGridNamesForClient(int clientType) {
		List<String> gridNameList = new ArrayList<>();
		// Only clientType 2 means the main site; every other value reads the DR map and returns DR
		// names.
		boolean isMainDFS = (clientType == 2);
		Collection<GridInfo> gridNamesList = isMainDFS ? uniqGridIDVsMainDFSGridInfo.values() : uniqGridIDVsDRDFSGridInfo.values();
		for (GridInfo gridNames : gridNamesList) {
			String gridName = isMainDFS ? gridNames.getMainGridName() : gridNames.getRemoteGridName();
			gridNameList.add(gridName);
		}
		return gridNameList;
	}

	public static int selectGridIdForStoreName(String serviceName, String storeName, int clientType) throws Exception {
		// The per-service key is the service name plus a suffix, e.g.
		// "mail-force-enable-new-grids".
		boolean forceEnableForNewAccount = Boolean.parseBoolean(SearchGridUtil.getConfValue(serviceName+"-force-enable-new-grids", "false"));
		HashMap<Integer, GridInfo> gridNamesList = getGridNameList(clientType);
		List<Integer> gridIDKeys = new ArrayList<>(gridNamesList.keySet());
		// When forced and more than one grid is configured, the value of "NN_Search".hashCode() is
		// removed from the candidates; List.remove(Object) leaves the list unchanged when no key
		// equals it.
		if (forceEnableForNewAccount && gridNamesList.size() > 1) {
			gridIDKeys.remove(Integer.valueOf("NN_Search".hashCode()));
		}

		// Picks by position in the HashMap key order: with 3 candidates and a store-name hash of
		// 10, index 1 is used. Because that order depends on the configured grids, changing them
		// can move an existing store name to another id.
		int index = Math.abs(storeName.hashCode()) % gridIDKeys.size();
		return gridIDKeys.get(index);
	}

	private static HashMap<Integer, GridInfo> getGridNameList(int clientType) {
		boolean isMainDFSGrid = (clientType == 2);
		return isMainDFSGrid ? uniqGridIDVsMainDFSGridInfo : uniqGridIDVsDRDFSGridInfo;
	}

	public static String getGridNameInfo(String serviceName, String storeName, int clientType) throws Exception {
		return getGridNameInfo(serviceName, storeName, clientType, false);
	}

	public static String getGridNameInfo(String serviceName, String storeName, int clientType, boolean isSearch) throws Exception {
		// Without multi-grid for the service, fixed names are returned and no bean lookup is made.
		if (SearchGridUtil.isMultiGridEnabledForService(serviceName)) {
			GridInfo gridInfo = getGridInfo(serviceName, storeName, clientType, isSearch);
			return clientType == 2 ? gridInfo.getMainGridName() : gridInfo.getRemoteGridName();
		} else {
			if (clientType == 2) {
				return "NN_Search:";
			} else {
				return "NNRSB1:";
			}
		}
	}

	public static String getDRGridName(String serviceName, String storeName, int clientType) throws Exception {
		return getGridInfo(serviceName, storeName, clientType, false).getRemoteGridName();
	}

	public static String getMainGridName(String serviceName, String storeName, int clientType) throws Exception {
		return getGridInfo(serviceName, storeName, clientType, false).getMainGridName();
	}

	private static GridInfo getGridInfo(String serviceName, String storeName, int clientType, boolean isSearch) throws Exception {
		HashMap<Integer, GridInfo> gridNamesList = getGridNameList(clientType);
		AccountsFeatureConfigBean accountsManager = (AccountsFeatureConfigBean) BeanUtil.lookup("AccountsFeatureConfigBean", "searchdb");
		// The id comes from the accounts bean; an id that is not a key of the selected map makes
		// get return null.
		int gridKey = accountsManager.getGridID(serviceName, storeName, clientType, isSearch);
		return gridNamesList.get(gridKey);
	}

	public static void deleteGridID(String serviceName, String storeName) throws Exception {
		try {
			AccountsFeatureConfigBean accountManager = (AccountsFeatureConfigBean) BeanUtil.lookup("AccountsFeatureConfigBean", "searchdb");
			accountManager.deleteGridID(serviceName, storeName);
		} catch (Exception ex) {
			// Rethrows after logging, so the caller still sees the failure.
			LOGGER.log(Level.SEVERE, "Exception while deleting from AccountsFeatureConfig table ", ex);
			throw ex;
		}
	}
}
