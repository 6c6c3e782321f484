/*
 * Names the SGStateValues table and its two columns, PROP_NAME at index 1 and PROP_VAL at index 2.
 */
package com.adventnet.zohosearch;

public final class SGSTATEVALUES {
	private SGSTATEVALUES(){}
	public static final String TABLE = "SGStateValues";
	public static final String PROP_NAME = "PROP_NAME";
	public static final int PROP_NAME_IDX = 1;
	public static final String PROP_VAL = "PROP_VAL";
	public static final int PROP_VAL_IDX = 2;
}
