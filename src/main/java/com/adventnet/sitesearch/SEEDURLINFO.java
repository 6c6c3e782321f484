package com.adventnet.sitesearch;

/**
 *This class represents the table SeedUrlInfo
 *SEEDURLINFO class provides definition of the table SeedUrlInfo, its columns
 */

public final class SEEDURLINFO 
{
    /**
     * Not instantiable; holds constants only.
     */
    private SEEDURLINFO()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "SeedUrlInfo";

    /**
    * The index position of the URL_ID field.
    */
    public static final int URL_ID_IDX = 1;

    public static final String URL_ID = "URL_ID";

    /**
    * The index position of the DOMAIN_ID field.
    */
    public static final int DOMAIN_ID_IDX = 2;

    /**
     * DOMAIN_ID is position 2 here, as in the other site search tables that carry it, except
     * SiteSearchDomainInfo, where it is 1.
     */
    public static final String DOMAIN_ID = "DOMAIN_ID";

    /**
    * The index position of the SEED_URL field.
    */
    public static final int SEED_URL_IDX = 3;

    public static final String SEED_URL = "SEED_URL";
}
