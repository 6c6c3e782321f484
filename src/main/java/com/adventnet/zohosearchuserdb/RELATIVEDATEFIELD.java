package com.adventnet.zohosearchuserdb;

/**
 * Table used to store the database for date field.
 */
public final class RELATIVEDATEFIELD
{
    /**
     * Constant holder only, never instantiated. Indices run from 1 to 6 in declaration order.
     * TIMEUNIT and DATETYPE sit between VALUE and OPERATOR, so OPERATOR_IDX is 6 here but 5 in
     * DATETIMEFIELD, DECIMALFIELD and LONGFIELD.
     */
    private RELATIVEDATEFIELD()
    {
    }

    /**
     * Table used to store the database for date field.
     */
    public static final String TABLE ="RelativeDateField";

    /**
     * Id value.
     */
    public static final String ID ="ID";
    /**
     * Column Index for ID
     */
    public static final int ID_IDX = 1;

    /**
     * Field id value.
     */
    public static final String FIELDID ="FIELDID";

    /**
     * Column Index for FIELDID
     */
    public static final int FIELDID_IDX = 2;

    /**
     * Value of the field.
     */
    public static final String VALUE ="VALUE";

    /**
     * Column Index for VALUE
     */
    public static final int VALUE_IDX = 3;

    /**
     * Time unit value.
     */
    public static final String TIMEUNIT ="TIMEUNIT";

    /**
     * Column Index for TIMEUNIT
     */
    public static final int TIMEUNIT_IDX = 4;

    /**
     * Date type value.
     */
    public static final String DATETYPE ="DATETYPE";

    /**
     * Column Index for DATETYPE
     */
    public static final int DATETYPE_IDX = 5;

    /**
     * Operator type value.
     */
    public static final String OPERATOR ="OPERATOR";

    /**
     * Column Index for OPERATOR
     */
    public static final int OPERATOR_IDX = 6;
}
