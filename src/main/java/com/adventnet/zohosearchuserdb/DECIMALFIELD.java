package com.adventnet.zohosearchuserdb;

/**
 * Stores the data related to field having decimal data type.
 */
public final class DECIMALFIELD
{
    /**
     * Constant holder only, never instantiated. Indices run from ID_IDX = 1 to OPERATOR_IDX = 5 in
     * declaration order. The column names and positions match LONGFIELD exactly, so code that
     * treats the two alike depends on both staying in step.
     */
    private DECIMALFIELD()
    {
    }

    /**
     * Stores the data related to field having decimal data type.
     */
    public static final String TABLE ="DecimalField";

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
     * Value of the field.
     */
    public static final String VALUE ="VALUE";

    /**
     * Column Index for VALUE
     */
    public static final int VALUE_IDX = 3;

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
