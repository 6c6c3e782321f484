package com.adventnet.zohosearch;

/**
* This is <code> ZFINANCEFAILEDROWSCHANGEDATA</code> table meta data
*/
public final class ZFINANCEFAILEDROWSCHANGEDATA
 {

 /**
  * Holds only constants and is never instantiated. CHANGE_ID, CHANGE_DATA and CHANGE_DATA_MODIFIED
  * sit at 1, 2 and 3, the same as in the other failed-rows change-data classes.
  */
 private ZFINANCEFAILEDROWSCHANGEDATA () {  }



 /**
 * table name variable declaration
 */
public static final  String TABLE = "ZFinanceFailedRowsChangeData" ;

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
public static final  String CHANGE_DATA = "CHANGE_DATA" ;

 /**
 * field index variable declaration
 */
public static final int CHANGE_DATA_IDX = 2;

 /**
 * field name variable declaration
 */
public static final  String CHANGE_DATA_MODIFIED = "CHANGE_DATA_MODIFIED" ;

 /**
 * field index variable declaration
 */
public static final int CHANGE_DATA_MODIFIED_IDX = 3;

}
