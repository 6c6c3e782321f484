package com.adventnet.zohosearch;

/**
 * Column names and 1-based positions of NilaParserCollector, running from 1 to 11. Positions 1 to
 * 4 match NILACHANGECOLLECTOR by name.
 */
public final class NILAPARSERCOLLECTOR
{
/**
 * Private, so the class is never instantiated.
 */
private NILAPARSERCOLLECTOR()
{
}

public static final String TABLE = "NilaParserCollector";

/**
              *KEY USED WHILE SORTING THE CHANGES BEFORE PROCESSING
              **/
            public static final String ID = "ID";

    /**
     *Index position of the column ID .
     **/
    public static final int ID_IDX = 1;

/**
              *THE ID OF THE POD USING THE SEARCH CLUSTER
              **/
            public static final String ZOID = "ZOID";

    /**
     *Index position of the column ZOID .
     **/
    public static final int ZOID_IDX = 2;

            public static final String ENTITY_ID = "ENTITY_ID";

    /**
     *Index position of the column ENTITY_ID .
     **/
    public static final int ENTITY_ID_IDX = 3;

            public static final String MODULE_ID = "MODULE_ID";

    /**
     *Index position of the column MODULE_ID .
     **/
    public static final int MODULE_ID_IDX = 4;

            /**
             * STATE at 5 holds the position where NILACHANGECOLLECTOR has CHANGE_TYPE, which here
             * sits last at 11. Index values taken from that table would read the wrong column.
             */
            public static final String STATE = "STATE";

    /**
     *Index position of the column STATE .
     **/
    public static final int STATE_IDX = 5;

/**
              *THE RETRY COUNT
              **/
            public static final String RETRY_COUNT = "RETRY_COUNT";

    /**
     *Index position of the column RETRY_COUNT .
     **/
    public static final int RETRY_COUNT_IDX = 6;

/**
              *THE START TIME OF PARSING
              **/
            public static final String PARSING_START_TIME = "PARSING_START_TIME";

    /**
     *Index position of the column PARSING_START_TIME .
     **/
    public static final int PARSING_START_TIME_IDX = 7;

            /**
             * FILE_FIELD_MAP and CALL_BACK_FIELD_MAP, at 8 and 9, have no counterpart in the
             * change-collector tables.
             */
            public static final String FILE_FIELD_MAP = "FILE_FIELD_MAP";

    /**
     *Index position of the column FILE_FIELD_MAP .
     **/
    public static final int FILE_FIELD_MAP_IDX = 8;

            public static final String CALL_BACK_FIELD_MAP = "CALL_BACK_FIELD_MAP";

    /**
     *Index position of the column CALL_BACK_FIELD_MAP .
     **/
    public static final int CALL_BACK_FIELD_MAP_IDX = 9;

/**
              *FILE ID
              **/
            public static final String FILE_ID = "FILE_ID";

    /**
     *Index position of the column FILE_ID .
     **/
    public static final int FILE_ID_IDX = 10;

/**
              *CHANGE TYPE
              **/
            public static final String CHANGE_TYPE = "CHANGE_TYPE";

    /**
     *Index position of the column CHANGE_TYPE .
     **/
    public static final int CHANGE_TYPE_IDX = 11;

}
