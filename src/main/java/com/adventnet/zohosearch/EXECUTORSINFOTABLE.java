package com.adventnet.zohosearch;

/** 
 * This Class includes data regarding,Number of Threads to each executors in each server
 **/
public final class EXECUTORSINFOTABLE 
{
	private EXECUTORSINFOTABLE(){}
	/**
	 * Five columns numbered 1 to 5 in declaration order, ending with THREAD_COUNT at 4 and
	 * CURRENT_TIME at 5.
	 */
	public static final String TABLE = "ExecutorsInfoTable";
	
	/**
	 *Unique ID to identify the thread running and the threads allocated for the particular executor
	 */
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	
	/**
	 *Name of the executor
	 */
	public static final String EXECUTOR_NAME = "EXECUTOR_NAME";
	public static final int EXECUTOR_NAME_IDX = 2;
	
	/**
	 *Server IP address in which the executor is running
	 */
	public static final String SERVER_IP = "SERVER_IP";
	public static final int SERVER_IP_IDX = 3;
	
	/**
	 *Number of threads running for that particular executor
	 */
	public static final String THREAD_COUNT = "THREAD_COUNT";
	public static final int THREAD_COUNT_IDX = 4;
	
	/**
	 *Time at which the insertion happened to corresponding column
	 */
	public static final String CURRENT_TIME = "CURRENT_TIME";
	/**
	 * CURRENT_TIME is just the column name held as a string, at position 5.
	 */
	public static final int CURRENT_TIME_IDX = 5;
	
	
}
