package com.adventnet.zohosearchuserdb;

/**
 * Table used to store all the card config with respects to its previews.
 */
public final class PREVIEWCARDCONFIG
{
    /**
     * Constant holder only, never instantiated. Indices run from 1 to 4 in declaration order and
     * mirror EMBEDCARDCONFIG, so a layout change in one leaves the two out of step.
     */
    private PREVIEWCARDCONFIG()
    {
    }

    /**
     * Table used to store all the card config with respects to its previews.
     */
    public static final String TABLE ="PreviewCardConfig";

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
     * Field name value.
     */
    public static final String FIELD_NAME ="FIELD_NAME";

    /**
     * Column Index for FIELD_NAME
     */
    public static final int FIELD_NAME_IDX = 3;

    /**
     * Field value.
     */
    public static final String FIELD_VALUE ="FIELD_VALUE";

    /**
     * Column Index for FIELD_VALUE
     */
    public static final int FIELD_VALUE_IDX = 4;
}
