/*
 * Constants for the WebsiteChangeCollector table: nine columns with _IDX positions 1 to 9, each
 * String equal to its identifier.
 */
package com.adventnet.zohosearch;

public final class WEBSITECHANGECOLLECTOR
{
		private WEBSITECHANGECOLLECTOR(){}
	
		public static final String TABLE = "WebsiteChangeCollector" ;
	
		public static final String ID= "ID";

		public static final int ID_IDX = 1;

		/**
		 * ZSOID, URL_ID and URL fill 2 to 4, so MODULE_ID through RECEIVED_TIME sit at 5 to 9, one
		 * above their slots in VANICHANGECOLLECTOR.
		 */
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

		public static final String CHANGE_DATA= "CHANGE_DATA";

		public static final int CHANGE_DATA_IDX = 8;

		public static final String RECEIVED_TIME= "RECEIVED_TIME";

		public static final int RECEIVED_TIME_IDX = 9;

	

}
