package com.adventnet.zohosearchuserdb;

/**
 * Table used to store all embed card configurations.
 */
public final class EMBEDCARDCONFIG
{
    /**
     * Constant holder only, never instantiated. Indices run from 1 to 4 in declaration order, with
     * the same names and positions PREVIEWCARDCONFIG uses. Code handling both tables relies on
     * them staying in step.
     */
    private EMBEDCARDCONFIG()
    {
    }

    /**
     * Table used to store all embed card configurations.
     */
    public static final String TABLE ="EmbedCardConfig";

    /**
     * Field id value.
     */
    public static final String FIELDID ="FIELDID";
    /**
     * Column Index for FIELDID
     */
    public static final int FIELDID_IDX = 1;

    /**
     * Card id value.
     */
    public static final String CARD_ID ="CARD_ID";

    /**
     * Column Index for CARD_ID
     */
    public static final int CARD_ID_IDX = 2;

    /**
     * The name of the field.
     */
    public static final String FIELD_NAME ="FIELD_NAME";

    /**
     * Column Index for FIELD_NAME
     */
    public static final int FIELD_NAME_IDX = 3;

    /**
     * The value of the field.
     */
    public static final String FIELD_VALUE ="FIELD_VALUE";

    /**
     * Column Index for FIELD_VALUE
     */
    public static final int FIELD_VALUE_IDX = 4;
}
