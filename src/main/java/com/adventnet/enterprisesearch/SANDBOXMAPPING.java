package com.adventnet.enterprisesearch;

/**
 *This class represents the table SandboxMapping
 *SANDBOXMAPPING class provides definition of the table SandboxMapping, its columns
 */

public final class SANDBOXMAPPING 
{
    /**
     * Not instantiable; holds constants only.
     */
    private SANDBOXMAPPING()
    {
    }

    /**
    *Table Name
    */
    public static final String TABLE = "SandboxMapping";

    /**
    * The index position of the ID field.
    */
    public static final int ID_IDX = 1;

    public static final String ID = "ID";

    /**
    * The index position of the PROD_APP_ID field.
    */
    public static final int PROD_APP_ID_IDX = 2;

    /**
     * PROD_APP_ID and DEV_APP_ID are separate columns at positions 2 and 3, after ID at 1.
     */
    public static final String PROD_APP_ID = "PROD_APP_ID";

    /**
    * The index position of the DEV_APP_ID field.
    */
    public static final int DEV_APP_ID_IDX = 3;

    public static final String DEV_APP_ID = "DEV_APP_ID";
}
