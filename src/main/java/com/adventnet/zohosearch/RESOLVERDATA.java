package com.adventnet.zohosearch;

/**
 * The mapping class for RESOLVERDATA table.
 * <br>
 */

public final class RESOLVERDATA
{
    /**
     * This class only holds static constants and is never instantiated. Its seven columns are
     * indexed 1 to 7.
     */
    private RESOLVERDATA(){}

    /**
    *This is the table name
    */
    public static final String TABLE = "ResolverData" ;

    public static final String ID  =  "ID" ;
     /**
    *Index of the column ID
    */
    public static final int ID_IDX = 1 ;

    /**
     * This table has no SEARCH_RESOLVER_ID column. As a result, DATE_TIME and SERVICE_NAME sit one
     * lower than in RESOLVERCORECALLDATA: 2 and 3 instead of 3 and 4.
     */
    public static final String DATE_TIME  =  "DATE_TIME" ;
     /**
    *Index of the column DATE_TIME
    */
    public static final int DATE_TIME_IDX = 2 ;

    public static final String SERVICE_NAME  =  "SERVICE_NAME" ;
     /**
    *Index of the column SERVICE_NAME
    */
    public static final int SERVICE_NAME_IDX = 3 ;

    public static final String TIME_TAKEN  =  "TIME_TAKEN" ;
     /**
    *Index of the column TIME_TAKEN
    */
    public static final int TIME_TAKEN_IDX = 4 ;

    public static final String API_TYPE  =  "API_TYPE" ;
     /**
    *Index of the column API_TYPE
    */
    public static final int API_TYPE_IDX = 5 ;

    public static final String ENTITIES_COUNT  =  "ENTITIES_COUNT" ;
     /**
    *Index of the column ENTITIES_COUNT
    */
    public static final int ENTITIES_COUNT_IDX = 6 ;

    public static final String MATCHES_AVAILABLE  =  "MATCHES_AVAILABLE" ;
     /**
    *Index of the column MATCHES_AVAILABLE
    */
    public static final int MATCHES_AVAILABLE_IDX = 7 ;

}
