package com.adventnet.zohosearch;

/**
 * The mapping class for SALESIQCHANGECOLLECTOR table.
 * <br>
 */

public final class SALESIQCHANGECOLLECTOR
{
    /**
     * This class only holds static constants and is never instantiated. Its ten columns are
     * indexed 1 to 10.
     */
    private SALESIQCHANGECOLLECTOR(){}

    /**
    *This is the table name
    */
    public static final String TABLE = "SalesiqChangeCollector" ;

    public static final String ID  =  "ID" ;
     /**
    *Index of the column ID
    */
    public static final int ID_IDX = 1 ;

    /**
     * The column order differs from RESEARCHSTUDIOCHANGECOLLECTOR. Here FAIL_PROCESSED is 6 and
     * CHANGE_TYPE is 8, where that class has 7 and 6, so take each index from this class.
     */
    public static final String CHANGE_TIME  =  "CHANGE_TIME" ;
     /**
    *Index of the column CHANGE_TIME
    */
    public static final int CHANGE_TIME_IDX = 2 ;

    public static final String SOID  =  "SOID" ;
     /**
    *Index of the column SOID
    */
    public static final int SOID_IDX = 3 ;

    public static final String DOCID  =  "DOCID" ;
     /**
    *Index of the column DOCID
    */
    public static final int DOCID_IDX = 4 ;

    public static final String ENTITYTYPE  =  "ENTITYTYPE" ;
     /**
    *Index of the column ENTITYTYPE
    */
    public static final int ENTITYTYPE_IDX = 5 ;

    public static final String FAIL_PROCESSED  =  "FAIL_PROCESSED" ;
     /**
    *Index of the column FAIL_PROCESSED
    */
    public static final int FAIL_PROCESSED_IDX = 6 ;

    public static final String CHANGE_DATA  =  "CHANGE_DATA" ;
     /**
    *Index of the column CHANGE_DATA
    */
    public static final int CHANGE_DATA_IDX = 7 ;

    public static final String CHANGE_TYPE  =  "CHANGE_TYPE" ;
     /**
    *Index of the column CHANGE_TYPE
    */
    public static final int CHANGE_TYPE_IDX = 8 ;

    /**
     * MODULE_ID comes late here, at 9, just before RECEIVED_TIME at 10.
     */
    public static final String MODULE_ID  =  "MODULE_ID" ;
     /**
    *Index of the column MODULE_ID
    */
    public static final int MODULE_ID_IDX = 9 ;

    public static final String RECEIVED_TIME  =  "RECEIVED_TIME" ;
     /**
    *Index of the column RECEIVED_TIME
    */
    public static final int RECEIVED_TIME_IDX = 10 ;

}
