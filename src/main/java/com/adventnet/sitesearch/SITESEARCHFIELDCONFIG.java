package com.adventnet.sitesearch;

/**
 *This class represents the table SiteSearchFieldConfig
 *SITESEARCHFIELDCONFIG class provides definition of the table SiteSearchFieldConfig, its columns
 */

public final class SITESEARCHFIELDCONFIG 
{
    /**
     * Not instantiable; holds constants only.
     */
    private SITESEARCHFIELDCONFIG()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "SiteSearchFieldConfig";

    /**
    * The index position of the ID field.
    */
    public static final int ID_IDX = 1;

    public static final String ID = "ID";

    /**
    * The index position of the ENGINE_ID field.
    */
    public static final int ENGINE_ID_IDX = 2;

    /**
     * ENGINE_ID is position 2, after ID.
     */
    public static final String ENGINE_ID = "ENGINE_ID";
}
