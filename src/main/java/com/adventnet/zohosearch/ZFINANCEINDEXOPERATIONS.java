package com.adventnet.zohosearch;

/**
* This is <code> ZFINANCEINDEXOPERATIONS</code> table meta data
*/
public final class ZFINANCEINDEXOPERATIONS
 {

 /**
  * Holds only constants for table ZFinanceIndexOperations and is never instantiated. Column name
  * strings equal their identifiers, and indexes count 1 to 16 in declaration order without gaps.
  * Indexes 1 to 10 match ZDOCSINDEXOPERATIONS. After that, this table has ENTITY_ID at 11 instead
  * of RESOURCE_ID and no BASE_SERVICE_NAME. As a result, DFS_BLOCK_ID, IS_ENCRYPTED, OFFLINE_ID
  * and RECEIVED_TIME are each one lower; RECEIVED_TIME is 16 here and 17 there. Code that reads by
  * index must take the value from this class, not from another index-operations class.
  */
 private ZFINANCEINDEXOPERATIONS () {  }



 /**
 * table name variable declaration
 */
public static final  String TABLE = "ZFinanceIndexOperations" ;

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
public static final  String ENTITY_ID = "ENTITY_ID" ;

 /**
 * field index variable declaration
 */
public static final int ENTITY_ID_IDX = 11;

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
public static final  String DFS_BLOCK_ID = "DFS_BLOCK_ID" ;

 /**
 * field index variable declaration
 */
public static final int DFS_BLOCK_ID_IDX = 13;

 /**
 * field name variable declaration
 */
public static final  String IS_ENCRYPTED = "IS_ENCRYPTED" ;

 /**
 * field index variable declaration
 */
public static final int IS_ENCRYPTED_IDX = 14;

 /**
 * field name variable declaration
 */
public static final  String OFFLINE_ID = "OFFLINE_ID" ;

 /**
 * field index variable declaration
 */
public static final int OFFLINE_ID_IDX = 15;

 /**
 * field name variable declaration
 */
public static final  String RECEIVED_TIME = "RECEIVED_TIME" ;

 /**
 * field index variable declaration
 */
public static final int RECEIVED_TIME_IDX = 16;

}
