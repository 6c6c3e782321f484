/*
 * Names the SearchMigrationPaths table and its three columns at 1-based indexes 1 to 3. Like
 * SearchMigrationBlocks, it puts SEARCHMIGRATION_ID at 2.
 */
package com.adventnet.zohosearch;

public final class SEARCHMIGRATIONPATHS
{
    private SEARCHMIGRATIONPATHS(){}
    public static final String TABLE = "SearchMigrationPaths";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String SEARCHMIGRATION_ID = "SEARCHMIGRATION_ID";
    public static final int SEARCHMIGRATION_ID_IDX = 2;

    public static final String PATH = "PATH";
    public static final int PATH_IDX = 3;
}
