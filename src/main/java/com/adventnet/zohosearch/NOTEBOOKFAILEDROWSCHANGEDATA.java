/*
 * Names the NotebookFailedRowsChangeData table and its three columns, each paired with a 1-based
 * position constant.
 */
package com.adventnet.zohosearch;

public final class NOTEBOOKFAILEDROWSCHANGEDATA {

	private NOTEBOOKFAILEDROWSCHANGEDATA() {
	}

	public static final String TABLE = "NotebookFailedRowsChangeData";
	public static final String CHANGE_ID = "CHANGE_ID";
	/**
	 * CHANGE_ID is position 1 here, the same as in NOTEBOOKFAILEDROWS.
	 */
	public static final int CHANGE_ID_IDX = 1;

	public static final String CHANGE_DATA = "CHANGE_DATA";
	public static final int CHANGE_DATA_IDX = 2;

	public static final String CHANGE_DATA_MODIFIED = "CHANGE_DATA_MODIFIED";
	public static final int CHANGE_DATA_MODIFIED_IDX = 3;

}
