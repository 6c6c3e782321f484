/*
 * Names the LuceneUpgradedAccountsDR table and its four columns at positions 1 to 4. The names and
 * positions match LUCENEUPGRADEDACCOUNTSMAIN exactly; only TABLE differs.
 */
package com.adventnet.zohosearch;

public final class LUCENEUPGRADEDACCOUNTSDR {
	private LUCENEUPGRADEDACCOUNTSDR()
	{
	}
	public static final String TABLE= "LuceneUpgradedAccountsDR";

	public static final String SERVICE_NAME= "SERVICE_NAME";

	public static final int SERVICE_NAME_IDX= 1;

	public static final String STORE_NAME= "STORE_NAME";

	public static final int STORE_NAME_IDX= 2;

	public static final String IS_VECTOR_ENABLED= "IS_VECTOR_ENABLED";

	public static final int IS_VECTOR_ENABLED_IDX= 3;

	public static final String ADDED_TIME= "ADDED_TIME";

	public static final int ADDED_TIME_IDX= 4;

}
