package com.adventnet.zohosearch;

/**
* This is <code> ZDOCSVECTORCHANGECOLLECTOR</code> table meta data
*/
public final class ZDOCSVECTORCHANGECOLLECTOR
 {

 /**
  * Holds only constants for table ZDocsVectorChangeCollector and is never instantiated. Indexes
  * count 1 to 10 in declaration order. The first nine match ZOFFICECHANGECOLLECTOR column for
  * column, and NOTIFY_ID at 10 is the only addition. ZFINANCECHANGECOLLECTOR differs: it has
  * ENTITY_ID in place of RESOURCE_ID and no BASE_SERVICE_NAME, so CHANGE_TYPE is 5 there but 6
  * here.
  */
 private ZDOCSVECTORCHANGECOLLECTOR () {  }



 /**
 * table name variable declaration
 */
public static final  String TABLE = "ZDocsVectorChangeCollector" ;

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

 /**
 * field name variable declaration
 */
public static final  String NOTIFY_ID = "NOTIFY_ID" ;

 /**
 * field index variable declaration
 */
public static final int NOTIFY_ID_IDX = 10;

}
