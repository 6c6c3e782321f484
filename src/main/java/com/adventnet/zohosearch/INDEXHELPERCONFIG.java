/*
 * Names the IndexHelperConfig table and its three columns, SERVICE_NAME, PROP_NAME and PROP_VAL,
 * at 1-based positions 1 to 3.
 */
package com.adventnet.zohosearch;

public final class INDEXHELPERCONFIG
{
	private INDEXHELPERCONFIG() {}

	public static final String TABLE = "IndexHelperConfig";

	public static final String SERVICE_NAME = "SERVICE_NAME";

	public static final int SERVICE_NAME_IDX = 1;

	public static final String PROP_NAME = "PROP_NAME";

	public static final int PROP_NAME_IDX = 2;

	public static final String PROP_VAL = "PROP_VAL";

	public static final int PROP_VAL_IDX = 3;

}
