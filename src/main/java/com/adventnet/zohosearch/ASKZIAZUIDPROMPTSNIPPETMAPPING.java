/*
 * Names the AskZiaZuidPromptSnippetMapping table and its four columns as string constants, each
 * paired with an index from 1 to 4 in declaration order.
 */
package com.adventnet.zohosearch;

public final class ASKZIAZUIDPROMPTSNIPPETMAPPING {
	/**
	 * Private, so the class is never instantiated.
	 */
	private ASKZIAZUIDPROMPTSNIPPETMAPPING() {
		
	}
	public static final String TABLE = "AskZiaZuidPromptSnippetMapping"; // NO I18N
	public static final String ZUID = "ZUID"; // NO I18N
	public static final int ZUID_IDX = 1;
	public static final String PROMPT_SNIPPET_ID = "PROMPT_SNIPPET_ID"; // NO I18N
	public static final int PROMPT_SNIPPET_ID_IDX = 2;
	public static final String IS_PUBLIC = "IS_PUBLIC"; // NO I18N
	public static final int IS_PUBLIC_IDX = 3;
	public static final String USER_VERSION_NUMBER = "USER_VERSION_NUMBER"; // NO I18N
	public static final int USER_VERSION_NUMBER_IDX = 4;
}
