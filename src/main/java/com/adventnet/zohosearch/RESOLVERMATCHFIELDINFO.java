package com.adventnet.zohosearch;

/**
 * The mapping class for RESOLVERMATCHFIELDINFO table.
 * <br>
 */

public final class RESOLVERMATCHFIELDINFO
{
    /**
     * This class only holds static constants and is never instantiated. Its six columns are
     * indexed 1 to 6.
     */
    private RESOLVERMATCHFIELDINFO(){}

    /**
    *This is the table name
    */
    public static final String TABLE = "ResolverMatchFieldInfo" ;

    public static final String ID  =  "ID" ;
     /**
    *Index of the column ID
    */
    public static final int ID_IDX = 1 ;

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

    /**
     * FIELD_NAME and MATCH_TYPE, at 5 and 6, follow four leading columns that this table shares,
     * at the same positions, with RESOLVERCORECALLDATA.
     */
    public static final String FIELD_NAME  =  "FIELD_NAME" ;
     /**
    *Index of the column FIELD_NAME
    */
    public static final int FIELD_NAME_IDX = 5 ;

    public static final String MATCH_TYPE  =  "MATCH_TYPE" ;
     /**
    *Index of the column MATCH_TYPE
    */
    public static final int MATCH_TYPE_IDX = 6 ;

}
