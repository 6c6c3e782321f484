/*
 * Holds the DeltaIndexRetentionPolicy table name and its four column names, numbered 1 to 4.
 */
package com.adventnet.zohosearch;

/**
 * Column names and column indices of the DeltaIndexRetentionPolicy table.
 */
public final class DELTAINDEXRETENTIONPOLICY
{
	private DELTAINDEXRETENTIONPOLICY()
	{
	}
	public static final String TABLE                  = "DeltaIndexRetentionPolicy";
	public static final String STORE_NAME                     = "STORE_NAME";
	public static final int STORE_NAME_IDX                    = 1;
	public static final String DELTA_SERVICE_NAME             = "DELTA_SERVICE_NAME";
	public static final int DELTA_SERVICE_NAME_IDX            = 2;
	/**
	 * MODULE_ID is position 3 and POLICY_ID position 4; the first two columns repeat the
	 * STORE_NAME and DELTA_SERVICE_NAME positions of the cleanup tables.
	 */
	public static final String MODULE_ID                      = "MODULE_ID";
	public static final int MODULE_ID_IDX                     = 3;
	public static final String POLICY_ID                      = "POLICY_ID";
	public static final int POLICY_ID_IDX                     = 4;
}
