/*
 * Names the OrgSkillConfigMapping table and its four columns, each paired with a 1-based position
 * constant.
 */
package com.adventnet.zohosearch;

public final class ORGSKILLCONFIGMAPPING {

	private ORGSKILLCONFIGMAPPING() {
		// non-instantiable
	}

	public static final String TABLE = "OrgSkillConfigMapping";
	public static final String ORG_ID = "ORG_ID";
	public static final int ORG_ID_IDX = 1;

	public static final String SKILL_ID = "SKILL_ID";
	public static final int SKILL_ID_IDX = 2;

	public static final String MAJOR_VERSION_NUMBER = "MAJOR_VERSION_NUMBER";
	public static final int MAJOR_VERSION_NUMBER_IDX = 3;

	public static final String SKILL_CONFIG_ID = "SKILL_CONFIG_ID";
	/**
	 * SKILL_CONFIG_ID is position 4 here. In ORGSKILLCONFIGMAPPINGTABLE the shared columns ORG_ID,
	 * MAJOR_VERSION_NUMBER and SKILL_CONFIG_ID each sit one position later.
	 */
	public static final int SKILL_CONFIG_ID_IDX = 4;

}
