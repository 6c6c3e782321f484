package com.adventnet.zohosearch;

/**
 * The mapping class for RETRYINDEXLOCKDETAILS table.
 * <br>
 */

public final class RETRYINDEXLOCKDETAILS
{
    /**
     * This class only holds static constants and is never instantiated. Its six columns are
     * indexed 1 to 6.
     */
    private RETRYINDEXLOCKDETAILS(){}

    /**
    *This is the table name
    */
    public static final String TABLE = "RetryIndexLockDetails" ;

    public static final String ID  =  "ID" ;
     /**
    *Index of the column ID
    */
    public static final int ID_IDX = 1 ;

    /**
     * ERROR_CODE is 2 here, while the failed-row tables put it at 9. Likewise, CHANGE_ID is last
     * here, at 6, but first in those tables.
     */
    public static final String ERROR_CODE  =  "ERROR_CODE" ;
     /**
    *Index of the column ERROR_CODE
    */
    public static final int ERROR_CODE_IDX = 2 ;

    public static final String ERROR_TIME  =  "ERROR_TIME" ;
     /**
    *Index of the column ERROR_TIME
    */
    public static final int ERROR_TIME_IDX = 3 ;

    public static final String COUNTER  =  "COUNTER" ;
     /**
    *Index of the column COUNTER
    */
    public static final int COUNTER_IDX = 4 ;

    public static final String SERVICE_NAME  =  "SERVICE_NAME" ;
     /**
    *Index of the column SERVICE_NAME
    */
    public static final int SERVICE_NAME_IDX = 5 ;

    public static final String CHANGE_ID  =  "CHANGE_ID" ;
     /**
    *Index of the column CHANGE_ID
    */
    public static final int CHANGE_ID_IDX = 6 ;

}
