package com.adventnet.zohosearchuserdb;

/**
 * Table used to store insight card details.
 */
public final class INSIGHTCARD
{
    /**
     * Constant holder only, never instantiated. Indices run from INSIGHT_CARD_ID_IDX = 1 to
     * IS_SUMMARY_NEEDED_IDX = 6 in declaration order. The time columns here are CREATED_TIME and
     * MODIFIED_TIME, with underscores, unlike CREATEDTIME and MODIFIEDTIME in CARD and DASHBOARD.
     */
    private INSIGHTCARD()
    {
    }

    /**
     * Table used to store insight card details.
     */
    public static final String TABLE ="InsightCard";

    /**
     * Insight card id value.
     */
    public static final String INSIGHT_CARD_ID ="INSIGHT_CARD_ID";
    /**
     * Column Index for INSIGHT_CARD_ID
     */
    public static final int INSIGHT_CARD_ID_IDX = 1;

    /**
     * Name value.
     */
    public static final String NAME ="NAME";

    /**
     * Column Index for NAME
     */
    public static final int NAME_IDX = 2;

    /**
     * Description will give information about the card.
     */
    public static final String DESCRIPTION ="DESCRIPTION";

    /**
     * Column Index for DESCRIPTION
     */
    public static final int DESCRIPTION_IDX = 3;

    /**
     * The date on which the data was created.
     */
    public static final String CREATED_TIME ="CREATED_TIME";

    /**
     * Column Index for CREATED_TIME
     */
    public static final int CREATED_TIME_IDX = 4;

    /**
     * The date on which the data was finally modified.
     */
    public static final String MODIFIED_TIME ="MODIFIED_TIME";

    /**
     * Column Index for MODIFIED_TIME
     */
    public static final int MODIFIED_TIME_IDX = 5;

    /**
     * The boolean variable which tells whether to show the summary of card.
     */
    public static final String IS_SUMMARY_NEEDED ="IS_SUMMARY_NEEDED";

    /**
     * Column Index for IS_SUMMARY_NEEDED
     */
    public static final int IS_SUMMARY_NEEDED_IDX = 6;
}
