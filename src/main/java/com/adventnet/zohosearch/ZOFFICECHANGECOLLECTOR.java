package com.adventnet.zohosearch;

/**
* This is <code> ZOFFICECHANGECOLLECTOR</code> table meta data
*/
public final class ZOFFICECHANGECOLLECTOR
 {

 /**
  * Holds only constants for table ZOfficeChangeCollector and is never instantiated. Indexes count
  * 1 to 9 in declaration order without gaps. ZDOCSVECTORCHANGECOLLECTOR has these nine columns at
  * the same indexes plus NOTIFY_ID at 10. Inserting a column here without doing the same there
  * would make shared names map to different indexes.
  */
 private ZOFFICECHANGECOLLECTOR () {  }



 /**
 * table name variable declaration
 */
public static final  String TABLE = "ZOfficeChangeCollector" ;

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
public static final  String CHANGE_TYPE = "CHANGE_TYPE" ;

 /**
 * field index variable declaration
 */
public static final int CHANGE_TYPE_IDX = 6;

 /**
 * field name variable declaration
 */
public static final  String FAIL_PROCESSED = "FAIL_PROCESSED" ;

 /**
 * field index variable declaration
 */
public static final int FAIL_PROCESSED_IDX = 7;

 /**
 * field name variable declaration
 */
public static final  String CHANGE_DATA = "CHANGE_DATA" ;

 /**
 * field index variable declaration
 */
public static final int CHANGE_DATA_IDX = 8;

 /**
 * field name variable declaration
 */
public static final  String RECEIVED_TIME = "RECEIVED_TIME" ;

 /**
 * field index variable declaration
 */
public static final int RECEIVED_TIME_IDX = 9;

}
