/*
 * Constants naming the TransMailIndexOperations table and its seventeen columns, each column given
 * as a String equal to its identifier plus an int _IDX position running 1 to 17 in declaration
 * order with no gaps. ID through DR2_STATE sit at 1 to 9, the same slots they hold in
 * VANIINDEXOPERATIONS and WEBSITEINDEXOPERATIONS; from position 10 the three layouts differ.
 */
package com.adventnet.zohosearch;

public final class TRANSMAILINDEXOPERATIONS
{
		/**
		 * The private constructor and final class mean the constants are reached only statically;
		 * no instance or subclass can exist.
		 */
		private TRANSMAILINDEXOPERATIONS(){}
	
		public static final String TABLE = "TransMailIndexOperations" ;
	
		public static final String ID= "ID";

		public static final int ID_IDX = 1;

		public static final String STORE_NAME= "STORE_NAME";

		public static final int STORE_NAME_IDX = 2;

		public static final String SHARD_NAME= "SHARD_NAME";

		public static final int SHARD_NAME_IDX = 3;

		public static final String CHANGE_DATA_BLOB= "CHANGE_DATA_BLOB";

		public static final int CHANGE_DATA_BLOB_IDX = 4;

		public static final String CHUNK_OP_TYPE= "CHUNK_OP_TYPE";

		public static final int CHUNK_OP_TYPE_IDX = 5;

		public static final String CHANGE_TIME= "CHANGE_TIME";

		public static final int CHANGE_TIME_IDX = 6;

		public static final String IS_PROCESSED_IN_MAIN= "IS_PROCESSED_IN_MAIN";

		public static final int IS_PROCESSED_IN_MAIN_IDX = 7;

		public static final String IS_PROCESSED_IN_DELTA= "IS_PROCESSED_IN_DELTA";

		public static final int IS_PROCESSED_IN_DELTA_IDX = 8;

		public static final String DR2_STATE= "DR2_STATE";

		public static final int DR2_STATE_IDX = 9;

		/**
		 * ZAAID takes slot 10 where the Vani class has ZOID, and MAIL_ID and MAIL_IDENTIFIER
		 * follow, so MODULE_ID ends at 13 here but at 12 there.
		 */
		public static final String ZAAID= "ZAAID";

		public static final int ZAAID_IDX = 10;

		public static final String MAIL_ID= "MAIL_ID";

		public static final int MAIL_ID_IDX = 11;

		public static final String MAIL_IDENTIFIER= "MAIL_IDENTIFIER";

		public static final int MAIL_IDENTIFIER_IDX = 12;

		public static final String MODULE_ID= "MODULE_ID";

		public static final int MODULE_ID_IDX = 13;

		public static final String DFS_BLOCK_ID= "DFS_BLOCK_ID";

		public static final int DFS_BLOCK_ID_IDX = 14;

		public static final String IS_ENCRYPTED= "IS_ENCRYPTED";

		public static final int IS_ENCRYPTED_IDX = 15;

		public static final String OFFLINE_ID= "OFFLINE_ID";

		public static final int OFFLINE_ID_IDX = 16;

		public static final String RECEIVED_TIME= "RECEIVED_TIME";

		public static final int RECEIVED_TIME_IDX = 17;

	

}
