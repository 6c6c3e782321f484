/*
 * Names the SearchConfiguration table and its three columns, ID, NAME and SEARCH_RES_TRANS_CLASS,
 * at 1-based indexes 1 to 3; each string equals its field name.
 */
package com.adventnet.zohosearch;

public final class SEARCHCONFIGURATION
{
    private SEARCHCONFIGURATION(){}
    public static final String TABLE = "SearchConfiguration";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String NAME = "NAME";
    public static final int NAME_IDX = 2;

    public static final String SEARCH_RES_TRANS_CLASS = "SEARCH_RES_TRANS_CLASS";
    public static final int SEARCH_RES_TRANS_CLASS_IDX = 3;
}
