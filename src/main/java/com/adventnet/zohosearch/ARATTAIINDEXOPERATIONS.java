/*
 * Provides the ArattaiIndexOperations table name and sixteen column names as constants, each
 * paired with an index from 1 to 16 in declaration order. The class is final and cannot be
 * instantiated, so only its static fields are used. Its layout matches BACKOFFICEINDEXOPERATIONS
 * column for column, except that ZID and ENTITY_ID stand where that class has ZSOID and PKID.
 */
package com.adventnet.zohosearch;

public final class ARATTAIINDEXOPERATIONS {
	private ARATTAIINDEXOPERATIONS() {

	}

	public static final String TABLE = "ArattaiIndexOperations"; // No I18N
	public static final String ID = "ID"; // No I18N
	public static final int ID_IDX = 1;
	public static final String STORE_NAME = "STORE_NAME"; // No I18N
	public static final int STORE_NAME_IDX = 2;
	public static final String SHARD_NAME = "SHARD_NAME"; // No I18N
	public static final int SHARD_NAME_IDX = 3;
	public static final String CHANGE_DATA_BLOB = "CHANGE_DATA_BLOB"; // No I18N
	public static final int CHANGE_DATA_BLOB_IDX = 4;
	public static final String CHUNK_OP_TYPE = "CHUNK_OP_TYPE"; // No I18N
	public static final int CHUNK_OP_TYPE_IDX = 5;
	public static final String CHANGE_TIME = "CHANGE_TIME"; // No I18N
	public static final int CHANGE_TIME_IDX = 6;
	public static final String IS_PROCESSED_IN_MAIN = "IS_PROCESSED_IN_MAIN"; // No I18N
	public static final int IS_PROCESSED_IN_MAIN_IDX = 7;
	public static final String IS_PROCESSED_IN_DELTA = "IS_PROCESSED_IN_DELTA"; // No I18N
	public static final int IS_PROCESSED_IN_DELTA_IDX = 8;
	public static final String DR2_STATE = "DR2_STATE"; // No I18N
	public static final int DR2_STATE_IDX = 9;
	/**
	 * ZID, ENTITY_ID and MODULE_ID take indexes 10 to 12 here, while ARATTAICHANGECOLLECTOR has
	 * the same names at 2 to 4, so an index constant is valid only for the table of its own class.
	 */
	public static final String ZID = "ZID"; // No I18N
	public static final int ZID_IDX = 10;
	public static final String ENTITY_ID = "ENTITY_ID"; // No I18N
	public static final int ENTITY_ID_IDX = 11;
	public static final String MODULE_ID = "MODULE_ID"; // No I18N
	public static final int MODULE_ID_IDX = 12;
	public static final String DFS_BLOCK_ID = "DFS_BLOCK_ID"; // No I18N
	public static final int DFS_BLOCK_ID_IDX = 13;
	public static final String IS_ENCRYPTED = "IS_ENCRYPTED"; // No I18N
	public static final int IS_ENCRYPTED_IDX = 14;
	public static final String OFFLINE_ID = "OFFLINE_ID"; // No I18N
	public static final int OFFLINE_ID_IDX = 15;
	public static final String RECEIVED_TIME = "RECEIVED_TIME"; // No I18N
	public static final int RECEIVED_TIME_IDX = 16;
}
