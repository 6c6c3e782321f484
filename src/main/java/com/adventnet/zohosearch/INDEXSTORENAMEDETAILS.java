/*
 * Names the IndexStoreNameDetails table and its two columns, STORE_NAME at position 1 and
 * SERVICE_NAME at 2.
 */
package com.adventnet.zohosearch;

public final class INDEXSTORENAMEDETAILS
{
	private INDEXSTORENAMEDETAILS() {}

	public static final String TABLE = "IndexStoreNameDetails";

	public static final String STORE_NAME = "STORE_NAME";

	public static final int STORE_NAME_IDX = 1;

	public static final String SERVICE_NAME = "SERVICE_NAME";

	public static final int SERVICE_NAME_IDX = 2;

}
