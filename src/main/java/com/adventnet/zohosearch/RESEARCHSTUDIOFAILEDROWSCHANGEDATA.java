package com.adventnet.zohosearch;

/**
 * The mapping class for RESEARCHSTUDIOFAILEDROWSCHANGEDATA table.
 * <br>
 */

public final class RESEARCHSTUDIOFAILEDROWSCHANGEDATA
{
    /**
     * This class only holds constants and is never instantiated. Its three columns are indexed 1
     * to 3.
     */
    private RESEARCHSTUDIOFAILEDROWSCHANGEDATA(){}

    /**
    *This is the table name
    */
    public static final String TABLE = "ResearchStudioFailedRowsChangeData" ;

    /**
     * CHANGE_ID is also the column name at index 1 of RESEARCHSTUDIOFAILEDROWS.
     */
    public static final String CHANGE_ID  =  "CHANGE_ID" ;
     /**
    *Index of the column CHANGE_ID
    */
    public static final int CHANGE_ID_IDX = 1 ;

    public static final String CHANGE_DATA  =  "CHANGE_DATA" ;
     /**
    *Index of the column CHANGE_DATA
    */
    public static final int CHANGE_DATA_IDX = 2 ;

    public static final String CHANGE_DATA_MODIFIED  =  "CHANGE_DATA_MODIFIED" ;
     /**
    *Index of the column CHANGE_DATA_MODIFIED
    */
    public static final int CHANGE_DATA_MODIFIED_IDX = 3 ;

}
