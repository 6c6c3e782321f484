/*
 * Names the FilterMapping table and five columns, each paired with its position from 1 to 5 in
 * declaration order.
 */
package com.adventnet.connector;

public final class FILTERMAPPING
{
	private FILTERMAPPING(){}
	public static final String TABLE = "FilterMapping";

	public static final String FILTER_ID = "FILTER_ID";
	public static final int FILTER_ID_IDX = 1;
	public static final String CUSTOM_ANALYZER_ID = "CUSTOM_ANALYZER_ID";
	public static final int CUSTOM_ANALYZER_ID_IDX = 2;
	/**
	 * FILTER_ENUM at 3 shares its position with TOKENIZER_ENUM in CUSTOMANALYZERMAPPING.
	 */
	public static final String FILTER_ENUM = "FILTER_ENUM";
	public static final int FILTER_ENUM_IDX = 3;
	public static final String TYPE = "TYPE";
	public static final int TYPE_IDX = 4;
	public static final String ORDER = "ORDER";
	public static final int ORDER_IDX = 5;

}
