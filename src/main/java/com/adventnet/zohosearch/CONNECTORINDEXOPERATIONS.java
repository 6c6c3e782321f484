/*
 * Holds string constants for ConnectorIndexOperations and its nineteen columns, each name paired
 * with an int giving its 1-based position. Nothing is computed here: callers only read the
 * constants, so the class keeps no state and needs no call order. Every name string equals its
 * identifier, and the positions run from 1 to 19 in declaration order with no gaps.
 */
package com.adventnet.zohosearch;

/**
 * This class represents the tables present in the data source.
 */
public final class CONNECTORINDEXOPERATIONS
{
	/**
	 * The constructor is private and empty, so the class cannot be instantiated from outside and
	 * is used only through its static constants.
	 */
	private CONNECTORINDEXOPERATIONS () 
	{
	}

	public static final String TABLE = "ConnectorIndexOperations";

	public static final String ID = "ID";
	public static final int ID_IDX = 1;

	public static final String STORE_NAME = "STORE_NAME";
	public static final int STORE_NAME_IDX = 2;

	public static final String SHARD_NAME = "SHARD_NAME";
	public static final int SHARD_NAME_IDX = 3;

	/**
	 * _ZS_ZSOID, _ZS_OBJECT_ID and MODULE_ID take positions 4 to 6 here, which pushes
	 * CHANGE_DATA_BLOB to 7. The contacts and CRM mail operation classes keep CHANGE_DATA_BLOB at
	 * 4, so take each position from the class that matches the table being read.
	 */
	public static final String _ZS_ZSOID = "_ZS_ZSOID";
	public static final int _ZS_ZSOID_IDX = 4;

	public static final String _ZS_OBJECT_ID = "_ZS_OBJECT_ID";
	public static final int _ZS_OBJECT_ID_IDX = 5;

	public static final String MODULE_ID = "MODULE_ID";
	public static final int MODULE_ID_IDX = 6;

	public static final String CHANGE_DATA_BLOB = "CHANGE_DATA_BLOB";
	public static final int CHANGE_DATA_BLOB_IDX = 7;

	public static final String CHUNK_OP_TYPE = "CHUNK_OP_TYPE";
	public static final int CHUNK_OP_TYPE_IDX = 8;

	public static final String CHANGE_TIME = "CHANGE_TIME";
	public static final int CHANGE_TIME_IDX = 9;

	public static final String IS_PROCESSED_IN_MAIN = "IS_PROCESSED_IN_MAIN";
	public static final int IS_PROCESSED_IN_MAIN_IDX = 10;

	public static final String IS_PROCESSED_IN_DELTA = "IS_PROCESSED_IN_DELTA";
	public static final int IS_PROCESSED_IN_DELTA_IDX = 11;

	public static final String DR2_STATE = "DR2_STATE";
	public static final int DR2_STATE_IDX = 12;

	public static final String DFS_BLOCK_ID = "DFS_BLOCK_ID";
	public static final int DFS_BLOCK_ID_IDX = 13;

	public static final String IS_ENCRYPTED = "IS_ENCRYPTED";
	public static final int IS_ENCRYPTED_IDX = 14;

	/**
	 * DFS_SUB_DIR_PATH, CHANGE_UNIQUE_ID and NOTIFY_ID (15 to 17) appear in neither of the other
	 * operation classes, which leaves RECEIVED_TIME last at 19.
	 */
	public static final String DFS_SUB_DIR_PATH = "DFS_SUB_DIR_PATH";
	public static final int DFS_SUB_DIR_PATH_IDX = 15;

	public static final String CHANGE_UNIQUE_ID = "CHANGE_UNIQUE_ID";
	public static final int CHANGE_UNIQUE_ID_IDX = 16;

	public static final String NOTIFY_ID = "NOTIFY_ID";
	public static final int NOTIFY_ID_IDX = 17;

	public static final String OFFLINE_ID = "OFFLINE_ID";
	public static final int OFFLINE_ID_IDX = 18;

	public static final String RECEIVED_TIME = "RECEIVED_TIME";
	public static final int RECEIVED_TIME_IDX = 19;

}
