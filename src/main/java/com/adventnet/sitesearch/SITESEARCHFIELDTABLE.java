package com.adventnet.sitesearch;

/**
 *This class represents the table SiteSearchFieldTable
 *SITESEARCHFIELDTABLE class provides definition of the table SiteSearchFieldTable, its columns
 */

public final class SITESEARCHFIELDTABLE 
{
    /**
     * Not instantiable; holds constants only.
     */
    private SITESEARCHFIELDTABLE()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "SiteSearchFieldTable";

    /**
    * The index position of the FIELD_ID field.
    */
    public static final int FIELD_ID_IDX = 1;

    public static final String FIELD_ID = "FIELD_ID";

    /**
    * The index position of the ENGINE_ID field.
    */
    public static final int ENGINE_ID_IDX = 2;

    /**
     * ENGINE_ID is position 2, after FIELD_ID; CustomFieldRuleTable names FIELD_ID at position 3.
     */
    public static final String ENGINE_ID = "ENGINE_ID";
}
