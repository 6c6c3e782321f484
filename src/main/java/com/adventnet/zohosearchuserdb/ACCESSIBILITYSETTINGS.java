package com.adventnet.zohosearchuserdb;

/**
 * Table used to store the accessibility settings of an entity.
 */
public final class ACCESSIBILITYSETTINGS
{
    /**
     * Constant holder only; the private constructor keeps it from being instantiated. Indices run
     * from 1 to 3 in declaration order.
     */
    private ACCESSIBILITYSETTINGS()
    {
    }

    /**
     * Name of the table these column constants belong to.
     */
    public static final String TABLE ="AccessibilitySettings";

    /**
     * Entity id value.
     */
    public static final String ENTITY_ID ="ENTITY_ID";
    /**
     * Column Index for ENTITY_ID
     */
    public static final int ENTITY_ID_IDX = 1;

    /**
     * settingsName value.
     */
    public static final String SETTINGS_NAME ="SETTINGS_NAME";

    /**
     * Column Index for SETTINGS_NAME
     */
    public static final int SETTINGS_NAME_IDX = 2;

    /**
     * settingsValue.
     */
    public static final String SETTINGS_VALUE ="SETTINGS_VALUE";

    /**
     * Column Index for SETTINGS_VALUE
     */
    public static final int SETTINGS_VALUE_IDX = 3;
}
