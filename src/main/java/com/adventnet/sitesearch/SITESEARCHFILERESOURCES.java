package com.adventnet.sitesearch;

/**
 *This class represents the table SiteSearchFileResources
 *SITESEARCHFILERESOURCES class provides definition of the table SiteSearchFileResources, its columns
 */

public final class SITESEARCHFILERESOURCES 
{
    /**
     * Not instantiable; holds constants only.
     */
    private SITESEARCHFILERESOURCES()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "SiteSearchFileResources";

    /**
    * The index position of the FILE_ID field.
    */
    public static final int FILE_ID_IDX = 1;

    public static final String FILE_ID = "FILE_ID";

    /**
    * The index position of the DOMAIN_ID field.
    */
    public static final int DOMAIN_ID_IDX = 2;

    /**
     * Both DOMAIN_ID at 2 and ENGINE_ID at 3 are present here, so ENGINE_ID is third, not second
     * as in most engine tables.
     */
    public static final String DOMAIN_ID = "DOMAIN_ID";

    /**
    * The index position of the ENGINE_ID field.
    */
    public static final int ENGINE_ID_IDX = 3;

    public static final String ENGINE_ID = "ENGINE_ID";

    /**
    * The index position of the FILE_NAME field.
    */
    public static final int FILE_NAME_IDX = 4;

    public static final String FILE_NAME = "FILE_NAME";

    /**
    * The index position of the FILE_SIZE field.
    */
    public static final int FILE_SIZE_IDX = 5;

    public static final String FILE_SIZE = "FILE_SIZE";

    /**
    * The index position of the FILE_TYPE field.
    */
    public static final int FILE_TYPE_IDX = 6;

    public static final String FILE_TYPE = "FILE_TYPE";

    /**
    * The index position of the FILE_EXTN field.
    */
    public static final int FILE_EXTN_IDX = 7;

    /**
     * FILE_EXTN is spelled this way in the column name; use it exactly as written.
     */
    public static final String FILE_EXTN = "FILE_EXTN";

    /**
    * The index position of the CREATED_TIME field.
    */
    public static final int CREATED_TIME_IDX = 8;

    public static final String CREATED_TIME = "CREATED_TIME";

    /**
    * The index position of the MODIFIED_TIME field.
    */
    public static final int MODIFIED_TIME_IDX = 9;

    public static final String MODIFIED_TIME = "MODIFIED_TIME";

    /**
    * The index position of the SOURCE_TYPE field.
    */
    public static final int SOURCE_TYPE_IDX = 10;

    public static final String SOURCE_TYPE = "SOURCE_TYPE";

    /**
    * The index position of the ADDED_BY_ZUID field.
    */
    public static final int ADDED_BY_ZUID_IDX = 11;

    /**
     * ADDED_BY_ZUID is last at 11; SiteSearchFileOAuth has the same column name at position 3.
     */
    public static final String ADDED_BY_ZUID = "ADDED_BY_ZUID";
}
