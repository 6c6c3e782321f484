/*
 * Column constants for the SearchMigrations table: eighteen column names equal to their field
 * names, paired with 1-based indexes 1 to 18 in declaration order with no gaps.
 */
package com.adventnet.zohosearch;

public final class SEARCHMIGRATIONS
{
    private SEARCHMIGRATIONS(){}
    public static final String TABLE = "SearchMigrations";

    /**
     * SEARCHMIGRATION_ID is column 1 here, and the same name appears in SearchMigrationBlocks,
     * SearchMigrationPaths and SearchMigrationInsights at other positions.
     */
    public static final String SEARCHMIGRATION_ID = "SEARCHMIGRATION_ID";
    public static final int SEARCHMIGRATION_ID_IDX = 1;

    public static final String STORE_NAME = "STORE_NAME";
    public static final int STORE_NAME_IDX = 2;

    public static final String FEATURE_TYPE = "FEATURE_TYPE";
    public static final int FEATURE_TYPE_IDX = 3;

    public static final String SERVICE_NAME = "SERVICE_NAME";
    public static final int SERVICE_NAME_IDX = 4;

    public static final String STATUS = "STATUS";
    public static final int STATUS_IDX = 5;

    public static final String MIGRATION_TIME = "MIGRATION_TIME";
    public static final int MIGRATION_TIME_IDX = 6;

    public static final String MIGRATION_DURATION = "MIGRATION_DURATION";
    public static final int MIGRATION_DURATION_IDX = 7;

    /**
     * MAIN_COUNT and DR_COUNT sit at 8 and 9, just before the size and count columns.
     */
    public static final String MAIN_COUNT = "MAIN_COUNT";
    public static final int MAIN_COUNT_IDX = 8;

    public static final String DR_COUNT = "DR_COUNT";
    public static final int DR_COUNT_IDX = 9;

    /**
     * The four BEFORE_ columns take 10 to 13 and the matching AFTER_ columns take 14 to 17, so
     * each AFTER_ index is its BEFORE_ index plus 4. For example, BEFORE_DOCS_COUNT is 12 and
     * AFTER_DOCS_COUNT is 16.
     */
    public static final String BEFORE_INDEX_SIZE = "BEFORE_INDEX_SIZE";
    public static final int BEFORE_INDEX_SIZE_IDX = 10;

    public static final String BEFORE_BLOCKS_COUNT = "BEFORE_BLOCKS_COUNT";
    public static final int BEFORE_BLOCKS_COUNT_IDX = 11;

    public static final String BEFORE_DOCS_COUNT = "BEFORE_DOCS_COUNT";
    public static final int BEFORE_DOCS_COUNT_IDX = 12;

    public static final String BEFORE_DEL_DOCS_COUNT = "BEFORE_DEL_DOCS_COUNT";
    public static final int BEFORE_DEL_DOCS_COUNT_IDX = 13;

    public static final String AFTER_INDEX_SIZE = "AFTER_INDEX_SIZE";
    public static final int AFTER_INDEX_SIZE_IDX = 14;

    public static final String AFTER_BLOCKS_COUNT = "AFTER_BLOCKS_COUNT";
    public static final int AFTER_BLOCKS_COUNT_IDX = 15;

    public static final String AFTER_DOCS_COUNT = "AFTER_DOCS_COUNT";
    public static final int AFTER_DOCS_COUNT_IDX = 16;

    public static final String AFTER_DEL_DOCS_COUNT = "AFTER_DEL_DOCS_COUNT";
    public static final int AFTER_DEL_DOCS_COUNT_IDX = 17;

    /**
     * VALIDATION_STATUS closes the list at 18 and is a separate column from STATUS at 5.
     */
    public static final String VALIDATION_STATUS = "VALIDATION_STATUS";
    public static final int VALIDATION_STATUS_IDX = 18;
}
