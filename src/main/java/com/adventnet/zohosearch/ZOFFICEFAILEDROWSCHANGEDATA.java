package com.adventnet.zohosearch;

/**
* This is <code> ZOFFICEFAILEDROWSCHANGEDATA</code> table meta data
*/
public final class ZOFFICEFAILEDROWSCHANGEDATA
 {

 /**
  * Holds only constants and is never instantiated. The column names and indexes 1 to 3 are the
  * same as in ZFINANCEFAILEDROWSCHANGEDATA; only the TABLE string differs.
  */
 private ZOFFICEFAILEDROWSCHANGEDATA () {  }



 /**
 * table name variable declaration
 */
public static final  String TABLE = "ZOfficeFailedRowsChangeData" ;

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
