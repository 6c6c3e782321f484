package com.adventnet.sitesearch;

/**
 *This class represents the table SiteSearchFileOAuth
 *SITESEARCHFILEOAUTH class provides definition of the table SiteSearchFileOAuth, its columns
 */

public final class SITESEARCHFILEOAUTH 
{
    /**
     * Not instantiable; holds constants only.
     */
    private SITESEARCHFILEOAUTH()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "SiteSearchFileOAuth";

    /**
    * The index position of the OAUTH_ID field.
    */
    public static final int OAUTH_ID_IDX = 1;

    public static final String OAUTH_ID = "OAUTH_ID";

    /**
    * The index position of the ENGINE_ID field.
    */
    public static final int ENGINE_ID_IDX = 2;

    /**
     * ENGINE_ID at 2 and ENGINE_GID at 10 are separate columns, so keep the two names distinct.
     */
    public static final String ENGINE_ID = "ENGINE_ID";

    /**
    * The index position of the ADDED_BY_ZUID field.
    */
    public static final int ADDED_BY_ZUID_IDX = 3;

    public static final String ADDED_BY_ZUID = "ADDED_BY_ZUID";

    /**
    * The index position of the ACCESS_TOKEN field.
    */
    public static final int ACCESS_TOKEN_IDX = 4;

    /**
     * ACCESS_TOKEN and REFRESH_TOKEN sit next to each other at 4 and 5, followed by EXPIRES_AT at
     * 6.
     */
    public static final String ACCESS_TOKEN = "ACCESS_TOKEN";

    /**
    * The index position of the REFRESH_TOKEN field.
    */
    public static final int REFRESH_TOKEN_IDX = 5;

    public static final String REFRESH_TOKEN = "REFRESH_TOKEN";

    /**
    * The index position of the EXPIRES_AT field.
    */
    public static final int EXPIRES_AT_IDX = 6;

    public static final String EXPIRES_AT = "EXPIRES_AT";

    /**
    * The index position of the CREATED_TIME field.
    */
    public static final int CREATED_TIME_IDX = 7;

    public static final String CREATED_TIME = "CREATED_TIME";

    /**
    * The index position of the MODIFIED_TIME field.
    */
    public static final int MODIFIED_TIME_IDX = 8;

    public static final String MODIFIED_TIME = "MODIFIED_TIME";

    /**
    * The index position of the TOKEN_TYPE field.
    */
    public static final int TOKEN_TYPE_IDX = 9;

    public static final String TOKEN_TYPE = "TOKEN_TYPE";

    /**
    * The index position of the ENGINE_GID field.
    */
    public static final int ENGINE_GID_IDX = 10;

    /**
     * ENGINE_GID comes last at 10, after TOKEN_TYPE at 9.
     */
    public static final String ENGINE_GID = "ENGINE_GID";
}
