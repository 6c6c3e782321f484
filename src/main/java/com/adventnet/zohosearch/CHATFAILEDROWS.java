/*
 * Names the "ChatFailedRows" table and its twenty-one columns, pairing each column name with its
 * 1-based index. The layout follows CHATCHANGECOLLECTOR for indices 2 to 19, uses CHANGE_ID where
 * that class has ID, and ends with FAILED_TIME and ERROR_CODE in place of its CHANGE_DATA and
 * CHANGE_TYPE.
 */
package com.adventnet.zohosearch;

public  final class CHATFAILEDROWS
{
    private CHATFAILEDROWS()
    {
    }
    public static final String TABLE = "ChatFailedRows";

    /**
     * The first column is CHANGE_ID rather than ID, so code matching a row from
     * CHATCHANGECOLLECTOR by name must map ID to CHANGE_ID, while by index both stay at 1.
     */
    public static final String CHANGE_ID = "CHANGE_ID";
    public static final int CHANGE_ID_IDX = 1;
    public static final String CHANGE_TIME = "CHANGE_TIME";
    public static final int CHANGE_TIME_IDX = 2;
    public static final String SCOPEID = "SCOPEID";
    public static final int SCOPEID_IDX = 3;
    public static final String CHID = "CHID";
    public static final int CHID_IDX = 4;
    public static final String TITLE = "TITLE";
    public static final int TITLE_IDX = 5;
    public static final String LMTIME = "LMTIME";
    public static final int LMTIME_IDX = 6;
    public static final String OWNERID = "OWNERID";
    public static final int OWNERID_IDX = 7;
    public static final String STATUS = "STATUS";
    public static final int STATUS_IDX = 8;
    public static final String TYPE = "TYPE";
    public static final int TYPE_IDX = 9;
    public static final String PARTICIPANTS = "PARTICIPANTS";
    public static final int PARTICIPANTS_IDX = 10;
    public static final String DOC_CHANGE = "DOC_CHANGE";
    public static final int DOC_CHANGE_IDX = 11;
    public static final String TAG_CHANGE = "TAG_CHANGE";
    public static final int TAG_CHANGE_IDX = 12;
    public static final String META_CHANGE = "META_CHANGE";
    public static final int META_CHANGE_IDX = 13;
    public static final String DELETED = "DELETED";
    public static final int DELETED_IDX = 14;
    public static final String FAIL_PROCESSED = "FAIL_PROCESSED";
    public static final int FAIL_PROCESSED_IDX = 15;
    public static final String CHAT_TYPE = "CHAT_TYPE";
    public static final int CHAT_TYPE_IDX = 16;
    public static final String GROUP_ID = "GROUP_ID";
    public static final int GROUP_ID_IDX = 17;
    public static final String PARTICIPANTS_COUNT = "PARTICIPANTS_COUNT";
    public static final int PARTICIPANTS_COUNT_IDX = 18;
    public static final String RECENT_PARTICIPANTS = "RECENT_PARTICIPANTS";
    public static final int RECENT_PARTICIPANTS_IDX = 19;
    /**
     * No CHANGE_DATA, CHANGE_TYPE, MODULE_ID or RECEIVED_TIME column is declared here, so those
     * fields of a collector row have no slot in this table.
     */
    public static final String FAILED_TIME = "FAILED_TIME";
    public static final int FAILED_TIME_IDX = 20;
    public static final String ERROR_CODE = "ERROR_CODE";
    public static final int ERROR_CODE_IDX = 21;
}
