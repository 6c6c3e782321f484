/*
 * Holds the DFSDataMigration table name and its four column names, each with a position counting
 * from 1.
 */
package com.adventnet.zohosearch;

/**
 * Column names and column indices of the DFSDataMigration table.
 */
public final class DFSDATAMIGRATION
{
	private DFSDATAMIGRATION()
	{
	}
	public static final String TABLE                  = "DFSDataMigration";
	/**
	 * STORE_NAME is position 1 as in DFSClientManager; the remaining three columns are numbered 2
	 * to 4.
	 */
	public static final String STORE_NAME                     = "STORE_NAME";
	public static final int STORE_NAME_IDX                    = 1;
	public static final String MIGRATION_STATUS               = "MIGRATION_STATUS";
	public static final int MIGRATION_STATUS_IDX              = 2;
	public static final String MIGRATED_TIME                  = "MIGRATED_TIME";
	public static final int MIGRATED_TIME_IDX                 = 3;
	public static final String STATUS_MESSAGE                 = "STATUS_MESSAGE";
	public static final int STATUS_MESSAGE_IDX                = 4;
}
