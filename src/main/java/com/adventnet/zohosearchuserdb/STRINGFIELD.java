package com.adventnet.zohosearchuserdb;

/**
 * Table used to store all the information related to field having string data type.
 */
public final class STRINGFIELD
{
    /**
     * Constant holder only, never instantiated. Indices run from 1 to 4. With no TOVALUE column,
     * OPERATOR sits at 4 here rather than 5 as in DECIMALFIELD and LONGFIELD.
     */
    private STRINGFIELD()
    {
    }

    /**
     * Table used to store all the information related to field having string data type.
     */
    public static final String TABLE ="StringField";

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
     * Operator type value.
     */
    public static final String OPERATOR ="OPERATOR";

    /**
     * Column Index for OPERATOR
     */
    public static final int OPERATOR_IDX = 4;
}
