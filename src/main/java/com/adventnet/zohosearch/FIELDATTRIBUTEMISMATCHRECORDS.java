/*
 * Names the "FieldAttributeMismatchRecords" table and its ten columns, from SERVICE_NAME at 1 to
 * TIME at 10. Each is a String name matching its identifier plus an int position.
 */
package com.adventnet.zohosearch;

public final class FIELDATTRIBUTEMISMATCHRECORDS
{
    private FIELDATTRIBUTEMISMATCHRECORDS(){}

    public static final String TABLE = "FieldAttributeMismatchRecords";

    public static final String SERVICE_NAME    = "SERVICE_NAME";
    public static final int    SERVICE_NAME_IDX = 1;

    public static final String FIELD_NAME      = "FIELD_NAME";
    public static final int    FIELD_NAME_IDX  = 2;

    public static final String FIELD_VALUE     = "FIELD_VALUE";
    public static final int    FIELD_VALUE_IDX = 3;

    /**
     * ATTRIBUTE_NAME, OLD_VALUE and NEW_VALUE fill positions 4 to 6, where FIELDMISMATCHRECORDS
     * has only two type columns at 4 and 5. MODULE_ID, STORE_NAME, DOCUMENT_ID and TIME therefore
     * sit one position later here, at 7 to 10 against 6 to 9.
     */
    public static final String ATTRIBUTE_NAME  = "ATTRIBUTE_NAME";
    public static final int    ATTRIBUTE_NAME_IDX = 4;

    public static final String OLD_VALUE       = "OLD_VALUE";
    public static final int    OLD_VALUE_IDX   = 5;

    public static final String NEW_VALUE       = "NEW_VALUE";
    public static final int    NEW_VALUE_IDX   = 6;

    public static final String MODULE_ID       = "MODULE_ID";
    public static final int    MODULE_ID_IDX   = 7;

    public static final String STORE_NAME      = "STORE_NAME";
    public static final int    STORE_NAME_IDX  = 8;

    public static final String DOCUMENT_ID     = "DOCUMENT_ID";
    public static final int    DOCUMENT_ID_IDX = 9;

    public static final String TIME            = "TIME";
    public static final int    TIME_IDX        = 10;

}
