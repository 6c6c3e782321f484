/*
 * Names the LuceneUpgradeScheduledAccounts table and its five columns, each with a position
 * counted from 1. It has no DR or MAIN pair.
 */
package com.adventnet.zohosearch;

public final class LUCENEUPGRADESCHEDULEDACCOUNTS {
	private LUCENEUPGRADESCHEDULEDACCOUNTS()
	{
	}
	public static final String TABLE= "LuceneUpgradeScheduledAccounts";

	public static final String SERVICE_NAME= "SERVICE_NAME";

	public static final int SERVICE_NAME_IDX= 1;

	public static final String STORE_NAME= "STORE_NAME";

	public static final int STORE_NAME_IDX= 2;

	/**
	 * IS_VECTOR_UPGRADE at 3 and IS_FULL_REINDEX_STARTED at 4 push ADDED_TIME to 5, while the
	 * upgraded-accounts tables keep ADDED_TIME at 4.
	 */
	public static final String IS_VECTOR_UPGRADE= "IS_VECTOR_UPGRADE";

	public static final int IS_VECTOR_UPGRADE_IDX= 3;

	public static final String IS_FULL_REINDEX_STARTED= "IS_FULL_REINDEX_STARTED";

	public static final int IS_FULL_REINDEX_STARTED_IDX= 4;

	public static final String ADDED_TIME= "ADDED_TIME";

	public static final int ADDED_TIME_IDX= 5;

}
