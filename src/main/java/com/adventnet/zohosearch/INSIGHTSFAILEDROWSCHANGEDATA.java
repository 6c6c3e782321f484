package com.adventnet.zohosearch;

/**
 * Keyed by CHANGE_ID at position 1, the same column name and position used in InsightsFailedRows.
 */
public final class INSIGHTSFAILEDROWSCHANGEDATA
{
	private INSIGHTSFAILEDROWSCHANGEDATA() {}

	public static final String TABLE = "InsightsFailedRowsChangeData";

	public static final String CHANGE_ID = "CHANGE_ID";

	public static final int CHANGE_ID_IDX = 1;

	/**
	 * <p>Index change
	**/
	public static final String CHANGE_DATA = "CHANGE_DATA";

	public static final int CHANGE_DATA_IDX = 2;

	/**
	 * <p>Denotes if change data has been modified here or not
	**/
	public static final String CHANGE_DATA_MODIFIED = "CHANGE_DATA_MODIFIED";

	public static final int CHANGE_DATA_MODIFIED_IDX = 3;

}
