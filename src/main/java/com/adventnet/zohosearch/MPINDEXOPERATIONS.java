package com.adventnet.zohosearch;

/**
 * Column names and 1-based positions of MPIndexOperations, running from 1 to 16. The layout is
 * identical to NILAINDEXOPERATIONS except at positions 10 and 11, which hold ZSOID and
 * EXTENSION_ID here and ZOID and ENTITY_ID there.
 */
public final class MPINDEXOPERATIONS
{
/**
 * Private and empty, so only the static constants are ever used.
 */
private MPINDEXOPERATIONS()
{
}

/**
 * Constants are inlined into callers at compile time; a renumbering here needs every using class
 * rebuilt.
 */
public static final String TABLE = "MPIndexOperations";

/**
              *Key used while sorting the changes before processing
              **/
            public static final String ID = "ID";

    /**
     *Index position of the column ID .
     **/
    public static final int ID_IDX = 1;

/**
              *The name of the search store in which the shard or the document 'id' is available
              **/
            public static final String STORE_NAME = "STORE_NAME";

    /**
     *Index position of the column STORE_NAME .
     **/
    public static final int STORE_NAME_IDX = 2;

/**
              *Name of the shard that is affected by the document operation to be modified on
              **/
            public static final String SHARD_NAME = "SHARD_NAME";

    /**
     *Index position of the column SHARD_NAME .
     **/
    public static final int SHARD_NAME_IDX = 3;

/**
              *Change data consisting of document 'id' and 'version' information
              **/
            public static final String CHANGE_DATA_BLOB = "CHANGE_DATA_BLOB";

    /**
     *Index position of the column CHANGE_DATA_BLOB .
     **/
    public static final int CHANGE_DATA_BLOB_IDX = 4;

/**
              *Operation type to be done in DR2 from IS_PROCESSED_IN_DELTA to IS_PROCESSED_IN_MAIN STATE
              **/
            public static final String CHUNK_OP_TYPE = "CHUNK_OP_TYPE";

    /**
     *Index position of the column CHUNK_OP_TYPE .
     **/
    public static final int CHUNK_OP_TYPE_IDX = 5;

/**
              *Timestamp at which the change was originally received.
              **/
            public static final String CHANGE_TIME = "CHANGE_TIME";

    /**
     *Index position of the column CHANGE_TIME .
     **/
    public static final int CHANGE_TIME_IDX = 6;

/**
              *Count to determine if the change have been processed in main store.
              **/
            public static final String IS_PROCESSED_IN_MAIN = "IS_PROCESSED_IN_MAIN";

    /**
     *Index position of the column IS_PROCESSED_IN_MAIN .
     **/
    public static final int IS_PROCESSED_IN_MAIN_IDX = 7;

/**
              *Count to determine if the change have been processed in delta store.
              **/
            public static final String IS_PROCESSED_IN_DELTA = "IS_PROCESSED_IN_DELTA";

    /**
     *Index position of the column IS_PROCESSED_IN_DELTA .
     **/
    public static final int IS_PROCESSED_IN_DELTA_IDX = 8;

/**
              *Tracks the state of the synchronisation operation.
              **/
            public static final String DR2_STATE = "DR2_STATE";

    /**
     *Index position of the column DR2_STATE .
     **/
    public static final int DR2_STATE_IDX = 9;

            /**
             * ZSOID, EXTENSION_ID and MODULE_ID keep the order they have in MPCHANGECOLLECTOR, but
             * sit at 10 to 12 instead of 2 to 4, so index values from one table cannot be used for
             * the other.
             */
            public static final String ZSOID = "ZSOID";

    /**
     *Index position of the column ZSOID .
     **/
    public static final int ZSOID_IDX = 10;

            public static final String EXTENSION_ID = "EXTENSION_ID";

    /**
     *Index position of the column EXTENSION_ID .
     **/
    public static final int EXTENSION_ID_IDX = 11;

            public static final String MODULE_ID = "MODULE_ID";

    /**
     *Index position of the column MODULE_ID .
     **/
    public static final int MODULE_ID_IDX = 12;

            /**
             * DFS_BLOCK_ID, IS_ENCRYPTED and OFFLINE_ID, at 13 to 15, have no counterpart in
             * MPCHANGECOLLECTOR.
             */
            public static final String DFS_BLOCK_ID = "DFS_BLOCK_ID";

    /**
     *Index position of the column DFS_BLOCK_ID .
     **/
    public static final int DFS_BLOCK_ID_IDX = 13;

            public static final String IS_ENCRYPTED = "IS_ENCRYPTED";

    /**
     *Index position of the column IS_ENCRYPTED .
     **/
    public static final int IS_ENCRYPTED_IDX = 14;

            /**
             * Kept separate from CHANGE_TIME at 6, which its description calls the time the change
             * was originally received.
             */
            public static final String OFFLINE_ID = "OFFLINE_ID";

    /**
     *Index position of the column OFFLINE_ID .
     **/
    public static final int OFFLINE_ID_IDX = 15;

/**
              *Timestamp at which the change was received.
              **/
            public static final String RECEIVED_TIME = "RECEIVED_TIME";

    /**
     *Index position of the column RECEIVED_TIME .
     **/
    public static final int RECEIVED_TIME_IDX = 16;

}
