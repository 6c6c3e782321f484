package com.adventnet.sitesearch;

/**
 *This class represents the table SiteSearchEngineInfo
 *SITESEARCHENGINEINFO class provides definition of the table SiteSearchEngineInfo, its columns
 */

public final class SITESEARCHENGINEINFO 
{
    /**
     * Not instantiable; holds constants only.
     */
    private SITESEARCHENGINEINFO()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "SiteSearchEngineInfo";

    /**
    * The index position of the ENGINE_ID field.
    */
    public static final int ENGINE_ID_IDX = 1;

    /**
     * ENGINE_ID is position 1 here and in SiteSearchPlanConfig. It is 2 in the category, field and
     * OAuth tables, and 3 in SiteSearchFileResources.
     */
    public static final String ENGINE_ID = "ENGINE_ID";

    /**
    * The index position of the DYNAMIC_CRAWLING_ENABLED field.
    */
    public static final int DYNAMIC_CRAWLING_ENABLED_IDX = 2;

    public static final String DYNAMIC_CRAWLING_ENABLED = "DYNAMIC_CRAWLING_ENABLED";

    /**
    * The index position of the LIVE_INDEX_FAILED_URLS field.
    */
    public static final int LIVE_INDEX_FAILED_URLS_IDX = 3;

    public static final String LIVE_INDEX_FAILED_URLS = "LIVE_INDEX_FAILED_URLS";
}
