package com.adventnet.zohosearch;

/**
 * The mapping class for RESEARCHSTUDIOPARSERCOLLECTOR table.
 * <br>
 */

public final class RESEARCHSTUDIOPARSERCOLLECTOR
{
    /**
     * This class only holds static constants and is never instantiated. Its twelve columns are
     * indexed 1 to 12.
     */
    private RESEARCHSTUDIOPARSERCOLLECTOR(){}

    /**
    *This is the table name
    */
    public static final String TABLE = "ResearchStudioParserCollector" ;

    public static final String ID  =  "ID" ;
     /**
    *Index of the column ID
    */
    public static final int ID_IDX = 1 ;

    /**
     * ZSOID, RESOURCE_ID, MODULE_ID and BASE_SERVICE_NAME at indexes 2 to 5 match their positions
     * in RESEARCHSTUDIOCHANGECOLLECTOR.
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

    /**
     * SALESIQPARSERCOLLECTOR has no BASE_SERVICE_NAME, so from STATE on its indexes are one lower.
     * For example, STATE is 6 here and 5 there, and CHANGE_TYPE is 12 here and 11 there.
     */
    public static final String STATE  =  "STATE" ;
     /**
    *Index of the column STATE
    */
    public static final int STATE_IDX = 6 ;

    public static final String RETRY_COUNT  =  "RETRY_COUNT" ;
     /**
    *Index of the column RETRY_COUNT
    */
    public static final int RETRY_COUNT_IDX = 7 ;

    public static final String PARSING_START_TIME  =  "PARSING_START_TIME" ;
     /**
    *Index of the column PARSING_START_TIME
    */
    public static final int PARSING_START_TIME_IDX = 8 ;

    public static final String FILE_FIELD_MAP  =  "FILE_FIELD_MAP" ;
     /**
    *Index of the column FILE_FIELD_MAP
    */
    public static final int FILE_FIELD_MAP_IDX = 9 ;

    public static final String CALL_BACK_FIELD_MAP  =  "CALL_BACK_FIELD_MAP" ;
     /**
    *Index of the column CALL_BACK_FIELD_MAP
    */
    public static final int CALL_BACK_FIELD_MAP_IDX = 10 ;

    public static final String FILE_ID  =  "FILE_ID" ;
     /**
    *Index of the column FILE_ID
    */
    public static final int FILE_ID_IDX = 11 ;

    /**
     * CHANGE_TYPE is last here, at 12, while RESEARCHSTUDIOCHANGECOLLECTOR has it at 6. Always
     * take the index from this class.
     */
    public static final String CHANGE_TYPE  =  "CHANGE_TYPE" ;
     /**
    *Index of the column CHANGE_TYPE
    */
    public static final int CHANGE_TYPE_IDX = 12 ;

}
