/*
 * Constants for the VaniFailedRows table: nine columns at _IDX positions 1 to 9. Positions 2 to 6
 * hold the same names in the same slots as VANICHANGECOLLECTOR, but the first column is CHANGE_ID
 * rather than ID, and there is no CHANGE_DATA.
 */
package com.adventnet.zohosearch;

public final class VANIFAILEDROWS
{
		private VANIFAILEDROWS(){}
	
		public static final String TABLE = "VaniFailedRows" ;
	
		public static final String CHANGE_ID= "CHANGE_ID";

		public static final int CHANGE_ID_IDX = 1;

		public static final String ZOID= "ZOID";

		public static final int ZOID_IDX = 2;

		public static final String ENTITY_ID= "ENTITY_ID";

		public static final int ENTITY_ID_IDX = 3;

		public static final String MODULE_ID= "MODULE_ID";

		public static final int MODULE_ID_IDX = 4;

		public static final String CHANGE_TYPE= "CHANGE_TYPE";

		public static final int CHANGE_TYPE_IDX = 5;

		public static final String FAIL_PROCESSED= "FAIL_PROCESSED";

		public static final int FAIL_PROCESSED_IDX = 6;

		/**
		 * FAILED_TIME takes slot 7, where the collector class has CHANGE_DATA.
		 */
		public static final String FAILED_TIME= "FAILED_TIME";

		public static final int FAILED_TIME_IDX = 7;

		public static final String ERROR_CODE= "ERROR_CODE";

		public static final int ERROR_CODE_IDX = 8;

		public static final String RETRY_COUNT= "RETRY_COUNT";

		public static final int RETRY_COUNT_IDX = 9;

	

}
