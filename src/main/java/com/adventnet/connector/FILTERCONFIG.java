/*
 * Names the FilterConfig table and four columns, each paired with its position from 1 to 4 in
 * declaration order.
 */
package com.adventnet.connector;

public final class FILTERCONFIG
{
	private FILTERCONFIG(){}
	public static final String TABLE = "FilterConfig";

	public static final String FILTER_CONFIG_ID = "FILTER_CONFIG_ID";
	public static final int FILTER_CONFIG_ID_IDX = 1;
	/**
	 * FILTER_ID is 2 here but 1 in FILTERMAPPING.
	 */
	public static final String FILTER_ID = "FILTER_ID";
	public static final int FILTER_ID_IDX = 2;
	public static final String PARAM_NAME = "PARAM_NAME";
	public static final int PARAM_NAME_IDX = 3;
	public static final String PARAM_VALUE = "PARAM_VALUE";
	public static final int PARAM_VALUE_IDX = 4;

}
