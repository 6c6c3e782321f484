/*
 * Names the LuceneUpgradeMultiChunkActiveAccountsDR table and its 15 columns, each with a position
 * counted from 1. Every name and position is identical in the MAIN holder, and the completed
 * holders repeat them and add a sixteenth column. The class keeps no state and cannot be
 * instantiated.
 */
package com.adventnet.zohosearch;

public final class LUCENEUPGRADEMULTICHUNKACTIVEACCOUNTSDR {
	private LUCENEUPGRADEMULTICHUNKACTIVEACCOUNTSDR()
	{
	}
	public static final String TABLE= "LuceneUpgradeMultiChunkActiveAccountsDR";

	public static final String SERVICE_NAME= "SERVICE_NAME";

	public static final int SERVICE_NAME_IDX= 1;

	public static final String STORE_NAME= "STORE_NAME";

	public static final int STORE_NAME_IDX= 2;

	/**
	 * SERVICE_NAME and STORE_NAME keep positions 1 and 2, as in the eligible tables, and CHUNK_ID
	 * follows at 3.
	 */
	public static final String CHUNK_ID= "CHUNK_ID";

	public static final int CHUNK_ID_IDX= 3;

	/**
	 * The three numbered replication columns take positions 4 to 6, and UPGRADED_REPLICATION
	 * follows at 7.
	 */
	public static final String REPLICATION_1= "REPLICATION_1";

	public static final int REPLICATION_1_IDX= 4;

	public static final String REPLICATION_2= "REPLICATION_2";

	public static final int REPLICATION_2_IDX= 5;

	public static final String REPLICATION_3= "REPLICATION_3";

	public static final int REPLICATION_3_IDX= 6;

	public static final String UPGRADED_REPLICATION= "UPGRADED_REPLICATION";

	public static final int UPGRADED_REPLICATION_IDX= 7;

	public static final String STATE= "STATE";

	public static final int STATE_IDX= 8;

	/**
	 * The single-chunk active table has no TEMP_PATH_ID, so its SNAPSHOT_ID is at 9 rather than
	 * the 10 used here.
	 */
	public static final String TEMP_PATH_ID= "TEMP_PATH_ID";

	public static final int TEMP_PATH_ID_IDX= 9;

	public static final String SNAPSHOT_ID= "SNAPSHOT_ID";

	public static final int SNAPSHOT_ID_IDX= 10;

	public static final String RETRY_COUNT= "RETRY_COUNT";

	public static final int RETRY_COUNT_IDX= 11;

	public static final String THREAD_COUNT= "THREAD_COUNT";

	public static final int THREAD_COUNT_IDX= 12;

	public static final String APPROX_DOC_COUNT= "APPROX_DOC_COUNT";

	public static final int APPROX_DOC_COUNT_IDX= 13;

	public static final String EXCEPTION_MESSAGE= "EXCEPTION_MESSAGE";

	public static final int EXCEPTION_MESSAGE_IDX= 14;

	/**
	 * EXCEPTION_TRACE is the last column at 15; in the single-chunk table the same name is at 14.
	 */
	public static final String EXCEPTION_TRACE= "EXCEPTION_TRACE";

	public static final int EXCEPTION_TRACE_IDX= 15;

}
