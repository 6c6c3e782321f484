/*
 * Column constants for SDPODVectorIndexOperations, the widest of the SDPOD tables here: seventeen
 * column names equal to their field names, with 1-based indexes 1 to 17 in declaration order.
 */
package com.adventnet.zohosearch;

public final class SDPODVECTORINDEXOPERATIONS
{
    /**
     * These are compile-time constants, so Java copies their values into the classes that use
     * them, and changing one means recompiling those classes too.
     */
    private SDPODVECTORINDEXOPERATIONS(){}
    public static final String TABLE = "SDPODVectorIndexOperations";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    /**
     * STORE_NAME is column 2 here but 7 in SearchAuthorizationFailed, so each index must be read
     * from the class of the table being accessed.
     */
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
     * ZID through CONFIG_TYPE occupy 10 to 13 here, eight places later than the 2 to 5 they hold
     * in the other SDPOD tables.
     */
    public static final String ZID = "ZID";
    public static final int ZID_IDX = 10;

    public static final String ENTITY_ID = "ENTITY_ID";
    public static final int ENTITY_ID_IDX = 11;

    public static final String MODULE_ID = "MODULE_ID";
    public static final int MODULE_ID_IDX = 12;

    public static final String CONFIG_TYPE = "CONFIG_TYPE";
    public static final int CONFIG_TYPE_IDX = 13;

    public static final String DFS_BLOCK_ID = "DFS_BLOCK_ID";
    public static final int DFS_BLOCK_ID_IDX = 14;

    public static final String IS_ENCRYPTED = "IS_ENCRYPTED";
    public static final int IS_ENCRYPTED_IDX = 15;

    public static final String OFFLINE_ID = "OFFLINE_ID";
    public static final int OFFLINE_ID_IDX = 16;

    public static final String RECEIVED_TIME = "RECEIVED_TIME";
    public static final int RECEIVED_TIME_IDX = 17;
}
