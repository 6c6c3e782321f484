package com.adventnet.zohosearch;

/**
 * The mapping class for RESEARCHSTUDIOFAILEDROWS table.
 * <br>
 */

public final class RESEARCHSTUDIOFAILEDROWS
{
    /**
     * This class only holds static constants and is never instantiated. Its twelve columns are
     * indexed 1 to 12 in declaration order.
     */
    private RESEARCHSTUDIOFAILEDROWS(){}

    /**
    *This is the table name
    */
    public static final String TABLE = "ResearchStudioFailedRows" ;

    /**
     * CHANGE_ID takes index 1 here, the slot that RESEARCHSTUDIOCHANGECOLLECTOR gives to ID.
     */
    public static final String CHANGE_ID  =  "CHANGE_ID" ;
     /**
    *Index of the column CHANGE_ID
    */
    public static final int CHANGE_ID_IDX = 1 ;

    /**
     * ZSOID through FAIL_PROCESSED sit at indexes 2 to 7, the same positions they have in
     * RESEARCHSTUDIOCHANGECOLLECTOR.
     */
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

    /**
     * From index 8 on, the two tables differ: FAILED_TIME takes the slot the collector uses for
     * CHANGE_DATA.
     */
    public static final String FAILED_TIME  =  "FAILED_TIME" ;
     /**
    *Index of the column FAILED_TIME
    */
    public static final int FAILED_TIME_IDX = 8 ;

    public static final String ERROR_CODE  =  "ERROR_CODE" ;
     /**
    *Index of the column ERROR_CODE
    */
    public static final int ERROR_CODE_IDX = 9 ;

    public static final String RETRY_COUNT  =  "RETRY_COUNT" ;
     /**
    *Index of the column RETRY_COUNT
    */
    public static final int RETRY_COUNT_IDX = 10 ;

    public static final String FAILED_STAGE  =  "FAILED_STAGE" ;
     /**
    *Index of the column FAILED_STAGE
    */
    public static final int FAILED_STAGE_IDX = 11 ;

    public static final String FAILED_STATUS  =  "FAILED_STATUS" ;
     /**
    *Index of the column FAILED_STATUS
    */
    public static final int FAILED_STATUS_IDX = 12 ;

}
