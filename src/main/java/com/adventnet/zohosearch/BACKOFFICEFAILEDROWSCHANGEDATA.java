/*
 * Names the BackofficeFailedRowsChangeData table and its three columns, each with an index from 1
 * to 3 in declaration order.
 */
package com.adventnet.zohosearch;

public final class BACKOFFICEFAILEDROWSCHANGEDATA {
	private BACKOFFICEFAILEDROWSCHANGEDATA() {

	}

	public static final String TABLE = "BackofficeFailedRowsChangeData"; // No I18N
	public static final String CHANGE_ID = "CHANGE_ID"; // No I18N
	public static final int CHANGE_ID_IDX = 1;
	/**
	 * CHANGE_DATA is index 2 here but 7 in BACKOFFICECHANGECOLLECTOR.
	 */
	public static final String CHANGE_DATA = "CHANGE_DATA"; // No I18N
	public static final int CHANGE_DATA_IDX = 2;
	public static final String CHANGE_DATA_MODIFIED = "CHANGE_DATA_MODIFIED"; // No I18N
	public static final int CHANGE_DATA_MODIFIED_IDX = 3;
}
