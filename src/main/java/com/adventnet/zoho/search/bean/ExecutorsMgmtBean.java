package com.adventnet.zoho.search.bean;

import java.util.Map;

/**
 * Averages come back as Long values keyed by String, while the insert takes an int thread count.
 */
public interface ExecutorsMgmtBean {
	
	/**
	 * Method to add thread count of the service to the ExecutorsInfo Table
	 * @param threadCount
	 * @param currentStoreName
	 * @throws Exception
	 */
	public void addDataToExecutorsTable(int threadCount, String currentStoreName) throws Exception;
	
	/**
	 * Method to delete the data from table
	 * @throws Exception
	 */
	public void deleteDataFromTable() throws Exception;
	
	/**
	 * Method to get the average thread count of a service from recent data
	 * @param serviceName
	 * @return
	 * @throws Exception
	 */
	public Map<String, Long> getAverageThreadCount(String serviceName) throws Exception;
}
