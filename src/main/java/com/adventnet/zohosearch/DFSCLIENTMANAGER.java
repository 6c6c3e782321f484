/*
 * Holds the DFSClientManager table name and its three column names, numbered 1 to 3.
 */
package com.adventnet.zohosearch;

/**
 * Column names and column indices of the DFSClientManager table.
 */
public final class DFSCLIENTMANAGER
{
	/**
	 * The private constructor blocks instantiation from outside; the constants are read
	 * statically.
	 */
	private DFSCLIENTMANAGER()
	{
	}
	public static final String TABLE                  = "DFSClientManager";
	public static final String STORE_NAME             = "STORE_NAME";
	public static final int STORE_NAME_IDX            = 1;
	public static final String CLIENT_TYPE            = "CLIENT_TYPE";
	public static final int CLIENT_TYPE_IDX           = 2;
	public static final String PROCESS_GRID_TYPE      = "PROCESS_GRID_TYPE";
	public static final int PROCESS_GRID_TYPE_IDX     = 3;
}
