package com.adventnet.sitesearch;

/**
 *This class represents the table SiteSearchLearnFiles
 *SITESEARCHLEARNFILES class provides definition of the table SiteSearchLearnFiles, its columns
 */

public final class SITESEARCHLEARNFILES 
{
    /**
     * Not instantiable; holds constants only.
     */
    private SITESEARCHLEARNFILES()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "SiteSearchLearnFiles";

    /**
    * The index position of the FILE_ID field.
    */
    public static final int FILE_ID_IDX = 1;

    /**
     * FILE_ID is position 1, as in SiteSearchFileResources.
     */
    public static final String FILE_ID = "FILE_ID";

    /**
    * The index position of the LEARN_HUB_URL field.
    */
    public static final int LEARN_HUB_URL_IDX = 2;

    public static final String LEARN_HUB_URL = "LEARN_HUB_URL";

    /**
    * The index position of the LEARN_MANUAL_URL field.
    */
    public static final int LEARN_MANUAL_URL_IDX = 3;

    public static final String LEARN_MANUAL_URL = "LEARN_MANUAL_URL";

    /**
    * The index position of the LEARN_ARTICLE_URL field.
    */
    public static final int LEARN_ARTICLE_URL_IDX = 4;

    /**
     * URL and name columns are not paired in order: LEARN_ARTICLE_NAME is at 5, but LEARN_HUB_NAME
     * and LEARN_MANUAL_NAME are at 7 and 8, so no index can be worked out from its partner.
     */
    public static final String LEARN_ARTICLE_URL = "LEARN_ARTICLE_URL";

    /**
    * The index position of the LEARN_ARTICLE_NAME field.
    */
    public static final int LEARN_ARTICLE_NAME_IDX = 5;

    public static final String LEARN_ARTICLE_NAME = "LEARN_ARTICLE_NAME";

    /**
    * The index position of the LEARN_SCOPE_ID field.
    */
    public static final int LEARN_SCOPE_ID_IDX = 6;

    public static final String LEARN_SCOPE_ID = "LEARN_SCOPE_ID";

    /**
    * The index position of the LEARN_HUB_NAME field.
    */
    public static final int LEARN_HUB_NAME_IDX = 7;

    public static final String LEARN_HUB_NAME = "LEARN_HUB_NAME";

    /**
    * The index position of the LEARN_MANUAL_NAME field.
    */
    public static final int LEARN_MANUAL_NAME_IDX = 8;

    public static final String LEARN_MANUAL_NAME = "LEARN_MANUAL_NAME";

    /**
    * The index position of the LEARN_PERMALINK field.
    */
    public static final int LEARN_PERMALINK_IDX = 9;

    /**
     * LEARN_PERMALINK is last at 9.
     */
    public static final String LEARN_PERMALINK = "LEARN_PERMALINK";
}
