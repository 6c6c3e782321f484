/*
 * Holds one table's name and four column names, each with its position counted from 1 up to 4 for
 * the last.
 */
package com.adventnet.connector;

//---------------------------------------------------------------
//              TABLE  TokenizerConfig
//---------------------------------------------------------------


public final class TOKENIZERCONFIG
{
	private TOKENIZERCONFIG ()
	{
	}

	public static final String TABLE = "TokenizerConfig";

	public static final String TOKENIZER_CONFIG_ID	= "TOKENIZER_CONFIG_ID" ;
	public static final int TOKENIZER_CONFIG_ID_IDX	= 1 ;

	public static final String CUSTOM_ANALYZER_ID	= "CUSTOM_ANALYZER_ID" ;
	public static final int CUSTOM_ANALYZER_ID_IDX	= 2 ;

	/**
	 * The name and value columns sit at 3 and 4, directly after the two id columns.
	 */
	public static final String PARAM_NAME	= "PARAM_NAME" ;
	public static final int PARAM_NAME_IDX	= 3 ;

	public static final String PARAM_VALUE	= "PARAM_VALUE" ;
	public static final int PARAM_VALUE_IDX	= 4 ;

}
