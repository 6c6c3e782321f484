package com.adventnet.enterprisesearch;

/**
 *This class represents the table PromotionalSearchAppTable
 *PROMOTIONALSEARCHAPPTABLE class provides definition of the table PromotionalSearchAppTable, its columns
 */

public final class PROMOTIONALSEARCHAPPTABLE 
{
    /**
     * Not instantiable; only the table name and its two column constants are used.
     */
    private PROMOTIONALSEARCHAPPTABLE()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "PromotionalSearchAppTable";

    /**
    * The index position of the QUERY_ID field.
    */
    public static final int QUERY_ID_IDX = 1;

    /**
     * QUERY_ID sits at position 1 and APP_FK_ID at 2.
     */
    public static final String QUERY_ID = "QUERY_ID";

    /**
    * The index position of the APP_FK_ID field.
    */
    public static final int APP_FK_ID_IDX = 2;

    public static final String APP_FK_ID = "APP_FK_ID";
}
