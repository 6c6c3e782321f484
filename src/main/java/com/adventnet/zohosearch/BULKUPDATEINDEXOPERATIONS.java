/*
 * Names the "BulkUpdateIndexOperations" table and its nine columns, each as a string constant with
 * a matching 1-based int index.
 */
package com.adventnet.zohosearch;

public  final class BULKUPDATEINDEXOPERATIONS
{
    private BULKUPDATEINDEXOPERATIONS()
    {
    }
    public static final String TABLE = "BulkUpdateIndexOperations";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;
    public static final String SERVICE_NAME = "SERVICE_NAME";
    public static final int SERVICE_NAME_IDX = 2;
    /**
     * Here SHARD_NAME sits at 3 and STORE_NAME at 4, the reverse of CHATINDEXOPERATIONS where
     * STORE_NAME is 2 and SHARD_NAME is 3, so an index taken from one class points at a different
     * column in the other.
     */
    public static final String SHARD_NAME = "SHARD_NAME";
    public static final int SHARD_NAME_IDX = 3;
    public static final String STORE_NAME = "STORE_NAME";
    public static final int STORE_NAME_IDX = 4;
    public static final String MODULE_ID = "MODULE_ID";
    public static final int MODULE_ID_IDX = 5;
    public static final String CRITERIA = "CRITERIA";
    public static final int CRITERIA_IDX = 6;
    public static final String CHANGE_DATA = "CHANGE_DATA";
    public static final int CHANGE_DATA_IDX = 7;
    public static final String CHANGE_TIME = "CHANGE_TIME";
    public static final int CHANGE_TIME_IDX = 8;
    public static final String OFFLINE_ID = "OFFLINE_ID";
    public static final int OFFLINE_ID_IDX = 9;
}
