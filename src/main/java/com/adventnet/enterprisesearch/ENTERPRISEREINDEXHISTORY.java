/*
 * Names the EnterpriseReindexHistory table and its twelve columns as string constants, each with
 * an int giving its position from ID at 1 to CHANGE_ID at 12. It shares APP_ID, DS_ID and OP_TYPE
 * with JOBNOTIFICATIONTABLE, at positions 2, 3 and 4 in both.
 */
package com.adventnet.enterprisesearch;

final public class ENTERPRISEREINDEXHISTORY{
    private ENTERPRISEREINDEXHISTORY(){}
    public static final String TABLE = "EnterpriseReindexHistory";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String APP_ID = "APP_ID";
    public static final int APP_ID_IDX = 2;

    public static final String DS_ID = "DS_ID";
    public static final int DS_ID_IDX = 3;

    public static final String OP_TYPE = "OP_TYPE";
    public static final int OP_TYPE_IDX = 4;

    /**
     * STATUS is at 5 here but at 6 in JOBNOTIFICATIONTABLE, where ADDED_BY takes 5.
     */
    public static final String STATUS = "STATUS";
    public static final int STATUS_IDX = 5;

    public static final String START_TIME = "START_TIME";
    public static final int START_TIME_IDX = 6;

    /**
     * END_TIME is at 7 here, at 9 in JOBNOTIFICATIONTABLE and at 7 in OPERATIONHISTORY, so the
     * index must be read from this class when working with this table.
     */
    public static final String END_TIME = "END_TIME";
    public static final int END_TIME_IDX = 7;

    public static final String COUNT = "COUNT";
    public static final int COUNT_IDX = 8;

    public static final String ERROR_TIME = "ERROR_TIME";
    public static final int ERROR_TIME_IDX = 9;

    public static final String ERROR_CODE = "ERROR_CODE";
    public static final int ERROR_CODE_IDX = 10;

    public static final String IS_META_REINDEX = "IS_META_REINDEX";
    public static final int IS_META_REINDEX_IDX = 11;

    public static final String CHANGE_ID = "CHANGE_ID";
    public static final int CHANGE_ID_IDX = 12;

}
