package com.adventnet.sitesearch;

/**
 *This class represents the table SiteSearchCategoryTable
 *SITESEARCHCATEGORYTABLE class provides definition of the table SiteSearchCategoryTable, its columns
 */

public final class SITESEARCHCATEGORYTABLE 
{
    /**
     * Not instantiable; holds constants only.
     */
    private SITESEARCHCATEGORYTABLE()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "SiteSearchCategoryTable";

    /**
    * The index position of the CATEGORY_ID field.
    */
    public static final int CATEGORY_ID_IDX = 1;

    /**
     * CATEGORY_ID is position 1 here but 4 in SiteSearchDeskCategoryConfigTable.
     */
    public static final String CATEGORY_ID = "CATEGORY_ID";

    /**
    * The index position of the ENGINE_ID field.
    */
    public static final int ENGINE_ID_IDX = 2;

    public static final String ENGINE_ID = "ENGINE_ID";
}
