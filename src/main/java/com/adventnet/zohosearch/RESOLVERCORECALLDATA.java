package com.adventnet.zohosearch;

/**
 * The mapping class for RESOLVERCORECALLDATA table.
 * <br>
 */

public final class RESOLVERCORECALLDATA
{
    /**
     * This class only holds static constants and is never instantiated. Its nine columns are
     * indexed 1 to 9.
     */
    private RESOLVERCORECALLDATA(){}

    /**
    *This is the table name
    */
    public static final String TABLE = "ResolverCoreCallData" ;

    public static final String ID  =  "ID" ;
     /**
    *Index of the column ID
    */
    public static final int ID_IDX = 1 ;

    /**
     * ID, SEARCH_RESOLVER_ID, DATE_TIME and SERVICE_NAME at indexes 1 to 4 match the same
     * positions in RESOLVERMATCHFIELDINFO.
     */
    public static final String SEARCH_RESOLVER_ID  =  "SEARCH_RESOLVER_ID" ;
     /**
    *Index of the column SEARCH_RESOLVER_ID
    */
    public static final int SEARCH_RESOLVER_ID_IDX = 2 ;

    public static final String DATE_TIME  =  "DATE_TIME" ;
     /**
    *Index of the column DATE_TIME
    */
    public static final int DATE_TIME_IDX = 3 ;

    public static final String SERVICE_NAME  =  "SERVICE_NAME" ;
     /**
    *Index of the column SERVICE_NAME
    */
    public static final int SERVICE_NAME_IDX = 4 ;

    public static final String SOURCES_COUNT  =  "SOURCES_COUNT" ;
     /**
    *Index of the column SOURCES_COUNT
    */
    public static final int SOURCES_COUNT_IDX = 5 ;

    public static final String RESOLVED_SOURCES  =  "RESOLVED_SOURCES" ;
     /**
    *Index of the column RESOLVED_SOURCES
    */
    public static final int RESOLVED_SOURCES_IDX = 6 ;

    /**
     * ENTITIES_COUNT is 7 here but 6 in RESOLVERDATA, and TIME_TAKEN is 9 here but 4 there. An
     * index is only valid with its own class.
     */
    public static final String ENTITIES_COUNT  =  "ENTITIES_COUNT" ;
     /**
    *Index of the column ENTITIES_COUNT
    */
    public static final int ENTITIES_COUNT_IDX = 7 ;

    public static final String APPLY_CRITERIA_COUNT  =  "APPLY_CRITERIA_COUNT" ;
     /**
    *Index of the column APPLY_CRITERIA_COUNT
    */
    public static final int APPLY_CRITERIA_COUNT_IDX = 8 ;

    public static final String TIME_TAKEN  =  "TIME_TAKEN" ;
     /**
    *Index of the column TIME_TAKEN
    */
    public static final int TIME_TAKEN_IDX = 9 ;

}
