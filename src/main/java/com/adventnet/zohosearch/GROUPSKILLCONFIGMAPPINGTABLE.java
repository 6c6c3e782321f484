/*
 * Holds the GroupSkillConfigMappingTable table name and five column names, numbered 1 to 5 in
 * declaration order.
 */
package com.adventnet.zohosearch;

public final class GROUPSKILLCONFIGMAPPINGTABLE
{
    private GROUPSKILLCONFIGMAPPINGTABLE()
    {
    }

    public static final String TABLE = "GroupSkillConfigMappingTable";

    public static final String GROUP_MAPPING_ID = "GROUP_MAPPING_ID";
    public static final int GROUP_MAPPING_ID_IDX = 1;
    /**
     * GROUP_ID is 2 here but 1 in GroupSkillConfigMapping, because GROUP_MAPPING_ID takes position
     * 1. MAJOR_VERSION_NUMBER and SKILL_CONFIG_ID likewise sit later, at 4 and 5 instead of 3 and
     * 4.
     */
    public static final String GROUP_ID = "GROUP_ID";
    public static final int GROUP_ID_IDX = 2;
    public static final String BOT_CONFIG_MAPPING_ID= "BOT_CONFIG_MAPPING_ID";
    public static final int BOT_CONFIG_MAPPING_ID_IDX = 3;
    public static final String MAJOR_VERSION_NUMBER= "MAJOR_VERSION_NUMBER";
    public static final int MAJOR_VERSION_NUMBER_IDX = 4;
    public static final String SKILL_CONFIG_ID = "SKILL_CONFIG_ID";
    public static final int SKILL_CONFIG_ID_IDX = 5;

}
