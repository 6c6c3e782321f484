/*
 * Names the AskZiaBotConfig table and its four columns as string constants, each matched by an
 * index from 1 to 4 in declaration order.
 */
package com.adventnet.zohosearch;

public final class ASKZIABOTCONFIG {
	private ASKZIABOTCONFIG() {

	}

	public static final String TABLE = "AskZiaBotConfig"; // NO I18N
	public static final String BOT_CONFIG_MAPPING_ID = "BOT_CONFIG_MAPPING_ID"; // NO I18N
	public static final int BOT_CONFIG_MAPPING_ID_IDX = 1;
	public static final String AGENT_ID = "AGENT_ID"; // NO I18N
	public static final int AGENT_ID_IDX = 2;
	/**
	 * SKILL_ID also appears in ATTRIBUTES, there at index 4 rather than 3.
	 */
	public static final String SKILL_ID = "SKILL_ID"; // NO I18N
	public static final int SKILL_ID_IDX = 3;
	public static final String IS_DEFAULT_SKILL = "IS_DEFAULT_SKILL"; // NO I18N
	public static final int IS_DEFAULT_SKILL_IDX = 4;
}
