/*
 * Names the table LSChangeCollector and its thirty-one columns, each paired with a position from 1
 * to 31 in declaration order. Unlike the Iot and Kural change collectors, it has no CHANGE_DATA
 * column. Instead it lists many individual columns, such as EMAIL, PHONE and TITLE, along with the
 * flags DOC_CHANGE, TAG_CHANGE and META_CHANGE. It keeps FAIL_PROCESSED and RECEIVED_TIME but
 * places them last, at 30 and 31. The positions have no gaps, so inserting a column anywhere but
 * the end would shift every later index.
 */
package com.adventnet.zohosearch;

public final class LSCHANGECOLLECTOR {
    private LSCHANGECOLLECTOR() {}
    public static final String TABLE = "LSChangeCollector";

    public static final String ID = "ID";
    public static final int ID_IDX = 1;

    public static final String CHANGE_TIME = "CHANGE_TIME";
    public static final int CHANGE_TIME_IDX = 2;

    /**
     * This column is SOID, not ZSOID as in the Iot and Kural collectors. Since each constant's
     * string equals its identifier, a lookup by name must use "SOID".
     */
    public static final String SOID = "SOID";
    public static final int SOID_IDX = 3;

    public static final String DOCID = "DOCID";
    public static final int DOCID_IDX = 4;

    public static final String EMAIL = "EMAIL";
    public static final int EMAIL_IDX = 5;

    public static final String PHONE = "PHONE";
    public static final int PHONE_IDX = 6;

    public static final String TITLE = "TITLE";
    public static final int TITLE_IDX = 7;

    public static final String EMBEDNAME = "EMBEDNAME";
    public static final int EMBEDNAME_IDX = 8;

    public static final String EMBEDID = "EMBEDID";
    public static final int EMBEDID_IDX = 9;

    public static final String OWNERNAME = "OWNERNAME";
    public static final int OWNERNAME_IDX = 10;

    public static final String OWNERID = "OWNERID";
    public static final int OWNERID_IDX = 11;

    public static final String PARTICIPANTS = "PARTICIPANTS";
    public static final int PARTICIPANTS_IDX = 12;

    public static final String CATEGORYID = "CATEGORYID";
    public static final int CATEGORYID_IDX = 13;

    public static final String CATEGORY = "CATEGORY";
    public static final int CATEGORY_IDX = 14;

    public static final String DEPARTMENTNAME = "DEPARTMENTNAME";
    public static final int DEPARTMENTNAME_IDX = 15;

    public static final String DEPARTMENTID = "DEPARTMENTID";
    public static final int DEPARTMENTID_IDX = 16;

    public static final String STATUS = "STATUS";
    public static final int STATUS_IDX = 17;

    public static final String QUESTION = "QUESTION";
    public static final int QUESTION_IDX = 18;

    /**
     * TIME at 19 is a column of its own, separate from CHANGE_TIME at 2 and RECEIVED_TIME at 31.
     */
    public static final String TIME = "TIME";
    public static final int TIME_IDX = 19;

    public static final String VISITORINFO = "VISITORINFO";
    public static final int VISITORINFO_IDX = 20;

    public static final String ENTITYTYPE = "ENTITYTYPE";
    public static final int ENTITYTYPE_IDX = 21;

    public static final String CHID = "CHID";
    public static final int CHID_IDX = 22;

    /**
     * DOC_CHANGE, TAG_CHANGE, META_CHANGE and DELETED occupy the consecutive positions 23 to 26.
     */
    public static final String DOC_CHANGE = "DOC_CHANGE";
    public static final int DOC_CHANGE_IDX = 23;

    public static final String TAG_CHANGE = "TAG_CHANGE";
    public static final int TAG_CHANGE_IDX = 24;

    public static final String META_CHANGE = "META_CHANGE";
    public static final int META_CHANGE_IDX = 25;

    public static final String DELETED = "DELETED";
    public static final int DELETED_IDX = 26;

    /**
     * T121T sits at 27, between DELETED and DOCTYPE. Its string value is "T121T", the same as its
     * identifier.
     */
    public static final String T121T = "T121T";
    public static final int T121T_IDX = 27;

    public static final String DOCTYPE = "DOCTYPE";
    public static final int DOCTYPE_IDX = 28;

    public static final String VISITID = "VISITID";
    public static final int VISITID_IDX = 29;

    public static final String FAIL_PROCESSED = "FAIL_PROCESSED";
    public static final int FAIL_PROCESSED_IDX = 30;

    public static final String RECEIVED_TIME = "RECEIVED_TIME";
    public static final int RECEIVED_TIME_IDX = 31;

}
