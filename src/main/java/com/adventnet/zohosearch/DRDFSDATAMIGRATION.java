/*
 * Names the DRDFSDataMigration table and its seven columns, with 1-based positions 1 to 7 in
 * declaration order.
 */
package com.adventnet.zohosearch;

public final class DRDFSDATAMIGRATION
{
	
	/**
	 * The private constructor keeps the class a holder of static constants.
	 */
	private DRDFSDATAMIGRATION()
	{
	}
	public static final String TABLE = "DRDFSDataMigration";
	
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	
	public static final String STORE_NAME = "STORE_NAME";
	public static final int STORE_NAME_IDX = 2;
	
	public static final String BLOCK_NAME = "BLOCK_NAME";
	public static final int BLOCK_NAME_IDX = 3;
	
	/**
	 * BLOCK_NAME_IN_DR at 4 is a separate column from BLOCK_NAME at 3, so each row carries both
	 * names.
	 */
	public static final String BLOCK_NAME_IN_DR = "BLOCK_NAME_IN_DR";
	public static final int BLOCK_NAME_IN_DR_IDX = 4;
	
	public static final String MIGRATION_STATUS = "MIGRATION_STATUS";
	public static final int MIGRATION_STATUS_IDX = 5;
	
	public static final String MIGRATED_TIME = "MIGRATED_TIME";
	public static final int MIGRATED_TIME_IDX = 6;
	
	public static final String STATUS_MESSAGE = "STATUS_MESSAGE";
	public static final int STATUS_MESSAGE_IDX = 7;
	
}
