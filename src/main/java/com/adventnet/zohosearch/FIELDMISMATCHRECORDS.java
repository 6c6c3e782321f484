/*
 * Names the "FieldMismatchRecords" table and its nine columns, from SERVICE_NAME at 1 to TIME at
 * 9. Each column is an upper-case String name and a 1-based int position in a final class that
 * cannot be instantiated.
 */
package com.adventnet.zohosearch;

public final class FIELDMISMATCHRECORDS
{
    private FIELDMISMATCHRECORDS(){}

    public static final String TABLE = "FieldMismatchRecords";

    public static final String SERVICE_NAME    = "SERVICE_NAME";
    public static final int    SERVICE_NAME_IDX = 1;

    public static final String FIELD_NAME      = "FIELD_NAME";
    public static final int    FIELD_NAME_IDX  = 2;

    public static final String FIELD_VALUE     = "FIELD_VALUE";
    public static final int    FIELD_VALUE_IDX = 3;

    /**
     * The first three columns match FIELDATTRIBUTEMISMATCHRECORDS in name and position. The two
     * type columns at 4 and 5 take the place of that class's three attribute columns, so every
     * later position here is one lower.
     */
    public static final String EXISTING_FIELD_TYPE = "EXISTING_FIELD_TYPE";
    public static final int    EXISTING_FIELD_TYPE_IDX = 4;

    public static final String FIELD_TYPE      = "FIELD_TYPE";
    public static final int    FIELD_TYPE_IDX  = 5;

    public static final String MODULE_ID       = "MODULE_ID";
    public static final int    MODULE_ID_IDX   = 6;

    public static final String STORE_NAME      = "STORE_NAME";
    public static final int    STORE_NAME_IDX  = 7;

    public static final String DOCUMENT_ID     = "DOCUMENT_ID";
    public static final int    DOCUMENT_ID_IDX = 8;

    public static final String TIME            = "TIME";
    public static final int    TIME_IDX        = 9;

}
