/*
 * Constants for the WebsiteFailedRows table: twelve columns at _IDX positions 1 to 12. Positions 2
 * to 7 match WEBSITECHANGECOLLECTOR, while the first column is CHANGE_ID instead of ID and
 * CHANGE_DATA is absent.
 */
package com.adventnet.zohosearch;

public final class WEBSITEFAILEDROWS
{
		private WEBSITEFAILEDROWS(){}
	
		public static final String TABLE = "WebsiteFailedRows" ;
	
		public static final String CHANGE_ID= "CHANGE_ID";

		public static final int CHANGE_ID_IDX = 1;

		public static final String ZSOID= "ZSOID";

		public static final int ZSOID_IDX = 2;

		public static final String URL_ID= "URL_ID";

		public static final int URL_ID_IDX = 3;

		public static final String URL= "URL";

		public static final int URL_IDX = 4;

		public static final String MODULE_ID= "MODULE_ID";

		public static final int MODULE_ID_IDX = 5;

		public static final String CHANGE_TYPE= "CHANGE_TYPE";

		public static final int CHANGE_TYPE_IDX = 6;

		public static final String FAIL_PROCESSED= "FAIL_PROCESSED";

		public static final int FAIL_PROCESSED_IDX = 7;

		public static final String FAILED_TIME= "FAILED_TIME";

		public static final int FAILED_TIME_IDX = 8;

		public static final String ERROR_CODE= "ERROR_CODE";

		public static final int ERROR_CODE_IDX = 9;

		public static final String RETRY_COUNT= "RETRY_COUNT";

		public static final int RETRY_COUNT_IDX = 10;

		/**
		 * FAILED_STAGE and FAILED_STATUS at 11 and 12 have no counterpart in VANIFAILEDROWS, which
		 * stops at RETRY_COUNT.
		 */
		public static final String FAILED_STAGE= "FAILED_STAGE";

		public static final int FAILED_STAGE_IDX = 11;

		public static final String FAILED_STATUS= "FAILED_STATUS";

		public static final int FAILED_STATUS_IDX = 12;

	

}
