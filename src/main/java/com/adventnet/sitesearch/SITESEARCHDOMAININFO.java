package com.adventnet.sitesearch;

/**
 *This class represents the table SiteSearchDomainInfo
 *SITESEARCHDOMAININFO class provides definition of the table SiteSearchDomainInfo, its columns
 */

public final class SITESEARCHDOMAININFO 
{
    /**
     * Not instantiable; holds constants only.
     */
    private SITESEARCHDOMAININFO()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "SiteSearchDomainInfo";

    /**
    * The index position of the DOMAIN_ID field.
    */
    public static final int DOMAIN_ID_IDX = 1;

    /**
     * DOMAIN_ID is position 1 here, while the other site search tables carrying DOMAIN_ID have it
     * at 2.
     */
    public static final String DOMAIN_ID = "DOMAIN_ID";

    /**
    * The index position of the DOMAIN_URL field.
    */
    public static final int DOMAIN_URL_IDX = 2;

    public static final String DOMAIN_URL = "DOMAIN_URL";

    /**
    * The index position of the DOMAIN_BOOST field.
    */
    public static final int DOMAIN_BOOST_IDX = 3;

    public static final String DOMAIN_BOOST = "DOMAIN_BOOST";

    /**
    * The index position of the DESK_PORTAL_ID field.
    */
    public static final int DESK_PORTAL_ID_IDX = 4;

    public static final String DESK_PORTAL_ID = "DESK_PORTAL_ID";

    /**
    * The index position of the DESK_PORTAL_HOST_ID field.
    */
    public static final int DESK_PORTAL_HOST_ID_IDX = 5;

    public static final String DESK_PORTAL_HOST_ID = "DESK_PORTAL_HOST_ID";

    /**
    * The index position of the SCORE_ORDER field.
    */
    public static final int SCORE_ORDER_IDX = 6;

    public static final String SCORE_ORDER = "SCORE_ORDER";

    /**
    * The index position of the SITEMAP_INDEXING_ENABLED field.
    */
    public static final int SITEMAP_INDEXING_ENABLED_IDX = 7;

    /**
     * The _ENABLED columns fill positions 7 through 11 in a row. Inserting a column among them
     * shifts every later index, including RESOURCE_TYPE.
     */
    public static final String SITEMAP_INDEXING_ENABLED = "SITEMAP_INDEXING_ENABLED";

    /**
    * The index position of the DESK_KB_INDEXING_ENABLED field.
    */
    public static final int DESK_KB_INDEXING_ENABLED_IDX = 8;

    public static final String DESK_KB_INDEXING_ENABLED = "DESK_KB_INDEXING_ENABLED";

    /**
    * The index position of the DESK_COMMUNITY_INDEXING_ENABLED field.
    */
    public static final int DESK_COMMUNITY_INDEXING_ENABLED_IDX = 9;

    public static final String DESK_COMMUNITY_INDEXING_ENABLED = "DESK_COMMUNITY_INDEXING_ENABLED";

    /**
    * The index position of the VIDEO_INDEXING_ENABLED field.
    */
    public static final int VIDEO_INDEXING_ENABLED_IDX = 10;

    public static final String VIDEO_INDEXING_ENABLED = "VIDEO_INDEXING_ENABLED";

    /**
    * The index position of the CRAWLING_ENABLED field.
    */
    public static final int CRAWLING_ENABLED_IDX = 11;

    public static final String CRAWLING_ENABLED = "CRAWLING_ENABLED";

    /**
    * The index position of the RESOURCE_TYPE field.
    */
    public static final int RESOURCE_TYPE_IDX = 12;

    /**
     * RESOURCE_TYPE is last at 12.
     */
    public static final String RESOURCE_TYPE = "RESOURCE_TYPE";
}
