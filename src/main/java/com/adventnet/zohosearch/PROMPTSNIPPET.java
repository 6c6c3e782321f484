/*
 * Holds the table name PromptSnippet and six columns with indices 1 to 6. They cover the snippet's
 * id, name, description and type, its text in PROMPT_SNIPPET and VERSION_NUMBER.
 */
package com.adventnet.zohosearch;

public final class PROMPTSNIPPET
{
	private PROMPTSNIPPET(){}
	public static final String TABLE="PromptSnippet";
	public static final String PROMPT_SNIPPET_ID="PROMPT_SNIPPET_ID";
	public static final int PROMPT_SNIPPET_ID_IDX=1;
	public static final String PROMPT_SNIPPET_NAME="PROMPT_SNIPPET_NAME";
	public static final int PROMPT_SNIPPET_NAME_IDX=2;
	public static final String PROMPT_SNIPPET_DESCRIPTION="PROMPT_SNIPPET_DESCRIPTION";
	public static final int PROMPT_SNIPPET_DESCRIPTION_IDX=3;
	public static final String PROMPT_SNIPPET_TYPE="PROMPT_SNIPPET_TYPE";
	public static final int PROMPT_SNIPPET_TYPE_IDX=4;
	public static final String PROMPT_SNIPPET="PROMPT_SNIPPET";
	public static final int PROMPT_SNIPPET_IDX=5;
	/**
	 * This version column is named VERSION_NUMBER, while PROMPTCONFIGURATIONTABLE names its
	 * version column VERSION_ID.
	 */
	public static final String VERSION_NUMBER="VERSION_NUMBER";
	public static final int VERSION_NUMBER_IDX=6;
}
