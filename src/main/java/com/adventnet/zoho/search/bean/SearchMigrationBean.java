/*
 * Declares cleanup of migration logs and the addition of one log record per call.
 */
package com.adventnet.zoho.search.bean;

public interface SearchMigrationBean {
	
	public void cleanUpSearchMigrationLogs() throws Exception;

	public void addToMigrationLogsTable(String serviceName,String serviceTypeValue,int taskID, long startTime,boolean isSuccess,String type, String status) throws Exception;
}
