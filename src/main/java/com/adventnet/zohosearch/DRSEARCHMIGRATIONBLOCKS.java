/*
 * Names the DRSearchMigrationBlocks table and its three columns: ID at 1, SEARCHMIGRATION_ID at 2
 * and BLOCK_ID at 3. BLOCK_ID is index 2 in DRSearchMigrationInsights.
 */
package com.adventnet.zohosearch;

public final class DRSEARCHMIGRATIONBLOCKS
{
	
	private DRSEARCHMIGRATIONBLOCKS()
	{
	}
	public static final String TABLE = "DRSearchMigrationBlocks";
	
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	
	public static final String SEARCHMIGRATION_ID = "SEARCHMIGRATION_ID";
	public static final int SEARCHMIGRATION_ID_IDX = 2;
	
	public static final String BLOCK_ID = "BLOCK_ID";
	public static final int BLOCK_ID_IDX = 3;
	
}
