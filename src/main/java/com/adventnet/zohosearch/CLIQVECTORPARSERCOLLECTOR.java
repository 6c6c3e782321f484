/*
 * Names the "CliqVectorParserCollector" table and its twelve columns, each with a position
 * constant from 1 to 12. Positions 1 to 11 repeat CLIQPARSERCOLLECTOR exactly, and
 * VECTOR_SOURCE_FIELD_MAP at 12 is the only extra column. The class is a final holder of static
 * constants with a private constructor.
 */
package com.adventnet.zohosearch;

public final class CLIQVECTORPARSERCOLLECTOR
{
    private CLIQVECTORPARSERCOLLECTOR()
    {
    }
    public static final String TABLE = "CliqVectorParserCollector";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String ZID = "ZID";
    public static final int ZID_IDX = 2;

    public static final String ENTITY_ID = "ENTITY_ID";
    public static final int ENTITY_ID_IDX = 3;

    public static final String MODULE_ID = "MODULE_ID";
    public static final int MODULE_ID_IDX = 4;

    public static final String STATE = "STATE";
    public static final int STATE_IDX = 5;

    public static final String RETRY_COUNT = "RETRY_COUNT";
    public static final int RETRY_COUNT_IDX = 6;

    public static final String PARSING_START_TIME = "PARSING_START_TIME";
    public static final int PARSING_START_TIME_IDX = 7;

    public static final String FILE_FIELD_MAP = "FILE_FIELD_MAP";
    public static final int FILE_FIELD_MAP_IDX = 8;

    public static final String CALL_BACK_FIELD_MAP = "CALL_BACK_FIELD_MAP";
    public static final int CALL_BACK_FIELD_MAP_IDX = 9;

    public static final String FILE_ID = "FILE_ID";
    public static final int FILE_ID_IDX = 10;

    public static final String CHANGE_TYPE = "CHANGE_TYPE";
    public static final int CHANGE_TYPE_IDX = 11;

    /**
     * Placed after CHANGE_TYPE, so the shared columns keep the same positions as in
     * CLIQPARSERCOLLECTOR. Inserting it earlier would shift every later index.
     */
    public static final String VECTOR_SOURCE_FIELD_MAP = "VECTOR_SOURCE_FIELD_MAP";
    public static final int VECTOR_SOURCE_FIELD_MAP_IDX = 12;

}
