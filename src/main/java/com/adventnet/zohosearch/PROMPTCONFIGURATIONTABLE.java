/*
 * Holds the table name PromptConfigurationTable and four columns with indices 1 to 4: PROMPT_KEY,
 * IS_DEFAULT, VERSION_ID and PROMPT. PROMPT_KEY comes first, at index 1.
 */
package com.adventnet.zohosearch;

public final class PROMPTCONFIGURATIONTABLE
{
	private PROMPTCONFIGURATIONTABLE(){}
	public static final String TABLE="PromptConfigurationTable";
	public static final String PROMPT_KEY="PROMPT_KEY";
	public static final int PROMPT_KEY_IDX=1;
	public static final String IS_DEFAULT="IS_DEFAULT";
	public static final int IS_DEFAULT_IDX=2;
	public static final String VERSION_ID="VERSION_ID";
	public static final int VERSION_ID_IDX=3;
	public static final String PROMPT="PROMPT";
	public static final int PROMPT_IDX=4;
}
