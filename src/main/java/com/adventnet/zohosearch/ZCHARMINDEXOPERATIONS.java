/*
 * Constants naming a table and its sixteen columns, numbered 1 through 16 with no gaps, in a final
 * class whose private constructor keeps it from being instantiated.
 */
package com.adventnet.zohosearch;

public final class ZCHARMINDEXOPERATIONS {

    // JUST SUPPRESS DEFAULT CONSTRUCTOR
    private ZCHARMINDEXOPERATIONS()
    {
    }

    /**
     * As compile-time constants, these values are copied into every class that reads them, so a
     * changed name or index takes effect there only after recompiling.
     */
    public static final String TABLE              = "ZCharmIndexOperations";

    public static final String ID                 = "ID";
    public static final int    ID_IDX             = 1;

    public static final String STORE_NAME         = "STORE_NAME";
    public static final int    STORE_NAME_IDX     = 2;

    public static final String SHARD_NAME         = "SHARD_NAME";
    public static final int    SHARD_NAME_IDX     = 3;

    public static final String CHANGE_DATA_BLOB   = "CHANGE_DATA_BLOB";
    public static final int    CHANGE_DATA_BLOB_IDX = 4;

    public static final String CHUNK_OP_TYPE      = "CHUNK_OP_TYPE";
    public static final int    CHUNK_OP_TYPE_IDX  = 5;

    public static final String CHANGE_TIME        = "CHANGE_TIME";
    public static final int    CHANGE_TIME_IDX    = 6;

    public static final String IS_PROCESSED_IN_MAIN     = "IS_PROCESSED_IN_MAIN";
    public static final int    IS_PROCESSED_IN_MAIN_IDX = 7;
    
    public static final String IS_PROCESSED_IN_DELTA     = "IS_PROCESSED_IN_DELTA";
    public static final int    IS_PROCESSED_IN_DELTA_IDX = 8;

    public static final String DR2_STATE      = "DR2_STATE";
    public static final int    DR2_STATE_IDX  = 9;

    public static final String ZSOID              = "ZSOID";
    public static final int    ZSOID_IDX          = 10;

    /**
     * ENTITY_ID at 11 is the only difference from ZCATALYSTINDEXOPERATIONS, which has ROWID there.
     * Both classes put MODULE_ID at 12 and DFS_BLOCK_ID at 13.
     */
    public static final String ENTITY_ID             = "ENTITY_ID";
    public static final int    ENTITY_ID_IDX         = 11;

	public static final String MODULE_ID            = "MODULE_ID";
    public static final int    MODULE_ID_IDX         = 12;

    public static final String DFS_BLOCK_ID        = "DFS_BLOCK_ID";
    public static final int    DFS_BLOCK_ID_IDX  = 13;

    public static final String IS_ENCRYPTED       = "IS_ENCRYPTED";
    public static final int    IS_ENCRYPTED_IDX   = 14;

    public static final String OFFLINE_ID     = "OFFLINE_ID";
    public static final int    OFFLINE_ID_IDX = 15;

    /**
     * With RECEIVED_TIME at 16 as the last column, the largest valid index here is 16, one less
     * than in WSDOCSINDEXOPERATIONS.
     */
    public static final String RECEIVED_TIME = "RECEIVED_TIME";
    public static final int    RECEIVED_TIME_IDX = 16;

}
