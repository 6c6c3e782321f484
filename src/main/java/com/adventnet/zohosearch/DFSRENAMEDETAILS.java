/*
 * Holds the DFSRenameDetails table name and, for its six columns, each column name and position
 * counting from 1.
 */
package com.adventnet.zohosearch;

/**
 * Column names and column indices of the DFSRenameDetails table.
 */
public final class DFSRENAMEDETAILS
{
	private DFSRENAMEDETAILS()
	{
	}
	public static final String TABLE                  = "DFSRenameDetails";
	public static final String ID                     = "ID";
	public static final int ID_IDX                    = 1;
	/**
	 * STORE_NAME is position 2 here because ID comes first, unlike DFSIndexStoreNameDetails and
	 * DFSClientManager, which put STORE_NAME at 1.
	 */
	public static final String STORE_NAME             = "STORE_NAME";
	public static final int STORE_NAME_IDX            = 2;
	public static final String SERVICE_NAME           = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX          = 3;
	public static final String TRASH_TIME             = "TRASH_TIME";
	public static final int TRASH_TIME_IDX            = 4;
	public static final String DELETE_STATUS          = "DELETE_STATUS";
	public static final int DELETE_STATUS_IDX         = 5;
	public static final String BLOCK_TYPE             = "BLOCK_TYPE";
	public static final int BLOCK_TYPE_IDX            = 6;
}
