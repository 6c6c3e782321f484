/*
 * Names the SDPODParserCollector table and its twelve columns as string constants, each paired
 * with an int holding its 1-based position. The positions run 1 to 12 in declaration order with no
 * gaps, and every column string equals its field name.
 */
package com.adventnet.zohosearch;

public final class SDPODPARSERCOLLECTOR
{
    /**
     * Private constructor stops instantiation, so the class serves only as a holder of static
     * constants.
     */
    private SDPODPARSERCOLLECTOR(){}
    public static final String TABLE = "SDPODParserCollector";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String ZID = "ZID";
    public static final int ZID_IDX = 2;

    public static final String ENTITY_ID = "ENTITY_ID";
    public static final int ENTITY_ID_IDX = 3;

    public static final String MODULE_ID = "MODULE_ID";
    public static final int MODULE_ID_IDX = 4;

    public static final String CONFIG_TYPE = "CONFIG_TYPE";
    public static final int CONFIG_TYPE_IDX = 5;

    public static final String STATE = "STATE";
    public static final int STATE_IDX = 6;

    public static final String RETRY_COUNT = "RETRY_COUNT";
    public static final int RETRY_COUNT_IDX = 7;

    public static final String PARSING_START_TIME = "PARSING_START_TIME";
    public static final int PARSING_START_TIME_IDX = 8;

    public static final String FILE_FIELD_MAP = "FILE_FIELD_MAP";
    public static final int FILE_FIELD_MAP_IDX = 9;

    public static final String CALL_BACK_FIELD_MAP = "CALL_BACK_FIELD_MAP";
    public static final int CALL_BACK_FIELD_MAP_IDX = 10;

    public static final String FILE_ID = "FILE_ID";
    public static final int FILE_ID_IDX = 11;

    /**
     * CHANGE_TYPE sits last here at 12 but at 6 in SDPODVectorChangeCollector, so an index is
     * valid only with the table of its own class.
     */
    public static final String CHANGE_TYPE = "CHANGE_TYPE";
    public static final int CHANGE_TYPE_IDX = 12;
}
