package com.adventnet.zohosearch;

/**
* This is <code> ZFINANCECHANGECOLLECTOR</code> table meta data
*/
public final class ZFINANCECHANGECOLLECTOR
 {

 /**
  * Holds only constants for table ZFinanceChangeCollector and is never instantiated. Indexes count
  * 1 to 8 in declaration order. Unlike the other change collectors, it has ENTITY_ID at 3 and no
  * BASE_SERVICE_NAME, so CHANGE_DATA is 7 here but 8 in ZOFFICECHANGECOLLECTOR.
  */
 private ZFINANCECHANGECOLLECTOR () {  }



 /**
 * table name variable declaration
 */
public static final  String TABLE = "ZFinanceChangeCollector" ;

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
public static final  String ENTITY_ID = "ENTITY_ID" ;

 /**
 * field index variable declaration
 */
public static final int ENTITY_ID_IDX = 3;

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
public static final  String CHANGE_TYPE = "CHANGE_TYPE" ;

 /**
 * field index variable declaration
 */
public static final int CHANGE_TYPE_IDX = 5;

 /**
 * field name variable declaration
 */
public static final  String FAIL_PROCESSED = "FAIL_PROCESSED" ;

 /**
 * field index variable declaration
 */
public static final int FAIL_PROCESSED_IDX = 6;

 /**
 * field name variable declaration
 */
public static final  String CHANGE_DATA = "CHANGE_DATA" ;

 /**
 * field index variable declaration
 */
public static final int CHANGE_DATA_IDX = 7;

 /**
 * field name variable declaration
 */
public static final  String RECEIVED_TIME = "RECEIVED_TIME" ;

 /**
 * field index variable declaration
 */
public static final int RECEIVED_TIME_IDX = 8;

}
