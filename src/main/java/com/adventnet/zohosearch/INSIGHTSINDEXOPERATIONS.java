package com.adventnet.zohosearch;

/**
 * Seventeen columns numbered 1 to 17. ZSOID, RESOURCE_ID, MODULE_ID and BASE_SERVICE_NAME sit at
 * positions 10 to 13 here, not 2 to 5 as in the collector and failed-row tables.
 */
public final class INSIGHTSINDEXOPERATIONS
{
	private INSIGHTSINDEXOPERATIONS() {}

	public static final String TABLE = "InsightsIndexOperations";

	/**
	 * <p>Primary key<br>
	**/
	public static final String ID = "ID";

	public static final int ID_IDX = 1;

	/**
	 * <p>Store Name from IndexShardModulesInfo<br>
	**/
	public static final String STORE_NAME = "STORE_NAME";

	public static final int STORE_NAME_IDX = 2;

	/**
	 * <p>Shard Name from IndexShardModulesInfo<br>
	**/
	public static final String SHARD_NAME = "SHARD_NAME";

	public static final int SHARD_NAME_IDX = 3;

	/**
	 * <p>Blob of all index operations.<br>
	**/
	public static final String CHANGE_DATA_BLOB = "CHANGE_DATA_BLOB";

	public static final int CHANGE_DATA_BLOB_IDX = 4;

	/**
	 * <p>Operation type.<br>
1: ChunkOperations<br>
	**/
	public static final String CHUNK_OP_TYPE = "CHUNK_OP_TYPE";

	public static final int CHUNK_OP_TYPE_IDX = 5;

	/**
	 * <p>Chunk change Time<br>
	**/
	public static final String CHANGE_TIME = "CHANGE_TIME";

	public static final int CHANGE_TIME_IDX = 6;

	/**
	 * <p>boolean specifying if the row is processed in main index<br>
	**/
	public static final String IS_PROCESSED_IN_MAIN = "IS_PROCESSED_IN_MAIN";

	/**
	 * Main and delta each have their own processed flag, so a row can be done in one index and
	 * still pending in the other.
	 */
	public static final int IS_PROCESSED_IN_MAIN_IDX = 7;

	/**
	 * <p>boolean specifying if the row is processed in delta index<br>
	**/
	public static final String IS_PROCESSED_IN_DELTA = "IS_PROCESSED_IN_DELTA";

	public static final int IS_PROCESSED_IN_DELTA_IDX = 8;

	/**
	 * <p>denotes dr state, default null<br>
3->put index operation in queue for dr<br>
4->processed in dr index<br>
	**/
	public static final String DR2_STATE = "DR2_STATE";

	/**
	 * Null is the default, so a null value means the row is neither queued (3) nor processed (4)
	 * for DR.
	 */
	public static final int DR2_STATE_IDX = 9;

	/**
	 * <p>zsoid <br>
	**/
	public static final String ZSOID = "ZSOID";

	public static final int ZSOID_IDX = 10;

	/**
	 * <p>resourceId  <br>
	**/
	public static final String RESOURCE_ID = "RESOURCE_ID";

	public static final int RESOURCE_ID_IDX = 11;

	/**
	 * <p>moduleId <br>
	**/
	public static final String MODULE_ID = "MODULE_ID";

	public static final int MODULE_ID_IDX = 12;

	/**
	 * <p>serviceName <br>
	**/
	public static final String BASE_SERVICE_NAME = "BASE_SERVICE_NAME";

	public static final int BASE_SERVICE_NAME_IDX = 13;

	/**
	 * <p>SODFSATTACHEDFIELDVALUE primary key to get the dfsId <br>
	**/
	public static final String DFS_BLOCK_ID = "DFS_BLOCK_ID";

	public static final int DFS_BLOCK_ID_IDX = 14;

	/**
	 * <p>isEncrypted to identify field value is encrypted or not <br>
	**/
	public static final String IS_ENCRYPTED = "IS_ENCRYPTED";

	public static final int IS_ENCRYPTED_IDX = 15;

	/**
	 * <p>offlineId
	**/
	public static final String OFFLINE_ID = "OFFLINE_ID";

	public static final int OFFLINE_ID_IDX = 16;

	public static final String RECEIVED_TIME = "RECEIVED_TIME";

	public static final int RECEIVED_TIME_IDX = 17;

}
