/*
 * Holds the table name "BlockTransferRecords" and, for each of its twelve columns, a name constant
 * paired with an int index; nothing is built or computed, and callers only read the static fields.
 */
package com.adventnet.zohosearch;

public  final class BLOCKTRANSFERRECORDS
{
    /**
     * Private, so the class is never instantiated and serves only as a holder of constants.
     */
    private BLOCKTRANSFERRECORDS()
    {
    }
    public static final String TABLE = "BlockTransferRecords";

    /**
     * Indices count from 1 in declaration order, so each *_IDX equals the column's position;
     * inserting a column in the middle means renumbering every later index.
     */
    public static final String ID = "ID";
    public static final int ID_IDX = 1;
    public static final String SERVICE_NAME = "SERVICE_NAME";
    public static final int SERVICE_NAME_IDX = 2;
    public static final String BLOCK = "BLOCK";
    public static final int BLOCK_IDX = 3;
    public static final String STORE_NAME = "STORE_NAME";
    public static final int STORE_NAME_IDX = 4;
    public static final String SOURCE = "SOURCE";
    public static final int SOURCE_IDX = 5;
    public static final String TARGET = "TARGET";
    public static final int TARGET_IDX = 6;
    public static final String SIZE = "SIZE";
    public static final int SIZE_IDX = 7;
    public static final String DATE = "DATE";
    public static final int DATE_IDX = 8;
    public static final String STATUS = "STATUS";
    public static final int STATUS_IDX = 9;
    public static final String IS_MAIN = "IS_MAIN";
    public static final int IS_MAIN_IDX = 10;
    public static final String FINISHED_TIME = "FINISHED_TIME";
    public static final int FINISHED_TIME_IDX = 11;
    public static final String PROCESSED_TIME = "PROCESSED_TIME";
    public static final int PROCESSED_TIME_IDX = 12;
}
