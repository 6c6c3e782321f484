package com.adventnet.zohosearch;

/**
* This is <code> ZDOCSVECTORINDEXOPERATIONS</code> table meta data
*/
public final class ZDOCSVECTORINDEXOPERATIONS
 {

 /**
  * Holds only constants for table ZDocsVectorIndexOperations and is never instantiated. Column
  * name strings equal their identifiers, and indexes count 1 to 18 in declaration order without
  * gaps. Indexes 1 to 17 match ZDOCSINDEXOPERATIONS exactly. NOTIFY_ID at 18 is the only extra
  * column, and because it sits last, every earlier index is unchanged. ZFINANCEINDEXOPERATIONS is
  * not interchangeable with this class. It has ENTITY_ID at 11 where this table has RESOURCE_ID,
  * and it has no BASE_SERVICE_NAME, so DFS_BLOCK_ID is 13 there but 14 here. An index is therefore
  * valid only together with this class's TABLE.
  */
 private ZDOCSVECTORINDEXOPERATIONS () {  }



 /**
 * table name variable declaration
 */
public static final  String TABLE = "ZDocsVectorIndexOperations" ;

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

 /**
 * field name variable declaration
 */
public static final  String NOTIFY_ID = "NOTIFY_ID" ;

 /**
 * field index variable declaration
 */
public static final int NOTIFY_ID_IDX = 18;

}
