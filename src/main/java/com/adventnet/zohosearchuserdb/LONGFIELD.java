package com.adventnet.zohosearchuserdb;

/**
 * Table stores all the fields of long type.
 */
public final class LONGFIELD
{
    /**
     * Constant holder only, never instantiated. Indices run from ID_IDX = 1 to OPERATOR_IDX = 5 in
     * declaration order, matching DECIMALFIELD column for column. Inserting a column shifts every
     * later index.
     */
    private LONGFIELD()
    {
    }

    /**
     * Table stores all the fields of long type.
     */
    public static final String TABLE ="LongField";

    /**
     * Id of the field value.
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
     * Long value.
     */
    public static final String VALUE ="VALUE";

    /**
     * Column Index for VALUE
     */
    public static final int VALUE_IDX = 3;

    /**
     * To value.
     */
    public static final String TOVALUE ="TOVALUE";

    /**
     * Column Index for TOVALUE
     */
    public static final int TOVALUE_IDX = 4;

    /**
     * Operator value.
     */
    public static final String OPERATOR ="OPERATOR";

    /**
     * Column Index for OPERATOR
     */
    public static final int OPERATOR_IDX = 5;
}
