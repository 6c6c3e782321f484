/*
 * Gives the GroupSkillConfigMapping table name and four column names with 1-based _IDX positions:
 * GROUP_ID 1, SKILL_ID 2, MAJOR_VERSION_NUMBER 3 and SKILL_CONFIG_ID 4. The private constructor
 * means no instance is ever made.
 */
package com.adventnet.zohosearch;

public final class GROUPSKILLCONFIGMAPPING
{
    private GROUPSKILLCONFIGMAPPING()
    {
    }

    public static final String TABLE = "GroupSkillConfigMapping";

    public static final String GROUP_ID = "GROUP_ID";
    public static final int GROUP_ID_IDX = 1;
    public static final String SKILL_ID= "SKILL_ID";
    public static final int SKILL_ID_IDX = 2;
    public static final String MAJOR_VERSION_NUMBER= "MAJOR_VERSION_NUMBER";
    public static final int MAJOR_VERSION_NUMBER_IDX = 3;
    public static final String SKILL_CONFIG_ID = "SKILL_CONFIG_ID";
    public static final int SKILL_CONFIG_ID_IDX = 4;

}
