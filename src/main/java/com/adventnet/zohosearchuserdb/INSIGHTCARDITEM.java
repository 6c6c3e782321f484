package com.adventnet.zohosearchuserdb;

/**
 * Table used to store all the insight card item details.
 */
public final class INSIGHTCARDITEM
{
    /**
     * Constant holder only, never instantiated. Indices run from 1 to 5 in declaration order.
     * ORDER is an SQL reserved word, so any hand-written SQL naming this column has to quote it.
     */
    private INSIGHTCARDITEM()
    {
    }

    /**
     * Table used to store all the insight card item details.
     */
    public static final String TABLE ="InsightCardItem";

    /**
     * Insight card item id value.
     */
    public static final String INSIGHT_CARD_ITEM_ID ="INSIGHT_CARD_ITEM_ID";
    /**
     * Column Index for INSIGHT_CARD_ITEM_ID
     */
    public static final int INSIGHT_CARD_ITEM_ID_IDX = 1;

    /**
     * Insight card id value.
     */
    public static final String INSIGHT_CARD_ID ="INSIGHT_CARD_ID";

    /**
     * Column Index for INSIGHT_CARD_ID
     */
    public static final int INSIGHT_CARD_ID_IDX = 2;

    /**
     * Card id value.
     */
    public static final String CARD_ID ="CARD_ID";

    /**
     * Column Index for CARD_ID
     */
    public static final int CARD_ID_IDX = 3;

    /**
     * Card type value.
     */
    public static final String CARD_TYPE ="CARD_TYPE";

    /**
     * Column Index for CARD_TYPE
     */
    public static final int CARD_TYPE_IDX = 4;

    /**
     * Reserved keyword value.
     */
    public static final String ORDER ="ORDER";

    /**
     * Column Index for ORDER
     */
    public static final int ORDER_IDX = 5;
}
