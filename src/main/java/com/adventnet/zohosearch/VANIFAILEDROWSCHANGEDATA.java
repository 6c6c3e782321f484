/*
 * Constants for the VaniFailedRowsChangeData table: CHANGE_ID, CHANGE_DATA and
 * CHANGE_DATA_MODIFIED at positions 1 to 3. CHANGE_ID is also the first column of VANIFAILEDROWS.
 */
package com.adventnet.zohosearch;

public final class VANIFAILEDROWSCHANGEDATA
{
		private VANIFAILEDROWSCHANGEDATA(){}
	
		public static final String TABLE = "VaniFailedRowsChangeData" ;
	
		public static final String CHANGE_ID= "CHANGE_ID";

		public static final int CHANGE_ID_IDX = 1;

		public static final String CHANGE_DATA= "CHANGE_DATA";

		public static final int CHANGE_DATA_IDX = 2;

		public static final String CHANGE_DATA_MODIFIED= "CHANGE_DATA_MODIFIED";

		public static final int CHANGE_DATA_MODIFIED_IDX = 3;

	

}
