/*
 * Names the CustomAnalyzerMapping table and three columns, each paired with its position from 1 to
 * 3.
 */
package com.adventnet.connector;

public final class CUSTOMANALYZERMAPPING
{
	private CUSTOMANALYZERMAPPING(){}
	public static final String TABLE = "CustomAnalyzerMapping";

	/**
	 * CUSTOM_ANALYZER_ID is 1 here, 2 in FILTERMAPPING and 9 in FIELDCONFIGTABLE.
	 */
	public static final String CUSTOM_ANALYZER_ID = "CUSTOM_ANALYZER_ID";
	public static final int CUSTOM_ANALYZER_ID_IDX = 1;
	public static final String CUSTOM_ANALYZER_NAME = "CUSTOM_ANALYZER_NAME";
	public static final int CUSTOM_ANALYZER_NAME_IDX = 2;
	public static final String TOKENIZER_ENUM = "TOKENIZER_ENUM";
	public static final int TOKENIZER_ENUM_IDX = 3;

}
