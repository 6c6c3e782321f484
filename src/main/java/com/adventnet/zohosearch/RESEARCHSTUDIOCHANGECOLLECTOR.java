package com.adventnet.zohosearch;

/**
 * The mapping class for RESEARCHSTUDIOCHANGECOLLECTOR table.
 * <br>
 */

public final class RESEARCHSTUDIOCHANGECOLLECTOR
{
    /**
     * This class only holds static constants, and the private constructor stops anyone creating an
     * instance. TABLE is mixed case while the class name is all upper case, so refer to the table
     * through TABLE.
     */
    private RESEARCHSTUDIOCHANGECOLLECTOR(){}

    /**
    *This is the table name
    */
    public static final String TABLE = "ResearchStudioChangeCollector" ;

    /**
     * Each column name string equals its constant's name. The _IDX values start at 1 and follow
     * declaration order with no gaps, so a new column would take index 10.
     */
    public static final String ID  =  "ID" ;
     /**
    *Index of the column ID
    */
    public static final int ID_IDX = 1 ;

    public static final String ZSOID  =  "ZSOID" ;
     /**
    *Index of the column ZSOID
    */
    public static final int ZSOID_IDX = 2 ;

    public static final String RESOURCE_ID  =  "RESOURCE_ID" ;
     /**
    *Index of the column RESOURCE_ID
    */
    public static final int RESOURCE_ID_IDX = 3 ;

    public static final String MODULE_ID  =  "MODULE_ID" ;
     /**
    *Index of the column MODULE_ID
    */
    public static final int MODULE_ID_IDX = 4 ;

    public static final String BASE_SERVICE_NAME  =  "BASE_SERVICE_NAME" ;
     /**
    *Index of the column BASE_SERVICE_NAME
    */
    public static final int BASE_SERVICE_NAME_IDX = 5 ;

    public static final String CHANGE_TYPE  =  "CHANGE_TYPE" ;
     /**
    *Index of the column CHANGE_TYPE
    */
    public static final int CHANGE_TYPE_IDX = 6 ;

    public static final String FAIL_PROCESSED  =  "FAIL_PROCESSED" ;
     /**
    *Index of the column FAIL_PROCESSED
    */
    public static final int FAIL_PROCESSED_IDX = 7 ;

    public static final String CHANGE_DATA  =  "CHANGE_DATA" ;
     /**
    *Index of the column CHANGE_DATA
    */
    public static final int CHANGE_DATA_IDX = 8 ;

    public static final String RECEIVED_TIME  =  "RECEIVED_TIME" ;
     /**
    *Index of the column RECEIVED_TIME
    */
    public static final int RECEIVED_TIME_IDX = 9 ;

}
