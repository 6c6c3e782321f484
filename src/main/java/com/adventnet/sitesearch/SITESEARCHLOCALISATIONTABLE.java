package com.adventnet.sitesearch;

/**
 *This class represents the table SiteSearchLocalisationTable
 *SITESEARCHLOCALISATIONTABLE class provides definition of the table SiteSearchLocalisationTable, its columns
 */

public final class SITESEARCHLOCALISATIONTABLE 
{
    /**
     * Not instantiable; holds constants only.
     */
    private SITESEARCHLOCALISATIONTABLE()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "SiteSearchLocalisationTable";

    /**
    * The index position of the LOCALISATION_ID field.
    */
    public static final int LOCALISATION_ID_IDX = 1;

    /**
     * The table and column names use the LOCALISATION spelling; lookups must match it.
     */
    public static final String LOCALISATION_ID = "LOCALISATION_ID";

    /**
    * The index position of the LOCALISATION_URL field.
    */
    public static final int LOCALISATION_URL_IDX = 2;

    public static final String LOCALISATION_URL = "LOCALISATION_URL";

    /**
    * The index position of the LANGUAGE_CODE field.
    */
    public static final int LANGUAGE_CODE_IDX = 3;

    /**
     * LANGUAGE_CODE at 3 and REGION at 4 are separate columns.
     */
    public static final String LANGUAGE_CODE = "LANGUAGE_CODE";

    /**
    * The index position of the REGION field.
    */
    public static final int REGION_IDX = 4;

    public static final String REGION = "REGION";
}
