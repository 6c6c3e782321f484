/*
 * Names the DRSearchMigrationPaths table and its three columns: ID at 1, SEARCHMIGRATION_ID at 2
 * and PATH at 3.
 */
package com.adventnet.zohosearch;

public final class DRSEARCHMIGRATIONPATHS
{
	
	private DRSEARCHMIGRATIONPATHS()
	{
	}
	public static final String TABLE = "DRSearchMigrationPaths";
	
	public static final String ID = "ID";
	public static final int ID_IDX = 1;
	
	public static final String SEARCHMIGRATION_ID = "SEARCHMIGRATION_ID";
	public static final int SEARCHMIGRATION_ID_IDX = 2;
	
	public static final String PATH = "PATH";
	public static final int PATH_IDX = 3;
	
}
