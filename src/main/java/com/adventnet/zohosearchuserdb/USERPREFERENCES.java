package com.adventnet.zohosearchuserdb;

/**
 *  Table used to maintain user preferences
 */
public final class USERPREFERENCES
{
    /**
     * Constant holder only, never instantiated. Indices run from 1 to 3 in declaration order.
     * SETTINGS_NAME and SETTINGS_VALUE use the same names and positions as in
     * ACCESSIBILITYSETTINGS.
     */
    private USERPREFERENCES()
    {
    }

    /**
     *  Table used to maintain user preferences
     */
    public static final String TABLE ="UserPreferences";

    /**
     * Primary key value.
     */
    public static final String USER_PREFERENCES_ID ="USER_PREFERENCES_ID";
    /**
     * Column Index for USER_PREFERENCES_ID
     */
    public static final int USER_PREFERENCES_ID_IDX = 1;

    /**
     * Name of the preferences value.
     */
    public static final String SETTINGS_NAME ="SETTINGS_NAME";

    /**
     * Column Index for SETTINGS_NAME
     */
    public static final int SETTINGS_NAME_IDX = 2;

    /**
     * Value of the preferences.
     */
    public static final String SETTINGS_VALUE ="SETTINGS_VALUE";

    /**
     * Column Index for SETTINGS_VALUE
     */
    public static final int SETTINGS_VALUE_IDX = 3;
}
