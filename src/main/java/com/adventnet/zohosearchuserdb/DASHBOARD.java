package com.adventnet.zohosearchuserdb;

/**
 * Table used to store the dashboard details.
 */
public final class DASHBOARD
{
    /**
     * Constant holder only, so the final class and private constructor keep it from being created
     * or extended. Indices follow declaration order from DASHBOARD_ID_IDX = 1 to ISDEFAULT_IDX =
     * 7, and inserting a column shifts every later index. DASHBOARD_ID reappears as a column of
     * DASHBOARDITEM.
     */
    private DASHBOARD()
    {
    }

    /**
     * Table used to store the dashboard details.
     */
    public static final String TABLE ="Dashboard";

    /**
     * Dashboard id value.
     */
    public static final String DASHBOARD_ID ="DASHBOARD_ID";
    /**
     * Column Index for DASHBOARD_ID
     */
    public static final int DASHBOARD_ID_IDX = 1;

    /**
     * Entity id value.
     */
    public static final String ENTITY_ID ="ENTITY_ID";

    /**
     * Column Index for ENTITY_ID
     */
    public static final int ENTITY_ID_IDX = 2;

    /**
     * Dashboard name value.
     */
    public static final String NAME ="NAME";

    /**
     * Column Index for NAME
     */
    public static final int NAME_IDX = 3;

    /**
     * The description value about dashboard.
     */
    public static final String DESCRIPTION ="DESCRIPTION";

    /**
     * Column Index for DESCRIPTION
     */
    public static final int DESCRIPTION_IDX = 4;

    /**
     * The date on which the data was created.
     */
    public static final String CREATEDTIME ="CREATEDTIME";

    /**
     * Column Index for CREATEDTIME
     */
    public static final int CREATEDTIME_IDX = 5;

    /**
     * The date on which the data was finally modified.
     */
    public static final String MODIFIEDTIME ="MODIFIEDTIME";

    /**
     * Column Index for MODIFIEDTIME
     */
    public static final int MODIFIEDTIME_IDX = 6;

    /**
     * A value for identifying a dashboard is default or not.
     */
    public static final String ISDEFAULT ="ISDEFAULT";

    /**
     * Column Index for ISDEFAULT
     */
    public static final int ISDEFAULT_IDX = 7;
}
