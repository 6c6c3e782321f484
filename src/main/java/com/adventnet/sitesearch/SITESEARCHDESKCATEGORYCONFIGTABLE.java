package com.adventnet.sitesearch;

/**
 *This class represents the table SiteSearchDeskCategoryConfigTable
 *SITESEARCHDESKCATEGORYCONFIGTABLE class provides definition of the table SiteSearchDeskCategoryConfigTable, its columns
 */

public final class SITESEARCHDESKCATEGORYCONFIGTABLE 
{
    /**
     * Not instantiable; holds constants only.
     */
    private SITESEARCHDESKCATEGORYCONFIGTABLE()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "SiteSearchDeskCategoryConfigTable";

    /**
    * The index position of the CATEGORY_CONFIG_ID field.
    */
    public static final int CATEGORY_CONFIG_ID_IDX = 1;

    public static final String CATEGORY_CONFIG_ID = "CATEGORY_CONFIG_ID";

    /**
    * The index position of the DOMAIN_ID field.
    */
    public static final int DOMAIN_ID_IDX = 2;

    public static final String DOMAIN_ID = "DOMAIN_ID";

    /**
    * The index position of the CATEGORY_TYPE field.
    */
    public static final int CATEGORY_TYPE_IDX = 3;

    public static final String CATEGORY_TYPE = "CATEGORY_TYPE";

    /**
    * The index position of the CATEGORY_ID field.
    */
    public static final int CATEGORY_ID_IDX = 4;

    /**
     * CATEGORY_ID is position 4 here, not 1 as in SiteSearchCategoryTable.
     */
    public static final String CATEGORY_ID = "CATEGORY_ID";

    /**
    * The index position of the IS_INCLUDE field.
    */
    public static final int IS_INCLUDE_IDX = 5;

    /**
     * IS_INCLUDE is last at 5, the same name and position as in SiteSearchDomainRule.
     */
    public static final String IS_INCLUDE = "IS_INCLUDE";
}
