package com.adventnet.zohosearch;

/**
* This is <code> ZDOCSPARSERCOLLECTOR</code> table meta data
*/
public final class ZDOCSPARSERCOLLECTOR
 {

 /**
  * Holds only constants for table ZDocsParserCollector and is never instantiated. Column name
  * strings equal their identifiers, and the indexes count 1 to 12 in declaration order without
  * gaps. ZDOCSVECTORPARSERCOLLECTOR has the same twelve columns at the same indexes and adds
  * VECTOR_SOURCE_FIELD_MAP at 13. A shift here that is not made there would leave the two classes
  * with different indexes for the same column name.
  */
 private ZDOCSPARSERCOLLECTOR () {  }



 /**
 * table name variable declaration
 */
public static final  String TABLE = "ZDocsParserCollector" ;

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
public static final  String ZSOID = "ZSOID" ;

 /**
 * field index variable declaration
 */
public static final int ZSOID_IDX = 2;

 /**
 * field name variable declaration
 */
public static final  String RESOURCE_ID = "RESOURCE_ID" ;

 /**
 * field index variable declaration
 */
public static final int RESOURCE_ID_IDX = 3;

 /**
 * field name variable declaration
 */
public static final  String MODULE_ID = "MODULE_ID" ;

 /**
 * field index variable declaration
 */
public static final int MODULE_ID_IDX = 4;

 /**
 * field name variable declaration
 */
public static final  String BASE_SERVICE_NAME = "BASE_SERVICE_NAME" ;

 /**
 * field index variable declaration
 */
public static final int BASE_SERVICE_NAME_IDX = 5;

 /**
 * field name variable declaration
 */
public static final  String STATE = "STATE" ;

 /**
 * field index variable declaration
 */
public static final int STATE_IDX = 6;

 /**
 * field name variable declaration
 */
public static final  String RETRY_COUNT = "RETRY_COUNT" ;

 /**
 * field index variable declaration
 */
public static final int RETRY_COUNT_IDX = 7;

 /**
 * field name variable declaration
 */
public static final  String PARSING_START_TIME = "PARSING_START_TIME" ;

 /**
 * field index variable declaration
 */
public static final int PARSING_START_TIME_IDX = 8;

 /**
 * field name variable declaration
 */
public static final  String FILE_FIELD_MAP = "FILE_FIELD_MAP" ;

 /**
 * field index variable declaration
 */
public static final int FILE_FIELD_MAP_IDX = 9;

 /**
 * field name variable declaration
 */
public static final  String CALL_BACK_FIELD_MAP = "CALL_BACK_FIELD_MAP" ;

 /**
 * field index variable declaration
 */
public static final int CALL_BACK_FIELD_MAP_IDX = 10;

 /**
 * field name variable declaration
 */
public static final  String FILE_ID = "FILE_ID" ;

 /**
 * field index variable declaration
 */
public static final int FILE_ID_IDX = 11;

 /**
 * field name variable declaration
 */
public static final  String CHANGE_TYPE = "CHANGE_TYPE" ;

 /**
 * field index variable declaration
 */
public static final int CHANGE_TYPE_IDX = 12;

}
