/*
 * Column constants for SearchMigrationInsights: eight names equal to their field names, with
 * 1-based indexes 1 to 8 in declaration order.
 */
package com.adventnet.zohosearch;

public final class SEARCHMIGRATIONINSIGHTS
{
    private SEARCHMIGRATIONINSIGHTS(){}
    public static final String TABLE = "SearchMigrationInsights";

    public static final String INSIGHT_ID = "INSIGHT_ID";
    public static final int INSIGHT_ID_IDX = 1;

    /**
     * BLOCK_ID is column 2 here but column 3 in SearchMigrationBlocks.
     */
    public static final String BLOCK_ID = "BLOCK_ID";
    public static final int BLOCK_ID_IDX = 2;

    public static final String STATUS = "STATUS";
    public static final int STATUS_IDX = 3;

    public static final String STARTED_TIME = "STARTED_TIME";
    public static final int STARTED_TIME_IDX = 4;

    public static final String END_TIME = "END_TIME";
    public static final int END_TIME_IDX = 5;

    public static final String NEW_BLOCK_ID = "NEW_BLOCK_ID";
    public static final int NEW_BLOCK_ID_IDX = 6;

    public static final String SHARD_PATH = "SHARD_PATH";
    public static final int SHARD_PATH_IDX = 7;

    /**
     * SEARCHMIGRATION_ID comes last here, at 8, unlike its position 1 in SearchMigrations and 2 in
     * SearchMigrationBlocks and SearchMigrationPaths.
     */
    public static final String SEARCHMIGRATION_ID = "SEARCHMIGRATION_ID";
    public static final int SEARCHMIGRATION_ID_IDX = 8;
}
