/*
 * Names the IndexStatisticsInfo table and its three columns, DATE, SERVICE_NAME and INDEX_COUNT,
 * at 1-based positions 1 to 3.
 */
package com.adventnet.zohosearch;

public final class INDEXSTATISTICSINFO
{
	private INDEXSTATISTICSINFO() {}

	public static final String TABLE = "IndexStatisticsInfo";

	public static final String DATE = "DATE";

	public static final int DATE_IDX = 1;

	public static final String SERVICE_NAME = "SERVICE_NAME";

	public static final int SERVICE_NAME_IDX = 2;

	public static final String INDEX_COUNT = "INDEX_COUNT";

	public static final int INDEX_COUNT_IDX = 3;

}
