/*
 * Names the "ChatIndexOperations" table and its sixteen columns as string constants, each with its
 * 1-based index. The first nine entries, ID through DR2_STATE, match CHEMSTUDIOINDEXOPERATIONS
 * name for name and index for index, and after them the two classes differ.
 */
package com.adventnet.zohosearch;

public  final class CHATINDEXOPERATIONS
{
    private CHATINDEXOPERATIONS()
    {
    }
    public static final String TABLE = "ChatIndexOperations";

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
     * SCOPEID and CHID take positions 10 and 11; MODULE_ID lands on 12 here as in
     * CHEMSTUDIOINDEXOPERATIONS, but that class then adds BASE_SERVICE_NAME at 13, so each later
     * column sits one place lower here.
     */
    public static final String SCOPEID = "SCOPEID";
    public static final int SCOPEID_IDX = 10;
    public static final String CHID = "CHID";
    public static final int CHID_IDX = 11;
    public static final String MODULE_ID = "MODULE_ID";
    public static final int MODULE_ID_IDX = 12;
    /**
     * For example, DFS_BLOCK_ID is 13 here and 14 in CHEMSTUDIOINDEXOPERATIONS, and RECEIVED_TIME
     * is 16 here and 17 there.
     */
    public static final String DFS_BLOCK_ID = "DFS_BLOCK_ID";
    public static final int DFS_BLOCK_ID_IDX = 13;
    public static final String IS_ENCRYPTED = "IS_ENCRYPTED";
    public static final int IS_ENCRYPTED_IDX = 14;
    public static final String OFFLINE_ID = "OFFLINE_ID";
    public static final int OFFLINE_ID_IDX = 15;
    public static final String RECEIVED_TIME = "RECEIVED_TIME";
    public static final int RECEIVED_TIME_IDX = 16;
}
