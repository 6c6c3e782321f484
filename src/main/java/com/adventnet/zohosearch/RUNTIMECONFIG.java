package com.adventnet.zohosearch;

/**
 * The mapping class for RUNTIMECONFIG table.
 * <br>
 */

public final class RUNTIMECONFIG
{
    /**
     * This class only holds static constants and is never instantiated. Its six columns are
     * indexed 1 to 6. TABLE is written in mixed case, unlike the class name.
     */
    private RUNTIMECONFIG(){}

    /**
    *This is the table name
    */
    public static final String TABLE = "RunTimeConfig" ;

    /**
     * This table has no ID column, so PROP_NAME takes index 1.
     */
    public static final String PROP_NAME  =  "PROP_NAME" ;
     /**
    *Index of the column PROP_NAME
    */
    public static final int PROP_NAME_IDX = 1 ;

    public static final String PROP_VAL  =  "PROP_VAL" ;
     /**
    *Index of the column PROP_VAL
    */
    public static final int PROP_VAL_IDX = 2 ;

    public static final String IS_EDITABLE  =  "IS_EDITABLE" ;
     /**
    *Index of the column IS_EDITABLE
    */
    public static final int IS_EDITABLE_IDX = 3 ;

    public static final String DESCRIPTION  =  "DESCRIPTION" ;
     /**
    *Index of the column DESCRIPTION
    */
    public static final int DESCRIPTION_IDX = 4 ;

    public static final String DEFAULT_VAL  =  "DEFAULT_VAL" ;
     /**
    *Index of the column DEFAULT_VAL
    */
    public static final int DEFAULT_VAL_IDX = 5 ;

    public static final String CHANGE_TIME  =  "CHANGE_TIME" ;
     /**
    *Index of the column CHANGE_TIME
    */
    public static final int CHANGE_TIME_IDX = 6 ;

}
