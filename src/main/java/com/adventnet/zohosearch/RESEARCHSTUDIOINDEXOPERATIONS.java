package com.adventnet.zohosearch;

/**
 * The mapping class for RESEARCHSTUDIOINDEXOPERATIONS table.
 * <br>
 */

public final class RESEARCHSTUDIOINDEXOPERATIONS
{
    /**
     * This class only holds static constants and is never instantiated. Its seventeen columns are
     * indexed 1 to 17 in declaration order, with no gaps.
     */
    private RESEARCHSTUDIOINDEXOPERATIONS(){}

    /**
    *This is the table name
    */
    public static final String TABLE = "ResearchStudioIndexOperations" ;

    /**
     * Indexes 1 to 9 and 14 to 17 name the same columns as in SALESIQINDEXOPERATIONS. Only indexes
     * 10 to 13 differ between the two classes.
     */
    public static final String ID  =  "ID" ;
     /**
    *Index of the column ID
    */
    public static final int ID_IDX = 1 ;

    public static final String STORE_NAME  =  "STORE_NAME" ;
     /**
    *Index of the column STORE_NAME
    */
    public static final int STORE_NAME_IDX = 2 ;

    public static final String SHARD_NAME  =  "SHARD_NAME" ;
     /**
    *Index of the column SHARD_NAME
    */
    public static final int SHARD_NAME_IDX = 3 ;

    public static final String CHANGE_DATA_BLOB  =  "CHANGE_DATA_BLOB" ;
     /**
    *Index of the column CHANGE_DATA_BLOB
    */
    public static final int CHANGE_DATA_BLOB_IDX = 4 ;

    public static final String CHUNK_OP_TYPE  =  "CHUNK_OP_TYPE" ;
     /**
    *Index of the column CHUNK_OP_TYPE
    */
    public static final int CHUNK_OP_TYPE_IDX = 5 ;

    public static final String CHANGE_TIME  =  "CHANGE_TIME" ;
     /**
    *Index of the column CHANGE_TIME
    */
    public static final int CHANGE_TIME_IDX = 6 ;

    public static final String IS_PROCESSED_IN_MAIN  =  "IS_PROCESSED_IN_MAIN" ;
     /**
    *Index of the column IS_PROCESSED_IN_MAIN
    */
    public static final int IS_PROCESSED_IN_MAIN_IDX = 7 ;

    public static final String IS_PROCESSED_IN_DELTA  =  "IS_PROCESSED_IN_DELTA" ;
     /**
    *Index of the column IS_PROCESSED_IN_DELTA
    */
    public static final int IS_PROCESSED_IN_DELTA_IDX = 8 ;

    public static final String DR2_STATE  =  "DR2_STATE" ;
     /**
    *Index of the column DR2_STATE
    */
    public static final int DR2_STATE_IDX = 9 ;

    /**
     * ZSOID, RESOURCE_ID, MODULE_ID and BASE_SERVICE_NAME fill indexes 10 to 13. The Salesiq table
     * puts SOID, DOCID, MODULE_ID and ENTITYTYPE there, so MODULE_ID is 12 in both.
     */
    public static final String ZSOID  =  "ZSOID" ;
     /**
    *Index of the column ZSOID
    */
    public static final int ZSOID_IDX = 10 ;

    public static final String RESOURCE_ID  =  "RESOURCE_ID" ;
     /**
    *Index of the column RESOURCE_ID
    */
    public static final int RESOURCE_ID_IDX = 11 ;

    public static final String MODULE_ID  =  "MODULE_ID" ;
     /**
    *Index of the column MODULE_ID
    */
    public static final int MODULE_ID_IDX = 12 ;

    public static final String BASE_SERVICE_NAME  =  "BASE_SERVICE_NAME" ;
     /**
    *Index of the column BASE_SERVICE_NAME
    */
    public static final int BASE_SERVICE_NAME_IDX = 13 ;

    public static final String DFS_BLOCK_ID  =  "DFS_BLOCK_ID" ;
     /**
    *Index of the column DFS_BLOCK_ID
    */
    public static final int DFS_BLOCK_ID_IDX = 14 ;

    public static final String IS_ENCRYPTED  =  "IS_ENCRYPTED" ;
     /**
    *Index of the column IS_ENCRYPTED
    */
    public static final int IS_ENCRYPTED_IDX = 15 ;

    public static final String OFFLINE_ID  =  "OFFLINE_ID" ;
     /**
    *Index of the column OFFLINE_ID
    */
    public static final int OFFLINE_ID_IDX = 16 ;

    /**
     * RECEIVED_TIME is the last column, at 17, and is a separate column from CHANGE_TIME at 6.
     */
    public static final String RECEIVED_TIME  =  "RECEIVED_TIME" ;
     /**
    *Index of the column RECEIVED_TIME
    */
    public static final int RECEIVED_TIME_IDX = 17 ;

}
