/*
 * Maps the ScannerIndexOperations table's eighteen column names to 1-based positions that run from
 * 1 to 18 in declaration order without gaps.
 */
package com.adventnet.zohosearch;

/** 
  * Table and column name constants of the ScannerIndexOperations table, with the index of each column.
  */
public final class SCANNERINDEXOPERATIONS 
{
	/**
	 * This private constructor is the only one, and the class is final, so no instance or subclass
	 * can exist.
	 */
	private SCANNERINDEXOPERATIONS()
	{
	}
	/**
	 * Like every field here, this is a compile-time constant, so callers inline its value and see
	 * a change only after they are recompiled.
	 */
	public static final String TABLE = "ScannerIndexOperations";

	public static final String ID= "ID" ;

	public static final int ID_IDX = 1;

	public static final String STORE_NAME= "STORE_NAME" ;

	public static final int STORE_NAME_IDX = 2;

	public static final String SHARD_NAME= "SHARD_NAME" ;

	public static final int SHARD_NAME_IDX = 3;

	public static final String CHANGE_DATA_BLOB= "CHANGE_DATA_BLOB" ;

	public static final int CHANGE_DATA_BLOB_IDX = 4;

	public static final String CHUNK_OP_TYPE= "CHUNK_OP_TYPE" ;

	public static final int CHUNK_OP_TYPE_IDX = 5;

	public static final String CHANGE_TIME= "CHANGE_TIME" ;

	public static final int CHANGE_TIME_IDX = 6;

	public static final String IS_PROCESSED_IN_MAIN= "IS_PROCESSED_IN_MAIN" ;

	public static final int IS_PROCESSED_IN_MAIN_IDX = 7;

	public static final String IS_PROCESSED_IN_DELTA= "IS_PROCESSED_IN_DELTA" ;

	public static final int IS_PROCESSED_IN_DELTA_IDX = 8;

	public static final String DR2_STATE= "DR2_STATE" ;

	/**
	 * Positions 1 to 9, ID through DR2_STATE, match those in SCRAPYINDEXOPERATIONS,
	 * SCREENPLAYINDEXOPERATIONS and SDPODINDEXOPERATIONS; later positions differ.
	 */
	public static final int DR2_STATE_IDX = 9;

	public static final String ZSOID= "ZSOID" ;

	public static final int ZSOID_IDX = 10;

	public static final String ZUID= "ZUID" ;

	public static final int ZUID_IDX = 11;

	public static final String RESOURCE_ID= "RESOURCE_ID" ;

	public static final int RESOURCE_ID_IDX = 12;

	public static final String RESOURCE_TYPE= "RESOURCE_TYPE" ;

	public static final int RESOURCE_TYPE_IDX = 13;

	public static final String MODULE_ID= "MODULE_ID" ;

	/**
	 * MODULE_ID is 14 here but 12 in SCRAPYINDEXOPERATIONS, so an index must only be used with its
	 * own table.
	 */
	public static final int MODULE_ID_IDX = 14;

	public static final String DFS_BLOCK_ID= "DFS_BLOCK_ID" ;

	public static final int DFS_BLOCK_ID_IDX = 15;

	public static final String IS_ENCRYPTED= "IS_ENCRYPTED" ;

	public static final int IS_ENCRYPTED_IDX = 16;

	public static final String OFFLINE_ID= "OFFLINE_ID" ;

	public static final int OFFLINE_ID_IDX = 17;

	public static final String RECEIVED_TIME= "RECEIVED_TIME" ;

	public static final int RECEIVED_TIME_IDX = 18;
}
