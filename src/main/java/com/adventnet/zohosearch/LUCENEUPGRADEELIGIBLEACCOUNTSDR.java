/*
 * Names the LuceneUpgradeEligibleAccountsDR table and its two columns: SERVICE_NAME at 1 and
 * STORE_NAME at 2.
 */
package com.adventnet.zohosearch;

public final class LUCENEUPGRADEELIGIBLEACCOUNTSDR {
	private LUCENEUPGRADEELIGIBLEACCOUNTSDR()
	{
	}
	public static final String TABLE= "LuceneUpgradeEligibleAccountsDR";

	public static final String SERVICE_NAME= "SERVICE_NAME";

	public static final int SERVICE_NAME_IDX= 1;

	public static final String STORE_NAME= "STORE_NAME";

	public static final int STORE_NAME_IDX= 2;

}
