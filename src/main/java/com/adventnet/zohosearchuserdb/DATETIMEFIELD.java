package com.adventnet.zohosearchuserdb;

/**
 * Table used to store all the date time field database information.
 */
public final class DATETIMEFIELD
{
    /**
     * Constant holder only, never instantiated. Indices run from 1 to 5 in declaration order.
     * Unlike DECIMALFIELD and LONGFIELD, the third column here is FROMVALUE rather than VALUE, so
     * code shared across these tables cannot reuse one name for it.
     */
    private DATETIMEFIELD()
    {
    }

    /**
     * Table used to store all the date time field database information.
     */
    public static final String TABLE ="DateTimeField";

    /**
     * Id of the field value.
     */
    public static final String ID ="ID";
    /**
     * Column Index for ID
     */
    public static final int ID_IDX = 1;

    /**
     * Field id.
     */
    public static final String FIELDID ="FIELDID";

    /**
     * Column Index for FIELDID
     */
    public static final int FIELDID_IDX = 2;

    /**
     * From value of the field.
     */
    public static final String FROMVALUE ="FROMVALUE";

    /**
     * Column Index for FROMVALUE
     */
    public static final int FROMVALUE_IDX = 3;

    /**
     * To value of the field.
     */
    public static final String TOVALUE ="TOVALUE";

    /**
     * Column Index for TOVALUE
     */
    public static final int TOVALUE_IDX = 4;

    /**
     * Operator type value.
     */
    public static final String OPERATOR ="OPERATOR";

    /**
     * Column Index for OPERATOR
     */
    public static final int OPERATOR_IDX = 5;
}
