package com.adventnet.sitesearch;

/**
 *This class represents the table SiteSearchPlanConfig
 *SITESEARCHPLANCONFIG class provides definition of the table SiteSearchPlanConfig, its columns
 */

public final class SITESEARCHPLANCONFIG 
{
    /**
     * Not instantiable; holds constants only.
     */
    private SITESEARCHPLANCONFIG()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "SiteSearchPlanConfig";

    /**
    * The index position of the ENGINE_ID field.
    */
    public static final int ENGINE_ID_IDX = 1;

    /**
     * ENGINE_ID is first here, with CRAWL_FREQUENCY at 2.
     */
    public static final String ENGINE_ID = "ENGINE_ID";

    /**
    * The index position of the CRAWL_FREQUENCY field.
    */
    public static final int CRAWL_FREQUENCY_IDX = 2;

    public static final String CRAWL_FREQUENCY = "CRAWL_FREQUENCY";
}
