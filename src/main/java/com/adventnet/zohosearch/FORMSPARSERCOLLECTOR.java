/*
 * Provides the FormsParserCollector table name and eleven column-name constants, each with an _IDX
 * int from 1 to 11 in declaration order. Each name string equals its constant's identifier, and
 * the private constructor prevents instances.
 */
package com.adventnet.zohosearch;

public final class FORMSPARSERCOLLECTOR
{
    private FORMSPARSERCOLLECTOR()
    {
    }

    public static final String TABLE = "FormsParserCollector";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;
    /**
     * The layout matches FinanceParserCollector position for position, except that ZAAID is used
     * at 2 instead of ZSOID.
     */
    public static final String ZAAID = "ZAAID";
    public static final int ZAAID_IDX = 2;
    public static final String ENTITY_ID = "ENTITY_ID";
    public static final int ENTITY_ID_IDX = 3;
    public static final String MODULE_ID= "MODULE_ID";
    public static final int MODULE_ID_IDX = 4;
    public static final String STATE= "STATE";
    public static final int STATE_IDX = 5;
    public static final String RETRY_COUNT= "RETRY_COUNT";
    public static final int RETRY_COUNT_IDX = 6;
    public static final String PARSING_START_TIME = "PARSING_START_TIME";
    public static final int PARSING_START_TIME_IDX = 7;
    public static final String FILE_FIELD_MAP = "FILE_FIELD_MAP";
    public static final int FILE_FIELD_MAP_IDX = 8;
    public static final String CALL_BACK_FIELD_MAP = "CALL_BACK_FIELD_MAP";
    public static final int CALL_BACK_FIELD_MAP_IDX = 9;
    public static final String FILE_ID = "FILE_ID";
    public static final int FILE_ID_IDX = 10;
    /**
     * CHANGE_TYPE is last at 11 here, but 5 in FormsFailedRows and FormsChangeCollector.
     */
    public static final String CHANGE_TYPE = "CHANGE_TYPE";
    public static final int CHANGE_TYPE_IDX = 11;

}
