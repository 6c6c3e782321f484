package com.adventnet.zohosearchuserdb;

/**
 *This table maintains the information about shared url by the user for particular dashboard
 */
public final class DASHBOARDLINKSHAREINFO
{
    /**
     * Constant holder only; it cannot be instantiated. Its four indices run from ID_IDX = 1 to
     * DIGEST_IDX = 4 in declaration order, so adding a column before DIGEST shifts its index.
     */
    private DASHBOARDLINKSHAREINFO()
    {
    }

    /**
     * This table maintains the information about shared url by the user for particular dashboard
     */
    public static final String TABLE ="DashboardLinkShareInfo";

    /**
     * ID serves as PK of the relation
     */
    public static final String ID ="ID";
    /**
     * Column Index for ID
     */
    public static final int ID_IDX = 1;

    /**
     * entityId is the Primary Key of dashboard for which url is created
     */
    public static final String ENTITY_ID ="ENTITY_ID";

    /**
     * Column Index for ENTITY_ID
     */
    public static final int ENTITY_ID_IDX = 2;

    /**
     * isLinkShared gives the information if url is disabled by user or not
     */
    public static final String IS_LINK_SHARED ="IS_LINK_SHARED";

    /**
     * Column Index for IS_LINK_SHARED
     */
    public static final int IS_LINK_SHARED_IDX = 3;

    /**
     * digest stores hash of dashboardId
     */
    public static final String DIGEST ="DIGEST";

    /**
     * Column Index for DIGEST
     */
    public static final int DIGEST_IDX = 4;
}
