package com.adventnet.zohosearchuserdb;

/**
 * Table used to store card configurations.
 */
public final class CARDCONFIG
{
    /**
     * Constant holder only; it cannot be instantiated or subclassed. Indices run from FIELDID_IDX
     * = 1 to FIELDTYPE_IDX = 7 in declaration order, so inserting a column shifts every later
     * index. Callers copy these compile-time values in and need recompiling after a change.
     */
    private CARDCONFIG()
    {
    }

    /**
     * Table used to store card configurations.
     */
    public static final String TABLE ="CardConfig";

    /**
     * Field id value.
     */
    public static final String FIELDID ="FIELDID";
    /**
     * Column Index for FIELDID
     */
    public static final int FIELDID_IDX = 1;

    /**
     * C id value.
     */
    public static final String CID ="CID";

    /**
     * Column Index for CID
     */
    public static final int CID_IDX = 2;

    /**
     * Name value.
     */
    public static final String NAME ="NAME";

    /**
     * Column Index for NAME
     */
    public static final int NAME_IDX = 3;

    /**
     * Type value.
     */
    public static final String TYPE ="TYPE";

    /**
     * Column Index for TYPE
     */
    public static final int TYPE_IDX = 4;

    /**
     * Field operator value.
     */
    public static final String FIELDOPERATOR ="FIELDOPERATOR";

    /**
     * Column Index for FIELDOPERATOR
     */
    public static final int FIELDOPERATOR_IDX = 5;

    /**
     * Query order value.
     */
    public static final String QUERYORDER ="QUERYORDER";

    /**
     * Column Index for QUERYORDER
     */
    public static final int QUERYORDER_IDX = 6;

    /**
     * Field type value.
     */
    public static final String FIELDTYPE ="FIELDTYPE";

    /**
     * Column Index for FIELDTYPE
     */
    public static final int FIELDTYPE_IDX = 7;
}
