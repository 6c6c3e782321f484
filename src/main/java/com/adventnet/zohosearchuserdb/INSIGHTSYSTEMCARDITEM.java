package com.adventnet.zohosearchuserdb;

/**
 * Table used to store all the insight system card items.
 */
public final class INSIGHTSYSTEMCARDITEM
{
    /**
     * Constant holder only, never instantiated. Its two indices, 1 and 2, follow declaration
     * order. SYSTEM_CARD_ID is spelled differently from SYSTEMCARD_ID in SYSTEMCARD.
     */
    private INSIGHTSYSTEMCARDITEM()
    {
    }

    /**
     * Table used to store all the insight system card items.
     */
    public static final String TABLE ="InsightSystemCardItem";

    /**
     * Insight system card item id value.
     */
    public static final String INSIGHT_SYSTEM_CARD_ID ="INSIGHT_SYSTEM_CARD_ID";
    /**
     * Column Index for INSIGHT_SYSTEM_CARD_ID
     */
    public static final int INSIGHT_SYSTEM_CARD_ID_IDX = 1;

    /**
     * System card id value.
     */
    public static final String SYSTEM_CARD_ID ="SYSTEM_CARD_ID";

    /**
     * Column Index for SYSTEM_CARD_ID
     */
    public static final int SYSTEM_CARD_ID_IDX = 2;
}
