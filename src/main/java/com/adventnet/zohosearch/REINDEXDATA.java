/*
 * Names the ReIndexData table and its ten columns as name and 1-based position pairs. Its first
 * column is ZUID, not ID. The private constructor blocks instantiation.
 */
package com.adventnet.zohosearch;

public final class REINDEXDATA
{
    private REINDEXDATA()
    {
    }

    public static final String TABLE = "ReIndexData";

    public static final String ZUID = "ZUID";
    public static final int ZUID_IDX = 1;

    public static final String USER_NAME = "USER_NAME";
    public static final int USER_NAME_IDX = 2;

    /**
     * The four _STATUS columns at 3 to 6 and the four _ACCESSED columns at 7 to 10 follow the same
     * WRITER, SHEET, SHOW, EXPLORER order. Each _ACCESSED index is therefore its _STATUS index
     * plus 4, for example WRITER_STATUS_IDX 3 and WRITER_ACCESSED_IDX 7. Reordering one group
     * alone would break that offset.
     */
    public static final String WRITER_STATUS = "WRITER_STATUS";
    public static final int WRITER_STATUS_IDX = 3;

    public static final String SHEET_STATUS = "SHEET_STATUS";
    public static final int SHEET_STATUS_IDX = 4;

    public static final String SHOW_STATUS = "SHOW_STATUS";
    public static final int SHOW_STATUS_IDX = 5;

    public static final String EXPLORER_STATUS = "EXPLORER_STATUS";
    public static final int EXPLORER_STATUS_IDX = 6;

    public static final String WRITER_ACCESSED = "WRITER_ACCESSED";
    public static final int WRITER_ACCESSED_IDX = 7;

    public static final String SHEET_ACCESSED = "SHEET_ACCESSED";
    public static final int SHEET_ACCESSED_IDX = 8;

    public static final String SHOW_ACCESSED = "SHOW_ACCESSED";
    public static final int SHOW_ACCESSED_IDX = 9;

    public static final String EXPLORER_ACCESSED = "EXPLORER_ACCESSED";
    public static final int EXPLORER_ACCESSED_IDX = 10;

}
