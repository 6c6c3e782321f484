/*
 * Names the IdxConfEnabledServiceModule table and its two columns, SERVICE_NAME at position 1 and
 * MODULE_ID at position 2.
 */
package com.adventnet.zohosearch;

public final class IDXCONFENABLEDSERVICEMODULE
{
	private IDXCONFENABLEDSERVICEMODULE() {}

	public static final String TABLE = "IdxConfEnabledServiceModule";

	public static final String SERVICE_NAME = "SERVICE_NAME";

	public static final int SERVICE_NAME_IDX = 1;

	public static final String MODULE_ID = "MODULE_ID";

	public static final int MODULE_ID_IDX = 2;

}
