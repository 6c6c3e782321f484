package com.adventnet.zohosearch;

/**
* This is <code> ZOFFICEFAILEDROWS</code> table meta data
*/
public final class ZOFFICEFAILEDROWS
 {

 /**
  * Holds only constants for table ZOfficeFailedRows and is never instantiated. Indexes count 1 to
  * 12 in declaration order, starting with CHANGE_ID rather than ID. The layout is identical to
  * ZDOCSVECTORFAILEDROWS. ZFINANCEFAILEDROWS has ENTITY_ID in place of RESOURCE_ID and drops
  * BASE_SERVICE_NAME, so ERROR_CODE is 9 here but 8 there. Reordering the declarations alone
  * changes no index, since each _IDX is a literal.
  */
 private ZOFFICEFAILEDROWS () {  }



 /**
 * table name variable declaration
 */
public static final  String TABLE = "ZOfficeFailedRows" ;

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
