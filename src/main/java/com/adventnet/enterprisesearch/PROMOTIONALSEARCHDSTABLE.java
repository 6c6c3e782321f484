package com.adventnet.enterprisesearch;

/**
 *This class represents the table PromotionalSearchDSTable
 *PROMOTIONALSEARCHDSTABLE class provides definition of the table PromotionalSearchDSTable, its columns
 */

public final class PROMOTIONALSEARCHDSTABLE 
{
    /**
     * Not instantiable; holds only the table name and two column constants.
     */
    private PROMOTIONALSEARCHDSTABLE()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "PromotionalSearchDSTable";

    /**
    * The index position of the QUERY_ID field.
    */
    public static final int QUERY_ID_IDX = 1;

    /**
     * QUERY_ID is position 1 here, with DS_ID at 2.
     */
    public static final String QUERY_ID = "QUERY_ID";

    /**
    * The index position of the DS_ID field.
    */
    public static final int DS_ID_IDX = 2;

    public static final String DS_ID = "DS_ID";
}
