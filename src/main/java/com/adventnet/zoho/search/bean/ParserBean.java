package com.adventnet.zoho.search.bean;

import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataObject;
import com.adventnet.zoho.search.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

public interface ParserBean {

	/**
	 * Used to move values from parserCollector to Parser table and add it in ParserLockDetail table after acquiring the locks.
	 * @param scopeName
	 * @param lockTblName
	 * @return Pair of the copied changes and the set of copied change ids.
	 * @throws Exception
	 */
	Pair<DataObject, Set<String>> lockAndGetChanges(String scopeName, String lockTblName) throws Exception;

    void parse(String accountId, DataObject parserDO) throws Exception;

    /**
     * changesList holds raw HashMaps, so their keys and values are unchecked.
     */
    void addToParserColTbl(String tableName, ArrayList<HashMap> changesList) throws Exception;

	/**
	 * Returns a raw HashMap and declares no checked exception, unlike the other methods here.
	 */
	HashMap getOfflineReindexParserTblRecords(String storeServiceName);

	/**
	 * The count is returned as an int.
	 */
	int getParserCollectorCountByCriteria(String criteriaKey, Criteria deleteCriteria) throws Exception;

	void clearParserCollectorTable(String indexQueueName, String tableNameAppend, String uuid, Criteria criteria) throws Exception;

	boolean isOfflineFileParsingCompleted(String group, String uuid, String queueName, String fileName) throws Exception;

	void addLongTimeParsingFilesInFailedRows(String groupName) throws Exception;
}
