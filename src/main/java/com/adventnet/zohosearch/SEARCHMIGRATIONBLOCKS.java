/*
 * Names the SearchMigrationBlocks table and its three columns at 1-based indexes 1 to 3.
 * SEARCHMIGRATION_ID is column 2 here but column 1 in SearchMigrations.
 */
package com.adventnet.zohosearch;

public final class SEARCHMIGRATIONBLOCKS
{
    private SEARCHMIGRATIONBLOCKS(){}
    public static final String TABLE = "SearchMigrationBlocks";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String SEARCHMIGRATION_ID = "SEARCHMIGRATION_ID";
    public static final int SEARCHMIGRATION_ID_IDX = 2;

    public static final String BLOCK_ID = "BLOCK_ID";
    public static final int BLOCK_ID_IDX = 3;
}
