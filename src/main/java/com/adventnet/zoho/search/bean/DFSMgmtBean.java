/*
 * Declares DFS management in two groups: tracking inconsistent blocks by building Criteria and
 * then listing, updating, replacing and deleting their rows, and filling, updating, retrying and
 * summarising a migration table. Callers identify rows by store or service names, column names,
 * int statuses and batch sizes, and get back JSONArray or JSONObject summaries and counts. Every
 * method except getInConsistentBlockInfoPendingCriteria declares throws Exception.
 */
package com.adventnet.zoho.search.bean;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public interface DFSMgmtBean {

	/**
	 * Returns a Criteria of the type getInconsistentBlockDetails accepts, and declares no checked
	 * exception.
	 */
	public Criteria getInConsistentBlockInfoPendingCriteria(int fetchRowCount, boolean comparison, long blockId, long batchSize);

	public int getNoOfRowsByCriteria(String ds, Criteria cri) throws Exception;

    /**
     * Returns a boolean; columnNames is an array, so one call can name several columns.
     */
    public boolean checkAndAddInconsistentBlockInfo(String key, String service_name, String dataLoc, String[] columnNames, boolean balancing, int range) throws Exception;

    public ArrayList<HashMap<String, String>> getInconsistentBlockDetails(int rowsToFetch, Criteria criteria) throws Exception;

	public void processAndUpdateStatus(String row, String column, String dataloc, ArrayList<String> ds, boolean isIpOrSize) throws Exception;

	/**
	 * Takes the inconsistent block id and the replacement blockId as Strings and returns an int.
	 */
	public int replaceWithNewConsistentBlock(String incBlockId,String columnName,String blockId,int range,ArrayList<String> ds)throws Exception;

	public void updateStatusInInconsistentBlocksInfo(String storeName, String blockId, String column, int status) throws Exception;

	/**
	 * The bulk status change takes a boxed Long blockId, while
	 * updateStatusInInconsistentBlocksInfo addresses a row by store name, blockId string and
	 * column.
	 */
	public void changeStatusInInconsistentBlocksInfo(boolean sizeComparison, int status, Long blockId, int batchSize) throws Exception;

	public void deleteStatusInInconsistentBlocksInfo(boolean sizeComparison, Long blockId, int status) throws Exception;

	public JSONArray getInconsistentSummary(boolean isComparison,int noOfVal,long fetchRowCount, long batchSize) throws Exception;

	/**
	 * batchSize is a boxed Integer, so null is a legal argument here, unlike the int batch sizes
	 * elsewhere.
	 */
	public void updateMigrationStoreNames(String ds, int status, String indexCondition, Integer batchSize, long fetchRowCount, long blockId, HashSet<String> serviceStoreNames) throws Exception;

	/**
	 * The only method that takes the Persistence handle directly, along with offset and batch size
	 * for paging.
	 */
	public DataObject getDataObjFromStoreNameDetails(Persistence per, String tableName, int offSet, int batchSize, long hostId, long storeId) throws Exception;

	/**
	 * loadToMigrationTable has two overloads and checkAndLoadToMigrationTable three; they differ
	 * in whether details come as strings, arrays or JSON objects.
	 */
	public void loadToMigrationTable(int offSet, boolean isComparison, String category) throws Exception;

	/**
	 * Takes both a single file name and a List of file names.
	 */
	public void readFileAndloadToMigrationTable(int offSet, boolean isComparison, String file, List<String> fileList) throws Exception;

	public void checkAndLoadToMigrationTable(String storeName,boolean isComparison, int batchSizeOrCount, String[] storeNameOrServiceName) throws Exception;

	/**
	 * The second and third overloads both take batchDetails and a JSONObject of category details;
	 * the third adds fetchBlockDetails and a JSONArray of module sets.
	 */
	public void checkAndLoadToMigrationTable(String batchDetails,boolean isComparison, int balanceSizeOrCount,JSONObject categoryBasedDetails,String[] storeNameOrServiceName
) throws Exception;

	public void checkAndLoadToMigrationTable(String batchDetails,boolean isComparison, int balanceSizeOrCount,String[] fetchBlockDetails,JSONObject categoryBasedDetails,JSONArray moduleSetsDetails)throws Exception;

	public void loadToMigrationTable(String batchSizeOrCount,boolean isComparison, int fetchRowCount, String columnName) throws Exception;

	/**
	 * Takes an int status and a long count, whereas updateIndexStatsInMigrationTable takes a
	 * boolean status and a JSONObject.
	 */
	public void updateMigrationStatus(String row, String column, int batchSizeOrCount,String batchDetails, int status, long balanceSizeOrCount) throws Exception;
	
	public void updateIndexStatsInMigrationTable(String row, String column, int batchSizeOrCount,String batchDetails,boolean status, JSONObject jsonobj)throws Exception;

	/**
	 * Retry and delete both take a boxed Integer status, so null can be passed.
	 */
	public void updateMigrationStatusForRetry(int balanceSizeOrCount, boolean isComparison, Integer status) throws Exception;

	public void deleteMigrationData(int balanceSizeOrCount, boolean isComparison, Integer status) throws Exception;

    /**
     * Returns the selected migration records as a list of Strings.
     */
    public ArrayList<String> getMigrationRecords(String row, int batchSizeOrCount, String batchDetails, int fetchRowCount, int balanceSizeOrCount) throws Exception;

	public void updateMigrationCountInfo(String row, String batchDetails, int balanceSizeOrCount, String batchDetail, int offSet, int batchSize) throws Exception;

	public JSONArray getMigrationSummary(boolean isComparison, int batchSizeOrCount) throws Exception;
		
	public JSONArray getMigrationServiceSummary(boolean isComparison, int batchSizeOrCount, int fetchRowCount)throws Exception;

  public JSONArray getMigrationServiceAccountCount(boolean isComparison, int batchSizeOrCount, int fetchRowCount)throws Exception;

	public JSONObject getMigrationServiceDetails(boolean isComparison, int fetchRowcount, int fetchRowcount3, String module, String dataLoc, int fetchRowCount4, int fetchRowCount5)throws Exception;

	public int getMigrationPendingCount(boolean isComparison, int status, String[] serviceOrStore)throws Exception;

	/**
	 * Takes the counts as an int array, which getMigrationPendingCount does not take.
	 */
	public int getMigrationStatusCount(boolean isComparison, int status, String[] serviceOrStore, int[] batchSizeOrCount)throws Exception;

	public ArrayList getPendingServicesInMigrationTable(boolean isComparison, int batchSizeOrCount) throws Exception;

	public JSONArray getMigrationStatus(int batchSizeOrCount, boolean isComparison, int mode, String columnName, int batchSize) throws Exception;

	/**
	 * Shapes the merge summary by mode, indices per data node, total indices per store and an
	 * orderBy string.
	 */
	public JSONObject getMergeIndexSummaryData(boolean isComparison, int mode, int indicesPerDataNode, String orderBy, String serviceOrModule, int totalIndicesPerStore)throws Exception;

	/**
	 * Takes a Set of service names and a JSONObject named dsBasedStats, and returns a list of
	 * store names.
	 */
	public List<String>getValidStoresFromDFSIndexDetails(Set<String>serviceSet, JSONObject dsBasedStats)throws Exception;
}
