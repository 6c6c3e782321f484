package com.adventnet.enterprisesearch;

/**
 *This class represents the table PromotionalSearchQueryTable
 *PROMOTIONALSEARCHQUERYTABLE class provides definition of the table PromotionalSearchQueryTable, its columns
 */

public final class PROMOTIONALSEARCHQUERYTABLE 
{
    /**
     * Not instantiable; holds constants only.
     */
    private PROMOTIONALSEARCHQUERYTABLE()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "PromotionalSearchQueryTable";

    /**
    * The index position of the QUERY_ID field.
    */
    public static final int QUERY_ID_IDX = 1;

    /**
     * QUERY_ID has the same name as in the other promotional search tables; here it is position 1
     * and QUERY is 2.
     */
    public static final String QUERY_ID = "QUERY_ID";

    /**
    * The index position of the QUERY field.
    */
    public static final int QUERY_IDX = 2;

    public static final String QUERY = "QUERY";
}
