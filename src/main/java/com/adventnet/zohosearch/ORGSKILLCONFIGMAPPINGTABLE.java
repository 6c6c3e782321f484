/*
 * Names the OrgSkillConfigMappingTable table and its five columns, each paired with a 1-based
 * position from 1 to 5.
 */
package com.adventnet.zohosearch;

public final class ORGSKILLCONFIGMAPPINGTABLE {

	private ORGSKILLCONFIGMAPPINGTABLE() {
		// non-instantiable
	}

	public static final String TABLE = "OrgSkillConfigMappingTable";
	public static final String ORG_MAPPING_ID = "ORG_MAPPING_ID";
	/**
	 * ORG_MAPPING_ID takes position 1, so ORG_ID is at 2, MAJOR_VERSION_NUMBER at 4 and
	 * SKILL_CONFIG_ID at 5. Each of these is one above its index in ORGSKILLCONFIGMAPPING.
	 */
	public static final int ORG_MAPPING_ID_IDX = 1;

	public static final String ORG_ID = "ORG_ID";
	public static final int ORG_ID_IDX = 2;

	public static final String BOT_CONFIG_MAPPING_ID = "BOT_CONFIG_MAPPING_ID";
	public static final int BOT_CONFIG_MAPPING_ID_IDX = 3;

	public static final String MAJOR_VERSION_NUMBER = "MAJOR_VERSION_NUMBER";
	public static final int MAJOR_VERSION_NUMBER_IDX = 4;

	public static final String SKILL_CONFIG_ID = "SKILL_CONFIG_ID";
	public static final int SKILL_CONFIG_ID_IDX = 5;

}
