package com.adventnet.sitesearch;

/**
 *This class represents the table SiteSearchCustomSiteMapUrlInfo
 *SITESEARCHCUSTOMSITEMAPURLINFO class provides definition of the table SiteSearchCustomSiteMapUrlInfo, its columns
 */

public final class SITESEARCHCUSTOMSITEMAPURLINFO 
{
    /**
     * Not instantiable; holds constants only.
     */
    private SITESEARCHCUSTOMSITEMAPURLINFO()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "SiteSearchCustomSiteMapUrlInfo";

    /**
    * The index position of the SITE_MAP_URL_ID field.
    */
    public static final int SITE_MAP_URL_ID_IDX = 1;

    public static final String SITE_MAP_URL_ID = "SITE_MAP_URL_ID";

    /**
    * The index position of the DOMAIN_ID field.
    */
    public static final int DOMAIN_ID_IDX = 2;

    public static final String DOMAIN_ID = "DOMAIN_ID";

    /**
    * The index position of the SITE_MAP_URL field.
    */
    public static final int SITE_MAP_URL_IDX = 3;

    /**
     * SITE_MAP_URL is position 3. The name has an underscore between SITE and MAP, unlike
     * SITEMAP_INDEXING_ENABLED in SiteSearchDomainInfo.
     */
    public static final String SITE_MAP_URL = "SITE_MAP_URL";
}
