package com.adventnet.zohosearch;

/**
 * The mapping class for SALESIQPARSERCOLLECTOR table.
 * <br>
 */

public final class SALESIQPARSERCOLLECTOR
{
    /**
     * This class only holds static constants and is never instantiated. Its eleven columns are
     * indexed 1 to 11.
     */
    private SALESIQPARSERCOLLECTOR(){}

    /**
    *This is the table name
    */
    public static final String TABLE = "SalesiqParserCollector" ;

    public static final String ID  =  "ID" ;
     /**
    *Index of the column ID
    */
    public static final int ID_IDX = 1 ;

    /**
     * SOID and DOCID are 2 and 3 here, but 3 and 4 in SALESIQCHANGECOLLECTOR.
     */
    public static final String SOID  =  "SOID" ;
     /**
    *Index of the column SOID
    */
    public static final int SOID_IDX = 2 ;

    public static final String DOCID  =  "DOCID" ;
     /**
    *Index of the column DOCID
    */
    public static final int DOCID_IDX = 3 ;

    public static final String MODULE_ID  =  "MODULE_ID" ;
     /**
    *Index of the column MODULE_ID
    */
    public static final int MODULE_ID_IDX = 4 ;

    /**
     * There is no BASE_SERVICE_NAME here, so STATE through CHANGE_TYPE sit one below
     * RESEARCHSTUDIOPARSERCOLLECTOR. For example, STATE is 5 versus 6, and CHANGE_TYPE is 11
     * versus 12.
     */
    public static final String STATE  =  "STATE" ;
     /**
    *Index of the column STATE
    */
    public static final int STATE_IDX = 5 ;

    public static final String RETRY_COUNT  =  "RETRY_COUNT" ;
     /**
    *Index of the column RETRY_COUNT
    */
    public static final int RETRY_COUNT_IDX = 6 ;

    public static final String PARSING_START_TIME  =  "PARSING_START_TIME" ;
     /**
    *Index of the column PARSING_START_TIME
    */
    public static final int PARSING_START_TIME_IDX = 7 ;

    public static final String FILE_FIELD_MAP  =  "FILE_FIELD_MAP" ;
     /**
    *Index of the column FILE_FIELD_MAP
    */
    public static final int FILE_FIELD_MAP_IDX = 8 ;

    public static final String CALL_BACK_FIELD_MAP  =  "CALL_BACK_FIELD_MAP" ;
     /**
    *Index of the column CALL_BACK_FIELD_MAP
    */
    public static final int CALL_BACK_FIELD_MAP_IDX = 9 ;

    public static final String FILE_ID  =  "FILE_ID" ;
     /**
    *Index of the column FILE_ID
    */
    public static final int FILE_ID_IDX = 10 ;

    public static final String CHANGE_TYPE  =  "CHANGE_TYPE" ;
     /**
    *Index of the column CHANGE_TYPE
    */
    public static final int CHANGE_TYPE_IDX = 11 ;

}
