/*
 * Holds the table name PromptConfiguration and four columns with indices 1 to 4: a configuration
 * id, a snippet id, a skill configuration id and SNIPPET_ORDER.
 */
package com.adventnet.zohosearch;

public final class PROMPTCONFIGURATION
{
	private PROMPTCONFIGURATION(){}
	public static final String TABLE="PromptConfiguration";
	public static final String PROMPT_CONFIG_ID="PROMPT_CONFIG_ID";
	public static final int PROMPT_CONFIG_ID_IDX=1;
	/**
	 * PROMPT_SNIPPET_ID has index 2 here but index 1 in PROMPTSNIPPET.
	 */
	public static final String PROMPT_SNIPPET_ID="PROMPT_SNIPPET_ID";
	public static final int PROMPT_SNIPPET_ID_IDX=2;
	public static final String SKILL_CONFIG_ID="SKILL_CONFIG_ID";
	public static final int SKILL_CONFIG_ID_IDX=3;
	public static final String SNIPPET_ORDER="SNIPPET_ORDER";
	public static final int SNIPPET_ORDER_IDX=4;
}
