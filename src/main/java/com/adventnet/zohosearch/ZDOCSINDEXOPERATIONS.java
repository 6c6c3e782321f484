package com.adventnet.zohosearch;

/**
* This is <code> ZDOCSINDEXOPERATIONS</code> table meta data
*/
public final class ZDOCSINDEXOPERATIONS
 {

 /**
  * Holds only constants for table ZDocsIndexOperations, so no instance is ever made. Each column
  * name string equals its identifier, and the _IDX values count from 1 to 17 in declaration order
  * with no gaps. An index has meaning only with this class. ZSOID is 10 here but 2 in
  * ZDOCSPARSERCOLLECTOR, and MODULE_ID is 12 here but 4 there. Inserting a column in the middle
  * would shift every later index by one, so code reading by index would get a different column.
  * ZDOCSVECTORINDEXOPERATIONS repeats these seventeen columns at the same indexes and adds
  * NOTIFY_ID at 18.
  */
 private ZDOCSINDEXOPERATIONS () {  }



 /**
 * table name variable declaration
 */
public static final  String TABLE = "ZDocsIndexOperations" ;

 /**
 * field name variable declaration
 */
public static final  String ID = "ID" ;

 /**
 * field index variable declaration
 */
public static final int ID_IDX = 1;

 /**
 * field name variable declaration
 */
public static final  String STORE_NAME = "STORE_NAME" ;

 /**
 * field index variable declaration
 */
public static final int STORE_NAME_IDX = 2;

 /**
 * field name variable declaration
 */
public static final  String SHARD_NAME = "SHARD_NAME" ;

 /**
 * field index variable declaration
 */
public static final int SHARD_NAME_IDX = 3;

 /**
 * field name variable declaration
 */
public static final  String CHANGE_DATA_BLOB = "CHANGE_DATA_BLOB" ;

 /**
 * field index variable declaration
 */
public static final int CHANGE_DATA_BLOB_IDX = 4;

 /**
 * field name variable declaration
 */
public static final  String CHUNK_OP_TYPE = "CHUNK_OP_TYPE" ;

 /**
 * field index variable declaration
 */
public static final int CHUNK_OP_TYPE_IDX = 5;

 /**
 * field name variable declaration
 */
public static final  String CHANGE_TIME = "CHANGE_TIME" ;

 /**
 * field index variable declaration
 */
public static final int CHANGE_TIME_IDX = 6;

 /**
 * field name variable declaration
 */
public static final  String IS_PROCESSED_IN_MAIN = "IS_PROCESSED_IN_MAIN" ;

 /**
 * field index variable declaration
 */
public static final int IS_PROCESSED_IN_MAIN_IDX = 7;

 /**
 * field name variable declaration
 */
public static final  String IS_PROCESSED_IN_DELTA = "IS_PROCESSED_IN_DELTA" ;

 /**
 * field index variable declaration
 */
public static final int IS_PROCESSED_IN_DELTA_IDX = 8;

 /**
 * field name variable declaration
 */
public static final  String DR2_STATE = "DR2_STATE" ;

 /**
 * field index variable declaration
 */
public static final int DR2_STATE_IDX = 9;

 /**
 * field name variable declaration
 */
public static final  String ZSOID = "ZSOID" ;

 /**
 * field index variable declaration
 */
public static final int ZSOID_IDX = 10;

 /**
 * field name variable declaration
 */
public static final  String RESOURCE_ID = "RESOURCE_ID" ;

 /**
 * field index variable declaration
 */
public static final int RESOURCE_ID_IDX = 11;

 /**
 * field name variable declaration
 */
public static final  String MODULE_ID = "MODULE_ID" ;

 /**
 * field index variable declaration
 */
public static final int MODULE_ID_IDX = 12;

 /**
 * field name variable declaration
 */
public static final  String BASE_SERVICE_NAME = "BASE_SERVICE_NAME" ;

 /**
 * field index variable declaration
 */
public static final int BASE_SERVICE_NAME_IDX = 13;

 /**
 * field name variable declaration
 */
public static final  String DFS_BLOCK_ID = "DFS_BLOCK_ID" ;

 /**
 * field index variable declaration
 */
public static final int DFS_BLOCK_ID_IDX = 14;

 /**
 * field name variable declaration
 */
public static final  String IS_ENCRYPTED = "IS_ENCRYPTED" ;

 /**
 * field index variable declaration
 */
public static final int IS_ENCRYPTED_IDX = 15;

 /**
 * field name variable declaration
 */
public static final  String OFFLINE_ID = "OFFLINE_ID" ;

 /**
 * field index variable declaration
 */
public static final int OFFLINE_ID_IDX = 16;

 /**
 * field name variable declaration
 */
public static final  String RECEIVED_TIME = "RECEIVED_TIME" ;

 /**
 * field index variable declaration
 */
public static final int RECEIVED_TIME_IDX = 17;

}
