package com.adventnet.zohosearchuserdb;

/**
 * Table used to store all the cards of the dashboard.
 */
public final class DASHBOARDITEM
{
    /**
     * Holds only the table and column names for dashboard items and is never instantiated. Indices
     * start at 1 and follow declaration order without gaps, from DASHBOARDITEM_ID_IDX = 1 to
     * DESCRIPTION_IDX = 11, so a new column in the middle means renumbering everything after it.
     * DASHBOARD_ID shares its name with the first column of DASHBOARD, and DASHBOARDITEM_ID
     * appears again in SYSTEMCARD. TYPE and DASHBOARD_CARD_TYPE are separate columns at positions
     * 8 and 9 and are not interchangeable.
     */
    private DASHBOARDITEM()
    {
    }

    /**
     * Table used to store all the cards of the dashboard.
     */
    public static final String TABLE ="DashboardItem";

    /**
     * Dashboard item id value.
     */
    public static final String DASHBOARDITEM_ID ="DASHBOARDITEM_ID";
    /**
     * Column Index for DASHBOARDITEM_ID
     */
    public static final int DASHBOARDITEM_ID_IDX = 1;

    /**
     * Dashboard id of the item which identifies for which dashboard item belongs to.
     */
    public static final String DASHBOARD_ID ="DASHBOARD_ID";

    /**
     * Column Index for DASHBOARD_ID
     */
    public static final int DASHBOARD_ID_IDX = 2;

    /**
     * View id of the item gives which view like search , insights ,processed view is linked to the card.
     */
    public static final String VIEW_ID ="VIEW_ID";

    /**
     * Column Index for VIEW_ID
     */
    public static final int VIEW_ID_IDX = 3;

    /**
     * X position is of the card in the dashboard to decide the order of the card.
     */
    public static final String XPOS ="XPOS";

    /**
     * Column Index for XPOS
     */
    public static final int XPOS_IDX = 4;

    /**
     * Y position is of the card in the dashboard to decide the order of the card.
     */
    public static final String YPOS ="YPOS";

    /**
     * Column Index for YPOS
     */
    public static final int YPOS_IDX = 5;

    /**
     * Width of the card is to decide the size of the card.
     */
    public static final String WIDTH ="WIDTH";

    /**
     * Column Index for WIDTH
     */
    public static final int WIDTH_IDX = 6;

    /**
     * Height of the card is to decide the size of the card.
     */
    public static final String HEIGHT ="HEIGHT";

    /**
     * Column Index for HEIGHT
     */
    public static final int HEIGHT_IDX = 7;

    /**
     * Type of card to decide how its extended to display different outputs.
     */
    public static final String TYPE ="TYPE";

    /**
     * Column Index for TYPE
     */
    public static final int TYPE_IDX = 8;

    /**
     * Card type to identify which type of card.
     */
    public static final String DASHBOARD_CARD_TYPE ="DASHBOARD_CARD_TYPE";

    /**
     * Column Index for DASHBOARD_CARD_TYPE
     */
    public static final int DASHBOARD_CARD_TYPE_IDX = 9;

    /**
     * Name of the card.
     */
    public static final String NAME ="NAME";

    /**
     * Column Index for NAME
     */
    public static final int NAME_IDX = 10;

    /**
     * Description like what is the importance of the card.
     */
    public static final String DESCRIPTION ="DESCRIPTION";

    /**
     * Column Index for DESCRIPTION
     */
    public static final int DESCRIPTION_IDX = 11;
}
