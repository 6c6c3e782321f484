/*
 * Names the table KuralParserCollector and its eleven columns at positions 1 through 11. Its first
 * four columns match KuralChangeCollector's by name and position: ID, ZSOID, ENTITY_ID and
 * MODULE_ID. The rest differ, and CHANGE_TYPE is declared last, at 11, rather than at 5 as in
 * KuralChangeCollector.
 */
package com.adventnet.zohosearch;

public final class KURALPARSERCOLLECTOR {
    private KURALPARSERCOLLECTOR() {}
    public static final String TABLE = "KuralParserCollector";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String ZSOID = "ZSOID";
    public static final int ZSOID_IDX = 2;

    public static final String ENTITY_ID = "ENTITY_ID";
    public static final int ENTITY_ID_IDX = 3;

    public static final String MODULE_ID = "MODULE_ID";
    public static final int MODULE_ID_IDX = 4;

    public static final String STATE = "STATE";
    public static final int STATE_IDX = 5;

    /**
     * RETRY_COUNT is at 6 here, while KuralFailedRows puts its RETRY_COUNT at 10. Each table must
     * be read with its own class's constant.
     */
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

}
