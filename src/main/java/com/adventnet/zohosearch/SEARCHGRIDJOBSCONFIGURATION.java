/*
 * Column constants for SearchGridJobsConfiguration: six names equal to their field names, at
 * 1-based indexes 1 to 6.
 */
package com.adventnet.zohosearch;

public final class SEARCHGRIDJOBSCONFIGURATION
{
    private SEARCHGRIDJOBSCONFIGURATION(){}
    public static final String TABLE = "SearchGridJobsConfiguration";

    /**
     * PROP_NAME and PROP_VAL hold positions 1 and 2 here, the same positions they have in
     * SearchMigrationConf.
     */
    public static final String PROP_NAME = "PROP_NAME";
    public static final int PROP_NAME_IDX = 1;

    public static final String PROP_VAL = "PROP_VAL";
    public static final int PROP_VAL_IDX = 2;

    public static final String IS_EDITABLE = "IS_EDITABLE";
    public static final int IS_EDITABLE_IDX = 3;

    public static final String DESCRIPTION = "DESCRIPTION";
    public static final int DESCRIPTION_IDX = 4;

    public static final String DEFAULT_VAL = "DEFAULT_VAL";
    public static final int DEFAULT_VAL_IDX = 5;

    public static final String CHANGE_TIME = "CHANGE_TIME";
    public static final int CHANGE_TIME_IDX = 6;
}
