package com.adventnet.zohosearch;

/**
* This is <code> ZDOCSVECTORFAILEDROWS</code> table meta data
*/
public final class ZDOCSVECTORFAILEDROWS
 {

 /**
  * Holds only constants for table ZDocsVectorFailedRows and is never instantiated. The first
  * column is CHANGE_ID rather than ID, and indexes run 1 to 12 in declaration order without gaps.
  * The layout matches ZOFFICEFAILEDROWS index for index. ZFINANCEFAILEDROWS lacks
  * BASE_SERVICE_NAME, so from CHANGE_TYPE onward its indexes are one lower; for example,
  * RETRY_COUNT is 10 here and 9 there.
  */
 private ZDOCSVECTORFAILEDROWS () {  }



 /**
 * table name variable declaration
 */
public static final  String TABLE = "ZDocsVectorFailedRows" ;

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
public static final  String FAILED_TIME = "FAILED_TIME" ;

 /**
 * field index variable declaration
 */
public static final int FAILED_TIME_IDX = 8;

 /**
 * field name variable declaration
 */
public static final  String ERROR_CODE = "ERROR_CODE" ;

 /**
 * field index variable declaration
 */
public static final int ERROR_CODE_IDX = 9;

 /**
 * field name variable declaration
 */
public static final  String RETRY_COUNT = "RETRY_COUNT" ;

 /**
 * field index variable declaration
 */
public static final int RETRY_COUNT_IDX = 10;

 /**
 * field name variable declaration
 */
public static final  String FAILED_STAGE = "FAILED_STAGE" ;

 /**
 * field index variable declaration
 */
public static final int FAILED_STAGE_IDX = 11;

 /**
 * field name variable declaration
 */
public static final  String FAILED_STATUS = "FAILED_STATUS" ;

 /**
 * field index variable declaration
 */
public static final int FAILED_STATUS_IDX = 12;

}
