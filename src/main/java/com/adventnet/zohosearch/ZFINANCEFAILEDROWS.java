package com.adventnet.zohosearch;

/**
* This is <code> ZFINANCEFAILEDROWS</code> table meta data
*/
public final class ZFINANCEFAILEDROWS
 {

 /**
  * Holds only constants for table ZFinanceFailedRows and is never instantiated. Indexes count 1 to
  * 11 in declaration order without gaps, starting with CHANGE_ID. It has ENTITY_ID at 3 and no
  * BASE_SERVICE_NAME, so every column from CHANGE_TYPE on sits one lower than in
  * ZOFFICEFAILEDROWS. FAILED_STATUS, for example, is 11 here and 12 there.
  */
 private ZFINANCEFAILEDROWS () {  }



 /**
 * table name variable declaration
 */
public static final  String TABLE = "ZFinanceFailedRows" ;

 /**
 * field name variable declaration
 */
public static final  String CHANGE_ID = "CHANGE_ID" ;

 /**
 * field index variable declaration
 */
public static final int CHANGE_ID_IDX = 1;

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
public static final  String FAILED_TIME = "FAILED_TIME" ;

 /**
 * field index variable declaration
 */
public static final int FAILED_TIME_IDX = 7;

 /**
 * field name variable declaration
 */
public static final  String ERROR_CODE = "ERROR_CODE" ;

 /**
 * field index variable declaration
 */
public static final int ERROR_CODE_IDX = 8;

 /**
 * field name variable declaration
 */
public static final  String RETRY_COUNT = "RETRY_COUNT" ;

 /**
 * field index variable declaration
 */
public static final int RETRY_COUNT_IDX = 9;

 /**
 * field name variable declaration
 */
public static final  String FAILED_STAGE = "FAILED_STAGE" ;

 /**
 * field index variable declaration
 */
public static final int FAILED_STAGE_IDX = 10;

 /**
 * field name variable declaration
 */
public static final  String FAILED_STATUS = "FAILED_STATUS" ;

 /**
 * field index variable declaration
 */
public static final int FAILED_STATUS_IDX = 11;

}
