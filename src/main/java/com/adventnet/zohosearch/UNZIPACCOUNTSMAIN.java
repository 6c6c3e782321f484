/*
 * Constants for the UnzipAccountsMain table: nine columns, SERVICE_NAME through RETRY_COUNT, at
 * _IDX positions 1 to 9, each String equal to its identifier. Names and positions mirror
 * UNZIPACCOUNTSDR one for one.
 */
package com.adventnet.zohosearch;

public final class UNZIPACCOUNTSMAIN
{
		/**
		 * A private constructor on a final class: the type carries only static constants and
		 * cannot be instantiated or extended.
		 */
		private UNZIPACCOUNTSMAIN(){}
	
		public static final String TABLE = "UnzipAccountsMain" ;
	
		public static final String SERVICE_NAME= "SERVICE_NAME";

		public static final int SERVICE_NAME_IDX = 1;

		public static final String STORE_NAME= "STORE_NAME";

		public static final int STORE_NAME_IDX = 2;

		public static final String CHUNK_ID= "CHUNK_ID";

		public static final int CHUNK_ID_IDX = 3;

		public static final String REPLICATION= "REPLICATION";

		public static final int REPLICATION_IDX = 4;

		public static final String STATE= "STATE";

		public static final int STATE_IDX = 5;

		public static final String TEMP_PATH= "TEMP_PATH";

		public static final int TEMP_PATH_IDX = 6;

		public static final String INSERTED_TIME= "INSERTED_TIME";

		public static final int INSERTED_TIME_IDX = 7;

		public static final String THREAD_SOURCE= "THREAD_SOURCE";

		public static final int THREAD_SOURCE_IDX = 8;

		public static final String RETRY_COUNT= "RETRY_COUNT";

		public static final int RETRY_COUNT_IDX = 9;

	

}
