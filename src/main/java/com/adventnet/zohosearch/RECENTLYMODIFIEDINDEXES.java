/*
 * Names the RecentlyModifiedIndexes table and its four columns, ID, INDEX_NAME, MODIFIED_COUNT and
 * CHANGE_TIME, at positions 1 to 4. The private constructor blocks instantiation.
 */
package com.adventnet.zohosearch;

public final class RECENTLYMODIFIEDINDEXES
{
    private RECENTLYMODIFIEDINDEXES()
    {
    }

    public static final String TABLE = "RecentlyModifiedIndexes";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String INDEX_NAME = "INDEX_NAME";
    public static final int INDEX_NAME_IDX = 2;

    public static final String MODIFIED_COUNT = "MODIFIED_COUNT";
    public static final int MODIFIED_COUNT_IDX = 3;

    public static final String CHANGE_TIME = "CHANGE_TIME";
    public static final int CHANGE_TIME_IDX = 4;

}
