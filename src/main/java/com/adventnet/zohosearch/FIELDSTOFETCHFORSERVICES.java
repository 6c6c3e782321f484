/*
 * Names the "FieldsToFetchForServices" table and its three columns, ID, API_KEY_ID and
 * FIELD_NAMES, at positions 1 to 3.
 */
package com.adventnet.zohosearch;

public final class FIELDSTOFETCHFORSERVICES
{
    private FIELDSTOFETCHFORSERVICES(){}

    public static final String TABLE = "FieldsToFetchForServices";

    public static final String ID          = "ID";
    public static final int    ID_IDX      = 1;

    public static final String API_KEY_ID  = "API_KEY_ID";
    public static final int    API_KEY_ID_IDX = 2;

    /**
     * FIELD_NAMES is a single column at 3. This class records only its name and says nothing about
     * how its values are laid out.
     */
    public static final String FIELD_NAMES = "FIELD_NAMES";
    public static final int    FIELD_NAMES_IDX = 3;

}
