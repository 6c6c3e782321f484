package com.adventnet.zohosearch;

/**
 * The mapping class for SCANNERFAILEDROWS table.
 * <br>
 */

public final class SCANNERFAILEDROWS
{
    /**
     * This class only holds static constants and is never instantiated. Its thirteen columns are
     * indexed 1 to 13.
     */
    private SCANNERFAILEDROWS(){}

    /**
    *This is the table name
    */
    public static final String TABLE = "ScannerFailedRows" ;

    /**
     * CHANGE_ID takes index 1, the slot that SCANNERCHANGECOLLECTOR gives to ID.
     */
    public static final String CHANGE_ID  =  "CHANGE_ID" ;
     /**
    *Index of the column CHANGE_ID
    */
    public static final int CHANGE_ID_IDX = 1 ;

    /**
     * ZSOID through FAIL_PROCESSED, at indexes 2 to 7, match their positions in
     * SCANNERCHANGECOLLECTOR.
     */
    public static final String ZSOID  =  "ZSOID" ;
     /**
    *Index of the column ZSOID
    */
    public static final int ZSOID_IDX = 2 ;

    public static final String ZUID  =  "ZUID" ;
     /**
    *Index of the column ZUID
    */
    public static final int ZUID_IDX = 3 ;

    public static final String RESOURCE_ID  =  "RESOURCE_ID" ;
     /**
    *Index of the column RESOURCE_ID
    */
    public static final int RESOURCE_ID_IDX = 4 ;

    public static final String MODULE_ID  =  "MODULE_ID" ;
     /**
    *Index of the column MODULE_ID
    */
    public static final int MODULE_ID_IDX = 5 ;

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
     * FAILED_TIME through FAILED_STATUS, at 8 to 12, match their positions in
     * RESEARCHSTUDIOFAILEDROWS.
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

    /**
     * RESOURCE_TYPE is last here, at 13, while SCANNERCHANGECOLLECTOR has it at 10.
     */
    public static final String RESOURCE_TYPE  =  "RESOURCE_TYPE" ;
     /**
    *Index of the column RESOURCE_TYPE
    */
    public static final int RESOURCE_TYPE_IDX = 13 ;

}
