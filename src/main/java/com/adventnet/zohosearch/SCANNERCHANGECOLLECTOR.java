package com.adventnet.zohosearch;

/**
 * The mapping class for SCANNERCHANGECOLLECTOR table.
 * <br>
 */

public final class SCANNERCHANGECOLLECTOR
{
    /**
     * This class only holds static constants and is never instantiated. Its ten columns are
     * indexed 1 to 10.
     */
    private SCANNERCHANGECOLLECTOR(){}

    /**
    *This is the table name
    */
    public static final String TABLE = "ScannerChangeCollector" ;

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

    /**
     * ZUID takes index 3, which pushes RESOURCE_ID and MODULE_ID one higher than in
     * RESEARCHSTUDIOCHANGECOLLECTOR. With no BASE_SERVICE_NAME, CHANGE_TYPE through RECEIVED_TIME
     * still land on 6 to 9.
     */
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

    /**
     * RESOURCE_TYPE is added at 10, after RECEIVED_TIME.
     */
    public static final String RESOURCE_TYPE  =  "RESOURCE_TYPE" ;
     /**
    *Index of the column RESOURCE_TYPE
    */
    public static final int RESOURCE_TYPE_IDX = 10 ;

}
