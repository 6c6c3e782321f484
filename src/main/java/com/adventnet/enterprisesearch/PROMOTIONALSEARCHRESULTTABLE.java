package com.adventnet.enterprisesearch;

/**
 *This class represents the table PromotionalSearchResultTable
 *PROMOTIONALSEARCHRESULTTABLE class provides definition of the table PromotionalSearchResultTable, its columns
 */

public final class PROMOTIONALSEARCHRESULTTABLE 
{
    /**
     * Not instantiable; holds constants only.
     */
    private PROMOTIONALSEARCHRESULTTABLE()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "PromotionalSearchResultTable";

    /**
    * The index position of the RESULT_ID field.
    */
    public static final int RESULT_ID_IDX = 1;

    /**
     * Unlike the other promotional search tables, QUERY_ID comes second here, after RESULT_ID, so
     * its index is 2, not 1.
     */
    public static final String RESULT_ID = "RESULT_ID";

    /**
    * The index position of the QUERY_ID field.
    */
    public static final int QUERY_ID_IDX = 2;

    public static final String QUERY_ID = "QUERY_ID";

    /**
    * The index position of the ORDER_ID field.
    */
    public static final int ORDER_ID_IDX = 3;

    public static final String ORDER_ID = "ORDER_ID";

    /**
    * The index position of the RESULT field.
    */
    public static final int RESULT_IDX = 4;

    public static final String RESULT = "RESULT";

    /**
    * The index position of the DS_ID field.
    */
    public static final int DS_ID_IDX = 5;

    /**
     * DS_ID is last at position 5; a column added after it would take 6.
     */
    public static final String DS_ID = "DS_ID";
}
