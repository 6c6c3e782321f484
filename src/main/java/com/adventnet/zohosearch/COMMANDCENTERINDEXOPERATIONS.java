/*
 * Holds the table name "CommandcenterIndexOperations" and sixteen column names, each paired with
 * an int position from 1 to 16. The layout is that of CLIQINDEXOPERATIONS with ZSOID and SEID at
 * positions 10 and 11 in place of ZID and ENTITY_ID, and every other name and position is the
 * same. The private constructor leaves only static compile-time constants, so a changed value
 * reaches the classes that read it only after they are rebuilt.
 */
package com.adventnet.zohosearch;

public final class COMMANDCENTERINDEXOPERATIONS
{
    private COMMANDCENTERINDEXOPERATIONS()
    {
    }
    public static final String TABLE = "CommandcenterIndexOperations";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String STORE_NAME = "STORE_NAME";
    public static final int STORE_NAME_IDX = 2;

    public static final String SHARD_NAME = "SHARD_NAME";
    public static final int SHARD_NAME_IDX = 3;

    public static final String CHANGE_DATA_BLOB = "CHANGE_DATA_BLOB";
    public static final int CHANGE_DATA_BLOB_IDX = 4;

    public static final String CHUNK_OP_TYPE = "CHUNK_OP_TYPE";
    public static final int CHUNK_OP_TYPE_IDX = 5;

    public static final String CHANGE_TIME = "CHANGE_TIME";
    public static final int CHANGE_TIME_IDX = 6;

    public static final String IS_PROCESSED_IN_MAIN = "IS_PROCESSED_IN_MAIN";
    public static final int IS_PROCESSED_IN_MAIN_IDX = 7;

    public static final String IS_PROCESSED_IN_DELTA = "IS_PROCESSED_IN_DELTA";
    public static final int IS_PROCESSED_IN_DELTA_IDX = 8;

    public static final String DR2_STATE = "DR2_STATE";
    public static final int DR2_STATE_IDX = 9;

    /**
     * ZSOID and SEID sit at 10 and 11 here but at 2 and 3 in COMMANDCENTERCHANGECOLLECTOR, so an
     * index from one table does not apply to the other.
     */
    public static final String ZSOID = "ZSOID";
    public static final int ZSOID_IDX = 10;

    public static final String SEID = "SEID";
    public static final int SEID_IDX = 11;

    public static final String MODULE_ID = "MODULE_ID";
    public static final int MODULE_ID_IDX = 12;

    public static final String DFS_BLOCK_ID = "DFS_BLOCK_ID";
    public static final int DFS_BLOCK_ID_IDX = 13;

    public static final String IS_ENCRYPTED = "IS_ENCRYPTED";
    public static final int IS_ENCRYPTED_IDX = 14;

    public static final String OFFLINE_ID = "OFFLINE_ID";
    public static final int OFFLINE_ID_IDX = 15;

    public static final String RECEIVED_TIME = "RECEIVED_TIME";
    public static final int RECEIVED_TIME_IDX = 16;

}
