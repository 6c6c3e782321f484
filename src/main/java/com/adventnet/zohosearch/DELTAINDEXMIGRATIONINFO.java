/*
 * Holds the DeltaIndexMigrationInfo table name and, for its six columns, each column name with its
 * position counting from 1.
 */
package com.adventnet.zohosearch;

/**
 * Column names and column indices of the DeltaIndexMigrationInfo table.
 */
public final class DELTAINDEXMIGRATIONINFO
{
	private DELTAINDEXMIGRATIONINFO()
	{
	}
	public static final String TABLE                  = "DeltaIndexMigrationInfo";
	public static final String ID                     = "ID";
	public static final int ID_IDX                    = 1;
	/**
	 * SERVICE_NAME and STORE_NAME appear here in that order at 2 and 3, while
	 * DFSIndexModifiedTimeDetails has STORE_NAME at 1 and SERVICE_NAME at 3, so their indices
	 * cannot be swapped between classes.
	 */
	public static final String SERVICE_NAME           = "SERVICE_NAME";
	public static final int SERVICE_NAME_IDX          = 2;
	public static final String STORE_NAME             = "STORE_NAME";
	public static final int STORE_NAME_IDX            = 3;
	public static final String MODULE_ID              = "MODULE_ID";
	public static final int MODULE_ID_IDX             = 4;
	public static final String PROCESSING_STATE       = "PROCESSING_STATE";
	public static final int PROCESSING_STATE_IDX      = 5;
	public static final String MODIFIED_TIME          = "MODIFIED_TIME";
	public static final int MODIFIED_TIME_IDX         = 6;
}
