package com.adventnet.zohosearchuserdb;

/**
 * Table used to store all the cards with respects to its system.
 */
public final class SYSTEMCARD
{
    /**
     * Constant holder only, never instantiated. Indices run from 1 to 3 in declaration order.
     * DASHBOARDITEM_ID shares its name with the first column of DASHBOARDITEM.
     */
    private SYSTEMCARD()
    {
    }

    /**
     * Table used to store all the cards with respects to its system.
     */
    public static final String TABLE ="SystemCard";

    /**
     * System card id value.
     */
    public static final String SYSTEMCARD_ID ="SYSTEMCARD_ID";
    /**
     * Column Index for SYSTEMCARD_ID
     */
    public static final int SYSTEMCARD_ID_IDX = 1;

    /**
     * Dashboard item id value.
     */
    public static final String DASHBOARDITEM_ID ="DASHBOARDITEM_ID";

    /**
     * Column Index for DASHBOARDITEM_ID
     */
    public static final int DASHBOARDITEM_ID_IDX = 2;

    /**
     * Individual identifier of the card
     */
    public static final String IDENTIFIER ="IDENTIFIER";

    /**
     * Column Index for IDENTIFIER
     */
    public static final int IDENTIFIER_IDX = 3;
}
